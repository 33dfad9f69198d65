/*
 * Edits one graph slot inside a `FrameLayout`: an on/off switch, a knob editor for the current
 * asset's parameters, and an optional asset catalog popup for choosing the asset. `configure` must
 * run first. It inflates a caller-chosen layout, finds the children by string tag, wires the popup
 * and the optional MIDI assign launchers, and registers this view with `ParamValueServer` for six
 * parameters. Engine-side changes arrive through `setParamValue`, which checks each value's type
 * and posts UI work to the main looper. User switch changes arrive through `indexChanged`, which
 * updates the UI and writes the enabled state back to the server. `prepareForDestruction`
 * unregisters the view and tears down the knob editor.
 */
package com.galdaria.androidcommon.grapheditor.graphslot

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.galdaria.androidcommon.engineInterface.EngineInterfaceError
import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs.appSideExclusive
import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs.engineInterfaceConnectedToDevice
import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs.graphSlot_AssetEngineID
import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs.graphSlot_EnabledState
import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs.midiAssignModeActive
import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs.presetDidChange
import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs.systemState
import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs.tunerModeActiveState
import com.galdaria.androidcommon.engineInterface.ParamDef
import com.galdaria.androidcommon.engineInterface.ParamValueContainerInterface
import com.galdaria.androidcommon.engineInterface.ParamValueServer
import com.galdaria.androidcommon.engineInterface.appdatamodel.Asset
import com.galdaria.androidcommon.grapheditor.assetcatalog.AssetCatalog
import com.galdaria.androidcommon.grapheditor.graphslot.assetparameditor.KnobAssetParamEditorView
import com.galdaria.androidcommon.interfaces.IndexInterface
import com.galdaria.androidcommon.uicontrols.DataMidiAssignModeAsset
import com.galdaria.androidcommon.uicontrols.DataMidiAssignModeDeviceSpecific
import com.galdaria.androidcommon.uicontrols.MidiAssignViewLauncher
import com.galdaria.androidcommon.uicontrols.SwitchView
import com.galdaria.androidcommon.utilities.EngineInterfaceUtils
import com.galdaria.androidcommon.utilities.LayoutUtils
import com.galdaria.jni.ParamValue
import com.galdaria.thrremote.R
import java.util.UUID

class KnobGraphSlotEditorView : FrameLayout, IndexInterface, ParamValueContainerInterface {

    /**
     * The constructors only pass through to `FrameLayout`; the view has no children and ignores
     * parameter traffic until `configure` succeeds.
     */
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private val classIdentifier = "KnobGraphSlotEditorView"

    /**
     * `configure` matches these strings with `findViewWithTag`, so the inflated layout must give
     * its children exactly these tag values; the separator tag is only looked up when there is no
     * asset data.
     */
    private val titleViewTag = "0"
    private val assetFriendlyNameTag = "1"
    private val assetCatalogButtonTag = "2"
    private val switchViewTag = "3"
    private val knobAssetParamEditorViewTag = "4"
    private val midiAssignViewLauncherSwitchTag = "5"
    private val midiAssignViewLauncherAssetTag = "6"
    private val assetFriendlyNameAndTitleSeparatorTag = "7"

    private var switchView: SwitchView? = null
    private var title: TextView? = null
    private var assetFriendlyName: TextView? = null
    private var assignLauncherSwitch: MidiAssignViewLauncher? = null
    private var assignLauncherAsset: MidiAssignViewLauncher? = null
    private var knobAssetParamEditorView: KnobAssetParamEditorView? = null
    internal var assetCatalogButton: ImageButton? = null
    private var assetCatalog: AssetCatalog? = null
    internal var assetCatalogPopup: PopupWindow? = null

    /**
     * Both widths are converted from dip once, at construction. `fullPopupWidth` is also the
     * threshold: a root view narrower than it gets `smallPopupWidth` instead.
     */
    private val smallPopupWidth: Int = LayoutUtils.pixelValueForDIPValue(context, 180)
    private val fullPopupWidth: Int = LayoutUtils.pixelValueForDIPValue(context, 342)

