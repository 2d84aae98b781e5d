/*
 * Shows downloadable brush packs as a tabbed, sectioned grid of cards, with a single community
 * page. When the page's view is first created and its list is empty, a background task fetches a
 * JSON array of packs, turns each pack into a section and each entry into a bean, then rebuilds
 * the grid's adapter. Tapping a card's handle starts a second task that copies the brush file into
 * the download folder, then repaints the cards and refreshes the downloaded-brushes folder.
 * Fragments reach the activity and its views through static fields that onCreate sets, so those
 * must be assigned before any fragment view is built.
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
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.infinitestudio.activities.ActivityMaster;
import com.dalvetec.infinitestudio.image.ImageBean;
import com.dalvetec.infinitestudio.ui.PagerSlidingTabStrip;
import com.dalvetec.infinitestudio.ui.SectionedGridRecyclerViewAdapter;
import com.dalvetec.infinitestudio.ui.SectionedGridRecyclerViewAdapter.Section;
import com.dalvetec.infinitestudio.ui.ThemeManager;
import com.dalvetec.infinitestudio.ui.UIManager;
import com.dalvetec.infinitestudio.utils.Debugger;
import com.dalvetec.painter.R;
import com.dalvetec.painter.brushes.BrushPackManager;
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

public class ActivityBrushPacks extends ActivityMaster {

    /**
     * Static, so nested fragments and tasks can use these without a reference to the activity;
     * each onCreate overwrites them with the newest instance's views.
     */
    public static View.OnClickListener listener;
    private static Activity activity;
    private static TextView emptyText;
    private static View progress;
    private static View topBar;
    /**
     * Index of the last selected tab. It is static, so it persists across activity instances in
     * the same process, and onCreate restores it through setCurrentItem; refresh(sections) reads
     * it to decide whether to touch the shared progress and empty views.
     */
    protected static int selectedPage;

    @Override
    protected String getTitleText() {
        return Strings.get(R.string.brush);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned first because the fragments' onCreateView builds its layout manager and
        // adapters from this static reference.
        activity = this;

        emptyText = findViewById(R.id.empty_text);
        progress = findViewById(R.id.progress);

        topBar = getTitleBar();

        List<BrushesFragment> fragments = new ArrayList<>();

        CommunityBrushesFragment sBrushesFragment = new CommunityBrushesFragment();
        fragments.add(sBrushesFragment);

        ViewPager viewPager = findViewById(R.id.viewPager);
        PagerSlidingTabStrip tabLayout = getTitleStrip();

        // The constructor also writes the static activity field, so both assignments point to this
        // instance.
        MyFragmentStatePager pagerAdapter = new MyFragmentStatePager(getSupportFragmentManager(), activity, fragments);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());

        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Stores the page so refresh(sections) and a later onCreate see it, then redraws
                // that page's grid from its current brush list.
                selectedPage = position;
                BrushesFragment fragment = fragments.get(position);
                fragment.refresh();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Restores the page stored in the static field; on a first launch it is 0, the community
        // tab.
        viewPager.setCurrentItem(selectedPage);

        checkNetworkOrNotifyUser();
    }

    @Override
    protected int getMainContent() {
        return R.layout.activity_brushes;
    }

    /**
     * Hands out the fragment instances already held in the list instead of creating new ones, so
     * getItem(i) always returns the same object as fragments.get(i) in the page listener.
     */
    public static class MyFragmentStatePager extends FragmentStatePagerAdapter {
        private List<BrushesFragment> fragments;

        public MyFragmentStatePager(FragmentManager fm, Activity activity, List<BrushesFragment> fragments) {
            super(fm);
            ActivityBrushPacks.activity = activity;
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f = fragments.get(position);
            return f;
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
            // Each page fills the full pager width, so only one page shows at a time.
            return 1f;
        }
    }

    /**
     * Base page: holds the brush list, the grid and its adapters, and resizes the grid's columns
     * to the available width; subclasses supply the title and how brushes are loaded.
     */
    public static class BrushesFragment extends Fragment {

        public List<BrushBean> brushes = new ArrayList<>();
        public BrushBeanAdapter2 gridAdapter;
        RecyclerView grid;
        private GridLayoutManager layoutManager;
        /**
         * Column count computed by the last layout pass; 0 means not yet measured, and the layout
         * manager then starts with 2 spans.
         */
        private int columns = 0;

        /**
         * Copies into the existing list rather than replacing the field, because gridAdapter keeps
         * a reference to this same list instance and would otherwise keep showing the old items.
         */
        public void update(List<BrushBean> brushes) {
            this.brushes.clear();
            for (BrushBean brushBean : brushes) {
                this.brushes.add(brushBean);
            }
            refresh();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_sectioned_gallery, null);

            grid = v.findViewById(R.id.grid);

            grid.setBackgroundColor(ThemeManager.getBackgroundColor());

            // A layout manager created on an earlier view is reused if it exists, keeping the last
            // measured span count, but a new one is built when the freshly inflated grid has none
            // attached.
            if (layoutManager == null ||
                    grid.getLayoutManager() == null) {

                int spans = columns > 0 ? columns: 2;
                layoutManager = new GridLayoutManager(activity, spans);
                grid.setLayoutManager(layoutManager);
            }

            gridAdapter = new BrushBeanAdapter2(activity, brushes);

            // Built empty here, so no section headers are set on this first adapter; headers
            // arrive later when refresh(sections) installs a new sectioned adapter.
            List<Section> sections = new ArrayList<>();

            final SectionedGridRecyclerViewAdapter mSectionedAdapter = new
                    SectionedGridRecyclerViewAdapter(activity,
                    R.layout.section, R.id.section_text, grid, gridAdapter);

            if (!sections.isEmpty()) {
                mSectionedAdapter.setSections(sections.toArray(new Section[sections.size()]));
            }

            mSectionedAdapter.setSectionTextColor(ThemeManager.getTopBarIconColor());

            grid.setAdapter(mSectionedAdapter);

            grid.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The top padding equals the title bar height and clipping is off, so
                            // the first row starts below the bar while content still scrolls under
                            // it. Set only when the height changed: setClipToPadding asks for
                            // another layout, which would bring this listener back every frame.
                            if (grid.getPaddingTop() != topBar.getHeight()) {
                                grid.setPadding(0, topBar.getHeight(), 0, 0);
                                grid.setClipToPadding(false);
                            }
                            // The title bar height is read here, after layout, because before the
                            // first layout pass it is still 0.
                            gridAdapter.setTitleBarHeight(topBar.getHeight());

                            int itemWidth = (int) getResources().getDimension(R.dimen.item_card_width);
                            int height = (int) getResources().getDimension(R.dimen.item_card_height);

                            // Integer division gives how many whole cards fit: a 1080-pixel grid
                            // with 500-pixel cards gives 2 columns; a grid narrower than one card
                            // gives 0, which is mapped to a single span so the layout manager
                            // never gets a span count of 0.
                            int columnsTest = (grid.getWidth() / itemWidth);
                            if (columnsTest != columns) {
                                columns = columnsTest;
                                if (columns == 0) {
                                    layoutManager.setSpanCount(1);
                                } else {
                                    layoutManager.setSpanCount(columns);
                                }
                            }

                            int spanCount = layoutManager.getSpanCount();
                            if (spanCount > 0) {
                                gridAdapter.setItemHeight(height);
                            }
                            // Passes the span count as the sectioned adapter's start position,
                            // updated each layout pass so it follows column changes.
                            mSectionedAdapter.setStartPosition(spanCount);
                        }
                    });

            // Loads only when the list is empty, so a view recreated for a page whose brushes are
            // already loaded does not fetch again.
            if (brushes.isEmpty()) {
                populateBrushes();
            }

            refresh();

            return v;
        }

        public void refresh() {
            gridAdapter.notifyDataSetChanged();
        }

        public String getTitle() {
            return "";
        }

        /**
         * Empty in the base page; subclasses override it to start loading brushes.
         */
        public void populateBrushes() {

        }

        /**
         * One downloadable brush: display name, thumbnail URL and download URL taken from the pack
         * list.
         */
        public class BrushBean extends ImageBean {

            public String id;
            public String name;
            public String thumb;
            public String loc;

            public List<String> loves = new ArrayList<>();

            /**
             * Linear search that returns the first entry in loves equal to user, compared with
             * compareTo, or null when none matches or the list is empty.
             */
            private String getUserLove(String user) {
                for (String love : loves)
                    if (love.compareTo(user) == 0)
                        return love;
                return null;
            }

            public void setId(String str) {
                id = str;
            }

            public void setName(String str) {
                name = str;
            }

            public void setThumb(String str) {
                thumb = str;
            }

            public void setLoc(String str) {
                loc = str;
            }

            @Override
            public String getThumbUrl() {
                return thumb;
            }

            public String getDownloadUrl() {
                return loc;
            }

            /**
             * Builds the local file name from the display name, e.g. name Soft gives
             * downloaded_Soft.prbr; both the downloaded check and the download task use this name,
             * so two brushes with the same name share one file.
             */
            public String getFilename() {
                return "downloaded_" + name + ".prbr";
            }
        }

        /**
         * Binds brush cards over the same list object the fragment owns, so fragment-side changes
         * appear after a notify call.
         */
        public class BrushBeanAdapter2 extends RecyclerView.Adapter<SimpleViewHolder> {
            private AbsListView.LayoutParams mImageViewLayoutParams;
            private Context mContext;
            /**
             * Replaced by the constructor argument, so the initial empty list is never used once
             * the adapter is built.
             */
            private List<BrushBean> list = new ArrayList<>();
            private int mItemHeight = 0;
            private int titleBarHeight;

            public BrushBeanAdapter2(Context context, List<BrushBean> colors) {
                mContext = context;
                list = colors;
                mImageViewLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }

            @Override
            public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                LayoutInflater layoutInflater = LayoutInflater.from(mContext);
                View view = layoutInflater.inflate(R.layout.brush_download_card, parent, false);
                SimpleViewHolder holder = new SimpleViewHolder(view);
                return holder;
            }

            @Override
            public void onBindViewHolder(final SimpleViewHolder holder, int position) {

                final BrushBean bean = list.get(position);

                final View v = ((SimpleViewHolder) holder).view;
                v.setVisibility(View.VISIBLE);
                // Every card shares one params object, which setItemHeight replaces when the card
                // height changes.
                v.setLayoutParams(mImageViewLayoutParams);

                int color = ThemeManager.getForegroundColor();
                // A brush whose file already exists in the download folder gets the inactive
                // background color, marking it as downloaded.
                if (FileManager.fileExists(FileManager.getDownloadBrushesPath(), bean.getFilename())) {
                    color = ThemeManager.getInactiveColor();
                }
                CardView materialCard = v.findViewById(R.id.brush_card);
                materialCard.setCardBackgroundColor(color);

                ImageView view = v.findViewById(R.id.preview);
                view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                Glide.with(getActivity()).load(bean.getThumbUrl())
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA)).into(view);
                // Invert the preview colors on dark themes
                if (ThemeManager.isDark()) {
                    // A 4x5 color matrix: each color channel becomes 255 minus its value (e.g. red
                    // 40 becomes 215) while alpha is left unchanged.
                    view.setColorFilter(new ColorMatrixColorFilter(new float[]{
                            -1,0,0,0,255,
                            0,-1,0,0,255,
                            0,0,-1,0,255,
                            0,0,0,1,0
                    }));
                } else {
                    // Cleared explicitly because recycled views may still hold the filter from an
                    // earlier dark-theme bind.
                    view.setColorFilter(null);
                }

                ((TextView) v.findViewById(R.id.name)).setText(bean.name);

                ImageView options = v.findViewById(R.id.options);
                options.setColorFilter(ThemeManager.getIconColor());
                UIManager.setPressAction(options);

                View dragHandle = v.findViewById(R.id.drag_handle);
                UIManager.setPressAction(dragHandle);
                dragHandle.setFocusable(false);

                dragHandle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String filename = bean.getFilename();
                        // Existence is checked again at click time, so a brush already downloaded
                        // starts no new task.
                        boolean exists = FileManager.fileExists(FileManager.getDownloadBrushesPath(), filename);
                        if (!exists) {
                            DownloadBrushTask downloadBrushTask = new DownloadBrushTask(bean, gridAdapter);
                            downloadBrushTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                });

            }

            /**
             * The global layout listener calls this on every layout pass; the equality check keeps
             * it from rebinding all items each time when the height has not changed.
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

            public void setTitleBarHeight(int titleBarHeight) {
                this.titleBarHeight = titleBarHeight;
            }

            @Override
            public int getItemCount() {
                return list.size();
            }
        }

        /**
         * Copies one brush file from its download URL into the download folder off the main
         * thread, then repaints the grid on the main thread.
         */
        private class DownloadBrushTask extends AsyncTask<Void, Void, Void> {
            BrushBean bean;
            RecyclerView.Adapter adapter;

            DownloadBrushTask(BrushBean bean, RecyclerView.Adapter adapter) {
                this.bean = bean;
                this.adapter = adapter;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {

                File file = new File(FileManager.getFilePath(FileManager.getDownloadBrushesPath(), bean.getFilename()));
                OutputStream out = null;

                try {
                    // Canonical paths resolve segments such as .. and links; if the target file
                    // does not resolve to somewhere inside the download folder, the task returns
                    // without opening a connection or creating a file.
                    String basePath = new File(FileManager.getFilePath(FileManager.getDownloadBrushesPath(), "")).getCanonicalPath();
                    if (!file.getCanonicalPath().startsWith(basePath + File.separator)) {
                        return null;
                    }
                    InputStream in = new URL(bean.getDownloadUrl()).openStream();
                    out = new FileOutputStream(file);
                    FileManager.copyStream(in, out);
                    out.close();
                    // Reached only after the copy and close succeed, so ActivityBrushes.download
                    // is told only about fully written files.
                    ActivityBrushes.download(bean.getFilename());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any other failure, a file that was already opened is closed and deleted,
                    // so a partial file is not later counted as downloaded.
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException ignored) {
                        }
                        file.delete();
                    }
                }

                return null;
            }

            /**
             * Runs after success and failure alike; the notify repaints cards so a newly
             * downloaded brush takes the inactive color.
             */
            @Override
            protected void onPostExecute(Void aVoid) {
                adapter.notifyDataSetChanged();
                BrushPackManager.refreshDownloadedFolder();
            }
        }

        public static class SimpleViewHolder extends RecyclerView.ViewHolder {
            public final View view;

            public SimpleViewHolder(View v) {
                super(v);
                view = v;
            }
        }

    }

    /**
     * Community page: loads its brushes from the remote pack list and shows one grid section per
     * pack.
     */
    public static class CommunityBrushesFragment extends BrushesFragment {

        /**
         * Not read by any code here.
         */
        private int page = 0;

        @Override
        public String getTitle() {
            return Strings.get(R.string.community);
        }

        @Override
        public void populateBrushes() {
            // Clears at once so the list stays empty until the task's results replace it.
            brushes.clear();

            getBrushesTask task = new getBrushesTask();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        /**
         * Rebuilds the sectioned adapter with the headers from the pack list and swaps it into the
         * grid, because the adapter made in onCreateView got no sections.
         */
        public void refresh(List<Section> sections) {
            SectionedGridRecyclerViewAdapter mSectionedAdapter2 = new
                    SectionedGridRecyclerViewAdapter(activity,
                    R.layout.section, R.id.section_text, grid, gridAdapter);

            if (!sections.isEmpty()) {
                mSectionedAdapter2.setSections(sections.toArray(new Section[sections.size()]));
            }

            mSectionedAdapter2.setSectionTextColor(ThemeManager.getTopBarIconColor());

            grid.setAdapter(mSectionedAdapter2);

            gridAdapter.notifyDataSetChanged();

            // The progress and empty views are shared by the activity, so they change only while
            // the community page, index 0, is selected; the spinner stays visible as long as no
            // brushes were parsed.
            if (selectedPage == 0) {
                progress.setVisibility(brushes.isEmpty() ? View.VISIBLE : View.GONE);
                emptyText.setVisibility(View.GONE);
            }
        }

        /**
         * Fetches the pack list in the background and fills the brush list and sections on the
         * main thread.
         */
        public class getBrushesTask extends AsyncTask<Void, Void, Void> {

            /**
             * Stays null on any network or parse failure, which makes onPostExecute return without
             * changing the list.
             */
            JSONArray json1;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    URL url = new URL("https://www.brushhost.example/painter/resources/brushes/list.php");
                    URLConnection yc = url.openConnection();
                    StringBuilder sb = new StringBuilder();

                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(yc.getInputStream()));
                    String line;
                    // Lines are joined without separators; this is harmless for JSON, whose line
                    // breaks are only whitespace.
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                    }

                    String str = sb.toString();
                    json1 = new JSONArray(str);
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
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                if (json1 == null) {
                    return;
                }

                List<Section> sections = new ArrayList<>();
                try {
                    JSONArray jsonArray = json1;
                    brushes.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);

                        // A pack's section starts at the current brush count: if the first pack
                        // holds 3 brushes, the second section starts at position 3. A pack with no
                        // pack array still adds a section at that same position.
                        int sectionPosition = brushes.size();

                        String sectionName = "";
                        if (json.has("name")) {
                            sectionName = json.getString("name");
                        }

                        if (json.has("pack")) {
                            JSONArray pack = json.getJSONArray("pack");
                            for (int j = 0; j < pack.length(); j++) {
                                JSONObject brush = pack.getJSONObject(j);

                                BrushBean bean = new BrushBean();

                                // getString throws if an entry lacks name, thumb or loc; the catch
                                // below then stops parsing and skips refresh(sections), leaving
                                // the entries added so far in the list.
                                String name = brush.getString("name");
                                // The extension is removed for display; getFilename adds it back
                                // when building the local file name.
                                name = name.replace(".prbr", "");
                                bean.setName(name);

                                String thumb = brush.getString("thumb");
                                thumb = cleanupString(thumb);
                                bean.setThumb(thumb);

                                String loc = brush.getString("loc");
                                loc = cleanupString(loc);
                                bean.setLoc(loc);

                                brushes.add(bean);
                            }
                        }

                        Section section = new Section(sectionPosition, sectionName);
                        sections.add(section);
                    }

                    refresh(sections);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            /**
             * Drops the first three characters of the relative path, prefixes the fixed resources
             * base URL and encodes whitespace as %20; e.g. raw xyzpack/soft brush.png becomes the
             * base followed by pack/soft%20brush.png. A string shorter than three characters makes
             * substring throw.
             */
            private String cleanupString(String raw) {
                String path = "https://www.brushhost.example/painter/resources/";
                String sub = raw.substring(3);
                String finalPath = path + sub;
                String encodedPath = finalPath.replaceAll("\\s", "%20");
                Debugger.print(encodedPath);
                return encodedPath;
            }

        }
    }


}
