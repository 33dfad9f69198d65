/*
 * Opens a BLE-MIDI peripheral as a MIDI device and moves MIDI bytes both ways over its one
 * characteristic. openBluetoothDevice makes a BleMidiDevice that is both the device and its own
 * GATT callback, so the open runs as a chain of callbacks: connect, discover services, enable
 * notifications with a descriptor write, request a larger MTU, and only then report the device to
 * the listener and add it to _openDevices, which getDevices reads. Incoming notifications are
 * decoded into whole messages for the receiver attached through the output port. Outgoing bytes
 * from the input port are framed into packets and written one at a time. Registered callbacks hear
 * only of removals, when an opened device's link drops.
 */
package com.galdaria.androidcommon.engineInterface.custommidioverble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.midi.MidiReceiver;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.galdaria.androidcommon.engineInterface.MidiInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/*
    MIDI over Bluetooth LE: the BLE-MIDI GATT service as a MidiInterface.MidiManager for BtleMidiController.
    A BLE-MIDI packet is a header byte (bit 7 set, bits 5-0 the high 6 bits of a 13-bit millisecond timestamp)
    and then the MIDI bytes, each status byte led by a timestamp byte (bit 7 set, the low 7 bits).
    Data bytes without a status continue the running status, or a system exclusive message that an
    earlier packet started.
*/

public class CustomMidiManager implements MidiInterface.MidiManager {

    private static final String TAG = "CustomMidiManager";

    public static final UUID MIDI_SERVICE_UUID          = UUID.fromString("03B80E5A-EDE8-4B33-A751-6CE34EC4C700");
    public static final UUID MIDI_IO_CHARACTERISTIC_UUID = UUID.fromString("7772E5DB-3868-4112-A1A9-F2669D106BF3");
    /**
     * The standard Bluetooth client characteristic configuration descriptor; writing it turns on
     * notifications from the peripheral.
     */
    public static final UUID CLIENT_CONFIGURATION_UUID  = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * 23 is the ATT MTU every BLE link starts with; a write carries the MTU less the 3-byte ATT
     * header, so 20 MIDI packet bytes until a larger MTU is granted.
     */
    private static final int DEFAULT_MTU     = 23;
    private static final int REQUESTED_MTU   = 517;
    private static final int ATT_HEADER_SIZE = 3;

    private final Context _context;
    private final Vector<BleMidiDevice> _openDevices = new Vector<>();
    /**
     * Keyed by callback, so registering the same callback again only replaces its handler; the
     * concurrent map lets registration run while a GATT thread iterates it.
     */
    private final Map<MidiInterface.DeviceCallback, Handler> _deviceCallbacks = new ConcurrentHashMap<>();

    public CustomMidiManager(Context context) {
        _context = context;
    }

    @Override
    public void openBluetoothDevice(BluetoothDevice bluetoothDevice, MidiInterface.OnDeviceOpenedListener listener, Handler handler) {
        BleMidiDevice device = new BleMidiDevice(bluetoothDevice, listener, handler);
        // Without autoConnect the connection is tried directly; a null result means no GATT client
        // exists, so there is nothing to close.
        if (bluetoothDevice.connectGatt(_context, false, device, BluetoothDevice.TRANSPORT_LE) == null) {
            device.openFailed(null);
        }
    }

    @Override
    public MidiInterface.MidiDeviceInfoInterface[] getDevices() {
        // Holding the vector's lock keeps size() and get() consistent while GATT callbacks add or
        // remove devices.
        synchronized (_openDevices) {
            MidiInterface.MidiDeviceInfoInterface[] infos = new MidiInterface.MidiDeviceInfoInterface[_openDevices.size()];
            for (int i = 0; i < infos.length; i++) {
                infos[i] = _openDevices.get(i).getInfo();
            }
            return infos;
        }
    }

    @Override
    public void registerDeviceCallback(MidiInterface.DeviceCallback callback, Handler handler) {
        _deviceCallbacks.put(callback, handler);
    }

    // Number of data bytes that follow a status byte
    private static int dataLength(int status) {
        // For example 0xF2 gives 2, 0xF1 gives 1, 0xC5 gives 1, 0x90 gives 2 and 0xF6 gives 0;
        // sysex bytes are handled by the callers, never through this count.
        if (status >= 0xF0) {
            return (status == 0xF2) ? 2 : (status == 0xF1 || status == 0xF3) ? 1 : 0;
        }
        return (status >= 0xC0 && status < 0xE0) ? 1 : 2;
    }

