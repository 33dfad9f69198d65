/*
 * Application object that owns the lifecycle of the app-wide engine and MIDI controllers, and a
 * small typed preference store. Other code asks for a USB MIDI connection by local broadcast. If a
 * BLE link is up, the app disconnects it and tears down services. Only after the delayed shutdown
 * finishes does it rebroadcast a termination event, which reinitializes services and performs the
 * USB connect. _usbConnectionPending and _usbConnectMode carry the request across that handoff,
 * and initialized keeps setup from running twice until shutdown clears it.
 */
package com.galdaria.thrremote;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.midi.MidiManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galdaria.androidcommon.engineInterface.BtleMidiController;
import com.galdaria.androidcommon.engineInterface.ParamValueServer;
import com.galdaria.androidcommon.engineInterface.UsbMidiController;
import com.galdaria.jni.APIV3EngineInterface;

import java.util.Timer;
import java.util.TimerTask;

public class ThrRemoteApp extends Application {

    public static final String EVENT_DEVICE_CONNECTION_TERMINATED = "EVENT_DEVICE_CONNECTION_TERMINATED";
    /**
     * Set when a USB connect has to wait for shutdown; the shutdown timer task sends the
     * termination event only while this is true, and clears it.
     */
    private boolean _usbConnectionPending = false;
    /**
     * Mode saved from the deferred request, reused when the termination event arrives.
     */
    private int _usbConnectMode = 0;

    private static final String TAG = "ThrRemoteApp";
    private boolean initialized = false;

    public static final String SHARED_PREF_NAME = "thr-remote-app-prefs";
    public static final String SHARED_PREF_KEY_EULA_ACCEPT = "prefkey-eula-accept";
    public static final String SHARED_PREF_KEY_INTEGER_EX = "prefkey-integer-ex";
    public static final String SHARED_PREF_KEY_FLOAT_EX = "prefkey-float-ex";
    public static final String SHARED_PREF_KEY_STRING_EX = "prefkey-string-ex";
    public static final String SHARED_PREF_KEY_LAST_CONNECTED_DEVICE_ID = "prefkey-last-connected-device";

