/*
 * Builds the brush-head page of the brush settings dialog and wires every control to a PainterLib
 * getter and setter pair. Most sliders go through bindPercentSeek and the dynamics toggles through
 * bindToggleText, with small callback interfaces carrying the setter; spinners use the inherited
 * bindSpinner. Every change is written at once and followed by BrushSettingsDialog.updatePreview,
 * so there is no apply step and no local copy of the settings. getView inflates the layout and
 * binds it; bindSettings can also be run on a view that is already inflated.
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
 * Settings page for the brush head: the head image, how stamps of it are laid along the stroke
 * (spacing, rotation, angle, depth, structure), what pressure, velocity and tilt change, and the
 * per-stamp jitter. Like the other pages, each control reads its starting value from PainterLib
 * and writes changes straight back, then refreshes the dialog preview.
 */
public class HeadSettings extends BrushSettings {

    /**
     * @param updateHeadListener runs when the head image is tapped, to pick a new head
     */
    public HeadSettings(View.OnClickListener updateHeadListener) {
        // Stored in the inherited listener field; a head-container click only forwards to it, so
        // with a null listener tapping the head does nothing.
        listener = updateHeadListener;
    }

    @Override
    public View getView(Activity activity) {
        // Inflated without a parent, so layout params on the layout's root are not applied until
        // the dialog adds the view.
        view = activity.getLayoutInflater().inflate(R.layout.settings_brush_head, null);
        bindSettings(activity, view);
        return view;
    }

