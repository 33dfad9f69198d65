/*
 * Loads a preset chosen from the preset list popup. The selected name becomes an absolute path
 * under the app's external files directory, and a worker thread sends the blocking load command.
 * Only a failure is reported, as an alert posted to the main looper. The popup closes immediately,
 * before the load finishes.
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

internal class THRToolbarViewShowPresetLoadPopupClosure
(
    private val toolbar: THRToolbarView,
    private val theDirectory: String,
    private val thePresets: Array<String>,
    private val listPopup: ListPopupWindow
) : AdapterView.OnItemClickListener
{
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long)
    {
        val presetsDir = File(toolbar.context.getExternalFilesDir(null), theDirectory)
        // position must index thePresets in the same order the popup lists them.
        val destinationPath = File(presetsDir, thePresets[position]).absolutePath

        Thread {
            if (EngineInterfaceError.success != ParamValueServer.sharedInstance().setParamValue(EngineInterfaceParamIDs.deviceCommand, EngineInterfaceParamIDs.loadPresetFromPath, ParamValue(destinationPath)))
            {
                Handler(toolbar.context.mainLooper).post {
                    toolbar.activityInterface?.showAlert("Preset Load Failure", "Failed to load preset. Please try again.")
                }
            }
        }.start()

        listPopup.dismiss()
    }
}
