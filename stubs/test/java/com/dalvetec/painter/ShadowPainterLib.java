/*
 * All engine state is static, and each engine call is synchronized and begins with fresh(), so
 * callers on any thread share one engine that is emptied whenever Robolectric's Application
 * changes. A version counter, raised by changes to pixels, visibility, opacity, background or
 * layer order, decides when composite() rebuilds the picture it caches for one background setting;
 * render, getImage, the eyedropper, createPaletteFromImage and savePSD all read that cache.
 * needsUpdate reads and clears the changed flag. Undo keeps at most MAX_UNDO whole copies of a
 * layer's pixels, and setUndo and setRedo trade one with the layer's current array through
 * swapEdit. Curve profiles reset separately, through freshProfiles.
 */
package com.dalvetec.painter;

import android.graphics.Bitmap;

import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.painter.brushes.PainterBrushTypes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Resetter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Stands in for the native painting engine behind PainterLib (libpainter-c, loaded by PainterLib's
 * static block), which is not built here. It is a Robolectric shadow, registered in
 * src/test/resources/robolectric.properties; __staticInitializer__ replaces the static block, so
 * the library is never loaded.
 *
 * It keeps the engine state that the Java side reads back, and every answer comes from calls made
 * before: the canvas and its layers (ids, names, visibility, opacity, blend mode, locks, selection,
 * pixels as non-premultiplied ARGB ints, bottom layer first), the brush (type, names, size, colour
 * and the parameters the settings screens set and read), the palette, the camera, the loading and
 * autosave flags and the queues the renderer drains (cleared layers, references, toasts).
 *
 * Strokes: down/move/up arrive in canvas pixels (MainView maps the touch through the camera) and
 * are painted into the selected layer with the brush colour, opacity and pixel size (round caps,
 * anti-aliased edge, each pixel covered once per stroke), only while the brush tool (tool 0) is on
 * and the layer is visible; the eraser takes alpha away, a locked-alpha layer keeps its alpha. The
 * eyedropper picks the colour under the point instead. getImage, getLayerAtIndex, getLayerThumb,
 * getSelectedContent, getPatternTile, getPlayback, createPaletteFromImage and savePSD read those
 * pixels; the composite lays the visible layers over the background colour with their opacity.
 * Not modelled, so those natives answer their type's default: blend modes other than normal (all
 * composite as normal), clipping masks, groups, adjustment layers, masks, tools other than the
 * brush, symmetry, guides, icons, and every image handed over as a GL texture but an image imported
 * as a layer (importLayer, loadTile, loadReference, brush and paper textures: GLES under Robolectric
 * keeps no pixels; ShadowGLUtils keeps only the last upload).
 *
 * Frames: render keeps what the frame shows, the picture with its background through the camera
 * over the desk colour, in the window init gave; renderedFrame draws it (the screenshots of the
 * program put it where the GL surface is).
 *
 * Saving follows the renderer's own protocol: a finished stroke marks its layer unsaved
 * (numberOfSaveTiles counts unsaved layers), getAutosaveLayerId hands one of them out and
 * saveLayerNative writes its pixels to the file the renderer names (width, height and the ARGB ints,
 * deflated: the compression code is kept in the file name only). saveProject writes project.json and
 * layers.json (and pattern.json for a pattern canvas) into the project folder; loadProject reads them
 * back, starts loading, and loadLayerNative fills each layer from its file.
 *
 * The engine lives as long as the app's process: under a new Application (Robolectric makes one
 * per test) the first call finds a fresh engine.
 *
 * Argument orders follow the callers, not the declared names:
 * init(windowW, windowH, canvasW, canvasH, scale), getImage(zoom, withBackground, y, rows),
 * getLayerAtIndex(index, y, rows), getSelectedContent(y, rows), getPatternTile(y, rows),
 * setColor(red, green, blue), setFillAdjustColor(opacity, red, green, blue); getLayerName,
 * setLayerName, getLayerThumb* and the *WithId natives take layer ids, refreshLayerView an index.
 */
@Implements(PainterLib.class)
public class ShadowPainterLib {

	/** Largest canvas side the stand-in keeps (its layers are int arrays in memory). */
	public static final int MAX_TEXTURE_SIZE = 4096;
	/** Layers the stand-in keeps at most. */
	public static final int MAX_LAYERS = 32;
	/** Pixel width of a brush of size 100 (percent) at size range 1. */
	public static final float FULL_BRUSH_PIXELS = 100f;
	/** Longer side of a layer thumbnail. */
	public static final int THUMB_SIZE = 128;
	/** Size of the brush preview strip. */
	public static final int PREVIEW_WIDTH = 256;
	public static final int PREVIEW_HEIGHT = 64;
	/** Frames per second of the playback video. */
	public static final int PLAYBACK_FRAMERATE = 30;
	/** Pixel edits kept for undo. */
	public static final int MAX_UNDO = 10;

	private static class Layer {
		int id;
		String name;
		boolean visible = true;
		float opacity = 1f;
		int blendmode;
		boolean lockAlpha;
		boolean clippingMask;
		boolean multiSelected;
		boolean thumbChanged = true;
		int[] pixels;
	}

	private static class Edit {
		final int layerId;
		final int[] pixels;
		Edit(int layerId, int[] pixels) {
			this.layerId = layerId;
			this.pixels = pixels;
		}
	}

	/** What a render drew: the picture (kept, not copied: a change makes a new one) and the view. */
	private static class Frame {
		int[] picture;
		int canvasWidth;
		int canvasHeight;
		float[] camera;
		int desk;
		int width;
		int height;
	}

	private static class Reference {
		String path;
		boolean requested;
	}

	// canvas
	private static int canvasWidth;
	private static int canvasHeight;
	private static List<Layer> layers = new ArrayList<Layer>();
	private static int selectedId;
	private static int targetId;
	private static int nextId = 1;
	private static boolean patternMode;
	private static int backgroundColor = 0xFFFFFFFF;
	private static boolean backgroundVisible = true;
	private static float[] camera;
	private static int windowWidth;
	private static int windowHeight;
	private static int deskColor = 0xFF000000;
	private static Frame rendered;
	private static float[] resetCamera;
	private static int version;
	private static int compositeVersion = -1;
	private static boolean compositeBackground;
	private static int[] composite;

	// colour and brush
	private static int color = 0xFF000000;
	private static int[] palette;
	private static int fillAdjustColor;
	private static int tool;
	private static int previousTool;
	private static boolean eyedropper;
	private static boolean erasing;
	private static boolean blending;
	private static int brushType;
	private static String brushCustomName = "";
	private static String brushDisplayName = "";
	private static float brushSize = 10f;
	private static float brushMaxSize = 1f;
	private static float brushOpacity = 1f;
	private static final Map<String, Object> brush = new HashMap<String, Object>();
	private static final Map<String, Object> settings = new HashMap<String, Object>();
	private static String headCustomName = "";
	private static String headResourceName = "";
	private static String strokeCustomName = "";
	private static String strokeResourceName = "";
	private static String paperCustomName = "";
	private static String paperResourceName = "";
	private static boolean loadHead;
	private static boolean loadStroke;
	private static boolean loadPaper;

	// the stroke being drawn
	private static Layer strokeLayer;
	private static int[] strokeBefore;
	private static byte[] strokeCover;
	private static float lastX;
	private static float lastY;
	private static boolean interacting;
	private static final Deque<Edit> undo = new ArrayDeque<Edit>();
	private static final Deque<Edit> redo = new ArrayDeque<Edit>();

	// saving and loading
	private static final LinkedHashSet<Integer> unsaved = new LinkedHashSet<Integer>();
	private static final Deque<Integer> cleared = new ArrayDeque<Integer>();
	private static int autosaveId;
	private static int[] autosavePixels;
	private static boolean loading;
	private static float loadingProgress;
	private static boolean changed;
	private static final Deque<String> toasts = new ArrayDeque<String>();
	private static final List<Reference> references = new ArrayList<Reference>();
	private static Object application;

	/** A new Application (a new test) starts a fresh engine. */
	private static void fresh() {
		Object current = RuntimeEnvironment.getApplication();
		if(current != application) {
			reset();
			application = current;
		}
	}

	@Resetter
	public static synchronized void reset() {
		canvasWidth = 0;
		canvasHeight = 0;
		layers = new ArrayList<Layer>();
		selectedId = 0;
		targetId = 0;
		nextId = 1;
		patternMode = false;
		backgroundColor = 0xFFFFFFFF;
		backgroundVisible = true;
		camera = null;
		windowWidth = 0;
		windowHeight = 0;
		deskColor = 0xFF000000;
		rendered = null;
		resetCamera = null;
		version = 0;
		compositeVersion = -1;
		composite = null;
		color = 0xFF000000;
		palette = null;
		fillAdjustColor = 0;
		tool = 0;
		previousTool = 0;
		eyedropper = false;
		erasing = false;
		blending = false;
		brushType = 0;
		brushCustomName = "";
		brushDisplayName = "";
		brushSize = 10f;
		brushMaxSize = 1f;
		brushOpacity = 1f;
		brush.clear();
		settings.clear();
		headCustomName = "";
		headResourceName = "";
		strokeCustomName = "";
		strokeResourceName = "";
		paperCustomName = "";
		paperResourceName = "";
		loadHead = false;
		loadStroke = false;
		loadPaper = false;
		strokeLayer = null;
		strokeBefore = null;
		strokeCover = null;
		interacting = false;
		undo.clear();
		redo.clear();
		unsaved.clear();
		cleared.clear();
		autosaveId = 0;
		autosavePixels = null;
		loading = false;
		loadingProgress = 0;
		changed = false;
		toasts.clear();
		references.clear();
	}

	/** Replaces the static block of PainterLib: no native library is loaded. */
	@Implementation
	protected static void __staticInitializer__() {
	}

	// ---------------------------------------------------------------- canvas and frame

	@Implementation
	protected static synchronized void init(int windowWidth, int windowHeight, int canvasW, int canvasH, float scale) {
		fresh();
		ShadowPainterLib.windowWidth = windowWidth;
		ShadowPainterLib.windowHeight = windowHeight;
		if(layers.isEmpty()) {
			if(canvasW > 0 && canvasH > 0) newCanvas(canvasW, canvasH);
		} else if(canvasW != canvasWidth || canvasH != canvasHeight) {
			resizeCanvas(canvasW, canvasH);
		}
	}

	/**
	 * The only caller passing true is the renderer's new-canvas step (renderCreateProject): that
	 * starts a fresh canvas of one empty layer. False (resize action, layer file copy) keeps the
	 * layers, anchored at the top left.
	 */
	@Implementation
	protected static synchronized void resize(int width, int height, boolean scaleContent) {
		fresh();
		if(scaleContent || layers.isEmpty()) newCanvas(width, height);
		else resizeCanvas(width, height);
	}

