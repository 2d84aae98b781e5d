/*
 * Builds the stroke texture page of the brush settings and keeps it in step with the engine.
 * getView inflates the layout and passes it to bindSettings, which wires every control. The
 * private helpers bindPercentSeek and bindToggleText cover the repeated slider and toggle-text
 * patterns, and showTexture redraws the image row whenever the custom texture changes. Each
 * control gets its listener before its starting value, so setting that value can fire the listener
 * and write the value, as the control holds it, back to PainterLib. Every change ends with
 * BrushSettingsDialog.updatePreview.
 */
package com.dalvetec.painter.brushes.settings;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.dalvetec.infinitestudio.ui.CustomSeekBar;
import com.dalvetec.infinitestudio.ui.SectionDrawable;
import com.dalvetec.infinitestudio.ui.ThemeManager;
import com.dalvetec.infinitestudio.ui.UIManager;
import com.dalvetec.painter.PainterLib;
import com.dalvetec.painter.R;
import com.dalvetec.painter.brushes.BrushSettingsDialog;

/**
 * Settings page for the stroke texture: the texture image, its colouring and inversion, how it
 * sits on the stroke (scale, depth, softness, angle, stretch, structure), what pressure, velocity
 * and tilt change, and its jitter. Like the other pages, each control reads its starting value
 * from PainterLib and writes changes straight back, then refreshes the dialog preview.
 */
public class TextureSettings extends BrushSettings {

    /**
     * @param updateTextureListener runs when the texture image is tapped, to pick a new texture
     */
    public TextureSettings(View.OnClickListener updateTextureListener) {
        // Kept for the texture container's click; when it is null, tapping the image does nothing.
        listener = updateTextureListener;
    }

    @Override
    public View getView(Activity activity) {
        // Inflated with no parent, so bindSettings wires a detached tree; the result is also kept
        // in the view field.
        view = activity.getLayoutInflater().inflate(R.layout.settings_brush_texture, null);
        bindSettings(activity, view);
        return view;
    }

