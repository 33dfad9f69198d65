/*
 * Shows and edits the system settings of a connected device, using a layout inflated into this
 * view, and keeps each control in step with systemState engine parameters. Once configure() has
 * run, the view registers with ParamValueServer. Changes arrive one at a time through
 * setParamValue(), and full refreshes through updateValuesFromEngine(). Both read current values
 * back from the server and post UI changes to the main looper. The connectedDevice model, derived
 * from the device ID, decides which controls are shown, enabled or dimmed. Separately,
 * availableWidthChanged() animates a ConstraintSet between a wide row layout and a tall column
 * layout.
 */
package com.galdaria.thrremote.editor

import android.content.Context
import android.os.Handler
import android.transition.ChangeBounds
import android.transition.TransitionManager
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnticipateOvershootInterpolator
import android.widget.ArrayAdapter
import android.widget.ListPopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.galdaria.androidcommon.app.ProductIDs
import com.galdaria.androidcommon.app.TransportType
import com.galdaria.androidcommon.engineInterface.EngineInterfaceError
import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs
import com.galdaria.androidcommon.engineInterface.ParamDef
import com.galdaria.androidcommon.engineInterface.ParamValueContainerInterface
import com.galdaria.androidcommon.engineInterface.ParamValueServer
import com.galdaria.androidcommon.grapheditor.graphslot.assetparameditor.KnobAssetParamEditorConfigurationData
import com.galdaria.androidcommon.grapheditor.graphslot.assetparameditor.KnobAssetParamEditorView
import com.galdaria.androidcommon.interfaces.ActivityInterface
import com.galdaria.androidcommon.interfaces.KnobAssetParamEditorInterface
import com.galdaria.androidcommon.uicontrols.CheckboxButton
import com.galdaria.androidcommon.utilities.EngineInterfaceUtils
import com.galdaria.androidcommon.utilities.LayoutUtils
import com.galdaria.jni.ParamValue
import com.galdaria.thrremote.R
import java.util.UUID

/**
 * A ConstraintLayout that also acts as a parameter container and a knob editor callback. The child
 * view fields stay null until configure() inflates the layout, and many methods dereference them
 * with !!. For that reason configure() must run before the view is refreshed, resized or shown.
 */
class THRSystemView : ConstraintLayout, KnobAssetParamEditorInterface, ParamValueContainerInterface {
    /**
     * Log tag used by every Log.d call in this class.
     */
    private val classIdentifier = "THRSystemView"
    /**
     * Channel labels, indexed by the engine's wirelessChannel integer. For example, engine value 0
     * shows "1" and value 13 shows "14".
     */
    internal val wirelessChannels = arrayOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14")
    /**
     * Labels indexed by the deviceGlobalEQMode value: 0 is "Flat", 1 is "V Shaped" and 2 is "Low
     * Boost". A value of 3 or more leaves the label unchanged.
     */
    internal val audioStreamingEQModes = arrayOf("Flat", "V Shaped", "Low Boost")
    /**
     * Labels indexed by the cabinetTuning value: 0 shows "Open" and 1 shows "Focus".
     */
    internal val speakerTuningModes = arrayOf("Open", "Focus")
    /**
     * Labels indexed by the deviceGuitarInputGain value. For example, 0 shows "0 dB" and 3 shows
     * "+ 9 dB".
     */
    internal val inputGainValues = arrayOf("0 dB", "+ 3 dB", "+ 6 dB", "+ 9 dB")
    /**
     * This number has two jobs. It is the availableWidth threshold for the wide layout, and it is
     * the wide container's width in dp before conversion to pixels.
     */
    val fullLandscapeLayoutMinWidth = 800
    /**
     * Container height in dp for the wide layout.
     */
    private val fullLandscapeMinHeight = 180
    /**
     * Container width and height in dp for the column layout, which is used whenever
     * availableWidth is below fullLandscapeLayoutMinWidth.
     */
    private val verticalLayoutWidth = 300
    private val verticalLayoutHeight = 460

    /**
     * The view fields below are looked up by ID in configure() and stay null until it runs.
     */
    internal var radioGroup: RadioGroup? = null
    internal var wirelessChannelValueLabel: TextView? = null
    internal var wirelessChannelSelector: View? = null
    internal var audioEQModeSelector: View? = null
    internal var audioEQModeSelectorLabel: TextView? = null
    internal var audioEQModeValueLabel: TextView? = null
    internal var battery: View? = null
    internal var batterySegment1: View? = null
    internal var batterySegment2: View? = null
    internal var batterySegment3: View? = null
    internal var batterySegment4: View? = null
    /**
     * Knob editor for the system audio outputs. It is enabled, disabled and synced according to
     * connectedDevice.
     */
    internal var systemAudioOutputsEditor: KnobAssetParamEditorView? = null
    internal var guitarDIModeCheckbox: CheckboxButton? = null
    internal var guitarDIModeLabel: TextView? = null
    internal var ecoRechargeCheckbox: CheckboxButton? = null
    private var deviceFrontLEDCheckbox: CheckboxButton? = null
    internal var deviceImage: View? = null
    internal var firmwareVersion: TextView? = null
    internal var updateButton: ConstraintLayout? = null
    /**
     * Set from the connected device ID, or from the last connected ID while disconnected. It stays
     * None until a known device is seen, and becomes None again if a connected device reports an
     * unknown ID. Posted blocks read this field when they run, not when they were posted.
     */
    internal var connectedDevice = THRDeviceModel.None
    internal var speakerTuningSelector: View? = null
    internal var speakerTuningTitle: TextView? = null
    internal var speakerTuningValueLabel: TextView? = null
    internal var inputGainSelector: View? = null
    internal var inputGainTitle: TextView? = null
    internal var inputGainValueLabel: TextView? = null
    private var mainControlContainer: ConstraintLayout? = null
    internal var batteryContainer: ConstraintLayout? = null
    internal var rebootView: ConstraintLayout? = null

    /**
     * Random per instance and returned by getUniqueIdentifier(), so each view gets its own
     * identifier.
     */
    private val uuid: String = UUID.randomUUID().toString()
    /**
     * Filled once in configure(). The first entry must stay engineInterfaceConnectedToDevice,
     * because updateValuesFromEngine() reads paramDefs[0] as the connection flag.
     */
    private val paramDefs = ArrayList<ParamDef>()

    /**
     * Set by the (Context, ActivityInterface?) constructor; the other constructors leave it null.
     * When it is null, startFirmwareUpdate() skips the backup alert but still starts the update
     * task.
     */
    internal var activityInterface: ActivityInterface? = null

    /**
     * Guards configure(). A second call returns early instead of inflating the layout again and
     * registering this view a second time.
     */
    internal var isConfigured = false

    // enum declarations
    enum class THRDeviceModel {
        THR10II,
        THR10IIWireless,
        THR30IIWireless,
        THR30IIWirelessAcoustic,
        /**
         * None means no recognised device. updateSystemAudioOutputsEnabledStateUI() disables the
         * whole outputs editor for it.
         */
        None
    }

    /**
     * Standard view constructors, used when the view is created from XML; they leave
     * activityInterface null.
     */
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Creates the view in code with an activity that firmware update alerts are shown through.
     */
    constructor(context: Context, activityInterface: ActivityInterface?) : super(context) {
        this.activityInterface = activityInterface
    }

