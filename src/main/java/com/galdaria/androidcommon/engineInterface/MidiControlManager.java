/*
 * A lazily created singleton holds the shared state: the assign-mode flag, the last CC or program
 * change offered in assign mode, and a copy-on-write list of assignments. Each incoming message
 * either becomes the pending offer or is matched by channel and number against the list, then
 * turned into setParamValue calls or device-specific callbacks. The assign methods copy the
 * pending offer into a new assignment, replace any earlier one for the same target and announce
 * it; the remove methods drop it and announce that. initialize must supply a context before any
 * file is read or written.
 */
package com.galdaria.androidcommon.engineInterface;

import android.content.Context;
import android.util.Log;

import com.galdaria.androidcommon.engineInterface.appdatamodel.AppDataModel;
import com.galdaria.androidcommon.engineInterface.appdatamodel.AssetCategory;
import com.galdaria.androidcommon.engineInterface.appdatamodel.AssetParam;
import com.galdaria.jni.ParamValue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/*
    Ties the continuous controllers (CC) and program changes of a MIDI controller to the app's controls.

    In MIDI assign mode the last CC or program change received is offered for assignment
    (appSideExclusive midiContinuousControllerAvailableForAssignment / midiProgramChangeAvailableForAssignment),
    and the MidiAssignViews assign it to a device-specific control, an asset param, a slot's asset
    or a device preset index (announced through midiAssignmentMade / midiAssignmentRemoved).
    Outside assign mode a received CC or program change drives what it is assigned to.

    The assignments are kept as JSON in the app's files directory, one file per device family.
*/

public class MidiControlManager {
    /**
     * Created on the first call to sharedInstance, which is synchronized so two threads cannot
     * each create one.
     */
    private static MidiControlManager _instance = null;

    private static final String TAG = "MidiControlManager";

    private static final String DEFAULT_FILE_NAME = "MIDIAssignments.json";
    /**
     * For preset-index CC assignments, a value at or above this counts as a press; values 0-63 do
     * nothing.
     */
    private static final int MIDI_SWITCH_ON_VALUE = 64;

    // Handles the CCs assigned to device-specific controls (the app's own switches and selectors)
    public interface DeviceSpecificMidiProcessorInterface {
        /**
         * Receives the assignment's channel and CC number, the value as received, and the group
         * and param it was assigned to. The manager does no scaling for this type.
         */
        void midiContinuousControllerReceivedForChannel(int channel, int controllerNumber, int value, String groupID, String paramID);
    }

    // A CC or program change received, and what it is assigned to. -1 = unused
    public static class MidiAssignment {
        public int channel;
        public int continuousControllerNum = -1;
        public int programChangeNum = -1;

        public String type;  // one of EngineInterfaceParamIDs.midiAssignmentType_*
        public String groupID;
        public String paramID;
        public String assetCategoryEngineID;
        /**
         * Copied from the AssetParam when the assignment is made; the two values are used only to
         * scale CCs for AssetParam assignments.
         */
        public float minEngineValue;
        public float maxEngineValue;
        /**
         * Stays -1 except for device preset index assignments. isFor compares it exactly, so
         * lookups for other types pass -1.
         */
        public int devicePresetIndex = -1;

        /**
         * Package-private: assignments are built only here, either from a received message or from
         * the file.
         */
        MidiAssignment(int channel, int continuousControllerNum, int programChangeNum) {
            this.channel = channel;
            this.continuousControllerNum = continuousControllerNum;
            this.programChangeNum = programChangeNum;
        }

        /**
         * Type and preset index must match exactly, while a null groupID or paramID argument
         * matches any value. For example, isFor(Asset type, "g", null, -1) finds group g's Asset
         * assignment whatever its paramID. The type argument must not be null, since equals is
         * called on it.
         */
        boolean isFor(String type, String groupID, String paramID, int devicePresetIndex) {
            return type.equals(this.type) && (groupID == null || groupID.equals(this.groupID)) &&
                    (paramID == null || paramID.equals(this.paramID)) && devicePresetIndex == this.devicePresetIndex;
        }
    }

