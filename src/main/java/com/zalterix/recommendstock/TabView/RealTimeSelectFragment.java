/*
 * Shows three fixed recommendation pages (hot, new, rank) in a ViewPager under three text tabs
 * with a sliding cursor image. It also tells those pages, by local broadcast, which of them should
 * stop. onCreateView builds the view tree once, hides the title buttons and agent views, wires tab
 * clicks to the pager and calls setupPages. setupPages sizes the cursor, attaches the adapter and
 * adds the page listener. Page selection and hide/show both send a broadcast on AppConfig's
 * multiThreadAction whose extras mark pages with "onStop" or an "_onHiddenChanged" flag.
 * currentPage is updated by the page listener and read by onHiddenChanged to choose which page to
 * address.
 */
package com.zalterix.recommendstock.TabView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.BaseClass.BaseFragment;
import com.zalterix.recommendstock.Bean.TeacherBean;
import com.zalterix.recommendstock.KLineView.KLineMainActivity;
import com.zalterix.recommendstock.TabView.RealTimeViewContent.HotRecommendActivity;
import com.zalterix.recommendstock.TabView.RealTimeViewContent.NowRecommendActivity;
import com.zalterix.recommendstock.TabView.RealTimeViewContent.RankRecommendActivity;
import com.zalterix.recommendstock.Tool.AppConfig;

import java.util.ArrayList;

public class RealTimeSelectFragment extends BaseFragment {

