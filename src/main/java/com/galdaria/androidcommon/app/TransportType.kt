package com.galdaria.androidcommon.app

// How the device is connected; the order follows the engine's deviceConnectionTransportType values 0-5.
enum class TransportType {
    uSB,
    wiFi,
    bluetooth,
    bluetoothLE,
    ethernet,
    none
}
