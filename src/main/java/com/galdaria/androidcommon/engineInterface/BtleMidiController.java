/*
 * Connects the app to Bluetooth LE MIDI devices and links one supported device to the native
 * engine. A filtered LE scan reports each advertisement to the scan delegate. The caller then
 * opens a device by address through a CustomMidiManager, and each opened device gets an entry in
 * mxInterfaces holding its ports and a receiver. For a supported device, the engine connection is
 * made on a background thread, SysEx from the device reaches the engine through MyReceiver, and
 * MidiOutStreamData sends bytes back to that device. Status changes reach listeners as local
 * broadcasts and through the MIDI state delegate; initialize must run first, because the context,
 * adapter and MIDI manager are set only there.
 */
package com.galdaria.androidcommon.engineInterface;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.media.midi.MidiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galdaria.androidcommon.engineInterface.custommidioverble.CustomMidiManager;
import com.galdaria.jni.APIV3EngineInterface;
import com.galdaria.jni.L6Err;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

public class BtleMidiController {

    private static final String TAG = "BtleMidiController";

    // Set this to false to scan without filters.
    private static final boolean SCAN_WITH_FILTERS = true;
    /**
     * Delimiters of a SysEx message; MyReceiver.onSend trims incoming data to the span from the
     * first SYSEX_START through the first SYSEX_END.
     */
    private final byte SYSEX_START = (byte)0xF0;
    private final byte SYSEX_END  = (byte)0xF7;

    final private int THR_FW_BYTE_COUNT_SYSEX_SPLIT_FOR_IOS_BTLE    = 80;
    final private int THR_FW_BYTE_COUNT_BTLE_TIMESTAMP              =  3;
    /**
     * Subtracted, together with two more bytes, from the device MTU to size engine packets; an MTU
     * of 23 gives 23 - 3 - 2 = 18.
     */
    final private int THR_FW_BYTE_COUNT_BTLE_HEADER                 =  3;
    final private int THR_FW_BYTE_COUNT_BTLE_CHECKSUM               =  1;
    final private int THR_FW_BYTE_COUNT_MTU_MAX                     =  87;


    /**
     * Local broadcast actions: OPENSTATUS intents carry one of the four OPENSTATUS_* strings under
     * BLE_EVENT_EXTRA, while CONNECTSTATUS carries the engine's integer error code under that same
     * key.
     */
    public static final String BLE_EVENT_CONNECTSTATUS                       = "BLE_EVENT_CONNECTSTATUS";
    public static final String BLE_EVENT_OPENSTATUS                          = "BLE_EVENT_OPENSTATUS";
    public static final String BLE_EVENT_OPENSTATUS_OPENING                  = "BLE_EVENT_OPENSTATUS_OPENING";
    public static final String BLE_EVENT_OPENSTATUS_OPENSUCCESS              = "BLE_EVENT_OPENSTATUS_OPENSUCCESS";
    public static final String BLE_EVENT_OPENSTATUS_CLOSED                   = "BLE_EVENT_OPENSTATUS_CLOSED";
    public static final String BLE_EVENT_OPENSTATUS_OPENFAILED               = "BLE_EVENT_OPENSTATUS_OPENFAILED";
    public static final String BLE_EVENT_EXTRA                               = "BLE_EVENT_EXTRA";                              // Extra with info about notification

    /**
     * Holds the Bluetooth address the event concerns; closeDevices puts an empty string here.
     */
    public static final String BLE_EVENT_EXTRA_DEVICE_ADDR                   = "BLE_EVENT_EXTRA_DEVICE_ADDR";
    /**
     * Boolean extra set only on the CLOSED broadcast from onDeviceRemoved; it is true when the
     * removed device was the store's supported device.
     */
    public static final String BLE_EVENT_EXTRA_IS_PROPRIETARY_DEVICE         = "BLE_EVENT_EXTRA_IS_PROPRIETARY_DEVICE";

    /**
     * Reported to the state delegate; this class passes CONNECTED after a successful open and
     * DISCONNECTED on removal.
     */
    public enum MidiDeviceState {
        MIDI_DEVICE_STATE_DISCONNECTED,
        MIDI_DEVICE_STATE_CONNECTING,
        MIDI_DEVICE_STATE_CONNECTED
    };

    /**
     * Called from the scan callback for every scan result, and the scan uses
     * CALLBACK_TYPE_ALL_MATCHES, so the same address can arrive many times and implementers should
     * de-duplicate by uniqueID.
     */
    public interface ScanNotifyDelegate {
        void deviceAdded(String name, String uniqueID);
    }

    /**
     * Receives the address and the new state; it is invoked on the main looper thread, since the
     * open listener and the device callback are both given a main-looper Handler.
     */
    public interface MidiStateNotifyDelegate {
        void notifyMidiStateChange(String address, MidiDeviceState deviceState);
    }

    /**
     * Advertised MIDI device name that marks the one device type linked to the engine; matching
     * against it is exact and case-sensitive.
     */
    public static final String THRII_BLE_DEVICE_REMOTE_NAME = "LE_THRII";

