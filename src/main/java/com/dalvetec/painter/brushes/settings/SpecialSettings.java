/*
 * Builds the panel of special brush options (watercolor bleed, pixel snapping and particles) and
 * ties each control to brush state read and written through PainterLib's static getters and
 * setters. Every control is wired the same way. A listener writes the new value to PainterLib,
 * refreshes the control's value label and asks BrushSettingsDialog to redraw its preview. Then the
 * control is set from the current PainterLib value. Because the listener is registered before that
 * initial set, the set can run the listener and write the same value straight back.
 */
package com.dalvetec.painter.brushes.settings;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.dalvetec.infinitestudio.ui.CustomSeekBar;
import com.dalvetec.infinitestudio.ui.SectionDrawable;
import com.dalvetec.infinitestudio.ui.UI;
import com.dalvetec.infinitestudio.ui.UIManager;
import com.dalvetec.painter.PainterLib;
import com.dalvetec.painter.R;
import com.dalvetec.painter.brushes.BrushSettingsDialog;

/**
 * Inherits the view field that getView fills, so the panel it builds stays reachable through the
 * BrushSettings type.
 */
public class SpecialSettings extends BrushSettings {

    @Override
    public void bindSettings(Activity activity, View view) {

        // Each section gets its own SectionDrawable instance, because a Drawable holds a single
        // set of bounds and cannot be shared cleanly between views.
        view.findViewById(R.id.special_watercolor_section).setBackground(new SectionDrawable());
        view.findViewById(R.id.special_screentone_section).setBackground(new SectionDrawable());
        view.findViewById(R.id.special_particles_section).setBackground(new SectionDrawable());

        // Declared final so the anonymous listener below can capture it and show or hide the bleed
        // sliders.
        final View watercolorSettings = view.findViewById(R.id.watercolor_settings);
        Switch watercolorToggle = (Switch)view.findViewById(R.id.watercolor_toggle);
        watercolorToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is written before the visibility change and the preview refresh, so the
                // preview is drawn with the new bleed state.
                PainterLib.setBrushBleeds(isChecked);
                if(isChecked){
                    watercolorSettings.setVisibility(View.VISIBLE);
                }else{
                    watercolorSettings.setVisibility(View.GONE);
                }
                BrushSettingsDialog.updatePreview();
            }
        });
        // setChecked only notifies the listener when the checked state actually changes. If the
        // switch already matches the stored flag, the listener never runs, so the visibility is
        // set explicitly below in both cases.
        watercolorToggle.setChecked(PainterLib.getBrushBleeds());
        if(PainterLib.getBrushBleeds()){
            watercolorSettings.setVisibility(View.VISIBLE);
        }else{
            watercolorSettings.setVisibility(View.GONE);
        }


        final TextView bleedRateSeekVal = (TextView)view.findViewById(R.id.bleed_rate_seek_value);
        CustomSeekBar bleedRateSeek = (CustomSeekBar)view.findViewById(R.id.bleed_rate_seek);
        // A maximum of 100 lets the slider express 0 to 1 in hundredths. For example, progress 35
        // is stored as 0.35.
        bleedRateSeek.setMax(100);
        UIManager.setSliderControl(activity, bleedRateSeek, null, new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                PainterLib.setBrushBleedRate(progress / 100F);
                // The label shows the raw slider position (0 to 100), not the stored fraction.
                bleedRateSeekVal.setText("" + progress);
                BrushSettingsDialog.updatePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The cast truncates rather than rounds. A stored rate of 0.357 shows as 35, and moving
        // the slider then stores 0.35.
        bleedRateSeek.setProgress((int)(PainterLib.getBrushBleedRate()*100));

        final TextView bleedGlazeSeekVal = (TextView)view.findViewById(R.id.bleed_glaze_seek_value);
        CustomSeekBar bleedGlazeSeek = (CustomSeekBar)view.findViewById(R.id.bleed_glaze_seek);
        bleedGlazeSeek.setMax(100);
        UIManager.setSliderControl(activity, bleedGlazeSeek, null, new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The slider is inverted against the stored glaze. Progress 0 stores 1.0, progress
                // 30 stores 0.7 and progress 100 stores 0. The label shows the slider position,
                // not the glaze.
                PainterLib.setBrushBleedGlaze(1F-(progress / 100F));
                bleedGlazeSeekVal.setText("" + progress);
                BrushSettingsDialog.updatePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // This undoes the inversion in onProgressChanged: a stored glaze of 0.7 gives (1 - 0.7) *
        // 100 = 30, rounded so that 29.99... stays 30.
        bleedGlazeSeek.setProgress(Math.round((1F-PainterLib.getBrushBleedGlaze())*100));

        final TextView bleedMixSeekVal = (TextView)view.findViewById(R.id.bleed_mix_seek_value);
        CustomSeekBar bleedMixSeek = (CustomSeekBar)view.findViewById(R.id.bleed_mix_seek);
        bleedMixSeek.setMax(100);
        UIManager.setSliderControl(activity, bleedMixSeek, null, new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Mix uses the same 0 to 1 scale in hundredths as the bleed rate. For example,
                // progress 60 is stored as 0.6.
                PainterLib.setBrushBleedMix(progress / 100F);
                bleedMixSeekVal.setText("" + progress);
                BrushSettingsDialog.updatePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        bleedMixSeek.setProgress((int)(PainterLib.getBrushBleedMix()*100));

        final TextView bleedDryoutSeekVal = (TextView)view.findViewById(R.id.bleed_dryout_seek_value);
        CustomSeekBar bleedDryoutSeek = (CustomSeekBar)view.findViewById(R.id.bleed_dryout_seek);
        bleedDryoutSeek.setMax(100);
        UIManager.setSliderControl(activity, bleedDryoutSeek, null, new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Dryout is also stored as progress / 100, so the full slider stores 1.0.
                PainterLib.setBrushBleedDryout(progress / 100F);
                bleedDryoutSeekVal.setText("" + progress);
                BrushSettingsDialog.updatePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Truncated like the other fractional sliders, unlike the glaze slider, which rounds.
        bleedDryoutSeek.setProgress((int)(PainterLib.getBrushBleedDryout()*100));


        final View pixelSnapSettings = view.findViewById(R.id.pixel_snap_settings);
        Switch pixelSnapToggle = (Switch)view.findViewById(R.id.pixel_snap_toggle);
        pixelSnapToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Pixel snap follows the same pattern as the watercolor switch: it writes the
                // flag, then shows or hides its dependent block, then refreshes the preview.
                PainterLib.setBrushPixelSnap(isChecked);
                if(isChecked){
                    pixelSnapSettings.setVisibility(View.VISIBLE);
                }else{
                    pixelSnapSettings.setVisibility(View.GONE);
                }
                BrushSettingsDialog.updatePreview();
            }
        });
        // As with the watercolor switch, the explicit visibility block below covers the case where
        // setChecked leaves the state unchanged and the listener does not fire.
        pixelSnapToggle.setChecked(PainterLib.getBrushPixelSnap());
        if(PainterLib.getBrushPixelSnap()){
            pixelSnapSettings.setVisibility(View.VISIBLE);
        }else{
            pixelSnapSettings.setVisibility(View.GONE);
        }


        final TextView pixelGridSizeSeekVal = (TextView)view.findViewById(R.id.pixel_grid_size_seek_value);
        CustomSeekBar pixelGridSizeSeek = (CustomSeekBar)view.findViewById(R.id.pixel_grid_size_seek);
        // Grid size is passed as a whole number in slider units (0 to 128) without scaling, so a
        // position of 0 is stored as 0.
        pixelGridSizeSeek.setMax(128);
        UIManager.setSliderControl(activity, pixelGridSizeSeek, null, new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                PainterLib.setBrushPixelGridSize(progress);
                pixelGridSizeSeekVal.setText("" + progress);
                BrushSettingsDialog.updatePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The getter's value is cast to int, so any fractional grid size stored elsewhere loses
        // its fraction when shown here.
        pixelGridSizeSeek.setProgress((int)PainterLib.getBrushPixelGridSize());

        // This switch has no dependent block, so it only writes the flag and refreshes the
        // preview.
        Switch pixelScaleSizeToggle = (Switch)view.findViewById(R.id.pixel_scale_size_toggle);
        pixelScaleSizeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PainterLib.setBrushPixelScaleWithSize(isChecked);
                BrushSettingsDialog.updatePreview();
            }
        });
        pixelScaleSizeToggle.setChecked(PainterLib.getBrushPixelScaleWithSize());


        final TextView pixelAngleSeekVal = (TextView)view.findViewById(R.id.pixel_angle_seek_value);
        CustomSeekBar pixelAngleSeek = (CustomSeekBar)view.findViewById(R.id.pixel_angle_seek);
        // The angle slider covers 0 to 180 and stores the position unchanged. For example,
        // progress 45 stores 45.
        pixelAngleSeek.setMax(180);
        UIManager.setSliderControl(activity, pixelAngleSeek, null, new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                PainterLib.setBrushPixelAngle(progress);
                pixelAngleSeekVal.setText("" + progress);
                BrushSettingsDialog.updatePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        pixelAngleSeek.setProgress((int)PainterLib.getBrushPixelAngle());

        View particlesSection = view.findViewById(R.id.special_particles_section);
        // Only the particle section's visibility depends on the brush; the particle controls below
        // are bound whether or not it is shown.
        if (PainterLib.getBrushUsesParticleSettings()) {
            particlesSection.setVisibility(View.VISIBLE);
        } else {
            particlesSection.setVisibility(View.GONE);
        }



        // The slider is zero-based while the attractor count starts at 1.
        final TextView particleAttractorsSeekVal = (TextView)view.findViewById(R.id.particle_attractors_value);
        CustomSeekBar particleAttractorsSeek = (CustomSeekBar)view.findViewById(R.id.particle_attractors_seek);
        // A maximum of 63, offset by one, gives attractor counts from 1 to 64.
        particleAttractorsSeek.setMax(63);
        // The display callback ignores the slider value it receives and returns the stored count,
        // so the shown figure is one more than the position.
        UIManager.setSliderControl(activity, particleAttractorsSeek, new UI.OnDisplayProgressValue() {
            @Override
            public String getDisplayValue(float val) {
                return ""+PainterLib.getBrushParticleAttractors();
            }
        }, new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 stores 1 attractor and progress 63 stores 64.
                PainterLib.setBrushParticleAttractors(progress + 1);
                // The label reads the count back from PainterLib rather than computing progress +
                // 1, so it shows whatever PainterLib actually holds.
                particleAttractorsSeekVal.setText("" + PainterLib.getBrushParticleAttractors());
                BrushSettingsDialog.updatePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // This reverses the +1 offset: a stored count of 1 sets progress 0, and 64 sets progress
        // 63.
        particleAttractorsSeek.setProgress(PainterLib.getBrushParticleAttractors()-1);

        final TextView particleParticlesSeekVal = (TextView)view.findViewById(R.id.particle_particles_value);
        CustomSeekBar particleParticlesSeek = (CustomSeekBar)view.findViewById(R.id.particle_particles_seek);
        // The particle count is stored as the raw slider position, from 0 to 400.
        particleParticlesSeek.setMax(400);
        UIManager.setSliderControl(activity, particleParticlesSeek, null, new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                PainterLib.setBrushParticleParticles(progress);
                particleParticlesSeekVal.setText("" + progress);
                BrushSettingsDialog.updatePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        particleParticlesSeek.setProgress(PainterLib.getBrushParticleParticles());

        final TextView particleRadiusSeekVal = (TextView)view.findViewById(R.id.particle_radius_value);
        CustomSeekBar particleRadiusSeek = (CustomSeekBar)view.findViewById(R.id.particle_radius_seek);
        particleRadiusSeek.setMax(100);
        UIManager.setSliderControl(activity, particleRadiusSeek, null, new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Radius uses the 0 to 1 hundredths scale. For example, progress 25 stores 0.25.
                PainterLib.setBrushParticleRadius(progress / 100F);
                particleRadiusSeekVal.setText("" + progress);
                BrushSettingsDialog.updatePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        particleRadiusSeek.setProgress((int)(PainterLib.getBrushParticleRadius()*100));

        final TextView particleMaxSizeSeekVal = (TextView)view.findViewById(R.id.particle_max_size_value);
        CustomSeekBar particleMaxSizeSeek = (CustomSeekBar)view.findViewById(R.id.particle_max_size_seek);
        particleMaxSizeSeek.setMax(100);
        UIManager.setSliderControl(activity, particleMaxSizeSeek, null, new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Max size is scaled down to the range 0 to 0.1. For example, progress 50 stores
                // 0.5 × 0.1 = 0.05 and progress 100 stores 0.1, while the label still shows 50 or
                // 100.
                PainterLib.setBrushParticleMaxSize((progress / 100F)*0.1F);
                particleMaxSizeSeekVal.setText("" + progress);
                BrushSettingsDialog.updatePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // This undoes the scaling: 0.05 / 0.1 × 100 = 50. Because the cast truncates, a float
        // result just under a whole number drops to the step below.
        particleMaxSizeSeek.setProgress((int)((PainterLib.getBrushParticleMaxSize()/0.1F)*100));

        final TextView particleOvershootSeekVal = (TextView)view.findViewById(R.id.particle_overshoot_value);
        CustomSeekBar particleOvershootSeek = (CustomSeekBar)view.findViewById(R.id.particle_overshoot_seek);
        // A maximum of 200 lets overshoot reach 2.0 (progress / 100), so unlike the other
        // fractional settings it can exceed 1.
        particleOvershootSeek.setMax(200);
        UIManager.setSliderControl(activity, particleOvershootSeek, null, new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                PainterLib.setBrushParticleOvershoot(progress / 100F);
                particleOvershootSeekVal.setText("" + progress);
                BrushSettingsDialog.updatePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        particleOvershootSeek.setProgress((int)(PainterLib.getBrushParticleOvershoot()*100));
    }

    @Override
    public View getView(Activity activity) {
        // Inflated with a null parent, so layout parameters declared on the layout's root element
        // are not applied. The result is kept in the inherited field before bindSettings wires the
        // controls.
        view = activity.getLayoutInflater().inflate(R.layout.settings_brush_special, null);
        bindSettings(activity, view);
        return view;
    }
}
