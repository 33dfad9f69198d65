/*
 * Shows the currently selected cabinet asset as an icon and long friendly name, and opens an asset
 * catalog popup from a button so another cabinet can be picked. Nothing works until configure
 * runs: it inflates the child layout, finds the tagged children, builds the catalog and popup, and
 * registers with ParamValueServer for the parameters it handles. The server then calls
 * setParamValue, which checks the value type and posts UI changes to the main looper rather than
 * touching views directly. These changes cover the icon, the name, popup dismissal, hiding the
 * view for certain amps, and showing the MIDI assign launcher. prepareForDestruction undoes the
 * registration.
 */
package com.galdaria.thrremote.editor

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.PopupWindow
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.galdaria.androidcommon.engineInterface.EngineInterfaceError
import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs
import com.galdaria.androidcommon.engineInterface.ParamDef
import com.galdaria.androidcommon.engineInterface.ParamValueContainerInterface
import com.galdaria.androidcommon.engineInterface.ParamValueServer
import com.galdaria.androidcommon.engineInterface.appdatamodel.AppDataModel
import com.galdaria.androidcommon.grapheditor.assetcatalog.AssetCatalog
import com.galdaria.androidcommon.uicontrols.DataMidiAssignModeAsset
import com.galdaria.androidcommon.uicontrols.MidiAssignViewLauncher
import com.galdaria.androidcommon.utilities.EngineInterfaceUtils
import com.galdaria.androidcommon.utilities.LayoutUtils
import com.galdaria.jni.ParamValue
import com.galdaria.thrremote.R

import java.util.UUID

class CabinetAssetSelectorView : FrameLayout, ParamValueContainerInterface
{

    // Log tag used by every Log.d call in this class.
    private val classIdentifier = "THRDevicePresetSelectorView"

    // The layout passed to configure must set these tags on the catalog button, the friendly-name
    // TextView and, if MIDI control is wanted, the assign launcher.
    private val assetCatalogButtonTag = "0"
    private val assetFriendlyNameTag = "1"
    private val assignViewLauncherTag = "2"

    // Set true only at the end of a configure call that found both required children, and false
    // when configure returns early.
    private var isConfigured = false
    // On a repeat configure call, this lets the old registration be removed and paramDefs cleared
    // before the new definitions are added.
    private var isRegistered = false

    // These stay null until configure finds them, so calls made before configure that go through
    // ?. do nothing.
    private var assetFriendlyName: TextView? = null
    internal var assetCatalogButton: ImageButton? = null
    internal var assetCatalogPopup: PopupWindow? = null
    private var assignViewLauncher: MidiAssignViewLauncher? = null

    // Dip sizes are converted to pixels once, at construction. fullPopupWidth also acts as a
    // threshold: a root view narrower than it gets the small popup.
    private val smallPopupWidth = LayoutUtils.pixelValueForDIPValue(context, 180)
    private val fullPopupWidth = LayoutUtils.pixelValueForDIPValue(context, 342)
    private val fullPopupHeight = LayoutUtils.pixelValueForDIPValue(context, 380)

    private val resourceUtils = ResourceUtils()

    // This is the popup's content view. It is created once per instance and reconfigured on each
    // configure call.
    private var assetCatalog = AssetCatalog(context)

