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

class THREditorView(
    context: Context
) : ConstraintLayout(context), KnobAssetParamEditorInterface, PageInterface, ParamValueContainerInterface {

    enum class EditorLayoutType {
        LandscapeNormal,
        LandscapeNormalAcoustic,
        LandscapeLarge,
        LandscapeLargeAcoustic,
        PortraitNormal,
        PortraitNormalAcoustic,
        PortraitLarge,
        PortraitLargeAcoustic,
        MultiPageNormal,
        MultiPageNormalAcoustic,
        MultiPageLarge,
        MultiPageLargeAcoustic,
        MultiPageCompact,
        MultiPageCompactAcoustic,
        None
    }


    private var verticalSeparatorLine1: FrameLayout? = null
    private var verticalSeparatorLine2: FrameLayout? = null
    private var verticalSeparatorLine3: FrameLayout? = null
    private var verticalSeparatorLine4: FrameLayout? = null

    private var horizontalSeparatorLine1: FrameLayout? = null
    private var horizontalSeparatorLine2: FrameLayout? = null
    private var horizontalSeparatorLine3: FrameLayout? = null


    private lateinit var ampAssetSelectorView: AmpAssetSelectorView

    private var guitarLabelView: ConstraintLayout? = null
    private lateinit var ampAssetParamEditorView: KnobAssetParamEditorView

    private var micAssetParamEditorView: KnobAssetParamEditorView? = null
    private lateinit var compressorGraphSlotEditorView: KnobGraphSlotEditorView
    private var highpassEnableView: HighpassFilterEnableView? = null

    private var volumeGraphSlotEditorView: KnobGraphSlotEditorView? = null
    private lateinit var modulationEffectGraphSlotEditorView: KnobGraphSlotEditorView
    private lateinit var echoGraphSlotEditorView: KnobGraphSlotEditorView
    private lateinit var tapTempoView: TapTempoView
    private lateinit var reverbGraphSlotEditorView: KnobGraphSlotEditorView

    private var systemView: THRSystemView? = null

    private var currentEditorLayoutType: EditorLayoutType? = null




    private fun constrainChildrenForPortraitLayoutAcoustic() {
        configureAllModules()

        val verticalMargin = if (currentEditorLayoutType == EditorLayoutType.LandscapeLargeAcoustic ||
                currentEditorLayoutType == EditorLayoutType.PortraitLargeAcoustic)
            LayoutUtils.pixelValueForDIPValue(context, 10)
        else
            LayoutUtils.pixelValueForDIPValue(context, 5)

        val horizontalMargin = if (currentEditorLayoutType == EditorLayoutType.LandscapeLargeAcoustic ||
            currentEditorLayoutType == EditorLayoutType.PortraitLargeAcoustic)
            LayoutUtils.pixelValueForDIPValue(context, 20)
        else
            LayoutUtils.pixelValueForDIPValue(context, 10)

        val constraintSet = ConstraintSet()
        constraintSet.clone(this)

        //Split the parent layout into rows by chaining the four separator lines from top to bottom
        //The components below are constrained to line up with these rows
        constraintSet.connect(verticalSeparatorLine1!!.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        constraintSet.connect(verticalSeparatorLine1!!.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
        constraintSet.connect(verticalSeparatorLine2!!.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        constraintSet.connect(verticalSeparatorLine2!!.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
        constraintSet.connect(verticalSeparatorLine3!!.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        constraintSet.connect(verticalSeparatorLine3!!.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
        constraintSet.connect(verticalSeparatorLine4!!.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        constraintSet.connect(verticalSeparatorLine4!!.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)

        val verticalDivisionIdList = intArrayOf(
            verticalSeparatorLine1!!.id,
            verticalSeparatorLine2!!.id,
            verticalSeparatorLine3!!.id,
            verticalSeparatorLine4!!.id)
        constraintSet.createVerticalChain(
            ConstraintSet.PARENT_ID,
            ConstraintSet.TOP,
            ConstraintSet.PARENT_ID,
            ConstraintSet.BOTTOM,
            verticalDivisionIdList,
            null,
            ConstraintSet.CHAIN_SPREAD)

        //Amp Asset Param Editor View
        //Top row, above the first separator
        //right of amp asset selector
        constraintSet.connect(ampAssetParamEditorView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        constraintSet.connect(ampAssetParamEditorView.id, ConstraintSet.LEFT, ampAssetSelectorView.id, ConstraintSet.RIGHT, horizontalMargin)
        constraintSet.connect(ampAssetParamEditorView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, verticalMargin)
        constraintSet.connect(ampAssetParamEditorView.id, ConstraintSet.BOTTOM, verticalSeparatorLine1!!.id, ConstraintSet.TOP)
        constraintSet.connect(guitarLabelView!!.id, ConstraintSet.BOTTOM, ampAssetParamEditorView.id, ConstraintSet.TOP)
        constraintSet.connect(guitarLabelView!!.id, ConstraintSet.RIGHT, ampAssetParamEditorView.id, ConstraintSet.RIGHT)
        constraintSet.connect(guitarLabelView!!.id, ConstraintSet.LEFT, ampAssetParamEditorView.id, ConstraintSet.LEFT)

        //Amp Asset Selector View
        //Top row, above the first separator
        //left of amp asset param editor view
        constraintSet.connect(ampAssetSelectorView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, verticalMargin)
        constraintSet.connect(ampAssetSelectorView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        constraintSet.connect(ampAssetSelectorView.id, ConstraintSet.BOTTOM, verticalSeparatorLine1!!.id, ConstraintSet.TOP)

        //Horizontal separator between amp asset selector and amp asset param editor views
        constraintSet.connect(horizontalSeparatorLine1!!.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, verticalMargin)
        constraintSet.connect(horizontalSeparatorLine1!!.id, ConstraintSet.BOTTOM, verticalSeparatorLine1!!.id, ConstraintSet.TOP)
        constraintSet.connect(horizontalSeparatorLine1!!.id, ConstraintSet.LEFT, ampAssetSelectorView.id, ConstraintSet.RIGHT)
        constraintSet.connect(horizontalSeparatorLine1!!.id, ConstraintSet.RIGHT, ampAssetParamEditorView.id, ConstraintSet.LEFT)

        //Horizontal separator between mic and compressor views
        constraintSet.connect(horizontalSeparatorLine2!!.id, ConstraintSet.TOP, verticalSeparatorLine1!!.id, ConstraintSet.BOTTOM, verticalMargin)
        constraintSet.connect(horizontalSeparatorLine2!!.id, ConstraintSet.BOTTOM, verticalSeparatorLine2!!.id, ConstraintSet.TOP, verticalMargin)
        constraintSet.connect(horizontalSeparatorLine2!!.id, ConstraintSet.LEFT, micAssetParamEditorView!!.id, ConstraintSet.RIGHT)
        constraintSet.connect(horizontalSeparatorLine2!!.id, ConstraintSet.RIGHT, compressorGraphSlotEditorView.id, ConstraintSet.LEFT)

        //Compressor Graph Slot Editor View
        //Second row, between the first and second separators
        //right of mic asset param editor view
        constraintSet.connect(compressorGraphSlotEditorView.id, ConstraintSet.TOP, verticalSeparatorLine1!!.id, ConstraintSet.BOTTOM)
        constraintSet.connect(compressorGraphSlotEditorView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, verticalMargin)
        constraintSet.connect(compressorGraphSlotEditorView.id, ConstraintSet.BOTTOM, verticalSeparatorLine2!!.id, ConstraintSet.TOP)

        //Mic Asset Param Editor View
        //Second row, between the first and second separators
        //left of compressor view
        constraintSet.connect(micAssetParamEditorView!!.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, verticalMargin)
        constraintSet.connect(micAssetParamEditorView!!.id, ConstraintSet.RIGHT, compressorGraphSlotEditorView.id, ConstraintSet.LEFT, verticalMargin)
        constraintSet.connect(micAssetParamEditorView!!.id, ConstraintSet.TOP, verticalSeparatorLine1!!.id, ConstraintSet.BOTTOM)
        constraintSet.connect(micAssetParamEditorView!!.id, ConstraintSet.BOTTOM, verticalSeparatorLine2!!.id, ConstraintSet.TOP)

        //Highpass filter enable view, above the mic asset param editor view
        constraintSet.connect(
            highpassEnableView!!.id,
            ConstraintSet.BOTTOM,
            micAssetParamEditorView!!.id,
            ConstraintSet.TOP)
        constraintSet.connect(
            highpassEnableView!!.id,
            ConstraintSet.RIGHT,
            micAssetParamEditorView!!.id,
            ConstraintSet.RIGHT)
        constraintSet.connect(
            highpassEnableView!!.id,
            ConstraintSet.LEFT,
            micAssetParamEditorView!!.id,
            ConstraintSet.LEFT)

        //Modulation Effect Graph Slot Editor View
        constraintSet.connect(modulationEffectGraphSlotEditorView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, verticalMargin)
        constraintSet.connect(modulationEffectGraphSlotEditorView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, verticalMargin)
        constraintSet.connect(modulationEffectGraphSlotEditorView.id, ConstraintSet.TOP, verticalSeparatorLine2!!.id, ConstraintSet.BOTTOM)
        constraintSet.connect(modulationEffectGraphSlotEditorView.id, ConstraintSet.BOTTOM, verticalSeparatorLine3!!.id, ConstraintSet.TOP)

        //Echo Graph Slot Editor View
        constraintSet.connect(echoGraphSlotEditorView.id, ConstraintSet.TOP, verticalSeparatorLine3!!.id, ConstraintSet.BOTTOM)
        constraintSet.connect(echoGraphSlotEditorView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, verticalMargin)
        constraintSet.connect(echoGraphSlotEditorView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, verticalMargin)
        constraintSet.connect(echoGraphSlotEditorView.id, ConstraintSet.BOTTOM, verticalSeparatorLine4!!.id, ConstraintSet.TOP)

        //TapTempo View
        constraintSet.connect(tapTempoView.id, ConstraintSet.RIGHT, echoGraphSlotEditorView.id, ConstraintSet.RIGHT)
        constraintSet.connect(tapTempoView.id, ConstraintSet.TOP, verticalSeparatorLine3!!.id, ConstraintSet.BOTTOM, LayoutUtils.pixelValueForDIPValue(context, 3))

        //Volume Graph Slot Editor View
        constraintSet.connect(volumeGraphSlotEditorView!!.id, ConstraintSet.TOP, verticalSeparatorLine4!!.id, ConstraintSet.BOTTOM)
        constraintSet.connect(volumeGraphSlotEditorView!!.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, verticalMargin)
        constraintSet.connect(volumeGraphSlotEditorView!!.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)

        //Reverb Graph Slot Editor View
        constraintSet.connect(reverbGraphSlotEditorView.id, ConstraintSet.TOP, verticalSeparatorLine4!!.id, ConstraintSet.BOTTOM)
        constraintSet.connect(reverbGraphSlotEditorView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, verticalMargin)
        constraintSet.connect(reverbGraphSlotEditorView.id, ConstraintSet.RIGHT, volumeGraphSlotEditorView!!.id, ConstraintSet.LEFT, horizontalMargin)
        constraintSet.connect(reverbGraphSlotEditorView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)

        //Horizontal separator between reverb and volume views
        constraintSet.connect(horizontalSeparatorLine3!!.id, ConstraintSet.TOP, verticalSeparatorLine4!!.id, ConstraintSet.BOTTOM, verticalMargin)
        constraintSet.connect(horizontalSeparatorLine3!!.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, verticalMargin)
        constraintSet.connect(horizontalSeparatorLine3!!.id, ConstraintSet.LEFT, reverbGraphSlotEditorView.id, ConstraintSet.RIGHT)
        constraintSet.connect(horizontalSeparatorLine3!!.id, ConstraintSet.RIGHT, volumeGraphSlotEditorView!!.id, ConstraintSet.LEFT)


        constraintSet.applyTo(this)
        systemView!!.bringToFront()
    }

}
