/*
 * Saves the current preset into a device slot from a worker thread, then posts back to the main
 * thread to close the blast shield and show either a failure alert or a success toast.
 */
package com.galdaria.thrremote.editor

import android.os.Handler

import com.galdaria.androidcommon.engineInterface.EngineInterfaceError
import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs
import com.galdaria.androidcommon.engineInterface.ParamValueServer
import com.galdaria.jni.ParamValue

/**
 * index is sent to the engine as the slot value, while deviceIndex is only the label in the
 * success toast.
 */
class THRToolbarViewSavePresetToDeviceAtIndexClosure
(private val toolbar: THRToolbarView, private val index: Int, private val deviceIndex: String) : Thread()
{
    // Must be launched with start(); calling run directly would block the caller until the save
    // command returns.
    override fun run()
    {
        super.run()

        val response = ParamValueServer.sharedInstance().setParamValue(EngineInterfaceParamIDs.deviceCommand, EngineInterfaceParamIDs.saveCurrentPresetToDeviceAtIndex, ParamValue(index))

        Handler(toolbar.context.mainLooper).post {

            // The shield is cancelled before either outcome is reported, so it closes on success
            // and failure alike.
            toolbar.blastShieldConfigurationInterface?.cancel()

            if (EngineInterfaceError.success != response)
            {
                toolbar.activityInterface?.showAlert("Save to Device Failure", "Failed to save the current preset to the device. Please try again.")
            }
            else
            {
                toolbar.activityInterface?.postToast("Preset saved to THR Slot " + deviceIndex, true)
            }
        }
    }
}
