/*
 * Keeps notes in a single SQLite table and serves them through the ContentResolver, where the
 * UriMatcher tells the whole collection apart from one note by id. The database file is created on
 * first use through DatabaseHelper, not in onCreate. A query fills in the default sort order,
 * narrows a single-note URI to that id, and watches its URI for changes. Each insert, update and
 * delete then notifies on a URI, so open cursors that are watching requery.
 */
package com.telnelin.app.notificationnote;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.telnelin.app.notificationnote.NotifyNotes.Notes;

/**
 * Stores the notes in SQLite and serves them under NotifyNotes.AUTHORITY: notes for all of them,
 * notes/<id> for one.
 */
public class NotifyNotesProvider extends ContentProvider {
	
	/**
	 * The name and version go to SQLiteOpenHelper, which creates the table the first time the file
	 * is opened.
	 */
	private static final String DATABASE_NAME = "notification_notes.db";
	private static final int DATABASE_VERSION = 1;
	private static final String NOTES_TABLE = "notes";
	
	/**
	 * Codes returned by sUriMatcher; any other URI matches NO_MATCH and is rejected.
	 */
	private static final int NOTES = 1;
	private static final int NOTE_ID = 2;
	
	private static final UriMatcher sUriMatcher = new UriMatcher( UriMatcher.NO_MATCH );
	static {
		sUriMatcher.addURI( NotifyNotes.AUTHORITY, "notes", NOTES );
		// "#" matches only a numeric segment, so notes/7 gives NOTE_ID while notes/abc matches
		// nothing.
		sUriMatcher.addURI( NotifyNotes.AUTHORITY, "notes/#", NOTE_ID );
	}
	
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super( context, DATABASE_NAME, null, DATABASE_VERSION );
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// An INTEGER PRIMARY KEY column stands for the SQLite rowid, so rows inserted without
			// an _id get the next rowid, and insert returns it.
			db.execSQL( "CREATE TABLE " + NOTES_TABLE + " (" + Notes._ID + " INTEGER PRIMARY KEY,"
					+ Notes.TITLE + " TEXT," + Notes.TEXT + " TEXT," + Notes.ICON_NAME + " TEXT,"
					+ Notes.ACTIVE + " INTEGER);" );
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
	
	private DatabaseHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		// Only the helper is built here; the database itself opens on the first
		// getReadableDatabase or getWritableDatabase call.
		mOpenHelper = new DatabaseHelper( getContext() );
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if ( sortOrder == null ) sortOrder = Notes.DEFAULT_SORT_ORDER;
		switch ( sUriMatcher.match(uri) ) {
			case NOTES:
				break;
			case NOTE_ID:
				// The caller's selection and args are replaced, not combined, and the id is bound
				// as an argument: notes/7 runs _id=? with {"7"}.
				selection = Notes._ID + "=?";
				selectionArgs = new String[] { uri.getLastPathSegment() };
				break;
			default:
				throw new IllegalArgumentException( "Unknown URI " + uri );
		}
		Cursor c = mOpenHelper.getReadableDatabase().query( NOTES_TABLE, projection, selection, selectionArgs, null, null, sortOrder );
		// The list's cursor requeries when a note changes.
		c.setNotificationUri( getContext().getContentResolver(), uri );
		return c;
	}

	@Override
	public String getType(Uri uri) {
		switch ( sUriMatcher.match(uri) ) {
			case NOTES:
				return Notes.CONTENT_TYPE;
			case NOTE_ID:
				return Notes.CONTENT_ITEM_TYPE;
			default:
				throw new IllegalArgumentException( "Unknown URI " + uri );
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mOpenHelper.getWritableDatabase().insert( NOTES_TABLE, null, values );
		// The new row id is appended to CONTENT_URI, so id 5 returns and notifies notes/5.
		Uri noteUri = ContentUris.withAppendedId( Notes.CONTENT_URI, id );
		getContext().getContentResolver().notifyChange( noteUri, null );
		return noteUri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Rows are picked by selection alone, whatever the URI; the URI only decides which
		// observers are told.
		int count = mOpenHelper.getWritableDatabase().update( NOTES_TABLE, values, selection, selectionArgs );
		getContext().getContentResolver().notifyChange( uri, null );
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().delete( NOTES_TABLE, selection, selectionArgs );
		getContext().getContentResolver().notifyChange( uri, null );
		return count;
	}
}
