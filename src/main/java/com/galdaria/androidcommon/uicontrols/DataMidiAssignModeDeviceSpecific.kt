package com.galdaria.androidcommon.uicontrols

/**
 * Represents the data used for MIDI assignment of device-specific parameters.
 *
 * This data class is used to configure MIDI assignments for parameters that are specific to a device.
 * It contains the necessary information to identify the parameter group and unique parameter ID,
 * along with a human-readable title for UI elements.
 *
 * @property groupID The ID of the parameter group to which this parameter belongs.
 * @property paramID The unique ID of the parameter that is being assigned to a MIDI control.
 * @property targetTitle A human-readable title for the parameter, used for UI elements such as MIDI assignment cards.
 */
data class DataMidiAssignModeDeviceSpecific(
    val groupID: String,         // The group ID of the parameter.
    val paramID: String,         // The unique ID of the parameter being assigned.
    val targetTitle: String      // A human-readable title for the parameter (used for UI elements).
)
