/*
 * Opens the News pager by tapping a row of Main2's feed, then checks that it starts at the tapped
 * article, appends the next feed page near the end, and that its open, share and back controls
 * work. Every test first calls openArticle, which sets the lateinit news that pager and page()
 * read.
 */
package fennozo.sportnews

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import fennozo.sportnews.Activity.Main2
import fennozo.sportnews.Activity.News
import fennozo.sportnews.Activity.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ArticleTest : AppTest() {
    private lateinit var news: News
    /**
     * Lazy, so it is read only after openArticle has set news; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private val pager by lazy { news.findViewById<ViewPager>(R.id.vp) }

    /** Taps the row at position in the sports feed of Main2 and opens the pager it starts. */
    private fun openArticle(position: Int) {
        val main = Robolectric.buildActivity(Main2::class.java).setup().get()
        val list = main.findViewById<RecyclerView>(R.id.rvNews)
        waitUntil { list.childCount > position }
        list.getChildAt(position).performClick()
        // nextStartedActivity returns the Intent that the tap started, so News is built with the
        // extras Main2 gave it.
        news = Robolectric.buildActivity(News::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    /**
     * Asks the adapter for the item at currentItem and takes its Fragment's view, which must
     * already exist or !! throws.
     */
    private fun page(): View = (pager.adapter!!.instantiateItem(pager, pager.currentItem) as Fragment).view!!

    @Test fun thePagerOpensAtTheTappedArticle() {
        openArticle(2)
        assertEquals(2, pager.currentItem)
        val page = page()
        assertEquals("Cycling team wins the time trial", page.findViewById<TextView>(R.id.tvTitle).text)
        assertEquals("2026-12-14 14:00", page.findViewById<TextView>(R.id.tvTime).text)
        // The shadow records the last loadDataWithBaseURL call; with the asset base URL, the
        // theme.css named in the HTML is read from the app's assets.
        val html = shadowOf(page.findViewById<android.webkit.WebView>(R.id.wv)).lastLoadDataWithBaseURL
        assertEquals("file:///android_asset/", html.baseUrl)
        assertTrue(html.data.contains("theme.css") && html.data.contains("<p>Cycling team wins the time trial.</p>"))
        val image = page.findViewById<ImageView>(R.id.ivNews)
        // Picasso sets the image asynchronously, so the test waits until a bitmap 120 pixels wide
        // is shown.
        waitUntil { (image.drawable as? BitmapDrawable)?.bitmap?.width == 120 }
    }

    @Test fun nearTheEndThePagerAddsTheNextPageOfTheSameFeed() {
        openArticle(0)
        // Page 9 of 10 counts as near the end, so the pager should request the feed's next page;
        // 12 items afterwards means two more arrived.
        pager.currentItem = 8
        waitUntil { !news.isListLoading }
        assertEquals(12, pager.adapter!!.count)
        assertEquals("sports", news.newsArray.getJSONObject(11).getString("category"))
    }

    @Test fun openShowsTheOriginalInTheWebViewScreen() {
        openArticle(0)
        page().findViewById<View>(R.id.ivNewTab).performClick()
        // WebView here is the app's activity, so the widget is written out as
        // android.webkit.WebView.
        val web = Robolectric.buildActivity(WebView::class.java, shadowOf(news).nextStartedActivity).setup().get()
        assertEquals("Marathon record falls in Berlin", web.findViewById<TextView>(R.id.tvTitle).text)
        assertEquals("http://stories.feedhost.example/1/", shadowOf(web.findViewById<android.webkit.WebView>(R.id.wv)).lastLoadedUrl)
        web.onSupportNavigateUp()
        assertTrue(web.isFinishing)
    }

    @Test fun shareSendsTheTitleAndTheLongLink() {
        openArticle(0)
        page().findViewById<View>(R.id.ivShare).performClick()
        var sent: Intent? = null
        // nextStartedActivity hands out each Intent only once, so the first non-null one is kept
        // in sent.
        waitUntil { shadowOf(news).nextStartedActivity?.also { sent = it } != null }
        assertEquals(Intent.ACTION_SEND, sent!!.action)
        val text = sent!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.startsWith("Marathon record falls in Berlin..."))
        assertTrue(text.endsWith("?link=http://stories.feedhost.example/1/&apn=fennozo.sportnews"))
    }

    @Test fun backControlLeavesThePager() {
        openArticle(0)
        page().findViewById<View>(R.id.ivBack).performClick()
        assertTrue(news.isFinishing)
    }
}
