/*
 * Connects a ViewPager to a PageInterface. The page count and the page views both come from the
 * interface. Each view is added to the container when it is created and removed when it is
 * destroyed, and the view itself is the key object. Changes of the primary page are passed on once
 * per change.
 */
package com.galdaria.androidcommon.uicontrols

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

import com.galdaria.androidcommon.interfaces.PageInterface

// The ViewPager adapter over the pages of a PageInterface; tells it the page shown.
class CustomPagerAdapter(context: Context, private val pageInterface: PageInterface) : PagerAdapter() {
    /**
     * Starts at -1 so that the first primary page, usually position 0, counts as a change and is
     * passed on.
     */
    private var currentPosition = -1

    override fun getCount(): Int = pageInterface.getPageCount()

    /**
     * An identity check is enough because instantiateItem returns the page view itself as the key.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = pageInterface.getPageAtIndex(position)
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        // ViewPager can call setPrimaryItem many times for the same position, so only a new
        // position reaches setPosition.
        if (position != currentPosition) {
            currentPosition = position
            pageInterface.setPosition(position)
        }
    }
}
