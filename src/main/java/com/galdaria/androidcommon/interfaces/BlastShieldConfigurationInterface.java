package com.galdaria.androidcommon.interfaces;

// The overlay that blocks the UI while the app is busy (syncing, loading, updating firmware).

public interface BlastShieldConfigurationInterface {
    void cancel();

    void configure(int backgroundColor, int reasonTextColor, int heroShotResourceID);

    void configureForInfiniteMode(String reason);

    void configureForManualProgressMode(String reason);

    void setPercentComplete(int percentComplete);
}
