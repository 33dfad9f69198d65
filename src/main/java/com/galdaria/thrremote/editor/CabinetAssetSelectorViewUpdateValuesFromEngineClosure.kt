/*
 * Pulls the cabinet asset and the amp asset engine ID from the shared ParamValueServer and pushes
 * both into a CabinetAssetSelectorView. The two reads happen on the calling thread, and one block
 * posted to the main looper then updates the cabinet image, processes the amp asset ID, and shows
 * or hides the MIDI assign launcher to match MidiControlManager's assign mode.
 */
package com.galdaria.thrremote.editor

import android.os.Handler
import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs
import com.galdaria.androidcommon.engineInterface.MidiControlManager
import com.galdaria.androidcommon.engineInterface.ParamValueServer
import com.galdaria.jni.ParamValue

internal class CabinetAssetSelectorViewUpdateValuesFromEngineClosure(private val view: CabinetAssetSelectorView): Runnable {

    override fun run() {
        val receivedValue = ParamValueServer.sharedInstance().getEngineValue("THRGroupCab",
                EngineInterfaceParamIDs.speakerSimulatorAsset,
                ParamValue.ValueType.stringType)
        val ampAssetEngineIDValue = ParamValueServer.sharedInstance().getEngineValue("THRGroupAmp", EngineInterfaceParamIDs.graphSlot_AssetEngineID,
                ParamValue.ValueType.stringType)

        // Nothing is posted or logged unless both reads return non-null; no value type check is
        // made, so each string field is passed on as returned.
        if ((receivedValue != null) && (ampAssetEngineIDValue != null)) {
            // UI updates must run on the main thread
            val mainLooper = view.context.mainLooper
            val handler = Handler(mainLooper)
            // Both view updates run in one posted block, so the cabinet image and the amp asset
            // processing apply together.
            handler.post {
                view.updateCabinetImageForCabinetAssetEngineID(receivedValue.s)
                view.processAmpAssetEngineID(ampAssetEngineIDValue.s)
                val midiControlManager = MidiControlManager.sharedInstance()

                if (midiControlManager.midiAssignModeActive) {
                    view.showMidiAssignViewLauncher()
                } else {
                    view.hideMidiAssignViewLauncher()
                }
            }
        }
    }
}
