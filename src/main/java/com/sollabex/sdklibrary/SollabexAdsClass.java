/*
 * Builds WebViews that show ad HTML snippets and records taps on them. getSollabexFull_RectAds
 * makes one full-screen or rectangle view. In the "Old" flow it also runs a once-a-second
 * countdown and a progress dialog, and the first progress report of 100 marks the load complete
 * and stops both. Three banner getters (main, footer, header) each build their own WebView. The
 * refresh methods reload new HTML into the existing view, building it first when it is absent.
 * Short taps are stored per ad type through the shared click methods, and getInstance hands out
 * one shared instance, so these fields are shared by every caller that uses it.
 */
package com.sollabex.sdklibrary;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Timer;
import java.util.TimerTask;

public class SollabexAdsClass {
	/**
	 * The one full or rectangle view. Each getSollabexFull_RectAds call replaces it, and it is set
	 * to null by destroyFull_RectView or when the countdown gives up on a non-full ad.
	 */
	private WebView wvFull_Rect;
	public WebView wvBanner;
	public WebView wfBanner;
	public WebView whBanner;
	/**
	 * Press and release points for measuring tap distance. The banner pair is written by all three
	 * banner touch listeners.
	 */
	private Point p1_Banner, p2_Banner, p1_FullRect, p2_FullRect;
	/**
	 * Ticks of the countdown timer. It is reset to 0 each time a new "Old" countdown starts.
	 */
	int counter;
	Timer timer;
	/**
	 * Tick limit for the countdown. The check counter > 20 first passes on the 21st tick, and
	 * because the first tick runs at once with a 1000 ms period, that is about 20 seconds after
	 * loading starts.
	 */
	int FETCH_DURATION = 20;
	/**
	 * Set only when the full or rectangle page reports progress 100. While it stays false, the
	 * countdown may give up and the cancel listener may close the activity.
	 */
	boolean isDownloadComplete = false;
	/**
	 * Placed into the html id of each refreshed page, so consecutive refreshes load different
	 * markup. The three refresh methods share it, so the ids go 0, 1, 2 across all of them.
	 */
	private int htmlIdCounter;
	private SharedPreference sharedPreference;
	private HandleClick handleClick;
	/**
	 * One progress dialog, shared by the chrome client, the countdown and onPause. Each of them
	 * nulls it after dismissing it.
	 */
	private ProgressDialog dialog;

