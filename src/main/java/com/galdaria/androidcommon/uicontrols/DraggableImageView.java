/*
 * An image view that turns touch gestures into start, drag and end calls on a
 * ChildTouchProcessorInterface, each tagged with childID. It tracks one pointer at a time through
 * currentPointerID and ignores touches while no processor is set. Movement is measured in raw
 * screen coordinates, which do not shift when the view itself moves. Each axis reports nothing
 * until the finger has moved at least the system touch slop from the down point along that axis.
 * After that, every move reports its delta since the previous move.
 */
package com.galdaria.androidcommon.uicontrols;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatImageView;

import com.galdaria.androidcommon.interfaces.ChildTouchProcessorInterface;
import com.galdaria.androidcommon.utilities.LayoutUtils;

public class DraggableImageView extends AppCompatImageView
{
    private static final String TAG = "DraggableImageView";
    public String childID = "";
    public long animationDuration = 100;
    public ChildTouchProcessorInterface childTouchProcessorInterface = null;

    private Point initialTouchPoint = new Point();
    private Point lastTouchPoint = new Point();

    /**
     * -1 means no touch is being tracked; a new ACTION_DOWN is accepted only in that state.
     */
    private int currentPointerID = -1;

    /**
     * The scaled system slop in pixels, read once from ViewConfiguration.
     */
    private int touchSlop = 0;

    private boolean hasExceededTouchSlopThresholdX = false;
    private boolean hasExceededTouchSlopThresholdY = false;

    public DraggableImageView(Context context)
    {
        super(context);
        initialize(context);
    }

    public DraggableImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context);
    }

    public DraggableImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context)
    {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // The listener returns true for every event, so this view consumes all its touches,
        // including ones it ignores.
        setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                handleTouch(event);
                return true;
            }
        });
    }

    private void handleTouch(MotionEvent event)
    {
        switch (event.getActionMasked())
        {
            case (MotionEvent.ACTION_DOWN):
                if (currentPointerID < 0 && childTouchProcessorInterface !=null)
                {
                    currentPointerID = event.getPointerId(0);
                    initialTouchPoint.set((int) event.getRawX(), (int) event.getRawY());
                    lastTouchPoint.set((int) event.getRawX(), (int) event.getRawY());

                    if (childTouchProcessorInterface!=null)
                    {
                        childTouchProcessorInterface.touchStartedOnChildWithID(childID);
                    }
                }
                break;
            case (MotionEvent.ACTION_UP):
                if (event.getPointerId(0) == currentPointerID && childTouchProcessorInterface !=null)
                {
                    handleEndOfTouches(event);
                }
                break;
            case (MotionEvent.ACTION_CANCEL):
                // Cancel goes straight to the end handler, which runs its own pointer and
                // processor check.
                handleEndOfTouches(event);
                break;
            case (MotionEvent.ACTION_MOVE):
                if (event.getPointerId(0) == currentPointerID && childTouchProcessorInterface !=null)
                {
                    Point currentTouchPoint = new Point((int)event.getRawX(), (int)event.getRawY());

                    // Example with a slop of 8 and a down at x 100. A move to 105 reports 0 for x.
                    // A move to 110 is 10 from the start, so it sets the flag and reports the 5
                    // moved since 105, converted by pixelValueForDIPValue. The flags stay set
                    // until the touch ends.
                    if (!hasExceededTouchSlopThresholdX)
                    {
                        int xDiffRaw = initialTouchPoint.x - currentTouchPoint.x;
                        xDiffRaw = xDiffRaw < 0 ? xDiffRaw * -1 : xDiffRaw;
                        if (xDiffRaw >= touchSlop)
                        {
                            hasExceededTouchSlopThresholdX = true;
                        }
                    }

                    if (!hasExceededTouchSlopThresholdY)
                    {
                        int yDiffRaw = initialTouchPoint.y - currentTouchPoint.y;
                        yDiffRaw = yDiffRaw < 0 ? yDiffRaw * -1 : yDiffRaw;
                        if (yDiffRaw >= touchSlop)
                        {
                            hasExceededTouchSlopThresholdY = true;
                        }
                    }

                    int xDiff = hasExceededTouchSlopThresholdX ? LayoutUtils.INSTANCE.pixelValueForDIPValue(getContext(), currentTouchPoint.x - lastTouchPoint.x) : 0;

                    int yDiff = hasExceededTouchSlopThresholdY ? LayoutUtils.INSTANCE.pixelValueForDIPValue(getContext(), currentTouchPoint.y - lastTouchPoint.y) : 0;

                    childTouchProcessorInterface.touchDraggedOnChildWithID(childID,xDiff, yDiff);

                    // lastTouchPoint advances on every move, even while an axis is still under the
                    // slop. The first delta reported on an axis therefore covers only the last
                    // step, not the whole distance from the down point.
                    lastTouchPoint = currentTouchPoint;
                }
                break;
        }
    }

    /**
     * Clears both slop flags and releases the pointer, so the next ACTION_DOWN starts a fresh
     * gesture.
     */
    private void handleEndOfTouches(MotionEvent event)
    {
        if (event.getPointerId(0) == currentPointerID && childTouchProcessorInterface !=null)
        {
            childTouchProcessorInterface.touchEndedOnChildWithID(childID);
            hasExceededTouchSlopThresholdX = false;
            hasExceededTouchSlopThresholdY = false;

            currentPointerID = -1;
        }
    }
}
