/*
 * Tests the preset jobs of the app while it is connected to an amp. start sets the thr.model
 * system property before building StartedApp and accepting the EULA, so each test chooses the amp
 * model it runs against; the property is cleared after each test. The helpers work through the UI
 * as a user would: pick opens the Load/Save menu and clicks an item, answer checks an alert's
 * title and clicks a button, and rename types into the toolbar's name editor. Results are read
 * back from ParamValueServer, from toasts and from files under the app's external files directory.
 */
package com.galdaria.thrremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListPopupWindow;

import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs;
import com.galdaria.androidcommon.engineInterface.ParamValueServer;
import com.galdaria.androidcommon.uicontrols.NamingView;
import com.galdaria.androidcommon.uicontrols.TextEditor;
import com.galdaria.jni.ParamValue;
import com.galdaria.thrdevice.ShadowAPIV3EngineInterface;
import com.galdaria.thrremote.editor.THRToolbarView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

// The preset jobs on the started app connected to the amp: the toolbar's preset name, the device
// preset buttons and the Load/Save menu
@RunWith(RobolectricTestRunner.class)
public class PresetJobsTest {
    private static final String kSystem = EngineInterfaceParamIDs.systemState;
    private static final String kAmp = "THRGroupAmp";
    // The Load/Save menu's items (THRToolbarView.loadSaveMenuItems)
    private static final int kLoadFactoryPreset = 0, kSavePreset = 1, kLoadPreset = 2, kBackup = 3, kRestore = 4, kSaveToSlot1 = 5;

    private StartedApp started;
    /**
     * The toolbar's preset name editor, set by start.
     */
    private TextEditor nameEditor;

    // Starts the app with the amp of this model attached
    private void start(String model) throws Exception {
        // Set before StartedApp is built, so it is already in place while the app starts.
        System.setProperty("thr.model", model);
        started = new StartedApp();
        started.acceptEula();
        nameEditor = started.mainActivity.findViewById(R.id.preset_name_editor);
    }

    @After
    public void theAmpGoesAway() throws Exception {
        System.clearProperty("thr.model");
        started.ampGoesAway();
    }

    @Test
    public void theNameEditorRenamesThePresetAndItsColourShowsItUnsaved() throws Exception {
        start("THRII30W");
        EditText field = nameEditor.findViewById(R.id.text_editor_field);
        // Before any edit the name uses presetNamingControlTextColor; after a rename it must
        // switch to dirtyPresetTextColor.
        assertEquals(color(R.color.presetNamingControlTextColor), field.getCurrentTextColor());

        rename("Sunday Blues");

        assertEquals("Sunday Blues", engineValue(EngineInterfaceParamIDs.meta, EngineInterfaceParamIDs.currentPresetName).s);
        assertEquals(color(R.color.dirtyPresetTextColor), field.getCurrentTextColor());
    }

    // on a tablet in landscape the buttons are in the toolbar
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void aDevicePresetButtonSelectsTheAmpsPreset() throws Exception {
        start("THRII30W");
        // In the tablet layout the name editor's parent is the toolbar, which holds the preset
        // buttons.
        THRToolbarView toolbar = (THRToolbarView) nameEditor.getParent();
        // Adding 2 modulo 5 picks another of the five slots; for example, current index 3 gives 0.
        int next = (engineValue(kSystem, EngineInterfaceParamIDs.currentDevicePresetIndex).i + 2) % 5;
        int[] buttons = {R.id.preset_button_1, R.id.preset_button_2, R.id.preset_button_3, R.id.preset_button_4, R.id.preset_button_5};
        toolbar.findViewById(buttons[next]).performClick();
        // The test waits until the editor's title equals that slot's name in the device preset
        // names list.
        StartedApp.runUntil(() -> presetNames().get(next).equals(nameEditor.getTitle()));

        assertEquals(next, engineValue(kSystem, EngineInterfaceParamIDs.currentDevicePresetIndex).i);
        // the button's number highlighted
        int[] numbers = {R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5};
        for (int i = 0; i < 5; i++) {
            // Exact alpha values: 1 for the selected button's number and 0.4 for the other four.
            assertEquals(i == next ? 1f : 0.4f, toolbar.findViewById(numbers[i]).getAlpha(), 0f);
        }
    }

