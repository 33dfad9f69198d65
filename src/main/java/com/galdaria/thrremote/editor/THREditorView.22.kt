package com.galdaria.thrremote.editor

import android.util.Log
import androidx.constraintlayout.widget.ConstraintLayout
import com.galdaria.androidcommon.engineInterface.ParamValueContainerInterface
import com.galdaria.androidcommon.engineInterface.appdatamodel.AppDataModel
import com.galdaria.androidcommon.grapheditor.graphslot.KnobGraphSlotEditorAssetData
import com.galdaria.androidcommon.grapheditor.graphslot.KnobGraphSlotEditorConfigurationData
import com.galdaria.androidcommon.grapheditor.graphslot.KnobGraphSlotEditorView
import com.galdaria.androidcommon.interfaces.AppSpecificResourceUtilsInterface
import com.galdaria.androidcommon.interfaces.KnobAssetParamEditorInterface
import com.galdaria.androidcommon.interfaces.PageInterface
import com.galdaria.androidcommon.uicontrols.SwitchConfigurationData
import com.galdaria.androidcommon.utilities.EngineInterfaceUtils
import com.galdaria.androidcommon.utilities.LayoutUtils
import com.galdaria.thrremote.R

class THREditorView : ConstraintLayout, KnobAssetParamEditorInterface, PageInterface, ParamValueContainerInterface {
	////////////////////////////////////////////////////////////////////////////////////////////////////////
	// enum THRModule
	////////////////////////////////////////////////////////////////////////////////////////////////////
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
	private val classIdentifier: String
	private var isConnectedToTHRAcoustic: Boolean = false
	private val supportsFullMidiControl: Boolean
	private val modulationEffectGraphSlotEditorView: KnobGraphSlotEditorView
	private val echoGraphSlotEditorView: KnobGraphSlotEditorView
	private val reverbGraphSlotEditorView: KnobGraphSlotEditorView
	private var volumeGraphSlotEditorView: KnobGraphSlotEditorView? = null
	private var volumeTHRIIGraphSlotEditorView: KnobGraphSlotEditorView? = null
	private val resourceUtils: ResourceUtils


	//--------------------------------------------------------------------------------------------
	private fun configureModulationEffectGraphSlotEditorView() {
		// Sanity check to make sure we only get called if the layout config is ready.
		if (currentLayoutIsInvalidForModuleConfiguration()) {
			Log.d(classIdentifier, "!!!THREditorView.configureModulationEffectGraphSlotEditorView: logic error: this method should not be called when there is no valid layout configuration data.!!!")
			return
		}

		if (isConnectedToTHRAcoustic) {
			if (shouldConfigureModule(THRModule.MODULATION_EFFECT)) {
				val switchConfigurationData = switchConfigurationDataForModule(modulationEffectGraphSlotEditorView)
				val moduleConfigurationData = moduleConfigurationDataForModule(THRModule.MODULATION_EFFECT)!!

				val knobGraphSlotEditorConfigurationData = KnobGraphSlotEditorConfigurationData(
					moduleConfigurationData.childViewResourceID,
					"CHORUS",
					"THRGroupFX2Effect",
					null,
					moduleConfigurationData.knobAssetParamEditorConfigurationData,
					switchConfigurationData,
					true,
					false
				)

				modulationEffectGraphSlotEditorView.configure(knobGraphSlotEditorConfigurationData)
			}
		} else {
			if (shouldConfigureModule(THRModule.MODULATION_EFFECT)) {
				val switchConfigurationData = switchConfigurationDataForModule(modulationEffectGraphSlotEditorView)
				val assetCategory = AppDataModel.sharedInstance().assetCategoryForAssetCategoryID("effectCategory")
				val knobGraphSlotEditorAssetData = KnobGraphSlotEditorAssetData(
					assetCategory!!,
					R.layout.view_asset_catalog,
					R.layout.view_asset_catalog_item,
					LayoutUtils.pixelValueForDIPValue(context, 385),
					LayoutUtils.pixelValueForDIPValue(context, 400),
					resourceUtils as AppSpecificResourceUtilsInterface
				)
				val moduleConfigurationData = moduleConfigurationDataForModule(THRModule.MODULATION_EFFECT)!!

				val knobGraphSlotEditorConfigurationData = KnobGraphSlotEditorConfigurationData(
					moduleConfigurationData.childViewResourceID,
					"EFFECT",
					"THRGroupFX2Effect",
					knobGraphSlotEditorAssetData,
					moduleConfigurationData.knobAssetParamEditorConfigurationData,
					switchConfigurationData,
					true,
					supportsFullMidiControl
				)

				modulationEffectGraphSlotEditorView.configure(knobGraphSlotEditorConfigurationData)
			}
		}
	}