    /**
     * This starts at 380 dip, but `configure` replaces it with `assetCatalogHeight` as given,
     * without dip conversion, whenever asset data is supplied.
     */
    internal var fullPopupHeight: Int = LayoutUtils.pixelValueForDIPValue(context, 380)

    /**
     * This lets `configure` run again safely. A second call unregisters and clears `paramDefs`
     * first, so the list never holds duplicate entries.
     */
    private var isRegistered = false
    var slotEnabledParamDeterminesEnabledState = true

    internal var groupID: String = ""
    private var assetData: KnobGraphSlotEditorAssetData? = null

    /**
     * A new random id is made per instance; `getUniqueIdentifier` returns it.
     */
    private val uuid = UUID.randomUUID().toString()

    /**
     * `configure` fills this list before registering, and `getParamDefs` hands it to the server.
     */
    private val paramDefs: ArrayList<ParamDef> = ArrayList()

    /**
     * This holds the last value applied by `processSlotEnabledValue`, which
     * `refreshEnabledStateUI` replays.
     */
    private var slotIsEnabled = false

    /**
     * This stays false until `configure` reaches its end, and the processing methods refuse to run
     * while it is false.
     */
    private var isConfigured = false

    fun prepareForDestruction() {
        ParamValueServer.sharedInstance().unregister(this)
        knobAssetParamEditorView?.prepareForDestruction()
    }

