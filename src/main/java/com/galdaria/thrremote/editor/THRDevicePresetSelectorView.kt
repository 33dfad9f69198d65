/*
 * Shows five preset selectors, one per device preset. It keeps their highlight, the view's dimming
 * and the MIDI-assign overlays in step with engine state. Each constructor inflates the layout,
 * wires the buttons and assign launchers, and then registers the view with the shared
 * ParamValueServer for three parameters. Engine callbacks arrive through setParamValue or
 * updateValuesFromEngine, and every UI change they cause is posted to the main looper.
 * setPresetIndex is the one place that moves the highlight, and it can also push the chosen index
 * to the engine on a background thread.
 */
package com.galdaria.thrremote.editor

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.galdaria.androidcommon.engineInterface.EngineInterfaceError
import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs
import com.galdaria.androidcommon.engineInterface.MidiControlManager
import com.galdaria.androidcommon.engineInterface.ParamDef
import com.galdaria.androidcommon.engineInterface.ParamValueContainerInterface
import com.galdaria.androidcommon.engineInterface.ParamValueServer
import com.galdaria.androidcommon.uicontrols.DataMidiAssignModeDevicePresetIndex
import com.galdaria.androidcommon.uicontrols.MidiAssignViewLauncher
import com.galdaria.androidcommon.utilities.EngineInterfaceUtils
import com.galdaria.jni.ParamValue
import com.galdaria.thrremote.R
import java.util.UUID

/**
 * Implements ParamValueContainerInterface so that ParamValueServer can push values into the view
 * by group and parameter ID, and can identify it by its UUID.
 */
