package fennozo.sportnews.Customs.Helper

import android.util.Log

import fennozo.sportnews.Customs.Utils.AddTaskListener

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONObject

object Helpers {
    /**
     * Appends into the passed ids and newsArray in place, skipping any newsId already in ids.
     */
    fun filterNewsFromResponse(response: String, ids: ArrayList<String>,
                               newsArray: JSONArray, taskListener: AddTaskListener) {
        try {
            val responseJSON = JSONObject(response)
            // A missing "success" key reads as false, so the listener is not called.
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
            // A failure mid-loop keeps the items already appended but skips the listener.
            Log.e("Tota", e.message)
        }
    }
}
