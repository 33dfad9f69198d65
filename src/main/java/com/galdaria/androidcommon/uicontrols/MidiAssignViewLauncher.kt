/*
 * A layout that shows the MIDI assignment of one target as a short label and opens a
 * MidiAssignView popup when tapped. configure picks an assignment mode from the runtime type of
 * its data object, finds the child TextView tagged "0", registers with the shared ParamValueServer
 * for two app-side params, and installs the click listener. Label changes arrive two ways:
 * updateValuesFromEngine asks MidiControlManager for the current assignment, and setParamValue
 * reads the map payload of "made" and "removed" events. Both paths end in
 * updateAssignmentUIWithData, which posts the text change to the main thread. Until configure
 * succeeds, the mode stays none and the class sets no click listener.
 */
package com.galdaria.androidcommon.uicontrols

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.galdaria.androidcommon.engineInterface.EngineInterfaceError
import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs
import com.galdaria.androidcommon.engineInterface.MidiControlManager
import com.galdaria.androidcommon.engineInterface.ParamDef
import com.galdaria.androidcommon.engineInterface.ParamValueContainerInterface
import com.galdaria.androidcommon.engineInterface.ParamValueServer
import com.galdaria.androidcommon.utilities.LayoutUtils
import com.galdaria.jni.ParamValue
import java.util.UUID

/**
 * Also acts as a ParamValueContainerInterface. It only receives values from the server and never
 * supplies any, so the send and get methods are empty.
 */
class MidiAssignViewLauncher : ConstraintLayout, ParamValueContainerInterface {

