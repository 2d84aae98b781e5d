/*
 * Shows a grid of downloadable patterns and hands the chosen one back to a static listener. On
 * create, getPatternsTask fetches a JSON list on a background thread, and getImageList turns it
 * into PainterBean items. Those items are sorted into the shared patterns list that
 * PatternsAdapter renders below a header row of empty cells. The adapter reports no items until a
 * layout pass has measured the grid and set its column count and card height. A tap on a local
 * item passes its URL straight to the listener; any other item is first saved into the patterns
 * folder by RetrieveImageTask, which reads the imageBean field set by the tap, and the saved path
 * is passed instead.
 */
package com.dalvetec.infinitestudio.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.infinitestudio.R;
import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.infinitestudio.account.AccountInfo;
import com.dalvetec.infinitestudio.image.ImageBean;
import com.dalvetec.infinitestudio.ui.ThemeManager;
import com.dalvetec.infinitestudio.ui.UIManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPatterns extends ActivityMaster {
    /**
     * Receives the chosen pattern path; when it is null, a selection just closes the activity.
     */
    public static OnPatternSelectedListener listener;
    public GridView grid;
    protected PatternsAdapter gridAdapter;
    /**
     * Backing list shared with gridAdapter by reference, so the tasks change it in place and then
     * call notifyDataSetChanged rather than replacing it.
     */
    protected List<PainterBean> patterns = new ArrayList<>();
    /**
     * Last tapped item; RetrieveImageTask reads its id and URL on its worker thread, so it must be
     * assigned before the task starts.
     */
    protected PainterBean imageBean;
    private TextView emptyText;
    private View progress;

    @Override
    protected String getTitleText() {
        return Strings.get(R.string.pattern);
    }

    @Override
    protected int getMainContent() {
        return R.layout.activity_patterns;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        emptyText = (TextView)findViewById(R.id.empty_text);
        progress = findViewById(R.id.progress);

        gridAdapter = new PatternsAdapter(this, patterns);

        grid = (GridView) findViewById(R.id.grid);
        grid.setBackgroundColor(ThemeManager.getBackgroundColor());
        grid.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Header cells map to null here, so a tap on the top empty row ends at the next
                // check and does nothing.
                imageBean = (PainterBean) gridAdapter.getItem(position);

                if(imageBean == null) return;

                // Local items already point to a usable path, so the activity closes at once
                // without downloading.
                if(imageBean.isLocal()) {
                    if(listener != null) listener.loadPattern(imageBean.getImageUrl());
                    finish();
                }
                else {
                    // The download closes the activity only when it succeeds; on failure the grid
                    // stays open.
                    new RetrieveImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

            }

        });

        // Once the grid has its final width, work out how many columns fit and
        // set the item height on the adapter.
        int itemWidth = (int)getResources().getDimension(R.dimen.item_card_width);
        int itemHeight = (int)getResources().getDimension(R.dimen.item_card_height);
        int spacing = grid.getRequestedHorizontalSpacing();
        // Cards have a fixed width, and the column count below is derived from this width plus the
        // requested spacing.
        grid.setColumnWidth(itemWidth);
        grid.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The zero check makes the calculation take effect once, and later layout
                        // passes leave the columns alone. If the grid is narrower than one card
                        // plus spacing, the result is 0, nothing is set, and the next layout pass
                        // tries again.
                        if (gridAdapter.getNumColumns() == 0) {
                            // The width division is integer division, so the result is already
                            // whole; a 1080 px grid with 300 px cards and 12 px spacing gives 1080
                            // / 312 = 3 columns.
                            final int numColumns = (int) Math.floor(
                                    grid.getWidth() / (itemWidth + spacing) / 1.0f);
                            if (numColumns > 0) {
                                // Columns are set before the height because setItemHeight ends
                                // with notifyDataSetChanged when the height changes, and that
                                // refresh is what makes getCount switch from 0 to the real count.
                                gridAdapter.setNumColumns(numColumns);
                                gridAdapter.setItemHeight(itemHeight);
                            }
                        }
                    }
                });

        grid.setAdapter(gridAdapter);

        // Loading runs only when the list is empty, so an instance that already holds patterns
        // does not fetch again.
        if(patterns.isEmpty()) populatePatterns();

        checkNetworkOrNotifyUser();
    }

    public interface OnPatternSelectedListener {
        void loadPattern(String path);
    }

    /**
     * Canonical paths resolve "." and ".." segments and symbolic links before the prefix test, so
     * a name such as "../x" does not count as a child.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath();
        // The trailing separator stops a sibling with a longer name from matching; for the folder
        // /p/patterns the prefix becomes /p/patterns/, so /p/patterns2/a fails while /p/patterns/a
        // passes.
        if(!folderPath.endsWith(File.separator)) folderPath += File.separator;
        return file.getCanonicalPath().startsWith(folderPath);
    }

    /**
     * The list is cleared before the fetch starts, and the task clears it again before refilling,
     * so old items never mix with new ones.
     */
    public void populatePatterns() {
        patterns.clear();
        new getPatternsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Converts each entry of the reply into a PainterBean. The keys tbUrl, url, source and name
     * are required, while id and loves are optional. A missing required key or any malformed entry
     * throws JSONException, and then the whole result is null rather than a partial list.
     */
    public ArrayList<Object> getImageList(JSONArray images) {
        ArrayList<Object> list = new ArrayList<>();
        AccountInfo ac = new AccountInfo(this);

        try {
            for (int i = 0; i < images.length(); i++) {
                JSONObject result = images.getJSONObject(i);

                PainterBean itm = new PainterBean();
                if(result.has("id")) itm.setId(result.getString("id"));
                itm.setThumbUrl(result.getString("tbUrl"));
                itm.setImageUrl(result.getString("url"));
                itm.setArtist(result.getString("source"));
                itm.name = result.getString("name");

                // An item is marked owned only when a user is logged in and the account name
                // equals the item's source string exactly.
                itm.owned = ac.isUserLoggedIn() && ac.getName().compareTo(itm.artist) == 0;

                // Each loves entry is an object whose user field is recorded, one name per object.
                if(result.has("loves")) {
                    JSONArray json = result.getJSONArray("loves");
                    for(int a = 0; a < json.length(); a++) {
                        JSONObject obj = json.getJSONObject(a);
                        String user = obj.getString("user");
                        itm.addLove(user);
                    }
                }

                list.add(itm);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return list;
    }

    /**
     * Gallery item holding the artist, id, name and the names of users who loved it; reported and
     * deleted are flags changed only in memory here.
     */
    public class PainterBean extends ImageBean {
        public String artist;
        public String id;
        public String name;
        public boolean owned;
        public boolean reported = false;
        public boolean deleted = false;
        public List<String> loves = new ArrayList<>();

        /**
         * Duplicates are not checked, so every call adds an entry and getNumberOfLoves counts each
         * one.
         */
        public void addLove(String user) {
            loves.add(user);
        }

        public int getNumberOfLoves() {
            return loves.size();
        }

        public boolean userLovesImage(String user) {
            return getUserLove(user) != null;
        }

        /**
         * Uses exact string comparison and returns the stored entry, so toggleLove can remove that
         * same instance.
         */
        private String getUserLove(String user) {
            for(String s : loves) {
                if(s.compareTo(user) == 0) return s;
            }
            return null;
        }

        /**
         * Flips the user's love and returns the new state: true after adding, false after removing
         * the first matching entry.
         */
        public boolean toggleLove(String user) {
            String love = getUserLove(user);
            if(love != null) {
                loves.remove(love);
                return false;
            }
            else{
                loves.add(user);
                return true;
            }
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setArtist(String artist) {
            this.artist = artist;
        }

        public void report() { reported = true; }
        public void delete() { deleted = true; }
    }

    /**
     * Positions start with one header row of mNumColumns empty cells, and position p at or past
     * mNumColumns maps to list index p - mNumColumns. With 3 columns and 5 patterns, getCount is 8
     * and position 3 shows the first pattern.
     */
    private class PatternsAdapter extends BaseAdapter {

        private Context mContext;
        private List<PainterBean> list;

        private AbsListView.LayoutParams mImageViewLayoutParams;
        private int mItemHeight = 0;
        private int mNumColumns = 0;

        public PatternsAdapter(Context context, List<PainterBean> list) {
            this.mContext = context;
            this.list = list;
            // Starts at full-parent height until setItemHeight replaces it with the measured card
            // height.
            mImageViewLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        @Override
        public int getCount() {
            // If columns have yet to be determined, return no items
            if (getNumColumns() == 0) {
                return 0;
            }

            // Size + number of columns for top empty row
            return list.size() + mNumColumns;
        }

        @Override
        public Object getItem(int position) {
            // Uses the same mapping as getView, so header cells yield null and the click handler
            // ignores them.
            return position < mNumColumns ?
                    null : list.get(position - mNumColumns);
        }

        @Override
        public long getItemId(int position) {
            // All header cells share id 0, and a card's id is its index in the list.
            return position < mNumColumns ? 0 : position - mNumColumns;
        }

        @Override
        public int getViewTypeCount() {
            // Two types of views, the normal pattern card and the top row of empty views
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Header cells are type 1 and cards are type 0, so the grid only hands back a recycled
            // header for a header and a recycled card for a card.
            return (position < mNumColumns) ? 1 : 0;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            // The first row consists of empty views acting as a header above the grid.
            if (position < mNumColumns) {
                // Each header cell is sized to the title bar's height on every call, so the first
                // row of cards is pushed down by that height.
                if (convertView == null) {
                    convertView = new View(mContext);
                }
                // Empty view as tall as the title bar
                convertView.setLayoutParams(
                        new AbsListView.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                getTitleBar().getHeight()));
                return convertView;
            }

            PainterBean item = list.get(position - mNumColumns);

            // A card layout is inflated only when no recycled view is given; the view types keep
            // header views from arriving here.
            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.pattern_card, null);
            }

            // Apply the calculated item size and fill in the card
            if (mNumColumns != 0 && item != null) {
                // Applies the height set by setItemHeight, or full-parent height before that call.
                convertView.setLayoutParams(mImageViewLayoutParams);

                CardView card = ((CardView) convertView.findViewById(R.id.pattern_card));
                card.setCardBackgroundColor(ThemeManager.getForegroundColor());

                ImageView preview = ((ImageView)convertView.findViewById(R.id.preview));
                preview.setBackgroundColor(Color.WHITE);
                // DiskCacheStrategy.DATA keeps the fetched thumbnail data in Glide's disk cache,
                // so scrolling back loads from disk instead of fetching again.
                Glide.with(ActivityPatterns.this)
                        .load(item.getThumbUrl())
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))
                        .into(preview);

                ((TextView)convertView.findViewById(R.id.name)).setText(item.name);

                // set up drag handle
                View handle = convertView.findViewById(R.id.drag_handle);
                UIManager.setPressAction(handle);
                // A focusable child inside a grid item takes focus and stops the grid's item click
                // from firing, so the handle is made not focusable.
                handle.setFocusable(false);
            }


            return convertView;

        }

        /**
         * Sets the item height.
         *
         * @param height height of each pattern card
         */
        public void setItemHeight(int height) {
            // Returning early on an unchanged height skips a needless notifyDataSetChanged and
            // relayout.
            if (height == mItemHeight) {
                return;
            }
            mItemHeight = height;
            mImageViewLayoutParams =
                    new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
            notifyDataSetChanged();
        }

        /**
         * This does not refresh the grid by itself; the layout listener relies on the following
         * setItemHeight call to do that.
         */
        public void setNumColumns(int numColumns) {
            mNumColumns = numColumns;
        }

        public int getNumColumns() {
            return mNumColumns;
        }
    }

    /**
     * Fetches the pattern list as JSON while a progress dialog is shown, then on the main thread
     * refills patterns, sorts it and refreshes the grid.
     */
    public class getPatternsTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog;
        JSONObject json;

        @Override
        protected void onPreExecute(){
            super.onPreExecute();

            // The last argument lets the user dismiss the dialog with back, but the fetch keeps
            // running.
            dialog = ProgressDialog.show(ActivityPatterns.this, "", Strings.get(R.string.please_wait), false, true);
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {
                URL url = new URL("https://www.gallery.example/users/listPatterns.php");

                URLConnection conn = url.openConnection();

                BufferedReader br = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));

                StringBuilder sb = new StringBuilder();

                String line;
                // Lines are joined without separators, which suits JSON because line breaks are
                // only whitespace between tokens.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }

                // Any network, URL or parse failure leaves json null, which onPostExecute treats
                // as nothing to show.
                json = new JSONObject(sb.toString());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result){
            super.onPostExecute(result);

            if(dialog != null && dialog.isShowing()) dialog.dismiss();

            // On failure, the progress view and the empty text keep their current state.
            if(json == null) return;

            try {
                // The reply is expected to be an object whose responseData object holds a results
                // array.
                JSONArray images = json.getJSONObject("responseData").getJSONArray("results");

                patterns.clear();
                ArrayList<Object> imageList = getImageList(images);
                // A null list means an entry failed to parse; this returns after patterns was
                // cleared but before the grid is notified and the progress and empty views are
                // hidden.
                if(imageList == null) return;
                for(Object itm : imageList) {
                    patterns.add((PainterBean)itm);
                }

                // sort list
                Collections.sort(patterns, new Comparator<PainterBean>() {
                    @Override
                    public int compare(PainterBean p1, PainterBean p2) {
                        // Patterns sort by name, and equal names fall back to id. The comparator
                        // puts a null id, which can happen when the reply had no "id", before any other id.
                        int byName = p1.name.compareTo(p2.name);
                        if(byName != 0) return byName;
                        if(p1.id == null || p2.id == null) return p1.id == null ? (p2.id == null ? 0 : -1) : 1;
                        return p1.id.compareTo(p2.id);
                    }
                });

                // Both the progress view and the empty text are hidden once loading succeeds, even
                // when the list holds no items.
                gridAdapter.notifyDataSetChanged();
                progress.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads the tapped pattern into the patterns folder under its id; on success it passes the
     * saved path to the listener and closes the activity.
     */
    class RetrieveImageTask extends AsyncTask<Void, Void, String> {

        ProgressDialog dialog;
        private Exception exception;

        @Override
        protected void onPreExecute(){
            super.onPreExecute();

            dialog = ProgressDialog.show(ActivityPatterns.this, null, Strings.get(R.string.please_wait));
        }

        protected String doInBackground(Void... urls) {
            // The file name is the item's id from the server reply.
            File fsave = new File(FileManager.getFilePath(FileManager.getPatternsPath(), imageBean.id));

            try {
                File patternsDir = new File(FileManager.getFilePath(FileManager.getPatternsPath(), ""));
                // A target that resolves outside the patterns folder yields null, so nothing is
                // written and the activity stays open.
                if(!isInsideFolder(patternsDir, fsave)) return null;
                InputStream in = new URL(imageBean.getImageUrl()).openStream();
                OutputStream out = new FileOutputStream(fsave);
                FileManager.copyStream(in, out);
                out.close();
                // The listener gets this local path instead of the remote URL.
                return fsave.getPath();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Every failure ends here with null, which onPostExecute treats as nothing to load.
            return null;
        }

        protected void onPostExecute(String path) {
            // The dialog is closed on both outcomes before the path is checked.
            dialog.dismiss();
            if(path == null) return;

            if(listener != null) listener.loadPattern(path);
            finish();
        }
    }

}
