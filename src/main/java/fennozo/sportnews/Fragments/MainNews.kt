/*
 * Shows a scrolling, paginated news list fetched from a URL passed in the fragment arguments. Each
 * page request goes through VolleyRequests with the page number appended to that URL, plus an
 * mCrypt-encrypted current time and the device's ANDROID_ID. The response is handed to
 * Helpers.filterNewsFromResponse with the current ids and newsArray, and the lists it returns
 * replace them and are pushed to NewsListAdapter. Reaching the last item loads the next page,
 * swipe-refresh or the try-again button restart from page 1, and isListLoading blocks
 * scroll-triggered loads until hideProgressBar clears it. Tapping an item opens the News activity
 * with the loaded data.
 */
package fennozo.sportnews.Fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast

import fennozo.sportnews.Activity.News
import fennozo.sportnews.Customs.Adapters.NewsListAdapter
import fennozo.sportnews.Customs.Helper.Helpers
import fennozo.sportnews.Customs.Helper.MCrypt
import fennozo.sportnews.Customs.Helper.VolleyRequests
import fennozo.sportnews.Customs.Helper.getCurrentTime
import fennozo.sportnews.Customs.Helper.random
import fennozo.sportnews.Customs.Helper.showErrorMsg
import fennozo.sportnews.Customs.Utils.AddTaskListener
import fennozo.sportnews.Customs.Utils.Constant
import fennozo.sportnews.Customs.Utils.OnInteractWithNewsList
import fennozo.sportnews.Customs.Utils.VolleyCallbacks
import fennozo.sportnews.R

import com.android.volley.VolleyError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar

import org.json.JSONArray
import org.json.JSONObject

/**
 * A simple [Fragment] subclass.
 * Use the [MainNews.newInstance] factory method to
 * create an instance of this fragment.
 */
class MainNews : Fragment() {
    /**
     * Besides being stored, it is only compared with "Favorite News" to decide whether an empty
     * result shows the no-favourites layout.
     */
    private var title: String? = null
    /**
     * The page number is appended directly after this string, so page 3 yields "<url>3?<key>=...".
     */
    private var newsListUrl: String? = null
    /**
     * Starts at 1, is incremented before a scroll-triggered load and decremented again if that
     * load fails.
     */
    internal var newsPage = 1
    private lateinit var mInterstitialAd: InterstitialAd
    lateinit var layoutManager: LinearLayoutManager
    private lateinit var newsListAdapter: NewsListAdapter

    /**
     * Set true when a request starts and false in hideProgressBar, so repeated scroll events near
     * the end request a page only once.
     */
    var isListLoading = false
    lateinit var mContext: Context

    lateinit var volleyRequest: VolleyRequests

    private val mCrypt = MCrypt()
    /**
     * ids and newsArray are replaced wholesale by the filter callback and refreshPage, never
     * mutated here, and both are passed to News on item taps.
     */
    var ids: ArrayList<String> = arrayListOf<String>()
    var newsArray: JSONArray = JSONArray()
    /**
     * Sent with every list, like and dislike request.
     */
    private lateinit var deviceID: String

