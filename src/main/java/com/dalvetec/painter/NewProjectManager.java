/*
 * Shows the new-canvas dialog, which offers preset sizes in three grids and a custom-size form
 * whose width and height fields are tied to a slider. Either path writes the chosen size into the
 * static newCanvasWidth, newCanvasHeight and newPattern fields of PainterGraphicsRenderer and then
 * calls the caller's listener, which can read them. The custom form keeps its views and slider
 * limits in static fields that each showCustom call replaces. prepareSlider must run before
 * updateSlider or sliderValueChanged, because it sets minSize, maxSize and ratio. isValid
 * separately checks a project name against existing project folders and invalid path characters.
 */
package com.dalvetec.painter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvetec.infinitestudio.CustomDialog;
import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.infinitestudio.interpolators.AccelInterpolator;
import com.dalvetec.infinitestudio.interpolators.DecelInterpolator;
import com.dalvetec.infinitestudio.ui.CustomSeekBar;
import com.dalvetec.infinitestudio.ui.ThemeManager;
import com.dalvetec.infinitestudio.ui.TypefaceTextView;
import com.dalvetec.infinitestudio.ui.UIManager;
import com.dalvetec.painter.ui.AspectRatioView;

import java.util.ArrayList;
import java.util.List;

public class NewProjectManager {

    /**
     * Views of the most recent custom form. They are shared by the static helpers below, which all
     * parse their text.
     */
    private static EditText width, height;
    private static AspectRatioView aspectRatioView;
    private static CustomSeekBar slider;
    /**
     * Slider limits for the longer side, set by prepareSlider. Both stay 0 until it first runs.
     */
    private static int minSize = 0, maxSize = 0;
    /**
     * Longer side divided by shorter side, so it is always at least 1. For example, 2000x1000
     * gives 2.
     */
    private static float ratio = 0f;
    /**
     * Display size in pixels, refreshed by show and showCustom and read by prepareSlider.
     */
    private static int screen_w, screen_h;

