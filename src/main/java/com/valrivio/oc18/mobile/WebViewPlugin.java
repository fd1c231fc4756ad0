/*
 * Opens a full-screen web page over the Unity activity with a thin loading bar, and closes it on
 * the back key. Open builds a FrameLayout holding a WebView and a ProgressBar and adds it to the
 * activity's content. Both close paths remove those views, destroy the WebView, clear the static
 * fields and send "close" to Unity. Because the fields are static, one page is open at a time
 * across all instances.
 */
package com.valrivio.oc18.mobile;

import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class WebViewPlugin extends Plugin {

    private static WebView mWebView;
    private static ProgressBar mProgressBar;
    private static String mUrl;

    @Override
    public String GetUnityObjectName() {
        return "WebViewPluginManager";
    }

    /**
     * Same teardown as onKeyDown, but posted to the UI thread so it can be called from any thread;
     * it does nothing when no page is open.
     */
    public void onBackPressed() {
        AndroidPlugin.CurrentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mWebView != null) {
                    mWebView.clearView();
                    // The web view's parent is the FrameLayout that Open made, and removing that
                    // frame from its own parent takes the overlay off the activity.
                    ViewGroup vg = (ViewGroup)mWebView.getParent();
                    vg.removeView(mWebView);
                    vg.removeView(mProgressBar);
                    ((ViewGroup)vg.getParent()).removeView(vg);
                    mWebView.destroy();
                    mWebView = null;
                    // With the bar null, late progress callbacks from the closed page are skipped.
                    mProgressBar = null;
                    UnitySendMessage("close");
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Consumes the back key only while a page is open; otherwise it returns false so other
        // handlers can take it.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && mWebView != null) {
            mWebView.clearView();
            ViewGroup vg = (ViewGroup)mWebView.getParent();
            vg.removeView(mWebView);
            vg.removeView(mProgressBar);
            ((ViewGroup)vg.getParent()).removeView(vg);
            mWebView.destroy();
            mWebView = null;
            mProgressBar = null;
            UnitySendMessage("close");
            return true;
        }
        return false;
    }

    public void Open(String url) {

        // Stored before posting, so the runnable loads the url from the latest call.
        mUrl = url;

        AndroidPlugin.CurrentActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {

                // Reopening removes the old views and their FrameLayout, and destroys the old
                // web view.
                if(mWebView != null) {
                    ViewGroup vg = (ViewGroup)mWebView.getParent();
                    vg.removeView(mWebView);
                    vg.removeView(mProgressBar);
                    ((ViewGroup)vg.getParent()).removeView(vg);
                    mWebView.destroy();
                }

                // create web view
                mWebView = new WebView(AndroidPlugin.CurrentActivity);

                // create frame layout
                FrameLayout layout = new FrameLayout(AndroidPlugin.CurrentActivity);
                // Added after the existing content, so the frame covers the Unity view.
                AndroidPlugin.CurrentActivity.addContentView(layout,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                // add web view to frame layout
                layout.addView(mWebView,
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                Gravity.NO_GRAVITY));

                // configure web view
                WebSettings webSettings = mWebView.getSettings();
                webSettings.setSupportZoom(false);
                webSettings.setJavaScriptEnabled(true);
                webSettings.setPluginsEnabled(true);

                // keep navigation inside the web view
                mWebView.setWebViewClient(new WebViewClient());

                // create progress bar
                mProgressBar = new ProgressBar(AndroidPlugin.CurrentActivity, null, android.R.attr.progressBarStyleHorizontal);

                // add progress bar to frame layout
                layout.addView(mProgressBar,
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                5));
                // The bar is 5 pixels high and full width at the frame's top, drawn over the page
                // because it is added after the web view; progress runs from 0 to 100.
                mProgressBar.setMax(100);
                mWebView.setWebChromeClient(new WebChromeClient() {
                    public void onProgressChanged(WebView view, int progress) {
                        if(mProgressBar != null) {
                            // Example: progress 40 shows the bar at 40 percent, and 100 hides it
                            // until the next load reports a lower value.
                            if (progress < 100) {
                                mProgressBar.setVisibility(View.VISIBLE);
                                mProgressBar.setProgress(progress);
                            } else {
                                mProgressBar.setVisibility(View.GONE);
                            }
                        }
                    }
                });

                // load the web site
                mWebView.loadUrl(mUrl);
            }});
    }
}
