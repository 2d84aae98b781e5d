/*
 * Gives Java access to a native painting engine: a static initializer loads the painter-c library,
 * and static native methods pass canvas setup, touch input, brush, layer, tool, selection, file
 * and playback calls straight into it. Groups of int constants name mode, tool, filter, path and
 * compression codes, and the native methods pass such settings as plain ints. getBlendModeName is
 * the only method with a Java body; it turns a blend mode code into a display label through
 * Strings.get. Every native call relies on the library load in the static block, which runs before
 * the first static method call on this class, while reading a constant alone does not trigger it.
 */
package com.dalvetec.painter;

import android.content.res.AssetManager;

import com.dalvetec.infinitestudio.Strings;

/**
 * PainterLib has only static members and declares no constructor, so Java gives it a public
 * no-argument one; it holds no mutable Java fields, so any state these calls read or change lives
 * on the native side.
 */
public class PainterLib
{

	/**
	 * Three codes, 0 to 2. They share their values with FINGER_NORMAL, FINGER_BLEND and
	 * FINGER_ERASE and with the first codes of most other groups here; because every group is a
	 * plain int, a value from the wrong group compiles and is passed on unnoticed.
	 */
	public static final int PAINT = 0;
	public static final int BLEND = 1;
	public static final int ERASE = 2;

	// blend modes
	public static final int BLEND_MODE_NORMAL = 0;
	/**
	 * Blend codes run without gaps from 0 to 28, one per constant. Because these are compile-time
	 * constants, javac copies their values into each class that uses them, so changing a value
	 * here without rebuilding those classes leaves them with the old number; reading one also does
	 * not initialize PainterLib, so it does not load the native library.
	 */
	public static final int BLEND_MODE_OVERLAY = 1;
	public static final int BLEND_MODE_DARKEN = 2;
	public static final int BLEND_MODE_MULTIPLY = 3;
	public static final int BLEND_MODE_COLOR_BURN = 4;
	public static final int BLEND_MODE_LINEAR_BURN = 5;
	public static final int BLEND_MODE_DARKER_COLOR = 6;
	public static final int BLEND_MODE_LIGHTEN = 7;
	public static final int BLEND_MODE_SCREEN = 8;
	public static final int BLEND_MODE_COLOR_DODGE = 9;
	public static final int BLEND_MODE_LINEAR_DODGE = 10;
	public static final int BLEND_MODE_LIGHTER_COLOR = 11;
	public static final int BLEND_MODE_SOFT_LIGHT = 12;
	public static final int BLEND_MODE_NORMAL_LIGHT = 13;
	public static final int BLEND_MODE_HARD_LIGHT = 14;
	public static final int BLEND_MODE_VIVID_LIGHT = 15;
	public static final int BLEND_MODE_LINEAR_LIGHT = 16;
	public static final int BLEND_MODE_PIN_LIGHT = 17;
	public static final int BLEND_MODE_HARD_MIX = 18;
	public static final int BLEND_MODE_DIFFERENCE = 19;
	public static final int BLEND_MODE_EXCLUSION = 20;
	public static final int BLEND_MODE_NEGATION = 21;
	public static final int BLEND_MODE_DIVIDE = 22;
	public static final int BLEND_MODE_AVERAGE = 23;
	public static final int BLEND_MODE_GLOW = 24;
	public static final int BLEND_MODE_HUE = 25;
	public static final int BLEND_MODE_SATURATION = 26;
	public static final int BLEND_MODE_COLOR = 27;
	public static final int BLEND_MODE_LUMINOSITY = 28;

	/**
	 * -1 sits outside the contiguous 0 to 28 run, so a range check on 0..28 excludes it;
	 * getBlendModeName returns an empty string for it rather than a label.
	 */
	public static final int BLEND_MODE_PASSTHROUGH = -1;

	// tool types
	public static final int CONSTRUCTOR_FREE = 0;
	/**
	 * Constructor codes continue CONSTRUCTOR_FREE (0) without gaps up to 7, eight codes in all.
	 */
	public static final int CONSTRUCTOR_LINE = 1;
	public static final int CONSTRUCTOR_RECT = 2;
	public static final int CONSTRUCTOR_CIRCLE = 3;
	public static final int CONSTRUCTOR_FREE_POLY = 4;
	public static final int CONSTRUCTOR_POLY_LINE = 5;
	public static final int CONSTRUCTOR_PATH = 6;
	public static final int CONSTRUCTOR_ARC = 7;

	/**
	 * Tool codes are contiguous from 0 to 23 and then jump to 30 for TOOL_PANELS, leaving 24 to 29
	 * unassigned; a table indexed directly by tool code therefore needs 31 entries to reach
	 * TOOL_PANELS, not 24. getToolType and getPreviousToolType return plain ints, and setTool
	 * takes one.
	 */
	public static final int TOOL_PAINT = 0;
	public static final int TOOL_TRANSFORM = 1;
	public static final int TOOL_FILL = 2;
	public static final int TOOL_FILL_STRICT = 3;
	public static final int TOOL_CROP = 4;
	public static final int TOOL_LIQUIFY = 5;
	public static final int TOOL_EDIT_CURVES = 6;
	public static final int TOOL_EDIT_COLOR = 7;
	public static final int TOOL_FILTER = 8;
	public static final int TOOL_ADJUST = 9;
	public static final int TOOL_SELECT_COLOR = 10;
	public static final int TOOL_SELECT_LASSO = 11;
	public static final int TOOL_SELECT_RECT = 12;
	public static final int TOOL_SELECT_WAND = 13;
	public static final int TOOL_BRUSH_SCRATCH = 14;
	public static final int TOOL_TRANSFORM_MASK = 15;
	public static final int TOOL_PATTERN_SYM = 16;
	public static final int TOOL_PATTERN_PATH = 17;
    public static final int TOOL_PATTERN_QUILT = 18;
    public static final int TOOL_PATTERN_TILE = 19;
    public static final int TOOL_RESIZE = 20;
	public static final int TOOL_SELECT_CIRCLE = 21;
	public static final int TOOL_SELECT_POLY = 22;
	public static final int TOOL_SELECT_PATH = 23;
    public static final int TOOL_PANELS = 30;

	/**
	 * Guide codes run from 0 to 9. The digit in a perspective name is not its value:
	 * GUIDE_PERSPECTIVE_1 is 4, GUIDE_PERSPECTIVE_3 is 6 and GUIDE_PERSPECTIVE_5 is 7, so
	 * comparisons must use the constant, never the digit in its name.
	 */
	public static final int GUIDE_NONE = 0;
	public static final int GUIDE_LINE = 1;
	public static final int GUIDE_ELLIPSE = 2;
	public static final int GUIDE_PATH = 3;
	public static final int GUIDE_PERSPECTIVE_1 = 4;
	public static final int GUIDE_PERSPECTIVE_2 = 5;
	public static final int GUIDE_PERSPECTIVE_3 = 6;
	public static final int GUIDE_PERSPECTIVE_5 = 7;
	public static final int GUIDE_PERSPECTIVE_ISO = 8;
	public static final int GUIDE_PERSPECTIVE_GRID = 9;

	/**
	 * Symmetry codes 0 to 5; getSymmetryType returns an int and setSymmetry takes one.
	 */
	public static final int SYMMETRY_NONE = 0;
	public static final int SYMMETRY_X = 1;
	public static final int SYMMETRY_Y = 2;
	public static final int SYMMETRY_RADIAL = 3;
	public static final int SYMMETRY_KALEIDO = 4;
	public static final int SYMMETRY_MASTER = 5;

