/*
 * Reads system-state values from the engine through the shared ParamValueServer and turns them
 * into plain Kotlin values for the rest of the app. Each accessor asks for one parameter ID under
 * systemState, naming the ValueType it expects. It reads the matching field (b, i or s) only when
 * the returned ParamValue is non-null and carries that same type. Otherwise it logs a debug
 * message and returns a fixed fallback: false, 0, an empty string, TransportType.none or
 * LoginStatus.notLoggedIn. Nothing is cached between calls, so every call queries the server
 * afresh and the accessors can be called in any order.
 */
package com.galdaria.androidcommon.utilities

import android.util.Log

import com.galdaria.androidcommon.app.LoginStatus
import com.galdaria.androidcommon.app.TransportType
import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs
import com.galdaria.androidcommon.engineInterface.ParamValueServer
import com.galdaria.jni.ParamValue

class EngineInterfaceUtils {

    /**
     * The companion object lets callers use these accessors as
     * EngineInterfaceUtils.isConnectedToDevice() and so on, with no instance of the class.
     */
    companion object {
        private val classIdentifier = "EngineInterfaceUtils"

        fun isConnectedToDevice(): Boolean {

            // The type check below is done even though the expected type is passed here, so a
            // value that comes back with another type is handled the same way as a missing one.
            val engineIsConnectedToDevice = ParamValueServer.sharedInstance().getEngineValue(
                EngineInterfaceParamIDs.systemState,
                EngineInterfaceParamIDs.engineInterfaceConnectedToDevice,
                ParamValue.ValueType.boolType
            )
            // Only the b field is read for a bool value, which is why the type must match before
            // it is touched.
            if (engineIsConnectedToDevice !=null && engineIsConnectedToDevice.type == ParamValue.ValueType.boolType) {
                return engineIsConnectedToDevice.b
            } else {
                Log.d(
                    classIdentifier,
                    "!!!EngineInterfaceUtils.isConnectedToDevice: engine returned null or the wrong value type. Returning false!!!"
                )
            }
            
            // This line is reached only when the check above fails, because the success branch has
            // already returned.
            return false
        }

        /**
         * Returns the current device's ID as reported by the engine. The fallback 0 comes back as
         * an ordinary Int, so the return value alone does not tell a caller whether 0 was actually
         * reported.
         */
        fun getConnectedDeviceID(): Int {
            val connectedDeviceID = ParamValueServer.sharedInstance().getEngineValue(
                EngineInterfaceParamIDs.systemState,
                EngineInterfaceParamIDs.currentDeviceID,
                ParamValue.ValueType.intType
            )
            if (connectedDeviceID != null && connectedDeviceID.type == ParamValue.ValueType.intType) {
                return connectedDeviceID.i
            } else {
                Log.d(
                    classIdentifier,
                    "!!!EngineInterfaceUtils.getConnectedDeviceID: engine returned null or the wrong value type. Returning 0!!!"
                )
            }
            return 0
        }

        /**
         * Reads a separate parameter from currentDeviceID. It follows the same null and type rules
         * and falls back to 0.
         */
        fun getLastConnectedDeviceID(): Int {
            val lastConnectedDeviceID = ParamValueServer.sharedInstance().getEngineValue(
                EngineInterfaceParamIDs.systemState,
                EngineInterfaceParamIDs.lastConnectedDeviceID,
                ParamValue.ValueType.intType
            )
            if (lastConnectedDeviceID != null && lastConnectedDeviceID.type == ParamValue.ValueType.intType) {
                return lastConnectedDeviceID.i
            } else {
                Log.d(
                    classIdentifier,
                    "!!!EngineInterfaceUtils.getLastConnectedDeviceID: engine returned null or the wrong value type. Returning 0!!!"
                )
            }
            return 0
        }

        /**
         * Returns the current device name, or an empty string when the value is missing or is not
         * a string.
         */
        fun getConnectedDeviceName(): String {
            val deviceName = ParamValueServer.sharedInstance().getEngineValue(
                EngineInterfaceParamIDs.systemState,
                EngineInterfaceParamIDs.currentDeviceName,
                ParamValue.ValueType.stringType
            )
            if (deviceName != null && deviceName.type == ParamValue.ValueType.stringType) {
                return deviceName.s
            } else {
                Log.d(
                    classIdentifier,
                    "!!!EngineInterfaceUtils.getConnectedDeviceName: engine returned null or the wrong value type. Returning empty string!!!"
                )
            }
            return ""
        }

        /**
         * Returns the firmware version in string form, from a different parameter than the Int
         * version read by getConnectedDeviceFirmwareVersion. The two are fetched independently, so
         * they are not read in one consistent snapshot.
         */
        fun getConnectedDeviceFirmwareVersionString(): String {
            val firmwareVersionString = ParamValueServer.sharedInstance().getEngineValue(
                EngineInterfaceParamIDs.systemState,
                EngineInterfaceParamIDs.currentDeviceFlashFirmwareVersionString,
                ParamValue.ValueType.stringType
            )
            if (firmwareVersionString != null && firmwareVersionString.type == ParamValue.ValueType.stringType) {
                return firmwareVersionString.s
            } else {
                Log.d(
                    classIdentifier,
                    "!!!EngineInterfaceUtils.getConnectedDeviceFirmwareVersionString: engine returned null or the wrong value type. Returning empty string!!!"
                )
            }
            return ""
        }

        /**
         * Returns the firmware version as an Int, or 0 when it cannot be read.
         */
        fun getConnectedDeviceFirmwareVersion(): Int {
            val firmwareVersion = ParamValueServer.sharedInstance().getEngineValue(
                EngineInterfaceParamIDs.systemState,
                EngineInterfaceParamIDs.currentDeviceFlashFirmwareVersion,
                ParamValue.ValueType.intType
            )
            if (firmwareVersion != null && firmwareVersion.type == ParamValue.ValueType.intType) {
                return firmwareVersion.i
            } else {
                Log.d(
                    classIdentifier,
                    "!!!EngineInterfaceUtils.getConnectedDeviceFirmwareVersion: engine returned null or the wrong value type. Returning 0!!!"
                )
            }
            return 0
        }

        /**
         * Returns the latest available firmware version. The fallback is 0, the same as
         * getConnectedDeviceFirmwareVersion, so a caller comparing the two will see them as equal
         * when both reads fail.
         */
        fun getLatestAvailableFirmwareVersion(): Int {
            val latestAvailableFirmwareVersion = ParamValueServer.sharedInstance().getEngineValue(
                EngineInterfaceParamIDs.systemState,
                EngineInterfaceParamIDs.currentDevice_LatestAvailableFirmwareVersion,
                ParamValue.ValueType.intType
            )
            if (latestAvailableFirmwareVersion != null && latestAvailableFirmwareVersion.type == ParamValue.ValueType.intType) {
                return latestAvailableFirmwareVersion.i
            } else {
                Log.d(
                    classIdentifier,
                    "!!!EngineInterfaceUtils.getLatestAvailableFirmwareVersion: engine returned null or the wrong value type. Returning 0!!!"
                )
            }
            return 0
        }

        /**
         * Maps the engine's integer transport code to a TransportType, using the numbering written
         * out in the when below.
         */
        fun getDeviceConnectionTransportType(): TransportType {
            val transportType = ParamValueServer.sharedInstance().getEngineValue(
                EngineInterfaceParamIDs.systemState,
                EngineInterfaceParamIDs.deviceConnectionTransportType,
                ParamValue.ValueType.intType
            )
            if (transportType != null && transportType.type == ParamValue.ValueType.intType) {
                // The codes 0 through 4 each select one transport. For example, 3 yields
                // bluetoothLE.
                return when (transportType.i) {
                    0 -> {
                        TransportType.uSB
                    }
                    1 -> {
                        TransportType.wiFi
                    }
                    2 -> {
                        TransportType.bluetooth
                    }
                    3 -> {
                        TransportType.bluetoothLE
                    }
                    4 -> {
                        TransportType.ethernet
                    }
                    else -> {
                        // Any Int outside 0..4 gives none without logging, so an unknown code
                        // looks the same as a failed read.
                        TransportType.none
                    }
                }
            } else {
                Log.d(
                    classIdentifier,
                    "!!!EngineInterfaceUtils.getDeviceConnectionTransportType: engine returned null or the wrong value type. Returning TransportType.none!!!"
                )
            }
            return TransportType.none
        }

        /**
         * Maps the engine's integer login code to a LoginStatus.
         */
        fun getLoginStatus(): LoginStatus {
            val loginStatus = ParamValueServer.sharedInstance().getEngineValue(
                EngineInterfaceParamIDs.systemState,
                EngineInterfaceParamIDs.loginStatus,
                ParamValue.ValueType.intType
            )
            if (loginStatus != null && loginStatus.type == ParamValue.ValueType.intType) {
                // Only 1 and 2 have their own branches. Every other Int, including 0 and
                // negatives, falls through to notLoggedIn.
                return when (loginStatus.i) {
                    1 -> {
                        LoginStatus.loggedIn
                    }
                    2 -> {
                        LoginStatus.attemptingLogin
                    }
                    else -> {
                        // An unrecognised code is reported as notLoggedIn without a log message,
                        // unlike a null or mistyped value.
                        LoginStatus.notLoggedIn
                    }
                }
            } else {
                Log.d(
                    classIdentifier,
                    "!!!EngineInterfaceUtils.getLoginStatus: engine returned null or the wrong value type. Returning LoginStatus.notLoggedIn!!!"
                )
            }
            return LoginStatus.notLoggedIn
        }

        /**
         * Returns the logged-in user's name, or an empty string when the value is missing or is
         * not a string.
         */
        fun getCurrentUserName(): String {
            val userName = ParamValueServer.sharedInstance().getEngineValue(
                EngineInterfaceParamIDs.systemState,
                EngineInterfaceParamIDs.loggedInUserName,
                ParamValue.ValueType.stringType
            )
            if (userName != null && userName.type == ParamValue.ValueType.stringType) {
                return userName.s
            } else {
                Log.d(
                    classIdentifier,
                    "!!!EngineInterfaceUtils.getCurrentUserName: engine returned null or the wrong value type. Returning empty string!!!"
                )
            }
            return ""
        }

        /**
         * Returns the tuner mode state, with the same bool check and false fallback as
         * isConnectedToDevice.
         */
        fun tunerModeIsActive(): Boolean {
            val tunerModeIsActive = ParamValueServer.sharedInstance().getEngineValue(
                EngineInterfaceParamIDs.systemState,
                EngineInterfaceParamIDs.tunerModeActiveState,
                ParamValue.ValueType.boolType
            )
            if (tunerModeIsActive !=null && tunerModeIsActive.type == ParamValue.ValueType.boolType) {
                return tunerModeIsActive.b
            } else {
                Log.d(
                    classIdentifier,
                    "!!!EngineInterfaceUtils.tunerModeIsActive: engine returned null or the wrong value type. Returning false!!!"
                )
            }

            return false
        }
    }
}
