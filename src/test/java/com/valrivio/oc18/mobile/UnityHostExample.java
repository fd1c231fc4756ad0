/*
 * Drives every plugin end to end the way the game's scripts would, under Robolectric, and prints
 * what happens instead of asserting. One test takes the activity through create and resume, then
 * calls each plugin by name through reflection. Along the way it serves the licensing service in
 * different ways, changes the music volume, moves and hides the banner, opens and closes a web
 * page, and finally pauses and destroys the activity. After each step it prints the log entries
 * for the chosen tags that were written since the previous step, so the output reads as a
 * timeline.
 */
package com.valrivio.oc18.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.android.vending.licensing.ILicenseResultListener;
import com.android.vending.licensing.ILicensingService;
import com.android.vending.licensing.RefusingLicensingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * The start: the engine's part, under Robolectric. It launches AndroidPlugin, calls each plugin
 * by name with string arguments as the game's scripts do, and prints every message that the game
 * receives, with the banner's own calls. Run it with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    /**
     * These are the log tags that get printed: the game's messages, the banner view's calls and
     * the banner plugin's own log. Entries with other tags are skipped.
     */
    private static final List<String> SHOWN = Arrays.asList("UnityPlayer", "AdView", "AdMobPlugin");

    /**
     * This is the index of the first ShadowLog entry not yet looked at. It is kept across print
     * calls, so each entry is printed at most once.
     */
    private int mPrinted;

    /** Calls a plugin's method by name with string arguments, as the game's scripts do. */
    private static Object call(Plugin plugin, String method, String... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        // getMethod needs a public method with exactly as many String parameters as there are
        // arguments. The cast makes invoke spread the array as separate arguments instead of
        // passing it as one.
        return plugin.getClass().getMethod(method, types).invoke(plugin, (Object[]) args);
    }

    /** Prints a step and what the game and the banner got since the last step. */
    private void print(String step) {
        System.out.println("== " + step);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // mPrinted moves past every entry, shown or not, so skipped tags are never looked at
        // again.
        for (; mPrinted < logs.size(); mPrinted++)
            if (SHOWN.contains(logs.get(mPrinted).tag))
                System.out.println("   " + logs.get(mPrinted).tag + ": " + logs.get(mPrinted).msg);
    }

    @Test
    public void run() throws Exception {
        // The Android host's part: the licensing service that bindService connects to.
        GameHost.serveLicensing(new RefusingLicensingService());
        // create runs on its own first so that the state before start can be printed.
        ActivityController<AndroidPlugin> controller = GameHost.launch().create();
        AndroidPlugin activity = controller.get();
        print("created \"" + activity.getTitle() + "\", state " + AndroidPlugin.getState());
        controller.start().postCreate(null).resume().visible();
        print("resumed, state " + AndroidPlugin.getState());

        // "1" is the value that switches logging on; "true" would leave it off.
        call(AndroidPlugin.NativeToolsPlugin, "EnableLog", "1");
        print("memory " + call(AndroidPlugin.NativeToolsPlugin, "GetTotalMemoryConsumption") + " kB: "
                + call(AndroidPlugin.NativeToolsPlugin, "GetMemoryInfo"));

        Plugin license = AndroidPlugin.LicenseForwarder;
        call(license, "Init", "com.valrivio.oc18.mobile");
        // The nonce is 42. The refusing service answers with code 1 and signed data that holds 42
        // and the package.
        call(license, "CheckLicense", "42");
        GameHost.idle();
        print("licence checked with the refusing licensing service");
        // The host loses the service and then serves one that never answers, then none at all.
        ((LicenseForwarder) license).onServiceDisconnected(null);
        GameHost.serveLicensing(new ILicensingService.Stub() {
            @Override
            public void checkLicense(long nonce, String packageName, ILicenseResultListener listener) {
            }
        });
        call(license, "CheckLicense", "43");
        GameHost.idle();
        // Advancing Robolectric's clock by the full 20 s reaches the forwarder's timeout, so
        // error;timeout shows in this step's output.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
        GameHost.idle();
        print("licence checked with a service that never answers, 20 s later");
        ((LicenseForwarder) license).onServiceDisconnected(null);
        // After another disconnect, the next check must bind again, and that bind now fails, which
        // gives error;internal.
        shadowOf(activity.getApplication()).declareActionUnbindable(GameHost.LICENSE_INTENT.getAction());
        call(license, "CheckLicense", "44");
        print("licence checked with no service to bind");

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // The plugin polls every 100 ms. It first polls straight away with volume 5, then sees the
        // volume drop to 0.
        call(AndroidPlugin.AudioPlugin, "Init", "100");
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        // This waits in real time because the timer thread runs outside Robolectric's clock. The
        // result is only reflected in what gets printed.
        GameHost.await("AudioPluginManager", "sound;muted", 2000);
        print("sound watched every 100 ms, then muted");

        Plugin ads = AndroidPlugin.AdMobPlugin;
        call(ads, "Init", "banner-id", "true");
        call(ads, "SetVisible", "true");
        GameHost.idle();
        print("banner shown");
        call(ads, "SetPosition", "true", "center");
        // "sideways" is not accepted, so the banner stays at the top set by the call before and
        // the plugin logs the bad value.
        call(ads, "SetPosition", "sideways", "left");
        call(ads, "SetVisible", "false");
        AdMobPlugin banner = (AdMobPlugin) ads;
        // This prints true for the top and false for shown.
        print("banner moved, at the top: " + ((banner.mLayout.getGravity() & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP)
                + "; then hidden, shown: " + (banner.mAdView.getVisibility() == View.VISIBLE));
        call(ads, "DestroyAd");
        // Without a RequestNewAd, SetVisible builds a banner again after DestroyAd.
        call(ads, "SetVisible", "true");
        GameHost.idle();
        print("banner destroyed, then a new one shown");

        Plugin web = AndroidPlugin.WebViewPlugin;
        call(web, "Open", "https://example.com/");
        GameHost.idle();
        // Through the activity's key handling, the web plugin closes the page and sends "close" to
        // the game.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        print("page opened, then closed by the back key");
        call(web, "Open", "https://example.com/");
        // onBackPressed is called by name like the other plugin methods, and it closes the page as
        // well.
        call(web, "onBackPressed");
        GameHost.idle();
        print("page opened, then closed by onBackPressed");
        // No page is open now, so the activity's own back handling takes the key and returns true.
        boolean consumed = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        print("back with no page open, handled by the activity: " + consumed);

        // Pause and resume move the state between BACKGROUND and FOREGROUND. The final stop and
        // destroy end at NOT_ACTIVE.
        controller.pause();
        print("paused, state " + AndroidPlugin.getState());
        controller.resume();
        print("resumed, state " + AndroidPlugin.getState());
        controller.pause().stop().destroy();
        print("destroyed, state " + AndroidPlugin.getState());
    }
}
