package com.galdaria.thrremote.editor

import android.content.Context
import android.os.Handler
import android.util.Log
import androidx.constraintlayout.widget.ConstraintLayout
import com.galdaria.androidcommon.engineInterface.EngineInterfaceError
import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs
import com.galdaria.androidcommon.engineInterface.ParamDef
import com.galdaria.androidcommon.engineInterface.ParamValueContainerInterface
import com.galdaria.androidcommon.engineInterface.ParamValueServer
import com.galdaria.androidcommon.grapheditor.graphslot.KnobGraphSlotEditorView
import com.galdaria.androidcommon.grapheditor.graphslot.assetparameditor.KnobAssetParamEditorConfigurationData
import com.galdaria.androidcommon.grapheditor.graphslot.assetparameditor.KnobAssetParamEditorView
import com.galdaria.androidcommon.interfaces.KnobAssetParamEditorInterface
import com.galdaria.androidcommon.interfaces.PageInterface
import com.galdaria.jni.ParamValue

class THREditorView (context: Context) :
    ConstraintLayout(context), KnobAssetParamEditorInterface, PageInterface, ParamValueContainerInterface {
    private var micAssetParamEditorView: KnobAssetParamEditorView? = null
    private var volumeGraphSlotEditorView: KnobGraphSlotEditorView? = null
    private var volumeTHRIIAssetParamEditorView: KnobAssetParamEditorView? = null
    private var volumeTHRIIGraphSlotEditorView: KnobGraphSlotEditorView? = null
    private val classIdentifier: String
    private val ampAssetParamEditorView: KnobAssetParamEditorView
    private val uuid: String

    /***********************************************************
     *                 PageInterface                           *
     ***********************************************************/
    override val uniqueIdentifier: String
        get() = uuid
    override fun rowCountChanged(rowCount: Int, childID: String) {
    }

    /***********************************************************
     *                 ParamValueContainerInterface            *
     ***********************************************************/
    override fun setParamValue(groupID: String, paramID: String, value: ParamValue, deviceTriggered: Boolean): Int {
        if (groupID == EngineInterfaceParamIDs.systemState) {
            when (paramID) {
                EngineInterfaceParamIDs.engineInterfaceConnectedToDevice -> {
                    if (value.type == ParamValue.ValueType.boolType) {
                        if (value.b) {
                            // We just completed connection, so update everything
                            Handler(context.mainLooper).post {
                                calcIsConnectedToAcoustic()
                                recalcLayoutIfNeeded()
                                updateValuesFromEngine()
                                volumeGraphSlotEditorView?.setEnabledState(value.b)
                                volumeTHRIIGraphSlotEditorView?.setEnabledState(value.b)
                                volumeTHRIIAssetParamEditorView?.setEnabledState(value.b)
                                volumeTHRIIAssetParamEditorView?.syncToEngine()
                            }
                        } else {
                            // We just disconnected, so disable the volume editors
                            Handler(context.mainLooper).post {
                                volumeGraphSlotEditorView?.setEnabledState(value.b)
                                volumeTHRIIGraphSlotEditorView?.setEnabledState(value.b)
                                volumeTHRIIAssetParamEditorView?.setEnabledState(value.b)
                            }
                        }
                    }
                }
                // The engine changed to a new presetID
                EngineInterfaceParamIDs.presetDidChange -> {
                    this.updateValuesFromEngine()
                }
                else -> {
                    Log.d(
                        classIdentifier,
                        "!!!THREditorView.setParamValue: Logic Error: received unknown param for $groupID and $paramID"
                    )
                    return EngineInterfaceError.unknownParamID
                }
            }
        } else {
            when (groupID) {
                "THRGroupAmp" -> {
                    if (paramID == EngineInterfaceParamIDs.graphSlot_AssetEngineID) {
                        if (value.type == ParamValue.ValueType.stringType) {
                            Handler(context.mainLooper).post {
                                // And sync up the AmpEditor
                                ampAssetParamEditorView.syncToAsset(value.s)
                            }
                        } else {
                            Log.d(
                                classIdentifier,
                                "!!!THREditorView.setParamValue: received wrong value type for $groupID and $paramID"
                            )
                            return EngineInterfaceError.wrongValueType
                        }
                    } else {
                        Log.d(
                            classIdentifier,
                            "!!!THREditorView.setParamValue: Logic Error: received unknown param for $groupID and $paramID"
                        )
                        return EngineInterfaceError.unknownGroupID
                    }
                }
                else -> {
                    Log.d(
                        classIdentifier,
                        "!!!THREditorView.setParamValue: Logic Error: received unknown param for $groupID and $paramID"
                    )
                    return EngineInterfaceError.unknownGroupID
                }
            }
        }
        return EngineInterfaceError.success
    }

    override fun getParamValue(
        groupID: String,
        paramID: String
    ): ParamValue? {
        // NA to this VC
        return null
    }

    override val paramDefs: ArrayList<ParamDef>

    override fun updateValuesFromEngine() {
        val theAsset : ParamValue = ParamValueServer.sharedInstance().getEngineValue("THRGroupAmp", EngineInterfaceParamIDs.graphSlot_AssetEngineID, ParamValue.ValueType.stringType)
        if (theAsset.type == ParamValue.ValueType.stringType) {
            Handler(context.mainLooper).post {
                // Amp editor
                ampAssetParamEditorView.syncToAsset(theAsset.s)
                // Mic editor
                micAssetParamEditorView?.syncToEngine()
            }
        } else {
            Log.d (classIdentifier, "!!!THREditorView.updateValuesFromEngine:value type for graphSlot_AssetEngineID is not expected type String!!!")
        }
    }

    // NA to this VC
    override fun sendValuesToEngine() {}

    // NA, since this VC doesn't have editable params
    override fun setEditState(editState: ParamValueContainerInterface.ParamValueEditState) {}

    override fun processPostRegistration () {}

    private data class ModuleConfigurationData(
        val knobAssetParamEditorConfigurationData: KnobAssetParamEditorConfigurationData,
        val childViewResourceID: Int
    )

    private data class PageData(
        val page: ConstraintLayout,
        val nextModuleOrdinalValue: Int
    )

    private data class TapTempoViewLayoutData(
        val isDualRowEchoEditorLayout: Boolean,
        val width: Int,
        val height: Int,
        val topOrBottomMargin: Int,
        val leftOrRightMargin: Int
    )

    enum class EditorLayoutType {
        LandscapeNormal,
        LandscapeNormalAcoustic,
        LandscapeLarge,
        LandscapeLargeAcoustic,
        PortraitNormal,
        PortraitNormalAcoustic,
        PortraitLarge,
        PortraitLargeAcoustic,
        MultiPageNormal,
        MultiPageNormalAcoustic,
        MultiPageLarge,
        MultiPageLargeAcoustic,
        MultiPageCompact,
        MultiPageCompactAcoustic,
        None
    }

    enum class DeviceType {
        TabletLarge,
        TabletNormal,
        PhoneNormal,
        PhoneCompact
    }

    enum class THRModule {
        AMP_ASSET_SELECTOR,
        CABINET_ASSET_SELECTOR,
        AMP_ASSET_PARAM_EDITOR,
        MIC_ASSET_PARAM_EDITOR,
        COMPRESSOR,
        GATE,
        MODULATION_EFFECT,
        ECHO,
        REVERB,
        VOLUME,
        END
    }

    private enum class ChildHierarchyState {
        InEditorView,
        InMultiPageViews,
        NotInHierarchy
    }
}