	//--------------------------------------------------------------------------------------------
	private fun configureEchoGraphSlotEditorView() {
		// Sanity check to make sure we only get called if the layout config is ready.
		if (currentLayoutIsInvalidForModuleConfiguration()) {
			Log.d(classIdentifier, "!!!THREditorView.configureEchoGraphSlotEditorView: logic error: this method should not be called when there is no valid layout configuration data.!!!")
			return
		}
		if (shouldConfigureModule(THRModule.ECHO)) {
			if (isConnectedToTHRAcoustic) {
				val switchConfigurationData = switchConfigurationDataForModule(echoGraphSlotEditorView)
				val moduleConfigurationData = moduleConfigurationDataForModule(THRModule.ECHO)!!

				val knobGraphSlotEditorConfigurationData = KnobGraphSlotEditorConfigurationData(
					moduleConfigurationData.childViewResourceID,
					"DELAY",
					"THRGroupFX3EffectEcho",
					null,
					moduleConfigurationData.knobAssetParamEditorConfigurationData,
					switchConfigurationData,
					true,
					false
				)

				echoGraphSlotEditorView.configure(knobGraphSlotEditorConfigurationData)
			} else {
				val switchConfigurationData = switchConfigurationDataForModule(echoGraphSlotEditorView)
				val assetCategory = AppDataModel.sharedInstance().assetCategoryForAssetCategoryID("echoCategory")
				val knobGraphSlotEditorAssetData = KnobGraphSlotEditorAssetData(
					assetCategory!!,
					R.layout.view_asset_catalog,
					R.layout.view_asset_catalog_item,
					LayoutUtils.pixelValueForDIPValue(context, 385),
					LayoutUtils.pixelValueForDIPValue(context, 190),
					resourceUtils as AppSpecificResourceUtilsInterface
				)
				val moduleConfigurationData = moduleConfigurationDataForModule(THRModule.ECHO)!!

				val knobGraphSlotEditorConfigurationData = KnobGraphSlotEditorConfigurationData(
					moduleConfigurationData.childViewResourceID,
					"ECHO",
					"THRGroupFX3EffectEcho",
					knobGraphSlotEditorAssetData,
					moduleConfigurationData.knobAssetParamEditorConfigurationData,
					switchConfigurationData,
					true,
					false
				)

				echoGraphSlotEditorView.configure(knobGraphSlotEditorConfigurationData)
			}
		}
	}

	//--------------------------------------------------------------------------------------------
	private fun configureReverbGraphSlotEditorView() {
		// Sanity check to make sure we only get called if the layout config is ready.
		if (currentLayoutIsInvalidForModuleConfiguration()) {
			Log.d(classIdentifier, "!!!THREditorView.configureReverbGraphSlotEditorView: logic error: this method should not be called when there is no valid layout configuration data.!!!")
			return
		}

		val reverbCategoryID = if (isConnectedToTHRAcoustic) "reverbAcousticCategory" else "reverbCategory"

		if (shouldConfigureModule(THRModule.REVERB)) {
			val childViewHeight = when (isConnectedToTHRAcoustic) {
				true -> 190
				false -> 380
			}

			val switchConfigurationData = switchConfigurationDataForModule(reverbGraphSlotEditorView)
			val assetCategory = AppDataModel.sharedInstance().assetCategoryForAssetCategoryID(reverbCategoryID)
			val knobGraphSlotEditorAssetData = KnobGraphSlotEditorAssetData(
				assetCategory!!,
				R.layout.view_asset_catalog,
				R.layout.view_asset_catalog_item,
				LayoutUtils.pixelValueForDIPValue(context, 385),
				LayoutUtils.pixelValueForDIPValue(context, childViewHeight),
				resourceUtils as AppSpecificResourceUtilsInterface
			)
			val moduleConfigurationData = moduleConfigurationDataForModule(THRModule.REVERB)!!

			val knobGraphSlotEditorConfigurationData = KnobGraphSlotEditorConfigurationData(
				moduleConfigurationData.childViewResourceID,
				"REVERB",
				"THRGroupFX4EffectReverb",
				knobGraphSlotEditorAssetData,
				moduleConfigurationData.knobAssetParamEditorConfigurationData,
				switchConfigurationData,
				true,
				supportsFullMidiControl
			)

			reverbGraphSlotEditorView.configure(knobGraphSlotEditorConfigurationData)
		}
	}

