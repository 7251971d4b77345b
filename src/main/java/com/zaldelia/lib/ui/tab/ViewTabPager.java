/*
 * Wraps an inflated layout holding a TabPager and a TabLayout, and pages fragments through an
 * adapter built on the hosting activity's support FragmentManager. The constructor runs init,
 * which inflates the layout, creates the lists, connects the adapter, pager and tabs, and then
 * registers the listeners. Tab selection changes restyle the tab's custom view (icon selected flag
 * and text color) and are forwarded to the optional TabSelectionListener. Setters store colors,
 * toggle pager swiping or show a per-tab message badge, with badge states kept in msgStates.
 */
package com.zaldelia.lib.ui.tab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zaldelia.lib.ui.R;
import com.zaldelia.lib.ui.pager.PageItem;
import com.zaldelia.lib.ui.pager.PagerFragmentAdapter;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ViewTabPager extends LinearLayout {
    private PagerFragmentAdapter<Fragment> adapter;
    private Context context;
    private FragmentManager fragmentManager;
    private int itemImageHeight = -1;
    private int itemImageWidth = -1;
    private int msgResId = -1;
    /**
     * Last badge visibility set for each tab index, which lets setMsgState skip calls that would
     * change nothing.
     */
    private Map<Integer, Boolean> msgStates;
    private float fontSize = 0;
    /**
     * Resolved ARGB colors, not resource ids; -1 marks a color as unset, and text coloring needs
     * both colors to be set.
     */
    private int normalTextColor = -1, selectedTextColor = -1;
    private View rootView;
    private TabSelectionListener tabSelectionListener;
    private TabLayout tabLayout;
    private List<PageItem<Fragment>> tabItems;
    private List<Integer> tabIds;
    private List<View> tabViews;
    private List<String> titles;

    public ViewTabPager(Context context) {
        this(context, null);
    }

    public ViewTabPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewTabPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void initLists() {
        tabItems = new ArrayList<>();
        titles = new ArrayList<>();
        tabIds = new ArrayList<>();
        msgStates = new Hashtable<>();
        tabViews = new ArrayList<>();
    }

    private void setupTabListeners() {
        // Keeps the tab strip's selected tab and indicator following pager swipes.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tabSelectionListener != null) {
                    tabSelectionListener.onReselected(tab.getCustomView());
                }
            }
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // No code in this class adds to tabViews, so this branch runs on every selection
                // and restyles the tab's custom view.
                if (tabViews.size() == 0) {
                    updateTabView(tab, true);
                }
                if (tabSelectionListener != null) {
                    tabSelectionListener.onSelected(tab.getCustomView());
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tabViews.size() == 0) {
                    updateTabView(tab, false);
                }
                if (tabSelectionListener != null) {
                    tabSelectionListener.onUnselected(tab.getCustomView());
                }
            }
        });
    }

    private void setupViewPager() {
        viewPager = rootView.findViewById(R.id.view_pager);
        tabLayout = rootView.findViewById(R.id.tab_layout);
        // Built after initLists so the adapter receives the tabItems list rather than null.
        adapter = new PagerFragmentAdapter<>(fragmentManager, tabItems);
        viewPager.setAdapter(adapter);
        // Runs after setAdapter so the tabs are populated from the adapter's pages.
        tabLayout.setupWithViewPager(viewPager);
    }

    private TabPager viewPager;

    private void updateTabView(TabLayout.Tab tab, boolean isSelected) {
        View view = tab.getCustomView();
        // Tabs without a custom view are skipped; a custom view must contain tv_tab and iv_tab,
        // and the icon's selected flag follows the tab.
        if (view != null) {
            TextView tvTab = view.findViewById(R.id.tv_tab);
            ImageView ivIcon = view.findViewById(R.id.iv_tab);
            ivIcon.setSelected(isSelected);
            // Applied only when both colors were set, so calling the one-argument setFontColor
            // alone leaves the text color untouched.
            if (selectedTextColor != -1 && normalTextColor != -1) {
                tvTab.setTextColor(isSelected ? selectedTextColor : normalTextColor);
            }
        }
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    /**
     * 未选中字体颜色
     *
     * @param color 颜色
     */
    public void setFontColor(int color) {
        // color is a color resource id, resolved immediately against the activity context.
        this.normalTextColor = ContextCompat.getColor(context, color);
    }

    /**
     * 颜色
     *
     * @param normalColor   未选中颜色
     * @param selectedColor 选中颜色
     */
    public void setFontColor(int normalColor, int selectedColor) {
        this.normalTextColor = ContextCompat.getColor(context, normalColor);
        this.selectedTextColor = ContextCompat.getColor(context, selectedColor);
    }

    public void setFontDipSize(float sp) {
        this.fontSize = sp;
    }

    /**
     * 设置ViewPager是否允许滑动
     *
     * @param isScroll true允许滚动，false不允许滚动
     */
    public void setIsScroll(boolean isScroll) {
        // Delegates to TabPager, which then ignores touch swipes; tab clicks still change pages.
        viewPager.setIsScroll(isScroll);
    }

    /**
     * 设置标签图片大小
     *
     * @param width  宽
     * @param height 高
     */
    public void setItemImageSize(int width, int height) {
        itemImageWidth = width;
        itemImageHeight = height;
    }

    /**
     * 设置分割线颜色
     *
     * @param color 背景色
     */
    public void setLineBackground(int color) {
        rootView.findViewById(R.id.view_line).setBackgroundColor(ContextCompat.getColor(context, color));
    }

    /**
     * 消息图片资源ID
     *
     * @param resId 资源ID
     */
    public void setMsgResId(int resId) {
        msgResId = resId;
    }

    /**
     * 是否有消息
     *
     * @param index 标签索引
     * @param show  是否显示消息提醒
     */
    public void setMsgState(int index, boolean show) {
        // Repeated calls with the same value return before touching any view, e.g. calling
        // setMsgState(1, true) twice updates the badge once.
        if (msgStates.containsKey(index)) {
            if (msgStates.get(index) == show) {
                return;
            }
        }
        // The state is recorded even when no tab exists at that index yet.
        msgStates.put(index, show);
        TabLayout.Tab tab = tabLayout.getTabAt(index);
        if (tab != null) {
            View view = tab.getCustomView();
            if (view != null) {
                View msgView = view.findViewById(R.id.iv_msg);
                msgView.setVisibility(show ? VISIBLE : GONE);
            }
        }
    }

    public void setOnTabSelectedListener(TabSelectionListener listener) {
        tabSelectionListener = listener;
    }

    /**
     * 设置tab高度
     *
     * @param height 高
     */
    public void setTabItemHeight(int height) {
        // The height is in pixels; the width is forced to match the parent.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        tabLayout.setLayoutParams(params);
    }

    /**
     * TabLayout 背景色
     *
     * @param color 背景色
     */
    public void setTabLayoutBgColor(int color) {
        tabLayout.setBackgroundColor(ContextCompat.getColor(context, color));
    }

    @SuppressLint("InflateParams")
    private void init(Context context) {
        this.context = context;
        // Precondition: the view must be created with a FragmentActivity context, otherwise this
        // cast throws ClassCastException.
        FragmentActivity activity = (FragmentActivity) context;
        fragmentManager = activity.getSupportFragmentManager();
        // Inflated without a parent and added below with MATCH_PARENT in both directions, so the
        // root's layout params from XML are not used.
        rootView = LayoutInflater.from(this.context).inflate(R.layout.view_tab_pager, null, false);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(rootView, lp);
        // Order matters: the lists must exist before the adapter is built, and the pager and tab
        // layout must be found before listeners are attached.
        initLists();
        setupViewPager();
        setupTabListeners();
    }
}