    /**
     * Builds the template panel inside the dialog. An anchor v turns it into a popup at that view,
     * and the same v is later passed to l when a template is picked.
     */
    public static void show(final Activity activity, View v, final View.OnClickListener l){
        final CustomDialog dialog = new CustomDialog(activity);
        final View view = activity.getLayoutInflater().inflate(R.layout.project_templates_panel, null);

        if(v != null){
            dialog.popup(activity, view, v);
        }else{
            dialog.show();
            dialog.setView(view);
        }

        int shorter;
        int longer;
        boolean flip;
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screen_w = metrics.widthPixels;
        screen_h = metrics.heightPixels;
        // flip is true for a portrait screen.
        if(screen_h > screen_w){
            shorter = screen_w;
            longer = screen_h;
            flip = true;
        }else{
            shorter = screen_h;
            longer = screen_w;
            flip = false;
        }

        // Current Size keeps the image's own orientation and pattern flag. Screen Size is always
        // built landscape (longer by shorter) and may be rotated below.
        List<ProjectTemplate> imported = new ArrayList();
        imported.add(new ProjectTemplate("Current Size", PainterLib.getImageWidth(), PainterLib.getImageHeight(), false, PainterLib.isPatternMode()));
        imported.add(new ProjectTemplate("Screen Size", longer, shorter, true, false));

        List<ProjectTemplate> video = new ArrayList();
        video.add(new ProjectTemplate("720p", 1280, 720, false, false));
        video.add(new ProjectTemplate("1080p", 1920, 1080, false, false));
        video.add(new ProjectTemplate("4K", 4096, 2160, false, false));
        video.add(new ProjectTemplate("Instagram", 1080, 1080, false, false));

        List<ProjectTemplate> standard = new ArrayList();
        standard.add(new ProjectTemplate("A4", 3508, 2480, true, false));
        standard.add(new ProjectTemplate("US Letter", 3300, 2550, true, false));
        // The pattern preset is stored at half its canvas size; the click handlers double it.
        standard.add(new ProjectTemplate("Pattern", 1024, 1024, true, true));

        // On a portrait screen, rotatable templates are swapped to portrait so they match the
        // screen. The current size and video templates are built with rotatable false and keep
        // their size.
        if(flip){
            for(ProjectTemplate template : imported){
                template.rotate();
            }
            for(ProjectTemplate template : video){
                template.rotate();
            }
            for(ProjectTemplate template : standard){
                template.rotate();
            }
        }

        final ProjectTemplateAdapter importedAdapter = new ProjectTemplateAdapter(activity, imported);
        final ProjectTemplateAdapter videoAdapter = new ProjectTemplateAdapter(activity, video);
        final ProjectTemplateAdapter standardAdapter = new ProjectTemplateAdapter(activity, standard);

        GridView importedGrid = (GridView)view.findViewById(R.id.imported_grid);
        importedGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A pattern template asks for a canvas twice as wide and high. For example,
                // Pattern 1024x1024 becomes 2048x2048 with newPattern true.
                ProjectTemplate template = (ProjectTemplate)parent.getItemAtPosition(position);
                PainterGraphicsRenderer.newCanvasWidth = template.width;
                PainterGraphicsRenderer.newCanvasHeight = template.height;
                PainterGraphicsRenderer.newPattern = template.pattern;
                if(template.pattern){
                    PainterGraphicsRenderer.newCanvasWidth*=2;
                    PainterGraphicsRenderer.newCanvasHeight*=2;
                }
                dialog.dismiss();
                // The size fields are already set when the listener runs, and it receives the
                // anchor, which may be null.
                l.onClick(v);
            }
        });

        GridView videoGrid = (GridView)view.findViewById(R.id.video_grid);
        videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProjectTemplate template = (ProjectTemplate)parent.getItemAtPosition(position);
                PainterGraphicsRenderer.newCanvasWidth = template.width;
                PainterGraphicsRenderer.newCanvasHeight = template.height;
                // Video presets never start a pattern canvas, whatever the template's own flag
                // holds.
                PainterGraphicsRenderer.newPattern = false;
                dialog.dismiss();
                l.onClick(v);
            }
        });

        GridView standardGrid = (GridView)view.findViewById(R.id.standard_grid);
        standardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProjectTemplate template = (ProjectTemplate)parent.getItemAtPosition(position);
                PainterGraphicsRenderer.newCanvasWidth = template.width;
                PainterGraphicsRenderer.newCanvasHeight = template.height;
                PainterGraphicsRenderer.newPattern = template.pattern;
                if(template.pattern){
                    PainterGraphicsRenderer.newCanvasWidth*=2;
                    PainterGraphicsRenderer.newCanvasHeight*=2;
                }
                dialog.dismiss();
                l.onClick(v);
            }
        });

        // The add icon and the positive button both switch this same dialog to the custom-size
        // form.
        final ImageView add = (ImageView)view.findViewById(R.id.add);
        add.setColorFilter(ThemeManager.getIconColor());
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCustom(activity, dialog, l);
            }
        });
        UIManager.setPressAction(add);

        final TypefaceTextView positiveButton = (TypefaceTextView)view.findViewById(R.id.positive_button);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCustom(activity, dialog, l);
            }
        });
        UIManager.setPressAction(positiveButton);

        importedGrid.setAdapter(importedAdapter);
        videoGrid.setAdapter(videoAdapter);
        standardGrid.setAdapter(standardAdapter);

        // Caps the panel's height. For example, a measured height of 1000 with a dimension of 300
        // gives 400 > 300, so the height is limited to 300.
        view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int maxHeight = (int)Main.res.getDimension(R.dimen.help_dialog);
        if(view.getMeasuredHeight() / 2.5 > maxHeight)
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, maxHeight));
    }

    /**
     * Replaces the dialog's content with the custom-size form. The screen size is read again here
     * because prepareSlider depends on it and this method can be reached without show.
     */
    public static void showCustom(final Activity activity, final CustomDialog dialog, final View.OnClickListener l){
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screen_w = metrics.widthPixels;
        screen_h = metrics.heightPixels;

        final View view = activity.getLayoutInflater().inflate(R.layout.new_project, null);
        // Templates shown in a popup (show with an anchor) leave the dialog itself unshown: the
        // popup closes and the custom size opens in the dialog.
        if(!dialog.isShowing()){
            dialog.dismiss();
            dialog.show();
        }
        dialog.setView(view);

        aspectRatioView = (AspectRatioView)view.findViewById(R.id.aspect_ratio_view);
        aspectRatioView.setBackgroundColor(ThemeManager.getIconColor());
        width = (EditText)view.findViewById(R.id.edit_width);
        height = (EditText)view.findViewById(R.id.edit_height);

        // The fields open on the current image size, which viewDidLoad fills in again, and the
        // new canvas keeps it until an edit or the slider changes it.
        PainterGraphicsRenderer.newCanvasWidth = PainterLib.getImageWidth();
        PainterGraphicsRenderer.newCanvasHeight = PainterLib.getImageHeight();

        // These values are overwritten again by viewDidLoad below.
        width.setText("" + String.format("%d", PainterGraphicsRenderer.newCanvasWidth));
        height.setText("" + String.format("%d", PainterGraphicsRenderer.newCanvasHeight));

        slider = (CustomSeekBar)view.findViewById(R.id.canvas_size_seek);

        new AccelInterpolator(1.1f);
        new DecelInterpolator(1.1f);

        // A value typed into a field is committed only when the field loses focus or, in the key
        // listener, when Back or Enter is released.
        width.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    widthHeightTextChanged();
                }
            }
        });

        width.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if(keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK || keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER){
                    if(keyEvent.getAction() == KeyEvent.ACTION_UP){
                        widthHeightTextChanged();
                    }
                }
                // Returning false leaves the key to its normal handling, so Back still closes and
                // Enter still acts.
                return false;
            }
        });

        height.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus){
                    widthHeightTextChanged();
                }
            }
        });

        height.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if(keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK || keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER){
                    if(keyEvent.getAction() == KeyEvent.ACTION_UP){
                        widthHeightTextChanged();
                    }
                }
                return false;
            }
        });

        slider.setMiddlePivot(true);
        // Only changes made by the user resize the canvas. Calls to setProgress from updateSlider
        // report b as false, so they do not feed back into the fields.
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if(b){
                    sliderValueChanged();
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // On touch, the limits are recomputed from the current text, so a field edited but
                // not yet committed still sets the range.
                sliderDown();
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        width.setEnabled(true);
        height.setEnabled(true);
        // White replaces the icon color set when the view was found.
        aspectRatioView.setBackgroundColor(0xffffffff);

        final TypefaceTextView positiveButton = (TypefaceTextView)view.findViewById(R.id.positive_button);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before newPattern is cleared and before the dialog closes.
                l.onClick(view);
                PainterGraphicsRenderer.newPattern = false;
                dialog.dismiss();
            }
        });
        UIManager.setPressAction(positiveButton);

        aspectRatioView.lock(0f);

        viewDidLoad();

        // This must come after viewDidLoad, which sets maxSize through prepareSlider. The view
        // receives an area, the longer side's maximum squared, for example 2048 * 2048 = 4194304.
        aspectRatioView.setMaxSize(maxSize*maxSize);
        height.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Done on the height keyboard commits both fields and then confirms the dialog as
                // if the button were tapped.
                if(i == EditorInfo.IME_ACTION_DONE){
                    widthHeightTextChanged();
                    positiveButton.performClick();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Resets both fields to the image size, then sets the slider range and position from them, in
     * that order.
     */
    private static void viewDidLoad(){
        int w = PainterLib.getImageWidth();
        int h = PainterLib.getImageHeight();
        width.setText("" + String.format("%d", w));
        height.setText("" + String.format("%d", h));

        aspectRatioView.postInvalidate();
        prepareSlider();
        updateSlider();
    }

    /**
     * Called when either field loses focus or on the release of Back or Enter. A field left empty
     * or not a number takes back the size in use.
     */
    private static void widthHeightTextChanged(){
        // Either field failing to parse, including an empty one, restores both fields from the
        // stored canvas size and leaves the slider untouched.
        int w, h;
        try{
            w = Integer.parseInt(width.getText().toString());
            h = Integer.parseInt(height.getText().toString());
        }catch(NumberFormatException e){
            width.setText("" + String.format("%d", PainterGraphicsRenderer.newCanvasWidth));
            height.setText("" + String.format("%d", PainterGraphicsRenderer.newCanvasHeight));
            return;
        }

        PainterGraphicsRenderer.newCanvasWidth = w;
        PainterGraphicsRenderer.newCanvasHeight = h;

        aspectRatioView.postInvalidate();
        prepareSlider();
        updateSlider();
        // A side outside the slider range is pulled back by rebuilding both sides from the slider.
        // setProgress clamps to 0..max, so the longer side lands on minSize or maxSize. For
        // example, 10000x5000 with maxSize 2048 gives ratio 2 and becomes 2048x1024.
        if((w > maxSize || h > maxSize) || (w < minSize || h < minSize)){
            sliderValueChanged();
        }
    }

    /**
     * prepareSlider throws when a field is not a number. The text change path then restores both
     * fields.
     */
    private static void sliderDown(){
        try{
            prepareSlider();
        }catch(NumberFormatException e){
            widthHeightTextChanged();
        }
    }

    /**
     * Sets the slider's range for the longer side from the fields' current text and the device. It
     * throws NumberFormatException on text that is not a number.
     */
    private static void prepareSlider(){
        int w = Integer.parseInt(width.getText().toString());
        int h = Integer.parseInt(height.getText().toString());

        int min = Math.min(w, h);
        int max = Math.max(w, h);

        final int max_size = PainterLib.getMaxTextureSize();
        // The upper bound is the largest of these three: twice the short screen side (at least
        // 2048), a memory-based size, and the long screen side. The device texture limit then caps
        // it. For example, a 1080x1920 screen gives 2160 and 1920; if the memory size is lower and
        // the texture limit is 4096, maxSize is 2160.
        int t_m_size = 2 * Math.min(screen_w, screen_h);
        if(t_m_size < 2048) t_m_size = 2048;
        int t_mem_size = MemoryManager.ram()*1536;
        int t_mem_size_2 = Math.max(screen_w, screen_h);

        // largest of the screen and memory based sizes, capped by the texture limit
        int m_size = Math.min(Math.max(Math.max(t_m_size, t_mem_size), t_mem_size_2), max_size);

        // The longer side's minimum is 64 times the ratio, which keeps the shorter side at about
        // 64 pixels. For example, 2000x1000 gives ratio 2 and minSize 128.
        ratio = (float)max / (float)min;
        minSize = (int)(64*ratio);
        maxSize = m_size;

        // The slider runs from 0 to maxSize - minSize, so progress counts pixels above minSize.
        // For example, 128 to 2048 gives a max of 1920.
        if(slider.getMax() != maxSize - minSize)
            slider.setMax(maxSize - minSize);
    }

    /**
     * Places the slider by the longer side, using the limits from the last prepareSlider. For
     * example, 1088x544 with minSize 128 and maxSize 2048 gives (1088 - 128) / 1920 * 1920 =
     * progress 960.
     */
    private static void updateSlider(){
        int w = Integer.parseInt(width.getText().toString());
        int h = Integer.parseInt(height.getText().toString());

        int max = Math.max(w, h);

        int progress = (int)(((max - minSize)/(float)(maxSize - minSize))*((float)slider.getMax()));
        slider.setProgress(progress);
    }

    /**
     * Rebuilds both sides from the slider. The longer side is minSize plus the slider's fraction
     * of the range, and the other side is that length divided by ratio, rounded up.
     */
    private static void sliderValueChanged(){
        int w = Integer.parseInt(width.getText().toString());
        int h = Integer.parseInt(height.getText().toString());
        int nw = 0, nh = 0;
        // Equal sides take the else branch, where height is driven and ratio is 1. For example,
        // progress 992 of 1984 with minSize 64 gives 1056x1056.
        if(w > h){
            nw = (int)(minSize + (float)slider.getProgress()/(float)slider.getMax() * (maxSize - minSize));
            // For example, ratio 2, minSize 128 and progress 960 of 1920 give nw = 1088 and nh =
            // ceil(1088 / 2) = 544.
            nh = (int)Math.ceil(nw/ratio);
        }else{
            nh = (int)(minSize + (float)slider.getProgress()/(float)slider.getMax() * (maxSize - minSize));
            nw = (int)Math.ceil(nh/ratio);
        }
        width.setText("" + String.format("%d", nw));
        height.setText("" + String.format("%d", nh));

        PainterGraphicsRenderer.newCanvasWidth = nw;
        PainterGraphicsRenderer.newCanvasHeight = nh;
    }

    /**
     * Returns null when the name may be used, otherwise a message formatted with the name. When
     * both checks fail, the invalid-character message wins because it is assigned last.
     */
    public static String isValid(String name){
        //check if exists
        String panel_message = null;

        if(FileManager.directoryExists(FileManager.getProjectsPath(), name)){
            panel_message = String.format(Strings.get(R.string.alert_already_exists), name);
        }
        if(FileManager.containsInvalidPathCharacter(name)){
            panel_message = String.format(Strings.get(R.string.alert_invalid_characters), name);
        }

        return panel_message;
    }

    /**
     * A preset size shown in a grid. The pattern flag makes the click handlers double the size.
     */
    private static class ProjectTemplate{
        String name;
        int width;
        int height;
        boolean rotatable;
        boolean pattern;

        ProjectTemplate(String name, int width, int height, boolean rotatable, boolean pattern){
            this.name = name;
            this.width = width;
            this.height = height;
            this.rotatable = rotatable;
            this.pattern = pattern;
        }

        /**
         * Swaps the sides only for rotatable templates, so calling it twice restores the original
         * size.
         */
        void rotate(){
            if(rotatable){
                int temp = width;
                width = height;
                height = temp;
            }
        }
    }

    /**
     * Feeds one template list to a grid. Item ids are positions, and all rows use one layout.
     */
    private static class ProjectTemplateAdapter extends BaseAdapter {

        private Activity activity;
        private List<ProjectTemplate> list;

        public ProjectTemplateAdapter(Activity activity, List<ProjectTemplate> list){
            this.activity = activity;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled row when the grid supplies one and only inflates when it is null. The
         * name and size are set on every call, so recycled rows show the right item.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if(view == null){
                view = activity.getLayoutInflater().inflate(R.layout.project_template_item, null);
            }

            ProjectTemplate item = list.get(position);
            TextView nameView = (TextView)view.findViewById(R.id.name_text);
            TextView sizeView = (TextView)view.findViewById(R.id.size_text);
            nameView.setText(item.name);
            sizeView.setText(""+String.format("%d x %d", item.width, item.height));

            return view;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

}
