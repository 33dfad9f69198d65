/*
 * Writes a small AssetDefs.plist into the app's files directory and initializes the shared
 * AppDataModel from it. It then checks three things: that categories are found by categoryID and
 * params by their asset's engineID, that entries missing a required key are dropped, and that
 * lookups return null once the file is gone. The last test copies the shipped AssetDefs.plist over
 * the written one. It then checks that every category and asset ID listed there resolves to
 * non-empty data.
 */
package com.galdaria.androidcommon.engineInterface.appdatamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppDataModelTest {
    /**
     * knobParam sets each of these keys to 0, so a param fails to load only through a key the test
     * removes on purpose.
     */
    private static final String[] NUMBER_KEYS = {"controlTypeIdentifier", "displayCurveIdentifier", "controlValueMin", "controlValueMax",
            "displayValueMin", "displayValueMax", "imageListIdentifier", "minEngineValue", "maxEngineValue", "paramCurveIdentifier",
            "slotID", "stepCount", "valueDisplayFormatIdentifier", "valueImageListIdentifier", "indexInParentArray"};
    /**
     * These keys are all set to false, which gives the param a complete set of boolean flags.
     */
    private static final String[] BOOLEAN_KEYS = {"isIntParam", "showOffForMinControlValue", "showOffForMaxControlValue",
            "constrainEngineValuesByStepValue"};

    private Context context;
    private AppDataModel model;

    // A knob param with every required key
    private static NSDictionary knobParam(String engineID) {
        // knobParam builds a param that should load; callers remove keys from it to build one that
        // should not.
        NSDictionary param = new NSDictionary();
        for (String key : NUMBER_KEYS) {
            param.put(key, 0);
        }
        for (String key : BOOLEAN_KEYS) {
            param.put(key, false);
        }
        // These puts must follow the loops, which set both keys to 0; the first test reads back 3
        // and 10 from the parsed param.
        param.put("controlTypeIdentifier", 3);
        param.put("maxEngineValue", 10);
        param.put("displayName", engineID);
        param.put("engineID", engineID);
        return param;
    }

    /**
     * A null categoryID leaves the key out entirely, which is how the test builds the category
     * that must be dropped.
     */
    private static NSDictionary category(String categoryID, NSArray assets, NSArray childCategories) {
        NSDictionary category = new NSDictionary();
        category.put("indexInParentArray", 0);
        category.put("categoryFriendlyName", "Category");
        if (categoryID != null) {
            category.put("categoryID", categoryID);
        }
        category.put("assets", assets);
        category.put("childCategories", childCategories);
        return category;
    }

    @Before
    public void writeAssetDefsAndInitialize() throws Exception {
        // Feedback differs from Time only by its missing slotID, so the count of 1 in
        // leavesOutWhatCannotBeRead can come only from that key.
        NSDictionary paramWithoutSlotID = knobParam("Feedback");
        paramWithoutSlotID.remove("slotID");

        NSDictionary tapeEcho = new NSDictionary();
        tapeEcho.put("indexInParentArray", 0);
        tapeEcho.put("engineID", "TapeEcho");
        tapeEcho.put("friendlyNameLong", "Tape Echo");
        tapeEcho.put("friendlyNameShort", "Tape");
        // Time comes first, so params.get(0) in the first test is Time whether or not Feedback is
        // kept.
        tapeEcho.put("assetParameters", new NSArray(knobParam("Time"), paramWithoutSlotID));

        NSDictionary assetDefs = new NSDictionary();
        // The resulting tree is effectCategory, holding echoCategory (with TapeEcho) and one
        // category without an ID.
        assetDefs.put("Categories", new NSArray(
                category("effectCategory", new NSArray(), new NSArray(
                        category("echoCategory", new NSArray(tapeEcho), new NSArray()),
                        category(null, new NSArray(), new NSArray())))));

        context = RuntimeEnvironment.getApplication();
        // The tests expect initialize to read this file, since changing or deleting it changes
        // what the model returns.
        PropertyListParser.saveAsXML(assetDefs, new File(context.getFilesDir(), "AssetDefs.plist"));

        // The model is a shared instance, so every test calls initialize again to start from the
        // file written here.
        model = AppDataModel.sharedInstance();
        model.initialize(context, AppDataModel.DataSourceType.plistSource);
    }

    @Test
    public void findsChildCategoriesAndTheParamsOfAnAsset() {
        AssetCategory echoCategory = model.assetCategoryForAssetCategoryID("echoCategory");
        assertEquals("TapeEcho", echoCategory.assets.get(0).engineID);

        List<AssetParam> params = model.assetParamsForAssetEngineID("TapeEcho");
        assertEquals("Time", params.get(0).engineID);
        assertEquals(3, params.get(0).controlTypeIdentifier);
        assertEquals(10.f, params.get(0).maxEngineValue, 0.f);

        // Unknown IDs give null, not an empty result.
        assertNull(model.assetCategoryForAssetCategoryID("reverbCategory"));
        assertNull(model.assetParamsForAssetEngineID("SpringReverb"));
    }

    @Test
    public void leavesOutWhatCannotBeRead() {
        // the category without categoryID and the param without slotID are dropped
        assertEquals(1, model.assetCategoryForAssetCategoryID("effectCategory").childCategories.size());
        assertEquals(1, model.assetParamsForAssetEngineID("TapeEcho").size());

        // Once the file is deleted and the model re-initialized, both lookups are null, so nothing
        // is kept from the earlier load.
        new File(context.getFilesDir(), "AssetDefs.plist").delete();
        model.initialize(context, AppDataModel.DataSourceType.plistSource);
        assertNull(model.assetCategoryForAssetCategoryID("effectCategory"));
        assertNull(model.assetParamsForAssetEngineID("TapeEcho"));
    }

    @Test
    public void theShippedAssetDefsHoldEveryIDTheCodeNames() throws Exception {
        // REPLACE_EXISTING is needed because setUp has already written its own AssetDefs.plist to
        // the same path.
        try (InputStream in = context.getAssets().open("AssetDefs.plist")) {
            Files.copy(in, new File(context.getFilesDir(), "AssetDefs.plist").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        model.initialize(context, AppDataModel.DataSourceType.plistSource);

        for (String categoryID : new String[] {"effectCategory", "echoCategory", "reverbCategory", "reverbAcousticCategory", "cabinetsCategory"}) {
            // The ID is passed as the message, so a failure names the category that came back
            // empty. A category that is not found at all fails with an exception instead.
            assertTrue(categoryID, !model.assetCategoryForAssetCategoryID(categoryID).assets.isEmpty());
        }
        assertTrue(model.assetCategoryForAssetCategoryID("cabinetsCategory").assets.stream().anyMatch(asset -> asset.engineID.equals("British4x12")));

        // the amps of AmpAssetSelectorView's tables, and the assets the editor and the system view sync to
        for (String engineID : new String[] {"THR30_Carmen", "THR30_SR101", "THR10_Brit", "THR10X_Brown2", "THR30_Stealth", "THR30_JKBass2",
                "THR10_Aco_Dynamic1", "THR10_Flat_V", "THR10C_BJunior2", "THR10C_Mini", "THR30_Blondie", "THR30_FLead", "THR10X_South",
                "THR10_Bass_Mesa", "THR10_Aco_Tube1", "THR10_Flat_B", "THR10C_Deluxe", "THR10C_DC30", "THR10_Lead", "THR10_Modern",
                "THR10X_Brown1", "THR10_Bass_Eden_Marcus", "THR10_Aco_Condenser1", "THR10_Flat", "THR10_Aco_Condenser1LE",
                "THR10_Aco_Dynamic1LE", "THR10_Aco_Tube1LE", "THR10_Aco_Nylon1LE", "THR10_Flat_A", "MIC", "masterVolumeControlsTHR2"}) {
            // Each engineID is passed as the message, so a failing assertion says which asset had
            // no params.
            assertTrue(engineID, !model.assetParamsForAssetEngineID(engineID).isEmpty());
        }
        // systemAudioOutputs is checked for a single named param, lineOutAudioMix, not only for
        // being non-empty.
        assertTrue(model.assetParamsForAssetEngineID("systemAudioOutputs").stream().anyMatch(param -> param.engineID.equals("lineOutAudioMix")));
    }
}
