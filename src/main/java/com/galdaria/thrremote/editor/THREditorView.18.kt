package com.galdaria.thrremote.editor

import android.util.Log
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.galdaria.androidcommon.engineInterface.ParamValueContainerInterface
import com.galdaria.androidcommon.grapheditor.graphslot.KnobGraphSlotEditorView
import com.galdaria.androidcommon.grapheditor.graphslot.assetparameditor.KnobAssetParamEditorView
import com.galdaria.androidcommon.interfaces.KnobAssetParamEditorInterface
import com.galdaria.androidcommon.interfaces.PageInterface
import com.galdaria.androidcommon.uicontrols.TapTempoView
import com.galdaria.androidcommon.utilities.ConstrainType
import com.galdaria.androidcommon.utilities.LayoutUtils

class THREditorView : ConstraintLayout, KnobAssetParamEditorInterface, PageInterface,
    ParamValueContainerInterface {

    private val highpassEnableViewLayoutHeightNormal: Int

    private val pageIndicatorSize: Int

    private val pagerIndicatorYGapBetweenDevicePresetSelector: Int

    private val spaceBetweenPagesAndPageIndicator: Int

    private val devicePresetSelectorHeight: Int

    private val separatorLineThickness: Int

    private var currentEditorHeight = 0

    private var isConnectedToTHRAcoustic = false

    private val echoGraphSlotEditorView: KnobGraphSlotEditorView

    private var highpassEnableView: HighpassFilterEnableView? = null

    private var micAssetParamEditorView: KnobAssetParamEditorView? = null

    private var volumeGraphSlotEditorView: KnobGraphSlotEditorView? = null

    private val ampAssetParamEditorView: KnobAssetParamEditorView

    private val ampAssetSelectorView: AmpAssetSelectorView

    private val tapTempoView: TapTempoView

    private var guitarLabelView: ConstraintLayout? = null

    private val guitarLabelViewLayoutHeightNormalMultiPage: Int

    private val classIdentifier: String

    enum class THRModule {
        AMP_ASSET_SELECTOR, CABINET_ASSET_SELECTOR, AMP_ASSET_PARAM_EDITOR,
        MIC_ASSET_PARAM_EDITOR, COMPRESSOR, GATE,
        MODULATION_EFFECT, ECHO, REVERB, VOLUME, END
    }

    // Builds one acoustic editor page, filling it with modules from startingModuleIndex on
    // as long as they fit in the available height.
    private fun getAcousticPageStartingAtModuleIndex(
        startingModuleIndex: Int,
        moduleHeights: List<Int>
    ): PageData {
        if (startingModuleIndex == ordinalValueForTHRModule(THRModule.CABINET_ASSET_SELECTOR)) {
            Log.d(
                classIdentifier,
                "!!!THREditorView.getAcousticPageStartingAtModuleIndex: logic error: THRModule.CABINET_ASSET_SELECTOR is not supported for Acoustic mode.!!!"
            )
            return PageData(
                ConstraintLayout(
                    context
                ),
                10
            )
        } else if (startingModuleIndex == ordinalValueForTHRModule(THRModule.GATE)) {
            Log.d(
                classIdentifier,
                "!!!THREditorView.getAcousticPageStartingAtModuleIndex: logic error: THRModule.GATE is not supported for Acoustic mode.!!!"
            )
            return PageData(
                ConstraintLayout(
                    context
                ),
                10
            )
        } else if (startingModuleIndex == ordinalValueForTHRModule(THRModule.END)) {
            Log.d(
                classIdentifier,
                "!!!THREditorView.getAcousticPageStartingAtModuleIndex: logic error: THRModule.END should not be passed as the starting module.!!!"
            )
            return PageData(
                ConstraintLayout(
                    context
                ),
                10
            )
        } else {
            // Height left for modules after the preset selector and page indicator
            var done: Boolean
            var currentPageHeight: Int = currentEditorHeight
            currentPageHeight -= devicePresetSelectorHeight
            currentPageHeight -= pagerIndicatorYGapBetweenDevicePresetSelector
            currentPageHeight -= pageIndicatorSize
            currentPageHeight -= spaceBetweenPagesAndPageIndicator
            val modules = ArrayList<THRModule>()
            var currentModuleIndex = startingModuleIndex
            val pageConstraintLayout = ConstraintLayout(context)
            pageConstraintLayout.id = View.generateViewId()
            val tapTempoViewLayoutData = getTapTempoViewLayoutData()
            done = false
            var moduleNumber = 0
            var si: Int
            while (!done) {
                if (currentModuleIndex == ordinalValueForTHRModule(THRModule.AMP_ASSET_SELECTOR)) {
                    configureModuleAndAddToPage(THRModule.AMP_ASSET_SELECTOR, pageConstraintLayout)
                    if (ampAssetSelectorAndAmpAssetParamEditorFitInSingleRow()) {
                        configureModuleAndAddToPage(
                            THRModule.AMP_ASSET_PARAM_EDITOR,
                            pageConstraintLayout
                        )
                        currentModuleIndex = ordinalValueForTHRModule(THRModule.MIC_ASSET_PARAM_EDITOR)
                        val guitarLabelView = guitarLabelView
                        pageConstraintLayout.addView(guitarLabelView!!)
                        val layoutParams = ConstraintLayout.LayoutParams(
                            0,
                            guitarLabelViewLayoutHeightNormalMultiPage
                        )
                        guitarLabelView.layoutParams = layoutParams
                        currentPageHeight -= guitarLabelViewLayoutHeightNormalMultiPage
                    } else currentModuleIndex = ordinalValueForTHRModule(THRModule.AMP_ASSET_PARAM_EDITOR)
                    currentPageHeight -= moduleHeights[ordinalValueForTHRModule(THRModule.AMP_ASSET_SELECTOR)]
                    modules.add(THRModule.AMP_ASSET_SELECTOR)
                } else if (currentModuleIndex == ordinalValueForTHRModule(THRModule.COMPRESSOR)) {
                    configureModuleAndAddToPage(THRModule.COMPRESSOR, pageConstraintLayout)
                    currentModuleIndex = ordinalValueForTHRModule(THRModule.MODULATION_EFFECT)
                    modules.add(THRModule.COMPRESSOR)
                    currentPageHeight -= moduleHeights[ordinalValueForTHRModule(THRModule.COMPRESSOR)]
                } else {
                    if (currentModuleIndex == ordinalValueForTHRModule(THRModule.ECHO)) {
                        pageConstraintLayout.addView(tapTempoView)
                        val layoutParams = ConstraintLayout.LayoutParams(
                            tapTempoViewLayoutData.width,
                            tapTempoViewLayoutData.height
                        )
                        layoutParams.rightMargin = tapTempoViewLayoutData.leftOrRightMargin
                        if (tapTempoViewLayoutData.isDualRowEchoEditorLayout) {
                            layoutParams.bottomMargin = tapTempoViewLayoutData.topOrBottomMargin
                        } else layoutParams.topMargin = tapTempoViewLayoutData.topOrBottomMargin
                        tapTempoView.layoutParams = layoutParams
                        configureTapTempoView()
                    } else if (currentModuleIndex == ordinalValueForTHRModule(THRModule.AMP_ASSET_PARAM_EDITOR)) {
                        pageConstraintLayout.addView(guitarLabelView!!)
                        currentPageHeight -= guitarLabelViewLayoutHeightNormalMultiPage
                    } else if (currentModuleIndex == ordinalValueForTHRModule(THRModule.MIC_ASSET_PARAM_EDITOR)) {
                        pageConstraintLayout.addView(highpassEnableView!!)
                        configureHighpassEditorView()
                        val layoutParams = ConstraintLayout.LayoutParams(
                            0,
                            highpassEnableViewLayoutHeightNormal
                        )
                        if (moduleNumber == 0) layoutParams.topMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
                        layoutParams.rightMargin = LayoutUtils.pixelValueForDIPValue(context, 5)
                        highpassEnableView!!.layoutParams = layoutParams
                        currentPageHeight -= highpassEnableViewLayoutHeightNormal
                    }
                    currentPageHeight -= moduleHeights[currentModuleIndex]
                    configureModuleAndAddToPage(
                        tHRModuleForTHRModuleOrdinalValue(currentModuleIndex),
                        pageConstraintLayout
                    )
                    modules.add(tHRModuleForTHRModuleOrdinalValue(currentModuleIndex))
                    currentModuleIndex++
                }
                moduleNumber++

                // Check if there's room for the next module below this one
                si = separatorLineThickness * 3 * (moduleNumber - 1)
                if (currentModuleIndex == ordinalValueForTHRModule(THRModule.END)
                    || currentPageHeight - (si + moduleHeights[currentModuleIndex] + separatorLineThickness * 3) < 0
                ) done = true else currentPageHeight -= separatorLineThickness * 3
            }
            if (modules.size == 1) {

                // We have a single module to position on the page
                val constraintSet = ConstraintSet()
                constraintSet.clone(pageConstraintLayout)
                if (modules[0] === THRModule.AMP_ASSET_PARAM_EDITOR) {
                    LayoutUtils.constrainViewToView(
                        guitarLabelView!!.id,
                        pageConstraintLayout.id,
                        ConstrainType.TopToTop,
                        constraintSet
                    )
                    LayoutUtils.constrainViewToView(
                        guitarLabelView!!.id,
                        pageConstraintLayout.id,
                        ConstrainType.LeftToLeft,
                        constraintSet
                    )
                    LayoutUtils.constrainViewToView(
                        guitarLabelView!!.id,
                        pageConstraintLayout.id,
                        ConstrainType.RightToRight,
                        constraintSet
                    )
                } else if (modules[0] === THRModule.MIC_ASSET_PARAM_EDITOR) {
                    LayoutUtils.constrainViewToView(
                        highpassEnableView!!.id,
                        pageConstraintLayout.id,
                        ConstrainType.TopToTop,
                        constraintSet
                    )
                    LayoutUtils.constrainViewToView(
                        highpassEnableView!!.id,
                        pageConstraintLayout.id,
                        ConstrainType.LeftToLeft,
                        constraintSet
                    )
                    LayoutUtils.constrainViewToView(
                        highpassEnableView!!.id,
                        pageConstraintLayout.id,
                        ConstrainType.RightToRight,
                        constraintSet
                    )
                }
                if (modules[0] === THRModule.AMP_ASSET_SELECTOR) {

                    // See if we can fit the amp asset selector and param editor side by side
                    if (ampAssetSelectorAndAmpAssetParamEditorFitInSingleRow()) {
                        LayoutUtils.constrainViewToParentTopAndBottom(
                            ampAssetSelectorView.id,
                            constraintSet
                        )
                        LayoutUtils.constrainViewToParentLeft(ampAssetSelectorView.id, constraintSet)
                        LayoutUtils.constrainViewToParentRight(
                            ampAssetParamEditorView.id,
                            constraintSet
                        )
                        LayoutUtils.constrainViewToView(
                            ampAssetParamEditorView.id,
                            ampAssetSelectorView.id,
                            ConstrainType.TopToTop,
                            constraintSet
                        )
                        LayoutUtils.constrainViewToView(
                            ampAssetParamEditorView.id,
                            ampAssetSelectorView.id,
                            ConstrainType.BottomToBottom,
                            constraintSet
                        )
                        LayoutUtils.constrainViewToView(
                            ampAssetParamEditorView.id,
                            ampAssetSelectorView.id,
                            ConstrainType.LeftToRight,
                            constraintSet
                        )
                        LayoutUtils.constrainViewToView(
                            guitarLabelView!!.id,
                            ampAssetParamEditorView.id,
                            ConstrainType.TopToTop,
                            constraintSet
                        )
                        LayoutUtils.constrainViewToView(
                            guitarLabelView!!.id,
                            ampAssetParamEditorView.id,
                            ConstrainType.LeftToLeft,
                            constraintSet
                        )
                        LayoutUtils.constrainViewToView(
                            guitarLabelView!!.id,
                            ampAssetParamEditorView.id,
                            ConstrainType.RightToRight,
                            constraintSet
                        )
                    } else LayoutUtils.constrainViewToParentTopBottomLeftRight(
                        ampAssetSelectorView.id,
                        constraintSet
                    )
                } else {

                    // The module is not the amp asset selector, just take up the whole page
                    if (modules[0] === THRModule.ECHO) {
                        LayoutUtils.constrainViewToView(
                            tapTempoView.id,
                            echoGraphSlotEditorView.id,
                            ConstrainType.RightToRight,
                            constraintSet
                        )
                        if (tapTempoViewLayoutData.isDualRowEchoEditorLayout) {
                            LayoutUtils.constrainViewToView(
                                tapTempoView.id,
                                echoGraphSlotEditorView.id,
                                ConstrainType.BottomToBottom,
                                constraintSet
                            )
                        } else {
                            LayoutUtils.constrainViewToView(
                                tapTempoView.id,
                                echoGraphSlotEditorView.id,
                                ConstrainType.TopToTop,
                                constraintSet
                            )
                        }
                    }
                    LayoutUtils.constrainViewToView(
                        iDForTHRModule(modules[0]),
                        pageConstraintLayout.id,
                        ConstrainType.TopBottomLeftRight,
                        constraintSet
                    )
                }

                // Apply changes to layout
                constraintSet.applyTo(pageConstraintLayout)
            } else {

                // We have more than one module to lay out on the page.
                val lastModuleOnPage = modules[modules.size - 1]
                val moduleIDs = ArrayList<Int>()
                val modulesThatNeedSideConstraints = ArrayList<View?>()
                for (systemModule in modules) {

                    // Update moduleIDs
                    moduleIDs.add(iDForTHRModule(systemModule))
                    if (systemModule === THRModule.AMP_ASSET_SELECTOR && !ampAssetSelectorAndAmpAssetParamEditorFitInSingleRow()) {
                        if (systemModule !== lastModuleOnPage) {
                            moduleIDs.add(guitarLabelView!!.id)
                            modulesThatNeedSideConstraints.add(guitarLabelView)
                        }
                    } else if (systemModule === THRModule.AMP_ASSET_SELECTOR && ampAssetSelectorAndAmpAssetParamEditorFitInSingleRow()) {
                        if (systemModule !== lastModuleOnPage) {
                            moduleIDs.add(highpassEnableView!!.id)
                            modulesThatNeedSideConstraints.add(highpassEnableView)
                        }
                    } else if (systemModule === THRModule.AMP_ASSET_PARAM_EDITOR && !ampAssetSelectorAndAmpAssetParamEditorFitInSingleRow()) {
                        if (systemModule !== lastModuleOnPage) {
                            moduleIDs.add(highpassEnableView!!.id)
                            modulesThatNeedSideConstraints.add(highpassEnableView)
                        }
                    } else {

                        // Add separator line below module
                        if (systemModule !== lastModuleOnPage) {
                            val separatorLine = createVerticalSeparatorLine()
                            pageConstraintLayout.addView(separatorLine)
                            moduleIDs.add(separatorLine.id)
                            modulesThatNeedSideConstraints.add(separatorLine)
                        }
                    }
                }

                // Now set all the constraints
                val constraintSet = ConstraintSet()
                constraintSet.clone(pageConstraintLayout)
                if (modules[0] === THRModule.AMP_ASSET_PARAM_EDITOR) {
                    LayoutUtils.constrainViewToView(
                        guitarLabelView!!.id,
                        pageConstraintLayout.id,
                        ConstrainType.TopToTop,
                        constraintSet
                    )
                    LayoutUtils.constrainViewToView(
                        guitarLabelView!!.id,
                        pageConstraintLayout.id,
                        ConstrainType.LeftToLeft,
                        constraintSet
                    )
                    LayoutUtils.constrainViewToView(
                        guitarLabelView!!.id,
                        pageConstraintLayout.id,
                        ConstrainType.RightToRight,
                        constraintSet
                    )
                } else if (modules[0] === THRModule.MIC_ASSET_PARAM_EDITOR) {
                    LayoutUtils.constrainViewToView(
                        highpassEnableView!!.id,
                        pageConstraintLayout.id,
                        ConstrainType.TopToTop,
                        constraintSet
                    )
                    LayoutUtils.constrainViewToView(
                        highpassEnableView!!.id,
                        pageConstraintLayout.id,
                        ConstrainType.LeftToLeft,
                        constraintSet
                    )
                    LayoutUtils.constrainViewToView(
                        highpassEnableView!!.id,
                        pageConstraintLayout.id,
                        ConstrainType.RightToRight,
                        constraintSet
                    )
                }

                // Add side constraints to modulesThatNeedSideConstraints
                for (systemModule in modulesThatNeedSideConstraints) {
                    LayoutUtils.constrainViewToView(
                        systemModule!!.id,
                        pageConstraintLayout.id,
                        ConstrainType.LeftToLeft,
                        constraintSet
                    )
                    LayoutUtils.constrainViewToView(
                        systemModule.id,
                        pageConstraintLayout.id,
                        ConstrainType.RightToRight,
                        constraintSet
                    )
                }

                // Add vertical constraints to all views using IDs in moduleIDs array
                if (modules[0] === THRModule.AMP_ASSET_PARAM_EDITOR) {
                    constraintSet.createVerticalChain(
                        guitarLabelView!!.id,
                        ConstraintSet.BOTTOM,
                        pageConstraintLayout.id,
                        ConstraintSet.BOTTOM,
                        moduleIDs.toIntArray(),
                        null,
                        ConstraintSet.CHAIN_SPREAD
                    )
                } else if (modules[0] === THRModule.AMP_ASSET_PARAM_EDITOR) {
                    constraintSet.createVerticalChain(
                        guitarLabelView!!.id,
                        ConstraintSet.BOTTOM,
                        pageConstraintLayout.id,
                        ConstraintSet.BOTTOM,
                        moduleIDs.toIntArray(),
                        null,
                        ConstraintSet.CHAIN_SPREAD
                    )
                } else constraintSet.createVerticalChain(
                    pageConstraintLayout.id,
                    ConstraintSet.TOP,
                    pageConstraintLayout.id,
                    ConstraintSet.BOTTOM,
                    moduleIDs.toIntArray(),
                    null,
                    ConstraintSet.CHAIN_SPREAD
                )
                for (systemModule in modules) {
                    if (systemModule === THRModule.AMP_ASSET_SELECTOR) {
                        if (ampAssetSelectorAndAmpAssetParamEditorFitInSingleRow()) {
                            LayoutUtils.constrainViewToView(
                                ampAssetSelectorView.id,
                                pageConstraintLayout.id,
                                ConstrainType.LeftToLeft,
                                constraintSet
                            )
                            LayoutUtils.constrainViewToView(
                                ampAssetParamEditorView.id,
                                pageConstraintLayout.id,
                                ConstrainType.RightToRight,
                                constraintSet
                            )
                            LayoutUtils.constrainViewToView(
                                ampAssetParamEditorView.id,
                                pageConstraintLayout.id,
                                ConstrainType.TopToTop,
                                constraintSet
                            )
                            LayoutUtils.constrainViewToView(
                                ampAssetParamEditorView.id,
                                ampAssetSelectorView.id,
                                ConstrainType.BottomToBottom,
                                constraintSet
                            )
                            LayoutUtils.constrainViewToView(
                                ampAssetParamEditorView.id,
                                ampAssetSelectorView.id,
                                ConstrainType.LeftToRight,
                                constraintSet
                            )
                            LayoutUtils.constrainViewToView(
                                guitarLabelView!!.id,
                                ampAssetParamEditorView.id,
                                ConstrainType.TopToTop,
                                constraintSet
                            )
                            LayoutUtils.constrainViewToView(
                                guitarLabelView!!.id,
                                ampAssetParamEditorView.id,
                                ConstrainType.LeftToLeft,
                                constraintSet
                            )
                            LayoutUtils.constrainViewToView(
                                guitarLabelView!!.id,
                                ampAssetParamEditorView.id,
                                ConstrainType.RightToRight,
                                constraintSet
                            )
                        } else {
                            LayoutUtils.constrainViewToView(
                                ampAssetSelectorView.id,
                                pageConstraintLayout.id,
                                ConstrainType.LeftToLeft,
                                constraintSet
                            )
                            LayoutUtils.constrainViewToView(
                                ampAssetSelectorView.id,
                                pageConstraintLayout.id,
                                ConstrainType.RightToRight,
                                constraintSet
                            )
                        }
                    } else {
                        if (isConnectedToTHRAcoustic && systemModule === THRModule.MIC_ASSET_PARAM_EDITOR) {

                            // Mic asset param editor spans the page with the highpass enable
                            // view placed above it
                            LayoutUtils.constrainViewToView(
                                micAssetParamEditorView!!.id,
                                pageConstraintLayout.id,
                                ConstrainType.LeftAndRight,
                                constraintSet
                            )
                            LayoutUtils.constrainViewToView(
                                highpassEnableView!!.id,
                                micAssetParamEditorView!!.id,
                                ConstrainType.BottomToTop,
                                constraintSet
                            )
                            LayoutUtils.constrainViewToView(
                                highpassEnableView!!.id,
                                pageConstraintLayout.id,
                                ConstrainType.LeftToLeft,
                                constraintSet
                            )
                            LayoutUtils.constrainViewToView(
                                highpassEnableView!!.id,
                                pageConstraintLayout.id,
                                ConstrainType.RightToRight,
                                constraintSet
                            )
                        } else if (isConnectedToTHRAcoustic && systemModule === THRModule.VOLUME) {
                            LayoutUtils.constrainViewToView(
                                volumeGraphSlotEditorView!!.id,
                                pageConstraintLayout.id,
                                ConstrainType.LeftAndRight,
                                constraintSet
                            )
                        } else {
                            LayoutUtils.constrainViewToView(
                                tapTempoView.id,
                                echoGraphSlotEditorView.id,
                                ConstrainType.RightToRight,
                                constraintSet
                            )
                            if (tapTempoViewLayoutData.isDualRowEchoEditorLayout) {
                                LayoutUtils.constrainViewToView(
                                    tapTempoView.id,
                                    echoGraphSlotEditorView.id,
                                    ConstrainType.BottomToBottom,
                                    constraintSet
                                )
                            } else {
                                LayoutUtils.constrainViewToView(
                                    tapTempoView.id,
                                    echoGraphSlotEditorView.id,
                                    ConstrainType.TopToTop,
                                    constraintSet
                                )
                            }
                            LayoutUtils.constrainViewToView(
                                iDForTHRModule(systemModule),
                                pageConstraintLayout.id,
                                ConstrainType.LeftAndRight,
                                constraintSet
                            )
                        }
                    }
                }

                // Apply changes to layout
                constraintSet.applyTo(pageConstraintLayout)
            }
            return PageData(pageConstraintLayout, currentModuleIndex)
        }
    }
}
