package com.galdaria.thrremote.editor

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.galdaria.androidcommon.engineInterface.ParamValueContainerInterface
import com.galdaria.androidcommon.grapheditor.graphslot.KnobGraphSlotEditorView
import com.galdaria.androidcommon.interfaces.ActivityInterface
import com.galdaria.androidcommon.interfaces.IndexInterface
import com.galdaria.androidcommon.interfaces.KnobAssetParamEditorInterface
import com.galdaria.androidcommon.interfaces.PageInterface
import com.galdaria.androidcommon.uicontrols.PagerIndicator
import com.galdaria.androidcommon.uicontrols.SwitchConfigurationData
import com.galdaria.androidcommon.utilities.LayoutUtils
import com.galdaria.thrremote.R

@SuppressLint("ViewConstructor")
class THREditorView(context: Context) : ConstraintLayout(context), KnobAssetParamEditorInterface, PageInterface, ParamValueContainerInterface {
    private var activityInterface : ActivityInterface? = null

    private var currentEditorHeight = 0

    private var currentEditorWidth = 0

    private var isConnectedToTHRAcoustic: Boolean = false

    private var pagerIndicator: PagerIndicator? = null

    private var pages: MutableList<ConstraintLayout>? = null

    private var systemView: THRSystemView? = null

    private var systemViewWasHiddenOnCreate: Boolean = false

    private var toolbar: THRToolbarView? = null

    private val portraitNormalMinWidthFull: Int

    private val assetParamEditorHeightLargeSingleRow: Int

    private val assetParamEditorHeightNormalSingleRow: Int

    private val assetParamEditorHeightCompactSingleRow: Int

    private val separatorLineThickness: Int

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

    private var currentEditorLayoutType = EditorLayoutType.None

    private var priorEditorLayoutType = EditorLayoutType.None

    // Decides whether a module has to be rebuilt after a change of the editor layout type
    private fun shouldConfigureModule(module: THRModule) : Boolean {
        if(isSwitchingBetweenAcousticAndNonAcoustic()) {
            return true
        }
        if(module == THRModule.AMP_ASSET_PARAM_EDITOR) {
            if(currentEditorLayoutType != EditorLayoutType.LandscapeNormal &&
                    currentEditorLayoutType != EditorLayoutType.PortraitNormal) {
                return true
            }
            if(canDisplayFullScreenPortrait()) {
                return priorEditorLayoutType != EditorLayoutType.LandscapeNormal &&
                        priorEditorLayoutType != EditorLayoutType.PortraitNormal
            }
            else if(currentEditorLayoutType == EditorLayoutType.LandscapeNormal) {
                return priorEditorLayoutType != EditorLayoutType.LandscapeNormal
            }
            else if(currentEditorLayoutType == EditorLayoutType.PortraitNormal) {
                return priorEditorLayoutType != EditorLayoutType.PortraitNormal
            }
        }
        else if(module == THRModule.VOLUME) {
            return true
        }
        else if(currentEditorLayoutType == EditorLayoutType.LandscapeNormal ||
            currentEditorLayoutType == EditorLayoutType.PortraitNormal) {
            return priorEditorLayoutType != EditorLayoutType.LandscapeNormal &&
                priorEditorLayoutType != EditorLayoutType.PortraitNormal
        }
        else if(currentEditorLayoutType == EditorLayoutType.LandscapeNormalAcoustic) {
            if(priorEditorLayoutType != EditorLayoutType.LandscapeNormalAcoustic) {
                return true
            }
        }
        else if(currentEditorLayoutType == EditorLayoutType.PortraitNormalAcoustic) {
            if(priorEditorLayoutType != EditorLayoutType.PortraitNormalAcoustic) {
                return true
            }
        }
        else return true
        return false
    }

    // The shorter side of the display in dp must reach the full portrait width
    private fun canDisplayFullScreenPortrait() : Boolean {
        val displayMetrics: DisplayMetrics = context.resources.displayMetrics
        val dpHeight: Int = (displayMetrics.heightPixels / displayMetrics.density).toInt()
        val dpWidth: Int = (displayMetrics.widthPixels / displayMetrics.density).toInt()
        val maxArgValueInDP: Int
        if(dpHeight < dpWidth) {
            maxArgValueInDP = dpHeight
            if(maxArgValueInDP >= portraitNormalMinWidthFull) {
                return true
            }
        }
        else {
            maxArgValueInDP = dpWidth
            if(maxArgValueInDP >= portraitNormalMinWidthFull) {
                return true
            }
        }
        return false
    }

