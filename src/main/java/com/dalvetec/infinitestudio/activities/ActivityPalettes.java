/*
 * Shows colour palettes in a two-page pager: palettes saved on the device, and palettes fetched
 * from a community listing, each drawn as a grid of cards. Tapping a card copies its colours into
 * ColorBook, saves them under the palette's title, calls the static listener and closes the
 * activity. onCreate fills static fields (the activity, the title bar, the progress and empty-text
 * views) that the nested adapter and fragments read. The static selectedPage lets only the visible
 * page's refresh toggle those shared views. On saved palettes, an options menu offers sharing,
 * which uploads in an AsyncTask or opens the login screen, and deletion.
 */
package com.dalvetec.infinitestudio.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.dalvetec.infinitestudio.CustomDialog;
import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.infinitestudio.MenuOption;
import com.dalvetec.infinitestudio.R;
import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.infinitestudio.account.AccountInfo;
import com.dalvetec.infinitestudio.account.LoginActivity;
import com.dalvetec.infinitestudio.account.UploadDialog;
import com.dalvetec.infinitestudio.color.ColorBook;
import com.dalvetec.infinitestudio.color.ColorHistory;
import com.dalvetec.infinitestudio.color.ColourLovers;
import com.dalvetec.infinitestudio.color.PaletteView;
import com.dalvetec.infinitestudio.ui.PagerSlidingTabStrip;
import com.dalvetec.infinitestudio.ui.ThemeManager;
import com.dalvetec.infinitestudio.ui.UIManager;
import com.dalvetec.infinitestudio.utils.HttpFileUploader;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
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

/**
 * The nested classes are static, so they reach the activity and its views through the static
 * fields below rather than through an enclosing instance.
 */
public class ActivityPalettes extends ActivityMaster {
    /**
     * Set in onCreate and again by MyFragmentStatePager's constructor. The adapter uses it to
     * inflate cards and open dialogs, and the fragments use it for resources and to finish the
     * screen.
     */
    private static Activity activity;
    /**
     * Shared by all pages; it is shown only by LocalPalettesFragment.refresh, when page 0 is
     * selected and has no palettes.
     */
    private static TextView emptyText;
    /**
     * Shared progress indicator; the community page shows it while its list is still empty, and
     * the local page hides it.
     */
    private static View progress;
    /**
     * Its current height sizes the blank spacer row at the top of every grid, so the first real
     * row of cards starts below the title bar.
     */
    private static View topBar;
    /**
     * Called with a null view after a palette has been applied and saved, just before the activity
     * finishes; when null, the call is skipped.
     */
    public static View.OnClickListener listener;

    @Override
    protected String getTitleText() {
        return Strings.get(R.string.palette);
    }

    @Override
    protected boolean hasTitleStrip() {
        return true;
    }

