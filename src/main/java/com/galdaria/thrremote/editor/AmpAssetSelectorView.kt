/*
 * Keeps an amp selector UI in step with the engine's "THRGroupAmp" asset parameter; the UI is a
 * category switch and a stepped knob, each mirrored by a row of PositionIndicatorButton LEDs.
 * configure inflates a layout, wires the tagged child views and registers with ParamValueServer.
 * Engine values arrive in setParamValue, are posted to the main looper, and are mapped from an
 * asset identifier back to a switch position and knob step. User input arrives through
 * indexChanged: processIndex updates the LEDs and controls, then calcCurrentAsset turns the switch
 * and knob pair into an asset string that sendValuesToEngine writes. In acoustic mode the switch
 * drives "StereoImagerType" instead, and only the knob picks the asset, from acousticAssets. Most
 * methods dereference fields with !!, and only configure sets those fields, so it must run first.
 */
package com.galdaria.thrremote.editor

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.galdaria.androidcommon.engineInterface.EngineInterfaceError
import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs
import com.galdaria.androidcommon.engineInterface.ParamDef
import com.galdaria.androidcommon.engineInterface.ParamValueContainerInterface
import com.galdaria.androidcommon.engineInterface.ParamValueServer
import com.galdaria.androidcommon.interfaces.IndexInterface
import com.galdaria.androidcommon.uicontrols.DataMidiAssignModeDeviceSpecific
import com.galdaria.androidcommon.uicontrols.KnobView
import com.galdaria.androidcommon.uicontrols.MidiAssignViewLauncher
import com.galdaria.androidcommon.uicontrols.PositionIndicatorButton
import com.galdaria.androidcommon.uicontrols.SwitchView
import com.galdaria.jni.ParamValue
import com.galdaria.thrremote.R

import java.util.UUID

/**
 * Each PositionIndicatorButton is given this view in configure, and indexChanged dispatches on the
 * childID string that comes back with an index. ParamValueServer uses the
 * ParamValueContainerInterface side to push values and to read paramDefs.
 */
class AmpAssetSelectorView : FrameLayout, IndexInterface, ParamValueContainerInterface
{
    // Log tag used by every Log.d call in this class.
    internal val classIdentifier = "AmpAssetSelectorView"

    // configure looks these up with findViewWithTag. The layout must carry each tag used by the
    // active mode, because the results for the buttons, knob and switch are cast to non-null
    // types.
    private val specialButtonTag = "0"
    private val highGainButtonTag = "1"
    private val leadButtonTag = "2"
    private val crunchButtonTag = "3"
    private val cleanButtonTag = "4"
    private val bassButtonTag = "5"
    private val acousticButtonTag = "6"
    private val flatButtonTag = "7"
    private val knobTag = "8"
    private val switchTag = "9"
    private val modernButtonTag = "10"
    private val boutiqueButtonTag = "11"
    private val classicButtonTag = "12"
    private val midiAssignViewLauncherSwitchTag = "13"
    private val midiAssignViewLauncherKnobTag = "14"

    // These tags are looked up only in acoustic mode. Tags 0 to 7 and 10 to 12 are used otherwise,
    // and flatButtonTag is used in both modes.
    private val condenserButtonTag = "15"
    private val dynamicButtonTag = "16"
    private val tubeButtonTag = "17"
    private val nylonStrButtonTag = "18"
    private val normalButtonTag = "19"
    private val wideButtonTag = "20"
    private val widerButtonTag = "21"

    // Inactive knob buttons always get the off image. processKnobPositionIndicatorButtonsWithIndex
    // picks the lit colour by category: green for Modern, blue for Boutique, red for Classic and
    // Acoustic.
    private val currentTypeLEDOffImage = R.drawable.led_off
    private val currentTypeLEDOnImageBlue = R.drawable.led_blue
    private val currentTypeLEDOnImageRed = R.drawable.led_red
    private val currentTypeLEDOnImageGreen = R.drawable.led_green

    // These are the switch positions for the three categories. They also index
    // switchPositionIndicatorButtons, which configure builds in the order modern, boutique,
    // classic. In acoustic mode the same numbers index the normal, wide and wider buttons.
    private var modernAssetSwitchIndex = 0
    private val boutiqueAssetSwitchIndex = 1
    private val classicAssetSwitchIndex = 2

    // This list holds five buttons in acoustic mode and eight otherwise. The list position equals
    // the knob step, and the processing methods rely on that.
    private var knobPositionIndicatorButtons: List<PositionIndicatorButton>? = null
    internal var switchPositionIndicatorButtons: List<PositionIndicatorButton>? = null

    private var currentPresetIndex = -1
    // Written only by calcCurrentAsset and read by sendValuesToEngine. When the knob or switch
    // position has no matching list entry, the previous value stays.
    private var currentAsset = ""
    // Copied from the configuration in configure. It decides which asset list, which button set
    // and which extra paramDef apply, and the later methods branch on it on every call.
    internal var isConnectedToTHRAcoustic = false