    /**
     * `removeAllViews` makes a repeat call replace the previous layout rather than stacking a
     * second one.
     */
    fun configure(knobGraphSlotEditorConfigurationData: KnobGraphSlotEditorConfigurationData) {
        removeAllViews()

        // Inflate the resource specific to this object's container and add it as a child
        val childViewLayout = View.inflate(context, knobGraphSlotEditorConfigurationData.childViewResourceID, null) as ConstraintLayout
        addView(childViewLayout)

        // Find the views in the child view
        switchView = childViewLayout.findViewWithTag(switchViewTag) as SwitchView?
        title = childViewLayout.findViewWithTag(titleViewTag) as TextView?
        assetFriendlyName = childViewLayout.findViewWithTag(assetFriendlyNameTag) as TextView?
        assetCatalogButton = childViewLayout.findViewWithTag(assetCatalogButtonTag) as ImageButton?
        knobAssetParamEditorView = childViewLayout.findViewWithTag(knobAssetParamEditorViewTag) as KnobAssetParamEditorView?

        val views = listOf(switchView, title, assetFriendlyName, knobAssetParamEditorView)
        // Only these four children are required; a missing catalog button is tolerated. Because
        // `forEach` is inline, this `return` leaves `configure` itself: the new layout stays
        // attached, but nothing is registered and `isConfigured` stays false.
        views.forEach {
            if (it == null) {
                Log.d(classIdentifier, "!!!KnobGraphSlotEditorView.configure: could not find one or more children in resource for received resource ID.!!!")
                isConfigured = false
                return
            }
        }

        // The switch launcher is optional. If it is requested but missing from the layout, the
        // code only logs, and MIDI assignment for the switch is simply absent.
        if (knobGraphSlotEditorConfigurationData.supportsSwitchMidiControl) {
            assignLauncherSwitch = childViewLayout.findViewWithTag(midiAssignViewLauncherSwitchTag)
            if (assignLauncherSwitch == null) {
                Log.d(classIdentifier, "!!!KnobGraphSlotEditorView.configure: Logic Error: could not find assignLauncherSwitch in resource for received resource ID. MidiAssign functionality for switch was requested, but will not function!!!")
            } else {
                assignLauncherSwitch?.configure(R.layout.view_midi_assign, DataMidiAssignModeDeviceSpecific(knobGraphSlotEditorConfigurationData.groupID, graphSlot_EnabledState, knobGraphSlotEditorConfigurationData.editorTitle + " On/Off"))
            }
        }
        // Requesting asset MIDI control requires non-null asset data, because the category id is
        // read through `!!`.
        if (knobGraphSlotEditorConfigurationData.supportsAssetMidiControl) {
            assignLauncherAsset = childViewLayout.findViewWithTag(midiAssignViewLauncherAssetTag)
            if (assignLauncherAsset == null) {
                Log.d(classIdentifier, "!!!KnobGraphSlotEditorView.configure: Logic Error: could not find assignLauncherAsset in resource for received resource ID. MidiAssign functionality for asset was requested, but will not function!!!")
            } else {
                assignLauncherAsset?.configure(R.layout.view_midi_assign, DataMidiAssignModeAsset(knobGraphSlotEditorConfigurationData.groupID, graphSlot_AssetEngineID, knobGraphSlotEditorConfigurationData.knobGraphSlotEditorAssetData!!.assetCategory.categoryID, knobGraphSlotEditorConfigurationData.editorTitle + " Type"))
            }
        }

        // The `!!` cannot fail here, since the null check above already returned. The knob
        // editor's height is forced to the parent height the caller reports.
        var lp = knobAssetParamEditorView!!.layoutParams
        lp.height = knobGraphSlotEditorConfigurationData.knobAssetParamEditorConfigurationData.availableParentHeight
        knobAssetParamEditorView!!.layoutParams = lp

        assetData = knobGraphSlotEditorConfigurationData.knobGraphSlotEditorAssetData
        // With no asset data there is nothing to pick. The button becomes `INVISIBLE` so it keeps
        // its space, any popup from an earlier `configure` is dismissed and dropped, and the name
        // and separator become `GONE`. The separator cast is non-null, so the layout must contain
        // tag "7".
        if (assetData == null) {
            assetCatalogButton?.visibility = View.INVISIBLE
            assetCatalogPopup?.dismiss()
            assetCatalogPopup = null
            assetFriendlyName?.visibility = View.GONE
            val assetFriendlyNameAndTitleSeparator = childViewLayout.findViewWithTag(assetFriendlyNameAndTitleSeparatorTag) as TextView
            assetFriendlyNameAndTitleSeparator.visibility = View.GONE
        } else {
            fullPopupHeight = assetData!!.assetCatalogHeight

            assetCatalog = AssetCatalog(context)
            assetCatalog!!.configure(assetData!!.assetCatalogLayoutResourceID, assetData!!.assetCatalogItemLayoutResourceID, true, assetData!!.appSpecificResourceUtilsInterface)

            // Outside touches can dismiss the popup because it is outside-touchable and has a
            // background drawable, here a transparent one. Being focusable lets it take key input.
            assetCatalogPopup = PopupWindow(this)
            assetCatalogPopup!!.contentView = assetCatalog
            assetCatalogPopup!!.setBackgroundDrawable(ColorDrawable(0))
            assetCatalogPopup!!.isOutsideTouchable = true
            assetCatalogPopup!!.isFocusable = true

            // The root view is captured at configure time. A click does nothing while that root
            // has no window token, that is, while it is not attached to a window.
            val theParent = rootView
            assetCatalogButton?.setOnClickListener {
                if (theParent.windowToken != null) {
                    requestFocus()
                    // Screens below the LARGE size class always get a centered popup. For example,
                    // at density 2 the full width is 684px and the small width 360px; a root 600px
                    // wide and 1000px tall is narrower than 684, so the popup becomes 360 by 1000
                    // − 50 = 950px.
                    if (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK < Configuration.SCREENLAYOUT_SIZE_LARGE) {
                        assetCatalogPopup?.showAtLocation(theParent, Gravity.CENTER, 0, 0)  // For smaller screens, always center
                        if (theParent.width < fullPopupWidth) {
                            assetCatalogPopup?.update(smallPopupWidth, theParent.height - LayoutUtils.pixelValueForDIPValue(context, 25))
                        } else {
                            assetCatalogPopup?.update(fullPopupWidth, fullPopupHeight)
                        }
                    } else {
                        // On large screens a narrow root is handled as on small screens. A wide
                        // root shows the popup as a dropdown under the button, with its size set
                        // both before showing and again afterwards.
                        if (theParent.width < fullPopupWidth) {
                            assetCatalogPopup?.showAtLocation(theParent, Gravity.CENTER, 0, 0)
                            assetCatalogPopup?.update(smallPopupWidth, theParent.height - LayoutUtils.pixelValueForDIPValue(context, 25))
                        } else {
                            // Set the popup to max width
                            assetCatalogPopup!!.width = fullPopupWidth
                            assetCatalogPopup!!.height = fullPopupHeight
                            assetCatalogPopup?.showAsDropDown(assetCatalogButton!!)
                            assetCatalogPopup?.update(fullPopupWidth, fullPopupHeight)
                        }
                    }
                }
            }
        }

        // The group id keys every parameter registered below and every value this view writes.
        groupID = knobGraphSlotEditorConfigurationData.groupID

        // Configure
        title?.text = knobGraphSlotEditorConfigurationData.editorTitle
        val switchIndexes = ArrayList<Int>()
        switchIndexes.add(0)
        switchIndexes.add(1)
        switchView?.configure(knobGraphSlotEditorConfigurationData.switchConfigurationData)
        knobAssetParamEditorView?.configure(knobGraphSlotEditorConfigurationData.knobAssetParamEditorConfigurationData)

        // An earlier registration is removed before the list is rebuilt, so the server never sees
        // a stale or doubled definition list.
        if (isRegistered) {
            ParamValueServer.sharedInstance().unregister(this)
            paramDefs.clear()
        }
        // These six definitions are exactly the parameters `setParamValue` accepts; anything else
        // is logged and answered with `unknownGroupID`.
        paramDefs.add(ParamDef(systemState, engineInterfaceConnectedToDevice))
        paramDefs.add(ParamDef(systemState, presetDidChange))
        paramDefs.add(ParamDef(groupID, graphSlot_EnabledState))
        paramDefs.add(ParamDef(groupID, graphSlot_AssetEngineID))
        paramDefs.add(ParamDef(systemState, tunerModeActiveState))
        paramDefs.add(ParamDef(appSideExclusive, midiAssignModeActive))
        ParamValueServer.sharedInstance().register(this)
        isRegistered = true

        // Take focus when touched, without consuming the touch
        isFocusable = true
        isFocusableInTouchMode = true
        setOnTouchListener { _, _ ->
            requestFocus()
            false
        }

        // This is set only after registration, so callbacks arriving while `configure` runs are
        // still rejected by the guards.
        isConfigured = true
    }

