package com.dalrodor.app.ui

import android.view.View
import android.webkit.WebView
import com.dalrodor.app.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    @Test
    fun launchOnline() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val web = home.findViewById<WebView>(R.id.mWebView)
        println("loaded: " + shadowOf(web).lastLoadedUrl)
        assertEquals(home.baseUrl, shadowOf(web).lastLoadedUrl)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.progerss).visibility)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
