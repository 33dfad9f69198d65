package com.galdaria.thrdevice;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.util.Log;

import com.galdaria.androidcommon.app.LoginStatus;
import com.galdaria.androidcommon.app.ProductIDs;
import com.galdaria.androidcommon.engineInterface.EngineInterfaceError;
import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs;
import com.galdaria.androidcommon.engineInterface.appdatamodel.AppDataModelPListFactory;
import com.galdaria.androidcommon.engineInterface.appdatamodel.Asset;
import com.galdaria.androidcommon.engineInterface.appdatamodel.AssetCategory;
import com.galdaria.androidcommon.engineInterface.appdatamodel.AssetParam;
import com.galdaria.jni.APIV3EngineInterface;
import com.galdaria.jni.ParamValue;
import com.galdaria.thrremote.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/*
    Stands in for the native engine ("native-lib") and, with ThrAmp, for the THR-II amp: a Robolectric
    shadow that gives each native method of APIV3EngineInterface its body (robolectric.properties,
    shadows=). The engine keeps the edit buffer, checks each value against the asset model of the
    app's AssetDefs.plist (read from the path Initialize receives), and reports back through
    APIV3EngineInterface.paramValueCallback, never while holding its lock.

    Offline the edit buffer starts from the app's default preset of the amp's model; once the amp
    has answered the device inquiry sent at Connect it is the amp's. Presets and backups are files
    in the stand-in's own format (ThrPreset).

    Settings (system properties):
      thr.model     the amp's model, a name of ProductIDs (THRII10, THRII10W, THRII30W, THRII30Acoustic);
                    THRII30W by default
      thr.firmware  its firmware version x 100, as in res/values/integers.xml; 144 by default
    read at each Initialize: settings that name another model or firmware are another amp, which
    replaces the one an earlier app start used.
*/

@Implements(APIV3EngineInterface.class)
public class ShadowAPIV3EngineInterface {
    private static final String TAG = "ShadowAPIV3EngineInterface";

    // Any failure that is not a param error (EngineInterfaceError): I/O, index, state
    private static final int kFailed = -5;

    // Connect's flags for a device in firmware update mode (UsbMidiController.onMidiPortAccepted)
    private static final int kFirmwareUpdateModeFlags = 2;
    private static final int kFirmwareChunkSize = 16;

    private enum Connection {none, awaitingDeviceInquiryReply, connected, firmwareUpdateMode}

    // The slot groups the editor binds (THREditorView, AmpAssetSelectorView, CabinetAssetSelectorView,
    // HighpassFilterEnableView, THRSystemView) and the asset category of each: electric, acoustic
    private static final String[][] kGroupCategories = {
            {"THRGroupAmp", "ampCategory", "ampAcousticCategory"},
            {"THRGroupCab", "cabinetsCategory", null},
            {"THRGroupMic", null, "micCategory"},
            {"THRGroupFX1Compressor", "compressorCategory", "compressorCategory"},
            {"THRGroupGate", "gateCategory", null},
            {"THRGroupFX2Effect", "effectCategory", "effectAcousticCategory"},
            {"THRGroupFX3EffectEcho", "echoCategory", "echoAcousticCategory"},
            {"THRGroupFX4EffectReverb", "reverbCategory", "reverbAcousticCategory"},
            {"THRIIGroupVolume", "volumeCategory", null},
            {"THRGroupVolume", null, "volumeAcousticCategory"},
            {EngineInterfaceParamIDs.systemState, "systemCategory", "systemCategory"}};

    // The deviceCommand params that take a file path
    private static final List<String> kPathCommands = Arrays.asList(EngineInterfaceParamIDs.savePresetToPath, EngineInterfaceParamIDs.loadPresetFromPath,
            EngineInterfaceParamIDs.saveDeviceArchiveToPath, EngineInterfaceParamIDs.restoreDeviceWithArchiveFromPath);

    // The params that name their group's asset
    private static final List<String> kAssetParams = Arrays.asList(EngineInterfaceParamIDs.graphSlot_AssetEngineID, EngineInterfaceParamIDs.speakerSimulatorAsset);

    // The ranges of the params that are not an asset's knobs
    private static final Map<String, float[]> kRanges = new HashMap<String, float[]>();

    static {
        kRanges.put("StereoImagerType", new float[]{0, 2});
        kRanges.put("MicHPFEnable", new float[]{0, 1});
        kRanges.put(EngineInterfaceParamIDs.tempo, new float[]{110, 1000});
        kRanges.put(EngineInterfaceParamIDs.wirelessMode, new float[]{0, 1});
        kRanges.put(EngineInterfaceParamIDs.wirelessChannel, new float[]{0, 13});
        kRanges.put(EngineInterfaceParamIDs.cabinetTuning, new float[]{0, 1});
        kRanges.put(EngineInterfaceParamIDs.deviceGuitarInputGain, new float[]{0, 3});
        kRanges.put(EngineInterfaceParamIDs.deviceGlobalEQMode, new float[]{0, 2});
        kRanges.put(EngineInterfaceParamIDs.ecoRecharge, new float[]{0, 1});
        kRanges.put(EngineInterfaceParamIDs.deviceFrontLight, new float[]{0, 127});
    }

