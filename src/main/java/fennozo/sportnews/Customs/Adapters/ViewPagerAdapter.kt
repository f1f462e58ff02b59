/*
 * Serves a list of fragments with tab titles to a pager. addFragment appends to both lists
 * together, so titles[i] labels fragments[i].
 */
package fennozo.sportnews.Customs.Adapters

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import java.util.ArrayList

class ViewPagerAdapter(manager: FragmentManager) :
        FragmentPagerAdapter(manager) {
    /**
     * Both lists are public and mutable, and adding to only one breaks the index match that
     * getPageTitle relies on.
     */
    val fragments = ArrayList<Fragment>()
    val titles = ArrayList<String>()

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence? = titles[position]

    fun addFragment(fragment: Fragment, title: String) {
        fragments.add(fragment)
        titles.add(title)
    }
}