    private fun switchConfigurationDataForModule(indexInterface: IndexInterface) : SwitchConfigurationData {
        return when(currentEditorLayoutType) {
            EditorLayoutType.LandscapeNormal,
            EditorLayoutType.MultiPageNormal,
            EditorLayoutType.PortraitNormal -> {
                SwitchConfigurationData(true,
                    true,
                    R.layout.view_switch_horizontal_normal,
                    indexInterface,
                    listOf(LayoutUtils.pixelValueForDIPValue(context, 2),
                        LayoutUtils.pixelValueForDIPValue(context, 45)),
                    listOf(0, 1),
                    100L
                )
            }

            EditorLayoutType.LandscapeNormalAcoustic,
            EditorLayoutType.MultiPageNormalAcoustic,
            EditorLayoutType.PortraitNormalAcoustic -> {
                SwitchConfigurationData(true,
                    true,
                    R.layout.view_switch_horizontal_normal_acoustic,
                    indexInterface,
                    listOf(LayoutUtils.pixelValueForDIPValue(context, 2),
                        LayoutUtils.pixelValueForDIPValue(context, 45)),
                    listOf(0, 1),
                    100L
                )
            }

            EditorLayoutType.MultiPageCompact  -> {
                SwitchConfigurationData(true,
                    true,
                    R.layout.view_switch_horizontal_compact,
                    indexInterface,
                    listOf(
                        0,
                        LayoutUtils.pixelValueForDIPValue(context, 38)),
                    listOf(0, 1),
                    100L
                )
            }

            EditorLayoutType.MultiPageCompactAcoustic  -> {
                SwitchConfigurationData(true,
                    true,
                    R.layout.view_switch_horizontal_compact_acoustic,
                    indexInterface,
                    listOf(
                        0,
                        LayoutUtils.pixelValueForDIPValue(context, 38)),
                    listOf(0, 1),
                    100L
                )
            }

            else -> {
                if(currentLayoutIsNonAcousticLayout()) {
                    SwitchConfigurationData(true,
                        true,
                        R.layout.view_switch_horizontal_large,
                        indexInterface,
                        listOf(LayoutUtils.pixelValueForDIPValue(context, 2),
                            LayoutUtils.pixelValueForDIPValue(context, 58)),
                        listOf(0, 1),
                        100L
                    )
                }
                else {
                    SwitchConfigurationData(true,
                        true,
                        R.layout.view_switch_horizontal_large_acoustic,
                        indexInterface,
                        listOf(LayoutUtils.pixelValueForDIPValue(context, 2),
                            LayoutUtils.pixelValueForDIPValue(context, 58)),
                        listOf(0, 1),
                        100L
                    )
                }
            }
        }
    }

    private fun currentLayoutIsInvalidForModuleConfiguration() : Boolean {
        return currentEditorLayoutType == EditorLayoutType.None
    }

    private fun getTapTempoViewLayoutData() : TapTempoViewLayoutData {
        val effectEditorHeight: Int = multiPageModeAssetParamEditorHeightForModule(THRModule.ECHO)

        var tapTempoExtraHeight: Int = 0
        var origin1: Int = 0
        var origin2: Int = 0
        val layoutOption : Boolean
        if(isLargeMultiPageLayout(currentEditorLayoutType)) {
            if(effectEditorHeight > assetParamEditorHeightLargeSingleRow) {
                origin1 = LayoutUtils.pixelValueForDIPValue(context, 93)
                origin2 = LayoutUtils.pixelValueForDIPValue(context, 93)
                layoutOption = true
            }
            else {
                origin1 = LayoutUtils.pixelValueForDIPValue(context, 57)
                origin2 = LayoutUtils.pixelValueForDIPValue(context, 34)
                tapTempoExtraHeight = LayoutUtils.pixelValueForDIPValue(context, 103)
                layoutOption = false
            }
        }
        else if(isNormalMultiPageLayout(currentEditorLayoutType)) {
            if(effectEditorHeight > assetParamEditorHeightNormalSingleRow) {
                origin1 = LayoutUtils.pixelValueForDIPValue(context, 76)
                origin2 = LayoutUtils.pixelValueForDIPValue(context, 76)
                layoutOption = true
            }
            else {
                origin1 = LayoutUtils.pixelValueForDIPValue(context, 57)
                origin2 = LayoutUtils.pixelValueForDIPValue(context, 34)
                tapTempoExtraHeight = LayoutUtils.pixelValueForDIPValue(context, 93)
                layoutOption = false
            }
        }
        else {
            if(effectEditorHeight > assetParamEditorHeightCompactSingleRow) {
                origin1 = LayoutUtils.pixelValueForDIPValue(context, 64)
                origin2 = LayoutUtils.pixelValueForDIPValue(context, 64)
                layoutOption = true
            }
            else {
                origin1 = LayoutUtils.pixelValueForDIPValue(context, 57)
                origin2 = LayoutUtils.pixelValueForDIPValue(context, 34)
                tapTempoExtraHeight = LayoutUtils.pixelValueForDIPValue(context, 71)
                layoutOption = false
            }
        }

        return TapTempoViewLayoutData(layoutOption, origin1, origin2, 0, tapTempoExtraHeight)
    }

