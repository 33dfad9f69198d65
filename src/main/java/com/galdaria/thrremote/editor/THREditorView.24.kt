package com.galdaria.thrremote.editor

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import com.galdaria.androidcommon.engineInterface.ParamValueContainerInterface
import com.galdaria.androidcommon.grapheditor.graphslot.assetparameditor.KnobAssetParamEditorConfigurationData
import com.galdaria.androidcommon.grapheditor.graphslot.assetparameditor.KnobAssetParamEditorView
import com.galdaria.androidcommon.interfaces.KnobAssetParamEditorInterface
import com.galdaria.androidcommon.interfaces.PageInterface
import com.galdaria.androidcommon.utilities.AssetParamEditorUtils
import com.galdaria.androidcommon.utilities.LayoutUtils
import com.galdaria.thrremote.R
import com.galdaria.thrremote.editor.THREditorView.THRModule.*

class THREditorView(context: Context) : ConstraintLayout(context), KnobAssetParamEditorInterface,
    PageInterface, ParamValueContainerInterface {
    enum class EditorLayoutType {
        LandscapeNormal, LandscapeNormalAcoustic, LandscapeLarge, LandscapeLargeAcoustic,
        PortraitNormal, PortraitNormalAcoustic, PortraitLarge, PortraitLargeAcoustic,
        MultiPageNormal, MultiPageNormalAcoustic, MultiPageLarge, MultiPageLargeAcoustic,
        MultiPageCompact, MultiPageCompactAcoustic,
        None
    }
    
    enum class THRModule {
        AMP_ASSET_SELECTOR, CABINET_ASSET_SELECTOR, AMP_ASSET_PARAM_EDITOR, MIC_ASSET_PARAM_EDITOR, COMPRESSOR,
        GATE, MODULATION_EFFECT, ECHO, REVERB, VOLUME, END
    }
    
    private val supportsFullMidiControl: Boolean =
        VELibrary.getInterface().midiConfiguration!!.fullMidiControlSupported

    private var currentEditorWidth = 0
    private var currentEditorLayoutType = EditorLayoutType.None
    private val portraitNormalMinWidthFull = 396
    private val assetParamEditorHeightLargeSingleRow = 217
    private val knobImageSizeLarge = 124
    private val knobWidthLarge = 160
    private val knobHeightLarge = 175
    private val assetParamEditorHeightNormalSingleRow = 175
    private val knobImageSizeNormal = 100
    private val knobWidthNormal = 100
    private val knobHeightNormal = 110
    private val ampAssetParamEditorHeightNarrowPortraitSingleRow = 93
    private val knobImageSizePortraitNarrow = 70
    private val knobWidthPortraitNarrow = 70
    private val knobHeightPortraitNarrow = 73
    private val assetParamEditorHeightCompactSingleRow = 165
    private val knobImageSizeCompact = 98
    private val knobWidthCompact = 78
    private val knobHeightCompact = 83
    private val moduleMarginToPageLeftOrRight = 5
    private val graphSlotEditorHeaderHeightLarge = 24
    private val graphSlotEditorHeaderHeightNormal = 22
    private val graphSlotEditorHeaderHeightCompact = 20
    private val graphSlotEditorHeaderToKnobsMarginLarge = 7
    private val graphSlotEditorHeaderToKnobsMarginNormal = 7
    private val graphSlotEditorHeaderToKnobsMarginCompact = 5
    private lateinit var knobUtils: KnobUtils
    private var isConnectedToTHRAcoustic = false

    private fun viewIDIsForModule(viewID: Int) : Boolean {
        return viewID == iDForTHRModule(AMP_ASSET_SELECTOR) ||
                viewID == iDForTHRModule(CABINET_ASSET_SELECTOR) ||
                viewID == iDForTHRModule(AMP_ASSET_PARAM_EDITOR) ||
                viewID == iDForTHRModule(MIC_ASSET_PARAM_EDITOR) ||
                viewID == iDForTHRModule(COMPRESSOR) ||
                viewID == iDForTHRModule(GATE) ||
                viewID == iDForTHRModule(MODULATION_EFFECT) ||
                viewID == iDForTHRModule(ECHO) ||
                viewID == iDForTHRModule(REVERB) ||
                viewID == iDForTHRModule(VOLUME)
    }

    private fun moduleConfigurationDataForModule(module: THRModule)
            : ModuleConfigurationData? {
        val identifier : String
        var thrGridLayoutType =
            KnobAssetParamEditorView.KnobMultiRowLayoutType.TopWeighted
        if (module == AMP_ASSET_PARAM_EDITOR) {
            identifier = "THRGroupAmp"
        } else if (module == MIC_ASSET_PARAM_EDITOR) {
            identifier = "THRGroupMic"
        } else if (module == COMPRESSOR) {
            identifier = "THRGroupFX1Compressor"
        } else if (module == GATE) {
            identifier = "THRGroupGate"
        } else if (module == ECHO) {
            thrGridLayoutType = KnobAssetParamEditorView.KnobMultiRowLayoutType.BottomWeightedGridAligned
            identifier = "THRGroupFX3EffectEcho"
        } else if (module == MODULATION_EFFECT) {
            thrGridLayoutType = KnobAssetParamEditorView.KnobMultiRowLayoutType.BottomWeighted
            identifier = "THRGroupFX2Effect"
        } else if (module == REVERB) {
            thrGridLayoutType = KnobAssetParamEditorView.KnobMultiRowLayoutType.BottomWeighted
            identifier = "THRGroupFX4EffectReverb"
        } else if (module == VOLUME) {
            thrGridLayoutType = KnobAssetParamEditorView.KnobMultiRowLayoutType.BottomWeighted
            identifier = if (isConnectedToTHRAcoustic)
                "THRGroupVolume"
            else
                "THRIIGroupVolume"
        } else {
            identifier = ""
        }

        if (isConnectedToTHRAcoustic) {
            if (currentEditorLayoutType == EditorLayoutType.LandscapeNormalAcoustic) {
                val editorConfigurationData =
                    KnobAssetParamEditorConfigurationData(knobUtils, this,
                        identifier, knobImageSizePortraitNarrow, knobWidthCompact, knobHeightCompact,
                        assetParamEditorHeightCompactSingleRow, thrGridLayoutType, supportsFullMidiControl)
                return ModuleConfigurationData(editorConfigurationData,
                    R.layout.view_knob_graph_slot_editor_normal_acoustic)
            } else if (currentEditorLayoutType == EditorLayoutType.PortraitNormalAcoustic) {
                val editorConfigurationData =
                    KnobAssetParamEditorConfigurationData(knobUtils, this,
                        identifier, knobImageSizeNormal, knobWidthNormal, knobHeightNormal,
                        assetParamEditorHeightNormalSingleRow, thrGridLayoutType, supportsFullMidiControl)
                return ModuleConfigurationData(editorConfigurationData,
                    R.layout.view_knob_graph_slot_editor_normal_acoustic)
            } else if (currentEditorLayoutType == EditorLayoutType.MultiPageNormalAcoustic) {
                val height = multiPageModeAssetParamEditorHeightForModule(module)
                val editorConfigurationData =
                    KnobAssetParamEditorConfigurationData(knobUtils, this,
                        identifier, knobImageSizeNormal, knobWidthNormal, knobHeightNormal,
                        height, thrGridLayoutType, supportsFullMidiControl)
                return ModuleConfigurationData(editorConfigurationData,
                    R.layout.view_knob_graph_slot_editor_normal_acoustic)
            } else if (currentEditorLayoutType == EditorLayoutType.LandscapeLargeAcoustic ||
                currentEditorLayoutType == EditorLayoutType.PortraitLargeAcoustic) {
                val editorConfigurationData =
                    KnobAssetParamEditorConfigurationData(knobUtils, this,
                        identifier, knobImageSizeLarge, knobWidthLarge, knobHeightLarge,
                        assetParamEditorHeightLargeSingleRow, thrGridLayoutType, supportsFullMidiControl)
                return ModuleConfigurationData(editorConfigurationData,
                    R.layout.view_knob_graph_slot_editor_large_acoustic)
            } else if (currentEditorLayoutType == EditorLayoutType.MultiPageLargeAcoustic) {
                val height = multiPageModeAssetParamEditorHeightForModule(module)
                val editorConfigurationData =
                    KnobAssetParamEditorConfigurationData(knobUtils, this,
                        identifier, knobImageSizeLarge, knobWidthLarge, knobHeightLarge,
                        height, thrGridLayoutType, supportsFullMidiControl)
                return ModuleConfigurationData(editorConfigurationData,
                    R.layout.view_knob_graph_slot_editor_normal_acoustic)
            } else {
                val height = multiPageModeAssetParamEditorHeightForModule(module)
                val editorConfigurationData =
                    KnobAssetParamEditorConfigurationData(knobUtils, this,
                        identifier, knobImageSizeCompact, knobWidthCompact, knobHeightCompact,
                        height, thrGridLayoutType, supportsFullMidiControl)
                return ModuleConfigurationData(editorConfigurationData,
                    R.layout.view_knob_graph_slot_editor_compact_acoustic)
            }
        } else {
            if (module == VOLUME && isLandscapeLayout(currentEditorLayoutType)) {
                if (currentEditorLayoutType == EditorLayoutType.LandscapeNormal) {
                    val height = multiPageModeAssetParamEditorHeightForModule(module)
                    val editorConfigurationData =
                        KnobAssetParamEditorConfigurationData(knobUtils, this,
                            identifier, knobImageSizeCompact, knobWidthCompact, knobHeightCompact,
                            height, thrGridLayoutType, supportsFullMidiControl)
                    return ModuleConfigurationData(editorConfigurationData,
                        R.layout.view_knob_graph_slot_editor_compact)
                } else if (currentEditorLayoutType == EditorLayoutType.LandscapeLarge) {
                    val editorConfigurationData =
                        KnobAssetParamEditorConfigurationData(knobUtils, this,
                            identifier, knobImageSizeNormal, knobWidthNormal, knobHeightNormal,
                            assetParamEditorHeightNormalSingleRow, thrGridLayoutType, supportsFullMidiControl)
                    return ModuleConfigurationData(editorConfigurationData,
                        R.layout.view_knob_graph_slot_editor_normal)
                }
            } else {
                if (currentEditorWidth < LayoutUtils.pixelValueForDIPValue(context, portraitNormalMinWidthFull) &&
                    module == AMP_ASSET_PARAM_EDITOR &&
                    (currentEditorLayoutType == EditorLayoutType.LandscapeNormal ||
                            currentEditorLayoutType == EditorLayoutType.PortraitNormal)) {
                    if (currentEditorLayoutType == EditorLayoutType.LandscapeNormal) {
                        val editorConfigurationData =
                            KnobAssetParamEditorConfigurationData(knobUtils, this,
                                identifier, knobImageSizeNormal, knobWidthNormal, knobHeightNormal,
                                assetParamEditorHeightNormalSingleRow, thrGridLayoutType, supportsFullMidiControl)
                        return ModuleConfigurationData(editorConfigurationData,
                            R.layout.view_knob_graph_slot_editor_normal)
                    } else if (currentEditorLayoutType == EditorLayoutType.PortraitNormal) {
                        val editorConfigurationData =
                            KnobAssetParamEditorConfigurationData(knobUtils, this,
                                identifier, knobImageSizePortraitNarrow, knobWidthPortraitNarrow,
                                knobHeightPortraitNarrow, ampAssetParamEditorHeightNarrowPortraitSingleRow,
                                thrGridLayoutType, supportsFullMidiControl)
                        return ModuleConfigurationData(editorConfigurationData,
                            R.layout.view_knob_graph_slot_editor_normal)
                    }
                } else {
                    if (currentEditorLayoutType == EditorLayoutType.LandscapeNormal ||
                        currentEditorLayoutType == EditorLayoutType.PortraitNormal) {
                        val editorConfigurationData =
                            KnobAssetParamEditorConfigurationData(knobUtils, this,
                                identifier, knobImageSizeNormal, knobWidthNormal, knobHeightNormal,
                                assetParamEditorHeightNormalSingleRow, thrGridLayoutType, supportsFullMidiControl)
                        return ModuleConfigurationData(editorConfigurationData,
                            R.layout.view_knob_graph_slot_editor_normal)
                    } else if (currentEditorLayoutType == EditorLayoutType.MultiPageNormal) {
                        val height = multiPageModeAssetParamEditorHeightForModule(module)
                        val editorConfigurationData =
                            KnobAssetParamEditorConfigurationData(knobUtils, this,
                                identifier, knobImageSizeNormal, knobWidthNormal, knobHeightNormal,
                                height, thrGridLayoutType, supportsFullMidiControl)
                        return ModuleConfigurationData(editorConfigurationData,
                            R.layout.view_knob_graph_slot_editor_normal)
                    } else if (currentEditorLayoutType == EditorLayoutType.LandscapeLarge ||
                        currentEditorLayoutType == EditorLayoutType.PortraitLarge) {
                        val editorConfigurationData =
                            KnobAssetParamEditorConfigurationData(knobUtils, this,
                                identifier, knobImageSizeLarge, knobWidthLarge, knobHeightLarge,
                                assetParamEditorHeightLargeSingleRow, thrGridLayoutType, supportsFullMidiControl)
                        return ModuleConfigurationData(editorConfigurationData,
                            R.layout.view_knob_graph_slot_editor_large)
                    } else if (currentEditorLayoutType == EditorLayoutType.MultiPageLarge) {
                        val height = multiPageModeAssetParamEditorHeightForModule(module)
                        val editorConfigurationData =
                            KnobAssetParamEditorConfigurationData(knobUtils, this,
                                identifier, knobImageSizeLarge, knobWidthLarge, knobHeightLarge,
                                height, thrGridLayoutType, supportsFullMidiControl)
                        return ModuleConfigurationData(editorConfigurationData,
                            R.layout.view_knob_graph_slot_editor_large)
                    } else if (currentEditorLayoutType == EditorLayoutType.MultiPageCompact) {
                        val height = multiPageModeAssetParamEditorHeightForModule(module)
                        val editorConfigurationData =
                            KnobAssetParamEditorConfigurationData(knobUtils, this,
                                identifier, knobImageSizeCompact, knobWidthCompact, knobHeightCompact,
                                height, thrGridLayoutType, supportsFullMidiControl)
                        return ModuleConfigurationData(editorConfigurationData,
                            R.layout.view_knob_graph_slot_editor_compact)
                    }
                }
            }
        }
        return null
    }

    private fun multiPageModeAssetParamEditorHeightForModule(module: THRModule): Int {
        if (currentEditorLayoutType == EditorLayoutType.MultiPageLarge) {
            var numberOfRows = 4
            if (module == AMP_ASSET_PARAM_EDITOR ||
                module == MODULATION_EFFECT ||
                module == ECHO) numberOfRows = 5
            else if (module == COMPRESSOR || module == GATE) numberOfRows = 2
            return AssetParamEditorUtils.getHeightForKnobAssetParamEditor(null,
                numberOfRows, knobWidthLarge, knobHeightLarge, width - moduleMarginToPageLeftOrRight * 2)
        } else if (currentEditorLayoutType == EditorLayoutType.MultiPageLargeAcoustic) {
            var numberOfRows = 4
            if (module == MODULATION_EFFECT || module == ECHO) numberOfRows = 5
            else if (module == COMPRESSOR || module == GATE) numberOfRows = 2
            return AssetParamEditorUtils.getHeightForKnobAssetParamEditor(null,
                numberOfRows, knobWidthLarge, knobHeightLarge, width - moduleMarginToPageLeftOrRight * 2)
        } else if (currentEditorLayoutType == EditorLayoutType.MultiPageNormal) {
            var numberOfRows = 4
            if (module == AMP_ASSET_PARAM_EDITOR ||
                module == MODULATION_EFFECT ||
                module == ECHO) numberOfRows = 5
            else if (module == COMPRESSOR || module == GATE) numberOfRows = 2
            return AssetParamEditorUtils.getHeightForKnobAssetParamEditor(null,
                numberOfRows, knobWidthNormal, knobHeightNormal, width - moduleMarginToPageLeftOrRight * 2)
        } else if (currentEditorLayoutType == EditorLayoutType.MultiPageNormalAcoustic) {
            var numberOfRows = 4
            if (module == MODULATION_EFFECT || module == ECHO) numberOfRows = 5
            else if (module == COMPRESSOR || module == GATE) numberOfRows = 2
            return AssetParamEditorUtils.getHeightForKnobAssetParamEditor(null,
                numberOfRows, knobWidthNormal, knobHeightNormal, width - moduleMarginToPageLeftOrRight * 2)
        } else if (currentEditorLayoutType == EditorLayoutType.MultiPageCompact) {
            var numberOfRows = 4
            if (module == AMP_ASSET_PARAM_EDITOR ||
                module == MODULATION_EFFECT ||
                module == ECHO) numberOfRows = 5
            else if (module == COMPRESSOR || module == GATE) numberOfRows = 2
            return AssetParamEditorUtils.getHeightForKnobAssetParamEditor(null,
                numberOfRows, knobWidthCompact, knobHeightCompact, width - moduleMarginToPageLeftOrRight * 2)
        } else if (currentEditorLayoutType == EditorLayoutType.MultiPageCompactAcoustic) {
            var numberOfRows = 4
            if (module == MODULATION_EFFECT || module == ECHO) numberOfRows = 5
            else if (module == COMPRESSOR || module == GATE) numberOfRows = 2
            return AssetParamEditorUtils.getHeightForKnobAssetParamEditor(null,
                numberOfRows, knobWidthCompact, knobHeightCompact, width - moduleMarginToPageLeftOrRight * 2)
        }
        return 0
    }

    private fun multiPageModeGraphSlotEditorHeightForModule(module: THRModule): Int {
        if (currentEditorLayoutType == EditorLayoutType.MultiPageLarge ||
            currentEditorLayoutType == EditorLayoutType.MultiPageLargeAcoustic) {
            return graphSlotEditorHeaderHeightLarge + graphSlotEditorHeaderToKnobsMarginLarge +
                    multiPageModeAssetParamEditorHeightForModule(module)
        } else if (currentEditorLayoutType == EditorLayoutType.MultiPageNormal ||
            currentEditorLayoutType == EditorLayoutType.MultiPageNormalAcoustic) {
            return graphSlotEditorHeaderHeightNormal + graphSlotEditorHeaderToKnobsMarginNormal +
                    multiPageModeAssetParamEditorHeightForModule(module)
        } else if (currentEditorLayoutType == EditorLayoutType.MultiPageCompact ||
            currentEditorLayoutType == EditorLayoutType.MultiPageCompactAcoustic) {
            return graphSlotEditorHeaderHeightCompact + graphSlotEditorHeaderToKnobsMarginCompact +
                    multiPageModeAssetParamEditorHeightForModule(module)
        }
        return 0
    }
}
