/*
 * Builds the paint page of the brush settings. getView inflates the layout, keeps it in the
 * inherited view field and calls bindSettings, which ties every control to a PainterLib getter and
 * setter. Slider progress is divided by 100 for the engine, and engine values are multiplied by
 * 100 for the slider. Each control gets its listener before its stored value is loaded. Pressure,
 * velocity and tilt each have a label that toggles their dilution effect and a profile view
 * (profiles 16, 17 and 18) that opens the editProfile popup while that effect is on.
 */
package com.dalvetec.painter.brushes.settings;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.dalvetec.infinitestudio.HandlerTags;
import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.infinitestudio.ui.CustomSeekBar;
import com.dalvetec.infinitestudio.ui.SectionDrawable;
import com.dalvetec.infinitestudio.ui.ThemeManager;
import com.dalvetec.infinitestudio.ui.UIManager;
import com.dalvetec.painter.PainterGraphicsRenderer;
import com.dalvetec.painter.PainterLib;
import com.dalvetec.painter.R;
import com.dalvetec.painter.brushes.BrushSettingsDialog;
import com.dalvetec.painter.ui.ProfileView;

public class PaintSettings extends BrushSettings {

    /**
     * Inflates without a parent, keeps the page in the inherited view field and binds it before
     * returning, so the page arrives already filled with the engine's current values.
     */
    @Override
    public View getView(Activity activity) {
        LayoutInflater inflater = activity.getLayoutInflater();
        view = inflater.inflate(R.layout.settings_brush_paint, null);
        bindSettings(activity, view);
        return view;
    }