    private fun createVerticalSeparatorLine() : FrameLayout {
        val separatorLine = FrameLayout(context)
        val lineLayoutParams = FrameLayout.LayoutParams(0, separatorLineThickness)
        val color = if(isConnectedToTHRAcoustic) resources.getColor(R.color.EditorSeparatorLineColorAcoustic)
        else resources.getColor(R.color.EditorSeparatorLineColor)

        separatorLine.layoutParams = lineLayoutParams
        separatorLine.setBackgroundColor(color)
        separatorLine.id = View.generateViewId()
        return separatorLine
    }

    private fun createHorizontalSeparatorLine() : FrameLayout {
        val separatorLine = FrameLayout(context)
        val lineLayoutParams = FrameLayout.LayoutParams(separatorLineThickness, 0)
        val color = if(isConnectedToTHRAcoustic) resources.getColor(R.color.EditorSeparatorLineColorAcoustic)
        else resources.getColor(R.color.EditorSeparatorLineColor)

        separatorLine.layoutParams = lineLayoutParams
        separatorLine.setBackgroundColor(color)
        separatorLine.id = View.generateViewId()
        return separatorLine
    }

    fun isRunningInEmulator(): Boolean {
        if(((((Build.FINGERPRINT.startsWith("google/sdk_gphone_") && Build.FINGERPRINT.endsWith(":user/release-keys")) && (Build.MANUFACTURER == "Google" && Build.PRODUCT.startsWith("sdk_gphone_"))) && Build.BRAND == "google") && Build.MODEL.startsWith("sdk_gphone_")) || (((((((Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")) || Build.MODEL.contains("google_sdk")) || Build.MODEL.contains("Emulator")) || Build.MODEL.contains("Android SDK built for x86")) || Build.BOARD == "QC_Reference_Phone") || Build.MANUFACTURER.contains("Genymotion")) || Build.HOST.startsWith("Build")) || ((Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) || "google_sdk" == Build.PRODUCT)) return true

        return false
    }

    private fun processSystemView() {
        if(systemView == null) {
            systemView = THRSystemView(context, activityInterface)

            systemView!!.id = View.generateViewId()
            systemView!!.configure(R.layout.view_system_full_landscape)
        }

        if(indexOfChild(systemView!!) < 0) {
            addView(systemView)
        }
        toolbar?.setSystemView(systemView)

        // the system view is hidden the first time it is processed
        if(!systemViewWasHiddenOnCreate) {
            systemView!!.visibility = INVISIBLE
            systemViewWasHiddenOnCreate = true
        }

        systemView!!.bringToFront()
        val layoutParams = LayoutParams(currentEditorWidth, currentEditorHeight)

        systemView!!.layoutParams = layoutParams

        systemView!!.availableWidthChanged(LayoutUtils.dIPValueForPixelValue(context, currentEditorWidth))
    }

    override fun getPageAtIndex(pageIndex: Int): ConstraintLayout {
        return pages!![pageIndex]
    }

    override fun getPageCount(): Int {
        return if(pages == null) 0 else pages!!.size
    }

    override fun setPosition(position: Int) {
        pagerIndicator?.setIndicatorPosition(position)

        for (i in pages!![position].childCount - 1 downTo 0) {
            if (pages!![position].getChildAt(i) is KnobGraphSlotEditorView) {
                val knobGraphSlotEditorView = pages!![position].getChildAt(i) as KnobGraphSlotEditorView
                knobGraphSlotEditorView.refreshEnabledStateUI()
            }
        }
    }
}
