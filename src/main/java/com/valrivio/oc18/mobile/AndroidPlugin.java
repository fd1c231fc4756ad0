/*
 * Unity activity that creates the five plugins in onCreate and passes each lifecycle callback,
 * activity result and key press to all of them in creation order. It keeps itself, its shared
 * preferences and each plugin in static fields so other code can reach them. It also tracks a
 * coarse foreground or background state that getState returns.
 */
package com.valrivio.oc18.mobile;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;

public class AndroidPlugin extends UnityPlayerActivity {

    public enum State {
        FOREGROUND,
        BACKGROUND,
        NOT_ACTIVE
    };

    public static Activity CurrentActivity;
    public static boolean isLogEnabled = true;

    /**
     * NOT_ACTIVE before onCreate and after onDestroy, BACKGROUND after create or pause, and
     * FOREGROUND only between onResume and onPause.
     */
    private static State mState = State.NOT_ACTIVE;
    public static SharedPreferences Prefs;

    private ArrayList<Plugin> mPlugins;

    public static Plugin WebViewPlugin;
    public static Plugin LicenseForwarder;
    public static Plugin NativeToolsPlugin;
    public static Plugin AudioPlugin;
    public static Plugin AdMobPlugin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mState = State.BACKGROUND;
        CurrentActivity = this;

        // Preferences private to this activity.
        Prefs = getPreferences(MODE_PRIVATE);

        mPlugins = new ArrayList<Plugin>();
        mPlugins.add(WebViewPlugin = new WebViewPlugin());
        mPlugins.add(LicenseForwarder = new LicenseForwarder());
        mPlugins.add(NativeToolsPlugin = new NativeToolsPlugin());
        mPlugins.add(AudioPlugin = new AudioPlugin());
        mPlugins.add(AdMobPlugin = new AdMobPlugin());
    }

    @Override
    public void onDestroy() {
        mState = State.NOT_ACTIVE;

        // Plugins are torn down before the activity's own onDestroy runs.
        for(Plugin p : mPlugins)
            p.onDestroy();

        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        mState = State.FOREGROUND;

        for(Plugin p : mPlugins)
            p.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mState = State.BACKGROUND;

        for(Plugin p : mPlugins)
            p.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();

        for(Plugin p : mPlugins)
            p.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        for(Plugin p : mPlugins)
            p.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        for(Plugin p : mPlugins)
            p.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Every plugin sees the key, even after another one has consumed it; super handles it only
        // when no plugin returned true.
        boolean result = false;

        for(Plugin p : mPlugins)
            if(p.onKeyDown(keyCode, event))
                result = true;

        if(!result)
            result = super.onKeyDown(keyCode, event);

        return result;
    }


    public static State getState() {
        return mState;
    }
}