    @Test
    public void aSavedPresetLoadedBackRestoresItsValues() throws Exception {
        start("THRII30W");
        String name = nameEditor.getTitle();
        // The gain at save time, which the load must restore exactly.
        float gain = engineValue(kAmp, "Gain").f;
        pick(kSavePreset);
        StartedApp.runUntil(() -> ShadowToast.showedToast("Save Preset Succeeded"));
        // Saved under the external files directory as the preset's name plus ".thrl6p".
        assertTrue(new File(started.app.getExternalFilesDir(null), "Yamaha THR II/Presets/" + name + ".thrl6p").isFile());

        // the gain knob turned on the amp: the load asks before discarding it; No keeps it
        ShadowAPIV3EngineInterface.changeOnAmp(kAmp, "Gain", new ParamValue(0.95f));
        // The change made on the amp has to mark the preset dirty before the load, so that the
        // load asks first.
        StartedApp.runUntil(() -> engineValue(kSystem, EngineInterfaceParamIDs.currentPresetDirtyState).b);
        pick(kLoadPreset);
        answer("Unsaved Changes", AlertDialog.BUTTON_NEGATIVE);
        // No cancels the load, so the amp-side gain of 0.95 stays.
        assertEquals(0.95f, engineValue(kAmp, "Gain").f, 0f);

        pick(kLoadPreset);
        answer("Unsaved Changes", AlertDialog.BUTTON_POSITIVE);
        ListPopupWindow presets = ShadowListPopupWindow.getLatestListPopupWindow();
        // The preset just saved is the first entry of the load list.
        assertEquals(name, presets.getListView().getAdapter().getItem(0));
        presets.performItemClick(0);
        // Exact float equality: loading must bring back the saved gain unchanged, and the preset
        // is then clean.
        StartedApp.runUntil(() -> engineValue(kAmp, "Gain").f == gain);
        assertFalse(engineValue(kSystem, EngineInterfaceParamIDs.currentPresetDirtyState).b);

        // saved again under the same name: asked before overwriting
        pick(kSavePreset);
        answer("Overwrite Preset", AlertDialog.BUTTON_POSITIVE);
        // The first save's toast plus this one: toasts are counted from the start of the test.
        StartedApp.runUntil(() -> ShadowToast.shownToastCount() == 2);
    }

    @Test
    public void aFactoryPresetLoadsFromTheElectricList() throws Exception {
        start("THRII30W");
        // The electric list holds 41 presets; item 11 loads as "101WB" with the amp asset
        // "THR30_SR101".
        loadFactoryPreset(41, 11, "101WB", "THR30_SR101");
    }

    // the acoustic list's third preset: its asset is not named after its menu item
    @Test
    public void aFactoryPresetLoadsFromTheAcousticList() throws Exception {
        start("THRII30Acoustic");
        // The acoustic list holds 18 presets; item 2's name and its amp asset differ.
        loadFactoryPreset(18, 2, "Silent Guitar MIC. 100%", "THR10_Aco_Condenser1LE");
    }

