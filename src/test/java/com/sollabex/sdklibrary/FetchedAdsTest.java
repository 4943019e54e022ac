/*
 * Runs both ad activities against a local SOAP server from AdServerStandIn. The "html" extra is
 * "NA", so the activities fetch their ad rather than take it from the intent. assertFetched waits
 * for the ad view, then checks that the request carried the ad id, the size and the stored click
 * ids, and that the shown html is what the server built from them. The tests also check that
 * stored clicks are cleared, that destroying an activity cancels its timer, and that a refused
 * connection closes the activity after its timeout.
 */
package com.sollabex.sdklibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServerStandIn;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.net.ServerSocket;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FetchedAdsTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private AdServerStandIn server;

	@Before
	public void startServer() throws Exception {
		// The URL fields are static, so each test points them at its own server on a fresh port;
		// the last test then overrides the rectangle URL.
		server = new AdServerStandIn();
		SDKFullAds.URL = server.url();
		SDKRectangleAds.URL = server.url();
	}

	@After
	public void stopServer() {
		server.close();
	}

	/** The extras a host passes, with its timeouts read through GetSharedVariables. */
	private Intent hostIntent(Class<? extends Activity> type) {
		GetSharedVariables timeouts = new GetSharedVariables(PreferenceManager.getDefaultSharedPreferences(app));
		// The timeouts come from default shared preferences, so a value stored there before this
		// call, as in the last test, reaches the activity.
		return new Intent(app, type).putExtra("html", "NA").putExtra("providerId", "77").putExtra("adsId", "5")
				.putExtra("w", 320).putExtra("h", 480).putExtra("duc", "unity").putExtra("inttimeout", timeouts.getIntTimeOut())
				.putExtra("recttimeout", timeouts.getRectTimeOut());
	}

	/**
	 * Polls on the real clock because the server answers on its own thread. Each round runs
	 * pending main-looper work, checks the condition and sleeps 50 ms, failing once the deadline
	 * passes; other test classes reuse it.
	 */
	public static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		long deadline = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("condition not met in " + millis + " ms");
	}

	private void assertFetched(Activity activity, String method) throws InterruptedException {
		RelativeLayout adsLayout = activity.findViewById(com.fenririx.sdkfullads.R.id.adsLayout);
		waitFor(() -> adsLayout.getChildCount() == 3, 5000);
		String request = server.lastRequest;
		assertTrue(request.contains("<" + method + " "));
		assertTrue(request.contains("<AdsId>5</AdsId>") && request.contains("<W>320</W>") && request.contains("<H>480</H>"));
		// The two stored clicks, "31" then "32", follow the initial "NA", each after a "#".
		assertTrue(request.contains("<ClickAdsIds>NA#31#32</ClickAdsIds>"));
		String shown = shadowOf((WebView) adsLayout.getChildAt(2)).getLastLoadDataWithBaseURL().data;
		// The server builds this html from the request's AdsId, W and H, here 5, 320 and 480.
		assertTrue(shown, shown.contains("<a href='http://ads.example/click?ad=5'><div style='width:320px;height:480px'>"));
		assertFalse(activity.isFinishing());
	}

	/** A cancelled timer takes no more tasks. */
	public static void assertCancelled(Timer timer) {
		// A live timer accepts this empty task with no delay. Timer throws IllegalStateException
		// once it is cancelled or its thread has ended.
		try {
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
				}
			}, 0);
		} catch (IllegalStateException cancelled) {
			return;
		}
		throw new AssertionError("timer still running");
	}

	@Test
	public void fullAdIsFetchedWithStoredClicksWhichAreThenReset() throws Exception {
		SharedPreference clicks = new SharedPreference(app);
		clicks.setFullClickAdsId("31");
		clicks.setFullClickAdsId("32");
		ActivityController<SDKFullAds> full = Robolectric.buildActivity(SDKFullAds.class, hostIntent(SDKFullAds.class)).setup();
		assertFetched(full.get(), "getFullIntAds");
		// After a fetch the stored value is the empty string, not "NA".
		assertEquals("", clicks.getFullClickAdsId());
		full.destroy();
		assertCancelled(full.get().timer);
	}

	@Test
	public void rectangleAdIsFetchedWithStoredClicksWhichAreThenReset() throws Exception {
		SharedPreference clicks = new SharedPreference(app);
		clicks.setRectClickAdsId("31");
		clicks.setRectClickAdsId("32");
		ActivityController<SDKRectangleAds> rect = Robolectric.buildActivity(SDKRectangleAds.class,
				hostIntent(SDKRectangleAds.class)).setup();
		assertFetched(rect.get(), "getFullRecAds");
		assertEquals("", clicks.getRectClickAdsId());
		rect.destroy();
		assertCancelled(rect.get().timer);
	}

	@Test
	public void unreachableServerClosesTheActivityOnceItsTimeoutRunsOut() throws Exception {
		// Binding port 0 and then closing the socket leaves a free port with nothing listening on
		// it.
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		SDKRectangleAds.URL = "http://127.0.0.1:" + closedPort + "/V5/Services/unity_android.php?wsdl";
		// The timeout is stored as the string "2"; the activity must then close no sooner than 1.5
		// s and within the 6 s wait.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("recttimeout", "2").commit();
		long start = System.currentTimeMillis();
		Activity activity = Robolectric.buildActivity(SDKRectangleAds.class, hostIntent(SDKRectangleAds.class)).setup().get();
		waitFor(activity::isFinishing, 6000);
		assertTrue(System.currentTimeMillis() - start >= 1500);
	}
}