    // The constructors only forward to FrameLayout, and configure must be called before the view
    // is usable.
    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    // childViewResourceID must inflate to a ConstraintLayout, or the cast throws.
    // supportsMidiControl decides whether the launcher is looked up and whether
    // midiAssignModeActive is subscribed.
    fun configure(childViewResourceID : Int, supportsMidiControl : Boolean) {

        // Clearing first lets configure run again without stacking inflated layouts.
        removeAllViews()

        val childViewLayout = View.inflate(context, childViewResourceID, null) as ConstraintLayout
        addView(childViewLayout)

        assetFriendlyName = childViewLayout.findViewWithTag(assetFriendlyNameTag)
        assetCatalogButton = childViewLayout.findViewWithTag(assetCatalogButtonTag)

        if (supportsMidiControl)
        {
            // If the tag is missing, this is only logged, and configuration continues without MIDI
            // assign.
            assignViewLauncher = childViewLayout.findViewWithTag(assignViewLauncherTag)
            if (assignViewLauncher == null)
            {
                Log.d(classIdentifier, "!!!CabinetAssetSelectorView.configure: could not find midiAssignView in resource for received resource ID. MidiAssign functionality was requested, but will not function!!!")
            }
            else
            {
                // The launcher is bound to the same group, parameter and category that the catalog
                // edits.
                assignViewLauncher!!.configure(R.layout.view_midi_assign,
                        DataMidiAssignModeAsset("THRGroupCab",
                                                EngineInterfaceParamIDs.speakerSimulatorAsset,
                                                "cabinetsCategory",
                                                "Cabinet Type"))
            }
        }
        else
        {
            assignViewLauncher = null
        }

        // A missing name or button stops configure before catalog setup and registration, so the
        // view then receives no engine values at all.
        if (assetFriendlyName == null || assetCatalogButton == null)
        {
            Log.d(classIdentifier, "!!!KnobGraphSlotEditorView.configure: could not find one or more children in resource for received resource ID.!!!")
            isConfigured = false
            return
        }

        assetCatalog.configure(R.layout.view_asset_catalog,
                R.layout.view_asset_catalog_item,
                true,
                resourceUtils)

        // If the category is null, no popup is created and the button gets no click listener, but
        // registration still happens below.
        val assetCategory = AppDataModel.sharedInstance().assetCategoryForAssetCategoryID("cabinetsCategory")

        if (assetCategory != null)
        {
            assetCatalog.setAssets(assetCategory.assets, "British4x12", "THRGroupCab")
            // This points the catalog at the speaker simulator asset parameter, the same one
            // setParamValue listens to.
            assetCatalog.customParamID = EngineInterfaceParamIDs.speakerSimulatorAsset
            // The transparent background, outside-touchable and focusable flags let a tap outside
            // the popup, or the back key, dismiss it.
            assetCatalogPopup = PopupWindow(assetCatalog)
            assetCatalogPopup?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            assetCatalogPopup?.isOutsideTouchable = true
            assetCatalogPopup?.isFocusable = true
            assetCatalogButton?.setOnClickListener {
                // The root view is the anchor. The window token check stops showAtLocation from
                // running before the view is attached to a window.
                val theParent = rootView
                if (theParent.windowToken != null)
                {
                    // smaller than large screens always show the popup centered
                    if (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK < Configuration.SCREENLAYOUT_SIZE_LARGE)
                    {
                        assetCatalogPopup?.showAtLocation(theParent, android.view.Gravity.CENTER, 0, 0)
                        // Example: with fullPopupWidth at 342dp and a 320dp-wide root, the popup
                        // becomes 180dp wide and the root height minus 25dp tall.
                        if (theParent.width < fullPopupWidth)
                        {
                            assetCatalogPopup?.update(smallPopupWidth, theParent.height - LayoutUtils.pixelValueForDIPValue(context, 25))
                        }
                        else
                        {
                            assetCatalogPopup?.update(fullPopupWidth, fullPopupHeight)
                        }
                    }
                    else
                    {
                        // On large screens, a narrow root gets the same centered small popup.
                        // Otherwise the popup drops down below the button at full size.
                        if (theParent.width < fullPopupWidth)
                        {
                            assetCatalogPopup?.showAtLocation(theParent, android.view.Gravity.CENTER, 0, 0)
                            assetCatalogPopup?.update(smallPopupWidth, theParent.height - LayoutUtils.pixelValueForDIPValue(context, 25))
                        }
                        else
                        {
                            // The size is set before showAsDropDown so the drop-down is placed
                            // using its final dimensions.
                            assetCatalogPopup!!.setWidth(fullPopupWidth)
                            assetCatalogPopup!!.setHeight(fullPopupHeight)
                            assetCatalogPopup?.showAsDropDown(assetCatalogButton!!)
                            assetCatalogPopup?.update(fullPopupWidth, fullPopupHeight)
                        }
                    }
                }
            }
        }


        if (isRegistered)
        {
            // The old registration is removed before the list changes, so the server never holds
            // this client with a stale definition set.
            ParamValueServer.sharedInstance().unregister(this)
            paramDefs.clear()
        }


        // Each definition is a group and parameter pair that setParamValue dispatches on.
        paramDefs.add(ParamDef("THRGroupCab", EngineInterfaceParamIDs.speakerSimulatorAsset))
        paramDefs.add(ParamDef(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.engineInterfaceConnectedToDevice))
        paramDefs.add(ParamDef(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.presetDidChange))
        paramDefs.add(ParamDef("THRGroupAmp", EngineInterfaceParamIDs.graphSlot_AssetEngineID))
        paramDefs.add(ParamDef(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.tunerModeActiveState))
        if (supportsMidiControl)
        {
            paramDefs.add(ParamDef(EngineInterfaceParamIDs.appSideExclusive, EngineInterfaceParamIDs.midiAssignModeActive))
        }

        // getParamDefs returns this same list, so it is filled before registering.
        ParamValueServer.sharedInstance().register(this)
        isRegistered = true

        isFocusable = true
        isFocusableInTouchMode = true

        // The listener takes focus on touch and returns false, so the touch still reaches child
        // views and their click handling.
        setOnTouchListener { _, _->
            requestFocus()
            false
        }
        isConfigured = true

    }