    private static final Object lock = new Object();

    private static Map<String, AssetCategory> categories = new HashMap<String, AssetCategory>();
    private static boolean acoustic = false;
    private static ThrPreset defaultPreset = null;
    private static ThrPreset editBuffer = null;
    private static boolean presetDirty = false;

    private static Connection connection = Connection.none;
    private static int deviceID = 0;
    private static int lastConnectedDeviceID = 0;
    private static int firmwareVersion = 0;
    private static Object midiDelegate = null;

    private static int loginStatus = LoginStatus.notLoggedIn.ordinal();
    private static String loggedInUserName = "";

    ////////////////////////////////////////////////////////////////////////
    //////////////// Life cycle
    ////////////////////////////////////////////////////////////////////////

    @Implementation
    protected static int Create() {
        return EngineInterfaceError.success;
    }

    // Reads the asset model and the default preset of the amp's model; creates the amp the first time,
    // and again when thr.model or thr.firmware names another (another amp plugged in)
    @Implementation
    protected static int Initialize(final String resourcesPath, String resourcesVersionString) {
        List<AssetCategory> dataModel = AppDataModelPListFactory.createDataModel(new ContextWrapper(null) {
            @Override
            public File getFilesDir() {
                return new File(resourcesPath);
            }
        });
        if (dataModel == null) {
            return kFailed;
        }

        synchronized (lock) {
            categories = new HashMap<String, AssetCategory>();
            addCategories(dataModel);
            ThrAmp amp = ThrAmp._instance;
            int productID = productIDForName(System.getProperty("thr.model", "THRII30W"));
            int firmware = Integer.parseInt(System.getProperty("thr.firmware", "144"));
            acoustic = productID == ProductIDs.Companion.getTHRII30Acoustic();
            try {
                defaultPreset = ThrPreset.fromJSON(readJSON(new File(resourcesPath, acoustic ? "default_preset_acoustic.json" : "default_preset.json").getPath()));
                if (amp == null || amp.productID != productID || amp.firmwareVersion != firmware) {
                    ThrAmp._instance = new ThrAmp(productID, firmware, factoryPresets());
                }
            } catch (IOException | JSONException ex) {
                Log.d(TAG, "Initialize: " + ex.getMessage());
                return kFailed;
            }
            editBuffer = defaultPreset.copy();
            presetDirty = false;
            connection = Connection.none;
            lastConnectedDeviceID = productID;
            loginStatus = LoginStatus.notLoggedIn.ordinal();
            loggedInUserName = "";
        }
        return EngineInterfaceError.success;
    }

    @Implementation
    protected static int DestroyInitiate() {
        synchronized (lock) {
            connection = Connection.none;
            midiDelegate = null;
        }
        return EngineInterfaceError.success;
    }

    @Implementation
    protected static int DestroyFinalize() {
        return EngineInterfaceError.success;
    }

    ////////////////////////////////////////////////////////////////////////
    //////////////// Param values
    ////////////////////////////////////////////////////////////////////////

    // Values keep their own type, whatever the type asked for; unknown ones are invalidType
    @Implementation
    protected static ParamValue GetParamValue(String slotUniqueID, String paramID, int valueType) {
        synchronized (lock) {
            ParamValue value = null;
            if (EngineInterfaceParamIDs.systemState.equals(slotUniqueID)) {
                value = systemValue(paramID);
            } else if (editBuffer != null) {
                value = editBuffer.get(slotUniqueID, paramID);
            }
            return value != null ? ThrPreset.copyOf(value) : new ParamValue();
        }
    }

    @Implementation
    protected static int SetParamValue(String slotUniqueID, String paramID, ParamValue paramValue) {
        List<Object[]> notes = new ArrayList<Object[]>();
        int error;
        synchronized (lock) {
            if (paramValue == null) {
                error = EngineInterfaceError.wrongValueType;
            } else if (EngineInterfaceParamIDs.deviceCommand.equals(slotUniqueID)) {
                error = deviceCommand(paramID, paramValue, notes);
            } else if (EngineInterfaceParamIDs.systemState.equals(slotUniqueID)) {
                error = setSystemValue(paramID, paramValue, notes);
            } else if (editBuffer == null) {
                error = EngineInterfaceError.unknownGroupID;
            } else {
                error = store(editBuffer, slotUniqueID, paramID, paramValue);
                if (error == EngineInterfaceError.success) {
                    notes.add(note(slotUniqueID, paramID, paramValue, true));
                    if (!presetDirty) {
                        presetDirty = true;
                        notes.add(note(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.currentPresetDirtyState, new ParamValue(true), false));
                    }
                }
            }
        }
        send(notes);
        return error;
    }

