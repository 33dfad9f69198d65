/*
 * Runs the app under Robolectric against a Bluetooth LE amp (ThrBleDevice), plus a MIDI pedal
 * (BleMidiPedal) in one test, each advertising at a fixed address. The tests check listing,
 * connecting and syncing, a failed open, and the alerts for a dropped amp or pedal. Setup grants
 * the Bluetooth and location permissions and stores the EULA as accepted. It also clears the
 * Material snackbar singleton, all before MainActivity is built. Teardown makes the amp go away
 * and waits for BtleMidiController to report no connection. The engine connects on a background
 * thread, so tests step the main looper through runUntil, which also records the status texts
 * shown on a screen.
 */
package com.galdaria.thrremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galdaria.androidcommon.engineInterface.BtleMidiController;
import com.galdaria.androidcommon.engineInterface.MidiControlManager;
import com.galdaria.androidcommon.utilities.EngineInterfaceUtils;
import com.galdaria.thrdevice.BleMidiPedal;
import com.galdaria.thrdevice.ThrBleDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

// Bluetooth LE: the device screen, BtleMidiController and CustomMidiManager, with the amp's and a MIDI pedal's BLE side
@RunWith(RobolectricTestRunner.class)
public class BleConnectionTest {
    /**
     * The addresses the two devices advertise under and that openBtleDeviceForMidi is given.
     */
    private static final String kThrAddress = "00:1F:C7:00:00:01";
    private static final String kPedalAddress = "00:1F:C7:00:00:02";

    private ThrRemoteApp app;
    private ThrBleDevice thr;
    /**
     * Kept so a test can recreate MainActivity. After that, mainActivity still holds the instance
     * built here.
     */
    private ActivityController<MainActivity> main;
    private MainActivity mainActivity;

