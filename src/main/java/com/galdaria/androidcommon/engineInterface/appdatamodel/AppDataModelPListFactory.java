/*
 * Builds a tree of asset categories, assets and asset parameters from a property-list file named
 * AssetDefs.plist in the app's private files directory. createDataModel parses the file, then
 * walks the top-level Categories array, recursing through child categories. Each category and each
 * asset gets a back-reference to its parent category; parameters do not. Each builder reads its
 * required keys first through typed helpers that throw RuntimeException on a missing or wrongly
 * typed value, and a failure there drops only that node. A missing optional key only logs a
 * warning and leaves that field unset, and non-dictionary entries in any array are skipped.
 */
package com.galdaria.androidcommon.engineInterface.appdatamodel;

import android.content.Context;
import android.util.Log;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 Class AppDataModelPListFactory: responsible for reading AssetDefs.plist from the app's files directory
 and building the asset category data model from its contents.
 */

public class AppDataModelPListFactory {

    private static String kTag = "AppDataModelPListFactory";

    /**
     * Keys looked up in category, asset and parameter dictionaries. kParentParamSymbolicIDKey
     * holds the string parentParamEngineID, which is the key actually read.
     */
    private static String kAssetsKey = "assets";
    private static String kAssetParametersKey = "assetParameters";
    private static String kCategoryIconKey = "categoryIcon";
    private static String kCategoryIDKey = "categoryID";
    private static String kCategoryFriendlyNameKey = "categoryFriendlyName";
    private static String kChildCategoriesKey = "childCategories";
    private static String kIconNameKey = "iconName";
    private static String kEngineIDKey = "engineID";
    private static String kFriendlyNameLongKey = "friendlyNameLong";
    private static String kFriendlyNameShortKey = "friendlyNameShort";
    private static String kControlTypeIdentifierKey = "controlTypeIdentifier";
    private static String kDisplayCurveIdentifierKey = "displayCurveIdentifier";
    private static String kDisplayNameKey = "displayName";
    private static String kControlValueMinKey = "controlValueMin";
    private static String kControlValueMaxKey = "controlValueMax";
    private static String kDisplayValueMinKey = "displayValueMin";
    private static String kDisplayValueMaxKey = "displayValueMax";
    private static String kImageListIdentifierKey = "imageListIdentifier";
    private static String kIsIntParamKey = "isIntParam";
    private static String kMinEngineValueKey = "minEngineValue";
    private static String kMaxEngineValueKey = "maxEngineValue";
    private static String kParamCurveIdentifierKey = "paramCurveIdentifier";
    private static String kSlotIDKey = "slotID";
    private static String kStepCountKey = "stepCount";
    private static String kValueDisplayFormatIdentifierKey = "valueDisplayFormatIdentifier";
    private static String kValueImageListIdentifierKey = "valueImageListIdentifier";
    private static String kShowOffForMinControlValueKey = "showOffForMinControlValue";
    private static String kShowOffForMaxControlValueKey = "showOffForMaxControlValue";
    private static String kConstrainEngineValuesByStepValueKey = "constrainEngineValuesByStepValue";
    private static String kIndexInParentArrayKey = "indexInParentArray";
    private static String kChildCountKey = "childCount";
    private static String kParentParamSymbolicIDKey = "parentParamEngineID";
    private static String kCanHaveTweakAssignmentKey = "canHaveTweakAssignment";
    private static String kStepValueKey = "stepValue";

    /**
     * Key in the root dictionary whose array holds the root categories.
     */
    private static String kKeyCategories = "Categories";

    /**
     * Reads from disk on the calling thread. Returns null when the file cannot be parsed into a
     * dictionary or has no usable Categories array; otherwise returns the root categories that
     * parsed.
     */
    public static List<AssetCategory> createDataModel(final Context context) {
        List<AssetCategory> dataModel = null;

        final String fileName = "AssetDefs.plist";

        NSDictionary plistDict = parseAssetFile(context, fileName);

        dataModel = createDataModelFromDictionary(plistDict);
        return dataModel;
    }


