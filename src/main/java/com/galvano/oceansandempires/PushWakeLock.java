/*
 * Keeps at most one wake lock in a static field shared by both methods. acquireCpuWakeLock reuses
 * a lock that is still held and otherwise creates and acquires a new one. releaseCpuLock releases
 * the lock if it is held and clears the field, so the next acquire starts fresh.
 */
package com.galvano.oceansandempires;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

public class PushWakeLock {
    private static PowerManager.WakeLock pushwakelock = null;

    static void acquireCpuWakeLock(Context context) {
        Log.e("PushWakeLock", "Acquiring cpu wake lock");

        // If the lock is already held, the call returns right away, so repeated acquires never
        // stack.
        if(pushwakelock != null) {
            if(pushwakelock.isHeld()) {
                return;
            } else {
                pushwakelock = null;
            }
        }

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        // 화면을 밝게 켜고, 해제 후에도 잠시 화면을 유지
        pushwakelock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "minoza");
        pushwakelock.acquire();
    }

    static void releaseCpuLock() {
        Log.e("PushWakeLock", "Releasing cpu wake lock");

        try {
            if(pushwakelock != null) {
                if(pushwakelock.isHeld()) {
                    pushwakelock.release();
                }
                // The field is cleared even when the lock was no longer held.
                pushwakelock = null;
            }
        } catch (Exception e){
            Log.w("PushWakeLock", "[releaseCpuLock] Exception", e);
        }
    }

}
