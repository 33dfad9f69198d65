package com.galdaria.thrremote.editor

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.viewpager.widget.ViewPager
import com.galdaria.androidcommon.app.ProductIDs
import com.galdaria.androidcommon.engineInterface.EngineInterfaceError
import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs
import com.galdaria.androidcommon.engineInterface.MidiControlManager
import com.galdaria.androidcommon.engineInterface.ParamDef
import com.galdaria.androidcommon.engineInterface.ParamValueContainerInterface
import com.galdaria.androidcommon.engineInterface.ParamValueServer
import com.galdaria.androidcommon.engineInterface.appdatamodel.AppDataModel
import com.galdaria.androidcommon.grapheditor.graphslot.KnobGraphSlotEditorAssetData
import com.galdaria.androidcommon.grapheditor.graphslot.KnobGraphSlotEditorConfigurationData
import com.galdaria.androidcommon.grapheditor.graphslot.KnobGraphSlotEditorView
import com.galdaria.androidcommon.grapheditor.graphslot.assetparameditor.KnobAssetParamEditorConfigurationData
import com.galdaria.androidcommon.grapheditor.graphslot.assetparameditor.KnobAssetParamEditorView
import com.galdaria.androidcommon.interfaces.ActivityInterface
import com.galdaria.androidcommon.interfaces.IndexInterface
import com.galdaria.androidcommon.interfaces.KnobAssetParamEditorInterface
import com.galdaria.androidcommon.interfaces.MainContainerInterface
import com.galdaria.androidcommon.interfaces.PageInterface
import com.galdaria.androidcommon.uicontrols.CustomPagerAdapter
import com.galdaria.androidcommon.uicontrols.KnobConfigurationData
import com.galdaria.androidcommon.uicontrols.PagerIndicator
import com.galdaria.androidcommon.uicontrols.SwitchConfigurationData
import com.galdaria.androidcommon.uicontrols.TapTempoView
import com.galdaria.androidcommon.utilities.AssetParamEditorUtils
import com.galdaria.androidcommon.utilities.ConstrainType
import com.galdaria.androidcommon.utilities.EngineInterfaceUtils
import com.galdaria.androidcommon.utilities.LayoutUtils
import com.galdaria.androidcommon.utilities.LayoutUtils.pixelValueForDIPValue
import com.galdaria.jni.ParamValue
import com.galdaria.thrremote.R
import com.galdaria.thrremote.editor.THREditorView.THRModule.*
import java.util.ArrayList
import java.util.UUID

@SuppressLint("ViewConstructor")
class THREditorView(context: Context) : ConstraintLayout(context), PageInterface, ParamValueContainerInterface, KnobAssetParamEditorInterface {

    private val classIdentifier = "THREditorView"
    private val supportsFullMidiControl = true

    /**
     * The type is None until the first measurement. The configure methods log and return while it
     * is None.
     */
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

    /**
     * DeviceType is fixed on the first layout from the physical screen, whereas the layout type
     * follows the view's own size.
     */
    enum class DeviceType {
        TabletLarge,
        TabletNormal,
        PhoneNormal,
        PhoneCompact
    }

    /**
     * Multi-page pages are filled in this order, and the ordinals index moduleHeights and drive
     * the ordinal helpers below. END is a sentinel with no view.
     */
    enum class THRModule {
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

    /**
     * This records whether the module views are children of this view or of pager pages, so a
     * layout switch knows what to tear down first.
     */
    private enum class ChildHierarchyState {
        InEditorView,
        InMultiPageViews,
        NotInHierarchy
    }

    private data class ModuleConfigurationData(
        val knobAssetParamEditorConfigurationData: KnobAssetParamEditorConfigurationData,
        val childViewResourceID: Int
    )

    /**
     * nextModuleOrdinalValue is END when the page holds the last module.
     */
    private data class PageData(
        val page: ConstraintLayout,
        val nextModuleOrdinalValue: Int
    )

    /**
     * isDualRowEchoEditorLayout selects bottom or top anchoring of the tap tempo view on the echo
     * editor. getTapTempoViewLayoutData always sets topOrBottomMargin to 0.
     */
    private data class TapTempoViewLayoutData(
        val isDualRowEchoEditorLayout: Boolean,
        val width: Int,
        val height: Int,
        val topOrBottomMargin: Int,
        val leftOrRightMargin: Int
    )

    private var ampAssetSelectorConfigurationData : AmpAssetSelectorConfigurationData? = null
    private var currentEditorLayoutType : EditorLayoutType = EditorLayoutType.None
    private var priorEditorLayoutType   : EditorLayoutType = EditorLayoutType.None
    private var currentEditorWidth = 0
    private var currentEditorHeight = 0
    private var isConnectedToTHRAcoustic = false
    private var isInitialized = false
    private var currentDeviceType : DeviceType = DeviceType.PhoneNormal
    private var pages: MutableList<ConstraintLayout>? = null
    private var childHierarchyState : ChildHierarchyState = ChildHierarchyState.NotInHierarchy
    private var systemViewWasHiddenOnCreate = false

    /**
     * The min width and height values below are in dp and are compared with dp-converted sizes.
     * Every pixelValueForDIPValue field after them is already in pixels.
     */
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
    /**
     * This one value both splits phones into normal and compact and sets the tablet fallback
     * between multi-page normal and compact.
     */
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
    /**
     * On multi-page pages the guitar label is 31dp tall instead of 22dp, and that height is
     * charged against the page budget.
     */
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

    /**
     * When pages are filled, each separator between stacked modules is budgeted as three times
     * this thickness.
     */
    private val separatorLineThickness = pixelValueForDIPValue(context, 1)
    var toolbar: THRToolbarView? = null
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

    init {
        // Views held for the whole lifetime get an id at once, so a ConstraintSet can refer to
        // them before the first layout.
        ampAssetSelectorView.id = View.generateViewId()
    }

    init {
        ampAssetParamEditorView.id = View.generateViewId()
    }

    init {
        compressorGraphSlotEditorView.id = View.generateViewId()
    }

    init {
        modulationEffectGraphSlotEditorView.id = View.generateViewId()
    }

    init {
        echoGraphSlotEditorView.id = View.generateViewId()
    }

    init {
        reverbGraphSlotEditorView.id = View.generateViewId()    
    }

    private var horizontalSeparatorLine1 : FrameLayout? = null
    private var horizontalSeparatorLine2 : FrameLayout? = null
    private var horizontalSeparatorLine3 : FrameLayout? = null

    private var verticalSeparatorLine1 : FrameLayout? = null
    private var verticalSeparatorLine2 : FrameLayout? = null
    private var verticalSeparatorLine3 : FrameLayout? = null
    private var verticalSeparatorLine4 : FrameLayout? = null

    private var micLabelLeftLine     : FrameLayout? = null
    private var micLabelRightLine    : FrameLayout? = null
    /**
     * These are created during construction, while isConnectedToTHRAcoustic is still false, so
     * they carry the non-acoustic line colour.
     */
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

    /**
     * This is returned by getUniqueIdentifier and stays the same for the life of the view.
     */
    private val uuid = UUID.randomUUID().toString()
    /**
     * Filled by registerWithParamValueServer and returned as is from getParamDefs.
     */
    private val paramDefs: ArrayList<ParamDef> = ArrayList()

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
		// These sizes are in pixels and are converted to dp before any comparison.
		val screenWidth = display.width
		val screenHeight = display.height

		val resources = context.resources