    private RelativeLayout titleBar;
    private TextView titleText;
    private Button leftButton;
    private Button rightButton;
    private RelativeLayout agentLayout;
    private TextView agentNum;
    private View rootView;
    private ImageView cursor;
    private Activity activity;
    private ViewPager viewPager;// 页卡内容
    private TextView agentLabel;
    private TeacherBean teacher;
    private int bitmapWidth;
    private MyPagerAdapter pagerAdapter;
    private final String teacherDataAction = "getTeacherData";
    /**
     * 用于activity名称显示的TextView
     */
    private TextView hotTab, newTab, rankTab;
    private ArrayList<Fragment> fragments;    // ViewPager的数据列表
    /**
     * 当前选中的tab的位置
     */
    private int selectedTab = 0;
    /**
     * 移动条初始偏移量
     */
    private int cursorOffset = 0;
    /**
     * 当前显示的是第几页
     */
    private int currentPage = 0;
    /**
     * Opens the K-line screen. It is attached to the right title button, which onCreateView hides.
     */
    View.OnClickListener klineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), KLineMainActivity.class);
            getActivity().startActivity(intent);
        }
    };

    public RealTimeSelectFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept in a field, so a later onCreateView reuses the existing tree and pages
        // instead of inflating again.
        if (rootView == null) {
            activity = getActivity();
            fragments = new ArrayList<Fragment>();
            rootView = inflater.inflate(R.layout.fragment_real_time_select, container, false);

            hotTab = (TextView)rootView.findViewById(R.id.texthot);
            newTab = (TextView)rootView.findViewById(R.id.textnew);
            rankTab = (TextView)rootView.findViewById(R.id.textrank);
            cursor = (ImageView)rootView.findViewById(R.id.cursor);
            viewPager = (ViewPager)rootView.findViewById(R.id.viewPager_realtime);

            titleBar = (RelativeLayout)rootView.findViewById(R.id.title_bar);
            leftButton = (Button)titleBar.findViewById(R.id.title_btn_left);
            rightButton = (Button)titleBar.findViewById(R.id.title_btn_right);
            titleText = (TextView)titleBar.findViewById(R.id.title_text);
            agentLayout = (RelativeLayout)rootView.findViewById(R.id.relativelayout_agent);
            agentLabel = (TextView)rootView.findViewById(R.id.textagent);
            agentNum = (TextView)rootView.findViewById(R.id.agent_num);

            agentLabel.setVisibility(View.GONE);
            agentNum.setVisibility(View.GONE);

            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            rightButton.setOnClickListener(klineClickListener);
            titleText.setText("实时选股");
            hotTab.setOnClickListener(new TabClickListener(0));
            newTab.setOnClickListener(new TabClickListener(1));
            rankTab.setOnClickListener(new TabClickListener(2));

            setupPages();
        }

        return rootView;
    }

    /**
     * onClick only moves the pager; the page listener then sends the broadcast, moves the cursor
     * and updates currentPage.
     */
    public class TabClickListener implements View.OnClickListener {

        private int tabIndex = 0;
        private int stepWidth = cursorOffset * 2 + bitmapWidth;

        public TabClickListener(int tabIndex) {
            this.tabIndex = tabIndex;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(tabIndex);
            // selectedTab is also set in onPageSelected, so swipes and clicks both keep it
            // current.
            selectedTab = tabIndex;
        }


    }

    /**
     * Sizes the cursor to one tab and centres the bitmap inside it. For example, a 1080 px screen
     * with 3 pages gives a width of 360, and a 100 px bitmap gives an offset of (360 − 100) / 2 =
     * 130. A fragmentNumber of 0 would throw at the division.
     */
    private void setCursorWidth(int fragmentNumber) {
        // A full bitmap is decoded only to read its width.
        bitmapWidth = BitmapFactory.decodeResource(
                getResources(), R.drawable.button_back_bg).getWidth();

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;// 获取分辨率宽度

        ViewGroup.LayoutParams layoutParams = cursor.getLayoutParams();
        layoutParams.width = screenWidth / fragmentNumber;
        cursor.setLayoutParams(layoutParams);

        cursorOffset = (layoutParams.width - bitmapWidth) / 2; // 最后居中显示

        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffset, 0);
        cursor.setImageMatrix(matrix);// 设置动画初始位置
    }

    /**
     * 摆放ViewPager
     */
    public void setupPages() {
        // Cleared first, so calling setupPages again does not append a second set of pages.
        fragments.clear();
        HotRecommendActivity hotRecommendActivity = new HotRecommendActivity();
        NowRecommendActivity nowRecommendActivity = new NowRecommendActivity();
        RankRecommendActivity rankRecommendActivity = new RankRecommendActivity();
        fragments.add(hotRecommendActivity);
        fragments.add(nowRecommendActivity);
        fragments.add(rankRecommendActivity);

        // Must run before MyOnPageChangeListener is created, because that listener fixes its step
        // from cursorOffset and bitmapWidth when it is constructed.
        setCursorWidth(3);

        pagerAdapter = new MyPagerAdapter(getChildFragmentManager(), fragments);

        // A limit of 3 keeps all three pages alive, so switching tabs never recreates them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        // The listener is attached after setCurrentItem(0), so the initial selection sends no
        // broadcast and no cursor animation.
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Intent intent = new Intent(AppConfig.getInstance().multiThreadAction);
        Bundle bundle = new Bundle();
        // When hidden, the current page gets "onStop" and all three are flagged hidden. When
        // shown, only the current page is flagged not hidden. A currentPage outside 0–2 adds no
        // stop key in either case.
        if (hidden) {
            if (currentPage == 0) {
                bundle.putString("Hot", "onStop");
            } else if (currentPage == 1) {
                bundle.putString("Now", "onStop");
            } else if (currentPage == 2) {
                bundle.putString("Rank", "onStop");
            }
            bundle.putString("Hot_onHiddenChanged", "true");
            bundle.putString("Now_onHiddenChanged", "true");
            bundle.putString("Rank_onHiddenChanged", "true");
        } else {
            if (currentPage == 0) {
                bundle.putString("Hot_onHiddenChanged", "false");
            } else if (currentPage == 1) {
                bundle.putString("Now_onHiddenChanged", "false");
            } else if (currentPage == 2) {
                bundle.putString("Rank_onHiddenChanged", "false");
            }
        }

        intent.putExtras(bundle);
        // Sent through LocalBroadcastManager, so only receivers registered in this process get it.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * One tab step is cursorOffset * 2 + bitmapWidth, e.g. 130 * 2 + 100 = 360, which equals
         * the cursor width when the leftover space splits evenly.
         */
        int step = cursorOffset * 2 + bitmapWidth;
        int doubleStep = step * 2;

        @Override
        public void onPageScrollStateChanged(int i) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            Intent intent = new Intent(AppConfig.getInstance().multiThreadAction);
            Bundle bundle = new Bundle();
            // Every page except the selected one gets "onStop"; the selected page gets no key.
            if (position == 0) {
                bundle.putString("Now", "onStop");
                bundle.putString("Rank", "onStop");
            } else if (position == 1) {
                bundle.putString("Hot", "onStop");
                bundle.putString("Rank", "onStop");
            } else if (position == 2) {
                bundle.putString("Now", "onStop");
                bundle.putString("Hot", "onStop");
            }

            intent.putExtras(bundle);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

            selectedTab = position;

            // The cursor moves from the old page's slot to the new one's, e.g. from page 0 to page
            // 2 with a step of 360 gives 0 → 720. currentPage is updated afterwards, so the next
            // animation starts where this one ends.
            Animation animation = new TranslateAnimation(step * currentPage,
                    step * position, 0, 0);

            currentPage = position;
            // Fill-after keeps the cursor at its end position, because the view itself is never
            // moved.
            animation.setFillAfter(true);
            // 动画持续时间0.2秒
            animation.setDuration(200);
            cursor.startAnimation(animation);
        }
    }

    /**
     * getItemPosition always returns POSITION_NONE, so the pager recreates its pages whenever the
     * data set changes.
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
