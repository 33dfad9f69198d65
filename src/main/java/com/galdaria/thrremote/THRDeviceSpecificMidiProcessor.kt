/*
 * Translates incoming MIDI continuous-controller messages into engine parameter changes for the
 * amp-selection knob and switch, the effect and mic-filter toggles, and tap tempo. It also tracks
 * which amp asset the engine currently has loaded. The class registers itself with the shared
 * ParamValueServer on construction. Engine reports of a preset change or an amp asset change
 * arrive through setParamValue, which calls updateValuesFromEngine or calcTypeData to record the
 * current asset group, its index and the switch position.
 * midiContinuousControllerReceivedForChannel then reads that state to decide which identifier to
 * send when the knob or switch moves, so the knob has no effect until the engine has reported a
 * recognised asset.
 */
package com.galdaria.thrremote

import android.util.Log
import com.galdaria.androidcommon.app.ProductIDs
import com.galdaria.androidcommon.engineInterface.EngineInterfaceError
import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs
import com.galdaria.androidcommon.engineInterface.MidiControlManager
import com.galdaria.androidcommon.engineInterface.ParamDef
import com.galdaria.androidcommon.engineInterface.ParamValueContainerInterface
import com.galdaria.androidcommon.engineInterface.ParamValueServer
import com.galdaria.androidcommon.utilities.EngineInterfaceUtils
import com.galdaria.jni.ParamValue
import java.util.UUID

class THRDeviceSpecificMidiProcessor : MidiControlManager.DeviceSpecificMidiProcessorInterface, ParamValueContainerInterface {

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Instance Variables
    //////////////////////////////////////////////////////////////////////////////////////////////
    private val classIdentifier = "THRDeviceSpecificMidiProcessor"

    //MIDI CC values for the Amp knob based on the 8 supported Amps in the amp asset array
    val amp0Threshold = 16
    val amp1Threshold = 32
    val amp2Threshold = 48
    val amp3Threshold = 64
    val amp4Threshold = 80
    val amp5Threshold = 96
    /**
     * The seven thresholds split 0..127 into eight bands of 16, one band per entry in each
     * non-acoustic asset array; values of 112 and above map to index 7.
     */
    val amp6Threshold = 112

    //MIDI CC values for the Amp Asset Selector Switch for modern, boutique, classic
    val switchPosition0Threshold = 42
    /**
     * Values below 42 select position 0, values from 42 to 83 select position 1, and values of 84
     * and above select position 2; these pick the modern, boutique or classic array, or on the
     * acoustic device the StereoImagerType value 0, 1 or 2.
     */
    val switchPosition1Threshold = 84

    //Assume we are in the left (modern) position initially until we get an update
    //from the Engine about whether the amp being loaded is actually a boutique or classic amp
    var currentSwitchIndex = 0

    /**
     * The modern, boutique and classic arrays each hold eight identifiers. An index into one is
     * reused against the others when the switch moves, so all three must keep the same length and
     * matching slot order.
     */
    val modernAssets = arrayOf("THR30_Carmen", "THR30_SR101", "THR10_Brit",
            "THR10X_Brown2", "THR30_Stealth", "THR30_JKBass2", "THR10_Aco_Dynamic1", "THR10_Flat_V")

    val boutiqueAssets = arrayOf("THR10C_BJunior2", "THR10C_Mini", "THR30_Blondie",
            "THR30_FLead", "THR10X_South", "THR10_Bass_Mesa", "THR10_Aco_Tube1",
            "THR10_Flat_B")

    val classicAssets = arrayOf("THR10C_Deluxe", "THR10C_DC30", "THR10_Lead",
            "THR10_Modern", "THR10X_Brown1", "THR10_Bass_Eden_Marcus", "THR10_Aco_Condenser1",
            "THR10_Flat")

    /**
     * Searched and selected only when the connected or last connected device is the acoustic
     * model; its five entries are reached by scaling the knob value rather than through the amp
     * thresholds.
     */
    val acousticAssets = arrayOf("THR10_Aco_Condenser1LE", "THR10_Aco_Dynamic1LE",
            "THR10_Aco_Tube1LE", "THR10_Aco_Nylon1LE", "THR10_Flat_A")

