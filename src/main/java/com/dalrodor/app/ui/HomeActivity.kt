/*
 * Hosts a full-screen WebView that loads a remote map page, with banner and interstitial ads, a
 * collapsible menu, location and place search, sharing and a rating prompt around it. onCreate
 * sets everything up and wires the buttons. A location from SpLocation or from the place picker
 * passes through gotoLoc, which appends coordinates to baseUrl and loads the result. The shared
 * client hides the progress view and runs page scripts when loading finishes, sends mail and
 * certain social links out of the WebView, and switches to the error page or the offline layout on
 * failure. Back returns to baseUrl before it can leave.
 */
package com.dalrodor.app.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import com.app.shfaa.extintions.click
import com.app.shfaa.extintions.collapseHeight
import com.app.shfaa.extintions.expandHeight
import com.app.shfaa.extintions.hide
import com.app.shfaa.extintions.hideFade
import com.app.shfaa.extintions.show
import com.crashlytics.android.Crashlytics
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.location.places.ui.PlaceAutocomplete
import com.dalrodor.app.R
import com.dalrodor.app.ui.dialog.RatingDialog
import com.dalrodor.app.utils.SpLocation
import com.dalrodor.app.utils.Utils
import com.dalrodor.app.utils.ext.fixFont
import com.dalrodor.app.utils.logger.Log

import io.fabric.sdk.android.Fabric

import kotlinx.android.synthetic.main.activity_home.*

class HomeActivity : BaseActivity() {

