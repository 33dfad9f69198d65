/*
 * Converts between the position of a UI control (knob or slider), the parameter value sent for it,
 * the value shown to the user, and the label text for that value. Callers pick a transform by
 * passing the int ordinal of a ValueTransformerIdentifier. Linear maps one range straight onto
 * another. The four EQ frequency transforms bend the range at a pivot and, for display only,
 * interpolate the result through a nine-entry frequency table. valueLabelTextFromControlValue
 * chains the display conversion with one of many formatters, chosen by an int format code. Every
 * method is static, and the only shared state is the public tables, scale factors and key strings.
 */
package com.galdaria.androidcommon.utilities;

public class ParamControlUtils {

    public enum ControlTypeIdentifier {
        discreteKnobOrSlider,
        discreteKnobOrSliderWithImageValue,
        continuousKnobOrSlider,
        continuousKnobOrSliderWithSwitch,
        button,
        sectionHeader
    }

    public enum ImageListIdenfier {
        empty,
        generic,
        amp,
        ampHD,
        compressor,
        wah,
        delay,
        mod,
        stomp,
        synth,
        reverb,
        noteMod,
        noteDelay,
        modeButtonMod,
        modeButtonDelay,
        cabMic,
        tapTempo,
        genericRed,
        eQFreqAndQ,
        eQGain,
        eQShelf,
        eQProcesses,
        volume,
        fXLoop,
        looper
    }

    /**
     * The conversion methods receive the transform as an int and compare it to these ordinals, so
     * declaration order is what a stored int means. Inserting or reordering constants silently
     * changes which curve an existing int selects. An int matching none of them makes those
     * methods return 0.0f.
     */
    public enum ValueTransformerIdentifier {
        linear,
        toneplayFamilyEQLoShelf,
        toneplayFamilyEQLoMid,
        toneplayFamilyEQHiMid,
        toneplayFamilyEQHiShelf
    }

    /**
     * The int format codes switched on in valueLabelTextFromControlValue equal these ordinals only
     * from delayTime (4) to smartHarmonyScale (29). Codes 0 to 2 and 30 to 33 pick the formatter
     * one place later in this list, and code 3 formats a float in dB, as dBFloat (30) names.
     */
    public enum ValueDisplayFormatIdentifier {
        none,
        roundedInt,
        percent,
        dB,
        delayTime,
        modHz,
        slowFastSpeed,
        eQGain,
        eQHz,
        eQQ,
        multiHeadDelayHeads,
        bitsValue,
        wave,
        interval1,
        interval2,
        tempoBPM,
        variaxSetting,
        variaxTuningMode,
        variaxPickupModeFirehawk,
        variaxModel,
        variaxGenericSemitone,
        variaxSemitoneE,
        variaxSemitoneB,
        variaxSemitoneG,
        variaxSemitoneD,
        variaxSemitoneA,
        particleVerbCondition,
        smartHarmonyKey,
        smartHarmonyShift,
        smartHarmonyScale,
        dBFloat,
        firehawk1500SpeakerMode,
        firehawk1500LogicalWidth,
        globalEQGuitarOnly,
        microphoneDistance
    }

    // key strings for control layout and image settings
    public static String maxAssetEditorWidthKey = "maxAssetEditorWidthKey";
    /**
     * As with the field above, each key's string value is its own field name spelled out.
     */
    public static String maxAssetEditorHeightKey = "maxAssetEditorHeightKey";
    public static String minAssetEditorWidthKey = "minAssetEditorWidthKey";
    public static String minAssetEditorHeightKey = "minAssetEditorHeightKey";
    public static String verticalGapBetweenAssetEditorsKey = "verticalGapBetweenAssetEditorsKey";
    public static String firstSlotTopLeftPointKey = "firstSlotTopLeftPointKey";
    public static String tweakSettingsButtonImageKey = "tweakSettingsButtonImageKey";
    public static String tweakSliderThumbImageKey = "tweakSliderThumbImageKey";
    public static String tweakSliderTrackHighlightImageKey = "tweakSliderTrackHighlightImageKey";
    public static String tweakSliderTrackImageKeyC = "tweakSliderTrackImageKeyC";
    public static String tweakSliderTrackImageKeyL = "tweakSliderTrackImageKeyL";
    public static String tweakSliderTrackImageKeyR = "tweakSliderTrackImageKeyR";
    public static String valueImageListKey = "valueImageListKey";
    public static String sliderIncrementButtonImageKey = "sliderIncrementButtonImageKey";
    public static String sliderDecrementButtonImageKey = "sliderDecrementButtonImageKey";
    public static String sliderThumbImageKeyC = "sliderThumbImageKeyC";
    public static String sliderThumbImageKeyL = "sliderThumbImageKeyL";
    public static String sliderThumbImageKeyR = "sliderThumbImageKeyR";
    public static String sliderTrackHighlightImageKeyC = "sliderTrackHighlightImageKeyC";
    public static String sliderTrackHighlightImageKeyL = "sliderTrackHighlightImageKeyL";
    public static String sliderTrackHighlightImageKeyR = "sliderTrackHighlightImageKeyR";
    public static String sliderTrackImageKeyC = "sliderTrackImageKeyC";
    public static String sliderTrackImageKeyL = "sliderTrackImageKeyL";
    public static String sliderTrackImageKeyR = "sliderTrackImageKeyR";
    public static String sliderNameLabelMarginKey = "sliderNameLabelMarginKey";
    public static String sliderNameLabelVerticalAlignmentKey = "sliderNameLabelVerticalAlignmentKey";
    public static String sliderNameLabelFontSizeKey = "sliderNameLabelFontSizeKey";
    public static String sliderNameLabelFontColorKey = "sliderNameLabelFontColorKey";
    public static String sliderValueLabelMarginKey = "sliderValueLabelMarginKey";
    public static String sliderValueLabelVerticalAlignmentKey = "sliderValueLabelVerticalAlignmentKey";
    public static String sliderValueLabelFontColorKey = "sliderValueLabelFontColorKey";
    public static String sliderValueLabelFontSizeKey = "sliderValueLabelFontSizeKey";
    public static String sliderChildrenHeightKey = "sliderChildrenHeightKey";
    public static String sliderChildrenMarginKey = "sliderChildrenMarginKey";
    public static String sliderChildrenVerticalAlignmentKey = "sliderChildrenVerticalAlignmentKey";

