/*
 * Shows one news item in a detail screen, passed in as a JSON string argument. newInstance stores
 * the string, onCreate parses it into newsData, and onViewCreated binds the title, time, HTML body
 * and image. onViewCreated also wires buttons to go back, to open the news link in the WebView
 * activity, and to share. Sharing first requests a short Firebase dynamic link and falls back to
 * the long link if that request fails.
 */
package fennozo.sportnews.Fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import fennozo.sportnews.Activity.WebView
import fennozo.sportnews.Customs.Utils.Constant
import fennozo.sportnews.R

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.squareup.picasso.Picasso

import org.json.JSONObject

private const val ARG_PARAM1 = "newsDetail"

class SingleNews : Fragment() {
    private var newsData: JSONObject?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The JSONObject constructor throws JSONException if the argument is not valid JSON.
            // With no arguments, newsData stays null and the optString calls below yield null.
            newsData = JSONObject(it.getString(ARG_PARAM1))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_single_news, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            activity?.onBackPressed()
        }
        // Any exception during binding is caught and dropped, so the views after the failing step
        // stay unbound.
        try {
            view.findViewById<TextView>(R.id.tvTitle).text=newsData?.optString("newsTitle")
            view.findViewById<TextView>(R.id.tvTime).text=newsData?.optString("postAt")
            view.findViewById<ImageView>(R.id.ivNewTab).setOnClickListener {
                startActivity(Intent(context, WebView::class.java).apply {
                    putExtra(Constant.IK_TITLE, newsData?.optString("newsTitle"))
                    putExtra(Constant.IK_URL, newsData?.optString("newsLink"))
                })
            }
            view.findViewById<ImageView>(R.id.ivShare).setOnClickListener {
                generateShareLink()
            }
            // The stylesheet link goes in front of the description HTML. It resolves against the
            // assets base URL, so theme.css loads from the app's assets.
            view.findViewById<android.webkit.WebView>(R.id.wv).loadDataWithBaseURL("file:///android_asset/","<link rel=\"stylesheet\" type=\"text/css\" href=\"theme.css\" />"+newsData?.optString("newsDescription"),"text/html","UTF-8","")
            Picasso.get().load(newsData?.optString("newsFeaturedImage")).placeholder(R.drawable.loading).into(view.findViewById<ImageView>(R.id.ivNews))
        } catch (e: Exception) {
        }
    }

    private fun generateShareLink(){
        // The apn parameter names this app's package for the dynamic link.
        val longLink = "https://links.feedhost.example/?link=${newsData?.getString("newsLink")}&apn=fennozo.sportnews"
        // The listener is scoped to the host activity, so it is removed when that activity stops.
        FirebaseDynamicLinks.getInstance().createDynamicLink().setLongLink(Uri.parse(longLink)).buildShortDynamicLink().addOnCompleteListener(activity!!) {
                task ->
            if (task.isSuccessful){
                val shortLink = task.result!!.shortLink
                shareNews(shortLink.toString())
            }else{
                shareNews(longLink)
            }
        }
    }
    private fun shareNews(shareLink: String){
        startActivity(Intent().apply {
            // getString throws if newsTitle is missing, unlike the optString calls used for
            // display.
            var shareData="${newsData?.getString("newsTitle")}...\n(Sport News :- Get Latest Sport News in your Mobile) \n$shareLink"
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, shareData)
            type = "text/plain"
        })
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String) =
            SingleNews().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                }
            }
    }
}