    /**
     * Position of the loaded asset within currentAssetArray; the knob sends only when its computed
     * index differs from this, and the switch reuses it to load the same slot from another array.
     */
    var currentAmpIndex = 0
    /**
     * Refreshed only in updateValuesFromEngine; it decides whether calcTypeData searches the
     * acoustic array and whether the switch drives assets or the stereo imager.
     */
    private var isConnectedToTHRAcoustic = false

    enum class CurrentAmpAssetArray {
        modernAssetsArray,
        boutiqueAssetsArray,
        classicAssetsArray,
        acousticAssetsArray
    }

    /**
     * Stays null until the engine reports a recognised asset; while it is null, knob movements
     * only log an error and send nothing.
     */
    var currentAssetArray: CurrentAmpAssetArray? = null

    /**
     * Sentinel meaning no tap has been seen yet; lastSystemTimeMS starts equal to it.
     */
    private val startingLastSystemTime = -1L
    /**
     * Taps more than 2000 ms apart set no tempo, but they still restart the interval; accepted
     * intervals are clamped to the range 110..1000 ms.
     */
    private val deltaThresholdMSecs = 2000L
    private val minTapMS = 110L
    private val maxTapMS = 1000L
    private var lastSystemTimeMS = -1L

    private val uuid = UUID.randomUUID().toString()
    private var isRegistered = false

    /**
     * Lists the two group/param pairs that setParamValue reacts to.
     */
    private val paramDefs = ArrayList<ParamDef>()

    /**
     * Monitor shared by the knob and switch handlers, so their read-compare-write of the selection
     * state cannot interleave with each other.
     */
    private val lock = Any()


