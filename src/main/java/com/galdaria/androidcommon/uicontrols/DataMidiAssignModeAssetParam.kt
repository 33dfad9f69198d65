package com.galdaria.androidcommon.uicontrols

import com.galdaria.androidcommon.engineInterface.appdatamodel.AssetParam

/**
 * Represents the data used for MIDI assignment of asset-based parameters.
 *
 * This data class contains the essential information needed for mapping
 * a parameter to a MIDI controller in the context of an asset-based engine.
 *
 * @property groupID The ID of the parameter group to which this parameter belongs.
 * @property assetParam The [AssetParam] object that defines the parameter's settings within an asset.
 * @property targetTitle A human-readable title for the parameter, used for UI elements like MIDI assignment cards.
 */
data class DataMidiAssignModeAssetParam(
    val groupID: String,            // The group ID of the parameter.
    val assetParam: AssetParam,     // An object defining the parameter's assets as [AssetParam].
    val targetTitle: String         // A human-readable title for the parameter (used for UI elements).
)
