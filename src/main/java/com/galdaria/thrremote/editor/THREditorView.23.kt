package com.galdaria.thrremote.editor

import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.galdaria.androidcommon.engineInterface.ParamValueContainerInterface
import com.galdaria.androidcommon.grapheditor.graphslot.KnobGraphSlotEditorView
import com.galdaria.androidcommon.grapheditor.graphslot.assetparameditor.KnobAssetParamEditorView
import com.galdaria.androidcommon.interfaces.KnobAssetParamEditorInterface
import com.galdaria.androidcommon.interfaces.PageInterface
import com.galdaria.androidcommon.utilities.ConstrainType
import com.galdaria.androidcommon.utilities.LayoutUtils

class THREditorView (context: Context) : ConstraintLayout(context),
    KnobAssetParamEditorInterface, PageInterface, ParamValueContainerInterface
{
    enum class EditorLayoutType
    {
        // continuous layout editor types
        LandscapeNormal,
        LandscapeNormalAcoustic,
        LandscapeLarge,
        LandscapeLargeAcoustic,
        PortraitNormal,
        PortraitNormalAcoustic,
        PortraitLarge,
        PortraitLargeAcoustic,

        // multi-page editor types
        MultiPageNormal,
        MultiPageNormalAcoustic,
        MultiPageLarge,
        MultiPageLargeAcoustic,
        MultiPageCompact,
        MultiPageCompactAcoustic,

        // NA and unknown
        None
    }

    enum class THRModule
    {
        AMP_ASSET_SELECTOR,
        CABINET_ASSET_SELECTOR,
        AMP_ASSET_PARAM_EDITOR,
        MIC_ASSET_PARAM_EDITOR,
        COMPRESSOR,
        GATE,
        MODULATION_EFFECT,
        ECHO,
        REVERB,
        VOLUME,
        END
    }

    private var currentEditorWidth = 0
    private var currentEditorLayoutType = EditorLayoutType.None
    private var priorEditorLayoutType = EditorLayoutType.None

    // knob width values
    private val knobWidthNormal: Int
    private val knobWidthLarge: Int
    private val knobWidthCompact: Int

    // amp asset selector widths in the acoustic multi-page layouts
    private val ampAssetSelectorWidthMultiPageLargeAcoustic: Int
    private val ampAssetSelectorWidthMultiPageNormalAcoustic: Int

    // whether the connected amp is a THR Acoustic
    private var isConnectedToTHRAcoustic = false

    // UI components
    private val ampAssetSelectorView: AmpAssetSelectorView
    private var toneLabel: TextView
    private val ampAssetParamEditorView: KnobAssetParamEditorView
    private var volumeLabel: TextView
    private val compressorGraphSlotEditorView: KnobGraphSlotEditorView
    private val modulationEffectGraphSlotEditorView: KnobGraphSlotEditorView
    private val echoGraphSlotEditorView: KnobGraphSlotEditorView
    private val reverbGraphSlotEditorView: KnobGraphSlotEditorView
    private var cabinetAssetSelectorView: CabinetAssetSelectorView? = null
    private var micAssetParamEditorView: KnobAssetParamEditorView? = null
    private var gateGraphSlotEditorView: KnobGraphSlotEditorView? = null
    private var volumeGraphSlotEditorView: KnobGraphSlotEditorView? = null
    private var volumeTHRIIGraphSlotEditorView: KnobGraphSlotEditorView? = null
    private var volumeTHRIIAssetParamEditorView: KnobAssetParamEditorView? = null

    // view layout decorations
    private var toneLabelLeftLine = FrameLayout(context)
    private var toneLabelRightLine = FrameLayout(context)
    private var volumeLabelLeftLine= FrameLayout(context)
    private var volumeLabelRightLine = FrameLayout(context)

    private fun layoutToneLabelAndDecorationsInConstraintSet(constraintSet: ConstraintSet)
    {
        // tone label
        LayoutUtils.constrainViewToView(toneLabel.id, ampAssetParamEditorView.id, ConstrainType.BottomToTop, constraintSet)
        LayoutUtils.constrainViewToView(toneLabel.id, ampAssetParamEditorView.id, ConstrainType.LeftToLeft, constraintSet)
        LayoutUtils.constrainViewToView(toneLabel.id, ampAssetParamEditorView.id, ConstrainType.RightToRight, constraintSet)

        // tone label left line
        LayoutUtils.constrainViewToView(toneLabelLeftLine.id, ampAssetParamEditorView.id, ConstrainType.LeftToLeft, constraintSet)
        LayoutUtils.constrainViewToView(toneLabelLeftLine.id, toneLabel.id, ConstrainType.RightToLeft, constraintSet)
        LayoutUtils.constrainViewToView(toneLabelLeftLine.id, toneLabel.id, ConstrainType.TopToTop, constraintSet)
        LayoutUtils.constrainViewToView(toneLabelLeftLine.id, toneLabel.id, ConstrainType.BottomToBottom, constraintSet)

        // tone label right line
        LayoutUtils.constrainViewToView(toneLabelRightLine.id, toneLabel.id, ConstrainType.LeftToRight, constraintSet)
        LayoutUtils.constrainViewToView(toneLabelRightLine.id, ampAssetParamEditorView.id, ConstrainType.RightToRight, constraintSet)
        LayoutUtils.constrainViewToView(toneLabelRightLine.id, toneLabel.id, ConstrainType.TopToTop, constraintSet)
        LayoutUtils.constrainViewToView(toneLabelRightLine.id, toneLabel.id, ConstrainType.BottomToBottom, constraintSet)

        if (isLandscapeLayout(currentEditorLayoutType) && !isConnectedToTHRAcoustic)
        {
            // volume label
            LayoutUtils.constrainViewToView(volumeLabel.id, volumeTHRIIAssetParamEditorView!!.id, ConstrainType.BottomToTop, constraintSet)
            LayoutUtils.constrainViewToView(volumeLabel.id, volumeTHRIIAssetParamEditorView!!.id, ConstrainType.LeftToLeft, constraintSet)
            LayoutUtils.constrainViewToView(volumeLabel.id, volumeTHRIIAssetParamEditorView!!.id, ConstrainType.RightToRight, constraintSet)

            // volume label left line
            LayoutUtils.constrainViewToView(volumeLabelLeftLine.id, volumeLabel.id, ConstrainType.RightToLeft, constraintSet)
            LayoutUtils.constrainViewToView(volumeLabelLeftLine.id, volumeTHRIIAssetParamEditorView!!.id, ConstrainType.LeftToLeft, constraintSet)
            LayoutUtils.constrainViewToView(volumeLabelLeftLine.id, volumeLabel.id, ConstrainType.TopToTop, constraintSet)
            LayoutUtils.constrainViewToView(volumeLabelLeftLine.id, volumeLabel.id, ConstrainType.BottomToBottom, constraintSet)

            // volume label right line
            LayoutUtils.constrainViewToView(volumeLabelRightLine.id, volumeLabel.id, ConstrainType.LeftToRight, constraintSet)
            LayoutUtils.constrainViewToView(volumeLabelRightLine.id, volumeTHRIIAssetParamEditorView!!.id, ConstrainType.RightToRight, constraintSet)
            LayoutUtils.constrainViewToView(volumeLabelRightLine.id, volumeLabel.id, ConstrainType.TopToTop, constraintSet)
            LayoutUtils.constrainViewToView(volumeLabelRightLine.id, volumeLabel.id, ConstrainType.BottomToBottom, constraintSet)
        }
    }

    private fun currentLayoutIsAcousticLayout(): Boolean
    {
        var result = false

        result = result || (currentEditorLayoutType == EditorLayoutType.LandscapeNormalAcoustic)
        result = result || (currentEditorLayoutType == EditorLayoutType.LandscapeLargeAcoustic)
        result = result || (currentEditorLayoutType == EditorLayoutType.PortraitNormalAcoustic)
        result = result || (currentEditorLayoutType == EditorLayoutType.PortraitLargeAcoustic)
        result = result || (currentEditorLayoutType == EditorLayoutType.MultiPageNormalAcoustic)
        result = result || (currentEditorLayoutType == EditorLayoutType.MultiPageLargeAcoustic)
        result = result || (currentEditorLayoutType == EditorLayoutType.MultiPageCompactAcoustic)

        return result
    }

    private fun currentLayoutIsNonAcousticLayout(): Boolean
    {
        var result = false

        result = result || (currentEditorLayoutType == EditorLayoutType.LandscapeNormal)
        result = result || (currentEditorLayoutType == EditorLayoutType.LandscapeLarge)
        result = result || (currentEditorLayoutType == EditorLayoutType.PortraitNormal)
        result = result || (currentEditorLayoutType == EditorLayoutType.PortraitLarge)
        result = result || (currentEditorLayoutType == EditorLayoutType.MultiPageNormal)
        result = result || (currentEditorLayoutType == EditorLayoutType.MultiPageLarge)
        result = result || (currentEditorLayoutType == EditorLayoutType.MultiPageCompact)

        return result
    }

    private fun priorLayoutIsAcousticLayout(): Boolean
    {
        var result = false

        result = result || (priorEditorLayoutType == EditorLayoutType.LandscapeNormalAcoustic)
        result = result || (priorEditorLayoutType == EditorLayoutType.LandscapeLargeAcoustic)
        result = result || (priorEditorLayoutType == EditorLayoutType.PortraitNormalAcoustic)
        result = result || (priorEditorLayoutType == EditorLayoutType.PortraitLargeAcoustic)
        result = result || (priorEditorLayoutType == EditorLayoutType.MultiPageNormalAcoustic)
        result = result || (priorEditorLayoutType == EditorLayoutType.MultiPageLargeAcoustic)
        result = result || (priorEditorLayoutType == EditorLayoutType.MultiPageCompactAcoustic)

        return result
    }

    private fun priorLayoutIsNonAcousticLayout(): Boolean
    {
        var result = false

        result = result || (priorEditorLayoutType == EditorLayoutType.LandscapeNormal)
        result = result || (priorEditorLayoutType == EditorLayoutType.LandscapeLarge)
        result = result || (priorEditorLayoutType == EditorLayoutType.PortraitNormal)
        result = result || (priorEditorLayoutType == EditorLayoutType.PortraitLarge)
        result = result || (priorEditorLayoutType == EditorLayoutType.MultiPageNormal)
        result = result || (priorEditorLayoutType == EditorLayoutType.MultiPageLarge)
        result = result || (priorEditorLayoutType == EditorLayoutType.MultiPageCompact)

        return result
    }

    private fun isSwitchingBetweenAcousticAndNonAcoustic(): Boolean
    {
        return  (currentLayoutIsAcousticLayout() && priorLayoutIsNonAcousticLayout()) ||
                (currentLayoutIsNonAcousticLayout() && priorLayoutIsAcousticLayout())
    }

    private fun isMultiPageLayout(editorLayoutType: EditorLayoutType): Boolean
    {
        var result = false

        result = result || (editorLayoutType == EditorLayoutType.MultiPageCompact)
        result = result || (editorLayoutType == EditorLayoutType.MultiPageNormal)
        result = result || (editorLayoutType == EditorLayoutType.MultiPageLarge)

        return result
    }

    private fun isMultiPageAcousticLayout(editorLayoutType: EditorLayoutType): Boolean
    {
        var result = false

        result = result || (editorLayoutType == EditorLayoutType.MultiPageCompactAcoustic)
        result = result || (editorLayoutType == EditorLayoutType.MultiPageNormalAcoustic)
        result = result || (editorLayoutType == EditorLayoutType.MultiPageLargeAcoustic)

        return result
    }

    private fun isLargeMultiPageLayout(editorLayoutType: EditorLayoutType): Boolean
    {
        var result = false

        result = result || (editorLayoutType == EditorLayoutType.MultiPageLarge)
        result = result || (editorLayoutType == EditorLayoutType.MultiPageLargeAcoustic)

        return result
    }

    private fun isNormalMultiPageLayout(editorLayoutType: EditorLayoutType): Boolean
    {
        var result = false

        result = result || (editorLayoutType == EditorLayoutType.MultiPageNormalAcoustic)
        result = result || (editorLayoutType == EditorLayoutType.MultiPageNormal)

        return result
    }

    private fun isCompactMultiPageLayout(editorLayoutType: EditorLayoutType): Boolean
    {
        var result = false

        result = result || (editorLayoutType == EditorLayoutType.MultiPageCompactAcoustic)
        result = result || (editorLayoutType == EditorLayoutType.MultiPageCompact)

        return result
    }

    private fun isLandscapeLayout(editorLayoutType: EditorLayoutType): Boolean
    {
        var result = false

        result = result || (editorLayoutType == EditorLayoutType.LandscapeNormal)
        result = result || (editorLayoutType == EditorLayoutType.LandscapeLarge)

        return result
    }

    private fun isPortraitLayout(editorLayoutType: EditorLayoutType): Boolean
    {
        var result = false

        result = result || (editorLayoutType == EditorLayoutType.PortraitNormal)
        result = result || (editorLayoutType == EditorLayoutType.PortraitLarge)

        return result
    }

    private fun isLandscapeAcousticLayout(editorLayoutType: EditorLayoutType): Boolean
    {
        var result = false

        result = result || (editorLayoutType == EditorLayoutType.LandscapeNormalAcoustic)
        result = result || (editorLayoutType == EditorLayoutType.LandscapeLargeAcoustic)

        return result
    }

    private fun isPortraitAcousticLayout(editorLayoutType: EditorLayoutType): Boolean
    {
        var result = false

        result = result || (editorLayoutType == EditorLayoutType.PortraitNormalAcoustic)
        result = result || (editorLayoutType == EditorLayoutType.PortraitLargeAcoustic)

        return result
    }

    private fun compressorAndGateFitInSingleRow(): Boolean
    {
        val compressorGateKnobCount = 5
        var result = false

        when (currentEditorLayoutType)
        {
            EditorLayoutType.MultiPageLarge ->
                result = ((compressorGateKnobCount * knobWidthLarge) <= currentEditorWidth)

            EditorLayoutType.MultiPageNormal ->
                result = ((compressorGateKnobCount * knobWidthNormal) <= currentEditorWidth)

            // all other layouts use the compact knob width
            else ->
                result = ((compressorGateKnobCount * knobWidthCompact) <= currentEditorWidth)
        }

        return result
    }

    private fun ampAssetSelectorAndAmpAssetParamEditorFitInSingleRow(): Boolean
    {
        val compressorGateKnobCount = 4
        var result = false

        if (!isConnectedToTHRAcoustic)
        {
            return result
        }

        when (currentEditorLayoutType)
        {
            EditorLayoutType.MultiPageLargeAcoustic ->
                result = ((compressorGateKnobCount * knobWidthLarge + ampAssetSelectorWidthMultiPageLargeAcoustic) <= currentEditorWidth)

            EditorLayoutType.MultiPageNormalAcoustic ->
                result = ((compressorGateKnobCount * knobWidthNormal + ampAssetSelectorWidthMultiPageNormalAcoustic) <= currentEditorWidth)

            // all other layouts use the compact knob width without the selector width
            else ->
                result = ((compressorGateKnobCount * knobWidthCompact) <= currentEditorWidth)
        }

        return result
    }

    private fun iDForTHRModule(module: THRModule): Int
    {
        var result = -1

        if (isConnectedToTHRAcoustic)
        {
            when (module)
            {
                THRModule.AMP_ASSET_SELECTOR -> result = ampAssetSelectorView.id
                THRModule.CABINET_ASSET_SELECTOR -> result = cabinetAssetSelectorView!!.id
                THRModule.AMP_ASSET_PARAM_EDITOR -> result = ampAssetParamEditorView.id
                THRModule.MIC_ASSET_PARAM_EDITOR -> result = micAssetParamEditorView!!.id
                THRModule.COMPRESSOR -> result = compressorGraphSlotEditorView.id
                THRModule.GATE -> result = gateGraphSlotEditorView!!.id
                THRModule.MODULATION_EFFECT -> result = modulationEffectGraphSlotEditorView.id
                THRModule.ECHO -> result = echoGraphSlotEditorView.id
                THRModule.REVERB -> result = reverbGraphSlotEditorView.id
                THRModule.VOLUME -> result = volumeGraphSlotEditorView!!.id
                THRModule.END -> {} // N/A
            }
        }
        else
        {
            when (module)
            {
                THRModule.AMP_ASSET_SELECTOR -> result = ampAssetSelectorView.id
                THRModule.CABINET_ASSET_SELECTOR -> result = cabinetAssetSelectorView!!.id
                THRModule.AMP_ASSET_PARAM_EDITOR -> result = ampAssetParamEditorView.id
                THRModule.MIC_ASSET_PARAM_EDITOR -> result = micAssetParamEditorView!!.id
                THRModule.COMPRESSOR -> result = compressorGraphSlotEditorView.id
                THRModule.GATE -> result = gateGraphSlotEditorView!!.id
                THRModule.MODULATION_EFFECT -> result = modulationEffectGraphSlotEditorView.id
                THRModule.ECHO -> result = echoGraphSlotEditorView.id
                THRModule.REVERB -> result = reverbGraphSlotEditorView.id
                THRModule.VOLUME -> result = volumeTHRIIGraphSlotEditorView!!.id
                THRModule.END -> {} // N/A
            }
        }

        return result
    }

    private fun tHRModuleForTHRModuleOrdinalValue(ordinalValue: Int): THRModule
    {
        return when (ordinalValue)
        {
            0 -> THRModule.AMP_ASSET_SELECTOR
            1 -> THRModule.CABINET_ASSET_SELECTOR
            2 -> THRModule.AMP_ASSET_PARAM_EDITOR
            3 -> THRModule.MIC_ASSET_PARAM_EDITOR
            4 -> THRModule.COMPRESSOR
            5 -> THRModule.GATE
            6 -> THRModule.MODULATION_EFFECT
            7 -> THRModule.ECHO
            8 -> THRModule.REVERB
            9 -> THRModule.VOLUME
            else -> THRModule.END
        }
    }

    private fun ordinalValueForTHRModule(tHRModule: THRModule): Int
    {
        return when (tHRModule)
        {
            THRModule.AMP_ASSET_SELECTOR -> 0
            THRModule.CABINET_ASSET_SELECTOR -> 1
            THRModule.AMP_ASSET_PARAM_EDITOR -> 2
            THRModule.MIC_ASSET_PARAM_EDITOR -> 3
            THRModule.COMPRESSOR -> 4
            THRModule.GATE -> 5
            THRModule.MODULATION_EFFECT -> 6
            THRModule.ECHO -> 7
            THRModule.REVERB -> 8
            THRModule.VOLUME -> 9
            THRModule.END -> 10
        }
    }
}