    init {
        paramDefs.add(ParamDef(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.presetDidChange))
        paramDefs.add(ParamDef("THRGroupAmp", EngineInterfaceParamIDs.graphSlot_AssetEngineID))
        // paramDefs is filled before registering, so getParamDefs already returns both entries if
        // the server queries it during register.
        ParamValueServer.sharedInstance().register(this)
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    // Private Functions
    //////////////////////////////////////////////////////////////////////////////////////////////
    private fun getAmpIndexForMidiCCValue(value: Int): Int {
        // Maps a CC value to an amp index in 16-wide bands. For example, 50 is below 64 but not
        // below 48, giving 3. Values at or above 112 give 7, and negative values give 0.
        return when {
            value < amp0Threshold -> 0
            value < amp1Threshold -> 1
            value < amp2Threshold -> 2
            value < amp3Threshold -> 3
            value < amp4Threshold -> 4
            value < amp5Threshold -> 5
            value < amp6Threshold -> 6
            else -> 7
        }
    }


    /**
     * Sets currentAssetArray, currentAmpIndex and, for the three non-acoustic groups,
     * currentSwitchIndex from an engine asset identifier; the first array containing it wins,
     * searched in the order modern, boutique, classic.
     */
    @Synchronized
    private fun calcTypeData(identifier: String) {
        // On the acoustic device only the acoustic array is searched and currentSwitchIndex is
        // left alone, since there the switch drives StereoImagerType instead.
        if (isConnectedToTHRAcoustic) {
            val index = acousticAssets.indexOf(identifier)
            if (-1 != index) {
                currentAssetArray = CurrentAmpAssetArray.acousticAssetsArray
                currentAmpIndex = index
                return
            }
        } else {
            var index = modernAssets.indexOf(identifier)
            if (-1 != index) {
                currentAssetArray = CurrentAmpAssetArray.modernAssetsArray
                currentAmpIndex = index
                currentSwitchIndex = 0
                return
            } else {
                index = boutiqueAssets.indexOf(identifier)
                if (-1 != index) {
                    currentAssetArray = CurrentAmpAssetArray.boutiqueAssetsArray
                    currentAmpIndex = index
                    currentSwitchIndex = 1
                    return
                } else {
                    index = classicAssets.indexOf(identifier)
                    if (-1 != index) {
                        currentAssetArray = CurrentAmpAssetArray.classicAssetsArray
                        currentAmpIndex = index
                        currentSwitchIndex = 2
                        return
                    }

                }
            }
        }

        // Reached only when no searched array contains the identifier; all selection state keeps
        // its previous values.
        Log.d(classIdentifier, "!!!THRDeviceSpecificMidiProcessor.calcTypeData: Error: received identifier does not match any known amp asset!!!")
    }

    private fun processKnobAmpAssetSelectorWithValue(value: Int) {
        synchronized(lock) {
            // Acoustic scaling is value * 5 / 128 in integer arithmetic, so values 0..25 give 0
            // and 127 gives 4 (635 / 128); the other groups use the 16-wide bands.
            val ampIndex = if (CurrentAmpAssetArray.acousticAssetsArray == currentAssetArray) value * acousticAssets.size / 128 else getAmpIndexForMidiCCValue(value)
            //If we are current classic
            if (CurrentAmpAssetArray.classicAssetsArray == currentAssetArray) {
                // Comparing against currentAmpIndex suppresses repeated sends while the knob moves
                // within one band.
                if (currentAmpIndex != ampIndex) {
                    currentAmpIndex = ampIndex
                    ParamValueServer.sharedInstance().setParamValue("THRGroupAmp", EngineInterfaceParamIDs.graphSlot_AssetEngineID, ParamValue(classicAssets[ampIndex]))
                }
                //Else if we are current boutique
            } else if (CurrentAmpAssetArray.boutiqueAssetsArray == currentAssetArray) {
                if (currentAmpIndex != ampIndex) {
                    currentAmpIndex = ampIndex
                    ParamValueServer.sharedInstance().setParamValue("THRGroupAmp", EngineInterfaceParamIDs.graphSlot_AssetEngineID, ParamValue(boutiqueAssets[ampIndex]))
                }
                //Else if we are current modern
            } else if (CurrentAmpAssetArray.modernAssetsArray == currentAssetArray) {
                if (currentAmpIndex != ampIndex) {
                    currentAmpIndex = ampIndex
                    ParamValueServer.sharedInstance().setParamValue("THRGroupAmp", EngineInterfaceParamIDs.graphSlot_AssetEngineID, ParamValue(modernAssets[ampIndex]))
                }
            } else if (CurrentAmpAssetArray.acousticAssetsArray == currentAssetArray) {
                if (currentAmpIndex != ampIndex) {
                    currentAmpIndex = ampIndex
                    ParamValueServer.sharedInstance().setParamValue("THRGroupAmp", EngineInterfaceParamIDs.graphSlot_AssetEngineID, ParamValue(acousticAssets[ampIndex]))
                }
            } else {
                // Only reached while currentAssetArray is still null, that is, before any asset
                // has been recognised.
                Log.d(classIdentifier, "!!!THRDeviceSpecificMidiProcessor.midiContinuousControllerReceivedForChannel: Logic Error: failed to process paramID knobAmpAssetSelector!!!")
            }
        }

    }

    /**
     * Picks one of three positions with the 42/84 thresholds and sends nothing if the position has
     * not changed.
     */
    private fun processSwitchAmpAssetSelectorWithValue(value: Int) {
        synchronized(lock) {
            if (!isConnectedToTHRAcoustic) {
                if (value < switchPosition0Threshold) {
                    if (currentSwitchIndex != 0) {
                        currentSwitchIndex = 0
                        currentAssetArray = CurrentAmpAssetArray.modernAssetsArray
                        // currentAmpIndex is kept, so the same slot loads from the newly chosen
                        // array; for example, modern index 2 becomes boutiqueAssets[2].
                        ParamValueServer.sharedInstance().setParamValue("THRGroupAmp", EngineInterfaceParamIDs.graphSlot_AssetEngineID, ParamValue(modernAssets[currentAmpIndex]))
                    }
                } else if (value < switchPosition1Threshold) {
                    if (currentSwitchIndex != 1) {
                        currentSwitchIndex = 1
                        currentAssetArray = CurrentAmpAssetArray.boutiqueAssetsArray
                        ParamValueServer.sharedInstance().setParamValue("THRGroupAmp", EngineInterfaceParamIDs.graphSlot_AssetEngineID, ParamValue(boutiqueAssets[currentAmpIndex]))
                    }
                } else {
                    if (currentSwitchIndex != 2) {
                        currentSwitchIndex = 2
                        currentAssetArray = CurrentAmpAssetArray.classicAssetsArray
                        ParamValueServer.sharedInstance().setParamValue("THRGroupAmp", EngineInterfaceParamIDs.graphSlot_AssetEngineID, ParamValue(classicAssets[currentAmpIndex]))
                    }
                }
            } else {
                // On the acoustic device the switch position is written directly as the
                // StereoImagerType integer, and currentAssetArray is not touched.
                if (value < switchPosition0Threshold) {
                    if (currentSwitchIndex != 0) {
                        currentSwitchIndex = 0
                        ParamValueServer.sharedInstance().setParamValue("THRGroupStereoImagerAcoustic", "StereoImagerType", ParamValue(currentSwitchIndex))
                    }
                } else if (value < switchPosition1Threshold) {
                    if (currentSwitchIndex != 1) {
                        currentSwitchIndex = 1
                        ParamValueServer.sharedInstance().setParamValue("THRGroupStereoImagerAcoustic", "StereoImagerType", ParamValue(currentSwitchIndex))
                    }
                } else {
                    if (currentSwitchIndex != 2) {
                        currentSwitchIndex = 2
                        ParamValueServer.sharedInstance().setParamValue("THRGroupStereoImagerAcoustic", "StereoImagerType", ParamValue(currentSwitchIndex))
                    }
                }
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Public functions
    //////////////////////////////////////////////////////////////////////////////////////////////
    override fun midiContinuousControllerReceivedForChannel(channel: Int, controllerNumber: Int, value: Int, groupID: String, paramID: String) {
        //Check for the AmpAssetSelectorView
        if (groupID == "AmpAssetSelectorView") {
            // Only these two params are handled for the AmpAssetSelectorView group; any other
            // param in that group is ignored.
            if (paramID == "knobAmpAssetSelector") {
                processKnobAmpAssetSelectorWithValue(value)
            } else if (paramID == "switchAmpAssetSelector") {
                processSwitchAmpAssetSelectorWithValue(value)
            }
        } else if (paramID == EngineInterfaceParamIDs.graphSlot_EnabledState) {
            //if this is a switched cc type
            if (value >= 64) {
                //Toggle
                val paramValue = ParamValueServer.sharedInstance().getEngineValue(groupID, EngineInterfaceParamIDs.graphSlot_EnabledState, ParamValue.ValueType.boolType)
                // Works for any group: it reads the slot's current bool from the engine and writes
                // the inverse. Values below 64 never reach here, so only the press half of a
                // switched CC acts.
                if ((null != paramValue) && paramValue.type == ParamValue.ValueType.boolType) {
                    ParamValueServer.sharedInstance().setParamValue(groupID, EngineInterfaceParamIDs.graphSlot_EnabledState, ParamValue(!paramValue.b))
                }
            }
        } else if (paramID == "MicHPFEnable") {
            //if this is a switched cc type
            if (value >= 64) {
                //Toggle
                val paramValue = ParamValueServer.sharedInstance().getEngineValue("THRGroupMic", "MicHPFEnable", ParamValue.ValueType.intType)
                if ((null != paramValue) && paramValue.type == ParamValue.ValueType.intType) {
                    // Any positive stored value counts as on, so 2 becomes 0 and 0 becomes 1.
                    ParamValueServer.sharedInstance().setParamValue("THRGroupMic", "MicHPFEnable", ParamValue(if (paramValue.i > 0) 0 else 1))
                }
            }
        } else if (paramID == EngineInterfaceParamIDs.tempo) {
            //If this is a pressed cc
            if (value >= 64) {
                // Wall-clock milliseconds of this tap, compared with the previous tap.
                val currentSystemTime = System.currentTimeMillis()

                //If both of these are == -1 then this is the starting state
                if (startingLastSystemTime == lastSystemTimeMS) {
                    // The first tap only records its time; no tempo and no app-side notice are
                    // sent.
                    lastSystemTimeMS = currentSystemTime
                } else {
                    val delta = currentSystemTime - lastSystemTimeMS

                    //If this delta is below the tap delta threshold then set the tempo
                    if (delta < deltaThresholdMSecs) {

                        // The interval itself, in ms, becomes the tempo value after clamping: 500
                        // ms stays 500.0, 50 ms becomes 110.0 and 1500 ms becomes 1000.0.
                        val tempoValue = if (delta >= minTapMS) {
                            if (delta <= maxTapMS) {
                                delta.toFloat()
                            } else {
                                maxTapMS.toFloat()
                            }
                        } else {
                            minTapMS.toFloat()
                        }

                        ParamValueServer.sharedInstance().setParamValue(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.tempo, ParamValue(tempoValue))
                    }

                    // Updated whether or not the interval was accepted. For example, a tap 2500 ms
                    // after the last one sets no tempo, but the next tap 600 ms later sets 600.0.
                    lastSystemTimeMS = currentSystemTime
                    // Sent on every tap after the first, including taps whose interval was too
                    // long to set a tempo.
                    ParamValueServer.sharedInstance().sendParamValueAppSideExclusive(EngineInterfaceParamIDs.appSideExclusive, EngineInterfaceParamIDs.tapTempoPressMidiTriggered, ParamValue(0))
                }
            }
        }
    }


    /**
     * Re-derives all selection state from the engine; setParamValue calls this on each preset
     * change.
     */
    override fun updateValuesFromEngine() {
        //Determine what amp we are connected to either we are currently connected or last connected
        isConnectedToTHRAcoustic = if (EngineInterfaceUtils.isConnectedToDevice()) {
            // When no device is connected, the last connected device decides, so the acoustic
            // mapping persists between connections.
            ProductIDs.THRII30Acoustic == EngineInterfaceUtils.getConnectedDeviceID()
        } else {
            ProductIDs.THRII30Acoustic == EngineInterfaceUtils.getLastConnectedDeviceID()
        }

        // A missing or non-string asset value leaves the earlier selection in place and only logs.
        var paramValue = ParamValueServer.sharedInstance().getEngineValue("THRGroupAmp", EngineInterfaceParamIDs.graphSlot_AssetEngineID, ParamValue.ValueType.stringType)

        if ((null != paramValue) && paramValue.type == ParamValue.ValueType.stringType) {
            val identifier = paramValue.s
            calcTypeData(identifier)
        } else {
            Log.d(classIdentifier, "!!!THRDeviceSpecificMidiProcessor.updateValuesFromEngine: Failed to get param graphSlot_AssetEngineID for group THRGroupAmp!!!")
        }

        // On the acoustic device the switch position comes from the stereo imager setting; values
        // outside 0..2 are logged, and currentSwitchIndex keeps its old value.
        if (isConnectedToTHRAcoustic) {
            paramValue = ParamValueServer.sharedInstance().getEngineValue("THRGroupStereoImagerAcoustic", "StereoImagerType", ParamValue.ValueType.intType)
            if (paramValue.type == ParamValue.ValueType.intType) {
                if (paramValue.i >= 0 && paramValue.i < 3) {
                    currentSwitchIndex = paramValue.i
                } else {
                    Log.d(classIdentifier, "!!!THRDeviceSpecificMidiProcessor.updateValuesFromEngine:value StereoImagerType is out of range!!!")
                }
            } else {
                Log.d(classIdentifier, "!!!AmpAssetSelectorView.updateValuesFromEngine:value type for StereoImagerType is not expected type Int!!!")
            }
        }

    }

    /**
     * Sends nothing here; every engine write happens immediately in the MIDI handlers.
     */
    override fun sendValuesToEngine() {
        //Do nothing
    }

    /**
     * A preset change triggers a full refresh. An asset change updates the selection from the
     * identifier alone, without re-checking which device is connected.
     */
    override fun setParamValue(groupID: String, paramID: String, value: ParamValue, deviceTriggered: Boolean): Int {
        //If the incoming message is from the system state to tell us a preset was loaded
        if (groupID == EngineInterfaceParamIDs.systemState && paramID == EngineInterfaceParamIDs.presetDidChange) {
            //Update our values from the engine so we can determine if we are in the modern/boutique/clasic group
            updateValuesFromEngine()
        } else if (groupID == "THRGroupAmp" && paramID == EngineInterfaceParamIDs.graphSlot_AssetEngineID) {
            //Process the amp asset change reported by the engine
            if (value.type == ParamValue.ValueType.stringType) {
                val identifier = value.s
                calcTypeData(identifier)
            } else {
                Log.d(classIdentifier, "!!!THRDeviceSpecificMidiProcessor.setParamValue: Logic Error: received unknown param for $groupID and $paramID")
                // Only a non-string asset value returns an error; any other group/param pair is
                // ignored and reported as success.
                return EngineInterfaceError.unknownGroupID
            }
        }

        return EngineInterfaceError.success
    }

    /**
     * Exposes no readable parameters.
     */
    override fun getParamValue(groupID: String, paramID: String): ParamValue? {
        return null
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    override fun getParamDefs(): List<ParamDef> {
        return paramDefs
    }

    override fun setEditState(editState: ParamValueContainerInterface.ParamValueEditState) {
        //Do nothing
    }

    override fun processPostRegistration() {
        //Do nothing
    }

    /**
     * Random per instance and fixed for its lifetime.
     */
    override fun getUniqueIdentifier(): String {
        return uuid
    }
}
