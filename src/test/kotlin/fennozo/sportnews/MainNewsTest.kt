/*
 * Covers MainNews, the first fragment of Main2: the first page of 10 distinct items, paging up to
 * 12 items and then stopping, pull to refresh, the try-again view while the server is down, a
 * failure after the screen has closed, and the message of an error answer.
 */
package fennozo.sportnews

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import fennozo.sportnews.Activity.Main2
import fennozo.sportnews.Customs.Utils.Constant
import fennozo.sportnews.Fragments.MainNews
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.net.InetAddress
import java.net.ServerSocket

/**
 * In native graphics mode Robolectric really draws bitmaps, so getPixel returns rendered colours.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainNewsTest : AppTest() {
    /**
     * Not lazy: buildActivity only creates the controller, and each test runs setup itself, after
     * stopping the server if the test needs that.
     */
    private val main = Robolectric.buildActivity(Main2::class.java)
    private val list by lazy { main.get().findViewById<RecyclerView>(R.id.rvNews) }
    private val feed by lazy { main.get().supportFragmentManager.fragments[0] as MainNews }

    /** Scrolls to the last row, as a drag would. */
    private fun scrollToEnd() = list.scrollBy(0, 100_000)

    private fun start() = main.setup().also { waitUntil { list.childCount > 0 } }

    @Test fun firstPageListsEachNewsOnceWithTimeAndRoundedThumbnail() {
        start()
        assertEquals(10, feed.newsArray.length())
        assertEquals(10, feed.ids.toSet().size)
        val row = list.getChildAt(0)
        assertEquals("2026-12-14 20:00", row.findViewById<TextView>(R.id.tvTime).text)
        val thumb = row.findViewById<ImageView>(R.id.ivNews)
        waitUntil { (thumb.drawable as? BitmapDrawable)?.bitmap?.width == 120 }
        val bitmap = (thumb.drawable as BitmapDrawable).bitmap
        // Pixel (0, 0) lies outside the rounded corner, so it is transparent.
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)))
        assertEquals(Color.rgb(46, 125, 50), bitmap.getPixel(60, 40))
    }

    @Test fun scrollingToTheLastRowAppendsTheNextPageUntilTheEnd() {
        start()
        scrollToEnd()
        assertEquals(View.VISIBLE, feed.view!!.findViewById<View>(R.id.pb).visibility)
        waitUntil { feed.newsArray.length() == 12 && !feed.isListLoading }
        scrollToEnd()
        // The third page comes back empty: newsPage reaches 3 but the list stays at 10 + 2 = 12
        // items.
        waitUntil { feed.newsPage == 3 && !feed.isListLoading }
        assertEquals(12, list.adapter!!.itemCount)
    }

    @Test fun pullToRefreshReloadsTheFirstPage() {
        start()
        scrollToEnd()
        waitUntil { feed.newsArray.length() == 12 && !feed.isListLoading }
        val srl = feed.view!!.findViewById<SwipeRefreshLayout>(R.id.srl)
        srl.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(srl)
                as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitUntil { !srl.isRefreshing }
        assertEquals(10, list.adapter!!.itemCount)
        assertEquals(1, feed.newsPage)
    }

    @Test fun tryAgainShowsWhileTheServerIsDownAndReloadsOnceItIsBack() {
        server.stop()
        main.setup()
        val tryAgain = feed.view!!.findViewById<View>(R.id.llTryAgain)
        waitUntil { tryAgain.visibility == View.VISIBLE }
        assertEquals("Something Wrong, Please Try Again ", ShadowToast.getTextOfLatestToast())
        // The new server gets a new port, and startAsProxy points the proxy at it.
        server = newsServer()
        feed.view!!.findViewById<View>(R.id.btnTryAgain).performClick()
        assertEquals(View.GONE, tryAgain.visibility)
        waitUntil { list.childCount > 0 }
    }

    @Test fun aFirstPageThatFailsAfterTheScreenIsLeftOnlyShowsTheError() {
        server.stop()
        // Connections to this socket wait in its backlog but are never accepted or answered, so
        // the first-page request hangs.
        val stalled = ServerSocket(0, 5, InetAddress.getLoopbackAddress())
        System.setProperty("http.proxyPort", stalled.localPort.toString())
        // The screen runs through its whole lifecycle while the request is still pending; closing
        // the socket afterwards makes that request fail.
        main.setup().pause().stop().destroy()
        stalled.close()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
    }

    @Test fun anErrorAnswerShowsItsMessage() {
        start()
        feed.changeNewsURL(Constant.BASE_URL + "getTopNews/")
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        // The message holds the requested path, with page 1 included.
        assertEquals("Unknown API: /ENews/getTopNews/1", ShadowToast.getTextOfLatestToast())
    }
}
