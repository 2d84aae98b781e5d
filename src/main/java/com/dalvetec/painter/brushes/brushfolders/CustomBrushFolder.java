/*
 * Folder for a user-named custom set, whose name and displayName the manager assigns after
 * construction.
 */
package com.dalvetec.painter.brushes.brushfolders;

import android.app.Activity;

import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.painter.R;

public class CustomBrushFolder extends BrushFolder
{
    public CustomBrushFolder(Activity context)
    {
        super(context);
        // The icon is set in the constructor, since this class has no init() override that would
        // set it.
        iconId = R.drawable.custom;
    }

    public int getId() { return BrushFolderManager.CUSTOM; }

    /**
     * Returns the same FileManager path for every instance, whatever its name.
     */
    public String getFolderLocation() {
        return FileManager.getCustomBrushFoldersPath();
    }

    @Override
    public boolean canRestore() { return false; }

}
