package com.galdaria.androidcommon.interfaces;

import androidx.constraintlayout.widget.ConstraintLayout;

// The pages a pager shows, and the page it has moved to.

public interface PageInterface {
    ConstraintLayout getPageAtIndex(int index);

    int getPageCount();

    void setPosition(int position);
}
