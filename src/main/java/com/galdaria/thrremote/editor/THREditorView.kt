package com.galdaria.thrremote.editor

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.galdaria.androidcommon.engineInterface.ParamDef
import com.galdaria.androidcommon.engineInterface.ParamValueContainerInterface
import com.galdaria.androidcommon.grapheditor.graphslot.KnobGraphSlotEditorView
import com.galdaria.androidcommon.grapheditor.graphslot.assetparameditor.KnobAssetParamEditorView
import com.galdaria.androidcommon.interfaces.ActivityInterface
import com.galdaria.androidcommon.interfaces.KnobAssetParamEditorInterface
import com.galdaria.androidcommon.interfaces.MainContainerInterface
import com.galdaria.androidcommon.interfaces.PageInterface
import com.galdaria.androidcommon.uicontrols.PagerIndicator
import com.galdaria.androidcommon.uicontrols.TapTempoView
import com.galdaria.androidcommon.utilities.LayoutUtils.pixelValueForDIPValue
import java.util.UUID

class THREditorView(context: Context) : ConstraintLayout(context), PageInterface, ParamValueContainerInterface, KnobAssetParamEditorInterface {

    override val classIdentifier = this::class.simpleName!!
    override val supportsFullMidiControl = true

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

    enum class DeviceType {
        TabletLarge,
        TabletNormal,
        PhoneNormal,
        PhoneCompact
    }

    private enum class ChildHierarchyState {
        InEditorView,
        InMultiPageViews,
        NotInHierarchy
    }

    private var ampAssetSelectorConfigurationData : AmpAssetSelectorConfigurationData? = null
    private var currentEditorLayoutType : EditorLayoutType = EditorLayoutType.None
    private var priorEditorLayoutType   : EditorLayoutType = EditorLayoutType.None
    private var currentEditorWidth = 0
    private var currentEditorHeight = 0
    private var isConnectedToTHRAcoustic = false
    private var isInitialized = false
    private var currentDeviceType : DeviceType = DeviceType.PhoneNormal
    private var pages : List<ConstraintLayout>? = null
    private var childHierarchyState : ChildHierarchyState = ChildHierarchyState.NotInHierarchy
    private var systemViewWasHiddenOnCreate = false

    private val landscapeNormalMinWidth        = 1000
    private val landscapeNormalMinHeight       = 584
    private val portraitNormalMinWidth         = 711
    private val portraitNormalMinWidthFull     = 768
    private val portraitNormalMinHeight        = 946
    private val landscapeLargeMinWidth         = 1366
    private val landscapeLargeMinHeight        = 866
    private val portraitLargeMinWidth          = 1000
    private val portraitLargeMinHeight         = 1366
    private val multiPageLargeMinWidth         = 376
    private val multiPageLargeMinHeight        = 860
    private val multiPageNormalMinWidth        = 321

    private val ampAssetSelectorWidthMultiPageLarge = pixelValueForDIPValue(context, 357)
    private val ampAssetSelectorWidthMultiPageLargeAcoustic  = pixelValueForDIPValue(context, 357)


    private val ampAssetSelectorHeightMultiPageLarge        = pixelValueForDIPValue(context, 235)
    private val ampAssetSelectorHeightMultiPageLargeAcoustic = pixelValueForDIPValue(context, 235)
    private val cabinetAssetSelectorHeightMultiPageLarge    = pixelValueForDIPValue(context, 160)

    private val assetParamEditorHeightLargeSingleRow        = pixelValueForDIPValue(context, 143)
    private val assetParamEditorHeightLargeDualRow          = pixelValueForDIPValue(context, 295)

    private val graphSlotEditorHeightLargeSingleRow         = pixelValueForDIPValue(context, 220)
    private val graphSlotEditorHeightLargeSingleRowAcoustic = pixelValueForDIPValue(context, 190)
    private val graphSlotEditorHeightLargeDualRow           = pixelValueForDIPValue(context, 372)

    private val knobImageSizeLarge = pixelValueForDIPValue(context, 89)
    private val knobWidthLarge     = pixelValueForDIPValue(context, 114)
    private val knobHeightLarge    = pixelValueForDIPValue(context, 143)

