/*
 * Feeds RecyclerView rows from a BleMidiDeviceList, calling getDevices again for each count, bind
 * and click, so row positions follow the list's current iteration order. Its own local-broadcast
 * receiver sets a shared _disableUI flag. While that flag is set, every connect button is
 * disabled, from the moment a device starts opening until an open fails or a connect status
 * arrives. Clicks reach it from each BleMidiDeviceViewHolder through
 * openDeviceWithAdapterPosition, which asks the shared BtleMidiController to open a disconnected
 * device and then calls the OnMidiDeviceOpenSuccess callback. The owner must call
 * unregisterReceiver to release the receiver that the constructor registers.
 */
package com.galdaria.thrremote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galdaria.androidcommon.app.ProductIDs;
import com.galdaria.androidcommon.engineInterface.BtleMidiController;
import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs;
import com.galdaria.androidcommon.utilities.EngineInterfaceUtils;

import java.util.ArrayList;

/**
 * Acts as the OnConnectDelegate of every view holder it creates, so all row clicks come back to
 * openDeviceWithAdapterPosition.
 */
public class BleMidiDeviceListAdapter  extends RecyclerView.Adapter<BleMidiDeviceViewHolder> implements BleMidiDeviceViewHolder.OnConnectDelegate {

    // ### Disable the UI when the BLE connection is established.
    private boolean _disableUI;

    private static String TAG = "BleMidiDeviceListAdapter";

    private BleMidiDeviceList _bleMidiDeviceList;
    /**
     * Used to register and unregister the receiver and to read the connected button label.
     */
    private Context           _context;

    // ### This object receives notification when a device connection to MIDI occurs.
    private OnMidiDeviceOpenSuccess _onMidiDeviceOpenSuccess;

