/*
 * Preference screen from R.xml.settings, plus the shared routine that shows or removes the app's
 * ongoing status-bar entry. While the screen is resumed it listens for preference changes and
 * reacts only to the show_ongoing key. NotificationNotes.onCreate calls showNotificationIcon
 * directly with the stored value, so both paths keep the entry in line with that preference.
 */
package com.telnelin.app.notificationnote;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.widget.RemoteViews;

public class NotificationSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	private NotificationManager mNotificationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    addPreferencesFromResource(R.xml.settings);
	    
	    mNotificationManager = (NotificationManager) getSystemService( NOTIFICATION_SERVICE );
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if ( key.equals(NotifyNotes.SHOW_IN_ONGOING) ) {
			// The default of true matches the default NotificationNotes uses for the same key.
			showNotificationIcon( this, mNotificationManager, sharedPreferences.getBoolean( key, true ) );
		}
	}

	/**
	 * Posts or cancels only APP_NOTIFICATION_ID, so repeated calls replace one entry. The icon id
	 * comes from an integer resource and the timestamp from a string resource parsed with
	 * Long.valueOf, which throws NumberFormatException if it is not numeric.
	 */
	public static void showNotificationIcon(Context mContext, NotificationManager mNotificationManager, boolean show) {
		if ( show ) {
			Resources r = mContext.getResources();
			Notification notification = new Notification( r.getInteger( R.integer.icon_note ), null, 
					Long.valueOf( r.getString(R.string.note_iconn) ) );
			// FLAG_ONGOING_EVENT lists it under ongoing events, where the user cannot clear it.
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			// A custom RemoteViews layout supplies the whole expanded view, so no title or text is
			// set.
			RemoteViews contentView = new RemoteViews( mContext.getPackageName(), R.layout.notification_status );
			notification.contentView = contentView;
			
			Intent notificationIntent = new Intent(mContext, NotificationNotes.class);
			// The intent has no data URI, so a tap opens NotificationNotes in add mode.
			PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,notificationIntent,0);
			notification.contentIntent = contentIntent;
			
			mNotificationManager.notify( NotifyNotes.APP_NOTIFICATION_ID, notification );
		} else {
			mNotificationManager.cancel(NotifyNotes.APP_NOTIFICATION_ID);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
        // Registered here and removed in onPause, so changes are only heard while the screen is in
        // front.
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		getPreferenceScreen().getSharedPreferences()
		.unregisterOnSharedPreferenceChangeListener(this);
	}
	
}
