/*
 * Provides a rotary knob control that inflates a child layout, finds its label, knob image and
 * optional indicator and MIDI launcher children by tag, and turns drags on the knob image into
 * rotation. With step positions and an index interface it moves one step at a time and reports the
 * new index; otherwise it rotates freely, maps degrees to an engine value and sends it through the
 * shared ParamValueServer. configure must run first: it rebuilds the UI only when UI fields
 * changed, but resets engine data and registration on every call. Engine values arrive through
 * setParamValue, are ignored while a touch holds the UI-control edit state, and are redrawn on the
 * main looper.
 */
package com.galdaria.androidcommon.uicontrols

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.galdaria.androidcommon.engineInterface.EngineInterfaceError
import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs
import com.galdaria.androidcommon.engineInterface.ParamDef
import com.galdaria.androidcommon.engineInterface.ParamValueContainerInterface
import com.galdaria.androidcommon.engineInterface.ParamValueServer
import com.galdaria.androidcommon.interfaces.ChildTouchProcessorInterface
import com.galdaria.androidcommon.interfaces.IndexInterface
import com.galdaria.androidcommon.utilities.LayoutUtils
import com.galdaria.androidcommon.utilities.ParamControlUtils
import com.galdaria.jni.ParamValue
import com.galdaria.thrremote.R

import java.util.UUID

/**
 * Serves as the touch processor for its knob image child and as a param container registered with
 * ParamValueServer.
 */
class KnobView : FrameLayout, ChildTouchProcessorInterface, ParamValueContainerInterface {
    internal val classIdentifier = "KnobView"

    // tags used to find the children in the inflated layout
    private val valueLabelTag = "0"
    private val nameLabelTag = "1"
    private val knobImageTag = "2"
    /**
     * The indicator and MIDI launcher tags are looked up only when the configuration asks for
     * those features; the first three tags are required.
     */
    private val valueIndicatorViewTag = "3"
    private val midiAssignViewLauncherTag = "4"

    private var valueLabel: TextView? = null
    private var nameLabel: TextView? = null
    private var knobImage: DraggableImageView? = null
    private var valueIndicatorView: KnobValueIndicator? = null
    private var midiAssignViewLauncher: MidiAssignViewLauncher? = null

    var childID = "knobView"

    // value update/drawing configuration
    private var groupID : String? = null
    private var interactsWithEngine = false
    private var parentAllowsMidiControl = false
    private var indexInterface: IndexInterface? = null
    private var stepPositions: List<Float>? = null
    private var tracksUpDownInput = true
    private var minimumEngineValue = 0f
    private var maximumEngineValue = 1f
    /**
     * Value in the engine range, 0.5 until set; written by drags and by setParamValue on whatever
     * thread calls it.
     */
    internal var currentValue = .5f
    private var minDisplayValue = 0f
    private var maxDisplayValue = 0f

    /**
     * Index into stepPositions; changed only through setStepIndex.
     */
    var currentPositionIndex = 0
        private set
    /**
     * Drag distance summed along the tracked axis since the last step or touch start; each counter
     * is cleared when the drag reverses direction.
     */
    private var currentDragIncrementCount = 0
    private var currentDragDecrementCount = 0
    /**
     * 25 dip in pixels; in stepped mode a step happens once a counter reaches this size.
     */
    private val incDecThresholdPoints = LayoutUtils.pixelValueForDIPValue(context, 25)
    private var minKnobImageRotationDegrees = 0f
    /**
     * Defaults of 0 to 270 degrees; configure replaces them when the UI data changed.
     */
    private var maxKnobImageRotationDegrees = 270f
    /**
     * Stays within the min and max rotation in free-drag mode; in stepped mode it is the chosen
     * stepPositions entry.
     */
    private var currentDegrees = 0f
    private var isConfigured = false

    // book-keeping
    private var isRegistered = false
    /**
     * Compared against each new configuration to decide whether the layout must be inflated again.
     */
    private var lastKnobConfigurationData: KnobConfigurationData? = null
    /**
     * Milliseconds; used only when updateUIForCurrentDegrees animates.
     */
    private var animationDuration = 30L
    private var drawsValueIndicator = false
    private var valueIndicatorStartAngle = 0f
    private var valueIndicatorMaxSweep = 0f