    private val ampAssetSelectorWidthMultiPageNormal   = pixelValueForDIPValue(context, 291)
    private val ampAssetSelectorWidthMultiPageNormalAcoustic = pixelValueForDIPValue(context, 265)


    private val ampAssetSelectorHeightMultiPageNormal         = pixelValueForDIPValue(context, 175)
    private val ampAssetSelectorHeightMultiPageNormalAcoustic = pixelValueForDIPValue(context, 149)
    private val cabinetAssetSelectorHeightMultiPageNormal     = pixelValueForDIPValue(context, 150)

    private val ampAssetParamEditorWidthNormalSingleRow = pixelValueForDIPValue(context, 285)
    private val ampAssetParamEditorHeightNormalDualRow = pixelValueForDIPValue(context, 252)

    private val assetParamEditorHeightNormalSingleRow = pixelValueForDIPValue(context, 130)
    private val assetParamEditorHeightNormalDualRow   = pixelValueForDIPValue(context, 282)
    private val micAssetParamEditorHeightNormalDualRow = pixelValueForDIPValue(context, 230)

    private val highpassEnableViewLayoutHeightNormal        = pixelValueForDIPValue(context, 31)

    private val guitarLabelViewLayoutHeightNormal = pixelValueForDIPValue(context, 22)
    private val guitarLabelViewLayoutHeightNormalMultiPage = pixelValueForDIPValue(context, 31)

    private val graphSlotEditorHeightNormalSingleRow        = pixelValueForDIPValue(context, 170)
    private val graphSlotEditorHeightNormalDualRow          = pixelValueForDIPValue(context, 322)

    private val knobImageSizeNormal = pixelValueForDIPValue(context, 76)
    private val knobWidthNormal     = pixelValueForDIPValue(context, 101)
    private val knobHeightNormal    = pixelValueForDIPValue(context, 130)

    private val ampAssetParamEditorHeightNarrowPortraitSingleRow = pixelValueForDIPValue(context, 120)
    private val knobImageSizePortraitNarrow = pixelValueForDIPValue(context, 66)
    private val knobWidthPortraitNarrow     = pixelValueForDIPValue(context, 91)
    private val knobHeightPortraitNarrow    = pixelValueForDIPValue(context, 120)

    private val ampAssetSelectorWidthMultiPageCompact  = pixelValueForDIPValue(context, 249)
    private val ampAssetSelectorHeightMultiPageCompact = pixelValueForDIPValue(context, 280)

    private val ampAssetSelectorWidthMultiPageCompactAcoustic  = pixelValueForDIPValue(context, 240)
    private val ampAssetSelectorHeightMultiPageCompactAcoustic = pixelValueForDIPValue(context, 140)

    private val cabinetAssetSelectorHeightMultiPageCompact = pixelValueForDIPValue(context, 100)

    private val assetParamEditorHeightCompactSingleRow = pixelValueForDIPValue(context, 116)
    private val assetParamEditorHeightCompactDualRow   = pixelValueForDIPValue(context, 232)

    private val graphSlotEditorHeightCompactSingleRow = pixelValueForDIPValue(context, 145)
    private val graphSlotEditorHeightCompactDualRow   = pixelValueForDIPValue(context, 322)

    private val knobImageSizeCompact = pixelValueForDIPValue(context, 62)
    private val knobWidthCompact     = pixelValueForDIPValue(context, 87)
    private val knobHeightCompact    = pixelValueForDIPValue(context, 116)

    private val pageIndicatorSize                          = pixelValueForDIPValue(context, 10)
    private val spaceBetweenPageIndicators                 = pixelValueForDIPValue(context, 5)
    private val pagerIndicatorYGapBetweenDevicePresetSelector = pixelValueForDIPValue(context, 5)
    private val spaceBetweenPagesAndPageIndicator          = pixelValueForDIPValue(context, 5)
    private val devicePresetSelectorHeight                 = pixelValueForDIPValue(context, 30)
    private val moduleMarginToPageLeftOrRight              = pixelValueForDIPValue(context, 15)

