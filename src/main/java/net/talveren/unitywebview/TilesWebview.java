/*
 * Owns a single WebView built at construction and renders a given HTML string into it, zoomed out
 * so the page's full width fits the view.
 */
package net.talveren.unitywebview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

public class TilesWebview {

	Context mcon;
	WebView webview;
	LayoutInflater inflator;
	
	public TilesWebview(Context con){
		mcon = con;
		webview = new WebView(mcon);
	}
	
	/**
	 * Each call reloads the same WebView instance rather than creating a new one.
	 */
	public View getWebView(String html){
		webview.setInitialScale(1);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.setScrollbarFadingEnabled(false);
		webview.loadData(html, "text/html", "utf-8");
		return webview;
	}
	
}
