package com.galdaria.jni;

// Receives the param values the engine reports (APIV3EngineInterface.registerForNotifications).

public interface APIV3EngineNotify {
    void setParamValueCallback(String groupId, String paramId, ParamValue paramValue, boolean isResponse);
}
