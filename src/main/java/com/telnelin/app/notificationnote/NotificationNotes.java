/*
 * Edits a single note and shows it as a persistent status-bar notification. Without a data URI the
 * screen is in add mode; with a URI whose last segment is a note id, onCreate loads that row and
 * reveals Update and Remove. Saving goes through createCv, which turns the chosen icon's resource
 * id into its entry name so the row stores a name, then setNotification posts under the note's _id
 * so later cancels find it. The icon comes back from IconChooser through onActivityResult, and
 * each onCreate also reapplies the app's ongoing entry from the show_ongoing preference.
 */
package com.telnelin.app.notificationnote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telnelin.app.notificationnote.NotifyNotes.Notes;

public class NotificationNotes extends Activity {
	/**
	 * Gates p here and in NotesManager.
	 */
	public static boolean DEBUG = true;
	/**
	 * Used when no note is loaded, a stored icon name does not resolve, or the chooser returns no
	 * id.
	 */
	public static final int DEFAULT_ICON = R.drawable.icon;
	public static final String EDIT_NOTE = "edit_note";
	
	/**
	 * Unlike NotifyNotes.projection it has no "active" column; onCreate reads columns 0 to 3 by
	 * position.
	 */
	private String[] projection = new String[] {
        "_id","title","text","icon_name"
    };
	private NotificationManager mNotificationManager;
    
    private ContentResolver cr;
    private Resources r;
    
    private EditText edtTitle, edtText;
    private Button btnAdd, btnUpdate, btnRemove;
    private TextView tvDescription;
    
    /**
     * Stays 0 until a row is loaded or inserted; it is both the notification id and the _id in
     * update and delete clauses.
     */
    private int note_id = 0;
    /**
     * Holds a drawable resource id; createCv derives the stored name from it.
     */
    private int note_icon = 0;
    private boolean isEditNote;
	private String note_icon_name;
	
