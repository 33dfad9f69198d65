/*
 * Shows a slot's assets in a single-choice list and writes the tapped asset's engine ID to
 * ParamValueServer. configure() inflates the layout and wires the tap handler, and setAssets()
 * must come after it: before configure the list is null, so the safe calls skip the adapter and
 * the selection. The tap handler reads the assets and groupID fields when the tap happens, so it
 * uses the values from the latest setAssets call.
 */
package com.galdaria.androidcommon.grapheditor.assetcatalog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs
import com.galdaria.androidcommon.engineInterface.ParamValueServer
import com.galdaria.androidcommon.engineInterface.appdatamodel.Asset
import com.galdaria.androidcommon.interfaces.AppSpecificResourceUtilsInterface
import com.galdaria.jni.ParamValue
import com.galdaria.thrremote.R

// The popup list of a graph slot's assets with their icons. A tap sets the slot's asset (or the customParamID when set);
// the current asset is marked. The owner shows and dismisses the popup.
class AssetCatalog(context: Context) : FrameLayout(context) {
    /**
     * When null, taps write graphSlot_AssetEngineID. Set it to send the chosen engine ID to
     * another param in the same group.
     */
    var customParamID: String? = null
    private var assetList: AbsListView? = null
    private var itemLayoutResourceID = 0
    private var showsAssetNames = true
    private var resourceUtils: AppSpecificResourceUtilsInterface? = null
    private var assets: List<Asset> = ArrayList()
    private var groupID = ""

    /**
     * Calling this again replaces the inflated views and the list, so setAssets must be called
     * again afterwards.
     */
    fun configure(catalogLayoutResourceID: Int, itemLayoutResourceID: Int, showsAssetNames: Boolean, resourceUtils: AppSpecificResourceUtilsInterface) {
        removeAllViews()
        View.inflate(context, catalogLayoutResourceID, this)
        this.itemLayoutResourceID = itemLayoutResourceID
        this.showsAssetNames = showsAssetNames
        this.resourceUtils = resourceUtils
        assetList = findViewById(R.id.asset_catalog_list)
        assetList?.choiceMode = AbsListView.CHOICE_MODE_SINGLE
        assetList?.setOnItemClickListener { _, _, position, _ ->
            ParamValueServer.sharedInstance().setParamValue(groupID, customParamID ?: EngineInterfaceParamIDs.graphSlot_AssetEngineID, ParamValue(assets[position].engineID))
        }
    }

    fun setAssets(assets: List<Asset>, selectedEngineID: String, groupID: String) {
        this.assets = assets
        this.groupID = groupID
        assetList?.adapter = object : ArrayAdapter<Asset>(context, itemLayoutResourceID, assets) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // The list may hand back a recycled row, so every field below must be set on each
                // call, not only when the row is first inflated.
                val itemView = convertView ?: LayoutInflater.from(context).inflate(itemLayoutResourceID, parent, false)
                val asset = assets[position]
                val iconResourceID = resourceUtils?.resourceIDForAssetCatalogIconName(asset.iconName, "catalog")
                // Without resourceUtils the resource ID falls back to 0.
                itemView.findViewById<ImageView>(R.id.asset_catalog_item_icon)?.setImageResource(iconResourceID ?: 0)
                val nameView = itemView.findViewById<TextView>(R.id.asset_catalog_item_name)
                nameView?.text = asset.friendlyNameLong
                nameView?.visibility = if (showsAssetNames) View.VISIBLE else View.GONE
                return itemView
            }
        }
        updateAssetSelection(selectedEngineID)
    }

    fun updateAssetSelection(engineID: String) {
        // Matches by engine ID. With no match, such as an ID that is not in this slot's list, the
        // check mark is cleared rather than left on an old row.
        val index = assets.indexOfFirst { it.engineID == engineID }
        if (index >= 0) {
            assetList?.setItemChecked(index, true)
        } else {
            assetList?.clearChoices()
        }
    }
}
