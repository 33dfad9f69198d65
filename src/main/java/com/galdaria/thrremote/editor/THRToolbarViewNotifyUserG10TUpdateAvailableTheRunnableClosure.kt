/*
 * Shows an alert saying a Relay G10 Transmitter update must be done from another platform, with a
 * button that opens an info page in another app.
 */
package com.galdaria.thrremote.editor

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import com.galdaria.thrremote.R

internal class THRToolbarViewNotifyUserG10TUpdateAvailableTheRunnableClosure(private val toolbar: THRToolbarView) : Runnable {

    override fun run() {
        // Unlike the firmware notices, this dialog is not saved on the toolbar, so the toolbar
        // holds no reference to close it with.
        AlertDialog.Builder(toolbar.activityInterface?.alertContext).apply {
            setTitle("Relay G10 Transmitter Update Available")
            setIcon(R.drawable.amp_knob)
            setMessage("An important update is available for your Relay G10 Transmitter. To update your Relay G10 Transmitter, you must use THR Remote for Windows, macOS, or iOS. Your THR amp will not charge your Relay G10 Transmitter until this update is performed.")
            setNegativeButton("OK") { di, _ ->
                di.cancel()
            }
            setPositiveButton("More Info") { _, _ ->
                Intent(Intent.ACTION_VIEW).run {
                    // The new-task flag lets the activity start from the toolbar's context, which
                    // need not be an activity.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    data = Uri.parse("http://redirect.example/THR_CAUTION")
                    toolbar.context.startActivity(this)
                }
            }
        }.show()
    }
}
