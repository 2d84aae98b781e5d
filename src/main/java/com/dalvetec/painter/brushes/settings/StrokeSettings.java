/*
 * Builds and wires the stroke page of the brush settings dialog. getView inflates the layout and
 * hands it to bindSettings, which finds each control, attaches its listener and then moves the
 * control to the current brush state read from PainterLib. Sliders and toggles write their values
 * back to PainterLib on change and then ask BrushSettingsDialog to refresh its preview, so
 * PainterLib holds the shared brush state and the views keep no copy of it. Each slider converts
 * between integer progress and the library's float value with its own mapping. The blend mode
 * spinner translates between list positions and native ids in both directions. Each profile label
 * switches a dynamics profile on or off, and the matching ProfileView opens an editor only while
 * that profile is on.
 */
package com.dalvetec.painter.brushes.settings;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.infinitestudio.ui.CustomSeekBar;
import com.dalvetec.infinitestudio.ui.SectionDrawable;
import com.dalvetec.infinitestudio.ui.SpinnerIconAdapter;
import com.dalvetec.infinitestudio.ui.ThemeManager;
import com.dalvetec.infinitestudio.ui.UI;
import com.dalvetec.infinitestudio.ui.UIManager;
import com.dalvetec.painter.PainterLib;
import com.dalvetec.painter.R;
import com.dalvetec.painter.brushes.BrushSettingsDialog;
import com.dalvetec.painter.ui.ProfileView;

/**
 * Keeps no fields of its own; it relies on the view field and editProfile inherited from
 * BrushSettings.
 */
public class StrokeSettings extends BrushSettings {

    @Override
    public View getView(final Activity activity) {
        // Inflated with no parent; the root goes into the inherited view field and is then filled
        // in by bindSettings, which can also be called on its own for a view that was inflated
        // elsewhere.
        view = activity.getLayoutInflater().inflate(R.layout.settings_brush_stroke, null);
        bindSettings(activity, view);
        return view;
    }

