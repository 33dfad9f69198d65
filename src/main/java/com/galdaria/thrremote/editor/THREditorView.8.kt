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

class THREditorView : ConstraintLayout, KnobAssetParamEditorInterface, PageInterface,
                      ParamValueContainerInterface {
  private var isConnectedToTHRAcoustic = false

  private var toolbar: THRToolbarView? = null

  // Signal path views
  private val ampAssetSelectorView: AmpAssetSelectorView
  private val ampAssetParamEditorView: KnobAssetParamEditorView
  private var cabinetAssetSelectorView: CabinetAssetSelectorView? = null

  // These params are used only in the models with acoustic stuff
  private var micAssetParamEditorView: KnobAssetParamEditorView? = null
  private var highpassEnableView: HighpassFilterEnableView? = null
  private var guitarLabelView: ConstraintLayout? = null

  private var volumeTHRIIAssetParamEditorView: KnobAssetParamEditorView? = null
  private var volumeGraphSlotEditorView: KnobGraphSlotEditorView? = null
  private var gateGraphSlotEditorView: KnobGraphSlotEditorView? = null
  private val compressorGraphSlotEditorView: KnobGraphSlotEditorView
  private val modulationEffectGraphSlotEditorView: KnobGraphSlotEditorView
  private val tapTempoView: TapTempoView
  private val echoGraphSlotEditorView: KnobGraphSlotEditorView
  private val reverbGraphSlotEditorView: KnobGraphSlotEditorView
  private var toneLabelLeftLine: FrameLayout
  private var toneLabelRightLine: FrameLayout
  private var toneLabel: TextView
  private var volumeLabelLeftLine: FrameLayout
  private var volumeLabelRightLine: FrameLayout
  private var volumeLabel: TextView

  // Module heights used by the layouts
  private val assetParamEditorHeightNormalSingleRow: Int
  private val highpassEnableViewLayoutHeightNormal: Int
  private val guitarLabelViewLayoutHeightNormal: Int
  private val graphSlotEditorHeightNormalSingleRow: Int
  private val graphSlotEditorHeightCompactSingleRow: Int

  // Layout helper views
  private var gateLayoutHelperView: View? = null
  private var compressorLayoutHelperView: View? = null
  private var modulationEffectLayoutHelperView: View? = null
  private var echoLayoutHelperView: View? = null
  private var reverbLayoutHelperView: View? = null


  // ------------------------------------------------------------------------------------------
  // Landscape views / logic
  // ------------------------------------------------------------------------------------------

  // These are used to decide how to build the view hierarchy for landscape
  private enum class ChildHierarchyState {
    InEditorView,
    InMultiPageViews,
    NotInHierarchy
  }
  private var childHierarchyState = ChildHierarchyState.NotInHierarchy

  private fun layoutModulesForLandscapeNormal() {
    // Layout module and set the proper color for the device tag
    if (isConnectedToTHRAcoustic) {
      toolbar?.addDevicePresetSelector(R.color.devicePresetTextColorAcoustic)
    } else {
      toolbar?.addDevicePresetSelector(R.color.devicePresetTextColor)
    }

    if (childHierarchyState == ChildHierarchyState.InMultiPageViews) {
      removeViewPagerControlsAndPages()
    }
    childHierarchyState = ChildHierarchyState.InEditorView

    // Set up the child views that appear in multiple places
    prepareAllModulesForNonMultipageLayout();

    // AmpAssetSelectorView
    var layoutParams = ConstraintLayout.LayoutParams(LayoutUtils.pixelValueForDIPValue(context, 285), LayoutUtils.pixelValueForDIPValue(context, 178))
    layoutParams.leftMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
    layoutParams.rightMargin = LayoutUtils.pixelValueForDIPValue(context, 0)
    ampAssetSelectorView.layoutParams = layoutParams

    // AmpAssetParamEditorView
    layoutParams = ConstraintLayout.LayoutParams(
            0,
            assetParamEditorHeightNormalSingleRow,
    )
    layoutParams.topMargin = LayoutUtils.pixelValueForDIPValue(context, 40)
    layoutParams.leftMargin = LayoutUtils.pixelValueForDIPValue(context, 255)
    layoutParams.rightMargin = LayoutUtils.pixelValueForDIPValue(context, 264)
    ampAssetParamEditorView.layoutParams = layoutParams

    // CabinetAssetSelector
    layoutParams = ConstraintLayout.LayoutParams(LayoutUtils.pixelValueForDIPValue(context, 0), LayoutUtils.pixelValueForDIPValue(context, 130))
    layoutParams.topMargin = LayoutUtils.pixelValueForDIPValue(context, 40)
    cabinetAssetSelectorView!!.layoutParams = layoutParams

    // VolumeTHRIIAssetParamEditorView
    layoutParams = ConstraintLayout.LayoutParams(LayoutUtils.pixelValueForDIPValue(context, 175), assetParamEditorHeightNormalSingleRow)
    layoutParams.topMargin = LayoutUtils.pixelValueForDIPValue(context, 40)
    layoutParams.leftMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
    layoutParams.rightMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
    volumeTHRIIAssetParamEditorView!!.layoutParams = layoutParams
    volumeTHRIIAssetParamEditorView!!.setEnabledState(EngineInterfaceUtils.isConnectedToDevice())

    // Gate
    layoutParams = ConstraintLayout.LayoutParams(
            0,
            graphSlotEditorHeightNormalSingleRow,
    )
    layoutParams.leftMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
    layoutParams.rightMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
    gateGraphSlotEditorView!!.layoutParams = layoutParams
    gateLayoutHelperView!!.layoutParams = ConstraintLayout.LayoutParams(LayoutUtils.pixelValueForDIPValue(context, 214), LayoutUtils.pixelValueForDIPValue(context, 185))

    // Compressor
    layoutParams = ConstraintLayout.LayoutParams(
      0,
      graphSlotEditorHeightNormalSingleRow,
    )
    layoutParams.leftMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
    layoutParams.rightMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
    compressorGraphSlotEditorView.layoutParams = layoutParams
    compressorLayoutHelperView!!.layoutParams = ConstraintLayout.LayoutParams(LayoutUtils.pixelValueForDIPValue(context, 214), LayoutUtils.pixelValueForDIPValue(context, 185))

    // Mod
    layoutParams = ConstraintLayout.LayoutParams(
            0,
            graphSlotEditorHeightNormalSingleRow,
    )
    layoutParams.leftMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
    layoutParams.rightMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
    modulationEffectGraphSlotEditorView.layoutParams = layoutParams
    modulationEffectLayoutHelperView!!.layoutParams = ConstraintLayout.LayoutParams(LayoutUtils.pixelValueForDIPValue(context, 485), LayoutUtils.pixelValueForDIPValue(context, 185))

    // Echo
    layoutParams = ConstraintLayout.LayoutParams(
            0,
            graphSlotEditorHeightNormalSingleRow,
    )
    layoutParams.leftMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
    layoutParams.rightMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
    echoGraphSlotEditorView.layoutParams = layoutParams
    echoLayoutHelperView!!.layoutParams = ConstraintLayout.LayoutParams(LayoutUtils.pixelValueForDIPValue(context, 485), LayoutUtils.pixelValueForDIPValue(context, 185))

    // Reverb
    layoutParams = ConstraintLayout.LayoutParams(
            0,
            graphSlotEditorHeightNormalSingleRow,
    )
    layoutParams.leftMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
    layoutParams.rightMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
    reverbGraphSlotEditorView.layoutParams = layoutParams
    reverbLayoutHelperView!!.layoutParams = ConstraintLayout.LayoutParams(LayoutUtils.pixelValueForDIPValue(context, 475), LayoutUtils.pixelValueForDIPValue(context, 185))

    // Tap Tempo
    layoutParams = ConstraintLayout.LayoutParams(LayoutUtils.pixelValueForDIPValue(context, 57), LayoutUtils.pixelValueForDIPValue(context, 34))
    layoutParams.topMargin = LayoutUtils.pixelValueForDIPValue(context, 3)
    layoutParams.rightMargin = LayoutUtils.pixelValueForDIPValue(context, 100)
    tapTempoView.layoutParams = layoutParams

    // Tone/Volume labels
    layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    layoutParams.bottomMargin = LayoutUtils.pixelValueForDIPValue(context, 10)
    toneLabel.layoutParams = layoutParams

    layoutParams = ConstraintLayout.LayoutParams(0, LayoutUtils.pixelValueForDIPValue(context, 1))
    layoutParams.leftMargin = LayoutUtils.pixelValueForDIPValue(context, 60)
    layoutParams.rightMargin = LayoutUtils.pixelValueForDIPValue(context, 10)
    toneLabelLeftLine.layoutParams = layoutParams

    layoutParams = ConstraintLayout.LayoutParams(0, LayoutUtils.pixelValueForDIPValue(context, 1))
    layoutParams.leftMargin = LayoutUtils.pixelValueForDIPValue(context, 10)
    layoutParams.rightMargin = LayoutUtils.pixelValueForDIPValue(context, 60)
    toneLabelRightLine.layoutParams = layoutParams

    layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    layoutParams.bottomMargin = LayoutUtils.pixelValueForDIPValue(context, 10)
    volumeLabel.layoutParams = layoutParams

    layoutParams = ConstraintLayout.LayoutParams(0, LayoutUtils.pixelValueForDIPValue(context, 1))
    layoutParams.leftMargin = LayoutUtils.pixelValueForDIPValue(context, 10)
    layoutParams.rightMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
    volumeLabelLeftLine.layoutParams = layoutParams

    layoutParams = ConstraintLayout.LayoutParams(0, LayoutUtils.pixelValueForDIPValue(context, 1))
    layoutParams.leftMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
    layoutParams.rightMargin = LayoutUtils.pixelValueForDIPValue(context, 10)
    volumeLabelRightLine.layoutParams = layoutParams

    constrainChildrenForLandscapeLayout()
  }

  private fun layoutModulesForLandscapeNormalAcoustic() {
    // Layout module and set the proper color for the device tag
    toolbar?.addDevicePresetSelector(R.color.devicePresetTextColorAcoustic)
    if (childHierarchyState == ChildHierarchyState.InMultiPageViews) {
      removeViewPagerControlsAndPages()
    }
    childHierarchyState = ChildHierarchyState.InEditorView

    // Set up the child views that appear in multiple places
    prepareAllModulesForNonMultipageLayout();

    var layoutParams = ConstraintLayout.LayoutParams(LayoutUtils.pixelValueForDIPValue(context, 341), LayoutUtils.pixelValueForDIPValue(context, 150))
    layoutParams.leftMargin = LayoutUtils.pixelValueForDIPValue(context, 25)
    layoutParams.rightMargin = LayoutUtils.pixelValueForDIPValue(context, 25)
    ampAssetSelectorView.layoutParams = layoutParams

    layoutParams = ConstraintLayout.LayoutParams(0, LayoutUtils.pixelValueForDIPValue(context, 115))
    layoutParams.matchConstraintMinWidth = LayoutUtils.pixelValueForDIPValue(context, 503)
    layoutParams.leftMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
    layoutParams.rightMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
    ampAssetParamEditorView.layoutParams = layoutParams

    layoutParams = ConstraintLayout.LayoutParams(0, guitarLabelViewLayoutHeightNormal)
    guitarLabelView!!.layoutParams = layoutParams

    layoutParams = ConstraintLayout.LayoutParams(0, LayoutUtils.pixelValueForDIPValue(context, 115))
    layoutParams.matchConstraintMinWidth = LayoutUtils.pixelValueForDIPValue(context, 503)
    layoutParams.leftMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
    layoutParams.rightMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
    micAssetParamEditorView!!.layoutParams = layoutParams

    layoutParams = ConstraintLayout.LayoutParams(0, highpassEnableViewLayoutHeightNormal)
    highpassEnableView!!.layoutParams = layoutParams

    // Compressor
    layoutParams = ConstraintLayout.LayoutParams(
            0,
            graphSlotEditorHeightCompactSingleRow,
    )
    layoutParams.leftMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
    layoutParams.rightMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
    compressorGraphSlotEditorView.layoutParams = layoutParams

    // Mod
    layoutParams = ConstraintLayout.LayoutParams(
            0,
            graphSlotEditorHeightCompactSingleRow,
    )
    layoutParams.leftMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
    layoutParams.rightMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
    modulationEffectGraphSlotEditorView.layoutParams = layoutParams

    // Echo
    layoutParams = ConstraintLayout.LayoutParams(
            0,
            graphSlotEditorHeightCompactSingleRow,
    )
    layoutParams.leftMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
    layoutParams.rightMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
    echoGraphSlotEditorView.layoutParams = layoutParams

    // Reverb
    layoutParams = ConstraintLayout.LayoutParams(
            0,
            graphSlotEditorHeightCompactSingleRow,
    )
    layoutParams.leftMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
    layoutParams.rightMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
    reverbGraphSlotEditorView.layoutParams = layoutParams

    // Volume
    layoutParams = ConstraintLayout.LayoutParams(
            0,
            graphSlotEditorHeightCompactSingleRow,
    )
    layoutParams.leftMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
    layoutParams.rightMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
    volumeGraphSlotEditorView!!.layoutParams = layoutParams
    volumeGraphSlotEditorView!!.setEnabledState(EngineInterfaceUtils.isConnectedToDevice())

    // Tap Tempo
    layoutParams = ConstraintLayout.LayoutParams(LayoutUtils.pixelValueForDIPValue(context, 57), LayoutUtils.pixelValueForDIPValue(context, 34))
    layoutParams.topMargin = LayoutUtils.pixelValueForDIPValue(context, 3)
    layoutParams.rightMargin = LayoutUtils.pixelValueForDIPValue(context, 100)
    tapTempoView.layoutParams = layoutParams

    constrainChildrenForLandscapeLayoutAcoustic()
  }

}
