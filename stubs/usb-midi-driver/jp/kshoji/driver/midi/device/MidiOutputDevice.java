// Replaces the jp.kshoji.driver.midi USB-MIDI host driver library (which can't be had), written
// from the app's callers: a USB-MIDI output, the bulk OUT endpoint of an opened device.
package jp.kshoji.driver.midi.device;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import java.io.ByteArrayOutputStream;

public final class MidiOutputDevice {

    private final UsbDevice usbDevice;
    private final UsbDeviceConnection connection;
    private final UsbEndpoint outputEndpoint;

    public MidiOutputDevice(UsbDevice usbDevice, UsbDeviceConnection connection, UsbEndpoint outputEndpoint) {
        this.usbDevice = usbDevice;
        this.connection = connection;
        this.outputEndpoint = outputEndpoint;
    }

    public String getProductName() {
        return usbDevice.getProductName();
    }

    // USB-MIDI event packets: code index 4 for three bytes that start or continue the message,
    // 5, 6 or 7 for the last one, two or three bytes; the cable number in the high nibble
    public void sendMidiSystemExclusive(int cable, byte[] systemExclusive) {
        ByteArrayOutputStream packets = new ByteArrayOutputStream();
        for (int i = 0; i < systemExclusive.length; i += 3) {
            int left = systemExclusive.length - i;
            packets.write((cable & 0xf) << 4 | (left > 3 ? 4 : 4 + left));
            for (int j = 0; j < 3; j++) {
                packets.write(j < left ? systemExclusive[i + j] : 0);
            }
        }
        byte[] bytes = packets.toByteArray();
        synchronized (this) {
            connection.bulkTransfer(outputEndpoint, bytes, bytes.length, 1000);
        }
    }
}