    /**
     * GATT callbacks arrive on a binder thread; every result for the listener or the device
     * callbacks is posted to a handler rather than called there.
     */
    private class BleMidiDevice extends BluetoothGattCallback implements MidiInterface.MidiDeviceInterface {

        private final BluetoothDevice                     _bluetoothDevice;
        private final MidiInterface.OnDeviceOpenedListener _listener;
        private final Handler                             _handler;
        private final Bundle                              _properties = new Bundle();

        private BluetoothGatt               _gatt = null;
        private BluetoothGattCharacteristic _midiCharacteristic = null;
        private int                         _mtu = DEFAULT_MTU;
        /**
         * Set once the open completes; it stops later MTU callbacks from reporting the device
         * again and tells a failed open from a lost link.
         */
        private boolean                     _opened = false;
        private MidiReceiver                _receiver = null;

        // Sending: packets wait here while one is being written
        private final LinkedList<byte[]> _packetsToWrite = new LinkedList<>();
        private boolean                  _writing = false;

        // Receiving: the message being assembled
        private ByteArrayOutputStream _sysex = null;
        private int                   _runningStatus = 0;
        /**
         * A status byte plus at most two data bytes; it is reused for each message.
         */
        private final byte[]          _message = new byte[3];
        private int                   _messageLength = 0;

        BleMidiDevice(BluetoothDevice bluetoothDevice, MidiInterface.OnDeviceOpenedListener listener, Handler handler) {
            _bluetoothDevice = bluetoothDevice;
            _listener = listener;
            _handler = handler;
            _properties.putString("name", bluetoothDevice.getName());
            _properties.putParcelable("bluetooth_device", bluetoothDevice);
        }

