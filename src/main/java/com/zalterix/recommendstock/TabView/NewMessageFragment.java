/*
 * Shows a horizontally scrollable strip of channel tabs above a ViewPager that holds one news page
 * for each channel the database marks as selected. onCreateView builds the view tree once, then
 * loads channels, builds radio-button tabs with a red underline cursor, binds listeners and
 * creates the pages. refresh repeats the load, tab and page steps when the channel editor returns
 * a changed result. Tabs and pages stay in step through ids: tab i has id tabIdBase + i and page i
 * is the i-th channel, so checking a tab moves the pager and selecting a page clicks the matching
 * tab. cursorOffset is shared between the check listener, which updates it, and refresh, which
 * resets it.
 */
package com.zalterix.recommendstock.TabView;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.BaseClass.BaseFragment;
import com.zalterix.recommendstock.Bean.ChannelItem;
import com.zalterix.recommendstock.NewsMessage.ChannelActivity;
import com.zalterix.recommendstock.NewsMessage.ChannelManager;
import com.zalterix.recommendstock.NewsMessage.NewsCommonFragment;
import com.zalterix.recommendstock.Tool.Tools;
import com.zalterix.recommendstock.app.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class NewMessageFragment extends BaseFragment {

    /**
     * Result code that onActivityResult must see together with REQUEST_CHANNEL before it rebuilds
     * tabs and pages.
     */
    public static final int RESULT_CHANNEL_CHANGED = 10;
    public static final int REQUEST_CHANNEL = 1;
    /**
     * Created in onCreateView and given the saved state; startChildActivity uses it to start
     * activities under an id and returns their decor views.
     */
    LocalActivityManager localActivityManager = null;
    private Activity activity;
    private View rootView;
    private RadioGroup channelTabGroup;
    private List<ChannelItem> channelItems;
    private LinearLayout tabContainer;
    private LinearLayout indicatorContainer; // 进度指示器的容器
    private RelativeLayout titleBar;
    private TextView titleText;
    private Button titleLeftButton;
    private Button titleRightButton;
    private Button moreButton; // 更多按钮
    private HorizontalScrollView tabScrollView;
    private ViewPager viewPager;
    private MyPagerAdapter pagerAdapter;
    private ArrayList<Fragment> fragments;    // ViewPager的数据列表
    /**
     * 移动条
     */
    private ImageView cursor;
    /**
     * 移动条当前偏移量
     */
    private float cursorOffset;
    /**
     * tab的初始ID
     */
    private int tabIdBase = 1000;
    /**
     * 更多点击事件
     */
    View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The editor is started from the host activity, and REQUEST_CHANNEL is the request
            // code that onActivityResult compares.
            Intent intent = new Intent(activity, ChannelActivity.class);
            activity.startActivityForResult(intent, REQUEST_CHANNEL);
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached once here; tab creation, screen metrics and the findViewById lookup in the check
        // listener all go through this reference.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept in a field, so a later onCreateView returns the existing tree without
        // reloading channels or rebuilding tabs.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_new_message, container, false);
            titleBar = (RelativeLayout)rootView.findViewById(R.id.title_bar);
            titleText = (TextView)titleBar.findViewById(R.id.title_text);
            titleText.setText("热点资讯");

            localActivityManager = new LocalActivityManager(activity, true);
            localActivityManager.dispatchCreate(savedInstanceState);

            tabContainer = (LinearLayout)rootView.findViewById(R.id.lay);
            indicatorContainer = (LinearLayout)rootView.findViewById(R.id.lay_img1);
            moreButton = (Button)rootView.findViewById(R.id.newmessage_btn_more);
            tabScrollView = (HorizontalScrollView)rootView.findViewById(R.id.horizontalScrollView);
            viewPager = (ViewPager)rootView.findViewById(R.id.pager);

            // Order matters: buildTabs and setupPages both read channelItems, and bindListeners
            // needs viewPager and moreButton found above.
            loadChannels();
            buildTabs();
            bindListeners();
            setupPages();
        }
        return rootView;
    }


    /**
     * 刷新当前栏目数据
     */
    public void refresh() {
        // Rebuilt tabs start with the first tab checked and the cursor at x = 0, so the next
        // cursor animation must also start from 0.
        cursorOffset = 0;
        viewPager.removeAllViews();
        loadChannels();
        buildTabs();
        setupPages();
    }

    /**
     * 从数据库读取频道信息
     */
    private void loadChannels() {
        // Only rows whose selected column is "1" are returned, and their order fixes both the tab
        // positions and the page positions.
        channelItems = ChannelManager.getInstance(
                MyApplication.getInstance().getSqlHelper()).queryChannels(
                "selected=?", new String[]{"1"});
    }

    /**
     * 创建/重建Tab 创建前先清空之前的，以便重建
     */
    private void buildTabs() {

        // 先清除之前的
        if (tabContainer != null) {
            // Removes the old radio group and cursor, so a refresh does not stack a second row of
            // tabs and a second underline.
            tabContainer.removeAllViews();
            indicatorContainer.removeAllViews();
        }
        channelTabGroup = new RadioGroup(activity);
        channelTabGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        channelTabGroup.setOrientation(LinearLayout.HORIZONTAL);

        tabContainer.addView(channelTabGroup);
        // With no channels the loop adds no tab and no cursor, and the width division below is
        // never reached.
        for (int i = 0; i < channelItems.size(); i++) {
            final ChannelItem channelItem = channelItems.get(i);
            RadioButton localRadioButton = new RadioButton(activity);
            localRadioButton.setBackgroundResource(R.color.color_white);
            localRadioButton.setButtonDrawable(android.R.color.transparent);
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;// 获取分辨率宽度
            // Seven eighths of the screen width is split evenly with integer division, e.g. 1080
            // px and 4 channels gives 1080/8 = 135, ×7 = 945, /4 = 236 px per tab.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    (screenWidth/8*7)/channelItems.size(),
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            localRadioButton.setLayoutParams(layoutParams);
            localRadioButton.setGravity(Gravity.CENTER);
            localRadioButton.setPadding(20,15,20,15);
            // The check listener subtracts tabIdBase to get the page index, and PageSelectListener
            // adds it back to find the tab.
            localRadioButton.setId(tabIdBase + i);
            localRadioButton.setText(channelItem.getName());
            localRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.newmessage_title_size));
            localRadioButton.setTextColor(getResources().getColorStateList(R.color.color_radiobutton));
            // The first tab is checked before the check listener is attached, so no animation or
            // page change fires. The cursor is created only here, one tab wide and 1 dp tall.
            if (i == 0) {
                localRadioButton.setChecked(true);
                cursor = new ImageView(activity);
                cursor.setLayoutParams(new LinearLayout.LayoutParams((screenWidth/8*7)/channelItems.size(), Tools.dipToPx(activity, 1)));
                cursor.setBackgroundColor(activity.getResources().getColor(R.color.color_red));
                indicatorContainer.addView(cursor);
            }
            channelTabGroup.addView(localRadioButton);
        }
        channelTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                int position = group.getCheckedRadioButtonId();
                // The lookup is done through the activity's whole view tree, so ids from 1000
                // upward must not clash with other views in that activity.
                RadioButton rb = (RadioButton)activity.findViewById(position);

                AnimationSet set = new AnimationSet(true);
                // The animation runs from the previous offset to the new tab's left edge.
                // Fill-after keeps the cursor drawn at the end point, because the view itself is
                // never moved.
                Animation translateAnim = new TranslateAnimation(cursorOffset,rb.getLeft(), 0, 0);
                set.addAnimation(translateAnim);
                set.setFillBefore(true);
                set.setFillAfter(true);
                set.setDuration(300);
                cursor.startAnimation(set);

                // For example, id 1002 selects page 2. The onPageSelected call that follows clicks
                // this tab again, and a radio button that is already checked does not change
                // state, so the loop stops.
                viewPager.setCurrentItem(position-tabIdBase);

                cursorOffset = rb.getLeft();
                // Scrolls the strip so the checked tab sits rdo2 pixels in from the left edge,
                // keeping tabs beyond the visible width reachable.
                tabScrollView.smoothScrollTo((int)cursorOffset-(int)getResources().getDimension(R.dimen.rdo2), 0);

                // Resizes the cursor to the checked tab's actual width.
                cursor.setLayoutParams(new LinearLayout.LayoutParams(rb.getRight()-rb.getLeft(), Tools.dipToPx(activity, 1)));
            }
        });
    }

    private View startChildActivity(String Id, Intent intent) {
        return localActivityManager.startActivity(Id, intent).getDecorView();
    }

    /**
     * 摆放ViewPager
     */
    private void setupPages() {

        fragments = new ArrayList<Fragment>();
        for (int i = 0; i < channelItems.size(); i++) {
            // Each page is a new NewsCommonFragment, with the channel name passed under the key
            // "id".
            Fragment page = new NewsCommonFragment();
            Bundle bundle = new Bundle();
            bundle.putString("id", channelItems.get(i).getName());
            page.setArguments(bundle);
            fragments.add(page);
        }
        // The child fragment manager ties the pages to this fragment instead of to the activity.
        pagerAdapter = new MyPagerAdapter(getChildFragmentManager(), fragments);
        // Keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
    }

    /**
     * 消息监听器
     */
    private void bindListeners() {
        viewPager.setOnPageChangeListener(new PageSelectListener());
        moreButton.setOnClickListener(moreClickListener);
    }

    /**
     * 页卡选择事件监听器
     */
    private class PageSelectListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int i) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Clicking the tab that matches the swiped page checks it, and the check listener then
            // moves the cursor and scrolls the strip.
            RadioButton radioButton = (RadioButton)rootView.findViewById(tabIdBase+position);
            radioButton.performClick();

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_CHANNEL && resultCode == RESULT_CHANNEL_CHANGED) {
            refresh();
        }
    }

    /**
     * getItemPosition always returns POSITION_NONE, so the pager drops and recreates every page
     * whenever the data set changes, for example when refresh supplies new fragments.
     */
    public class MyPagerAdapter extends FragmentStatePagerAdapter {
        ArrayList<Fragment> fragmentList = null;

        public MyPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
            notifyDataSetChanged();

        }

        @Override
        public int getCount() {
            return this.fragmentList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

    }
}
