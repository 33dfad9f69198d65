package com.galdaria.thrremote.editor

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.galdaria.androidcommon.engineInterface.ParamValueContainerInterface
import com.galdaria.androidcommon.grapheditor.graphslot.KnobGraphSlotEditorView
import com.galdaria.androidcommon.grapheditor.graphslot.assetparameditor.KnobAssetParamEditorView
import com.galdaria.androidcommon.interfaces.KnobAssetParamEditorInterface
import com.galdaria.androidcommon.interfaces.PageInterface
import com.galdaria.androidcommon.uicontrols.TapTempoView
import com.galdaria.androidcommon.utilities.EngineInterfaceUtils
import com.galdaria.androidcommon.utilities.LayoutUtils
import com.galdaria.thrremote.R

class THREditorView: ConstraintLayout,
    KnobAssetParamEditorInterface,
    PageInterface,
    ParamValueContainerInterface
{
    private val graphSlotEditorHeightLargeSingleRowAcoustic: Int
    private val guitarLabelViewLayoutHeightNormal: Int
    private val ampAssetSelectorView: AmpAssetSelectorView
    private val ampAssetParamEditorView: KnobAssetParamEditorView
    private var cabinetLayoutHelperView: View? = null
    private val compressorGraphSlotEditorView: KnobGraphSlotEditorView
    private var compressorLayoutHelperView: View? = null
    private val modulationEffectGraphSlotEditorView: KnobGraphSlotEditorView
    private var gateLayoutHelperView: View? = null
    private val tapTempoView: TapTempoView
    private val echoGraphSlotEditorView: KnobGraphSlotEditorView
    private val reverbGraphSlotEditorView: KnobGraphSlotEditorView
    private var toneLabel: TextView
    private var toneLabelLeftLine: FrameLayout
    private var toneLabelRightLine: FrameLayout
    private var isConnectedToTHRAcoustic = false
    private var gateGraphSlotEditorView: KnobGraphSlotEditorView? = null
    private var cabinetAssetSelectorView: CabinetAssetSelectorView? = null
    private var micAssetParamEditorView: KnobAssetParamEditorView? = null
    private var guitarLabelView: ConstraintLayout? = null
    private var highpassEnableView: HighpassFilterEnableView? = null
    private var volumeGraphSlotEditorView: KnobGraphSlotEditorView? = null
    private var toolbar: THRToolbarView? = null

    // Tracks where the module views currently live: directly in this view,
    // in the multi-page views, or nowhere.
    private var childHierarchyState: ChildHierarchyState? = ChildHierarchyState.NotInHierarchy

    private enum class ChildHierarchyState {
        InEditorView,
        InMultiPageViews,
        NotInHierarchy,
    }

    private fun layoutModulesForPortraitLarge() {
        if( isConnectedToTHRAcoustic ) {
            toolbar?.addDevicePresetSelector(R.color.devicePresetTextColorAcoustic)
        } else {
            toolbar?.addDevicePresetSelector(R.color.devicePresetTextColor)
        }

        if( childHierarchyState == ChildHierarchyState.InMultiPageViews ) {
            removeViewPagerControlsAndPages()
        }
        childHierarchyState = ChildHierarchyState.InEditorView
        prepareAllModulesForNonMultipageLayout()

        val ampAssetSelectorLayoutParams = ConstraintLayout.LayoutParams(
            LayoutUtils.pixelValueForDIPValue(context, 360),
            LayoutUtils.pixelValueForDIPValue(context, 235)
        )
        ampAssetSelectorLayoutParams.leftMargin = LayoutUtils.pixelValueForDIPValue(context, 10)
        ampAssetSelectorView.layoutParams = ampAssetSelectorLayoutParams

        val ampAssetParamEditorViewLayoutParams = ConstraintLayout.LayoutParams(
            0,
            LayoutUtils.pixelValueForDIPValue(context, 183)
        )
        ampAssetParamEditorViewLayoutParams.leftMargin = LayoutUtils.pixelValueForDIPValue(context, 335)
        ampAssetParamEditorViewLayoutParams.topMargin = LayoutUtils.pixelValueForDIPValue(context, 40)
        ampAssetParamEditorView.layoutParams = ampAssetParamEditorViewLayoutParams

        val cabinetLayoutParams = ConstraintLayout.LayoutParams(
            LayoutUtils.pixelValueForDIPValue(context, 160),
            LayoutUtils.pixelValueForDIPValue(context, 240)
        )
        cabinetAssetSelectorView!!.layoutParams = cabinetLayoutParams

        val cabinetLayoutHelperViewParams = ConstraintLayout.LayoutParams(
            LayoutUtils.pixelValueForDIPValue(context, 50),
            LayoutUtils.pixelValueForDIPValue(context, 185)
        )
        cabinetLayoutHelperView!!.layoutParams = cabinetLayoutHelperViewParams

        val compressorLayoutParams = ConstraintLayout.LayoutParams(
            0,
            LayoutUtils.pixelValueForDIPValue(context, 235)
        )
        compressorLayoutParams.leftMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
        compressorLayoutParams.rightMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
        compressorGraphSlotEditorView.layoutParams = compressorLayoutParams

        val compressorLayoutHelperViewParams = ConstraintLayout.LayoutParams(
            LayoutUtils.pixelValueForDIPValue(context, 50),
            LayoutUtils.pixelValueForDIPValue(context, 185)
        )
        compressorLayoutHelperView!!.layoutParams = compressorLayoutHelperViewParams

        val gateLayoutParams = ConstraintLayout.LayoutParams(
            0,
            LayoutUtils.pixelValueForDIPValue(context, 235)
        )
        gateLayoutParams.leftMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
        gateLayoutParams.rightMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
        gateGraphSlotEditorView!!.layoutParams = gateLayoutParams

        val gateLayoutHelperViewParams = ConstraintLayout.LayoutParams(
            LayoutUtils.pixelValueForDIPValue(context, 50),
            LayoutUtils.pixelValueForDIPValue(context, 185)
        )
        gateLayoutHelperView!!.layoutParams = gateLayoutHelperViewParams

        val modulationLayoutParams = ConstraintLayout.LayoutParams(
            0,
            LayoutUtils.pixelValueForDIPValue(context, 235)
        )
        modulationLayoutParams.leftMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
        modulationLayoutParams.rightMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
        modulationEffectGraphSlotEditorView.layoutParams = modulationLayoutParams

        val echoLayoutParams = ConstraintLayout.LayoutParams(
            0,
            LayoutUtils.pixelValueForDIPValue(context, 235)
        )
        echoLayoutParams.leftMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
        echoLayoutParams.rightMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
        echoGraphSlotEditorView.layoutParams = echoLayoutParams

        val reverbLayoutParams = ConstraintLayout.LayoutParams(
            0,
            LayoutUtils.pixelValueForDIPValue(context, 235)
        )
        reverbLayoutParams.leftMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
        reverbLayoutParams.rightMargin = LayoutUtils.pixelValueForDIPValue(context, 100)
        reverbGraphSlotEditorView.layoutParams = reverbLayoutParams

        val tunerViewTapTempoViewLayoutParams = ConstraintLayout.LayoutParams(
            LayoutUtils.pixelValueForDIPValue(context, 57),
            LayoutUtils.pixelValueForDIPValue(context, 34)
        )
        tunerViewTapTempoViewLayoutParams.topMargin = LayoutUtils.pixelValueForDIPValue(context, 3)
        tunerViewTapTempoViewLayoutParams.rightMargin = LayoutUtils.pixelValueForDIPValue(context, 100)
        tapTempoView.layoutParams = tunerViewTapTempoViewLayoutParams

        val toneLabelLayoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        toneLabelLayoutParams.bottomMargin = LayoutUtils.pixelValueForDIPValue(context, 10)
        toneLabel.layoutParams = toneLabelLayoutParams

        val toneLabelLeftLineLayoutParams = ConstraintLayout.LayoutParams(
            0,
            LayoutUtils.pixelValueForDIPValue(context, 1)
        )
        toneLabelLeftLineLayoutParams.leftMargin = LayoutUtils.pixelValueForDIPValue(context, 60)
        toneLabelLeftLineLayoutParams.rightMargin = LayoutUtils.pixelValueForDIPValue(context, 10)
        toneLabelLeftLine.layoutParams = toneLabelLeftLineLayoutParams

        val toneLabelRightLineLayoutParams = ConstraintLayout.LayoutParams(
            0,
            LayoutUtils.pixelValueForDIPValue(context, 1)
        )
        toneLabelRightLineLayoutParams.leftMargin = LayoutUtils.pixelValueForDIPValue(context, 10)
        toneLabelRightLineLayoutParams.rightMargin = LayoutUtils.pixelValueForDIPValue(context, 60)
        toneLabelRightLine.layoutParams = toneLabelRightLineLayoutParams

        constrainChildrenForPortraitLayout()
    }

    private fun layoutModulesForPortraitLargeAcoustic() {
        toolbar?.addDevicePresetSelector(R.color.devicePresetTextColorAcoustic)

        if( childHierarchyState == ChildHierarchyState.InMultiPageViews ) {
            removeViewPagerControlsAndPages()
        }
        childHierarchyState = ChildHierarchyState.InEditorView
        prepareAllModulesForNonMultipageLayout()

        val ampAssetSelectorViewLayoutParams = ConstraintLayout.LayoutParams(
            LayoutUtils.pixelValueForDIPValue(context, 400),
            LayoutUtils.pixelValueForDIPValue(context, 170)
        )
        ampAssetSelectorView.layoutParams = ampAssetSelectorViewLayoutParams

        val ampAssetParamEditorViewLayoutParams = ConstraintLayout.LayoutParams(
            0,
            LayoutUtils.pixelValueForDIPValue(context, 190)
        )
        ampAssetParamEditorView.layoutParams = ampAssetParamEditorViewLayoutParams

        val guitarLabelViewLayoutParams = ConstraintLayout.LayoutParams(
            0,
            guitarLabelViewLayoutHeightNormal
        )
        guitarLabelView!!.layoutParams = guitarLabelViewLayoutParams

        val micAssetParamEditorViewLayoutParams = ConstraintLayout.LayoutParams(
            0,
            LayoutUtils.pixelValueForDIPValue(context, 190)
        )
        micAssetParamEditorView!!.layoutParams = micAssetParamEditorViewLayoutParams

        val highpassEnableViewLayoutParams = ConstraintLayout.LayoutParams(
            0,
            LayoutUtils.pixelValueForDIPValue(context, 39)
        )
        highpassEnableView!!.layoutParams = highpassEnableViewLayoutParams

        val compressorGEViewLayoutParams = ConstraintLayout.LayoutParams(
            650,
            graphSlotEditorHeightLargeSingleRowAcoustic
        )
        compressorGraphSlotEditorView.layoutParams = compressorGEViewLayoutParams

        val modulationGEViewLayoutParams = ConstraintLayout.LayoutParams(
            0,
            graphSlotEditorHeightLargeSingleRowAcoustic
        )
        modulationGEViewLayoutParams.leftMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
        modulationGEViewLayoutParams.rightMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
        modulationEffectGraphSlotEditorView.layoutParams = modulationGEViewLayoutParams

        val echoGEViewLayoutParams = ConstraintLayout.LayoutParams(
            0,
            graphSlotEditorHeightLargeSingleRowAcoustic
        )
        echoGEViewLayoutParams.leftMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
        echoGEViewLayoutParams.rightMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
        echoGraphSlotEditorView.layoutParams = echoGEViewLayoutParams

        val reverbGEViewLayoutParams = ConstraintLayout.LayoutParams(
            0,
            graphSlotEditorHeightLargeSingleRowAcoustic
        )
        reverbGEViewLayoutParams.leftMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
        reverbGEViewLayoutParams.rightMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
        reverbGraphSlotEditorView.layoutParams = reverbGEViewLayoutParams

        val volumeGEViewLayoutParams = ConstraintLayout.LayoutParams(
            650,
            graphSlotEditorHeightLargeSingleRowAcoustic
        )
        volumeGEViewLayoutParams.leftMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
        volumeGEViewLayoutParams.rightMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
        volumeGraphSlotEditorView!!.layoutParams = volumeGEViewLayoutParams
        volumeGraphSlotEditorView!!.setEnabledState(EngineInterfaceUtils.isConnectedToDevice())

        val tapTempoViewLayoutParams = ConstraintLayout.LayoutParams(
            LayoutUtils.pixelValueForDIPValue(context, 57),
            LayoutUtils.pixelValueForDIPValue(context, 34)
        )
        tapTempoViewLayoutParams.topMargin = LayoutUtils.pixelValueForDIPValue(context, 3)
        tapTempoViewLayoutParams.rightMargin = LayoutUtils.pixelValueForDIPValue(context, 100)
        tapTempoView.layoutParams = tapTempoViewLayoutParams

        constrainChildrenForPortraitLayoutAcoustic()
    }

}
