package com.galdaria.thrdevice;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.galdaria.androidcommon.engineInterface.custommidioverble.CustomMidiManager;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/*
    Stand-in for the radio side of a Bluetooth LE MIDI device; there is no Bluetooth under Robolectric.
    It advertises the BLE-MIDI service to the app's scan (ShadowBluetoothLeScanner), accepts the app's GATT
    connection (ShadowBluetoothDevice, ShadowBluetoothGatt) with the BLE-MIDI service, its MIDI I/O
    characteristic and that characteristic's notification switch, takes the packets the app writes, and
    notifies the app of its own packets once the app has subscribed. ThrBleDevice and BleMidiPedal build on it.
*/
public class BleMidiPeripheral {

    public final BluetoothDevice device;
    // The packets the app wrote, in order
    public final List<byte[]> packetsWritten = new ArrayList<>();

    private final int maxMtu;
    protected int mtu = 23;
    private boolean inRange = true;
    private boolean subscribed = false;
    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    private BluetoothGattCharacteristic midiCharacteristic;
    protected final Handler radio = new Handler(Looper.getMainLooper());

    public BleMidiPeripheral(String address, String name, int maxMtu) {
        this.maxMtu = maxMtu;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    // Advertises to the scans that start from now on: flags, the BLE-MIDI service and the local name
    public void advertise() {
        byte[] name = device.getName().getBytes(StandardCharsets.UTF_8);
        UUID service = CustomMidiManager.MIDI_SERVICE_UUID;
        // Legacy advertising data holds at most 31 bytes, which leaves 8 for the name after the
        // flags and the service; this stub puts a longer name into the record whole.
        ByteBuffer data = ByteBuffer.allocate(3 + 18 + 2 + name.length).order(ByteOrder.LITTLE_ENDIAN);
        data.put(new byte[] {2, 0x01, 0x06});
        data.put((byte) 17).put((byte) 0x07).putLong(service.getLeastSignificantBits()).putLong(service.getMostSignificantBits());
        data.put((byte) (name.length + 1)).put((byte) 0x09).put(name);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(data.array()), -50, SystemClock.elapsedRealtimeNanos());
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(result);
    }

    // Switched off or out of range: a connection drops, and new ones fail
    public void goAway() {
        inRange = false;
        subscribed = false;
        if (gatt != null) {
            shadowOf(gatt).notifyDisconnection(device.getAddress());
            gatt = null;
        }
    }

    // Notifies the app of one BLE-MIDI packet
    public void sendPacket(byte... packet) {
        if (subscribed) {
            midiCharacteristic.setValue(packet);
            // This runs at once on the caller's thread and takes a packet of any length. Android
            // instead calls back on a binder thread or the app's handler, and a BLE notification
            // carries at most the MTU less 3 bytes.
            appCallback.onCharacteristicChanged(gatt, midiCharacteristic, packet);
        }
    }

    // The timestamp of what is sent now: the header byte, then the timestamp byte
    protected static byte[] timestamp() {
        int milliseconds = (int) (SystemClock.uptimeMillis() & 0x1FFF);
        return new byte[] {(byte) (0x80 | (milliseconds >> 7)), (byte) (0x80 | (milliseconds & 0x7F))};
    }

    // A packet the app wrote
    protected void packetWritten(byte[] packet) {
    }

    private void accept(BluetoothGatt newGatt) {
        final ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
        final BluetoothGattCallback app = shadowGatt.getGattCallback();
        if (!inRange) {
            radio.post(() -> app.onConnectionStateChange(newGatt, BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED));
            return;
        }
        gatt = newGatt;
        appCallback = app;
        BluetoothGattService service = new BluetoothGattService(CustomMidiManager.MIDI_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        midiCharacteristic = new BluetoothGattCharacteristic(CustomMidiManager.MIDI_IO_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        midiCharacteristic.addDescriptor(new BluetoothGattDescriptor(CustomMidiManager.CLIENT_CONFIGURATION_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(midiCharacteristic);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(midiCharacteristic);
        // The device's side of what the app asks: the calls reach the app's callback through it
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                subscribed = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                BleMidiPeripheral.this.mtu = Math.min(mtu, maxMtu);
                app.onMtuChanged(g, BleMidiPeripheral.this.mtu, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                byte[] packet = characteristic.getValue();
                packetsWritten.add(packet);
                packetWritten(packet);
                app.onCharacteristicWrite(g, characteristic, status);
            }
        });
        radio.post(() -> shadowGatt.notifyConnection(device.getAddress()));
    }
}
