package com.galdaria.thrremote;

import android.content.Context;

import com.galdaria.androidcommon.engineInterface.BtleMidiController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Devices are keyed by Bluetooth address. getDevices() returns them in HashMap order, and the
 * adapter's row positions follow that order, so adding an entry can move existing rows.
 */
public class BleMidiDeviceList {

    public static final String FILTER_DELIMITER = ",";

    /**
     * Empty arrays mean every name is included and none is excluded. setInclusionFilters() leaves
     * them that way.
     */
    private String _inclusionFilters[] = new String[0];
    private String _exclusionFilters[] = new String[0];

    private int _thrDeviceCount = 0;    //  Number of devices in list with name equal LE_THRII.

    // Key: deviceAddr
    private HashMap<String, BleMidiDeviceInfo> _deviceMap;

    // ################
    // BleMidiDeviceList.BleMidiDeviceInfo class
    // ################

    public static class BleMidiDeviceInfo
    {
        // ======== Members
        private final String                            _bluetoothName;
        private final String                            _bluetoothAddress;
        private       boolean                           _showProgress   = false;
        private       boolean                           _enableButton   = true;
        private       String                            _buttonText;
        private       BtleMidiController.MidiDeviceState _midiDeviceState = BtleMidiController.MidiDeviceState.MIDI_DEVICE_STATE_DISCONNECTED;

        // ======== Constructor
        public BleMidiDeviceInfo( String bluetoothName, String bluetoothAddress, Context context )
        {
            // ### Set values.
            _bluetoothName = bluetoothName;
            _bluetoothAddress = bluetoothAddress;
            // Without a context the button text stays null until setAttributes() supplies one.
            if (context != null) {
                _buttonText = context.getString(R.string.ble_device_selection_activity_button_connect);
            }
        }

        // ========
        // State
        // ========
        public void setMidiDeviceState( BtleMidiController.MidiDeviceState midiDeviceState )
        {
            // ### Set value.
            _midiDeviceState = midiDeviceState;
        }

        public BtleMidiController.MidiDeviceState getMidiDeviceState()
        {
            // ### Return result.
            return _midiDeviceState;
        }

        // ========
        // Progress
        // ========
        public void setShowProgress( boolean showProgress )
        {
            // ### Set value.
            _showProgress = showProgress;
        }

        public boolean getShowProgress()
        {
            // ### Return result.
            return _showProgress;
        }

        /**
         * @return the Bluetooth advertised local name.
         */
        public String getBluetoothName()
        {
            // ### Return result.
            return _bluetoothName;
        }

        public String getBluetoothAddress()
        {
            return _bluetoothAddress;
        }

        /**
         * Overwritten by each open or connect status. The adapter ignores these values while the
         * state is connected.
         */
        public void setAttributes(boolean enableButton, String buttonText, boolean showProgress ) {
            _enableButton = enableButton;
            _buttonText = buttonText;
            _showProgress = showProgress;
        }

        public boolean getEnableButton() {
            return _enableButton;
        }

        public String getButtonText() {
            return _buttonText;
        }
    }

    // ################
    // BleMidiDeviceList
    // ################

    public BleMidiDeviceList()
    {
        _deviceMap = new HashMap<>();
    }

    /**
     * Add the specified device entry name and address. If a device with that address already exists, this entry is not added.
     * If the inclusion filters have been set, the name of the device will be matched against the inclusion filters, and if it doesn't match, the entry is not added.
     * @return true if the entry was added.
     */
    public boolean addDeviceEntry(BleMidiDeviceInfo deviceInfo)
    {

        // A null name is always rejected. applyInclusionFilters() returns the name itself, and
        // null is its "filtered out" signal. So every stored entry has a non-null name.
        boolean result = false;
        //  Determine whether device name is compatible with any inclusion and exclusion filters.
        String deviceName = deviceInfo.getBluetoothName();
        String revisedDeviceName = applyInclusionFilters(deviceName);
        String notExcludedName   = applyExclusionFilters(revisedDeviceName);
        // On a duplicate address the first entry is kept, including its connected state, and the
        // new one is dropped.
        if (revisedDeviceName != null && notExcludedName!= null && !_deviceMap.containsKey(deviceInfo.getBluetoothAddress())) {
            result = true;
            // Exact, case-sensitive match. The count decides whether the adapter shows addresses
            // for these devices.
            if (deviceInfo.getBluetoothName().equals("LE_THRII")) {
                ++_thrDeviceCount;
            }
            _deviceMap.put(deviceInfo.getBluetoothAddress(), deviceInfo);
        }
        return result;
    }

    /**
     * Remove the specified device from the list, if found.
     * @param deviceAddr  The address of the device to be removed and disregarded.
     */
    public void removeDevice(String deviceAddr)
    {
        // An unknown address leaves the count and the map unchanged.
        BleMidiDeviceInfo deviceInfo = _deviceMap.get(deviceAddr);
        if (deviceInfo != null) {
            if (deviceInfo.getBluetoothName().equals("LE_THRII")) {
                --_thrDeviceCount;
            }
        }
        _deviceMap.remove(deviceAddr);
    }

    /**
     * Returns the list of devices.
     * @return The list of devices as an ArrayList.
     */
    public ArrayList<BleMidiDeviceInfo> getDevices()
    {
        // A fresh list is built on each call. Positions agree between calls only while the map is
        // not changed.
        ArrayList<BleMidiDeviceInfo> deviceList = new ArrayList<>();
        Set<HashMap.Entry<String,BleMidiDeviceInfo>> set = _deviceMap.entrySet();
        for (Map.Entry<String,BleMidiDeviceInfo> entry: set) {
            deviceList.add(entry.getValue());
        }
        return deviceList;
    }

    /**
     * Applies the inclusion filters to the device name to determine whether to include this or not.
     *
     * @param deviceName the device name found during a BLE scan.
     * @return the name, if it passes inclusion or null if it doesn't pass.
     */
    public String applyInclusionFilters(String deviceName)
    {
        String result = null;
        // With no filters, any name passes unchanged, including null.
        if (_inclusionFilters == null || _inclusionFilters.length == 0) {
            result = deviceName;
        }
        else {
            for (String inclusionFilter: _inclusionFilters) {
                // Exact, case-sensitive match. For example, filter "LE_THRII" does not admit
                // "le_thrii".
                if (inclusionFilter.equals(deviceName)) {
                    result = deviceName;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Applies the exclusion filters to the device name to determine whether to include this or not.
     *
     * @param deviceName the device name found during a BLE scan.
     * @return the name, if it is not excluded or null if it is excluded.
     */
    public String applyExclusionFilters(String deviceName)
    {
        boolean doExclude = false;
        String result;
        // A null or empty exclusion array lets every name through.
        if (_exclusionFilters == null) {
            result = deviceName;
        }
        else {
            for (String exclusionFilter: _exclusionFilters) {
                if (exclusionFilter.equals(deviceName)) {
                    doExclude = true;
                    break;
                }
            }
            result = (doExclude) ? null : deviceName;
        }
        return result;
    }

    public BleMidiDeviceInfo getInfoForDeviceAddress(String deviceAddr)
    {
        // Returns null for an address that was never added or was removed.
        if (_deviceMap.containsKey(deviceAddr)) {
            return _deviceMap.get(deviceAddr);
        }
        return null;
    }

    public int getThrDeviceCount() {
        return _thrDeviceCount;
    }


    /**
     * Accepts inclusion and exclusion filter lists; they are currently ignored and both filter lists stay empty.
     */
    public void setInclusionFilters(String inclusionFilterList, String exclusionFilterList)
    {
    }

}
