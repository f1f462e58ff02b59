/*
 * Pages through news items, building one SingleNews fragment per position from that item's JSON
 * text. FragmentStatePagerAdapter calls getItem again whenever a destroyed page has to be
 * recreated.
 */
package fennozo.sportnews.Customs.Adapters

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import fennozo.sportnews.Fragments.SingleNews

import org.json.JSONArray

class NewsViewPagerAdapter(fragmentManager: FragmentManager, private val newsArray: JSONArray)
    : FragmentStatePagerAdapter(fragmentManager) {

    override fun getItem(position : Int) : Fragment {
        return SingleNews.newInstance(newsArray.get(position).toString())
    }

    override fun getCount(): Int = newsArray.length()

}
