/*
 * Records every job and work intent passed to JobScheduler.enqueue, then hands the call on to
 * Robolectric's usual scheduler shadow. PushHost.runQueuedWork later runs the recorded intents by
 * hand.
 */
package com.galvano.oceansandempires;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.util.Pair;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayList;
import java.util.List;

/** Robolectric's JobScheduler, keeping the work that JobIntentService.enqueueWork queues. */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class JobSchedulerHost extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    /**
     * The list is static and shared across tests in the JVM. PushHost.runQueuedWork drains it from
     * the front, removing each pair before it runs that pair.
     */
    static final List<Pair<JobInfo, Intent>> queued = new ArrayList<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        queued.add(Pair.create(job, work.getIntent()));
        return super.enqueue(job, work);
    }
}
