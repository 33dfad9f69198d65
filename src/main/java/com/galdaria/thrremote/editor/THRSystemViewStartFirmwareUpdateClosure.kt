/*
 * Runs as a worker thread that saves a device preset archive to a file in the app cache directory
 * through the parameter server. It then hands the result to the main thread. If the save failed,
 * an alert is shown through the activity interface. If it succeeded, the reboot view is shown and
 * the USB MIDI controller restarts the device in firmware update mode. The save call blocks, which
 * is why it runs off the main thread.
 */
package com.galdaria.thrremote.editor

import android.os.Handler
import android.view.View

import com.galdaria.androidcommon.engineInterface.EngineInterfaceError
import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs
import com.galdaria.androidcommon.engineInterface.ParamValueServer
import com.galdaria.androidcommon.engineInterface.UsbMidiController
import com.galdaria.jni.ParamValue
import com.galdaria.thrremote.R

import java.io.File

// Backs up the device presets to the cache directory, then restarts the device in firmware update mode on success.
class THRSystemViewStartFirmwareUpdateClosure constructor(private val systemView: THRSystemView) : Thread() {
    override fun run() {
        super.run()
        // The string resource is appended directly to the cache directory path with no separator
        // added, so the resource text decides where the file lands.
        val backupFilePath = systemView.context.cacheDir.absolutePath + systemView.context.getString(R.string.device_preset_backup_file_name)
        val backupFile = File(backupFilePath)
        // Removes any earlier backup so that, after the save, the file at this path can only come
        // from this run.
        if (backupFile.exists()) {
            backupFile.delete()
        }
        // The returned error code is captured here on the worker thread and read later inside the
        // posted runnable.
        val error = ParamValueServer.sharedInstance().setParamValue(EngineInterfaceParamIDs.deviceCommand, EngineInterfaceParamIDs.saveDeviceArchiveToPath, ParamValue(backupFilePath))
        // Views and alerts must be touched on the main thread, so the result is posted to a
        // Handler on the main looper.
        val mainThreadHandler = Handler(systemView.context.getMainLooper())
        mainThreadHandler.post(object : Runnable {
            override fun run() {
                if (EngineInterfaceError.success != error) {
                    val alertTitle = systemView.context.getString(R.string.preset_backup_failed_title)
                    val alertMessage = systemView.context.getString(R.string.preset_backup_failed_message)
                    val activityInterface = systemView.activityInterface
                    // With no activity interface attached, the failure is not shown to the user.
                    if (null != activityInterface) {
                        activityInterface.showAlert(alertTitle, alertMessage)
                    }
                } else {
                    // The reboot view is made visible before the restart request is sent, and only
                    // after a successful backup.
                    systemView.rebootView!!.setVisibility(View.VISIBLE)
                    UsbMidiController.sharedInstance().restartDeviceInFirmwareUpdateMode()
                }
            }
        })
    }
}