    private val onListScroll = object : RecyclerView.OnScrollListener() {
        // Runs on every scroll event, but loads only when the last adapter item is visible: with
        // 20 items, that is when findLastVisibleItemPosition returns 19.
        override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if (!isListLoading) {
                if (layoutManager.itemCount - 1 == layoutManager.findLastVisibleItemPosition()) {
                    val pb: SmoothProgressBar = view!!.findViewById(R.id.pb)
                    pb.visibility = View.VISIBLE
                    // Incremented before the request so the URL targets the next page; the error
                    // handler undoes this.
                    newsPage++
                    volleyGetNewsFromPage()
                }
            }
        }
    }

    private val onInteractWithList = object : OnInteractWithNewsList {
        override fun likeEvent(newsId: String) {
            // Only the mCrypt output of the id is appended to the endpoint, not the plain id.
            val encryptedId = mCrypt.encrypt(newsId)
            val url = Constant.URL_LIKE_NEWS + encryptedId
            volleyLikeOrDislikeEvent(url)
        }

        override fun dislikeEvent(newsId: String) {
            val encryptedId = mCrypt.encrypt(newsId)
            val url = Constant.URL_DISLIKE_NEWS + encryptedId
            volleyLikeOrDislikeEvent(url)
        }

        override fun onClickOnItem(position: Int) {
            // Passes the whole loaded list, the tapped position, the current page and the list
            // URL, so News receives the same items and paging state.
            val i = Intent(activity, News::class.java)
            i.putExtra(Constant.IK_NEWS_IDS, ids)
            i.putExtra(Constant.IK_NEWS_DATA, newsArray.toString())

            i.putExtra(Constant.IK_CLICK_POSITION, position)
            i.putExtra(Constant.IK_NEWS_PAGE, newsPage)
            i.putExtra(Constant.IK_URL, newsListUrl)
            startActivity(i)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are set only by newInstance; a fragment created another way keeps a null title
        // and URL.
        if (arguments != null) {
            title = arguments!!.getString(ARG_PARAM1)
            newsListUrl = arguments!!.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_main_news, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Setup happens here rather than in onCreate because it needs both the context and the
        // inflated view.
        mContext = context!!
        deviceID = Settings.Secure.getString(mContext.contentResolver, Settings.Secure.ANDROID_ID)
        volleyRequest = VolleyRequests(mContext)

        val rvNews : RecyclerView= this.view!!.findViewById(R.id.rvNews)
        rvNews.layoutManager = LinearLayoutManager(rvNews.context, LinearLayoutManager.VERTICAL, false)

        // The adapter starts with the current newsArray; later arrays reach it only through
        // setItems in adaptNewsToRecyclerView.
        rvNews.adapter = NewsListAdapter(newsArray, onInteractWithList)

        rvNews.addOnScrollListener(onListScroll)

        initAd()
        // Read back from the RecyclerView so the fields used by the scroll listener and callbacks
        // are the instances just attached.
        layoutManager = this.view!!.findViewById<RecyclerView>(R.id.rvNews).layoutManager as LinearLayoutManager
        newsListAdapter = this.view!!.findViewById<RecyclerView>(R.id.rvNews).adapter as NewsListAdapter

        // refresh data when refresh layout refreshed
        val refreshLayout:SwipeRefreshLayout = this.view!!.findViewById(R.id.srl)
        refreshLayout.setOnRefreshListener {
            refreshPage()
        }
        val mButton:Button = this.view!!.findViewById(R.id.btnTryAgain)
        mButton.setOnClickListener {
            this.view!!.findViewById<LinearLayout>(R.id.llTryAgain).visibility = View.GONE
            this.view!!.findViewById<LinearLayout>(R.id.llLoading).visibility = View.VISIBLE
            refreshPage()
        }

        // First page load. Later loads come from scrolling, swipe-refresh, try-again or
        // changeNewsURL.
        volleyGetNewsFromPage()
    }

    //change news url
    fun changeNewsURL(url: String, title: String = "News") {
        // The full-screen loader is shown, refreshPage resets the state, and
        // adaptNewsToRecyclerView then pushes the now-empty newsArray to clear the visible list.
        view!!.findViewById<LinearLayout>(R.id.llLoading).visibility = View.VISIBLE
        this.title = title
        this.newsListUrl = url
        refreshPage()
        adaptNewsToRecyclerView()
        volleyGetNewsFromPage()
    }

    /**
     * Resets pagination to page 1 and empties the known ids. The adapter still holds the old array
     * and keeps showing it until the response's callback pushes the new one.
     */
    private fun refreshPage() {
        ids.clear()
        newsArray = JSONArray()
        newsPage = 1
        volleyGetNewsFromPage()
    }

    private fun volleyLikeOrDislikeEvent(url: String) {
        // The same encrypted time and device id that the list GET puts in its query string are
        // sent here as POST parameters.
        val time = mCrypt.encrypt(getCurrentTime().toString())
        val params: HashMap<String, String>  = hashMapOf(Constant.URL_KEY to time,
            "deviceId" to deviceID
        )
        volleyRequest.postRequest(url, params, object : VolleyCallbacks {
            override fun onSuccess(resultResponse: String) {
                try {
                    val jsonObject = JSONObject(resultResponse)
                    // A refusal arrives as success=false with a message, which is toasted. An
                    // unparseable body or missing key throws JSONException, which the empty catch
                    // ignores.
                    if (!jsonObject.getBoolean("success")) {
                        Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {}
            }

            override fun onError(error: VolleyError) {
                showErrorMsg(mContext, error)
            }
        })
    }

    /**
     * Called after every page response, success or error. The try swallows the exception from
     * view!! when a response arrives after the view is destroyed.
     */
    internal fun hideProgressBar() {
        try {
            if (view!!.findViewById<LinearLayout>(R.id.llLoading).visibility == View.VISIBLE) {
                view!!.findViewById<LinearLayout>(R.id.llLoading).visibility = View.GONE
            }
            if (view!!.findViewById<SwipeRefreshLayout>(R.id.srl).isRefreshing) {
                view!!.findViewById<SwipeRefreshLayout>(R.id.srl).isRefreshing = false
            }
            isListLoading = false
            view!!.findViewById<SmoothProgressBar>(R.id.pb).visibility = View.GONE
        } catch (e: Exception) {}

    }

    /**
     * It reads newsPage and newsListUrl at call time, so callers must set them before calling.
     */
    private fun volleyGetNewsFromPage() {
        // show an ad at random
        if ((0..10).random() == 5) {
            // Happens only when the imported random helper picks 5 from 0..10, and showAd still
            // requires a loaded ad.
            showAd()
        }
        // Hide the layout for no favorite news
        view!!.findViewById<LinearLayout>(R.id.llNoFavNews).visibility = View.GONE

        isListLoading = true

        val time = mCrypt.encrypt(
            getCurrentTime().toString()
        )

        // With newsListUrl "…/list/" and newsPage 2, this builds "…/list/2?<URL_KEY>=<encrypted
        // time>&deviceId=<id>".
        val url = "$newsListUrl$newsPage?${Constant.URL_KEY}=${time}&deviceId=$deviceID"

        volleyRequest.getRequest(url, object: VolleyCallbacks {
            override fun onSuccess(resultResponse: String) {
                // The filter receives the current ids and newsArray and reports new versions
                // through onTaskComplete, which replaces both fields and refreshes the adapter.
                Helpers.filterNewsFromResponse(resultResponse, ids, newsArray, object : AddTaskListener {
                    override fun onTaskComplete(filteredIds: Any?, filteredNews: Any?) {
                        ids = filteredIds as ArrayList<String>
                        newsArray = filteredNews as JSONArray
                        adaptNewsToRecyclerView()
                    }
                })
                // The "Favorite News" title comes from newInstance or changeNewsURL; for any other
                // title, an empty list shows nothing special.
                if (this@MainNews.newsArray.length() == 0 && this@MainNews.title == "Favorite News") {
                    view?.findViewById<LinearLayout>(R.id.llNoFavNews)?.visibility = View.VISIBLE
                }
                hideProgressBar()
            }

            override fun onError(error: VolleyError) {
                // The try-again panel appears only when nothing is listed yet; if items are
                // already shown, a failed next-page load just shows the error message.
                if (newsListAdapter.itemCount == 0) {
                    view?.findViewById<LinearLayout>(R.id.llTryAgain)?.visibility = View.VISIBLE
                }
                showErrorMsg(mContext, error)
                // Reverts the increment from onScrolled so the next scroll asks for the same page
                // again; page 1 is never lowered to 0.
                if (newsPage != 1) {
                    newsPage--
                }
                hideProgressBar()
            }
        })

    }

    private fun initAd() {
        // The listener requests a fresh ad after each close, so showAd can find one loaded next
        // time.
        mInterstitialAd = InterstitialAd(context)
        mInterstitialAd.adUnitId = getString(R.string.interstitialAdUnitId)
        val adRequest = AdRequest.Builder().build()
        mInterstitialAd.loadAd(adRequest)
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                super.onAdClosed()
                mInterstitialAd.loadAd(AdRequest.Builder().build())
            }
        }
    }

    private fun showAd() {
        // Does nothing if no ad has finished loading.
        if (mInterstitialAd.isLoaded) {
            mInterstitialAd.show()
        }
    }

    internal fun adaptNewsToRecyclerView() {
        // Needed because refreshPage and the filter callback assign new JSONArray objects that the
        // adapter would not otherwise see.
        newsListAdapter.setItems(newsArray)
        newsListAdapter.notifyDataSetChanged()
    }

    companion object {
        private const val ARG_PARAM1 = "Title"
        private const val ARG_PARAM2 = "NEWS_LIST_URL"


        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment MainNews.
         */
        @JvmStatic
        fun newInstance(title: String, news_list_url: String): MainNews {
            // Title and URL travel in the arguments bundle and are read back in onCreate under
            // ARG_PARAM1 and ARG_PARAM2.
            val fragment = MainNews()
            val args = Bundle()
            args.putString(ARG_PARAM1, title)
            args.putString(ARG_PARAM2, news_list_url)
            fragment.arguments = args
            return fragment
        }
    }

}