    /// ParamValueContainerInterface
    internal var paramDefs: ArrayList<ParamDef>? = null
    /**
     * Random per instance.
     */
    private val uniqueIdentifier = UUID.randomUUID().toString()
    override fun getParamDefs() = paramDefs
    override fun getUniqueIdentifier() = uniqueIdentifier
    /**
     * paramID of the first ParamDef, or an empty string before any ParamDef exists.
     */
    val assetEngineID: String
        get() {
            return if (paramDefs != null && paramDefs!!.size > 0)
                paramDefs!![0].paramID
            else
                ""
        }
    /**
     * Set to underUIControl between touch start and touch end when the knob talks to the engine,
     * so engine values cannot move the knob under the finger.
     */
    private var paramValueEditState = ParamValueContainerInterface.ParamValueEditState.underEngineControl

    /////// Public Interface ///////

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Runs in two phases: the UI rebuild runs only when configurationUIDataChanged says so, while
     * engine data, paramDefs and registration are redone on every call. If a required child is
     * missing it returns with isConfigured false, and no engine setup or stored configuration
     * happens.
     */
    fun configure(knobConfigurationData: KnobConfigurationData) {

        if (configurationUIDataChanged(knobConfigurationData)) {
            // set ui control configuration
            parentAllowsMidiControl = knobConfigurationData.parentAllowsMidiControl
            indexInterface = knobConfigurationData.indexInterface
            stepPositions = knobConfigurationData.stepPositions

            minKnobImageRotationDegrees = knobConfigurationData.minKnobImageRotationDegrees
            maxKnobImageRotationDegrees = knobConfigurationData.maxKnobImageRotationDegrees
            tracksUpDownInput = knobConfigurationData.tracksUpDownInput
            animationDuration = knobConfigurationData.animationDuration

            // inflate view based on passed configuration data
            this.removeAllViews()
            // removeAllViews above keeps repeated rebuilds from stacking layouts; the inflated
            // root must be a RelativeLayout or the cast throws.
            val childView = View.inflate(context, knobConfigurationData.childViewResourceID, null) as RelativeLayout
            val layoutParams = ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            this.addView(childView, layoutParams)

            // find relevant subviews
            this.valueLabel = childView.findViewWithTag(valueLabelTag) as TextView?
            this.nameLabel = childView.findViewWithTag(nameLabelTag) as TextView?
            knobImage = childView.findViewWithTag(knobImageTag) as DraggableImageView?

            if (this.valueLabel == null ||
                    this.nameLabel == null ||
                    this.knobImage == null) {
                Log.d(classIdentifier, "!!!KnobView.configure: could not find one or more children in resource for received resource ID.!!!")
                isConfigured = false
                return
            }

            // Routes the knob image's touch callbacks to the touch methods below.
            this.knobImage?.childTouchProcessorInterface = this
            // Both width and height use knobImageSize, so the knob image is square.
            val knobLayoutParams = FrameLayout.LayoutParams(knobConfigurationData.knobImageSize, knobConfigurationData.knobImageSize)
            this.knobImage?.layoutParams = knobLayoutParams

            // When indicator data is present, tag "3" must exist and be a FrameLayout, since the
            // cast does not allow null.
            drawsValueIndicator = knobConfigurationData.knobValueIndicatorData != null
            if (drawsValueIndicator) {
                val valueIndicatorFrameLayout = childView.findViewWithTag(valueIndicatorViewTag) as FrameLayout
                val indicatorLayoutParams = valueIndicatorFrameLayout.layoutParams
                indicatorLayoutParams.width = knobConfigurationData.knobValueIndicatorData!!.valueIndicatorSize
                indicatorLayoutParams.height = knobConfigurationData.knobValueIndicatorData!!.valueIndicatorSize
                valueIndicatorFrameLayout.layoutParams = indicatorLayoutParams

                valueIndicatorStartAngle = knobConfigurationData.knobValueIndicatorData!!.valueIndicatorStartAngle
                valueIndicatorMaxSweep = knobConfigurationData.knobValueIndicatorData!!.valueIndicatorMaxSweep

                // The frame belongs to the freshly inflated layout, so each rebuild adds one new
                // indicator to a new frame.
                this.valueIndicatorView = KnobValueIndicator(context)
                valueIndicatorFrameLayout.addView(this.valueIndicatorView)
                this.valueIndicatorView?.configure(knobConfigurationData.knobValueIndicatorData!!.valueIndicatorColor,
                        knobConfigurationData.knobValueIndicatorData!!.valueIndicatorThickness)
            }

            // A missing launcher is only logged here, but the engine branches below dereference it
            // with !!, so MIDI control requires the tag "4" child.
            if (parentAllowsMidiControl) {
                this.midiAssignViewLauncher = childView.findViewWithTag(midiAssignViewLauncherTag) as MidiAssignViewLauncher?
                if (this.midiAssignViewLauncher == null) {
                    // alert, but don't treat this as a failure; non-assignable ssp means ssp's may function without midi
                    Log.d(classIdentifier,
                            "!!!KnobView.configure: could not find midiAssignView in resource for received resource ID. MidiAssign functionality was requested, but will not function!!!")
                }
            }
        } // end if configurationUIDataChanged...

        // set ssp and engine configuration
        groupID = null
        // Reset on each call, so a configuration without knobEngineData leaves the knob as a
        // UI-only control that sends nothing.
        interactsWithEngine = false
        if (knobConfigurationData.knobEngineData != null) {
            groupID = knobConfigurationData.knobEngineData!!.groupID
            interactsWithEngine = true
            // The engine range here and the rotation range set above are the two ends of the
            // linear degree-to-value mapping.
            minDisplayValue = knobConfigurationData.knobEngineData!!.assetParam.displayValueMin
            maxDisplayValue = knobConfigurationData.knobEngineData!!.assetParam.displayValueMax
            minimumEngineValue = knobConfigurationData.knobEngineData!!.assetParam.minEngineValue
            maximumEngineValue = knobConfigurationData.knobEngineData!!.assetParam.maxEngineValue

            // When the UI rebuild was skipped, this writes to the label from the previous
            // inflation.
            this.nameLabel!!.text = knobConfigurationData.knobEngineData!!.assetParam.displayName

            // Pairs each earlier register with an unregister before paramDefs is replaced and this
            // instance is registered again.
            if (isRegistered) {
                ParamValueServer.sharedInstance().unregister(this)
            }

            // The engine param must stay at index 0; assetEngineID, sendValuesToEngine and
            // setParamValue all read paramDefs[0].
            this.paramDefs = ArrayList()
            this.paramDefs!!.add(ParamDef(groupID!!, knobConfigurationData.knobEngineData!!.assetParam.engineID))
            if (this.parentAllowsMidiControl) {
                // Second entry subscribes to the app-side MIDI assign mode flag handled in
                // setParamValue.
                this.paramDefs!!.add(ParamDef(EngineInterfaceParamIDs.appSideExclusive, EngineInterfaceParamIDs.midiAssignModeActive))
                // Without explicit MIDI assign data, the launcher is built from the group, asset
                // param and its display name.
                if (knobConfigurationData.midiAssignModeData == null) {
                    midiAssignViewLauncher!!.configure(R.layout.view_midi_assign,
                            DataMidiAssignModeAssetParam(knobConfigurationData.knobEngineData!!.groupID,
                                    knobConfigurationData.knobEngineData!!.assetParam,
                                    knobConfigurationData.knobEngineData!!.assetParam.displayName))
                }
                else {
                    this.midiAssignViewLauncher!!.configure(R.layout.view_midi_assign, knobConfigurationData.midiAssignModeData!!)
                }
            }
            ParamValueServer.sharedInstance().register(this)
            isRegistered = true

            // Redraw is deferred through a handler post.
            updateUIDelayed()
        }
        else if (this.parentAllowsMidiControl) { // need to at least set the midi assign launcher if knobEngineData is null
            // MIDI-only case: paramDefs holds just the MIDI assign mode entry, so index 0 is not
            // an engine param here.
            if (isRegistered) {
                ParamValueServer.sharedInstance().unregister(this)
            }
            if (knobConfigurationData.midiAssignModeData != null) {
                this.midiAssignViewLauncher!!.configure(R.layout.view_midi_assign, knobConfigurationData.midiAssignModeData!!)
                this.paramDefs = ArrayList()
                this.paramDefs!!.add(ParamDef(EngineInterfaceParamIDs.appSideExclusive, EngineInterfaceParamIDs.midiAssignModeActive))
                ParamValueServer.sharedInstance().register(this)
                isRegistered = true
            }
            else {
                Log.d(classIdentifier, "!!!KnobView.configure: Logic Error: knobConfigurationData.knobEngineData is null and this.parentAllowsMidiControl == true; knobConfigurationData.midiAssignModeData should not be null!!!")
            }
        }
        // Reached only when the required children were found, because the missing-children path
        // returns earlier.
        this.lastKnobConfigurationData = knobConfigurationData

        isFocusable = true
        isFocusableInTouchMode = true

        isConfigured = true
    }

