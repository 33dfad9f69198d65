/*
 * Turns taps on an inflated button into a tempo value and shows or hides a MIDI-assign launcher.
 * configure must run first: it inflates the layout, wires the button and, when MIDI control is
 * wanted, registers this view with ParamValueServer for two app-side parameters. Each tap after
 * the first measures the gap since the previous tap, clamps it and writes it as the system tempo.
 * Server callbacks arrive through setParamValue and updateValuesFromEngine, which post their UI
 * changes to the main looper.
 */
package com.galdaria.androidcommon.uicontrols

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout
import android.widget.ImageButton

import androidx.constraintlayout.widget.ConstraintLayout

import com.galdaria.androidcommon.engineInterface.EngineInterfaceError
import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs
import com.galdaria.androidcommon.engineInterface.MidiControlManager
import com.galdaria.androidcommon.engineInterface.ParamDef
import com.galdaria.androidcommon.engineInterface.ParamValueContainerInterface
import com.galdaria.androidcommon.engineInterface.ParamValueServer
import com.galdaria.jni.ParamValue
import com.galdaria.thrremote.R

import java.util.UUID

class TapTempoView : FrameLayout, ParamValueContainerInterface {
    private val classIdentifier = "TapTempoView"
    private val tapButtonTag = "0"
    private val midiAssignViewLauncherTag = "25"
    /**
     * Sentinel meaning no tap has been recorded yet; lastSystemTimeMS starts at this value.
     */
    private val startingLastSystemTime =  -1L
    private val deltaThresholdMSecs = 2000L //anytime beyond this amount we will reset the tap detection
    private val minTapMS = 110L//min valid value for tempo, and time between taps
    private val maxTapMS = 1000L //max valid value for tempo, and time between taps
    /**
     * One animation instance is shared by local taps and MIDI-triggered presses.
     */
    private val tapButtonAnimationPressed = AlphaAnimation(1.0f, .4f)
    private var lastSystemTimeMS = startingLastSystemTime
    private var isRegistered = false
    private var tapButton : ImageButton? = null
    private val uuid:String = UUID.randomUUID().toString()
    private val paramDefs = ArrayList<ParamDef>()
    private var midiAssignViewLauncher : MidiAssignViewLauncher? = null
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * The inflated root must be a ConstraintLayout holding an ImageButton tagged tapButtonTag, or
     * the casts throw. Calling it again replaces all child views.
     */
    fun configure(childViewResourceID:Int, supportsMidiControl:Boolean){
        this.removeAllViews()
        val newView = View.inflate(context, childViewResourceID, null) as ConstraintLayout
        this.addView(newView)
        tapButton = newView.findViewWithTag<View>(tapButtonTag) as ImageButton
        tapButton?.setOnClickListener {
            processTempoTap()
            tapButton?.startAnimation(tapButtonAnimationPressed)
        }
        if(supportsMidiControl) {
            midiAssignViewLauncher = newView.findViewWithTag<MidiAssignViewLauncher>(midiAssignViewLauncherTag)
            if(midiAssignViewLauncher == null) Log.d(classIdentifier,"!!!TapTempoView.configure: could not find view with midiAssignViewLauncherTag in resource for received resource ID. MidiAssign functionality was requested, but will not function!!!")
            else {
                midiAssignViewLauncher!!.configure(R.layout.view_midi_assign,
                    DataMidiAssignModeDeviceSpecific(
                        EngineInterfaceParamIDs.systemState,
                        EngineInterfaceParamIDs.tempo,"Tap Tempo"))
            }
        }
        else midiAssignViewLauncher = null

        // Registration follows the MIDI flag. With no MIDI it unregisters if registered; with MIDI
        // it registers if not yet registered; otherwise it only refreshes the launcher's
        // visibility from MidiControlManager, which does nothing when the launcher is null.
        if(!supportsMidiControl && isRegistered){
            ParamValueServer.sharedInstance().unregister(this)
            isRegistered = false
        }
        else if(supportsMidiControl && !isRegistered){ //do param registration
            // The list is rebuilt before register because getParamDefs returns this same list to
            // the server.
            paramDefs.clear()
            paramDefs.add(ParamDef(EngineInterfaceParamIDs.appSideExclusive,EngineInterfaceParamIDs.midiAssignModeActive))
            paramDefs.add(ParamDef(EngineInterfaceParamIDs.appSideExclusive,EngineInterfaceParamIDs.tapTempoPressMidiTriggered))
            ParamValueServer.sharedInstance().register(this)
            isRegistered = true
        }
        else{ //update params from cache
            val midiControlManager = MidiControlManager.sharedInstance()
            if(midiControlManager.midiAssignModeActive)midiAssignViewLauncher?.visibility= View.VISIBLE
            else midiAssignViewLauncher?.visibility= View.INVISIBLE
        }
    }
    /**
     * With taps 500 ms apart the tempo sent is 500. A gap of 80 ms is raised to 110 and 1500 ms is
     * lowered to 1000. A gap of 2500 ms sends nothing.
     */
    private fun processTempoTap(){
        val currentTimeMS = System.currentTimeMillis()
        // On the first tap no interval can be measured, so only the time is stored.
        if(startingLastSystemTime == lastSystemTimeMS) {
            lastSystemTimeMS = currentTimeMS
            return
        }//first tap only records the time
        val currentDeltaMSecs = currentTimeMS - lastSystemTimeMS
        if(currentDeltaMSecs < deltaThresholdMSecs){
            var tempoMS = currentDeltaMSecs.toFloat()
            if (currentDeltaMSecs < minTapMS) tempoMS = minTapMS.toFloat()
            else if (currentDeltaMSecs > maxTapMS) tempoMS = maxTapMS.toFloat()
            ParamValueServer.sharedInstance().setParamValue(
                EngineInterfaceParamIDs.systemState,
                EngineInterfaceParamIDs.tempo,
                ParamValue(tempoMS)
            )
        }//if(currentDeltaMSecs ...)
        // The time is stored even when nothing was sent, so a tap after a long pause starts a new
        // measurement instead of being lost.
        lastSystemTimeMS = currentTimeMS
    }//private fun processTempoTap()
    /**
     * Random per instance, so each view identifies itself separately to the server.
     */
    override fun getUniqueIdentifier() = uuid

