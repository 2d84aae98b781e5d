/*
 * Models one entry in a brush folder: an id from PainterBrushTypes, a name, and a hidden flag that
 * round-trip through JSON. Both constructors derive the display name and the color-icon flag from
 * PainterLib. A caller inflates a card with getView and then fills it with refreshView.
 * refreshView picks a user preview file or a bundled drawable, then colors the card by selection
 * state. Selection uses the shared static quickSelectBrush when it is set, otherwise PainterLib's
 * current brush. Ordering and equality use the id, then the name.
 */
package com.dalvetec.painter.brushes.brushfolders;

import static com.dalvetec.painter.brushes.PainterBrushTypes.CUSTOM_BRUSH;
import static com.dalvetec.painter.brushes.PainterBrushTypes.DEFAULT_BRUSH;
import static com.dalvetec.painter.brushes.PainterBrushTypes.OLD_CUSTOM_BRUSH;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.ui.ThemeManager;
import com.dalvetec.infinitestudio.ui.UIManager;
import com.dalvetec.painter.PainterLib;
import com.dalvetec.painter.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class Brush implements Comparable<Brush> {
    //JSON keys
    public static final String JSON_NAME = "name";
    /**
     * getJSON and the JSON constructor share these keys. JSON_HIDDEN is always written but
     * optional on read.
     */
    public static final String JSON_ID = "id";
    public static final String JSON_HIDDEN = "hidden";

    //when set, only this brush counts as selected
    public static Brush quickSelectBrush = null;

    //the folder the brush resides in
    public BrushFolder folder;
    /**
     * The values -1, 0 and 9999 mark slots that are identified by name rather than by id. See
     * isSelected and isCustom.
     */
    private int id;
    private String name;
    private String displayName;
    public boolean hidden = false;

    //There are many brush icons that are in color, overrides the re-coloring of icons
    public boolean colorBrush = false;
    /**
     * Set only by getView. refreshView fills whatever view it is passed, not necessarily this
     * field.
     */
    public View view;

    public Brush(BrushFolder folder, int id, String name){
        this.folder = folder;
        this.id = id;
        this.name = name;
        refreshDisplayName();
    }

    /**
     * getInt and getString throw JSONException when id or name is absent. hidden stays false when
     * its key is missing.
     */
    public Brush(BrushFolder folder, JSONObject o) throws JSONException {
        this.folder = folder;
        id = o.getInt(JSON_ID);
        name = o.getString(JSON_NAME);
        refreshDisplayName();
        if(o.has(JSON_HIDDEN)){
            hidden = o.getBoolean(JSON_HIDDEN);
        }
    }

    /**
     * Inflated with no parent and left unfilled. refreshView must be called afterwards to set the
     * preview, text and colors.
     */
    public View getView(Activity context){
        view = context.getLayoutInflater().inflate(R.layout.brush_card, null);

        return view;
    }

    public void refreshView(View view, View.OnClickListener listener){

        Activity context = folder.context;

        boolean isSelected = isSelected();

        ImageView brushPreview = (ImageView)view.findViewById(R.id.brush_preview);
        // Returns before the name and colors are set, so a layout without a preview image is left
        // as inflated.
        if(brushPreview == null) return;
        // A brush counts as having possible user content if a "<name>.json" file exists in the
        // custom brushes folder or if its id is custom.
        if(FileManager.fileExists(FileManager.getCustomBrushesPath(), name + ".json") || isCustom()) {
            File preview = new File(FileManager.getFilePath(FileManager.getCustomBrushesPath(), "preview_" + name));
            // A missing or zero-length "preview_<name>" file falls back to the bundled drawable.
            // Otherwise the file's last-modified time keys the Glide cache, so an edited preview
            // reloads.
            if(!preview.exists() || preview.length() <= 0) {
                //falls back to the default brush preview
                Glide.with(context).load(Main.res.getIdentifier(PainterLib.getBrushPreviewName(id, name).replace(".png", ""), "drawable", "com.toolsfield.tillpainter")).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA)).into(brushPreview);
            }else {
                //loads any previews the user has made
                Glide.with(context).load(preview).apply(RequestOptions.signatureOf(new ObjectKey(preview.lastModified()))).into(brushPreview);
            }
        }else{
            //loads any default brush previews
            Glide.with(context).load(Main.res.getIdentifier(PainterLib.getBrushPreviewName(id, name).replace(".png", ""), "drawable", "com.toolsfield.tillpainter")).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA)).into(brushPreview);
        }
        View layout = view.findViewById(R.id.brush_card);
        TextView textview = (TextView)view.findViewById(R.id.brush_name);
        textview.setText(displayName);

        UIManager.setPressAction(view.findViewById(R.id.drag_handle));


        // The two colors swap with selection. A selected card gets the icon color as background
        // and the foreground color as text. An unselected card gets the foreground color as
        // background and the icon color as text.
        int backgroundColor = ThemeManager.getForegroundColor();
        int textColor = ThemeManager.getForegroundColor();

        if(isSelected){
            backgroundColor = ThemeManager.getIconColor();
            // Colored icons keep their own colors. Other icons are tinted to contrast with the
            // background.
            if(colorBrush){
                brushPreview.setColorFilter(null);
            }else{
                brushPreview.setColorFilter(ThemeManager.getForegroundColor());
            }
        }else{
            textColor = ThemeManager.getIconColor();
            if(colorBrush){
                brushPreview.setColorFilter(null);
            }else{
                brushPreview.setColorFilter(ThemeManager.getIconColor());
            }
        }
        layout.setBackgroundColor(backgroundColor);
        textview.setTextColor(textColor);

        // Tagging the layout with this brush lets click or drag handlers recover the Brush from
        // the view.
        layout.setTag(this);
    }

    /**
     * While quickSelectBrush is set, only that exact instance counts as selected, even if another
     * brush has the same id and name.
     */
    public boolean isSelected(){
        boolean selected = false;
        if(quickSelectBrush != null){
            selected = quickSelectBrush == this;
        }else {
            selected = PainterLib.getBrushType() == id;
            //check if the selected brush id is the custom brush slot, if so check the brush name. If this brush
            //has the same name as the selected brush, then it is this brush that is selected
            if (id == DEFAULT_BRUSH || id == OLD_CUSTOM_BRUSH || id == CUSTOM_BRUSH){
                selected = PainterLib.getBrushCustomName().compareTo(name) == 0;
            }
        }
        return selected;
    }

    /**
     * Writes all three fields. Passing the result to the JSON constructor rebuilds an equal brush
     * with the same hidden flag.
     */
    public JSONObject getJSON() throws JSONException {
        JSONObject o = new JSONObject();
        o.put(JSON_NAME, name);
        o.put(JSON_ID, id);
        o.put(JSON_HIDDEN, hidden);
        return o;
    }

    public String getName(){
        return name;
    }

    public String getDisplayName(){
        return displayName;
    }

    public boolean isCustom(){
        return id == CUSTOM_BRUSH || id == OLD_CUSTOM_BRUSH;
    }

    public int getId(){
        return id;
    }

    /**
     * Goes through the id/name constructor, so the display name and colorBrush are recomputed.
     * view is not carried over, and only hidden is copied explicitly.
     */
    public Brush copy(BrushFolder brushFolder){
        Brush clone = new Brush(brushFolder, id, name);
        clone.hidden = hidden;
        return clone;
    }

    /**
     * Orders by id, then name. For example, ids 2 and 5 give 2 - 5 = -3, so the brush with id 2
     * sorts first. Equal ids fall through to the name comparison.
     */
    @Override
    public int compareTo(@NonNull Brush o) {
        if(getId() != o.getId()){
            return getId() - o.getId();
        }else if(name == null && o.getName() == null){
            return 0;
        }else{
            return (name.compareTo(o.getName()));
        }
    }

    @Override
    public boolean equals(Object obj) {
        boolean equals = false;
        if (obj == null) return false;
        // isAssignableFrom also accepts subclasses of Brush.
        if(!Brush.class.isAssignableFrom(obj.getClass())) return false;

        // Equality matches compareTo: same id and same name. folder and hidden are ignored.
        if(compareTo((Brush)obj) == 0){
            equals = true;
        }
        return equals;
    }

    /**
     * Called from both constructors. It must be rerun if the id or name changes, or the display
     * name and icon tinting go stale.
     */
    void refreshDisplayName(){
        displayName = PainterLib.getBrushDisplayName(id, name);
        colorBrush = PainterLib.isColorBrush(id, name);
    }
}
