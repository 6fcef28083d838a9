package com.example.rebahin

import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val webView = activity.findViewById<WebView>(R.id.webView)

    @Test
    fun openingTheAppSetsUpTheWebViewAndLoadsTheStartPage() {
        assertNotNull(activity.supportActionBar)
        assertNotNull(activity.findViewById<ProgressBar>(R.id.progressbar))
        assertEquals(View.VISIBLE, activity.findViewById<LinearLayout>(R.id.mainContainer).visibility)
        assertEquals(View.GONE, activity.findViewById<FrameLayout>(R.id.fullscreenContainer).visibility)
        assertTrue(webView.settings.javaScriptEnabled)
        assertTrue(webView.settings.domStorageEnabled)
        assertTrue(webView.settings.supportZoom())
        assertTrue(webView.settings.supportMultipleWindows())
        assertEquals(View.LAYER_TYPE_HARDWARE, webView.layerType)
        assertEquals("http://203.0.113.10/", shadowOf(webView).lastLoadedUrl)
    }
}
