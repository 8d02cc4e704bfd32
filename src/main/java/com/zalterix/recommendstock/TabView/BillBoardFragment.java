/*
 * Builds the stock billboard screen: a two-page ViewPager (overview and ranking) with a sliding
 * cursor under the tabs, a date bar that opens a calendar picker, and a text showing how many
 * stocks made the list. onCreateView builds the views once and calls loadTimeData, which fetches
 * the available dates; the first successful reply sets up the pager and tab listeners, loads the
 * ranking for the first date, shows that date and broadcasts it locally under "currentDate".
 * Picking a new date in the calendar repeats the load-and-broadcast step for that date. The
 * fragment registers with AppSingleton in onCreate and unregisters in onDestroyView, so
 * onSelectPagerEvent can jump to the ranking page.
 */
package com.zalterix.recommendstock.TabView;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.aigestudio.datepicker.utils.MeasureUtil;

import com.squareup.otto.Subscribe;
import com.zalterix.recommendstock.BaseClass.AppSingleton;
import com.zalterix.recommendstock.BaseClass.BaseFragment;
import com.zalterix.recommendstock.Bean.BillBoardGetStockRankBean;
import com.zalterix.recommendstock.Bean.BillBoardGetTimeBean;
import com.zalterix.recommendstock.BillBoard.BillBoardOverViewFragment;
import com.zalterix.recommendstock.BillBoard.BillBoardRankFragment;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.Tool.DatePicker.DatePicker;
import com.zalterix.recommendstock.Tool.DatePicker.DatePickerHelper;
import com.zalterix.recommendstock.Tool.Tools;
import com.zalterix.recommendstock.model.ValueHolder;
import com.zalterix.recommendstock.network.ApiClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 排行榜
 */

public class BillBoardFragment extends BaseFragment {

    /**
     * Kept across onCreateView calls, so the views, bitmaps and picker are built only once per
     * fragment instance and returned again later.
     */
    private View rootView;
    private Activity activity;

    private TextView overviewTab;//总揽按钮
    private TextView billBoardTab;//榜单按钮
    private TextView rankCountText;//上榜数量
    private TextView dateText;//顶部日期

    private ImageView cursor;
    /**
     * Extra gap added to the cursor step in MyOnPageChangeListener; nothing in this class changes
     * it from 0.
     */
    private int cursorOffset = 0;
    /**
     * Set by showCursor; read when MyOnPageChangeListener is constructed, so showCursor must run
     * first.
     */
    private int cursorHalfWidth = 0;//base on cursorUnit/2

    private LinearLayout datePickerLayout;
    private RelativeLayout selectDateLayout;

    private android.support.v4.view.ViewPager viewPager;
    private ArrayList<Fragment> fragments;

    /**
     * Reply from getTime; its error_msg list holds the selectable dates as yyyy-MM-dd strings, and
     * entry 0 is used as the default date.
     */
    private BillBoardGetTimeBean timeBean;
    /**
     * Stays null until the first ranking reply arrives; TabClickListener ignores taps until then.
     */
    private BillBoardGetStockRankBean stockRankBean;
    private final String timeMethodName = "getTime";
    private final String stockMethodName = "getStock";

    /**
     * Page index the cursor last moved to, used as the start of the next cursor animation.
     */
    private int lastPosition = 0;

