/*
 * Holds shared constants for the engine interface (connection states, the device family substring,
 * the minimum firmware version) and logs byte messages as comma-separated hex at debug level.
 */
package com.galdaria.androidcommon.engineInterface;

import android.util.Log;

import java.util.List;

public class EngineInterfaceDefines {

    private static final Boolean PRINT_STRING_DATA = false;

    public static final int MIN_SUPPORTED_FIRMWARE_VERSION = 0;

    public enum ConnectionState {CONNECTING, CONNECTED, DISCONNECTING, DISCONNECTED };

    public static final String deviceFamilySubString = "THR";

    private static final String TAG = "EngineInterfaceDefines";


    /**
     * Logs each array as its own line, all under the same name.
     */
    public static void dumpSysEx(String name, List<byte[]> messages) {
        for (byte[] data : messages ) {
            EngineInterfaceDefines.dumpSysEx(name, data);
        }
    }

    public static void dumpSysEx(String name, byte[] data) {
        String message;
        int i = data.length;

        message = name + ": ";

        if (i == 0) {
            message += " (zero length message)";
        } else {
            StringBuilder s = new StringBuilder();
            for (byte b : data)
            {
                // Bytes above 127 get a "(byte)" prefix so the output reads as Java byte literals;
                // for example a byte of -16 masks to 240 and is printed as "(byte)0xF0, ".
                if ((b & 0xFF) > 127) {
                    s.append(String.format("(byte)0x%02X, ", b));
                } else {
                    s.append(String.format("0x%02X, ", b));
                }
            }

            message += s.toString();
        }
        Log.d(TAG, message);

        // Off while the constant is false, so only the hex line is logged.
        if (PRINT_STRING_DATA)
            Log.d(TAG, name + ": "+ data.toString());
    }
}