    /**
     * Every control follows one order: find it, attach its listener, then load the stored engine
     * value. This way a loaded value that differs from the control's default goes through the same
     * listener a user change would.
     */
    public void bindSettings(final Activity activity, View view){
        // Setup seek controls
        view.findViewById(R.id.paint_mix_section).setBackground(new SectionDrawable());
        view.findViewById(R.id.paint_blend_section).setBackground(new SectionDrawable());
        view.findViewById(R.id.paint_jitter_section).setBackground(new SectionDrawable());

        // The dynamics section is shown only while dilution is above zero, both at bind time and
        // on every dilution slider change.
        final View dynamicsTable = view.findViewById(R.id.paint_dynamics_section);

        final TextView mixDilutionSeekValue = (TextView) view.findViewById(R.id.mix_dilution_seek_value);
        final CustomSeekBar mixDilutionSeek = (CustomSeekBar) view.findViewById(R.id.mix_dilution_seek);
        UIManager.setSliderControl(activity, mixDilutionSeek, null, new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress maps to a 0..1 dilution. For example, 35 becomes 0.35, and dragging
                // back to 0 hides the dynamics section again.
                PainterLib.setBrushDilution(progress / 100f);
                mixDilutionSeekValue.setText("" + progress);
                if(progress > 0){
                    dynamicsTable.setVisibility(View.VISIBLE);
                }else{
                    dynamicsTable.setVisibility(View.GONE);
                }
            }

        });
        // The cast truncates: a stored 0.357 loads as 35. Visibility is also set directly below in
        // case setProgress reports no change to the listener, as when a stored 0 matches the bar's
        // starting 0.
        mixDilutionSeek.setProgress((int) (PainterLib.getBrushDilution() * 100));
        if(PainterLib.getBrushDilution() > 0){
            dynamicsTable.setVisibility(View.VISIBLE);
        }else{
            dynamicsTable.setVisibility(View.GONE);
        }

        final TextView mixAmountSeekValue = (TextView) view.findViewById(R.id.mix_amount_seek_value);
        final CustomSeekBar mixAmountSeek = (CustomSeekBar) view.findViewById(R.id.mix_amount_seek);
        UIManager.setSliderControl(activity, mixAmountSeek, null, new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Mix amount is written on every change but has no dependent section, so only the
                // value label follows the bar. It does not refresh the preview here.
                PainterLib.setBrushMixAmount(progress / 100f);
                mixAmountSeekValue.setText("" + progress);
            }
        });
        mixAmountSeek.setProgress((int) (PainterLib.getBrushMixAmount() * 100));

        final TextView smudgeSeekValue = (TextView) view.findViewById(R.id.smudge_seek_value);
        final CustomSeekBar smudgeSeek = (CustomSeekBar) view.findViewById(R.id.smudge_seek);
        UIManager.setSliderControl(activity, smudgeSeek, null, new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release, the smudge slider flags the brush preview to be saved and posts
                // INVALIDATE to the main handler so a redraw follows. The strength and opacity
                // sliders below only set the flag.
                PainterGraphicsRenderer.saveBrushPreview = true;
                Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Smudge amount uses the same mapping: progress 60 is stored as 0.6.
                PainterLib.setSmudgeAmount(progress / 100f);
                smudgeSeekValue.setText("" + progress);
            }
        });
        smudgeSeek.setProgress((int) (PainterLib.getSmudgeAmount() * 100));

        final TextView strengthSeekValue = (TextView) view.findViewById(R.id.strength_seek_value);
        final CustomSeekBar strengthSeek = (CustomSeekBar) view.findViewById(R.id.strength_seek);
        UIManager.setSliderControl(activity, strengthSeek, null, new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only flags the preview for saving. Unlike smudge, no INVALIDATE message is
                // posted on release.
                PainterGraphicsRenderer.saveBrushPreview = true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                PainterLib.setSmudgeStrength(progress / 100f);
                strengthSeekValue.setText("" + progress);
            }
        });
        // A stored strength of 0.8 loads as 80 and shows "80" if the listener runs.
        strengthSeek.setProgress((int) (PainterLib.getSmudgeStrength() * 100));

        final TextView opacitySeekValue = (TextView) view.findViewById(R.id.opacity_seek_value);
        final CustomSeekBar opacitySeek = (CustomSeekBar) view.findViewById(R.id.opacity_seek);
        UIManager.setSliderControl(activity, opacitySeek, null, new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Same release behaviour as strength: the preview save flag is set, but no redraw
                // is requested.
                PainterGraphicsRenderer.saveBrushPreview = true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                PainterLib.setSmudgeOpacity(progress / 100f);
                opacitySeekValue.setText("" + progress);
            }
        });

        // Loaded last among the mix sliders, after its listener, so the label matches the stored
        // opacity.
        opacitySeek.setProgress((int) (PainterLib.getSmudgeOpacity() * 100));

        // The listener is attached first, then the stored state is loaded. setChecked notifies the
        // listener only when the state actually changes, so a switch already matching the engine
        // makes no engine call.
        Switch wetMixToggle = (Switch)view.findViewById(R.id.wet_mix_toggle);
        wetMixToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean value) {
                PainterLib.setBrushWetMix(value);
                // Each switch change goes straight to the engine and refreshes the preview.
                BrushSettingsDialog.updatePreview();
            }
        });
        wetMixToggle.setChecked(PainterLib.isBrushWetMix());

        Switch dirtyBlending = (Switch)view.findViewById(R.id.dirty_blending_toggle);
        dirtyBlending.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton button, boolean value) {
                PainterLib.setBrushDirtyBlending(value);
                BrushSettingsDialog.updatePreview();
            }
        });
        // The stored state is read through isBrushDirtyBlender and written through
        // setBrushDirtyBlending.
        dirtyBlending.setChecked(PainterLib.isBrushDirtyBlender());

        // Read once at bind time and used as the "on" colour by all three effect labels. The "off"
        // colour, by contrast, is read from ThemeManager on each use.
        final int highlight = ThemeManager.getHighlightColor();

        final ProfileView pressureDilutionProfile = (ProfileView) view.findViewById(R.id.pressure_effects_dilution_view);
        final TextView pressureEffectsDilutionText = (TextView) view.findViewById(R.id.pressure_effects_dilution_text);
        UIManager.setPressAction(pressureEffectsDilutionText);
        pressureEffectsDilutionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the flag, then reads it back to style the pair. Off dims the label to
                // the icon colour and the profile view to 0.2 alpha; on restores the highlight
                // colour and full alpha.
                PainterLib.setBrushPressureEffectsDilution(!PainterLib.getBrushPressureEffectsDilution());
                if(!PainterLib.getBrushPressureEffectsDilution()){
                    pressureEffectsDilutionText.setTextColor(ThemeManager.getIconColor());
                    pressureDilutionProfile.setAlpha(0.2f);
                }else{
                    pressureEffectsDilutionText.setTextColor(highlight);
                    pressureDilutionProfile.setAlpha(1);
                }
                BrushSettingsDialog.updatePreview();
            }
        });
        // The same styling is applied once at bind time, so the page opens matching the stored
        // flag.
        if(!PainterLib.getBrushPressureEffectsDilution()){
            pressureEffectsDilutionText.setTextColor(ThemeManager.getIconColor());
            pressureDilutionProfile.setAlpha(0.2f);
        }else{
            pressureEffectsDilutionText.setTextColor(highlight);
            pressureDilutionProfile.setAlpha(1);
        }
        UIManager.setPressAction(pressureDilutionProfile);
        pressureDilutionProfile.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                // Taps do nothing while the effect is off. When it is on, the tapped profile view
                // serves as both the popup anchor and the view editProfile redraws after edits.
                if(PainterLib.getBrushPressureEffectsDilution()){
                    editProfile(activity, view, 16, Strings.get(R.string.pressure) + " - " + Strings.get(R.string.dilution));
                }
            }
        });
        // Links this view to profile 16, the id passed to editProfile above. The two numbers must
        // stay equal so the view shows the profile the popup edits.
        pressureDilutionProfile.setProfileID(16);

