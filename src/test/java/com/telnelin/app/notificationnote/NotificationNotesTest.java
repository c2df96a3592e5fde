/*
 * Tests the note edit screen end to end under Robolectric, through its views, the provider and the
 * shadowed NotificationManager, and shares static helpers that the other test classes import.
 * Helpers add a note the way a user does, read it back as a comma-joined row, check its posted
 * notification and wait for posts made off the main thread. The tests cover add mode and edit
 * mode, picking an icon, the three choices of the Remove dialog, the fallback icon, the ongoing
 * app notification and the options menu.
 */
package com.telnelin.app.notificationnote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import com.telnelin.app.notificationnote.NotifyNotes.Notes;

@RunWith(RobolectricTestRunner.class)
public class NotificationNotesTest {

	static Application context() {
		// The Robolectric application supplies the resolver, the notification service and the
		// default preferences used by all the helpers.
		return RuntimeEnvironment.getApplication();
	}

	static NotificationManager nm() {
		return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	static Intent noteIntent(int id) {
		return new Intent(context(), NotificationNotes.class).setData(Uri.parse("notification://note/" + id));
	}

	/** Adds a note as a user does, on the "add new note" screen, and returns its id. */
	static int addNote(String title, String text) {
		NotificationNotes activity = Robolectric.setupActivity(NotificationNotes.class);
		((EditText) activity.findViewById(R.id.edtTitle)).setText(title);
		((EditText) activity.findViewById(R.id.edtText)).setText(text);
		activity.findViewById(R.id.btnAccept).performClick();
		// Accept finishes the screen only after the save, so newestId reads the row that was just
		// written.
		assertTrue(activity.isFinishing());
		return newestId();
	}

	static int newestId() {
		// The default sort order puts the newest note first, and column 0 of
		// NotifyNotes.projection is _id; at least one note must exist, because moveToFirst on an
		// empty cursor leaves no row to read.
		Cursor c = context().getContentResolver().query(Notes.CONTENT_URI, NotifyNotes.projection, null, null, null);
		c.moveToFirst();
		int id = c.getInt(0);
		c.close();
		return id;
	}

	/** The row of a note as _id, title, text, icon_name, active; null once deleted. */
	static String row(int id) {
		// The per-id URI goes through the provider's NOTE_ID branch, so at most one row comes
		// back.
		Cursor c = context().getContentResolver().query(Uri.withAppendedPath(Notes.CONTENT_URI, "" + id), NotifyNotes.projection, null, null, null);
		// A note with id 7, title Milk, text two litres, the default icon and active 1 reads
		// "7,Milk,two litres,icon,1"; empty text shows as nothing between commas.
		String row = c.moveToFirst() ? c.getInt(0) + "," + c.getString(1) + "," + c.getString(2) + "," + c.getString(3) + "," + c.getInt(4) : null;
		c.close();
		return row;
	}

	static void assertNotePosted(int id, String title, String text) {
		Notification n = shadowOf(nm()).getNotification(id);
		assertNotNull("notification " + id, n);
		// Masking checks that the FLAG_NO_CLEAR bit is set while other flags may vary.
		assertEquals(Notification.FLAG_NO_CLEAR, n.flags & Notification.FLAG_NO_CLEAR);
		assertEquals(title, shadowOf(n).getContentTitle().toString());
		assertEquals(text, shadowOf(n).getContentText().toString());
		// Tapping the notification must reopen that note on the edit screen.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(NotificationNotes.class.getName(), tap.getComponent().getClassName());
		assertEquals("notification://note/" + id, tap.getDataString());
	}

	@Test
	public void addNoteStoresRowAndPostsItsNotification() {
		NotificationNotes activity = Robolectric.setupActivity(NotificationNotes.class);
		// A screen without data is in add mode: Accept is shown and Remove is gone.
		assertEquals("add new note", ((TextView) activity.findViewById(R.id.tvDescription)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnAccept).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.btnRemove).getVisibility());

		int id = addNote("Milk", "two litres");
		// A new note stores the icon name "icon" and active 1 when no icon is chosen.
		assertEquals(id + ",Milk,two litres,icon,1", row(id));
		assertNotePosted(id, "Milk", "two litres");
	}

