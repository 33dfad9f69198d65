/*
 * Holds string constants only: group IDs, the param IDs used within those groups, the keys of the
 * maps some params carry as values, and the type strings stored under the MIDI assignment type
 * keys. IDs are compared as strings, for example with equals in MidiControlManager, so no two
 * constants may share a value. Making each value equal to its constant's name keeps them apart.
 * The fields are static and read without an instance.
 */
package com.galdaria.androidcommon.engineInterface;

/*
    The group and param IDs shared by the app and the engine, and the keys of the map values
    that some of the params carry. Each value is the name of its constant.
*/

public final class EngineInterfaceParamIDs {

    // Group IDs
    public static final String systemState = "systemState";
    /**
     * MidiControlManager sends its assign-mode state, its offers and its assignment notices under
     * this group. It uses sendParamValueAppSideExclusive for them rather than setParamValue.
     */
    public static final String appSideExclusive = "appSideExclusive";
    public static final String deviceCommand = "deviceCommand";
    public static final String cloud = "cloud";
    /**
     * Group of the meta params; currentPresetName below is the only one listed.
     */
    public static final String meta = "meta";

    // systemState params
    public static final String engineInterfaceConnectedToDevice = "engineInterfaceConnectedToDevice";
    public static final String deviceSyncStarted = "deviceSyncStarted";
    public static final String syncingDevicePresets = "syncingDevicePresets";
    public static final String deviceSyncCompleted = "deviceSyncCompleted";
    public static final String deviceOfflineSyncCompleted = "deviceOfflineSyncCompleted";
    public static final String engineProgress = "engineProgress";
    public static final String firmwareUpdateStarted = "firmwareUpdateStarted";
    public static final String firmwareUpdateFailed = "firmwareUpdateFailed";
    public static final String firmwareUpdateCompleted = "firmwareUpdateCompleted";
    public static final String tunerModeActiveState = "tunerModeActiveState";
    public static final String presetWillChange = "presetWillChange";
    public static final String presetDidChange = "presetDidChange";
    public static final String currentDeviceID = "currentDeviceID";
    public static final String lastConnectedDeviceID = "lastConnectedDeviceID";
    public static final String currentDeviceName = "currentDeviceName";
    public static final String currentDeviceFlashFirmwareVersion = "currentDeviceFlashFirmwareVersion";
    public static final String currentDeviceFlashFirmwareVersionString = "currentDeviceFlashFirmwareVersionString";
    public static final String currentDevice_LatestAvailableFirmwareVersion = "currentDevice_LatestAvailableFirmwareVersion";
    /**
     * The TransportType enum lists its constants in the order of this param's values 0 to 5.
     */
    public static final String deviceConnectionTransportType = "deviceConnectionTransportType";
    public static final String loginStatus = "loginStatus";
    public static final String loggedInUserName = "loggedInUserName";
    /**
     * MidiControlManager writes an int here, under the systemState group, to select a device
     * preset. It does so when an assigned program change arrives or when a preset-index CC reaches
     * the switch threshold.
     */
    public static final String currentDevicePresetIndex = "currentDevicePresetIndex";
    public static final String currentPresetDirtyState = "currentPresetDirtyState";
    public static final String devicePresetData = "devicePresetData";
    /**
     * The devicePresetData_ constants are keys inside the map value of devicePresetData, not param
     * IDs of their own.
     */
    public static final String devicePresetData_namesListKey = "devicePresetData_namesListKey";
    public static final String devicePresetData_colorIndicesKey = "devicePresetData_colorIndicesKey";
    public static final String impulseResponseData = "impulseResponseData";
    /**
     * A key inside the map value of impulseResponseData. Its suffix is NamesListKey with a capital
     * N, while devicePresetData uses namesListKey, and keys match only as exact strings.
     */
    public static final String impulseResponseData_NamesListKey = "impulseResponseData_NamesListKey";
    public static final String tempo = "tempo";
    public static final String cabinetTuning = "cabinetTuning";
    public static final String deviceGlobalEQMode = "deviceGlobalEQMode";
    public static final String deviceGuitarInputGain = "deviceGuitarInputGain";
    public static final String wirelessMode = "wirelessMode";
    public static final String wirelessChannel = "wirelessChannel";
    public static final String wirelessTransmitterNeedsUpdate = "wirelessTransmitterNeedsUpdate";
    public static final String deviceBatteryLevel = "deviceBatteryLevel";
    public static final String dIModeActive = "dIModeActive";
    public static final String ecoRecharge = "ecoRecharge";
    public static final String deviceFrontLight = "deviceFrontLight";

