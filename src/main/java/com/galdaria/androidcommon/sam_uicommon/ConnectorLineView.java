/*
 * Builds one Path from line and arc segments and draws it with paint, invalidating after each
 * change so the view redraws. The arc helpers take the current end point and return the arc's end
 * point, so callers chain them: moveToPoint first, then lines and arcs, each starting where the
 * last one ended. Nothing in this class resets path, so segments keep adding up.
 */
package com.galdaria.androidcommon.sam_uicommon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;

/* Draws the line that the PositionManager runs through its slots. */
public class ConnectorLineView extends View {
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Path path = new Path();

    public ConnectorLineView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    public void moveToPoint(Point point) {
        path.moveTo(point.x, point.y);
        invalidate();
    }

    public void addLineToPoint(Point point) {
        path.lineTo(point.x, point.y);
        invalidate();
    }

    /* Quarter arcs of the given radius, named after the heading before and after the turn (y points down).
     * Each starts at startPoint and returns a new point at the end of the arc. */
    public Point addDownRightArcToPath(Point startPoint, int radius) {
        // The center sits one radius to the right. For example, start (0,0) and radius 10 give
        // center (10,0); sweeping from 180° to 90° ends at (10,10), now heading right.
        return addQuarterArcToPath(startPoint.x + radius, startPoint.y, radius, 180, -90);
    }

    public Point addRightUpArcToPath(Point startPoint, int radius) {
        return addQuarterArcToPath(startPoint.x, startPoint.y - radius, radius, 90, -90);
    }

    public Point addUpRightArcToPath(Point startPoint, int radius) {
        return addQuarterArcToPath(startPoint.x + radius, startPoint.y, radius, 180, 90);
    }

    public Point addRightDownArcToPath(Point startPoint, int radius) {
        return addQuarterArcToPath(startPoint.x, startPoint.y + radius, radius, 270, 90);
    }

    public Point addDownLeftArcToPath(Point startPoint, int radius) {
        return addQuarterArcToPath(startPoint.x - radius, startPoint.y, radius, 0, 90);
    }

    public Point addLeftDownArcToPath(Point startPoint, int radius) {
        return addQuarterArcToPath(startPoint.x, startPoint.y + radius, radius, 270, -90);
    }

    /**
     * arcTo with forceMoveTo false joins the arc to the path's current point with a straight line.
     * If startPoint is not where the path ends, that line segment is drawn too.
     */
    private Point addQuarterArcToPath(int centerX, int centerY, int radius, int startAngle, int sweepAngle) {
        RectF oval = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        path.arcTo(oval, startAngle, sweepAngle, false);
        double endAngle = Math.toRadians(startAngle + sweepAngle);
        invalidate();
        // cos and sin of quarter angles sit within rounding of 0 or ±1, so the end point lands on
        // whole pixels. For example, cos(90°) ≈ 6e-17 rounds to 0.
        return new Point(centerX + (int) Math.round(radius * Math.cos(endAngle)), centerY + (int) Math.round(radius * Math.sin(endAngle)));
    }
}
