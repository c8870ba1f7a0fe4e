/*
 * Tests local pushes end to end. COFPlugin.SendLocalPush must schedule one wake-up alarm whose
 * PendingIntent targets LocalPushBroadcastReceiver and carries the push id as its request code.
 * Firing that alarm must post a notification with the same id, title and body, but only while the
 * app is in the background. CancelLocalPush must remove only the alarm with its own id. Every test
 * starts MainActivity through PushHost, and the process state comes from PushHost.setForeground.
 */
package com.galvano.oceansandempires;

import static com.galvano.oceansandempires.PushHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void localPushFiresAsNotification() {
        startApp();
        setForeground(false);
        // The clock may move during the call, so the trigger time is checked against a range. With
        // a delay of 60000, it must fall between before+60000 and now+60000.
        long before = System.currentTimeMillis();

        COFPlugin.SendLocalPush(7, 60000, "Title", "Body");

        assertEquals(1, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getScheduledAlarms().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60000);
        // The push id, here 7, becomes the request code of the alarm's PendingIntent.
        assertEquals(7, shadowOf(alarm.operation).getRequestCode());
        assertEquals(LocalPushBroadcastReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Firing the alarm only queues the broadcast. Idling the main looper lets it reach the
        // receiver before the notification check.
        alarms().fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();

        StatusBarNotification[] shown = notifications();
        assertEquals(1, shown.length);
        assertEquals(7, shown[0].getId());
        assertEquals("Title", shown[0].getNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Body", shown[0].getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void cancelRemovesTheAlarm() {
        startApp();
        COFPlugin.SendLocalPush(7, 60000, "Title", "Body");
        COFPlugin.SendLocalPush(8, 60000, "Other", "Body");

        // With alarms for ids 7 and 8 scheduled, cancelling 7 must leave exactly one alarm, the
        // one with request code 8.
        COFPlugin.CancelLocalPush(7);

        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(8, shadowOf(alarms().getScheduledAlarms().get(0).operation).getRequestCode());
    }

    @Test
    public void alarmInTheForegroundShowsNothing() {
        startApp();
        // Here this package is reported as IMPORTANCE_FOREGROUND, so the fired alarm must post no
        // notification.
        setForeground(true);
        COFPlugin.SendLocalPush(7, 60000, "Title", "Body");

        alarms().fireAlarm(alarms().getScheduledAlarms().get(0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, notifications().length);
    }
}
