/*
 * A view that strokes one arc inside its bounds. drawIndicator rebuilds the arc path, and onDraw
 * strokes it with the configured paint.
 */
package com.galdaria.androidcommon.uicontrols;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.galdaria.androidcommon.utilities.LayoutUtils;

public class KnobValueIndicator extends View
{
    private Path path = null;
    private Paint paint = null;
    private int indicatorThickness = 0;

    public KnobValueIndicator(Context context)
    {
        super(context);
        initialize();
    }

    public KnobValueIndicator(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize();
    }

    public KnobValueIndicator(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize()
    {
        path = new Path();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        // The stroke is 6 dip until configure replaces it; the arc inset stays 0 until then.
        paint.setStrokeWidth(LayoutUtils.INSTANCE.pixelValueForDIPValue(getContext(),6));
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        canvas.drawPath(path,paint);
    }

    public void configure(Integer color, int thicknessInPixels)
    {
        indicatorThickness = thicknessInPixels;
        paint.setStrokeWidth(thicknessInPixels);
        paint.setColor(color);
        invalidate();
    }

    /**
     * Angles are in degrees, with 0 at three o'clock and positive sweeps running clockwise. A
     * sweep of 0 or less leaves the path empty, which clears the indicator. The bounds come from
     * getWidth and getHeight, which are 0 before layout.
     */
    public void drawIndicator(float startAngle, float sweepAngle)
    {
        path.reset();
        if (sweepAngle > 0)
        {
            // Insetting by the full thickness keeps the stroke, which is centred on the path,
            // inside the view. With a thickness of 10 on a 100-pixel view, the arc spans 10 to 90.
            RectF rect = new RectF(indicatorThickness, indicatorThickness, getWidth() - indicatorThickness, getHeight() - indicatorThickness);
            path.addArc(rect, startAngle, sweepAngle);
        }

        invalidate();
    }
}
