package com.galdaria.androidcommon.engineInterface;

// Names one param: the group it belongs to and its ID within that group.

public class ParamDef {
    public final String groupID;
    public final String paramID;

    public ParamDef(String groupID, String paramID) {
        this.groupID = groupID;
        this.paramID = paramID;
    }
}
