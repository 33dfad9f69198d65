/*
 * A click listener that asks the given preset selector to select preset index 2, passing true as
 * the second argument.
 */
package com.galdaria.thrremote.editor

import android.view.View

internal class THRDevicePresetSelectorViewClosure3 : View.OnClickListener {

    private var presetSelectorView : THRDevicePresetSelectorView
    constructor(_presetSelectorView: THRDevicePresetSelectorView) {
        presetSelectorView = _presetSelectorView
    }

    override fun onClick(view: View?) {
        presetSelectorView.setPresetIndex(2, true)
    }

}