    /**
     parseAssetFile: parses the given plist file from the app's files directory. Returns NSDictionary or null.
     */
    private static NSDictionary parseAssetFile(final Context context, final String assetFileName) {
        NSDictionary plist = null;

        // The path is built from getFilesDir, not from packaged assets, so the file must already
        // exist in the app's files directory.
        String plistPath = context.getFilesDir().getAbsolutePath();
        if (plistPath != null) {
            plistPath += File.separator + assetFileName;
        }

        // Any failure is caught, logged and turned into a null result. That includes a missing
        // file, a parse error, or a root that is not a dictionary, which fails the cast with
        // ClassCastException.
        try {
            File plistFile = new File(plistPath);
            plist = (NSDictionary) PropertyListParser.parse(plistFile);
        } catch (Exception ex) {
            Log.d(kTag, "ERROR: parseAssetFile: Exception: " + ex.getMessage());

            ex.printStackTrace();
            plist = null;
        }

        return plist;
    }

    /**
     createDataModelFromDictionary: returns a List<AssetCategory> containing factory-created category items.
     */
    private static List<AssetCategory> createDataModelFromDictionary(final NSDictionary plistDictionary) {
        List<AssetCategory> dataModel = null;

        if (plistDictionary != null) {
            NSObject categoriesObj = plistDictionary.objectForKey(kKeyCategories);
            if (categoriesObj instanceof NSArray) {
                NSArray categoriesArray = (NSArray) categoriesObj;

                for (int i = 0; i < categoriesArray.count(); i++) {
                    NSObject categoryObj = categoriesArray.objectAtIndex(i);
                    if (categoryObj instanceof NSDictionary) {
                        // The list is created only at the first dictionary entry. For example, a
                        // Categories array of ["x", 3] returns null, while [{}] returns an empty
                        // list, because the empty dictionary lacks indexInParentArray and is
                        // dropped.
                        if (dataModel == null) {
                            dataModel = new ArrayList<AssetCategory>();
                        }

                        NSDictionary assetCategoryDictionary = (NSDictionary) categoryObj;
                        // Root categories are built with a null parent.
                        AssetCategory assetCategory = createAssetCategoryFromDictionary(assetCategoryDictionary, null);
                        if (assetCategory != null) {
                            dataModel.add(assetCategory);
                        }
                    }
                }
            }
        }

        return dataModel;
    }

