package com.galdaria.androidcommon.uicontrols

// What a MIDI assignment made from a MidiAssignView controls.
enum class MidiAssignMode {
    midiAssignModeNone,
    midiAssignModeDeviceSpecific,
    midiAssignModeAssetParam,
    midiAssignModeSlotAsset,
    midiAssignModeDevicePresetIndex
}
