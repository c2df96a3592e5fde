package com.telnelin.app.notificationnote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class NotesManager extends Activity implements AdapterView.OnItemClickListener {
	
	private ContentResolver cr;
	private Resources r;
	private ListView lvNotes;
	private SimpleCursorAdapter adapter;
	private NotificationManager mNotificationManager;
	
	/**
	 * Returning true tells SimpleCursorAdapter the view is handled and skips its default binding;
	 * returning false lets it write the column text itself.
	 */
	SimpleCursorAdapter.ViewBinder viewBinder = new SimpleCursorAdapter.ViewBinder() {
		public boolean setViewValue( View view, Cursor cursor, int columnIndex ) {
			boolean bound = false;
			switch (columnIndex) {
			case 1:	// title
			case 2: // text
				// An empty title or text hides its view and returns true so the adapter writes
				// nothing into it.
				if ( cursor.getString(columnIndex).equals("") ) {
					view.setVisibility(View.GONE);
					bound = true;
				} else {
					view.setVisibility(View.VISIBLE);
					bound = false;
				}
				break;
			case 3:	// icon_name
				// Maps the stored entry name back to a drawable id in this package, e.g.
				// "gift_box" gives R.drawable.gift_box; an unknown name gives 0.
				int id = r.getIdentifier( cursor.getString(columnIndex), "drawable", getPackageName() );
				if ( id == 0) {
					id = R.drawable.icon;
				}
				ImageView iv = (ImageView) view;
				iv.setImageResource( id );
				bound = true;
				break;
			case 4:	// active
				// Only the value 1 shows the marker; any other value uses INVISIBLE, which keeps
				// its layout space so rows stay aligned.
				if ( cursor.getInt(columnIndex) == 1 ) {
					view.setVisibility( View.VISIBLE );
				} else {
					view.setVisibility( View.INVISIBLE );
				}
				bound = true;
				break;
			}
			return bound;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.notification_manager);
		
		r = getResources();
		cr = getContentResolver();
		
		mNotificationManager = (NotificationManager) getSystemService( NOTIFICATION_SERVICE );
		
		// managedQuery ties the cursor's lifecycle to this activity; a null sort order leaves row
		// order to the provider.
		Cursor c = managedQuery( NotifyNotes.Notes.CONTENT_URI, NotifyNotes.projection, null, null, null );
		
		adapter = new SimpleCursorAdapter( this, R.layout.notes_list_item, c,
				new String[] {NotifyNotes.Notes.TITLE, NotifyNotes.Notes.TEXT, NotifyNotes.Notes.ICON_NAME, NotifyNotes.Notes.ACTIVE },
				new int[] { R.id.tvTitle, R.id.tvText, R.id.ivIcon, R.id.vActive } );
		
		adapter.setViewBinder(viewBinder);
		
		lvNotes = (ListView) findViewById( R.id.lvNotes );
		lvNotes.setItemsCanFocus(true);
		lvNotes.setAdapter(adapter);
		// Makes this activity build the context menu for a long-pressed row via
		// onCreateContextMenu.
		lvNotes.setOnCreateContextMenuListener(this);
		lvNotes.setOnItemClickListener(this);
		
		findViewById( R.id.btnUpdate ).setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				// Sent as an implicit broadcast with the UPDATE_NOTES action; nothing in this
				// activity handles it.
				sendBroadcast( new Intent( NotifyNotes.UPDATE_NOTES ) );
			}
		});
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The adapter returns its cursor moved to this row; column 0 is _id by the projection
		// order.
		Cursor c = (Cursor) adapter.getItem(position);
		int note_id = c.getInt(0);
		Intent editIntent = new Intent(this,NotificationNotes.class);
		editIntent.setData( Uri.withAppendedPath( Uri.parse(NotifyNotes.URI_SCHEME+"://note/"), String.valueOf(note_id) ) );
		// With EDIT_NOTE set, NotificationNotes returns no options menu; the context-menu Edit
		// path below omits this extra, so its editor keeps the menu.
		editIntent.putExtra(NotificationNotes.EDIT_NOTE, true);
		startActivity(editIntent);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo aMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		Cursor cursor = (Cursor) adapter.getItem( aMenuInfo.position );
		// Held in finals so the menu and dialog listeners can still use them after the cursor has
		// moved.
		final int note_id = cursor.getInt(0);
		final String title = cursor.getString(1);
		
		menu.setHeaderTitle(title);
		
		menu.add(R.string.edit_note).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				Intent editIntent = new Intent(NotesManager.this,NotificationNotes.class);
				editIntent.setData( Uri.withAppendedPath( Uri.parse(NotifyNotes.URI_SCHEME+"://note/"), String.valueOf(note_id) ) );
				startActivity(editIntent);
				return true;
			}
		});
		
		menu.add(R.string.delete_note).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				String delete = getString(R.string.alert_delete_msg) + " \"" + title + "\"?";
				new AlertDialog.Builder(NotesManager.this)
					.setTitle(R.string.alert_delete)
					.setMessage(delete)
					.setPositiveButton(R.string.delete,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Notification ids equal note ids, so this removes the note's
							// status-bar entry before its row is deleted.
							mNotificationManager.cancel( note_id );
							cr.delete(NotifyNotes.Notes.CONTENT_URI,"_id="+note_id, null);
						}
					})
					.setNegativeButton(R.string.cancel, null)
					.create().show();
				return true;
			}
		});
	}

	/**
	 * Logs under the tag "NotesManager" only while NotificationNotes.DEBUG is true.
	 */
	public static void p(String s) {
		if ( NotificationNotes.DEBUG ) Log.i(NotesManager.class.getSimpleName(), s);
	}

}
