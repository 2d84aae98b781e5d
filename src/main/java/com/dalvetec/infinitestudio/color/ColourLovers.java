/*
 * Wraps a remote colour-sharing JSON API. Static builders assemble query URLs, and AsyncTask
 * subclasses download and parse the response on a background thread into Colour, Palette and
 * Pattern objects. A listener then receives the list back on the UI thread. The populate methods
 * chain these pieces to refill four shared static lists, requesting five pages of twenty items
 * each and appending results as each page completes. Palette also computes an average colour and
 * brightness and lays its colours out as a grid of rectangles on a Canvas.
 */
package com.dalvetec.infinitestudio.color;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ColourLovers {

    /**
     * Endpoint roots for the API; each is passed as base_url to a get*Url builder, which appends
     * the query string.
     */
    public static final String BASE_URL = "http://www.colourlovers.com/api/",
            COLOR = BASE_URL + "/color/6B4106", COLORS = BASE_URL + "/colors", COLORS_TOP = BASE_URL + "/colors/top",
            COLORS_NEW = BASE_URL + "/colors/new", COLORS_RANDOM = BASE_URL + "/colors/random", PALETTES = BASE_URL + "/palettes",
            PALETTES_TOP = BASE_URL + "/palettes/top", PALETTES_NEW = BASE_URL + "/palettes/new", PALETTES_RANDOM = BASE_URL + "/palettes/random",
            PATTERNS = BASE_URL + "/patterns", PATTERNS_TOP = BASE_URL + "/patterns/top", PATTERNS_NEW = BASE_URL + "/patterns/new",
            PATTERNS_RANDOM = BASE_URL + "/patterns/random";

    /**
     * JSON keys; the parsers read title, hex, colors, colorWidths and imageUrl from each array
     * element.
     */
    public static final String
            COLORS_TAG = "colors",
            COLOR_TAG = "color",
            PALETTES_TAG = "palettes",
            PALETTE_TAG = "palette",
            PATTERNS_TAG = "patterns",
            PATTERN_TAG = "pattern",
            TITLE_TAG = "title",
            HEX_TAG = "hex",
            HSV_TAG = "hsv",
            RGB_TAG = "rgb",
            HUE_TAG = "hue",
            SATURATION_TAG = "saturation",
            VALUE_TAG = "value",
            RED_TAG = "red",
            GREEN_TAG = "green",
            BLUE_TAG = "blue",
            ID_TAG = "id",
            COLOR_WIDTHS_TAG = "colorWidths",
            IMAGE_URL = "imageUrl";

    /**
     * Query-parameter names; the URL builders use FORMAT, RESULTS, PAGE, SHOW_PALETTE_WIDTHS and
     * KEYWORDS.
     */
    public static final String
            LOVER = "lover",
            KEYWORDS = "keywords",
            HEX = "hex",
            HUE_OPTION = "hueOption",
            HUE_RANGE = "hueRange",
            BRIGHT_RANGE = "briRange",
            HEX_LOGIC = "hexLogic",
            ORDER = "orderCol",
            SORT = "sortBy",
            RESULTS = "numResults",
            PAGE = "resultOffset",
            SHOW_PALETTE_WIDTHS = "showPaletteWidths",
            FORMAT = "format";

    /**
     * Shared result lists filled by the populate methods below; each is cleared at the start of
     * its populate call and grows as its five requests of 20 complete.
     */
    public static List<Palette> newestPalettes = new ArrayList();
    public static List<Palette> popularPalettes = new ArrayList();
    public static List<Pattern> newestPatterns = new ArrayList();
    public static List<Pattern> popularPatterns = new ArrayList();

    /**
     * Starts a GetColorsJSONTask; the listener travels through the task and is called on the UI
     * thread with the parsed list, which is empty if the download failed.
     */
    public static void getColors(String url, OnColorsCompletionListener onCompletionListener) {
        new GetColorsJSONTask().execute(url, onCompletionListener);
    }

    /**
     * Example: getColorsUrl(COLORS_TOP, 10) yields COLORS_TOP + "?format=json&numResults=10".
     */
    public static String getColorsUrl(String base_url, int results){
        return base_url + "?" + FORMAT + "=json&" + RESULTS + "=" + results;
    }
    /**
     * Only spaces are turned into '+'; other characters in keywords go into the URL unencoded.
     */
    public static String getColorsSearchUrl(String base_url, String keywords, int results){
        return getColorsUrl(base_url, results) + "&" + KEYWORDS + "=" + keywords.replace(" ", "+");
    }

    /**
     * Expects execute(urlString, OnColorsCompletionListener). doInBackground returns a two-element
     * list with the listener at index 0 and the colours at index 1, so onPostExecute can hand the
     * colours to the listener without storing it in a field.
     */
    public static class GetColorsJSONTask extends AsyncTask<Object, Void, List<Object>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected List<Object> doInBackground(Object... args) {
            List<Colour> colors = new ArrayList();
            try {
                // args[0] must be a String; args[1] is only read when the result list is built.
                URL url = new URL((String) args[0]);
                URLConnection connection = url.openConnection();
                StringBuilder builder = new StringBuilder();
                // The whole body is read and joined into one string with line breaks dropped,
                // which JSONArray still parses since JSON needs no newlines.
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line = "";
                while ((line = reader.readLine())!= null)
                    builder.append(line);
                try {
                    // The response must be a top-level JSON array whose elements have title and
                    // hex; hex comes without the leading '#', which is added for Color.parseColor.
                    JSONArray array = new JSONArray(builder.toString());
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        Colour color = new Colour(object.getString(TITLE_TAG));
                        color.set(Color.parseColor("#" + object.getString(HEX_TAG)));
                        colors.add(color);
                    }
                } catch (JSONException e){
                    // A JSONException ends parsing but keeps the colours already added, so the
                    // listener may get a partial list.
                    e.printStackTrace();
                }
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            // Reached on success and after every caught failure, so the listener is still called
            // when nothing was parsed.
            List<Object> list = new ArrayList();
            list.add(args[1]);
            list.add(colors);
            return list;
        }
        /**
         * Runs on the UI thread; the casts depend on the index order set in doInBackground.
         */
        @Override
        protected void onPostExecute(List<Object> args) {
            super.onPostExecute(args);
            ((OnColorsCompletionListener) args.get(0)).onCompletion((List<Colour>) args.get(1));
        }
    }

    /**
     * Same flow as getColors, for palettes; the URL needs showPaletteWidths=1 because the parser
     * requires colorWidths on every element.
     */
    public static void getPalettes(String url, OnPalettesCompletionListener onCompletionListener) {
        new GetPalettesJSONTask().execute(url, onCompletionListener);
    }

    /**
     * page is sent as resultOffset, and the populate methods pass i*20, so it acts as an item
     * offset. Example: getPalettesUrl(PALETTES_TOP, 20, 40) ends with
     * numResults=20&showPaletteWidths=1&resultOffset=40.
     */
    public static String getPalettesUrl(String base_url, int results, int page){
        return base_url + "?" + FORMAT + "=json&" + RESULTS + "=" + results + "&" + SHOW_PALETTE_WIDTHS + "=1&" + PAGE + "=" + page;
    }
    public static String getPalettesSearchUrl(String base_url, String keywords, int results, int page){
        return getPalettesUrl(base_url, results, page) + "&" + KEYWORDS + "=" + keywords.replace(" ", "+");
    }

    /**
     * Same argument and result layout as GetColorsJSONTask: execute(urlString,
     * OnPalettesCompletionListener).
     */
    public static class GetPalettesJSONTask extends AsyncTask<Object, Void, List<Object>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected List<Object> doInBackground(Object... args) {
            List<Palette> palettes = new ArrayList();
            try {
                URL url = new URL((String) args[0]);
                URLConnection connection = url.openConnection();
                StringBuilder builder = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line = "";
                while ((line = reader.readLine())!= null)
                    builder.append(line);
                try {
                    JSONArray array = new JSONArray(builder.toString());
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        // Each element needs title, colors (hex strings without '#'), colorWidths
                        // and imageUrl; a missing key throws JSONException, ending the loop with
                        // the palettes built so far.
                        Palette palette = new Palette(object.getString(TITLE_TAG));
                        JSONArray colors = object.getJSONArray(COLORS_TAG);
                        for (int j = 0; j < colors.length(); j++) {
                            // Palette colours get an empty title because the colors array holds
                            // only hex values.
                            Colour color = new Colour("");
                            color.set(Color.parseColor("#" + colors.getString(j)));
                            palette.addColor(color);
                        }
                        JSONArray colorWidths = object.getJSONArray(COLOR_WIDTHS_TAG);
                        for (int j = 0; j < colorWidths.length(); j++) {
                            // Widths are read as strings and parsed in order, so width j pairs
                            // with colour j; getAverageBrightness relies on that pairing.
                            palette.addWidth((float) Float.valueOf(colorWidths.getString(j)));
                        }
                        palette.setImageUrl(object.getString(IMAGE_URL));
                        palettes.add(palette);
                    }
                } catch (JSONException e){
                    e.printStackTrace();
                }
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            List<Object> list = new ArrayList();
            list.add(args[1]);
            list.add(palettes);
            return list;
        }
        @Override
        protected void onPostExecute(List<Object> args) {
            super.onPostExecute(args);
            ((OnPalettesCompletionListener) args.get(0)).onCompletion((List<Palette>) args.get(1));
        }
    }

    public static void getPatterns(String url, OnPatternsCompletionListener onCompletionListener) {
        new GetPatternsJSONTask().execute(url, onCompletionListener);
    }

    public static String getPatternsUrl(String base_url, int results, int page){
        return base_url + "?" + FORMAT + "=json&" + RESULTS + "=" + results + "&" + PAGE + "=" + page;
    }
    public static String getPatternsSearchUrl(String base_url, String keywords, int results, int page){
        return getPatternsUrl(base_url, results, page) + "&" + KEYWORDS + "=" + keywords.replace(" ", "+");
    }

    /**
     * Same layout as GetPalettesJSONTask without widths; Pattern.setImageUrl rewrites the image
     * host.
     */
    public static class GetPatternsJSONTask extends AsyncTask<Object, Void, List<Object>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected List<Object> doInBackground(Object... args) {
            List<Pattern> patterns = new ArrayList();
            try {
                URL url = new URL((String) args[0]);
                URLConnection connection = url.openConnection();
                StringBuilder builder = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line = "";
                while ((line = reader.readLine())!= null)
                    builder.append(line);
                try {
                    JSONArray array = new JSONArray(builder.toString());
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        // Elements need title, colors and imageUrl; no colorWidths key is read
                        // here.
                        Pattern pattern = new Pattern(object.getString(TITLE_TAG));
                        JSONArray colors = object.getJSONArray(COLORS_TAG);
                        for (int j = 0; j < colors.length(); j++) {
                            Colour color = new Colour("");
                            color.set(Color.parseColor("#" + colors.getString(j)));
                            pattern.addColor(color);
                        }
                        pattern.setImageUrl(object.getString(IMAGE_URL));
                        patterns.add(pattern);
                    }
                } catch (JSONException e){
                    e.printStackTrace();
                }
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            List<Object> list = new ArrayList();
            list.add(args[1]);
            list.add(patterns);
            return list;
        }
        @Override
        protected void onPostExecute(List<Object> args) {
            super.onPostExecute(args);
            ((OnPatternsCompletionListener) args.get(0)).onCompletion((List<Pattern>) args.get(1));
        }
    }

    /**
     * Clears newestPalettes, then fires five requests at offsets 0, 20, 40, 60 and 80. Each
     * completed page appends its palettes and, if onClick is non-null, calls onClick(null), so the
     * caller is notified once per completed page and should re-read the list each time.
     */
    public static void populateNewestPalettes(final View.OnClickListener onClick){
        newestPalettes.clear();
        for (int i = 0; i < 5; i++) {
            getPalettes(getPalettesUrl(PALETTES_NEW, 20, i * 20), new OnPalettesCompletionListener() {
                @Override
                public void onCompletion(List<Palette> palettes_) {
                    for (Palette palette : palettes_) {
                        newestPalettes.add(palette);
                    }
                    if (onClick != null)
                        onClick.onClick(null);
                }
            });
        }
    }

    /**
     * Same five-page scheme as populateNewestPalettes, reading PALETTES_TOP into popularPalettes.
     */
    public static void populatePopularPalettes(final View.OnClickListener onClick){
        popularPalettes.clear();
        for (int i = 0; i < 5; i++) {
            getPalettes(getPalettesUrl(PALETTES_TOP, 20, i * 20), new OnPalettesCompletionListener() {
                @Override
                public void onCompletion(List<Palette> palettes_) {
                    for (Palette palette : palettes_) {
                        popularPalettes.add(palette);
                    }
                    if (onClick != null)
                        onClick.onClick(null);
                }
            });
        }
    }

    /**
     * Same five-page scheme for patterns from PATTERNS_NEW into newestPatterns; getPatternsUrl
     * adds no width flag.
     */
    public static void populateNewestPatterns(final View.OnClickListener onClick){
        newestPatterns.clear();
        for (int i = 0; i < 5; i++) {
            getPatterns(getPatternsUrl(PATTERNS_NEW, 20, i * 20), new OnPatternsCompletionListener() {
                @Override
                public void onCompletion(List<Pattern> patterns_) {
                    for (Pattern pattern : patterns_) {
                        newestPatterns.add(pattern);
                    }
                    if (onClick != null)
                        onClick.onClick(null);
                }
            });
        }
    }

    /**
     * Five pages from PATTERNS_TOP into popularPatterns, notifying onClick after each page.
     */
    public static void populatePopularPatterns(final View.OnClickListener onClick){
        popularPatterns.clear();
        for (int i = 0; i < 5; i++) {
            getPatterns(getPatternsUrl(PATTERNS_TOP, 20, i * 20), new OnPatternsCompletionListener() {
                @Override
                public void onCompletion(List<Pattern> patterns_) {
                    for (Pattern pattern : patterns_) {
                        popularPatterns.add(pattern);
                    }
                    if (onClick != null)
                        onClick.onClick(null);
                }
            });
        }
    }

    /**
     * A titled colour holding a packed ARGB int as produced by Color.parseColor; color stays 0
     * until set is called.
     */
    public static class Colour {
        public String title = "";
        public int color;
        public Colour(String title){
            this.title = title;
        }
        public void set(int color){
            this.color = color;
        }
    }

    /**
     * Holds colours plus per-colour widths parsed from the API, and draws them.
     */
    public static class Palette {
        public String title = "";
        public List<Colour> colors = new ArrayList();
        public List<Float> widths = new ArrayList();
        public String imageUrl  = "", localURL, id;

        public Palette(String title){
            this.title = title;
        }
        public void addColor(Colour color){
            colors.add(color);
        }
        public void addWidth(float val){
            widths.add(val);
        }
        public void setImageUrl(String imageUrl){
            this.imageUrl = imageUrl;
        }

        // sum of each color's lightness weighted by its width
        public float getAverageBrightness(){
            float val = 0;
            for (int i = 0; i < colors.size(); i++) {
                float[] hsl = new float[3];
                HSLColor.fromRGB(colors.get(i).color, hsl);
                // Needs a width at each colour index; widths.get(i) throws
                // IndexOutOfBoundsException otherwise.
                val += hsl[2] * widths.get(i);
            }
            return val;
        }

        /**
         * Each ARGB channel is averaged separately across the colors; an empty palette gives 0.
         */
        public int getAverageColor(){
            long a = 0, r = 0, g = 0, b = 0;
            for (int i = 0; i < colors.size(); i++) {
                int c = colors.get(i).color;
                a += Color.alpha(c);
                r += Color.red(c);
                g += Color.green(c);
                b += Color.blue(c);
            }
            // Checked after the loop, which adds nothing for an empty list, so n is never zero
            // below. Integer division truncates: opaque red plus opaque blue gives argb(255, 127,
            // 0, 127).
            if (colors.isEmpty()) return 0;
            int n = colors.size();
            return Color.argb((int) (a / n), (int) (r / n), (int) (g / n), (int) (b / n));
        }

        /**
         * Draws rows running along the rect's longer side: x spans 0..max(w,h) and y spans
         * 0..min(w,h), both from the canvas origin, so rect supplies only a size, not an offset.
         */
        public void draw(Canvas canvas, Rect rect){
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            int jump = 1;

            // width is the short side, which the rows divide; height is the long side, which each
            // row's cells divide.
            float width = Math.min(rect.width(), rect.height());
            float height = Math.max(rect.width(), rect.height());
            float rectHeight = width / jump;
            int per_column = (int)(height / rectHeight);
            int per_row = jump;
            // grow the grid until every color fits
            while (per_row * per_column < colors.size()){
                // Each step adds one row: with n rows, cells are width/n tall and
                // floor(height/(width/n)) fit along the long side. Example: 100x300 with 13
                // colours tries 1x3 and 2x6, then stops at 3 rows of 9.
                per_row = ++jump;
                rectHeight = width / per_row;
                per_column = (int) (height / rectHeight);
            }

            // The row count is recomputed from the colours and rows are stretched to fill the
            // short side; in the 13-colour example rows = ceil(13/9) = 2, each 50 tall.
            int rows = (int) Math.ceil((float) colors.size() / per_column);
            rectHeight = width / rows;

            // size of the last row, rebalanced against the full rows
            int row_size = colors.size() % per_column;
            // An exact fit leaves every row full, including the last.
            if (row_size == 0) row_size = per_column;
            else if (rows > 1){
                // Each step moves one colour from every full row into the last row and shortens
                // full rows by one, stopping before the last row would outgrow them. With 13
                // colours and 9 per row, row_size goes 4, 5, 6 while per_column goes 9, 8, 7,
                // giving rows of 7 and 6.
                do {
                    if (rows-1 + row_size > per_column-1)
                        break;
                    row_size = rows - 1 + row_size;
                } while (--per_column - 1 >= 0);
            }
            float rectWidth = height / per_column;

            for (int i = 0; i < colors.size(); i++) {
                paint.setColor(colors.get(i).color);
                int row = i / per_column;
                int column = (i % per_column);
                // Cells in the last row share the whole long side evenly: 6 cells of 300/6 = 50 in
                // the example; with 5 colours in one row, each is 60 wide.
                float w = (row == rows-1) ? height / row_size : rectWidth;
                float left = column * w;
                float top = row * rectHeight;
                canvas.drawRect(left, top, left + w, top + rectHeight, paint);
            }
        }
    }

    /**
     * Like Palette but with no widths; its image URL is rewritten on set.
     */
    public static class Pattern {
        public String title = "", imageUrl = "", id;
        public List<Colour> colors = new ArrayList();

        public Pattern(String title){
            this.title = title;
        }
        public void addColor(Colour color){
            colors.add(color);
        }
        public void setImageUrl(String imageUrl){
            // Strips a storage-host suffix, then, if the URL lacks "static", inserts the static.
            // subdomain before the site domain; URLs already containing "static" keep only the
            // first rewrite.
            this.imageUrl = imageUrl.replace(".s3.amazonaws.com", "");
            if (!this.imageUrl.contains("static"))
                this.imageUrl = this.imageUrl.replace("colourlovers.com", "static.colourlovers.com");
        }
    }

    /**
     * Listeners are called on the UI thread from onPostExecute with the parsed list, which may be
     * empty or partial.
     */
    public interface OnColorsCompletionListener {
        void onCompletion(List<ColourLovers.Colour> colors);
    }

    public interface OnPalettesCompletionListener {
        void onCompletion(List<ColourLovers.Palette> palettes);
    }

    public interface OnPatternsCompletionListener {
        void onCompletion(List<ColourLovers.Pattern> patterns);
    }
}
