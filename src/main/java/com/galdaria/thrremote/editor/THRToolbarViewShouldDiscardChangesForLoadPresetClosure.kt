/*
 * A click listener object that cancels its dialog and ignores the button index.
 */
package com.galdaria.thrremote.editor

import android.content.DialogInterface

internal object THRToolbarViewShouldDiscardChangesForLoadPresetClosure : DialogInterface.OnClickListener
{
    override fun onClick(di: DialogInterface, i: Int)
    {
        di.cancel()
    }
}
