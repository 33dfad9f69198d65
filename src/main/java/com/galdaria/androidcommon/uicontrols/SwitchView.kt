/*
 * A switch control with several positions that slides a draggable thumb between configured offsets
 * and reports the chosen index. configure inflates a layout, finds two labels and the thumb by
 * tag, and installs the touch handling; until configure succeeds, setSwitchIndex does nothing. The
 * index changes in three ways: a touch down on the container beside the thumb steps one position
 * toward the touch, drags reported by the thumb step once the distance they build up reaches a
 * threshold, and a release with no threshold drag toggles a two-position switch. Each path moves
 * the thumb through setSwitchIndex and then reports currentPositionIndex with childID through
 * indexInterface.
 */
package com.galdaria.androidcommon.uicontrols

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.galdaria.androidcommon.interfaces.ChildTouchProcessorInterface
import com.galdaria.androidcommon.interfaces.IndexInterface
import com.galdaria.androidcommon.utilities.LayoutUtils

@SuppressLint("ClickableViewAccessibility")
class SwitchView: FrameLayout, ChildTouchProcessorInterface {

    constructor(context: Context): super(context) {

        // Each constructor must assign this val because it has no initializer; the value
        // LayoutUtils returns for 25 is compared with drag distances.
        this.incDecThresholdPoints = LayoutUtils.pixelValueForDIPValue(context, 25)

    }


    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {

        this.incDecThresholdPoints = LayoutUtils.pixelValueForDIPValue(context, 25)

    }


    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {

        this.incDecThresholdPoints = LayoutUtils.pixelValueForDIPValue(context, 25)

    }


    // region Constants

    private val classIdentifier = "SwitchView"
    /**
     * The inflated layout must tag its off label, on label and thumb with these exact strings.
     */
    private val offLabelTag = "0"
    private val onLabelTag = "1"
    private val thumbTag = "2"
    /** Number of points the thumb drag must reach before it's considered to be
     * a dragged up or down vs. a click-driven slide. **/
    private val incDecThresholdPoints: Int

    // endregion


    // region Layout properties

    private var offLabel: TextView? = null
    private var onLabel: TextView? = null
    private var thumb: DraggableImageView? = null

    // endregion


    // region State properties

    private var isConfigured = false

    /**
     * Writing this directly changes the index without moving the thumb or updating the labels;
     * setSwitchIndex does both.
     */
    var currentPositionIndex = 0

    /** Scroll positions for the thumb, one per switch index.
     * If the first value is greater than the last, the switch is treated as reversed
     * and drag and tap directions are inverted. **/
    private var switchPositions: List<Int>? = null
    private var switchPositionValues: List<Int>? = null
    private var isReversed = false

    /** Whether the tap-to-toggle shortcut for two-position switches is applicable.
     * Set when a touch starts, cleared once a drag reaches the threshold. **/
    private var autoTriggerBinarySwitch = false

    private var indexInterface: IndexInterface? = null

    // endregion


    // region Configurable-properties

    /** Identifier sent along with index changes, to tell SwitchViews apart. **/
    var childID = "switchView"
    private var usesOnOffLabel = true
    private var isHorizontal = true
    private var animationDuration: Long = 100
    private var currentDragDecrementCount = 0
    private var currentDragIncrementCount = 0

    // endregion


    // region Functions

