/*
 * Runs NotesManager under Robolectric against the real provider and the shadowed
 * NotificationManager, after notes are added through the edit screen with helpers from
 * NotificationNotesTest. The tests check how each row shows title, text, icon and active mark.
 * They also check that a tap or the long-press Edit item opens a note, that Delete asks and then
 * removes the row and its notification, and that the refresh button broadcasts UPDATE_NOTES so
 * active notes are posted again. Each test builds its list after changing the data, because list()
 * starts a fresh activity that reads the provider.
 */
package com.telnelin.app.notificationnote;

import static com.telnelin.app.notificationnote.NotificationNotesTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.telnelin.app.notificationnote.NotifyNotes.Notes;

@RunWith(RobolectricTestRunner.class)
public class NotesManagerTest {

	private static ListView list() {
		// populateItems lays out the rows so that getChildAt returns real row views.
		ListView lvNotes = (ListView) Robolectric.setupActivity(NotesManager.class).findViewById(R.id.lvNotes);
		shadowOf(lvNotes).populateItems();
		return lvNotes;
	}

	private static String text(View row, int id) {
		TextView tv = (TextView) row.findViewById(id);
		// A hidden view reads as "-" so an assertion can tell a hidden field from empty text, as
		// in "-|pay rent" for a note with no title.
		return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : "-";
	}

	/** Long presses a row and picks an item of its context menu. */
	private static void longPress(ListView lvNotes, int position, String item) {
		// The long click must be handled, and the context menu then shows as the latest
		// AlertDialog.
		assertTrue(lvNotes.getChildAt(position).performLongClick());
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		int i = 0;
		while (!shadowOf(menu).getAdapter().getItem(i).toString().equals(item)) i++;
		shadowOf(menu).clickOnItem(i);
		// Runs the work the click posted to the main thread before the caller checks results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listShowsNotesNewestFirstWithIconTextAndActiveMark() {
		// second is added later, so under the default sort it is row 0; first is then made
		// inactive and given an icon name with no drawable.
		int first = addNote("Bread", ""), second = addNote("", "pay rent");
		ContentValues cv = active(0);
		cv.put(Notes.ICON_NAME, "no_such_icon");
		context().getContentResolver().update(Notes.CONTENT_URI, cv, "_id=" + first, null);

		ListView lvNotes = list();
		assertEquals(2, lvNotes.getChildCount());
		View newest = lvNotes.getChildAt(0), oldest = lvNotes.getChildAt(1);
		assertEquals("-|pay rent", text(newest, R.id.tvTitle) + "|" + text(newest, R.id.tvText));
		assertEquals(View.VISIBLE, newest.findViewById(R.id.vActive).getVisibility());
		assertEquals("Bread|-", text(oldest, R.id.tvTitle) + "|" + text(oldest, R.id.tvText));
		assertEquals(View.INVISIBLE, oldest.findViewById(R.id.vActive).getVisibility());
		ImageView icon = (ImageView) oldest.findViewById(R.id.ivIcon);
		// An unknown icon name falls back to R.drawable.icon.
		assertEquals(R.drawable.icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// The adapter's item id is the note's _id.
		assertEquals(second, lvNotes.getItemIdAtPosition(0));
	}

	@Test
	public void tapOrLongPressEditOpensTheNoteAndTapHidesItsMenu() {
		int id = addNote("Gym", "at six");
		ListView lvNotes = list();
		// The list's context is the NotesManager activity that owns it.
		NotesManager manager = (NotesManager) lvNotes.getContext();

		shadowOf(lvNotes).performItemClick(0);
		Intent tap = shadowOf(manager).getNextStartedActivity();
		assertEquals("notification://note/" + id, tap.getDataString());
		NotificationNotes edit = Robolectric.buildActivity(NotificationNotes.class, tap).setup().get();
		assertEquals("Gym", ((TextView) edit.findViewById(R.id.edtTitle)).getText().toString());
		// An edit screen opened from a list tap handles no options item 0, while a fresh screen
		// opens the notes list with it.
		assertFalse(edit.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, 0, 0));

		longPress(lvNotes, 0, "Edit");
		Intent fromMenu = shadowOf(manager).getNextStartedActivity();
		assertEquals(NotificationNotes.class.getName(), fromMenu.getComponent().getClassName());
		assertEquals("notification://note/" + id, fromMenu.getDataString());
		// The menu's Edit does not set EDIT_NOTE to true.
		assertFalse(fromMenu.getBooleanExtra(NotificationNotes.EDIT_NOTE, false));
	}

	@Test
	public void deleteFromListCancelsNotificationAndDropsRow() {
		// gone is the newest note, so it is the row at position 0 that gets deleted.
		int kept = addNote("Kept", "one"), gone = addNote("Gone", "two");
		ListView lvNotes = list();
		longPress(lvNotes, 0, "Delete");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete the note \"Gone\"?", shadowOf(confirm).getMessage().toString());
		// Confirming posts work to the main looper, so it is run before the checks.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(row(gone));
		assertNull(shadowOf(nm()).getNotification(gone));
		assertNotNull(shadowOf(nm()).getNotification(kept));
		assertEquals(1, lvNotes.getAdapter().getCount());
		// After the adapter refreshes, the remaining row is kept.
		assertEquals(kept, lvNotes.getAdapter().getItemId(0));
	}

	@Test
	public void refreshBroadcastsAndReceiverRepostsActiveNotesOnly() throws Exception {
		int first = addNote("One", "a"), second = addNote("Two", "b"), inactive = addNote("Off", "c");
		context().getContentResolver().update(Notes.CONTENT_URI, active(0), "_id=" + inactive, null);
		// Clears notifications posted while adding, so only the reposts from the receiver are
		// counted.
		nm().cancelAll();

		list().getRootView().findViewById(R.id.btnUpdate).performClick();
		assertEquals(NotifyNotes.UPDATE_NOTES, shadowOf(context()).getBroadcastIntents().get(0).getAction());
		// Two posts are expected: one for each active note, none for inactive.
		awaitNotifications(2);
		assertNotePosted(first, "One", "a");
		assertNotePosted(second, "Two", "b");
		assertNull(shadowOf(nm()).getNotification(inactive));
	}
}