	/**
	 * Liquify codes 0 to 9. LIQUIFY_SWIRL (4), LIQUIFY_SWIRL_CCW (8) and LIQUIFY_SWIRL_CW (9) are
	 * three separate values, so a test against SWIRL alone does not match the other two.
	 */
	public static final int LIQUIFY_MOVE = 0;
	public static final int LIQUIFY_SMUDGE = 1;
	public static final int LIQUIFY_BLOAT = 2;
	public static final int LIQUIFY_PINCH = 3;
	public static final int LIQUIFY_SWIRL = 4;
	public static final int LIQUIFY_RIPPLE = 5;
	public static final int LIQUIFY_RESTORE = 6;
	public static final int LIQUIFY_TIME = 7;
	public static final int LIQUIFY_SWIRL_CCW = 8;
	public static final int LIQUIFY_SWIRL_CW = 9;

	/**
	 * Fill codes 0 to 4; they overlap TOOL_FILL (2) and TOOL_FILL_STRICT (3) numerically, for
	 * example FILL_RADIAL and TOOL_FILL are both 2.
	 */
	public static final int FILL_SOLID = 0;
	public static final int FILL_LINEAR = 1;
	public static final int FILL_RADIAL = 2;
	public static final int FILL_SWEEP = 3;
	public static final int FILL_PATTERN = 4;

	/**
	 * Transform modes 0 to 4; setTransformMode takes an int and getTransformMode returns one, with
	 * no Java-side check that the value lies in this range.
	 */
	public static final int TRANSFORM_MODE_FREE = 0;
	public static final int TRANSFORM_MODE_SCALE = 1;
	public static final int TRANSFORM_MODE_ROTATE = 2;
	public static final int TRANSFORM_MODE_DISTORT = 3;
	public static final int TRANSFORM_MODE_WARP = 4;

	/**
	 * Adjustment codes 0 to 7.
	 */
	public static final int COLOR_BRIGHTNESS = 0;
	public static final int COLOR_CONTRAST = 1;
	public static final int COLOR_EXPOSURE = 2;
	public static final int COLOR_GAMMA = 3;
	public static final int COLOR_SATURATION = 4;
	public static final int COLOR_VIBRANCE = 5;
	public static final int COLOR_TEMPERATURE = 6;
	public static final int COLOR_HUE = 7;

	/**
	 * Channel codes 0 to 4 share every value with COLOR_BRIGHTNESS through COLOR_SATURATION, so an
	 * int alone cannot say which of the two groups it came from; setEditCurvesChannel takes a
	 * plain int.
	 */
	public static final int COLOR_CHANNEL_RED = 0;
	public static final int COLOR_CHANNEL_GREEN = 1;
	public static final int COLOR_CHANNEL_BLUE = 2;
	public static final int COLOR_CHANNEL_GAMMA = 3;
	public static final int COLOR_CHANNEL_ALPHA = 4;

	/**
	 * Filter codes are neither contiguous nor declared in numeric order: they fall in the bands 10
	 * to 17, 20 to 34, 40 to 51, 55 to 56, 60 and 70 to 72, and FADE (11) is declared before
	 * BLACK_AND_WHITE (10). A switch on them works as written, but a dense array indexed by filter
	 * code would need 73 slots, most of them unused.
	 */
	public static final int FILTER_FADE = 11;
	public static final int FILTER_BLACK_AND_WHITE = 10;
	public static final int FILTER_SEPIA = 14;
	public static final int FILTER_INVERT = 13;
	public static final int FILTER_GLOW = 12;
	public static final int FILTER_GRAIN = 15;
	public static final int FILTER_LOCAL_CONTRAST = 16;
	public static final int FILTER_LENS_FLARE = 17;
	public static final int FILTER_BLUR = 20;
	public static final int FILTER_SMOOTH = 21;
	public static final int FILTER_BLOOM = 22;
	public static final int FILTER_GLOOM = 23;
	public static final int FILTER_DILATE = 24;
	public static final int FILTER_BOKEH = 25;
	public static final int FILTER_ERODE = 26;
	public static final int FILTER_SHARPEN = 27;
	public static final int FILTER_HIGH_PASS = 28;
	public static final int FILTER_EDGES = 29;
	public static final int FILTER_SMOOTH_EDGES = 30;
	public static final int FILTER_SCATTER = 31;
	public static final int FILTER_IMPASTO = 32;
	public static final int FILTER_KALEIDOSCOPE = 33;
	public static final int FILTER_FISHEYE = 34;
	public static final int FILTER_HALFTONE = 40;
	public static final int FILTER_HEXAGONS = 41;
	public static final int FILTER_PIXELATE = 42;
	public static final int FILTER_STAMP = 43;
	public static final int FILTER_STAINED_GLASS = 44;
	public static final int FILTER_STEREO = 45;
	public static final int FILTER_YULU_MANGA = 46;
	/**
	 * VAN is 48 and MONET 47, so declaration order and numeric order differ here too; neither can
	 * be derived from the other.
	 */
	public static final int FILTER_YULU_VAN = 48;
	public static final int FILTER_YULU_MONET = 47;
	public static final int FILTER_YULU_WARM = 49;
	public static final int FILTER_YULU_POP = 50;
	public static final int FILTER_HATCHING = 51;
	public static final int FILTER_PALETTIZE = 55;
	public static final int FILTER_OILPAINT = 56;
	public static final int FILTER_SELECT_COLOR_RANGE = 60;

	/**
	 * This last band starts at 70, ten above FILTER_SELECT_COLOR_RANGE (60), with nothing assigned
	 * in between.
	 */
	public static final int FILTER_DIRECTIONAL = 70;
	public static final int FILTER_ZOOM = 71;
	public static final int FILTER_SPIN = 72;

	/**
	 * Finger codes 0 to 5; setFingerMode takes an int and getFingerMode returns one.
	 */
	public static final int FINGER_NORMAL = 0;
	public static final int FINGER_BLEND = 1;
	public static final int FINGER_ERASE = 2;
	public static final int FINGER_EYEDROPPER = 3;
	public static final int FINGER_MOVE = 4;
	public static final int FINGER_DISABLE = 5;

	/**
	 * Path command codes 0 to 10, contiguous.
	 */
	public static final int CPath_CLOSE = 0;
	public static final int CPath_MOVE_TO = 1;
	public static final int CPath_LINE_TO = 2;
	public static final int CPath_QUAD_TO = 3;
	public static final int CPath_CUBIC_TO = 4;
	public static final int CPath_RECT = 5;
	public static final int CPath_ROUNDED_RECT = 6;
	public static final int CPath_CIRCLE = 7;
	public static final int CPath_ELLIPSE = 8;
	public static final int CPath_ARC = 9;
	public static final int CPath_PAINT = 10;

	/**
	 * Mask style codes 0 to 2, taken by setMaskStyle and returned by getMaskStyle as a plain int.
	 */
	public static final int MASK_STYLE_ANTS = 0;
	public static final int MASK_STYLE_OVERLAY = 1;
	public static final int MASK_STYLE_THRESHOLD = 2;

	/**
	 * Adjust codes 0 to 2; setAdjustType takes a plain int and getAdjustType returns one.
	 */
	public static final int ADJUST_ROTATE = 0;
	public static final int ADJUST_VERTICAL = 1;
	public static final int ADJUST_HORIZONTAL = 2;

	/**
	 * Import codes 0 to 3; importImage takes an int named type with no Java-side range check.
	 */
	public static final int IMPORT_NEW = 0;
	public static final int IMPORT_LAYER = 1;
	public static final int IMPORT_TRACE = 2;
	public static final int IMPORT_CLONE = 3;

    /**
     * Preview codes 0 to 3; getPreviewSegmentsStyle returns an int and setPreviewSegmentsStyle
     * takes one.
     */
    public static final int PREVIEW_PROCESSED_SEGMENTS = 0;
    public static final int PREVIEW_CONSTRUCTING_SEGMENTS = 1;
    public static final int PREVIEW_PREDICTED_SEGMENTS = 2;
    public static final int PREVIEW_DEBUG_PREDICTED_SEGMENTS = 3;

    /**
     * Compression codes 0 to 3; loadLayerNative, saveLayerNative and loadTileNative each take an
     * int named compression.
     */
    public static final int TILE_COMPRESSION_RAW = 0;
    public static final int TILE_COMPRESSION_SNAPPY = 1;
    public static final int TILE_COMPRESSION_PNG = 2;
    public static final int TILE_COMPRESSION_LZ4 = 3;

