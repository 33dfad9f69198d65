package com.galdaria.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.galdaria.androidcommon.app.ProductIDs;
import com.galdaria.androidcommon.engineInterface.EngineInterfaceError;
import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs;
import com.galdaria.thrdevice.ThrAmp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// The engine's calls and callbacks, with the files MainActivity installs; ThrRemoteApp does not compile yet
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class APIV3EngineInterfaceTest implements APIV3EngineNotify {
    private static final String kSystem = EngineInterfaceParamIDs.systemState;
    private static final String kAmp = "THRGroupAmp";

    private final List<String> received = new ArrayList<String>();
    private File filesDir;

    @Override
    public void setParamValueCallback(String groupId, String paramId, ParamValue paramValue, boolean isResponse) {
        received.add(groupId + "/" + paramId + "=" + paramValue);
    }

    @Before
    public void initializeEngine() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        filesDir = context.getFilesDir();
        for (String name : new String[]{"AssetDefs.plist", "default_preset.json", "default_preset_acoustic.json"}) {
            try (InputStream in = context.getAssets().open(name)) {
                Files.copy(in, new File(filesDir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        assertEquals(0, APIV3EngineInterface.create());
        assertEquals(0, APIV3EngineInterface.initialize(filesDir.getPath(), "1.3.1"));
        APIV3EngineInterface.registerForNotifications(this);
    }

    @After
    public void unregister() {
        APIV3EngineInterface.unregisterForNotifications(this);
    }

    private static float knob(String paramID) {
        return APIV3EngineInterface.getParamValue(kAmp, paramID, ParamValue.ValueType.floatType).f;
    }

    @Test
    public void knobValueIsEchoedAndMarksThePresetDirty() {
        assertEquals(EngineInterfaceError.success, APIV3EngineInterface.setParamValue(kAmp, "Gain", new ParamValue(0.8f)));

        assertEquals(Arrays.asList(kAmp + "/Gain=0.8 (float)", kSystem + "/currentPresetDirtyState=true (boolean)"), received);
        assertEquals(0.8f, knob("Gain"), 0.f);
        assertTrue(APIV3EngineInterface.getParamValue(kSystem, EngineInterfaceParamIDs.currentPresetDirtyState, ParamValue.ValueType.boolType).b);
    }

    @Test
    public void valuesOfTheWrongTypeParamOrRangeAreRefused() {
        assertEquals(EngineInterfaceError.wrongValueType, APIV3EngineInterface.setParamValue(kAmp, "Gain", new ParamValue(1)));
        assertEquals(EngineInterfaceError.unknownParamID, APIV3EngineInterface.setParamValue(kAmp, "Blend", new ParamValue(0.5f)));
        assertEquals(EngineInterfaceError.unknownGroupID, APIV3EngineInterface.setParamValue("THRGroupMic", "Gain", new ParamValue(0.5f)));
        assertEquals(EngineInterfaceError.wrongValueType, APIV3EngineInterface.setParamValue(kAmp, "Gain", new ParamValue(1.5f)));
        assertEquals(EngineInterfaceError.wrongValueType, APIV3EngineInterface.setParamValue(kAmp, EngineInterfaceParamIDs.graphSlot_AssetEngineID, new ParamValue("SpringReverb")));
        assertEquals(0.3f, knob("Gain"), 0.f);
        assertTrue(received.isEmpty());

        // an effect brings its own knobs
        assertEquals(EngineInterfaceError.success, APIV3EngineInterface.setParamValue("THRGroupFX2Effect", EngineInterfaceParamIDs.graphSlot_AssetEngineID, new ParamValue("Tremolo")));
        assertEquals(EngineInterfaceError.unknownParamID, APIV3EngineInterface.setParamValue("THRGroupFX2Effect", "PreDelay", new ParamValue(0.5f)));
        assertEquals(EngineInterfaceError.success, APIV3EngineInterface.setParamValue("THRGroupFX2Effect", "Depth", new ParamValue(0.9f)));
    }

    @Test
    public void presetSavedToAPathLoadsBackWithThePresetChangePair() {
        String path = new File(filesDir, "Mine.thrl6p").getPath();
        APIV3EngineInterface.setParamValue(kAmp, "Gain", new ParamValue(0.8f));
        APIV3EngineInterface.setParamValue(EngineInterfaceParamIDs.meta, EngineInterfaceParamIDs.currentPresetName, new ParamValue("Mine"));
        assertEquals(EngineInterfaceError.success, APIV3EngineInterface.setParamValue(EngineInterfaceParamIDs.deviceCommand, EngineInterfaceParamIDs.savePresetToPath, new ParamValue(path)));
        assertTrue(new File(path).exists());

        APIV3EngineInterface.setParamValue(kAmp, "Gain", new ParamValue(0.2f));
        received.clear();
        assertEquals(EngineInterfaceError.success, APIV3EngineInterface.setParamValue(EngineInterfaceParamIDs.deviceCommand, EngineInterfaceParamIDs.loadPresetFromPath, new ParamValue(path)));

        assertEquals(0.8f, knob("Gain"), 0.f);
        assertEquals("Mine", APIV3EngineInterface.getParamValue(EngineInterfaceParamIDs.meta, EngineInterfaceParamIDs.currentPresetName, ParamValue.ValueType.stringType).s);
        assertEquals(kSystem + "/presetWillChange=-1 (int)", received.get(0));
        assertTrue(received.indexOf(kAmp + "/Gain=0.8 (float)") < received.indexOf(kSystem + "/presetDidChange=-1 (int)"));
        assertFalse(APIV3EngineInterface.getParamValue(kSystem, EngineInterfaceParamIDs.currentPresetDirtyState, ParamValue.ValueType.boolType).b);
    }

    @Test
    public void missingOrUnreadablePresetFileFails() throws Exception {
        File unreadable = new File(filesDir, "Broken.thrl6p");
        Files.write(unreadable.toPath(), "{\"THRGroupAmp\": {\"Gain\": 7}}".getBytes());

        assertTrue(APIV3EngineInterface.setParamValue(EngineInterfaceParamIDs.deviceCommand, EngineInterfaceParamIDs.loadPresetFromPath, new ParamValue(new File(filesDir, "None.thrl6p").getPath())) < 0);
        assertTrue(APIV3EngineInterface.setParamValue(EngineInterfaceParamIDs.deviceCommand, EngineInterfaceParamIDs.loadPresetFromPath, new ParamValue(unreadable.getPath())) < 0);
        assertTrue(APIV3EngineInterface.setParamValue(EngineInterfaceParamIDs.deviceCommand, EngineInterfaceParamIDs.savePresetToPath, new ParamValue(new File(filesDir, "No Folder/Mine.thrl6p").getPath())) < 0);
        assertTrue(received.isEmpty());
    }

    // Hands the engine's MIDI to the amp and the amp's answer back, as the BLE and USB transports do
    public static class AmpLink {
        boolean silent;

        public void MidiOutStreamData(byte[] data) {
            byte[] answer = silent ? null : ThrAmp.sharedInstance().receive(data);
            if (answer != null) {
                APIV3EngineInterface.midiInStreamData(answer.length, answer);
            }
        }
    }

    @Test
    public void connectionSyncsWithTheAmpThatAnswersTheDeviceInquiry() {
        assertTrue((Integer) APIV3EngineInterface.connect(0, 2293761, 0, 0, 0, 0).get("l6err") < 0);

        AmpLink link = new AmpLink();
        link.silent = true;
        APIV3EngineInterface.setMidiDelegate(link);
        assertEquals(0, APIV3EngineInterface.connect(0, 2293761, 0, 0, 0, 20).get("l6err"));
        assertTrue(received.isEmpty());

        link.silent = false;
        assertEquals(20, APIV3EngineInterface.connect(0, 2293761, 0, 0, 0, 20).get("packet-size"));
        assertEquals(Arrays.asList(kSystem + "/deviceSyncStarted", kSystem + "/syncingDevicePresets", kSystem + "/deviceSyncCompleted", kSystem + "/engineInterfaceConnectedToDevice"),
                Arrays.asList(received.get(0).split("=")[0], received.get(1).split("=")[0], received.get(2).split("=")[0], received.get(3).split("=")[0]));
        assertEquals(ProductIDs.Companion.getTHRII30W(), APIV3EngineInterface.getParamValue(kSystem, EngineInterfaceParamIDs.currentDeviceID, ParamValue.ValueType.intType).i);
        assertEquals(144, APIV3EngineInterface.getParamValue(kSystem, EngineInterfaceParamIDs.currentDeviceFlashFirmwareVersion, ParamValue.ValueType.intType).i);
        assertEquals("EarlyVH", APIV3EngineInterface.getParamValue(kSystem, EngineInterfaceParamIDs.devicePresetData_namesListKey, ParamValue.ValueType.stringArrayType).sArray[0]);

        received.clear();
        assertEquals(EngineInterfaceError.success, APIV3EngineInterface.setParamValue(kSystem, EngineInterfaceParamIDs.currentDevicePresetIndex, new ParamValue(1)));
        assertEquals(kSystem + "/presetWillChange=1 (int)", received.get(0));
        assertTrue(received.contains(EngineInterfaceParamIDs.meta + "/currentPresetName=90s Brown (string)"));
        assertTrue(received.contains(kSystem + "/presetDidChange=1 (int)"));

        APIV3EngineInterface.disconnect();
        assertFalse(APIV3EngineInterface.getParamValue(kSystem, EngineInterfaceParamIDs.engineInterfaceConnectedToDevice, ParamValue.ValueType.boolType).b);
    }
}
