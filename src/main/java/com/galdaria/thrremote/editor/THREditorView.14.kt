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

class THREditorView(context: Context
) : ConstraintLayout(context), KnobAssetParamEditorInterface,
    PageInterface,
    ParamValueContainerInterface {
    private val ampAssetSelectorView: AmpAssetSelectorView

    private val ampAssetParamEditorView: KnobAssetParamEditorView

    private val compressorGraphSlotEditorView: KnobGraphSlotEditorView
    private var compressorLayoutHelperView: View? = null
    private var gateGraphSlotEditorView: KnobGraphSlotEditorView? = null
    private var gateLayoutHelperView: View? = null
    private var cabinetAssetSelectorView: CabinetAssetSelectorView? = null
    private var cabinetLayoutHelperView: View? = null

    private val modulationEffectGraphSlotEditorView: KnobGraphSlotEditorView

    private val echoGraphSlotEditorView: KnobGraphSlotEditorView
    private val tapTempoView: TapTempoView
    private val reverbGraphSlotEditorView: KnobGraphSlotEditorView
    private var volumeTHRIIGraphSlotEditorView: KnobGraphSlotEditorView? = null


    private var verticalSeparatorLine1: FrameLayout? = null
    private var verticalSeparatorLine2: FrameLayout? = null
    private var verticalSeparatorLine3: FrameLayout? = null
    private var verticalSeparatorLine4: FrameLayout? = null

    private var horizontalSeparatorLine1: FrameLayout? = null
    private var horizontalSeparatorLine2: FrameLayout? = null
    private var horizontalSeparatorLine3: FrameLayout? = null

    private fun constrainChildrenForPortraitLayout() {
        configureAllModules()

        horizontalSeparatorLine1?.visibility = View.VISIBLE
        horizontalSeparatorLine2?.visibility = View.VISIBLE
        horizontalSeparatorLine3?.visibility = View.VISIBLE

        verticalSeparatorLine1?.visibility = View.VISIBLE
        verticalSeparatorLine2?.visibility = View.VISIBLE
        verticalSeparatorLine3?.visibility = View.VISIBLE
        verticalSeparatorLine4?.visibility = View.VISIBLE

        val constraintSet = ConstraintSet()
        constraintSet.clone(this as ConstraintLayout)

        // Left and right constraints for the separator lines
        LayoutUtils.constrainViewToParentLeftAndRight(verticalSeparatorLine1!!.id, constraintSet)
        LayoutUtils.constrainViewToParentLeftAndRight(verticalSeparatorLine2!!.id, constraintSet)
        LayoutUtils.constrainViewToParentLeftAndRight(verticalSeparatorLine3!!.id, constraintSet)
        LayoutUtils.constrainViewToParentLeftAndRight(verticalSeparatorLine4!!.id, constraintSet)

        val horizontalSeparatorLines = intArrayOf(
            verticalSeparatorLine1!!.id,
            verticalSeparatorLine2!!.id,
            verticalSeparatorLine3!!.id,
            verticalSeparatorLine4!!.id
        )
        constraintSet.createVerticalChain(
            LayoutParams.PARENT_ID,
            ConstraintSet.TOP,
            LayoutParams.PARENT_ID,
            ConstraintSet.BOTTOM,
            horizontalSeparatorLines, null,
            ConstraintSet.CHAIN_SPREAD
        )

        ///
        /// Constrain amp module
        ///
        constraintSet.connect(
            ampAssetSelectorView.id,
            ConstraintSet.TOP,
            ConstraintSet.PARENT_ID,
            ConstraintSet.TOP
        )
        constraintSet.connect(
            ampAssetSelectorView.id,
            ConstraintSet.BOTTOM,
            verticalSeparatorLine1!!.id,
            ConstraintSet.TOP
        )
        constraintSet.connect(
            ampAssetSelectorView.id,
            ConstraintSet.LEFT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.LEFT
        )

        constraintSet.connect(
            ampAssetParamEditorView.id,
            ConstraintSet.TOP,
            ConstraintSet.PARENT_ID,
            ConstraintSet.TOP
        )
        constraintSet.connect(
            ampAssetParamEditorView.id,
            ConstraintSet.BOTTOM,
            verticalSeparatorLine1!!.id,
            ConstraintSet.TOP
        )
        constraintSet.connect(
            ampAssetParamEditorView.id,
            ConstraintSet.LEFT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.LEFT
        )
        constraintSet.connect(
            ampAssetParamEditorView.id,
            ConstraintSet.RIGHT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.RIGHT
        )

        ///
        /// Constrain Compressor/Gate/Cabinet modules
        ///
        constraintSet.connect(
            compressorLayoutHelperView!!.id,
            ConstraintSet.TOP,
            verticalSeparatorLine1!!.id,
            ConstraintSet.BOTTOM
        )

        constraintSet.connect(
            compressorLayoutHelperView!!.id,
            ConstraintSet.BOTTOM,
            verticalSeparatorLine2!!.id,
            ConstraintSet.TOP
        )

        constraintSet.connect(
            gateLayoutHelperView!!.id,
            ConstraintSet.TOP,
            verticalSeparatorLine1!!.id,
            ConstraintSet.BOTTOM
        )

        constraintSet.connect(
            gateLayoutHelperView!!.id,
            ConstraintSet.BOTTOM,
            verticalSeparatorLine2!!.id,
            ConstraintSet.TOP
        )

        constraintSet.connect(
            cabinetLayoutHelperView!!.id,
            ConstraintSet.TOP,
            verticalSeparatorLine1!!.id,
            ConstraintSet.BOTTOM
        )

        constraintSet.connect(
            cabinetLayoutHelperView!!.id,
            ConstraintSet.BOTTOM,
            verticalSeparatorLine2!!.id,
            ConstraintSet.TOP
        )

        constraintSet.connect(
            horizontalSeparatorLine1!!.id,
            ConstraintSet.TOP,
            verticalSeparatorLine1!!.id,
            ConstraintSet.BOTTOM
        )

        constraintSet.connect(
            horizontalSeparatorLine1!!.id,
            ConstraintSet.BOTTOM,
            verticalSeparatorLine2!!.id,
            ConstraintSet.TOP
        )

        constraintSet.connect(
            horizontalSeparatorLine2!!.id,
            ConstraintSet.TOP,
            verticalSeparatorLine1!!.id,
            ConstraintSet.BOTTOM
        )

        constraintSet.connect(
            horizontalSeparatorLine2!!.id,
            ConstraintSet.BOTTOM,
            verticalSeparatorLine2!!.id,
            ConstraintSet.TOP
        )

        val compressorGateCabinetIds = intArrayOf(
            compressorLayoutHelperView!!.id,
            horizontalSeparatorLine1!!.id,
            gateLayoutHelperView!!.id,
            horizontalSeparatorLine2!!.id,
            cabinetLayoutHelperView!!.id,
        )

        constraintSet.createHorizontalChain(
            LayoutParams.PARENT_ID,
            ConstraintSet.LEFT,
            LayoutParams.PARENT_ID,
            ConstraintSet.RIGHT,
            compressorGateCabinetIds, null,
            ConstraintSet.CHAIN_SPREAD
        )

        constraintSet.connect(
            compressorGraphSlotEditorView.id,
            ConstraintSet.TOP,
            verticalSeparatorLine1!!.id,
            ConstraintSet.BOTTOM
        )

        constraintSet.connect(
            compressorGraphSlotEditorView.id,
            ConstraintSet.BOTTOM,
            verticalSeparatorLine2!!.id,
            ConstraintSet.TOP
        )

        constraintSet.connect(
            compressorGraphSlotEditorView.id,
            ConstraintSet.LEFT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.LEFT
        )

        constraintSet.connect(
            compressorGraphSlotEditorView.id,
            ConstraintSet.RIGHT,
            horizontalSeparatorLine1!!.id,
            ConstraintSet.LEFT
        )

        constraintSet.connect(
            gateGraphSlotEditorView!!.id,
            ConstraintSet.TOP,
            verticalSeparatorLine1!!.id,
            ConstraintSet.BOTTOM
        )

        constraintSet.connect(
            gateGraphSlotEditorView!!.id,
            ConstraintSet.BOTTOM,
            verticalSeparatorLine2!!.id,
            ConstraintSet.TOP
        )

        constraintSet.connect(
            gateGraphSlotEditorView!!.id,
            ConstraintSet.LEFT,
            horizontalSeparatorLine1!!.id,
            ConstraintSet.RIGHT
        )

        constraintSet.connect(
            gateGraphSlotEditorView!!.id,
            ConstraintSet.RIGHT,
            horizontalSeparatorLine2!!.id,
            ConstraintSet.LEFT
        )

        constraintSet.connect(
            cabinetAssetSelectorView!!.id,
            ConstraintSet.TOP,
            verticalSeparatorLine1!!.id,
            ConstraintSet.BOTTOM
        )

        constraintSet.connect(
            cabinetAssetSelectorView!!.id,
            ConstraintSet.BOTTOM,
            verticalSeparatorLine2!!.id,
            ConstraintSet.TOP
        )

        constraintSet.connect(
            cabinetAssetSelectorView!!.id,
            ConstraintSet.LEFT,
            horizontalSeparatorLine2!!.id,
            ConstraintSet.RIGHT
        )

        constraintSet.connect(
            cabinetAssetSelectorView!!.id,
            ConstraintSet.RIGHT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.RIGHT
        )


        ///
        /// Constrain effect module
        ///
        constraintSet.connect(
            modulationEffectGraphSlotEditorView.id,
            ConstraintSet.TOP,
            verticalSeparatorLine2!!.id,
            ConstraintSet.BOTTOM
        )

        constraintSet.connect(
            modulationEffectGraphSlotEditorView.id,
            ConstraintSet.BOTTOM,
            verticalSeparatorLine3!!.id,
            ConstraintSet.TOP
        )

        LayoutUtils.constrainViewToParentLeftAndRight(
            modulationEffectGraphSlotEditorView.id,
            constraintSet
        )

        ///
        /// Constrain echo module
        ///
        constraintSet.connect(
            echoGraphSlotEditorView.id,
            ConstraintSet.TOP,
            verticalSeparatorLine3!!.id,
            ConstraintSet.BOTTOM
        )

        constraintSet.connect(
            echoGraphSlotEditorView.id,
            ConstraintSet.BOTTOM,
            verticalSeparatorLine4!!.id,
            ConstraintSet.TOP
        )

        LayoutUtils.constrainViewToParentLeftAndRight(echoGraphSlotEditorView.id, constraintSet)

        ///
        /// Constrain Volume/Reverb modules
        ///
        val smallPadding = LayoutUtils.pixelValueForDIPValue(context, 10)
        val largePadding = LayoutUtils.pixelValueForDIPValue(context, 20)

        constraintSet.connect(
            volumeTHRIIGraphSlotEditorView!!.id,
            ConstraintSet.TOP,
            verticalSeparatorLine4!!.id,
            ConstraintSet.BOTTOM
        )

        constraintSet.connect(
            volumeTHRIIGraphSlotEditorView!!.id,
            ConstraintSet.RIGHT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.RIGHT,
            smallPadding
        )

        constraintSet.connect(
            volumeTHRIIGraphSlotEditorView!!.id,
            ConstraintSet.BOTTOM,
            ConstraintSet.PARENT_ID,
            ConstraintSet.BOTTOM
        )

        constraintSet.connect(
            reverbGraphSlotEditorView.id,
            ConstraintSet.TOP,
            verticalSeparatorLine4!!.id,
            ConstraintSet.BOTTOM
        )

        constraintSet.connect(
            reverbGraphSlotEditorView.id,
            ConstraintSet.LEFT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.LEFT,
            smallPadding
        )

        constraintSet.connect(
            reverbGraphSlotEditorView.id,
            ConstraintSet.RIGHT,
            volumeTHRIIGraphSlotEditorView!!.id,
            ConstraintSet.LEFT,
            largePadding
        )

        constraintSet.connect(
            reverbGraphSlotEditorView.id,
            ConstraintSet.BOTTOM,
            ConstraintSet.PARENT_ID,
            ConstraintSet.BOTTOM
        )

        constraintSet.connect(
            horizontalSeparatorLine3!!.id,
            ConstraintSet.TOP,
            verticalSeparatorLine4!!.id,
            ConstraintSet.BOTTOM,
            smallPadding
        )

        constraintSet.connect(
            horizontalSeparatorLine3!!.id,
            ConstraintSet.BOTTOM,
            ConstraintSet.PARENT_ID,
            ConstraintSet.BOTTOM,
            smallPadding
        )

        constraintSet.connect(
            horizontalSeparatorLine3!!.id,
            ConstraintSet.LEFT,
            reverbGraphSlotEditorView.id,
            ConstraintSet.RIGHT
        )

        constraintSet.connect(
            horizontalSeparatorLine3!!.id,
            ConstraintSet.RIGHT,
            volumeTHRIIGraphSlotEditorView!!.id,
            ConstraintSet.LEFT
        )

        layoutToneLabelAndDecorationsInConstraintSet(constraintSet)

        constraintSet.connect(
            tapTempoView.id,
            ConstraintSet.RIGHT,
            echoGraphSlotEditorView.id,
            ConstraintSet.RIGHT
        )

        constraintSet.connect(
            tapTempoView.id,
            ConstraintSet.TOP,
            echoGraphSlotEditorView.id,
            ConstraintSet.TOP
        )

        constraintSet.applyTo(this as ConstraintLayout)
    }
}
