// Replaces the jp.kshoji.driver.midi USB-MIDI host driver library (which can't be had), written
// from the app's callers (UsbMidiController) with only the members they use: it watches the USB
// devices, opens each device's USB-MIDI streaming interfaces (R.xml.device_filter) and reports
// the devices and the MIDI events they send.
package jp.kshoji.driver.midi.util;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.XmlResourceParser;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.kshoji.driver.midi.R;
import jp.kshoji.driver.midi.device.MidiInputDevice;
import jp.kshoji.driver.midi.device.MidiOutputDevice;

public abstract class UsbMidiDriver {

    private static final String TAG = "UsbMidiDriver";
    private static final String ACTION_USB_PERMISSION = "jp.kshoji.driver.midi.USB_PERMISSION";

    private final Context context;
    private final UsbManager usbManager;

    // the opened devices: connection, then their input and output devices
    private final Map<UsbDevice, List<Object>> openedDevices = new HashMap<>();

    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device == null) {
                return;
            }
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
                detach(device);
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())
                    || intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                attach(device);
            }
        }
    };

    public UsbMidiDriver(Context context) {
        this.context = context;
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    public final void open() {
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(ACTION_USB_PERMISSION);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(usbReceiver, filter);
        }
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            attach(device);
        }
    }

    public final void close() {
        context.unregisterReceiver(usbReceiver);
        for (UsbDevice device : new ArrayList<>(openedDevices.keySet())) {
            detach(device);
        }
    }

    private void attach(UsbDevice device) {
        if (openedDevices.containsKey(device)) {
            return;
        }
        List<Object> opened = new ArrayList<>();
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (!matchesDeviceFilter(usbInterface)) {
                continue;
            }
            if (!usbManager.hasPermission(device)) {
                Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
                usbManager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE));
                return;
            }
            if (opened.isEmpty()) {
                UsbDeviceConnection connection = usbManager.openDevice(device);
                if (connection == null) {
                    return;
                }
                opened.add(connection);
            }
            UsbDeviceConnection connection = (UsbDeviceConnection) opened.get(0);
            if (!connection.claimInterface(usbInterface, true)) {
                continue;
            }
            for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(e);
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    continue;
                }
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    opened.add(new MidiInputDevice(device, connection, endpoint, this));
                } else {
                    opened.add(new MidiOutputDevice(device, connection, endpoint));
                }
            }
        }
        if (opened.isEmpty()) {
            return;
        }
        openedDevices.put(device, opened);
        onDeviceAttached(device);
        for (Object port : opened) {
            if (port instanceof MidiInputDevice) {
                onMidiInputDeviceAttached((MidiInputDevice) port);
            } else if (port instanceof MidiOutputDevice) {
                onMidiOutputDeviceAttached((MidiOutputDevice) port);
            }
        }
    }

    private void detach(UsbDevice device) {
        List<Object> opened = openedDevices.remove(device);
        if (opened == null) {
            return;
        }
        UsbDeviceConnection connection = (UsbDeviceConnection) opened.get(0);
        for (Object port : opened) {
            if (port instanceof MidiInputDevice) {
                ((MidiInputDevice) port).stop();
                onMidiInputDeviceDetached((MidiInputDevice) port);
            } else if (port instanceof MidiOutputDevice) {
                onMidiOutputDeviceDetached((MidiOutputDevice) port);
            }
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            connection.releaseInterface(device.getInterface(i));
        }
        connection.close();
        onDeviceDetached(device);
    }

    // the USB-MIDI streaming interfaces are the ones res/xml/device_filter.xml names (class, subclass)
    private boolean matchesDeviceFilter(UsbInterface usbInterface) {
        XmlResourceParser parser = context.getResources().getXml(R.xml.device_filter);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // This stub compares only an interface's class and subclass and ignores the
                // vendor-id and product-id attributes, while the library's device filter also
                // matches devices by vendor and product ID.
                if (event == XmlPullParser.START_TAG && "usb-device".equals(parser.getName())
                        && parser.getAttributeIntValue(null, "class", -1) == usbInterface.getInterfaceClass()
                        && parser.getAttributeIntValue(null, "subclass", -1) == usbInterface.getInterfaceSubclass()) {
                    return true;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "device_filter: " + e.getMessage());
        } finally {
            parser.close();
        }
        return false;
    }

    public abstract void onDeviceAttached(UsbDevice usbDevice);

    public abstract void onDeviceDetached(UsbDevice usbDevice);

    public abstract void onMidiInputDeviceAttached(MidiInputDevice midiInputDevice);

    public abstract void onMidiOutputDeviceAttached(MidiOutputDevice midiOutputDevice);

    public abstract void onMidiInputDeviceDetached(MidiInputDevice midiInputDevice);

    public abstract void onMidiOutputDeviceDetached(MidiOutputDevice midiOutputDevice);

    public abstract void onMidiMiscellaneousFunctionCodes(MidiInputDevice sender, int cable, int byte1, int byte2, int byte3);

    public abstract void onMidiCableEvents(MidiInputDevice sender, int cable, int byte1, int byte2, int byte3);

    public abstract void onMidiSystemExclusive(MidiInputDevice sender, int cable, byte[] systemExclusive);

    public abstract void onMidiSystemCommonMessage(MidiInputDevice sender, int cable, byte[] bytes);

    public abstract void onMidiSingleByte(MidiInputDevice sender, int cable, int byte1);

    public abstract void onMidiNoteOn(MidiInputDevice sender, int cable, int channel, int note, int velocity);

    public abstract void onMidiNoteOff(MidiInputDevice sender, int cable, int channel, int note, int velocity);

    public abstract void onMidiPolyphonicAftertouch(MidiInputDevice sender, int cable, int channel, int note, int pressure);

    public abstract void onMidiControlChange(MidiInputDevice sender, int cable, int channel, int function, int value);

    public abstract void onMidiProgramChange(MidiInputDevice sender, int cable, int channel, int program);

    public abstract void onMidiChannelAftertouch(MidiInputDevice sender, int cable, int channel, int pressure);

    public abstract void onMidiPitchWheel(MidiInputDevice sender, int cable, int channel, int amount);

    public abstract void onMidiActiveSensing(MidiInputDevice sender, int cable);

    public abstract void onMidiReset(MidiInputDevice sender, int cable);

    public abstract void onMidiSongPositionPointer(MidiInputDevice sender, int cable, int position);

    public abstract void onMidiSongSelect(MidiInputDevice sender, int cable, int song);

    public abstract void onMidiTuneRequest(MidiInputDevice sender, int cable);

    public abstract void onMidiTimingClock(MidiInputDevice sender, int cable);

    public abstract void onMidiStart(MidiInputDevice sender, int cable);

    public abstract void onMidiContinue(MidiInputDevice sender, int cable);

    public abstract void onMidiStop(MidiInputDevice sender, int cable);

    public abstract void onMidiTimeCodeQuarterFrame(MidiInputDevice sender, int cable, int timing);
}
