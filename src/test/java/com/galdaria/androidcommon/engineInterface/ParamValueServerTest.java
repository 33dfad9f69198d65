/*
 * Robolectric tests of ParamValueServer against the real engine. Each test installs the engine's
 * data files, creates and initializes the engine, and links it both ways with the shared server.
 * The server listens for engine notifications, and the Container registers with the server for the
 * amp's Gain and some system params, recording each value passed on to it. Tests set values or
 * send map-valued commands through setParamValue and read the results back with getEngineValue.
 * The device tests first connect the engine to a simulated amp through AmpLink and disconnect at
 * the end, and After undoes both registrations.
 */
package com.galdaria.androidcommon.engineInterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galdaria.androidcommon.app.LoginStatus;
import com.galdaria.androidcommon.utilities.EngineInterfaceUtils;
import com.galdaria.jni.APIV3EngineInterface;
import com.galdaria.jni.APIV3EngineNotify;
import com.galdaria.jni.ParamValue;
import com.galdaria.thrdevice.ThrAmp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// The engine's param values through ParamValueServer, with the files MainActivity installs
@RunWith(RobolectricTestRunner.class)
public class ParamValueServerTest {
    /**
     * The system group, which holds the preset state, connection and device data params.
     */
    private static final String kSystem = EngineInterfaceParamIDs.systemState;
    private static final String kAmp = "THRGroupAmp";

    // A container bound to the amp's Gain knob, the preset state and the connection
    private static class Container implements ParamValueContainerInterface {
        /**
         * Each value the server passes to this container, recorded as group/param=value in the
         * order received.
         */
        final List<String> received = new ArrayList<String>();

        @Override
        public String getUniqueIdentifier() {
            return "ParamValueServerTest";
        }

        @Override
        public List<ParamDef> getParamDefs() {
            List<ParamDef> paramDefs = new ArrayList<ParamDef>();
            // Gain is the only knob param; the system params after it let a test see whether a
            // knob change also reports the preset's dirty state.
            paramDefs.add(new ParamDef(kAmp, "Gain"));
            for (String paramID : new String[]{EngineInterfaceParamIDs.currentPresetDirtyState, EngineInterfaceParamIDs.presetWillChange,
                    EngineInterfaceParamIDs.presetDidChange, EngineInterfaceParamIDs.deviceSyncStarted,
                    EngineInterfaceParamIDs.deviceSyncCompleted, EngineInterfaceParamIDs.engineInterfaceConnectedToDevice}) {
                paramDefs.add(new ParamDef(kSystem, paramID));
            }
            return paramDefs;
        }

        @Override
        public void updateValuesFromEngine() {
        }

        @Override
        public void sendValuesToEngine() {
        }

        @Override
        public int setParamValue(String groupID, String paramID, ParamValue value, boolean deviceTriggered) {
            received.add(groupID + "/" + paramID + "=" + value);
            // Returns success, so the server counts every delivery as accepted.
            return EngineInterfaceError.success;
        }

        @Override
        public ParamValue getParamValue(String groupID, String paramID) {
            // Returns null for every param, because the container holds no values of its own.
            return null;
        }

        @Override
        public void setEditState(ParamValueEditState editState) {
        }

        @Override
        public void processPostRegistration() {
        }
    }

    // Hands the engine's MIDI to the amp and the amp's answer back, as the BLE and USB transports do
    public static class AmpLink {
        public void MidiOutStreamData(byte[] data) {
            // The simulated amp answers the engine's outgoing bytes; a null answer means nothing
            // is passed back.
            byte[] answer = ThrAmp.sharedInstance().receive(data);
            if (answer != null) {
                // The answer goes back into the engine as incoming MIDI, with its length passed
                // alongside.
                APIV3EngineInterface.midiInStreamData(answer.length, answer);
            }
        }
    }

    private final ParamValueServer server = ParamValueServer.sharedInstance();
    private final Container container = new Container();
    private File filesDir;

