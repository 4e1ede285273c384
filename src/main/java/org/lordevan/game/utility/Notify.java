/*
 * Posts and removes status-bar notifications through the system NotificationManager. Each method
 * looks the manager up from the given Context and returns true only when it got a manager and the
 * call did not throw; a null context or any exception yields false after logging. The int id links
 * notifyBuilder to cancel: posting again with the same id replaces the shown notification, and
 * cancel with that id removes it.
 */
package org.lordevan.game.utility;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

public class Notify {
	private static final String TAG = Notify.class.getName();
	
	/**
	 * The notification dismisses itself when tapped, plays the default sound, and on tap launches
	 * intent as an activity.
	 */
	public static boolean notifyBuilder(Context context, int id, int smallIcon, Bitmap largeIcon, String ticker, String title, String text, Intent intent) {
		Log.d(TAG, "notifyBuilder() start");
		
		boolean result = false;
		Notification.Builder builder = null;
		PendingIntent pendingIntent = null;
		Notification notification = null;
		NotificationManager mgr = null;
		
		if (null != context) {
			try {
				mgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				
				if (null != mgr) {
					// With request code 0 and no flags, an equal intent already held by a
					// PendingIntent is reused with its old extras.
					pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
					builder = new Notification.Builder(context);
					builder.setSmallIcon(smallIcon);
					builder.setLargeIcon(largeIcon);
					builder.setAutoCancel(true);
					builder.setContentText(text);
					builder.setContentTitle(title);
					builder.setTicker(ticker);
					builder.setDefaults(Notification.DEFAULT_SOUND);
					builder.setContentIntent(pendingIntent);
					notification = builder.build();
					
					// notify is the call that shows the notification, and result becomes true only
					// after it returns.
					mgr.notify(id, notification);
					result = true;
				}
				else {
					Log.e(TAG, "mgr is null!");
				}
				
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			Log.d(TAG, "context is null.");
		}
		
		Log.d(TAG, "notifyBuilder() end");
		return result;
	}
	
	/**
	 * Removes only the notification posted under id; an id that was never posted still returns
	 * true.
	 */
	public static boolean cancel(Context context, int id) {
		Log.d(TAG, "cancel() start");
		
		boolean result = false;
		NotificationManager mgr = null;
		
		if (null != context) {
			try {
				mgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				
				if (null != mgr) {
					mgr.cancel(id);
					result = true;
				}
				else {
					Log.e(TAG, "mgr is null.");
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			Log.e(TAG, "context is null.");
		}
		
		Log.d(TAG, "cancel() end");
		
		return result;		
	}
	
	/**
	 * Removes every notification this app posted, not just those from notifyBuilder.
	 */
	public static boolean cancelAll(Context context) {
		Log.d(TAG, "cancelAll() start");
		
		boolean result = false;
		NotificationManager mgr = null;
		
		if (null != context) {
			try {
				mgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				
				if (null != mgr) {
					mgr.cancelAll();
					result = true;
				}
				else {
					Log.e(TAG, "mgr is null.");
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			Log.e(TAG, "context is null.");
		}
		
		Log.d(TAG, "cancelAll() end");
		
		return result;	
	}
}