    // arrays of freqs for EQ freq param scaling curves
    public static float[] lowShelfEQFreqTable = {50.0f, 130.0f, 210.0f, 290.0f, 370.0f, 450.0f, 530.0f, 610.0f, 690.0f};
    /**
     * Like lowShelfEQFreqTable above, each table holds exactly nine ascending frequencies at
     * indices 0 to 8, the size applyEQFreqDisplayCurveTransformToDSPValue hard-codes. A 0-1 DSP
     * value v reads between entries floor(8v) and floor(8v)+1.
     */
    public static float[] lowMidEQFreqTable = {50.0f, 130.0f, 290.0f, 450.0f, 1250.0f, 2050.0f, 2850.0f, 4450.0f, 6050.0f};
    public static float[] highMidEQFreqTable = {100.0f, 900.0f, 1700.0f, 3300.0f, 4900.0f, 6500.0f, 8100.0f, 9700.0f, 11300.0f};
    public static float[] hiShelfEQFreqTable = {500.0f, 900.0f, 1300.0f, 2100.0f, 2900.0f, 4500.0f, 6100.0f, 7700.0f, 9300.0f};

    // scale factors for EQ freq param scaling curves
    public static float lowShelfEQScale = 0.312674f;
    /**
     * Each scale factor is the fraction of the DSP range at which the EQ curve's pivot sits,
     * paired with a pivot at 0.503937 of the control range in
     * applyEQFreqDSPCurveTransformWithScaleFactor. With lowShelfEQScale, the first 50.39% of
     * control travel covers the first 31.27% of the DSP range, and the rest covers the remaining
     * 68.73%.
     */
    public static float lowMidEQScale = 0.398429f;
    public static float highMidEQScale = 0.172006f;
    public static float highShelfEQScale = 0.586351f;

    /**
     * Maps a control position to the number a user sees. For linear it is a straight range map
     * onto minDisplayValue..maxDisplayValue. For the EQ transforms, the control first goes through
     * the kinked DSP curve onto minAssetValue..maxAssetValue, and that result is looked up in a
     * frequency table, so the display bounds are not read there. The table lookup treats its input
     * as 0-1, so asset results outside that range pin to the table ends. Example, lowShelf with
     * control and asset both 0..1: control 0.25 gives asset about 0.1551, which reads about 149.3
     * Hz.
     */
    public static float displayValueFromControlValue(float controlValue, int valueTransformerIdentifier, float minControlValue, float maxControlValue, float minDisplayValue, float maxDisplayValue, float minAssetValue, float maxAssetValue)
    {
        // Stays 0.0f when the transform id matches no ValueTransformerIdentifier ordinal.
        float displayValue = 0.0f;

        // apply transform
        if (valueTransformerIdentifier == ValueTransformerIdentifier.linear.ordinal()) {
            displayValue = applyLinearTransformToControlValue(controlValue, minControlValue, maxControlValue, minDisplayValue, maxDisplayValue);
        }
        else if (valueTransformerIdentifier == ValueTransformerIdentifier.toneplayFamilyEQLoShelf.ordinal()) {
            float assetValue = applyEQFreqDSPCurveTransformWithScaleFactor(lowShelfEQScale, controlValue, minControlValue, maxControlValue, minAssetValue, maxAssetValue, true);
            // true interpolates forward from the 0-1 DSP value to a frequency. For 0.1551, 8 times
            // it is 1.241, so the result lies 24.1% of the way from 130 to 210 in
            // lowShelfEQFreqTable.
            displayValue = applyEQFreqDisplayCurveTransformToDSPValue(assetValue, lowShelfEQFreqTable, true);
        }
        else if (valueTransformerIdentifier == ValueTransformerIdentifier.toneplayFamilyEQLoMid.ordinal()) {
            float assetValue = applyEQFreqDSPCurveTransformWithScaleFactor(lowMidEQScale, controlValue, minControlValue, maxControlValue, minAssetValue, maxAssetValue, true);
            displayValue = applyEQFreqDisplayCurveTransformToDSPValue(assetValue, lowMidEQFreqTable, true);
        }
        else if (valueTransformerIdentifier == ValueTransformerIdentifier.toneplayFamilyEQHiMid.ordinal()) {
            float assetValue = applyEQFreqDSPCurveTransformWithScaleFactor(highMidEQScale, controlValue, minControlValue, maxControlValue, minAssetValue, maxAssetValue, true);
            displayValue = applyEQFreqDisplayCurveTransformToDSPValue(assetValue, highMidEQFreqTable, true);
        }
        else if (valueTransformerIdentifier == ValueTransformerIdentifier.toneplayFamilyEQHiShelf.ordinal()) {
            float assetValue = applyEQFreqDSPCurveTransformWithScaleFactor(highShelfEQScale, controlValue, minControlValue, maxControlValue, minAssetValue, maxAssetValue, true);
            displayValue = applyEQFreqDisplayCurveTransformToDSPValue(assetValue, hiShelfEQFreqTable, true);
        }

        return displayValue;
    }

    /**
     * Gives the value sent as the parameter. Unlike displayValueFromControlValue, the EQ
     * transforms stop after the kinked curve and never touch the frequency tables, so the result
     * stays in minParamValue..maxParamValue rather than in Hz. The linear helper clamps every
     * result to that range. An unknown transform id returns 0.0f.
     */
    public static float paramValueFromControlValue(float controlValue, int valueTransformerIdentifier, float minControlValue, float maxControlValue, float minParamValue, float maxParamValue)
    {
        float paramValue = 0.0f;

        // apply transform
        if (valueTransformerIdentifier == ValueTransformerIdentifier.linear.ordinal()) {
            paramValue = applyLinearTransformToControlValue(controlValue, minControlValue, maxControlValue, minParamValue, maxParamValue);
        }
        else if (valueTransformerIdentifier == ValueTransformerIdentifier.toneplayFamilyEQLoShelf.ordinal()) {
            paramValue = applyEQFreqDSPCurveTransformWithScaleFactor(lowShelfEQScale, controlValue, minControlValue, maxControlValue, minParamValue, maxParamValue, true);
        }
        else if (valueTransformerIdentifier == ValueTransformerIdentifier.toneplayFamilyEQLoMid.ordinal()) {
            paramValue = applyEQFreqDSPCurveTransformWithScaleFactor(lowMidEQScale, controlValue, minControlValue, maxControlValue, minParamValue, maxParamValue, true);
        }
        else if (valueTransformerIdentifier == ValueTransformerIdentifier.toneplayFamilyEQHiMid.ordinal()) {
            paramValue = applyEQFreqDSPCurveTransformWithScaleFactor(highMidEQScale, controlValue, minControlValue, maxControlValue, minParamValue, maxParamValue, true);
        }
        else if (valueTransformerIdentifier == ValueTransformerIdentifier.toneplayFamilyEQHiShelf.ordinal()) {
            paramValue = applyEQFreqDSPCurveTransformWithScaleFactor(highShelfEQScale, controlValue, minControlValue, maxControlValue, minParamValue, maxParamValue, true);
        }

        return paramValue;
    }

