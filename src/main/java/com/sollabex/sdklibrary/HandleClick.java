/*
 * Opens an ad link through an ACTION_VIEW intent from the stored Context, sending Play Store links
 * to the default handler and others to the stock browser activity.
 */
package com.sollabex.sdklibrary;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class HandleClick {

		Context mContext;
		
		public HandleClick(Context ctx)
		{
			mContext=ctx;
		}
	
	public void clickLink(String adsLink)
	{
		   
		try
		{
			System.out.println("Unity Engine Banner REsponse 2222="+adsLink);
			if(adsLink!=null)
			{
				// Null links and links of 23 characters or fewer are silently ignored.
				if(adsLink.length()>23)
				{
					// Play Store links open with the default handler, others in the stock browser
					if(adsLink.substring(0, 23).contains("play.google"))
					{
						 System.out.println("play 11");
						 Intent i = new Intent(Intent.ACTION_VIEW);
					     i.setData(Uri.parse(adsLink));
					     mContext.startActivity(i);
					}
					else
					{
						  System.out.println("play 22");
						  Intent h1 = new Intent(Intent.ACTION_VIEW,
					                Uri.parse(adsLink));
						    h1.setComponent(new ComponentName("com.android.browser","com.android.browser.BrowserActivity"));
						 mContext.startActivity(h1);
					}
				}
			}		
			
		
		}
		catch(Exception e)
		{
			System.out.println("Error on hitting link: "+ e);
			
			// If the stock browser is absent, or anything above throws, this retries with any
			// installed handler; an exception here is not caught.
			Intent h = new Intent(Intent.ACTION_VIEW,
	                Uri.parse(adsLink));
			mContext.startActivity(h);
		}
		
	
	}
	
}