        private void openFailed(BluetoothGatt gatt) {
            Log.d(TAG, "Could not open " + _bluetoothDevice.getAddress());
            if (gatt != null) {
                gatt.close();
            }
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    _listener.onDeviceOpened(null);
                }
            });
        }

        // =============== GATT: connect, find the MIDI characteristic, subscribe, negotiate the MTU

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // A successful connect leads to service discovery; any other state is a lost link if
            // the device was opened, or a failed open if not.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                if (!gatt.discoverServices()) {
                    openFailed(gatt);
                }
            } else if (_openDevices.remove(this)) {
                // The device went away
                _gatt = null;
                // Closing releases the GATT client; _gatt is cleared first so sending stops.
                gatt.close();
                for (final Map.Entry<MidiInterface.DeviceCallback, Handler> entry : _deviceCallbacks.entrySet()) {
                    entry.getValue().post(new Runnable() {
                        @Override
                        public void run() {
                            // Each posted call gets a fresh info wrapping the same properties
                            // bundle.
                            entry.getKey().onDeviceRemoved(getInfo());
                        }
                    });
                }
            } else if (!_opened) {
                openFailed(gatt);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(MIDI_SERVICE_UUID);
            _midiCharacteristic = (service == null) ? null : service.getCharacteristic(MIDI_IO_CHARACTERISTIC_UUID);
            BluetoothGattDescriptor descriptor = (_midiCharacteristic == null) ? null : _midiCharacteristic.getDescriptor(CLIENT_CONFIGURATION_UUID);
            // Enabling notification locally is not enough; the descriptor write below asks the
            // peripheral to send them.
            if (descriptor == null || !gatt.setCharacteristicNotification(_midiCharacteristic, true)) {
                openFailed(gatt);
                return;
            }
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (!gatt.writeDescriptor(descriptor)) {
                openFailed(gatt);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                openFailed(gatt);
            } else if (!gatt.requestMtu(REQUESTED_MTU)) {
                // If the MTU request cannot even be issued, the open still completes, at the
                // default MTU.
                onMtuChanged(gatt, DEFAULT_MTU, BluetoothGatt.GATT_SUCCESS);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            if (_opened) {
                return;
            }
            // A granted MTU of 185, for example, lets send() build packets of up to 182 bytes.
            _mtu = (status == BluetoothGatt.GATT_SUCCESS) ? mtu : DEFAULT_MTU;
            // _gatt is set before the listener hears of the device, so a send from the listener
            // can write at once.
            _gatt = gatt;
            _opened = true;
            _openDevices.add(this);
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    _listener.onDeviceOpened(BleMidiDevice.this);
                }
            });
        }

        // =============== Receiving

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            decodePacket(characteristic.getValue());
        }

        /**
         * Android 13 and later call this form with the value; earlier releases call the
         * two-argument one, so both feed decodePacket.
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            decodePacket(value);
        }

        // Hands each complete message of the packet to the receiver, with the packet's millisecond timestamp
        private synchronized void decodePacket(byte[] packet) {
            // A packet needs its header, bit 7 set, and at least one byte after it.
            if (packet == null || packet.length < 2 || (packet[0] & 0x80) == 0) {
                return;
            }
            int timestampHigh = packet[0] & 0x3F;
            int timestampLow = -1;
            boolean afterTimestamp = false;
            for (int i = 1; i < packet.length; i++) {
                int b = packet[i] & 0xFF;
                // Before the first timestamp byte the low part counts as 0; with header 0x81 and
                // timestamp byte 0x85 the time is (1 << 7) | 5 = 133 ms.
                long timestamp = (timestampHigh << 7) | Math.max(timestampLow, 0);
                if (b < 0x80) {
                    afterTimestamp = false;
                    if (_sysex != null) {
                        _sysex.write(b);
                    } else if (_runningStatus != 0) {
                        // After 0x90 0x3C 0x64 has been delivered, the bytes 0x3E 0x64 arrive with
                        // the length at 0 and become 0x90 0x3E 0x64; data bytes with neither a
                        // sysex nor a running status are dropped.
                        if (_messageLength == 0) {
                            _message[_messageLength++] = (byte) _runningStatus;
                        }
                        _message[_messageLength++] = (byte) b;
                        completeMessage(timestamp);
                    }
                } else if (!afterTimestamp) {
                    // A timestamp byte: the low 7 bits wrapping within the packet carry into the high ones
                    if ((b & 0x7F) < timestampLow) {
                        // Low parts 0x7E then 0x02 mean the clock passed a multiple of 128 ms; the
                        // high part wraps at 6 bits, so times run modulo 8192 ms.
                        timestampHigh = (timestampHigh + 1) & 0x3F;
                    }
                    timestampLow = b & 0x7F;
                    afterTimestamp = true;
                } else {
                    // A status byte after its timestamp
                    afterTimestamp = false;
                    if (b >= 0xF8) {
                        // Real-time bytes go out at once and leave the running status and any open
                        // sysex untouched.
                        deliver(new byte[] { (byte) b }, 1, timestamp);
                    } else if (b == 0xF7) {
                        // An F7 with no sysex open is ignored.
                        if (_sysex != null) {
                            _sysex.write(b);
                            deliver(_sysex.toByteArray(), _sysex.size(), timestamp);
                            _sysex = null;
                        }
                    } else if (b == 0xF0) {
                        // _sysex is a field, so a sysex can span several packets until its F7
                        // arrives.
                        _sysex = new ByteArrayOutputStream();
                        _sysex.write(b);
                        _runningStatus = 0;
                    } else {
                        // Any other status drops an unfinished sysex; a status with no data bytes,
                        // such as 0xF6, is delivered straight away by completeMessage.
                        _sysex = null;
                        _runningStatus = b;
                        _message[0] = (byte) b;
                        _messageLength = 1;
                        completeMessage(timestamp);
                    }
                }
            }
        }

        private void completeMessage(long timestamp) {
            if (_messageLength == 1 + dataLength(_runningStatus)) {
                deliver(_message, _messageLength, timestamp);
                _messageLength = 0;
                // With the running status cleared, data bytes after a system common message are
                // dropped.
                if (_runningStatus >= 0xF0) {
                    // System common messages have no running status
                    _runningStatus = 0;
                }
            }
        }

        private void deliver(byte[] message, int count, long timestamp) {
            // Copied once because connect and disconnect may change _receiver from another thread;
            // since _message is reused, a receiver keeping the bytes must copy them, as
            // MidiInterface.MidiReceiver does.
            MidiReceiver receiver = _receiver;
            if (receiver != null) {
                try {
                    receiver.send(message, 0, count, timestamp);
                } catch (IOException ioe) {
                    Log.e(TAG, "deliver(): " + ioe.getMessage());
                }
            }
        }

        // =============== Sending

        // Frames the bytes into packets of at most MTU - 3 bytes and writes them one after another
        private synchronized void send(byte[] data, int offset, int count) {
            int maxPacketSize = _mtu - ATT_HEADER_SIZE;
            // All packets of one call share the 13 low bits of uptime; for 0x123 the header is
            // 0x82 and each timestamp byte 0xA3.
            int timestamp = (int) (SystemClock.uptimeMillis() & 0x1FFF);
            byte header = (byte) (0x80 | (timestamp >> 7));
            byte timestampByte = (byte) (0x80 | (timestamp & 0x7F));
            ByteArrayOutputStream packet = new ByteArrayOutputStream();
            packet.write(header);
            for (int i = offset; i < offset + count; i++) {
                boolean isStatus = (data[i] & 0x80) != 0;
                // A status byte takes two bytes with its timestamp. With maxPacketSize 20, the
                // header and four Note Ons fill 17 bytes, a fifth fits its timestamp, status and
                // first data byte, and its last data byte opens a new packet, where the decoder
                // reads it as a running-status continuation.
                if (packet.size() + (isStatus ? 2 : 1) > maxPacketSize) {
                    _packetsToWrite.add(packet.toByteArray());
                    packet.reset();
                    packet.write(header);
                }
                if (isStatus) {
                    packet.write(timestampByte);
                }
                packet.write(data[i]);
            }
            // A packet with only its header, as when count is 0, is not sent.
            if (packet.size() > 1) {
                _packetsToWrite.add(packet.toByteArray());
            }
            writeNextPacket();
        }

        private synchronized void writeNextPacket() {
            BluetoothGatt gatt = _gatt;
            // While the open is unfinished, or after close or a lost link, packets stay queued.
            if (_writing || _packetsToWrite.isEmpty() || gatt == null) {
                return;
            }
            _writing = true;
            // The GATT client takes one operation at a time, so the next packet goes out from
            // onCharacteristicWrite.
            _midiCharacteristic.setValue(_packetsToWrite.removeFirst());
            _midiCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            if (!gatt.writeCharacteristic(_midiCharacteristic)) {
                Log.e(TAG, "writeNextPacket(): the write failed, dropping what is left to send");
                _packetsToWrite.clear();
                _writing = false;
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Locks the same monitor as the synchronized methods, so the queue and _writing change
            // together.
            synchronized (this) {
                _writing = false;
                writeNextPacket();
            }
        }

        // =============== MidiInterface.MidiDeviceInterface

        @Override
        public MidiInterface.MidiDeviceInfoInterface getInfo() {
            return new MidiInterface.MidiDeviceInfoInterface() {
                @Override
                public Bundle getProperties() {
                    return _properties;
                }
            };
        }

        @Override
        public MidiInterface.MidiInputPortInterface openInputPort(int portNumber) {
            return new MidiInterface.MidiInputPortInterface() {
                @Override
                public void send(byte[] data, int offset, int count) {
                    BleMidiDevice.this.send(data, offset, count);
                }

                @Override
                public void close() {
                }
            };
        }

        @Override
        public MidiInterface.MidiOutputPortInterface openOutputPort(int portNumber) {
            return new MidiInterface.MidiOutputPortInterface() {
                @Override
                public void connect(MidiReceiver receiver) {
                    // One receiver at a time; connecting another replaces it.
                    _receiver = receiver;
                }

                @Override
                public void disconnect(MidiReceiver receiver) {
                    // Only the receiver that is attached is removed, so disconnecting one that was
                    // already replaced leaves the new one.
                    if (_receiver == receiver) {
                        _receiver = null;
                    }
                }

                @Override
                public void close() {
                    _receiver = null;
                }
            };
        }

        // Closing is the app's own doing: the device callbacks are not told
        @Override
        public void close() {
            // Once _gatt is null, writeNextPacket sends nothing more.
            _openDevices.remove(this);
            if (_gatt != null) {
                BluetoothGatt gatt = _gatt;
                _gatt = null;
                gatt.close();
            }
        }

        @Override
        public int getMTU() {
            // The ATT MTU, not the packet size; send() subtracts the 3-byte header.
            return _mtu;
        }
    }
}