    /**
     * Android calls this for visibility changes of this view and of its ancestors. Whenever the
     * reported visibility becomes VISIBLE while no device is connected, the outputs knobs are
     * disabled. The call is not posted because visibility callbacks already run on the UI thread.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)

        if(visibility == View.VISIBLE){
            if(!EngineInterfaceUtils.isConnectedToDevice()){
                systemAudioOutputsEditor?.disable()
            }
        }
    }

    // instantiate the bulk of the view controller members here, instead of the declarations above
    fun configure(childResourceID: Int) {
        // Configures the view in this order: inflate the layout, look up each child and attach its
        // listener, configure the three checkboxes and the outputs editor, fill paramDefs, then
        // register with ParamValueServer. Registering last means getParamDefs() already returns
        // the full list, and every field setParamValue() touches is set.
        if (this.isConfigured) {
            //only want to configure a given instance of the class once
            Log.d(classIdentifier, "!!!THRSystemView.configure: Object is already configured!!!")
            return
        }

        // Inflating with this view as the root attaches the layout's views as its children. Every
        // findViewById below depends on that.
        LayoutInflater.from(context).inflate(childResourceID, this)

        val dismissalTrigger = this.findViewById<View>(R.id.dismissal_view)
        // A tap on the dismissal view only makes the panel INVISIBLE. The view stays configured
        // and registered, so it can be shown again without calling configure().
        dismissalTrigger.setOnClickListener { this.visibility = View.INVISIBLE }

        mainControlContainer = this.findViewById(R.id.main_container)
        // Setting a click listener makes the main container clickable. A tap on it is then
        // consumed there and does not pass to views beneath it.
        mainControlContainer!!.setOnClickListener(THRSystemViewConfigureClosure2)

        batteryContainer = this.findViewById(R.id.battery_container)

        deviceImage = this.findViewById(R.id.hero_shot_view)

        firmwareVersion = this.findViewById(R.id.firmware_version_text)
        updateButton = this.findViewById(R.id.update_button)
        // Shows the backup alert and starts the firmware task; see startFirmwareUpdate().
        updateButton!!.setOnClickListener({startFirmwareUpdate()})

        rebootView = this.findViewById(R.id.reboot_device_graphics)
        // The reboot graphic starts hidden.
        rebootView!!.visibility = View.INVISIBLE

        radioGroup = this.findViewById(R.id.wireless_channel_radio_group)
        // Choosing Auto writes wirelessMode 0 to the engine and greys out the channel selector.
        // Choosing Manual writes 1, then re-reads both the wireless mode and the channel from the
        // engine.
        radioGroup!!.setOnCheckedChangeListener { group, checkedId ->
            // check() reports the button it unchecks too: only the checked one sets the mode
            if (!group.findViewById<RadioButton>(checkedId).isChecked) {
                return@setOnCheckedChangeListener
            }
            if (checkedId == R.id.autoButton) {
                ParamValueServer.sharedInstance().setParamValue(EngineInterfaceParamIDs.systemState,
                        EngineInterfaceParamIDs.wirelessMode,
                        ParamValue(0))
                configureForWirelessAutoMode()
            } else if (checkedId == R.id.manualButton) {
                ParamValueServer.sharedInstance().setParamValue(EngineInterfaceParamIDs.systemState,
                        EngineInterfaceParamIDs.wirelessMode,
                        ParamValue(1))
                // The re-read posts a block that writes the engine's channel into the label,
                // replacing the "Auto" text. It then applies whichever mode the engine reports.
                updateWirelessSettingsFromEngine()
            }
        }

        wirelessChannelValueLabel = this.findViewById(R.id.wireless_channel_selector_title)

        wirelessChannelSelector = this.findViewById(R.id.wireless_channel_selector)
        // Each of the four selectors gets its own click-handler class, constructed with this view.
        wirelessChannelSelector!!.setOnClickListener(THRSystemViewConfigureClosure5(this))

        speakerTuningTitle = this.findViewById(R.id.speaker_tuning_title)
        speakerTuningValueLabel = this.findViewById(R.id.speaker_tuning_selector_value_label)
        speakerTuningSelector = this.findViewById(R.id.speaker_tuning_selector)
        speakerTuningSelector!!.setOnClickListener(THRSystemViewConfigureClosure6(this))

        inputGainTitle = this.findViewById(R.id.input_gain_title)
        inputGainValueLabel = this.findViewById(R.id.input_gain_selector_value_label)
        inputGainSelector = this.findViewById(R.id.input_gain_selector)
        inputGainSelector!!.setOnClickListener(THRSystemViewConfigureClosure7(this))

        audioEQModeSelectorLabel = this.findViewById(R.id.eq_mode_label)
        audioEQModeValueLabel = this.findViewById(R.id.eq_mode_selector_title)
        audioEQModeSelector = this.findViewById(R.id.eq_mode_selector)
        audioEQModeSelector!!.setOnClickListener(THRSystemViewConfigureClosure8(this))

        guitarDIModeLabel = this.findViewById(R.id.label_guitar_di_mode)

        guitarDIModeCheckbox = this.findViewById(R.id.guitar_di_mode_checkbox)
        // Each checkbox is bound to one systemState parameter (dIModeActive, ecoRecharge or
        // deviceFrontLight) and given a shared layout, off and on images, and its own label. The
        // remaining arguments are passed to CheckboxButton.configure() as they stand.
        guitarDIModeCheckbox!!.configure(R.layout.view_checkbox,
                R.drawable.button_checkbox_off,
                R.drawable.button_checkbox_on,
                "Record Dry",
                EngineInterfaceParamIDs.systemState,
                EngineInterfaceParamIDs.dIModeActive,
                true,
                1,
                false,
                true)

        ecoRechargeCheckbox = this.findViewById(R.id.eco_recharge_checkbox)
        ecoRechargeCheckbox!!.configure(R.layout.view_checkbox,
                R.drawable.button_checkbox_off,
                R.drawable.button_checkbox_on,
                "Eco Recharge",
                EngineInterfaceParamIDs.systemState,
                EngineInterfaceParamIDs.ecoRecharge,
                false,
                1,
                false,
                true)

        deviceFrontLEDCheckbox = this.findViewById(R.id.front_led_checkbox)
        deviceFrontLEDCheckbox!!.configure(R.layout.view_checkbox,
                R.drawable.button_checkbox_off,
                R.drawable.button_checkbox_on,
                "Front LED",
                EngineInterfaceParamIDs.systemState,
                EngineInterfaceParamIDs.deviceFrontLight,
                false,
                127,
                false,
                true)

        battery = findViewById(R.id.battery_background)
        batterySegment1 = findViewById(R.id.battery_segment_1)
        batterySegment2 = findViewById(R.id.battery_segment_2)
        batterySegment3 = findViewById(R.id.battery_segment_3)
        batterySegment4 = findViewById(R.id.battery_segment_4)

        systemAudioOutputsEditor = findViewById(R.id.system_audio_outputs_editor)
        // The outputs editor is configured with this view, sizes converted from 76, 101 and 130
        // dp, and the BottomWeighted multi-row layout. Only after that is it synced to the
        // "systemAudioOutputs" asset.
        val knobUtils = KnobUtils()
        val systemAudioOutputsConfigurationInfo =
                KnobAssetParamEditorConfigurationData(knobUtils,
                        this,
                        EngineInterfaceParamIDs.systemState,
                        LayoutUtils.pixelValueForDIPValue(context,76),
                        LayoutUtils.pixelValueForDIPValue(context,101),
                        LayoutUtils.pixelValueForDIPValue(context,130),
                        124,
                        KnobAssetParamEditorView.KnobMultiRowLayoutType.BottomWeighted,
                        false)

        systemAudioOutputsEditor!!.configure(systemAudioOutputsConfigurationInfo)
        systemAudioOutputsEditor!!.syncToAsset("systemAudioOutputs")

        // load the param defs associated with this container
        this.paramDefs.add(ParamDef(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.engineInterfaceConnectedToDevice))
        // Only the first entry's position matters, because setParamValue() routes by paramID
        // rather than by index.
        this.paramDefs.add(ParamDef(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.firmwareUpdateStarted))
        this.paramDefs.add(ParamDef(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.deviceGlobalEQMode))
        this.paramDefs.add(ParamDef(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.wirelessMode))
        this.paramDefs.add(ParamDef(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.wirelessChannel))
        this.paramDefs.add(ParamDef(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.deviceBatteryLevel))
        this.paramDefs.add(ParamDef(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.dIModeActive))
        this.paramDefs.add(ParamDef(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.deviceGuitarInputGain))

        // register this container with the engine interface
        ParamValueServer.sharedInstance().register(this)

        this.isConfigured = true
    }

    /**
     * Posts a change that makes the battery container 160 dp tall. Posting keeps the layout change
     * on the UI thread, and run{} on the nullable field skips it when the container is missing.
     */
    fun updateBatteryContainerHeight(){
        val mainHandler = Handler(context.mainLooper)
        mainHandler.post{
            batteryContainer?.run{
                val params = batteryContainer?.layoutParams as ConstraintLayout.LayoutParams
                params.height = LayoutUtils.pixelValueForDIPValue(context,160)
                batteryContainer?.layoutParams = params
            }
        }
    }