    override fun getParamDefs(): List<ParamDef> = paramDefs
    override fun getParamValue(groupID: String, paramID: String) : ParamValue?{
        return null //this view provides no parameter values
    }

    /**
     * Only the midiAssignModeActive value is type-checked. For tapTempoPressMidiTriggered the
     * value is ignored and the button just animates. UI work is posted to the main looper because
     * this may be called off the main thread, so success is returned before the change is visible.
     */
    override fun setParamValue(groupID: String, paramID: String, value: ParamValue ,deviceTriggered: Boolean): Int{
        if(paramID == EngineInterfaceParamIDs.midiAssignModeActive && groupID == EngineInterfaceParamIDs.appSideExclusive){
            if(value.type != ParamValue.ValueType.boolType){
                Log.d(classIdentifier,"!!!TapTempoView.setParamValue:value type is not expected type Boolean!!!")
                // Rejected before anything is posted, so visibility stays unchanged.
                return EngineInterfaceError.wrongValueType
            }
            Handler(context.mainLooper).post {
                if(value.b == true){
                    midiAssignViewLauncher?.visibility = View.VISIBLE
                }
                else{
                    midiAssignViewLauncher?.visibility = View.INVISIBLE
                }
            }
        }//if... paramID == EngineInterfaceParamIDs.midiAssignModeActive
        else if(paramID == EngineInterfaceParamIDs.tapTempoPressMidiTriggered && groupID == EngineInterfaceParamIDs.appSideExclusive){
            Handler(context.mainLooper).post {
                tapButton?.startAnimation(tapButtonAnimationPressed)
            }
        }//if...
        else{
            Log.d(classIdentifier,"!!!TapTempoView.setParamValue: Logic Error: received unknown param for $groupID and $paramID")
            // Any group other than appSideExclusive, or any other param ID, lands here.
            return EngineInterfaceError.unknownGroupID
        }
        return EngineInterfaceError.success
    }
    /**
     * Tempo is written directly in processTempoTap, so there is nothing to send here.
     */
    override fun sendValuesToEngine(){}
    override fun updateValuesFromEngine() {//need to show / hide assign view launcher button
        // Reads the cached mode flag on the main thread and applies it the same way configure's
        // refresh branch does.
        Handler(context.mainLooper).post {
            val midiControlManager = MidiControlManager.sharedInstance()
            if(midiControlManager.midiAssignModeActive)midiAssignViewLauncher?.visibility= View.VISIBLE
            else midiAssignViewLauncher?.visibility= View.INVISIBLE
        }
    }
    override fun processPostRegistration(){}
    override fun setEditState(editState: ParamValueContainerInterface.ParamValueEditState){}
}