    /**
     * Handles both actions registered in onCreate; either path ends in usbConnectWithMode, at once
     * or after a full shutdown and reinitialization.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("USB_CONNECT_WITH_MODE")) {
                if (!BtleMidiController.sharedInstance().isEdlibConnected()) {
                    // No BLE link to release, so connect over USB immediately; the mode defaults
                    // to 0 when the extra is absent.
                    usbConnectWithMode(intent.getIntExtra("USB_CONNECT_EXTRA", 0));
                }
                else {
                    // Drop the BLE connection first; the USB connection follows once shutdown completes
                    Log.d(TAG, "BtleMidiController.disconnect returned result: " + BtleMidiController.sharedInstance().disconnect());
                    // Flag and mode must be stored before shutdownServices, since its timer task
                    // reads them about 2 s later on the timer thread.
                    _usbConnectionPending = true;
                    _usbConnectMode = intent.getIntExtra("USB_CONNECT_EXTRA", 0);
                    shutdownServices();
                }
            }
            else if (action.equals(EVENT_DEVICE_CONNECTION_TERMINATED)) {
                // Shutdown left initialized false, so this runs full setup again before the stored
                // mode is used.
                initializeServices();
                usbConnectWithMode(_usbConnectMode);
            }
        }

        // Reports the controller's integer result as USB_CONNECT_STATUS, reusing the
        // USB_CONNECT_EXTRA key that carried the mode in the request.
        private void usbConnectWithMode(int mode) {
            int result = UsbMidiController.sharedInstance().connectWithMode(mode);
            Intent intent = new Intent("USB_CONNECT_STATUS");
            intent.putExtra("USB_CONNECT_EXTRA", result);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
    };

    @Override
    public void onTerminate() {
        Log.d(TAG, "onTerminate (ThrRemoteApp)" + hashCode());

        shutdownServices();

        super.onTerminate();
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate (ThrRemoteApp)" + hashCode());

        super.onCreate();

        // Both actions go to the same receiver, which tells them apart by action string; local
        // broadcasts reach only receivers in this process.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mMessageReceiver, new IntentFilter("USB_CONNECT_WITH_MODE"));

        LocalBroadcastManager.getInstance(this).registerReceiver(
                mMessageReceiver, new IntentFilter(ThrRemoteApp.EVENT_DEVICE_CONNECTION_TERMINATED));
    }

    public void initializeServices() {
        // Guard makes repeated calls no-ops until shutdownServices resets the flag.
        if (!initialized) {
            APIV3EngineInterface.create();
            APIV3EngineInterface.initialize(this.getFilesDir().getAbsolutePath(), "1.3.1");
            ParamValueServer.sharedInstance().initialize(getApplicationContext());
            // ParamValueServer is initialized before it is registered with the engine for
            // notifications.
            APIV3EngineInterface.registerForNotifications(ParamValueServer.sharedInstance());
            
            BtleMidiController.sharedInstance().initialize(getApplicationContext(), (MidiManager) getSystemService(Context.MIDI_SERVICE), (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE));
            UsbMidiController.sharedInstance().initialize(getApplicationContext());

            initialized = true;
        }
    }

    public void shutdownServices() {
        Log.d(TAG, "Initiating shutdown...");
        APIV3EngineInterface.destroyInitiate();

        // Engine teardown is split in two: destroyInitiate now, destroyFinalize on a timer thread
        // 2000 ms later.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG, "Finalizing shutdown...");
                // Cancelling here ends the timer's thread after this single run.
                timer.cancel();
                APIV3EngineInterface.destroyFinalize();
                BtleMidiController.sharedInstance().stopScan();
                // Cleared after teardown so a later initializeServices call repeats the whole
                // setup.
                initialized = false;
                Log.d(TAG, "Shutdown completed.");
                if (_usbConnectionPending) {
                    _usbConnectionPending = false;
                    Intent intent = new Intent(EVENT_DEVICE_CONNECTION_TERMINATED);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }
            }
        }, 2000);
    }

    /**
     * Reads one of four known keys, each with a fixed type and default (false, 0, 0.0f, empty
     * string); a null key or any other key, including SHARED_PREF_KEY_LAST_CONNECTED_DEVICE_ID,
     * yields null.
     */
    public Object getPreferenceValue(String preferenceKey) {
        if (preferenceKey == null)
            return null;

        Object returnValue = null;
        SharedPreferences pref = this.getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
        if (preferenceKey.equals(SHARED_PREF_KEY_EULA_ACCEPT)) {
            returnValue = pref.getBoolean(preferenceKey, false);
        }
        else if (preferenceKey.equals(SHARED_PREF_KEY_INTEGER_EX)) {
            returnValue = pref.getInt(preferenceKey, 0);
        }
        else if (preferenceKey.equals(SHARED_PREF_KEY_FLOAT_EX)) {
            returnValue = pref.getFloat(preferenceKey, 0.0f);
        }
        else if (preferenceKey.equals(SHARED_PREF_KEY_STRING_EX)) {
            returnValue = pref.getString(preferenceKey, "");
        }

        return returnValue;
    }

    /**
     * Writes the value with the type that matches the key; the casts unbox, so a value of the
     * wrong wrapper type throws ClassCastException. Unknown keys write nothing, though commit
     * still runs.
     */
    public void setPreferenceValue(String preferenceKey, Object preferenceValue) {
        if (preferenceKey == null || preferenceValue == null)
            return;

        SharedPreferences pref = this.getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        if (preferenceKey.equals(SHARED_PREF_KEY_EULA_ACCEPT)) {
            editor.putBoolean(preferenceKey, (boolean) preferenceValue);
        }
        else if (preferenceKey.equals(SHARED_PREF_KEY_INTEGER_EX)) {
            editor.putInt(preferenceKey, (int) preferenceValue);
        }
        else if (preferenceKey.equals(SHARED_PREF_KEY_FLOAT_EX)) {
            editor.putFloat(preferenceKey, (float) preferenceValue);
        }
        else if (preferenceKey.equals(SHARED_PREF_KEY_STRING_EX)) {
            editor.putString(preferenceKey, (String) preferenceValue);
        }

        // commit writes synchronously before returning.
        editor.commit();
    }
}
