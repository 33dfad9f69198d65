package com.galdaria.androidcommon.engineInterface.appdatamodel;

import java.util.ArrayList;
import java.util.List;

// An asset (amp, effect, cabinet...) from AssetDefs.plist; filled by AppDataModelPListFactory.

public class Asset {
    public AssetCategory parentCategory;
    public int indexInParentArray;
    public String engineID;
    public String friendlyNameLong;
    public String friendlyNameShort;
    public String iconName;
    public List<AssetParam> parameters = new ArrayList<AssetParam>();
}
