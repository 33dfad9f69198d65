package com.galdaria.thrremote.editor

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.viewpager.widget.ViewPager
import com.galdaria.androidcommon.engineInterface.ParamValueContainerInterface
import com.galdaria.androidcommon.grapheditor.graphslot.KnobGraphSlotEditorView
import com.galdaria.androidcommon.grapheditor.graphslot.assetparameditor.KnobAssetParamEditorView
import com.galdaria.androidcommon.interfaces.KnobAssetParamEditorInterface
import com.galdaria.androidcommon.interfaces.PageInterface
import com.galdaria.androidcommon.uicontrols.CustomPagerAdapter
import com.galdaria.androidcommon.uicontrols.PagerIndicator
import com.galdaria.androidcommon.utilities.LayoutUtils
import com.galdaria.thrremote.R

class THREditorView : ConstraintLayout, KnobAssetParamEditorInterface, PageInterface,  ParamValueContainerInterface {

    private val spaceBetweenRows = (LayoutUtils.SPACE_BETWEEN_UI_COMPONENTS * 3 / 2.0).toInt()
    private val spaceBetweenColumns = (LayoutUtils.SPACE_BETWEEN_UI_COMPONENTS * 2.2).toInt()

    private lateinit var currentEditorLayoutType: EditorLayoutType
    private lateinit var priorEditorLayoutType: EditorLayoutType

    private enum class ChildHierarchyState {
        InEditorView,
        InMultiPageViews,
        NotInHierarchy }

    private lateinit var childHierarchyState: ChildHierarchyState

    private var containerMarginLeftRightPortrait = (LayoutUtils.SPACE_BETWEEN_UI_COMPONENTS * 0.24).toInt()
    private var containerMarginLeftRightLandscape = (LayoutUtils.SPACE_BETWEEN_UI_COMPONENTS * 1.5).toInt()

    private val pageIndicatorSize = (LayoutUtils.SPACE_BETWEEN_UI_COMPONENTS * 0.24).toInt()
    private val spaceBetweenPageIndicators: Int = pageIndicatorSize / 2
    private val pagerIndicatorYGapBetweenDevicePresetSelector = LayoutUtils.SPACE_BETWEEN_UI_COMPONENTS / 2

    private val spaceBetweenPagesAndPageIndicator = LayoutUtils.SPACE_BETWEEN_UI_COMPONENTS


    private val ampAssetSelectorHeightMultiPageLargeAcoustic = LayoutUtils.dimensionToPixels(115.0,LayoutUtils.DimensionType.H)
    private val ampAssetSelectorHeightMultiPageNormalAcoustic = LayoutUtils.dimensionToPixels(75.0,LayoutUtils.DimensionType.H)
    private val ampAssetSelectorHeightMultiPageCompactAcoustic = LayoutUtils.dimensionToPixels(55.0,LayoutUtils.DimensionType.H)

    private val ampAssetSelectorHeightMultiPageLarge = LayoutUtils.dimensionToPixels(290.0,LayoutUtils.DimensionType.H)
    private val ampAssetSelectorHeightMultiPageNormal = LayoutUtils.dimensionToPixels(205.0,LayoutUtils.DimensionType.H)
    private val ampAssetSelectorHeightMultiPageCompact = LayoutUtils.dimensionToPixels(145.0,LayoutUtils.DimensionType.H)

    private val cabinetAssetSelectorHeightMultiPageLarge = LayoutUtils.dimensionToPixels(130.0,LayoutUtils.DimensionType.H)
    private val cabinetAssetSelectorHeightMultiPageNormal = LayoutUtils.dimensionToPixels(80.0,LayoutUtils.DimensionType.H)
    private val cabinetAssetSelectorHeightMultiPageCompact = LayoutUtils.dimensionToPixels(60.0,LayoutUtils.DimensionType.H)

    private val guitarLabelViewLayoutHeightNormal = LayoutUtils.dimensionToPixels(75.0,LayoutUtils.DimensionType.H)

    private var isConnectedToTHRAcoustic = false
    enum class THRModule {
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
        END}



