/*
 * Carries x and y in place: transform maps them through a Matrix, and save and load move them as
 * eight bytes, x first.
 */
package com.dalvetec.infinitestudio.geometry;

import android.graphics.Matrix;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * A mutable 2-D point. Callers read and write x and y directly, and PathTracer matches points by
 * identity, so a copy never stands in for the original.
 */
public class Point {

    public float x;
    public float y;

    public Point() {
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Maps this point through the matrix in place.
     */
    public void transform(Matrix matrix) {
        // mapPoints works on arrays, so the pair passes through a two-element one.
        float[] pts = new float[]{x, y};
        matrix.mapPoints(pts);
        x = pts[0];
        y = pts[1];
    }

    public Point copy() {
        return new Point(x, y);
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void set(Point p) {
        this.x = p.x;
        this.y = p.y;
    }

    /**
     * Writes x then y as 4-byte big-endian floats, the layout load reads back.
     */
    public void save(FileOutputStream out) throws IOException {
        // ByteBuffer writes big-endian by default.
        out.write(ByteBuffer.allocate(4).putFloat(x).array());
        out.write(ByteBuffer.allocate(4).putFloat(y).array());
    }

    /**
     * Reads x then y as written by save. The buffer is PathTracer's reused 4-byte buffer: it must
     * be at position 0 and is rewound after each put and each get, as PathTracer.load does.
     */
    public void load(InputStream in, ByteBuffer buffer) throws IOException {
        x = readFloat(in, buffer);
        y = readFloat(in, buffer);
    }

    private static float readFloat(InputStream in, ByteBuffer buffer) throws IOException {
        for (int i = 0; i < 4; i++) {
            // read returns -1 at the end of the stream, which is stored as the byte 0xFF, so a
            // short stream raises no exception here.
            buffer.put((byte) in.read());
        }
        // The first rewind lets getFloat read the four bytes just put; the second leaves position
        // 0 for the next put.
        buffer.rewind();
        float f = buffer.getFloat();
        buffer.rewind();
        return f;
    }
}
