package com.galdaria.thrremote.editor

import android.content.Context
import android.util.Log
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.galdaria.androidcommon.engineInterface.ParamValueContainerInterface
import com.galdaria.androidcommon.grapheditor.graphslot.KnobGraphSlotEditorView
import com.galdaria.androidcommon.grapheditor.graphslot.assetparameditor.KnobAssetParamEditorView
import com.galdaria.androidcommon.interfaces.KnobAssetParamEditorInterface
import com.galdaria.androidcommon.interfaces.PageInterface
import com.galdaria.androidcommon.uicontrols.PagerIndicator
import com.galdaria.androidcommon.utilities.LayoutUtils

class THREditorView(context: Context) : ConstraintLayout(context), KnobAssetParamEditorInterface,
    PageInterface, ParamValueContainerInterface {

    private enum class EditorLayoutType {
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

        /**
         * The default layout type at initialization of THREditorView
         */
        None
    }


    private var isConnectedToTHRAcoustic = false
    private var currentEditorLayoutType = EditorLayoutType.None
    private val classIdentifier = javaClass.simpleName
    private var devicePresetSelector: THRDevicePresetSelectorView? = null
    private var devicePresetSelectorBackgroundView: ConstraintLayout? = null
    private val ampAssetSelectorView = AmpAssetSelectorView(context)

    init {
        ampAssetSelectorView.id = View.generateViewId()
    }

    private val ampAssetParamEditorView = KnobAssetParamEditorView(context)

    init {
        ampAssetParamEditorView.id = View.generateViewId()
    }

    private var micAssetParamEditorView: KnobAssetParamEditorView? = null
    private var cabinetAssetSelectorView: CabinetAssetSelectorView? = null

    private val compressorGraphSlotEditorView = KnobGraphSlotEditorView(context)

    init {
        compressorGraphSlotEditorView.id = View.generateViewId()
    }

    private var gateGraphSlotEditorView: KnobGraphSlotEditorView? = null
    private val modulationEffectGraphSlotEditorView = KnobGraphSlotEditorView(context)

    init {
        modulationEffectGraphSlotEditorView.id = View.generateViewId()
    }

    private val echoGraphSlotEditorView = KnobGraphSlotEditorView(context)

    init {
        echoGraphSlotEditorView.id = View.generateViewId()
    }

    private val reverbGraphSlotEditorView = KnobGraphSlotEditorView(context)

    init {
        reverbGraphSlotEditorView.id = View.generateViewId()    
    }

    private var volumeGraphSlotEditorView: KnobGraphSlotEditorView? = null
    private var volumeTHRIIGraphSlotEditorView: KnobGraphSlotEditorView? = null

    private var pager: ViewPager? = null
    private var pagerIndicator: PagerIndicator? = null
    private var pages: List<ConstraintLayout>? = null

    /**
     * The width of the AmpAssetSelectorView when the modules are displayed on multiple pages in
     * the large layout.
     */
    private val ampAssetSelectorWidthMultiPageLarge: Int =
        LayoutUtils.pixelValueForDIPValue(context, 179)

    /**
     * The height of the AmpAssetSelectorView when the modules are displayed on multiple pages in
     * the large layout.
     */
    private val ampAssetSelectorHeightMultiPageLarge: Int =
        LayoutUtils.pixelValueForDIPValue(context, 93)

    /**
     * The height of the CabinetAssetSelectorView when the modules are displayed on multiple pages in
     * the large layout.
     */
    private val cabinetAssetSelectorHeightMultiPageLarge: Int =
        LayoutUtils.pixelValueForDIPValue(context, 198)

    /**
     * The width of the AmpAssetSelectorView when the modules are displayed on multiple pages in
     * the normal layout.
     */
    private val ampAssetSelectorWidthMultiPageNormal: Int =
        LayoutUtils.pixelValueForDIPValue(context, 136)

    /**
     * The width of the AmpAssetSelectorView when the modules are displayed on multiple pages in
     * the normal acoustic layout.
     */
    private val ampAssetSelectorWidthMultiPageNormalAcoustic: Int =
        LayoutUtils.pixelValueForDIPValue(context, 174)

    /**
     * The height of the AmpAssetSelectorView when the modules are displayed on multiple pages in
     * the normal layout.
     */
    private val ampAssetSelectorHeightMultiPageNormal: Int =
        LayoutUtils.pixelValueForDIPValue(context, 82)

    /**
     * The height of the AmpAssetSelectorView when the modules are displayed on multiple pages in
     * the normal acoustic layout.
     */
    private val ampAssetSelectorHeightMultiPageNormalAcoustic: Int =
        LayoutUtils.pixelValueForDIPValue(context, 112)

    /**
     * The height of the CabinetAssetSelectorView when the modules are displayed on multiple pages in
     * the normal layout.
     */
    private val cabinetAssetSelectorHeightMultiPageNormal: Int =
        LayoutUtils.pixelValueForDIPValue(context, 90)

    /**
     * The height of the Highpass enable param view
     */
    private val highpassEnableViewLayoutHeightNormal: Int =
        LayoutUtils.pixelValueForDIPValue(context, 30)

    /**
     * The width of the AmpAssetSelectorView when the modules are displayed on multiple pages in
     * the compact layout.
     */
    private val ampAssetSelectorWidthMultiPageCompact: Int =
        LayoutUtils.pixelValueForDIPValue(context, 174)

    /**
     * The height of the AmpAssetSelectorView when the modules are displayed on multiple pages in
     * the compact layout.
     */
    private val ampAssetSelectorHeightMultiPageCompact: Int =
        LayoutUtils.pixelValueForDIPValue(context, 106)

    /**
     * The width of the AmpAssetSelectorView when the modules are displayed on multiple pages in
     * the compact acoustic layout.
     */
    private val ampAssetSelectorWidthMultiPageCompactAcoustic: Int =
        LayoutUtils.pixelValueForDIPValue(context, 262)

    /**
     * The height of the AmpAssetSelectorView when the modules are displayed on multiple pages in
     * the compact acoustic layout.
     */
    private val ampAssetSelectorHeightMultiPageCompactAcoustic: Int =
        LayoutUtils.pixelValueForDIPValue(context, 156)

    /**
     * The height of the CabinetAssetSelectorView when the modules are displayed on multiple pages in
     * the compact layout.
     */
    private val cabinetAssetSelectorHeightMultiPageCompact: Int =
        LayoutUtils.pixelValueForDIPValue(context, 90)

    /**
     * The left and right margin of a module within a page.
     */
    private val moduleMarginToPageLeftOrRight: Int =
        LayoutUtils.pixelValueForDIPValue(context, 5)


    private fun removeViewPagerControlsAndPages() {
        pages?.forEach {
            it.removeAllViews()
        }

        if (pager != null) {
            removeView(pager)
            pager = null
            pages = null
        }

        if (pagerIndicator != null) {
            removeView(pagerIndicator)
            pagerIndicator = null
        }

        if (devicePresetSelector != null) {
            removeView(devicePresetSelector)
            devicePresetSelector = null
        }

        if (devicePresetSelectorBackgroundView != null) {
            removeView(devicePresetSelectorBackgroundView)
            devicePresetSelectorBackgroundView = null
        }
    }

    private fun configureAllModules() {

        configureAmpAssetSelectorView()
        configureAmpAssetParamEditorView()

        configureCompressorGraphSlotEditorView()
        configureModulationEffectGraphSlotEditorView()
        configureTapTempoView()
        configureEchoGraphSlotEditorView()
        configureReverbGraphSlotEditorView()



        if (isConnectedToTHRAcoustic) {
            configureMicAssetParamEditorView()
            configureVolumeGraphSlotEditorView()
            configureHighpassEditorView()
        } else {
                configureCabinetAssetSelectorView()
            configureGateGraphSlotEditorView()

            if ((EditorLayoutType.LandscapeNormal == currentEditorLayoutType ||
                        EditorLayoutType.LandscapeLarge == currentEditorLayoutType)
            )
                configureVolumeTHRIIAssetParamEditorView()
            else
                configureVolumeTHRIIGraphSlotEditorView()
        }
    }

    private fun configureModuleAndAddToPage(module: THRModule, page: ConstraintLayout) {
        var moduleWidth: Int
        var moduleHeight: Int
        // the margin from the left of a page
        var moduleMarginToLeft: Int

        when (module) {

            THRModule.AMP_ASSET_SELECTOR -> {

                moduleWidth = ampAssetSelectorWidthMultiPageCompact

                moduleHeight = ampAssetSelectorHeightMultiPageCompact

                moduleMarginToLeft = 0

                when (currentEditorLayoutType) {

                    EditorLayoutType.MultiPageLarge -> {

                        moduleMarginToLeft = LayoutUtils.pixelValueForDIPValue(context, 25)
                        moduleWidth = ampAssetSelectorWidthMultiPageLarge

                        moduleHeight = ampAssetSelectorHeightMultiPageLarge

                    }

                    EditorLayoutType.MultiPageNormal -> {

                        moduleMarginToLeft = LayoutUtils.pixelValueForDIPValue(context, 5)
                        moduleWidth = ampAssetSelectorWidthMultiPageNormal

                        moduleHeight = ampAssetSelectorHeightMultiPageNormal

                    }

                    EditorLayoutType.MultiPageLargeAcoustic -> {

                        if (!ampAssetSelectorAndAmpAssetParamEditorFitInSingleRow()) {
                            moduleMarginToLeft = LayoutUtils.pixelValueForDIPValue(context, 25)
                        }
                        moduleWidth = ampAssetSelectorWidthMultiPageLarge

                        moduleHeight = ampAssetSelectorHeightMultiPageLarge

                    }

                    EditorLayoutType.MultiPageNormalAcoustic -> {

                        moduleWidth = ampAssetSelectorWidthMultiPageNormalAcoustic
                        if (!ampAssetSelectorAndAmpAssetParamEditorFitInSingleRow()) {
                            moduleMarginToLeft = LayoutUtils.pixelValueForDIPValue(context, 5)
                        }

                        moduleHeight = ampAssetSelectorHeightMultiPageNormalAcoustic

                    }

                    EditorLayoutType.MultiPageCompactAcoustic -> {

                        moduleWidth = ampAssetSelectorWidthMultiPageCompactAcoustic

                        if (!ampAssetSelectorAndAmpAssetParamEditorFitInSingleRow()) {
                            moduleMarginToLeft = LayoutUtils.pixelValueForDIPValue(context, 5)
                        }

                        moduleHeight = ampAssetSelectorHeightMultiPageCompactAcoustic

                    }

                    else -> {}

                }


                page.addView(ampAssetSelectorView)

                val layoutParams = LayoutParams(
                    moduleWidth,
                    moduleHeight
                )

                layoutParams.leftMargin = moduleMarginToLeft
                layoutParams.rightMargin = 0
                ampAssetSelectorView.layoutParams = layoutParams

                configureAmpAssetSelectorView()
            }

            THRModule.CABINET_ASSET_SELECTOR -> {


                moduleWidth = 0

                moduleHeight = 0

                moduleMarginToLeft = 0

                when (currentEditorLayoutType) {

                    EditorLayoutType.MultiPageLarge -> {

                        moduleMarginToLeft = LayoutUtils.pixelValueForDIPValue(context, 381)

                        moduleHeight = cabinetAssetSelectorHeightMultiPageLarge
                        moduleWidth = LayoutUtils.pixelValueForDIPValue(context, 99)

                    }

                    EditorLayoutType.MultiPageNormal -> {

                        moduleMarginToLeft = LayoutUtils.pixelValueForDIPValue(context, 262)

                        moduleHeight = cabinetAssetSelectorHeightMultiPageNormal
                        moduleWidth = LayoutUtils.pixelValueForDIPValue(context, 90)

                    }

                    else -> {

                        moduleHeight = cabinetAssetSelectorHeightMultiPageCompact
                        moduleWidth = LayoutUtils.pixelValueForDIPValue(context, 70)

                    }

                }

                if (cabinetAssetSelectorView == null) {
                    cabinetAssetSelectorView = CabinetAssetSelectorView(context)
                    cabinetAssetSelectorView!!.id = View.generateViewId()

                }

                page.addView(cabinetAssetSelectorView)

                val layoutParams = LayoutParams(
                    moduleWidth,
                    moduleHeight
                )

                layoutParams.leftMargin = moduleMarginToLeft
                layoutParams.rightMargin = 0
                cabinetAssetSelectorView!!.layoutParams = layoutParams

                configureCabinetAssetSelectorView()
            }

            THRModule.AMP_ASSET_PARAM_EDITOR -> {

                moduleWidth = 0

                moduleHeight =
                    multiPageModeAssetParamEditorHeightForModule(THRModule.AMP_ASSET_PARAM_EDITOR)
                page.addView(ampAssetParamEditorView)

                val layoutParams = LayoutParams(
                    moduleWidth,
                    moduleHeight
                )

                layoutParams.leftMargin = moduleMarginToPageLeftOrRight
                layoutParams.rightMargin = moduleMarginToPageLeftOrRight

                ampAssetParamEditorView.layoutParams = layoutParams

                configureAmpAssetParamEditorView()
            }

            THRModule.MIC_ASSET_PARAM_EDITOR -> {

                moduleWidth = 0

                moduleHeight =
                    multiPageModeAssetParamEditorHeightForModule(THRModule.MIC_ASSET_PARAM_EDITOR) +
                            highpassEnableViewLayoutHeightNormal

                page.addView(micAssetParamEditorView!!)

                val layoutParams = LayoutParams(
                    moduleWidth,
                    moduleHeight
                )

                layoutParams.leftMargin = moduleMarginToPageLeftOrRight
                layoutParams.rightMargin = moduleMarginToPageLeftOrRight

                micAssetParamEditorView!!.layoutParams = layoutParams

                configureMicAssetParamEditorView()
            }

            THRModule.COMPRESSOR -> {

                moduleWidth = 0

                moduleHeight = multiPageModeGraphSlotEditorHeightForModule(module)

                page.addView(compressorGraphSlotEditorView)

                val layoutParams = LayoutParams(
                    moduleWidth,
                    moduleHeight
                )

                layoutParams.leftMargin = moduleMarginToPageLeftOrRight
                layoutParams.rightMargin = moduleMarginToPageLeftOrRight

                compressorGraphSlotEditorView.layoutParams = layoutParams

                configureCompressorGraphSlotEditorView()
            }

            THRModule.GATE -> {

                moduleWidth = 0

                moduleHeight = multiPageModeGraphSlotEditorHeightForModule(module)

                if (gateGraphSlotEditorView == null) {
                    gateGraphSlotEditorView = KnobGraphSlotEditorView(context)
                    gateGraphSlotEditorView!!.id = View.generateViewId()

                }

                page.addView(gateGraphSlotEditorView!!)

                val layoutParams = LayoutParams(
                    moduleWidth,
                    moduleHeight
                )
                layoutParams.leftMargin = moduleMarginToPageLeftOrRight
                layoutParams.rightMargin = moduleMarginToPageLeftOrRight

                gateGraphSlotEditorView!!.layoutParams = layoutParams

                configureGateGraphSlotEditorView()
            }

            THRModule.MODULATION_EFFECT -> {

                moduleWidth = 0

                moduleHeight = multiPageModeGraphSlotEditorHeightForModule(module)

                page.addView(modulationEffectGraphSlotEditorView)

                val layoutParams = LayoutParams(
                    moduleWidth,
                    moduleHeight
                )

                layoutParams.leftMargin = moduleMarginToPageLeftOrRight
                layoutParams.rightMargin = moduleMarginToPageLeftOrRight

                modulationEffectGraphSlotEditorView.layoutParams = layoutParams

                configureModulationEffectGraphSlotEditorView()
            }

            THRModule.ECHO -> {

                moduleWidth = 0

                moduleHeight = multiPageModeGraphSlotEditorHeightForModule(module)

                page.addView(echoGraphSlotEditorView)

                val layoutParams = LayoutParams(
                    moduleWidth,
                    moduleHeight
                )

                layoutParams.leftMargin = moduleMarginToPageLeftOrRight
                layoutParams.rightMargin = moduleMarginToPageLeftOrRight

                echoGraphSlotEditorView.layoutParams = layoutParams

                configureEchoGraphSlotEditorView()
            }

            THRModule.REVERB -> {

                moduleWidth = 0

                moduleHeight = multiPageModeGraphSlotEditorHeightForModule(module)

                page.addView(reverbGraphSlotEditorView)

                val layoutParams = LayoutParams(
                    moduleWidth,
                    moduleHeight
                )

                layoutParams.leftMargin = moduleMarginToPageLeftOrRight
                layoutParams.rightMargin = moduleMarginToPageLeftOrRight

                reverbGraphSlotEditorView.layoutParams = layoutParams

                configureReverbGraphSlotEditorView()
            }

            THRModule.VOLUME -> {

                moduleWidth = 0

                moduleHeight = multiPageModeGraphSlotEditorHeightForModule(module)

                if (isConnectedToTHRAcoustic) {
                    page.addView(volumeGraphSlotEditorView!!)


                    val layoutParams = LayoutParams(
                        moduleWidth,
                        moduleHeight
                    )

                    layoutParams.leftMargin = moduleMarginToPageLeftOrRight
                    layoutParams.rightMargin = moduleMarginToPageLeftOrRight

                    volumeGraphSlotEditorView!!.layoutParams = layoutParams

                    configureVolumeGraphSlotEditorView()
                } else {
                    page.addView(volumeTHRIIGraphSlotEditorView!!)

                    val layoutParams = LayoutParams(
                        moduleWidth,
                        moduleHeight
                    )

                    layoutParams.leftMargin = moduleMarginToPageLeftOrRight
                    layoutParams.rightMargin = moduleMarginToPageLeftOrRight

                    volumeTHRIIGraphSlotEditorView!!.layoutParams = layoutParams

                    configureVolumeTHRIIGraphSlotEditorView()
                }
            }

            else -> {
                Log.d(
                    classIdentifier,
                    "!!!THREditorView.setModuleLayoutParamsForForMultiPage: " +
                            "logic error: THRModule param is invalid.!!!"
                )
            }
        }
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
