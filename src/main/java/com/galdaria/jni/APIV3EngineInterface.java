/*
 * A static bridge from Java to a native engine library. The library is loaded when the class is
 * first used. Each public method forwards its arguments to a private native method of the matching
 * name and returns the native result, which is mostly an int code. The class also keeps a list of
 * APIV3EngineNotify clients. paramValueCallback fans a parameter update out to every client on
 * that list, and destroyInitiate empties the list before the native teardown begins.
 */
package com.galdaria.jni;

import java.util.HashMap;
import java.util.Vector;

public class APIV3EngineInterface {

    static {
        // Runs once, when the class is initialized; every native method declared below is resolved
        // from this library.
        System.loadLibrary("native-lib");
    }

    /**
     * Null until the first registration creates it. Vector synchronizes each individual add,
     * remove and toArray call.
     */
    private static Vector<APIV3EngineNotify> _engineNotifyClients;

    /**
     * The class holds no instance state; every member is static.
     */
    public APIV3EngineInterface() {
    }

    public static int create() {
        return Create();
    }

    public static int destroyInitiate() {
        // The list is cleared before the native teardown, so clients must register again after a
        // later create.
        if (_engineNotifyClients != null) {
            _engineNotifyClients.clear();
        }
        return DestroyInitiate();
    }

    public static int destroyFinalize() {
        return DestroyFinalize();
    }

    public static int initialize(String resourcesPath, String resourcesVersionString) {
        return Initialize(resourcesPath, resourcesVersionString);
    }

    /**
     * Duplicates are not checked: a client added twice receives each callback twice. Vector.remove
     * drops only its first occurrence.
     */
    public static void registerForNotifications(APIV3EngineNotify notifyClient) {
        if (_engineNotifyClients == null) {
            _engineNotifyClients = new Vector<APIV3EngineNotify>(1);
        }

        _engineNotifyClients.add(notifyClient);
    }

    public static void unregisterForNotifications(APIV3EngineNotify notifyClient) {
        if (_engineNotifyClients != null) {
            _engineNotifyClients.remove(notifyClient);
        }
    }

    public static int setParamValue(String slotUniqueID, String paramID, ParamValue paramValue) {
        return SetParamValue(slotUniqueID, paramID, paramValue);
    }

    public static ParamValue getParamValue(String slotUniqueID, String paramID, ParamValue.ValueType valueType) {
        // Only the enum's ordinal crosses to native code, so the native side depends on the
        // declaration order of ParamValue.ValueType; for example, intType is passed as 1.
        return GetParamValue(slotUniqueID, paramID, valueType.ordinal());
    }

    public static int exportDeviceTone(int slot, String toneName) {
        return ExportDeviceTone(slot, toneName);
    }

    public static int importDeviceTone(int slot, String toneName) {
        return ImportDeviceTone(slot, toneName);
    }

    public static int exportImpulseResponse(int slot, String IRName) {
        return ExportImpulseResponse(slot, IRName);
    }

    public static int importImpulseResponse(int slot, String IRName) {
        return ImportImpulseResponse(slot, IRName);
    }

    public static int setPresetNameAtDeviceIndex(int slot, String newName) {
        return SetPresetNameAtDeviceIndex(slot, newName);
    }

    public static int setIRNameAtIndex(int slot, String newName) {
        return SetIRNameAtIndex(slot, newName);
    }

    public static int reorderDevicePreset(int indexToMove, int newIndex) {
        return ReorderDevicePreset(indexToMove, newIndex);
    }

    public static int logIn(String email, String password) {
        return LogIn(email, password);
    }

    public static int createAccount(String currentEmail, String newEmail, String displayName, String password, boolean resetOnFailure)
    {
        return CreateAccount(currentEmail, newEmail, displayName, password, resetOnFailure);
    }

    public static int resetPassword(String currentEmail, String newPassword) {
        return ResetPassword(currentEmail, newPassword);
    }

    public static HashMap<Object, Object> connect(int flags, int notifyFlags, int notifyModelNameListLength, int midiInListLength, int midiOutListLength, int midiThruListLength) {
        // Returns whatever map the native Connect builds. Keys and values are untyped Objects, so
        // callers must know the native layout.
        return Connect(flags, notifyFlags, notifyModelNameListLength, midiInListLength, midiOutListLength, midiThruListLength);

    }
    public static int disconnect() {
        return Disconnect();
    }

    /**
     * The delegates are typed as Object, so the Java compiler does not check which methods the
     * native side expects them to have.
     */
    public static void setMidiDelegate(Object midiDelegate) { SetMidiDelegate(midiDelegate); };
    public static int midiInStreamData(int deviceSlotID, byte[] data) { return MidiInStreamData(deviceSlotID, data); }

    public static void setLogDelegate(Object logDelegate) { SetLogDelegate(logDelegate); };
    public static void setNotificationDelegate(Object notificationDelegate) { SetNotificationDelegate(notificationDelegate); };

    public static int switchDeviceToFirmwareUpdateMode() { return SwitchDeviceToFirmwareUpdateMode(); };
    public static int startFirmwareUpdate(byte[] buffer) { return StartFirmwareUpdate(buffer); };

    public static void paramValueCallback(String slotUniqueId, String paramId, ParamValue val, boolean isResponse) {
        if (_engineNotifyClients != null) {
            // Iterating over an array snapshot lets a client register or unregister during its own
            // callback without disturbing this loop.
            for (APIV3EngineNotify notify : _engineNotifyClients.toArray(new APIV3EngineNotify[0])) {
                notify.setParamValueCallback(slotUniqueId, paramId, val, isResponse);
            }
        }
    }

    /**
     * Each native signature must match the corresponding export in native-lib, or the call fails
     * at runtime with an UnsatisfiedLinkError.
     */
    private static native int Create();
    private static native int DestroyInitiate();
    private static native int DestroyFinalize();
    private static native int Initialize(String resourcesPath, String resourcesVersionString);
    private static native int SetParamValue(String slotUniqueID, String paramID, ParamValue paramValue);
    private static native ParamValue GetParamValue(String slotUniqueID, String paramID, int valueType);
    private static native int ExportDeviceTone(int slot, String toneName);
    private static native int ImportDeviceTone(int slot, String toneName);
    private static native int ExportImpulseResponse(int slot, String toneName);
    private static native int ImportImpulseResponse(int slot, String toneName);
    private static native int SetPresetNameAtDeviceIndex(int slot, String newName);
    private static native int SetIRNameAtIndex(int slot, String newName);
    private static native int ReorderDevicePreset(int indexToMove, int newIndex);
    private static native int LogIn(String email, String password);
    private static native int CreateAccount(String currentEmail, String newEmail, String displayName, String password, boolean resetOnFailure);
    private static native int ResetPassword(String currentEmail, String newPassword);
    private static native HashMap<Object, Object> Connect(int flags, int notifyFlags, int notifyModelNameListLength, int midiInListLength, int midiOutListLength, int midiThruListLength);
    private static native int Disconnect();
    private static native void SetMidiDelegate(Object midiDelegate);
    private static native int MidiInStreamData(int deviceSlotID, byte[] data);
    private static native void SetLogDelegate(Object log);
    private static native void SetNotificationDelegate(Object notifier);
    private static native int SwitchDeviceToFirmwareUpdateMode();
    private static native int StartFirmwareUpdate(byte[] buffer);
}
