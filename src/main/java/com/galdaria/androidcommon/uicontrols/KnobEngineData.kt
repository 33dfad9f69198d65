package com.galdaria.androidcommon.uicontrols

import com.galdaria.androidcommon.engineInterface.appdatamodel.AssetParam

/**
 * Represents the data required for interacting with the app's data model engine.
 *
 * This data class stores the necessary information to configure the Knob's interaction
 * with the app engine, including the group ID and associated parameter.
 *
 * @property groupID The identifier for the parameter group or collection of related parameters.
 * @property assetParam The parameter that controls this specific Knob, represented as an
 *                      instance of the [AssetParam] class.
 */
data class KnobEngineData(
    val groupID: String,           // The group ID for the parameter.
    val assetParam: AssetParam     // The parameter that controls this Knob.
)