	//____________________________________________________________________________________________________________________
	private fun configureVolumeGraphSlotEditorView() {
		// Sanity check to make sure we only get called if the layout config is ready.
		if (currentLayoutIsInvalidForModuleConfiguration()) {
			Log.d(classIdentifier, "!!!THREditorView.configureVolumeGraphSlotEditorView: logic error: this method should not be called when there is no valid layout configuration data.!!!")
			return
		}

		if (shouldConfigureModule(THRModule.GATE)) {
			val switchConfigurationData = switchConfigurationDataForModule(volumeGraphSlotEditorView!!)
			val moduleConfigurationData = moduleConfigurationDataForModule(THRModule.VOLUME)!!

			val knobGraphSlotEditorConfigurationData = KnobGraphSlotEditorConfigurationData(
				moduleConfigurationData.childViewResourceID,
				"VOLUME",
				"THRGroupVolume",
				null,
				moduleConfigurationData.knobAssetParamEditorConfigurationData,
				switchConfigurationData,
				false,
				false
			)

			volumeGraphSlotEditorView!!.configure(knobGraphSlotEditorConfigurationData)
			volumeGraphSlotEditorView!!.setSlotEnabledParamDeterminesEnabledState(false)
			volumeGraphSlotEditorView!!.setEnabledState(EngineInterfaceUtils.isConnectedToDevice())
			volumeGraphSlotEditorView!!.setSwitchViewVisibility(false)
		}
	}

	//____________________________________________________________________________________________________________________
	private fun configureVolumeTHRIIGraphSlotEditorView() {
		// Sanity check to make sure we only get called if the layout config is ready.
		if (currentLayoutIsInvalidForModuleConfiguration()) {
			Log.d(classIdentifier, "!!!THREditorView.configureVolumeTHRIIGraphSlotEditorView: logic error: this method should not be called when there is no valid layout configuration data.!!!")
			return
		}

		if (shouldConfigureModule(THRModule.VOLUME)) {
			val switchConfigurationData = switchConfigurationDataForModule(volumeTHRIIGraphSlotEditorView!!)
			val moduleConfigurationData = moduleConfigurationDataForModule(THRModule.VOLUME)!!

			val thrIIGroupVolumeParamID = "THRIIGroupVolume"
			val knobGraphSlotEditorConfigurationData = KnobGraphSlotEditorConfigurationData(
				moduleConfigurationData.childViewResourceID,
				"VOLUME",
				thrIIGroupVolumeParamID,
				null,
				moduleConfigurationData.knobAssetParamEditorConfigurationData,
				switchConfigurationData,
				false,
				false
			)

			volumeTHRIIGraphSlotEditorView!!.configure(knobGraphSlotEditorConfigurationData)
			volumeTHRIIGraphSlotEditorView!!.setSlotEnabledParamDeterminesEnabledState(false)
			volumeTHRIIGraphSlotEditorView!!.setEnabledState(EngineInterfaceUtils.isConnectedToDevice())
			volumeTHRIIGraphSlotEditorView!!.setSwitchViewVisibility(false)
		}
	}
}
