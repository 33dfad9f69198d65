/*
 * Item click handler for a list popup that copies the chosen string into a title view and closes
 * the popup, without sending any parameter.
 */
package com.galdaria.thrremote.editor

import android.view.View
import android.widget.AdapterView
import android.widget.ListPopupWindow
import android.widget.TextView

internal class THRSystemViewShowPopupClosure constructor(private val titleView: TextView, private val items: Array<String>, private val listPopup: ListPopupWindow) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The items array must have the same order and length as the popup's adapter, or the
        // position will select the wrong text or go out of range.
        titleView.setText(items[position])
        listPopup.dismiss()
    }
}
