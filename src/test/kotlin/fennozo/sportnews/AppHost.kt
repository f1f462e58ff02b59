/*
 * Sets up the tests: hostStart prepares what the app expects of Android, newsServer starts a local
 * news server and points this JVM's HTTP proxy at it, AppTest gives each test its own server and
 * stops it afterwards, and waitUntil drives the main looper while requests finish.
 */
package fennozo.sportnews

import android.os.Looper
import android.provider.Settings
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.google.firebase.FirebaseApp
import com.squareup.picasso.PicassoProvider
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.NewsServer
import java.io.File
import java.time.Duration

/** What Android does for the app before its first screen: a device id, the manifest's content providers. */
fun hostStart() {
    Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "device-1")
    // initializeApp throws if a default FirebaseApp already exists, so instances left by earlier
    // tests are cleared first.
    FirebaseApp.clearInstancesForTest()
    FirebaseApp.initializeApp(RuntimeEnvironment.getApplication())
    Robolectric.setupContentProvider(PicassoProvider::class.java)
}

fun newsServer() = NewsServer(File("stubs/news.json")).startAsProxy()

/** A test of the app as its host runs it, against the stand-in news server. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    // JUnit creates a new instance for each test, so each test gets a server on a fresh port; the
    // field is a var so a test can replace the server and tearDown stops the new one.
    var server = newsServer()

    @Before fun setUp() = hostStart()
    @After fun tearDown() = server.stop()
}

/** Runs the main looper, clock included, until the condition holds; fails after ten seconds. */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        // idleFor advances the main looper's clock by 50 ms and runs whatever became due; the
        // sleep gives network threads time to work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }
}

fun RecyclerView.titles() = (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.tvTitle).text.toString() }
