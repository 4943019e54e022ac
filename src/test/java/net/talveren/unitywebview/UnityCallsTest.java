/*
 * Checks TilesWebview and BoastMemory with a plain activity as the caller. Setup gives
 * Robolectric's ActivityManager four running processes and 100 MB of free memory. freeMemory
 * changes that figure, so the memory BoastMemory reports as released can be traced from its
 * baseline. Boast runs in the background behind a progress dialog, and boastEnded reads that
 * dialog's state.
 */
package net.talveren.unitywebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;

import com.sollabex.sdklibrary.FetchedAdsTest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UnityCallsTest {
	private static final long MB = 1024 * 1024;
	private Activity unity;
	private ShadowActivityManager activityManager;

	@Before
	public void runningProcesses() {
		unity = Robolectric.buildActivity(Activity.class).setup().get();
		activityManager = shadowOf(unity.getSystemService(ActivityManager.class));
		List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
		for (String name : new String[] { "com.mail", "com.news", "system", "com.game" }) {
			processes.add(new ActivityManager.RunningAppProcessInfo(name, 0, null));
		}
		activityManager.setProcesses(processes);
		freeMemory(100 * MB);
	}

	private void freeMemory(long bytes) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		info.availMem = bytes;
		activityManager.setMemoryInfo(info);
	}

	/**
	 * Uses the latest dialog Robolectric has seen, which these tests take to be the boast's
	 * progress dialog.
	 */
	private static boolean boastEnded() {
		return !ShadowDialog.getLatestDialog().isShowing();
	}

	@Test
	public void tilesWebviewLoadsTheGivenHtml() {
		WebView tile = (WebView) new TilesWebview(unity).getWebView("<p>tile 3</p>");
		assertEquals("<p>tile 3</p>", shadowOf(tile).getLastLoadData().data);
	}

	@Test
	public void killBackgroundProcessRestartsOthersAndReportsReleasedMemory() {
		BoastMemory boaster = new BoastMemory(unity, false);
		boaster.setPastFreeMmeory();
		freeMemory(103 * MB + MB / 2);
		assertEquals("3 Mb memory released", boaster.KillBackgroundProcess("com.game"));
		// the last restart is of com.news: "system" and the caller's package, listed after it, are skipped
		assertEquals("com.news", activityManager.getBackgroundPackage());

		boaster.setPastFreeMmeory();
		freeMemory(103 * MB);
		assertEquals(" System already at optimum level", boaster.KillBackgroundProcess("com.game"));
	}

	@Test
	public void boastRunsInTheBackgroundOnceAtATime() throws Exception {
		// The first Boast takes the 100 MB baseline. The second call changes nothing, so 105 MB
		// later counts as 5 MB released.
		BoastMemory boaster = new BoastMemory(unity, true);
		boaster.Boast("com.game");
		freeMemory(105 * MB);
		boaster.Boast("com.game"); // ignored: the first is still running, its baseline stays
		FetchedAdsTest.waitFor(() -> "com.news".equals(activityManager.getBackgroundPackage()) && boastEnded(), 5000);
		assertEquals("5 Mb memory released", boaster.GetFreeMemoryInfo(0));

		boaster.Boast("com.game"); // the first has ended: a new baseline is taken
		// The new baseline is 105 MB and memory has not changed, so nothing counts as released.
		assertEquals(" System already at optimum level", boaster.GetFreeMemoryInfo(0));
		FetchedAdsTest.waitFor(UnityCallsTest::boastEnded, 5000);
	}

	@Test
	public void cancellingTheProgressOrCallingCancelBoastingEndsTheBoast() throws Exception {
		CountDownLatch busy = new CountDownLatch(1);
		AsyncTask.execute(() -> { // holds the background queue, so the boast is still waiting when cancelled
			try {
				busy.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		BoastMemory boaster = new BoastMemory(unity, true);
		boaster.Boast("com.game");
		// Cancelling the dialog ends the waiting boast once main-looper work has run.
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		freeMemory(105 * MB);
		boaster.Boast("com.game"); // starts at once, with a new baseline
		assertEquals(" System already at optimum level", boaster.GetFreeMemoryInfo(0));

		boaster.CancelBoasting(); // closes the progress, and the next Boast starts at once
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(boastEnded());
		// A fresh baseline taken at 110 MB, with memory still at 110 MB, again gives the optimum
		// message.
		freeMemory(110 * MB);
		boaster.Boast("com.game");
		assertEquals(" System already at optimum level", boaster.GetFreeMemoryInfo(0));
		// Releasing the worker lets the queued boasts run, so their dialogs can close before the
		// test ends.
		busy.countDown();
		FetchedAdsTest.waitFor(UnityCallsTest::boastEnded, 5000);
	}
}
