/*
 * Checks Notify against Robolectric's shadow NotificationManager. The post helper calls
 * notifyBuilder with a fixed icon, ticker, text and MAIN intent, and each test then reads back
 * what the shadow holds, either by id or by counting its entries.
 */
package org.lordevan.game.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotifyTest {
	private Context context;
	private ShadowNotificationManager shadowManager;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		shadowManager = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * Only the id and title vary, so tests can tell the notifications apart by title.
	 */
	private boolean post(int id, String title) {
		return Notify.notifyBuilder(context, id, android.R.drawable.star_on, null, "ticker", title, "text", new Intent(Intent.ACTION_MAIN));
	}

	@Test
	public void notifyBuilderPostsAndReplacesById() {
		assertTrue(post(7, "first"));
		Notification shown = shadowManager.getNotification(7);
		assertNotNull(shown);
		assertEquals("first", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("text", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("ticker", shown.tickerText.toString());
		assertEquals(android.R.drawable.star_on, shown.getSmallIcon().getResId());
		// The posted notification is expected to carry the auto-cancel flag.
		assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);

		// Posting again with id 7 must replace the first notification, not add one: the shadow
		// still holds a single entry, now titled second.
		assertTrue(post(7, "second"));
		assertEquals(1, shadowManager.size());
		assertEquals("second", shadowManager.getNotification(7).extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void cancelRemovesOnlyThatId() {
		post(1, "one");
		post(2, "two");
		assertTrue(Notify.cancel(context, 1));
		assertNull(shadowManager.getNotification(1));
		assertNotNull(shadowManager.getNotification(2));
	}

	@Test
	public void cancelAllRemovesAll() {
		post(1, "one");
		post(2, "two");
		assertTrue(Notify.cancelAll(context));
		assertEquals(0, shadowManager.size());
	}

	@Test
	public void nullContextGivesFalse() {
		// Each entry point is expected to return false on a null context rather than throw.
		assertFalse(Notify.notifyBuilder(null, 1, android.R.drawable.star_on, null, "t", "t", "t", new Intent()));
		assertFalse(Notify.cancel(null, 1));
		assertFalse(Notify.cancelAll(null));
	}
}
