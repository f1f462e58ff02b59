/*
 * Taps like or dislike on the first news row, waits for the app's POST to finish, then reads the
 * favorites tab; the server records votes per device, so the favorites follow the likes.
 */
package fennozo.sportnews

import android.support.v7.widget.RecyclerView
import android.view.View
import com.android.volley.Request
import fennozo.sportnews.Activity.Main2
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class LikeTest : AppTest() {
    /**
     * Lazy, so the activity is built only after setUp has run hostStart.
     */
    private val main by lazy { Robolectric.buildActivity(Main2::class.java).setup().get() }
    private val list by lazy { main.findViewById<RecyclerView>(R.id.rvNews) }

    private fun tapOnFirstRow(control: Int) {
        // Waiting for this title makes sure the news tab is showing, not favorites, before the
        // tap.
        waitUntil { list.childCount > 0 && list.titles()[0] == "Marathon record falls in Berlin" }
        ShadowToast.reset()
        var answered = false
        // Each call adds another listener; only the end of a POST sets the flag, so the feed's GET
        // reloads do not end the wait.
        Application.getInstance()!!.getRequestQueue()!!.addRequestFinishedListener<Any> { answered = answered || it.method == Request.Method.POST }
        list.getChildAt(0).findViewById<View>(control).performClick()
        waitUntil { answered }
    }

    private fun showFavorites() {
        main.findViewById<View>(R.id.tvFavorites).performClick()
        waitUntil { list.adapter!!.itemCount > 0 || main.findViewById<View>(R.id.llNoFavNews).visibility == View.VISIBLE }
    }

    @Test fun likeAddsTheNewsToFavoritesAndDislikeTakesItOff() {
        tapOnFirstRow(R.id.tvLike)
        showFavorites()
        assertEquals(listOf("Marathon record falls in Berlin"), list.titles())
        tapOnFirstRow(R.id.tvDislike)
        showFavorites()
        assertEquals(0, list.adapter!!.itemCount)
    }

    @Test fun likingTwiceShowsTheRefusal() {
        tapOnFirstRow(R.id.tvLike)
        tapOnFirstRow(R.id.tvLike)
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("You have already liked this news", ShadowToast.getTextOfLatestToast())
    }
}
