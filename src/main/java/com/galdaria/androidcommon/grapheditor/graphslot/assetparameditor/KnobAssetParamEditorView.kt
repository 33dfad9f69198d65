/*
 * Shows one knob for each parameter of an asset whose control type identifier is 3, and arranges
 * the knobs inside this ConstraintLayout. configure must run first, because every other entry
 * point checks isConfigured or uses the settings it stores. syncToAsset then matches the knob
 * count to the asset's knob parameters, reusing, creating or removing knob views, configures each
 * one and lays them out. layoutKnobs builds a ConstraintSet for one of three arrangements: a
 * single row, a grid of rows, or a single column. onLayout repeats that layout after the view's
 * bounds change, and prepareForDestruction unregisters every knob from the shared
 * ParamValueServer.
 */
package com.galdaria.androidcommon.grapheditor.graphslot.assetparameditor

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.galdaria.androidcommon.engineInterface.ParamValueServer
import com.galdaria.androidcommon.engineInterface.appdatamodel.AppDataModel
import com.galdaria.androidcommon.engineInterface.appdatamodel.AssetParam
import com.galdaria.androidcommon.interfaces.AppSpecificKnobUtilsInterface
import com.galdaria.androidcommon.interfaces.KnobAssetParamEditorInterface
import com.galdaria.androidcommon.uicontrols.KnobEngineData
import com.galdaria.androidcommon.uicontrols.KnobView

class KnobAssetParamEditorView : ConstraintLayout {

    /**
     * Tag used for debug log messages from this view.
     */
    private val classIdentifier = "KnobAssetParamEditorView"
    /**
     * Set only by configure; onLayout, syncToAsset and layoutKnobs return early while it is false.
     */
    internal var isConfigured = false
    /**
     * Passed to every knob in syncToAsset as the flag that lets MIDI control the knob.
     */
    private var allowKnobMidiControl = false
    /**
     * Supplies both the creation and the configuration of knobs; syncToAsset calls it for each.
     */
    private var appSpecificUtilsInterface: AppSpecificKnobUtilsInterface? = null
    private var knobAssetParamEditorInterface: KnobAssetParamEditorInterface? = null
    /**
     * Combined with each parameter into the KnobEngineData handed to its knob.
     */
    private var groupID = ""
    /**
     * Width and height in pixels given to each knob's layout params; knobWidth also decides how
     * many knobs fit in a row.
     */
    private var knobWidth = 0
    private var knobHeight = 0
    /**
     * Passed to configureKnob as the knob image size, separate from the knob's layout size.
     */
    private var knobImageSize = 0
    /**
     * Decides whether the short row of a grid goes on top or at the bottom, and whether its knobs
     * sit in columns or between them.
     */
    private var knobMultiRowLayoutType: KnobMultiRowLayoutType =KnobMultiRowLayoutType.BottomWeighted
    /**
     * Kept in the same order as the filtered knob parameters, so knobs[i] always shows the i-th
     * parameter with control type 3.
     */
    internal var knobs: MutableList<KnobView> = mutableListOf()

    constructor(context: Context) : super(context) {
        // Only this code-side constructor assigns a generated ID; the XML constructors keep
        // whatever ID the attributes supply.
        this.id = View.generateViewId()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * When the bounds change after configure, the knobs are laid out again to fit the new width
     * and height.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)

        if(!isConfigured) {
            return
        }
        if(changed){
            //Need to put this in it's own handler because the knobs have not been laid out yet
            this.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                // Runs once after the whole tree has been laid out, so width and height are final
                // when layoutKnobs reads them.
                override fun onGlobalLayout() {
                    layoutKnobs()
                    // Removing itself keeps the listener from running on every later layout pass;
                    // each bounds change adds a new one-shot listener.
                    this@KnobAssetParamEditorView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
        }
    }

