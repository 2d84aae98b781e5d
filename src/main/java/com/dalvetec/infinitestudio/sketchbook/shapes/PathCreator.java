/*
 * Shows a dialog of seek bars that shape a star or polygon, previews it in a 200 by 200 bitmap,
 * and hands the finished path to a listener when Create is pressed. Every parameter lives in
 * static fields, so values survive between openings and show() writes them back into the bars on
 * each call. Each bar's listener updates its field and calls refresh(), which rebuilds the shape,
 * draws the preview and updates the shared static path that Create passes on. Changing the point
 * count also runs updateAster(), which resets the inner reach so inner vertices sit on the
 * straight edges between outer ones.
 */
package com.dalvetec.infinitestudio.sketchbook.shapes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvetec.infinitestudio.R;
import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.PathTracer;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.interpolators.AccelInterpolator;
import com.dalvetec.infinitestudio.interpolators.DecelInterpolator;
import com.dalvetec.infinitestudio.interpolators.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static, so only one set of settings exists at a time, and each call to show()
 * points imageView at the newest dialog's view.
 */
public class PathCreator {

    /**
     * Curves that map the point-count bar to a point count and back; see the points listener and
     * the setProgress call after it.
     */
    static Interpolator accel = new AccelInterpolator(1.0F);
    static Interpolator decel = new DecelInterpolator(1.0F);
    private static ImageView imageView;
    /**
     * Shape handed to the listener on Create; refresh() updates it through set instead of
     * assigning a new object, so the listener always receives this same instance.
     */
    private static PathTracer path = new PathTracer();
    private static Context context;
    /**
     * Number of outer vertices, set from the points bar as an interpolated value plus 3.
     */
    private static int points = 4;
    /**
     * Fraction of the 100-pixel radius by which inner vertices are pulled in: 0 puts them on the
     * outer circle, 1 at the centre.
     */
    private static float aster = 0;
    /**
     * Extra angle in radians added only to inner vertices, twisting them against the outer ones.
     */
    private static float spin = 0;
    /**
     * Axis scale inputs in 0..1; refresh() scales the larger of stretch and squash to 1 and
     * shrinks the other by their difference.
     */
    private static float stretch = 1.0F;
    private static float squash = 1.0F;
    private static float skewX = 0;
    private static float skewY = 0;
    /**
     * Full turn, split evenly among the points to give the angle between outer vertices.
     */
    private static float sweepAngle = (float) (Math.PI * 2.0F);
    /**
     * Whole-shape rotation in degrees, applied through the matrix in refresh().
     */
    private static int rotate = 0;
    /**
     * Pixel distances that shorten the straight part of each edge before the corner curve; when
     * both are 0, refresh() draws straight edges only.
     */
    private static int outerSmooth = 0;
    private static int innerSmooth = 0;
    static boolean invert = true;
    private static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * imageView is looked up before any bar's setProgress call, since those calls can fire
     * listeners that run refresh(), which draws into imageView. Each bar is labelled with the
     * stored value, given its listener, then set to the stored value, so reopening shows the last
     * settings.
     */
    public static void show(Activity activity, final OnPathCreatedListener listener) {
        context = activity.getBaseContext();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        final RelativeLayout layout = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.path_creator, null);
        builder.setView(layout);

