package com.galdaria.androidcommon.uicontrols

/**
 * Represents the data used for MIDI assignment of preset indices.
 *
 * This data class is used to assign preset indices to MIDI controls, allowing the selection of different
 * device presets based on MIDI input.
 *
 * @property presetIndex The index of the preset being assigned to a MIDI control.
 * @property targetTitle A human-readable title for the preset assignment, used to label UI elements
 *                       such as MIDI assignment cards in the user interface.
 */
data class DataMidiAssignModeDevicePresetIndex(
    val presetIndex: Int,          // The index of the preset being assigned to the MIDI control.
    val targetTitle: String        // A human-readable title for the preset assignment (used for UI elements).
)
