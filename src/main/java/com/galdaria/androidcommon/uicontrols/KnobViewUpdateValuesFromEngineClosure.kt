package com.galdaria.androidcommon.uicontrols

import android.os.Handler
import android.util.Log
import com.galdaria.androidcommon.engineInterface.MidiControlManager
import com.galdaria.androidcommon.engineInterface.ParamValueServer
import com.galdaria.jni.ParamValue

/**
 * Reads the knob's current value from the engine and posts the resulting
 * UI refresh to the main looper.
 */
internal class KnobViewUpdateValuesFromEngineClosure(private val knobView: KnobView) : Runnable {

    override fun run() {

        // Only the first param def is read, so paramDefs must be non-null and non-empty or this
        // throws.
        val engineValue = ParamValueServer.sharedInstance().getEngineValue(
            knobView.paramDefs!![0].groupID,
            knobView.paramDefs!![0].paramID,
            ParamValue.ValueType.floatType
        )
        if (engineValue.type === ParamValue.ValueType.floatType) {
            // Set on the calling thread, before the posted UI refresh runs.
            knobView.currentValue = engineValue.f
            // Runs on the UI thread to refresh the knob and control visibility of the
            // MIDI assign view launcher
            Handler(knobView.context.mainLooper).post {
                knobView.processCurrentValue(true)
                val midiControlManager = MidiControlManager.sharedInstance()
                if (midiControlManager.midiAssignModeActive) {
                    knobView.showMidiAssignViewLauncher()
                } else {
                    knobView.hideMidiAssignViewLauncher()
                }
            }
        } else {
            // Any other value type leaves currentValue unchanged and posts no refresh.
            Log.d(
                knobView.classIdentifier,
                "!!!KnobView.updateValuesFromEngine:value type is not expected type Float!!!"
            )
        }
    }
}
