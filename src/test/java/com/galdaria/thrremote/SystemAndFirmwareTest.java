package com.galdaria.thrremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs;
import com.galdaria.androidcommon.engineInterface.ParamValueServer;
import com.galdaria.androidcommon.uicontrols.KnobView;
import com.galdaria.androidcommon.utilities.EngineInterfaceUtils;
import com.galdaria.jni.ParamValue;
import com.galdaria.thrdevice.ShadowAPIV3EngineInterface;
import com.galdaria.thrremote.editor.THRSystemView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

// The system overlay, the firmware notices and update, the amp's tuner and the connection notices,
// run on the started app with the THR-II stand-in (model and firmware: thr.model, thr.firmware)
@RunWith(RobolectricTestRunner.class)
public class SystemAndFirmwareTest {
    /**
     * The parameter group that every setting read or changed by these tests belongs to.
     */
    private static final String kSystem = EngineInterfaceParamIDs.systemState;
    /**
     * JUnit makes a new instance for each test, so this copy holds the properties from before that
     * test set any.
     */
    private final Properties settings = (Properties) System.getProperties().clone();
    private StartedApp started;

    @After
    public void theAmpGoesAway() throws Exception {
        started.ampGoesAway();
        // Puts the properties back, so that thr.connection set by the BLE test, or a model and
        // firmware, never reach the next test.
        System.setProperties(settings);
    }

    /**
     * The properties must be set before StartedApp is built, because its constructor reads
     * thr.model as it attaches the USB amp.
     */
    private void start(String model, String firmware) throws Exception {
        System.setProperty("thr.model", model);
        System.setProperty("thr.firmware", firmware);
        started = new StartedApp();
        started.acceptEula();
    }

