package com.galdaria.thrremote;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.galdaria.androidcommon.engineInterface.BtleMidiController;
import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs;
import com.galdaria.androidcommon.engineInterface.ParamValueServer;
import com.galdaria.androidcommon.engineInterface.UsbMidiController;
import com.galdaria.androidcommon.uicontrols.TextEditor;
import com.galdaria.androidcommon.utilities.EngineInterfaceUtils;
import com.galdaria.jni.ParamValue;
import com.galdaria.thrdevice.ThrBleDevice;
import com.galdaria.thrdevice.ThrUsbDevice;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

// The app started as a new user starts it, with the THR-II stand-in attached over the connection
// that the system property thr.connection names: none, usb (default) or ble
public class StartedApp {
    public final ThrRemoteApp app = (ThrRemoteApp) RuntimeEnvironment.getApplication();
    public final String connection = System.getProperty("thr.connection", "usb");
    public final MainActivity mainActivity;
    public final FirstRunEulaActivity eula;
    private ThrBleDevice bleAmp;
    private ThrUsbDevice usbAmp;

    // The amp is attached and switched on, the launcher starts MainActivity, which shows the EULA.
    // The user grants what the app asks for once the EULA is accepted.
    public StartedApp() throws Exception {
        // a new process: no USB watcher, and no views listening to the engine, left from an earlier test's app
        ReflectionHelpers.setStaticField(UsbMidiController.class, "_instance", null);
        ReflectionHelpers.setStaticField(ParamValueServer.class, "_instance", null);
        // the device's external storage, where presets and backups are kept, is mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Granted before any activity starts, so the app's requests after the EULA find them
        // already granted.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (connection.equals("ble")) {
            // acceptEula connects to this address.
            bleAmp = new ThrBleDevice("00:1F:C7:00:00:01");
            bleAmp.advertise();
        } else if (connection.equals("usb")) {
            // With thr.model unset, a THRII30W is attached.
            usbAmp = ThrUsbDevice.attach(System.getProperty("thr.model", "THRII30W"));
        }
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class is read from the launch intent, so the test starts whatever a
        // launcher would. The cast fails if that is not MainActivity.
        mainActivity = (MainActivity) Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        // MainActivity only asks for the EULA activity to start; it is built here from that
        // intent.
        eula = Robolectric.buildActivity(FirstRunEulaActivity.class, shadowOf(mainActivity).getNextStartedActivity()).setup().get();
    }

    // Accepts the EULA and waits for the editor, connected to the amp unless there is none
    public void acceptEula() throws Exception {
        eula.findViewById(R.id.btn_accept_eula).performClick();
        // mainContainerView is only set once the EULA is accepted.
        runUntil(() -> mainActivity.mainContainerView != null);
        if (connection.equals("ble")) {
            // as the device screen's Connect button does
            BtleMidiController.sharedInstance().openBtleDeviceForMidi(bleAmp.device.getAddress());
        }
        // With no amp there is no connection to wait for.
        if (!connection.equals("none")) {
            runUntil(EngineInterfaceUtils.Companion::isConnectedToDevice);
            // the engine is connected before its notes of the sync reach the app on the transport's thread:
            // the last of them has the toolbar show the amp's preset
            TextEditor name = mainActivity.findViewById(R.id.preset_name_editor);
            runUntil(() -> name.getTitle().equals(ParamValueServer.sharedInstance().getEngineValue(EngineInterfaceParamIDs.meta,
                    EngineInterfaceParamIDs.currentPresetName, ParamValue.ValueType.stringType).s));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The amp goes away, leaving no connection open for the next test
    public void ampGoesAway() throws Exception {
        // With "none" neither amp is set, and the wait below returns at once.
        if (bleAmp != null) {
            bleAmp.goAway();
        } else if (usbAmp != null) {
            usbAmp.detach();
        }
        runUntil(() -> !EngineInterfaceUtils.Companion.isConnectedToDevice());
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The amp on USB is switched off and on again: it leaves and comes back
    public void ampRestarts() {
        // Only for the usb connection: usbAmp is set only then.
        usbAmp.detach();
        usbAmp = ThrUsbDevice.attach(System.getProperty("thr.model", "THRII30W"));
    }

    // The view and every view below it that is of the type, in the order they are drawn
    public static <T extends View> List<T> all(View view, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // Pre-order: a view comes before its children, and children follow in index order.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    // Runs the main looper's tasks one at a time until done, its clock keeping pace with the engine's background threads
    public static void runUntil(BooleanSupplier done) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // A 20 s wall-clock limit, asserted on every pass.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (looper.isIdle()) {
                // Sleeping 5 ms of real time and then moving the looper clock 5 ms lets delayed
                // tasks come due at the pace the background threads keep.
                Thread.sleep(5);
                looper.idleFor(Duration.ofMillis(5));
            } else {
                // One task at a time, so done is checked after each task and a condition that
                // holds only briefly is not missed.
                looper.runOneTask();
            }
        }
    }
}
