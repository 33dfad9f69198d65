package com.galdaria.thrdevice;

/*
    Stand-in for a plain Bluetooth LE MIDI controller (a foot pedal named "BT Pedal"), the kind the app's
    MIDI control takes control changes and program changes from. Each message goes to the app as one BLE-MIDI
    packet: header byte, timestamp byte, status and data.
*/
public class BleMidiPedal extends BleMidiPeripheral {

    public BleMidiPedal(String address) {
        super(address, "BT Pedal", 23);
    }

    public void sendControlChange(int channel, int controller, int value) {
        byte[] time = timestamp();
        sendPacket(time[0], time[1], (byte) (0xB0 | channel), (byte) controller, (byte) value);
    }

    public void sendProgramChange(int channel, int program) {
        byte[] time = timestamp();
        sendPacket(time[0], time[1], (byte) (0xC0 | channel), (byte) program);
    }
}
