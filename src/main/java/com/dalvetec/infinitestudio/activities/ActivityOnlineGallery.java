/*
 * onCreate wires the grid to ShowcaseAdapter and starts GetShowcaseTask, which downloads the
 * showcase JSON on a pool thread. Back on the main thread, onPostExecute turns
 * responseData.results into PainterBeans through getImageList, replaces the contents of showcases
 * and notifies the adapter. The adapter then builds one card per entry, with a Glide-loaded
 * thumbnail and the artist's name. showcases is the state the task and the adapter share, and it
 * changes only on the main thread. The progress view shows until the first reply, and the empty
 * text shows whenever the list ends up empty.
 */
package com.dalvetec.infinitestudio.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetec.infinitestudio.R;
import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.infinitestudio.account.AccountInfo;
import com.dalvetec.infinitestudio.image.ImageBean;
import com.dalvetec.infinitestudio.ui.SlideshowView;
import com.dalvetec.infinitestudio.ui.ThemeManager;
import com.dalvetec.infinitestudio.ui.UIManager;
import com.bumptech.glide.Glide;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The showcase gallery: every entry of the showcase server, the same list the slideshow of the
 * project gallery shows, as a grid of cards with the artist's name.
 */
public class ActivityOnlineGallery extends ActivityMaster {
    private GridView grid;
    private TextView emptyText;
    private View progress;
    /**
     * Backing list for the adapter; it may only change on the main thread, followed by
     * notifyDataSetChanged, as onPostExecute does.
     */
    private List<PainterBean> showcases = new ArrayList<>();
    private ShowcaseAdapter gridAdapter = new ShowcaseAdapter();

    @Override
    protected String getTitleText() {
        return Strings.get(R.string.gallery);
    }

    @Override
    protected int getMainContent() {
        return R.layout.activity_online_gallery;
    }

    @Override
    protected int getOverlayContent() {
        return R.layout.activity_online_gallery_overlay;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        emptyText = (TextView) findViewById(R.id.empty_text);
        progress = findViewById(R.id.progress);

        grid = (GridView) findViewById(R.id.grid);
        grid.setBackgroundColor(ThemeManager.getBackgroundColor());
        grid.setAdapter(gridAdapter);

        // The download starts before the network check and is not stopped by it; a failed download
        // just leaves the list empty.
        new GetShowcaseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        checkNetworkOrNotifyUser();
    }

    /**
     * One showcase entry: the image, its id on the server and the artist who posted it.
     */
    public static class PainterBean extends ImageBean {
        /**
         * Stays null for entries without an id.
         */
        public String id;
        public String artist;
        /**
         * True when the signed-in user posted the entry.
         */
        public boolean owned;

        public void setId(String id) {
            this.id = id;
        }

        public void setArtist(String artist) {
            this.artist = artist;
        }
    }

    /**
     * Reads the entries the way SlideshowView does: id is optional, tbUrl, url and source are
     * required, and one malformed entry drops the whole list (null).
     */
    private List<PainterBean> getImageList(JSONArray results) {
        List<PainterBean> list = new ArrayList<>();
        // One AccountInfo serves every entry of the list.
        AccountInfo ac = new AccountInfo(this);
        try {
            for (int i = 0; i < results.length(); i++) {
                JSONObject obj = results.getJSONObject(i);
                PainterBean bean = new PainterBean();
                if (obj.has("id"))
                    bean.setId(obj.getString("id"));
                bean.setThumbUrl(obj.getString("tbUrl"));
                bean.setImageUrl(obj.getString("url"));
                bean.setArtist(obj.getString("source"));
                // Ownership needs a signed-in user whose name equals source exactly, case
                // included: a user named Ann does not own an entry from ann.
                bean.owned = ac.isUserLoggedIn() && ac.getName().compareTo(bean.artist) == 0;
                list.add(bean);
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private class GetShowcaseTask extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... params) {
            try {
                URL url = new URL(SlideshowView.showcaseURL);
                // Lines are joined without their breaks, which leaves valid JSON valid, since
                // breaks between tokens are only whitespace.
                BufferedReader reader = new BufferedReader(new InputStreamReader(url.openConnection().getInputStream()));
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                reader.close();
                return new JSONObject(builder.toString());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Without a usable reply the grid stays empty and the empty text shows.
         */
        @Override
        protected void onPostExecute(JSONObject json) {
            // Once the activity is closing, the views are left alone and the result is dropped.
            if (isFinishing())
                return;
            List<PainterBean> list = null;
            if (json != null) {
                try {
                    // Expects an object holding responseData, which holds results; a missing key
                    // throws, is caught and leaves list null.
                    list = getImageList(json.getJSONObject("responseData").getJSONArray("results"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Cleared even when loading failed, so the empty text below reflects this reply alone.
            showcases.clear();
            if (list != null)
                showcases.addAll(list);
            gridAdapter.notifyDataSetChanged();

            progress.setVisibility(View.GONE);
            emptyText.setVisibility(showcases.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private class ShowcaseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return showcases.size();
        }

        @Override
        public Object getItem(int position) {
            return showcases.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only freshly inflated cards get the press action; recycled ones already have it.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.pattern_card, parent, false);
                UIManager.setPressAction(convertView.findViewById(R.id.drag_handle));
            }
            PainterBean bean = showcases.get(position);

            CardView card = (CardView) convertView.findViewById(R.id.pattern_card);
            card.setCardBackgroundColor(ThemeManager.getForegroundColor());

            ImageView preview = (ImageView) convertView.findViewById(R.id.preview);
            // Every bind, new or recycled, starts a thumbnail load into the same preview.
            Glide.with(ActivityOnlineGallery.this).load(bean.getThumbUrl()).into(preview);

            ((TextView) convertView.findViewById(R.id.name)).setText(bean.artist);
            return convertView;
        }
    }
}
