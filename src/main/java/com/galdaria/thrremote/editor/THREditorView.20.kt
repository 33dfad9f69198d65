package com.galdaria.thrremote.editor

import android.content.Context
import android.util.Log
import androidx.constraintlayout.widget.ConstraintLayout
import com.galdaria.androidcommon.engineInterface.ParamValueContainerInterface
import com.galdaria.androidcommon.interfaces.KnobAssetParamEditorInterface
import com.galdaria.androidcommon.interfaces.PageInterface
import com.galdaria.androidcommon.uicontrols.KnobConfigurationData
import com.galdaria.androidcommon.uicontrols.SwitchConfigurationData
import com.galdaria.androidcommon.utilities.LayoutUtils
import com.galdaria.thrremote.R

class THREditorView(context: Context):
    ConstraintLayout(context), KnobAssetParamEditorInterface, PageInterface, ParamValueContainerInterface {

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

    private val classIdentifier = ""
    private var isConnectedToTHRAcoustic = false
    private val supportsFullMidiControl = false
    private val ampAssetSelectorView = AmpAssetSelectorView(context)
    private var currentEditorLayoutType = EditorLayoutType.None
    private var priorEditorLayoutType = EditorLayoutType.None

    private fun configureAmpAssetSelectorView() {

        if (currentLayoutIsInvalidForModuleConfiguration()) {
            Log.d(classIdentifier, "!!!THREditorView.configureAmpAssetSelectorView: logic error: this method should not be called when there is no valid layout configuration data.!!!")
            return
        }

        if (currentEditorLayoutType == EditorLayoutType.LandscapeNormal) {
            if (priorEditorLayoutType != EditorLayoutType.LandscapeNormal) {
                val modelSelectorConfigurationData = KnobConfigurationData(
                    R.layout.knob_amp_asset_selector,
                    LayoutUtils.pixelValueForDIPValue(context, 78),
                    ampAssetSelectorView,
                    listOf(5f, 25f, 48f, 75f, 95f, 200f, 223f, 247f),
                    0f,
                    270f,
                    true,
                    30,
                    null,
                    null,
                    false
                )

                val gainLevelSwitchConfigurationData = SwitchConfigurationData(
                    true,
                    false,
                    R.layout.view_switch_amp_asset_selector_landscape_and_portrait_normal,
                    ampAssetSelectorView,
                    listOf(
                        LayoutUtils.pixelValueForDIPValue(context, 12),
                        LayoutUtils.pixelValueForDIPValue(context, 99),
                        LayoutUtils.pixelValueForDIPValue(context, 191)
                    ),
                    listOf(
                        0,
                        1,
                        2
                    ),
                    100
                )

                val configurationData = AmpAssetSelectorConfigurationData(
                    isConnectedToTHRAcoustic,
                    R.layout.view_amp_asset_selector_landscape_normal,
                    modelSelectorConfigurationData,
                    gainLevelSwitchConfigurationData,
                    R.layout.view_position_indicator_left_text_normal,
                    R.layout.view_position_indicator_right_text_normal,
                    R.layout.view_position_indicator_no_image_normal,
                    supportsFullMidiControl,
                    supportsFullMidiControl
                )

                ampAssetSelectorView.configure(configurationData)
            }
        } else if (currentEditorLayoutType == EditorLayoutType.LandscapeNormalAcoustic) {
            if (priorEditorLayoutType != EditorLayoutType.LandscapeNormalAcoustic) {

                // Acoustic version.
                val modelSelectorConfigurationData = KnobConfigurationData(
                    R.layout.knob_amp_asset_selector,
                    LayoutUtils.pixelValueForDIPValue(context, 78),
                    ampAssetSelectorView,
                    listOf(
                        5f, 25f, 48f, 75f, 95f
                    ),
                    0f,
                    270f,
                    true,
                    30,
                    null,
                    null,
                    false
                )

                val gainLevelSwitchConfigurationData = SwitchConfigurationData(
                    false,
                    false,
                    R.layout.view_switch_amp_asset_selector_landscape_and_portrait_normal_acoustic,
                    ampAssetSelectorView,
                    listOf(
                        LayoutUtils.pixelValueForDIPValue(context, 56),
                        LayoutUtils.pixelValueForDIPValue(context, 30),
                        LayoutUtils.pixelValueForDIPValue(context, 3)
                    ),
                    listOf(
                        0,
                        1,
                        2
                    ),
                    100
                )

                val configurationData = AmpAssetSelectorConfigurationData(
                    isConnectedToTHRAcoustic,
                    R.layout.view_amp_asset_selector_landscape_normal_acoustic,
                    modelSelectorConfigurationData,
                    gainLevelSwitchConfigurationData,
                    R.layout.view_position_indicator_left_text_normal_acoustic,
                    R.layout.view_position_indicator_right_text_normal,
                    R.layout.view_position_indicator_no_image_normal_acoustic,
                    supportsFullMidiControl,
                    supportsFullMidiControl
                )

                ampAssetSelectorView.configure(configurationData)
            }
        }  else if (currentEditorLayoutType == EditorLayoutType.PortraitNormal) {
            if (priorEditorLayoutType != EditorLayoutType.PortraitNormal) {
                val modelSelectorConfigurationData = KnobConfigurationData(
                    R.layout.knob_amp_asset_selector,
                    LayoutUtils.pixelValueForDIPValue(context, 78),
                    ampAssetSelectorView,
                    listOf(5f, 25f, 48f, 75f, 95f, 200f, 223f, 247f),
                    0f,
                    270f,
                    true,
                    30,
                    null,
                    null,
                    false
                )

                val gainLevelSwitchConfigurationData = SwitchConfigurationData(
                    true,
                    false,
                    R.layout.view_switch_amp_asset_selector_landscape_and_portrait_normal,
                    ampAssetSelectorView,
                    listOf(
                        LayoutUtils.pixelValueForDIPValue(context, 12),
                        LayoutUtils.pixelValueForDIPValue(context, 99),
                        LayoutUtils.pixelValueForDIPValue(context, 191)
                    ),
                    listOf(
                        0,
                        1,
                        2
                    ),
                    100
                )

                val configurationData = AmpAssetSelectorConfigurationData(
                    isConnectedToTHRAcoustic,
                    R.layout.view_amp_asset_selector_portrait_normal,
                    modelSelectorConfigurationData,
                    gainLevelSwitchConfigurationData,
                    R.layout.view_position_indicator_left_text_portrait_normal,
                    R.layout.view_position_indicator_right_text_portrait_normal,
                    R.layout.view_position_indicator_no_image_normal,
                    supportsFullMidiControl,
                    supportsFullMidiControl
                )

                ampAssetSelectorView.configure(configurationData)
            }
        } else if (currentEditorLayoutType == EditorLayoutType.PortraitNormalAcoustic) {
            if (priorEditorLayoutType != EditorLayoutType.PortraitNormalAcoustic) {
                val modelSelectorConfigurationData = KnobConfigurationData(
                    R.layout.knob_amp_asset_selector,
                    LayoutUtils.pixelValueForDIPValue(context, 78),
                    ampAssetSelectorView,
                    listOf(
                        5f, 25f, 48f, 75f, 95f
                    ),
                    0f,
                    270f,
                    true,
                    30,
                    null,
                    null,
                    false
                )

                val gainLevelSwitchConfigurationData = SwitchConfigurationData(
                    false,
                    false,
                    R.layout.view_switch_amp_asset_selector_landscape_and_portrait_normal_acoustic,
                    ampAssetSelectorView,
                    listOf(
                        LayoutUtils.pixelValueForDIPValue(context, 56),
                        LayoutUtils.pixelValueForDIPValue(context, 30),
                        LayoutUtils.pixelValueForDIPValue(context, 3)
                    ),
                    listOf(
                        0,
                        1,
                        2
                    ),
                    100
                )

                val configurationData = AmpAssetSelectorConfigurationData(
                    isConnectedToTHRAcoustic,
                    R.layout.view_amp_asset_selector_portrait_normal_acoustic,
                    modelSelectorConfigurationData,
                    gainLevelSwitchConfigurationData,
                    R.layout.view_position_indicator_left_text_normal_acoustic,
                    R.layout.view_position_indicator_right_text_normal,
                    R.layout.view_position_indicator_no_image_normal_acoustic,
                    supportsFullMidiControl,
                    supportsFullMidiControl
                )

                ampAssetSelectorView.configure(configurationData)
            }
        } else if (currentEditorLayoutType == EditorLayoutType.MultiPageNormal) {
            if (priorEditorLayoutType != EditorLayoutType.MultiPageNormal) {
                val modelSelectorConfigurationData = KnobConfigurationData(
                    R.layout.knob_amp_asset_selector,
                    LayoutUtils.pixelValueForDIPValue(context, 78),
                    ampAssetSelectorView,
                    listOf(5f, 25f, 48f, 75f, 95f, 200f, 223f, 247f),
                    0f,
                    270f,
                    true,
                    30,
                    null,
                    null,
                    false
                )

                val gainLevelSwitchConfigurationData = SwitchConfigurationData(
                    true,
                    false,
                    R.layout.view_switch_amp_asset_selector_normal,
                    ampAssetSelectorView,
                    listOf(
                        LayoutUtils.pixelValueForDIPValue(context, 12),
                        LayoutUtils.pixelValueForDIPValue(context, 98),
                        LayoutUtils.pixelValueForDIPValue(context, 190)
                    ),
                    listOf(
                        0,
                        1,
                        2
                    ),
                    100
                )

                val configurationData = AmpAssetSelectorConfigurationData(
                    isConnectedToTHRAcoustic,
                    R.layout.view_amp_asset_selector_normal,
                    modelSelectorConfigurationData,
                    gainLevelSwitchConfigurationData,
                    R.layout.view_position_indicator_left_text_normal,
                    R.layout.view_position_indicator_right_text_normal,
                    R.layout.view_position_indicator_no_image_normal,
                    supportsFullMidiControl,
                    supportsFullMidiControl
                )

                ampAssetSelectorView.configure(configurationData)
            }
        } else if (currentEditorLayoutType == EditorLayoutType.MultiPageNormalAcoustic) {
            if (priorEditorLayoutType != EditorLayoutType.MultiPageNormalAcoustic) {

                // Acoustic version.
                val modelSelectorConfigurationData = KnobConfigurationData(
                    R.layout.knob_amp_asset_selector,
                    LayoutUtils.pixelValueForDIPValue(context, 78),
                    ampAssetSelectorView,
                    listOf(
                        5f, 25f, 48f, 75f, 95f
                    ),
                    0f,
                    270f,
                    true,
                    30,
                    null,
                    null,
                    false
                )

                val gainLevelSwitchConfigurationData = SwitchConfigurationData(
                    false,
                    false,
                    R.layout.view_switch_amp_asset_selector_landscape_and_portrait_normal_acoustic,
                    ampAssetSelectorView,
                    listOf(
                        LayoutUtils.pixelValueForDIPValue(context, 56),
                        LayoutUtils.pixelValueForDIPValue(context, 30),
                        LayoutUtils.pixelValueForDIPValue(context, 3)
                    ),
                    listOf(
                        0,
                        1,
                        2
                    ),
                    100
                )

                val configurationData = AmpAssetSelectorConfigurationData(
                    isConnectedToTHRAcoustic,
                    R.layout.view_amp_asset_selector_portrait_normal_acoustic,
                    modelSelectorConfigurationData,
                    gainLevelSwitchConfigurationData,
                    R.layout.view_position_indicator_left_text_normal_acoustic,
                    R.layout.view_position_indicator_right_text_normal,
                    R.layout.view_position_indicator_no_image_normal_acoustic,
                    supportsFullMidiControl,
                    supportsFullMidiControl
                )

                ampAssetSelectorView.configure(configurationData)
            }
        } else if (
            (currentEditorLayoutType == EditorLayoutType.MultiPageLarge &&
            priorEditorLayoutType != EditorLayoutType.MultiPageLarge) ||
            ((currentEditorLayoutType == EditorLayoutType.LandscapeLarge ||
            currentEditorLayoutType == EditorLayoutType.PortraitLarge) &&
            priorEditorLayoutType != EditorLayoutType.LandscapeLarge &&
            priorEditorLayoutType != EditorLayoutType.PortraitLarge)
        ) {

            val modelSelectorConfigurationData = KnobConfigurationData(
                R.layout.knob_amp_asset_selector,
                LayoutUtils.pixelValueForDIPValue(context, 101),
                ampAssetSelectorView,
                listOf(5f, 25f, 48f, 75f, 95f, 200f, 223f, 247f),
                0f,
                270f,
                true,
                30,
                null,
                null,
                false
            )

            val gainLevelSwitchConfigurationData = SwitchConfigurationData(
                true,
                false,
                R.layout.view_switch_amp_asset_selector_large,
                ampAssetSelectorView,
                listOf(
                    LayoutUtils.pixelValueForDIPValue(context, 10),
                    LayoutUtils.pixelValueForDIPValue(context, 124),
                    LayoutUtils.pixelValueForDIPValue(context, 242)
                ),
                listOf(
                    0,
                    1,
                    2
                ),
                100
            )

            val configurationData = AmpAssetSelectorConfigurationData(
                isConnectedToTHRAcoustic,
                R.layout.view_amp_asset_selector_large,
                modelSelectorConfigurationData,
                gainLevelSwitchConfigurationData,
                R.layout.view_position_indicator_left_text_normal,
                R.layout.view_position_indicator_right_text_normal,
                R.layout.view_position_indicator_no_image_normal,
                supportsFullMidiControl,
                supportsFullMidiControl
            )

            ampAssetSelectorView.configure(configurationData)

        } else if (
            (currentEditorLayoutType == EditorLayoutType.MultiPageLargeAcoustic &&
                    priorEditorLayoutType != EditorLayoutType.MultiPageLargeAcoustic) ||
            ((currentEditorLayoutType == EditorLayoutType.LandscapeLargeAcoustic ||
            currentEditorLayoutType == EditorLayoutType.PortraitLargeAcoustic) &&
            priorEditorLayoutType != EditorLayoutType.LandscapeLargeAcoustic &&
            priorEditorLayoutType != EditorLayoutType.PortraitLargeAcoustic)
        ) {
            // Acoustic version.

            val modelSelectorConfigurationData = KnobConfigurationData(
                R.layout.knob_amp_asset_selector,
                LayoutUtils.pixelValueForDIPValue(context, 101),
                ampAssetSelectorView,
                listOf(
                    7f, 30f, 48f, 71f, 93f
                ),
                0f,
                270f,
                true,
                30,
                null,
                null,
                false
            )

            val gainLevelSwitchConfigurationData = SwitchConfigurationData(
                false,
                false,
                R.layout.view_switch_amp_asset_selector_large_acoustic,
                ampAssetSelectorView,
                listOf(
                    LayoutUtils.pixelValueForDIPValue(context, 78),
                    LayoutUtils.pixelValueForDIPValue(context, 40),
                    LayoutUtils.pixelValueForDIPValue(context, 3)
                ),
                listOf(
                    0,
                    1,
                    2
                ),
                100
            )

            val configurationData = AmpAssetSelectorConfigurationData(
                isConnectedToTHRAcoustic,
                R.layout.view_amp_asset_selector_landscape_large_acoustic,
                modelSelectorConfigurationData,
                gainLevelSwitchConfigurationData,
                R.layout.view_position_indicator_left_text_large_acoustic,
                R.layout.view_position_indicator_right_text_normal,
                R.layout.view_position_indicator_no_image_large_acoustic,
                supportsFullMidiControl,
                supportsFullMidiControl
            )

            ampAssetSelectorView.configure(configurationData)
        } else if (currentEditorLayoutType == EditorLayoutType.MultiPageCompact) {

            if (priorEditorLayoutType != EditorLayoutType.MultiPageCompact) {
                val modelSelectorConfigurationData = KnobConfigurationData(
                    R.layout.knob_amp_asset_selector,
                    LayoutUtils.pixelValueForDIPValue(context, 66),
                    ampAssetSelectorView,
                    listOf(1f, 25f, 48f, 75f, 95f, 204f, 227f, 251f),
                    0f,
                    270f,
                    true,
                    30,
                    null,
                    null,
                    false
                )

                val gainLevelSwitchConfigurationData = SwitchConfigurationData(
                    true,
                    false,
                    R.layout.view_switch_amp_asset_selector_compact,
                    ampAssetSelectorView,
                    listOf(
                        LayoutUtils.pixelValueForDIPValue(context, 8),
                        LayoutUtils.pixelValueForDIPValue(context, 82),
                        LayoutUtils.pixelValueForDIPValue(context, 160)
                    ),
                    listOf(
                        0,
                        1,
                        2
                    ),
                    100
                )

                val configurationData = AmpAssetSelectorConfigurationData(
                    isConnectedToTHRAcoustic,
                    R.layout.view_amp_asset_selector_compact,
                    modelSelectorConfigurationData,
                    gainLevelSwitchConfigurationData,
                    R.layout.view_position_indicator_left_text_compact,
                    R.layout.view_position_indicator_right_text_compact,
                    R.layout.view_position_indicator_no_image_compact,
                    supportsFullMidiControl,
                    supportsFullMidiControl
                )

                ampAssetSelectorView.configure(configurationData)
            }
        } else if (currentEditorLayoutType == EditorLayoutType.MultiPageCompactAcoustic) {

            if (priorEditorLayoutType != EditorLayoutType.MultiPageCompactAcoustic) {
                val modelSelectorConfigurationData = KnobConfigurationData(
                    R.layout.knob_amp_asset_selector,
                    LayoutUtils.pixelValueForDIPValue(context, 66),
                    ampAssetSelectorView,
                    listOf(
                        1f, 25f, 48f, 75f, 95f
                    ),
                    0f,
                    270f,
                    true,
                    30,
                    null,
                    null,
                    false
                )

                val gainLevelSwitchConfigurationData = SwitchConfigurationData(
                    false,
                    false,
                    R.layout.view_switch_amp_asset_selector_compact_acoustic,
                    ampAssetSelectorView,
                    listOf(
                        LayoutUtils.pixelValueForDIPValue(context, 56),
                        LayoutUtils.pixelValueForDIPValue(context, 30),
                        LayoutUtils.pixelValueForDIPValue(context, 3)
                    ),
                    listOf(
                        0,
                        1,
                        2
                    ),
                    100
                )

                val configurationData = AmpAssetSelectorConfigurationData(
                    isConnectedToTHRAcoustic,
                    R.layout.view_amp_asset_selector_compact_acoustic,
                    modelSelectorConfigurationData,
                    gainLevelSwitchConfigurationData,
                    R.layout.view_position_indicator_left_text_compact_acoustic,
                    R.layout.view_position_indicator_right_text_compact,
                    R.layout.view_position_indicator_no_image_compact_acoustic,
                    supportsFullMidiControl,
                    supportsFullMidiControl
                )

                ampAssetSelectorView.configure(configurationData)
            }
        }
    }
}