    fun configure(switchConfigurationData: SwitchConfigurationData) {

        // At least one position is required for the reversal check. For example, positions [120,
        // 0] make isReversed true, so index 1 sits left of or above index 0.
        this.switchPositions = switchConfigurationData.switchPositions

        this.isReversed = switchPositions!![0] > switchPositions!!.last()

        this.switchPositionValues = switchConfigurationData.switchPositionValues
        this.indexInterface = switchConfigurationData.indexInterface
        this.usesOnOffLabel = switchConfigurationData.usesOnOffLabels
        this.isHorizontal = switchConfigurationData.isHorizontalSwitch
        this.animationDuration = switchConfigurationData.animationDuration

        // Clears any earlier layout so that calling configure again replaces it instead of adding
        // a second one.
        this.removeAllViews()

        // The resource's root must be a RelativeLayout, or this cast throws.
        val layout: RelativeLayout = inflate(this.context, switchConfigurationData.childViewResourceID, null) as RelativeLayout

        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        this.addView(layout, params)

        // If any tagged child is missing, isConfigured stays false and no touch listener is
        // installed, so the switch ignores input and setSwitchIndex calls.
        this.offLabel = layout.findViewWithTag<View>(this.offLabelTag) as TextView?
        this.onLabel = layout.findViewWithTag<View>(this.onLabelTag) as TextView?
        this.thumb = layout.findViewWithTag<View>(this.thumbTag) as DraggableImageView?

        if (this.offLabel == null || this.onLabel == null || this.thumb == null) {

            Log.d(classIdentifier, "!!!SwitchView.configure: could not find one or more children in resource for received resource ID.!!!")

            this.isConfigured = false
            return

        }

        // The thumb reports its touches and drags back through the ChildTouchProcessorInterface
        // methods below.
        this.thumb!!.childTouchProcessorInterface = this

        this.setOnTouchListener {
            _, event ->

            if (event.actionMasked == MotionEvent.ACTION_DOWN) {

                if (switchConfigurationData.isHorizontalSwitch) {

                    // For example, a thumb at x=100 with width 40 that is not reversed steps down
                    // for a touch at x=60, steps up for one at x=160, and does nothing for one at
                    // x=120. Reversal swaps the two sides.
                    if (if (isReversed) event.x > thumb!!.x + thumb!!.width else event.x < thumb!!.x) {

                        if (currentPositionIndex - 1 >= 0) {

                            this.setSwitchIndex(currentPositionIndex - 1)
                            sendSwitchPosition()

                        }

                    }
                    else if (if (isReversed) event.x < thumb!!.x else event.x > thumb!!.x + thumb!!.width) {

                        if (currentPositionIndex + 1 < switchConfigurationData.switchPositions.size) {

                            this.setSwitchIndex(currentPositionIndex + 1)
                            sendSwitchPosition()

                        }

                    }

                } else {

                    if (if (isReversed) event.y > thumb!!.y + thumb!!.height else event.y < thumb!!.y) {

                        if (currentPositionIndex - 1 >= 0) {

                            this.setSwitchIndex(currentPositionIndex - 1)
                            sendSwitchPosition()

                        }

                    }
                    else if (if (isReversed) event.y < thumb!!.y else event.y > thumb!!.y + thumb!!.height) {

                        if (currentPositionIndex + 1 < switchConfigurationData.switchPositions.size) {

                            this.setSwitchIndex(currentPositionIndex + 1)
                            sendSwitchPosition()

                        }

                    }

                }

            }

            // Returning false leaves the event unconsumed, so the view's own touch handling still
            // runs.
            false
        }

        // Focus in touch mode lets the requestFocus call made when a thumb touch starts take
        // effect.
        this.isFocusable = true
        this.isFocusableInTouchMode = true

        this.isConfigured = true


    } // configure()


    fun setSwitchIndex(index: Int) {

        // Calls made before a successful configure are ignored silently.
        if (!this.isConfigured) {

            return

        }

        else if (index >= switchPositions!!.size) {

            // An index equal to or above the number of positions is logged and dropped, and the
            // current state stays as it was.
            Log.d(classIdentifier, "!!!SwitchView.setSwitchIndex: received out of range index!!!")

            return

        }

        currentPositionIndex = index

        // Index 0 fades in the off label and any other index fades in the on label, over
        // animationDuration.
        if (this.usesOnOffLabel) {

            if (index == 0) {

                offLabel!!.animate().alpha(1.0f).setDuration(animationDuration)
                onLabel!!.animate().alpha(0.0f).setDuration(animationDuration)

            }
            else {

                offLabel!!.animate().alpha(0.0f).setDuration(animationDuration)
                onLabel!!.animate().alpha(1.0f).setDuration(animationDuration)

            }

        } // usesOnOffLabel
        else {

            // When labels are turned off, both are hidden.
            offLabel!!.visibility = INVISIBLE
            onLabel!!.visibility = INVISIBLE

        }

        if (isHorizontal) {

            // Translation is measured from the thumb's position in the layout, so each
            // switchPositions entry is a pixel offset from that spot.
            thumb!!.animate().translationX(switchPositions!![index].toFloat()).setDuration(animationDuration)

        }
        else {

            thumb!!.animate().translationY(switchPositions!![index].toFloat()).setDuration(animationDuration)

        }

    } // setSwitchIndex()