// VELOCITY
        final ProfileView velocityDilutionProfile = (ProfileView) view.findViewById(R.id.velocity_effects_dilution_view);
        // Velocity uses the same toggle, styling and editor pattern as pressure, with profile 17.
        final TextView velocityEffectsDilutionText = (TextView) view.findViewById(R.id.velocity_effects_dilution_text);
        UIManager.setPressAction(velocityEffectsDilutionText);
        velocityEffectsDilutionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PainterLib.setBrushVelocityEffectsDilution(!PainterLib.getBrushVelocityEffectsDilution());
                if(!PainterLib.getBrushVelocityEffectsDilution()){
                    velocityEffectsDilutionText.setTextColor(ThemeManager.getIconColor());
                    velocityDilutionProfile.setAlpha(0.2f);
                }else{
                    velocityEffectsDilutionText.setTextColor(highlight);
                    velocityDilutionProfile.setAlpha(1);
                }
                BrushSettingsDialog.updatePreview();
            }
        });
        if(!PainterLib.getBrushVelocityEffectsDilution()){
            velocityEffectsDilutionText.setTextColor(ThemeManager.getIconColor());
            velocityDilutionProfile.setAlpha(0.2f);
        }else{
            velocityEffectsDilutionText.setTextColor(highlight);
            velocityDilutionProfile.setAlpha(1);
        }
        UIManager.setPressAction(velocityDilutionProfile);
        velocityDilutionProfile.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                if(PainterLib.getBrushVelocityEffectsDilution()){
                    editProfile(activity, view, 17, Strings.get(R.string.velocity) + " - " + Strings.get(R.string.dilution));
                }
            }
        });
        // Must match the 17 passed to editProfile for velocity.
        velocityDilutionProfile.setProfileID(17);

