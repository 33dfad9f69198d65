package com.galdaria.androidcommon.engineInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galdaria.jni.APIV3EngineInterface;
import com.galdaria.jni.APIV3EngineNotify;
import com.galdaria.jni.ParamValue;
import com.galdaria.thrdevice.ThrUsbDevice;
import com.galdaria.thrremote.ThrRemoteApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

// The USB connection as the app runs it: ThrRemoteApp and UsbMidiController over the USB-MIDI driver,
// with the amp on USB (ThrUsbDevice) and the engine stand-in, and the files MainActivity installs
@RunWith(RobolectricTestRunner.class)
public class UsbMidiControllerTest {
    private static final String kThr = "THR30II Wireless";
    /**
     * Matches the recorder's form for this param: its ID, a space and the boolean value.
     */
    private static final String kConnected = EngineInterfaceParamIDs.engineInterfaceConnectedToDevice + " true";

    private ThrRemoteApp app;

    // USB_CONNECT_WITH_MODE and the engine's system state notifications, in the order they came
    private final List<String> events = new CopyOnWriteArrayList<String>();
    /**
     * Progress notifications are left out, so the recorded list holds only state changes.
     */
    private final APIV3EngineNotify recorder = (groupId, paramId, value, isResponse) -> {
        if (!paramId.equals(EngineInterfaceParamIDs.engineProgress)) {
            events.add(paramId.equals(EngineInterfaceParamIDs.engineInterfaceConnectedToDevice) ? paramId + " " + value.b : paramId);
        }
    };
    private ThrUsbDevice device;

    @Before
    public void setUp() throws Exception {
        // The controller is a singleton; clearing its field gives each test a fresh instance.
        ReflectionHelpers.setStaticField(UsbMidiController.class, "_instance", null);
        app = (ThrRemoteApp) RuntimeEnvironment.getApplication();
        for (String name : new String[]{"AssetDefs.plist", "default_preset.json", "default_preset_acoustic.json"}) {
            try (InputStream in = app.getAssets().open(name)) {
                Files.copy(in, new File(app.getFilesDir(), name).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 stands for a broadcast without the mode extra.
                events.add(intent.getAction() + " " + intent.getIntExtra(UsbMidiController.EVENT_USB_CONNECT_EXTRA, -1));
            }
        }, new IntentFilter(UsbMidiController.EVENT_USB_CONNECT_WITH_MODE));
    }

    // Unplugged, the device's reader threads end before the next test's engine callbacks
    @After
    public void tearDown() {
        APIV3EngineInterface.unregisterForNotifications(recorder);
        if (device != null) {
            device.detach();
        }
        // Delivers broadcasts still pending on the main looper before the next test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // As MainActivity.postEulaStartup starts the services: ThrRemoteApp's, then the USB watcher again
    private void startApp() {
        // initializeServices already starts the USB watcher; the call below starts it a second
        // time.
        app.initializeServices();
        APIV3EngineInterface.registerForNotifications(recorder);
        UsbMidiController.sharedInstance().initialize(app);
    }

    private boolean connectedToDevice() {
        return ParamValueServer.sharedInstance().getEngineValue(EngineInterfaceParamIDs.systemState,
                EngineInterfaceParamIDs.engineInterfaceConnectedToDevice, ParamValue.ValueType.boolType).b;
    }

    // The amp answers on its own thread, and the USB data streams wake their readers within a second
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 1000 passes of 10 ms, about 10 seconds; each pass runs the main looper so
        // broadcasts and posted work are delivered.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.call());
    }

    // The editor mode connect broadcast was there once; it reaches the main looper while the amp's own thread may already sync
    private static List<String> withoutTheConnectBroadcast(List<String> events) {
        List<String> others = new ArrayList<String>(events);
        // remove takes out one occurrence only, and the next check proves there was exactly one.
        // Its position is not checked because it races with the sync.
        assertTrue(others.remove("USB_CONNECT_WITH_MODE 0"));
        assertFalse(others.contains("USB_CONNECT_WITH_MODE 0"));
        return others;
    }

    @Test
    public void thrAttachedIsConnectedAndSyncedUntilDetached() throws Exception {
        startApp();
        ThrUsbDevice thr = device = ThrUsbDevice.attach(kThr);
        waitFor(() -> events.contains(kConnected));

        assertEquals(Arrays.asList(EngineInterfaceParamIDs.deviceSyncStarted, EngineInterfaceParamIDs.syncingDevicePresets,
                EngineInterfaceParamIDs.deviceSyncCompleted, kConnected), withoutTheConnectBroadcast(events));
        assertEquals(0, ParamValueServer.sharedInstance().getEngineValue(EngineInterfaceParamIDs.systemState,
                EngineInterfaceParamIDs.deviceConnectionTransportType, ParamValue.ValueType.intType).i);
        // initialize ran twice, yet the THR is opened and claimed once
        assertEquals(1, thr.connections.size());

        thr.detach();
        // Disconnecting follows the detach asynchronously, so the state is awaited.
        waitFor(() -> !connectedToDevice());
        assertFalse(UsbMidiController.sharedInstance().isEdlibConnected());
    }

    // A USB-MIDI keyboard plugged in and out beside the connected THR: the THR stays connected and the engine's
    // MIDI still reaches it (the firmware update mode command: the amp restarts, is flashed and reconnects)
    @Test
    public void usbMidiDevicePluggedInAndOutBesideTheThrLeavesItConnected() throws Exception {
        startApp();
        device = ThrUsbDevice.attach(kThr);
        waitFor(() -> events.contains(kConnected));
        ThrUsbDevice keyboard = ThrUsbDevice.attach("USB MIDI Keyboard");
        waitFor(() -> keyboard.connections.size() == 1);
        keyboard.detach();
        // Runs the keyboard's detach handling before checking that the THR is still connected.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(connectedToDevice());
        // Cleared so the wait below sees the reconnect after the restart, not the first connect.
        events.clear();

        UsbMidiController.sharedInstance().restartDeviceInFirmwareUpdateMode();
        waitFor(() -> events.contains(kConnected));
    }

    @Test
    public void usbMidiDeviceThatIsNoThrIsNotAccepted() throws Exception {
        // The keyboard is attached before the app starts, so it is already present when the
        // controller initializes.
        ThrUsbDevice keyboard = device = ThrUsbDevice.attach("USB MIDI Keyboard");
        startApp();
        waitFor(() -> keyboard.connections.size() == 1);

        assertTrue(events.isEmpty());
        assertFalse(UsbMidiController.sharedInstance().isEdlibConnected());
        assertFalse(connectedToDevice());
    }
}
