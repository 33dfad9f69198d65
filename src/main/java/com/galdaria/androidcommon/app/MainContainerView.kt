/*
 * Hosts the app's main screen inside a FrameLayout. initialize inflates a layout resource, finds
 * four tagged FrameLayout containers in it, and puts the caller's toolbar, blast-shield overlay,
 * editor and optional librarian views into them. It then registers with ParamValueServer for a
 * fixed list of systemState parameters. setParamValue turns each of those engine notifications
 * into a blast-shield state change or an alert, posted through a Handler on the context's main
 * looper. initialize has to succeed before those notifications arrive, because the posted work
 * dereferences blastShieldConfigurationInterface and activityInterface with !!.
 */
package com.galdaria.androidcommon.app

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.IntentFilter
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.galdaria.androidcommon.engineInterface.EngineInterfaceError
import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs
import com.galdaria.androidcommon.engineInterface.MidiControlManager
import com.galdaria.androidcommon.engineInterface.ParamDef
import com.galdaria.androidcommon.engineInterface.ParamValueContainerInterface
import com.galdaria.androidcommon.engineInterface.ParamValueServer
import com.galdaria.androidcommon.interfaces.ActivityInterface
import com.galdaria.androidcommon.interfaces.BlastShieldConfigurationInterface
import com.galdaria.androidcommon.interfaces.MainContainerInterface
import com.galdaria.androidcommon.utilities.EngineInterfaceUtils
import com.galdaria.jni.ParamValue
import java.util.UUID

class MainContainerView : FrameLayout, MainContainerInterface, ParamValueContainerInterface {

    /**
     * Built once per view, so the instance registered for both broadcast actions in initialize is
     * the same one unregistered in onDetachedFromWindow.
     */
    private val messageReceiver = MainContainerViewMessageReceiverClosure(this)
    //region Variables
    internal var editorContainer: FrameLayout? = null
    /**
     * Each container is looked up by tag in initialize. It stays null if the inflated layout lacks
     * that tag, and the null-safe setters below then do nothing.
     */
    internal var toolbarContainer: FrameLayout? = null
    internal var blastShieldViewContainer: FrameLayout? = null
    internal var librarianContainer: FrameLayout? = null
    /**
     * These are the caller's views, held so they can be added to their containers again later.
     */
    internal var editorView: ConstraintLayout? = null
    internal var librarianView: FrameLayout? = null
    internal var blastShieldConfigurationInterface: BlastShieldConfigurationInterface? = null
    internal var blastShieldView: BlastShieldView? = null
    internal var activityInterface: ActivityInterface? = null
    private val uuid: String = UUID.randomUUID().toString()
    /**
     * Set only at the end of a fully successful initialize. Any early return leaves it false.
     */
    internal var isInitialized = false
    /**
     * The only write in this class is the reset to false when a firmware update starts.
     */
    internal var presetRestoreWarningWasPresented = false
    /**
     * Records that a connection was seen. Because of it, a later disconnect backs up MIDI
     * assignments once per connection, not on every false value.
     */
    internal var wasConnectedToDevice = false


    /**
     * Filled with twelve systemState entries in initialize. getParamDefs returns this list itself,
     * not a copy.
     */
    private val paramDefs: ArrayList<ParamDef> = ArrayList()

    /**
     * Only setLayoutMode reads or changes the mode.
     */
    enum class LayoutMode {
        full,
        compact,
        none
    }
    /**
     * Walks the ContextWrapper chain toward the base context. For example, a ContextThemeWrapper
     * wrapping an Activity yields that Activity on the second loop pass. The result is null once a
     * context that is not a wrapper is reached.
     */
    private val activity: Activity?
        get() {
            var context: Context = context
            while (context is ContextWrapper) {
                if (context is Activity) {
                    return context
                }
                context = context.baseContext
            }
            return null
        }
    companion object {
        /**
         * These strings must match the android:tag values on the containers in the layout passed
         * to initialize. A mismatch leaves the container null.
         */
        private const val TOOLBAR_CONTAINER_TAG = "0"
        private const val EDITOR_CONTAINER_TAG = "1"
        private const val LIBRARIAN_CONTAINER_TAG = "2"
        private const val BLASTS_SHIELD_CONTAINER_TAG = "3"
        private const val TAG = "MainContainerView"
    }

    /**
     * Starts as none. setLayoutMode moves it to full once.
     */
    internal var layoutMode = LayoutMode.none
    //endregion

    //region Ctor's
    constructor(context: Context) : super(context)

