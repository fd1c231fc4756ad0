/*
 * Base for the plugins the activity drives. The default lifecycle hooks do nothing and onKeyDown
 * declines by default. Each subclass supplies the Unity object name that UnitySendMessage targets.
 */
package com.valrivio.oc18.mobile;

import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public abstract class Plugin {

    protected List<String> mUnityMessages;

    public abstract String GetUnityObjectName();
    public void onStart() {};
    public void onStop() {};
    public void onDestroy() {};
    public void onResume() {};
    public void onPause() {};

    /**
     * These static log helpers write only while AndroidPlugin.isLogEnabled is set.
     */
    public static void logWarning(String TAG, String text) {

        if(AndroidPlugin.isLogEnabled)
            Log.w(TAG, text);
    }

    public static void logInfo(String TAG, String text) {

        if(AndroidPlugin.isLogEnabled)
            Log.i(TAG, text);
    }

    public static void logError(String TAG, String text) {

        if(AndroidPlugin.isLogEnabled)
            Log.e(TAG, text);
    }

    /**
     * Returning false leaves the key to the other plugins and to the activity.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void AddUnityMessage(String msg) {
        logInfo("Plugin", "adding unity message: " + msg);
        if(mUnityMessages == null)
            mUnityMessages = new ArrayList<>();
        mUnityMessages.add(msg);
    }

    protected void UnitySendMessage(String msg) {
        logInfo("Plugin", "sending unity message: " + msg + " " + GetUnityObjectName());
        // Calls the method "Callback" on the Unity object the subclass names, with msg as its
        // single string argument.
        UnityPlayer.UnitySendMessage(GetUnityObjectName(), "Callback", msg);
    }
}
