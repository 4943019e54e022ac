/*
 * Reads two timeout settings as strings from the given SharedPreferences, each defaulting to "7"
 * when its key is unset.
 */
package com.sollabex.sdklibrary;

import android.content.SharedPreferences;

public class GetSharedVariables {

	
	static String val="1";
	SharedPreferences preferences=null;
	
	public GetSharedVariables(SharedPreferences pref)
	{
		// Both getters dereference this, so a null here fails later.
		preferences=pref;
	}
	
	public String getRectTimeOut()
	{
		return preferences.getString("recttimeout","7");
	}
	
	public String getIntTimeOut()
	{
		return preferences.getString("inttimeout","7");
	}
	
}