    // A change made on the amp itself (a knob or switch turned on it, its tuner, battery or transmitter
    // state), reported to the app as the engine reports what the amp sends; connected only
    public static int changeOnAmp(String groupID, String paramID, ParamValue value) {
        List<Object[]> notes = new ArrayList<Object[]>();
        int error = EngineInterfaceError.success;
        synchronized (lock) {
            ThrAmp amp = ThrAmp._instance;
            if (connection != Connection.connected) {
                return kFailed;
            }
            if (EngineInterfaceParamIDs.tunerModeActiveState.equals(paramID)) {
                amp.tunerModeActive = value.b;
            } else if (EngineInterfaceParamIDs.deviceBatteryLevel.equals(paramID)) {
                amp.batteryLevel = value.i;
            } else if (EngineInterfaceParamIDs.wirelessTransmitterNeedsUpdate.equals(paramID)) {
                amp.transmitterNeedsUpdate = value.i;
            } else {
                boolean system = EngineInterfaceParamIDs.systemState.equals(groupID);
                error = store(system ? amp.settings : editBuffer, groupID, paramID, value);
                if (error == EngineInterfaceError.success && !system && !presetDirty) {
                    presetDirty = true;
                    notes.add(note(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.currentPresetDirtyState, new ParamValue(true), false));
                }
            }
            if (error == EngineInterfaceError.success) {
                notes.add(0, note(groupID, paramID, value, false));
            }
        }
        send(notes);
        return error;
    }

    private static ParamValue systemValue(String paramID) {
        ThrAmp amp = ThrAmp._instance;
        boolean connected = connection == Connection.connected;
        switch (paramID) {
            case EngineInterfaceParamIDs.engineInterfaceConnectedToDevice:
                return new ParamValue(connected);
            case EngineInterfaceParamIDs.currentDeviceID:
                return new ParamValue(connected ? deviceID : 0);
            case EngineInterfaceParamIDs.lastConnectedDeviceID:
                return new ParamValue(lastConnectedDeviceID);
            case EngineInterfaceParamIDs.currentPresetDirtyState:
                return new ParamValue(presetDirty);
            case EngineInterfaceParamIDs.currentDevicePresetIndex:
                return new ParamValue(connected ? amp.presetIndex : -1);
            case EngineInterfaceParamIDs.loginStatus:
                return new ParamValue(loginStatus);
            case EngineInterfaceParamIDs.loggedInUserName:
                return new ParamValue(loggedInUserName);
        }
        if (!connected) {
            return null;
        }
        switch (paramID) {
            case EngineInterfaceParamIDs.currentDeviceFlashFirmwareVersion:
                return new ParamValue(firmwareVersion);
            case EngineInterfaceParamIDs.currentDeviceFlashFirmwareVersionString:
                return new ParamValue(String.format(Locale.ROOT, "%d.%02d", firmwareVersion / 100, firmwareVersion % 100));
            case EngineInterfaceParamIDs.devicePresetData_namesListKey:
                String[] names = new String[amp.presets.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = amp.presets.get(i).name();
                }
                return new ParamValue(names);
            case EngineInterfaceParamIDs.devicePresetData_colorIndicesKey:
                int[] colorIndices = new int[amp.colorIndices.size()];
                for (int i = 0; i < colorIndices.length; i++) {
                    colorIndices[i] = amp.colorIndices.get(i);
                }
                return new ParamValue(colorIndices);
            case EngineInterfaceParamIDs.impulseResponseData_NamesListKey:
                return new ParamValue(amp.impulseResponseNames.toArray(new String[0]));
            case EngineInterfaceParamIDs.tunerModeActiveState:
                return new ParamValue(amp.tunerModeActive);
            case EngineInterfaceParamIDs.deviceBatteryLevel:
                return new ParamValue(amp.batteryLevel);
            case EngineInterfaceParamIDs.wirelessTransmitterNeedsUpdate:
                return new ParamValue(amp.transmitterNeedsUpdate);
        }
        return amp.settings.get(EngineInterfaceParamIDs.systemState, paramID);
    }

    // The device preset index and the amp's system settings: connected only
    private static int setSystemValue(String paramID, ParamValue value, List<Object[]> notes) {
        ThrAmp amp = ThrAmp._instance;
        if (connection != Connection.connected) {
            return kFailed;
        }
        if (EngineInterfaceParamIDs.currentDevicePresetIndex.equals(paramID)) {
            if (value.type != ParamValue.ValueType.intType) {
                return EngineInterfaceError.wrongValueType;
            }
            if (value.i < 0 || value.i >= amp.presets.size()) {
                return kFailed;
            }
            amp.selectPreset(value.i);
            editBuffer = amp.editBuffer;
            presetChange(notes);
            return EngineInterfaceError.success;
        }
        int error = store(amp.settings, EngineInterfaceParamIDs.systemState, paramID, value);
        if (error == EngineInterfaceError.success) {
            notes.add(note(EngineInterfaceParamIDs.systemState, paramID, value, true));
        }
        return error;
    }

