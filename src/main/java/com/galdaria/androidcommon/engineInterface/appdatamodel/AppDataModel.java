package com.galdaria.androidcommon.engineInterface.appdatamodel;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/*
    The app's asset data model: the asset categories, their assets and the assets' params,
    read from AssetDefs.plist in the app's files directory.
*/

public class AppDataModel {
    public enum DataSourceType {
        plistSource
    }

    private static AppDataModel _instance = null;

    // Every category, child categories included
    private final List<AssetCategory> allCategories = new ArrayList<AssetCategory>();

    // Don't allow instantiation
    private AppDataModel() {
    }

    public static AppDataModel sharedInstance() {
        if (_instance == null) {
            _instance = new AppDataModel();
        }

        return _instance;
    }

    public void initialize(final Context context, final DataSourceType dataSourceType) {
        if (dataSourceType == DataSourceType.plistSource) {
            allCategories.clear();
            addCategories(AppDataModelPListFactory.createDataModel(context));
        }
    }

    // Returns null if no category (at any depth) has the ID
    public AssetCategory assetCategoryForAssetCategoryID(final String categoryID) {
        for (AssetCategory category : allCategories) {
            if (category.categoryID.equals(categoryID)) {
                return category;
            }
        }

        return null;
    }

    // Returns null if no asset has the engine ID
    public List<AssetParam> assetParamsForAssetEngineID(final String assetEngineID) {
        for (AssetCategory category : allCategories) {
            for (Asset asset : category.assets) {
                if (asset.engineID.equals(assetEngineID)) {
                    return asset.parameters;
                }
            }
        }

        return null;
    }

    ////////////////////////////////////////////////////////////////////////
    //////////////// private methods
    ////////////////////////////////////////////////////////////////////////

    private void addCategories(final List<AssetCategory> categories) {
        if (categories != null) {
            for (AssetCategory category : categories) {
                allCategories.add(category);
                addCategories(category.childCategories);
            }
        }
    }
}
