/*
 * Holds the fixed settings for an amp asset selector view: whether it is connected to a THR
 * Acoustic, the resource IDs of its child view and of the position indicator button text and
 * no-image children, the knob and switch configuration, and whether switch and knob accept MIDI
 * control.
 */
package com.galdaria.thrremote.editor

import com.galdaria.androidcommon.uicontrols.KnobConfigurationData
import com.galdaria.androidcommon.uicontrols.SwitchConfigurationData

/**
 * Because this is a data class, equals, hashCode, toString and copy cover all nine constructor
 * properties.
 */
data class AmpAssetSelectorConfigurationData(val isConnectedToTHRAcoustic: Boolean,
                                             val childViewResourceID: Int,
                                             val knobConfigurationData: KnobConfigurationData,
                                             val switchConfigurationData: SwitchConfigurationData,
                                             val positionIndicatorButtonLeftTextChildResourceID: Int,
                                             val positionIndicatorButtonRightTextChildResourceID: Int,
                                             val positionIndicatorButtonNoImageChildResourceID: Int,
                                             val supportsSwitchMidiControl: Boolean,
                                             val supportsKnobMidiControl: Boolean)
