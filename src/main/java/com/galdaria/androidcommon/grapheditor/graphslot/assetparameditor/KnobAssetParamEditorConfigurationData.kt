/*
 * Carries what a knob asset parameter editor needs: app-specific knob helpers, the editor
 * interface, group ID, knob image and view sizes, available parent height, the multi-row layout
 * choice and a MIDI flag.
 */
package com.galdaria.androidcommon.grapheditor.graphslot.assetparameditor

import com.galdaria.androidcommon.interfaces.AppSpecificKnobUtilsInterface
import com.galdaria.androidcommon.interfaces.KnobAssetParamEditorInterface

/**
 * None of the nine values is nullable, so every one must be supplied at construction.
 */
data class KnobAssetParamEditorConfigurationData(
    val appSpecificKnobUtilsInterface: AppSpecificKnobUtilsInterface,
    val knobAssetParamEditorInterface: KnobAssetParamEditorInterface,
    val groupID : String,
    val knobImageSize : Int,
    val knobWidth : Int,
    val knobHeight : Int,
    val availableParentHeight : Int,
    val knobMultiRowLayoutType: KnobAssetParamEditorView.KnobMultiRowLayoutType,
    val supportsMidiControl: Boolean
)