    private View view(int id) {
        return started.mainActivity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Robolectric's record of the drawable resource the background was inflated from, which tells
     * which image a view shows.
     */
    private static int resource(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * The whole shield is the grandparent of its reason text, and its visibility is what the tests
     * check.
     */
    private View blastShield() {
        return (View) view(R.id.blast_shield_reason).getParent().getParent();
    }

    /**
     * Always asks for an int value; boolean settings are read from the same result's b field.
     */
    private static ParamValue amp(String paramID) {
        return ParamValueServer.sharedInstance().getEngineValue(kSystem, paramID, ParamValue.ValueType.intType);
    }

    private static void changeOnAmp(String paramID, ParamValue value) {
        assertEquals(0, ShadowAPIV3EngineInterface.changeOnAmp(kSystem, paramID, value));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The overlay is the parent of the main container, so the tests can check whether it shows.
     */
    private THRSystemView openSystemView() {
        view(R.id.system_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (THRSystemView) view(R.id.main_container).getParent();
    }

    // Picks an item of the list that a selector of the system overlay pops up
    private void choose(int selector, int position) {
        view(selector).performClick();
        // The position counts from 0 in the popped-up list; the tests expect the amp to end up
        // with the same number.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean checked(int checkbox) {
        // The box's state shows only in the background of its child tagged "0": on when it is
        // button_checkbox_on.
        return resource(((ViewGroup) view(checkbox)).findViewWithTag("0")) == R.drawable.button_checkbox_on;
    }

    /**
     * Clicks the first child of the checkbox group, then idles so the new value reaches the
     * engine.
     */
    private void click(int checkbox) {
        ((ViewGroup) view(checkbox)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts the visible segments among the four; battery level 1 shows two, and the THR10II shows
     * none.
     */
    private int batterySegments() {
        int shown = 0;
        for (int id : new int[]{R.id.battery_segment_1, R.id.battery_segment_2, R.id.battery_segment_3, R.id.battery_segment_4}) {
            shown += view(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return shown;
    }

    /**
     * Looks only at the editor's direct children; failing with AssertionError makes a missing knob
     * fail the test with its ID.
     */
    private KnobView systemOutputKnob(String assetEngineID) {
        ViewGroup editor = (ViewGroup) view(R.id.system_audio_outputs_editor);
        for (int i = 0; i < editor.getChildCount(); i++) {
            if (editor.getChildAt(i) instanceof KnobView && ((KnobView) editor.getChildAt(i)).getAssetEngineID().equals(assetEngineID)) {
                return (KnobView) editor.getChildAt(i);
            }
        }
        throw new AssertionError("no knob " + assetEngineID);
    }

    // The titles of the alerts shown, oldest first
    private static List<String> alerts() {
        // String.valueOf turns a missing title into "null" instead of throwing; dialogs that are
        // not alerts are skipped.
        List<String> titles = new ArrayList<String>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                titles.add(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()));
            }
        }
        return titles;
    }

    /**
     * Returns the first shown alert with that title; the failure message lists every title so the
     * test output shows what did appear.
     */
    private static AlertDialog alert(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                return (AlertDialog) dialog;
            }
        }
        throw new AssertionError("no alert " + title + " in " + alerts());
    }

    @Test
    public void systemOverlayShowsTheAmpsSettingsAndSetsThem() throws Exception {
        start("THRII30W", "144");
        // the amp's settings show as it connects
        changeOnAmp(EngineInterfaceParamIDs.wirelessMode, new ParamValue(1));
        changeOnAmp(EngineInterfaceParamIDs.wirelessChannel, new ParamValue(3));
        changeOnAmp(EngineInterfaceParamIDs.cabinetTuning, new ParamValue(0));
        // Restarting makes the settings changed above reach the app in the sync of a new
        // connection, not as live changes.
        started.ampRestarts();
        // Waiting for the disconnection first matters: the connected check alone would pass at
        // once on the old connection.
        StartedApp.runUntil(() -> !EngineInterfaceUtils.Companion.isConnectedToDevice());
        StartedApp.runUntil(EngineInterfaceUtils.Companion::isConnectedToDevice);
        // the engine is connected before its note of it reaches the overlay on the transport's thread
        StartedApp.runUntil(() -> !text(R.id.firmware_version_text).isEmpty());
        // and those the amp reports while connected show too
        changeOnAmp(EngineInterfaceParamIDs.deviceGlobalEQMode, new ParamValue(1));
        changeOnAmp(EngineInterfaceParamIDs.dIModeActive, new ParamValue(true));
        changeOnAmp(EngineInterfaceParamIDs.ecoRecharge, new ParamValue(1));
        changeOnAmp(EngineInterfaceParamIDs.deviceFrontLight, new ParamValue(0));
        changeOnAmp(EngineInterfaceParamIDs.deviceBatteryLevel, new ParamValue(1));

        THRSystemView systemView = openSystemView();
        assertEquals(View.VISIBLE, systemView.getVisibility());
        assertEquals(R.drawable.hero_shot_small, resource(view(R.id.hero_shot_view)));
        // Firmware "144" is shown with a point after its first digit.
        assertEquals("1.44", text(R.id.firmware_version_text));
        // Wireless mode 1 selects the manual button.
        assertEquals(R.id.manualButton, ((RadioGroup) view(R.id.wireless_channel_radio_group)).getCheckedRadioButtonId());
        // The title is one past the amp's channel: channel 3 shows "4".
        assertEquals("4", text(R.id.wireless_channel_selector_title));
        // Cabinet tuning 0 shows "Open"; 1 shows "Focus" further down.
        assertEquals("Open", text(R.id.speaker_tuning_selector_value_label));
        // This model shows speaker tuning in place of input gain.
        assertEquals(View.INVISIBLE, view(R.id.input_gain_selector).getVisibility());
        // EQ mode 1 shows "V Shaped".
        assertEquals("V Shaped", text(R.id.eq_mode_selector_title));
        assertTrue(checked(R.id.guitar_di_mode_checkbox));
        assertTrue(checked(R.id.eco_recharge_checkbox));
        assertFalse(checked(R.id.front_led_checkbox));
        assertEquals(2, batterySegments());

        // each control sets its value on the amp
        choose(R.id.wireless_channel_selector, 9);
        // Picking Auto after channel 9 sets wireless mode 0 and disables the selector, while the
        // amp keeps channel 9.
        view(R.id.autoButton).performClick();
        choose(R.id.speaker_tuning_selector, 1);
        choose(R.id.eq_mode_selector, 2);
        // Each click flips the state set above: DI mode true to false, eco recharge 1 to 0, front
        // light 0 to 127.
        click(R.id.guitar_di_mode_checkbox);
        click(R.id.eco_recharge_checkbox);
        click(R.id.front_led_checkbox);
        KnobView usbMix = systemOutputKnob("usbOutAudioMix");
        // The mix before the drag, so the test can tell that the drag changed it.
        float mix = ParamValueServer.sharedInstance().getEngineValue(kSystem, "usbOutAudioMix", ParamValue.ValueType.floatType).f;
        usbMix.touchStartedOnChildWithID(usbMix.getChildID());
        // A drag of 60 on the knob's second axis, between a start and an end of touch, as a finger
        // does it.
        usbMix.touchDraggedOnChildWithID(usbMix.getChildID(), 0, 60);
        usbMix.touchEndedOnChildWithID(usbMix.getChildID());
        assertEquals(9, amp(EngineInterfaceParamIDs.wirelessChannel).i);
        assertEquals(0, amp(EngineInterfaceParamIDs.wirelessMode).i);
        assertEquals("Auto", text(R.id.wireless_channel_selector_title));
        assertFalse(view(R.id.wireless_channel_selector).isEnabled());
        assertEquals(1, amp(EngineInterfaceParamIDs.cabinetTuning).i);
        assertEquals("Focus", text(R.id.speaker_tuning_selector_value_label));
        assertEquals(2, amp(EngineInterfaceParamIDs.deviceGlobalEQMode).i);
        assertFalse(amp(EngineInterfaceParamIDs.dIModeActive).b);
        assertEquals(0, amp(EngineInterfaceParamIDs.ecoRecharge).i);
        assertEquals(127, amp(EngineInterfaceParamIDs.deviceFrontLight).i);
        // Compared within 0.001, so only a real move of the knob counts as a change.
        assertNotEquals(mix, ParamValueServer.sharedInstance().getEngineValue(kSystem, "usbOutAudioMix", ParamValue.ValueType.floatType).f, 0.001f);

        // tapping outside closes it
        view(R.id.dismissal_view).performClick();
        assertEquals(View.INVISIBLE, systemView.getVisibility());
    }

    @Test
    public void wirelessSettingsChangedOnTheConnectedAmpShow() throws Exception {
        start("THRII30W", "144");
        openSystemView();
        // Changed while the overlay is open: mode 1 and channel 6 show as manual and "7".
        changeOnAmp(EngineInterfaceParamIDs.wirelessMode, new ParamValue(1));
        changeOnAmp(EngineInterfaceParamIDs.wirelessChannel, new ParamValue(6));
        assertEquals(R.id.manualButton, ((RadioGroup) view(R.id.wireless_channel_radio_group)).getCheckedRadioButtonId());
        assertEquals("7", text(R.id.wireless_channel_selector_title));
    }

    // The THR10II has no wireless and no line out mix; the transmitter notice is not for it
    @Test
    public void thr10IIHasNoWirelessNoLineOutMixAndNoTransmitterNotice() throws Exception {
        start("THRII10", "144");
        openSystemView();
        RadioGroup wireless = (RadioGroup) view(R.id.wireless_channel_radio_group);
        // Both wireless radio buttons and the channel selector are disabled on this model.
        assertFalse(wireless.getChildAt(0).isEnabled());
        assertFalse(wireless.getChildAt(1).isEnabled());
        assertFalse(view(R.id.wireless_channel_selector).isEnabled());
        assertEquals(0, batterySegments());
        // The line out knob is disabled while the USB one stays enabled.
        assertFalse(systemOutputKnob("lineOutAudioMix").isEnabled());
        assertTrue(systemOutputKnob("usbOutAudioMix").isEnabled());

        changeOnAmp(EngineInterfaceParamIDs.wirelessTransmitterNeedsUpdate, new ParamValue(1));
        // The transmitter flag raised on this model brings no alert at all.
        assertEquals(new ArrayList<String>(), alerts());
    }

    @Test
    public void acousticHasInputGainInsteadOfSpeakerTuning() throws Exception {
        start("THRII30Acoustic", "144");
        openSystemView();
        assertEquals(R.drawable.hero_shot_acoustic_small, resource(view(R.id.hero_shot_view)));
        assertEquals(View.INVISIBLE, view(R.id.speaker_tuning_selector).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.input_gain_selector).getVisibility());

        // Position 2 sets gain 2, shown as "+ 6 dB"; the amp's own value 1 shows as "+ 3 dB".
        choose(R.id.input_gain_selector, 2);
        assertEquals(2, amp(EngineInterfaceParamIDs.deviceGuitarInputGain).i);
        assertEquals("+ 6 dB", text(R.id.input_gain_selector_value_label));
        // set on the amp, it shows too
        changeOnAmp(EngineInterfaceParamIDs.deviceGuitarInputGain, new ParamValue(1));
        assertEquals("+ 3 dB", text(R.id.input_gain_selector_value_label));
    }

    // Firmware 1.42: older than the bundled 1.44, new enough for the Relay G10T's update
    @Test
    public void olderFirmwareAndTransmitterNoticesShowOncePerConnection() throws Exception {
        start("THRII30W", "142");
        // Firmware "142" brings the amp update alert as soon as it connects.
        assertEquals(List.of("THR Amp Update Available"), alerts());
        assertEquals("An update is available for your THR amp. To update your THR amp, you must use THR Remote for Windows, macOS, or iOS.",
                shadowOf(alert("THR Amp Update Available")).getMessage());

        // The index after the current one, wrapping at five presets: index 4 picks button 1, index
        // 0.
        int next = (amp(EngineInterfaceParamIDs.currentDevicePresetIndex).i + 1) % 5;
        view(new int[]{R.id.preset_button_1, R.id.preset_button_2, R.id.preset_button_3, R.id.preset_button_4, R.id.preset_button_5}[next]).performClick();
        // Waits until the amp itself reports the new preset.
        StartedApp.runUntil(() -> amp(EngineInterfaceParamIDs.currentDevicePresetIndex).i == next);
        changeOnAmp(EngineInterfaceParamIDs.wirelessTransmitterNeedsUpdate, new ParamValue(1));
        assertEquals(List.of("THR Amp Update Available", "Relay G10 Transmitter Update Available"), alerts());

        // A restart is a new connection, so both notices appear once more, four alerts in all.
        started.ampRestarts();
        StartedApp.runUntil(() -> alerts().size() == 4);
        // Idling after the fourth alert gives any further alert its chance to show, and the list
        // must still hold exactly four.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("THR Amp Update Available", "Relay G10 Transmitter Update Available", "THR Amp Update Available", "Relay G10 Transmitter Update Available"), alerts());
    }

    // As the hidden update button would: backup, the amp restarted in its update mode, the image
    // sent with the progress shown, the amp back on USB and the backup offered for restore
    @Test
    public void firmwareUpdateBacksUpFlashesAndOffersTheRestore() throws Exception {
        start("THRII30W", "144");
        THRSystemView systemView = openSystemView();
        // The backup of the amp's presets is kept in the app's cache directory while the update
        // runs.
        File backup = new File(started.app.getCacheDir(), "thr_firmware_update_backup.thrl6a");

        // Called directly, since no shown button starts the update.
        systemView.startFirmwareUpdate();
        assertEquals(List.of("Backing Up Presets"), alerts());
        StartedApp.runUntil(() -> alerts().contains("Firmware Upload Succeeded"));
        assertTrue(backup.exists());
        assertEquals(View.INVISIBLE, systemView.getVisibility());
        ProgressBar progress = (ProgressBar) view(R.id.blast_shield_progress);
        // The shield's progress bar reaches 100 once the image is sent.
        assertEquals(100, progress.getProgress());

        StartedApp.runUntil(() -> alerts().contains("Restore Presets"));
        assertTrue(EngineInterfaceUtils.Companion.isConnectedToDevice());
        alert("Restore Presets").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The backup file is deleted once its presets are back on the amp.
        StartedApp.runUntil(() -> !backup.exists());
        // Idles so the toast posted after the restore is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The presets were restored to your THR.", ShadowToast.getTextOfLatestToast());
    }

    // An amp older than 1.10 can't take the image: the update fails and the amp, restarted as the
    // alert asks, stays in its update mode, so its USB connection fails, which is told 3 s later
    @Test
    public void firmwareUpdateThatFailsIsToldAndSoIsTheFailedConnectionAfter() throws Exception {
        // Firmware "100" is below the 1.10 the update needs.
        start("THRII30W", "100");
        THRSystemView systemView = openSystemView();

        systemView.startFirmwareUpdate();
        StartedApp.runUntil(() -> alerts().contains("Firmware Update Failed"));
        // After the failure the shield is gone, so the alert can be read.
        assertEquals(View.GONE, blastShield().getVisibility());
        // the user reads the alert a while before restarting the amp
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        started.ampRestarts();
        // Uptime follows the main looper's clock, which runUntil advances in steps of 5 ms, so the
        // difference measures the delay before the notice.
        long restarted = SystemClock.uptimeMillis();
        StartedApp.runUntil(() -> alerts().contains("THR Remote"));
        assertTrue(SystemClock.uptimeMillis() - restarted >= 3000);
        assertEquals(started.app.getString(R.string.usb_midi_device_connection_fail), shadowOf(alert("THR Remote")).getMessage());
        assertFalse(EngineInterfaceUtils.Companion.isConnectedToDevice());
    }

    @Test
    public void tunerOnTheAmpShieldsTheAppAndClosesPopupsUntilItIsOff() throws Exception {
        start("THRII30W", "144");
        THRSystemView systemView = openSystemView();
        view(R.id.load_save_button).performClick();
        assertTrue(ShadowListPopupWindow.getLatestListPopupWindow().isShowing());

        // Tuner mode comes on while the overlay and the load and save popup are both open.
        changeOnAmp(EngineInterfaceParamIDs.tunerModeActiveState, new ParamValue(true));
        assertEquals(View.VISIBLE, blastShield().getVisibility());
        assertEquals("The app is not available when the amp is in tuner mode", text(R.id.blast_shield_reason));
        assertEquals(View.INVISIBLE, systemView.getVisibility());
        // Tuner mode closes the popup as well as hiding the overlay.
        assertFalse(ShadowListPopupWindow.getLatestListPopupWindow().isShowing());

        changeOnAmp(EngineInterfaceParamIDs.tunerModeActiveState, new ParamValue(false));
        // With tuner mode off the shield is gone again.
        assertEquals(View.GONE, blastShield().getVisibility());
    }

    @Test
    public void bleAmpGoingAwayIsTold() throws Exception {
        // Must be set before start, since StartedApp reads the connection in its constructor;
        // After puts the property back.
        System.setProperty("thr.connection", "ble");
        start("THRII30W", "144");
        // The amp leaves mid-test; the app tells of the closed connection with an alert titled
        // "THR Remote".
        started.ampGoesAway();
        assertEquals(started.app.getString(R.string.device_connection_closed_thr), shadowOf(alert("THR Remote")).getMessage());
    }
}