    /**
     * loadTimeData runs on every onCreateView and every unhide, so this flag limits pager setup,
     * the first rank load and the first broadcast to the first successful reply.
     */
    private boolean firstLoad = true;
    /**
     * Makes page 1 broadcast the shown date only the first time it is selected.
     */
    private boolean firstSelect = true;
    //钱包图标
    private Bitmap redCoinBitmap;
    /**
     * Shown by the picker as the selected-day image, while redCoinBitmap is drawn by the day
     * decor.
     */
    private Bitmap whiteCoinBitmap;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is needed for onSelectPagerEvent to be called; the matching unregister is
        // in onDestroyView.
        AppSingleton.getInstance().register(this);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // On later calls the saved view is returned as is, but loadTimeData below still runs every
        // time.
        if (rootView == null) {
            activity = getActivity();
            rootView = inflater.inflate(R.layout.fragment_bill_board_main, container, false);
            overviewTab = (TextView) rootView.findViewById(R.id.textOverview);
            billBoardTab = (TextView) rootView.findViewById(R.id.textBillBoard);

            selectDateLayout = (RelativeLayout) rootView.findViewById(R.id.select_date);

            dateText = (TextView) rootView.findViewById(R.id.billboard_date);
            rankCountText = (TextView) rootView.findViewById(R.id.today_ranking_num);

            /**
             * 初始化红色图标
             */
            redCoinBitmap = Tools.decodeRawBitmap(activity, R.drawable.billboard_coinbag_red);
            // Scaled to a 15dp square, converted to pixels for the current screen density.
            redCoinBitmap = Tools.scaleBitmap(redCoinBitmap, MeasureUtil.dp2px(activity, 15), MeasureUtil.dp2px(activity, 15));
            /**
             * 初始化白色图标
             */
            whiteCoinBitmap = Tools.decodeRawBitmap(activity, R.drawable.billboard_coinbag_white);
            whiteCoinBitmap = Tools.scaleBitmap(whiteCoinBitmap, MeasureUtil.dp2px(activity, 15), MeasureUtil.dp2px(activity, 15));
            datePickerLayout = (LinearLayout) rootView.findViewById(R.id.datepicker);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            //初始化日历插件布局
            Calendar calendar = Calendar.getInstance();
            final DatePicker picker = new DatePicker(activity);
            // Calendar.MONTH counts from 0, so adding 1 gives the month number; March is 2 and
            // becomes 3.
            picker.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
            picker.setFestivalDisplay(false);
            picker.setTodayDisplay(true);
            picker.setHolidayDisplay(false);
            picker.setDeferredDisplay(false);
            picker.setMode(cn.aigestudio.datepicker.cons.DPMode.SINGLE);

            picker.setSelectedImage(whiteCoinBitmap);

            picker.setOnDatePickedListener(new DatePicker.OnDatePickedListener() {
                @Override
                public void onDatePicked(String date) {
                    // Parses the picker's yyyy-MM-dd string; Locale.CHINA fixes the weekday names
                    // produced by the EEE pattern below.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                    try {
                        // The picked date is formatted with the same "yyyy-MM-dd  EEE" pattern
                        // (two spaces) as dateText; if it matches the shown text, the picker just
                        // closes with no reload or broadcast.
                        if (Tools.formatDateWithPattern(sdf.parse(date), "yyyy-MM-dd  EEE").equals(dateText.getText().toString())) {
                            datePickerLayout.setVisibility(View.GONE);
                            return;
                        }
                        dateText.setText(Tools.formatDateWithPattern(sdf.parse(date), "yyyy-MM-dd  EEE"));
                        // The ranking is reloaded with the plain yyyy-MM-dd date, and the same
                        // date is broadcast to receivers of billboardAction.
                        loadStockRank(Tools.formatDateWithPattern(sdf.parse(date), "yyyy-MM-dd"));
                        Intent intent = new Intent(AppConfig.getInstance().billboardAction);
                        Bundle bundle = new Bundle();
                        bundle.putString("currentDate", Tools.formatDateWithPattern(sdf.parse(date), "yyyy-MM-dd"));
                        intent.putExtras(bundle);
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    datePickerLayout.setVisibility(View.GONE);
                }
            });
            picker.setDPDecor(new cn.aigestudio.datepicker.bizs.decors.DPDecor() {
                @Override
                public void drawDecorBG(Canvas canvas, Rect rect, Paint paint, String date) {
                    // Draws the default background, then the red coin 18dp in from the cell's
                    // right and bottom edges; with a 15dp bitmap this leaves a 3dp margin on both
                    // sides.
                    super.drawDecorBG(canvas, rect, paint);
                    //绘制金币图标
                    canvas.drawBitmap(redCoinBitmap, rect.right - MeasureUtil.dp2px(activity, 18), rect.bottom - MeasureUtil.dp2px(activity, 18), paint);

                }


            });
            datePickerLayout.addView(picker);
            // Starts hidden; a click on selectDateLayout toggles it once bindDateToggle has run.
            datePickerLayout.setVisibility(View.GONE);

            cursor = (ImageView) rootView.findViewById(R.id.cursor);
            viewPager = (ViewPager) rootView.findViewById(R.id.viewPager_billbaord);
        }

