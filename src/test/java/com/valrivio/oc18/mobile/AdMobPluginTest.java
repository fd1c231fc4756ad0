/*
 * Checks, under Robolectric, the banner plugin that the started activity creates. Each test starts
 * the activity and initialises the plugin with a banner id, then calls the plugin's
 * string-argument methods. Results are read from the plugin's layout and view fields, from the
 * messages the game receives, and from the log entries that the banner view and the plugin write.
 */
package com.valrivio.oc18.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdMobPluginTest {

    private ActivityController<AndroidPlugin> mController;
    private AdMobPlugin mAds;

    @Before
    public void init() {
        mController = GameHost.start();
        mAds = (AdMobPlugin) AndroidPlugin.AdMobPlugin;
        // Init runs before every test, so no call below reaches the plugin before it has a banner
        // id.
        mAds.Init("banner-id", "true");
    }

    @Test
    public void showsTheBannerAndReportsItsHeight() {
        // There is no RequestNewAd first: SetVisible("true") on its own brings up a banner
        // attached to the plugin's layout.
        mAds.SetVisible("true");
        GameHost.idle();

        assertSame(mAds.mLayout, mAds.mAdView.getParent());
        assertEquals(View.VISIBLE, mAds.mAdView.getVisibility());
        // A redraw at the same height sends nothing more.
        mAds.mAdView.invalidate();
        GameHost.idle();
        // There is exactly one entry. Its 50 is the banner size's height, which the banner view
        // measures itself by.
        assertEquals(Collections.singletonList("height;50"), GameHost.received("AdMobPluginManager"));

        mAds.SetVisible("false");
        // Hiding takes effect at once, without idling. It uses GONE rather than INVISIBLE.
        assertEquals(View.GONE, mAds.mAdView.getVisibility());
    }

    @Test
    public void aWrongPositionKeepsThePreviousGravity() {
        mAds.RequestNewAd();
        mAds.SetPosition("true", "left");
        // The call before this one sets the top. "up" is not accepted, so the plugin logs it and
        // keeps TOP.
        mAds.SetPosition("up", "left");
        // The mask keeps only the vertical bits, because the second argument sets the horizontal
        // ones.
        assertEquals(Gravity.TOP, mAds.mLayout.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
        assertTrue(ShadowLog.getLogsForTag("AdMobPlugin").stream()
                .anyMatch(item -> item.msg.endsWith("boolTop is not correct: up")));
        mAds.SetPosition("false", "center");
        assertEquals(Gravity.BOTTOM, mAds.mLayout.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
    }

    @Test
    public void destroyAdLetsTheNextRequestBuildANewBanner() {
        mAds.RequestNewAd();
        AdView first = mAds.mAdView;
        mAds.DestroyAd();
        // DestroyAd takes the banner out of the layout and leaves the layout empty.
        assertEquals(0, mAds.mLayout.getChildCount());

        mAds.RequestNewAd();
        // The next request builds a new view rather than reusing the destroyed one, and places it
        // in the same layout.
        assertNotSame(first, mAds.mAdView);
        assertSame(mAds.mLayout, mAds.mAdView.getParent());
    }

    @Test
    public void lifecycleReachesTheBanner() {
        mAds.RequestNewAd();
        // Clearing drops the entries written so far, such as any load, so only the lifecycle calls
        // remain.
        ShadowLog.clear();
        mController.pause().resume().pause().stop().destroy();
        StringBuilder calls = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdView"))
            calls.append(item.msg).append(' ');
        // stop passes nothing to the banner. Each pause, the resume and the destroy appear once,
        // in the order the activity went through them.
        assertEquals("pause resume pause destroy ", calls.toString());
    }
}