	/**
	 * Get string name of a blend mode
	 */
	public static String getBlendModeName(int mode)
	{
		// The default is looked up first, so any mode without a case keeps the normal label: 0,
		// and also 13, 22, 23 and 24, which have constants but no case, and any other value such
		// as 99. This lookup runs on every call, even when a case then replaces it.
		String name = Strings.get(R.string.normal);
		// Each case swaps the default for the label Strings.get returns for a resource id; for
		// example getBlendModeName(8), which is BLEND_MODE_SCREEN, returns
		// Strings.get(R.string.screen).
		switch(mode)
		{
			case PainterLib.BLEND_MODE_OVERLAY: name = Strings.get(R.string.overlay); break;
			case PainterLib.BLEND_MODE_DARKEN: name = Strings.get(R.string.darken); break;
			case PainterLib.BLEND_MODE_MULTIPLY: name = Strings.get(R.string.multiply); break;
			case PainterLib.BLEND_MODE_COLOR_BURN: name = Strings.get(R.string.color_burn);; break;
			case PainterLib.BLEND_MODE_LINEAR_BURN: name = Strings.get(R.string.linear_burn);; break;
			case PainterLib.BLEND_MODE_DARKER_COLOR: name = Strings.get(R.string.darker_color);; break;
			case PainterLib.BLEND_MODE_LIGHTEN: name = Strings.get(R.string.lighten);; break;
			case PainterLib.BLEND_MODE_SCREEN: name = Strings.get(R.string.screen);; break;
			case PainterLib.BLEND_MODE_COLOR_DODGE: name = Strings.get(R.string.color_dodge);; break;
			case PainterLib.BLEND_MODE_LINEAR_DODGE: name = Strings.get(R.string.linear_dodge);; break;
			case PainterLib.BLEND_MODE_LIGHTER_COLOR: name = Strings.get(R.string.lighter_color);; break;
			case PainterLib.BLEND_MODE_SOFT_LIGHT: name = Strings.get(R.string.soft_light);; break;
			case PainterLib.BLEND_MODE_HARD_LIGHT: name = Strings.get(R.string.hard_light);; break;
			case PainterLib.BLEND_MODE_VIVID_LIGHT: name = Strings.get(R.string.vivid_light);; break;
			case PainterLib.BLEND_MODE_LINEAR_LIGHT: name = Strings.get(R.string.linear_light);; break;
			case PainterLib.BLEND_MODE_PIN_LIGHT: name = Strings.get(R.string.pin_light);; break;
			case PainterLib.BLEND_MODE_HARD_MIX: name = Strings.get(R.string.hard_mix);; break;
			case PainterLib.BLEND_MODE_DIFFERENCE: name = Strings.get(R.string.difference);; break;
			case PainterLib.BLEND_MODE_EXCLUSION: name = Strings.get(R.string.exclusion);; break;
			// The resource key here is negative, not negation, so the key does not follow the
			// constant's name.
			case PainterLib.BLEND_MODE_NEGATION: name = Strings.get(R.string.negative);; break;
			case PainterLib.BLEND_MODE_HUE: name = Strings.get(R.string.hue);; break;
			case PainterLib.BLEND_MODE_SATURATION: name = Strings.get(R.string.saturation);; break;
			case PainterLib.BLEND_MODE_COLOR: name = Strings.get(R.string.color);; break;
			case PainterLib.BLEND_MODE_LUMINOSITY: name = Strings.get(R.string.luminosity);; break;
			// Passthrough (-1) becomes an empty string instead of a looked-up label, so a caller
			// that displays the result shows no text for it.
			case PainterLib.BLEND_MODE_PASSTHROUGH: name = ""; break;
		}
		return name;
	}

	// load the native engine
	static
	{
		// Runs once, when the class is initialized, which Java does before the first call to any
		// static method here. System.loadLibrary maps the short name painter-c to the platform
		// file name, libpainter-c.so on Android, and throws UnsatisfiedLinkError if it cannot load
		// it; that error leaves the class uninitialized, and every later use of PainterLib then
		// fails with NoClassDefFoundError.
		System.loadLibrary("painter-c");
	}
	/**
	 * Each native method from here on has no Java body: the call goes straight into the loaded
	 * library, which must provide a function matching this class, method name and parameter types.
	 * Renaming a method, changing a parameter or return type, or moving the class to another
	 * package without a matching native change ends in UnsatisfiedLinkError. No method here is
	 * synchronized, so Java adds no locking around any of them.
	 */
	public static native boolean canSaveTiles();
	/**
	 * Canvas size and window size are separate pairs, followed by a float scale; the Java side
	 * checks none of them, so zero or negative sizes reach the engine as given.
	 */
	public static native void init(int canvasWidth, int canvasHeight, int windowWidth, int windowHeight, float scale);
	/**
	 * Takes two path strings and Android's AssetManager, the framework object that reads files
	 * packed into the app's assets.
	 */
	public static native void initFileManager(String rootLocation, String tempLocation, AssetManager assets);
	public static native void recycleEngine();

	//Main methods
	public static native void bakeInterface(int x, int y, int texture);
	public static native void recycleBakeInterface();
	public static native void setScreenSize(int width, int height);
	public static native int getCanvasWidth();
	public static native int getCanvasHeight();
	/**
	 * The camera goes across as a float array plus separate zoom and rotation values; the array
	 * length is not checked in Java. getResetCamera also returns a float array.
	 */
	public static native void setCamera(float[] matrix, float zoom, float rotation, boolean animate);
	/**
	 * Because no method here is synchronized, calling render on one thread while down, move or up
	 * run on another gives no ordering between them unless callers arrange it.
	 */
	public static native void render(boolean zoomingOut, boolean brushSelect);
	/**
	 * up, down and move share one signature: position, pressure, two tilt values, a long time and
	 * a two-finger flag. Nothing in Java enforces a down, move, up order or rejects a move with no
	 * preceding down; that sequencing is left to callers.
	 */
	public static native void up(float x, float y, float pressure, float tiltX, float tiltY, long time, boolean twoFingers);
	public static native void down(float x, float y, float pressure, float tiltX, float tiltY, long time, boolean twoFingers);
	public static native void move(float x, float y, float pressure, float tiltX, float tiltY, long time, boolean twoFingers);
	/**
	 * Unlike up, down and move, predict takes its time as a float, not a long. A float holds only
	 * 24 significant bits, so integers above 16,777,216 are not all exact, and near 10^12 adjacent
	 * floats are 65,536 apart; a long converted for this call loses that precision.
	 */
	public static native void predict(float x, float y, float time);
	public static native void drawLiquifyCursor(boolean drawCursor);
	public static native boolean drawingLiquifyCursor();
	public static native void drawBrushPreview(float strength, float stroke, float startPressure, float endPressure, float pressure, float tilt, float velocity, float radialScatter, boolean inUse);
	/**
	 * doubleTap, longpress and twoDown return a boolean computed natively, while hover, twoMove
	 * and twoUp return nothing.
	 */
	public static native boolean doubleTap(float x, float y);
	public static native void hover(float x, float y);
	public static native boolean longpress(float x, float y);
	/**
	 * twoDown takes both touch points at once, and twoMove takes the same four coordinates; twoUp
	 * takes none, so it cannot say which point was lifted.
	 */
	public static native boolean twoDown(float x1, float y1, float x2, float y2);
	public static native void twoMove(float x1, float y1, float x2, float y2);
	public static native void twoUp();
	public static native void cancel();
	public static native void clearLayer();
	public static native void applyTool(boolean force);
	public static native void cancelTool();
	public static native void cropRotate();
	public static native void fillStrictReverse();
	public static native void filterInvert();
	public static native void setTransformMode(int mode);
	public static native int getTransformMode();
	public static native void transformRotateCW();
	public static native void transformRotateCCW();
	public static native void transformFlipHorizontal();
	public static native void transformFlipVertical();
	public static native void transformDuplicate();
	public static native void toggleTransformingFrame();
	public static native boolean isTransformingFrame();
	public static native void loadPalette(String path);
	public static native void savePalette(String directory, String name);
	/**
	 * The palette crosses as a whole int array in both directions; setColorPalette takes the array
	 * as is, with no Java-side length or content check.
	 */
	public static native int[] getColorPalette();
	public static native void setColorPalette(int[] palette);
	public static native void createPaletteFromImage();
	public static native boolean getDebugPerspective();
	public static native void debugPerspective(boolean debug);

