/*
 * Groups a switch's orientation, label use, child view, index interface, positions with their
 * values, and animation duration into one immutable value.
 */
package com.galdaria.androidcommon.uicontrols

import com.galdaria.androidcommon.interfaces.IndexInterface

data class SwitchConfigurationData(
    val isHorizontalSwitch: Boolean,
    val usesOnOffLabels: Boolean,
    val childViewResourceID: Int,
    val indexInterface: IndexInterface,
    val switchPositions: List<Int>,
    val switchPositionValues: List<Int>,
    val animationDuration: Long
)
