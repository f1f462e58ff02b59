/*
 * Lazily creates one Volley request queue shared across the process. getInstance builds the sole
 * instance under a lock. The init block stores the context and builds the queue at once, so later
 * getRequestQueue calls just return it. addToRequestQueue hands each request to that same queue.
 */
package fennozo.sportnews.Customs.Utils

import android.content.Context

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

class VolleyEngine
    private constructor(context: Context) {
    private var mRequestQueue: RequestQueue? = null

    companion object {
        private lateinit var mCtx: Context
        private var mInstance: VolleyEngine? = null

        @Synchronized
        fun getInstance(context: Context): VolleyEngine {
            // Only the first caller's context is ever used, and contexts passed in later are
            // ignored.
            if (mInstance == null) {
                mInstance = VolleyEngine(context)
            }
            return mInstance!!
        }
    }

    init {
        mCtx = context
        mRequestQueue = getRequestQueue()
    }

    fun getRequestQueue(): RequestQueue {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mCtx.applicationContext)
        }
        return mRequestQueue!!
    }

    fun <T> addToRequestQueue(req: Request<T>) {
        getRequestQueue().add(req)
    }
}
