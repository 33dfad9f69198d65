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

class THREditorView : ConstraintLayout, KnobAssetParamEditorInterface, PageInterface,
	ParamValueContainerInterface {

	private enum class ChildHierarchyState {
		InEditorView,
		InMultiPageViews,
		NotInHierarchy
	}

	private var childHierarchyState: ChildHierarchyState = ChildHierarchyState.NotInHierarchy

	private val ampAssetSelectorView: AmpAssetSelectorView
	private val ampAssetParamEditorView: KnobAssetParamEditorView

	private var cabinetAssetSelectorView: CabinetAssetSelectorView? = null
	private var micAssetParamEditorView: KnobAssetParamEditorView? = null
	private var guitarLabelView: ConstraintLayout? = null
	private var highpassEnableView: HighpassFilterEnableView? = null

	private var gateGraphSlotEditorView: KnobGraphSlotEditorView? = null
	private var gateLayoutHelperView: View? = null

	private val compressorGraphSlotEditorView: KnobGraphSlotEditorView
	private var compressorLayoutHelperView: View? = null

	private val modulationEffectGraphSlotEditorView: KnobGraphSlotEditorView
	private var modulationEffectLayoutHelperView: View? = null

	private val tapTempoView: TapTempoView

	private val echoGraphSlotEditorView: KnobGraphSlotEditorView
	private var echoLayoutHelperView: View? = null

	private val reverbGraphSlotEditorView: KnobGraphSlotEditorView
	private var reverbLayoutHelperView: View? = null

	private var volumeGraphSlotEditorView: KnobGraphSlotEditorView? = null
	private var toolbar: THRToolbarView? = null
	private var isConnectedToTHRAcoustic = false

	private var toneLabel: TextView
	private var toneLabelLeftLine: FrameLayout
	private var toneLabelRightLine: FrameLayout

	private val graphSlotEditorHeightLargeSingleRowAcoustic: Int
	private val guitarLabelViewLayoutHeightNormal: Int

	private fun layoutModulesForLandscapeLarge() {
		if (isConnectedToTHRAcoustic) {
			toolbar?.addDevicePresetSelector(R.color.devicePresetTextColorAcoustic)
		} else {
			toolbar?.addDevicePresetSelector(R.color.devicePresetTextColor)
		}

		if (childHierarchyState == ChildHierarchyState.InMultiPageViews) {
			removeViewPagerControlsAndPages()
		}
		childHierarchyState = ChildHierarchyState.InEditorView

		prepareAllModulesForNonMultipageLayout()

		// amp model selector view
		var params = ConstraintLayout.LayoutParams(
			LayoutUtils.pixelValueForDIPValue(
				context,
				357
			), LayoutUtils.pixelValueForDIPValue(context, 235)
		)
		// leftMargin
		params.leftMargin = LayoutUtils.pixelValueForDIPValue(
			context,
			25
		)
		// rightMargin
		params.rightMargin = LayoutUtils.pixelValueForDIPValue(
			context,
			25
		)
		ampAssetSelectorView.layoutParams = params

		// ampAssetParamEditorView
		// layout width adjusted dynamically
		params = ConstraintLayout.LayoutParams(
			0, LayoutUtils.pixelValueForDIPValue(
				context,
				183
			)
		)
		// topMargin
		params.topMargin = LayoutUtils.pixelValueForDIPValue(
			context,
			40
		)
		// leftMargin
		params.leftMargin = LayoutUtils.pixelValueForDIPValue(
			context,
			280
		)
		// rightMargin
		params.rightMargin = LayoutUtils.pixelValueForDIPValue(
			context,
			240
		)
		ampAssetParamEditorView.layoutParams = params

		// cabinet layout
		params = ConstraintLayout.LayoutParams(
			LayoutUtils.pixelValueForDIPValue(context, 130),
			LayoutUtils.pixelValueForDIPValue(context, 150)
		)
		// leftMargin
		params.leftMargin = LayoutUtils.pixelValueForDIPValue(context, 0)
		// rightMargin
		params.rightMargin = LayoutUtils.pixelValueForDIPValue(
			context,
			48
		)
		cabinetAssetSelectorView!!.layoutParams = params

		// compressorGraphSlotEditorView
		// layout width adjusted dynamically
		params = ConstraintLayout.LayoutParams(
			0, LayoutUtils.pixelValueForDIPValue(
				context,
				220
			)
		)
		// leftMargin
		params.leftMargin = LayoutUtils.pixelValueForDIPValue(
			context,
			5
		)
		// rightMargin
		params.rightMargin = LayoutUtils.pixelValueForDIPValue(
			context,
			5
		)
		compressorGraphSlotEditorView.layoutParams = params

		// compressorLayoutHelperView
		compressorLayoutHelperView!!.layoutParams = ConstraintLayout.LayoutParams(
			LayoutUtils.pixelValueForDIPValue(
				context,
				214
			), LayoutUtils.pixelValueForDIPValue(context, 185)
		)

		//gateGraphSlotEditorView
		// layout width adjusted dynamically
		params = ConstraintLayout.LayoutParams(
			0, LayoutUtils.pixelValueForDIPValue(
				context,
				220
			)
		)
		// leftMargin
		params.leftMargin = LayoutUtils.pixelValueForDIPValue(
			context,
			5
		)
		// rightMargin
		params.rightMargin = LayoutUtils.pixelValueForDIPValue(
			context,
			5
		)
		gateGraphSlotEditorView!!.layoutParams = params

		// gateLayoutHelperView
		gateLayoutHelperView!!.layoutParams = ConstraintLayout.LayoutParams(
			LayoutUtils.pixelValueForDIPValue(context, 214),
			LayoutUtils.pixelValueForDIPValue(
				context,
				185
			)
		)

		// modulationEffectGraphSlotEditorView
		// layout width adjusted dynamically
		params = ConstraintLayout.LayoutParams(
			0, LayoutUtils.pixelValueForDIPValue(
				context,
				220
			)
		)
		// leftMargin
		params.leftMargin = LayoutUtils.pixelValueForDIPValue(
			context,
			5
		)
		// rightMargin
		params.rightMargin = LayoutUtils.pixelValueForDIPValue(
			context,
			5
		)
		modulationEffectGraphSlotEditorView.layoutParams = params

		// modulationEffectLayoutHelperView
		modulationEffectLayoutHelperView!!.layoutParams = ConstraintLayout.LayoutParams(
			LayoutUtils.pixelValueForDIPValue(context, 485),
			LayoutUtils.pixelValueForDIPValue(
				context,
				185
			)
		)

		// delay module
		// echoGraphSlotEditorView
		// layout width adjusted dynamically
		params = ConstraintLayout.LayoutParams(
			0, LayoutUtils.pixelValueForDIPValue(
				context,
				220
			)
		)
		// leftMargin
		params.leftMargin = LayoutUtils.pixelValueForDIPValue(
			context,
			5
		)
		// rightMargin
		params.rightMargin = LayoutUtils.pixelValueForDIPValue(
			context,
			5
		)
		echoGraphSlotEditorView.layoutParams = params

		// echoLayoutHelperView
		echoLayoutHelperView!!.layoutParams = ConstraintLayout.LayoutParams(
			LayoutUtils.pixelValueForDIPValue(context, 485),
			LayoutUtils.pixelValueForDIPValue(
				context,
				185
			)
		)

		// reverb module
		// reverbGraphSlotEditorView
		// layout width adjusted dynamically
		params = ConstraintLayout.LayoutParams(
			0, LayoutUtils.pixelValueForDIPValue(
				context,
				220
			)
		)
		// leftMargin
		params.leftMargin = LayoutUtils.pixelValueForDIPValue(
			context,
			5
		)
		// rightMargin
		params.rightMargin = LayoutUtils.pixelValueForDIPValue(
			context,
			5
		)
		reverbGraphSlotEditorView.layoutParams = params

		// reverbHelperView
		reverbLayoutHelperView!!.layoutParams = ConstraintLayout.LayoutParams(
			LayoutUtils.pixelValueForDIPValue(context, 475),
			LayoutUtils.pixelValueForDIPValue(
				context,
				185
			)
		)

		// tapTempoView
		params = ConstraintLayout.LayoutParams(
			LayoutUtils.pixelValueForDIPValue(context, 57),
			LayoutUtils.pixelValueForDIPValue(
				context,
				34
			)
		)
		params.topMargin = LayoutUtils.pixelValueForDIPValue(
			context,
			3
		)
		params.rightMargin = LayoutUtils.pixelValueForDIPValue(
			context,
			100
		)
		tapTempoView.layoutParams = params

		// toneLabel
		params = ConstraintLayout.LayoutParams(
			ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT
		)
		// bottomMargin
		params.bottomMargin = LayoutUtils.pixelValueForDIPValue(
			context,
			10
		)
		toneLabel.layoutParams = params

		// toneLabelLeftLine
		params = ConstraintLayout.LayoutParams(0, LayoutUtils.pixelValueForDIPValue(context, 1))
		// leftMargin
		params.leftMargin = LayoutUtils.pixelValueForDIPValue(
			context,
			60
		)
		// rightMargin
		params.rightMargin = LayoutUtils.pixelValueForDIPValue(
			context,
			10
		)
		toneLabelLeftLine.layoutParams = params

		// toneLabelRightLine
		params = ConstraintLayout.LayoutParams(0, LayoutUtils.pixelValueForDIPValue(context, 1))
		// leftMargin
		params.leftMargin = LayoutUtils.pixelValueForDIPValue(
			context,
			10
		)
		// rightMargin
		params.rightMargin = LayoutUtils.pixelValueForDIPValue(
			context,
			60
		)
		toneLabelRightLine.layoutParams = params

		constrainChildrenForLandscapeLayout()
	}

	private fun layoutModulesForLandscapeLargeAcoustic() {
		toolbar?.addDevicePresetSelector(R.color.devicePresetTextColorAcoustic)

		if (childHierarchyState == ChildHierarchyState.InMultiPageViews) {
			removeViewPagerControlsAndPages()
		}
		childHierarchyState = ChildHierarchyState.InEditorView

		prepareAllModulesForNonMultipageLayout()

		// amp model selector view
		var params = ConstraintLayout.LayoutParams(
			LayoutUtils.pixelValueForDIPValue(
				context,
				400
			), LayoutUtils.pixelValueForDIPValue(context, 170)
		)
		ampAssetSelectorView.layoutParams = params

		// ampAssetParamEditorView
		// layout width adjusted dynamically
		params = ConstraintLayout.LayoutParams(
			0, LayoutUtils.pixelValueForDIPValue(
				context,
				190
			)
		)
		ampAssetParamEditorView.layoutParams = params

		// guitarLabelView
		// layout width adjusted dynamically
		params = ConstraintLayout.LayoutParams(
			0, guitarLabelViewLayoutHeightNormal
		)
		guitarLabelView!!.layoutParams = params

		// mic layout
		params = ConstraintLayout.LayoutParams(0, LayoutUtils.pixelValueForDIPValue(context, 190))
		micAssetParamEditorView!!.layoutParams = params

		// highpass enable view
		params = ConstraintLayout.LayoutParams(
			0, LayoutUtils.pixelValueForDIPValue(
				context,
				39
			)
		)
		highpassEnableView!!.layoutParams = params

		// compressor module
		// compressorGraphSlotEditorView
		// layout size adjusted dynamically
		params = ConstraintLayout.LayoutParams(0, graphSlotEditorHeightLargeSingleRowAcoustic)
		// leftMargin
		params.leftMargin = LayoutUtils.pixelValueForDIPValue(
			context,
			5
		)
		// rightMargin
		params.rightMargin = LayoutUtils.pixelValueForDIPValue(
			context,
			5
		)
		compressorGraphSlotEditorView.layoutParams = params

		// modulationEffectGraphSlotEditorView
		// layout size adjusted dynamically
		params = ConstraintLayout.LayoutParams(0, graphSlotEditorHeightLargeSingleRowAcoustic)
		// leftMargin
		params.leftMargin = LayoutUtils.pixelValueForDIPValue(
			context,
			5
		)
		// rightMargin
		params.rightMargin = LayoutUtils.pixelValueForDIPValue(
			context,
			5
		)
		modulationEffectGraphSlotEditorView.layoutParams = params

		// echoGraphSlotEditorView
		// layout size adjusted dynamically
		params = ConstraintLayout.LayoutParams(0, graphSlotEditorHeightLargeSingleRowAcoustic)
		// leftMargin
		params.leftMargin = LayoutUtils.pixelValueForDIPValue(
			context,
			5
		)
		// rightMargin
		params.rightMargin = LayoutUtils.pixelValueForDIPValue(
			context,
			5
		)
		echoGraphSlotEditorView.layoutParams = params

		// reverbGraphSlotEditorView
		// layout size adjusted dynamically
		params = ConstraintLayout.LayoutParams(0, graphSlotEditorHeightLargeSingleRowAcoustic)
		// leftMargin
		params.leftMargin = LayoutUtils.pixelValueForDIPValue(
			context,
			5
		)
		// rightMargin
		params.rightMargin = LayoutUtils.pixelValueForDIPValue(
			context,
			5
		)
		reverbGraphSlotEditorView.layoutParams = params

		// volumeGraphSlotEditorView
		// layout size adjusted dynamically
		params = ConstraintLayout.LayoutParams(0, graphSlotEditorHeightLargeSingleRowAcoustic)
		// leftMargin
		params.leftMargin = LayoutUtils.pixelValueForDIPValue(
			context,
			5
		)
		// rightMargin
		params.rightMargin = LayoutUtils.pixelValueForDIPValue(
			context,
			5
		)
		volumeGraphSlotEditorView!!.layoutParams = params
		volumeGraphSlotEditorView!!.setEnabledState(EngineInterfaceUtils.isConnectedToDevice())

		// tapTempoView
		params = ConstraintLayout.LayoutParams(
			LayoutUtils.pixelValueForDIPValue(context, 57),
			LayoutUtils.pixelValueForDIPValue(
				context,
				34
			)
		)
		params.topMargin = LayoutUtils.pixelValueForDIPValue(
			context,
			3
		)
		params.rightMargin = LayoutUtils.pixelValueForDIPValue(
			context,
			100
		)
		tapTempoView.layoutParams = params
		constrainChildrenForLandscapeLayoutAcoustic()
	}

}