    private val graphSlotEditorHeaderHeightLarge   = pixelValueForDIPValue(context, 39)
    private val graphSlotEditorHeaderHeightNormal  = pixelValueForDIPValue(context, 31)
    private val graphSlotEditorHeaderHeightCompact = pixelValueForDIPValue(context, 26)

    // Space between a graph slot editor header and the top of any knobs that are a part of it
    private val graphSlotEditorHeaderToKnobsMarginLarge   = pixelValueForDIPValue(context, 15)
    private val graphSlotEditorHeaderToKnobsMarginNormal  = pixelValueForDIPValue(context, 15)
    private val graphSlotEditorHeaderToKnobsMarginCompact = pixelValueForDIPValue(context, 25)

    private val separatorLineThickness = pixelValueForDIPValue(context, 1)
    private var toolbar : THRToolbarView? = null
    private var systemView : THRSystemView? = null
    private var mainContainerInterface : MainContainerInterface? = null
    private var activityInterface      : ActivityInterface? = null
    private var pagerIndicator : PagerIndicator? = null
    private var pager          : ViewPager? = null
    private var devicePresetSelectorBackgroundView : ConstraintLayout? = null
    private var devicePresetSelector               : THRDevicePresetSelectorView? = null
    private val ampAssetSelectorView               = AmpAssetSelectorView(context)
    private val ampAssetParamEditorView            = KnobAssetParamEditorView(context)
    private var volumeTHRIIAssetParamEditorView    : KnobAssetParamEditorView? = null
    private var cabinetAssetSelectorView           : CabinetAssetSelectorView? = null
    private var micAssetParamEditorView            : KnobAssetParamEditorView? = null
    private var highpassEnableView                 : HighpassFilterEnableView? = null
    private var guitarLabelView                    : ConstraintLayout? = null
    private var volumeGraphSlotEditorView          : KnobGraphSlotEditorView? = null
    private var volumeTHRIIGraphSlotEditorView     : KnobGraphSlotEditorView? = null
    private var gateGraphSlotEditorView            : KnobGraphSlotEditorView? = null
    private val compressorGraphSlotEditorView      = KnobGraphSlotEditorView(context)
    private val modulationEffectGraphSlotEditorView = KnobGraphSlotEditorView(context)
    private val echoGraphSlotEditorView            = KnobGraphSlotEditorView(context)
    private val reverbGraphSlotEditorView          = KnobGraphSlotEditorView(context)

    private var horizontalSeparatorLine1 : FrameLayout? = null
    private var horizontalSeparatorLine2 : FrameLayout? = null
    private var horizontalSeparatorLine3 : FrameLayout? = null

    private var verticalSeparatorLine1 : FrameLayout? = null
    private var verticalSeparatorLine2 : FrameLayout? = null
    private var verticalSeparatorLine3 : FrameLayout? = null
    private var verticalSeparatorLine4 : FrameLayout? = null

    private var micLabelLeftLine     : FrameLayout? = null
    private var micLabelRightLine    : FrameLayout? = null
    private var toneLabelLeftLine    = createVerticalSeparatorLine()
    private var toneLabelRightLine   = createVerticalSeparatorLine()
    private var volumeLabelLeftLine  = createVerticalSeparatorLine()
    private var volumeLabelRightLine = createVerticalSeparatorLine()

    private var echoLayoutHelperView    : View? = null
    private var reverbLayoutHelperView  : View? = null
    private var compressorLayoutHelperView       : View? = null
    private var gateLayoutHelperView             : View? = null
    private var cabinetLayoutHelperView          : View? = null
    private var modulationEffectLayoutHelperView : View? = null
    private val tapTempoView = TapTempoView(context)
    private var micLabel     : TextView? = null
    private var toneLabel    = TextView(context)
    private var volumeLabel  = TextView(context)
    private val knobUtils      = KnobUtils()
    private val resourceUtils  = ResourceUtils()

    override val uuid             = UUID.randomUUID().toString()
    override val paramDefs        =  ArrayList<ParamDef>()

 }
