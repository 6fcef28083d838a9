/*
 * Hosts a single WebView that opens a fixed start page, shows load progress in a progress bar, and
 * lets embedded video go fullscreen by swapping the main layout for a fullscreen container. The
 * chrome client handles progress and fullscreen. The view client passes every navigation through
 * isValidUrl, which turns the WebView's multiple-window support off or on depending on whether the
 * URL contains any fragment in validUrls. fullscreenView is the state shared between entering and
 * leaving fullscreen, and the back key walks the WebView history.
 */
package com.example.rebahin

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity() {

    /**
     * Set only in onShowCustomView and read in onHideCustomView, so leaving fullscreen relies on a
     * FrameLayout having been shown first; reading it before it is set throws.
     */
    lateinit var  fullscreenView: View



    /**
     * Entries are matched with a plain case-sensitive contains, so a short entry such as the file
     * extension matches any URL that includes it anywhere.
     */
    var validUrls: MutableList<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // URL fragments for which multiple windows get switched off
        validUrls.add("http://203.0.113.10/")
        validUrls.add("http://203.0.113.11/")
        validUrls.add("http://203.0.113.12/")
        validUrls.add("https://site-one.example/")
        validUrls.add("http://www.site-two.example/")
        validUrls.add("http://site-three.example/")
        validUrls.add("http://site-four.example/")

        validUrls.add("https://files-a.example/f/")
        validUrls.add("https://files-b.example/f/")
        validUrls.add("https://files-c.example/f/")
        validUrls.add("https://fvs.io/redirector?token")

        validUrls.add("files-b.example")
        validUrls.add("files-c.example")

        validUrls.add("files-a.example")
        validUrls.add(".mp4")

        findViewById<WebView>(R.id.webView).webViewClient = WebViewClient()
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView).fitsSystemWindows = true
        findViewById<WebView>(R.id.webView).clearCache(true)

        findViewById<WebView>(R.id.webView).settings.setAppCacheEnabled(false)
        findViewById<WebView>(R.id.webView).settings.setBlockNetworkImage(false)
        findViewById<WebView>(R.id.webView).settings.setLoadsImagesAutomatically(true)
        findViewById<WebView>(R.id.webView).settings.domStorageEnabled = true
        findViewById<WebView>(R.id.webView).settings.setSupportZoom(true)
        findViewById<WebView>(R.id.webView).settings.setBuiltInZoomControls(true)
        findViewById<WebView>(R.id.webView).settings.setDisplayZoomControls(true)

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            findViewById<WebView>(R.id.webView).settings.safeBrowsingEnabled = true  // api 26
        }

        // Multiple windows start switched on; isValidUrl then switches the setting again on each
        // navigation.
        findViewById<WebView>(R.id.webView).settings.setSupportMultipleWindows(true)
        findViewById<WebView>(R.id.webView).settings.useWideViewPort = true
        findViewById<WebView>(R.id.webView).settings.loadWithOverviewMode = true
        findViewById<WebView>(R.id.webView).settings.javaScriptCanOpenWindowsAutomatically = false
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            findViewById<WebView>(R.id.webView).settings.mediaPlaybackRequiresUserGesture = false
        }

        findViewById<WebView>(R.id.webView).fitsSystemWindows = true

        findViewById<WebView>(R.id.webView).loadUrl("http://203.0.113.10/")

        findViewById<WebView>(R.id.webView).setLayerType(View.LAYER_TYPE_HARDWARE, null)
        findViewById<WebView>(R.id.webView).webChromeClient = object : WebChromeClient() {


            // Once progress reaches 100 the bar is set to GONE and nothing here makes it visible
            // again, so progress from later pages updates a hidden bar.
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                findViewById<ProgressBar>(R.id.progressbar).progress =  newProgress
                super.onProgressChanged(view, newProgress)

                if( newProgress == 100 ) {
                    findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE
                }
            }

             // Reverses onShowCustomView: it removes the stored view from the container, hides the
             // container, shows the main layout again and resets the system UI flags to
             // layout-stable only.
             override fun onHideCustomView() {
                 // Exit fullscreen
                 super.onHideCustomView()
                 findViewById<FrameLayout>(R.id.fullscreenContainer).removeView(fullscreenView)
                 findViewById<FrameLayout>(R.id.fullscreenContainer).visibility = View.GONE
                 findViewById<LinearLayout>(R.id.mainContainer).visibility = View.VISIBLE
                 window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE)

                 // Show the action bar again
                 supportActionBar?.show()
             }

             override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                 // Enter fullscreen
                 super.onShowCustomView(view, callback)
                 // Only a FrameLayout is taken into fullscreen; any other view is ignored and the
                 // callback is not kept.
                 if (view is FrameLayout) {
                     fullscreenView = view
                     // Add the fullscreen view to the layout
                     findViewById<FrameLayout>(R.id.fullscreenContainer).addView(fullscreenView)
                     findViewById<FrameLayout>(R.id.fullscreenContainer).visibility = View.VISIBLE
                     findViewById<FrameLayout>(R.id.fullscreenContainer).keepScreenOn = true
                     findViewById<LinearLayout>(R.id.mainContainer).visibility = View.GONE

                     // Assigning rather than OR-ing replaces every other system UI flag with the
                     // fullscreen one.
                     window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_FULLSCREEN)
                     // Hide the action bar when in fullscreen
                     supportActionBar?.hide()
                 }
             }
         }

        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {

            // Returning false always lets the WebView load the URL itself, so the check matters
            // only for its effect on multiple-window support. For example, a URL under
            // files-b.example contains that entry, so multiple windows are turned off before the
            // page loads.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

                // isValidUrl toggles multiple-window support as a side effect
                if (isValidUrl(url)) {
                }
                // Allow the WebView to load the URL
                return false
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            }

            override fun onPageFinished(view: WebView, url: String) {
            }

        }


         }

    // handle back press event to go back in the webView if possible
    override fun onBackPressed() {
        // When there is no history the press is swallowed because super is not called, so the
        // activity stays open.
        if (findViewById<WebView>(R.id.webView).canGoBack()) {
            findViewById<WebView>(R.id.webView).goBack()

        }

    }

    /**
     * Scans validUrls in order and stops at the first entry the URL contains, turning multiple
     * windows off and returning true. With no match, or an empty list, it turns them back on and
     * returns false. A URL ending in .mp4 on any host matches the extension entry.
     */
    private fun isValidUrl(url: String): Boolean {
        for (validUrl in validUrls) {
            // check if the url contains any of the valid urls
            if (url.contains(validUrl)) {
                findViewById<WebView>(R.id.webView).settings.setSupportMultipleWindows(false)
                return true

            }

        }
        findViewById<WebView>(R.id.webView).settings.setSupportMultipleWindows(true)
        return false
    }

}
