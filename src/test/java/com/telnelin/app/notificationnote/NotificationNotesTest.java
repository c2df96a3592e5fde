package com.telnelin.app.notificationnote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationNotesTest {

	@Test
	public void openingPostsTheOngoingNotification() {
		NotificationNotes activity = Robolectric.setupActivity(NotificationNotes.class);
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(NotifyNotes.APP_NOTIFICATION_ID);
		assertNotNull(n);
	}
}
