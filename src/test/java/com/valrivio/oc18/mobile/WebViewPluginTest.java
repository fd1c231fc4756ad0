/*
 * Checks the web page plugin. Open adds a layout holding a WebView and a progress bar to the
 * activity's content view. A back key or onBackPressed removes that layout, destroys the WebView
 * and sends "close" to the game object WebViewPluginManager. The helpers open a page, run the
 * posted work with GameHost.idle, and take the content view's last child as the page, so each test
 * reads the views that the latest Open added.
 */
package com.valrivio.oc18.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WebViewPluginTest {

    private AndroidPlugin mActivity;
    private WebViewPlugin mWeb;

    @Before
    public void start() {
        mActivity = GameHost.start().get();
        mWeb = (WebViewPlugin) AndroidPlugin.WebViewPlugin;
    }

    /** The page layout that the latest Open added to the content view. */
    private ViewGroup page() {
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        // The latest Open's page is the content view's last child. On an empty content view the
        // index would be -1.
        return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    }

    private WebView open(String url) {
        mWeb.Open(url);
        GameHost.idle();
        // Child 0 of the page is the WebView, and child 1 is the progress bar.
        return (WebView) page().getChildAt(0);
    }

    @Test
    public void opensThePageAndTheBackKeyClosesIt() {
        WebView web = open("https://example.com/");
        ViewGroup page = page();
        ProgressBar bar = (ProgressBar) page.getChildAt(1);
        assertEquals("https://example.com/", shadowOf(web).getLastLoadedUrl());
        // Checks that the plugin turned JavaScript on and left zoom off.
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertFalse(web.getSettings().supportZoom());

        // Progress goes through the chrome client that the plugin installed. Below 100 the bar
        // shows the value; at 100 it is hidden with GONE.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());

        // onKeyDown is called directly, and the page closes without idling, unlike with
        // onBackPressed below.
        mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(web.getParent());
        assertNull(page.getParent());
        assertTrue(shadowOf(web).wasDestroyCalled());
        assertEquals(Collections.singletonList("close"), GameHost.received("WebViewPluginManager"));
    }

    @Test
    public void onBackPressedClosesThePage() {
        WebView web = open("https://example.com/");
        ViewGroup page = page();
        mWeb.onBackPressed();
        // onBackPressed's work is posted to the UI thread, so the page is gone only after this
        // idle.
        GameHost.idle();
        assertNull(web.getParent());
        assertNull(page.getParent());
        assertTrue(shadowOf(web).wasDestroyCalled());
        assertEquals(Collections.singletonList("close"), GameHost.received("WebViewPluginManager"));
    }

    @Test
    public void aSecondOpenReplacesTheFirstPage() {
        WebView first = open("https://example.com/a");
        ViewGroup firstPage = page();
        WebView second = open("https://example.com/b");
        // The second Open removes and destroys the first page before loading its own, so only the
        // newer page stays attached.
        assertNull(first.getParent());
        assertNull(firstPage.getParent());
        assertTrue(shadowOf(first).wasDestroyCalled());
        assertEquals("https://example.com/b", shadowOf(second).getLastLoadedUrl());
    }
}
