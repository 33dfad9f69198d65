package com.galdaria.androidcommon.sam_uicommon;

import android.content.Context;
import android.view.View;

/* A view the PositionManager places before the first slot or after the last one. */
public class DecorationView extends View {
    /* values below 0 mean the size of the margin beside the slot */
    public int explicitWidth = -1;
    public int explicitHeight = -1;

    public DecorationView(Context context) {
        super(context);
    }
}
