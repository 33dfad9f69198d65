package com.galdaria.thrremote.editor

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Environment
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListPopupWindow
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.galdaria.androidcommon.app.ProductIDs
import com.galdaria.androidcommon.app.TransportType
import com.galdaria.androidcommon.engineInterface.EngineInterfaceError
import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs
import com.galdaria.androidcommon.engineInterface.MidiControlManager
import com.galdaria.androidcommon.engineInterface.ParamDef
import com.galdaria.androidcommon.engineInterface.ParamValueContainerInterface
import com.galdaria.androidcommon.engineInterface.ParamValueServer
import com.galdaria.androidcommon.interfaces.ActivityInterface
import com.galdaria.androidcommon.interfaces.BlastShieldConfigurationInterface
import com.galdaria.androidcommon.uicontrols.NamingView
import com.galdaria.androidcommon.uicontrols.TextEditor
import com.galdaria.androidcommon.utilities.EngineInterfaceUtils
import com.galdaria.androidcommon.utilities.LayoutUtils
import com.galdaria.jni.ParamValue
import com.galdaria.thrremote.BleDeviceSelectionActivity
import com.galdaria.thrremote.R

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.ArrayList
import java.util.Arrays
import java.util.UUID
import java.util.concurrent.atomic.AtomicReference

/**
 * Toolbar view holding the load/save menu, the preset name editor, the BLE/USB connection
 * indicators and the MIDI assign button.
 */
class THRToolbarView: ConstraintLayout, ParamValueContainerInterface {
    /**
     * Log tag passed to every Log.d call in this class.
     */
    private val classIdentifier = "THRSystemView"
    /**
     * Kept in a field, unlike the disk preset and backup popups, so that connecting while the
     * tuner is active, or the tuner turning on, can dismiss it; each showFactoryPresetLoadPopup
     * call replaces it with a new window.
     */
    internal var factoryPresetListPopupWindow: ListPopupWindow? = null
    /**
     * Dismissed by the same tuner handling as the factory popup whenever it is non-null.
     */
    internal var listPopupWindow: ListPopupWindow? = null
    /**
     * The position of each entry is the buttonIndex that processLoadSaveButtonClick compares with
     * loadFactoryPresetIndex and the index fields below, so reordering or inserting entries
     * requires those constants to change with it.
     */
    internal val loadSaveMenuItems: Array<String> = arrayOf(
            // Index 0 - Load Factory Preset
            "Load factory preset...",
            // Index 1 - Save Preset
            "Save preset",
            // Index 2 - Load Preset
            "Load preset...",
            // Index 3 - Backup THR
            "Backup THR...",
            // Index 4 - Restore THR
            "Restore THR...",
            // Index 5 - Save preset to THR Slot 1
            "Save preset to THR Slot 1",
            // Index 6 - Save preset to THR Slot 2
            "Save preset to THR Slot 2",
            // Index 7 - Save preset to THR Slot 3
            "Save preset to THR Slot 3",
            // Index 8 - Save preset to THR Slot 4
            "Save preset to THR Slot 4",
            // Index 9 - Save preset to THR Slot 5
            "Save preset to THR Slot 5"
    )
    /**
     * Each entry plus ".thrl6p" is the exact asset file name that
     * processLoadFactoryPresetButtonClick copies, so the numbering prefix and spacing are part of
     * the name; the list position is the index that method receives.
     */
    private val factoryPresetMenuItems: Array<String> = arrayOf(
            "1. EarlyVH",
            "2. 90s Brown",
            "3. 7str Riff",
            "4. Crispy Crunch",
            "5. That Humbucker Dude",
            "6. Paisley",
            "7. Plexity",
            "8. Lime Lighter",
            "9. Silver Mountain",
            "10. Experienced Rhythm",
            "11. Emerald Clean",
            "12. 101WB",
            "13. Cranked Mini Box",
            "14. He Came To Rock",
            "15. FiftyOneFiftyTime",
            "16. It Does Djent",
            "17. Sunrise Lead",
            "18. Twang Rhythm",
            "19. Funky Rhythm",
            "20. Know Your Friend",
            "21. Hamamatsu Blues",
            "22. Liquid Solo",
            "23. Sweet Place",
            "24. Rainy Day",
            "25. Class A Chord",
            "26. Tremolo Chord",
            "27. High Gain 800",
            "28. American Clean Combo",
            "29. Fat Solo",
            "30. Wet Solo",
            "31. Single Crunch",
            "32. Following Echo",
            "33. Solid Chorus",
            "34. Big Box",
            "35. Sterno Canned Heat",
            "36. Old School Slapper",
            "37. Finger Bass",
            "38. Rock Picking Bass",
            "39. Acoustic 1",
            "40. Acoustic 2",
            "41. Acoustic 3"
    )
    /**
     * Used in place of factoryPresetMenuItems when isConnectedToTHRAcoustic is true; asset names
     * are the entry plus ".thral6p", except position 2, which processLoadFactoryPresetButtonClick
     * maps to a different file name.
     */
    private val factoryPresetAcousticMenuItems: Array<String> = arrayOf(
            "1. Piezo guitar",
            "2. Atmosfeel guitar",
            "3. Silent Guitar MIC. 100%",
            "4. Strumming",
            "5. Arpeggio",
            "6. Slam guitar",
            "7. Sing with a guitar",
            "8. Sing with Silent Guitar",
            "9. CONDENSER Solo",
            "10. DYNAMIC Solo",
            "11. TUBE Solo",
            "12. TUBE Finger",
            "13. NYLON Solo",
            "14. NYLON Bucking",
            "15. NYLON Lead",
            "16. NYLON in concert",
            "17. Ambient",
            "18. Twin guitar"
    )
    /**
     * These constants must equal positions in loadSaveMenuItems; position 0, the factory preset
     * entry, is matched through loadFactoryPresetIndex instead.
     */
    private val saveToDiskIndex = 1
    private val loadFromDiskIndex = 2
    private val backupIndex = 3
    private val restoreIndex = 4
    /**
     * Menu positions 5 to 9 map to device slot indices 0 to 4 in processLoadSaveButtonClick, one
     * less than the slot number in the menu text.
     */
    private val saveToSlot1Index = 5
    private val saveToSlot2Index = 6
    private val saveToSlot3Index = 7
    private val saveToSlot4Index = 8
    private val saveToSlot5Index = 9
    /**
     * Relative folder names, resolved against getExternalFilesDir(null) when saving and loading
     * and against the public storage root during the constructor's migration; presets and backups
     * each have a separate folder per model.
     */
    private val presetsDirectory = "Yamaha THR II/Presets"
    private val presetsAcousticDirectory = "Yamaha THR II/Acoustic Presets"
    private val archivesDirectory = "Yamaha THR II/Backups"
    private val archivesAcousticDirectory = "Yamaha THR II/Acoustic Backups"
    /**
     * Pixel gap from 3 dip, added beside the preset name editor whenever its margins are
     * recomputed for the device preset selector.
     */
    private val presetNameMargins = LayoutUtils.pixelValueForDIPValue(this.context, 3)
    val popupLandscapeLayoutMinWidth = 800
    val popupLandscapeMinHeight = 180

    val popupVerticalLayoutWidth = 300
    val popupVerticalLayoutHeight = 440
    /**
     * Toolbar width in dip, written by the one-shot listener in onLayout; it stays 0 until the
     * first changed layout completes, so addDevicePresetSelector called earlier treats the toolbar
     * as narrower than any positive landscape minimum.
     */
    internal var currentWidth: Int = 0

    /**
     * Text color for a preset with no unsaved changes; configure replaces it and
     * setPresetDirtyStateUI reads it each time the preset becomes clean.
     */
    internal var cleanPresetColorResourceID = R.color.presetNamingControlTextColor
    /**
     * Background restored when MIDI assign mode turns off; configure replaces it so the off state
     * follows the current configuration.
     */
    private var midiAssignOffImageResourceID = R.drawable.button_midi

    /**
     * Generated once per instance and returned by getUniqueIdentifier, so two toolbar instances
     * never share an identifier.
     */
    private val uuid: String = UUID.randomUUID().toString()
    /**
     * Filled in the constructor before ParamValueServer.register is called and returned as is by
     * getParamDefs.
     */
    private val paramDefs = ArrayList<ParamDef>()