    /**
     * Tag used for every Log.d call in this class.
     */
    private val classIdentifier = "MidiAssignViewLauncher"

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?)
            : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    /**
     * configure passes this to findViewWithTag, which compares tags with equals. The label child
     * must therefore carry the String "0" as its tag; an Integer 0 tag would not match.
     */
    private val assignmentTextViewTag = "0"
    /**
     * Stays null if no child carries the tag. All writes use ?., so a missing label just means the
     * text never changes, with no crash.
     */
    private var assignmentTextView: TextView? = null
    /**
     * Lets a second configure call unregister before registering again, so the same container is
     * not registered twice.
     */
    private var isRegistered: Boolean = false
    /**
     * Built lazily on the first click after configure. configure sets it back to null, so the next
     * click builds a fresh view with the new data.
     */
    private var midiAssignView: MidiAssignView? = null
    /**
     * Reused across clicks while midiAssignView is non-null. It is rebuilt together with the view
     * whenever either one is null.
     */
    private var midiAssignViewPopup: PopupWindow? = null
    /**
     * Every when in this class branches on this. It stays none until configure sees a recognized
     * data type, and each branch casts assignModeData to the matching class.
     */
    private var midiAssignMode: MidiAssignMode = MidiAssignMode.midiAssignModeNone
    /**
     * Stored for reference; the click listener uses the configure parameter it captured instead.
     */
    private var assignViewResourceID: Int? = null
    /**
     * Holds one of the four DataMidiAssignMode* objects. It is only valid to cast when read
     * together with midiAssignMode.
     */
    private var assignModeData: Any? = null
    /**
     * Random per instance, so each launcher has its own identity in getUniqueIdentifier.
     */
    private val uuid = UUID.randomUUID().toString()
    /**
     * Rebuilt on every configure call and handed out directly by getParamDefs.
     */
    private val paramDefs = ArrayList<ParamDef>()

    override fun processPostRegistration() {
        //nothing to do here at the moment
    }

    /**
     * Must be called after the layout is inflated, because it looks up the tagged child. It can be
     * called again to retarget the launcher: it resets the popup view, re-registers, and replaces
     * the click listener.
     */
    fun configure(assignViewResourceID: Int, assignModeData: Any) {
        this.assignViewResourceID = assignViewResourceID
        this.assignModeData = assignModeData

        //determine which midi assign mode we need to support based on the type of assignModeData that was passed
        if(assignModeData is DataMidiAssignModeDeviceSpecific) {
            // The chain of is checks maps each data class to one mode. Any other object falls
            // through to the else branch below.
            this.midiAssignMode = MidiAssignMode.midiAssignModeDeviceSpecific
        } else if(assignModeData is DataMidiAssignModeAssetParam) {
            this.midiAssignMode = MidiAssignMode.midiAssignModeAssetParam
        } else if(assignModeData is DataMidiAssignModeAsset) {
            this.midiAssignMode = MidiAssignMode.midiAssignModeSlotAsset
        } else if(assignModeData is DataMidiAssignModeDevicePresetIndex) {
            this.midiAssignMode = MidiAssignMode.midiAssignModeDevicePresetIndex
        } else {
            // Returns before registering or installing a listener, so the view stays inert. The
            // two fields set above have already been overwritten by this point.
            Log.d(classIdentifier, "!!!MidiAssignViewLauncher.configure: Error: assignModeData object is not of a recognized type. MidiAssignViewLauncher will not function!!!")
            return;
        }

        // The lookup is repeated on each configure call, so a changed child layout is picked up
        // here.
        assignmentTextView = this.findViewWithTag<TextView>(assignmentTextViewTag)
        // the next click makes the popup for this data
        this.midiAssignView = null

        // Removes the earlier registration before the param list is cleared and refilled.
        if(isRegistered) {
            ParamValueServer.sharedInstance().unregister(this)
        }

        //define params we are interested in
        paramDefs.clear()
        // These two pairs, made and removed, are the only ones setParamValue accepts. Any other
        // pair makes it return unknownGroupID.
        paramDefs.add(ParamDef(EngineInterfaceParamIDs.appSideExclusive, EngineInterfaceParamIDs.midiAssignmentMade))
        paramDefs.add(ParamDef(EngineInterfaceParamIDs.appSideExclusive, EngineInterfaceParamIDs.midiAssignmentRemoved))
        // Registration comes after the list is filled, so getParamDefs already returns both
        // entries when the server is given this container.
        ParamValueServer.sharedInstance().register(this)
        isRegistered = true

        //when clicked, launch the midi assignment window
        val theParent = this.rootView
        // Replaces any listener from an earlier configure call. The lambda captures this call's
        // assignViewResourceID and assignModeData, so a rebuilt popup always uses the latest data.
        this.setOnClickListener {
            // theParent is the rootView taken at configure time. A null windowToken means it is
            // not attached to a window, and the click is then ignored rather than showing a popup
            // with no window behind it.
            if (theParent.windowToken != null) {
                // After configure nulls midiAssignView, this rebuilds both the view and the popup,
                // and the old popup object is dropped.
                if(this.midiAssignView == null || this.midiAssignViewPopup == null) {
                    this.midiAssignView = MidiAssignView(context)
                    this.midiAssignView!!.configure(assignViewResourceID, assignModeData)
                    this.midiAssignViewPopup = PopupWindow(this.midiAssignView!!)
                    // ColorDrawable(0) gives a fully transparent background. Together with
                    // outside-touchable and focusable, a touch outside the popup closes it.
                    this.midiAssignViewPopup?.setBackgroundDrawable(ColorDrawable(0))
                    this.midiAssignViewPopup?.isOutsideTouchable = true
                    this.midiAssignViewPopup?.isFocusable = true
                }

                // The 260 by 174 dp size is converted through LayoutUtils and set again before
                // every show.
                val windowWidth = LayoutUtils.pixelValueForDIPValue(context, 260)
                val windowHeight = LayoutUtils.pixelValueForDIPValue(context, 174)
                this.midiAssignViewPopup?.width = windowWidth
                this.midiAssignViewPopup?.height = windowHeight

                // The popup is anchored just below this launcher view.
                this.midiAssignViewPopup?.showAsDropDown(this)
                // The popup is handed to the assign view after it is shown; the !! relies on the
                // rebuild above having set midiAssignView.
                this.midiAssignView!!.parentPopup = this.midiAssignViewPopup
            }
        }
    }

    /**
     * The label is chosen by priority: a CC number wins, then a program change number, else
     * "ASSIGN". For example, (1, 7, null) gives "cc 7", (1, null, 3) gives "pgm 3", and (0, null,
     * null) gives "ASSIGN". channel does not affect the text.
     */
    private fun updateAssignmentUIWithData(channel: Int, continuousControllerNum: Int?, programChangeNum: Int?) {
        // A new Handler on the main looper is made per call. The text is set later on the main
        // thread, not before this method returns, so callers on any thread can use it.
        val mainHandler = Handler(context.mainLooper)

        mainHandler.post {
            if (continuousControllerNum != null) {
                assignmentTextView?.text = "cc " + continuousControllerNum
            } else if(programChangeNum != null) {
                assignmentTextView?.text = "pgm " + programChangeNum
            } else {
                assignmentTextView?.text = "ASSIGN"
            }
        }
    }

    /**
     * Pulls the current assignment from MidiControlManager for the configured target. In each
     * mode, a null result resets the label to "ASSIGN".
     */
    override fun updateValuesFromEngine() {
        when (this.midiAssignMode) {
            MidiAssignMode.midiAssignModeDeviceSpecific -> {
                val data = this.assignModeData as DataMidiAssignModeDeviceSpecific
                // Device-specific targets are looked up by their groupID and paramID.
                val midiAssignment = MidiControlManager.sharedInstance().getDeviceSpecificMidiContinuousControllerAssetParamAssignmentForGroup(data.groupID, data.paramID)
                if (midiAssignment != null) {
                    updateAssignmentUIWithData(midiAssignment.channel, midiAssignment.continuousControllerNum, null)
                } else {
                    updateAssignmentUIWithData(0, null, null)
                }
            }
            MidiAssignMode.midiAssignModeAssetParam -> {
                val data = this.assignModeData as DataMidiAssignModeAssetParam
                // Asset params are looked up by group and by the asset param's engineID, the same
                // key that setParamValue compares against.
                val midiAssignment = MidiControlManager.sharedInstance().getMidiContinuousControllerAssetParamAssignmentForGroup(data.groupID, data.assetParam.engineID)
                if (midiAssignment != null) {
                    updateAssignmentUIWithData(midiAssignment.channel, midiAssignment.continuousControllerNum, null)
                } else {
                    updateAssignmentUIWithData(0, null, null)
                }
            }
            MidiAssignMode.midiAssignModeSlotAsset -> {
                val data = this.assignModeData as DataMidiAssignModeAsset
                // Slot assets are looked up by group alone.
                val midiAssignment = MidiControlManager.sharedInstance().getMidiContinuousControllerSlotAssetAssignmentForGroup(data.groupID)
                if (midiAssignment != null) {
                    updateAssignmentUIWithData(midiAssignment.channel, midiAssignment.continuousControllerNum, null)
                } else {
                    updateAssignmentUIWithData(0, null, null)
                }
            }
            MidiAssignMode.midiAssignModeDevicePresetIndex -> {
                val data = this.assignModeData as DataMidiAssignModeDevicePresetIndex
                // Here a negative number means "not set", and program change is tested first. For
                // example, pgm 5 with cc -1 gives "pgm 5", pgm -1 with cc 10 gives "cc 10", and
                // both -1 only logs.
                val midiAssignment = MidiControlManager.sharedInstance().getMidiAssignmentForDevicePresetIndex(data.presetIndex)
                if (midiAssignment != null) {
                    if(midiAssignment.programChangeNum >= 0) {
                        updateAssignmentUIWithData(midiAssignment.channel, null, midiAssignment.programChangeNum)
                    } else if(midiAssignment.continuousControllerNum >= 0) {
                        updateAssignmentUIWithData(midiAssignment.channel, midiAssignment.continuousControllerNum, null)
                    } else {
                        // The label keeps whatever it showed before.
                        Log.d(classIdentifier, "!!!MidiAssignViewLauncher.updateValuesFromEngine: Error: MidiControlManager returned an invalid preset assignment, where both the CC and program change number are < 0!!!")
                    }
                } else {
                    updateAssignmentUIWithData(0, null, null)
                }
            }
            // Reached when configure was never called or was given an unrecognized data object;
            // nothing is shown.
            MidiAssignMode.midiAssignModeNone -> {
                Log.d(classIdentifier, "!!!MidiAssignViewLauncher.updateValuesFromEngine: Logic Error: MidiAssignMode is set to none. We shouldn't be able to get here!!!")
            }
        }
    }

    /**
     * The launcher only displays assignments and has no value of its own to push.
     */
    override fun sendValuesToEngine() {
        //nothing to do here
    }

    /**
     * Handles push events from the server. It returns success for either known param even when the
     * payload is not a map or does not match this launcher. It returns unknownGroupID for any
     * other group or param.
     */
    override fun setParamValue(
        groupID: String,
        paramID: String,
        value: ParamValue,
        deviceTriggered: Boolean
    ) : Int {
        // Both params live in the appSideExclusive group; anything outside it falls to the final
        // else.
        if (groupID == EngineInterfaceParamIDs.appSideExclusive) {
            if (paramID == EngineInterfaceParamIDs.midiAssignmentMade) {

                // Payloads that are not maps are ignored, and the method still returns success.
                if (ParamValue.ValueType.mapType == value.type) {
                    // The map is cast unchecked. Each later as String or as Int throws
                    // ClassCastException if the entry holds another type.
                    @Suppress("UNCHECKED_CAST")
                    val valueMap = value.map as Map<String, Any>

                    when (this.midiAssignMode) {
                        MidiAssignMode.midiAssignModeDeviceSpecific -> {
                            // All launchers receive the same events, so each mode first checks
                            // that the type key names its own kind of assignment and ignores the
                            // rest.
                            if(valueMap.containsKey(EngineInterfaceParamIDs.midiAssignmentMade_TypeKey)) {
                                val type = valueMap.getValue(EngineInterfaceParamIDs.midiAssignmentMade_TypeKey) as String

                                if(type == EngineInterfaceParamIDs.midiAssignmentType_DeviceSpecific) {
                                    // Only the group and param keys are checked before they are
                                    // read and compared with the configured IDs.
                                    if(valueMap.containsKey(EngineInterfaceParamIDs.midiAssignmentMade_GroupIDKey) && valueMap.containsKey(
                                            EngineInterfaceParamIDs.midiAssignmentMade_ParamIDKey)) {
                                        // These locals shadow the method's groupID and paramID
                                        // parameters. Inside this block they hold the payload's
                                        // values, not the event's own IDs.
                                        val groupID = valueMap.getValue(EngineInterfaceParamIDs.midiAssignmentMade_GroupIDKey) as String
                                        val paramID = valueMap.getValue(EngineInterfaceParamIDs.midiAssignmentMade_ParamIDKey) as String
                                        val data = this.assignModeData as DataMidiAssignModeDeviceSpecific
                                        if(groupID == data.groupID && paramID == data.paramID) {
                                            val channel = valueMap.getValue(EngineInterfaceParamIDs.midiAssignmentMade_ChannelKey) as Int

                                            val ccNum = valueMap.getValue(EngineInterfaceParamIDs.midiAssignmentMade_CCNumberKey) as Int
                                            updateAssignmentUIWithData(
                                                channel,
                                                ccNum,
                                                null
                                            )
                                        }
                                    }
                                }
                            }
                        }

                        MidiAssignMode.midiAssignModeAssetParam -> {
                            if(valueMap.containsKey(EngineInterfaceParamIDs.midiAssignmentMade_TypeKey)) {
                                val type = valueMap.getValue(EngineInterfaceParamIDs.midiAssignmentMade_TypeKey) as String

                                if(type == EngineInterfaceParamIDs.midiAssignmentType_AssetParam) {
                                    // This mode checks all four keys before reading any of them.
                                    if(valueMap.containsKey(EngineInterfaceParamIDs.midiAssignmentMade_GroupIDKey)
                                       && valueMap.containsKey(EngineInterfaceParamIDs.midiAssignmentMade_ParamIDKey)
                                       && valueMap.containsKey(EngineInterfaceParamIDs.midiAssignmentMade_ChannelKey)
                                       && valueMap.containsKey(EngineInterfaceParamIDs.midiAssignmentMade_CCNumberKey)) {
                                        val groupID = valueMap.getValue(EngineInterfaceParamIDs.midiAssignmentMade_GroupIDKey) as String
                                        val paramID = valueMap.getValue(EngineInterfaceParamIDs.midiAssignmentMade_ParamIDKey) as String
                                        val data = this.assignModeData as DataMidiAssignModeAssetParam
                                        // The payload's paramID is compared with
                                        // assetParam.engineID, matching the lookup in
                                        // updateValuesFromEngine.
                                        if(groupID == data.groupID && paramID == data.assetParam.engineID) {
                                            val channel = valueMap.getValue(EngineInterfaceParamIDs.midiAssignmentMade_ChannelKey) as Int

                                            val ccNum = valueMap.getValue(EngineInterfaceParamIDs.midiAssignmentMade_CCNumberKey) as Int
                                            updateAssignmentUIWithData(
                                                channel,
                                                ccNum,
                                                null
                                            )
                                        }
                                    }
                                }
                            }
                        }

                        MidiAssignMode.midiAssignModeSlotAsset -> {
                            if(valueMap.containsKey(EngineInterfaceParamIDs.midiAssignmentMade_TypeKey)) {
                                val type = valueMap.getValue(EngineInterfaceParamIDs.midiAssignmentMade_TypeKey) as String

                                if(type == EngineInterfaceParamIDs.midiAssignmentType_Asset) {
                                    // Slot-asset events match by group alone, so any asset
                                    // assignment in the same group updates this label.
                                    if(valueMap.containsKey(EngineInterfaceParamIDs.midiAssignmentMade_GroupIDKey)
                                       && valueMap.containsKey(EngineInterfaceParamIDs.midiAssignmentMade_ChannelKey)
                                       && valueMap.containsKey(EngineInterfaceParamIDs.midiAssignmentMade_CCNumberKey)) {
                                        val groupID = valueMap.getValue(EngineInterfaceParamIDs.midiAssignmentMade_GroupIDKey) as String
                                        val data = this.assignModeData as DataMidiAssignModeAsset
                                        if(groupID == data.groupID) {
                                            val channel = valueMap.getValue(EngineInterfaceParamIDs.midiAssignmentMade_ChannelKey) as Int

                                            val ccNum = valueMap.getValue(EngineInterfaceParamIDs.midiAssignmentMade_CCNumberKey) as Int
                                            updateAssignmentUIWithData(
                                                channel,
                                                ccNum,
                                                null
                                            )
                                        }
                                    }
                                }
                            }
                        }

                        MidiAssignMode.midiAssignModeDevicePresetIndex -> {
                            if(valueMap.containsKey(EngineInterfaceParamIDs.midiAssignmentMade_TypeKey)) {
                                val type = valueMap.getValue(EngineInterfaceParamIDs.midiAssignmentMade_TypeKey) as String

                                if(type == EngineInterfaceParamIDs.midiAssignmentType_DevicePresetIndex) {
                                    // The match is on preset index. Channel must be present, while
                                    // CC and program change are each optional.
                                    if(valueMap.containsKey(EngineInterfaceParamIDs.midiAssignmentMade_DevicePresetIndexKey) && valueMap.containsKey(
                                            EngineInterfaceParamIDs.midiAssignmentMade_ChannelKey)) {
                                        val presetIndex = valueMap.getValue(EngineInterfaceParamIDs.midiAssignmentMade_DevicePresetIndexKey) as Int
                                        val data = this.assignModeData as DataMidiAssignModeDevicePresetIndex
                                        // Both values are Ints, so == compares them by value.
                                        if(data.presetIndex == presetIndex) {
                                            val channel = valueMap.getValue(EngineInterfaceParamIDs.midiAssignmentMade_ChannelKey) as Int

                                            // Unlike updateValuesFromEngine, CC is checked first
                                            // here. A payload carrying both keys shows "cc", and
                                            // one with neither key changes nothing.
                                            if(valueMap.containsKey(EngineInterfaceParamIDs.midiAssignmentMade_CCNumberKey)) {
                                                val ccNum = valueMap.getValue(EngineInterfaceParamIDs.midiAssignmentMade_CCNumberKey) as Int
                                                updateAssignmentUIWithData(
                                                    channel,
                                                    ccNum,
                                                    null
                                                )
                                            } else if(valueMap.containsKey(EngineInterfaceParamIDs.midiAssignmentMade_ProgramChangeNumberKey)) {
                                                val progChangeNum = valueMap.getValue(EngineInterfaceParamIDs.midiAssignmentMade_ProgramChangeNumberKey) as Int
                                                updateAssignmentUIWithData(
                                                    channel,
                                                    null,
                                                    progChangeNum
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // In none mode the payload is ignored, and the method still returns
                        // success.
                        MidiAssignMode.midiAssignModeNone -> {
                            Log.d(classIdentifier, "!!!MidiAssignViewLauncher.updateValuesFromEngine: Logic Error: MidiAssignMode is set to none. We shouldn't be able to get here!!!")
                        }
                    }
                }

            } else if (paramID == EngineInterfaceParamIDs.midiAssignmentRemoved) {

                //we received a remove message. Check to see if we are registered as an recipient for a matching midi assignment
                if (ParamValue.ValueType.mapType == value.type) {
                    // The removal branch mirrors the "made" branch but uses the separate
                    // midiAssignmentRemoved_* keys.
                    @Suppress("UNCHECKED_CAST")
                    val valueMap = value.map as Map<String, Any>

                    when (this.midiAssignMode) {
                        MidiAssignMode.midiAssignModeDeviceSpecific -> {
                            // As before, an event for another assignment type is ignored.
                            if(valueMap.containsKey(EngineInterfaceParamIDs.midiAssignmentRemoved_TypeKey)) {
                                val type = valueMap.getValue(EngineInterfaceParamIDs.midiAssignmentRemoved_TypeKey) as String

                                if(type == EngineInterfaceParamIDs.midiAssignmentType_DeviceSpecific) {
                                    if(valueMap.containsKey(EngineInterfaceParamIDs.midiAssignmentRemoved_GroupIDKey)
                                       && valueMap.containsKey(EngineInterfaceParamIDs.midiAssignmentRemoved_ParamIDKey)) {
                                        val groupID = valueMap.getValue(EngineInterfaceParamIDs.midiAssignmentRemoved_GroupIDKey) as String
                                        val paramID = valueMap.getValue(EngineInterfaceParamIDs.midiAssignmentRemoved_ParamIDKey) as String
                                        val data = this.assignModeData as DataMidiAssignModeDeviceSpecific
                                        if(groupID == data.groupID && paramID == data.paramID) {
                                            // Resets the label to "ASSIGN"; the channel 0 is only
                                            // a placeholder that the label never shows.
                                            updateAssignmentUIWithData(0, null, null)
                                        }
                                    }
                                }
                            }
                        }

                        MidiAssignMode.midiAssignModeAssetParam -> {
                            if(valueMap.containsKey(EngineInterfaceParamIDs.midiAssignmentRemoved_TypeKey)) {
                                val type = valueMap.getValue(EngineInterfaceParamIDs.midiAssignmentRemoved_TypeKey) as String

                                if(type == EngineInterfaceParamIDs.midiAssignmentType_AssetParam) {
                                    if(valueMap.containsKey(EngineInterfaceParamIDs.midiAssignmentRemoved_GroupIDKey)
                                       && valueMap.containsKey(EngineInterfaceParamIDs.midiAssignmentRemoved_ParamIDKey)) {
                                        val groupID = valueMap.getValue(EngineInterfaceParamIDs.midiAssignmentRemoved_GroupIDKey) as String
                                        val paramID = valueMap.getValue(EngineInterfaceParamIDs.midiAssignmentRemoved_ParamIDKey) as String
                                        val data = this.assignModeData as DataMidiAssignModeAssetParam
                                        // The removal is matched on engineID, just as when the
                                        // assignment was made.
                                        if(groupID == data.groupID && paramID == data.assetParam.engineID) {
                                            updateAssignmentUIWithData(0, null, null)
                                        }
                                    }
                                }
                            }
                        }

                        MidiAssignMode.midiAssignModeSlotAsset -> {
                            if(valueMap.containsKey(EngineInterfaceParamIDs.midiAssignmentRemoved_TypeKey)) {
                                val type = valueMap.getValue(EngineInterfaceParamIDs.midiAssignmentRemoved_TypeKey) as String

                                if(type == EngineInterfaceParamIDs.midiAssignmentType_Asset) {
                                    // Only the group key is needed, since slot assets are keyed by
                                    // group.
                                    if(valueMap.containsKey(EngineInterfaceParamIDs.midiAssignmentRemoved_GroupIDKey)) {
                                        val groupID = valueMap.getValue(EngineInterfaceParamIDs.midiAssignmentRemoved_GroupIDKey) as String
                                        val data = this.assignModeData as DataMidiAssignModeAsset
                                        if(groupID == data.groupID) {
                                            updateAssignmentUIWithData(0, null, null)
                                        }
                                    }
                                }
                            }
                        }

                        MidiAssignMode.midiAssignModeDevicePresetIndex -> {
                            if(valueMap.containsKey(EngineInterfaceParamIDs.midiAssignmentRemoved_TypeKey)) {
                                val type = valueMap.getValue(EngineInterfaceParamIDs.midiAssignmentRemoved_TypeKey) as String

                                if(type == EngineInterfaceParamIDs.midiAssignmentType_DevicePresetIndex) {
                                    // Only the preset index is needed to match a removal.
                                    if(valueMap.containsKey(EngineInterfaceParamIDs.midiAssignmentRemoved_DevicePresetIndexKey)) {
                                        val presetIndex = valueMap.getValue(EngineInterfaceParamIDs.midiAssignmentRemoved_DevicePresetIndexKey) as Int
                                        val data = this.assignModeData as DataMidiAssignModeDevicePresetIndex
                                        if(data.presetIndex == presetIndex) {
                                            updateAssignmentUIWithData(0, null, null)
                                        }
                                    }
                                }
                            }
                        }

                        // In none mode the removal is ignored, with success returned.
                        MidiAssignMode.midiAssignModeNone -> {
                            Log.d(classIdentifier, "!!!MidiAssignViewLauncher.updateValuesFromEngine: Logic Error: MidiAssignMode is set to none. We shouldn't be able to get here!!!")
                        }
                    }
                }
            } else {
                // A known group with an unknown param is reported with the same error code as an
                // unknown group.
                Log.d(classIdentifier, "!!!MidiAssignViewLauncher.setParamValue: Logic Error: received unknown param for $groupID and $paramID")
                return EngineInterfaceError.unknownGroupID
            }
        } else {
            // Any group other than appSideExclusive ends up here.
            Log.d(classIdentifier, "!!!MidiAssignViewLauncher.setParamValue: Logic Error: received unknown param for $groupID and $paramID")
            return EngineInterfaceError.unknownGroupID
        }

        // Reached for both handled params, whether or not the payload matched this launcher.
        return EngineInterfaceError.success
    }

    /**
     * Edit state has no effect on how the label is shown.
     */
    override fun setEditState(editState: ParamValueContainerInterface.ParamValueEditState) {
        //no action required during edit state changes
    }

    /**
     * Returns the live list, not a copy, so it reflects the latest clear and refill done by
     * configure.
     */
    override fun getParamDefs(): MutableList<ParamDef> {
        return this.paramDefs
    }

    /**
     * The random UUID is fixed for the life of this instance.
     */
    override fun getUniqueIdentifier(): String {
        return this.uuid
    }

    /**
     * The launcher holds no params of its own, so every lookup returns null.
     */
    override fun getParamValue(groupID: String, paramID: String): ParamValue? {
        return null
    }
}