    /**
     * For each control the listener is attached first and the starting value from PainterLib is
     * applied afterwards. Each of the four section containers gets its own SectionDrawable
     * instance instead of sharing one drawable.
     */
    @Override
    public void bindSettings(final Activity activity, final View view) {
        ((View) view.findViewById(R.id.stroke_settings_section)).setBackground(new SectionDrawable());
        ((View) view.findViewById(R.id.stroke_dynamics_section)).setBackground(new SectionDrawable());
        ((View) view.findViewById(R.id.stroke_jitter_section)).setBackground(new SectionDrawable());
        ((View) view.findViewById(R.id.stroke_profiles_section)).setBackground(new SectionDrawable());


        final TextView sizeSeekVal = ((TextView) view.findViewById(R.id.stroke_size_seek_value));
        CustomSeekBar sizeSeek = ((CustomSeekBar) view.findViewById(R.id.stroke_size_seek));
        // Progress runs 0..100 and is squared into the brush size value, so progress 50 gives
        // 0.5^2*100 = 25 and progress 10 gives 1.
        sizeSeek.setMax(100);
        UIManager.setSliderControl(activity, sizeSeek, new UI.OnDisplayProgressValue() {
            @Override
            public String getDisplayValue(float progress) {
                // The progress argument is ignored; the text comes from the pixel size PainterLib
                // reports, with one decimal under 10 (9.46 shows "9.5") and a truncated integer
                // otherwise (12.8 shows "12").
                float size = PainterLib.getBrushPixelSize();
                if (size < 10) {
                    return "" + String.format("%.1f", size);
                } else {
                    return "" + String.format("%d", (int) size);
                }
            }
        }, new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Quadratic mapping gives finer control over small sizes
                PainterLib.setBrushSize((float) (Math.pow(progress / 100f, 2) * 100));
                // The size is read back after it is set, so the label shows the pixel size
                // PainterLib derived rather than the slider's 0..100 value.
                float size = PainterLib.getBrushPixelSize();
                if (size < 10) {
                    sizeSeekVal.setText("" + String.format("%.1f px", size));
                } else {
                    sizeSeekVal.setText("" + String.format("%d", (int) size));
                }
                BrushSettingsDialog.updatePreview();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Inverse of the squaring above: a size value of 25 gives sqrt(0.25)*100 = 50. The int
        // cast truncates, so a size of 30 gives 54.77 and the bar sits at 54.
        sizeSeek.setProgress((int) (Math.pow(PainterLib.getBrushSize() / 100f, .5) * 100f));

        final TextView opacitySeekVal = ((TextView) view.findViewById(R.id.stroke_opacity_seek_value));
        CustomSeekBar opacitySeek = ((CustomSeekBar) view.findViewById(R.id.stroke_opacity_seek));
        opacitySeek.setMax(100);
        UIManager.setSliderControl(activity, opacitySeek, null, new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 is not stored. The bar is pushed to 1 instead, so the smallest
                // opacity this slider can write is 0.01.
                if (progress == 0) {
                    seekBar.setProgress(1);
                } else {
                    PainterLib.setBrushOpacity(progress / 100f);
                    opacitySeekVal.setText("" + progress);
                    BrushSettingsDialog.updatePreview();
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Opacity 0..1 maps straight to progress; 0.35 gives 35, and the cast truncates 0.349 to
        // 34.
        opacitySeek.setProgress((int) (PainterLib.getBrushOpacity() * 100f));

        final TextView sizeRangeSeekVal = ((TextView) view.findViewById(R.id.stroke_size_range_seek_value));
        final CustomSeekBar sizeRangeSeek = ((CustomSeekBar) view.findViewById(R.id.stroke_size_range_seek));
        // With a maximum of 300 the stored max size ranges over 0..3.0. The label shows the raw
        // progress as a percent, so progress 150 stores 1.5 and reads "150%".
        sizeRangeSeek.setMax(300);
        UIManager.setSliderControl(activity, sizeRangeSeek,
                new UI.OnDisplayProgressValue() {
                    @Override
                    public String getDisplayValue(float progress) {
                        // The value passed here is treated as a fraction of the bar and scaled by
                        // its maximum, so 0.5 displays "150".
                        return "" + (int) (progress * sizeRangeSeek.getMax());
                    }
                },
                new SeekBar.OnSeekBarChangeListener() {
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        PainterLib.setBrushMaxSize(progress / 100f);
                        sizeRangeSeekVal.setText(progress + "%");
                        BrushSettingsDialog.updatePreview();
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
        sizeRangeSeek.setProgress((int) (PainterLib.getBrushMaxSize() * 100f));

        final TextView lazySeekVal = ((TextView) view.findViewById(R.id.stroke_lazy_seek_value));
        CustomSeekBar lazySeek = ((CustomSeekBar) view.findViewById(R.id.stroke_lazy_seek));
        // This bar gets no setMax call here, so its range comes from the layout or the bar's own
        // default; the stored value is always progress / 100.
        UIManager.setSliderControl(activity, lazySeek, null, new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 40 stores 0.4 and shows "40%".
                PainterLib.setBrushLazyStroke(progress / 100f);
                lazySeekVal.setText(progress + "%");
                BrushSettingsDialog.updatePreview();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        lazySeek.setProgress((int) (PainterLib.getBrushLazyStroke() * 100f));

        final TextView adhesionSeekVal = ((TextView) view.findViewById(R.id.stroke_adhesion_seek_value));
        CustomSeekBar adhesionSeek = ((CustomSeekBar) view.findViewById(R.id.stroke_adhesion_seek));
        UIManager.setSliderControl(activity, adhesionSeek, null, new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same mapping as the lazy stroke bar: progress 70 stores 0.7 and shows "70%".
                PainterLib.setBrushAdhesion(progress / 100f);
                adhesionSeekVal.setText(progress + "%");
                BrushSettingsDialog.updatePreview();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        adhesionSeek.setProgress((int) (PainterLib.getBrushAdhesion() * 100f));

        Spinner spinner = (Spinner) view.findViewById(R.id.blendmodes_spinner);
        // The entries of blendModesArray fill the list in order, so an array position is the
        // position the two switches below translate; reordering the array requires changing both
        // switches.
        SpinnerIconAdapter adapter = new SpinnerIconAdapter(activity, activity.getResources().getStringArray(R.array.blendModesArray));
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View spinnerView,
                                       int position, long id) {
                // Spinner order differs from the native blend mode ids
                int blendmode = 0;
                // Positions 1..10 send ids 2..11, position 11 sends id 1, position 12 sends 12,
                // positions 13..20 send 14..21 and positions 21..24 send 25..28. Ids 13 and 22..24
                // are never produced, and any position outside 0..24 leaves blendmode at 0.
                switch (position) {
                    case 0:
                        blendmode = 0;
                        break;
                    case 1:
                        blendmode = 2;
                        break;
                    case 2:
                        blendmode = 3;
                        break;
                    case 3:
                        blendmode = 4;
                        break;
                    case 4:
                        blendmode = 5;
                        break;
                    case 5:
                        blendmode = 6;
                        break;
                    case 6:
                        blendmode = 7;
                        break;
                    case 7:
                        blendmode = 8;
                        break;
                    case 8:
                        blendmode = 9;
                        break;
                    case 9:
                        blendmode = 10;
                        break;
                    case 10:
                        blendmode = 11;
                        break;
                    case 11:
                        blendmode = 1;
                        break;
                    case 12:
                        blendmode = 12;
                        break;
                    case 13:
                        blendmode = 14;
                        break;
                    case 14:
                        blendmode = 15;
                        break;
                    case 15:
                        blendmode = 16;
                        break;
                    case 16:
                        blendmode = 17;
                        break;
                    case 17:
                        blendmode = 18;
                        break;
                    case 18:
                        blendmode = 19;
                        break;
                    case 19:
                        blendmode = 20;
                        break;
                    case 20:
                        blendmode = 21;
                        break;
                    case 21:
                        blendmode = 25;
                        break;
                    case 22:
                        blendmode = 26;
                        break;
                    case 23:
                        blendmode = 27;
                        break;
                    case 24:
                        blendmode = 28;
                        break;
                }
                PainterLib.setBrushBlendmode(blendmode);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        int selection = 0;
        // Reverse of the position-to-id switch above, so an id of 1 selects position 11. Any id
        // not listed leaves selection at 0, the first entry. Both switches have to be changed
        // together when a mode is added.
        switch (PainterLib.getBrushBlendmode()) {
            case 0:
                selection = 0;
                break;
            case 2:
                selection = 1;
                break;
            case 3:
                selection = 2;
                break;
            case 4:
                selection = 3;
                break;
            case 5:
                selection = 4;
                break;
            case 6:
                selection = 5;
                break;
            case 7:
                selection = 6;
                break;
            case 8:
                selection = 7;
                break;
            case 9:
                selection = 8;
                break;
            case 10:
                selection = 9;
                break;
            case 11:
                selection = 10;
                break;
            case 1:
                selection = 11;
                break;
            case 12:
                selection = 12;
                break;
            case 14:
                selection = 13;
                break;
            case 15:
                selection = 14;
                break;
            case 16:
                selection = 15;
                break;
            case 17:
                selection = 16;
                break;
            case 18:
                selection = 17;
                break;
            case 19:
                selection = 18;
                break;
            case 20:
                selection = 19;
                break;
            case 21:
                selection = 20;
                break;
            case 25:
                selection = 21;
                break;
            case 26:
                selection = 22;
                break;
            case 27:
                selection = 23;
                break;
            case 28:
                selection = 24;
                break;
        }
        // Applied after the item listener is attached.
        spinner.setSelection(selection);


        // The highlight color is read once here and captured by the click listeners below. The
        // icon color, by contrast, is fetched from ThemeManager on each click.
        int highlight = ThemeManager.getHighlightColor();

        final ProfileView sizeProfile = ((ProfileView) view.findViewById(R.id.size_profile_view));
        final ProfileView flowProfile = ((ProfileView) view.findViewById(R.id.flow_profile_view));

        final TextView sizeProfileText = ((TextView) view.findViewById(R.id.size_profile_text));
        UIManager.setPressAction(sizeProfileText);
        sizeProfileText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped by writing the negation of its current value, then read
                // again, so the label color and the profile alpha follow what PainterLib actually
                // stored.
                PainterLib.setBrushUseSizeProfile(!PainterLib.getBrushHasSizeProfile());
                if (!PainterLib.getBrushHasSizeProfile()) {
                    sizeProfileText.setTextColor(ThemeManager.getIconColor());
                    // A disabled profile is dimmed to 20% alpha but stays clickable; its own click
                    // listener checks the flag before opening the editor.
                    sizeProfile.setAlpha(.2f);
                } else {
                    sizeProfileText.setTextColor(highlight);
                    sizeProfile.setAlpha(1f);
                }
                BrushSettingsDialog.updatePreview();
            }
        });
        // Same state-to-style rule as in the click handler, applied once so the controls match the
        // brush before any click.
        if (!PainterLib.getBrushHasSizeProfile()) {
            sizeProfileText.setTextColor(ThemeManager.getIconColor());
            sizeProfile.setAlpha(.2f);
        } else {
            sizeProfileText.setTextColor(highlight);
            sizeProfile.setAlpha(1f);
        }

        final TextView flowProfileText = ((TextView) view.findViewById(R.id.flow_profile_text));
        UIManager.setPressAction(flowProfileText);
        flowProfileText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PainterLib.setBrushUseFlowProfile(!PainterLib.getBrushHasFlowProfile());
                if (!PainterLib.getBrushHasFlowProfile()) {
                    flowProfileText.setTextColor(ThemeManager.getIconColor());
                    flowProfile.setAlpha(.2f);
                } else {
                    flowProfileText.setTextColor(highlight);
                    flowProfile.setAlpha(1f);
                }
                BrushSettingsDialog.updatePreview();
            }
        });
        if (!PainterLib.getBrushHasFlowProfile()) {
            flowProfileText.setTextColor(ThemeManager.getIconColor());
            flowProfile.setAlpha(.2f);
        } else {
            flowProfileText.setTextColor(highlight);
            flowProfile.setAlpha(1f);
        }

        UIManager.setPressAction(sizeProfile);
        sizeProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the editor only while the size profile is on. The id 12 passed here must
                // equal the one given to setProfileID just below.
                if (PainterLib.getBrushHasSizeProfile())
                    editProfile(activity, v, 12, Strings.get(R.string.size));
            }
        });
        // Ties this view to profile 12, the same id used by its editor call above.
        sizeProfile.setProfileID(12);

        UIManager.setPressAction(flowProfile);
        flowProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule for the flow profile; the id 13 here and in setProfileID must match.
                if (PainterLib.getBrushHasFlowProfile())
                    editProfile(activity, v, 13, Strings.get(R.string.flow));
            }
        });
        flowProfile.setProfileID(13);

        // Pressure, velocity and tilt effects on size repeat the toggle pattern above: the label
        // flips the flag and restyles, and the view edits only while the flag is on. The profile
        // ids are 0, 3 and 6 respectively.
        final ProfileView pressureSizeProfile = ((ProfileView) view.findViewById(R.id.pressure_effects_size_view));
        final TextView pressureEffectsSizeText = ((TextView) view.findViewById(R.id.pressure_effects_size_text));
        UIManager.setPressAction(pressureEffectsSizeText);
        pressureEffectsSizeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read, negate and write back, then read again to choose the label color and the
                // profile alpha.
                PainterLib.setBrushPressureEffectsSize(!PainterLib.getBrushPressureEffectsSize());
                if (!PainterLib.getBrushPressureEffectsSize()) {
                    pressureEffectsSizeText.setTextColor(ThemeManager.getIconColor());
                    pressureSizeProfile.setAlpha(.2f);
                } else {
                    pressureEffectsSizeText.setTextColor(highlight);
                    pressureSizeProfile.setAlpha(1f);
                }
                BrushSettingsDialog.updatePreview();
            }
        });
        if (!PainterLib.getBrushPressureEffectsSize()) {
            pressureEffectsSizeText.setTextColor(ThemeManager.getIconColor());
            pressureSizeProfile.setAlpha(.2f);
        } else {
            pressureEffectsSizeText.setTextColor(highlight);
            pressureSizeProfile.setAlpha(1f);
        }

        UIManager.setPressAction(pressureSizeProfile);
        pressureSizeProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor title joins the pressure and size strings with " - ", and profile id
                // 0 matches setProfileID below.
                if (PainterLib.getBrushPressureEffectsSize())
                    editProfile(activity, v, 0, Strings.get(R.string.pressure) + " - " + Strings.get(R.string.size));
            }
        });
        pressureSizeProfile.setProfileID(0);

        final ProfileView velocitySizeProfile = ((ProfileView) view.findViewById(R.id.velocity_effects_size_view));
        final TextView velocityEffectsSizeText = ((TextView) view.findViewById(R.id.velocity_effects_size_text));
        UIManager.setPressAction(velocityEffectsSizeText);
        velocityEffectsSizeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle pattern as pressure, driven by the velocity flag.
                PainterLib.setBrushVelocityEffectsSize(!PainterLib.getBrushVelocityEffectsSize());
                if (!PainterLib.getBrushVelocityEffectsSize()) {
                    velocityEffectsSizeText.setTextColor(ThemeManager.getIconColor());
                    velocitySizeProfile.setAlpha(.2f);
                } else {
                    velocityEffectsSizeText.setTextColor(highlight);
                    velocitySizeProfile.setAlpha(1f);
                }
                BrushSettingsDialog.updatePreview();
            }
        });
        if (!PainterLib.getBrushVelocityEffectsSize()) {
            velocityEffectsSizeText.setTextColor(ThemeManager.getIconColor());
            velocitySizeProfile.setAlpha(.2f);
        } else {
            velocityEffectsSizeText.setTextColor(highlight);
            velocitySizeProfile.setAlpha(1f);
        }

        UIManager.setPressAction(velocitySizeProfile);
        velocitySizeProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Profile id 3 is used both for the editor and for setProfileID below.
                if (PainterLib.getBrushVelocityEffectsSize())
                    editProfile(activity, v, 3, Strings.get(R.string.velocity) + " - " + Strings.get(R.string.size));
            }
        });
        velocitySizeProfile.setProfileID(3);

        final ProfileView tiltSizeProfile = ((ProfileView) view.findViewById(R.id.tilt_effects_size_view));
        final TextView tiltEffectsSizeText = ((TextView) view.findViewById(R.id.tilt_effects_size_text));
        UIManager.setPressAction(tiltEffectsSizeText);
        tiltEffectsSizeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle pattern, driven by the tilt flag.
                PainterLib.setBrushTiltEffectsSize(!PainterLib.getBrushTiltEffectsSize());
                if (!PainterLib.getBrushTiltEffectsSize()) {
                    tiltEffectsSizeText.setTextColor(ThemeManager.getIconColor());
                    tiltSizeProfile.setAlpha(.2f);
                } else {
                    tiltEffectsSizeText.setTextColor(highlight);
                    tiltSizeProfile.setAlpha(1f);
                }
                BrushSettingsDialog.updatePreview();
            }
        });
        if (!PainterLib.getBrushTiltEffectsSize()) {
            tiltEffectsSizeText.setTextColor(ThemeManager.getIconColor());
            tiltSizeProfile.setAlpha(.2f);
        } else {
            tiltEffectsSizeText.setTextColor(highlight);
            tiltSizeProfile.setAlpha(1f);
        }

        UIManager.setPressAction(tiltSizeProfile);
        tiltSizeProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Profile id 6 is used both for the editor and for setProfileID below.
                if (PainterLib.getBrushTiltEffectsSize())
                    editProfile(activity, v, 6, Strings.get(R.string.tilt) + " - " + Strings.get(R.string.size));
            }
        });
        tiltSizeProfile.setProfileID(6);

        final TextView tiltOffsetValue = ((TextView) view.findViewById(R.id.tilt_offset_value));
        CustomSeekBar tiltOffsetSeek = ((CustomSeekBar) view.findViewById(R.id.tilt_offset_seek));
        tiltOffsetSeek.setMiddlePivot(true);
        tiltOffsetSeek.setMax(100);
        UIManager.setSliderControl(activity, tiltOffsetSeek, null, new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0..100 is centered and doubled into an offset of -1..1; progress 75
                // gives (0.75 - 0.5) * 2 = 0.5.
                PainterLib.setBrushTiltOffset(((progress / 100f) - .5f) * 2f);
                // The label uses the same centering in whole units, so progress 75 shows "50" and
                // progress 0 shows "-100".
                tiltOffsetValue.setText("" + ((progress - 50) * 2));
                BrushSettingsDialog.updatePreview();
            }
        });
        // Inverse of the mapping above: offset 0.5 gives 100 * (0.25 + 0.5) = 75, offset -1 gives
        // 0 and offset 0 gives 50.
        tiltOffsetSeek.setProgress((int) (100 * ((PainterLib.getBrushTiltOffset() / 2f) + 0.5f)));

        final TextView jitterStepSizeSeekVal = ((TextView) view.findViewById(R.id.jitter_step_size_seek_value));
        CustomSeekBar jitterStepSizeSeek = ((CustomSeekBar) view.findViewById(R.id.jitter_step_size_seek));
        jitterStepSizeSeek.setMax(100);
        UIManager.setSliderControl(activity, jitterStepSizeSeek, null, new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0..100 stores 0..1. The label shows the raw progress without a percent
                // sign, so 25 stores 0.25 and shows "25".
                PainterLib.setBrushJitterSize(progress / 100f);
                jitterStepSizeSeekVal.setText("" + progress);
                BrushSettingsDialog.updatePreview();
            }
        });
        // Jitter size 0.25 gives progress 25; the cast truncates any fraction.
        jitterStepSizeSeek.setProgress((int) (100 * PainterLib.getBrushJitterSize()));
    }

}
