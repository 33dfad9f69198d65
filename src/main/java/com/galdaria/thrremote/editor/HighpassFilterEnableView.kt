/*
 * A two-position switch control that mirrors one integer engine parameter, named by a group ID and
 * param ID, and can show a MIDI-assign launcher. configure inflates the layout, finds the child
 * views by tag and registers this view with the shared ParamValueServer. It must run before
 * indexChanged, which otherwise only logs. Switch moves go out through indexChanged as 0 or 1.
 * Engine changes come in through setParamValue or updateValuesFromEngine, and both post their view
 * updates to the main looper.
 */
package com.galdaria.thrremote.editor

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.galdaria.androidcommon.engineInterface.EngineInterfaceError
import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs
import com.galdaria.androidcommon.engineInterface.MidiControlManager
import com.galdaria.androidcommon.engineInterface.ParamDef
import com.galdaria.androidcommon.engineInterface.ParamValueContainerInterface
import com.galdaria.androidcommon.engineInterface.ParamValueServer
import com.galdaria.androidcommon.interfaces.IndexInterface
import com.galdaria.androidcommon.uicontrols.DataMidiAssignModeDeviceSpecific
import com.galdaria.androidcommon.uicontrols.MidiAssignViewLauncher
import com.galdaria.androidcommon.uicontrols.SwitchConfigurationData
import com.galdaria.androidcommon.uicontrols.SwitchView
import com.galdaria.jni.ParamValue
import com.galdaria.thrremote.R

import java.util.UUID

/**
 * Most of the send-side interface methods are deliberate no-ops, because each switch change is
 * written to the server as soon as it happens.
 */
class HighpassFilterEnableView : FrameLayout, IndexInterface, ParamValueContainerInterface {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    private val classIdentifier = "HighpassFilterEnableView"

    /**
     * Tags are matched with findViewWithTag in the inflated layout. The layout must tag a
     * SwitchView with "0", or the non-null cast in configure throws.
     */
    private val switchViewTag = "0"
    private var switchView : SwitchView? = null
    //midi cc view launcher
    private val midiAssignViewLauncherTag = "25"
    /**
     * Null when MIDI control was not requested or the layout has no view tagged "25". Every use
     * goes through a safe call, so both cases are tolerated.
     */
    private var midiAssignViewLauncher : MidiAssignViewLauncher? = null

    /**
     * Empty until configure runs. setParamValue compares incoming IDs against these two fields,
     * and indexChanged writes to them.
     */
    private var groupID : String = ""
    private var paramID : String = ""

    /**
     * Can be called more than once. Old child views are removed, and any earlier registration is
     * dropped before the ParamDefs are rebuilt, so nothing piles up across calls.
     */
    fun configure(childViewResourceID : Int, switchConfigurationData : SwitchConfigurationData,
                  groupID : String, paramID : String, supportsMidiControl : Boolean) {
        removeAllViews()
        // Inflated with no parent and then added, so each call replaces the single child left by
        // removeAllViews.
        val localViewRoot = inflate(context, childViewResourceID, null) as ConstraintLayout
        addView(localViewRoot)

        this.groupID = groupID
        this.paramID = paramID

        switchView = localViewRoot.findViewWithTag<View>(switchViewTag) as SwitchView
        val orderedIndicesArray = ArrayList<Int>()
        orderedIndicesArray.add(0)
        orderedIndicesArray.add(1)
        switchView?.configure(switchConfigurationData)

        if (supportsMidiControl) {
            // A nullable cast is used here, unlike for the switch, so a missing launcher only logs
            // and does not crash.
            midiAssignViewLauncher = localViewRoot.findViewWithTag<View>(midiAssignViewLauncherTag) as MidiAssignViewLauncher?
            if(midiAssignViewLauncher == null) {
                Log.d(classIdentifier, "!!!HighpassFilterEnableView.configure: could not find view with midiAssignViewLauncherTag in resource for received resource ID. MidiAssign " +
                        "functionality was requested, but will not function!!!")
            } else {
                midiAssignViewLauncher?.configure(R.layout.view_midi_assign, DataMidiAssignModeDeviceSpecific(this.groupID,
                        this.paramID, "Highpass Enable"))
            }
        } else {
            midiAssignViewLauncher = null
        }

        // On a repeat call, the view unregisters first and then clears paramDefs, so the list
        // below holds only this call's IDs.
        if (isRegistered) {
            ParamValueServer.sharedInstance().unregister(this)
            paramDefs.clear()
        }

        // getParamDefs hands this list to the server. Each pair here has a branch in
        // setParamValue, and the MIDI-assign pair is added only when MIDI control is supported.
        paramDefs.add(ParamDef(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.engineInterfaceConnectedToDevice))
        //need to update our view's values when a different preset was selected
        paramDefs.add(ParamDef(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.presetDidChange))
        paramDefs.add(ParamDef(groupID, paramID))
        if (supportsMidiControl) {
            paramDefs.add(ParamDef(EngineInterfaceParamIDs.appSideExclusive, EngineInterfaceParamIDs.midiAssignModeActive))
        }
        // Registration happens only after paramDefs is fully built, so the server sees the
        // complete list.
        ParamValueServer.sharedInstance().register(this)
        isRegistered = true

        //take focus when touched
        setOnTouchListener(object : OnTouchListener {
            // Returning false leaves the event unconsumed, so the view's normal touch handling
            // still runs after focus is taken.
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                requestFocus()
                return false
            }
        })
        // Set last, so indexChanged accepts switch changes only after all setup above has
        // finished.
        isConfigured = true
    }


