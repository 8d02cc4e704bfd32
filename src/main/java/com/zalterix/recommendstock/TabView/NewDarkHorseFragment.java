/*
 * Shows a stock-picks screen with three rate figures, a tab strip with a sliding cursor, and a
 * ViewPager of buy, sell, hold and, optionally, agent pages. onCreateView builds the view once and
 * starts two network requests. The dark-horse result is stored in darkHorseBean; on its first
 * arrival it builds the pager, and it also recolors the rates and sends the stock lists out as a
 * local broadcast. The teacher result sets a badge with the number of today's items. The pager,
 * the tab listeners and the page-change listener share currentPage, cursorOffset and
 * tabImageWidth, so initCursor must run before the page-change listener is created. Pressing
 * refresh, changing pages and showing the fragment again all repeat the requests.
 */
package com.zalterix.recommendstock.TabView;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.BaseClass.BaseFragment;
import com.zalterix.recommendstock.Bean.NewDarkHorseBean;
import com.zalterix.recommendstock.Bean.TeacherBean;
import com.zalterix.recommendstock.CustomToolView.LoadingDialog2;
import com.zalterix.recommendstock.CustomToolView.NumberTextView;
import com.zalterix.recommendstock.DarkHorseView.TodayAgentFragment;
import com.zalterix.recommendstock.DarkHorseView.TodayBuyFragment;
import com.zalterix.recommendstock.DarkHorseView.TodayHoldFragment;
import com.zalterix.recommendstock.DarkHorseView.TodaySellFragment;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.Tool.ImageLoader;
import com.zalterix.recommendstock.Tool.Tools;
import com.zalterix.recommendstock.UserInfo.PayOrderActivity;
import com.zalterix.recommendstock.network.ApiClient;

import java.util.ArrayList;

/**
 * Holds the cached root view and its widget references across onCreateView calls; every callback
 * below runs on the main thread and reads these fields directly.
 */
public class NewDarkHorseFragment extends BaseFragment {

    private TextView weekLabel;
    private TextView monthLabel;
    private TextView seasonLabel;
    private ImageView weekArrow;
    private ImageView monthArrow;
    private ImageView seasonArrow;
    private View rootView;
    private Activity activity;
    private Dialog loadingDialog;
    private RelativeLayout titleBar;
    private Button leftButton;
    private Button rightButton;
    private TextView titleText;
    private ImageView cursorImage;
    private ViewPager pager;
    /**
     * Latest dark-horse response. It is null until the first request succeeds, and refreshRates,
     * tab taps and the refresh button's adapter rebuild all depend on it being set.
     */
    private NewDarkHorseBean darkHorseBean;
    private TeacherBean teacherBean;
    /**
     * Pixel width of the cursor bitmap; initCursor sets it together with cursorOffset, and the
     * page-change listener reads both when it is constructed.
     */
    private int tabImageWidth;
    private int cursorOffset = 0;
    /**
     * Index of the selected page; the value 3 (the agent page) changes what refresh and re-showing
     * do.
     */
    private int currentPage = 0;
    private final String darkHorseKey = "getDarkHorse";
    private final String teacherKey = "getTeacherData";
    /**
     * Page fragments in display order. It stays null until setupViewPager runs, which is why the
     * refresh button checks it.
     */
    private ArrayList<Fragment> fragments;
    private TextView buyText;
    private TextView sellText;
    private TextView holdText;
    private TextView agentText;
    private RelativeLayout agentLayout;
    private TextView agentNum;
    /**
     * Stays true until the first dark-horse result builds the pager, so that setup runs only once.
     */
    private boolean firstLoad = true;
    private NumberTextView weekRateText;
    private NumberTextView monthRateText;
    private NumberTextView seasonRateText;
    private LinearLayout bottomLayout;


