/*
 * Records the last bitmap handed to texImage2D; unlike GLUtils, target, level and border are
 * ignored and no GL texture is filled.
 */
package com.dalvetec.painter;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stands in for the texture upload of android.opengl.GLUtils, whose native part keeps nothing
 * under Robolectric. A Robolectric shadow (registered in src/test/resources/robolectric.properties):
 * texImage2D keeps the pixels of the bitmap uploaded last, so the engine stand-in
 * (ShadowPainterLib) can take an image the renderer hands it as the texture it has just uploaded.
 */
@Implements(GLUtils.class)
public class ShadowGLUtils {

	private static int[] pixels;
	private static int width;
	private static int height;

	@Implementation
	protected static synchronized void texImage2D(int target, int level, Bitmap bitmap, int border) {
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
	}

	/** The last upload's pixels (non-premultiplied ARGB, width x height), or null if its size differs. */
	static synchronized int[] lastUpload(int width, int height) {
		return pixels != null && ShadowGLUtils.width == width && ShadowGLUtils.height == height ? pixels : null;
	}

	@Resetter
	public static synchronized void reset() {
		pixels = null;
		width = 0;
		height = 0;
	}
}
