/*
 * Hosts the painting screen. It starts the engine and file helpers, and at startup picks one of
 * three paths: the demo picture, the temp project, or the project gallery. Once the splash screen
 * has drawn, it inflates the interface off the main thread. Most UI work is routed as Message
 * codes through handleMessageCall, so redraws, layer-list refreshes, dialogs and saves run on the
 * handler in the order they were posted. The layers panel mirrors the engine's layer stack in a
 * cached, top-first list of LayerRef objects, whose thumbnails load one at a time in background
 * tasks; the swatch panel keeps its adapter list, ColorBook.colors and the engine palette in step.
 * Static listener fields pass work between this activity, the import and export screens, and the
 * layer save steps.
 */
package com.dalvetec.painter.activities;

import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.AsyncLayoutInflater;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvetec.infinitestudio.AppRater;
import com.dalvetec.infinitestudio.ChromebookUtils;
import com.dalvetec.infinitestudio.CustomDialog;
import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.infinitestudio.HandlerTags;
import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.MainControls;
import com.dalvetec.infinitestudio.ProjectGallery;
import com.dalvetec.infinitestudio.ProjectZip;
import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.infinitestudio.activities.ActivityExport;
import com.dalvetec.infinitestudio.activities.ActivityPatterns;
import com.dalvetec.infinitestudio.color.ColorBook;
import com.dalvetec.infinitestudio.color.ColorPickerManager;
import com.dalvetec.infinitestudio.color.ColorPickerView;
import com.dalvetec.infinitestudio.geometry.Line;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.image.ImageManager;
import com.dalvetec.infinitestudio.settings.Preferences;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.ui.CustomSeekBar;
import com.dalvetec.infinitestudio.ui.PanelDrawable;
import com.dalvetec.infinitestudio.ui.ThemeManager;
import com.dalvetec.infinitestudio.ui.TileDrawable;
import com.dalvetec.infinitestudio.ui.TypefaceTextView;
import com.dalvetec.infinitestudio.ui.UIManager;
import com.dalvetec.infinitestudio.ui.dslv.DragSortController;
import com.dalvetec.infinitestudio.ui.dslv.DragSortListView;
import com.dalvetec.infinitestudio.utils.Debugger;
import com.dalvetec.painter.BetaTesting;
import com.dalvetec.painter.DellNightwalker;
import com.dalvetec.painter.ImageRetriever;
import com.dalvetec.painter.ImportManager;
import com.dalvetec.painter.MemoryManager;
import com.dalvetec.painter.PainterColorPickerDialog;
import com.dalvetec.painter.PainterGraphicsRenderer;
import com.dalvetec.painter.PainterLib;
import com.dalvetec.painter.PainterMainControls;
import com.dalvetec.painter.PainterProjectGallery;
import com.dalvetec.painter.PainterZeroLatency;
import com.dalvetec.painter.PlaybackManager;
import com.dalvetec.painter.PurchaseManager;
import com.dalvetec.painter.R;
import com.dalvetec.painter.ShareManager;
import com.dalvetec.painter.ui.MainView;
import com.dalvetec.painter.ui.SimpleUI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityMain extends Main {

    /**
     * Selection, tool type and fill/clone target seen by the last UPDATE_LAYERS pass. When any
     * current value differs from its stored one, that pass invalidates the whole list.
     */
    private int prevLayerSelected = -1;
    private int prevLayerToolType = -1;
    private int prevLayerTargetIndex = -1;

    /**
     * Shared by LAUNCH_PROGRESS_DIALOG and DISMISS_PROGRESS_DIALOG. A dialog that is still showing
     * is reused with a new message rather than stacked.
     */
    private ProgressDialog progressDialog;
    /**
     * Non-null only while the interface layout is being inflated. onCreate checks it so a second
     * inflation is not started, and the inflate callback clears it when done.
     */
    private AsyncLayoutInflater interfaceLoader;

    /**
     * Intent waiting to be imported. onCreate, onResume and onNewIntent each set the field to null
     * before handling the intent, so each stored intent is handled once.
     */
    public static Intent shareIn;
    /**
     * Set before another screen is opened to pick an image. onActivityResult passes it to
     * ImageRetriever.handleReturn when no createListener is set, then clears both listeners
     * whatever the result.
     */
    public static View.OnClickListener resourceListener;
    /**
     * Takes precedence over resourceListener in onActivityResult. When set, the returned data is
     * imported through ImportManager as a new project and this listener runs on completion.
     */
    public static View.OnClickListener createListener;
    /**
     * Used by SAVE_LAYER around the layer write: saveAction runs on the worker thread before the
     * bitmap is written, and savePostAction on the main thread after. SAVE_LAYER resets both to
     * null once it has handed them on.
     */
    public static View.OnClickListener saveAction;
    public static View.OnClickListener savePostAction;

    /**
     * Project gallery overlay. Whether it is showing changes how back, shortcut keys, imports and
     * exit behave across this class.
     */
    private PainterProjectGallery gallery = new PainterProjectGallery();
    private SimpleUI ui = new SimpleUI();

    /**
     * Loaded from PREF_DISABLE_BACK. When true, back() reports the key as handled, so the back key
     * never reaches the exit prompt.
     */
    private boolean disableBack;

    /**
     * Time in milliseconds of the splash screen's first pre-draw, or 0 until then.
     * HIDE_SPLASH_SCREEN uses it to keep the splash up for at least one second.
     */
    private long splashDrawn;

    private TextView debugLogs;
    private TextView debugFiles;
    private TextView fps;
    private View progress;

    /**
     * Holds the single MainView canvas. onCreate only inflates the interface while this container
     * is still empty.
     */
    private ViewGroup inkingContainer;
    private MainView inkingCanvas;

    /**
     * Preference that stays true until the help screen has been shown once. While it is true,
     * startup reopens the temp project even if none exists.
     */
    public static final String PREF_STARTUP_HELP = "PREF_STARTUP_HELP";

    /**
     * Message codes handled by handleMessageCall alongside those in HandlerTags. Each sender
     * passes extra data in arg1 and obj as its case expects.
     */
    public static final int HIDE_MENU_BARS = 207;
    public static final int SHOW_MENU_BARS = 208;
    public static final int GET_IMAGE = 211;
    public static final int SAVE_LAYER = 213;
    public static final int LAUNCH_PROGRESS_DIALOG = 215;
    public static final int DISMISS_PROGRESS_DIALOG = 216;
    public static final int LAUNCH_SETTINGS = 218;
    public static final int LAYER_DOWN_PRESSED = 219;
    public static final int LAYER_UP_PRESSED = 220;
    public static final int DECREASE_SIZE_PRESSED = 221;
    public static final int INCREASE_SIZE_PRESSED = 222;
    public static final int DECREASE_OPACITY_PRESSED = 223;
    public static final int INCREASE_OPACITY_PRESSED = 224;
    public static final int HIDE_LOAD_SCREEN = 226;
    public static final int EXIT = 227;
    public static final int UPDATE_SOURCE = 228;
    public static final int LAUNCH_COLOR_PICKER = 234;
    public static final int RUN_ASYNCTASK = 241;
    public static final int LAUNCH_MAX_LAYERS_DIALOG = 242;
    public static final int LAUNCH_EXPORT = 246;
    public static final int SHOW_BRUSH_SETTINGS = 247;
    public static final int SHOW_GALLERY = 248;
    public static final int UPDATE_CAMERA_ICON = 249;
    public static final int LAUNCH_BRUSH_CREATOR = 253;
    public static final int SHOW_PLAYBACK = 254;
    public static final int HIDE_SPLASH_SCREEN = 255;
    public static final int REFRESH_GALLERY = 256;
    public static final int CANCEL_TOUCH = 260;
    public static final int UPDATE_DEBUG_VIEWS = 261;
    public static final int CLEAN_CACHED_LAYERS = 262;

    public ActivityMain() {}

    /**
     * Startup order matters. Helpers are initialised and preferences applied before the startup
     * branch picks a project, and the interface is inflated last, after the splash screen's first
     * frame. This way the branch's renderer flags and messages are in place before the canvas
     * exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the device check is true, an invisible TransparentDialogFragment is shown,
        // replacing any earlier fragment tagged "dialog", and stroke previews use predicted
        // segments. Otherwise previews show segments as they are constructed.
        if(ChromebookUtils.isChromebook(this)) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Fragment dialog = getFragmentManager().findFragmentByTag("dialog");
            if(dialog != null) ft.remove(dialog);
            ft.addToBackStack(null);
            new TransparentDialogFragment().show(ft, "dialog");
            PainterLib.setPreviewSegmentsStyle(PainterLib.PREVIEW_PREDICTED_SEGMENTS);
        } else {
            PainterLib.setPreviewSegmentsStyle(PainterLib.PREVIEW_CONSTRUCTING_SEGMENTS);
        }

        inkingContainer = findViewById(R.id.inking_container);

        BetaTesting.init(this);
        PlaybackManager.init(this);

        // The splash view may be absent from the content layout. Everything keyed to it is then
        // skipped, including the interface inflation further down.
        final View splash = findViewById(R.id.splash_screen);
        if(splash != null) {
            // Records the time of the splash screen's first frame. The listener stays registered
            // and returns true so drawing continues.
            splash.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if(splashDrawn == 0) {
                        splashDrawn = System.currentTimeMillis();
                    }
                    return true;
                }
            });

            TextView versionText = findViewById(R.id.splash_version_text);
            PackageInfo pinfo;
            try {
                // Shows the installed versionName, with " Beta" appended for test builds. A failed
                // lookup only leaves the text unset.
                pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                String versionNumber = pinfo.versionName + "";
                if(BetaTesting.isTestVersion) versionNumber += " Beta";
                versionText.setText(versionNumber);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        debugLogs = findViewById(R.id.debug_logs);
        debugFiles = findViewById(R.id.debug_files);

        // Static helpers are set up here, before any project is loaded or the interface bound,
        // because later steps read their paths and state. The engine's file manager gets the
        // external storage root and the app folder name.
        ImageRetriever.init(prefs);
        UIManager.ui = ui;
        MemoryManager.init((ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE));
        FileManager.init(this, "Painter");
        PainterLib.initFileManager(Environment.getExternalStorageDirectory().toString(), "Painter", getAssets());

        // Both brush folders are created up front, so brush saves and the folder copy below always
        // have a destination.
        FileManager.createDirectory(FileManager.getBrushesPath(), "");
        FileManager.createDirectory(FileManager.getCustomBrushesPath(), "");

        // Must run after the current brushes folder exists, since it copies into it.
        fixBrushFolderIssueFromV5toV6();

        PurchaseManager.init(this);

        // Applies stored settings to the engine and static UI fields before any project is opened.
        updateFromPreferences();

        // A share intent stored before this activity was created is taken and cleared here.
        Intent ini = shareIn;
        if (ini != null) {
            shareIn = null;
            handleShareIn(ini);
        }

        // Skipped when the renderer was already told to create a project, so a pending creation is
        // not replaced by the startup choice.
        if(!PainterGraphicsRenderer.createProject) {
            // Demo users start from the bundled demo picture. The temp project and stored name are
            // cleared, and the drawable is imported as a new canvas of its intrinsic size through
            // the renderer's creation and import flags.
            if(PurchaseManager.isDemoUser()) {
                FileManager.delete(FileManager.getProjectsPath(), "temp");
                prefs.edit().putString(Main.PREF_PROJECT_NAME, null).commit();
                projectName = null;

                int width = Camera.screen_w;
                int height = Camera.screen_h;

                Resources res = getResources();
                // android.resource URI built from the drawable's package, type and entry names;
                // this is the form ImageManager.imageUri is given for the import.
                Uri uri = new Uri.Builder()
                        .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                        .authority(res.getResourcePackageName(R.drawable.demo_project))
                        .appendPath(res.getResourceTypeName(R.drawable.demo_project))
                        .appendPath(res.getResourceEntryName(R.drawable.demo_project))
                        .build();
                Drawable drawable = res.getDrawable(R.drawable.demo_project);

                // The renderer runs this once the new project exists. It posts HIDE_LOAD_SCREEN,
                // which for demo users opens the help screen.
                PainterGraphicsRenderer.newProjectListener = new View.OnClickListener() { @Override public void onClick(View v) {
                    handler.sendEmptyMessage(ActivityMain.HIDE_LOAD_SCREEN);
                }};
                width = (int)drawable.getIntrinsicWidth();
                height = (int)drawable.getIntrinsicHeight();
                PainterGraphicsRenderer.newCanvasWidth = width;
                PainterGraphicsRenderer.newCanvasHeight = height;
                PainterGraphicsRenderer.createProject = true;
                PainterGraphicsRenderer.importType = 0;
                ImageManager.imageUri = uri;
                PainterGraphicsRenderer.importImage = true;
            } else if(ProjectGallery.hasTemp() || prefs.getBoolean(PREF_STARTUP_HELP, true)) {
                PainterGraphicsRenderer.loadProject = "temp";
                handler.sendEmptyMessage(HandlerTags.INVALIDATE);

                AppRater.launch(this);
            } else {
                projectName = null;
                prefs.edit().putString(Main.PREF_PROJECT_NAME, null).commit();
                PainterProjectGallery.showSplash = true;
                gallery.show(this, null, (ViewGroup) findViewById(R.id.projects_gallery));
            }
        }

        // Guards against a second interface: no inflation may be in flight and the canvas
        // container must hold no view yet.
        if(interfaceLoader == null && inkingContainer.getChildCount() == 0) {
            final ViewGroup container = findViewById(R.id.main_container);
            if(splash != null) {
                ThemeManager.init(this);
                // Runs on the splash screen's first pre-draw and removes itself, so the interface
                // layout is inflated only once, on AsyncLayoutInflater's background thread, while
                // the splash is on screen.
                final ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() { @Override public boolean onPreDraw() {
                    splash.getViewTreeObserver().removeOnPreDrawListener(this);
                    ActivityMain.this.interfaceLoader = new AsyncLayoutInflater(ActivityMain.this);
                    ActivityMain.this.interfaceLoader.inflate(R.layout.activity_main_interface, null, new AsyncLayoutInflater.OnInflateFinishedListener() { @Override public void onInflateFinished(View view, int resid, ViewGroup parent) {

                        // This callback runs on the main thread. The canvas goes into
                        // inkingContainer before the interface view is added to main_container.
                        // bindInterface runs only after that addView, because it finds its views
                        // through the activity's own findViewById.
                        PainterZeroLatency.setup(prefs, (ViewGroup) findViewById(R.id.ink_overlay_container));

                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                                );
                        inkingCanvas = new MainView(ActivityMain.this);
                        inkingCanvas.setLayoutParams(params);
                        inkingCanvas.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                            }
                        });
                        inkingContainer.addView(inkingCanvas);
                        // Lets URI drops onto the canvas be imported through DropListener.
                        inkingCanvas.setOnDragListener(new DropListener());
                        ThemeManager.rescaleUI(ActivityMain.this, ThemeManager.uiScale);

                        container.addView(view);
                        ActivityMain.this.bindInterface();
                        // Cleared so the onCreate guard no longer treats an inflation as in
                        // flight.
                        ActivityMain.this.interfaceLoader = null;

                        ViewGroup interfaceContainer = findViewById(R.id.interface_container);
                        // interface_container can be looked up only now, once the inflated layout
                        // is attached.
                        inkingCanvas.setInterfaceContainer(interfaceContainer);
                    }});

                    return true;
                }};
                splash.getViewTreeObserver().addOnPreDrawListener(listener);
            }
        }

        // Choosing a pattern in ActivityPatterns sets the renderer's pattern name, clears the
        // resource name and raises the load flag. The redraw request gives the renderer a frame in
        // which to pick them up.
        ActivityPatterns.listener = new ActivityPatterns.OnPatternSelectedListener() {
            @Override
            public void loadPattern(String pattern) {
                PainterGraphicsRenderer.patternCustomName = pattern;
                PainterGraphicsRenderer.patternResourceName = null;
                PainterGraphicsRenderer.loadPattern = true;
                handler.sendEmptyMessage(HandlerTags.INVALIDATE);
            }
        };

        // Sharing from ActivityExport treats the given name as the file path, with no project name
        // and pattern mode off.
        ActivityExport.listener = new ActivityExport.OnExportSelectedListener() {
            @Override
            public void shareExport(Activity activity, String name) {
                ShareManager.launchShareOptions(activity, new File(name), null, false);
            }
        };
    }

    /**
     * Copies the folder at getBrushesPathOld into the current brushes path, then deletes the old
     * folder. The delete runs only after a copy without IOException, so if the copy fails the old
     * folder stays and the copy is tried again on the next start.
     */
    private void fixBrushFolderIssueFromV5toV6() {
        if(FileManager.directoryExists(FileManager.getBrushesPathOld())) {
            try {
                FileManager.copyDirectory(new File(FileManager.getFilePath(FileManager.getBrushesPathOld(), "")), new File(FileManager.getFilePath(FileManager.getBrushesPath(), "")));
                FileManager.delete(FileManager.getBrushesPathOld(), "");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called from bindInterface on each bind, so every rebind gets a fresh PainterMainControls.
     */
    @Override
    public MainControls getMainControls() {
        return new PainterMainControls(this);
    }

    /**
     * Single dispatcher for this activity's Message codes. Cases often post further messages such
     * as INVALIDATE, UPDATE and UPDATE_LAYERS instead of calling each other, so follow-up work
     * runs later in queue order.
     */
    @Override
    public void handleMessageCall(Message msg) {
        switch(msg.what) {
            case HandlerTags.INVALIDATE: // redraw
                // Before the interface is inflated there is no canvas yet, and redraw requests are
                // dropped.
                if(inkingCanvas != null) inkingCanvas.requestRender();
                break;
            case ActivityMain.HIDE_MENU_BARS:
                ui.hideMenuBars(this, true);
                break;
            case ActivityMain.SHOW_MENU_BARS:
                ui.showMenuBars(this, true);
                break;
            case HandlerTags.UNDO_PRESSED:
                // INVALIDATE is sent even when the engine reports nothing to undo or redo.
                if(PainterLib.canUndo()) PainterLib.setUndo();
                handler.sendEmptyMessage(HandlerTags.INVALIDATE);
                break;
            case HandlerTags.REDO_PRESSED:
                if(PainterLib.canRedo()) PainterLib.setRedo();
                handler.sendEmptyMessage(HandlerTags.INVALIDATE);
                break;
            case HandlerTags.LAUNCH_REDRAW: // show progress
                // progress stays null until bindInterface has run.
                if(progress != null && progress.getVisibility() != View.VISIBLE)
                    progress.setVisibility(View.VISIBLE);
                break;
            case HandlerTags.DISMISS_REDRAW: // hide progress
                if(progress != null) progress.setVisibility(View.GONE);
                break;
            case CANCEL_TOUCH:
                inkingCanvas.trackAfterDismissingPopup();
                break;
            case HandlerTags.UPDATE: // update source
                // UPDATE refreshes the interface, queues a layers pass, then brings the swatch
                // list back in line with ColorBook.colors.
                ui.update(this);
                handler.sendEmptyMessage(HandlerTags.UPDATE_LAYERS);

                // The swatch list is rebuilt when the engine colour changed since the last
                // rebuild, when the sizes differ, or when an entry differs at the same position.
                // For example, a palette of 5 colours against a swatch list of 4 forces a rebuild.
                if(swatchAdapter != null) {
                    boolean dataSetChanged = false;
                    if(prevColor != PainterLib.getColor())
                        dataSetChanged = true;
                    if(swatch.size() != ColorBook.colors.size())
                        dataSetChanged = true;
                    else for(int i = 0; i < ColorBook.colors.size(); i++) {
                        if(ColorBook.colors.get(i) != swatch.get(i)) {
                            dataSetChanged = true;
                            break;
                        }
                    }

                    if(dataSetChanged) {
                        swatch.clear();
                        for(int n = 0; n < ColorBook.colors.size(); n++) {
                            swatch.add(ColorBook.colors.get(n));
                        }
                        swatchAdapter.notifyDataSetChanged();
                        // prevColor changes only on rebuild, so a new current colour alone causes
                        // one rebuild, which moves the highlighted border.
                        prevColor = PainterLib.getColor();
                    }
                }

                // When the engine reports a colour point under edit, LAUNCH_COLOR_PICKER is posted
                // with that point's colour in arg1 and a popup position of (0, 0) in obj.
                if(PainterLib.editColorPoint()) {
                    Message m = handler.obtainMessage(ActivityMain.LAUNCH_COLOR_PICKER);
                    m.arg1 = PainterLib.getEditColorPoint();
                    m.obj = new Point(0, 0);
                    handler.sendMessage(m);
                }
                break;
            case CLEAN_CACHED_LAYERS:
                // Emptying the cache makes every engine layer look new in the pass below, so each
                // row gets a fresh LayerRef and a fresh thumbnail load.
                layers.clear();
                // falls through to rebuild the layer list
            case HandlerTags.UPDATE_LAYERS:
                // Runs only while the layers bar is visible. Other pending UPDATE_LAYERS messages
                // are removed, so a burst of requests collapses into this one pass.
                if(layersBar != null && layersBar.getVisibility() == View.VISIBLE) {
                    handler.removeMessages(HandlerTags.UPDATE_LAYERS);
                    int layerCount = PainterLib.numberOfLayers();

                    int selectedLayerIndex = PainterLib.selectedLayerId();
                    int toolType = PainterLib.getToolType();
                    // A target layer exists only for the fill tools, or for the paint tool while
                    // cloning; otherwise it is -1. Switching between these tools therefore
                    // registers as a change.
                    int targetLayerIndex;
                    if(toolType == PainterLib.TOOL_FILL || toolType == PainterLib.TOOL_FILL_STRICT)
                        targetLayerIndex = PainterLib.getTargetLayerId();
                    else if(PainterLib.isCloning() && toolType == PainterLib.TOOL_PAINT)
                        targetLayerIndex = PainterLib.getTargetLayerId();
                    else targetLayerIndex = -1;

                    // A change in layer count, selection, tool or target forces a full list
                    // invalidation at the end of the pass.
                    boolean layerStatesChanged = false;
                    if(layerCount != layers.size()) layerStatesChanged = true;
                    else if(prevLayerSelected != selectedLayerIndex) layerStatesChanged = true;
                    else if(prevLayerToolType != toolType) layerStatesChanged = true;
                    else if(prevLayerTargetIndex != targetLayerIndex) layerStatesChanged = true;

                    prevLayerSelected = selectedLayerIndex;
                    prevLayerToolType = toolType;
                    prevLayerTargetIndex = targetLayerIndex;

                    // Engine index of the top layer; with 3 layers it is 2.
                    int canvasHierarchySize = layerCount - 1;

                    // Builds the list in engine order, bottom first. The cached LayerRef with the
                    // same id is reused so its thumbnail survives; an id not in the cache gets a
                    // new LayerRef and counts as a change.
                    List<LayerRef> refreshedLayers = new ArrayList<LayerRef>(layerCount);
                    for (int i = 0; i < layerCount; i++) {
                        int layerId = PainterLib.getLayerId(i);
                        boolean found = false;
                        for (LayerRef layer : layers) {
                            if(layer.id == layerId) {
                                refreshedLayers.add(layer);
                                found = true;
                                break;
                            }
                        }
                        if(!found) {
                            LayerRef ref = new LayerRef(layerId);
                            refreshedLayers.add(ref);
                            layerStatesChanged = true;
                        }
                    }
                    // Reversed to top-first to match the on-screen order: engine ids [a, b, c]
                    // become [c, b, a].
                    Collections.reverse(refreshedLayers);

                    // With the same count and states but a different order, as after a reorder,
                    // the change is caught by comparing ids position by position.
                    if(!layerStatesChanged && layers.size() == refreshedLayers.size()) {
                        for (int i = 0; i < layers.size(); i++) {
                            LayerRef a = layers.get(i);
                            LayerRef b = refreshedLayers.get(i);
                            if(a.id != b.id) {
                                layerStatesChanged = true;
                                break;
                            }
                        }
                    }

                    // Drops thumbnail loads still queued from the previous pass; a load already
                    // running is left to finish. Each row then gets its engine index back (row 0
                    // of 3 is engine index 2) along with the engine's changed flag for that index.
                    queuedUpdateTasks.clear();
                    for (int i = 0; i < refreshedLayers.size(); i++) {
                        int reverseIndex = canvasHierarchySize - i;
                        refreshedLayers.get(i).update(reverseIndex, PainterLib.refreshLayerView(reverseIndex));
                    }
                    // The contents are replaced in place rather than by assigning a new list,
                    // because LayersAdapter was built around this same list object.
                    layers.clear();
                    for (LayerRef refreshedLayer : refreshedLayers) {
                        layers.add(refreshedLayer);
                    }

                    if(layerStatesChanged) invalidateLayerList();

                    // Each pass that runs hides the trace container and sets the background row's
                    // icon and content description from the engine's background visibility.
                    View traceView = findViewById(R.id.trace_container);
                    traceView.setVisibility(View.GONE);

                    ImageView backgroundTrayVisibility = findViewById(R.id.background_tray_visibility);
                    if(PainterLib.isBackgroundVisible())
                    {backgroundTrayVisibility.setImageResource(R.drawable.visibility_on);backgroundTrayVisibility.setContentDescription(Strings.get(R.string.hide));}
                    else
                    {backgroundTrayVisibility.setImageResource(R.drawable.visibility_off);backgroundTrayVisibility.setContentDescription(Strings.get(R.string.show));}
                }
                break;

            case HandlerTags.MENU_PRESSED: // toggle menu bars
                ui.toggleMenuBars(this);
                break;
            case DISMISS_PROGRESS_DIALOG:
                // Only dismisses a dialog that is still showing.
                if(progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                break;
            case LAUNCH_SETTINGS:
                Intent intent = new Intent(this, ActivitySettings.class);
                // The result returns to onActivityResult under Main.SETTINGS, which reapplies
                // preferences.
                startActivityForResult(intent, Main.SETTINGS);
                break;

            case LAYER_DOWN_PRESSED:
            {
                // layers is top-first, so moving down selects the next entry, index+1. The bound
                // uses the cached list's size.
                int selectedLayerIndex = -1;
                int id = PainterLib.selectedLayerId();
                for(int i = 0; i < layers.size(); i++)
                    if(layers.get(i).id == id) {
                        selectedLayerIndex = i;
                        break;
                    }

                if(selectedLayerIndex < layers.size() - 1) {
                    selected = layers.get(selectedLayerIndex + 1).id;
                    PainterLib.selectLayer(selected);
                    ui.update(this);
                    // SHOW_ZOOM displays the string in obj as short status text. At the bottom
                    // entry, only "at bottom" is shown and the selection is unchanged.
                    Message m = handler.obtainMessage(HandlerTags.SHOW_ZOOM);
                    m.obj = Strings.get(R.string.moved_down);
                    handler.sendMessage(m);
                    handler.sendEmptyMessage(HandlerTags.INVALIDATE);
                } else {
                    Message m = handler.obtainMessage(HandlerTags.SHOW_ZOOM);
                    m.obj = Strings.get(R.string.at_bottom);
                    handler.sendMessage(m);
                }

                handler.sendEmptyMessage(HandlerTags.INVALIDATE);
                handler.sendEmptyMessage(HandlerTags.UPDATE_LAYERS);

            } break;
            case LAYER_UP_PRESSED:
            {
                // Mirror of LAYER_DOWN_PRESSED: moving up selects the entry before the current one
                // in the top-first list. At position 0, or when the selected id is not in the
                // cache, only "at top" is shown.
                int selectedLayerIndex = -1;
                int id = PainterLib.selectedLayerId();
                for(int i = 0; i < layers.size(); i++)
                    if(layers.get(i).id == id) {
                        selectedLayerIndex = i;
                        break;
                    }

                if(selectedLayerIndex > 0) {
                    selected = layers.get(selectedLayerIndex - 1).id;
                    PainterLib.selectLayer(selected);
                    ui.update(this);
                    Message m = handler.obtainMessage(HandlerTags.SHOW_ZOOM);
                    m.obj = Strings.get(R.string.moved_up);
                    handler.sendMessage(m);
                    handler.sendEmptyMessage(HandlerTags.INVALIDATE);
                } else {
                    Message m = handler.obtainMessage(HandlerTags.SHOW_ZOOM);
                    m.obj = Strings.get(R.string.at_top);
                    handler.sendMessage(m);
                }

                handler.sendEmptyMessage(HandlerTags.INVALIDATE);
                handler.sendEmptyMessage(HandlerTags.UPDATE_LAYERS);

            } break;
            case DECREASE_SIZE_PRESSED:
            {
                // Steps the size down by 5 with a floor of 1, so 3 becomes 1 rather than -2. The
                // shown value is truncated: 43.6 becomes 38.6 and shows as 38%.
                float size = PainterLib.getBrushSize() - 5;
                if(size < 1) size = 1;
                PainterLib.setBrushSize(size);
                PainterGraphicsRenderer.saveBrushPreview = true;
                handler.sendEmptyMessage(HandlerTags.INVALIDATE);
                Message m = handler.obtainMessage(HandlerTags.SHOW_ZOOM);
                m.obj = Strings.get(R.string.size) + " = " + (int)size + "%";
                handler.sendMessage(m);
                handler.sendEmptyMessage(HandlerTags.UPDATE);
            } break;
            case INCREASE_SIZE_PRESSED:
            {
                // Same step upward, capped at 100, so 98 becomes 100.
                float size = PainterLib.getBrushSize() + 5;
                if(size > 100) size = 100;
                PainterLib.setBrushSize(size);
                PainterGraphicsRenderer.saveBrushPreview = true;
                handler.sendEmptyMessage(HandlerTags.INVALIDATE);
                Message m = handler.obtainMessage(HandlerTags.SHOW_ZOOM);
                m.obj = Strings.get(R.string.size) + " = " + (int)size + "%";
                handler.sendMessage(m);
                handler.sendEmptyMessage(HandlerTags.UPDATE);
            } break;
            case DECREASE_OPACITY_PRESSED:
            {
                // Opacity is stepped in percent: engine 0.50 becomes 50, then 45, and is stored
                // back as 0.45. The floor is 1 percent, so 0.03 goes to 0.01 and never to 0.
                float opacity = PainterLib.getBrushOpacity() * 100;
                opacity = opacity - 5;
                if(opacity < 1) opacity = 1;
                PainterLib.setBrushOpacity(opacity / 100f);
                PainterGraphicsRenderer.saveBrushPreview = true;
                handler.sendEmptyMessage(HandlerTags.INVALIDATE);
                Message m = handler.obtainMessage(HandlerTags.SHOW_ZOOM);
                m.obj = Strings.get(R.string.opacity) + " = " + (int)opacity + "%";
                handler.sendMessage(m);
                handler.sendEmptyMessage(HandlerTags.UPDATE);
            } break;
            case INCREASE_OPACITY_PRESSED:
            {
                // Capped at 100 percent: 0.97 becomes 97, then 102, is clamped to 100 and stored
                // as 1.0.
                float opacity = PainterLib.getBrushOpacity() * 100;
                opacity = opacity + 5;
                if(opacity > 100) opacity = 100;
                PainterLib.setBrushOpacity(opacity / 100f);
                PainterGraphicsRenderer.saveBrushPreview = true;
                handler.sendEmptyMessage(HandlerTags.INVALIDATE);
                Message m = handler.obtainMessage(HandlerTags.SHOW_ZOOM);
                m.obj = Strings.get(R.string.opacity) + " = " + (int)opacity + "%";
                handler.sendMessage(m);
                handler.sendEmptyMessage(HandlerTags.UPDATE);
            } break;
            case ActivityMain.REFRESH_GALLERY:
                // Reloads the gallery only when it is showing.
                if(gallery.isShowing()) gallery.load();
                break;
            case ActivityMain.SHOW_GALLERY:
                // obj may carry a Point, which is passed to gallery.show; without one, null is
                // passed.
                Point galleryPoint = null;
                if(msg.obj != null)
                    galleryPoint = (Point)msg.obj;
                gallery.show(this, galleryPoint, (ViewGroup) findViewById(R.id.projects_gallery));
                break;
            case ActivityMain.UPDATE_CAMERA_ICON:
                ui.updateCameraResetIcon();
                break;
            case ActivityMain.SAVE_LAYER:
                // Without a bitmap, both actions run at once on the main thread. With one, a
                // SaveBitmapTask writes it into the temp project as layer_ plus arg1 (arg1 2 gives
                // layer_2) and runs the actions around the write. Both static fields are cleared
                // afterwards, since the task already holds its own references.
                if(msg.obj == null) {
                    if(saveAction != null) saveAction.onClick(null);
                    if(savePostAction != null) savePostAction.onClick(null);
                } else {
                    new SaveBitmapTask(FileManager.getTempProjectPath(), "layer_" + msg.arg1, Bitmap.CompressFormat.PNG,
                            saveAction, savePostAction, (Bitmap)msg.obj)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                saveAction = null;
                savePostAction = null;
                break;
            case ActivityMain.LAUNCH_PROGRESS_DIALOG:
                // A showing dialog only has its text replaced; otherwise a new one is created. The
                // user cannot cancel it, so a DISMISS_PROGRESS_DIALOG must follow.
                if(progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setMessage((String)msg.obj);
                } else {
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage((String)msg.obj);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
                break;

            case ActivityMain.LAUNCH_MAX_LAYERS_DIALOG:
                // Shows the prompt_max_layers text with a single OK button that only dismisses the
                // dialog.
                final CustomDialog dialog = new CustomDialog(ActivityMain.this);
                dialog.show();
                dialog.setMessage(Strings.get(R.string.prompt_max_layers));
                dialog.setPositiveButton(Strings.get(R.string.ok), new View.OnClickListener() { @Override public void onClick(View v) {
                    dialog.dismiss();
                }});
                break;
            case ActivityMain.HIDE_LOAD_SCREEN:
                // Demo users get the help screen every time. Other users get it only while
                // PREF_STARTUP_HELP is true, and the flag is then written false so it shows once.
                // When the device check holds, the first launch is also logged.
                if(PurchaseManager.isDemoUser() || prefs.getBoolean(PREF_STARTUP_HELP, true)) {
                    if(!PurchaseManager.isDemoUser()) {
                        prefs.edit().putBoolean(PREF_STARTUP_HELP, false).commit();
                        if(DellNightwalker.isDevice())
                            DellNightwalker.logFirstLaunch();
                    }

                    ActivityHelp.type = 0;
                    Intent i = new Intent(this, ActivityHelp.class);
                    startActivity(i);
                }
                break;
            case ActivityMain.HIDE_SPLASH_SCREEN:
                // Keeps the splash up for at least 1000 ms from its first frame. If it was drawn
                // 300 ms ago, the fade-out gets a 700 ms start offset; if drawn 1500 ms ago, the
                // offset of -500 is clamped to 0. If the splash never drew, the clock starts now
                // and the full second is used. The view is removed from main_root when the
                // animation ends.
                final View splash = findViewById(R.id.splash_screen);
                if(splash != null) {
                    int total = 1000;
                    if(splashDrawn == 0) splashDrawn = System.currentTimeMillis();
                    long delay = total - (System.currentTimeMillis() - splashDrawn);
                    if(delay < 0) delay = 0;
                    Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
                    anim.setStartOffset(delay);
                    anim.setAnimationListener(new Animation.AnimationListener() { @Override public void onAnimationStart(Animation animation) {} @Override public void onAnimationRepeat(Animation animation) {}

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            ViewGroup container = findViewById(R.id.main_root);
                            container.removeView(splash);
                        }
                    });
                    splash.startAnimation(anim);
                    splash.setVisibility(View.GONE);
                }
                break;
            case ActivityMain.SHOW_PLAYBACK:
                startActivity(new Intent(this, ActivityPlayback.class));
                break;
            case ActivityMain.LAUNCH_BRUSH_CREATOR:
                // obj carries a String that is passed to the brush creator dialog.
                ui.showBrushCreatorDialog(this, null, (String)msg.obj);
                break;

            case ActivityMain.LAUNCH_EXPORT:
                // obj is the exported file name inside the export folder. The dialog shows the
                // full path. Share passes the file, the project name and the pattern-mode flag to
                // ShareManager, and the neutral button opens ActivityExport.
                final CustomDialog export = new CustomDialog(ActivityMain.this);
                export.show();
                export.setMessage(Strings.get(R.string.file_saved_to) + ": \n\n" + FileManager.getFilePath(FileManager.getExportPath(), (String)msg.obj));
                final String name = (String)msg.obj;
                export.setPositiveButton(Strings.get(R.string.share), new View.OnClickListener() { @Override public void onClick(View v) {
                    ShareManager.launchShareOptions(ActivityMain.this,
                            new File(FileManager.getFilePath(FileManager.getExportPath(), name)),
                            projectName,
                            PainterLib.isPatternMode());
                }});
                export.setNeutralButton(Strings.get(R.string.manage_exports), new View.OnClickListener() { @Override public void onClick(View v) {
                    startActivity(new Intent(ActivityMain.this, ActivityExport.class));
                }});
                break;
            case ActivityMain.SHOW_BRUSH_SETTINGS:
                // The flag is set before update so the brush settings appear in this same refresh.
                ui.showBrushSettings = true;
                ui.update(this);
                break;
            case ActivityMain.LAUNCH_COLOR_PICKER:
                // arg1 is the colour being adjusted and obj is a Point where the popup opens. The
                // slider and the picker both write the engine's fill adjust colour: the slider
                // changes the alpha and keeps that colour's RGB, while the picker changes the RGB
                // and keeps the slider's alpha.
                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.colors_fill, null);

                final TextView opacityValue = (TextView)layout.findViewById(R.id.opacity_value);

                int color = msg.arg1;
                Point point = (Point)msg.obj;

                final CustomSeekBar opacitySeek = (CustomSeekBar)layout.findViewById(R.id.opacity_seek);
                UIManager.setSliderControl(ActivityMain.this, opacitySeek, null, new SeekBar.OnSeekBarChangeListener() { @Override public void onStopTrackingTouch(SeekBar seekBar) {
                } @Override public void onStartTrackingTouch(SeekBar seekBar) {
                } @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    int colorAdjust = PainterLib.getFillAdjustColor();
                    PainterLib.setFillAdjustColor(progress / 100f, Color.red(colorAdjust) / 255f, Color.green(colorAdjust) / 255f, Color.blue(colorAdjust) / 255f);
                    handler.sendEmptyMessage(HandlerTags.INVALIDATE);
                    opacityValue.setText(progress + "");
                }});
                // The slider starts at the colour's alpha divided by 2.5: alpha 255 gives 102, and
                // alpha 128 gives 51.
                opacitySeek.setProgress((int)(Color.alpha(color) / 2.5f));

                // colorChanging fires while the picker moves and only redraws; colorChanged also
                // sends UPDATE so the rest of the interface follows.
                PainterColorPickerDialog.setupView(this, inflater, layout, new ColorPickerView.OnColorChangeListener() { @Override public void colorChanged(int color) {
                    PainterLib.setFillAdjustColor(opacitySeek.getProgress() / 100f, Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f);
                    handler.sendEmptyMessage(HandlerTags.INVALIDATE);
                    handler.sendEmptyMessage(HandlerTags.UPDATE);
                }
                @Override public void colorChanging(int color) {
                    PainterLib.setFillAdjustColor(opacitySeek.getProgress() / 100f, Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f);
                    handler.sendEmptyMessage(HandlerTags.INVALIDATE);
                    }}, new View.OnClickListener() { @Override public void onClick(View v) {
                        ui.dismissPopup();
                }}, color, false);

                // The popup opens at the Point's coordinates, truncated to ints.
                ui.popup(this, layout, (int)point.x, (int)point.y, 0, 0, null, new PanelDrawable(), true);
                break;
            case ActivityMain.RUN_ASYNCTASK:
                // obj must be an AsyncTaskListener. Tasker calls its doInBackground on a pool
                // thread and its onPostExecute back on the main thread.
                AsyncTaskListener listener = (AsyncTaskListener)msg.obj;
                Tasker task = new Tasker(listener);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case ActivityMain.EXIT:
            {
                // obj may supply the action to take once saving is settled. Without one, the
                // default deletes the temp project and clears the project name, then shows the
                // gallery, or finishes the activity if the gallery is already showing or the user
                // is a demo user.
                View.OnClickListener exitAction = (View.OnClickListener)msg.obj;
                if(exitAction == null) {
                    exitAction = new View.OnClickListener() { @Override public void onClick(View v) {
                        FileManager.delete(FileManager.getProjectsPath(), "temp");
                        prefs.edit().putString(Main.PREF_PROJECT_NAME, null).commit();
                        projectName = null;
                        if(!gallery.isShowing() && !PurchaseManager.isDemoUser())
                            handler.sendEmptyMessage(ActivityMain.SHOW_GALLERY);
                        else finish();
                    }};
                }
                // The cancel action does nothing, leaving the user in the project.
                launchExitOptions(exitAction, new View.OnClickListener() { @Override public void onClick(View v) {}});
            } break;

            case UPDATE_DEBUG_VIEWS:
                // Debug panels. While Debugger.showLogs is on, every stored log line is shown, one
                // per line; while showFiles is on, every file under the temp project is listed.
                // Each panel is hidden once its flag is off.
                if(Debugger.showLogs) {
                    String newline = System.getProperty("line.separator");
                    int logSize = Debugger.logs.size();
                    debugLogs.setVisibility(View.VISIBLE);
                    StringBuilder logBuilder = new StringBuilder();
                    for (int i = 0; i < logSize; i++) {
                        logBuilder.append(Debugger.logs.get(i));
                        logBuilder.append(newline);
                    }
                    debugLogs.setText(logBuilder.toString());
                } else if (debugLogs.getVisibility() == View.VISIBLE) {
                    debugLogs.setVisibility(View.GONE);
                }

                if(Debugger.showFiles) {
                    String newline = System.getProperty("line.separator");
                    List<String> files = FileManager.getAllFiles(FileManager.getTempProjectPath());
                    debugFiles.setVisibility(View.VISIBLE);
                    StringBuilder logBuilder = new StringBuilder();
                    for (String file : files) {
                        logBuilder.append(file);
                        logBuilder.append(newline);
                    }
                    debugFiles.setText(logBuilder.toString());
                } else if (debugFiles.getVisibility() == View.VISIBLE) {
                    debugFiles.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Work unit for RUN_ASYNCTASK: doInBackground runs on a pool thread, then onPostExecute runs
     * on the main thread.
     */
    public interface AsyncTaskListener {
        void doInBackground();
        void onPostExecute();
    }

    /**
     * Thin AsyncTask wrapper that forwards both phases to the listener it was built with.
     */
    private static class Tasker extends AsyncTask<Void, Void, Void> {

        AsyncTaskListener task;

        public Tasker(AsyncTaskListener task) {
            this.task = task;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            task.doInBackground();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            task.onPostExecute();
        }
    }

    /**
     * Writes one bitmap to a file off the main thread. The bitmap is recycled after the write
     * whether or not the write succeeded, so the sender must not use it after posting SAVE_LAYER.
     */
    private class SaveBitmapTask extends AsyncTask<Void, Void, Void> {

        String folder;
        String name;
        Bitmap.CompressFormat compressor;
        View.OnClickListener action;
        View.OnClickListener postAction;
        Bitmap bitmap;

        public SaveBitmapTask (
                String folder,
                String name,
                Bitmap.CompressFormat compressor,
                View.OnClickListener action,
                View.OnClickListener postAction,
                Bitmap bitmap) {
            this.action = action;
            this.postAction = postAction;
            this.folder = folder;
            this.name = name;
            this.compressor = compressor;
            this.bitmap = bitmap;
        }

        /**
         * action runs first on the worker thread, then the bitmap is compressed at quality 100
         * into folder/name. Errors are only printed, and the stream is closed in finally.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            if(action != null) action.onClick(null);

            FileOutputStream fos = null;
            try {
                fos = FileManager.getFileOutputStream(folder, name);
                bitmap.compress(compressor, 100, fos);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if(fos != null) fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            bitmap.recycle();
            bitmap = null;

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // postAction runs on the main thread once the write has finished or failed.
            if(postAction != null) postAction.onClick(null);
        }
    }

    /**
     * Invisible full-screen dialog shown in onCreate when the device check holds. Its window is
     * not focusable and not touchable, and it cannot be cancelled, so it stays up while touches
     * and keys go to the activity beneath.
     */
    public static class TransparentDialogFragment extends DialogFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.TransparentDialog);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout backDrop = new FrameLayout(getActivity());
            backDrop.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));

            View view = new View(getActivity());
            // The dialog's only content is a 1 by 1 pixel view.
            view.setLayoutParams(new ViewGroup.LayoutParams(1, 1));

            getDialog().setCancelable(false);

            return view;
        }

        /**
         * Each setFlags call uses the flag as both value and mask, so it turns that flag on
         * without clearing the others. The window is sized to match the parent in both directions.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);

            Window window = dialog.getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            return dialog;
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    /**
     * PurchaseManager, initialised in onCreate and again after settings return, is released after
     * the base teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        PurchaseManager.destroy();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Pauses the canvas and calls gallery.save, which onRestart pairs with gallery.load.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(inkingCanvas != null) inkingCanvas.onPause();
        gallery.save();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        gallery.load();
    }

    /**
     * Any exception from the base restore is caught and ignored, so the activity carries on with
     * whatever was restored before it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {}
    }

    /**
     * Re-applies the theme, handles an intent left in shareIn while the activity was away, resumes
     * the canvas and requests a redraw.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ThemeManager.init(this);
        Intent intent = shareIn;
        if (intent != null) {
            shareIn = null;
            handleShareIn(intent);
        }
        if(inkingCanvas != null) inkingCanvas.onResume();
        handler.sendEmptyMessage(HandlerTags.INVALIDATE);
    }

    /**
     * The new intent is stored only when shareIn is empty; then whatever shareIn holds is handled
     * and cleared. If an intent was already waiting there, that one is handled instead of the new
     * one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(shareIn == null) {
            shareIn = intent;
        }
        Intent i = shareIn;
        if (i != null) {
            shareIn = null;
            handleShareIn(i);
        }
    }

    /** Returns true if the intent was handed to the import manager, otherwise false */
    private boolean handleShareIn(Intent data) {
        // Only SEND and VIEW actions are imported; any other intent is ignored. The import gets
        // request code 10 and whether the gallery is open. If it is, the completion callback
        // starts a new project with pattern mode off, clears the stored name and closes the
        // gallery.
        boolean importValid = Intent.ACTION_SEND.equals(data.getAction()) ||
                Intent.ACTION_VIEW.equals(data.getAction());
        if(importValid) {
            ImportManager.handleImport(this, ui, data, 10, gallery.isShowing(), new View.OnClickListener() { @Override public void onClick(View v) {
                if(gallery.isShowing()) {
                    PainterGraphicsRenderer.createProject = true;
                    PainterLib.setPatternMode(false);
                    prefs.edit().putString(Main.PREF_PROJECT_NAME, null).commit();
                    projectName = null;
                }
                if(gallery.isShowing()) gallery.finish();
            }});
            return true;
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    /**
     * Volume keys are consumed here whenever volumeMode is non-zero, so onKeyUp can act on them.
     * Home, menu, search and back are consumed on the way down, so their actions happen only in
     * onKeyUp.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if(MainView.volumeMode != 0) return true;
                else super.onKeyDown(keyCode, event);
                // falls through
            case KeyEvent.KEYCODE_VOLUME_UP:
                if(MainView.volumeMode != 0) return true;
                else {
                    super.onKeyDown(keyCode, event);
                    return super.onKeyDown(keyCode, event);
                }
            case KeyEvent.KEYCODE_HOME:
                return true;
            case KeyEvent.KEYCODE_MENU:
                return true;
            case KeyEvent.KEYCODE_SEARCH:
                return true;
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * On key release, volume keys call the controls for the current volumeMode, menu toggles the
     * bars through MENU_PRESSED, and back tries back() before falling back to the exit flow.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if(MainView.volumeMode == 0) return super.onKeyUp(keyCode, event);
                controls.handleVolumeUp(MainView.volumeMode);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if(MainView.volumeMode == 0) return super.onKeyUp(keyCode, event);
                controls.handleVolumeDown(MainView.volumeMode);
                return true;
            case KeyEvent.KEYCODE_MENU:
                handler.sendEmptyMessage(HandlerTags.MENU_PRESSED);
                return true;
            case KeyEvent.KEYCODE_SEARCH:
                return true;
            case KeyEvent.KEYCODE_BACK:
                // back() returns true when the gallery, an open UI panel or the disable-back
                // setting took the key; otherwise EXIT is posted.
                if(back()) {}
                else launchExitOptions();
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Runs before onKeyDown and onKeyUp. With volumeMode 0, volume and mute keys go straight to
     * the base class. Any other key passes its Ctrl and Shift state to the gallery when it is
     * showing, or else is offered to the UI's shortcuts; a handled shortcut is consumed and never
     * reaches onKeyDown or onKeyUp.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                if(MainView.volumeMode == 0) return super.dispatchKeyEvent(event);
                // otherwise handled like any other key
            default:
                if(gallery.isShowing()) gallery.setModifierKeys(event.isCtrlPressed(), event.isShiftPressed());
                else if(ui.handleShortcutKeys(this, event)) return true;
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Posts EXIT with no obj, so the default exit action is used.
     */
    @Override
    public void launchExitOptions() {
        handler.sendEmptyMessage(ActivityMain.EXIT);
    }

    /**
     * Does nothing while the activity is finishing. When the project needs saving, the user is
     * prompted with both actions; otherwise saveAction runs at once with a null view. The
     * saveAction parameter shadows the static field of the same name.
     */
    public void launchExitOptions(final View.OnClickListener saveAction, final View.OnClickListener cancelAction) {
        if(isFinishing()) return;
        if(projectNeedsSaving()) ui.promptSave(this, cancelAction, saveAction);
        else saveAction.onClick(null);
    }

    /**
     * Cheapest checks come first. The renderer's dirty flag means yes. A temp project with no
     * preview and no layer files means no, since there is nothing to save. An unnamed project
     * means yes. For a named project, the temp preview is compared with the one stored in the
     * saved project.
     */
    private boolean projectNeedsSaving() {
        if(PainterGraphicsRenderer.projectNeedsSaving) {
            return true;
        }

        if(!FileManager.fileExists(FileManager.getTempProjectPath(), "preview")) {
            String[] layerFiles = FileManager.getFiles(FileManager.getTempProjectPath() + File.separator + "layers" + File.separator, false);
            if(layerFiles == null || layerFiles.length == 0) {
                return false;
            }
        }

        if(projectName == null || projectName.length() <= 0) return true;

        byte[] savedWebp = ProjectZip.getFile(projectName, "preview");
        File tempWebp = new File(FileManager.getFilePath(FileManager.getTempProjectPath(), "preview"));

        // Comparing byte lengths first avoids decoding both images when the files already differ
        // in size.
        if(savedWebp == null || savedWebp.length != tempWebp.length()) {
            return true;
        }

        Bitmap bitmap1 = BitmapFactory.decodeByteArray(savedWebp, 0, savedWebp.length);
        Bitmap bitmap2 = BitmapFactory.decodeFile(tempWebp.getPath());
        int width = bitmap1.getWidth(), height = bitmap1.getHeight();
        if(width != bitmap2.getWidth() || height != bitmap2.getHeight()) return true;
        // Both bitmaps are read into int arrays of width times height pixels and compared entry by
        // entry; a 200 by 100 preview gives 20000 pixels each, and the first mismatch returns
        // true.
        int[] pixels1 = new int[width * height];
        int[] pixels2 = new int[width * height];
        bitmap1.getPixels(pixels1, 0, width, 0, 0, width, height);
        bitmap2.getPixels(pixels2, 0, width, 0, 0, width, height);

        for(int i = 0; i < pixels1.length; i++) {
            if(pixels1[i] != pixels2[i]) return true;
        }

        return false;
    }

    /**
     * The order decides who takes the back key: the gallery first, then open UI panels, then the
     * disable-back setting.
     */
    @Override
    public boolean back() {
        if(gallery.back()) return true;
        if(ui.back(this) || disableBack) return true;
        return false;
    }

    /**
     * Shared by the layer and swatch lists. Rows are dragged by their drag_handle view, and
     * sorting and horizontal expand gestures are enabled; the swatch panel turns expand off again
     * after building.
     */
    public DragSortController buildController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.drag_handle);
        controller.setExpandEnabled(true);
        controller.setSortEnabled(true);
        controller.setDragInitMode(2);
        return controller;
    }

    /**
     * Cached view of one engine layer, matched by id across refreshes so its thumbnail is kept
     * when layers move.
     */
    private class LayerRef {
        private int id;
        private Bitmap thumb;
        LayerRef(int id) {
            this.id = id;
        }

        /**
         * Schedules a thumbnail reload when asked to, when no thumbnail exists yet, or when the
         * engine reports the layer at reverseIndex changed. Only one LoadLayerTask runs at a time;
         * the rest wait in queuedUpdateTasks and start one by one.
         */
        public void update(int reverseIndex, boolean needsUpdate) {
            if(needsUpdate || thumb == null || PainterLib.refreshLayerView(reverseIndex)) {
                LoadLayerTask task = new LoadLayerTask(this);
                if(queuedUpdateTask != null) {
                    queuedUpdateTasks.add(task);
                } else {
                    queuedUpdateTask = task;
                    queuedUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }

        /**
         * Runs on a background thread. Adjustment layers and groups get fixed icons; other layers
         * get an ARGB_4444 bitmap built from the engine's thumbnail pixels at the engine's width
         * and height.
         */
        public void refreshThumb() {
            int w = PainterLib.getLayerThumbWidth(id);
            int h = PainterLib.getLayerThumbHeight(id);
            if (PainterLib.isAdjustmentLayer(id))
                thumb = BitmapFactory.decodeResource(res, R.drawable.filters);
            else if (PainterLib.isLayerGroup(id))
                thumb = BitmapFactory.decodeResource(res, R.drawable.folder);
            else
                thumb = Bitmap.createBitmap(PainterLib.getLayerThumb(id), w, h, Bitmap.Config.ARGB_4444);
        }
    }

    /**
     * The LoadLayerTask currently running, or null when none is; update starts a task directly
     * only while this is null.
     */
    private LoadLayerTask queuedUpdateTask;
    private ArrayList<LoadLayerTask> queuedUpdateTasks = new ArrayList<LoadLayerTask>();
    /**
     * onPostExecute starts the next queued task before rebinding this layer's row, so loads keep
     * flowing while the list redraws.
     */
    private class LoadLayerTask extends AsyncTask<Void, Void, Void> {
        LayerRef layer;
        public LoadLayerTask(LayerRef layer) {
            this.layer = layer;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            layer.refreshThumb();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            queuedUpdateTask = null;
            if(!queuedUpdateTasks.isEmpty()) {
                queuedUpdateTask = queuedUpdateTasks.remove(0);
                queuedUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            invalidateLayerListForTarget(layer);
        }
    }

    private List<LayerRef> layers = new ArrayList<LayerRef>();
    private LayersAdapter adapter;
    private DragSortListView layerList;
    private DragSortController layerController;

    /**
     * Binds the top-first layers list. A row's position maps to engine index
     * getCount()-1-position, so row 0 of 4 is engine layer 3.
     */
    public class LayersAdapter extends ArrayAdapter<LayerRef> {

        public LayersAdapter(Context context, List<LayerRef> objects) {
            super(context, R.layout.thumb_layer, objects);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            final int reverseIndex = (getCount() - 1 - position);
            final int layerId = PainterLib.getLayerId(reverseIndex);
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.thumb_layer, null);
            }

            // With the transform tool, the border marks multi-selected layers instead of the
            // single selected one.
            boolean selected = layerId == PainterLib.selectedLayerId();
            if(PainterLib.getToolType() == PainterLib.TOOL_TRANSFORM)
                selected = PainterLib.isLayerMultiSelected(layerId);

            // If the adapter holds more rows than the engine has layers, the row is left unbound
            // and a layers pass is requested to resync.
            if(reverseIndex > PainterLib.numberOfLayers() - 1) {
                handler.sendEmptyMessage(HandlerTags.UPDATE_LAYERS);
                return convertView;
            }

            ImageView selection = convertView.findViewById(R.id.selected_border);
            if (selected) selection.setBackgroundColor(res.getColor(R.color.highlight));
            else selection.setBackgroundColor(0xFFCCCCCC);

            // getItem returns the cached LayerRef. Its thumb stays null until the first background
            // load finishes, and that load rebinds the row.
            final LayerRef layer = getItem(position);
            ImageView v = convertView.findViewById(R.id.surface);
            v.setImageBitmap(layer.thumb);
            v.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Thumbnails are turned to match the canvas. The camera rotation, plus
            // Line.snapAngle's result, is undone about the canvas centre on a copy of the camera
            // matrix, and the signs of the remaining scales show a mirror. A flip in x, alone or
            // with one in y, is shown as a y flip only, so the view's scale is either (1, 1) or
            // (1, -1).
            float rot = Camera.getRotationInDegrees();
            rot += Line.snapAngle(rot, 1f, 4, 1.0f);
            Matrix matrix = new Matrix();
            matrix.set(Camera.getMatrix());
            matrix.preRotate(-rot, Camera.w / 2f, Camera.h / 2f);
            float[] values = new float[9];
            matrix.getValues(values);
            float sx = values[Matrix.MSCALE_X] < 0 ? -1f : 1f;
            float sy = values[Matrix.MSCALE_Y] < 0 ? -1f : 1f;
            if(sx == -1f) {
                sx = 1f;
                sy = -1f;
            }
            // rot % 360 keeps the view rotation within one turn, so 450 becomes 90.
            v.setRotation(rot % 360f);
            v.setScaleX(sx);
            v.setScaleY(sy);

            // Mask layers draw desaturated on black; other layers draw in colour on white.
            if(PainterLib.getLayerMaskWithId(layerId)) {
                ColorMatrix cm = new ColorMatrix();
                cm.setSaturation(0);
                v.setColorFilter(new ColorMatrixColorFilter(cm));
                v.setBackgroundColor(Color.BLACK);
            } else {
                v.setColorFilter(null);
                v.setBackgroundColor(Color.WHITE);
            }

            ImageView targetLayer = convertView.findViewById(R.id.target);
            // The target marker follows the same rule as UPDATE_LAYERS: only the fill tools, or
            // cloning with the paint tool, have a target layer.
            if(PainterLib.getToolType() == PainterLib.TOOL_FILL || PainterLib.getToolType() == PainterLib.TOOL_FILL_STRICT || (PainterLib.isCloning() && PainterLib.getToolType() == PainterLib.TOOL_PAINT)) {
                if(PainterLib.getTargetLayerId() == layerId) targetLayer.setVisibility(View.VISIBLE);
                else targetLayer.setVisibility(View.GONE);
                targetLayer.setColorFilter(ThemeManager.getHighlightColor());
            } else targetLayer.setVisibility(View.GONE);

            ImageView clippingMaskHint = convertView.findViewById(R.id.clipping_mask_hint);
            clippingMaskHint.setColorFilter(ThemeManager.getIconColor());
            if(PainterLib.getLayerClippingMaskWithId(layerId))
                clippingMaskHint.setVisibility(View.VISIBLE);
            else clippingMaskHint.setVisibility(View.GONE);

            ImageView lockStripes = convertView.findViewById(R.id.lock_stripes);
            if(PainterLib.getLayerVisibilityWithId(layerId))
                lockStripes.setVisibility(View.GONE);
            else lockStripes.setVisibility(View.VISIBLE);

            // The transparency-lock hint and the blend label use INVISIBLE rather than GONE, so
            // they keep their space in the row when hidden.
            ImageView lockTransparencyHint = convertView.findViewById(R.id.lock_transparency_hint);
            lockTransparencyHint.setColorFilter(0xFF444444);
            if(PainterLib.getLayerLockAlphaWithId(layerId))
                lockTransparencyHint.setVisibility(View.VISIBLE);
            else lockTransparencyHint.setVisibility(View.INVISIBLE);

            TextView blendModeText = convertView.findViewById(R.id.blend_mode_text);
            // Blend mode 0 shows no label; any other mode shows the engine's name for it.
            int blendMode = PainterLib.getLayerBlendmodeWithId(layerId);
            String blendModeName = null;
            if(blendMode == 0) blendModeText.setVisibility(View.INVISIBLE);
            else {
                blendModeName = PainterLib.getBlendModeName(blendMode);
                blendModeText.setText(blendModeName);
                blendModeText.setVisibility(View.VISIBLE);
            }

            // Hidden layers show 0%. Visible layers below full opacity show their truncated
            // percentage, so 0.456 shows as 45%; fully opaque layers show nothing.
            TextView layerOpacityText = convertView.findViewById(R.id.layer_opacity_text);
            if(!PainterLib.getLayerVisibilityWithId(layerId)) {
                layerOpacityText.setText("0%");
                layerOpacityText.setVisibility(View.VISIBLE);
            } else if(PainterLib.getLayerOpacityWithId(layerId) < 1.0f) {
                layerOpacityText.setText((int)(PainterLib.getLayerOpacityWithId(layerId) * 100) + "%");
                layerOpacityText.setVisibility(View.VISIBLE);
            } else layerOpacityText.setVisibility(View.INVISIBLE);

            ImageView layerTrayVisibility = convertView.findViewById(R.id.layer_tray_visibility);
            UIManager.setPressAction(layerTrayVisibility);
            layerTrayVisibility.setColorFilter(ThemeManager.getIconColor());
            if(PainterLib.getLayerVisibilityWithId(layerId))
            {layerTrayVisibility.setImageResource(R.drawable.visibility_on);layerTrayVisibility.setContentDescription(Strings.get(R.string.hide));}
            else
            {layerTrayVisibility.setImageResource(R.drawable.visibility_off);layerTrayVisibility.setContentDescription(Strings.get(R.string.show));}
            // Toggling visibility rebinds only this row, then redraws and sends UPDATE so the
            // panels refresh.
            layerTrayVisibility.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                boolean visible = PainterLib.getLayerVisibilityWithId(layerId);
                PainterLib.setLayerVisibilityWithId(layerId, !visible);
                ActivityMain.this.invalidateLayerListForTarget(layer);
                handler.sendEmptyMessage(HandlerTags.INVALIDATE);
                handler.sendEmptyMessage(HandlerTags.UPDATE);
            }});
            // Binding the row's controls to the expand listener lets a swipe that starts on them
            // still open or close the panel.
            layerController.bindExpandListener(layerTrayVisibility);

            TypefaceTextView layerName = convertView.findViewById(R.id.layer_name);
            UIManager.setPressAction(layerName);
            final String name = PainterLib.getLayerName(layerId);
            // Tapping the name opens a rename dialog with the keyboard shown and the text
            // selected; Done on the keyboard acts as OK. The new name is trimmed before it goes to
            // both the engine and the label.
            layerName.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
                final CustomDialog dialog = new CustomDialog(ActivityMain.this);
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                dialog.show();
                View renameView = getLayoutInflater().inflate(R.layout.rename, null);
                final EditText editName = renameView.findViewById(R.id.edit_name);
                editName.setText(name);
                editName.selectAll();
                editName.setOnEditorActionListener(new TextView.OnEditorActionListener() { @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        dialog.performPositiveClick();
                        return true;
                    }
                    return false;
                }});
                dialog.setView(renameView);
                dialog.setPositiveButton(Strings.get(R.string.ok), new View.OnClickListener() { @Override public void onClick(View v) {
                    dialog.dismiss();
                    String newName = editName.getText().toString().trim();
                    PainterLib.setLayerName(layerId, newName);
                    layerName.setText(newName);
                }});
                dialog.setNegativeButton(Strings.get(R.string.cancel), new View.OnClickListener() {public void onClick(View v) {
                    dialog.dismiss();
                }});
            }});
            layerName.setText(name);
            layerController.bindExpandListener(layerName);

            return convertView;
        }
    }

    private View layersBar;

    /**
     * The adapter is top-first and the engine bottom-first, so both positions are mirrored. With 4
     * layers (size 3), dragging row 0 to row 2 calls reorderLayer(3, 1). The adapter is moved
     * first so the list shows the new order at once.
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            int size = adapter.getCount() - 1;
            LayerRef item = adapter.getItem(from);

            adapter.remove(item);
            adapter.insert(item, to);

            PainterLib.reorderLayer(size - from, size - to);

            handler.sendEmptyMessage(HandlerTags.INVALIDATE);
        }
    };

    /**
     * A remove gesture does not remove the row directly; it goes through removeItem, which asks
     * for confirmation.
     */
    private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            LayerRef item = adapter.getItem(which);
            removeItem(item.id);
        }
    };

    /**
     * Id of the layer last selected from this class; passed to the engine through selectLayer.
     */
    private int selected = 0;

    /**
     * Called by bindInterface on each bind. The cache is emptied so the next layers pass builds
     * every row afresh for the new list view.
     */
    private void setupLayersPanel(View view) {
        layers.clear();
        adapter = new LayersAdapter(this, layers);

        layerList = (DragSortListView) view.findViewById(R.id.container);
        layerList.setAdapter(adapter);
        layerController = buildController(layerList);
        layerList.setFloatViewManager(layerController);
        layerList.setOnTouchListener(layerController);
        layerList.setDragEnabled(true);
        layerList.setRemoveListener(onRemove);
        layerController.setRemoveEnabled(true);

        // Single taps and confirmed double taps both go to clickLayer.
        layerController.setClickListener(new DragSortController.ClickListener() { public void onClick(int position) {
            clickLayer(position);
        }});
        layerController.setDoubleTapListener(new DragSortController.DoubleClickListener() { public void onClick(int position) {
            clickLayer(position);
        } public boolean confirmTap(int position) {
            // A double tap is confirmed only when the row's own layer is the selected one.
            return layers.get(position).id == PainterLib.selectedLayerId();
        }});

        layerList.setDropListener(onDrop);
        layerList.setRemoveListener(onRemove);

        View selectionOverButton = findViewById(R.id.selection_over_button);
        View traceOverButton = findViewById(R.id.trace_over_button);
        View layersAddButton = findViewById(R.id.layers_add_button);
        final View layersAddMergeButton = view.findViewById(R.id.layers_add_merge_button);
        final View layersAddClearButton = view.findViewById(R.id.layers_add_clear_button);
        final View layersAddDuplicateButton = view.findViewById(R.id.layers_add_duplicate_button);
        final View layersAddGroupButton = view.findViewById(R.id.layers_add_group_button);
        final View layersAddAdjustmentButton = view.findViewById(R.id.layers_add_adjustment_button);
        final View layerSelectionButton = view.findViewById(R.id.layer_selection_text);
        final View layerPhotoButton = view.findViewById(R.id.layer_photo_text);
        View trayContainerButton = view.findViewById(R.id.background_tray_container);
        View trayVisibilityButton = view.findViewById(R.id.background_tray_visibility);
        layerController.bindExpandListener(selectionOverButton);
        layerController.bindExpandListener(traceOverButton);
        layerController.bindExpandListener(layersAddButton);
        layerController.bindExpandListener(layersAddMergeButton);
        layerController.bindExpandListener(layersAddClearButton);
        layerController.bindExpandListener(layersAddDuplicateButton);
        layerController.bindExpandListener(layerSelectionButton);
        layerController.bindExpandListener(layerPhotoButton);
        layerController.bindExpandListener(trayContainerButton);
        layerController.bindExpandListener(trayVisibilityButton);
        // The bar's buttons change the engine's layers; the next frame sees the change and
        // refreshes the list.
        layersAddButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            // The add and duplicate buttons do nothing once ui.atMaxLayers reports the limit,
            // though the redraw is still requested.
            if(!ui.atMaxLayers(ActivityMain.this)) PainterLib.addNewLayer();
            handler.sendEmptyMessage(HandlerTags.INVALIDATE);
        }});
        layersAddMergeButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            PainterLib.mergeLayer();
            handler.sendEmptyMessage(HandlerTags.INVALIDATE);
        }});
        layersAddClearButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            PainterLib.clearLayer();
            handler.sendEmptyMessage(HandlerTags.INVALIDATE);
        }});
        layersAddDuplicateButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            if(!ui.atMaxLayers(ActivityMain.this)) PainterLib.duplicateLayer();
            handler.sendEmptyMessage(HandlerTags.INVALIDATE);
        }});
        layersAddGroupButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            PainterLib.addLayerGroup();
            handler.sendEmptyMessage(HandlerTags.INVALIDATE);
        }});
        layerPhotoButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            // ImageRetriever offers its sources from the tapped view. The listener set next is
            // picked up when the result comes back through onActivityResult.
            ImageRetriever.showOptions(ActivityMain.this, v);
            // The picked image goes in as a new layer, as the import dialog's layer choice does.
            resourceListener = new View.OnClickListener() { public void onClick(View v) {
                if(ui.atMaxLayers(ActivityMain.this)) return;
                PainterGraphicsRenderer.importType = PainterLib.IMPORT_LAYER;
                PainterGraphicsRenderer.importImage = true;
                handler.sendEmptyMessage(HandlerTags.INVALIDATE);
            }};
        }});
        // Toggles background visibility in the engine. UPDATE then leads to a layers pass, which
        // updates the tray icon.
        trayVisibilityButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            PainterLib.setBackgroundVisible(!PainterLib.isBackgroundVisible());
            handler.sendEmptyMessage(HandlerTags.INVALIDATE);
            handler.sendEmptyMessage(HandlerTags.UPDATE);
        }});
        // Horizontal swipes on the panel. A swipe left past the small button size shows the add
        // buttons and animates the margin to 0. A swipe right hides them, shows the selection and
        // photo buttons, and slides the panel to its collapse margin. Each gesture acts at most
        // once, because expanded is reset in onExpandStarted.
        layerController.setExpandListener(new DragSortController.ExpandListener() {
            boolean expanded;
            int index;
            public void onExpandStarted(int position, int index) {
                expanded = false;
                this.index = index;
            }
            public void onExpand(int x) {
                int small = res.getDimensionPixelSize(R.dimen.button_size_small);
                if(expanded || Math.abs(x) <= small) return;
                expanded = true;
                final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)layersBar.getLayoutParams();
                int destinationMargin = (int)res.getDimension(R.dimen.layer_panel_collapse_margin);
                final int startMargin = params.rightMargin;

                int margin = 0;
                if(x < 0) {
                    margin = 0;
                    // With the beta adjustments test on, the opened set is group, adjustment and
                    // duplicate instead of merge, clear and duplicate.
                    if(PainterLib.isBetaTesting() && BetaTesting.testAdjustments) {
                        layersAddGroupButton.setVisibility(View.VISIBLE);
                        layersAddAdjustmentButton.setVisibility(View.VISIBLE);
                        layersAddDuplicateButton.setVisibility(View.VISIBLE);
                    } else {
                        layersAddMergeButton.setVisibility(View.VISIBLE);
                        layersAddClearButton.setVisibility(View.VISIBLE);
                        layersAddDuplicateButton.setVisibility(View.VISIBLE);
                    }
                    layerSelectionButton.setVisibility(View.GONE);
                    layerPhotoButton.setVisibility(View.GONE);
                } else {
                    if(PainterLib.isBetaTesting() && BetaTesting.testAdjustments) {
                        layersAddGroupButton.setVisibility(View.GONE);
                        layersAddAdjustmentButton.setVisibility(View.GONE);
                        layersAddDuplicateButton.setVisibility(View.GONE);
                    } else {
                        layersAddMergeButton.setVisibility(View.GONE);
                        layersAddClearButton.setVisibility(View.GONE);
                        layersAddDuplicateButton.setVisibility(View.GONE);
                    }
                    layerSelectionButton.setVisibility(View.VISIBLE);
                    layerPhotoButton.setVisibility(View.VISIBLE);
                    margin = destinationMargin;

                    // A right swipe on a row when the panel is already collapsed toggles that
                    // row's clipping mask instead. index is -1 when the swipe did not start on a
                    // row.
                    if(margin == startMargin) {
                        if(index != -1) {
                            LayerRef layer = layers.get(index);
                            PainterLib.setLayerClippingMaskWithId(layer.id,
                                    !PainterLib.getLayerClippingMaskWithId(layer.id));
                            handler.sendEmptyMessage(HandlerTags.INVALIDATE);

                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                if(margin != startMargin) {
                    // Animates rightMargin over 200 ms with deceleration; going from 0 to 120 px,
                    // the value at p 0.5 is 60.
                    ValueAnimator translate = ValueAnimator.ofObject(new FloatEvaluator(), 0, 1);
                    translate.setDuration(200);
                    translate.setInterpolator(new DecelerateInterpolator(2f));
                    final int destinationMargin_F = margin;
                    translate.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() { @Override public void onAnimationUpdate(ValueAnimator animation) {
                        float p = (Float)animation.getAnimatedValue();
                        int animatedMargin = (int)(startMargin + (destinationMargin_F - startMargin) * p);
                        params.rightMargin = animatedMargin;
                        layersBar.setLayoutParams(params);
                    }});
                    translate.start();
                }
            }
            // Only swipes with a negative direction are reported as expanding.
            public boolean willExpand(int direction) {
                if(direction < 0) return true;
                else return false;
            }
            // The open state is read from the duplicate button, which is shown in both button
            // sets.
            public boolean isExpanded() {
                return layersAddDuplicateButton.getVisibility() == View.VISIBLE;
            }
            public void onExpandFinished() {
            }
        });
    }

    /**
     * The row view is found by its offset from the first visible row; it is null for off-screen
     * positions, which are ignored. With the transform tool, a tap toggles the layer's
     * multi-selection. Otherwise a tap on the selected layer opens its options, and a tap on
     * another layer selects it.
     */
    private void clickLayer(int position) {
        View view = layerList.getChildAt(position - layerList.getFirstVisiblePosition());
        if(view == null) return;
        view.playSoundEffect(SoundEffectConstants.CLICK);
        if(PainterLib.getToolType() == PainterLib.TOOL_TRANSFORM) {
            LayerRef ref = layers.get(position);
            PainterLib.multiSelectLayer(ref.id, !PainterLib.isLayerMultiSelected(ref.id));
            handler.sendEmptyMessage(HandlerTags.INVALIDATE);
            invalidateLayerListForTarget(adapter.getItem(position));
        } else {
            LayerRef ref = layers.get(position);
            if(PainterLib.selectedLayerId() == ref.id) {
                ui.showLayerOptions(this, view);
            } else {
                selected = ref.id;
                PainterLib.selectLayer(selected);
                handler.sendEmptyMessage(HandlerTags.INVALIDATE);
                handler.sendEmptyMessage(HandlerTags.UPDATE);
                invalidateLayerList();
            }
        }
    }

    /**
     * Posted so it runs after the current message. The first visible row and its top offset are
     * saved before the invalidation and restored after, so the list does not jump.
     */
    private void invalidateLayerList() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                int pos = layerList.getFirstVisiblePosition();
                View v = layerList.getChildAt(0);
                int top = (v == null) ? 0 : v.getTop();
                adapter.notifyDataSetInvalidated();
                layerList.setSelectionFromTop(pos, top);
            }
        });
    }

    /**
     * Rebinds only the visible row holding target, matched by reference, by running getView on its
     * existing child view. Nothing happens when the row is off-screen.
     */
    private void invalidateLayerListForTarget(Object target) {
        int first = layerList.getFirstVisiblePosition();
        int last = layerList.getLastVisiblePosition();
        for(int index = first; index <= last; index++) {
            if(index < layers.size()) {
                if(target == layerList.getItemAtPosition(index)) {
                    View view = layerList.getChildAt(index - first);
                    layerList.getAdapter().getView(index, view, layerList);
                    break;
                }
            }
        }
    }

    /**
     * Deletion is left to ui.promptDeleteLayer, which first asks the user to confirm.
     */
    public void removeItem(int layerId) {
        ui.promptDeleteLayer(this, layerId);
    }

    /**
     * Adapter copy of ColorBook.colors. UPDATE rebuilds it when the two diverge, and panel edits
     * write it back.
     */
    private List<Integer> swatch = new ArrayList<Integer>();
    private SwatchAdapter swatchAdapter;
    private View swatchBar;
    private DragSortController swatchController;
    /**
     * Engine colour at the last swatch rebuild.
     */
    private int prevColor;

    public class SwatchAdapter extends ArrayAdapter<Integer> {

        public SwatchAdapter(Context context, List<Integer> objects) {
            super(context, R.layout.thumb_color, objects);
        }

        /**
         * A position past the end of the swatch list requests an UPDATE instead of binding. The
         * swatch equal to the current engine colour gets the highlighted border.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.thumb_color, null);
            }

            int colorValue = getItem(position);
            int currentColor = PainterLib.getColor();
            boolean selected = colorValue == currentColor;

            if(position > swatch.size() - 1) {
                handler.sendEmptyMessage(HandlerTags.UPDATE);
                return convertView;
            }

            View selection = convertView.findViewById(R.id.selected_border);
            if (selected) selection.setBackgroundColor(res.getColor(R.color.highlight));
            else selection.setBackgroundColor(Color.TRANSPARENT);

            convertView.findViewById(R.id.surface).setBackgroundColor(colorValue);
            return convertView;
        }
    }

    /**
     * After the entry is moved, the whole adapter order is written back to ColorBook.colors and to
     * the engine palette as an int array, so all three stay equal.
     */
    private DragSortListView.DropListener onDropSwatch = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            Integer item = swatchAdapter.getItem(from);
            swatchAdapter.remove(item);
            swatchAdapter.insert(item, to);

            int[] array = new int[swatchAdapter.getCount()];
            ColorBook.colors.clear();
            for(int i = 0; i < swatchAdapter.getCount(); i++) {
                int value = swatchAdapter.getItem(i);
                array[i] = value;
                ColorBook.colors.add(value);
            }

            PainterLib.setColorPalette(array);
        }
    };

    /**
     * Removes the entry at once, without confirmation, and writes the shortened palette back the
     * same way.
     */
    private DragSortListView.RemoveListener onRemoveSwatch = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            Integer item = swatchAdapter.getItem(which);
            swatchAdapter.remove(item);

            int[] array = new int[swatchAdapter.getCount()];
            ColorBook.colors.clear();
            for(int i = 0; i < swatchAdapter.getCount(); i++) {
                int value = swatchAdapter.getItem(i);
                array[i] = value;
                ColorBook.colors.add(value);
            }

            PainterLib.setColorPalette(array);
        }
    };

    /**
     * Same drag-sort setup as the layer list, but with expand swipes turned off. Taps and
     * confirmed double taps go to clickSwatch; a double tap is confirmed only on the swatch equal
     * to the current colour.
     */
    private void setupSwatchPanel(View view) {
        swatchAdapter = new SwatchAdapter(this, swatch);
        final DragSortListView container = (DragSortListView) view.findViewById(R.id.container);
        container.setAdapter(swatchAdapter);
        swatchController = buildController(container);
        container.setFloatViewManager(swatchController);
        container.setOnTouchListener(swatchController);
        container.setDragEnabled(true);
        container.setRemoveListener(onRemoveSwatch);
        swatchController.setRemoveEnabled(true);

        swatchController.setExpandEnabled(false);
        swatchController.setClickListener(new DragSortController.ClickListener() { public void onClick(int position) {
            clickSwatch(container, position);
        }});
        swatchController.setDoubleTapListener(new DragSortController.DoubleClickListener() { public void onClick(int position) {
            clickSwatch(container, position);
        } public boolean confirmTap(int position) {
            return swatchAdapter.getItem(position) == PainterLib.getColor();
        }});
        container.setDropListener(onDropSwatch);
        container.setRemoveListener(onRemoveSwatch);
    }

    /**
     * Tapping the swatch that matches the current colour opens the colour panel to edit it; a
     * choice sets the engine colour, replaces that swatch entry and rewrites the palette. Tapping
     * any other swatch makes its colour current. Channels go to the engine as 0 to 1 values, so
     * 255 becomes 1.0.
     */
    private void clickSwatch(final DragSortListView container, final int index) {
        final View v = container.getChildAt(index - container.getFirstVisiblePosition());
        if(v == null) return;
        v.playSoundEffect(SoundEffectConstants.CLICK);

        int currentColor = PainterLib.getColor();
        if(swatchAdapter.getItem(index) == currentColor) {
            ui.showColorsPanel(this, v, PainterLib.getColor(), new ColorPickerView.OnColorChangeListener() { @Override public void colorChanged(int color) {

                PainterLib.setColor(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f);

                PainterColorPickerDialog.updateFloatingWheel();

                swatchAdapter.remove(swatchAdapter.getItem(index));
                swatchAdapter.insert(color, index);

                int[] array = new int[swatchAdapter.getCount()];
                ColorBook.colors.clear();
                for(int i = 0; i < swatchAdapter.getCount(); i++) {
                    int value = swatchAdapter.getItem(i);
                    array[i] = value;
                    ColorBook.colors.add(value);
                }

                PainterLib.setColorPalette(array);

                handler.sendEmptyMessage(HandlerTags.UPDATE);
            }

            @Override
            public void colorChanging(int color) {}
        });
        } else {
            currentColor = swatchAdapter.getItem(index);
            PainterLib.setColor(Color.red(currentColor) / 255f, Color.green(currentColor) / 255f, Color.blue(currentColor) / 255f);
            PainterColorPickerDialog.updateFloatingWheel();
            handler.sendEmptyMessage(HandlerTags.UPDATE);
        }
    }

    /**
     * Purchase results are checked first and end the handling. Settings results reapply
     * preferences and, if the theme asks for a refresh, rebuild the interface. Otherwise,
     * cancelled results are ignored, and returned data goes to the create listener, the resource
     * listener or a plain import, in that order of precedence.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(PurchaseManager.onActivityResult(requestCode, resultCode, data)) {
            // Do nothing else
        } else if(requestCode == Main.SETTINGS) {
            PurchaseManager.init(this);
            updateFromPreferences();
            if(ThemeManager.refresh) {
                ThemeManager.refresh = false;
                ThemeManager.init(this);
                // Unlike in onCreate, the layout is inflated synchronously here and replaces the
                // old interface before bindInterface runs.
                View interfaceLayout = getLayoutInflater().inflate(R.layout.activity_main_interface, null);
                ViewGroup container = (ViewGroup) findViewById(R.id.main_container);
                container.removeAllViews();
                container.addView(interfaceLayout);
                bindInterface();

                handler.sendEmptyMessage(HandlerTags.INVALIDATE);
                handler.sendEmptyMessage(HandlerTags.UPDATE);
                handler.sendEmptyMessage(HandlerTags.UPDATE_LAYERS);
            }
        } else if(resultCode == RESULT_CANCELED) {

        } else if(createListener != null) {
            // Passes true for the gallery argument, where the other import calls pass
            // gallery.isShowing().
            ImportManager.handleImport(this, ui, data, requestCode, true, createListener);
        } else if(resourceListener != null) {
            ImageRetriever.handleReturn(this, data, requestCode, resourceListener, false);
        } else
            ImportManager.handleImport(this, ui, data, requestCode, gallery.isShowing(), new View.OnClickListener() { @Override public void onClick(View v) {
                if(gallery.isShowing()) {
                    PainterGraphicsRenderer.createProject = true;
                    PainterLib.setPatternMode(false);
                    prefs.edit().putString(Main.PREF_PROJECT_NAME, null).commit();
                    projectName = null;
                }
                if(gallery.isShowing()) gallery.finish();
            }});

        // Both listeners are cleared after every result, so a later, unrelated result cannot reuse
        // them.
        resourceListener = null;
        createListener = null;
        handler.sendEmptyMessage(HandlerTags.UPDATE);
        handler.sendEmptyMessage(HandlerTags.INVALIDATE);
    }

    /**
     * Reads stored settings into static fields and engine flags, using the defaults shown when
     * nothing is stored. Runs in onCreate and again after the settings screen returns.
     */
    public void updateFromPreferences() {
        Strings.init(this);

        ColorPickerManager.type = prefs.getInt(Preferences.PREF_COLOR_PICKER_TYPE, 2);
        MainView.doubleTapMode = prefs.getInt(Preferences.PREF_DOUBLE_TAP_MODE, 0);
        MainView.longPressMode = prefs.getInt(Preferences.PREF_LONGPRESS_MODE, 0);
        PainterLib.setFingerMode(prefs.getInt(Preferences.PREF_FINGER_MODE, 0));
        MainView.volumeMode = prefs.getInt(Preferences.PREF_VOLUME_MODE, 1);
        MainView.expressKeysMode = prefs.getInt(Preferences.PREF_WACOM_EXPRESS_KEYS_MODE, 2);
        MainView.stylusButton1 = prefs.getInt(Preferences.PREF_STYLUS_BUTTON_1_MODE, 2);
        MainView.stylusButton2 = prefs.getInt(Preferences.PREF_STYLUS_BUTTON_2_MODE, 3);
        // When canvas rotation is off, the screen centre is mapped into canvas coordinates with
        // the reverse camera matrix, and the camera snaps to an axis-aligned direction around that
        // point.
        Camera.rotate = prefs.getBoolean(Preferences.PREF_ROTATE_CANVAS, true);
        if(!Camera.rotate) {
            Point cameraCenter = new Point(Camera.screen_w / 2f, Camera.screen_h / 2f);
            cameraCenter.transform(Camera.getReverseMatrix());
            Camera.snapToOrthagonalDirection(cameraCenter.x, cameraCenter.y);
            handler.sendEmptyMessage(HandlerTags.INVALIDATE);
        }
        disableBack = prefs.getBoolean(ActivitySettings.PREF_DISABLE_BACK, false);

        PainterLib.setGammaCorrection(prefs.getBoolean(ActivitySettings.PREF_GAMMA_CORRECTION, false));
        PainterLib.setShowLayerChanges(prefs.getBoolean(ActivitySettings.PREF_SHOW_LAYER_CHANGES, true));

        // The mask colour is stored as one ARGB int, and only its RGB goes to the engine, each
        // channel divided by 255. Mask opacity comes from its own setting.
        int color = prefs.getInt("PREF_MASK_COLOR", 0xFF888888);
        PainterLib.setMaskColor(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f);
        PainterLib.setMaskOpacity(prefs.getFloat("PREF_MASK_OPACITY", 0.5f));

        PainterLib.setBrushDrawCursor(prefs.getBoolean(ActivitySettings.PREF_BRUSH_DRAW_CURSOR, false));

        PainterLib.setBrushShapeDetection(prefs.getBoolean(ActivitySettings.PREF_BRUSH_SHAPE_DETECTION, true));
    }

    /**
     * Queries MediaStore's DATA column for the URI through the activity-managed managedQuery and
     * returns the first row's value. When the query gives no cursor, the URI's own path is
     * returned.
     */
    public static String getPath(Activity activity, Uri uri) {
        Cursor cursor = activity.managedQuery(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }

        return uri.getPath();
    }

    /**
     * Converts the new screen size from dp to pixels (400 dp at density 2.0 gives 800 px) and
     * hands it to the renderer through its config fields and handleNewConfig flag. The toolbar is
     * then rebuilt, and a redraw, an interface update and a layers pass are queued.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Strings.init(this);

        float screenWidthDP = newConfig.screenWidthDp;
        float screenHeightDP = newConfig.screenHeightDp;

        int screenWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, screenWidthDP, res.getDisplayMetrics());
        int screenHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, screenHeightDP, res.getDisplayMetrics());

        PainterGraphicsRenderer.newConfigWidth = screenWidth;
        PainterGraphicsRenderer.newConfigHeight = screenHeight;
        PainterGraphicsRenderer.handleNewConfig = true;

        // When the device check holds, the canvas is also given the display rotation and marked
        // for relayout.
        if(ChromebookUtils.isChromebook(this)) {
            if(inkingCanvas != null) {
                inkingCanvas.setScreenRotation(getWindowManager().getDefaultDisplay().getRotation());
                inkingCanvas.forceLayout();
            }
        }

        ui.addToolBar(this);
        handler.sendEmptyMessage(HandlerTags.INVALIDATE);
        handler.sendEmptyMessage(HandlerTags.UPDATE);
        handler.sendEmptyMessage(HandlerTags.UPDATE_LAYERS);
    }

    @Override
    public int getLayout() {
        return ui.getContentId();
    }

    @Override
    public void setup() {}

    /**
     * Connects the code to a freshly attached interface layout. It must run after that layout is
     * in the activity's view tree, because every lookup goes through findViewById. Called from the
     * async inflate callback in onCreate and after a theme refresh.
     */
    public void bindInterface() {
        int bgColor = ThemeManager.getBackgroundColor();
        // The desk colour takes the theme background, passed to the engine as 0 to 1 channels.
        PainterLib.setDeskColor(Color.red(bgColor) / 255f, Color.green(bgColor) / 255f, Color.blue(bgColor) / 255f);

        ui.bind(this);

        if(ChromebookUtils.isChromebook(this)) {
            inkingCanvas.setScreenRotation(getWindowManager().getDefaultDisplay().getRotation());
        }

        zoom = (TextView)findViewById(R.id.zoom_text);
        zoom.setBackgroundDrawable(new TileDrawable());
        layersBar = findViewById(R.id.layers_bar);
        swatchBar = findViewById(R.id.swatch_bar);

        fps = (TextView)findViewById(R.id.fps);

        // A new controls object is made on every bind.
        controls = getMainControls();
        progress = findViewById(R.id.progress);

        setupLayersPanel(layersBar);
        setupSwatchPanel(swatchBar);
    }

    /**
     * Accepts only drags whose description carries the application/x-arc-uri-list MIME type. Other
     * drags are refused at DRAG_STARTED and get no further events.
     */
    private class DropListener implements View.OnDragListener {

        @Override
        public boolean onDrag(View v, DragEvent e) {
            switch (e.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    if (e.getClipDescription().hasMimeType("application/x-arc-uri-list"))
                        return true;
                    else return false;

                case DragEvent.ACTION_DRAG_ENTERED:
                    return true;

                case DragEvent.ACTION_DRAG_LOCATION:
                    return true;

                case DragEvent.ACTION_DRAG_EXITED:
                    return true;

                case DragEvent.ACTION_DRAG_ENDED:
                    return true;

                // On drop, permission to read the data is requested where the platform allows it
                // (API 24 and up). The first item's URI is wrapped in an ACTION_SEND intent so
                // handleShareIn imports it like any shared intent.
                case DragEvent.ACTION_DROP:
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) requestDragAndDropPermissions(e);
                    ClipData clipData = e.getClipData();
                    ClipData.Item item = clipData.getItemAt(0);

                    if (e.getClipDescription().hasMimeType("application/x-arc-uri-list")) {
                        Uri uri = item.getUri();
                        Intent data = new Intent();
                        data.setAction(Intent.ACTION_SEND);
                        data.setData(uri);
                        handleShareIn(data);
                    }

                    return true;
                default:
                    return false;
            }
        }

    }
}
