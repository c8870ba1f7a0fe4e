/*
 * Helpers shared by the push tests. They start MainActivity from the launcher intent, fake this
 * process's importance, deliver a GCM broadcast and run the work it queued, and list active
 * notifications. deliverGcm relies on JobSchedulerHost being installed as a shadow, because
 * runQueuedWork reads only what that shadow recorded.
 */
package com.galvano.oceansandempires;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.util.Pair;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** Plays the parts of Android that the push tests need: the app's process state and JobScheduler. */
final class PushHost {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static MainActivity startApp() {
        // Builds the activity with the package's launch intent and runs Robolectric's setup, which
        // moves it through create, start and resume to visible.
        return Robolectric.buildActivity(MainActivity.class, app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())).setup().get();
    }

    static void setForeground(boolean foreground) {
        // Creates one process entry for this pid and package: foreground maps to
        // IMPORTANCE_FOREGROUND and background to IMPORTANCE_CACHED. This replaces any process
        // list set before.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app().getPackageName(), Process.myPid(), new String[]{app().getPackageName()});
        info.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    /** Sends a GCM broadcast as the GCM service does, then runs the work it queued as JobScheduler does. */
    static void deliverGcm(Intent intent) {
        // Sends an ordered broadcast with no required permission. Idling the main looper delivers
        // it to receivers, which may enqueue work.
        app().sendOrderedBroadcast(intent, null);
        shadowOf(Looper.getMainLooper()).idle();
        runQueuedWork();
    }

    static void runQueuedWork() {
        // Emptiness is checked before each round, so work queued while another item is being
        // handled is also run, in first-in first-out order. Each item must target
        // GCMJobIntentService. It goes straight to onHandleWork of a freshly created service, and
        // then the looper is idled.
        while (!JobSchedulerHost.queued.isEmpty()) {
            Pair<JobInfo, Intent> work = JobSchedulerHost.queued.remove(0);
            assertEquals(GCMJobIntentService.class.getName(), work.first.getService().getClassName());
            Robolectric.buildService(GCMJobIntentService.class).create().get().onHandleWork(work.second);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static StatusBarNotification[] notifications() {
        return ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
    }

    static Intent gcmMessage(String msg) {
        // Both extras are Strings, including the flag value "1".
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtra("msg", msg);
        intent.putExtra("isMinoZaInGamePush", "1");
        return intent;
    }
}