//Registration
    //ParamValueContainerInterface
    private val paramDefs : ArrayList<ParamDef> = ArrayList()
    /**
     * Returns the live list, not a copy, and configure clears and refills the same instance.
     */
    override fun getParamDefs() : MutableList<ParamDef> {
        return paramDefs
    }
    private var isRegistered = false
    private var isConfigured = false
    /**
     * Random per instance and fixed for its lifetime. It is what getUniqueIdentifier reports to
     * the server.
     */
    private val uuid = UUID.randomUUID().toString()

    override fun getUniqueIdentifier() : String {
        return uuid
    }

    /**
     * Call this when the view is discarded, so the server stops delivering values to it.
     */
    fun prepareForDestruction() {
        ParamValueServer.sharedInstance().unregister(this)
    }

    override fun processPostRegistration() {
        //No further initialization needed.
    }


    //Midi assign view launcher view visibility functions.
    private fun showMidiAssignViewLauncher() {
        if(midiAssignViewLauncher != null) {
            midiAssignViewLauncher?.visibility = View.VISIBLE
        }
    }
    private fun hideMidiAssignViewLauncher() {
        if(midiAssignViewLauncher != null) {
            midiAssignViewLauncher?.visibility = View.INVISIBLE
        }
    }


//Sending to engine
    //IndexInterface
    override fun getCurrentIndexUsingChildID(childID : String) : Int {
        // Returns -1 for every childID.
        return -1
    }

    /**
     * Any positive index sends 1, and zero or a negative index sends 0. For example, index 1 sends
     * ParamValue(1) and index 0 sends ParamValue(0).
     */
    override fun indexChanged(index: Int, childID: String) {
        if(!isConfigured) {
            Log.d(classIdentifier, "!!!HighpassFilterEnableView.indexChanged: Logic Error. This object is not yet configured!!!")
            return
        }
        //re-route to ValueContainerInterface processing
        if(index > 0) {
            ParamValueServer.sharedInstance().setParamValue(groupID, paramID, ParamValue(1))
        } else {
            ParamValueServer.sharedInstance().setParamValue(groupID, paramID, ParamValue(0))
        }
    }

    override fun releaseCapture() {
        //for this custom view we can ignore when the app orders the view to release capture.
    }

    /**
     * Capture is granted for every childID.
     */
    override fun requestCaptureUsingChildID(childID : String) : Boolean {
        return true
    }

    override fun sendValuesToEngine() {
        //values are sent to engine immediately when they change in this case. No need to send all
        // values to the engine again.
    }

    //ParamValueContainerInterface
    override fun getParamValue(groupID : String, paramID : String) : ParamValue? {
        //no use for this function in this case. IndexInterface implementation takes care of
        // sending changed values to the engine.
        return null
    }

    override fun setEditState(editState : ParamValueContainerInterface.ParamValueEditState) {
        //no use for this function in this case. IndexInterface implementation takes care of
        // sending changed values to the engine.
        return
    }