        builder.setCancelable(true);

        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });

        builder.setCancelable(true);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);

        imageView = (ImageView) layout.findViewById(R.id.path_imageview);

        final TextView asterVal = (TextView) layout.findViewById(R.id.aster_value);
        asterVal.setText("" + aster);

        final SeekBar asterSeek = (SeekBar) layout.findViewById(R.id.aster_seek);
        asterSeek.setMax(100);
        asterSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Bar steps of 1 give aster in hundredths, 0.00 to 1.00.
                aster = progress / 100.0f;
                asterVal.setText("" + aster);
                refresh();
            }
        });
        // Replaces any aster kept from an earlier opening with the value for the current count;
        // setting the bar then runs the listener above, which truncates it to hundredths (0.2929
        // becomes 0.29 for 4 points).
        updateAster();
        asterSeek.setProgress((int) (aster * 100.0f));

        final TextView pointsVal = (TextView) layout.findViewById(R.id.points_value);
        pointsVal.setText("" + points);
        final SeekBar pointsSeek = (SeekBar) layout.findViewById(R.id.points_seek);
        pointsSeek.setMax(72);
        pointsSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Adds 3 to the curve's output, so a curve result of 0 still gives a triangle.
                points = (int) (accel.interpolate(72, progress, 72)) + 3;
                pointsVal.setText("" + points);
                // A new count changes the angle between vertices, so aster is recomputed and
                // pushed to its bar; that bar's listener can run refresh() too, so the preview may
                // redraw twice.
                updateAster();
                asterSeek.setProgress((int) (aster * 100.0f));
                refresh();
            }
        });
        // Subtracts the same 3 and runs the decelerating curve, rounded up so that the
        // accelerating curve in the listener gives back the stored point count.
        pointsSeek.setProgress((int) Math.ceil(decel.interpolate(72, points - 3, 72)));

        final TextView spinVal = (TextView) layout.findViewById(R.id.spin_value);
        spinVal.setText("" + spin);
        final SeekBar spinSeek = (SeekBar) layout.findViewById(R.id.spin_seek);
        spinSeek.setMax(360);
        spinSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar works in whole degrees; the field holds radians for refresh(), and the
                // label converts back to degrees.
                spin = (float) Math.toRadians(progress);
                spinVal.setText("" + (float) Math.toDegrees(spin));
                refresh();
            }
        });
        spinSeek.setProgress((int) Math.toDegrees(spin));

        final TextView outerSmoothVal = (TextView) layout.findViewById(R.id.outer_smooth_value);
        outerSmoothVal.setText("" + outerSmooth);
        final SeekBar outerSmoothSeek = (SeekBar) layout.findViewById(R.id.outer_smooth_seek);
        outerSmoothSeek.setMax(100);
        outerSmoothSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Smoothing stays as the raw bar value and is used as a pixel distance in
                // refresh().
                outerSmooth = progress;
                outerSmoothVal.setText("" + outerSmooth);
                refresh();
            }
        });
        outerSmoothSeek.setProgress(outerSmooth);

        final TextView innerSmoothVal = (TextView) layout.findViewById(R.id.inner_smooth_value);
        innerSmoothVal.setText("" + innerSmooth);
        final SeekBar innerSmoothSeek = (SeekBar) layout.findViewById(R.id.inner_smooth_seek);
        innerSmoothSeek.setMax(100);
        innerSmoothSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                innerSmooth = progress;
                innerSmoothVal.setText("" + innerSmooth);
                refresh();
            }
        });
        innerSmoothSeek.setProgress(innerSmooth);


        final TextView stretchVal = (TextView) layout.findViewById(R.id.stretch_value);
        stretchVal.setText("" + stretch);
        final SeekBar stretchSeek = (SeekBar) layout.findViewById(R.id.stretch_seek);
        stretchSeek.setMax(100);
        stretchSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Stretch and squash run 0.00 to 1.00 in hundredths; the default 1.0 puts the bar
                // at 100.
                stretch = progress / 100.0F;
                stretchVal.setText("" + stretch);
                refresh();
            }
        });
        stretchSeek.setProgress((int) (stretch * 100.0F));

        final TextView squashVal = (TextView) layout.findViewById(R.id.squash_value);
        squashVal.setText("" + squash);
        final SeekBar squashSeek = (SeekBar) layout.findViewById(R.id.squash_seek);
        squashSeek.setMax(100);
        squashSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                squash = progress / 100.0F;
                squashVal.setText("" + squash);
                refresh();
            }
        });
        squashSeek.setProgress((int) (squash * 100.0F));

        final TextView skewXVal = (TextView) layout.findViewById(R.id.skew_x_value);
        skewXVal.setText("" + skewX);
        final SeekBar skewXSeek = (SeekBar) layout.findViewById(R.id.skew_x_seek);
        skewXSeek.setMax(100);
        skewXSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Skew values run 0.00 to 1.00; refresh() passes them to the matrix skew and also
                // uses the larger of the two to shrink both scale factors.
                skewX = progress / 100.0F;
                skewXVal.setText("" + skewX);
                refresh();
            }
        });
        skewXSeek.setProgress((int) (skewX * 100.0F));

        final TextView skewYVal = (TextView) layout.findViewById(R.id.skew_y_value);
        skewYVal.setText("" + skewY);
        final SeekBar skewYSeek = (SeekBar) layout.findViewById(R.id.skew_y_seek);
        skewYSeek.setMax(100);
        skewYSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                skewY = progress / 100.0F;
                skewYVal.setText("" + skewY);
                refresh();
            }
        });
        skewYSeek.setProgress((int) (skewY * 100.0F));

        final TextView rotateVal = (TextView) layout.findViewById(R.id.rotate_value);
        rotateVal.setText("" + rotate);
        final SeekBar rotateSeek = (SeekBar) layout.findViewById(R.id.rotate_seek);
        rotateSeek.setMax(360);
        rotateSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Rotate stays in degrees, as Matrix.setRotate expects.
                rotate = progress;
                rotateVal.setText("" + rotate);
                refresh();
            }
        });
        rotateSeek.setProgress(rotate);

        builder.setPositiveButton("Create", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Passes the shared static path as it stood after the last refresh().
                listener.pathCreated(path);
                dialog.dismiss();
            }

        });

        builder.show();

    }

    /**
     * Outer vertices sit at radius 100 and inner ones at the aster-reduced radius, half a step
     * plus spin further round, alternating; the shape is built around the origin, transformed,
     * then drawn centred in a fresh bitmap.
     */
    private static void refresh() {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // With 4 points angleInc is pi/2, so outer vertices fall at 0, 90, 180 and 270 degrees and
        // inner ones at 45, 135, 225 and 315 plus spin.
        float angleInc = sweepAngle / points;
        float length = 100;
        // With aster 0.29 the inner radius is 71, near the 70.7 at which a square's inner points
        // lie on its edges.
        float asterLength = (1.0F - aster) * length;
        float startSpin = angleInc / 2.0F + spin;
        // This local hides the static field, which is why the result is written back as
        // PathCreator.path below.
        PathTracer path = new PathTracer();
        // Points are built around the origin; the canvas is translated to the bitmap center below
        if (outerSmooth == 0 && innerSmooth == 0) {
            path.moveTo((int) (length * Math.cos(0 * angleInc)), (int) (length * Math.sin(0 * angleInc)));
            // Odd i gives inner vertex i/2 and even i outer vertex i/2; the last step, i =
            // 2*points, lands on outer vertex 'points' at a full turn, back on the start point.
            // Coordinates are truncated to whole pixels.
            for (int i = 1; i < points * 2 + 1; i++) {
                if (i % 2 != 0)
                    path.lineTo((int) (asterLength * Math.cos(((int) (i / 2)) * angleInc + startSpin)), (int) (asterLength * Math.sin(((int) (i / 2)) * angleInc + startSpin)));
                else
                    path.lineTo((int) (length * Math.cos(((int) (i / 2)) * angleInc)), (int) (length * Math.sin(((int) (i / 2)) * angleInc)));
            }
            path.close();
        } else {
            // Same alternating vertices, starting at inner vertex 0 and ending at outer vertex
            // 'points', which truncates to the same pixel as outer vertex 0, so the list holds
            // each of the 2*points corners once.
            List<Point> points2 = new ArrayList<Point>();
            for (int i = 1; i < points * 2 + 1; i++) {
                if (i % 2 != 0)
                    points2.add(new Point((int) (asterLength * Math.cos(((int) (i / 2)) * angleInc + startSpin)), (int) (asterLength * Math.sin(((int) (i / 2)) * angleInc + startSpin))));
                else
                    points2.add(new Point((int) (length * Math.cos(((int) (i / 2)) * angleInc)), (int) (length * Math.sin(((int) (i / 2)) * angleInc))));
            }
            for (int i = 0; i < points2.size(); i++) {
                float smoothing;
                // Even indices are inner vertices and odd ones outer, matching the order the list
                // was filled.
                if (i % 2 == 0)
                    smoothing = innerSmooth;
                else
                    smoothing = outerSmooth;
                Point current = points2.get(i);
                Point prev = null;
                // Neighbours wrap around the list ends so the first and last corners are smoothed
                // like the rest.
                if (i == 0)
                    prev = points2.get(points2.size() - 1);
                else
                    prev = points2.get(i - 1);
                Point next = null;
                if (i == points2.size() - 1)
                    next = points2.get(0);
                else
                    next = points2.get(i + 1);
                Point center = new Line(prev, current).getCenter();
                // Only the first corner moves; each later corner continues from the edge centre
                // where the previous iteration ended.
                if (i == 0)
                    path.moveTo(center.x, center.y);
                Line line = new Line(prev, current);
                // Half the edge less the smoothing, clamped at 0: an edge of 60 with smoothing 10
                // gives 20, while smoothing 40 gives 0 and the curve starts right at the edge
                // centre.
                float mag = line.getLength() / 2.0F;
                mag -= smoothing;
                if (mag < 0) mag = 0;
                float angle2 = line.getAngle();
                path.lineTo((float) (center.x + mag * Math.cos(angle2)), (float) (center.y + mag * Math.sin(angle2)));

                float x1 = current.x;
                float y1 = current.y;

                center = new Line(next, current).getCenter();
                line = new Line(next, current);
                mag = line.getLength() / 2.0F;
                mag -= smoothing;
                if (mag < 0) mag = 0;
                angle2 = line.getAngle();

                // The vertex is the curve's control point; the following lineTo ends on the centre
                // of the next edge, where the next corner begins.
                path.quadTo(x1, y1, (float) (center.x + mag * Math.cos(angle2)), (float) (center.y + mag * Math.sin(angle2)));
                path.lineTo(center.x, center.y);
            }
            path.close();
        }

        Matrix matrix = new Matrix();
        matrix.setRotate(rotate);
        // The larger skew also shrinks both scale factors by a quarter of itself.
        float calcSkew = skewX > skewY ? skewX : skewY;
        // Squash 0.6 with stretch 1.0 gives x 0.6 and y 1.0; squash 0.3 with stretch 0.5 gives x
        // 0.8 and y 1.0. Adding skewX 0.4 to the first case takes both down by 0.1, to x 0.5 and y
        // 0.9.
        float maxDistort = squash > stretch ? squash : stretch;
        float invDistort = 1 - maxDistort;
        float sx = invDistort + squash;
        float sy = invDistort + stretch - calcSkew / 4.0F;
        // Post calls apply after the rotation, so the order is rotate, skew, scale, all about the
        // origin, which is the shape's centre.
        matrix.postSkew(skewX, skewY);
        matrix.postScale(sx - calcSkew / 4.0F, sy);
        path.transform(matrix);

        // Only the canvas moves, so the stored path stays centred on the origin.
        canvas.translate(length, length);
        canvas.drawPath(path, paint);

        PathCreator.path.set(path);

        imageView.setImageBitmap(bitmap);
    }

    // Sets aster so the inner points lie on the straight edge between neighbouring outer points
    private static void updateAster() {
        // Finds where the straight edge between outer vertices 0 and 1 crosses the first inner
        // vertex's direction, and stores the fraction of the radius left over as aster;
        // coordinates are offset by 100 so the centre is (100,100).
        float angleInc = sweepAngle / points;
        float length = 100;
        float startSpin = angleInc / 2.0F + spin;
        Line inter = new Line(length, length, (int) (length * Math.cos(startSpin) + length + 0 * angleInc), (int) (length * Math.sin(startSpin) + length + 0 * angleInc));
        Point point = inter.intersectsAt(new Line((int) (length * Math.cos(0 * angleInc) + length), (int) (length * Math.sin(0 * angleInc) + length), (int) (length * Math.cos(0 + 1 * angleInc) + length), (int) (length + length * Math.sin(0 + 1 * angleInc))));
        // For 4 points and no spin, the ray from (100,100) to (170,170) meets the edge from
        // (200,100) to (100,200) at (150,150), 70.7 away, so aster is 1 - 0.707 = 0.293. A null
        // result sets aster to 0, leaving inner vertices on the outer circle.
        if (point != null) {
            aster = 1.0F - (new Line(length, length, point.x, point.y).getLength() / length);
        } else
            aster = 0;
    }

    /**
     * Callback for the Create button; it receives the shared static PathTracer instance, centred
     * on the origin, not a new object.
     */
    public interface OnPathCreatedListener {
        public void pathCreated(PathTracer path);
    }

}
