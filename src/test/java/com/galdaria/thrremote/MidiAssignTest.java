/*
 * Tests MIDI assignment with a tablet landscape layout, where the whole editor is on screen.
 * Before each test, MidiControlManager's singleton is cleared and a StartedApp, connected to the
 * amp, is built with the EULA accepted. The helpers connect a simulated BLE MIDI pedal through the
 * device selection screen, toggle assign mode with the MIDI button, open a launcher's popup and
 * then read or click views inside it by string tag. The pedal then sends control or program
 * changes, and the tests check values read from ParamValueServer. After each test the pedal, if
 * one was connected, and then the amp go away.
 */
package com.galdaria.thrremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.galdaria.androidcommon.engineInterface.BtleMidiController;
import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs;
import com.galdaria.androidcommon.engineInterface.MidiControlManager;
import com.galdaria.androidcommon.engineInterface.ParamValueServer;
import com.galdaria.androidcommon.uicontrols.KnobView;
import com.galdaria.androidcommon.uicontrols.MidiAssignView;
import com.galdaria.jni.ParamValue;
import com.galdaria.thrdevice.BleMidiPedal;
import com.galdaria.thrdevice.ShadowAPIV3EngineInterface;
import com.galdaria.thrremote.editor.AmpAssetSelectorView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;