    /**
     * This is the standard View constructor set, so the view can be created from code or inflated
     * from XML.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    //endregion

    //region Initialization
    fun initialize(childViewResourceID: Int,
                   blastShieldView: BlastShieldView,
                   blastShieldConfigurationInterface: BlastShieldConfigurationInterface,
                   editorView: ConstraintLayout,
                   toolbarView: ConstraintLayout,
                   librarianView: FrameLayout?,
                   engineCreationString: String,
                   activityInterface: ActivityInterface) {

        // A repeat call returns here. Views are not added twice, paramDefs is not refilled, and
        // the receiver is not registered again.
        if (isInitialized) {
            Log.d(TAG,"!!!MainContainerView.initialize: already initialized.!!!")
            return
        }

        // Stored before any layout checks, so it is kept even if the later lookups fail.
        this.activityInterface = activityInterface

        // Clears any children from XML or from an earlier call that failed partway.
        removeAllViews()

        // Inflated with no root, then attached below with explicit MATCH_PARENT params.
        val childViewGroup = View.inflate(context, childViewResourceID, null) as ConstraintLayout


        if (childViewGroup != null) {
            // The inflated layout is attached before the tag lookups. It therefore stays attached
            // even when a later check returns early.
            addView(childViewGroup, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            // findViewWithTag searches the whole inflated subtree. A tagged view that is not a
            // FrameLayout makes this cast throw.
            toolbarContainer = childViewGroup.findViewWithTag<View>(TOOLBAR_CONTAINER_TAG) as FrameLayout?
            editorContainer = childViewGroup.findViewWithTag<View>(EDITOR_CONTAINER_TAG) as FrameLayout?
            blastShieldViewContainer = childViewGroup.findViewWithTag<View>(BLASTS_SHIELD_CONTAINER_TAG) as FrameLayout?
            librarianContainer = childViewGroup.findViewWithTag<View>(LIBRARIAN_CONTAINER_TAG) as FrameLayout?

            if (editorContainer == null) {
                // Returning here also skips paramDefs, server registration and the broadcast
                // receivers, and isInitialized stays false.
                Log.d(TAG, "!!!MainContainerView.initialize: could not find one or more children in resource for received resource ID.!!!")
                return
            }

            // The librarian container is required only when a librarian view was passed in.
            if (toolbarContainer == null  || blastShieldViewContainer == null || (librarianView != null && librarianContainer == null)) {
                Log.d(TAG, "!!!MainContainerView.initialize: could not find one or more children in resource for received resource ID.!!!")
                return
            }

            // Set up the builtin toolbar
            toolbarContainer!!.addView(toolbarView)

            // Set up the alert notification view
            this.blastShieldView = blastShieldView
            // The shield is placed in its own container so it can cover the screen independently
            // of the editor.
            blastShieldViewContainer!!.addView(this.blastShieldView)
            this.blastShieldConfigurationInterface = blastShieldConfigurationInterface
            // Puts the shield into its cancelled state, so the screen starts without the overlay's
            // message.
            this.blastShieldConfigurationInterface!!.cancel()

            // Set up the builtin editor
            this.editorView = editorView
            editorContainer!!.addView(this.editorView)


            // Set up the builtin librarian
            this.librarianView = librarianView
            // With a null librarianView, nothing is added and the librarian container is never
            // touched.
            librarianView?.let {
                librarianContainer!!.addView(this.librarianView)
            }

            // Register for param values change
            paramDefs.add(ParamDef(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.engineProgress))
            // All entries share the systemState group. setParamValue ignores any other group.
            paramDefs.add(ParamDef(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.deviceSyncStarted))
            paramDefs.add(ParamDef(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.deviceSyncCompleted))
            paramDefs.add(ParamDef(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.deviceOfflineSyncCompleted))
            paramDefs.add(ParamDef(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.syncingDevicePresets))
            paramDefs.add(ParamDef(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.engineInterfaceConnectedToDevice))
            paramDefs.add(ParamDef(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.firmwareUpdateStarted))
            paramDefs.add(ParamDef(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.firmwareUpdateFailed))
            paramDefs.add(ParamDef(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.firmwareUpdateCompleted))
            paramDefs.add(ParamDef(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.tunerModeActiveState))
            paramDefs.add(ParamDef(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.presetWillChange))
            paramDefs.add(ParamDef(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.presetDidChange))

            // Registered only after the list is complete, since getParamDefs hands out this same
            // list.
            ParamValueServer.sharedInstance().register(this)

            // Reached only when every required container was found and every view was added.
            isInitialized = true
        } else {
            // On this path, execution still falls through to the broadcast registration below,
            // though isInitialized stays false.
            Log.d(TAG, "!!!MainContainerView.initialize: could not inflate childViewGroup. Check childResourceID param!!!")
        }

        // Both actions are delivered to the same receiver. Registration happens on success or
        // inflation failure, but not after the early returns above.
        LocalBroadcastManager.getInstance(context).registerReceiver(
            messageReceiver,IntentFilter("BLE_EVENT_OPENSTATUS")
        )
        LocalBroadcastManager.getInstance(context).registerReceiver(
            messageReceiver,IntentFilter("USB_CONNECT_STATUS")
        )
    }

    override fun onDetachedFromWindow() {
        // One unregister call removes the receiver for both filters registered in initialize.
        super.onDetachedFromWindow()
        // the activity's window is gone: the broadcasts no longer reach this view
        LocalBroadcastManager.getInstance(context).unregisterReceiver(messageReceiver)
    }
    //endregion

    //region Layout setting methods

    private fun setLayoutMode(layoutMode: LayoutMode) {
        // Only a call made while the mode is none has any effect: it adds editorView to its
        // container and marks the mode full. Later calls change nothing, whatever argument they
        // pass.
        if (LayoutMode.none == this.layoutMode) {
            this.layoutMode = LayoutMode.full
            editorContainer!!.addView(editorView)
        }
    }

    /**
     * This is safe to call before initialize. With no container yet, the color is simply not
     * applied.
     */
    override fun setEditorContainerBackgroundColor(color: Int) {
        editorContainer?.setBackgroundColor(color)
    }