	public View getSollabexFull_RectAds(Activity activity, String html, final String adsProvideId,
			final Context mContext, final boolean isFull, final boolean isFull_RectAd, final String from) {
		try {

			System.out.println(">>>> new got full id " + adsProvideId);

			// A new view is built on every call; the previous one is only dropped, not destroyed.
			wvFull_Rect = null;
			wvFull_Rect = new WebView(mContext);

			wvFull_Rect.clearCache(true);
			wvFull_Rect.clearView();
			wvFull_Rect.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			wvFull_Rect.setScrollbarFadingEnabled(false);
			wvFull_Rect.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			wvFull_Rect.setVerticalScrollBarEnabled(false);
			wvFull_Rect.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

			wvFull_Rect.getSettings().setJavaScriptEnabled(true);
			wvFull_Rect.getSettings().setBuiltInZoomControls(false);
			wvFull_Rect.setBackgroundColor(Color.TRANSPARENT);
			// Wraps the ad HTML in a centred, transparent body with no margin or padding, so the
			// ad sits flush inside the view.
			String page = "<body align='center' style=\"background-color:transparent; margin : 0;padding : 0\">" + html + "</body>";

			// With a null base URL, relative links in the snippet have no origin to resolve
			// against.
			wvFull_Rect.loadDataWithBaseURL(null, page, "text/html", "UTF-8", null);

			// The countdown runs only when from equals "Old", ignoring case; for other values the
			// load never times out here.
			if (from.equalsIgnoreCase("Old")) {
				// Cancels any earlier countdown so that only one timer ticks for the current view.
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				counter = 0;
				isDownloadComplete = false;
				timer = new Timer();
				timer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						counter++;

						// Gives up only if the page has not reached progress 100 by the 21st tick.
						if (counter > FETCH_DURATION && !isDownloadComplete) {

							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
								dialog = null;
							}

							timer.cancel();
							// A full or rectangle ad closes the hosting screen, so mContext must
							// be an Activity or the cast throws inside the timer thread.
							if (isFull_RectAd) {
								((Activity) mContext).finish();
							} else {
								wvFull_Rect = null;
							}
						}

					}
				}, 0, 1000);
			}

			wvFull_Rect.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int progress) {
					super.onProgressChanged(view, progress);
					try {
						// The dialog appears only for full ads in the "Old" flow. It is recreated
						// on any progress callback while none is showing.
						if (isFull_RectAd && from.equalsIgnoreCase("Old")) {
							if (dialog == null || !dialog.isShowing()) {
								dialog = new ProgressDialog(mContext);
								dialog.setCanceledOnTouchOutside(false);
								dialog.setCancelable(true);
								dialog.show();

								// Cancelling the dialog stops the countdown, and it closes the
								// activity argument, not mContext, unless the page has already
								// finished loading.
								dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										if (timer != null) {
											timer.cancel();
										}

										if (!isDownloadComplete) {
											activity.finish();
										}
									}
								});

							}

						}
						// Progress 100 is the only point that marks the download as complete. It
						// sets the static flag on SDKFullAds or SDKRectangleAds, chosen by isFull,
						// and also the instance flag that stops the countdown from giving up, and
						// cancels the countdown.
						if (progress == 100) {
							if (isFull) {
								SDKFullAds.isDownloadComplete = true;
							} else {
								SDKRectangleAds.isDownloadComplete = true;
							}
							isDownloadComplete = true;
							if (timer != null) {
								timer.cancel();
							}

							if (dialog != null) {
								dialog.dismiss();
								dialog = null;
							}
						}

					} catch (Exception ex) {
						// Any exception in the progress handling closes the dialog and is only
						// logged, so the countdown may still run.
						if (dialog != null) {
							dialog.dismiss();
							dialog = null;
						}
						Log.e("Error", "" + ex);
					}
				}
			});

			wvFull_Rect.setWebViewClient(new WebViewClient() {
				// Every URL the page tries to load is passed to HandleClick, and returning true
				// keeps the WebView itself from navigating. Full and rectangle ads then close the
				// activity.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					try {
						if (handleClick == null) {
							handleClick = new HandleClick(mContext);
						}

						handleClick.clickLink(url);

						if (isFull_RectAd) {
							((Activity) mContext).finish();
						}

					} catch (Exception e) {
						System.out.println("exception blog rect/full>>>>>>>>>>>>>" + e);
					}

					return true;
				}

				// A load error closes the activity for full and rectangle ads; other views keep
				// showing whatever loaded.
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					Log.e("Full Loading Problem: ", errorCode + "--" + description + "--" + failingUrl);

					if (isFull_RectAd) {
						((Activity) mContext).finish();
					}

				}
			});

			wvFull_Rect.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						p1_FullRect = new Point((int) event.getX(), (int) event.getY());
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						p2_FullRect = new Point((int) event.getX(), (int) event.getY());
						// Straight-line distance between press and release. For example, press
						// (10,10) and release (12,13) give sqrt(4+9) ≈ 3.6, which counts as a tap,
						// while release (13,14) gives exactly 5 and does not.
						double dis = Math
								.sqrt(Math.pow((p1_FullRect.x - p2_FullRect.x), 2) + Math.pow((p1_FullRect.y - p2_FullRect.y), 2));
						Log.v("Distance is lower: ", dis + "");
						// A press released close to where it started counts as a click on the ad
						if (dis < 5) {
							// The tap is stored under the full type or the rectangle type
							// depending on isFull.
							if (isFull) {
								Log.v("set click ads full>>>>>>>>>>>>>", adsProvideId);
								setClickAdsId(mContext, adsProvideId, SDK_Constants.ADTYPE_FULL);
								setAdsClicked(mContext, true, SDK_Constants.ADTYPE_FULL);
							} else {
								Log.v("set click ads Rect>>>>>>>>>>>>>", adsProvideId);
								setClickAdsId(mContext, adsProvideId, SDK_Constants.ADTYPE_RECT);
								setAdsClicked(mContext, true, SDK_Constants.ADTYPE_RECT);
							}

						}
					}
					// Returning false lets the WebView still handle the touch, so links and
					// scrolling keep working after the tap is recorded.
					return false;
				}
			});

		} catch (Exception e) {
			// Setup failures are only printed; the method still returns wvFull_Rect, which may be
			// null or only partly configured.
			System.out.println(">>>>>>>>>>>>>>>>>excption in main block>>>>>>>>>>" + e);
		}
		return wvFull_Rect;
	}

	/**
	 * Closes only the dialog; the countdown and the view are left as they are.
	 */
	public void onPause() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}


	}

	/**
	 * After this call wvFull_Rect is null. The next getSollabexFull_RectAds call builds a fresh
	 * view.
	 */
	public void destroyFull_RectView() {

		if (wvFull_Rect != null) {
			wvFull_Rect.setTag(null);
			// Clears history, children and content before destroy, since the view cannot be used
			// after destroy.
			wvFull_Rect.clearHistory();
			wvFull_Rect.removeAllViews();
			wvFull_Rect.clearView();
			wvFull_Rect.destroy();

			wvFull_Rect = null;

			System.gc();
		}

	}

	/**
	 * Holder for getInstance; it is public and can be reassigned from outside.
	 */
	public static SollabexAdsClass sollabexAdsClass = null;

	/**
	 * Shared setup for the three banner views: JavaScript on and zoom off, with caching, database,
	 * DOM storage, geolocation and form or password saving all turned off.
	 */
	private void setBannerWebViewSetting(WebView wv) {

		wv.clearCache(true);
		wv.clearView();
		wv.clearHistory();
		wv.destroyDrawingCache();
		wv.setBackgroundColor(Color.TRANSPARENT);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setBuiltInZoomControls(false);
		wv.setVerticalScrollBarEnabled(false);

		wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		wv.getSettings().setAppCacheEnabled(false);
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv.getSettings().setDatabaseEnabled(false);
		wv.getSettings().setDomStorageEnabled(false);
		wv.getSettings().setGeolocationEnabled(false);
		wv.getSettings().setSaveFormData(false);
		wv.getSettings().setSavePassword(false);
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

	}

	/**
	 * Reuses wvBanner when it exists. Otherwise it builds the view, which loads html once, and
	 * then loads it again below.
	 */
	public void refreshWebView(String html, String adsProvideId, Context mContext) {

		if (wvBanner == null) {
			wvBanner = (WebView) getSollabexBannerAds(html, adsProvideId, mContext);
		}

		// Unlike the getters, the page gets an html id from htmlIdCounter, for example "<html
		// id=0>" on the first refresh of any banner.
		final String page = "<html id=" + htmlIdCounter++ + ">" + "<body align='center' style=\"background-color:transparent; margin : 0;padding : 0\">" + html
				+ "</body>";

		System.out.println("property set>>>>>>>>>>>>>>>>>>1123" + page);
		wvBanner.loadDataWithBaseURL(null, page, "text/html", "UTF-8", null);

	}

	/**
	 * Same as refreshWebView, but for the footer view wfBanner.
	 */
	public void refreshWebFooterView(String html, String adsProvideId, Context mContext) {

		if (wfBanner == null) {
			wfBanner = (WebView) getSollabexFooterBannerAds(html, adsProvideId, mContext);
		}

		final String page = "<html id=" + htmlIdCounter++ + ">" + "<body align='center' style=\"background-color:transparent; margin : 0;padding : 0\">" + html
				+ "</body>";

		System.out.println("property set>>>>>>>>>>>>>>>>>>1123" + page);
		wfBanner.loadDataWithBaseURL(null, page, "text/html", "UTF-8", null);

	}

	/**
	 * Same as refreshWebView, but for the header view whBanner.
	 */
	public void refreshWebHeaderView(String html, String adsProvideId, Context mContext) {

		if (whBanner == null) {
			whBanner = (WebView) getSollabexHeaderBannerAds(html, adsProvideId, mContext);
		}

		final String page = "<html id=" + htmlIdCounter++ + ">" + "<body align='center' style=\"background-color:transparent; margin : 0;padding : 0\">" + html
				+ "</body>";

		System.out.println("property set>>>>>>>>>>>>>>>>>>1123" + page);
		whBanner.loadDataWithBaseURL(null, page, "text/html", "UTF-8", null);

	}

	/**
	 * Replaces wvBanner with a new view on each call. Its click and tap handlers use the BANNER
	 * type.
	 */
	public View getSollabexBannerAds(String html, final String adsProvideId, final Context mContext) {
		wvBanner = null;
		wvBanner = new WebView(mContext);
		setBannerWebViewSetting(wvBanner);

		final String page = "<body align='center' style=\"background-color:transparent; margin : 0;padding : 0\">" + html + "</body>";

		System.out.println("property set>>>>>>>>>>>>>>>>>>1123" + page);
		wvBanner.loadDataWithBaseURL(null, page, "text/html", "UTF-8", null);

		wvBanner.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {

					System.out.println("Unity Banner Inside Click====123" + url);

					if (handleClick == null) {
						handleClick = new HandleClick(mContext);
					}

					handleClick.clickLink(url);

					// After handing the link to HandleClick, the banner's cache is cleared; the
					// URL is never loaded in the view itself.
					view.clearCache(true);
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("exception blog>>>>>>>>>>>>>>>>>>>>>>");
				}

				return true;
			}
		});
		wvBanner.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// p1_Banner and p2_Banner are shared with the footer and header listeners, so
					// all three banners write the same points.
					p1_Banner = new Point((int) event.getX(), (int) event.getY());
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					p2_Banner = new Point((int) event.getX(), (int) event.getY());
					double dis = Math.sqrt(Math.pow((p1_Banner.x - p2_Banner.x), 2) + Math.pow((p1_Banner.y - p2_Banner.y), 2));

					Log.v("Distance is lower Banner: ", dis + "");

					// Uses the same under-5-pixel rule as the full and rectangle view, and stores
					// the tap under the BANNER type.
					if (dis < 5) {

						Log.v("set click ads Banner>>>>>>>>>>>>>", adsProvideId);
						setClickAdsId(mContext, adsProvideId, SDK_Constants.ADTYPE_BANNER);
						setAdsClicked(mContext, true, SDK_Constants.ADTYPE_BANNER);
					}
				}

				return false;

			}
		});

		return wvBanner;
	}

	/**
	 * Same as getSollabexBannerAds, but builds and stores wfBanner; its taps are also recorded
	 * under the BANNER type.
	 */
	public View getSollabexFooterBannerAds(String html, final String adsProvideId, final Context mContext) {
		wfBanner = null;
		wfBanner = new WebView(mContext);
		setBannerWebViewSetting(wfBanner);

		final String page = "<body align='center' style=\"background-color:transparent; margin : 0;padding : 0\">" + html + "</body>";

		System.out.println("property set>>>>>>>>>>>>>>>>>>1123" + page);
		wfBanner.loadDataWithBaseURL(null, page, "text/html", "UTF-8", null);

		wfBanner.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {

					System.out.println("Unity Banner Inside Click====123" + url);

					if (handleClick == null) {
						handleClick = new HandleClick(mContext);
					}

					handleClick.clickLink(url);

					view.clearCache(true);
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("exception blog>>>>>>>>>>>>>>>>>>>>>>");
				}

				return true;
			}
		});
		wfBanner.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					p1_Banner = new Point((int) event.getX(), (int) event.getY());
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					p2_Banner = new Point((int) event.getX(), (int) event.getY());
					double dis = Math.sqrt(Math.pow((p1_Banner.x - p2_Banner.x), 2) + Math.pow((p1_Banner.y - p2_Banner.y), 2));

					Log.v("Distance is lower Banner: ", dis + "");

					if (dis < 5) {

						Log.v("set click ads Banner>>>>>>>>>>>>>", adsProvideId);
						setClickAdsId(mContext, adsProvideId, SDK_Constants.ADTYPE_BANNER);
						setAdsClicked(mContext, true, SDK_Constants.ADTYPE_BANNER);
					}
				}

				return false;

			}
		});

		return wfBanner;
	}

	/**
	 * Same as getSollabexBannerAds, but builds and stores whBanner; its taps are also recorded
	 * under the BANNER type.
	 */
	public View getSollabexHeaderBannerAds(String html, final String adsProvideId, final Context mContext) {
		whBanner = null;
		whBanner = new WebView(mContext);
		setBannerWebViewSetting(whBanner);

		final String page = "<body align='center' style=\"background-color:transparent; margin : 0;padding : 0\">" + html + "</body>";

		System.out.println("property set>>>>>>>>>>>>>>>>>>1123" + page);
		whBanner.loadDataWithBaseURL(null, page, "text/html", "UTF-8", null);

		whBanner.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {

					System.out.println("Unity Banner Inside Click====123" + url);

					if (handleClick == null) {
						handleClick = new HandleClick(mContext);
					}

					handleClick.clickLink(url);

					view.clearCache(true);
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("exception blog>>>>>>>>>>>>>>>>>>>>>>");
				}

				return true;
			}
		});
		whBanner.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					p1_Banner = new Point((int) event.getX(), (int) event.getY());
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					p2_Banner = new Point((int) event.getX(), (int) event.getY());
					double dis = Math.sqrt(Math.pow((p1_Banner.x - p2_Banner.x), 2) + Math.pow((p1_Banner.y - p2_Banner.y), 2));

					Log.v("Distance is lower Banner: ", dis + "");

					if (dis < 5) {

						Log.v("set click ads Banner>>>>>>>>>>>>>", adsProvideId);
						setClickAdsId(mContext, adsProvideId, SDK_Constants.ADTYPE_BANNER);
						setAdsClicked(mContext, true, SDK_Constants.ADTYPE_BANNER);
					}
				}

				return false;

			}
		});

		return whBanner;
	}

	/**
	 * Reads the stored clicked flag for the given type. A type other than BANNER, FULL or RECT
	 * returns false.
	 */
	public boolean getAdsClicked(Context context, int type) {

		boolean isAdsClicked = false;

		// The SharedPreference is created on first use with whichever context arrives first, and
		// is then kept for all later calls.
		if (sharedPreference == null) {
			sharedPreference = new SharedPreference(context);
		}

		switch (type) {
		case SDK_Constants.ADTYPE_BANNER:
			isAdsClicked = sharedPreference.getIsBannerAdClicked();

			Log.v("Getter isadsclicked>>>>Banner", isAdsClicked + "");
			break;

		case SDK_Constants.ADTYPE_FULL:
			isAdsClicked = sharedPreference.getIsFullAdClicked();

			Log.v("Getter isadsclicked>>>>Full", isAdsClicked + "");
			break;

		case SDK_Constants.ADTYPE_RECT:
			isAdsClicked = sharedPreference.getIsRectAdClicked();

			Log.v("Getter isadsclicked>>>>Rect", isAdsClicked + "");
			break;

		}

		return isAdsClicked;
	}

	/**
	 * Writes the clicked flag for the given type; any other type is ignored. The touch listeners
	 * call it with true after setClickAdsId.
	 */
	public void setAdsClicked(Context context, boolean isAdsClicked, int type) {

		if (sharedPreference == null) {
			sharedPreference = new SharedPreference(context);
		}

		Log.v("Setter isadsclicked>>>>" + type, isAdsClicked + "");
		switch (type) {
		case SDK_Constants.ADTYPE_BANNER:
			sharedPreference.setIsBannerAdClicked(isAdsClicked);
			break;

		case SDK_Constants.ADTYPE_FULL:
			sharedPreference.setIsFullAdClicked(isAdsClicked);
			break;

		case SDK_Constants.ADTYPE_RECT:
			sharedPreference.setIsRectAdClicked(isAdsClicked);
			break;

		}

	}

	/**
	 * Reads the stored clicked-ad id for the given type. A type other than BANNER, FULL or RECT
	 * returns an empty string.
	 */
	public String getClickAdsId(Context context, int type) {

		String clickAdsId = "";

		if (sharedPreference == null) {
			sharedPreference = new SharedPreference(context);
		}

		switch (type) {
		case SDK_Constants.ADTYPE_BANNER:
			clickAdsId = sharedPreference.getBannerClickAdsId();

			Log.v("Getter click id>>>>Banner", clickAdsId + "");
			break;

		case SDK_Constants.ADTYPE_FULL:
			clickAdsId = sharedPreference.getFullClickAdsId();

			Log.v("Getter click id>>>>Full", clickAdsId + "");
			break;

		case SDK_Constants.ADTYPE_RECT:
			clickAdsId = sharedPreference.getRectClickAdsId();

			Log.v("Getter click id>>>>Rect", clickAdsId + "");
			break;

		}

		return clickAdsId;
	}

	/**
	 * Stores the id of the ad that was tapped, under the given type; any other type is ignored.
	 */
	public void setClickAdsId(Context context, String clickAdsId, int type) {

		if (sharedPreference == null) {
			sharedPreference = new SharedPreference(context);
		}

		System.out.println("SDk Setter click id>>>>" + clickAdsId + "type>>" + type);
		switch (type) {
		case SDK_Constants.ADTYPE_BANNER:
			sharedPreference.setBannerClickAdsId(clickAdsId);
			break;

		case SDK_Constants.ADTYPE_FULL:
			sharedPreference.setFullClickAdsId(clickAdsId);
			break;

		case SDK_Constants.ADTYPE_RECT:
			sharedPreference.setRectClickAdsId(clickAdsId);
			break;
		}
	}

	/**
	 * Creates the shared instance on the first call; every later call returns that same object
	 * until sollabexAdsClass is reassigned.
	 */
	public static SollabexAdsClass getInstance() {
		if (sollabexAdsClass == null) {
			sollabexAdsClass = new SollabexAdsClass();
		}

		return sollabexAdsClass;
	}

}