		val screenSize = resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
		// Screens of size class large or above are treated as tablets, everything else as phones.
		if (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE)
		{
			// For tablets the longer side in dp decides: 1366dp or more is TabletLarge. A 1280 ×
			// 800dp tablet is TabletNormal.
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

			// For phones the shorter side decides: 360dp ≥ 321dp gives PhoneNormal, while 320dp
			// gives PhoneCompact.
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
		// The ids are replaced on the first layout, before any of these views is added or
		// constrained.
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
		// These three params are the only ones setParamValue accepts; anything else returns an
		// error code.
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

    override fun onLayout(
        changed: Boolean,
        l: Int,
        t: Int,
        r: Int,
        b: Int
    ) {
        super.onLayout(changed, l, t, r, b)

        // One-time set-up on the first layout pass, guarded by isInitialized. toolbar must already
        // be assigned, because calcIsConnectedToAcoustic force-unwraps it.
        if (!isInitialized) {
            id = View.generateViewId()
            calcDeviceType()
            this.createChildIDs()
            // The acoustic flag has to be known before any layout type is computed, since every
            // layout type depends on it.
            calcIsConnectedToAcoustic()
            registerWithParamValueServer()

            isInitialized = true
        }

        if (changed) {
            this.viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The listener removes itself, so it handles one global layout per changed
                    // onLayout; width and height are final by then.
                    this@THREditorView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    currentEditorWidth = this@THREditorView.width
                    currentEditorHeight = this@THREditorView.height

                    // make sure this.currentEditorLayoutType is evaluated
                    // to the correct layout based on layoutWidth and layoutHeight
                    val viewWidthInDP = LayoutUtils.dIPValueForPixelValue(this@THREditorView.context, currentEditorWidth)
                    val viewHeightInDP = LayoutUtils.dIPValueForPixelValue(this@THREditorView.context, currentEditorHeight)
                    val layoutType = calcCurrentEditorLayoutType(viewWidthInDP, viewHeightInDP)

                    // A multi-page layout is rebuilt even when its type is unchanged, because its
                    // split into pages depends on the exact height. Single-page layouts are
                    // rebuilt only when the type changes.
                    if (layoutType != this@THREditorView.currentEditorLayoutType ||
                            isMultiPageLayout(layoutType) ||
                            isMultiPageAcousticLayout(layoutType)
                    ) {
                        // priorEditorLayoutType lets the configure methods skip views whose setup
                        // is the same in the old and new layout.
                        priorEditorLayoutType = this@THREditorView.currentEditorLayoutType
                        this@THREditorView.currentEditorLayoutType = layoutType

                        when (layoutType) {
                            EditorLayoutType.LandscapeNormal -> {
                                this@THREditorView.layoutModulesForLandscapeNormal()
                            }
                            EditorLayoutType.LandscapeNormalAcoustic -> {
                                this@THREditorView.layoutModulesForLandscapeNormalAcoustic()
                            }
                            EditorLayoutType.LandscapeLarge -> {
                                this@THREditorView.layoutModulesForLandscapeLarge()
                            }
                            EditorLayoutType.LandscapeLargeAcoustic -> {
                                this@THREditorView.layoutModulesForLandscapeLargeAcoustic()
                            }
                            EditorLayoutType.PortraitNormal -> {
                                this@THREditorView.layoutModulesForPortraitNormal()
                            }
                            EditorLayoutType.PortraitNormalAcoustic -> {
                                this@THREditorView.layoutModulesForPortraitNormalAcoustic()
                            }
                            EditorLayoutType.PortraitLarge -> {
                                this@THREditorView.layoutModulesForPortraitLarge()
                            }
                            EditorLayoutType.PortraitLargeAcoustic -> {
                                this@THREditorView.layoutModulesForPortraitLargeAcoustic()
                            }
                            else -> {
                                this@THREditorView.layoutModulesForMultiPage()
                            }
                        }
                    }
                }
            })
        }
    }

    private fun calcIsConnectedToAcoustic() {

        // While disconnected, the last connected device decides, so the editor keeps the layout of
        // the device used last.
        this.isConnectedToTHRAcoustic = if (EngineInterfaceUtils.isConnectedToDevice()) {
            (ProductIDs.THRII30Acoustic == EngineInterfaceUtils.getConnectedDeviceID())
        } else {
            (ProductIDs.THRII30Acoustic == EngineInterfaceUtils.getLastConnectedDeviceID())
        }

        if (this.isConnectedToTHRAcoustic) {
            // MIDI assignment files are not loaded when isRunningInEmulator returns true.
            if (!this.isRunningInEmulator()) {
                // The assignments are loaded only when a different file is current, so repeated
                // calls on reconnect do not reload them.
                if (MidiControlManager.sharedInstance().currentFileName != "THRAcousticMidiAssignments.json") {
                    MidiControlManager.sharedInstance()
                        .loadMidiAssignments("THRAcousticMidiAssignments.json", false)
                }
            }
            mainContainerInterface?.setEditorContainerBackgroundColor(resources.getColor(R.color.BackgroundColorAcoustic))
            mainContainerInterface?.configureBlastShieldGraphics(
                resources.getColor(R.color.BackgroundColorAcoustic),
                resources.getColor(R.color.blastShieldTextColorAcoustic),
                R.drawable.hero_shot_acoustic_large)

            val toolbarViewConfigurationData = ToolbarViewConfigurationData(
                R.drawable.button_load_save_acoustic,
                40,
                32,
                R.drawable.button_usb_acoustic,
                R.drawable.button_ble_acoustic,
                R.drawable.button_midi_acoustic,
                R.drawable.button_system_acoustic,
                R.color.devicePresetTextColorAcoustic,
                R.color.cleanPresetTextColorAcoustic)

            // toolbar must be non-null here; this runs from the first onLayout and from every
            // connect.
            toolbar!!.configure(toolbarViewConfigurationData)
        } else {
            if (!this.isRunningInEmulator()) {
                if (MidiControlManager.sharedInstance().currentFileName != "MIDIAssignments.json") {
                    MidiControlManager.sharedInstance()
                        .loadMidiAssignments("MIDIAssignments.json", false)
                }
            }
            mainContainerInterface?.setEditorContainerBackgroundColor(resources.getColor(R.color.BackgroundColorNonAcoustic))
            mainContainerInterface?.configureBlastShieldGraphics(
                resources.getColor(R.color.BackgroundColorNonAcoustic),
                resources.getColor(R.color.blastShieldTextColor),
                R.drawable.hero_shot_large)

            val toolbarViewConfigurationData = ToolbarViewConfigurationData(
                R.drawable.button_load_save,
                49,
                28,
                R.drawable.button_usb,
                R.drawable.button_ble,
                R.drawable.button_midi,
                R.drawable.button_system,
                R.color.devicePresetTextColor,
                R.color.cleanPresetTextColor)

            toolbar!!.configure(toolbarViewConfigurationData)
        }
    }

    private fun recalcLayoutIfNeeded() {

        // no layout type
        if (this.currentEditorLayoutType == EditorLayoutType.None) {
            return
        }

        // acoustic layout is valid when connected to acoustic
        // non-acoustic layout is valid when connected to non-acoustic
        if ((isConnectedToTHRAcoustic && currentLayoutIsNonAcousticLayout())
            || (!isConnectedToTHRAcoustic && currentLayoutIsAcousticLayout())
        ) {
            // This runs only when the connected device and the layout family disagree, for example
            // when an acoustic device connects while a non-acoustic layout is shown.
            val viewWidthInDP = LayoutUtils.dIPValueForPixelValue(context, currentEditorWidth)
            val viewHeightInDP = LayoutUtils.dIPValueForPixelValue(context, currentEditorHeight)

            this.currentEditorLayoutType = calcCurrentEditorLayoutType(viewWidthInDP, viewHeightInDP)
            this.removeAllViews()
            this.removeViewPagerControlsAndPages()
            // Separator lines take their colour from the device kind when they are created.
            // Dropping them here makes the next layout build new lines in the matching colour.
            horizontalSeparatorLine1 = null
            horizontalSeparatorLine2 = null
            horizontalSeparatorLine3 = null
            verticalSeparatorLine1 = null
            verticalSeparatorLine2 = null
            verticalSeparatorLine3 = null
            verticalSeparatorLine4 = null

            when (currentEditorLayoutType) {
                EditorLayoutType.LandscapeNormal -> {
                    this.layoutModulesForLandscapeNormal()
                }
                EditorLayoutType.LandscapeNormalAcoustic -> {
                    this.layoutModulesForLandscapeNormalAcoustic()
                }
                EditorLayoutType.LandscapeLarge -> {
                    this.layoutModulesForLandscapeLarge()
                }
                EditorLayoutType.LandscapeLargeAcoustic -> {
                    this.layoutModulesForLandscapeLargeAcoustic()
                }
                EditorLayoutType.PortraitNormal -> {
                    this.layoutModulesForPortraitNormal()
                }
                EditorLayoutType.PortraitNormalAcoustic -> {
                    this.layoutModulesForPortraitNormalAcoustic()
                }
                EditorLayoutType.PortraitLarge -> {
                    this.layoutModulesForPortraitLarge()
                }
                EditorLayoutType.PortraitLargeAcoustic -> {
                    this.layoutModulesForPortraitLargeAcoustic()
                }
                else -> {
                    this.layoutModulesForMultiPage()
                }
            }
        }
    }

    /**
     * Determines required layout configuration based on layoutWidth & layoutHeight parameter.
     * The return value indicates the appropriate layout type based on the parameters and takes
     * deviceType into account as smaller devices require different layouts.
     *
     */
    private fun calcCurrentEditorLayoutType(layoutWidth: Int, layoutHeight: Int): EditorLayoutType {

        // knobUtils is kept in step with the acoustic flag each time a layout is evaluated.
        knobUtils.isConnectedToTHRAcoustic = isConnectedToTHRAcoustic

        var editorLayoutType = EditorLayoutType.None
        if (isConnectedToTHRAcoustic) {
            // Phones always get a multi-page layout, whatever the size of the view.
            when (currentDeviceType) {
                DeviceType.PhoneNormal -> {
                    editorLayoutType = EditorLayoutType.MultiPageNormalAcoustic
                }
                DeviceType.PhoneCompact -> {
                    editorLayoutType = EditorLayoutType.MultiPageCompactAcoustic
                }
                DeviceType.TabletNormal -> {
                    // Normal tablets never get a large layout. Below portrait size they fall to
                    // multi-page normal from 321dp wide, otherwise to multi-page compact.
                    when {
                        // is it big enough for the landscape layout?
                        layoutWidth >= landscapeNormalMinWidth && layoutHeight >= landscapeNormalMinHeight -> {
                            editorLayoutType = EditorLayoutType.LandscapeNormalAcoustic
                        }
                        // must be too short width for landscape layout so see if
                        // it can accommodate the portrait layout
                        layoutWidth >= portraitNormalMinWidth && layoutHeight >= portraitNormalMinHeight -> {
                            editorLayoutType = EditorLayoutType.PortraitNormalAcoustic
                        }
                        layoutWidth >= multiPageNormalMinWidth -> {
                            editorLayoutType = EditorLayoutType.MultiPageNormalAcoustic
                        }
                        else -> {
                            editorLayoutType = EditorLayoutType.MultiPageCompactAcoustic
                        }
                    }
                }
                DeviceType.TabletLarge -> {
                    // Checks run from the largest layout down and the first that fits wins. The
                    // non-acoustic branch below uses the same order.
                    when {
                        // is it big enough for the landscape layout?
                        layoutWidth >= landscapeLargeMinWidth && layoutHeight >= landscapeLargeMinHeight -> {
                            editorLayoutType = EditorLayoutType.LandscapeLargeAcoustic
                        }
                        // must be too short width for landscape layout so see if
                        // it can accommodate the portrait layout
                        layoutWidth >= portraitLargeMinWidth && layoutHeight >= portraitLargeMinHeight -> {
                            editorLayoutType = EditorLayoutType.PortraitLargeAcoustic
                        }
                        // must be too short width for portrait or landscape layouts so
                        // see if it can still accommodate a normal layout ...
                        layoutWidth >= landscapeNormalMinWidth && layoutHeight >= landscapeNormalMinHeight -> {
                            editorLayoutType = EditorLayoutType.LandscapeNormalAcoustic
                        }
                        // must be too short width for landscape layout so see if
                        // it can accommodate the portrait layout
                        layoutWidth >= portraitNormalMinWidth && layoutHeight >= portraitNormalMinHeight -> {
                            editorLayoutType = EditorLayoutType.PortraitNormalAcoustic
                        }
                        // Multi-page large needs strictly more than 376 × 860dp, unlike the other
                        // thresholds, which accept equality.
                        layoutWidth > multiPageLargeMinWidth && layoutHeight > multiPageLargeMinHeight -> {
                            editorLayoutType = EditorLayoutType.MultiPageLargeAcoustic
                        }
                        layoutWidth >= multiPageNormalMinWidth -> {
                            editorLayoutType = EditorLayoutType.MultiPageNormalAcoustic
                        }
                        else -> {
                            editorLayoutType = EditorLayoutType.MultiPageCompactAcoustic
                        }
                    }
                }
            }
        } else {
            when (currentDeviceType) {
                DeviceType.PhoneNormal -> {
                    editorLayoutType = EditorLayoutType.MultiPageNormal
                }
                DeviceType.PhoneCompact -> {
                    editorLayoutType = EditorLayoutType.MultiPageCompact
                }
                DeviceType.TabletNormal -> {
                    when {
                        // is it big enough for the landscape layout?
                        layoutWidth >= landscapeNormalMinWidth && layoutHeight >= landscapeNormalMinHeight -> {
                            editorLayoutType = EditorLayoutType.LandscapeNormal
                        }
                        // must be too short width for landscape layout so see if
                        // it can accommodate the portrait layout
                        layoutWidth >= portraitNormalMinWidth && layoutHeight >= portraitNormalMinHeight -> {
                            editorLayoutType = EditorLayoutType.PortraitNormal
                        }
                        layoutWidth >= multiPageNormalMinWidth -> {
                            editorLayoutType = EditorLayoutType.MultiPageNormal
                        }
                        else -> {
                            editorLayoutType = EditorLayoutType.MultiPageCompact
                        }
                    }
                }
                DeviceType.TabletLarge -> {
                    // Example: a large-tablet view of 1200 × 900dp fails landscape large (1200 <
                    // 1366) and portrait large (900 < 1366 tall). It takes LandscapeNormal, since
                    // 1200 ≥ 1000 and 900 ≥ 584.
                    when {
                        // is it big enough for the landscape layout?
                        layoutWidth >= landscapeLargeMinWidth && layoutHeight >= landscapeLargeMinHeight -> {
                            editorLayoutType = EditorLayoutType.LandscapeLarge
                        }
                        // must be too short width for landscape layout so see if
                        // it can accommodate the portrait layout
                        layoutWidth >= portraitLargeMinWidth && layoutHeight >= portraitLargeMinHeight -> {
                            editorLayoutType = EditorLayoutType.PortraitLarge
                        }
                        // must be too short width for portrait or landscape layouts so
                        // see if it can still accommodate a normal layout ...
                        layoutWidth >= landscapeNormalMinWidth && layoutHeight >= landscapeNormalMinHeight -> {
                            editorLayoutType = EditorLayoutType.LandscapeNormal
                        }
                        // must be too short width for landscape layout so see if
                        // it can accommodate the portrait layout
                        layoutWidth >= portraitNormalMinWidth && layoutHeight >= portraitNormalMinHeight -> {
                            editorLayoutType = EditorLayoutType.PortraitNormal
                        }
                        layoutWidth > multiPageLargeMinWidth && layoutHeight > multiPageLargeMinHeight -> {
                            editorLayoutType = EditorLayoutType.MultiPageLarge
                        }
                        layoutWidth >= multiPageNormalMinWidth -> {
                            editorLayoutType = EditorLayoutType.MultiPageNormal
                        }
                        else -> {
                            editorLayoutType = EditorLayoutType.MultiPageCompact
                        }
                    }
                }
            }
        }

        return editorLayoutType
    }

    // Lays out the editor's child views for the non-multipage layouts, adding or
    // removing modules depending on whether an acoustic THR is connected.
    private fun prepareAllModulesForNonMultipageLayout()
    {
        // The system view is made sure of first; it is brought to the front again once the
        // constraints are applied.
        processSystemView()

        if(isConnectedToTHRAcoustic)
        {
            removeNonAcousticSpecificModules()

            if(volumeGraphSlotEditorView == null)
            {
                volumeGraphSlotEditorView = KnobGraphSlotEditorView(context)
                volumeGraphSlotEditorView!!.id = View.generateViewId()
            }

            // Each add is guarded by indexOfChild, since adding a view that already has a parent
            // throws.
            if(indexOfChild(volumeGraphSlotEditorView!!) < 0)
            {
                addView(volumeGraphSlotEditorView)
            }

            if(micAssetParamEditorView == null)
            {
                micAssetParamEditorView = KnobAssetParamEditorView(context)
                micAssetParamEditorView!!.id = View.generateViewId()
            }

            if(indexOfChild(micAssetParamEditorView!!) < 0)
            {
                addView(micAssetParamEditorView)
            }

            if(highpassEnableView == null)
            {
                highpassEnableView = HighpassFilterEnableView(context)
                highpassEnableView!!.id = View.generateViewId()
            }

            if(indexOfChild(highpassEnableView!!) < 0)
            {
                addView(highpassEnableView)
            }

            if(guitarLabelView == null)
            {
                guitarLabelView = View.inflate(context, R.layout.view_guitar_label_and_separator, null) as ConstraintLayout
                guitarLabelView!!.id = View.generateViewId()
            }

            if(indexOfChild(guitarLabelView!!) < 0)
            {
                addView(guitarLabelView)
            }
        }
        else
        {
            removeAcousticSpecificModules()

            if(gateGraphSlotEditorView == null)
            {
                gateGraphSlotEditorView = KnobGraphSlotEditorView(context)
            }

            if(indexOfChild(gateGraphSlotEditorView!!) < 0)
            {
                gateGraphSlotEditorView!!.id = View.generateViewId()
                addView(gateGraphSlotEditorView)
            }

            // Landscape layouts show volume as an asset parameter editor and other layouts as a
            // graph slot editor. The unused one is destroyed and dropped, so only one volume view
            // is ever attached.
            if((currentEditorLayoutType == EditorLayoutType.LandscapeNormal) ||
                (currentEditorLayoutType == EditorLayoutType.LandscapeLarge))
            {
                if(volumeTHRIIAssetParamEditorView == null)
                {
                    volumeTHRIIAssetParamEditorView = KnobAssetParamEditorView(context)
                    volumeTHRIIAssetParamEditorView!!.id = View.generateViewId()
                }

                if(indexOfChild(volumeTHRIIAssetParamEditorView!!) < 0)
                {
                    addView(volumeTHRIIAssetParamEditorView)
                }

                if(volumeTHRIIGraphSlotEditorView != null)
                {
                    if(indexOfChild(volumeTHRIIGraphSlotEditorView!!) >= 0)
                    {
                        volumeTHRIIGraphSlotEditorView!!.prepareForDestruction()
                        removeView(volumeTHRIIGraphSlotEditorView)
                    }

                    volumeTHRIIGraphSlotEditorView = null
                }
            }
            else
            {
                if(volumeTHRIIGraphSlotEditorView == null)
                {
                    volumeTHRIIGraphSlotEditorView = KnobGraphSlotEditorView(context)
                    volumeTHRIIGraphSlotEditorView!!.id = View.generateViewId()
                }

                if(indexOfChild(volumeTHRIIGraphSlotEditorView!!) < 0)
                {
                    addView(volumeTHRIIGraphSlotEditorView)
                }

                if(volumeTHRIIAssetParamEditorView != null)
                {
                    if(indexOfChild(volumeTHRIIAssetParamEditorView!!) >= 0)
                    {
                        volumeTHRIIAssetParamEditorView!!.prepareForDestruction()
                        removeView(volumeTHRIIAssetParamEditorView)
                    }

                    volumeTHRIIAssetParamEditorView = null
                }
            }

            if(cabinetAssetSelectorView == null)
            {
                cabinetAssetSelectorView = CabinetAssetSelectorView(context)
            }

            if(indexOfChild(cabinetAssetSelectorView!!) < 0)
            {
                cabinetAssetSelectorView!!.id = View.generateViewId()
                addView(cabinetAssetSelectorView)
            }

            // The invisible helper views get fixed sizes and sit in the same horizontal chains as
            // the separator lines, which decides where those lines fall. The graph slot editors
            // then stretch between the lines.
            if(cabinetLayoutHelperView == null)
            {
                cabinetLayoutHelperView = View(context)
            }

            if(indexOfChild(cabinetLayoutHelperView!!) < 0)
            {
                cabinetLayoutHelperView!!.id = View.generateViewId()
                addView(cabinetLayoutHelperView)
                cabinetLayoutHelperView!!.visibility = View.INVISIBLE
            }

            if(gateLayoutHelperView == null)
            {
                gateLayoutHelperView = View(context)
            }

            if(indexOfChild(gateLayoutHelperView!!) < 0)
            {
                gateLayoutHelperView!!.id = View.generateViewId()
                addView(gateLayoutHelperView)
                gateLayoutHelperView!!.visibility = View.INVISIBLE
            }

            if(compressorLayoutHelperView == null)
            {
                compressorLayoutHelperView = View(context)
            }

            if(indexOfChild(compressorLayoutHelperView!!) < 0)
            {
                compressorLayoutHelperView!!.id = View.generateViewId()
                addView(compressorLayoutHelperView)
                compressorLayoutHelperView!!.visibility = View.INVISIBLE
            }

            if(modulationEffectLayoutHelperView == null)
            {
                modulationEffectLayoutHelperView = View(context)
            }

            if(indexOfChild(modulationEffectLayoutHelperView!!) < 0)
            {
                modulationEffectLayoutHelperView!!.id = View.generateViewId()
                addView(modulationEffectLayoutHelperView)
                modulationEffectLayoutHelperView!!.visibility = View.INVISIBLE
            }

            if(echoLayoutHelperView == null)
            {
                echoLayoutHelperView = View(context)
            }

            if(indexOfChild(echoLayoutHelperView!!) < 0)
            {
                echoLayoutHelperView!!.id = View.generateViewId()
                addView(echoLayoutHelperView)
                echoLayoutHelperView!!.visibility = View.INVISIBLE
            }

            if(reverbLayoutHelperView == null)
            {
                reverbLayoutHelperView = View(context)
            }

            if(indexOfChild(reverbLayoutHelperView!!) < 0)
            {
                reverbLayoutHelperView!!.id = View.generateViewId()
                addView(reverbLayoutHelperView)
                reverbLayoutHelperView!!.visibility = View.INVISIBLE
            }

            if(cabinetLayoutHelperView == null)
            {
                cabinetLayoutHelperView = View(context)
            }

            if(indexOfChild(cabinetLayoutHelperView!!) < 0)
            {
                cabinetLayoutHelperView!!.id = View.generateViewId()
                addView(cabinetLayoutHelperView)
                cabinetLayoutHelperView!!.visibility = View.INVISIBLE
            }
        }

        // These views are used by every single-page layout, acoustic or not.
        if(indexOfChild(ampAssetSelectorView) < 0)
        {
            ampAssetSelectorView.id = View.generateViewId()
            addView(ampAssetSelectorView)
        }

        if(indexOfChild(ampAssetParamEditorView) < 0)
        {
            ampAssetParamEditorView.id = View.generateViewId()
            addView(ampAssetParamEditorView)
        }

        if(indexOfChild(compressorGraphSlotEditorView) < 0)
        {
            compressorGraphSlotEditorView.id = View.generateViewId()
            addView(compressorGraphSlotEditorView)
        }

        if(indexOfChild(modulationEffectGraphSlotEditorView) < 0)
        {
            modulationEffectGraphSlotEditorView.id = View.generateViewId()
            addView(modulationEffectGraphSlotEditorView)
        }

        if(indexOfChild(echoGraphSlotEditorView) < 0)
        {
            echoGraphSlotEditorView.id = View.generateViewId()
            addView(echoGraphSlotEditorView)
        }

        if(indexOfChild(reverbGraphSlotEditorView) < 0)
        {
            reverbGraphSlotEditorView.id = View.generateViewId()
            addView(reverbGraphSlotEditorView)
        }

        if(indexOfChild(tapTempoView) < 0)
        {
            tapTempoView.id = View.generateViewId()
            addView(tapTempoView)
        }

        prepareDecorationViewsForNonMultipageLayouts()
    }

    private fun removeNonAcousticSpecificModules(){
        if(indexOfChild(volumeLabel) >=0){
            removeView(volumeLabel)
        }
        if(indexOfChild(volumeLabelLeftLine) >=0){
            removeView(volumeLabelLeftLine)
        }
        if(indexOfChild(volumeLabelRightLine) >=0){
            removeView(volumeLabelRightLine)
        }

        // Re-add the volume label views with freshly generated ids
        if(indexOfChild(volumeLabel) <0){
            volumeLabel.id = View.generateViewId()
            addView(volumeLabel)
        }
        if(indexOfChild(volumeLabelLeftLine) <0){
            volumeLabelLeftLine.id = View.generateViewId()
            addView(volumeLabelLeftLine)
        }
        if(indexOfChild(volumeLabelRightLine) <0){
            volumeLabelRightLine.id = View.generateViewId()
            addView(volumeLabelRightLine)
        }

        // prepareForDestruction is called only on views that are attached. The reference is
        // dropped either way, so the next non-acoustic layout creates fresh views.
        if(cabinetAssetSelectorView!=null) {
            if (indexOfChild(cabinetAssetSelectorView) >= 0) {
                cabinetAssetSelectorView!!.prepareForDestruction()
                removeView(cabinetAssetSelectorView)
            }
            cabinetAssetSelectorView=null
        }

        if(cabinetAssetSelectorView!=null) {
            if (indexOfChild(cabinetAssetSelectorView) >= 0) {
                cabinetAssetSelectorView!!.prepareForDestruction()
                removeView(cabinetAssetSelectorView)
            }
            cabinetAssetSelectorView=null
        }


        if(cabinetAssetSelectorView!=null) {
            if (indexOfChild(cabinetAssetSelectorView) >= 0) {
                cabinetAssetSelectorView!!.prepareForDestruction()
                removeView(cabinetAssetSelectorView)
            }
            cabinetAssetSelectorView=null
        }

        if(volumeTHRIIGraphSlotEditorView!=null) {
            if (indexOfChild(volumeTHRIIGraphSlotEditorView) >= 0) {
                volumeTHRIIGraphSlotEditorView!!.prepareForDestruction()
                removeView(volumeTHRIIGraphSlotEditorView)
            }
            volumeTHRIIGraphSlotEditorView=null
        }
        if(volumeTHRIIAssetParamEditorView!=null) {
            if (indexOfChild(volumeTHRIIAssetParamEditorView) >= 0) {
                volumeTHRIIAssetParamEditorView!!.prepareForDestruction()
                removeView(volumeTHRIIAssetParamEditorView)
            }
            volumeTHRIIAssetParamEditorView=null
        }

        if(gateGraphSlotEditorView!=null) {
            if (indexOfChild(gateGraphSlotEditorView) >= 0) {
                gateGraphSlotEditorView!!.prepareForDestruction()
                removeView(gateGraphSlotEditorView)
            }
            gateGraphSlotEditorView=null
        }

        if(cabinetLayoutHelperView!=null) {
            if (indexOfChild(cabinetLayoutHelperView) >= 0) {
                removeView(cabinetLayoutHelperView)
            }
            cabinetLayoutHelperView=null
        }

        if(gateLayoutHelperView!=null) {
            if (indexOfChild(gateLayoutHelperView) >= 0) {
                removeView(gateLayoutHelperView)
            }
            gateLayoutHelperView=null
        }

        if(compressorLayoutHelperView!=null) {
            if (indexOfChild(compressorLayoutHelperView) >= 0) {
                removeView(compressorLayoutHelperView)
            }
            compressorLayoutHelperView=null
        }

        if(modulationEffectLayoutHelperView!=null) {
            if (indexOfChild(modulationEffectLayoutHelperView) >= 0) {
                removeView(modulationEffectLayoutHelperView)
            }
            modulationEffectLayoutHelperView=null
        }

        if(echoLayoutHelperView!=null) {
            if (indexOfChild(echoLayoutHelperView) >= 0) {
                removeView(echoLayoutHelperView)
            }
            echoLayoutHelperView=null
        }

        if(reverbLayoutHelperView!=null) {
            if (indexOfChild(reverbLayoutHelperView) >= 0) {
                removeView(reverbLayoutHelperView)
            }
            reverbLayoutHelperView=null
        }

    }


    private fun removeAcousticSpecificModules(){
        // Acoustic-only views are destroyed and dropped the same way when a non-acoustic layout is
        // built.
        if(highpassEnableView!=null) {
            if (indexOfChild(highpassEnableView) >= 0) {
                highpassEnableView!!.prepareForDestruction()
                removeView(highpassEnableView)
            }
            highpassEnableView=null
        }

        if(guitarLabelView!=null) {
            if (indexOfChild(guitarLabelView) >= 0) {
                removeView(guitarLabelView)
            }
            guitarLabelView=null
        }

        if(volumeGraphSlotEditorView!=null) {
            if (indexOfChild(volumeGraphSlotEditorView) >= 0) {
                volumeGraphSlotEditorView!!.prepareForDestruction()
                removeView(volumeGraphSlotEditorView)
            }
            volumeGraphSlotEditorView=null
        }
        if(micAssetParamEditorView!=null) {
            if (indexOfChild(micAssetParamEditorView) >= 0) {
                micAssetParamEditorView!!.prepareForDestruction()
                removeView(micAssetParamEditorView)
            }
            micAssetParamEditorView=null
        }

        if(micLabel!=null) {
            if (indexOfChild(micLabel) >= 0) {
                removeView(micLabel)
            }
            micLabel=null
        }

        if(micLabelLeftLine!=null) {
            if (indexOfChild(micLabelLeftLine) >= 0) {
                removeView(micLabelLeftLine)
            }
            micLabelLeftLine=null
        }

        if(micLabelRightLine!=null) {
            if (indexOfChild(micLabelRightLine) >= 0) {
                removeView(micLabelRightLine)
            }
            micLabelRightLine=null
        }

    }

    // Creates, attaches or detaches the separator lines and the tone, mic and volume
    // labels for the current single-page layout.
    private fun prepareDecorationViewsForNonMultipageLayouts() {
        if(isConnectedToTHRAcoustic) {
            // On acoustic layouts the tone label reads GUITAR over the amp parameter editor, and a
            // MIC label marks the mic editor.
            toneLabel.text = "GUITAR"
            toneLabel.setTextColor(resources.getColor(R.color.EditorSeparatorLineColor))

            if(indexOfChild(toneLabel) < 0) {
                addView(toneLabel)
            }

            if(indexOfChild(toneLabelLeftLine) < 0) {
                addView(toneLabelLeftLine)
            }
            if(indexOfChild(toneLabelRightLine) < 0) {
                addView(toneLabelRightLine)
            }

            micLabel = micLabel ?: TextView(context).apply { id = View.generateViewId() }
            if(indexOfChild(micLabel!!) < 0) {
                addView(micLabel!!)
            }
            micLabel!!.text = "MIC"
            micLabel!!.setTextColor(resources.getColor(R.color.EditorSeparatorLineColor))

            micLabelLeftLine = micLabelLeftLine ?: FrameLayout(context).apply {
                id = View.generateViewId()
            }
            micLabelLeftLine!!.also {
                if(indexOfChild(it) < 0) {
                    addView(it)
                }
            }
            micLabelRightLine = micLabelRightLine ?: FrameLayout(context).apply {
                id = View.generateViewId()
            }
            micLabelRightLine!!.also {
                if(indexOfChild(it) < 0) {

                    addView(it)
                }
            }

            horizontalSeparatorLine1 = horizontalSeparatorLine1 ?: createHorizontalSeparatorLine().apply {
                id = View.generateViewId()
            }
            horizontalSeparatorLine1!!.also {
                if(indexOfChild(it) < 0) {
                    addView(it)
                }
            }
            // Only portrait acoustic layouts use a second vertical rule; landscape acoustic keeps
            // the single centre line.
            when(currentEditorLayoutType) {
                EditorLayoutType.PortraitNormalAcoustic, EditorLayoutType.PortraitLargeAcoustic -> {
                    horizontalSeparatorLine2 = horizontalSeparatorLine2 ?: createHorizontalSeparatorLine().apply {
                        id = View.generateViewId()
                    }
                    horizontalSeparatorLine2!!.also {
                        if(indexOfChild(it) < 0) {
                            addView(it)
                        }
                    }
                }
                else -> {
                    horizontalSeparatorLine2?.also {
                        if(indexOfChild(it) >= 0)removeView(it)
                        horizontalSeparatorLine2 = null
                    }
                    horizontalSeparatorLine3?.also {
                        if(indexOfChild(it) >= 0)removeView(it)
                        horizontalSeparatorLine3 = null
                    }
                }
            }


            verticalSeparatorLine1 = verticalSeparatorLine1 ?: createVerticalSeparatorLine().apply {
                id = View.generateViewId()
            }
            verticalSeparatorLine1!!.also {
                if(indexOfChild(it) < 0) {
                    addView(it)
                }
            }
            verticalSeparatorLine2 = verticalSeparatorLine2 ?: createVerticalSeparatorLine().apply {
                id = View.generateViewId()
            }
            verticalSeparatorLine2!!.also {
                if(indexOfChild(it) < 0) {
                    addView(it)
                }
            }
            verticalSeparatorLine3 = verticalSeparatorLine3 ?: createVerticalSeparatorLine().apply {
                id = View.generateViewId()
            }
            verticalSeparatorLine3!!.also {
                if(indexOfChild(it) < 0) {
                    addView(it)
                }
            }
            verticalSeparatorLine4 = verticalSeparatorLine4 ?: createVerticalSeparatorLine().apply {
                id = View.generateViewId()
            }
            verticalSeparatorLine4!!.also {
                if(indexOfChild(it) < 0) {
                    addView(it)
                }
            }
            if(isLandscapeAcousticLayout(currentEditorLayoutType)) {
                horizontalSeparatorLine2?.also {
                    if(indexOfChild(it) < 0)removeView(it)
                    horizontalSeparatorLine2 = null
                }
                horizontalSeparatorLine3?.also {
                    if(indexOfChild(it) < 0)removeView(it)
                    horizontalSeparatorLine3 = null
                }
            }
            else if(isPortraitAcousticLayout(currentEditorLayoutType)) {
                horizontalSeparatorLine2 = horizontalSeparatorLine2 ?: createHorizontalSeparatorLine().apply {
                    id = View.generateViewId()
                }
                horizontalSeparatorLine2!!.also {
                    if(indexOfChild(it) < 0) {
                        addView(it)
                    }
                }
                horizontalSeparatorLine3 = horizontalSeparatorLine3 ?: createHorizontalSeparatorLine().apply {
                    id = View.generateViewId()
                }
                horizontalSeparatorLine3!!.also {
                    if(indexOfChild(it) < 0) {
                        addView(it)
                    }
                }

            }

        }

        else {
            // The volume label exists only in landscape non-acoustic layouts, the ones whose
            // volume is an asset parameter editor.
            if (isLandscapeLayout(currentEditorLayoutType)) {
                toneLabel.text = "GUITAR"
                toneLabel.setTextColor(resources.getColor(R.color.EditorSeparatorLineColor))
                if(indexOfChild(toneLabel) < 0) {
                    toneLabel.id = View.generateViewId()
                    addView(toneLabel)
                }
                toneLabelLeftLine.also { line ->
                    if(indexOfChild(line) < 0) {
                        line.id = View.generateViewId()
                        addView(line)
                    }
                }
                toneLabelRightLine.also { line ->
                    if(indexOfChild(line) < 0) {
                        line.id = View.generateViewId()
                        addView(line)
                    }
                }

                volumeLabel.text = "VOLUME"
                volumeLabel.setTextColor(resources.getColor(R.color.EditorSeparatorLineColor))
                if(indexOfChild(volumeLabel) < 0) {
                    volumeLabel.id = View.generateViewId()
                    addView(volumeLabel)
                }

                volumeLabelLeftLine.also { line ->
                    if(indexOfChild(line) < 0) {
                        line.id = View.generateViewId()
                        addView(line)
                    }

                }
                volumeLabelRightLine.also { line ->
                    if(indexOfChild(line) < 0) {
                        line.id = View.generateViewId()
                        addView(line)
                    }

                }
            }
            else {
                if(indexOfChild(volumeLabel) >= 0)removeView(volumeLabel)
                if(indexOfChild(volumeLabelLeftLine) >= 0)removeView(volumeLabelLeftLine)
                if(indexOfChild(volumeLabelRightLine) >= 0)removeView(volumeLabelRightLine)
            }

            horizontalSeparatorLine1 = horizontalSeparatorLine1 ?: createHorizontalSeparatorLine().apply {
                id = View.generateViewId()
            }
            horizontalSeparatorLine1!!.also {
                if(indexOfChild(it) < 0) {
                    addView(it)
                }
            }
            horizontalSeparatorLine2 = horizontalSeparatorLine2 ?: createHorizontalSeparatorLine().apply {
                id = View.generateViewId()
            }
            horizontalSeparatorLine2!!.also {
                if(indexOfChild(it) < 0) {
                    addView(it)
                }
            }
            verticalSeparatorLine1 = verticalSeparatorLine1 ?: createVerticalSeparatorLine().apply {
                id = View.generateViewId()
            }
            verticalSeparatorLine1!!.also {
                if(indexOfChild(it) < 0) {
                    addView(it)
                }
            }
            verticalSeparatorLine2 = verticalSeparatorLine2 ?: createVerticalSeparatorLine().apply {
                id = View.generateViewId()
            }
            verticalSeparatorLine2!!.also {
                if(indexOfChild(it) < 0) {
                    addView(it)
                }
            }
            // Landscape non-acoustic layouts use two row rules and three vertical rules, while
            // portrait ones use four row rules.
            if(isLandscapeLayout(currentEditorLayoutType)) {
                horizontalSeparatorLine3 = horizontalSeparatorLine3 ?: createHorizontalSeparatorLine().apply {
                    id = View.generateViewId()
                }
                horizontalSeparatorLine3!!.also {
                    if(indexOfChild(it) < 0) {
                        addView(it)
                    }
                }
                verticalSeparatorLine3?.also {
                    if(indexOfChild(it) >= 0)removeView(it)
                    verticalSeparatorLine3 = null
                }
                verticalSeparatorLine4?.also {
                    if(indexOfChild(it) >= 0)removeView(it)
                    verticalSeparatorLine4 = null
                }

            }
            else if(isPortraitLayout(currentEditorLayoutType)) {
                horizontalSeparatorLine3 = horizontalSeparatorLine3 ?: createHorizontalSeparatorLine().apply {
                    id = View.generateViewId()
                }
                horizontalSeparatorLine3!!.also {
                    if(indexOfChild(it) < 0) {
                        addView(it)
                    }
                }
                verticalSeparatorLine3 = verticalSeparatorLine3 ?: createVerticalSeparatorLine().apply {
                    id = View.generateViewId()
                }
                verticalSeparatorLine3!!.also {
                    if(indexOfChild(it) < 0) {
                        addView(it)
                    }
                }
                verticalSeparatorLine4 = verticalSeparatorLine4 ?: createVerticalSeparatorLine().apply {
                    id = View.generateViewId()
                }
                verticalSeparatorLine4!!.also {
                    if(indexOfChild(it) < 0) {
                        addView(it)
                    }
                }
            }

        }

    }

  // ------------------------------------------------------------------------------------------
  // Landscape views / logic
  // ------------------------------------------------------------------------------------------

  private fun layoutModulesForLandscapeNormal() {
    // Layout module and set the proper color for the device tag
    if (isConnectedToTHRAcoustic) {
      // Single-page layouts show the device preset selector in the toolbar, coloured for the
      // device kind.
      toolbar?.addDevicePresetSelector(R.color.devicePresetTextColorAcoustic)
    } else {
      toolbar?.addDevicePresetSelector(R.color.devicePresetTextColor)
    }

    // If the module views still sit on pager pages they are detached here, before
    // prepareAllModulesForNonMultipageLayout adds them to this view.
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
    // A width of 0 is MATCH_CONSTRAINT: the width comes from the left and right constraints set
    // later, less these margins.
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
    // The volume editor is enabled only while a device is connected; setParamValue updates it on
    // connect and disconnect.
    volumeTHRIIAssetParamEditorView!!.setEnabledState(EngineInterfaceUtils.isConnectedToDevice())

    // Gate
    layoutParams = ConstraintLayout.LayoutParams(
            0,
            graphSlotEditorHeightNormalSingleRow,
    )
    layoutParams.leftMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
    layoutParams.rightMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
    gateGraphSlotEditorView!!.layoutParams = layoutParams
    // The helper sizes, 214 × 185dp here, decide where the vertical rules of the middle row fall.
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

    // ConstraintSet.clone copies each child's current layout params, so sizes and margins must be
    // set before the constrain call.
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
    // matchConstraintMinWidth keeps the editor at least 503dp wide, even where its constraints
    // would leave less.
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

        val tapTempoViewLayoutParams = ConstraintLayout.LayoutParams(
            LayoutUtils.pixelValueForDIPValue(context, 57),
            LayoutUtils.pixelValueForDIPValue(context, 34)
        )
        tapTempoViewLayoutParams.topMargin = LayoutUtils.pixelValueForDIPValue(context, 3)
        tapTempoViewLayoutParams.rightMargin = LayoutUtils.pixelValueForDIPValue(context, 100)
        tapTempoView.layoutParams = tapTempoViewLayoutParams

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

    // Landscape layout: three rows split by the two vertical separator lines; the amp/cabinet row on top,
    // compressor/gate/modulation in the middle and echo/reverb at the bottom.
    private fun constrainChildrenForLandscapeLayout() {
        configureAllModules()

        // Landscape uses only two row rules; rules three and four stay attached but hidden.
        horizontalSeparatorLine1?.visibility = View.VISIBLE
        horizontalSeparatorLine2?.visibility = View.VISIBLE
        horizontalSeparatorLine3?.visibility = View.VISIBLE

        verticalSeparatorLine1?.visibility = View.VISIBLE
        verticalSeparatorLine2?.visibility = View.VISIBLE
        verticalSeparatorLine3?.visibility = View.INVISIBLE
        verticalSeparatorLine4?.visibility = View.INVISIBLE

        ConstraintSet().apply {
            clone(this@THREditorView)

            LayoutUtils.constrainViewToParentLeftAndRight(verticalSeparatorLine1!!.id, this)
            LayoutUtils.constrainViewToParentLeftAndRight(verticalSeparatorLine2!!.id, this)

            // A spread chain of the two row rules places them at about one third and two thirds of
            // the height, giving three equal rows.
            this.createVerticalChain(
                ConstraintSet.PARENT_ID,
                ConstraintSet.TOP,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM,
                intArrayOf(
                    verticalSeparatorLine1!!.id,
                    verticalSeparatorLine2!!.id
                ),
                null,
                ConstraintSet.CHAIN_SPREAD
            )

            this.connect(ampAssetSelectorView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            this.connect(ampAssetSelectorView.id, ConstraintSet.BOTTOM, verticalSeparatorLine1!!.id, ConstraintSet.TOP )
            this.connect(ampAssetSelectorView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)

            this.connect(ampAssetParamEditorView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            this.connect(ampAssetParamEditorView.id, ConstraintSet.BOTTOM, verticalSeparatorLine1!!.id, ConstraintSet.TOP )
            this.connect(ampAssetParamEditorView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            this.connect(ampAssetParamEditorView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)

            this.connect(volumeTHRIIAssetParamEditorView!!.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            this.connect(volumeTHRIIAssetParamEditorView!!.id, ConstraintSet.BOTTOM, verticalSeparatorLine1!!.id, ConstraintSet.TOP )
            this.connect(volumeTHRIIAssetParamEditorView!!.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)

            this.connect(cabinetAssetSelectorView!!.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            this.connect(cabinetAssetSelectorView!!.id, ConstraintSet.BOTTOM, verticalSeparatorLine1!!.id, ConstraintSet.TOP )
            this.connect(cabinetAssetSelectorView!!.id, ConstraintSet.RIGHT, volumeTHRIIAssetParamEditorView!!.id, ConstraintSet.LEFT)
            this.connect(cabinetAssetSelectorView!!.id, ConstraintSet.LEFT, ampAssetParamEditorView.id, ConstraintSet.RIGHT)

            this.connect(compressorLayoutHelperView!!.id, ConstraintSet.TOP, verticalSeparatorLine1!!.id, ConstraintSet.BOTTOM)
            this.connect(compressorLayoutHelperView!!.id, ConstraintSet.BOTTOM, verticalSeparatorLine2!!.id, ConstraintSet.TOP)


            this.connect(gateLayoutHelperView!!.id, ConstraintSet.TOP, verticalSeparatorLine1!!.id, ConstraintSet.BOTTOM)
            this.connect(gateLayoutHelperView!!.id, ConstraintSet.BOTTOM, verticalSeparatorLine2!!.id, ConstraintSet.TOP)


            this.connect(modulationEffectLayoutHelperView!!.id, ConstraintSet.TOP, verticalSeparatorLine1!!.id, ConstraintSet.BOTTOM)
            this.connect(modulationEffectLayoutHelperView!!.id, ConstraintSet.BOTTOM, verticalSeparatorLine2!!.id, ConstraintSet.TOP)


            this.connect(horizontalSeparatorLine1!!.id, ConstraintSet.TOP, verticalSeparatorLine1!!.id, ConstraintSet.BOTTOM)
            this.connect(horizontalSeparatorLine1!!.id, ConstraintSet.BOTTOM, verticalSeparatorLine2!!.id, ConstraintSet.TOP)

            this.connect(horizontalSeparatorLine2!!.id, ConstraintSet.TOP, verticalSeparatorLine1!!.id, ConstraintSet.BOTTOM)
            this.connect(horizontalSeparatorLine2!!.id, ConstraintSet.BOTTOM, verticalSeparatorLine2!!.id, ConstraintSet.TOP)

            // The chain of helpers and vertical rules spans the middle row. The helper widths of
            // 214, 214 and 485dp decide where the two vertical rules land.
            this.createHorizontalChain(ConstraintSet.PARENT_ID,
                ConstraintSet.LEFT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.RIGHT,
                intArrayOf(
                    compressorLayoutHelperView!!.id,
                    horizontalSeparatorLine1!!.id,
                    gateLayoutHelperView!!.id,
                    horizontalSeparatorLine2!!.id,
                    modulationEffectLayoutHelperView!!.id
                ),
                null,
                ConstraintSet.CHAIN_SPREAD)

            this.connect(compressorGraphSlotEditorView.id,
                ConstraintSet.TOP,
                verticalSeparatorLine1!!.id,
                ConstraintSet.BOTTOM)

            this.connect(compressorGraphSlotEditorView.id,
                ConstraintSet.BOTTOM,
                verticalSeparatorLine2!!.id,
                ConstraintSet.TOP)

            this.connect(compressorGraphSlotEditorView.id,
                ConstraintSet.LEFT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.LEFT)

            this.connect(compressorGraphSlotEditorView.id,
                ConstraintSet.RIGHT,
                horizontalSeparatorLine1!!.id,
                ConstraintSet.LEFT)

            this.connect(gateGraphSlotEditorView!!.id,
                ConstraintSet.TOP,
                verticalSeparatorLine1!!.id,
                ConstraintSet.BOTTOM)

            this.connect(gateGraphSlotEditorView!!.id,
                ConstraintSet.BOTTOM,
                verticalSeparatorLine2!!.id,
                ConstraintSet.TOP)

            this.connect(gateGraphSlotEditorView!!.id,
                ConstraintSet.LEFT,
                horizontalSeparatorLine1!!.id,
                ConstraintSet.RIGHT)

            this.connect(gateGraphSlotEditorView!!.id,
                ConstraintSet.RIGHT,
                horizontalSeparatorLine2!!.id,
                ConstraintSet.LEFT)


            this.connect(modulationEffectGraphSlotEditorView.id,
                ConstraintSet.TOP,
                verticalSeparatorLine1!!.id,
                ConstraintSet.BOTTOM)

            this.connect(modulationEffectGraphSlotEditorView.id,
                ConstraintSet.BOTTOM,
                verticalSeparatorLine2!!.id,
                ConstraintSet.TOP)

            this.connect(modulationEffectGraphSlotEditorView.id,
                ConstraintSet.LEFT,
                horizontalSeparatorLine2!!.id,
                ConstraintSet.RIGHT)

            this.connect(modulationEffectGraphSlotEditorView.id,
                ConstraintSet.RIGHT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.RIGHT)


            this.connect(echoLayoutHelperView!!.id, ConstraintSet.TOP, verticalSeparatorLine2!!.id, ConstraintSet.BOTTOM)
            this.connect(echoLayoutHelperView!!.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)


            this.connect(reverbLayoutHelperView!!.id, ConstraintSet.TOP, verticalSeparatorLine2!!.id, ConstraintSet.BOTTOM)
            this.connect(reverbLayoutHelperView!!.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)


            this.connect(horizontalSeparatorLine3!!.id, ConstraintSet.TOP, verticalSeparatorLine2!!.id, ConstraintSet.BOTTOM)
            this.connect(horizontalSeparatorLine3!!.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)


            // The bottom row is split the same way, with the echo and reverb helpers (485 and
            // 475dp) on either side of one vertical rule.
            this.createHorizontalChain(
                ConstraintSet.PARENT_ID,
                ConstraintSet.LEFT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.RIGHT,
                intArrayOf(
                    echoLayoutHelperView!!.id,
                    horizontalSeparatorLine3!!.id,
                    reverbLayoutHelperView!!.id
                ),
                null,
                ConstraintSet.CHAIN_SPREAD)

            this.connect(echoGraphSlotEditorView.id, ConstraintSet.TOP, verticalSeparatorLine2!!.id, ConstraintSet.BOTTOM)
            this.connect(echoGraphSlotEditorView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            this.connect(echoGraphSlotEditorView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            this.connect(echoGraphSlotEditorView.id, ConstraintSet.RIGHT, horizontalSeparatorLine3!!.id, ConstraintSet.LEFT)

            this.connect(reverbGraphSlotEditorView.id, ConstraintSet.TOP, verticalSeparatorLine2!!.id, ConstraintSet.BOTTOM)
            this.connect(reverbGraphSlotEditorView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            this.connect(reverbGraphSlotEditorView.id, ConstraintSet.LEFT, horizontalSeparatorLine3!!.id, ConstraintSet.RIGHT)
            this.connect(reverbGraphSlotEditorView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            
            // The tap tempo view sits in the echo editor's top-right corner, inset by the 100dp
            // right margin of its params.
            this.connect(tapTempoView.id, ConstraintSet.RIGHT, echoGraphSlotEditorView.id, ConstraintSet.RIGHT)
            this.connect(tapTempoView.id, ConstraintSet.TOP, echoGraphSlotEditorView.id, ConstraintSet.TOP)

            // The system view is raised before applyTo so it stays above every module.
            systemView!!.bringToFront()

            layoutToneLabelAndDecorationsInConstraintSet(this)

            applyTo(this@THREditorView)
        }
    }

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

        // Row rules in the right column span from the centre line to the parent's right edge, 5dp
        // in from each.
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
        // Rule four closes the left-column chain and sits 3dp above the compressor.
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

    private fun constrainChildrenForPortraitLayout() {
        configureAllModules()

        horizontalSeparatorLine1?.visibility = View.VISIBLE
        horizontalSeparatorLine2?.visibility = View.VISIBLE
        horizontalSeparatorLine3?.visibility = View.VISIBLE

        verticalSeparatorLine1?.visibility = View.VISIBLE
        verticalSeparatorLine2?.visibility = View.VISIBLE
        verticalSeparatorLine3?.visibility = View.VISIBLE
        verticalSeparatorLine4?.visibility = View.VISIBLE

        val constraintSet = ConstraintSet()
        constraintSet.clone(this)

        // Left and right constraints for the separator lines
        LayoutUtils.constrainViewToParentLeftAndRight(verticalSeparatorLine1!!.id, constraintSet)
        LayoutUtils.constrainViewToParentLeftAndRight(verticalSeparatorLine2!!.id, constraintSet)
        LayoutUtils.constrainViewToParentLeftAndRight(verticalSeparatorLine3!!.id, constraintSet)
        LayoutUtils.constrainViewToParentLeftAndRight(verticalSeparatorLine4!!.id, constraintSet)

        // A spread chain of the four row rules gives five equal rows: amp; compressor, gate and
        // cabinet; modulation; echo; reverb and volume.
        val horizontalSeparatorLines = intArrayOf(
            verticalSeparatorLine1!!.id,
            verticalSeparatorLine2!!.id,
            verticalSeparatorLine3!!.id,
            verticalSeparatorLine4!!.id
        )
        constraintSet.createVerticalChain(
            LayoutParams.PARENT_ID,
            ConstraintSet.TOP,
            LayoutParams.PARENT_ID,
            ConstraintSet.BOTTOM,
            horizontalSeparatorLines, null,
            ConstraintSet.CHAIN_SPREAD
        )

        ///
        /// Constrain amp module
        ///
        constraintSet.connect(
            ampAssetSelectorView.id,
            ConstraintSet.TOP,
            ConstraintSet.PARENT_ID,
            ConstraintSet.TOP
        )
        constraintSet.connect(
            ampAssetSelectorView.id,
            ConstraintSet.BOTTOM,
            verticalSeparatorLine1!!.id,
            ConstraintSet.TOP
        )
        constraintSet.connect(
            ampAssetSelectorView.id,
            ConstraintSet.LEFT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.LEFT
        )

        constraintSet.connect(
            ampAssetParamEditorView.id,
            ConstraintSet.TOP,
            ConstraintSet.PARENT_ID,
            ConstraintSet.TOP
        )
        constraintSet.connect(
            ampAssetParamEditorView.id,
            ConstraintSet.BOTTOM,
            verticalSeparatorLine1!!.id,
            ConstraintSet.TOP
        )
        constraintSet.connect(
            ampAssetParamEditorView.id,
            ConstraintSet.LEFT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.LEFT
        )
        constraintSet.connect(
            ampAssetParamEditorView.id,
            ConstraintSet.RIGHT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.RIGHT
        )

        ///
        /// Constrain Compressor/Gate/Cabinet modules
        ///
        constraintSet.connect(
            compressorLayoutHelperView!!.id,
            ConstraintSet.TOP,
            verticalSeparatorLine1!!.id,
            ConstraintSet.BOTTOM
        )

        constraintSet.connect(
            compressorLayoutHelperView!!.id,
            ConstraintSet.BOTTOM,
            verticalSeparatorLine2!!.id,
            ConstraintSet.TOP
        )

        constraintSet.connect(
            gateLayoutHelperView!!.id,
            ConstraintSet.TOP,
            verticalSeparatorLine1!!.id,
            ConstraintSet.BOTTOM
        )

        constraintSet.connect(
            gateLayoutHelperView!!.id,
            ConstraintSet.BOTTOM,
            verticalSeparatorLine2!!.id,
            ConstraintSet.TOP
        )

        constraintSet.connect(
            cabinetLayoutHelperView!!.id,
            ConstraintSet.TOP,
            verticalSeparatorLine1!!.id,
            ConstraintSet.BOTTOM
        )

        constraintSet.connect(
            cabinetLayoutHelperView!!.id,
            ConstraintSet.BOTTOM,
            verticalSeparatorLine2!!.id,
            ConstraintSet.TOP
        )

        constraintSet.connect(
            horizontalSeparatorLine1!!.id,
            ConstraintSet.TOP,
            verticalSeparatorLine1!!.id,
            ConstraintSet.BOTTOM
        )

        constraintSet.connect(
            horizontalSeparatorLine1!!.id,
            ConstraintSet.BOTTOM,
            verticalSeparatorLine2!!.id,
            ConstraintSet.TOP
        )

        constraintSet.connect(
            horizontalSeparatorLine2!!.id,
            ConstraintSet.TOP,
            verticalSeparatorLine1!!.id,
            ConstraintSet.BOTTOM
        )

        constraintSet.connect(
            horizontalSeparatorLine2!!.id,
            ConstraintSet.BOTTOM,
            verticalSeparatorLine2!!.id,
            ConstraintSet.TOP
        )

        val compressorGateCabinetIds = intArrayOf(
            compressorLayoutHelperView!!.id,
            horizontalSeparatorLine1!!.id,
            gateLayoutHelperView!!.id,
            horizontalSeparatorLine2!!.id,
            cabinetLayoutHelperView!!.id,
        )

        constraintSet.createHorizontalChain(
            LayoutParams.PARENT_ID,
            ConstraintSet.LEFT,
            LayoutParams.PARENT_ID,
            ConstraintSet.RIGHT,
            compressorGateCabinetIds, null,
            ConstraintSet.CHAIN_SPREAD
        )

        constraintSet.connect(
            compressorGraphSlotEditorView.id,
            ConstraintSet.TOP,
            verticalSeparatorLine1!!.id,
            ConstraintSet.BOTTOM
        )

        constraintSet.connect(
            compressorGraphSlotEditorView.id,
            ConstraintSet.BOTTOM,
            verticalSeparatorLine2!!.id,
            ConstraintSet.TOP
        )

        constraintSet.connect(
            compressorGraphSlotEditorView.id,
            ConstraintSet.LEFT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.LEFT
        )

        constraintSet.connect(
            compressorGraphSlotEditorView.id,
            ConstraintSet.RIGHT,
            horizontalSeparatorLine1!!.id,
            ConstraintSet.LEFT
        )

        constraintSet.connect(
            gateGraphSlotEditorView!!.id,
            ConstraintSet.TOP,
            verticalSeparatorLine1!!.id,
            ConstraintSet.BOTTOM
        )

        constraintSet.connect(
            gateGraphSlotEditorView!!.id,
            ConstraintSet.BOTTOM,
            verticalSeparatorLine2!!.id,
            ConstraintSet.TOP
        )

        constraintSet.connect(
            gateGraphSlotEditorView!!.id,
            ConstraintSet.LEFT,
            horizontalSeparatorLine1!!.id,
            ConstraintSet.RIGHT
        )

        constraintSet.connect(
            gateGraphSlotEditorView!!.id,
            ConstraintSet.RIGHT,
            horizontalSeparatorLine2!!.id,
            ConstraintSet.LEFT
        )

        constraintSet.connect(
            cabinetAssetSelectorView!!.id,
            ConstraintSet.TOP,
            verticalSeparatorLine1!!.id,
            ConstraintSet.BOTTOM
        )

        constraintSet.connect(
            cabinetAssetSelectorView!!.id,
            ConstraintSet.BOTTOM,
            verticalSeparatorLine2!!.id,
            ConstraintSet.TOP
        )

        constraintSet.connect(
            cabinetAssetSelectorView!!.id,
            ConstraintSet.LEFT,
            horizontalSeparatorLine2!!.id,
            ConstraintSet.RIGHT
        )

        constraintSet.connect(
            cabinetAssetSelectorView!!.id,
            ConstraintSet.RIGHT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.RIGHT
        )


        ///
        /// Constrain effect module
        ///
        constraintSet.connect(
            modulationEffectGraphSlotEditorView.id,
            ConstraintSet.TOP,
            verticalSeparatorLine2!!.id,
            ConstraintSet.BOTTOM
        )

        constraintSet.connect(
            modulationEffectGraphSlotEditorView.id,
            ConstraintSet.BOTTOM,
            verticalSeparatorLine3!!.id,
            ConstraintSet.TOP
        )

        LayoutUtils.constrainViewToParentLeftAndRight(
            modulationEffectGraphSlotEditorView.id,
            constraintSet
        )

        ///
        /// Constrain echo module
        ///
        constraintSet.connect(
            echoGraphSlotEditorView.id,
            ConstraintSet.TOP,
            verticalSeparatorLine3!!.id,
            ConstraintSet.BOTTOM
        )

        constraintSet.connect(
            echoGraphSlotEditorView.id,
            ConstraintSet.BOTTOM,
            verticalSeparatorLine4!!.id,
            ConstraintSet.TOP
        )

        LayoutUtils.constrainViewToParentLeftAndRight(echoGraphSlotEditorView.id, constraintSet)

        ///
        /// Constrain Volume/Reverb modules
        ///
        val smallPadding = LayoutUtils.pixelValueForDIPValue(context, 10)
        val largePadding = LayoutUtils.pixelValueForDIPValue(context, 20)

        constraintSet.connect(
            volumeTHRIIGraphSlotEditorView!!.id,
            ConstraintSet.TOP,
            verticalSeparatorLine4!!.id,
            ConstraintSet.BOTTOM
        )

        constraintSet.connect(
            volumeTHRIIGraphSlotEditorView!!.id,
            ConstraintSet.RIGHT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.RIGHT,
            smallPadding
        )

        constraintSet.connect(
            volumeTHRIIGraphSlotEditorView!!.id,
            ConstraintSet.BOTTOM,
            ConstraintSet.PARENT_ID,
            ConstraintSet.BOTTOM
        )

        constraintSet.connect(
            reverbGraphSlotEditorView.id,
            ConstraintSet.TOP,
            verticalSeparatorLine4!!.id,
            ConstraintSet.BOTTOM
        )

        constraintSet.connect(
            reverbGraphSlotEditorView.id,
            ConstraintSet.LEFT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.LEFT,
            smallPadding
        )

        constraintSet.connect(
            reverbGraphSlotEditorView.id,
            ConstraintSet.RIGHT,
            volumeTHRIIGraphSlotEditorView!!.id,
            ConstraintSet.LEFT,
            largePadding
        )

        constraintSet.connect(
            reverbGraphSlotEditorView.id,
            ConstraintSet.BOTTOM,
            ConstraintSet.PARENT_ID,
            ConstraintSet.BOTTOM
        )

        constraintSet.connect(
            horizontalSeparatorLine3!!.id,
            ConstraintSet.TOP,
            verticalSeparatorLine4!!.id,
            ConstraintSet.BOTTOM,
            smallPadding
        )

        constraintSet.connect(
            horizontalSeparatorLine3!!.id,
            ConstraintSet.BOTTOM,
            ConstraintSet.PARENT_ID,
            ConstraintSet.BOTTOM,
            smallPadding
        )

        constraintSet.connect(
            horizontalSeparatorLine3!!.id,
            ConstraintSet.LEFT,
            reverbGraphSlotEditorView.id,
            ConstraintSet.RIGHT
        )

        constraintSet.connect(
            horizontalSeparatorLine3!!.id,
            ConstraintSet.RIGHT,
            volumeTHRIIGraphSlotEditorView!!.id,
            ConstraintSet.LEFT
        )

        layoutToneLabelAndDecorationsInConstraintSet(constraintSet)

        constraintSet.connect(
            tapTempoView.id,
            ConstraintSet.RIGHT,
            echoGraphSlotEditorView.id,
            ConstraintSet.RIGHT
        )

        constraintSet.connect(
            tapTempoView.id,
            ConstraintSet.TOP,
            echoGraphSlotEditorView.id,
            ConstraintSet.TOP
        )

        constraintSet.applyTo(this)
    }

    private fun constrainChildrenForPortraitLayoutAcoustic() {
        configureAllModules()

        // Large acoustic layouts use 10dp and 20dp margins, the others 5dp and 10dp.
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
        // The four row rules are spread evenly, so the five rows of the acoustic portrait layout
        // have equal heights.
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

    private fun layoutModulesForMultiPage() {
        // Pages from a previous multi-page layout still hold the shared module views. They are
        // emptied before the rebuild so those views can be added to the new pages.
        if((priorEditorLayoutType  == EditorLayoutType.MultiPageCompact) || (priorEditorLayoutType   == EditorLayoutType.MultiPageNormal) || (priorEditorLayoutType   == EditorLayoutType.MultiPageLarge) ||
            (priorEditorLayoutType  == EditorLayoutType.MultiPageCompactAcoustic) || (priorEditorLayoutType   == EditorLayoutType.MultiPageNormalAcoustic) || (priorEditorLayoutType   == EditorLayoutType.MultiPageLargeAcoustic))  {
            removeViewPagerControlsAndPages()

        }

        // Multi-page layouts show their own device preset selector at the bottom, so the toolbar
        // copy is removed.
        toolbar?.removeDevicePresetSelector()
        this.removeAllViews()


        childHierarchyState = ChildHierarchyState.InMultiPageViews

        val ampAssetSelectorHeightMultiPage =
            if (isConnectedToTHRAcoustic) {
                when (currentEditorLayoutType) {
                    EditorLayoutType.MultiPageLargeAcoustic -> ampAssetSelectorHeightMultiPageLargeAcoustic
                    EditorLayoutType.MultiPageNormalAcoustic -> ampAssetSelectorHeightMultiPageNormalAcoustic
                    else -> ampAssetSelectorHeightMultiPageCompactAcoustic
                }
            }
            else {
                when (currentEditorLayoutType) {
                    EditorLayoutType.MultiPageLarge -> ampAssetSelectorHeightMultiPageLarge
                    EditorLayoutType.MultiPageNormal -> ampAssetSelectorHeightMultiPageNormal
                    else -> ampAssetSelectorHeightMultiPageCompact
                }
            }

        val cabinetAssetSelectorHeightMultiPage =
        if (!isConnectedToTHRAcoustic) {
            when (currentEditorLayoutType) {
                EditorLayoutType.MultiPageLarge -> cabinetAssetSelectorHeightMultiPageLarge
                EditorLayoutType.MultiPageNormal -> cabinetAssetSelectorHeightMultiPageNormal
                else -> cabinetAssetSelectorHeightMultiPageCompact
            }
        }
        else {0}

        // moduleHeights is indexed by module ordinal, from AMP_ASSET_SELECTOR at 0 to VOLUME at 9,
        // so its entries must stay in THRModule order. END has no entry and is never read, because
        // both page builders stop before using it as an index. For acoustic devices the cabinet
        // entry is 0, since acoustic pages never place that module.
        val moduleHeights = listOf(
                ampAssetSelectorHeightMultiPage,
                cabinetAssetSelectorHeightMultiPage,
                multiPageModeAssetParamEditorHeightForModule(THRModule.AMP_ASSET_PARAM_EDITOR),
                multiPageModeAssetParamEditorHeightForModule(THRModule.MIC_ASSET_PARAM_EDITOR),
                multiPageModeGraphSlotEditorHeightForModule(THRModule.COMPRESSOR),
                multiPageModeGraphSlotEditorHeightForModule(THRModule.GATE),
                multiPageModeGraphSlotEditorHeightForModule(THRModule.MODULATION_EFFECT),
                multiPageModeGraphSlotEditorHeightForModule(THRModule.ECHO),
                multiPageModeGraphSlotEditorHeightForModule(THRModule.REVERB),
                multiPageModeGraphSlotEditorHeightForModule(THRModule.VOLUME)
        )

        if(isConnectedToTHRAcoustic) {
            if(micAssetParamEditorView == null) { //no need to check all
                if(volumeGraphSlotEditorView == null) {
                    volumeGraphSlotEditorView = KnobGraphSlotEditorView(context)
                    volumeGraphSlotEditorView!!.id = View.generateViewId()
                }

                //use MIC_ASSET_PARAM_EDITOR
                if(micAssetParamEditorView == null) {
                    micAssetParamEditorView = KnobAssetParamEditorView(context)
                    micAssetParamEditorView!!.id = View.generateViewId()
                }

                if(highpassEnableView == null) {
                    highpassEnableView = HighpassFilterEnableView(context)
                    highpassEnableView!!.id = View.generateViewId()
                }

                if(guitarLabelView == null) {
                    guitarLabelView = View.inflate(
                        context,
                        R.layout.view_guitar_label_and_separator,
                        null
                    ) as ConstraintLayout
                    guitarLabelView!!.id = View.generateViewId()
                    val layoutParams = ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                        guitarLabelViewLayoutHeightNormal
                    )
                    guitarLabelView!!.layoutParams = layoutParams
                }
            }
        }
        else {
            //THRII

            //VOLUME
            if(volumeTHRIIGraphSlotEditorView == null) {
                volumeTHRIIGraphSlotEditorView = KnobGraphSlotEditorView(context)
                volumeTHRIIGraphSlotEditorView!!.id = View.generateViewId()
            }

            //GATE
            if(gateGraphSlotEditorView == null) {
                gateGraphSlotEditorView = KnobGraphSlotEditorView(context)
                gateGraphSlotEditorView!!.id = View.generateViewId()
            }

            //CABINET_ASSET_SELECTOR
            if(cabinetAssetSelectorView == null) {
                cabinetAssetSelectorView = CabinetAssetSelectorView(context)
                cabinetAssetSelectorView!!.id = View.generateViewId()
            }

            if(cabinetLayoutHelperView == null) {
                cabinetLayoutHelperView = View(context)
                cabinetLayoutHelperView!!.id = View.generateViewId()
            }

            //Create layout helper views
            //GateLayoutHelperView
            if(gateLayoutHelperView == null) {
                gateLayoutHelperView = View(context)
                gateLayoutHelperView!!.id = View.generateViewId()
            }
            // CompressorLayoutHelperView
            if(compressorLayoutHelperView == null) {
                compressorLayoutHelperView = View(context)
                compressorLayoutHelperView!!.id = View.generateViewId()
            }
            // ModulationEffectLayoutHelperView
            if(modulationEffectLayoutHelperView == null) {
                modulationEffectLayoutHelperView = View(context)
                modulationEffectLayoutHelperView!!.id = View.generateViewId()
            }
            // EchoLayoutHelperView
            if(echoLayoutHelperView == null) {
                echoLayoutHelperView = View(context)
                echoLayoutHelperView!!.id = View.generateViewId()
            }
            // ReverbLayoutHelperView
            if(reverbLayoutHelperView == null) {
                reverbLayoutHelperView = View(context)
                reverbLayoutHelperView!!.id = View.generateViewId()
            }

            if(cabinetLayoutHelperView == null) {
                cabinetLayoutHelperView = View(context)
                cabinetLayoutHelperView!!.id = View.generateViewId()
            }
        }

        //Split the modules into pages until the END module is reached
        pages = mutableListOf<ConstraintLayout>()
        var currentModuleOrdinalValue:Int
        var nextModuleOrdinalValue:Int = 0
        var pageData: PageData
        var done = false
        while(!done) {
            currentModuleOrdinalValue = nextModuleOrdinalValue

            pageData = if(isConnectedToTHRAcoustic) {
                getAcousticPageStartingAtModuleIndex(currentModuleOrdinalValue, moduleHeights)
            } else {
                getPageStartingAtModuleIndex(currentModuleOrdinalValue, moduleHeights)
            }

            pages!!.add(pageData.page)
            nextModuleOrdinalValue = pageData.nextModuleOrdinalValue
            if(nextModuleOrdinalValue == THRModule.END.ordinal) {
                done = true
            }
        }


        //THR Device Preset Selector
        devicePresetSelectorBackgroundView = ConstraintLayout(context)
        devicePresetSelectorBackgroundView!!.id = View.generateViewId()
        devicePresetSelectorBackgroundView!!.setBackgroundColor(resources.getColor(R.color.thr_toolbar_and_statusbar_background_color))
        addView(devicePresetSelectorBackgroundView!!)
        var constraintLayoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,devicePresetSelectorHeight)
        devicePresetSelectorBackgroundView!!.layoutParams = constraintLayoutParams

        devicePresetSelector = THRDevicePresetSelectorView(context)
        devicePresetSelector!!.id = View.generateViewId()
        addView(devicePresetSelector!!)
        constraintLayoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,devicePresetSelectorHeight)
        devicePresetSelector!!.layoutParams = constraintLayoutParams


        //Pager
        if (pager == null) {
            pager = ViewPager(context)
            pager!!.id = View.generateViewId()

            val pagerLayoutParams = LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT)

            //Bottom margin leaves room for the device preset selector, the page indicator
            //and the gaps between them.
            pagerLayoutParams.bottomMargin = devicePresetSelectorHeight + pagerIndicatorYGapBetweenDevicePresetSelector +
                                             pageIndicatorSize + spaceBetweenPagesAndPageIndicator
            pager!!.layoutParams = pagerLayoutParams

            addView(pager!!)
        }

        //PagerIndicator
        pagerIndicator = PagerIndicator(context, R.drawable.pager_indicator_off, R.drawable.pager_indicator_on, pageIndicatorSize)
        // The indicator is pages × (10 + 5)dp wide, for example 45dp for three pages.
        val pagerIndicatorLayoutParams = ConstraintLayout.LayoutParams(
                pages!!.size * pageIndicatorSize + spaceBetweenPageIndicators * pages!!.size, pageIndicatorSize
        )
        pagerIndicatorLayoutParams.bottomMargin = devicePresetSelectorHeight + pagerIndicatorYGapBetweenDevicePresetSelector  //sits just above the device preset selector
        pagerIndicator!!.layoutParams = pagerIndicatorLayoutParams
        addView(pagerIndicator!!)
        pagerIndicator!!.setIndicatorCount(pages!!.size)


        val constraintSet = ConstraintSet()
        constraintSet.clone(this)

        LayoutUtils.constrainViewToParentTopBottomLeftRight(pager!!.id, constraintSet)
        LayoutUtils.constrainViewToParentLeft(devicePresetSelectorBackgroundView!!.id, constraintSet)
        LayoutUtils.constrainViewToParentRight(devicePresetSelectorBackgroundView!!.id, constraintSet)
        LayoutUtils.constrainViewToParentBottom(devicePresetSelectorBackgroundView!!.id, constraintSet)
        LayoutUtils.constrainViewToParentLeft(devicePresetSelector!!.id, constraintSet)
        LayoutUtils.constrainViewToParentRight(devicePresetSelector!!.id, constraintSet)
        LayoutUtils.constrainViewToParentBottom(devicePresetSelector!!.id, constraintSet)
        LayoutUtils.constrainViewToParentLeft(pagerIndicator!!.id, constraintSet)
        LayoutUtils.constrainViewToParentRight(pagerIndicator!!.id, constraintSet)
        LayoutUtils.constrainViewToParentBottom(pagerIndicator!!.id, constraintSet)

        constraintSet.applyTo(this)

        // The adapter gets this view as its page source only after pages is complete.
        pager!!.adapter = CustomPagerAdapter(context, this)
        // The system view is processed after everything else is added, so it stays above the
        // pager.
        processSystemView()
        systemView!!.bringToFront()
    }

    // Builds one page starting at the given module: adds module views while they fit into the available height,
    // chains their constraints and returns the page together with the index of the next module to place.
    private fun getPageStartingAtModuleIndex(startModuleIndex: Int, moduleHeights: List<Int>): PageData {
        if (startModuleIndex == ordinalValueForTHRModule(THRModule.CABINET_ASSET_SELECTOR)) {
            Log.d(classIdentifier, "!!!THREditorView.getPageStartingAtModuleIndex: logic error: THRModule.CABINET_ASSET_SELECTOR is a special case and should not be passed as the starting module.!!!")
            return PageData(ConstraintLayout(context), ordinalValueForTHRModule(THRModule.END))
        } else if (startModuleIndex == ordinalValueForTHRModule(THRModule.END)) {
            Log.d(classIdentifier, "!!!THREditorView.getPageStartingAtModuleIndex: logic error: THRModule.END should not be passed as the starting module.!!!")
            return PageData(ConstraintLayout(context), ordinalValueForTHRModule(THRModule.END))
        } // end if

        // This is the height left for modules after the bottom controls: 30 + 5 + 10 + 5 = 50dp.
        // An editor 700dp tall leaves 650dp for modules and their separators.
        var height: Int = currentEditorHeight - (devicePresetSelectorHeight + pagerIndicatorYGapBetweenDevicePresetSelector
                + pageIndicatorSize + spaceBetweenPagesAndPageIndicator)

        var modulesOnThisPage = mutableListOf<THRModule>()
        var currentPage = ConstraintLayout(context)
        currentPage.id = View.generateViewId()

        val tapTempoViewLayoutData: TapTempoViewLayoutData = getTapTempoViewLayoutData()

        var modulesAddedToPage = 0
        var currentModuleIndex = startModuleIndex
        // The loop body runs at least once, so every page holds at least one module, even one
        // taller than the page. That guarantees the page loop in layoutModulesForMultiPage always
        // advances and ends.
        do {
            // The amp selector and the cabinet selector share one row, with the cabinet
            // bottom-aligned to the amp selector. Only the amp selector's height is charged, and
            // the next module is the amp parameter editor.
            if (currentModuleIndex == ordinalValueForTHRModule(THRModule.AMP_ASSET_SELECTOR)) {
                configureModuleAndAddToPage(THRModule.AMP_ASSET_SELECTOR, currentPage)
                configureModuleAndAddToPage(THRModule.CABINET_ASSET_SELECTOR, currentPage)

                currentModuleIndex = ordinalValueForTHRModule(THRModule.AMP_ASSET_PARAM_EDITOR)

                height -= moduleHeights[ordinalValueForTHRModule(THRModule.AMP_ASSET_SELECTOR)]

                modulesOnThisPage.add(THRModule.AMP_ASSET_SELECTOR)
            } else if (currentModuleIndex == ordinalValueForTHRModule(THRModule.COMPRESSOR)) {
                // When compressor and gate fit side by side they go on one row and the gate is
                // skipped as a module of its own. Otherwise the gate follows as the next module.
                // Either way only the compressor's height is charged here.
                if ((! isConnectedToTHRAcoustic) && compressorAndGateFitInSingleRow()) {
                    currentModuleIndex = ordinalValueForTHRModule(THRModule.MODULATION_EFFECT)

                    configureModuleAndAddToPage(THRModule.COMPRESSOR, currentPage)
                    configureModuleAndAddToPage(THRModule.GATE, currentPage)
                } else {
                    currentModuleIndex = ordinalValueForTHRModule(THRModule.GATE)
                    configureModuleAndAddToPage(THRModule.COMPRESSOR, currentPage)
                } // end else if

                modulesOnThisPage.add(THRModule.COMPRESSOR)

                height -= moduleHeights[ordinalValueForTHRModule(THRModule.COMPRESSOR)]
            } else {
                // The tap tempo view belongs to the echo editor. It is added to the same page just
                // before the echo module and later pinned to the echo editor's right edge.
                if (currentModuleIndex == ordinalValueForTHRModule(THRModule.ECHO)) {
                    currentPage.addView(tapTempoView)
                    val lp = LayoutParams(tapTempoViewLayoutData.width, tapTempoViewLayoutData.height)
                    lp.rightMargin = tapTempoViewLayoutData.leftOrRightMargin

                    if (tapTempoViewLayoutData.isDualRowEchoEditorLayout) {
                        lp.bottomMargin = tapTempoViewLayoutData.topOrBottomMargin
                    } else {
                        lp.topMargin = tapTempoViewLayoutData.topOrBottomMargin
                    } // end if

                    tapTempoView.layoutParams = lp

                    configureTapTempoView()
                } // end if

                height -= moduleHeights[currentModuleIndex]

                configureModuleAndAddToPage(tHRModuleForTHRModuleOrdinalValue(currentModuleIndex), currentPage)
                modulesOnThisPage.add(tHRModuleForTHRModuleOrdinalValue(currentModuleIndex))

                currentModuleIndex++

                // Peculiarities of the layout of the data model and of cycling.
                if (ordinalValueForTHRModule(THRModule.MIC_ASSET_PARAM_EDITOR) == currentModuleIndex) {
                    currentModuleIndex = ordinalValueForTHRModule(THRModule.COMPRESSOR)
                } // end if
            } // end else if

            ++modulesAddedToPage

            if (currentModuleIndex != ordinalValueForTHRModule(THRModule.END)) {
                // The fit check charges three things: three separator thicknesses for each module
                // placed beyond the first, the next module's full height, and three more
                // thicknesses for the separator in front of it. Example with a 1px thickness, one
                // module placed, 400px left and a 300px next module: 400 - (0 + 300) = 100, and
                // 100 - 3 is not negative. The module is accepted and 3px are taken for its
                // separator.
                var heightWithModuleAdded = height - ((separatorLineThickness * 3 * (modulesAddedToPage - 1))
                        + moduleHeights[currentModuleIndex])

                // An additional separator line needs to fit, as well as the next module's height.
                if (heightWithModuleAdded - (separatorLineThickness * 3) < 0) {
                    break
                } else {
                    height -= separatorLineThickness * 3
                } // end else
            } // end if
        } while (currentModuleIndex != ordinalValueForTHRModule(THRModule.END))


        // A page holding a single module constrains it to the page itself.
        if (modulesOnThisPage.size == 1) {
            // Create a ConstraintSet object and assign our layout params to it.

            var constraints = ConstraintSet()
            constraints.clone(currentPage)

            if (modulesOnThisPage[0] == THRModule.AMP_ASSET_SELECTOR) {
                if ((currentDeviceType == DeviceType.PhoneCompact) || (currentEditorLayoutType == EditorLayoutType.MultiPageCompact)) {
                    LayoutUtils.constrainViewToView(ampAssetSelectorView.id, currentPage.id, ConstrainType.TopBottomLeftRight, constraints)

                    LayoutUtils.constrainViewToView(cabinetAssetSelectorView!!.id, ampAssetSelectorView.id, ConstrainType.LeftToLeft, constraints)
                    LayoutUtils.constrainViewToView(cabinetAssetSelectorView!!.id, ampAssetSelectorView.id, ConstrainType.RightToRight, constraints)
                    LayoutUtils.constrainViewToView(cabinetAssetSelectorView!!.id, currentPage.id, ConstrainType.BottomToBottom, constraints)
                } else {
                    if (currentDeviceType == DeviceType.PhoneNormal) {
                        LayoutUtils.constrainViewToView(ampAssetSelectorView.id, currentPage.id, ConstrainType.TopAndBottom, constraints)

                        LayoutUtils.constrainViewToView(ampAssetSelectorView.id, currentPage.id, ConstrainType.LeftToLeft, constraints)

                        LayoutUtils.constrainViewToView(cabinetAssetSelectorView!!.id, currentPage.id, ConstrainType.LeftToLeft, constraints)
                        LayoutUtils.constrainViewToView(cabinetAssetSelectorView!!.id, currentPage.id, ConstrainType.RightToRight, constraints)

                        LayoutUtils.constrainViewToView(cabinetAssetSelectorView!!.id, ampAssetSelectorView.id, ConstrainType.BottomToBottom, constraints)
                    } else {
                        LayoutUtils.constrainViewToView(ampAssetSelectorView.id, currentPage.id, ConstrainType.TopAndBottom, constraints)

                        LayoutUtils.constrainViewToView(ampAssetSelectorView.id, currentPage.id, ConstrainType.LeftToLeft, constraints)
                        LayoutUtils.constrainViewToView(ampAssetSelectorView.id, currentPage.id, ConstrainType.RightToRight, constraints)

                        LayoutUtils.constrainViewToView(cabinetAssetSelectorView!!.id, currentPage.id, ConstrainType.LeftAndRight, constraints)

                        LayoutUtils.constrainViewToView(cabinetAssetSelectorView!!.id, currentPage.id, ConstrainType.BottomToBottom, constraints)
                    } // end else
                } // end else
            } else if ((modulesOnThisPage[0] == THRModule.COMPRESSOR) && compressorAndGateFitInSingleRow()) {
                LayoutUtils.constrainViewToView(compressorGraphSlotEditorView.id, currentPage.id, ConstrainType.TopAndBottom, constraints)

                LayoutUtils.constrainViewToView(gateGraphSlotEditorView!!.id, currentPage.id, ConstrainType.TopAndBottom, constraints)

                constraints.createHorizontalChain(ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, intArrayOf(compressorGraphSlotEditorView.id, gateGraphSlotEditorView!!.id), null, ConstraintSet.CHAIN_SPREAD)
            } else {
                if (modulesOnThisPage[0] == THRModule.ECHO) {
                    LayoutUtils.constrainViewToView(tapTempoView.id, echoGraphSlotEditorView.id, ConstrainType.RightToRight, constraints)

                    if (tapTempoViewLayoutData.isDualRowEchoEditorLayout){
                        LayoutUtils.constrainViewToView(tapTempoView.id, echoGraphSlotEditorView.id, ConstrainType.BottomToBottom, constraints)
                    } else {
                        LayoutUtils.constrainViewToView(tapTempoView.id, echoGraphSlotEditorView.id, ConstrainType.TopToTop, constraints)
                    } // end if
                } // end if

                LayoutUtils.constrainViewToView(iDForTHRModule(modulesOnThisPage[0]), currentPage.id, ConstrainType.TopBottomLeftRight, constraints)
            } // end else

            // Apply the constraint set to our layout.
            constraints.applyTo(currentPage)
        } else {
            var separatorLineViews = mutableListOf<FrameLayout>()
            var separatorLineIDs = mutableListOf<Int>()

            if (modulesOnThisPage.size <= 2) {
                val separatorLineView = createVerticalSeparatorLine()
                currentPage.addView(separatorLineView)
                separatorLineIDs.add(separatorLineView.id)
                separatorLineViews.add(separatorLineView)
            } else {
                for (index in (modulesOnThisPage.size - 1) downTo 1) {
                    val separatorLineView = createVerticalSeparatorLine()
                    currentPage.addView(separatorLineView)
                    separatorLineIDs.add(separatorLineView.id)
                    separatorLineViews.add(separatorLineView)
                } // end for
            } // end else


            // Create a ConstraintSet object and assign our layout params to it.

            var constraints = ConstraintSet()
            constraints.clone(currentPage)

            for (separatorLineView in separatorLineViews) {
                LayoutUtils.constrainViewToView(separatorLineView.id, currentPage.id, ConstrainType.LeftAndRight, constraints)
            } // end for


            var lastModuleOnThisPage = modulesOnThisPage[modulesOnThisPage.lastIndex]
            var index = 0
            for (module in modulesOnThisPage) {
                when (module) {
                    THRModule.AMP_ASSET_SELECTOR -> {
                        if ((currentDeviceType == DeviceType.PhoneCompact) || (currentEditorLayoutType == EditorLayoutType.MultiPageCompact)) {
                            LayoutUtils.constrainViewToView(ampAssetSelectorView.id, currentPage.id, ConstrainType.LeftToLeft, constraints)
                            LayoutUtils.constrainViewToView(ampAssetSelectorView.id, currentPage.id, ConstrainType.RightToRight, constraints)

                            LayoutUtils.constrainViewToView(cabinetAssetSelectorView!!.id, currentPage.id, ConstrainType.RightToRight, constraints)
                            LayoutUtils.constrainViewToView(cabinetAssetSelectorView!!.id, currentPage.id, ConstrainType.LeftToLeft, constraints)

                            LayoutUtils.constrainViewToView(cabinetAssetSelectorView!!.id, ampAssetSelectorView.id, ConstrainType.BottomToBottom, constraints)
                        } else {
                            if (currentDeviceType == DeviceType.PhoneNormal) {
                                LayoutUtils.constrainViewToView(ampAssetSelectorView.id, currentPage.id, ConstrainType.LeftToLeft, constraints)

                                LayoutUtils.constrainViewToView(cabinetAssetSelectorView!!.id, currentPage.id, ConstrainType.LeftToLeft, constraints)
                                LayoutUtils.constrainViewToView(cabinetAssetSelectorView!!.id, currentPage.id, ConstrainType.RightToRight, constraints)

                                LayoutUtils.constrainViewToView(cabinetAssetSelectorView!!.id, ampAssetSelectorView.id, ConstrainType.BottomToBottom, constraints)
                            } else {
                                LayoutUtils.constrainViewToView(ampAssetSelectorView.id, currentPage.id, ConstrainType.LeftToLeft, constraints)

                                LayoutUtils.constrainViewToView(cabinetAssetSelectorView!!.id, currentPage.id, ConstrainType.LeftToLeft, constraints)
                                LayoutUtils.constrainViewToView(cabinetAssetSelectorView!!.id, currentPage.id, ConstrainType.RightToRight, constraints)

                                LayoutUtils.constrainViewToView(cabinetAssetSelectorView!!.id, ampAssetSelectorView.id, ConstrainType.BottomToBottom, constraints)
                            } // end else
                        } // end else

                        ++index
                    } // end THRModule.AMP_ASSET_SELECTOR

                    THRModule.COMPRESSOR -> {
                        if (compressorAndGateFitInSingleRow()) {
                            LayoutUtils.constrainViewToView(gateGraphSlotEditorView!!.id, compressorGraphSlotEditorView.id, ConstrainType.TopToTop, constraints)
                            LayoutUtils.constrainViewToView(gateGraphSlotEditorView!!.id, compressorGraphSlotEditorView.id, ConstrainType.BottomToBottom, constraints)

                            constraints.createHorizontalChain(ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, intArrayOf(compressorGraphSlotEditorView.id, gateGraphSlotEditorView!!.id), null, ConstraintSet.CHAIN_SPREAD)

                            if (lastModuleOnThisPage != module) {
                                ++index
                            } // end if
                        } else {
                            if (modulesOnThisPage[index] == THRModule.ECHO) {
                                LayoutUtils.constrainViewToView(tapTempoView.id, echoGraphSlotEditorView.id, ConstrainType.RightToRight, constraints)

                                if (tapTempoViewLayoutData.isDualRowEchoEditorLayout){
                                    LayoutUtils.constrainViewToView(tapTempoView.id, echoGraphSlotEditorView.id, ConstrainType.BottomToBottom, constraints)
                                } else {
                                    LayoutUtils.constrainViewToView(tapTempoView.id, echoGraphSlotEditorView.id, ConstrainType.TopToTop, constraints)
                                } // end if
                            } // end if

                            LayoutUtils.constrainViewToView(iDForTHRModule(module), currentPage.id, ConstrainType.LeftAndRight, constraints)

                            if (lastModuleOnThisPage != module) {
                                ++index
                            } // end if
                        } // end else
                    } // end THRModule.COMPRESSOR

                    else -> {
                        if (modulesOnThisPage[index] == THRModule.ECHO) {
                            LayoutUtils.constrainViewToView(tapTempoView.id, echoGraphSlotEditorView.id, ConstrainType.RightToRight, constraints)

                            if (tapTempoViewLayoutData.isDualRowEchoEditorLayout){
                                LayoutUtils.constrainViewToView(tapTempoView.id, echoGraphSlotEditorView.id, ConstrainType.BottomToBottom, constraints)
                            } else {
                                LayoutUtils.constrainViewToView(tapTempoView.id, echoGraphSlotEditorView.id, ConstrainType.TopToTop, constraints)
                            } // end if
                        } // end if

                        LayoutUtils.constrainViewToView(iDForTHRModule(module), currentPage.id, ConstrainType.LeftAndRight, constraints)

                        if (lastModuleOnThisPage != module) {
                            ++index
                        } // end if
                    } // end else
                } // end when
            } // end for

            // Add the modules and separator lines in the same order as layed out in the data model above.
            index = 0
            var views = mutableListOf<Int>()
            for (module in modulesOnThisPage) {
                views.add(iDForTHRModule(module))

                // A separator line follows all modules on the page except for the last.
                if (module != lastModuleOnThisPage) {
                    views.add(separatorLineIDs[index])
                    ++index
                } // end if
            } // end for

            constraints.createVerticalChain(currentPage.id, ConstraintSet.TOP, currentPage.id, ConstraintSet.BOTTOM, views.toIntArray(), null, ConstraintSet.CHAIN_SPREAD)

            // Apply the constraint set to our layout.
            constraints.applyTo(currentPage)
        } // end else



        // currentModuleIndex now names the first module that did not fit, or END. The caller
        // starts the next page from it.
        return PageData(currentPage, currentModuleIndex)
    } // end fun getPageStartingAtModuleIndex()

    // Builds one acoustic editor page, filling it with modules from startingModuleIndex on
    // as long as they fit in the available height.
    private fun getAcousticPageStartingAtModuleIndex(
        startingModuleIndex: Int,
        moduleHeights: List<Int>
    ): PageData {
        // The acoustic sequence never reaches the cabinet or the gate. Asking to start there
        // returns an empty page marked as the last.
        if (startingModuleIndex == ordinalValueForTHRModule(THRModule.CABINET_ASSET_SELECTOR)) {
            Log.d(
                classIdentifier,
                "!!!THREditorView.getAcousticPageStartingAtModuleIndex: logic error: THRModule.CABINET_ASSET_SELECTOR is not supported for Acoustic mode.!!!"
            )
            return PageData(
                ConstraintLayout(
                    context
                ),
                ordinalValueForTHRModule(THRModule.END)
            )
        } else if (startingModuleIndex == ordinalValueForTHRModule(THRModule.GATE)) {
            Log.d(
                classIdentifier,
                "!!!THREditorView.getAcousticPageStartingAtModuleIndex: logic error: THRModule.GATE is not supported for Acoustic mode.!!!"
            )
            return PageData(
                ConstraintLayout(
                    context
                ),
                ordinalValueForTHRModule(THRModule.END)
            )
        } else if (startingModuleIndex == ordinalValueForTHRModule(THRModule.END)) {
            Log.d(
                classIdentifier,
                "!!!THREditorView.getAcousticPageStartingAtModuleIndex: logic error: THRModule.END should not be passed as the starting module.!!!"
            )
            return PageData(
                ConstraintLayout(
                    context
                ),
                ordinalValueForTHRModule(THRModule.END)
            )
        } else {
            // Height left for modules after the preset selector and page indicator
            var done: Boolean
            var currentPageHeight: Int = currentEditorHeight
            currentPageHeight -= devicePresetSelectorHeight
            currentPageHeight -= pagerIndicatorYGapBetweenDevicePresetSelector
            currentPageHeight -= pageIndicatorSize
            currentPageHeight -= spaceBetweenPagesAndPageIndicator
            val modules = ArrayList<THRModule>()
            var currentModuleIndex = startingModuleIndex
            val pageConstraintLayout = ConstraintLayout(context)
            pageConstraintLayout.id = View.generateViewId()
            val tapTempoViewLayoutData = getTapTempoViewLayoutData()
            done = false
            var moduleNumber = 0
            var separatorLinesHeight: Int
            while (!done) {
                // If the amp parameter editor fits beside the amp selector, it joins this row with
                // the guitar label above it, and the next module is the mic editor. Otherwise the
                // parameter editor becomes the next module and takes the label with it.
                if (currentModuleIndex == ordinalValueForTHRModule(THRModule.AMP_ASSET_SELECTOR)) {
                    configureModuleAndAddToPage(THRModule.AMP_ASSET_SELECTOR, pageConstraintLayout)
                    if (ampAssetSelectorAndAmpAssetParamEditorFitInSingleRow()) {
                        configureModuleAndAddToPage(
                            THRModule.AMP_ASSET_PARAM_EDITOR,
                            pageConstraintLayout
                        )
                        currentModuleIndex = ordinalValueForTHRModule(THRModule.MIC_ASSET_PARAM_EDITOR)
                        val guitarLabelView = guitarLabelView
                        pageConstraintLayout.addView(guitarLabelView!!)
                        val layoutParams = ConstraintLayout.LayoutParams(
                            0,
                            guitarLabelViewLayoutHeightNormalMultiPage
                        )
                        guitarLabelView.layoutParams = layoutParams
                        currentPageHeight -= guitarLabelViewLayoutHeightNormalMultiPage
                    } else currentModuleIndex = ordinalValueForTHRModule(THRModule.AMP_ASSET_PARAM_EDITOR)
                    currentPageHeight -= moduleHeights[ordinalValueForTHRModule(THRModule.AMP_ASSET_SELECTOR)]
                    modules.add(THRModule.AMP_ASSET_SELECTOR)
                } else if (currentModuleIndex == ordinalValueForTHRModule(THRModule.COMPRESSOR)) {
                    configureModuleAndAddToPage(THRModule.COMPRESSOR, pageConstraintLayout)
                    currentModuleIndex = ordinalValueForTHRModule(THRModule.MODULATION_EFFECT)
                    modules.add(THRModule.COMPRESSOR)
                    currentPageHeight -= moduleHeights[ordinalValueForTHRModule(THRModule.COMPRESSOR)]
                } else {
                    if (currentModuleIndex == ordinalValueForTHRModule(THRModule.ECHO)) {
                        pageConstraintLayout.addView(tapTempoView)
                        val layoutParams = ConstraintLayout.LayoutParams(
                            tapTempoViewLayoutData.width,
                            tapTempoViewLayoutData.height
                        )
                        layoutParams.rightMargin = tapTempoViewLayoutData.leftOrRightMargin
                        if (tapTempoViewLayoutData.isDualRowEchoEditorLayout) {
                            layoutParams.bottomMargin = tapTempoViewLayoutData.topOrBottomMargin
                        } else layoutParams.topMargin = tapTempoViewLayoutData.topOrBottomMargin
                        tapTempoView.layoutParams = layoutParams
                        configureTapTempoView()
                    } else if (currentModuleIndex == ordinalValueForTHRModule(THRModule.AMP_ASSET_PARAM_EDITOR)) {
                        pageConstraintLayout.addView(guitarLabelView!!)
                        currentPageHeight -= guitarLabelViewLayoutHeightNormalMultiPage
                    } else if (currentModuleIndex == ordinalValueForTHRModule(THRModule.MIC_ASSET_PARAM_EDITOR)) {
                        pageConstraintLayout.addView(highpassEnableView!!)
                        configureHighpassEditorView()
                        val layoutParams = ConstraintLayout.LayoutParams(
                            0,
                            highpassEnableViewLayoutHeightNormal
                        )
                        // Only a mic editor that opens the page gets the 5dp top margin. Further
                        // down, the switch follows the previous module in the chain.
                        if (moduleNumber == 0) layoutParams.topMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
                        layoutParams.rightMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
                        highpassEnableView!!.layoutParams = layoutParams
                        currentPageHeight -= highpassEnableViewLayoutHeightNormal
                    }
                    currentPageHeight -= moduleHeights[currentModuleIndex]
                    configureModuleAndAddToPage(
                        tHRModuleForTHRModuleOrdinalValue(currentModuleIndex),
                        pageConstraintLayout
                    )
                    modules.add(tHRModuleForTHRModuleOrdinalValue(currentModuleIndex))
                    currentModuleIndex++
                }
                moduleNumber++

                // Check if there's room for the next module below this one
                separatorLinesHeight = separatorLineThickness * 3 * (moduleNumber - 1)
                // This uses the same budget as the non-acoustic builder: separators already
                // placed, the next module and one more separator must all fit, otherwise the page
                // is closed.
                if (currentModuleIndex == ordinalValueForTHRModule(THRModule.END)
                    || currentPageHeight - (separatorLinesHeight + moduleHeights[currentModuleIndex] + separatorLineThickness * 3) < 0
                ) done = true else currentPageHeight -= separatorLineThickness * 3
            }
            if (modules.size == 1) {

                // We have a single module to position on the page
                val constraintSet = ConstraintSet()
                constraintSet.clone(pageConstraintLayout)
                // On a one-module page the label or switch of a leading parameter or mic editor is
                // pinned to the page top, so it still shows above the editor.
                if (modules[0] === THRModule.AMP_ASSET_PARAM_EDITOR) {
                    LayoutUtils.constrainViewToView(
                        guitarLabelView!!.id,
                        pageConstraintLayout.id,
                        ConstrainType.TopToTop,
                        constraintSet
                    )
                    LayoutUtils.constrainViewToView(
                        guitarLabelView!!.id,
                        pageConstraintLayout.id,
                        ConstrainType.LeftToLeft,
                        constraintSet
                    )
                    LayoutUtils.constrainViewToView(
                        guitarLabelView!!.id,
                        pageConstraintLayout.id,
                        ConstrainType.RightToRight,
                        constraintSet
                    )
                } else if (modules[0] === THRModule.MIC_ASSET_PARAM_EDITOR) {
                    LayoutUtils.constrainViewToView(
                        highpassEnableView!!.id,
                        pageConstraintLayout.id,
                        ConstrainType.TopToTop,
                        constraintSet
                    )
                    LayoutUtils.constrainViewToView(
                        highpassEnableView!!.id,
                        pageConstraintLayout.id,
                        ConstrainType.LeftToLeft,
                        constraintSet
                    )
                    LayoutUtils.constrainViewToView(
                        highpassEnableView!!.id,
                        pageConstraintLayout.id,
                        ConstrainType.RightToRight,
                        constraintSet
                    )
                }
                if (modules[0] === THRModule.AMP_ASSET_SELECTOR) {

                    // See if we can fit the amp asset selector and param editor side by side
                    if (ampAssetSelectorAndAmpAssetParamEditorFitInSingleRow()) {
                        LayoutUtils.constrainViewToParentTopAndBottom(
                            ampAssetSelectorView.id,
                            constraintSet
                        )
                        LayoutUtils.constrainViewToParentLeft(ampAssetSelectorView.id, constraintSet)
                        LayoutUtils.constrainViewToParentRight(
                            ampAssetParamEditorView.id,
                            constraintSet
                        )
                        LayoutUtils.constrainViewToView(
                            ampAssetParamEditorView.id,
                            ampAssetSelectorView.id,
                            ConstrainType.TopToTop,
                            constraintSet
                        )
                        LayoutUtils.constrainViewToView(
                            ampAssetParamEditorView.id,
                            ampAssetSelectorView.id,
                            ConstrainType.BottomToBottom,
                            constraintSet
                        )
                        LayoutUtils.constrainViewToView(
                            ampAssetParamEditorView.id,
                            ampAssetSelectorView.id,
                            ConstrainType.LeftToRight,
                            constraintSet
                        )
                        LayoutUtils.constrainViewToView(
                            guitarLabelView!!.id,
                            ampAssetParamEditorView.id,
                            ConstrainType.TopToTop,
                            constraintSet
                        )
                        LayoutUtils.constrainViewToView(
                            guitarLabelView!!.id,
                            ampAssetParamEditorView.id,
                            ConstrainType.LeftToLeft,
                            constraintSet
                        )
                        LayoutUtils.constrainViewToView(
                            guitarLabelView!!.id,
                            ampAssetParamEditorView.id,
                            ConstrainType.RightToRight,
                            constraintSet
                        )
                    } else LayoutUtils.constrainViewToParentTopBottomLeftRight(
                        ampAssetSelectorView.id,
                        constraintSet
                    )
                } else {

                    // The module is not the amp asset selector, just take up the whole page
                    if (modules[0] === THRModule.ECHO) {
                        LayoutUtils.constrainViewToView(
                            tapTempoView.id,
                            echoGraphSlotEditorView.id,
                            ConstrainType.RightToRight,
                            constraintSet
                        )
                        if (tapTempoViewLayoutData.isDualRowEchoEditorLayout) {
                            LayoutUtils.constrainViewToView(
                                tapTempoView.id,
                                echoGraphSlotEditorView.id,
                                ConstrainType.BottomToBottom,
                                constraintSet
                            )
                        } else {
                            LayoutUtils.constrainViewToView(
                                tapTempoView.id,
                                echoGraphSlotEditorView.id,
                                ConstrainType.TopToTop,
                                constraintSet
                            )
                        }
                    }
                    LayoutUtils.constrainViewToView(
                        iDForTHRModule(modules[0]),
                        pageConstraintLayout.id,
                        ConstrainType.TopBottomLeftRight,
                        constraintSet
                    )
                }

                // Apply changes to layout
                constraintSet.applyTo(pageConstraintLayout)
            } else {

                // We have more than one module to lay out on the page.
                val lastModuleOnPage = modules[modules.size - 1]
                val moduleIDs = ArrayList<Int>()
                val modulesThatNeedSideConstraints = ArrayList<View?>()
                for (module in modules) {

                    // Update moduleIDs
                    moduleIDs.add(iDForTHRModule(module))
                    // In the chain, the view sitting directly above the next editor takes the
                    // place of a separator. After a stacked amp selector that is the guitar label
                    // of the parameter editor. After a side-by-side amp row, and after the
                    // parameter editor, it is the highpass switch of the mic editor.
                    if (module === THRModule.AMP_ASSET_SELECTOR && !ampAssetSelectorAndAmpAssetParamEditorFitInSingleRow()) {
                        if (module !== lastModuleOnPage) {
                            moduleIDs.add(guitarLabelView!!.id)
                            modulesThatNeedSideConstraints.add(guitarLabelView)
                        }
                    } else if (module === THRModule.AMP_ASSET_SELECTOR && ampAssetSelectorAndAmpAssetParamEditorFitInSingleRow()) {
                        if (module !== lastModuleOnPage) {
                            moduleIDs.add(highpassEnableView!!.id)
                            modulesThatNeedSideConstraints.add(highpassEnableView)
                        }
                    } else if (module === THRModule.AMP_ASSET_PARAM_EDITOR && !ampAssetSelectorAndAmpAssetParamEditorFitInSingleRow()) {
                        if (module !== lastModuleOnPage) {
                            moduleIDs.add(highpassEnableView!!.id)
                            modulesThatNeedSideConstraints.add(highpassEnableView)
                        }
                    } else {

                        // Add separator line below module
                        if (module !== lastModuleOnPage) {
                            val separatorLine = createVerticalSeparatorLine()
                            pageConstraintLayout.addView(separatorLine)
                            moduleIDs.add(separatorLine.id)
                            modulesThatNeedSideConstraints.add(separatorLine)
                        }
                    }
                }

                // Now set all the constraints
                val constraintSet = ConstraintSet()
                constraintSet.clone(pageConstraintLayout)
                // A page that opens with the parameter editor or the mic editor pins that editor's
                // label or switch to the page top. The vertical chain then starts below it, so the
                // label stays above its editor.
                if (modules[0] === THRModule.AMP_ASSET_PARAM_EDITOR) {
                    LayoutUtils.constrainViewToView(
                        guitarLabelView!!.id,
                        pageConstraintLayout.id,
                        ConstrainType.TopToTop,
                        constraintSet
                    )
                    LayoutUtils.constrainViewToView(
                        guitarLabelView!!.id,
                        pageConstraintLayout.id,
                        ConstrainType.LeftToLeft,
                        constraintSet
                    )
                    LayoutUtils.constrainViewToView(
                        guitarLabelView!!.id,
                        pageConstraintLayout.id,
                        ConstrainType.RightToRight,
                        constraintSet
                    )
                } else if (modules[0] === THRModule.MIC_ASSET_PARAM_EDITOR) {
                    LayoutUtils.constrainViewToView(
                        highpassEnableView!!.id,
                        pageConstraintLayout.id,
                        ConstrainType.TopToTop,
                        constraintSet
                    )
                    LayoutUtils.constrainViewToView(
                        highpassEnableView!!.id,
                        pageConstraintLayout.id,
                        ConstrainType.LeftToLeft,
                        constraintSet
                    )
                    LayoutUtils.constrainViewToView(
                        highpassEnableView!!.id,
                        pageConstraintLayout.id,
                        ConstrainType.RightToRight,
                        constraintSet
                    )
                }

                // Add side constraints to modulesThatNeedSideConstraints
                for (view in modulesThatNeedSideConstraints) {
                    LayoutUtils.constrainViewToView(
                        view!!.id,
                        pageConstraintLayout.id,
                        ConstrainType.LeftToLeft,
                        constraintSet
                    )
                    LayoutUtils.constrainViewToView(
                        view.id,
                        pageConstraintLayout.id,
                        ConstrainType.RightToRight,
                        constraintSet
                    )
                }

                // Add vertical constraints to all views using IDs in moduleIDs array
                if (modules[0] === THRModule.AMP_ASSET_PARAM_EDITOR) {
                    constraintSet.createVerticalChain(
                        guitarLabelView!!.id,
                        ConstraintSet.BOTTOM,
                        pageConstraintLayout.id,
                        ConstraintSet.BOTTOM,
                        moduleIDs.toIntArray(),
                        null,
                        ConstraintSet.CHAIN_SPREAD
                    )
                } else if (modules[0] === THRModule.MIC_ASSET_PARAM_EDITOR) {
                    constraintSet.createVerticalChain(
                        highpassEnableView!!.id,
                        ConstraintSet.BOTTOM,
                        pageConstraintLayout.id,
                        ConstraintSet.BOTTOM,
                        moduleIDs.toIntArray(),
                        null,
                        ConstraintSet.CHAIN_SPREAD
                    )
                } else constraintSet.createVerticalChain(
                    pageConstraintLayout.id,
                    ConstraintSet.TOP,
                    pageConstraintLayout.id,
                    ConstraintSet.BOTTOM,
                    moduleIDs.toIntArray(),
                    null,
                    ConstraintSet.CHAIN_SPREAD
                )
                for (module in modules) {
                    if (module === THRModule.AMP_ASSET_SELECTOR) {
                        if (ampAssetSelectorAndAmpAssetParamEditorFitInSingleRow()) {
                            LayoutUtils.constrainViewToView(
                                ampAssetSelectorView.id,
                                pageConstraintLayout.id,
                                ConstrainType.LeftToLeft,
                                constraintSet
                            )
                            LayoutUtils.constrainViewToView(
                                ampAssetParamEditorView.id,
                                pageConstraintLayout.id,
                                ConstrainType.RightToRight,
                                constraintSet
                            )
                            LayoutUtils.constrainViewToView(
                                ampAssetParamEditorView.id,
                                pageConstraintLayout.id,
                                ConstrainType.TopToTop,
                                constraintSet
                            )
                            LayoutUtils.constrainViewToView(
                                ampAssetParamEditorView.id,
                                ampAssetSelectorView.id,
                                ConstrainType.BottomToBottom,
                                constraintSet
                            )
                            LayoutUtils.constrainViewToView(
                                ampAssetParamEditorView.id,
                                ampAssetSelectorView.id,
                                ConstrainType.LeftToRight,
                                constraintSet
                            )
                            LayoutUtils.constrainViewToView(
                                guitarLabelView!!.id,
                                ampAssetParamEditorView.id,
                                ConstrainType.TopToTop,
                                constraintSet
                            )
                            LayoutUtils.constrainViewToView(
                                guitarLabelView!!.id,
                                ampAssetParamEditorView.id,
                                ConstrainType.LeftToLeft,
                                constraintSet
                            )
                            LayoutUtils.constrainViewToView(
                                guitarLabelView!!.id,
                                ampAssetParamEditorView.id,
                                ConstrainType.RightToRight,
                                constraintSet
                            )
                        } else {
                            LayoutUtils.constrainViewToView(
                                ampAssetSelectorView.id,
                                pageConstraintLayout.id,
                                ConstrainType.LeftToLeft,
                                constraintSet
                            )
                            LayoutUtils.constrainViewToView(
                                ampAssetSelectorView.id,
                                pageConstraintLayout.id,
                                ConstrainType.RightToRight,
                                constraintSet
                            )
                        }
                    } else {
                        if (isConnectedToTHRAcoustic && module === THRModule.MIC_ASSET_PARAM_EDITOR) {

                            // Mic asset param editor spans the page with the highpass enable
                            // view placed above it
                            LayoutUtils.constrainViewToView(
                                micAssetParamEditorView!!.id,
                                pageConstraintLayout.id,
                                ConstrainType.LeftAndRight,
                                constraintSet
                            )
                            LayoutUtils.constrainViewToView(
                                highpassEnableView!!.id,
                                micAssetParamEditorView!!.id,
                                ConstrainType.BottomToTop,
                                constraintSet
                            )
                            LayoutUtils.constrainViewToView(
                                highpassEnableView!!.id,
                                pageConstraintLayout.id,
                                ConstrainType.LeftToLeft,
                                constraintSet
                            )
                            LayoutUtils.constrainViewToView(
                                highpassEnableView!!.id,
                                pageConstraintLayout.id,
                                ConstrainType.RightToRight,
                                constraintSet
                            )
                        } else if (isConnectedToTHRAcoustic && module === THRModule.VOLUME) {
                            LayoutUtils.constrainViewToView(
                                volumeGraphSlotEditorView!!.id,
                                pageConstraintLayout.id,
                                ConstrainType.LeftAndRight,
                                constraintSet
                            )
                        } else {
                            LayoutUtils.constrainViewToView(
                                tapTempoView.id,
                                echoGraphSlotEditorView.id,
                                ConstrainType.RightToRight,
                                constraintSet
                            )
                            if (tapTempoViewLayoutData.isDualRowEchoEditorLayout) {
                                LayoutUtils.constrainViewToView(
                                    tapTempoView.id,
                                    echoGraphSlotEditorView.id,
                                    ConstrainType.BottomToBottom,
                                    constraintSet
                                )
                            } else {
                                LayoutUtils.constrainViewToView(
                                    tapTempoView.id,
                                    echoGraphSlotEditorView.id,
                                    ConstrainType.TopToTop,
                                    constraintSet
                                )
                            }
                            LayoutUtils.constrainViewToView(
                                iDForTHRModule(module),
                                pageConstraintLayout.id,
                                ConstrainType.LeftAndRight,
                                constraintSet
                            )
                        }
                    }
                }

                // Apply changes to layout
                constraintSet.applyTo(pageConstraintLayout)
            }
            return PageData(pageConstraintLayout, currentModuleIndex)
        }
    }

    private fun removeViewPagerControlsAndPages() {
        // Emptying each page first detaches the shared module views. Android refuses to add a view
        // that still has a parent, so this must happen before those views go into the editor or
        // onto new pages.
        pages?.forEach {
            it.removeAllViews()
        }

        if (pager != null) {
            removeView(pager)
            pager = null
            pages = null
        }

        if (pagerIndicator != null) {
            removeView(pagerIndicator)
            pagerIndicator = null
        }

        if (devicePresetSelector != null) {
            removeView(devicePresetSelector)
            devicePresetSelector = null
        }

        if (devicePresetSelectorBackgroundView != null) {
            removeView(devicePresetSelectorBackgroundView)
            devicePresetSelectorBackgroundView = null
        }
    }

    private fun configureAllModules() {

        configureAmpAssetSelectorView()
        configureAmpAssetParamEditorView()

        configureCompressorGraphSlotEditorView()
        configureModulationEffectGraphSlotEditorView()
        configureTapTempoView()
        configureEchoGraphSlotEditorView()
        configureReverbGraphSlotEditorView()



        if (isConnectedToTHRAcoustic) {
            configureMicAssetParamEditorView()
            configureVolumeGraphSlotEditorView()
            configureHighpassEditorView()
        } else {
                configureCabinetAssetSelectorView()
            configureGateGraphSlotEditorView()

            if ((EditorLayoutType.LandscapeNormal == currentEditorLayoutType ||
                        EditorLayoutType.LandscapeLarge == currentEditorLayoutType)
            )
                configureVolumeTHRIIAssetParamEditorView()
            else
                configureVolumeTHRIIGraphSlotEditorView()
        }
    }

    /**
     * The caller must have detached the shared view from its previous parent; this only adds it to
     * the given page.
     */
    private fun configureModuleAndAddToPage(module: THRModule, page: ConstraintLayout) {
        var moduleWidth: Int
        var moduleHeight: Int
        // the margin from the left of a page
        var moduleMarginToLeft: Int

        when (module) {

            THRModule.AMP_ASSET_SELECTOR -> {

                // Layouts without their own branch below keep these compact sizes.
                moduleWidth = ampAssetSelectorWidthMultiPageCompact

                moduleHeight = ampAssetSelectorHeightMultiPageCompact

                moduleMarginToLeft = 0

                when (currentEditorLayoutType) {

                    EditorLayoutType.MultiPageLarge -> {

                        moduleMarginToLeft = LayoutUtils.pixelValueForDIPValue(context, 25)
                        moduleWidth = ampAssetSelectorWidthMultiPageLarge

                        moduleHeight = ampAssetSelectorHeightMultiPageLarge

                    }

                    EditorLayoutType.MultiPageNormal -> {

                        moduleMarginToLeft = LayoutUtils.pixelValueForDIPValue(context, 5)
                        moduleWidth = ampAssetSelectorWidthMultiPageNormal

                        moduleHeight = ampAssetSelectorHeightMultiPageNormal

                    }

                    EditorLayoutType.MultiPageLargeAcoustic -> {

                        // On acoustic layouts the left margin applies only when the selector has
                        // its own row; beside the parameter editor it sits flush left.
                        if (!ampAssetSelectorAndAmpAssetParamEditorFitInSingleRow()) {
                            moduleMarginToLeft = LayoutUtils.pixelValueForDIPValue(context, 25)
                        }
                        moduleWidth = ampAssetSelectorWidthMultiPageLarge

                        moduleHeight = ampAssetSelectorHeightMultiPageLarge

                    }

                    EditorLayoutType.MultiPageNormalAcoustic -> {

                        moduleWidth = ampAssetSelectorWidthMultiPageNormalAcoustic
                        if (!ampAssetSelectorAndAmpAssetParamEditorFitInSingleRow()) {
                            moduleMarginToLeft = LayoutUtils.pixelValueForDIPValue(context, 5)
                        }

                        moduleHeight = ampAssetSelectorHeightMultiPageNormalAcoustic

                    }

                    EditorLayoutType.MultiPageCompactAcoustic -> {

                        moduleWidth = ampAssetSelectorWidthMultiPageCompactAcoustic

                        if (!ampAssetSelectorAndAmpAssetParamEditorFitInSingleRow()) {
                            moduleMarginToLeft = LayoutUtils.pixelValueForDIPValue(context, 5)
                        }

                        moduleHeight = ampAssetSelectorHeightMultiPageCompactAcoustic

                    }

                    else -> {}

                }


                page.addView(ampAssetSelectorView)

                val layoutParams = LayoutParams(
                    moduleWidth,
                    moduleHeight
                )

                layoutParams.leftMargin = moduleMarginToLeft
                layoutParams.rightMargin = 0
                ampAssetSelectorView.layoutParams = layoutParams

                configureAmpAssetSelectorView()
            }

            THRModule.CABINET_ASSET_SELECTOR -> {


                moduleWidth = 0

                moduleHeight = 0

                moduleMarginToLeft = 0

                when (currentEditorLayoutType) {

                    EditorLayoutType.MultiPageLarge -> {

                        moduleMarginToLeft = LayoutUtils.pixelValueForDIPValue(context, 381)

                        moduleHeight = cabinetAssetSelectorHeightMultiPageLarge
                        moduleWidth = LayoutUtils.pixelValueForDIPValue(context, 99)

                    }

                    EditorLayoutType.MultiPageNormal -> {

                        moduleMarginToLeft = LayoutUtils.pixelValueForDIPValue(context, 262)

                        moduleHeight = cabinetAssetSelectorHeightMultiPageNormal
                        moduleWidth = LayoutUtils.pixelValueForDIPValue(context, 90)

                    }

                    else -> {

                        moduleHeight = cabinetAssetSelectorHeightMultiPageCompact
                        moduleWidth = LayoutUtils.pixelValueForDIPValue(context, 70)

                    }

                }

                // The cabinet selector is created here if no earlier layout created it.
                if (cabinetAssetSelectorView == null) {
                    cabinetAssetSelectorView = CabinetAssetSelectorView(context)
                    cabinetAssetSelectorView!!.id = View.generateViewId()

                }

                page.addView(cabinetAssetSelectorView)

                val layoutParams = LayoutParams(
                    moduleWidth,
                    moduleHeight
                )

                layoutParams.leftMargin = moduleMarginToLeft
                layoutParams.rightMargin = 0
                cabinetAssetSelectorView!!.layoutParams = layoutParams

                configureCabinetAssetSelectorView()
            }

            THRModule.AMP_ASSET_PARAM_EDITOR -> {

                moduleWidth = 0

                moduleHeight =
                    multiPageModeAssetParamEditorHeightForModule(THRModule.AMP_ASSET_PARAM_EDITOR)
                page.addView(ampAssetParamEditorView)

                val layoutParams = LayoutParams(
                    moduleWidth,
                    moduleHeight
                )

                layoutParams.leftMargin = moduleMarginToPageLeftOrRight
                layoutParams.rightMargin = moduleMarginToPageLeftOrRight

                ampAssetParamEditorView.layoutParams = layoutParams

                configureAmpAssetParamEditorView()
            }

            THRModule.MIC_ASSET_PARAM_EDITOR -> {

                moduleWidth = 0

                // The mic editor's height includes the height of the highpass switch above it.
                moduleHeight =
                    multiPageModeAssetParamEditorHeightForModule(THRModule.MIC_ASSET_PARAM_EDITOR) +
                            highpassEnableViewLayoutHeightNormal

                page.addView(micAssetParamEditorView!!)

                val layoutParams = LayoutParams(
                    moduleWidth,
                    moduleHeight
                )

                layoutParams.leftMargin = moduleMarginToPageLeftOrRight
                layoutParams.rightMargin = moduleMarginToPageLeftOrRight

                micAssetParamEditorView!!.layoutParams = layoutParams

                configureMicAssetParamEditorView()
            }

            THRModule.COMPRESSOR -> {

                moduleWidth = 0

                moduleHeight = multiPageModeGraphSlotEditorHeightForModule(module)

                page.addView(compressorGraphSlotEditorView)

                val layoutParams = LayoutParams(
                    moduleWidth,
                    moduleHeight
                )

                layoutParams.leftMargin = moduleMarginToPageLeftOrRight
                layoutParams.rightMargin = moduleMarginToPageLeftOrRight

                compressorGraphSlotEditorView.layoutParams = layoutParams

                configureCompressorGraphSlotEditorView()
            }

            THRModule.GATE -> {

                moduleWidth = 0

                moduleHeight = multiPageModeGraphSlotEditorHeightForModule(module)

                if (gateGraphSlotEditorView == null) {
                    gateGraphSlotEditorView = KnobGraphSlotEditorView(context)
                    gateGraphSlotEditorView!!.id = View.generateViewId()

                }

                page.addView(gateGraphSlotEditorView!!)

                val layoutParams = LayoutParams(
                    moduleWidth,
                    moduleHeight
                )
                layoutParams.leftMargin = moduleMarginToPageLeftOrRight
                layoutParams.rightMargin = moduleMarginToPageLeftOrRight

                gateGraphSlotEditorView!!.layoutParams = layoutParams

                configureGateGraphSlotEditorView()
            }

            THRModule.MODULATION_EFFECT -> {

                moduleWidth = 0

                moduleHeight = multiPageModeGraphSlotEditorHeightForModule(module)

                page.addView(modulationEffectGraphSlotEditorView)

                val layoutParams = LayoutParams(
                    moduleWidth,
                    moduleHeight
                )

                layoutParams.leftMargin = moduleMarginToPageLeftOrRight
                layoutParams.rightMargin = moduleMarginToPageLeftOrRight

                modulationEffectGraphSlotEditorView.layoutParams = layoutParams

                configureModulationEffectGraphSlotEditorView()
            }

            THRModule.ECHO -> {

                moduleWidth = 0

                moduleHeight = multiPageModeGraphSlotEditorHeightForModule(module)

                page.addView(echoGraphSlotEditorView)

                val layoutParams = LayoutParams(
                    moduleWidth,
                    moduleHeight
                )

                layoutParams.leftMargin = moduleMarginToPageLeftOrRight
                layoutParams.rightMargin = moduleMarginToPageLeftOrRight

                echoGraphSlotEditorView.layoutParams = layoutParams

                configureEchoGraphSlotEditorView()
            }

            THRModule.REVERB -> {

                moduleWidth = 0

                moduleHeight = multiPageModeGraphSlotEditorHeightForModule(module)

                page.addView(reverbGraphSlotEditorView)

                val layoutParams = LayoutParams(
                    moduleWidth,
                    moduleHeight
                )

                layoutParams.leftMargin = moduleMarginToPageLeftOrRight
                layoutParams.rightMargin = moduleMarginToPageLeftOrRight

                reverbGraphSlotEditorView.layoutParams = layoutParams

                configureReverbGraphSlotEditorView()
            }

            THRModule.VOLUME -> {

                moduleWidth = 0

                moduleHeight = multiPageModeGraphSlotEditorHeightForModule(module)

                if (isConnectedToTHRAcoustic) {
                    page.addView(volumeGraphSlotEditorView!!)


                    val layoutParams = LayoutParams(
                        moduleWidth,
                        moduleHeight
                    )

                    layoutParams.leftMargin = moduleMarginToPageLeftOrRight
                    layoutParams.rightMargin = moduleMarginToPageLeftOrRight

                    volumeGraphSlotEditorView!!.layoutParams = layoutParams

                    configureVolumeGraphSlotEditorView()
                } else {
                    page.addView(volumeTHRIIGraphSlotEditorView!!)

                    val layoutParams = LayoutParams(
                        moduleWidth,
                        moduleHeight
                    )

                    layoutParams.leftMargin = moduleMarginToPageLeftOrRight
                    layoutParams.rightMargin = moduleMarginToPageLeftOrRight

                    volumeTHRIIGraphSlotEditorView!!.layoutParams = layoutParams

                    configureVolumeTHRIIGraphSlotEditorView()
                }
            }

            else -> {
                Log.d(
                    classIdentifier,
                    "!!!THREditorView.setModuleLayoutParamsForForMultiPage: " +
                            "logic error: THRModule param is invalid.!!!"
                )
            }
        }
    }

    private fun configureAmpAssetSelectorView() {

        if (currentLayoutIsInvalidForModuleConfiguration()) {
            Log.d(classIdentifier, "!!!THREditorView.configureAmpAssetSelectorView: logic error: this method should not be called when there is no valid layout configuration data.!!!")
            return
        }

        if (currentEditorLayoutType == EditorLayoutType.LandscapeNormal) {
            // The selector is reconfigured only when the previous layout used a different setup;
            // an unchanged layout type keeps the current one.
            if (priorEditorLayoutType != EditorLayoutType.LandscapeNormal) {
                val modelSelectorConfigurationData = KnobConfigurationData(
                    R.layout.knob_amp_asset_selector,
                    LayoutUtils.pixelValueForDIPValue(context, 78),
                    ampAssetSelectorView,
                    listOf(5f, 25f, 48f, 75f, 95f, 200f, 223f, 247f),
                    0f,
                    270f,
                    true,
                    30,
                    null,
                    null,
                    false
                )

                val gainLevelSwitchConfigurationData = SwitchConfigurationData(
                    true,
                    false,
                    R.layout.view_switch_amp_asset_selector_landscape_and_portrait_normal,
                    ampAssetSelectorView,
                    listOf(
                        LayoutUtils.pixelValueForDIPValue(context, 12),
                        LayoutUtils.pixelValueForDIPValue(context, 99),
                        LayoutUtils.pixelValueForDIPValue(context, 191)
                    ),
                    listOf(
                        0,
                        1,
                        2
                    ),
                    100
                )

                val configurationData = AmpAssetSelectorConfigurationData(
                    isConnectedToTHRAcoustic,
                    R.layout.view_amp_asset_selector_landscape_normal,
                    modelSelectorConfigurationData,
                    gainLevelSwitchConfigurationData,
                    R.layout.view_position_indicator_left_text_normal,
                    R.layout.view_position_indicator_right_text_normal,
                    R.layout.view_position_indicator_no_image_normal,
                    supportsFullMidiControl,
                    supportsFullMidiControl
                )

                ampAssetSelectorView.configure(configurationData)
            }
        } else if (currentEditorLayoutType == EditorLayoutType.LandscapeNormalAcoustic) {
            if (priorEditorLayoutType != EditorLayoutType.LandscapeNormalAcoustic) {

                // Acoustic version.
                val modelSelectorConfigurationData = KnobConfigurationData(
                    R.layout.knob_amp_asset_selector,
                    LayoutUtils.pixelValueForDIPValue(context, 78),
                    ampAssetSelectorView,
                    listOf(
                        5f, 25f, 48f, 75f, 95f
                    ),
                    0f,
                    270f,
                    true,
                    30,
                    null,
                    null,
                    false
                )

                val gainLevelSwitchConfigurationData = SwitchConfigurationData(
                    false,
                    false,
                    R.layout.view_switch_amp_asset_selector_landscape_and_portrait_normal_acoustic,
                    ampAssetSelectorView,
                    listOf(
                        LayoutUtils.pixelValueForDIPValue(context, 56),
                        LayoutUtils.pixelValueForDIPValue(context, 30),
                        LayoutUtils.pixelValueForDIPValue(context, 3)
                    ),
                    listOf(
                        0,
                        1,
                        2
                    ),
                    100
                )

                val configurationData = AmpAssetSelectorConfigurationData(
                    isConnectedToTHRAcoustic,
                    R.layout.view_amp_asset_selector_landscape_normal_acoustic,
                    modelSelectorConfigurationData,
                    gainLevelSwitchConfigurationData,
                    R.layout.view_position_indicator_left_text_normal_acoustic,
                    R.layout.view_position_indicator_right_text_normal,
                    R.layout.view_position_indicator_no_image_normal_acoustic,
                    supportsFullMidiControl,
                    supportsFullMidiControl
                )

                ampAssetSelectorView.configure(configurationData)
            }
        }  else if (currentEditorLayoutType == EditorLayoutType.PortraitNormal) {
            if (priorEditorLayoutType != EditorLayoutType.PortraitNormal) {
                val modelSelectorConfigurationData = KnobConfigurationData(
                    R.layout.knob_amp_asset_selector,
                    LayoutUtils.pixelValueForDIPValue(context, 78),
                    ampAssetSelectorView,
                    listOf(5f, 25f, 48f, 75f, 95f, 200f, 223f, 247f),
                    0f,
                    270f,
                    true,
                    30,
                    null,
                    null,
                    false
                )

                val gainLevelSwitchConfigurationData = SwitchConfigurationData(
                    true,
                    false,
                    R.layout.view_switch_amp_asset_selector_landscape_and_portrait_normal,
                    ampAssetSelectorView,
                    listOf(
                        LayoutUtils.pixelValueForDIPValue(context, 12),
                        LayoutUtils.pixelValueForDIPValue(context, 99),
                        LayoutUtils.pixelValueForDIPValue(context, 191)
                    ),
                    listOf(
                        0,
                        1,
                        2
                    ),
                    100
                )

                val configurationData = AmpAssetSelectorConfigurationData(
                    isConnectedToTHRAcoustic,
                    R.layout.view_amp_asset_selector_portrait_normal,
                    modelSelectorConfigurationData,
                    gainLevelSwitchConfigurationData,
                    R.layout.view_position_indicator_left_text_portrait_normal,
                    R.layout.view_position_indicator_right_text_portrait_normal,
                    R.layout.view_position_indicator_no_image_normal,
                    supportsFullMidiControl,
                    supportsFullMidiControl
                )

                ampAssetSelectorView.configure(configurationData)
            }
        } else if (currentEditorLayoutType == EditorLayoutType.PortraitNormalAcoustic) {
            if (priorEditorLayoutType != EditorLayoutType.PortraitNormalAcoustic) {
                val modelSelectorConfigurationData = KnobConfigurationData(
                    R.layout.knob_amp_asset_selector,
                    LayoutUtils.pixelValueForDIPValue(context, 78),
                    ampAssetSelectorView,
                    listOf(
                        5f, 25f, 48f, 75f, 95f
                    ),
                    0f,
                    270f,
                    true,
                    30,
                    null,
                    null,
                    false
                )

                val gainLevelSwitchConfigurationData = SwitchConfigurationData(
                    false,
                    false,
                    R.layout.view_switch_amp_asset_selector_landscape_and_portrait_normal_acoustic,
                    ampAssetSelectorView,
                    listOf(
                        LayoutUtils.pixelValueForDIPValue(context, 56),
                        LayoutUtils.pixelValueForDIPValue(context, 30),
                        LayoutUtils.pixelValueForDIPValue(context, 3)
                    ),
                    listOf(
                        0,
                        1,
                        2
                    ),
                    100
                )

                val configurationData = AmpAssetSelectorConfigurationData(
                    isConnectedToTHRAcoustic,
                    R.layout.view_amp_asset_selector_portrait_normal_acoustic,
                    modelSelectorConfigurationData,
                    gainLevelSwitchConfigurationData,
                    R.layout.view_position_indicator_left_text_normal_acoustic,
                    R.layout.view_position_indicator_right_text_normal,
                    R.layout.view_position_indicator_no_image_normal_acoustic,
                    supportsFullMidiControl,
                    supportsFullMidiControl
                )

                ampAssetSelectorView.configure(configurationData)
            }
        } else if (currentEditorLayoutType == EditorLayoutType.MultiPageNormal) {
            if (priorEditorLayoutType != EditorLayoutType.MultiPageNormal) {
                val modelSelectorConfigurationData = KnobConfigurationData(
                    R.layout.knob_amp_asset_selector,
                    LayoutUtils.pixelValueForDIPValue(context, 78),
                    ampAssetSelectorView,
                    listOf(5f, 25f, 48f, 75f, 95f, 200f, 223f, 247f),
                    0f,
                    270f,
                    true,
                    30,
                    null,
                    null,
                    false
                )

                val gainLevelSwitchConfigurationData = SwitchConfigurationData(
                    true,
                    false,
                    R.layout.view_switch_amp_asset_selector_normal,
                    ampAssetSelectorView,
                    listOf(
                        LayoutUtils.pixelValueForDIPValue(context, 12),
                        LayoutUtils.pixelValueForDIPValue(context, 98),
                        LayoutUtils.pixelValueForDIPValue(context, 190)
                    ),
                    listOf(
                        0,
                        1,
                        2
                    ),
                    100
                )

                val configurationData = AmpAssetSelectorConfigurationData(
                    isConnectedToTHRAcoustic,
                    R.layout.view_amp_asset_selector_normal,
                    modelSelectorConfigurationData,
                    gainLevelSwitchConfigurationData,
                    R.layout.view_position_indicator_left_text_normal,
                    R.layout.view_position_indicator_right_text_normal,
                    R.layout.view_position_indicator_no_image_normal,
                    supportsFullMidiControl,
                    supportsFullMidiControl
                )

                ampAssetSelectorView.configure(configurationData)
            }
        } else if (currentEditorLayoutType == EditorLayoutType.MultiPageNormalAcoustic) {
            if (priorEditorLayoutType != EditorLayoutType.MultiPageNormalAcoustic) {

                // Acoustic version.
                val modelSelectorConfigurationData = KnobConfigurationData(
                    R.layout.knob_amp_asset_selector,
                    LayoutUtils.pixelValueForDIPValue(context, 78),
                    ampAssetSelectorView,
                    listOf(
                        5f, 25f, 48f, 75f, 95f
                    ),
                    0f,
                    270f,
                    true,
                    30,
                    null,
                    null,
                    false
                )

                val gainLevelSwitchConfigurationData = SwitchConfigurationData(
                    false,
                    false,
                    R.layout.view_switch_amp_asset_selector_landscape_and_portrait_normal_acoustic,
                    ampAssetSelectorView,
                    listOf(
                        LayoutUtils.pixelValueForDIPValue(context, 56),
                        LayoutUtils.pixelValueForDIPValue(context, 30),
                        LayoutUtils.pixelValueForDIPValue(context, 3)
                    ),
                    listOf(
                        0,
                        1,
                        2
                    ),
                    100
                )

                val configurationData = AmpAssetSelectorConfigurationData(
                    isConnectedToTHRAcoustic,
                    R.layout.view_amp_asset_selector_portrait_normal_acoustic,
                    modelSelectorConfigurationData,
                    gainLevelSwitchConfigurationData,
                    R.layout.view_position_indicator_left_text_normal_acoustic,
                    R.layout.view_position_indicator_right_text_normal,
                    R.layout.view_position_indicator_no_image_normal_acoustic,
                    supportsFullMidiControl,
                    supportsFullMidiControl
                )

                ampAssetSelectorView.configure(configurationData)
            }
        } else if (
            (currentEditorLayoutType == EditorLayoutType.MultiPageLarge &&
            priorEditorLayoutType != EditorLayoutType.MultiPageLarge) ||
            ((currentEditorLayoutType == EditorLayoutType.LandscapeLarge ||
            currentEditorLayoutType == EditorLayoutType.PortraitLarge) &&
            priorEditorLayoutType != EditorLayoutType.LandscapeLarge &&
            priorEditorLayoutType != EditorLayoutType.PortraitLarge)
        ) {

            val modelSelectorConfigurationData = KnobConfigurationData(
                R.layout.knob_amp_asset_selector,
                LayoutUtils.pixelValueForDIPValue(context, 101),
                ampAssetSelectorView,
                listOf(5f, 25f, 48f, 75f, 95f, 200f, 223f, 247f),
                0f,
                270f,
                true,
                30,
                null,
                null,
                false
            )

            val gainLevelSwitchConfigurationData = SwitchConfigurationData(
                true,
                false,
                R.layout.view_switch_amp_asset_selector_large,
                ampAssetSelectorView,
                listOf(
                    LayoutUtils.pixelValueForDIPValue(context, 10),
                    LayoutUtils.pixelValueForDIPValue(context, 124),
                    LayoutUtils.pixelValueForDIPValue(context, 242)
                ),
                listOf(
                    0,
                    1,
                    2
                ),
                100
            )

            val configurationData = AmpAssetSelectorConfigurationData(
                isConnectedToTHRAcoustic,
                R.layout.view_amp_asset_selector_large,
                modelSelectorConfigurationData,
                gainLevelSwitchConfigurationData,
                R.layout.view_position_indicator_left_text_normal,
                R.layout.view_position_indicator_right_text_normal,
                R.layout.view_position_indicator_no_image_normal,
                supportsFullMidiControl,
                supportsFullMidiControl
            )

            ampAssetSelectorView.configure(configurationData)

        } else if (
            (currentEditorLayoutType == EditorLayoutType.MultiPageLargeAcoustic &&
                    priorEditorLayoutType != EditorLayoutType.MultiPageLargeAcoustic) ||
            ((currentEditorLayoutType == EditorLayoutType.LandscapeLargeAcoustic ||
            currentEditorLayoutType == EditorLayoutType.PortraitLargeAcoustic) &&
            priorEditorLayoutType != EditorLayoutType.LandscapeLargeAcoustic &&
            priorEditorLayoutType != EditorLayoutType.PortraitLargeAcoustic)
        ) {
            // Acoustic version.

            val modelSelectorConfigurationData = KnobConfigurationData(
                R.layout.knob_amp_asset_selector,
                LayoutUtils.pixelValueForDIPValue(context, 101),
                ampAssetSelectorView,
                listOf(
                    7f, 30f, 48f, 71f, 93f
                ),
                0f,
                270f,
                true,
                30,
                null,
                null,
                false
            )

            val gainLevelSwitchConfigurationData = SwitchConfigurationData(
                false,
                false,
                R.layout.view_switch_amp_asset_selector_large_acoustic,
                ampAssetSelectorView,
                listOf(
                    LayoutUtils.pixelValueForDIPValue(context, 78),
                    LayoutUtils.pixelValueForDIPValue(context, 40),
                    LayoutUtils.pixelValueForDIPValue(context, 3)
                ),
                listOf(
                    0,
                    1,
                    2
                ),
                100
            )

            val configurationData = AmpAssetSelectorConfigurationData(
                isConnectedToTHRAcoustic,
                R.layout.view_amp_asset_selector_landscape_large_acoustic,
                modelSelectorConfigurationData,
                gainLevelSwitchConfigurationData,
                R.layout.view_position_indicator_left_text_large_acoustic,
                R.layout.view_position_indicator_right_text_normal,
                R.layout.view_position_indicator_no_image_large_acoustic,
                supportsFullMidiControl,
                supportsFullMidiControl
            )

            ampAssetSelectorView.configure(configurationData)
        } else if (currentEditorLayoutType == EditorLayoutType.MultiPageCompact) {

            if (priorEditorLayoutType != EditorLayoutType.MultiPageCompact) {
                val modelSelectorConfigurationData = KnobConfigurationData(
                    R.layout.knob_amp_asset_selector,
                    LayoutUtils.pixelValueForDIPValue(context, 66),
                    ampAssetSelectorView,
                    listOf(1f, 25f, 48f, 75f, 95f, 204f, 227f, 251f),
                    0f,
                    270f,
                    true,
                    30,
                    null,
                    null,
                    false
                )

                val gainLevelSwitchConfigurationData = SwitchConfigurationData(
                    true,
                    false,
                    R.layout.view_switch_amp_asset_selector_compact,
                    ampAssetSelectorView,
                    listOf(
                        LayoutUtils.pixelValueForDIPValue(context, 8),
                        LayoutUtils.pixelValueForDIPValue(context, 82),
                        LayoutUtils.pixelValueForDIPValue(context, 160)
                    ),
                    listOf(
                        0,
                        1,
                        2
                    ),
                    100
                )

                val configurationData = AmpAssetSelectorConfigurationData(
                    isConnectedToTHRAcoustic,
                    R.layout.view_amp_asset_selector_compact,
                    modelSelectorConfigurationData,
                    gainLevelSwitchConfigurationData,
                    R.layout.view_position_indicator_left_text_compact,
                    R.layout.view_position_indicator_right_text_compact,
                    R.layout.view_position_indicator_no_image_compact,
                    supportsFullMidiControl,
                    supportsFullMidiControl
                )

                ampAssetSelectorView.configure(configurationData)
            }
        } else if (currentEditorLayoutType == EditorLayoutType.MultiPageCompactAcoustic) {

            if (priorEditorLayoutType != EditorLayoutType.MultiPageCompactAcoustic) {
                val modelSelectorConfigurationData = KnobConfigurationData(
                    R.layout.knob_amp_asset_selector,
                    LayoutUtils.pixelValueForDIPValue(context, 66),
                    ampAssetSelectorView,
                    listOf(
                        1f, 25f, 48f, 75f, 95f
                    ),
                    0f,
                    270f,
                    true,
                    30,
                    null,
                    null,
                    false
                )

                val gainLevelSwitchConfigurationData = SwitchConfigurationData(
                    false,
                    false,
                    R.layout.view_switch_amp_asset_selector_compact_acoustic,
                    ampAssetSelectorView,
                    listOf(
                        LayoutUtils.pixelValueForDIPValue(context, 56),
                        LayoutUtils.pixelValueForDIPValue(context, 30),
                        LayoutUtils.pixelValueForDIPValue(context, 3)
                    ),
                    listOf(
                        0,
                        1,
                        2
                    ),
                    100
                )

                val configurationData = AmpAssetSelectorConfigurationData(
                    isConnectedToTHRAcoustic,
                    R.layout.view_amp_asset_selector_compact_acoustic,
                    modelSelectorConfigurationData,
                    gainLevelSwitchConfigurationData,
                    R.layout.view_position_indicator_left_text_compact_acoustic,
                    R.layout.view_position_indicator_right_text_compact,
                    R.layout.view_position_indicator_no_image_compact_acoustic,
                    supportsFullMidiControl,
                    supportsFullMidiControl
                )

                ampAssetSelectorView.configure(configurationData)
            }
        }
    }

// Configures the amp, volume, mic, highpass, cabinet, tap tempo, compressor and gate editor views
// according to the current editor layout.
    private fun configureAmpAssetParamEditorView() {
        if (currentLayoutIsInvalidForModuleConfiguration()) {
            Log.d(classIdentifier, "!!!THREditorView.configureAmpAssetParamEditorView: logic error: this method should not be called when there is no valid layout configuration data.!!!")
            return
        }

        if (shouldConfigureModule(THRModule.AMP_ASSET_PARAM_EDITOR)) {
            val moduleConfigurationData = moduleConfigurationDataForModule(THRModule.AMP_ASSET_PARAM_EDITOR)!!

            ampAssetParamEditorView.configure(moduleConfigurationData.knobAssetParamEditorConfigurationData)

            if (isConnectedToTHRAcoustic) {
                // After configuring, the editor is synced to a fixed default asset for the device
                // kind. The engine's current asset replaces it through setParamValue and
                // updateValuesFromEngine.
                ampAssetParamEditorView.syncToAsset("THR10_Aco_Condenser1LE")
            } else {
                ampAssetParamEditorView.syncToAsset("THR10C_Deluxe")
            }
        }
    }

    private fun configureVolumeTHRIIAssetParamEditorView() {
        if (currentLayoutIsInvalidForModuleConfiguration()) {
            Log.d(classIdentifier, "!!!THREditorView.configureVolumeTHRIIAssetParamEditorView: logic error: this method should not be called when there is no valid layout configuration data.!!!")
            return
        }

        if (shouldConfigureModule(THRModule.VOLUME)) {
            val moduleConfigurationData = moduleConfigurationDataForModule(THRModule.VOLUME)!!

            volumeTHRIIAssetParamEditorView!!.configure(moduleConfigurationData.knobAssetParamEditorConfigurationData)

            volumeTHRIIAssetParamEditorView!!.syncToAsset("masterVolumeControlsTHR2")
        }
    }

    private fun configureMicAssetParamEditorView() {
        if (currentLayoutIsInvalidForModuleConfiguration()) {
            Log.d(classIdentifier, "!!!THREditorView.configureMicAssetParamEditorView: logic error: this method should not be called when there is no valid layout configuration data.!!!")
            return
        }

        if (shouldConfigureModule(THRModule.MIC_ASSET_PARAM_EDITOR)) {
            val moduleConfigurationData = moduleConfigurationDataForModule(THRModule.MIC_ASSET_PARAM_EDITOR)!!

            micAssetParamEditorView!!.configure(moduleConfigurationData.knobAssetParamEditorConfigurationData)

            micAssetParamEditorView!!.syncToAsset("MIC")
        }
    }

    private fun configureHighpassEditorView() {
        if (currentLayoutIsInvalidForModuleConfiguration()) {
            Log.d(classIdentifier, "!!!THREditorView.configureHighpassEditorView: logic error: this method should not be called when there is no valid layout configuration data.!!!")
            return
        }

        if (highpassEnableView == null) {
            Log.d(classIdentifier, "!!!THREditorView.configureHighpassEditorView: logic error: this.highpassEnableView method should not be null when this method is called!!!")
            return
        }

        if (
            (currentEditorLayoutType == EditorLayoutType.LandscapeNormalAcoustic ||
                    currentEditorLayoutType == EditorLayoutType.PortraitNormalAcoustic ||
                    currentEditorLayoutType == EditorLayoutType.MultiPageNormalAcoustic) &&
            (priorEditorLayoutType != EditorLayoutType.LandscapeNormalAcoustic ||
                    priorEditorLayoutType != EditorLayoutType.PortraitNormalAcoustic ||
                    priorEditorLayoutType != EditorLayoutType.MultiPageNormalAcoustic)
        ) {

            val moduleConfigurationData = switchConfigurationDataForModule(highpassEnableView!!)

            highpassEnableView!!.configure(R.layout.view_highpass_filter_enable_normal, moduleConfigurationData,"THRGroupMic", "MicHPFEnable", supportsFullMidiControl)
        } else if (
            (currentEditorLayoutType == EditorLayoutType.LandscapeLargeAcoustic ||
                    currentEditorLayoutType == EditorLayoutType.PortraitLargeAcoustic ||
                    currentEditorLayoutType == EditorLayoutType.MultiPageLargeAcoustic) &&
            (priorEditorLayoutType != EditorLayoutType.LandscapeLargeAcoustic ||
                    priorEditorLayoutType != EditorLayoutType.PortraitLargeAcoustic ||
                    priorEditorLayoutType != EditorLayoutType.MultiPageLargeAcoustic)
        ) {

            val moduleConfigurationData = switchConfigurationDataForModule(highpassEnableView!!)

            highpassEnableView!!.configure(R.layout.view_highpass_filter_enable_large, moduleConfigurationData, "THRGroupMic", "MicHPFEnable", supportsFullMidiControl)
        } else if (
            currentEditorLayoutType == EditorLayoutType.MultiPageCompactAcoustic &&
            priorEditorLayoutType != EditorLayoutType.MultiPageCompactAcoustic
        ) {

            val moduleConfigurationData = switchConfigurationDataForModule(highpassEnableView!!)

            highpassEnableView!!.configure(R.layout.view_highpass_filter_enable_compact, moduleConfigurationData, "THRGroupMic", "MicHPFEnable", supportsFullMidiControl)
        }
    }

    private fun configureCabinetAssetSelectorView() {
        if (currentLayoutIsInvalidForModuleConfiguration()) {
            Log.d(classIdentifier, "!!!THREditorView.configureCabinetAssetSelectorView: logic error: this method should not be called when there is no valid layout configuration data.!!!")
            return
        }

        // Layouts sharing the same resource are only reconfigured when coming from another layout group.
        if (
            (currentEditorLayoutType == EditorLayoutType.LandscapeNormal ||
                    currentEditorLayoutType == EditorLayoutType.MultiPageNormal) &&
            (priorEditorLayoutType != EditorLayoutType.LandscapeNormal &&
                    priorEditorLayoutType != EditorLayoutType.MultiPageNormal)
        ) {
            cabinetAssetSelectorView!!.configure(R.layout.view_cabinet_asset_selector_normal, supportsFullMidiControl)
        } else if (
            (currentEditorLayoutType == EditorLayoutType.LandscapeLarge && priorEditorLayoutType != EditorLayoutType.LandscapeLarge) ||
            (currentEditorLayoutType == EditorLayoutType.MultiPageLarge && priorEditorLayoutType != EditorLayoutType.MultiPageLarge)
        ) {
            cabinetAssetSelectorView!!.configure(R.layout.view_cabinet_asset_selector_large, supportsFullMidiControl)
        } else if (
            currentEditorLayoutType ==  EditorLayoutType.PortraitNormal &&
            priorEditorLayoutType != EditorLayoutType.PortraitNormal
        ) {
            cabinetAssetSelectorView!!.configure(R.layout.view_cabinet_asset_selector_normal_portrait, supportsFullMidiControl)
        } else if (
            currentEditorLayoutType ==  EditorLayoutType.PortraitLarge &&
            priorEditorLayoutType != EditorLayoutType.PortraitLarge
        ) {
            cabinetAssetSelectorView!!.configure(R.layout.view_cabinet_asset_selector_large_portrait, supportsFullMidiControl)
        } else if (
            currentEditorLayoutType == EditorLayoutType.MultiPageCompact &&
            priorEditorLayoutType != EditorLayoutType.MultiPageCompact
        ) {
            cabinetAssetSelectorView!!.configure(R.layout.view_cabinet_asset_selector_compact, supportsFullMidiControl)
        }
    }

    private fun configureTapTempoView() {
        if (currentLayoutIsInvalidForModuleConfiguration()) {
            Log.d(classIdentifier, "!!!THREditorView.configureTapTempoView: logic error: this method should not be called when there is no valid layout configuration data.!!!")
            return
        }

        // Single page layouts share one resource per family and are only reconfigured when coming from another family.
        if (
            currentEditorLayoutType == EditorLayoutType.LandscapeNormal ||
                    currentEditorLayoutType == EditorLayoutType.LandscapeLarge ||
                    currentEditorLayoutType == EditorLayoutType.PortraitNormal ||
                    currentEditorLayoutType == EditorLayoutType.PortraitLarge
        ) {
            if (priorEditorLayoutType != EditorLayoutType.LandscapeNormal &&
                    priorEditorLayoutType != EditorLayoutType.LandscapeLarge &&
                    priorEditorLayoutType != EditorLayoutType.PortraitNormal &&
                    priorEditorLayoutType != EditorLayoutType.PortraitLarge
            ) {
                tapTempoView.configure(R.layout.view_tap_tempo_normal, supportsFullMidiControl)
            }
        }  else if (
            currentEditorLayoutType == EditorLayoutType.LandscapeNormalAcoustic ||
                    currentEditorLayoutType == EditorLayoutType.LandscapeLargeAcoustic ||
                    currentEditorLayoutType == EditorLayoutType.PortraitNormalAcoustic ||
                    currentEditorLayoutType == EditorLayoutType.PortraitLargeAcoustic
        ) {
            if (priorEditorLayoutType != EditorLayoutType.LandscapeNormalAcoustic &&
                    priorEditorLayoutType != EditorLayoutType.LandscapeLargeAcoustic &&
                    priorEditorLayoutType != EditorLayoutType.PortraitNormalAcoustic &&
                    priorEditorLayoutType != EditorLayoutType.PortraitLargeAcoustic
            ) {
                tapTempoView.configure(R.layout.view_tap_tempo_normal_acoustic, supportsFullMidiControl)
            }
        } else {
            // Multi-page layouts always reconfigure, because dual-row versus single-row depends on
            // the echo editor height, which follows the current width.
            val tapTempoViewLayoutData = getTapTempoViewLayoutData()

            if (
                currentEditorLayoutType == EditorLayoutType.MultiPageNormal
            ) {
                if (tapTempoViewLayoutData.isDualRowEchoEditorLayout) {
                    tapTempoView.configure(R.layout.view_tap_tempo_normal_knob_integrated, supportsFullMidiControl)
                } else {
                    tapTempoView.configure(R.layout.view_tap_tempo_normal, supportsFullMidiControl)
                }
            } else if (
                currentEditorLayoutType == EditorLayoutType.MultiPageLarge
            ) {
                if (tapTempoViewLayoutData.isDualRowEchoEditorLayout) {
                    tapTempoView.configure(R.layout.view_tap_tempo_large_knob_integrated, supportsFullMidiControl)
                } else {
                    tapTempoView.configure(R.layout.view_tap_tempo_normal, supportsFullMidiControl)
                }
            } else if (
                currentEditorLayoutType == EditorLayoutType.MultiPageCompact
            ) {
                if (tapTempoViewLayoutData.isDualRowEchoEditorLayout) {
                    tapTempoView.configure(R.layout.view_tap_tempo_compact_knob_integrated, supportsFullMidiControl)
                } else {
                    tapTempoView.configure(R.layout.view_tap_tempo_normal, supportsFullMidiControl)
                }
            } else if (
                currentEditorLayoutType == EditorLayoutType.MultiPageNormalAcoustic
            ) {
                if (tapTempoViewLayoutData.isDualRowEchoEditorLayout) {
                    tapTempoView.configure(R.layout.view_tap_tempo_normal_knob_integrated_acoustic, supportsFullMidiControl)
                } else {
                    tapTempoView.configure(R.layout.view_tap_tempo_normal_acoustic, supportsFullMidiControl)
                }
            } else if (
                currentEditorLayoutType == EditorLayoutType.MultiPageLargeAcoustic
            ) {
                if (tapTempoViewLayoutData.isDualRowEchoEditorLayout) {
                    tapTempoView.configure(R.layout.view_tap_tempo_large_knob_integrated_acoustic, supportsFullMidiControl)
                } else {
                    tapTempoView.configure(R.layout.view_tap_tempo_normal_acoustic, supportsFullMidiControl)
                }
            } else if (
                currentEditorLayoutType == EditorLayoutType.MultiPageCompactAcoustic
            ) {
                if (tapTempoViewLayoutData.isDualRowEchoEditorLayout) {
                    tapTempoView.configure(R.layout.view_tap_tempo_compact_knob_integrated_acoustic, supportsFullMidiControl)
                } else {
                    tapTempoView.configure(R.layout.view_tap_tempo_normal_acoustic, supportsFullMidiControl)
                }
            }
        }
    }

    private fun configureCompressorGraphSlotEditorView() {
        if (currentLayoutIsInvalidForModuleConfiguration()) {
            Log.d(classIdentifier, "!!!THREditorView.configureCompressorGraphSlotEditorView: logic error: this method should not be called when there is no valid layout configuration data.!!!")
            return
        }

        if (shouldConfigureModule(THRModule.COMPRESSOR)) {
            val switchConfigurationData = switchConfigurationDataForModule(compressorGraphSlotEditorView)
            val moduleConfigurationData = moduleConfigurationDataForModule(THRModule.COMPRESSOR)!!

            val graphSlotEditorConfigurationData = KnobGraphSlotEditorConfigurationData(
                moduleConfigurationData.childViewResourceID,
                "COMPRESSOR",
                "THRGroupFX1Compressor",
                null,
                moduleConfigurationData.knobAssetParamEditorConfigurationData,
                switchConfigurationData,
                true,
                false
            )

            compressorGraphSlotEditorView.configure(graphSlotEditorConfigurationData)
        }
    }

    private fun configureGateGraphSlotEditorView() {
        if (currentLayoutIsInvalidForModuleConfiguration()) {
            Log.d(classIdentifier, "!!!THREditorView.configureGateGraphSlotEditorView: logic error: this method should not be called when there is no valid layout configuration data.!!!")
            return
        }

        if (shouldConfigureModule(THRModule.GATE)) {
            val switchConfigurationData = switchConfigurationDataForModule(gateGraphSlotEditorView!!)
            val moduleConfigurationData = moduleConfigurationDataForModule(THRModule.GATE)!!

            val graphSlotEditorConfigurationData = KnobGraphSlotEditorConfigurationData(
                moduleConfigurationData.childViewResourceID,
                "GATE",
                "THRGroupGate",
                null,
                moduleConfigurationData.knobAssetParamEditorConfigurationData,
                switchConfigurationData,
                true,
                false
            )

            gateGraphSlotEditorView!!.configure(graphSlotEditorConfigurationData)
        }
    }

	//--------------------------------------------------------------------------------------------
	private fun configureModulationEffectGraphSlotEditorView() {
		// Sanity check to make sure we only get called if the layout config is ready.
		if (currentLayoutIsInvalidForModuleConfiguration()) {
			Log.d(classIdentifier, "!!!THREditorView.configureModulationEffectGraphSlotEditorView: logic error: this method should not be called when there is no valid layout configuration data.!!!")
			return
		}

		if (isConnectedToTHRAcoustic) {
			if (shouldConfigureModule(THRModule.MODULATION_EFFECT)) {
				val switchConfigurationData = switchConfigurationDataForModule(modulationEffectGraphSlotEditorView)
				val moduleConfigurationData = moduleConfigurationDataForModule(THRModule.MODULATION_EFFECT)!!

				val knobGraphSlotEditorConfigurationData = KnobGraphSlotEditorConfigurationData(
					moduleConfigurationData.childViewResourceID,
					"CHORUS",
					"THRGroupFX2Effect",
					null,
					moduleConfigurationData.knobAssetParamEditorConfigurationData,
					switchConfigurationData,
					true,
					false
				)

				modulationEffectGraphSlotEditorView.configure(knobGraphSlotEditorConfigurationData)
			}
		} else {
			if (shouldConfigureModule(THRModule.MODULATION_EFFECT)) {
				val switchConfigurationData = switchConfigurationDataForModule(modulationEffectGraphSlotEditorView)
				val assetCategory = AppDataModel.sharedInstance().assetCategoryForAssetCategoryID("effectCategory")
				val knobGraphSlotEditorAssetData = KnobGraphSlotEditorAssetData(
					assetCategory!!,
					R.layout.view_asset_catalog,
					R.layout.view_asset_catalog_item,
					LayoutUtils.pixelValueForDIPValue(context, 385),
					LayoutUtils.pixelValueForDIPValue(context, 400),
					resourceUtils
				)
				val moduleConfigurationData = moduleConfigurationDataForModule(THRModule.MODULATION_EFFECT)!!

				val knobGraphSlotEditorConfigurationData = KnobGraphSlotEditorConfigurationData(
					moduleConfigurationData.childViewResourceID,
					"EFFECT",
					"THRGroupFX2Effect",
					knobGraphSlotEditorAssetData,
					moduleConfigurationData.knobAssetParamEditorConfigurationData,
					switchConfigurationData,
					true,
					supportsFullMidiControl
				)

				modulationEffectGraphSlotEditorView.configure(knobGraphSlotEditorConfigurationData)
			}
		}
	}

	//--------------------------------------------------------------------------------------------
	private fun configureEchoGraphSlotEditorView() {
		// Sanity check to make sure we only get called if the layout config is ready.
		if (currentLayoutIsInvalidForModuleConfiguration()) {
			Log.d(classIdentifier, "!!!THREditorView.configureEchoGraphSlotEditorView: logic error: this method should not be called when there is no valid layout configuration data.!!!")
			return
		}
		if (shouldConfigureModule(THRModule.ECHO)) {
			if (isConnectedToTHRAcoustic) {
				val switchConfigurationData = switchConfigurationDataForModule(echoGraphSlotEditorView)
				val moduleConfigurationData = moduleConfigurationDataForModule(THRModule.ECHO)!!

				val knobGraphSlotEditorConfigurationData = KnobGraphSlotEditorConfigurationData(
					moduleConfigurationData.childViewResourceID,
					"DELAY",
					"THRGroupFX3EffectEcho",
					null,
					moduleConfigurationData.knobAssetParamEditorConfigurationData,
					switchConfigurationData,
					true,
					false
				)

				echoGraphSlotEditorView.configure(knobGraphSlotEditorConfigurationData)
			} else {
				val switchConfigurationData = switchConfigurationDataForModule(echoGraphSlotEditorView)
				val assetCategory = AppDataModel.sharedInstance().assetCategoryForAssetCategoryID("echoCategory")
				val knobGraphSlotEditorAssetData = KnobGraphSlotEditorAssetData(
					assetCategory!!,
					R.layout.view_asset_catalog,
					R.layout.view_asset_catalog_item,
					LayoutUtils.pixelValueForDIPValue(context, 385),
					LayoutUtils.pixelValueForDIPValue(context, 190),
					resourceUtils
				)
				val moduleConfigurationData = moduleConfigurationDataForModule(THRModule.ECHO)!!

				val knobGraphSlotEditorConfigurationData = KnobGraphSlotEditorConfigurationData(
					moduleConfigurationData.childViewResourceID,
					"ECHO",
					"THRGroupFX3EffectEcho",
					knobGraphSlotEditorAssetData,
					moduleConfigurationData.knobAssetParamEditorConfigurationData,
					switchConfigurationData,
					true,
					false
				)

				echoGraphSlotEditorView.configure(knobGraphSlotEditorConfigurationData)
			}
		}
	}

	//--------------------------------------------------------------------------------------------
	private fun configureReverbGraphSlotEditorView() {
		// Sanity check to make sure we only get called if the layout config is ready.
		if (currentLayoutIsInvalidForModuleConfiguration()) {
			Log.d(classIdentifier, "!!!THREditorView.configureReverbGraphSlotEditorView: logic error: this method should not be called when there is no valid layout configuration data.!!!")
			return
		}

		val reverbCategoryID = if (isConnectedToTHRAcoustic) "reverbAcousticCategory" else "reverbCategory"

		if (shouldConfigureModule(THRModule.REVERB)) {
			// The catalog child height is in dp: 190 for acoustic devices, 380 otherwise.
			val childViewHeight = when (isConnectedToTHRAcoustic) {
				true -> 190
				false -> 380
			}

			val switchConfigurationData = switchConfigurationDataForModule(reverbGraphSlotEditorView)
			val assetCategory = AppDataModel.sharedInstance().assetCategoryForAssetCategoryID(reverbCategoryID)
			val knobGraphSlotEditorAssetData = KnobGraphSlotEditorAssetData(
				assetCategory!!,
				R.layout.view_asset_catalog,
				R.layout.view_asset_catalog_item,
				LayoutUtils.pixelValueForDIPValue(context, 385),
				LayoutUtils.pixelValueForDIPValue(context, childViewHeight),
				resourceUtils
			)
			val moduleConfigurationData = moduleConfigurationDataForModule(THRModule.REVERB)!!

			val knobGraphSlotEditorConfigurationData = KnobGraphSlotEditorConfigurationData(
				moduleConfigurationData.childViewResourceID,
				"REVERB",
				"THRGroupFX4EffectReverb",
				knobGraphSlotEditorAssetData,
				moduleConfigurationData.knobAssetParamEditorConfigurationData,
				switchConfigurationData,
				true,
				supportsFullMidiControl
			)

			reverbGraphSlotEditorView.configure(knobGraphSlotEditorConfigurationData)
		}
	}

	//____________________________________________________________________________________________________________________
	private fun configureVolumeGraphSlotEditorView() {
		// Sanity check to make sure we only get called if the layout config is ready.
		if (currentLayoutIsInvalidForModuleConfiguration()) {
			Log.d(classIdentifier, "!!!THREditorView.configureVolumeGraphSlotEditorView: logic error: this method should not be called when there is no valid layout configuration data.!!!")
			return
		}

		if (shouldConfigureModule(THRModule.VOLUME)) {
			val switchConfigurationData = switchConfigurationDataForModule(volumeGraphSlotEditorView!!)
			val moduleConfigurationData = moduleConfigurationDataForModule(THRModule.VOLUME)!!

			val knobGraphSlotEditorConfigurationData = KnobGraphSlotEditorConfigurationData(
				moduleConfigurationData.childViewResourceID,
				"VOLUME",
				"THRGroupVolume",
				null,
				moduleConfigurationData.knobAssetParamEditorConfigurationData,
				switchConfigurationData,
				false,
				false
			)

			volumeGraphSlotEditorView!!.configure(knobGraphSlotEditorConfigurationData)
			// The flag is cleared before setEnabledState, so the connection state passed next
			// decides whether the editor is enabled. The switch is hidden because volume has no
			// on/off.
			volumeGraphSlotEditorView!!.slotEnabledParamDeterminesEnabledState = false
			volumeGraphSlotEditorView!!.setEnabledState(EngineInterfaceUtils.isConnectedToDevice())
			volumeGraphSlotEditorView!!.setSwitchViewVisibility(false)
		}
	}

	//____________________________________________________________________________________________________________________
	private fun configureVolumeTHRIIGraphSlotEditorView() {
		// Sanity check to make sure we only get called if the layout config is ready.
		if (currentLayoutIsInvalidForModuleConfiguration()) {
			Log.d(classIdentifier, "!!!THREditorView.configureVolumeTHRIIGraphSlotEditorView: logic error: this method should not be called when there is no valid layout configuration data.!!!")
			return
		}

		if (shouldConfigureModule(THRModule.VOLUME)) {
			val switchConfigurationData = switchConfigurationDataForModule(volumeTHRIIGraphSlotEditorView!!)
			val moduleConfigurationData = moduleConfigurationDataForModule(THRModule.VOLUME)!!

			val knobGraphSlotEditorConfigurationData = KnobGraphSlotEditorConfigurationData(
				moduleConfigurationData.childViewResourceID,
				"VOLUME",
				"THRIIGroupVolume",
				null,
				moduleConfigurationData.knobAssetParamEditorConfigurationData,
				switchConfigurationData,
				false,
				false
			)

			volumeTHRIIGraphSlotEditorView!!.configure(knobGraphSlotEditorConfigurationData)
			// This is the same as the acoustic volume editor: enabled state follows the connection
			// and the switch is hidden.
			volumeTHRIIGraphSlotEditorView!!.slotEnabledParamDeterminesEnabledState = false
			volumeTHRIIGraphSlotEditorView!!.setEnabledState(EngineInterfaceUtils.isConnectedToDevice())
			volumeTHRIIGraphSlotEditorView!!.setSwitchViewVisibility(false)
		}
	}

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

        // volumeTHRIIAssetParamEditorView exists only in LandscapeNormal and LandscapeLarge on
        // non-acoustic devices, which is exactly this condition.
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

    /**
     * This is false whenever either layout type is None.
     */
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
        // Both widths are in pixels. For MultiPageNormal the row needs 5 × 101 = 505dp, so a
        // 411dp-wide phone puts compressor and gate on separate rows.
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
        // MultiPageNormalAcoustic needs 4 × 101 + 265 = 669dp and MultiPageLargeAcoustic 4 × 114 +
        // 357 = 813dp. Other layouts count only 4 compact knobs, and non-acoustic devices always
        // get false.
        val ampAssetParamEditorKnobCount = 4
        var result = false

        if (!isConnectedToTHRAcoustic)
        {
            return result
        }

        when (currentEditorLayoutType)
        {
            EditorLayoutType.MultiPageLargeAcoustic ->
                result = ((ampAssetParamEditorKnobCount * knobWidthLarge + ampAssetSelectorWidthMultiPageLargeAcoustic) <= currentEditorWidth)

            EditorLayoutType.MultiPageNormalAcoustic ->
                result = ((ampAssetParamEditorKnobCount * knobWidthNormal + ampAssetSelectorWidthMultiPageNormalAcoustic) <= currentEditorWidth)

            // all other layouts use the compact knob width without the selector width
            else ->
                result = ((ampAssetParamEditorKnobCount * knobWidthCompact) <= currentEditorWidth)
        }

        return result
    }

    private fun iDForTHRModule(module: THRModule): Int
    {
        // END yields -1. Optional views are force-unwrapped, so asking for a module whose view was
        // never created throws.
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
        // This must mirror the THRModule order; any ordinal outside 0 to 9 maps to END.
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
        // This must mirror the THRModule order; END is 10, one past the last index of
        // moduleHeights.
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

    private fun viewIDIsForModule(viewID: Int) : Boolean {
        // This calls iDForTHRModule for every module, so all optional module views must exist when
        // it runs.
        return viewID == iDForTHRModule(AMP_ASSET_SELECTOR) ||
                viewID == iDForTHRModule(CABINET_ASSET_SELECTOR) ||
                viewID == iDForTHRModule(AMP_ASSET_PARAM_EDITOR) ||
                viewID == iDForTHRModule(MIC_ASSET_PARAM_EDITOR) ||
                viewID == iDForTHRModule(COMPRESSOR) ||
                viewID == iDForTHRModule(GATE) ||
                viewID == iDForTHRModule(MODULATION_EFFECT) ||
                viewID == iDForTHRModule(ECHO) ||
                viewID == iDForTHRModule(REVERB) ||
                viewID == iDForTHRModule(VOLUME)
    }

    private fun moduleConfigurationDataForModule(module: THRModule)
            : ModuleConfigurationData? {
        val identifier : String
        var thrGridLayoutType =
            KnobAssetParamEditorView.KnobMultiRowLayoutType.TopWeighted
        if (module == AMP_ASSET_PARAM_EDITOR) {
            identifier = "THRGroupAmp"
        } else if (module == MIC_ASSET_PARAM_EDITOR) {
            identifier = "THRGroupMic"
        } else if (module == COMPRESSOR) {
            identifier = "THRGroupFX1Compressor"
        } else if (module == GATE) {
            identifier = "THRGroupGate"
        } else if (module == ECHO) {
            thrGridLayoutType = KnobAssetParamEditorView.KnobMultiRowLayoutType.BottomWeightedGridAligned
            identifier = "THRGroupFX3EffectEcho"
        } else if (module == MODULATION_EFFECT) {
            thrGridLayoutType = KnobAssetParamEditorView.KnobMultiRowLayoutType.BottomWeighted
            identifier = "THRGroupFX2Effect"
        } else if (module == REVERB) {
            thrGridLayoutType = KnobAssetParamEditorView.KnobMultiRowLayoutType.BottomWeighted
            identifier = "THRGroupFX4EffectReverb"
        } else if (module == VOLUME) {
            thrGridLayoutType = KnobAssetParamEditorView.KnobMultiRowLayoutType.BottomWeighted
            identifier = if (isConnectedToTHRAcoustic)
                "THRGroupVolume"
            else
                "THRIIGroupVolume"
        } else {
            identifier = ""
        }

        if (isConnectedToTHRAcoustic) {
            if (currentEditorLayoutType == EditorLayoutType.LandscapeNormalAcoustic) {
                val editorConfigurationData =
                    KnobAssetParamEditorConfigurationData(knobUtils, this,
                        identifier, knobImageSizePortraitNarrow, knobWidthCompact, knobHeightCompact,
                        assetParamEditorHeightCompactSingleRow, thrGridLayoutType, supportsFullMidiControl)
                return ModuleConfigurationData(editorConfigurationData,
                    R.layout.view_knob_graph_slot_editor_normal_acoustic)
            } else if (currentEditorLayoutType == EditorLayoutType.PortraitNormalAcoustic) {
                val editorConfigurationData =
                    KnobAssetParamEditorConfigurationData(knobUtils, this,
                        identifier, knobImageSizeNormal, knobWidthNormal, knobHeightNormal,
                        assetParamEditorHeightNormalSingleRow, thrGridLayoutType, supportsFullMidiControl)
                return ModuleConfigurationData(editorConfigurationData,
                    R.layout.view_knob_graph_slot_editor_normal_acoustic)
            } else if (currentEditorLayoutType == EditorLayoutType.MultiPageNormalAcoustic) {
                val height = multiPageModeAssetParamEditorHeightForModule(module)
                val editorConfigurationData =
                    KnobAssetParamEditorConfigurationData(knobUtils, this,
                        identifier, knobImageSizeNormal, knobWidthNormal, knobHeightNormal,
                        height, thrGridLayoutType, supportsFullMidiControl)
                return ModuleConfigurationData(editorConfigurationData,
                    R.layout.view_knob_graph_slot_editor_normal_acoustic)
            } else if (currentEditorLayoutType == EditorLayoutType.LandscapeLargeAcoustic ||
                currentEditorLayoutType == EditorLayoutType.PortraitLargeAcoustic) {
                val editorConfigurationData =
                    KnobAssetParamEditorConfigurationData(knobUtils, this,
                        identifier, knobImageSizeLarge, knobWidthLarge, knobHeightLarge,
                        assetParamEditorHeightLargeSingleRow, thrGridLayoutType, supportsFullMidiControl)
                return ModuleConfigurationData(editorConfigurationData,
                    R.layout.view_knob_graph_slot_editor_large_acoustic)
            } else if (currentEditorLayoutType == EditorLayoutType.MultiPageLargeAcoustic) {
                val height = multiPageModeAssetParamEditorHeightForModule(module)
                val editorConfigurationData =
                    KnobAssetParamEditorConfigurationData(knobUtils, this,
                        identifier, knobImageSizeLarge, knobWidthLarge, knobHeightLarge,
                        height, thrGridLayoutType, supportsFullMidiControl)
                return ModuleConfigurationData(editorConfigurationData,
                    R.layout.view_knob_graph_slot_editor_normal_acoustic)
            } else {
                val height = multiPageModeAssetParamEditorHeightForModule(module)
                val editorConfigurationData =
                    KnobAssetParamEditorConfigurationData(knobUtils, this,
                        identifier, knobImageSizeCompact, knobWidthCompact, knobHeightCompact,
                        height, thrGridLayoutType, supportsFullMidiControl)
                return ModuleConfigurationData(editorConfigurationData,
                    R.layout.view_knob_graph_slot_editor_compact_acoustic)
            }
        } else {
            if (module == VOLUME && isLandscapeLayout(currentEditorLayoutType)) {
                if (currentEditorLayoutType == EditorLayoutType.LandscapeNormal) {
                    val height = multiPageModeAssetParamEditorHeightForModule(module)
                    val editorConfigurationData =
                        KnobAssetParamEditorConfigurationData(knobUtils, this,
                            identifier, knobImageSizeCompact, knobWidthCompact, knobHeightCompact,
                            height, thrGridLayoutType, supportsFullMidiControl)
                    return ModuleConfigurationData(editorConfigurationData,
                        R.layout.view_knob_graph_slot_editor_compact)
                } else if (currentEditorLayoutType == EditorLayoutType.LandscapeLarge) {
                    val editorConfigurationData =
                        KnobAssetParamEditorConfigurationData(knobUtils, this,
                            identifier, knobImageSizeNormal, knobWidthNormal, knobHeightNormal,
                            assetParamEditorHeightNormalSingleRow, thrGridLayoutType, supportsFullMidiControl)
                    return ModuleConfigurationData(editorConfigurationData,
                        R.layout.view_knob_graph_slot_editor_normal)
                }
            } else {
                // Both sides are in pixels. Below a 768dp editor width, the non-acoustic amp
                // parameter editor in PortraitNormal gets narrower knobs (91 × 120dp).
                if (currentEditorWidth < LayoutUtils.pixelValueForDIPValue(context, portraitNormalMinWidthFull) &&
                    module == AMP_ASSET_PARAM_EDITOR &&
                    (currentEditorLayoutType == EditorLayoutType.LandscapeNormal ||
                            currentEditorLayoutType == EditorLayoutType.PortraitNormal)) {
                    if (currentEditorLayoutType == EditorLayoutType.LandscapeNormal) {
                        val editorConfigurationData =
                            KnobAssetParamEditorConfigurationData(knobUtils, this,
                                identifier, knobImageSizeNormal, knobWidthNormal, knobHeightNormal,
                                assetParamEditorHeightNormalSingleRow, thrGridLayoutType, supportsFullMidiControl)
                        return ModuleConfigurationData(editorConfigurationData,
                            R.layout.view_knob_graph_slot_editor_normal)
                    } else if (currentEditorLayoutType == EditorLayoutType.PortraitNormal) {
                        val editorConfigurationData =
                            KnobAssetParamEditorConfigurationData(knobUtils, this,
                                identifier, knobImageSizePortraitNarrow, knobWidthPortraitNarrow,
                                knobHeightPortraitNarrow, ampAssetParamEditorHeightNarrowPortraitSingleRow,
                                thrGridLayoutType, supportsFullMidiControl)
                        return ModuleConfigurationData(editorConfigurationData,
                            R.layout.view_knob_graph_slot_editor_normal)
                    }
                } else {
                    if (currentEditorLayoutType == EditorLayoutType.LandscapeNormal ||
                        currentEditorLayoutType == EditorLayoutType.PortraitNormal) {
                        val editorConfigurationData =
                            KnobAssetParamEditorConfigurationData(knobUtils, this,
                                identifier, knobImageSizeNormal, knobWidthNormal, knobHeightNormal,
                                assetParamEditorHeightNormalSingleRow, thrGridLayoutType, supportsFullMidiControl)
                        return ModuleConfigurationData(editorConfigurationData,
                            R.layout.view_knob_graph_slot_editor_normal)
                    } else if (currentEditorLayoutType == EditorLayoutType.MultiPageNormal) {
                        val height = multiPageModeAssetParamEditorHeightForModule(module)
                        val editorConfigurationData =
                            KnobAssetParamEditorConfigurationData(knobUtils, this,
                                identifier, knobImageSizeNormal, knobWidthNormal, knobHeightNormal,
                                height, thrGridLayoutType, supportsFullMidiControl)
                        return ModuleConfigurationData(editorConfigurationData,
                            R.layout.view_knob_graph_slot_editor_normal)
                    } else if (currentEditorLayoutType == EditorLayoutType.LandscapeLarge ||
                        currentEditorLayoutType == EditorLayoutType.PortraitLarge) {
                        val editorConfigurationData =
                            KnobAssetParamEditorConfigurationData(knobUtils, this,
                                identifier, knobImageSizeLarge, knobWidthLarge, knobHeightLarge,
                                assetParamEditorHeightLargeSingleRow, thrGridLayoutType, supportsFullMidiControl)
                        return ModuleConfigurationData(editorConfigurationData,
                            R.layout.view_knob_graph_slot_editor_large)
                    } else if (currentEditorLayoutType == EditorLayoutType.MultiPageLarge) {
                        val height = multiPageModeAssetParamEditorHeightForModule(module)
                        val editorConfigurationData =
                            KnobAssetParamEditorConfigurationData(knobUtils, this,
                                identifier, knobImageSizeLarge, knobWidthLarge, knobHeightLarge,
                                height, thrGridLayoutType, supportsFullMidiControl)
                        return ModuleConfigurationData(editorConfigurationData,
                            R.layout.view_knob_graph_slot_editor_large)
                    } else if (currentEditorLayoutType == EditorLayoutType.MultiPageCompact) {
                        val height = multiPageModeAssetParamEditorHeightForModule(module)
                        val editorConfigurationData =
                            KnobAssetParamEditorConfigurationData(knobUtils, this,
                                identifier, knobImageSizeCompact, knobWidthCompact, knobHeightCompact,
                                height, thrGridLayoutType, supportsFullMidiControl)
                        return ModuleConfigurationData(editorConfigurationData,
                            R.layout.view_knob_graph_slot_editor_compact)
                    }
                }
            }
        }
        // This is null when no branch matches the current layout. The configure methods
        // force-unwrap it, so every layout they run under needs a branch above.
        return null
    }

    /**
     * Row counts are 5 for amp, modulation and echo (4 for amp on acoustic devices), 2 for
     * compressor and gate, and 4 otherwise. The width is the view width less 15dp on each side,
     * and non-multi-page layouts get 0.
     */
    private fun multiPageModeAssetParamEditorHeightForModule(module: THRModule): Int {
        if (currentEditorLayoutType == EditorLayoutType.MultiPageLarge) {
            var numberOfRows = 4
            if (module == AMP_ASSET_PARAM_EDITOR ||
                module == MODULATION_EFFECT ||
                module == ECHO) numberOfRows = 5
            else if (module == COMPRESSOR || module == GATE) numberOfRows = 2
            return AssetParamEditorUtils.getHeightForKnobAssetParamEditor(null,
                numberOfRows, knobWidthLarge, knobHeightLarge, width - moduleMarginToPageLeftOrRight * 2)
        } else if (currentEditorLayoutType == EditorLayoutType.MultiPageLargeAcoustic) {
            var numberOfRows = 4
            if (module == MODULATION_EFFECT || module == ECHO) numberOfRows = 5
            else if (module == COMPRESSOR || module == GATE) numberOfRows = 2
            return AssetParamEditorUtils.getHeightForKnobAssetParamEditor(null,
                numberOfRows, knobWidthLarge, knobHeightLarge, width - moduleMarginToPageLeftOrRight * 2)
        } else if (currentEditorLayoutType == EditorLayoutType.MultiPageNormal) {
            var numberOfRows = 4
            if (module == AMP_ASSET_PARAM_EDITOR ||
                module == MODULATION_EFFECT ||
                module == ECHO) numberOfRows = 5
            else if (module == COMPRESSOR || module == GATE) numberOfRows = 2
            return AssetParamEditorUtils.getHeightForKnobAssetParamEditor(null,
                numberOfRows, knobWidthNormal, knobHeightNormal, width - moduleMarginToPageLeftOrRight * 2)
        } else if (currentEditorLayoutType == EditorLayoutType.MultiPageNormalAcoustic) {
            var numberOfRows = 4
            if (module == MODULATION_EFFECT || module == ECHO) numberOfRows = 5
            else if (module == COMPRESSOR || module == GATE) numberOfRows = 2
            return AssetParamEditorUtils.getHeightForKnobAssetParamEditor(null,
                numberOfRows, knobWidthNormal, knobHeightNormal, width - moduleMarginToPageLeftOrRight * 2)
        } else if (currentEditorLayoutType == EditorLayoutType.MultiPageCompact) {
            var numberOfRows = 4
            if (module == AMP_ASSET_PARAM_EDITOR ||
                module == MODULATION_EFFECT ||
                module == ECHO) numberOfRows = 5
            else if (module == COMPRESSOR || module == GATE) numberOfRows = 2
            return AssetParamEditorUtils.getHeightForKnobAssetParamEditor(null,
                numberOfRows, knobWidthCompact, knobHeightCompact, width - moduleMarginToPageLeftOrRight * 2)
        } else if (currentEditorLayoutType == EditorLayoutType.MultiPageCompactAcoustic) {
            var numberOfRows = 4
            if (module == MODULATION_EFFECT || module == ECHO) numberOfRows = 5
            else if (module == COMPRESSOR || module == GATE) numberOfRows = 2
            return AssetParamEditorUtils.getHeightForKnobAssetParamEditor(null,
                numberOfRows, knobWidthCompact, knobHeightCompact, width - moduleMarginToPageLeftOrRight * 2)
        }
        return 0
    }

    private fun multiPageModeGraphSlotEditorHeightForModule(module: THRModule): Int {
        if (currentEditorLayoutType == EditorLayoutType.MultiPageLarge ||
            currentEditorLayoutType == EditorLayoutType.MultiPageLargeAcoustic) {
            // A graph slot editor is its header plus the header-to-knobs margin plus the knob
            // area. In MultiPageNormal that is 31 + 15dp plus the knob area.
            return graphSlotEditorHeaderHeightLarge + graphSlotEditorHeaderToKnobsMarginLarge +
                    multiPageModeAssetParamEditorHeightForModule(module)
        } else if (currentEditorLayoutType == EditorLayoutType.MultiPageNormal ||
            currentEditorLayoutType == EditorLayoutType.MultiPageNormalAcoustic) {
            return graphSlotEditorHeaderHeightNormal + graphSlotEditorHeaderToKnobsMarginNormal +
                    multiPageModeAssetParamEditorHeightForModule(module)
        } else if (currentEditorLayoutType == EditorLayoutType.MultiPageCompact ||
            currentEditorLayoutType == EditorLayoutType.MultiPageCompactAcoustic) {
            return graphSlotEditorHeaderHeightCompact + graphSlotEditorHeaderToKnobsMarginCompact +
                    multiPageModeAssetParamEditorHeightForModule(module)
        }
        return 0
    }

    // Decides whether a module has to be rebuilt after a change of the editor layout type
    private fun shouldConfigureModule(module: THRModule) : Boolean {
        // Every module is rebuilt when the device kind changes between the prior and current
        // layout.
        if(isSwitchingBetweenAcousticAndNonAcoustic()) {
            return true
        }
        if(module == THRModule.AMP_ASSET_PARAM_EDITOR) {
            if(currentEditorLayoutType != EditorLayoutType.LandscapeNormal &&
                    currentEditorLayoutType != EditorLayoutType.PortraitNormal) {
                return true
            }
            // When the display can show the full portrait layout, LandscapeNormal and
            // PortraitNormal share the amp editor setup. Otherwise PortraitNormal may use narrow
            // knobs, so each reconfigures on its own.
            if(canDisplayFullScreenPortrait()) {
                return priorEditorLayoutType != EditorLayoutType.LandscapeNormal &&
                        priorEditorLayoutType != EditorLayoutType.PortraitNormal
            }
            else if(currentEditorLayoutType == EditorLayoutType.LandscapeNormal) {
                return priorEditorLayoutType != EditorLayoutType.LandscapeNormal
            }
            else if(currentEditorLayoutType == EditorLayoutType.PortraitNormal) {
                return priorEditorLayoutType != EditorLayoutType.PortraitNormal
            }
        }
        else if(module == THRModule.VOLUME) {
            // Volume is always rebuilt, since its editor type differs between layouts.
            return true
        }
        else if(currentEditorLayoutType == EditorLayoutType.LandscapeNormal ||
            currentEditorLayoutType == EditorLayoutType.PortraitNormal) {
            return priorEditorLayoutType != EditorLayoutType.LandscapeNormal &&
                priorEditorLayoutType != EditorLayoutType.PortraitNormal
        }
        else if(currentEditorLayoutType == EditorLayoutType.LandscapeNormalAcoustic) {
            if(priorEditorLayoutType != EditorLayoutType.LandscapeNormalAcoustic) {
                return true
            }
        }
        else if(currentEditorLayoutType == EditorLayoutType.PortraitNormalAcoustic) {
            if(priorEditorLayoutType != EditorLayoutType.PortraitNormalAcoustic) {
                return true
            }
        }
        else return true
        // Only the normal single-page types reach here with an unchanged setup; large and
        // multi-page layouts always reconfigure.
        return false
    }

    // The shorter side of the display in dp must reach the full portrait width
    private fun canDisplayFullScreenPortrait() : Boolean {
        // This uses the whole display, not the view. An 800 × 1280dp display gives true (800 ≥
        // 768), while 600 × 960dp gives false.
        val displayMetrics: DisplayMetrics = context.resources.displayMetrics
        val dpHeight: Int = (displayMetrics.heightPixels / displayMetrics.density).toInt()
        val dpWidth: Int = (displayMetrics.widthPixels / displayMetrics.density).toInt()
        val shorterSideInDP: Int
        if(dpHeight < dpWidth) {
            shorterSideInDP = dpHeight
            if(shorterSideInDP >= portraitNormalMinWidthFull) {
                return true
            }
        }
        else {
            shorterSideInDP = dpWidth
            if(shorterSideInDP >= portraitNormalMinWidthFull) {
                return true
            }
        }
        return false
    }

    private fun switchConfigurationDataForModule(indexInterface: IndexInterface) : SwitchConfigurationData {
        return when(currentEditorLayoutType) {
            EditorLayoutType.LandscapeNormal,
            EditorLayoutType.MultiPageNormal,
            EditorLayoutType.PortraitNormal -> {
                SwitchConfigurationData(true,
                    true,
                    R.layout.view_switch_horizontal_normal,
                    indexInterface,
                    listOf(LayoutUtils.pixelValueForDIPValue(context, 2),
                        LayoutUtils.pixelValueForDIPValue(context, 45)),
                    listOf(0, 1),
                    100L
                )
            }

            EditorLayoutType.LandscapeNormalAcoustic,
            EditorLayoutType.MultiPageNormalAcoustic,
            EditorLayoutType.PortraitNormalAcoustic -> {
                SwitchConfigurationData(true,
                    true,
                    R.layout.view_switch_horizontal_normal_acoustic,
                    indexInterface,
                    listOf(LayoutUtils.pixelValueForDIPValue(context, 2),
                        LayoutUtils.pixelValueForDIPValue(context, 45)),
                    listOf(0, 1),
                    100L
                )
            }

            EditorLayoutType.MultiPageCompact  -> {
                SwitchConfigurationData(true,
                    true,
                    R.layout.view_switch_horizontal_compact,
                    indexInterface,
                    listOf(
                        0,
                        LayoutUtils.pixelValueForDIPValue(context, 38)),
                    listOf(0, 1),
                    100L
                )
            }

            EditorLayoutType.MultiPageCompactAcoustic  -> {
                SwitchConfigurationData(true,
                    true,
                    R.layout.view_switch_horizontal_compact_acoustic,
                    indexInterface,
                    listOf(
                        0,
                        LayoutUtils.pixelValueForDIPValue(context, 38)),
                    listOf(0, 1),
                    100L
                )
            }

            else -> {
                if(currentLayoutIsNonAcousticLayout()) {
                    SwitchConfigurationData(true,
                        true,
                        R.layout.view_switch_horizontal_large,
                        indexInterface,
                        listOf(LayoutUtils.pixelValueForDIPValue(context, 2),
                            LayoutUtils.pixelValueForDIPValue(context, 58)),
                        listOf(0, 1),
                        100L
                    )
                }
                else {
                    SwitchConfigurationData(true,
                        true,
                        R.layout.view_switch_horizontal_large_acoustic,
                        indexInterface,
                        listOf(LayoutUtils.pixelValueForDIPValue(context, 2),
                            LayoutUtils.pixelValueForDIPValue(context, 58)),
                        listOf(0, 1),
                        100L
                    )
                }
            }
        }
    }

    private fun currentLayoutIsInvalidForModuleConfiguration() : Boolean {
        return currentEditorLayoutType == EditorLayoutType.None
    }

    private fun getTapTempoViewLayoutData() : TapTempoViewLayoutData {
        // The echo editor is dual-row when its height exceeds one row of the matching size: 143dp
        // for large, 130dp for normal and 116dp for compact.
        val effectEditorHeight: Int = multiPageModeAssetParamEditorHeightForModule(THRModule.ECHO)

        var tapTempoRightMargin: Int = 0
        var tapTempoWidth: Int = 0
        var tapTempoHeight: Int = 0
        val isDualRowEchoEditorLayout : Boolean
        if(isLargeMultiPageLayout(currentEditorLayoutType)) {
            if(effectEditorHeight > assetParamEditorHeightLargeSingleRow) {
                tapTempoWidth = LayoutUtils.pixelValueForDIPValue(context, 93)
                tapTempoHeight = LayoutUtils.pixelValueForDIPValue(context, 93)
                isDualRowEchoEditorLayout = true
            }
            else {
                tapTempoWidth = LayoutUtils.pixelValueForDIPValue(context, 57)
                tapTempoHeight = LayoutUtils.pixelValueForDIPValue(context, 34)
                tapTempoRightMargin = LayoutUtils.pixelValueForDIPValue(context, 103)
                isDualRowEchoEditorLayout = false
            }
        }
        else if(isNormalMultiPageLayout(currentEditorLayoutType)) {
            if(effectEditorHeight > assetParamEditorHeightNormalSingleRow) {
                tapTempoWidth = LayoutUtils.pixelValueForDIPValue(context, 76)
                tapTempoHeight = LayoutUtils.pixelValueForDIPValue(context, 76)
                isDualRowEchoEditorLayout = true
            }
            else {
                tapTempoWidth = LayoutUtils.pixelValueForDIPValue(context, 57)
                tapTempoHeight = LayoutUtils.pixelValueForDIPValue(context, 34)
                tapTempoRightMargin = LayoutUtils.pixelValueForDIPValue(context, 93)
                isDualRowEchoEditorLayout = false
            }
        }
        else {
            if(effectEditorHeight > assetParamEditorHeightCompactSingleRow) {
                tapTempoWidth = LayoutUtils.pixelValueForDIPValue(context, 64)
                tapTempoHeight = LayoutUtils.pixelValueForDIPValue(context, 64)
                isDualRowEchoEditorLayout = true
            }
            else {
                tapTempoWidth = LayoutUtils.pixelValueForDIPValue(context, 57)
                tapTempoHeight = LayoutUtils.pixelValueForDIPValue(context, 34)
                tapTempoRightMargin = LayoutUtils.pixelValueForDIPValue(context, 71)
                isDualRowEchoEditorLayout = false
            }
        }

        // The right margin is set only for the single-row case; the dual-row view sits flush in
        // the corner.
        return TapTempoViewLayoutData(isDualRowEchoEditorLayout, tapTempoWidth, tapTempoHeight, 0, tapTempoRightMargin)
    }

    private fun createVerticalSeparatorLine() : FrameLayout {
        // The line is one thickness tall and zero wide. Constrained left and right it becomes a
        // full-width rule between modules stacked vertically.
        val separatorLine = FrameLayout(context)
        val lineLayoutParams = FrameLayout.LayoutParams(0, separatorLineThickness)
        val color = if(isConnectedToTHRAcoustic) resources.getColor(R.color.EditorSeparatorLineColorAcoustic)
        else resources.getColor(R.color.EditorSeparatorLineColor)

        separatorLine.layoutParams = lineLayoutParams
        separatorLine.setBackgroundColor(color)
        separatorLine.id = View.generateViewId()
        return separatorLine
    }

    private fun createHorizontalSeparatorLine() : FrameLayout {
        // The line is one thickness wide and zero tall. Constrained top and bottom it becomes a
        // rule between modules side by side.
        val separatorLine = FrameLayout(context)
        val lineLayoutParams = FrameLayout.LayoutParams(separatorLineThickness, 0)
        val color = if(isConnectedToTHRAcoustic) resources.getColor(R.color.EditorSeparatorLineColorAcoustic)
        else resources.getColor(R.color.EditorSeparatorLineColor)

        separatorLine.layoutParams = lineLayoutParams
        separatorLine.setBackgroundColor(color)
        separatorLine.id = View.generateViewId()
        return separatorLine
    }

    fun isRunningInEmulator(): Boolean {
        if(((((Build.FINGERPRINT.startsWith("google/sdk_gphone_") && Build.FINGERPRINT.endsWith(":user/release-keys")) && (Build.MANUFACTURER == "Google" && Build.PRODUCT.startsWith("sdk_gphone_"))) && Build.BRAND == "google") && Build.MODEL.startsWith("sdk_gphone_")) || (((((((Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")) || Build.MODEL.contains("google_sdk")) || Build.MODEL.contains("Emulator")) || Build.MODEL.contains("Android SDK built for x86")) || Build.BOARD == "QC_Reference_Phone") || Build.MANUFACTURER.contains("Genymotion")) || Build.HOST.startsWith("Build")) || ((Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) || "google_sdk" == Build.PRODUCT)) return true

        return false
    }

    private fun processSystemView() {
        if(systemView == null) {
            systemView = THRSystemView(context, activityInterface)

            systemView!!.id = View.generateViewId()
            systemView!!.configure(R.layout.view_system_full_landscape)
        }

        if(indexOfChild(systemView!!) < 0) {
            addView(systemView)
        }
        toolbar?.systemView = systemView

        // the system view is hidden the first time it is processed
        if(!systemViewWasHiddenOnCreate) {
            // The system view is hidden only the first time; later calls keep whatever visibility
            // the toolbar has set.
            systemView!!.visibility = INVISIBLE
            systemViewWasHiddenOnCreate = true
        }

        systemView!!.bringToFront()
        // The system view always covers the whole editor and is told the available width in dp.
        val layoutParams = LayoutParams(currentEditorWidth, currentEditorHeight)

        systemView!!.layoutParams = layoutParams

        systemView!!.availableWidthChanged(LayoutUtils.dIPValueForPixelValue(context, currentEditorWidth))
    }

    /**
     * This throws if no multi-page layout is active, because pages is null then.
     */
    override fun getPageAtIndex(pageIndex: Int): ConstraintLayout {
        return pages!![pageIndex]
    }

    override fun getPageCount(): Int {
        return if(pages == null) 0 else pages!!.size
    }

    override fun setPosition(position: Int) {
        pagerIndicator?.setIndicatorPosition(position)

        // Graph slot editors on the page being shown refresh their enabled state.
        for (i in pages!![position].childCount - 1 downTo 0) {
            if (pages!![position].getChildAt(i) is KnobGraphSlotEditorView) {
                val knobGraphSlotEditorView = pages!![position].getChildAt(i) as KnobGraphSlotEditorView
                knobGraphSlotEditorView.refreshEnabledStateUI()
            }
        }
    }

    /***********************************************************
     *                 PageInterface                           *
     ***********************************************************/
    override fun getUniqueIdentifier(): String {
        return uuid
    }
    override fun rowCountChanged(rowCount: Int, childID: String) {
    }

    /***********************************************************
     *                 ParamValueContainerInterface            *
     ***********************************************************/
    override fun setParamValue(groupID: String, paramID: String, value: ParamValue, deviceTriggered: Boolean): Int {
        if (groupID == EngineInterfaceParamIDs.systemState) {
            when (paramID) {
                EngineInterfaceParamIDs.engineInterfaceConnectedToDevice -> {
                    if (value.type == ParamValue.ValueType.boolType) {
                        if (value.b) {
                            // We just completed connection, so update everything
                            Handler(context.mainLooper).post {
                                calcIsConnectedToAcoustic()
                                recalcLayoutIfNeeded()
                                updateValuesFromEngine()
                                volumeGraphSlotEditorView?.setEnabledState(value.b)
                                volumeTHRIIGraphSlotEditorView?.setEnabledState(value.b)
                                volumeTHRIIAssetParamEditorView?.setEnabledState(value.b)
                                volumeTHRIIAssetParamEditorView?.syncToEngine()
                            }
                        } else {
                            // We just disconnected, so disable the volume editors
                            Handler(context.mainLooper).post {
                                volumeGraphSlotEditorView?.setEnabledState(value.b)
                                volumeTHRIIGraphSlotEditorView?.setEnabledState(value.b)
                                volumeTHRIIAssetParamEditorView?.setEnabledState(value.b)
                            }
                        }
                    }
                }
                // The engine changed to a new presetID
                EngineInterfaceParamIDs.presetDidChange -> {
                    // updateValuesFromEngine posts its own view updates.
                    this.updateValuesFromEngine()
                }
                else -> {
                    Log.d(
                        classIdentifier,
                        "!!!THREditorView.setParamValue: Logic Error: received unknown param for $groupID and $paramID"
                    )
                    return EngineInterfaceError.unknownParamID
                }
            }
        } else {
            when (groupID) {
                "THRGroupAmp" -> {
                    if (paramID == EngineInterfaceParamIDs.graphSlot_AssetEngineID) {
                        if (value.type == ParamValue.ValueType.stringType) {
                            Handler(context.mainLooper).post {
                                // And sync up the AmpEditor
                                ampAssetParamEditorView.syncToAsset(value.s)
                            }
                        } else {
                            Log.d(
                                classIdentifier,
                                "!!!THREditorView.setParamValue: received wrong value type for $groupID and $paramID"
                            )
                            return EngineInterfaceError.wrongValueType
                        }
                    } else {
                        Log.d(
                            classIdentifier,
                            "!!!THREditorView.setParamValue: Logic Error: received unknown param for $groupID and $paramID"
                        )
                        return EngineInterfaceError.unknownParamID
                    }
                }
                else -> {
                    Log.d(
                        classIdentifier,
                        "!!!THREditorView.setParamValue: Logic Error: received unknown param for $groupID and $paramID"
                    )
                    return EngineInterfaceError.unknownGroupID
                }
            }
        }
        // Success is returned even though the posted updates have not run yet.
        return EngineInterfaceError.success
    }

    override fun getParamValue(
        groupID: String,
        paramID: String
    ): ParamValue? {
        // NA to this VC
        return null
    }

    override fun getParamDefs(): List<ParamDef> {
        return paramDefs
    }

    override fun updateValuesFromEngine() {
        // The value is read at once, and only the view updates are posted.
        val theAsset : ParamValue = ParamValueServer.sharedInstance().getEngineValue("THRGroupAmp", EngineInterfaceParamIDs.graphSlot_AssetEngineID, ParamValue.ValueType.stringType)
        if (theAsset.type == ParamValue.ValueType.stringType) {
            Handler(context.mainLooper).post {
                // Amp editor
                ampAssetParamEditorView.syncToAsset(theAsset.s)
                // Mic editor
                micAssetParamEditorView?.syncToEngine()
            }
        } else {
            Log.d (classIdentifier, "!!!THREditorView.updateValuesFromEngine:value type for graphSlot_AssetEngineID is not expected type String!!!")
        }
    }

    // NA to this VC
    override fun sendValuesToEngine() {}

    // NA, since this VC doesn't have editable params
    override fun setEditState(editState: ParamValueContainerInterface.ParamValueEditState) {}

    override fun processPostRegistration () {}

 }
