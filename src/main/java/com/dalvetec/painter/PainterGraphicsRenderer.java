/*
 * Runs a painting engine, reached through PainterLib's static calls, from a GLSurfaceView render
 * thread, and connects it to Android bitmaps, files and the UI handler. Other code posts requests
 * as public static flags, names and listeners. Each frame, draw checks these in a fixed order:
 * camera and config first, then loading, brush and texture uploads, imports, exports and saves,
 * and finally the engine render and the save and playback bookkeeping. Slow work such as autosave,
 * previews, playback frames and PSD import goes to AsyncTasks, whose results and listeners come
 * back through shared fields like autosaveTask, playbackTask, saveListener and autosaveListener.
 * Rendering runs continuously only while the frame countdown is positive. It also switches between
 * single-buffer and double-buffer EGL presentation for low-latency inking.
 */
package com.dalvetec.painter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.infinitestudio.HandlerTags;
import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.ProjectGallery;
import com.dalvetec.infinitestudio.ProjectZip;
import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.infinitestudio.activities.ActivityClipboard;
import com.dalvetec.infinitestudio.color.ColorBook;
import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.image.ImageManager;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.utils.Debugger;
import com.dalvetec.painter.activities.ActivityMain;
import com.dalvetec.painter.brushes.BrushHeadManager;
import com.dalvetec.painter.brushes.BrushZip;
import com.dalvetec.painter.ui.MainView;
import com.dalvetec.painter.zeroLatency.InkOverlayView;
import com.dalvetec.painter.zeroLatency.InkPoint;
import com.dalvetec.painter.zeroLatency.gpu.InkEGL;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

/**
 * Nearly every request reaches this renderer through a static field that the matching render* step
 * reads and clears on the GL thread, so a flag set between frames is acted on in the next drawn
 * frame.
 */
@SuppressWarnings("SpellCheckingInspection")
public class PainterGraphicsRenderer implements GLSurfaceView.Renderer {

	/**
	 * Set to true just before a project load and back to false once every queued layer has loaded;
	 * if it is still true at the next surface creation, the load is treated as failed and the temp
	 * project is archived and removed.
	 */
	private static final String PREF_CORRUPTED_PROJECT = "PREF_CORRUPTED_PROJECT";

	/**
	 * Converted into saveProject only at the very end of draw, so the save it asks for happens on
	 * the following frame, after that frame's autosave step.
	 */
	public static boolean needsSaveProject = false;
	public static View.OnClickListener saveListener = null;

	public static int DEFAULT_TILE_COMPRESSION = 3;
	/**
	 * Compression code used in layer file names and passed to the native layer loaders and savers;
	 * code 2 means a plain bitmap file decoded with BitmapFactory, and any other code goes through
	 * the native calls. It is reset to the default after each layer load and on project create and
	 * load.
	 */
	private int tileCompression = DEFAULT_TILE_COMPRESSION;
	/**
	 * Set by AutoSaveTask after a resize once no save tiles remain; draw then saves the project
	 * with the unflipped camera and sends the flipped camera back for rendering.
	 */
	private boolean saveProjectJSON = false;

	private MainView mainView;
	private View2GL view2GL;

	/**
	 * GL sync object used to learn when the GPU has finished the frame that the ink overlay should
	 * stop covering; 0 means no fence is pending.
	 */
	private long overlayFence;

	public static ImageView updateBrushPreviewFixed = null;
	public static ImageView updateBrushPreview = null;
	/**
	 * Holds the preview view whose bitmap is already posted to the UI thread, so the same view is
	 * not rendered again until that post has run.
	 */
	private static Object applyingImage = null;


	public static boolean saveBackground = false;
	public static boolean saveBrushPreview = false;
	public static boolean saveTilePattern = false;
	public static boolean saveImage = false;
	public static boolean saveProject = false;
	public static boolean zipBrush = false;
	public static boolean selectionClip = false;
	public static boolean selectionClipBrush = false;
	public static String saveName = null;

	public static final int EXPORT_PNG = 0;
	public static final int EXPORT_JPEG = 1;
	public static final int EXPORT_PSD = 2;
	public static final int EXPORT_ZIP = 3;
	public static final int EXPORT_WEBP = 4;
	public static final int EXPORT_PNTR = 5;
	/**
	 * Chooses the branch taken in renderSaveImage when saveImage is set; saveName supplies the
	 * file name without its extension.
	 */
	public static int saveType = EXPORT_PNG;

	public static String loadPSD = null;

	/**
	 * Asks draw to repeat the onSurfaceChanged camera and engine setup for newConfigWidth by
	 * newConfigHeight.
	 */
	public static boolean handleNewConfig = false;
	public static int newConfigWidth;
	public static int newConfigHeight;

	public static boolean newPattern = false;
	public static boolean createProject = false;
	public static View.OnClickListener newProjectListener = null;
	public static int newCanvasWidth;
	public static int newCanvasHeight;

	public static boolean loadPattern = false;
	public static String patternResourceName = null;
	public static String patternCustomName = null;

	public static boolean importImage = false;
	public static int importType = 0;
	public static String importReference = null;

	/**
	 * Half a density-independent pixel in physical pixels, passed to every PainterLib.init call;
	 * on a 2x density screen it is 1.0.
	 */
	float uiScale;

	private boolean needsSaveAfterResize = false;

	public static boolean testQuadTree = false;

	public static boolean resizeProject = false;

	private long autosaveStartTime;
	private boolean autosaveStarted;

	private Context context;

	private SharedPreferences prefs;

	/**
	 * Queue of files still to be loaded, keyed by a layer id or a "layer_" file name and holding a
	 * stack of file names. renderLoadLayers drains it a part at a time, and loading is treated as
	 * finished once the map is empty.
	 */
	public static HashMap<String, ArrayList<String>> loadProjectLayers = new HashMap<String, ArrayList<String>>();
	public static String loadProject = null;
	public static View.OnClickListener loadProjectListener = null;
	/**
	 * Set from loadProjectListener when a load starts and run at the start of the next draw call.
	 */
	private View.OnClickListener startRenderListener;

	/**
	 * Number of frames left to render continuously; startAnimation refills it to START_COUNTDOWN,
	 * and reaching zero either extends it while work remains or stops continuous rendering.
	 */
	private int countdown = 60;
	public static final int START_COUNTDOWN = 60;

	/**
	 * loadTiles is the number of files queued by renderLoadProject and loadedTiles counts those
	 * handed to the engine; together they give the loading progress.
	 */
	private int loadTiles = 0;
	private int loadedTiles = 0;
	/**
	 * Per-frame limit on bitmap-tile uploads in renderLoadLayers; the check runs after the
	 * increment, so a frame stops after its 17th tile.
	 */
	private static final int MAX_LOAD_COUNT = 16;

	/**
	 * Frames with pending save work that must pass before an autosave task starts, unless a save
	 * listener is waiting.
	 */
	private int autosaveRate = 2;
	private int autosaveCount;

	public boolean needsUpdate = true;
	public Object lastRenderedEvent;
	/**
	 * The overlay is given prevRenderedEvent, the event from one fence cycle earlier, so it only
	 * forgets strokes the GPU is known to have finished.
	 */
	public Object prevRenderedEvent;

	/**
	 * Brush type seen at the last check, used to notice a brush change that needs the brush head
	 * cleared.
	 */
	private int lastBrush;

	/**
	 * Square, scaled copy of the current paper texture, kept after it is uploaded to GL.
	 */
	public static Bitmap paperTextureImage;
	public static boolean projectNeedsSaving = false;

	public static boolean createPaletteFromImage = false;
	public static View.OnClickListener paletteListener = null;

	public static View.OnClickListener endRenderListener = null;

	/**
	 * Full playback frame built from scan strips, playbackWidth by playbackHeight pixels; it is
	 * set to null whenever the canvas is created, resized or loaded, so the next capture allocates
	 * a fresh array.
	 */
	private int[] playbackImage;

	/**
	 * A playback scan is taken once every playbackRate eligible frames.
	 */
	public static int playbackRate = 3;
	private int playbackCount;

	/**
	 * singleFrames and doubleFrames count frames drawn in each mode, capped at 4; each switch of
	 * buffer mode needs 4 frames in the current mode first, so modes do not change back and forth
	 * every frame.
	 */
	private final int SAFE_TO_SWITCH = 4;
	private int singleFrames = 0;
	private int doubleFrames = 0;
	private boolean singleBufferMode;
	private View.OnClickListener autosaveListener;
	public InkPoint lastPoint;

	/**
	 * Unflipped copy of the camera matrix last sent to the engine; null forces the next
	 * renderUpdateCamera to send one.
	 */
	private Matrix prevCamera = null;


	/**
	 * Each is non-null only while its task runs and is set back to null in that task's
	 * onPostExecute; renderAutoSave and renderSavePlayback start nothing new while it is set.
	 */
	private AsyncTask playbackTask;
	private AsyncTask autosaveTask;


