/*
 * Stand-in for the Unity engine's UnityPlayer: it holds the activity the engine runs in and, in
 * place of the engine's C# side, writes each message sent to a game object to the log.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnitySendMessage", gameObject + "." + method + "(" + message + ")");
    }
}
