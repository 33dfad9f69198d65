package com.galdaria.thrremote.editor

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import com.galdaria.androidcommon.app.TransportType
import com.galdaria.thrremote.R

internal class THRToolbarViewNotifyUserIfFirmwareUpdateAvailableTheRunnableClosure(private val toolbar: THRToolbarView,
                                            private val connectionType: TransportType,
                                            private val connectedDeviceVersion: Int) : Runnable {

    /**
     * At most one notice is shown per transport type. Transport types other than Bluetooth LE and
     * USB show nothing. Each branch first dismisses both stored alerts, so only the newest notice
     * stays open.
     */
    override fun run() {
        /* Bluetooth LE MIDI */
        if (TransportType.bluetoothLE == connectionType) {
            /* Show the BLE firmware update notice no more than once. */
            if (!toolbar.bLEUpdateNoticeWasDisplayed) {
                // The flag is set before the alert is built. Any later Bluetooth LE run is
                // therefore a no-op, even if building this alert fails.
                toolbar.bLEUpdateNoticeWasDisplayed = true /* OK to set this here. */

                /* Dismiss the USB update notice if it's showing. */
                toolbar.uSBUpdateAlertDialog?.dismiss()
                toolbar.uSBUpdateAlertDialog = null /* Release. */

                /* Dismiss the BLE update notice if it's showing. */
                toolbar.bLEUpdateAlertDialog?.dismiss()
                toolbar.bLEUpdateAlertDialog = null /* Release. */

                // The important notice, with its More Info link, is shown only when the firmware
                // is below the resource minimum and the amp is not a THR Acoustic. If that minimum
                // were 10, version 9 on a non-Acoustic amp would get the link, while version 10
                // would get the plain notice.
                toolbar.bLEUpdateAlertDialog = if (connectedDeviceVersion < toolbar.context.resources.getInteger(R.integer.minFirmwareVersionSupportingG10TUpdate) && !toolbar.isConnectedToTHRAcoustic()) {
                    /* The THR firmware predates Relay G10 Transmitter update support, so an
                    important update is available. */
                    AlertDialog.Builder(toolbar.activityInterface?.alertContext).apply {
                        setTitle("THR Amp Update Available")
                        setIcon(R.drawable.amp_knob)
                        setMessage("An important update is available for your THR amp. To update your THR amp, you must use THR Remote for Windows, macOS, or iOS.")
                        setNegativeButton("OK") { di, _ ->
                            di.cancel()
                        }
                        setPositiveButton("More Info") { _, _ ->
                            Intent(Intent.ACTION_VIEW).run {
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                data = Uri.parse("http://redirect.example/THR_CAUTION")
                                toolbar.context.startActivity(this)
                            }
                        }
                    }.show()
                } else {
                    /* THR Acoustic, and/or the THR does not need an important update. */
                    AlertDialog.Builder(toolbar.activityInterface?.alertContext).apply {
                        setTitle("THR Amp Update Available")
                        setIcon(R.drawable.amp_knob)
                        setMessage("An update is available for your THR amp. To update your THR amp, you must use THR Remote for Windows, macOS, or iOS.")
                        setNegativeButton("OK") { di, _ ->
                            di.cancel()
                        }
                    }.show()
                }
            }
        } else if (TransportType.uSB == connectionType) {
            /* Show the USB firmware update notice no more than once. */
            if (!toolbar.uSBUpdateNoticeWasDisplayed) {
                // As in the Bluetooth LE branch, the flag is set first, so this notice appears
                // only once.
                toolbar.uSBUpdateNoticeWasDisplayed = true /* OK to set this here. */

                /* Dismiss the USB update notice if it's showing. */
                toolbar.uSBUpdateAlertDialog?.dismiss()
                toolbar.uSBUpdateAlertDialog = null /* Release. */

                /* Dismiss the BLE update notice if it's showing. */
                toolbar.bLEUpdateAlertDialog?.dismiss()
                toolbar.bLEUpdateAlertDialog = null /* Release. */


                // Unlike the Bluetooth LE branch, this check does not exempt THR Acoustic. Any
                // firmware below the minimum gets the important notice.
                if (connectedDeviceVersion < toolbar.context.resources.getInteger(R.integer.minFirmwareVersionSupportingG10TUpdate)) {
                    /* The THR firmware predates Relay G10 Transmitter update support. */
                    toolbar.uSBUpdateAlertDialog = AlertDialog.Builder(toolbar.activityInterface?.alertContext).run {
                        setTitle("THR Amp Update Available")
                        setIcon(R.drawable.amp_knob)
                        setMessage("An important update is available for your THR amp. To update your THR amp, you must use THR Remote for Windows, macOS, or iOS.")
                        setNegativeButton("OK") { di, _ ->
                            di.cancel()
                        }
                        setPositiveButton("More Info") { _, _ ->
                            Intent(Intent.ACTION_VIEW).run {
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                data = Uri.parse("http://redirect.example/THR_CAUTION")
                                toolbar.context.startActivity(this)
                            }
                        }
                    }.show()
                } else {
                    /* The THR does not need an important update, so just show a plain info alert. */
                    toolbar.uSBUpdateAlertDialog = AlertDialog.Builder(toolbar.activityInterface?.alertContext).run {
                        setTitle("THR Amp Update Available")
                        setIcon(R.drawable.amp_knob)
                        setMessage("An update is available for your THR amp. To update your THR amp, you must use THR Remote for Windows, macOS, or iOS.")
                        setNegativeButton("OK") { di, _ ->
                            di.cancel()
                        }
                    }.show()
                }
            }
        }
    }
}
