/*
 * Lists the files in the export folder as a grid of previews with their names, and hands a tapped
 * file's full path to a static OnExportSelectedListener for sharing. A long press asks whether to
 * delete the file, and refresh then reloads the list from disk. A global layout listener
 * recomputes the column count whenever it changes, and the adapter puts a spacer row as tall as
 * the title bar first. Each ExportItem picks its preview from its extension, using either a fixed
 * icon or a background AsyncTask, and stores the running task in the ImageView tag so a recycled
 * view can cancel it.
 */
package com.dalvetec.infinitestudio.activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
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
import com.dalvetec.infinitestudio.ProjectZip;
import com.dalvetec.infinitestudio.R;
import com.dalvetec.infinitestudio.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActivityExport extends ActivityMaster {

    /**
     * Static and set from outside this class. While it is null, taps do nothing.
     */
    public static OnExportSelectedListener listener;
    /**
     * Static so the adapter can size its spacer row from the title bar. It is set in onCreate.
     */
    private static View topBar;
    private GridAdapter gridAdapter = new GridAdapter(this, new ArrayList<Object>());
    private GridView grid;
    private List<Object> list = new ArrayList<>();
    private int mImageThumbSize;
    private int mImageThumbSpacing;
    /**
     * Column count last applied, so layout passes that produce the same count change nothing.
     */
    private int columns;

    @Override
    protected String getTitleText() {
        return Strings.get(R.string.export);
    }

    @Override
    protected int getMainContent() {
        return R.layout.activity_export;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);

        topBar = getTitleBar();

        grid = findViewById(R.id.grid);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                ExportItem item = (ExportItem)gridAdapter.getItem(position);
                // Spacer cells map to null and are ignored.
                if(item == null)
                    return;
                // Passes the absolute path inside the export folder, not the bare file name.
                if(listener != null)
                    listener.shareExport(ActivityExport.this, item.getLocation());
            }
        });
        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                final ExportItem ei = (ExportItem)gridAdapter.getItem(i);
                // Returning false for a spacer leaves the long press unconsumed. Returning true
                // stops the item click from also firing.
                if(ei == null)
                    return false;
                CustomDialog dialog = new CustomDialog(ActivityExport.this);
                dialog.show();
                dialog.setMessage(Strings.get(R.string.prompt_delete_item));
                dialog.setPositiveButton(Strings.get(R.string.yes),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FileManager.delete(FileManager.getExportPath(), ei.getFileName());
                                // Reloads the folder so the deleted file's cell disappears.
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
        grid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Uses the grid's requested spacing and shadows the dimension read in onCreate.
                int mImageThumbSpacing = grid.getRequestedHorizontalSpacing();
                // Example: width 1080, thumbnail 200 and spacing 16 give 1080 / 216 = 5 columns,
                // since integer division already floors the result. Cells are then 1080 / 5 - 16 =
                // 200 px tall.
                int numColumns = (int) Math.floor(
                        grid.getWidth() / (mImageThumbSize + mImageThumbSpacing));
                // Runs again whenever the width gives a new count, for example after a resize. A
                // zero count, seen before the grid is measured, is ignored.
                if (numColumns > 0 && numColumns != columns) {
                    columns = numColumns;
                    final int columnWidth = (grid.getWidth() / numColumns) - mImageThumbSpacing;
                    // setNumColumns does not notify by itself. The redraw comes from setItemHeight
                    // when the height changes.
                    gridAdapter.setNumColumns(numColumns);
                    gridAdapter.setItemHeight(columnWidth);
                }
            }
        });

        FileManager.clearCache();
        gridAdapter = new GridAdapter(ActivityExport.this, list);
        grid.setAdapter(gridAdapter);

        refresh();
    }

    private void refresh() {
        // Clears and refills the instance the adapter holds, then notifies it and shows the empty
        // text when nothing is left.
        list.clear();
        List<ExportItem> items = getExportItems();
        for(ExportItem item : items)
            list.add(item);
        gridAdapter.notifyDataSetChanged();
        ((TextView)findViewById(R.id.empty_text)).setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private ArrayList<ExportItem> getExportItems() {
        String[] files = FileManager.getFilesSorted(FileManager.getExportPath(), false);
        ArrayList<ExportItem> items = new ArrayList<>();
        for (String file : files) {
            // Directories in the export folder are skipped, so only files appear.
            if (new File(FileManager.getFilePath(FileManager.getExportPath(), file)).isDirectory())
                continue;
            items.add(new ExportItem(file));
        }
        return items;
    }

    /**
     * Finds the MediaStore image row whose DATA column equals path and returns that image's
     * MINI_KIND thumbnail. It returns null when the query gives no cursor or no row. The
     * content-resolver calls block, which is why GetThumbTask calls this off the main thread.
     */
    public static Bitmap getThumbnail(ContentResolver cr, String path) throws Exception {

        Cursor ca = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=?", new String[] {path }, null);
        if(ca == null || !ca.moveToFirst()){
            if (ca != null)
                ca.close();
            return null;
        }
        int id = ca.getInt(ca.getColumnIndex(MediaStore.Images.Media._ID));
        // The cursor is closed as soon as the id has been read, before the thumbnail is requested.
        ca.close();

        Bitmap curThumb = MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MINI_KIND, null);

        return curThumb;
    }

    /**
     * Receives the activity and the absolute path of the tapped export file.
     */
    public interface OnExportSelectedListener{
        public void shareExport(Activity activity, String file);
    }

    /**
     * Same layout as the clipboard grid: a spacer row of mNumColumns cells, then the list offset
     * by mNumColumns. Nothing is shown until the column count is known.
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
            if(getNumColumns() == 0)
                return 0;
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
                    // The spacer is a bare View, and its height follows the title bar on every
                    // bind.
                    convertView = new View(mContext);
                }
                convertView.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, topBar.getHeight()));
                return convertView;
            }

            if (convertView == null)
            {
                // Inflates export_item, which holds the preview image and the name text. The
                // shared params size it to the computed cell height.
                convertView = getLayoutInflater().inflate(R.layout.export_item, null);
                convertView.setLayoutParams(mImageViewLayoutParams);
            }
            if (mNumColumns == 0) {
                return convertView;
            }

            // Views inflated before setItemHeight keep their old height until the shared params
            // are swapped in.
            if (convertView.getLayoutParams().height != mItemHeight) {
                convertView.setLayoutParams(mImageViewLayoutParams);
            }

            ExportItem item = (ExportItem)list.get(position - mNumColumns);
            // Binding may start a background task, and any earlier task on this recycled view is
            // cancelled first.
            item.bindBitmap((ImageView) convertView.findViewById(R.id.preview));
            TextView text = (TextView) convertView.findViewById(R.id.small_name);
            text.setText(item.getFileName());
            return convertView;
        }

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

    /**
     * location is the bare file name. type is the text after the first dot, or empty when there is
     * no dot.
     */
    private class ExportItem implements Comparable<ExportItem>{

        String location, type = "";

        public ExportItem(String location) {
            this.location = location;
            // Example: "art.pntr" gives type "pntr". "a.b.png" gives "b.png", which matches no
            // branch in bindBitmap and so goes to MediaStore.
            String temp[] = location.split("\\.", 2);
            if (temp.length > 1)
                type = temp[1];
        }

        public String getFileName(){
            return location;
        }

        public String getLocation() {
            return FileManager.getFilePath(FileManager.getExportPath(), location);
        }

        /**
         * Psd, zip and svg get fixed icons. Project files load their embedded preview, and
         * anything else asks MediaStore. A name with no "." keeps an empty type and asks
         * MediaStore.
         */
        public void bindBitmap(ImageView preview) {
            // Cancel any thumbnail task still loading into this recycled view
            Object object = preview.getTag();
            // Without this, a task started for an earlier file could finish late and show that
            // file's preview in this view.
            if (object != null) {
                if (object instanceof GetThumbTask) {
                    GetThumbTask task = (GetThumbTask) object;
                    task.cancel(true);
                } else if (object instanceof GetProjectThumbTask) {
                    GetProjectThumbTask task = (GetProjectThumbTask) object;
                    task.cancel(true);
                }
            }
            if (type.compareTo("psd") == 0) {
                preview.setImageResource(R.drawable.export_psd);
            } else if (type.compareTo("zip") == 0) {
                preview.setImageResource(R.drawable.export_zip);
            } else if (type.compareTo("svg") == 0) {
                preview.setImageResource(R.drawable.export_svg);
            } else if (type.compareTo("pntr") == 0 || type.compareTo("dsgn") == 0) {
                // Keeping the task in the tag lets the next bind of this view find it and cancel
                // it.
                AsyncTask<Void, Void, Bitmap> task = new GetProjectThumbTask(preview, getLocation()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                preview.setTag(task);
            } else {
                AsyncTask<Void, Void, Bitmap> task = new GetThumbTask(preview, getLocation(), getContentResolver()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                preview.setTag(task);
            }
        }

        @Override
        public int compareTo(ExportItem other) {
            File f1 = new File(getLocation());
            File f2 = new File(other.getLocation());
            // A newer modification time sorts first. The long difference is compared by sign
            // rather than narrowed to an int. Ties fall back to the names in reverse order.
            long dif = f2.lastModified() - f1.lastModified();
            if(dif < 0)
                return -1;
            if(dif > 0)
                return 1;
            return other.location.compareTo(location);
        }
    }

    /**
     * Fetches a MediaStore thumbnail for one export file on the thread pool and sets it on the
     * view given at construction.
     */
    private class GetThumbTask extends AsyncTask<Void, Void, Bitmap> {
        ImageView imageView;
        String filename;
        ContentResolver contentResolver;

        public GetThumbTask(ImageView imageView, String filename, ContentResolver contentResolver) {
            this.imageView = imageView;
            this.filename = filename;
            this.contentResolver = contentResolver;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            try {
                // Any exception from the lookup is printed, and the task yields null.
                return getThumbnail(contentResolver, (filename));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task leaves the view alone, because it may already show another file.
            if (isCancelled()) {
                return;
            }
            // A null bitmap, meaning no MediaStore match, clears the image.
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Asks ProjectZip for the entry named "preview" inside a project file and decodes its bytes
     * into a bitmap off the main thread.
     */
    private class GetProjectThumbTask extends AsyncTask<Void, Void, Bitmap> {

        ImageView imageView;
        String filename;

        public GetProjectThumbTask(ImageView imageView, String filename) {
            this.imageView = imageView;
            this.filename = filename;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            byte[] bytes = ProjectZip.searchZipForFile(filename, "preview");
            try {
                // If no usable bytes come back, the failure is caught here, and the null result
                // leaves the view cleared.
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (isCancelled()) {
                return;
            }
            imageView.setImageBitmap(bitmap);
        }
    }
}
