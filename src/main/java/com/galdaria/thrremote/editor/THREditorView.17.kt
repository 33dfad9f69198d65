package com.galdaria.thrremote.editor

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.galdaria.androidcommon.engineInterface.ParamValueContainerInterface
import com.galdaria.androidcommon.grapheditor.graphslot.KnobGraphSlotEditorView
import com.galdaria.androidcommon.interfaces.KnobAssetParamEditorInterface
import com.galdaria.androidcommon.interfaces.PageInterface
import com.galdaria.androidcommon.uicontrols.TapTempoView
import com.galdaria.androidcommon.utilities.ConstrainType
import com.galdaria.androidcommon.utilities.LayoutUtils

class THREditorView : ConstraintLayout, KnobAssetParamEditorInterface, PageInterface, ParamValueContainerInterface {
    /*
    Declarations.
     */

    private val classIdentifier = "THREditorView"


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

    enum class DeviceType {
        TabletLarge,
        TabletNormal,
        PhoneNormal,
        PhoneCompact
    }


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
        END
    }


    private val spaceBetweenPagesAndPageIndicator = devicePresetSelectorHeight


    // Builds one page starting at the given module: adds module views while they fit into the available height,
    // chains their constraints and returns the page together with the index of the next module to place.
    private fun getPageStartingAtModuleIndex(startModuleIndex: Int, moduleHeights: List<Int>): PageData {
        if (startModuleIndex == ordinalValueForTHRModule(THRModule.CABINET_ASSET_SELECTOR)) {
            Log.d(classIdentifier, "!!!THREditorView.getPageStartingAtModuleIndex: logic error: THRModule.CABINET_ASSET_SELECTOR is a special case and should not be passed as the starting module.!!!")
            return PageData(ConstraintLayout(context), 10)
        } else if (startModuleIndex == ordinalValueForTHRModule(THRModule.END)) {
            Log.d(classIdentifier, "!!!THREditorView.getPageStartingAtModuleIndex: logic error: THRModule.END should not be passed as the starting module.!!!")
            return PageData(ConstraintLayout(context), 10)
        } // end if

        var height: Int = currentEditorHeight - (devicePresetSelectorHeight + pagerIndicatorYGapBetweenDevicePresetSelector
                + pageIndicatorSize + spaceBetweenPagesAndPageIndicator)

        var modulesOnThisPage = mutableListOf<THRModule>()
        var currentPage = ConstraintLayout(context)
        currentPage.id = View.generateViewId()

        val tapTempoViewLayoutData: TapTempoViewLayoutData = getTapTempoViewLayoutData()

        var modulesAddedToPage = 0
        var currentModuleIndex = startModuleIndex
        do {
            if (currentModuleIndex == ordinalValueForTHRModule(THRModule.AMP_ASSET_SELECTOR)) {
                configureModuleAndAddToPage(THRModule.AMP_ASSET_SELECTOR, currentPage)
                configureModuleAndAddToPage(THRModule.CABINET_ASSET_SELECTOR, currentPage)

                currentModuleIndex = ordinalValueForTHRModule(THRModule.AMP_ASSET_PARAM_EDITOR)

                height -= moduleHeights[ordinalValueForTHRModule(THRModule.AMP_ASSET_SELECTOR)]

                modulesOnThisPage.add(THRModule.AMP_ASSET_SELECTOR)
            } else if (currentModuleIndex == ordinalValueForTHRModule(THRModule.COMPRESSOR)) {
                if ((! isConnectedToTHRAcoustic) && compressorAndGateFitInSingleRow()) {
                    currentModuleIndex = ordinalValueForTHRModule(THRModule.MODULATION_EFFECT)

                    configureModuleAndAddToPage(THRModule.COMPRESSOR, currentPage)
                    configureModuleAndAddToPage(THRModule.GATE, currentPage)
                } else {
                    currentModuleIndex = ordinalValueForTHRModule(THRModule.GATE)
                    configureModuleAndAddToPage(THRModule.COMPRESSOR, currentPage)
                } // end else if

                modulesOnThisPage.add(THRModule.COMPRESSOR)

                height -= moduleHeights[ordinalValueForTHRModule(THRModule.COMPRESSOR)]
            } else {
                if (currentModuleIndex == ordinalValueForTHRModule(THRModule.ECHO)) {
                    currentPage.addView(tapTempoView)
                    val lp = LayoutParams(tapTempoViewLayoutData.width, tapTempoViewLayoutData.height)
                    lp.rightMargin = tapTempoViewLayoutData.leftOrRightMargin

                    if (tapTempoViewLayoutData.isDualRowEchoEditorLayout) {
                        lp.bottomMargin = tapTempoViewLayoutData.topOrBottomMargin
                    } else {
                        lp.topMargin = tapTempoViewLayoutData.topOrBottomMargin
                    } // end if

                    tapTempoView.layoutParams = lp

                    configureTapTempoView()
                } // end if

                height -= moduleHeights[currentModuleIndex]

                configureModuleAndAddToPage(tHRModuleForTHRModuleOrdinalValue(currentModuleIndex), currentPage)
                modulesOnThisPage.add(tHRModuleForTHRModuleOrdinalValue(currentModuleIndex))

                currentModuleIndex++

                // Peculiarities of the layout of the data model and of cycling.
                if (ordinalValueForTHRModule(THRModule.MIC_ASSET_PARAM_EDITOR) == currentModuleIndex) {
                    currentModuleIndex = ordinalValueForTHRModule(THRModule.COMPRESSOR)
                } // end if
            } // end else if

            ++modulesAddedToPage

            if (currentModuleIndex != ordinalValueForTHRModule(THRModule.END)) {
                var heightWithModuleAdded = height - ((separatorLineThickness * 3 * (modulesAddedToPage - 1))
                        + moduleHeights[currentModuleIndex])

                // An additional separator line needs to fit, as well as the next module's height.
                if (heightWithModuleAdded - (separatorLineThickness * 3) < 0) {
                    break
                } else {
                    height -= separatorLineThickness * 3
                } // end else
            } // end if
        } while (currentModuleIndex != ordinalValueForTHRModule(THRModule.END))


        // A page holding a single module constrains it to the page itself.
        if (modulesOnThisPage.size == 1) {
            // Create a ConstraintSet object and assign our layout params to it.

            var constraints = ConstraintSet()
            constraints.clone(currentPage)

            if (modulesOnThisPage[0] == THRModule.AMP_ASSET_SELECTOR) {
                if ((currentDeviceType == DeviceType.PhoneCompact) || (currentEditorLayoutType == EditorLayoutType.MultiPageCompact)) {
                    LayoutUtils.constrainViewToView(ampAssetSelectorView.id, currentPage.id, ConstrainType.TopBottomLeftRight, constraints)

                    LayoutUtils.constrainViewToView(cabinetAssetSelectorView!!.id, ampAssetSelectorView.id, ConstrainType.LeftToLeft, constraints)
                    LayoutUtils.constrainViewToView(cabinetAssetSelectorView!!.id, ampAssetSelectorView.id, ConstrainType.RightToRight, constraints)
                    LayoutUtils.constrainViewToView(cabinetAssetSelectorView!!.id, currentPage.id, ConstrainType.BottomToBottom, constraints)
                } else {
                    if (currentDeviceType == DeviceType.PhoneNormal) {
                        LayoutUtils.constrainViewToView(ampAssetSelectorView.id, currentPage.id, ConstrainType.TopAndBottom, constraints)

                        LayoutUtils.constrainViewToView(ampAssetSelectorView.id, currentPage.id, ConstrainType.LeftToLeft, constraints)

                        LayoutUtils.constrainViewToView(cabinetAssetSelectorView!!.id, currentPage.id, ConstrainType.LeftToLeft, constraints)
                        LayoutUtils.constrainViewToView(cabinetAssetSelectorView!!.id, currentPage.id, ConstrainType.RightToRight, constraints)

                        LayoutUtils.constrainViewToView(cabinetAssetSelectorView!!.id, ampAssetSelectorView.id, ConstrainType.BottomToBottom, constraints)
                    } else {
                        LayoutUtils.constrainViewToView(ampAssetSelectorView.id, currentPage.id, ConstrainType.TopAndBottom, constraints)

                        LayoutUtils.constrainViewToView(ampAssetSelectorView.id, currentPage.id, ConstrainType.LeftToLeft, constraints)
                        LayoutUtils.constrainViewToView(ampAssetSelectorView.id, currentPage.id, ConstrainType.RightToRight, constraints)

                        LayoutUtils.constrainViewToView(cabinetAssetSelectorView!!.id, currentPage.id, ConstrainType.LeftAndRight, constraints)

                        LayoutUtils.constrainViewToView(cabinetAssetSelectorView!!.id, currentPage.id, ConstrainType.BottomToBottom, constraints)
                    } // end else
                } // end else
            } else if ((modulesOnThisPage[0] == THRModule.COMPRESSOR) && compressorAndGateFitInSingleRow()) {
                LayoutUtils.constrainViewToView(compressorGraphSlotEditorView.id, currentPage.id, ConstrainType.TopAndBottom, constraints)

                LayoutUtils.constrainViewToView(gateGraphSlotEditorView!!.id, currentPage.id, ConstrainType.TopAndBottom, constraints)

                constraints.createHorizontalChain(0, 1, 0, 2, intArrayOf(compressorGraphSlotEditorView.id, gateGraphSlotEditorView!!.id), null, 0)
            } else {
                if (modulesOnThisPage[0] == THRModule.ECHO) {
                    LayoutUtils.constrainViewToView(tapTempoView.id, echoGraphSlotEditorView.id, ConstrainType.RightToRight, constraints)

                    if (tapTempoViewLayoutData.isDualRowEchoEditorLayout){
                        LayoutUtils.constrainViewToView(tapTempoView.id, echoGraphSlotEditorView.id, ConstrainType.BottomToBottom, constraints)
                    } else {
                        LayoutUtils.constrainViewToView(tapTempoView.id, echoGraphSlotEditorView.id, ConstrainType.TopToTop, constraints)
                    } // end if
                } // end if

                LayoutUtils.constrainViewToView(iDForTHRModule(modulesOnThisPage[0]), currentPage.id, ConstrainType.TopBottomLeftRight, constraints)
            } // end else

            // Apply the constraint set to our layout.
            constraints.applyTo(currentPage)
        } else {
            var separatorLineViews = mutableListOf<FrameLayout>()
            var separatorLineIDs = mutableListOf<Int>()

            if (modulesOnThisPage.size <= 2) {
                val separatorLineView = createVerticalSeparatorLine()
                currentPage.addView(separatorLineView)
                separatorLineIDs.add(separatorLineView.id)
                separatorLineViews.add(separatorLineView)
            } else {
                for (index in (modulesOnThisPage.size - 1) downTo 1) {
                    val separatorLineView = createVerticalSeparatorLine()
                    currentPage.addView(separatorLineView)
                    separatorLineIDs.add(separatorLineView.id)
                    separatorLineViews.add(separatorLineView)
                } // end for
            } // end else


            // Create a ConstraintSet object and assign our layout params to it.

            var constraints = ConstraintSet()
            constraints.clone(currentPage)

            for (separatorLineView in separatorLineViews) {
                LayoutUtils.constrainViewToView(separatorLineView.id, currentPage.id, ConstrainType.LeftAndRight, constraints)
            } // end for


            var lastModuleOnThisPage = modulesOnThisPage[modulesOnThisPage.lastIndex]
            var index = 0
            for (module in modulesOnThisPage) {
                when (module) {
                    THRModule.AMP_ASSET_SELECTOR -> {
                        if ((currentDeviceType == DeviceType.PhoneCompact) || (currentEditorLayoutType == EditorLayoutType.MultiPageCompact)) {
                            LayoutUtils.constrainViewToView(ampAssetSelectorView.id, currentPage.id, ConstrainType.LeftToLeft, constraints)
                            LayoutUtils.constrainViewToView(ampAssetSelectorView.id, currentPage.id, ConstrainType.RightToRight, constraints)

                            LayoutUtils.constrainViewToView(cabinetAssetSelectorView!!.id, currentPage.id, ConstrainType.RightToRight, constraints)
                            LayoutUtils.constrainViewToView(cabinetAssetSelectorView!!.id, currentPage.id, ConstrainType.LeftToLeft, constraints)

                            LayoutUtils.constrainViewToView(cabinetAssetSelectorView!!.id, ampAssetSelectorView.id, ConstrainType.BottomToBottom, constraints)
                        } else {
                            if (currentDeviceType == DeviceType.PhoneNormal) {
                                LayoutUtils.constrainViewToView(ampAssetSelectorView.id, currentPage.id, ConstrainType.LeftToLeft, constraints)

                                LayoutUtils.constrainViewToView(cabinetAssetSelectorView!!.id, currentPage.id, ConstrainType.LeftToLeft, constraints)
                                LayoutUtils.constrainViewToView(cabinetAssetSelectorView!!.id, currentPage.id, ConstrainType.RightToRight, constraints)

                                LayoutUtils.constrainViewToView(cabinetAssetSelectorView!!.id, ampAssetSelectorView.id, ConstrainType.BottomToBottom, constraints)
                            } else {
                                LayoutUtils.constrainViewToView(ampAssetSelectorView.id, currentPage.id, ConstrainType.LeftToLeft, constraints)

                                LayoutUtils.constrainViewToView(cabinetAssetSelectorView!!.id, currentPage.id, ConstrainType.LeftToLeft, constraints)
                                LayoutUtils.constrainViewToView(cabinetAssetSelectorView!!.id, currentPage.id, ConstrainType.RightToRight, constraints)

                                LayoutUtils.constrainViewToView(cabinetAssetSelectorView!!.id, ampAssetSelectorView.id, ConstrainType.BottomToBottom, constraints)
                            } // end else
                        } // end else

                        ++index
                    } // end THRModule.AMP_ASSET_SELECTOR

                    THRModule.COMPRESSOR -> {
                        if (compressorAndGateFitInSingleRow()) {
                            LayoutUtils.constrainViewToView(gateGraphSlotEditorView!!.id, compressorGraphSlotEditorView.id, ConstrainType.TopToTop, constraints)
                            LayoutUtils.constrainViewToView(gateGraphSlotEditorView!!.id, compressorGraphSlotEditorView.id, ConstrainType.BottomToBottom, constraints)

                            constraints.createHorizontalChain(0, 1, 0, 2, intArrayOf(compressorGraphSlotEditorView.id, gateGraphSlotEditorView!!.id), null, 0)

                            if (lastModuleOnThisPage != module) {
                                ++index
                            } // end if
                        } else {
                            if (modulesOnThisPage[index] == THRModule.ECHO) {
                                LayoutUtils.constrainViewToView(tapTempoView.id, echoGraphSlotEditorView.id, ConstrainType.RightToRight, constraints)

                                if (tapTempoViewLayoutData.isDualRowEchoEditorLayout){
                                    LayoutUtils.constrainViewToView(tapTempoView.id, echoGraphSlotEditorView.id, ConstrainType.BottomToBottom, constraints)
                                } else {
                                    LayoutUtils.constrainViewToView(tapTempoView.id, echoGraphSlotEditorView.id, ConstrainType.TopToTop, constraints)
                                } // end if
                            } // end if

                            LayoutUtils.constrainViewToView(iDForTHRModule(module), currentPage.id, ConstrainType.LeftAndRight, constraints)

                            if (lastModuleOnThisPage != module) {
                                ++index
                            } // end if
                        } // end else
                    } // end THRModule.COMPRESSOR

                    else -> {
                        if (modulesOnThisPage[index] == THRModule.ECHO) {
                            LayoutUtils.constrainViewToView(tapTempoView.id, echoGraphSlotEditorView.id, ConstrainType.RightToRight, constraints)

                            if (tapTempoViewLayoutData.isDualRowEchoEditorLayout){
                                LayoutUtils.constrainViewToView(tapTempoView.id, echoGraphSlotEditorView.id, ConstrainType.BottomToBottom, constraints)
                            } else {
                                LayoutUtils.constrainViewToView(tapTempoView.id, echoGraphSlotEditorView.id, ConstrainType.TopToTop, constraints)
                            } // end if
                        } // end if

                        LayoutUtils.constrainViewToView(iDForTHRModule(module), currentPage.id, ConstrainType.LeftAndRight, constraints)

                        if (lastModuleOnThisPage != module) {
                            ++index
                        } // end if
                    } // end else
                } // end when
            } // end for

            // Add the modules and separator lines in the same order as layed out in the data model above.
            index = 0
            var views = mutableListOf<Int>()
            for (module in modulesOnThisPage) {
                views.add(iDForTHRModule(module))

                // A separator line follows all modules on the page except for the last.
                if (module != lastModuleOnThisPage) {
                    views.add(separatorLineIDs[index])
                    ++index
                } // end if
            } // end for

            constraints.createVerticalChain(currentPage.id, ConstraintSet.TOP, currentPage.id, ConstraintSet.BOTTOM, views.toIntArray(), null, ConstraintSet.CHAIN_SPREAD)

            // Apply the constraint set to our layout.
            constraints.applyTo(currentPage)
        } // end else



        return PageData(currentPage, currentModuleIndex)
    } // end fun getPageStartingAtModuleIndex()


    private var currentDeviceType: DeviceType? = null


    constructor(context: Context) : super(context)
}
