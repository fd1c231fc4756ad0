/*
 * Checks the native tools plugin's memory reports and its log switch. A shadow replaces
 * Debug.getMemoryInfo and fills in fixed, distinct numbers, so each figure in the plugin's strings
 * can be traced to one field. The log switch is read back from the static flag
 * AndroidPlugin.isLogEnabled.
 */
package com.valrivio.oc18.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Debug;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Config installs the memory shadow for every test in this class, before the activity starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeToolsPluginTest.ShadowMemory.class)
public class NativeToolsPluginTest {

    /** Robolectric reports zeros for this process; this gives each part its own number. */
    @Implements(Debug.class)
    public static class ShadowMemory {

        @Implementation
        protected static void getMemoryInfo(Debug.MemoryInfo info) {
            info.dalvikPrivateDirty = 1;
            info.dalvikSharedDirty = 2;
            info.dalvikPss = 20000;
            info.nativePrivateDirty = 3;
            info.nativeSharedDirty = 4;
            info.nativePss = 30000;
            info.otherPrivateDirty = 5;
            info.otherSharedDirty = 6;
            info.otherPss = 5000;
        }
    }

    private NativeToolsPlugin mTools;

    @Before
    public void start() {
        GameHost.start();
        mTools = (NativeToolsPlugin) AndroidPlugin.NativeToolsPlugin;
    }

    @Test
    public void reportsMemory() {
        // 55000 is dalvikPss 20000 plus nativePss 30000 plus otherPss 5000. The six dirty counts
        // are not added in; with them the total would be 55021.
        assertEquals("55000", mTools.GetTotalMemoryConsumption());
        // Every field appears once as name=value, separated by commas, in the order dalvik,
        // native, other.
        assertEquals("dalvikPrivateDirty=1,dalvikSharedDirty=2,dalvikPss=20000,"
                + "nativePrivateDirty=3,nativeSharedDirty=4,nativePss=30000,"
                + "otherPrivateDirty=5,otherSharedDirty=6,otherPss=5000", mTools.GetMemoryInfo());
    }

    @Test
    public void enableLogSwitchesLoggingForEveryPlugin() {
        // "true" leaves logging off. Of these two values, only "1" switches it on.
        mTools.EnableLog("true");
        assertFalse(AndroidPlugin.isLogEnabled);
        mTools.EnableLog("1");
        assertTrue(AndroidPlugin.isLogEnabled);
    }
}