    // Created in LoadAd; stays null until then, so ShowAd checks it before use.
    var interstitialAd: InterstitialAd? = null
    // Passed to startActivityForResult by the search button and matched again in onActivityResult
    // to pick out the place picker's answer.
    var PLACE_AUTOCOMPLETE_REQUEST_CODE = 1
    // Default page. gotoLoc builds location URLs by appending to it, and onBackPressed compares
    // the current URL against it exactly.
    internal var baseUrl = "https://earth.nullschool.net/#current/wind/surface/level/"
    // Bundled page loaded on an online main-frame error. onBackPressed treats it like baseUrl, so
    // back leaves the activity from it.
    private val errorPage = "file:///android_asset/404.html"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())

        setContentView(R.layout.activity_home)
        // The Mobile Ads SDK is initialized here, before LoadAd requests any ad.
        MobileAds.initialize(applicationContext, "YOUR_ADMOB_APP_ID")

        // The progress view stays visible until onPageFinished, the offline branch of configWeb or
        // onReceivedError fades it out.
        progerss.show()

        LoadAd()
        configWeb()
        showDialog()


        // The location callback centres the map on the result at scale 3000, the same scale the
        // place picker uses.
        myLoc.click {
            SpLocation.get(this) { gotoLoc(it.latitude, it.longitude, 3000) }
        }

        share.click { share() }
        // Retry reruns the whole setup, so the online check is repeated and baseUrl is loaded from
        // scratch on success.
        retry.click {
            configWeb()
        }

        // The visibility check makes the button a toggle: a visible menu collapses, a hidden one
        // expands.
        more.click {
            if (menu.visibility == View.VISIBLE)
                menu.collapseHeight {  }
            else
                menu.expandHeight {  }
        }

        privacy.click {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://privacy.example/privacypolicy.html"))
            startActivity(browserIntent)
            menu.collapseHeight {  }
        }

        // The menu is collapsed first so it does not cover the picker overlay. If Play Services is
        // missing or outdated, nothing opens and nothing is shown to the user.
        search.click {
            menu.collapseHeight {  }
            try {
                val intent = PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY)
                        .build(this)
                startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE)
            } catch (e: GooglePlayServicesRepairableException) {
                // Indicates that Google Play Services is either not installed or not up to date.
            } catch (e: GooglePlayServicesNotAvailableException) {
                // Indicates that Google Play Services is not available and the problem is not easily
                // resolvable.
            }
        }


    }


    override fun onResume() {
        super.onResume()
    }

    // Runs from onCreate and from retry. Online, it reapplies every setting and loads baseUrl.
    // Offline, it only swaps to noNetLay and leaves the WebView untouched.
    @SuppressLint("SetJavaScriptEnabled")
    fun configWeb() {
        if (Utils.isOnline(this)) {
            noNetLay.visibility = View.GONE
            mWebView.visibility = View.VISIBLE
            mWebView.setBackgroundColor(Color.TRANSPARENT)
            mWebView.settings.javaScriptEnabled = true
            mWebView.settings.setSupportZoom(false)
            mWebView.settings.builtInZoomControls = false
            mWebView.settings.displayZoomControls = false
            mWebView.isVerticalScrollBarEnabled = false
            mWebView.isHorizontalScrollBarEnabled = false
            mWebView.isScrollContainer = false
            mWebView.settings.useWideViewPort = false
            mWebView.settings.cacheMode = WebSettings.LOAD_DEFAULT
            mWebView.settings.loadWithOverviewMode = true
            mWebView.fixFont()
            // consume long clicks so no text selection or context menu appears
            mWebView.setOnLongClickListener { true }
            mWebView.webChromeClient = WebChromeClient()
            mWebView.webViewClient = client
            mWebView.loadUrl(baseUrl)

        } else {
            noNetLay.visibility = View.VISIBLE
            mWebView.visibility = View.GONE
            progerss.hideFade()

        }
    }


    // Longitude comes before latitude. For example, lat 24.5, lon 46.7, scale 3000 gives baseUrl +
    // "orthographic=46.7,24.5,3000". Any such URL differs from baseUrl, so the next back press
    // returns to the default view.
    fun gotoLoc(lat: Double, lon: Double, scale: Int) {
        val newUrl = baseUrl + "orthographic=" + lon + "," + lat + "," + scale
        Log.e("Url", newUrl)
        mWebView.loadUrl(newUrl)
    }


    // Loads the banner and the interstitial. The interstitial is shown as soon as it finishes
    // loading, with no user action in between.
    fun LoadAd() {
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)


        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {


            }

            // A banner that fails to load is hidden, so it takes no space on screen.
            override fun onAdFailedToLoad(errorCode: Int) {
                adView.hide()
            }

            override fun onAdOpened() {
            }

            override fun onAdLeftApplication() {
            }

            override fun onAdClosed() {
            }
        }



        interstitialAd = InterstitialAd(this)
        // pick one of two interstitial ad units depending on the current time
        if (System.currentTimeMillis().toInt() % 2 == 0) {
            interstitialAd?.adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID_1"
        } else {
            interstitialAd?.adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID_2"
        }
        val interstitialRequest = AdRequest.Builder()
            .addTestDevice("1A68DBB7697D2AB79D6B010CDB4D5D7C")
            .build()
        interstitialAd?.loadAd(interstitialRequest)
        interstitialAd?.adListener = object : AdListener() {
            override fun onAdLoaded() {
                Log.e("interstitialAd>>>>>>>", "onAdLoaded")
                // Called from the load callback, so isLoaded is true in practice by the time
                // ShowAd checks it.
                ShowAd()
            }

            override fun onAdOpened() {
                Log.e("interstitialAd>>>>>>>", "onAdOpened")
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                Log.e("interstitialAd>>>>>>>", "onAdFailedToLoad")


            }
        }

    }

    // Shows the interstitial only when one exists and reports loaded. Otherwise it does nothing.
    fun ShowAd() {
        if (interstitialAd != null) {
            if (interstitialAd?.isLoaded!!) {
                interstitialAd?.show()
                Log.e("interstitialAd>>>>>>>", "isLoaded=true")
            }

        }

    }


    // Shares the app name plus a store link as plain text through the system chooser.
    fun share() {
        val message = getString(R.string.app_name) + "  https://play.google.com/store/apps/details?id=com.dalrodor.app"
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here")
        sharingIntent.putExtra(Intent.EXTRA_TEXT, message)
        startActivity(Intent.createChooser(sharingIntent, resources.getString(R.string.share_using)))
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

    }


    // Builds and shows the rating dialog every time onCreate runs. Session, threshold, texts and
    // colours are all handed to RatingDialog's builder, which decides when the dialog actually
    // appears.
    private fun showDialog() {
        RatingDialog.Builder(this)
            .session(5)
            .threshold(3F)
            .title(getString(R.string.rateTitle))
            .titleTextColor(R.color.black)
            .positiveButtonText(getString(R.string.notnow))
            .negativeButtonText(getString(R.string.Never))
            .positiveButtonTextColor(R.color.colorPrimary)
            .negativeButtonTextColor(R.color.grey_500)
            .formTitle(getString(R.string.SubmitFeedback))
            .formHint(getString(R.string.improve))
            .formSubmitText(getString(R.string.Submit))
            .formCancelText(getString(R.string.Cancel))
            .ratingBarColor(R.color.yellow)
            .onRatingChanged { _, _ -> }
            .onRatingBarFormSumbit(object : RatingDialog.RatingDialogFormListener {
                // Feedback typed into the dialog's form goes out as the body of a mail intent with
                // a fixed recipient and subject.
                override fun onFormSubmitted(feedback: String) {
                    val intent = Intent(Intent.ACTION_SEND)

                    intent.type = "message/rfc822"

                    intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@apps.example"))
                    intent.putExtra(Intent.EXTRA_SUBJECT, "DalroDor")
                    intent.putExtra(Intent.EXTRA_TEXT, feedback)

                    // send email
                    try {
                        startActivity(Intent.createChooser(intent, getString(R.string.sendEmail)))
                    } catch (ex: android.content.ActivityNotFoundException) {
                        Toast.makeText(this@HomeActivity, "There are no email clients installed.", Toast.LENGTH_SHORT).show()
                    }

                }
            })
            .build()
            .show()
    }


    override fun onBackPressed() {

        // Any page other than baseUrl, including a location built by gotoLoc, goes back to the
        // default view first; only baseUrl, the error page or a null URL lets back leave the activity.
        if (mWebView.url != null && mWebView.url != baseUrl && mWebView.url != errorPage) {
            mWebView.loadUrl(baseUrl)
        } else
            super.onBackPressed()

    }

    // The one client used by the WebView for all page loads, including those started by gotoLoc,
    // onBackPressed and the error page.
    val client: WebViewClient = object : WebViewClient() {
        override fun onLoadResource(view: WebView, url: String) {
        }

        override fun onPageFinished(view: WebView, url: String) {
            progerss.hideFade()
            // These scripts run after every finished page, baseUrl, gotoLoc pages and the error
            // page alike. They hide or restyle page elements looked up by id.
            view.loadUrl("javascript:var element =document.getElementById('sponsor').style='display:none'; ")
            view.loadUrl("javascript:var element = document.getElementById('menu').className='invisible'; ")
            view.loadUrl("javascript:var element2 = document.getElementById('earth').style='margin-bottom: 5px;'")
            view.loadUrl("javascript:var element2 = document.getElementById('show-menu').innerHTML=' 🌎';")
            Log.oldLog("onPageFinished", mWebView.url)
        }

        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        }

        // This overload is the one newer WebViews call; links other than mailto go to the String
        // overload below, whose answer is returned.
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(view: WebView, req: WebResourceRequest): Boolean {
            // A mailto link is handled here and claimed with true. Any other URL gets whatever the
            // String overload decides.
            val url = req.url.toString()
            if (url.contains("mailto:")) {
                // Only the first "mailto:" is removed. The rest of the URL, query included,
                // becomes the single recipient entry.
                val newUrl = url.replaceFirst(Regex("mailto:"), "")
                val sendIntent = Intent(Intent.ACTION_SEND)
                sendIntent.type = "message/rfc822"
                sendIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(newUrl))
                startActivity(Intent.createChooser(sendIntent, "Send Email"))
            } else return shouldOverrideUrlLoading(view, url)
            return true
        }


        // The mailto branch repeats the Lollipop overload's handling, so older WebViews that call
        // only this method behave the same way.
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

            if (url.contains("mailto:")) {
                val newUrl = url.replaceFirst(Regex("mailto:"), "")
                val sendIntent = Intent(Intent.ACTION_SEND)
                sendIntent.type = "message/rfc822"
                sendIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(newUrl))
                startActivity(Intent.createChooser(sendIntent, "Send Email"))
                return true
            }
            // A link whose URL contains one of these words reloads the current page and opens a
            // fixed external page; the WebView does not follow the link itself.
            if (url.contains("facebook")) {
                view.loadUrl(view.url)
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://web.facebook.com/ExamplePage"))
                startActivity(intent)
                return true
            }
            if (url.contains("twitter")) {
                view.loadUrl(view.url)
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ExampleHandle"))
                startActivity(intent)
                return true
            }
            if (url.contains("youtube")) {
                view.loadUrl(view.url)
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=zliKBgWHj4c"))
                startActivity(intent)
                return true
            }


            // false lets the WebView load every other link itself.
            return false
        }

        // An online failure of the page itself shows the bundled error page; an offline failure
        // swaps to the no-network layout instead. A failed image or script changes nothing.
        override fun onReceivedError(webView: WebView, request: WebResourceRequest, error: WebResourceError) {
            if (!request.isForMainFrame) return

            if (Utils.isOnline(this@HomeActivity)) {
                Log.oldLog("onReceivedError", "onReceivedError")
                progerss.hideFade()
                // Loading errorPage also fires onPageFinished, which fades out progress again and
                // runs the injected scripts on that page.
                mWebView.loadUrl(errorPage)
            } else {
                // Unlike configWeb's offline branch, this path leaves the progress view as it is.
                noNetLay.show()
                mWebView.hide()
            }


        }


    }

    // Only the place picker's request code is handled here.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                val place = PlaceAutocomplete.getPlace(this, data)
                Log.i("onActivityResult", "Place: " + place.name)
                // Centres the map on the chosen place at the same 3000 scale the location button
                // uses.
                gotoLoc(place.latLng.latitude, place.latLng.longitude, 3000)
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                val status = PlaceAutocomplete.getStatus(this, data)
                Log.i("onActivityResult", status.statusMessage)
            }
        }
    }


}
