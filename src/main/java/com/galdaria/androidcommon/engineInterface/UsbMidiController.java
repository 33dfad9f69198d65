/*
 * Bridges a USB MIDI device and the native editor engine, and tracks the connection state between
 * them. initialize opens a USB MIDI driver. The driver's callbacks keep one input port and one
 * output port whose product names contain a fixed match string. Once both are held, the controller
 * either connects in firmware update mode and hands the engine a firmware image, or sends a local
 * broadcast so another component can start a normal connection. While connected, the engine pushes
 * outgoing SysEx through MidiOutStreamData, and incoming SysEx is passed to the engine through
 * midiInStreamData; losing either held port tears the engine connection down.
 */
package com.galdaria.androidcommon.engineInterface;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galdaria.jni.APIV3EngineInterface;
import com.galdaria.jni.L6Err;
import com.galdaria.thrremote.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import jp.kshoji.driver.midi.device.MidiInputDevice;
import jp.kshoji.driver.midi.device.MidiOutputDevice;
import jp.kshoji.driver.midi.util.UsbMidiDriver;

public class UsbMidiController {

    private static final String TAG = "UsbMidiController";

    /**
     * Single shared controller, created on the first sharedInstance call and registered with the
     * engine as delegate while connecting.
     */
    private static UsbMidiController _instance = null;

    /**
     * Holds the currently attached USB devices. It is changed from the driver's asynchronous
     * attach and detach callbacks, so every access locks on the set itself.
     */
    private final Set<UsbDevice> usbDevices = new HashSet<>();

    // ref to an instance of UsbMidiDriver
    private UsbMidiDriver _midiDriver;

    // states of device connectivity
    private EngineInterfaceDefines.ConnectionState _state;

    /**
     * Action of the local broadcast sent when both matching ports are present outside firmware
     * mode; EVENT_USB_CONNECT_EXTRA is the key of its integer extra, which onMidiPortAccepted sets
     * to 0.
     */
    public static final String EVENT_USB_CONNECT_WITH_MODE = "USB_CONNECT_WITH_MODE";
    public static final String EVENT_USB_CONNECT_STATUS = "USB_CONNECT_STATUS";
    public static final String EVENT_USB_CONNECT_EXTRA = "USB_CONNECT_EXTRA";

    /**
     * Ports chosen for device control. Both must be non-null before any connection is attempted,
     * and the detach callbacks compare against them by reference.
     */
    private MidiInputDevice deviceControlMidiInputDevice = null;
    private MidiOutputDevice deviceControlMidiOutputDevice = null;

    /**
     * Passed unchanged to the engine's connect call; no shown code moves them away from 0.
     */
    private int editorFlags = 0;
    private int librarianFlags = 0;

    /**
     * Set by restartDeviceInFirmwareUpdateMode and checked when the ports are next accepted, so
     * that pair of ports connects in firmware mode instead of broadcasting. It is cleared only
     * after that firmware-mode connect succeeds.
     */
    private boolean isSwitchingToFirmwareUpdateMode = false;

    /**
     * Stored by initialize; the port callbacks use it to open assets and to reach the local
     * broadcast manager.
     */
    private Context appContext = null;

    /**
     * Passes a received SysEx message to the engine as its MIDI input. A failing status is only
     * logged, so that message is dropped without a retry.
     */
    private void sendSysexToEditorLib(byte[] data) {
        int err = APIV3EngineInterface.midiInStreamData(data.length, data);
        if (L6Err.fail(err)) {
            Log.e(TAG, "sendSysexToEditorLib(): received error from midiInStreamData() == " +
            Integer.toString(err));
        }
    }

