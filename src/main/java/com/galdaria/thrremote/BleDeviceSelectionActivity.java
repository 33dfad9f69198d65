/*
 * Lists BLE MIDI devices, both those found by scanning and those already connected, and lets the
 * user connect to one; the screen closes once the connection is complete. onCreate builds the
 * BleMidiDeviceList and its adapter, adds the connected devices, becomes scan and MIDI-state
 * delegate of the shared BtleMidiController and starts the scan. Local broadcasts about open
 * status, connect status and systemState parameters drive the Snackbar and each row's button
 * through setAttributesWithDataSetUpdate. terminateAndFinish ends the screen, and onDestroy
 * repeats that teardown and also releases the adapter's own receiver.
 */
package com.galdaria.thrremote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.galdaria.androidcommon.app.ProductIDs;
import com.galdaria.androidcommon.engineInterface.BtleMidiController;
import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs;
import com.galdaria.androidcommon.utilities.EngineInterfaceUtils;
import com.galdaria.jni.L6Err;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * onCreate registers this instance with BtleMidiController as both scan and MIDI-state delegate
 * and also passes it to the adapter as its open callback; terminateAndFinish and onDestroy both
 * clear the two delegate registrations.
 */
public class BleDeviceSelectionActivity 
                    extends    AppCompatActivity 
                    implements BtleMidiController.ScanNotifyDelegate,
                               BtleMidiController.MidiStateNotifyDelegate,
                               BleMidiDeviceListAdapter.OnMidiDeviceOpenSuccess {
    /**
     * Keys of the String extras on the starting Intent; onCreate reads both and passes them to
     * BleMidiDeviceList.setInclusionFilters.
     */
    public static final String FILTER_TAG_INCLUSION = "INCLUSION_FILTERS";
    public static final String FILTER_TAG_EXCLUSION = "EXCLUSION_FILTERS";

    private static final String TAG = "BleDeviceSelectionActiv";
    private BleMidiDeviceList        _bleMidiDeviceList        = null;     //  All of the devices which we have discovered.
    private BleMidiDeviceListAdapter _bleMidiDeviceListAdapter = null;     //  The adapter for the table view devices.
    /**
     * Created in onCreate with LENGTH_INDEFINITE, so it stays up until dismissed or replaced; the
     * open-status branch skips all of its updates while this is null.
     */
    private Snackbar                 _statusDisplay            = null;     //  In the process of opening connection, show connecting device and then finish and return.

    /// This class listens for SetParam and BleOpenStatus messages and takes action as necessary.
    private BroadcastReceiver _messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The same receiver is registered for three actions, so the action is always one of
            // the three tested here; this branch reacts to only two systemState parameters and
            // ignores all others.
            if (intent.getAction().equals("PARAM_VALUE_SERVER_EVENT_SETPARAM")) {
                String groupID = intent.getStringExtra("PARAM_VALUE_SERVER_EVENT_SETPARAM_GROUPID");
                String paramID = intent.getStringExtra("PARAM_VALUE_SERVER_EVENT_SETPARAM_PARAMID");
                // Sync progress only changes the Snackbar text; the row keeps whatever state the
                // last open-status broadcast gave it.
                if (groupID.equals(EngineInterfaceParamIDs.systemState) && paramID.equals(EngineInterfaceParamIDs.deviceSyncStarted)) {
                    if (_statusDisplay != null) {
                        Log.d(TAG, getString(R.string.device_syncing));
                        _statusDisplay.setText(getString(R.string.device_syncing));
                        _statusDisplay.show();
                    }
                }
                else if (groupID.equals(EngineInterfaceParamIDs.systemState) && paramID.equals(EngineInterfaceParamIDs.engineInterfaceConnectedToDevice)) {
                    // Once the engine interface reports it is connected to the device, there is
                    // nothing left to choose, so the screen tears down and closes.
                    terminateAndFinish();
                }
            }
            else if (intent.getAction().equals("BLE_EVENT_OPENSTATUS")) {
                // These defaults describe an idle row with a connect label, an enabled button and
                // no spinner; OPENFAILED and any status not matched below keep them.
                String buttonText      = getString(R.string.ble_device_selection_activity_button_connect);
                boolean enableButton   = true;
                boolean showProgress   = false;
                // If the extra is missing this is null: getInfoForDeviceAddress(null) finds no
                // entry, and updateDataSet(null) then refreshes every row.
                String deviceAddr      = intent.getStringExtra("BLE_EVENT_EXTRA_DEVICE_ADDR");
                if (_statusDisplay != null){
                    String status = intent.getStringExtra("BLE_EVENT_EXTRA");
                    // While opening, the row shows the connecting label, its button is disabled
                    // and its spinner runs, so the same device cannot be opened twice.
                    if (status.equals("BLE_EVENT_OPENSTATUS_OPENING")) {
                        Log.d(TAG, getString(R.string.device_opening));
                        _statusDisplay.setText(getString(R.string.device_opening));
                        _statusDisplay.show();
                        buttonText = getString(R.string.ble_device_selection_activity_button_connecting);
                        enableButton = false;
                        showProgress = true;
                    }
                    else if (status.equals("BLE_EVENT_OPENSTATUS_OPENFAILED")) {
                        Log.d(TAG, getString(R.string.device_open_fail));
                        _statusDisplay.dismiss();
                        // The alert needs a user tap; the row then falls back to the defaults, so
                        // the user can retry.
                        showAlert(getString(R.string.device_open_fail));
                        buttonText = getString(R.string.ble_device_selection_activity_button_connect);
                    }
                    else if (status.equals("BLE_EVENT_OPENSTATUS_OPENSUCCESS")) {
                        Log.d(TAG, getString(R.string.device_open_success));
                        _statusDisplay.setText(getString(R.string.device_open_success));
                        _statusDisplay.show();
                        // The row stays busy after a successful open because the screen waits for
                        // the systemState broadcasts before closing.
                        buttonText = getString(R.string.ble_device_selection_activity_button_connecting);
                        enableButton = false;
                        showProgress = true;
                        if (_bleMidiDeviceList != null) {
                            BleMidiDeviceList.BleMidiDeviceInfo deviceInfo = _bleMidiDeviceList.getInfoForDeviceAddress(deviceAddr);
                            // If the address is not in the list, deviceInfo is null and the screen
                            // keeps waiting for the engineInterfaceConnectedToDevice parameter.
                            if (null != deviceInfo && !BtleMidiController.isSupportedEdLibDevice(deviceInfo.getBluetoothName())) { //  An unsupported EdLib device. No sync will occur.
                                terminateAndFinish();
                            }
                        }
                    }
                    else if (status.equals("BLE_EVENT_OPENSTATUS_CLOSED")) {
                        // The extra defaults to false, so a broadcast without it is logged as a
                        // plain Bluetooth close.
                        boolean isProprietaryDevice = intent.getBooleanExtra("BLE_EVENT_EXTRA_IS_PROPRIETARY_DEVICE", false);
                        if (isProprietaryDevice) {
                            Log.d(TAG, getString(R.string.device_connection_closed_thr));
                        }
                        else {
                            Log.d(TAG, getString(R.string.device_connection_closed_bluetooth));
                        }
                        _statusDisplay.dismiss();
                        // Any close ends the screen; the row update below still runs, but only on
                        // the list of an activity that is finishing.
                        terminateAndFinish();
                    }
                }
                // Runs for every open status, including ones not matched above, so an unknown
                // status resets the row to the idle defaults.
                setAttributesWithDataSetUpdate(deviceAddr, enableButton, buttonText, showProgress);
            }
            else if (intent.getAction().equals("BLE_EVENT_CONNECTSTATUS")) {
                String buttonText    = getString(R.string.ble_device_selection_activity_button_connect);
                boolean enableButton = true;
                boolean showProgress = false;
                String deviceAddr = intent.getStringExtra("BLE_EVENT_EXTRA_DEVICE_ADDR");
                // The row is reset before the result is checked, so both success and failure leave
                // the button enabled.
                setAttributesWithDataSetUpdate(deviceAddr, enableButton, buttonText, showProgress);
                // The int result defaults to 0 when the extra is missing and is judged only by
                // L6Err.fail.
                int status = intent.getIntExtra("BLE_EVENT_EXTRA", 0);
                if (L6Err.fail(status)) {
                    _statusDisplay.dismiss();
                    showAlert(getString(R.string.device_open_fail));
                }
            }
        }
    };

    /**
     * Sets the attributes of the specified device entry.
     */
    private void setAttributesWithDataSetUpdate(String deviceAddr, boolean enableButton, String buttonText, boolean showProgress) {

        // Updates the model entry first, so the rebind triggered below reads the new button text,
        // enabled flag and spinner state.
        if (null != _bleMidiDeviceList) {
            BleMidiDeviceList.BleMidiDeviceInfo deviceInfo = _bleMidiDeviceList.getInfoForDeviceAddress(deviceAddr);
            if (deviceInfo != null) {
                deviceInfo.setAttributes(enableButton, buttonText, showProgress);
            }
        }
        if (null != _bleMidiDeviceListAdapter) {
            // With an address, the adapter refreshes only that row, posted to the main thread; an
            // unknown address refreshes nothing.
            _bleMidiDeviceListAdapter.updateDataSet(deviceAddr);
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the layout before the Snackbar, the list before the adapter, and the
        // delegates before startScan.
        super.onCreate(savedInstanceState);

        //  Set from one or another layout file based on the last connected device type.
        if (ProductIDs.Companion.getTHRII30Acoustic() == EngineInterfaceUtils.Companion.getLastConnectedDeviceID()) {
            setContentView(R.layout.activity_ble_device_selection_acoustic);
        }
        else {
            setContentView(R.layout.activity_ble_device_selection);
        }

        // Snackbar.make needs bleCoordinatorLayout in whichever layout was set above, so both
        // layouts must define that id.
        _statusDisplay = Snackbar.make(findViewById(R.id.bleCoordinatorLayout), "", Snackbar.LENGTH_INDEFINITE);  //  Waiting area.

        /// Set up listeners.
        /// SetParam for connection status and sync status.
        LocalBroadcastManager.getInstance(this).registerReceiver(_messageReceiver, new IntentFilter("PARAM_VALUE_SERVER_EVENT_SETPARAM"));

        /// Broadcasts for status changes from BLE connected state and updates from Bluetooth system thread.
        LocalBroadcastManager.getInstance(this).registerReceiver(_messageReceiver,new IntentFilter("BLE_EVENT_OPENSTATUS"));
        // Because one receiver object carries all three filters, the single unregisterReceiver
        // call in terminateAndFinish or onDestroy removes all of them.
        LocalBroadcastManager.getInstance(this).registerReceiver(_messageReceiver,new IntentFilter("BLE_EVENT_CONNECTSTATUS"));

        // Must exist before the adapter is built, because the adapter reads it for the item count
        // and for binding.
        _bleMidiDeviceList = new BleMidiDeviceList();

        Intent startIntent = getIntent();
        if (startIntent != null) {
            // getStringExtra returns null for an absent extra, so either filter argument may be
            // null.
            String inclusionFilters = startIntent.getStringExtra(FILTER_TAG_INCLUSION);
            String exclusionFilters = startIntent.getStringExtra(FILTER_TAG_EXCLUSION);
            _bleMidiDeviceList.setInclusionFilters(inclusionFilters, exclusionFilters);
        }
        RecyclerView recyclerView = findViewById(R.id.recycler_view_devices);
        // The adapter registers its own broadcast receiver using the application context; only
        // onDestroy releases it.
        _bleMidiDeviceListAdapter = new BleMidiDeviceListAdapter(_bleMidiDeviceList, this, getApplicationContext());
        recyclerView.setAdapter(_bleMidiDeviceListAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation()));

        // ### Add pre-existing connected devices.
        HashMap<String,String> addrMap = BtleMidiController.sharedInstance().getConnectedDeviceInfo();
        // Keys are addresses and values are names; each pre-existing device is marked CONNECTED,
        // so its row shows a disabled button with the connected label.
        if (addrMap != null) {
            Set<HashMap.Entry<String,String>> set = addrMap.entrySet();
            for (Map.Entry<String,String> entry: set) {
                String  deviceAddr = entry.getKey();
                String  deviceName = entry.getValue();
                BleMidiDeviceList.BleMidiDeviceInfo deviceInfo = new BleMidiDeviceList.BleMidiDeviceInfo(deviceName, deviceAddr, getApplicationContext());
                deviceInfo.setMidiDeviceState(BtleMidiController.MidiDeviceState.MIDI_DEVICE_STATE_CONNECTED);
                // Goes through the same filter and duplicate-address checks as scanned devices, so
                // a later scan hit for this address is rejected and the connected entry stays.
                _bleMidiDeviceList.addDeviceEntry(deviceInfo);
            }
        }

        // ### Set screen to remain on during this activity.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // ### Start scanning.
        BtleMidiController.sharedInstance().setScanNotifyDelegate(this);
        BtleMidiController.sharedInstance().setMidiStateNotifyDelegate(this);
        // The delegates are set first so the earliest scan results and state changes already reach
        // this activity.
        BtleMidiController.sharedInstance().startScan();
    }    

    // ===============================
    // DELEGATE: BtleMidiController.ScanNotifyDelegate
    // ===============================
    @Override
    public void deviceAdded(String deviceName, String deviceAddr)
    {
        if (_bleMidiDeviceList != null && null != _bleMidiDeviceListAdapter) {
            // addDeviceEntry returns false for a duplicate address or a filtered name, so nothing
            // is redrawn. After an insert, every row is redrawn because getDevices follows HashMap
            // order, which may shift the positions of existing entries.
            if (_bleMidiDeviceList.addDeviceEntry(new BleMidiDeviceList.BleMidiDeviceInfo(deviceName, deviceAddr, getApplicationContext())) == true) {
                // ### Force view update.
                _bleMidiDeviceListAdapter.updateDataSet(null);
            }
        }
    }

    // ===============================
    // DELEGATE: BtleMidiController.MidiStateNotifyDelegate
    // ===============================
    @Override
    public void notifyMidiStateChange(String deviceAddr, BtleMidiController.MidiDeviceState state)
    {
        // For an address not in the list the model stays unchanged, and updateDataSet finds no
        // matching row and redraws nothing.
        if (_bleMidiDeviceList != null) {
            BleMidiDeviceList.BleMidiDeviceInfo deviceInfo = _bleMidiDeviceList.getInfoForDeviceAddress(deviceAddr);
            if (deviceInfo != null) {
                deviceInfo.setMidiDeviceState(state);
            }
        }
        if (null != _bleMidiDeviceListAdapter) {
            _bleMidiDeviceListAdapter.updateDataSet(deviceAddr);
        }
    }

    // ################
    // showAlert()
    // ################
    private void showAlert(String message) 
    {
        // An activity that is finishing cannot host a new dialog, so failure alerts that arrive
        // during teardown are dropped.
        if (isFinishing()) {
            return;
        }
        // ### Show a message for a status update.
        // The OK just clears the dialog. Nothing else happens.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.dialog_button_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.create().show();
    }

    /**
     * The adapter calls this right after it requests the open, before any outcome is known; the
     * receiver's BLE_EVENT_OPENSTATUS handling carries the visible progress.
     */
    @Override
    public void onMidiDeviceOpened(BleMidiDeviceList.BleMidiDeviceInfo deviceInfo) {
    }

    // Leaving the screen without a connection (back, or the system closing it) releases what terminateAndFinish() does
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(_messageReceiver);
        // Only the adapter's receiver is unique to onDestroy; the remaining calls repeat
        // terminateAndFinish. A second LocalBroadcastManager unregister of the same receiver has
        // no effect.
        _bleMidiDeviceListAdapter.unregisterReceiver();
        BtleMidiController.sharedInstance().setScanNotifyDelegate(null);
        BtleMidiController.sharedInstance().setMidiStateNotifyDelegate(null);
        BtleMidiController.sharedInstance().stopScan();
        super.onDestroy();
    }

    /**
     * The delegates are cleared and the scan stopped before finish, so scan and state callbacks
     * stop changing the list while the screen closes; finish then leads to onDestroy.
     */
    private void terminateAndFinish()
    {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(_messageReceiver);
        BtleMidiController.sharedInstance().setScanNotifyDelegate(null);
        BtleMidiController.sharedInstance().setMidiStateNotifyDelegate(null);
        BtleMidiController.sharedInstance().stopScan();
        finish();
    }

}
