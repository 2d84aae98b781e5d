/*
 * Warps the current layer like a liquify brush: each move cuts a square patch around the previous
 * touch out of the stroke bitmap, distorts it through a Mesh, and pastes it back. init must run
 * first, to store the camera matrices and copy the layer into the stroke bitmap. onDown sizes the
 * mesh and picks weighted vertices near its centre; onMove applies the enabled bloat, swirl,
 * ripple and move effects, then redraws. All state is static and shared between calls, and the
 * mesh is reset after each move so every step warps from an even grid.
 */
package com.dalvetec.infinitestudio.sketchbook.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.interpolators.AccelInterpolator;
import com.dalvetec.infinitestudio.interpolators.DecelInterpolator;
import com.dalvetec.infinitestudio.interpolators.Interpolator;
import com.dalvetec.infinitestudio.interpolators.LinearInterpolator;
import com.dalvetec.infinitestudio.sketchbook.BitmapManager;
import com.dalvetec.infinitestudio.sketchbook.Pressure;
import com.dalvetec.infinitestudio.utils.UsefulMethods;

import java.util.ArrayList;
import java.util.List;

public class MeshTool {

    /**
     * Side length in bitmap pixels of the square patch and mesh, recomputed from radius on each
     * onDown.
     */
    public static int SIZE = 512;
    /**
     * Number of mesh cells per side; onDown keeps SIZE a multiple of it.
     */
    public static final int QUALITY = 20;

    static RectF maxRect = new RectF();
    static Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    static Paint cursor = new Paint(Paint.ANTI_ALIAS_FLAG);
    static boolean set = true;


    /**
     * matrix draws the stroke bitmap on screen, and reverseMatrix maps touch points back into
     * bitmap coordinates.
     */
    private static Matrix matrix, reverseMatrix;

    private static Mesh mesh;

    public static void init(RectF rawSize, Matrix matrix, Matrix reverseMatrix) {
        filter.setFilterBitmap(true);

        maxRect.set(rawSize);

        init();

        cursor.setColor(Color.LTGRAY);
        cursor.setStyle(Paint.Style.STROKE);
        cursor.setDither(true);
        cursor.setStrokeJoin(Paint.Join.ROUND);
        cursor.setStrokeCap(Paint.Cap.ROUND);
        cursor.setStrokeWidth(2f);
        cursor.setShadowLayer(2f, 1, 1, Color.DKGRAY);

        stroke.setStyle(Paint.Style.STROKE);
        stroke.setColor(Color.BLACK);
        stroke.setStrokeWidth(2f);
        stroke.setAlpha(200);
        set = true;
        MeshTool.matrix = matrix;
        MeshTool.reverseMatrix = reverseMatrix;

        // Clears the stroke bitmap and copies the current layer into it, so warping works on this
        // copy until apply.
        BitmapManager.getCurrentStrokeBitmap().eraseColor(0);
        BitmapManager.getCurrentStrokeCanvas().drawBitmap(BitmapManager.getCurrentLayerBitmap(), 0, 0, null);
    }

    private static void init() {
        int number = QUALITY;
        mesh = new Mesh(SIZE, SIZE, number, number);
        vertices = mesh.getPoints();
    }

    public static void draw(Canvas canvas) {
        // The outline rectangle is drawn without the matrix, in the target canvas's own
        // coordinates.
        canvas.drawBitmap(BitmapManager.getCurrentStrokeBitmap(), matrix, null);
        canvas.drawRect(maxRect, stroke);
    }


    /**
     * Mesh-local vertex points; MagneticPoint wraps these same objects, so moving one edits this
     * list directly.
     */
    static List<Point> vertices = new ArrayList<Point>();
    /**
     * Previous touch position in bitmap coordinates, used as the patch centre and as the origin of
     * the move delta.
     */
    private static float downX, downY;

    private static Paint filter = new Paint();

    public static float moveIntensity = 1;
    public static float bloatIntensity = 0.5f;
    public static float swirlIntensity = 0.5f;
    public static float rippleIntensity = 0;
    public static boolean mix = true;
    public static boolean pressureEffectsIntensity = true;
    public static boolean pressureEffectsSize = true;
    /**
     * Falloff shape for getCurve: 0 is linear, a positive value accelerates, and a negative value
     * decelerates with its absolute value.
     */
    public static float curve = 1.5f;
    public static boolean move = true;
    public static boolean bloat = true;
    public static boolean swirl = true;
    public static boolean ripple = true;
    /**
     * Brush radius; onDown sets SIZE to four times this value.
     */
    public static float radius = 50;

    private static List<MagneticPoint> activePoints;

