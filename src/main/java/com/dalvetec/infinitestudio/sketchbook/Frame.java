/*
 * Subclasses supply both halves of a frame's life: drawing onto an Android Canvas, and reading
 * their own saved state from a stream, given the file's version number.
 */
package com.dalvetec.infinitestudio.sketchbook;

import android.graphics.Canvas;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Base of the things a sketchbook stacks and draws, such as Layer. id names the frame in saved
 * projects.
 */
public abstract class Frame {
    public int id;

    // draw this frame on the passed canvas
    public abstract void draw(Canvas canvas);

    /**
     * Reads a frame saved in the given file version; buffer is a reused 4-byte buffer.
     */
    public abstract void load(InputStream stream, int fileVersion, ByteBuffer buffer);
}
