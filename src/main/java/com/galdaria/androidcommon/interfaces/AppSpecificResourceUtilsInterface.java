package com.galdaria.androidcommon.interfaces;

// Maps the icon names of AssetDefs.plist to the app's drawables.

public interface AppSpecificResourceUtilsInterface {
    // catalog is "catalog" or "editor"; returns null for an unknown icon name
    Integer resourceIDForAssetCatalogIconName(String iconName, String catalog);
}
