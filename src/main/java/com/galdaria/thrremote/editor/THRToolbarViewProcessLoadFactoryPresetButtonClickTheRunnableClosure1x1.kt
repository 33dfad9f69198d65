/*
 * Shows the preset load failure alert through the task's toolbar, skipped when no activity
 * interface is set.
 */
package com.galdaria.thrremote.editor

internal class THRToolbarViewProcessLoadFactoryPresetButtonClickTheRunnableClosure1x1(private val task: THRToolbarViewProcessLoadFactoryPresetButtonClickClosure) : Runnable {

    override fun run() {
        task.toolbar.activityInterface?.showAlert("Preset Load Failure", "Failed to load preset. Please try again.")
    }
}