    /**
     * Passed straight to the shield's configuration interface, and skipped while that interface is
     * null.
     */
    override fun configureBlastShieldGraphics(backgroundColor: Int, reasonTextColor: Int, heroShotResourceID: Int) {
        blastShieldConfigurationInterface?.configure(backgroundColor, reasonTextColor, heroShotResourceID)
    }
    //endregion

    //region ParamValueContainerInterface override
    override fun getUniqueIdentifier(): String {
        // The identifier is a fixed string, so every instance reports the same one.
        return "uid-main-activity"
    }

    override fun getParamDefs(): List<ParamDef> {
        return paramDefs
    }

    override fun processPostRegistration() {}

    override fun updateValuesFromEngine() {
        // Engine state is read on the calling thread. Only the UI change is posted.
        val connectedToDevice = EngineInterfaceUtils.isConnectedToDevice()
        val connectedDeviceID = EngineInterfaceUtils.getConnectedDeviceID()
        val tunerIsEnabled = EngineInterfaceUtils.tunerModeIsActive()
        // When no device is connected, the shield is left as it is.
        if (connectedToDevice) {
            // tunerIsEnabled is captured before posting, so the runnable acts on that snapshot
            // rather than re-reading the engine.
            Handler(context.mainLooper)
                .post {
                    if (tunerIsEnabled) {
                        blastShieldConfigurationInterface!!.configureForInfiniteMode("The app is not available when the amp is in tuner mode")
                    }else {
                        blastShieldConfigurationInterface!!.cancel()
                    }
                }
        }
    }

    /**
     * Nothing is sent to the engine. This view only reacts to values coming from it.
     */
    override fun sendValuesToEngine() {
    }

