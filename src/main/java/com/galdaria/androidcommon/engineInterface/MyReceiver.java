/*
 * Receives MIDI data from one Bluetooth device, feeds each buffer to the static MidiStateMachine
 * parser, then drains every complete message the parser has queued. For devices the editor library
 * supports, each message goes to the controller as raw sysex bytes. For other devices, control
 * change and program change messages are passed to MidiControlManager with their channel, and
 * other message types are dropped. A flush resets the parser so partial input is discarded.
 */
package com.galdaria.androidcommon.engineInterface;

import android.bluetooth.BluetoothDevice;
import android.media.midi.MidiReceiver;
import android.util.Log;

import java.io.IOException;

class MyReceiver extends MidiReceiver {

    private static final String TAG = "BtleMidiController";

    final BluetoothDevice btDevice;
    private String receiverDeviceName;
    final BtleMidiController controller;

    MyReceiver(BtleMidiController controller, BluetoothDevice bluetoothDevice) {
        this.controller = controller;
        btDevice = bluetoothDevice;
        // The name is read once here and decides the routing of every later onSend call.
        receiverDeviceName = btDevice.getName();
    }

    @Override
    public void onSend(byte[] data, int offset, int count, long timestamp) {
        MidiStateMachine.MidiMessageState state;

        // An out-of-bounds error inside the parser is treated like a parser error, so nothing is
        // drained for this buffer and queued messages wait for the next good one.
        try {
            state = MidiStateMachine.run(data, offset, count, timestamp);
        } catch (ArrayIndexOutOfBoundsException iob) {
            Log.e(TAG, "Caught exception while parsing midi: " + iob.toString());
            state = MidiStateMachine.MidiMessageState.PARSER_ERROR;
        }
        if (state != MidiStateMachine.MidiMessageState.PARSER_ERROR) {
            if (BtleMidiController.isSupportedEdLibDevice(receiverDeviceName)) {
                Byte[] sysExMessage;
                // The loop empties the whole queue, so messages queued by earlier buffers are also
                // sent now.
                while (!MidiStateMachine.messageQueueEmpty()) {
                    // Caution... we're copying Byte to bytes
                    sysExMessage = MidiStateMachine.dequeueMessage();
                    byte midiData[] = new byte[sysExMessage.length];
                    int i = 0;
                    for (byte value : sysExMessage) {
                        midiData[i++] = value;
                    }

                    controller.sendSysexToEditorLib(midiData);
                }
            } else {
                while (!MidiStateMachine.messageQueueEmpty()) {
                    Byte[] midiMessage = MidiStateMachine.dequeueMessage();
                    // Each message is checked on its own; a message shorter than its type needs
                    // throws here and is logged, while the rest of the queue still drains.
                    try {
                        if (MidiStateMachine.isMidiControlChangeStatus(midiMessage[0])) {
                            // The low nibble of the status byte is the channel; for example 0xB3
                            // gives channel 3.
                            int channel = (midiMessage[0] & 0x0f);
                            MidiControlManager.sharedInstance().continuousControllerReceived(channel, midiMessage[1], midiMessage[2]);
                        } else if (MidiStateMachine.isMidiProgramChangeStatus(midiMessage[0])) {
                            int channel = (midiMessage[0] & 0x0f);
                            MidiControlManager.sharedInstance().programChangeReceived(channel, midiMessage[1]);
                        }
                    } catch (ArrayIndexOutOfBoundsException iob) {
                        Log.e(TAG, "Caught exception indexing into midi message buffer: " + iob.toString());
                    }
                }
            }
        }
    }

    @Override
    public void onFlush() throws IOException {
        super.onFlush();
        // Clearing parser state stops bytes of an unfinished message from being joined with data
        // that arrives after the flush.
        MidiStateMachine.reset();
    }
}
