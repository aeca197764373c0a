/*
 * A horizontally scrolling tab strip that mirrors a ViewPager's pages. setupWithViewPager builds
 * one FrameLayout-wrapped TextView per adapter page inside a single horizontal LinearLayout,
 * registers a page-change listener and selects the pager's current item. Page changes call
 * selectTab, which restyles the old and new tab, and then notify OnTabSelectedListener. Tab clicks
 * report a reselection and otherwise just move the pager, leaving selection to the pager listener.
 * selectedPosition is -1 while nothing is selected and is reset whenever tabs are rebuilt.
 */
package com.effective.android.component.absorbed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.effective.android.base.util.DisplayUtils;
import com.effective.android.base.util.ScreenUtils;
import com.effective.android.component.absorbed.R;

import java.util.ArrayList;

/**
 * 顶部Tab
 */
public class TopTabLayout extends HorizontalScrollView {

    private ViewPager mViewPager;
    /**
     * Index of the styled-as-selected tab in mTabs, or -1 when none; selectTab and unSelectTab
     * rely on it.
     */
    private int selectedPosition = -1;
    private ArrayList<Tab> mTabs = new ArrayList<>();
    private LinearLayout mTabContainerLayout;

    private PagerAdapter mPagerAdapter;
    private ViewPager.OnPageChangeListener mOnPageChangeListener;
    private OnTabSelectedListener mOnTabSelectedListener;

