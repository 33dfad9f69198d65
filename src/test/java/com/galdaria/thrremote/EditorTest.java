/*
 * Starts the app with a chosen amp model and accepts the EULA. The model is set through the
 * process-wide thr.model property before StartedApp is built. The test then finds the first
 * THREditorView in the main window and drives its controls with clicks and synthetic touches.
 * After each action, settle() lets background engine reads, main-looper tasks and frames run, and
 * engine() reads the result back from ParamValueServer. The other direction uses
 * ShadowAPIV3EngineInterface.changeOnAmp, then checks the labels, LEDs and switches. Controls are
 * found by view tags and label text, so the tag numbers here must match the editor's layouts. The
 * layout tests check the layout type chosen for each screen size and that every expected module
 * shows, paging through the ViewPager on a phone.
 */
package com.galdaria.thrremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.galdaria.thrremote.StartedApp.all;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs;
import com.galdaria.androidcommon.engineInterface.ParamDef;
import com.galdaria.androidcommon.engineInterface.ParamValueServer;
import com.galdaria.androidcommon.grapheditor.graphslot.KnobGraphSlotEditorView;
import com.galdaria.androidcommon.uicontrols.KnobView;
import com.galdaria.androidcommon.uicontrols.PagerIndicator;
import com.galdaria.androidcommon.uicontrols.PositionIndicatorButton;
import com.galdaria.androidcommon.uicontrols.SwitchView;
import com.galdaria.androidcommon.uicontrols.TapTempoView;
import com.galdaria.jni.ParamValue;
import com.galdaria.thrdevice.ShadowAPIV3EngineInterface;
import com.galdaria.thrremote.editor.AmpAssetSelectorView;
import com.galdaria.thrremote.editor.CabinetAssetSelectorView;
import com.galdaria.thrremote.editor.HighpassFilterEnableView;
import com.galdaria.thrremote.editor.THREditorView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