    // presetWillChange, every value of the new edit buffer, its device preset index, presetDidChange; not dirty
    private static void presetChange(List<Object[]> notes) {
        String system = EngineInterfaceParamIDs.systemState;
        ParamValue index = systemValue(EngineInterfaceParamIDs.currentDevicePresetIndex);
        notes.add(note(system, EngineInterfaceParamIDs.presetWillChange, index, false));
        for (Map.Entry<String, Map<String, ParamValue>> group : editBuffer.groups.entrySet()) {
            for (Map.Entry<String, ParamValue> param : group.getValue().entrySet()) {
                notes.add(note(group.getKey(), param.getKey(), param.getValue(), false));
            }
        }
        notes.add(note(system, EngineInterfaceParamIDs.currentDevicePresetIndex, index, false));
        notes.add(note(system, EngineInterfaceParamIDs.presetDidChange, index, false));
        presetDirty = false;
        notes.add(note(system, EngineInterfaceParamIDs.currentPresetDirtyState, new ParamValue(false), false));
    }

    // Checks a value against its param's type and range in the buffer, then stores it; a new asset
    // brings its own knobs, keeping the values of those with the same ID
    private static int store(ThrPreset buffer, String groupID, String paramID, ParamValue value) {
        Map<String, ParamValue> params = buffer.groups.get(groupID);
        if (params == null) {
            return EngineInterfaceError.unknownGroupID;
        }
        ParamValue current = params.get(paramID);
        if (current == null) {
            return EngineInterfaceError.unknownParamID;
        }
        if (value.type != current.type) {
            return EngineInterfaceError.wrongValueType;
        }

        // a value out of its range is not a value of the param's type
        boolean valid;
        if (kAssetParams.contains(paramID)) {
            valid = asset(groupID, value.s) != null;
        } else if (value.type == ParamValue.ValueType.floatType || value.type == ParamValue.ValueType.intType) {
            float number = value.type == ParamValue.ValueType.intType ? value.i : value.f;
            float[] range = range(params, groupID, paramID);
            valid = range == null || (number >= range[0] && number <= range[1]);
        } else {
            valid = value.type != ParamValue.ValueType.stringType || value.s != null;
        }
        if (!valid) {
            return EngineInterfaceError.wrongValueType;
        }

        if (kAssetParams.contains(paramID)) {
            Map<String, ParamValue> knobs = new HashMap<String, ParamValue>();
            Asset currentAsset = asset(groupID, current.s);
            if (currentAsset != null) {
                for (AssetParam knob : currentAsset.parameters) {
                    knobs.put(knob.engineID, params.remove(knob.engineID));
                }
            }
            for (AssetParam knob : asset(groupID, value.s).parameters) {
                ParamValue knobValue = knobs.get(knob.engineID);
                params.put(knob.engineID, knobValue != null ? knobValue : new ParamValue((knob.minEngineValue + knob.maxEngineValue) / 2));
            }
        }
        params.put(paramID, ThrPreset.copyOf(value));
        return EngineInterfaceError.success;
    }

    // The range of a knob of the group's asset, or of a param of kRanges; null for none
    private static float[] range(Map<String, ParamValue> params, String groupID, String paramID) {
        ParamValue assetID = params.get(EngineInterfaceParamIDs.graphSlot_AssetEngineID);
        Asset asset = assetID != null ? asset(groupID, assetID.s) : null;
        if (asset != null) {
            for (AssetParam knob : asset.parameters) {
                if (knob.engineID.equals(paramID)) {
                    return new float[]{knob.minEngineValue, knob.maxEngineValue};
                }
            }
        }
        return kRanges.get(paramID);
    }

    // The asset of the group's category (for the amp's model) with this engine ID, or null
    private static Asset asset(String groupID, String assetEngineID) {
        for (String[] groupCategories : kGroupCategories) {
            AssetCategory category = groupCategories[0].equals(groupID) ? categories.get(groupCategories[acoustic ? 2 : 1]) : null;
            if (category != null) {
                for (Asset asset : category.assets) {
                    if (asset.engineID.equals(assetEngineID)) {
                        return asset;
                    }
                }
            }
        }
        return null;
    }

    private static void addCategories(List<AssetCategory> dataModel) {
        for (AssetCategory category : dataModel) {
            categories.put(category.categoryID, category);
            addCategories(category.childCategories);
        }
    }

    ////////////////////////////////////////////////////////////////////////
    //////////////// Presets, backups and device commands
    ////////////////////////////////////////////////////////////////////////

