package com.galdaria.androidcommon.interfaces;

import android.content.Context;

// What the views ask of the activity that hosts them.

public interface ActivityInterface {
    void showAlert(String title, String message);

    void postToast(String message, boolean shortDuration);

    boolean bluetoothPermissionsWereGiven();

    Context getAlertContext();
}