    /**
     createAssetCategoryFromDictionary: creates an AssetCategory instance from a dictionary.
     */
    private static AssetCategory createAssetCategoryFromDictionary(
            final NSDictionary categoryDictionary,
            final AssetCategory parentCategory) {

        // Required keys are indexInParentArray, categoryFriendlyName and categoryID; assets,
        // childCategories and categoryIcon are optional.
        AssetCategory assetCategory = null;
        if (categoryDictionary != null) {
            assetCategory = new AssetCategory();

            boolean containsAllKeys = true;

            assetCategory.parentCategory = parentCategory;

            // A missing or wrongly typed required key throws from a helper, so the half-filled
            // category is discarded and null is returned for the caller to skip. For example, a
            // categoryID stored as a number makes stringValueForNSObject throw, and the category
            // is dropped along with its whole subtree.
            try {
                assetCategory.indexInParentArray = intValueForNSObject(categoryDictionary.objectForKey(kIndexInParentArrayKey));
                assetCategory.categoryFriendlyName = stringValueForNSObject(categoryDictionary.objectForKey(kCategoryFriendlyNameKey));
                assetCategory.categoryID = stringValueForNSObject(categoryDictionary.objectForKey(kCategoryIDKey));
            }
            catch (RuntimeException ex) {
                Log.d(kTag, "ERROR: createAssetCategoryFromDictionary: RuntimeException: " + ex.getMessage());
                containsAllKeys = false;
                assetCategory = null;
            }

            // containsAllKeys is false here only when a required key failed, so this block runs
            // exactly when assetCategory is non-null.
            if (containsAllKeys) {
                NSObject assetsObj = categoryDictionary.objectForKey(kAssetsKey);
                if (assetsObj instanceof NSArray) {
                    NSArray assetsArray = (NSArray) assetsObj;
                    for (int i = 0; i < assetsArray.count(); i++) {
                        NSObject assetObj = assetsArray.objectAtIndex(i);
                        if (assetObj instanceof NSDictionary) {
                            NSDictionary assetDictionary = (NSDictionary) assetObj;
                            // Each asset gets this category as its parent. A failed asset is
                            // skipped while its siblings are still added, in array order.
                            Asset asset = createAssetFromDictionary(assetDictionary, assetCategory);
                            if (asset != null) {
                                assetCategory.assets.add(asset);
                            }
                        }
                    }
                }
                else {
                    containsAllKeys = false;
                }


                NSObject categoriesObj = categoryDictionary.objectForKey(kChildCategoriesKey);
                if (categoriesObj instanceof NSArray) {
                    NSArray categoriesArray = (NSArray) categoriesObj;
                    for (int i = 0; i < categoriesArray.count(); i++) {
                        NSObject childCategoryObj = categoriesArray.objectAtIndex(i);
                        if (childCategoryObj instanceof NSDictionary) {
                            NSDictionary childCategoryDictionary = (NSDictionary) childCategoryObj;
                            // The recursion passes the category being built as the parent, so the
                            // tree depth mirrors the plist nesting. A failed child drops only its
                            // own subtree.
                            AssetCategory childCategory = createAssetCategoryFromDictionary(childCategoryDictionary, assetCategory);
                            if (childCategory != null) {
                                assetCategory.childCategories.add(childCategory);
                            }
                        }
                    }
                }
                else {
                    containsAllKeys = false;
                }

                try {
                    // categoryIconName is optional; a missing or non-string value leaves the field
                    // at its default and only clears the flag.
                    assetCategory.categoryIconName = stringValueForNSObject(categoryDictionary.objectForKey(kCategoryIconKey));
                }
                catch (RuntimeException ex) {
                    containsAllKeys = false;
                }

                // One warning covers all missing optional keys and does not say which ones were
                // missing.
                if (!containsAllKeys) {
                    Log.d(kTag, "WARNING: createAssetCategoryFromDictionary: missing one or more optional keys");
                }
            }
        }

        return assetCategory;
    }

