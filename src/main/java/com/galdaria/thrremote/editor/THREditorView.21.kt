package com.galdaria.thrremote.editor

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import androidx.constraintlayout.widget.ConstraintLayout
import com.galdaria.androidcommon.engineInterface.ParamValueContainerInterface
import com.galdaria.androidcommon.grapheditor.graphslot.KnobGraphSlotEditorConfigurationData
import com.galdaria.androidcommon.grapheditor.graphslot.KnobGraphSlotEditorView
import com.galdaria.androidcommon.grapheditor.graphslot.assetparameditor.KnobAssetParamEditorView
import com.galdaria.androidcommon.interfaces.KnobAssetParamEditorInterface
import com.galdaria.androidcommon.interfaces.PageInterface
import com.galdaria.androidcommon.uicontrols.TapTempoView
import com.galdaria.thrremote.R

// Configures the amp, volume, mic, highpass, cabinet, tap tempo, compressor and gate editor views
// according to the current editor layout.
class THREditorView @SuppressLint("ClickableViewAccessibility")
constructor(context: Context,
            private val ampAssetParamEditorView: KnobAssetParamEditorView,
            private val compressorGraphSlotEditorView: KnobGraphSlotEditorView,
            private val tapTempoView: TapTempoView,
            private val supportsFullMidiControl: Boolean): ConstraintLayout(context), KnobAssetParamEditorInterface, PageInterface,
    ParamValueContainerInterface {

    private val classIdentifier: String = javaClass.simpleName

    private var micAssetParamEditorView: KnobAssetParamEditorView? = null
    private var volumeTHRIIAssetParamEditorView: KnobAssetParamEditorView? = null
    private var highpassEnableView: HighpassFilterEnableView? = null
    private var cabinetAssetSelectorView: CabinetAssetSelectorView? = null
    private var gateGraphSlotEditorView: KnobGraphSlotEditorView? = null
    private var isConnectedToTHRAcoustic = false
    private var currentEditorLayoutType = EditorLayoutType.None
    private var priorEditorLayoutType = EditorLayoutType.None

    private fun configureAmpAssetParamEditorView() {
        if (currentLayoutIsInvalidForModuleConfiguration()) {
            Log.d(classIdentifier, "!!!THREditorView.configureAmpAssetParamEditorView: logic error: this method should not be called when there is no valid layout configuration data.!!!")
            return
        }

        if (shouldConfigureModule(THRModule.AMP_ASSET_PARAM_EDITOR)) {
            val moduleConfigurationData = moduleConfigurationDataForModule(THRModule.AMP_ASSET_PARAM_EDITOR)!!

            ampAssetParamEditorView.configure(moduleConfigurationData.knobAssetParamEditorConfigurationData)

            if (isConnectedToTHRAcoustic) {
                ampAssetParamEditorView.syncToAsset("THR10_Aco_Condenser1LE")
            } else {
                ampAssetParamEditorView.syncToAsset("THR10C_Deluxe")
            }
        }
    }

    private fun configureVolumeTHRIIAssetParamEditorView() {
        if (currentLayoutIsInvalidForModuleConfiguration()) {
            Log.d(classIdentifier, "!!!THREditorView.configureVolumeTHRIIAssetParamEditorView: logic error: this method should not be called when there is no valid layout configuration data.!!!")
            return
        }

        if (shouldConfigureModule(THRModule.VOLUME)) {
            val moduleConfigurationData = moduleConfigurationDataForModule(THRModule.VOLUME)!!

            volumeTHRIIAssetParamEditorView!!.configure(moduleConfigurationData.knobAssetParamEditorConfigurationData)

            volumeTHRIIAssetParamEditorView!!.syncToAsset("masterVolumeControlsTHR2")
        }
    }

    private fun configureMicAssetParamEditorView() {
        if (currentLayoutIsInvalidForModuleConfiguration()) {
            Log.d(classIdentifier, "!!!THREditorView.configureMicAssetParamEditorView: logic error: this method should not be called when there is no valid layout configuration data.!!!")
            return
        }

        if (shouldConfigureModule(THRModule.MIC_ASSET_PARAM_EDITOR)) {
            val moduleConfigurationData = moduleConfigurationDataForModule(THRModule.MIC_ASSET_PARAM_EDITOR)!!

            micAssetParamEditorView!!.configure(moduleConfigurationData.knobAssetParamEditorConfigurationData)

            micAssetParamEditorView!!.syncToAsset("MIC")
        }
    }

    private fun configureHighpassEditorView() {
        if (currentLayoutIsInvalidForModuleConfiguration()) {
            Log.d(classIdentifier, "!!!THREditorView.configureHighpassEditorView: logic error: this method should not be called when there is no valid layout configuration data.!!!")
            return
        }

        if (highpassEnableView == null) {
            Log.d(classIdentifier, "!!!THREditorView.configureHighpassEditorView: logic error: this.highpassEnableView method should not be null when this method is called!!!")
            return
        }

        if (
            (currentEditorLayoutType == EditorLayoutType.LandscapeNormalAcoustic ||
                    currentEditorLayoutType == EditorLayoutType.PortraitNormalAcoustic ||
                    currentEditorLayoutType == EditorLayoutType.MultiPageNormalAcoustic) &&
            (priorEditorLayoutType != EditorLayoutType.LandscapeNormalAcoustic ||
                    priorEditorLayoutType != EditorLayoutType.PortraitNormalAcoustic ||
                    priorEditorLayoutType != EditorLayoutType.MultiPageNormalAcoustic)
        ) {

            val moduleConfigurationData = switchConfigurationDataForModule(highpassEnableView!!)

            highpassEnableView!!.configure(R.layout.view_highpass_filter_enable_normal, moduleConfigurationData,"THRGroupMic", "MicHPFEnable", supportsFullMidiControl)
        } else if (
            (currentEditorLayoutType == EditorLayoutType.LandscapeLargeAcoustic ||
                    currentEditorLayoutType == EditorLayoutType.PortraitLargeAcoustic ||
                    currentEditorLayoutType == EditorLayoutType.MultiPageLargeAcoustic) &&
            (priorEditorLayoutType != EditorLayoutType.LandscapeLargeAcoustic ||
                    priorEditorLayoutType != EditorLayoutType.PortraitLargeAcoustic ||
                    priorEditorLayoutType != EditorLayoutType.MultiPageLargeAcoustic)
        ) {

            val moduleConfigurationData = switchConfigurationDataForModule(highpassEnableView!!)

            highpassEnableView!!.configure(R.layout.view_highpass_filter_enable_large, moduleConfigurationData, "THRGroupMic", "MicHPFEnable", supportsFullMidiControl)
        } else if (
            currentEditorLayoutType == EditorLayoutType.MultiPageCompactAcoustic &&
            priorEditorLayoutType != EditorLayoutType.MultiPageCompactAcoustic
        ) {

            val moduleConfigurationData = switchConfigurationDataForModule(highpassEnableView!!)

            highpassEnableView!!.configure(R.layout.view_highpass_filter_enable_compact, moduleConfigurationData, "THRGroupMic", "MicHPFEnable", supportsFullMidiControl)
        }
    }

    private fun configureCabinetAssetSelectorView() {
        if (currentLayoutIsInvalidForModuleConfiguration()) {
            Log.d(classIdentifier, "!!!THREditorView.configureCabinetAssetSelectorView: logic error: this method should not be called when there is no valid layout configuration data.!!!")
            return
        }

        // Layouts sharing the same resource are only reconfigured when coming from another layout group.
        if (
            (currentEditorLayoutType == EditorLayoutType.LandscapeNormal ||
                    currentEditorLayoutType == EditorLayoutType.MultiPageNormal) &&
            (priorEditorLayoutType != EditorLayoutType.LandscapeNormal &&
                    priorEditorLayoutType != EditorLayoutType.MultiPageNormal)
        ) {
            cabinetAssetSelectorView!!.configure(R.layout.view_cabinet_asset_selector_normal, supportsFullMidiControl)
        } else if (
            (currentEditorLayoutType == EditorLayoutType.LandscapeLarge && priorEditorLayoutType != EditorLayoutType.LandscapeLarge) ||
            (currentEditorLayoutType == EditorLayoutType.MultiPageLarge && priorEditorLayoutType != EditorLayoutType.MultiPageLarge)
        ) {
            cabinetAssetSelectorView!!.configure(R.layout.view_cabinet_asset_selector_large, supportsFullMidiControl)
        } else if (
            currentEditorLayoutType ==  EditorLayoutType.PortraitNormal &&
            priorEditorLayoutType != EditorLayoutType.PortraitNormal
        ) {
            cabinetAssetSelectorView!!.configure(R.layout.view_cabinet_asset_selector_normal_portrait, supportsFullMidiControl)
        } else if (
            currentEditorLayoutType ==  EditorLayoutType.PortraitLarge &&
            priorEditorLayoutType != EditorLayoutType.PortraitLarge
        ) {
            cabinetAssetSelectorView!!.configure(R.layout.view_cabinet_asset_selector_large_portrait, supportsFullMidiControl)
        } else if (
            currentEditorLayoutType == EditorLayoutType.MultiPageCompact &&
            priorEditorLayoutType != EditorLayoutType.MultiPageCompact
        ) {
            cabinetAssetSelectorView!!.configure(R.layout.view_cabinet_asset_selector_compact, supportsFullMidiControl)
        }
    }

    private fun configureTapTempoView() {
        if (currentLayoutIsInvalidForModuleConfiguration()) {
            Log.d(classIdentifier, "!!!THREditorView.configureTapTempoView: logic error: this method should not be called when there is no valid layout configuration data.!!!")
            return
        }

        // Single page layouts share one resource per family and are only reconfigured when coming from another family.
        if (
            currentEditorLayoutType == EditorLayoutType.LandscapeNormal ||
                    currentEditorLayoutType == EditorLayoutType.LandscapeLarge ||
                    currentEditorLayoutType == EditorLayoutType.PortraitNormal ||
                    currentEditorLayoutType == EditorLayoutType.PortraitLarge
        ) {
            if (priorEditorLayoutType != EditorLayoutType.LandscapeNormal &&
                    priorEditorLayoutType != EditorLayoutType.LandscapeLarge &&
                    priorEditorLayoutType != EditorLayoutType.PortraitNormal &&
                    priorEditorLayoutType != EditorLayoutType.PortraitLarge
            ) {
                tapTempoView.configure(R.layout.view_tap_tempo_normal, supportsFullMidiControl)
            }
        }  else if (
            currentEditorLayoutType == EditorLayoutType.LandscapeNormalAcoustic ||
                    currentEditorLayoutType == EditorLayoutType.LandscapeLargeAcoustic ||
                    currentEditorLayoutType == EditorLayoutType.PortraitNormalAcoustic ||
                    currentEditorLayoutType == EditorLayoutType.PortraitLargeAcoustic
        ) {
            if (priorEditorLayoutType != EditorLayoutType.LandscapeNormalAcoustic &&
                    priorEditorLayoutType != EditorLayoutType.LandscapeLargeAcoustic &&
                    priorEditorLayoutType != EditorLayoutType.PortraitNormalAcoustic &&
                    priorEditorLayoutType != EditorLayoutType.PortraitLargeAcoustic
            ) {
                tapTempoView.configure(R.layout.view_tap_tempo_normal_acoustic, supportsFullMidiControl)
            }
        } else {
            val tapTempoViewLayoutData = getTapTempoViewLayoutData()

            if (
                currentEditorLayoutType == EditorLayoutType.MultiPageNormal
            ) {
                if (tapTempoViewLayoutData.isDualRowEchoEditorLayout) {
                    tapTempoView.configure(R.layout.view_tap_tempo_normal_knob_integrated, supportsFullMidiControl)
                } else {
                    tapTempoView.configure(R.layout.view_tap_tempo_normal, supportsFullMidiControl)
                }
            } else if (
                currentEditorLayoutType == EditorLayoutType.MultiPageLarge
            ) {
                if (tapTempoViewLayoutData.isDualRowEchoEditorLayout) {
                    tapTempoView.configure(R.layout.view_tap_tempo_large_knob_integrated, supportsFullMidiControl)
                } else {
                    tapTempoView.configure(R.layout.view_tap_tempo_normal, supportsFullMidiControl)
                }
            } else if (
                currentEditorLayoutType == EditorLayoutType.MultiPageCompact
            ) {
                if (tapTempoViewLayoutData.isDualRowEchoEditorLayout) {
                    tapTempoView.configure(R.layout.view_tap_tempo_compact_knob_integrated, supportsFullMidiControl)
                } else {
                    tapTempoView.configure(R.layout.view_tap_tempo_normal, supportsFullMidiControl)
                }
            } else if (
                currentEditorLayoutType == EditorLayoutType.MultiPageNormalAcoustic
            ) {
                if (tapTempoViewLayoutData.isDualRowEchoEditorLayout) {
                    tapTempoView.configure(R.layout.view_tap_tempo_normal_knob_integrated_acoustic, supportsFullMidiControl)
                } else {
                    tapTempoView.configure(R.layout.view_tap_tempo_normal_acoustic, supportsFullMidiControl)
                }
            } else if (
                currentEditorLayoutType == EditorLayoutType.MultiPageLargeAcoustic
            ) {
                if (tapTempoViewLayoutData.isDualRowEchoEditorLayout) {
                    tapTempoView.configure(R.layout.view_tap_tempo_large_knob_integrated_acoustic, supportsFullMidiControl)
                } else {
                    tapTempoView.configure(R.layout.view_tap_tempo_normal_acoustic, supportsFullMidiControl)
                }
            } else if (
                currentEditorLayoutType == EditorLayoutType.MultiPageCompactAcoustic
            ) {
                if (tapTempoViewLayoutData.isDualRowEchoEditorLayout) {
                    tapTempoView.configure(R.layout.view_tap_tempo_compact_knob_integrated_acoustic, supportsFullMidiControl)
                } else {
                    tapTempoView.configure(R.layout.view_tap_tempo_normal_acoustic, supportsFullMidiControl)
                }
            }
        }
    }

    private fun configureCompressorGraphSlotEditorView() {
        if (currentLayoutIsInvalidForModuleConfiguration()) {
            Log.d(classIdentifier, "!!!THREditorView.configureCompressorGraphSlotEditorView: logic error: this method should not be called when there is no valid layout configuration data.!!!")
            return
        }

        if (shouldConfigureModule(THRModule.COMPRESSOR)) {
            val switchConfigurationData = switchConfigurationDataForModule(compressorGraphSlotEditorView)
            val moduleConfigurationData = moduleConfigurationDataForModule(THRModule.COMPRESSOR)!!

            val graphSlotEditorConfigurationData = KnobGraphSlotEditorConfigurationData(
                moduleConfigurationData.childViewResourceID,
                "COMPRESSOR",
                "THRGroupFX1Compressor",
                null,
                moduleConfigurationData.knobAssetParamEditorConfigurationData,
                switchConfigurationData,
                true,
                false
            )

            compressorGraphSlotEditorView.configure(graphSlotEditorConfigurationData)
        }
    }

    private fun configureGateGraphSlotEditorView() {
        if (currentLayoutIsInvalidForModuleConfiguration()) {
            Log.d(classIdentifier, "!!!THREditorView.configureGateGraphSlotEditorView: logic error: this method should not be called when there is no valid layout configuration data.!!!")
            return
        }

        if (shouldConfigureModule(THRModule.GATE)) {
            val switchConfigurationData = switchConfigurationDataForModule(gateGraphSlotEditorView!!)
            val moduleConfigurationData = moduleConfigurationDataForModule(THRModule.GATE)!!

            val graphSlotEditorConfigurationData = KnobGraphSlotEditorConfigurationData(
                moduleConfigurationData.childViewResourceID,
                "GATE",
                "THRGroupGate",
                null,
                moduleConfigurationData.knobAssetParamEditorConfigurationData,
                switchConfigurationData,
                true,
                false
            )

            gateGraphSlotEditorView!!.configure(graphSlotEditorConfigurationData)
        }
    }

    enum class EditorLayoutType {
        LandscapeNormal,
        LandscapeNormalAcoustic,
        LandscapeLarge,
        LandscapeLargeAcoustic,
        PortraitNormal,
        PortraitNormalAcoustic,
        PortraitLarge,
        PortraitLargeAcoustic,
        MultiPageNormal,
        MultiPageNormalAcoustic,
        MultiPageLarge,
        MultiPageLargeAcoustic,
        MultiPageCompact,
        MultiPageCompactAcoustic,
        None
    }

    private enum class THRModule {
        AMP_ASSET_SELECTOR,
        CABINET_ASSET_SELECTOR,
        AMP_ASSET_PARAM_EDITOR,
        MIC_ASSET_PARAM_EDITOR,
        COMPRESSOR,
        GATE,
        MODULATION_EFFECT,
        ECHO,
        REVERB,
        VOLUME,
        END
    }
}
