package fennozo.sportnews

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import com.google.android.gms.ads.AdView
import fennozo.sportnews.Activity.Main2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class Main2Test : AppTest() {
    @Test fun launcherStartsThroughTheApplicationAndListsTheFeed() {
        val main = Robolectric.buildActivity(Main2::class.java).setup().get()
        assertTrue(main.application is Application)
        assertEquals("Sport News", main.findViewById<Toolbar>(R.id.toolbar).title)
        assertTrue(main.findViewById<AdView>(R.id.adView).adUnitId.isNotEmpty())
        val list = main.findViewById<RecyclerView>(R.id.rvNews)
        waitUntil { list.childCount > 0 }
        assertEquals("Marathon record falls in Berlin", list.titles()[0])
    }
}
