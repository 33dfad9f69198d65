/*
 * Adapts the Android platform MIDI classes to the MidiInterface abstractions, so callers work
 * against interfaces instead of android.media.midi types. The public manager wrapper is the entry
 * point. Device lists, opened devices and device events that come out of it are each wrapped. The
 * app's listeners and callbacks going in are wrapped into platform ones. Each adapter is an
 * anonymous class that captures one platform object, forwards every call to it and keeps no state
 * of its own; overloaded wrap methods choose the adapter by argument type.
 */
package com.galdaria.androidcommon.engineInterface;

import android.bluetooth.BluetoothDevice;
import android.media.midi.MidiDevice;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiInputPort;
import android.media.midi.MidiManager;
import android.media.midi.MidiOutputPort;
import android.media.midi.MidiReceiver;
import android.os.Bundle;
import android.os.Handler;

import java.io.IOException;

public class NativeMidiInterfaceWrapper {
    /**
     * The private constructor leaves the class as a holder of static factory methods only.
     */
    private NativeMidiInterfaceWrapper() {}

    /**
     * Each call returns a new adapter, but every adapter made from the same manager acts on that
     * one captured platform object.
     */
    public static MidiInterface.MidiManager wrap(final MidiManager midiManager) {
        return new MidiInterface.MidiManager() {
            @Override
            public void openBluetoothDevice(BluetoothDevice bluetoothDevice, final MidiInterface.OnDeviceOpenedListener listener, Handler handler) {
                midiManager.openBluetoothDevice(bluetoothDevice, new MidiManager.OnDeviceOpenedListener() {
                    @Override
                    public void onDeviceOpened(final MidiDevice midiDevice) {
                        // wrap(MidiDevice) turns a null device into null, so the caller's listener
                        // must accept a null argument.
                        listener.onDeviceOpened(wrap(midiDevice));
                    }
                }, handler);
            }

            @Override
            public MidiInterface.MidiDeviceInfoInterface[] getDevices() {
                MidiDeviceInfo[] mdi = midiManager.getDevices();
                // A null array from the manager is passed back as null rather than as an empty
                // array, so callers must check for both.
                if (mdi == null) {
                    return null;
                }

                // The result keeps the platform array's length and order; three devices give three
                // wrappers at indices 0 to 2.
                MidiInterface.MidiDeviceInfoInterface[] mdiis = new MidiInterface.MidiDeviceInfoInterface[mdi.length];

                for (int i = 0; i < mdi.length; ++i) {
                    mdiis[i] = wrap(mdi[i]);
                }

                return mdiis;
            }

            @Override
            public void registerDeviceCallback(MidiInterface.DeviceCallback callback, Handler handler) {
                // The platform callback is built here and handed straight to the manager; this
                // class keeps no reference to it.
                midiManager.registerDeviceCallback(wrap(callback), handler);
            }
        };
    }

    /**
     * Public counterpart of the inline listener in openBluetoothDevice, for callers that need a
     * platform listener built from an interface listener.
     */
    public static MidiManager.OnDeviceOpenedListener wrap(final MidiInterface.OnDeviceOpenedListener listener) {
        return new MidiManager.OnDeviceOpenedListener() {
            @Override
            public void onDeviceOpened(MidiDevice midiDevice) {
                listener.onDeviceOpened(wrap(midiDevice));
            }
        };
    }

    /**
     * Null in gives null out, so every call site that unwraps a device can pass a null straight
     * through.
     */
    private static MidiInterface.MidiDeviceInterface wrap(final MidiDevice midiDevice) {
        if (midiDevice == null) {
            return null;
        }

        return new MidiInterface.MidiDeviceInterface() {
            @Override
            public MidiInterface.MidiDeviceInfoInterface getInfo() {
                // Info is wrapped anew on each call, so repeated getInfo calls return distinct
                // wrapper objects over the same platform info.
                return wrap(midiDevice.getInfo());
            }

            @Override
            public MidiInterface.MidiInputPortInterface openInputPort(int portNumber) {
                // A null port from the device comes back as null through the port wrap.
                return wrap(midiDevice.openInputPort(portNumber));
            }

            @Override
            public MidiInterface.MidiOutputPortInterface openOutputPort(int portNumber) {
                return wrap(midiDevice.openOutputPort(portNumber));
            }

            @Override
            public void close() throws IOException {
                midiDevice.close();
            }

            @Override
            public int getMTU() {
                // The constant 23 is returned without consulting the device, so it is the same for
                // every device this adapter wraps.
                return 23;
            }
        };
    }

    private static MidiInterface.MidiDeviceInfoInterface wrap(final MidiDeviceInfo midiDeviceInfo) {
        if (midiDeviceInfo == null) {
            return null;
        }

        return new MidiInterface.MidiDeviceInfoInterface() {
            @Override
            public Bundle getProperties() {
                return midiDeviceInfo.getProperties();
            }

            @Override
            public String toString() {
                // Delegating toString keeps the platform description visible in logs and debug
                // output.
                return midiDeviceInfo.toString();
            }
        };
    }

    private static MidiInterface.MidiInputPortInterface wrap(final MidiInputPort midiInputPort) {
        if (midiInputPort == null) {
            return null;
        }

        return new MidiInterface.MidiInputPortInterface() {
            @Override
            public void send(byte[] data, int offset, int count) throws IOException {
                // Bytes, offset and count are forwarded unchanged, with no buffering or splitting
                // in this adapter.
                midiInputPort.send(data, offset, count);
            }

            @Override
            public void close() throws IOException {
                midiInputPort.close();
            }
        };
    }

    private static MidiInterface.MidiOutputPortInterface wrap(final MidiOutputPort midiOutputPort) {
        if (midiOutputPort == null) {
            return null;
        }

        return new MidiInterface.MidiOutputPortInterface() {
            @Override
            public void connect(MidiReceiver midiReceiver) {
                midiOutputPort.connect(midiReceiver);
            }

            @Override
            public void disconnect(MidiReceiver midiReceiver) {
                midiOutputPort.disconnect(midiReceiver);
            }

            @Override
            public void close() throws IOException {
                midiOutputPort.close();
            }
        };
    }

    private static MidiManager.DeviceCallback wrap(final MidiInterface.DeviceCallback deviceCallbacks) {
        return new MidiManager.DeviceCallback() {
            @Override
            public void onDeviceAdded(MidiDeviceInfo midiDeviceInfo) {
                // The base-class handler runs before the app's callback is given the wrapped info.
                super.onDeviceAdded(midiDeviceInfo);

                deviceCallbacks.onDeviceAdded(wrap(midiDeviceInfo));
            }

            @Override
            public void onDeviceRemoved(MidiDeviceInfo midiDeviceInfo) {
                super.onDeviceRemoved(midiDeviceInfo);

                deviceCallbacks.onDeviceRemoved(wrap(midiDeviceInfo));
            }
        };
    }
}
