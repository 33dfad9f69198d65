/*
 * Sends a load-preset-from-path device command using whatever path destinationPath holds when run
 * executes, and does nothing more unless the engine reports a result other than success.
 */
package com.galdaria.thrremote.editor

import android.os.Handler

import com.galdaria.androidcommon.engineInterface.EngineInterfaceError
import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs
import com.galdaria.androidcommon.engineInterface.ParamValueServer
import com.galdaria.jni.ParamValue

import java.util.concurrent.atomic.AtomicReference

internal class THRToolbarViewProcessLoadFactoryPresetButtonClickClosure
(internal val toolbar: THRToolbarView, private val destinationPath: AtomicReference<String?>): Runnable
{
    override fun run()
    {
        if (EngineInterfaceError.success != ParamValueServer.sharedInstance().setParamValue(EngineInterfaceParamIDs.deviceCommand, EngineInterfaceParamIDs.loadPresetFromPath, ParamValue(destinationPath.get())))
        {
            // On failure, a separate runnable is posted to the toolbar's main looper and is given
            // this closure as its argument.
            Handler(toolbar.context.mainLooper).post(THRToolbarViewProcessLoadFactoryPresetButtonClickTheRunnableClosure1x1(this))
        }
    }
}
