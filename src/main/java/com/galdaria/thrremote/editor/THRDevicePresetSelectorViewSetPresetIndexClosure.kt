/*
 * A Runnable that, each time it runs, writes the index fixed at construction to the
 * ParamValueServer as the current device preset index in the systemState group.
 */
package com.galdaria.thrremote.editor

import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs
import com.galdaria.androidcommon.engineInterface.ParamValueServer
import com.galdaria.jni.ParamValue

internal class THRDevicePresetSelectorViewSetPresetIndexClosure : Runnable {

    private var index = 0
    constructor(_index : Int) {
        index = _index
    }

    /**
     * The same stored index is sent on every run. For example, constructing with 2 always sets
     * ParamValue(2).
     */
    override fun run() {
        ParamValueServer.sharedInstance().setParamValue(EngineInterfaceParamIDs.systemState,
        EngineInterfaceParamIDs.currentDevicePresetIndex, ParamValue(index))
    }
}