    /**
     * Null until initialize; while it is null, assignmentsFile returns null, so nothing is read or
     * written.
     */
    private Context _appContext = null;
    /**
     * Null until the first load; initialize checks it to load the default file only once.
     */
    private String currentFileName = null;
    /**
     * Optional; while it is null, CCs with DeviceSpecific assignments are dropped.
     */
    private DeviceSpecificMidiProcessorInterface deviceSpecificMidiProcessor = null;

    /**
     * Written by setMidiAssignModeActive and read by the input methods without a lock; volatile
     * makes each write visible to other threads.
     */
    private volatile boolean midiAssignModeActive = false;
    /**
     * At most one of the two offers is non-null. A new CC clears the program change and vice
     * versa, and toggling assign mode clears both.
     */
    private volatile MidiAssignment lastMidiControllerReceived = null;
    private volatile MidiAssignment lastMidiProgramChangeReceived = null;

    /**
     * Copy-on-write: each loop over the list iterates a snapshot, so assignments added or removed
     * meanwhile don't disturb it.
     */
    private final List<MidiAssignment> assignments = new CopyOnWriteArrayList<MidiAssignment>();

    // Don't allow instantiation
    private MidiControlManager() {
    }

    public static synchronized MidiControlManager sharedInstance() {
        if (_instance == null) {
            _instance = new MidiControlManager();
        }

        return _instance;
    }

    // Loads the default assignments file the first time
    public void initialize(Context appContext) {
        // Stored on every call, even when no file is loaded.
        _appContext = appContext;

        // Only the first initialize loads a file; later calls keep whichever file is current,
        // including one chosen through loadMidiAssignments.
        if (currentFileName == null) {
            loadMidiAssignments(DEFAULT_FILE_NAME, false);
        }
    }

    public void setDeviceSpecificMidiProcessorInterface(DeviceSpecificMidiProcessorInterface processor) {
        deviceSpecificMidiProcessor = processor;
    }

    public boolean getMidiAssignModeActive() {
        return midiAssignModeActive;
    }

    // Entering or leaving assign mode forgets the last message received
    public void setMidiAssignModeActive(boolean active) {
        midiAssignModeActive = active;
        lastMidiControllerReceived = null;
        lastMidiProgramChangeReceived = null;

        // Announces the new state under appSideExclusive as a boolean.
        ParamValueServer.sharedInstance().sendParamValueAppSideExclusive(EngineInterfaceParamIDs.appSideExclusive,
                EngineInterfaceParamIDs.midiAssignModeActive, new ParamValue(active));
    }

    public MidiAssignment getLastMidiControllerReceived() {
        return lastMidiControllerReceived;
    }

    public MidiAssignment getLastMidiProgramChangeReceived() {
        return lastMidiProgramChangeReceived;
    }

    //////////////////////////////////////////////////////////////////////////////////////
    ///////////////// MIDI input
    //////////////////////////////////////////////////////////////////////////////////////

    public void continuousControllerReceived(int channel, int controllerNumber, int value) {
        // In assign mode a CC is only offered, never applied. Its value is dropped, and each new
        // CC replaces the offer.
        if (midiAssignModeActive) {
            lastMidiProgramChangeReceived = null;
            lastMidiControllerReceived = new MidiAssignment(channel, controllerNumber, -1);

            ParamValueServer.sharedInstance().sendParamValueAppSideExclusive(EngineInterfaceParamIDs.appSideExclusive,
                    EngineInterfaceParamIDs.midiContinuousControllerAvailableForAssignment, new ParamValue(controllerNumber));
            return;
        }

        // Outside assign mode, every assignment on the same channel and CC number is applied. One
        // CC can therefore drive several targets, such as a device-specific switch and an asset
        // param.
        for (MidiAssignment assignment : assignments) {
            if (assignment.channel == channel && assignment.continuousControllerNum == controllerNumber) {
                processContinuousControllerForAssignment(assignment, value);
            }
        }
    }

