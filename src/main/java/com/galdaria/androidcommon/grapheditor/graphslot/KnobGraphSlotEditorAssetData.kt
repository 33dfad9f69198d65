package com.galdaria.androidcommon.grapheditor.graphslot

import com.galdaria.androidcommon.engineInterface.appdatamodel.AssetCategory
import com.galdaria.androidcommon.interfaces.AppSpecificResourceUtilsInterface

// Defintions for an asset type that provide the layout resource IDs of the asset catalog container, and the assets themselves.
// The host app provides the layout dimensions, and the layouts for the cells within the containers.
data class KnobGraphSlotEditorAssetData (
    val assetCategory: AssetCategory,
    val assetCatalogLayoutResourceID: Int,
    val assetCatalogItemLayoutResourceID: Int,
    val assetCatalogWidth: Int,
    val assetCatalogHeight: Int,
    val appSpecificResourceUtilsInterface: AppSpecificResourceUtilsInterface
)
