/*
 * Shows a popup list of systemView.audioStreamingEQModes anchored under the EQ mode selector, with
 * a fixed width. Picking an entry writes its text to the value label, sends the entry's index as
 * the deviceGlobalEQMode parameter of systemState, and closes the popup.
 */
package com.galdaria.thrremote.editor

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListPopupWindow

import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs
import com.galdaria.androidcommon.engineInterface.ParamValueServer
import com.galdaria.androidcommon.utilities.LayoutUtils
import com.galdaria.jni.ParamValue

internal class THRSystemViewConfigureClosure8 constructor(private val systemView: THRSystemView) : View.OnClickListener {
    override fun onClick(view: View?) {
        val window = ListPopupWindow(systemView.context)
        window.setAdapter(ArrayAdapter<String>(systemView.context, android.R.layout.simple_list_item_1, systemView.audioStreamingEQModes))
        window.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, clickedView: View?, position: Int, id: Long) {
                // The `!!` throws if audioEQModeValueLabel is still null.
                systemView.audioEQModeValueLabel!!.setText(systemView.audioStreamingEQModes[position])
                // The sent value is the list position, so the order of audioStreamingEQModes must
                // match the parameter's values. For example, the fourth entry sends 3.
                ParamValueServer.sharedInstance().setParamValue(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.deviceGlobalEQMode, ParamValue(position))
                window.dismiss()
            }
        })
        window.setAnchorView(systemView.audioEQModeSelector)
        // Sets the width to 140 density-independent pixels, converted to pixels, instead of the
        // popup's default width.
        window.setWidth(LayoutUtils.pixelValueForDIPValue(systemView.context, 140))
        window.show()
    }
}
