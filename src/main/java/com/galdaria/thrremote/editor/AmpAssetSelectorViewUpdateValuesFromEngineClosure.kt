/*
 * Pulls the current amp settings from the shared ParamValueServer and pushes them into an
 * AmpAssetSelectorView. The amp asset engine ID is read first; if it comes back string-typed, the
 * view is reconfigured for that asset and its MIDI assign launchers are shown or hidden to match
 * MidiControlManager's assign mode. For a view connected to a THR Acoustic, the stereo imager type
 * is then read as an int and applied to the switch and its position indicator buttons. Engine
 * reads happen on whatever thread runs run(), while every view change is posted to the main
 * looper.
 */
package com.galdaria.thrremote.editor

import android.os.Handler
import android.util.Log
import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs
import com.galdaria.androidcommon.engineInterface.MidiControlManager
import com.galdaria.androidcommon.engineInterface.ParamValueServer
import com.galdaria.jni.ParamValue

internal class AmpAssetSelectorViewUpdateValuesFromEngineClosure(private val view: AmpAssetSelectorView) : Runnable {

    override fun run() {
        val value = ParamValueServer.sharedInstance()
                .getEngineValue("THRGroupAmp", EngineInterfaceParamIDs.graphSlot_AssetEngineID,
                        ParamValue.ValueType.stringType)

        // A value of any other type is logged and skipped, and the view keeps its previous asset
        // configuration.
        if (value.type == ParamValue.ValueType.stringType) {
            // UI updates must run on the main thread
            val mainLooper = view.context.mainLooper
            val handler = Handler(mainLooper)
            // The posted block runs later on the main thread, so it applies the value captured at
            // read time and the assign mode current when it runs.
            handler.post {
                view.configureUIForAssetIdentifier(value.s)
                val midiControlManager = MidiControlManager.sharedInstance()

                if (midiControlManager.midiAssignModeActive) {
                    view.showMidiAssignViewLaunchers()
                } else {
                    view.hideMidiAssignViewLaunchers()
                }
            }
        } else {
            Log.d(view.classIdentifier, "!!!AmpAssetSelectorView.updateValuesFromEngine:value type for graphSlot_AssetEngineID is not expected type String!!!")
        }

        // This second read does not depend on the first, so it still happens when the asset ID had
        // the wrong type.
        if (view.isConnectedToTHRAcoustic) {
            val value = ParamValueServer.sharedInstance().getEngineValue("THRGroupStereoImagerAcoustic",
                    "StereoImagerType",
                    ParamValue.ValueType.intType)

            if (value.type == ParamValue.ValueType.intType) {
                // The index must fall in [0, size) of the button list, which must be non-null or
                // the !! throws; with three buttons, 2 is applied while 3 or -1 is only logged.
                if ((value.i >= 0) && (value.i < view.switchPositionIndicatorButtons!!.size)) {
                    val mainLooper = view.context.mainLooper
                    val handler = Handler(mainLooper)
                    handler.post {
                        // The indicator buttons are updated before the switch index, both from the
                        // same captured value.
                        view.processSwitchPositionIndicatorButtonsWithIndex(value.i)
                        view.switchView!!.setSwitchIndex(value.i)
                    }
                } else {
                    Log.d(view.classIdentifier, "!!!AmpAssetSelectorView.updateValuesFromEngine:value StereoImagerType is out of range!!!")
                }
            } else {
                Log.d(view.classIdentifier, "!!!AmpAssetSelectorView.updateValuesFromEngine:value type for StereoImagerType is not expected type Int!!!")
            }
        }
    }
}
