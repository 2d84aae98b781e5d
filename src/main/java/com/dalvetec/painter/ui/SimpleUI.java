/*
 * Drives the painter's main screen on the UI thread, mostly by asking other code to act. Buttons
 * post HandlerTags or ActivityMain messages on Main.handler, or set a PainterGraphicsRenderer flag
 * and send INVALIDATE so the renderer does the work on its next frame and answers through
 * listeners or messages. bind must run first, and again after the interface is replaced, because
 * every view field comes from the current activity layout and most methods return early while
 * these fields are null. popup and dismissingPopup are shared by popup, dismissPopup and the
 * popup's dismiss listener. Together they keep a single popup open and tell a closing in code from
 * one caused by an outside touch. showLayers, showSwatch and menuBarsShowing together decide which
 * bars are visible.
 */
package com.dalvetec.painter.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvetec.infinitestudio.CustomDialog;
import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.infinitestudio.HandlerTags;
import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.MenuOption;
import com.dalvetec.infinitestudio.ProjectGallery;
import com.dalvetec.infinitestudio.ProjectZip;
import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.infinitestudio.activities.ActivityPatterns;
import com.dalvetec.infinitestudio.color.ColorPickerView;
import com.dalvetec.infinitestudio.geometry.Point;
import com.dalvetec.infinitestudio.image.ImageManager;
import com.dalvetec.infinitestudio.sketchbook.Camera;
import com.dalvetec.infinitestudio.ui.CustomSeekBar;
import com.dalvetec.infinitestudio.ui.PanelDrawable;
import com.dalvetec.infinitestudio.ui.SpinnerIconAdapter;
import com.dalvetec.infinitestudio.ui.ThemeManager;
import com.dalvetec.infinitestudio.ui.UI;
import com.dalvetec.infinitestudio.ui.UIManager;
import com.dalvetec.painter.ImageRetriever;
import com.dalvetec.painter.NewProjectManager;
import com.dalvetec.painter.PainterColorPickerDialog;
import com.dalvetec.painter.PainterGraphicsRenderer;
import com.dalvetec.painter.PainterLib;
import com.dalvetec.painter.PlaybackManager;
import com.dalvetec.painter.R;
import com.dalvetec.painter.activities.ActivityClassroom;
import com.dalvetec.painter.activities.ActivityMain;
import com.dalvetec.painter.activities.ActivityStore;
import com.dalvetec.painter.brushes.BrushPackManager;
import com.dalvetec.painter.brushes.BrushSettingsDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The main screen's interface: the tool bar, the layers and swatch bars, the brush settings
 * panel, one popup at a time and the floating views. It is the UIManager.ui of the painter.
 * ActivityMain inflates the interface layout and then calls bind; until then every call that
 * needs a view does nothing.
 */
public class SimpleUI extends UI {

    /**
     * What a horizontal three-finger slide on the canvas changes: 0 opacity, 1 flow, 2 softness.
     */
    public static int opacityControl = 0;

    /**
     * Set before update to open the brush settings panel; update clears it once the panel is
     * shown.
     */
    public boolean showBrushSettings;

    /**
     * Whether the swatch bar is docked on screen. dockSwatch changes it.
     */
    public boolean showSwatch;

    /**
     * Toggled by the layer button and kept while the menu bars are hidden, so showMenuBars can
     * bring the layers bar back.
     */
    private boolean showLayers;
    /**
     * A bar is visible only when its own flag and this flag are both true; hideMenuBars clears
     * only this one.
     */
    private boolean menuBarsShowing = true;

    private ViewGroup toolBarContainer;
    private View layersBar;
    private View swatchBar;
    private ViewGroup brushSettingsContainer;
    private View brushSettingsView;
    /**
     * The view the renderer draws the current brush into; it is null until addToolBar runs.
     */
    private ImageView brushPreview;
    /** The brush panel, inflated once, so its folders (titles, selection) stay between opens. */
    private View brushPanel;
    private View cameraResetButton;

    private FrameLayout floatContainer;
    private ImageView floatRemove;
    /**
     * Floating frames by the key they were added with. Only one frame exists per key.
     */
    private final Map<View, View> floatViews = new HashMap<View, View>();

    private PopupWindow popup;
    /**
     * True only while dismissPopup is calling dismiss, so the dismiss listener can skip
     * CANCEL_TOUCH when the popup is closed in code rather than by a touch.
     */
    private boolean dismissingPopup;

    /**
     * export indexes this array with the type it is given, so position i must hold the extension
     * of the export type whose value is i.
     */
    private static final String[] EXPORT_EXTENSIONS = { ".png", ".jpg", ".psd", ".zip", ".webp", ".pntr" };

    public SimpleUI() {}

    public int getContentId() {
        return R.layout.activity_main;
    }

    /**
     * Finds the bars in the inflated interface and adds the tool bar. It runs again after a
     * theme change replaces the interface, so every view reference is taken anew.
     */
    public void bind(Activity activity) {
        layersBar = activity.findViewById(R.id.layers_bar);
        swatchBar = activity.findViewById(R.id.swatch_bar);
        brushSettingsContainer = (ViewGroup) activity.findViewById(R.id.brush_settings_container);
        // The old panel belonged to the replaced interface; the next openBrushSettings inflates a
        // fresh one into the new container.
        brushSettingsView = null;
        floatContainer = (FrameLayout) activity.findViewById(R.id.float_container);
        floatRemove = (ImageView) activity.findViewById(R.id.float_remove);
        floatRemove.setColorFilter(ThemeManager.getIconColor());
        // The frames belonged to the old float container, so their keys would point at detached
        // views.
        floatViews.clear();

        // Applies the remembered flags to the new bars, so a theme change keeps the layers and
        // swatch bars as they were.
        layersBar.setVisibility(showLayers && menuBarsShowing ? View.VISIBLE : View.GONE);
        swatchBar.setVisibility(showSwatch && menuBarsShowing ? View.VISIBLE : View.GONE);

        addToolBar(activity);
    }

