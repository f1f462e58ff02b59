/*
 * Result callback for a Volley request. onError defaults to doing nothing, so implementers must
 * supply only onSuccess.
 */
package fennozo.sportnews.Customs.Utils

import com.android.volley.VolleyError

interface VolleyCallbacks {
    fun onSuccess(result:String)
    fun onError(error:VolleyError){}
}
