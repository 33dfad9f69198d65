package com.galdaria.androidcommon.engineInterface;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;

import java.io.IOException;
import java.util.Arrays;

/*
    The MIDI types BtleMidiController works with, so that the MIDI manager behind them can be
    android.media.midi's (NativeMidiInterfaceWrapper) or the app's own BLE-MIDI one.
    A device info's properties hold "name" (String) and "bluetooth_device" (BluetoothDevice).
*/

public class MidiInterface {
    public interface MidiManager {
        void openBluetoothDevice(BluetoothDevice bluetoothDevice, OnDeviceOpenedListener listener, Handler handler);

        MidiDeviceInfoInterface[] getDevices();

        void registerDeviceCallback(DeviceCallback callback, Handler handler);
    }

    // device is null when it could not be opened
    public interface OnDeviceOpenedListener {
        void onDeviceOpened(MidiDeviceInterface device);
    }

    public interface DeviceCallback {
        void onDeviceAdded(MidiDeviceInfoInterface deviceInfo);

        void onDeviceRemoved(MidiDeviceInfoInterface deviceInfo);
    }

    public interface MidiDeviceInterface {
        MidiDeviceInfoInterface getInfo();

        MidiInputPortInterface openInputPort(int portNumber);

        MidiOutputPortInterface openOutputPort(int portNumber);

        void close() throws IOException;

        int getMTU();
    }

    public interface MidiDeviceInfoInterface {
        Bundle getProperties();
    }

    // The port the app sends to
    public interface MidiInputPortInterface {
        void send(byte[] data, int offset, int count) throws IOException;

        void close() throws IOException;
    }

    // The port the app receives from
    public interface MidiOutputPortInterface {
        void connect(android.media.midi.MidiReceiver receiver);

        void disconnect(android.media.midi.MidiReceiver receiver);

        void close() throws IOException;
    }

    // Receives each message as its own array, starting at index 0
    public abstract static class MidiReceiver extends android.media.midi.MidiReceiver {
        public abstract void onSend(byte[] data, int count, long timestamp);

        @Override
        public void onSend(byte[] msg, int offset, int count, long timestamp) throws IOException {
            onSend(Arrays.copyOfRange(msg, offset, offset + count), count, timestamp);
        }
    }
}
