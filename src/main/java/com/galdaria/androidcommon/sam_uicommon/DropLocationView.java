package com.galdaria.androidcommon.sam_uicommon;

import android.content.Context;
import android.view.View;

/* Marks a place between slots where a dragged view would drop. The host creates it for the PositionManager. */
public class DropLocationView extends View {
    public int widthOrHeight = 0; //size along the drag direction
    public int topOrLeftExtension = 0; //overhang past the slot across the drag direction
    public int bottomOrRightExtension = 0;
    public int firstSlotGap = 0; //offset before the first slot
    public int lastSlotGap = 0; //offset after the last slot
    public boolean isVisible = true;

    public DropLocationView(Context context) {
        super(context);
    }

    public void show() {
        isVisible = true;
        setVisibility(View.VISIBLE);
    }

    /* invisible rather than gone, so that it keeps its place in the layout */
    public void hide() {
        isVisible = false;
        setVisibility(View.INVISIBLE);
    }
}