    private var multiPageModeGraphSlotEditorXBigGap = (LayoutUtils.SPACE_BETWEEN_UI_COMPONENTS * 0.36).toInt()
    private var multiPageModeGraphSlotEditorYBigGap = (LayoutUtils.SPACE_BETWEEN_UI_COMPONENTS * 0.30).toInt()
    private var multiPageModeGraphSlotEditorXNormalGap = (LayoutUtils.SPACE_BETWEEN_UI_COMPONENTS * 0.30).toInt()
    private var multiPageModeGraphSlotEditorYNormalGap = (LayoutUtils.SPACE_BETWEEN_UI_COMPONENTS * 0.25).toInt()
    private var multiPageModeGraphSlotEditorXHelperViewSizeNormalGap = (LayoutUtils.SPACE_BETWEEN_UI_COMPONENTS * 0.2).toInt()

    private var multiPageModeGraphSlotEditorXSmallGap = (LayoutUtils.SPACE_BETWEEN_UI_COMPONENTS * 0.18).toInt()
    private var multiPageModeGraphSlotEditorYSmallGap = (LayoutUtils.SPACE_BETWEEN_UI_COMPONENTS * 0.18).toInt()
    private var multiPageModeAssetParamEditorXBigGap = (LayoutUtils.SPACE_BETWEEN_UI_COMPONENTS * 0.3).toInt()
    private var multiPageModeAssetParamEditorXNormalGap = (LayoutUtils.SPACE_BETWEEN_UI_COMPONENTS * 0.25).toInt()
    private var multiPageModeAssetParamEditorXSmallGap = (LayoutUtils.SPACE_BETWEEN_UI_COMPONENTS * 0.15).toInt()
    private var multiPageModeAssetParamEditorXHelperViewSizeBigGap = (LayoutUtils.SPACE_BETWEEN_UI_COMPONENTS * 0.2).toInt()

    private val devicePresetSelectorHeight =  LayoutUtils.dimensionToPixels(450.0,LayoutUtils.DimensionType.H)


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
    private fun multiPageModeAssetParamEditorHeightForModule(module: THRModule) =
        when (module) {
            THRModule.AMP_ASSET_PARAM_EDITOR ->  {
                when(currentEditorLayoutType) {
                    EditorLayoutType.MultiPageLarge, EditorLayoutType.MultiPageLargeAcoustic ->
                        LayoutUtils.dimensionToPixels(350.0,
                            LayoutUtils.DimensionType.H)
                    EditorLayoutType.MultiPageNormal, EditorLayoutType.MultiPageNormalAcoustic ->
                        LayoutUtils.dimensionToPixels(235.0,
                            LayoutUtils.DimensionType.H)
                    else -> LayoutUtils.dimensionToPixels(130.0,
                    LayoutUtils.DimensionType.H)
                }
            }

            THRModule.MIC_ASSET_PARAM_EDITOR ->  {
                when(currentEditorLayoutType) {
                    EditorLayoutType.MultiPageLarge, EditorLayoutType.MultiPageLargeAcoustic ->
                        LayoutUtils.dimensionToPixels(270.0,
                            LayoutUtils.DimensionType.H)
                    EditorLayoutType.MultiPageNormal, EditorLayoutType.MultiPageNormalAcoustic ->
                        LayoutUtils.dimensionToPixels(175.0,
                            LayoutUtils.DimensionType.H)
                    else -> LayoutUtils.dimensionToPixels(100.0,
                        LayoutUtils.DimensionType.H)
                }
            }

            else -> 0
        }

    private fun multiPageModeGraphSlotEditorHeightForModule(module: THRModule) =
        when (module) {
            THRModule.COMPRESSOR, THRModule.GATE, THRModule.ECHO ->  {
                when(currentEditorLayoutType) {
                    EditorLayoutType.MultiPageLarge, EditorLayoutType.MultiPageLargeAcoustic ->
                        LayoutUtils.dimensionToPixels(240.0,
                            LayoutUtils.DimensionType.H)
                    EditorLayoutType.MultiPageNormal, EditorLayoutType.MultiPageNormalAcoustic ->
                        LayoutUtils.dimensionToPixels(150.0,
                            LayoutUtils.DimensionType.H)
                    else -> LayoutUtils.dimensionToPixels(90.0, LayoutUtils.DimensionType.H)
                }
            }

            THRModule.MODULATION_EFFECT, THRModule.VOLUME ->  {
                when(currentEditorLayoutType) {
                    EditorLayoutType.MultiPageLarge, EditorLayoutType.MultiPageLargeAcoustic ->
                        LayoutUtils.dimensionToPixels(260.0,
                            LayoutUtils.DimensionType.H)
                    EditorLayoutType.MultiPageNormal, EditorLayoutType.MultiPageNormalAcoustic ->
                        LayoutUtils.dimensionToPixels(155.0,
                            LayoutUtils.DimensionType.H)
                    else -> LayoutUtils.dimensionToPixels(95.0,
                        LayoutUtils.DimensionType.H)
                }
            }

            THRModule.REVERB ->  {
                when(currentEditorLayoutType) {
                    EditorLayoutType.MultiPageLarge, EditorLayoutType.MultiPageLargeAcoustic ->
                        LayoutUtils.dimensionToPixels(300.0,
                            LayoutUtils.DimensionType.H)
                    EditorLayoutType.MultiPageNormal, EditorLayoutType.MultiPageNormalAcoustic ->
                        LayoutUtils.dimensionToPixels(190.0,
                            LayoutUtils.DimensionType.H)
                    else -> LayoutUtils.dimensionToPixels(110.0,
                        LayoutUtils.DimensionType.H)
                }
            }

            else -> LayoutUtils.dimensionToPixels(130.0,
                LayoutUtils.DimensionType.H)
        }