    /**
     * Chooses a layout from availableWidth and animates to it. clone() copies the container's
     * current child constraints, the chosen branch clears and reconnects the five sections, and
     * applyTo() commits the result. For example, a width of 900 gives the 800 x 180 dp row, while
     * 600 gives the 300 x 460 dp column.
     */
    fun availableWidthChanged(availableWidth:Int){
        val mainControlConstraintSet = ConstraintSet()
        // 0 is ConstraintSet.PARENT_ID, so every connect() to connectID pins an edge to the main
        // container itself.
        var connectID = 0

        // The battery height is reset on every call. Because that change is posted, it lands after
        // this method returns.
        updateBatteryContainerHeight()

        if(availableWidth >= fullLandscapeLayoutMinWidth) {
            // Wide layout: the container becomes 800 x 180 dp and the outputs editor 207 x 130 dp.
            val params = mainControlContainer!!.layoutParams as ConstraintLayout.LayoutParams
            params.width = LayoutUtils.pixelValueForDIPValue(context,fullLandscapeLayoutMinWidth)
            params.height = LayoutUtils.pixelValueForDIPValue(context,fullLandscapeMinHeight)
            mainControlContainer!!.layoutParams = params

            val editorParams = systemAudioOutputsEditor!!.layoutParams
            editorParams.width = LayoutUtils.pixelValueForDIPValue(context,207)
            editorParams.height = LayoutUtils.pixelValueForDIPValue(context,130)
            systemAudioOutputsEditor!!.layoutParams = editorParams

            mainControlConstraintSet.clone(mainControlContainer!!)

            // Row order from left to right: wireless, battery, outputs editor, DI mode and
            // streaming, update. Each section's top and bottom are pinned to the container so it
            // sits centred vertically. Battery and DI mode are each constrained between their two
            // neighbours, and wireless sits 10 dp from the left edge.
            mainControlConstraintSet.clear(R.id.wireless_container, ConstraintSet.TOP)
            mainControlConstraintSet.clear(R.id.wireless_container, ConstraintSet.LEFT)
            mainControlConstraintSet.clear(R.id.wireless_container, ConstraintSet.RIGHT)
            mainControlConstraintSet.connect(R.id.wireless_container, ConstraintSet.TOP, connectID, ConstraintSet.TOP, 0)
            mainControlConstraintSet.connect(R.id.wireless_container, ConstraintSet.BOTTOM, connectID, ConstraintSet.BOTTOM, 0)
            mainControlConstraintSet.connect(R.id.wireless_container, ConstraintSet.LEFT, connectID, ConstraintSet.LEFT, LayoutUtils.pixelValueForDIPValue(context,10))

            mainControlConstraintSet.clear(R.id.battery_container, ConstraintSet.TOP)
            mainControlConstraintSet.clear(R.id.battery_container, ConstraintSet.RIGHT)
            mainControlConstraintSet.connect(R.id.battery_container, ConstraintSet.TOP, connectID, ConstraintSet.TOP, 0)
            mainControlConstraintSet.connect(R.id.battery_container, ConstraintSet.BOTTOM, connectID, ConstraintSet.BOTTOM, 0)
            mainControlConstraintSet.connect(R.id.battery_container, ConstraintSet.LEFT, R.id.wireless_container, ConstraintSet.RIGHT, 0)
            mainControlConstraintSet.connect(R.id.battery_container, ConstraintSet.RIGHT, R.id.system_audio_outputs_editor, ConstraintSet.LEFT, 0)

            mainControlConstraintSet.clear(R.id.system_audio_outputs_editor, ConstraintSet.BOTTOM)
            mainControlConstraintSet.clear(R.id.system_audio_outputs_editor, ConstraintSet.TOP)
            mainControlConstraintSet.connect(R.id.system_audio_outputs_editor, ConstraintSet.TOP, connectID, ConstraintSet.TOP, 0)
            mainControlConstraintSet.connect(R.id.system_audio_outputs_editor, ConstraintSet.BOTTOM, connectID, ConstraintSet.BOTTOM, 0)

            mainControlConstraintSet.clear(R.id.di_mode_and_streaming_container, ConstraintSet.LEFT)
            mainControlConstraintSet.clear(R.id.di_mode_and_streaming_container, ConstraintSet.BOTTOM)
            mainControlConstraintSet.connect(R.id.di_mode_and_streaming_container, ConstraintSet.TOP, connectID, ConstraintSet.TOP, 0)
            mainControlConstraintSet.connect(R.id.di_mode_and_streaming_container, ConstraintSet.BOTTOM, connectID, ConstraintSet.BOTTOM, 0)
            mainControlConstraintSet.connect(R.id.di_mode_and_streaming_container, ConstraintSet.LEFT, R.id.system_audio_outputs_editor, ConstraintSet.RIGHT, 0)
            mainControlConstraintSet.connect(R.id.di_mode_and_streaming_container, ConstraintSet.RIGHT, R.id.update_container, ConstraintSet.LEFT, 0)

            mainControlConstraintSet.clear(R.id.update_container, ConstraintSet.BOTTOM)
            mainControlConstraintSet.connect(R.id.update_container, ConstraintSet.TOP, connectID, ConstraintSet.TOP, 0)
            mainControlConstraintSet.connect(R.id.update_container, ConstraintSet.BOTTOM, connectID, ConstraintSet.BOTTOM, 0)
        }
        else if(availableWidth >= 10000000){
            val params = mainControlContainer!!.layoutParams as ConstraintLayout.LayoutParams
            params.width = LayoutUtils.pixelValueForDIPValue(context,500)
            params.height = LayoutUtils.pixelValueForDIPValue(context,320)
            mainControlContainer!!.layoutParams = params

            mainControlConstraintSet.clone(mainControlContainer!!)

            mainControlConstraintSet.clear(R.id.wireless_container, ConstraintSet.TOP)
            mainControlConstraintSet.clear(R.id.wireless_container, ConstraintSet.LEFT)
            mainControlConstraintSet.clear(R.id.wireless_container, ConstraintSet.BOTTOM)
            mainControlConstraintSet.connect(R.id.wireless_container, ConstraintSet.TOP, connectID, ConstraintSet.TOP, LayoutUtils.pixelValueForDIPValue(context,10))
            mainControlConstraintSet.connect(R.id.wireless_container, ConstraintSet.LEFT, connectID, ConstraintSet.LEFT, 0)
            mainControlConstraintSet.connect(R.id.wireless_container, ConstraintSet.RIGHT, R.id.battery_container, ConstraintSet.LEFT, 0)

            mainControlConstraintSet.clear(R.id.battery_container, ConstraintSet.TOP)
            mainControlConstraintSet.clear(R.id.battery_container, ConstraintSet.RIGHT)
            mainControlConstraintSet.clear(R.id.battery_container, ConstraintSet.LEFT)
            mainControlConstraintSet.clear(R.id.battery_container, ConstraintSet.BOTTOM)
            mainControlConstraintSet.connect(R.id.battery_container, ConstraintSet.TOP, connectID, ConstraintSet.TOP, LayoutUtils.pixelValueForDIPValue(context,10))
            mainControlConstraintSet.connect(R.id.battery_container, ConstraintSet.RIGHT, connectID, ConstraintSet.RIGHT, LayoutUtils.pixelValueForDIPValue(context,60))

            mainControlConstraintSet.clear(R.id.system_audio_outputs_editor, ConstraintSet.TOP)
            mainControlConstraintSet.clear(R.id.system_audio_outputs_editor, ConstraintSet.BOTTOM)
            mainControlConstraintSet.connect(R.id.system_audio_outputs_editor, ConstraintSet.BOTTOM, connectID, ConstraintSet.BOTTOM, LayoutUtils.pixelValueForDIPValue(context,10))

            mainControlConstraintSet.clear(R.id.di_mode_and_streaming_container, ConstraintSet.TOP)
            mainControlConstraintSet.clear(R.id.di_mode_and_streaming_container, ConstraintSet.RIGHT)
            mainControlConstraintSet.clear(R.id.di_mode_and_streaming_container, ConstraintSet.LEFT)
            mainControlConstraintSet.clear(R.id.di_mode_and_streaming_container, ConstraintSet.BOTTOM)
            mainControlConstraintSet.connect(R.id.di_mode_and_streaming_container, ConstraintSet.BOTTOM, connectID, ConstraintSet.BOTTOM, LayoutUtils.pixelValueForDIPValue(context,10))
            mainControlConstraintSet.connect(R.id.di_mode_and_streaming_container, ConstraintSet.LEFT, connectID, ConstraintSet.LEFT, LayoutUtils.pixelValueForDIPValue(context,10))

            mainControlConstraintSet.clear(R.id.update_container, ConstraintSet.TOP)
            mainControlConstraintSet.clear(R.id.update_container, ConstraintSet.RIGHT)
            mainControlConstraintSet.clear(R.id.update_container, ConstraintSet.LEFT)
            mainControlConstraintSet.connect(R.id.update_container, ConstraintSet.BOTTOM, connectID, ConstraintSet.BOTTOM, LayoutUtils.pixelValueForDIPValue(context,10))
            mainControlConstraintSet.connect(R.id.update_container, ConstraintSet.RIGHT, connectID, ConstraintSet.RIGHT, LayoutUtils.pixelValueForDIPValue(context,10))
        } else {
            // Column layout, 300 x 460 dp. Wireless is pinned top-left and battery top-right. The
            // outputs editor is constrained to all four container edges, so it centres. DI mode
            // sits at the bottom, 10 dp from the left, and update sits at the bottom-right corner.
            val params = mainControlContainer!!.layoutParams as ConstraintLayout.LayoutParams
            params.width = LayoutUtils.pixelValueForDIPValue(context,verticalLayoutWidth)
            params.height = LayoutUtils.pixelValueForDIPValue(context,verticalLayoutHeight)
            mainControlContainer!!.layoutParams = params

            mainControlConstraintSet.clone(mainControlContainer!!)

            mainControlConstraintSet.clear(R.id.wireless_container, ConstraintSet.TOP)
            mainControlConstraintSet.clear(R.id.wireless_container, ConstraintSet.LEFT)
            mainControlConstraintSet.clear(R.id.wireless_container, ConstraintSet.BOTTOM)
            mainControlConstraintSet.connect(R.id.wireless_container, ConstraintSet.TOP, connectID, ConstraintSet.TOP, LayoutUtils.pixelValueForDIPValue(context,0))
            mainControlConstraintSet.connect(R.id.wireless_container, ConstraintSet.LEFT, connectID, ConstraintSet.LEFT, 0)

            mainControlConstraintSet.clear(R.id.battery_container, ConstraintSet.TOP)
            mainControlConstraintSet.clear(R.id.battery_container, ConstraintSet.RIGHT)
            mainControlConstraintSet.clear(R.id.battery_container, ConstraintSet.LEFT)
            mainControlConstraintSet.clear(R.id.battery_container, ConstraintSet.BOTTOM)
            mainControlConstraintSet.connect(R.id.battery_container, ConstraintSet.TOP, connectID, ConstraintSet.TOP, LayoutUtils.pixelValueForDIPValue(context,0))
            mainControlConstraintSet.connect(R.id.battery_container, ConstraintSet.RIGHT, connectID, ConstraintSet.RIGHT, LayoutUtils.pixelValueForDIPValue(context,0))

            mainControlConstraintSet.clear(R.id.system_audio_outputs_editor, ConstraintSet.TOP)
            mainControlConstraintSet.clear(R.id.system_audio_outputs_editor, ConstraintSet.BOTTOM)
            mainControlConstraintSet.clear(R.id.system_audio_outputs_editor, ConstraintSet.RIGHT)
            mainControlConstraintSet.clear(R.id.system_audio_outputs_editor, ConstraintSet.LEFT)
            mainControlConstraintSet.connect(R.id.system_audio_outputs_editor, ConstraintSet.TOP, connectID, ConstraintSet.TOP, 0)
            mainControlConstraintSet.connect(R.id.system_audio_outputs_editor, ConstraintSet.BOTTOM, connectID, ConstraintSet.BOTTOM, 0)
            mainControlConstraintSet.connect(R.id.system_audio_outputs_editor, ConstraintSet.LEFT, connectID, ConstraintSet.LEFT, 0)
            mainControlConstraintSet.connect(R.id.system_audio_outputs_editor, ConstraintSet.RIGHT, connectID, ConstraintSet.RIGHT, 0)

            mainControlConstraintSet.clear(R.id.di_mode_and_streaming_container, ConstraintSet.TOP)
            mainControlConstraintSet.clear(R.id.di_mode_and_streaming_container, ConstraintSet.RIGHT)
            mainControlConstraintSet.clear(R.id.di_mode_and_streaming_container, ConstraintSet.LEFT)
            mainControlConstraintSet.clear(R.id.di_mode_and_streaming_container, ConstraintSet.BOTTOM)
            mainControlConstraintSet.connect(R.id.di_mode_and_streaming_container, ConstraintSet.BOTTOM, connectID, ConstraintSet.BOTTOM, LayoutUtils.pixelValueForDIPValue(context,0))
            mainControlConstraintSet.connect(R.id.di_mode_and_streaming_container, ConstraintSet.LEFT, connectID, ConstraintSet.LEFT, LayoutUtils.pixelValueForDIPValue(context,10))

            mainControlConstraintSet.clear(R.id.update_container, ConstraintSet.TOP)
            mainControlConstraintSet.clear(R.id.update_container, ConstraintSet.RIGHT)
            mainControlConstraintSet.clear(R.id.update_container, ConstraintSet.LEFT)
            mainControlConstraintSet.connect(R.id.update_container, ConstraintSet.BOTTOM, connectID, ConstraintSet.BOTTOM, LayoutUtils.pixelValueForDIPValue(context,0))
            mainControlConstraintSet.connect(R.id.update_container, ConstraintSet.RIGHT, connectID, ConstraintSet.RIGHT, LayoutUtils.pixelValueForDIPValue(context,0))
        }

        // beginDelayedTransition() has to run before applyTo() so the old bounds are captured
        // first. The sections then move to their new places over 1200 ms, with the slight
        // backswing and overshoot of a tension-1.0 interpolator.
        val bounds = ChangeBounds()
        bounds.interpolator = AnticipateOvershootInterpolator(1.0f)
        bounds.duration = 1200
        TransitionManager.beginDelayedTransition(mainControlContainer!!, bounds)
        mainControlConstraintSet.applyTo(mainControlContainer!!)

        // need to force the reboot indicator graphic to the front
        rebootView!!.bringToFront()
    }