    /**
     * Lower bound checked against the version parsed from a device inquiry reply; at zero, any
     * non-negative parsed version passes.
     */
    private final static int MIN_SUPPORTED_FIRMWARE_VERSION = 0;
    private final static String[] _supportedDevices = { THRII_BLE_DEVICE_REMOTE_NAME };

    /**
     * Set by initialize; until then broadcastEventAsIntent drops every event.
     */
    private Context               _appContext = null;
    /**
     * Created lazily by sharedInstance and then shared by all callers.
     */
    private static BtleMidiController _instance        = null;

    /**
     * Set by restartDeviceInFirmwareUpdateMode and cleared by the receiver once the device's SysEx
     * shows the mode change, at which point every stored device is closed.
     */
    private boolean				  _isSwitchingToFirmwareUpdateMode = false;

    /**
     * Null until the first connect, disconnect or close; isEdlibConnected compares it only against
     * CONNECTED.
     */
    private EngineInterfaceDefines.ConnectionState _state;

    /**
     * Built in initialize as a CustomMidiManager; openBtleDeviceForMidi returns without opening
     * while it is null.
     */
    private MidiInterface.MidiManager   _midiManager  = null;
    private BluetoothAdapter _bluetoothAdapter = null;
    private ScanNotifyDelegate    _scanNotifyDelegate = null;
    private MidiStateNotifyDelegate _midiStateNotifyDelegate = null;

    /**
     * Walks the raw advertisement as length-type-value records, where each length byte counts the
     * type byte plus the data. It returns the UTF-8 complete local name, or null when the input is
     * null or holds no name record. For example, a record 05 09 followed by four bytes has length
     * 5, type 0x09 and a 4-byte name. A zero length ends the walk, as do fewer than three
     * remaining bytes, and other record types are skipped by moving the position forward length -
     * 1 bytes.
     */
    private static String parseAdvertisedData(byte[] advertisedData) {
        UUID uuid;
        String localName = null;
        ByteBuffer buffer = null;
        List<UUID> uuids = new ArrayList<UUID>();

        if(advertisedData == null) {
            return null;
        }

        buffer = ByteBuffer.wrap(advertisedData).order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.remaining() > 2) {
            byte length = buffer.get();
            if (length == 0) {
                break;
            }

            byte type = buffer.get();
            switch (type) {
                case 0x02: // Partial list of 16-bit UUIDs
                case 0x03: // Complete list of 16-bit UUIDs
                    // The length still includes the type byte, so a 16-bit list with length 5
                    // reads two UUIDs (5, then 3, then 1 stops the loop), and each one is expanded
                    // onto the Bluetooth base UUID.
                    while (length >= 2) {
                        uuid = UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", buffer.getShort()));
                        uuids.add(uuid);
                        length -= 2;
                    }
                    break;

                case 0x06: // Partial list of 128-bit UUIDs
                case 0x07: // Complete list of 128-bit UUIDs
                    while (length >= 16) {
                        // Little-endian order puts the low 64 bits first, so lsb is read before
                        // msb.
                        long lsb = buffer.getLong();
                        long msb = buffer.getLong();
                        uuid = new UUID(msb, lsb);
                        uuids.add(uuid);
                        length -= 16;
                    }
                    break;

                case 0x09: // Complete local name
                    // length - 1 drops the type byte from the count, leaving exactly the name
                    // bytes.
                    byte[] nameBytes = new byte[length-1];
                    buffer.get(nameBytes);
                    try {
                        localName = new String(nameBytes, "utf-8");
                    }
                    catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;

                default: // skip
                    buffer.position(buffer.position() + length - 1);
                    break;
            }
        }
        return localName;
    }

    /**
     * Adds the extra and the device address only when each is non-null, so listeners must allow
     * for a missing address.
     */
    private void broadcastEvent(String eventName, String extraKey, String extraValue, String deviceAddress) {
        Intent intent = new Intent(eventName);
        if (extraKey != null) {
            intent.putExtra(extraKey, extraValue);
        }
        if (deviceAddress != null) {
            intent.putExtra(BLE_EVENT_EXTRA_DEVICE_ADDR, deviceAddress);
        }
        broadcastEventAsIntent(intent);
    }
    /**
     * Unlike the string overload, this always puts the address extra, even when the address is
     * null.
     */
    private void broadcastEvent(String eventName, String extraKey, int extraValue, String deviceAddress) {
        Intent intent = new Intent(eventName);
        if (extraKey != null) {
            intent.putExtra(extraKey, extraValue);
        }
        intent.putExtra(BLE_EVENT_EXTRA_DEVICE_ADDR, deviceAddress);
        broadcastEventAsIntent(intent);
    }

    /**
     * Sends within the app process only, through LocalBroadcastManager; a null context or intent
     * drops the event without error.
     */
    private void broadcastEventAsIntent(Intent intent){
        if(_appContext != null && intent != null) {
            LocalBroadcastManager.getInstance(_appContext).sendBroadcast(intent);
        }
    }

    /**
     * The delegate receives the name from BluetoothDevice.getName, which can be null for a device
     * the system has not named, together with the device address.
     */
    private ScanCallback _scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            ScanRecord scanRecord = result.getScanRecord();
            String advertisingDataName = scanRecord.getDeviceName();
            String deviceName = result.getDevice().getName();
            String localName = parseAdvertisedData(result.getScanRecord().getBytes());

            if (_scanNotifyDelegate != null) {
                _scanNotifyDelegate.deviceAdded(result.getDevice().getName(), result.getDevice().getAddress());
            }
        }
    };

    /**
     * Groups the handles for one opened MIDI device: inPort sends to it, outPort delivers its data
     * to receiver, and info supplies the name and Bluetooth address used for lookups.
     */
    private class MidiInterfaceStore
    {
        public MidiInterface.MidiInputPortInterface   inPort = null;
        public MidiInterface.MidiOutputPortInterface  outPort = null;
        public MidiInterface.MidiDeviceInterface      device = null;
        public MidiInterface.MidiDeviceInfoInterface  info = null;
        public android.media.midi.MidiReceiver        receiver = null;
    }

    /**
     * Open devices in the order they were opened; entries are added in the open listener and
     * removed in onDeviceRemoved, and lookups by name or address take the first match.
     */
    private Vector<MidiInterfaceStore> mxInterfaces = new Vector<MidiInterfaceStore>();

