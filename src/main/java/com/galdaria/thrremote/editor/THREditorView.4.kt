package com.galdaria.thrremote.editor

import android.content.Context
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.galdaria.androidcommon.app.ProductIDs
import com.galdaria.androidcommon.engineInterface.MidiControlManager
import com.galdaria.androidcommon.engineInterface.ParamValueContainerInterface
import com.galdaria.androidcommon.interfaces.KnobAssetParamEditorInterface
import com.galdaria.androidcommon.interfaces.MainContainerInterface
import com.galdaria.androidcommon.interfaces.PageInterface
import com.galdaria.androidcommon.utilities.EngineInterfaceUtils
import com.galdaria.androidcommon.utilities.LayoutUtils
import com.galdaria.thrremote.R

class THREditorView(context: Context) : ConstraintLayout(context),
    KnobAssetParamEditorInterface,
    PageInterface,
    ParamValueContainerInterface
{
    private val landscapeNormalMinWidth = dpToPx(ScreenConstants.landscapeNormalEditorMinWidth, this.context)
    private val landscapeNormalMinHeight = dpToPx(ScreenConstants.landscapeNormalEditorMinHeight, this.context)
    private val portraitNormalMinWidth = dpToPx(ScreenConstants.portraitNormalEditorMinWidth, this.context)
    private val portraitNormalMinHeight = dpToPx(ScreenConstants.portraitNormalEditorMinHeight, this.context)
    private val landscapeLargeMinWidth = dpToPx(ScreenConstants.landscapeLargeEditorMinWidth, this.context)
    private val landscapeLargeMinHeight = dpToPx(ScreenConstants.landscapeLargeEditorMinHeight, this.context)
    private val portraitLargeMinWidth = dpToPx(ScreenConstants.portraitLargeEditorMinWidth, this.context)
    private val portraitLargeMinHeight = dpToPx(ScreenConstants.portraitLargeEditorMinHeight, this.context)
    private val multiPageLargeMinWidth = dpToPx(ScreenConstants.multiPageLargeEditorMinWidth, this.context)
    private val multiPageLargeMinHeight = dpToPx(ScreenConstants.multiPageLargeEditorMinHeight, this.context)
    private val multiPageNormalMinWidth = dpToPx(ScreenConstants.multiPageNormalEditorMinWidth, this.context)


    private var currentEditorLayoutType: EditorLayoutType = EditorLayoutType.None
    private var priorEditorLayoutType: EditorLayoutType = EditorLayoutType.None
    private lateinit var currentDeviceType: DeviceType
    private lateinit var knobUtils: KnobUtils
    private var isInitialized = false
    private var isConnectedToTHRAcoustic = false
    private var currentEditorHeight: Int = 0
    private var currentEditorWidth: Int = 0
    private var mainContainerInterface: MainContainerInterface? = null
    private var toolbar: THRToolbarView? = null
    private var horizontalSeparatorLine1: FrameLayout? = null
    private var horizontalSeparatorLine2: FrameLayout? = null
    private var horizontalSeparatorLine3: FrameLayout? = null
    private var verticalSeparatorLine1: FrameLayout? = null
    private var verticalSeparatorLine2: FrameLayout? = null
    private var verticalSeparatorLine3: FrameLayout? = null
    private var verticalSeparatorLine4: FrameLayout? = null


    override fun onLayout(
        changed: Boolean,
        l: Int,
        t: Int,
        r: Int,
        b: Int
    ) {
        super.onLayout(changed, l, t, r, b)

        if (!isInitialized) {
            id = View.generateViewId()
            calcDeviceType()
            this.createChildIDs()
            calcIsConnectedToAcoustic()
            registerWithParamValueServer()

            isInitialized = true
        }

        if (changed) {
            this.viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    this@THREditorView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    currentEditorWidth = this@THREditorView.width
                    currentEditorHeight = this@THREditorView.height

                    // make sure this.currentEditorLayoutType is evaluated
                    // to the correct layout based on layoutWidth and layoutHeight
                    val viewWidthInDP = LayoutUtils.dIPValueForPixelValue(this@THREditorView.context, currentEditorWidth)
                    val viewHeightInDP = LayoutUtils.dIPValueForPixelValue(this@THREditorView.context, currentEditorHeight)
                    val layoutType = calcCurrentEditorLayoutType(viewWidthInDP, viewHeightInDP)

                    if (layoutType != this@THREditorView.currentEditorLayoutType ||
                            isMultiPageLayout(layoutType) ||
                            isMultiPageAcousticLayout(layoutType)
                    ) {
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

        this.isConnectedToTHRAcoustic = if (EngineInterfaceUtils.isConnectedToDevice()) {
            (ProductIDs.THRII30Acoustic == EngineInterfaceUtils.getConnectedDeviceID())
        } else {
            (ProductIDs.THRII30Acoustic == EngineInterfaceUtils.getLastConnectedDeviceID())
        }

        if (this.isConnectedToTHRAcoustic) {
            if (!this.isRunningInEmulator()) {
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
            val viewWidthInDP = LayoutUtils.dIPValueForPixelValue(context, currentEditorWidth)
            val viewHeightInDP = LayoutUtils.dIPValueForPixelValue(context, currentEditorHeight)

            this.currentEditorLayoutType = calcCurrentEditorLayoutType(viewWidthInDP, viewHeightInDP)
            this.removeAllViews()
            this.removeViewPagerControlsAndPages()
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

        knobUtils.setConnectedToTHRAcoustic(isConnectedToTHRAcoustic)

        var editorLayoutType = EditorLayoutType.None
        if (isConnectedToTHRAcoustic) {
            when (currentDeviceType) {
                DeviceType.PhoneNormal -> {
                    editorLayoutType = EditorLayoutType.MultiPageNormalAcoustic
                }
                DeviceType.PhoneCompact -> {
                    editorLayoutType = EditorLayoutType.MultiPageCompactAcoustic
                }
                DeviceType.TabletNormal -> {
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
        None,
    }

    enum class DeviceType {
        TabletLarge,
        TabletNormal,
        PhoneNormal,
        PhoneCompact,
    }
}
