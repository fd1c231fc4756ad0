/*
 * Shows one banner ad in a full-screen vertical LinearLayout laid over the Unity activity, and
 * reports the banner's height to Unity. Init has to run first, because it creates the layout and
 * the ad request that RequestNewAd uses. Each view change is posted with runOnUiThread, so calls
 * made from one thread reach the UI thread in the order they were made. SetVisible and SetPosition
 * store the wanted state in fields. RequestNewAd applies that state when it builds the AdView, and
 * the setters also push it to a banner that already exists.
 */
package com.valrivio.oc18.mobile;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.unity3d.player.UnityPlayer;

public class AdMobPlugin extends Plugin {

    /**
     * Null until RequestNewAd builds the banner, and null again after DestroyAd; the posted
     * runnables read and write it on the UI thread.
     */
    AdView mAdView;

    String mAdId;

    int mHorizontalGravity;
    int mVerticalGravity;
    /**
     * Starts hidden, so an ad requested before SetVisible("true") loads but is not shown.
     */
    int mVisible = View.GONE;
    /**
     * Last banner height in pixels that was sent to Unity; 0 means none has been sent yet.
     */
    int mHeight = 0;

    boolean mTesting;

    AdRequest mRequest;

    LinearLayout mLayout;
    AdMobPlugin mAdMobPlugin;


    @Override
    public String GetUnityObjectName() {
        return "AdMobPluginManager";
    }

    public void SetVisible(String boolOn) {

        // Case-sensitive substring match: "true" and "istrue" both turn the banner on, but "True"
        // does not.
        boolean on = boolOn.contains("true");

        // The banner ends up visible either way. If the build runs later, it uses the VISIBLE
        // value set below; if it runs at once on the UI thread, the block below applies VISIBLE to
        // the new view.
        if(on && mAdView == null)
            RequestNewAd();

        if (on) {
            mVisible = View.VISIBLE;
        } else {
            mVisible = View.GONE;
        }

        if(mAdView != null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdView.setVisibility(mVisible);
                }
            });
        }
    }

    public void SetPosition(String boolTop, String horizontalGravity) {

        // An argument that holds neither word keeps the previous gravity and only logs.
        if (boolTop.contains("true")) {
            mVerticalGravity = Gravity.TOP;
        } else if (boolTop.contains("false")) {
            mVerticalGravity = Gravity.BOTTOM;
        } else {
            logInfo("AdMobPlugin", "SetPosition: Error: boolTop is not correct: " + boolTop);
        }

        if (horizontalGravity.contains("left")) {
            mHorizontalGravity = Gravity.LEFT;
        } else if (horizontalGravity.contains("right")) {
            mHorizontalGravity = Gravity.RIGHT;
        } else if (horizontalGravity.contains("center")) {
            mHorizontalGravity = Gravity.CENTER;
        } else {
            logInfo("AdMobPlugin", "SetPosition: Error: horizontalGravity is not correct: " + horizontalGravity);
        }

        // With no banner the gravity is only stored, and RequestNewAd applies it when it adds the
        // view.
        if(mLayout != null && mAdView != null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLayout.setGravity(mVerticalGravity);
                }
            });
        }
    }

    public void RequestNewAd() {

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // A second request reuses the existing banner and only loads a fresh ad into it.
                if (mAdView == null) {
                    mAdView = new AdView(UnityPlayer.currentActivity);
                    // The pre-draw listener is hooked before the view is added, so the height from
                    // the first layout is reported.
                    runJustBeforeBeingDrawn(mAdView);
                    mAdView.setAdUnitId(mAdId);
                    mAdView.setAdSize(AdSize.BANNER);
                    mAdView.setVisibility(mVisible);
                    // Full width with height wrapping the banner; the layout's gravity then puts
                    // it at the top or the bottom.
                    mLayout.addView(mAdView, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    mLayout.setGravity(mVerticalGravity);
                }

                mAdView.loadAd(mRequest);
            }
        });

    }

    public void DestroyAd() {

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdView != null && mLayout != null) {
                    // Removing the layout's children takes the banner off screen, and setting
                    // mAdView to null makes the next RequestNewAd build a new one.
                    mLayout.removeAllViews();
                    mAdView.destroy();
                    mAdView = null;
                }
            }
        });
    }

    public void Init(String adId, String boolTesting) {

        mAdMobPlugin = this;
        mAdId = adId;
        mTesting = boolTesting.contains("true");

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {

                logInfo("AdMobPlugin", "init");

                // Create layout
                mLayout = new LinearLayout(UnityPlayer.currentActivity.getApplicationContext());
                mLayout.setOrientation(LinearLayout.VERTICAL);
                // Set position of ads
                mLayout.setGravity(Gravity.BOTTOM);

                // Add the AdMobLayout object to the activity
                UnityPlayer.currentActivity.addContentView(mLayout,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                // Build a generic ad request.
                AdRequest.Builder requestBuilder = new AdRequest.Builder();
                mRequest = requestBuilder.build();
            }
        });
    }

    @Override
    public void onResume() {

        super.onResume();
        // Called by the activity's lifecycle forwarding: the ad resumes after super.onResume and
        // pauses before super.onPause.
        if (mAdView != null)
            mAdView.resume();
    }

    @Override
    public void onPause() {

        if (mAdView != null)
            mAdView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {

        if (mAdView != null)
            mAdView.destroy();
        super.onDestroy();
    }

    private void runJustBeforeBeingDrawn(final View view) {
        final ViewTreeObserver vto = view.getViewTreeObserver();
        ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Example: the first pre-draw at height 150 changes mHeight from 0 and sends
                // "height;150"; later frames at 150 send nothing.
                int height = view.getHeight();
                if (height != mHeight) {
                    mHeight = height;
                    UnitySendMessage("height;" + mHeight);
                }
                // Returning true lets the draw go ahead.
                return true;
            }
        };

        vto.addOnPreDrawListener(preDrawListener);
    }
}