    @Override
    public void bindSettings(final Activity activity, final View view) {
        view.findViewById(R.id.texture_source_section).setBackground(new SectionDrawable());
        view.findViewById(R.id.texture_settings_section).setBackground(new SectionDrawable());
        view.findViewById(R.id.texture_dynamics_section).setBackground(new SectionDrawable());
        view.findViewById(R.id.texture_jitter_section).setBackground(new SectionDrawable());

        //=================================================================================
        // texture image
        //=================================================================================

        final ImageView textureImage = (ImageView) view.findViewById(R.id.brush_texture_image);
        final TextView selectImageText = (TextView) view.findViewById(R.id.brush_texture_select_image_text);
        final ImageView removeButton = (ImageView) view.findViewById(R.id.brush_texture_remove);
        removeButton.setColorFilter(ThemeManager.getIconColor());
        // Sets the image, the remove button and the hint from the engine's current names before
        // any listener is attached.
        showTexture(activity, textureImage, selectImageText, removeButton);

        View textureContainer = view.findViewById(R.id.brush_texture_container);
        UIManager.setPressAction(textureContainer);
        textureContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(v);
            }
        });

        UIManager.setPressAction(removeButton);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a custom image the brush goes back to its own texture, if it has one.
                PainterLib.setBrushStrokeTextureCustomName("");
                // Redrawn after the custom name is cleared, so the image falls back to the brush's
                // resource texture or to none, the remove button hides and the select hint
                // returns.
                showTexture(activity, textureImage, selectImageText, removeButton);
                BrushSettingsDialog.updatePreview();
            }
        });

        final View colorizeTable = view.findViewById(R.id.texture_colorize_table);
        Switch colorTextureToggle = (Switch) view.findViewById(R.id.texture_source_colorize);
        colorTextureToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PainterLib.setBrushColorStrokeTexture(isChecked);
                colorizeTable.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                BrushSettingsDialog.updatePreview();
            }
        });
        // The listener is already attached, so when the stored value differs from the switch's
        // current state this call fires it: the same value is written back, the table's visibility
        // is set and the preview is refreshed.
        colorTextureToggle.setChecked(PainterLib.getBrushColorStrokeTexture());
        // Set here as well because setChecked fires no listener when the stored value already
        // matches the switch, and the table would then keep the visibility it has in the layout.
        colorizeTable.setVisibility(PainterLib.getBrushColorStrokeTexture() ? View.VISIBLE : View.GONE);

        // The colorize amount runs from 0 to 100 % and reaches the engine as 0 to 1.
        bindPercentSeek(activity, view, R.id.texture_colorize_seek, R.id.texture_colorize_seek_value, 100,
                PainterLib.getBrushStrokeTextureColorize(), new OnValue() {
                    public void set(float value) { PainterLib.setBrushStrokeTextureColorize(value); }
                });

        Switch invertToggle = (Switch) view.findViewById(R.id.texture_invert_toggle);
        invertToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PainterLib.setBrushTextureInvert(isChecked);
                BrushSettingsDialog.updatePreview();
            }
        });
        // Same order as the colorize switch: a state change caused here writes the stored value
        // back through the listener.
        invertToggle.setChecked(PainterLib.getBrushTextureInvert());

        bindSpinner(activity, view, R.id.texture_style_spinner, R.array.textureStyleArray, PainterLib.getBrushTextureStyle(), new OnPosition() {
            public void set(int position) { PainterLib.setBrushTextureStyle(position); }
        });

        //=================================================================================
        // placement
        //=================================================================================

        // Scale of the texture, from 1 % to 400 %.
        bindPercentSeek(activity, view, R.id.texture_scale_seek, R.id.texture_scale_seek_value, 400,
                PainterLib.getBrushTextureScale(), new OnValue() {
                    // Progress 0 gives 0 / 100 = 0, which Math.max raises to 0.01, so the engine
                    // never gets a zero scale; progress 400 gives 4.0.
                    public void set(float value) { PainterLib.setBrushTextureScale(Math.max(value, 0.01f)); }
                });

        Switch scaleWithSizeToggle = (Switch) view.findViewById(R.id.scale_size_texture_toggle);
        scaleWithSizeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PainterLib.setBrushTextureScaleWithSize(isChecked);
                BrushSettingsDialog.updatePreview();
            }
        });
        scaleWithSizeToggle.setChecked(PainterLib.getBrushTextureScaleWithSize());

        bindPercentSeek(activity, view, R.id.texture_depth_seek, R.id.texture_depth_seek_value, 100,
                PainterLib.getBrushTextureDepth(), new OnValue() {
                    public void set(float value) { PainterLib.setBrushTextureDepth(value); }
                });

        bindPercentSeek(activity, view, R.id.texture_softness_seek, R.id.texture_softness_seek_value, 100,
                PainterLib.getBrushTextureSoftness(), new OnValue() {
                    public void set(float value) { PainterLib.setBrushTextureSoftness(value); }
                });

        // The texture's angle, shown in degrees and kept in radians like the head's.
        final TextView angleValue = (TextView) view.findViewById(R.id.texture_angle_seek_value);
        CustomSeekBar angleSeek = (CustomSeekBar) view.findViewById(R.id.texture_angle_seek);
        // One step per whole degree, from 0 to 360.
        angleSeek.setMax(360);
        UIManager.setSliderControl(activity, angleSeek, null, new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is in degrees and the engine takes radians, so 90 becomes about 1.5708.
                PainterLib.setBrushTextureAngle((float) Math.toRadians(progress));
                angleValue.setText(progress + "\u00b0");
                BrushSettingsDialog.updatePreview();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The stored radians become whole degrees: 0.5 rad is about 28.65°, which rounds to 29.
        // When this changes the progress, the listener writes 29° back in radians, so the fraction
        // is dropped.
        angleSeek.setProgress((int) Math.round(Math.toDegrees(PainterLib.getBrushTextureAngle())));

        bindPercentSeek(activity, view, R.id.texture_stretch_seek, R.id.texture_stretch_seek_value, 100,
                PainterLib.getBrushTextureStretch(), new OnValue() {
                    public void set(float value) { PainterLib.setBrushTextureStretch(value); }
                });

        bindPercentSeek(activity, view, R.id.texture_structure_seek, R.id.texture_structure_seek_value, 100,
                PainterLib.getBrushTextureStructure(), new OnValue() {
                    public void set(float value) { PainterLib.setBrushTextureStructure(value); }
                });

        //=================================================================================
        // dynamics: what pressure, velocity and tilt change
        //=================================================================================

        bindToggleText(view, R.id.pressure_effects_texture_depth_text, PainterLib.getBrushPressureEffectsTextureDepth(), new OnToggle() {
            // Flips the engine's flag, then reads it back, so the state returned is whatever the
            // engine holds after the set.
            public boolean toggle() {
                PainterLib.setBrushPressureEffectsTextureDepth(!PainterLib.getBrushPressureEffectsTextureDepth());
                return PainterLib.getBrushPressureEffectsTextureDepth();
            }
        });
        bindToggleText(view, R.id.velocity_effects_texture_depth_text, PainterLib.getBrushVelocityEffectsTextureDepth(), new OnToggle() {
            public boolean toggle() {
                PainterLib.setBrushVelocityEffectsTextureDepth(!PainterLib.getBrushVelocityEffectsTextureDepth());
                return PainterLib.getBrushVelocityEffectsTextureDepth();
            }
        });
        bindToggleText(view, R.id.tilt_effects_texture_depth_text, PainterLib.getBrushTiltEffectsTextureDepth(), new OnToggle() {
            public boolean toggle() {
                PainterLib.setBrushTiltEffectsTextureDepth(!PainterLib.getBrushTiltEffectsTextureDepth());
                return PainterLib.getBrushTiltEffectsTextureDepth();
            }
        });

        //=================================================================================
        // jitter: random change from stamp to stamp
        //=================================================================================

        bindPercentSeek(activity, view, R.id.jitter_texture_scale_seek, R.id.jitter_texture_scale_value, 100,
                PainterLib.getBrushJitterTextureScale(), new OnValue() {
                    public void set(float value) { PainterLib.setBrushJitterTextureScale(value); }
                });
        bindPercentSeek(activity, view, R.id.jitter_texture_position_seek, R.id.jitter_texture_position_value, 100,
                PainterLib.getBrushJitterTexturePosition(), new OnValue() {
                    public void set(float value) { PainterLib.setBrushJitterTexturePosition(value); }
                });
    }

    /**
     * Shows the custom texture image, or the brush's own texture; the remove button only for a
     * custom one, the "select image" hint only without one.
     */
    private void showTexture(Activity activity, ImageView image, TextView selectText, View remove) {
        // A non-empty custom name takes precedence over the brush's resource texture; either name
        // may be null.
        String customName = PainterLib.getBrushStrokeTextureCustomName();
        String resourceName = PainterLib.getBrushStrokeTextureResourceName();
        boolean custom = customName != null && customName.length() > 0;
        Bitmap bitmap = null;
        if (custom) {
            // The custom name is a file path. decodeFile returns null for a file it cannot read or
            // decode, which leaves the image empty.
            bitmap = BitmapFactory.decodeFile(customName);
        } else if (resourceName != null && resourceName.length() > 0) {
            // The resource name is looked up among this package's drawables. getIdentifier returns
            // 0 when there is no such drawable, and then nothing is decoded.
            int id = activity.getResources().getIdentifier(resourceName, "drawable", activity.getPackageName());
            if (id != 0) bitmap = BitmapFactory.decodeResource(activity.getResources(), id);
        }
        // A null bitmap clears the image.
        image.setImageBitmap(bitmap);
        // Visibility depends only on whether a custom name is set, not on whether that file
        // decoded.
        remove.setVisibility(custom ? View.VISIBLE : View.GONE);
        selectText.setVisibility(custom ? View.GONE : View.VISIBLE);
    }

    /**
     * Receives a slider's progress divided by 100, so 250 arrives as 2.5.
     */
    private interface OnValue {
        void set(float value);
    }

    private interface OnToggle {
        /** Flips the setting and returns its new state. */
        boolean toggle();
    }

    /**
     * A slider from 0 to max showing percent, writing progress / 100 to the engine.
     */
    private static void bindPercentSeek(Activity activity, View view, int seekId, int valueId, int max, float value, final OnValue onValue) {
        final TextView valueText = (TextView) view.findViewById(valueId);
        CustomSeekBar seek = (CustomSeekBar) view.findViewById(seekId);
        seek.setMax(max);
        UIManager.setSliderControl(activity, seek, null, new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 35 reaches the engine as 0.35 and shows as 35% on the label.
                onValue.set(progress / 100f);
                valueText.setText(progress + "%");
                BrushSettingsDialog.updatePreview();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The listener is already attached, so when this moves the progress the value is written
        // back rounded to hundredths: a stored 0.337 becomes progress 34 and then 0.34 in the
        // engine. The SeekBar also keeps the progress within 0 to max.
        seek.setProgress(Math.round(value * 100f));
        // Set directly because setProgress fires no listener when the progress does not change,
        // and the label would otherwise keep its layout text.
        valueText.setText(Math.round(value * 100f) + "%");
    }

    /**
     * A text that toggles a dynamics setting, drawn in the highlight colour while it is on.
     */
    private static void bindToggleText(View view, int textId, boolean on, final OnToggle onToggle) {
        final TextView text = (TextView) view.findViewById(textId);
        // The starting colour comes from the value that was read when the page was bound.
        text.setTextColor(on ? ThemeManager.getHighlightColor() : ThemeManager.getIconColor());
        UIManager.setPressAction(text);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Later colours follow the state that toggle returns, not the on parameter
                // captured at bind time.
                boolean on = onToggle.toggle();
                text.setTextColor(on ? ThemeManager.getHighlightColor() : ThemeManager.getIconColor());
                BrushSettingsDialog.updatePreview();
            }
        });
    }
}
