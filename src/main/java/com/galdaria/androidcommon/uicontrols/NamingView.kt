package com.galdaria.androidcommon.uicontrols

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import com.galdaria.thrremote.R

// The content of a naming popup: a title, the name field, and Cancel and OK buttons; the owner sets their texts and actions.
class NamingView(context: Context) : FrameLayout(context) {
    var titleView: TextView? = null
        private set
    var namingControl: EditText? = null
        private set
    var cancelButton: Button? = null
        private set
    var oKButton: Button? = null
        private set

    fun configure(childViewResourceID: Int) {
        removeAllViews()
        View.inflate(context, childViewResourceID, this)
        titleView = findViewById(R.id.naming_title)
        namingControl = findViewById(R.id.naming_field)
        cancelButton = findViewById(R.id.naming_cancel_button)
        oKButton = findViewById(R.id.naming_ok_button)
    }
}