    // Editor for the current preset's name
    internal var presetNameEditor: TextEditor? = null
    // Opens the load/save menu
    internal var loadSaveButton: Button? = null
    /**
     * The two connection indicators; setEngineConnectedStateUI drives their alpha and pulsing
     * animations from the transport type.
     */
    internal var bLEImageView: ImageView? = null
    internal var uSBImageView: ImageView? = null
    // Toggles MIDI assign mode
    private var midiAssignButton: Button? = null

    /**
     * Null when only the context constructor is used; each use is guarded, so alerts, toasts and
     * the BLE screen are then silently skipped.
     */
    internal var activityInterface: ActivityInterface? = null
    /**
     * When set, it is switched into infinite mode with a message before a backup or a slot save
     * starts; when null that step is skipped.
     */
    internal var blastShieldConfigurationInterface: BlastShieldConfigurationInterface? = null
    /**
     * Indicates whether the user has been notified that a BLE firmware update is available.
     * Resets upon reconnect.
     */
    internal var bLEUpdateNoticeWasDisplayed = false
    /**
     * Indicates whether the user has been notified that a USB firmware update is available.
     * Resets upon reconnect.
     */
    internal var uSBUpdateNoticeWasDisplayed = false
    /**
     * A prompt alerting the user that a USB firmware update is available.
     */
    internal var uSBUpdateAlertDialog: AlertDialog? = null
    /**
     * A prompt alerting the user that a BLE firmware update is available.
     */
    internal var bLEUpdateAlertDialog: AlertDialog? = null
    /**
     * An alert shown when no BLE MIDI controller is found; dismissed when the tuner becomes active.
     */
    internal var noBLEMidiControllerAlert: AlertDialog? = null

    /**
     * Found and given its click listener only by the three-argument constructor.
     */
    private var systemButton: Button? = null
    /**
     * Assigned from outside; the system button shows it, hideSystemView and tuner activation hide
     * it, and its fullLandscapeLayoutMinWidth decides the preset name editor's right margin in
     * addDevicePresetSelector.
     */
    var systemView: THRSystemView? = null
    /**
     * Ensures the device preset selector is created only once and removed only when present, while
     * both methods still recompute the editor margins on every call.
     */
    private var hasDevicePresetSelector: Boolean = false
    /**
     * Baseline that shouldUpdateUIWithConfigurationData compares incoming data against; while it
     * is null, every configure call applies the data.
     */
    private var lastConfigurationData: ToolbarViewConfigurationData? = null
    private var devicePresetSelector: THRDevicePresetSelectorView? = null
    /**
     * Menu position of the load factory preset entry, compared in processLoadSaveButtonClick like
     * the other index fields.
     */
    private var loadFactoryPresetIndex: Int = 0
    /**
     * True only during the synchronous updateValuesFromEngine call made for presetDidChange, which
     * makes that call skip checkG10TStatusAndNotifyIfUpdateAvailable.
     */
    private var presetChangeIsProcessing: Boolean = false
    /**
     * Cached by setPresetDirtyStateUI on the caller's thread; load and backup actions read it to
     * decide whether to ask before discarding or leaving out unsaved changes.
     */
    private var presetIsDirty: Boolean = false
    /**
     * Clears focus from the name editor and makes systemView invisible; INVISIBLE keeps its layout
     * space, and bringToFront in the system button listener brings it back above the toolbar.
     */
    private fun hideSystemView() {
        if (presetNameEditor != null)   {
            presetNameEditor!!.removeFocus()
        }
        if (systemView != null) {
            systemView!!.visibility = View.INVISIBLE
        }
    }

    /**
     * Only a layout that changed the bounds registers a listener; it removes itself on its first
     * callback so later layout passes do not keep converting the width, and it reads width after
     * layout has finished so the value is the final one.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (changed) {
            // Record the view's width in DIP once the layout pass has finished.
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    this@THRToolbarView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    currentWidth = LayoutUtils.dIPValueForPixelValue(this@THRToolbarView.context, this@THRToolbarView.width)
                }
            })
        }
    }

    /**
     * Pulls the current state instead of waiting for individual parameter events: the dirty flag
     * is applied only when the engine returns a bool, the connection state always updates the
     * controls, and the firmware notice is checked only while connected.
     */
    override fun updateValuesFromEngine() {
        var paramValue = ParamValueServer.sharedInstance().getEngineValue(
            EngineInterfaceParamIDs.systemState,
            EngineInterfaceParamIDs.currentPresetDirtyState,
            ParamValue.ValueType.boolType
        )

        if (paramValue != null && paramValue.type == ParamValue.ValueType.boolType) {
            setPresetDirtyStateUI(paramValue.b)
        }
        val isConnectedToDevice = EngineInterfaceUtils.isConnectedToDevice()

        setEngineConnectedStateUI(isConnectedToDevice)
        if (isConnectedToDevice) {
            notifyUserIfFirmwareUpdateAvailable()
        }

        // The MIDI button change touches views, so it is posted to the main looper because this
        // method can run on the caller's thread.
        val mainLooper = this.context.mainLooper
        Handler(mainLooper).post { updateMidiAssignButtonForCurrentMode() }

        if (!presetChangeIsProcessing) {
            // The G10T check is skipped while a preset change is being processed.
            checkG10TStatusAndNotifyIfUpdateAvailable()
        }
    }

    /**
     * No-op, since the toolbar only displays system state and never pushes values.
     */
    override fun sendValuesToEngine() {}