	@Implementation protected static synchronized int getCanvasWidth() { fresh(); return canvasWidth; }
	@Implementation protected static synchronized int getCanvasHeight() { fresh(); return canvasHeight; }
	@Implementation protected static synchronized int getImageWidth() { fresh(); return canvasWidth; }
	@Implementation protected static synchronized int getImageHeight() { fresh(); return canvasHeight; }
	@Implementation protected static synchronized int getCropLeft() { fresh(); return 0; }
	@Implementation protected static synchronized int getCropTop() { fresh(); return 0; }
	@Implementation protected static synchronized int getCropRight() { fresh(); return canvasWidth; }
	@Implementation protected static synchronized int getCropBottom() { fresh(); return canvasHeight; }
	@Implementation protected static synchronized int getCropWidth() { fresh(); return canvasWidth; }
	@Implementation protected static synchronized int getCropHeight() { fresh(); return canvasHeight; }
	@Implementation protected static int getMaxTextureSize() { return MAX_TEXTURE_SIZE; }

	@Implementation protected static synchronized void setPatternMode(boolean mode) { fresh(); patternMode = mode; }
	@Implementation protected static synchronized boolean isPatternMode() { fresh(); return patternMode; }

	@Implementation
	protected static synchronized void setCamera(float[] matrix, float zoom, float rotation, boolean flipped) {
		fresh();
		camera = matrix == null ? null : matrix.clone();
	}

	/** The camera saved with the loaded project, as the 9 values of an android Matrix. */
	@Implementation
	protected static synchronized float[] getResetCamera() {
		fresh();
		return resetCamera == null ? null : resetCamera.clone();
	}

	@Implementation
	protected static synchronized void setBackgroundColor(float red, float green, float blue) {
		fresh();
		backgroundColor = argb(1f, red, green, blue);
		version++;
	}
	@Implementation protected static synchronized int getBackgroundColor() { fresh(); return backgroundColor; }
	@Implementation
	protected static synchronized void setBackgroundVisible(boolean visible) {
		fresh();
		backgroundVisible = visible;
		version++;
	}
	@Implementation protected static synchronized boolean isBackgroundVisible() { fresh(); return backgroundVisible; }

	@Implementation
	protected static synchronized void setDeskColor(float red, float green, float blue) {
		fresh();
		deskColor = argb(1f, red, green, blue);
	}

	/** A frame: what renderedFrame shows is the picture, camera and desk of the last one. */
	@Implementation
	protected static synchronized void render(boolean zoomingOut, boolean brushSelect) {
		fresh();
		if(camera == null || windowWidth <= 0 || windowHeight <= 0) return;
		Frame f = new Frame();
		f.picture = composite(true);
		f.canvasWidth = canvasWidth;
		f.canvasHeight = canvasHeight;
		f.camera = camera;
		f.desk = deskColor;
		f.width = windowWidth;
		f.height = windowHeight;
		rendered = f;
	}

	/**
	 * The window as the last render drew it (init's window size), null before any: the desk
	 * colour, and over it the canvas with its background through the camera, whose matrix (GL's,
	 * column-major) has y running up the window.
	 */
	public static synchronized Bitmap renderedFrame() {
		if(rendered == null) return null;
		int[] picture = rendered.picture;
		int cw = rendered.canvasWidth, ch = rendered.canvasHeight;
		float[] m = rendered.camera;
		int w = rendered.width, h = rendered.height;
		int[] pixels = new int[w * h];
		Arrays.fill(pixels, rendered.desk);
		float det = m[0] * m[5] - m[4] * m[1];
		if(det == 0) return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
		for(int y = 0; y < h; y++) {
			for(int x = 0; x < w; x++) {
				float dx = x + 0.5f - m[12];
				float dy = h - (y + 0.5f) - m[13];
				int u = (int) Math.floor((m[5] * dx - m[4] * dy) / det);
				int v = (int) Math.floor((m[0] * dy - m[1] * dx) / det);
				if(u >= 0 && v >= 0 && u < cw && v < ch) pixels[y * w + x] = picture[v * cw + u];
			}
		}
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}

	@Implementation
	protected static synchronized boolean needsUpdate() {
		fresh();
		boolean result = changed;
		changed = false;
		return result;
	}

	@Implementation protected static synchronized boolean userIsInteracting() { fresh(); return interacting; }

	@Implementation
	protected static synchronized String getToastMessage() {
		fresh();
		String toast = toasts.poll();
		return toast == null ? "" : toast;
	}

	@Implementation
	protected static synchronized String getDebugInfo() {
		fresh();
		return "Stand-in engine: canvas " + canvasWidth + "x" + canvasHeight + ", " + layers.size()
				+ " layers, " + unsaved.size() + " unsaved, " + undo.size() + " undo steps";
	}

	// ---------------------------------------------------------------- layers

	@Implementation protected static synchronized int numberOfLayers() { fresh(); return layers.size(); }

	@Implementation
	protected static synchronized int getLayerId(int index) {
		fresh();
		return index >= 0 && index < layers.size() ? layers.get(index).id : 0;
	}

	@Implementation protected static synchronized int selectedLayerId() { fresh(); return selectedId; }

	@Implementation
	protected static synchronized void selectLayer(int id) {
		fresh();
		if(layer(id) != null) {
			selectedId = id;
			changed = true;
		}
	}

	@Implementation
	protected static synchronized String getLayerName(int id) {
		fresh();
		Layer l = layer(id);
		return l == null ? "" : l.name;
	}

	@Implementation
	protected static synchronized void setLayerName(int id, String name) {
		fresh();
		Layer l = layer(id);
		if(l != null && name != null) {
			l.name = name;
			changed = true;
		}
	}

	@Implementation
	protected static synchronized boolean getLayerVisibility() {
		fresh();
		Layer l = layer(selectedId);
		return l != null && l.visible;
	}

	@Implementation
	protected static synchronized void setLayerVisibility(boolean visible) {
		fresh();
		setLayerVisibilityWithId(selectedId, visible);
	}

	@Implementation
	protected static synchronized boolean getLayerVisibilityWithId(int id) {
		fresh();
		Layer l = layer(id);
		return l != null && l.visible;
	}

	@Implementation
	protected static synchronized void setLayerVisibilityWithId(int id, boolean visible) {
		fresh();
		Layer l = layer(id);
		if(l != null) {
			l.visible = visible;
			version++;
			changed = true;
		}
	}

	@Implementation
	protected static synchronized float getLayerOpacity() {
		fresh();
		return getLayerOpacityWithId(selectedId);
	}

	@Implementation
	protected static synchronized float getLayerOpacityWithId(int id) {
		fresh();
		Layer l = layer(id);
		return l == null ? 0f : l.opacity;
	}

	@Implementation
	protected static synchronized void setLayerOpacity(float opacity) {
		fresh();
		Layer l = layer(selectedId);
		if(l != null) {
			l.opacity = Math.max(0f, Math.min(1f, opacity));
			version++;
			changed = true;
		}
	}

	@Implementation
	protected static synchronized int getLayerBlendmode() {
		fresh();
		return getLayerBlendmodeWithId(selectedId);
	}

	@Implementation
	protected static synchronized int getLayerBlendmodeWithId(int id) {
		fresh();
		Layer l = layer(id);
		return l == null ? 0 : l.blendmode;
	}

	@Implementation
	protected static synchronized void setLayerBlendmode(int blendmode) {
		fresh();
		Layer l = layer(selectedId);
		if(l != null) {
			l.blendmode = blendmode;
			changed = true;
		}
	}

	@Implementation
	protected static synchronized boolean getLayerLockAlpha() {
		fresh();
		return getLayerLockAlphaWithId(selectedId);
	}

	@Implementation
	protected static synchronized boolean getLayerLockAlphaWithId(int id) {
		fresh();
		Layer l = layer(id);
		return l != null && l.lockAlpha;
	}

	@Implementation
	protected static synchronized void setLayerLockAlpha(boolean lockAlpha) {
		fresh();
		Layer l = layer(selectedId);
		if(l != null) {
			l.lockAlpha = lockAlpha;
			changed = true;
		}
	}

	@Implementation
	protected static synchronized boolean getLayerClippingMask() {
		fresh();
		return getLayerClippingMaskWithId(selectedId);
	}

	@Implementation
	protected static synchronized boolean getLayerClippingMaskWithId(int id) {
		fresh();
		Layer l = layer(id);
		return l != null && l.clippingMask;
	}

	@Implementation
	protected static synchronized void setLayerClippingMask(boolean clippingMask) {
		fresh();
		setLayerClippingMaskWithId(selectedId, clippingMask);
	}

	@Implementation
	protected static synchronized void setLayerClippingMaskWithId(int id, boolean clippingMask) {
		fresh();
		Layer l = layer(id);
		if(l != null) {
			l.clippingMask = clippingMask;
			changed = true;
		}
	}

	@Implementation
	protected static synchronized boolean isLayerMultiSelected(int id) {
		fresh();
		Layer l = layer(id);
		return l != null && l.multiSelected;
	}

	@Implementation
	protected static synchronized void multiSelectLayer(int id, boolean multiSelect) {
		fresh();
		Layer l = layer(id);
		if(l != null) {
			l.multiSelected = multiSelect;
			changed = true;
		}
	}

	@Implementation protected static synchronized int getTargetLayerId() { fresh(); return targetId; }
	@Implementation protected static synchronized void targetCurrentLayer() { fresh(); targetId = selectedId; }
	@Implementation protected static synchronized void targetLayerWithId(int id) { fresh(); targetId = id; }
	@Implementation protected static synchronized boolean atMaxLayers() { fresh(); return layers.size() >= MAX_LAYERS; }

	/** A new empty layer above the selected one, which becomes selected. */
	@Implementation
	protected static synchronized void addNewLayer() {
		fresh();
		if(refuseAtMaxLayers()) return;
		Layer l = newLayer();
		layers.add(indexOf(selectedId) + 1, l);
		selectedId = l.id;
		layerStructureChanged();
	}

	@Implementation
	protected static synchronized void addLayer(int index, String name, float opacity, boolean lock, boolean clippingMask, boolean blending, int blendmode) {
		fresh();
		if(refuseAtMaxLayers()) return;
		Layer l = newLayer();
		if(name != null) l.name = name;
		l.opacity = opacity;
		l.lockAlpha = lock;
		l.clippingMask = clippingMask;
		l.blendmode = blendmode;
		layers.add(Math.max(0, Math.min(index, layers.size())), l);
		selectedId = l.id;
		layerStructureChanged();
	}

	@Implementation
	protected static synchronized void duplicateLayer() {
		fresh();
		Layer source = layer(selectedId);
		if(source == null || refuseAtMaxLayers()) return;
		Layer l = newLayer();
		l.name = source.name;
		l.visible = source.visible;
		l.opacity = source.opacity;
		l.blendmode = source.blendmode;
		l.lockAlpha = source.lockAlpha;
		l.clippingMask = source.clippingMask;
		l.pixels = source.pixels.clone();
		layers.add(indexOf(source.id) + 1, l);
		selectedId = l.id;
		unsaved.add(l.id);
		layerStructureChanged();
	}

	/**
	 * An image imported as a layer (IMPORT_LAYER): a new layer above the selected one, which becomes
	 * selected, holding the image (the texture just uploaded, kept by ShadowGLUtils) centred and
	 * shrunk to fit the canvas. The other import types are not modelled.
	 */
	@Implementation
	protected static synchronized void importImage(int texture, int width, int height, int type) {
		fresh();
		if(type != PainterLib.IMPORT_LAYER || refuseAtMaxLayers()) return;
		Layer l = newLayer();
		int[] image = ShadowGLUtils.lastUpload(width, height);
		if(image != null) {
			float fit = Math.min(1f, Math.min(canvasWidth / (float)width, canvasHeight / (float)height));
			int w = Math.max(1, (int)(width * fit));
			int h = Math.max(1, (int)(height * fit));
			image = scale(image, width, height, w, h);
			int left = (canvasWidth - w) / 2;
			int top = (canvasHeight - h) / 2;
			for(int y = 0; y < h; y++) System.arraycopy(image, y * w, l.pixels, (top + y) * canvasWidth + left, w);
		}
		layers.add(indexOf(selectedId) + 1, l);
		selectedId = l.id;
		pixelsChanged(l);
		layerStructureChanged();
	}

