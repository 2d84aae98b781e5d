/*
 * Shows saved clipboard images as a grid of thumbnails and lets the user pick one or delete one.
 * Each image is a PNG in the clipboard folder whose name starts with a number and an underscore.
 * save writes the next number, and getClippings parses the names back into Clipping objects,
 * highest id first. onCreate attaches a GridAdapter that shares the activity's list, and refresh
 * rebuilds that list from disk. Picking an image stores its path in default shared preferences and
 * finishes with RESULT_OK.
 */
package com.dalvetec.infinitestudio.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetec.infinitestudio.CustomDialog;
import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.infinitestudio.R;
import com.dalvetec.infinitestudio.Strings;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityClipboard extends ActivityMaster{

    public static View.OnClickListener listener;
    public static View.OnLongClickListener longListener;
    /**
     * Static so the adapter can size its spacer row from the title bar's height. It is set in
     * onCreate before the adapter is attached.
     */
    private static View topBar;
    private GridView grid;
    private int mImageThumbSize;
    /**
     * Placeholder that onCreate replaces. The grid listeners read this field at click time, so
     * they always reach the adapter that is attached.
     */
    private GridAdapter gridAdapter = new GridAdapter(this, new ArrayList<Object>());
    /**
     * The adapter holds this same instance, so refresh changes its contents in place and then only
     * needs notifyDataSetChanged.
     */
    private List<Object> list = new ArrayList<>();

    /**
     * Example: with 3_.png and 1_.png present, getClippings puts id 3 first and the new file is
     * 4_.png, while an empty folder gives 0_.png. Failures to open or compress the file are only
     * printed, and the stream is closed whenever it was opened.
     */
    public static void save(Bitmap image) {
        List<Clipping> clippings = getClippings();
        int max = 0;
        if (!clippings.isEmpty())
            max = clippings.get(0).id + 1;
        String filename = max + "_";

        FileOutputStream stream = null;
        try {
            stream = FileManager.getFileOutputStream(FileManager.getClipboardPath(), filename + ".png");
            image.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static ArrayList<Clipping> getClippings() {
        String[] files = FileManager.getFilesSorted(FileManager.getClipboardPath(), false);
        ArrayList<Clipping> clippings = new ArrayList<>();
        for (String file : files) {
            clippings.add(new Clipping(file));
        }
        // Re-sorts by the parsed id, largest first, whatever order the folder listing returned.
        Collections.sort(clippings);
        return clippings;
    }

    @Override
    protected String getTitleText() {
        return Strings.get(R.string.clipboard);
    }

    @Override
    protected int getMainContent() {
        return R.layout.activity_clipboard;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);

        topBar = getTitleBar();

        grid = findViewById(R.id.grid);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                final Clipping clipping = (Clipping)gridAdapter.getItem(position);
                // Cells in the spacer row map to null and are ignored.
                if(clipping == null)
                    return;
                // commit writes synchronously, so the path is stored before finish hands control
                // back to the caller that reads FileManager.FILE_PATH.
                PreferenceManager.getDefaultSharedPreferences(ActivityClipboard.this).edit().putString(FileManager.FILE_PATH, FileManager.getFilePath(FileManager.getClipboardPath(), clipping.getFileName())).commit();
                setResult(RESULT_OK);
                finish();
            }
        });
        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                final Clipping clipping = (Clipping)gridAdapter.getItem(i);
                // Returning false for a spacer leaves the long press unconsumed. Returning true
                // for an image keeps the item click from also firing.
                if(clipping == null)
                    return false;
                CustomDialog dialog = new CustomDialog(ActivityClipboard.this);
                dialog.show();
                dialog.setMessage(Strings.get(R.string.prompt_delete_item));
                dialog.setPositiveButton(Strings.get(R.string.yes),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FileManager.delete(FileManager.getClipboardPath(), clipping.getFileName());
                                // refresh reads the folder again, so the deleted file's cell
                                // disappears.
                                refresh();
                            }
                        }
                );
                dialog.setNegativeButton(Strings.get(R.string.no), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        return;
                    }
                });
                return true;
            }
        });
        final int mImageThumbSpacing = grid.getRequestedHorizontalSpacing();
        grid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Runs on every layout pass but sizes the grid only once, the first time a
                        // non-zero column count fits.
                        if (gridAdapter.getNumColumns() == 0) {
                            // Example: width 1080, thumbnail 200 and spacing 16 give 1080 / 216 =
                            // 5 columns, because integer division happens before the float and
                            // floor. Each cell is then 1080 / 5 - 16 = 200 px tall.
                            final int numColumns = (int) Math.floor(
                                    grid.getWidth() / (mImageThumbSize + mImageThumbSpacing) / 1f);
                            if (numColumns > 0) {
                                final int columnWidth = (grid.getWidth() / numColumns) - mImageThumbSpacing;
                                // setNumColumns does not notify by itself. The redraw that makes
                                // getCount stop returning zero comes from setItemHeight.
                                gridAdapter.setNumColumns(numColumns);
                                gridAdapter.setItemHeight(columnWidth);
                            }
                        }
                    }
                });

        FileManager.clearCache();
        gridAdapter = new GridAdapter(ActivityClipboard.this, list);
        grid.setAdapter(gridAdapter);

        // Fills the shared list only after the adapter is attached, so the notify inside refresh
        // reaches the grid.
        refresh();
    }

    private void refresh() {
        list.clear();
        List<Clipping> clippings = getClippings();
        for(Clipping clipping : clippings)
            list.add(clipping);
        gridAdapter.notifyDataSetChanged();
        ((TextView)findViewById(R.id.empty_text)).setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Identifies a clipboard file by its leading number. location keeps the bare file name, and
     * getLocation adds the folder.
     */
    public static class Clipping implements Comparable<Clipping> {

        View view;
        String location, tags[];
        int type, id = -1;

        public Clipping(String location) {
            this.location = location;
            // Example: "12_.png" splits into "12" and ".png", giving id 12. A name with no
            // parsable number before the first underscore keeps id -1.
            String temp[] = location.split("_", 2);
            if (temp.length > 0) {
                try {
                    id = Integer.parseInt(temp[0]);
                } catch (Exception e) {
                }
            }
        }

        public String getFileName() {
            return location;
        }

        public String getLocation() {
            return FileManager.getFilePath(FileManager.getClipboardPath(), location);
        }

        @Override
        public int compareTo(Clipping clipping) {
            // Larger ids sort first, so newer clippings lead the list.
            return clipping.id - id;
        }
    }

    /**
     * Positions 0 to mNumColumns - 1 are spacer cells. Every later position maps to list index
     * position - mNumColumns.
     */
    private class GridAdapter extends BaseAdapter {

        private Context mContext;
        private List<Object> list;
        private int mItemHeight = 0;
        private int mNumColumns = 0;
        private AbsListView.LayoutParams mImageViewLayoutParams;

        public GridAdapter(Context context, List<Object> list) {
            super();
            mContext = context;
            this.list = list;
            mImageViewLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        @Override
        public int getCount() {
            // Shows nothing until the layout listener sets the column count, because the size of
            // the spacer row depends on it.
            if(getNumColumns() == 0)
                return 0;
            // Example: 3 columns and 5 clippings give 8 cells, and positions 3 to 7 map to list
            // indexes 0 to 4.
            return list.size() + mNumColumns;
        }

        @Override
        public Object getItem(int position) {
            return position < mNumColumns ?
                    null : list.get(position - mNumColumns);
        }

        @Override
        public long getItemId(int position) {
            return position < mNumColumns ? 0 : position - mNumColumns;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep spacer views and image views from being recycled into each
            // other.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return (position < mNumColumns) ? 1 : 0;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {

            // The first row is an empty spacer as tall as the title bar
            if (position < mNumColumns) {
                if (convertView == null) {
                    convertView = new ImageView(mContext);
                }
                // The height is read from the title bar on every bind, so the spacer follows the
                // bar's current size.
                convertView.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, topBar.getHeight()));
                return convertView;
            }

            ImageView imageView;
            if (convertView == null)
            {
                imageView = new ImageView(mContext);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setLayoutParams(mImageViewLayoutParams);
                // New views show the loading drawable until Glide delivers the image.
                imageView.setImageResource(R.drawable.loading);
            }
            else
            {
                imageView = (ImageView) convertView;
            }
            if (mNumColumns == 0) {
                return imageView;
            }

            // A view created before setItemHeight still carries the old params. Swapping in the
            // shared params applies the computed square height.
            if (imageView.getLayoutParams().height != mItemHeight) {
                imageView.setLayoutParams(mImageViewLayoutParams);
            }

            Clipping clipping = (Clipping)list.get(position - mNumColumns);
            if(clipping == null)
                return imageView;
            String filename = clipping.getLocation();
            if(filename == null)
                return imageView;
            File file = new File(filename);
            Glide.with(ActivityClipboard.this)
                    .load(clipping.getLocation())
                    .apply(RequestOptions.signatureOf(new ObjectKey(file.lastModified())))
                    .into(imageView);
            return imageView;
        }

        /**
         * Returns early when the height is unchanged. Otherwise it builds params for the new
         * height and redraws every cell.
         */
        public void setItemHeight(int height) {
            if (height == mItemHeight) {
                return;
            }
            mItemHeight = height;
            mImageViewLayoutParams =
                    new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
            notifyDataSetChanged();
        }

        public void setNumColumns(int numColumns) {
            mNumColumns = numColumns;
        }

        public int getNumColumns() {
            return mNumColumns;
        }
    }
}