    /**
     * Accepts only the systemState group and branches on paramID; unknown params and a non-bool
     * connection or tuner value return an error code, while a wrong-typed dirty state or
     * transmitter value is ignored and still returns success.
     */
    override fun setParamValue(groupID: String, paramID: String, value: ParamValue, deviceTriggered: Boolean): Int {
        if (groupID != EngineInterfaceParamIDs.systemState) {
            Log.d(classIdentifier, "!!!THRToolbarView.setParamValue: Logic Error: received unknown param for $groupID and $paramID")
            return EngineInterfaceError.unknownGroupID
        } else {
            // Connection change: updates the controls, and on connect resets the update notice
            // flags, rechecks firmware, closes popups if the tuner is already on and reruns the
            // transmitter check.
            if (paramID == EngineInterfaceParamIDs.engineInterfaceConnectedToDevice) {
                if (value.type != ParamValue.ValueType.boolType) {
                    Log.d(classIdentifier, "!!!THRToolbarView.setParamValue: received wrong value type for $groupID and $paramID")
                    return EngineInterfaceError.wrongValueType
                } else {
                    setEngineConnectedStateUI(value.b)
                    if (value.b) {
                        // Resetting both flags lets each update notice show again once per new
                        // connection.
                        bLEUpdateNoticeWasDisplayed = false
                        uSBUpdateNoticeWasDisplayed = false
                        // When engine interface has connected to a device, run the logic to display any
                        // update notices.
                        notifyUserIfFirmwareUpdateAvailable()
                        // The tuner can already be active when the device connects, so the same
                        // popup dismissal as in the tunerModeActiveState branch is done here.
                        if (EngineInterfaceUtils.tunerModeIsActive()) {
                            Handler(context.mainLooper).post {
                                if (systemView != null) {
                                    systemView!!.visibility = View.INVISIBLE
                                }
                                if (listPopupWindow != null) {
                                    listPopupWindow!!.dismiss()
                                }
                                if (factoryPresetListPopupWindow != null) {
                                    factoryPresetListPopupWindow!!.dismiss()
                                }
                                if (noBLEMidiControllerAlert != null) {
                                    noBLEMidiControllerAlert!!.dismiss()
                                }
                            }
                        }

                        // Perform any G10T update notification work that may have been skipped when the
                        // preset did update event fired.
                        checkG10TStatusAndNotifyIfUpdateAvailable()
                    }
                    // The dirty state is read again after every connection change, whether the
                    // device connected or disconnected, and is applied only when it comes back as
                    // a bool.
                    val paramValue = ParamValueServer.sharedInstance().getEngineValue(
                            EngineInterfaceParamIDs.systemState,
                            EngineInterfaceParamIDs.currentPresetDirtyState,
                            ParamValue.ValueType.boolType
                    )

                    if (paramValue != null && paramValue.type == ParamValue.ValueType.boolType) {
                        setPresetDirtyStateUI(paramValue.b)
                    }
                }
            } else if (paramID == EngineInterfaceParamIDs.presetDidChange) {
                // Focus removal is posted to the main thread because this callback may arrive on
                // another thread.
                val mainLooper = this.context.mainLooper

                Handler(mainLooper).post {
                    presetNameEditor!!.removeFocus()
                }

                // The flag is set around a synchronous call, so it is true only for that call; the
                // transmitter check it suppresses runs again on the next connect.
                presetChangeIsProcessing = true
                updateValuesFromEngine()
                presetChangeIsProcessing = false

            } else if (paramID == EngineInterfaceParamIDs.currentPresetDirtyState) {
                // Only a bool updates the color; any other type leaves the UI unchanged.
                if (value.type == ParamValue.ValueType.boolType) {
                    setPresetDirtyStateUI(value.b)
                }
            } else if (paramID == EngineInterfaceParamIDs.wirelessTransmitterNeedsUpdate) {
                // Notifies only for an int value of exactly 1 and only when the connected device
                // is not THRII10, the same conditions as
                // checkG10TStatusAndNotifyIfUpdateAvailable.
                if (value.type == ParamValue.ValueType.intType && value.i == 1 && EngineInterfaceUtils.getConnectedDeviceID() != ProductIDs.THRII10) {
                    notifyUserG10TUpdateAvailable()
                }
            } else if (paramID == EngineInterfaceParamIDs.tunerModeActiveState) {
                if (value.type != ParamValue.ValueType.boolType) {
                    Log.d(classIdentifier, "!!!THRToolbarView.setParamValue: received wrong value type for $groupID and $paramID")

                    return EngineInterfaceError.wrongValueType
                } else {
                    // Only activation closes the system view, popups and the MIDI controller
                    // alert; deactivation leaves the UI alone.
                    if (value.b) {
                        Handler(this.context.mainLooper).post {
                            if (systemView != null) {
                                systemView!!.visibility = View.INVISIBLE
                            }
                            if (listPopupWindow != null) {
                                listPopupWindow!!.dismiss()
                            }
                            if (factoryPresetListPopupWindow != null) {
                                factoryPresetListPopupWindow!!.dismiss()
                            }
                            if (noBLEMidiControllerAlert != null) {
                                noBLEMidiControllerAlert!!.dismiss()
                            }
                        }
                    }
                }
            } else {
                Log.d(classIdentifier, "!!!THRToolbarView.setParamValue: Logic Error: received unknown param for $groupID and $paramID")

                return EngineInterfaceError.unknownParamID
            }

            return EngineInterfaceError.success
        }
    }

    /**
     * Returns the live list filled in the constructor, not a copy.
     */
    override fun getParamDefs(): List<ParamDef> {
        return this.paramDefs
    }

    override fun getUniqueIdentifier(): String {
        return this.uuid
    }

    /**
     * Always null, since this container exposes no parameter values of its own.
     */
    override fun getParamValue(groupID: String, paramID: String): ParamValue? {
        return null
    }

    /**
     * No-op; edit state does not affect the toolbar.
     */
    override fun setEditState(editState: ParamValueContainerInterface.ParamValueEditState) {}

    override fun processPostRegistration() {}

    /**
     * Dispatches a menu position from loadSaveMenuItems; any index outside 0 to 9 matches no
     * branch and does nothing.
     */
    internal fun processLoadSaveButtonClick(buttonIndex: Int) {
        if (loadFactoryPresetIndex == buttonIndex) {
            if (presetIsDirty) {
                shouldDiscardChangesForLoadFactoryPreset()
            } else {
                showFactoryPresetLoadPopup()
            }
        } else if (saveToDiskIndex == buttonIndex) {
            // Builds the file name from the editor title plus the model's extension, for example a
            // title of Clean on the non-acoustic model gives Clean.thrl6p in the presets folder.
            val isConnectedToTHRAcoustic = isConnectedToTHRAcoustic()
            val fileName: String
            val directoryPath: String

            if (isConnectedToTHRAcoustic) {
                fileName = presetNameEditor?.title + ".thral6p"
                directoryPath = presetsAcousticDirectory
            } else {
                fileName = presetNameEditor?.title + ".thrl6p"
                directoryPath = presetsDirectory
            }

            // list() returns null when the folder does not exist yet, in which case the save goes
            // ahead directly; an exact, case-sensitive name match shows the overwrite prompt with
            // the extension removed and stops here.
            val filesInPresetDirectory =  File(this.context.getExternalFilesDir(null), directoryPath).list()
            if (filesInPresetDirectory != null) {
                for (file in filesInPresetDirectory) {
                    if (file == fileName) {
                        val extensionIndex = file.lastIndexOf(".")
                        val fileNameWithoutExtension = file.substring(0, extensionIndex)

                        shouldOverwritePreset(fileNameWithoutExtension)
                        return
                    }
                }
            }

            // No existing file of that name, so the preset is written without asking.
            saveCurrentPresetToDisk()
        } else if (loadFromDiskIndex == buttonIndex) {
            // An empty or missing folder shows an alert and nothing else, so showPresetLoadPopup
            // is only reached when at least one file exists.
            val isConnectedToTHRAcoustic = isConnectedToTHRAcoustic()
            val presetFiles: Array<String>?

            if (isConnectedToTHRAcoustic) {
                presetFiles = File(this.context.getExternalFilesDir(null), presetsAcousticDirectory).list()
            } else {
                presetFiles = File(this.context.getExternalFilesDir(null), presetsDirectory).list()
            }

            if (presetFiles == null || presetFiles.size == 0) {
                if (activityInterface != null) {
                    (activityInterface as ActivityInterface).showAlert("No Presets", "There are currently no presets saved to disk") }
            } else if (presetIsDirty) {
                shouldDiscardChangesForLoadPreset()
            } else {
                showPresetLoadPopup()
            }
        } else if (backupIndex == buttonIndex) {
            // With unsaved changes the user is warned that they will not be in the backup before
            // the naming popup is shown.
            if (presetIsDirty) {
                shouldArchiveWithUnsavedChanges()
            } else {
                showArchiveNamingControl()
            }
        } else if (restoreIndex == buttonIndex) {
            // Restore does not check the dirty state; showArchiveLoadPopup handles the case of no
            // backups.
            showArchiveLoadPopup()
        } else if (saveToSlot1Index == buttonIndex) {
            // Menu slot numbers are one-based while savePresetToDeviceAtIndex takes zero-based
            // indices, so Slot 1 passes 0 and Slot 5 passes 4.
            savePresetToDeviceAtIndex(0)
        } else if (saveToSlot2Index == buttonIndex) {
            savePresetToDeviceAtIndex(1)
        } else if (saveToSlot3Index == buttonIndex) {
            savePresetToDeviceAtIndex(2)
        } else if (saveToSlot4Index == buttonIndex) {
            savePresetToDeviceAtIndex(3)
        } else if (saveToSlot5Index == buttonIndex) {
            savePresetToDeviceAtIndex(4)
        }
    }

