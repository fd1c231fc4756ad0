/*
 * Checks the licence plugin. It binds to the licensing service, asks it to check the licence with
 * the nonce given to CheckLicense, and forwards the answer to the game object
 * LicensePluginManager. A failed bind or no answer in time is forwarded as an error instead. Each
 * test serves the refusing service, starts the activity and calls Init, which reports "init;1".
 * GameHost.serveLicensing decides which service a later bind reaches. The plugin is its own
 * service connection, so tests call onServiceDisconnected directly and find the plugin among the
 * unbound connections.
 */
package com.valrivio.oc18.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.vending.licensing.ILicenseResultListener;
import com.android.vending.licensing.ILicensingService;
import com.android.vending.licensing.RefusingLicensingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LicenseForwarderTest {

    /**
     * This is built from the refusing service's answer: "data;", then code 1, then the signed data
     * 1|42|package, then the empty signature. The 42 is the nonce from check(), and the package is
     * the app's own, not the one passed to Init.
     */
    private static final String DATA = "data;1;1|42|com.valrivio.oc18.mobile;";

    /** A licensing service that answers with a code of its own, or not at all when it is -1. */
    private static class Answering extends ILicensingService.Stub {
        /**
         * This is the code passed to verifyLicense. -1 keeps the listener from ever being called,
         * so a check never ends.
         */
        private final int mCode;

        Answering(int code) {
            mCode = code;
        }

        @Override
        public void checkLicense(long nonce, String packageName, ILicenseResultListener listener)
                throws android.os.RemoteException {
            if (mCode >= 0)
                listener.verifyLicense(mCode, "signed", "signature");
        }
    }

    private ActivityController<AndroidPlugin> mController;
    private LicenseForwarder mLicense;

    @Before
    public void start() {
        GameHost.serveLicensing(new RefusingLicensingService());
        mController = GameHost.start();
        mLicense = (LicenseForwarder) AndroidPlugin.LicenseForwarder;
        mLicense.Init("ignored.package");
    }

    private void check() {
        mLicense.CheckLicense("42");
        // idle delivers the posted bind and answer before any test reads the messages.
        GameHost.idle();
    }

    @Test
    public void forwardsTheServiceAnswerAndUnbindsOnDestroy() {
        check();
        assertEquals(Arrays.asList("init;1", DATA), GameHost.received("LicensePluginManager"));

        mController.pause().stop().destroy();
        // The plugin itself is the ServiceConnection that destroy unbinds.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(mLicense));
    }

    @Test
    public void aSecondCheckReusesTheBoundService() {
        check();
        // The newly served service never answers. The second DATA can only come from the refusing
        // service that the first check bound.
        GameHost.serveLicensing(new Answering(-1));
        check();
        assertEquals(Arrays.asList("init;1", DATA, DATA), GameHost.received("LicensePluginManager"));
    }

    @Test
    public void aDisconnectedServiceIsBoundAgain() {
        check();
        // This simulates losing the service. The next check must bind again and reach the
        // answering service with code 0.
        mLicense.onServiceDisconnected(null);
        GameHost.serveLicensing(new Answering(0));
        check();
        assertEquals(Arrays.asList("init;1", DATA, "data;0;signed;signature"),
                GameHost.received("LicensePluginManager"));
    }

    @Test
    public void aBindThatFailsIsAnInternalError() {
        // bindService for the licence action now fails, and the plugin reports that as
        // error;internal.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(GameHost.LICENSE_INTENT.getAction());
        check();
        assertEquals(Arrays.asList("init;1", "error;internal"), GameHost.received("LicensePluginManager"));
    }

    @Test
    public void noAnswerWithinTwentySecondsIsATimeout() {
        GameHost.serveLicensing(new Answering(-1));
        check();
        // 19999 ms of Robolectric's clock is one short of the limit, so there is nothing beyond
        // init yet. The next single millisecond brings error;timeout, which puts the limit at
        // exactly 20000 ms.
        ShadowSystemClock.advanceBy(Duration.ofMillis(19999));
        GameHost.idle();
        assertEquals(Collections.singletonList("init;1"), GameHost.received("LicensePluginManager"));

        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        GameHost.idle();
        assertEquals(Arrays.asList("init;1", "error;timeout"), GameHost.received("LicensePluginManager"));
    }
}
