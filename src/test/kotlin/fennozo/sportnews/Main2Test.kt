/*
 * Checks Main2 as the launcher screen: the toolbar, the ad and the first feed page, switching
 * between the news and favorites tabs, a category tab opening CategoryNews, and back needing two
 * presses within two seconds to close the app.
 */
package fennozo.sportnews

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView
import com.google.android.gms.ads.AdView
import fennozo.sportnews.Activity.CategoryNews
import fennozo.sportnews.Activity.Main2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class Main2Test : AppTest() {
    private val main by lazy { Robolectric.buildActivity(Main2::class.java).setup().get() }
    private val list by lazy { main.findViewById<RecyclerView>(R.id.rvNews) }

    @Test fun launcherStartsThroughTheApplicationAndListsTheFeed() {
        assertTrue(main.application is Application)
        assertEquals("Sport News", main.findViewById<Toolbar>(R.id.toolbar).title)
        assertTrue(main.findViewById<AdView>(R.id.adView).adUnitId.isNotEmpty())
        waitUntil { list.childCount > 0 }
        assertEquals("Marathon record falls in Berlin", list.titles()[0])
    }

    @Test fun newsAndFavoritesTabsSwitchTheFeed() {
        val news = main.findViewById<TextView>(R.id.tvNews)
        val favorites = main.findViewById<TextView>(R.id.tvFavorites)
        // The selected tab is drawn in white and the other in alpha_white.
        assertEquals(main.getColor(R.color.white), news.currentTextColor)
        favorites.performClick()
        assertEquals(main.getColor(R.color.white), favorites.currentTextColor)
        assertEquals(main.getColor(R.color.alpha_white), news.currentTextColor)
        // A fresh server and device have no likes, so the favorites tab ends on the empty view.
        waitUntil { main.findViewById<View>(R.id.llNoFavNews).visibility == View.VISIBLE }
        assertEquals(0, list.adapter!!.itemCount)
        news.performClick()
        // Back on the news tab, the first page of 10 rows loads again.
        waitUntil { list.adapter!!.itemCount == 10 }
        assertEquals(View.GONE, main.findViewById<View>(R.id.llNoFavNews).visibility)
    }

    @Test fun aCategoryTabOpensItsScreenAndUpLeavesIt() {
        main.findViewById<View>(R.id.tvPremierLeague).performClick()
        // Main2 only starts the category screen through an Intent, so the test builds CategoryNews
        // from that Intent.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(CategoryNews::class.java.name, intent.component!!.className)
        val category = Robolectric.buildActivity(CategoryNews::class.java, intent).setup().get()
        assertEquals("Premier league", category.findViewById<TextView>(R.id.tvTitle).text)
        val categoryList = category.findViewById<RecyclerView>(R.id.rvNews)
        waitUntil { categoryList.childCount > 0 }
        // Only the two news items of that category are listed.
        assertEquals(listOf("Late winner settles the derby", "Keeper saves two penalties"), categoryList.titles())
        category.onSupportNavigateUp()
        assertTrue(category.isFinishing)
    }

    @Test fun backClosesOnlyWhenPressedTwiceWithinTwoSeconds() {
        main.onBackPressed()
        assertEquals("Please click BACK again to exit.", ShadowToast.getTextOfLatestToast())
        // Moves the looper clock past the two-second window, so the next press counts as a first
        // press again and only shows the toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        main.onBackPressed()
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
