package com.galdaria.thrremote.editor

import android.content.Context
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

class THREditorView(context: Context): ConstraintLayout(context),
        KnobAssetParamEditorInterface, PageInterface, ParamValueContainerInterface {

    private var systemView: THRSystemView? = null

    private val modulationEffectGraphSlotEditorView:
            KnobGraphSlotEditorView = KnobGraphSlotEditorView(context)

    private val echoGraphSlotEditorView:
            KnobGraphSlotEditorView = KnobGraphSlotEditorView(context)

    private val reverbGraphSlotEditorView:
            KnobGraphSlotEditorView = KnobGraphSlotEditorView(context)

    private val compressorGraphSlotEditorView:
            KnobGraphSlotEditorView = KnobGraphSlotEditorView(context)

    private val ampAssetSelectorView:
            AmpAssetSelectorView = AmpAssetSelectorView(context)

    private val ampAssetParamEditorView:
            KnobAssetParamEditorView = KnobAssetParamEditorView(context)

    private val tapTempoView: TapTempoView = TapTempoView(context)

    private var highpassEnableView: HighpassFilterEnableView? = null

    private var micAssetParamEditorView: KnobAssetParamEditorView? = null

    private var guitarLabelView: ConstraintLayout? = null

    private var volumeGraphSlotEditorView: KnobGraphSlotEditorView? = null

    private var verticalSeparatorLine1: FrameLayout? = null

    private var verticalSeparatorLine2: FrameLayout? = null

    private var verticalSeparatorLine3: FrameLayout? = null

    private var verticalSeparatorLine4: FrameLayout? = null

    private var horizontalSeparatorLine1: FrameLayout? = null

    private fun constrainChildrenForLandscapeLayoutAcoustic() {
        this.configureAllModules()

        val constraintSet = ConstraintSet()
        constraintSet.clone(this)

        // The centered line splits the layout into a left and a right column
        constraintSet.connect(this.horizontalSeparatorLine1!!.id,
            ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        constraintSet.connect(this.horizontalSeparatorLine1!!.id,
            ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        constraintSet.connect(this.horizontalSeparatorLine1!!.id,
            ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        constraintSet.connect(this.horizontalSeparatorLine1!!.id,
            ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)

        constraintSet.connect(this.verticalSeparatorLine1!!.id,
            ConstraintSet.LEFT, this.horizontalSeparatorLine1!!.id, ConstraintSet.RIGHT,
            LayoutUtils.pixelValueForDIPValue(context, 5))
        constraintSet.connect(this.verticalSeparatorLine1!!.id,
            ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT,
            LayoutUtils.pixelValueForDIPValue(context, 5))

        constraintSet.connect(this.verticalSeparatorLine2!!.id,
            ConstraintSet.LEFT, this.horizontalSeparatorLine1!!.id, ConstraintSet.RIGHT,
            LayoutUtils.pixelValueForDIPValue(context, 5))
        constraintSet.connect(this.verticalSeparatorLine2!!.id,
            ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT,
            LayoutUtils.pixelValueForDIPValue(context, 5))

        constraintSet.connect(this.verticalSeparatorLine3!!.id,
            ConstraintSet.LEFT, this.horizontalSeparatorLine1!!.id, ConstraintSet.RIGHT,
            LayoutUtils.pixelValueForDIPValue(context, 5))
        constraintSet.connect(this.verticalSeparatorLine3!!.id,
            ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT,
            LayoutUtils.pixelValueForDIPValue(context, 5))

        // Right column: effects stacked top to bottom
        val verticalChain = intArrayOf(
            modulationEffectGraphSlotEditorView.id,
            this.verticalSeparatorLine1!!.id,
            echoGraphSlotEditorView.id,
            this.verticalSeparatorLine2!!.id,
            reverbGraphSlotEditorView.id,
            this.verticalSeparatorLine3!!.id,
            this.volumeGraphSlotEditorView!!.id
        )

        constraintSet.createVerticalChain(ConstraintSet.PARENT_ID, ConstraintSet.TOP,
            ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM,
            verticalChain,
            null,
            ConstraintSet.CHAIN_SPREAD
        )

        constraintSet.connect(this.verticalSeparatorLine4!!.id,
            ConstraintSet.RIGHT, this.horizontalSeparatorLine1!!.id, ConstraintSet.LEFT,
            LayoutUtils.pixelValueForDIPValue(context, 5))
        constraintSet.connect(this.verticalSeparatorLine4!!.id,
            ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT,
            LayoutUtils.pixelValueForDIPValue(context, 5))
        constraintSet.connect(this.verticalSeparatorLine4!!.id,
            ConstraintSet.BOTTOM, this.compressorGraphSlotEditorView.id, ConstraintSet.TOP,
            LayoutUtils.pixelValueForDIPValue(context, 3))

        constraintSet.connect(modulationEffectGraphSlotEditorView.id,
            ConstraintSet.LEFT, this.horizontalSeparatorLine1!!.id, ConstraintSet.RIGHT,
            LayoutUtils.pixelValueForDIPValue(context, 5))
        constraintSet.connect(modulationEffectGraphSlotEditorView.id,
            ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT,
            LayoutUtils.pixelValueForDIPValue(context, 5))

        constraintSet.connect(echoGraphSlotEditorView.id,
            ConstraintSet.LEFT, this.horizontalSeparatorLine1!!.id, ConstraintSet.RIGHT,
            LayoutUtils.pixelValueForDIPValue(context, 5))
        constraintSet.connect(echoGraphSlotEditorView.id,
            ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT,
            LayoutUtils.pixelValueForDIPValue(context, 5))

        constraintSet.connect(echoGraphSlotEditorView.id,
            ConstraintSet.BOTTOM, this.verticalSeparatorLine2!!.id, ConstraintSet.TOP)

        constraintSet.connect(this.tapTempoView.id,
            ConstraintSet.RIGHT, this.echoGraphSlotEditorView.id, ConstraintSet.RIGHT)

        constraintSet.connect(this.tapTempoView.id,
            ConstraintSet.TOP, this.verticalSeparatorLine1!!.id, ConstraintSet.BOTTOM,
            LayoutUtils.pixelValueForDIPValue(context, 3))

        constraintSet.connect(reverbGraphSlotEditorView.id,
            ConstraintSet.LEFT, this.horizontalSeparatorLine1!!.id, ConstraintSet.RIGHT,
            LayoutUtils.pixelValueForDIPValue(context, 5))
        constraintSet.connect(reverbGraphSlotEditorView.id,
            ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT,
            LayoutUtils.pixelValueForDIPValue(context, 5))

        constraintSet.connect(this.volumeGraphSlotEditorView!!.id,
            ConstraintSet.LEFT, this.horizontalSeparatorLine1!!.id, ConstraintSet.RIGHT,
            LayoutUtils.pixelValueForDIPValue(context, 5))
        constraintSet.connect(this.volumeGraphSlotEditorView!!.id,
            ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT,
            LayoutUtils.pixelValueForDIPValue(context, 5))

        constraintSet.connect(this.compressorGraphSlotEditorView.id,
            ConstraintSet.TOP, this.verticalSeparatorLine3!!.id, ConstraintSet.BOTTOM)

        constraintSet.connect(this.compressorGraphSlotEditorView.id,
            ConstraintSet.RIGHT, this.horizontalSeparatorLine1!!.id, ConstraintSet.LEFT,
            LayoutUtils.pixelValueForDIPValue(context, 5))
        constraintSet.connect(this.compressorGraphSlotEditorView.id,
            ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT,
            LayoutUtils.pixelValueForDIPValue(context, 5))
        constraintSet.connect(this.compressorGraphSlotEditorView.id,
            ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)

        constraintSet.connect(this.ampAssetParamEditorView.id, ConstraintSet.BOTTOM,
            this.reverbGraphSlotEditorView.id, ConstraintSet.BOTTOM)
        constraintSet.connect(this.ampAssetParamEditorView.id, ConstraintSet.RIGHT,
            this.horizontalSeparatorLine1!!.id, ConstraintSet.LEFT,
            LayoutUtils.pixelValueForDIPValue(context, 5))
        constraintSet.connect(this.ampAssetParamEditorView.id, ConstraintSet.LEFT,
            ConstraintSet.PARENT_ID, ConstraintSet.LEFT,
            LayoutUtils.pixelValueForDIPValue(context, 5))
        constraintSet.connect(this.ampAssetParamEditorView.id, ConstraintSet.TOP,
            reverbGraphSlotEditorView.id, ConstraintSet.TOP)


        constraintSet.connect(this.ampAssetSelectorView.id,
            ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT,
            LayoutUtils.pixelValueForDIPValue(context, 5))
        constraintSet.connect(this.ampAssetSelectorView.id,
            ConstraintSet.RIGHT, this.horizontalSeparatorLine1!!.id, ConstraintSet.RIGHT,
            LayoutUtils.pixelValueForDIPValue(context, 5))


        constraintSet.connect(this.ampAssetParamEditorView.id, ConstraintSet.LEFT,
            ConstraintSet.PARENT_ID, ConstraintSet.LEFT,
            LayoutUtils.pixelValueForDIPValue(context, 5))
        constraintSet.connect(this.ampAssetParamEditorView.id, ConstraintSet.RIGHT,
            this.horizontalSeparatorLine1!!.id, ConstraintSet.RIGHT,
            LayoutUtils.pixelValueForDIPValue(context, 5))

        constraintSet.connect(this.micAssetParamEditorView!!.id,
            ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT,
            LayoutUtils.pixelValueForDIPValue(context, 5))
        constraintSet.connect(this.micAssetParamEditorView!!.id,
            ConstraintSet.RIGHT, this.horizontalSeparatorLine1!!.id, ConstraintSet.RIGHT,
            LayoutUtils.pixelValueForDIPValue(context, 5))

        // Left column: amp and mic controls stacked above the fourth separator
        val verticalChain2 = intArrayOf(ampAssetSelectorView.id, guitarLabelView!!.id,  ampAssetParamEditorView.id, this.highpassEnableView!!.id, this.micAssetParamEditorView!!.id)

        constraintSet.createVerticalChain(ConstraintSet.PARENT_ID,
            ConstraintSet.TOP, this.verticalSeparatorLine4!!.id, ConstraintSet.TOP,
            verticalChain2,
            null,
            ConstraintSet.CHAIN_SPREAD
        )

        constraintSet.connect(this.highpassEnableView!!.id,
            ConstraintSet.BOTTOM, this.micAssetParamEditorView!!.id, ConstraintSet.TOP)
        constraintSet.connect(this.highpassEnableView!!.id,
            ConstraintSet.RIGHT, this.micAssetParamEditorView!!.id, ConstraintSet.RIGHT)
        constraintSet.connect(this.highpassEnableView!!.id,
            ConstraintSet.LEFT, this.micAssetParamEditorView!!.id, ConstraintSet.LEFT)

        constraintSet.connect(this.guitarLabelView!!.id,
            ConstraintSet.BOTTOM, this.ampAssetParamEditorView.id, ConstraintSet.TOP)
        constraintSet.connect(this.guitarLabelView!!.id,
            ConstraintSet.RIGHT, this.ampAssetParamEditorView.id, ConstraintSet.RIGHT)
        constraintSet.connect(this.guitarLabelView!!.id,
            ConstraintSet.LEFT, this.ampAssetParamEditorView.id, ConstraintSet.LEFT)

        constraintSet.applyTo(this)

        this.systemView!!.bringToFront()
    }

}
