// Replaces the jp.kshoji.driver.midi USB-MIDI host driver library (which can't be had), written
// from the app's callers: a USB-MIDI input, the bulk IN endpoint of an opened device. A thread
// reads its USB-MIDI event packets and hands each message to the driver's callbacks.
package jp.kshoji.driver.midi.device;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbRequest;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import jp.kshoji.driver.midi.util.UsbMidiDriver;

public final class MidiInputDevice {

    private final UsbDevice usbDevice;
    private final UsbDeviceConnection connection;
    private final UsbMidiDriver driver;
    private final UsbRequest request = new UsbRequest();
    private final ByteArrayOutputStream[] systemExclusives = new ByteArrayOutputStream[16];
    private volatile boolean running = true;

    public MidiInputDevice(UsbDevice usbDevice, UsbDeviceConnection connection, UsbEndpoint inputEndpoint, UsbMidiDriver driver) {
        this.usbDevice = usbDevice;
        this.connection = connection;
        this.driver = driver;
        request.initialize(connection, inputEndpoint);
        ByteBuffer buffer = ByteBuffer.allocate(inputEndpoint.getMaxPacketSize());
        Thread thread = new Thread(() -> read(buffer), "MidiInputDevice " + usbDevice.getDeviceName());
        thread.setDaemon(true);
        thread.start();
    }

    public String getProductName() {
        return usbDevice.getProductName();
    }

    public void stop() {
        running = false;
        request.close();
    }

    private void read(ByteBuffer buffer) {
        try {
            while (running && request.queue(buffer) && connection.requestWait() == request) {
                for (int i = 0; i + 3 < buffer.position(); i += 4) {
                    receivePacket(buffer.get(i) & 0xff, buffer.get(i + 1) & 0xff, buffer.get(i + 2) & 0xff, buffer.get(i + 3) & 0xff);
                }
                buffer.clear();
            }
        } catch (IllegalStateException e) {
            // the request was closed while waiting: the device is gone
        }
    }

    // one USB-MIDI event packet: cable number (high nibble) and code index number (low nibble), then 3 MIDI bytes
    private void receivePacket(int header, int byte1, int byte2, int byte3) {
        int cable = header >> 4;
        int channel = byte1 & 0xf;
        switch (header & 0xf) {
            case 0x0:
                driver.onMidiMiscellaneousFunctionCodes(this, cable, byte1, byte2, byte3);
                break;
            case 0x1:
                driver.onMidiCableEvents(this, cable, byte1, byte2, byte3);
                break;
            case 0x2:
            case 0x3:
                if (byte1 == 0xf1) {
                    driver.onMidiTimeCodeQuarterFrame(this, cable, byte2);
                } else if (byte1 == 0xf2) {
                    driver.onMidiSongPositionPointer(this, cable, byte2 | byte3 << 7);
                } else if (byte1 == 0xf3) {
                    driver.onMidiSongSelect(this, cable, byte2);
                } else {
                    driver.onMidiSystemCommonMessage(this, cable, (header & 0xf) == 0x2
                            ? new byte[]{(byte) byte1, (byte) byte2} : new byte[]{(byte) byte1, (byte) byte2, (byte) byte3});
                }
                break;
            case 0x4:
                systemExclusive(cable, 3, false, byte1, byte2, byte3);
                break;
            case 0x5:
                if (byte1 == 0xf7 && systemExclusives[cable] != null) {
                    systemExclusive(cable, 1, true, byte1, byte2, byte3);
                } else if (byte1 == 0xf6) {
                    driver.onMidiTuneRequest(this, cable);
                } else {
                    driver.onMidiSystemCommonMessage(this, cable, new byte[]{(byte) byte1});
                }
                break;
            case 0x6:
                systemExclusive(cable, 2, true, byte1, byte2, byte3);
                break;
            case 0x7:
                systemExclusive(cable, 3, true, byte1, byte2, byte3);
                break;
            case 0x8:
                driver.onMidiNoteOff(this, cable, channel, byte2, byte3);
                break;
            case 0x9:
                driver.onMidiNoteOn(this, cable, channel, byte2, byte3);
                break;
            case 0xa:
                driver.onMidiPolyphonicAftertouch(this, cable, channel, byte2, byte3);
                break;
            case 0xb:
                driver.onMidiControlChange(this, cable, channel, byte2, byte3);
                break;
            case 0xc:
                driver.onMidiProgramChange(this, cable, channel, byte2);
                break;
            case 0xd:
                driver.onMidiChannelAftertouch(this, cable, channel, byte2);
                break;
            case 0xe:
                driver.onMidiPitchWheel(this, cable, channel, byte2 | byte3 << 7);
                break;
            default:
                if (byte1 == 0xf8) {
                    driver.onMidiTimingClock(this, cable);
                } else if (byte1 == 0xfa) {
                    driver.onMidiStart(this, cable);
                } else if (byte1 == 0xfb) {
                    driver.onMidiContinue(this, cable);
                } else if (byte1 == 0xfc) {
                    driver.onMidiStop(this, cable);
                } else if (byte1 == 0xfe) {
                    driver.onMidiActiveSensing(this, cable);
                } else if (byte1 == 0xff) {
                    driver.onMidiReset(this, cable);
                } else {
                    driver.onMidiSingleByte(this, cable, byte1);
                }
                break;
        }
    }

    // code index 4 starts or continues a system exclusive message, 5, 6 and 7 end it
    private void systemExclusive(int cable, int count, boolean end, int byte1, int byte2, int byte3) {
        if (systemExclusives[cable] == null) {
            systemExclusives[cable] = new ByteArrayOutputStream();
        }
        systemExclusives[cable].write(new byte[]{(byte) byte1, (byte) byte2, (byte) byte3}, 0, count);
        if (end) {
            byte[] message = systemExclusives[cable].toByteArray();
            systemExclusives[cable] = null;
            driver.onMidiSystemExclusive(this, cable, message);
        }
    }
}
