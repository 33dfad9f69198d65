package com.galdaria.thrdevice;

import java.io.ByteArrayOutputStream;

/*
    Stand-in for the THR-II amp's Bluetooth LE side: the "LE_THRII" device the app's scan finds. It carries
    the engine's system exclusive messages, which reach it in BLE-MIDI packets, to the amp (ThrAmp, which
    the engine stand-in created) and sends the amp's answers back in BLE-MIDI packets of at most MTU - 3
    bytes. It accepts an MTU of up to 87 (THR_FW_BYTE_COUNT_MTU_MAX in BtleMidiController).
*/
public class ThrBleDevice extends BleMidiPeripheral {

    private final ByteArrayOutputStream sysex = new ByteArrayOutputStream();

    public ThrBleDevice(String address) {
        super(address, "LE_THRII", 87);
    }

    // After the header, a byte with bit 7 set is a timestamp unless it follows one
    @Override
    protected void packetWritten(byte[] packet) {
        boolean afterTimestamp = false;
        for (int i = 1; i < packet.length; i++) {
            if ((packet[i] & 0x80) != 0 && !afterTimestamp) {
                afterTimestamp = true;
                continue;
            }
            afterTimestamp = false;
            sysex.write(packet[i]);
            if (packet[i] == (byte) 0xF7) {
                final byte[] answer = ThrAmp.sharedInstance().receive(sysex.toByteArray());
                sysex.reset();
                if (answer != null) {
                    radio.post(() -> sendSysex(answer));
                }
            }
        }
    }

    private void sendSysex(byte[] message) {
        byte[] time = timestamp();
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        packet.write(time[0]);
        for (byte b : message) {
            boolean isStatus = (b & 0x80) != 0;
            if (packet.size() + (isStatus ? 2 : 1) > mtu - 3) {
                sendPacket(packet.toByteArray());
                packet.reset();
                packet.write(time[0]);
            }
            if (isStatus) {
                packet.write(time[1]);
            }
            packet.write(b);
        }
        sendPacket(packet.toByteArray());
    }
}
