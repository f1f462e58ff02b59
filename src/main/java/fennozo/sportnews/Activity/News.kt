/*
 * Shows news articles one per page in a swipeable pager, starting at the article the user tapped,
 * and fetches further feed pages as the user nears the end. onCreate reads the article IDs,
 * article JSON, start position, page number and feed URL from the intent, then builds the pager.
 * The page-change listener and the Volley request share newsPage and isListLoading. The listener
 * bumps the page and starts a fetch only when none is running, and the callbacks clear the flag,
 * rolling the page back on error. Leaving the screen shows an interstitial ad if one has loaded.
 */
package fennozo.sportnews.Activity

import android.os.Bundle
import android.provider.Settings
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.util.Log

import fennozo.sportnews.Customs.Adapters.NewsViewPagerAdapter
import fennozo.sportnews.Customs.Helper.Helpers
import fennozo.sportnews.Customs.Helper.MCrypt
import fennozo.sportnews.Customs.Helper.VolleyRequests
import fennozo.sportnews.Customs.Helper.getCurrentTime
import fennozo.sportnews.Customs.Helper.showErrorMsg
import fennozo.sportnews.Customs.Utils.AddTaskListener
import fennozo.sportnews.Customs.Utils.Constant
import fennozo.sportnews.Customs.Utils.VolleyCallbacks
import fennozo.sportnews.R

import com.android.volley.VolleyError
import com.eftimoff.viewpagertransformers.StackTransformer
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks

import kotlinx.android.synthetic.main.activity_news.*

import org.json.JSONArray

@Suppress("DEPRECATION")
class News : AppCompatActivity() {
    private val mCrypt = MCrypt()
    private var position: Int = 0
    /**
     * True while a page request is in flight, which stops the listener from starting a second
     * fetch.
     */
    var isListLoading: Boolean = false
    /**
     * The feed page last requested; it is incremented before each fetch and decremented again if
     * that fetch fails.
     */
    var newsPage: Int = 1
    private lateinit var deviceID: String
    private lateinit var mInterstitialAd: InterstitialAd

    lateinit var volleyRequest: VolleyRequests
    private lateinit var url_request: String
    var newsIDS = arrayListOf<String>()
    var newsArray = JSONArray()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news)

        deviceID = Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.interstitialAdUnitId)
        mInterstitialAd.loadAd(AdRequest.Builder().build())

        // The caller hands over the articles it already has, and later pages are filtered against
        // these lists.
        newsIDS = intent.getSerializableExtra(Constant.IK_NEWS_IDS) as ArrayList<String>
        val newsString = intent.getStringExtra(Constant.IK_NEWS_DATA)
        newsArray = JSONArray(newsString)

        position = intent.getIntExtra(Constant.IK_CLICK_POSITION, 0)
        newsPage = intent.getIntExtra(Constant.IK_NEWS_PAGE, 1)
        url_request = intent.getStringExtra(Constant.IK_URL)

        volleyRequest = VolleyRequests(applicationContext)
        initViewPager()
    }

    private fun volleyGetNewsFromPage() {
        isListLoading = true
        val time = mCrypt.encrypt(getCurrentTime().toString())
        // The page number follows the URL of the feed the article came from. The key is the
        // current time encrypted with MCrypt, and the device ID is sent next to it.
        val url = "$url_request$newsPage?${Constant.URL_KEY}=$time&deviceId=$deviceID"
        Log.v("Urlss", url)
        volleyRequest.getRequest(url, object : VolleyCallbacks {
            override fun onSuccess(result: String) {
                Helpers.filterNewsFromResponse(result, newsIDS, newsArray, object : AddTaskListener {
                    override fun onTaskComplete(filteredIds: Any?, filteredNews: Any?) {
                        // The helper's filtered results replace both lists before the pager is
                        // told its data changed.
                        newsIDS = filteredIds as ArrayList<String>
                        newsArray = filteredNews as JSONArray
                        vp.adapter?.notifyDataSetChanged()
                    }
                })
                isListLoading = false
            }


            override fun onError(error: VolleyError) {
                // Undoes the increment made in onPageSelected, so the next trigger retries the
                // same page.
                newsPage--
                showErrorMsg(applicationContext, error)
                isListLoading = false
            }
        })
    }

    private fun initDynamicLink() {
        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(intent)
            .addOnSuccessListener(this) { pendingDynamicLinkData ->
                if (pendingDynamicLinkData != null) {
                    pendingDynamicLinkData.link
                }
            }
            .addOnFailureListener(this) { e -> Log.w("Dynamic Faile", "getDynamicLink:onFailure", e) }
    }

    private fun initViewPager() {
        val newsPagerAdapter = NewsViewPagerAdapter(supportFragmentManager, newsArray)
        vp.adapter = newsPagerAdapter
        // The listener is attached after this jump, so opening at the tapped article does not
        // itself trigger a fetch.
        vp.setCurrentItem(position, false)
        vp.addOnPageChangeListener(onPageChangeListener)
        vp.setPageTransformer(true, StackTransformer())
    }

    private val onPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        // Loads the next page once the user gets close to the end of the list
        override fun onPageSelected(position: Int) {
            // With 20 articles the threshold is position > 16, so selecting page 17, 18 or 19
            // starts a fetch. With fewer than four articles, any selection qualifies.
            if (!isListLoading && position > newsArray.length() - 4) {
                newsPage++
                volleyGetNewsFromPage()
            }
        }

        override fun onPageScrollStateChanged(state: Int) {
        }


    }

    override fun onBackPressed() {
        // The ad is shown only if it finished loading; the activity closes either way.
        if (mInterstitialAd.isLoaded) {
            mInterstitialAd.show()
        }
        super.onBackPressed()
    }
}
