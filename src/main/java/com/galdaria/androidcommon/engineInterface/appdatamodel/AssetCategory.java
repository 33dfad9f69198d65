/*
 * A plain node of the category tree: AppDataModel.initialize walks childCategories recursively, so
 * nested categories are also found by categoryID.
 */
package com.galdaria.androidcommon.engineInterface.appdatamodel;

import java.util.ArrayList;
import java.util.List;

// A category of assets from AssetDefs.plist; filled by AppDataModelPListFactory.

public class AssetCategory {
    public AssetCategory parentCategory;
    public int indexInParentArray;
    public String categoryFriendlyName;
    public String categoryID;
    public String categoryIconName;
    /**
     * Starts empty, so AppDataModel's engine ID search can loop over it without a null check.
     */
    public List<Asset> assets = new ArrayList<Asset>();
    public List<AssetCategory> childCategories = new ArrayList<AssetCategory>();
}
