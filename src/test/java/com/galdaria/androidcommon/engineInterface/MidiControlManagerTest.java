/*
 * Robolectric tests that drive the shared MidiControlManager with MIDI from a simulated BLE pedal.
 * Setup installs the engine's files, starts the data model and the services, and then opens the
 * pedal through BtleMidiController. Packets are handled through the main looper, so each send and
 * click idles it before any engine value is checked. An assignment is made in three steps: assign
 * mode is turned on, a message is sent so it becomes the last one received, and that message is
 * bound through a MidiAssignView button or a manager call. The After step turns assign mode off so
 * the next test starts outside it.
 */
package com.galdaria.androidcommon.engineInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.galdaria.androidcommon.engineInterface.appdatamodel.AppDataModel;
import com.galdaria.androidcommon.engineInterface.appdatamodel.AssetParam;
import com.galdaria.androidcommon.uicontrols.DataMidiAssignModeDeviceSpecific;
import com.galdaria.androidcommon.uicontrols.MidiAssignView;
import com.galdaria.jni.ParamValue;
import com.galdaria.thrdevice.BleMidiPeripheral;
import com.galdaria.thrremote.R;
import com.galdaria.thrremote.THRDeviceSpecificMidiProcessor;
import com.galdaria.thrremote.ThrRemoteApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

// A BLE MIDI foot controller drives the editor: its packets reach MidiControlManager through the receiver
// BtleMidiController connects and MidiStateMachine; MidiAssignView makes the assignments
@RunWith(RobolectricTestRunner.class)
public class MidiControlManagerTest {
    /**
     * The engine group of the amp; both tests read their values from it.
     */
    private static final String kAmp = "THRGroupAmp";

    private final MidiControlManager manager = MidiControlManager.sharedInstance();
    private Context context;
    private Activity activity;
    private BleMidiPeripheral pedal;

