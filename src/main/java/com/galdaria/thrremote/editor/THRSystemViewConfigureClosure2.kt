/*
 * Click listener singleton whose handler does nothing with any click.
 */
package com.galdaria.thrremote.editor

import android.view.View

internal object THRSystemViewConfigureClosure2 : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