    /**
     * Posts the outputs editor state for the current model. None disables the editor and both
     * THR30II models enable every knob. THR10II and THR10IIWireless enable the editor with the
     * lineOutAudioMix knob turned off. syncToEngine() runs last in every case.
     */
    fun updateSystemAudioOutputsEnabledStateUI(){
        val mainHandler = Handler(context.mainLooper)
        mainHandler.post {
            if(connectedDevice == THRDeviceModel.None) {
                systemAudioOutputsEditor?.disable()
            }
            else if(connectedDevice == THRDeviceModel.THR30IIWireless ||
                    connectedDevice == THRDeviceModel.THR30IIWirelessAcoustic) {
                systemAudioOutputsEditor?.enable()
            }
            else{
                systemAudioOutputsEditor?.enable()

                // need to disable the line out audio mix output, as that is not supported on the THR 10II
                systemAudioOutputsEditor?.disableKnobWithAssetEngineID("lineOutAudioMix")
            }

            systemAudioOutputsEditor?.syncToEngine()
        }
    }

    /**
     * The task starts as soon as showAlert() returns; nothing in this method waits for an answer
     * to the alert. The task is a separate object constructed with this view.
     */
    fun startFirmwareUpdate(){
        // show the preset backup alert before starting the update
        val alertTitle = context.getString(R.string.preset_backup_title)
        val alertMessage = context.getString(R.string.preset_backup_message)

        activityInterface?.showAlert(alertTitle, alertMessage)

        val firmwareUpdateTask = THRSystemViewStartFirmwareUpdateClosure(this)
        firmwareUpdateTask.start()
    }