    fun enable() {
        // Ignored until configure has completed once.
        if (!isConfigured) {
            return
        }
        isEnabled = true
        alpha = 1f
    }

    fun disable() {
        if (!isConfigured) {
            return
        }
        isEnabled = false
        // isEnabled false makes touch start and drag return early; alpha 0.4 dims the control.
        alpha = 0.4f
    }

    /**
     * Returns true on the first call or when any listed UI field differs; stepPositions uses
     * Kotlin list equality. knobValueIndicatorData, knobEngineData and midiAssignModeData are not
     * compared, so changing only those does not rebuild the layout.
     */
    private fun configurationUIDataChanged(knobConfigurationData: KnobConfigurationData) : Boolean {
        if (this.lastKnobConfigurationData != null &&
                this.lastKnobConfigurationData!!.childViewResourceID == knobConfigurationData.childViewResourceID &&
                this.lastKnobConfigurationData!!.knobImageSize == knobConfigurationData.knobImageSize &&
                this.lastKnobConfigurationData!!.indexInterface == knobConfigurationData.indexInterface &&
                this.lastKnobConfigurationData!!.stepPositions == knobConfigurationData.stepPositions &&
                this.lastKnobConfigurationData!!.minKnobImageRotationDegrees == knobConfigurationData.minKnobImageRotationDegrees &&
                this.lastKnobConfigurationData!!.maxKnobImageRotationDegrees == knobConfigurationData.maxKnobImageRotationDegrees &&
                this.lastKnobConfigurationData!!.tracksUpDownInput == knobConfigurationData.tracksUpDownInput &&
                this.lastKnobConfigurationData!!.animationDuration == knobConfigurationData.animationDuration &&
                this.lastKnobConfigurationData!!.parentAllowsMidiControl == knobConfigurationData.parentAllowsMidiControl) {
            return false
        }
        return true
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)

