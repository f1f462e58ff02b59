/*
 * Shared helpers: merging fetched news into a running list without repeats, showing server errors
 * as toasts, and small string, time and random-number utilities.
 */
package fennozo.sportnews.Customs.Helper

import android.content.Context
import android.util.Log
import android.widget.Toast

import com.android.volley.VolleyError

import fennozo.sportnews.Customs.Utils.AddTaskListener

import java.util.ArrayList
import java.util.Random

import org.json.JSONArray
import org.json.JSONObject

object Helpers {
    /**
     * When the response's success flag is true, appends each item from datasets whose newsId is
     * not yet in ids, records that id, then passes both collections to onTaskComplete. For
     * example, ids [a] with datasets a, b gives ids [a, b] and adds only b. Both collections are
     * changed in place, and a false success flag or a parse error skips the callback.
     */
    fun filterNewsFromResponse(response: String, ids: ArrayList<String>,
                               newsArray: JSONArray, taskListener: AddTaskListener) {
        try {
            val responseJSON = JSONObject(response)
            if(responseJSON.optBoolean("success")) {
                val dataArray = responseJSON.getJSONArray("datasets")
                for(i in 0 until dataArray.length()) {
                    val dataItem : JSONObject = dataArray.getJSONObject(i)
                    val newsId = dataItem.getString("newsId")
                    if(ids.contains(newsId)) {
                        continue
                    }

                    ids.add(newsId)
                    newsArray.put(dataItem)
                }

                taskListener.onTaskComplete(ids, newsArray)
            }
        } catch (e : Exception) {
            Log.e("Tota", e.message)
        }
    }
}

fun String.upperCaseFirstLetter(): String {
    // Throws on an empty string, since substring(0, 1) needs at least one character.
    return this.substring(0, 1).toUpperCase() + this.substring(1)
}

fun showErrorMsg(context: Context, error: VolleyError) {
    try {
        // networkResponse is null when no response arrived, which throws here and falls through to
        // the generic message.
        val responseBody = String(error.networkResponse.data, charset("utf-8"))
        val errorMsg = JSONObject(responseBody).getString("message")
        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        Toast.makeText(context, "Something Wrong, Please Try Again ${if(error.networkResponse != null) "(${error.networkResponse.statusCode})" else ""}",
                Toast.LENGTH_SHORT).show()
    }
}

fun showUnableToConnectDialogue() {
}

fun getCurrentTime(): Long {
    // Whole seconds since the epoch, with the fraction dropped.
    return System.currentTimeMillis() / 1000
}

/**
 * Picks uniformly from start to endInclusive. For example, 3..5 gives nextInt(3) + 3, which is 3,
 * 4 or 5.
 */
fun ClosedRange<Int>.random(): Int =
        (Random().nextInt((endInclusive + 1) - start) + start)