    // Null when the configuration does not ask for MIDI control or the layout lacks the tagged
    // launcher. The show and hide methods skip a null launcher.
    private var assignLauncherKnob: MidiAssignViewLauncher? = null
    private var assignLauncherSwitch: MidiAssignViewLauncher? = null

    internal var switchView: SwitchView? = null
    internal var ampAssetSelectorKnob: KnobView? = null

    private val paramValueEditState = ParamValueContainerInterface.ParamValueEditState.underEngineControl
    // Lets a second configure call unregister and clear paramDefs before rebuilding them, so the
    // defs are not appended twice.
    private var isRegistered: Boolean = false
    // A random id created once per instance and returned by getUniqueIdentifier.
    private val uuid = UUID.randomUUID().toString()
    // Filled in configure and handed out by getParamDefs.
    private val paramDefs = ArrayList<ParamDef>()

    // List index matches the knob step index
    private val modernAssets = listOf("THR30_Carmen", "THR30_SR101", "THR10_Brit", "THR10X_Brown2", "THR30_Stealth", "THR30_JKBass2", "THR10_Aco_Dynamic1", "THR10_Flat_V")
    // The three lists are parallel. The switch picks the list and the knob step picks the entry,
    // so switch 1 with step 2 selects "THR30_Blondie". Each list has eight entries, one per
    // non-acoustic knob button.
    private val boutiqueAssets = listOf("THR10C_BJunior2", "THR10C_Mini", "THR30_Blondie", "THR30_FLead", "THR10X_South", "THR10_Bass_Mesa", "THR10_Aco_Tube1", "THR10_Flat_B")
    private val classicAssets = listOf("THR10C_Deluxe", "THR10C_DC30", "THR10_Lead", "THR10_Modern", "THR10X_Brown1", "THR10_Bass_Eden_Marcus", "THR10_Aco_Condenser1", "THR10_Flat")
    // Used only in acoustic mode. Its five entries follow the button order condenser, dynamic,
    // tube, nylon str, flat, so step 3 selects "THR10_Aco_Nylon1LE".
    private val acousticAssets = listOf("THR10_Aco_Condenser1LE", "THR10_Aco_Dynamic1LE", "THR10_Aco_Tube1LE", "THR10_Aco_Nylon1LE", "THR10_Flat_A")

    // The category only chooses the LED colour in processKnobPositionIndicatorButtonsWithIndex;
    // Classic and Acoustic both map to red.
    enum class AmpCategory
    {
        Modern,
        Boutique,
        Classic,
        Acoustic
    }

    // ---------------------  constructors ----------------
    constructor(context: Context) : super(context)
    {

    }

