package com.galdaria.thrdevice;

import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs;
import com.galdaria.jni.ParamValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
    Stands in for the THR-II amp, and with ShadowAPIV3EngineInterface for the native engine.

    It keeps the amp's state: its model (a ProductIDs value) and firmware version (x 100), its five
    presets with their colour indices, the preset it plays and its edit buffer, its system settings,
    tuner, battery and transmitter state, and its list of impulse responses. The engine stand-in
    creates it at its first Initialize, and anew at one where thr.model or thr.firmware names another (settings:
    see ShadowAPIV3EngineInterface), and reads and writes that state directly.

    What passes over MIDI are the system exclusive messages a transport (BLE, USB) carries between
    the engine and the amp: a transport hands receive() the bytes the engine sent and carries the
    answer back to APIV3EngineInterface.midiInStreamData.
*/

public class ThrAmp {
    // The MIDI device inquiry and the start of the amp's reply to it: manufacturer 00 21 1D, family 01 33
    static final byte[] kDeviceInquiry = {(byte) 0xF0, 0x7E, 0x7F, 0x06, 0x01, (byte) 0xF7};
    static final byte[] kDeviceInquiryReplyHeader = {(byte) 0xF0, 0x7E, 0x7F, 0x06, 0x02, 0x00, 0x21, 0x1D, 0x01, 0x33};

    // The amp's own messages: this header, a command byte (byte 10, which BtleMidiController reads), F7
    static final byte[] kCommandHeader = {(byte) 0xF0, 0x00, 0x21, 0x1D, 0x01, 0x33, 0x00, 0x00, 0x00, 0x00};
    static final byte kFirmwareUpdateModeCommand = 0x15;

    static ThrAmp _instance = null;

    final int productID;
    final int firmwareVersion;
    final List<ThrPreset> presets;
    final List<Integer> colorIndices = new ArrayList<Integer>();
    int presetIndex;
    ThrPreset editBuffer;
    final ThrPreset settings = new ThrPreset();
    boolean tunerModeActive = false;
    int batteryLevel = 3;
    int transmitterNeedsUpdate = 0;
    final List<String> impulseResponseNames = new ArrayList<String>();
    final List<byte[]> impulseResponses = new ArrayList<byte[]>();

    // Set by the firmware update mode command, cleared once an image is flashed; a transport
    // re-attaches the amp when it changes, as the amp restarts
    public volatile boolean firmwareUpdateMode = false;

    ThrAmp(int productID, int firmwareVersion, List<ThrPreset> presets) {
        this.productID = productID;
        this.firmwareVersion = firmwareVersion;
        this.presets = presets;
        for (int i = 0; i < presets.size(); i++) {
            colorIndices.add(i);
        }
        selectPreset(0);

        // The factory system settings, with the system outputs' knobs of the asset systemAudioOutputs
        String system = EngineInterfaceParamIDs.systemState;
        settings.put(system, EngineInterfaceParamIDs.graphSlot_AssetEngineID, new ParamValue("systemAudioOutputs"));
        settings.put(system, "usbOutAudioMix", new ParamValue(0.5f));
        settings.put(system, "lineOutAudioMix", new ParamValue(0.5f));
        settings.put(system, EngineInterfaceParamIDs.tempo, new ParamValue(500.f));
        settings.put(system, EngineInterfaceParamIDs.wirelessMode, new ParamValue(0));
        settings.put(system, EngineInterfaceParamIDs.wirelessChannel, new ParamValue(0));
        settings.put(system, EngineInterfaceParamIDs.cabinetTuning, new ParamValue(0));
        settings.put(system, EngineInterfaceParamIDs.deviceGuitarInputGain, new ParamValue(0));
        settings.put(system, EngineInterfaceParamIDs.deviceGlobalEQMode, new ParamValue(0));
        settings.put(system, EngineInterfaceParamIDs.dIModeActive, new ParamValue(false));
        settings.put(system, EngineInterfaceParamIDs.ecoRecharge, new ParamValue(0));
        settings.put(system, EngineInterfaceParamIDs.deviceFrontLight, new ParamValue(127));
    }

    // The amp the engine stand-in created, or null before its first Initialize
    public static ThrAmp sharedInstance() {
        return _instance;
    }

    void selectPreset(int index) {
        presetIndex = index;
        editBuffer = presets.get(index).copy();
    }

    // Answers a system exclusive message from the engine: the amp's reply, or null when it has none
    public byte[] receive(byte[] message) {
        if (Arrays.equals(message, kDeviceInquiry) && !firmwareUpdateMode) {
            // version = byte 15 << 4 | byte 14 (BtleMidiController.MyReceiver); model = byte 11 << 16 | byte 10
            byte[] reply = Arrays.copyOf(kDeviceInquiryReplyHeader, 17);
            reply[10] = (byte) (productID & 0x7F);
            reply[11] = (byte) ((productID >> 16) & 0x7F);
            reply[14] = (byte) (firmwareVersion & 0x0F);
            reply[15] = (byte) ((firmwareVersion >> 4) & 0x7F);
            reply[16] = (byte) 0xF7;
            return reply;
        }
        if (isCommand(message, kFirmwareUpdateModeCommand)) {
            firmwareUpdateMode = true;
            return message.clone();
        }
        return null;
    }

    static byte[] command(byte command) {
        byte[] message = Arrays.copyOf(kCommandHeader, kCommandHeader.length + 2);
        message[kCommandHeader.length] = command;
        message[kCommandHeader.length + 1] = (byte) 0xF7;
        return message;
    }

    static boolean isCommand(byte[] message, byte command) {
        return Arrays.equals(message, command(command));
    }
}
