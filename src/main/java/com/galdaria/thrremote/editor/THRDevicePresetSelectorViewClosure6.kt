/*
 * A touch listener that makes the given preset selector request focus on every touch event. It
 * returns false, so the event stays unconsumed for normal handling.
 */
package com.galdaria.thrremote.editor

import android.view.MotionEvent
import android.view.View

internal class THRDevicePresetSelectorViewClosure6 : View.OnTouchListener {

    private var presetSelectorView : THRDevicePresetSelectorView
    constructor(_presetSelectorView: THRDevicePresetSelectorView) {
        presetSelectorView = _presetSelectorView
    }

    override fun onTouch(v: View, m: MotionEvent): Boolean {
        presetSelectorView.requestFocus()
        return false
    }

}