    /**
     * Opens the engine connection in the given mode and returns the engine's status code. Any
     * state other than DISCONNECTED, including CONNECTING, returns success at once without
     * connecting again. initialize must have run first, because until then _state is null and also
     * takes that early return.
     */
    public int connectWithMode(int flag) {
        if (_state != EngineInterfaceDefines.ConnectionState.DISCONNECTED) {
            Log.e(TAG, "connectWithMode(): Already connected with current state: " + _state);
            // return if already connected
            return EngineInterfaceError.success;
        }

        HashMap<Object, Object> connectRetVals;

        // error code used when the engine returns no result
        Integer connectError = -5;

        // Marked CONNECTING before the delegates are set and connect runs, so any call arriving
        // while the engine connect is in progress takes the early return.
        _state = EngineInterfaceDefines.ConnectionState.CONNECTING;

        // set us as the MIDI input delegate before trying to open connection.
        APIV3EngineInterface.setMidiDelegate(this);

        // set ourselves as the notification delegate
        APIV3EngineInterface.setNotificationDelegate(this);

        // The engine reports its result in a map under the key "l6err". A null map, or a map
        // without that key, leaves -5 as the result.
        connectRetVals = APIV3EngineInterface
                .connect(flag, 2293761, 0, editorFlags, librarianFlags, 0);

        if (connectRetVals != null) {
            connectError = (Integer) connectRetVals.get("l6err");
            if (connectError == null) {
                connectError = -5;
            }
        }
        // The final state, CONNECTED or DISCONNECTED, depends only on L6Err.fail, and the same
        // code goes back to the caller.
        if (L6Err.fail(connectError)) {
            _state = EngineInterfaceDefines.ConnectionState.DISCONNECTED;
        } else {
            _state = EngineInterfaceDefines.ConnectionState.CONNECTED;
        }

        return connectError;
    }

    /*
     * disconnects from the device and returns the engine's disconnect status code.
     */
    private int disconnect() {

        // The delegates are cleared before the engine disconnect, so the engine no longer has this
        // controller registered for MIDI output or notifications while it disconnects.
        _state = EngineInterfaceDefines.ConnectionState.DISCONNECTING;

        // remove us as MIDI input delegate
        APIV3EngineInterface.setMidiDelegate(null);
        // remove me as the notification delegate
        APIV3EngineInterface.setNotificationDelegate(null);
        int disconnectErr = APIV3EngineInterface.disconnect();

        // The state becomes DISCONNECTED whatever status the engine returns, so connectWithMode
        // can run again later.
        _state = EngineInterfaceDefines.ConnectionState.DISCONNECTED;

        return disconnectErr;
    }

