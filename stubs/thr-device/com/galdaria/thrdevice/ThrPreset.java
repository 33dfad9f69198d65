package com.galdaria.thrdevice;

import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs;
import com.galdaria.jni.ParamValue;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/*
    Stands in for the native engine and the THR-II amp, with ShadowAPIV3EngineInterface and ThrAmp:
    a preset in the stand-in's own file format.

    A preset file is a JSON object of param groups, each an object of param IDs and their values:
        {"meta": {"currentPresetName": "Clean"},
         "THRGroupAmp": {"graphSlot_AssetEngineID": "THR30_Carmen", "Gain": 0.35}}
    Strings, booleans, ints (StereoImagerType, MicHPFEnable) and floats (knobs) are the ParamValue types
    of the values. A file names only what differs from the model's default preset (default_preset.json,
    default_preset_acoustic.json), which names every group and param of the model.
*/

public class ThrPreset {
    final Map<String, Map<String, ParamValue>> groups = new LinkedHashMap<String, Map<String, ParamValue>>();

    public ParamValue get(String groupID, String paramID) {
        Map<String, ParamValue> params = groups.get(groupID);
        return params != null ? params.get(paramID) : null;
    }

    void put(String groupID, String paramID, ParamValue value) {
        if (!groups.containsKey(groupID)) {
            groups.put(groupID, new LinkedHashMap<String, ParamValue>());
        }
        groups.get(groupID).put(paramID, copyOf(value));
    }

    public String name() {
        ParamValue name = get(EngineInterfaceParamIDs.meta, EngineInterfaceParamIDs.currentPresetName);
        return name != null ? name.s : "";
    }

    ThrPreset copy() {
        ThrPreset preset = new ThrPreset();
        for (Map.Entry<String, Map<String, ParamValue>> group : groups.entrySet()) {
            for (Map.Entry<String, ParamValue> param : group.getValue().entrySet()) {
                preset.put(group.getKey(), param.getKey(), param.getValue());
            }
        }
        return preset;
    }

    // JSON integers become int values, other numbers float values
    static ThrPreset fromJSON(JSONObject json) throws JSONException {
        ThrPreset preset = new ThrPreset();
        for (Iterator<String> groupIDs = json.keys(); groupIDs.hasNext(); ) {
            String groupID = groupIDs.next();
            JSONObject params = json.getJSONObject(groupID);
            for (Iterator<String> paramIDs = params.keys(); paramIDs.hasNext(); ) {
                String paramID = paramIDs.next();
                Object value = params.get(paramID);
                if (value instanceof String) {
                    preset.put(groupID, paramID, new ParamValue((String) value));
                } else if (value instanceof Boolean) {
                    preset.put(groupID, paramID, new ParamValue((boolean) (Boolean) value));
                } else if (value instanceof Integer || value instanceof Long) {
                    preset.put(groupID, paramID, new ParamValue(((Number) value).intValue()));
                } else if (value instanceof Number) {
                    preset.put(groupID, paramID, new ParamValue(((Number) value).floatValue()));
                } else {
                    throw new JSONException("Unexpected value of " + groupID + "/" + paramID);
                }
            }
        }
        return preset;
    }

    JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Map<String, ParamValue>> group : groups.entrySet()) {
            JSONObject params = new JSONObject();
            for (Map.Entry<String, ParamValue> param : group.getValue().entrySet()) {
                ParamValue value = param.getValue();
                switch (value.type) {
                    case floatType:
                        params.put(param.getKey(), Double.parseDouble(Float.toString(value.f)));
                        break;
                    case intType:
                        params.put(param.getKey(), value.i);
                        break;
                    case boolType:
                        params.put(param.getKey(), value.b);
                        break;
                    default:
                        params.put(param.getKey(), value.s);
                }
            }
            json.put(group.getKey(), params);
        }
        return json;
    }

    static ParamValue copyOf(ParamValue value) {
        switch (value.type) {
            case floatType:
                return new ParamValue(value.f);
            case intType:
                return new ParamValue(value.i);
            case boolType:
                return new ParamValue(value.b);
            case stringType:
                return new ParamValue(value.s);
            case intArrayType:
                return new ParamValue(value.iArray);
            case stringArrayType:
                return new ParamValue(value.sArray);
        }
        return new ParamValue();
    }
}