//////////////////////////////////////////////////////////////////////////////////////// MIDI ////////////////////////////////////////////////////////////////////////////////

    private int editorFlags = 0;
    /**
     * Both flag words are passed unchanged to the engine connect call and logged in hex; nothing
     * in this class changes them from zero.
     */
    private int librarianFlags = 0;

    /**
     * Registered on the main looper in initialize; only removals do work, because devices enter
     * the store through openBtleDeviceForMidi rather than through onDeviceAdded.
     */
    private MidiInterface.DeviceCallback _deviceCallbacks = new MidiInterface.DeviceCallback() {
        @Override
        public void onDeviceAdded(MidiInterface.MidiDeviceInfoInterface deviceInfo) {
        }

        @Override
        public void onDeviceRemoved(MidiInterface.MidiDeviceInfoInterface deviceInfo) {
            // An info without a Bluetooth device yields an empty address here.
            String addr = getDeviceAddressFromProps(deviceInfo);

            MidiInterfaceStore edLibInterface = getProprietaryDeviceStore();
            // Keeps the supported device's store entry only when the removed address matches it;
            // otherwise the removal is handled as an ordinary controller.
            if (edLibInterface != null && !addr.equals(getDeviceAddressFromProps(edLibInterface.info))) {
                edLibInterface = null;  // a MIDI controller was removed, not the THR
            }
            if (edLibInterface != null) {
                String edLibAddr = getDeviceAddressFromProps(edLibInterface.info);

                if (addr.equals(edLibAddr)) {
                    // The engine link is dropped before the ports are closed, and each close is
                    // attempted even if an earlier one throws.
                    disconnect();

                    if (edLibInterface.outPort != null) {
                        try {
                            edLibInterface.outPort.close();
                        } catch (java.io.IOException ioe) {
                            Log.d("BtleMidiController", "onDeviceRemoved(): caught exception on output port: " + ioe.getMessage());
                        }
                    }
                    if (edLibInterface.inPort != null) {
                        try {
                            edLibInterface.inPort.close();
                        } catch (java.io.IOException ioe) {
                            Log.d("BtleMidiController", "onDeviceRemoved(): caught exception on input port: " + ioe.getMessage());
                        }
                    }
                    if (edLibInterface.device != null) {
                        try {
                            edLibInterface.device.close();
                        } catch (java.io.IOException ioe) {
                            Log.d("BtleMidiController", "onDeviceRemoved(): caught exception on native device: " + ioe.getMessage());

                        }
                    }

                    // Runs after the closes so the entry leaves the store; a later open of a
                    // supported device is then accepted again.
                    removeDeviceFromStore(deviceInfo);


                }
            } else {
                // Cancel MIDI Assign Mode when a device is disconnected
                MidiControlManager.sharedInstance().setMidiAssignModeActive(false);

                // Ordinary devices skip the engine disconnect; only MIDI assign mode is turned off
                // before the entry is dropped.
                removeDeviceFromStore(deviceInfo);
            }

            // Runs on both branches, so listeners hear about every removal, including devices that
            // were never in the store.
            if (_midiStateNotifyDelegate != null) {
                _midiStateNotifyDelegate.notifyMidiStateChange(addr, MidiDeviceState.MIDI_DEVICE_STATE_DISCONNECTED);
            }
            Intent intent = new Intent(BLE_EVENT_OPENSTATUS);
            intent.putExtra(BLE_EVENT_EXTRA, BLE_EVENT_OPENSTATUS_CLOSED);
            intent.putExtra(BLE_EVENT_EXTRA_DEVICE_ADDR, addr);
            // Lets receivers tell whether the engine-linked device went away or only a controller
            // did.
            intent.putExtra(BLE_EVENT_EXTRA_IS_PROPRIETARY_DEVICE, edLibInterface!=null);
            broadcastEventAsIntent(intent);
        }
    };


    /**
     * Exact, case-sensitive check against _supportedDevices; a null name returns false because
     * equals(null) is false.
     */
    public static boolean isSupportedEdLibDevice(String device) {
        for (String supportedDevice : _supportedDevices) {
            if (supportedDevice.equals(device)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first store entry whose advertised name is supported, or null; the open listener
     * keeps at most one such entry in the store.
     */
    private MidiInterfaceStore getProprietaryDeviceStore() {
        MidiInterfaceStore edLibStore = null;
        // Are we already connected with the proprietary connection (e.g. BLE Mid Interface)?
        for (MidiInterfaceStore is : mxInterfaces) {
            if (is.info != null) {
                Bundle properties = is.info.getProperties();
                if (properties != null) {
                    String name = properties.getString("name");
                    if (isSupportedEdLibDevice(name)) {
                        edLibStore = is;
                        break;
                    }
                }
            }
        }
        return edLibStore;
    }

    /**
     * Returns the Bundle's name, which is null when the key is absent, or an empty string when
     * there is no info or no bundle.
     */
    private String getDeviceNameFromProps(MidiInterface.MidiDeviceInfoInterface deviceInfo) {
        if (deviceInfo != null) {
            Bundle properties = deviceInfo.getProperties();
            if (properties != null) {
                return properties.getString("name");
            }
        }
        return "";
    }

    /**
     * Reads the BluetoothDevice stored under bluetooth_device and returns its address, or an empty
     * string when any link in that chain is missing.
     */
    private String getDeviceAddressFromProps(MidiInterface.MidiDeviceInfoInterface deviceInfo) {
        if (deviceInfo != null) {
            Bundle properties = deviceInfo.getProperties();
            if (properties != null) {
                BluetoothDevice device = (BluetoothDevice) properties.get("bluetooth_device");
                if (device != null) {
                    return device.getAddress();
                }
            }
        }
        return "";
    }

    /**
     * Removes the first entry whose address equals the given info's address; two empty addresses
     * also count as equal. Breaking right after removeElement matters, because continuing the
     * for-each over the changed Vector can throw ConcurrentModificationException.
     */
    private void removeDeviceFromStore(MidiInterface.MidiDeviceInfoInterface deviceInfo) {
        if (deviceInfo != null) {
            for (MidiInterfaceStore edLibIS : mxInterfaces) {
                String edLibAddr = getDeviceAddressFromProps(edLibIS.info);
                String addr = getDeviceAddressFromProps(deviceInfo);
                if (edLibAddr.equals(addr)) {
                    mxInterfaces.removeElement(edLibIS);
                    break;
                }
            }
        }
    }




    /////////////// END MIDI //////////////////


    /////////////////
    //  Singleton
    /////////////////



    private BtleMidiController() {

    }

    /**
     * Creates the single instance on first use; every later call returns that same object, so the
     * store, delegates and engine state are shared across the process.
     */
    public static BtleMidiController sharedInstance() {
        if(null == _instance) {
            _instance = new BtleMidiController();
        }

        return _instance;
    }

    /////////////////
    //    Public
    /////////////////

    @SuppressLint("NewApi")
    public void restartDeviceInFirmwareUpdateMode()
    {
        // The flag is set before the engine request so that the receiver, on seeing the device's
        // reply, knows the mode change was asked for and closes the devices.
        _isSwitchingToFirmwareUpdateMode = true;
        APIV3EngineInterface.switchDeviceToFirmwareUpdateMode();
    }



    /////////////////
    // Initialization APIs (before scanning)
    /////////////////

    @SuppressLint("NewApi")
    public boolean initialize(Context appContext, MidiManager midiManager, BluetoothManager bluetoothManager) {

        // The context is stored before the other checks, so it stays set even when a later check
        // fails and false is returned.
        if(null == appContext) {
            Log.e(TAG, "initialize(): Error null context.");
            return false;
        }
        _appContext = appContext;

        if(null == bluetoothManager) {
            Log.e(TAG, "initialize(): Error null manager.");
            return false;
        }

        _bluetoothAdapter = bluetoothManager.getAdapter();
        if(null == _bluetoothAdapter) {
            Log.e(TAG, "initialize(): Error null adapter.");
            return false;
        }

        // Built from the context; the callbacks registered next run on the main thread through a
        // main-looper Handler.
        _midiManager = new CustomMidiManager(appContext);

        // Wait for devices to be connected
        _midiManager.registerDeviceCallback(_deviceCallbacks, new Handler(Looper.getMainLooper()));


        // Initialize the midi control manager
        MidiControlManager.sharedInstance().initialize(_appContext);

        return true;
    }

    /**
     * Starts a filtered LE scan whose results go to _scanCallback; it returns with only a log
     * entry when initialize has not set the adapter, or when Bluetooth is off and no scanner
     * exists.
     */
    @SuppressLint("NewApi")
    public void startScan() {

        if(null == _bluetoothAdapter) {
            Log.e(TAG, "startScan(): Error null adapter.");
            return;
        }

        BluetoothLeScanner scanner = _bluetoothAdapter.getBluetoothLeScanner();

        if(null == scanner) {
            Log.e(TAG, "startScan(): Error null scanner. Is Bluetooth enabled?");
            return;
        }


        // Build the list of filters
        List<ScanFilter> scanFilters = new ArrayList<ScanFilter>();

        // With filters on, only advertisements that carry the service UUID below are reported.
        if (SCAN_WITH_FILTERS) {
            // BLE MIDI service
            ScanFilter scanFilter1 = new ScanFilter.Builder()
                    .setServiceUuid(ParcelUuid.fromString("03B80E5A-EDE8-4B33-A751-6CE34EC4C700"))
                    .build();
            scanFilters.add(scanFilter1);
        }

        // Build the scan settings
        ScanSettings scanSettings = new ScanSettings.Builder()
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                .build();

        // Start scanning
        scanner.startScan(scanFilters, scanSettings, _scanCallback);
    }

    /**
     * Stops the scan started with the same _scanCallback instance; the same null checks apply, so
     * a stop after Bluetooth is turned off only logs.
     */
    @SuppressLint("NewApi")
    public void stopScan() {

        if (null == _bluetoothAdapter) {
            Log.e(TAG, "stopScan(): Error null adapter.");
            return;
        }

        BluetoothLeScanner scanner = _bluetoothAdapter.getBluetoothLeScanner();

        if (null == scanner) {
            Log.e(TAG, "stopScan(): Error null scanner. Is Bluetooth enabled?");
            return;
        }

        scanner.stopScan(_scanCallback);

    }
    /////////////////
    //  Delegates
    /////////////////

    public void setScanNotifyDelegate(ScanNotifyDelegate scanNotifyDelegate) {
        // Replaces any earlier delegate; null turns scan notifications off.
        _scanNotifyDelegate = scanNotifyDelegate;
    }

    public void setMidiStateNotifyDelegate(MidiStateNotifyDelegate midiStateNotifyDelegate) {
        // Replaces any earlier delegate; null turns state notifications off.
        _midiStateNotifyDelegate = midiStateNotifyDelegate;
    }

    /////////////////
    //   Connect / Disconnect
    /////////////////

    @SuppressLint("NewApi")
    public void openBtleDeviceForMidi(String deviceAddress) {

        // Opening is asynchronous: OPENING is broadcast now, and success or failure follows from
        // the listener once the MIDI manager has tried the device.
        if(null == _bluetoothAdapter) {
            Log.e(TAG, "openBtleDeviceForMidi(): Error null adapter.");
            return;
        }

        // getRemoteDevice throws IllegalArgumentException for a malformed address, so callers
        // should pass addresses as the scan reported them.
        final BluetoothDevice bluetoothDevice = _bluetoothAdapter.getRemoteDevice(deviceAddress);

        if(null == bluetoothDevice) {
            Log.e(TAG, "openBtleDeviceForMidi(): Error null device.");
            return;
        }

        if (_midiManager == null) {
            Log.e(TAG, "NO MIDI SERVICE");
            return;
        }

        broadcastEvent(BLE_EVENT_OPENSTATUS, BLE_EVENT_EXTRA, BLE_EVENT_OPENSTATUS_OPENING, bluetoothDevice.getAddress() );

        MidiInterface.OnDeviceOpenedListener listener = new MidiInterface.OnDeviceOpenedListener() {


            @Override
            public void onDeviceOpened(MidiInterface.MidiDeviceInterface device) {

                // A null device means the open failed; the address then comes from the captured
                // BluetoothDevice.
                if (device == null) {
                    String devAddr = "(null)";
                    if (bluetoothDevice != null) {
                        devAddr = bluetoothDevice.getAddress();
                    }
                    Log.d("BtleMidiController", "Could not open device: " + devAddr );
                    broadcastEvent(BLE_EVENT_OPENSTATUS, BLE_EVENT_EXTRA, BLE_EVENT_OPENSTATUS_OPENFAILED, devAddr );
                } else {
                    // Prevent opening two editor devices
                    String addr = getDeviceAddressFromProps(device.getInfo());
                    String deviceName = getDeviceNameFromProps(device.getInfo());
                    // Ordinary devices are always accepted. A supported device is accepted only
                    // when none is in the store yet; otherwise it is closed and OPENFAILED is
                    // broadcast with its address.
                    if (!isSupportedEdLibDevice(deviceName) || (getProprietaryDeviceStore() == null)) {

                        // Add the device to the store and connect to it
                        Log.d("BtleMidiController", "Opened device: " + device.getInfo());
                        final MidiInterfaceStore s = new MidiInterfaceStore();
                        s.info = device.getInfo();
                        s.device = device;
                        // Port names follow the Android MIDI convention: the input port takes what
                        // this app sends, and the output port delivers what the device sends.
                        s.inPort = device.openInputPort(0); // for sending
                        s.outPort = device.openOutputPort(0); // for receiving
                        // Supported devices get the inner MyReceiver, which forwards SysEx to the
                        // engine; any other device gets the package-level MyReceiver, which is
                        // given this controller and the device.
                        s.receiver = isSupportedEdLibDevice(deviceName) ? new MyReceiver(bluetoothDevice) : new com.galdaria.androidcommon.engineInterface.MyReceiver(BtleMidiController.this, bluetoothDevice);
                        s.outPort.connect(s.receiver);

                        // Notify the listeners
                        mxInterfaces.add(s);
                        broadcastEvent(BLE_EVENT_OPENSTATUS, BLE_EVENT_EXTRA, BLE_EVENT_OPENSTATUS_OPENSUCCESS, bluetoothDevice.getAddress() );
                        if (_midiStateNotifyDelegate != null) {
                            _midiStateNotifyDelegate.notifyMidiStateChange(bluetoothDevice.getAddress(), MidiDeviceState.MIDI_DEVICE_STATE_CONNECTED);
                        }

                        // Initialize the connection to the engine if this is a supported edlib device
                        boolean isDeviceKeyedMusic = isSupportedEdLibDevice(deviceName);
                        if (isDeviceKeyedMusic) {
                            // The packet size is the MTU less the header count and two more bytes;
                            // a 23-byte MTU gives 18.
                            int desiredPacketSize = device.getMTU() - THR_FW_BYTE_COUNT_BTLE_HEADER - 2;

                            // The engine connection runs off the main thread, and its result
                            // arrives later as a CONNECTSTATUS broadcast.
                            connectWithModeAsync(0, desiredPacketSize, bluetoothDevice.getAddress());
                        }
                    } else {
                        Log.d("BtleMidiController", "Cannot open multiple devices of this type. Address: " + addr);
                        try {
                            device.close();
                        } catch (java.io.IOException ioe) {
                            Log.d("BtleMidiController", "onDeviceOpened(): caught exception on native device: " + ioe.getMessage());
                        }
                        broadcastEvent(BLE_EVENT_OPENSTATUS, BLE_EVENT_EXTRA, BLE_EVENT_OPENSTATUS_OPENFAILED, addr );
                    }

                }
            }
        };

        // The listener runs on the main looper, so store changes made there happen on the main
        // thread, like those in onDeviceRemoved.
        _midiManager.openBluetoothDevice(bluetoothDevice, listener, new Handler(Looper.getMainLooper()));
    }

    /**
     * Sends a MIDI universal device inquiry to the supported device only; the reply is recognised
     * and parsed in MyReceiver.onSend.
     */
    public void sendDevInquiry() {
        byte devInquiryMsg[] = {
                (byte)0xf0, // start SysEx
                (byte)0x7e, // non-real time
                (byte)0x7f, // all device id
                (byte)0x06, // general info
                (byte)0x01, // inquiry request
                (byte)0xf7  // end SysEx
        };
        MidiOutStreamData(devInquiryMsg);
    }

    /**
     * Lists every device the MIDI manager knows that has a Bluetooth device, keyed by address, not
     * just those in the store; a repeated address keeps the last name, and a name can be null.
     */
    public HashMap<String, String> getConnectedDeviceInfo() {
        HashMap<String, String> deviceInfo = new HashMap<>();
        if (_midiManager != null) {
            for (MidiInterface.MidiDeviceInfoInterface info : _midiManager.getDevices()) {
                if (info != null) {
                    Bundle properties = info.getProperties();
                    if (properties != null) {
                        BluetoothDevice d = (BluetoothDevice) properties.get("bluetooth_device");
                        if (d != null) {
                            deviceInfo.put(d.getAddress(), d.getName());
                        }
                    }
                }
            }
        }
        return deviceInfo;
    }

    /**
     * Counts store entries as supported or ordinary by name and reports whether any entry of the
     * requested kind is open; entries without info or properties count as neither. With one
     * supported entry and no ordinary one, true gives true and false gives false.
     */
    public boolean hasActiveConnection(boolean hasEditorModel) {

        int editorConnections = 0;
        int nonEditorConnections = 0;
        boolean rc = false;

        for( MidiInterfaceStore ms : mxInterfaces )
        {
            if ( ms.info != null ) {
                Bundle properties = ms.info.getProperties();
                if (properties != null) {
                    String name = properties.getString("name");
                    if (isSupportedEdLibDevice(name)) {
                        editorConnections++;
                    } else {
                        nonEditorConnections++;
                    }
                }
            }

        }
        if (hasEditorModel) {
            rc = (editorConnections > 0);
        }
        else {
            rc = (nonEditorConnections > 0);
        }

        return rc;
    }

    /**
     * Sends raw bytes to the supported device's input port only. With no such device, or with null
     * data or a null port, the bytes are dropped silently, and a send failure is only logged.
     */
    public void MidiOutStreamData(byte[] data) {
        MidiInterfaceStore store = getProprietaryDeviceStore();

        // If the data is null or inport is null, don't send the data.
        if (data != null && store != null && store.inPort != null) {
            try {
                store.inPort.send(data, 0, data.length);
            } catch (java.io.IOException ioe) {
                Log.e(TAG, "MidiOutStreamData(): Caught IOException: " + ioe.getMessage());
            }
        }
    }

    /**
     * Hands the whole buffer to the native engine as incoming MIDI; the engine's error code is
     * logged on failure and is not returned.
     */
    final void sendSysexToEditorLib(byte[] buffer) {
        int err = APIV3EngineInterface.midiInStreamData(buffer.length, buffer);
        if ( L6Err.fail(err)) {
            Log.e(TAG, "sendSysexToEditorLib(): received error from midiInStreamData() == " + Integer.toString(err));
        }
    }

    /**
     * Runs connectWithMode on AsyncTask's shared executor, then broadcasts its error code with the
     * given address, so that broadcast is sent from a background thread.
     */
    private void connectWithModeAsync(int mode, int desiredPacketSize, String deviceAddress) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                int err = connectWithMode(mode, desiredPacketSize);
                broadcastEvent(BLE_EVENT_CONNECTSTATUS, BLE_EVENT_EXTRA, err, deviceAddress);
            }
        });
    }

    /**
     * Registers this object as the engine's MIDI and notification delegate before connecting, so
     * callbacks raised during connect find it. The result is the l6err value from the response
     * map; -5 stays when the map or that key is missing.
     */
    private int connectWithMode(int mode, int desiredPacketSize) {
        int err = -5;

        // set the callbacks
        APIV3EngineInterface.setMidiDelegate(this);
        APIV3EngineInterface.setNotificationDelegate(this);

        // connect
        HashMap<Object,Object> rspConnect = APIV3EngineInterface.connect(
                mode, // bluetooth mode
                2293761, // bluetooth delay
                0, // android delay
                this.editorFlags, // editor flags
                this.librarianFlags, // librarian flags
                desiredPacketSize // size of btle packets
        );
        if ( null != rspConnect) {
            Integer rtn = (Integer) rspConnect.get("l6err");
            if ( null != rtn ) {
                err = rtn;
            } else {
                err = -5;
            }

            // Response has packet size
            Log.d(TAG, "Got packet size: " + ((Integer) rspConnect.get("packet-size")).toString());
        }

        // Only a successful code moves the state to CONNECTED; on failure the previous state is
        // kept.
        if ( !L6Err.fail(err) ) {
            this._state = EngineInterfaceDefines.ConnectionState.CONNECTED;
        }

        String connectStatus = String.format( "APIV3EngineInterface.connect(editorFlags 0x%x, librarianFlags 0x%x) returned %d\n", this.editorFlags, this.librarianFlags, err);
        Log.d(TAG, connectStatus );
        return err;
    }

    /**
     * Clears both engine delegates first, then asks the engine to disconnect and returns its code.
     * The state stays DISCONNECTING if the engine reports failure, so isEdlibConnected is false in
     * either case.
     */
    public int disconnect() {
        this._state = EngineInterfaceDefines.ConnectionState.DISCONNECTING;

        APIV3EngineInterface.setMidiDelegate(null);
        APIV3EngineInterface.setNotificationDelegate(null);

        int rtn = APIV3EngineInterface.disconnect();
        if ( L6Err.success( rtn ) ) {
            this._state = EngineInterfaceDefines.ConnectionState.DISCONNECTED;
        }
        return rtn;
    }

    /**
     * True only between a successful connectWithMode and the next disconnect or closeDevices.
     */
    public boolean isEdlibConnected()
    {
        return (this._state == EngineInterfaceDefines.ConnectionState.CONNECTED);
    }

    // NotificationDelegate
    public void handleNotification(HashMap<String, Object> notification) {
    }

    /////////////////
    //   MIDI Port Callback
    /////////////////

    class MyReceiver extends MidiInterface.MidiReceiver {

        /**
         * Address used for the OPENSUCCESS broadcast sent when a device inquiry reply arrives, and
         * for the firmware-update log line.
         */
        private BluetoothDevice mDevice;

        public MyReceiver(BluetoothDevice device) {
            this.mDevice = device;
        }

        @Override
        public void onSend(byte[] data, int count, long timestamp) {

            // There is nothing to parse when the call carries no bytes.
            if (data == null || count <= 0) {
                return;
            }

            // check for sysex messages and handle them
            {
                byte[] buffer;
                // Leading bytes before the first SYSEX_START are dropped; with no SYSEX_START in
                // the first count bytes, the copy is empty and nothing is forwarded. For 90 40 7F
                // F0 01 F7 00 with count 7, i is 3 and the copy is F0 01 F7 00.
                if (data[0] != SYSEX_START) {
                    int i = 0;
                    for (i = 0; i < count && data[i] != SYSEX_START; i++ ) {
                    }
                    int length = count - i;
                    buffer = new byte[length];
                    for (int j = 0; j < length; j++) {
                        buffer[j] = data[i+j];
                    }
                } else {
                    buffer = data;
                }

                // Check for sysex and pass off to engine if so
                if (buffer.length > 0 && buffer[0] == SYSEX_START) {
                    int i = 0;
                    boolean isEndOfSysex = false;
                    // Finds the first SYSEX_END; the copy keeps it (i + 1 bytes), or keeps
                    // everything when there is no end byte. F0 01 F7 00 becomes F0 01 F7, so only
                    // the first SysEx message in a call is forwarded.
                    while (i < buffer.length && !isEndOfSysex) {
                        if (buffer[i] == SYSEX_END) {
                            isEndOfSysex = true;
                        } else {
                            i++;
                        }
                    }
                    int length = isEndOfSysex ? i+1 : i;
                    buffer = Arrays.copyOf(buffer, length);

					// Check for a device inquiry reply (firmware query part of flow)
					if (buffer.length > 15 && buffer[0] == (byte)0xf0 && buffer[1] == 0x7e && buffer[2] == 0x7f && buffer[3] == 0x06 && buffer[4] == 0x02 
						&& buffer[5] == 0x00 && buffer[6] == 0x21 && buffer[7] == 0x1d && buffer[8] == 0x01 && buffer[9] == 0x33) {
							
                            // The version is taken from bytes 14 and 15 of the reply: with 0x05 at
                            // 14 and 0x01 at 15 it is (1 << 4) | 5 = 21, logged as v0.21.
                            int versionOffset = 14;
                            int msb = buffer[versionOffset + 1];
                            int lsb = buffer[versionOffset];
                            int firmwareVersion = (msb << 4) | lsb;

                            Log.d(TAG, "Firmware version v" + Double.toString(firmwareVersion / 100.0));

                            // Passing the minimum sends OPENSUCCESS again for this device's
                            // address, after the one sent when the device was opened.
                            if (firmwareVersion >= MIN_SUPPORTED_FIRMWARE_VERSION) {
                                broadcastEvent(BLE_EVENT_OPENSTATUS, BLE_EVENT_EXTRA, BLE_EVENT_OPENSTATUS_OPENSUCCESS, this.mDevice.getAddress() );
                            } else {
                                // Device's firmware version is too old.
                            }

					}
                    // Every trimmed SysEx message, an inquiry reply included, goes to the engine.
                    sendSysexToEditorLib(buffer);

                    // Check if we started changing to FW update mode
                    final int FW_UPDATE_MODE_SYSEX_BYTE=10;
                    // A value of 0x15 at byte 10 counts only while a firmware-update switch is
                    // pending; the flag is cleared before the close, so the close happens once.
                    if (buffer.length > FW_UPDATE_MODE_SYSEX_BYTE && (buffer[FW_UPDATE_MODE_SYSEX_BYTE] == 0x15) && _isSwitchingToFirmwareUpdateMode) {

                        Log.i(TAG, "MIDI OUT (1) (" + this.mDevice.getAddress() + ");  Device is switching to firmware update mode since the user hit \"Update Firmware\" -- disconnect midi");

                        _isSwitchingToFirmwareUpdateMode = false;

                        // Close the MIDI devices
                        closeDevices();
                    }
                }
            }

            Log.i(TAG, "  onSend : " + data + " offset=" + count + " count=" + count );
        }

        @Override
        public void onFlush() {
            Log.i(TAG, "  flush");
        }
    }

	/**
	 * Closes the ports and device of every store entry, sets the engine state to DISCONNECTED and
	 * broadcasts CLOSED with an empty address once per entry. Entries stay in mxInterfaces;
	 * removal happens only in onDeviceRemoved.
	 */
	private void closeDevices() {
        for (MidiInterfaceStore service: mxInterfaces) {
			if (service != null) {
				
				// The receiver is detached before the port is closed, so no more data reaches it.
				service.outPort.disconnect(service.receiver);

				if (service.outPort != null) {
					try {
						service.outPort.close();
					} catch (java.io.IOException ioe) {
						Log.d(TAG, "closeDevices(): caught exception on output port: " + ioe.getMessage());
					}
				}
				if (service.inPort != null) {
					try {
						service.inPort.close();
					} catch (java.io.IOException ioe) {
						Log.d(TAG, "closeDevices(): caught exception on input port: " + ioe.getMessage());
                    }
                }
				if (service.device != null) {
					try {
						service.device.close();
					} catch (java.io.IOException ioe) {
						Log.d(TAG, "closeDevices(): caught exception on device: " + ioe.getMessage());
                    }
				}

                this._state = EngineInterfaceDefines.ConnectionState.DISCONNECTED;

                broadcastEvent(BLE_EVENT_OPENSTATUS, BLE_EVENT_EXTRA, BLE_EVENT_OPENSTATUS_CLOSED, "");
            }
        }
    }

	
} // END CLASS BtleMidiController
