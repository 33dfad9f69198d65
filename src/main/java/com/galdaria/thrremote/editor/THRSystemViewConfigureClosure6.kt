/*
 * Shows a popup list of systemView.speakerTuningModes anchored under the speaker tuning selector.
 * Picking an entry writes its text to the value label, sends the entry's index as the
 * cabinetTuning parameter of systemState, and closes the popup. Each click creates a new popup.
 */
package com.galdaria.thrremote.editor

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListPopupWindow

import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs
import com.galdaria.androidcommon.engineInterface.ParamValueServer
import com.galdaria.jni.ParamValue

internal class THRSystemViewConfigureClosure6 constructor(private val systemView: THRSystemView) : View.OnClickListener {
    override fun onClick(view: View?) {
        val window = ListPopupWindow(systemView.context)
        window.setAdapter(ArrayAdapter<String>(systemView.context, android.R.layout.simple_list_item_1, systemView.speakerTuningModes))
        window.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, clickedView: View?, position: Int, id: Long) {
                // The `!!` throws if speakerTuningValueLabel is still null.
                systemView.speakerTuningValueLabel!!.setText(systemView.speakerTuningModes[position])
                // The index, not the label text, is the value sent, so the order of
                // speakerTuningModes must match the parameter's values. For example, the first
                // entry sends 0.
                ParamValueServer.sharedInstance().setParamValue(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.cabinetTuning, ParamValue(position))
                window.dismiss()
            }
        })
        // The anchor must be set before show() so the list opens below the selector.
        window.setAnchorView(systemView.speakerTuningSelector)
        window.show()
    }
}
