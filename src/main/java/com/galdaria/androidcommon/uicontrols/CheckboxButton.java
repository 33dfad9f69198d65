/*
 * A framed checkbox control that mirrors one engine parameter. configure inflates a layout, finds
 * the checkbox and title views by their tags, wires a click handler, and registers with the shared
 * ParamValueServer. The registration covers the controlled parameter, the engine connection state
 * and, if requested, preset changes. A click flips the state, swaps the checkbox background and
 * sends the new value through the server. Values from the engine arrive in setParamValue or
 * updateValuesFromEngine and are applied on the main thread without being sent back. configure
 * must run before any click or server callback, since those read paramDefs by position.
 */
package com.galdaria.androidcommon.uicontrols;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.galdaria.androidcommon.engineInterface.EngineInterfaceError;
import com.galdaria.androidcommon.engineInterface.EngineInterfaceParamIDs;
import com.galdaria.androidcommon.engineInterface.ParamDef;
import com.galdaria.androidcommon.engineInterface.ParamValueContainerInterface;
import com.galdaria.androidcommon.engineInterface.ParamValueServer;
import com.galdaria.jni.ParamValue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CheckboxButton extends FrameLayout implements ParamValueContainerInterface
{
    private static final String TAG = "THRSystemView";

    /**
     * The inflated layout must tag its checkbox view and its title TextView with these values;
     * configure fails unless it finds both.
     */
    private static final String CHECKBOX_VIEW_TAG = "0";
    private static final String TITLE_VIEW_TAG = "1";


    View checkbox = null;
    TextView title = null;

    /**
     * Background drawables for the two states; both are -1 until configure stores the caller's
     * IDs.
     */
    int uncheckedGraphicResourceID = -1;
    int checkedGraphicResourceID = -1;

    boolean isConfigured = false;
    boolean isRegistered = false;
    boolean isConnected = false;
    boolean isChecked = false;

    /**
     * The value sent for the checked state when usesBooleanValue is false; the unchecked state
     * always sends 0.
     */
    int onValue = 0;

    private boolean usesBooleanValue = true;

    private String uuid = UUID.randomUUID().toString();
    /**
     * Order matters because entries are read by position. Index 0 is the controlled parameter and
     * index 1 is the connection state. Index 2, presetDidChange, is present only when configure is
     * asked to listen for preset changes.
     */
    private List<ParamDef> paramDefs = new ArrayList<>();

    public CheckboxButton(Context context)
    {
        super(context);
    }

    public CheckboxButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CheckboxButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public void configure(
            int childResourceID,
            int uncheckedGraphicResourceID,
            int checkedGraphicResourceID,
            String titleText,
            String groupID,
            String paramID,
            boolean usesBooleanValue,
            int onValue,
            boolean listenForPresetChanges,
            boolean disabledWhenEngineDisconnected
            )
    {
        this.onValue = onValue;

        // Removes any child left by an earlier configure, so a second call replaces the layout
        // instead of stacking it.
        removeAllViews();

        // The layout's root must be a ConstraintLayout, or this cast throws. No parent is passed;
        // the result is attached by addView only after both tagged children are found.
        ConstraintLayout childViewGroup = (ConstraintLayout)inflate(getContext(),childResourceID,null);

        if (childViewGroup !=null)
        {

            checkbox = childViewGroup.findViewWithTag(CHECKBOX_VIEW_TAG);
            title = childViewGroup.findViewWithTag(TITLE_VIEW_TAG);

            // On either failure the method returns early, leaving the view empty and any earlier
            // registration and paramDefs unchanged.
            if (checkbox == null || title == null)
            {
                Log.d(TAG,"!!!CheckboxButton.configure: could not find one or more children in resource for received resource ID.!!!");
                isConfigured = false;
                return;
            }
            else
            {
                addView(childViewGroup);
            }
        }
        else
        {
            Log.d(TAG, "!!!CheckboxButton.configure: could not inflate childViewGroup. Check childResourceID param!!!");
            isConfigured = false;
            return;
        }

        this.uncheckedGraphicResourceID = uncheckedGraphicResourceID;
        this.checkedGraphicResourceID = checkedGraphicResourceID;

        title.setText(titleText);

        this.setFocusable(true);
        this.setFocusableInTouchMode(true);

        childViewGroup.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Equivalent to isConnected or not disabledWhenEngineDisconnected. When that flag
                // is set, clicks do nothing while the engine is disconnected.
                if (isConnected || (!isConnected && !disabledWhenEngineDisconnected))
                {
                    requestFocus();
                    setCheckedState(!isChecked,true);
                }
            }
        });

        this.usesBooleanValue = usesBooleanValue;

        // Drops any earlier registration before paramDefs are rebuilt, so calling configure again
        // does not leave the control registered twice.
        if (isRegistered)
        {
            ParamValueServer.sharedInstance().unregister(this);
        }

        paramDefs.clear();
        paramDefs.add(new ParamDef(groupID,paramID));

        paramDefs.add(new ParamDef(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.engineInterfaceConnectedToDevice));

        if (listenForPresetChanges)
        {
            paramDefs.add(new ParamDef(EngineInterfaceParamIDs.systemState, EngineInterfaceParamIDs.presetDidChange));
        }

        ParamValueServer.sharedInstance().register(this);

        isRegistered = true;
    }
    /**
     * Updates the field and the background. sendToEngine is false for values that came from the
     * engine, so those are not sent back to it.
     */
    private void setCheckedState(boolean isChecked, boolean sendToEngine)
    {
        this.isChecked = isChecked;

        if (isChecked)
        {
            checkbox.setBackgroundResource(checkedGraphicResourceID);
        }
        else
        {
            checkbox.setBackgroundResource(uncheckedGraphicResourceID);
        }

        if (sendToEngine)
        {
            if (usesBooleanValue)
            {
                ParamValueServer.sharedInstance().setParamValue(paramDefs.get(0).groupID,paramDefs.get(0).paramID,new ParamValue(isChecked));
            }
            else
            {
                // In integer mode with an onValue of 3, checking sends 3 and unchecking sends 0.
                int valueToSend = isChecked? onValue : 0;
                ParamValueServer.sharedInstance().setParamValue(paramDefs.get(0).groupID,paramDefs.get(0).paramID,new ParamValue(valueToSend));
            }
        }
    }


    /**
     * Reads the current engine value for paramDefs[0] in the type this control uses. The change is
     * posted to the main looper because views may only be changed on that thread. A null or
     * differently typed value leaves the state unchanged.
     */
    private void updateCheckedStateFromEngine()
    {
        if (usesBooleanValue)
        {
            ParamValue checkedValue = ParamValueServer.sharedInstance().getEngineValue(paramDefs.get(0).groupID, paramDefs.get(0).paramID,ParamValue.ValueType.boolType);
            if (checkedValue !=null && checkedValue.type == ParamValue.ValueType.boolType)
            {
                new Handler(getContext().getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setCheckedState(checkedValue.b,false);
                    }
                });
            }
        }
        else
        {
            ParamValue intValue = ParamValueServer.sharedInstance().getEngineValue(paramDefs.get(0).groupID, paramDefs.get(0).paramID,ParamValue.ValueType.intType);
            if (intValue !=null && intValue.type == ParamValue.ValueType.intType)
            {
                new Handler(getContext().getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Any positive integer counts as checked, so 3 and 1 are checked while 0
                        // and -2 are not.
                        setCheckedState(intValue.i > 0,false);
                    }
                });
            }
        }
    }

    /**
     * Reads the connection state from paramDefs[1]. The checked value is pulled only while
     * connected, and a missing or non-boolean value leaves isConnected unchanged.
     */
    @Override
    public void updateValuesFromEngine()
    {
        ParamValue engineConnected = ParamValueServer.sharedInstance().getEngineValue(paramDefs.get(1).groupID, paramDefs.get(1).paramID,ParamValue.ValueType.boolType);
        if (engineConnected !=null && engineConnected.type == ParamValue.ValueType.boolType)
        {
            isConnected = engineConnected.b;
            if (engineConnected.b)
            {
                updateCheckedStateFromEngine();
            }
        }
    }

    /**
     * Has nothing to push, because setCheckedState already sends values as the user clicks.
     */
    @Override
    public void sendValuesToEngine() {}

    /**
     * Serves no values back, so every query gets null.
     */
    @Override
    public ParamValue getParamValue(String groupID, String paramID) { return null; }

    /**
     * Routes each update by group and parameter. Connection and preset notices come from the
     * system state group, then the controlled parameter is checked, and anything else is reported
     * as unknown. The system branch skips the controlled parameter's own ID, so if that parameter
     * is in the system state group it is handled as the controlled value.
     */
    @Override
    public int setParamValue(final String groupID, String paramID, final ParamValue paramValue,final boolean deviceTriggered)
    {
        if (groupID.equals(EngineInterfaceParamIDs.systemState) && !paramID.equals(paramDefs.get(0).paramID))
        {
            if (paramID.equals(EngineInterfaceParamIDs.engineInterfaceConnectedToDevice))
            {
                if (paramValue.type != ParamValue.ValueType.boolType) {
                    Log.d(TAG, "!!!CheckboxButton.setParamValue: received wrong value type for " + groupID + " and " + paramID);
                    return EngineInterfaceError.wrongValueType;
                }

                // A reconnection triggers a fresh read of the checked value; a disconnection only
                // clears isConnected.
                if (paramValue.b)
                {
                    updateCheckedStateFromEngine();
                }

                isConnected = paramValue.b;
            }
            else if (paramID.equals(EngineInterfaceParamIDs.presetDidChange))
            {
                // A preset change re-reads the current engine value instead of using paramValue.
                updateCheckedStateFromEngine();
            }
        }
        else
        if (groupID.equals(paramDefs.get(0).groupID) && paramID.equals(paramDefs.get(0).paramID))
        {
            // The value type must match the mode set in configure: a boolean in boolean mode, an
            // int otherwise. A mismatch returns wrongValueType and leaves the state alone.
            if (paramValue.type == ParamValue.ValueType.boolType && usesBooleanValue)
            {
                final boolean theValue = paramValue.b;
                new Handler(getContext().getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setCheckedState(theValue,false);
                    }
                });
            }
            else if (paramValue.type == ParamValue.ValueType.intType && !usesBooleanValue)
            {
                final int theValue = paramValue.i;
                new Handler(getContext().getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setCheckedState(theValue > 0,false);
                    }
                });
            }
            else
            {
                Log.d(TAG, "!!!CheckboxButton.setParamValue: received incorrect value type for param " + groupID + " and " + paramID);
                return EngineInterfaceError.wrongValueType;
            }
        }
        else
        {
            Log.d(TAG, "!!!CheckboxButton.setParamValue: Logic Error: received unknown param for " + groupID + " and " + paramID);
            return EngineInterfaceError.unknownGroupID;
        }

        return EngineInterfaceError.success;
    }

    @Override
    public void setEditState(ParamValueEditState paramValueEditState) {}

    @Override
    public void processPostRegistration() {}

    @Override
    public List<ParamDef> getParamDefs()
    {
        return paramDefs;
    }

    /**
     * A random UUID is made for each instance, so two controls on the same parameter still have
     * distinct identifiers.
     */
    @Override
    public String getUniqueIdentifier()
    {
        return uuid;
    }
}