    /**
     * Listens for the same three actions as the selection screen, but only toggles _disableUI and
     * redraws every row; per-row text is left to the device list entries.
     */
    private BroadcastReceiver _messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ( intent.getAction().equals( "PARAM_VALUE_SERVER_EVENT_SETPARAM")) {
                String groupID = intent.getStringExtra( "PARAM_VALUE_SERVER_EVENT_SETPARAM_GROUPID" );
                String paramID = intent.getStringExtra( "PARAM_VALUE_SERVER_EVENT_SETPARAM_PARAMID" );
                // Both systemState parameters have the same effect, because connection and sync
                // each lock every row.
                if (groupID.equals(EngineInterfaceParamIDs.systemState)) {
                    if (paramID.equals(EngineInterfaceParamIDs.engineInterfaceConnectedToDevice)) {
                        _disableUI = true;
                        notifyDataSetChanged();
                    }
                    else if (paramID.equals(EngineInterfaceParamIDs.deviceSyncStarted)) {
                        _disableUI = true;
                        notifyDataSetChanged();
                    }
                }
            }
            else if (intent.getAction().equals("BLE_EVENT_OPENSTATUS")) {
                String status = intent.getStringExtra("BLE_EVENT_EXTRA");
                if (status.equals("BLE_EVENT_OPENSTATUS_OPENING")) {
                    _disableUI = true;
                }
                else if (status.equals("BLE_EVENT_OPENSTATUS_OPENFAILED")) {
                    _disableUI = false;
                }
                else if (status.equals("BLE_EVENT_OPENSTATUS_OPENSUCCESS")) {
                    _disableUI = true;
                }
                // Statuses not matched above, such as a close, keep the current flag but still
                // redraw all rows.
                notifyDataSetChanged();
            }
            else if (intent.getAction().equals("BLE_EVENT_CONNECTSTATUS")) {
                // Any connect status unlocks the rows whatever its result, which matches the
                // activity resetting the row on every connect status.
                _disableUI = false;
                notifyDataSetChanged();
            }
        }
    };

    // ################
    // OnMidiDeviceOpenSuccess
    // ################
    public interface OnMidiDeviceOpenSuccess
    {
        /**
         * Invoked right after the open request is issued, before its result is known.
         */
        void onMidiDeviceOpened( BleMidiDeviceList.BleMidiDeviceInfo deviceInfo );
    }

    // ################
    // Constructor
    // ################
    public BleMidiDeviceListAdapter( BleMidiDeviceList bleMidiDeviceList, OnMidiDeviceOpenSuccess onMidiDeviceOpenSuccess, Context context) {
        _bleMidiDeviceList = bleMidiDeviceList;
        _onMidiDeviceOpenSuccess = onMidiDeviceOpenSuccess;
        _context = context;
        /// SetParam for connection status and sync status.
        LocalBroadcastManager.getInstance(context).registerReceiver(_messageReceiver, new IntentFilter( "PARAM_VALUE_SERVER_EVENT_SETPARAM"));

        /// Broadcasts for status changes from BLE connected state and updates from Bluetooth system thread.
        LocalBroadcastManager.getInstance(_context).registerReceiver(_messageReceiver,new IntentFilter("BLE_EVENT_OPENSTATUS"));
        // One receiver object holds all three filters, so the single call in unregisterReceiver
        // removes all three registrations.
        LocalBroadcastManager.getInstance(_context).registerReceiver(_messageReceiver,new IntentFilter("BLE_EVENT_CONNECTSTATUS"));
    }

    // ================
    // unregisterReceiver(): the screen showing the list is destroyed
    // ================
    public void unregisterReceiver() {
        // The selection activity calls this from onDestroy; without that call the receiver would
        // stay registered after the screen is gone.
        LocalBroadcastManager.getInstance(_context).unregisterReceiver(_messageReceiver);
    }

    // ================
    // updateDataSet()
    // ================
    public void updateDataSet( final String deviceAddr ) {
        if (null == deviceAddr) {
            // A null address means the caller cannot name one row, for example after an insert
            // that may reorder the map, so every row is redrawn.
            notifyDataSetChanged();
        }
        else {
            // The row index is found by a linear search of a fresh list; binding uses the same
            // getDevices order, so i is that row's adapter position.
            ArrayList<BleMidiDeviceList.BleMidiDeviceInfo> deviceInfoList = _bleMidiDeviceList.getDevices();
            if (null != deviceInfoList) {
                for (int i = 0; i < deviceInfoList.size(); ++i) {
                    BleMidiDeviceList.BleMidiDeviceInfo deviceInfo = deviceInfoList.get(i);
                    if (null != deviceInfo) {
                        if (deviceAddr.equals(deviceInfo.getBluetoothAddress())) {
                            final int deviceIndex  = i;
                            // notifyItemChanged must run on the main thread, and this path may be
                            // reached from a delegate callback, so the redraw is posted to the
                            // main looper.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyItemChanged(deviceIndex);
                                }
                            });
                            // Addresses are the map's keys, so at most one entry can match.
                            break;
                        }
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    public BleMidiDeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rowView;
        // This matches the activity's choice of screen layout, so rows and screen use the same
        // variant.
        if (ProductIDs.Companion.getTHRII30Acoustic() == EngineInterfaceUtils.Companion.getLastConnectedDeviceID()) {
            rowView = inflater.inflate(R.layout.item_ble_midi_device_acoustic, parent, false);
        }
        else {
            rowView = inflater.inflate(R.layout.item_ble_midi_device, parent, false);
        }
        return new BleMidiDeviceViewHolder(rowView, this);
    }

    @Override
    public void onBindViewHolder(@NonNull BleMidiDeviceViewHolder viewHolder, int position) {
        if (null != _bleMidiDeviceList) {
            ArrayList<BleMidiDeviceList.BleMidiDeviceInfo> deviceInfoList = _bleMidiDeviceList.getDevices();
            if (null != deviceInfoList) {
                // position indexes a freshly built list whose size is the one getItemCount
                // reported.
                BleMidiDeviceList.BleMidiDeviceInfo deviceInfo = deviceInfoList.get(position);
                if (null != deviceInfo) {
                    // ### Device name.
                    viewHolder.nameTextView.setText(getRevisedName(deviceInfo.getBluetoothName()));
                    // ### Device address.
                    boolean showAddress = !(deviceInfo.getBluetoothName().equals("LE_THRII") && (_bleMidiDeviceList.getThrDeviceCount() <= 1));
                    viewHolder.addressTextView.setText((showAddress) ? deviceInfo.getBluetoothAddress() : "");
                    //  ###  Whether connecting spinner animation should show.
                    viewHolder.progressBar.setVisibility((deviceInfo.getShowProgress()) ? View.VISIBLE : View.INVISIBLE);
                    // ### Device state.
                    if (BtleMidiController.MidiDeviceState.MIDI_DEVICE_STATE_CONNECTED == deviceInfo.getMidiDeviceState()) {
                        viewHolder.connectButton.setEnabled(false);
                        viewHolder.connectButton.setText(_context.getString(R.string.ble_device_selection_activity_button_connected));
                    }
                    else {
                        viewHolder.connectButton.setEnabled(deviceInfo.getEnableButton());
                        viewHolder.connectButton.setText(deviceInfo.getButtonText());
                    }
                    // Checked last, so the global lock overrides both the connected and the
                    // per-entry button state.
                    if (_disableUI) {
                        viewHolder.connectButton.setEnabled(false);
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        if (_bleMidiDeviceList != null) {
            // Builds a new list on each call, so the count always equals the current map size.
            return _bleMidiDeviceList.getDevices().size();
        }
        else {
            return 0;
        }
    }

    @Override
    public void openDeviceWithAdapterPosition(int adapterPosition)
    {
        if (null != _bleMidiDeviceList) {
            ArrayList<BleMidiDeviceList.BleMidiDeviceInfo> deviceInfoList = _bleMidiDeviceList.getDevices();
            if (null != deviceInfoList) {
                BleMidiDeviceList.BleMidiDeviceInfo deviceInfo = deviceInfoList.get(adapterPosition);
                if (null != deviceInfo) {
                    // Only a DISCONNECTED device is opened; a tap on a row in any other state does
                    // nothing.
                    if (deviceInfo.getMidiDeviceState() == BtleMidiController.MidiDeviceState.MIDI_DEVICE_STATE_DISCONNECTED) {
                        BtleMidiController.sharedInstance().openBtleDeviceForMidi(deviceInfo.getBluetoothAddress());


                        if (null != _onMidiDeviceOpenSuccess) {
                            _onMidiDeviceOpenSuccess.onMidiDeviceOpened(deviceInfo);
                        }
                    }
                }
            }
        }
    }


    private String getRevisedName(String deviceName) {
        // A null name is returned as is; the one name tested here is replaced by a display name,
        // and any other name is shown unchanged.
        return (deviceName != null && deviceName.equals("LE_THRII")) ? "Yamaha THR" : deviceName;
    }
}
