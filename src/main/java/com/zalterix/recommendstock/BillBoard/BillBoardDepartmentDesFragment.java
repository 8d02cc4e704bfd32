/*
 * Shows one brokerage department's detail: its name and a two-tab pager holding a today list and a
 * month list. The code, name and date arrive as intent extras in onCreate, or in onNewIntent when
 * the activity is reused, and each arrival calls loadDepartmentDetail. The request runs off the
 * main thread. A successful result reaches both page fragments as one local broadcast carrying the
 * two lists, so the pages do not fetch the data themselves. The pager, tab listeners and broadcast
 * intent are built on the first successful response only; later responses resend the data. A
 * cursor image under the tabs slides to the selected page.
 */
package com.zalterix.recommendstock.BillBoard;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.recommendstock.BaseClass.BaseFragment;
import com.zalterix.recommendstock.Bean.BillBoardGetDepartmentDesListBean;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.network.ApiClient;
import com.trello.rxlifecycle.components.support.RxFragmentActivity;

import rx.functions.Action1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * An Rx-aware activity whose subscriptions can be bound to its lifecycle; it implements the
 * fragment interaction callback with an empty body.
 */
public class BillBoardDepartmentDesFragment extends RxFragmentActivity implements BaseFragment.FragmentInteractionListener {

    /**
     * Stays true until a response arrives with error_code "0", so a reload never builds a second
     * adapter or listener set.
     */
    private boolean firstLoad = true;

    private String departmentCode;
    private String departmentName;
    private String currentDate;

    private ArrayList<Fragment> fragments = null;
    private TextView overviewText = null;
    private TextView billboardText = null;

    private ImageView cursor = null;
    private ViewPager viewPager = null;
    /**
     * Half a tab's width in pixels, set by setCursorWidth and copied by MyOnPageChangeListener
     * when it is constructed.
     */
    private int cursorOffset = 0;
    /**
     * Index of the selected page, used as the start point of the next cursor animation.
     */
    private int currentPage = 0;

    private Dialog dialog;

    private BillBoardGetDepartmentDesListBean departmentDetail;

    private final String apiMethodName = "getDepartmentDetail";

    /**
     * Created once and reused; each success overwrites its two list extras before it is sent.
     */
    private Intent dataIntent;

    private TextView titleText;
    private Button leftButton;