    /**
     * Inverse of paramValueFromControlValue, used to place a control from a parameter value. The
     * linear case reuses the forward helper with the two ranges swapped. The EQ cases pass false
     * so that the pivots swap roles too. Round trip, lowShelf with both ranges 0..1: param 0.1551
     * is below the pivot 0.312674, so control = 0.1551 / 0.312674 * 0.503937, about 0.25. Unknown
     * transform ids return 0.0f.
     */
    public static float controlValueFromParamValue(float paramValue, int valueTransformerIdentifier, float minControlValue, float maxControlValue, float minParamValue, float maxParamValue)
    {
        float controlValue = 0.0f;

        // apply inverse transform
        if (valueTransformerIdentifier == ValueTransformerIdentifier.linear.ordinal()) {
            controlValue = applyLinearTransformToControlValue(paramValue, minParamValue, maxParamValue, minControlValue, maxControlValue);
        }
        else if (valueTransformerIdentifier == ValueTransformerIdentifier.toneplayFamilyEQLoShelf.ordinal()) {
            controlValue = applyEQFreqDSPCurveTransformWithScaleFactor(lowShelfEQScale, paramValue, minParamValue, maxParamValue, minControlValue, maxControlValue, false);
        }
        else if (valueTransformerIdentifier == ValueTransformerIdentifier.toneplayFamilyEQLoMid.ordinal()) {
            controlValue = applyEQFreqDSPCurveTransformWithScaleFactor(lowMidEQScale, paramValue, minParamValue, maxParamValue, minControlValue, maxControlValue, false);
        }
        else if (valueTransformerIdentifier == ValueTransformerIdentifier.toneplayFamilyEQHiMid.ordinal()) {
            controlValue = applyEQFreqDSPCurveTransformWithScaleFactor(highMidEQScale, paramValue, minParamValue, maxParamValue, minControlValue, maxControlValue, false);
        }
        else if (valueTransformerIdentifier == ValueTransformerIdentifier.toneplayFamilyEQHiShelf.ordinal()) {
            controlValue = applyEQFreqDSPCurveTransformWithScaleFactor(highShelfEQScale, paramValue, minParamValue, maxParamValue, minControlValue, maxControlValue, false);
        }

        return controlValue;
    }

    /**
     * Builds the label for a control position. It converts the position with
     * displayValueFromControlValue, then either reports Off or formats the display value with the
     * formatter picked by valueDisplayFormatIdentifier. The display value is computed even when
     * Off wins. Example: format code 8, lowShelf, control 0.25, asset range 0..1 gives display
     * 149.28, which shows as "149 Hz".
     */
    public static String valueLabelTextFromControlValue(float controlValue, int valueTransformerIdentifier, float minControlValue, float maxControlValue, float minDisplayValue, float maxDisplayValue, float minAssetValue, float maxAssetValue, boolean dontShowMinValue, boolean dontShowMaxValue, int valueDisplayFormatIdentifier, String displayFormatExtraParamText)
    {
        // apply transform
        float displayedValue = displayValueFromControlValue(controlValue, valueTransformerIdentifier, minControlValue, maxControlValue, minDisplayValue, maxDisplayValue, minAssetValue, maxAssetValue);

        // need to discern between "off" and "on" -- "off" at the min. and/or max. control value
        String valueText;
        // The Off test uses the raw control value, not the display value, and uses <= and >=, so a
        // control pushed past its bounds also reads Off. With both flags set, both ends read Off;
        // with neither set, Off never appears.
        if ((dontShowMinValue && controlValue <= minControlValue) || (dontShowMaxValue && controlValue >= maxControlValue)) {
            valueText = "Off";
        }
        else {

            // format; the format codes start at 0 for rounded int and do not follow the ValueDisplayFormatIdentifier ordinals
            if (valueDisplayFormatIdentifier == 0) {
                // Code 0 rounds half away from zero, so a display value of 2.5 shows as 3 and -2.5
                // as -3.
                valueText = roundedIntStringWithFloatValue(displayedValue);
            }
            else if (valueDisplayFormatIdentifier == 1) {
                valueText = roundedIntAsPercentageStringWithValue(displayedValue);
            }
            else if (valueDisplayFormatIdentifier == 2) {
                valueText = roundedIntAsDecibelStringWithValue(displayedValue);
            }
            else if (valueDisplayFormatIdentifier == 3) {
                valueText = floatAsDecibelStringWithValue(displayedValue);
            }
            else if (valueDisplayFormatIdentifier == 4) {
                valueText = roundedIntAsMillisecondStringWithValue(displayedValue);
            }
            else if (valueDisplayFormatIdentifier == 5) {
                valueText = floatAsModHzStringWithValue(displayedValue);
            }
            else if (valueDisplayFormatIdentifier == 6) {
                valueText = speedStringForValue(displayedValue);
            }
            else if (valueDisplayFormatIdentifier == 7) {
                valueText = eQGainStringForValue(displayedValue);
            }
            else if (valueDisplayFormatIdentifier == 8) {
                valueText = eQHzStringForValue(displayedValue);
            }
            else if (valueDisplayFormatIdentifier == 9) {
                valueText = eQQStringForValue(displayedValue);
            }
            else if (valueDisplayFormatIdentifier == 10) {
                valueText = headsStringForValue(displayedValue);
            }
            else if (valueDisplayFormatIdentifier == 11) {
                valueText = bitsStringForValue(displayedValue);
            }
            else if (valueDisplayFormatIdentifier == 15) {
                // Checked out of numeric order. Each test is an exact match, so the order among
                // them does not change the result.
                valueText = bPMTempoStringForValue(displayedValue);
            }
            else if (valueDisplayFormatIdentifier == 12) {
                valueText = waveStringForValue(displayedValue);
            }
            else if (valueDisplayFormatIdentifier == 13) {
                valueText = interval1StringForValue(displayedValue);
            }
            else if (valueDisplayFormatIdentifier == 14) {
                valueText = interval2StringForValue(displayedValue);
            }
            else if (valueDisplayFormatIdentifier == 16) {
                valueText = variaxSettingStringForValue(displayedValue);
            }
            else if (valueDisplayFormatIdentifier == 17) {
                valueText = variaxTuningModeStringForValue(displayedValue);
            }
            else if (valueDisplayFormatIdentifier == 18) {
                // Code 18 shows Magnetic or Model, not Variax or Firehawk.
                valueText = magOrModelStringForValue(displayedValue);
            }
            else if (valueDisplayFormatIdentifier == 19) {
                valueText = variaxModelStringForValue(displayedValue);
            }
            else if (valueDisplayFormatIdentifier == 20) {
                valueText = variaxSemitoneStringForValue(displayedValue);
            }
            else if (valueDisplayFormatIdentifier == 21) {
                valueText = variaxStringESemitoneStringForValue(displayedValue);
            }
            else if (valueDisplayFormatIdentifier == 22) {
                valueText = variaxStringBSemitoneStringForValue(displayedValue);
            }
            else if (valueDisplayFormatIdentifier == 23) {
                valueText = variaxStringGSemitoneStringForValue(displayedValue);
            }
            else if (valueDisplayFormatIdentifier == 24) {
                valueText = variaxStringDSemitoneStringForValue(displayedValue);
            }
            else if (valueDisplayFormatIdentifier == 25) {
                valueText = variaxStringASemitoneStringForValue(displayedValue);
            }
            else if (valueDisplayFormatIdentifier == 26) {
                valueText = particleVerbConditionStringForValue(displayedValue);
            }
            else if (valueDisplayFormatIdentifier == 27) {
                valueText = smartHarmonyKeyStringForValue(displayedValue);
            }
            else if (valueDisplayFormatIdentifier == 28) {
                valueText = smartHarmonyShiftStringForValue(displayedValue);
            }
            else if (valueDisplayFormatIdentifier == 29) {
                valueText = smartHarmonyScaleStringForValue(displayedValue);
            }
            else if (valueDisplayFormatIdentifier == 30) {
                valueText = firehawk1500SpeakerModeStringForValue(displayedValue);
            }
            else if (valueDisplayFormatIdentifier == 31) {
                valueText = firehawk1500LogicWidthStringForValue(displayedValue);
            }
            else if (valueDisplayFormatIdentifier == 32) {
                valueText = globalEQGuitarOnlyStringForValue(displayedValue);
            }
            else if (valueDisplayFormatIdentifier == 33) {
                valueText = microphoneDistanceStringForValue(displayedValue);
            }
            else {                                                                                                  // catch error...
                // Reached by any code outside 0 to 33; every value in that range has a branch
                // above.
                valueText = "Error";
            }
        }

        return valueText;
    }