    /**
     createAssetFromDictionary: creates an Asset instance from a dictionary.
     */
    private static Asset createAssetFromDictionary(
            final NSDictionary assetDictionary,
            final AssetCategory parentCategory) {

        // Required keys are indexInParentArray, engineID, friendlyNameLong and friendlyNameShort;
        // assetParameters and iconName are optional. The drop-on-required-failure rule is the same
        // as for categories.
        Asset asset = null;
        if (assetDictionary != null) {
            asset = new Asset();

            boolean containsAllKeys = true;

            asset.parentCategory = parentCategory;

            try {
                asset.indexInParentArray = intValueForNSObject(assetDictionary.objectForKey(kIndexInParentArrayKey));
                asset.engineID = stringValueForNSObject(assetDictionary.objectForKey(kEngineIDKey));
                asset.friendlyNameLong = stringValueForNSObject(assetDictionary.objectForKey(kFriendlyNameLongKey));
                asset.friendlyNameShort = stringValueForNSObject(assetDictionary.objectForKey(kFriendlyNameShortKey));
            }
            catch (RuntimeException ex) {
                Log.d(kTag, "ERROR: createAssetFromDictionary: RuntimeException: " + ex.getMessage());
                containsAllKeys = false;
                asset = null;
            }

            // A non-null asset here means every required key was read, the same role
            // containsAllKeys plays in the category builder.
            if (asset != null) {
                NSObject assetParametersObj = assetDictionary.objectForKey(kAssetParametersKey);
                if (assetParametersObj instanceof NSArray) {
                    NSArray paramsArray = (NSArray) assetParametersObj;
                    for (int i = 0; i < paramsArray.count(); i++) {
                        NSObject paramObj = paramsArray.objectAtIndex(i);
                        if (paramObj instanceof NSDictionary) {
                            NSDictionary paramDictionary = (NSDictionary) paramObj;
                            // Parameters carry no parent reference. A failed parameter is skipped,
                            // and the survivors keep the array's order, not the order of their
                            // indexInParentArray values.
                            AssetParam assetParam = createAssetParamFromDictionary(paramDictionary);
                            if (assetParam != null) {
                                asset.parameters.add(assetParam);
                            }
                        }
                    }
                } else {
                    containsAllKeys = false;
                }

                try {
                    asset.iconName = stringValueForNSObject(assetDictionary.objectForKey(kIconNameKey));
                }
                catch (RuntimeException ex) {
                    containsAllKeys = false;
                }

                if (!containsAllKeys) {
                    Log.d(kTag, "WARNING: createAssetFromDictionary: missing one or more optional keys");
                }
            }
        }

        return asset;
    }

    /**
     createAssetParamFromDictionary: creates an AssetParam instance from a dictionary.
     */
    private static AssetParam createAssetParamFromDictionary(final NSDictionary paramDictionary) {
        AssetParam param = null;

        if (paramDictionary != null) {
            param = new AssetParam();

            boolean containsAllKeys = true;

            // Every key read in this block is required, so one bad value among them discards the
            // whole parameter.
            try {
                param.controlTypeIdentifier = intValueForNSObject(paramDictionary.objectForKey(kControlTypeIdentifierKey));
                param.displayCurveIdentifier = intValueForNSObject(paramDictionary.objectForKey(kDisplayCurveIdentifierKey));
                param.displayName = stringValueForNSObject(paramDictionary.objectForKey(kDisplayNameKey));
                param.controlValueMin = floatValueForNSObject(paramDictionary.objectForKey(kControlValueMinKey));
                param.controlValueMax = floatValueForNSObject(paramDictionary.objectForKey(kControlValueMaxKey));
                param.displayValueMin = floatValueForNSObject(paramDictionary.objectForKey(kDisplayValueMinKey));
                param.displayValueMax = floatValueForNSObject(paramDictionary.objectForKey(kDisplayValueMaxKey));
                param.imageListIdentifier = intValueForNSObject(paramDictionary.objectForKey(kImageListIdentifierKey));
                // Boolean keys must hold plist booleans. An integer 1 or 0 makes
                // booleanValueForNSObject throw, which discards the parameter.
                param.isIntParam = booleanValueForNSObject(paramDictionary.objectForKey(kIsIntParamKey));
                param.minEngineValue = floatValueForNSObject(paramDictionary.objectForKey(kMinEngineValueKey));
                param.maxEngineValue = floatValueForNSObject(paramDictionary.objectForKey(kMaxEngineValueKey));
                param.paramCurveIdentifier = intValueForNSObject(paramDictionary.objectForKey(kParamCurveIdentifierKey));
                param.engineID = stringValueForNSObject(paramDictionary.objectForKey(kEngineIDKey));
                param.slotID = intValueForNSObject(paramDictionary.objectForKey(kSlotIDKey));
                param.stepCount = intValueForNSObject(paramDictionary.objectForKey(kStepCountKey));
                param.valueDisplayFormatIdentifier = intValueForNSObject(paramDictionary.objectForKey(kValueDisplayFormatIdentifierKey));
                param.valueImageListIdentifier = intValueForNSObject(paramDictionary.objectForKey(kValueImageListIdentifierKey));
                param.showOffForMinControlValue = booleanValueForNSObject(paramDictionary.objectForKey(kShowOffForMinControlValueKey));
                param.showOffForMaxControlValue = booleanValueForNSObject(paramDictionary.objectForKey(kShowOffForMaxControlValueKey));
                param.constrainEngineValuesByStepValue = booleanValueForNSObject(paramDictionary.objectForKey(kConstrainEngineValuesByStepValueKey));
                param.indexInParentArray = intValueForNSObject(paramDictionary.objectForKey(kIndexInParentArrayKey));
            } catch (RuntimeException ex) {
                Log.d(kTag, "ERROR: createAssetParamFromDictionary: RuntimeException: " + ex.getMessage());
                containsAllKeys = false;
                param = null;
            }


            if (param != null) {

                // Each optional key sits in its own try, so one missing value does not stop the
                // later optional keys from being read.
                try {
                    param.childCount = intValueForNSObject(paramDictionary.objectForKey(kChildCountKey));
                } catch (RuntimeException ex) {
                    containsAllKeys = false;
                }

                try {
                    param.parentParamEngineID = stringValueForNSObject(paramDictionary.objectForKey(kParentParamSymbolicIDKey));
                } catch (RuntimeException ex) {
                    containsAllKeys = false;
                }

                try {
                    param.canHaveTweakAssignment = booleanValueForNSObject(paramDictionary.objectForKey(kCanHaveTweakAssignmentKey));
                } catch (RuntimeException ex) {
                    containsAllKeys = false;
                }

                try {
                    param.stepValue = floatValueForNSObject(paramDictionary.objectForKey(kStepValueKey));
                } catch (RuntimeException ex) {
                    containsAllKeys = false;
                }

                if (!containsAllKeys) {
                    Log.d(kTag, "WARNING: createAssetParamFromDictionary: AssetParam is missing one or more optional keys.");
                }
            }   // else [missing one or more REQUIRED keys]
        }

        return param;
    }