    /**
     * Pairs a mesh vertex with a weight, so every displacement is scaled by how close the vertex
     * lies to the brush centre.
     */
    private static class MagneticPoint {

        Point point;
        private float influence;

        public MagneticPoint(Point point, float influence) {
            this.point = point;
            this.influence = influence;
        }

        public void move(float x, float y) {
            point.x += influence * x;
            point.y += influence * y;
        }

    }

    public static void onDown(float x, float y) {
        int oldSize = SIZE;
        // Example: radius 50 gives 200, already a multiple of 20; radius 52 gives 208, rounded
        // down to 200; radius 3 gives 12, raised to 20.
        SIZE = (int) ((radius) * 4);
        if(SIZE < QUALITY) SIZE = QUALITY;
        SIZE = SIZE / QUALITY * QUALITY;
        if(SIZE < 5) SIZE = 5;
        // The mesh is rebuilt only when the size changes, since grid spacing depends on SIZE.
        if(oldSize != SIZE) init();
        Point point = new Point(x, y);
        point.transform(reverseMatrix);
        // SIZE/2, SIZE/2 is the middle of the mesh in its own coordinates, not a position on the
        // canvas.
        activePoints = getNeighboringPoints(SIZE / 2, SIZE / 2);
        Point point2 = new Point(x, y);
        point2.transform(reverseMatrix);
        downX = point.x;
        downY = point.y;
    }

    public static void onMove(float x, float y) {
        Point point = new Point(x, y);
        point.transform(reverseMatrix);
        // Delta since the previous event in bitmap coordinates; downX and downY advance at the end
        // of each call.
        float dx = (point.x - downX);
        float dy = (point.y - downY);
        // The effects run in this order on the same vertices, each adding its displacement to the
        // ones before.
        if(bloat) bloat(SIZE / 2, SIZE / 2);
        if(swirl) swirl(SIZE / 2, SIZE / 2);
        if(ripple) ripple(SIZE / 2, SIZE / 2);
        // The delta is scaled by pressure when enabled and by moveIntensity, then by each vertex's
        // influence inside MagneticPoint.move.
        if(move) move(dx * (pressureEffectsIntensity ? Pressure.pressure : 1.0f)* moveIntensity, dy * (pressureEffectsIntensity ? Pressure.pressure : 1.0f)* moveIntensity);

        // Square patch SIZE pixels on a side, centred on the previous touch position.
        RectF expanded = new RectF(downX - SIZE / 2, downY - SIZE / 2, downX + SIZE / 2, downY + SIZE / 2);
        Bitmap brush = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas brushCanvas = new Canvas(brush);
        Bitmap smallSource = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas smallSourceCanvas = new Canvas(smallSource);

        mesh.setFromPoints(vertices);

        Paint eraser = new Paint();
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        brush.eraseColor(0);

        // Shifts the stroke bitmap so the previous touch lands at the patch centre, copying that
        // area into smallSource.
        smallSourceCanvas.drawBitmap(BitmapManager.getCurrentStrokeBitmap(), - downX + SIZE / 2, - downY + SIZE / 2, filter);
        // Warps the patch into brush; with mix on, the filtering paint smooths the sampled bitmap.
        mesh.draw(brushCanvas, smallSource, mix ? filter : null);

        // The patch area is cleared first, so old pixels do not show through transparent parts of
        // the warped patch.
        BitmapManager.getCurrentStrokeCanvas().drawRect(expanded, eraser);
        BitmapManager.getCurrentStrokeCanvas().drawBitmap(brush, downX - SIZE / 2, downY - SIZE / 2, null);

        downX = point.x;
        downY = point.y;
        // Restores the rest grid and a fresh influence list, so the next move starts from
        // undistorted vertices.
        mesh.reset();
        vertices = mesh.getPoints();
        activePoints = getNeighboringPoints(SIZE / 2, SIZE / 2);
    }

    private static void ripple(float x, float y) {
        Point point = new Point(x, y);
        point.transform(reverseMatrix);
        for (MagneticPoint magneticPoint : activePoints) {
            float distance = SIZE / 4;
            // Each vertex moves in a random direction by SIZE/4 × pressure × rippleIntensity ×
            // 0.1, times its influence; with the default rippleIntensity of 0, nothing moves.
            magneticPoint.move((float) (distance * (pressureEffectsIntensity ? Pressure.pressure : 1.0f) * rippleIntensity * 0.1f * Math.cos(Math.random() * Math.PI * 2 * 2)), (float) (distance * (pressureEffectsIntensity ? Pressure.pressure : 1.0f) * rippleIntensity * 0.1f * Math.sin(Math.random() * Math.PI * 2 * 2)));
        }
    }