	private static final int MENU_NOTES_LIST = 0;
	private static final int MENU_SETTINGS = 1;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_notes);
        
        mNotificationManager = (NotificationManager) getSystemService( NOTIFICATION_SERVICE );
                
        r = getResources();
        
        tvDescription = (TextView) findViewById( R.id.tvDescription );
        tvDescription.setOnClickListener(listener);
        
	    edtTitle = (EditText) findViewById(R.id.edtTitle);
	    edtText = (EditText) findViewById(R.id.edtText);
	    
	    btnAdd = (Button) findViewById( R.id.btnAccept );
	    btnAdd.setOnClickListener(listener);
	    
	    btnUpdate = (Button) findViewById( R.id.btnUpdate );
	    btnUpdate.setOnClickListener(listener);
	    
	    btnRemove = (Button) findViewById( R.id.btnRemove );
	    btnRemove.setOnClickListener(listener);
	    
	    findViewById( R.id.btnCancel ).setOnClickListener(listener);
	    
	    cr = getContentResolver();
	    
	    // Set before any load so add mode and unresolvable names both show the default icon.
	    note_icon = DEFAULT_ICON;
	    
	    Uri uri = getIntent().getData();
		if ( uri != null ) {
			int id = Integer.valueOf(uri.getLastPathSegment());
			p("id: "+id);
			Uri query_uri = ContentUris.withAppendedId( Notes.CONTENT_URI, id );
			Cursor cursor = cr.query( query_uri, projection, null, null, null );
			// If no row matches, the fields stay empty and note_id stays 0, but the buttons below
			// are still shown.
			if ( cursor.moveToFirst() ) {
				note_id = cursor.getInt(0);
				edtTitle.setText( cursor.getString(1) );
				edtText.setText( cursor.getString(2) );
				note_icon_name = cursor.getString(3);
				note_icon = r.getIdentifier( note_icon_name, "drawable", getPackageName() );
				if ( note_icon == 0 ) note_icon = DEFAULT_ICON;
			}
			cursor.close();
			btnUpdate.setVisibility( View.VISIBLE );
			btnRemove.setVisibility( View.VISIBLE );
			
			tvDescription.setText( R.string.update_note );
		} else {
			tvDescription.setText( R.string.add_new_note );
			btnAdd.setVisibility( View.VISIBLE );
		}
	    
	    // Read on its own, separate from whether a URI was given; it only controls the options
	    // menu.
	    isEditNote = getIntent().getBooleanExtra(EDIT_NOTE, false);
	    
	    setTvIcon(note_icon);
	    
	    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( this );
	    // Defaults to true, as in NotificationSettings, so the ongoing entry appears until the
	    // user turns it off.
	    boolean show = sp.getBoolean( NotifyNotes.SHOW_IN_ONGOING, true );
	    NotificationSettings.showNotificationIcon( this, mNotificationManager, show );
    }
    
    private void setTvIcon( int drawable_id ) {
    	// The icon sits to the left of the description text, which is also the tap target that
    	// opens IconChooser.
    	tvDescription.setCompoundDrawablesWithIntrinsicBounds( r.getDrawable(drawable_id), null, null, null );
    }
    
    /**
     * Converts note_icon to its entry name, e.g. R.drawable.gift_box becomes "gift_box", falling
     * back to "icon" when the id has no entry. ACTIVE is always written as 1, so any update makes
     * the note active again.
     */
    private ContentValues createCv() {
    	try {
			note_icon_name = r.getResourceEntryName( note_icon );
		} catch ( Resources.NotFoundException e ) {
			note_icon_name = "icon";
		}
		
		ContentValues cv = new ContentValues();
		cv.put( Notes.TITLE, edtTitle.getText().toString() );
		cv.put( Notes.TEXT, edtText.getText().toString() );
		cv.put( Notes.ICON_NAME, note_icon_name );
		cv.put( Notes.ACTIVE, 1 );
		return cv;
    }
    
    private void addNote() {
    	Uri uri = cr.insert( Notes.CONTENT_URI, createCv() );
		// The returned URI's last segment is the new row id; when it is null the screen stays open
		// and no notification is posted.
		String id_str = uri.getLastPathSegment();
		if ( id_str != null ) {
			note_id = Integer.valueOf( id_str );
			setNotification();
			finish();
		}
    }
    
    private void updateNote() {
    	// Posting again with the same note_id replaces the note's existing notification rather
    	// than adding a second one.
    	cr.update( Notes.CONTENT_URI, createCv(), "_id="+note_id, null );
		setNotification();
		finish();
    }
    
    private void removeNote() {
    	// Offers three outcomes: Save keeps the row but marks it inactive, Delete removes the row,
    	// and Cancel leaves everything; both Save and Delete cancel the notification.
    	new AlertDialog.Builder(this)
    		.setTitle( R.string.save_note )
    		.setMessage( R.string.save_note_msg )
    		.setPositiveButton( R.string.save,new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    				mNotificationManager.cancel( note_id );
    				ContentValues cv = createCv();
    				// Overrides the ACTIVE value of 1 set in createCv, so NotesManager shows this
    				// row's marker as INVISIBLE.
    				cv.put( Notes.ACTIVE, 0 );
    				cr.update( Notes.CONTENT_URI, cv, "_id="+note_id, null );
    				finish();
    			}
    		})
    		.setNeutralButton( R.string.delete, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    				mNotificationManager.cancel( note_id );
    				cr.delete( Notes.CONTENT_URI, "_id="+note_id, null );
    				finish();
    			}
    		})
    		.setNegativeButton( R.string.cancel, null)
    		.create().show();
    }
    
    View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btnCancel: p("R.id.btnCancel");
					finish();
					break;
				case R.id.btnUpdate: p("R.id.btnUpdate");
					updateNote();
					break;
				case R.id.tvDescription: p("R.id.ivIcon");
					Intent intent = new Intent();
					intent.setClass( NotificationNotes.this, IconChooser.class);
					// The request code 0 is not checked in onActivityResult; any RESULT_OK is
					// taken as an icon choice.
					startActivityForResult(intent,0);
					break;
				case R.id.btnAccept: p("R.id.btnAccept");
					addNote();
					break;
				case R.id.btnRemove: p("R.id.btnRemove");
					removeNote();
					break;
			}
		}
	};
    
    private void setNotification() {
    	Notification notification = new Notification( note_icon, edtTitle.getText().toString(), 0 );
		// FLAG_NO_CLEAR keeps the entry when the user clears all notifications; it goes only
		// through cancel with this note_id.
		notification.flags |= Notification.FLAG_NO_CLEAR;
		Intent notificationIntent = new Intent( this, NotificationNotes.class);
		notificationIntent.setData( Uri.withAppendedPath( Uri.parse(NotifyNotes.URI_SCHEME+"://note/"), String.valueOf(note_id) ) );
		// PendingIntents that differ only in their data URI are distinct, so each note gets its
		// own intent even though the request code and flags are always 0.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,notificationIntent,0);
		notification.setLatestEventInfo( this, edtTitle.getText().toString(), edtText.getText().toString(), contentIntent );
		mNotificationManager.notify( note_id, notification );
    }
    
    @Override
   	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
   		super.onActivityResult(requestCode, resultCode, data);
   		// Only RESULT_OK changes the icon; a cancelled chooser leaves note_icon as it was.
   		switch ( resultCode ) {
   		case Activity.RESULT_OK:
   			note_icon = data.getIntExtra( IconChooser.ICON_ID, DEFAULT_ICON );
   			setTvIcon( note_icon );
   			break;
   		}
   	}
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		p("onCreateOptionsMenu");
		boolean result = false;
		// Returning false keeps the menu from being shown when the editor was opened with
		// EDIT_NOTE.
		if ( isEditNote ) {
			result = false;
		} else {
			// These item ids are the ones matched in onOptionsItemSelected.
			menu.add( 0, MENU_NOTES_LIST, 0, R.string.show_notes_list )
				.setIcon( android.R.drawable.ic_menu_agenda )
				.setEnabled(true);
			menu.add( 0, MENU_SETTINGS, 1, R.string.settings ).setIcon( android.R.drawable.ic_menu_manage );
			result = true;
		}
		return result;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		p("onOptionsItemSelected");
		boolean result = false;
		switch (item.getItemId()) {
			case MENU_NOTES_LIST:
				Intent manager = new Intent();
				manager.setClass(NotificationNotes.this, NotesManager.class);
				startActivity(manager);
				result = true;
				break;
			case MENU_SETTINGS:
				startActivity( new Intent( getApplicationContext(), NotificationSettings.class ) );
				result = true;
				break;
		}
		return result;
	}
    
    public static void p(String s) {
		if ( DEBUG ) Log.i(NotificationNotes.class.getSimpleName(), s);
	}
}
