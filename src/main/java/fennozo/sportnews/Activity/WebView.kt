/*
 * Shows one web page, with its URL and title taken from the intent, under a toolbar with a back
 * arrow, plus a banner ad and an interstitial shown on leaving if it has loaded.
 */
package fennozo.sportnews.Activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.webkit.WebViewClient

import fennozo.sportnews.Customs.Utils.Constant
import fennozo.sportnews.R

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd

import kotlinx.android.synthetic.main.activity_web_view.*

class WebView : AppCompatActivity() {

    lateinit var mAdView: AdView
    private lateinit var mInterstitialAd: InterstitialAd
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        // This must come before the supportActionBar calls below, which return null when no
        // toolbar is attached.
        setSupportActionBar(toolbar)

        mAdView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.interstitialAdUnitId)
        mInterstitialAd.loadAd(AdRequest.Builder().build())

        title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp)
        val url = intent.getStringExtra(Constant.IK_URL)
        tvTitle.text = intent.getStringExtra(Constant.IK_TITLE)
        // Setting a WebViewClient keeps link navigation inside this view instead of handing it to
        // an external browser.
        wv.webViewClient = WebViewClient()
        wv.settings.javaScriptEnabled = true
        wv.loadUrl(url)
        wv.isHorizontalScrollBarEnabled = false
    }

    override fun onBackPressed() {
        if (mInterstitialAd.isLoaded) {
            mInterstitialAd.show()
        }
        super.onBackPressed()
    }

    // The toolbar arrow routes through onBackPressed, so it also shows the interstitial.
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
