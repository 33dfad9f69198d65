/*
 * Groups the settings for drawing a knob's value indicator into one immutable value.
 */
package com.galdaria.androidcommon.uicontrols

data class KnobValueIndicatorData(
    val valueIndicatorStartAngle: Float,
    val valueIndicatorMaxSweep: Float,
    val valueIndicatorThickness: Int,
    val valueIndicatorColor: Int,
    val valueIndicatorSize: Int
)
