/*
 * Runs a device archive backup to a path on a worker thread, then returns to the main thread to
 * close the toolbar's blast shield and tell the user how it went.
 */
package com.galdaria.thrremote.editor

import android.os.Handler
import com.galdaria.androidcommon.engineInterface.EngineInterfaceError
import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs
import com.galdaria.androidcommon.engineInterface.ParamValueServer
import com.galdaria.jni.ParamValue

class THRToolbarViewBackupDeviceToPathClosure internal constructor(private val toolbar: THRToolbarView, private val path: String) : Thread() {
    override fun run() {
        super.run()
        // This blocking call runs off the main thread; its error code is captured here so the
        // posted block can read it later.
        val result = ParamValueServer.sharedInstance().setParamValue(EngineInterfaceParamIDs.deviceCommand,
                EngineInterfaceParamIDs.saveDeviceArchiveToPath,
                ParamValue(path))

        /* Back on the main thread... */
        Handler(toolbar.context.mainLooper).post {
            toolbar.apply {
                blastShieldConfigurationInterface?.cancel()
                // Any code other than success shows the failure alert.
                if (EngineInterfaceError.success != result) {
                    activityInterface?.showAlert("Backup THR Failure", "Failed to backup THR. Please try again.")
                } else {
                    activityInterface?.postToast("THR Backup Succeeded", true)
                }
            }
        }
    }

}
