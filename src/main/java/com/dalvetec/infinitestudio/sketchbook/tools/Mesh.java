/*
 * Holds a grid of vertices that can be read out as points, displaced, and drawn with
 * Canvas.drawBitmapMesh to warp a bitmap. Vertex positions are stored interleaved as x,y in verts,
 * while origs keeps the rest grid so reset can undo any displacement. MeshTool reads the points,
 * edits them, writes them back with setFromPoints, draws, then resets.
 */
package com.dalvetec.infinitestudio.sketchbook.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.utils.Debugger;

import java.util.ArrayList;
import java.util.List;

public class Mesh {

    Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Builds (columns+1)×(rows+1) evenly spaced vertices, row by row; for example, a 200×200 mesh
     * with 20×20 cells has 441 vertices 10 px apart, stored in 882 floats.
     */
    public Mesh(int width, int height, int horizontalRes, int verticalRes) {
        gridPaint.setColor(Color.LTGRAY);
        this.width = width;
        this.height = height;
        this.columns = horizontalRes;
        this.rows = verticalRes;
        // Counts vertices, not cells, because drawBitmapMesh needs (meshWidth+1)*(meshHeight+1)
        // points.
        count = (columns + 1) * (rows + 1);
        int offset = 0;
        verts = new float[count * 2];
        origs = new float[count * 2];
        for(int i = 0; i <= verticalRes; i++) {
            float fy = (float) height * i / verticalRes;
            for(int j = 0; j <= horizontalRes; j++) {
                float fx = (float) width * j / horizontalRes;
                setXY(verts, offset, fx, fy);
                setXY(origs, offset, fx, fy);
                offset += 1;
            }
        }
        // Field initializers run before this body, so matrix and inverse already exist here.
        matrix.invert(inverse);
        vertOffset = 0;
        colors = null;
        colorOffset = 0;
    }

    int width, height;
    int columns, rows;
    int count;
    float[] verts;
    float[] origs;
    int vertOffset;
    int[] colors;
    int colorOffset;

    /**
     * colors stays null until this runs; drawBitmapMesh accepts null colors, but setColor throws
     * NullPointerException before this call.
     */
    public void prepareColors() {
        colors = new int[count];
    }

    /**
     * Writes the points in list order from vertex 0; a shorter list leaves the remaining vertices
     * unchanged, and a longer one overruns the array.
     */
    public void setFromPoints(List<Point> points) {
        int offset = 0;
        for(Point point : points) {
            setXY(verts, offset, point.x, point.y);
            offset++;
        }
    }

    /**
     * Returns new Point copies, so editing them leaves the mesh unchanged until setFromPoints is
     * called.
     */
    public List<Point> getPoints() {
        List<Point> points = new ArrayList<Point>();
        for(int i = 0; i < verts.length - 1; i += 2) {
            points.add(new Point(verts[i], verts[i + 1]));
        }
        return points;
    }

    public void setVertex(int index, float x, float y) {
        setXY(verts, index, x, y);
    }

    public void setColor(int index, int color) {
        colors[index] = color;
    }

    /**
     * Index counts vertices, so vertex i occupies floats 2i and 2i+1.
     */
    private void setXY(float[] array, int index, float x, float y) {
        array[index * 2 + 0] = x;
        array[index * 2 + 1] = y;
    }

    private final Matrix matrix = new Matrix();

    private final Matrix inverse = new Matrix();

    public boolean drawGrid = false;

    public void toggleGrid() {
        drawGrid = !drawGrid;
    }

    public void draw(Canvas canvas, Bitmap bitmap, Paint paint) {
        Debugger.print("Mesh: " + columns + ", " + rows + ", " + verts.length + ", " + (colors != null ? colors.length : 0));
        canvas.drawBitmapMesh(bitmap, columns, rows, verts, vertOffset, colors, colorOffset, paint);
        if(drawGrid) {
            drawGrid(canvas);
        }
    }

    public void drawGrid(Canvas canvas) {
        for(int y = 0; y < rows; y++) {
            for(int x = 0; x < columns; x++) {
                // Offset here is based on the columns+1 vertices stored per row.
                int o = (y * (columns + 1) * 2) + x * 2;
                // Top edge: o+2 is the vertex to the right.
                canvas.drawLine(verts[o], verts[o + 1], verts[o + 2], verts[o + 3], gridPaint);
                // Left edge: adding columns*2 to o+2 skips a full row of columns+1 vertices,
                // reaching the vertex below.
                canvas.drawLine(verts[o], verts[o + 1], verts[o + 2 + columns * 2], verts[o + 3 + columns * 2], gridPaint);
            }
        }
    }

    /**
     * Restores every vertex to its rest position from origs.
     */
    public void reset() {
        for(int i = 0; i< origs.length;i++) {
            if(i < verts.length) verts[i] = origs[i];
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRows() {
        return rows;
    }

    public int getColumns() {
        return columns;
    }

    /**
     * Returns the live array, so writes to it change the mesh directly.
     */
    public float[] getVertices() {
        return verts;
    }

    /**
     * Maps all vertices in place through the given matrix; origs is untouched, so reset still
     * returns to the rest grid.
     */
    public void transform(Matrix matrix) {
        matrix.mapPoints(verts);
    }

}