// TILT
        final ProfileView tiltDilutionProfile = (ProfileView) view.findViewById(R.id.tilt_effects_dilution_view);
        // Tilt repeats the pattern once more, with profile 18.
        final TextView tiltEffectsDilutionText = (TextView) view.findViewById(R.id.tilt_effects_dilution_text);
        UIManager.setPressAction(tiltEffectsDilutionText);
        tiltEffectsDilutionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PainterLib.setBrushTiltEffectsDilution(!PainterLib.getBrushTiltEffectsDilution());
                if(!PainterLib.getBrushTiltEffectsDilution()){
                    tiltEffectsDilutionText.setTextColor(ThemeManager.getIconColor());
                    tiltDilutionProfile.setAlpha(0.2f);
                }else{
                    tiltEffectsDilutionText.setTextColor(highlight);
                    tiltDilutionProfile.setAlpha(1);
                }
                BrushSettingsDialog.updatePreview();
            }
        });
        if(!PainterLib.getBrushTiltEffectsDilution()){
            tiltEffectsDilutionText.setTextColor(ThemeManager.getIconColor());
            tiltDilutionProfile.setAlpha(0.2f);
        }else{
            tiltEffectsDilutionText.setTextColor(highlight);
            tiltDilutionProfile.setAlpha(1);
        }
        UIManager.setPressAction(tiltDilutionProfile);
        tiltDilutionProfile.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                if(PainterLib.getBrushTiltEffectsDilution()){
                    editProfile(activity, view, 18, Strings.get(R.string.tilt) + " - " + Strings.get(R.string.dilution));
                }
            }
        });
        // Must match the 18 passed to editProfile for tilt.
        tiltDilutionProfile.setProfileID(18);

// HUE SATURATION BRIGHTNESS JITTER
        final TextView jitterHueValue = (TextView) view.findViewById(R.id.jitter_hue_value);
        // Jitter amounts for hue, saturation and brightness. Each bar's max is set to 100 here so
        // that progress 0..100 maps to 0..1. Unlike the mix sliders, every change refreshes the
        // preview immediately.
        final CustomSeekBar jitterHueSeek = (CustomSeekBar) view.findViewById(R.id.jitter_hue_seek);
        jitterHueSeek.setMax(100);
        UIManager.setSliderControl(activity, jitterHueSeek, null, new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, progress 20 stores a hue jitter of 0.2 and shows "20".
                PainterLib.setBrushJitterColorHue(progress / 100f);
                jitterHueValue.setText("" + progress);
                BrushSettingsDialog.updatePreview();
            }

        });
        // setMax(100) runs before this, so a stored value up to 1.0 is not clamped by a smaller
        // maximum from the layout.
        jitterHueSeek.setProgress((int) (PainterLib.getBrushJitterColorHue() * 100));

        final TextView jitterSaturationValue = (TextView) view.findViewById(R.id.jitter_saturation_value);
        final CustomSeekBar jitterSaturationSeek = (CustomSeekBar) view.findViewById(R.id.jitter_saturation_seek);
        jitterSaturationSeek.setMax(100);
        UIManager.setSliderControl(activity, jitterSaturationSeek, null, new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Saturation follows the hue pattern: progress 45 is stored as 0.45 and the
                // preview is redrawn.
                PainterLib.setBrushJitterColorSaturation(progress / 100f);
                jitterSaturationValue.setText("" + progress);
                BrushSettingsDialog.updatePreview();
            }

        });
        jitterSaturationSeek.setProgress((int) (PainterLib.getBrushJitterColorSaturation() * 100));

        final TextView jitterBrightnessValue = (TextView) view.findViewById(R.id.jitter_brightness_value);
        // brightnessSaturationSeek drives the brightness jitter and is paired with the
        // jitterBrightnessValue label.
        final CustomSeekBar brightnessSaturationSeek = (CustomSeekBar) view.findViewById(R.id.jitter_brightness_seek);
        brightnessSaturationSeek.setMax(100);
        UIManager.setSliderControl(activity, brightnessSaturationSeek, null, new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                PainterLib.setBrushJitterColorBrightness(progress / 100f);
                jitterBrightnessValue.setText("" + progress);
                BrushSettingsDialog.updatePreview();
            }

        });
        // A stored brightness jitter of 0.5 loads as 50. If the listener runs, it writes 0.5 back,
        // shows "50" and refreshes the preview.
        brightnessSaturationSeek.setProgress((int) (PainterLib.getBrushJitterColorBrightness() * 100));
    }

}
