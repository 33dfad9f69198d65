package com.galdaria.jni;

// The engine's return codes: 0 is success, errors are negative.

public final class L6Err {
    public static boolean success(int err) {
        return err >= 0;
    }

    public static boolean fail(int err) {
        return err < 0;
    }
}