    /**
     * Shows the given labels as a drop-down list anchored to titleView. The item click handler
     * receives the label view, the items and the popup itself.
     */
    private fun showPopup(titleView: TextView, items: Array<String>) {
        val popup = ListPopupWindow(context)

        val adapter = ArrayAdapter<String>(
                context, android.R.layout.simple_list_item_1, items)

        popup.setAdapter(adapter)

        popup.setOnItemClickListener(THRSystemViewShowPopupClosure(titleView, items, popup))
        popup.setAnchorView(titleView)
        popup.show()
    }

    /**
     * Reads wirelessMode and wirelessChannel and changes nothing unless both come back as ints.
     * Otherwise it posts a block that re-enables the radio buttons and eco recharge, writes the
     * channel label, and applies the mode: 0 means Auto and any other value means Manual. For
     * example, channel 5 in mode 1 shows "6" with Manual checked.
     */
    private fun updateWirelessSettingsFromEngine() {
        val wirelessMode = ParamValueServer.sharedInstance().getEngineValue(EngineInterfaceParamIDs.systemState,
                EngineInterfaceParamIDs.wirelessMode,
                ParamValue.ValueType.intType)
        val wirelessChannel = ParamValueServer.sharedInstance().getEngineValue(EngineInterfaceParamIDs.systemState,
                EngineInterfaceParamIDs.wirelessChannel,
                ParamValue.ValueType.intType)

        if (wirelessMode != null && wirelessMode.type == ParamValue.ValueType.intType &&
                wirelessChannel != null && wirelessChannel.type == ParamValue.ValueType.intType) {
            val mainHandler = Handler(context.mainLooper)
            mainHandler.post {
                // RadioGroup.setEnabled does not reach its children, so each button is enabled on
                // its own.
                for(i in (radioGroup!!.childCount - 1) downTo 0){
                    radioGroup!!.getChildAt(i).isEnabled = true
                }

                radioGroup!!.alpha = 1.0f

                wirelessChannelValueLabel!!.text = wirelessChannels[wirelessChannel.i]

                if (wirelessMode.i == 0) {
                    // In Auto, the label is set to "Auto" before check() runs. If check() changes
                    // the selection, the group's listener runs and writes wirelessMode 0 again.
                    configureForWirelessAutoMode()
                    radioGroup!!.check(R.id.autoButton)
                } else {
                    // In Manual, check() runs first. If it changes the selection, the listener
                    // writes wirelessMode 1 and posts a further refresh of these settings.
                    radioGroup!!.check(R.id.manualButton)
                    configureForWirelessManualMode()
                }

                if(ecoRechargeCheckbox != null) {
                    ecoRechargeCheckbox!!.isEnabled = true
                }

                if(ecoRechargeCheckbox != null) {
                    ecoRechargeCheckbox!!.alpha = 1.0f
                }
            }
        }
    }

    /**
     * Updates only the EQ value label. A non-int value, or a value of 3 or more, leaves the label
     * as it was.
     */
    private fun updateAudioStreamingEQModeFromEngine() {
        val audioStreamingEQMode = ParamValueServer.sharedInstance().getEngineValue(EngineInterfaceParamIDs.systemState,
                EngineInterfaceParamIDs.deviceGlobalEQMode,
                ParamValue.ValueType.intType)

        if (audioStreamingEQMode != null && audioStreamingEQMode.type == ParamValue.ValueType.intType && audioStreamingEQMode.i < audioStreamingEQModes.size) {
            val mainHandler = Handler(context.mainLooper)
            mainHandler.post {
                audioEQModeValueLabel!!.text = audioStreamingEQModes[audioStreamingEQMode.i]
            }
        }
    }

