package com.galdaria.androidcommon.uicontrols

import com.galdaria.androidcommon.interfaces.IndexInterface

/**
 * Data class to configure the properties of a Knob UI component.
 *
 * This class encapsulates various settings and parameters that define the appearance, behavior, and
 * interaction of a Knob in the user interface.
 *
 * @property childViewResourceID The resource ID for the Knob's child view layout.
 * @property knobImageSize The size of the Knob image.
 * @property indexInterface The interface used to manage the Knob's value and state changes, can be null.
 * @property stepPositions A list of step positions (snap points) the Knob can rotate to, can be null.
 * @property minKnobImageRotationDegrees The minimum rotation angle of the Knob image in degrees.
 * @property maxKnobImageRotationDegrees The maximum rotation angle of the Knob image in degrees.
 * @property tracksUpDownInput Indicates whether the Knob tracks up/down input for rotation.
 * @property animationDuration The duration of the rotation animation.
 * @property knobValueIndicatorData Data related to the visual indicators for the Knob's value, can be null.
 * @property knobEngineData Data related to the underlying engine controlling the Knob, can be null.
 * @property parentAllowsMidiControl Indicates whether MIDI control is allowed at the parent level.
 * @property midiAssignModeData Optional data related to MIDI assignment for the Knob, can be null.
 */
data class KnobConfigurationData(
    val childViewResourceID: Int,                         // The resource ID for the Knob's child view layout.
    val knobImageSize: Int,                               // The size of the Knob image.
    val indexInterface: IndexInterface?,                  // Interface to manage Knob value and state changes.
    val stepPositions: List<Float>?,                      // List of step positions (snap-to points) for discrete Knob settings.
    val minKnobImageRotationDegrees: Float,               // Minimum rotation angle of the Knob image in degrees.
    val maxKnobImageRotationDegrees: Float,               // Maximum rotation angle of the Knob image in degrees.
    val tracksUpDownInput: Boolean,                       // Whether the Knob tracks up/down input for rotation.
    val animationDuration: Long,                          // The duration of the rotation animation.
    val knobValueIndicatorData: KnobValueIndicatorData?,  // Data for managing visual indicators related to the Knob's value.
    val knobEngineData: KnobEngineData?,                  // Data for the underlying engine that controls the Knob's behavior.
    val parentAllowsMidiControl: Boolean,                 // Whether MIDI control is allowed by the parent.
    val midiAssignModeData: Any? = null                   // Optional data related to MIDI assignment for this Knob, can be null.
)
