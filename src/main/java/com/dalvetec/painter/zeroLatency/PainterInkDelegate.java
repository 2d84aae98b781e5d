/*
 * Draws a quick preview of the stroke in progress onto a canvas and reports the screen area it
 * covers. It draws by stamping brush heads, by bending a warp bitmap over a mesh, or by drawing
 * plain lines, chosen by a mode number that PainterLib supplies. drawInk wipes the canvas, redraws
 * from start through every stroke point, and returns the union Rect of what it drew. When the
 * canvas is null it computes only that Rect. Three pieces of state last across calls: globalAlpha
 * fades the preview in and out, prevColor lets stamps blend from the last color, and the mesh is
 * built once and then reused.
 */
package com.dalvetec.painter.zeroLatency;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.dalvetec.infinitestudio.color.ColorUtils;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.tools.Mesh;
import com.dalvetec.infinitestudio.utils.UsefulMethods;
import com.dalvetec.painter.PainterLib;
import com.dalvetec.painter.brushes.BrushHeadManager;

import java.util.List;

public class PainterInkDelegate implements InkDelegate {

    /**
     * Mode numbers matched against PainterLib.getZeroLatencyDrawingMode(); any value other than
     * these four draws nothing after the canvas is cleared.
     */
    public static final int NONE = 0;
    public static final int STAMP = 1;

    public static final int WARP = 2;

    public static final int LINES = 3;

    private static final float MAX_ELASTICITY = 2.0f;

    private static final boolean TAPER_STROKE = true;
    private static final boolean TAPER_FLOW = false;

    /**
     * Private copy of the caller's paint. Its color, and in LINES mode its style, cap, join and
     * width, are changed here and persist between calls.
     */
    private Paint mInkPaint = new Paint();

    /**
     * Per-stamp paint that receives a tint filter or a copy of mInkPaint, then a new alpha and
     * color for each stamp.
     */
    private Paint paint = new Paint();

    /**
     * The CLEAR xfermode (set in setInkPaint) makes drawPaint wipe every pixel, so each call
     * starts from an empty canvas.
     */
    private Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private static final int MAX_STAMPS = 64;

    /**
     * Reused output buffers for PathMeasure.getPosTan in WARP mode; tan is then overwritten with
     * the unit normal.
     */
    private float[] pos = new float[2];
    private float[] tan = new float[2];
    /**
     * Fade multiplier kept in 0..1: each firstDown call adds 0.1 (clamped), each other call
     * multiplies it by 0.8. From 1, three non-down calls leave 0.512.
     */
    private float globalAlpha = 1f;
    /**
     * Latch so prevColor is captured only once per run of firstDown calls; a non-down call re-arms
     * it.
     */
    private boolean setColor = true;

    private int prevColor;

    private Mesh mesh;

    public PainterInkDelegate(Paint inkPaint) {
        super();
        setInkPaint(inkPaint);
    }