// MIDI assign from the editor: the toolbar's MIDI button, the launchers on the editor's controls and their
// assign popups, with a BLE MIDI pedal connected through the device screen. A tablet shows the whole editor.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class MidiAssignTest {
    /**
     * The amp's group ID, under which the tests read Gain and the amp's asset engine ID.
     */
    private static final String kAmp = "THRGroupAmp";

    private StartedApp started;
    private BleMidiPedal pedal;

    @Before
    public void startTheApp() throws Exception {
        // a new process: no assignments left from an earlier test's app
        ReflectionHelpers.setStaticField(MidiControlManager.class, "_instance", null);
        started = new StartedApp();
        started.acceptEula();
    }

    @After
    public void thePedalAndTheAmpGoAway() throws Exception {
        // The pedal is disconnected only if one was connected, and the method waits until
        // hasActiveConnection(false) is false before the amp goes away.
        if (pedal != null) {
            pedal.goAway();
            StartedApp.runUntil(() -> !BtleMidiController.sharedInstance().hasActiveConnection(false));
        }
        started.ampGoesAway();
    }

    /**
     * Runs every task pending on the main looper, so work posted by clicks and MIDI input is done
     * before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The toolbar's BLE button starts the device screen; its Connect opens the pedal and the screen closes
    private void connectThePedal() throws Exception {
        pedal = new BleMidiPedal("00:1F:C7:00:00:02");
        pedal.advertise();
        started.mainActivity.findViewById(R.id.ble_devices_button).performClick();
        // Robolectric does not launch the started activity, so the test takes its intent and
        // builds the device screen from it.
        Intent intent = shadowOf(started.mainActivity).getNextStartedActivity();
        BleDeviceSelectionActivity screen = Robolectric.buildActivity(BleDeviceSelectionActivity.class, intent).setup().get();
        RecyclerView devices = screen.findViewById(R.id.recycler_view_devices);
        // The scan list fills in asynchronously; the first row's Connect button is clicked once a
        // row exists.
        StartedApp.runUntil(() -> devices.getChildCount() > 0);
        devices.getChildAt(0).findViewById(R.id.device_connect_button).performClick();
        // The screen finishing is the signal that Connect has run.
        StartedApp.runUntil(screen::isFinishing);
    }

    private void pressTheMidiButton() {
        started.mainActivity.findViewById(R.id.midi_assign_button).performClick();
        idle();
    }

    // A launcher opens its assign popup
    private View openThePopup(View launcher) {
        // A launcher is visible only in assign mode, so callers press the MIDI button first.
        assertEquals(View.VISIBLE, launcher.getVisibility());
        launcher.performClick();
        idle();
        assertTrue(shadowOf(started.app).getLatestPopupWindow().isShowing());
        // The popup is found through the app shadow's latest popup window, not through the
        // launcher.
        return shadowOf(started.app).getLatestPopupWindow().getContentView();
    }

    /**
     * As used here, a popup's tag "0" holds the param name, "1" the last MIDI message received,
     * "2" assigns it and "3" removes the assignment; a launcher's tag "0" shows its assignment.
     */
    private static String text(View view, String tag) {
        return ((TextView) view.findViewWithTag(tag)).getText().toString();
    }

    private static void click(View view, String tag) {
        view.findViewWithTag(tag).performClick();
        idle();
    }

    // The knob of the param, once the editor shows it
    private KnobView knob(String groupID, String paramID) throws Exception {
        // A one-element array lets the lambda hand back the match, because a captured local must
        // be effectively final.
        KnobView[] found = new KnobView[1];
        // Polls because the editor may not show the knob yet. Knobs without param defs are
        // skipped; a match needs both the first param def's group and the asset engine ID, and if
        // several match, the last one found is kept.
        StartedApp.runUntil(() -> {
            for (KnobView knob : StartedApp.all(started.mainActivity.getWindow().getDecorView(), KnobView.class)) {
                if (knob.getParamDefs() != null && knob.getParamDefs().get(0).groupID.equals(groupID) && knob.getAssetEngineID().equals(paramID)) {
                    found[0] = knob;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Does not wait: it takes the first knob whose asset engine ID is "Gain" and returns the
     * launcher tagged "4", or fails with an AssertionError.
     */
    private View gainLauncher() {
        for (KnobView knob : StartedApp.all(started.mainActivity.getWindow().getDecorView(), KnobView.class)) {
            if (knob.getAssetEngineID().equals("Gain")) {
                return knob.findViewWithTag("4");
            }
        }
        throw new AssertionError("no Gain knob");
    }

    private static ParamValue engineValue(String groupID, String paramID, ParamValue.ValueType type) {
        return ParamValueServer.sharedInstance().getEngineValue(groupID, paramID, type);
    }

    // In assign mode the pedal's CC shows in the knob's popup, and Assign ties it to the knob
    private void assignACcToTheGainKnob() throws Exception {
        connectThePedal();
        pressTheMidiButton();
        View popup = openThePopup(gainLauncher());
        assertEquals("Gain", text(popup, "0"));
        // Channel 0 in the message shows as "ch: 1" in the popup, so channels are shown counting
        // from one.
        pedal.sendControlChange(0, 20, 10);
        idle();
        assertEquals("ch: 1 cc: 20", text(popup, "1"));
        click(popup, "2");
        assertEquals("cc 20", text(gainLauncher(), "0"));
    }

    @Test
    public void aCcAssignedToAKnobMovesItsEngineValue() throws Exception {
        assignACcToTheGainKnob();
        pressTheMidiButton();
        // A second press leaves assign mode and hides the launcher.
        assertEquals(View.INVISIBLE, gainLauncher().getVisibility());

        pedal.sendControlChange(0, 20, 100);
        idle();
        // A CC value of 100 maps to 100 / 127, about 0.787, on the knob's engine value.
        assertEquals(100 / 127.f, engineValue(kAmp, "Gain", ParamValue.ValueType.floatType).f, 1e-6f);
    }

    // A knob's popup, closed, leaves the engine's notes; opened again after the slot's effect changed, it is the new param's
    @Test
    public void aKnobsPopupLetsGoWhenClosedAndFollowsItsParam() throws Exception {
        String kEffect = "THRGroupFX2Effect";
        // Setting Chorus on the amp's effect slot makes the editor show a Depth knob, which knob()
        // waits for.
        ShadowAPIV3EngineInterface.changeOnAmp(kEffect, EngineInterfaceParamIDs.graphSlot_AssetEngineID, new ParamValue("Chorus"));
        KnobView knob = knob(kEffect, "Depth");
        connectThePedal();
        pressTheMidiButton();
        assertEquals("Depth", text(openThePopup(knob.findViewWithTag("4")), "0"));
        shadowOf(started.app).getLatestPopupWindow().dismiss();
        // A private field of the server, read by reflection: a map from group to param to the
        // objects registered for it.
        Map<String, Map<String, List<?>>> groups = ReflectionHelpers.getField(ParamValueServer.sharedInstance(), "appParamGroups");
        // None of the objects still registered for assign mode may be the popup's MidiAssignView
        // once the popup is dismissed.
        for (Object view : groups.get(EngineInterfaceParamIDs.appSideExclusive).get(EngineInterfaceParamIDs.midiAssignModeActive)) {
            assertFalse(view instanceof MidiAssignView);
        }

        // the Phaser: the knob is its Feedback
        ShadowAPIV3EngineInterface.changeOnAmp(kEffect, EngineInterfaceParamIDs.graphSlot_AssetEngineID, new ParamValue("Phaser"));
        // The same KnobView instance is reused, now bound to the Phaser's Feedback.
        StartedApp.runUntil(() -> knob.getAssetEngineID().equals("Feedback"));
        assertEquals("Feedback", text(openThePopup(knob.findViewWithTag("4")), "0"));
    }

    @Test
    public void aRemovedAssignmentNoLongerActs() throws Exception {
        assignACcToTheGainKnob();
        // The gain value reached after assigning, which must not change once the assignment is
        // removed.
        float gain = engineValue(kAmp, "Gain", ParamValue.ValueType.floatType).f;

        // Tag "3" removes the assignment, and the launcher's label goes back to "ASSIGN".
        click(openThePopup(gainLauncher()), "3");
        assertEquals("ASSIGN", text(gainLauncher(), "0"));
        pressTheMidiButton();
        pedal.sendControlChange(0, 20, 100);
        idle();
        // A tolerance of 0: the CC after removal must leave the gain exactly as it was.
        assertEquals(gain, engineValue(kAmp, "Gain", ParamValue.ValueType.floatType).f, 0f);
    }

    @Test
    public void aCcAssignedToTheAmpSwitchChangesTheAmp() throws Exception {
        connectThePedal();
        pressTheMidiButton();
        // The launcher tagged "13" on the first amp selector view, for the amp switch.
        View popup = openThePopup(StartedApp.all(started.mainActivity.getWindow().getDecorView(), AmpAssetSelectorView.class).get(0).findViewWithTag("13"));
        // Sent in assign mode so the popup captures channel 1, CC 21 before Assign is clicked.
        pedal.sendControlChange(1, 21, 0);
        idle();
        click(popup, "2");
        pressTheMidiButton();

        // Out of assign mode, CC 21 at 0 and then at 127 must give different amp asset IDs.
        pedal.sendControlChange(1, 21, 0);
        idle();
        String modern = engineValue(kAmp, EngineInterfaceParamIDs.graphSlot_AssetEngineID, ParamValue.ValueType.stringType).s;
        pedal.sendControlChange(1, 21, 127);
        idle();
        assertNotEquals(modern, engineValue(kAmp, EngineInterfaceParamIDs.graphSlot_AssetEngineID, ParamValue.ValueType.stringType).s);
    }

    @Test
    public void aProgramChangeAssignedToAPresetButtonSelectsThePreset() throws Exception {
        // a preset other than the current one
        int other = (engineValue(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.currentDevicePresetIndex, ParamValue.ValueType.intType).i + 2) % 5;
        int[] launchers = {R.id.assign_launcher_1, R.id.assign_launcher_2, R.id.assign_launcher_3, R.id.assign_launcher_4, R.id.assign_launcher_5};
        connectThePedal();
        pressTheMidiButton();
        View popup = openThePopup(started.mainActivity.findViewById(launchers[other]));
        // Channel 3 shows as "ch: 4", while the program number 5 is shown as it was sent.
        pedal.sendProgramChange(3, 5);
        idle();
        assertEquals("ch: 4 pgm: 5", text(popup, "1"));
        click(popup, "2");
        assertEquals("pgm 5", text(started.mainActivity.findViewById(launchers[other]), "0"));
        pressTheMidiButton();

        pedal.sendProgramChange(3, 5);
        // The test passes once the engine's preset index reaches the button's index.
        StartedApp.runUntil(() -> engineValue(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.currentDevicePresetIndex, ParamValue.ValueType.intType).i == other);
    }

    @Test
    public void withoutAControllerTheMidiButtonOffersTheDeviceScreen() throws Exception {
        // No pedal is connected in this test.
        pressTheMidiButton();

        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("No Bluetooth LE MIDI Controller", shadowOf(alert).getTitle().toString());
        // Assign mode stays off while no controller is connected.
        assertFalse(MidiControlManager.sharedInstance().getMidiAssignModeActive());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The dialog's positive button starts the device selection screen.
        assertEquals(BleDeviceSelectionActivity.class.getName(), shadowOf(started.mainActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void assignmentsSurviveTheActivityStopping() throws Exception {
        assignACcToTheGainKnob();
        pressTheMidiButton();

        // Stopping the activity comes before the reset, so the new manager can only know the
        // assignment from what was stored then.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(started.mainActivity);
        // a new process: its MidiControlManager starts from the file, as BtleMidiController.initialize has it do
        ReflectionHelpers.setStaticField(MidiControlManager.class, "_instance", null);
        MidiControlManager.sharedInstance().initialize(started.app);

        pedal.sendControlChange(0, 20, 100);
        idle();
        // The CC must move the gain to 100 / 127 as before the stop.
        assertEquals(100 / 127.f, engineValue(kAmp, "Gain", ParamValue.ValueType.floatType).f, 1e-6f);
    }
}
