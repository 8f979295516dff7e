/*
 * Robolectric tests that drive HomeActivity through its views, its WebView client and its activity
 * results, then check the loaded url, visibilities, started intents and logs. The getters at the
 * top re-read the WebView each time, so they follow whichever launch last set home. Network state
 * is faked on the ConnectivityManager shadow, and permissions and last-known fixes on the
 * application and LocationManager shadows.
 */
package com.dalrodor.app.ui

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient.ERROR_HOST_LOOKUP
import com.dalrodor.app.R
import com.dalrodor.app.utils.permission.PermissionsActivity
import com.google.android.gms.ads.AdView
import com.google.android.gms.location.places.ui.PlaceAutocomplete
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var home: HomeActivity
    private val web get() = home.findViewById<WebView>(R.id.mWebView)
    private val url get() = shadowOf(web).lastLoadedUrl
    private val client get() = shadowOf(web).webViewClient

    private val net get() = shadowOf(app.getSystemService(ConnectivityManager::class.java))

    /**
     * Clears the active network before setup, so onCreate already sees the device offline; an
     * online launch keeps the network the shadow starts with.
     */
    private fun launch(online: Boolean = true) {
        if (!online) net.setActiveNetworkInfo(null)
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    }

    private fun view(id: Int) = home.findViewById<View>(id)

    /**
     * Advances the main looper two seconds, so posted and delayed work such as animations finishes
     * before the asserts run.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    /**
     * Consumes a started intent, so a later call does not see it again.
     */
    private fun started() = shadowOf(home).nextStartedActivity

    /**
     * Minimal request stub; page feeds isForMainFrame, which lets the error test tell a page load
     * from a failed resource.
     */
    private fun request(link: String, page: Boolean = true) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(link)
        override fun isForMainFrame() = page
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * A host-lookup failure, the error a load gets when the name cannot be resolved.
     */
    private val offline = object : WebResourceError() {
        override fun getErrorCode() = ERROR_HOST_LOOKUP
        override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
    }

    @Test
    fun launchOnlineLoadsTheMapAndEditsThePageWhenItFinishes() {
        launch()
        println("HomeActivity loaded: $url")
        assertEquals(home.baseUrl, url)
        assertEquals(View.VISIBLE, view(R.id.progerss).visibility)
        assertTrue(web.settings.javaScriptEnabled)
        assertFalse(web.settings.supportZoom())
        assertTrue(shadowOf(web).onLongClickListener.onLongClick(web))
        client.onPageFinished(web, home.baseUrl)
        idle()
        assertEquals(View.GONE, view(R.id.progerss).visibility)
        // Once the page finishes, it is edited by loading a javascript: url, which the shadow
        // records as the last url.
        assertEquals("javascript:var element2 = document.getElementById('show-menu').innerHTML=' \uD83C\uDF0E';", url)
    }

    @Test
    fun launchOfflineShowsTheNoNetworkLayoutAndRetryLoadsTheMap() {
        // Kept before going offline, so the same network can be restored before the retry.
        val network = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        launch(online = false)
        idle()
        assertEquals(View.VISIBLE, view(R.id.noNetLay).visibility)
        assertEquals(View.GONE, web.visibility)
        assertEquals(View.GONE, view(R.id.progerss).visibility)
        assertNull(url)
        net.setActiveNetworkInfo(network)
        view(R.id.retry).performClick()
        // Retry rechecks the network and, now online, loads the base url and swaps the layouts
        // back.
        assertEquals(home.baseUrl, url)
        assertEquals(View.GONE, view(R.id.noNetLay).visibility)
        assertEquals(View.VISIBLE, web.visibility)
        assertTrue(web.settings.javaScriptEnabled)
    }

    @Test
    fun shareOffersTheStoreLinkInAChooser() {
        launch()
        view(R.id.share).performClick()
        val chooser = started()
        assertEquals(home.getString(R.string.share_using), chooser.getStringExtra(Intent.EXTRA_TITLE))
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", send.type)
        assertEquals(
            "DalroDor  https://play.google.com/store/apps/details?id=com.dalrodor.app",
            send.getStringExtra(Intent.EXTRA_TEXT)
        )
    }

    @Test
    fun moreTogglesTheMenuAndPrivacyOpensThePolicyAndClosesIt() {
        launch()
        view(R.id.more).performClick()
        idle()
        assertEquals(View.VISIBLE, view(R.id.menu).visibility)
        view(R.id.more).performClick()
        idle()
        assertEquals(View.GONE, view(R.id.menu).visibility)

        view(R.id.more).performClick()
        idle()
        view(R.id.privacy).performClick()
        assertEquals("http://privacy.example/privacypolicy.html", started().dataString)
        idle()
        assertEquals(View.GONE, view(R.id.menu).visibility)
    }

    @Test
    fun backReturnsToTheMapThenCloses() {
        launch()
        // Moves the map off the base url, so the first back has a location to return from.
        home.gotoLoc(30.0, 31.2, 3000)
        // The first back only reloads the base url; the second, with the map already there,
        // finishes the activity.
        home.onBackPressed()
        assertEquals(home.baseUrl, url)
        assertFalse(home.isFinishing)
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }

    @Test
    fun linksOpenEmailOrTheFixedExternalPage() {
        launch()
        // A mailto link goes to a chooser around an ACTION_SEND intent instead of loading in the
        // WebView.
        client.shouldOverrideUrlLoading(web, request("mailto:someone@mail.example"))
        assertEquals(Intent.ACTION_SEND, started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        home.gotoLoc(1.0, 2.0, 3000)
        val page = url
        // The other link tested here opens one fixed external page, and the WebView stays on the
        // page it had.
        client.shouldOverrideUrlLoading(web, request("https://twitter.com/share?u=x"))
        assertEquals("https://twitter.com/ExampleHandle", started().dataString)
        assertEquals(page, url)
    }

    @Test
    fun loadErrorsShowTheErrorPageOnlineAndTheNoNetworkLayoutOffline() {
        launch()
        // A failed resource that is not the main frame leaves the map as it was.
        client.onReceivedError(web, request("https://earth.nullschool.net/data/a.png", page = false), offline)
        assertEquals(home.baseUrl, url)
        // The same error on the main frame while online loads the bundled error page; offline, it
        // shows the no-network layout instead.
        client.onReceivedError(web, request(home.baseUrl), offline)
        assertEquals("file:///android_asset/404.html", url)
        net.setActiveNetworkInfo(null)
        client.onReceivedError(web, request(home.baseUrl), offline)
        assertEquals(View.VISIBLE, view(R.id.noNetLay).visibility)
        assertEquals(View.GONE, web.visibility)
    }

    @Test
    fun adsShowTheInterstitialAndHideAFailedBanner() {
        launch()
        idle()
        // The interstitial's load is visible only through the log line written under this tag.
        assertTrue(ShadowLog.getLogsForTag("interstitialAd>>>>>>>").any { it.msg == "isLoaded=true" })
        val banner = view(R.id.adView) as AdView
        assertEquals(View.VISIBLE, banner.visibility)
        banner.adListener!!.onAdFailedToLoad(3)
        assertEquals(View.GONE, banner.visibility)
    }

    @Test
    fun searchMovesTheMapToTheChosenPlace() {
        launch()
        view(R.id.more).performClick()
        idle()
        view(R.id.search).performClick()
        idle()
        assertEquals(View.GONE, view(R.id.menu).visibility)
        // The search starts the place picker for a result with request code 1, and the test
        // answers it three ways.
        val request = shadowOf(home).nextStartedActivityForResult
        assertEquals(1, request.requestCode)

        shadowOf(home).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        assertEquals(home.baseUrl, url)
        val error = Intent().putExtra("status", "PLACES_API_ACCESS_NOT_CONFIGURED")
        // An error result is only logged, its status extra under the onActivityResult tag, and the
        // map does not move.
        shadowOf(home).receiveResult(request.intent, PlaceAutocomplete.RESULT_ERROR, error)
        assertEquals(home.baseUrl, url)
        assertTrue(ShadowLog.getLogsForTag("onActivityResult").any { it.msg == "PLACES_API_ACCESS_NOT_CONFIGURED" })

        val place = Intent().putExtra("name", "Cairo").putExtra("latitude", 30.0).putExtra("longitude", 31.2)
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, place)
        // The url puts longitude first, then latitude and the zoom: latitude 30.0 and longitude
        // 31.2 give orthographic=31.2,30.0,3000 after the base url.
        assertEquals(home.baseUrl + "orthographic=31.2,30.0,3000", url)
    }

    /**
     * Puts a GPS last-known fix at latitude 30.0, longitude 31.2 on the LocationManager shadow.
     */
    private fun knownLocation() {
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 30.0; longitude = 31.2 }
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
    }

    @Test
    fun myLocationMovesTheMapOnceGrantedAndOnlyWithAFix() {
        launch()
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        view(R.id.myLoc).performClick()
        idle()
        assertEquals(home.baseUrl, url)
        knownLocation()
        view(R.id.myLoc).performClick()
        idle()
        assertEquals(home.baseUrl + "orthographic=31.2,30.0,3000", url)
    }

    /** Clicks myLoc without the permissions, and answers the request as the user would. */
    private fun askAndAnswer(grant: Boolean) {
        launch()
        knownLocation()
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        view(R.id.myLoc).performClick()
        // The click starts PermissionsActivity through Permissions.check; building the activity
        // from that intent runs onCreate, which makes the request.
        val ask = Robolectric.buildActivity(PermissionsActivity::class.java, started()).setup().get()
        val asked = shadowOf(ask).lastRequestedPermission.requestedPermissions
        assertEquals(listOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION), asked.toList())
        if (grant) shadowOf(app).grantPermissions(*asked)
        // The contents of the result array do not matter, because PermissionsActivity rereads the
        // grants from the system; only the grantPermissions call above decides the outcome.
        ask.onRequestPermissionsResult(1, asked, IntArray(asked.size))
        idle()
    }

    @Test
    fun myLocationAsksFirstAndMovesOnlyWhenGranted() {
        askAndAnswer(grant = false)
        assertEquals(home.baseUrl, url)
        // The second call launches a fresh HomeActivity, so the url check reads the new WebView.
        askAndAnswer(grant = true)
        assertEquals(home.baseUrl + "orthographic=31.2,30.0,3000", url)
    }
}
