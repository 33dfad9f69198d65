package com.galdaria.thrremote.editor

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs
import com.galdaria.androidcommon.engineInterface.ParamDef
import com.galdaria.androidcommon.engineInterface.ParamValueContainerInterface
import com.galdaria.androidcommon.engineInterface.ParamValueServer
import com.galdaria.androidcommon.grapheditor.graphslot.KnobGraphSlotEditorView
import com.galdaria.androidcommon.grapheditor.graphslot.assetparameditor.KnobAssetParamEditorView
import com.galdaria.androidcommon.interfaces.ActivityInterface
import com.galdaria.androidcommon.interfaces.KnobAssetParamEditorInterface
import com.galdaria.androidcommon.interfaces.MainContainerInterface
import com.galdaria.androidcommon.interfaces.PageInterface
import com.galdaria.androidcommon.uicontrols.TapTempoView
import com.galdaria.androidcommon.utilities.LayoutUtils
import java.util.UUID

class THREditorView(
	context: Context,
	attrs: AttributeSet?,
	defStyleAttr: Int)
	: ConstraintLayout(context, attrs, defStyleAttr), KnobAssetParamEditorInterface, PageInterface, ParamValueContainerInterface
{
	private val classIdentifier = "THREditorView"

	private val supportsFullMidiControl = true

	// Minimum screen sizes (dp) for each layout
	private val landscapeNormalMinWidth = 1000
	private val landscapeNormalMinHeight = 584
	private val portraitNormalMinWidth = 711
	private val portraitNormalMinWidthFull = 768
	private val portraitNormalMinHeight = 946

	private val landscapeLargeMinWidth = 1366
	private val landscapeLargeMinHeight = 866
	private val portraitLargeMinWidth = 1000
	private val portraitLargeMinHeight = 1366

	private val multiPageLargeMinWidth = 376
	private val multiPageLargeMinHeight = 860
	private val multiPageNormalMinWidth = 321

	// Large layout parameters
	private val ampAssetSelectorWidthMultiPageLarge = LayoutUtils.pixelValueForDIPValue(context, 357)
	private val ampAssetSelectorWidthMultiPageLargeAcoustic = LayoutUtils.pixelValueForDIPValue(context, 357)
	private val ampAssetSelectorHeightMultiPageLarge = LayoutUtils.pixelValueForDIPValue(context, 235)
	private val ampAssetSelectorHeightMultiPageLargeAcoustic = LayoutUtils.pixelValueForDIPValue(context, 235)
	private val cabinetAssetSelectorHeightMultiPageLarge = LayoutUtils.pixelValueForDIPValue(context, 160)
	private val assetParamEditorHeightLargeSingleRow = LayoutUtils.pixelValueForDIPValue(context, 143)
	private val assetParamEditorHeightLargeDualRow = LayoutUtils.pixelValueForDIPValue(context, 295)
	private val graphSlotEditorHeightLargeSingleRow = LayoutUtils.pixelValueForDIPValue(context, 220)
	private val graphSlotEditorHeightLargeSingleRowAcoustic = LayoutUtils.pixelValueForDIPValue(context, 190)
	private val graphSlotEditorHeightLargeDualRow = LayoutUtils.pixelValueForDIPValue(context, 372)
	private val knobImageSizeLarge = LayoutUtils.pixelValueForDIPValue(context, 89)
	private val knobWidthLarge = LayoutUtils.pixelValueForDIPValue(context, 114)
	private val knobHeightLarge = LayoutUtils.pixelValueForDIPValue(context, 143)

	// Normal layout parameters
	private val ampAssetSelectorWidthMultiPageNormal = LayoutUtils.pixelValueForDIPValue(context, 291)
	private val ampAssetSelectorWidthMultiPageNormalAcoustic = LayoutUtils.pixelValueForDIPValue(context, 265)
	private val ampAssetSelectorHeightMultiPageNormal = LayoutUtils.pixelValueForDIPValue(context, 175)
	private val ampAssetSelectorHeightMultiPageNormalAcoustic = LayoutUtils.pixelValueForDIPValue(context, 149)
	private val cabinetAssetSelectorHeightMultiPageNormal = LayoutUtils.pixelValueForDIPValue(context, 150)

	private val ampAssetParamEditorWidthNormalSingleRow = LayoutUtils.pixelValueForDIPValue(context, 285)
	private val ampAssetParamEditorHeightNormalDualRow = LayoutUtils.pixelValueForDIPValue(context, 252)
	private val assetParamEditorHeightNormalSingleRow = LayoutUtils.pixelValueForDIPValue(context, 130)
	private val assetParamEditorHeightNormalDualRow = LayoutUtils.pixelValueForDIPValue(context, 282)
	private val micAssetParamEditorHeightNormalDualRow = LayoutUtils.pixelValueForDIPValue(context, 230)

	private val highpassEnableViewLayoutHeightNormal = LayoutUtils.pixelValueForDIPValue(context, 31)
	private val guitarLabelViewLayoutHeightNormal = LayoutUtils.pixelValueForDIPValue(context, 22)
	private val guitarLabelViewLayoutHeightNormalMultiPage = LayoutUtils.pixelValueForDIPValue(context, 31)
	private val graphSlotEditorHeightNormalSingleRow = LayoutUtils.pixelValueForDIPValue(context, 170)
	private val graphSlotEditorHeightNormalDualRow = LayoutUtils.pixelValueForDIPValue(context, 322)
	private val knobImageSizeNormal = LayoutUtils.pixelValueForDIPValue(context, 76)
	private val knobWidthNormal = LayoutUtils.pixelValueForDIPValue(context, 101)
	private val knobHeightNormal = LayoutUtils.pixelValueForDIPValue(context, 130)

	// Narrow Portrait layout parameters
	private val ampAssetParamEditorHeightNarrowPortraitSingleRow = LayoutUtils.pixelValueForDIPValue(context, 120)
	private val knobImageSizePortraitNarrow = LayoutUtils.pixelValueForDIPValue(context, 66)
	private val knobWidthPortraitNarrow = LayoutUtils.pixelValueForDIPValue(context, 91)
	private val knobHeightPortraitNarrow = LayoutUtils.pixelValueForDIPValue(context, 120)

	// Compact layout parameters
	private val ampAssetSelectorWidthMultiPageCompact = LayoutUtils.pixelValueForDIPValue(context, 249)
	private val ampAssetSelectorHeightMultiPageCompact = LayoutUtils.pixelValueForDIPValue(context, 280)
	private val ampAssetSelectorWidthMultiPageCompactAcoustic = LayoutUtils.pixelValueForDIPValue(context, 240)
	private val ampAssetSelectorHeightMultiPageCompactAcoustic = LayoutUtils.pixelValueForDIPValue(context, 140)
	private val cabinetAssetSelectorHeightMultiPageCompact = LayoutUtils.pixelValueForDIPValue(context, 100)
	private val assetParamEditorHeightCompactSingleRow = LayoutUtils.pixelValueForDIPValue(context, 116)
	private val assetParamEditorHeightCompactDualRow = LayoutUtils.pixelValueForDIPValue(context, 232)
	private val graphSlotEditorHeightCompactSingleRow = LayoutUtils.pixelValueForDIPValue(context, 145)
	private val graphSlotEditorHeightCompactDualRow = LayoutUtils.pixelValueForDIPValue(context, 322)
	private val knobImageSizeCompact = LayoutUtils.pixelValueForDIPValue(context, 62)
	private val knobWidthCompact = LayoutUtils.pixelValueForDIPValue(context, 87)
	private val knobHeightCompact = LayoutUtils.pixelValueForDIPValue(context, 116)

	private val pageIndicatorSize = LayoutUtils.pixelValueForDIPValue(context, 10)
	private val spaceBetweenPageIndicators = LayoutUtils.pixelValueForDIPValue(context, 5)
	private val pagerIndicatorYGapBetweenDevicePresetSelector = LayoutUtils.pixelValueForDIPValue(context, 5)
	private val spaceBetweenPagesAndPageIndicator = LayoutUtils.pixelValueForDIPValue(context, 5)
	private val devicePresetSelectorHeight = LayoutUtils.pixelValueForDIPValue(context, 30)
	private val moduleMarginToPageLeftOrRight = LayoutUtils.pixelValueForDIPValue(context, 15)

	private val graphSlotEditorHeaderHeightLarge = LayoutUtils.pixelValueForDIPValue(context, 39)
	private val graphSlotEditorHeaderHeightNormal = LayoutUtils.pixelValueForDIPValue(context, 31)
	private val graphSlotEditorHeaderHeightCompact = LayoutUtils.pixelValueForDIPValue(context, 26)
	private val graphSlotEditorHeaderToKnobsMarginLarge = LayoutUtils.pixelValueForDIPValue(context, 15)
	private val graphSlotEditorHeaderToKnobsMarginNormal = LayoutUtils.pixelValueForDIPValue(context, 15)
	private val graphSlotEditorHeaderToKnobsMarginCompact = LayoutUtils.pixelValueForDIPValue(context, 25)

	private val separatorLineThickness = LayoutUtils.pixelValueForDIPValue(context, 1)

	private val ampAssetSelectorView = AmpAssetSelectorView(context)
	private val ampAssetParamEditorView = KnobAssetParamEditorView(context)
	private val compressorGraphSlotEditorView = KnobGraphSlotEditorView(context)
	private val modulationEffectGraphSlotEditorView = KnobGraphSlotEditorView(context)
	private val tapTempoView = TapTempoView(context)
	private val echoGraphSlotEditorView = KnobGraphSlotEditorView(context)
	private val reverbGraphSlotEditorView = KnobGraphSlotEditorView(context)
	private var toneLabel = TextView(context)
	private var toneLabelLeftLine = createVerticalSeparatorLine()
	private var toneLabelRightLine = createVerticalSeparatorLine()
	private var volumeLabel = TextView(context)
	private var volumeLabelLeftLine = createVerticalSeparatorLine()
	private var volumeLabelRightLine = createVerticalSeparatorLine()

	var toolbar: THRToolbarView? = null

	private val knobUtils = KnobUtils()

	private val resourceUtils = ResourceUtils()

	private var currentEditorLayoutType = EditorLayoutType.None
	private var priorEditorLayoutType = EditorLayoutType.None
	private var currentDeviceType = DeviceType.PhoneNormal

	private var childHierarchyState = ChildHierarchyState.NotInHierarchy

	private val uuid = UUID.randomUUID().toString()

	private val paramDefs = ArrayList<ParamDef>()

	fun initialize(mainContainerInterface: MainContainerInterface,
				   activityInterface: ActivityInterface)
	{
		this.mainContainerInterface = mainContainerInterface
		this.activityInterface = activityInterface
	}

	private fun calcDeviceType()
	{
		val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
		val display = windowManager.defaultDisplay
		val screenWidth = display.width
		val screenHeight = display.height

		val resources = context.resources

		val screenSize = resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
		if (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE)
		{
			val currentMinWidth = if (screenWidth > screenHeight) {
				LayoutUtils.dIPValueForPixelValue(context, screenWidth)
			} else
			{
				LayoutUtils.dIPValueForPixelValue(context, screenHeight)
			}

			if (currentMinWidth >= landscapeLargeMinWidth)
			{
				// Tablet, Large
				currentDeviceType = DeviceType.TabletLarge
			} else
			{
				// Tablet, Normal
				currentDeviceType = DeviceType.TabletNormal
			}
		} else
		{
			// if the smaller dimension is less than the dimension which
			// supports multiple page display, then we treat this as a
			// compact phone. otherwise, we treat this as being normal.
			val currentMinWidth = if (screenWidth < screenHeight) {
				LayoutUtils.dIPValueForPixelValue(context, screenWidth)
			} else
			{
				LayoutUtils.dIPValueForPixelValue(context, screenHeight)
			}

			if (currentMinWidth >= multiPageNormalMinWidth)
			{
				currentDeviceType = DeviceType.PhoneNormal
			} else
			{
				currentDeviceType = DeviceType.PhoneCompact
			}
		}
	}

	private fun createChildIDs()
	{
		ampAssetSelectorView.id = View.generateViewId()
		ampAssetParamEditorView.id = View.generateViewId()

		compressorGraphSlotEditorView.id = View.generateViewId()
		modulationEffectGraphSlotEditorView.id = View.generateViewId()
		tapTempoView.id = View.generateViewId()
		echoGraphSlotEditorView.id = View.generateViewId()
		reverbGraphSlotEditorView.id = View.generateViewId()
		toneLabel.id = View.generateViewId()
	}

	private fun registerWithParamValueServer()
	{
		paramDefs.add(ParamDef(
			EngineInterfaceParamIDs.systemState,
			EngineInterfaceParamIDs.engineInterfaceConnectedToDevice))

		paramDefs.add(ParamDef(
			EngineInterfaceParamIDs.systemState,
			EngineInterfaceParamIDs.presetDidChange))

		paramDefs.add(ParamDef(
			"THRGroupAmp",
			EngineInterfaceParamIDs.graphSlot_AssetEngineID))

		ParamValueServer.sharedInstance().register(this)
	}

}