	@Implementation
	protected static synchronized void deleteLayer() {
		fresh();
		deleteLayerWithId(selectedId);
	}

	/** The canvas keeps at least one layer; the renderer then deletes the layer's files. */
	@Implementation
	protected static synchronized void deleteLayerWithId(int id) {
		fresh();
		int index = indexOf(id);
		if(index < 0) return;
		if(layers.size() == 1) {
			toasts.add("The only layer cannot be deleted");
			return;
		}
		layers.remove(index);
		forgetLayer(id);
		if(selectedId == id) selectedId = layers.get(Math.max(0, index - 1)).id;
		layerStructureChanged();
	}

	/** Merges the selected layer down into the layer below it, which becomes selected. */
	@Implementation
	protected static synchronized void mergeLayer() {
		fresh();
		int index = indexOf(selectedId);
		if(index <= 0) return;
		Layer top = layers.get(index);
		Layer below = layers.get(index - 1);
		if(top.visible) {
			int alpha = Math.round(top.opacity * 255);
			for(int i = 0; i < below.pixels.length; i++) {
				below.pixels[i] = over(below.pixels[i], top.pixels[i], alpha);
			}
		}
		layers.remove(index);
		forgetLayer(top.id);
		selectedId = below.id;
		pixelsChanged(below);
		layerStructureChanged();
	}

	@Implementation
	protected static synchronized void clearLayer() {
		fresh();
		Layer l = layer(selectedId);
		if(l == null) return;
		pushUndo(l);
		Arrays.fill(l.pixels, 0);
		pixelsChanged(l);
	}

	/** Moves the layer at one index (bottom first) to another. */
	@Implementation
	protected static synchronized void reorderLayer(int currentIndex, int targetIndex) {
		fresh();
		if(currentIndex < 0 || currentIndex >= layers.size()) return;
		Layer l = layers.remove(currentIndex);
		layers.add(Math.max(0, Math.min(targetIndex, layers.size())), l);
		layerStructureChanged();
	}

	/** True once after a layer's pixels changed: its thumbnail must be reloaded. */
	@Implementation
	protected static synchronized boolean refreshLayerView(int index) {
		fresh();
		if(index < 0 || index >= layers.size()) return false;
		Layer l = layers.get(index);
		boolean result = l.thumbChanged;
		l.thumbChanged = false;
		return result;
	}

	@Implementation
	protected static synchronized void refreshLayerThumbs() {
		fresh();
		for(Layer l : layers) l.thumbChanged = true;
	}

	@Implementation
	protected static synchronized int getLayerThumbWidth(int id) {
		fresh();
		return thumbSize()[0];
	}

	@Implementation
	protected static synchronized int getLayerThumbHeight(int id) {
		fresh();
		return thumbSize()[1];
	}

	/** The layer scaled to getLayerThumbWidth x getLayerThumbHeight. */
	@Implementation
	protected static synchronized int[] getLayerThumb(int id) {
		fresh();
		int[] size = thumbSize();
		Layer l = layer(id);
		if(l == null) return new int[size[0] * size[1]];
		return scale(l.pixels, canvasWidth, canvasHeight, size[0], size[1]);
	}

	/** Rows y to y+rows of the layer at an index (bottom first), canvas size. */
	@Implementation
	protected static synchronized int[] getLayerAtIndex(int index, int y, int rows) {
		fresh();
		if(index < 0 || index >= layers.size()) return new int[0];
		return strip(layers.get(index).pixels, canvasWidth, canvasHeight, y, rows);
	}

	/**
	 * Rows y to y+rows of the picture scaled by zoom (width and height truncated as the renderer
	 * truncates them), over the background colour when withBackground is true and the background
	 * is visible.
	 */
	@Implementation
	protected static synchronized int[] getImage(float zoom, boolean withBackground, int y, int rows) {
		fresh();
		int[] image = composite(withBackground);
		int width = (int)(canvasWidth * zoom);
		int height = (int)(canvasHeight * zoom);
		if(width != canvasWidth || height != canvasHeight) {
			image = scale(image, canvasWidth, canvasHeight, width, height);
		}
		return strip(image, width, height, y, rows);
	}

	/** With no selection mask, the selection is the selected layer's painted pixels. */
	@Implementation
	protected static synchronized int[] getSelectedBounds() {
		fresh();
		int[] bounds = new int[4];
		Layer l = layer(selectedId);
		if(l == null) return bounds;
		int left = canvasWidth, top = canvasHeight, right = 0, bottom = 0;
		for(int y = 0; y < canvasHeight; y++) {
			for(int x = 0; x < canvasWidth; x++) {
				if((l.pixels[y * canvasWidth + x] >>> 24) != 0) {
					left = Math.min(left, x);
					top = Math.min(top, y);
					right = Math.max(right, x + 1);
					bottom = Math.max(bottom, y + 1);
				}
			}
		}
		if(right > left) {
			bounds[0] = left;
			bounds[1] = top;
			bounds[2] = right;
			bounds[3] = bottom;
		}
		return bounds;
	}

	@Implementation
	protected static synchronized int[] getSelectedContent(int y, int rows) {
		fresh();
		Layer l = layer(selectedId);
		if(l == null) return new int[0];
		return strip(l.pixels, canvasWidth, canvasHeight, y, rows);
	}

	/** A pattern canvas is its own tile: the tile is the layers' picture, canvas size. */
	@Implementation protected static synchronized int getPatternTileWidth() { fresh(); return canvasWidth; }
	@Implementation protected static synchronized int getPatternTileHeight() { fresh(); return canvasHeight; }
	@Implementation
	protected static synchronized int[] getPatternTile(int y, int rows) {
		fresh();
		return strip(composite(false), canvasWidth, canvasHeight, y, rows);
	}

	/**
	 * Playback frames are the picture at canvas size, taken whole: one scan segment as high as the
	 * canvas, always at index 0.
	 */
	@Implementation protected static synchronized int getPlaybackWidth() { fresh(); return canvasWidth; }
	@Implementation protected static synchronized int getPlaybackHeight() { fresh(); return canvasHeight; }
	@Implementation protected static synchronized int getPlaybackScanHeight() { fresh(); return canvasHeight; }
	@Implementation protected static int getPlaybackFramerate() { return PLAYBACK_FRAMERATE; }
	@Implementation
	protected static synchronized int[] getPlayback(int index) {
		fresh();
		return composite(true).clone();
	}

	// ---------------------------------------------------------------- input

	@Implementation
	protected static synchronized void down(float x, float y, float pressure, float tiltX, float tiltY, long time, boolean twoFingers) {
		fresh();
		if(eyedropper) {
			pick(x, y);
			return;
		}
		if(strokeLayer != null) endStroke();
		if(tool != PainterLib.TOOL_PAINT) return;
		Layer l = layer(selectedId);
		if(l == null || !l.visible) return;
		pushUndo(l);
		strokeLayer = l;
		strokeBefore = l.pixels.clone();
		strokeCover = new byte[l.pixels.length];
		lastX = x;
		lastY = y;
		interacting = true;
		paintSegment(x, y);
	}

	@Implementation
	protected static synchronized void move(float x, float y, float pressure, float tiltX, float tiltY, long time, boolean twoFingers) {
		fresh();
		if(eyedropper) {
			pick(x, y);
		} else if(strokeLayer != null) {
			paintSegment(x, y);
		}
	}

	@Implementation
	protected static synchronized void up(float x, float y, float pressure, float tiltX, float tiltY, long time, boolean twoFingers) {
		fresh();
		if(eyedropper) {
			pick(x, y);
			eyedropper = false;
			changed = true;
		} else if(strokeLayer != null) {
			paintSegment(x, y);
			endStroke();
		}
	}

	/** Drops the stroke in progress: the layer gets its pixels from before the stroke back. */
	@Implementation
	protected static synchronized void cancel() {
		fresh();
		if(strokeLayer != null) {
			System.arraycopy(strokeBefore, 0, strokeLayer.pixels, 0, strokeBefore.length);
			undo.poll();
			version++;
			strokeLayer = null;
			strokeBefore = null;
			strokeCover = null;
		}
		interacting = false;
	}

	@Implementation
	protected static synchronized void setTool(int t) {
		fresh();
		if(t != tool) previousTool = tool;
		tool = t;
		changed = true;
	}
	@Implementation protected static synchronized int getToolType() { fresh(); return tool; }
	@Implementation protected static synchronized int getPreviousToolType() { fresh(); return previousTool; }
	@Implementation protected static synchronized void setEyedropper(boolean mode) { fresh(); eyedropper = mode; }
	@Implementation protected static synchronized boolean isEyedropper() { fresh(); return eyedropper; }
	@Implementation protected static synchronized void setErase(boolean erase) { fresh(); erasing = erase; }
	@Implementation protected static synchronized boolean isErasing() { fresh(); return erasing; }
	@Implementation protected static synchronized void setBlend(boolean blend) { fresh(); blending = blend; }
	@Implementation protected static synchronized boolean isBlending() { fresh(); return blending; }

	// ---------------------------------------------------------------- undo

	@Implementation protected static synchronized boolean canUndo() { fresh(); return !undo.isEmpty(); }
	@Implementation protected static synchronized boolean canRedo() { fresh(); return !redo.isEmpty(); }
	@Implementation protected static synchronized int getUndoCount() { fresh(); return undo.size(); }
	@Implementation protected static synchronized int getRedoCount() { fresh(); return redo.size(); }

	@Implementation
	protected static synchronized void setUndo() {
		fresh();
		swapEdit(undo, redo);
	}

	@Implementation
	protected static synchronized void setRedo() {
		fresh();
		swapEdit(redo, undo);
	}

	// ---------------------------------------------------------------- colour and palette

	@Implementation
	protected static synchronized void setColor(float red, float green, float blue) {
		fresh();
		color = argb(1f, red, green, blue);
		changed = true;
	}
	@Implementation protected static synchronized int getColor() { fresh(); return color; }
	@Implementation protected static synchronized int getBrushColor() { fresh(); return color; }
	@Implementation protected static synchronized int getZeroLatencyBrushColor() { fresh(); return color; }

	@Implementation
	protected static synchronized void setFillAdjustColor(float opacity, float red, float green, float blue) {
		fresh();
		fillAdjustColor = argb(opacity, red, green, blue);
	}
	@Implementation protected static synchronized int getFillAdjustColor() { fresh(); return fillAdjustColor; }

	@Implementation
	protected static synchronized void setColorPalette(int[] colors) {
		fresh();
		palette = colors == null ? null : colors.clone();
	}

	@Implementation
	protected static synchronized int[] getColorPalette() {
		fresh();
		return palette == null ? null : palette.clone();
	}

