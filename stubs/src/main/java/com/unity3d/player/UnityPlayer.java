// Stand-in for Unity's com.unity3d.player.UnityPlayer (the engine is not rebuilt here): it holds the
// current activity and logs, under the tag "UnityPlayer", each message the game's scripts would receive.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Only logs here, while Unity's call delivers the message to the named GameObject's
        // method.
        Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
    }
}