    @Override
    protected int getMainContent() {
        return R.layout.activity_palettes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be assigned before the fragments are constructed below, because PalettesFragment's
        // field initializer passes this static value to its PaletteAdapter.
        activity = this;

        topBar = getTitleBar();
        TextView title = ((TextView)findViewById(R.id.title_text));
        title.setTextColor(ThemeManager.getTopBarIconColor());

        emptyText = ((TextView)findViewById(R.id.empty_text));
        progress = findViewById(R.id.progress);

        // The order of this list fixes the page indices: 0 is local and 1 is community. The
        // refresh methods compare selectedPage against these same numbers.
        final List<PalettesFragment> fragments = new ArrayList();
        fragments.add(new LocalPalettesFragment());
        fragments.add(new CommunityPalettesFragment());

        ViewPager pager = (ViewPager) findViewById(R.id.viewPager);
        PagerSlidingTabStrip tabs = getTitleStrip();
        pager.setAdapter(new MyFragmentStatePager(getSupportFragmentManager(), activity, fragments));
        tabs.setViewPager(pager);
        pager.setPageTransformer(true, new ZoomOutPageTransformer());
        // Stores the new page in the shared selectedPage before refreshing that fragment, so its
        // refresh sees itself as selected and updates the progress and empty-text views.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectedPage = position;
                fragments.get(position).refresh();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageScrollStateChanged(int arg0) {}
        });
        // selectedPage is static, so a recreated activity in the same process reopens on the last
        // page viewed.
        pager.setCurrentItem(selectedPage);

        checkNetworkOrNotifyUser();
    }

    /**
     * send color palette file to infinitestudio account
     * @param callingActivity context used to check the login and start the upload
     * @param paletteFilename path of the palette file to upload
     * @param paletteName name of the palette sent with the upload
     */
    public static void sendPaletteToInfiniteStudioAccount(Context callingActivity, String paletteFilename, String paletteName) {
        AccountInfo accountInfo = new AccountInfo(callingActivity);
        boolean userLoggedIn = accountInfo.isUserLoggedIn();

        // When no user is logged in, only the login screen opens, with the register flag set; the
        // file is not uploaded, and nothing here resumes the upload after login.
        if (!userLoggedIn) {
            // Launch login activity
            Intent intent = new Intent(callingActivity, LoginActivity.class);
            intent.putExtra(LoginActivity.REGISTER_NEW_USER_KEY, true);
            callingActivity.startActivity(intent);
        } else {
            // Upload the palette file to server
            UploadPaletteTask task = new UploadPaletteTask(callingActivity, paletteName);
            // The thread-pool executor runs the upload alongside other AsyncTasks, such as the
            // community listing fetch, instead of queuing it behind them.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, paletteFilename);
        }
    }

    /**
     * Async task to upload a palette file in the background
     */
    public static class UploadPaletteTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Context used to build the upload dialog and to read the stored account credentials on
         * the background thread.
         */
        private Context activity;
        private UploadDialog uploadDialog;
        private String paletteName;

        /**
         * Constructor
         * @param callingActivity - activity that started sending
         * @param paletteName - name of the palette sent with the upload
         */
        public UploadPaletteTask(Context callingActivity, String paletteName) {
            activity = callingActivity;
            this.paletteName = paletteName;
        }
        /**
         * Runs on the UI thread before doInBackground, so the dialog is visible for the whole
         * upload.
         */
        protected void onPreExecute() {
            uploadDialog = new UploadDialog(activity);
            uploadDialog.show();
        }

        /**
         * args[0] is the palette file path. The file is sent under the form field "palette",
         * together with the account's password, email and the palette name as form values.
         */
        protected Boolean doInBackground(final String... args) {
            AccountInfo accountInfo = new AccountInfo(activity);
            String uploadUrl = "https://www.palettes.example/users/upload_palette.php";
            String downloadUrl = "";

            String paletteFile = args[0];

            HttpFileUploader uploader = new HttpFileUploader(uploadUrl, downloadUrl);
            uploader.oStart(
                    new File(paletteFile), "palette",
                    new String[] {"password", "email", "name"},
                    new String[] {accountInfo.getPassword(), accountInfo.getEmail(), paletteName});
            return true;
        }

        /**
         * Closes the dialog only when the result is true and the dialog is still showing, then
         * drops the reference.
         */
        protected void onPostExecute(Boolean result) {
            if(result) {
                if(uploadDialog != null && uploadDialog.isShowing()) {
                    uploadDialog.finish();
                    uploadDialog = null;
                }
            }
        }
    }

    /**
     * Grid adapter whose first mNumColumns positions are blank spacer views; every later position
     * maps to list index position minus mNumColumns. For example, with 3 columns and 5 palettes,
     * getCount is 8, positions 0 to 2 are spacers and position 3 shows palette 0.
     */
    private static class PaletteAdapter extends BaseAdapter {
        private Context mContext;
        private AbsListView.LayoutParams mImageViewLayoutParams;
        /**
         * The same list object the owning fragment fills and clears, so changes to the fragment's
         * palettes appear here after notifyDataSetChanged.
         */
        private List<ColourLovers.Palette> list;
        /**
         * Zero until the layout listener supplies the card height; setItemHeight compares against
         * it to skip repeated updates.
         */
        private int mItemHeight = 0;
        private int mNumColumns = 0;

        public PaletteAdapter(Context context, List<ColourLovers.Palette> list) {
            this.list = new ArrayList();
            this.mContext = context;
            this.list = list;
            mImageViewLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        @Override
        public int getCount() {
            // Reports no items until the layout listener has worked out the column count, so
            // neither spacers nor cards are drawn before the grid width is known.
            if (getNumColumns() == 0) {
                return 0;
            }
            return list.size() + mNumColumns;
        }

        @Override
        public Object getItem(int i) {
            // Returns null for spacer positions; the grid's click handler relies on this to ignore
            // taps on the top row.
            return i < mNumColumns ? null : list.get(i - mNumColumns);
        }

        @Override
        public long getItemId(int i) {
            // Spacers all share id 0, and each card's id is its index in the list.
            return i < mNumColumns ? 0 : i - mNumColumns;
        }

        @Override
        public int getViewTypeCount() {
            // Two types of views, the normal card and the top row of empty views
            return 2;
        }
        @Override
        public int getItemViewType(int position) {
            // Type 1 is the spacer and type 0 the card, so the grid only hands back a recycled
            // view of the same kind.
            return (position < mNumColumns) ? 1 : 0;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // First check if this is the top row
            if (i < mNumColumns) {
                if (view == null) {
                    view = new View(mContext);
                }
                // Set empty view with height of topBar
                view.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topBar.getHeight()));
                return view;
            }
            // Shifts past the spacer row to reach the palette; see the position example on the
            // class.
            final ColourLovers.Palette palette = list.get(i - mNumColumns);
            if(view == null) {
                // Inflated without a parent, so the layout params set below decide the card's size
                // in the grid.
                view = activity.getLayoutInflater().inflate(R.layout.palette_card, null);
            }
            // Size the card to the item height once the columns are known
            if (mNumColumns != 0) {
                // These params carry the height set by setItemHeight; before that call, they fill
                // the parent in both directions.
                view.setLayoutParams(mImageViewLayoutParams);
                CardView card = ((CardView)view.findViewById(R.id.palette_card));
                card.setCardBackgroundColor(ThemeManager.getForegroundColor());
                ((PaletteView)view.findViewById(R.id.palette_view)).setPalette(palette);
                ((TextView)view.findViewById(R.id.name)).setText(palette.title);
                ImageView options = ((ImageView)view.findViewById(R.id.options));
                options.setColorFilter(ThemeManager.getIconColor());
                UIManager.setPressAction(options);
                // In this code, localURL is set only by LocalPalettesFragment. Therefore only
                // saved palettes get the share and delete menu, and other cards hide the options
                // icon.
                if(palette.localURL != null) {
                    options.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Display popup with options: delete, share (to infinite studio account)
                            final List<MenuOption> options = new ArrayList();
                            final CustomDialog menuDialog = new CustomDialog(activity);
                            options.add(new MenuOption(Strings.get(R.string.share), 0, R.drawable.upload) {
                                @Override
                                public void onClicked() {
                                    menuDialog.dismiss();
                                    boolean userLoggedIn = new AccountInfo(activity).isUserLoggedIn();
                                    // Login is checked again when share is picked, because the
                                    // state may have changed since the card was drawn.
                                    if(!userLoggedIn) {
                                        // Launch login activity
                                        Intent intent = new Intent(activity, LoginActivity.class);
                                        intent.putExtra(LoginActivity.REGISTER_NEW_USER_KEY, true);
                                        activity.startActivity(intent);
                                    } else {
                                        // Confirm share
                                        final CustomDialog dialog = new CustomDialog(activity);
                                        dialog.show();
                                        dialog.setMessage(Strings.get(R.string.prompt_share_palette));
                                        dialog.setPositiveButton(Strings.get(R.string.yes), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Hands the palette's file path and title to the
                                                // shared upload routine, which checks login once
                                                // more before starting the task.
                                                sendPaletteToInfiniteStudioAccount(activity, palette.localURL, palette.title);
                                            }
                                        });
                                        dialog.setNegativeButton(Strings.get(R.string.no), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                            }
                                        });
                                    }
                                }
                            });
                            options.add(new MenuOption(Strings.get(R.string.delete), 1, R.drawable.delete) {
                                @Override
                                public void onClicked() {
                                    menuDialog.dismiss();
                                    // Ask for confirmation
                                    final CustomDialog dialog = new CustomDialog(activity);
                                    dialog.show();
                                    dialog.setMessage(Strings.get(R.string.prompt_delete_item));
                                    dialog.setPositiveButton(Strings.get(R.string.yes), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Deletes the palette file and removes the same object
                                            // from the shared list, which is also the fragment's
                                            // list, then redraws the grid.
                                            File file = new File(palette.localURL);
                                            file.delete();
                                            list.remove(palette);
                                            PaletteAdapter.this.notifyDataSetChanged();
                                        }
                                    });
                                    dialog.setNegativeButton(Strings.get(R.string.no), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    });
                                }
                            });
                            menuDialog.showDropDown(activity, v, options);
                        }
                    });
                } else {
                    // INVISIBLE rather than GONE keeps the icon's space, so cards with and without
                    // the menu keep the same layout.
                    options.setVisibility(View.INVISIBLE);
                }
                // Focusable child views would stop the GridView from delivering item clicks, so
                // the icon and the drag handle are made non-focusable.
                options.setFocusable(false);

                View drag = view.findViewById(R.id.drag_handle);
                UIManager.setPressAction(drag);
                drag.setFocusable(false);

            }

            return view;
        }

        /**
         * Returns early when the height is unchanged. Otherwise it rebuilds the card layout params
         * and redraws, which also brings in a column count set just before.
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

        /**
         * Does not redraw by itself; the layout listener calls setItemHeight right after, and that
         * call triggers the redraw.
         */
        public void setNumColumns(int numColumns) {
            mNumColumns = numColumns;
        }

        public int getNumColumns() {
            return mNumColumns;
        }
    }

    /**
     * Serves a fixed list of fragment instances: getItem returns the stored objects rather than
     * creating new ones, and each page takes the full width.
     */
    public static class MyFragmentStatePager extends FragmentStatePagerAdapter {

        private List<PalettesFragment> fragments;

        public MyFragmentStatePager(FragmentManager fm, Activity context, List<PalettesFragment> fragments) {
            super(fm);
            // Overwrites the static activity used by the adapters and fragments with the context
            // passed in.
            activity = context;
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public float getPageWidth(int position) {
            return (1f);
        }

        @Override
        public String getPageTitle(int position) {
            // The tab strip labels each tab with the title its fragment returns.
            return fragments.get(position).getTitle();
        }
    }

    /**
     * Base page holding a palette list shared with its grid adapter. Subclasses supply the title,
     * the loading step and the rule for the shared progress and empty-text views.
     */
    public static class PalettesFragment extends Fragment {
        private GridView grid;
        /**
         * The same list object is given to the adapter below, so it must be changed in place and
         * never reassigned.
         */
        public List<ColourLovers.Palette> palettes = new ArrayList<ColourLovers.Palette>();
        /**
         * Built during fragment construction, so the static activity must already be set at that
         * point.
         */
        public PaletteAdapter gridAdapter = new PaletteAdapter(activity, palettes);

        /**
         * Copies the elements into the existing list instead of swapping the reference, because
         * the adapter holds this exact list.
         */
        public void update(List<ColourLovers.Palette> palettes) {
            this.palettes.clear();
            for(ColourLovers.Palette palette : palettes) {
                this.palettes.add(palette);
            }
            refresh();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_gallery, null);
            grid = ((GridView)view.findViewById(R.id.grid));
            grid.setBackgroundColor(ThemeManager.getBackgroundColor());
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // A null item means a spacer in the top row was tapped, so the tap is ignored.
                    ColourLovers.Palette palette = (ColourLovers.Palette) gridAdapter.getItem(i);
                    if (palette == null) {
                        return;
                    }
                    List<ColourLovers.Colour> colours = palette.colors;
                    // ColorBook.colors is replaced by the palette's colours in order, and each
                    // colour is also added to ColorHistory.
                    ColorBook.colors.clear();
                    for (int j = 0; j < colours.size(); j++) {
                        ColorHistory.add(colours.get(j).color);
                        ColorBook.colors.add(colours.get(j).color);
                    }

                    try {
                        // A failed save is only printed; the listener still runs and the activity
                        // still closes.
                        ColorBook.save(palette.title);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Passes a null view because this call only signals that a palette was chosen.
                    if (listener != null) {
                        listener.onClick(null);
                    }
                    activity.finish();
                }
            });
            // Pre-determined image height and width
            final int itemWidth = (int) activity.getResources().getDimension(R.dimen.item_card_width);
            final int itemHeight = (int) activity.getResources().getDimension(R.dimen.item_card_height);
            // The grid's horizontal spacing is included so the column count leaves room for the
            // gaps between cards.
            final int spacing = grid.getRequestedHorizontalSpacing();

            grid.setColumnWidth(itemWidth);
            grid.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Columns are computed on the first layout pass with a usable width;
                            // once set, this listener does not recompute them on later layouts.
                            if (gridAdapter.getNumColumns() == 0) {
                                // Integer division of the width by one card plus its spacing. For
                                // example, a width of 1080 with cards of 300 and spacing of 20
                                // gives 1080 / 320 = 3 columns.
                                final int numColumns = (int) Math.floor(
                                        grid.getWidth() / (itemWidth + spacing) / 1f);
                                // Before the grid is measured, its width is 0 and so is the
                                // result, so the adapter stays empty until a later layout pass.
                                if (numColumns > 0) {
                                    gridAdapter.setNumColumns(numColumns);
                                    gridAdapter.setItemHeight(itemHeight);
                                }
                            }
                        }
                    });
            grid.setAdapter(gridAdapter);

            // Loads only when the list is empty, so a view recreated for a fragment that already
            // holds palettes reuses them without reloading.
            if(palettes.isEmpty()) populatePalettes();
            refresh();
            return view;
        }

        /**
         * Default title and a no-op loader; the subclasses override both.
         */
        public String getTitle() {
            return "";
        }

        public void populatePalettes() {

        }

        public void refresh() {
            gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Community page, filled by downloading and parsing the palette listing in a background task.
     */
    public static class CommunityPalettesFragment extends PalettesFragment {
        public String getTitle() {
            return Strings.get(R.string.community);
        }

        public void populatePalettes() {
            palettes.clear();

            if(!palettes.isEmpty()) {
                for (ColourLovers.Palette palette : ColourLovers.newestPalettes) {
                    palettes.add(palette);
                }
            } else {
                // Get palettes from internet
                getPalettesTask task = new getPalettesTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        public class getPalettesTask extends AsyncTask<Void, Void, Void> {
            /**
             * Stays null unless the whole download and parse succeed; onPostExecute then returns
             * without touching the list.
             */
            JSONObject json1;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // The response is read line by line into one string, with line breaks dropped, and
                // parsed as a single JSON object.
                String url1 = "https://www.palettes.example/users/listPalettes.php";
                try {
                    URL t = new URL(url1);
                    URLConnection tc = t.openConnection();
                    StringBuilder sb1 = new StringBuilder();
                    BufferedReader br1 = new BufferedReader(new InputStreamReader(tc.getInputStream()));
                    String line;
                    while ((line = br1.readLine()) != null) {
                        sb1.append(line);
                    }
                    json1 = new JSONObject(sb1.toString());
                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (json1 == null)
                    return;
                try {
                    // Expects responseData.results to be an array of entries, each with a name, an
                    // array of integer colors and an id.
                    JSONArray array = json1.getJSONObject("responseData").getJSONArray("results");
                    // Cleared only after the results array is found, so a response without it
                    // keeps the palettes already shown.
                    palettes.clear();
                    // A malformed entry ends the loop, but the entries parsed before it are still
                    // sorted and displayed.
                    try {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jObject = array.getJSONObject(i);
                            ColourLovers.Palette palette = new ColourLovers.Palette(jObject.getString("name"));
                            JSONArray colors = jObject.getJSONArray("colors");
                            for (int j = 0; j < colors.length(); j++) {
                                // Each colour is created with an empty name, and its integer value
                                // is then set from the array.
                                ColourLovers.Colour colour = new ColourLovers.Colour("");
                                colour.color = colors.getInt(j);
                                palette.addColor(colour);
                            }
                            palette.id = jObject.getString("id");
                            palettes.add(palette);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Sorts by title, then by id as a string. For two palettes titled "Sea" with
                    // ids "12" and "3", "12" comes first because the comparison is by characters,
                    // not by number.
                    Collections.sort(palettes, new Comparator<ColourLovers.Palette>() {
                        @Override
                        public int compare(ColourLovers.Palette lhs, ColourLovers.Palette rhs) {
                            int val = lhs.title.compareTo(rhs.title);
                            if (val == 0) {
                                return lhs.id.compareTo(rhs.id);
                            }
                            return val;
                        }
                    });
                    refresh();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Only when the community tab, index 1, is selected does this show the progress while the
         * list is empty and hide the empty text.
         */
        public void refresh() {
            gridAdapter.notifyDataSetChanged();
            if (selectedPage == 1) {
                progress.setVisibility(palettes.isEmpty() ? View.VISIBLE : View.GONE);
                emptyText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills from ColourLovers.newestPalettes when that cache has entries. Otherwise it asks
     * ColourLovers to populate the cache, and the callback copies the entries in and refreshes.
     */
    public static class NewestPalettesFragment extends PalettesFragment {
        public String getTitle() {
            return Strings.get(R.string.newest);
        }

        public void populatePalettes() {
            palettes.clear();
            if (!ColourLovers.newestPalettes.isEmpty()) {
                for (ColourLovers.Palette palette : ColourLovers.newestPalettes) {
                    palettes.add(palette);
                }
            } else {
                ColourLovers.populateNewestPalettes(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        palettes.clear();
                        for (ColourLovers.Palette palette : ColourLovers.newestPalettes) {
                            palettes.add(palette);
                        }
                        refresh();
                    }
                });
            }
        }

        public void refresh() {
            gridAdapter.notifyDataSetChanged();
            // Checks page index 1, the same index the community page uses in its refresh.
            if (selectedPage == 1) {
                progress.setVisibility(palettes.isEmpty() ? View.VISIBLE : View.GONE);
                emptyText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same pattern as the newest page, but it reads ColourLovers.popularPalettes and tests page
     * index 2.
     */
    public static class PopularPalettesFragment extends PalettesFragment {
        public String getTitle() {
            return Strings.get(R.string.popular);
        }

        public void populatePalettes() {
            palettes.clear();
            if (!ColourLovers.popularPalettes.isEmpty()) {
                for (ColourLovers.Palette palette : ColourLovers.popularPalettes) {
                    palettes.add(palette);
                }
            } else {
                ColourLovers.populatePopularPalettes(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        palettes.clear();
                        for (ColourLovers.Palette palette : ColourLovers.popularPalettes) {
                            palettes.add(palette);
                        }
                        refresh();
                    }
                });
            }
        }

        public void refresh() {
            gridAdapter.notifyDataSetChanged();
            if (selectedPage == 2) {
                progress.setVisibility(palettes.isEmpty() ? View.VISIBLE : View.GONE);
                emptyText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Saved page, filled from the palette files stored on the device.
     */
    public static class LocalPalettesFragment extends PalettesFragment {
        public String getTitle() {
            return Strings.get(R.string.saved);
        }

        public void populatePalettes() {
            String[] paletteNames = FileManager.getFilesSorted(FileManager.getColorPalettesPath(), false);
            List<ColourLovers.Palette> localPalettes = new ArrayList();
            for (String filename : paletteNames) {
                ColourLovers.Palette palette = null;
                try {
                    // A load error leaves palette null. Files that fail to load, and palettes with
                    // no colours, are both skipped.
                    palette = ColorBook.load(filename);
                    // Stores the full file path so the card's menu can delete the file or upload
                    // it.
                    palette.localURL = FileManager.getFilePath(FileManager.getColorPalettesPath(), filename);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (palette == null || palette.colors.size() <= 0) {
                    continue;
                }
                localPalettes.add(palette);
            }

            // Appends without clearing first; onCreateView calls this only while the list is
            // empty.
            for (ColourLovers.Palette palette : localPalettes) {
                palettes.add(palette);
            }

            refresh();
        }

        /**
         * Only when page 0 is selected: shows the empty text when no palettes were saved, and
         * always hides the progress.
         */
        public void refresh() {
            gridAdapter.notifyDataSetChanged();
            if (selectedPage == 0) {
                emptyText.setVisibility(palettes.isEmpty() ? View.VISIBLE : View.GONE);
                progress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Static, so it outlives activity instances. The page listener writes it, onCreate restores
     * the page from it, and each refresh compares it with its page index. It starts at 0, the
     * saved tab.
     */
    protected static int selectedPage = 0;
}