    @Before
    public void startTheApp() throws Exception {
        app = (ThrRemoteApp) RuntimeEnvironment.getApplication();
        // Granted before any activity is built, so the app finds them already held.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION);
        app.setPreferenceValue(ThrRemoteApp.SHARED_PREF_KEY_EULA_ACCEPT, true);
        thr = new ThrBleDevice(kThrAddress);
        // Advertising starts in setup so every test's scan can find the amp.
        // aFailedOpenShowsTheAlert withdraws it only after the list shows it.
        thr.advertise();
        // a new process: no status message left current by an earlier test's device screen
        ReflectionHelpers.setStaticField(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
        // setup() takes MainActivity through create, start and resume.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        mainActivity = main.get();
    }

    // Leaves no device open for the next test
    @After
    public void theAmpGoesAway() throws Exception {
        thr.goAway();
        // true is the argument these tests use for the amp's link; false is used for the pedal's.
        runUntil(null, () -> !BtleMidiController.sharedInstance().hasActiveConnection(true));
        // Runs the work the disconnect posted, so it can't spill into the next test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Runs the main looper's tasks one at a time until done (the engine connects on a background thread);
    // returns each text the screen's status bar showed
    static List<String> runUntil(Activity screen, BooleanSupplier done) throws Exception {
        List<String> shown = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // A 20-second wall-clock limit. If done is still false by then, the assertion fails with
        // "timed out".
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // An idle looper sleeps briefly, giving the background thread time to post. Otherwise
            // exactly one task runs, so done and the status are checked between tasks.
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
            // With a null screen no status is read, and the returned list stays empty.
            TextView status = (screen == null) ? null : screen.findViewById(com.google.android.material.R.id.snackbar_text);
            // A text is added only when it differs from the last one kept. For example, opening,
            // opening, success records two entries.
            if (status != null && (shown.isEmpty() || !shown.get(shown.size() - 1).equals(status.getText().toString()))) {
                shown.add(status.getText().toString());
            }
        }
        return shown;
    }

    // The toolbar's BLE devices button starts the device screen; the scan lists the THR as "Yamaha THR"
    private BleDeviceSelectionActivity openTheDeviceScreen() throws Exception {
        // The click only starts an intent. Robolectric records it, and the screen is built from
        // that intent by hand.
        mainActivity.findViewById(R.id.ble_devices_button).performClick();
        Intent started = shadowOf(mainActivity).getNextStartedActivity();
        BleDeviceSelectionActivity screen = Robolectric.buildActivity(BleDeviceSelectionActivity.class, started).setup().get();
        RecyclerView devices = screen.findViewById(R.id.recycler_view_devices);
        // Returns once the scan has put at least one row in the list.
        runUntil(screen, () -> devices.getChildCount() > 0);
        return screen;
    }

    /**
     * Asserts that the scan found only the amp, under its display name, before returning that
     * row's connect button.
     */
    private static View connectButton(BleDeviceSelectionActivity screen) {
        RecyclerView devices = screen.findViewById(R.id.recycler_view_devices);
        assertEquals(1, devices.getChildCount());
        assertEquals("Yamaha THR", ((TextView) devices.getChildAt(0).findViewById(R.id.device_name)).getText().toString());
        return devices.getChildAt(0).findViewById(R.id.device_connect_button);
    }

    private int receivers() {
        // Counts the entries in LocalBroadcastManager's private receiver map, for before-and-after
        // comparisons.
        return ((Map<?, ?>) ReflectionHelpers.getField(LocalBroadcastManager.getInstance(app), "mReceivers")).size();
    }

    private static String alertMessage() {
        // Expects the latest dialog to exist and be showing, with a standard message view.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void connectOpensTheThrAndTheEngineSyncsWithItThenTheScreenCloses() throws Exception {
        BleDeviceSelectionActivity screen = openTheDeviceScreen();

        connectButton(screen).performClick();
        // Steps until the screen finishes itself, keeping each status text it showed on the way.
        List<String> shown = runUntil(screen, screen::isFinishing);

        // Exactly these three statuses in this order, with no others between them.
        assertEquals(Arrays.asList(app.getString(R.string.device_opening), app.getString(R.string.device_open_success),
                app.getString(R.string.device_syncing)), shown);
        assertTrue(EngineInterfaceUtils.Companion.isConnectedToDevice());
        assertTrue(BtleMidiController.sharedInstance().isEdlibConnected());
        // closing, the screen stopped its scan
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    // Left by back without a connection, the screen stops its scan and leaves its and its list's receivers registered no more
    @Test
    public void theScreenLeftByBackStopsItsScanAndLeavesNoReceiver() throws Exception {
        // Baseline taken before the screen opens, so MainActivity's own receivers are already
        // counted.
        int receivers = receivers();
        mainActivity.findViewById(R.id.ble_devices_button).performClick();
        // Kept as a controller so the screen's lifecycle can be walked to destroy by hand.
        ActivityController<BleDeviceSelectionActivity> screen = Robolectric.buildActivity(BleDeviceSelectionActivity.class, shadowOf(mainActivity).getNextStartedActivity()).setup();

        screen.get().onBackPressed();
        // Back only finishes the screen. Robolectric runs pause, stop and destroy only when the
        // controller is told to.
        screen.pause().stop().destroy();

        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        assertEquals(receivers, receivers());
    }

    @Test
    public void aFailedOpenShowsTheAlert() throws Exception {
        BleDeviceSelectionActivity screen = openTheDeviceScreen();
        // The amp withdraws after it is listed, so the connect that follows finds nothing to open.
        thr.goAway();

        connectButton(screen).performClick();
        // Waits for any dialog. The next line checks that it is the open-failure one.
        runUntil(screen, () -> ShadowDialog.getLatestDialog() != null);

        assertEquals(app.getString(R.string.device_open_fail), alertMessage());
        // The screen stays up after the failure.
        assertFalse(screen.isFinishing());
        assertFalse(BtleMidiController.sharedInstance().hasActiveConnection(true));
    }

    @Test
    public void theAmpGoingAwayClosesTheConnectionAndMainActivityShowsItsAlert() throws Exception {
        // Opens the amp straight through the controller, without the device screen.
        BtleMidiController.sharedInstance().openBtleDeviceForMidi(kThrAddress);
        runUntil(null, EngineInterfaceUtils.Companion::isConnectedToDevice);

        thr.goAway();
        runUntil(null, () -> ShadowDialog.getLatestDialog() != null);

        assertEquals(app.getString(R.string.device_connection_closed_thr), alertMessage());
        assertFalse(EngineInterfaceUtils.Companion.isConnectedToDevice());
        assertFalse(BtleMidiController.sharedInstance().isEdlibConnected());
    }

    // MainActivity recreated (a rotation): the closed connection is told by the new one, not by the old one too
    @Test
    public void theAmpGoingAwayAfterMainActivityIsRecreatedIsToldByTheNewOneOnly() throws Exception {
        // Held so its alerts can be told apart from those of the recreated activity.
        MainActivity old = main.get();
        // recreate destroys this instance and builds a new one, which main.get() returns from now
        // on.
        main.recreate();
        BtleMidiController.sharedInstance().openBtleDeviceForMidi(kThrAddress);
        runUntil(null, EngineInterfaceUtils.Companion::isConnectedToDevice);

        thr.goAway();
        runUntil(null, () -> !BtleMidiController.sharedInstance().hasActiveConnection(true));
        // Runs the posted work so every alert has been shown before the dialogs are scanned.
        shadowOf(Looper.getMainLooper()).idle();

        List<Context> toldBy = new ArrayList<>();
        for (Dialog alert : ShadowDialog.getShownDialogs()) {
            TextView message = alert.findViewById(android.R.id.message);
            if (message != null && message.getText().toString().equals(app.getString(R.string.device_connection_closed_thr))) {
                // A dialog's context wraps its activity, so the base context identifies which
                // activity showed it.
                toldBy.add(((ContextWrapper) alert.getContext()).getBaseContext());
            }
        }
        // The new instance must have shown the alert and the destroyed one must not.
        assertTrue(toldBy.contains(main.get()));
        assertFalse(toldBy.contains(old));
    }

    @Test
    public void thePedalGoingAwayWhileTheThrStaysEndsAssignModeAndSaysTheBluetoothDeviceClosed() throws Exception {
        BtleMidiController controller = BtleMidiController.sharedInstance();
        controller.openBtleDeviceForMidi(kThrAddress);
        runUntil(null, EngineInterfaceUtils.Companion::isConnectedToDevice);
        BleMidiPedal pedal = new BleMidiPedal(kPedalAddress);
        pedal.advertise();
        controller.openBtleDeviceForMidi(kPedalAddress);
        // Once the pedal opens, hasActiveConnection(false) turns true, while the amp stays counted
        // under true.
        runUntil(null, () -> controller.hasActiveConnection(false));
        // Assign mode is switched on before the pedal leaves, so its ending can be checked.
        mainActivity.findViewById(R.id.midi_assign_button).performClick();

        pedal.goAway();
        runUntil(null, () -> ShadowDialog.getLatestDialog() != null);

        // The pedal's drop shows the general Bluetooth message, not the amp's, and the amp stays
        // connected.
        assertEquals(app.getString(R.string.device_connection_closed_bluetooth), alertMessage());
        assertFalse(MidiControlManager.sharedInstance().getMidiAssignModeActive());
        assertFalse(controller.hasActiveConnection(false));
        assertTrue(EngineInterfaceUtils.Companion.isConnectedToDevice());
    }
}