    private static int deviceCommand(String paramID, ParamValue value, List<Object[]> notes) {
        boolean indexCommand = EngineInterfaceParamIDs.saveCurrentPresetToDeviceAtIndex.equals(paramID);
        if (!indexCommand && !kPathCommands.contains(paramID)) {
            return EngineInterfaceError.unknownParamID;
        }
        if (value.type != (indexCommand ? ParamValue.ValueType.intType : ParamValue.ValueType.stringType)) {
            return EngineInterfaceError.wrongValueType;
        }
        if (editBuffer == null) {
            return kFailed;
        }
        ThrAmp amp = ThrAmp._instance;
        boolean connected = connection == Connection.connected;
        try {
            switch (paramID) {
                case EngineInterfaceParamIDs.savePresetToPath:
                    writeJSON(value.s, editBuffer.toJSON());
                    presetDirty = false;
                    notes.add(note(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.currentPresetDirtyState, new ParamValue(false), false));
                    return EngineInterfaceError.success;

                case EngineInterfaceParamIDs.loadPresetFromPath:
                    ThrPreset preset = readPreset(readJSON(value.s));
                    if (preset == null) {
                        return kFailed;
                    }
                    editBuffer = preset;
                    if (connected) {
                        amp.editBuffer = preset;
                    }
                    presetChange(notes);
                    return EngineInterfaceError.success;

                case EngineInterfaceParamIDs.saveCurrentPresetToDeviceAtIndex:
                    if (!connected || value.i < 0 || value.i >= amp.presets.size()) {
                        return kFailed;
                    }
                    amp.presets.set(value.i, editBuffer.copy());
                    amp.presetIndex = value.i;
                    presetDirty = false;
                    notes.add(note(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.currentDevicePresetIndex, value, false));
                    notes.add(note(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.currentPresetDirtyState, new ParamValue(false), false));
                    return EngineInterfaceError.success;

                case EngineInterfaceParamIDs.saveDeviceArchiveToPath:
                    if (!connected) {
                        return kFailed;
                    }
                    JSONArray presets = new JSONArray();
                    for (ThrPreset devicePreset : amp.presets) {
                        presets.put(devicePreset.toJSON());
                    }
                    writeJSON(value.s, new JSONObject().put("presets", presets).put("colorIndices", new JSONArray(amp.colorIndices)));
                    return EngineInterfaceError.success;

                case EngineInterfaceParamIDs.restoreDeviceWithArchiveFromPath:
                    if (!connected) {
                        return kFailed;
                    }
                    JSONObject archive = readJSON(value.s);
                    JSONArray archivePresets = archive.getJSONArray("presets");
                    JSONArray archiveColorIndices = archive.getJSONArray("colorIndices");
                    if (archivePresets.length() != amp.presets.size() || archiveColorIndices.length() != amp.presets.size()) {
                        return kFailed;
                    }
                    List<ThrPreset> restored = new ArrayList<ThrPreset>();
                    for (int i = 0; i < archivePresets.length(); i++) {
                        restored.add(readPreset(archivePresets.getJSONObject(i)));
                    }
                    if (restored.contains(null)) {
                        return kFailed;
                    }
                    for (int i = 0; i < restored.size(); i++) {
                        amp.presets.set(i, restored.get(i));
                        amp.colorIndices.set(i, archiveColorIndices.getInt(i));
                    }
                    amp.selectPreset(amp.presetIndex);
                    editBuffer = amp.editBuffer;
                    presetChange(notes);
                    return EngineInterfaceError.success;
            }
        } catch (IOException | JSONException ex) {
            Log.d(TAG, "deviceCommand " + paramID + ": " + ex.getMessage());
        }
        return kFailed;
    }

    // A preset file's values set onto the model's default preset, each checked as SetParamValue checks
    // it, assets first; null when one fails
    private static ThrPreset readPreset(JSONObject json) throws JSONException {
        ThrPreset preset = defaultPreset.copy();
        for (Map.Entry<String, Map<String, ParamValue>> group : ThrPreset.fromJSON(json).groups.entrySet()) {
            for (int pass = 0; pass < 2; pass++) {
                for (Map.Entry<String, ParamValue> param : group.getValue().entrySet()) {
                    if (kAssetParams.contains(param.getKey()) != (pass == 0)) {
                        continue;
                    }
                    ParamValue value = param.getValue();
                    ParamValue current = preset.get(group.getKey(), param.getKey());
                    if (current != null && current.type == ParamValue.ValueType.floatType && value.type == ParamValue.ValueType.intType) {
                        value = new ParamValue((float) value.i);
                    }
                    if (store(preset, group.getKey(), param.getKey(), value) != EngineInterfaceError.success) {
                        return null;
                    }
                }
            }
        }
        return preset;
    }

