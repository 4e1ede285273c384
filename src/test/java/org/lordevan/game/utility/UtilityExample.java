/*
 * Runs a few Utility and Notify calls on a Robolectric Activity and prints their results without
 * asserting anything. Only when the url system property is set and non-empty does it fetch that
 * URL through HttpAsync.get and print whichever callback arrives.
 */
package org.lordevan.game.utility;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The example: a game Activity's calls into the library, under Robolectric.
 * Run with: mvn -B test -Dtest=UtilityExample [-Durl=http://...]
 */
@RunWith(RobolectricTestRunner.class)
public class UtilityExample {
	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		System.out.println("getUniqueID: " + Utility.getUniqueID(activity));
		System.out.println("getOSVer: " + Utility.getOSVer());
		System.out.println("getTimeZoneID: " + Utility.getTimeZoneID());
		System.out.println("getConnectState: " + Utility.getConnectState(activity));
		System.out.println("notifyBuilder: " + Notify.notifyBuilder(activity, 1, android.R.drawable.star_on,
				null, "ticker", "title", "text", new Intent(activity, Activity.class)));

		String url = System.getProperty("url");
		if (null != url && url.length() > 0) {
			// The latch keeps the test thread waiting until a callback runs, since the request
			// completes on another thread.
			final CountDownLatch done = new CountDownLatch(1);
			HttpAsync.get("example", url, null, new HttpAsync.HttpAsyncCallback() {
				public void onError(String sessionIdString, int reason, String url) {
					System.out.println("onError: " + sessionIdString + " " + reason + " " + url);
					done.countDown();
				}

				public void onData(String sessionIdString, String data, String url, long span) {
					System.out.println("onData: " + sessionIdString + " " + url + " " + span + " ms\n" + data);
					done.countDown();
				}
			});
			// The await result is ignored, so if no callback comes within 30 seconds the run
			// simply ends without failing.
			done.await(30, TimeUnit.SECONDS);
		}
	}
}
