package com.galdaria.thrremote.editor

import android.view.MotionEvent
import android.view.View

internal class THRToolbarViewClosure9(private val toolbar: THRToolbarView) : View.OnTouchListener {
    /* Remove focus from the preset name editor when this view is touched. */
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // Touching anywhere in this view ends preset name editing. Nothing happens if no editor
        // exists.
        toolbar.presetNameEditor?.removeFocus()
        return false /* Allow the touch event to continue along the responder chain. */
    }
}