    /**
     * Rounds to the nearest integer with halves going away from zero. The cast truncates toward
     * zero, so 0.5 is added for positives and subtracted for negatives: 2.4 gives 2, 2.5 gives 3,
     * and -2.5 gives -3. Values past the int range saturate at Integer.MAX_VALUE or MIN_VALUE
     * through the cast, and NaN becomes 0.
     */
    static String roundedIntStringWithFloatValue(float paramValue) {
        int roundedIntValue;
        if (paramValue < 0.0) {
            roundedIntValue = (int) (paramValue - 0.5f);
        } else {
            roundedIntValue = (int) (paramValue + 0.5f);
        }
        return Integer.toString(roundedIntValue);
    }

    static String roundedIntAsPercentageStringWithValue(float paramValue) {
        return roundedIntStringWithFloatValue(paramValue) + " %";
    }

    static String roundedIntAsDecibelStringWithValue(float paramValue) {
        return roundedIntStringWithFloatValue(paramValue) + " dB";
    }

    /**
     * Float.toString applies no rounding or digit limit, so 3.0 shows as "3.0 dB" and a long
     * fraction shows in full.
     */
    static String floatAsDecibelStringWithValue(float paramValue) {
        return Float.toString(paramValue) + " dB";
    }

    static String roundedIntAsMillisecondStringWithValue(float paramValue) {
        return roundedIntStringWithFloatValue(paramValue) + " ms";
    }

    /**
     * Same unrounded Float.toString form as floatAsDecibelStringWithValue, with a Hz suffix.
     */
    static String floatAsModHzStringWithValue(float paramValue) {
        return Float.toString(paramValue) + " Hz";
    }

    /**
     * Exactly 0.5 reads Slow; only values strictly above it read Fast.
     */
    static String speedStringForValue(float paramValue) {
        return paramValue > 0.5f ? "Fast" : "Slow";
    }

    static String eQGainStringForValue(float paramValue) {
// TO DO: implement some nicer affordance for a paramValue of 0
        return Float.toString(paramValue) + " dB";
    }

    /**
     * Switches units at 1000. 1250 shows as "1.25 kHz" with Float.toString digits, and 449.6
     * rounds to "450 Hz". The unit test runs before rounding, so 999.6 shows as "1000 Hz", not in
     * kHz.
     */
    static String eQHzStringForValue(float paramValue) {
        String valueLabelText;
        if (paramValue >= 1000.0f) {
            valueLabelText = Float.toString(paramValue / 1000.0f) + " kHz";
        } else {
            valueLabelText = Integer.toString((int) (paramValue + 0.5f)) + " Hz";
        }
        return valueLabelText;
    }

    static String eQQStringForValue(float paramValue) {
        return Float.toString(paramValue);
    }

    /**
     * Rounds the value to an index and picks that label, so 2.6 gives index 3 and selects "-23-".
     * Indices 9 and up give "???". Only the upper bound is tested, so the value must stay above
     * -1.5: at -1.5 or below the cast gives a negative index, which the array access rejects with
     * an exception.
     */
    static String headsStringForValue(float paramValue) {
        String headsStrings[] = {"12--", "1-3-", "1--4", "-23-", "123-", "12-4", "1-34", "-234", "1234"};
        int arrayRef = (int) (paramValue + 0.5);
        return arrayRef < 9 ? headsStrings[arrayRef] : "???";
    }

    static String bitsStringForValue(float paramValue) {
        // Same rounding and bounds as headsStringForValue over nine entries. The labels run
        // downward, so index 0 shows "12" and index 8 shows "4".
        String bitsStrings[] = {"12", "11", "10", "9", "8", "7", "6", "5", "4"};
        int arrayRef = (int) (paramValue + 0.5);
        return arrayRef < 9 ? bitsStrings[arrayRef] : "???";
    }