    public NewDarkHorseFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
    	// The view is built once and cached, and later calls return the same rootView, so the
    	// listeners and the initial two requests are set up only on the first call.
    	if(rootView == null){
            activity = this.getActivity();
    		// Only the refresh button shows this dialog; the success and error callbacks of both
    		// requests dismiss it.
    		loadingDialog = LoadingDialog2.createDialog(activity, "");
    		rootView = inflater.inflate(R.layout.fragment_new_dark_horse, container, false);
            buyText = (TextView)rootView.findViewById(R.id.textbuy);
            sellText = (TextView)rootView.findViewById((R.id.textsell));
            holdText = (TextView)rootView.findViewById(R.id.texthold);
            agentText = (TextView)rootView.findViewById(R.id.textagent);
            agentNum = (TextView)rootView.findViewById((R.id.agent_num));
            // The agent badge stays hidden until loadTeacherData finds at least one item dated
            // today.
            agentNum.setVisibility(View.GONE);
            agentLayout = (RelativeLayout)rootView.findViewById((R.id.relativelayout_agent));
            bottomLayout = (LinearLayout)rootView.findViewById((R.id.linearLayoutBottom));
            bottomLayout.setEnabled(false);
            bottomLayout.setClickable(false);
            // setOnClickListener turns clickability back on, so with this empty handler the bar
            // receives taps and does nothing with them.
            bottomLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            weekRateText = (NumberTextView)rootView.findViewById(R.id.textview_week);
            monthRateText = (NumberTextView)rootView.findViewById(R.id.textview_month);
            seasonRateText = (NumberTextView)rootView.findViewById(R.id.textview_season);
            weekLabel = (TextView)rootView.findViewById(R.id.text_week);
            monthLabel = (TextView)rootView.findViewById(R.id.text_month);
            seasonLabel = (TextView)rootView.findViewById(R.id.text_season);
            weekArrow = (ImageView)rootView.findViewById(R.id.image_week);
            monthArrow = (ImageView)rootView.findViewById(R.id.image_month);
            seasonArrow = (ImageView)rootView.findViewById(R.id.image_season);
            // Every arrow starts as an up arrow; refreshRates swaps it for the down arrow or hides
            // it once data arrives.
            ImageLoader.loadImageRes(weekArrow,R.drawable.rate_up);
            ImageLoader.loadImageRes(monthArrow,R.drawable.rate_up);
            ImageLoader.loadImageRes(seasonArrow,R.drawable.rate_up);

    		cursorImage = (ImageView) rootView.findViewById(R.id.cursor);
    		pager = (ViewPager) rootView.findViewById(R.id.viewPager_darkhorse);
            titleBar = (RelativeLayout) rootView.findViewById(R.id.title_bar);
    		leftButton= (Button) titleBar.findViewById(R.id.title_btn_left);
            rightButton= (Button)titleBar.findViewById(R.id.title_btn_right);
            titleText = (TextView) titleBar.findViewById(R.id.title_text);
    		leftButton.setVisibility(View.VISIBLE);
    		leftButton.setBackgroundDrawable(null);
    		rightButton.setVisibility(View.VISIBLE);
    		leftButton.setText("购买");
    		rightButton.setText("刷新");
    		titleText.setText("黑马会");
            // The buy button is hidden when the stored flag is true. onHiddenChanged repeats this
            // check so the button follows a change made while the fragment was away.
            if (preferences.getBoolean("isBuyAPNS_EXCLUSIVE", false)){
                leftButton.setVisibility(View.GONE);
            }else {
                leftButton.setVisibility(View.VISIBLE);
            }
    		rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On pages 0 to 2, refresh shows the dialog and repeats both requests; on the
                    // agent page only the adapter is rebuilt below.
                    if(currentPage<3){
                        loadingDialog.show();
                        loadDarkHorseData();
                        loadTeacherData();
                    }
                    if(fragments != null){
                        // A new adapter over the same fragment list redraws the pages. Its
                        // constructor calls refreshRates, which needs darkHorseBean; the bean is
                        // always set whenever fragments is non-null.
                        pager.removeAllViews();
                        pager.setAdapter(new MyPagerAdapter(getChildFragmentManager(), fragments));
                        pager.setCurrentItem(currentPage);
                    }
                }
            });
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPayOrder();
                }
            });
            // Initial load; the pager is built by the dark-horse result, not by this call.
            loadDarkHorseData();
            loadTeacherData();
        }

    	return rootView;
    }

    @Override
    public void onHiddenChanged(boolean isVisibleToUser) {
        super.onHiddenChanged(isVisibleToUser);
        // Reloads happen only when this is called with false. On the agent page the fourth
        // fragment's onStart() runs instead of the two requests.
        if(!isVisibleToUser){
            if(currentPage == 3 ){
                // fragments is non-null here because currentPage only reaches 3 through the page
                // listener, which setupViewPager installs.
                fragments.get(3).onStart();
            }else {
                loadDarkHorseData();
                loadTeacherData();
            }
            if (preferences.getBoolean("isBuyAPNS_EXCLUSIVE", false)){
                leftButton.setVisibility(View.GONE);
            }else {
                leftButton.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Writes each rate followed by a percent sign, then colors the figure and label for each
     * period separately. An empty rate keeps its current color. Any non-numeric rate throws
     * NumberFormatException, which ends the whole block, so the periods after it keep their
     * previous colors.
     */
    public void refreshRates(){
        weekRateText.setText(darkHorseBean.getWeekRate()+"%");
        monthRateText.setText(darkHorseBean.getMonthRate()+"%");
        seasonRateText.setText(darkHorseBean.getSeasonRate()+"%");
        try{
            if(!TextUtils.isEmpty(darkHorseBean.getWeekRate())){
                // Above zero is red with rate_up, exactly "0.00" is black with the arrow hidden,
                // and below zero is green with rate_down. For example, a week rate "-1.5" shows
                // "-1.5%" in green with the down arrow.
                if(Float.valueOf(darkHorseBean.getWeekRate())>0 ){
                    weekRateText.setTextColor(getResources().getColor(R.color.color_red));
                    weekLabel.setTextColor(getResources().getColor(R.color.color_red));
                    weekArrow.setVisibility(View.VISIBLE);
                    ImageLoader.loadImageRes(weekArrow,R.drawable.rate_up);
                }else if("0.00".equals(darkHorseBean.getWeekRate())){
                    weekRateText.setTextColor(getResources().getColor(R.color.color_black));
                    weekLabel.setTextColor(getResources().getColor(R.color.color_black));
                    weekArrow.setVisibility(View.INVISIBLE);
                }else if(Float.valueOf(darkHorseBean.getWeekRate())<0){
                    weekRateText.setTextColor(getResources().getColor(R.color.color_green));
                    weekLabel.setTextColor(getResources().getColor(R.color.color_green));
                    weekArrow.setVisibility(View.VISIBLE);
                    ImageLoader.loadImageRes(weekArrow,R.drawable.rate_down);
                }
            }
            if(!TextUtils.isEmpty(darkHorseBean.getMonthRate())){
                if(Float.valueOf(darkHorseBean.getMonthRate())>0 ){
                    monthLabel.setTextColor(getResources().getColor(R.color.color_red));
                    monthRateText.setTextColor(getResources().getColor(R.color.color_red));
                    monthArrow.setVisibility(View.VISIBLE);
                    ImageLoader.loadImageRes(monthArrow,R.drawable.rate_up);
                }else if("0.00".equals(darkHorseBean.getMonthRate())){
                    monthLabel.setTextColor(getResources().getColor(R.color.color_black));
                    monthRateText.setTextColor(getResources().getColor(R.color.color_black));
                    monthArrow.setVisibility(View.INVISIBLE);
                }else if(Float.valueOf(darkHorseBean.getMonthRate())<0){
                    monthLabel.setTextColor(getResources().getColor(R.color.color_green));
                    monthRateText.setTextColor(getResources().getColor(R.color.color_green));
                    monthArrow.setVisibility(View.VISIBLE);
                    ImageLoader.loadImageRes(monthArrow,R.drawable.rate_down);
                }
            }
            if(!TextUtils.isEmpty(darkHorseBean.getSeasonRate())){
                if(Float.valueOf(darkHorseBean.getSeasonRate())>0 ){
                    seasonLabel.setTextColor(getResources().getColor(R.color.color_red));
                    seasonRateText.setTextColor(getResources().getColor(R.color.color_red));
                    seasonArrow.setVisibility(View.VISIBLE);
                    ImageLoader.loadImageRes(seasonArrow,R.drawable.rate_up);
                }else if("0.00".equals(darkHorseBean.getSeasonRate())){
                    seasonLabel.setTextColor(getResources().getColor(R.color.color_black));
                    seasonRateText.setTextColor(getResources().getColor(R.color.color_black));
                    seasonArrow.setVisibility(View.INVISIBLE);
                }else if(Float.valueOf(darkHorseBean.getSeasonRate())<0){
                    seasonLabel.setTextColor(getResources().getColor(R.color.color_green));
                    seasonRateText.setTextColor(getResources().getColor(R.color.color_green));
                    seasonArrow.setVisibility(View.VISIBLE);
                    ImageLoader.loadImageRes(seasonArrow,R.drawable.rate_down);
                }
            }
        }catch (NumberFormatException e){
            e.fillInStackTrace();
        }

    }

    /**
     * Sizes the cursor to one tab's width and centers the bitmap inside it. Example: a 1080 px
     * screen with fraction 4 gives a 270 px cursor; with a 100 px bitmap the offset is (270 - 100)
     * / 2 = 85, so the image starts 85 px in.
     */
    private void initCursor(int fraction) {
        Bitmap bmpCursor = BitmapFactory.decodeResource(getResources(),
                R.drawable.button_back_bg);

        tabImageWidth = bmpCursor.getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        int screenWidth = dm.widthPixels;
        android.view.ViewGroup.LayoutParams params = cursorImage.getLayoutParams();
        params.width = screenWidth / fraction;
        cursorImage.setLayoutParams(params);

        cursorOffset = (screenWidth / fraction - tabImageWidth) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffset, 0);

        cursorImage.setImageMatrix(matrix);// 设置动画初始位置

    }

    /**
     * Creates the page fragments, sizes the cursor for their count, and attaches the adapter and
     * the page listener. It runs only once, from the first dark-horse result.
     */
    public void setupViewPager()
    {

        fragments = new ArrayList<Fragment>();
        int pagerCount = 3;
        // The list pages start with empty lists; the loaded lists are sent later as a local
        // broadcast rather than passed in here.
        TodayBuyFragment todayBuyFragment = TodayBuyFragment.newInstance(new ArrayList<>());
        TodaySellFragment todaySellFragment = TodaySellFragment.newInstance(new ArrayList<>());
        TodayHoldFragment todayHoldFragment = TodayHoldFragment.newInstance(new ArrayList<>());
        fragments.add(todayBuyFragment);
        fragments.add(todaySellFragment);
        fragments.add(todayHoldFragment);
        // teachSign defaults to true, so the agent page is added unless the stored value is false.
        // The tab count then becomes 4 and each tab takes a quarter of the screen width.
        if(preferences.getBoolean("teachSign",true)){
            pagerCount++;
            agentLayout.setVisibility(View.VISIBLE);
            agentText.setText(preferences.getString("teachText","在线代盘"));
            TodayAgentFragment s = new TodayAgentFragment();
            fragments.add(s);
        }
        // This must come before the page listener is created below, because that listener reads
        // cursorOffset and tabImageWidth in its field initializers.
        initCursor(pagerCount);
        // Keeps one page on each side of the current page alive.
        pager.setOffscreenPageLimit(1);
        // Building the adapter also calls refreshRates, so the rates appear on first load even if
        // the response's sign is not "1".
        pager.setAdapter(new MyPagerAdapter(getChildFragmentManager(), fragments));
        pager.setCurrentItem(0);
        pager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * Selects the tab's page when its label is tapped; taps do nothing until darkHorseBean is
     * loaded.
     */
    public class TabClickListener implements View.OnClickListener {
        private int tabIndex = 0;

        public TabClickListener( int tabIndex) {

            this.tabIndex = tabIndex;
        }

        @Override
        public void onClick(View view) {
            if (darkHorseBean != null) {

                pager.setCurrentItem(tabIndex);
            }
        }
    }

    /**
     * Its fields are computed when the listener is built, so they pick up the cursor values
     * initCursor set. With the example above, one is 85 * 2 + 100 = 270, the width of one tab.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        // distance the cursor moves for one tab
        int one = cursorOffset * 2 + tabImageWidth;
        int two = one * 2;

        @Override
        public void onPageScrollStateChanged(int i) {

        }

        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int i) {

            // Pages 0 to 2 each fetch the dark-horse data again; the agent page asks its own
            // fragment to load instead.
            if (i == 0) {

                loadDarkHorseData();
            }
            else if (1 == i) {

                loadDarkHorseData();
            }
            else if (2 == i) {

                loadDarkHorseData();
            }
            else if(3 == i) {

                ((TodayAgentFragment)fragments.get(3)).loadTeacherData();
            }

            // The start position uses the old currentPage, so currentPage must be updated only
            // after this line. Moving from page 1 to page 3 with one = 270 slides the cursor from
            // 270 to 810 px.
            Animation animation = new TranslateAnimation(currentPage * one, i
                    * one, 0, 0);
            currentPage = i;
            // fillAfter keeps the cursor at its end position once the 200 ms animation finishes.
            animation.setFillAfter(true);
            animation.setDuration(200);
            cursorImage.startAnimation(animation);
        }
    }

    /**
     * Serves the shared fragment list to the pager; its own fragments field hides the outer one
     * but points at the same list.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        ArrayList<Fragment> fragments = null;

        public MyPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
            // Every adapter rebuild therefore repaints the rates from darkHorseBean, which must
            // already be set.
            refreshRates();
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

    /**
     * 加载黑马会股票
     */
    private void loadDarkHorseData() {
        // The request is bound to the fragment lifecycle, ending at DESTROY. An error only dismisses the loading dialog.
        final String deviceID= Tools.getDeviceUniqueId(activity);
        // A missing user number is sent as an empty string; unlike loadTeacherData, there is no
        // guest fallback.
        String userNO = preferences.getString(AppConfig.getInstance().userNoKey,"");
        // Network work runs on the IO scheduler and the callbacks run on the main thread, so they
        // can touch views directly.
        ApiClient.getInstance().createApi().getDarkHorseData(deviceID, userNO)
                .compose(this.bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<NewDarkHorseBean>() {
                    @Override
                    public void call(NewDarkHorseBean newDarkHorseBean) {
                        darkHorseBean = newDarkHorseBean;
                        // The dialog is dismissed by whichever of the two requests finishes first.
                        loadingDialog.dismiss();
                        // First result only: builds the pager and wires the four tab labels to
                        // page indices 0 to 3.
                        if(firstLoad){
                            setupViewPager();
                            buyText.setOnClickListener(new NewDarkHorseFragment.TabClickListener(0));
                            sellText.setOnClickListener(new NewDarkHorseFragment.TabClickListener(1));
                            holdText.setOnClickListener(new NewDarkHorseFragment.TabClickListener(2));
                            agentText.setOnClickListener(new NewDarkHorseFragment.TabClickListener(3));
                            firstLoad = false;
                        }
                        // Only a sign of "1" publishes the lists and updates the rates; any other
                        // sign just stores the bean.
                        if("1".equals(darkHorseBean.getSign()))
                        {
                            Intent intent = new Intent(AppConfig.getInstance().darkBroadcastAction);
                            Bundle bundle = new Bundle();
                            // Buy, sell and hold each send only the arr of their first group. An
                            // empty group becomes an empty list, so a receiver always finds all
                            // four keys.
                            if(darkHorseBean.getBuyArr().size()!=0){
                                bundle.putSerializable("buyList", (ArrayList) darkHorseBean.getBuyArr().get(0).getArr());
                            }else {
                                bundle.putSerializable("buyList", new ArrayList<>());
                            }
                            if(darkHorseBean.getSellArr().size()!=0) {
                                bundle.putSerializable("sellList", (ArrayList) darkHorseBean.getSellArr().get(0).getArr());
                            }else{
                                bundle.putSerializable("sellList", new ArrayList<>());
                            }
                            if(darkHorseBean.getHoldArr().size()!=0) {
                                bundle.putSerializable("holdList", (ArrayList) darkHorseBean.getHoldArr().get(0).getArr());
                            }else {
                                bundle.putSerializable("holdList", new ArrayList<>());
                            }
                            if(darkHorseBean.getRiseArr().size()!=0) {
                                // Rise data is sent whole, not just its first group.
                                bundle.putSerializable("riseList", (ArrayList) darkHorseBean.getRiseArr());
                            }else {
                                bundle.putSerializable("riseList", new ArrayList<>());
                            }
                            intent.putExtras(bundle);
                            // Sent through LocalBroadcastManager, so only receivers registered
                            // within this app process get the lists.
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                            refreshRates();
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // On error only the dialog closes; the bean and the views keep their last
                        // values.
                        loadingDialog.dismiss();
                        }
                });
    }


    /**
     * Opens the payment screen, with a pay_order_type extra carrying the screen's title text.
     */
    public void openPayOrder() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), PayOrderActivity.class);
        intent.putExtra("pay_order_type", "黑马会");
        startActivity(intent);

    }

    /**
     * 加载代盘实例
     */
    public void loadTeacherData(){
         final String deviceID = Tools.getDeviceUniqueId(activity);
        String userNO = preferences.getString(AppConfig.getInstance().userNoKey,"");
        // When the stored user number is empty or missing, the guest number is sent instead.
        if(userNO.length()==0){
            userNO = preferences.getString(AppConfig.getInstance().guestNoKey,"");
        }
        ApiClient.getInstance().createApi().getTeacherData(deviceID,userNO)
                .compose(this.bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<TeacherBean>() {
                    @Override
                    public void call(TeacherBean teacherBean) {
                        NewDarkHorseFragment.this.teacherBean = teacherBean;
                        loadingDialog.dismiss();
                        // Only a sign of "1" updates the badge.
                        if("1".equals(NewDarkHorseFragment.this.teacherBean.getSign()))
                        {
                            TeacherBean.TeacherObject[] todayItems = teacherBean.getArr();
                            int countNum = 0;
                            // Counts the items whose datetime Tools.isToday accepts. The loop
                            // stops once the count passes 99, so the badge shows at most 100.
                            for(TeacherBean.TeacherObject item:todayItems){
                                if(Tools.isToday(item.getDatetime())){
                                    countNum++;
                                }
                                if(countNum>99){
                                    break;
                                }
                            }

                            // The badge is shown only for a positive count; for example, three
                            // items dated today display "3".
                            if(countNum>0){
                                agentNum.setVisibility(View.VISIBLE);
                                agentNum.setText(String.valueOf(countNum));
                            }
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        loadingDialog.dismiss();
                    }
                });
    }


}
