package com.dalvetec.painter.brushes.brushfolders;

import android.app.Activity;

import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.painter.R;

public class CustomBrushFolder extends BrushFolder
{
    public CustomBrushFolder(Activity context)
    {
        super(context);
        iconId = R.drawable.custom;
    }

    public int getId() { return BrushFolderManager.CUSTOM; }

    /**
     * Custom folders store their JSON in a separate path from the built-in ones.
     */
    public String getFolderLocation() {
        return FileManager.getCustomBrushFoldersPath();
    }

    /**
     * Changes the title and saves it in this folder's file.
     */
    @Override
    public void rename(String string) {
        displayName = string;
        save();
    }

    /**
     * A custom folder has no defaults to restore.
     */
    @Override
    public boolean canRestore() { return false; }

}
