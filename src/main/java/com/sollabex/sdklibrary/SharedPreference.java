/*
 * Wraps the app's default SharedPreferences to store a "#"-joined list of clicked ad ids for each
 * of banner, full and rect ads, along with clicked flags and a brightness level. The editor is
 * made once and reused, and each setter commits synchronously.
 */
package com.sollabex.sdklibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreference {
	Context context;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;

	
	public SharedPreference(Context con){
		this.context = con;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		editor = preferences.edit();
	}
	
	/**
	 * Appends "#" + adsId to the stored list; "", " " or "NA" instead empties it. E.g. the default
	 * "" plus "5" gives "#5".
	 */
	public void setBannerClickAdsId(String adsId){
		
		String clickAdsIds = "";
		
		if(!adsId.equals("") && !adsId.equals(" ") && !adsId.equals("NA")){
			clickAdsIds = getBannerClickAdsId()+"#"+adsId;
		}
		
		System.out.println("setter value set >>>>" + clickAdsIds);
		editor.putString("bannerClickAdsId", clickAdsIds);
		editor.commit();
	}
	
	public String getBannerClickAdsId() {
		return preferences.getString("bannerClickAdsId", "");
	}
	
	/**
	 * Same rule; from the default "NA", adding "5" gives "NA#5".
	 */
	public void setFullClickAdsId(String adsId){
		
		String clickAdsIds = "";
		
		if(!adsId.equals("") && !adsId.equals(" ") && !adsId.equals("NA")){
			clickAdsIds = getFullClickAdsId()+"#"+adsId;
		}
		editor.putString("fullClickAdsId", clickAdsIds);
		editor.commit();
		
	}
	
	public String getFullClickAdsId(){
		return preferences.getString("fullClickAdsId", "NA");
	}
	
	/**
	 * Same rule; bgTask passes "NA" after a successful fetch to empty the list.
	 */
	public void setRectClickAdsId(String adsId){
		
		String clickAdsIds = "";
		
		if(!adsId.equals("") && !adsId.equals(" ") && !adsId.equals("NA")){
			clickAdsIds = getRectClickAdsId()+"#"+adsId;
		}
		editor.putString("rectClickAdsId", clickAdsIds);
		editor.commit();
		
	}
	
	public String getRectClickAdsId(){
		return preferences.getString("rectClickAdsId", "NA");
	}
	public void setIsBannerAdClicked(boolean isClicked){
		editor.putBoolean("isBannerAdClicked", isClicked);
		editor.commit();
	}

	public boolean getIsBannerAdClicked(){
		return preferences.getBoolean("isBannerAdClicked", false);
	}

	public void setIsFullAdClicked(boolean isClicked){
		editor.putBoolean("isFullAdClicked", isClicked);
		editor.commit();
	}

	public boolean getIsFullAdClicked(){
		return preferences.getBoolean("isFullAdClicked", false);
	}

	public void setIsRectAdClicked(boolean isClicked){
		editor.putBoolean("isRectAdClicked", isClicked);
		editor.commit();
	}

	public boolean getIsRectAdClicked(){
		return preferences.getBoolean("isRectAdClicked", false);
	}

	public void setBrightnessLevel(int brightnessLevel){
		editor.putInt("brightnessLevel", brightnessLevel);
		editor.commit();
	}
	
	public int getBrightnessLevel(){
		return preferences.getInt("brightnessLevel", 0);
	}

}
