package com.galdaria.androidcommon.utilities

import android.util.Log

import com.galdaria.androidcommon.engineInterface.appdatamodel.AppDataModel

/**
 * Sizes knob editors, with each knob taking a fixed knobWidth by knobHeight cell.
 */
object AssetParamEditorUtils {

    private val classIdentifier = "AssetParamEditorUtils"

    fun getHeightForKnobAssetParamEditor(
        assetCategoryID: String?,
        knobCount: Int?,
        knobWidth: Int,
        knobHeight: Int,
        availableWidth: Int
    ): Int {
        // A non-null assetCategoryID wins and knobCount is ignored. The count is the largest
        // parameter count of any asset in the category, and it stays 0 if the category is not
        // found.
        var localKnobCount = 0
        if (assetCategoryID != null) {
            val assetCategory = AppDataModel.sharedInstance()
                .assetCategoryForAssetCategoryID(assetCategoryID)
            if (assetCategory != null) {
                for (asset in assetCategory.assets) {
                    if (asset.parameters.size > localKnobCount) {
                        localKnobCount = asset.parameters.size
                    }
                }
            }
        } else {
            if (knobCount != null) {
                localKnobCount = knobCount
            } else {
                Log.d(
                    classIdentifier,
                    "!!!AssetParamEditorUtils.getHeightForKnobAssetParamEditor: Both assetCategory and knobCount params are null. Returning height of 0!!!"
                )
                return 0
            }
        }

        // Several cases here....
        // 1. we can display all the knobs on a single row
        // 2. we can only display 1 knob per row
        // 3. we can display 2 or more rows of knobs (however many can fit horizontally)

        var height = 0

        // A knob count of 0 or a knobWidth of 0 always takes this branch and gives one row.
        if (localKnobCount * knobWidth <= availableWidth) {
            // All knobs on a single row
            height = knobHeight
        } else if (knobWidth * 2 > availableWidth) {
            // 1 knob per row
            height = localKnobCount * knobHeight
        } else {
            // Multiple rows
            var row: Int
            // This is at least 2 here, because two knobs fit.
            var knobsPerRow = availableWidth / knobWidth
            row = localKnobCount / knobsPerRow
            var leftoverKnobs = localKnobCount % knobsPerRow
            if (leftoverKnobs > 0) {
                // Reduce the knobs per row while that shrinks the leftover count and adds no row
                while (leftoverKnobs < --knobsPerRow && leftoverKnobs > 0 && (localKnobCount + knobsPerRow - 1) / knobsPerRow <= row + 1) {
                    row = localKnobCount / knobsPerRow
                    leftoverKnobs = localKnobCount % knobsPerRow
                }
                // The partial last row adds one row. For example, 7 knobs at 5 per row give 1 full
                // row plus 2 leftover, so 2 rows.
                if (leftoverKnobs > 0) {
                    height = (row) * knobHeight + knobHeight
                } else {
                    height = (row) * knobHeight
                }
            } else {
                height = row * knobHeight
            }
        }
        return height
    }
}
