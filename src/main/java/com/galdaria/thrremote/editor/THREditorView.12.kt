package com.galdaria.thrremote.editor

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.galdaria.androidcommon.engineInterface.ParamValueContainerInterface
import com.galdaria.androidcommon.grapheditor.graphslot.KnobGraphSlotEditorView
import com.galdaria.androidcommon.grapheditor.graphslot.assetparameditor.KnobAssetParamEditorView
import com.galdaria.androidcommon.interfaces.KnobAssetParamEditorInterface
import com.galdaria.androidcommon.interfaces.PageInterface
import com.galdaria.androidcommon.uicontrols.TapTempoView
import com.galdaria.androidcommon.utilities.LayoutUtils

class THREditorView(context: Context) : ConstraintLayout(context), KnobAssetParamEditorInterface, PageInterface,
    ParamValueContainerInterface {
    private val ampAssetSelectorView: AmpAssetSelectorView
    private val ampAssetParamEditorView: KnobAssetParamEditorView
    private var cabinetAssetSelectorView: CabinetAssetSelectorView? = null
    private var volumeTHRIIAssetParamEditorView: KnobAssetParamEditorView? = null

    private var gateGraphSlotEditorView: KnobGraphSlotEditorView? = null
    private val compressorGraphSlotEditorView: KnobGraphSlotEditorView
    private val modulationEffectGraphSlotEditorView: KnobGraphSlotEditorView
    private val echoGraphSlotEditorView: KnobGraphSlotEditorView
    private val reverbGraphSlotEditorView: KnobGraphSlotEditorView

    private val tapTempoView: TapTempoView

    private var systemView: THRSystemView? = null

    private var horizontalSeparatorLine1: FrameLayout? = null
    private var horizontalSeparatorLine2: FrameLayout? = null
    private var horizontalSeparatorLine3: FrameLayout? = null

    private var verticalSeparatorLine1: FrameLayout? = null
    private var verticalSeparatorLine2: FrameLayout? = null
    private var verticalSeparatorLine3: FrameLayout? = null
    private var verticalSeparatorLine4: FrameLayout? = null

    private var compressorLayoutHelperView: View? = null
    private var gateLayoutHelperView: View? = null
    private var modulationEffectLayoutHelperView: View? = null
    private var echoLayoutHelperView: View? = null
    private var reverbLayoutHelperView: View? = null

    // Landscape layout: three rows split by the two vertical separator lines; the amp/cabinet row on top,
    // compressor/gate/modulation in the middle and echo/reverb at the bottom.
    private fun constrainChildrenForLandscapeLayout() {
        configureAllModules()

        horizontalSeparatorLine1?.visibility = View.VISIBLE
        horizontalSeparatorLine2?.visibility = View.VISIBLE
        horizontalSeparatorLine3?.visibility = View.VISIBLE

        verticalSeparatorLine1?.visibility = View.VISIBLE
        verticalSeparatorLine2?.visibility = View.VISIBLE
        verticalSeparatorLine3?.visibility = View.INVISIBLE
        verticalSeparatorLine4?.visibility = View.INVISIBLE

        ConstraintSet().apply {
            clone(this@THREditorView)

            LayoutUtils.constrainViewToParentLeftAndRight(verticalSeparatorLine1!!.id, this)
            LayoutUtils.constrainViewToParentLeftAndRight(verticalSeparatorLine2!!.id, this)

            this.createVerticalChain(
                ConstraintSet.PARENT_ID,
                ConstraintSet.TOP,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM,
                intArrayOf(
                    verticalSeparatorLine1!!.id,
                    verticalSeparatorLine2!!.id
                ),
                null,
                ConstraintSet.CHAIN_SPREAD
            )

            this.connect(ampAssetSelectorView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            this.connect(ampAssetSelectorView.id, ConstraintSet.BOTTOM, verticalSeparatorLine1!!.id, ConstraintSet.TOP )
            this.connect(ampAssetSelectorView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)

            this.connect(ampAssetParamEditorView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            this.connect(ampAssetParamEditorView.id, ConstraintSet.BOTTOM, verticalSeparatorLine1!!.id, ConstraintSet.TOP )
            this.connect(ampAssetParamEditorView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            this.connect(ampAssetParamEditorView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)

            this.connect(volumeTHRIIAssetParamEditorView!!.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            this.connect(volumeTHRIIAssetParamEditorView!!.id, ConstraintSet.BOTTOM, verticalSeparatorLine1!!.id, ConstraintSet.TOP )
            this.connect(volumeTHRIIAssetParamEditorView!!.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)

            this.connect(cabinetAssetSelectorView!!.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            this.connect(cabinetAssetSelectorView!!.id, ConstraintSet.BOTTOM, verticalSeparatorLine1!!.id, ConstraintSet.TOP )
            this.connect(cabinetAssetSelectorView!!.id, ConstraintSet.RIGHT, volumeTHRIIAssetParamEditorView!!.id, ConstraintSet.LEFT)
            this.connect(cabinetAssetSelectorView!!.id, ConstraintSet.LEFT, ampAssetParamEditorView.id, ConstraintSet.RIGHT)

            this.connect(compressorLayoutHelperView!!.id, ConstraintSet.TOP, verticalSeparatorLine1!!.id, ConstraintSet.BOTTOM)
            this.connect(compressorLayoutHelperView!!.id, ConstraintSet.BOTTOM, verticalSeparatorLine2!!.id, ConstraintSet.TOP)


            this.connect(gateLayoutHelperView!!.id, ConstraintSet.TOP, verticalSeparatorLine1!!.id, ConstraintSet.BOTTOM)
            this.connect(gateLayoutHelperView!!.id, ConstraintSet.BOTTOM, verticalSeparatorLine2!!.id, ConstraintSet.TOP)


            this.connect(modulationEffectLayoutHelperView!!.id, ConstraintSet.TOP, verticalSeparatorLine1!!.id, ConstraintSet.BOTTOM)
            this.connect(modulationEffectLayoutHelperView!!.id, ConstraintSet.BOTTOM, verticalSeparatorLine2!!.id, ConstraintSet.TOP)


            this.connect(horizontalSeparatorLine1!!.id, ConstraintSet.TOP, verticalSeparatorLine1!!.id, ConstraintSet.BOTTOM)
            this.connect(horizontalSeparatorLine1!!.id, ConstraintSet.BOTTOM, verticalSeparatorLine2!!.id, ConstraintSet.TOP)

            this.connect(horizontalSeparatorLine2!!.id, ConstraintSet.TOP, verticalSeparatorLine1!!.id, ConstraintSet.BOTTOM)
            this.connect(horizontalSeparatorLine2!!.id, ConstraintSet.BOTTOM, verticalSeparatorLine2!!.id, ConstraintSet.TOP)

            this.createHorizontalChain(ConstraintSet.PARENT_ID,
                ConstraintSet.LEFT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.RIGHT,
                intArrayOf(
                    compressorLayoutHelperView!!.id,
                    horizontalSeparatorLine1!!.id,
                    gateLayoutHelperView!!.id,
                    horizontalSeparatorLine2!!.id,
                    modulationEffectLayoutHelperView!!.id
                ),
                null,
                ConstraintSet.CHAIN_SPREAD)

            this.connect(compressorGraphSlotEditorView.id,
                ConstraintSet.TOP,
                verticalSeparatorLine1!!.id,
                ConstraintSet.BOTTOM)

            this.connect(compressorGraphSlotEditorView.id,
                ConstraintSet.BOTTOM,
                verticalSeparatorLine2!!.id,
                ConstraintSet.TOP)

            this.connect(compressorGraphSlotEditorView.id,
                ConstraintSet.LEFT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.LEFT)

            this.connect(compressorGraphSlotEditorView.id,
                ConstraintSet.RIGHT,
                horizontalSeparatorLine1!!.id,
                ConstraintSet.LEFT)

            this.connect(gateGraphSlotEditorView!!.id,
                ConstraintSet.TOP,
                verticalSeparatorLine1!!.id,
                ConstraintSet.BOTTOM)

            this.connect(gateGraphSlotEditorView!!.id,
                ConstraintSet.BOTTOM,
                verticalSeparatorLine2!!.id,
                ConstraintSet.TOP)

            this.connect(gateGraphSlotEditorView!!.id,
                ConstraintSet.LEFT,
                horizontalSeparatorLine1!!.id,
                ConstraintSet.RIGHT)

            this.connect(gateGraphSlotEditorView!!.id,
                ConstraintSet.RIGHT,
                horizontalSeparatorLine2!!.id,
                ConstraintSet.LEFT)


            this.connect(modulationEffectGraphSlotEditorView.id,
                ConstraintSet.TOP,
                verticalSeparatorLine1!!.id,
                ConstraintSet.BOTTOM)

            this.connect(modulationEffectGraphSlotEditorView.id,
                ConstraintSet.BOTTOM,
                verticalSeparatorLine2!!.id,
                ConstraintSet.TOP)

            this.connect(modulationEffectGraphSlotEditorView.id,
                ConstraintSet.LEFT,
                horizontalSeparatorLine2!!.id,
                ConstraintSet.RIGHT)

            this.connect(modulationEffectGraphSlotEditorView.id,
                ConstraintSet.RIGHT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.RIGHT)


            this.connect(echoLayoutHelperView!!.id, ConstraintSet.TOP, verticalSeparatorLine2!!.id, ConstraintSet.BOTTOM)
            this.connect(echoLayoutHelperView!!.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)


            this.connect(reverbLayoutHelperView!!.id, ConstraintSet.TOP, verticalSeparatorLine2!!.id, ConstraintSet.BOTTOM)
            this.connect(reverbLayoutHelperView!!.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)


            this.connect(horizontalSeparatorLine3!!.id, ConstraintSet.TOP, verticalSeparatorLine2!!.id, ConstraintSet.BOTTOM)
            this.connect(horizontalSeparatorLine3!!.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)


            this.createHorizontalChain(
                ConstraintSet.PARENT_ID,
                ConstraintSet.LEFT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.RIGHT,
                intArrayOf(
                    echoLayoutHelperView!!.id,
                    horizontalSeparatorLine3!!.id,
                    reverbLayoutHelperView!!.id
                ),
                null,
                ConstraintSet.CHAIN_SPREAD)

            this.connect(echoGraphSlotEditorView.id, ConstraintSet.TOP, verticalSeparatorLine2!!.id, ConstraintSet.BOTTOM)
            this.connect(echoGraphSlotEditorView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            this.connect(echoGraphSlotEditorView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            this.connect(echoGraphSlotEditorView.id, ConstraintSet.RIGHT, horizontalSeparatorLine3!!.id, ConstraintSet.LEFT)

            this.connect(reverbGraphSlotEditorView.id, ConstraintSet.TOP, verticalSeparatorLine2!!.id, ConstraintSet.BOTTOM)
            this.connect(reverbGraphSlotEditorView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            this.connect(reverbGraphSlotEditorView.id, ConstraintSet.LEFT, horizontalSeparatorLine3!!.id, ConstraintSet.RIGHT)
            this.connect(reverbGraphSlotEditorView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            
            this.connect(tapTempoView.id, ConstraintSet.RIGHT, echoGraphSlotEditorView.id, ConstraintSet.RIGHT)
            this.connect(tapTempoView.id, ConstraintSet.TOP, echoGraphSlotEditorView.id, ConstraintSet.TOP)

            systemView!!.bringToFront()

            layoutToneLabelAndDecorationsInConstraintSet(this)

            applyTo(this@THREditorView)
        }
    }

}
