package com.galdaria.androidcommon.engineInterface;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/*
    Parses the MIDI byte stream received from a device into whole messages and queues them.
    A message may be split across several runs. Channel messages keep their running status
    (a queued message always starts with its status byte), system real-time bytes are queued
    as one-byte messages wherever they arrive, and a sysex is queued from F0 through F7.
*/

public class MidiStateMachine {
    public enum MidiMessageState {
        WAITING_FOR_STATUS,
        WAITING_FOR_DATA,
        RECEIVING_SYSEX,
        PARSER_ERROR
    }

    private static final int SYSEX_START = 0xf0;
    private static final int SYSEX_END = 0xf7;
    private static final int FIRST_REAL_TIME_STATUS = 0xf8;

    private static final ArrayDeque<Byte[]> messageQueue = new ArrayDeque<Byte[]>();
    private static final List<Byte> currentMessage = new ArrayList<Byte>();

    private static MidiMessageState state = MidiMessageState.WAITING_FOR_STATUS;
    private static int runningStatus = 0;  // 0 = none
    private static int dataBytesExpected = 0;

    // Don't allow instantiation
    private MidiStateMachine() {
    }

    // Returns PARSER_ERROR if the data held a byte that belongs to no message; the rest is still parsed
    public static synchronized MidiMessageState run(byte[] data, int offset, int count, long timestamp) {
        boolean error = false;

        for (int i = offset; i < offset + count; i++) {
            int b = data[i] & 0xff;

            if (b >= FIRST_REAL_TIME_STATUS) {
                messageQueue.add(new Byte[] { data[i] });
            }
            else if (b == SYSEX_START) {
                startMessage(b, 0);
                state = MidiMessageState.RECEIVING_SYSEX;
                runningStatus = 0;
            }
            else if (b == SYSEX_END) {
                if (state == MidiMessageState.RECEIVING_SYSEX) {
                    currentMessage.add(data[i]);
                    queueCurrentMessage();
                }
                else {
                    error = true;
                }
                state = MidiMessageState.WAITING_FOR_STATUS;
            }
            else if (b >= 0x80) {
                // Any other status byte ends an unfinished message, sysex included
                runningStatus = (b < SYSEX_START) ? b : 0;
                startMessage(b, dataByteCount(b));
                if (dataBytesExpected == 0) {
                    queueCurrentMessage();
                }
            }
            else if (state == MidiMessageState.RECEIVING_SYSEX) {
                currentMessage.add(data[i]);
            }
            else if (state == MidiMessageState.WAITING_FOR_DATA) {
                currentMessage.add(data[i]);
                if (--dataBytesExpected == 0) {
                    queueCurrentMessage();
                }
            }
            else if (runningStatus != 0) {
                startMessage(runningStatus, dataByteCount(runningStatus) - 1);
                currentMessage.add(data[i]);
                if (dataBytesExpected == 0) {
                    queueCurrentMessage();
                }
            }
            else {
                error = true;
            }
        }

        return error ? MidiMessageState.PARSER_ERROR : state;
    }

    public static synchronized boolean messageQueueEmpty() {
        return messageQueue.isEmpty();
    }

    // Returns null if the queue is empty
    public static synchronized Byte[] dequeueMessage() {
        return messageQueue.poll();
    }

    public static boolean isMidiControlChangeStatus(Byte status) {
        return (status & 0xf0) == 0xb0;
    }

    public static boolean isMidiProgramChangeStatus(Byte status) {
        return (status & 0xf0) == 0xc0;
    }

    public static synchronized void reset() {
        messageQueue.clear();
        currentMessage.clear();
        state = MidiMessageState.WAITING_FOR_STATUS;
        runningStatus = 0;
        dataBytesExpected = 0;
    }

    ////////////////////////////////////////////////////////////////////////
    //////////////// private methods
    ////////////////////////////////////////////////////////////////////////

    // The data bytes that follow a status byte other than sysex and real-time
    private static int dataByteCount(int status) {
        switch (status & 0xf0) {
            case 0xc0: // program change
            case 0xd0: // channel pressure
                return 1;
            case 0xf0:
                if (status == 0xf1 || status == 0xf3) { // MTC quarter frame, song select
                    return 1;
                }
                return (status == 0xf2) ? 2 : 0; // song position
            default:
                return 2;
        }
    }

    private static void startMessage(int status, int dataBytes) {
        currentMessage.clear();
        currentMessage.add((byte) status);
        dataBytesExpected = dataBytes;
        state = (dataBytes > 0) ? MidiMessageState.WAITING_FOR_DATA : MidiMessageState.WAITING_FOR_STATUS;
    }

    private static void queueCurrentMessage() {
        messageQueue.add(currentMessage.toArray(new Byte[0]));
        currentMessage.clear();
        state = MidiMessageState.WAITING_FOR_STATUS;
    }
}
