/*
 * Lets the user search Pixabay for images, shows the hits as thumbnails in a grid, and downloads
 * the chosen image into the extra-files folder before finishing with RESULT_OK. onCreate puts a
 * search field and filter button in the title bar, restores saved filter settings into
 * PixabayQuery, and fills the grid from the recent-picks file. The Enter key or the filter
 * dialog's search button runs btnSearchClick, which resets paging and starts getImagesTask;
 * scrolling to the end runs handleScroll, which requests further pages. Tapping a thumbnail
 * records it as a recent pick and runs RetrieveImageTask, which stores the target path under
 * FileManager.FILE_PATH in the default shared preferences. The grid list, page counters and
 * loading/searching flags are shared between UI callbacks and task callbacks.
 */
package com.dalvetec.infinitestudio.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.dalvetec.infinitestudio.CustomDialog;
import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.infinitestudio.R;
import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.infinitestudio.account.JSONParser;
import com.dalvetec.infinitestudio.image.ImageBean;
import com.dalvetec.infinitestudio.ui.RoundToggleButton;
import com.dalvetec.infinitestudio.ui.SpinnerIconAdapter;
import com.dalvetec.infinitestudio.ui.ThemeManager;
import com.dalvetec.infinitestudio.ui.UIManager;
import com.bumptech.glide.Glide;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Screen built on ActivityMaster, which takes its layout from getMainContent and its title from
 * getTitleText.
 */
public class ActivityImageSearch extends ActivityMaster {

    /**
     * Key of the top-level array in the recent-picks file, written by toJSON and read back by
     * load.
     */
    public static final String JSON_RESULTS = "results";
    /**
     * Per-entry keys for the full image URL and the thumbnail URL; getRecentJSONArray writes them
     * and getImageList requires both.
     */
    public static final String JSON_URL = "url";
    public static final String JSON_THUMB_URL = "tbUrl";

    /**
     * Read by RetrieveImageTask: when true and a hit has a vector URL, the vector file is
     * downloaded with an .svg name instead of the full HD image.
     */
    public static boolean handlesVectorImages;

    /**
     * Target thumbnail width in pixels, taken from a dimension resource; resizeGridAdapter divides
     * the grid width by it to get the column count.
     */
    private int mImageThumbSize;
    private GridView grid;
    /**
     * Backing list of the grid: it starts as a copy of the recent picks, is cleared by a new
     * search and grows by one page of hits per finished getImagesTask.
     */
    private ArrayList<ImageBean> list = new ArrayList<>();
    /**
     * Recent picks, newest first, persisted to recent_images.json under the projects path.
     */
    private ArrayList<ImageBean> recentList = new ArrayList<>();
    /**
     * URI-encoded search text; it stays null until the first search, and while it is null onScroll
     * never pages, because the recent picks have no further pages.
     */
    String strSearch = null;
    /**
     * Item count seen when the last page arrived; handleScroll compares it with the grid's total
     * to tell when a requested page has landed.
     */
    private int previousTotal;
    /**
     * True while a page request is outstanding; handleScroll starts no further request until it
     * clears.
     */
    private boolean loading;
    boolean error = false;
    /**
     * Blocks btnSearchClick from starting a second search until getImagesTask.onPostExecute resets
     * it.
     */
    private boolean searching = false;
    private GridAdapter gridAdapter;
    /**
     * Column count last pushed to the adapter; btnSearchClick zeroes it so the next resize applies
     * the count to the fresh adapter.
     */
    private int columns;
    private EditText txtSearchText;
    private Activity activity;
    /**
     * Set when a thumbnail is tapped so further taps are ignored; it is cleared only when the
     * tapped cell has no bean or the download fails, since success finishes the activity.
     */
    private boolean downloading;
    private PixabayQuery pixabayQuery = new PixabayQuery();
    /**
     * Persisted once a birth date of 18 or more years has been confirmed; after that the
     * safe-search button toggles without asking again.
     */
    private boolean over18 = false;
    /**
     * currentPage is the next page to request and totalPages comes from the server's hit count at
     * 60 hits per page; paging stops once currentPage reaches totalPages.
     */
    private int currentPage = 0, totalPages = 0;
    private SharedPreferences prefs;
    /**
     * Preference keys for the filter settings that survive restarts; orientation and category have
     * no key, so they start from PixabayQuery's defaults.
     */
    private static final String PREF_IMAGE_SEARCH_TYPE = "PREF_IMAGE_SEARCH_TYPE",
                                PREF_IMAGE_SEARCH_ORDER = "PREF_IMAGE_SEARCH_ORDER",
                                PREF_IMAGE_SEARCH_EDITORS_CHOICE = "PREF_IMAGE_SEARCH_EDITORS_CHOICE",
                                PREF_IMAGE_SEARCH_SAFE_SEARCH = "PREF_IMAGE_SEARCH_SAFE_SEARCH",
                                PREF_IMAGE_SEARCH_OVER_18= "PREF_IMAGE_SEARCH_OVER_18";

