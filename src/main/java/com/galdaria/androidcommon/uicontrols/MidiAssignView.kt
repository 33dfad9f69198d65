/*
 * Inflates a caller-supplied ConstraintLayout into this FrameLayout and turns it into a panel that
 * binds the most recently received MIDI message to one target, or removes that target's binding.
 * configure finds five children by tag and stores the target descriptor. It fixes the
 * MidiAssignMode that every later branch and cast depends on, installs the assign and remove click
 * handlers, and registers with ParamValueServer for five app-side parameters. Values that arrive
 * through setParamValue either trigger a full refresh through updateValuesFromEngine or update the
 * current-assignment row directly. Every widget change is posted to the main looper. Registration
 * is dropped on detach and restored on a later attach, but only after configure has filled
 * paramDefs.
 */
package com.galdaria.androidcommon.uicontrols

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.galdaria.androidcommon.engineInterface.EngineInterfaceError
import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs
import com.galdaria.androidcommon.engineInterface.MidiControlManager
import com.galdaria.androidcommon.engineInterface.ParamDef
import com.galdaria.androidcommon.engineInterface.ParamValueContainerInterface
import com.galdaria.androidcommon.engineInterface.ParamValueServer
import com.galdaria.jni.ParamValue

import java.util.UUID

/**
 * Works both as a view and as a ParamValueContainerInterface. It does nothing useful until
 * configure succeeds, because the five child references start out null and paramDefs starts out
 * empty.
 */
class MidiAssignView : FrameLayout, ParamValueContainerInterface {

    /**
     * The popup that is dismissed after a successful assignment. It is never dismissed after a
     * removal, and while it is null the dismiss calls do nothing.
     */
    var parentPopup: PopupWindow? = null
    /**
     * Used as the log tag by every Log.d call in this class.
     */
    private val classIdentifier = "MidiAssignView"

    /**
     * The strings that findViewWithTag looks for in the inflated layout. The layout's children
     * must carry exactly these string tags, "0" to "4", to be found.
     */
    private val targetParamNameTag = "0"
    private val lastReceivedLabelTag = "1"
    private val assignButtonTag = "2"
    private val removeButtonTag  = "3"
    private val currentAssignmentLabelTag = "4"

    /**
     * The five child widgets are null until configure runs. Every write to them uses a safe call,
     * so updates that run before configure have no effect.
     */
    private var targetParamName: TextView? = null
    private var lastReceivedLabel: TextView? = null
    private var assignButton: Button? = null
    private var removeButton: Button? = null
    private var currentAssignmentLabel: TextView? = null

    /**
     * Chooses the branch in the assign handler, the remove handler, updateValuesFromEngine and
     * setParamValue. Each branch casts assignModeData to the type that matches this mode, so the
     * two must be set together.
     */
    private var midiAssignMode = MidiAssignMode.midiAssignModeNone
    /**
     * The target descriptor. It is stored even when its type is not recognised, but in that case
     * the mode stays as it was.
     */
    private var assignModeData: Any? = null
    /**
     * Tracks whether this view is registered with ParamValueServer, so that configure, attach and
     * detach never register or unregister twice in a row.
     */
    private var isRegistered = false

    /**
     * A random id for each instance, returned by getUniqueIdentifier.
     */
    private val uuid: String = UUID.randomUUID().toString()

    /**
     * Filled only by a successful configure. While it is empty, onAttachedToWindow does not
     * register.
     */
    private val paramDefs = ArrayList<ParamDef>()

    /**
     * Only this code-side constructor assigns a generated view id. The two XML constructors keep
     * whatever id comes from attributes.
     */
    constructor(context: Context) : super(context) {
        this.id = View.generateViewId()
    }

