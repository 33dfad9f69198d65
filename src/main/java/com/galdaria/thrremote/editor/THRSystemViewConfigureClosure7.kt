/*
 * Shows a popup list of systemView.inputGainValues anchored under the input gain selector. Picking
 * an entry writes its text to the value label, sends the entry's index as the
 * deviceGuitarInputGain parameter of systemState, and closes the popup. Each click creates a new
 * popup.
 */
package com.galdaria.thrremote.editor

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListPopupWindow

import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs
import com.galdaria.androidcommon.engineInterface.ParamValueServer
import com.galdaria.jni.ParamValue

internal class THRSystemViewConfigureClosure7 constructor(private val systemView: THRSystemView) : View.OnClickListener {
    override fun onClick(view: View?) {
        val window = ListPopupWindow(systemView.context)
        window.setAdapter(ArrayAdapter<String>(systemView.context, android.R.layout.simple_list_item_1, systemView.inputGainValues))
        window.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, clickedView: View?, position: Int, id: Long) {
                // The `!!` throws if inputGainValueLabel is still null.
                systemView.inputGainValueLabel!!.setText(systemView.inputGainValues[position])
                // The position is sent, not the gain text it shows, so the order of
                // inputGainValues must match the parameter's values. For example, the second entry
                // sends 1.
                ParamValueServer.sharedInstance().setParamValue(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.deviceGuitarInputGain, ParamValue(position))
                window.dismiss()
            }
        })
        // The anchor must be set before show() so the list opens below the selector.
        window.setAnchorView(systemView.inputGainSelector)
        window.show()
    }
}