    /**
     * True only in CONNECTED. CONNECTING and DISCONNECTING both count as not connected, so the
     * detach callbacks skip disconnect in those states.
     */
    public boolean isEdlibConnected() {
        return _state == EngineInterfaceDefines.ConnectionState.CONNECTED;
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static UsbMidiController sharedInstance() {

        if (_instance == null) {
            _instance = new UsbMidiController();
        }
        return _instance;
    }

    /**
     * The flag is raised before the engine is told to switch, so it is already set when the
     * device's ports are next accepted.
     */
    public void restartDeviceInFirmwareUpdateMode() {
        isSwitchingToFirmwareUpdateMode = true;
        APIV3EngineInterface.switchDeviceToFirmwareUpdateMode();
    }

    /**
     * A non-null driver marks an earlier call, so repeat calls return without touching the state
     * or the context. The first call starts in DISCONNECTED and opens the driver.
     */
    public void initialize(Context appContext) {
        if (_midiDriver != null) {
            return; // already watching: ThrRemoteApp.initializeServices and MainActivity.postEulaStartup both call this
        }
        _state = EngineInterfaceDefines.ConnectionState.DISCONNECTED;

        //Selects any attached THR and starts it up
        instanceMidiDriver(appContext);
        this.appContext = appContext;
    }

    private UsbMidiController() {
    }

    /**
     * Receives log text from the native side and writes it at debug level.
     */
    public void logMsgFromNative(String msg) {
        Log.d(TAG, msg);
    }


    public void handleNotification(HashMap<String, Object> notification) {
    }

    /* called by the engine with outgoing MIDI data for the device */
    public void MidiOutStreamData(byte[] data) {

        // Data is dropped silently when it is null or when no output port is held, for example
        // after the output port detached. Sends go out on cable 0.
        if (data != null && deviceControlMidiOutputDevice != null) {
            deviceControlMidiOutputDevice.sendMidiSystemExclusive(0, data);
        }
    }

    /**
     * Builds and opens the driver whose overrides route device events. Only the attach, detach and
     * SysEx callbacks act; every other MIDI callback ignores its message.
     */
    private void instanceMidiDriver(Context appContext) {

        // initialize and enumerate connected USB MIDI devices
        // use anonymous inner class here to manage the asynchronous nature of
        // device connection and enumeration
        _midiDriver = new UsbMidiDriver(appContext) {

            // called asynchronously when a usb midi device is attached
            @Override
            public void onDeviceAttached(UsbDevice usbDevice) {

                synchronized (usbDevices) {
                    usbDevices.add(usbDevice);
                }
            }

            // called asynchronously when usb midi device is detached
            @Override
            public void onDeviceDetached(UsbDevice usbDevice) {

                synchronized (usbDevices) {
                    usbDevices.remove(usbDevice);
                }
            }

            @Override
            public void onMidiInputDeviceAttached(MidiInputDevice midiInputDevice) {

                // Only ports whose product name contains the match string are kept. An unnamed or
                // non-matching port is ignored, and a later matching port replaces the stored one.
                if (midiInputDevice.getProductName() != null) {
                    if (midiInputDevice.getProductName() != null &&
                            midiInputDevice.getProductName().contains("THR")) {
                        deviceControlMidiInputDevice = midiInputDevice;
                        onMidiPortAccepted();
                    }
                }

            }

            @Override
            public void onMidiOutputDeviceAttached(MidiOutputDevice midiOutputDevice) {
                if (midiOutputDevice.getProductName() != null) {
                    if (midiOutputDevice.getProductName().contains("THR")) {
                        deviceControlMidiOutputDevice = midiOutputDevice;
                        onMidiPortAccepted();
                    }
                }
            }

            // Runs after each matching port attach but acts only once both directions are held, so
            // the second of the two attaches triggers it. A further matching attach while both are
            // held runs it again.
            private void onMidiPortAccepted() {
                if (deviceControlMidiInputDevice != null && deviceControlMidiOutputDevice != null) {
                    if (isSwitchingToFirmwareUpdateMode) {
                        // connect in firmware update mode
                        if (connectWithMode(2) == EngineInterfaceError.success) {
                            isSwitchingToFirmwareUpdateMode = false;
                            AssetManager assetManager = UsbMidiController.this.appContext.getAssets();
                            // The asset name comes from a string resource, and try-with-resources
                            // closes the stream even when reading fails.
                            try (InputStream is = assetManager.open(UsbMidiController.this.appContext.getResources().getString(R.string.firmwareFileName))) {

                                int nRead;
                                byte[] data = new byte[8192];

                                ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                                // Copies the whole file into memory in 8192-byte chunks, because
                                // the engine takes the image as one byte array.
                                while ((nRead = is.read(data)) != -1) {
                                    buffer.write(data, 0, nRead);
                                }

                                APIV3EngineInterface.startFirmwareUpdate(buffer.toByteArray());
                            } catch (IOException ex) {
                                Log.e(TAG, ex.getMessage());
                            }

                        }
                    } else {
                        // Outside firmware mode the controller does not connect by itself; it
                        // announces the ready ports to local receivers with extra value 0.
                        Intent intent = new Intent(EVENT_USB_CONNECT_WITH_MODE);
                        intent.putExtra(EVENT_USB_CONNECT_EXTRA, 0);
                        LocalBroadcastManager.getInstance(UsbMidiController.this.appContext).sendBroadcast(intent);
                    }
                }
            }

            // called upon disconnection of midi device
            @Override
            public void onMidiInputDeviceDetached(MidiInputDevice midiInputDevice) {
                // Only the held port matters, so other ports detaching are ignored. Clearing the
                // field stops further SysEx output, and a live engine connection is closed.
                if (midiInputDevice != deviceControlMidiInputDevice) {
                    return;
                }
                deviceControlMidiInputDevice = null;
                if (isEdlibConnected()) {
                    disconnect();
                }
            }

            @Override
            public void onMidiOutputDeviceDetached(MidiOutputDevice midiOutputDevice) {
                // Same rule as the input side: a detaching non-held port is ignored, and losing
                // the held output port closes a live connection.
                if (midiOutputDevice != deviceControlMidiOutputDevice) {
                    return;
                }
                deviceControlMidiOutputDevice = null;
                if (isEdlibConnected()) {
                    disconnect();
                }
            }


            @Override
            public void onMidiMiscellaneousFunctionCodes(
                    MidiInputDevice midiInputDevice, int cable, int data0, int data1, int data2) {
                /* do nothing */
            }

            @Override
            public void onMidiCableEvents(
                    MidiInputDevice midiInputDevice, int cable, int data0, int data1, int data2) {
                /* do nothing */
            }

            // handle MIDI SysEx messages here
            @Override
            public void onMidiSystemExclusive(MidiInputDevice sender, int cable, byte[] rawData) {
                // Every SysEx message from any input port, not only the held one, goes to the
                // engine.
                sendSysexToEditorLib(rawData);
            }

            @Override
            public void onMidiSystemCommonMessage(MidiInputDevice midiInputDevice, int cable, byte[] bytes) {
                /* do nothing */
            }

            @Override
            public void onMidiSingleByte(MidiInputDevice midiInputDevice, int cable, int byte1) {
                /* do nothing */
            }

            @Override
            public void onMidiNoteOn(MidiInputDevice midiInputDevice, int cable, int channel, int note, int velocity) {
                /* do nothing */
            }

            @Override
            public void onMidiNoteOff(MidiInputDevice midiInputDevice, int cable, int channel, int note, int velocity) {
                /* do nothing */
            }

            @Override
            public void onMidiPolyphonicAftertouch(MidiInputDevice midiInputDevice, int cable, int channel, int note, int pressure) {
                /* do nothing */
            }

            @Override
            public void onMidiControlChange(MidiInputDevice midiInputDevice, int cable, int channel, int function, int value) {
                /* do nothing */
            }

            @Override
            public void onMidiProgramChange(MidiInputDevice midiInputDevice, int cable, int channel, int program) {
                /* do nothing */
            }

            @Override
            public void onMidiChannelAftertouch(MidiInputDevice midiInputDevice, int cable, int channel, int pressure) {
                /* do nothing */
            }

            @Override
            public void onMidiPitchWheel(MidiInputDevice midiInputDevice, int cable, int channel, int amount) {
                /* do nothing */
            }

            @Override
            public void onMidiActiveSensing(MidiInputDevice midiInputDevice, int cable) {
                /* do nothing */
            }

            @Override
            public void onMidiReset(MidiInputDevice midiInputDevice, int cable) {
                /* do nothing */
            }

            @Override
            public void onMidiSongPositionPointer(MidiInputDevice midiInputDevice, int cable, int position) {
                /* do nothing */
            }

            @Override
            public void onMidiSongSelect(MidiInputDevice midiInputDevice, int cable, int song) {
                /* do nothing */
            }

            @Override
            public void onMidiTuneRequest(MidiInputDevice midiInputDevice, int cable) {
                /* do nothing */
            }

            @Override
            public void onMidiTimingClock(MidiInputDevice midiInputDevice, int cable) {
                /* do nothing */
            }

            @Override
            public void onMidiStart(MidiInputDevice midiInputDevice, int cable) {
                /* do nothing */
            }

            @Override
            public void onMidiContinue(MidiInputDevice midiInputDevice, int cable) {
                /* do nothing */
            }

            @Override
            public void onMidiStop(MidiInputDevice midiInputDevice, int cable) {
                /* do nothing */
            }

            @Override
            public void onMidiTimeCodeQuarterFrame(MidiInputDevice midiInputDevice, int cable, int timing) {
                /* do nothing */
            }

        };
        _midiDriver.open();
    }

}
