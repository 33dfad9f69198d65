/*
 * Fetches a slot's asset ID and enabled state from the engine and applies them to a
 * KnobGraphSlotEditorView on the main thread. It also refreshes the view's MIDI assign launchers
 * from the global assign mode. The view's groupID selects which slot is read.
 */
package com.galdaria.androidcommon.grapheditor.graphslot

import android.os.Handler
import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs
import com.galdaria.androidcommon.engineInterface.MidiControlManager
import com.galdaria.androidcommon.engineInterface.ParamValueServer
import com.galdaria.jni.ParamValue

internal class KnobGraphSlotEditorViewUpdateValuesFromEngineClosure(
        val view : KnobGraphSlotEditorView
    ) : Runnable {

    override fun run() {

        // The engine reads run on whatever thread calls run(); only the view updates below are
        // posted to the main looper.
        val theAsset = ParamValueServer.sharedInstance().getEngineValue(
                view.groupID,
                EngineInterfaceParamIDs.graphSlot_AssetEngineID,
                ParamValue.ValueType.stringType)

        val theEnabledValue = ParamValueServer.sharedInstance().getEngineValue(
                view.groupID,
                EngineInterfaceParamIDs.graphSlot_EnabledState,
                ParamValue.ValueType.boolType)

        // If either engine value is missing, nothing is posted and the view keeps its current
        // state.
        if (theAsset != null && theEnabledValue != null) {
            // apply the engine values on the main thread
            Handler(view.context.mainLooper).post {
                view.processAssetEngineID(theAsset.s)

                // When this flag is off, the fetched enabled value is simply ignored.
                if (view.slotEnabledParamDeterminesEnabledState)
                {
                    view.processSlotEnabledValue(theEnabledValue.b)
                }

                // ask MIDI control manager for status
                val midiControlManager = MidiControlManager.sharedInstance()
                // Launcher visibility follows assign mode on every run, so leaving assign mode
                // hides them on the next update.
                if (midiControlManager.midiAssignModeActive)
                {
                    view.showMidiAssignViewLaunchers()
                }
                else
                {
                    view.hideMidiAssignViewLaunchers()
                }
            }
        }

    }
}
