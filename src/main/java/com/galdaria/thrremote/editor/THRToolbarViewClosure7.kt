package com.galdaria.thrremote.editor

import android.view.View

internal class THRToolbarViewClosure7(private val toolbar: THRToolbarView) : View.OnClickListener {
    /* Show the Bluetooth LE MIDI connection activity. */
    override fun onClick(v: View) {
        // This opens the same screen as the "Yes" button in the no-controller alert.
        toolbar.showBLEActivity()
    }
}