	/** Writes the palette as {"name": name, "colors": [...]} (the format ColorBook.load reads). */
	@Implementation
	protected static synchronized void savePalette(String path, String name) {
		fresh();
		try {
			JSONObject json = new JSONObject();
			json.put("name", name);
			json.put("colors", toJSON(palette));
			write(new File(path), json.toString());
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Implementation
	protected static synchronized void loadPalette(String path) {
		fresh();
		try {
			palette = toInts(new JSONObject(read(new File(path))).getJSONArray("colors"));
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/** The picture's most frequent opaque colours, most frequent first, at most 16. */
	@Implementation
	protected static synchronized void createPaletteFromImage() {
		fresh();
		int[] image = composite(true);
		final Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
		for(int pixel : image) {
			if((pixel >>> 24) != 0xFF) continue;
			Integer count = counts.get(pixel);
			counts.put(pixel, count == null ? 1 : count + 1);
		}
		List<Integer> colors = new ArrayList<Integer>(counts.keySet());
		colors.sort((a, b) -> counts.get(b) - counts.get(a));
		palette = new int[Math.min(16, colors.size())];
		for(int i = 0; i < palette.length; i++) palette[i] = colors.get(i);
	}

	// ---------------------------------------------------------------- brush

	/** A brush in a custom slot (0, -1, 9999) or a built-in one, loaded from its saved copy if any. */
	@Implementation
	protected static synchronized void setBrushType(int type, String location) {
		fresh();
		brushType = type;
		brushCustomName = location == null ? "" : location;
		brushDisplayName = brushDisplayName(type, brushCustomName);
		loadSavedBrush();
		changed = true;
	}
	@Implementation protected static synchronized int getBrushType() { fresh(); return brushType; }
	@Implementation protected static synchronized String getBrushCustomName() { fresh(); return brushCustomName; }
	@Implementation protected static synchronized String getCurrentBrushDisplayName() { fresh(); return brushDisplayName; }
	@Implementation
	protected static synchronized void setCurrentBrushDisplayName(String name) {
		fresh();
		brushDisplayName = name == null ? "" : name;
	}

	/**
	 * The current brush becomes a brush of its own under this name, written to the created brushes
	 * folder as name.json.
	 */
	@Implementation
	protected static synchronized void createBrush(String name) {
		fresh();
		brushCustomName = name == null ? "" : name;
		writeBrush(FileManager.getCreatedBrushesPath());
	}

	/** Writes the current brush to the custom brushes folder as name.json. */
	@Implementation
	protected static synchronized void saveBrush() {
		fresh();
		if(brushCustomName.length() == 0) return;
		writeBrush(FileManager.getCustomBrushesPath());
	}

	/** Writes the current brush's properties to the folder as name.json. */
	private static void writeBrush(String folder) {
		try {
			write(new File(FileManager.getFilePath(folder, brushCustomName + ".json")), brushProperties().toString());
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A downloaded brush keeps its head and texture files (null: none came with it) in its copy in
	 * the custom brushes folder, name.json.
	 */
	@Implementation
	protected static synchronized void downloadAndSaveBrush(String name, String head, String texture) {
		fresh();
		File saved = new File(FileManager.getFilePath(FileManager.getCustomBrushesPath(), name + ".json"));
		try {
			JSONObject json = saved.exists() ? new JSONObject(read(saved)) : new JSONObject();
			json.put("headCustomName", head == null ? "" : head);
			json.put("strokeCustomName", texture == null ? "" : texture);
			write(saved, json.toString());
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Implementation
	protected static synchronized void loadBrush() {
		fresh();
		loadSavedBrush();
		changed = true;
	}

	@Implementation
	protected static synchronized String getBrushProperties() {
		fresh();
		try {
			return brushProperties().toString();
		} catch(JSONException e) {
			return "{}";
		}
	}

	/**
	 * A built-in brush is named after its PainterBrushTypes constant; a custom slot after the name
	 * it was given.
	 */
	@Implementation
	protected static String getBrushName(int index, String folder) {
		return brushName(index, folder);
	}

	@Implementation
	protected static String getBrushDisplayName(int index, String folder) {
		return brushDisplayName(index, folder);
	}

	@Implementation
	protected static String getBrushPreviewName(int index, String folder) {
		return "preview_" + brushName(index, folder).replace(' ', '_') + ".png";
	}

	@Implementation
	protected static synchronized void setBrushSize(float size) {
		fresh();
		brushSize = size;
		changed = true;
	}
	@Implementation protected static synchronized float getBrushSize() { fresh(); return brushSize; }
	@Implementation protected static synchronized void setBrushMaxSize(float maxSize) { fresh(); brushMaxSize = maxSize; }
	@Implementation protected static synchronized float getBrushMaxSize() { fresh(); return brushMaxSize; }
	@Implementation protected static synchronized float getBrushPixelSize() { fresh(); return pixelSize(); }
	@Implementation
	protected static synchronized void setBrushOpacity(float opacity) {
		fresh();
		brushOpacity = opacity;
		changed = true;
	}
	@Implementation protected static synchronized float getBrushOpacity() { fresh(); return brushOpacity; }

	@Implementation protected static synchronized int getBrushPreviewWidth() { fresh(); return PREVIEW_WIDTH; }
	@Implementation protected static synchronized int getBrushPreviewHeight() { fresh(); return PREVIEW_HEIGHT; }

	/**
	 * A wave stroked across the preview strip with the brush colour and opacity; fixed size draws
	 * it a third of the strip high, otherwise at the brush's pixel size (at most the strip height).
	 */
	@Implementation
	protected static synchronized int[] getBrushPreview(boolean fixedSize) {
		fresh();
		int[] pixels = new int[PREVIEW_WIDTH * PREVIEW_HEIGHT];
		byte[] cover = new byte[pixels.length];
		float width = fixedSize ? PREVIEW_HEIGHT / 3f : Math.min(pixelSize(), PREVIEW_HEIGHT);
		float margin = width / 2 + 2;
		float px = margin;
		float py = PREVIEW_HEIGHT / 2f;
		for(int i = 1; i <= 32; i++) {
			float x = margin + (PREVIEW_WIDTH - 2 * margin) * i / 32f;
			float y = PREVIEW_HEIGHT / 2f + (float)Math.sin(i / 32f * 2 * Math.PI) * (PREVIEW_HEIGHT / 2f - margin);
			rasterise(pixels, new int[pixels.length], cover, PREVIEW_WIDTH, PREVIEW_HEIGHT, px, py, x, y, width / 2, false, false);
			px = x;
			py = y;
		}
		return pixels;
	}

	@Implementation
	protected static synchronized void setBrushHeadCustomName(String name) {
		fresh();
		headCustomName = name == null ? "" : name;
		loadHead = true;
	}
	@Implementation
	protected static synchronized void setBrushHeadResourceName(String name) {
		fresh();
		headResourceName = name == null ? "" : name;
		loadHead = true;
	}
	@Implementation protected static synchronized String getBrushHeadCustomName() { fresh(); return headCustomName; }
	@Implementation protected static synchronized String getBrushHeadResourceName() { fresh(); return headResourceName; }
	@Implementation
	protected static synchronized boolean loadBrushHeadTexture() {
		fresh();
		boolean result = loadHead;
		loadHead = false;
		return result;
	}

	@Implementation
	protected static synchronized void setBrushStrokeTextureCustomName(String name) {
		fresh();
		strokeCustomName = name == null ? "" : name;
		loadStroke = true;
	}
	@Implementation
	protected static synchronized void setBrushStrokeTextureResourceName(String name) {
		fresh();
		strokeResourceName = name == null ? "" : name;
		loadStroke = true;
	}
	@Implementation protected static synchronized String getBrushStrokeTextureCustomName() { fresh(); return strokeCustomName; }
	@Implementation protected static synchronized String getBrushStrokeTextureResourceName() { fresh(); return strokeResourceName; }
	@Implementation
	protected static synchronized boolean loadBrushStrokeTexture() {
		fresh();
		boolean result = loadStroke;
		loadStroke = false;
		return result;
	}

	@Implementation
	protected static synchronized void setPaperCustomName(String name) {
		fresh();
		paperCustomName = name == null ? "" : name;
		loadPaper = true;
	}
	@Implementation
	protected static synchronized void setPaperResourceName(String name) {
		fresh();
		paperResourceName = name == null ? "" : name;
		loadPaper = true;
	}
	@Implementation protected static synchronized String getPaperCustomName() { fresh(); return paperCustomName; }
	@Implementation protected static synchronized String getPaperResourceName() { fresh(); return paperResourceName; }
	@Implementation
	protected static synchronized boolean loadPaperTexture() {
		fresh();
		boolean result = loadPaper;
		loadPaper = false;
		return result;
	}

	// brush parameters: kept as set, saved with the brush
	@Implementation protected static synchronized void setBrushAdhesion(float value) { fresh(); brush.put("Adhesion", value); }
	@Implementation protected static synchronized float getBrushAdhesion() { fresh(); return getFloat(brush, "Adhesion"); }
	@Implementation protected static synchronized void setBrushBleedDryout(float value) { fresh(); brush.put("BleedDryout", value); }
	@Implementation protected static synchronized float getBrushBleedDryout() { fresh(); return getFloat(brush, "BleedDryout"); }
	@Implementation protected static synchronized void setBrushBleedGlaze(float value) { fresh(); brush.put("BleedGlaze", value); }
	@Implementation protected static synchronized float getBrushBleedGlaze() { fresh(); return getFloat(brush, "BleedGlaze"); }
	@Implementation protected static synchronized void setBrushBleedMix(float value) { fresh(); brush.put("BleedMix", value); }
	@Implementation protected static synchronized float getBrushBleedMix() { fresh(); return getFloat(brush, "BleedMix"); }
	@Implementation protected static synchronized void setBrushBleedRate(float value) { fresh(); brush.put("BleedRate", value); }
	@Implementation protected static synchronized float getBrushBleedRate() { fresh(); return getFloat(brush, "BleedRate"); }
	@Implementation protected static synchronized void setBrushBleeds(boolean value) { fresh(); brush.put("Bleeds", value); }
	@Implementation protected static synchronized boolean getBrushBleeds() { fresh(); return getBoolean(brush, "Bleeds"); }
	@Implementation protected static synchronized void setBrushBlendmode(int value) { fresh(); brush.put("Blendmode", value); }
	@Implementation protected static synchronized int getBrushBlendmode() { fresh(); return getInt(brush, "Blendmode"); }
	@Implementation protected static synchronized void setBrushDilution(float value) { fresh(); brush.put("Dilution", value); }
	@Implementation protected static synchronized float getBrushDilution() { fresh(); return getFloat(brush, "Dilution"); }
	@Implementation protected static synchronized void setBrushFlow(float value) { fresh(); brush.put("Flow", value); }
	@Implementation protected static synchronized float getBrushFlow() { fresh(); return getFloat(brush, "Flow"); }
	@Implementation protected static synchronized void setBrushJitterColorBrightness(float value) { fresh(); brush.put("JitterColorBrightness", value); }
	@Implementation protected static synchronized float getBrushJitterColorBrightness() { fresh(); return getFloat(brush, "JitterColorBrightness"); }
	@Implementation protected static synchronized void setBrushJitterColorHue(float value) { fresh(); brush.put("JitterColorHue", value); }
	@Implementation protected static synchronized float getBrushJitterColorHue() { fresh(); return getFloat(brush, "JitterColorHue"); }
	@Implementation protected static synchronized void setBrushJitterColorSaturation(float value) { fresh(); brush.put("JitterColorSaturation", value); }
	@Implementation protected static synchronized float getBrushJitterColorSaturation() { fresh(); return getFloat(brush, "JitterColorSaturation"); }
	@Implementation protected static synchronized void setBrushJitterSize(float value) { fresh(); brush.put("JitterSize", value); }
	@Implementation protected static synchronized float getBrushJitterSize() { fresh(); return getFloat(brush, "JitterSize"); }
	@Implementation protected static synchronized void setBrushLazyStroke(float value) { fresh(); brush.put("LazyStroke", value); }
	@Implementation protected static synchronized float getBrushLazyStroke() { fresh(); return getFloat(brush, "LazyStroke"); }
	@Implementation protected static synchronized void setBrushMixAmount(float value) { fresh(); brush.put("MixAmount", value); }
	@Implementation protected static synchronized float getBrushMixAmount() { fresh(); return getFloat(brush, "MixAmount"); }
	@Implementation protected static synchronized void setBrushParticleAttractors(int value) { fresh(); brush.put("ParticleAttractors", value); }
	@Implementation protected static synchronized int getBrushParticleAttractors() { fresh(); return getInt(brush, "ParticleAttractors"); }
	@Implementation protected static synchronized void setBrushParticleMaxSize(float value) { fresh(); brush.put("ParticleMaxSize", value); }
	@Implementation protected static synchronized float getBrushParticleMaxSize() { fresh(); return getFloat(brush, "ParticleMaxSize"); }
	@Implementation protected static synchronized void setBrushParticleOvershoot(float value) { fresh(); brush.put("ParticleOvershoot", value); }
	@Implementation protected static synchronized float getBrushParticleOvershoot() { fresh(); return getFloat(brush, "ParticleOvershoot"); }
	@Implementation protected static synchronized void setBrushParticleParticles(int value) { fresh(); brush.put("ParticleParticles", value); }
	@Implementation protected static synchronized int getBrushParticleParticles() { fresh(); return getInt(brush, "ParticleParticles"); }
	@Implementation protected static synchronized void setBrushParticleRadius(float value) { fresh(); brush.put("ParticleRadius", value); }
	@Implementation protected static synchronized float getBrushParticleRadius() { fresh(); return getFloat(brush, "ParticleRadius"); }
	@Implementation protected static synchronized void setBrushPixelAngle(float value) { fresh(); brush.put("PixelAngle", value); }
	@Implementation protected static synchronized float getBrushPixelAngle() { fresh(); return getFloat(brush, "PixelAngle"); }
	@Implementation protected static synchronized void setBrushPixelGridSize(float value) { fresh(); brush.put("PixelGridSize", value); }
	@Implementation protected static synchronized float getBrushPixelGridSize() { fresh(); return getFloat(brush, "PixelGridSize"); }
	@Implementation protected static synchronized void setBrushPixelScaleWithSize(boolean value) { fresh(); brush.put("PixelScaleWithSize", value); }
	@Implementation protected static synchronized boolean getBrushPixelScaleWithSize() { fresh(); return getBoolean(brush, "PixelScaleWithSize"); }
	@Implementation protected static synchronized void setBrushPixelSnap(boolean value) { fresh(); brush.put("PixelSnap", value); }
	@Implementation protected static synchronized boolean getBrushPixelSnap() { fresh(); return getBoolean(brush, "PixelSnap"); }
	@Implementation protected static synchronized void setBrushPressureEffectsDilution(boolean value) { fresh(); brush.put("PressureEffectsDilution", value); }
	@Implementation protected static synchronized boolean getBrushPressureEffectsDilution() { fresh(); return getBoolean(brush, "PressureEffectsDilution"); }
	@Implementation protected static synchronized void setBrushPressureEffectsSize(boolean value) { fresh(); brush.put("PressureEffectsSize", value); }
	@Implementation protected static synchronized boolean getBrushPressureEffectsSize() { fresh(); return getBoolean(brush, "PressureEffectsSize"); }
	@Implementation protected static synchronized void setBrushSoftness(float value) { fresh(); brush.put("Softness", value); }
	@Implementation protected static synchronized float getBrushSoftness() { fresh(); return getFloat(brush, "Softness"); }
	@Implementation protected static synchronized void setBrushTiltEffectsDilution(boolean value) { fresh(); brush.put("TiltEffectsDilution", value); }
	@Implementation protected static synchronized boolean getBrushTiltEffectsDilution() { fresh(); return getBoolean(brush, "TiltEffectsDilution"); }
	@Implementation protected static synchronized void setBrushTiltEffectsSize(boolean value) { fresh(); brush.put("TiltEffectsSize", value); }
	@Implementation protected static synchronized boolean getBrushTiltEffectsSize() { fresh(); return getBoolean(brush, "TiltEffectsSize"); }
	@Implementation protected static synchronized void setBrushTiltOffset(float value) { fresh(); brush.put("TiltOffset", value); }
	@Implementation protected static synchronized float getBrushTiltOffset() { fresh(); return getFloat(brush, "TiltOffset"); }
	@Implementation protected static synchronized void setBrushVelocityEffectsDilution(boolean value) { fresh(); brush.put("VelocityEffectsDilution", value); }
	@Implementation protected static synchronized boolean getBrushVelocityEffectsDilution() { fresh(); return getBoolean(brush, "VelocityEffectsDilution"); }
	@Implementation protected static synchronized void setBrushVelocityEffectsSize(boolean value) { fresh(); brush.put("VelocityEffectsSize", value); }
	@Implementation protected static synchronized boolean getBrushVelocityEffectsSize() { fresh(); return getBoolean(brush, "VelocityEffectsSize"); }
	@Implementation protected static synchronized void setBrushWetMix(boolean value) { fresh(); brush.put("WetMix", value); }
	@Implementation protected static synchronized boolean isBrushWetMix() { fresh(); return getBoolean(brush, "WetMix"); }
	@Implementation protected static synchronized void setBrushDirtyBlending(boolean value) { fresh(); brush.put("DirtyBlending", value); }
	@Implementation protected static synchronized boolean isBrushDirtyBlender() { fresh(); return getBoolean(brush, "DirtyBlending"); }
	@Implementation protected static synchronized void setBrushUseFlowProfile(boolean value) { fresh(); brush.put("UseFlowProfile", value); }
	@Implementation protected static synchronized boolean getBrushHasFlowProfile() { fresh(); return getBoolean(brush, "UseFlowProfile"); }
	@Implementation protected static synchronized void setBrushUseSizeProfile(boolean value) { fresh(); brush.put("UseSizeProfile", value); }
	@Implementation protected static synchronized boolean getBrushHasSizeProfile() { fresh(); return getBoolean(brush, "UseSizeProfile"); }

	// the head and texture pages' choices: kept as set, saved with the brush
	@Implementation protected static synchronized void setBrushHeadStyle(int value) { fresh(); brush.put("HeadStyle", value); }
	@Implementation protected static synchronized int getBrushHeadStyle() { fresh(); return getInt(brush, "HeadStyle"); }
	@Implementation protected static synchronized void setBrushTextureStyle(int value) { fresh(); brush.put("TextureStyle", value); }
	@Implementation protected static synchronized int getBrushTextureStyle() { fresh(); return getInt(brush, "TextureStyle"); }
	@Implementation protected static synchronized void setBrushHeadConversionFormat(int value) { fresh(); brush.put("HeadConversionFormat", value); }
	@Implementation protected static synchronized int getBrushHeadConversionFormat() { fresh(); return getInt(brush, "HeadConversionFormat"); }

	// engine settings: kept as set
	@Implementation protected static synchronized void setGammaCorrection(boolean value) { fresh(); settings.put("GammaCorrection", value); }
	@Implementation protected static synchronized boolean getGammaCorrection() { fresh(); return getBoolean(settings, "GammaCorrection"); }
	@Implementation protected static synchronized void setShowLayerChanges(boolean value) { fresh(); settings.put("ShowLayerChanges", value); }
	@Implementation protected static synchronized boolean getShowLayerChanges() { fresh(); return getBoolean(settings, "ShowLayerChanges"); }
	@Implementation protected static synchronized void setGlobalPressure(boolean value) { fresh(); settings.put("GlobalPressure", value); }
	@Implementation protected static synchronized boolean getGlobalPressure() { fresh(); return getBoolean(settings, "GlobalPressure"); }
	@Implementation protected static synchronized void setGlobalTilt(boolean value) { fresh(); settings.put("GlobalTilt", value); }
	@Implementation protected static synchronized boolean getGlobalTilt() { fresh(); return getBoolean(settings, "GlobalTilt"); }
	@Implementation protected static synchronized void setGlobalVelocity(boolean value) { fresh(); settings.put("GlobalVelocity", value); }
	@Implementation protected static synchronized boolean getGlobalVelocity() { fresh(); return getBoolean(settings, "GlobalVelocity"); }
	@Implementation protected static synchronized void setBetaTesting(boolean value) { fresh(); settings.put("BetaTesting", value); }
	@Implementation protected static synchronized boolean isBetaTesting() { fresh(); return getBoolean(settings, "BetaTesting"); }
	@Implementation protected static synchronized void setUseOldBleed(boolean value) { fresh(); settings.put("UseOldBleed", value); }
	@Implementation protected static synchronized boolean getUseOldBleed() { fresh(); return getBoolean(settings, "UseOldBleed"); }
	@Implementation protected static synchronized void setUsesPBOs(boolean value) { fresh(); settings.put("UsesPBOs", value); }
	@Implementation protected static synchronized boolean usesPBOs() { fresh(); return getBoolean(settings, "UsesPBOs"); }
	@Implementation protected static synchronized void debugPerspective(boolean value) { fresh(); settings.put("DebugPerspective", value); }
	@Implementation protected static synchronized boolean getDebugPerspective() { fresh(); return getBoolean(settings, "DebugPerspective"); }
	@Implementation protected static synchronized void setBrushDrawCursor(boolean value) { fresh(); settings.put("DrawCursor", value); }
	@Implementation protected static synchronized boolean getBrushDrawCursor() { fresh(); return getBoolean(settings, "DrawCursor"); }
	@Implementation protected static synchronized void setBrushShapeDetection(boolean value) { fresh(); settings.put("ShapeDetection", value); }
	@Implementation protected static synchronized boolean getBrushShapeDetection() { fresh(); return getBoolean(settings, "ShapeDetection"); }
	@Implementation protected static synchronized void setFingerMode(int value) { fresh(); settings.put("FingerMode", value); }
	@Implementation protected static synchronized int getFingerMode() { fresh(); return getInt(settings, "FingerMode"); }
	@Implementation protected static synchronized void setPreviewSegmentsStyle(int value) { fresh(); settings.put("PreviewSegmentsStyle", value); }
	@Implementation protected static synchronized int getPreviewSegmentsStyle() { fresh(); return getInt(settings, "PreviewSegmentsStyle"); }
	@Implementation protected static synchronized void setLiquifyIntensity(float value) { fresh(); settings.put("LiquifyIntensity", value); }
	@Implementation protected static synchronized float getLiquifyIntensity() { fresh(); return getFloat(settings, "LiquifyIntensity"); }
	@Implementation protected static synchronized void setSmudgeStrength(float value) { fresh(); settings.put("SmudgeStrength", value); }
	@Implementation protected static synchronized float getSmudgeStrength() { fresh(); return getFloat(settings, "SmudgeStrength"); }
	@Implementation protected static synchronized void setSmudgeAmount(float value) { fresh(); settings.put("SmudgeAmount", value); }
	@Implementation protected static synchronized float getSmudgeAmount() { fresh(); return getFloat(settings, "SmudgeAmount"); }
	@Implementation protected static synchronized void setSmudgeOpacity(float value) { fresh(); settings.put("SmudgeOpacity", value); }
	@Implementation protected static synchronized float getSmudgeOpacity() { fresh(); return getFloat(settings, "SmudgeOpacity"); }

	// ---------------------------------------------------------------- project files and autosave

	/** The stand-in always autosaves (the engine has no setter for it). */
	@Implementation protected static boolean getAutosave() { return true; }
	@Implementation protected static synchronized int numberOfSaveTiles() { fresh(); return unsaved.size(); }
	@Implementation protected static synchronized boolean isAutosaving() { fresh(); return autosaveId != 0; }

	/**
	 * Hands out an unsaved layer and keeps a copy of its pixels for saveLayerNative; 0 when every
	 * layer is saved. Until saveLayerNative runs, the same layer is handed out again.
	 */
	@Implementation
	protected static synchronized int getAutosaveLayerId() {
		fresh();
		if(autosaveId != 0) return autosaveId;
		Iterator<Integer> it = unsaved.iterator();
		if(!it.hasNext()) return 0;
		int id = it.next();
		it.remove();
		Layer l = layer(id);
		if(l == null) return 0;
		autosaveId = id;
		autosavePixels = l.pixels.clone();
		return id;
	}

	/** Writes the layer handed out by getAutosaveLayerId. */
	@Implementation
	protected static synchronized void saveLayerNative(String filePath, int compression) {
		fresh();
		if(autosaveId == 0) return;
		try {
			writeLayer(new File(filePath), autosavePixels, canvasWidth, canvasHeight);
		} catch(IOException e) {
			e.printStackTrace();
			unsaved.add(autosaveId);
		}
		autosaveId = 0;
		autosavePixels = null;
	}

	/** Fills the layer of that id from a file saveLayerNative wrote. */
	@Implementation
	protected static synchronized void loadLayerNative(int id, String filePath, int width, int height, int compression) {
		fresh();
		Layer l = layer(id);
		if(l == null) return;
		try {
			DataInputStream in = new DataInputStream(new InflaterInputStream(new BufferedInputStream(new FileInputStream(filePath))));
			try {
				int w = in.readInt();
				int h = in.readInt();
				for(int y = 0; y < h; y++) {
					for(int x = 0; x < w; x++) {
						int pixel = in.readInt();
						if(x < canvasWidth && y < canvasHeight) l.pixels[y * canvasWidth + x] = pixel;
					}
				}
			} finally {
				in.close();
			}
		} catch(IOException e) {
			e.printStackTrace();
		}
		l.thumbChanged = true;
		version++;
		changed = true;
	}

	@Implementation protected static synchronized void deleteSaveTiles(int id) { fresh(); unsaved.remove(id); }

	/** Ids of deleted layers, whose files the renderer removes; -1 when none is left. */
	@Implementation
	protected static synchronized int getClearLayerTilesId() {
		fresh();
		Integer id = cleared.poll();
		return id == null ? -1 : id;
	}

	/** The stand-in keeps no correction copies: its queue is always empty (-1). */
	@Implementation protected static int getCopyLayerTilesId() { return -1; }

	@Implementation protected static synchronized void setLoading(boolean value) { fresh(); loading = value; }
	@Implementation protected static synchronized boolean isLoading() { fresh(); return loading; }
	@Implementation protected static synchronized void setLoadingProgress(float progress) { fresh(); loadingProgress = progress; }
	@Implementation protected static synchronized float getLoadingProgress() { fresh(); return loadingProgress; }

	/** Writes project.json and layers.json (and pattern.json for a pattern canvas). */
	@Implementation
	protected static synchronized void saveProject(String location) {
		fresh();
		try {
			File dir = new File(location);
			dir.mkdirs();
			JSONObject project = new JSONObject();
			project.put("width", canvasWidth);
			project.put("height", canvasHeight);
			project.put("background", backgroundColor);
			project.put("backgroundVisible", backgroundVisible);
			project.put("color", color);
			if(palette != null) project.put("palette", toJSON(palette));
			if(camera != null) {
				JSONArray values = new JSONArray();
				for(float v : camera) values.put((double)v);
				project.put("camera", values);
			}
			write(new File(dir, "project.json"), project.toString());

			JSONObject list = new JSONObject();
			list.put("selected", selectedId);
			JSONArray array = new JSONArray();
			for(Layer l : layers) {
				JSONObject o = new JSONObject();
				o.put("id", l.id);
				o.put("name", l.name);
				o.put("visible", l.visible);
				o.put("opacity", (double)l.opacity);
				o.put("blendmode", l.blendmode);
				o.put("lockAlpha", l.lockAlpha);
				o.put("clippingMask", l.clippingMask);
				array.put(o);
			}
			list.put("layers", array);
			write(new File(dir, "layers.json"), list.toString());

			File pattern = new File(dir, "pattern.json");
			if(patternMode) write(pattern, "{}");
			else pattern.delete();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads what saveProject wrote: the canvas, the layer list (empty layers, which
	 * loadLayerNative then fills) and the saved camera; starts loading. Without a project.json the
	 * current canvas stays.
	 */
	@Implementation
	protected static synchronized void loadProject(String location) {
		fresh();
		loading = true;
		changed = true;
		File dir = new File(location);
		File projectFile = new File(dir, "project.json");
		if(!projectFile.exists()) return;
		try {
			JSONObject project = new JSONObject(read(projectFile));
			JSONObject list = new JSONObject(read(new File(dir, "layers.json")));
			JSONArray array = list.getJSONArray("layers");
			int width = project.getInt("width");
			int height = project.getInt("height");
			canvasWidth = width;
			canvasHeight = height;
			backgroundColor = project.optInt("background", backgroundColor);
			backgroundVisible = project.optBoolean("backgroundVisible", true);
			color = project.optInt("color", color);
			palette = project.has("palette") ? toInts(project.getJSONArray("palette")) : null;
			resetCamera = null;
			if(project.has("camera")) {
				JSONArray values = project.getJSONArray("camera");
				float[] m = new float[values.length()];
				for(int i = 0; i < m.length; i++) m[i] = (float)values.getDouble(i);
				if(m.length == 16) resetCamera = new float[] { m[0], m[4], m[12], m[1], m[5], m[13], m[3], m[7], m[15] };
			}
			patternMode = new File(dir, "pattern.json").exists();

			layers = new ArrayList<Layer>();
			nextId = 1;
			for(int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				Layer l = new Layer();
				l.id = o.getInt("id");
				l.name = o.optString("name", "");
				l.visible = o.optBoolean("visible", true);
				l.opacity = (float)o.optDouble("opacity", 1);
				l.blendmode = o.optInt("blendmode", 0);
				l.lockAlpha = o.optBoolean("lockAlpha", false);
				l.clippingMask = o.optBoolean("clippingMask", false);
				l.pixels = new int[canvasWidth * canvasHeight];
				layers.add(l);
				nextId = Math.max(nextId, l.id + 1);
			}
			if(layers.isEmpty()) layers.add(newLayer());
			selectedId = layer(list.optInt("selected", 0)) != null ? list.optInt("selected", 0) : layers.get(layers.size() - 1).id;
			targetId = 0;
			forgetEdits();
			version++;
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A layered Photoshop file (8-bit RGB, raw channels): the background colour as the bottom layer
	 * when it is visible, then every layer with its name, opacity and visibility, and the merged
	 * picture.
	 */
	@Implementation
	protected static synchronized void savePSD(String filePath) {
		fresh();
		int w = canvasWidth;
		int h = canvasHeight;
		List<Layer> psdLayers = new ArrayList<Layer>();
		if(backgroundVisible) {
			Layer background = new Layer();
			background.name = "Background";
			background.pixels = new int[w * h];
			Arrays.fill(background.pixels, backgroundColor);
			psdLayers.add(background);
		}
		psdLayers.addAll(layers);
		try {
			ByteArrayOutputStream info = new ByteArrayOutputStream();
			DataOutputStream li = new DataOutputStream(info);
			li.writeShort(psdLayers.size());
			for(Layer l : psdLayers) {
				li.writeInt(0);
				li.writeInt(0);
				li.writeInt(h);
				li.writeInt(w);
				li.writeShort(4);
				for(int channel = -1; channel < 3; channel++) {
					li.writeShort(channel);
					li.writeInt(2 + w * h);
				}
				li.writeBytes("8BIMnorm");
				li.writeByte(Math.round(l.opacity * 255));
				li.writeByte(0);
				li.writeByte(l.visible ? 0 : 2);
				li.writeByte(0);
				byte[] name = l.name.getBytes(StandardCharsets.UTF_8);
				int nameLength = Math.min(255, name.length);
				int padded = (nameLength + 1 + 3) / 4 * 4;
				li.writeInt(8 + padded);
				li.writeInt(0);
				li.writeInt(0);
				li.writeByte(nameLength);
				li.write(name, 0, nameLength);
				li.write(new byte[padded - nameLength - 1]);
			}
			for(Layer l : psdLayers) {
				for(int shift : new int[] { 24, 16, 8, 0 }) {
					li.writeShort(0);
					li.write(channel(l.pixels, shift));
				}
			}
			if(info.size() % 2 != 0) li.writeByte(0);

			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(filePath)));
			try {
				out.writeBytes("8BPS");
				out.writeShort(1);
				out.write(new byte[6]);
				out.writeShort(4);
				out.writeInt(h);
				out.writeInt(w);
				out.writeShort(8);
				out.writeShort(3);
				out.writeInt(0);
				out.writeInt(0);
				out.writeInt(4 + info.size() + 4);
				out.writeInt(info.size());
				info.writeTo(out);
				out.writeInt(0);
				int[] merged = composite(true);
				out.writeShort(0);
				for(int shift : new int[] { 16, 8, 0, 24 }) out.write(channel(merged, shift));
			} finally {
				out.close();
			}
		} catch(IOException e) {
			e.printStackTrace();
		}
	}

	// ---------------------------------------------------------------- references

	@Implementation
	protected static synchronized void addReferenceImage(String filePath) {
		fresh();
		Reference r = new Reference();
		r.path = filePath;
		references.add(r);
		changed = true;
	}

	/** The next reference whose image the renderer has not been asked for; -1 when none. */
	@Implementation
	protected static synchronized int referenceNeedsLoading() {
		fresh();
		for(int i = 0; i < references.size(); i++) {
			if(!references.get(i).requested) {
				references.get(i).requested = true;
				return i;
			}
		}
		return -1;
	}

	@Implementation
	protected static synchronized String referenceLocation(int index) {
		fresh();
		return index >= 0 && index < references.size() ? references.get(index).path : "";
	}

	@Implementation protected static synchronized int numberOfReferences() { fresh(); return references.size(); }

	// ---------------------------------------------------------------- curve profiles

	/*
	 * The profiles' curves: the brush's effect curves (ids 0-18) and the global pressure,
	 * velocity and tilt curves (19-21), each a row of control points x, y in 0..1 (input to the
	 * right, effect up), first x 0 and last x 1, drawn as a plain curve through them. editProfile
	 * picks the curve the editor works on, laid out in the box setupEditProfile gives (its third
	 * and fourth values are the right and bottom edges, as ProfileEditorView clips to them): a
	 * press takes the nearest point, a drag moves it (between its neighbours' x), a release lets it
	 * go and a cancel puts it back. A new engine starts every curve as the straight diagonal.
	 */
	private static final float[] STRAIGHT_PROFILE = { 0f, 0f, 1 / 3f, 1 / 3f, 2 / 3f, 2 / 3f, 1f, 1f };
	/** The control knob's half size and the curve's width, in dp. */
	private static final float PROFILE_CONTROL_DP = 12f;
	private static final float PROFILE_LINE_DP = 3f;
	private static final Map<Integer, float[]> profiles = new HashMap<Integer, float[]>();
	private static Object profilesApplication;
	private static int editProfileId;
	private static int[] editProfileBox = new int[4];
	private static int editProfileAdjust = -1;
	private static float[] editProfileBefore;

	@Implementation
	protected static synchronized void editProfile(int index) {
		freshProfiles();
		editProfileId = index;
		editProfileAdjust = -1;
	}

	@Implementation
	protected static synchronized void setupEditProfile(int left, int top, int right, int bottom) {
		freshProfiles();
		editProfileBox = new int[] { left, top, right, bottom };
	}

	@Implementation protected static synchronized int getEditProfileLeft() { freshProfiles(); return editProfileBox[0]; }
	@Implementation protected static synchronized int getEditProfileTop() { freshProfiles(); return editProfileBox[1]; }
	@Implementation protected static synchronized int getEditProfileRight() { freshProfiles(); return editProfileBox[2]; }
	@Implementation protected static synchronized int getEditProfileBottom() { freshProfiles(); return editProfileBox[3]; }
	@Implementation protected static synchronized int getNumberOfEditProfileControls() { return profile(editProfileId).length / 2; }
	@Implementation protected static synchronized int getEditProfileAdjustIndex() { freshProfiles(); return editProfileAdjust; }
	@Implementation protected static synchronized boolean getEditProfileControlPointActive(int index) { freshProfiles(); return index == editProfileAdjust; }
	@Implementation protected static float getUIControlSize() { return PROFILE_CONTROL_DP * density(); }

	@Implementation
	protected static synchronized float getEditProfileControlPointX(int index) {
		float[] p = profile(editProfileId);
		int[] b = editProfileBox;
		return b[0] + p[index * 2] * (b[2] - b[0]);
	}

	@Implementation
	protected static synchronized float getEditProfileControlPointY(int index) {
		float[] p = profile(editProfileId);
		int[] b = editProfileBox;
		return b[3] - p[index * 2 + 1] * (b[3] - b[1]);
	}

	@Implementation
	protected static synchronized void profileDown(float x, float y) {
		float[] p = profile(editProfileId);
		editProfileBefore = p.clone();
		double nearest = Double.MAX_VALUE;
		for(int i = 0; i < p.length / 2; i++) {
			double distance = Math.hypot(x - getEditProfileControlPointX(i), y - getEditProfileControlPointY(i));
			if(distance < nearest) {
				nearest = distance;
				editProfileAdjust = i;
			}
		}
	}

	@Implementation
	protected static synchronized void profileMove(float x, float y) {
		float[] p = profile(editProfileId);
		if(editProfileAdjust < 0) return;
		int[] b = editProfileBox;
		int i = editProfileAdjust;
		int last = p.length / 2 - 1;
		float px = (x - b[0]) / Math.max(1, b[2] - b[0]);
		float py = (b[3] - y) / Math.max(1, b[3] - b[1]);
		if(i > 0 && i < last) p[i * 2] = Math.max(p[i * 2 - 2], Math.min(p[i * 2 + 2], px));
		p[i * 2 + 1] = Math.max(0f, Math.min(1f, py));
	}

	@Implementation
	protected static synchronized void profileUp(float x, float y) {
		profileMove(x, y);
		editProfileAdjust = -1;
	}

	@Implementation
	protected static synchronized void profileCancel() {
		freshProfiles();
		if(editProfileAdjust >= 0) profiles.put(editProfileId, editProfileBefore);
		editProfileAdjust = -1;
	}

	@Implementation
	protected static synchronized void profileInvert() {
		float[] p = profile(editProfileId);
		for(int i = 1; i < p.length; i += 2) p[i] = 1f - p[i];
	}

	@Implementation
	protected static synchronized void profileReset() {
		freshProfiles();
		profiles.put(editProfileId, STRAIGHT_PROFILE.clone());
		editProfileAdjust = -1;
	}

	/** The edited curve in the editor's box: the line's style (alpha 1, width), then its path. */
	@Implementation
	protected static synchronized float[] getEditProfilePathData() {
		float[] p = profile(editProfileId);
		int[] b = editProfileBox;
		float[] path = profilePath(p, b[0], b[1], b[2], b[3]);
		float[] styled = new float[6 + path.length];
		styled[0] = 10;
		styled[4] = 1f;
		styled[5] = PROFILE_LINE_DP * density();
		System.arraycopy(path, 0, styled, 6, path.length);
		return styled;
	}

	@Implementation
	protected static synchronized float[] getProfilePathData(int type, float left, float top, float right, float bottom) {
		return profilePath(profile(type), left, top, right, bottom);
	}

	/** A new engine (a new Application, as fresh() finds it) starts with no curve edited. */
	private static void freshProfiles() {
		fresh();
		if(profilesApplication != application) {
			profiles.clear();
			editProfileId = 0;
			editProfileBox = new int[4];
			editProfileAdjust = -1;
			profilesApplication = application;
		}
	}

	/** The curve of that id, kept from here on; the straight diagonal at first. */
	private static float[] profile(int id) {
		freshProfiles();
		float[] p = profiles.get(id);
		if(p == null) profiles.put(id, p = STRAIGHT_PROFILE.clone());
		return p;
	}

	/**
	 * A move to the first point, then a cubic (Catmull-Rom) through each next one, in the box;
	 * the path codes ProfileView and ProfileEditorView draw.
	 */
	private static float[] profilePath(float[] p, float left, float top, float right, float bottom) {
		int n = p.length / 2;
		float[] xs = new float[n], ys = new float[n];
		for(int i = 0; i < n; i++) {
			xs[i] = left + p[i * 2] * (right - left);
			ys[i] = bottom - p[i * 2 + 1] * (bottom - top);
		}
		float[] path = new float[3 + (n - 1) * 7];
		path[0] = 1;
		path[1] = xs[0];
		path[2] = ys[0];
		for(int i = 0; i < n - 1; i++) {
			int a = Math.max(0, i - 1), d = Math.min(n - 1, i + 2), q = 3 + i * 7;
			path[q] = 4;
			path[q + 1] = xs[i] + (xs[i + 1] - xs[a]) / 6;
			path[q + 2] = ys[i] + (ys[i + 1] - ys[a]) / 6;
			path[q + 3] = xs[i + 1] - (xs[d] - xs[i]) / 6;
			path[q + 4] = ys[i + 1] - (ys[d] - ys[i]) / 6;
			path[q + 5] = xs[i + 1];
			path[q + 6] = ys[i + 1];
		}
		return path;
	}

	private static float density() {
		return RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
	}

	// ---------------------------------------------------------------- helpers

	private static Layer layer(int id) {
		for(Layer l : layers) if(l.id == id) return l;
		return null;
	}

	private static int indexOf(int id) {
		for(int i = 0; i < layers.size(); i++) if(layers.get(i).id == id) return i;
		return -1;
	}

	private static Layer newLayer() {
		Layer l = new Layer();
		l.id = nextId++;
		l.name = "Layer " + l.id;
		l.pixels = new int[canvasWidth * canvasHeight];
		return l;
	}

	private static void newCanvas(int width, int height) {
		canvasWidth = Math.max(1, Math.min(MAX_TEXTURE_SIZE, width));
		canvasHeight = Math.max(1, Math.min(MAX_TEXTURE_SIZE, height));
		layers = new ArrayList<Layer>();
		nextId = 1;
		Layer l = newLayer();
		layers.add(l);
		selectedId = l.id;
		targetId = 0;
		resetCamera = null;
		references.clear();
		forgetEdits();
		version++;
		changed = true;
	}

	/** Keeps each layer's pixels at the top left of the new size; every layer is saved again. */
	private static void resizeCanvas(int width, int height) {
		int w = Math.max(1, Math.min(MAX_TEXTURE_SIZE, width));
		int h = Math.max(1, Math.min(MAX_TEXTURE_SIZE, height));
		for(Layer l : layers) {
			int[] pixels = new int[w * h];
			for(int y = 0; y < Math.min(h, canvasHeight); y++) {
				System.arraycopy(l.pixels, y * canvasWidth, pixels, y * w, Math.min(w, canvasWidth));
			}
			l.pixels = pixels;
			l.thumbChanged = true;
			unsaved.add(l.id);
		}
		canvasWidth = w;
		canvasHeight = h;
		undo.clear();
		redo.clear();
		cancelStroke();
		version++;
		changed = true;
	}

	private static void forgetEdits() {
		undo.clear();
		redo.clear();
		unsaved.clear();
		cleared.clear();
		autosaveId = 0;
		autosavePixels = null;
		cancelStroke();
	}

	private static void cancelStroke() {
		strokeLayer = null;
		strokeBefore = null;
		strokeCover = null;
		interacting = false;
	}

	private static boolean refuseAtMaxLayers() {
		if(layers.size() < MAX_LAYERS) return false;
		toasts.add("The canvas has the most layers it can hold");
		return true;
	}

	/** A removed layer: its edits are dropped and its files are queued for deletion. */
	private static void forgetLayer(int id) {
		unsaved.remove(id);
		cleared.add(id);
		if(strokeLayer != null && strokeLayer.id == id) cancelStroke();
		for(Iterator<Edit> it = undo.iterator(); it.hasNext();) if(it.next().layerId == id) it.remove();
		for(Iterator<Edit> it = redo.iterator(); it.hasNext();) if(it.next().layerId == id) it.remove();
		if(targetId == id) targetId = 0;
	}

	private static void layerStructureChanged() {
		version++;
		changed = true;
	}

	private static void pixelsChanged(Layer l) {
		l.thumbChanged = true;
		unsaved.add(l.id);
		version++;
		changed = true;
	}

	private static void pushUndo(Layer l) {
		undo.push(new Edit(l.id, l.pixels.clone()));
		while(undo.size() > MAX_UNDO) undo.removeLast();
		redo.clear();
	}

	private static void swapEdit(Deque<Edit> from, Deque<Edit> to) {
		Edit e = from.poll();
		if(e == null) return;
		Layer l = layer(e.layerId);
		if(l == null) return;
		to.push(new Edit(l.id, l.pixels));
		l.pixels = e.pixels;
		pixelsChanged(l);
	}

	private static void endStroke() {
		pixelsChanged(strokeLayer);
		strokeLayer = null;
		strokeBefore = null;
		strokeCover = null;
		interacting = false;
	}

	private static float pixelSize() {
		return brushSize / 100f * brushMaxSize * FULL_BRUSH_PIXELS;
	}

	private static void paintSegment(float x, float y) {
		rasterise(strokeLayer.pixels, strokeBefore, strokeCover, canvasWidth, canvasHeight,
				lastX, lastY, x, y, Math.max(0.5f, pixelSize() / 2), erasing, strokeLayer.lockAlpha);
		lastX = x;
		lastY = y;
		version++;
	}

	/**
	 * Paints the segment with round ends into pixels, from the stroke's starting pixels before:
	 * each pixel takes the largest coverage any segment of the stroke gave it, so a stroke never
	 * darkens where its segments overlap.
	 */
	private static void rasterise(int[] pixels, int[] before, byte[] cover, int w, int h,
			float x0, float y0, float x1, float y1, float radius, boolean erase, boolean lockAlpha) {
		int left = Math.max(0, (int)Math.floor(Math.min(x0, x1) - radius - 1));
		int right = Math.min(w - 1, (int)Math.ceil(Math.max(x0, x1) + radius + 1));
		int top = Math.max(0, (int)Math.floor(Math.min(y0, y1) - radius - 1));
		int bottom = Math.min(h - 1, (int)Math.ceil(Math.max(y0, y1) + radius + 1));
		float dx = x1 - x0;
		float dy = y1 - y0;
		float length2 = dx * dx + dy * dy;
		int paintAlpha = Math.round(brushOpacity * (color >>> 24));
		for(int y = top; y <= bottom; y++) {
			for(int x = left; x <= right; x++) {
				float px = x + 0.5f - x0;
				float py = y + 0.5f - y0;
				float t = length2 == 0 ? 0 : Math.max(0, Math.min(1, (px * dx + py * dy) / length2));
				float ex = px - t * dx;
				float ey = py - t * dy;
				float c = radius + 0.5f - (float)Math.sqrt(ex * ex + ey * ey);
				if(c <= 0) continue;
				int coverage = c >= 1 ? 255 : (int)(c * 255);
				int i = y * w + x;
				if(coverage <= (cover[i] & 0xFF)) continue;
				cover[i] = (byte)coverage;
				int alpha = paintAlpha * coverage / 255;
				int dst = before[i];
				if(erase) {
					int a = (dst >>> 24) * (255 - alpha) / 255;
					pixels[i] = (a << 24) | (dst & 0xFFFFFF);
				} else if(lockAlpha) {
					pixels[i] = (dst & 0xFF000000) | (mix(dst, color, alpha) & 0xFFFFFF);
				} else {
					pixels[i] = over(dst, (color & 0xFFFFFF) | 0xFF000000, alpha);
				}
			}
		}
	}

	private static void pick(float x, float y) {
		int ix = (int)x;
		int iy = (int)y;
		if(ix < 0 || iy < 0 || ix >= canvasWidth || iy >= canvasHeight) return;
		color = composite(true)[iy * canvasWidth + ix] | 0xFF000000;
		changed = true;
	}

	/** The visible layers over the background (when asked for and visible), with their opacity. */
	private static int[] composite(boolean withBackground) {
		if(composite != null && compositeVersion == version && compositeBackground == withBackground) return composite;
		int[] image = new int[canvasWidth * canvasHeight];
		if(withBackground && backgroundVisible) Arrays.fill(image, backgroundColor);
		for(Layer l : layers) {
			if(!l.visible) continue;
			int alpha = Math.round(l.opacity * 255);
			for(int i = 0; i < image.length; i++) {
				if(l.pixels[i] != 0) image[i] = over(image[i], l.pixels[i], alpha);
			}
		}
		composite = image;
		compositeVersion = version;
		compositeBackground = withBackground;
		return image;
	}

	/** src over dst, non-premultiplied ARGB, src alpha scaled by alpha (0..255). */
	private static int over(int dst, int src, int alpha) {
		int sa = (src >>> 24) * alpha / 255;
		if(sa == 0) return dst;
		int da = dst >>> 24;
		int rest = da * (255 - sa) / 255;
		int oa = sa + rest;
		int r = (((src >> 16) & 0xFF) * sa + ((dst >> 16) & 0xFF) * rest) / oa;
		int g = (((src >> 8) & 0xFF) * sa + ((dst >> 8) & 0xFF) * rest) / oa;
		int b = ((src & 0xFF) * sa + (dst & 0xFF) * rest) / oa;
		return (oa << 24) | (r << 16) | (g << 8) | b;
	}

	private static int mix(int dst, int src, int alpha) {
		int r = (((dst >> 16) & 0xFF) * (255 - alpha) + ((src >> 16) & 0xFF) * alpha) / 255;
		int g = (((dst >> 8) & 0xFF) * (255 - alpha) + ((src >> 8) & 0xFF) * alpha) / 255;
		int b = ((dst & 0xFF) * (255 - alpha) + (src & 0xFF) * alpha) / 255;
		return (r << 16) | (g << 8) | b;
	}

	private static int argb(float alpha, float red, float green, float blue) {
		return (channel(alpha) << 24) | (channel(red) << 16) | (channel(green) << 8) | channel(blue);
	}

	private static int channel(float value) {
		return Math.max(0, Math.min(255, Math.round(value * 255)));
	}

	private static byte[] channel(int[] pixels, int shift) {
		byte[] bytes = new byte[pixels.length];
		for(int i = 0; i < pixels.length; i++) bytes[i] = (byte)(pixels[i] >>> shift);
		return bytes;
	}

	/** Nearest-pixel scaling. */
	private static int[] scale(int[] src, int w, int h, int nw, int nh) {
		int[] dst = new int[Math.max(0, nw) * Math.max(0, nh)];
		for(int y = 0; y < nh; y++) {
			int sy = Math.min(h - 1, (int)((y + 0.5f) * h / nh));
			for(int x = 0; x < nw; x++) {
				int sx = Math.min(w - 1, (int)((x + 0.5f) * w / nw));
				dst[y * nw + x] = src[sy * w + sx];
			}
		}
		return dst;
	}

	private static int[] strip(int[] pixels, int w, int h, int y, int rows) {
		if(y < 0 || y >= h || rows <= 0) return new int[0];
		int n = Math.min(rows, h - y);
		return Arrays.copyOfRange(pixels, y * w, (y + n) * w);
	}

	private static int[] thumbSize() {
		if(canvasWidth == 0 || canvasHeight == 0) return new int[] { 1, 1 };
		float s = Math.min(1f, THUMB_SIZE / (float)Math.max(canvasWidth, canvasHeight));
		return new int[] { Math.max(1, Math.round(canvasWidth * s)), Math.max(1, Math.round(canvasHeight * s)) };
	}

	private static void writeLayer(File file, int[] pixels, int w, int h) throws IOException {
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new DeflaterOutputStream(new FileOutputStream(file))));
		try {
			out.writeInt(w);
			out.writeInt(h);
			for(int pixel : pixels) out.writeInt(pixel);
		} finally {
			out.close();
		}
	}

	private static boolean isCustomSlot(int type) {
		return type == PainterBrushTypes.CUSTOM_BRUSH || type == PainterBrushTypes.DEFAULT_BRUSH || type == PainterBrushTypes.OLD_CUSTOM_BRUSH;
	}

	private static String brushName(int type, String folder) {
		if(!isCustomSlot(type)) {
			for(Field f : PainterBrushTypes.class.getFields()) {
				try {
					if(Modifier.isStatic(f.getModifiers()) && f.getType() == int.class && f.getInt(null) == type) {
						return f.getName().toLowerCase(Locale.US).replace('_', ' ');
					}
				} catch(IllegalAccessException e) {
					// public constants only
				}
			}
		}
		return folder == null ? "" : folder;
	}

	/** The name a saved copy of the brush gives, else its name with capital initials. */
	private static String brushDisplayName(int type, String folder) {
		String name = brushName(type, folder);
		if(name.length() > 0) {
			File saved = new File(FileManager.getFilePath(FileManager.getCustomBrushesPath(), name + ".json"));
			if(saved.exists()) {
				try {
					String displayName = new JSONObject(read(saved)).optString("displayName", "");
					if(displayName.length() > 0) return displayName;
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		StringBuilder sb = new StringBuilder();
		for(String word : name.split(" ")) {
			if(word.length() == 0) continue;
			if(sb.length() > 0) sb.append(' ');
			sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
		}
		return sb.toString();
	}

	private static JSONObject brushProperties() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("type", brushType);
		json.put("name", brushCustomName);
		json.put("displayName", brushDisplayName);
		json.put("Size", (double)brushSize);
		json.put("MaxSize", (double)brushMaxSize);
		json.put("Opacity", (double)brushOpacity);
		json.put("headCustomName", headCustomName);
		json.put("headResourceName", headResourceName);
		json.put("strokeCustomName", strokeCustomName);
		json.put("strokeResourceName", strokeResourceName);
		for(Map.Entry<String, Object> e : brush.entrySet()) json.put(e.getKey(), e.getValue());
		return json;
	}

	/** Takes the brush parameters from the custom brushes folder's copy of the current brush. */
	private static void loadSavedBrush() {
		if(brushCustomName.length() == 0) return;
		File saved = new File(FileManager.getFilePath(FileManager.getCustomBrushesPath(), brushCustomName + ".json"));
		if(!saved.exists()) return;
		try {
			JSONObject json = new JSONObject(read(saved));
			for(Iterator<String> it = json.keys(); it.hasNext();) {
				String key = it.next();
				Object value = json.get(key);
				if(key.equals("Size")) brushSize = (float)json.getDouble(key);
				else if(key.equals("MaxSize")) brushMaxSize = (float)json.getDouble(key);
				else if(key.equals("Opacity")) brushOpacity = (float)json.getDouble(key);
				else if(key.equals("displayName")) brushDisplayName = json.getString(key);
				else if(key.equals("headCustomName")) setBrushHeadCustomName(json.getString(key));
				else if(key.equals("headResourceName")) setBrushHeadResourceName(json.getString(key));
				else if(key.equals("strokeCustomName")) setBrushStrokeTextureCustomName(json.getString(key));
				else if(key.equals("strokeResourceName")) setBrushStrokeTextureResourceName(json.getString(key));
				else if(!key.equals("type") && !key.equals("name")) brush.put(key, value);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private static float getFloat(Map<String, Object> map, String key) {
		Object v = map.get(key);
		return v instanceof Number ? ((Number)v).floatValue() : 0f;
	}

	private static int getInt(Map<String, Object> map, String key) {
		Object v = map.get(key);
		return v instanceof Number ? ((Number)v).intValue() : 0;
	}

	private static boolean getBoolean(Map<String, Object> map, String key) {
		Object v = map.get(key);
		return v instanceof Boolean && (Boolean)v;
	}

	private static JSONArray toJSON(int[] values) {
		JSONArray array = new JSONArray();
		if(values != null) for(int v : values) array.put(v);
		return array;
	}

	private static int[] toInts(JSONArray array) throws JSONException {
		int[] values = new int[array.length()];
		for(int i = 0; i < values.length; i++) values[i] = array.getInt(i);
		return values;
	}

	private static void write(File file, String text) throws IOException {
		File parent = file.getParentFile();
		if(parent != null) parent.mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		} finally {
			out.close();
		}
	}

	private static String read(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while((n = in.read(buffer)) > 0) bytes.write(buffer, 0, n);
			return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}
}