    /**
     * `INVISIBLE` keeps the switch's layout space, so the surrounding views do not shift.
     */
    fun setSwitchViewVisibility(isVisible: Boolean) {
        if (!isVisible) {
            switchView?.visibility = View.INVISIBLE
        } else {
            switchView?.visibility = View.VISIBLE
        }
    }

    /**
     * This changes the UI only; unlike `indexChanged`, it writes nothing to the server.
     */
    fun setEnabledState(isEnabled: Boolean) {
        processSlotEnabledValue(isEnabled)
    }

    /**
     * This replays the stored state. Unlike `processSlotEnabledValue`, it returns silently when
     * the view is not yet configured.
     */
    fun refreshEnabledStateUI() {
        if (!isConfigured) return
        processSlotEnabledValue(slotIsEnabled)
    }

    /**
     * Enabled maps to switch index 1 and disabled to 0. The button's alpha changes only when asset
     * data exists, since the button is hidden otherwise. `setParamValue` reaches this through a
     * main-looper post.
     */
    internal fun processSlotEnabledValue(isEnabled: Boolean) {
        if (!isConfigured) {
            Log.d(classIdentifier, "!!!KnobGraphSlotEditorView.processSlotEnabledValue: Logic Error. This object is not yet configured!!!")
            return
        }
        slotIsEnabled = isEnabled
        assetCatalogButton?.isEnabled = isEnabled
        switchView?.setSwitchIndex(if (isEnabled) 1 else 0)
        if (isEnabled) {
            knobAssetParamEditorView?.enable()
            if (assetData != null) assetCatalogButton?.alpha = 1.0f
        } else {
            knobAssetParamEditorView?.disable()
            if (assetData != null) assetCatalogButton?.alpha = 0.4f
        }
    }

