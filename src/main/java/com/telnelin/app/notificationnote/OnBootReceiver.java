/*
 * Restores and refreshes the status-bar notifications for notes. On boot, if the load-on-boot
 * preference is on (default true), it shows the app's icon through NotificationSettings and marks
 * a refresh. An UPDATE_NOTES broadcast marks a refresh directly. A refresh stores resources and
 * package name in fields, then on a new thread queries the notes provider and posts one
 * notification per note flagged for the status bar.
 */
package com.telnelin.app.notificationnote;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

public class OnBootReceiver extends BroadcastReceiver {

	private Context mContext;
	private NotificationManager mNotificationManager;
	private Resources r;
	private String packagename;
	private boolean update = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		String action = intent.getAction();
		
		// Load icons in the statusbar
		if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
			boolean load = sp.getBoolean(NotifyNotes.LOAD_ICONS_ON_BOOT, true);
			if (load) {
				update = true;
				boolean showInOngoing = sp.getBoolean(NotifyNotes.SHOW_IN_ONGOING, true);
				NotificationSettings.showNotificationIcon(mContext, mNotificationManager, showInOngoing);
			}
		}
		// Update the icons in the statusbar
		else if (action.equals(NotifyNotes.UPDATE_NOTES)) {
			update = true;
		}
		if (update) {
			r = mContext.getResources();
			packagename = mContext.getPackageName();
			// Fields r and packagename are set before the thread starts because setNotification
			// reads them on that thread.
			new Thread(new Runnable() {
				public void run() {
					updateNotification();
				}
			}).start();
		}
	}

	public void updateNotification() {
		// Columns are read by position, so NotifyNotes.projection must keep id, title, text, icon
		// name and display flag at indices 0 to 4.
		Cursor c = mContext.getContentResolver().query(NotifyNotes.Notes.CONTENT_URI, NotifyNotes.projection, null, null, null);
		// A null or empty cursor posts nothing.
		if (c != null && c.moveToFirst()) {
			do {
				// If the note should be displayed in the status bar
				if (c.getInt(4) == 1) {
					setNotification(c.getInt(0), c.getString(1), c.getString(2), c.getString(3));
				}
			}
			while (c.moveToNext());
		}
		if (c != null) {
			c.close();
		}
	}

	private void setNotification(int note_id, String title, String text, String note_icon_name) {
		int notify_icon = r.getIdentifier(note_icon_name, "drawable", packagename);
		Notification notification = new Notification(notify_icon, null, 0);
		// Keep the note from being cleared with FLAG_NO_CLEAR
		notification.flags |= Notification.FLAG_NO_CLEAR;
		// When the note in the status bar is clicked, show the NotificationNotes activity
		Intent notificationIntent = new Intent(mContext, NotificationNotes.class);
		Uri notificationUri = Uri.withAppendedPath(Uri.parse(NotifyNotes.URI_SCHEME + "://note/"), String.valueOf(note_id));		
		notificationIntent.setData(notificationUri);
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);
		notification.setLatestEventInfo(mContext, title, text, contentIntent);
		// Using the note id as notification id makes a refresh replace a note's existing
		// notification rather than add another.
		mNotificationManager.notify(note_id, notification);
	}

	/**
	 * Logs only when NotificationNotes.DEBUG is set.
	 */
	public static void p(String s) {
		if (NotificationNotes.DEBUG) { Log.i(OnBootReceiver.class.getSimpleName(), s); }
	}
}