    /**
     * Copies the chosen bundled asset to the root of the app's external files directory, not into
     * a presets folder, then starts a thread whose closure gets the AtomicReference holding the
     * copied file's path; buttonIndex is the list position and must be within the array for the
     * current model.
     */
    private fun processLoadFactoryPresetButtonClick(buttonIndex: Int) {
        val externalFilesDir = this.context.applicationContext.getExternalFilesDir(null)
        // The base path ends with a separator, so appending the file name yields a path directly
        // inside the external files directory.
        val destinationPath = AtomicReference<String?>("${externalFilesDir?.absolutePath}${File.separator}")

        if (this.isConnectedToTHRAcoustic()) {
            try {
                var factoryFileName = factoryPresetAcousticMenuItems[buttonIndex] + ".thral6p"

                // The asset for this preset is not named after its menu title.
                if (buttonIndex == 2) {
                    factoryFileName = "3. Silent Guitar MIC 100.thral6p"
                }

                // For position 0 on the acoustic model the path becomes the base path plus 1.
                // Piezo guitar.thral6p.
                destinationPath.set(destinationPath.get() + factoryFileName)
                // FileOutputStream truncates any file left from an earlier load, so each load
                // copies a fresh file.
                this.copyFromAssetsToStorage(this.context.applicationContext, factoryFileName, destinationPath.get())

                Thread(THRToolbarViewProcessLoadFactoryPresetButtonClickClosure(this, destinationPath)).start()
            } catch (ioException: IOException) {
                Log.d(classIdentifier, "!!!\"Couldn't copy file: \" + resourceFiles.get(i)!!!")
                activityInterface?.showAlert("Preset Load Failure", "Failed to load preset. Please try again.")
            }
        } else {
            try {
                // For position 0 this is 1. EarlyVH.thrl6p, both the asset name and the name of
                // the copy.
                val factoryPresetFileName = factoryPresetMenuItems[buttonIndex] + ".thrl6p"
                destinationPath.set(destinationPath.get() + factoryPresetFileName)

                this.copyFromAssetsToStorage(this.context.applicationContext, factoryPresetFileName, destinationPath.get())
                Thread(THRToolbarViewProcessLoadFactoryPresetButtonClickClosure2(this, destinationPath)).start()
            } catch (ioException: IOException) {
                Log.d(classIdentifier, "!!!\"Couldn't copy file: \" + resourceFiles.get(i)!!!")
                activityInterface?.showAlert("Preset Load Failure", "Failed to load preset. Please try again.")
            }
        }
    }

    /**
     * Applies the configuration only when shouldUpdateUIWithConfigurationData reports a
     * difference; sizes are given in dip and converted to pixels before being set on the load/save
     * button.
     */
    fun configure(toolbarViewConfigurationData: ToolbarViewConfigurationData) {
        if (shouldUpdateUIWithConfigurationData(toolbarViewConfigurationData)) {
            val layoutParams = loadSaveButton!!.layoutParams
            layoutParams.width = LayoutUtils.pixelValueForDIPValue(this.context, toolbarViewConfigurationData.loadSaveImageWidth)
            layoutParams.height = LayoutUtils.pixelValueForDIPValue(this.context, toolbarViewConfigurationData.loadSaveImageHeight)
            loadSaveButton!!.layoutParams = layoutParams
            loadSaveButton?.setBackgroundResource(toolbarViewConfigurationData.loadSaveImageResourceID)
            midiAssignButton?.setBackgroundResource(toolbarViewConfigurationData.midiAssignOffImageResourceID)
            // Stored so updateMidiAssignButtonForCurrentMode restores this image when assign mode
            // turns off.
            midiAssignOffImageResourceID = toolbarViewConfigurationData.midiAssignOffImageResourceID
            bLEImageView?.setBackgroundResource(toolbarViewConfigurationData.bLEImageResourceID)
            uSBImageView?.setBackgroundResource(toolbarViewConfigurationData.uSBImageResourceID)
            systemButton?.setBackgroundResource(toolbarViewConfigurationData.systemImageResourceID)

            if (devicePresetSelector != null) {
                devicePresetSelector!!.configure(toolbarViewConfigurationData.presetButtonColorResourceID)
            }

            // Stored so later dirty-to-clean changes use the new color; the editor is recolored
            // with the clean color right away, whatever the current dirty state.
            cleanPresetColorResourceID = toolbarViewConfigurationData.cleanPresetColorResourceID
            presetNameEditor?.setTextColor(context.resources.getColor(toolbarViewConfigurationData.cleanPresetColorResourceID))
        }
    }

    /**
     * Recomputes the preset name editor's margins on every call and creates the selector only on
     * the first one; the left margin clears the selector wrapper as its left margin plus its
     * layout width plus the gap, so a margin of 10, a width of 100 and a gap of 6 give 116 pixels.
     */
    fun addDevicePresetSelector(presetButtonColorResourceID: Int) {
        val wrapper = findViewById<FrameLayout>(R.id.device_preset_selector_container)
        var layoutParams = wrapper.layoutParams as ConstraintLayout.LayoutParams
        val presetNameEditorLeftMargin = layoutParams.leftMargin + layoutParams.width + presetNameMargins
        val usbIcon = findViewById<ImageView>(R.id.icon_usb)
        val bleIcon = findViewById<ImageView>(R.id.icon_ble)
        // By default the right margin mirrors the left one, keeping the editor centered between
        // equal insets.
        var presetNameEditorRightMargin = presetNameEditorLeftMargin

        if (systemView != null) {
            val localSystemView = systemView as THRSystemView

            // When the toolbar is narrower than the system view's full landscape minimum, or
            // currentWidth is still 0, the right margin is instead computed to clear the USB and
            // BLE icons and the gap.
            if (currentWidth < localSystemView.fullLandscapeLayoutMinWidth) {
                layoutParams = usbIcon.layoutParams as ConstraintLayout.LayoutParams
                val bleIconLayoutParams = bleIcon.layoutParams as ConstraintLayout.LayoutParams
                presetNameEditorRightMargin = layoutParams.rightMargin + layoutParams.width + bleIconLayoutParams.rightMargin + bleIcon.width + presetNameMargins
            }
        }

        // Adjust the margins of the preset name editor to accommodate the preset selector.
        layoutParams = presetNameEditor!!.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.leftMargin = presetNameEditorLeftMargin
        layoutParams.rightMargin = presetNameEditorRightMargin
        presetNameEditor!!.layoutParams = layoutParams

        if (hasDevicePresetSelector) {
            return
        }

        hasDevicePresetSelector = true
        devicePresetSelector = THRDevicePresetSelectorView(this.context)
        // The new selector goes into the wrapper FrameLayout, and the configured button color is
        // applied after it is attached.
        wrapper.addView(devicePresetSelector)
        devicePresetSelector?.configure(presetButtonColorResourceID)
    }

    /**
     * Restores the margins for the layout without a selector, the left one clearing the load/save
     * button's measured width and the right one clearing both icons, then empties the wrapper only
     * when a selector was added.
     */
    fun removeDevicePresetSelector() {
        val wrapper = this.findViewById<FrameLayout>(R.id.device_preset_selector_container)
        val usbIcon = this.findViewById<ImageView>(R.id.icon_usb)
        val bleIcon = this.findViewById<ImageView>(R.id.icon_ble)
        var layoutParams = usbIcon.layoutParams as ConstraintLayout.LayoutParams
        val bleIconLayoutParams = bleIcon.layoutParams as ConstraintLayout.LayoutParams
        val presetNameEditorRightMargin = layoutParams.rightMargin + layoutParams.width + bleIconLayoutParams.rightMargin + bleIcon.width + presetNameMargins
        layoutParams = loadSaveButton!!.layoutParams as ConstraintLayout.LayoutParams
        val presetNameEditorLeftMargin = layoutParams.leftMargin + loadSaveButton!!.width + presetNameMargins
        layoutParams = presetNameEditor!!.layoutParams as ConstraintLayout.LayoutParams

        layoutParams.leftMargin = presetNameEditorLeftMargin
        layoutParams.rightMargin = presetNameEditorRightMargin
        this.presetNameEditor!!.layoutParams = layoutParams

        if (!hasDevicePresetSelector) {
            return
        }

        hasDevicePresetSelector = false
        wrapper.removeAllViews()
    }

    /**
     * True when no baseline exists or any of the nine compared fields differs; equal data means
     * configure leaves the UI untouched.
     */
    private fun shouldUpdateUIWithConfigurationData(configurationData: ToolbarViewConfigurationData): Boolean {
        if (lastConfigurationData == null || lastConfigurationData!!.bLEImageResourceID != configurationData.bLEImageResourceID
                || lastConfigurationData!!.uSBImageResourceID != configurationData.uSBImageResourceID
                || lastConfigurationData!!.loadSaveImageResourceID != configurationData.loadSaveImageResourceID
                || lastConfigurationData!!.loadSaveImageWidth != configurationData.loadSaveImageWidth
                || lastConfigurationData!!.loadSaveImageHeight != configurationData.loadSaveImageHeight
                || lastConfigurationData!!.systemImageResourceID != configurationData.systemImageResourceID
                || lastConfigurationData!!.midiAssignOffImageResourceID != configurationData.midiAssignOffImageResourceID
                || lastConfigurationData!!.presetButtonColorResourceID != configurationData.presetButtonColorResourceID
                || lastConfigurationData!!.cleanPresetColorResourceID != configurationData.cleanPresetColorResourceID) {
            return true
        }

        return false
    }

