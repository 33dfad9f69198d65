package com.galdaria.androidcommon.interfaces;

// Told by an asset param editor how many rows of knobs it lays out.

public interface KnobAssetParamEditorInterface {
    void rowCountChanged(int rowCount, String childID);
}