	public static native boolean inShapeMode();

	//play back methods
	public static native boolean isRecordingPlayback();
	public static native int getPlaybackWidth();
	public static native int getPlaybackHeight();
	public static native int getPlaybackFramerate();
	public static native void setPlaybackShowUserNavigation(boolean show);
	public static native boolean getPlaybackShowUserNavigation();
	public static native int getPlaybackScanHeight();
	public static native int getPlaybackScanIndex();

	//Undo / Redo methods
	public static native void setUndo();
	public static native void setRedo();
	public static native int getUndoCount();
	public static native int getRedoCount();

	public static native boolean canUndo();
	public static native boolean canRedo();
	public static native boolean isAnimating();

	public static native boolean brushAccumulates();

	//Set color / global color variables
	public static native void setColor(float hue, float sat, float val);
	/**
	 * setColor takes hue, saturation and value as three floats while getColor returns a single
	 * int, so reading back does not give the three floats that were set.
	 */
	public static native int getColor();

	//Set layer
	public static native void setLayerOpacity(float opacity);
	public static native void setLayerBlendmode(int bm);
	public static native void setErase(boolean erase);
	public static native void setLayerMask(boolean mask);
	public static native boolean getLayerMask();
	public static native void targetCurrentLayer();
	public static native boolean isTargetCurrentLayer();
	public static native void setLayerLockAlpha(boolean lockAlpha);
	public static native void setLayerClippingMask(boolean clippingMask);
	public static native boolean getLayerLockAlpha();
	public static native boolean getLayerLockAlphaWithId(int id);
	public static native boolean getLayerClippingMask();
	public static native boolean getLayerClippingMaskWithId(int id);
	/**
	 * Index and blend mode are plain ints alongside the name, opacity and flags; any int compiles
	 * as blendmode, including -1 or a value outside 0 to 28.
	 */
	public static native void addLayer(int index, String name, float opacity, boolean lock, boolean clippingMask, boolean blending, int blendmode);
	public static native void addLayerGroup();
	public static native void addFileCopyCorrection(String loc);
	public static native void addAdjustmentLayer(int type);
	public static native boolean isAdjustmentLayer(int id);
	public static native boolean isPanelAdjustmentLayer(int id);
	public static native void deleteLayer();
	public static native boolean hasMask();
	public static native boolean isMasking();
	public static native void setMasking(boolean masking);
	public static native void mergeLayer();
	public static native void reorderLayer(int currentIndex, int targetIndex);
	public static native boolean isLayerMultiSelected(int index);
	public static native void multiSelectLayer(int index, boolean multiSelect);
	public static native boolean getLayerVisibility();
	public static native boolean getLayerVisibilityWithId(int id);
	public static native void setLayerVisibility(boolean visibility);
	public static native void setLayerVisibilityWithId(int id, boolean visibility);
	public static native void setLayerClippingMaskWithId(int id, boolean clippingMask);
	public static native void deleteLayerWithId(int id);
	public static native void selectLayer(int layerId);
	public static native void duplicateLayer();
	public static native void addNewLayer();
	/**
	 * numberOfLayers returns a count; getLayerName, setLayerName, getLayerAtIndex, reorderLayer
	 * and getLayerId take a parameter named index, while the WithId methods, selectLayer and
	 * isAdjustmentLayer take one named id. Both are plain ints, so passing one where the other is
	 * expected compiles without complaint.
	 */
	public static native int numberOfLayers();
	public static native String getLayerName(int index);
	public static native void setLayerName(int index, String name);
	public static native int selectedLayerId();
	public static native int getLayerBlendmode();
	public static native int getLayerBlendmodeWithId(int id);
	/**
	 * Takes an index and returns an int; the ...WithId methods and selectLayer take their key as a
	 * separate int parameter.
	 */
	public static native int getLayerId(int index);
	public static native boolean needsResize();
	public static native boolean needsReloading();
	public static native boolean atMaxLayers();
	/**
	 * Takes the new size as x and y plus scaleContent; the resize settings below (setResizeWidth,
	 * setResizeHeight, setResizeScaleContent) hold the same kinds of values through separate
	 * calls.
	 */
	public static native void resize(int x, int y, boolean scaleContent);
	/**
	 * Returns pixel data as an int array for the width and height passed in; a flat array carries
	 * no dimensions of its own.
	 */
	public static native int[] getSelectedContent(int width, int height);

	public static native String getBrushProperties();
	public static native void createBrush(String name);
	public static native void loadBrush();
	public static native String getCurrentBrushDisplayName();
	public static native void setCurrentBrushDisplayName(String name);
	public static native String getBrushDisplayName(int index, String folder);
	public static native boolean isColorBrush(int index, String folder);

