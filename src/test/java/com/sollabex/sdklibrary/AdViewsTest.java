/*
 * Checks the ad views built by SollabexAdsClass and the two ad activities, under Robolectric. Each
 * test starts from reset static state with a plain host activity. Small helpers read the html a
 * WebView last received, open an ad activity with HandedInAdsTest's handed-in ad, and send a
 * down/up touch pair. The tests cover which views are refreshed and how their html is numbered,
 * which touches are stored as clicks, and which activity a link starts.
 */
package com.sollabex.sdklibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class AdViewsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private Activity host;

	@Before
	public void freshProcess() {
		// Reuses HandedInAdsTest's reset, so each test gets a new SollabexAdsClass singleton and
		// cleared download flags; the ids expected from <html id=0> on rely on this.
		new HandedInAdsTest().freshProcess();
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Reads what Robolectric's shadow recorded for the last loadDataWithBaseURL call, so the
	 * assertions see the exact html passed to the view.
	 */
	private static String loaded(WebView view) {
		return shadowOf(view).getLastLoadDataWithBaseURL().data;
	}

	/**
	 * The ad WebView is the layout's third child; without an ad the layout keeps two children, as
	 * HandedInAdsTest checks.
	 */
	private static WebView handedInAd(Class<? extends Activity> type) {
		Activity activity = Robolectric.buildActivity(type, HandedInAdsTest.hostIntent(type, HandedInAdsTest.AD)).setup().get();
		RelativeLayout adsLayout = activity.findViewById(com.fenririx.sdkfullads.R.id.adsLayout);
		return (WebView) adsLayout.getChildAt(2);
	}

	/**
	 * The up event comes 10 ms after the down, and the distance between the two points decides
	 * whether a click is stored.
	 */
	private static void press(View view, float x1, float y1, float x2, float y2) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	/**
	 * The ids run across all three views in call order, banner 0, footer 1, header 2, then 3 to 5,
	 * so the views share one counter. A second refresh reuses each view.
	 */
	@Test
	public void bannerFooterAndHeaderEachRefreshTheirOwnView() {
		SollabexAdsClass ads = SollabexAdsClass.getInstance();
		ads.refreshWebView("<p>banner 1</p>", "7", host);
		ads.refreshWebFooterView("<p>footer 1</p>", "8", host);
		ads.refreshWebHeaderView("<p>header 1</p>", "9", host);
		WebView banner = ads.wvBanner, footer = ads.wfBanner, header = ads.whBanner;
		assertNotSame(banner, footer);
		assertNotSame(banner, header);
		assertNotSame(footer, header);
		assertTrue(loaded(banner).startsWith("<html id=0>") && loaded(banner).contains("banner 1"));
		assertTrue(loaded(footer).startsWith("<html id=1>") && loaded(footer).contains("footer 1"));
		assertTrue(loaded(header).startsWith("<html id=2>") && loaded(header).contains("header 1"));

		ads.refreshWebView("<p>banner 2</p>", "7", host);
		ads.refreshWebFooterView("<p>footer 2</p>", "8", host);
		ads.refreshWebHeaderView("<p>header 2</p>", "9", host);
		assertSame(banner, ads.wvBanner);
		assertSame(footer, ads.wfBanner);
		assertSame(header, ads.whBanner);
		assertTrue(loaded(banner).startsWith("<html id=3>") && loaded(banner).contains("banner 2"));
		assertTrue(loaded(footer).startsWith("<html id=4>") && loaded(footer).contains("footer 2"));
		assertTrue(loaded(header).startsWith("<html id=5>") && loaded(header).contains("header 2"));
	}

	/**
	 * Distance counts, not the single axes: (0,0) to (3,4) is 5 pixels and stores nothing, while
	 * (0,0) to (3,3), about 4.24, and (10,10) to (12,10), 2, are stored. A full or rectangle click
	 * appends "#4711" to the initial "NA"; the banner value starts empty and gets "#" plus the id
	 * "9" given to refreshWebView.
	 */
	@Test
	public void tapsStoreTheAdIdUnderItsTypeAndDragsOfFivePixelsStoreNothing() {
		SharedPreference stored = new SharedPreference(app);
		press(handedInAd(SDKFullAds.class), 0, 0, 3, 3);
		assertEquals("NA#4711", stored.getFullClickAdsId());
		assertTrue(stored.getIsFullAdClicked());

		WebView rect = handedInAd(SDKRectangleAds.class);
		press(rect, 0, 0, 3, 4);
		assertEquals("NA", stored.getRectClickAdsId());
		assertFalse(stored.getIsRectAdClicked());
		press(rect, 10, 10, 12, 10);
		assertEquals("NA#4711", stored.getRectClickAdsId());
		assertTrue(stored.getIsRectAdClicked());

		SollabexAdsClass.getInstance().refreshWebView("<p>banner</p>", "9", host);
		press(SollabexAdsClass.getInstance().wvBanner, 5, 5, 5, 9);
		assertEquals("#9", stored.getBannerClickAdsId());
		assertTrue(stored.getIsBannerAdClicked());
	}

	/**
	 * Returning true keeps the link out of the WebView. The view intent names no component, so the
	 * default handler is chosen, and the full ad's activity finishes.
	 */
	@Test
	public void playStoreLinkInAFullAdOpensWithTheDefaultHandlerAndClosesTheAd() {
		WebView ad = handedInAd(SDKFullAds.class);
		String link = "https://play.google.com/store/apps/details?id=com.game";
		assertTrue(shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, link));
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(link, opened.getDataString());
		assertNull(opened.getComponent());
		assertTrue(((Activity) ad.getContext()).isFinishing());
	}

	@Test
	public void otherBannerLinksOpenInTheStockBrowserOrElseTheDefaultHandlerAndShortOnesNothing() {
		SollabexAdsClass.getInstance().refreshWebView("<p>banner</p>", "9", host);
		WebView banner = SollabexAdsClass.getInstance().wvBanner;
		ShadowApplication shadowApp = shadowOf(app);
		String link = "http://ads.example/click?ad=9";

		// Robolectric does not check activities by default, so the intent naming the stock browser
		// is recorded as started.
		shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, link);
		Intent opened = shadowApp.getNextStartedActivity();
		assertEquals(link, opened.getDataString());
		assertEquals(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"), opened.getComponent());

		// no stock browser on the device: only a default handler for web links
		shadowApp.checkActivities(true);
		// With checking on, the stock-browser intent finds no activity. This viewer, registered
		// for http views in the default category, lets the fallback intent without a component
		// resolve.
		ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.ViewActivity");
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, web);
		shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, link);
		opened = shadowApp.getNextStartedActivity();
		assertEquals(link, opened.getDataString());
		assertNull(opened.getComponent());

		// The shorter link starts no activity, so getNextStartedActivity returns null.
		shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, "http://ads.example/ad9");
		assertNull(shadowApp.getNextStartedActivity());
	}
}