	/**
	 * Uploads a bitmap as a new GL texture and returns its name, with the same wrap mode on S and
	 * T. With mipmaps the minify filter is trilinear and the mip chain is generated after the
	 * upload; without them minify uses magFilter. The texture stays bound, and a current GL
	 * context is required, so callers run this on the render thread.
	 */
	public int bitmapToOpenGL(Bitmap bitmap, int magFilter, int wrapS, boolean mipmaps){
		int[] tex = new int[1];
		GLES20.glGenTextures(1, tex, 0);
		int obj = tex[0];
		GLES20.glBindTexture(GL10.GL_TEXTURE_2D, obj);
		GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, wrapS);
		GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, wrapS);
		GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, magFilter);
		if(mipmaps){
			GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR_MIPMAP_LINEAR);
		} else{
			GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, magFilter);
		}
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		if(mipmaps){
			GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
		}
		return obj;
	}

	/**
	 * The static preview fields outlive any one renderer, so they are cleared here to drop views
	 * that an earlier instance never handled.
	 */
	public PainterGraphicsRenderer(MainView mainView){
		context = mainView.getContext();
		this.mainView = mainView;
		uiScale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, mainView.getResources().getDisplayMetrics());

		prefs = PreferenceManager.getDefaultSharedPreferences(context);

		updateBrushPreviewFixed = null;
		updateBrushPreview = null;
		applyingImage = null;
	}

	/**
	 * Uses single-buffer mode only when the zero-latency mode is 2 and the engine supports it.
	 * Each switch goes through enableSingleBuffer or disableSingleBuffer, and either may refuse
	 * until enough frames have passed.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		Boolean modeSingleBuffer = PainterZeroLatency.mode == 2;
		if(PainterLib.useSingleBufferMode() && modeSingleBuffer){
			if(!singleBufferMode) enableSingleBuffer();
		} else if(singleBufferMode) {
			disableSingleBuffer();
			// disableSingleBuffer returns without switching when fewer than 4 single frames have
			// been drawn; drawing then carries on in single-buffer mode for this frame.
			if(!singleBufferMode){
				// skip the frame in which single buffer mode was switched off
				return;
			}
		}

		if(singleBufferMode){
			// In single-buffer mode the frame is flushed and swapped here explicitly; the
			// double-buffer path leaves presentation to GLSurfaceView.
			singleFrames = Math.min(singleFrames + 1, SAFE_TO_SWITCH);
			draw(gl, true);
			GLES20.glFlush();
			// swap front and back buffers
			swapBuffers();
		} else {
			doubleFrames = Math.min(doubleFrames + 1, SAFE_TO_SWITCH);
			draw(gl, false);
		}

	}

	/**
	 * Swaps the current EGL draw surface and does nothing when no display or draw surface is
	 * current.
	 */
	public void swapBuffers() {
		EGLDisplay display = EGL14.eglGetCurrentDisplay();
		if (display == EGL14.EGL_NO_DISPLAY)
			return;
		EGLSurface surface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
		if (surface == EGL14.EGL_NO_SURFACE)
			return;
		EGL14.eglSwapBuffers(display, surface);
	}

	/**
	 * Runs one frame. Request handlers run before PainterLib.render so that loads, uploads and
	 * imports take part in this frame. Saves of the project and playback run after it and after
	 * the countdown check, so they see the frame's final state.
	 */
	public void draw(GL10 gl, boolean single_buffer_mode){

		// Rescales the camera for the new screen size. The matrix is moved by half the size
		// change, then scaled by the ratio of the longest sides about the new centre. Going from
		// 1080x1920 to 2160x3840, it moves by (540, 960) and then scales by 2 about (1080, 1920).
		if(handleNewConfig) {
			handleNewConfig = false;
			// Forcing the count to 4 lets disableSingleBuffer pass its frame guard so the new
			// surface starts double-buffered.
			singleFrames = 4;
			disableSingleBuffer();

			int width = newConfigWidth;
			int height = newConfigHeight;
			int canvas_w = PainterLib.getCanvasWidth();
			int canvas_h = PainterLib.getCanvasHeight();
			// Before any canvas exists the engine reports a size of 0, so the screen size is used
			// as the canvas size.
			if(canvas_w == 0 || canvas_h == 0){
				canvas_w = width;
				canvas_h = height;
			}

			Matrix m = Camera.getMatrix();
			float scale = Math.max(width, height) / (float)Math.max(Camera.screen_w, Camera.screen_h);
			Point center = new Point(width * 0.5f, height * 0.5f);
			m.postTranslate((width - Camera.screen_w) / 2.0f, (height - Camera.screen_h) / 2.0f);
			m.postScale(scale, scale, center.x, center.y);
			Camera.setMatrix(m);
			Camera.screen_w = width;
			Camera.screen_h = height;

			PainterLib.init(
				newConfigWidth,
				newConfigHeight,
				canvas_w,
				canvas_h,
				uiScale);

			m = Camera.getMatrix();
			// The camera is flipped vertically about the screen centre before it is sent, because
			// the engine expects GL's bottom-left origin; every later setCamera for rendering does
			// the same.
			m.postScale(1, -1, Camera.screen_w / 2.0f, Camera.screen_h / 2.0f);
			float[] mm = getGLMatrix(m);
			PainterLib.setCamera(mm, 1f, 0f, Camera.isFlipped());
		}
		if(saveProjectJSON){
			saveProjectJSON = false;
			Matrix m = Camera.getMatrix();
			float[] mm = getGLMatrix(m);
			PainterLib.setCamera(mm, Camera.getZoom(), Camera.getRotation(), Camera.isFlipped());
			PainterLib.saveProject(FileManager.getFilePath(FileManager.getProjectsPath(), "temp"));
			// The project was saved with the unflipped camera, so the flipped one is sent again
			// for rendering.
			m.postScale(1, -1, Camera.screen_w / 2.0f, Camera.screen_h / 2.0f);
			mm = getGLMatrix(m);
			PainterLib.setCamera(mm, Camera.getZoom(), Camera.getRotation(), Camera.isFlipped());
		}

		if(startRenderListener != null){
			startRenderListener.onClick(null);
			startRenderListener = null;
		}

		// An engine-side resize request becomes resizeProject, which renderResizeProject handles
		// later in this same frame.
		if(PainterLib.needsResize()){
			resizeProject = true;
		}

		// Asks the UI to show its redraw state for slow work that is about to run; the handlers
		// for that work send DISMISS_REDRAW when they finish.
		if((saveListener != null && saveProject) || saveImage || importImage || importReference != null || resizeProject) Main.handler.sendEmptyMessage(HandlerTags.LAUNCH_REDRAW);


		if(PainterLib.getPreviewSegmentsStyle() >= PainterLib.PREVIEW_PREDICTED_SEGMENTS){
			// Each predicted ink point goes to the engine before rendering, so predicted segments
			// are drawn ahead of the real input.
			for(InkPoint point : PainterZeroLatency.getPredictor().calculatePrediction()){
				PainterLib.predict(
					point.mX,
					point.mY,
					point.mPressure
				);
			}
		}

		renderLoadIcons();

		renderUpdateCamera();

		// Engine change flags are checked before and after the request handlers, so changes from
		// loads and saves are reported in the same frame.
		if(!needsUpdate) needsUpdate = PainterLib.needsUpdate();

		renderCleanLayers();
		renderAutoSave();
		renderCreateProject();
		renderResizeProject();
		renderLoadPSD();
		renderLoadLayers();
		renderLoadProject();
		renderFinishLoadingProject();
		renderUpdateBrush();
		renderLoadPattern();
		renderLoadPaperTexture();
		renderImportImage();
		renderApplyVector(gl);
		renderSaveBrush();
		renderHandleSelectionActions();
		renderSaveTilePattern();
		renderSaveImage();


		// Show status after saving and loading have been handled
		if(!needsUpdate) needsUpdate = PainterLib.needsUpdate();

		PainterLib.render(single_buffer_mode, false);

		renderUpdateBrushPreview();
		renderCreatePaletteFromProject();

		// Counts down continuous frames. At zero, one extra frame is added per pending save tile,
		// plus one if an autosave is running or waiting, so with 3 tiles pending it renders 3 more
		// frames and checks again. Interaction or animation adds one frame. Otherwise the project
		// is saved only if the layers folder holds files, and rendering returns to on-demand.
		if(countdown > 0){
			countdown--;
			if(countdown == 0){
				int numberOfAutosaveTiles = PainterLib.numberOfSaveTiles();
				if(PainterLib.isAutosaving() || autosaveListener != null || autosaveTask != null) numberOfAutosaveTiles++;
				if(numberOfAutosaveTiles > 0){
					countdown += numberOfAutosaveTiles;
				} else{
					if(PainterLib.userIsInteracting() || PainterLib.isAnimating()){
						countdown++;
					} else{
						String[] files = FileManager.getFiles(FileManager.getTempProjectPath() + File.separator + "layers" + File.separator, false);
						if(files != null && files.length > 0){
							saveProject = true;
						} else{
							saveProject = false;
						}
						stopAnimation();
					}
				}
			}
		}

		renderSavePlayback();

		renderSaveProject();

		if(needsUpdate) {
			needsUpdate = false;
			Main.handler.sendEmptyMessage(HandlerTags.UPDATE);
			Main.handler.sendEmptyMessage(HandlerTags.UPDATE_LAYERS);
		}

		// Moved here so a save asked for during this frame runs on the next one.
		if(needsSaveProject){
			needsSaveProject = false;
			saveProject = true;
		}

		// The first frame with an overlay places a fence. Later frames poll it with a zero
		// timeout, so draw never blocks. Once the fence has signalled, the overlay drops its inked
		// strokes, is handed the event from the previous cycle, and the lag moves forward by one
		// event.
		InkOverlayView overlayView = PainterZeroLatency.getOverlayView();
		if(overlayView != null){
			if(overlayFence == 0) {
				overlayFence = GLES30.glFenceSync(GLES30.GL_SYNC_GPU_COMMANDS_COMPLETE, 0);
			}
			else{
				int clientWaitSyncStatus = GLES30.glClientWaitSync(overlayFence, GLES30.GL_SYNC_FLUSH_COMMANDS_BIT, 0);
				if(clientWaitSyncStatus == GLES30.GL_ALREADY_SIGNALED){
					GLES30.glDeleteSync(overlayFence);
					overlayFence = 0;
					overlayView.resetInking();
					overlayView.setRenderedEvent(prevRenderedEvent);
					prevRenderedEvent = lastRenderedEvent;
				}
			}
		}

		if(endRenderListener != null){
			endRenderListener.onClick(null);
			endRenderListener = null;
		}

		// An empty string means there is no message. Otherwise the text is looked up as a string
		// resource name and sent as is when no resource matches.
		String toast_message = PainterLib.getToastMessage();
		if(toast_message.compareTo("") != 0){
			int resource = Main.res.getIdentifier(toast_message, "string", "com.toolsfield.tillpainter");
			if(resource != 0){
				toast_message = Strings.get(resource);
			}
			Message msg = Main.handler.obtainMessage(HandlerTags.SHOW_ZOOM);
			msg.obj = toast_message;
			Main.handler.sendMessage(msg);
		}

		if(Debugger.showLogs || Debugger.showFiles){
			ActivityMain.handler.sendEmptyMessage(ActivityMain.UPDATE_DEBUG_VIEWS);
		}
	}

	/**
	 * Uploads every icon the engine still asks for, decoded from app drawables with mipmaps and
	 * clamped edges; a name with no matching drawable decodes to null and no texture is created
	 * for it.
	 */
	void renderLoadIcons(){
		// load icons if necessary
		PainterLib.loadupIcons();
		String iconNeedsLoad;
		while((iconNeedsLoad = PainterLib.iconNeedsLoad()) != null){
			Bitmap bitmap = BitmapFactory.decodeResource(Main.res, Main.res.getIdentifier(iconNeedsLoad, "drawable", "com.toolsfield.tillpainter"));
			if(bitmap != null){
				int w = bitmap.getWidth();
				int h = bitmap.getHeight();
				int texture = bitmapToOpenGL(bitmap, GL10.GL_LINEAR, GL10.GL_CLAMP_TO_EDGE, true);
				PainterLib.loadIcon(texture, w, h, iconNeedsLoad);
			}
		}
	}

	/**
	 * Sends the camera to the engine only when one of its nine values differs exactly from
	 * prevCamera. The copy is stored before the vertical flip, so the comparison is between
	 * unflipped matrices.
	 */
	void renderUpdateCamera(){
		boolean change = false;
		Matrix m = Camera.getMatrix();
		if(prevCamera != null){
			float[] tm = new float[9];
			m.getValues(tm);
			float[] cm = new float[9];
			prevCamera.getValues(cm);
			for(int i = 0; i < tm.length; i++){
				if(tm[i] != cm[i]){
					change = true;
					break;
				}
			}
		} else{
			change = true;
		}

		if(change) {
			prevCamera = new Matrix();
			prevCamera.set(m);
			m.postScale(1, -1, Camera.screen_w / 2.0f, Camera.screen_h / 2.0f);
			float[] mm = getGLMatrix(m);
			PainterLib.setCamera(mm, Camera.getZoom(), Camera.getRotation(), Camera.isFlipped());
		}
	}

	/**
	 * Carries out the engine's file requests for layer copies, which go into a new
	 * temp_corrections folder. It also deletes folders the engine names, copies layer files in
	 * from another folder, and removes the files of cleared layers. Layer files are named with a
	 * leading id, and a minus sign on the id marks a file that has not been finalised.
	 */
	void renderCleanLayers(){
		String copy = null;
		if(PainterLib.hasCopyLayers()){
			Debugger.print("PGR: COPY LAYERS");
			// A fresh uniquely named folder is registered with the engine, and the clean-layer
			// loop below copies layer files into it.
			String dir = FileManager.getNewDirectory(FileManager.getTempProjectPath(), "temp_corrections");
			FileManager.createDirectory(FileManager.getTempProjectPath(), dir);
			copy = FileManager.getTempProjectPath() + File.separator + dir;
			PainterLib.addFileCopyCorrection(copy);
			Main.handler.sendEmptyMessage(HandlerTags.UPDATE);
		}
		{ // remove the folder the engine asks to delete
			String inFile = PainterLib.deleteFolder();
			if(inFile != null){
				FileManager.delete(FileManager.getTempProjectPath(), inFile);
			}
		}
		{ // copy layer files in, resizing the canvas to their size first
			String inFile = PainterLib.needsFileCopy();
			if(inFile != null){
				Debugger.print("PGR: COPY FILES: copying " + inFile);
				int newWidth = PainterLib.getFileCopyWidth();
				int newHeight = PainterLib.getFileCopyHeight();
				// The canvas takes the size of the incoming files before they are copied, so the
				// layers being loaded match it.
				if(newWidth != PainterLib.getCanvasWidth() || newHeight != PainterLib.getCanvasHeight()){
					PainterLib.resize(newWidth, newHeight, false);
				}
				String outFolder = FileManager.getTempProjectPath() + File.separator + "layers";
				String[] outFiles = FileManager.getFiles(outFolder, false);
				String[] files = FileManager.getFiles(inFile, false);
				List<String> addCorrections = new ArrayList<String>();
				if(files != null) {
					for (int ii = 0; ii < files.length; ii++) {
						String file = files[ii];
						int inId = Integer.valueOf(file.split("_")[0]);
						if (outFiles != null) {
							for (int k = 0; k < outFiles.length; k++) {
								String outFile = outFiles[k];
								int outId = Integer.valueOf(outFile.split("_")[0]);
								if (Math.abs(inId) == Math.abs(outId)) {
									addCorrections.add(outFile);
									Debugger.print("PGR: COPY FILES: add to correction " + outFile);
								}
							}
						}
						try {
							Debugger.print("PGR: COPY FILES: copy file " + file);
							// Each new file is copied under a leading "-" and renamed only after
							// the existing files with the same layer id have been moved out, so a
							// new file never replaces an old one before the old one is saved as a
							// correction.
							FileManager.copy(inFile, file, outFolder, "-" + file);
							ArrayList<String> layers = new ArrayList<String>();
							// The copied file is queued for renderLoadLayers under its final name,
							// and the engine enters its loading state.
							loadProjectLayers.put("layer_" + file, layers);
							layers.add("layer_" + file);
							PainterLib.setLoading(true);
							FileManager.delete(inFile, file);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					Debugger.print("PGR: COPY FILES: addCorrections = " + addCorrections.size() + " " + (files == null));
				}

				// Move corrections before adding new layers
				for(String file : addCorrections){
					try {
						FileManager.move(outFolder, file, inFile);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// Finish copying new layers
				if(files != null) {
					for (int ii = 0; ii < files.length; ii++) {
						String file = files[ii];
						FileManager.rename(outFolder, "-" + file, file);
					}
				}
			}
		}
		// The engine returns layer ids one at a time until -1; every layer file with that exact id
		// is copied into the corrections folder created above.
		while(true){
			int clean = PainterLib.getCopyLayerTilesId();
			if(clean == -1) break;
			Debugger.print("PGR: COPY FILES: clean layer " + clean);
			String dirTiles = FileManager.getTempProjectPath() + File.separator + "layers";
			String[] files = FileManager.getFiles(dirTiles, false);
			if(files != null) {
				for (int ii = 0; ii < files.length; ii++) {
					String file = files[ii];
					String[] split = file.split("_");
					int id = Integer.valueOf(split[0]);

					if (id == clean) {
						try {
							FileManager.copy(dirTiles, file, copy, file);
						} catch (IOException e) {
							Debugger.print("PGR: COPY FILES ERROR: " + e.toString());
							e.printStackTrace();
						}
					}
				}
			}
		}
		PainterLib.clearCleanLayers();

		// Skipped while autosaving so files are not deleted while a save is writing them. For each
		// cleared id, files are matched on the absolute id so both final and "-" files go, and the
		// engine then drops that layer's pending save tiles.
		if(!PainterLib.isAutosaving()){
			while(true){
				int clean = PainterLib.getClearLayerTilesId();
				if(clean == -1) break;
				String dirLayers = FileManager.getTempProjectPath() + File.separator + "layers";
				String[] files = FileManager.getFiles(dirLayers, false);
				if(files != null) {
					for (int ii = 0; ii < files.length; ii++) {
						String file = files[ii];
						String[] split = file.split("_");
						int id = Integer.valueOf(split[0]);

						if (Math.abs(id) == clean) {
							FileManager.delete(dirLayers, file);
						}
					}
				}

				PainterLib.deleteSaveTiles(clean);
			}
		}
	}

	/**
	 * Starts autosaves. While the engine is autosaving or has save tiles, a counter goes up each
	 * frame and a save starts once it reaches autosaveRate, so with a rate of 2 the save starts on
	 * the second such frame. If only a save listener is waiting and there is nothing to save, the
	 * listener runs at once.
	 */
	void renderAutoSave(){

		int numberOfSaveTiles = PainterLib.numberOfSaveTiles();
		if(numberOfSaveTiles > 0){
			PlaybackManager.needsFrame = true;
		}
		if(autosaveTask == null && (PainterLib.isAutosaving() || numberOfSaveTiles > 0 || autosaveListener != null)){
			if(PainterLib.isAutosaving() || numberOfSaveTiles > 0){
				projectNeedsSaving = true;
				autosaveCount++;
			} else{
				if(autosaveListener != null) {
					Main.handler.sendEmptyMessage(HandlerTags.DISMISS_REDRAW);
					autosaveListener.onClick(null);
					autosaveListener = null;
				}
				return;
			}
			if(autosaveCount >= autosaveRate || autosaveListener != null) {
				autosaveCount = 0;
				if(!autosaveStarted) {
					autosaveStarted = true;
					autosaveStartTime = System.currentTimeMillis();
				}
				if (PainterLib.getAutosave()) {
					// save synchronously while a listener is waiting
					if(autosaveListener != null) {
						// With a listener waiting, the save runs on the GL thread and finishes
						// through onPostExecute inside executeBackground; otherwise it runs on the
						// thread pool and autosaveTask blocks new saves until it ends.
						new AutoSaveTask().executeBackground(true);
					} else {
						autosaveTask = new AutoSaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
			}
		}
	}

	/**
	 * Starts a new blank project. Pattern mode is set before the resize and init so the new canvas
	 * uses it, and the palette is reloaded from the engine. The camera is reset on the UI thread,
	 * with rendering kept running during its animation. Listeners and the playback frame from the
	 * old project are dropped, and the corrections folder is emptied.
	 */
	void renderCreateProject(){
		if(createProject){
			createProject = false;
			projectNeedsSaving = false;
			tileCompression = DEFAULT_TILE_COMPRESSION;
			Camera.matrix.reset();
			Main.projectName = null;
			prefs.edit().putString(Main.PREF_PROJECT_NAME, null).commit();
			PainterLib.getCanvasWidth();
			PainterLib.getCanvasHeight();

			PainterLib.setPatternMode(newPattern);
			PainterLib.resize(newCanvasWidth, newCanvasHeight, true);
			PainterLib.init(Camera.screen_w, Camera.screen_h, newCanvasWidth, newCanvasHeight, uiScale);

			int[] colors = PainterLib.getColorPalette();
			ColorBook.colors.clear();
			if(colors != null){
				for(int i = 0; i < colors.length; i++){
					ColorBook.colors.add(colors[i]);
				}
			}

			Matrix m = Camera.getMatrix();
			m.postScale(1, -1, Camera.screen_w / 2.0f, Camera.screen_h / 2.0f);
			PainterLib.setCamera(
				getGLMatrix(m),
				Camera.getZoom(),
				Camera.getRotation(),
				Camera.isFlipped()
			);

			Main.handler.post(new Runnable() {

				@Override
				public void run() {
					Camera.reset(
						PainterLib.getCropLeft(),
						PainterLib.getCropTop(),
						PainterLib.getCropRight(),
						PainterLib.getCropBottom(),
						false, new ValueAnimator.AnimatorUpdateListener() {

							@Override
							public void onAnimationUpdate(ValueAnimator animation) {
								startAnimation();
							}
						});
				}
			});

			needsUpdate = true;

			PainterLib.setLoading(false);

			Main.handler.sendEmptyMessage(HandlerTags.DISMISS_REDRAW);
			if(newProjectListener != null){
				newProjectListener.onClick(null);
				newProjectListener = null;
			}
			playbackImage = null;
			saveListener = null;
			autosaveListener = null;
			FileManager.delete(FileManager.getTempProjectPath(), "corrections");
			FileManager.createDirectory(FileManager.getTempProjectPath(), "corrections");
		}
	}

	/**
	 * Resizes the canvas to the size the engine asks for. needsSaveAfterResize makes AutoSaveTask
	 * ask for a project save once all tiles are written, and the playback frame is dropped because
	 * its size no longer fits.
	 */
	void renderResizeProject(){
		if(resizeProject){
			resizeProject = false;

			needsSaveAfterResize = true;

			newCanvasWidth = PainterLib.getResizeActionWidth();
			newCanvasHeight = PainterLib.getResizeActionHeight();

			PainterLib.resize(newCanvasWidth, newCanvasHeight, false);

			Main.handler.post(new Runnable() {

				@Override
				public void run() {
					Camera.reset(
						PainterLib.getCropLeft(),
						PainterLib.getCropTop(),
						PainterLib.getCropRight(),
						PainterLib.getCropBottom(),
						false, new ValueAnimator.AnimatorUpdateListener() {

							@Override
							public void onAnimationUpdate(ValueAnimator animation) {
								startAnimation();
							}
						});
				}
			});

			Main.handler.sendEmptyMessage(HandlerTags.DISMISS_REDRAW);

			playbackImage = null;
		}
	}

	/**
	 * The path is cleared right after the task starts, so each request imports once.
	 */
	void renderLoadPSD(){
		if(loadPSD != null) {
			new LoadPSDTask(loadPSD).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			loadPSD = null;
		}
	}

	/**
	 * Loads one entry of the queue per frame, popping file names from the end of its list. An
	 * entry whose bitmap tiles hit the per-frame limit stays queued for the next frame. Progress
	 * is then updated and continuous rendering kept on until the queue is empty.
	 */
	void renderLoadLayers(){
		if(!loadProjectLayers.isEmpty()){
			Map.Entry<String, ArrayList<String>> entry = loadProjectLayers.entrySet().iterator().next();
			String key = entry.getKey();
			ArrayList<String> layers = entry.getValue();
			int count = 0;

			while(!layers.isEmpty()){
				String layer = layers.get(layers.size() - 1);
				layers.remove(layers.size() - 1);

				String inDir;
				if(layer.startsWith("layer_")){
					inDir = FileManager.getTempProjectPath() + File.separator + "layers" + File.separator;
					// Layer names read id_compression, optionally followed by _width_height.
					// "layer_7_3_2048_1536.png" gives id 7, compression 3 and size 2048x1536,
					// loaded natively. Compression 2 files are decoded and uploaded as a texture
					// instead.
					layer = layer.replace(".png", "").replace("layer_", "");
					String[] tokens = layer.split("_");
					int id = Integer.valueOf(tokens[0]);
					int width = PainterLib.getCanvasWidth();
					int height = PainterLib.getImageHeight();
					int compression = 2;
					if(tokens.length > 1) {
						compression = Integer.valueOf(tokens[1]);
						if(tokens.length > 3){
							width = Integer.valueOf(tokens[2]);
							height = Integer.valueOf(tokens[3]);
						}
					}
					if(tileCompression != compression){
						tileCompression = compression;
					}
					// A negative id is an unfinalised file; it is renamed to the positive id with
					// its compression, losing any size fields, and loaded under that name.
					if(id < 0){
						id = -id;
						String tileString = id + "_" + compression;
						FileManager.rename(inDir, layer, tileString);
						layer = tileString;
					}
					if(compression != 2){
						PainterLib.loadLayerNative(
							id,
							FileManager.getFilePath(inDir, layer),
							width,
							height,
							compression
						);
					} else{
						String fileName = FileManager.getFilePath(FileManager.getTempProjectPath() + File.separator + "layers", layer);
						Bitmap bitmap = BitmapFactory.decodeFile(fileName);
						if(bitmap != null){
							int texture = bitmapToOpenGL(bitmap, GL10.GL_LINEAR, GL10.GL_CLAMP_TO_EDGE, false);
							PainterLib.importLayer(texture, id);
						}
					}
					tileCompression = DEFAULT_TILE_COMPRESSION;
					needsUpdate = true;
					loadedTiles++;
				} else{
					inDir = FileManager.getTempProjectPath() + File.separator + "tiles";
					// Tile names read id_x_y, optionally followed by _compression_flag. A
					// three-part name such as "4_2_3" is renamed to "4_2_3_2_0", and a flag of -1
					// is rewritten as 0. Tiles with negative ids are deleted instead of loaded.
					String[] tokens = layer.split("_");
					String sid = tokens[0];
					String sx = tokens[1];
					String sy = tokens[2];
					int id = Integer.valueOf(sid);
					int x = Integer.valueOf(sx);
					int y = Integer.valueOf(sy);
					if(id < 0){
						FileManager.delete(inDir, layer);
						continue;
					} else{
						int compression = 2;//Default to bitmap
						if(tokens.length >= 4){
							compression = Integer.valueOf(tokens[3]);
							int isOld = Integer.valueOf(tokens[4]);
							if(isOld == -1){
								String name = getTileString(id, x, y, compression, 0);
								FileManager.rename(FileManager.getTempProjectPath() + File.separator + "tiles", layer, name);
								layer = name;
							}
						} else{
							String name = layer + "_" + 2 + "_" + 0;//Old tile format
							FileManager.rename(FileManager.getTempProjectPath() + File.separator + "tiles", layer, name);
							layer = name;
						}
						if(compression == 2){
							Bitmap bitmap = BitmapFactory.decodeFile(FileManager.getFilePath(inDir, layer));
							if(bitmap != null){
								int texture = bitmapToOpenGL(bitmap, GL10.GL_LINEAR, GL10.GL_LINEAR, false);
								PainterLib.loadTile(
									texture,
									id,
									x,
									y,
									bitmap.getWidth(),
									bitmap.getHeight()
								);
								count++;
								if(count > MAX_LOAD_COUNT) break;
							}
						} else{
							PainterLib.loadTileNative(
								id,
								x,
								y,
								FileManager.getFilePath(inDir, layer),
								compression
							);
							count++;
							if(count > MAX_LOAD_COUNT) break;
						}
					}
					loadedTiles++;
				}
			}
			if(layers.isEmpty()){
				loadProjectLayers.remove(key);
			}

			// Progress starts at 0.5 and climbs over the last 320 files. With 400 queued and 200
			// loaded, 200 remain, giving 0.5 + 120/320 * 0.5 = 0.6875, and 320 or more remaining
			// stays at 0.5.
			float totalTiles = loadTiles;
			float togo = totalTiles - loadedTiles;
			float percent = 0.5f;
			if(togo < 320){
				percent += (320 - togo) / 320 * 0.5f;
			}
			PainterLib.setLoadingProgress(percent);

			Main.handler.sendEmptyMessage(HandlerTags.LAUNCH_REDRAW);
			startAnimation();
		}
	}

	/**
	 * Loads the temp project. The corrupted flag is committed first, so a crash before loading
	 * finishes is caught at the next surface creation. The engine is re-initialised only if the
	 * canvas size changed, and the saved camera is restored before the crop reset. The saved full
	 * preview is shown during the load, and every tile and layer file is queued for
	 * renderLoadLayers.
	 */
	void renderLoadProject(){
		if (loadProject != null){

			projectNeedsSaving = false;
			tileCompression = DEFAULT_TILE_COMPRESSION;
			prefs.edit().putBoolean(PREF_CORRUPTED_PROJECT, true).commit();
			Camera.matrix.reset();
			int width = PainterLib.getCanvasWidth();
			int height = PainterLib.getCanvasHeight();
			PainterLib.loadProject(
				FileManager.getFilePath(
					FileManager.getProjectsPath(),
					"temp"));

			int[] colors = PainterLib.getColorPalette();
			ColorBook.colors.clear();
			if(colors != null){
				for(int i = 0; i < colors.length; i++){
					ColorBook.colors.add(colors[i]);
				}
			}

			if(width != PainterLib.getCanvasWidth() || height != PainterLib.getCanvasHeight()) {
				PainterLib.init(Camera.screen_w, Camera.screen_h, PainterLib.getCanvasWidth(), PainterLib.getCanvasHeight(), uiScale);
			}

			float[] cameraMatrix = PainterLib.getResetCamera();
			// Only a full 3x3 matrix of nine values replaces the camera; anything else keeps the
			// reset camera.
			if(cameraMatrix != null && cameraMatrix.length == 9){
				Camera.matrix.setValues(cameraMatrix);
			}

			Camera.reset(
				PainterLib.getCropLeft(),
				PainterLib.getCropTop(),
				PainterLib.getCropRight(),
				PainterLib.getCropBottom(),
				false, null);

			Matrix m = Camera.getMatrix();
			m.postScale(1, -1, Camera.screen_w / 2.0f, Camera.screen_h / 2.0f);
			float[] mm = getGLMatrix(m);
			PainterLib.setCamera(
				mm,
				Camera.getZoom(),
				Camera.getRotation(),
				Camera.isFlipped()
			);

			prevCamera = new Matrix();
			prevCamera.set(m);

			loadProject = null;
			needsUpdate = true;

			Bitmap bitmap = BitmapFactory.decodeFile(FileManager.getFilePath(FileManager.getTempProjectPath(), "preview_full"));
			if(bitmap != null) {
				// While getCameraRelativeBitmap runs, the camera holds its inverse, so the
				// rotation applied to the preview comes from the inverted matrix; the original
				// matrix is put back right after.
				Matrix matrix = Camera.getMatrix();
				Matrix inverted = new Matrix();
				matrix.invert(inverted);
				Camera.setMatrix(inverted);
				bitmap = getCameraRelativeBitmap(bitmap);
				Camera.setMatrix(matrix);
				int texture = bitmapToOpenGL(bitmap, GL10.GL_LINEAR, GL10.GL_LINEAR, false);
				PainterLib.setLoadingPreview(texture);
			}

			loadTiles = 0;
			loadedTiles = 0;
			boolean show = false;
			{
				String dirTiles = FileManager.getTempProjectPath() + File.separator + "tiles";
				String[] files = FileManager.getFiles(dirTiles, false);

				// An empty tiles folder means an old project: each top-level "layer_" file is
				// moved into the layers folder with a compression suffix of 2 and queued under its
				// old name.
				if(files != null && files.length == 0){
					String[] oldFiles = FileManager.getFiles(FileManager.getTempProjectPath(), false);
					if(oldFiles != null) {
						for (int ii = 0; ii < oldFiles.length; ii++) {
							if (oldFiles[ii].startsWith("layer_")) {
								try {
									String newName = oldFiles[ii].replace(".png", "").replace("layer_", "") + "_" + 2;
									FileManager.copy(FileManager.getTempProjectPath(), oldFiles[ii], FileManager.getTempProjectPath() + File.separator + "layers", newName);
									FileManager.delete(FileManager.getTempProjectPath(), oldFiles[ii]);
								} catch (IOException e) {
									e.printStackTrace();
								}
								ArrayList<String> layers = new ArrayList<String>();
								layers.add(oldFiles[ii]);
								loadProjectLayers.put(oldFiles[ii], layers);
								loadTiles++;
								show = true;
							}
						}
					}
				} else if(files != null){
					if(files.length > 500){
						show = true;
					}
					// Tile files are grouped by their id string so each layer loads as one entry,
					// and files with negative ids are deleted.
					for(int ii = 0; ii < files.length; ii++){
						String file = files[ii];
						String[] tokens = file.split("_");
						String sid = tokens[0];
						int id = Integer.valueOf(sid);
						if(id < 0){
							FileManager.delete(dirTiles, file);
						} else {
							ArrayList<String> list = loadProjectLayers.get(sid);
							if(list == null){
								list = new ArrayList<String>();
								loadProjectLayers.put(sid, list);
							}
							list.add(file);
						}
					}
					loadTiles = files.length;
				}
			}
			{
				String dirLayers = FileManager.getTempProjectPath() + File.separator + "layers" + File.separator;
				String[] files = FileManager.getFiles(dirLayers, false);
				if(files != null) {
					for (int ii = 0; ii < files.length; ii++) {
						loadProjectLayers.remove(files[ii]);
						// Files still starting with "-" are leftover unfinalised copies and are
						// deleted; the others are queued under a "layer_" key, which makes
						// renderLoadLayers treat them as whole layers.
						if(files[ii].startsWith("-")){
							FileManager.delete(FileManager.getTempProjectPath() + File.separator + "layers", files[ii]);
						} else {
							ArrayList<String> list = new ArrayList<String>();
							loadProjectLayers.put("layer_" + files[ii], list);
							list.add("layer_" + files[ii]);
							loadTiles++;
							show = true;
						}
					}
				}
			}
			if(show){
				Main.handler.sendEmptyMessage(HandlerTags.LAUNCH_REDRAW);
			}

			// The listener moves to startRenderListener so it runs at the start of the next frame,
			// after the load has been set up.
			if(loadProjectListener != null){
				startRenderListener = loadProjectListener;
				loadProjectListener = null;
			}
			playbackImage = null;
			saveListener = null;
			autosaveListener = null;
		}
	}

	void renderFinishLoadingProject(){
		// Finishes loading once the engine is still in its loading state and the queue is empty:
		// layer thumbnails are refreshed, the corrupted flag is cleared, and the corrections
		// folder is emptied.
		if(PainterLib.isLoading() && loadProjectLayers.isEmpty()){
			PainterLib.setLoading(false);
			Main.handler.sendEmptyMessage(HandlerTags.DISMISS_REDRAW);
			PainterLib.refreshLayerThumbs();
			Main.handler.sendEmptyMessage(HandlerTags.UPDATE);

			Main.handler.sendEmptyMessage(ActivityMain.CLEAN_CACHED_LAYERS);

			prefs.edit().putBoolean(PREF_CORRUPTED_PROJECT, false).commit();

			Main.handler.sendEmptyMessage(ActivityMain.HIDE_LOAD_SCREEN);

			FileManager.delete(FileManager.getTempProjectPath(), "corrections");
			FileManager.createDirectory(FileManager.getTempProjectPath(), "corrections");
		}
	}

	/**
	 * A custom file path takes priority over a drawable name for the brush head. A head that is
	 * not square is centred on a transparent square: 100x60 becomes 100x100 with the image drawn
	 * at y 20. The engine still receives the original width and height.
	 */
	void renderUpdateBrush(){
		if(PainterLib.loadBrushHeadTexture()){
			String customName = PainterLib.getBrushHeadCustomName();
			String resourceName = PainterLib.getBrushHeadResourceName();
			Bitmap bitmap = null;
			if(customName.length() > 0) {
				bitmap = BitmapFactory.decodeFile(customName);
			} else if(resourceName.length() > 0){
				bitmap = BitmapFactory.decodeResource(Main.res, Main.res.getIdentifier(resourceName, "drawable", "com.toolsfield.tillpainter"));
			}
			if(bitmap != null) {
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				if(width != height){
					int size = Math.max(width, height);
					Bitmap dest = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
					Canvas dc = new Canvas(dest);
					int dx = (int)((size * 0.5) - (width * 0.5));
					int dy = (int)((size * 0.5) - (height * 0.5));
					dc.drawBitmap(bitmap, dx, dy, null);
					bitmap = dest;
				}
				int texture = bitmapToOpenGL(bitmap, GL10.GL_LINEAR, GL10.GL_CLAMP_TO_EDGE, true);
				PainterLib.setBrushTexture(texture, width, height);
			}
			Bitmap headBitmap = bitmap;
			BrushHeadManager.setBrushHead(headBitmap);
			lastBrush = PainterLib.getBrushType();
		}
		// When the brush type changes and the new brush has no head image, the brush head is
		// cleared.
		if(lastBrush != PainterLib.getBrushType()){
			if(PainterLib.getBrushHeadCustomName().length() == 0
				&& PainterLib.getBrushHeadResourceName().length() == 0) {
				BrushHeadManager.setBrushHead(null);
			}
			lastBrush = PainterLib.getBrushType();
		}

		if(PainterLib.loadBrushStrokeTexture()){
			Bitmap bitmap = null;
			String customName = PainterLib.getBrushStrokeTextureCustomName();
			String resourceName = PainterLib.getBrushStrokeTextureResourceName();
			if(customName.length() > 0) {
				bitmap = BitmapFactory.decodeFile(customName);
			} else if(resourceName.length() > 0){
				bitmap = BitmapFactory.decodeResource(Main.res, Main.res.getIdentifier(resourceName, "drawable", "com.toolsfield.tillpainter"));
			}
			if(bitmap != null) {
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				int texture = bitmapToOpenGL(bitmap, GL10.GL_LINEAR, GL10.GL_CLAMP_TO_EDGE, false);
				PainterLib.setStrokeTexture(texture, width, height);
			} else {
				// With no stroke texture, texture 0 with a 1x1 size is sent.
				PainterLib.setStrokeTexture(0, 1, 1);
			}
		}
	}

	/**
	 * Loads the fill pattern from a custom file or a drawable. A pattern that is not square is
	 * stretched, not padded, to its longest side, so 300x200 becomes 300x300. It is uploaded with
	 * repeat wrapping and mipmaps, and both the original and the square sizes go to the engine.
	 */
	void renderLoadPattern(){
		if(loadPattern){
			loadPattern = false;
			Bitmap bitmap = null;
			if(patternCustomName != null && patternCustomName.length() > 0) {
				bitmap = BitmapFactory.decodeFile(patternCustomName);
			} else if(patternResourceName != null && patternResourceName.length() > 0){
				bitmap = BitmapFactory.decodeResource(Main.res, Main.res.getIdentifier(patternResourceName, "drawable", "com.toolsfield.tillpainter"));
			}
			if(bitmap == null) return;
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int size = Math.max(width, height);

			if(width != size || height != size){
				Bitmap dest = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
				Canvas dc = new Canvas(dest);
				Rect src = new Rect(0, 0, width, height);
				Rect dst = new Rect(0, 0, size, size);
				Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
				dc.drawBitmap(bitmap, src, dst, paint);
				bitmap = dest;
			}

			int texture = bitmapToOpenGL(bitmap, GL10.GL_LINEAR, GL10.GL_REPEAT, true);
			PainterLib.setPatternTexture(texture, width, height, size, size);
		}
	}

	/**
	 * Loads the paper texture like the pattern, stretching it to a square; the square bitmap is
	 * also kept in paperTextureImage.
	 */
	void renderLoadPaperTexture(){
		if(PainterLib.loadPaperTexture()){
			Bitmap bitmap = null;
			String customName = PainterLib.getPaperCustomName();
			String resourceName = PainterLib.getPaperResourceName();
			if(customName != null && customName.length() > 0) {
				bitmap = BitmapFactory.decodeFile(customName);
			} else if(resourceName != null && resourceName.length() > 0){
				bitmap = BitmapFactory.decodeResource(Main.res, Main.res.getIdentifier(resourceName, "drawable", "com.toolsfield.tillpainter"));
			}
			if(bitmap != null) {
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				int size = Math.max(width, height);

				if(width != size || height != size){
					Bitmap dest = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
					Canvas dc = new Canvas(dest);
					Rect src = new Rect(0, 0, width, height);
					Rect dst = new Rect(0, 0, size, size);
					Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
					dc.drawBitmap(bitmap, src, dst, paint);
					bitmap = dest;
				}
				paperTextureImage = bitmap;
				int texture = bitmapToOpenGL(bitmap, GL10.GL_LINEAR, GL10.GL_REPEAT, true);
				PainterLib.setPaperTexture(texture, width, height);
			}
		}
	}

	/**
	 * Imports the chosen image, first decoded with its EXIF rotation applied and otherwise decoded
	 * plainly. DISMISS_REDRAW is sent whether or not decoding succeeds.
	 */
	void renderImportImage(){
		if(importImage){
			importImage = false;

			Bitmap bitmap = null;
			try {
				bitmap = getRotatedImageFromDevice(ImageManager.imageUri);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(bitmap == null) {
				try {
					InputStream inputStream = context.getContentResolver().openInputStream(ImageManager.imageUri);
					bitmap = BitmapFactory.decodeStream(inputStream, null, null);
					inputStream.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bitmap != null) {
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				int texture = bitmapToOpenGL(bitmap, GL10.GL_LINEAR, GL10.GL_CLAMP_TO_EDGE, false);
				PainterLib.importImage(texture, width, height, importType);
				startAnimation();
				needsUpdate = true;
			}
			Main.handler.sendEmptyMessage(HandlerTags.DISMISS_REDRAW);
		}

		if(importReference != null){
			PainterLib.addReferenceImage(importReference);
			importReference = null;
			Main.handler.sendEmptyMessage(HandlerTags.DISMISS_REDRAW);
		}

		int loadReference;
		// Loads each reference image the engine asks for, preferring the copy of the same file
		// name in the project's Resources folder. Images are scaled down so the longest side is at
		// most 512, so 2048x1024 becomes 512x256. A failed decode is reported with texture 0 and
		// size 0.
		while((loadReference = PainterLib.referenceNeedsLoading()) > -1) {
			String path = PainterLib.referenceLocation(loadReference);
			String name = path.substring(path.lastIndexOf(File.separator) + 1);
			Uri uri;
			if(FileManager.fileExists(FileManager.getTempProjectPath() + File.separator + "Resources", name)){
				path = FileManager.getFilePath(FileManager.getTempProjectPath(), "Resources") + File.separator + name;
				uri = Uri.fromFile(new File(path));
			} else {
				uri = Uri.fromFile(new File(path));
			}
			Bitmap bitmap = null;
			try {
				bitmap = getRotatedImageFromDevice(uri);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(bitmap == null) {
				try {
					InputStream inputStream = context.getContentResolver().openInputStream(uri);
					bitmap = BitmapFactory.decodeStream(inputStream, null, null);
					inputStream.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (bitmap != null) {

				// create smaller preview of original image
				float size = 512f;
				float scale = size / Math.max(bitmap.getWidth(), bitmap.getHeight());
				if(scale < 1) {
					Bitmap cpy = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * scale), (int)(bitmap.getHeight() * scale), true);
					bitmap = cpy;
				}

				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				int texture = bitmapToOpenGL(bitmap, GL10.GL_LINEAR, GL10.GL_CLAMP_TO_EDGE, false);
				PainterLib.loadReference(texture, width, height, loadReference);
				needsUpdate = true;
			} else {
				PainterLib.loadReference(0, 0, 0, loadReference);
			}
		}
	}

	/**
	 * Draws the vector brush's path with an Android Canvas into a View2GL surface the size of the
	 * canvas, rebuilt when that size changes. The surface is cleared before each draw and handed
	 * to the engine. With scale fixed at 1, the canvas scale calls do not change anything.
	 */
	void renderApplyVector(GL10 gl){
		if(PainterLib.isVectorBrush()){
			float[] data = PainterLib.getVectorBrushPathData();
			if(data != null && data.length > 0){
				int canvas_w = PainterLib.getCanvasWidth();
				int canvas_h = PainterLib.getCanvasHeight();
				float scale = 1f;
				int width = (int)(canvas_w * scale);
				int height = (int)(canvas_h * scale);

				if(view2GL == null){
					view2GL = new View2GL(gl, width, height);
				}

				if(view2GL.getTextureWidth() != width || view2GL.getTextureHeight() != height){
					view2GL.releaseSurface(gl);
					view2GL = new View2GL(gl, width, height);
				}

				//set up the paint for the vector path
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setColor(PainterLib.getBrushColor());
				float stroke = PainterLib.getBrushStrokeSize();
				if(stroke > 0){
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeJoin(Paint.Join.ROUND);
					paint.setStrokeMiter(0);
					paint.setStrokeWidth(stroke);
					paint.setStrokeCap(Paint.Cap.ROUND);
				}

				Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);
				clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				Canvas canvas = view2GL.onDrawViewBegin();
				if (canvas == null) return;
				canvas.drawPaint(clear);

				canvas.save();
				canvas.scale(1 / scale, 1 / scale);
				drawPath(canvas, data, paint);
				canvas.restore();
				view2GL.onDrawViewEnd();
				view2GL.onDrawFrame(gl);
				// The second argument is true when the brush does not accumulate.
				PainterLib.applyVectorBrushOES(
					view2GL.getGLSurfaceTexture(),
					!PainterLib.brushAccumulates()
				);
			}
		}
	}

	/**
	 * Saves the brush preview as a PNG named "preview_" plus the brush name in the custom brushes
	 * folder; the engine then saves the brush itself, even if the preview could not be written.
	 */
	void renderSaveBrush(){
		if(saveBrushPreview){
			saveBrushPreview = false;
			final Bitmap bitmap = getBrushPreview(true);
			if(bitmap != null) {
				FileOutputStream os = null;
				try {
					os = FileManager.getFileOutputStream(
						FileManager.getCustomBrushesPath(),
						"preview_" + PainterLib.getBrushCustomName());
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (os != null) {
						try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			PainterLib.saveBrush();
		}
		// Share Brush to Infinite Studio Account
		if(zipBrush){
			zipBrush = false;
			// The preview, head image and stroke texture are each read as bytes and stay null when
			// the file is missing or unreadable, and the zip is written with whatever was found.
			byte[] preview = null;
			File previewBrush = new File(FileManager.getFilePath(FileManager.getCustomBrushesPath(), "preview_" + PainterLib.getBrushCustomName()));
			if(previewBrush.exists()){
				try {
					preview = FileManager.read(previewBrush);
				} catch (IOException e) {
					e.printStackTrace();
					preview = null;
				}
			}
			byte[] icon = null;
			String stroke = PainterLib.getBrushHeadCustomName();
			if(stroke != null) {
				File fileBrush = new File(stroke);
				if (fileBrush.exists()) {
					try {
						icon = FileManager.read(fileBrush);
					} catch (IOException e) {
						e.printStackTrace();
						icon = null;
					}
				}
			}
			byte[] texture = null;
			stroke = PainterLib.getBrushStrokeTextureCustomName();
			if(stroke != null) {
				File fileBrush = new File(stroke);
				if (fileBrush.exists()) {
					try {
						texture = FileManager.read(fileBrush);
					} catch (IOException e) {
						e.printStackTrace();
						texture = null;
					}
				}
			}
			final String loc = FileManager.getFilePath(
			FileManager.getCustomBrushesPath() + File.separator + "zipped",
			PainterLib.getBrushCustomName() + ".prbr");
			BrushZip.save(
				loc,
				PainterLib.getBrushProperties().getBytes(),
				preview,
				icon,
				texture
			);

			// Send the zipped brush to the Infinite Studio account
			Main.handler.post(new Runnable() {
				@Override
				public void run() {
					ShareManager.sendBrushToInfiniteStudioAccount(context, loc, PainterLib.getCurrentBrushDisplayName());
				}
			});
		}
	}

	void renderHandleSelectionActions(){
		// Reads the selected pixels in 64-row strips into a full image array, crops it to the
		// selection bounds, rotates it to match the camera and saves it to the clipboard. For a
		// 150-row image, strips start at rows 0, 64 and 128; the index check stops copying past
		// the last row.
		if(selectionClip == true){
			selectionClip = false;
			int imgW = PainterLib.getImageWidth();
			int imgH = PainterLib.getImageHeight();
			int[] imageStrip;
			int[] imageArray = new int[imgW * imgH];
			int strip = 64;
			int num = (int)Math.ceil((float)imgH / strip);
			for(int ii = 0; ii < num; ii++){
				int y = ii * strip;
				imageStrip = PainterLib.getSelectedContent(y, strip);
				//Copy the strip into the smaller array
				{
					for(int i = 0; i < imageStrip.length; i++){
						int index = y * imgW + i;
						if(index > imageArray.length - 1) break;
						imageArray[index] = imageStrip[i];
					}
				}
			}
			Rect bounds = new Rect();
			int[] selectedBounds = PainterLib.getSelectedBounds();
			bounds.set(
				selectedBounds[0],
				selectedBounds[1],
				selectedBounds[2],
				selectedBounds[3]);

			if(!bounds.isEmpty()) {
				Bitmap bitmap = Bitmap.createBitmap(imageArray, imgW, imgH, Bitmap.Config.ARGB_8888);
				Bitmap out = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(out);
				canvas.drawBitmap(bitmap, -bounds.left, -bounds.top, null);

				// Have to take camera into account
				out = getCameraRelativeBitmap(out);

				ActivityClipboard.save(out);
				Message msg = Main.handler.obtainMessage(HandlerTags.SHOW_ZOOM);
				msg.obj = Strings.get(R.string.added_to_clipboard);
				Main.handler.sendMessage(msg);
			}

			//Released after getting selection content
			PainterLib.cancelTool();
		}

		// Builds a stamp brush head from the selection. Any side over 2048 is scaled down by the
		// larger ratio, so 4096x1024 becomes 2048x512. The head is saved as a PNG under a unique
		// "file" name, and its path is sent with LAUNCH_BRUSH_CREATOR.
		if(selectionClipBrush == true){
			selectionClipBrush = false;
			int imgW = PainterLib.getImageWidth();
			int imgH = PainterLib.getImageHeight();
			int[] imageStrip;
			int[] imageArray = new int[imgW * imgH];
			int strip = 64;
			int num = (int)Math.ceil((float)imgH / strip);
			for(int ii = 0; ii < num; ii++){
				int y = ii * strip;
				imageStrip = PainterLib.getSelectedContent(y, strip);
				//Copy the strip into the smaller array
				{
					for(int i = 0; i < imageStrip.length; i++){
						int index = y * imgW + i;
						if(index > imageArray.length - 1) break;
						imageArray[index] = imageStrip[i];
					}
				}
			}
			Rect bounds = new Rect();
			int[] selectedBounds = PainterLib.getSelectedBounds();
			bounds.set(
				selectedBounds[0],
				selectedBounds[1],
				selectedBounds[2],
				selectedBounds[3]);

			if(!bounds.isEmpty()) {
				Bitmap bitmap = Bitmap.createBitmap(imageArray, imgW, imgH, Bitmap.Config.ARGB_8888);
				Bitmap out = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(out);
				canvas.drawBitmap(bitmap, -bounds.left, -bounds.top, null);
				out = getCameraRelativeBitmap(out);

				//Released after getting selection content
				PainterLib.cancelTool();
				Rect src = new Rect(0, 0, out.getWidth(), out.getHeight());
				Rect dest = new Rect(0, 0, out.getWidth(), out.getHeight());
				if(out.getWidth() > 2048f || out.getHeight() > 2048f) {
					// reduce stamp brush size
					float div = Math.max(
						out.getWidth() / 2048f,
						out.getHeight() / 2048f);
					dest.right = (int) (out.getWidth() / div);
					dest.bottom = (int) (out.getHeight() / div);
				}
				Bitmap cpy = Bitmap.createBitmap(dest.width(), dest.height(), Bitmap.Config.ARGB_8888);
				Canvas dc = new Canvas(cpy);
				Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
				dc.drawBitmap(out, src, dest, paint);
				out.recycle();
				out = cpy;
				FileOutputStream os = null;
				try {
					String dir = FileManager.getBrushHeadsPath();
					String name = getNewResourceName(dir, "file", "");
					os = FileManager.getFileOutputStream(dir, name);
					out.compress(Bitmap.CompressFormat.PNG, 100, os);
					String filePath = FileManager.getFilePath(dir, name);
					Message msg = Main.handler.obtainMessage(ActivityMain.LAUNCH_BRUSH_CREATOR);
					msg.obj = filePath;
					Main.handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (os != null) {
						try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				out.recycle();
			}
		}
	}

	/**
	 * Reads the pattern tile in 64-row strips and saves it as a PNG under a unique "tile_pattern"
	 * name in the patterns folder.
	 */
	void renderSaveTilePattern(){
		if(saveTilePattern){
			saveTilePattern = false;
			int imgW = PainterLib.getPatternTileWidth();
			int imgH = PainterLib.getPatternTileHeight();
			int[] imageStrip;
			int[] imageArray = new int[imgW * imgH];
			int strip = 64;
			int num = (int)Math.ceil((float)imgH / strip);
			for(int ii = 0; ii < num; ii++){
				int y = ii * strip;
				imageStrip = PainterLib.getPatternTile(y, strip);
				//Copy the strip into the smaller array
				{
					for(int i = 0; i < imageStrip.length; i++){
						int index = y * imgW + i;
						if(index > imageArray.length - 1) break;
						imageArray[index] = imageStrip[i];
					}
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(imageArray, imgW, imgH, Bitmap.Config.ARGB_8888);
			FileOutputStream os = null;
			try {
				String name = getNewResourceName(FileManager.getPatternsPath(), "tile_pattern", "");
				os = FileManager.getFileOutputStream(
					FileManager.getPatternsPath(),
					name);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			Message msg = Main.handler.obtainMessage(HandlerTags.SHOW_ZOOM);
			msg.obj = Strings.get(R.string.pattern_saved);
			Main.handler.sendMessage(msg);
		}
	}

	/**
	 * Exports the image in the format chosen by saveType. PNG, JPEG and WEBP export the flattened
	 * image rotated to the camera; JPEG always includes the background because the format has no
	 * alpha. PSD and ZIP are built from the layers, and PNTR zips the temp project folder.
	 */
	void renderSaveImage(){
		if(saveImage){
			saveImage = false;
			switch(saveType){
			case EXPORT_PNG:
			case EXPORT_JPEG:
			case EXPORT_WEBP:
				boolean background = saveBackground;
				if(saveType == EXPORT_JPEG) background = true;
				int imgW = PainterLib.getImageWidth();
				int imgH = PainterLib.getImageHeight();
				int[] imageStrip;
				int[] imageArray = new int[imgW * imgH];
				int strip = 64;
				int num = (int)Math.ceil((float)imgH / strip);
				for(int ii = 0; ii < num; ii++){
					int y = ii * strip;
					//Request the strip of the image
					imageStrip = PainterLib.getImage(1f, background, y, strip);
					//Copy the strip into the smaller array
					{
						for(int i = 0; i < imageStrip.length; i++){
							int index = y * imgW + i;
							if(index > imageArray.length - 1) break;
							imageArray[index] = imageStrip[i];
						}
					}
				}
				Bitmap bitmap = Bitmap.createBitmap(imageArray, imgW, imgH, Bitmap.Config.ARGB_8888);

				bitmap = getCameraRelativeBitmap(bitmap);

				String ext = ".png";
				Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
				if(saveType == EXPORT_JPEG) {
					ext = ".jpg";
					format = Bitmap.CompressFormat.JPEG;
				} else if(saveType == EXPORT_WEBP) {
					ext = ".webp";
					format = Bitmap.CompressFormat.WEBP;
				}
				FileOutputStream os = null;
				try {
					os = FileManager.getFileOutputStream(
						FileManager.getExportPath(),
						saveName + ext);
					bitmap.compress(format, 100, os);
					FileManager.updateGallery(context, FileManager.getFilePath(FileManager.getExportPath(), saveName + ext));
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (os != null) {
						try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				Message msg = Main.handler.obtainMessage(ActivityMain.LAUNCH_EXPORT);
				msg.obj = saveName + ext;
				Main.handler.sendMessage(msg);
				break;
			case EXPORT_PSD:
				String path = new File(FileManager.getFilePath(FileManager.getExportPath(), saveName + ".psd")).toString();
				PainterLib.savePSD(path);
				msg = Main.handler.obtainMessage(ActivityMain.LAUNCH_EXPORT);
				msg.obj = saveName + ".psd";
				Main.handler.sendMessage(msg);
				break;
			// The ZIP holds one full-size PNG per layer, named "Layer 1.png" and up, plus the
			// flattened image with background under saveName.
			case EXPORT_ZIP:
				Main.handler.sendEmptyMessage(HandlerTags.LAUNCH_REDRAW);
				strip = 64;
				try {
				    int width = PainterLib.getImageWidth();
				    int height = PainterLib.getImageHeight();

				    FileOutputStream fileOutputStream = FileManager.getFileOutputStream(FileManager.getExportPath(), saveName + ".zip");
					ZipOutputStream zipOutputStream = new ZipOutputStream(fileOutputStream);

					for(int layer = 0; layer < PainterLib.numberOfLayers(); layer++){

						int[] column = new int[width * height];

						for(int y = 0, ii = 0; ii < (int)Math.ceil(height / (float)strip); ii++, y = ii * strip){
							//Request the strip of the layer
							imageStrip = PainterLib.getLayerAtIndex(layer, y, strip);
							//Copy the strip into the smaller array
							{
								for(int i = 0; i < imageStrip.length; i++){
									int point = y * width + i;
									if(point > column.length - 1) break;
									column[point] = imageStrip[i];
								}
							}
						}

						bitmap = Bitmap.createBitmap(column, width, height, Bitmap.Config.ARGB_8888);

						bitmap = getCameraRelativeBitmap(bitmap);

						zipOutputStream.putNextEntry(new ZipEntry("Layer "+(layer + 1)+".png"));
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, zipOutputStream);
						zipOutputStream.closeEntry();
					}


					int[] column = new int[width * height];

					for(int y = 0, ii = 0; ii < (int)Math.ceil(height / (float)strip); ii++, y = ii * strip){
						//Request the strip of the image
						imageStrip = PainterLib.getImage(1f, true, y, strip);
						//Copy the strip into the smaller array
						{
							for(int i = 0; i < imageStrip.length; i++){
								int point = y * width + i;
								if(point > column.length - 1) break;
								column[point] = imageStrip[i];
							}
						}
					}

					bitmap = Bitmap.createBitmap(column, width, height, Bitmap.Config.ARGB_8888);

					bitmap = getCameraRelativeBitmap(bitmap);

					zipOutputStream.putNextEntry(new ZipEntry(saveName + ".png"));
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, zipOutputStream);
					zipOutputStream.closeEntry();

					zipOutputStream.close();

					fileOutputStream.close();
				} catch(IOException e){
					e.printStackTrace();
				}
				Main.handler.sendEmptyMessage(HandlerTags.DISMISS_REDRAW);
				msg = Main.handler.obtainMessage(ActivityMain.LAUNCH_EXPORT);
				msg.obj = saveName + ".zip";
				Main.handler.sendMessage(msg);
				break;
			case EXPORT_PNTR:
				File file = new File(FileManager.getFilePath(FileManager.getExportPath(), saveName + ".pntr"));
				ProjectZip.zipFileAtPath(FileManager.getFilePath(FileManager.getProjectsPath(), "temp"), file.toString());
				msg = Main.handler.obtainMessage(ActivityMain.LAUNCH_EXPORT);
				msg.obj = saveName + ".pntr";
				Main.handler.sendMessage(msg);
				break;
			}
			Main.handler.sendEmptyMessage(HandlerTags.DISMISS_REDRAW);
		}
	}

	/**
	 * Renders the brush preview for whichever preview view is waiting, using the fixed size
	 * whenever the fixed view asked. The bitmap is built on the GL thread and applied on the UI
	 * thread, which then clears both requests and the applyingImage guard.
	 */
	void renderUpdateBrushPreview(){
		// Update preview of selected brush
		ImageView brushPreview = updateBrushPreview;
		if(brushPreview == null) {
			brushPreview = updateBrushPreviewFixed;
		}
		if (brushPreview != null && applyingImage != brushPreview) {
			Bitmap bitmap = getBrushPreview(updateBrushPreviewFixed != null);
			if(bitmap != null){
				applyingImage = brushPreview;
				ImageView finalBrushPreview = brushPreview;
				Main.handler.post(new Runnable() {
					@Override
					public void run() {
						finalBrushPreview.setImageBitmap(bitmap);
						applyingImage = null;
						updateBrushPreview = null;
						updateBrushPreviewFixed = null;
					}
				});
			}
		}
	}


	/**
	 * Has the engine build a palette from the image and copies it into ColorBook.
	 */
	void renderCreatePaletteFromProject(){
		if (createPaletteFromImage) {
			createPaletteFromImage = false;

			PainterLib.createPaletteFromImage();
			int[] colors = PainterLib.getColorPalette();
			ColorBook.colors.clear();
			if(colors != null){
				for(int i = 0; i < colors.length; i++){
					ColorBook.colors.add(colors[i]);
				}
			}

			if(paletteListener != null){
				paletteListener.onClick(null);
				paletteListener = null;
			}
		}
	}

	/**
	 * Builds playback frames strip by strip, one scan every playbackRate frames. Scans wait while
	 * loading, while a playback task runs or while a save listener is waiting, and a new pass
	 * starts only when needsFrame marks a change. With a playback height of 1024 and a scan height
	 * of 128 there are 8 segments; the strip with index 7 lands at offset 7 * strip length and
	 * starts SavePlaybackTask once copied.
	 */
	void renderSavePlayback(){
		if(PlaybackManager.enabled && !PainterLib.isLoading() && playbackTask == null && autosaveListener == null && saveListener == null){
			playbackCount++;
			if(playbackCount >= playbackRate){
				playbackCount = 0;
				int playbackHeight = PainterLib.getPlaybackHeight();
				int scanHeight = PainterLib.getPlaybackScanHeight();
				int segments = playbackHeight / scanHeight;
				int finalSegment = segments - 1;
				int scanIndex = PainterLib.getPlaybackScanIndex();
				if(scanIndex > 0 || PlaybackManager.needsFrame) {
					PlaybackManager.needsFrame = false;
					int[] column = PainterLib.getPlayback(0);
					if(column.length > 0) {
						if(playbackImage == null){
							playbackImage = new int[PainterLib.getPlaybackWidth() * PainterLib.getPlaybackHeight()];
						}
						GenericListener listener = null;
						if(scanIndex >= finalSegment) {
							listener = new GenericListener() {
								@Override
								public void call() {
									playbackTask = new SavePlaybackTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								}
							};
						}
						int offset = scanIndex * column.length;
						int max = offset + column.length;
						playbackTask = new PlaybackPopulateArrayTask(column, playbackImage, offset, max, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
			}

		}
	}

	/**
	 * Saves the project. A preview at most 1024 pixels on its longest side is read in 64-row
	 * strips and written by SavePreviewTask, so 4000x3000 becomes 1024x768 at zoom 0.256. The
	 * palette and the unflipped camera are stored in the engine before its save, and the flipped
	 * camera is sent back afterwards.
	 */
	void renderSaveProject(){
		if(saveProject){
			saveProject = false;

			// Preview image
			int width = PainterLib.getImageWidth();
			int height = PainterLib.getImageHeight();
			if(width > 0 || height > 0) {
				float zoom = 1f;
				float size = Math.max(width, height);
				if (size > 1024) {
					zoom = 1024f / size;
				}

				// Compound assignment truncates the scaled size to an int.
				width *= zoom;
				height *= zoom;
				int[] imagePixels = new int[width * height];

				int column = (int) Math.ceil(height / 64f);
				for (int y = 0, ix = 0; ix < column; y = ++ix * 64) {
					int[] imageStrip = PainterLib.getImage(zoom, true, y, 64);
					for (int i = 0; i < imageStrip.length; i++) {
						int index = y * width + i;
						if (index > imagePixels.length - 1) break;
						imagePixels[index] = imageStrip[i];
					}
				}
				new SavePreviewTask(width, height).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imagePixels);
			}

			// Color palette
			if(!ColorBook.colors.isEmpty()){
				int[] colors = new int[ColorBook.colors.size()];
				for(int i = 0; i < ColorBook.colors.size(); i++){
					colors[i] = ColorBook.colors.get(i);
				}
				PainterLib.setColorPalette(colors);
			}

			// Camera
			Matrix m = Camera.getMatrix();
			float[] mm = PainterGraphicsRenderer.getGLMatrix(m);
			PainterLib.setCamera(
				mm,
				Camera.getZoom(),
				Camera.getRotation(),
				Camera.isFlipped()
			);

			// Let engine save itself once off thread stuff is going
			PainterLib.saveProject(FileManager.getFilePath(FileManager.getProjectsPath(), "temp"));

			m.postScale(1, -1, Camera.screen_w / 2.0f, Camera.screen_h / 2.0f);
			mm = PainterGraphicsRenderer.getGLMatrix(m);
			PainterLib.setCamera(
				mm,
				Camera.getZoom(),
				Camera.getRotation(),
				Camera.isFlipped()
			);
		}
	}

	/**
	 * Builds a tile file name; (4, 2, 3, 2, 0) gives "4_2_3_2_0".
	 */
	private String getTileString(int id, int x, int y, int compression, int isOld){
		return new StringBuilder().append(id).append("_").append(x).append("_").append(y).append("_").append(compression).append("_").append(isOld).toString();
	}

	/**
	 * Callback run on the UI thread from PopulateArrayTask.onPostExecute once a copy has finished.
	 */
	public interface GenericListener {
		void call();
	}

	/**
	 * Writes the layer the engine last autosaved and tidies the files around it. When force is
	 * true it runs on the calling thread and calls onPostExecute itself.
	 */
	private class AutoSaveTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			executeBackground(false);
			return null;
		}

		public void executeBackground(boolean force){
			// An id of 0 means there is nothing to save.
			int lastAutosaved = PainterLib.getAutosaveLayerId();
			if(lastAutosaved == 0) return;
			String dirTiles = FileManager.getTempProjectPath() + File.separator + "layers";
			int width = PainterLib.getCanvasWidth();
			int height = PainterLib.getCanvasHeight();

			// The layer is written under its negated id, for example "-5_3_2048_1536" for layer 5
			// with compression 3 on a 2048x1536 canvas, and the leading "-" marks it as
			// unfinalised until the renaming below.
			String tileString = -lastAutosaved + "_" + tileCompression + "_" + width + "_" + height;
			if(tileCompression != 2){
				PainterLib.saveLayerNative(FileManager.getFilePath(dirTiles, tileString), tileCompression);
			}

			// The per-tile files of the saved layer are removed.
			String dirLayers = FileManager.getTempProjectPath() + File.separator + "tiles";
			String[] files = FileManager.getFiles(dirLayers, false);
			if(files != null) {
				for (int ii = 0; ii < files.length; ii++) {
					String file = files[ii];
					String[] split = file.split("_");
					int id = Integer.valueOf(split[0]);
					if (Math.abs(id) == lastAutosaved) {
						FileManager.delete(dirLayers, file);
					}
				}
			}
			files = FileManager.getFiles(dirLayers, false);
			if(files != null && files.length == 0){
				FileManager.delete(dirLayers, "");
			}

			// Once no save tiles remain, each "-" file loses its prefix and the first other file
			// in the earlier listing with the same id is deleted. With "5_2_1024_768" and
			// "-5_3_2048_1536" present, the second is renamed to "5_3_2048_1536" and the first is
			// deleted.
			if(PainterLib.numberOfSaveTiles() == 0) {
				String dir = FileManager.getTempProjectPath() + File.separator + "layers";
				String[] tiles = FileManager.getFiles(dir, false);
				if (tiles != null) {
					List<String> delete = new ArrayList<String>();
					if (tiles.length > 0) {
						for (String tile : tiles) {
							if (tile.startsWith("-")) {
								delete.add(tile);
							}
						}
						for (String tile : delete) {
							String layer = tile.substring(1);
							FileManager.rename(dir, tile, layer);
							int id = Integer.valueOf(layer.split("_")[0]);
							// first other file of the same layer is the outdated one
							int found = tiles.length;
							for (int i = 0; i < tiles.length; i++) {
								if (tiles[i].compareTo(layer) != 0 && id == Integer.valueOf(tiles[i].split("_")[0])) {
									found = i;
									break;
								}
							}
							if (found < tiles.length) {
								FileManager.delete(dir, tiles[found]);
							}
						}
					}
				}
				if(needsSaveAfterResize){
					needsSaveAfterResize = false;
					saveProjectJSON = true;
				}
			}

			if(force){
				onPostExecute(null);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			autosaveStarted = false;
			autosaveTask = null;

			if(autosaveListener != null) {
				if (PainterLib.numberOfSaveTiles() > 0) {
					startAnimation();
				} else {
					Main.handler.sendEmptyMessage(HandlerTags.DISMISS_REDRAW);
					autosaveListener.onClick(null);
					autosaveListener = null;
				}
			}
		}
	}

	/**
	 * Copies src into dst starting at offset up to max, on a worker thread, then runs the optional
	 * listener on the UI thread.
	 */
	private class PopulateArrayTask extends AsyncTask<Void, Void, Void> {

		int[] src;
		int[] dst;
		int offset;
		int max;
		GenericListener listener;

		PopulateArrayTask(int[] src, int[] dst, int offset, int max, GenericListener listener) {
			this.src = src;
			this.dst = dst;
			this.offset = offset;
			this.max = max;
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			executeBackground(false);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if(listener != null){
				listener.call();
			}

		}

		public void executeBackground(boolean forced) {

			for (int i = this.offset; i < this.max; i++) {
				this.dst[i] = this.src[i - this.offset];
			}

			if(forced){
				onPostExecute(null);
			}

		}
	}

	/**
	 * Clears playbackTask before the listener runs, so a SavePlaybackTask the listener starts
	 * keeps its reference and blocks new scans until it finishes.
	 */
	private class PlaybackPopulateArrayTask extends PopulateArrayTask {

		PlaybackPopulateArrayTask(int[] src, int[] dst, int offset, int max, GenericListener listener) {
			super(src, dst, offset, max, listener);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			playbackTask = null;
			super.onPostExecute(result);
		}
	}

	/**
	 * Writes the finished playback frame as the next numbered JPEG: with 0001.jpg to 0003.jpg
	 * present it writes 0004.jpg. When the number of frames counted is above the playback frame
	 * rate, playback segments are built.
	 */
	private class SavePlaybackTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			int[] column = playbackImage;
			if(column == null) return null;
			int width = PainterLib.getPlaybackWidth();
			int height = PainterLib.getPlaybackHeight();

			Bitmap bitmap = Bitmap.createBitmap(playbackImage, width, height, Bitmap.Config.ARGB_8888);

			//need the number of frames in this segment
			String dir = FileManager.getTempProjectPath() + File.separator + "playback";
			String[] files = FileManager.getFiles(dir, false);
			int segmentID = 0;
			int maxFramesPerSegment = 0;
			// Names whose first four characters are not a number are still counted as frames but
			// do not change the segment number.
			for(int i = 0; i < files.length; i++){
				String file = files[i];
				if(!file.endsWith("jpg")) continue;
				try{
					int segment = Integer.valueOf(file.substring(0, 4));
					segmentID = Math.max(segmentID, segment);
				} catch(Exception e){

				}
				maxFramesPerSegment++;
			}
			segmentID++;

			String segment = String.format(Locale.US, "%04d", segmentID);
			while(segment.length() < 4) segment = '0' + segment;
			segment = segment + ".jpg";
			FileOutputStream os = null;
			try {
				os = FileManager.getFileOutputStream(FileManager.getTempProjectPath() + File.separator + "playback", segment);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// A ".nomedia" file keeps Android's media scanner from listing the playback frames.
			File nomedia = new File(FileManager.getFilePath(FileManager.getTempProjectPath() + File.separator + "playback", ".nomedia"));
			if(!nomedia.exists()){
				try {
					nomedia.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if(maxFramesPerSegment > PainterLib.getPlaybackFramerate()){
				PlaybackManager.createPlaybackSegments();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			playbackTask = null;

		}

	}

	/**
	 * Writes the project preview in two sizes: "preview_full" at the given size rotated to the
	 * camera, and "preview" at a quarter of that size, both as JPEG.
	 */
	private class SavePreviewTask extends AsyncTask<int[], Void, Void>{

		int width;
		int height;

		SavePreviewTask(int width, int height){
			this.width = width;
			this.height = height;
		}

		@Override
		protected Void doInBackground(int[]... params) {
			Bitmap bitmap = null;
			if(width > 0 && height > 0) {
				bitmap = Bitmap.createBitmap(params[0], width, height, Bitmap.Config.ARGB_8888);
				bitmap = getCameraRelativeBitmap(bitmap);
				FileOutputStream os = null;
				try {
					os = FileManager.getFileOutputStream(FileManager.getTempProjectPath(), "preview_full");
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (os != null) {
						try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}

			if (bitmap != null) {
				int previewWidth = (int) (bitmap.getWidth() * 0.25f);
				int previewHeight = (int) (bitmap.getHeight() * 0.25f);
				if (previewWidth > 0 && previewHeight > 0) {
					Bitmap scaled = Bitmap.createScaledBitmap(bitmap, previewWidth, previewHeight, true);
					FileOutputStream os = null;
					try {
						os = FileManager.getFileOutputStream(FileManager.getTempProjectPath(), "preview");
						scaled.compress(Bitmap.CompressFormat.JPEG, 100, os);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (os != null) {
							try {
								os.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if(saveListener != null){
				Main.handler.sendEmptyMessage(HandlerTags.DISMISS_REDRAW);
				if(autosaveTask != null || PainterLib.numberOfSaveTiles() > 0 || PainterLib.isAutosaving()){
					autosaveListener = saveListener;
					Main.handler.sendEmptyMessage(HandlerTags.LAUNCH_REDRAW);
				} else{
					saveListener.onClick(null);
				}
				saveListener = null;
			}
		}
	}

	/**
	 * Converts an android.graphics.Matrix into the 16-float column-major matrix the engine uses.
	 */
	public static float[] getGLMatrix(Matrix m){
		float[] values = new float[9];
		m.getValues(values);
		// values: 0 scale x, 1 skew x, 2 trans x, 3 skew y, 4 scale y, 5 trans y, 6-8 perspective
		float[] mm = convertToColumnMajor4x4Matrix(new float[16], values);
		return mm;
	}

	/**
	 * Places the 3x3 affine values in a 4x4 column-major matrix with z left as identity. The x
	 * translation at values[2] goes to slot 12 and the y translation to slot 13, and the
	 * perspective row fills slots 3, 7 and 15.
	 */
	public static float[] convertToColumnMajor4x4Matrix(float[] matrix4, float[] values) {
		matrix4[0] = values[0];
		matrix4[4] = values[1];
		matrix4[8] = 0;
		matrix4[12] = values[2];
		matrix4[1] = values[3];
		matrix4[5] = values[4];
		matrix4[9] = 0;
		matrix4[13] = values[5];
		matrix4[2] = 0;
		matrix4[6] = 0;
		matrix4[10] = 1;
		matrix4[14] = 0;
		matrix4[3] = values[6];
		matrix4[7] = values[7];
		matrix4[11] = 0;
		matrix4[15] = values[8];
		return matrix4;
	}

	/**
	 * Returns a name not yet used in the folder by adding _1, _2 and so on. The first pass
	 * re-checks the plain name, so with "file" and "file_1" taken it returns "file_2".
	 */
	private String getNewResourceName(String folder, String name, String extension){
		String formatName = name;
		int orderNo = 0;
		String extra = "";
		folder = folder.trim();
		while(FileManager.fileExists(folder, formatName + extension)) {
			if (orderNo > 0) extra = "_" + orderNo;
			formatName = name + extra;
			orderNo++;
		}
		return formatName + extension;
	}

	/**
	 * Resets the countdown and renders continuously until draw lets the countdown run out.
	 */
	public void startAnimation() {
		countdown = START_COUNTDOWN;
		mainView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		mainView.requestRenderFromSuper();
	}

	// Stop auto-updating the GLSurfaceView
	public void stopAnimation() {
		countdown = 0;
		mainView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}


	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		handleNewConfig = false;
		singleFrames = 4;
		disableSingleBuffer();

		int canvas_w = PainterLib.getCanvasWidth();
		int canvas_h = PainterLib.getCanvasHeight();
		if(canvas_w == 0 || canvas_h == 0){
			canvas_w = width;
			canvas_h = height;
		}

		Matrix m = Camera.getMatrix();
		float scale = Math.max(width, height) / (float)Math.max(Camera.screen_w, Camera.screen_h);
		Point center = new Point(width * 0.5f, height * 0.5f);
		m.postTranslate((width - Camera.screen_w) / 2.0f, (height - Camera.screen_h) / 2.0f);
		m.postScale(scale, scale, center.x, center.y);
		Camera.setMatrix(m);
		Camera.screen_w = width;
		Camera.screen_h = height;

		PainterLib.init(
			width,
			height,
			canvas_w,
			canvas_h,
			uiScale);

		m = Camera.getMatrix();
		m.postScale(1, -1, Camera.screen_w / 2.0f, Camera.screen_h / 2.0f);
		float[] mm = getGLMatrix(m);
		PainterLib.setCamera(mm, 1, 0f, Camera.isFlipped());

		mainView.requestRender();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Debugger.print("TEST: SURFACE CREATED");


		// single buffer mode
		EGL10 egl = (EGL10)EGLContext.getEGL();
		int value = InkEGL.eglGetConfigAttrib(egl, egl.eglGetCurrentDisplay(), config, EGL10.EGL_SURFACE_TYPE);
		// 0x1000: mutable render buffer bit
		PainterZeroLatency.sharedBufferModeAvailable = (value & 0x1000) != 0;


		PainterLib.recycleEngine();

		int texture = bitmapToOpenGL(BitmapFactory.decodeResource(Main.res, R.drawable.noise), GL10.GL_LINEAR, GL10.GL_REPEAT, false);
		PainterLib.setNoiseTexture(texture);

		texture = bitmapToOpenGL(BitmapFactory.decodeResource(Main.res, R.drawable.hatch_2), GL10.GL_LINEAR, GL10.GL_REPEAT, false);
		PainterLib.setHatchingTexture(texture);

		patternResourceName = "pattern_clouds";
		loadPattern = true;

		PainterLib.setPaperResourceName("texture_13");

		if(prefs.getBoolean(PREF_CORRUPTED_PROJECT, false)){
			if(Main.projectName == null) {
				// When the interrupted project has no name, the temp project is saved under a
				// fresh gallery name before being deleted.
				ProjectZip.save("temp", PainterProjectGallery.getNewProjectName(false));
			}
			FileManager.delete(FileManager.getProjectsPath(), "temp");
			prefs.edit().putBoolean(PREF_CORRUPTED_PROJECT, false).commit();
			prefs.edit().putString(Main.PREF_PROJECT_NAME, null).commit();
			Main.projectName = null;
		}

		if(!createProject){
			if(ProjectGallery.hasTemp()){
				loadProject = "temp";
				Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
			}
		}

		Main.handler.sendEmptyMessage(ActivityMain.HIDE_SPLASH_SCREEN);

	}

	/**
	 * Switches to single-buffer presentation after at least 4 double-buffered frames, and only
	 * when the config supports it; otherwise nothing changes.
	 */
	private void enableSingleBuffer() {
		if(doubleFrames < SAFE_TO_SWITCH) return;
		if(PainterZeroLatency.sharedBufferModeAvailable) {
			singleFrames = 0;
			doubleFrames = 0;
			singleBufferMode = true;
			EGLDisplay display = EGL14.eglGetCurrentDisplay();
			EGLSurface surface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
			EGL14.eglSurfaceAttrib(display, surface, EGL14.EGL_RENDER_BUFFER, EGL14.EGL_SINGLE_BUFFER);
			// 12620: front buffer auto refresh
			EGL14.eglSurfaceAttrib(display, surface, 12620, 1);
		}
	}

	/**
	 * Switches back to back-buffer presentation after at least 4 single-buffered frames, and only
	 * when shared buffer mode is available.
	 */
	private void disableSingleBuffer(){
		if(singleFrames < 4) return;
		if(PainterZeroLatency.sharedBufferModeAvailable) {
			singleFrames = 0;
			doubleFrames = 0;
			singleBufferMode = false;
			EGLDisplay display = EGL14.eglGetCurrentDisplay();
			EGLSurface surface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
			EGL14.eglSurfaceAttrib(display, surface, EGL14.EGL_RENDER_BUFFER, EGL14.EGL_BACK_BUFFER);
			// 12620: front buffer auto refresh
			EGL14.eglSurfaceAttrib(display, surface, 12620, 0);
		}
	}

	/**
	 * Decodes the image and applies its EXIF rotation; if reading the EXIF data throws, the image
	 * is returned unrotated.
	 */
	private Bitmap getRotatedImageFromDevice(Uri uri) throws IOException {
		InputStream inputStream = context.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, null);
		inputStream.close();
		try {
			bitmap = rotateImageIfRequired(bitmap, uri);
		} catch(IOException e){
			// keep the unrotated image
		}
		return bitmap;
	}

	private Bitmap rotateImageIfRequired(Bitmap bitmap, Uri uri) throws IOException{

		InputStream input = context.getContentResolver().openInputStream(uri);
		ExifInterface ei;
		// Above API 23 the EXIF data is read from the content stream; older versions read it by
		// the URI's path.
		if (Build.VERSION.SDK_INT > 23)
			ei = new ExifInterface(input);
		else
			ei = new ExifInterface(uri.getPath());

		input.close();

		int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
		                                     ExifInterface.ORIENTATION_NORMAL);

		switch(orientation) {

		case ExifInterface.ORIENTATION_ROTATE_90:
			return rotateImage(bitmap, 90);

		case ExifInterface.ORIENTATION_ROTATE_180:
			return rotateImage(bitmap, 180);

		case ExifInterface.ORIENTATION_ROTATE_270:
			return rotateImage(bitmap, 270);

		default:
			return bitmap;
		}
	}

	/**
	 * Rotates about the centre into a new bitmap and recycles the source, so callers must use only
	 * the returned bitmap.
	 */
	private Bitmap rotateImage(Bitmap source, int angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle, source.getWidth() * 0.5f, source.getHeight() * 0.5f);
		Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
		source.recycle();
		return rotated;
	}

	/**
	 * Turns a bitmap so it matches the camera's view. The angle is adjusted by Line.snapAngle's
	 * offset, and a flipped camera adds 180 degrees. An odd multiple of 90 swaps width and height:
	 * 1000x600 at 90 degrees becomes 600x1000, shifted by (-200, 200) so the turned image stays
	 * centred. An angle of 0 without a flip returns the source unchanged.
	 */
	Bitmap getCameraRelativeBitmap(Bitmap source){
		float angle = Camera.getRotation();
		boolean flipped = Camera.isFlipped();
		angle = angle + Line.snapAngle(angle, 1.0f, 4, 1.0f);
		if(flipped){
			angle += 180;
		}
		if((int)angle != 0 || flipped){
			int w = source.getWidth();
			int h = source.getHeight();
			int rect_w;
			int rect_h;
			if(Math.abs(Math.round(angle / 90f)) % 2 != 0){
				rect_w = h;
				rect_h = w;
			} else{
				rect_w = w;
				rect_h = h;
			}
			float center_x = w * 0.5f;
			float center_y = h * 0.5f;
			Bitmap result = Bitmap.createBitmap(rect_w, rect_h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			canvas.save();
			float dst_x = (rect_w - w) * 0.5f;
			float dst_y = (rect_h - h) * 0.5f;
			canvas.translate(dst_x, dst_y);
			{
				canvas.translate(center_x, center_y);
				canvas.scale(flipped ? -1 : 1, 1);
				canvas.rotate(angle);
				canvas.translate(-center_x, -center_y);
			}
			canvas.drawBitmap(source, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
			canvas.restore();
			source = result;
		}
		return source;
	}

	/**
	 * Builds a preview of the current brush. Vector brushes are drawn from the engine's preview
	 * path, upside down to match GL, and fixed-size previews set the brush size to a third of the
	 * preview height for the drawing only. Raster brushes come from engine pixels.
	 */
	Bitmap getBrushPreview(boolean forceFixedSize) {
		Bitmap r = null;
		int width = PainterLib.getBrushPreviewWidth();
		int height = PainterLib.getBrushPreviewHeight();
		if (PainterLib.isVectorBrush()) {
			float originalSize = PainterLib.getBrushSize();
			if(forceFixedSize){
				PainterLib.setBrushSize(height / 3.0f);
			}
			float[] data = PainterLib.getPreviewPath(width, height, forceFixedSize);
			if (data != null && data.length > 0) {
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setColor(Color.BLACK);
				float stroke = PainterLib.getBrushStrokeSize();
				if (stroke > 0) {
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(stroke);
					paint.setStrokeCap(Paint.Cap.ROUND);
				}
				paint.setAlpha((int) (PainterLib.getBrushOpacity() * 255));
				r = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(r);
				canvas.save();
				canvas.scale(1, -1, width * 0.5f, height * 0.5f);
				drawPath(canvas, data, paint);
				canvas.restore();
			}
			PainterLib.setBrushSize(originalSize);
		} else {
			int[] data = PainterLib.getBrushPreview(forceFixedSize);
			r = Bitmap.createBitmap(data, width, height, Bitmap.Config.ARGB_8888);
		}
		return r;
	}

	/**
	 * Reads a flat opcode stream, each opcode followed by its operands. Move and line take 2, quad
	 * 4, cubic 6, rectangle 5 and close none; circle takes 4 and oval 5, and both are drawn at
	 * once instead of added to the path. Opcode 10 sets the colour and style, and codes 6 and 9
	 * skip their 6 values. An opcode with no case uses up only its own slot.
	 */
	void drawPath(Canvas canvas, float[] data, Paint paint) {
		if(data == null || data.length == 0) return;
		boolean pathContentAdded = false;
		Path path = new Path();
		for(int i = 0; i < data.length; i++){
			int type = (int)data[i];
			switch(type){
			case 0: {
				path.close();
			} break;
			case 1: {
				pathContentAdded = true;
				float x = data[++i];
				float y = data[++i];
				path.moveTo(x, y);
			} break;
			case 2: {
				pathContentAdded = true;
				float x = data[++i];
				float y = data[++i];
				path.lineTo(x, y);
			} break;
			case 3: {
				pathContentAdded = true;
				float x1 = data[++i];
				float y1 = data[++i];
				float x2 = data[++i];
				float y2 = data[++i];
				path.quadTo(x1, y1, x2, y2);
			} break;
			case 4: {
				pathContentAdded = true;
				float x1 = data[++i];
				float y1 = data[++i];
				float x2 = data[++i];
				float y2 = data[++i];
				float x3 = data[++i];
				float y3 = data[++i];
				path.cubicTo(x1, y1, x2, y2, x3, y3);
			} break;
			case 5: {
				pathContentAdded = true;
				float x1 = data[++i];
				float y1 = data[++i];
				float x2 = data[++i];
				float y2 = data[++i];
				++i; // one more value belongs to this entry and is unused
				path.moveTo(x1, y1);
				path.lineTo(x2, y1);
				path.lineTo(x2, y2);
				path.lineTo(x1, y2);
				path.lineTo(x1, y1);
				path.close();
			} break;
			case 6: {
				pathContentAdded = true;
				// six values are skipped
				i += 6;
			} break;
			case 7: {
				float cx = data[++i];
				float cy = data[++i];
				float radius = data[++i];
				++i; // one more value belongs to this entry and is unused
				canvas.drawCircle(cx, cy, radius, paint);
			} break;
			case 8: {
				float x1 = data[++i];
				float y1 = data[++i];
				float x2 = data[++i];
				float y2 = data[++i];
				float angle = data[++i];
				float w = Math.abs(x1 - x2);
				float h = Math.abs(y1 - y2);
				float cx = (x1 + x2) / 2.0f;
				float cy = (y1 + y2) / 2.0f;
				// The angle is in radians; non-zero angles rotate the oval about its centre.
				if (angle == 0) {
					canvas.drawOval(new RectF(
						cx - w / 2.0f,
						cy - h / 2.0f,
						cx + w / 2.0f,
						cy + h / 2.0f), paint);
				} else {
					canvas.save();
					canvas.translate(cx, cy);
					canvas.rotate((float) Math.toDegrees(angle));
					canvas.translate(-cx, -cy);
					canvas.drawOval(new RectF(
						cx - w / 2.0f,
						cy - h / 2.0f,
						cx + w / 2.0f,
						cy + h / 2.0f), paint);
					canvas.restore();
				}
			} break;
			case 9: {
				// six values are skipped
				i += 6;
			} break;
			case 10: {
				//If path has content draw it
				if (pathContentAdded) {
					canvas.drawPath(path, paint);
					pathContentAdded = false;
					path.reset();
				}

				// values: red, green, blue, alpha, stroke width (0 = fill)
				boolean fill = data[i + 5] == 0;
				if (fill) {
					paint.setStyle(Paint.Style.FILL);
				} else {
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeJoin(Paint.Join.ROUND);
					paint.setStrokeWidth(data[i + 5]);
				}
				// Colour parts are 0 to 1 and scaled to 0 to 255, so 0.5 gives 127.
				int r = (int) (data[i + 1] * 255);
				int g = (int) (data[i + 2] * 255);
				int b = (int) (data[i + 3] * 255);
				int a = (int) (data[i + 4] * 255);
				paint.setColor(Color.argb(a, r, g, b));
				i += 5;
			} break;
			}
		}
		if(pathContentAdded) canvas.drawPath(path, paint);
	}


	/**
	 * Imports a PSD into a new project. A progress dialog is shown on the UI thread, and the
	 * background step creates a uniquely named project folder with a layers folder. The engine
	 * writes the PSD's layers into it, and the project is zipped. The UI thread then runs the
	 * new-project listener and refreshes the gallery.
	 */
	private class LoadPSDTask extends AsyncTask<Void, Void, String> {

		private String path;

		LoadPSDTask(String path){
			this.path = path;
		}

		@Override
		protected void onPreExecute() {
			Message msg = Main.handler.obtainMessage(ActivityMain.LAUNCH_PROGRESS_DIALOG);
			msg.obj = Strings.get(R.string.importing_psd);
			Main.handler.sendMessage(msg);
		}

		@Override
		protected String doInBackground(Void... params) {
			String layerName = stripExtension(new File(path).getName());
			String projectName = FileManager.getNewDirectory(FileManager.getProjectsPath(), layerName);
			FileManager.createDirectory(FileManager.getProjectsPath() + File.separator + projectName, "layers");
			PainterLib.loadPSD(path, FileManager.getFilePath(FileManager.getProjectsPath(), projectName));
			ProjectZip.save(projectName, projectName);
			return layerName;
		}

		/**
		 * Removes everything from the last dot on: "art.v2.psd" gives "art.v2", and a name with no
		 * dot is returned as is.
		 */
		String stripExtension (String str) {
			if (str == null) return null;
			int pos = str.lastIndexOf(".");
			if (pos == -1) return str;
			return str.substring(0, pos);
		}

		@Override
		protected void onPostExecute(String result) {
			if(newProjectListener != null){
				newProjectListener.onClick(null);
				newProjectListener = null;
			}
			FileManager.clearCache();
			Main.handler.sendEmptyMessage(ActivityMain.DISMISS_PROGRESS_DIALOG);
			Main.handler.sendEmptyMessage(ActivityMain.REFRESH_GALLERY);

			Toast.makeText(context, Strings.get(R.string.file_import_success), Toast.LENGTH_LONG).show();
		}

	}
}
