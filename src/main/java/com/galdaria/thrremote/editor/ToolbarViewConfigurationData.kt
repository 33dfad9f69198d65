/*
 * An immutable holder of nine integer settings, mostly resource IDs plus the load/save image width
 * and height, with data-class equality and copy.
 */
package com.galdaria.thrremote.editor

data class ToolbarViewConfigurationData
(
    val loadSaveImageResourceID: Int,
    val loadSaveImageWidth: Int,
    val loadSaveImageHeight: Int,
    val uSBImageResourceID: Int,
    val bLEImageResourceID: Int,
    val midiAssignOffImageResourceID: Int,
    val systemImageResourceID: Int,
    val presetButtonColorResourceID: Int,
    val cleanPresetColorResourceID: Int
)