    private static void bloat(float x, float y) {
        Point point = new Point(x, y);
        for(MagneticPoint magneticPoint : activePoints) {
            Line line = new Line(point, magneticPoint.point);
            float distance = SIZE/2;
            // Moves along the line from the centre to the vertex by SIZE/2 × pressure ×
            // (bloatIntensity − 0.5) × 0.1. At 0.5 nothing moves, and the sign flips on either
            // side; for example, SIZE 200 with intensity 1 gives 5 px before influence.
            magneticPoint.move((float) (distance * (pressureEffectsIntensity ? Pressure.pressure : 1.0f) * (bloatIntensity - 0.5f) * 0.1f * Math.cos(line.getAngle())), (float) (distance * (pressureEffectsIntensity ? Pressure.pressure : 1.0f) * (bloatIntensity - 0.5f) * 0.1f * Math.sin(line.getAngle())));
        }
    }

    private static void move(float x, float y) {
        for(MagneticPoint magneticPoint : activePoints) {
            magneticPoint.move(x, y);
        }
    }

    private static void swirl(float x, float y) {
        Point point = new Point(x, y);
        for(MagneticPoint magneticPoint : activePoints) {
            Line line = new Line(point, magneticPoint.point);
            // Adding 3π/2 turns the direction perpendicular to the radius, so vertices circle the
            // centre. The magnitude is pressure × 10 × (swirlIntensity − 0.5), for example ±5 px
            // at intensities 1 and 0.
            magneticPoint.move((float) ((pressureEffectsIntensity ? Pressure.pressure : 1.0f) * 10 * (swirlIntensity - 0.5f)
                    * Math.cos(line.getAngle() + 3 * Math.PI / 2)), (float) ((pressureEffectsIntensity ? Pressure.pressure : 1.0f) * 10 * (swirlIntensity - 0.5f)
                    * Math.sin(line.getAngle() + 3 * Math.PI / 2)));
        }
    }

    /**
     * Linear search that returns the first nearest vertex, or null when there are none.
     */
    private static Point getClosestPoint(float x, float y) {
        Point closest = null;
        float distance = 0;
        for(int i = 0; i < vertices.size(); i++) {
            Point point = vertices.get(i);
            float distanceTo = (float) Math.sqrt(Math.pow(x - point.x, 2) + Math.pow(y - point.y, 2));
            if(closest == null || distanceTo < distance) {
                closest = point;
                distance = distanceTo;
            }
        }
        return closest;
    }

    private static List<MagneticPoint> getNeighboringPoints(float x, float y) {
        List<MagneticPoint> points = new ArrayList<MagneticPoint>();
        // The reach shrinks with pressure when pressureEffectsSize is set; for example, SIZE 200
        // and pressure 0.5 give r = 50.
        float r = ((SIZE / 2) * (pressureEffectsSize ? Pressure.pressure : 1.0f));
        RectF region = new RectF(x - r, y - r, x + r, y + r);
        for(Point point : vertices) {
            if(region.contains(point.x, point.y)) {
                float distance = (float) UsefulMethods.dist(x, y, point.x, point.y);
                // Distance over r runs from 0 at the centre to 1 at the edge; vertices in the
                // square's corners beyond r are skipped.
                float influence = distance / r;
                if(influence < 1) {
                    float influence2 = getCurve().interpolate(1.0f, influence, 1.0f);
                    // The weight is 1 minus the curved distance, so vertices near the centre
                    // follow the brush most.
                    points.add(new MagneticPoint(point, 1.0f - influence2));
                }
            }
        }
        return points;
    }

    public static void apply(Matrix matrix) {
        // Copies the stroke bitmap into a new bitmap the size of the layer and makes that the
        // current layer.
        Bitmap temp = Bitmap.createBitmap(BitmapManager.getCurrentLayerBitmap().getWidth(), BitmapManager.getCurrentLayerBitmap().getHeight(), Bitmap.Config.ARGB_8888);
        Canvas tCanvas = new Canvas(temp);
        tCanvas.drawBitmap(BitmapManager.getCurrentStrokeBitmap(), 0, 0, null);
        BitmapManager.setCurrentLayerBitmap(temp);
    }

    public static Interpolator getCurve() {
        if(curve == 0) return new LinearInterpolator();
        else if(curve < 0) return new DecelInterpolator(Math.abs(curve));
        else return new AccelInterpolator(curve);
    }

    /**
     * Mirror of getCurve, with accelerating and decelerating swapped.
     */
    public static Interpolator getReverseCurve() {
        if(curve == 0) return new LinearInterpolator();
        else if(curve < 0) return new AccelInterpolator(Math.abs(curve));
        else return new DecelInterpolator(curve);
    }

    public static void onUp() {

    }

}
