/*
 * Both public methods build a StringRequest whose listeners pass the body or the VolleyError to
 * the given VolleyCallbacks, then hand it to send for the application's shared queue; the
 * callbacks run later, once the queue has made the call.
 */
package fennozo.sportnews.Customs.Helper

import android.content.Context

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import fennozo.sportnews.Application
import fennozo.sportnews.Customs.Utils.VolleyCallbacks

/**
 * Sends string requests through the application's tagged request queue and hands the body, or
 * the VolleyError, to the callbacks.
 */
class VolleyRequests(context: Context) {

    fun getRequest(url: String, callbacks: VolleyCallbacks) {
        send(StringRequest(Request.Method.GET, url, Response.Listener { callbacks.onSuccess(it) },
                Response.ErrorListener { callbacks.onError(it) }))
    }

    fun postRequest(url: String, params: HashMap<String, String>, callbacks: VolleyCallbacks) {
        send(object : StringRequest(Request.Method.POST, url, Response.Listener { callbacks.onSuccess(it) },
                Response.ErrorListener { callbacks.onError(it) }) {
            // Volley form-encodes these entries into the POST body.
            override fun getParams(): MutableMap<String, String> = params
        })
    }

    private fun send(request: StringRequest) {
        // Throws NullPointerException if no Application instance has been set yet.
        Application.getInstance()!!.addToRequestQueue(request)
    }
}
