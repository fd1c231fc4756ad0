package com.valrivio.oc18.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.licensing.ILicensingService;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine's and the Android host's part, for the tests and the example: starts AndroidPlugin
 * as the launcher does, serves the licence intent, and reads what the game receives.
 */
final class GameHost {

    /**
     * Tests also key declareActionUnbindable on this intent's action.
     */
    static final Intent LICENSE_INTENT = new Intent(ILicensingService.class.getName())
            .setPackage("com.android.vending");

    static ActivityController<AndroidPlugin> launch() {
        // The launcher intent, as the system starts the game.
        return Robolectric.buildActivity(AndroidPlugin.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    static ActivityController<AndroidPlugin> start() {
        // setup runs create, start, postCreate, resume and visible in turn.
        return launch().setup();
    }

    /** Makes bindService for the licence intent connect to the given service. */
    static void serveLicensing(ILicensingService service) {
        // Only a bind with this intent connects. The binder serves checkLicense in-process.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                LICENSE_INTENT, new ComponentName("com.android.vending", "LicensingService"),
                service.asBinder());
    }

    /** Runs what has been posted to the UI thread and to the plugins' own looper threads. */
    static void idle() {
        // The main looper is idled first. The loop then runs every looper that Robolectric knows
        // of.
        shadowOf(Looper.getMainLooper()).idle();
        for (Looper looper : ShadowLooper.getAllLoopers())
            shadowOf(looper).idle();
    }

    /** The messages that the game object has received, oldest first. */
    static List<String> received(String gameObject) {
        // The stub logs "object.method: message". Only calls to the "Callback" method are kept.
        String prefix = gameObject + ".Callback: ";
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG))
            if (item.msg.startsWith(prefix))
                messages.add(item.msg.substring(prefix.length()));
        return messages;
    }

    /** Waits up to timeoutMs of real time for a message sent from a plugin's timer thread. */
    static boolean await(String gameObject, String message, long timeoutMs) throws InterruptedException {
        // Counted in sleeps: Robolectric's clock stands still while this waits.
        for (long waited = 0; waited < timeoutMs; waited += 10) {
            if (received(gameObject).contains(message))
                return true;
            Thread.sleep(10);
        }
        // One last check after the full time, so a message that arrived during the final sleep
        // still counts.
        return received(gameObject).contains(message);
    }
}
