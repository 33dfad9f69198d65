package com.galdaria.androidcommon.engineInterface.appdatamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

// ThrRemoteApp, the manifest's application, does not compile yet
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppDataModelTest {
    private static final String[] NUMBER_KEYS = {"controlTypeIdentifier", "displayCurveIdentifier", "controlValueMin", "controlValueMax",
            "displayValueMin", "displayValueMax", "imageListIdentifier", "minEngineValue", "maxEngineValue", "paramCurveIdentifier",
            "slotID", "stepCount", "valueDisplayFormatIdentifier", "valueImageListIdentifier", "indexInParentArray"};
    private static final String[] BOOLEAN_KEYS = {"isIntParam", "showOffForMinControlValue", "showOffForMaxControlValue",
            "constrainEngineValuesByStepValue"};

    private Context context;
    private AppDataModel model;

    // A knob param with every required key
    private static NSDictionary knobParam(String engineID) {
        NSDictionary param = new NSDictionary();
        for (String key : NUMBER_KEYS) {
            param.put(key, 0);
        }
        for (String key : BOOLEAN_KEYS) {
            param.put(key, false);
        }
        param.put("controlTypeIdentifier", 3);
        param.put("maxEngineValue", 10);
        param.put("displayName", engineID);
        param.put("engineID", engineID);
        return param;
    }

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
        NSDictionary paramWithoutSlotID = knobParam("Feedback");
        paramWithoutSlotID.remove("slotID");

        NSDictionary tapeEcho = new NSDictionary();
        tapeEcho.put("indexInParentArray", 0);
        tapeEcho.put("engineID", "TapeEcho");
        tapeEcho.put("friendlyNameLong", "Tape Echo");
        tapeEcho.put("friendlyNameShort", "Tape");
        tapeEcho.put("assetParameters", new NSArray(knobParam("Time"), paramWithoutSlotID));

        NSDictionary assetDefs = new NSDictionary();
        assetDefs.put("Categories", new NSArray(
                category("effectCategory", new NSArray(), new NSArray(
                        category("echoCategory", new NSArray(tapeEcho), new NSArray()),
                        category(null, new NSArray(), new NSArray())))));

        context = RuntimeEnvironment.getApplication();
        PropertyListParser.saveAsXML(assetDefs, new File(context.getFilesDir(), "AssetDefs.plist"));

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

        assertNull(model.assetCategoryForAssetCategoryID("reverbCategory"));
        assertNull(model.assetParamsForAssetEngineID("SpringReverb"));
    }

    @Test
    public void leavesOutWhatCannotBeRead() {
        // the category without categoryID and the param without slotID are dropped
        assertEquals(1, model.assetCategoryForAssetCategoryID("effectCategory").childCategories.size());
        assertEquals(1, model.assetParamsForAssetEngineID("TapeEcho").size());

        new File(context.getFilesDir(), "AssetDefs.plist").delete();
        model.initialize(context, AppDataModel.DataSourceType.plistSource);
        assertNull(model.assetCategoryForAssetCategoryID("effectCategory"));
        assertNull(model.assetParamsForAssetEngineID("TapeEcho"));
    }
}
