/*
 * Shows a swipeable help tour. onCreate fills a list of fragments, each of which inflates one
 * fixed layout, passes that list to a pager adapter, and links a page indicator to the pager. The
 * static type must be set before the activity starts, and PAINT and ALL both pick the same seven
 * pages. A blank page is always added last. The indicator's listener fades the whole screen while
 * the user swipes onto that page and finishes the activity once it is selected.
 */
package com.dalvetec.painter.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dalvetec.infinitestudio.activities.ActivityMaster;
import com.dalvetec.infinitestudio.ui.PageIndicator;
import com.dalvetec.painter.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityHelp extends FragmentActivity {

    /**
     * Read once in onCreate to choose the pages. Because it is static, it keeps whatever value was
     * last assigned to it anywhere in the process.
     */
    public static int type;

    public static final int PAINT = 0;
    public static final int ALL = 4;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);

        // Insertion order is page order, and the page listener below relies on the blank page
        // being the last entry.
        final List<HelpFragment> fragments = new ArrayList<HelpFragment>();

        switch (type) {
            case PAINT:
            case ALL:
                fragments.add(new SizeHelpFragment());
                fragments.add(new BrushesHelpFragment());
                fragments.add(new ColorsHelpFragment());
                fragments.add(new EyedropperHelpFragment());
                fragments.add(new CornersHelpFragment());
                fragments.add(new ToolsHelpFragment());
                fragments.add(new OptionsHelpFragment());
                break;
        }

        // Trailing blank page: swiping onto it closes the help screen
        fragments.add(new EmptyFragment());

        // The root view is captured here so the listener can fade it, and the fade-in at the end
        // of onCreate runs on it.
        final View root = findViewById(R.id.root);

        MyFragmentStatePager adapter =
                new MyFragmentStatePager(getSupportFragmentManager(), this, fragments);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);
        viewPager.setPageTransformer(true, new ActivityMaster.ZoomOutPageTransformer());

        PageIndicator indicator = (PageIndicator) findViewById(R.id.page_indicator);
        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int j) {
                // Index size-2 is the last real page, so the offset v measures how far the swipe
                // has moved toward the blank page. Alpha falls as (1-v)^4: with eight pages, index
                // 6 at v = 0.5 gives 0.0625, so the screen is nearly gone before the swipe ends.
                if (i == fragments.size()-2) {
                    root.setAlpha((float)Math.pow(1-v, 4));
                }
            }

            @Override
            public void onPageSelected(int i) {
                // Selecting the blank page ends the activity. This fires when the page settles,
                // not while it is being dragged.
                if (i == fragments.size()-1) {
                    ActivityHelp.this.finish();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        root.startAnimation(animation);
    }

    /**
     * Base page type. Subclasses only override getLayout, and onCreateView inflates that resource
     * without attaching it, because the pager adds the returned view to its container itself.
     */
    public static class HelpFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(getLayout(), null);
        }

        public int getLayout() {
            return R.layout.help_paint_toolbar;
        }
    }

    public static class EmptyFragment extends HelpFragment {
        @Override
        public int getLayout() {
            return R.layout.help_empty;
        }
    }

    public static class ToolbarHelpFragment extends HelpFragment {
        @Override
        public int getLayout() {
            return R.layout.help_paint_toolbar;
        }
    }

    public static class BrushesHelpFragment extends HelpFragment {
        @Override
        public int getLayout() {
            return R.layout.help_paint_brushes;
        }
    }

    public static class ColorsHelpFragment extends HelpFragment {
        @Override
        public int getLayout() {
            return R.layout.help_paint_colors;
        }
    }

    public static class ToolsHelpFragment extends HelpFragment {
        @Override
        public int getLayout() {
            return R.layout.help_paint_tools;
        }
    }

    public static class SizeHelpFragment extends HelpFragment {
        @Override
        public int getLayout() {
            return R.layout.help_paint_size;
        }
    }

    public static class EyedropperHelpFragment extends HelpFragment {
        @Override
        public int getLayout() {
            return R.layout.help_paint_eyedropper;
        }
    }

    public static class CornersHelpFragment extends HelpFragment {
        @Override
        public int getLayout() {
            return R.layout.help_paint_corners;
        }
    }

    public static class OptionsHelpFragment extends HelpFragment {
        @Override
        public int getLayout() {
            return R.layout.help_paint_options;
        }
    }

    /**
     * Returns the prebuilt fragment instances by index, so page count and order come straight from
     * the list built in onCreate. Titles are empty strings, and a page width of 1 makes each page
     * fill the pager.
     */
    public static class MyFragmentStatePager extends FragmentStatePagerAdapter {

        private List<HelpFragment> fragments;

        public MyFragmentStatePager(FragmentManager fm, Activity activity, List<HelpFragment> fragments) {
            super(fm);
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
            return "";
        }

        public float getPageWidth(int position) {
            return 1;
        }
    }

}