    public void programChangeReceived(int channel, int programNumber) {
        if (midiAssignModeActive) {
            lastMidiControllerReceived = null;
            lastMidiProgramChangeReceived = new MidiAssignment(channel, -1, programNumber);

            ParamValueServer.sharedInstance().sendParamValueAppSideExclusive(EngineInterfaceParamIDs.appSideExclusive,
                    EngineInterfaceParamIDs.midiProgramChangeAvailableForAssignment, new ParamValue(programNumber));
            return;
        }

        // Each matching program change assignment selects its preset; when several match, the last
        // one in list order is applied last.
        for (MidiAssignment assignment : assignments) {
            if (assignment.channel == channel && assignment.programChangeNum == programNumber) {
                // Unlike preset-index CC assignments, a program change selects the preset without
                // any value threshold.
                ParamValueServer.sharedInstance().setParamValue(EngineInterfaceParamIDs.systemState,
                        EngineInterfaceParamIDs.currentDevicePresetIndex, new ParamValue(assignment.devicePresetIndex));
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////
    ///////////////// Assignments
    //////////////////////////////////////////////////////////////////////////////////////

    public void deviceSpecificAssignLastMidiContinuousControllerToGroup(String groupID, String paramID) {
        MidiAssignment assignment = newAssignmentFromLastMidiController(EngineInterfaceParamIDs.midiAssignmentType_DeviceSpecific, groupID, paramID);

        if (assignment != null) {
            addAssignment(assignment);
        }
    }

    public void assignLastMidiContinuousControllerToGroup(String groupID, AssetParam assetParam) {
        // The asset param's engineID becomes the paramID. Its range is copied so later CCs can be
        // scaled without looking the param up again.
        MidiAssignment assignment = newAssignmentFromLastMidiController(EngineInterfaceParamIDs.midiAssignmentType_AssetParam, groupID, assetParam.engineID);

        if (assignment != null) {
            assignment.minEngineValue = assetParam.minEngineValue;
            assignment.maxEngineValue = assetParam.maxEngineValue;
            addAssignment(assignment);
        }
    }

    public void assignLastMidiContinuousControllerToSlotAssetInGroup(String groupID, String paramID, String assetCategoryEngineID) {
        // paramID names the slot param that receives the chosen asset's engineID. The category is
        // stored so its assets can be listed when a CC arrives.
        MidiAssignment assignment = newAssignmentFromLastMidiController(EngineInterfaceParamIDs.midiAssignmentType_Asset, groupID, paramID);

        if (assignment != null) {
            assignment.assetCategoryEngineID = assetCategoryEngineID;
            addAssignment(assignment);
        }
    }

    public void assignLastMidiContinuousControllerToDevicePresetIndex(int presetIndex) {
        // With a null group and param, lookups for this type rely on the preset index alone.
        MidiAssignment assignment = newAssignmentFromLastMidiController(EngineInterfaceParamIDs.midiAssignmentType_DevicePresetIndex, null, null);

        if (assignment != null) {
            assignment.devicePresetIndex = presetIndex;
            addAssignment(assignment);
        }
    }

    public void assignLastMidiProgramChangeToDevicePresetIndex(int presetIndex) {
        // Read once into a local so a program change arriving in between cannot change the value
        // between the null check and the copy.
        MidiAssignment last = lastMidiProgramChangeReceived;

        if (last == null) {
            Log.d(TAG, "MidiControlManager.assignLastMidiProgramChangeToDevicePresetIndex: no program change received");
            return;
        }

        // A CC number of -1 keeps this assignment out of the CC matching loop, so only
        // programChangeReceived matches it.
        MidiAssignment assignment = new MidiAssignment(last.channel, -1, last.programChangeNum);
        assignment.type = EngineInterfaceParamIDs.midiAssignmentType_DevicePresetIndex;
        assignment.devicePresetIndex = presetIndex;
        addAssignment(assignment);
    }

    public void removeDeviceSpecificMidiAssignmentForGroup(String groupID, String paramID) {
        // DeviceSpecific assignments never set a preset index, so passing -1 matches them.
        removeAssignment(EngineInterfaceParamIDs.midiAssignmentType_DeviceSpecific, groupID, paramID, -1);
    }

    public void removeMidiAssignmentForAssetParamWithGroup(String groupID, String assetParamEngineID) {
        removeAssignment(EngineInterfaceParamIDs.midiAssignmentType_AssetParam, groupID, assetParamEngineID, -1);
    }

    public void removeMidiAssignmentForAssetWithGroup(String groupID) {
        // A null paramID matches any param, so this removes the group's first Asset assignment.
        removeAssignment(EngineInterfaceParamIDs.midiAssignmentType_Asset, groupID, null, -1);
    }

    public void removeMidiAssignmentForDevicePresetIndex(int presetIndex) {
        removeAssignment(EngineInterfaceParamIDs.midiAssignmentType_DevicePresetIndex, null, null, presetIndex);
    }

    // The lookups return null when there is no assignment

    public MidiAssignment getDeviceSpecificMidiContinuousControllerAssetParamAssignmentForGroup(String groupID, String paramID) {
        return findAssignment(EngineInterfaceParamIDs.midiAssignmentType_DeviceSpecific, groupID, paramID, -1);
    }

    public MidiAssignment getMidiContinuousControllerAssetParamAssignmentForGroup(String groupID, String assetParamEngineID) {
        return findAssignment(EngineInterfaceParamIDs.midiAssignmentType_AssetParam, groupID, assetParamEngineID, -1);
    }

    public MidiAssignment getMidiContinuousControllerSlotAssetAssignmentForGroup(String groupID) {
        // Returns the group's first Asset assignment, whatever its param.
        return findAssignment(EngineInterfaceParamIDs.midiAssignmentType_Asset, groupID, null, -1);
    }

    public MidiAssignment getMidiAssignmentForDevicePresetIndex(int presetIndex) {
        return findAssignment(EngineInterfaceParamIDs.midiAssignmentType_DevicePresetIndex, null, null, presetIndex);
    }

    //////////////////////////////////////////////////////////////////////////////////////
    ///////////////// Files
    //////////////////////////////////////////////////////////////////////////////////////

    public String getCurrentFileName() {
        return currentFileName;
    }

    // Backs up the current assignments to their file, then replaces them with those of fileName
    // (none if it doesn't exist yet). A file that is already current is only read again if forceReload is set.
    public synchronized void loadMidiAssignments(String fileName, boolean forceReload) {
        // Same name without force: the list in memory is kept as it is, and nothing is backed up.
        if (fileName.equals(currentFileName) && !forceReload) {
            return;
        }

        // Saves the outgoing file's assignments first. Reloading the current file with forceReload
        // skips this save, so changes made since the last backup are dropped.
        if (currentFileName != null && !fileName.equals(currentFileName)) {
            backUpMidiAssignmentsToDisk();
        }

        currentFileName = fileName;
        // Cleared before reading, so a missing file leaves an empty list rather than the previous
        // file's assignments.
        assignments.clear();

        File file = assignmentsFile();

        // With no context yet, or no file under this name, the manager starts with no assignments.
        // The file is created only by backUpMidiAssignmentsToDisk.
        if (file == null || !file.exists()) {
            return;
        }

        try {
            // The file holds one JSON array of objects, in the layout that
            // backUpMidiAssignmentsToDisk writes.
            JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                // channel, both numbers, type, both engine values and devicePresetIndex are read
                // with getters that throw JSONException when the field is missing.
                MidiAssignment assignment = new MidiAssignment(obj.getInt("channel"), obj.getInt("continuousControllerNum"), obj.getInt("programChangeNum"));

                assignment.type = obj.getString("type");
                // optString with a null default makes a missing field read as null.
                assignment.groupID = obj.optString("groupID", null);
                assignment.paramID = obj.optString("paramID", null);
                assignment.assetCategoryEngineID = obj.optString("assetCategoryEngineID", null);
                assignment.minEngineValue = (float) obj.getDouble("minEngineValue");
                assignment.maxEngineValue = (float) obj.getDouble("maxEngineValue");
                assignment.devicePresetIndex = obj.getInt("devicePresetIndex");
                assignments.add(assignment);
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "MidiControlManager.loadMidiAssignments: could not read " + file + ": " + e);
            // A bad entry discards every entry read so far, so the list ends up empty rather than
            // partly loaded; currentFileName still names this file.
            assignments.clear();
        }
    }

    /**
     * Overwrites the current file with the whole list. Does nothing before initialize and a first
     * load.
     */
    public synchronized void backUpMidiAssignmentsToDisk() {
        File file = assignmentsFile();

        if (file == null) {
            Log.d(TAG, "MidiControlManager.backUpMidiAssignmentsToDisk: not initialized");
            return;
        }

        // Opening the stream truncates the file; the JSON text is then written in a single call
        // once the array is built.
        try (FileOutputStream out = new FileOutputStream(file)) {
            JSONArray array = new JSONArray();

            for (MidiAssignment assignment : assignments) {
                JSONObject obj = new JSONObject();

                obj.put("type", assignment.type);
                obj.put("groupID", assignment.groupID);
                obj.put("paramID", assignment.paramID);
                obj.put("assetCategoryEngineID", assignment.assetCategoryEngineID);
                // Floats are widened to double for JSONObject; loadMidiAssignments narrows them
                // back to float.
                obj.put("minEngineValue", (double) assignment.minEngineValue);
                obj.put("maxEngineValue", (double) assignment.maxEngineValue);
                obj.put("devicePresetIndex", assignment.devicePresetIndex);
                obj.put("channel", assignment.channel);
                obj.put("continuousControllerNum", assignment.continuousControllerNum);
                obj.put("programChangeNum", assignment.programChangeNum);
                array.put(obj);
            }

            out.write(array.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            Log.e(TAG, "MidiControlManager.backUpMidiAssignmentsToDisk: could not write " + file + ": " + e);
        }
    }

    ////////////////////////////////////////////////////////////////////////
    //////////////// private methods
    ////////////////////////////////////////////////////////////////////////

    private File assignmentsFile() {
        // Both values are needed: the context supplies the files directory and currentFileName the
        // name within it.
        if (_appContext == null || currentFileName == null) {
            return null;
        }

        return new File(_appContext.getFilesDir(), currentFileName);
    }

    private MidiAssignment newAssignmentFromLastMidiController(String type, String groupID, String paramID) {
        // Read once into a local, since another CC can replace the field at any time.
        MidiAssignment last = lastMidiControllerReceived;

        if (last == null) {
            Log.d(TAG, "MidiControlManager: no continuous controller received to assign to " + groupID + ", " + paramID);
            return null;
        }

        // Only the channel and CC number come from the offer; a program change number of -1 marks
        // this as a CC assignment.
        MidiAssignment assignment = new MidiAssignment(last.channel, last.continuousControllerNum, -1);
        assignment.type = type;
        assignment.groupID = groupID;
        assignment.paramID = paramID;

        return assignment;
    }

    private MidiAssignment findAssignment(String type, String groupID, String paramID, int devicePresetIndex) {
        // Linear scan in list order; the first match wins.
        for (MidiAssignment assignment : assignments) {
            if (assignment.isFor(type, groupID, paramID, devicePresetIndex)) {
                return assignment;
            }
        }

        return null;
    }

    // A control has one assignment at most: a new one replaces the old
    private void addAssignment(MidiAssignment assignment) {
        // Replaces by target, not by CC. An earlier assignment with the same type, group, param
        // and preset index is dropped, but other targets already on the same CC stay.
        MidiAssignment old = findAssignment(assignment.type, assignment.groupID, assignment.paramID, assignment.devicePresetIndex);

        if (old != null) {
            assignments.remove(old);
        }
        // Appended at the end, so when several assignments match one message, this one is applied
        // after the others.
        assignments.add(assignment);

        // Optional keys are left out rather than sent as null or -1.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(EngineInterfaceParamIDs.midiAssignmentMade_TypeKey, assignment.type);
        map.put(EngineInterfaceParamIDs.midiAssignmentMade_ChannelKey, assignment.channel);
        if (assignment.groupID != null) {
            map.put(EngineInterfaceParamIDs.midiAssignmentMade_GroupIDKey, assignment.groupID);
        }
        if (assignment.paramID != null) {
            map.put(EngineInterfaceParamIDs.midiAssignmentMade_ParamIDKey, assignment.paramID);
        }
        if (assignment.devicePresetIndex >= 0) {
            map.put(EngineInterfaceParamIDs.midiAssignmentMade_DevicePresetIndexKey, assignment.devicePresetIndex);
        }
        if (assignment.continuousControllerNum >= 0) {
            map.put(EngineInterfaceParamIDs.midiAssignmentMade_CCNumberKey, assignment.continuousControllerNum);
        }
        if (assignment.programChangeNum >= 0) {
            map.put(EngineInterfaceParamIDs.midiAssignmentMade_ProgramChangeNumberKey, assignment.programChangeNum);
        }

        ParamValueServer.sharedInstance().sendParamValueAppSideExclusive(EngineInterfaceParamIDs.appSideExclusive,
                EngineInterfaceParamIDs.midiAssignmentMade, new ParamValue(map));
    }

    private void removeAssignment(String type, String groupID, String paramID, int devicePresetIndex) {
        // Removes only the first match; with null arguments, that is the first assignment of the
        // type in list order.
        MidiAssignment assignment = findAssignment(type, groupID, paramID, devicePresetIndex);

        if (assignment == null) {
            return;
        }
        assignments.remove(assignment);

        // The notice carries the lookup arguments, not the removed assignment's fields, so a null
        // paramID argument stays out of the map even when the assignment had a param ID.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(EngineInterfaceParamIDs.midiAssignmentRemoved_TypeKey, type);
        if (groupID != null) {
            map.put(EngineInterfaceParamIDs.midiAssignmentRemoved_GroupIDKey, groupID);
        }
        if (paramID != null) {
            map.put(EngineInterfaceParamIDs.midiAssignmentRemoved_ParamIDKey, paramID);
        }
        if (devicePresetIndex >= 0) {
            map.put(EngineInterfaceParamIDs.midiAssignmentRemoved_DevicePresetIndexKey, devicePresetIndex);
        }

        ParamValueServer.sharedInstance().sendParamValueAppSideExclusive(EngineInterfaceParamIDs.appSideExclusive,
                EngineInterfaceParamIDs.midiAssignmentRemoved, new ParamValue(map));
    }

    /**
     * Dispatches on type; an assignment with any other type string, such as one read from a file,
     * does nothing.
     */
    private void processContinuousControllerForAssignment(MidiAssignment assignment, int value) {
        final ParamValueServer server = ParamValueServer.sharedInstance();

        if (EngineInterfaceParamIDs.midiAssignmentType_DeviceSpecific.equals(assignment.type)) {
            if (deviceSpecificMidiProcessor != null) {
                deviceSpecificMidiProcessor.midiContinuousControllerReceivedForChannel(assignment.channel,
                        assignment.continuousControllerNum, value, assignment.groupID, assignment.paramID);
            }
        }
        else if (EngineInterfaceParamIDs.midiAssignmentType_AssetParam.equals(assignment.type)) {
            // Maps 0-127 linearly onto min..max. For example, min 0, max 10 and value 64 give 10 *
            // 64 / 127 ≈ 5.04, and value 127 gives max. Dividing by 127.f keeps the arithmetic in
            // float.
            float engineValue = assignment.minEngineValue + (assignment.maxEngineValue - assignment.minEngineValue) * value / 127.f;

            server.setParamValue(assignment.groupID, assignment.paramID, new ParamValue(engineValue));
        }
        else if (EngineInterfaceParamIDs.midiAssignmentType_Asset.equals(assignment.type)) {
            // The CC range is split evenly over the category's assets
            AssetCategory category = AppDataModel.sharedInstance().assetCategoryForAssetCategoryID(assignment.assetCategoryEngineID);

            // With no category found, or an empty one, the CC is ignored, so no index is taken
            // from an empty list.
            if (category != null && !category.assets.isEmpty()) {
                // Integer arithmetic on value * size / 128. With 4 assets, values 0-31 pick index
                // 0, 32-63 pick 1, 64-95 pick 2 and 96-127 pick 3.
                int index = value * category.assets.size() / 128;

                server.setParamValue(assignment.groupID, assignment.paramID, new ParamValue(category.assets.get(index).engineID));
            }
        }
        else if (EngineInterfaceParamIDs.midiAssignmentType_DevicePresetIndex.equals(assignment.type)) {
            // A switch: the preset is selected when it is pressed
            if (value >= MIDI_SWITCH_ON_VALUE) {
                // With the threshold of 64, values 64-127 select the preset and values 0-63 are
                // ignored.
                server.setParamValue(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.currentDevicePresetIndex,
                        new ParamValue(assignment.devicePresetIndex));
            }
        }
    }
}