    // Stops server callbacks to this view. It neither dismisses the popup nor changes
    // isRegistered.
    fun prepareForDestruction() {
        ParamValueServer.sharedInstance().unregister(this)
    }

    // PARAM VALUE SERVER CLIENT INTERFACE STUFF
    private val uuid = UUID.randomUUID().toString()
    // Both initializers run during construction, before any configure call can add definitions.
    // getParamDefs hands out this mutable list itself.
    private val paramDefs = ArrayList<ParamDef>()

    override fun getUniqueIdentifier(): String {
        return uuid
    }

    override fun getParamDefs(): List<ParamDef> {
        return paramDefs
    }

    // Each call starts a new thread running the closure, so repeated calls can overlap.
    override fun updateValuesFromEngine() {

        // we don't do this on the main thread, nor in a blocking fashion
        val runnable = CabinetAssetSelectorViewUpdateValuesFromEngineClosure(this)
        val thread = Thread(runnable)
        thread.start()
    }

    // Edit state is ignored by this view.
    override fun setEditState(editState: ParamValueContainerInterface.ParamValueEditState) {
    }

    // systemState parameters are matched first, by parameter ID. A wrong value type returns
    // wrongValueType before any UI work is posted. Any other group and parameter returns
    // unknownGroupID. A systemState parameter other than the three handled falls through and
    // returns success with no action.
    override fun setParamValue(groupID: String,
                               paramID: String,
                               value: ParamValue,
                               deviceTriggered: Boolean) : Int {

        var returnValue = EngineInterfaceError.success

        if (groupID == EngineInterfaceParamIDs.systemState)
        {
            if (paramID == EngineInterfaceParamIDs.engineInterfaceConnectedToDevice)
            {
                if (value.type != ParamValue.ValueType.boolType)
                {
                    Log.d(classIdentifier, "!!!CabinetAssetSelector.setParamValue: received wrong value type for $groupID and $paramID")
                    return EngineInterfaceError.wrongValueType
                }
                // On connection, values are refetched. If the tuner is already active, the popup
                // is closed on the main thread.
                if (value.b)
                {
                    updateValuesFromEngine()
                    if (EngineInterfaceUtils.tunerModeIsActive())
                    {
                        Handler(context.mainLooper).post(object : Runnable {
                            override fun run() {
                                assetCatalogPopup?.dismiss()
                            }
                        })

                    }
                }
            }
            else if (paramID == EngineInterfaceParamIDs.presetDidChange)
            {
                // A preset change carries no checked value. The popup is closed and all subscribed
                // values are refetched.
                Handler(context.mainLooper).post(object : Runnable {
                    override fun run() {
                        assetCatalogPopup?.dismiss()
                    }
                })

                updateValuesFromEngine()
            }
            else if (paramID == EngineInterfaceParamIDs.tunerModeActiveState)
            {
                if (value.type != ParamValue.ValueType.boolType)
                {
                    Log.d(classIdentifier, "!!!CabinetAssetSelectorView.setParamValue: received wrong value type for $groupID and $paramID")
                    return EngineInterfaceError.wrongValueType
                }
                // Only tuner activation closes the popup, and deactivation changes nothing here.
                if (value.b)
                {
                    Handler(context.mainLooper).post(object : Runnable {
                        override fun run() {
                            assetCatalogPopup?.dismiss()
                        }
                    })

                }
            }
        }
        else if (paramID == EngineInterfaceParamIDs.speakerSimulatorAsset)
        {

            // This branch matches on the parameter ID alone, so the speaker simulator asset from
            // any group reaches it.
            if (value.type != ParamValue.ValueType.stringType)
            {
                Log.d(classIdentifier, "!!!CabinetAssetSelector.setParamValue: received wrong value type for $groupID and $paramID")
                return EngineInterfaceError.wrongValueType
            }

            val theValue = value.s
            Handler(context.mainLooper).post(object : Runnable {
                override fun run() {
                    updateCabinetImageForCabinetAssetEngineID(theValue)
                }
            })
        }
        else if (groupID == "THRGroupAmp" && paramID == EngineInterfaceParamIDs.graphSlot_AssetEngineID)
        {
            if (value.type != ParamValue.ValueType.stringType)
            {
                Log.d(classIdentifier, "!!!CabinetAssetSelector.setParamValue: received wrong value type for $groupID and $paramID")
                return EngineInterfaceError.wrongValueType
            }
            Handler(context.mainLooper).post(object : Runnable {
                override fun run() {
                    processAmpAssetEngineID(value.s)
                }
            })
        }
        else if (paramID == EngineInterfaceParamIDs.midiAssignModeActive && groupID == EngineInterfaceParamIDs.appSideExclusive)
        {
            if (value.type != ParamValue.ValueType.boolType)
            {
                Log.d(classIdentifier, "!!!KnobView.setParamValue:value type is not expected type Float!!!")
                return EngineInterfaceError.wrongValueType
            }

            // Showing or hiding the launcher touches views, so it runs on the main thread.
            Handler(context.mainLooper).post(object : Runnable {
                override fun run() {
                    if (value.b)
                    {
                        showMidiAssignViewLauncher()
                    }
                    else
                    {
                        hideMidiAssignViewLauncher()
                    }
                }

            })
        }
        else
        {
            Log.d(classIdentifier, "!!!CabinetAssetSelector.setParamValue: Logic Error: received unknown param for $groupID and $paramID")
            return EngineInterfaceError.unknownGroupID
        }

        return returnValue
    }

