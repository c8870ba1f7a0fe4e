/*
 * Checks that once MainActivity is set up, MessagingRegister registers at once and returns a
 * non-empty registration id that stays the same across two reads.
 */
package com.minoza.npushplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvano.oceansandempires.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessagingRegisterTest {

    @Test
    public void registerGivesAToken() {
        Robolectric.buildActivity(MainActivity.class).setup();

        // isRegistered is read right after register with no looper idle, so registration must
        // finish within this call here.
        MessagingRegister.register();

        assertTrue(MessagingRegister.isRegistered());
        String token = MessagingRegister.getRegistrationId();
        assertFalse(token.isEmpty());
        assertEquals(token, MessagingRegister.getRegistrationId());
    }
}