	@Test
	public void chosenIconIsShownStoredAndPostedAndCancelKeepsIt() {
		NotificationNotes activity = Robolectric.setupActivity(NotificationNotes.class);
		TextView tvDescription = (TextView) activity.findViewById(R.id.tvDescription);
		// Tapping the description asks IconChooser for a result.
		tvDescription.performClick();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(IconChooser.class.getName(), request.intent.getComponent().getClassName());

		IconChooser chooser = Robolectric.buildActivity(IconChooser.class, request.intent).setup().get();
		GridView grid = (GridView) chooser.findViewById(R.id.gIcons);
		// 39 icons are offered; populateItems creates the cells so that position 2, balloons, can
		// be clicked.
		assertEquals(39, grid.getAdapter().getCount());
		shadowOf(grid).populateItems();
		shadowOf(grid).performItemClick(2);
		assertTrue(chooser.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		Intent result = shadowOf(chooser).getResultIntent();
		assertEquals(R.drawable.balloons, result.getIntExtra(IconChooser.ICON_ID, 0));
		// Robolectric does not return results between activities, so the chooser's result is
		// handed back by hand.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
		assertEquals(R.drawable.balloons, shadowOf(tvDescription.getCompoundDrawables()[0]).getCreatedFromResId());

		IconChooser cancelled = Robolectric.buildActivity(IconChooser.class, request.intent).setup().get();
		cancelled.findViewById(R.id.btnCancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		// A cancelled chooser must leave the earlier choice in place.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, shadowOf(cancelled).getResultIntent());
		assertEquals(R.drawable.balloons, shadowOf(tvDescription.getCompoundDrawables()[0]).getCreatedFromResId());

		((EditText) activity.findViewById(R.id.edtTitle)).setText("Party");
		activity.findViewById(R.id.btnAccept).performClick();
		int id = newestId();
		// The icon is stored by its resource name, and empty text is stored as "".
		assertEquals(id + ",Party,,balloons,1", row(id));
		// The posted notification uses the chosen drawable as its small icon.
		assertEquals(R.drawable.balloons, shadowOf(nm()).getNotification(id).icon);
	}

	@Test
	public void editNoteFillsFieldsAndUpdateRepostsSameId() {
		int id = addNote("Call", "mother");
		// The note was removed from the status bar; Update marks it active again.
		context().getContentResolver().update(Notes.CONTENT_URI, active(0), "_id=" + id, null);
		NotificationNotes activity = Robolectric.buildActivity(NotificationNotes.class, noteIntent(id)).setup().get();
		assertEquals("update note", ((TextView) activity.findViewById(R.id.tvDescription)).getText().toString());
		assertEquals("Call", ((EditText) activity.findViewById(R.id.edtTitle)).getText().toString());
		assertEquals("mother", ((EditText) activity.findViewById(R.id.edtText)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnUpdate).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnRemove).getVisibility());
		// Edit mode swaps Accept for Update and Remove.
		assertEquals(View.GONE, activity.findViewById(R.id.btnAccept).getVisibility());

		((EditText) activity.findViewById(R.id.edtText)).setText("father");
		activity.findViewById(R.id.btnUpdate).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(id + ",Call,father,icon,1", row(id));
		assertNotePosted(id, "Call", "father");
		// Two notifications: the ongoing one posted on opening and the note, so the repost
		// replaced the same id instead of adding one.
		assertEquals(2, shadowOf(nm()).size());
	}

	/** OnBootReceiver posts from its own thread, the newest note first. */
	static void awaitNotifications(int count) throws InterruptedException {
		// Delivers pending broadcasts first, then polls every 50 ms for up to 5 seconds; more or
		// fewer posts than count fail the test.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 100 && shadowOf(nm()).size() < count; i++) {
			Thread.sleep(50);
		}
		assertEquals(count, shadowOf(nm()).size());
	}

