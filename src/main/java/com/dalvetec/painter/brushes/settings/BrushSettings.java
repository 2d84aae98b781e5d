/*
 * Base class for the brush settings pages. A subclass inflates its page in getView, keeps it in
 * the shared view field, and wires each control to PainterLib in bindSettings. Two helpers serve
 * the subclasses. editProfile opens a popup editor for one numbered profile, anchored to the
 * tapped view. bindSpinner ties a spinner's position directly to an engine value. Both helpers
 * finish their change handlers with BrushSettingsDialog.updatePreview, so the dialog preview
 * follows each edit.
 */
package com.dalvetec.painter.brushes.settings;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvetec.infinitestudio.ui.SpinnerIconAdapter;
import com.dalvetec.infinitestudio.ui.ThemeManager;
import com.dalvetec.infinitestudio.ui.UIManager;
import com.dalvetec.painter.PainterLib;
import com.dalvetec.painter.R;
import com.dalvetec.painter.brushes.BrushSettingsDialog;
import com.dalvetec.painter.ui.ProfileEditorView;
import com.dalvetec.painter.ui.SimpleUI;

public abstract class BrushSettings {
    public View.OnClickListener listener;
    public View view;

    public abstract View getView(Activity activity);

    public abstract void bindSettings(Activity activity, View view);

    /**
     * Selects the profile in PainterLib before the popup is built, because the reset and invert
     * calls below pass no profile id. After any edit, reset or invert, v (the tapped profile view)
     * is redrawn and the dialog preview is refreshed. Reset and invert also redraw the editor
     * itself.
     */
    protected void editProfile(Activity activity, View v, int profileId, String title){
        PainterLib.editProfile(profileId);
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.profile_editor, null);
        TextView titleText = (TextView) layout.findViewById(R.id.title);
        titleText.setText(title);
        ProfileEditorView editor = (ProfileEditorView) layout.findViewById(R.id.profile_editor);
        editor.setUpdateListener(new View.OnClickListener() {
            public void onClick(View view) {
                v.postInvalidate();
                BrushSettingsDialog.updatePreview();
            }
        });
        ImageView reset = (ImageView) layout.findViewById(R.id.profile_reset);
        UIManager.setPressAction(reset);
        reset.setColorFilter(ThemeManager.getIconColor());
        reset.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PainterLib.profileReset();
                v.postInvalidate();
                editor.postInvalidate();
                BrushSettingsDialog.updatePreview();
            }
        });
        ImageView invert = (ImageView) layout.findViewById(R.id.profile_invert);
        UIManager.setPressAction(invert);
        invert.setColorFilter(ThemeManager.getIconColor());
        invert.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PainterLib.profileInvert();
                v.postInvalidate();
                editor.postInvalidate();
                BrushSettingsDialog.updatePreview();
            }
        });

        // The cast requires the active UI to be a SimpleUI. The popup is anchored to v, the view
        // that was tapped.
        SimpleUI ui = ((SimpleUI) UIManager.ui);
        ui.popup(activity, layout, v);
    }

    /**
     * Callback that receives the selected spinner position, which callers store as the engine
     * value.
     */
    protected interface OnPosition {
        void set(int position);
    }

    /**
     * A spinner of the array's entries, bound as the stroke page's blend modes are: the position
     * is the engine's value.
     */
    protected static void bindSpinner(Activity activity, View view, int spinnerId, int arrayId, int value, final OnPosition onPosition) {
        Spinner spinner = (Spinner) view.findViewById(spinnerId);
        spinner.setAdapter(new SpinnerIconAdapter(activity, activity.getResources().getStringArray(arrayId)));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View spinnerView, int position, long id) {
                onPosition.set(position);
                BrushSettingsDialog.updatePreview();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // This runs after the listener is attached, so value must be a valid index into the string
        // array, and the initial selection can also reach onPosition and the preview.
        spinner.setSelection(value);
    }

}