    /**
     * Posted to the main looper; isConnected only enables or disables the load/save button, while
     * the icons follow the transport type read when the runnable executes.
     */
    private fun setEngineConnectedStateUI(isConnected: Boolean) {
        Handler(this.context.mainLooper).post {
            if (loadSaveButton != null) {
                loadSaveButton!!.isEnabled = isConnected
            }

            val deviceConnectionTransportType = EngineInterfaceUtils.getDeviceConnectionTransportType()

            if (TransportType.bluetoothLE == deviceConnectionTransportType) {
                // BLE transport shows the BLE icon at full alpha and hides the USB icon with alpha
                // 0; clearing animations first stops any pulsing left over from the disconnected
                // state.
                if (bLEImageView != null) {
                    bLEImageView?.clearAnimation() }
                if (bLEImageView != null) {
                    bLEImageView?.alpha = 1.0f }
                if (uSBImageView != null) {
                    uSBImageView?.clearAnimation() }
                if (uSBImageView != null) {
                    uSBImageView?.alpha = 0.0f }
                if (loadSaveButton != null) {
                    loadSaveButton!!.alpha = 1.0f }
            } else if (TransportType.uSB == deviceConnectionTransportType) {
                // USB transport dims the BLE icon to 0.4 and shows the USB icon at full alpha.
                if (bLEImageView != null) {
                    bLEImageView?.clearAnimation() }
                if (bLEImageView != null) {
                    bLEImageView?.alpha = 0.4f }
                if (uSBImageView != null) {
                    uSBImageView?.clearAnimation() }
                if (uSBImageView != null) {
                    uSBImageView?.alpha = 1.0f }
                if (loadSaveButton != null) {
                    loadSaveButton!!.alpha = 1.0f }
            } else {
                // No transport: the load/save button is dimmed and both icons pulse between alpha
                // 1.0 and 0.4, repeating in reverse forever until a later call clears them.
                if (loadSaveButton != null) {
                    loadSaveButton!!.alpha = 0.4f }
                if (bLEImageView != null) {
                    bLEImageView?.alpha = 1.0f }

                // fillAfter is false, so when a later call clears the animation the view returns
                // to its own alpha value.
                val bLEFadeOutAnimation = AlphaAnimation(1.0f, 0.4f)

                bLEFadeOutAnimation.duration = 650
                bLEFadeOutAnimation.fillAfter = false
                bLEFadeOutAnimation.repeatMode = Animation.REVERSE
                bLEFadeOutAnimation.repeatCount = Animation.INFINITE
                if (bLEImageView != null) {
                    bLEImageView?.startAnimation(bLEFadeOutAnimation) }
                if (uSBImageView != null) {
                    uSBImageView?.alpha = 1.0f }

                val uSBFadeOutAnimation = AlphaAnimation(1.0f, 0.4f)

                // A 750 ms period against the BLE icon's 650 ms keeps the two pulses out of step.
                uSBFadeOutAnimation.duration = 750
                uSBFadeOutAnimation.fillAfter = false
                uSBFadeOutAnimation.repeatMode = Animation.REVERSE
                uSBFadeOutAnimation.repeatCount = Animation.INFINITE
                if (uSBImageView != null) {
                    uSBImageView?.startAnimation(uSBFadeOutAnimation) }
            }
        }
    }

    /**
     * Updates the preset name editor's text color to indicate the dirty state of the current preset.
     *
     * @param isDirty whether the current preset has unsaved changes
     */
    private fun setPresetDirtyStateUI(isDirty: Boolean) {
        // Set before the post, on the caller's thread, so processLoadSaveButtonClick sees the new
        // state even before the color changes.
        presetIsDirty = isDirty

        val mainLooper = this.context.mainLooper
        Handler(mainLooper).post {
            if (!isDirty) {
                if (presetNameEditor != null) {
                    presetNameEditor!!.setTextColor(context.resources.getColor(cleanPresetColorResourceID))
                }
            } else {
                if (presetNameEditor != null) {
                    presetNameEditor!!.setTextColor(context.resources.getColor(R.color.dirtyPresetTextColor))
                }
            }
        }
    }

    /**
     * Changes view state directly, so callers must be on the main thread; updateValuesFromEngine
     * posts it to the main looper.
     */
    internal fun updateMidiAssignButtonForCurrentMode() {
        val midiManager = MidiControlManager.sharedInstance()
        // While assign mode is on, the button shows the on image and pulses between alpha 1.0 and
        // 0.4 every 650 ms until turned off.
        if (midiManager.midiAssignModeActive) {
            if (midiAssignButton != null) {
                midiAssignButton?.setBackgroundResource(R.drawable.button_midi_on)
            }
            if (midiAssignButton != null) {
                midiAssignButton?.alpha = 1.0f
            }

            val fadeOutAnimation = AlphaAnimation(1.0f, 0.4f)

            fadeOutAnimation.duration = 650
            fadeOutAnimation.fillAfter = false
            fadeOutAnimation.repeatMode = Animation.REVERSE
            fadeOutAnimation.repeatCount = Animation.INFINITE
            if (midiAssignButton != null) {
                midiAssignButton?.startAnimation(fadeOutAnimation)
            }
        } else {
            // Turning off clears the pulse, restores full alpha and puts back the configured off
            // image.
            if (midiAssignButton != null) {
                midiAssignButton?.clearAnimation()
            }
            if (midiAssignButton != null) {
                midiAssignButton?.alpha = 1.0f
            }
            if (midiAssignButton != null) {
                midiAssignButton?.setBackgroundResource(midiAssignOffImageResourceID)
            }
        }
    }

    /**
     * Creates the model's presets folder if needed and asks the engine to write the current preset
     * to the absolute path through the savePresetToPath device command; it never checks for an
     * existing file, so the overwrite prompt must come before it.
     */
    private fun saveCurrentPresetToDisk() {
        val isAcoustic = isConnectedToTHRAcoustic()
        val directoryPath: String
        val extension: String

        if (isAcoustic) {
            directoryPath = presetsAcousticDirectory
            extension = ".thral6p"
        } else {
            directoryPath = presetsDirectory
            extension = ".thrl6p"
        }

        val directory = File(this.context.getExternalFilesDir(null), directoryPath)

        directory.mkdirs()

        val fileName = presetNameEditor?.title + extension
        val filePath = File(directory, fileName).absolutePath
        val engineError = ParamValueServer.sharedInstance().setParamValue(EngineInterfaceParamIDs.deviceCommand, EngineInterfaceParamIDs.savePresetToPath, ParamValue(filePath))
        // Any engine result other than success shows the failure alert and no success toast.
        if (EngineInterfaceError.success != engineError) {
            if (activityInterface != null) {
                activityInterface!!.showAlert("Save Failure", "Failed to save the preset. Please try again.")
            }
            return
        }
        if (activityInterface != null) {
            activityInterface!!.postToast("Save Preset Succeeded", true)
        }
    }

    /**
     * Lists the model's presets folder; list() is asserted non-null because
     * processLoadSaveButtonClick only reaches here after finding at least one file.
     */
    private fun showPresetLoadPopup() {
        var presetsDirectory: String
        if (isConnectedToTHRAcoustic()) {
            presetsDirectory = this.presetsAcousticDirectory
        } else {
            presetsDirectory = this.presetsDirectory
        }

        val files = File(this.context.getExternalFilesDir(null), presetsDirectory).list()!!
        // The same sorted array goes to the click closure, so a tapped row's position indexes the
        // matching file name.
        Arrays.sort(files)
        val presetNameStrings = ArrayList<String>()

        for (file in files) {
            // The display name drops everything from the last dot, for example Clean.thrl6p is
            // shown as Clean.
            val extensionIndex = file.lastIndexOf(".")
            val fileNameWithoutExtension = file.substring(0, extensionIndex)

            presetNameStrings.add(fileNameWithoutExtension)
        }

        val listPopupWindow = ListPopupWindow(this.context)
        val promptTextView = TextView(this.context)

        promptTextView.text = "Select a Preset to load it, or touch outside to cancel"
        listPopupWindow.setPromptView(promptTextView)
        listPopupWindow.width = LayoutUtils.pixelValueForDIPValue(this.context, 280)
        listPopupWindow.setAdapter(ArrayAdapter(this.context, android.R.layout.simple_list_item_1, presetNameStrings))
        listPopupWindow.setOnItemClickListener(THRToolbarViewShowPresetLoadPopupClosure(this, presetsDirectory, files, listPopupWindow))
        listPopupWindow.anchorView = this.loadSaveButton
        listPopupWindow.show()
    }

