package com.galdaria.androidcommon.engineInterface;

import com.galdaria.jni.ParamValue;

import java.util.List;

/*
    Implemented by the objects that bind to param values. ParamValueServer.register() calls
    updateValuesFromEngine() and then processPostRegistration(); afterwards the server calls
    setParamValue() for each value the engine reports or the app sends app-side exclusively.
*/

public interface ParamValueContainerInterface {
    enum ParamValueEditState {
        underEngineControl,
        underUIControl
    }

    String getUniqueIdentifier();

    List<ParamDef> getParamDefs();

    void updateValuesFromEngine();

    void sendValuesToEngine();

    int setParamValue(String groupID, String paramID, ParamValue value, boolean deviceTriggered);

    ParamValue getParamValue(String groupID, String paramID);

    void setEditState(ParamValueEditState editState);

    void processPostRegistration();
}