        // Redraws from the stored degrees each time the view becomes visible.
        if (visibility == View.VISIBLE) {
            updateUIDelayed()
        }
    }

    private fun updateUIDelayed() {
        // Handler() binds to the calling thread's looper, and the 1 ms delay runs the redraw after
        // the current message finishes.
        Handler().postDelayed(object: Runnable {
            override fun run() {
                updateUIForCurrentDegrees(false)
            }
        }, 1)
    }

    /**
     * Applies currentDegrees to the image, the arc and the label. Example: rotation range 0 to 270
     * and currentDegrees 135 give a rotation value of 0.5, a label of "50" and, with a max sweep
     * of 300, an arc of 150 degrees.
     */
    private fun updateUIForCurrentDegrees(animate: Boolean) {
        if (animate) {
            this.knobImage?.animate()?.rotation(currentDegrees)?.setDuration(animationDuration)
        }
        else {
            this.knobImage?.rotation = currentDegrees
        }

        var currentRotationValue : Float = (currentDegrees - minKnobImageRotationDegrees) / (maxKnobImageRotationDegrees - minKnobImageRotationDegrees)
        if (drawsValueIndicator) {
            // draw angle
            val degreeDiff : Float = currentDegrees - minKnobImageRotationDegrees
            // At or below the minimum rotation the arc is cleared with a zero sweep.
            if (degreeDiff > 0) {
                val currentSweepDegrees = (degreeDiff / (maxKnobImageRotationDegrees - minKnobImageRotationDegrees)) * valueIndicatorMaxSweep
                this.valueIndicatorView!!.drawIndicator(valueIndicatorStartAngle, currentSweepDegrees)
            }
            else {
                this.valueIndicatorView!!.drawIndicator(0f, 0f)
            }
        }

        // draw percent label value
        if (this.valueLabel != null) {
            // toInt truncates, so a rotation value of 0.499 shows "49"; the label is a percentage
            // of rotation, not a display value.
            this.valueLabel!!.text = (100 * currentRotationValue).toInt().toString()
        }
    }

    fun setStepIndex(index: Int) {
        // No step positions or an out-of-range index leave everything unchanged.
        if (this.stepPositions == null || index < 0 || index >= this.stepPositions!!.size) {
            return
        }

        this.currentPositionIndex = index
        // Step positions are used directly as rotation degrees; currentValue and the engine are
        // not touched here.
        this.currentDegrees = this.stepPositions!![index]

        updateUIForCurrentDegrees(false)
    }

    internal fun processCurrentValue(animate: Boolean) {
        // Converts the engine value into degrees with the linear transformer, the inverse of the
        // conversion used after free drags.
        currentDegrees = ParamControlUtils.controlValueFromParamValue(currentValue,
                ParamControlUtils.ValueTransformerIdentifier.linear.ordinal,
                minKnobImageRotationDegrees,
                maxKnobImageRotationDegrees,
                minimumEngineValue,
                maximumEngineValue)
        updateUIForCurrentDegrees(animate)
    }

    internal fun showMidiAssignViewLauncher() {
        if (this.midiAssignViewLauncher != null) {
            // INVISIBLE hides the launcher but keeps its layout space.
            this.midiAssignViewLauncher!!.visibility = View.VISIBLE
        }
    }

    internal fun hideMidiAssignViewLauncher() {
        if (this.midiAssignViewLauncher != null) {
            this.midiAssignViewLauncher!!.visibility = View.INVISIBLE
        }
    }

    /// ChildTouchProcessorInterface
    override fun touchStartedOnChildWithID(childID: String) {
        // Disabled knobs ignore touch start and drag, but touch end still runs.
        if (!isEnabled)
            return

        this.requestFocus()
        // Engine updates are ignored from here until touchEndedOnChildWithID.
        if (interactsWithEngine) {
            this.paramValueEditState = ParamValueContainerInterface.ParamValueEditState.underUIControl
        }
        this.currentDragDecrementCount = 0
        this.currentDragIncrementCount = 0
    }

    override fun touchDraggedOnChildWithID(childID: String, distanceDraggedX: Int, distanceDraggedY: Int) {
        if (!isEnabled)
            return

        // Stepped mode needs both step positions and an index interface; otherwise the drag
        // rotates freely.
        if (this.stepPositions != null && this.indexInterface != null) {
            var directionalDrag = 0f
            // Right drags count as positive horizontally; the sign flip makes upward drags count
            // as positive vertically.
            if (!tracksUpDownInput) {
                directionalDrag = (distanceDraggedX).toFloat()
            }
            else {
                directionalDrag = (distanceDraggedY * -1).toFloat()
            }

            // stepped mode: move one step each time the accumulated drag passes the threshold
            if (directionalDrag < 0) {
                currentDragIncrementCount = 0
                currentDragDecrementCount += directionalDrag.toInt()

                if ((currentDragDecrementCount * -1 < incDecThresholdPoints)) {
                    return
                }

                val currentIndex = currentPositionIndex
                val newIndex = currentIndex - 1
                if (newIndex < currentIndex) {
                    // At index 0 nothing happens and the decrement counter keeps growing until the
                    // drag reverses or the touch ends.
                    if (newIndex >= 0) {
                        // if we have decremented, reset increment counter
                        currentDragDecrementCount = 0
                        currentDragIncrementCount = 0
                        setStepIndex(newIndex)
                        // Stepped mode only reports the new index to indexInterface with childID;
                        // it sends nothing to the engine.
                        this.indexInterface!!.indexChanged(currentPositionIndex, this.childID)
                    }
                }
            }
            else {
                // A zero drag lands in this branch too, so it clears the decrement counter.
                currentDragIncrementCount += directionalDrag.toInt()

                // if we have incremented, reset decrement counter
                currentDragDecrementCount = 0

                if (currentDragIncrementCount < incDecThresholdPoints) {
                    return
                }

                val currentIndex = currentPositionIndex
                val newIndex = currentIndex + 1
                if (newIndex > currentIndex) {
                    // Stops at the last step position.
                    if (currentIndex < stepPositions!!.size - 1) {
                        currentDragDecrementCount = 0
                        currentDragIncrementCount = 0
                        setStepIndex(currentPositionIndex + 1)
                        this.indexInterface!!.indexChanged(currentPositionIndex, this.childID)
                    }
                }
            }
        }
        else {
            var addedDegrees = 0f
            if (tracksUpDownInput) {
                // Half a degree per pixel, with integer division before the conversion: a drag of
                // -3 gives 1 degree. Example: 100 degrees with a -30 drag becomes 115, and 265
                // with the same drag clamps to 270.
                addedDegrees = ((distanceDraggedY * -1) / 2).toFloat()
                if (currentDegrees + addedDegrees > maxKnobImageRotationDegrees) {
                    currentDegrees = maxKnobImageRotationDegrees
                }
                else if (currentDegrees + addedDegrees < minKnobImageRotationDegrees) {
                    currentDegrees = minKnobImageRotationDegrees
                }
                else {
                    currentDegrees += addedDegrees
                }
            }
            else {
                // Same half-degree rule and clamping for horizontal drags.
                addedDegrees = (distanceDraggedX / 2).toFloat()
                if (currentDegrees + addedDegrees > maxKnobImageRotationDegrees) {
                    currentDegrees = maxKnobImageRotationDegrees
                }
                else if (currentDegrees + addedDegrees < minKnobImageRotationDegrees) {
                    currentDegrees = minKnobImageRotationDegrees
                }
                else {
                    currentDegrees += addedDegrees
                }
            }
            updateUIForCurrentDegrees(false)

            // Maps the clamped degrees back into the engine range and sends the result.
            if (interactsWithEngine) {
                currentValue = ParamControlUtils.paramValueFromControlValue(currentDegrees,
                        ParamControlUtils.ValueTransformerIdentifier.linear.ordinal,
                        minKnobImageRotationDegrees,
                        maxKnobImageRotationDegrees,
                        minimumEngineValue,
                        maximumEngineValue)
                sendValuesToEngine()
            }
        }
    }

    override fun touchEndedOnChildWithID(childID: String) {
        // Runs even when disabled, so a touch that started before disable() still restores the
        // engine edit state.
        currentDragIncrementCount = 0
        currentDragDecrementCount = 0

        if (interactsWithEngine) {
            this.paramValueEditState = ParamValueContainerInterface.ParamValueEditState.underEngineControl
        }
    }

    /**
     * Double touches have no effect on this knob.
     */
    override fun didDoubleTouchChildWithID(childID: String) {}

    override fun updateValuesFromEngine() {
        // Runs KnobViewUpdateValuesFromEngineClosure on a new thread.
        Thread(KnobViewUpdateValuesFromEngineClosure(this)).start()
    }

    override fun sendValuesToEngine() {
        // Sends currentValue as a float ParamValue to the group and param of paramDefs[0];
        // paramDefs must be set and non-empty.
        ParamValueServer.sharedInstance().setParamValue(this.paramDefs!![0].groupID, this.paramDefs!![0].paramID, ParamValue(currentValue))
    }

    override fun getParamValue(groupID: String, paramID: String) : ParamValue? {
        // Returns null for every param.
        return null
    }

    override fun setEditState(editState: ParamValueContainerInterface.ParamValueEditState) {
        this.paramValueEditState = editState
    }

    override fun setParamValue(groupID: String, paramID: String, value: ParamValue, deviceTriggered: Boolean) : Int {
        // This check comes first, so during a drag even MIDI assign mode messages are ignored.
        if (this.paramValueEditState == ParamValueContainerInterface.ParamValueEditState.underUIControl) {
            return EngineInterfaceError.successIgnored
        }
        if (interactsWithEngine &&
            paramID == this.paramDefs!![0].paramID &&
            groupID == this.paramDefs!![0].groupID) {
            if (value.type == ParamValue.ValueType.floatType) {
                // currentValue is written on the calling thread; the redraw is posted to the main
                // looper because this may run off the UI thread.
                this.currentValue = value.f

                val mainHandler = Handler(context.getMainLooper())
                mainHandler.post(object : Runnable {
                    override fun run() {
                        processCurrentValue(false)
                    }
                })
                return EngineInterfaceError.success
            }
            else {
                Log.d(classIdentifier, "!!!KnobView.setParamValue:value type is not expected type Float!!!")
                return EngineInterfaceError.wrongValueType
            }
        }

        // the app has the ability to put the engine into midi-assign mode, turning all ssp views in the current patch into
        // midi-assignable ui elements; this code receives the message from the engine that the ssp should show the ssp-specific
        // midi assign button
        if (paramID == EngineInterfaceParamIDs.midiAssignModeActive &&
            groupID == EngineInterfaceParamIDs.appSideExclusive) {
            // The boolean shows or hides the launcher on the main looper.
            if (value.type == ParamValue.ValueType.boolType) {
                val mainHandler = Handler(context.getMainLooper())
                mainHandler.post(object : Runnable {
                    override fun run() {
                        if (value.b) {
                            showMidiAssignViewLauncher()
                        }
                        else {
                            hideMidiAssignViewLauncher()
                        }
                    }
                })
                return EngineInterfaceError.success
            }
            else {
                Log.d(classIdentifier, "!!!KnobView.setParamValue:value type is not expected type Float!!!")
                return EngineInterfaceError.wrongValueType
            }
        }

        // Any other group and param pair is reported as unknown.
        Log.d(classIdentifier, "!!!KnobView.setParamValue: logic error: received unregistered param!!!")
        return EngineInterfaceError.unknownParamID
    }

    /**
     * Nothing to do after registration.
     */
    override fun processPostRegistration() {}
}