    /**
     * Creates a new popup for each call and lists the factory names for the connected or last
     * connected model; the tapped position goes straight to processLoadFactoryPresetButtonClick.
     */
    private fun showFactoryPresetLoadPopup() {
        factoryPresetListPopupWindow = ListPopupWindow(this.context)
        factoryPresetListPopupWindow!!.width = LayoutUtils.pixelValueForDIPValue(this.context, 280)

        if (isConnectedToTHRAcoustic()) {
            factoryPresetListPopupWindow!!.setAdapter(ArrayAdapter(this.context, android.R.layout.simple_list_item_1, factoryPresetAcousticMenuItems))
        } else {
            factoryPresetListPopupWindow!!.setAdapter(ArrayAdapter(this.context, android.R.layout.simple_list_item_1, factoryPresetMenuItems))
        }

        factoryPresetListPopupWindow!!.setOnItemClickListener(AdapterView.OnItemClickListener { _, _, buttonIndex, _ -> processLoadFactoryPresetButtonClick(buttonIndex) })
        factoryPresetListPopupWindow!!.anchorView = this.loadSaveButton
        factoryPresetListPopupWindow!!.show()
    }

    /**
     * Lists backups for the current model, showing names without extensions; an empty or missing
     * folder shows an alert instead of a popup.
     */
    private fun showArchiveLoadPopup() {
        val isConnectedToTHRAcoustic = isConnectedToTHRAcoustic()
        val archivesDirectory: String

        if (isConnectedToTHRAcoustic) {
            archivesDirectory = this.archivesAcousticDirectory
        } else {
            archivesDirectory = this.archivesDirectory
        }

        // Unlike the preset list this array is not sorted, so rows follow File.list order, which
        // has no guaranteed order; the same array is handed to the closure so positions still
        // match.
        val archiveFiles = File(this.context.getExternalFilesDir(null), archivesDirectory).list()
        val presetNameStrings = ArrayList<String>()

        if (archiveFiles != null && archiveFiles.size != 0) {
            for (file in archiveFiles) {
                val extensionIndex = file.lastIndexOf(".")
                val fileNameWithoutExtension = file.substring(0, extensionIndex)

                presetNameStrings.add(fileNameWithoutExtension)
            }

            val listPopupWindow = ListPopupWindow(this.context)
            val promptTextView = TextView(this.context)

            promptTextView.text = "Select a backup from which to restore THR, or touch outside to cancel"
            listPopupWindow.setPromptView(promptTextView)
            listPopupWindow.width = LayoutUtils.pixelValueForDIPValue(this.context, 280)
            listPopupWindow.setAdapter(ArrayAdapter(this.context, android.R.layout.simple_list_item_1, presetNameStrings))
            listPopupWindow.setOnItemClickListener(THRToolbarViewShowArchiveLoadPopupClosure(this, archivesDirectory, archiveFiles, listPopupWindow))
            listPopupWindow.anchorView = this.loadSaveButton
            listPopupWindow.show()
        } else {
            if (activityInterface != null) {
                activityInterface!!.showAlert("No Backups", "There are currently no backups saved to disk")
            }
        }
    }

    /**
     * Shows a naming popup prefilled with THR Backup only when the NamingView provides all four
     * subviews; on OK the name becomes a backup file in the model's backups folder.
     */
    private fun showArchiveNamingControl() {
        val namingView = NamingView(this.context)

        namingView.configure(R.layout.view_archive_naming)

        val cancelButton = namingView.cancelButton
        val okButton = namingView.oKButton
        val titleView = namingView.titleView
        val namingControl = namingView.namingControl

        if (cancelButton != null && okButton != null && titleView != null && namingControl != null) {
            titleView.setText("Backup THR")
            cancelButton.setText("Cancel")
            okButton.setText("Backup")
            namingControl.setText("THR Backup")

            // Show the naming view in a popup anchored to the load/save button.
            val popupWindow = PopupWindow(namingView)
            // A transparent background plus outside touch dismissal lets a tap outside close the
            // popup, and focusable lets the text field receive the keyboard.
            popupWindow.setBackgroundDrawable(ColorDrawable(0))
            popupWindow.isOutsideTouchable = true
            popupWindow.isFocusable = true
            popupWindow.showAsDropDown(this.loadSaveButton)
            // The size is set after showing, resizing the popup to 400 by 400 dip.
            popupWindow.update(LayoutUtils.pixelValueForDIPValue(this.context, 400), LayoutUtils.pixelValueForDIPValue(this.context, 400))
            cancelButton.setOnClickListener(THRToolbarViewShowArchiveNamingControlClosure(popupWindow))
            okButton.setOnClickListener(View.OnClickListener {
                // Dismiss the naming view.
                popupWindow.dismiss()
                val archiveName = namingControl.getText().toString()

                if (archiveName.length > 0) {
                    // Requires a fully mounted external storage state, and alerts the user
                    // otherwise, before any file work.
                    if (!externalStorageIsAvailableForWriting()) {
                        postNoWritableExternalStorageAlert()

                        return@OnClickListener
                    }

                    val isConnectedToTHRAcoustic = isConnectedToTHRAcoustic()
                    val fileName: String
                    val archivesDirectory: String

                    if (isConnectedToTHRAcoustic) {
                        // For example the default name gives THR Backup.thral6a on the acoustic
                        // model and THR Backup.thrl6a otherwise.
                        fileName = "$archiveName.thral6a"
                        archivesDirectory = this.archivesAcousticDirectory
                    } else {
                        fileName = "$archiveName.thrl6a"
                        archivesDirectory = this.archivesDirectory
                    }

                    val filesDirectory = File(this.context.getExternalFilesDir(null), archivesDirectory)

                    // Make sure the backups directory exists.
                    filesDirectory.mkdirs()

                    val filePath = File(filesDirectory, fileName).absolutePath

                    // The folder was just created, so list() normally returns at least an empty
                    // array; an exact name match asks before overwriting instead of backing up.
                    val internalFiles = filesDirectory.list()

                    if (internalFiles != null) {
                        for (file in internalFiles) {
                            if (file == fileName) {
                                shouldOverwriteArchive(filePath, archiveName)

                                return@OnClickListener
                            }
                        }
                    }

                    backupDeviceToPath(filePath)
                }
            })
        }
    }

    /**
     * Puts the blast shield into infinite mode with a message, then starts the backup closure with
     * the target path.
     */
    private fun backupDeviceToPath(filePath: String) {
        if (blastShieldConfigurationInterface != null) {
            val infiniteString = "Backing up THR"

            blastShieldConfigurationInterface!!.configureForInfiniteMode(infiniteString)
        }

        THRToolbarViewBackupDeviceToPathClosure(this, filePath).start()
    }

    private fun savePresetToDeviceAtIndex(index: Int) {
        // Only indices 0 to 4 are accepted; anything else is logged and ignored.
        if (index < 0 || index > 4) {
            Log.d(classIdentifier, "!!!THRToolbarView.savePresetToDeviceAtIndex: Logic Error: the index was out of range. Skipping processing!!!")

            return
        }

        // One-based slot number for the message, so index 2 shows Saving preset to THR slot 3.
        val slotString = (index + 1).toString()

        if (blastShieldConfigurationInterface != null) {
            val infiniteString = "Saving preset to THR slot $slotString"

            blastShieldConfigurationInterface!!.configureForInfiniteMode(infiniteString)
        }

        THRToolbarViewSavePresetToDeviceAtIndexClosure(this, index, slotString).start()
    }

