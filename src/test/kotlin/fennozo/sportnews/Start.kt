/*
 * Starts the local news server and prepares the host as AppTest does. It then finds the launcher
 * activity through the package manager, builds it from an Intent that names it, and waits for the
 * feed's rows. Finally it prints the toolbar title, the row count and the title and time of each
 * visible row.
 */
package fennozo.sportnews

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The app's start here (README): the stand-in news server on a free port, then the manifest's
 * launcher activity under Robolectric; prints what the first screen shows once its feed loads.
 * Not a test: surefire's default includes leave it out; `-Dtest=Start` runs it.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test fun start() {
        val server = newsServer()
        hostStart()
        val app = RuntimeEnvironment.getApplication()
        // The launcher class comes from the manifest, so this runs whatever activity the manifest
        // names.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component!!.className
        // asSubclass checks that the class is an Activity before buildActivity receives it.
        val activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(android.app.Activity::class.java),
                Intent().setClassName(app, launcher)).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rvNews)
        waitUntil { list.childCount > 0 }
        println("== ${activity.findViewById<Toolbar>(R.id.toolbar).title}: ${list.adapter!!.itemCount} news listed (news server on 127.0.0.1:${server.port})")
        for (i in 0 until list.childCount) {
            val row = list.getChildAt(i)
            println("  ${row.findViewById<TextView>(R.id.tvTitle).text}  [${row.findViewById<TextView>(R.id.tvTime).text}]")
        }
        server.stop()
    }
}
