/*
 * Drives the brush settings panel held in a caller-supplied view: a ViewPager with five tabs
 * (stroke, head, texture, paint, special) plus a row of icon buttons that jump to and highlight
 * them. show records the view and the three update listeners in static fields, rebuilds the
 * fragment list and pager adapter, then calls refresh, which rebinds the pager, wires the buttons
 * and highlights a tab. All state is static and shared, so show must run before refresh,
 * refreshIfNeeded or updateTab, which dereference the stored view. Each tab fragment builds a
 * fresh BrushSettings object and binds it to its page view.
 */
package com.dalvetec.painter.brushes;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.infinitestudio.ui.CircleDrawable;
import com.dalvetec.infinitestudio.ui.PagerSlidingTabStrip;
import com.dalvetec.infinitestudio.ui.ThemeManager;
import com.dalvetec.infinitestudio.ui.UIManager;
import com.dalvetec.painter.PainterLib;
import com.dalvetec.painter.R;
import com.dalvetec.painter.brushes.settings.BrushSettings;
import com.dalvetec.painter.brushes.settings.HeadSettings;
import com.dalvetec.painter.brushes.settings.PaintSettings;
import com.dalvetec.painter.brushes.settings.SpecialSettings;
import com.dalvetec.painter.brushes.settings.StrokeSettings;
import com.dalvetec.painter.brushes.settings.TextureSettings;
import com.dalvetec.painter.ui.SimpleUI;

import java.util.ArrayList;
import java.util.List;

public class BrushSettingsDialog {

    /**
     * Built in show over the fragments list; refresh reattaches it to the pager.
     */
    private static TabPagerAdapter settingsPagerAdapter;
    /**
     * Page order here defines the indices 0 to 4 that the tab buttons in refresh and the switch in
     * updateTab rely on.
     */
    private static List<BrushSettingsFragment> fragments = new ArrayList<>();
    private static List<BrushSettings> settings = new ArrayList<>();
    private static ViewGroup container;
    /**
     * Called with a null view whenever the preview must be redrawn; the head and texture listeners
     * are handed to their own settings pages.
     */
    private static View.OnClickListener updateListener;
    private static View.OnClickListener updateHeadListener;
    private static View.OnClickListener updateTextureListener;

    /**
     * Root of the panel passed to show; every lookup by id in this class goes through it.
     */
    private static View view;
    /**
     * Brush type and custom name seen by the last refresh, compared in refreshIfNeeded; -1 and
     * null mean no brush has been recorded yet.
     */
    private static int prevBrushType;
    private static String prevBrushName;

    /**
     * The head and texture pages read the static listeners when they build their settings, so they
     * always use the ones from the latest show call.
     */
    public static void show(Activity activity, View view, View.OnClickListener updateHeadListener, View.OnClickListener updateTextureListener, View.OnClickListener updateListener) {
        prevBrushName = null;
        prevBrushType = -1;
        BrushSettingsDialog.updateListener = updateListener;
        BrushSettingsDialog.updateHeadListener = updateHeadListener;
        BrushSettingsDialog.updateTextureListener = updateTextureListener;
        // Clearing first keeps repeated calls from stacking duplicate pages; the adapter below
        // keeps a reference to this same list.
        fragments.clear();
        fragments.add(new StrokeBrushSettingsFragment());
        fragments.add(new HeadBrushSettingsFragment());
        fragments.add(new TextureBrushSettingsFragment());
        fragments.add(new PaintBrushSettingsFragment());
        fragments.add(new SpecialBrushSettingsFragment());

        // The activity must be a FragmentActivity, otherwise this cast throws ClassCastException.
        settingsPagerAdapter = new TabPagerAdapter(((FragmentActivity)activity).getSupportFragmentManager(), fragments);

        BrushSettingsDialog.view = view;

        refresh();
    }

    public static void refresh(){
        View view = BrushSettingsDialog.view;
        view.setBackgroundColor(ThemeManager.getForegroundColor());
        // Redraws the preview first so it matches the current brush.
        updatePreview();

        int brushType = PainterLib.getBrushType();
        String brushCustomName = PainterLib.getBrushCustomName();
        // Snapshot taken here so refreshIfNeeded can tell whether the brush has changed since.
        prevBrushType = brushType;
        prevBrushName = brushCustomName;

        final ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);

