/*
 * Builds a horizontal, centered row of square dots, one per page. setIndicatorCount rebuilds the
 * row with every dot off. setIndicatorPosition then turns on the one dot at the given index, so
 * the count has to be set before the position.
 */
package com.galdaria.androidcommon.uicontrols

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

// The row of dots under the editor's pages; the dot of the page shown is on.
class PagerIndicator(context: Context,
                     private val offDrawableResourceID: Int,
                     private val onDrawableResourceID: Int,
                     private val indicatorSize: Int) : LinearLayout(context) {
    init {
        // The view is created in code rather than inflated, so it gets its id here.
        id = View.generateViewId()
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }

    fun setIndicatorCount(count: Int) {
        // The row is rebuilt from scratch, so a smaller count drops the extra dots. All the new
        // dots are off until setIndicatorPosition is called again.
        removeAllViews()
        for (i in 0 until count) {
            val indicator = ImageView(context)
            indicator.setImageResource(offDrawableResourceID)
            // Each dot is indicatorSize pixels on both sides.
            addView(indicator, LayoutParams(indicatorSize, indicatorSize))
        }
    }

    /**
     * A position outside 0 to childCount-1, such as -1, leaves every dot off.
     */
    fun setIndicatorPosition(position: Int) {
        for (i in 0 until childCount) {
            (getChildAt(i) as ImageView).setImageResource(if (i == position) onDrawableResourceID else offDrawableResourceID)
        }
    }
}
