/*
 * A plain field holder with no logic. AppDataModel.assetParamsForAssetEngineID returns an asset's
 * list of these as it is, so callers read the ranges and flags directly.
 */
package com.galdaria.androidcommon.engineInterface.appdatamodel;

// A param of an asset from AssetDefs.plist; filled by AppDataModelPListFactory.

public class AssetParam {
    public int controlTypeIdentifier;
    public int displayCurveIdentifier;
    public int imageListIdentifier;
    public int paramCurveIdentifier;
    public int slotID;
    public int stepCount;
    public int valueDisplayFormatIdentifier;
    public int valueImageListIdentifier;
    public int indexInParentArray;
    public int childCount;

    /**
     * Min and max pairs for the control, display and engine value ranges. Nothing here checks that
     * a min lies below its max.
     */
    public float controlValueMin;
    public float controlValueMax;
    public float displayValueMin;
    public float displayValueMax;
    public float minEngineValue;
    public float maxEngineValue;
    public float stepValue;

    public boolean isIntParam;
    public boolean showOffForMinControlValue;
    public boolean showOffForMaxControlValue;
    public boolean constrainEngineValuesByStepValue;
    public boolean canHaveTweakAssignment;

    public String displayName;
    public String engineID;
    public String parentParamEngineID;
}
