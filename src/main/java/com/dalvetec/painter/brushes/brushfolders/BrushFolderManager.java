/*
 * Maps an integer folder id to a newly built BrushFolder for the given Activity. The constants are
 * the ids, and getFolder switches on them to construct the matching subclass, which reports the
 * same constant back through getId(). Only the custom path uses the name argument, copying it into
 * both name and displayName; every other case ignores it. Each call builds a fresh object, so
 * callers never share an instance through this class.
 */
package com.dalvetec.painter.brushes.brushfolders;

import android.app.Activity;

public class BrushFolderManager
{
    /**
     * Ids fall into ranges: 0 and 1 for custom and legacy, 10 to 15 and 20 to 33 for built-in
     * categories, 100 to 102 for created, downloaded and favorites, and 200 for the create-new
     * entry.
     */
    public static final int CUSTOM = 0;
    public static final int LEGACY_2014 = 1;
    public static final int SKETCH = 10;
    public static final int INK = 11;
    public static final int PAINT = 12;
    public static final int SPRAY = 13;
    public static final int WATERCOLOR = 14;
    public static final int HARMONY = 15;
    public static final int CALLIGRAPHY = 20;
    public static final int CHALK = 21;
    public static final int CHARCOAL = 22;
    public static final int DESIGN = 23;
    public static final int FILLS = 24;
    public static final int GLOW = 25;
    public static final int MARKERS = 26;
    public static final int MISC = 27;
    public static final int PAINTBRUSHES = 28;
    public static final int PENCILS = 29;
    public static final int PENS = 30;
    public static final int SCREENTONE = 31;
    public static final int SPRAYERS = 32;
    public static final int TEXTURES = 33;
    public static final int CREATED = 100;
    public static final int DOWNLOADED = 101;
    public static final int FAVORITES = 102;
    public static final int CREATE_NEW = 200;

    /**
     * Ids without a case, including SKETCH, INK, PAINT and SPRAY (10 to 13), reach default and
     * yield a CustomBrushFolder named by the caller, the same as CUSTOM. For example,
     * getFolder(ctx, "Mine", 12) returns a custom folder named "Mine" whose getId() is 0, not 12.
     */
    public static BrushFolder getFolder(Activity context, String name, int id) {
        switch(id) {
            case CUSTOM:
                CustomBrushFolder ff = new CustomBrushFolder(context);
                ff.name = name;
                ff.displayName = name;
                return ff;
            case LEGACY_2014:
                return new LegacyFolder(context);
            case WATERCOLOR:
                return new WatercolorFolder(context);
            case HARMONY:
                return new HarmonyFolder(context);
            case CALLIGRAPHY:
                return new CalligraphyFolder(context);
            case CHALK:
                return new ChalkFolder(context);
            case CHARCOAL:
                return new CharcoalFolder(context);
            case DESIGN:
                return new DesignFolder(context);
            case FILLS:
                return new FillsFolder(context);
            case GLOW:
                return new GlowFolder(context);
            case MARKERS:
                return new MarkerFolder(context);
            case MISC:
                return new MiscellaneousFolder(context);
            case PAINTBRUSHES:
                return new PaintbrushesFolder(context);
            case PENCILS:
                return new PencilsFolder(context);
            case PENS:
                return new PensFolder(context);
            case SCREENTONE:
                return new ScreentoneFolder(context);
            case SPRAYERS:
                return new SprayersFolder(context);
            case TEXTURES:
                return new TexturesFolder(context);
            case CREATED:
                return new UserCreatedFolder(context);
            case CREATE_NEW:
                return new CreateNewFolder(context);
            case DOWNLOADED:
                return new DownloadFolder(context);
            case FAVORITES:
                return new FavoritesFolder(context);
            default:
                CustomBrushFolder dd = new CustomBrushFolder(context);
                dd.name = name;
                dd.displayName = name;
                return dd;
        }
    }
}
