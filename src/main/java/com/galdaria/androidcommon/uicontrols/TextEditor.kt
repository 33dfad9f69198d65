/*
 * Inflates a layout that holds an EditText and binds the field to one group and param pair. It
 * registers with the shared ParamValueServer, together with two system-state params that trigger a
 * fresh read. Engine values arrive through setParamValue or updateValuesFromEngine and are shown
 * by a main-thread post that also stores them in engineText. When the field loses focus, the typed
 * text is compared with engineText and sent only if it differs. configure must run before the
 * other methods, because it sets textField and paramDefs[0].
 */
package com.galdaria.androidcommon.uicontrols

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout

import com.galdaria.androidcommon.engineInterface.EngineInterfaceError
import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs
import com.galdaria.androidcommon.engineInterface.ParamDef
import com.galdaria.androidcommon.engineInterface.ParamValueContainerInterface
import com.galdaria.androidcommon.engineInterface.ParamValueServer
import com.galdaria.jni.ParamValue
import com.galdaria.thrremote.R

import java.util.UUID

// A text field bound to a string param (the toolbar's preset name): shows the engine's value and sends what the user types once editing ends.
class TextEditor : FrameLayout, ParamValueContainerInterface {
    private val classIdentifier = "TextEditor"
    private val uuid: String = UUID.randomUUID().toString()
    /**
     * Index 0 holds the edited param, because configure adds it first. The other two entries only
     * trigger a re-read.
     */
    private val paramDefs = ArrayList<ParamDef>()
    private var textField: EditText? = null
    /**
     * The last text known to match the engine, whether received or sent. It starts empty.
     */
    private var engineText = ""

    val title: String
        get() = textField?.text?.toString() ?: ""

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun configure(childViewResourceID: Int, groupID: String, paramID: String) {
        removeAllViews()
        View.inflate(context, childViewResourceID, this)
        textField = findViewById(R.id.text_editor_field)
        // Lets removeFocus() take the focus off the field.
        isFocusableInTouchMode = true
        textField?.setOnEditorActionListener { _, actionID, _ ->
            if (actionID == EditorInfo.IME_ACTION_DONE) removeFocus()
            // Returning false leaves the action unconsumed, so the field still handles it in its
            // default way.
            false
        }
        // Every loss of focus sends the value, whether it comes from the Done key via removeFocus
        // or from focus moving elsewhere.
        textField?.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) sendValuesToEngine()
        }

        paramDefs.add(ParamDef(groupID, paramID))
        paramDefs.add(ParamDef(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.engineInterfaceConnectedToDevice))
        paramDefs.add(ParamDef(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.presetDidChange))
        ParamValueServer.sharedInstance().register(this)
    }

    fun removeFocus() {
        // When the field isn't focused there is nothing to commit, so the keyboard is left as it
        // is.
        if (textField?.hasFocus() == true) {
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(windowToken, 0)
            // Requesting focus on this layout, which configure made focusable in touch mode, takes
            // focus from the field. The field's focus listener then sends the value.
            requestFocus()
        }
    }

    fun setTextColor(color: Int) {
        textField?.setTextColor(color)
    }

    private fun showEngineText(text: String) {
        // Engine callbacks may come from another thread. Posting keeps the text change and the
        // engineText update together on the UI thread.
        Handler(context.mainLooper).post {
            engineText = text
            textField?.setText(text)
        }
    }

    //region ParamValueContainerInterface override
    override fun getUniqueIdentifier() = uuid

    override fun getParamDefs(): List<ParamDef> = paramDefs

    override fun updateValuesFromEngine() {
        // A null result or one that isn't a string leaves the field unchanged.
        val value = ParamValueServer.sharedInstance().getEngineValue(paramDefs[0].groupID, paramDefs[0].paramID, ParamValue.ValueType.stringType)
        if (value != null && value.type == ParamValue.ValueType.stringType) {
            showEngineText(value.s)
        }
    }

    // Sends the typed text only when it differs from the engine's, so that leaving the field unchanged doesn't dirty the preset.
    override fun sendValuesToEngine() {
        val text = title
        if (text != engineText) {
            // Recording the text before sending means that losing focus again with the same text
            // sends nothing.
            engineText = text
            ParamValueServer.sharedInstance().setParamValue(paramDefs[0].groupID, paramDefs[0].paramID, ParamValue(text))
        }
    }

    /**
     * Returns success for the bound param and the two system-state triggers. A value of the wrong
     * type gives wrongValueType without touching the field, and any other param gives
     * unknownGroupID.
     */
    override fun setParamValue(groupID: String, paramID: String, value: ParamValue, deviceTriggered: Boolean): Int {
        if (groupID == paramDefs[0].groupID && paramID == paramDefs[0].paramID) {
            if (value.type != ParamValue.ValueType.stringType) {
                Log.d(classIdentifier, "!!!TextEditor.setParamValue: received wrong value type for $groupID and $paramID")
                return EngineInterfaceError.wrongValueType
            }
            showEngineText(value.s)
        } else if (groupID == EngineInterfaceParamIDs.systemState &&
                (paramID == EngineInterfaceParamIDs.engineInterfaceConnectedToDevice || paramID == EngineInterfaceParamIDs.presetDidChange)) {
            updateValuesFromEngine()
        } else {
            Log.d(classIdentifier, "!!!TextEditor.setParamValue: Logic Error: received unknown param for $groupID and $paramID")
            return EngineInterfaceError.unknownGroupID
        }
        return EngineInterfaceError.success
    }

    /**
     * Always returns null. The value goes to the engine only through sendValuesToEngine.
     */
    override fun getParamValue(groupID: String, paramID: String): ParamValue? = null

    override fun setEditState(editState: ParamValueContainerInterface.ParamValueEditState) {}

    override fun processPostRegistration() {}
    //endregion
}