    @Before
    public void initializeEngine() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        filesDir = context.getFilesDir();
        // The engine's initialize reads from this directory, so the files are copied there first,
        // replacing earlier copies.
        for (String name : new String[]{"AssetDefs.plist", "default_preset.json", "default_preset_acoustic.json"}) {
            try (InputStream in = context.getAssets().open(name)) {
                Files.copy(in, new File(filesDir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // Both create and initialize return 0, the engine's success code.
        assertEquals(0, APIV3EngineInterface.create());
        assertEquals(0, APIV3EngineInterface.initialize(filesDir.getPath(), "1.3.1"));
        // The steps run in this order: the server is initialized, then subscribed to the engine,
        // then given the container.
        server.initialize(context);
        APIV3EngineInterface.registerForNotifications(server);
        server.register(container);
    }

    @After
    public void unregister() {
        // Undoing both registrations lets the next test start with one server listener and only
        // its own container, since the server is a shared instance.
        server.unregister(container);
        APIV3EngineInterface.unregisterForNotifications(server);
    }

    private float gain() {
        // Returns Gain's current engine value as a float.
        return server.getEngineValue(kAmp, "Gain", ParamValue.ValueType.floatType).f;
    }

    @Test
    public void knobValueIsEchoedToItsContainersAndMarksThePresetDirty() {
        // Setting Gain through the server returns success and, as the assertions below show,
        // reaches the container as two values.
        assertEquals(EngineInterfaceError.success, server.setParamValue(kAmp, "Gain", new ParamValue(0.8f)));

        // The knob's echo comes first and the dirty state turning true second; a ParamValue prints
        // as its value followed by its type in brackets.
        assertEquals(Arrays.asList(kAmp + "/Gain=0.8 (float)", kSystem + "/currentPresetDirtyState=true (boolean)"), container.received);
        assertEquals(0.8f, gain(), 0.f);
        assertTrue(server.getEngineValue(kSystem, EngineInterfaceParamIDs.currentPresetDirtyState, ParamValue.ValueType.boolType).b);
    }

    // A client that unregisters itself in its callback: the client registered after it still gets that value
    @Test
    public void clientUnregisteringInItsCallbackLeavesTheNextClientNotified() {
        // The server is removed and added back after a listener that removes itself when notified,
        // so the server is next in line behind that listener.
        APIV3EngineInterface.unregisterForNotifications(server);
        APIV3EngineInterface.registerForNotifications(new APIV3EngineNotify() {
            @Override
            public void setParamValueCallback(String groupId, String paramId, ParamValue value, boolean isResponse) {
                APIV3EngineInterface.unregisterForNotifications(this);
            }
        });
        APIV3EngineInterface.registerForNotifications(server);

        // If removing the first listener during the notification made the engine skip the next
        // one, the container would receive nothing.
        server.setParamValue(kAmp, "Gain", new ParamValue(0.8f));

        assertTrue(container.received.contains(kAmp + "/Gain=0.8 (float)"));
    }

    private static final String kDevice = EngineInterfaceParamIDs.deviceCommand;

    // A command that no button sends: its values under their map keys, routed by setParamValue to its own engine call
    private int command(String groupID, String paramID, Object... keysAndValues) {
        // The arguments alternate key and value: an odd count throws at keysAndValues[i + 1], and
        // a key that is not a String throws on the cast.
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // The map is sent as one map-valued ParamValue, which setParamValue routes by its group
        // and param ID.
        return server.setParamValue(groupID, paramID, new ParamValue(map));
    }

    @SuppressWarnings("unchecked")
    private List<String> names(String paramID, String namesListKey) {
        // Reads the map-valued system param and returns the list stored under the given key; a
        // missing key gives null.
        return (List<String>) server.getEngineValue(kSystem, paramID, ParamValue.ValueType.mapType).map.get(namesListKey);
    }

    private void connect() {
        // The MIDI delegate is set before connecting, so the engine's first outgoing bytes already
        // reach the simulated amp.
        APIV3EngineInterface.setMidiDelegate(new AmpLink());
        APIV3EngineInterface.connect(0, 2293761, 0, 0, 0, 20);
    }

    @Test
    public void devicePresetExportedToAFileImportsIntoAnotherSlotIsRenamedAndMoved() {
        connect();
        String archive = new File(filesDir, "Before.thrl6a").getPath();
        // The whole device is saved to an archive first, and the test restores it at the end, so
        // the presets it changes are put back.
        server.setParamValue(kDevice, EngineInterfaceParamIDs.saveDeviceArchiveToPath, new ParamValue(archive));
        String path = new File(filesDir, "EarlyVH.thrl6p").getPath();

        // Preset 0 is exported to a file and then imported into slot 3, overwriting that slot.
        assertEquals(EngineInterfaceError.success, command(kDevice, EngineInterfaceParamIDs.exportPresetFromDeviceAtIndex,
                EngineInterfaceParamIDs.exportPresetFromDeviceAtIndex_IndexKey, 0, EngineInterfaceParamIDs.exportPresetFromDeviceAtIndex_FilePathKey, path));
        assertEquals(EngineInterfaceError.success, command(kDevice, EngineInterfaceParamIDs.importPresetToDeviceAtIndex,
                EngineInterfaceParamIDs.importPresetToDeviceAtIndex_IndexKey, 3, EngineInterfaceParamIDs.importPresetToDeviceAtIndex_FilePathKey, path));
        // Five names, where slot 0 and the overwritten slot 3 now share the exported name.
        assertEquals(Arrays.asList("EarlyVH", "90s Brown", "7str Riff", "EarlyVH", "That Humbucker Dude"),
                names(EngineInterfaceParamIDs.devicePresetData, EngineInterfaceParamIDs.devicePresetData_namesListKey));

        assertEquals(EngineInterfaceError.success, command(kDevice, EngineInterfaceParamIDs.setDevicePresetNameAtIndex,
                EngineInterfaceParamIDs.setDevicePresetNameAtIndex_IndexKey, 3, EngineInterfaceParamIDs.setDevicePresetNameAtIndex_NameKey, "Mine"));
        // Moving slot 3 to 0 puts the renamed preset first and shifts old slots 0 to 2 down by
        // one, to 1 to 3; slot 4 stays where it is.
        assertEquals(EngineInterfaceError.success, command(kDevice, EngineInterfaceParamIDs.moveDevicePreset,
                EngineInterfaceParamIDs.moveDevicePreset_SourceIndexKey, 3, EngineInterfaceParamIDs.moveDevicePreset_DestinationIndexKey, 0));
        assertEquals(Arrays.asList("Mine", "EarlyVH", "90s Brown", "7str Riff", "That Humbucker Dude"),
                names(EngineInterfaceParamIDs.devicePresetData, EngineInterfaceParamIDs.devicePresetData_namesListKey));

        // Restoring the archive and then disconnecting leave the simulated amp as it was, for
        // later tests.
        server.setParamValue(kDevice, EngineInterfaceParamIDs.restoreDeviceWithArchiveFromPath, new ParamValue(archive));
        APIV3EngineInterface.disconnect();
    }

    @Test
    public void impulseResponseImportedFromAFileIsRenamedAndExportedToAnother() throws Exception {
        connect();
        File room = new File(filesDir, "Room.wav");
        File exported = new File(filesDir, "Hall.wav");
        Files.write(room.toPath(), new byte[]{1, 2, 3});
        // Using the current count as the index imports past the last response, so the new one is
        // appended.
        int index = names(EngineInterfaceParamIDs.impulseResponseData, EngineInterfaceParamIDs.impulseResponseData_NamesListKey).size();

        assertEquals(EngineInterfaceError.success, command(kDevice, EngineInterfaceParamIDs.importImpulseResponseToDeviceAtIndex,
                EngineInterfaceParamIDs.importImpulseResponseToDeviceAtIndex_IndexKey, index, EngineInterfaceParamIDs.importImpulseResponseToDeviceAtIndex_FilePathKey, room.getPath()));
        // The imported response takes its name from its file, without the extension.
        assertEquals("Room", names(EngineInterfaceParamIDs.impulseResponseData, EngineInterfaceParamIDs.impulseResponseData_NamesListKey).get(index));
        // Renaming at the same index changes only the name that the list reports.
        assertEquals(EngineInterfaceError.success, command(kDevice, EngineInterfaceParamIDs.setDeviceImpulseResponseNameAtIndex,
                EngineInterfaceParamIDs.setDeviceImpulseResponseNameAtIndex_IndexKey, index, EngineInterfaceParamIDs.setDeviceImpulseResponseNameAtIndex_NameKey, "Hall"));
        assertEquals("Hall", names(EngineInterfaceParamIDs.impulseResponseData, EngineInterfaceParamIDs.impulseResponseData_NamesListKey).get(index));
        assertEquals(EngineInterfaceError.success, command(kDevice, EngineInterfaceParamIDs.exportImpulseResponseFromDeviceAtIndex,
                EngineInterfaceParamIDs.exportImpulseResponseFromDeviceAtIndex_IndexKey, index, EngineInterfaceParamIDs.exportImpulseResponseFromDeviceAtIndex_FilePathKey, exported.getPath()));
        // The exported file holds the imported bytes unchanged, so the rename left the content as
        // it was.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(exported.toPath()));

        APIV3EngineInterface.disconnect();
    }

    @Test
    public void accountCreatedSignsInItsUserAndAPasswordIsResetForAnEMailAddress() {
        // A new account with matching passwords succeeds and signs in under that user name.
        assertEquals(EngineInterfaceError.success, command(EngineInterfaceParamIDs.cloud, EngineInterfaceParamIDs.createUserAccount,
                EngineInterfaceParamIDs.createUserAccount_EMailAddressKey, "me@example.com", EngineInterfaceParamIDs.createUserAccount_UserNameKey, "me",
                EngineInterfaceParamIDs.createUserAccount_PasswordKey, "secret", EngineInterfaceParamIDs.createUserAccount_PasswordConfirmationKey, "secret",
                EngineInterfaceParamIDs.createUserAccount_ReceivePromosKey, false));
        assertEquals(LoginStatus.loggedIn, EngineInterfaceUtils.Companion.getLoginStatus());
        assertEquals("me", EngineInterfaceUtils.Companion.getCurrentUserName());

        // A mismatched confirmation fails with a negative code, and afterwards nobody is signed
        // in, not even the user signed in before.
        assertTrue(command(EngineInterfaceParamIDs.cloud, EngineInterfaceParamIDs.createUserAccount,
                EngineInterfaceParamIDs.createUserAccount_EMailAddressKey, "you@example.com", EngineInterfaceParamIDs.createUserAccount_UserNameKey, "you",
                EngineInterfaceParamIDs.createUserAccount_PasswordKey, "secret", EngineInterfaceParamIDs.createUserAccount_PasswordConfirmationKey, "secrte",
                EngineInterfaceParamIDs.createUserAccount_ReceivePromosKey, true) < 0);
        assertEquals(LoginStatus.notLoggedIn, EngineInterfaceUtils.Companion.getLoginStatus());

        // A reset with a known e-mail address and user name succeeds; with an empty address it
        // fails with a negative code.
        assertEquals(EngineInterfaceError.success, command(EngineInterfaceParamIDs.cloud, EngineInterfaceParamIDs.resetAccountPassword,
                EngineInterfaceParamIDs.resetAccountPassword_EMailAddressKey, "me@example.com", EngineInterfaceParamIDs.resetAccountPassword_UserNameKey, "me"));
        assertTrue(command(EngineInterfaceParamIDs.cloud, EngineInterfaceParamIDs.resetAccountPassword,
                EngineInterfaceParamIDs.resetAccountPassword_EMailAddressKey, "", EngineInterfaceParamIDs.resetAccountPassword_UserNameKey, "me") < 0);
    }
}
