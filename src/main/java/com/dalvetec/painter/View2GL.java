/*
 * Turns ordinary Canvas drawing into a GL texture. The constructor, which must run with a current
 * GL context, creates an external OES texture, wraps it in a SurfaceTexture sized to the given
 * width and height, and makes a Surface over that. Each frame the caller brackets Canvas drawing
 * with onDrawViewBegin and onDrawViewEnd, then calls onDrawFrame on the GL thread to latch the
 * posted image into the texture; releaseSurface frees all three.
 */
package com.dalvetec.painter;

import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import javax.microedition.khronos.opengles.GL10;

/**
 * A Canvas whose drawing ends up in a GL texture: the canvas is locked from a Surface that feeds a
 * SurfaceTexture bound to an external (OES) texture. Runs on the GL thread.
 */
public class View2GL {

    private int textureWidth;
    private int textureHeight;
    private int glSurfaceTexture;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private Canvas surfaceCanvas;

    public View2GL(GL10 gl, int width, int height) {
        textureWidth = width;
        textureHeight = height;

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        glSurfaceTexture = textures[0];
        // When glGenTextures leaves 0, no SurfaceTexture or Surface is made, so onDrawViewBegin
        // always returns null and onDrawFrame does nothing.
        if (glSurfaceTexture > 0) {
            // External textures are bound and sampled through GL_TEXTURE_EXTERNAL_OES and allow
            // only linear or nearest filtering and clamp-to-edge wrapping, hence these four
            // parameters.
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, glSurfaceTexture);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

            surfaceTexture = new SurfaceTexture(glSurfaceTexture);
            // Sizes the Surface's buffers to width by height, so the locked canvas matches the
            // texture size the caller asked for.
            surfaceTexture.setDefaultBufferSize(width, height);
            surface = new Surface(surfaceTexture);
        }
    }

    public int getTextureWidth() {
        return textureWidth;
    }

    public int getTextureHeight() {
        return textureHeight;
    }

    public int getGLSurfaceTexture() {
        return glSurfaceTexture;
    }

    /**
     * Returns the canvas to draw into, or null when no surface could be made or locked.
     */
    public Canvas onDrawViewBegin() {
        surfaceCanvas = null;
        if (surface != null) {
            try {
                // A null dirty rect locks the whole surface; any exception from lockCanvas is
                // turned into a null return rather than passed on.
                surfaceCanvas = surface.lockCanvas(null);
            } catch (Exception e) {
                surfaceCanvas = null;
            }
        }
        return surfaceCanvas;
    }

    /**
     * Posts what was drawn on the canvas to the SurfaceTexture.
     */
    public void onDrawViewEnd() {
        if (surfaceCanvas != null) {
            surface.unlockCanvasAndPost(surfaceCanvas);
            // Clearing the canvas makes a second End without a new Begin do nothing.
            surfaceCanvas = null;
        }
    }

    /**
     * Latches the newest posted drawing into the GL texture.
     */
    public void onDrawFrame(GL10 gl) {
        if (surfaceTexture != null) {
            // updateTexImage must be called on the thread whose GL context owns the texture.
            surfaceTexture.updateTexImage();
        }
    }

    public void releaseSurface(GL10 gl) {
        if (surface != null) {
            // The Surface is released before the SurfaceTexture it feeds, and the GL texture last;
            // afterwards Begin returns null and onDrawFrame does nothing.
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (glSurfaceTexture > 0) {
            GLES20.glDeleteTextures(1, new int[]{glSurfaceTexture}, 0);
            glSurfaceTexture = 0;
        }
    }
}