    static String waveStringForValue(float paramValue) {
        // Eight entries, so the "???" cut-off is at index 8 rather than 9; the same lower-bound
        // condition as headsStringForValue applies.
        String waveStrings[] = {"Wave 1", "Wave 2", "Wave 3", "Wave 4", "Wave 5", "Wave 6", "Wave 7", "Wave 8"};
        int arrayRef = (int) (paramValue + 0.5);
        return arrayRef < 8 ? waveStrings[arrayRef] : "???";
    }

    /**
     * Nine entries with "unison" at index 4, so a display range of 0 to 8 centres on 4; 3.6 rounds
     * to 4 and reads unison.
     */
    static String interval1StringForValue(float paramValue) {
        String intervalStrings[] = {"-1 oct", "-maj6th", "-min6th", "-4th", "unison", "min3rd", "maj3rd", "5th", "1oct"};
        int arrayRef = (int) (paramValue + 0.5);
        return arrayRef < 9 ? intervalStrings[arrayRef] : "???";
    }

    /**
     * Same layout as interval1StringForValue, with unison at index 4, but a different set of
     * intervals on either side.
     */
    static String interval2StringForValue(float paramValue) {
        String intervalStrings[] = {"-1 oct", "-5th", "-4th", "-maj2nd", "unison", "4th", "5th", "min7th", "1oct"};
        int arrayRef = (int) (paramValue + 0.5);
        return arrayRef < 9 ? intervalStrings[arrayRef] : "???";
    }

    static String bPMTempoStringForValue(float paramValue) {
        return Float.toString(paramValue) + " BPM";
    }

    /**
     * Only an exact 0.0f reads Variax; any other value, even 0.001, reads Firehawk.
     */
    static String variaxSettingStringForValue(float paramValue) {
        return paramValue == 0.0f ? "Variax" : "Firehawk";
    }

    /**
     * Same exact-zero test and labels as variaxSettingStringForValue.
     */
    static String variaxTuningModeStringForValue(float paramValue) {
        return paramValue == 0.0f ? "Variax" : "Firehawk";
    }

    /**
     * Exact-zero test: 0.0f is Magnetic, anything else is Model.
     */
    static String magOrModelStringForValue(float paramValue) {
        return paramValue == 0.0f ? "Magnetic" : "Model";
    }

    /**
     * Twenty-five entries with "0" at index 12, so the display value is the semitone shift offset
     * by 12. 0 shows "-12", 12 shows "0", and 14.6 rounds to 15 and shows "+3". Index 25 and up
     * give "???". As in headsStringForValue, the value must stay above -1.5.
     */
    static String variaxSemitoneStringForValue(float paramValue) {
        String variaxSemitoneStrings[] = {"-12", "-11", "-10", "-9", "-8", "-7", "-6", "-5", "-4", "-3", "-2", "-1", "0", "+1", "+2", "+3", "+4", "+5", "+6", "+7", "+8", "+9", "+10", "+11", "+12"};
        int arrayRef = (int) (paramValue + 0.5);
        return arrayRef < 25 ? variaxSemitoneStrings[arrayRef] : "???";
    }

    /**
     * Same index layout as variaxSemitoneStringForValue, with each label also naming the note
     * reached from E at that shift. The B, G, D and A versions below differ only in the starting
     * note.
     */
    static String variaxStringESemitoneStringForValue(float paramValue) {
        String variaxSemitoneStrings[] = {"-12 (E)", "-11 (F)", "-10 (F#)", "-9 (G)", "-8 (G#)", "-7 (A)", "-6 (A#)", "-5 (B)", "-4 (C)", "-3 (C#)", "-2 (D)", "-1 (D#)", "0 (E)", "+1 (F)", "+2 (F#)", "+3 (G)", "+4 (G#)", "+5 (A)", "+6 (A#)", "+7 (B)", "+8 (C)", "+9 (C#)", "+10 (D)", "+11 (D#)", "+12 (E)"};
        int arrayRef = (int) (paramValue + 0.5);
        return arrayRef < 25 ? variaxSemitoneStrings[arrayRef] : "???";
    }

    static String variaxStringBSemitoneStringForValue(float paramValue) {
        String variaxSemitoneStrings[] = {"-12 (B)", "-11 (C)", "-10 (C#)", "-9 (D)", "-8 (D#)", "-7 (E)", "-6 (F)", "-5 (F#)", "-4 (G)", "-3 (G#)", "-2 (A)", "-1 (A#)", "0 (B)", "+1 (C)", "+2 (C#)", "+3 (D)", "+4 (D#)", "+5 (E)", "+6 (F)", "+7 (F#)", "+8 (G)", "+9 (G#)", "+10 (A)", "+11 (A#)", "+12 (B)"};
        int arrayRef = (int) (paramValue + 0.5);
        return arrayRef < 25 ? variaxSemitoneStrings[arrayRef] : "???";
    }

    static String variaxStringGSemitoneStringForValue(float paramValue) {
        String variaxSemitoneStrings[] = {"-12 (G)", "-11 (G#)", "-10 (A)", "-9 (A#)", "-8 (B)", "-7 (C)", "-6 (C#)", "-5 (D)", "-4 (D#)", "-3 (E)", "-2 (F)", "-1 (F#)", "0 (G)", "+1 (G#)", "+2 (A)", "+3 (A#)", "+4 (B)", "+5 (C)", "+6 (C#)", "+7 (D)", "+8 (D#)", "+9 (E)", "+10 (F)", "+11 (F#)", "+12 (G)"};
        int arrayRef = (int) (paramValue + 0.5);
        return arrayRef < 25 ? variaxSemitoneStrings[arrayRef] : "???";
    }

    static String variaxStringDSemitoneStringForValue(float paramValue) {
        String variaxSemitoneStrings[] = {"-12 (D)", "-11 (D#)", "-10 (E)", "-9 (F)", "-8 (F#)", "-7 (G)", "-6 (G#)", "-5 (A)", "-4 (A#)", "-3 (B)", "-2 (C)", "-1 (C#)", "0 (D)", "+1 (D#)", "+2 (E)", "+3 (F)", "+4 (F#)", "+5 (G)", "+6 (G#)", "+7 (A)", "+8 (A#)", "+9 (B)", "+10 (C)", "+11 (C#)", "+12 (D)"};
        int arrayRef = (int) (paramValue + 0.5);
        return arrayRef < 25 ? variaxSemitoneStrings[arrayRef] : "???";
    }