class THRDevicePresetSelectorView : ConstraintLayout,
    ParamValueContainerInterface {

    /**
     * Tag passed to Log.d for every message this view logs.
     */
    private val classIdentifier = "THRDevicePresetSelectorView"
    /**
     * Each launcher is nullable because findViewById returns null when the inflated layout lacks
     * that ID. Every later call on a launcher uses a safe call, so a missing launcher is skipped.
     */
    private var assignViewLauncher1: MidiAssignViewLauncher? = null
    private var assignViewLauncher2: MidiAssignViewLauncher? = null
    private var assignViewLauncher3: MidiAssignViewLauncher? = null
    private var assignViewLauncher4: MidiAssignViewLauncher? = null
    private var assignViewLauncher5: MidiAssignViewLauncher? = null
    /**
     * Buttons are nullable for the same reason. A missing button simply gets no click listener and
     * is never enabled or disabled.
     */
    private var button1: Button? = null
    private var button2: Button? = null
    private var button3: Button? = null
    private var button4: Button? = null
    private var button5: Button? = null
    /**
     * The five preset labels in fixed order. A label's position in this list is the preset index
     * that setPresetIndex compares against, so the order of the IDs below must match the presets.
     */
    private var selectors: List<TextView>
    /**
     * -1 means no preset is selected. It is the starting value and is written again when the
     * device disconnects.
     */
    private var currentPresetIndex = -1

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Basic object functions

    constructor(context: Context) : super(context) {
        // Inflating with this view as the root attaches the layout's children here, which is what
        // lets the findViewById calls below locate them.
        LayoutInflater.from(context).inflate(R.layout.view_device_preset_selector, this)
        selectors = listOf(findViewById(R.id.textView1),
                           findViewById(R.id.textView2),
                           findViewById(R.id.textView3),
                           findViewById(R.id.textView4),
                           findViewById(R.id.textView5)
                          )
        assignViewLauncher1 = findViewById(R.id.assign_launcher_1)
        assignViewLauncher2 = findViewById(R.id.assign_launcher_2)
        assignViewLauncher3 = findViewById(R.id.assign_launcher_3)
        assignViewLauncher4 = findViewById(R.id.assign_launcher_4)
        assignViewLauncher5 = findViewById(R.id.assign_launcher_5)
        // The check is all or nothing. If any launcher is missing, none are configured, but the
        // launchers that were found keep their references and are still shown and hidden later.
        if(assignViewLauncher1 == null || assignViewLauncher2 == null || assignViewLauncher3 == null || assignViewLauncher4 == null || assignViewLauncher5 == null) {
            Log.d(classIdentifier, "!!!THRDevicePresetSelectorView.configure: one or more MidiAssignLaunchers could not be found. Midi assign functionality will be inactive for one or more buttons!!!")
        } else {
            // Indices passed here are zero-based and match the selector positions, so launcher 1
            // is tied to preset index 0.
            assignViewLauncher1?.configure(R.layout.view_midi_assign, DataMidiAssignModeDevicePresetIndex(0, "Preset 1 Button"))
            assignViewLauncher2?.configure(R.layout.view_midi_assign, DataMidiAssignModeDevicePresetIndex(1, "Preset 2 Button"))
            assignViewLauncher3?.configure(R.layout.view_midi_assign, DataMidiAssignModeDevicePresetIndex(2, "Preset 3 Button"))
            assignViewLauncher4?.configure(R.layout.view_midi_assign, DataMidiAssignModeDevicePresetIndex(3, "Preset 4 Button"))
            assignViewLauncher5?.configure(R.layout.view_midi_assign, DataMidiAssignModeDevicePresetIndex(4, "Preset 5 Button"))
        }
        // Each button gets its own listener object, built with a reference to this view.
        button1 = findViewById<Button>(R.id.preset_button_1)
        button1?.also {
            it.setOnClickListener(THRDevicePresetSelectorViewClosure(this))
        }
        button2 = findViewById<Button>(R.id.preset_button_2)
        button2?.also {
            it.setOnClickListener(THRDevicePresetSelectorViewClosure2(this))
        }
        button3 = findViewById<Button>(R.id.preset_button_3)
        button3?.also {
            it.setOnClickListener(THRDevicePresetSelectorViewClosure3(this))
        }
        button4 = findViewById<Button>(R.id.preset_button_4)
        button4?.also {
            it.setOnClickListener(THRDevicePresetSelectorViewClosure4(this))
        }
        button5 = findViewById<Button>(R.id.preset_button_5)
        button5?.also {
            it.setOnClickListener(THRDevicePresetSelectorViewClosure5(this))
        }

        // A random ID per instance lets the server tell several selector views apart.
        uuid = UUID.randomUUID().toString()

        // The three parameters are device connection state, the preset-changed notice and whether
        // MIDI assign mode is on. setParamValue handles exactly these.
        paramDefs = mutableListOf(
                                  ParamDef(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.engineInterfaceConnectedToDevice),
                                  ParamDef(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.presetDidChange),
                                  ParamDef(EngineInterfaceParamIDs.appSideExclusive, EngineInterfaceParamIDs.midiAssignModeActive)
                                 )
        // Registration comes after uuid and paramDefs are assigned, so both getters return set
        // values once the server holds this object.
        ParamValueServer.sharedInstance().register(this)
        // Makes the view focusable in touch mode, and installs a touch listener object built with
        // this view.
        isFocusableInTouchMode = true
        setOnTouchListener(THRDevicePresetSelectorViewClosure6(this))
    }

    /**
     * Constructor used when the view is inflated from XML. Its setup matches the single-argument
     * constructor step for step, so any change to one must be copied into all three.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_device_preset_selector, this)
        selectors = listOf(findViewById(R.id.textView1),
                           findViewById(R.id.textView2),
                           findViewById(R.id.textView3),
                           findViewById(R.id.textView4),
                           findViewById(R.id.textView5)
                          )
        assignViewLauncher1 = findViewById(R.id.assign_launcher_1)
        assignViewLauncher2 = findViewById(R.id.assign_launcher_2)
        assignViewLauncher3 = findViewById(R.id.assign_launcher_3)
        assignViewLauncher4 = findViewById(R.id.assign_launcher_4)
        assignViewLauncher5 = findViewById(R.id.assign_launcher_5)
        if(assignViewLauncher1 == null || assignViewLauncher2 == null || assignViewLauncher3 == null || assignViewLauncher4 == null || assignViewLauncher5 == null) {
            Log.d(classIdentifier, "!!!THRDevicePresetSelectorView.configure: one or more MidiAssignLaunchers could not be found. Midi assign functionality will be inactive for one or more buttons!!!")
        } else {
            assignViewLauncher1?.configure(R.layout.view_midi_assign, DataMidiAssignModeDevicePresetIndex(0, "Preset 1 Button"))
            assignViewLauncher2?.configure(R.layout.view_midi_assign, DataMidiAssignModeDevicePresetIndex(1, "Preset 2 Button"))
            assignViewLauncher3?.configure(R.layout.view_midi_assign, DataMidiAssignModeDevicePresetIndex(2, "Preset 3 Button"))
            assignViewLauncher4?.configure(R.layout.view_midi_assign, DataMidiAssignModeDevicePresetIndex(3, "Preset 4 Button"))
            assignViewLauncher5?.configure(R.layout.view_midi_assign, DataMidiAssignModeDevicePresetIndex(4, "Preset 5 Button"))
        }
        button1 = findViewById<Button>(R.id.preset_button_1)
        button1?.also {
            it.setOnClickListener(THRDevicePresetSelectorViewClosure(this))
        }
        button2 = findViewById<Button>(R.id.preset_button_2)
        button2?.also {
            it.setOnClickListener(THRDevicePresetSelectorViewClosure2(this))
        }
        button3 = findViewById<Button>(R.id.preset_button_3)
        button3?.also {
            it.setOnClickListener(THRDevicePresetSelectorViewClosure3(this))
        }
        button4 = findViewById<Button>(R.id.preset_button_4)
        button4?.also {
            it.setOnClickListener(THRDevicePresetSelectorViewClosure4(this))
        }
        button5 = findViewById<Button>(R.id.preset_button_5)
        button5?.also {
            it.setOnClickListener(THRDevicePresetSelectorViewClosure5(this))
        }

        uuid = UUID.randomUUID().toString()

        paramDefs = mutableListOf(
                                  ParamDef(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.engineInterfaceConnectedToDevice),
                                  ParamDef(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.presetDidChange),
                                  ParamDef(EngineInterfaceParamIDs.appSideExclusive, EngineInterfaceParamIDs.midiAssignModeActive)
                                 )
        ParamValueServer.sharedInstance().register(this)
        isFocusableInTouchMode = true
        setOnTouchListener(THRDevicePresetSelectorViewClosure6(this))
    }

    /**
     * Constructor for XML inflation with a default style attribute, with the same setup as the
     * other two.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_device_preset_selector, this)
        selectors = listOf(findViewById(R.id.textView1),
                           findViewById(R.id.textView2),
                           findViewById(R.id.textView3),
                           findViewById(R.id.textView4),
                           findViewById(R.id.textView5)
                          )
        assignViewLauncher1 = findViewById(R.id.assign_launcher_1)
        assignViewLauncher2 = findViewById(R.id.assign_launcher_2)
        assignViewLauncher3 = findViewById(R.id.assign_launcher_3)
        assignViewLauncher4 = findViewById(R.id.assign_launcher_4)
        assignViewLauncher5 = findViewById(R.id.assign_launcher_5)
        if(assignViewLauncher1 == null || assignViewLauncher2 == null || assignViewLauncher3 == null || assignViewLauncher4 == null || assignViewLauncher5 == null) {
            Log.d(classIdentifier, "!!!THRDevicePresetSelectorView.configure: one or more MidiAssignLaunchers could not be found. Midi assign functionality will be inactive for one or more buttons!!!")
        } else {
            assignViewLauncher1?.configure(R.layout.view_midi_assign, DataMidiAssignModeDevicePresetIndex(0, "Preset 1 Button"))
            assignViewLauncher2?.configure(R.layout.view_midi_assign, DataMidiAssignModeDevicePresetIndex(1, "Preset 2 Button"))
            assignViewLauncher3?.configure(R.layout.view_midi_assign, DataMidiAssignModeDevicePresetIndex(2, "Preset 3 Button"))
            assignViewLauncher4?.configure(R.layout.view_midi_assign, DataMidiAssignModeDevicePresetIndex(3, "Preset 4 Button"))
            assignViewLauncher5?.configure(R.layout.view_midi_assign, DataMidiAssignModeDevicePresetIndex(4, "Preset 5 Button"))
        }
        button1 = findViewById<Button>(R.id.preset_button_1)
        button1?.also {
            it.setOnClickListener(THRDevicePresetSelectorViewClosure(this))
        }
        button2 = findViewById<Button>(R.id.preset_button_2)
        button2?.also {
            it.setOnClickListener(THRDevicePresetSelectorViewClosure2(this))
        }
        button3 = findViewById<Button>(R.id.preset_button_3)
        button3?.also {
            it.setOnClickListener(THRDevicePresetSelectorViewClosure3(this))
        }
        button4 = findViewById<Button>(R.id.preset_button_4)
        button4?.also {
            it.setOnClickListener(THRDevicePresetSelectorViewClosure4(this))
        }
        button5 = findViewById<Button>(R.id.preset_button_5)
        button5?.also {
            it.setOnClickListener(THRDevicePresetSelectorViewClosure5(this))
        }

        uuid = UUID.randomUUID().toString()

        paramDefs = mutableListOf(
                                  ParamDef(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.engineInterfaceConnectedToDevice),
                                  ParamDef(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.presetDidChange),
                                  ParamDef(EngineInterfaceParamIDs.appSideExclusive, EngineInterfaceParamIDs.midiAssignModeActive)
                                 )
        ParamValueServer.sharedInstance().register(this)
        isFocusableInTouchMode = true
        setOnTouchListener(THRDevicePresetSelectorViewClosure6(this))
    }

    /**
     * Applies one color resource to all five labels, then asks each launcher that was found to
     * refresh from the engine. It must be called after construction, because the labels only exist
     * once the layout is inflated.
     */
    fun configure(  presetButtonColorResourceID: Int ) {
        for(index in selectors.indices) {
            selectors[index].setTextColor(context.resources.getColor(presetButtonColorResourceID))
        }

        assignViewLauncher1?.updateValuesFromEngine()
        assignViewLauncher2?.updateValuesFromEngine()
        assignViewLauncher3?.updateValuesFromEngine()
        assignViewLauncher4?.updateValuesFromEngine()
        assignViewLauncher5?.updateValuesFromEngine()
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Preset functions

    internal fun setPresetIndex(presetIndex: Int, alsoSendToEngine: Boolean) {

        // Stored before the loop, so the field holds the requested index even when it matches no
        // label.
        currentPresetIndex = presetIndex

        // Example: presetIndex 2 gives label 2 full opacity and labels 0, 1, 3 and 4 an alpha of
        // 0.4. With -1, or any value outside 0 to 4, every label is dimmed and none is
        // highlighted.
        for(index in selectors.indices) {
            if(index == presetIndex) {
                selectors[index].alpha = 1.0f
            } else {
                selectors[index].alpha = 0.4f
            }
        }

        // The engine call runs in a new thread each time, so the calling thread, usually the UI
        // thread, does not wait for it. Two fast calls start two threads with no ordering between
        // them.
        if(alsoSendToEngine) {
            val thread = Thread(THRDevicePresetSelectorViewSetPresetIndexClosure(presetIndex))
            thread.start()
        }

    }

    private fun updateDevicePresetIndexWithEngineValue() {
        // Returns quietly when the engine gives no value. The type check below also drops a value
        // that came back with a type other than int.
        val paramValue = ParamValueServer.sharedInstance().getEngineValue(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.currentDevicePresetIndex, ParamValue.ValueType.intType) ?: return
        if(paramValue.type != ParamValue.ValueType.intType) {
            return
        }
        // Passes false because this index came from the engine, and sending it back would only
        // echo it.
        setPresetIndex(paramValue.i, false)
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // MidiAssign Functions

    private fun showMidiAssignViewLaunchers() {
        // Shows the assign overlays and disables every preset button, so taps while assigning do
        // not change the preset.
        assignViewLauncher1?.visibility = View.VISIBLE
        assignViewLauncher2?.visibility = View.VISIBLE
        assignViewLauncher3?.visibility = View.VISIBLE
        assignViewLauncher4?.visibility = View.VISIBLE
        assignViewLauncher5?.visibility = View.VISIBLE
        button1?.also { it.isEnabled = false }
        button2?.also { it.isEnabled = false }
        button3?.also { it.isEnabled = false }
        button4?.also { it.isEnabled = false }
        button5?.also { it.isEnabled = false }
    }

    private fun hideMidiAssignViewLaunchers() {
        // INVISIBLE rather than GONE keeps the launchers' layout space, so the buttons do not
        // shift when assign mode toggles.
        assignViewLauncher1?.visibility = View.INVISIBLE
        assignViewLauncher2?.visibility = View.INVISIBLE
        assignViewLauncher3?.visibility = View.INVISIBLE
        assignViewLauncher4?.visibility = View.INVISIBLE
        assignViewLauncher5?.visibility = View.INVISIBLE
        button1?.also { it.isEnabled = true }
        button2?.also { it.isEnabled = true }
        button3?.also { it.isEnabled = true }
        button4?.also { it.isEnabled = true }
        button5?.also { it.isEnabled = true }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // ParamValueContainerInterface functions

    private val uuid: String
    private val paramDefs: List<ParamDef>

    /**
     * Returns the per-instance UUID created in the constructor.
     */
    override fun getUniqueIdentifier(): String {
        return uuid
    }

    /**
     * Returns the fixed list of three parameters that this view subscribes to.
     */
    override fun getParamDefs(): List<ParamDef> {
        return paramDefs
    }

    /**
     * Sorts incoming values first by group, then by parameter. It returns
     * EngineInterfaceError.success, or an error code when the type is wrong or the group is not
     * handled. Any UI work is posted, so the return happens before the change is drawn.
     */
    override fun setParamValue(groupID: String, paramID: String, value: ParamValue, valueIsEcho: Boolean): Int {

        if(groupID == EngineInterfaceParamIDs.systemState) {
            when(paramID) {
                EngineInterfaceParamIDs.engineInterfaceConnectedToDevice -> {
                    // A non-bool value is rejected before anything is posted, so the view keeps
                    // its current state.
                    if(value.type != ParamValue.ValueType.boolType) {
                        Log.d(classIdentifier, "!!!DevicePresetSelectorView.setParamValue: received wrong value type for $groupID and $paramID")
                        return EngineInterfaceError.wrongValueType
                    }
                    // The flag is read on the calling thread and captured. The view properties
                    // themselves are changed only in the block posted to the main looper.
                    val isConnected = value.b
                    Handler(context.mainLooper).post {
                        if(isConnected ) {
                            alpha = 1.0f
                            updateDevicePresetIndexWithEngineValue()
                        } else {
                            alpha = 0.4f
                            // On disconnect the whole view is dimmed to 0.4 and the highlight is
                            // cleared with index -1, without sending anything to the engine.
                            setPresetIndex(-1, false)
                        }
                    }
                }
                // The value carried by this notice is ignored. The view re-reads
                // currentDevicePresetIndex from the engine instead, and does so on the main
                // thread.
                EngineInterfaceParamIDs.presetDidChange -> {
                    Handler(context.mainLooper).post {
                        updateDevicePresetIndexWithEngineValue()
                    }
                }
                else -> {
                    //just ignore
                }
            }
        } else if(paramID == EngineInterfaceParamIDs.midiAssignModeActive && groupID == EngineInterfaceParamIDs.appSideExclusive) {
            // The same bool check applies to the assign-mode flag. If it fails, the overlays stay
            // as they are.
            if(value.type != ParamValue.ValueType.boolType) {
                Log.d(classIdentifier, "!!!KnobView.setParamValue:value type is not expected type Float!!!" )
                return EngineInterfaceError.wrongValueType
            }
            // Posting the block keeps overlay visibility and button enabling on the UI thread,
            // whichever thread delivered the value.
            Handler(context.mainLooper).post {
                if(value.b) {
                    showMidiAssignViewLaunchers()
                } else {
                    hideMidiAssignViewLaunchers()
                }
            }
        } else {
            // This branch is reached by any group other than systemState, and also by
            // appSideExclusive with a parameter other than midiAssignModeActive. Both return
            // unknownGroupID.
            Log.d(classIdentifier, "!!!EditorView.setParamValue: Logic Error: received unknown param for $groupID and $paramID" )
            return EngineInterfaceError.unknownGroupID
        }

        return EngineInterfaceError.success
    }

    /**
     * The view exposes no values of its own, so every query gets null.
     */
    override fun getParamValue(groupID: String, paramID: String): ParamValue? {
        //not supported, just return null
        return null
    }

    /**
     * Registration needs no follow-up for this view.
     */
    override fun processPostRegistration() {
        //nothing to be done here
    }

    /**
     * Rebuilds the view's state from the engine. The connection flag is read on the calling
     * thread, then dimming, preset highlight and assign overlays are set on the main thread.
     * Unlike the disconnect callback, this path does not clear the highlight when the device is
     * disconnected. It only dims the view.
     */
    override fun updateValuesFromEngine() {
        val connectedToDevice = EngineInterfaceUtils.isConnectedToDevice()
        Handler(context.mainLooper).post {
            if(connectedToDevice) {
                alpha = 1.0f
                updateDevicePresetIndexWithEngineValue()
            } else {
                alpha = 0.4f
            }
            // The assign-mode state is read from the MidiControlManager singleton inside the
            // posted block, so it reflects the value at the time the block runs.
            if(MidiControlManager.sharedInstance().midiAssignModeActive) {
                showMidiAssignViewLaunchers()
            } else {
                hideMidiAssignViewLaunchers()
            }
        }
    }

    /**
     * The view pushes nothing on request. Preset changes reach the engine only through
     * setPresetIndex.
     */
    override fun sendValuesToEngine() {
        //not supported in this view, do nothing
    }

    /**
     * The edit state does not change how this view behaves.
     */
    override fun setEditState(state: ParamValueContainerInterface.ParamValueEditState) {
        //not supported in this view, do nothing
    }

}
