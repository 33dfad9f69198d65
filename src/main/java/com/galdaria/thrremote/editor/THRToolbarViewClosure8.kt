/*
 * Handles the MIDI assign button: with an active Bluetooth LE MIDI connection it toggles assign
 * mode, otherwise it asks whether to connect to a device now.
 */
package com.galdaria.thrremote.editor

import android.app.AlertDialog
import android.view.View
import com.galdaria.androidcommon.engineInterface.BtleMidiController
import com.galdaria.androidcommon.engineInterface.MidiControlManager
import com.galdaria.thrremote.R

internal class THRToolbarViewClosure8(private val toolbar: THRToolbarView) : View.OnClickListener {

    override fun onClick(view: View) {
        if (BtleMidiController.sharedInstance().hasActiveConnection(false)) {
            // Flips the shared flag, so each click alternates the mode; the button update that
            // follows keeps its look in step.
            MidiControlManager.sharedInstance().midiAssignModeActive =
                !MidiControlManager.sharedInstance().midiAssignModeActive
            toolbar.updateMidiAssignButtonForCurrentMode()
        } else {
            val message = "To edit MIDI assignments, THR Remote must connect to a Bluetooth LE MIDI device. Would you like to connect to one now?"
            // The dialog is kept on the toolbar; Yes opens the connection activity, No just
            // cancels.
            toolbar.noBLEMidiControllerAlert = AlertDialog.Builder(toolbar.activityInterface?.alertContext)
                .setTitle("No Bluetooth LE MIDI Controller")
                .setIcon(R.drawable.amp_knob)
                .setMessage(message)
                .setNegativeButton("No") { dialogInterface, id ->
                    dialogInterface.cancel()
                }
                .setPositiveButton("Yes") { dialogInterface, id ->
                    toolbar.showBLEActivity()
                }.show()
        }
    }
}