    // Nothing is sent from here, and the catalog is given the parameter ID through customParamID
    // instead.
    override fun sendValuesToEngine() {

    }

    // No work is needed after registration.
    override fun processPostRegistration() {
    }

    // Always null, so the server cannot read values back from this view.
    override fun getParamValue(groupID: String, paramID: String): ParamValue? {
        return null
    }

    // Searches cabinetsCategory linearly for the first asset whose engine ID matches. If none
    // matches, nothing changes. If the editor icon resource is missing, the name still updates but
    // the catalog selection does not.
    internal fun updateCabinetImageForCabinetAssetEngineID(cabinetAssetEngineID : String) {
        val assetCategory = AppDataModel.sharedInstance().assetCategoryForAssetCategoryID("cabinetsCategory")
        if (assetCategory != null)
        {
            for (asset in assetCategory.assets)
            {
                if (asset.engineID == cabinetAssetEngineID)
                {
                    val iconResID = resourceUtils.resourceIDForAssetCatalogIconName(asset.iconName, "editor")
                    if (iconResID != null)
                    {
                        assetCatalogButton?.setImageResource(iconResID)
                        assetCatalog.updateAssetSelection(asset.engineID)
                    }
                    else
                    {
                        Log.d(classIdentifier, "!!!CabinetAssetSelector.updateCabinetImageForCabinetAssetEngineID: Could not obtain resource ID for asset with engine ID ${asset.engineID}!!!")
                    }

                    assetFriendlyName?.text = asset.friendlyNameLong
                    break
                }
            }
        }
    }

    internal fun processAmpAssetEngineID(ampAssetEngineID : String) {

        // For any of these amp engine IDs, the view is made fully transparent while keeping its
        // layout space, the button is disabled and an open popup is closed. Any other ID restores
        // full opacity and enables the button.
        if (ampAssetEngineID == "THR30_JKBass2" ||
            ampAssetEngineID == "THR10_Aco_Dynamic1" ||
            ampAssetEngineID == "THR10_Flat_V" ||
            ampAssetEngineID == "THR10_Bass_Mesa" ||
            ampAssetEngineID == "THR10_Aco_Tube1" ||
            ampAssetEngineID == "THR10_Flat_B" ||
            ampAssetEngineID == "THR10_Bass_Eden_Marcus" ||
            ampAssetEngineID == "THR10_Aco_Condenser1" ||
            ampAssetEngineID == "THR10_Flat")
        {
            alpha = 0f
            assetCatalogButton?.isEnabled = false

            assetCatalogPopup?.dismiss()
        }
        else
        {
            alpha = 1f
            assetCatalogButton?.isEnabled = true
        }
    }

    internal fun showMidiAssignViewLauncher() {
        // INVISIBLE rather than GONE keeps the launcher's layout space, so the surrounding layout
        // does not shift when assign mode toggles.
        assignViewLauncher?.visibility = View.VISIBLE
    }

    internal fun hideMidiAssignViewLauncher() {
        assignViewLauncher?.visibility = View.INVISIBLE
    }


}