    // The constructors do no setup; every child view and registration comes from configure.
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    {
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    {
    }

    // Rebuilds the whole view from configurationData and can be called again on the same instance.
    // The order is: replace the child layout, wire the optional MIDI launchers, wire the
    // mode-specific buttons, then the knob and switch, and finally rebuild paramDefs and register.
    fun configure(configurationData: AmpAssetSelectorConfigurationData)
    {
        // Dropping old children first keeps a reconfigure from stacking a second layout on the
        // first.
        this.removeAllViews()
        // The layout is inflated without a parent and then added here. Its root must be a
        // ConstraintLayout or the cast throws.
        val childView = View.inflate(this.context, configurationData.childViewResourceID, null) as ConstraintLayout
        this.addView(childView)
        if (configurationData.supportsSwitchMidiControl)
        {
            // The launcher is optional; if it is missing, this only logs and leaves the field
            // null.
            assignLauncherSwitch = childView.findViewWithTag<View>(midiAssignViewLauncherSwitchTag) as MidiAssignViewLauncher?
            if (assignLauncherSwitch == null)
            {
                Log.d(classIdentifier, "!!!AmpAssetSelectorView.configure: could not find view with midiAssignViewLauncherSwitchTag in resource for received resource ID. MidiAssign functionality for switch was requested, but will not function!!!")
            } else
            {
                assignLauncherSwitch!!.configure(R.layout.view_midi_assign, DataMidiAssignModeDeviceSpecific("AmpAssetSelectorView", "switchAmpAssetSelector", "Amp Category"))
            }
        } else
        {
            // Clearing the field drops a launcher kept from an earlier configuration, so show and
            // hide ignore it.
            assignLauncherSwitch = null
        }

        if (configurationData.supportsKnobMidiControl)
        {
            assignLauncherKnob = childView.findViewWithTag<View>(midiAssignViewLauncherKnobTag) as MidiAssignViewLauncher?
            if (assignLauncherKnob == null)
            {
                Log.d(classIdentifier, "!!!AmpAssetSelectorView.configure: could not find view with midiAssignViewLauncherKnobTag in resource for received resource ID. MidiAssign functionality for knob was requested, but will not function!!!")
            } else
            {
                assignLauncherKnob!!.configure(R.layout.view_midi_assign, DataMidiAssignModeDeviceSpecific("AmpAssetSelectorView", "knobAmpAssetSelector", "Amp Type"))
            }
        } else
        {
            assignLauncherKnob = null
        }

        // This must be stored before the button wiring and the paramDef list below, because both
        // branch on it.
        this.isConnectedToTHRAcoustic = configurationData.isConnectedToTHRAcoustic
        if (this.isConnectedToTHRAcoustic)
        {
            // processIndex treats the index reported with childID "knobPositionIndicatorButton" as
            // a knob step, so each configured index must equal the asset's position in
            // acousticAssets.
            val condenserButton = (childView.findViewWithTag<View>(condenserButtonTag) as PositionIndicatorButton)
                    .also { button ->
                        button.configure(configurationData.positionIndicatorButtonLeftTextChildResourceID,
                                "CONDENSER", this, 0, "knobPositionIndicatorButton")
                    }

            val dynamicButton = (childView.findViewWithTag<View>(dynamicButtonTag) as PositionIndicatorButton)
                    .also { button ->
                        button.configure(configurationData.positionIndicatorButtonLeftTextChildResourceID,
                                "DYNAMIC", this, 1, "knobPositionIndicatorButton")
                    }

            val tubeButton = (childView.findViewWithTag<View>(tubeButtonTag) as PositionIndicatorButton)
                    .also { button ->
                        button.configure(configurationData.positionIndicatorButtonLeftTextChildResourceID,
                                "TUBE", this, 2, "knobPositionIndicatorButton")
                    }

            val nylonStrButton = (childView.findViewWithTag<View>(nylonStrButtonTag) as PositionIndicatorButton)
                    .also { button ->
                        button.configure(configurationData.positionIndicatorButtonLeftTextChildResourceID,
                                "NYLON STR", this, 3, "knobPositionIndicatorButton")
                    }

            val flatButton = (childView.findViewWithTag<View>(flatButtonTag) as PositionIndicatorButton)
                    .also { button ->
                        button.configure(configurationData.positionIndicatorButtonLeftTextChildResourceID,
                                "FLAT", this, 4, "knobPositionIndicatorButton")
                    }
            // List position 0 to 4 matches the configured indices, so
            // processKnobPositionIndicatorButtonsWithIndex can light button i for knob step i.
            this.knobPositionIndicatorButtons = listOf(condenserButton, dynamicButton, tubeButton, nylonStrButton, flatButton)

            // In acoustic mode these switch row buttons report 0, 1 or 2, and processIndex
            // forwards that number as the "StereoImagerType" value.
            val normalButton = (childView.findViewWithTag<View>(normalButtonTag) as PositionIndicatorButton)
                    .also { it.configure(configurationData.positionIndicatorButtonNoImageChildResourceID, "NORMAL", this, 0, "switchPositionIndicatorButton") }

            val wideButton = (childView.findViewWithTag<View>(wideButtonTag) as PositionIndicatorButton)
                    .also { it.configure(configurationData.positionIndicatorButtonNoImageChildResourceID, "WIDE", this, 1, "switchPositionIndicatorButton") }

            val widerButton = (childView.findViewWithTag<View>(widerButtonTag) as PositionIndicatorButton)
                    .also { it.configure(configurationData.positionIndicatorButtonNoImageChildResourceID, "WIDER", this, 2, "switchPositionIndicatorButton") }
            this.switchPositionIndicatorButtons = listOf(normalButton, wideButton, widerButton)
        } else
        {
            // The tag numbers do not follow the button order; for example, CLEAN has tag 4 but
            // index 0. Only the configured index and the list position below decide behaviour.
            val cleanButton = (childView.findViewWithTag<View>(cleanButtonTag) as PositionIndicatorButton)
                    .also { button ->
                        button.configure(configurationData.positionIndicatorButtonLeftTextChildResourceID,
                                "CLEAN", this, 0, "knobPositionIndicatorButton")
                    }
            val crunchButton = (childView.findViewWithTag<View>(crunchButtonTag) as PositionIndicatorButton)
                    .also { button ->
                        button.configure(configurationData.positionIndicatorButtonLeftTextChildResourceID,
                                "CRUNCH", this, 1, "knobPositionIndicatorButton")
                    }
            val leadButton = (childView.findViewWithTag<View>(leadButtonTag) as PositionIndicatorButton)
                    .also { button ->
                        button.configure(configurationData.positionIndicatorButtonLeftTextChildResourceID,
                                "LEAD", this, 2, "knobPositionIndicatorButton")
                    }
            val highGainButton = (childView.findViewWithTag<View>(highGainButtonTag) as PositionIndicatorButton)
                    .also { button ->
                        button.configure(configurationData.positionIndicatorButtonLeftTextChildResourceID,
                                "HIGH GAIN", this, 3, "knobPositionIndicatorButton")
                    }
            val specialButton = (childView.findViewWithTag<View>(specialButtonTag) as PositionIndicatorButton)
                    .also { button ->
                        button.configure(configurationData.positionIndicatorButtonLeftTextChildResourceID,
                                "SPECIAL", this, 4, "knobPositionIndicatorButton")
                    }
            // The last three knob buttons use the right-text child layout and the first five use
            // the left-text one. Their indices 5 to 7 still line up with the asset lists.
            val bassButton = (childView.findViewWithTag<View>(bassButtonTag) as PositionIndicatorButton)
                    .also { button ->
                        button.configure(configurationData.positionIndicatorButtonRightTextChildResourceID,
                                "BASS", this, 5, "knobPositionIndicatorButton")
                    }
            val acousticButton = (childView.findViewWithTag<View>(acousticButtonTag) as PositionIndicatorButton)
                    .also { button ->
                        button.configure(configurationData.positionIndicatorButtonRightTextChildResourceID,
                                "ACOUSTIC", this, 6, "knobPositionIndicatorButton")
                    }
            val flatButton = (childView.findViewWithTag<View>(flatButtonTag) as PositionIndicatorButton)
                    .also { button ->
                        button.configure(configurationData.positionIndicatorButtonRightTextChildResourceID,
                                "FLAT", this, 7, "knobPositionIndicatorButton")
                    }
            this.knobPositionIndicatorButtons = listOf(cleanButton, crunchButton, leadButton, highGainButton, specialButton, bassButton, acousticButton, flatButton)

            // The indices 0, 1 and 2 equal modernAssetSwitchIndex, boutiqueAssetSwitchIndex and
            // classicAssetSwitchIndex, which processSwitchPositionIndicatorButtonsWithIndex uses
            // to address this list.
            val modernButton = (childView.findViewWithTag<View>(modernButtonTag) as PositionIndicatorButton)
                    .also { button ->
                        button.configure(configurationData.positionIndicatorButtonNoImageChildResourceID,
                                "MODERN", this, 0, "switchPositionIndicatorButton")
                    }

            val boutiqueButton = (childView.findViewWithTag<View>(boutiqueButtonTag) as PositionIndicatorButton)
                    .also { button ->
                        button.configure(configurationData.positionIndicatorButtonNoImageChildResourceID,
                                "BOUTIQUE", this, 1, "switchPositionIndicatorButton")
                    }

            val classicButton = (childView.findViewWithTag<View>(classicButtonTag) as PositionIndicatorButton)
                    .also { button ->
                        button.configure(configurationData.positionIndicatorButtonNoImageChildResourceID,
                                "CLASSIC", this, 2, "switchPositionIndicatorButton")
                    }
            this.switchPositionIndicatorButtons = listOf(modernButton, boutiqueButton, classicButton)
        }

        // The knob and the switch are required in both modes; later methods use them without null
        // checks.
        this.ampAssetSelectorKnob = (childView.findViewWithTag<View>(knobTag) as KnobView)
                .also { it.configure(configurationData.knobConfigurationData) }

        this.switchView = (childView.findViewWithTag<View>(switchTag) as SwitchView)
                .also { it.configure(configurationData.switchConfigurationData) }

        // ParamValueContainerInterface registration
        if (isRegistered)
        {
            // The old registration is dropped before the list it was made with is changed.
            ParamValueServer.sharedInstance().unregister(this)
            paramDefs.clear()
        }
        // Set before the list is rebuilt, so the next configure call knows to unregister.
        isRegistered = true

        // The preset-change and device-connected notifications trigger a full refresh, and the
        // asset param drives the UI. A non-acoustic setup without MIDI ends up with three defs; an
        // acoustic setup with either MIDI flag ends up with five.
        paramDefs.add(ParamDef(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.presetDidChange))
        paramDefs.add(ParamDef("THRGroupAmp", EngineInterfaceParamIDs.graphSlot_AssetEngineID))
        paramDefs.add(ParamDef(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.engineInterfaceConnectedToDevice))
        if (configurationData.supportsSwitchMidiControl || configurationData.supportsKnobMidiControl)
        {
            paramDefs.add(ParamDef(EngineInterfaceParamIDs.appSideExclusive, EngineInterfaceParamIDs.midiAssignModeActive))
        }

        if (this.isConnectedToTHRAcoustic)
        {
            paramDefs.add(ParamDef("THRGroupStereoImagerAcoustic", "StereoImagerType"))
        }

        // Registration comes last, after paramDefs is complete.
        ParamValueServer.sharedInstance().register(this)
    }

    // Only unregisters; isRegistered keeps its value, so a later configure unregisters again
    // before registering.
    fun prepareForDestruction()
    {
        ParamValueServer.sharedInstance().unregister(this)
    }

    // Maps an engine asset string back to the controls, using indexOf, which gives -1 when absent.
    // Callers reach it through a Handler on the main looper. In acoustic mode only acousticAssets
    // is searched and the switch is left alone, since the switch carries the stereo imager type
    // there. Otherwise modern is tried first, then boutique, then classic; for example,
    // "THR10_Flat" is only in classicAssets and gives switch 2, step 7.
    internal fun configureUIForAssetIdentifier(assetIdentifier: String)
    {
        val indexModern = modernAssets.indexOf(assetIdentifier)
        val indexBoutique = boutiqueAssets.indexOf(assetIdentifier)
        val indexClassic = classicAssets.indexOf(assetIdentifier)
        val indexAcoustic = acousticAssets.indexOf(assetIdentifier)

        if (this.isConnectedToTHRAcoustic)
        {
            if (indexAcoustic >= 0)
            {
                // The knob moves first, then the LED row is lit for the same step.
                this.ampAssetSelectorKnob!!.setStepIndex(indexAcoustic)
                processKnobPositionIndicatorButtonsWithIndex(indexAcoustic, AmpCategory.Acoustic)
                return
            }
        } else
        {
            if (indexModern >= 0)
            {
                // Each branch sets the switch and the knob, then both LED rows; the knob row
                // colour comes from the matched category.
                this.switchView!!.setSwitchIndex(modernAssetSwitchIndex)
                this.ampAssetSelectorKnob!!.setStepIndex(indexModern)

                processSwitchPositionIndicatorButtonsWithIndex(modernAssetSwitchIndex)
                processKnobPositionIndicatorButtonsWithIndex(indexModern, AmpCategory.Modern)
                return
            }
            else if (indexBoutique >= 0)
            {
                this.switchView!!.setSwitchIndex(boutiqueAssetSwitchIndex)
                this.ampAssetSelectorKnob!!.setStepIndex(indexBoutique)

                processSwitchPositionIndicatorButtonsWithIndex(boutiqueAssetSwitchIndex)
                processKnobPositionIndicatorButtonsWithIndex(indexBoutique, AmpCategory.Boutique)

                return
            }
            else if (indexClassic >= 0)
            {
                this.switchView!!.setSwitchIndex(classicAssetSwitchIndex)
                this.ampAssetSelectorKnob!!.setStepIndex(indexClassic)

                processSwitchPositionIndicatorButtonsWithIndex(classicAssetSwitchIndex)
                processKnobPositionIndicatorButtonsWithIndex(indexClassic, AmpCategory.Classic)
                return
            }
        }
        // Reached when no list in the active mode contains the identifier, such as an
        // acoustic-only asset outside acoustic mode. The controls keep their previous state.
        Log.d(classIdentifier, "!!!AmpAssetSelectorView.configureUIForAssetIdentifier:Failed to set index/indices. This is likely due to a transitory state!!!")
    }


    // Derives currentAsset from the knob step and, outside acoustic mode, from the switch
    // position. Switch 0 with knob 5 gives "THR30_JKBass2". A knob step or switch position with no
    // matching entry leaves currentAsset unchanged.
    private fun calcCurrentAsset()
    {
        if (this.isConnectedToTHRAcoustic)
        {
            // Acoustic mode ignores the switch, because the switch selects the stereo imager type
            // there.
            val calculatedIndex = ampAssetSelectorKnob!!.currentPositionIndex
            if (calculatedIndex >= 0 && calculatedIndex < acousticAssets.size)
            {
                currentAsset = acousticAssets[calculatedIndex]
            }
        } else
        {
            val calculatedIndex = ampAssetSelectorKnob!!.currentPositionIndex
            // The three switch constants are distinct, so at most one branch matches. A switch
            // position outside 0 to 2 changes nothing.
            if (classicAssetSwitchIndex == switchView!!.currentPositionIndex)
            {
                if (calculatedIndex >= 0 && calculatedIndex < classicAssets.size)
                {
                    currentAsset = classicAssets[ampAssetSelectorKnob!!.currentPositionIndex]
                }
            } else if (modernAssetSwitchIndex == switchView!!.currentPositionIndex)
            {
                if (calculatedIndex >= 0 && calculatedIndex < modernAssets.size)
                {
                    currentAsset = modernAssets[ampAssetSelectorKnob!!.currentPositionIndex]
                }
            } else if (boutiqueAssetSwitchIndex == switchView!!.currentPositionIndex)
            {
                if (calculatedIndex >= 0 && calculatedIndex < boutiqueAssets.size)
                {
                    currentAsset = boutiqueAssets[ampAssetSelectorKnob!!.currentPositionIndex]
                }
            }
        }
    }

    // Lights exactly the button whose list position equals index in the category colour and shows
    // every other button with the off image. An index outside the list, such as -1, leaves them
    // all off.
    private fun processKnobPositionIndicatorButtonsWithIndex(index: Int, category: AmpCategory)
    {
        var currentTypeLedOnImage = currentTypeLEDOffImage
        if (category == AmpCategory.Modern)
        {
            currentTypeLedOnImage = currentTypeLEDOnImageGreen
        } else if (category == AmpCategory.Boutique)
        {
            currentTypeLedOnImage = currentTypeLEDOnImageBlue
        } else if (category == AmpCategory.Classic || category == AmpCategory.Acoustic)
        {
            currentTypeLedOnImage = currentTypeLEDOnImageRed
        }

        // Every button is updated on each call, so a previously lit button is cleared without
        // tracking which one it was.
        for (i in this.knobPositionIndicatorButtons!!.indices)
        {
            if (index == i)
            {
                this.knobPositionIndicatorButtons!![i].setActiveState(true, true, currentTypeLedOnImage, null)
            } else
            {
                this.knobPositionIndicatorButtons!![i].setActiveState(false, true, currentTypeLEDOffImage, null)
            }
        }
    }

    // Lights one of the three switch row buttons and dims the other two. Index 0 lights the first
    // and 1 lights the second, while any other value, including -1 or 3, lights the third. Colours
    // and the second setActiveState argument depend on the mode.
    internal fun processSwitchPositionIndicatorButtonsWithIndex(index: Int)
    {
        val onColor: Int
        val offColor: Int
        val isAcoustic: Boolean
        if (this.isConnectedToTHRAcoustic)
        {
            onColor = R.color.AmpAssetSelectorSwitchOnAcoustic
            offColor = R.color.AmpAssetSelectorSwitchOffAcoustic
            isAcoustic = true
        } else
        {
            onColor = R.color.AmpAssetSelectorSwitchOn
            offColor = R.color.AmpAssetSelectorSwitchOff
            isAcoustic = false
        }

        if (index == 0)
        {
            this.switchPositionIndicatorButtons!![modernAssetSwitchIndex].setActiveState(true, isAcoustic, null, onColor)
            this.switchPositionIndicatorButtons!![boutiqueAssetSwitchIndex].setActiveState(false, isAcoustic, null, offColor)
            this.switchPositionIndicatorButtons!![classicAssetSwitchIndex].setActiveState(false, isAcoustic, null, offColor)
        } else if (1 == index)
        {
            this.switchPositionIndicatorButtons!![modernAssetSwitchIndex].setActiveState(false, isAcoustic, null, offColor)
            this.switchPositionIndicatorButtons!![boutiqueAssetSwitchIndex].setActiveState(true, isAcoustic, null, onColor)
            this.switchPositionIndicatorButtons!![classicAssetSwitchIndex].setActiveState(false, isAcoustic, null, offColor)
        } else
        {
            this.switchPositionIndicatorButtons!![modernAssetSwitchIndex].setActiveState(false, isAcoustic, null, offColor)
            this.switchPositionIndicatorButtons!![boutiqueAssetSwitchIndex].setActiveState(false, isAcoustic, null, offColor)
            this.switchPositionIndicatorButtons!![classicAssetSwitchIndex].setActiveState(true, isAcoustic, null, onColor)
        }
    }

    // Dispatches a reported index by childID. In acoustic mode this method writes to the engine
    // itself: StereoImagerType for the switch paths and the asset for the knob paths. Outside
    // acoustic mode it only updates the UI and leaves the asset send to indexChanged. The knob is
    // matched by its own childID, the others by fixed strings.
    private fun processIndex(index: Int, childID: String)
    {
        if (this.isConnectedToTHRAcoustic)
        {
            if (childID == "switchView")
            {
                processSwitchPositionIndicatorButtonsWithIndex(index)
                // The switch position is sent directly as the imager type, so position 2 writes
                // ParamValue(2).
                ParamValueServer.sharedInstance().setParamValue("THRGroupStereoImagerAcoustic", "StereoImagerType", ParamValue(index))
            } else if (childID == this.ampAssetSelectorKnob!!.childID)
            {
                // The LEDs follow the knob's current position rather than the reported index.
                processKnobPositionIndicatorButtonsWithIndex(this.ampAssetSelectorKnob!!.currentPositionIndex, AmpCategory.Acoustic)
                this.calcCurrentAsset()
                this.sendValuesToEngine()
            } else if (childID == "switchPositionIndicatorButton")
            {
                processSwitchPositionIndicatorButtonsWithIndex(index)
                // A tapped imager button also moves the switch, so the switch, the LEDs and the
                // engine agree.
                switchView!!.setSwitchIndex(index)
                ParamValueServer.sharedInstance().setParamValue("THRGroupStereoImagerAcoustic", "StereoImagerType", ParamValue(index))
            } else if (childID == "knobPositionIndicatorButton")
            {
                this.ampAssetSelectorKnob?.setStepIndex(index)
                processKnobPositionIndicatorButtonsWithIndex(index, AmpCategory.Acoustic)
                calcCurrentAsset()
                sendValuesToEngine()
            }
        } else
        {
            // The category starts as Classic and changes only when the switch, or the reported
            // index, equals the modern or boutique position. Any other position therefore gets the
            // red LEDs.
            var currentAssetCategory = AmpCategory.Classic
            if (childID == this.ampAssetSelectorKnob!!.childID)
            {
                if (this.modernAssetSwitchIndex == this.switchView!!.currentPositionIndex)
                {
                    currentAssetCategory = AmpCategory.Modern
                } else if (this.boutiqueAssetSwitchIndex == this.switchView!!.currentPositionIndex)
                {
                    currentAssetCategory = AmpCategory.Boutique
                }
                // Turning the knob only relights the knob row here; the new asset is computed and
                // sent afterwards in indexChanged.
                processKnobPositionIndicatorButtonsWithIndex(index, currentAssetCategory)

            } else if (childID == "switchView")
            {
                if (this.modernAssetSwitchIndex == index)
                {
                    currentAssetCategory = AmpCategory.Modern
                } else if (this.boutiqueAssetSwitchIndex == index)
                {
                    currentAssetCategory = AmpCategory.Boutique
                }
                processSwitchPositionIndicatorButtonsWithIndex(index)
                // A switch change keeps the knob step but recolours it. Moving to boutique with
                // the knob at 3 lights button 3 blue.
                processKnobPositionIndicatorButtonsWithIndex(this.ampAssetSelectorKnob!!.currentPositionIndex, currentAssetCategory)
            } else if (childID == "knobPositionIndicatorButton")
            {
                if (this.modernAssetSwitchIndex == this.switchView!!.currentPositionIndex)
                {
                    currentAssetCategory = AmpCategory.Modern
                } else if (this.boutiqueAssetSwitchIndex == this.switchView!!.currentPositionIndex)
                {
                    currentAssetCategory = AmpCategory.Boutique
                }
                processKnobPositionIndicatorButtonsWithIndex(index, currentAssetCategory)
                // The LEDs are updated before the knob is moved to the tapped step, so
                // calcCurrentAsset in indexChanged reads the new step.
                this.ampAssetSelectorKnob!!.setStepIndex(index)

            } else if (childID == "switchPositionIndicatorButton")
            {
                if (this.modernAssetSwitchIndex == index)
                {
                    currentAssetCategory = AmpCategory.Modern
                } else if (this.boutiqueAssetSwitchIndex == index)
                {
                    currentAssetCategory = AmpCategory.Boutique
                }
                processSwitchPositionIndicatorButtonsWithIndex(index)
                this.switchView!!.setSwitchIndex(index)
                // The knob row is recoloured for the newly chosen category at the unchanged knob
                // step.
                processKnobPositionIndicatorButtonsWithIndex(this.ampAssetSelectorKnob!!.currentPositionIndex, currentAssetCategory)
            }
        }
    }

    // Reached from setParamValue through a post to the main looper when midiAssignModeActive is
    // true. Null launchers are skipped.
    internal fun showMidiAssignViewLaunchers()
    {
        if (assignLauncherKnob != null)
        {
            assignLauncherKnob!!.visibility = View.VISIBLE
        }
        if (assignLauncherSwitch != null)
        {
            assignLauncherSwitch!!.visibility = View.VISIBLE
        }
    }

    // The counterpart for midiAssignModeActive false. INVISIBLE keeps the launchers' layout space.
    internal fun hideMidiAssignViewLaunchers()
    {
        if (assignLauncherKnob != null)
        {
            assignLauncherKnob!!.visibility = View.INVISIBLE
        }
        if (assignLauncherSwitch != null)
        {
            assignLauncherSwitch!!.visibility = View.INVISIBLE
        }
    }

    //********************************   Item IndexInterface methods  ***********************************
    override fun indexChanged(index: Int, childID: String)
    {
        // UI-originated changes are bracketed by underUIControl and underEngineControl calls to
        // setEditState.
        this.setEditState(ParamValueContainerInterface.ParamValueEditState.underUIControl)
        processIndex(index, childID)
        // In acoustic mode processIndex has already sent whatever applies, so a second send is
        // skipped. Otherwise every index change, including a switch move, recomputes the asset and
        // writes it.
        if (!this.isConnectedToTHRAcoustic)
        {
            this.calcCurrentAsset()
            this.sendValuesToEngine()
        }
        this.setEditState(ParamValueContainerInterface.ParamValueEditState.underEngineControl)
    }


    // No extra work runs after registration.
    override fun processPostRegistration()
    {
    }

    //********************************   ParamValueContainerInterface methods  ***********************************
    override fun updateValuesFromEngine()
    {
        // Each call starts a new thread running AmpAssetSelectorViewUpdateValuesFromEngineClosure
        // with this view, so setParamValue returns without waiting for the refresh.
        Thread(AmpAssetSelectorViewUpdateValuesFromEngineClosure(this)).start()
    }

    override fun sendValuesToEngine()
    {
        // This writes the same group and param that paramDefs subscribes to, which is the one
        // setParamValue maps back through configureUIForAssetIdentifier.
        ParamValueServer.sharedInstance().setParamValue("THRGroupAmp", EngineInterfaceParamIDs.graphSlot_AssetEngineID, ParamValue(currentAsset))
    }

    // Grants capture for any child ID.
    override fun requestCaptureUsingChildID(childID: String): Boolean
    {
        return true
    }

    // Nothing is held, so there is nothing to release.
    override fun releaseCapture()
    {

    }

    // Returns -1 for every child ID.
    override fun getCurrentIndexUsingChildID(childID: String): Int
    {
        return -1
    }

    // Applies one pushed parameter. UI work is posted to the main looper, so the returned code
    // covers only the group, param and type checks, never the later UI update. A param that
    // matches no branch returns success unchanged.
    override fun setParamValue(groupID: String, paramID: String, value: ParamValue, deviceTriggered: Boolean): Int
    {
        var errorCode = EngineInterfaceError.success

        // While the state is underUIControl, the incoming value is answered with successIgnored
        // and not applied.
        if (this.paramValueEditState == ParamValueContainerInterface.ParamValueEditState.underUIControl)
        {
            errorCode = EngineInterfaceError.successIgnored
        } else if ((groupID == EngineInterfaceParamIDs.systemState) &&
                ((paramID == EngineInterfaceParamIDs.presetDidChange) ||
                        (paramID == EngineInterfaceParamIDs.engineInterfaceConnectedToDevice)))
        {
            // Both system notifications lead to the same full refresh.
            this.updateValuesFromEngine()
        } else if ((groupID == "THRGroupAmp") && paramID == EngineInterfaceParamIDs.graphSlot_AssetEngineID)
        {
            if (value.type == ParamValue.ValueType.stringType)
            {
                // The string is read before posting, so the queued block uses this value even if
                // another update arrives first.
                val theAsset = value.s
                this.context.mainLooper.let {
                    Handler(it).post(
                            {
                                this.configureUIForAssetIdentifier(theAsset)
                            }
                    )
                }
            } else
            {
                Log.d(classIdentifier, "!!!AmpAssetSelectorView.setParamValue:value type is not expected type String!!!")
                errorCode = EngineInterfaceError.wrongValueType
            }
        } else if (paramID == EngineInterfaceParamIDs.midiAssignModeActive && groupID == EngineInterfaceParamIDs.appSideExclusive)
        {
            if (value.type == ParamValue.ValueType.boolType)
            {
                this.context.mainLooper.let {
                    Handler(it).post {
                        if (value.b)
                        {
                            this.showMidiAssignViewLaunchers()
                        } else
                        {
                            this.hideMidiAssignViewLaunchers()
                        }
                    }
                }
            } else
            {
                Log.d(classIdentifier, "!!!AmpAssetSelectorView.setParamValue:value type is not expected type Boolean!!!")
                errorCode = EngineInterfaceError.wrongValueType
            }
        } else if (paramID == "StereoImagerType" && groupID == "THRGroupStereoImagerAcoustic")
        {
            if (value.type == ParamValue.ValueType.intType)
            {
                // The value is bounded by the switch row size, three buttons. A value of 3 is
                // logged and dropped, but success is still returned.
                if (value.i >= 0 && value.i < this.switchPositionIndicatorButtons!!.size)
                {
                    this.context.mainLooper.let {
                        Handler(it).post(
                                {
                                    processSwitchPositionIndicatorButtonsWithIndex(value.i)
                                    this.switchView!!.setSwitchIndex(value.i)
                                }
                        )
                    }
                } else
                {
                    Log.d(classIdentifier, "!!!AmpAssetSelectorView.updateValuesFromEngine:value StereoImagerType is out of range!!!")
                }
            } else
            {
                Log.d(classIdentifier, "!!!AmpAssetSelectorView.setParamValue:value type is not expected type Int!!!")
                errorCode = EngineInterfaceError.wrongValueType
            }

        }

        return errorCode
    }

    // The edit state is not tracked by this view
    override fun setEditState(editState: ParamValueContainerInterface.ParamValueEditState)
    {
    }

    // Returns the live list that configure rebuilds, not a copy.
    override fun getParamDefs(): List<ParamDef>
    {
        return this.paramDefs
    }

    override fun getUniqueIdentifier(): String
    {
        return uuid
    }

    // Returns null for every group and param, so this view exposes no values through this method.
    override fun getParamValue(groupID: String, paramID: String): ParamValue?
    {
        return null
    }
}