    @Before
    public void startAppAndOpenPedal() throws Exception {
        // The application itself serves as the Context, because initializeServices is called on it
        // cast to the app class.
        context = RuntimeEnvironment.getApplication();
        for (String name : new String[]{"AssetDefs.plist", "default_preset.json", "default_preset_acoustic.json"}) {
            try (InputStream in = context.getAssets().open(name)) {
                Files.copy(in, new File(context.getFilesDir(), name).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // as MainActivity.postEulaStartup
        AppDataModel.sharedInstance().initialize(context, AppDataModel.DataSourceType.plistSource);
        ((ThrRemoteApp) context).initializeServices();
        // The activity is built only to own the MidiAssignView instances.
        activity = Robolectric.buildActivity(Activity.class).setup().get();

        pedal = new BleMidiPeripheral("00:11:22:33:44:66", "FS Pedal", 185);
        // Opening the pedal by its address connects the receiver that feeds its packets to the
        // manager; idle lets the connection work posted to the main looper finish before any
        // packet is sent.
        BtleMidiController.sharedInstance().openBtleDeviceForMidi(pedal.device.getAddress());
        idle();
    }

    @After
    public void leaveAssignMode() {
        manager.setMidiAssignModeActive(false);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // One BLE-MIDI packet: header and timestamp bytes, then the MIDI message
    private void pedalSends(int... midi) {
        // The packet is two bytes longer than the MIDI message, to hold the BLE-MIDI header and
        // timestamp.
        byte[] packet = new byte[midi.length + 2];
        // Both framing bytes have only their high bit set, which BLE-MIDI requires of header and
        // timestamp bytes, so the timestamp stays at zero.
        packet[0] = (byte) 0x80;
        packet[1] = (byte) 0x80;
        for (int i = 0; i < midi.length; i++) {
            packet[i + 2] = (byte) midi[i];
        }
        pedal.sendPacket(packet);
        idle();
    }

    /**
     * Builds a MidiAssignView whose buttons bind the last received message to the given target
     * data.
     */
    private MidiAssignView assignView(Object target) {
        MidiAssignView view = new MidiAssignView(activity);
        view.configure(R.layout.view_midi_assign, target);
        return view;
    }

    private static void click(MidiAssignView view, String buttonTag) {
        // Buttons are found by their tag; idle then runs whatever the click posted.
        view.findViewWithTag(buttonTag).performClick();
        idle();
    }

    /**
     * Finds one of that amp asset's params by engine ID, or returns null when the asset has none
     * with that ID.
     */
    private static AssetParam carmenParam(String engineID) {
        for (AssetParam param : AppDataModel.sharedInstance().assetParamsForAssetEngineID("THR30_Carmen")) {
            if (param.engineID.equals(engineID)) {
                return param;
            }
        }
        return null;
    }

    private static ParamValue engineValue(String groupID, String paramID, ParamValue.ValueType type) {
        return ParamValueServer.sharedInstance().getEngineValue(groupID, paramID, type);
    }

    @Test
    public void ccTiedToTheAmpTypeSwitchChangesTheAmpThroughTheDeviceSpecificProcessor() {
        THRDeviceSpecificMidiProcessor processor = new THRDeviceSpecificMidiProcessor();
        // as MainActivity.onStart
        manager.setDeviceSpecificMidiProcessorInterface(processor);
        // The target is a device-specific control, so the assignment is served by the
        // device-specific processor installed above rather than by an asset param.
        MidiAssignView view = assignView(new DataMidiAssignModeDeviceSpecific("AmpAssetSelectorView", "switchAmpAssetSelector", "Amp Category"));

        manager.setMidiAssignModeActive(true);
        // 0xB1 is a control change whose low nibble, 1, is the channel in the manager's numbering
        // (the channel-2 checks in the other test show this), with controller 20 and value 0. In
        // assign mode it only becomes the last received controller.
        pedalSends(0xB1, 20, 0);
        // The button tagged "2" binds that controller to the target.
        click(view, "2");
        manager.setMidiAssignModeActive(false);

        // from the modern clean amp to the classic one
        pedalSends(0xB1, 20, 127);
        assertEquals("THR10C_Deluxe", engineValue(kAmp, EngineInterfaceParamIDs.graphSlot_AssetEngineID, ParamValue.ValueType.stringType).s);

        // the acoustic amp knob has 5 amps: the top of the CC range picks the last
        processor.setCurrentAssetArray(THRDeviceSpecificMidiProcessor.CurrentAmpAssetArray.acousticAssetsArray);
        processor.midiContinuousControllerReceivedForChannel(1, 21, 127, "AmpAssetSelectorView", "knobAmpAssetSelector");
        assertEquals(4, processor.getCurrentAmpIndex());
    }

    @Test
    public void assignmentsSavedAndLoadedAgainAreTheSame() {
        // The assignments file for the ordinary amps is loaded first, so the new assignments
        // belong to it.
        manager.loadMidiAssignments("MIDIAssignments.json", false);
        manager.setMidiAssignModeActive(true);
        // Controller 11 on channel 2 with value 0 becomes the last controller; the next call binds
        // it to the Master param of the amp group.
        pedalSends(0xB2, 11, 0);
        manager.assignLastMidiContinuousControllerToGroup(kAmp, carmenParam("Master"));
        // 0xC2 is a program change, which takes one data byte: program 9 on channel 2, bound to
        // device preset 4.
        pedalSends(0xC2, 9);
        manager.assignLastMidiProgramChangeToDevicePresetIndex(4);
        manager.setMidiAssignModeActive(false);

        // as THREditorView does for an acoustic amp: the other file's assignments
        manager.loadMidiAssignments("THRAcousticMidiAssignments.json", false);
        assertNull(manager.getMidiContinuousControllerAssetParamAssignmentForGroup(kAmp, "Master"));
        pedalSends(0xB2, 11, 127);
        assertEquals(0.6f, engineValue(kAmp, "Master", ParamValue.ValueType.floatType).f, 0.f);

        // Back on the first file, the file exists in the files directory and holds both
        // assignments as they were made.
        manager.loadMidiAssignments("MIDIAssignments.json", false);
        assertTrue(new File(context.getFilesDir(), "MIDIAssignments.json").exists());
        MidiControlManager.MidiAssignment master = manager.getMidiContinuousControllerAssetParamAssignmentForGroup(kAmp, "Master");
        assertEquals(2, master.channel);
        assertEquals(11, master.continuousControllerNum);
        MidiControlManager.MidiAssignment preset = manager.getMidiAssignmentForDevicePresetIndex(4);
        assertEquals(2, preset.channel);
        assertEquals(9, preset.programChangeNum);
        // A program change assignment keeps -1 as its controller number, meaning it has no
        // controller.
        assertEquals(-1, preset.continuousControllerNum);
        // With the assignment active again, value 127, the top of the range, sets Master to 1.0.
        pedalSends(0xB2, 11, 127);
        assertEquals(1.f, engineValue(kAmp, "Master", ParamValue.ValueType.floatType).f, 0.f);
    }
}
