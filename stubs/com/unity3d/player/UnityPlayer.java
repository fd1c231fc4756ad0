// Stand-in for the Unity engine's player, which is not available here. It keeps the current
// activity and is the engine's receiving end for plugin messages: each one is logged under the
// tag "UnityPlayer" so that it can be seen (and read back through Robolectric's ShadowLog).
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static final String TAG = "UnityPlayer";

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i(TAG, gameObject + "." + methodName + ": " + message);
    }
}