    /**
     * The first asset whose engine id matches is chosen. If none matches, nothing changes: not the
     * editor, the icon, the catalog or the name. Without asset data, the knob editor is synced
     * straight to the id.
     */
    internal fun processAssetEngineID(assetEngineID: String) {
        if (!isConfigured) {
            Log.d(classIdentifier, "!!!KnobGraphSlotEditorView.processAssetEngineID: Logic Error. This object is not yet configured!!!")
            return
        }

        if (assetData != null) {
            var asset: Asset? = null
            for (candidate in assetData!!.assetCategory.assets) {
                if (candidate.engineID == assetEngineID) {
                    asset = candidate
                    break
                }

            }
            if (asset != null) {
                knobAssetParamEditorView?.syncToAsset(assetEngineID)
                // The icon is looked up by its name with the "editor" variant. A missing resource
                // is only logged, and the previous icon stays.
                val resourceID = assetData!!.appSpecificResourceUtilsInterface.resourceIDForAssetCatalogIconName(asset.iconName, "editor")
                if (resourceID != null) {
                    assetCatalogButton?.setImageResource(resourceID)
                } else {
                    Log.d(classIdentifier, "!!!KnobGraphSlotEditorView.processAssetEngineID: Could not obtain resource ID for asset with engine ID " + asset.engineID + "!!!")
                }

                // The catalog receives the whole category plus the current id and group, so it can
                // mark the current choice.
                assetCatalog?.setAssets(assetData!!.assetCategory.assets, assetEngineID, groupID)

                assetFriendlyName?.text = asset.friendlyNameLong
            }
        } else {
            knobAssetParamEditorView?.syncToAsset(assetEngineID)
        }
    }

    /**
     * Either launcher can be null, either because it was not requested or because it was missing
     * from the layout; `?.` skips it then.
     */
    internal fun showMidiAssignViewLaunchers() {
        assignLauncherSwitch?.visibility = View.VISIBLE
        assignLauncherAsset?.visibility = View.VISIBLE
    }

    internal fun hideMidiAssignViewLaunchers() {
        assignLauncherSwitch?.visibility = View.INVISIBLE
        assignLauncherAsset?.visibility = View.INVISIBLE
    }

    //
    // Interface Methods
    //
    override fun indexChanged(index: Int, childID: String) {
        if (!isConfigured) {
            Log.d(classIdentifier, "!!!KnobGraphSlotEditorView.indexChanged: Logic Error. This object is not yet configured!!!")
            return
        }
        // Any index above 0 counts as enabled. The UI changes at once and the new state is written
        // to the server. `slotIsEnabled` is not updated here, so `refreshEnabledStateUI` replays
        // the old value until `processSlotEnabledValue` runs again.
        if (index > 0) {
            knobAssetParamEditorView?.enable()
            if (assetData != null) {
                assetCatalogButton?.isEnabled = true
                assetCatalogButton?.alpha = 1.0f
            }
            ParamValueServer.sharedInstance().setParamValue(groupID, graphSlot_EnabledState, ParamValue(true))
        } else {
            knobAssetParamEditorView?.disable()
            if (assetData != null) {
                assetCatalogButton?.isEnabled = false
                assetCatalogButton?.alpha = 0.4f
            }
            ParamValueServer.sharedInstance().setParamValue(groupID, graphSlot_EnabledState, ParamValue(false))
        }
    }

    /**
     * Capture is always granted, and no current index is reported (-1).
     */
    override fun requestCaptureUsingChildID(childID: String): Boolean {
        return true
    }

    override fun getCurrentIndexUsingChildID(childID: String): Int {
        return -1
    }

    override fun releaseCapture() {
    }