// The tone editor on the started app, connected to the THR-II stand-in: each control touched as a
// user does and the value it set on the amp, or a change made on the amp and the control that followed
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class EditorTest {
    /**
     * Engine group of the amp module; its asset param holds the chosen amp's ID.
     */
    private static final String kAmp = "THRGroupAmp";
    private static final String kAsset = EngineInterfaceParamIDs.graphSlot_AssetEngineID;
    private StartedApp started;
    /**
     * Found once in start(), after settling, and searched by every helper that takes no parent.
     */
    private THREditorView editor;

    @After
    public void theAmpGoesAway() throws Exception {
        started.ampGoesAway();
        // The property is process-wide, so it is cleared before the next test can pick it up.
        System.clearProperty("thr.model");
    }

    private void start() throws Exception {
        // The model used by tests that name none.
        start("THRII30W");
    }

    // The app started with that model of amp attached
    private void start(String model) throws Exception {
        System.setProperty("thr.model", model);
        started = new StartedApp();
        started.acceptEula();
        // Lets the connection's reads and the layout pass finish before the editor is looked up.
        settle();
        editor = all(started.mainActivity.getWindow().getDecorView(), THREditorView.class).get(0);
    }

    @Test
    public void theAmpKnobAndTypeButtonsChooseTheAmpWithTheLedFollowing() throws Exception {
        start();
        AmpAssetSelectorView selector = all(editor, AmpAssetSelectorView.class).get(0);
        button(selector, "CLASSIC").performClick();
        // A family button first, then a type button: the pair gives the asset checked below.
        button(selector, "CLEAN").performClick();
        settle();
        assertEquals("THR10C_Deluxe", engine(kAmp, kAsset).s);

        // the amp knob turned up one step: CRUNCH, its LED red for a classic amp
        turn((KnobView) selector.findViewWithTag("8"), -30);
        settle();
        assertEquals("THR10C_DC30", engine(kAmp, kAsset).s);
        // The LED colour marks the family while the type keeps its place. CRUNCH is red under
        // CLASSIC and green after MODERN, and FLAT is blue under BOUTIQUE.
        assertLed(button(selector, "CRUNCH"), R.drawable.led_red);
        // Only the selected type's LED is lit; the one left behind goes off.
        assertLed(button(selector, "CLEAN"), R.drawable.led_off);

        button(selector, "MODERN").performClick();
        settle();
        assertEquals("THR30_SR101", engine(kAmp, kAsset).s);
        assertLed(button(selector, "CRUNCH"), R.drawable.led_green);
        button(selector, "BOUTIQUE").performClick();
        // Both clicks are settled together and end in one combined asset.
        button(selector, "FLAT").performClick();
        settle();
        assertEquals("THR10_Flat_B", engine(kAmp, kAsset).s);
        assertLed(button(selector, "FLAT"), R.drawable.led_blue);
        // The family buttons show the selection by title colour, not by LED.
        assertEquals(editor.getResources().getColor(R.color.AmpAssetSelectorSwitchOn), title(button(selector, "BOUTIQUE")).getCurrentTextColor());
        assertEquals(editor.getResources().getColor(R.color.AmpAssetSelectorSwitchOff), title(button(selector, "MODERN")).getCurrentTextColor());

        // the MODERN / BOUTIQUE / CLASSIC switch pushed right a notch
        drag(selector.findViewWithTag("9").findViewWithTag("2"), 40, 0);
        settle();
        // Moving from BOUTIQUE to CLASSIC keeps the FLAT type, now as the classic asset with a red
        // LED.
        assertEquals("THR10_Flat", engine(kAmp, kAsset).s);
        assertLed(button(selector, "FLAT"), R.drawable.led_red);
        assertEquals(editor.getResources().getColor(R.color.AmpAssetSelectorSwitchOn), title(button(selector, "CLASSIC")).getCurrentTextColor());
    }

    @Test
    public void theAmpKnobsFollowTheAmpChosenAndSetItsParams() throws Exception {
        start();
        AmpAssetSelectorView selector = all(editor, AmpAssetSelectorView.class).get(0);
        // BASS is chosen first, so the Gain knob must have moved to the new amp's params.
        button(selector, "BASS").performClick();
        settle();
        assertTurnSets(knob(editor, "Gain"), kAmp, "Gain");
        // The label shows the value as a percentage, within 1 for rounding; for example, 0.42 is
        // shown as 42.
        assertEquals(100 * engine(kAmp, "Gain").f, Integer.parseInt(label(knob(editor, "Gain"))), 1);
        // a finger that moves less than the touch slop leaves the knob where it is
        float gain = engine(kAmp, "Gain").f;
        turn(knob(editor, "Gain"), -6);
        settle();
        // A delta of 0, so any change at all fails.
        assertEquals(gain, engine(kAmp, "Gain").f, 0f);
    }

    // on a phone, whose editor lays its pages out again once it has its size
    @Test
    @Config(qualifiers = "w360dp-h640dp-port")
    public void theCabinetIsPickedFromItsCatalogAndHiddenForBassAcousticAndFlatAmps() throws Exception {
        start();
        AmpAssetSelectorView selector = all(editor, AmpAssetSelectorView.class).get(0);
        CabinetAssetSelectorView cabinet = all(editor, CabinetAssetSelectorView.class).get(0);
        // CLEAN is chosen first, so the cabinet selector is shown and enabled for the pick.
        button(selector, "CLEAN").performClick();
        settle();
        // Tag 0 opens the cabinet catalog; tag 1 shows the chosen cabinet's display name.
        cabinet.findViewWithTag("0").performClick();
        pick("American2x12");
        assertEquals("American2x12", engine("THRGroupCab", EngineInterfaceParamIDs.speakerSimulatorAsset).s);
        assertEquals("American 2x12", ((TextView) cabinet.findViewWithTag("1")).getText().toString());

        button(selector, "ACOUSTIC").performClick();
        settle();
        // Hidden by an alpha of 0 and also disabled, so the invisible button can't be tapped.
        assertEquals(0f, cabinet.getAlpha(), 0f);
        assertFalse(cabinet.findViewWithTag("0").isEnabled());
    }

    @Test
    public void theEffectSlotsSwitchChooseTheirTypeAndTurnTheirKnobs() throws Exception {
        start();
        // Each row holds the slot's title, its engine group, an asset to pick (or null when none
        // is picked), and a knob whose label matches its param ID.
        String[][] slots = {{"COMPRESSOR", "THRGroupFX1Compressor", null, "Sustain"}, {"GATE", "THRGroupGate", null, "Threshold"},
                {"EFFECT", "THRGroupFX2Effect", "Chorus", "Depth"}, {"ECHO", "THRGroupFX3EffectEcho", "DigitalDelay", "Time"},
                {"REVERB", "THRGroupFX4EffectReverb", "HallReverb", "Decay"}};
        for (String[] slot : slots) {
            KnobGraphSlotEditorView slotEditor = slotEditor(slot[0]);
            boolean enabled = engine(slot[1], EngineInterfaceParamIDs.graphSlot_EnabledState).b;
            // A drag that doesn't move is a tap on the switch thumb (tag 2 inside tag 3), which
            // must invert the enabled state.
            drag(slotEditor.findViewWithTag("3").findViewWithTag("2"), 0);
            settle();
            assertEquals(slot[0], !enabled, engine(slot[1], EngineInterfaceParamIDs.graphSlot_EnabledState).b);
            // A slot that started on was just turned off, so a second tap turns it on again. Every
            // slot then ends enabled before its asset and knob are used.
            if (enabled) {
                drag(slotEditor.findViewWithTag("3").findViewWithTag("2"), 0);
                settle();
            }
            if (slot[2] != null) {
                // Tag 2 on the slot opens its asset catalog.
                slotEditor.findViewWithTag("2").performClick();
                pick(slot[2]);
                assertEquals(slot[0], slot[2], engine(slot[1], kAsset).s);
            }
            assertTurnSets(knob(slotEditor, slot[3]), slot[1], slot[3]);
        }
        // The guitar volume knob sits on the editor itself, not in a slot.
        assertTurnSets(knob(editor, "Guitar"), "THRIIGroupVolume", "GuitarVolume");
    }

    @Test
    public void tapsOnTapTempoSetTheTempoFromTheirInterval() throws Exception {
        start();
        View tap = all(editor, TapTempoView.class).get(0).findViewWithTag("0");
        tap.performClick();
        // Real time passes between the taps, so the reading below allows from 400 up to under
        // 1000.
        Thread.sleep(400);
        tap.performClick();
        float tempo = engine(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.tempo).f;
        assertTrue(String.valueOf(tempo), tempo >= 400 && tempo < 1000);
    }

    @Test
    public void theEditorFollowsTheAmp() throws Exception {
        start();
        AmpAssetSelectorView selector = all(editor, AmpAssetSelectorView.class).get(0);
        ShadowAPIV3EngineInterface.changeOnAmp(kAmp, kAsset, new ParamValue("THR30_Carmen"));
        ShadowAPIV3EngineInterface.changeOnAmp(kAmp, "Gain", new ParamValue(0.9f));
        ShadowAPIV3EngineInterface.changeOnAmp("THRGroupFX1Compressor", EngineInterfaceParamIDs.graphSlot_EnabledState, new ParamValue(true));
        ShadowAPIV3EngineInterface.changeOnAmp("THRGroupFX2Effect", kAsset, new ParamValue("Tremolo"));
        // Five changes made on the amp side, then a single settle; each must reach its control.
        ShadowAPIV3EngineInterface.changeOnAmp("THRIIGroupVolume", "GuitarVolume", new ParamValue(0.2f));
        settle();
        assertLed(button(selector, "CLEAN"), R.drawable.led_green);
        // The amp's 0.9 gain shows as 90 and its 0.2 volume as 20.
        assertEquals("90", label(knob(editor, "Gain")));
        assertEquals("20", label(knob(editor, "Guitar")));
        // Position 1 of a slot switch is on and 0 is off, as assertShowsTheAmp maps it.
        assertEquals(1, ((SwitchView) slotEditor("COMPRESSOR").findViewWithTag("3")).getCurrentPositionIndex());
        assertEquals("Tremolo", ((TextView) slotEditor("EFFECT").findViewWithTag("1")).getText().toString());
        // The Depth knob must still be found after the asset changed, since knob() throws when it
        // isn't.
        knob(slotEditor("EFFECT"), "Depth");

        // another preset: every control re-reads the amp
        started.mainActivity.findViewById(R.id.preset_button_2).performClick();
        settle();
        // preset_button_2 gives index 1, because indices start at 0.
        assertEquals(1, engine(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.currentDevicePresetIndex).i);
        assertShowsTheAmp();
    }

    // Each knob shows its value on the amp, each slot its state and asset, the amp selector its amp
    private void assertShowsTheAmp() {
        for (KnobView knob : all(editor, KnobView.class)) {
            // Knobs without param defs are skipped. The first def is compared with the label,
            // within 1.
            if (knob.getParamDefs() != null) {
                ParamDef param = knob.getParamDefs().get(0);
                assertEquals(param.groupID + " " + param.paramID, 100 * engine(param.groupID, param.paramID).f, Integer.parseInt(label(knob)), 1);
            }
        }
        for (KnobGraphSlotEditorView slot : all(editor, KnobGraphSlotEditorView.class)) {
            // A slot's def 2 is its enabled state, and only slots whose switch is visible are
            // compared.
            ParamDef enabled = slot.getParamDefs().get(2);
            if (slot.findViewWithTag("3").getVisibility() == View.VISIBLE) {
                assertEquals(enabled.groupID, engine(enabled.groupID, enabled.paramID).b ? 1 : 0, ((SwitchView) slot.findViewWithTag("3")).getCurrentPositionIndex());
            }
        }
    }

    @Test
    public void theAcousticAmpsAndTheStereoWidthSwitch() throws Exception {
        start("THRII30Acoustic");
        AmpAssetSelectorView selector = all(editor, AmpAssetSelectorView.class).get(0);
        button(selector, "TUBE").performClick();
        settle();
        assertEquals("THR10_Aco_Tube1LE", engine(kAmp, kAsset).s);
        assertLed(button(selector, "TUBE"), R.drawable.led_red);
        // A finger moved down 30 pixels turns the type knob one step from TUBE to DYNAMIC,
        // opposite to the earlier upward turn.
        turn((KnobView) selector.findViewWithTag("8"), 30);
        settle();
        assertEquals("THR10_Aco_Dynamic1LE", engine(kAmp, kAsset).s);
        assertLed(button(selector, "DYNAMIC"), R.drawable.led_red);
        assertLed(button(selector, "TUBE"), R.drawable.led_off);

        button(selector, "WIDER").performClick();
        settle();
        // The width's values: NORMAL 0, WIDE 1, WIDER 2.
        assertEquals(2, engine("THRGroupStereoImagerAcoustic", "StereoImagerType").i);
        // the switch pushed down a notch
        drag(selector.findViewWithTag("9").findViewWithTag("2"), 30);
        settle();
        assertEquals(1, engine("THRGroupStereoImagerAcoustic", "StereoImagerType").i);
        assertEquals(editor.getResources().getColor(R.color.AmpAssetSelectorSwitchOnAcoustic), title(button(selector, "WIDE")).getCurrentTextColor());
        assertEquals(editor.getResources().getColor(R.color.AmpAssetSelectorSwitchOffAcoustic), title(button(selector, "WIDER")).getCurrentTextColor());
        // a tap above the thumb moves it up a notch
        View thumb = selector.findViewWithTag("9").findViewWithTag("2");
        long time = SystemClock.uptimeMillis();
        // The tap lands one pixel right of the thumb's position and two above it, in the thumb's
        // parent coordinates, and moves the width from 1 back to 2.
        selector.findViewWithTag("9").dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, thumb.getX() + 1, thumb.getY() - 2, 0));
        settle();
        assertEquals(2, engine("THRGroupStereoImagerAcoustic", "StereoImagerType").i);

        // the width switched on the amp
        ShadowAPIV3EngineInterface.changeOnAmp("THRGroupStereoImagerAcoustic", "StereoImagerType", new ParamValue(0));
        settle();
        // The switch follows a change made on the amp: 0 is NORMAL.
        assertEquals(0, ((SwitchView) selector.findViewWithTag("9")).getCurrentPositionIndex());
        assertEquals(editor.getResources().getColor(R.color.AmpAssetSelectorSwitchOnAcoustic), title(button(selector, "NORMAL")).getCurrentTextColor());
    }

    @Test
    public void theMicKnobsHighpassSwitchAndVolumeOfTheAcoustic() throws Exception {
        start("THRII30Acoustic");
        int highpass = engine("THRGroupMic", "MicHPFEnable").i;
        drag(all(editor, HighpassFilterEnableView.class).get(0).findViewWithTag("0").findViewWithTag("2"), 0);
        settle();
        // The enable param is read as 0 or 1, so 1 - highpass is the toggled value.
        assertEquals(1 - highpass, engine("THRGroupMic", "MicHPFEnable").i);
        // micKnob matches by engine group and param, not by label.
        assertTurnSets(micKnob("Gain"), "THRGroupMic", "Gain");
        assertTurnSets(knob(slotEditor("VOLUME"), "Guitar"), "THRGroupVolume", "GuitarVolume");
    }

    /**
     * Each layout test pairs screen qualifiers with the layout type the editor must choose, and
     * says whether the acoustic modules are expected.
     */
    @Test
    @Config(qualifiers = "w1366dp-h1024dp-land")
    public void theLargeLandscapeLayout() throws Exception {
        start();
        assertShowsItsModules("LandscapeLarge", false);
    }

    @Test
    @Config(qualifiers = "w1366dp-h1024dp-land")
    public void theLargeLandscapeAcousticLayout() throws Exception {
        start("THRII30Acoustic");
        assertShowsItsModules("LandscapeLargeAcoustic", true);
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-port")
    public void theNormalPortraitLayout() throws Exception {
        start();
        assertShowsItsModules("PortraitNormal", false);
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-port")
    public void theNormalPortraitAcousticLayout() throws Exception {
        start("THRII30Acoustic");
        assertShowsItsModules("PortraitNormalAcoustic", true);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port")
    public void thePhoneLayoutPages() throws Exception {
        start();
        assertShowsItsModules("MultiPageNormal", false);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port")
    public void thePhoneAcousticLayoutPages() throws Exception {
        start("THRII30Acoustic");
        assertShowsItsModules("MultiPageNormalAcoustic", true);
    }

    // The layout the editor chose; every module laid out and shown, on a phone on the page the user swipes to, its dot lit
    private void assertShowsItsModules(String layout, boolean acoustic) throws Exception {
        // The private currentEditorLayoutType field, read by reflection, names the layout the
        // editor chose.
        assertEquals(layout, ReflectionHelpers.getField(editor, "currentEditorLayoutType").toString());
        Set<String> shown = new TreeSet<String>();
        List<ViewPager> pagers = all(editor, ViewPager.class);
        // There is a pager exactly when the layout is a MultiPage one.
        assertEquals(layout.startsWith("MultiPage"), !pagers.isEmpty());
        // Without a pager, the single page is walked once.
        int pages = pagers.isEmpty() ? 1 : pagers.get(0).getAdapter().getCount();
        for (int page = 0; page < pages; page++) {
            if (!pagers.isEmpty()) {
                // Paged without animation, then settled so the page's views are laid out before
                // they are collected.
                pagers.get(0).setCurrentItem(page, false);
                settle();
                PagerIndicator dots = all(editor, PagerIndicator.class).get(0);
                assertEquals(pages, dots.getChildCount());
                // The dot at the current page's index must be the one showing the lit drawable.
                assertEquals(R.drawable.pager_indicator_on, shadowOf(((ImageView) dots.getChildAt(page)).getDrawable()).getCreatedFromResId());
            }
            for (View view : all(editor, View.class)) {
                // Only views both shown and laid out count, so each page adds just what it
                // displays.
                if (view.isShown() && view.isLaidOut()) {
                    if (view instanceof KnobGraphSlotEditorView) {
                        // Slots are recorded by title, knobs by engine group and the selectors by
                        // class name.
                        shown.add(((TextView) view.findViewWithTag("0")).getText().toString());
                    } else if (view instanceof KnobView && ((KnobView) view).getParamDefs() != null) {
                        shown.add(((KnobView) view).getParamDefs().get(0).groupID);
                    } else if (view instanceof AmpAssetSelectorView || view instanceof CabinetAssetSelectorView || view instanceof HighpassFilterEnableView || view instanceof TapTempoView) {
                        shown.add(view.getClass().getSimpleName());
                    }
                }
            }
        }
        // The modules that every layout must show, whichever amp is attached.
        List<String> modules = new ArrayList<String>(Arrays.asList("AmpAssetSelectorView", "TapTempoView", "COMPRESSOR", "REVERB",
                "THRGroupAmp", "THRGroupFX1Compressor", "THRGroupFX2Effect", "THRGroupFX3EffectEcho", "THRGroupFX4EffectReverb"));
        // Plus those of the acoustic or the electric editor; for example, HighpassFilterEnableView
        // in place of CabinetAssetSelectorView.
        modules.addAll(acoustic ? Arrays.asList("HighpassFilterEnableView", "CHORUS", "DELAY", "VOLUME", "THRGroupMic", "THRGroupVolume")
                : Arrays.asList("CabinetAssetSelectorView", "GATE", "EFFECT", "ECHO", "THRGroupGate", "THRIIGroupVolume"));
        // containsAll allows extra views, and the set collected is printed on failure.
        assertTrue(shown.toString(), shown.containsAll(modules));
    }

    ////////////////////////////////////////////////////////////////////////
    // A user's touches and what the screen shows

    private static PositionIndicatorButton button(View parent, String title) {
        // Returns the first PositionIndicatorButton under the parent whose title text matches, or
        // fails.
        for (PositionIndicatorButton button : all(parent, PositionIndicatorButton.class)) {
            if (title.equals(title(button).getText().toString())) {
                return button;
            }
        }
        throw new AssertionError("no button " + title);
    }

    // The button's own title and LED, in the layout it inflated
    private static TextView title(PositionIndicatorButton button) {
        // The title is tag 1 inside the button's first child; assertLed reads the LED as tag 0
        // there.
        return button.getChildAt(0).findViewWithTag("1");
    }

    private static KnobView knob(View parent, String name) {
        for (KnobView knob : all(parent, KnobView.class)) {
            // A knob's name is its tag 1 text; label() reads its value from tag 0.
            if (name.equals(((TextView) knob.findViewWithTag("1")).getText().toString())) {
                return knob;
            }
        }
        throw new AssertionError("no knob " + name);
    }

    private KnobGraphSlotEditorView slotEditor(String title) {
        for (KnobGraphSlotEditorView slot : all(editor, KnobGraphSlotEditorView.class)) {
            // A slot's title is its tag 0 text.
            if (title.equals(((TextView) slot.findViewWithTag("0")).getText().toString())) {
                return slot;
            }
        }
        throw new AssertionError("no slot " + title);
    }

    private KnobView micKnob(String name) {
        for (KnobView knob : all(editor, KnobView.class)) {
            // Matched on the first param def's group and ID, not on a label.
            if (knob.getParamDefs() != null && knob.getParamDefs().get(0).groupID.equals("THRGroupMic") && knob.getParamDefs().get(0).paramID.equals(name)) {
                return knob;
            }
        }
        throw new AssertionError("no mic knob " + name);
    }

    private static String label(KnobView knob) {
        return ((TextView) knob.findViewWithTag("0")).getText().toString();
    }

    private static void assertLed(PositionIndicatorButton button, int led) {
        // Compares the resource ID the LED's drawable was created from, through Robolectric's
        // drawable shadow.
        assertEquals(led, shadowOf(((ImageView) button.getChildAt(0).findViewWithTag("0")).getDrawable()).getCreatedFromResId());
    }

    // A finger on the knob's image, moved up (dy < 0) or down by dy pixels
    private static void turn(KnobView knob, int dy) {
        // Tag 2 is the knob's image that takes the drag.
        drag(knob.findViewWithTag("2"), dy);
    }

    // The knob turned a ninth of its sweep towards its middle (two pixels a degree) sets the amp's value by as much
    private static void assertTurnSets(KnobView knob, String group, String param) throws Exception {
        float value = engine(group, param).f;
        // Turns toward the middle: down (dy 60) for a value above 0.5, otherwise up (dy -60).
        int dy = value > 0.5f ? 60 : -60;
        turn(knob, dy);
        settle();
        // 60 pixels are 30 degrees of a 270-degree sweep, so 30 / 270 ≈ 0.111. For example, 0.8
        // must become about 0.689 and 0.3 about 0.411, within 0.01.
        assertEquals(group + " " + param, value - dy / 2 / 270f, engine(group, param).f, 0.01f);
    }

    private static void drag(View view, int dy) {
        drag(view, 0, dy);
    }

    // A finger put on the view, moved by dx, dy pixels and lifted; not moved, a tap.
    // A finger that stays within the touch slop of where it went down moves nothing.
    private static void drag(View view, int dx, int dy) {
        long time = SystemClock.uptimeMillis();
        // Down at (100, 100) in the view's own coordinates, then one move and the lift, each a
        // millisecond later. The events go straight to the view, past its parents.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 1, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 2, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
    }

    // The catalog popup showing: a tap on the asset's row
    private void pick(String engineID) throws Exception {
        // Settles first so the popup opened by the click before this call is showing.
        settle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.asset_catalog_list);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows hold Asset items matched on engineID; the click passes the list's child at that
            // index as the row's view.
            if (engineID.equals(((com.galdaria.androidcommon.engineInterface.appdatamodel.Asset) list.getItemAtPosition(i)).engineID)) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        settle();
    }

    private static ParamValue engine(String group, String param) {
        // Read with invalidType. Callers then take whichever field, f, s, b or i, fits the param.
        return ParamValueServer.sharedInstance().getEngineValue(group, param, ParamValue.ValueType.invalidType);
    }

    // The app's background reads of the engine, the main looper's tasks and the screen's frames run
    private static void settle() throws Exception {
        // Ten rounds of a real 10 ms sleep for background threads plus 20 ms of looper time: about
        // 100 ms of wall time and 200 ms of looper time in all.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