    /**
     * Unmatched params, other groups and values of an unexpected type all return success.
     * wrongValueType is returned only for a non-boolean connection or tuner value.
     */
    override fun setParamValue(groupID: String, paramID: String, value: ParamValue, deviceTriggered: Boolean): Int {

        if (groupID == EngineInterfaceParamIDs.systemState) {
            if (paramID == EngineInterfaceParamIDs.engineInterfaceConnectedToDevice) {
                // A connection value that is not boolean is rejected before any state changes.
                if (value.type != ParamValue.ValueType.boolType) {
                    Log.d(TAG, "!!!MainContainerView.setParamValue: received wrong value type for $groupID and $paramID")
                    return EngineInterfaceError.wrongValueType
                } else {
                    // true marks the connection and shows or clears the tuner shield. false does
                    // something only after a connection was seen.
                    if (value.b) {
                        wasConnectedToDevice = true
                        val tunerIsEnabled = EngineInterfaceUtils.tunerModeIsActive()
                        Handler(context.mainLooper)
                                .post {
                                    if (tunerIsEnabled) {
                                        blastShieldConfigurationInterface!!.configureForInfiniteMode("The app is not available when the amp is in tuner mode")
                                    }else {
                                        blastShieldConfigurationInterface!!.cancel()
                                    }
                                }
                    } else if (wasConnectedToDevice) {
                        wasConnectedToDevice = false
                        // Runs on the calling thread, not on the posted Handler, right after the
                        // flag is cleared.
                        MidiControlManager.sharedInstance().backUpMidiAssignmentsToDisk()
                    }
                }
            } else if (paramID == EngineInterfaceParamIDs.deviceSyncStarted) {
                // Only string-typed values trigger the sync message. Any other type is ignored and
                // still returns success.
                if (value.type == ParamValue.ValueType.stringType) {
                    Handler(context.mainLooper)
                            .post { blastShieldConfigurationInterface!!.configureForInfiniteMode("Syncing to device...") }
                }
            } else if (paramID == EngineInterfaceParamIDs.syncingDevicePresets) {
                if (value.type == ParamValue.ValueType.stringType) {
                    Handler(context.mainLooper)
                            .post { blastShieldConfigurationInterface!!.configureForInfiniteMode("Syncing device presets...") }
                }
            } else if (paramID == EngineInterfaceParamIDs.deviceSyncCompleted || paramID == EngineInterfaceParamIDs.deviceOfflineSyncCompleted) {

                if (value.type == ParamValue.ValueType.stringType) {
                    // A separate runnable object holding this view is posted, instead of an inline
                    // lambda.
                    Handler(context.mainLooper).post(MainContainerViewSetParamValueTheRunnableClosure4(this))
                }
            } else if (paramID == EngineInterfaceParamIDs.firmwareUpdateStarted) {
                // The warning flag is cleared at the start of every firmware update.
                presetRestoreWarningWasPresented = false
                Handler(context.mainLooper)
                        .post {
                            blastShieldConfigurationInterface!!.configureForManualProgressMode("Sending update to  the device...")
                            // Progress is reset to 0 so the engineProgress updates below start
                            // from a fresh bar.
                            blastShieldConfigurationInterface!!.setPercentComplete(0)
                        }
            } else if (paramID == EngineInterfaceParamIDs.engineProgress) {
                if (value.type == ParamValue.ValueType.floatType) {
                    // toInt truncates toward zero, so 42.9 becomes 42. The value is captured
                    // before posting.
                    val percentComplete = value.f.toInt()
                    Handler(context.mainLooper)
                            .post {

                                blastShieldConfigurationInterface!!.setPercentComplete(percentComplete)
                            }
                }
            } else if (paramID == EngineInterfaceParamIDs.firmwareUpdateFailed) {
                // The shield is cleared first so the alert is not hidden behind the overlay.
                Handler(context.mainLooper).post {
                    blastShieldConfigurationInterface!!.cancel()
                    activityInterface!!.showAlert("Firmware Update Failed", "Please reboot your device and try again.")
                }
            } else if (paramID == EngineInterfaceParamIDs.firmwareUpdateCompleted) {
                // Same order as the failure case: cancel the shield, then show the alert.
                Handler(context.mainLooper).post {
                    blastShieldConfigurationInterface!!.cancel()
                    activityInterface!!.showAlert("Firmware Upload Succeeded", "Your device will turn off automatically once it finishes programming itself, at which time you may turn it on again.")
                }
            } else if (paramID == EngineInterfaceParamIDs.presetWillChange) {
                // The value is not checked here. While tuner mode is active, the tuner shield is
                // kept instead of being replaced by the loading message.
                if (!EngineInterfaceUtils.tunerModeIsActive()) {
                    Handler(context.mainLooper)
                            .post {

                                blastShieldConfigurationInterface!!.configureForInfiniteMode("Loading Preset...")
                            }
                }
            } else if (paramID == EngineInterfaceParamIDs.presetDidChange) {

                // The shield is not cancelled during tuner mode, so the tuner message stays
                // visible.
                if (!EngineInterfaceUtils.tunerModeIsActive()) {
                    Handler(context.mainLooper)
                            .post {
                                blastShieldConfigurationInterface!!.cancel()
                            }
                }
            } else if (paramID == EngineInterfaceParamIDs.tunerModeActiveState) {
                // Tuner state must be boolean. Otherwise the call returns wrongValueType without
                // touching the UI.
                if (value.type != ParamValue.ValueType.boolType) {
                    Log.d(TAG, "!!!MainContainerView.setParamValue: received wrong value type for $groupID and $paramID")
                    return EngineInterfaceError.wrongValueType
                } else {
                    // Read from the value itself, not from EngineInterfaceUtils as in the
                    // connection branch.
                    val tunerIsEnabled = value.b
                    Handler(context.mainLooper)
                            .post {
                                if (tunerIsEnabled) {
                                    blastShieldConfigurationInterface!!.configureForInfiniteMode("The app is not available when the amp is in tuner mode")
                                }else {
                                    blastShieldConfigurationInterface!!.cancel()
                                }
                            }
                }
            }

        }

        // Also reached for every groupID other than systemState.
        return EngineInterfaceError.success
    }

    /**
     * No parameter values are served from this view, so every query gets null.
     */
    override fun getParamValue(groupID: String, paramID: String): ParamValue? {
        return null
    }

    /**
     * Edit state changes are ignored here.
     */
    override fun setEditState(editState: ParamValueContainerInterface.ParamValueEditState) {}
    //endregion

}
