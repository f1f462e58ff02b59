/*
 * Drives the home screen: one MainNews page whose feed switches between the sports list and
 * favorites, tabs that open CategoryNews for other categories, and a press-back-twice exit guard.
 * The order in onCreate matters. initVars loads the colors and fonts that selectTab applies.
 * initViewPager creates FMainNews and newsUrl before initTabs wires click handlers that use them.
 * lastSelected remembers the highlighted tab, so each selection restyles only the old tab and the
 * new one.
 */
package fennozo.sportnews.Activity

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView
import android.widget.Toast
import fennozo.sportnews.Customs.Adapters.ViewPagerAdapter
import fennozo.sportnews.Customs.Helper.MCrypt
import fennozo.sportnews.Customs.Utils.Constant
import fennozo.sportnews.Fragments.MainNews
import fennozo.sportnews.R
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

class Main2 : AppCompatActivity() {
    private val mCrypt = MCrypt()
    /**
     * Null until the first selectTab call; this tab is restored to the dim, regular style when
     * another is chosen.
     */
    private var lastSelected: TextView? = null
    /**
     * Color ints stay 0 until initVars fills them from resources, so they must be loaded before
     * any tab is styled.
     */
    private var alphaWhite = 0
    private var white = 0
    private var comfortaa_regular: Typeface? = null
    private var comfortaa_bold: Typeface? = null
    private lateinit var FMainNews: MainNews
    private lateinit var newsUrl: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.content_main2)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        initAds()
        initVars()
        initViewPager()
        initTabs()
    }

    private fun initAds() {
        val adRequest = AdRequest.Builder().build()
        findViewById<AdView>(R.id.adView).loadAd(adRequest)
    }

    private fun initVars() {
        alphaWhite = ContextCompat.getColor(applicationContext, R.color.alpha_white)
        white = ContextCompat.getColor(applicationContext, R.color.white)
        comfortaa_regular = ResourcesCompat.getFont(applicationContext, R.font.comfortaa_regular)
        comfortaa_bold = ResourcesCompat.getFont(applicationContext, R.font.comfortaa_bold)
    }

    private fun initViewPager() {
        val fm = supportFragmentManager
        val viewPagerAdapter = ViewPagerAdapter(fm)

        // Same URL scheme as CategoryNews, but with the fixed tag "sports" passed through
        // mCrypt.encrypt.
        newsUrl = Constant.URL_CATEGORY_NEWS_LIST + mCrypt.encrypt("sports") + "/"
        FMainNews = MainNews.newInstance("News", newsUrl)
        viewPagerAdapter.addFragment(FMainNews, "News")
        findViewById<ViewPager>(R.id.vp).adapter = viewPagerAdapter
    }

    /**
     * News and Favorites switch the feed in place; a category tab opens CategoryNews with the tag
     * its view carries.
     */
    private fun initTabs() {
        val tvNews = findViewById<TextView>(R.id.tvNews)
        // Highlights News at start; lastSelected is still null, so only tvNews is restyled.
        selectTab(tvNews)
        tvNews.setOnClickListener {
            selectTab(tvNews)
            // Reloads the existing fragment with a new URL and title instead of replacing the
            // page.
            FMainNews.changeNewsURL(newsUrl, "News")
        }
        val tvFavorites = findViewById<TextView>(R.id.tvFavorites)
        tvFavorites.setOnClickListener {
            selectTab(tvFavorites)
            FMainNews.changeNewsURL(Constant.URL_FAVORITE_NEWS_LIST, "Favorite News")
        }
        // Each of these views must carry a String tag, since the cast below throws if the tag is
        // missing or of another type.
        for (id in listOf(R.id.tvCricket, R.id.tvPremierLeague)) {
            findViewById<View>(id).setOnClickListener {
                startActivity(Intent(this, CategoryNews::class.java).putExtra("category_tag", it.tag as String))
            }
        }
    }

    private fun selectTab(tab: TextView) {
        lastSelected?.setTextColor(alphaWhite)
        lastSelected?.typeface = comfortaa_regular
        tab.setTextColor(white)
        tab.typeface = comfortaa_bold
        lastSelected = tab
    }

    /**
     * True only during the window after a first back press.
     */
    private var doubleBackToExitPressedOnce = false
    override fun onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed()
            return
        }
        doubleBackToExitPressedOnce = true
        Toast.makeText(applicationContext, "Please click BACK again to exit.", Toast.LENGTH_SHORT).show()
        // A first press sets the flag and shows the toast. A second press within 2000 ms exits
        // through super. After the delay the flag resets, so presses further apart each only show
        // the toast again.
        Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
    }

}
