/*
 * Process-wide Application subclass. onCreate stores itself in the companion's instance,
 * initializes Mobile Ads with the app id from resources and starts OneSignal. It also owns one
 * Volley RequestQueue, created on first use, to which requests are added under a tag so that
 * cancelPendingRequests can cancel them by that tag. Callers reach it through getInstance(), which
 * returns null until onCreate has run.
 */
package fennozo.sportnews

import android.text.TextUtils
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.google.android.gms.ads.MobileAds
import com.onesignal.OneSignal

class Application : android.app.Application() {

        override fun onCreate() {
            super.onCreate()
            instance = this
            MobileAds.initialize(this, getString(R.string.adAppId))
            initOnesignal()
        }

        private fun initOnesignal() {
            // Notifications arriving while the app is in the foreground are still shown as
            // notifications, and the device unsubscribes when the user turns notifications off.
            OneSignal.startInit(this)
                    .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                    .unsubscribeWhenNotificationsAreDisabled(true)
                    .init()
        }

        private var requestQueue: RequestQueue? = null

        /**
         * Creates the queue on the first call using applicationContext, then returns the same
         * queue on every later call.
         */
        fun getRequestQueue(): RequestQueue? {
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(applicationContext)
            }
            return requestQueue
        }

        fun <T> addToRequestQueue(request: Request<T>, tag: String) {
            // An empty tag falls back to TAG, the class's simple name, so untagged requests share
            // one cancellable tag.
            request.tag = if (TextUtils.isEmpty(tag)) TAG else tag
            getRequestQueue()?.add(request)
        }

        fun <T> addToRequestQueue(request: Request<T>) {
            request.tag = TAG
            getRequestQueue()?.add(request)
        }

        /**
         * Cancels every pending request whose tag equals the given one, for example TAG for
         * requests added without a tag.
         */
        fun cancelPendingRequests(tag: Any) {
            if (getRequestQueue() != null) {
                getRequestQueue()?.cancelAll(tag)
            }
        }

    companion object {
        private var instance: Application? = null
        private val TAG = Application::class.java.simpleName
        private fun setInstance(app: Application) {
            instance = app
        }

        @Synchronized
        fun getInstance(): Application? {
            return instance
        }
    }
}