    constructor(context: Context, attrs: AttributeSet?) :
            super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr)

    /**
     * Must be called before the view is useful. The inflated root must be a ConstraintLayout for
     * the cast to succeed. A second call replaces the layout, the listeners and the parameter
     * list.
     */
    fun configure(
        childViewResourceID: Int,
        assignModeData: Any
    )
    {
        // Clears any earlier inflated layout so that a repeat call does not stack two panels.
        this.removeAllViews()
        val childViewGroup = View.inflate(context, childViewResourceID, null) as ConstraintLayout
        if (childViewGroup != null)
        {
            // Makes the inflated panel fill this frame.
            val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            this.addView(childViewGroup, layoutParams)

            // findViewWithTag searches the whole inflated tree, so the tagged children may be
            // nested at any depth.
            this.targetParamName = childViewGroup.findViewWithTag(targetParamNameTag) as TextView
            this.lastReceivedLabel = childViewGroup.findViewWithTag(lastReceivedLabelTag) as TextView
            this.currentAssignmentLabel = childViewGroup.findViewWithTag(currentAssignmentLabelTag) as TextView
            this.assignButton = childViewGroup.findViewWithTag(assignButtonTag) as Button
            this.removeButton = childViewGroup.findViewWithTag(removeButtonTag) as Button

            // All five children are required. If any is missing, the view stays unconfigured and
            // unregistered.
            if (this.targetParamName == null || this.lastReceivedLabel == null || this.currentAssignmentLabel == null || this.assignButton == null || this.removeButton == null)
            {
                Log.d(classIdentifier, "!!!MidiAssignView.configure: could not find all of the required children in inflated childViewGroup. Check passed Layout!!!")
            }
            else if (assignModeData !is DataMidiAssignModeDeviceSpecific && assignModeData !is DataMidiAssignModeAssetParam && assignModeData !is DataMidiAssignModeAsset && assignModeData !is DataMidiAssignModeDevicePresetIndex) {
                this.assignModeData = assignModeData
                Log.d(classIdentifier, "!!!MidiAssignView.configure: Error: assignModeData object is not of a recognized type. Aborting MidiAssignView configuration!!!")
            }
            else
            {
                // From here on, the descriptor type decides the mode, and each of the four types
                // shows its own targetTitle in the target label.
                this.assignModeData = assignModeData

                // initialize the label text with the destination paramDef title
                if (assignModeData is DataMidiAssignModeDeviceSpecific)
                {
                    this.targetParamName?.text = assignModeData.targetTitle
                    this.midiAssignMode = MidiAssignMode.midiAssignModeDeviceSpecific
                }
                else if (assignModeData is DataMidiAssignModeAssetParam)
                {
                    this.targetParamName?.text = assignModeData.targetTitle
                    this.midiAssignMode = MidiAssignMode.midiAssignModeAssetParam
                }
                else if (assignModeData is DataMidiAssignModeAsset)
                {
                    this.targetParamName?.text = assignModeData.targetTitle
                    this.midiAssignMode = MidiAssignMode.midiAssignModeSlotAsset
                }
                else if (assignModeData is DataMidiAssignModeDevicePresetIndex)
                {
                    this.targetParamName?.text = assignModeData.targetTitle
                    this.midiAssignMode = MidiAssignMode.midiAssignModeDevicePresetIndex
                }

                // The assign button reads the last received message at click time, not the value
                // currently shown on the label.
                this.assignButton?.setOnClickListener(
                    object : View.OnClickListener {
                        override fun onClick(view: View) {

                            val lastControllerReceived = MidiControlManager.sharedInstance().getLastMidiControllerReceived()
                            val lastProgramChangeReceived = MidiControlManager.sharedInstance().getLastMidiProgramChangeReceived()

                            // Assignment needs assign mode to be active and at least one received
                            // CC or program change. updateCurrentMidiReceivedLabel disables the
                            // button in the opposite case, so the else branch only logs.
                            if (MidiControlManager.sharedInstance().getMidiAssignModeActive() &&
                                (lastControllerReceived != null || lastProgramChangeReceived != null))
                            {
                                when (this@MidiAssignView.midiAssignMode)
                                {
                                    MidiAssignMode.midiAssignModeDeviceSpecific ->
                                    {
                                        // The cast succeeds because configure set this mode
                                        // together with a DataMidiAssignModeDeviceSpecific
                                        // descriptor.
                                        val dataObj = this@MidiAssignView.assignModeData as DataMidiAssignModeDeviceSpecific
                                        // Binds the last CC to the target identified by groupID
                                        // and paramID, then closes the popup.
                                        MidiControlManager.sharedInstance().deviceSpecificAssignLastMidiContinuousControllerToGroup(dataObj.groupID, dataObj.paramID)
                                        this@MidiAssignView.parentPopup?.dismiss()
                                    }
                                    MidiAssignMode.midiAssignModeAssetParam ->
                                    {
                                        val dataObj = this@MidiAssignView.assignModeData as DataMidiAssignModeAssetParam
                                        // For asset parameters, the whole assetParam object is
                                        // passed. Removal and lookups use only its engineID.
                                        MidiControlManager.sharedInstance().assignLastMidiContinuousControllerToGroup(dataObj.groupID, dataObj.assetParam)
                                        this@MidiAssignView.parentPopup?.dismiss()
                                    }
                                    MidiAssignMode.midiAssignModeSlotAsset ->
                                    {
                                        val dataObj = this@MidiAssignView.assignModeData as DataMidiAssignModeAsset
                                        // Slot-asset assignment also passes the asset category
                                        // engine id, while removal below uses the group alone.
                                        MidiControlManager.sharedInstance().assignLastMidiContinuousControllerToSlotAssetInGroup(
                                            dataObj.groupID, dataObj.paramID, dataObj.assetCategoryEngineID)
                                        this@MidiAssignView.parentPopup?.dismiss()
                                    }
                                    MidiAssignMode.midiAssignModeDevicePresetIndex ->
                                    {
                                        val dataObj = this@MidiAssignView.assignModeData as DataMidiAssignModeDevicePresetIndex

                                        // Preset targets accept either message kind, and a CC wins
                                        // when both are present. For example, with a last CC and a
                                        // last program change both stored, only the CC is
                                        // assigned. The popup closes only when one of the two
                                        // calls is made.
                                        if (null != lastControllerReceived)
                                        {
                                            MidiControlManager.sharedInstance().assignLastMidiContinuousControllerToDevicePresetIndex(dataObj.presetIndex)
                                            this@MidiAssignView.parentPopup?.dismiss()
                                        }
                                        else if (null != lastProgramChangeReceived)
                                        {
                                            MidiControlManager.sharedInstance().assignLastMidiProgramChangeToDevicePresetIndex(dataObj.presetIndex)
                                            this@MidiAssignView.parentPopup?.dismiss()
                                        }
                                    }
                                    MidiAssignMode.midiAssignModeNone ->
                                    {
                                        // The None mode is only logged.
                                        Log.d(this@MidiAssignView.classIdentifier, "!!!MidiAssignView assignButton click handler: Logic Error: MidiAssignMode is set to none. We shouldn't be able to get here!!!")
                                    }
                                    else ->
                                    {
                                    }
                                }
                            }
                            else
                            {
                                Log.d(this@MidiAssignView.classIdentifier, "!!!MidiAssignView assignButton click handler: Logic Error: Enable button should currently be disabled!!!")
                            }
                        }
                    })

                // Removal needs only an active assign mode, not a received message. The popup
                // stays open after removing.
                this.removeButton?.setOnClickListener(object :
                    View.OnClickListener {
                    override fun onClick(view: View) {
                        if (MidiControlManager.sharedInstance().getMidiAssignModeActive())
                        {
                            when (this@MidiAssignView.midiAssignMode)
                            {
                                MidiAssignMode.midiAssignModeDeviceSpecific ->
                                {
                                    val dataObj = this@MidiAssignView.assignModeData as DataMidiAssignModeDeviceSpecific
                                    // Device-specific bindings are removed by groupID and paramID.
                                    MidiControlManager.sharedInstance().removeDeviceSpecificMidiAssignmentForGroup(dataObj.groupID, dataObj.paramID)
                                }
                                MidiAssignMode.midiAssignModeAssetParam ->
                                {
                                    val dataObj = this@MidiAssignView.assignModeData as DataMidiAssignModeAssetParam
                                    // Asset-parameter bindings are removed by groupID plus the
                                    // asset parameter's engineID.
                                    MidiControlManager.sharedInstance().removeMidiAssignmentForAssetParamWithGroup(dataObj.groupID, dataObj.assetParam.engineID)
                                }
                                MidiAssignMode.midiAssignModeSlotAsset -> {
                                    val dataObj = this@MidiAssignView.assignModeData as DataMidiAssignModeAsset
                                    // A slot-asset binding is removed by groupID alone.
                                    MidiControlManager.sharedInstance().removeMidiAssignmentForAssetWithGroup(dataObj.groupID)
                                }
                                MidiAssignMode.midiAssignModeDevicePresetIndex -> {
                                    val dataObj =
                                        this@MidiAssignView.assignModeData as DataMidiAssignModeDevicePresetIndex
                                    // Preset bindings are removed by preset index, whether they
                                    // were made from a CC or a program change.
                                    MidiControlManager.sharedInstance().removeMidiAssignmentForDevicePresetIndex(
                                        dataObj.presetIndex)
                                }
                                MidiAssignMode.midiAssignModeNone ->
                                {
                                    // The None mode is only logged.
                                    Log.d(this@MidiAssignView.classIdentifier, "!!!MidiAssignView removeButton click handler: Logic Error: MidiAssignMode is set to none. We shouldn't be able to get here!!!")
                                }
                                else -> {

                                }
                            }
                        }
                        else
                        {
                            // Reached when assign mode is not active at click time.
                            Log.d(this@MidiAssignView.classIdentifier, "!!!MidiAssignView removeButton click handler: Logic Error: Enable button should currently be disabled!!!")
                        }
                    }
                })

                // Unregisters before the list is cleared and rebuilt, so the registration below is
                // made with the new list.
                if (this.isRegistered)
                {
                    ParamValueServer.sharedInstance().unregister(this)
                }

                // These five app-side ids are the only params setParamValue accepts. Any other id,
                // or any other group, returns unknownGroupID.
                paramDefs.clear()
                paramDefs.add(ParamDef(EngineInterfaceParamIDs.appSideExclusive,EngineInterfaceParamIDs.midiAssignModeActive))
                paramDefs.add(ParamDef(EngineInterfaceParamIDs.appSideExclusive,EngineInterfaceParamIDs.midiContinuousControllerAvailableForAssignment))
                paramDefs.add(ParamDef(EngineInterfaceParamIDs.appSideExclusive,EngineInterfaceParamIDs.midiProgramChangeAvailableForAssignment))
                paramDefs.add(ParamDef(EngineInterfaceParamIDs.appSideExclusive,EngineInterfaceParamIDs.midiAssignmentMade))
                paramDefs.add(ParamDef(EngineInterfaceParamIDs.appSideExclusive,EngineInterfaceParamIDs.midiAssignmentRemoved))

                // Registers after the list is complete and marks this view as registered.
                ParamValueServer.sharedInstance().register(this)
                this.isRegistered = true
            }
        }
        else
        {
            Log.d(classIdentifier, "!!!MidiAssignView.configure: could not inflate childViewGroup. Check childResourceID param!!!")
        }
    }

    /**
     * Registers again when the view is attached once more, for example when its popup is shown
     * again. It does this only if configure has already filled paramDefs.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // shown again in its popup: follow the assign state again
        if (!this.isRegistered && this.paramDefs.isNotEmpty())
        {
            ParamValueServer.sharedInstance().register(this)
            this.isRegistered = true
        }
    }

    /**
     * Unregisters on detach, for example when the popup holding this view is dismissed.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // its popup dismissed: the server lets go of this view
        if (this.isRegistered)
        {
            ParamValueServer.sharedInstance().unregister(this)
            this.isRegistered = false
        }
    }

    /**
     * Updates the "last received" row. A null channel means nothing has been received. Otherwise
     * the CC is checked first, then the program change. If the channel is non-null but both
     * numbers are null, nothing changes.
     */
    private fun updateCurrentMidiReceivedLabel(
        lastReceivedCC: Int?,
        lastReceivedProgramChange: Int?,
        lastReceivedChannel: Int?
    )
    {
        // Posts to the main looper so it can be called from any thread. The widget changes run
        // later, in the order they were posted.
        Handler(this.context.mainLooper).post {
            if (null == lastReceivedChannel)
            {
                // With nothing received, the assign button is disabled and dimmed to 0.4 alpha,
                // which is the case the assign handler's else branch relies on.
                this.lastReceivedLabel?.text = "Press Controller or send MIDI Message..."
                this.assignButton?.isEnabled = false
                this.assignButton?.alpha = 0.4f
            }
            else if (null != lastReceivedCC && null != lastReceivedChannel)
            {
                // The channel is shown one-based. For example, channel 9 and CC 74 display as "ch:
                // 10 cc: 74".
                this.lastReceivedLabel?.text = "ch: " + (lastReceivedChannel + 1) + " cc: " + lastReceivedCC
                this.assignButton?.isEnabled = true
                this.assignButton?.alpha = 1f
            }
            else if (null != lastReceivedProgramChange && null != lastReceivedChannel)
            {
                // For example, channel 0 and program 5 display as "ch: 1 pgm: 5".
                this.lastReceivedLabel?.text = "ch: " + (lastReceivedChannel + 1) + " pgm: " + lastReceivedProgramChange
                this.assignButton?.isEnabled = true
                this.assignButton?.alpha = 1f
            }
        }
    }

    /**
     * Updates the current-assignment row, using -1 as the "none" value for each argument. A
     * channel of -1 clears the row and disables the remove button. Otherwise the CC is preferred
     * over the program change, and if both are -1 the row is left as it was.
     */
    private fun updateCurrentAssignmentControls(
        currentCC: Int,
        currentProgramChange: Int,
        currentChannel: Int
    )
    {
        // Posted to the main looper, like the received-message label.
        Handler(this.context.mainLooper).post {
            if (-1 == currentChannel)
            {
                this.currentAssignmentLabel?.text = ""
                this.removeButton?.isEnabled = false
                this.removeButton?.alpha = 0.4f
            }
            else if (-1 != currentCC)
            {
                // For example, channel 15 and CC 1 display as "ch: 16 cc: 1", and the remove
                // button is enabled.
                this.currentAssignmentLabel?.text = "ch: " + (currentChannel + 1) + " cc: " + currentCC
                this.removeButton?.isEnabled = true
                this.removeButton?.alpha = 1f
            }
            else if (-1 != currentProgramChange)
            {
                this.currentAssignmentLabel?.text = "ch: " + (currentChannel + 1) + " pgm: " + currentProgramChange
                this.removeButton?.isEnabled = true
                this.removeButton?.alpha = 1f
            }
        }
    }

    /**
     * Rebuilds both rows from MidiControlManager. When assign mode is inactive, it does nothing
     * and the rows keep their last contents.
     */
    override fun updateValuesFromEngine() {
        if (MidiControlManager.sharedInstance().getMidiAssignModeActive())
        {
            val lastControllerReceived = MidiControlManager.sharedInstance().getLastMidiControllerReceived()
            val lastProgramChangeReceived = MidiControlManager.sharedInstance().getLastMidiProgramChangeReceived()

            // update the "last midi message received" label
            if (null != lastControllerReceived )
            {
                updateCurrentMidiReceivedLabel(lastControllerReceived.continuousControllerNum, null, lastControllerReceived.channel)
            }
            else if (null != lastProgramChangeReceived )
            {
                updateCurrentMidiReceivedLabel(null, lastProgramChangeReceived.programChangeNum, lastProgramChangeReceived.channel)
            }
            else
            {
                updateCurrentMidiReceivedLabel(null, null, null)
            }

            // Then check if there is currently an assignment for this assignMode / object
            when (this.midiAssignMode)
            {
                MidiAssignMode.midiAssignModeDeviceSpecific ->
                {
                    val dataObj = this.assignModeData as DataMidiAssignModeDeviceSpecific
                    val currentAssignment = MidiControlManager.sharedInstance().getDeviceSpecificMidiContinuousControllerAssetParamAssignmentForGroup(dataObj.groupID, dataObj.paramID)
                    if (null != currentAssignment)
                    {
                        updateCurrentAssignmentControls(currentAssignment.continuousControllerNum, -1, currentAssignment.channel)
                    }
                    else
                    {
                        updateCurrentAssignmentControls(-1, -1, -1)
                    }
                }
                MidiAssignMode.midiAssignModeAssetParam ->
                {
                    val dataObj = this.assignModeData as DataMidiAssignModeAssetParam
                    // Asset-parameter bindings are looked up by groupID and the parameter's
                    // engineID.
                    val currentAssignment = MidiControlManager.sharedInstance().getMidiContinuousControllerAssetParamAssignmentForGroup(dataObj.groupID, dataObj.assetParam.engineID)
                    if (null != currentAssignment)
                    {
                        updateCurrentAssignmentControls(currentAssignment.continuousControllerNum, -1, currentAssignment.channel)
                    }
                    else
                    {
                        updateCurrentAssignmentControls(-1, -1, -1)
                    }
                }
                MidiAssignMode.midiAssignModeSlotAsset ->
                {
                    val dataObj = this.assignModeData as DataMidiAssignModeAsset
                    // Slot-asset bindings are looked up by groupID alone.
                    val currentAssignment = MidiControlManager.sharedInstance().getMidiContinuousControllerSlotAssetAssignmentForGroup(dataObj.groupID)
                    if (null != currentAssignment)
                    {
                        updateCurrentAssignmentControls(currentAssignment.continuousControllerNum, -1, currentAssignment.channel)
                    }
                    else
                    {
                        updateCurrentAssignmentControls(-1, -1, -1)
                    }
                }
                MidiAssignMode.midiAssignModeDevicePresetIndex ->
                {
                    val dataObj = this.assignModeData as DataMidiAssignModeDevicePresetIndex
                    val currentAssignment = MidiControlManager.sharedInstance().getMidiAssignmentForDevicePresetIndex(dataObj.presetIndex)
                    if (null != currentAssignment)
                    {
                        // For preset bindings, the program change is checked before the CC here. A
                        // binding of program 3 on channel 0 shows "ch: 1 pgm: 3".
                        if (currentAssignment.programChangeNum >= 0)
                        {
                            updateCurrentAssignmentControls(-1, currentAssignment.programChangeNum, currentAssignment.channel)
                        }
                        else if (currentAssignment.continuousControllerNum >= 0)
                        {
                            updateCurrentAssignmentControls(currentAssignment.continuousControllerNum, -1, currentAssignment.channel)
                        }
                        else
                        {
                            // If both numbers are negative, only a log entry is written and the
                            // assignment row keeps its previous text.
                            Log.d(this.classIdentifier, "!!!MidiAssignViewLauncher.updateValuesFromEngine: Error: MidiControlManager returned an invalid preset assignment, where both the CC and program change number are < 0!!!")
                        }
                    }
                    else
                    {
                        updateCurrentAssignmentControls( -1, -1, -1)
                    }
                }
                MidiAssignMode.midiAssignModeNone ->
                {
                    Log.d(this.classIdentifier, "!!!MidiAssignView.updateValuesFromEngine: Logic Error: MidiAssignMode is set to none. We shouldn't be able to get here!!!")
                }
                else ->
                {

                }
            }
        }
    }

    /**
     * Edit state does not affect this panel.
     */
    override fun setEditState(editState: ParamValueContainerInterface.ParamValueEditState) {

    }

    /**
     * Handles only the app-side group. The first three ids ignore the value and trigger a full
     * refresh. The made and removed ids carry a map that describes one binding.
     */
    override fun setParamValue(
        groupID: String,
        paramID: String,
        value: ParamValue,
        deviceTriggered: Boolean
    ): Int {
       if (groupID == EngineInterfaceParamIDs.appSideExclusive)
       {
           if (paramID == EngineInterfaceParamIDs.midiAssignModeActive ||
               paramID == EngineInterfaceParamIDs.midiContinuousControllerAvailableForAssignment
               || paramID == EngineInterfaceParamIDs.midiProgramChangeAvailableForAssignment
           )
           {
               // refresh both labels from the current MidiControlManager state
               updateValuesFromEngine()
               return EngineInterfaceError.success
           }
           else if (paramID == EngineInterfaceParamIDs.midiAssignmentMade)
           {
               // A value that is not a map is ignored, but the call still returns success below.
               if (ParamValue.ValueType.mapType == value.type)
               {
                   val mapToUse = value.map
                   // Each mode updates the row only when the map's type key names its own
                   // assignment type and the map's identity keys match this view's target.
                   // Notifications about other targets are ignored.
                   when (this.midiAssignMode)
                   {
                        MidiAssignMode.midiAssignModeDeviceSpecific ->
                        {
                            if (mapToUse.containsKey(EngineInterfaceParamIDs.midiAssignmentMade_TypeKey))
                            {
                                // The type, group id and param id entries must be Strings. The
                                // channel, CC, program and preset-index entries must be Ints, as
                                // the casts require.
                                val aType = mapToUse.getValue(EngineInterfaceParamIDs.midiAssignmentMade_TypeKey) as String
                                if (aType == EngineInterfaceParamIDs.midiAssignmentType_DeviceSpecific)
                                {
                                    if (mapToUse.containsKey(EngineInterfaceParamIDs.midiAssignmentMade_GroupIDKey) &&
                                        mapToUse.containsKey(EngineInterfaceParamIDs.midiAssignmentMade_ParamIDKey)
                                    )
                                    {
                                        val groupIDValue = mapToUse.getValue(EngineInterfaceParamIDs.midiAssignmentMade_GroupIDKey) as String
                                        val paramIDValue = mapToUse.getValue(EngineInterfaceParamIDs.midiAssignmentMade_ParamIDKey) as String
                                        val dataObj = this.assignModeData as DataMidiAssignModeDeviceSpecific
                                        // Both group and param must equal this view's
                                        // device-specific target.
                                        if ( groupIDValue == dataObj.groupID &&
                                            paramIDValue == dataObj.paramID)
                                        {
                                            val channelValue = mapToUse.getValue(EngineInterfaceParamIDs.midiAssignmentMade_ChannelKey) as Int
                                            val ccParamValue = mapToUse.getValue(EngineInterfaceParamIDs.midiAssignmentMade_CCNumberKey) as Int
                                            // The new CC binding is shown directly, without asking
                                            // MidiControlManager again.
                                            updateCurrentAssignmentControls(ccParamValue, -1, channelValue)
                                        }
                                    }
                                }
                            }
                        }
                        MidiAssignMode.midiAssignModeAssetParam ->
                        {
                            if (mapToUse.containsKey(EngineInterfaceParamIDs.midiAssignmentMade_TypeKey))
                            {
                                val aType = mapToUse.getValue(EngineInterfaceParamIDs.midiAssignmentMade_TypeKey) as String
                                if (aType == EngineInterfaceParamIDs.midiAssignmentType_AssetParam)
                                {
                                    // Asset-parameter notifications must carry all four keys
                                    // before they are compared.
                                    if (mapToUse.containsKey(EngineInterfaceParamIDs.midiAssignmentMade_GroupIDKey) &&
                                        mapToUse.containsKey(EngineInterfaceParamIDs.midiAssignmentMade_ParamIDKey) &&
                                        mapToUse.containsKey(EngineInterfaceParamIDs.midiAssignmentMade_ChannelKey) &&
                                        mapToUse.containsKey(EngineInterfaceParamIDs.midiAssignmentMade_CCNumberKey)
                                    )
                                    {
                                        val groupIDValue = mapToUse.getValue(EngineInterfaceParamIDs.midiAssignmentMade_GroupIDKey) as String
                                        val paramIDValue = mapToUse.getValue(EngineInterfaceParamIDs.midiAssignmentMade_ParamIDKey) as String
                                        val dataObj = this.assignModeData as DataMidiAssignModeAssetParam
                                        // The param entry is compared with the asset parameter's
                                        // engineID, not with a separate paramID.
                                        if ( groupIDValue == dataObj.groupID &&
                                            paramIDValue == dataObj.assetParam.engineID)
                                        {
                                            val channelValue = mapToUse.getValue(EngineInterfaceParamIDs.midiAssignmentMade_ChannelKey) as Int
                                            val ccParamValue = mapToUse.getValue(EngineInterfaceParamIDs.midiAssignmentMade_CCNumberKey) as Int
                                            updateCurrentAssignmentControls(ccParamValue, -1, channelValue)
                                        }
                                    }
                                }
                            }
                        }
                       MidiAssignMode.midiAssignModeSlotAsset ->
                       {
                           if (mapToUse.containsKey(EngineInterfaceParamIDs.midiAssignmentMade_TypeKey))
                           {
                               val aType = mapToUse.getValue(EngineInterfaceParamIDs.midiAssignmentMade_TypeKey) as String
                               if (aType == EngineInterfaceParamIDs.midiAssignmentType_Asset)
                               {
                                   // Slot-asset notifications match on group alone, with no param
                                   // key.
                                   if (mapToUse.containsKey(EngineInterfaceParamIDs.midiAssignmentMade_GroupIDKey) &&
                                       mapToUse.containsKey(EngineInterfaceParamIDs.midiAssignmentMade_ChannelKey) &&
                                       mapToUse.containsKey(EngineInterfaceParamIDs.midiAssignmentMade_CCNumberKey)
                                   )
                                   {
                                       val groupIDValue = mapToUse.getValue(EngineInterfaceParamIDs.midiAssignmentMade_GroupIDKey) as String
                                       val dataObj = this.assignModeData as DataMidiAssignModeAsset
                                       if (groupIDValue == dataObj.groupID)
                                       {
                                           val channelValue = mapToUse.getValue(EngineInterfaceParamIDs.midiAssignmentMade_ChannelKey) as Int
                                           val ccParamValue = mapToUse.getValue(EngineInterfaceParamIDs.midiAssignmentMade_CCNumberKey) as Int
                                           updateCurrentAssignmentControls(ccParamValue, -1, channelValue)
                                       }
                                   }
                               }
                           }
                       }
                       MidiAssignMode.midiAssignModeDevicePresetIndex ->
                       {
                           if (mapToUse.containsKey(EngineInterfaceParamIDs.midiAssignmentMade_TypeKey))
                           {
                               val aType = mapToUse.getValue(EngineInterfaceParamIDs.midiAssignmentMade_TypeKey) as String
                               if (aType == EngineInterfaceParamIDs.midiAssignmentType_DevicePresetIndex)
                               {
                                   // Preset notifications match on the preset index.
                                   if (mapToUse.containsKey(EngineInterfaceParamIDs.midiAssignmentMade_DevicePresetIndexKey) &&
                                       mapToUse.containsKey(EngineInterfaceParamIDs.midiAssignmentMade_ChannelKey)
                                   )
                                   {
                                       val presetIndexValue = mapToUse.getValue(EngineInterfaceParamIDs.midiAssignmentMade_DevicePresetIndexKey) as Int
                                       val dataObj = this.assignModeData as DataMidiAssignModeDevicePresetIndex
                                       if ( dataObj.presetIndex == presetIndexValue)
                                       {
                                           val channelValue = mapToUse.getValue(EngineInterfaceParamIDs.midiAssignmentMade_ChannelKey) as Int
                                           // In a preset notification, a CC key wins over a
                                           // program-change key. If neither key is present, the
                                           // row is unchanged.
                                           if (mapToUse.containsKey(EngineInterfaceParamIDs.midiAssignmentMade_CCNumberKey))
                                           {
                                               val ccParamValue = mapToUse.getValue(EngineInterfaceParamIDs.midiAssignmentMade_CCNumberKey) as Int
                                               updateCurrentAssignmentControls(ccParamValue, -1, channelValue)
                                           }
                                            else if (mapToUse.containsKey(EngineInterfaceParamIDs.midiAssignmentMade_ProgramChangeNumberKey))
                                           {
                                               // For example, a map with channel 2 and program
                                               // change 7 shows "ch: 3 pgm: 7".
                                               val programChangeNumValue = mapToUse.getValue(EngineInterfaceParamIDs.midiAssignmentMade_ProgramChangeNumberKey) as Int
                                               updateCurrentAssignmentControls(-1, programChangeNumValue, channelValue)
                                           }

                                       }
                                   }
                               }
                           }
                       }
                       MidiAssignMode.midiAssignModeNone ->
                       {
                           Log.d(this.classIdentifier, "!!!MidiAssignView.updateValuesFromEngine: Logic Error: MidiAssignMode is set to none. We shouldn't be able to get here!!!")
                       }
                       else ->
                       {

                       }
                   }
               }
           }
           else if (paramID == EngineInterfaceParamIDs.midiAssignmentRemoved)
           {
               // Removal uses the same type and identity matching as an assignment, then clears
               // the row by passing -1 for everything.
               if (ParamValue.ValueType.mapType == value.type)
               {
                   val mapToUse = value.map
                   when (this.midiAssignMode)
                   {
                       MidiAssignMode.midiAssignModeDeviceSpecific ->
                       {
                           // Removal maps use their own key constants, separate from the ones used
                           // for assignments.
                           if (mapToUse.containsKey(EngineInterfaceParamIDs.midiAssignmentRemoved_TypeKey))
                           {
                               val aType = mapToUse.getValue(EngineInterfaceParamIDs.midiAssignmentRemoved_TypeKey) as String
                               if (aType == EngineInterfaceParamIDs.midiAssignmentType_DeviceSpecific)
                               {
                                   if (mapToUse.containsKey(EngineInterfaceParamIDs.midiAssignmentRemoved_GroupIDKey) &&
                                       mapToUse.containsKey(EngineInterfaceParamIDs.midiAssignmentRemoved_ParamIDKey)
                                   )
                                   {
                                       val groupIDValue = mapToUse.getValue(EngineInterfaceParamIDs.midiAssignmentRemoved_GroupIDKey) as String
                                       val paramIDValue = mapToUse.getValue(EngineInterfaceParamIDs.midiAssignmentRemoved_ParamIDKey) as String
                                       val dataObj = this.assignModeData as DataMidiAssignModeDeviceSpecific
                                       if ( groupIDValue == dataObj.groupID &&
                                           paramIDValue == dataObj.paramID)
                                       {
                                           updateCurrentAssignmentControls(-1, -1, -1)
                                       }
                                   }
                               }
                           }
                       }
                       MidiAssignMode.midiAssignModeAssetParam ->
                       {
                           if (mapToUse.containsKey(EngineInterfaceParamIDs.midiAssignmentRemoved_TypeKey))
                           {
                               val aType = mapToUse.getValue(EngineInterfaceParamIDs.midiAssignmentRemoved_TypeKey) as String
                               if (aType == EngineInterfaceParamIDs.midiAssignmentType_AssetParam)
                               {
                                   if (mapToUse.containsKey(EngineInterfaceParamIDs.midiAssignmentRemoved_GroupIDKey) &&
                                       mapToUse.containsKey(EngineInterfaceParamIDs.midiAssignmentRemoved_ParamIDKey)
                                   )
                                   {
                                       val groupIDValue = mapToUse.getValue(EngineInterfaceParamIDs.midiAssignmentRemoved_GroupIDKey) as String
                                       val paramIDValue = mapToUse.getValue(EngineInterfaceParamIDs.midiAssignmentRemoved_ParamIDKey) as String
                                       val dataObj = this.assignModeData as DataMidiAssignModeAssetParam
                                       if ( groupIDValue == dataObj.groupID &&
                                           paramIDValue == dataObj.assetParam.engineID)
                                       {
                                           updateCurrentAssignmentControls(-1, -1, -1)
                                       }
                                   }
                               }
                           }
                       }
                       MidiAssignMode.midiAssignModeSlotAsset ->
                       {
                           if (mapToUse.containsKey(EngineInterfaceParamIDs.midiAssignmentRemoved_TypeKey))
                           {
                               val aType = mapToUse.getValue(EngineInterfaceParamIDs.midiAssignmentRemoved_TypeKey) as String
                               if (aType == EngineInterfaceParamIDs.midiAssignmentType_Asset)
                               {
                                   // Slot-asset removal again matches on group alone.
                                   if (mapToUse.containsKey(EngineInterfaceParamIDs.midiAssignmentRemoved_GroupIDKey)
                                   )
                                   {
                                       val groupIDValue = mapToUse.getValue(EngineInterfaceParamIDs.midiAssignmentRemoved_GroupIDKey) as String
                                       val dataObj = this.assignModeData as DataMidiAssignModeAsset
                                       if (groupIDValue == dataObj.groupID)
                                       {
                                           updateCurrentAssignmentControls(-1, -1, -1)
                                       }
                                   }
                               }
                           }
                       }
                       MidiAssignMode.midiAssignModeDevicePresetIndex ->
                       {
                           if (mapToUse.containsKey(EngineInterfaceParamIDs.midiAssignmentRemoved_TypeKey))
                           {
                               val aType = mapToUse.getValue(EngineInterfaceParamIDs.midiAssignmentRemoved_TypeKey) as String
                               if (aType == EngineInterfaceParamIDs.midiAssignmentType_DevicePresetIndex)
                               {
                                   if (mapToUse.containsKey(EngineInterfaceParamIDs.midiAssignmentRemoved_DevicePresetIndexKey)
                                   )
                                   {
                                       val presetIndexValue = mapToUse.getValue(EngineInterfaceParamIDs.midiAssignmentRemoved_DevicePresetIndexKey) as Int
                                       val dataObj = this.assignModeData as DataMidiAssignModeDevicePresetIndex
                                       // Preset removal clears the row only for this view's preset
                                       // index.
                                       if (dataObj.presetIndex == presetIndexValue)
                                       {
                                           updateCurrentAssignmentControls(-1, -1, -1)
                                       }
                                   }
                               }
                           }
                       }
                       MidiAssignMode.midiAssignModeNone ->
                       {
                           Log.d(this.classIdentifier, "!!!MidiAssignView.updateValuesFromEngine: Logic Error: MidiAssignMode is set to none. We shouldn't be able to get here!!!")
                       }
                       else ->
                       {

                       }
                   }
               }
           }
           else
           {
               // An unknown param inside the app-side group also returns unknownGroupID.
               Log.d(classIdentifier, "!!!MidiAssignView.setParamValue: Logic Error: received unknown param for $groupID and $paramID")
               return EngineInterfaceError.unknownGroupID
           }
       }
        else
       {
           // Any group other than the app-side one is rejected.
           Log.d(classIdentifier, "!!!MidiAssignView.setParamValue: Logic Error: received unknown param for $groupID and $paramID")
           return EngineInterfaceError.unknownGroupID
       }

        // The made and removed ids reach this line whether or not their map matched this view, so
        // both return success.
        return EngineInterfaceError.success
    }

    /**
     * The panel never pushes values. Changes go through the MidiControlManager calls in the click
     * handlers instead.
     */
    override fun sendValuesToEngine() {

    }

    /**
     * Returns the live list that configure clears and refills, not a copy.
     */
    override fun getParamDefs(): MutableList<ParamDef> {
        return this.paramDefs
    }

    /**
     * Stays the same for the lifetime of the instance, including across repeat configure calls.
     */
    override fun getUniqueIdentifier(): String {
        return this.uuid
    }

    /**
     * The panel serves no parameter values, so every query returns null.
     */
    override fun getParamValue(groupID: String, paramID: String): ParamValue? {
        return null
    }

    /**
     * Nothing needs to happen after registration. The rows are filled by the refresh that
     * setParamValue triggers.
     */
    override fun processPostRegistration() {

    }
}
