/*
 * Shows downloadable brushes in a paged, tabbed grid of cards, and installs a brush once its
 * package file has been downloaded. onCreate stores the activity and the progress, empty-text and
 * title-bar views in static fields so the nested static fragments can reach them, then builds the
 * pager; it must run before any fragment builds its view. The community fragment fetches a JSON
 * list in the background, turns each result into a BrushBean and shows each one as a card with a
 * Glide thumbnail. Tapping a card whose package is not in the download folder starts a background
 * download. download() then pulls named entries out of that package into the brush folders and
 * passes the head and texture paths to PainterLib.
 */
package com.dalvetec.painter.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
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

import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.infinitestudio.activities.ActivityMaster;
import com.dalvetec.infinitestudio.image.ImageBean;
import com.dalvetec.infinitestudio.ui.PagerSlidingTabStrip;
import com.dalvetec.infinitestudio.ui.ThemeManager;
import com.dalvetec.infinitestudio.ui.UIManager;
import com.dalvetec.painter.PainterLib;
import com.dalvetec.painter.R;
import com.dalvetec.painter.brushes.BrushPackManager;
import com.dalvetec.painter.brushes.BrushZip;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.dalvetec.infinitestudio.FileManager.copyStream;
import static com.dalvetec.infinitestudio.FileManager.fileExists;
import static com.dalvetec.infinitestudio.FileManager.getBrushHeadsPath;
import static com.dalvetec.infinitestudio.FileManager.getBrushTexturesPath;
import static com.dalvetec.infinitestudio.FileManager.getBrushesPath;
import static com.dalvetec.infinitestudio.FileManager.getCustomBrushesPath;
import static com.dalvetec.infinitestudio.FileManager.getDownloadBrushesPath;
import static com.dalvetec.infinitestudio.FileManager.getFileOutputStream;
import static com.dalvetec.infinitestudio.FileManager.getFilePath;
import static com.dalvetec.infinitestudio.FileManager.getFilesSorted;

public class ActivityBrushes extends ActivityMaster{

    /**
     * Static, so the last chosen page outlives this activity instance and is restored by
     * setCurrentItem in onCreate; the refresh overrides only change the shared progress and
     * empty-text views while it is 0.
     */
    protected static int selectedPage = 0;
    /**
     * These references belong to the most recent ActivityBrushes instance; they are set in
     * onCreate, and the fragments and adapters read them without null checks.
     */
    private static Activity activity;
    private static View progress, topBar;
    private static TextView emptyText;
    public static View.OnClickListener listener;

    @Override
    protected String getTitleText() {
        return Strings.get(R.string.brush);
    }

    @Override
    protected int getMainContent() {
        return R.layout.activity_brushes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned before the fragments are created because BrushesFragment.onCreateView builds
        // its adapter and reads dimensions through this field.
        activity = this;

        emptyText = (TextView) findViewById(R.id.empty_text);
        progress = findViewById(R.id.progress);
        topBar = getTitleBar();

        // The same list backs the pager adapter and the page-change listener, so a list index is
        // also the page position; the only page at present is the community tab.
        final List<BrushesFragment> fragments = new ArrayList<>();
        fragments.add(new CommunityBrushesFragment());

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        PagerSlidingTabStrip tabStrip = getTitleStrip();
        MyFragmentStatePager adapter = new MyFragmentStatePager(getSupportFragmentManager(), activity, fragments);
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());

        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                selectedPage = i;
                // selectedPage is updated before refresh because the refresh overrides read it to
                // decide whether to touch the shared progress and empty-text views.
                fragments.get(selectedPage).refresh();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        viewPager.setCurrentItem(selectedPage);

