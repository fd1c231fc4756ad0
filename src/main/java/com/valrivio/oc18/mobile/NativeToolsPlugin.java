/*
 * Answers Unity's queries about the app's memory use from Debug.MemoryInfo, and sets the logging
 * flag that all plugins share.
 */
package com.valrivio.oc18.mobile;

import android.os.Debug;

public class NativeToolsPlugin extends Plugin {

    @Override
    public String GetUnityObjectName() {
        return "NativeToolsPluginManager";
    }

    public String GetTotalMemoryConsumption() {

        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);

        // Sum of the Dalvik, native and other proportional set sizes, which MemoryInfo gives in
        // kilobytes, returned as a decimal string.
        return "" + (memoryInfo.dalvikPss + memoryInfo.nativePss + memoryInfo.otherPss);
    }

    public void EnableLog(String isEnabled) {
        // Only exactly "1" enables logging; "true" or "0" turn it off for every plugin, because
        // the log helpers in Plugin check this flag.
        AndroidPlugin.isLogEnabled = isEnabled.equals("1");
        logInfo("NativeToolsPlugin", "log enabled = " + AndroidPlugin.isLogEnabled);
    }

    public String GetMemoryInfo() {
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        // Builds comma-separated name=value pairs, with no comma after the last one.
        String result = "";
        result += "dalvikPrivateDirty=" + memoryInfo.dalvikPrivateDirty + ",";
        result += "dalvikSharedDirty=" + memoryInfo.dalvikSharedDirty + ",";
        result += "dalvikPss=" + memoryInfo.dalvikPss + ",";

        result += "nativePrivateDirty=" + memoryInfo.nativePrivateDirty + ",";
        result += "nativeSharedDirty=" + memoryInfo.nativeSharedDirty + ",";
        result += "nativePss=" + memoryInfo.nativePss + ",";

        result += "otherPrivateDirty=" + memoryInfo.otherPrivateDirty + ",";
        result += "otherSharedDirty=" + memoryInfo.otherSharedDirty + ",";
        result += "otherPss=" + memoryInfo.otherPss;

        return result;
    }
}
