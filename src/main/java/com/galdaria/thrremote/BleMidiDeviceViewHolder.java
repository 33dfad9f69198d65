/*
 * Holds one row of a RecyclerView of BLE MIDI devices. It looks up the name, address, progress and
 * connect-button views once, when the row is created, and keeps them in public fields for the
 * adapter to fill. A tap on the connect button reports the row's current adapter position to the
 * delegate. The delegate maps that position to the device to open.
 */
package com.galdaria.thrremote;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class BleMidiDeviceViewHolder extends RecyclerView.ViewHolder {

    // ################
    // OnConnectDelegate
    // ################
    public interface OnConnectDelegate
    {
        /**
         * The position can be RecyclerView.NO_POSITION (-1) if the row is no longer bound to an
         * item.
         */
        void openDeviceWithAdapterPosition( int adapterPosition );
    }

    public TextView nameTextView;
    public TextView addressTextView;
    public View     progressBar;
    public Button   connectButton;

    /**
     * The delegate is held by the click listener and isn't checked, so a null delegate throws only
     * when the button is tapped.
     */
    public BleMidiDeviceViewHolder( View itemView, final OnConnectDelegate onConnectDelegate ) {
        super(itemView);
        nameTextView    = itemView.findViewById(R.id.device_name);
        addressTextView = itemView.findViewById(R.id.device_address);
        progressBar     = itemView.findViewById(R.id.device_progress);
        connectButton   = itemView.findViewById(R.id.device_connect_button);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the click happens, not when the row is bound, so it
                // stays right after items are inserted or removed above this row.
                onConnectDelegate.openDeviceWithAdapterPosition(getAdapterPosition());
            }
        });
    }
}
