/*
 * Offers, at most once per MainContainerView, to restore a device preset from a backup file in the
 * app cache. Each run first dismisses the blast shield. The shared
 * presetRestoreWarningWasPresented flag on mainContainerView gates the offer. If the backup file
 * exists, a dialog lets the user delete it or restore it. A restore shows an endless blast shield
 * and sends the restore command on a worker thread. It then posts back to the main looper to drop
 * the shield and report the outcome.
 */
package com.galdaria.androidcommon.app

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Handler
import com.galdaria.androidcommon.engineInterface.EngineInterfaceError
import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs
import com.galdaria.androidcommon.engineInterface.ParamValueServer
import com.galdaria.jni.ParamValue
import com.galdaria.thrremote.R
import java.io.File

class MainContainerViewSetParamValueTheRunnableClosure4(private val mainContainerView: MainContainerView) : Runnable {

    /**
     * Checks to see if there is a preset to be restored
     * and offers the user the option to do so.
     */
     override fun run() {

         // The shield is cancelled on every run, before the once-only check. The `!!` throws if no
         // blast shield interface is set.
         mainContainerView.blastShieldConfigurationInterface!!.cancel()

             // The restore is only offered once
             if (!mainContainerView.presetRestoreWarningWasPresented) {

                 // The flag is set before the file check. If no backup exists on the first run,
                 // the offer is never made by later runs on the same view.
                 mainContainerView.presetRestoreWarningWasPresented = true

                 // The cache directory path and the resource string are joined with no separator
                 // added, so any path separator must come from the resource string.
                 val presetBackupPath = mainContainerView.context.cacheDir.absolutePath + mainContainerView.context.getString(
                     R.string.device_preset_backup_file_name
                 )
                 val backupFile: File = File(presetBackupPath)

                 if (backupFile.exists()) {
                     val alert: AlertDialog.Builder =
                         AlertDialog.Builder(mainContainerView.activityInterface?.alertContext)

                     alert.setTitle(mainContainerView.context.getString(R.string.preset_restore_title))
                     alert.setIcon(R.drawable.amp_knob)

                     alert.setMessage(mainContainerView.context.getString(R.string.preset_restore_message))
                     // Deleting closes the dialog and removes the backup without restoring it.
                     alert.setNegativeButton("Delete", object: DialogInterface.OnClickListener {
                         override fun onClick(dialog: DialogInterface, which: Int) {
                             dialog.cancel()
                             backupFile.delete()
                         }
                     })

                     alert.setPositiveButton("Restore", object: DialogInterface.OnClickListener {

                         override fun onClick(dialog: DialogInterface, which: Int) {
                             // The shield goes up before the worker thread starts, so it stays
                             // visible while the blocking setParamValue call runs.
                             mainContainerView.blastShieldConfigurationInterface?.configureForInfiniteMode("Restoring THR")

                             object : Thread() {
                                 override fun run() {
                                     super.run()
                                     // The restore is requested as a deviceCommand parameter whose
                                     // value carries the backup file path. This call runs off the
                                     // main thread.
                                     val response = ParamValueServer.sharedInstance().setParamValue(
                                         EngineInterfaceParamIDs.deviceCommand,
                                         EngineInterfaceParamIDs.restoreDeviceWithArchiveFromPath,
                                         ParamValue(presetBackupPath)
                                     )

                                     // The result is handled on the main looper because it touches
                                     // the shield, alerts and toasts.
                                     Handler(
                                         mainContainerView.context.mainLooper
                                     ).post(object: Runnable {
                                         override fun run() {
                                             mainContainerView.blastShieldConfigurationInterface?.cancel()

                                             // Any response other than success shows the failure
                                             // alert and leaves the backup file on disk.
                                             if (EngineInterfaceError.success != response) {
                                                 mainContainerView.activityInterface?.showAlert(
                                                     mainContainerView.context.getString(
                                                         R.string.preset_restore_failed_title
                                                     ),
                                                     mainContainerView.context.getString(
                                                         R.string.preset_restore_failed_message
                                                     )
                                                 )
                                             } else {
                                                 // The backup is removed only after a successful
                                                 // restore.
                                                 backupFile.delete()

                                                 mainContainerView.activityInterface?.postToast(
                                                     mainContainerView.context.getString(
                                                         R.string.preset_restore_success_message
                                                     ),
                                                     true
                                                 )
                                             }
                                         }
                                     })
                                 }
                             }.start()
                         }
                     })
                     alert.show()
                 }
             }
         }
}
