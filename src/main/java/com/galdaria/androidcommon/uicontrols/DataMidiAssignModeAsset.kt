package com.galdaria.androidcommon.uicontrols

/**
 * Represents the data required for assigning knobs or parameters to MIDI controllers in "MIDI Assign Mode."
 *
 * This data class encapsulates the necessary identification and target information for managing
 * MIDI assignments of asset-based parameter configurations.
 *
 * @property groupID The group identifier for parameters or settings associated with this assignment.
 * @property paramID The unique parameter identifier, or the asset ID in asset-based configurations.
 * @property assetCategoryEngineID The unique identifier for the asset category to which this parameter belongs.
 * @property targetTitle A human-readable title for the target parameter, used to label UI elements
 *                        such as MIDI assignment cards during configurations.
 */
data class DataMidiAssignModeAsset(
    val groupID: String, // The group ID for the parameter.
    val paramID: String, // The parameter ID, or the asset ID in the case of asset-based parameters.
    val assetCategoryEngineID: String, // The unique identifier for the asset category that the parameter belongs to.
    val targetTitle: String // A human-readable title for the parameter (used in UI elements like MIDI assignment cards).
)