    /**
     * Bean of the last tapped thumbnail, read by RetrieveImageTask on its background thread.
     */
    protected ImageBean imageBean;

    /**
     * Layout inflated by ActivityMaster for this screen.
     */
    @Override
    protected int getMainContent() {
        return R.layout.activity_image_search;
    }

    /**
     * Empty because onCreate replaces the title bar content with the search field and filter
     * button.
     */
    @Override
    protected String getTitleText() {
        return "";
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The saved filters are restored before any view is built, so setupFilterView opens the
        // dialog at the stored selections.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        pixabayQuery.setType(prefs.getInt(PREF_IMAGE_SEARCH_TYPE, 0));
        pixabayQuery.setOrder(prefs.getInt(PREF_IMAGE_SEARCH_ORDER, 0));
        pixabayQuery.editorsChoice = prefs.getBoolean(PREF_IMAGE_SEARCH_EDITORS_CHOICE, false);
        // Safe search defaults to on when nothing has been saved, and the over-18 flag defaults to
        // off.
        pixabayQuery.safeSearch = prefs.getBoolean(PREF_IMAGE_SEARCH_SAFE_SEARCH, true);
        over18 = prefs.getBoolean(PREF_IMAGE_SEARCH_OVER_18, false);

        View pixabay = findViewById(R.id.pixabay_button);
        UIManager.setPressAction(pixabay);
        pixabay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://pixabay.com"));
                startActivity(i);
            }
        });

        downloading = false;
        // Both the download guard and the thumbnail size must be ready before the grid can receive
        // taps or be resized.
        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);

        activity = this;

        grid = (GridView) findViewById(R.id.grid);

        // The search field is created in code because it lives in ActivityMaster's title bar
        // rather than in this screen's layout.
        txtSearchText = new EditText(this);
        txtSearchText.setTextColor(ThemeManager.getTopBarIconColor());
        txtSearchText.setHintTextColor(ThemeManager.getTopBarIconColor());
        txtSearchText.setHint(R.string.search_hint);
        txtSearchText.setSelectAllOnFocus(true);
        txtSearchText.setSingleLine(true);

        ImageView filterButton = new ImageView(this);
        filterButton.setColorFilter(ThemeManager.getTopBarIconColor());
        filterButton.setImageResource(R.drawable.filter);
        UIManager.setPressAction(filterButton);
        // Opens the filter dialog; the dialog's search button is added only when the field already
        // holds text, so an empty field never starts a search from here.
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog dialog = new CustomDialog(activity);
                dialog.show();
                View view = activity.getLayoutInflater().inflate(R.layout.image_search_filter, null);
                dialog.setView(view);

                setupFilterView(view);

                if(!txtSearchText.getText().toString().isEmpty()) {
                    dialog.setPositiveButton(Strings.get(R.string.search), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btnSearchClick();
                        }
                    });
                }
            }
        });


        // Weight 1 lets the search field take the width that the fixed-size filter button leaves
        // free.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        layoutParams.setMargins(0, 0, (int) getResources().getDimension(R.dimen.margin_large), 0);

        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.title_bar_content);
        // Clears whatever the base activity placed in the title bar before adding the search field
        // and button.
        viewGroup.removeAllViews();
        viewGroup.addView(txtSearchText, layoutParams);


        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.button_size), (int) getResources().getDimension(R.dimen.button_size));
        buttonLayoutParams.setMargins(0, 0, 0, 0);
        viewGroup.addView(filterButton, buttonLayoutParams);

        txtSearchText.requestFocus();

        // Focus goes to the search field, but the soft keyboard stays hidden until the user taps
        // it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        txtSearchText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Start the search when the enter key is pressed
                if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // The check is on the key code only, so the key-down and key-up events both
                    // get here; the searching flag makes the second call return early while a
                    // search is running.
                    btnSearchClick();
                    InputMethodManager inputManager =
                        (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(
                            txtSearchText.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // Ignores taps while a download started by an earlier tap is still running.
                if(downloading == true)
                    return;
                downloading = true;
                // The padding cells of the top row return a null bean, so a tap there just clears
                // the guard again.
                imageBean = (ImageBean) gridAdapter.getItem(position);
                if(imageBean == null) {
                    downloading = false;
                    return;
                }
                // Removing and re-inserting at index 0 moves a repeated pick to the front without
                // making a duplicate; contains and remove rely on ImageBean's equals.
                if(recentList.contains(imageBean))
                    recentList.remove(imageBean);
                recentList.add(0, imageBean);
                // A failed save is only logged; the download still goes ahead.
                try {
                    save();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                RetrieveImageTask task = new RetrieveImageTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Only recent picks can be deleted; returning false for padding cells and search
                // hits leaves the long press unconsumed.
                final ImageBean imageBean = (ImageBean) gridAdapter.getItem(position);
                if(imageBean == null)
                    return false;
                if(!recentList.contains(imageBean))
                    return false;
                final CustomDialog dialog = new CustomDialog(ActivityImageSearch.this);
                dialog.show();
                dialog.setMessage(Strings.get(R.string.prompt_delete_item));
                dialog.setPositiveButton(Strings.get(R.string.yes), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The bean is removed from the grid list and from the recent list, and the
                        // file is then rewritten without it.
                        list.remove(imageBean);
                        recentList.remove(imageBean);
                        gridAdapter.notifyDataSetChanged();
                        try {
                            save();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
                dialog.setNegativeButton(Strings.get(R.string.no), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                return true;
            }
        });

        grid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Recent picks shown before any search are not paged.
                if(strSearch == null)
                    return;
                handleScroll(firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });

        // The grid has no width until its first layout, so the column count is recomputed on each
        // layout pass; resizeGridAdapter changes nothing unless the count differs.
        grid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeGridAdapter();
            }
        });

        if(gridAdapter != null) {
            grid.setAdapter(gridAdapter);
            resizeGridAdapter();
        }

        // Builds the first adapter from the saved recent picks.
        loadRecentImages();

        checkNetworkOrNotifyUser();
    }

    /**
     * Binds the dialog's four spinners, the editor's-choice toggle and the safe-search button to
     * pixabayQuery. Type, order, editor's choice and safe search are saved to preferences;
     * orientation and category last only for this activity instance.
     */
    private void setupFilterView(View view) {
        Spinner spinner = (Spinner) view.findViewById(R.id.image_search_type_spinner);
        // Spinner positions map to API values through PixabayQuery's setters, so the order of each
        // string array must match the setter's switch cases; for example, type position 3 becomes
        // "vector".
        spinner.setAdapter(new SpinnerIconAdapter(activity, activity.getResources().getStringArray(R.array.imageSearchTypeArray)));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                pixabayQuery.setType(position);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(PREF_IMAGE_SEARCH_TYPE, position);
                editor.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        // Restores the stored position after the listener is attached, so a selection event only
        // writes back the value already held.
        spinner.setSelection(pixabayQuery.typePosition);

        Spinner spinner2 = (Spinner) view.findViewById(R.id.image_search_orientation_spinner);
        spinner2.setAdapter(new SpinnerIconAdapter(activity, activity.getResources().getStringArray(R.array.imageSearchOrientationArray)));
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                pixabayQuery.setOrientation(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        spinner2.setSelection(pixabayQuery.orientationPosition);

        Spinner spinner3 = (Spinner) view.findViewById(R.id.image_search_category_spinner);
        spinner3.setAdapter(new SpinnerIconAdapter(activity, activity.getResources().getStringArray(R.array.imageSearchCategoryArray)));
        spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                pixabayQuery.setCategory(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinner3.setSelection(pixabayQuery.categoryPosition);

        Spinner spinner4 = (Spinner) view.findViewById(R.id.image_search_order_spinner);
        spinner4.setAdapter(new SpinnerIconAdapter(activity, activity.getResources().getStringArray(R.array.imageSearchOrderArray)));
        spinner4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                pixabayQuery.setOrder(position);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(PREF_IMAGE_SEARCH_ORDER, position);
                editor.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        spinner4.setSelection(pixabayQuery.orderPosition);

        RoundToggleButton toggleButton = (RoundToggleButton) view.findViewById(R.id.image_search_editors_choice_toggle);
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                pixabayQuery.editorsChoice = isChecked;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(PREF_IMAGE_SEARCH_EDITORS_CHOICE, isChecked);
                editor.apply();
            }
        });
        toggleButton.setChecked(pixabayQuery.editorsChoice);

        final Button btn = (Button) view.findViewById(R.id.safe_search_button);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning safe search back on, or toggling when age is already confirmed, just
                // flips and saves the flag; turning it off without confirmation goes to the
                // birth-date picker instead.
                if(over18 || !pixabayQuery.safeSearch) {
                    pixabayQuery.safeSearch = !pixabayQuery.safeSearch;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(PREF_IMAGE_SEARCH_SAFE_SEARCH, pixabayQuery.safeSearch);
                    editor.apply();
                } else {

                    // The picker opens at today's date.
                    Calendar c = Calendar.getInstance();
                    int mYear = c.get(Calendar.YEAR);
                    int mMonth = c.get(Calendar.MONTH);
                    int mDay = c.get(Calendar.DAY_OF_MONTH);

                    DatePickerDialog datePickerDialog = new DatePickerDialog(ActivityImageSearch.this,
                            new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {

                                    // Age is the difference in years, less one if this year's
                                    // birthday has not come yet; for example, a year difference of
                                    // 18 with a birth month equal to the current month and a birth
                                    // day one day later gives 17, and safe search stays on.
                                    c.set(year, monthOfYear, dayOfMonth);
                                    Calendar birthDate = c;
                                    Calendar today = Calendar.getInstance();
                                    int age = today.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);
                                    if (birthDate.get(Calendar.MONTH) > today.get(Calendar.MONTH) ||
                                            (birthDate.get(Calendar.MONTH) == today.get(Calendar.MONTH) && birthDate.get(Calendar.DAY_OF_MONTH) > today.get(Calendar.DAY_OF_MONTH))) {
                                        age--;
                                    }

                                    // Confirming 18 or more saves the over-18 flag and turns safe
                                    // search off in one commit. The label is set here because the
                                    // label code below already ran when the picker opened.
                                    if (age >= 18) {
                                        over18 = true;
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putBoolean(PREF_IMAGE_SEARCH_OVER_18, true);

                                        editor.putBoolean(PREF_IMAGE_SEARCH_SAFE_SEARCH, false);
                                        editor.apply();
                                        pixabayQuery.safeSearch = false;
                                        btn.setText(Strings.get(R.string.enable_safe_search));
                                    }
                                }
                            }
                            , mYear, mMonth, mDay);
                    // A birth date later than today cannot be picked.
                    datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                    datePickerDialog.show();
                }

                // The label names the action the next tap performs: "disable" while safe search is
                // on.
                if(pixabayQuery.safeSearch)
                    btn.setText(Strings.get(R.string.disable_safe_search));
                else
                    btn.setText(Strings.get(R.string.enable_safe_search));
            }
        });
        if(pixabayQuery.safeSearch)
            btn.setText(Strings.get(R.string.disable_safe_search));
        else
            btn.setText(Strings.get(R.string.enable_safe_search));
    }

    /**
     * Load errors are only logged; load clears recentList first, so after a failure it holds
     * nothing or only the entries read before the error.
     */
    private void loadRecentImages() {
        try {
            load();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The grid gets its own copy of the recent picks, so later searches can clear it without
        // touching recentList.
        list.clear();
        for(ImageBean imageBean1 : recentList)
            list.add(imageBean1);

        gridAdapter = new GridAdapter(activity, list);
        grid.setAdapter(gridAdapter);
        gridAdapter.notifyDataSetChanged();
        resizeGridAdapter();
    }

    /**
     * Fits as many cells of thumbnail width plus spacing as the grid allows. For example, width
     * 1080, thumbnail 200 and spacing 10 give cellWidth 210 and 5 columns, then 216 pixels per
     * column and a 206-pixel item height. The division is integer division, and a width of 0
     * before layout gives 0 columns, so nothing is applied.
     */
    protected void resizeGridAdapter() {
        if (gridAdapter == null) {
            return;
        }
        int horizontalPadding = grid.getRequestedHorizontalSpacing();
        int gridWidth = grid.getWidth();
        int cellWidth = mImageThumbSize + horizontalPadding;
        int columns = (int) Math.floor(gridWidth / cellWidth);
        if (columns > 0 && columns != this.columns) {
            this.columns = columns;
            int cellFullWidth = gridWidth / columns;
            int cellHeight = cellFullWidth - horizontalPadding;
            gridAdapter.setNumColumns(columns);
            gridAdapter.setItemHeight(cellHeight);
        }
    }

    /**
     * Infinite-scroll check, run on every scroll event after a search has started.
     */
    protected void handleScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (list.isEmpty()) {
            return;
        }

        // Stops once every page the server reported has been requested.
        if(currentPage >= totalPages)
            return;

        boolean loadMore = false;
        // While a page is pending, a growth in the item count means it has arrived; only then may
        // a later scroll request the next page.
        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
                loadMore = false;
            }
        } else if (firstVisibleItem + visibleItemCount == totalItemCount) {
            loadMore = true;
        }

        if (loadMore) {
            getImagesTask task = new getImagesTask();
            // Passes the current page number and advances the counter in one step.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentPage++);
            loading = true;
        }
    }

    /**
     * Turns stored entries into beans; an entry missing either URL key is logged and skipped, so
     * one bad entry does not drop the rest.
     */
    public ArrayList<ImageBean> getImageList(JSONArray jsonArray) {
        ArrayList<ImageBean> img_list = new ArrayList<ImageBean>();

        for (int i = 0; i < jsonArray.length() ; i++) {
            try {
                JSONObject oneObject = jsonArray.getJSONObject(i);
                ImageBean bean = new ImageBean();

                bean.setThumbUrl(oneObject.getString(JSON_THUMB_URL));
                bean.setImageUrl(oneObject.getString(JSON_URL));
                img_list.add(bean);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return img_list;
    }

    /**
     * Refreshes the grid from the shared list and re-runs the column fit.
     */
    public void setListViewAdapter(ArrayList<ImageBean> result) {
        gridAdapter.notifyDataSetChanged();
        resizeGridAdapter();
    }

    /**
     * Starts a fresh search: resets paging, clears the grid and FileManager's cache, and requests
     * the first page.
     */
    private void btnSearchClick() {
        if (searching)
            return;
        searching = true;

        loading = false;

        currentPage = 0;
        totalPages = 0;
        // A new adapter starts with zero columns and shows nothing, so the stored count is zeroed
        // to make resizeGridAdapter hand it the column count again.
        columns = 0;
        grid.setAdapter(null);

        list.clear();
        FileManager.clearCache();

        strSearch = txtSearchText.getText().toString();
        // Encoded so that the text can be appended directly to the request URL.
        strSearch = Uri.encode(strSearch);

        gridAdapter = new GridAdapter(activity, list);
        grid.setAdapter(gridAdapter);

        getImagesTask searchTask = new getImagesTask();
        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentPage++);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Marks the grid for a fresh layout; the global layout listener then refits the columns to
        // the new width.
        grid.forceLayout();
    }

    /**
     * Produces {"results":[{"tbUrl":...,"url":...}, ...]} from the recent picks, in their
     * newest-first order.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put(JSON_RESULTS, getRecentJSONArray());
        return object;
    }

    private JSONArray getRecentJSONArray() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        // Null beans and beans without both URLs are left out, so every written entry can be read
        // back by getImageList.
        for (ImageBean bean : recentList) {
            if (bean == null)
                continue;
            String thumbUrl = bean.getThumbUrl();
            String imageUrl = bean.getImageUrl();
            if (thumbUrl == null || imageUrl == null)
                continue;
            JSONObject object = new JSONObject();
            object.put(JSON_THUMB_URL, thumbUrl);
            object.put(JSON_URL, imageUrl);
            jsonArray.put(object);
        }
        return jsonArray;
    }

    /**
     * Replaces recentList with the saved picks. A missing file or a null stream means nothing has
     * been saved yet and leaves the list empty.
     */
    public void load() throws IOException, JSONException {
        recentList.clear();
        BufferedReader reader = null;
        try {
            FileInputStream inputStream = FileManager.getFile(FileManager.getProjectsPath(), "recent_images.json");
            if (inputStream != null) {
                reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder builder = new StringBuilder();
                String line;
                // Lines are joined without separators, which is harmless for JSON.
                while ((line = reader.readLine()) != null)
                    builder.append(line);
                JSONObject object = (JSONObject) new JSONTokener(builder.toString()).nextValue();
                for (ImageBean bean : getImageList(object.getJSONArray(JSON_RESULTS)))
                    recentList.add(bean);
            }
        } catch (FileNotFoundException e) {
            // Nothing has been saved yet
        } finally {
            if (reader != null)
                reader.close();
        }
    }

    /**
     * Overwrites the recent-picks file with the whole current list; the writer is closed in
     * finally even if writing fails.
     */
    public void save() throws JSONException, IOException {
        JSONObject object = toJSON();
        Writer writer = null;
        try {
            FileOutputStream outputStream = FileManager.getFileOutputStream(FileManager.getProjectsPath(), "recent_images.json");
            writer = new OutputStreamWriter(outputStream);
            writer.write(object.toString());
        } finally {
            if (writer != null)
                writer.close();
        }
    }

    /**
     * Downloads the tapped image behind a cancelable progress dialog. The target path is saved to
     * preferences before the download, and an existing file is reused. On failure the partial file
     * is removed and taps are re-enabled; on success the activity finishes with RESULT_OK.
     */
    class RetrieveImageTask extends AsyncTask<Void, Void, Void> {

        private Exception exception;
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            String pleaseWait = Strings.get(R.string.please_wait);
            dialog = ProgressDialog.show(ActivityImageSearch.this, null,
                    pleaseWait, true, true);
        }

        protected Void doInBackground(Void... strings) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ActivityImageSearch.this);
            // The vector URL is used only when handlesVectorImages is set and the hit has one;
            // otherwise the full HD URL is used, and its hashed name gets no extension.
            String url = imageBean.getImageUrl();
            String filename;
            if(handlesVectorImages && imageBean.vectorURL != null) {
                url = imageBean.vectorURL;
                filename = FileManager.hashKeyForDisk(imageBean.vectorURL) + ".svg";
            } else {
                filename = FileManager.hashKeyForDisk(imageBean.getImageUrl());
            }
            String filePath = FileManager.getFilePath(FileManager.getExtraPath(), filename);
            // commit writes the path synchronously, so it is stored before onPostExecute finishes
            // the activity.
            settings.edit().putString(FileManager.FILE_PATH, filePath).commit();
            // A file already on disk for this URL is reused; exception stays null, so the activity
            // finishes as if it had been downloaded.
            if (FileManager.fileExists(FileManager.getExtraPath(), filename))
                return null;
            File file = new File(filePath);
            try {
                InputStream inputStream = null;
                inputStream = new URL(url).openStream();
                OutputStream outputStream = null;
                outputStream = new FileOutputStream(file);
                FileManager.copyStream(inputStream, outputStream);
                outputStream.close();
            } catch (MalformedURLException e) {
                exception = e;
                e.printStackTrace();
            } catch (Exception e) {
                exception = e;
                e.printStackTrace();
            }
            // Deletes the partial file so a later tap does not find it through fileExists and
            // treat it as complete.
            if (exception != null)
                file.delete();

            return null;
        }

        protected void onPostExecute(Void v) {
            // The dialog is dismissed only while the activity is still alive.
            if (!isFinishing())
                dialog.dismiss();
            // On failure, only the tap guard is reset and the user can choose again.
            if (exception != null) {
                downloading = false;
                return;
            }
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Fetches one page of 60 Pixabay hits for strSearch with the current filters, updates
     * totalPages from the server's count, and appends the hits to the grid list. A null response
     * clears the grid instead.
     */
    public class getImagesTask extends AsyncTask<Integer, Void, Void> {

        ProgressDialog dialog;
        /**
         * Hits parsed by this task alone, added to the shared list only on the UI thread in
         * onPostExecute.
         */
        private ArrayList<ImageBean> results = new ArrayList<>();
        private boolean failed = false;

        protected void onPreExecute() {
            super.onPreExecute();
            String pleaseWait = Strings.get(R.string.please_wait);
            dialog = ProgressDialog.show(ActivityImageSearch.this, null,
                    pleaseWait, true, true);
        }

        protected Void doInBackground(Integer... strings) {

            try {

                JSONParser jsonParser = new JSONParser();
                String query = strSearch.replace(" ", "+");

                ArrayList params = new ArrayList<>();

                // Requests 60 hits per page; that figure must match the divisor used for
                // totalPages.
                JSONObject jsonObj = jsonParser.getJSONFromUrl(pixabayQuery.getQuery(query, currentPage, 60), params);
                // A null response counts as a failed request: totalPages 0 stops further paging
                // and onPostExecute empties the grid.
                if(jsonObj == null) {
                    failed = true;
                    totalPages = 0;
                    return null;
                }
                // Required fields: a missing one aborts the page
                jsonObj.getInt("total");
                int totalHits = jsonObj.getInt("totalHits");
                // Rounds up to whole pages; for example, 130 hits / 60 = 2.17, which gives 3
                // pages.
                totalPages = (int) Math.ceil((float)totalHits / 60);
                JSONArray jsonArray = jsonObj.getJSONArray("hits");

                for (int i = 0; i < jsonArray.length() ; i++) {
                    ImageBean bean = new ImageBean();
                    JSONObject oneObject = jsonArray.getJSONObject(i);
                    // All of these fields must be present; a missing one throws and ends the loop.
                    // The grid shows previewURL, the download uses fullHDURL, and vectorURL is
                    // optional.
                    String previewURL = oneObject.getString("previewURL");
                    oneObject.getString("webformatURL");
                    oneObject.getInt("webformatWidth");
                    oneObject.getInt("webformatHeight");
                    oneObject.getInt("imageWidth");
                    oneObject.getInt("imageHeight");
                    oneObject.getString("largeImageURL");
                    String fullHDURL = oneObject.getString("fullHDURL");
                    oneObject.getString("imageURL");
                    String vectorURL = null;
                    if(oneObject.has("vectorURL"))
                        vectorURL = oneObject.getString("vectorURL");

                    bean.setImageUrl(fullHDURL);
                    bean.setThumbUrl(previewURL);
                    bean.vectorURL = vectorURL;

                    results.add(bean);
                }

            } catch (JSONException e) {
                // Malformed responses are ignored; whatever was parsed so far is kept
            }

            return null;
        }

        protected void onPostExecute(Void v) {

            super.onPostExecute(v);

            // A failure empties the grid; a success appends, so earlier pages stay in place.
            if(failed)
                list.clear();
            else
                list.addAll(results);
            setListViewAdapter(list);

            // The dialog is cancelable, so it may already be gone.
            if(!isFinishing() && dialog.isShowing())
                dialog.dismiss();

            searching = false;

            if(error)
                return;

            // Allows handleScroll to request the next page.
            loading = false;

            // Moves focus from the search field to the results.
            grid.requestFocus();

        }
    }

    /**
     * The main adapter that backs the GridView. The number of columns in the GridView is used to create a fake top row of empty views so the real top row of images doesn't start off covered by the title bar.
     */
    private class GridAdapter extends BaseAdapter {

        /**
         * The grid reads the activity's shared list in getCount and getItem, and listImages in
         * getView; both hold the list passed by loadRecentImages or btnSearchClick.
         */
        private final Context mContext;

        private int mItemHeight = 0;
        private int mActionBarHeight = 0;
        private AbsListView.LayoutParams mImageViewLayoutParams;

        public List<ImageBean> listImages;

        /**
         * Zero until resizeGridAdapter sets it; while it is zero, getCount returns 0 and the grid
         * stays empty.
         */
        private int mNumColumns = 0;

        public GridAdapter(Context context, List<ImageBean> listImages) {
            super();
            mContext = context;
            this.listImages = listImages;

            mImageViewLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }

        @Override
        public int getViewTypeCount() {
            // Two types of views, the normal ImageView and the top row of empty views
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Separate view types keep a recycled padding View from being handed to an ImageView
            // cell.
            return (position < mNumColumns) ? 1 : 0;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public int getCount() {
            // Size + number of columns for top empty row
            if(getNumColumns() == 0)
                return 0;
            return list.size() + mNumColumns;
        }

        @Override
        public Object getItem(int position) {
            // Padding cells have no bean. Otherwise the position is shifted past the top row; for
            // example, position 7 with 5 columns gives list index 2.
            return position < mNumColumns ?
                    null : list.get(position - mNumColumns);
        }

        @Override
        public long getItemId(int position) {
            // Ids follow the list index, and all padding cells share id 0.
            return position < mNumColumns ? 0 : position - mNumColumns;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            // First check if this is the top row
            if (position < mNumColumns) {
                if (convertView == null) {
                    convertView = new View(mContext);
                }
                // Set empty view with height of the title bar
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ActivityImageSearch.this.getTitleBar().getHeight()));
                return convertView;
            }

            // Now handle the main ImageView thumbnails
            ImageView imageView;
            if (convertView == null) { // if it's not recycled, instantiate and initialize
                imageView = new ImageView(mContext);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setLayoutParams(mImageViewLayoutParams);
            } else { // Otherwise re-use the converted view
                imageView = (ImageView) convertView;
            }

            if(mNumColumns == 0)
                return imageView;

            // Check the height matches our calculated column width
            if (imageView.getLayoutParams().height != mItemHeight) {
                imageView.setLayoutParams(mImageViewLayoutParams);
            }

            // Finally load the thumbnail asynchronously into the ImageView
            ImageBean bean = listImages.get(position - mNumColumns);
            if(bean != null)
                Glide.with(ActivityImageSearch.this).load(bean.getThumbUrl()).into(imageView);
            return imageView;
        }

        /**
         * Sets the item height. Useful for when we know the column width so the height can be set to match.
         *
         * @param height the new item height in pixels
         */
        public void setItemHeight(int height) {
            // Unchanged heights return early, avoiding a needless full refresh of the grid.
            if (height == mItemHeight) {
                return;
            }
            mItemHeight = height;
            mImageViewLayoutParams =
                    new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
            notifyDataSetChanged();
        }

        public void setNumColumns(int numColumns) {
            // Does not refresh the grid by itself; resizeGridAdapter follows it with
            // setItemHeight, which refreshes when the height changes.
            mNumColumns = numColumns;
        }

        public int getNumColumns() {
            return mNumColumns;
        }
    }

    /**
     * Holds the filter choices as the string values sent to the Pixabay API, plus the spinner
     * positions, so the filter dialog reopens at the same selections. onCreate overwrites type,
     * order, editor's choice and safe search from preferences.
     */
    private class PixabayQuery {
        String type = "all",
            orientation = "all",
            category = null,
            order = "popular";
        int typePosition = 0, orientationPosition = 0, categoryPosition = 0, orderPosition = 0;
        boolean editorsChoice = true, safeSearch = true;

        /**
         * An index with no matching case keeps the previous string but still stores the position.
         */
        void setType(int i) {
            switch(i) {
                case 0: type = "all"; break;
                case 1: type = "photo"; break;
                case 2: type = "illustration"; break;
                case 3: type = "vector"; break;
            }
            typePosition = i;
        }
        void setOrientation(int i) {
            switch(i) {
                case 0: orientation = "all"; break;
                case 1: orientation = "horizontal"; break;
                case 2: orientation = "vertical"; break;
            }
            orientationPosition = i;
        }
        void setCategory(int i) {
            switch(i) {
                // Position 0 means no category, and getQuery then leaves the parameter out.
                case 0: category = null; break;
                case 1: category = "fashion"; break;
                case 2: category = "nature"; break;
                case 3: category = "backgrounds"; break;
                case 4: category = "science"; break;
                case 5: category = "education"; break;
                case 6: category = "people"; break;
                case 7: category = "feelings"; break;
                case 8: category = "religion"; break;
                case 9: category = "health"; break;
                case 10: category = "places"; break;
                case 11: category = "animals"; break;
                case 12: category = "industry"; break;
                case 13: category = "food"; break;
                case 14: category = "computer"; break;
                case 15: category = "sports"; break;
                case 16: category = "transportation"; break;
                case 17: category = "travel"; break;
                case 18: category = "buildings"; break;
                case 19: category = "business"; break;
                case 20: category = "music"; break;
            }
            categoryPosition = i;
        }
        void setOrder(int i) {
            switch(i) {
                case 0: order = "popular"; break;
                case 1: order = "newest"; break;
            }
            orderPosition = i;
        }
        /**
         * Builds the request URL from the already-encoded query and the current filters; the
         * booleans are written as "true" or "false".
         */
        String getQuery(String query, int page, int per_page) {
            String url = "https://pixabay.com/api/?key=YOUR_PIXABAY_API_KEY"+
                    "&q="+query+
                    "&page="+page+
                    "&per_page="+per_page+
                    "&image_type="+type+
                    "&orientation="+orientation+
                    "&editors_choice="+editorsChoice+
                    "&safesearch="+safeSearch+
                    "&order="+order+
                    "&response_group=high_resolution";
            // The category parameter is added only when a specific category has been chosen.
            if(category != null)
                url += "&category="+category;
            return url;
        }
    }
}