    private fun sendSwitchPosition() {

        // When no indexInterface is set, nothing is reported.
        this.indexInterface?.indexChanged(this.currentPositionIndex, this.childID)

    }

    // endregion


    // region ChildTouchProcessorInterface functions

    override fun touchStartedOnChildWithID(childID: String) {

        this.requestFocus()

        currentDragDecrementCount = 0
        currentDragIncrementCount = 0

        // Only a two-position switch arms the tap-to-toggle shortcut.
        if (this.switchPositions!!.size == 2) {

            autoTriggerBinarySwitch = true

        }

    }


    override fun touchDraggedOnChildWithID(childID: String, distanceDraggedX: Int, distanceDraggedY: Int) {

        // Picks the movement along the switch's axis. It is negated when the switch is reversed,
        // so a positive value always points toward higher indices.
        var dragDistance = if (isHorizontal) distanceDraggedX else distanceDraggedY

        if (isHorizontal && isReversed) {

            dragDistance *= -1

        }
        else if (!isHorizontal && isReversed) {

            dragDistance *= -1

        }

        // A move in the opposite direction resets the other counter, so a change of direction
        // starts the count again. For example, with a threshold of 50, moves of -20, -20 and -15
        // add up to -55, which steps down once.
        if (dragDistance < 0) {

            currentDragIncrementCount = 0

            currentDragDecrementCount += dragDistance

            if (currentDragDecrementCount * -1 >= incDecThresholdPoints) {

                // Any drag that reaches the threshold cancels the release toggle, even at an end
                // position where no step happens.
                autoTriggerBinarySwitch = false

                if (currentPositionIndex - 1 < currentPositionIndex && currentPositionIndex > 0) {

                    // The counters reset after a step, so each further step needs the full
                    // threshold again.
                    currentDragDecrementCount = 0
                    currentDragIncrementCount = 0

                    this.setSwitchIndex(currentPositionIndex - 1)
                    sendSwitchPosition()

                }

            }

        }
        else {

            // A zero distance falls into this branch and clears the decrement counter.
            currentDragIncrementCount += dragDistance

            currentDragDecrementCount = 0

            if (currentDragIncrementCount >= incDecThresholdPoints) {

                autoTriggerBinarySwitch = false

                if (currentPositionIndex + 1 > currentPositionIndex && currentPositionIndex < switchPositions!!.size - 1) {

                    currentDragDecrementCount = 0
                    currentDragIncrementCount = 0

                    this.setSwitchIndex(currentPositionIndex + 1)
                    sendSwitchPosition()

                }

            }

        }

    }


    override fun touchEndedOnChildWithID(childID: String) {

        // Counters are reset so the next touch starts from zero.
        currentDragIncrementCount = 0
        currentDragDecrementCount = 0

        // If the touch never dragged past the threshold on a two-position switch, the release
        // flips between index 0 and index 1 and reports the result.
        if (autoTriggerBinarySwitch) {

            if (currentPositionIndex == 1) {

                setSwitchIndex(0)

            }
            else {

                setSwitchIndex(1)

            }

            this.sendSwitchPosition()

        }

    }


    /**
     * Double touches on the thumb have no effect.
     */
    override fun didDoubleTouchChildWithID(childID: String) {

        // not used


    }

    // endregion


} // SwitchView