        //We are just resetting the page
        int id = viewPager.getCurrentItem();
        if (id >= 0) {
            // Setting the adapter again makes the pager rebuild its pages, so each one rebinds its
            // settings to the current brush; the saved index then returns the user to the tab they
            // were viewing.
            viewPager.setAdapter(settingsPagerAdapter);
            viewPager.setCurrentItem(id);
        }

        // setOnPageChangeListener replaces any earlier listener, so repeated refreshes do not
        // stack them. The highlight is updated only once scrolling settles, which covers both
        // swipes and the animated jumps from the buttons.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if(state == ViewPager.SCROLL_STATE_IDLE){
                    updateTab(viewPager.getCurrentItem());
                }
            }

            @Override
            public void onPageSelected(int position) {

            }
        });

        // Forces the pager to fill its parent whatever the layout declared.
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        viewPager.setLayoutParams(layoutParams);

        View strokeButton = BrushSettingsDialog.view.findViewById(R.id.stroke_button);
        UIManager.setPressAction(strokeButton);
        // Each button jumps to a fixed page index that must match the order in show; the smooth
        // scroll ends in the idle state, which updates the highlight.
        strokeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0, true);
            }
        });

        View headButton = BrushSettingsDialog.view.findViewById(R.id.head_button);
        UIManager.setPressAction(headButton);
        headButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1, true);
            }
        });

        View textureButton = BrushSettingsDialog.view.findViewById(R.id.texture_button);
        UIManager.setPressAction(textureButton);
        textureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(2, true);
            }
        });

        View paintButton = BrushSettingsDialog.view.findViewById(R.id.paint_button);
        UIManager.setPressAction(paintButton);
        paintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(3, true);
            }
        });

        View specialButton = BrushSettingsDialog.view.findViewById(R.id.special_button);
        UIManager.setPressAction(specialButton);
        specialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(4, true);
            }
        });

        updateTab(0);
    }

    /**
     * Resets all five icons to the plain icon tint with no background, then inverts the chosen one
     * to a foreground-coloured icon on a circle of the icon colour; an index outside 0 to 4 leaves
     * none highlighted.
     */
    public static void updateTab(int tab){
        ImageView strokeButton = (ImageView) BrushSettingsDialog.view.findViewById(R.id.stroke_image);
        ImageView headButton = (ImageView) BrushSettingsDialog.view.findViewById(R.id.head_image);
        ImageView textureButton = (ImageView) BrushSettingsDialog.view.findViewById(R.id.texture_image);
        ImageView paintButton = (ImageView) BrushSettingsDialog.view.findViewById(R.id.paint_image);
        ImageView specialButton = (ImageView) BrushSettingsDialog.view.findViewById(R.id.special_image);

        strokeButton.setColorFilter(ThemeManager.getIconColor());
        headButton.setColorFilter(ThemeManager.getIconColor());
        textureButton.setColorFilter(ThemeManager.getIconColor());
        paintButton.setColorFilter(ThemeManager.getIconColor());
        specialButton.setColorFilter(ThemeManager.getIconColor());

        strokeButton.setBackground(null);
        headButton.setBackground(null);
        textureButton.setBackground(null);
        paintButton.setBackground(null);
        specialButton.setBackground(null);

        switch(tab){
            case 0:
                strokeButton.setColorFilter(ThemeManager.getForegroundColor());
                strokeButton.setBackground(new CircleDrawable(ThemeManager.getIconColor()));
                break;
            case 1:
                headButton.setColorFilter(ThemeManager.getForegroundColor());
                headButton.setBackground(new CircleDrawable(ThemeManager.getIconColor()));
                break;
            case 2:
                textureButton.setColorFilter(ThemeManager.getForegroundColor());
                textureButton.setBackground(new CircleDrawable(ThemeManager.getIconColor()));
                break;
            case 3:
                paintButton.setColorFilter(ThemeManager.getForegroundColor());
                paintButton.setBackground(new CircleDrawable(ThemeManager.getIconColor()));
                break;
            case 4:
                specialButton.setColorFilter(ThemeManager.getForegroundColor());
                specialButton.setBackground(new CircleDrawable(ThemeManager.getIconColor()));
                break;
        }
    }

    //Refresh if the brush has changed
    public static void refreshIfNeeded() {
        int brushType = PainterLib.getBrushType();
        String brushCustomName = PainterLib.getBrushCustomName();
        // Null-aware comparison: a previous null with a current "Ink" counts as changed, both null
        // counts as unchanged, and equals is never called on a null name.
        boolean nameChanged = prevBrushName == null ? brushCustomName != null : !prevBrushName.equals(brushCustomName);
        // Rebuilding only on a real change avoids resetting the pager on every call.
        if (prevBrushType != brushType || nameChanged){
            refresh();
        }
    }

    public static void updatePreview() {
        if (updateListener != null) {
            // The listener receives null instead of a view, so it must not depend on its argument;
            // before show stores a listener this does nothing.
            updateListener.onClick(null);
        }
    }

    /**
     * Common base for the five pages: bind creates a new BrushSettings through getBrushSettings
     * and lets it fill the given page view from the current activity.
     */
    public static abstract class BrushSettingsFragment extends  SimpleUI.TabFragment {

        public abstract String getTitle();
        public abstract int getContentId();
        public abstract BrushSettings getBrushSettings();

        public abstract int getIcon();

        @Override
        public void bind(View view) {
            BrushSettings settings = getBrushSettings();
            settings.bindSettings(getActivity(), view);
        }

    }

    /**
     * Serves the stored fragment instances by position, so getCount follows the shared list, and
     * also supplies titles and icon resources for a tab strip.
     */
    private static class TabPagerAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

        public List<BrushSettingsFragment> fragments;

        public TabPagerAdapter(FragmentManager fragmentManager, List<BrushSettingsFragment> fragments) {
            super(fragmentManager);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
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
        public int getPageIconResId(int index) {
            return fragments.get(index).getIcon();
        }
    }

    // ---------------------- Individual Pages ----------------------

    public static class StrokeBrushSettingsFragment extends BrushSettingsFragment {

        @Override
        public int getIcon() {
            return R.drawable.brush_settings_stroke;
        }

        @Override
        public String getTitle() {
            return Strings.get(R.string.stroke);
        }

        @Override
        public int getContentId() {
            return R.layout.settings_brush_stroke;
        }

        @Override
        public BrushSettings getBrushSettings() {
            // A new settings object is made on every bind, so no state is kept between bindings.
            return new StrokeSettings();
        }
    }

    public static class HeadBrushSettingsFragment extends BrushSettingsFragment {

        @Override
        public int getIcon() {
            return R.drawable.brush_settings_head;
        }

        @Override
        public String getTitle() {
            return Strings.get(R.string.head);
        }

        @Override
        public int getContentId() {
            return R.layout.settings_brush_head;
        }

        @Override
        public BrushSettings getBrushSettings() {
            // Reads the static listener at bind time, so it uses whatever the latest show stored.
            return new HeadSettings(updateHeadListener);
        }
    }

    public static class TextureBrushSettingsFragment extends BrushSettingsFragment {

        @Override
        public int getIcon() {
            return R.drawable.brush_settings_texture;
        }

        @Override
        public String getTitle() {
            return Strings.get(R.string.texture);
        }

        @Override
        public int getContentId() {
            return R.layout.settings_brush_texture;
        }

        @Override
        public BrushSettings getBrushSettings() {
            // Like the head page, the texture page is handed the static listener that is current
            // at bind time.
            return new TextureSettings(updateTextureListener);
        }
    }

    public static class PaintBrushSettingsFragment extends BrushSettingsFragment {

        @Override
        public int getIcon() {
            return R.drawable.color;
        }

        @Override
        public String getTitle() {
            return Strings.get(R.string.paint);
        }

        @Override
        public int getContentId() {
            return R.layout.settings_brush_paint;
        }

        @Override
        public BrushSettings getBrushSettings() {
            return new PaintSettings();
        }
    }

    public static class SpecialBrushSettingsFragment extends BrushSettingsFragment {

        @Override
        public int getIcon() {
            return R.drawable.brush_settings_special;
        }

        @Override
        public String getTitle() {
            return Strings.get(R.string.special);
        }

        @Override
        public int getContentId() {
            return R.layout.settings_brush_special;
        }

        @Override
        public BrushSettings getBrushSettings() {
            return new SpecialSettings();
        }
    }
}