    /**
     * The version string is fetched right away; only the label write is posted to the main looper.
     */
    private fun updateFirmwareVersionFromEngine(){
        val theVersion = EngineInterfaceUtils.getConnectedDeviceFirmwareVersionString()

        val mainHandler = Handler(context.mainLooper)
        mainHandler.post {
            firmwareVersion!!.text = theVersion
        }
    }

    /**
     * Reads cabinetTuning. 0 shows "Open" and 1 shows "Focus". A negative value such as -1 dims
     * and disables the selector and shows "Not Supported". A value of 2 or more, or a non-int,
     * changes nothing. Only enableUniversalSystemParams() re-enables the selector afterwards, and
     * only for non-acoustic models.
     */
    private fun updateSpeakerTuningControlsFromEngine() {
        val speakerTuningMode = ParamValueServer.sharedInstance().getEngineValue(EngineInterfaceParamIDs.systemState,
                EngineInterfaceParamIDs.cabinetTuning,
                ParamValue.ValueType.intType)

        if (speakerTuningMode != null && speakerTuningMode.type == ParamValue.ValueType.intType && speakerTuningMode.i < speakerTuningModes.size) {
            if(speakerTuningMode.i >= 0 && speakerTuningMode.i < speakerTuningModes.size) {
                val mainHandler = Handler(context.mainLooper)
                mainHandler.post {
                    speakerTuningValueLabel!!.text = speakerTuningModes[speakerTuningMode.i]
                }
            }
            else{
                val mainHandler = Handler(context.mainLooper)
                mainHandler.post {
                    speakerTuningSelector!!.isEnabled = false
                    speakerTuningSelector!!.alpha = 0.4f
                    speakerTuningTitle!!.alpha = 0.4f
                    speakerTuningValueLabel!!.alpha = 0.4f

                    val unsupportedText = "Not Supported"

                    speakerTuningValueLabel!!.text = unsupportedText
                }
            }
        }
    }

    /**
     * Same scheme for deviceGuitarInputGain. For example, 2 shows "+ 6 dB", -1 dims the selector
     * and shows "Not Supported", and 4 or more changes nothing. enableUniversalSystemParams()
     * re-enables the selector for the acoustic model.
     */
    private fun updateInputGainControlsFromEngine() {
        val inputGain = ParamValueServer.sharedInstance().getEngineValue(EngineInterfaceParamIDs.systemState,
                EngineInterfaceParamIDs.deviceGuitarInputGain,
                ParamValue.ValueType.intType)

        if (inputGain != null && inputGain.type == ParamValue.ValueType.intType && inputGain.i < inputGainValues.size) {
            if(inputGain.i >= 0 && inputGain.i < inputGainValues.size) {
                val mainHandler = Handler(context.mainLooper)
                mainHandler.post {
                    inputGainValueLabel!!.text = inputGainValues[inputGain.i]
                }
            }
            else{
                val mainHandler = Handler(context.mainLooper)
                mainHandler.post {
                    inputGainSelector!!.isEnabled = false
                    inputGainSelector!!.alpha = 0.4f
                    inputGainTitle!!.alpha = 0.4f
                    inputGainValueLabel!!.alpha = 0.4f

                    val unsupportedText = "Not Supported"
                    inputGainValueLabel!!.text = unsupportedText
                }
            }
        }
    }

    /**
     * A missing or non-int level is drawn as -1, which is the dimmed, empty battery.
     */
    private fun updateBatteryDisplayFromEngine() {
        val batteryLevel = ParamValueServer.sharedInstance().getEngineValue(EngineInterfaceParamIDs.systemState,
                EngineInterfaceParamIDs.deviceBatteryLevel,
                ParamValue.ValueType.intType)

        if (batteryLevel != null && batteryLevel.type == ParamValue.ValueType.intType) {
            updateBatteryUI(batteryLevel.i)
        } else {
            updateBatteryUI(-1)
        }
    }