    /**
     * UI work is posted to the main looper rather than done inline. Plain values are copied into
     * locals before posting, so each closure sees the value from this call. Type mismatches return
     * `wrongValueType` before anything is posted.
     */
    override fun setParamValue(groupID: String, paramID: String, value: ParamValue, deviceTriggered: Boolean): Int {
        if (groupID == systemState) {
            if (paramID == engineInterfaceConnectedToDevice) {
                if (value.type != ParamValue.ValueType.boolType) {
                    Log.d(classIdentifier, "!!!KnobGraphSlotEditorView.setParamValue: received wrong value type for $groupID and $paramID")
                    return EngineInterfaceError.wrongValueType
                }
                // On connect, values are re-read from the engine. If tuner mode is active, the
                // catalog popup is also dismissed. A disconnect (false) does nothing.
                if (value.b) {
                    updateValuesFromEngine()

                    if (EngineInterfaceUtils.tunerModeIsActive()) {
                        Handler(context.mainLooper).post { assetCatalogPopup?.dismiss() }
                    }
                }

            } else if (paramID == presetDidChange) {
                // A preset change always dismisses the popup and re-reads values; the value itself
                // is not inspected.
                Handler(context.mainLooper).post { assetCatalogPopup?.dismiss() }
                updateValuesFromEngine()

            } else if (paramID == tunerModeActiveState) {
                if (value.type != ParamValue.ValueType.boolType) {
                    Log.d(classIdentifier, "!!!KnobGraphSlotEditorView.setParamValue: received wrong value type for $groupID and $paramID")
                    return EngineInterfaceError.wrongValueType
                }
                if (value.b) {

                    Handler(context.mainLooper).post { assetCatalogPopup?.dismiss() }
                }
            }

        } else if (groupID == this.groupID && paramID == graphSlot_AssetEngineID) {
            if (value.type != ParamValue.ValueType.stringType) {
                Log.d(classIdentifier, "!!!KnobGraphSlotEditorView.setParamValue: received wrong value type for $groupID and $paramID")
                return EngineInterfaceError.wrongValueType
            }
            val theValue = value.s
            Handler(context.mainLooper).post { processAssetEngineID(theValue) }
        } else if (groupID == this.groupID && paramID == graphSlot_EnabledState) {
            if (value.type != ParamValue.ValueType.boolType) {
                Log.d(classIdentifier, "!!!KnobGraphSlotEditorView.setParamValue: received wrong value type for $groupID and $paramID")
                return EngineInterfaceError.wrongValueType
            }
            val theValue = value.b
            Handler(context.mainLooper).post { processSlotEnabledValue(theValue) }

        } else if (groupID == appSideExclusive && paramID == midiAssignModeActive) {
            if (value.type != ParamValue.ValueType.boolType) {
                Log.d(classIdentifier, "!!!KnobGraphSlotEditorView.setParamValue: received wrong value type for $groupID and $paramID")
                return EngineInterfaceError.wrongValueType
            }
            Handler(context.mainLooper).post { if (value.b) showMidiAssignViewLaunchers() else hideMidiAssignViewLaunchers() }

        } else {
            // An unknown param returns `unknownGroupID` even when the group itself is known, such
            // as an unhandled `systemState` param.
            Log.d(classIdentifier, "!!!KnobGraphSlotEditorView.setParamValue: Logic Error: received unknown param for $groupID and $paramID")
            return EngineInterfaceError.unknownGroupID
        }

        return EngineInterfaceError.success
    }

    /**
     * This view serves no values to the server; it only receives them.
     */
    override fun getParamValue(groupID: String, paramID: String): ParamValue? {
        return null
    }

    /**
     * Each call starts a new thread that runs the closure with this view.
     */
    override fun updateValuesFromEngine() {
        Thread(KnobGraphSlotEditorViewUpdateValuesFromEngineClosure(this)).start()
    }

    override fun sendValuesToEngine() {
    }

    override fun getUniqueIdentifier(): String {
        return uuid
    }

    override fun getParamDefs(): List<ParamDef> {
        return paramDefs
    }

    override fun processPostRegistration() {
    }

    override fun setEditState(editState: ParamValueContainerInterface.ParamValueEditState) {
    }
}