	/**
	 * Same pattern as getSelectedContent: an index plus a caller-chosen width and height, with an
	 * int array back.
	 */
	public static native int[] getLayerAtIndex(int index, int width, int height);
	public static native void clearCleanLayers();
	public static native void saveBrush();
	public static native void loadProject(String location);
	public static native void loadLayer(int index, int id);
	public static native void saveProject(String location);
	public static native void setBrushHeadResourceName(String name);
	public static native void setBrushStrokeTextureResourceName(String name);
	public static native void setCloneMode(int cloneMode);
	public static native int getCloneMode();
	public static native void setCloning(boolean cloning);
	public static native boolean isCloning();
	/**
	 * The three global switches take booleans and are read back through getGlobalPressure,
	 * getGlobalTilt and getGlobalVelocity further down.
	 */
	public static native void setGlobalPressure(boolean usePressure);
	public static native void setGlobalTilt(boolean useTilt);
	public static native void setGlobalVelocity(boolean useVelocity);
	public static native void setResizeWidth(int width);
	public static native void setResizeHeight(int height);
	public static native void setResizeLockRatio(boolean lockRatio);
	public static native boolean getResizeLockRatio();
	public static native void setResizeScaleContent(boolean scale);
	public static native boolean getResizeScaleContent();
	public static native int getResizeWidth();
	public static native int getResizeHeight();
	public static native int getResizeActionWidth();
	public static native int getResizeActionHeight();
	public static native void setFillAdjustColor(float hue, float saturation, float brightness, float change);
	public static native int getFillAdjustColor();
	public static native void setFillTolerance(int value);
	public static native int getFillTolerance();
	public static native void setFillStrictType(int type);
	public static native int getFillStrictType();
	public static native void setFillStrictRepeat(boolean repeat);
	public static native boolean getFillStrictRepeat();
	public static native void setFillStrictMirror(boolean mirror);
	public static native boolean getFillStrictMirror();
	public static native void setFillStrictCycles(int cycles);
	public static native int getFillStrictCycles();
	public static native boolean isBrushFinger();
	public static native void setFingerMode(int mode);
	public static native int getFingerMode();
	public static native void setGuide(int type);
	public static native int getGuideType();
	public static native void resetGuide();
	public static native void resetSymmetry();
	public static native int getPreviousToolType();
	public static native void setTool(int tool);
	public static native int getToolType();
	public static native void setConstructor(int constructor);
	public static native int getConstructorType();
	public static native float getLayerOpacity();
	public static native float getLayerOpacityWithId(int id);
	public static native void setNoiseTexture(int id);
	public static native void setHatchingTexture(int id);
	public static native void setBrushTexture(int texture, int width, int height);
	public static native void setStrokeTexture(int texture, int width, int height);
	public static native void setBrushHeadStyle(int style);
	public static native int getBrushHeadStyle();
	public static native void setBrushType(int type, String location);
	public static native int getBrushType();
	public static native int getBrushColor();
	public static native void setBrushBlendmode(int blendmode);
	public static native int getBrushBlendmode();
	/**
	 * Most brush settings from here on are set and get pairs passing a float or a boolean straight
	 * through; some getters sit far from their setters, for example getBrushHeadColorize,
	 * getBrushStrokeTextureColorize and getBrushTextureDepth are declared together well below
	 * their setters.
	 */
	public static native void setBrushHeadColorize(float colorize);
	public static native void setBrushBleedRate(float rate);
	public static native float getBrushBleedRate();
	public static native void setBrushBleedMix(float mix);
	public static native float getBrushBleedMix();
	public static native void setBrushBleedDryout(float dryOut);
	public static native float getBrushBleedDryout();
	public static native void setBrushBleedGlaze(float glaze);
	public static native float getBrushBleedGlaze();
	public static native void setBrushBleeds(boolean bleeds);
	public static native boolean getBrushBleeds();
	public static native void setUseOldBleed(boolean useOldBleed);
	public static native boolean getUseOldBleed();
	public static native float getBrushMaxPixelSize();
	public static native void setBrushSize(float size);
	public static native void setBrushMaxSize(float maxSize);
	public static native float getBrushSize();
	public static native float getBrushMaxSize();
	/**
	 * Unlike the plain getters, these two take a pressure value and return a float derived from it
	 * natively.
	 */
	public static native float getBrushDynamicSize(float pressure);
	public static native float getBrushDynamicFlow(float pressure);
	public static native void setBrushSoftness(float softness);
	public static native float getBrushSoftness();
	public static native void setBrushStructure(float structure);
	public static native float getBrushStructure();
	public static native void setBrushAdhesion(float adhesion);
	public static native float getBrushAdhesion();
	public static native void setBrushFlow(float flow);
	public static native float getBrushFlow();
	public static native void setBrushOpacity(float opacity);
	public static native float getBrushOpacity();
	public static native void setBrushMixAmount(float mix);
	public static native float getBrushMixAmount();
	public static native void setBrushDilution(float dilution);
	public static native float getBrushDilution();
	public static native void setBrushJitterColorHue(float h);
	public static native float getBrushJitterColorHue();
	public static native void setBrushJitterColorSaturation(float s);
	public static native float getBrushJitterColorSaturation();
	public static native void setBrushJitterColorBrightness(float v);
	public static native float getBrushJitterColorBrightness();
	public static native void setBrushJitterSize(float size);
	public static native float getBrushJitterSize();
	public static native void setBrushJitterAngle(float angle);
	public static native float getBrushJitterAngle();
	public static native void setBrushJitterScatter(float scatter);
	public static native float getBrushJitterScatter();
	public static native void setBrushJitterFlow(float flow);
	public static native float getBrushJitterFlow();
	public static native void setBrushJitterTextureScale(float scale);
	public static native float getBrushJitterTextureScale();
	public static native void setBrushJitterTexturePosition(float position);
	public static native float getBrushJitterTexturePosition();
	public static native void setBrushLazyStroke(float stroke);
	public static native float getBrushLazyStroke();
	public static native void setBrushSpacing(float stroke);
	public static native float getBrushSpacing();
	public static native void setBrushUseTrajectory(boolean trajectory);
	public static native boolean getBrushUseTrajectory();
	public static native float getBrushInitialTrajectory();
	/**
	 * Tilt, velocity and pressure each have six flags for the same six targets: size, flow, head
	 * depth, texture depth, scatter and dilution. Tilt and velocity declare each setter next to
	 * its getter; the pressure group declares all six getters first and then all six setters.
	 */
	public static native void setBrushTiltEffectsSize(boolean tiltEffectsSize);
	public static native boolean getBrushTiltEffectsSize();
	public static native void setBrushTiltEffectsFlow(boolean tiltEffectsFlow);
	public static native boolean getBrushTiltEffectsFlow();
	public static native void setBrushTiltEffectsHeadDepth(boolean tiltEffectsHeadDepth);
	public static native boolean getBrushTiltEffectsHeadDepth();
	public static native void setBrushTiltEffectsTextureDepth(boolean tiltEffectsTextureDepth);
	public static native boolean getBrushTiltEffectsTextureDepth();
	public static native void setBrushTiltEffectsScatter(boolean tiltEffectsScatter);
	public static native boolean getBrushTiltEffectsScatter();
	public static native void setBrushTiltEffectsDilution(boolean tiltEffectsDilution);
	public static native boolean getBrushTiltEffectsDilution();
	public static native void setBrushVelocityEffectsSize(boolean velocityEffectsSize);
	public static native boolean getBrushVelocityEffectsSize();
	public static native void setBrushVelocityEffectsFlow(boolean velocityEffectsFlow);
	public static native boolean getBrushVelocityEffectsFlow();
	public static native void setBrushVelocityEffectsHeadDepth(boolean velocityEffectsHeadDepth);
	public static native boolean getBrushVelocityEffectsHeadDepth();
	public static native void setBrushVelocityEffectsTextureDepth(boolean velocityEffectsTextureDepth);
	public static native boolean getBrushVelocityEffectsTextureDepth();
	public static native void setBrushVelocityEffectsScatter(boolean velocityEffectsScatter);
	public static native boolean getBrushVelocityEffectsScatter();
	public static native void setBrushVelocityEffectsDilution(boolean velocityEffectsDilution);
	public static native boolean getBrushVelocityEffectsDilution();
	public static native void setBrushTiltGradation(float gradation);
	public static native float getBrushTiltGradation();
	public static native void setBrushTiltOffset(float offset);
	public static native float getBrushTiltOffset();
	/**
	 * These two take a tilt argument, unlike getBrushTiltOrientation and getBrushTiltScale, which
	 * take none.
	 */
	public static native float getBrushTiltOffsetX(float tilt);
	public static native float getBrushTiltOffsetY(float tilt);
	public static native float getBrushTiltOrientation();
	public static native float getBrushTiltScale();
	public static native void setBrushColorStrokeTexture(boolean colorStrokeTexture);
	public static native void setBrushColorHead(boolean colorHead);
	public static native void setBrushUseFlowProfile(boolean useFlowProfile);
	public static native void setBrushUseSizeProfile(boolean useSizeProfile);
	public static native boolean getBrushColorStrokeTexture();
	public static native boolean getBrushColorHead();
	public static native boolean getBrushHasFlowProfile();
	public static native boolean getBrushHasSizeProfile();
	public static native void setBrushTextureStyle(int textureStyle);
	public static native int getBrushTextureStyle();
	public static native void setBrushStrokeTextureColorize(float textureColorize);
	public static native void setBrushTextureDepth(float textureDepth);
	public static native void setBrushTextureSoftness(float softness);
	public static native void setBrushTextureAngle(float angle);
	public static native void setBrushTextureStretch(float stretch);
	public static native void setBrushTextureInvert(boolean textureInvert);
	public static native boolean getBrushTextureInvert();
	public static native void setBrushTextureStructure(float textureStructure);
	public static native void setBrushTextureScale(float scale);
	public static native void setBrushTextureScaleWithSize(boolean scale);
	public static native void setBrushAngle(float angle);
	public static native float getBrushAngle();
	public static native void setBrushHeadDepth(float headDepth);
	public static native float getBrushHeadDepth();
	public static native void setBrushShapeDetection(boolean shapeDetection);
	public static native boolean getBrushShapeDetection();
	public static native void setBrushPixelScaleWithSize(boolean pixelScale);
	public static native boolean getBrushPixelScaleWithSize();
	public static native void setBrushPixelGridSize(float pixelGridSize);
	public static native float getBrushPixelGridSize();
	public static native void setBrushPixelAngle(float pixelAngle);
	public static native void setBrushPixelSnap(boolean pixelSnap);
	public static native boolean getBrushPixelSnap();
	public static native float getBrushPixelSize();
	public static native float getBrushPixelAngle();
	public static native float getBrushTextureStretch();
	public static native float getBrushTextureAngle();
	public static native float getBrushTextureSoftness();
	public static native float getBrushTextureStructure();
	public static native float getBrushTextureScale();
	public static native boolean getBrushTextureScaleWithSize();
	/**
	 * Pressure getters for the six targets listed with the tilt flags; their setters follow as a
	 * block of six.
	 */
	public static native boolean getBrushPressureEffectsSize();
	public static native boolean getBrushPressureEffectsFlow();
	public static native boolean getBrushPressureEffectsHeadDepth();
	public static native boolean getBrushPressureEffectsTextureDepth();
	public static native boolean getBrushPressureEffectsScatter();
	public static native boolean getBrushPressureEffectsDilution();
	public static native void setBrushPressureEffectsSize(boolean pressureEffectsSize);
	public static native void setBrushPressureEffectsFlow(boolean pressureEffectsFlow);
	public static native void setBrushPressureEffectsHeadDepth(boolean pressureEffectsHeadDepth);
	public static native void setBrushPressureEffectsTextureDepth(boolean pressureEffectsTextureDepth);
	public static native void setBrushPressureEffectsScatter(boolean pressureEffectsScatter);
	public static native void setBrushPressureEffectsDilution(boolean pressureEffectsDilution);
	public static native float getBrushHeadColorize();
	public static native float getBrushStrokeTextureColorize();
	public static native float getBrushTextureDepth();
	/**
	 * Both setters name their parameter mix, and their getters are named isBrushWetMix and
	 * isBrushDirtyBlender rather than following the setter names, so searching by setter name does
	 * not find the getters.
	 */
	public static native void setBrushWetMix(boolean mix);
	public static native void setBrushDirtyBlending(boolean mix);
	public static native boolean isBrushWetMix();
	public static native boolean isBrushDirtyBlender();
	public static native void setBrushHeadConversionFormat(int format);
	/**
	 * Takes a cursor position and an inUse flag as separate values, in the same shape as the inUse
	 * flag on drawBrushPreview.
	 */
	public static native void setBrushCursorPosition(float x, float y, boolean inUse);
	public static native String getBrushName(int index, String folder);
	public static native String getBrushPreviewName(int index, String folder);
	/**
	 * Returns pixels as an int array; width and height come from getBrushPreviewWidth and
	 * getBrushPreviewHeight, since the array alone cannot say where rows end.
	 */
	public static native int[] getBrushPreview(boolean save);
	public static native int getBrushPreviewWidth();
	public static native int getBrushPreviewHeight();
	public static native int getBrushHeadConversionFormat();
	public static native void setZeroLatency(boolean zeroLatency);
	public static native int getZeroLatencyBrushColor();
	public static native int getZeroLatencyDrawingMode();
	public static native void clearBrushScratch();