    // Graph slot params
    public static final String graphSlot_AssetEngineID = "graphSlot_AssetEngineID";
    public static final String graphSlot_EnabledState = "graphSlot_EnabledState";
    public static final String speakerSimulatorAsset = "speakerSimulatorAsset";

    // meta params
    public static final String currentPresetName = "currentPresetName";

    // deviceCommand params
    public static final String loadPresetFromPath = "loadPresetFromPath";
    public static final String savePresetToPath = "savePresetToPath";
    public static final String saveCurrentPresetToDeviceAtIndex = "saveCurrentPresetToDeviceAtIndex";
    public static final String saveDeviceArchiveToPath = "saveDeviceArchiveToPath";
    public static final String restoreDeviceWithArchiveFromPath = "restoreDeviceWithArchiveFromPath";

    // Params handled by ParamValueServer.setParamValue, and the keys of their map values
    public static final String exportPresetFromDeviceAtIndex = "exportPresetFromDeviceAtIndex";
    /**
     * Each command in this section is followed by the keys its map value uses. Each key is named
     * with the command's ID plus a suffix.
     */
    public static final String exportPresetFromDeviceAtIndex_FilePathKey = "exportPresetFromDeviceAtIndex_FilePathKey";
    public static final String exportPresetFromDeviceAtIndex_IndexKey = "exportPresetFromDeviceAtIndex_IndexKey";
    public static final String importPresetToDeviceAtIndex = "importPresetToDeviceAtIndex";
    public static final String importPresetToDeviceAtIndex_FilePathKey = "importPresetToDeviceAtIndex_FilePathKey";
    public static final String importPresetToDeviceAtIndex_IndexKey = "importPresetToDeviceAtIndex_IndexKey";
    public static final String exportImpulseResponseFromDeviceAtIndex = "exportImpulseResponseFromDeviceAtIndex";
    public static final String exportImpulseResponseFromDeviceAtIndex_FilePathKey = "exportImpulseResponseFromDeviceAtIndex_FilePathKey";
    public static final String exportImpulseResponseFromDeviceAtIndex_IndexKey = "exportImpulseResponseFromDeviceAtIndex_IndexKey";
    public static final String importImpulseResponseToDeviceAtIndex = "importImpulseResponseToDeviceAtIndex";
    public static final String importImpulseResponseToDeviceAtIndex_FilePathKey = "importImpulseResponseToDeviceAtIndex_FilePathKey";
    public static final String importImpulseResponseToDeviceAtIndex_IndexKey = "importImpulseResponseToDeviceAtIndex_IndexKey";
    public static final String setDevicePresetNameAtIndex = "setDevicePresetNameAtIndex";
    public static final String setDevicePresetNameAtIndex_IndexKey = "setDevicePresetNameAtIndex_IndexKey";
    public static final String setDevicePresetNameAtIndex_NameKey = "setDevicePresetNameAtIndex_NameKey";
    public static final String moveDevicePreset = "moveDevicePreset";
    public static final String moveDevicePreset_DestinationIndexKey = "moveDevicePreset_DestinationIndexKey";
    public static final String moveDevicePreset_SourceIndexKey = "moveDevicePreset_SourceIndexKey";
    public static final String setDeviceImpulseResponseNameAtIndex = "setDeviceImpulseResponseNameAtIndex";
    public static final String setDeviceImpulseResponseNameAtIndex_IndexKey = "setDeviceImpulseResponseNameAtIndex_IndexKey";
    public static final String setDeviceImpulseResponseNameAtIndex_NameKey = "setDeviceImpulseResponseNameAtIndex_NameKey";
    public static final String performLogin = "performLogin";
    public static final String performLogin_PasswordKey = "performLogin_PasswordKey";
    public static final String performLogin_UserNameKey = "performLogin_UserNameKey";
    public static final String createUserAccount = "createUserAccount";
    public static final String createUserAccount_EMailAddressKey = "createUserAccount_EMailAddressKey";
    public static final String createUserAccount_PasswordConfirmationKey = "createUserAccount_PasswordConfirmationKey";
    public static final String createUserAccount_PasswordKey = "createUserAccount_PasswordKey";
    public static final String createUserAccount_ReceivePromosKey = "createUserAccount_ReceivePromosKey";
    public static final String createUserAccount_UserNameKey = "createUserAccount_UserNameKey";
    public static final String resetAccountPassword = "resetAccountPassword";
    public static final String resetAccountPassword_EMailAddressKey = "resetAccountPassword_EMailAddressKey";
    public static final String resetAccountPassword_UserNameKey = "resetAccountPassword_UserNameKey";