    /**
     * Yes calls saveCurrentPresetToDisk, which writes without checking again and so replaces the
     * file; No uses a shared listener object.
     */
    private fun shouldOverwritePreset(presetName: String) {
        AlertDialog.Builder(if (activityInterface != null) activityInterface!!.alertContext else null)
                .setTitle("Overwrite Preset")
                .setIcon(R.drawable.amp_knob)
                .setMessage("The preset $presetName already exists. Would you like to replace it?")
                .setNegativeButton("No", THRToolbarViewShouldOverwritePresetClosure)
                .setPositiveButton("Yes", DialogInterface.OnClickListener { _, _ -> saveCurrentPresetToDisk() }).show()
    }

    /**
     * Yes backs up to the same full path that was found to exist, replacing the earlier backup.
     */
    private fun shouldOverwriteArchive(archivePath: String, archiveName: String) {
        AlertDialog.Builder(if (activityInterface != null) activityInterface!!.alertContext else null)
                .setTitle("Overwrite Backup")
                .setIcon(R.drawable.amp_knob)
                .setMessage("The backup $archiveName already exists. Would you like to replace it?")
                .setNegativeButton("No", THRToolbarViewShouldOverwriteArchiveClosure)
                .setPositiveButton("Yes", DialogInterface.OnClickListener { _, _ -> backupDeviceToPath(archivePath) }).show()
    }

    /**
     * Yes goes to the disk preset popup, which discards the unsaved changes only once a preset is
     * picked.
     */
    private fun shouldDiscardChangesForLoadPreset() {
        AlertDialog.Builder(if (activityInterface != null) activityInterface!!.alertContext else null)
                .setTitle("Unsaved Changes")
                .setIcon(R.drawable.amp_knob)
                .setMessage("The current preset has unsaved changes, and loading a preset will discard them. Would you like to continue?")
                .setNegativeButton("No", THRToolbarViewShouldDiscardChangesForLoadPresetClosure)
                .setPositiveButton("Yes", DialogInterface.OnClickListener { _, _ -> showPresetLoadPopup() }).show()
    }

    private fun shouldDiscardChangesForLoadFactoryPreset() {
        AlertDialog.Builder(if (activityInterface != null) activityInterface!!.alertContext else null)
                .setTitle("Unsaved Changes")
                .setIcon(R.drawable.amp_knob)
                .setMessage("The current preset has unsaved changes, and loading a preset will discard them. Would you like to continue?")
                .setNegativeButton("No", THRToolbarViewShouldDiscardChangesForLoadFactoryPresetClosure)
                .setPositiveButton("Yes", DialogInterface.OnClickListener { _, _ -> showFactoryPresetLoadPopup() }).show()
    }

    /**
     * Yes continues to the naming popup; the backup then proceeds without the current unsaved
     * changes.
     */
    private fun shouldArchiveWithUnsavedChanges() {
        AlertDialog.Builder(if (activityInterface != null) activityInterface!!.alertContext else null)
                .setTitle("Unsaved Changes")
                .setIcon(R.drawable.amp_knob)
                .setMessage("The current preset has unsaved changes. These changes will not be included in the backup. Would you like to continue?")
                .setNegativeButton("No", THRToolbarViewShouldArchiveWithUnsavedChangesClosure)
                .setPositiveButton("Yes", DialogInterface.OnClickListener { _, _ -> showArchiveNamingControl() }).show()
    }

    /**
     * On the non-acoustic model the notice is shown only when the firmware version is at least
     * both minimums; the acoustic model skips this version gate.
     */
    private fun notifyUserG10TUpdateAvailable() {
        val wirelessFirmwareVersion = EngineInterfaceUtils.getConnectedDeviceFirmwareVersion()
        if (!isConnectedToTHRAcoustic()) {
            // Skip when the firmware is too old to support updates or the G10T update.
            if (wirelessFirmwareVersion < this.context.resources.getInteger(R.integer.minFirmwareVersionSupportingUpdate)
                || wirelessFirmwareVersion < this.context.resources.getInteger(R.integer.minFirmwareVersionSupportingG10TUpdate)) {
                return
            }
        }

        val mainLooper = this.context.mainLooper

        Handler(mainLooper).post(THRToolbarViewNotifyUserG10TUpdateAvailableTheRunnableClosure(this))
    }

    /**
     * Excludes THRII10 and notifies only when the engine reports the transmitter value as an int
     * equal to 1.
     */
    private fun checkG10TStatusAndNotifyIfUpdateAvailable() {
        if (EngineInterfaceUtils.getConnectedDeviceID() != ProductIDs.THRII10) {
            val paramValue = ParamValueServer.sharedInstance().getEngineValue(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.wirelessTransmitterNeedsUpdate, ParamValue.ValueType.intType)

            if (paramValue != null && paramValue.type == ParamValue.ValueType.intType && paramValue.i == 1) {
                notifyUserG10TUpdateAvailable()
            }
        }
    }

    /**
     * The acoustic model gets a notice only below its bundled version; the other model only from
     * the minimum updatable version up to, but not including, the bundled version, so with a
     * minimum of 5 and a bundled 8, version 4 and 8 are skipped and 6 gets a notice.
     */
    private fun notifyUserIfFirmwareUpdateAvailable() {
        // Get the connected device's firmware version.
        val firmwareVersion = EngineInterfaceUtils.getConnectedDeviceFirmwareVersion()

        if (this.isConnectedToTHRAcoustic()) {
            if (firmwareVersion >= this.context.resources.getInteger(R.integer.bundledFirmwareVersionAcoustic)) {
                return
            }
        } else {
            if (firmwareVersion < this.context.resources.getInteger(R.integer.minFirmwareVersionSupportingUpdate)) {
                return
            }

            if (firmwareVersion >= this.context.resources.getInteger(R.integer.bundledFirmwareVersion)) {
                return
            }
        }

        val transportType = EngineInterfaceUtils.getDeviceConnectionTransportType()

        // The notice runnable needs to know whether the connection is USB or BLE, so any other
        // transport is logged and skipped.
        if (TransportType.uSB != transportType && TransportType.bluetoothLE != transportType) {
            Log.d(classIdentifier, "!!!THRToolbarView.notifyUserIfFirmwareUpdateAvailable: logic error. Invalid TransportType. Skipping processing!!!")

            return
        }

        val mainLooper = this.context.mainLooper
        // The transport type and firmware version read here are passed into the runnable, which
        // runs on the main looper.
        Handler(mainLooper).post(THRToolbarViewNotifyUserIfFirmwareUpdateAvailableTheRunnableClosure(this, transportType, firmwareVersion))
    }

    private fun startFirmwareUpdate() {
    }

    /**
     * Opens the named asset and copies it into destFilename, creating or truncating that file; a
     * missing asset or an unwritable path throws IOException to the caller.
     */
    @Throws(IOException::class)
    private fun copyFromAssetsToStorage(context: Context, filename: String, destFilename: String?) {
        val inputStream = context.assets.open(filename)
        val fileOutputStream = FileOutputStream(destFilename)
        copyStream(inputStream, fileOutputStream)
        fileOutputStream.flush()
        fileOutputStream.close()
        inputStream.close()
    }

    /**
     * Copies in 5120-byte chunks; read returns -1 at end of stream, which ends the loop, and
     * writes only the count actually read so the last partial chunk is not padded.
     */
    @Throws(IOException::class)
    private fun copyStream(inputStream: InputStream, outputStream: OutputStream) {
        var byteCount: Int
        val buffer = ByteArray(5120)

        byteCount  = inputStream.read(buffer)

        while (byteCount > 0) {
            outputStream.write(buffer, 0, byteCount)
            byteCount = inputStream.read(buffer)
        }
    }

    /**
     * Only MEDIA_MOUNTED counts as writable; a read-only mount returns false.
     */
    private fun externalStorageIsAvailableForWriting(): Boolean {
        return Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
    }

    /**
     * Accepts both a normal and a read-only mount.
     */
    private fun externalStorageIsAvailableForReading(): Boolean {
        val state = Environment.getExternalStorageState()

        return Environment.MEDIA_MOUNTED == state || Environment.MEDIA_MOUNTED_READ_ONLY == state
    }

