/*
 * Opens a simulated BLE-MIDI peripheral through CustomMidiManager and records every message
 * delivered on output port 0. Each record holds the message's timestamp and bytes. Packets sent by
 * the peripheral check the incoming parsing. Packets written to it check how outgoing sysex is
 * split by MTU.
 */
package com.galdaria.androidcommon.engineInterface.custommidioverble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.galdaria.androidcommon.engineInterface.MidiInterface;
import com.galdaria.thrdevice.BleMidiPeripheral;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// The BLE-MIDI packet rules, through the manager as BtleMidiController opens and uses a device
@RunWith(RobolectricTestRunner.class)
public class CustomMidiManagerTest {
    private BleMidiPeripheral peripheral;
    private MidiInterface.MidiDeviceInterface device;
    private final List<String> received = new ArrayList<>();

    /**
     * The opened device arrives through the given main-looper Handler, so idle() must run before
     * device is set and its port can be connected.
     */
    private void open(int deviceMaxMtu) {
        peripheral = new BleMidiPeripheral("00:11:22:33:44:55", "LE_THRII", deviceMaxMtu);
        new CustomMidiManager(RuntimeEnvironment.getApplication()).openBluetoothDevice(peripheral.device,
                openedDevice -> device = openedDevice, new Handler(Looper.getMainLooper()));
        shadowOf(Looper.getMainLooper()).idle();
        device.openOutputPort(0).connect(new MidiInterface.MidiReceiver() {
            @Override
            public void onSend(byte[] data, int count, long timestamp) {
                // Only the first count bytes are kept. Arrays.toString prints signed bytes, so
                // 0xB0 appears as -80 and 0xF8 as -8.
                received.add(timestamp + ":" + Arrays.toString(Arrays.copyOf(data, count)));
            }
        });
    }

    /**
     * The int-to-byte casts let 0x80 and above be written as plain literals.
     */
    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    @Test
    public void incomingPacketsDropHeaderAndTimestampBytesAndKeepRunningStatus() {
        open(517);
        // timestamp 1:5 CC, the same CC's running status without and with a timestamp, a clock tick, a program change
        peripheral.sendPacket(bytes(0x81, 0x85, 0xB0, 7, 100, 8, 90, 0x86, 10, 20, 0x87, 0xF8, 0x88, 0xC1, 5));
        // the low 7 bits wrap within the packet: the high part goes up by one
        peripheral.sendPacket(bytes(0x81, 0xFF, 0x90, 60, 100, 0x82, 0x80, 60, 0));

        // The header's low 6 bits give the high part of the timestamp, and each timestamp byte
        // gives the low 7 bits. So 0x81 and 0x85 give 1*128+5 = 133, and 0x81 and 0xFF give 255.
        // The next low part, 0x82 & 0x7F = 2, is below 127, so the high part becomes 2 and the
        // result is 2*128+2 = 258.
        assertEquals(Arrays.asList("133:[-80, 7, 100]", "133:[-80, 8, 90]", "134:[-80, 10, 20]", "135:[-8]", "136:[-63, 5]",
                "255:[-112, 60, 100]", "258:[-128, 60, 0]"), received);
    }

    @Test
    public void incomingSysexSpansPacketsAroundRealTimeMessages() {
        open(517);
        peripheral.sendPacket(bytes(0x80, 0x81, 0xF0, 0x43, 0x10));
        peripheral.sendPacket(bytes(0x80, 0x20, 0x82, 0xF8, 0x30, 0x83, 0xF7));

        // The clock tick is delivered at 2, before the sysex it interrupts. The sysex is delivered
        // whole only at F7, with F7's timestamp of 3. The 0x20 after the second header is taken as
        // sysex data, not as a timestamp.
        assertEquals(Arrays.asList("2:[-8]", "3:[-16, 67, 16, 32, 48, -9]"), received);
    }

    @Test
    public void outgoingSysexIsFramedIntoPacketsNoLargerThanTheMtuAllows() throws Exception {
        // An MTU of 23 leaves 20 bytes per packet, as the packet sizes asserted below show.
        open(23);
        // The message is 40 bytes: F0, the data bytes 1 to 38, and F7.
        byte[] sysex = new byte[40];
        for (int i = 1; i < 39; i++) {
            sysex[i] = (byte) i;
        }
        sysex[0] = (byte) 0xF0;
        sysex[39] = (byte) 0xF7;

        device.openInputPort(0).send(sysex, 0, sysex.length);

        assertEquals(23, device.getMTU());
        List<byte[]> packets = peripheral.packetsWritten;
        // 20 + 20 + 5 bytes of packets carry the 40 message bytes plus the framing bytes.
        assertEquals(3, packets.size());
        byte header = packets.get(0)[0];
        byte timestamp = packets.get(0)[1];
        // The header has bit 7 set and bit 6 clear, and the timestamp byte has bit 7 set.
        assertEquals(0x80, header & 0xC0);
        assertEquals(0x80, timestamp & 0x80);
        // header, timestamp, F0 and 17 data bytes; header and 19 data bytes; header, 2 data bytes, timestamp, F7
        assertArrayEquals(bytes(header, timestamp, 0xF0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17), packets.get(0));
        // A continuation packet repeats the header but has no timestamp byte before its data.
        assertArrayEquals(bytes(header, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36), packets.get(1));
        // F7 gets its own timestamp byte, the same value as the first packet's.
        assertArrayEquals(bytes(header, 37, 38, timestamp, 0xF7), packets.get(2));
    }
}
