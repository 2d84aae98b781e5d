package com.dalvetec.painter.zeroLatency;

import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.List;

/**
 * Implementations draw from lastPoint through strokePoints and return the area they touched so
 * only that area needs updating.
 */
public interface InkDelegate {
    /**
     * Perform the actual rendering to some surface, like a canvas.
     * @param canvas Drawing context for the stroke pieces
     * @param lastPoint the last point which was actually drawn to the canvas
     * @param strokePoints list of points to render to the canvas
     * @param dotOk
     * @return a {@link Rect} describing the area that was impacted by new drawing
     */
    Rect drawInk(Canvas canvas, InkPoint lastPoint, List<InkPoint> strokePoints, boolean dotOk);
}