    /**
     * Levels 0 to 3 light one more segment than the level: 0 shows segment 1 only, 2 shows
     * segments 1 to 3, and 3 shows all four. Any other value, including the -1 used for no
     * battery, dims the outline to 0.4 and hides every segment. Alpha is reset to 1.0 first, so a
     * dimmed battery recovers when a valid level arrives.
     */
    private fun updateBatteryUI(level: Int) {
        val mainHandler = Handler(context.mainLooper)
        mainHandler.post {

            battery!!.alpha = 1.0f

            if (0 == level) {
                batterySegment1!!.visibility = View.VISIBLE
                batterySegment2!!.visibility = View.INVISIBLE
                batterySegment3!!.visibility = View.INVISIBLE
                batterySegment4!!.visibility = View.INVISIBLE
            } else if (1 == level) {
                batterySegment1!!.visibility = View.VISIBLE
                batterySegment2!!.visibility = View.VISIBLE
                batterySegment3!!.visibility = View.INVISIBLE
                batterySegment4!!.visibility = View.INVISIBLE
            } else if (2 == level) {
                batterySegment1!!.visibility = View.VISIBLE
                batterySegment2!!.visibility = View.VISIBLE
                batterySegment3!!.visibility = View.VISIBLE
                batterySegment4!!.visibility = View.INVISIBLE
            } else if (3 == level) {
                batterySegment1!!.visibility = View.VISIBLE
                batterySegment2!!.visibility = View.VISIBLE
                batterySegment3!!.visibility = View.VISIBLE
                batterySegment4!!.visibility = View.VISIBLE
            } else {
                battery!!.alpha = 0.4f

                batterySegment1!!.visibility = View.INVISIBLE
                batterySegment2!!.visibility = View.INVISIBLE
                batterySegment3!!.visibility = View.INVISIBLE
                batterySegment4!!.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Shows "Auto" and greys out and disables the channel selector. It is not posted, so it must
     * be called on the UI thread, as both the radio listener and the posted wireless refresh are.
     */
    private fun configureForWirelessAutoMode() {
        wirelessChannelValueLabel!!.text = "Auto"
        wirelessChannelValueLabel!!.alpha = 0.4f
        wirelessChannelSelector!!.alpha = 0.4f
        wirelessChannelSelector!!.isEnabled = false
    }

    /**
     * Restores the channel selector. The label text is left to the caller, which writes the
     * channel just before this call.
     */
    private fun configureForWirelessManualMode() {
        wirelessChannelValueLabel!!.alpha = 1.0f
        wirelessChannelSelector!!.alpha = 1.0f
        wirelessChannelSelector!!.isEnabled = true
    }

    /**
     * Posts the no-device state. Wireless controls are turned off and the battery is dimmed and
     * empty. EQ and DI mode are greyed, with EQ showing "No Device". The outputs editor is
     * disabled and the device image dimmed. The firmware label and update button are made fully
     * transparent. Only one of speaker tuning or input gain is dimmed, chosen by connectedDevice
     * when the block runs.
     */
    private fun disableSystemParams() {
        val mainHandler = Handler(context.mainLooper)
        mainHandler.post {
            // disableWirelessControls() and updateBatteryUI() each post again, so their changes
            // land after the rest of this block.
            disableWirelessControls()

            updateBatteryUI(-1)

            audioEQModeSelectorLabel!!.alpha = 0.4f
            audioEQModeValueLabel!!.alpha = 0.4f
            audioEQModeSelector!!.alpha = 0.4f
            audioEQModeSelector!!.isEnabled = false

            audioEQModeValueLabel!!.text = "No Device"

            guitarDIModeLabel!!.alpha = 0.4f
            guitarDIModeCheckbox!!.alpha = 0.4f
            guitarDIModeCheckbox!!.isEnabled = false

            systemAudioOutputsEditor!!.disable()

            deviceImage!!.alpha = 0.4f

            firmwareVersion!!.alpha = 0.0f
            updateButton!!.isEnabled = false
            updateButton!!.alpha = 0.0f

            if(connectedDevice != THRDeviceModel.THR30IIWirelessAcoustic) {
                speakerTuningSelector!!.isEnabled = false
                speakerTuningSelector!!.alpha = 0.4f
                speakerTuningTitle!!.alpha = 0.4f
                speakerTuningValueLabel!!.alpha = 0.4f
                speakerTuningValueLabel!!.text = "No Device"
            }
            else{
                inputGainSelector!!.isEnabled = false
                inputGainSelector!!.alpha = 0.4f
                inputGainTitle!!.alpha = 0.4f
                inputGainValueLabel!!.alpha = 0.4f
                inputGainValueLabel!!.text = "No Device"
            }
        }
    }

    /**
     * Greys out the channel label and selector, writes "No Device" and disables eco recharge.
     * Every radio button is disabled one by one and the group is dimmed to 0.4.
     */
    private fun disableWirelessControls() {
        val mainHandler = Handler(context.mainLooper)
        mainHandler.post {
            wirelessChannelValueLabel!!.alpha = 0.4f
            wirelessChannelValueLabel!!.text = "No Device"
            wirelessChannelSelector!!.alpha = 0.4f
            wirelessChannelSelector!!.isEnabled = false

            if(ecoRechargeCheckbox != null) {
                ecoRechargeCheckbox!!.isEnabled = false
            }

            if(ecoRechargeCheckbox != null) {
                ecoRechargeCheckbox!!.alpha = 0.4f
            }

            for(i in (radioGroup!!.childCount - 1) downTo 0){
                radioGroup!!.getChildAt(i).isEnabled = false
            }

            radioGroup!!.alpha = 0.4f
        }
    }

    /**
     * Posts the reverse of disableSystemParams() for EQ, DI mode, the outputs editor, the device
     * image and the firmware label. It also enables speaker tuning or input gain, chosen by model.
     * Wireless controls, the battery and the update button are left to
     * updateUIForConnectedDevice().
     */
    private fun enableUniversalSystemParams() {
        val mainHandler = Handler(context.mainLooper)
        mainHandler.post {
            audioEQModeSelectorLabel!!.alpha = 1.0f
            audioEQModeValueLabel!!.alpha = 1.0f
            audioEQModeSelector!!.alpha = 1.0f
            audioEQModeSelector!!.isEnabled = true

            guitarDIModeLabel!!.alpha = 1.0f
            guitarDIModeCheckbox!!.alpha = 1.0f
            guitarDIModeCheckbox!!.isEnabled = true

            systemAudioOutputsEditor!!.enable()

            deviceImage!!.alpha = 1.0f

            firmwareVersion!!.alpha = 1.0f

            if(connectedDevice != THRDeviceModel.THR30IIWirelessAcoustic) {
                speakerTuningSelector!!.isEnabled = true
                speakerTuningSelector!!.alpha = 1.0f
                speakerTuningTitle!!.alpha = 1.0f
                speakerTuningValueLabel!!.alpha = 1.0f
            }
            else{
                inputGainSelector!!.isEnabled = true
                inputGainSelector!!.alpha = 1.0f
                inputGainTitle!!.alpha = 1.0f
                inputGainValueLabel!!.alpha = 1.0f
            }
        }
    }

    /**
     * For the acoustic model, the speaker tuning views are hidden, the input gain views are shown
     * and the acoustic picture is used. Every other value of connectedDevice, None included, gets
     * the reverse. INVISIBLE keeps each hidden view's space in the layout.
     */
    private fun updateAcousticNonAcousticUIVisibility(){
        val mainHandler = Handler(context.mainLooper)
        mainHandler.post {
            if(connectedDevice == THRDeviceModel.THR30IIWirelessAcoustic){
                speakerTuningSelector!!.visibility = View.INVISIBLE
                speakerTuningTitle!!.visibility = View.INVISIBLE
                speakerTuningValueLabel!!.visibility = View.INVISIBLE

                deviceImage?.run{
                    setBackgroundDrawable(context.resources.getDrawable(R.drawable.hero_shot_acoustic_small))
                }

                inputGainSelector!!.visibility = View.VISIBLE
                inputGainTitle!!.visibility = View.VISIBLE
                inputGainValueLabel!!.visibility = View.VISIBLE
            }
            else{
                speakerTuningSelector!!.visibility = View.VISIBLE
                speakerTuningTitle!!.visibility = View.VISIBLE
                speakerTuningValueLabel!!.visibility = View.VISIBLE

                deviceImage?.run{
                    setBackgroundDrawable(context.resources.getDrawable(R.drawable.hero_shot_small))
                }

                inputGainSelector!!.visibility = View.INVISIBLE
                inputGainTitle!!.visibility = View.INVISIBLE
                inputGainValueLabel!!.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Runs the full refresh for a connected device. It reads the transport, firmware version and
     * device ID, sets connectedDevice from the ID, then refreshes each section. Most steps post to
     * the same main looper, so their changes apply in call order. An unrecognised ID sets None and
     * returns before anything is enabled.
     */
    private fun updateUIForConnectedDevice() {
        val theConnectionType = EngineInterfaceUtils.getDeviceConnectionTransportType()
        val theConnectedDeviceVersion = EngineInterfaceUtils.getConnectedDeviceFirmwareVersion()

        val mainHandler = Handler(context.mainLooper)
        mainHandler.post {
            // the firmware update button is hidden in both cases
            if (TransportType.uSB == theConnectionType &&
                (theConnectedDeviceVersion >= context.resources.getInteger(R.integer.minFirmwareVersionSupportingUpdate))) {
                updateButton!!.visibility = View.INVISIBLE
                updateButton!!.isEnabled = false
                updateButton!!.alpha = 0.0f
            } else {
                updateButton!!.visibility = View.INVISIBLE
            }
        }

        val connectedDeviceID = EngineInterfaceUtils.getConnectedDeviceID()

        // Example: ProductIDs.THRII30Acoustic maps to THR30IIWirelessAcoustic. That model later
        // selects input gain rather than speaker tuning, and also turns on the wireless and
        // battery reads.
        if(connectedDeviceID == ProductIDs.THRII10){
            connectedDevice = THRDeviceModel.THR10II
        }
        else if(connectedDeviceID == ProductIDs.THRII10W){
            connectedDevice = THRDeviceModel.THR10IIWireless
        }
        else if(connectedDeviceID == ProductIDs.THRII30W){
            connectedDevice = THRDeviceModel.THR30IIWireless
        }
        else if(connectedDeviceID == ProductIDs.THRII30Acoustic){
            connectedDevice = THRDeviceModel.THR30IIWirelessAcoustic
        }
        else {
            connectedDevice = THRDeviceModel.None
            return
        }

        updateSystemAudioOutputsEnabledStateUI()

        mainHandler.post {
            if(connectedDevice == THRDeviceModel.THR30IIWirelessAcoustic) {
                deviceImage?.run{
                    setBackgroundDrawable(context.resources.getDrawable(R.drawable.hero_shot_acoustic_small))
                }
            }
            else{
                deviceImage?.run {
                    setBackgroundDrawable(context.resources.getDrawable(R.drawable.hero_shot_small))
                }
            }
        }

        updateBatteryContainerHeight()

        enableUniversalSystemParams()
        updateAudioStreamingEQModeFromEngine()
        updateFirmwareVersionFromEngine()

        // Each model shows either speaker tuning or input gain, so only the control that applies
        // is read.
        if(connectedDevice != THRDeviceModel.THR30IIWirelessAcoustic) {
            updateSpeakerTuningControlsFromEngine()
        }
        else{
            updateInputGainControlsFromEngine()
        }

        updateAcousticNonAcousticUIVisibility()

        // The three wireless models read wireless settings and battery level. THR10II is the only
        // other model that gets this far; it gets disabled wireless controls, a blank channel
        // label and the dimmed battery.
        if (connectedDevice == THRDeviceModel.THR10IIWireless ||
                connectedDevice == THRDeviceModel.THR30IIWireless ||
                connectedDevice == THRDeviceModel.THR30IIWirelessAcoustic) {
            updateWirelessSettingsFromEngine()
            updateBatteryDisplayFromEngine()
        } else {
            disableWirelessControls()
            // This is posted after the block that disableWirelessControls() posted, so the blank
            // text replaces the "No Device" that block writes.
            Handler(context.mainLooper).post { wirelessChannelValueLabel!!.text = "" }
            updateBatteryUI(-1)
        }

        // Applied again after enableUniversalSystemParams() has enabled the whole editor. This way
        // the THR10II models end with lineOutAudioMix turned off.
        updateSystemAudioOutputsEnabledStateUI()
    }

    // protocol functions
    override fun updateValuesFromEngine() {
        // Full refresh driven by paramDefs[0], the connection flag; a missing or non-bool value
        // does nothing. When connected, it runs the connected-device refresh. When disconnected,
        // it dims everything, then sets connectedDevice from the last connected device so the
        // matching acoustic or non-acoustic controls stay shown.
        val engineInterfaceConnectedToDevice = ParamValueServer.sharedInstance().getEngineValue(paramDefs[0].groupID, paramDefs[0].paramID, ParamValue.ValueType.boolType)
        if (engineInterfaceConnectedToDevice != null && engineInterfaceConnectedToDevice.type == ParamValue.ValueType.boolType) {
            if (engineInterfaceConnectedToDevice.b) {
                updateUIForConnectedDevice()
            } else {
                disableSystemParams()

                val lastConnectedDeviceID = EngineInterfaceUtils.getLastConnectedDeviceID()

                if(lastConnectedDeviceID == ProductIDs.THRII10){
                    connectedDevice = THRDeviceModel.THR10II
                }
                else if(lastConnectedDeviceID == ProductIDs.THRII10W){
                    connectedDevice = THRDeviceModel.THR10IIWireless
                }
                else if(lastConnectedDeviceID == ProductIDs.THRII30W){
                    connectedDevice = THRDeviceModel.THR30IIWireless
                }
                else if(lastConnectedDeviceID == ProductIDs.THRII30Acoustic){
                    connectedDevice = THRDeviceModel.THR30IIWirelessAcoustic
                }
                else{
                    connectedDevice = THRDeviceModel.THR30IIWireless

                    // unknown last connected device: default to non-acoustic
                    Log.d(classIdentifier, "!!!THRSystemView.updateValuesFromEngine: got invalid last connected device value. Defaulting to non-acoustic!!!")
                }

                updateAcousticNonAcousticUIVisibility()
            }
        }
    }

    override fun sendValuesToEngine() {

    }

    override fun setEditState(editState: ParamValueContainerInterface.ParamValueEditState) {

    }

    /**
     * Routes a pushed change by group ID and param ID and returns an EngineInterfaceError code.
     * The code is success for handled IDs, wrongValueType for a non-bool connection flag, and
     * unknownParamID or unknownGroupID otherwise. Only the connection flag and the battery level
     * use the pushed value; the other handlers read the current value back from the engine.
     */
    override fun setParamValue(groupID: String, paramID: String, value: ParamValue, deviceTriggered: Boolean): Int {
        if (groupID == EngineInterfaceParamIDs.systemState) {
            if (paramID == EngineInterfaceParamIDs.engineInterfaceConnectedToDevice) {
                if (value.type != ParamValue.ValueType.boolType) {
                    Log.d(classIdentifier, "!!!THRSystemView.setParamValue: received wrong value type for " + groupID + " and " + paramID)
                    return EngineInterfaceError.wrongValueType
                }

                if (value.b) {
                    updateUIForConnectedDevice()
                } else {
                    disableSystemParams()
                }

                // The firmware label is refreshed after both the connected and the disconnected
                // paths.
                updateFirmwareVersionFromEngine()
            } else if (paramID == EngineInterfaceParamIDs.deviceGlobalEQMode) {
                updateAudioStreamingEQModeFromEngine()
            } else if (paramID == EngineInterfaceParamIDs.deviceGuitarInputGain) {
                updateInputGainControlsFromEngine()
            } else if (paramID == EngineInterfaceParamIDs.deviceBatteryLevel) {
                // A non-int battery level is ignored, but the call still returns success.
                if (value.type == ParamValue.ValueType.intType) {
                    updateBatteryUI(value.i)
                }
            } else if (paramID == EngineInterfaceParamIDs.firmwareUpdateStarted){
                val mainHandler = Handler(context.mainLooper)
                // When a firmware update starts, both the reboot graphic and the whole panel are
                // hidden.
                mainHandler.post {
                    rebootView!!.visibility = View.INVISIBLE

                    this.visibility = View.INVISIBLE
                }
            } else if (paramID == EngineInterfaceParamIDs.wirelessMode || paramID == EngineInterfaceParamIDs.wirelessChannel) {
                updateWirelessSettingsFromEngine()
            } else if (paramID == EngineInterfaceParamIDs.dIModeActive) {
                // the Record Dry checkbox shows it
            }
            else {
                Log.d(classIdentifier, "!!!THRSystemView.setParamValue: Logic Error: received unknown paramID for $groupID and $paramID")
                return EngineInterfaceError.unknownParamID
            }
        } else {
            Log.d(classIdentifier, "!!!THRSystemView.setParamValue: Logic Error: received unknown groupID for $groupID and $paramID")
            return EngineInterfaceError.unknownGroupID
        }

        return EngineInterfaceError.success
    }

    /**
     * Returns the live list, which is empty until configure() has run.
     */
    override fun getParamDefs(): List<ParamDef> {
        return this.paramDefs
    }

    override fun getUniqueIdentifier(): String {
        // Same value for the whole life of this instance.
        return this.uuid
    }

    override fun rowCountChanged(rowCount: Int, childID: String) {

    }

    override fun processPostRegistration() {}

    override fun getParamValue(groupID: String, paramID: String): ParamValue? {
        // this view is not currently being used to get param values from the engine
        return null
    }
}