    /**
     * Inflates the tool bar into its container and wires its controls, replacing any earlier
     * one, so after a configuration change the bar is built from the new configuration's
     * resources. Before bind there is no container and nothing happens.
     */
    public void addToolBar(final Activity activity) {
        toolBarContainer = (ViewGroup) activity.findViewById(R.id.main_top_container);
        // With no container, brushPreview and cameraResetButton keep their earlier values.
        if(toolBarContainer == null) return;
        // Cleared first so that repeated calls replace the bar instead of stacking bars.
        toolBarContainer.removeAllViews();
        // Inflated against the container without attaching, so the container's layout params apply
        // before addView.
        View toolBar = activity.getLayoutInflater().inflate(R.layout.tool_bar_horizontal, toolBarContainer, false);
        toolBar.setBackgroundColor(ThemeManager.getForegroundColor());
        toolBarContainer.addView(toolBar);
        toolBarContainer.setVisibility(menuBarsShowing ? View.VISIBLE : View.GONE);

        brushPreview = (ImageView) bindTool(toolBar, R.id.brush_preview, new View.OnClickListener() { @Override public void onClick(View v) {
            showBrushes(activity, v);
        }});
        // Called only after brushPreview is set, because refreshBrushPreview returns at once while
        // the field is null.
        refreshBrushPreview();

        bindTool(toolBar, R.id.colors_button, new View.OnClickListener() { @Override public void onClick(View v) {
            showColorsPanel(activity, v, PainterLib.getColor(), new ColorPickerView.OnColorChangeListener() {
                @Override
                public void colorChanged(int color) {
                    // The alpha of the picked color is dropped; the engine takes RGB only.
                    PainterLib.setColor(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f);
                    PainterColorPickerDialog.updateFloatingWheel();
                    Main.handler.sendEmptyMessage(HandlerTags.UPDATE);
                }

                @Override
                public void colorChanging(int color) {}
            });
        }});

        bindTool(toolBar, R.id.layer_button, new View.OnClickListener() { @Override public void onClick(View v) {
            showLayers = !showLayers;
            // The bar follows the flag directly; showMenuBars later restores it from the same
            // flag.
            layersBar.setVisibility(showLayers ? View.VISIBLE : View.GONE);
            // The layer list is only rebuilt while the bar is visible.
            if(showLayers) Main.handler.sendEmptyMessage(HandlerTags.UPDATE_LAYERS);
        }});

        bindTool(toolBar, R.id.bottom_undo, new View.OnClickListener() { @Override public void onClick(View v) {
            Main.handler.sendEmptyMessage(HandlerTags.UNDO_PRESSED);
        }});
        bindTool(toolBar, R.id.bottom_redo, new View.OnClickListener() { @Override public void onClick(View v) {
            Main.handler.sendEmptyMessage(HandlerTags.REDO_PRESSED);
        }});

        cameraResetButton = bindTool(toolBar, R.id.reset_button, new View.OnClickListener() { @Override public void onClick(View v) {
            // Fits the canvas to the screen, as a double tap in fit mode does.
            Camera.reset(PainterLib.getCropLeft(), PainterLib.getCropTop(), PainterLib.getCropRight(), PainterLib.getCropBottom(), false,
                    new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
                    Main.handler.sendEmptyMessage(ActivityMain.UPDATE_CAMERA_ICON);
                }
            });
        }});
        // Sets the new icon's rotation and flip from the current camera, because the bar may be
        // rebuilt while the canvas is already turned.
        updateCameraResetIcon();

        bindTool(toolBar, R.id.select_clip_button, new View.OnClickListener() { @Override public void onClick(View v) {
            // The renderer reads the flag on the frame that INVALIDATE causes.
            PainterGraphicsRenderer.selectionClip = true;
            Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
        }});
        bindTool(toolBar, R.id.select_brush_button, new View.OnClickListener() { @Override public void onClick(View v) {
            // The renderer saves the selection as a brush head and answers with message 253,
            // which opens the brush creator on that head.
            PainterGraphicsRenderer.selectionClipBrush = true;
            Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
        }});

        bindTool(toolBar, R.id.import_button, new View.OnClickListener() { @Override public void onClick(View v) {
            ImageRetriever.showOptions(activity, v);
        }});
        bindTool(toolBar, R.id.export_button, new View.OnClickListener() { @Override public void onClick(View v) {
            showExportOptions(activity, v);
        }});
        bindTool(toolBar, R.id.save_button, new View.OnClickListener() { @Override public void onClick(View v) {
            // No follow-up action, so the save ends with the saved message and a gallery refresh.
            saveProject(null);
        }});
        bindTool(toolBar, R.id.open_button, new View.OnClickListener() { @Override public void onClick(View v) {
            // The gallery opens from the centre of this button.
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            Message m = Main.handler.obtainMessage(ActivityMain.SHOW_GALLERY);
            // A 48 by 48 button at 100, 20 on screen gives the point 124, 44.
            m.obj = new Point(location[0] + v.getWidth() / 2f, location[1] + v.getHeight() / 2f);
            Main.handler.sendMessage(m);
        }});
        bindTool(toolBar, R.id.new_project_button, new View.OnClickListener() { @Override public void onClick(View v) {
            NewProjectManager.show(activity, v, new View.OnClickListener() { @Override public void onClick(View v) {
                // The template has set the new canvas size. The exit prompt offers to save the
                // current project before the new one replaces it.
                Message m = Main.handler.obtainMessage(ActivityMain.EXIT);
                m.obj = new View.OnClickListener() { @Override public void onClick(View v) {
                    // The temp project is deleted before the renderer is told to build the new
                    // project on its next frame.
                    FileManager.delete(FileManager.getProjectsPath(), "temp");
                    PainterGraphicsRenderer.createProject = true;
                    Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
                }};
                Main.handler.sendMessage(m);
            }});
        }});
        bindTool(toolBar, R.id.fill_pattern_button, new View.OnClickListener() { @Override public void onClick(View v) {
            activity.startActivity(new Intent(activity, ActivityPatterns.class));
        }});
        bindTool(toolBar, R.id.playback_view_button, new View.OnClickListener() { @Override public void onClick(View v) {
            showPlaybackOptions(activity, v);
        }});
        bindTool(toolBar, R.id.settings_button, new View.OnClickListener() { @Override public void onClick(View v) {
            Main.handler.sendEmptyMessage(ActivityMain.LAUNCH_SETTINGS);
        }});
        bindTool(toolBar, R.id.store_button, new View.OnClickListener() { @Override public void onClick(View v) {
            activity.startActivity(new Intent(activity, ActivityStore.class));
        }});
        bindTool(toolBar, R.id.help_button, new View.OnClickListener() { @Override public void onClick(View v) {
            activity.startActivity(new Intent(activity, ActivityClassroom.class));
        }});
    }

    /**
     * Returns the view so callers can keep it, as the brush preview and camera reset button are
     * kept.
     */
    private View bindTool(View toolBar, int id, View.OnClickListener listener) {
        View tool = toolBar.findViewById(id);
        UIManager.setPressAction(tool);
        // Icons take the theme's colour; the brush preview keeps the brush's own colours.
        if(tool instanceof ImageButton) ((ImageButton) tool).setColorFilter(ThemeManager.getIconColor());
        tool.setOnClickListener(listener);
        return tool;
    }

    /**
     * Opens the brush settings panel when showBrushSettings is set, otherwise rebinds an open
     * panel when the brush has changed. Before bind the flag is kept for a later update.
     */
    public void update(Activity activity) {
        // Before bind the method returns here, and showBrushSettings stays set for a later call.
        if(brushSettingsContainer == null) return;
        if(showBrushSettings) {
            // Cleared before opening, so each request opens the panel once.
            showBrushSettings = false;
            openBrushSettings(activity);
        } else if(brushSettingsView != null && brushSettingsContainer.getVisibility() == View.VISIBLE) {
            BrushSettingsDialog.refreshIfNeeded();
        }
    }

    /**
     * Closes any popup, such as the brush panel the settings are opened from, then shows the panel
     * and hands BrushSettingsDialog the listeners for picking a head image, picking a texture
     * image and refreshing the preview.
     */
    private void openBrushSettings(Activity activity) {
        dismissPopup();
        // The panel stays in the activity's own views: its pages are fragments, which the
        // fragment manager can only place in the activity's hierarchy.
        if(brushSettingsView == null) {
            // Inflated once per bind and then reused, so later opens only show the container again
            // and rebind the pages.
            brushSettingsView = activity.getLayoutInflater().inflate(R.layout.brush_settings, brushSettingsContainer, false);
            brushSettingsContainer.addView(brushSettingsView);
        }
        brushSettingsContainer.setVisibility(View.VISIBLE);
        View.OnClickListener head = new View.OnClickListener() { @Override public void onClick(View v) {
            pickBrushImage(activity, v, true);
        }};
        View.OnClickListener texture = new View.OnClickListener() { @Override public void onClick(View v) {
            pickBrushImage(activity, v, false);
        }};
        View.OnClickListener preview = new View.OnClickListener() { @Override public void onClick(View v) {
            refreshBrushPreview();
        }};
        BrushSettingsDialog.show(activity, brushSettingsView, head, texture, preview);
    }

    /**
     * Offers the image sources for the brush's head, or its stroke texture. The picked image is
     * copied into the brush heads or textures folder and becomes the brush's own; the renderer
     * loads it on the next frame.
     */
    private void pickBrushImage(final Activity activity, View anchor, boolean head) {
        ImageRetriever.showOptions(activity, anchor);
        // The listener below reads these fields when it runs, not the head argument, so whichever
        // pick set them last decides where the image goes.
        ImageRetriever.loadBrushHead = head;
        ImageRetriever.loadBrushTexture = !head;
        // Replaces any earlier resource listener. It reads ImageManager.imageUri, so it must run
        // only once that holds the chosen image.
        ActivityMain.resourceListener = new View.OnClickListener() { @Override public void onClick(View v) {
            String dir = ImageRetriever.loadBrushHead ? FileManager.getBrushHeadsPath() : FileManager.getBrushTexturesPath();
            // A free name under the chosen folder with no extension; the full path becomes the
            // custom name, which TextureSettings.showTexture later decodes as a file.
            String path = FileManager.getFilePath(dir, FileManager.getNewFileName(dir, "file", ""));
            try {
                FileManager.copyFile(new File(ImageManager.imageUri.getPath()), new File(path));
            } catch(IOException e) {
                Toast.makeText(activity, "File could not load", Toast.LENGTH_LONG).show();
                // On a failed copy the brush keeps its current image.
                return;
            }
            if(ImageRetriever.loadBrushHead) PainterLib.setBrushHeadCustomName(path);
            else PainterLib.setBrushStrokeTextureCustomName(path);
            // Rebinds the pages so the new head or texture image shows.
            BrushSettingsDialog.refresh();
        }};
    }

    /**
     * The settings pages change the engine's brush but leave saving to the panel, so the brush
     * and its stored preview are saved as the panel closes.
     */
    private void hideBrushSettings() {
        brushSettingsContainer.setVisibility(View.GONE);
        // Saved here because the settings pages only write to the engine; the preview flag makes
        // the renderer store the new brush preview on its next frame.
        PainterLib.saveBrush();
        PainterGraphicsRenderer.saveBrushPreview = true;
        Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
    }

    /**
     * Asks the renderer to draw the current brush into the tool bar's preview on the next frame.
     */
    private void refreshBrushPreview() {
        if(brushPreview == null) return;
        // The renderer takes this view and draws the current brush into it on the next frame.
        PainterGraphicsRenderer.updateBrushPreview = brushPreview;
        Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
    }

    private void showBrushes(Activity activity, View anchor) {
        // Inflated once with no parent and reused, so each later open shows the same tree.
        if(brushPanel == null) brushPanel = activity.getLayoutInflater().inflate(R.layout.brushes3, null);
        View panel = brushPanel;
        // Picking the selected brush again, or opening its settings, closes the panel.
        BrushPackManager.show(activity, panel, new View.OnClickListener() { @Override public void onClick(View v) {
            dismissPopup();
            refreshBrushPreview();
        }}, this);
        // Fixed size from the dimensions, below the brush button; an outside touch that closes it
        // is kept from painting.
        popup(activity, panel, 0, 0,
                activity.getResources().getDimensionPixelSize(R.dimen.brushes_dialog_width),
                activity.getResources().getDimensionPixelSize(R.dimen.brush_dialog_height),
                anchor, new PanelDrawable(), true);
    }

    /**
     * Recording on and off and its style, each stored and taken by PlaybackManager at once; the
     * dot shows while recording. The button opens the Playback screen.
     */
    private void showPlaybackOptions(Activity activity, View anchor) {
        View view = activity.getLayoutInflater().inflate(R.layout.options_playback, null);
        final View dot = view.findViewById(R.id.playback_dot);
        // INVISIBLE rather than GONE, so the dot keeps its space and the layout does not shift.
        dot.setVisibility(PlaybackManager.enabled ? View.VISIBLE : View.INVISIBLE);
        Switch toggle = (Switch) view.findViewById(R.id.playback_toggle);
        // Checked before the listener is attached, so opening the popup does not write the
        // preference.
        toggle.setChecked(PlaybackManager.enabled);
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                PlaybackManager.enabled = checked;
                // commit writes the preference at once on this thread.
                Main.prefs.edit().putBoolean(PlaybackManager.PREF_PLAYBACK_ENABLED, checked).commit();
                dot.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
            }
        });

        Spinner style = (Spinner) view.findViewById(R.id.playback_style_spinner);
        style.setAdapter(new SpinnerIconAdapter(activity, activity.getResources().getStringArray(R.array.playbackArray)));
        style.setSelection(PlaybackManager.style);
        style.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View item, int position, long id) {
                PlaybackManager.setStyle(position);
                Main.prefs.edit().putInt(PlaybackManager.PREF_PLAYBACK_STYLE, position).commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        ((ImageView) view.findViewById(R.id.playback_image)).setColorFilter(ThemeManager.getIconColor());
        View button = view.findViewById(R.id.playback_button);
        UIManager.setPressAction(button);
        button.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
            // The popup closes in code first, so no CANCEL_TOUCH is sent before the Playback
            // screen opens.
            dismissPopup();
            Main.handler.sendEmptyMessage(ActivityMain.SHOW_PLAYBACK);
        }});
        popup(activity, view, anchor);
    }

    /**
     * Sends HIDE_MENU_BARS or SHOW_MENU_BARS, whichever changes the bars.
     */
    public void toggleMenuBars(Activity activity) {
        Main.handler.sendEmptyMessage(menuBarsShowing ? ActivityMain.HIDE_MENU_BARS : ActivityMain.SHOW_MENU_BARS);
    }

    /**
     * Shows the tool bar again, with the layers and swatch bars that were open when it was
     * hidden.
     */
    public void showMenuBars(Activity activity, boolean animate) {
        menuBarsShowing = true;
        showBar(toolBarContainer, true, animate);
        showBar(layersBar, showLayers, animate);
        showBar(swatchBar, showSwatch, animate);
        // The layer list was not kept up to date while its bar was hidden.
        if(showLayers) Main.handler.sendEmptyMessage(HandlerTags.UPDATE_LAYERS);
    }

    public void hideMenuBars(Activity activity, boolean animate) {
        // showLayers and showSwatch are left as they are, so showMenuBars can restore the bars
        // that were open.
        menuBarsShowing = false;
        showBar(toolBarContainer, false, animate);
        showBar(layersBar, false, animate);
        showBar(swatchBar, false, animate);
    }

    private void showBar(final View bar, boolean show, boolean animate) {
        if(bar == null) return;
        // Cancelling also stops a pending fade-out's end action, which runs only when an animation
        // ends normally, so a bar shown again is not hidden afterwards.
        bar.animate().cancel();
        if(show) {
            // A bar that is visible and fully opaque needs nothing; one left at alpha 0 by a
            // fade-out is shown again.
            if(bar.getVisibility() == View.VISIBLE && bar.getAlpha() == 1f) return;
            bar.setVisibility(View.VISIBLE);
            if(animate) {
                // Fades in from fully transparent over 200 ms.
                bar.setAlpha(0f);
                bar.animate().alpha(1f).setDuration(200);
            } else bar.setAlpha(1f);
        } else {
            if(bar.getVisibility() == View.GONE) return;
            if(animate) {
                // The bar stays VISIBLE while it fades and is set to GONE only when the fade ends;
                // its alpha stays 0 until it is shown again.
                bar.animate().alpha(0f).setDuration(200).withEndAction(new Runnable() { @Override public void run() {
                    bar.setVisibility(View.GONE);
                }});
            } else bar.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the popup, then the brush settings panel. Returns false when neither was open.
     */
    public boolean back(Activity activity) {
        // The popup closes before the panel, so one back press closes only the topmost of the two.
        if(popup != null && popup.isShowing()) {
            dismissPopup();
            return true;
        }
        // brushSettingsContainer is null before bind, and back then reports that nothing was
        // closed.
        if(brushSettingsContainer != null && brushSettingsContainer.getVisibility() == View.VISIBLE) {
            hideBrushSettings();
            return true;
        }
        return false;
    }

    /**
     * Ctrl+Z undoes; Ctrl+Y and Ctrl+Shift+Z redo. The message goes out on key-down, and both
     * key-down and key-up of a shortcut are consumed.
     */
    public boolean handleShortcutKeys(Activity activity, KeyEvent event) {
        if(!event.isCtrlPressed()) return false;
        int keyCode = event.getKeyCode();
        boolean undo = keyCode == KeyEvent.KEYCODE_Z && !event.isShiftPressed();
        // Ctrl+Shift+Z gives undo false and redo true; Ctrl+Y counts as redo with or without
        // Shift.
        boolean redo = keyCode == KeyEvent.KEYCODE_Y || (keyCode == KeyEvent.KEYCODE_Z && event.isShiftPressed());
        if(!undo && !redo) return false;
        if(event.getAction() == KeyEvent.ACTION_DOWN)
            Main.handler.sendEmptyMessage(undo ? HandlerTags.UNDO_PRESSED : HandlerTags.REDO_PRESSED);
        // Key-up of a shortcut reaches this line without sending anything, so only key-down
        // triggers the action.
        return true;
    }

    /**
     * Offers to save the project before going on. Save stores it and then runs save; discarding
     * runs save at once; cancel runs cancel.
     */
    public void promptSave(Activity activity, final View.OnClickListener cancel, final View.OnClickListener save) {
        final CustomDialog dialog = new CustomDialog(activity);
        dialog.show();
        dialog.setMessage(Strings.get(R.string.prompt_save_project));
        dialog.setPositiveButton(Strings.get(R.string.save), new View.OnClickListener() { @Override public void onClick(View v) {
            // save runs only after the project has been written and zipped.
            saveProject(save);
        }});
        dialog.setNeutralButton(Strings.get(R.string.discard_changes), new View.OnClickListener() { @Override public void onClick(View v) {
            // Discarding runs the same follow-up without saving.
            save.onClick(v);
        }});
        dialog.setNegativeButton(Strings.get(R.string.cancel), new View.OnClickListener() { @Override public void onClick(View v) {
            cancel.onClick(v);
        }});
    }

    /**
     * Saves the temp project under the current name, or under a new one for an unnamed project.
     * The renderer writes the project and calls saveListener, possibly on its own thread; the
     * zipping then runs as a background task, and postAction, if any, runs after it.
     */
    private void saveProject(final View.OnClickListener postAction) {
        // A null or empty project name means the project has never been saved, so a fresh gallery
        // name is used.
        final String name = Main.projectName == null || Main.projectName.length() == 0
                ? ProjectGallery.getNewProjectName(false) : Main.projectName;
        // Set before the saveProject flag, so the listener is in place when the renderer finishes
        // writing.
        PainterGraphicsRenderer.saveListener = new View.OnClickListener() { @Override public void onClick(View v) {
            Message m = Main.handler.obtainMessage(ActivityMain.RUN_ASYNCTASK);
            m.obj = new ActivityMain.AsyncTaskListener() {
                @Override
                public void doInBackground() {
                    // Zips the temp project under the chosen name, off the UI thread.
                    ProjectZip.save("temp", name);
                }

                @Override
                public void onPostExecute() {
                    // The name is stored and the project marked as saved only after the zipping
                    // step.
                    Main.prefs.edit().putString(Main.PREF_PROJECT_NAME, name).commit();
                    Main.projectName = name;
                    PainterGraphicsRenderer.projectNeedsSaving = false;
                    Message saved = Main.handler.obtainMessage(HandlerTags.SHOW_ZOOM);
                    saved.obj = Strings.get(R.string.saved);
                    Main.handler.sendMessage(saved);
                    Main.handler.sendEmptyMessage(ActivityMain.REFRESH_GALLERY);
                    // The follow-up gets a null view.
                    if(postAction != null) postAction.onClick(null);
                }
            };
            Main.handler.sendMessage(m);
        }};
        PainterGraphicsRenderer.saveProject = true;
        Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
    }

    private void showExportOptions(Activity activity, View anchor) {
        final CustomDialog dialog = new CustomDialog(activity);
        List<MenuOption> options = new ArrayList<MenuOption>();
        // Each option carries its renderer export type; the number before it orders the menu.
        options.add(exportOption(dialog, "PNG", 0, PainterGraphicsRenderer.EXPORT_PNG, R.drawable.image));
        options.add(exportOption(dialog, "JPEG", 1, PainterGraphicsRenderer.EXPORT_JPEG, R.drawable.image));
        options.add(exportOption(dialog, "WEBP", 2, PainterGraphicsRenderer.EXPORT_WEBP, R.drawable.image));
        options.add(exportOption(dialog, "PSD", 3, PainterGraphicsRenderer.EXPORT_PSD, R.drawable.export_psd));
        options.add(exportOption(dialog, "ZIP", 4, PainterGraphicsRenderer.EXPORT_ZIP, R.drawable.export_zip));
        options.add(exportOption(dialog, Strings.get(R.string.project), 5, PainterGraphicsRenderer.EXPORT_PNTR, R.drawable.save_thin));
        dialog.showDropDown(activity, anchor, options);
    }

    private MenuOption exportOption(final CustomDialog dialog, String name, int priority, final int type, int icon) {
        return new MenuOption(name, priority, icon) {
            @Override
            public void onClicked() {
                // The menu closes before the renderer is asked for the export.
                dialog.dismiss();
                export(type);
            }
        };
    }

    /**
     * Asks the renderer to export the canvas; it answers with LAUNCH_EXPORT. The file takes the
     * project's name, numbered when the export folder already holds one, and includes the
     * background when it is visible.
     */
    private void export(int type) {
        // A type outside 0 to 5 throws ArrayIndexOutOfBoundsException.
        String extension = EXPORT_EXTENSIONS[type];
        String base = Main.projectName == null || Main.projectName.length() == 0
                ? Strings.get(R.string.project) : Main.projectName;
        String fileName = FileManager.getNewFileName(FileManager.getExportPath(), base, extension);
        // The free name ends with the extension, which is cut off: for Sky.png the renderer is
        // given Sky.
        PainterGraphicsRenderer.saveName = fileName.substring(0, fileName.length() - extension.length());
        PainterGraphicsRenderer.saveType = type;
        // Taken when the export is requested, so a later change to the background does not affect
        // this export.
        PainterGraphicsRenderer.saveBackground = PainterLib.isBackgroundVisible();
        PainterGraphicsRenderer.saveImage = true;
        Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
    }

    /**
     * Confirms before the layer goes. Cancelling brings back the row a swipe has taken away.
     */
    public void promptDeleteLayer(Activity activity, final int layerId) {
        final CustomDialog dialog = new CustomDialog(activity);
        dialog.show();
        dialog.setMessage(Strings.get(R.string.prompt_delete_layer));
        dialog.setPositiveButton(Strings.get(R.string.yes), new View.OnClickListener() { @Override public void onClick(View v) {
            // Deletes by id, so the layer the prompt was opened for goes even if the selection
            // changes in between.
            PainterLib.deleteLayerWithId(layerId);
            Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
            Main.handler.sendEmptyMessage(HandlerTags.UPDATE);
        }});
        dialog.setNegativeButton(Strings.get(R.string.no), new View.OnClickListener() { @Override public void onClick(View v) {
            Main.handler.sendEmptyMessage(ActivityMain.CLEAN_CACHED_LAYERS);
        }});
    }

    /**
     * The options of the selected layer, next to its row: opacity, lock transparency, clipping
     * mask, duplicate, merge down, clear and delete.
     */
    public void showLayerOptions(final Activity activity, View anchor) {
        View view = activity.getLayoutInflater().inflate(R.layout.options_layer, null);

        final TextView opacityValue = (TextView) view.findViewById(R.id.opacity_value);
        CustomSeekBar opacitySeek = (CustomSeekBar) view.findViewById(R.id.opacity_seek);
        opacitySeek.setMax(100);
        UIManager.setSliderControl(activity, opacitySeek, null, new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                opacityValue.setText(Strings.get(R.string.opacity) + " " + progress + "%");
                // setProgress below fires this with fromUser false, so opening the popup updates
                // the label but does not write the opacity back or redraw.
                if(!fromUser) return;
                PainterLib.setLayerOpacity(progress / 100f);
                Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The layer list is refreshed once per drag when the finger lifts, not at every
                // step.
                Main.handler.sendEmptyMessage(HandlerTags.UPDATE);
            }
        });
        // The cast truncates, so an opacity of 0.999 shows as 99.
        opacitySeek.setProgress((int) (PainterLib.getLayerOpacity() * 100));
        // Set directly because setProgress fires no listener when the progress does not change.
        opacityValue.setText(Strings.get(R.string.opacity) + " " + opacitySeek.getProgress() + "%");

        bindLayerOption(view, R.id.lock_transparency_button, new Runnable() { @Override public void run() {
            PainterLib.setLayerLockAlpha(!PainterLib.getLayerLockAlpha());
        }});
        bindLayerOption(view, R.id.clip_button, new Runnable() { @Override public void run() {
            PainterLib.setLayerClippingMask(!PainterLib.getLayerClippingMask());
        }});
        bindLayerOption(view, R.id.duplicate_button, new Runnable() { @Override public void run() {
            // At the limit no layer is added and the max layers dialog is requested instead.
            if(!atMaxLayers(activity)) PainterLib.duplicateLayer();
        }});
        bindLayerOption(view, R.id.merge_down_button, new Runnable() { @Override public void run() {
            PainterLib.mergeLayer();
        }});
        // bindLayerOption has already closed the popup and sent INVALIDATE and UPDATE; the Yes
        // button sends them again after clearing.
        bindLayerOption(view, R.id.clear_button, new Runnable() { @Override public void run() {
            final CustomDialog dialog = new CustomDialog(activity);
            dialog.show();
            dialog.setMessage(Strings.get(R.string.prompt_clear_layer));
            dialog.setPositiveButton(Strings.get(R.string.yes), new View.OnClickListener() { @Override public void onClick(View v) {
                PainterLib.clearLayer();
                Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
                Main.handler.sendEmptyMessage(HandlerTags.UPDATE);
            }});
            dialog.setNegativeButton(Strings.get(R.string.no), new View.OnClickListener() { @Override public void onClick(View v) {}});
        }});
        bindLayerOption(view, R.id.delete_button, new Runnable() { @Override public void run() {
            promptDeleteLayer(activity, PainterLib.selectedLayerId());
        }});

        popup(activity, view, anchor);
    }

    private void bindLayerOption(View options, int id, final Runnable action) {
        View option = options.findViewById(id);
        UIManager.setPressAction(option);
        option.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
            // Closed through dismissPopup, so no CANCEL_TOUCH is sent for the tap on the option.
            dismissPopup();
            action.run();
            Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
            Main.handler.sendEmptyMessage(HandlerTags.UPDATE);
        }});
    }

    /**
     * A color panel next to anchor, starting at color. The listener gets the picked colors; the
     * panel closes from its own close actions, such as the eyedropper.
     */
    public void showColorsPanel(Activity activity, View anchor, int color, ColorPickerView.OnColorChangeListener listener) {
        View view = activity.getLayoutInflater().inflate(R.layout.color_panel, null);
        PainterColorPickerDialog.setupView(activity, activity.getLayoutInflater(), view, listener, new View.OnClickListener() { @Override public void onClick(View v) {
            dismissPopup();
        }}, color, false);
        popup(activity, view, anchor);
    }

    /**
     * Names a new brush made from the current one, with the head image at path when one is given,
     * makes it the current brush and opens its settings. The brush panel lists it under its
     * created brushes once the renderer has saved its preview.
     */
    public void showBrushCreatorDialog(Activity activity, View anchor, final String path) {
        final CustomDialog dialog = new CustomDialog(activity);
        dialog.show();
        dialog.setTitle(Strings.get(R.string.brush_creator));
        View view = activity.getLayoutInflater().inflate(R.layout.rename, null);
        final EditText edit = (EditText) view.findViewById(R.id.edit_name);
        // The text is a suggested free name and is all selected, so typing replaces it.
        edit.setText(BrushPackManager.getNewBrushName("Custom"));
        edit.selectAll();
        dialog.setView(view);
        dialog.setPositiveButton(Strings.get(R.string.ok), new View.OnClickListener() { @Override public void onClick(View v) {
            String typed = edit.getText().toString().trim();
            // Blank input, or a name with an invalid path character, falls back to Custom.
            if(typed.length() == 0 || FileManager.containsInvalidPathCharacter(typed)) typed = "Custom";
            // The engine's brush is created under this name, while the display name set below
            // keeps the typed text.
            final String name = BrushPackManager.getNewBrushName(typed);
            PainterLib.createBrush(name);
            // The head is set before saveBrush, so the saved brush already includes it.
            if(path != null) PainterLib.setBrushHeadCustomName(path);
            PainterLib.saveBrush();
            // Selects the new brush only after it has been saved.
            PainterLib.setBrushType(0, name);
            PainterLib.setCurrentBrushDisplayName(typed);
            PainterGraphicsRenderer.saveBrushPreview = true;
            // Replaces any earlier end-of-render listener.
            PainterGraphicsRenderer.endRenderListener = new View.OnClickListener() { @Override public void onClick(View v) {
                // Called on the renderer's thread once the preview is written.
                Main.handler.post(new Runnable() { @Override public void run() {
                    BrushPackManager.refreshCreatedFolder();
                    refreshBrushPreview();
                }});
            }};
            Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
            Main.handler.sendEmptyMessage(ActivityMain.SHOW_BRUSH_SETTINGS);
        }});
        dialog.setNegativeButton(Strings.get(R.string.cancel), new View.OnClickListener() { @Override public void onClick(View v) {}});
    }

    public void popup(Activity activity, View content, View anchor) {
        popup(activity, content, 0, 0, 0, 0, anchor, new PanelDrawable(), true);
    }

    /**
     * Shows content in a popup, below anchor and moved by x, y, or at x, y in the window when
     * anchor is null. A width or height of 0 wraps the content. The popup does not take focus, so
     * a touch outside both closes it and reaches the canvas; with cancelTouch that touch is then
     * kept from painting (CANCEL_TOUCH). Only one popup is open at a time.
     */
    public void popup(Activity activity, View content, int x, int y, int width, int height, View anchor, Drawable background, final boolean cancelTouch) {
        // The earlier popup closes in code first, so it sends no CANCEL_TOUCH.
        dismissPopup();
        final PopupWindow window = new PopupWindow(content,
                width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT,
                height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background is always set, because the placement below reads its padding
        // through getBackground.
        window.setBackgroundDrawable(background != null ? background : new ColorDrawable(Color.TRANSPARENT));
        window.setFocusable(false);
        window.setOutsideTouchable(true);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() { @Override public void onDismiss() {
            // The field is cleared only while it still holds this window; dismissPopup clears it
            // before dismissing, and a newer popup may already be stored.
            if(popup == window) popup = null;
            // Sent only for a close that did not come from dismissPopup, in practice an outside
            // touch.
            if(cancelTouch && !dismissingPopup) Main.handler.sendEmptyMessage(ActivityMain.CANCEL_TOUCH);
        }});
        popup = window;
        if(anchor != null) {
            // Moved up by as far as the measured content would run past the bottom of the window.
            content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            Rect padding = new Rect();
            window.getBackground().getPadding(padding);
            int[] at = new int[2];
            anchor.getLocationInWindow(at);
            // Anchor top 1700, anchor height 100, y 0, content 400 and padding 20 + 20 give a
            // bottom of 2240; with a 1920 window the popup moves up by 320.
            int bottom = at[1] + anchor.getHeight() + y + (height > 0 ? height : content.getMeasuredHeight() + padding.top + padding.bottom);
            // Math.max keeps the shift upward only; a popup that fits is not moved.
            window.showAsDropDown(anchor, x, y - Math.max(0, bottom - activity.getWindow().getDecorView().getHeight()));
        } else window.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.START, x, y);
    }

    public void dismissPopup() {
        if(popup == null) return;
        PopupWindow window = popup;
        // The field is cleared before dismiss, so the dismiss listener finds another window stored
        // and leaves the field alone.
        popup = null;
        // Kept true only for the duration of dismiss, which calls the dismiss listener.
        dismissingPopup = true;
        window.dismiss();
        dismissingPopup = false;
    }

    /**
     * Turns the camera reset button with the canvas, mirrored when the canvas is flipped.
     */
    public void updateCameraResetIcon() {
        if(cameraResetButton == null) return;
        cameraResetButton.setRotation(Camera.getRotationInDegrees());
        // A flipped canvas mirrors the icon horizontally; otherwise the scale returns to 1.
        cameraResetButton.setScaleX(Camera.isFlipped() ? -1f : 1f);
    }

    /**
     * True when the project holds as many layers as it can; the max layers dialog is then shown.
     */
    public boolean atMaxLayers(Activity activity) {
        if(PainterLib.atMaxLayers()) {
            Main.handler.sendEmptyMessage(ActivityMain.LAUNCH_MAX_LAYERS_DIALOG);
            return true;
        }
        return false;
    }

    /**
     * Docks or undocks the swatch bar. A docked bar is filled on the next update.
     */
    public void dockSwatch(boolean dock) {
        // The flag is stored even before bind, which applies it once the bar exists.
        showSwatch = dock;
        if(swatchBar == null) return;
        // Shown without animation, and kept hidden while the menu bars are hidden.
        showBar(swatchBar, dock && menuBarsShowing, false);
        if(dock) Main.handler.sendEmptyMessage(HandlerTags.UPDATE);
    }

    // ---------------------- Floating views ----------------------

    public View getFloatView(View key) {
        // Returns the frame added under key, or null when there is none.
        return floatViews.get(key);
    }

    /**
     * Adds view over the canvas in a frame with the given background, its top left corner at x,
     * y of the interface. A width or height of 0 wraps the view. A frame already added under key
     * is replaced.
     */
    public void addFloatView(Activity activity, View view, int x, int y, int width, int height, View key, Drawable background) {
        if(floatContainer == null) return;
        View old = floatViews.get(key);
        // The earlier frame is removed from the container and the map before the new one is added
        // under the same key.
        if(old != null) removeFloatView(old);
        FrameLayout frame = new FrameLayout(activity);
        frame.setBackground(background);
        frame.addView(view);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT,
                height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = x;
        // The margins place the frame's top left corner at x, y inside the float container.
        params.topMargin = y;
        floatContainer.addView(frame, params);
        floatViews.put(key, frame);
    }

    /**
     * Takes the frame, not its key, and drops every map entry that points at it.
     */
    public void removeFloatView(View frame) {
        if(floatContainer == null) return;
        floatContainer.removeView(frame);
        // Entries are removed through the iterator, which avoids a ConcurrentModificationException
        // during the loop.
        Iterator<Map.Entry<View, View>> it = floatViews.entrySet().iterator();
        while(it.hasNext()) {
            if(it.next().getValue() == frame) it.remove();
        }
    }

    /**
     * Drag events over the interface go to this listener while a floating view is dragged; null
     * stops them.
     */
    public void setDragFloatListener(View.OnDragListener listener) {
        if(floatContainer == null) return;
        floatContainer.setOnDragListener(listener);
    }

    /**
     * Follows a dragged floating view: the remove area is highlighted while the drag is over it.
     */
    public void updateFloatView(float x, float y) {
        if(floatRemove == null) return;
        // Called during a drag, so the highlight follows the pointer on and off the remove area.
        floatRemove.setColorFilter(inFloatRemove(x, y) ? ThemeManager.getHighlightColor() : ThemeManager.getIconColor());
    }

    /**
     * Whether x, y of the interface is over the shown remove area.
     */
    public boolean inFloatRemove(float x, float y) {
        if(floatRemove == null || floatRemove.getVisibility() != View.VISIBLE) return false;
        // The edges are inclusive and come from the remove view's position in its parent, so x, y
        // must be in that parent's coordinates; with left 0 and right 100, x = 100 still counts.
        return x >= floatRemove.getLeft() && x <= floatRemove.getRight()
                && y >= floatRemove.getTop() && y <= floatRemove.getBottom();
    }

    public void showFloatRemove() {
        if(floatRemove == null) return;
        // The tint is reset on each show, because a previous drag may have left it highlighted.
        floatRemove.setColorFilter(ThemeManager.getIconColor());
        floatRemove.setVisibility(View.VISIBLE);
    }

    public void hideFloatRemove() {
        if(floatRemove == null) return;
        floatRemove.setVisibility(View.GONE);
    }

    /**
     * A page of a tabbed panel: it inflates its content layout and binds it.
     */
    public static abstract class TabFragment extends Fragment {

        public abstract int getContentId();

        public abstract void bind(View view);

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflated against the container without attaching, as a fragment's view must be; bind
            // then runs every time the view is created.
            View view = inflater.inflate(getContentId(), container, false);
            bind(view);
            return view;
        }
    }
}
