/*
 * Tests UnityGCMRegister's wrappers with and without the com.google.android.gsf package installed.
 * With it, register starts exactly one REGISTER service call carrying the sender ids. Registration
 * state is then read from the com.google.android.gcm preferences, and the server flag, lifespan
 * and notification switch are all stored. Without it, each wrapper does nothing or returns false
 * or an empty id, and both lifespan calls throw UnsupportedOperationException.
 */
package com.galvano.oceansandempires;

import static com.galvano.oceansandempires.PushHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.minoza.npushplugin.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityGCMRegisterTest {

    @Test
    public void registrationOnADeviceWithTheGcmService() {
        startApp();
        // Adding this package makes the wrappers act;
        // withoutTheGcmServiceEachWrapperGivesItsDefault leaves it out.
        shadowOf(app().getPackageManager()).addPackage("com.google.android.gsf");

        // The sender ids pass through unchanged as one comma-separated string.
        UnityGCMRegister.register("111,222");
        Intent request = shadowOf(app()).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
        assertEquals("com.google.android.gsf", request.getPackage());
        assertEquals("111,222", request.getStringExtra("sender"));
        // Each register call starts only one service.
        assertNull(shadowOf(app()).getNextStartedService());

        assertFalse(UnityGCMRegister.isRegistered());
        assertEquals("", UnityGCMRegister.getRegistrationId());
        // A regId saved with appVersion 1 counts as registered, while
        // savedIdOfAnotherAppVersionDoesNotCount shows that version 0 does not.
        app().getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).edit()
                .putString("regId", "reg-1").putInt("appVersion", 1).commit();
        assertTrue(UnityGCMRegister.isRegistered());
        assertEquals("reg-1", UnityGCMRegister.getRegistrationId());

        assertFalse(UnityGCMRegister.isRegisteredOnServer());
        UnityGCMRegister.setRegisteredOnServer(true);
        assertTrue(UnityGCMRegister.isRegisteredOnServer());
        // The lifespan value round-trips unchanged.
        UnityGCMRegister.setRegisterOnServerLifespan(60000);
        assertEquals(60000, UnityGCMRegister.getRegisterOnServerLifespan());

        // The switch is reflected in Util.notificationsEnabled.
        UnityGCMRegister.setNotificationsEnabled(false);
        assertFalse(Util.notificationsEnabled);
        UnityGCMRegister.setNotificationsEnabled(true);
        assertTrue(Util.notificationsEnabled);
    }

    @Test
    public void withoutTheGcmServiceEachWrapperGivesItsDefault() {
        startApp();
        // Even a complete saved registration, including onServer true, is reported as unregistered
        // when the package is absent.
        app().getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).edit()
                .putString("regId", "reg-1").putInt("appVersion", 1).putBoolean("onServer", true).commit();

        UnityGCMRegister.register("111");
        UnityGCMRegister.unregister();
        UnityGCMRegister.setRegisteredOnServer(true);
        // Neither register nor unregister starts a service.
        assertNull(shadowOf(app()).getNextStartedService());
        assertFalse(UnityGCMRegister.isRegistered());
        assertEquals("", UnityGCMRegister.getRegistrationId());
        assertFalse(UnityGCMRegister.isRegisteredOnServer());

        try {
            UnityGCMRegister.setRegisterOnServerLifespan(60000);
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        try {
            UnityGCMRegister.getRegisterOnServerLifespan();
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void savedIdOfAnotherAppVersionDoesNotCount() {
        startApp();
        shadowOf(app().getPackageManager()).addPackage("com.google.android.gsf");
        // A saved id with appVersion 0 is ignored even when the package is present.
        app().getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).edit()
                .putString("regId", "reg-old").putInt("appVersion", 0).commit();
        assertFalse(UnityGCMRegister.isRegistered());
    }
}
