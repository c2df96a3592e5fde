/*
 * Tests the boot broadcast under each of the two preferences, and the settings screen. After
 * adding notes with the helpers from NotificationNotesTest, each boot test clears all
 * notifications before broadcasting BOOT_COMPLETED, so it counts only what the receiver posts.
 * Boot is expected to post the ongoing notification and the active notes, only the notes when
 * ongoing is off, and nothing when loading on boot is off. The settings test checks that the
 * ongoing checkbox posts and cancels that notification as soon as it is toggled.
 */
package com.telnelin.app.notificationnote;

import static com.telnelin.app.notificationnote.NotificationNotesTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.telnelin.app.notificationnote.NotifyNotes.Notes;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndBootTest {

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(context());
	}

	@Test
	public void bootPostsOngoingAndActiveNotesOnly() throws Exception {
		int first = addNote("One", "a"), inactive = addNote("Off", "b");
		// The second note is made inactive so that boot must skip it.
		context().getContentResolver().update(Notes.CONTENT_URI, active(0), "_id=" + inactive, null);
		nm().cancelAll();

		context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Two posts: the ongoing notification and the one active note.
		awaitNotifications(2);
		assertNotNull(shadowOf(nm()).getNotification(NotifyNotes.APP_NOTIFICATION_ID));
		assertNotePosted(first, "One", "a");
		assertNull(shadowOf(nm()).getNotification(inactive));
	}

	@Test
	public void bootWithLoadingOffPostsNothing() throws Exception {
		addNote("One", "a");
		nm().cancelAll();
		// With loading on boot turned off, boot should post neither notes nor the ongoing
		// notification.
		prefs().edit().putBoolean(NotifyNotes.LOAD_ICONS_ON_BOOT, false).commit();
		context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// There is no count to wait for, so a fixed sleep gives the receiver thread time to post
		// anything wrongly.
		Thread.sleep(300);
		assertEquals(0, shadowOf(nm()).size());
	}

	@Test
	public void bootWithoutOngoingPostsTheNotesAlone() throws Exception {
		int first = addNote("One", "a");
		nm().cancelAll();
		prefs().edit().putBoolean(NotifyNotes.SHOW_IN_ONGOING, false).commit();
		context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		awaitNotifications(1);
		assertNotePosted(first, "One", "a");
	}

	@Test
	public void settingsShowTwoTickedBoxesAndShowOngoingTogglesItAtOnce() {
		// Opening the edit screen first posts the ongoing notification, so the toggle has
		// something to cancel.
		Robolectric.setupActivity(NotificationNotes.class);
		NotificationSettings settings = Robolectric.setupActivity(NotificationSettings.class);
		ListView list = settings.getListView();
		assertEquals(2, list.getAdapter().getCount());
		for (String key : new String[] { NotifyNotes.SHOW_IN_ONGOING, NotifyNotes.LOAD_ICONS_ON_BOOT }) {
			assertTrue(key, ((CheckBoxPreference) settings.findPreference(key)).isChecked());
		}

		// performItemClick needs a row view, so one is built for position 0, the SHOW_IN_ONGOING
		// box; the first click turns it off and the second turns it back on.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertFalse(prefs().getBoolean(NotifyNotes.SHOW_IN_ONGOING, true));
		assertNull(shadowOf(nm()).getNotification(NotifyNotes.APP_NOTIFICATION_ID));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertNotNull(shadowOf(nm()).getNotification(NotifyNotes.APP_NOTIFICATION_ID));
	}
}
