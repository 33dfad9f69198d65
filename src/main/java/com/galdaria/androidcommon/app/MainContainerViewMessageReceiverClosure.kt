package com.galdaria.androidcommon.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.galdaria.jni.L6Err

/**
 * Acts as a conduit for notifications
 *
 * Receives notifications when the BLE connection
 * closes and when the usb connection changes status,
 * cancelling the blast shield on failure
 */
class MainContainerViewMessageReceiverClosure(private val mainContainerView: MainContainerView) : BroadcastReceiver() {

    /**
     * blastShieldConfigurationInterface must be set before any broadcast arrives; both branches
     * use !! and throw if it is null.
     */
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == "BLE_EVENT_OPENSTATUS") {
            //TODO: do we really need to sort this
            val statusString = intent.getStringExtra("BLE_EVENT_EXTRA")
            if (statusString == "BLE_EVENT_OPENSTATUS_CLOSED") {
                mainContainerView.blastShieldConfigurationInterface!!.cancel()
            }
        } else if (intent.action == "USB_CONNECT_STATUS") {
            // A missing extra is read as 0 and still goes through L6Err.fail like any sent code.
            val statusCodeExtra: Int = intent.getIntExtra("USB_CONNECT_EXTRA", 0)
            if (L6Err.fail(statusCodeExtra)) {
                mainContainerView.blastShieldConfigurationInterface!!.cancel()
            }
        }
    }
}
