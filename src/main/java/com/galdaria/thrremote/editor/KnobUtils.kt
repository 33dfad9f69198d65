/*
 * Creates KnobView instances and configures them with fixed layout values. createKnob returns a
 * fresh knob with a generated id and ignores assetEngineID. configureKnob picks the acoustic
 * layout and indicator colour only when isConnectedToTHRAcoustic is set and the knob has engine
 * data whose groupID is not "systemAudioOutputs". Every other case gets the normal layout and
 * colour. The chosen values, the caller's sizes, step positions, index interface and MIDI flag are
 * then passed to knob.configure.
 */
package com.galdaria.thrremote.editor

import android.content.Context
import android.view.View

import com.galdaria.androidcommon.interfaces.AppSpecificKnobUtilsInterface
import com.galdaria.androidcommon.interfaces.IndexInterface
import com.galdaria.androidcommon.uicontrols.KnobConfigurationData
import com.galdaria.androidcommon.uicontrols.KnobEngineData
import com.galdaria.androidcommon.uicontrols.KnobValueIndicatorData
import com.galdaria.androidcommon.uicontrols.KnobView
import com.galdaria.androidcommon.utilities.LayoutUtils
import com.galdaria.thrremote.R

class KnobUtils : AppSpecificKnobUtilsInterface {

    /**
     * Read only in configureKnob, so changing it affects only knobs configured afterwards.
     */
    var isConnectedToTHRAcoustic = false

    override fun createKnob(context: Context, assetEngineID: String) : KnobView {
        val knob = KnobView(context)
        knob.id = View.generateViewId()
        return knob
    }

    override fun configureKnob(context: Context, knob: KnobView, knobValueIndicatorSize: Int, knobImageSize : Int, stepPositions: MutableList<Float>?, knobEngineData: KnobEngineData?, indexInterface: IndexInterface?, allowMidiControl : Boolean) {
        // Worked cases: null knobEngineData gives the normal knob, "systemAudioOutputs" gives the
        // normal knob, and any other groupID gives the acoustic knob, but only when connected.
        var useAcousticModelKnob = false
        if(knobEngineData != null) {
            //This particular group ID is for displaying using the normal (non- acoustic model) knob
            if ("systemAudioOutputs" != knobEngineData.groupID) {
                useAcousticModelKnob = true;
            }
        }

        //configure the KnobView here
        var scaleLineColor : Int
        var knobLayoutID : Int
        // The layout and indicator colour are chosen together, so the acoustic layout is never
        // paired with the normal colour.
        if(isConnectedToTHRAcoustic && useAcousticModelKnob) {
            scaleLineColor = context.resources.getColor(R.color.knobValueIndicatorColorAcoustic)
            knobLayoutID = R.layout.knob_acoustic
        } else {
            scaleLineColor = context.resources.getColor(R.color.knobValueIndicatorColor)
            knobLayoutID = R.layout.knob
        }
        val valueIndicatorData = KnobValueIndicatorData(135.0F, 270.0F,
                LayoutUtils.pixelValueForDIPValue(context, 6), scaleLineColor,
                knobValueIndicatorSize)
        // The stepPositions argument is not forwarded here; null is passed in its place.
        val knobConfigurationData = KnobConfigurationData(knobLayoutID, knobImageSize, indexInterface, null,
                0.0F, 270.0F, true, 300, valueIndicatorData,
                knobEngineData, allowMidiControl)
        knob.configure(knobConfigurationData)
    }
}
