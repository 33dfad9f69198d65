package com.galdaria.thrremote.editor

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.galdaria.androidcommon.engineInterface.ParamValueContainerInterface
import com.galdaria.androidcommon.grapheditor.graphslot.KnobGraphSlotEditorView
import com.galdaria.androidcommon.grapheditor.graphslot.assetparameditor.KnobAssetParamEditorView
import com.galdaria.androidcommon.interfaces.KnobAssetParamEditorInterface
import com.galdaria.androidcommon.interfaces.PageInterface
import com.galdaria.androidcommon.uicontrols.TapTempoView
import com.galdaria.androidcommon.utilities.LayoutUtils
import java.util.ArrayList
import java.util.UUID

class THREditorView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs), KnobAssetParamEditorInterface, PageInterface, ParamValueContainerInterface {

    private val classIdentifier = "THREditorView"
    private val supportsFullMidiControl = true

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
    private val ampAssetParamEditorHeightNarrowPortraitSingleRow = LayoutUtils.pixelValueForDIPValue(context, 120)
    private val knobImageSizePortraitNarrow = LayoutUtils.pixelValueForDIPValue(context, 66)
    private val knobWidthPortraitNarrow = LayoutUtils.pixelValueForDIPValue(context, 91)
    private val knobHeightPortraitNarrow = LayoutUtils.pixelValueForDIPValue(context, 120)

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

    private val ampAssetSelectorView: AmpAssetSelectorView = AmpAssetSelectorView(context)
    private val ampAssetParamEditorView: KnobAssetParamEditorView = KnobAssetParamEditorView(context)
    private val compressorGraphSlotEditorView: KnobGraphSlotEditorView = KnobGraphSlotEditorView(context)
    private val modulationEffectGraphSlotEditorView: KnobGraphSlotEditorView = KnobGraphSlotEditorView(context)
    private val tapTempoView: TapTempoView = TapTempoView(context)
    private val echoGraphSlotEditorView: KnobGraphSlotEditorView = KnobGraphSlotEditorView(context)
    private val reverbGraphSlotEditorView: KnobGraphSlotEditorView = KnobGraphSlotEditorView(context)

    private var toneLabel: TextView = TextView(context)
    private var toneLabelLeftLine = createVerticalSeparatorLine()
    private var toneLabelRightLine = createVerticalSeparatorLine()
    private var volumeLabel: TextView = TextView(context)
    private var volumeLabelLeftLine = createVerticalSeparatorLine()
    private var volumeLabelRightLine = createVerticalSeparatorLine()

    private val knobUtils = KnobUtils()

    private val resourceUtils = ResourceUtils()

    private var currentEditorLayoutType : EditorLayoutType = EditorLayoutType.None
    private var priorEditorLayoutType : EditorLayoutType = EditorLayoutType.None
    private var currentDeviceType : DeviceType = DeviceType.PhoneNormal

    private var childHierarchyState: ChildHierarchyState = ChildHierarchyState.NotInHierarchy

    private val uuid = UUID.randomUUID().toString()

    private val paramDefs: ArrayList<ParamDef> = ArrayList()

}