    private fun postNoWritableExternalStorageAlert() {
        if (activityInterface != null) {
            activityInterface!!.showAlert("External Storage Unavailable", "Cannot write to your Android device's external storage. If your Android device uses an SD card for external storage and that SD card is ejected, please insert the SD card and try again. If your Android device is mounted to a computer, please unmount it and try again.")
        }
    }

    private fun postNoReadableExternalStorageAlert() {
        if (activityInterface != null) {
            activityInterface!!.showAlert("External Storage Unavailable", "THR Remote could not read from your Android device's external storage. If your Android device uses an SD card for external storage and that SD card is ejected, please insert the SD card and try again. If your Android device is mounted to a computer, please unmount it and try again.")
        }
    }

    /**
     * While connected the current device decides; while disconnected the last connected device
     * does, so folders, extensions and factory lists keep following that model.
     */
    internal fun isConnectedToTHRAcoustic(): Boolean {
        if (EngineInterfaceUtils.isConnectedToDevice()) {
            if (ProductIDs.THRII30Acoustic == EngineInterfaceUtils.getConnectedDeviceID()) {
                return true
            } else {
                return false
            }
        } else if (ProductIDs.THRII30Acoustic == EngineInterfaceUtils.getLastConnectedDeviceID()) {
            return true
        } else {
            return false
        }
    }

    /**
     * Opens the BLE device selection screen only when an activity interface exists and reports
     * that Bluetooth permissions were granted; otherwise the tap does nothing.
     */
    internal fun showBLEActivity() {
        if (activityInterface != null) {
            if (activityInterface !!.bluetoothPermissionsWereGiven()) {
                val bLEIntent = Intent((activityInterface as AppCompatActivity?)!!, BleDeviceSelectionActivity::class.java)
                (activityInterface as AppCompatActivity?)!!.startActivity(bLEIntent)
            }
        }
    }

    // Constructors and initializers

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0): super(context, attrs, defStyle) {
        // Move any presets and backups from the old public storage location into the app's own
        // external files directory.
        var sourceDirectory = File(
                Environment.getExternalStoragePublicDirectory(""),
                this.presetsDirectory
        )
        // Migration of one of the four folders; list() is null once a folder is gone, so after the
        // first successful run these loops are skipped.
        var files = sourceDirectory.list()

        if (files != null) {
            for (file in files) {
                val srcPath = File(sourceDirectory, file).absolutePath
                val destDir = File(this.context.getExternalFilesDir(null), this.presetsDirectory)

                destDir.mkdirs()

                val destPath = File(destDir, file).absolutePath
                val src = File(srcPath)
                val dst = File(destPath)

                // Each file is copied into the same relative folder under the app's external files
                // directory, which is created first.
                src.copyTo(dst)
                // Be sure to delete the original file to avoid future confusion.
                src.delete()
            }
        }

        sourceDirectory = File(
                Environment.getExternalStoragePublicDirectory(""),
                this.archivesDirectory
        )
        files = sourceDirectory.list()

        if (files != null) {
            for (file in files) {
                val sourcePath = File(sourceDirectory, file).absolutePath
                val destDir = File(this.context.getExternalFilesDir(null), this.archivesDirectory)

                destDir.mkdirs()

                val destPath = File(destDir, file).absolutePath
                val src = File(sourcePath)
                val dest = File(destPath)

                src.copyTo(dest)
                // Be sure to delete the original file to avoid future confusion.
                src.delete()
            }
        }

        sourceDirectory = File(
                Environment.getExternalStoragePublicDirectory(""),
                this.presetsAcousticDirectory
        )
        files = sourceDirectory.list()

        if (files != null) {
            for (file in files) {
                val sourcePath = File(sourceDirectory, file).absolutePath
                val destDir = File(this.context.getExternalFilesDir(null), this.presetsAcousticDirectory)

                destDir.mkdirs()

                val destPath = File(destDir, file).absolutePath
                val src = File(sourcePath)
                val dest = File(destPath)

                src.copyTo(dest)
                // Be sure to delete the original file to avoid future confusion.
                src.delete()
            }
        }

        sourceDirectory = File(
                Environment.getExternalStoragePublicDirectory(""),
                this.archivesAcousticDirectory
        )
        files = sourceDirectory.list()

        if (files != null) {
            for (file in files) {
                val sourcePath = File(sourceDirectory, file).absolutePath
                val destDir = File(this.context.getExternalFilesDir(null), this.archivesAcousticDirectory)

                destDir.mkdirs()

                val destPath = File(destDir, file).absolutePath
                val src = File(sourcePath)
                val dest = File(destPath)

                src.copyTo(dest)
                // Be sure to delete the original file to avoid future confusion.
                src.delete()
            }
        }

        // Since we have migrated all presets and archives, delete the original Yamaha THR II
        // directory, too.
        File(
                Environment.getExternalStoragePublicDirectory(""),
                "Yamaha THR II"
        ).deleteRecursively()

        // Initialize as Layout
        val layoutInflater = LayoutInflater.from(this.context)
        // Inflating with this as the root attaches the layout's children to the toolbar, so the
        // findViewById calls below search them.
        layoutInflater.inflate(R.layout.view_thr_toolbar, this)

        // Set up preset name editor
        presetNameEditor = findViewById<View>(R.id.preset_name_editor) as TextEditor
        if (presetNameEditor != null) {
            // Binds the editor to the meta group's currentPresetName parameter.
            presetNameEditor!!.configure(
                    R.layout.view_preset_name_editor,
                    EngineInterfaceParamIDs.meta,
                    EngineInterfaceParamIDs.currentPresetName
            )
        }

        // Set up load/save button
        loadSaveButton = findViewById<View>(R.id.load_save_button) as Button
        if (loadSaveButton != null) {
            // Click handling lives in THRToolbarViewClosure6, which receives this view.
            loadSaveButton!!.setOnClickListener(THRToolbarViewClosure6(this))
        }

        // BLE connection indicator
        bLEImageView = findViewById<View>(R.id.icon_ble) as ImageView
        // USB connection indicator
        uSBImageView = findViewById<View>(R.id.icon_usb) as ImageView

        val bLEDeviceListButton = findViewById<Button>(R.id.ble_devices_button)

        // The BLE device list button has no null check and is handled by THRToolbarViewClosure7.
        bLEDeviceListButton.setOnClickListener(THRToolbarViewClosure7(this))
        // Set up MIDI assignment button
        midiAssignButton = findViewById<View>(R.id.midi_assign_button) as Button
        if (midiAssignButton != null) {
            midiAssignButton!!.setOnClickListener(THRToolbarViewClosure8(this))
        }

        // Add any parameter definitions to toolbar view here.
        paramDefs.add(ParamDef(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.engineInterfaceConnectedToDevice))
        paramDefs.add(ParamDef(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.presetDidChange))
        paramDefs.add(ParamDef(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.currentPresetDirtyState))
        paramDefs.add(ParamDef(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.tunerModeActiveState))
        paramDefs.add(ParamDef(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.wirelessTransmitterNeedsUpdate))

        // Registered last, after the param defs and controls are ready, since incoming values
        // update those controls.
        ParamValueServer.sharedInstance().register(this)
        setOnTouchListener(THRToolbarViewClosure9(this))
    }

    /**
     * Delegates to the context constructor, so migration, inflation and registration all finish
     * before the interfaces are stored and the system button is wired; views built with the other
     * constructors leave the system button without a listener.
     */
    constructor(context: Context, activityInterface: ActivityInterface, blastShieldInterface: BlastShieldConfigurationInterface):
                                            this(context) {
        this.activityInterface = activityInterface
        this.blastShieldConfigurationInterface = blastShieldInterface
        // Set up system button
        this.systemButton = findViewById<View>(R.id.system_button) as Button
        if (systemButton != null) {
            systemButton!!.setOnClickListener(object : View.OnClickListener {
                // Shows the system view and raises it above its siblings so it covers the toolbar
                // content.
                override fun onClick(v: View) {
                    if (systemView != null) {
                        systemView!!.visibility = View.VISIBLE
                    }
                    if (systemView != null) {
                        systemView!!.bringToFront()
                    }
                }

            })
        }
    }
}
