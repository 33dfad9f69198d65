package com.galdaria.androidcommon.interfaces;

// What the editor asks of the main container view.

public interface MainContainerInterface {
    void setEditorContainerBackgroundColor(int color);

    void configureBlastShieldGraphics(int backgroundColor, int reasonTextColor, int heroShotResourceID);
}