    // appSideExclusive params
    public static final String midiAssignModeActive = "midiAssignModeActive";
    /**
     * Sent with the received controller number as an int value, but only while MIDI assign mode is
     * on.
     */
    public static final String midiContinuousControllerAvailableForAssignment = "midiContinuousControllerAvailableForAssignment";
    /**
     * Sent with the received program number as an int value, but only while MIDI assign mode is
     * on.
     */
    public static final String midiProgramChangeAvailableForAssignment = "midiProgramChangeAvailableForAssignment";
    /**
     * Carries a map keyed by the midiAssignmentMade_ constants below. A key is present only when
     * its field is set.
     */
    public static final String midiAssignmentMade = "midiAssignmentMade";
    /**
     * Carries a map keyed by the midiAssignmentRemoved_ constants. The map is built from the
     * lookup arguments, so it never holds a channel or a controller number.
     */
    public static final String midiAssignmentRemoved = "midiAssignmentRemoved";
    public static final String tapTempoPressMidiTriggered = "tapTempoPressMidiTriggered";

    // Keys of the midiAssignmentMade and midiAssignmentRemoved map values
    public static final String midiAssignmentMade_TypeKey = "midiAssignmentMade_TypeKey";
    /**
     * The group ID key appears only when the assignment's group ID is not null; the param ID key
     * appears only when its param ID is not null.
     */
    public static final String midiAssignmentMade_GroupIDKey = "midiAssignmentMade_GroupIDKey";
    public static final String midiAssignmentMade_ParamIDKey = "midiAssignmentMade_ParamIDKey";
    /**
     * Always present in a midiAssignmentMade map, as an int.
     */
    public static final String midiAssignmentMade_ChannelKey = "midiAssignmentMade_ChannelKey";
    /**
     * Present only when the CC number is 0 or more, so program change assignments leave it out;
     * the program change number key follows the reverse rule.
     */
    public static final String midiAssignmentMade_CCNumberKey = "midiAssignmentMade_CCNumberKey";
    /**
     * Present only when the index is 0 or more. Assignments not made for a preset index keep -1
     * and leave it out.
     */
    public static final String midiAssignmentMade_DevicePresetIndexKey = "midiAssignmentMade_DevicePresetIndexKey";
    public static final String midiAssignmentMade_ProgramChangeNumberKey = "midiAssignmentMade_ProgramChangeNumberKey";
    /**
     * The removal map always holds the type. Its group, param and preset index keys follow the
     * same not-null and not-negative rules as for midiAssignmentMade.
     */
    public static final String midiAssignmentRemoved_TypeKey = "midiAssignmentRemoved_TypeKey";
    public static final String midiAssignmentRemoved_GroupIDKey = "midiAssignmentRemoved_GroupIDKey";
    public static final String midiAssignmentRemoved_ParamIDKey = "midiAssignmentRemoved_ParamIDKey";
    public static final String midiAssignmentRemoved_DevicePresetIndexKey = "midiAssignmentRemoved_DevicePresetIndexKey";

    // Values of the midiAssignment*_TypeKey entries
    public static final String midiAssignmentType_DeviceSpecific = "midiAssignmentType_DeviceSpecific";
    /**
     * A CC with this type is scaled linearly from 0-127 onto the assignment's minimum to maximum
     * engine value.
     */
    public static final String midiAssignmentType_AssetParam = "midiAssignmentType_AssetParam";
    /**
     * A CC with this type picks one asset of the assignment's category, splitting 0-127 evenly
     * over the category's assets.
     */
    public static final String midiAssignmentType_Asset = "midiAssignmentType_Asset";
    /**
     * Used for CC assignments, which select the preset once the value reaches 64, and for program
     * change assignments, which select it on any match.
     */
    public static final String midiAssignmentType_DevicePresetIndex = "midiAssignmentType_DevicePresetIndex";
}