    private fun layoutModulesForMultiPage() {
        if((priorEditorLayoutType  == EditorLayoutType.MultiPageCompact) || (priorEditorLayoutType   == EditorLayoutType.MultiPageNormal) || (priorEditorLayoutType   == EditorLayoutType.MultiPageLarge) ||
            (priorEditorLayoutType  == EditorLayoutType.MultiPageCompactAcoustic) || (priorEditorLayoutType   == EditorLayoutType.MultiPageNormalAcoustic) || (priorEditorLayoutType   == EditorLayoutType.MultiPageLargeAcoustic))  {
            removeViewPagerControlsAndPages()

        }

        toolbar?.removeDevicePresetSelector()
        this.removeAllViews()


        childHierarchyState = ChildHierarchyState.InMultiPageViews

        val ampAssetSelectorHeightMultiPage =
            if (isConnectedToTHRAcoustic) {
                when (currentEditorLayoutType) {
                    EditorLayoutType.MultiPageLargeAcoustic -> ampAssetSelectorHeightMultiPageLargeAcoustic
                    EditorLayoutType.MultiPageNormalAcoustic -> ampAssetSelectorHeightMultiPageNormalAcoustic
                    else -> ampAssetSelectorHeightMultiPageCompactAcoustic
                }
            }
            else {
                when (currentEditorLayoutType) {
                    EditorLayoutType.MultiPageLarge -> ampAssetSelectorHeightMultiPageLarge
                    EditorLayoutType.MultiPageNormal -> ampAssetSelectorHeightMultiPageNormal
                    else -> ampAssetSelectorHeightMultiPageCompact
                }
            }

        val cabinetAssetSelectorHeightMultiPage =
        if (!isConnectedToTHRAcoustic) {
            when (currentEditorLayoutType) {
                EditorLayoutType.MultiPageLarge -> cabinetAssetSelectorHeightMultiPageLarge
                EditorLayoutType.MultiPageNormal -> cabinetAssetSelectorHeightMultiPageNormal
                else -> cabinetAssetSelectorHeightMultiPageCompact
            }
        }
        else {0}

        val moduleHeights = listOf(
                ampAssetSelectorHeightMultiPage,
                cabinetAssetSelectorHeightMultiPage,
                multiPageModeAssetParamEditorHeightForModule(THRModule.AMP_ASSET_PARAM_EDITOR),
                multiPageModeAssetParamEditorHeightForModule(THRModule.MIC_ASSET_PARAM_EDITOR),
                multiPageModeGraphSlotEditorHeightForModule(THRModule.COMPRESSOR),
                multiPageModeGraphSlotEditorHeightForModule(THRModule.GATE),
                multiPageModeGraphSlotEditorHeightForModule(THRModule.MODULATION_EFFECT),
                multiPageModeGraphSlotEditorHeightForModule(THRModule.ECHO),
                multiPageModeGraphSlotEditorHeightForModule(THRModule.REVERB),
                multiPageModeGraphSlotEditorHeightForModule(THRModule.VOLUME)
        )

        if(isConnectedToTHRAcoustic) {
            if(micAssetParamEditorView == null) { //no need to check all
                if(volumeGraphSlotEditorView == null) {
                    volumeGraphSlotEditorView = KnobGraphSlotEditorView(context)
                    volumeGraphSlotEditorView!!.id = View.generateViewId()
                }

                //use MIC_ASSET_PARAM_EDITOR
                if(micAssetParamEditorView == null) {
                    micAssetParamEditorView = KnobAssetParamEditorView(context)
                    micAssetParamEditorView!!.id = View.generateViewId()
                }

                if(highpassEnableView == null) {
                    highpassEnableView = HighpassFilterEnableView(context)
                    highpassEnableView!!.id = View.generateViewId()
                }

                if(guitarLabelView == null) {
                    guitarLabelView = View.inflate(
                        context,
                        R.layout.view_guitar_label_and_separator,
                        null
                    ) as ConstraintLayout
                    guitarLabelView!!.id = View.generateViewId()
                    val layoutParams = ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                        guitarLabelViewLayoutHeightNormal
                    )
                    guitarLabelView!!.layoutParams = layoutParams
                }
            }
        }
        else {
            //THRII

            //VOLUME
            if(volumeTHRIIGraphSlotEditorView == null) {
                volumeTHRIIGraphSlotEditorView = KnobGraphSlotEditorView(context)
                volumeTHRIIGraphSlotEditorView!!.id = View.generateViewId()
            }

            //GATE
            if(gateGraphSlotEditorView == null) {
                gateGraphSlotEditorView = KnobGraphSlotEditorView(context)
                gateGraphSlotEditorView!!.id = View.generateViewId()
            }

            //CABINET_ASSET_SELECTOR
            if(cabinetAssetSelectorView == null) {
                cabinetAssetSelectorView = CabinetAssetSelectorView(context)
                cabinetAssetSelectorView!!.id = View.generateViewId()
            }

            if(cabinetLayoutHelperView == null) {
                cabinetLayoutHelperView = View(context)
                cabinetLayoutHelperView!!.id = View.generateViewId()
            }

            //Create layout helper views
            //GateLayoutHelperView
            if(gateLayoutHelperView == null) {
                gateLayoutHelperView = View(context)
                gateLayoutHelperView!!.id = View.generateViewId()
            }
            // CompressorLayoutHelperView
            if(compressorLayoutHelperView == null) {
                compressorLayoutHelperView = View(context)
                compressorLayoutHelperView!!.id = View.generateViewId()
            }
            // ModulationEffectLayoutHelperView
            if(modulationEffectLayoutHelperView == null) {
                modulationEffectLayoutHelperView = View(context)
                modulationEffectLayoutHelperView!!.id = View.generateViewId()
            }
            // EchoLayoutHelperView
            if(echoLayoutHelperView == null) {
                echoLayoutHelperView = View(context)
                echoLayoutHelperView!!.id = View.generateViewId()
            }
            // ReverbLayoutHelperView
            if(reverbLayoutHelperView == null) {
                reverbLayoutHelperView = View(context)
                reverbLayoutHelperView!!.id = View.generateViewId()
            }

            if(cabinetLayoutHelperView == null) {
                cabinetLayoutHelperView = View(context)
                cabinetLayoutHelperView!!.id = View.generateViewId()
            }
        }

