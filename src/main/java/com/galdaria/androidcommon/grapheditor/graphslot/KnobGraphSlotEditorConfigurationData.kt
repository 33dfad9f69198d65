/*
 * Bundles everything needed to set up a knob graph slot editor: layout resource, title, group ID,
 * optional asset data, nested knob and switch configurations, and separate MIDI-support flags for
 * switch and asset.
 */
package com.galdaria.androidcommon.grapheditor.graphslot

import com.galdaria.androidcommon.grapheditor.graphslot.assetparameditor.KnobAssetParamEditorConfigurationData
import com.galdaria.androidcommon.uicontrols.SwitchConfigurationData

/**
 * Only the asset data may be null; as a data class it gets value equality and copy() over all
 * eight values.
 */
data class KnobGraphSlotEditorConfigurationData(
    val childViewResourceID : Int,
    val editorTitle : String,
    val groupID : String,
    val knobGraphSlotEditorAssetData : KnobGraphSlotEditorAssetData?,
    val knobAssetParamEditorConfigurationData : KnobAssetParamEditorConfigurationData,
    val switchConfigurationData : SwitchConfigurationData,
    val supportsSwitchMidiControl : Boolean,
    val supportsAssetMidiControl : Boolean
)
