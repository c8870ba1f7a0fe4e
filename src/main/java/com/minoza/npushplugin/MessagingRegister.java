/*
 * Initializes Firebase once against Unity's current activity and reads the Firebase instance-ID
 * token that identifies this device for push messages. A static flag makes register do nothing
 * after its first success, while a failed attempt leaves the flag false so the next call retries.
 * Every method catches exceptions, logs a warning and returns a neutral value instead of throwing.
 */
package com.minoza.npushplugin;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.unity3d.player.UnityPlayer;

public class MessagingRegister {
    /**
     * Set only after initializeApp returns non-null.
     */
    private static boolean bIsInit = false;

    public static void register() {
        try {
            Util.LogD("[MessagingRegister] register");
            if (!bIsInit) {
                FirebaseApp fbapp = FirebaseApp.initializeApp(UnityPlayer.currentActivity);
                if (fbapp != null) {
                    bIsInit = true;
                    Util.LogD("[MessagingRegister] register is Success");
                }
                else
                {
                    Util.LogW("[MessagingRegister] register is Failed");
                }
            }
        }
        catch(Exception ex) {
            Util.LogW("[MessagingRegister] register Exception: "+ex.getMessage());
        }
    }

    public static boolean isRegistered() {
        try {
            Util.LogD("[MessagingRegister] isRegistered");
            // Checks only that an instance exists; it does not consult bIsInit.
            return (FirebaseInstanceId.getInstance() != null);
        }
        catch(Exception ex) {
            Util.LogW("[MessagingRegister] isRegistered Exception: "+ex.getMessage());
            return false;
        }
    }
    public static String getRegistrationId() {
        String registrationID = "";
        try {
            registrationID = FirebaseInstanceId.getInstance().getToken();
            // If getToken returns null, isEmpty throws and the catch turns it into "", so callers
            // never receive null.
            if (registrationID.isEmpty()) {
                Util.LogW("[MessagingRegister] getRegistrationId is Empty");
                registrationID = "";
            }
            Util.LogD("[MessagingRegister] RegistrationID: " + registrationID);
        }
        catch(Exception ex) {
            Util.LogW("[MessagingRegister] getRegistrationId Exception: "+ex.getMessage());
            registrationID = "";
        }

        return registrationID;
    }

}
