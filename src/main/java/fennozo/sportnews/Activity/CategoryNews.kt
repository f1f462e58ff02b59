/*
 * Shows the news feed for one category chosen on the previous screen. The tag passed under
 * "category_tag" sets the toolbar title. After passing through MCrypt().encrypt, the same tag
 * becomes the last path segment of the feed URL given to a single MainNews page. onCreate reads
 * the tag before setUpToolbar and initViewPager, since both depend on it. A banner ad loads at
 * once, and an interstitial is requested so that leaving by back or up can show it if it has
 * finished loading.
 */
package fennozo.sportnews.Activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.widget.TextView
import android.support.v4.view.ViewPager
import fennozo.sportnews.Customs.Adapters.ViewPagerAdapter
import fennozo.sportnews.Customs.Helper.MCrypt
import fennozo.sportnews.Customs.Helper.upperCaseFirstLetter
import fennozo.sportnews.Customs.Utils.Constant
import fennozo.sportnews.Fragments.MainNews
import fennozo.sportnews.R
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd

class CategoryNews : AppCompatActivity() {

    /**
     * Assigned once in onCreate from the intent; being lateinit, any read before that throws.
     */
    private lateinit var category_tag: String
    lateinit var mAdView: AdView
    private lateinit var mInterstitialAd: InterstitialAd


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category_news)
        /// GET DATA FROM PREVIOUS ACTIVITY
        category_tag = intent.getStringExtra("category_tag")
        /// ADS
        mAdView = findViewById<AdView>(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.interstitialAdUnitId)
        mInterstitialAd.loadAd(AdRequest.Builder().build())

        setUpToolbar()
        initViewPager()
    }

    private fun setUpToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val title = findViewById<TextView>(R.id.tvTitle)
        // Underscores become spaces, so "premier_league" reads "premier league" before
        // upperCaseFirstLetter is applied.
        title.text = category_tag.replace("_", " ").upperCaseFirstLetter()
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_arrow_back_black_24dp)

    }

    /**
     * Routing up through onBackPressed gives the toolbar arrow the same interstitial check as the
     * back key.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        // The ad is shown only if it has finished loading; otherwise back proceeds with no ad.
        if (mInterstitialAd.isLoaded) {
            mInterstitialAd.show()
        }
        super.onBackPressed()
    }


    private fun initViewPager() {
        // The feed URL is the category list base, then the encrypted tag, then a trailing slash.
        val URL_NEWS = Constant.URL_CATEGORY_NEWS_LIST +
                "${MCrypt().encrypt(category_tag)}/"
        val fm = supportFragmentManager
        val mViewPagerAdapter = ViewPagerAdapter(fm)
        val FMainNews = MainNews.newInstance("News", URL_NEWS)
        mViewPagerAdapter.addFragment(FMainNews, "News")
        findViewById<ViewPager>(R.id.vp).adapter = mViewPagerAdapter

    }
}
