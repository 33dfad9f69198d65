package com.galdaria.androidcommon.engineInterface;

/*
    Return codes of ParamValueServer.setParamValue and of ParamValueContainerInterface.setParamValue.
    They share the engine's codes (see com.galdaria.jni.L6Err): 0 is success, errors are negative.
*/

public final class EngineInterfaceError {
    public static final int success = 0;
    public static final int successIgnored = 1;

    public static final int wrongValueType = -1;
    public static final int unknownParamID = -2;
    public static final int unknownGroupID = -3;
}