    /**
     * Call before discarding the view so the shared ParamValueServer no longer holds any of these
     * knobs.
     */
    fun prepareForDestruction(){
        knobs.forEach{
            ParamValueServer.sharedInstance().unregister(it)
        }
    }
    /**
     * Copies every setting out of the configuration data before marking the view configured, so
     * later calls see a complete set.
     */
    fun configure(knobAssetParamEditorConfigurationData: KnobAssetParamEditorConfigurationData){
        allowKnobMidiControl = knobAssetParamEditorConfigurationData.supportsMidiControl
        appSpecificUtilsInterface = knobAssetParamEditorConfigurationData.appSpecificKnobUtilsInterface
        knobAssetParamEditorInterface = knobAssetParamEditorConfigurationData.knobAssetParamEditorInterface
        groupID = knobAssetParamEditorConfigurationData.groupID
        knobWidth = knobAssetParamEditorConfigurationData.knobWidth
        knobHeight = knobAssetParamEditorConfigurationData.knobHeight
        knobImageSize = knobAssetParamEditorConfigurationData.knobImageSize
        knobMultiRowLayoutType = knobAssetParamEditorConfigurationData.knobMultiRowLayoutType

        isConfigured = true


        // Making the view focusable lets a touch on it take focus away from other views.
        isFocusable = true;
        isFocusableInTouchMode = true;
        setOnTouchListener(object : OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // Returning false leaves the event unconsumed, so the view's normal touch handling
                // still runs after focus is requested.
                requestFocus()
                return false
            }
        })
    }

    /**
     * Does nothing if the model has no parameters for this engine ID; existing knobs then stay as
     * they were.
     */
    fun syncToAsset(assetEngineID: String){
        if(!isConfigured){
            Log.d(classIdentifier, "!!!AssetParamEditorView.syncToAsset: Logic Error. syncToAsset called when !this.isConfigured!!!")
            return
        }

        AppDataModel.sharedInstance().assetParamsForAssetEngineID(assetEngineID)?.let { assetParams ->
            var assetParams_knobs = ArrayList<AssetParam>()
            assetParams.forEach{
                //TODO: Maybe put this in a method in AssetParams
                if(it.controlTypeIdentifier == 3){
                    assetParams_knobs.add(it)
                }
            }

            // Extra knobs are removed from the end, so the surviving knobs keep their indices. For
            // example, 5 knobs and 3 parameters remove knobs 4 and 3.
            if(knobs.size > assetParams_knobs.size){
                for(i in knobs.size - assetParams_knobs.size downTo 1){
                    this@KnobAssetParamEditorView.removeView(knobs.get(knobs.size - 1))
                    knobs.removeAt(knobs.size - 1)
                }
            }else if(knobs.size < assetParams_knobs.size){
                // Missing knobs are created through the app-specific interface and appended; each
                // one gets a fresh ID so the ConstraintSet can reference it.
                for(i in assetParams_knobs.size - knobs.size downTo 1){
                    knobs.add(
                        appSpecificUtilsInterface?.createKnob(this@KnobAssetParamEditorView.context, assetEngineID)!!
                    )
                    knobs[knobs.size - 1].id = View.generateViewId()
                    addView(knobs[knobs.size - 1])                }
            }

            // Existing knobs are reused and reconfigured for whatever parameter now sits at their
            // index.
            for(i in 0 until assetParams_knobs.size){
                var knobEngineData = KnobEngineData(groupID, assetParams_knobs[i])
                appSpecificUtilsInterface?.configureKnob(this@KnobAssetParamEditorView.context, knobs[i], knobWidth, knobImageSize, null, knobEngineData, null, allowKnobMidiControl)

                // Reused and new knobs take on the container's current enabled state.
                if(isEnabled){
                    knobs[i].enable()
                }else{
                    knobs[i].disable()
                }
            }
            // Lays out straight away; if width or height is still 0, layoutKnobs returns and the
            // onLayout listener lays the knobs out later.
            layoutKnobs()
        }
    }

    /**
     * Has every knob refresh its displayed value from the engine without touching the knob list or
     * the layout.
     */
    fun syncToEngine(){
        for(i in 0 until knobs.size) {
            knobs[i].updateValuesFromEngine()
        }
    }

    /**
     * Sets the container's enabled flag and passes the same state to every knob.
     */
    fun setEnabledState(isEnabled: Boolean){
        if (isEnabled) enable() else disable()
    }
    fun enable(){
        setEnabled(true)
        knobs.forEach {
            it.enable()
        }
    }

    fun disable(){
        setEnabled(false)
        knobs.forEach {
            it.disable()
        }
    }

    /**
     * Stops at the first knob whose assetEngineID matches; later knobs with the same ID are left
     * enabled.
     */
    fun disableKnobWithAssetEngineID(engineID: String, force: Boolean = false){
        for (knob in knobs) {
            if(knob.assetEngineID == engineID){
                knob.disable()
                break
            }
        }
    }
    /**
     * Chooses a single row when all knobs fit across the width, a grid when at least two fit, and
     * otherwise a single column.
     */
    private fun layoutKnobs(){
        if(!isConfigured) return

        // Returns until the view has a real size, because the number of knobs per row is computed
        // from width.
        if(width == 0)return
        if(height == 0)return

        // With no knobs there is nothing to constrain, and the constraints already applied are
        // left as they are.
        if(isConfigured && width != 0 && height != 0 && knobs.size > 0){

            knobs.forEach{
                // Every knob gets the configured fixed size before constraints are set, so width
                // checks and real sizes agree.
                it.layoutParams = ConstraintLayout.LayoutParams(knobWidth, knobHeight)
            }

            val constraintSet = ConstraintSet()
            constraintSet.clone(this)
            // Example: 4 knobs of width 100 in a width of 450 fit here; 5 knobs need 500 and fall
            // through to the grid branch.
            if(knobs.size * knobWidth <= this.width){
                var intArray = ArrayList<Int>()
                for(i in 0 until knobs.size){
                    intArray.add(knobs[i].id)
                    // Tying top and bottom to the parent centres each knob vertically, while the
                    // spread chain spaces the knobs evenly across the width.
                    constraintSet.connect(knobs[i].id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                    constraintSet.connect(knobs[i].id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                }
                constraintSet.createHorizontalChain(ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, intArray.toIntArray() , null, ConstraintSet.CHAIN_SPREAD)
                constraintSet.applyTo(this)
            }else if(knobWidth*2 <= this.width){
                // The branch test guarantees knobsPerRow is at least 2. Example: width 450,
                // knobWidth 100 and 5 knobs give knobsPerRow 4, one full row and 1 leftover.
                var knobsPerRow = this.width/knobWidth
                var fullRowCount = knobs.size/knobsPerRow
                var leftoverKnobs = knobs.size % knobsPerRow

                // Removes one knob per row while the short row is not already one knob short of
                // full and the row count, ceil(n/(knobsPerRow-1)), stays the same. Example: 5
                // knobs start at 4 and 1; 3 per row still needs 2 rows, so the result is 3 and 2;
                // the check 2 < 2 then ends the loop. knobsPerRow never drops below 2.
                while (leftoverKnobs < knobsPerRow - 1 && leftoverKnobs > 0 && (knobs.size + knobsPerRow - 2) / (knobsPerRow - 1) <= fullRowCount + 1){
                    knobsPerRow -= 1
                    fullRowCount = knobs.size/knobsPerRow
                    leftoverKnobs = knobs.size % knobsPerRow
                }

                // Holds the first knob of each row; the vertical chain over these IDs spaces the
                // rows, and the other knobs in a row follow their row's first knob.
                var constraintIds = ArrayList<Int>()
                var currentKnobIndex = 0
                if(leftoverKnobs > 0) {
                    // Top-weighted layouts use the first leftoverKnobs indices for the short row,
                    // so the full rows start after it.
                    if(knobMultiRowLayoutType == KnobMultiRowLayoutType.TopWeighted) {
                        constraintIds.add(knobs[currentKnobIndex].id)
                        // A lone short-row knob is centred horizontally in the parent.
                        if (1 == leftoverKnobs) {
                            constraintSet.connect(knobs[currentKnobIndex].id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                            constraintSet.connect(knobs[currentKnobIndex].id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                            currentKnobIndex++
                        } else {
                            // Index leftoverKnobs is the first knob of the first full row below.
                            // Each short-row knob spans from the left of one knob below to the
                            // right of the next, so it sits between them. Example: knobs 0 and 1
                            // above row 2 to 4 span 2 to 3 and 3 to 4.
                            var prevRowKnobIndex = leftoverKnobs
                            for (i in 0 until leftoverKnobs) {
                                constraintSet.connect(
                                    knobs[currentKnobIndex].id,
                                    ConstraintSet.LEFT,
                                    knobs[prevRowKnobIndex].id,
                                    ConstraintSet.LEFT
                                )
                                constraintSet.connect(
                                    knobs[currentKnobIndex].id,
                                    ConstraintSet.RIGHT,
                                    knobs[++prevRowKnobIndex].id,
                                    ConstraintSet.RIGHT
                                )
                                // Short-row knobs after the first align top and bottom to the
                                // previous knob, so the whole row follows its first knob in the
                                // vertical chain.
                                if (i != 0) {
                                    constraintSet.connect(
                                        knobs[currentKnobIndex].id,
                                        ConstraintSet.TOP,
                                        knobs[currentKnobIndex - 1].id,
                                        ConstraintSet.TOP
                                    )
                                    constraintSet.connect(
                                        knobs[currentKnobIndex].id,
                                        ConstraintSet.BOTTOM,
                                        knobs[currentKnobIndex - 1].id,
                                        ConstraintSet.BOTTOM
                                    )
                                }
                                currentKnobIndex++
                            }
                        }
                    }else if(knobMultiRowLayoutType == KnobMultiRowLayoutType.TopWeightedGridAligned){
                        constraintIds.add(knobs[currentKnobIndex].id)
                        // The post-increment pins the left and right of each short-row knob to the
                        // same knob below, so it lines up in that column, starting from the left
                        // edge. A single leftover is not centred here.
                        var prevRowKnobIndex = leftoverKnobs
                        for (i in 0 until leftoverKnobs) {
                            constraintSet.connect(
                                knobs[currentKnobIndex].id,
                                ConstraintSet.LEFT,
                                knobs[prevRowKnobIndex].id,
                                ConstraintSet.LEFT
                            )
                            constraintSet.connect(
                                knobs[currentKnobIndex].id,
                                ConstraintSet.RIGHT,
                                knobs[prevRowKnobIndex++].id,
                                ConstraintSet.RIGHT
                            )
                            if (i != 0) {
                                constraintSet.connect(
                                    knobs[currentKnobIndex].id,
                                    ConstraintSet.TOP,
                                    knobs[currentKnobIndex - 1].id,
                                    ConstraintSet.TOP
                                )
                                constraintSet.connect(
                                    knobs[currentKnobIndex].id,
                                    ConstraintSet.BOTTOM,
                                    knobs[currentKnobIndex - 1].id,
                                    ConstraintSet.BOTTOM
                                )
                            }
                            currentKnobIndex++
                        }

                    }
                }

                // Builds each full row as an evenly spread horizontal chain; knobs after the first
                // share the first knob's top and bottom.
                for(i in 0 until fullRowCount){
                    var rowIntArray = ArrayList<Int>()
                    constraintIds.add(knobs[currentKnobIndex].id)
                    for(j in 0 until knobsPerRow) {
                        rowIntArray.add(knobs[currentKnobIndex].id)
                        if (j != 0) {
                            constraintSet.connect(
                                knobs[currentKnobIndex].id,
                                ConstraintSet.TOP,
                                knobs[currentKnobIndex - 1].id,
                                ConstraintSet.TOP
                            )
                            constraintSet.connect(
                                knobs[currentKnobIndex].id,
                                ConstraintSet.BOTTOM,
                                knobs[currentKnobIndex - 1].id,
                                ConstraintSet.BOTTOM
                            )
                        }
                        currentKnobIndex++
                    }
                    constraintSet.createHorizontalChain(ConstraintSet.PARENT_ID,
                        ConstraintSet.LEFT,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.RIGHT,
                        rowIntArray.toIntArray() ,
                        null,
                        ConstraintSet.CHAIN_SPREAD
                    )
                }

                // Bottom-weighted layouts place the short row after every full row, using the
                // remaining indices.
                if(leftoverKnobs > 0){
                    if(knobMultiRowLayoutType == KnobMultiRowLayoutType.BottomWeighted) {
                        constraintIds.add(knobs[currentKnobIndex].id)
                        if (1 == leftoverKnobs) {
                            constraintSet.connect(knobs[currentKnobIndex].id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                            constraintSet.connect(knobs[currentKnobIndex].id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                        } else {
                            // currentKnobIndex - knobsPerRow is the first knob of the last full
                            // row; each leftover knob straddles two neighbours in that row, as in
                            // the top-weighted case.
                            var prevRowKnobIndex = currentKnobIndex - knobsPerRow
                            for (i in 0 until leftoverKnobs) {
                                constraintSet.connect(
                                    knobs[currentKnobIndex].id,
                                    ConstraintSet.LEFT,
                                    knobs[prevRowKnobIndex].id,
                                    ConstraintSet.LEFT
                                )
                                constraintSet.connect(
                                    knobs[currentKnobIndex].id,
                                    ConstraintSet.RIGHT,
                                    knobs[++prevRowKnobIndex].id,
                                    ConstraintSet.RIGHT
                                )
                                if (i != 0) {
                                    constraintSet.connect(
                                        knobs[currentKnobIndex].id,
                                        ConstraintSet.TOP,
                                        knobs[currentKnobIndex - 1].id,
                                        ConstraintSet.TOP
                                    )
                                    constraintSet.connect(
                                        knobs[currentKnobIndex].id,
                                        ConstraintSet.BOTTOM,
                                        knobs[currentKnobIndex - 1].id,
                                        ConstraintSet.BOTTOM
                                    )
                                }
                                currentKnobIndex++
                            }
                        }
                    }else if(knobMultiRowLayoutType == KnobMultiRowLayoutType.BottomWeightedGridAligned) {
                        constraintIds.add(knobs[currentKnobIndex].id)
                        // Walks the remaining knobs, placing each one directly under the knob in
                        // the same column of the last full row, starting from the left edge.
                        var prevRowKnobIndex = currentKnobIndex - knobsPerRow
                        var j = 0
                        while(currentKnobIndex < knobs.size){
                            constraintSet.connect(
                                knobs[currentKnobIndex].id,
                                ConstraintSet.LEFT,
                                knobs[prevRowKnobIndex].id,
                                ConstraintSet.LEFT
                            )
                            constraintSet.connect(
                                knobs[currentKnobIndex].id,
                                ConstraintSet.RIGHT,
                                knobs[prevRowKnobIndex].id,
                                ConstraintSet.RIGHT
                            )
                            if (j != 0) {
                                constraintSet.connect(
                                    knobs[currentKnobIndex].id,
                                    ConstraintSet.TOP,
                                    knobs[currentKnobIndex - 1].id,
                                    ConstraintSet.TOP
                                )
                                constraintSet.connect(
                                    knobs[currentKnobIndex].id,
                                    ConstraintSet.BOTTOM,
                                    knobs[currentKnobIndex - 1].id,
                                    ConstraintSet.BOTTOM
                                )
                            }
                            currentKnobIndex++
                            j++
                            prevRowKnobIndex++
                        }
                    }
                }

                // Stacks the rows from top to bottom with even spacing, using the first knob of
                // each row as the chain link.
                constraintSet.createVerticalChain(ConstraintSet.PARENT_ID,
                    ConstraintSet.TOP,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM,
                    constraintIds.toIntArray(),
                    null,
                    ConstraintSet.CHAIN_SPREAD
                )
                constraintSet.applyTo(this)
            }else{//just lay out as a vertical chain if fewer than two knobs fit in a row
                val constraintSet = ConstraintSet()
                constraintSet.clone(this)
                var verticalChainIntArray = ArrayList<Int>()
                knobs.forEach{
                    verticalChainIntArray.add(it.id)
                    constraintSet.connect(it.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                    constraintSet.connect(it.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                }
                constraintSet.createVerticalChain(ConstraintSet.PARENT_ID,
                    ConstraintSet.TOP,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM,
                    verticalChainIntArray.toIntArray() ,
                    null,
                    ConstraintSet.CHAIN_SPREAD)
                constraintSet.applyTo(this)
            }
        }
    }

    /**
     * The Top and Bottom variants set where the short row goes, and the GridAligned variants place
     * its knobs under or over the columns rather than between them.
     */
    enum class KnobMultiRowLayoutType{
        TopWeighted,
        TopWeightedGridAligned,
        BottomWeighted,
        BottomWeightedGridAligned
    }
}
