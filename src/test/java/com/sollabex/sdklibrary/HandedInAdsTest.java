/*
 * Opens SDKFullAds and SDKRectangleAds with the ad handed in through the intent: an id, then
 * "~#~", then url-encoded html. A shown ad puts its WebView last in adsLayout, shows its id when
 * "shouldShowIds" is set, and closes on skip. Html without the separator shows nothing and closes
 * the activity. The last test checks that a page reaching full progress cancels the timer of
 * SollabexAdsClass, while a later page that never loads still closes on timeout.
 */
package com.sollabex.sdklibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HandedInAdsTest {

	/** Static state starts as in a fresh process. */
	@Before
	public void freshProcess() {
		SDKFullAds.isDownloadComplete = false;
		SDKRectangleAds.isDownloadComplete = false;
		// Clears the held singleton so settings such as FETCH_DURATION made by one test are not
		// kept for the next.
		SollabexAdsClass.sollabexAdsClass = null;
	}

	/**
	 * The intent has no adsId, size or timeout extras; "shouldShowIds" true is what makes the id
	 * text visible in assertShowsAd.
	 */
	static Intent hostIntent(Class<? extends Activity> type, String html) {
		return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("html", html)
				.putExtra("providerId", "77").putExtra("shouldShowIds", true);
	}

	private static void assertShowsAd(Activity activity, int idText) {
		RelativeLayout adsLayout = activity.findViewById(com.fenririx.sdkfullads.R.id.adsLayout);
		// The ad is the last child, index 2 after the layout's two other children.
		WebView ad = (WebView) adsLayout.getChildAt(adsLayout.getChildCount() - 1);
		assertTrue(shadowOf(ad).getLastLoadDataWithBaseURL().data.contains("<a href='http://ads.test/x'>Play now</a>"));
		TextView ids = activity.findViewById(idText);
		assertEquals(View.VISIBLE, ids.getVisibility());
		// "4711" is the part of AD before "~#~".
		assertEquals("4711", ids.getText().toString());
		View skip = activity.findViewById(com.fenririx.sdkfullads.R.id.btn_full_skip);
		assertEquals(View.VISIBLE, skip.getVisibility());
		assertFalse(activity.isFinishing());
		skip.performClick();
		assertTrue(activity.isFinishing());
	}

	static final String AD = "4711~#~%3Ca+href%3D%27http%3A%2F%2Fads.test%2Fx%27%3EPlay+now%3C%2Fa%3E";

	@Test
	public void fullAdShowsHandedInHtmlAndSkipCloses() {
		SDKFullAds activity = Robolectric.buildActivity(SDKFullAds.class, hostIntent(SDKFullAds.class, AD)).setup().get();
		assertShowsAd(activity, com.fenririx.sdkfullads.R.id.tv_full_adsId);
	}

	@Test
	public void rectangleAdShowsHandedInHtmlAndSkipCloses() {
		SDKRectangleAds activity = Robolectric
				.buildActivity(SDKRectangleAds.class, hostIntent(SDKRectangleAds.class, AD)).setup().get();
		assertShowsAd(activity, com.fenririx.sdkfullads.R.id.tv_rect_adsId);
	}

	@Test
	public void htmlWithoutSeparatorShowsNoAdAndCloses() {
		SDKFullAds activity = Robolectric
				.buildActivity(SDKFullAds.class, hostIntent(SDKFullAds.class, "<b>no id</b>")).setup().get();
		RelativeLayout adsLayout = activity.findViewById(com.fenririx.sdkfullads.R.id.adsLayout);
		// Only the layout's two other children remain, since no ad view was added.
		assertEquals(2, adsLayout.getChildCount());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void htmlWithoutSeparatorAlsoClosesAfterAnAdWasShown() {
		// An ad of the same type is shown in full first, and the html without a separator must
		// still close the new activity.
		for (Class<? extends Activity> type : List.of(SDKFullAds.class, SDKRectangleAds.class)) {
			Robolectric.buildActivity(type, hostIntent(type, AD)).setup();
			assertTrue(Robolectric.buildActivity(type, hostIntent(type, "<b>no id</b>")).setup().get().isFinishing());
		}
	}

	@Test
	public void loadedAdEndsItsCountdownAndTheNextAdStillTimesOut() throws Exception {
		SollabexAdsClass ads = SollabexAdsClass.getInstance();
		// Shortens the countdown, so the second activity below closes well within the 5 s wait.
		ads.FETCH_DURATION = 1;
		Activity first = Robolectric.buildActivity(SDKFullAds.class, hostIntent(SDKFullAds.class, AD)).setup().get();
		FetchedAdsTest.waitFor(() -> ads.counter > 0, 900);
		RelativeLayout adsLayout = first.findViewById(com.fenririx.sdkfullads.R.id.adsLayout);
		WebView ad = (WebView) adsLayout.getChildAt(2);
		// Reporting progress 100 ends the countdown, so the shared timer must refuse new tasks.
		shadowOf(ad).getWebChromeClient().onProgressChanged(ad, 100);
		FetchedAdsTest.assertCancelled(ads.timer);

		long start = System.currentTimeMillis(); // the next page never loads: its activity closes after a second
		Activity second = Robolectric.buildActivity(SDKRectangleAds.class, hostIntent(SDKRectangleAds.class, AD)).setup().get();
		FetchedAdsTest.waitFor(second::isFinishing, 5000);
		assertTrue(System.currentTimeMillis() - start >= 900);
		// The timeout closed only the activity whose page never loaded.
		assertFalse(first.isFinishing());
	}
}