        checkNetworkOrNotifyUser();
    }

    /**
     * Base page that holds a brush list and a grid; the adapter is handed this same list object,
     * so changes to brushes appear after a notify without a new adapter.
     */
    public static class BrushesFragment extends Fragment{

        public BrushBeanAdapter gridAdapter;
        private GridView grid;
        public List<BrushBean> brushes = new ArrayList<>();

        /**
         * Copies into the existing list instead of replacing the field, because gridAdapter keeps
         * a reference to that exact list object.
         */
        public void update(List<BrushBean> list){
            brushes.clear();
            for(BrushBean bean : list)
                brushes.add(bean);
            refresh();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            gridAdapter = new BrushBeanAdapter(activity, brushes);
            View view = inflater.inflate(R.layout.fragment_gallery, null);
            grid = (GridView) view.findViewById(R.id.grid);
            grid.setBackgroundColor(ThemeManager.getBackgroundColor());
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                    // Positions in the first row are spacers for which getItem returns null, so
                    // taps on them are ignored.
                    final BrushBean bean = (BrushBean)gridAdapter.getItem(position);
                    if(bean == null) return;
                    String filename = bean.getFilename();
                    // A download starts only when the package file is absent; tapping an already
                    // downloaded card does nothing.
                    if(!fileExists(getDownloadBrushesPath(), filename))
                        new DownloadBrushTask(bean, gridAdapter).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });

            final int desiredColumnWidth = (int)activity.getResources().getDimension(R.dimen.item_card_width);
            final int desiredCardHeight = (int)activity.getResources().getDimension(R.dimen.item_card_height);
            final int spacing = grid.getRequestedHorizontalSpacing();

            grid.setColumnWidth(desiredColumnWidth);
            ViewTreeObserver vto = grid.getViewTreeObserver();
            // Works out the column count once, on the first layout after the grid has a width,
            // since getCount stays 0 until then. Example: width 1080 with card width 300 and
            // spacing 20 gives d = 320, and 1080 / 320 = 3.375 floors to 3 columns. After that the
            // adapter's column count is no longer 0, so later layouts skip the work.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (gridAdapter.getNumColumns() == 0) {
                        final int w = grid.getWidth();
                        final float d = desiredColumnWidth + spacing;
                        int columns = (int) Math.floor(w / d);
                        // A width narrower than one card plus spacing gives 0 columns, which
                        // leaves the adapter unset so the next layout pass tries again.
                        if (columns > 0) {
                            gridAdapter.setNumColumns(columns);
                            gridAdapter.setItemHeight(desiredCardHeight);
                        }
                    }
                }
            });

            grid.setAdapter(gridAdapter);
            // Fetches only when the list is empty, so a view rebuilt after paging away reuses the
            // brushes already loaded.
            if(brushes.isEmpty())
                populateBrushes();
            refresh();

            return view;
        }

        /**
         * Hook for subclasses to fill brushes; the base version adds nothing.
         */
        public void populateBrushes(){

        }

        public String getTitle(){
            return "";
        }

        public void refresh(){
            gridAdapter.notifyDataSetChanged();
        }

        /**
         * Downloads one brush package into the download folder on a pool thread, unpacks it with
         * download(), then rebinds the grid so the card shows its downloaded color.
         */
        private class DownloadBrushTask extends AsyncTask<Void, Void, Void> {

            BrushBean bean;
            BaseAdapter adapter;

            DownloadBrushTask(BrushBean bean, BaseAdapter adapter){
                this.bean = bean;
                this.adapter = adapter;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... arg0) {
                // The target file is built before the try so the catch block can delete a partly
                // written file.
                File file = new File(getFilePath(getDownloadBrushesPath(), bean.getFilename()));
                try {
                    URL u = new URL(bean.getDownloadUrl());
                    InputStream is = u.openStream();
                    OutputStream os = new FileOutputStream(file);
                    copyStream(is, os);
                    os.close();

                    // Unpacking runs on the background thread, only after the output stream has
                    // been closed.
                    download(bean.getFilename());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (Exception e){
                    e.printStackTrace();
                    // Removing the partial file keeps fileExists false, so the card keeps its
                    // normal color and a later tap starts the download again.
                    file.delete();
                }
                return null;
            }

            protected void onPostExecute(Void arg0) {
                adapter.notifyDataSetChanged();
                BrushPackManager.refreshDownloadedFolder();
            }
        }

        /**
         * Maps grid positions to brushes after a row of spacer cells: positions 0 to mNumColumns -
         * 1 are spacers and the rest map to list index position - mNumColumns. With 3 columns,
         * position 3 is list item 0.
         */
        private class BrushBeanAdapter extends BaseAdapter{

            private Context mContext;
            private int mItemHeight = 0;
            private int mNumColumns = 0;
            private AbsListView.LayoutParams mImageViewLayoutParams;
            private List<BrushBean> list = new ArrayList<>();

            public BrushBeanAdapter(Context context, List<BrushBean> list) {
                mContext = context;
                this.list = list;
                mImageViewLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }

            @Override
            public int getCount() {
                // Returning 0 until the layout listener has set the column count keeps the grid
                // from building cards before their size is known.
                if (getNumColumns() == 0)
                    return 0;
                // The first row holds spacers below the title bar
                return mNumColumns + list.size();
            }

            @Override
            public Object getItem(int position) {
                return position < mNumColumns ? null : list.get(position - mNumColumns);
            }

            @Override
            public long getItemId(int position) {
                return position < mNumColumns ? 0 : position - mNumColumns;
            }

            @Override
            public int getViewTypeCount() {
                // Two types of views, the normal brush card and the top row of empty views
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                // Spacers are type 1 and brush cards type 0, so the grid recycles a convertView
                // only into a position of the same kind.
                return (position < mNumColumns) ? 1 : 0;
            }

            @Override
            public boolean hasStableIds() {
                return true;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup container) {

                if(position < mNumColumns){
                    if(convertView == null)
                        convertView = new View(mContext);
                    // The spacer height is read from the title bar on every bind, so the first
                    // brush row follows the bar's current height.
                    convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topBar.getHeight()));
                    return convertView;
                }

                BrushBean bean = list.get(position-mNumColumns);

                if(convertView == null)
                    convertView = activity.getLayoutInflater().inflate(R.layout.brush_download_card, null);

                if (mNumColumns == 0) return convertView;

                // These shared layout params carry the height set by setItemHeight; before that
                // they match the parent.
                convertView.setLayoutParams(mImageViewLayoutParams);

                CardView cv = (CardView) convertView.findViewById(R.id.brush_card);
                int cardBackground, color;
                cardBackground = ThemeManager.getForegroundColor();
                // Checked on every bind, so once a download finishes and the adapter is notified,
                // the card is redrawn in the inactive color.
                boolean downloaded = fileExists(getDownloadBrushesPath(), bean.getFilename());
                color = downloaded ? ThemeManager.getInactiveColor() : cardBackground;
                cv.setCardBackgroundColor(color);

                ImageView img = (ImageView) convertView.findViewById(R.id.preview);
                img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // DiskCacheStrategy.DATA keeps the fetched thumbnail data in Glide's disk cache,
                // so rebinding a card does not fetch it again from the network.
                Glide.with(getActivity()).load(bean.getThumbUrl())
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA))
                        .into(img);

                // Invert the preview colors on dark themes
                if(ThemeManager.isDark())
                    img.setColorFilter(new ColorMatrixColorFilter(new float[]{-1,0,0,0,255,0,-1,0,0,255,0,0,-1,0,255,0,0,0,1,0}));
                else
                    img.setColorFilter(null);

                TextView name = (TextView)convertView.findViewById(R.id.name);
                name.setText(bean.name);

                ImageView options = (ImageView)convertView.findViewById(R.id.options);
                options.setColorFilter(ThemeManager.getIconColor());
                UIManager.setPressAction(options);

                View v = convertView.findViewById(R.id.drag_handle);
                UIManager.setPressAction(v);
                v.setFocusable(false);

                return convertView;
            }

            /**
             * Skips work when the height is unchanged; otherwise it replaces the shared layout
             * params and notifies, so every visible card is rebound at the new height.
             */
            public void setItemHeight(int height) {
                if (height == mItemHeight) {
                    return;
                }
                mItemHeight = height;
                mImageViewLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
                notifyDataSetChanged();
            }

            /**
             * Does not notify by itself; the layout listener calls setItemHeight right after this,
             * and that call notifies when the height changes.
             */
            public void setNumColumns(int numColumns) {
                mNumColumns = numColumns;
            }

            public int getNumColumns() {
                return mNumColumns;
            }
        }

        /**
         * Inner class, so each bean needs an enclosing BrushesFragment; the community task creates
         * them from within its fragment. id gives the local file name and loc goes into the remote
         * URLs.
         */
        public class BrushBean extends ImageBean{

            public String name;
            public String id;
        	public boolean owned;
        	public boolean reported = false, deleted = false;
            public String loc;
        	public List<String> loves = new ArrayList<>();

        	private String getUserLove(String guid){
        		for(String s : loves) if(s.compareTo(guid) == 0) return s;
        		return null;
        	}

            public void setId(String id){
        	    this.id = id;
            }

        	public void setName(String n){
        		name = n;
        	}

            public void setLoc(String loc){
        	    this.loc = loc;
            }

            /**
             * loc comes from the result's "url" field and is appended to the query string as it
             * is.
             */
            public String getThumbUrl(){
        	    return "https://www.paintapp.example/users/fetch_brush.php?loc=" + loc;
            }

            public String getDownloadUrl(){
                return "https://www.paintapp.example/users/download_brush.php?loc=" + loc;
            }

            /**
             * The name carries the ".prbr" suffix that download() strips to get the base name of
             * the extracted files.
             */
            public String getFilename(){
        	    return "downloaded_" + id + ".prbr";
            }

            public void report() {
        		reported = true;
        	}

            public void delete() {
        		deleted = true;
        	}
        }
    }

    public static class CommunityBrushesFragment extends BrushesFragment{

        private int page = 0;

        @Override
        public void populateBrushes() {
            // Clearing first makes refresh show the progress view until the task fills the list.
            brushes.clear();
            new getBrushesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        public String getTitle() {
            return Strings.get(R.string.community);
        }

        @Override
        public void refresh() {
            gridAdapter.notifyDataSetChanged();
            // The progress and empty-text views belong to the activity, so only the fragment on
            // page 0 changes them.
            if(selectedPage == 0) {
                progress.setVisibility(brushes.isEmpty() ? View.VISIBLE : View.GONE);
                emptyText.setVisibility(View.GONE);
            }
        }

        /**
         * Fetches the brush list on a pool thread and fills brushes on the UI thread. Response
         * lines are joined without separators before parsing. Any network or parse failure leaves
         * json null, and onPostExecute then returns without changing the list.
         */
        public class getBrushesTask extends AsyncTask<Void, Void, Void> {

            JSONObject json;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... arg0) {
                try {
                    URLConnection con = new URL("https://www.paintapp.example/users/listBrushes.php").openConnection();
                    BufferedReader reader;
                    StringBuilder builder = new StringBuilder();
                    String line;
                    reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    while ((line = reader.readLine()) != null) builder.append(line);
                    json = new JSONObject(builder.toString());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            protected void onPostExecute(Void arg0) {
                super.onPostExecute(arg0);
                if(json == null) return;

                try {
                    // Expects {"responseData":{"results":[...]}} where each result has "name" and
                    // "url" and may have "id"; a missing name or url throws, which stops parsing
                    // at that entry and skips the refresh.
                    JSONArray array = json.getJSONObject("responseData").getJSONArray("results");
                    brushes.clear();
                    for(int i = 0; i < array.length(); i++){
                        JSONObject obj = array.getJSONObject(i);

                        BrushBean bean = new BrushBean();

                        if(obj.has("id")) bean.setId(obj.getString("id"));
                        bean.setName(obj.getString("name"));
                        bean.setLoc(obj.getString("url"));

                        brushes.add(bean);
                    }
                    refresh();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Not placed in the pager by onCreate; its refresh shows the empty text, not the progress
     * view, when it has no brushes.
     */
    public static class LocalBrushesFragment extends BrushesFragment{

        @Override
        public void populateBrushes() {
            getFilesSorted(getBrushesPath(), false);

            List<BrushBean> temp = new ArrayList<>();
            for(BrushBean br : temp) brushes.add(br);

            refresh();
        }

        @Override
        public void refresh() {
            gridAdapter.notifyDataSetChanged();
            if(selectedPage == 0) {
                emptyText.setVisibility(brushes.isEmpty() ? View.VISIBLE : View.GONE);
                progress.setVisibility(View.GONE);
            }
        }

        @Override
        public String getTitle() {
            return Strings.get(R.string.saved);
        }
    }

    /**
     * Serves pages straight from the given fragment list, and the constructor also sets the shared
     * static activity reference.
     */
    public static class MyFragmentStatePager extends FragmentStatePagerAdapter {

        private List<BrushesFragment> fragments;

        public MyFragmentStatePager(FragmentManager fm, Activity activity, List<BrushesFragment> fragments) {
            super(fm);
            ActivityBrushes.activity = activity;
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int pos) {
            return fragments.get(pos);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public String getPageTitle(int position) {
            return fragments.get(position).getTitle();
        }

        @Override
        public float getPageWidth(int position) {
            return 1f;
        }
    }

    /**
     * Unpacks a downloaded package: the base name drops ".prbr", so "downloaded_42.prbr" gives
     * "downloaded_42". Four entries are looked up, and each absent (null) entry is skipped. An
     * IOException is swallowed for that entry only, so the remaining entries are still tried. head
     * and texture stay null only when their entry is missing; once an entry exists its path is
     * passed on even if writing it failed.
     */
    public static void download(String bruName){
        String name = bruName.replace(".prbr", "");

        byte[] bytes = BrushZip.getFile(getFilePath(getDownloadBrushesPath(), bruName), "properties.json");
        if(bytes != null){
            try {
                // properties.json is stored as "<name>.json" and the preview as "preview_<name>",
                // both in the custom brushes folder.
                FileOutputStream fos = getFileOutputStream(getCustomBrushesPath(), name + ".json");
                fos.write(bytes);
                fos.close();
            } catch (IOException e) {
            }
        }

        bytes = BrushZip.getFile(getFilePath(getDownloadBrushesPath(), bruName), "preview");
        if(bytes != null){
            try {
                FileOutputStream fos = getFileOutputStream(getCustomBrushesPath(), "preview_" + name);
                fos.write(bytes);
                fos.close();
            } catch (IOException e) {
            }
        }

        String head = null;
        bytes = BrushZip.getFile(getFilePath(getDownloadBrushesPath(), bruName), "head");
        if(bytes != null){
            try {
                head = getFilePath(getBrushHeadsPath(), name);
                FileOutputStream fos = getFileOutputStream(head);
                fos.write(bytes);
                fos.close();
            } catch (IOException e) {
            }
        }

        String texture = null;
        bytes = BrushZip.getFile(getFilePath(getDownloadBrushesPath(), bruName), "texture");
        if(bytes != null){
            try {
                texture = getFilePath(getBrushTexturesPath(), name);
                FileOutputStream fos = getFileOutputStream(texture);
                fos.write(bytes);
                fos.close();
            } catch (IOException e) {
            }
        }

        // Called last, after all the files are written, with the head and texture paths or null
        // for each one that is missing.
        PainterLib.downloadAndSaveBrush(name, head, texture);
    }
}
