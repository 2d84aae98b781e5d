/*
 * Kaleidoscope guide: a center and base angle (radians) split the plane into planes wedges, drawn
 * as two rays per wedge. getMatrices yields one rotation per wedge plus one mirrored copy per
 * wedge, and getClippingPlane tells which half-wedge a point lies in. Touch edits reach it through
 * the base class's close, transform, getCenterPoint and getAngle. A settings slider changes the
 * wedge count.
 */
package com.dalvetec.infinitestudio.sketchbook.symmetry;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvetec.infinitestudio.R;
import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.sketchbook.GuideLines;
import com.dalvetec.infinitestudio.ui.CustomSeekBar;
import com.dalvetec.infinitestudio.ui.UI;
import com.dalvetec.infinitestudio.ui.UIManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SymKaleido extends Sym {
    int planes = 2;
    /**
     * sweep is evaluated during field initialization while planes is still 2, so it is 2π for
     * every instance.
     */
    float px, py, angle, sweep = planes * (float) Math.PI;

    /**
     * Angle is in radians, as getAngle converts it to degrees and getJSON stores it unchanged.
     */
    public SymKaleido(float x, float y, int planes, float angle) {
        this.px = x;
        this.py = y;
        this.planes = planes;
        this.angle = angle;
    }

    public int getType() {
        return 5;
    }

    /**
     * Example with planes = 4: angleSpacing is π/2, and because the count is even, start shifts by
     * π/8. The first loop adds rotations of 0°, 90°, 180° and 270° about the center. The second
     * block then adds four mirror matrices, each a horizontal flip about the center followed by a
     * rotation.
     */
    public List<Matrix> getMatrices() {
        List<Matrix> list = new ArrayList<>(2);
        float x = px;
        float y = py;

        float start = angle;
        float rotateStart = 0;

        float end = 0;
        float angleSpacing = sweep / planes;
        if (planes % 2 == 0) {
            start += angleSpacing / 4;
        }
        for (int i = 0; i < planes; i++) {
            float pos = i * angleSpacing + rotateStart;
            Matrix m = new Matrix();
            m.setRotate((float) Math.toDegrees(pos), x, y);
            list.add(m);
        }

        Line plane = null;
        for (int i = 0; i < planes + 1; i++) {
            float pos = i * angleSpacing;
            // With end at 0, the first iteration (pos 0) already satisfies this range, giving a
            // line from the center toward angle angleSpacing + start.
            if (end >= pos - angleSpacing / 2 && end < pos + angleSpacing / 2) {
                plane = new Line(x, y, (float) (x + 1000 * Math.cos(angleSpacing + start)), (float) (y + 1000 * Math.sin(angleSpacing + start)));
                break;
            }
        }

        if (plane != null) {
            float a = plane.getAngle() - end + start;

            // mirrored copies of every plane
            for (int i = planes; i < planes * 2; i++) {
                Matrix flipped = new Matrix();
                flipped.setScale(-1, 1, x, y);
                // Each mirror is rotated by the plane line's offset plus i wedges plus half a
                // wedge, so successive mirrors step by one wedge.
                flipped.postRotate((float) Math.toDegrees(a + i * angleSpacing + angleSpacing / 2f), x, y);
                list.add(flipped);
            }
        }
        return list;
    }

    public void draw(Canvas canvas) {
        float x = px;
        float y = py;

        float fangle = angle;

        if (Camera.isFlipped()) {
            fangle = -fangle;
        }

        // Maps the world-space center through the global and camera matrices to screen pixels, so
        // all rays and knobs below are drawn in screen space.
        float[] temp = new float[]{x, y};
        Camera.globalMatrix.mapPoints(temp);
        Camera.getMatrix().mapPoints(temp);
        x = temp[0];
        y = temp[1];

        float rotationInRadians = Camera.getRotationInRadians();
        // Example with planes = 3: slice is 120°, so rays fall at 0°, 60°, 120° and so on, offset
        // by the (possibly flipped) guide angle plus the camera rotation.
        float slice = (float) (Math.PI * 2 / planes);

        int screenSize = Camera.screen_h;

        for (int i = 0; i < planes; i++) {
            //first line
            float a = i * slice + fangle + rotationInRadians;
            // Rays extend twice the screen height from the center so they reach past the visible
            // edge from anywhere on screen.
            float i1 = (float) (x + screenSize * 2 * Math.cos(a));
            float i2 = (float) (y + screenSize * 2 * Math.sin(a));
            if (adjust) {
                canvas.drawLine(x, y, i1, i2, GuideLines.shadowPaint);
            }
            canvas.drawLine(x, y, i1, i2, GuideLines.paint);


            //second line
            a = i * slice + slice / 2 + fangle + rotationInRadians;
            i1 = (float) (x + screenSize * 2 * Math.cos(a));
            i2 = (float) (y + screenSize * 2 * Math.sin(a));
            if (adjust) {
                canvas.drawLine(x, y, i1, i2, GuideLines.shadowPaint);
            }
            canvas.drawLine(x, y, i1, i2, GuideLines.paint);
        }
        if (adjust) {
            drawControl(canvas, moveDrawable, x, y, touchCase == MOVE);

            // The knob positions are in world space and need the same two mappings as the center
            // before drawing.
            Point pivotPoint = getRotateControl();
            pivotPoint.transform(Camera.globalMatrix);
            pivotPoint.transform(Camera.getMatrix());
            drawControl(canvas, rotateDrawable, pivotPoint.x, pivotPoint.y, touchCase == ROTATE);

            Point lock = getLockControl();
            lock.transform(Camera.globalMatrix);
            lock.transform(Camera.getMatrix());
            drawControl(canvas, lockDrawable, lock.x, lock.y, touchCase == LOCK);
        }
    }

    /**
     * Maps the center and a reference point 10000 units to its right through m. The angle of the
     * mapped pair is added to the guide angle: a pure translation keeps the pair horizontal and
     * adds nothing, while a rotation adds its own angle.
     */
    public void transform(Matrix m) {
        float[] array = new float[4];
        array[0] = px;
        array[1] = py;
        array[2] = px + 10000;
        array[3] = py;

        m.mapPoints(array);

        px = array[0];
        py = array[1];
        angle += Line.angle(px, py, array[2], array[3]);
    }

    public int close(float x, float y) {
        float size = getTouchSize();
        // With adjust off, only the center is hittable, which is what lets onLongpress re-enable
        // editing. Otherwise the move, rotate and lock knobs are tested in that order.
        if (!adjust) {
            if (Line.length(x, y, px, py) < size) return MOVE;
            else return NONE;
        }
        Point rotate = getRotateControl();
        Point lock = getLockControl();
        if (Line.length(x, y, px, py) < size) return MOVE;
        else if (Line.length(x, y, rotate.x, rotate.y) < size) return ROTATE;
        else if (Line.length(x, y, lock.x, lock.y) < size) return LOCK;
        return NONE;
    }

    /**
     * Copies the geometry only; touch state and adjust mode start from their defaults.
     */
    public Sym copy() {
        return new SymKaleido(px, py, planes, angle);
    }

    /**
     * Rotates the point by minus the guide angle about the center, then divides its absolute angle
     * in degrees by the half-wedge size. Example with planes = 4: half-wedges are 45°, so a point
     * at 100° gives 2, and taking the absolute value gives a point at -100° the same index.
     */
    public int getClippingPlane(float x, float y) {
        Matrix m = new Matrix();
        m.setRotate((float) -Math.toDegrees(angle), px, py);
        Point point = new Point(x, y);
        point.transform(m);
        float mx = point.x, my = point.y;
        Line line = new Line(px, py, mx, my);
        float a = (float) (Math.abs(Math.toDegrees(line.getAngle())) % 360);
        return (int) (a / Math.toDegrees((float) (Math.PI * 2f / (planes * 2f))));
    }

    @Override
    public JSONObject getJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        JSONArray center = new JSONArray();
        center.put(px);
        center.put(py);

        // The type number matches getType; data holds the center as [x, y].
        jsonObject.put("type", 5);
        jsonObject.put("data", center);
        jsonObject.put("planes", planes);
        jsonObject.put("angle", angle);

        return jsonObject;
    }

    /**
     * Hands Line.project the center, four touch sizes and the guide angle, so the knob's world
     * distance scales with zoom.
     */
    public Point getRotateControl() {
        return Line.project(new Point(px, py), getTouchSize() * 4f, angle);
    }

    /**
     * Uses three touch sizes and the guide angle plus a quarter turn.
     */
    public Point getLockControl() {
        return Line.project(new Point(px, py), getTouchSize() * 3f, (float) (angle + Math.PI / 2));
    }

    @Override
    public Point getCenterPoint() {
        float x, y;
        x = px;
        y = py;
        return new Point(x, y);
    }

    @Override
    public float getAngle() {
        return (float) Math.toDegrees(angle);
    }

    @Override
    public void bindSettings(Activity activity, View settingsView, View.OnClickListener onClickListener) {
        TextView planesText = settingsView.findViewById(R.id.planes_seek_value);
        CustomSeekBar planesSeekBar = settingsView.findViewById(R.id.planes_seek);
        // A maximum of 8 with an offset of 2 allows 2 to 10 planes.
        planesSeekBar.setMax(8);
        UIManager.setSliderControl(activity, planesSeekBar, new UI.OnDisplayProgressValue() {
            @Override
            public String getDisplayValue(float value) {
                // slider progress 0 shows as 2 planes
                return "" + (int) (value + 2);
            }
        }, new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Updates planes immediately, so the next draw or getMatrices call uses the new
                // count.
                planes = progress + 2;
                planesText.setText("" + planes);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The listener is told only when the drag ends, with the seek bar as the clicked
                // view.
                if (onClickListener != null) {
                    onClickListener.onClick(seekBar);
                }
            }
        });
        // Progress is the plane count minus 2, so the slider opens at the current count.
        planesSeekBar.setProgress(planes - 2);
        planesText.setText("" + planes);

        // Only the fan rows are hidden here; unlike the base version, the plane rows stay visible.
        View fanRow = settingsView.findViewById(R.id.fan_seek_text_row);
        View fanSlider = settingsView.findViewById(R.id.fan_seek_row);
        fanRow.setVisibility(View.GONE);
        fanSlider.setVisibility(View.GONE);
    }
}