    private View.OnClickListener mOnTabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tab's index is stored as the root view's tag in the Tab constructor, which is
            // how a click finds its position.
            if (v.getTag() instanceof Integer) {
                int position = (int) v.getTag();
                // Reselection is reported only when the clicked tab is already the selected one;
                // real changes are reported by onPageSelected.
                if (mOnTabSelectedListener != null
                        && selectedPosition == position) {
                    mOnTabSelectedListener.onTabReselected(getTabAt(position));
                }
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(position);
                }
            }
        }
    };

    public class Tab {
        private boolean isSelected;
        private TextView textView;
        private FrameLayout rootView;
        /**
         * Also written as the root view's tag so the shared click listener can recover it.
         */
        private int index;
        /**
         * Total tab count, used to split the available width.
         */
        private int size;

        public Tab(int index, @NonNull TextView textView, boolean isSelected, int size) {
            this.index = index;
            this.size = size;
            this.textView = textView;
            this.isSelected = isSelected;
            this.rootView = new FrameLayout(getContext());
            // Each cell is (screen width - 32dp) / size wide and the text is 12dp narrower,
            // centred, leaving 6dp per side; at 1080px and 3 tabs with 96px and 36px margins, the
            // cell is 328px and the text 292px.
            int tabWith = (ScreenUtils.getDisplayWidth(getContext()) - DisplayUtils.dip2px(getContext(), 32))
                    / size - DisplayUtils.dip2px(getContext(), 12);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(tabWith,
                    DisplayUtils.dip2px(getContext(), 46));
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            rootView.addView(this.textView, params);
            rootView.setTag(this.index);
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public TopTabLayout(Context context) {
        this(context, null);
    }

    public TopTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TopTabLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called as step 2 of setup, but its body is empty.
     */
    private void addIndicator() {

    }

    private void addTabContainerLayout() {
        // Guard so repeated setup calls reuse the single container instead of stacking new ones.
        if (mTabContainerLayout != null) {
            return;
        }
        mTabContainerLayout = new LinearLayout(getContext());
        mTabContainerLayout.setOverScrollMode(OVER_SCROLL_NEVER);
        mTabContainerLayout.setOrientation(LinearLayout.HORIZONTAL);
        // WRAP_CONTENT width lets the strip grow past the view, so the HorizontalScrollView can
        // scroll it.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mTabContainerLayout, params);
        mTabContainerLayout.setBackgroundResource(R.drawable.absorbed_sh_eff2ff_29);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    private void removeAllTabs() {
        if (mTabContainerLayout != null) {
            mTabContainerLayout.removeAllViews();
        }
        mTabs.clear();
        // Reset so the next selectTab is not skipped by its "already selected" check.
        selectedPosition = -1;
    }

    private void unSelectTab(int index) {
        // Makes -1 (no current selection) a no-op, which selectTab relies on for the first
        // selection.
        if (index < 0 || index >= mTabs.size()) {
            return;
        }
        Tab tab = mTabs.get(index);
        updateTabStyle(tab.textView, false, index);
        tab.isSelected = false;
    }


    /**
     * Subclasses can override this to change the tab text view; size is in dip, so it ignores the
     * user's font scale.
     */
    protected TextView createTabView()  {
        TextView tabView = new TextView(getContext());
        tabView.setIncludeFontPadding(false);
        tabView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tabView.setSingleLine();
        tabView.setGravity(Gravity.CENTER);
        return tabView;
    }

    /**
     * Requires mTabContainerLayout to exist; it also repaints the shared container background, so
     * whichever call runs last decides that background.
     */
    protected void updateTabStyle(TextView textView, boolean isSelected, int index) {
        textView.setSelected(isSelected);
        if (isSelected) {
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorThemeText));
        } else {
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextPrimary));
        }


        // Tab 0 gets its own tab and container backgrounds; with selectTab calling unSelectTab
        // first, selecting tab 0 leaves the container with the index-0 background and any other
        // tab with the other one.
        if (index == 0) {
            textView.setBackgroundResource(R.drawable.absorbed_se_top_tab_tomato);
            mTabContainerLayout.setBackgroundResource(R.drawable.absorbed_sh_fff3f1_29);
        } else {
            textView.setBackgroundResource(R.drawable.absorbed_se_top_tab);
            mTabContainerLayout.setBackgroundResource(R.drawable.absorbed_sh_eff2ff_29);
        }
    }

    /**
     * Throws for positions outside mTabs, including -1.
     */
    public Tab getTabAt(int position) {
        return mTabs.get(position);
    }

    public void selectTab(int position) {
        // Out-of-range and already-selected positions are ignored; this method only restyles and
        // never notifies the listener.
        if (position < 0 || position >= mTabs.size() || position == selectedPosition) {
            return;
        }

        // Runs before the new tab is styled so the new tab's updateTabStyle is the last to set the
        // container background.
        unSelectTab(selectedPosition);

        Tab tab = mTabs.get(position);
        updateTabStyle(tab.textView, true, position);
        tab.isSelected = true;

        selectedPosition = position;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.mOnTabSelectedListener = listener;
    }

    public void setupWithViewPager(@NonNull final ViewPager viewPager) {

        //1.初始化tab容器
        if (mTabContainerLayout == null) {
            addTabContainerLayout();
        } else {
            removeAllTabs();
        }

        //2.初始化indicator
        addIndicator();

        //3.设置关联
        if (mViewPager != null && mOnPageChangeListener != null) {
            mViewPager.removeOnPageChangeListener(mOnPageChangeListener);
        }
        this.mViewPager = viewPager;
        // Count and titles are read once here; nothing in this class listens for later adapter
        // changes.
        PagerAdapter adapter = viewPager.getAdapter();
        this.mPagerAdapter = adapter;

        //4.监听ViewPage滚动
        mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Captured before selectTab overwrites selectedPosition, so the previous tab can
                // be reported as unselected.
                int tmpSelectedPosition = selectedPosition;
                selectTab(position);
                if (mOnTabSelectedListener != null) {
                    mOnTabSelectedListener.onTabSelected(getTabAt(position));
                    if (position != tmpSelectedPosition) {
                        mOnTabSelectedListener.onTabUnselected(getTabAt(tmpSelectedPosition));
                    }
                }
            }
        };
        viewPager.addOnPageChangeListener(mOnPageChangeListener);


        //5.初始化tab
        if (mPagerAdapter != null && mPagerAdapter.getCount() > 0) {
            int count = mPagerAdapter.getCount();
            for (int i = 0; i < count; i++) {
                CharSequence title = mPagerAdapter.getPageTitle(i);
                final TextView tabView = createTabView();
                tabView.setText(String.valueOf(title));
                // Styles the current page's tab selected up front; the Tab itself is created
                // unselected and marked selected by selectTab below.
                if (mViewPager.getCurrentItem() == i) {
                    updateTabStyle(tabView, true, i);
                } else {
                    updateTabStyle(tabView, false, i);
                }

                Tab tab = new Tab(i, tabView, false, count);
                mTabs.add(tab);
                tab.rootView.setOnClickListener(mOnTabClickListener);
                // Outer cell width matches the Tab constructor's split before its 12dp inset.
                int tabWith = (ScreenUtils.getDisplayWidth(getContext()) - DisplayUtils.dip2px(getContext(), 32)) / count;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tabWith,
                        LayoutParams.MATCH_PARENT);
                mTabContainerLayout.addView(tab.rootView, params);
            }

            if (count > 0) {
                int position = viewPager.getCurrentItem();
                // selectedPosition is -1 here after the rebuild, so this marks the pager's current
                // tab as selected.
                if (position != selectedPosition) {
                    selectTab(position);
                }
            }
        }
    }
}