	/**
	 * Four tile flags; their getters drop the get prefix, for example patternTileReflectX, so they
	 * read as a plain name plus axis.
	 */
	public static native void setPatternTileReflectX(boolean x);
	public static native boolean patternTileReflectX();
	public static native void setPatternTileReflectY(boolean y);
	public static native boolean patternTileReflectY();
	public static native void setPatternTileRotateX(boolean x);
	public static native boolean patternTileRotateX();
	public static native void setPatternTileRotateY(boolean y);
	public static native boolean patternTileRotateY();

	/**
	 * The quilt group has only reflect flags on X and Y, no rotate flags like the tile group.
	 */
	public static native void setPatternQuiltReflectX(boolean x);
	public static native boolean patternQuiltReflectX();
	public static native void setPatternQuiltReflectY(boolean y);
	public static native boolean patternQuiltReflectY();

	/**
	 * Symmetry pattern settings: planes as an int, fan and rotate as floats, reflect as a boolean
	 * read back by patternSymReflect.
	 */
	public static native void setPatternSymPlanes(int planes);
	public static native int getPatternSymPlanes();
	public static native void setPatternSymFan(float fan);
	public static native float getPatternSymFan();
	public static native void setPatternSymRotate(float rotate);
	public static native float getPatternSymRotate();
	public static native void setPatternSymReflect(boolean reflect);
	public static native boolean patternSymReflect();

	public static native void setPatternMode(boolean mode);
	public static native boolean isPatternMode();
	public static native float getPatternOpacity();
	public static native float getPatternContrast();
	public static native float getPatternBrightness();
	public static native float getPatternHue();
	public static native float getPatternSaturation();
	public static native void setPatternOpacity(float opacity);
	public static native void setPatternContrast(float contrast);
	public static native void setPatternBrightness(float brightness);
	public static native void setPatternHue(float hue);
	public static native void setPatternSaturation(float saturation);

	public static native float getSmudgeStrength();
	public static native float getSmudgeAmount();
	public static native float getSmudgeOpacity();
	public static native void setSmudgeStrength(float strength);
	public static native void setSmudgeAmount(float amount);
	public static native void setSmudgeOpacity(float opacity);
	/**
	 * Path geometry comes back as flat float arrays, six getters here plus getEditProfilePathData
	 * and getPreviewPath further down; Java gives the floats no structure, so how many make one
	 * entry is decided natively.
	 */
	public static native float[] getVectorBrushPathData();
	/**
	 * Takes its bounds as left, top, right, bottom, in that order after type.
	 */
	public static native float[] getProfilePathData(int type, float left, float top, float right, float bottom);
	public static native float[] getPerspectivePathData();
	public static native float[] getSymmetryPathData();
	public static native float[] getToolPathData();
	public static native float[] getGuidePathData();
	public static native void applyVectorBrushOES(int type, boolean fullSize);
	public static native void applyCanvasViewOES(int x, int y, int viewAngle);

	public static native int getEditCurvesChannel();
	public static native void setEditCurvesChannel(int channel);

	/**
	 * Takes an index and returns an int; editColorPoint and getEditColorPoint take no argument.
	 */
	public static native int getFillColorPoint(int index);
	public static native boolean editColorPoint();
	public static native int getEditColorPoint();

	public static native boolean getGammaCorrection();
	public static native void setGammaCorrection(boolean correction);

	public static native void setEyedropper(boolean mode);
	public static native boolean isEyedropper();

	public static native boolean isBlending();
	public static native void setBlend(boolean blend);
	public static native void setCompare(boolean compare);
	/**
	 * setFilter takes a plain int, and the FILTER_ codes are sparse, so a value in a gap such as
	 * 18 or 35 still compiles. getFilterName and getFilterPreviewName take an int named i.
	 */
	public static native void setFilter(int filter);
	public static native void setAdjustType(int adjustValue);
	public static native int getAdjustType();
	public static native void adjustReset();
	public static native void setFilterValue(float value);
	public static native float getFilterValue();
	public static native void setLoading(boolean loading);
	public static native boolean isLoading();
	/**
	 * Progress is a float set and read through this pair, next to the boolean setLoading and
	 * isLoading.
	 */
	public static native void setLoadingProgress(float progress);
	public static native float getLoadingProgress();
	public static native void setLoadingPreview(int preview);
	/**
	 * loadPSD takes a target path and a temporary file path; savePSD takes only the target.
	 */
	public static native void loadPSD(String filePath, String tempFile);
	public static native void savePSD(String filePath);
	public static native String getFilterPreviewName(int i);
	public static native String getFilterName(int i);
	/**
	 * Desk and background colors go in as three float channels; getBackgroundColor returns one
	 * int, so the three floats are not read back as given.
	 */
	public static native void setDeskColor(float red, float green, float blue);
	public static native void setBackgroundColor(float red, float green, float blue);
	public static native int getBackgroundColor();
	public static native void setBackgroundVisible(boolean backgroundVisible);
	public static native boolean isBackgroundVisible();

