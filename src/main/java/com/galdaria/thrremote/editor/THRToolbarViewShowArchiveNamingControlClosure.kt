/*
 * A click listener that closes the given popup window and ignores which view was clicked.
 */
package com.galdaria.thrremote.editor

import android.view.View
import android.widget.PopupWindow

internal class THRToolbarViewShowArchiveNamingControlClosure(private val popup: PopupWindow) : View.OnClickListener
{
    override fun onClick(view: View?)
    {
        popup.dismiss()
    }
}