//Receiving from engine
    //ParamValueContainerInterface
    override fun updateValuesFromEngine() {
        // The engine value is read as an int and reduced to a switch position. For example, 3
        // gives index 1, while 0 or -2 gives index 0.
        val engineValue = ParamValueServer.sharedInstance().getEngineValue(groupID, paramID,
                ParamValue.ValueType.intType).i
        var theSwitchIndex = 0
        if (engineValue > 0) {
            theSwitchIndex = 1
        }
        // Posting to the main looper keeps the view changes on the UI thread, whatever thread
        // calls this.
        Handler(context.getMainLooper()).post(object : Runnable {
            override fun run() {
                switchView?.setSwitchIndex(theSwitchIndex)
                // The launcher's visibility is refreshed together with the switch, from
                // MidiControlManager's current state, so a preset change also resyncs it.
                if (MidiControlManager.sharedInstance().midiAssignModeActive) {
                    midiAssignViewLauncher?.visibility = View.VISIBLE
                } else {
                    midiAssignViewLauncher?.visibility = View.INVISIBLE
                }
            }
        })
    }

    /**
     * Dispatches on the incoming IDs. It returns wrongValueType when a known ID carries the wrong
     * type, unknownGroupID for unhandled IDs, and success otherwise.
     */
    override fun setParamValue(groupID : String, paramID : String, value : ParamValue,
                               deviceTriggered : Boolean) : Int {
        if(groupID == EngineInterfaceParamIDs.systemState) {
            if(paramID == EngineInterfaceParamIDs.engineInterfaceConnectedToDevice) {
                if(value.type != ParamValue.ValueType.boolType) {
                    Log.d(classIdentifier, "!!!HighpassFilterEnableView.setParamValue: received wrong value type for $groupID and $paramID")
                    return EngineInterfaceError.wrongValueType
                }
                // A connection change with a bool value takes no action and returns success.
                val isConnected = value.b
                //NO Action taken for now
            } else if(paramID == EngineInterfaceParamIDs.presetDidChange) {
                // After a preset change, this re-reads this view's own parameter from the engine
                // rather than waiting for a separate value message.
                updateValuesFromEngine()
            }
        } else if((groupID == this.groupID) && (paramID == this.paramID)) {
            //value received for our groupID and paramID
            if(value.type != ParamValue.ValueType.intType) {
                Log.d(classIdentifier, "!!!HighpassFilterEnableView.setParamValue: received wrong value type for $groupID and $paramID")
                return EngineInterfaceError.wrongValueType
            }
            Handler(context.getMainLooper()).post(object : Runnable {
                override fun run() {
                    // The raw int is passed through as the switch index. For example, value 1
                    // selects index 1 and value 0 selects index 0.
                    switchView?.setSwitchIndex(value.i)
                }
            })
        //The app needs to know when to show the MIDI assign view launcher
        } else if(paramID == EngineInterfaceParamIDs.midiAssignModeActive &&
                groupID == EngineInterfaceParamIDs.appSideExclusive) {
            if(value.type != ParamValue.ValueType.boolType) {
                Log.d(classIdentifier, "!!!HighpassFilterEnableView.setParamValue:" +
                        "value type is not expected type Boolean!!!")
                return EngineInterfaceError.wrongValueType
            }
            Handler(context.mainLooper).post(object : Runnable {
                override fun run() {
                    // True shows the launcher and false makes it INVISIBLE. If no launcher exists,
                    // both calls do nothing.
                    if(value.b) {
                        showMidiAssignViewLauncher()
                    } else {
                        hideMidiAssignViewLauncher()
                    }
                }
            })
        } else {
            // Any systemState param other than the two above falls through to success, not to this
            // branch.
            Log.d(classIdentifier, "!!!HighpassFilterEnableView.setParamValue: " +
                    "Logic Error: received unknown param for $groupID and $paramID")
            return EngineInterfaceError.unknownGroupID
        }
        return EngineInterfaceError.success
    }
//End Registration
}
