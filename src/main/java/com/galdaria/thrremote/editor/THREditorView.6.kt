package com.galdaria.thrremote.editor

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.galdaria.androidcommon.engineInterface.ParamValueContainerInterface
import com.galdaria.androidcommon.grapheditor.graphslot.KnobGraphSlotEditorView
import com.galdaria.androidcommon.grapheditor.graphslot.assetparameditor.KnobAssetParamEditorView
import com.galdaria.androidcommon.interfaces.KnobAssetParamEditorInterface
import com.galdaria.androidcommon.interfaces.PageInterface

class THREditorView(context: Context) :
    ConstraintLayout(context),
    PageInterface, ParamValueContainerInterface, KnobAssetParamEditorInterface {


    private var guitarLabelView:ConstraintLayout?=null
    private var volumeGraphSlotEditorView: KnobGraphSlotEditorView?=null
    private var micAssetParamEditorView: KnobAssetParamEditorView?=null
    private var micLabel: TextView?=null
    private var micLabelLeftLine: FrameLayout?=null

    private var cabinetLayoutHelperView: View?=null
    private var gateLayoutHelperView: View?=null
    private var compressorLayoutHelperView: View?=null
    private var modulationEffectLayoutHelperView: View?=null
    private var echoLayoutHelperView: View?=null
    private var reverbLayoutHelperView: View?=null

    private lateinit var volumeLabel: TextView
    private lateinit var volumeLabelLeftLine: FrameLayout
    private lateinit var volumeLabelRightLine: FrameLayout

    private var volumeTHRIIGraphSlotEditorView: KnobGraphSlotEditorView?=null
    private var volumeTHRIIAssetParamEditorView: KnobAssetParamEditorView?=null

    private var highpassEnableView: HighpassFilterEnableView?=null

    private var gateGraphSlotEditorView: KnobGraphSlotEditorView?=null
    private var cabinetAssetSelectorView: CabinetAssetSelectorView?=null

    private fun removeNonAcousticSpecificModules(){
        if(indexOfChild(volumeLabel) >=0){
            removeView(volumeLabel)
        }
        if(indexOfChild(volumeLabelLeftLine) >=0){
            removeView(volumeLabelLeftLine)
        }
        if(indexOfChild(volumeLabelRightLine) >=0){
            removeView(volumeLabelRightLine)
        }

        // Re-add the volume label views with freshly generated ids
        if(indexOfChild(volumeLabel) <0){
            volumeLabel.id = View.generateViewId()
            addView(volumeLabel)
        }
        if(indexOfChild(volumeLabelLeftLine) <0){
            volumeLabelLeftLine.id = View.generateViewId()
            addView(volumeLabelLeftLine)
        }
        if(indexOfChild(volumeLabelRightLine) <0){
            volumeLabelRightLine.id = View.generateViewId()
            addView(volumeLabelRightLine)
        }

        if(cabinetAssetSelectorView!=null) {
            if (indexOfChild(cabinetAssetSelectorView) >= 0) {
                cabinetAssetSelectorView!!.prepareForDestruction()
                removeView(cabinetAssetSelectorView)
            }
            cabinetAssetSelectorView=null
        }

        if(cabinetAssetSelectorView!=null) {
            if (indexOfChild(cabinetAssetSelectorView) >= 0) {
                cabinetAssetSelectorView!!.prepareForDestruction()
                removeView(cabinetAssetSelectorView)
            }
            cabinetAssetSelectorView=null
        }


        if(cabinetAssetSelectorView!=null) {
            if (indexOfChild(cabinetAssetSelectorView) >= 0) {
                cabinetAssetSelectorView!!.prepareForDestruction()
                removeView(cabinetAssetSelectorView)
            }
            cabinetAssetSelectorView=null
        }

        if(volumeTHRIIGraphSlotEditorView!=null) {
            if (indexOfChild(volumeTHRIIGraphSlotEditorView) >= 0) {
                volumeTHRIIGraphSlotEditorView!!.prepareForDestruction()
                removeView(volumeTHRIIGraphSlotEditorView)
            }
            volumeTHRIIGraphSlotEditorView=null
        }
        if(volumeTHRIIAssetParamEditorView!=null) {
            if (indexOfChild(volumeTHRIIAssetParamEditorView) >= 0) {
                volumeTHRIIAssetParamEditorView!!.prepareForDestruction()
                removeView(volumeTHRIIAssetParamEditorView)
            }
            volumeTHRIIAssetParamEditorView=null
        }

        if(gateGraphSlotEditorView!=null) {
            if (indexOfChild(gateGraphSlotEditorView) >= 0) {
                gateGraphSlotEditorView!!.prepareForDestruction()
                removeView(gateGraphSlotEditorView)
            }
            gateGraphSlotEditorView=null
        }

        if(cabinetLayoutHelperView!=null) {
            if (indexOfChild(cabinetLayoutHelperView) >= 0) {
                removeView(cabinetLayoutHelperView)
            }
            cabinetLayoutHelperView=null
        }

        if(gateLayoutHelperView!=null) {
            if (indexOfChild(gateLayoutHelperView) >= 0) {
                removeView(gateLayoutHelperView)
            }
            gateLayoutHelperView=null
        }

        if(compressorLayoutHelperView!=null) {
            if (indexOfChild(compressorLayoutHelperView) >= 0) {
                removeView(compressorLayoutHelperView)
            }
            compressorLayoutHelperView=null
        }

        if(modulationEffectLayoutHelperView!=null) {
            if (indexOfChild(modulationEffectLayoutHelperView) >= 0) {
                removeView(modulationEffectLayoutHelperView)
            }
            modulationEffectLayoutHelperView=null
        }

        if(echoLayoutHelperView!=null) {
            if (indexOfChild(echoLayoutHelperView) >= 0) {
                removeView(echoLayoutHelperView)
            }
            echoLayoutHelperView=null
        }

        if(reverbLayoutHelperView!=null) {
            if (indexOfChild(reverbLayoutHelperView) >= 0) {
                removeView(reverbLayoutHelperView)
            }
            reverbLayoutHelperView=null
        }

    }


    private fun removeAcousticSpecificModules(){
        if(highpassEnableView!=null) {
            if (indexOfChild(highpassEnableView) >= 0) {
                highpassEnableView!!.prepareForDestruction()
                removeView(highpassEnableView)
            }
            highpassEnableView=null
        }

        if(guitarLabelView!=null) {
            if (indexOfChild(guitarLabelView) >= 0) {
                removeView(guitarLabelView)
            }
            guitarLabelView=null
        }

        if(volumeGraphSlotEditorView!=null) {
            if (indexOfChild(volumeGraphSlotEditorView) >= 0) {
                volumeGraphSlotEditorView!!.prepareForDestruction()
                removeView(volumeGraphSlotEditorView)
            }
            volumeGraphSlotEditorView=null
        }
        if(micAssetParamEditorView!=null) {
            if (indexOfChild(micAssetParamEditorView) >= 0) {
                micAssetParamEditorView!!.prepareForDestruction()
                removeView(micAssetParamEditorView)
            }
            micAssetParamEditorView=null
        }

        if(micLabel!=null) {
            if (indexOfChild(micLabel) >= 0) {
                removeView(micLabel)
            }
            micLabel=null
        }

        if(micLabelLeftLine!=null) {
            if (indexOfChild(micLabelLeftLine) >= 0) {
                removeView(micLabelLeftLine)
            }
            micLabel=null
        }

        if(micLabelLeftLine!=null) {
            if (indexOfChild(micLabelLeftLine) >= 0) {
                removeView(micLabelLeftLine)
            }
            micLabelLeftLine=null
        }

    }

}