	/**
	 * Values for the active column: 0 for off the status bar, 1 for on it.
	 */
	static ContentValues active(int active) {
		ContentValues cv = new ContentValues();
		cv.put(Notes.ACTIVE, active);
		return cv;
	}

	/**
	 * Opens the note in edit mode, presses Remove and picks a button of its dialog; the activity
	 * is returned so callers can check whether it finished.
	 */
	private static NotificationNotes pressRemove(int id, int button) {
		NotificationNotes activity = Robolectric.buildActivity(NotificationNotes.class, noteIntent(id)).setup().get();
		activity.findViewById(R.id.btnRemove).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Remove from status bar", shadowOf(dialog).getTitle().toString());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void removeDialogSavesInactiveDeletesOrCancels() {
		int saved = addNote("Keep", "me"), deleted = addNote("Drop", "me"), kept = addNote("Stay", "here");

		// The positive button keeps the note with active 0 and cancels its notification.
		assertTrue(pressRemove(saved, AlertDialog.BUTTON_POSITIVE).isFinishing());
		assertEquals(saved + ",Keep,me,icon,0", row(saved));
		assertNull(shadowOf(nm()).getNotification(saved));

		// The neutral button deletes the row and its notification.
		assertTrue(pressRemove(deleted, AlertDialog.BUTTON_NEUTRAL).isFinishing());
		assertNull(row(deleted));
		assertNull(shadowOf(nm()).getNotification(deleted));

		// The negative button changes nothing and leaves the screen open.
		assertFalse(pressRemove(kept, AlertDialog.BUTTON_NEGATIVE).isFinishing());
		assertEquals(kept + ",Stay,here,icon,1", row(kept));
		assertNotePosted(kept, "Stay", "here");
	}

	@Test
	public void unknownIconNameFallsBackToAppIconOnEditScreen() {
		int id = addNote("Old", "");
		ContentValues cv = new ContentValues();
		cv.put(Notes.ICON_NAME, "no_such_icon");
		context().getContentResolver().update(Notes.CONTENT_URI, cv, "_id=" + id, null);
		NotificationNotes activity = Robolectric.buildActivity(NotificationNotes.class, noteIntent(id)).setup().get();
		TextView tvDescription = (TextView) activity.findViewById(R.id.tvDescription);
		assertEquals(R.drawable.icon, shadowOf(tvDescription.getCompoundDrawables()[0]).getCreatedFromResId());
	}

	@Test
	public void openingPostsTheOngoingNotificationUnlessTurnedOff() {
		Robolectric.setupActivity(NotificationNotes.class);
		// Opening the screen posts an ongoing notification under APP_NOTIFICATION_ID with a custom
		// layout.
		Notification n = shadowOf(nm()).getNotification(NotifyNotes.APP_NOTIFICATION_ID);
		assertNotNull(n);
		assertEquals(Notification.FLAG_ONGOING_EVENT, n.flags & Notification.FLAG_ONGOING_EVENT);
		assertEquals(R.layout.notification_status, n.contentView.getLayoutId());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(NotificationNotes.class.getName(), tap.getComponent().getClassName());
		// Its tap opens the screen with no note URI, so in add mode.
		assertNull(tap.getData());

		// commit writes at once, so the next screen reads the preference as off.
		PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean(NotifyNotes.SHOW_IN_ONGOING, false).commit();
		Robolectric.setupActivity(NotificationNotes.class);
		// No notifications remain, so with the preference off, opening also cancels the earlier
		// ongoing one.
		assertEquals(0, shadowOf(nm()).size());
	}

	@Test
	public void menuOpensNotesListAndSettings() {
		NotificationNotes activity = Robolectric.setupActivity(NotificationNotes.class);
		// Options item 0 opens the notes list and item 1 the settings.
		assertTrue(activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, 0, 0));
		assertEquals(NotesManager.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, 1, 0));
		assertEquals(NotificationSettings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