    static String variaxStringASemitoneStringForValue(float paramValue) {
        String variaxSemitoneStrings[] = {"-12 (A)", "-11 (A#)", "-10 (B)", "-9 (C)", "-8 (C#)", "-7 (D)", "-6 (D#)", "-5 (E)", "-4 (F)", "-3 (F#)", "-2 (G)", "-1 (G#)", "0 (A)", "+1 (A#)", "+2 (B)", "+3 (C)", "+4 (C#)", "+5 (D)", "+6 (D#)", "+7 (E)", "+8 (F)", "+9 (F#)", "+10 (G)", "+11 (G#)", "+12 (A)"};
        int arrayRef = (int) (paramValue + 0.5);
        return arrayRef < 25 ? variaxSemitoneStrings[arrayRef] : "???";
    }

    /**
     * Rounds half away from zero to a model index, then groups indices in fives. The switch picks
     * the family from which group of five the index falls in, and index % 5 picks the number
     * within it. Indices below 0 or above 59 give "Error".
     */
    static String variaxModelStringForValue(float paramValue) {
        String modelString;
        int variaxModelIndex;
        if (paramValue < 0.0) {
            variaxModelIndex = (int) (paramValue - 0.5);
        } else {
            variaxModelIndex = (int) (paramValue + 0.5);
        }
        // Simplifies to 5 - index % 5: index 0 gives 5, index 4 gives 1, and index 7 gives 3, for
        // "T-Model 3".
        int modelNumber = 5 - ((variaxModelIndex % 5) + 1) + 1;        // model numbering counts down within each group of five
        switch (variaxModelIndex) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                modelString = "Custom 1-" + Integer.toString(modelNumber);
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                modelString = "T-Model " + Integer.toString(modelNumber);
                break;
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                modelString = "Spank " + Integer.toString(modelNumber);
                break;
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                modelString = "Lester " + Integer.toString(modelNumber);
                break;
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
                modelString = "Special " + Integer.toString(modelNumber);
                break;
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
                modelString = "R-Billy " + Integer.toString(modelNumber);
                break;
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
                modelString = "Chime " + Integer.toString(modelNumber);
                break;
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
                modelString = "Semi " + Integer.toString(modelNumber);
                break;
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
                modelString = "Jazzbox " + Integer.toString(modelNumber);
                break;
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
                modelString = "Acoustic " + Integer.toString(modelNumber);
                break;
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
                modelString = "Reso " + Integer.toString(modelNumber);
                break;
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
                modelString = "Custom 2-" + Integer.toString(modelNumber);
                break;
            default:
                modelString = "Error";
                break;
        }
        return modelString;
    }

    /**
     * Rounds half away from zero, then maps 0, 1 and 2 to the three names. Any other index gives
     * "Error", including negatives such as -1, which -0.7 rounds to.
     */
    static String particleVerbConditionStringForValue(float paramValue) {
        String particleVerbConditionString;
        int conditionEnumValue;
        if (paramValue < 0.0) {
            conditionEnumValue = (int) (paramValue - 0.5);
        } else {
            conditionEnumValue = (int) (paramValue + 0.5);
        }
        switch (conditionEnumValue) {
            case 0:
                particleVerbConditionString = "Stable";
                break;
            case 1:
                particleVerbConditionString = "Critical";
                break;
            case 2:
                particleVerbConditionString = "Hazard";
                break;
            default:
                particleVerbConditionString = "Error";
                break;
        }
        return particleVerbConditionString;
    }

    /**
     * Index 0 is A, and each step up is one semitone, through G# at 11. 11.4 rounds to 11 and
     * reads G#, while 11.5 rounds to 12 and gives "Error".
     */
    static String smartHarmonyKeyStringForValue(float paramValue) {
        String smartHarmonyKeyString;
        int smartHarmonyKeyIndex;
        if (paramValue < 0.0) {
            smartHarmonyKeyIndex = (int) (paramValue - 0.5);
        } else {
            smartHarmonyKeyIndex = (int) (paramValue + 0.5);
        }
        switch (smartHarmonyKeyIndex) {
            case 0:
                smartHarmonyKeyString = "A";
                break;
            case 1:
                smartHarmonyKeyString = "A#";
                break;
            case 2:
                smartHarmonyKeyString = "B";
                break;
            case 3:
                smartHarmonyKeyString = "C";
                break;
            case 4:
                smartHarmonyKeyString = "C#";
                break;
            case 5:
                smartHarmonyKeyString = "D";
                break;
            case 6:
                smartHarmonyKeyString = "D#";
                break;
            case 7:
                smartHarmonyKeyString = "E";
                break;
            case 8:
                smartHarmonyKeyString = "F";
                break;
            case 9:
                smartHarmonyKeyString = "F#";
                break;
            case 10:
                smartHarmonyKeyString = "G";
                break;
            case 11:
                smartHarmonyKeyString = "G#";
                break;
            default:
                smartHarmonyKeyString = "Error";
                break;
        }
        return smartHarmonyKeyString;
    }

    /**
     * Eight scales at indices 0 to 7; rounding and the Error fallback work as in
     * smartHarmonyKeyStringForValue.
     */
    static String smartHarmonyScaleStringForValue(float paramValue) {
        String smartHarmonyScaleString;
        int smartHarmonyScaleIndex;
        if (paramValue < 0.0) {
            smartHarmonyScaleIndex = (int) (paramValue - 0.5);
        } else {
            smartHarmonyScaleIndex = (int) (paramValue + 0.5);
        }
        switch (smartHarmonyScaleIndex) {
            case 0:
                smartHarmonyScaleString = "Diatonic Major";
                break;
            case 1:
                smartHarmonyScaleString = "Natural Minor";
                break;
            case 2:
                smartHarmonyScaleString = "Pentatonic Major";
                break;
            case 3:
                smartHarmonyScaleString = "Pentatonic Minor";
                break;
            case 4:
                smartHarmonyScaleString = "Harmonic Minor";
                break;
            case 5:
                smartHarmonyScaleString = "Melodic Minor";
                break;
            case 6:
                smartHarmonyScaleString = "Whole Tone";
                break;
            case 7:
                smartHarmonyScaleString = "Whole Diminished";
                break;
            default:
                smartHarmonyScaleString = "Error";
                break;
        }
        return smartHarmonyScaleString;
    }

    /**
     * Accepts indices from -8 to 8, which is why the rounding branches on sign. -2.6 becomes -3.1
     * and truncates to -3, "Fourth Down", whereas adding 0.5 alone would give -2.
     */
    static String smartHarmonyShiftStringForValue(float paramValue) {
        String smartHarmonyShiftString;
        int smartHarmonyShiftIndex;
        if (paramValue < 0.0) {
            smartHarmonyShiftIndex = (int) (paramValue - 0.5);
        } else {
            smartHarmonyShiftIndex = (int) (paramValue + 0.5);
        }
        switch (smartHarmonyShiftIndex) {
            case -8:
                smartHarmonyShiftString = "Ninth Down";
                break;
            case -7:
                smartHarmonyShiftString = "Eighth Down";
                break;
            case -6:
                smartHarmonyShiftString = "Seventh Down";
                break;
            case -5:
                smartHarmonyShiftString = "Sixth Down";
                break;
            case -4:
                smartHarmonyShiftString = "Fifth Down";
                break;
            case -3:
                smartHarmonyShiftString = "Fourth Down";
                break;
            case -2:
                smartHarmonyShiftString = "Third Down";
                break;
            case -1:
                smartHarmonyShiftString = "Second Down";
                break;
            case 0:
                smartHarmonyShiftString = "Unison";
                break;
            case 1:
                smartHarmonyShiftString = "Second Up";
                break;
            case 2:
                smartHarmonyShiftString = "Third Up";
                break;
            case 3:
                smartHarmonyShiftString = "Fourth Up";
                break;
            case 4:
                smartHarmonyShiftString = "Fifth Up";
                break;
            case 5:
                smartHarmonyShiftString = "Sixth Up";
                break;
            case 6:
                smartHarmonyShiftString = "Seventh Up";
                break;
            case 7:
                smartHarmonyShiftString = "Eighth Up";
                break;
            case 8:
                smartHarmonyShiftString = "Ninth Up";
                break;
            default:
                smartHarmonyShiftString = "Error";
                break;
        }
        return smartHarmonyShiftString;
    }

    /**
     * Three modes at indices 0, 1 and 2. Any value rounding to another index, such as 2.5 to 3,
     * gives "Error".
     */
    static String firehawk1500SpeakerModeStringForValue(float paramValue) {
        String firehawk1500SpeakerModeString;
        int firehawk1500SpeakerModeIndex;
        if (paramValue < 0.0) {
            firehawk1500SpeakerModeIndex = (int) (paramValue - 0.5);
        } else {
            firehawk1500SpeakerModeIndex = (int) (paramValue + 0.5);
        }
        switch (firehawk1500SpeakerModeIndex) {
            case 0:
                firehawk1500SpeakerModeString = "Wall";
                break;
            case 1:
                firehawk1500SpeakerModeString = "Floor";
                break;
            case 2:
                firehawk1500SpeakerModeString = "Free Field";
                break;
            default:
                firehawk1500SpeakerModeString = "Error";
                break;
        }
        return firehawk1500SpeakerModeString;
    }

    /**
     * Same rounding and three-way switch as firehawk1500SpeakerModeStringForValue, over mono and
     * stereo widths.
     */
    static String firehawk1500LogicWidthStringForValue(float paramValue) {
        String firehawk1500LogicWidthString;
        int firehawk1500LogicWidthIndex;
        if (paramValue < 0.0) {
            firehawk1500LogicWidthIndex = (int) (paramValue - 0.5);
        } else {
            firehawk1500LogicWidthIndex = (int) (paramValue + 0.5);
        }
        switch (firehawk1500LogicWidthIndex) {
            case 0:
                firehawk1500LogicWidthString = "Mono";
                break;
            case 1:
                firehawk1500LogicWidthString = "Stereo";
                break;
            case 2:
                firehawk1500LogicWidthString = "Stereo Wide";
                break;
            default:
                firehawk1500LogicWidthString = "Error";
                break;
        }
        return firehawk1500LogicWidthString;
    }

    /**
     * Exact-zero test, so only 0 reads All Signals; any nonzero value, including a small fraction,
     * reads Only Guitar Signal.
     */
    static String globalEQGuitarOnlyStringForValue(float paramValue) {
        String globalEQGuitarOnlyString;
        if (paramValue == 0) {
            globalEQGuitarOnlyString = "All Signals";
        } else {
            globalEQGuitarOnlyString = "Only Guitar Signal";
        }
        return globalEQGuitarOnlyString;
    }

    /**
     * Unrounded Float.toString form followed by a space and a double-quote character.
     */
    static String microphoneDistanceStringForValue(float paramValue) { return Float.toString(paramValue) + " \""; }

    /**
     * Maps a value through two straight segments joined at a pivot. On the control side the pivot
     * is always at 0.503937 of the range; on the DSP side it sits at freqDSPCurveScaleFactor of
     * the range. forwardTransform true maps control to DSP, and false maps DSP back to control
     * with the same pivots, so one direction undoes the other. Each segment goes through
     * applyLinearTransformToControlValue, which clamps to the output range.
     */
    public static float applyEQFreqDSPCurveTransformWithScaleFactor(float freqDSPCurveScaleFactor, float inputValue, float inputMinValue, float inputMaxValue, float outputMinValue, float outputMaxValue, boolean forwardTransform)
    {
    // apply transform with a kink
        float transformedValue;

        // for forward transform (input is control value and output is corresponding param/asset value [DSP value])
        if (forwardTransform) {

            // determine pivot point (in/out)
            float inputPivotValue = inputMinValue + 0.503937f * (inputMaxValue - inputMinValue);
            // Example, control and output both 0..1 with lowShelfEQScale: the pivot pair is
            // (0.503937, 0.312674).
            float outputPivotValue = outputMinValue + freqDSPCurveScaleFactor * (outputMaxValue - outputMinValue);

            // transform inputValue based on where it falls relative to inputPivotValue
            if (inputValue <= inputPivotValue) {
                // At or below the pivot, control 0.25 gives 0.25 / 0.503937 * 0.312674, about
                // 0.1551.
                transformedValue = applyLinearTransformToControlValue(inputValue, inputMinValue, inputPivotValue, outputMinValue, outputPivotValue);
            } else {
                // Above the pivot, control 0.75 gives 0.312674 + (0.75 - 0.503937) / 0.496063 *
                // 0.687326, about 0.6536.
                transformedValue = applyLinearTransformToControlValue(inputValue, inputPivotValue, inputMaxValue, outputPivotValue, outputMaxValue);
            }

        }
        // for inverse transform (input is param/asset value [DSP value] and output is corresponding control value)
        else {

            // determine pivot point (in/out)
            float inputPivotValue = inputMinValue + freqDSPCurveScaleFactor * (inputMaxValue - inputMinValue);
            // Here the scale factor places the input pivot and 0.503937 places the output pivot,
            // mirroring the forward case.
            float outputPivotValue = outputMinValue + 0.503937f * (outputMaxValue - outputMinValue);

            // transform inputValue based on where it falls relative to inputPivotValue
            if (inputValue <= inputPivotValue) {
                // A value exactly at the pivot takes this lower segment and lands exactly on the
                // output pivot, the same point the upper segment would give.
                transformedValue = applyLinearTransformToControlValue(inputValue, inputMinValue, inputPivotValue, outputMinValue, outputPivotValue);
            } else {
                transformedValue = applyLinearTransformToControlValue(inputValue, inputPivotValue, inputMaxValue, outputPivotValue, outputMaxValue);
            }

        }

        return transformedValue;
    }

    /**
     * Converts between a 0-1 DSP value and a frequency using a table whose indices 0 to 8 are
     * read. Forward splits 0-1 into eight equal steps and interpolates linearly between
     * neighbouring entries. Inverse finds the neighbouring pair that contains a frequency and
     * returns its step position divided by 8. Within this class it is called only forward, from
     * displayValueFromControlValue.
     */
    public static float applyEQFreqDisplayCurveTransformToDSPValue(float dspValue, float[] freqTable, boolean forwardTransform)
    {
        float transformedValue;

        // forward transform:  0-1 dsp value mapped to a freq display value by interpolating in the freq table
        if (forwardTransform) {
            // 1.0 and above pin to the last entry, which also keeps the interpolation below from
            // reading index 9.
            if (dspValue >= 1.0) {
                transformedValue = freqTable[8];
            }
            else {
                // Negatives and NaN both fail the >= test and become 0, which reads the first
                // entry.
                float clampedDSPValue = dspValue >= 0 ? dspValue : 0.0f;
                // Example with lowShelfEQFreqTable and 0.1551: 8 * 0.1551 is 1.241, so the lower
                // entry is index 1 (130) and the fraction is 0.241.
                float indexInTable = 8 * clampedDSPValue;
                float fractionalIndexPart = (float) Math.floor(indexInTable);
                float fractionalValuePart = indexInTable - fractionalIndexPart;
                // The value here is from 0 to just under 1, so the floored index is 0 to 7, and
                // index + 1 never passes 8.
                if (fractionalIndexPart < 9 && fractionalIndexPart >=0) {
                    int fractionalIndexRoundedToUpperInt = (int) fractionalIndexPart;               // pretty sure this conversion suffices to do the flooring...
                    float fractionalValuePartAsIndexFraction = freqTable[fractionalIndexRoundedToUpperInt + 1] - freqTable[fractionalIndexRoundedToUpperInt];
                    // For the example, 130 + 0.241 * (210 - 130) gives about 149.3.
                    transformedValue = freqTable[fractionalIndexRoundedToUpperInt] + fractionalValuePart * fractionalValuePartAsIndexFraction;
                }
                else {
                    transformedValue = 0.0f;
                }
            }
        }
        // inverse transform:  find the freq table interval containing dspValue and map its position in the table to a 0-1 value
        else {
            // Inverse example: 149.3 falls in the pair (130, 210) at j = 1, giving (1 + 19.3 / 80)
            // / 8, about 0.1551, which undoes the forward example.
            int i, j;
            int freqTableRef = 0;
            // Scans the eight adjacent pairs in order and stops at the first that contains the
            // value. A frequency equal to an entry shared by two pairs therefore takes the
            // lower-indexed pair: 210 resolves to j = 1 with fraction 1, giving 0.25, the same as
            // j = 2 with fraction 0.
            for (i = 1; i < 9; ++i) {
                j = i - 1;
                float lowValue;
                float highValue;
                if (freqTable[j] < freqTable[i]) {                  // allowing for the table being in either order
                    lowValue = freqTable[j];
                    highValue = freqTable[i];
                }
                else {
                    lowValue = freqTable[i];
                    highValue = freqTable[j];
                }
                if (dspValue >= lowValue && dspValue <= highValue) {
                    freqTableRef = j;
                    break;
                }
                else {
                    // Each miss resets the index to 8. If no pair contains the value, the loop
                    // ends at 8 and the result is 8 / 8 = 1.0.
                    freqTableRef = 8;
                }
            }
            float fractionalValuePartAsIndexFraction = 0.0f;
            if (freqTableRef < 8) {
                // Uses signed differences, so for a descending pair both the distance and the
                // offset are negative and the fraction still comes out between 0 and 1. Equal
                // neighbours give a zero distance and a fraction of 0 instead of a division by
                // zero.
                float distanceBetweenFreqTableItems = freqTable[freqTableRef] == freqTable[freqTableRef + 1] ? 0.0f : freqTable[freqTableRef + 1] - freqTable[freqTableRef];
                float distanceFromDSPValueToUpperItem = dspValue - freqTable[freqTableRef];
                fractionalValuePartAsIndexFraction = distanceBetweenFreqTableItems == 0.0f ? 0.0f : distanceFromDSPValueToUpperItem / distanceBetweenFreqTableItems;
            }
            // Step index plus fraction, scaled back to 0-1 by the eight steps.
            transformedValue = (freqTableRef + fractionalValuePartAsIndexFraction) / 8.0f;
        }

        return transformedValue;
    }

    /**
     * Maps controlValue from one range onto another in proportion, then clamps the result into the
     * target range. Either range may run high to low, and the clamp takes its direction from the
     * target bounds. The two control bounds must differ, since their difference is the divisor.
     */
    public static float applyLinearTransformToControlValue(float controlValue, float minControlValue, float maxControlValue, float minControlledValue, float maxControlledValue)
    {
        // Example: control 2.5 in 0..10 onto 20..40 gives ratio 0.25 and result 25.
        float controlRatio = (controlValue - minControlValue) / (maxControlValue - minControlValue);
        float controlledRange = maxControlledValue - minControlledValue;
        float controlledResultValue = minControlledValue + controlRatio * controlledRange;

        // clamp
        if (minControlledValue < maxControlledValue) {
            // A control value past either bound stops at the matching target bound: 12 in 0..10
            // onto 20..40 would give 44 and becomes 40.
            if (controlledResultValue < minControlledValue) {
                controlledResultValue = minControlledValue;
            }
            if (controlledResultValue > maxControlledValue) {
                controlledResultValue = maxControlledValue;
            }
        }
        else {
            // For a reversed target such as 100 down to 0, the upper limit is the min bound, so
            // control 12 in 0..10 would give -20 and is raised to 0.
            if (controlledResultValue > minControlledValue) {
                controlledResultValue = minControlledValue;
            }
            if (controlledResultValue < maxControlledValue) {
                controlledResultValue = maxControlledValue;
            }
        }

        return controlledResultValue;
    }

}