    // The amp's first presets: the app's factory presets "1. " to "5. " of its model
    private static List<ThrPreset> factoryPresets() throws IOException, JSONException {
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        List<ThrPreset> presets = new ArrayList<ThrPreset>();
        String[] names = assets.list("");
        for (int number = 1; number <= 5; number++) {
            for (String name : names) {
                if (name.startsWith(number + ". ") && name.endsWith(acoustic ? ".thral6p" : ".thrl6p")) {
                    try (InputStream in = assets.open(name)) {
                        presets.add(readPreset(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))));
                    }
                }
            }
        }
        if (presets.size() != 5 || presets.contains(null)) {
            throw new JSONException("The factory presets 1 to 5 are missing or unreadable");
        }
        return presets;
    }

    private static JSONObject readJSON(String path) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    }

    private static void writeJSON(String path, JSONObject json) throws IOException, JSONException {
        Files.write(Paths.get(path), json.toString(2).getBytes(StandardCharsets.UTF_8));
    }

    ////////////////////////////////////////////////////////////////////////
    //////////////// The amp's presets and impulse responses (connected only)
    ////////////////////////////////////////////////////////////////////////

    @Implementation
    protected static int ExportDeviceTone(int slot, String toneName) {
        synchronized (lock) {
            ThrAmp amp = ThrAmp._instance;
            if (!devicePresetIndexIsValid(slot)) {
                return kFailed;
            }
            try {
                writeJSON(toneName, amp.presets.get(slot).toJSON());
            } catch (IOException | JSONException ex) {
                return kFailed;
            }
            return EngineInterfaceError.success;
        }
    }

    @Implementation
    protected static int ImportDeviceTone(int slot, String toneName) {
        synchronized (lock) {
            ThrAmp amp = ThrAmp._instance;
            ThrPreset preset = null;
            try {
                preset = devicePresetIndexIsValid(slot) ? readPreset(readJSON(toneName)) : null;
            } catch (IOException | JSONException ex) {
                Log.d(TAG, "ImportDeviceTone: " + ex.getMessage());
            }
            if (preset == null) {
                return kFailed;
            }
            amp.presets.set(slot, preset);
            return EngineInterfaceError.success;
        }
    }

    @Implementation
    protected static int SetPresetNameAtDeviceIndex(int slot, String newName) {
        synchronized (lock) {
            if (!devicePresetIndexIsValid(slot) || newName == null) {
                return kFailed;
            }
            ThrAmp._instance.presets.get(slot).put(EngineInterfaceParamIDs.meta, EngineInterfaceParamIDs.currentPresetName, new ParamValue(newName));
            return EngineInterfaceError.success;
        }
    }

    // Moves a preset and its colour; the preset played stays the one played
    @Implementation
    protected static int ReorderDevicePreset(int indexToMove, int newIndex) {
        synchronized (lock) {
            ThrAmp amp = ThrAmp._instance;
            if (!devicePresetIndexIsValid(indexToMove) || !devicePresetIndexIsValid(newIndex)) {
                return kFailed;
            }
            ThrPreset played = amp.presets.get(amp.presetIndex);
            amp.presets.add(newIndex, amp.presets.remove(indexToMove));
            amp.colorIndices.add(newIndex, amp.colorIndices.remove(indexToMove));
            amp.presetIndex = amp.presets.indexOf(played);
            return EngineInterfaceError.success;
        }
    }

    @Implementation
    protected static int ExportImpulseResponse(int slot, String toneName) {
        synchronized (lock) {
            ThrAmp amp = ThrAmp._instance;
            if (connection != Connection.connected || slot < 0 || slot >= amp.impulseResponses.size()) {
                return kFailed;
            }
            try {
                Files.write(Paths.get(toneName), amp.impulseResponses.get(slot));
            } catch (IOException ex) {
                return kFailed;
            }
            return EngineInterfaceError.success;
        }
    }

    // Replaces the impulse response at the index, or adds one at the end of the list; named after its file
    @Implementation
    protected static int ImportImpulseResponse(int slot, String toneName) {
        synchronized (lock) {
            ThrAmp amp = ThrAmp._instance;
            if (connection != Connection.connected || slot < 0 || slot > amp.impulseResponses.size()) {
                return kFailed;
            }
            byte[] data;
            try {
                data = Files.readAllBytes(Paths.get(toneName));
            } catch (IOException ex) {
                return kFailed;
            }
            String name = new File(toneName).getName().replaceFirst("\\.[^.]*$", "");
            if (slot == amp.impulseResponses.size()) {
                amp.impulseResponses.add(data);
                amp.impulseResponseNames.add(name);
            } else {
                amp.impulseResponses.set(slot, data);
                amp.impulseResponseNames.set(slot, name);
            }
            return EngineInterfaceError.success;
        }
    }

    @Implementation
    protected static int SetIRNameAtIndex(int slot, String newName) {
        synchronized (lock) {
            ThrAmp amp = ThrAmp._instance;
            if (connection != Connection.connected || slot < 0 || slot >= amp.impulseResponseNames.size() || newName == null) {
                return kFailed;
            }
            amp.impulseResponseNames.set(slot, newName);
            return EngineInterfaceError.success;
        }
    }

    private static boolean devicePresetIndexIsValid(int index) {
        return connection == Connection.connected && index >= 0 && index < ThrAmp._instance.presets.size();
    }

    ////////////////////////////////////////////////////////////////////////
    //////////////// Sign-in service: a plain stand-in
    ////////////////////////////////////////////////////////////////////////

    // Any non-empty user name and password sign in
    @Implementation
    protected static int LogIn(String email, String password) {
        return signIn(email != null && !email.isEmpty() && password != null && !password.isEmpty(), email);
    }

    // ParamValueServer passes the e-mail address, user name, password, its confirmation and the promotions choice
    @Implementation
    protected static int CreateAccount(String email, String userName, String password, String passwordConfirmation, boolean receivePromos) {
        boolean valid = email != null && !email.isEmpty() && userName != null && !userName.isEmpty()
                && password != null && !password.isEmpty() && password.equals(passwordConfirmation);
        return signIn(valid, userName);
    }

    // ParamValueServer passes the e-mail address and user name
    @Implementation
    protected static int ResetPassword(String email, String userName) {
        return email != null && !email.isEmpty() ? EngineInterfaceError.success : kFailed;
    }

    private static int signIn(boolean succeeded, String userName) {
        List<Object[]> notes = new ArrayList<Object[]>();
        synchronized (lock) {
            loginStatus = (succeeded ? LoginStatus.loggedIn : LoginStatus.notLoggedIn).ordinal();
            loggedInUserName = succeeded ? userName : "";
            notes.add(note(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.loginStatus, new ParamValue(loginStatus), false));
            notes.add(note(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.loggedInUserName, new ParamValue(loggedInUserName), false));
        }
        send(notes);
        return succeeded ? EngineInterfaceError.success : kFailed;
    }

    ////////////////////////////////////////////////////////////////////////
    //////////////// Connection and MIDI
    ////////////////////////////////////////////////////////////////////////

    // Sends the amp a device inquiry through the MIDI delegate; the connection completes when the
    // amp's reply comes back through MidiInStreamData. Flags 2 (firmware update mode) connects at once.
    @Implementation
    protected static HashMap<Object, Object> Connect(int flags, int notifyFlags, int notifyModelNameListLength, int midiInListLength, int midiOutListLength, int midiThruListLength) {
        Object delegate;
        int error = EngineInterfaceError.success;
        synchronized (lock) {
            delegate = midiDelegate;
            // an amp in its firmware update mode answers no editor connection
            if (delegate == null || ThrAmp._instance == null || (flags != kFirmwareUpdateModeFlags && ThrAmp._instance.firmwareUpdateMode)) {
                error = kFailed;
            } else {
                connection = flags == kFirmwareUpdateModeFlags ? Connection.firmwareUpdateMode : Connection.awaitingDeviceInquiryReply;
            }
        }
        if (error == EngineInterfaceError.success && flags != kFirmwareUpdateModeFlags) {
            sendToDevice(delegate, ThrAmp.kDeviceInquiry);
        }

        // the caller's packet size (BLE: its MTU less the headers; USB: 0, unsplit)
        HashMap<Object, Object> result = new HashMap<Object, Object>();
        result.put("l6err", error);
        result.put("packet-size", midiThruListLength);
        return result;
    }

    @Implementation
    protected static int Disconnect() {
        List<Object[]> notes = new ArrayList<Object[]>();
        synchronized (lock) {
            disconnect(notes);
        }
        send(notes);
        return EngineInterfaceError.success;
    }

    private static void disconnect(List<Object[]> notes) {
        if (connection == Connection.connected) {
            editBuffer = editBuffer.copy();
        }
        connection = Connection.none;
        notes.add(note(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.engineInterfaceConnectedToDevice, new ParamValue(false), false));
    }

    @Implementation
    protected static void SetMidiDelegate(Object midiDelegate) {
        synchronized (lock) {
            ShadowAPIV3EngineInterface.midiDelegate = midiDelegate;
        }
    }

    // The stand-in sends no notifications (handleNotification) and no log messages
    @Implementation
    protected static void SetNotificationDelegate(Object notifier) {
    }

    @Implementation
    protected static void SetLogDelegate(Object log) {
    }

    // A system exclusive message from the amp (both callers pass its length first): the reply to the device inquiry syncs the engine to the
    // amp; the amp's firmware update mode command means it restarts, which ends the connection
    @Implementation
    protected static int MidiInStreamData(int deviceSlotID, byte[] data) {
        if (data == null || deviceSlotID < 0 || deviceSlotID > data.length) {
            return kFailed;
        }
        byte[] message = Arrays.copyOf(data, deviceSlotID);
        List<Object[]> notes = new ArrayList<Object[]>();
        synchronized (lock) {
            ThrAmp amp = ThrAmp._instance;
            byte[] header = Arrays.copyOf(message, ThrAmp.kDeviceInquiryReplyHeader.length);
            if (connection == Connection.awaitingDeviceInquiryReply && message.length >= 17 && Arrays.equals(header, ThrAmp.kDeviceInquiryReplyHeader)) {
                deviceID = (message[11] << 16) | message[10];
                firmwareVersion = (message[15] << 4) | message[14];
                lastConnectedDeviceID = deviceID;
                connection = Connection.connected;
                editBuffer = amp.editBuffer;
                presetDirty = false;
                ParamValue device = new ParamValue(Integer.toHexString(deviceID));
                notes.add(note(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.deviceSyncStarted, device, false));
                notes.add(note(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.syncingDevicePresets, device, false));
                notes.add(note(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.deviceSyncCompleted, device, false));
                notes.add(note(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.engineInterfaceConnectedToDevice, new ParamValue(true), false));
            } else if (connection == Connection.connected && ThrAmp.isCommand(message, ThrAmp.kFirmwareUpdateModeCommand)) {
                disconnect(notes);
            }
        }
        send(notes);
        return EngineInterfaceError.success;
    }

    ////////////////////////////////////////////////////////////////////////
    //////////////// Firmware update
    ////////////////////////////////////////////////////////////////////////

    // Sends the amp the firmware update mode command; it restarts in that mode
    @Implementation
    protected static int SwitchDeviceToFirmwareUpdateMode() {
        Object delegate;
        synchronized (lock) {
            if (connection != Connection.connected || midiDelegate == null) {
                return kFailed;
            }
            delegate = midiDelegate;
        }
        sendToDevice(delegate, ThrAmp.command(ThrAmp.kFirmwareUpdateModeCommand));
        return EngineInterfaceError.success;
    }

    // Flashes the image to an amp connected in firmware update mode, reporting the progress; an empty
    // image fails, and so does any on an amp older than the app's minFirmwareVersionSupportingUpdate,
    // which stays in its update mode
    @Implementation
    protected static int StartFirmwareUpdate(byte[] buffer) {
        String system = EngineInterfaceParamIDs.systemState;
        ParamValue device;
        boolean tooOld;
        synchronized (lock) {
            ThrAmp amp = ThrAmp._instance;
            if (connection != Connection.firmwareUpdateMode || !amp.firmwareUpdateMode) {
                return kFailed;
            }
            device = new ParamValue(Integer.toHexString(amp.productID));
            tooOld = amp.firmwareVersion < RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.minFirmwareVersionSupportingUpdate);
        }
        send(Collections.singletonList(note(system, EngineInterfaceParamIDs.firmwareUpdateStarted, device, false)));
        if (buffer == null || buffer.length == 0 || tooOld) {
            send(Collections.singletonList(note(system, EngineInterfaceParamIDs.firmwareUpdateFailed, device, false)));
            return kFailed;
        }
        for (int sent = 0; sent < buffer.length; sent += kFirmwareChunkSize) {
            float percent = 100.f * Math.min(sent + kFirmwareChunkSize, buffer.length) / buffer.length;
            send(Collections.singletonList(note(system, EngineInterfaceParamIDs.engineProgress, new ParamValue(percent), false)));
        }
        synchronized (lock) {
            ThrAmp._instance.firmwareUpdateMode = false;
        }
        send(Collections.singletonList(note(system, EngineInterfaceParamIDs.firmwareUpdateCompleted, device, false)));
        return EngineInterfaceError.success;
    }

    ////////////////////////////////////////////////////////////////////////
    //////////////// private methods
    ////////////////////////////////////////////////////////////////////////

    private static Object[] note(String groupID, String paramID, ParamValue value, boolean isResponse) {
        return new Object[]{groupID, paramID, ThrPreset.copyOf(value), isResponse};
    }

    // Reports the notes through APIV3EngineInterface.paramValueCallback; called without the lock held
    private static void send(List<Object[]> notes) {
        for (Object[] note : notes) {
            APIV3EngineInterface.paramValueCallback((String) note[0], (String) note[1], (ParamValue) note[2], (Boolean) note[3]);
        }
    }

    // The delegate's public void MidiOutStreamData(byte[]) carries the message to the amp
    private static void sendToDevice(Object delegate, byte[] message) {
        try {
            Method method = delegate.getClass().getMethod("MidiOutStreamData", byte[].class);
            method.setAccessible(true);
            method.invoke(delegate, (Object) message);
        } catch (ReflectiveOperationException ex) {
            Log.d(TAG, "sendToDevice: " + ex.getMessage());
        }
    }

    private static int productIDForName(String name) {
        try {
            return (Integer) ProductIDs.Companion.getClass().getMethod("get" + name).invoke(ProductIDs.Companion);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException("thr.model is not a name of ProductIDs: " + name);
        }
    }
}
