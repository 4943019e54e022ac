/*
 * Shows how a host app opens the two ad activities with a fetched ad from a local AdServerStandIn
 * server, and prints what each one shows. Each call builds the intent a host passes: the ad id,
 * the ad and screen sizes, the flag that shows ids, and the timeouts stored in default
 * preferences. It then waits for the ad view or for the activity to close.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import adserver.AdServerStandIn;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenririx.sdkfullads.R;
import com.sollabex.sdklibrary.GetSharedVariables;
import com.sollabex.sdklibrary.SDKFullAds;
import com.sollabex.sdklibrary.SDKRectangleAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host app's part, run under Robolectric with the ad server's stand-in: mvn test -Dtest=HostExample
 * (not a test; the test command leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

	@Test
	public void showFetchedAds() throws Exception {
		try (AdServerStandIn server = new AdServerStandIn()) {
			// Both activities read these static URLs, so they must be set before either activity
			// is built.
			SDKFullAds.URL = server.url();
			SDKRectangleAds.URL = server.url();
			show(SDKFullAds.class, R.id.tv_full_adsId, "101");
			show(SDKRectangleAds.class, R.id.tv_rect_adsId, "102");
		}
	}

	private static void show(Class<? extends Activity> type, int idText, String adsId) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		GetSharedVariables timeouts = new GetSharedVariables(PreferenceManager.getDefaultSharedPreferences(app));
		Intent intent = new Intent(app, type).putExtra("html", "NA").putExtra("providerId", "77")
				.putExtra("adsId", adsId).putExtra("w", 320).putExtra("h", 250).putExtra("s_width", 720)
				.putExtra("s_height", 1280).putExtra("shouldShowIds", true)
				.putExtra("inttimeout", timeouts.getIntTimeOut()).putExtra("recttimeout", timeouts.getRectTimeOut());
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		RelativeLayout adsLayout = activity.findViewById(R.id.adsLayout);
		// Runs up to 100 rounds of 50 ms, about 5 s in all, each running pending main-looper work.
		// It stops early once the ad view is added or the activity closes.
		for (int wait = 0; wait < 100 && adsLayout.getChildCount() < 3 && !activity.isFinishing(); wait++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// Fewer than three children means no ad view was added, whether the activity closed or the
		// wait ran out.
		if (adsLayout.getChildCount() < 3) {
			System.out.println("HOST: " + type.getSimpleName() + " showed no ad");
			return;
		}
		WebView ad = (WebView) adsLayout.getChildAt(2);
		System.out.println("HOST: " + type.getSimpleName() + " shows ad " + ((TextView) activity.findViewById(idText)).getText()
				+ ": " + shadowOf(ad).getLastLoadDataWithBaseURL().data);
	}
}