        //Split the modules into pages until the END module is reached
        pages = mutableListOf<ConstraintLayout>()
        var currentModuleOrdinalValue:Int
        var nextModuleOrdinalValue:Int = 0
        var pageData: PageData
        var done = false
        while(!done) {
            currentModuleOrdinalValue = nextModuleOrdinalValue

            pageData = if(isConnectedToTHRAcoustic) {
                getAcousticPageStartingAtModuleIndex(currentModuleOrdinalValue, moduleHeights)
            } else {
                getPageStartingAtModuleIndex(currentModuleOrdinalValue, moduleHeights)
            }

            pages!!.add(pageData.page)
            nextModuleOrdinalValue = pageData.nextModuleOrdinalValue
            if(nextModuleOrdinalValue == THRModule.END.ordinal) {
                done = true
            }
        }


        //THR Device Preset Selector
        devicePresetSelectorBackgroundView = ConstraintLayout(context)
        devicePresetSelectorBackgroundView!!.id = View.generateViewId()
        devicePresetSelectorBackgroundView!!.setBackgroundColor(resources.getColor(R.color.thr_toolbar_and_statusbar_background_color))
        addView(devicePresetSelectorBackgroundView!!)
        var constraintLayoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,devicePresetSelectorHeight)
        devicePresetSelectorBackgroundView!!.layoutParams = constraintLayoutParams

        devicePresetSelector = THRDevicePresetSelectorView(context)
        devicePresetSelector!!.id = View.generateViewId()
        addView(devicePresetSelector!!)
        constraintLayoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,devicePresetSelectorHeight)
        devicePresetSelector!!.layoutParams = constraintLayoutParams


        //Pager
        if (pager == null) {
            pager = ViewPager(context)
            pager!!.id = View.generateViewId()

            val pagerLayoutParams = LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT)

            //Bottom margin leaves room for the device preset selector, the page indicator
            //and the gaps between them.
            pagerLayoutParams.bottomMargin = devicePresetSelectorHeight + pagerIndicatorYGapBetweenDevicePresetSelector +
                                             pageIndicatorSize + spaceBetweenPagesAndPageIndicator
            pager!!.layoutParams = pagerLayoutParams

            addView(pager!!)
        }

        //PagerIndicator
        pagerIndicator = PagerIndicator(context, R.drawable.pager_indicator_off, R.drawable.pager_indicator_on, pageIndicatorSize)
        val pagerIndicatorLayoutParams = ConstraintLayout.LayoutParams(
                pages!!.size * pageIndicatorSize + spaceBetweenPageIndicators * pages!!.size, pageIndicatorSize
        )
        pagerIndicatorLayoutParams.bottomMargin = devicePresetSelectorHeight + pagerIndicatorYGapBetweenDevicePresetSelector  //sits just above the device preset selector
        pagerIndicator!!.layoutParams = pagerIndicatorLayoutParams
        addView(pagerIndicator!!)
        pagerIndicator!!.setIndicatorCount(pages!!.size)


        val constraintSet = ConstraintSet()
        constraintSet.clone(this)

        LayoutUtils.constrainViewToParentTopBottomLeftRight(pager!!.id, constraintSet)
        LayoutUtils.constrainViewToParentLeft(devicePresetSelectorBackgroundView!!.id, constraintSet)
        LayoutUtils.constrainViewToParentRight(devicePresetSelectorBackgroundView!!.id, constraintSet)
        LayoutUtils.constrainViewToParentBottom(devicePresetSelectorBackgroundView!!.id, constraintSet)
        LayoutUtils.constrainViewToParentLeft(devicePresetSelector!!.id, constraintSet)
        LayoutUtils.constrainViewToParentRight(devicePresetSelector!!.id, constraintSet)
        LayoutUtils.constrainViewToParentBottom(devicePresetSelector!!.id, constraintSet)
        LayoutUtils.constrainViewToParentLeft(pagerIndicator!!.id, constraintSet)
        LayoutUtils.constrainViewToParentRight(pagerIndicator!!.id, constraintSet)
        LayoutUtils.constrainViewToParentBottom(pagerIndicator!!.id, constraintSet)

        constraintSet.applyTo(this)

        pager!!.adapter = CustomPagerAdapter(context, this)
        processSystemView()
        systemView!!.bringToFront()
    }

    private data class PageData(val page:ConstraintLayout, val nextModuleOrdinalValue:Int)


    private var micAssetParamEditorView: KnobAssetParamEditorView? = null
    private var guitarLabelView: ConstraintLayout? = null
    private var highpassEnableView: HighpassFilterEnableView? = null

    private var echoGraphSlotEditorView: KnobGraphSlotEditorView? = null
    private var gateGraphSlotEditorView: KnobGraphSlotEditorView? = null

    private var volumeGraphSlotEditorView: KnobGraphSlotEditorView? = null
    private var volumeTHRIIGraphSlotEditorView: KnobGraphSlotEditorView? = null

    private var cabinetAssetSelectorView: CabinetAssetSelectorView? = null

    private var pager: ViewPager? = null
    private var currentPage: Int = 0
    private var pagerIndicator: PagerIndicator? = null
    private var pages: MutableList<ConstraintLayout>? = null
    private var systemView:THRSystemView? = null
    private var toolbar: THRToolbarView? = null

    private var cabinetLayoutHelperView: View? = null
    private var gateLayoutHelperView: View? = null
    private var compressorLayoutHelperView: View? = null
    private var modulationEffectLayoutHelperView: View? = null
    private var echoLayoutHelperView: View? = null
    private var reverbLayoutHelperView: View? = null

    private var devicePresetSelector: THRDevicePresetSelectorView? = null
    private var devicePresetSelectorBackgroundView: ConstraintLayout? = null

}
