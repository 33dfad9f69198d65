package com.galdaria.thrremote.editor

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.galdaria.androidcommon.engineInterface.ParamValueContainerInterface
import com.galdaria.androidcommon.grapheditor.graphslot.KnobGraphSlotEditorView
import com.galdaria.androidcommon.grapheditor.graphslot.assetparameditor.KnobAssetParamEditorView
import com.galdaria.androidcommon.interfaces.KnobAssetParamEditorInterface
import com.galdaria.androidcommon.interfaces.PageInterface
import com.galdaria.androidcommon.uicontrols.TapTempoView
import com.galdaria.thrremote.R

class THREditorView(context: Context) : ConstraintLayout(context),
    KnobAssetParamEditorInterface,
    PageInterface,
    ParamValueContainerInterface
{
    // Lays out the editor's child views for the non-multipage layouts, adding or
    // removing modules depending on whether an acoustic THR is connected.
    private fun prepareAllModulesForNonMultipageLayout()
    {
        processSystemView()

        if(isConnectedToTHRAcoustic)
        {
            removeNonAcousticSpecificModules()

            if(volumeGraphSlotEditorView == null)
            {
                volumeGraphSlotEditorView = KnobGraphSlotEditorView(context)
                volumeGraphSlotEditorView!!.id = View.generateViewId()
            }

            if(indexOfChild(volumeGraphSlotEditorView!!) < 0)
            {
                addView(volumeGraphSlotEditorView)
            }

            if(micAssetParamEditorView == null)
            {
                micAssetParamEditorView = KnobAssetParamEditorView(context)
                micAssetParamEditorView!!.id = View.generateViewId()
            }

            if(indexOfChild(micAssetParamEditorView!!) < 0)
            {
                addView(micAssetParamEditorView)
            }

            if(highpassEnableView == null)
            {
                highpassEnableView = HighpassFilterEnableView(context)
                highpassEnableView!!.id = View.generateViewId()
            }

            if(indexOfChild(highpassEnableView!!) < 0)
            {
                addView(highpassEnableView)
            }

            if(guitarLabelView == null)
            {
                guitarLabelView = View.inflate(context, R.layout.view_guitar_label_and_separator, null) as ConstraintLayout
                guitarLabelView!!.id = View.generateViewId()
            }

            if(indexOfChild(guitarLabelView!!) < 0)
            {
                addView(guitarLabelView)
            }
        }
        else
        {
            removeAcousticSpecificModules()

            if(gateGraphSlotEditorView == null)
            {
                gateGraphSlotEditorView = KnobGraphSlotEditorView(context)
            }

            if(indexOfChild(gateGraphSlotEditorView!!) < 0)
            {
                gateGraphSlotEditorView!!.id = View.generateViewId()
                addView(gateGraphSlotEditorView)
            }

            if((currentEditorLayoutType == EditorLayoutType.LandscapeNormal) ||
                (currentEditorLayoutType == EditorLayoutType.LandscapeLarge))
            {
                if(volumeTHRIIAssetParamEditorView == null)
                {
                    volumeTHRIIAssetParamEditorView = KnobAssetParamEditorView(context)
                    volumeTHRIIAssetParamEditorView!!.id = View.generateViewId()
                }

                if(indexOfChild(volumeTHRIIAssetParamEditorView!!) < 0)
                {
                    addView(volumeTHRIIAssetParamEditorView)
                }

                if(volumeTHRIIGraphSlotEditorView != null)
                {
                    if(indexOfChild(volumeTHRIIGraphSlotEditorView!!) >= 0)
                    {
                        volumeTHRIIGraphSlotEditorView!!.prepareForDestruction()
                        removeView(volumeTHRIIGraphSlotEditorView)
                    }

                    volumeTHRIIGraphSlotEditorView = null
                }
            }
            else
            {
                if(volumeTHRIIGraphSlotEditorView == null)
                {
                    volumeTHRIIGraphSlotEditorView = KnobGraphSlotEditorView(context)
                    volumeTHRIIGraphSlotEditorView!!.id = View.generateViewId()
                }

                if(indexOfChild(volumeTHRIIGraphSlotEditorView!!) < 0)
                {
                    addView(volumeTHRIIGraphSlotEditorView)
                }

                if(volumeTHRIIAssetParamEditorView != null)
                {
                    if(indexOfChild(volumeTHRIIAssetParamEditorView!!) >= 0)
                    {
                        volumeTHRIIAssetParamEditorView!!.prepareForDestruction()
                        removeView(volumeTHRIIAssetParamEditorView)
                    }

                    volumeTHRIIAssetParamEditorView = null
                }
            }

            if(cabinetAssetSelectorView == null)
            {
                cabinetAssetSelectorView = CabinetAssetSelectorView(context)
            }

            if(indexOfChild(cabinetAssetSelectorView!!) < 0)
            {
                cabinetAssetSelectorView!!.id = View.generateViewId()
                addView(cabinetAssetSelectorView)
            }

            if(cabinetLayoutHelperView == null)
            {
                cabinetLayoutHelperView = View(context)
            }

            if(indexOfChild(cabinetLayoutHelperView!!) < 0)
            {
                cabinetLayoutHelperView!!.id = View.generateViewId()
                addView(cabinetLayoutHelperView)
                cabinetLayoutHelperView!!.visibility = View.INVISIBLE
            }

            if(gateLayoutHelperView == null)
            {
                gateLayoutHelperView = View(context)
            }

            if(indexOfChild(gateLayoutHelperView!!) < 0)
            {
                gateLayoutHelperView!!.id = View.generateViewId()
                addView(gateLayoutHelperView)
                gateLayoutHelperView!!.visibility = View.INVISIBLE
            }

            if(compressorLayoutHelperView == null)
            {
                compressorLayoutHelperView = View(context)
            }

            if(indexOfChild(compressorLayoutHelperView!!) < 0)
            {
                compressorLayoutHelperView!!.id = View.generateViewId()
                addView(compressorLayoutHelperView)
                compressorLayoutHelperView!!.visibility = View.INVISIBLE
            }

            if(modulationEffectLayoutHelperView == null)
            {
                modulationEffectLayoutHelperView = View(context)
            }

            if(indexOfChild(modulationEffectLayoutHelperView!!) < 0)
            {
                modulationEffectLayoutHelperView!!.id = View.generateViewId()
                addView(modulationEffectLayoutHelperView)
                modulationEffectLayoutHelperView!!.visibility = View.INVISIBLE
            }

            if(echoLayoutHelperView == null)
            {
                echoLayoutHelperView = View(context)
            }

            if(indexOfChild(echoLayoutHelperView!!) < 0)
            {
                echoLayoutHelperView!!.id = View.generateViewId()
                addView(echoLayoutHelperView)
                echoLayoutHelperView!!.visibility = View.INVISIBLE
            }

            if(reverbLayoutHelperView == null)
            {
                reverbLayoutHelperView = View(context)
            }

            if(indexOfChild(reverbLayoutHelperView!!) < 0)
            {
                reverbLayoutHelperView!!.id = View.generateViewId()
                addView(reverbLayoutHelperView)
                reverbLayoutHelperView!!.visibility = View.INVISIBLE
            }

            if(cabinetLayoutHelperView == null)
            {
                cabinetLayoutHelperView = View(context)
            }

            if(indexOfChild(cabinetLayoutHelperView!!) < 0)
            {
                cabinetLayoutHelperView!!.id = View.generateViewId()
                addView(cabinetLayoutHelperView)
                cabinetLayoutHelperView!!.visibility = View.INVISIBLE
            }
        }

        if(indexOfChild(ampAssetSelectorView) < 0)
        {
            ampAssetSelectorView.id = View.generateViewId()
            addView(ampAssetSelectorView)
        }

        if(indexOfChild(ampAssetParamEditorView) < 0)
        {
            ampAssetParamEditorView.id = View.generateViewId()
            addView(ampAssetParamEditorView)
        }

        if(indexOfChild(compressorGraphSlotEditorView) < 0)
        {
            compressorGraphSlotEditorView.id = View.generateViewId()
            addView(compressorGraphSlotEditorView)
        }

        if(indexOfChild(modulationEffectGraphSlotEditorView) < 0)
        {
            modulationEffectGraphSlotEditorView.id = View.generateViewId()
            addView(modulationEffectGraphSlotEditorView)
        }

        if(indexOfChild(echoGraphSlotEditorView) < 0)
        {
            echoGraphSlotEditorView.id = View.generateViewId()
            addView(echoGraphSlotEditorView)
        }

        if(indexOfChild(reverbGraphSlotEditorView) < 0)
        {
            reverbGraphSlotEditorView.id = View.generateViewId()
            addView(reverbGraphSlotEditorView)
        }

        if(indexOfChild(tapTempoView) < 0)
        {
            tapTempoView.id = View.generateViewId()
            addView(tapTempoView)
        }

        prepareDecorationViewsForNonMultipageLayouts()
    }

    private enum class EditorLayoutType
    {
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
        None,
    }

    private var isConnectedToTHRAcoustic = false
    private lateinit var ampAssetSelectorView: AmpAssetSelectorView
    private lateinit var ampAssetParamEditorView: KnobAssetParamEditorView
    private lateinit var compressorGraphSlotEditorView: KnobGraphSlotEditorView
    private lateinit var modulationEffectGraphSlotEditorView: KnobGraphSlotEditorView
    private lateinit var tapTempoView: TapTempoView

    private var cabinetAssetSelectorView: CabinetAssetSelectorView? = null
    private var cabinetLayoutHelperView: View? = null
    private var compressorLayoutHelperView: View? = null
    private lateinit var echoGraphSlotEditorView: KnobGraphSlotEditorView
    private var echoLayoutHelperView: View? = null
    private var gateGraphSlotEditorView: KnobGraphSlotEditorView? = null
    private var gateLayoutHelperView: View? = null
    private var guitarLabelView: ConstraintLayout? = null
    private var highpassEnableView: HighpassFilterEnableView? = null
    private var micAssetParamEditorView: KnobAssetParamEditorView? = null
    private var modulationEffectLayoutHelperView: View? = null
    private lateinit var reverbGraphSlotEditorView: KnobGraphSlotEditorView
    private var reverbLayoutHelperView: View? = null
    private var volumeGraphSlotEditorView: KnobGraphSlotEditorView? = null
    private var volumeTHRIIAssetParamEditorView: KnobAssetParamEditorView? = null
    private var volumeTHRIIGraphSlotEditorView: KnobGraphSlotEditorView? = null

    private var currentEditorLayoutType: EditorLayoutType? = null
}