	public static native boolean getAutosave();
	public static native boolean isAutosaving();
	public static native int getAutosaveScanHeight();
	public static native int getAutosaveLayerId();
	public static native boolean useSingleBufferMode();
	public static native void prepareSingleBufferMode();

	/**
	 * referenceLocation and isReferenceVisible take an index, while loadReference and
	 * setReferenceVisible take an id; referenceNeedsLoading returns an int.
	 */
	public static native String referenceLocation(int index);
	public static native void loadReference(int id, int texture, int size, int pixels);
	public static native int referenceNeedsLoading();
	public static native void setReferenceVisible(int id, boolean visible);
	public static native int numberOfReferences();
	public static native boolean isReferenceVisible(int index);
	public static native void showNavigator(boolean isNavigating);
    public static native boolean isNavigatorShowing();
    public static native boolean isMaskActive();
    public static native void setMaskActive(boolean maskActive);
    public static native void setNavigating(boolean isNavigating);

    public static native String getDebugInfo();
	/**
	 * Takes a long, so sizes well above Integer.MAX_VALUE kilobytes still fit.
	 */
	public static native void setAvailableMemoryKB(long memory);

	public static native void setMaskOpacity(float opacity);
	public static native float getMaskOpacity();
	/**
	 * Like the background color, the mask color is set as three floats and read back as one int
	 * from getMaskColor.
	 */
	public static native void setMaskColor(float red, float green, float blue);
	public static native int getMaskColor();
	public static native void setMaskStyle(int style);
	public static native int getMaskStyle();

	/**
	 * Eleven selection edits with no arguments at all; any amount they use cannot come from these
	 * calls.
	 */
	public static native void maskingClear();
	public static native void maskingContract();
	public static native void maskingCopy();
	public static native void maskingCopyMerged();
	public static native void maskingCut();
	public static native void maskingDelete();
	public static native void maskingExpand();
	public static native void maskingFeather();
	public static native void maskingInvert();
	public static native void maskingSelectAll();
	public static native void maskingTransform();

	public static native float getBrushRotation();
	public static native void setBrushRotation(float rotation);

	public static native float getBrushStrokeSize();

	public static native void setAutoSmartRotation(float rotation);
	public static native float getAutoSmartRotation();

	public static native void setAutoEdgeContrast(float contrast);
	public static native float getAutoEdgeContrast();

	public static native void setAutoPredictStrokes(boolean predict);
	public static native boolean getAutoPredictStrokes();

	public static native void setAutoMaxStrokeLength(float length);
	public static native float getAutoMaxStrokeLength();

	public static native void setAutoMixColor(float mix);
	public static native float getAutoMixColor();

	/**
	 * Textures and pixel data arrive as int handles, not Java arrays; importImage adds a size and
	 * an int type.
	 */
	public static native void importLayer(int texture, int pixels);
	public static native void importImage(int texture, int pixels, int size, int type);

	public static native boolean getShowLayerChanges();
	public static native void setShowLayerChanges(boolean showLayerChanges);

	public static native boolean getGlobalPressure();
	public static native boolean getGlobalTilt();
	public static native boolean getGlobalVelocity();

	public static native boolean isLazyActive();
	public static native boolean getLazyElastic();
	public static native void setLazyActive(boolean lazyActive);
	public static native void setLazyElastic(boolean lazyElastic);

	public static native void setPatternPathSpacing(float patternPathSpacing);
	public static native void setPatternPathJitterAngle(float patternPathJitterAngle);
	public static native void setPatternPathJitterSize(float patternPathJitterSize);
	public static native float getPatternPathSpacing();
	public static native float getPatternPathJitterAngle();
	public static native float getPatternPathJitterSize();

	public static native float getLazyRadius();
	public static native void setLazyRadius(float lazyRadius);

	/**
	 * The symmetry type is an int, planes an int, fan a float and three boolean flags, each with a
	 * getter.
	 */
	public static native int getSymmetryType();
	public static native void setSymmetry(int type);
	public static native void setSymmetryPlanes(int planes);
	public static native int getSymmetryPlanes();
	public static native void setSymmetryFan(float fan);
	public static native float getSymmetryFan();
	public static native void setSymmetryLock(boolean lock);
	public static native boolean getSymmetryLock();
	public static native void setSymmetryMirror(boolean mirror);
	public static native boolean getSymmetryMirror();
	public static native void setSymmetryClip(boolean clip);
	public static native boolean getSymmetryClip();
	public static native boolean redrawSymmetryPath();

	// modifiable control points
	public static native float getUIControlSize();

	public static native void setPerspective(int type);
	public static native int getPerspectiveType();
	public static native int getColorAdjustmentMode();
	public static native void setColorAdjustmentMode(int mode);

	/**
	 * Perspective, symmetry, tool and guide controls each have a count getter plus per-index
	 * getters for icon, x, y, active flag and angle. Java does not bound the index, so a value at
	 * or past the count goes to the engine unchanged.
	 */
	public static native int getNumberOfPerspectiveControls();
	public static native String getPerspectiveControlPointIcon(int index);
	public static native float getPerspectiveControlPointX(int index);
	public static native float getPerspectiveControlPointY(int index);
	public static native boolean getPerspectiveControlPointActive(int index);
	public static native float getPerspectiveControlPointAngle(int index);

	public static native int getNumberOfSymmetryControls();
	public static native String getSymmetryControlPointIcon(int index);
	public static native float getSymmetryControlPointX(int index);
	public static native float getSymmetryControlPointY(int index);
	public static native boolean getSymmetryControlPointActive(int index);
	public static native float getSymmetryControlPointAngle(int index);

	public static native int getNumberOfToolControls();
	public static native String getToolControlPointIcon(int index);
	public static native float getToolControlPointX(int index);
	public static native float getToolControlPointY(int index);
	public static native boolean getToolControlPointActive(int index);
	public static native float getToolControlPointAngle(int index);

	/**
	 * Takes its bounds as left, right, top, bottom, while getProfilePathData takes left, top,
	 * right, bottom, so copying arguments between the two calls by position swaps right and top.
	 */
	public static native void setupEditProfile(int left, int right, int top, int bottom);
	public static native void profileReset();
	public static native void profileInvert();
	/**
	 * Edit profile controls have a count, x, y and active flag per index but, unlike the other
	 * control groups, no icon or angle getter.
	 */
	public static native int getNumberOfEditProfileControls();
	public static native float getEditProfileControlPointX(int index);
	public static native float getEditProfileControlPointY(int index);
	public static native boolean getEditProfileControlPointActive(int index);
	/**
	 * The profile gesture calls take only x and y, without the pressure, tilt, time and two-finger
	 * values that down, move and up take.
	 */
	public static native void profileDown(float x, float y);
	public static native void profileMove(float x, float y);
	public static native void profileUp(float x, float y);
	public static native void profileCancel();
	public static native void editProfile(int index);
	public static native int getEditProfileLeft();
	public static native int getEditProfileRight();
	public static native int getEditProfileTop();
	public static native int getEditProfileBottom();
	public static native float[] getEditProfilePathData();
	public static native int getEditProfileAdjustIndex();

	/**
	 * Six ways to combine a selection, none taking arguments.
	 */
	public static native void selectionLayerAdd();
	public static native void selectionLayerSubtract();
	public static native void selectionLayerReverseSubtract();
	public static native void selectionLayerIntersect();
	public static native void selectionLayerDifference();
	public static native void selectionLayerReplace();

	/**
	 * Crop edges come back as four separate ints, with width and height getters beside them; only
	 * width, height and the lock flag have setters here.
	 */
	public static native boolean getCropLockRatio();
	public static native void setCropLockRatio(boolean lockRatio);
	public static native int getCropTop();
	public static native int getCropBottom();
	public static native int getCropLeft();
	public static native int getCropRight();
	public static native int getCropWidth();
	public static native int getCropHeight();
	public static native void setCropWidth(int value);
	public static native void setCropHeight(int value);

