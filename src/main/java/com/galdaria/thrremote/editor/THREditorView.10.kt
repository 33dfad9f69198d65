package com.galdaria.thrremote.editor

import android.view.View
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
        ParamValueContainerInterface {
    private val ampAssetSelectorView: AmpAssetSelectorView
    private var cabinetAssetSelectorView: CabinetAssetSelectorView? = null
    private var cabinetLayoutHelperView: View? = null
    private var compressorLayoutHelperView: View? = null
    private val compressorGraphSlotEditorView: KnobGraphSlotEditorView
    private val ampAssetParamEditorView: KnobAssetParamEditorView
    private val modulationEffectGraphSlotEditorView: KnobGraphSlotEditorView
    private val echoGraphSlotEditorView: KnobGraphSlotEditorView
    private val reverbGraphSlotEditorView: KnobGraphSlotEditorView
    private var volumeTHRIIGraphSlotEditorView: KnobGraphSlotEditorView? = null
    private var micAssetParamEditorView: KnobAssetParamEditorView? = null
    private var volumeGraphSlotEditorView: KnobGraphSlotEditorView? = null
    private var guitarLabelView: ConstraintLayout? = null
    private var toneLabel: TextView
    private var gateGraphSlotEditorView: KnobGraphSlotEditorView? = null
    private var gateLayoutHelperView: View? = null
    private val tapTempoView: TapTempoView

    private var highpassEnableView: HighpassFilterEnableView? = null
    private val highpassEnableViewLayoutHeightNormal: Int
    private var toneLabelLeftLine: FrameLayout

    private var toneLabelRightLine: FrameLayout

    private val guitarLabelViewLayoutHeightNormal: Int

    private val graphSlotEditorHeightNormalSingleRow: Int

    private var isConnectedToTHRAcoustic = false

    private var toolbar: THRToolbarView? = null

    private var childHierarchyState: ChildHierarchyState

    private enum class ChildHierarchyState {
        InEditorView,
        InMultiPageViews,
        NotInHierarchy
    }


    private fun layoutModulesForPortraitNormal() {
        if (isConnectedToTHRAcoustic) {
            toolbar?.addDevicePresetSelector(R.color.devicePresetTextColorAcoustic)
        } else {
            toolbar?.addDevicePresetSelector(R.color.devicePresetTextColor)
        }

        if (this.childHierarchyState == ChildHierarchyState.InMultiPageViews) {
            this.removeViewPagerControlsAndPages()
        }
        this.childHierarchyState = ChildHierarchyState.InEditorView

        prepareAllModulesForNonMultipageLayout()

        ampAssetSelectorView.layoutParams = ConstraintLayout.LayoutParams(
                LayoutUtils.pixelValueForDIPValue(context, 291), LayoutUtils.pixelValueForDIPValue(context, 183))
        val ampAssetParamEditorViewLayoutParams = ConstraintLayout.LayoutParams(
                0, LayoutUtils.pixelValueForDIPValue(context, 130))
        ampAssetParamEditorViewLayoutParams.leftMargin = LayoutUtils.pixelValueForDIPValue(context, 255)
        ampAssetParamEditorViewLayoutParams.topMargin = LayoutUtils.pixelValueForDIPValue(context, 30)
        ampAssetParamEditorView.layoutParams = ampAssetParamEditorViewLayoutParams

        cabinetAssetSelectorView!!.layoutParams = ConstraintLayout.LayoutParams(
                LayoutUtils.pixelValueForDIPValue(context, 0), LayoutUtils.pixelValueForDIPValue(context, 160))
        cabinetLayoutHelperView!!.layoutParams = ConstraintLayout.LayoutParams(
                LayoutUtils.pixelValueForDIPValue(context, 50), LayoutUtils.pixelValueForDIPValue(context, 185))

        val compressorGraphSlotEditorViewLayoutParams = ConstraintLayout.LayoutParams(
                0, LayoutUtils.pixelValueForDIPValue(context, 170))
        compressorGraphSlotEditorViewLayoutParams.leftMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
        compressorGraphSlotEditorViewLayoutParams.rightMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
        compressorGraphSlotEditorView.layoutParams = compressorGraphSlotEditorViewLayoutParams

        compressorLayoutHelperView!!.layoutParams = ConstraintLayout.LayoutParams(
                LayoutUtils.pixelValueForDIPValue(context, 50), LayoutUtils.pixelValueForDIPValue(context, 185))

        val gateGraphSlotEditorViewLayoutParams = ConstraintLayout.LayoutParams(
                0,
                LayoutUtils.pixelValueForDIPValue(context, 170))
        gateGraphSlotEditorViewLayoutParams.leftMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
        gateGraphSlotEditorViewLayoutParams.rightMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
        gateGraphSlotEditorView!!.layoutParams = gateGraphSlotEditorViewLayoutParams

        gateLayoutHelperView!!.layoutParams = ConstraintLayout.LayoutParams(
                LayoutUtils.pixelValueForDIPValue(context, 50), LayoutUtils.pixelValueForDIPValue(context, 185))

        val modulationEffectGraphSlotEditorViewLayoutParams = ConstraintLayout.LayoutParams(
                0, LayoutUtils.pixelValueForDIPValue(context, 170))
        modulationEffectGraphSlotEditorViewLayoutParams.leftMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
        modulationEffectGraphSlotEditorViewLayoutParams.rightMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
        modulationEffectGraphSlotEditorView.layoutParams = modulationEffectGraphSlotEditorViewLayoutParams

        val echoGraphSlotEditorViewLayoutParams = ConstraintLayout.LayoutParams(
                0, LayoutUtils.pixelValueForDIPValue(context, 170))
        echoGraphSlotEditorViewLayoutParams.leftMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
        echoGraphSlotEditorViewLayoutParams.rightMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
        echoGraphSlotEditorView.layoutParams = echoGraphSlotEditorViewLayoutParams

        val reverbGraphSlotEditorViewLayoutParams = ConstraintLayout.LayoutParams(
                0, LayoutUtils.pixelValueForDIPValue(context, 170))
        reverbGraphSlotEditorViewLayoutParams.leftMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
        reverbGraphSlotEditorViewLayoutParams.rightMargin = LayoutUtils.pixelValueForDIPValue(context, 5)

        val volumeTHRIIGraphSlotEditorViewLayoutParams = ConstraintLayout.LayoutParams(
                480,
                graphSlotEditorHeightNormalSingleRow)
        volumeTHRIIGraphSlotEditorView!!.layoutParams = volumeTHRIIGraphSlotEditorViewLayoutParams
        volumeTHRIIGraphSlotEditorView!!.setEnabledState(EngineInterfaceUtils.isConnectedToDevice())

        reverbGraphSlotEditorView.layoutParams = reverbGraphSlotEditorViewLayoutParams

        val tapTempoViewLayoutParams = ConstraintLayout.LayoutParams(
                LayoutUtils.pixelValueForDIPValue(context, 57),
                LayoutUtils.pixelValueForDIPValue(context, 34))
        tapTempoViewLayoutParams.topMargin = LayoutUtils.pixelValueForDIPValue(context, 3)
        tapTempoViewLayoutParams.rightMargin = LayoutUtils.pixelValueForDIPValue(context, 100)
        tapTempoView.layoutParams = tapTempoViewLayoutParams

        val toneLabelLayoutParams = ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT)
        toneLabelLayoutParams.bottomMargin = LayoutUtils.pixelValueForDIPValue(context, 10)
        toneLabel.layoutParams = toneLabelLayoutParams

        val leftToneLabelLineLayoutParams = ConstraintLayout.LayoutParams(0,
                LayoutUtils.pixelValueForDIPValue(context, 1))
        leftToneLabelLineLayoutParams.leftMargin = LayoutUtils.pixelValueForDIPValue(context, 60)
        leftToneLabelLineLayoutParams.rightMargin = LayoutUtils.pixelValueForDIPValue(context, 10)
        toneLabelLeftLine.layoutParams = leftToneLabelLineLayoutParams

        val rightToneLabelLineLayoutParams = ConstraintLayout.LayoutParams(0,
                LayoutUtils.pixelValueForDIPValue(context, 1))
        rightToneLabelLineLayoutParams.leftMargin = LayoutUtils.pixelValueForDIPValue(context, 10)
        rightToneLabelLineLayoutParams.rightMargin = LayoutUtils.pixelValueForDIPValue(context, 60)
        toneLabelRightLine.layoutParams = rightToneLabelLineLayoutParams

        constrainChildrenForPortraitLayout()

    }

    private fun layoutModulesForPortraitNormalAcoustic() {
        toolbar?.addDevicePresetSelector(R.color.devicePresetTextColorAcoustic)

        if (this.childHierarchyState == ChildHierarchyState.InMultiPageViews) {
            this.removeViewPagerControlsAndPages()
        }
        this.childHierarchyState = ChildHierarchyState.InEditorView

        prepareAllModulesForNonMultipageLayout()

        ampAssetSelectorView.layoutParams = ConstraintLayout.LayoutParams(
                LayoutUtils.pixelValueForDIPValue(context, 270), LayoutUtils.pixelValueForDIPValue(context, 150))

        val ampAssetParamEditorViewLayoutParams = ConstraintLayout.LayoutParams(
                0, LayoutUtils.pixelValueForDIPValue(context, 125))
        ampAssetParamEditorView.layoutParams = ampAssetParamEditorViewLayoutParams

        val guitarLabelLayoutParams = ConstraintLayout.LayoutParams(
                0, guitarLabelViewLayoutHeightNormal)
        guitarLabelView!!.layoutParams = guitarLabelLayoutParams

        val micAssetParamEditorViewLayoutParams = ConstraintLayout.LayoutParams(
                0, LayoutUtils.pixelValueForDIPValue(context, 125))
        micAssetParamEditorView!!.layoutParams = micAssetParamEditorViewLayoutParams

        val highpassEnableViewLayoutParams = ConstraintLayout.LayoutParams(
                0, highpassEnableViewLayoutHeightNormal)
        highpassEnableView!!.layoutParams = highpassEnableViewLayoutParams

        val compressorGraphSlotEditorViewLayoutParams = ConstraintLayout.LayoutParams(
                480,
                graphSlotEditorHeightNormalSingleRow)
        compressorGraphSlotEditorView.layoutParams = compressorGraphSlotEditorViewLayoutParams

        val modulationEffectGraphSlotEditorViewLayoutParams = ConstraintLayout.LayoutParams(
                0, graphSlotEditorHeightNormalSingleRow)
        modulationEffectGraphSlotEditorViewLayoutParams.leftMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
        modulationEffectGraphSlotEditorViewLayoutParams.rightMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
        modulationEffectGraphSlotEditorView.layoutParams = modulationEffectGraphSlotEditorViewLayoutParams

        val echoGraphSlotEditorViewLayoutParams = ConstraintLayout.LayoutParams(
                0, graphSlotEditorHeightNormalSingleRow)
        echoGraphSlotEditorViewLayoutParams.leftMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
        echoGraphSlotEditorViewLayoutParams.rightMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
        echoGraphSlotEditorView.layoutParams = echoGraphSlotEditorViewLayoutParams

        val reverbGraphSlotEditorViewLayoutParams = ConstraintLayout.LayoutParams(
                0, graphSlotEditorHeightNormalSingleRow)
        reverbGraphSlotEditorView.layoutParams = reverbGraphSlotEditorViewLayoutParams

        val volumeGraphSlotEditorViewLayoutParams = ConstraintLayout.LayoutParams(
                480,
                graphSlotEditorHeightNormalSingleRow)
        volumeGraphSlotEditorView!!.layoutParams = volumeGraphSlotEditorViewLayoutParams
        volumeGraphSlotEditorView!!.setEnabledState(EngineInterfaceUtils.isConnectedToDevice())

        val tapTempoViewLayoutParams = ConstraintLayout.LayoutParams(
                LayoutUtils.pixelValueForDIPValue(context, 57),
                LayoutUtils.pixelValueForDIPValue(context, 34))
        tapTempoViewLayoutParams.topMargin = LayoutUtils.pixelValueForDIPValue(context, 3)
        tapTempoViewLayoutParams.rightMargin = LayoutUtils.pixelValueForDIPValue(context, 100)
        tapTempoView.layoutParams = tapTempoViewLayoutParams

        constrainChildrenForPortraitLayoutAcoustic()
    }

}