    @Override
    public void bindSettings(final Activity activity, final View view) {
        view.findViewById(R.id.head_source_section).setBackground(new SectionDrawable());
        view.findViewById(R.id.head_settings_section).setBackground(new SectionDrawable());
        view.findViewById(R.id.head_dynamics_section).setBackground(new SectionDrawable());
        view.findViewById(R.id.head_jitter_section).setBackground(new SectionDrawable());

        //=================================================================================
        // head image
        //=================================================================================

        final ImageView headImage = (ImageView) view.findViewById(R.id.brush_head_image);
        final TextView selectImageText = (TextView) view.findViewById(R.id.brush_head_select_image_text);
        final ImageView removeButton = (ImageView) view.findViewById(R.id.brush_head_remove);
        removeButton.setColorFilter(ThemeManager.getIconColor());
        // The current head is shown before the buttons are wired, so the page opens with the right
        // image and button visibility.
        showHead(activity, headImage, selectImageText, removeButton);

        View headContainer = view.findViewById(R.id.brush_head_container);
        UIManager.setPressAction(headContainer);
        headContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking the new head is left to the outside listener; nothing on this page
                // redraws the head after a pick.
                if (listener != null) listener.onClick(v);
            }
        });

        UIManager.setPressAction(removeButton);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a custom image the brush goes back to its own head.
                PainterLib.setBrushHeadCustomName("");
                // Redraws at once, so the remove button hides and the select hint returns.
                showHead(activity, headImage, selectImageText, removeButton);
                BrushSettingsDialog.updatePreview();
            }
        });

        // The colorize slider block is visible only while colorizing the head is on.
        final View colorizeTable = view.findViewById(R.id.head_colorize_table);
        Switch colorHeadToggle = (Switch) view.findViewById(R.id.head_source_colorize);
        // The listener is set before setChecked, so restoring a true state runs it, writing the
        // same value back and refreshing the preview.
        colorHeadToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PainterLib.setBrushColorHead(isChecked);
                colorizeTable.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                BrushSettingsDialog.updatePreview();
            }
        });
        colorHeadToggle.setChecked(PainterLib.getBrushColorHead());
        // Set directly as well, because setChecked fires no change event when the stored state
        // equals the switch's initial state, and the listener would then never set the visibility.
        colorizeTable.setVisibility(PainterLib.getBrushColorHead() ? View.VISIBLE : View.GONE);

        // Colorize strength runs from 0 to 100 %, stored as 0 to 1.
        bindPercentSeek(activity, view, R.id.colorize_seek, R.id.colorize_seek_value, 100,
                PainterLib.getBrushHeadColorize(), new OnValue() {
                    public void set(float value) { PainterLib.setBrushHeadColorize(value); }
                });

        // Spinner positions are written as the engine's style and format indices, so the order of
        // entries in headStyleArray and conversionFormatArray has to match what PainterLib
        // expects.
        bindSpinner(activity, view, R.id.head_style_spinner, R.array.headStyleArray, PainterLib.getBrushHeadStyle(), new OnPosition() {
            public void set(int position) { PainterLib.setBrushHeadStyle(position); }
        });
        bindSpinner(activity, view, R.id.conversion_format_spinner, R.array.conversionFormatArray, PainterLib.getBrushHeadConversionFormat(), new OnPosition() {
            public void set(int position) { PainterLib.setBrushHeadConversionFormat(position); }
        });

        //=================================================================================
        // stamps
        //=================================================================================

        // Spacing is the gap between stamps as a share of the brush size, from 1 % to 200 %.
        bindPercentSeek(activity, view, R.id.spacing_seek, R.id.spacing_seek_value, 200,
                PainterLib.getBrushSpacing(), new OnValue() {
                    // A slider at 0 would store zero spacing; the clamp stores 0.01 instead, while
                    // the label still reads 0%.
                    public void set(float value) { PainterLib.setBrushSpacing(Math.max(value, 0.01f)); }
                });

        // How far the head turns with the stroke's direction.
        bindPercentSeek(activity, view, R.id.rotation_seek, R.id.rotation_seek_value, 100,
                PainterLib.getBrushRotation(), new OnValue() {
                    public void set(float value) { PainterLib.setBrushRotation(value); }
                });

        // The head's own angle, shown in degrees and kept in radians.
        final TextView angleValue = (TextView) view.findViewById(R.id.angle_seek_value);
        CustomSeekBar angleSeek = (CustomSeekBar) view.findViewById(R.id.angle_seek);
        // Whole degrees from 0 to 360; both ends give the same angle.
        angleSeek.setMax(360);
        UIManager.setSliderControl(activity, angleSeek, null, new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The engine keeps radians: 90 on the slider stores about 1.5708.
                PainterLib.setBrushAngle((float) Math.toRadians(progress));
                angleValue.setText(progress + "\u00b0");
                BrushSettingsDialog.updatePreview();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // A stored angle is rounded to the nearest degree when the page opens; if that changes the
        // progress, the listener writes the rounded value back to the engine.
        angleSeek.setProgress((int) Math.round(Math.toDegrees(PainterLib.getBrushAngle())));

        Switch trajectoryToggle = (Switch) view.findViewById(R.id.initial_angle_toggle);
        trajectoryToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PainterLib.setBrushUseTrajectory(isChecked);
                BrushSettingsDialog.updatePreview();
            }
        });
        // Set after the listener, as with the colorize switch, so restoring the state goes through
        // it.
        trajectoryToggle.setChecked(PainterLib.getBrushUseTrajectory());

        // Head depth and structure both run from 0 to 100 %, stored as 0 to 1.
        bindPercentSeek(activity, view, R.id.head_depth_seek, R.id.head_depth_seek_value, 100,
                PainterLib.getBrushHeadDepth(), new OnValue() {
                    public void set(float value) { PainterLib.setBrushHeadDepth(value); }
                });

        bindPercentSeek(activity, view, R.id.structure_seek, R.id.structure_seek_value, 100,
                PainterLib.getBrushStructure(), new OnValue() {
                    public void set(float value) { PainterLib.setBrushStructure(value); }
                });

        //=================================================================================
        // dynamics: what pressure, velocity and tilt change
        //=================================================================================

        bindToggleText(view, R.id.pressure_effects_depth_text, PainterLib.getBrushPressureEffectsHeadDepth(), new OnToggle() {
            // Reads the engine's value at click time and returns what it holds after the write, so
            // the colour follows the engine rather than a flag kept on this page.
            public boolean toggle() {
                PainterLib.setBrushPressureEffectsHeadDepth(!PainterLib.getBrushPressureEffectsHeadDepth());
                return PainterLib.getBrushPressureEffectsHeadDepth();
            }
        });
        bindToggleText(view, R.id.velocity_effects_depth_text, PainterLib.getBrushVelocityEffectsHeadDepth(), new OnToggle() {
            public boolean toggle() {
                PainterLib.setBrushVelocityEffectsHeadDepth(!PainterLib.getBrushVelocityEffectsHeadDepth());
                return PainterLib.getBrushVelocityEffectsHeadDepth();
            }
        });
        bindToggleText(view, R.id.tilt_effects_depth_text, PainterLib.getBrushTiltEffectsHeadDepth(), new OnToggle() {
            public boolean toggle() {
                PainterLib.setBrushTiltEffectsHeadDepth(!PainterLib.getBrushTiltEffectsHeadDepth());
                return PainterLib.getBrushTiltEffectsHeadDepth();
            }
        });
        // The next three flip whether pressure, velocity and tilt change the scatter, in the same
        // way as the depth toggles above.
        bindToggleText(view, R.id.pressure_effects_scatter_text, PainterLib.getBrushPressureEffectsScatter(), new OnToggle() {
            public boolean toggle() {
                PainterLib.setBrushPressureEffectsScatter(!PainterLib.getBrushPressureEffectsScatter());
                return PainterLib.getBrushPressureEffectsScatter();
            }
        });
        bindToggleText(view, R.id.velocity_effects_scatter_text, PainterLib.getBrushVelocityEffectsScatter(), new OnToggle() {
            public boolean toggle() {
                PainterLib.setBrushVelocityEffectsScatter(!PainterLib.getBrushVelocityEffectsScatter());
                return PainterLib.getBrushVelocityEffectsScatter();
            }
        });
        bindToggleText(view, R.id.tilt_effects_scatter_text, PainterLib.getBrushTiltEffectsScatter(), new OnToggle() {
            public boolean toggle() {
                PainterLib.setBrushTiltEffectsScatter(!PainterLib.getBrushTiltEffectsScatter());
                return PainterLib.getBrushTiltEffectsScatter();
            }
        });

        //=================================================================================
        // jitter: random change from stamp to stamp
        //=================================================================================

        bindPercentSeek(activity, view, R.id.jitter_step_angle_seek, R.id.jitter_step_angle_value, 100,
                PainterLib.getBrushJitterAngle(), new OnValue() {
                    // Jitter amounts run from 0 to 100 %, stored as 0 to 1, like the other percent
                    // sliders.
                    public void set(float value) { PainterLib.setBrushJitterAngle(value); }
                });
        bindPercentSeek(activity, view, R.id.jitter_step_scatter_seek, R.id.jitter_step_scatter_value, 100,
                PainterLib.getBrushJitterScatter(), new OnValue() {
                    public void set(float value) { PainterLib.setBrushJitterScatter(value); }
                });
        bindPercentSeek(activity, view, R.id.jitter_step_flow_seek, R.id.jitter_step_flow_value, 100,
                PainterLib.getBrushJitterFlow(), new OnValue() {
                    public void set(float value) { PainterLib.setBrushJitterFlow(value); }
                });
    }

    /**
     * Shows the custom head image, or the brush's own head; the remove button only for a custom
     * one, the "select image" hint only without one.
     */
    private void showHead(Activity activity, ImageView image, TextView selectText, View remove) {
        String customName = PainterLib.getBrushHeadCustomName();
        String resourceName = PainterLib.getBrushHeadResourceName();
        // An empty custom name counts as no custom head, which is exactly what the remove button
        // sets.
        boolean custom = customName != null && customName.length() > 0;
        Bitmap bitmap = null;
        if (custom) {
            // The custom name is used as a file path and decoded from disk; a missing or
            // unreadable file yields null, so the default circle is shown while the remove button
            // still appears.
            bitmap = BitmapFactory.decodeFile(customName);
        } else if (resourceName != null && resourceName.length() > 0) {
            // The brush's own head is looked up by drawable name at run time; getIdentifier
            // returns 0 for an unknown name, which also falls back to the default circle.
            int id = activity.getResources().getIdentifier(resourceName, "drawable", activity.getPackageName());
            if (id != 0) bitmap = BitmapFactory.decodeResource(activity.getResources(), id);
        }
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        } else {
            image.setImageResource(R.drawable.head_default_circle);
        }
        remove.setVisibility(custom ? View.VISIBLE : View.GONE);
        selectText.setVisibility(custom ? View.GONE : View.VISIBLE);
    }

    /**
     * Carries the PainterLib setter for one percent slider.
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
        // max is the top percent: 100 gives values from 0 to 1, 200 (spacing) from 0 to 2.
        seek.setMax(max);
        UIManager.setSliderControl(activity, seek, null, new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // progress / 100 turns 37 into 0.37; every change, by the user or by code, writes
                // to the engine and refreshes the preview.
                onValue.set(progress / 100f);
                valueText.setText(progress + "%");
                BrushSettingsDialog.updatePreview();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // A stored 0.375 rounds to 38, and when that differs from the bar's current progress the
        // listener writes 0.38 back; the label is also set directly because setProgress with an
        // unchanged value fires no change event.
        seek.setProgress(Math.round(value * 100f));
        valueText.setText(Math.round(value * 100f) + "%");
    }

    /**
     * A text that toggles a dynamics setting, drawn in the highlight colour while it is on.
     */
    private static void bindToggleText(View view, int textId, boolean on, final OnToggle onToggle) {
        final TextView text = (TextView) view.findViewById(textId);
        // At bind time the colour comes from the value passed in; after each click it comes from
        // what toggle returns.
        text.setTextColor(on ? ThemeManager.getHighlightColor() : ThemeManager.getIconColor());
        UIManager.setPressAction(text);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean on = onToggle.toggle();
                text.setTextColor(on ? ThemeManager.getHighlightColor() : ThemeManager.getIconColor());
                BrushSettingsDialog.updatePreview();
            }
        });
    }
}
