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
	
	public void setBannerClickAdsId(String vall){
		
		String _vall = "";
		
		if(!vall.equals("") && !vall.equals(" ") && !vall.equals("NA")){
			_vall = getBannerClickAdsId()+"#"+vall;
		}
		
		System.out.println("setter value set >>>>" + _vall);
		editor.putString("bannerClickAdsId", _vall);
		editor.commit();
	}
	
	public String getBannerClickAdsId() {
		return preferences.getString("bannerClickAdsId", "");
	}
	
	public void setFullClickAdsId(String vall){
		
		String _vall = "";
		
		if(!vall.equals("") && !vall.equals(" ") && !vall.equals("NA")){
			_vall = getFullClickAdsId()+"#"+vall;
		}
		editor.putString("fullClickAdsId", _vall);
		editor.commit();
		
	}
	
	public String getFullClickAdsId(){
		return preferences.getString("fullClickAdsId", "NA");
	}
	
	public void setRectClickAdsId(String vall){
		
		String _vall = "";
		
		if(!vall.equals("") && !vall.equals(" ") && !vall.equals("NA")){
			_vall = getRectClickAdsId()+"#"+vall;
		}
		editor.putString("rectClickAdsId", _vall);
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
