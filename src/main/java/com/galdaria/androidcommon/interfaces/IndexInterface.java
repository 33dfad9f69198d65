package com.galdaria.androidcommon.interfaces;

// Receives the position index chosen on a stepped control, named by the control's child ID.

public interface IndexInterface {
    void indexChanged(int index, String childID);

    boolean requestCaptureUsingChildID(String childID);

    int getCurrentIndexUsingChildID(String childID);

    void releaseCapture();
}
