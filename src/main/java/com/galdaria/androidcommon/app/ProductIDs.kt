/*
 * Holds integer product identifiers for the THRII models as companion constants.
 */
package com.galdaria.androidcommon.app

class ProductIDs {
    companion object {
        private val classIdentifier = "ProductIDs"

        val THRII10 = 0x240000
        val THRII10W = 0x240001
        val THRII30W = 0x240002
        val THRII30Acoustic = 0x240003
    }
}