    /**
     * Accepts any NSNumber and converts it through floatValue, so an integer 5 gives 5.0f. Null, a
     * string or any other type throws.
     */
    private static float floatValueForNSObject(final NSObject obj) throws RuntimeException {
        float value = 0.f;

        if (obj instanceof NSNumber) {
            NSNumber num = (NSNumber) obj;
            value = num.floatValue();
        }
        else {
            throw new RuntimeException("WARNING: floatValueForNSObject: Null or unexpected instance.");
        }

        return value;
    }

    /**
     * Same rule as floatValueForNSObject, using intValue. A missing key arrives as null, fails the
     * instanceof test and throws.
     */
    private static int intValueForNSObject(final NSObject obj) throws RuntimeException {
        int value = 0;

        if (obj instanceof NSNumber) {
            NSNumber num = (NSNumber) obj;
            value = num.intValue();
        }
        else {
            throw new RuntimeException("WARNING: intValueForNSObject: Null or unexpected instance.");
        }

        return value;
    }

    /**
     * Accepts only NSString, so a numeric value under a string key throws instead of being
     * converted.
     */
    private static String stringValueForNSObject(final NSObject obj) throws RuntimeException {
        String value = "";

        if (obj instanceof NSString) {
            NSString string = (NSString) obj;
            value = string.getContent();
        }
        else {
            throw new RuntimeException("WARNING: stringValueForNSObject: Null or unexpected instance");
        }

        return value;
    }

    /**
     * Throws unless the value is an NSNumber that holds a boolean; integer and real NSNumbers are
     * rejected.
     */
    private static boolean booleanValueForNSObject(final NSObject obj) throws RuntimeException{
        if (obj instanceof NSNumber) {
            NSNumber bool = (NSNumber) obj;
            if (bool.isBoolean()) {
                return bool.boolValue();
            }
        }

        throw new RuntimeException("WARNING: booleanValueForNSObject: Null or unexpected instance");
    }
}
