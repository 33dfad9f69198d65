/*
 * Robolectric tests of the app's views, run on a plain activity. startEngine copies the engine's
 * data files into the files directory and initializes the data model and the app's services. The
 * asset catalog test needs that setup, because a tap in the catalog writes to the engine and
 * engineString reads the value back through ParamValueServer. The layout test uses no engine and
 * only inflates each of the module's own layouts.
 */
package com.galdaria.androidcommon;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs;
import com.galdaria.androidcommon.engineInterface.ParamValueServer;
import com.galdaria.androidcommon.engineInterface.appdatamodel.AppDataModel;
import com.galdaria.androidcommon.engineInterface.appdatamodel.Asset;
import com.galdaria.androidcommon.grapheditor.assetcatalog.AssetCatalog;
import com.galdaria.jni.ParamValue;
import com.galdaria.thrremote.R;
import com.galdaria.thrremote.ThrRemoteApp;
import com.galdaria.thrremote.editor.ResourceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    // What MainActivity's start does before the editor: install the engine's files, read the assets, start the engine
    private void startEngine() throws IOException {
        // The three files are copied from the APK assets into the files directory, replacing any
        // copy an earlier test left, before the data model or the services read them.
        for (String name : new String[]{"AssetDefs.plist", "default_preset.json", "default_preset_acoustic.json"}) {
            try (InputStream in = activity.getAssets().open(name)) {
                Files.copy(in, new File(activity.getFilesDir(), name).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // Loads the asset categories that the test later takes from the shared data model; the
        // services start after it.
        AppDataModel.sharedInstance().initialize(activity, AppDataModel.DataSourceType.plistSource);
        ((ThrRemoteApp) activity.getApplication()).initializeServices();
    }

    private static String engineString(String groupID, String paramID) {
        // Reads the engine's current value as a string; .s is the string member of the returned
        // ParamValue.
        return ParamValueServer.sharedInstance().getEngineValue(groupID, paramID, ParamValue.ValueType.stringType).s;
    }

    /**
     * Returns the position of the asset with that engine ID, or -1 if none has it; when IDs
     * repeat, the first match wins.
     */
    private static int indexOf(List<Asset> assets, String engineID) {
        for (int i = 0; i < assets.size(); i++) {
            if (assets.get(i).engineID.equals(engineID)) return i;
        }
        return -1;
    }

    @Test
    public void assetCatalogMarksTheSlotsAssetAndATapSetsIt() throws IOException {
        startEngine();
        AssetCatalog catalog = new AssetCatalog(activity);
        catalog.configure(R.layout.view_asset_catalog, R.layout.view_asset_catalog_item, true, new ResourceUtils());
        ListView list = catalog.findViewById(R.id.asset_catalog_list);

        // the cabinets, as CabinetAssetSelectorView uses it: through the custom param
        List<Asset> cabinets = AppDataModel.sharedInstance().assetCategoryForAssetCategoryID("cabinetsCategory").assets;
        // setAssets gets the list, the engine ID to show as selected and the group that taps write
        // to; the selected asset's position becomes the list's checked item.
        catalog.setAssets(cabinets, "American2x12", "THRGroupCab");
        // With a custom param ID set, a tap writes the tapped asset's engine ID to that param of
        // the group rather than to the slot's asset.
        catalog.setCustomParamID(EngineInterfaceParamIDs.speakerSimulatorAsset);
        assertEquals(indexOf(cabinets, "American2x12"), list.getCheckedItemPosition());
        int british = indexOf(cabinets, "British4x12");
        // performItemClick with a null view, and the position reused as the row ID, runs the
        // catalog's item-click handling as a tap would.
        list.performItemClick(null, british, british);
        assertEquals("British4x12", engineString("THRGroupCab", EngineInterfaceParamIDs.speakerSimulatorAsset));

        // an effect slot, as KnobGraphSlotEditorView uses it: through the slot's asset
        List<Asset> effects = AppDataModel.sharedInstance().assetCategoryForAssetCategoryID("effectCategory").assets;
        // Clearing the custom param ID before the next tap sends taps to the group's slot-asset
        // param again.
        catalog.setCustomParamID(null);
        catalog.setAssets(effects, "Chorus", "THRGroupFX2Effect");
        int flanger = indexOf(effects, "Flanger");
        list.performItemClick(null, flanger, flanger);
        assertEquals("Flanger", engineString("THRGroupFX2Effect", EngineInterfaceParamIDs.graphSlot_AssetEngineID));
        // updateAssetSelection moves the checked row back to the given asset, away from the one
        // just tapped.
        catalog.updateAssetSelection("Chorus");
        assertEquals(indexOf(effects, "Chorus"), list.getCheckedItemPosition());
    }

    // Every screen, popup and control of the app's own layouts opens: each view class and resource they name exists.
    @Test
    public void everyLayoutInflates() throws IllegalAccessException {
        // Each public field of R.layout holds one layout's resource ID, read by reflection as a
        // static int.
        for (Field layout : R.layout.class.getFields()) {
            // The path is relative to the working directory, so this check expects the tests to
            // run from the module directory.
            if (!new File("src/main/res/layout", layout.getName() + ".xml").exists()) continue; // the libraries' own
            try {
                // Inflating into a fresh FrameLayout with attachToRoot set lets the layout's root
                // take its layout params from a real parent.
                LayoutInflater.from(activity).inflate(layout.getInt(null), new FrameLayout(activity), true);
            } catch (RuntimeException e) {
                // Rethrowing as an AssertionError puts the failing layout's name in the test
                // report, with the inflation error kept as its cause.
                throw new AssertionError("R.layout." + layout.getName(), e);
            }
        }
    }
}