    private TextView departmentNameText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_billboard_department_des);

        departmentCode = getIntent().getStringExtra("department_code");
        departmentName = getIntent().getStringExtra("department_name");
        currentDate = getIntent().getStringExtra("currentDate");

        initViews();
    }

    /**
     * Runs when this existing instance receives a new launch; getIntent() still returns the first
     * intent, so the values are taken from the argument.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        departmentCode = intent.getStringExtra("department_code");
        departmentName = intent.getStringExtra("department_name");
        currentDate = intent.getStringExtra("currentDate");
        departmentNameText.setText(departmentName);
        // If every earlier load failed, firstLoad is still true, so this reload can still build
        // the pager.
        loadDepartmentDetail();
    }

    private void initViews() {

        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText("营业部详情");

        departmentNameText = (TextView) findViewById(R.id.department_name);
        departmentNameText.setText(departmentName);

        leftButton = (Button) findViewById(R.id.title_btn_left);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        overviewText = (TextView) findViewById(R.id.textOverview);
        billboardText = (TextView) findViewById(R.id.textBillBoard);
        cursor = (ImageView) findViewById(R.id.cursor);
        viewPager = (ViewPager) findViewById(R.id.viewPager_billbaord);

        // The load starts only after all views are bound, because its callback uses viewPager,
        // overviewText and billboardText.
        loadDepartmentDetail();
    }

    /**
     * 设置游标宽度
     */
    private void setCursorWidth(int tabNumber) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int windowWidth = dm.widthPixels;

        ViewGroup.LayoutParams cursorParams = cursor.getLayoutParams();
        // Integer division; a 1080 px screen with 2 tabs gives a width of 540 and a cursorOffset
        // of 270, so the image is shifted 270 px inside its view.
        cursorParams.width = windowWidth / tabNumber;
        cursor.setLayoutParams(cursorParams);

        cursorOffset = cursor.getLayoutParams().width / 2;

        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffset, 0);
        cursor.setImageMatrix(matrix);
    }

    /**
     * 绘制viewpager界面
     */
    public void initViewPager() {

        fragments = new ArrayList<Fragment>();

        BillBoardDepartmentDetailTodayListFragment billboardListFragment = new BillBoardDepartmentDetailTodayListFragment();
        BillBoardDepartmentDetailMonthListFragment billboardMonthListFragment = new BillBoardDepartmentDetailMonthListFragment();

        fragments.add(billboardListFragment);
        fragments.add(billboardMonthListFragment);

        // This must run before MyOnPageChangeListener is created below, because that listener
        // copies cursorOffset when it is built; created earlier, it would read 0 and the cursor
        // would never move.
        setCursorWidth(2);
        // 设置viewpager
        viewPager.setOffscreenPageLimit(1);
        // FragmentPagerAdapter calls getItem only when its FragmentManager has no fragment for a
        // position, and then returns these prebuilt instances.
        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * viewpager适配器
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * Holds the same list as the activity field; its two entries fix the page count and order.
         */
        ArrayList<Fragment> fragments = null;

        public MyPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    /**
     * tab标题点击事件
     */
    public class DepartmentTabClickListener implements View.OnClickListener {

        /**
         * Page to show on click: 0 for the today list, 1 for the month list.
         */
        private int tabIndex = 0;

        public DepartmentTabClickListener(int i) {
            tabIndex = i;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(tabIndex);
        }
    }

    /**
     * 页卡切换监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Shadows the outer field and doubles half a tab into a full tab width, for example 270 to
         * 540. It is evaluated once, when the listener is created.
         */
        int cursorOffset = BillBoardDepartmentDesFragment.this.cursorOffset * 2;
        int one = cursorOffset * 2;

        @Override
        public void onPageScrollStateChanged(int value) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

            // The selected tab's label turns red and the other turns gray.
            if (position == 0) {
                overviewText.setTextColor(getResources().getColor(R.color.color_red));
                billboardText.setTextColor(getResources().getColor(R.color.color_gray_hight));
            } else if (1 == position) {
                overviewText.setTextColor(getResources().getColor(R.color.color_gray_hight));
                billboardText.setTextColor(getResources().getColor(R.color.color_red));
            }

            // Slides by whole tab widths from the old page to the new one; going from 0 to 1 with
            // a width of 540 moves from 0 to 540 px. currentPage is updated only afterwards, so
            // the start position uses the previous page.
            Animation animation = new TranslateAnimation(cursorOffset * currentPage, cursorOffset * position, 0, 0);
            currentPage = position;
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(200);
            cursor.startAnimation(animation);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    private Map<String, String> buildRequestParams() {

        final Map<String, String> params = new HashMap<>();
        params.put("department_code", departmentCode);
        params.put("date", currentDate);
        return params;
    }


    private void loadDepartmentDetail() {
            // bindUntilEvent ends the subscription when the activity is destroyed, so callbacks
            // never touch destroyed views. The request runs on the io scheduler and results arrive
            // on the main thread, where views may be changed.
            ApiClient.getInstance().createApi().getDepartmentDetail(departmentCode, currentDate)
                    .compose(bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Action1<BillBoardGetDepartmentDesListBean>() {
                        @Override
                        public void call(BillBoardGetDepartmentDesListBean response) {
                            // Any error_code other than "0" is dropped silently: no pages are
                            // built and no toast is shown.
                            BillBoardDepartmentDesFragment.this.departmentDetail = response;
                            //成功
                            if ("0".equals(departmentDetail.getError_code())) {

                                if (firstLoad) {
                                    // On the first success, build the pager, wire the tab labels
                                    // and create the broadcast intent. Its action comes from
                                    // AppConfig and must match the filter the page fragments
                                    // register, or LocalBroadcastManager will not deliver it.
                                    initViewPager();
                                    overviewText.setOnClickListener(new DepartmentTabClickListener(0));
                                    billboardText.setOnClickListener(new DepartmentTabClickListener(1));
                                    firstLoad = false;
                                    dataIntent = new Intent(AppConfig.getInstance().billboardDepartmentDetailAction);
                                }
                                Bundle bundle = new Bundle();

                                // Both lists must be ArrayList instances or null, or the cast
                                // throws ClassCastException.
                                bundle.putSerializable("bbdd_today", (ArrayList) departmentDetail.getCurrent_data());
                                bundle.putSerializable("bbdd_month", (ArrayList) departmentDetail.getMonth_data());
                                // putExtras merges into the reused intent, so a reload overwrites
                                // the same two keys.
                                dataIntent.putExtras(bundle);
                                // Posted, so it is sent after the pager's pending first layout has
                                // created the two pages and their receivers.
                                viewPager.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        LocalBroadcastManager.getInstance(BillBoardDepartmentDesFragment.this).sendBroadcast(dataIntent);
                                    }
                                });
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Any failure, from the network or from parsing, shows this toast and
                            // leaves the screen as it was.
                            Toast.makeText(BillBoardDepartmentDesFragment.this, "加载失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
                        }
                    });

    }

}