    /**
     * Paint.set copies the caller's fields, so later changes to mInkPaint leave the caller's paint
     * untouched.
     */
    public void setInkPaint(Paint inkPaint) {
        mInkPaint.set(inkPaint);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    public Rect drawInk(Canvas canvas, InkPoint start, List<InkPoint> stroke, boolean firstDown) {
        // An absent start or empty stroke yields an empty Rect and leaves the fade state
        // unchanged.
        if (start == null || stroke.isEmpty()) {
            return new Rect();
        }
        // Fade and color state advance only on calls that draw, so bounds-only calls with a null
        // canvas do not disturb them.
        if (canvas != null) {
            if (firstDown) {
                globalAlpha += 0.1f;
                if (globalAlpha > 1f) {
                    globalAlpha = 1f;
                }
                if (setColor) {
                    setColor = false;
                    prevColor = PainterLib.getZeroLatencyBrushColor();
                }
            } else {
                globalAlpha *= 0.8f;
                setColor = true;
            }
        }
        // Zero-size rect at the start point, grown below by union with every drawn piece.
        Rect rect = new Rect((int) start.mX, (int) start.mY, (int) start.mX, (int) start.mY);
        int mode = PainterLib.getZeroLatencyDrawingMode();
        if (mode == NONE) {
            return rect;
        }
        int color = PainterLib.getZeroLatencyBrushColor();
        // Stroke opacity is flow times fade times the color's own alpha; for example 0.5 × 1 × 255
        // gives 127.
        int alpha = (int) (PainterLib.getBrushFlow() * globalAlpha * Color.alpha(color));
        mInkPaint.setColor(color);
        // Brush diameter in screen pixels, at least 1. minSize (at least 8) is used only to budget
        // the number of stamps.
        float brushSize = Camera.getZoom() * PainterLib.getBrushPixelSize();
        if(brushSize < 1){
            brushSize = 1;
        }
        float minSize = brushSize;
        if(minSize < 8){
            minSize = 8;
        }
        if (canvas != null) {
            canvas.drawPaint(clearPaint);
        }

        if (mode == STAMP) {
            // Heads wider than 256 screen pixels are not previewed; the canvas has already been
            // cleared, so nothing shows.
            if (brushSize > 256) {
                return rect;
            }
            Bitmap head;
            if (PainterLib.isErasing()) {
                head = BrushHeadManager.eraseHead;
            } else if (PainterLib.isBlending()) {
                head = BrushHeadManager.blendHead;
            } else {
                head = BrushHeadManager.paintHead;
            }
            float scale = 1f;
            // scale maps the head bitmap's width onto brushSize; it stays 1 when there is no head
            // bitmap.
            if (head != null) {
                scale = brushSize / head.getWidth();
            }
            float brushSpacing = PainterLib.getBrushSpacing() * 1.5f;
            float brushRotation = PainterLib.getBrushRotation();
            float brushAngle = PainterLib.getBrushAngle();
            float brushJitterAngle = PainterLib.getBrushJitterAngle();
            float brushTiltScale = PainterLib.getBrushTiltScale();
            float brushTiltOrientation = PainterLib.getBrushTiltOrientation();
            float tiltAngle = (float) Math.toDegrees(brushTiltOrientation);
            // Mapping a far point on the x axis through the camera matrix gives the view rotation
            // theta, and the huge length makes any translation negligible. Subtracting theta,
            // after mirroring for a flipped camera, moves the tilt direction from canvas space
            // into screen space.
            float[] vec = {10000000, 0};
            Camera.getMatrix().mapPoints(vec);
            float theta = (float) Math.toDegrees(Math.atan2(vec[1], vec[0]));
            tiltAngle = (Camera.isFlipped() ? -tiltAngle : tiltAngle) - theta;
            float tiltX = PainterLib.getBrushTiltOffsetX((float) Math.toRadians(tiltAngle));
            float tiltY = PainterLib.getBrushTiltOffsetY((float) Math.toRadians(tiltAngle));
            float defaultAngle;
            // Finger brushes orient stamps from the initial trajectory, while stylus brushes
            // orient them from the tilt direction.
            if (PainterLib.isBrushFinger()) {
                defaultAngle = brushAngle + PainterLib.getBrushInitialTrajectory();
            } else {
                defaultAngle = (float) (brushAngle + Math.toRadians(tiltAngle));
            }

            // The extra 90 degrees sets the frame in which the tilt stretch below is applied
            // before rotating back.
            tiltAngle += 90;

            Matrix matrix = new Matrix();

            InkPoint prevStrokePoint = start;
            float dyn, size, flow;
            float totalDist = 0;


            // First pass totals the path length from start through every point, so each stamp can
            // know its fraction along the whole stroke.
            for (InkPoint strokePoint : stroke) {
                totalDist += UsefulMethods.dist(prevStrokePoint.mX, prevStrokePoint.mY, strokePoint.mX, strokePoint.mY);
                prevStrokePoint = strokePoint;
            }

            // carry is the distance into the current segment at which the next stamp falls.
            // Leftover carry crosses into the next segment, so spacing stays even across points.
            // traveled sums the finished segments.
            float carry = 0;
            float traveled = 0;

            float finalAngle = 0;

            float distance = totalDist / minSize;
            // bound the number of stamps by widening the spacing on long strokes
            int maxStamps = (int) (6400 / minSize);
            float spacing = brushSpacing;
            // For example, with minSize 8 the budget is 800. A 4000 px stroke gives distance 500,
            // and a brushSpacing of 0.3 would need 3333 > 800 stamps. So spacing becomes 500/800×2
            // = 1.25, which is then capped at twice brushSpacing, 0.6.
            if ((int) ((distance / spacing) * 2) > maxStamps) {
                spacing = (distance / maxStamps) * 2;
                if (spacing / brushSpacing > 2) {
                    spacing = brushSpacing * 2;
                }
            }

            prevStrokePoint = start;

            float segment;
            float next;
            float alphaFloat;
            float segmentPerc;
            for (InkPoint strokePoint : stroke) {
                segment = UsefulMethods.dist(prevStrokePoint.mX, prevStrokePoint.mY, strokePoint.mX, strokePoint.mY);
                // Stamp angle follows the segment direction, scaled by brushRotation, where 0
                // disables following.
                finalAngle = (float) Math.atan2(strokePoint.mY - prevStrokePoint.mY, strokePoint.mX - prevStrokePoint.mX) * brushRotation;

                // Zero-length segments place no stamps but still advance prevStrokePoint below.
                if (segment > 0) {
                    if (head == null) {
                        // Without a head, stamps are circles in mInkPaint's color. With a head,
                        // SRC_IN tints the bitmap's opaque pixels to the brush color.
                        paint.set(mInkPaint);
                    } else {
                        paint.setColorFilter(new PorterDuffColorFilter(mInkPaint.getColor(), PorterDuff.Mode.SRC_IN));
                        paint.setFilterBitmap(true);
                    }

                    while (carry < segment) {
                        //percent of a line
                        alphaFloat = (carry + traveled) / totalDist;

                        //percent of a segment
                        segmentPerc = carry / segment;

                        float px = prevStrokePoint.mX + (strokePoint.mX - prevStrokePoint.mX) * segmentPerc;
                        float py = prevStrokePoint.mY + (strokePoint.mY - prevStrokePoint.mY) * segmentPerc;
                        // Pressure is interpolated linearly between the two points, like the
                        // position.
                        float pressure = prevStrokePoint.mPressure + (strokePoint.mPressure - prevStrokePoint.mPressure) * segmentPerc;

                        dyn = PainterLib.getBrushDynamicSize(pressure);
                        flow = PainterLib.getBrushDynamicFlow(pressure);

                        // Squaring dynamic flow makes light pressure fade faster; a flow of 0.5
                        // gives a quarter of the alpha.
                        float squareFlow = (float) Math.pow(flow, 2);
                        dyn *= brushSize;

                        float alpha1 = alpha * squareFlow;
                        // When the color changed since the last call, stamps blend from prevColor
                        // at the start to the new color at the end.
                        if (prevColor != color) {
                            paint.setColor(ColorUtils.interpolate(prevColor, color, alphaFloat));
                        }
                        paint.setAlpha((int) alpha1);
                        // The taper shrinks stamps toward the stroke end: factor
                        // (1−t)^0.25×0.9+0.1 gives 1 at t=0, about 0.857 at t=0.5 and 0.1 at t=1.
                        // The result is never below 2 px.
                        size = (float) (dyn * (Math.pow(1.0 - alphaFloat, 0.25) * 0.9f + 0.1f));

                        if (size < 2) {
                            size = 2;
                        }

                        if (head != null) {
                            float x = px + tiltX * size * brushTiltScale;
                            float y = py + tiltY * size * brushTiltScale;

                            // Top-left corner that centers the unscaled head on (x, y) before the
                            // matrix turns and scales it about that point.
                            float sx = x - head.getWidth() * 0.5f;
                            float sy = y - head.getHeight() * 0.5f;

                            // The product equals size divided by the head width, so the drawn
                            // stamp is size pixels wide.
                            float scaleFactor = size / brushSize;

                            scaleFactor *= scale;

                            float angle = (float) Math.toDegrees(finalAngle - defaultAngle);

                            if (brushJitterAngle > 0) {
                                // Jitter adds a random turn of up to ±90×brushJitterAngle degrees
                                // per stamp.
                                angle += brushJitterAngle * (Math.random() - 0.5) * 180;
                            }

                            if (canvas != null) {
                                float extraScale = 1 + (brushTiltScale - 1) * 0.25f;

                                // The order matters: rotate into the tilt frame, apply the stamp
                                // angle, stretch along the tilt axis, rotate back, then scale to
                                // size. Reordering changes the stamp's shape.
                                matrix.setTranslate(sx, sy);
                                matrix.postRotate(tiltAngle, x, y);
                                matrix.postRotate(angle, x, y);
                                matrix.postScale(extraScale, brushTiltScale, x, y);
                                matrix.postRotate(-tiltAngle, x, y);
                                matrix.postScale(scaleFactor, scaleFactor, x, y);

                                canvas.drawBitmap(head, matrix, paint);
                            }
                            // Bounds use the full head size on each side of the center, which
                            // covers the rotated and stretched bitmap.
                            float extent = scaleFactor * brushTiltScale;
                            rect.union((int) (x - head.getWidth() * extent), (int) (y - head.getHeight() * extent), (int) (x + head.getWidth() * extent), (int) (y + extent * head.getHeight()));
                        } else {
                            float x = px + tiltX * size * brushTiltScale;
                            float y = py + tiltY * size * brushTiltScale;
                            float radius = 0.35f * size;
                            if (canvas != null) {
                                // With tilt stretch, the circle becomes an ellipse by drawing at
                                // the origin under a transform; otherwise a radius-1 dot is drawn
                                // at the point.
                                if (brushTiltScale > 1) {
                                    matrix.setTranslate(x, y);
                                    matrix.postRotate(tiltAngle, x, y);
                                    matrix.postScale(1 + (brushTiltScale - 1) * 0.25f, brushTiltScale, x, y);
                                    matrix.postRotate(-tiltAngle, x, y);

                                    canvas.save();
                                    canvas.concat(matrix);
                                    canvas.drawCircle(0, 0, radius, paint);
                                    canvas.restore();
                                } else {
                                    canvas.drawCircle(x, y, 1, paint);
                                }
                            }
                            float extent = radius * brushTiltScale;
                            rect.union((int) (x - extent), (int) (y - extent), (int) (x + extent), (int) (y + extent));
                        }

                        // Head stamps advance by size times spacing, and circles by a tenth of
                        // their size. The minimum of 1 px makes the while loop end.
                        if (head != null) {
                            next = size * spacing;
                        } else {
                            next = size * 0.1f;
                        }

                        if (next < 1) {
                            next = 1;
                        }

                        carry += next;
                    }
                }
                // Subtracting the segment turns the leftover carry into an offset within the next
                // segment.
                carry -= segment;
                traveled += segment;
                prevStrokePoint = strokePoint;
            }
        } else if (mode == WARP) {
            Bitmap warpbitmap = BrushHeadManager.warp;
            if (warpbitmap != null) {
                if (brushSize > 256) {
                    return rect;
                }
                // Warp opacity ignores brush flow and uses only the fade and the color alpha.
                alpha = (int) (globalAlpha * Color.alpha(color));
                Path path = new Path();
                float finalAngle = 0;
                float length = 0;
                InkPoint prev = start;

                int i = 0;
                // The path begins at the first stroke point, not at start, though length counts
                // the gap from start; length is replaced by the measured path length below.
                for (InkPoint pt : stroke) {
                    length += UsefulMethods.dist(prev.mX, prev.mY, pt.mX, pt.mY);
                    if (i == 0) {
                        path.moveTo(pt.mX, pt.mY);
                    } else {
                        path.lineTo(pt.mX, pt.mY);
                        if (i == stroke.size() - 1) {
                            finalAngle = (float) Math.atan2(pt.mY - prev.mY, pt.mX - prev.mX);
                        }
                    }
                    prev = pt;
                    i++;
                }
                // Extends the path half a brush beyond the last point, along the final direction,
                // so the warp reaches past the pen tip.
                if (stroke.size() > 1) {
                    float off = (float) (brushSize * 0.5);
                    float nx = (float) (prev.mX + Math.cos(finalAngle) * off);
                    float ny = (float) (prev.mY + Math.sin(finalAngle) * off);
                    path.lineTo(nx, ny);
                    length += UsefulMethods.dist(prev.mX, prev.mY, nx, ny);
                }
                float tiltAngle = (float) Math.toDegrees(PainterLib.getBrushTiltOrientation());
                float[] vec = {10000000, 0};
                Camera.getMatrix().mapPoints(vec);
                float theta = (float) Math.toDegrees(Math.atan2(vec[1], vec[0]));
                tiltAngle = (Camera.isFlipped() ? -tiltAngle : tiltAngle) - theta;
                float tiltX = PainterLib.getBrushTiltOffsetX((float) Math.toRadians(tiltAngle));
                float tiltY = PainterLib.getBrushTiltOffsetY((float) Math.toRadians(tiltAngle));

                float tiltScale = PainterLib.getBrushTiltScale();

                // The mesh is created on first use with this call's length and brush size, and
                // only its vertices and colors are rewritten afterwards.
                if (mesh == null) {
                    mesh = new Mesh((int) length, (int) brushSize, 36, 3);
                    mesh.prepareColors();
                }
                // Size and flow dynamics are sampled once from the first stroke point's pressure.
                float dyn = PainterLib.getBrushDynamicSize(stroke.get(0).mPressure);
                float flow = PainterLib.getBrushDynamicFlow(stroke.get(0).mPressure);

                // Square-root easing raises faint alphas; alpha×flow = 64 gives about 0.501×255 =
                // 127.
                int targetAlpha = (int) (Math.pow((int) (alpha * flow) / 255f, 0.5) * 255);
                float width = brushSize * dyn * tiltScale;
                int c;
                PathMeasure measure = new PathMeasure(path, false);
                length = measure.getLength();
                if (length > 0) {
                    // The warp spans the bitmap's aspect ratio times width, but never less than
                    // the path. Columns are placed from the end backward, so the mesh hugs the
                    // most recent part.
                    float approxWidth = (warpbitmap.getWidth() * width) / warpbitmap.getHeight();
                    if (approxWidth < length) {
                        approxWidth = length;
                    }
                    int startIndex = -1;
                    for (int x = 0; x <= 36; x++) {
                        float perc = (float) x / 36;
                        float pos1 = (1 - perc) * approxWidth;
                        // When approxWidth exceeds length, early columns fall before the path
                        // start and are clamped to 0. For example, length 100 and approxWidth 200
                        // clamp the columns before x=18, so startIndex is 18.
                        pos1 = length - pos1;
                        if (pos1 < 0) {
                            pos1 = 0;
                        } else {
                            if (startIndex == -1) {
                                startIndex = x;
                            }
                        }
                        measure.getPosTan(pos1, pos, tan);
                        float angle = (float) Math.atan2(tan[1], tan[0]);
                        // Turning the tangent 90 degrees gives the normal across which the four
                        // vertex rows are spread.
                        angle += Math.PI / 2;
                        if (startIndex != -1) {
                            int n = 36 - startIndex;
                            if (n == 0) {
                                c = targetAlpha;
                            } else {
                                // Column alpha rises from 0 at startIndex to targetAlpha at column
                                // 36 with exponent 0.25, so the tail fades in quickly. Clamped
                                // columns stay at 0.
                                c = (int) (targetAlpha * Math.pow((float) (x - startIndex) / n, 0.25));
                            }
                        } else {
                            c = 0;
                        }
                        tan[0] = (float) Math.cos(angle);
                        tan[1] = (float) Math.sin(angle);
                        // Rows y=0..3 sit at −0.5, −1/6, 1/6 and 0.5 of the width across the path,
                        // then shift by the tilt offset. Each row holds 37 vertices.
                        for (int y = 0; y <= 3; y++) {
                            int index = (y * 37) + x;
                            float xoff = ((float) y / 3) - 0.5f;
                            float newImageX = pos[0] + tan[0] * (xoff * width);
                            float newImageY = pos[1] + tan[1] * (xoff * width);
                            newImageX += tiltX * width;
                            newImageY += tiltY * width;
                            rect.union((int) newImageX, (int) newImageY);
                            if (canvas != null) {
                                int transparentColor = ColorUtils.getTransparentColor(color, c);
                                mesh.setVertex(index, newImageX, newImageY);
                                mesh.setColor(index, transparentColor);
                            }
                        }
                    }
                    if (canvas != null) {
                        mesh.draw(canvas, warpbitmap, mInkPaint);
                    }
                }
            }
        } else if (mode == LINES) {
            // These stroke settings stay on mInkPaint after this call; a later stamp call without
            // a head copies them into its circle paint.
            mInkPaint.setStyle(Paint.Style.STROKE);
            mInkPaint.setStrokeCap(Paint.Cap.ROUND);
            mInkPaint.setStrokeJoin(Paint.Join.ROUND);
            // Stroke width is 2, or the vector brush's stroke size, scaled by the camera zoom into
            // screen pixels.
            float strokeSize = 2;
            if (PainterLib.isVectorBrush()) {
                strokeSize = PainterLib.getBrushStrokeSize();
            }
            float size = Camera.getZoom() * strokeSize;
            mInkPaint.setStrokeWidth(size);
            InkPoint ink = start;
            for (InkPoint pt : stroke) {
                rect.union((int) pt.mX, (int) pt.mY);
                if (canvas != null) {
                    canvas.drawLine(ink.mX, ink.mY, pt.mX, pt.mY, mInkPaint);
                }
                ink = pt;
            }
            // A negative inset grows the point bounds by the stroke width plus one pixel on every
            // side.
            int border = -((int) Math.ceil(mInkPaint.getStrokeWidth()) + 1);
            rect.inset(border, border);
        }
        // The early returns above skip this line, so prevColor stays at its earlier value after
        // them.
        prevColor = color;
        return rect;
    }
}
