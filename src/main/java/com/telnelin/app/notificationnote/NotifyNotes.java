/*
 * Shared constants: the content provider authority and notes URI, MIME types, column names,
 * preference keys, the broadcast action, the scheme of per-note URIs and the fixed id of the app's
 * own notification. Private constructors leave only the static members in use.
 */
package com.telnelin.app.notificationnote;

import android.net.Uri;
import android.provider.BaseColumns;

public class NotifyNotes {
	
	public static final String AUTHORITY = "com.telnelin.app.notification.note";
	/**
	 * Action of the broadcast sent by the NotesManager Update button.
	 */
	public static final String UPDATE_NOTES = "com.telnelin.app.notificationnote.UPDATE_NOTES";
	
	public static final String URI_SCHEME = "notification";
	
	// Preferences
	public static final String SHOW_IN_ONGOING = "show_ongoing";
	public static final String LOAD_ICONS_ON_BOOT = "load_icons_on_boot";
	
	/**
	 * Id of the app's ongoing entry; note notifications use their row _id instead.
	 */
	public static final int APP_NOTIFICATION_ID = 65000;
	
	/**
	 * NotesManager reads these columns by index, so their order must match its viewBinder cases.
	 */
	public static final String[] projection = new String[] {
        "_id","title","text","icon_name","active"
    };
	
	private NotifyNotes() {}
	
	public static final class Notes implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse( "content://" + AUTHORITY + "/notes" );
		
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.telnelin.notification.note";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.telnelin.notification.note";
		/**
		 * Sorts by descending _id, highest id first.
		 */
		public static final String DEFAULT_SORT_ORDER = "_id DESC";
		
		public static final String ALARM = "alarm";
		public static final String NOTE = "note";
		public static final String TITLE = "title";
		public static final String TEXT = "text";
		public static final String MODIFIED_DATE = "modified";
		public static final String CREATED_DATE = "created";
		public static final String ICON_NAME = "icon_name";
		public static final String ACTIVE = "active";
		
		private Notes() {}
	}
}
