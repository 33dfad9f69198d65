package com.galdaria.thrremote.editor

import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListPopupWindow
import com.galdaria.androidcommon.utilities.LayoutUtils
import com.galdaria.thrremote.R

internal class THRToolbarViewClosure6(private val toolbar: THRToolbarView) : View.OnClickListener {

    /* When the Load/Save button is clicked, a list of menu options is shown in a pop-up menu. When
    an option is clicked in the pop-up menu, a delegate method is executed, below, to handle the
    clicked option. */
    override fun onClick(view: View) {
        toolbar.apply {
            // Each click builds a new popup and replaces listPopupWindow. activityInterface must
            // be non-null here, or the click throws.
            listPopupWindow = ListPopupWindow(activityInterface!!.alertContext)
            // 280 dp is converted to pixels for the device's screen density.
            listPopupWindow!!.width = LayoutUtils.pixelValueForDIPValue(toolbar.context, 280)
            listPopupWindow!!.setAdapter(ArrayAdapter(context, R.layout.custom_list_item, loadSaveMenuItems))
            listPopupWindow!!.setOnItemClickListener { _, _, clickedIndex, _ ->
                processLoadSaveButtonClick(clickedIndex)
                // The popup is dismissed only after the chosen option has been handled.
                listPopupWindow!!.dismiss()
            }
            listPopupWindow!!.setAnchorView(loadSaveButton)
            listPopupWindow!!.show()
        }
    }
}