	/**
	 * Returns a String, while the matching size comes from getFileCopyWidth and getFileCopyHeight.
	 */
	public static native String needsFileCopy();
	public static native int getFileCopyWidth();
	public static native int getFileCopyHeight();

	public static native boolean getGuideLock();
	public static native void setGuideLock(boolean lock);
	public static native boolean getGuideGrid();
	public static native void setGuideGrid(boolean grid);
	public static native boolean getGuideSnap();
	public static native void setGuideSnap(boolean snap);
	public static native boolean getGuideControlPointActive(int index);
	public static native float getGuideControlPointX(int index);
	public static native float getGuideControlPointY(int index);
	public static native int getNumberOfGuideControls();
	public static native String getGuideControlPointIcon(int index);
	public static native float getGuideControlPointAngle(int index);

	public static native int getFilterMaskType();
	public static native void setFilterMaskType(int type);
	public static native boolean isFilterMiddlePivot();

	public static native boolean needsUpdate();

	public static native float getLiquifyIntensity();
	public static native void setLiquifyIntensity(float intensity);

	public static native int getLiquifyTemplate();
	public static native void setLiquifyTemplate(int type);
	public static native boolean isLiquifyRestorable();

	public static native boolean isVectorBrush();

	public static native String iconNeedsLoad();
	public static native void loadIcon(int texture, int id, int size, String location);
	public static native void loadupIcons();

	public static native void refreshLayerThumbs();
	public static native boolean refreshLayerView(int index);
	public static native boolean refreshLayerViews();

	public static native int getImageWidth();
	public static native int getImageHeight();
	public static native int getMaxTextureSize();

	public static native int getPaintMode();
	public static native boolean getLayerMaskWithId(int id);

	/**
	 * Takes the layer as an id, a texture handle, a position, a size and a pixels handle, all
	 * ints.
	 */
	public static native void loadTile(int layerId, int texture, int x, int y, int size, int pixels);
	public static native boolean loadBrushHeadTexture();
	public static native boolean loadPaperTexture();
	public static native boolean loadBrushStrokeTexture();
	public static native void setUsesPBOs(boolean usesPBO);
	public static native boolean usesPBOs();
	public static native void refreshFullscreen();

	public static native void setChangingValue(boolean changing);

	public static native void testImageLoad(String file);

	public static native void setBetaTesting(boolean betaTesting);
	public static native boolean isBetaTesting();

	public static native void setBrushParticleMaxSize(float value);
	public static native float getBrushParticleMaxSize();
	public static native void setBrushParticleRadius(float value);
	public static native float getBrushParticleRadius();
	public static native void setBrushParticleOvershoot(float value);
	public static native float getBrushParticleOvershoot();
	public static native void setBrushParticleParticles(int value);
	public static native int getBrushParticleParticles();
	public static native void setBrushParticleAttractors(int value);
	public static native int getBrushParticleAttractors();
	public static native boolean getBrushUsesParticleSettings();

	public static native void stampShape();

	public static native void downloadAndSaveBrush(String brush, String folder, String fileName);

	// preview algorithm we're using
	public static native int getPreviewSegmentsStyle();
	public static native void setPreviewSegmentsStyle(int style);
	public static native float[] getPreviewPath(int style, int index, boolean predicted);

	public static native int getLayerThumbnailScale();
	public static native void setLayerThumbnailScale(int scale);
	public static native void addReferenceImage(String filePath);
	public static native void deleteReferenceImage(int index);

	public static native void setPaperCustomName(String paperCustomName);
	public static native int getTargetLayerId();
	public static native int getLayerGroupDepth(int index);
	public static native boolean isLayerGroup(int id);

	public static native void setPaperTexture(int texture, int width, int height);
	public static native void setPaperTextureOpacity(float percent);
	public static native float getPaperTextureOpacity();
	public static native void setPaperTextureDepth(float depth);
	public static native float getPaperTextureDepth();
	public static native void setPaperTextureScale(float scale);
	public static native float getPaperTextureScale();
	public static native String getPaperResourceName();
	public static native String getPaperCustomName();
	public static native void setPaperResourceName(String nameWithAppName);

	public static native boolean usePaperTexture();
	public static native void setUsePaperTexture(boolean usePaperTexture);

	public static native boolean hasCopyLayers();
	public static native int getCopyLayerTilesId();
	public static native boolean hasCleanLayers();
	public static native int getCleanLayerTilesId();
	public static native int getClearLayerTilesId();

	public static native String getBrushCustomName();
	public static native String getBrushStrokeTextureCustomName();

	public static native String getBrushHeadCustomName();
	public static native String getBrushStrokeTextureResourceName();
	public static native String getBrushHeadResourceName();

	public static native void setBrushHeadCustomName(String brushHeadCustomName);
	public static native void setBrushStrokeTextureCustomName(String brushStrokeTextureCustomName);

	public static native String deleteFolder();

	public static native float[] getResetCamera();

    /**
     * numberOfSaveTiles and deleteSaveTiles(index) use an index, but getSaveTileSize,
     * getSaveTileLayerId, getSaveTileX and getSaveTileY take none, so they report a tile chosen
     * natively rather than one named by the caller.
     */
    public static native int numberOfSaveTiles();
    public static native int getSaveTileSize();
    public static native int getSaveTileLayerId();
    public static native void deleteSaveTiles(int index);
    public static native int getSaveTileY();
    public static native int getSaveTileX();

    /**
     * Both take a file path and a compression int; loadLayerNative also takes an index and a width
     * and height, while saveLayerNative takes neither.
     */
    public static native void loadLayerNative(int index, String filePath, int width, int height, int compression);
    public static native void saveLayerNative(String filePath, int compression);

    /**
     * Loads one tile by layer id and position from a file, with the same kind of compression int
     * as the layer methods.
     */
    public static native void loadTileNative(int layerId, int x, int y, String filePath, int compression);

	public static native boolean showToolBar();

	public static native void setPatternTexture(int canvasView, int currentX, int currentY, int width, int height);

	public static native void targetLayerWithId(int id);
	public static native void setBrushDrawCursor(boolean drawCursor);
	public static native boolean getBrushDrawCursor();

	/**
	 * The dial comes as a visibility flag plus separate x, y, radius and angle floats.
	 */
	public static native boolean showRotationDial();
	public static native float getRotationDialX();
	public static native float getRotationDialY();
	public static native float getRotationDialRadius();
	public static native float getRotationDialAngle();

	/**
	 * Returns the selection bounds as an int array, with no fixed element count in the
	 * declaration.
	 */
	public static native int[] getSelectedBounds();

	public static native float getEyedropperX();
	public static native float getEyedropperY();
	public static native int getEyedropperColor();
	public static native int getEyedropperPrevColor();

	/**
	 * Returns pixels for the given zoom and screen size as an int array; the caller passes the
	 * width and height, so they are known without another call.
	 */
	public static native int[] getImage(float cameraZoom, boolean forScreen, int screenWidth, int screenHeight);

	/**
	 * getLayerThumb returns a flat array whose width and height come from the next two calls; the
	 * array alone cannot separate rows from columns.
	 */
	public static native int[] getLayerThumb(int index);
	public static native int getLayerThumbWidth(int index);
	public static native int getLayerThumbHeight(int index);

	public static native int[] getPlayback(int index);

	/**
	 * Takes a frame and a resolution and returns an int array; getPatternTileWidth and
	 * getPatternTileHeight take no arguments.
	 */
	public static native int[] getPatternTile(int frame, int resolution);
	public static native int getPatternTileWidth();
	public static native int getPatternTileHeight();

	/**
	 * Takes x and y as ints and returns one int color.
	 */
	public static native int getToneLockedColor(int x, int y);

	public static native boolean userIsInteracting();

	public static native boolean isErasing();

	/**
	 * Returns a String, the last of several calls here whose result is text.
	 */
	public static native String getToastMessage();
}
