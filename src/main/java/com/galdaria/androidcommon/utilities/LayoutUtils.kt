/*
 * Provides layout helpers of two kinds: conversions between density-independent and physical pixel
 * values using the context's display metrics, and shortcuts that add anchor connections to a
 * ConstraintSet. The conversion functions return 0 when given a null context. The two conversions
 * round differently, so converting a value there and back need not return the original. The
 * constraint helpers only call connect on the set they are handed, with no margin argument.
 * Nothing reaches a view until the caller applies that set to a ConstraintLayout.
 */
package com.galdaria.androidcommon.utilities

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue

import androidx.constraintlayout.widget.ConstraintSet

import kotlin.math.ceil

object LayoutUtils {

    /**
     * Rounds up with ceil, so a fractional pixel count becomes the next whole pixel. For example,
     * 5 dp at density 1.5 gives 7.5, which becomes 8 px. A null context yields 0.
     */
    fun pixelValueForDIPValue(context: Context?, dIPValue : Int): Int {
        var pixelValue = 0
        if(context!=null) {
            val r: Resources = context.getResources()
            pixelValue = ceil(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    dIPValue.toFloat(),
                    r.displayMetrics
                ).toDouble()
            ).toInt()
        }
        return pixelValue
    }

    /**
     * Divides by density and truncates with toInt. For example, 8 px at density 1.5 gives 5.33,
     * which becomes 5 dp, while 7 px gives 4.67, which becomes 4. A null context yields 0.
     */
    fun dIPValueForPixelValue(context: Context?, pixelValue : Int): Int {
        var dIPValue = 0
        if(context!=null){
            val r: Resources = context.getResources()
            dIPValue = (pixelValue / r.displayMetrics.density).toInt()
        }
        return dIPValue
    }

    /**
     * Uses the absolute LEFT and RIGHT anchors rather than START and END, so these connections do
     * not mirror in right-to-left layouts.
     */
    fun constrainViewToParentLeft(viewID: Int, constraintSet: ConstraintSet) {
        constraintSet.connect(
            viewID,
            ConstraintSet.LEFT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.LEFT
        )
    }

    fun constrainViewToParentRight(viewID: Int, constraintSet: ConstraintSet) {
        constraintSet.connect(
            viewID,
            ConstraintSet.RIGHT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.RIGHT
        )
    }

    /**
     * Connecting both horizontal sides to the parent lets ConstraintLayout place the view between
     * them, using the set's horizontal bias.
     */
    fun constrainViewToParentLeftAndRight(viewID: Int, constraintSet: ConstraintSet) {
        constraintSet.connect(
            viewID,
            ConstraintSet.LEFT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.LEFT
        )
        constraintSet.connect(
            viewID,
            ConstraintSet.RIGHT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.RIGHT
        )
    }

    fun constrainViewToParentTop(viewID: Int, constraintSet: ConstraintSet) {
        constraintSet.connect(viewID, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
    }

    fun constrainViewToParentBottom(viewID: Int, constraintSet: ConstraintSet) {
        constraintSet.connect(
            viewID,
            ConstraintSet.BOTTOM,
            ConstraintSet.PARENT_ID,
            ConstraintSet.BOTTOM
        )
    }

    /**
     * Connecting both vertical sides to the parent lets ConstraintLayout place the view between
     * them, using the set's vertical bias.
     */
    fun constrainViewToParentTopAndBottom(viewID: Int, constraintSet: ConstraintSet) {
        constraintSet.connect(viewID, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        constraintSet.connect(
            viewID,
            ConstraintSet.BOTTOM,
            ConstraintSet.PARENT_ID,
            ConstraintSet.BOTTOM
        )
    }

    /**
     * Pins all four sides to the matching parent sides, combining the top-and-bottom and
     * left-and-right helpers in one call.
     */
    fun constrainViewToParentTopBottomLeftRight(viewID: Int, constraintSet: ConstraintSet) {
        constraintSet.connect(
            viewID,
            ConstraintSet.TOP,
            ConstraintSet.PARENT_ID,
            ConstraintSet.TOP
        )
        constraintSet.connect(
            viewID,
            ConstraintSet.BOTTOM,
            ConstraintSet.PARENT_ID,
            ConstraintSet.BOTTOM
        )
        constraintSet.connect(
            viewID,
            ConstraintSet.LEFT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.LEFT
        )
        constraintSet.connect(
            viewID,
            ConstraintSet.RIGHT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.RIGHT
        )
    }

    /**
     * viewID1 is the view that gets the constraint and viewID2 is its anchor. Each ConstrainType
     * name gives viewID1's side first and viewID2's side second. For example, LeftToRight attaches
     * viewID1's left edge to viewID2's right edge, placing viewID1 just after viewID2.
     */
    fun constrainViewToView(
        viewID1: Int, viewID2: Int,
        type: ConstrainType,
        constraintSet: ConstraintSet)
    {


        when (type) {
            ConstrainType.LeftToLeft -> {
                constraintSet.connect(
                    viewID1,
                    ConstraintSet.LEFT,
                    viewID2,
                    ConstraintSet.LEFT
                )
            }
            ConstrainType.RightToRight -> {
                constraintSet.connect(
                    viewID1,
                    ConstraintSet.RIGHT,
                    viewID2,
                    ConstraintSet.RIGHT
                )
            }
            ConstrainType.TopToTop -> {
                constraintSet.connect(
                    viewID1,
                    ConstraintSet.TOP,
                    viewID2,
                    ConstraintSet.TOP
                )
            }
            ConstrainType.BottomToBottom -> {
                constraintSet.connect(
                    viewID1,
                    ConstraintSet.BOTTOM,
                    viewID2,
                    ConstraintSet.BOTTOM
                )
            }
            ConstrainType.LeftToRight -> {
                constraintSet.connect(
                    viewID1,
                    ConstraintSet.LEFT,
                    viewID2,
                    ConstraintSet.RIGHT
                )
            }
            ConstrainType.RightToLeft -> {
                constraintSet.connect(
                    viewID1,
                    ConstraintSet.RIGHT,
                    viewID2,
                    ConstraintSet.LEFT
                )
            }
            ConstrainType.TopToBottom -> {
                constraintSet.connect(
                    viewID1,
                    ConstraintSet.TOP,
                    viewID2,
                    ConstraintSet.BOTTOM
                )
            }
            ConstrainType.BottomToTop -> {
                constraintSet.connect(
                    viewID1,
                    ConstraintSet.BOTTOM,
                    viewID2,
                    ConstraintSet.TOP
                )
            }
            // All four sides are matched like to like, so viewID1 is bounded by viewID2's edges on
            // every side.
            ConstrainType.TopBottomLeftRight -> {
                constraintSet.connect(
                    viewID1,
                    ConstraintSet.TOP,
                    viewID2,
                    ConstraintSet.TOP
                )
                constraintSet.connect(
                    viewID1,
                    ConstraintSet.BOTTOM,
                    viewID2,
                    ConstraintSet.BOTTOM
                )
                constraintSet.connect(
                    viewID1,
                    ConstraintSet.LEFT,
                    viewID2,
                    ConstraintSet.LEFT
                )
                constraintSet.connect(
                    viewID1,
                    ConstraintSet.RIGHT,
                    viewID2,
                    ConstraintSet.RIGHT
                )
            }
            // Only the vertical sides are matched to viewID2. Horizontal placement must come from
            // other connections.
            ConstrainType.TopAndBottom -> {
                constraintSet.connect(
                    viewID1,
                    ConstraintSet.TOP,
                    viewID2,
                    ConstraintSet.TOP
                )
                constraintSet.connect(
                    viewID1,
                    ConstraintSet.BOTTOM,
                    viewID2,
                    ConstraintSet.BOTTOM
                )
            }
            // Only the horizontal sides are matched to viewID2. Vertical placement must come from
            // other connections.
            ConstrainType.LeftAndRight -> {
                constraintSet.connect(
                    viewID1,
                    ConstraintSet.LEFT,
                    viewID2,
                    ConstraintSet.LEFT
                )
                constraintSet.connect(
                    viewID1,
                    ConstraintSet.RIGHT,
                    viewID2,
                    ConstraintSet.RIGHT
                )
            }
            else -> {}
        }

    }
}
