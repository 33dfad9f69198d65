package com.galdaria.androidcommon.utilities

// The ConstraintSet connections LayoutUtils makes between a view and another.
enum class ConstrainType {
    LeftToLeft,
    RightToRight,
    TopToTop,
    BottomToBottom,
    LeftToRight,
    RightToLeft,
    TopToBottom,
    BottomToTop,
    TopBottomLeftRight,
    TopAndBottom,
    LeftAndRight
}
