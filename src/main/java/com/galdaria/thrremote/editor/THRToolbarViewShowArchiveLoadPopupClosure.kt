/*
 * Handles a pick from the archive list popup by restoring the THR from the chosen archive file.
 * The name is resolved under the app's external files directory, the blast shield goes into
 * infinite mode, and a worker thread sends the blocking restore command. The result is posted to
 * the main looper, which closes the shield and shows an alert or a toast. The popup is dismissed
 * as soon as the thread starts, without waiting for the restore to finish.
 */
package com.galdaria.thrremote.editor

import android.os.Handler
import android.view.View
import android.widget.AdapterView
import android.widget.ListPopupWindow

import com.galdaria.androidcommon.engineInterface.EngineInterfaceError
import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs
import com.galdaria.androidcommon.engineInterface.ParamValueServer
import com.galdaria.jni.ParamValue

import java.io.File

internal class THRToolbarViewShowArchiveLoadPopupClosure
(
    private val toolbar: THRToolbarView,
    private val theDirectory: String,
    private val theArchives: Array<String>,
    private val listPopup: ListPopupWindow
) : AdapterView.OnItemClickListener
{
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long)
    {
        val archivesDir = File(toolbar.context.getExternalFilesDir(null), theDirectory)
        // position indexes theArchives directly, so the popup must list entries in the same order
        // as the array.
        val destinationPath = File(archivesDir, theArchives[position]).absolutePath

        toolbar.blastShieldConfigurationInterface?.configureForInfiniteMode("Restoring THR")

        object : Thread()
        {
            override fun run()
            {
                super.run()

                val response = ParamValueServer.sharedInstance().setParamValue(EngineInterfaceParamIDs.deviceCommand, EngineInterfaceParamIDs.restoreDeviceWithArchiveFromPath, ParamValue(destinationPath))

                Handler(toolbar.context.mainLooper).post {

                    toolbar.blastShieldConfigurationInterface?.cancel()

                    if (EngineInterfaceError.success != response)
                    {
                        toolbar.activityInterface?.showAlert("Restore THR Failure", "Failed to restore THR. Please try again.")
                    }
                    else
                    {
                        toolbar.activityInterface?.postToast("THR Restore Succeeded", true)
                    }
                }
            }
        }.start()

        listPopup.dismiss()
    }
}
