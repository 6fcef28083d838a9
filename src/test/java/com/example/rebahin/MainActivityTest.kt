/*
 * Robolectric tests that build a fully set-up MainActivity and drive its WebView directly, calling
 * the installed chrome client and web view client callbacks instead of loading real pages. Each
 * test then checks view visibility, WebView settings and the state Robolectric shadows record,
 * such as the last loaded URL or goBack calls. JUnit creates a new test instance for each method,
 * so the field initialisers give every test its own activity and views.
 */
package com.example.rebahin

import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * setup() takes the activity through creation, start and resume, so the views looked up below
     * already exist.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val webView = activity.findViewById<WebView>(R.id.webView)
    private val mainContainer = activity.findViewById<LinearLayout>(R.id.mainContainer)
    private val fullscreenContainer = activity.findViewById<FrameLayout>(R.id.fullscreenContainer)

    @Test
    fun openingTheAppSetsUpTheWebViewAndLoadsTheStartPage() {
        assertNotNull(activity.supportActionBar)
        assertNotNull(activity.findViewById<ProgressBar>(R.id.progressbar))
        assertEquals(View.VISIBLE, mainContainer.visibility)
        assertEquals(View.GONE, fullscreenContainer.visibility)
        assertTrue(webView.settings.javaScriptEnabled)
        assertTrue(webView.settings.domStorageEnabled)
        assertTrue(webView.settings.supportZoom() && webView.settings.builtInZoomControls)
        assertTrue(webView.settings.useWideViewPort)
        assertTrue(webView.settings.supportMultipleWindows())
        assertEquals(View.LAYER_TYPE_HARDWARE, webView.layerType)
        // The shadow records the URL handed to loadUrl without any network access.
        assertEquals("http://203.0.113.10/", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun progressMovesTheBarAndALoadThatReaches100HidesIt() {
        val bar = activity.findViewById<ProgressBar>(R.id.progressbar)
        // The !! makes the test fail if the activity installed no chrome client.
        webView.webChromeClient!!.onProgressChanged(webView, 40)
        assertEquals(40, bar.progress)
        assertEquals(View.VISIBLE, bar.visibility)
        webView.webChromeClient!!.onProgressChanged(webView, 100)
        assertEquals(View.GONE, bar.visibility)
    }

    @Test
    fun aFrameLayoutGoesFullscreenAndBackWhileOtherViewsChangeNothing() {
        val client = webView.webChromeClient!!
        // A non-FrameLayout custom view must be ignored, leaving both containers as they were.
        client.onShowCustomView(TextView(activity), null)
        assertEquals(View.GONE, fullscreenContainer.visibility)
        assertEquals(View.VISIBLE, mainContainer.visibility)

        val video = FrameLayout(activity)
        client.onShowCustomView(video, null)
        // Idling the main looper runs work posted to the main thread, so the fullscreen switch has
        // happened before the assertions below.
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(fullscreenContainer, video.parent)
        assertEquals(View.VISIBLE, fullscreenContainer.visibility)
        assertTrue(fullscreenContainer.keepScreenOn)
        assertEquals(View.GONE, mainContainer.visibility)
        assertFalse(activity.supportActionBar!!.isShowing)
        // assertEquals compares the whole flag value, so any extra UI flag set here would fail the
        // test.
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, activity.window.decorView.systemUiVisibility)

        client.onHideCustomView()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(video.parent)
        assertEquals(View.GONE, fullscreenContainer.visibility)
        assertEquals(View.VISIBLE, mainContainer.visibility)
        assertTrue(activity.supportActionBar!!.isShowing)
        // Hiding the view must replace the fullscreen flag with exactly the layout-stable flag.
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE, activity.window.decorView.systemUiVisibility)
    }

    @Test
    fun everyLinkLoadsInTheWebViewAndAListedOneTurnsMultipleWindowsOff() {
        val client = webView.webViewClient
        // false means the WebView loads the link itself; the check that matters is the side effect
        // on the multiple-windows setting.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://files-b.example/f/video"))
        assertFalse(webView.settings.supportMultipleWindows())
        // The second host comes after the first, which shows the setting is recomputed on every
        // link rather than staying off.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://unlisted.example/"))
        assertTrue(webView.settings.supportMultipleWindows())
    }

    @Test
    fun backGoesBackInTheWebViewOnlyWhenItHasHistory() {
        // With no history, back must neither call goBack nor finish the activity.
        activity.onBackPressed()
        assertEquals(0, shadowOf(webView).goBackInvocations)
        assertFalse(activity.isFinishing)

        shadowOf(webView).setCanGoBack(true)
        activity.onBackPressed()
        assertEquals(1, shadowOf(webView).goBackInvocations)
    }
}
