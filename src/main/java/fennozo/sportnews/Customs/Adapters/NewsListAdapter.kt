/*
 * Shows a JSONArray of news items in a RecyclerView. Each row inflates view_main_news_list, and
 * bindItems fills in the title, the time and a rounded thumbnail loaded by Picasso from the item
 * at that position. Taps on the row are passed to the OnInteractWithNewsList callback with the
 * row's position, and taps on like and dislike with the item's newsId. setItems swaps the array
 * without notifying the adapter, so the list only redraws when the caller notifies it.
 */
package fennozo.sportnews.Customs.Adapters

import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import fennozo.sportnews.Customs.Helper.RoundImgCorners
import fennozo.sportnews.Customs.Utils.OnInteractWithNewsList
import fennozo.sportnews.R

import com.squareup.picasso.Picasso

import org.json.JSONArray
import org.json.JSONObject

class NewsListAdapter(private var newsList: JSONArray,
                      private var onInteractWithNewsList: OnInteractWithNewsList)
    : RecyclerView.Adapter<NewsListAdapter.ViewHolder>() {

    //region : adapter
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_main_news_list, parent, false)
        return ViewHolder(v)
    }

    fun setItems(items : JSONArray) {
        newsList = items
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bindItems(holder.itemView, position)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    //endregion

    // region : private methods
    private fun bindItems(itemView: View, position: Int) {
        try {
            // The position is captured when the row is bound, so the callback receives the index
            // into newsList at that moment.
            itemView.setOnClickListener {
                onInteractWithNewsList.onClickOnItem(position)
            }

            val item: JSONObject = newsList.getJSONObject(position)
            // The newsId is read when the button is tapped, inside the click handler, so an error
            // there is not caught by this try.
            itemView.findViewById<View>(R.id.tvLike).setOnClickListener {
                onInteractWithNewsList.likeEvent(item.getString("newsId"))
            }
            itemView.findViewById<View>(R.id.tvDislike).setOnClickListener {
                onInteractWithNewsList.dislikeEvent(item.getString("newsId"))
            }

            itemView.findViewById<TextView>(R.id.tvTitle).text = item.getString("newsTitle")
            itemView.findViewById<TextView>(R.id.tvTime).text = item.getString("postAt")
            val newsImage = item.getString("newsThumbImage")
            // Picasso shows the loading drawable until the image arrives and puts the result into
            // ivNews, which the row may reuse.
            Picasso.get().load(newsImage)
                    .placeholder(R.drawable.loading)
                    .transform(RoundImgCorners(30, 0))
                    .into(itemView.findViewById<ImageView>(R.id.ivNews))

        } catch (e: Throwable) {
            Log.v("ex", e.message)
        }
    }

    /**
     * The count follows whichever array is current, including one passed to setItems.
     */
    override fun getItemCount() = newsList.length()
    //endregion
}