        loadTimeData();

        return rootView;
    }

    @Subscribe
    public void onSelectPagerEvent(ValueHolder valueHolder) {
        if (valueHolder != null) {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        // Showing the fragment again refetches the dates; with firstLoad already false only the
        // date list and the toggle are refreshed.
        if (!isHidden) {
            loadTimeData();
        }
    }

    /**
     * 加载日期Tab数据
     */
    private void bindDateToggle() {
        // Passes the latest date list to DatePickerHelper. Setting the click listener replaces the
        // earlier one, so repeated calls do not stack handlers.
        DatePickerHelper.getInstance().setDates(timeBean.getError_msg());
        selectDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (datePickerLayout.getVisibility() == View.VISIBLE) {
                    datePickerLayout.setVisibility(View.GONE);
                } else {
                    datePickerLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * 游标
     */
    private void showCursor(int cursorUnit) {
        DisplayMetrics windowMetrics = new DisplayMetrics();
        // The cursor's width is the screen width divided by cursorUnit; on a 1080px-wide screen
        // with 2 pages it is 540px, and its half width is 270px.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(windowMetrics);
        int windowsWidth = windowMetrics.widthPixels;
        ViewGroup.LayoutParams layoutParams = cursor.getLayoutParams();
        layoutParams.width = windowsWidth / cursorUnit;
        cursor.setLayoutParams(layoutParams);

        cursorHalfWidth = layoutParams.width / 2;
        //平移
        Matrix matrix = new Matrix();
        // Shifts the cursor image right by half its width inside its own view.
        matrix.postTranslate(cursorHalfWidth, 0);
        cursor.setImageMatrix(matrix);
    }

    /**
     * Called once, from the first successful loadTimeData reply, because firstLoad guards the
     * call.
     */
    public void initViewPager() {
        fragments = new ArrayList<>();
        BillBoardOverViewFragment overViewFragment = new BillBoardOverViewFragment();
        BillBoardRankFragment billBoardRankFragment = new BillBoardRankFragment();
        fragments.add(overViewFragment);
        fragments.add(billBoardRankFragment);

        // Must run before the listener below is created, since that listener reads cursorHalfWidth
        // in its field initializers.
        showCursor(2);
        // With only two pages, a limit of 1 keeps both pages alive while the other is shown.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager(), fragments));
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

    }

    /**
     * Returns the prebuilt fragments from the list instead of creating new ones, so the count and
     * order are fixed by initViewPager.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        ArrayList<Fragment> fragments = null;

        public MyPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int arg0) {
            return fragments.get(arg0);
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Field initializers run once when the listener is created, capturing the step size; a
         * half width of 270 and an offset of 0 give a step of 540.
         */
        int cursorUnit = cursorHalfWidth * 2 + cursorOffset;
        int cursorDouble = cursorUnit * 2;

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Case 1 has no break and falls into case 2, whose break ends the switch with no
            // further effect.
            switch (arg0) {
                case 0:
                    overviewTab.setTextColor(getResources().getColor(R.color.color_red));
                    billBoardTab.setTextColor(getResources().getColor(R.color.color_gray_hight));
                    break;
                case 1:
                    overviewTab.setTextColor(getResources().getColor(R.color.color_gray_hight));
                    billBoardTab.setTextColor(getResources().getColor(R.color.color_red));
                    if (firstSelect) {
                        firstSelect = false;
                        Intent intent = new Intent(AppConfig.getInstance().billboardAction);
                        Bundle bundle = new Bundle();
                        // Takes the first 10 characters of the shown text, the yyyy-MM-dd part of
                        // "yyyy-MM-dd  EEE", as the date to broadcast.
                        bundle.putString("currentDate", (String) dateText.getText().subSequence(0, 10));
                        intent.putExtras(bundle);
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    }
                case 2:
                    break;
            }

            // Moves from the last page's offset to the new one; going from page 0 to page 1 with a
            // step of 540 slides from 0 to 540px. setFillAfter keeps the cursor there, because the
            // animation does not move the view's layout position.
            Animation animation = new TranslateAnimation(lastPosition * cursorUnit, cursorUnit * arg0, 0, 0);
            lastPosition = arg0;
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(200);
            cursor.startAnimation(animation);

        }
    }

    /**
     * Maps a tab to its page index; a tap switches pages only after a ranking reply has been
     * stored.
     */
    public class TabClickListener implements View.OnClickListener {
        private int position = 0;

        public TabClickListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
            if (stockRankBean != null) {
                viewPager.setCurrentItem(position);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Stops bus events before the view is torn down; viewPager is then cleared and set to
        // null.
        AppSingleton.getInstance().unregister(this);
        super.onDestroyView();
        viewPager.removeAllViews();
        viewPager = null;
    }

    /**
     * 获取时间数据
     */
    private void loadTimeData() {
        // Fetches the dates on the io scheduler and delivers them on the main thread;
        // bindUntilEvent ends the subscription when the fragment reaches DESTROY.
        ApiClient.getInstance().createApi().getTime()
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<BillBoardGetTimeBean>() {

                    @Override
                    public void call(BillBoardGetTimeBean bean) {
                        timeBean = bean;
                        // Only error_code "0" counts as success; any other code leaves the screen
                        // unchanged.
                        if ("0".equals(timeBean.getError_code())) {

                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                            if (firstLoad) {
                                initViewPager();
                                overviewTab.setOnClickListener(new TabClickListener(0));
                                billBoardTab.setOnClickListener(new TabClickListener(1));
                                // The first listed date becomes the default: it loads the ranking,
                                // is broadcast to the pages, and is shown in dateText.
                                loadStockRank(timeBean.getError_msg().get(0));
                                Intent intent = new Intent(AppConfig.getInstance().billboardAction);
                                Bundle bundle = new Bundle();
                                bundle.putString("currentDate", timeBean.getError_msg().get(0));
                                intent.putExtras(bundle);
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

                                try {
                                    dateText.setText(Tools.formatDateWithPattern(sdf.parse(timeBean.getError_msg().get(0)), "yyyy-MM-dd  EEE"));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                firstLoad = false;
                            }

                            bindDateToggle();
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Network or parsing errors only show a short "load failed" toast;
                        // firstLoad stays true, so a later call retries the full setup.
                        Toast.makeText(activity, "加载失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 获取排行榜数据
     *
     * @param time yyyy-MM-dd
     */
    private void loadStockRank(String time) {
        ApiClient.getInstance().createApi().getStockRank(time)
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<BillBoardGetStockRankBean>() {

                    @Override
                    public void call(BillBoardGetStockRankBean bean) {
                        stockRankBean = bean;
                        // Both the outer error_code and the nested cognateData error_code must be
                        // "0"; the count is the size of the nested error_msg list, so 12 entries
                        // show "上榜  12家".
                        if ("0".equals(stockRankBean.getError_code()) && "0".equals(stockRankBean.getCognateData().getError_code())) {
                            rankCountText.setText("上榜  " + stockRankBean.getCognateData().getError_msg().size() + "家");
                        }

                    }
                }, new rx.functions.Action1<Throwable>() {
                    // Errors while loading the ranking are ignored, so the count text keeps its
                    // previous value.
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }
}
