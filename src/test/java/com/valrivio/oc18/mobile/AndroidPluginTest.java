/*
 * Checks the activity that hosts the plugins: what its creation sets up, how the shared state
 * follows the lifecycle, and how a back key is split between a plugin and the activity. The state
 * and the plugin instances are static members of AndroidPlugin, read after each lifecycle step.
 */
package com.valrivio.oc18.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AndroidPluginTest {

    @Test
    public void createsThePluginsAndFollowsTheLifecycle() {
        // create alone, without start or resume, already leaves the state at BACKGROUND.
        ActivityController<AndroidPlugin> controller = GameHost.launch().create();
        assertEquals(AndroidPlugin.State.BACKGROUND, AndroidPlugin.getState());
        assertEquals("OC18", controller.get().getTitle().toString());
        // During create, each of the five plugin fields is filled with an instance of its own
        // class.
        assertTrue(AndroidPlugin.WebViewPlugin instanceof WebViewPlugin);
        assertTrue(AndroidPlugin.LicenseForwarder instanceof LicenseForwarder);
        assertTrue(AndroidPlugin.NativeToolsPlugin instanceof NativeToolsPlugin);
        assertTrue(AndroidPlugin.AudioPlugin instanceof AudioPlugin);
        assertTrue(AndroidPlugin.AdMobPlugin instanceof AdMobPlugin);

        controller.start().resume();
        assertEquals(AndroidPlugin.State.FOREGROUND, AndroidPlugin.getState());
        // pause alone takes the state back to BACKGROUND. NOT_ACTIVE is reached after stop and
        // destroy.
        controller.pause();
        assertEquals(AndroidPlugin.State.BACKGROUND, AndroidPlugin.getState());
        controller.stop().destroy();
        assertEquals(AndroidPlugin.State.NOT_ACTIVE, AndroidPlugin.getState());
    }

    @Test
    public void aKeyThatAPluginHandlesIsConsumedAndOthersReachTheActivity() {
        AndroidPlugin activity = GameHost.start().get();
        ((WebViewPlugin) AndroidPlugin.WebViewPlugin).Open("https://example.com/");
        // idle runs the posted work that puts the page on screen, so the plugin has a page to
        // close.
        GameHost.idle();

        KeyEvent handled = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, handled));
        // The flag stays clear because the plugin took the key. The activity's own back handling,
        // which calls startTracking, never ran.
        assertEquals(0, handled.getFlags() & KeyEvent.FLAG_START_TRACKING);

        // With no page open, the activity's own back handling starts tracking the key.
        KeyEvent unhandled = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, unhandled));
        assertEquals(KeyEvent.FLAG_START_TRACKING, unhandled.getFlags() & KeyEvent.FLAG_START_TRACKING);
    }
}
