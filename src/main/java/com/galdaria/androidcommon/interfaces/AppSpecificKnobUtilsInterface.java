package com.galdaria.androidcommon.interfaces;

import android.content.Context;

import com.galdaria.androidcommon.uicontrols.KnobEngineData;
import com.galdaria.androidcommon.uicontrols.KnobView;

import java.util.List;

// Lets the app create and configure the knobs of the shared asset param editor.

public interface AppSpecificKnobUtilsInterface {
    KnobView createKnob(Context context, String assetEngineID);

    // stepPositions, knobEngineData and indexInterface may be null
    void configureKnob(Context context, KnobView knob, int knobValueIndicatorSize, int knobImageSize, List<Float> stepPositions, KnobEngineData knobEngineData, IndexInterface indexInterface, boolean allowMidiControl);
}
