/*
 * A tagged value exchanged with the native engine: type names which field holds meaningful data.
 * Each typed constructor sets type and that one field, leaving the other fields at Java defaults
 * (0, false, null). The no-argument constructor instead marks the value invalid and zeroes the
 * scalars with an empty string. toString formats only the field selected by type.
 */
package com.galdaria.jni;

import java.util.HashMap;
import java.util.Map;

public class ParamValue {

    public ParamValue() {
        type = ValueType.invalidType;
        f = 0.f;
        i = 0;
        b = false;
        s = "";
    }

    public ParamValue(float fVal) {
        type = ValueType.floatType;
        f = fVal;
    }

    public ParamValue(int iVal) {
        type = ValueType.intType;
        i = iVal;
    }

    public ParamValue(boolean bVal) {
        type = ValueType.boolType;
        b = bVal;
    }

    public ParamValue(String sVal) {
        type = ValueType.stringType;
        s = sVal;
    }

    public ParamValue(int[] iArrayVal) {
        type = ValueType.intArrayType;
        // The array is cloned, so later changes to the caller's array do not show up here; the
        // clone is shallow.
        iArray = iArrayVal.clone();
    }

    public ParamValue(String[] sArrayVal) {
        type = ValueType.stringArrayType;
        sArray = sArrayVal.clone();
    }

    public ParamValue(Map<?, ?> map) {
        type = ValueType.mapType;
        // Copies the entries into a new HashMap, so later changes to the caller's map are not
        // seen; keys and values themselves are shared.
        this.map = new HashMap<Object, Object>(map);
    }

    public String toString() {
        switch (type) {
            case floatType:
                return Float.toString(f) + " (float)";

            case intType:
                return Integer.toString(i) + " (int)";

            case boolType:
                return Boolean.toString(b) + " (boolean)";

            case stringType:
                return s + " (string)";

            case stringArrayType:
                return "String array of size " + Integer.toString(sArray.length);

            case intArrayType:
                return "Int array of size " + Integer.toString(iArray.length);

            case mapType:
                return "Map of size " + Integer.toString(map.size());
        }

        // Reached for invalidType, the only enum constant without a case above.
        return "Unknown value type";
    }

    /**
     * Declaration order matters: getParamValue and getValueTypeOrdinal pass ordinals, so
     * reordering these constants changes what each number means to native code.
     */
    public enum ValueType {
        floatType,
        intType,
        boolType,
        stringType,
        intArrayType,
        stringArrayType,
        mapType,
        invalidType
    }

    public int getValueTypeOrdinal() {
        return type.ordinal();

    }
    public ValueType type;

    public float f;
    public int i;
    public boolean b;
    public String s;
    public int iArray[];
    public String sArray[];
    public Map<Object, Object> map;
}