    @Test
    public void aBackupRestoredBringsBackThePresetsItHeld() throws Exception {
        start("THRII30W");
        List<?> names = presetNames();
        // an empty name backs up nothing
        pick(kBackup);
        NamingView naming = (NamingView) shadowOf(started.app).getLatestPopupWindow().getContentView();
        // The naming popup suggests "THR Backup".
        assertEquals("THR Backup", naming.getNamingControl().getText().toString());
        naming.getNamingControl().setText("");
        naming.getOKButton().performClick();
        idle();
        File backups = new File(started.app.getExternalFilesDir(null), "Yamaha THR II/Backups");
        // After OK with an empty name, not even the Backups directory exists.
        assertFalse(backups.exists());

        pick(kBackup);
        naming = (NamingView) shadowOf(started.app).getLatestPopupWindow().getContentView();
        naming.getOKButton().performClick();
        StartedApp.runUntil(() -> ShadowToast.showedToast("THR Backup Succeeded"));
        // The backup file takes the name given plus ".thrl6a".
        assertTrue(new File(backups, "THR Backup.thrl6a").isFile());

        // the preset renamed and saved to slot 1
        rename("Slot One");
        pick(kSaveToSlot1);
        StartedApp.runUntil(() -> ShadowToast.showedToast("Preset saved to THR Slot 1"));
        // Saving to slot 1 changes the first of the device's preset names.
        assertEquals("Slot One", presetNames().get(0));
        // backed up again under the same name: asked before overwriting; No keeps the backup
        pick(kBackup);
        ((NamingView) shadowOf(started.app).getLatestPopupWindow().getContentView()).getOKButton().performClick();
        // Declining keeps the first backup, which holds the names from before the rename.
        answer("Overwrite Backup", AlertDialog.BUTTON_NEGATIVE);

        pick(kRestore);
        // The first restore item is the backup kept above.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
        StartedApp.runUntil(() -> ShadowToast.showedToast("THR Restore Succeeded"));
        // Restoring brings back the names captured at the start, replacing "Slot One" in slot 1.
        assertEquals(names, presetNames());
    }

    @Test
    public void theLoadSaveButtonIsDisabledWhileNoAmpIsConnected() throws Exception {
        start("THRII30W");
        assertTrue(started.mainActivity.findViewById(R.id.load_save_button).isEnabled());
        started.ampGoesAway();
        // With no amp the button is disabled and dimmed to an alpha of 0.4.
        assertFalse(started.mainActivity.findViewById(R.id.load_save_button).isEnabled());
        assertEquals(0.4f, started.mainActivity.findViewById(R.id.load_save_button).getAlpha(), 0f);
    }

    // Picks an item of the Load/Save menu as the user does: the button, then the item in its popup
    private void pick(int item) throws Exception {
        started.mainActivity.findViewById(R.id.load_save_button).performClick();
        // The item index is the row's position in the menu's popup list.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(item);
        idle();
    }

    // Picks an item of the factory preset list, which holds this many: the preset loaded shows its name, with its amp
    private void loadFactoryPreset(int count, int item, String name, String ampAsset) throws Exception {
        pick(kLoadFactoryPreset);
        ListPopupWindow factoryPresets = ShadowListPopupWindow.getLatestListPopupWindow();
        assertEquals(count, factoryPresets.getListView().getAdapter().getCount());
        factoryPresets.performItemClick(item);
        // The load is taken as done once the editor's title shows the preset's name.
        StartedApp.runUntil(() -> name.equals(nameEditor.getTitle()));

        assertEquals(ampAsset, engineValue(kAmp, EngineInterfaceParamIDs.graphSlot_AssetEngineID).s);
    }

    private void answer(String title, int button) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(alert).getTitle());
        alert.getButton(button).performClick();
        idle();
    }

    // Types a name into the toolbar's name editor and ends editing as the keyboard's Done key does
    private void rename(String name) throws Exception {
        EditText field = nameEditor.findViewById(R.id.text_editor_field);
        field.requestFocus();
        field.setText(name);
        // IME_ACTION_DONE ends editing as the keyboard's Done key does; the wait then lasts until
        // the engine's current preset name matches.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        StartedApp.runUntil(() -> name.equals(engineValue(EngineInterfaceParamIDs.meta, EngineInterfaceParamIDs.currentPresetName).s));
        idle();
    }

    private static ParamValue engineValue(String groupID, String paramID) {
        // Passes invalidType rather than a specific type; each caller reads the field, such as s,
        // f, b or i, that fits the param.
        return ParamValueServer.sharedInstance().getEngineValue(groupID, paramID, ParamValue.ValueType.invalidType);
    }

    private static List<?> presetNames() {
        // The device's preset names are the list stored under namesListKey in the devicePresetData
        // map, with index 0 for slot 1.
        return (List<?>) ParamValueServer.sharedInstance().getEngineValue(kSystem, EngineInterfaceParamIDs.devicePresetData, ParamValue.ValueType.mapType).map.get(EngineInterfaceParamIDs.devicePresetData_namesListKey);
    }

    private int color(int id) {
        return started.app.getResources().getColor(id);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
