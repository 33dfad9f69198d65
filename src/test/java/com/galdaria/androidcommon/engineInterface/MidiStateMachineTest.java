/*
 * Unit tests of MidiStateMachine's static byte parser. run feeds it a span of bytes, returns the
 * state after the last byte and queues each complete message; dequeueAll drains the queue as hex
 * strings. The parser keeps its state between runs, so a message may span several runs, and setUp
 * resets that state before each test.
 */
package com.galdaria.androidcommon.engineInterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galdaria.androidcommon.engineInterface.MidiStateMachine.MidiMessageState;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class MidiStateMachineTest {
    @Before
    public void setUp() {
        MidiStateMachine.reset();
    }

    private static MidiMessageState run(int... bytes) {
        // One padding byte before and one after the message check that run reads only the given
        // offset and length.
        byte[] data = new byte[bytes.length + 2];
        for (int i = 0; i < bytes.length; i++) {
            data[i + 1] = (byte) bytes[i];
        }
        return MidiStateMachine.run(data, 1, bytes.length, 0);
    }

    private static List<String> dequeueAll() {
        List<String> messages = new ArrayList<String>();
        while (!MidiStateMachine.messageQueueEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Byte b : MidiStateMachine.dequeueMessage()) {
                // Masking with 0xff prints bytes above 0x7F as unsigned values, so B1 appears
                // instead of a negative number.
                sb.append(String.format("%02X ", b & 0xff));
            }
            messages.add(sb.toString().trim());
        }
        return messages;
    }

    @Test
    public void channelMessagesKeepRunningStatusAcrossRunsAndLetRealTimeBytesThrough() {
        // B1 07 40 completes a message; the last 07 then starts a new one under running status, so
        // the run ends waiting for its value.
        assertEquals(MidiMessageState.WAITING_FOR_DATA, run(0xB1, 0x07, 0x40, 0x07));
        // F8 is a real-time byte and is queued alone at once. 41 then completes B1 07 41. C2 takes
        // one data byte, so 06 forms a second program change.
        run(0xF8, 0x41, 0xC2, 0x05, 0x06);

        assertArrayEquals(new String[] {"B1 07 40", "F8", "B1 07 41", "C2 05", "C2 06"}, dequeueAll().toArray());
        assertTrue(MidiStateMachine.isMidiControlChangeStatus((byte) 0xB1));
        assertTrue(MidiStateMachine.isMidiProgramChangeStatus((byte) 0xC2));
    }

    @Test
    public void sysexIsQueuedWholeFromStartToEndAcrossRuns() {
        // A sysex is held until it ends, so nothing is queued yet.
        assertEquals(MidiMessageState.RECEIVING_SYSEX, run(0xF0, 0x43, 0x7D));
        assertTrue(MidiStateMachine.messageQueueEmpty());
        // The real-time FE inside the sysex is queued first and not stored in it. 10 is added, and
        // F7 ends the sysex and queues it whole.
        assertEquals(MidiMessageState.WAITING_FOR_STATUS, run(0xFE, 0x10, 0xF7));
        // A status byte ends an unfinished sysex, which is dropped
        run(0xF0, 0x01, 0xB0, 0x01, 0x02);

        assertArrayEquals(new String[] {"FE", "F0 43 7D 10 F7", "B0 01 02"}, dequeueAll().toArray());
    }

    @Test
    public void bytesOutsideAnyMessageAreParserErrors() {
        // A data byte with no status makes the run return PARSER_ERROR, yet parsing goes on and C0
        // 01 is still queued; an F7 with no sysex open is also an error.
        assertEquals(MidiMessageState.PARSER_ERROR, run(0x10, 0xC0, 0x01));
        assertEquals(MidiMessageState.PARSER_ERROR, run(0xF7));
        // A system common message ends the running status
        assertEquals(MidiMessageState.PARSER_ERROR, run(0xB0, 0x01, 0x02, 0xF3, 0x04, 0x05));

        // F3 takes one data byte, so 05 has no status left to belong to and is the error.
        assertArrayEquals(new String[] {"C0 01", "B0 01 02", "F3 04"}, dequeueAll().toArray());
    }
}
