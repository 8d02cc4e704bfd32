/*
 * Runs the app's main screen: a bottom bar of six tabs that switches among six fragments held in
 * one fixed array. A tab click first recolours the bar with updateTabState and then swaps the
 * visible fragment with showFragment; both rely on the shared index fields and button references.
 * Push data arrives three ways: as extras on the launching intent (read in onCreate), as MiPush
 * extras on the current intent (read in onResume after onNewIntent stores it), and as
 * MiPushMessage events from RxBus while the activity is alive. Each path checks the payload's keys
 * in a fixed order and opens a tab, a K-line screen, a tag list or a web page, in some cases
 * behind a confirm dialog. The back key exits the app only on a second press within two seconds.
 */
package com.zalterix.recommendstock.TabView;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalterix.recommendstock.BaseClass.AppSingleton;
import com.zalterix.recommendstock.BaseClass.BaseFragment;
import com.zalterix.recommendstock.BaseClass.BaseFragmentActivity;
import com.zalterix.recommendstock.CustomToolView.BottomBtnView;
import com.zalterix.recommendstock.KLineView.KLineMainActivity;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.TabView.RealTimeViewContent.StockTagsListViewActivity.StockTagsListViewActivity;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.Tool.PayDialog;
import com.zalterix.recommendstock.Tool.RxBus;
import com.xiaomi.mipush.sdk.MiPushMessage;

import rx.Subscription;
import rx.functions.Action1;

import java.util.Timer;
import java.util.TimerTask;

public class MainFragmentActivity extends BaseFragmentActivity implements BaseFragment.FragmentInteractionListener {
    private LinearLayout bottomBar;
    public FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    /**
     * The six fragments in a fixed order: 0 NewSelfSelectFragment, 1 RealTimeSelectFragment, 2
     * NewDarkHorseFragment, 3 BillBoardFragment, 4 NewMessageFragment, 5 MyInfoFragment. Every
     * showFragment index in this class and the cast in onActivityResult depend on this order.
     */
    private Fragment[] fragments;
    /**
     * Index of the fragment shown by the last showFragment call, or -1 before the first call, so
     * the first switch has nothing to hide.
     */
    private int previousIndex;
    private int currentIndex;
    private Fragment currentFragment;
    // buttom
    private BottomBtnView btnSelfSelect;
    private BottomBtnView btnRealtime;
    private BottomBtnView btnDarkHorse;
    private BottomBtnView btnMyInfo;
    private BottomBtnView btnBillboard;


    /**
     * Filled from the launching intent in onCreate. A K-line screen opens only when all three are
     * non-empty.
     */
    private String stockNo="",stockName="",marginTrading="";//日k线数据
    private String heimaId="";//黑马推送标识
    private String pendingTag="";
    private String tagsNum="";//标签数据
    private String titleStr="";//标签名称跟标签数据一起使用
    /**
     * Kept so onDestroy can stop RxBus from delivering push events to a destroyed activity.
     */
    private Subscription pushSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_fragment);
        // Must be -1 before checkBinding runs, because its showFragment(0) would otherwise try to
        // hide a fragment that was never added.
        this.previousIndex = -1;
        this.currentIndex = 0;
        // initialize views.
        fragments = new Fragment[] { new NewSelfSelectFragment(), new RealTimeSelectFragment(), new NewDarkHorseFragment(),
                new BillBoardFragment(),new NewMessageFragment(), new MyInfoFragment() };
        // The fragment array has to exist first, because this call ends with showFragment(0).
        checkBinding();

        //推送过来的额外信息处理
        heimaId=getIntent().getStringExtra("heima");
        // getStringExtra returns null for a missing key, hence the null check before length. Tab 0
        // was already shown by checkBinding, so this adds fragment 2 and hides fragment 0. The
        // stock and tag extras are not read in this branch.
        if (heimaId != null && heimaId.length() > 0){
            //推送到黑马公告
            updateTabState(R.id.buttom_btn_darkhorse);
            showFragment(2);
        }else{
            //普通推送
            stockNo=getIntent().getStringExtra("stock_no");
            stockName=getIntent().getStringExtra("stock_name");
            marginTrading=getIntent().getStringExtra("rong");
            // All three values must be present and non-empty. For example, with a stock number and
            // name but no "rong" extra, nothing is started.
            if (stockNo != null && stockName != null && marginTrading != null && stockNo.length()>0 && stockName.length()>0 && marginTrading.length() > 0) {
                Intent kline=new Intent();
                kline.setClass(this, KLineMainActivity.class);
                kline.putExtra("stock_no",stockNo);
                kline.putExtra("stock_name",stockName);
                kline.putExtra("rong",marginTrading);
                startActivity(kline);
            }

            //推送到标签
            tagsNum=getIntent().getStringExtra("tagsNum");
            titleStr=getIntent().getStringExtra("titleStr");
            // This check does not depend on the K-line check above. An intent carrying both sets
            // of extras starts both activities, the tag list last.
            if (tagsNum != null && titleStr != null && tagsNum.length()>0 && titleStr.length()>0) {
                Intent tag=new Intent();
                tag.setClass(this, StockTagsListViewActivity.class);

                tag.putExtra("tagsNum",tagsNum);
                tag.putExtra("titleStr",titleStr);
                startActivity(tag);
            }
        }

        // [注册] RxJava
        pushSubscription = RxBus.getInstance().toObservable(MiPushMessage.class)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1<MiPushMessage>() {
                    @Override
                    public void call(MiPushMessage data) {
                        // observeOn(mainThread) is needed because handlePushMessage shows dialogs
                        // and commits fragment transactions, which must run on the UI thread.
                        handlePushMessage(data);
                    }
                }, new Action1<Throwable>() {
                    // Errors are dropped here. Under RxJava rules a stream ends after onError, so
                    // no later push events would reach this subscription.
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onResume runs after onNewIntent, so storing the new intent here makes onResume read the
        // fresh push extras instead of those of the intent that first created the activity.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // A plain launch with no extras does nothing more.
        if (bundle == null) {
            return;
        }
        MiPushMessage data = MiPushMessage.fromBundle(bundle);

        if (data == null || data.getExtra() == null) {
            return;
        }

        // [服务器端自定义的键值对]
        String leaderboardFlag = intent.getStringExtra("fyl");
        // Unlike the leaderboard flag, which is an ordinary intent extra, these four values come
        // from the push's own key-value map, under the same keys handlePushMessage reads.
        String bjhId = data.getExtra().get("h");
        String stkNo = data.getExtra().get("c");
        String stkName = data.getExtra().get("n");
        String rongP = data.getExtra().get("m");
        handlePushTarget(leaderboardFlag, bjhId, stkNo, stkName, rongP);

        // Clearing the extras stops a later onResume, for example on returning from the K-line
        // screen, from repeating the same jump.
        intent.replaceExtras(new Bundle());
    }
    /**
     * Only the first matching rule acts: the leaderboard flag opens tab 3, a dark-horse id opens
     * tab 2, and a stock number with a name opens a screen. For example, with both "fyl" and "h"
     * set, only the leaderboard tab opens. When "m" is empty, the stock number and name are passed
     * to the tag list as tagsNum and titleStr.
     */
    private void handlePushTarget(String leaderboardFlag, String bjhId, String stkNo, String stkName, String rongP) {
        if (!TextUtils.isEmpty(leaderboardFlag)) {
            // [跳转财富榜]
            updateTabState(R.id.buttom_btn_fy_leaderboard);
            showFragment(3);
            return;
        }
        if (!TextUtils.isEmpty(bjhId)) {
            // [跳转黑马]
            updateTabState(R.id.buttom_btn_darkhorse);
            showFragment(2);
            return;
        }
        if (!TextUtils.isEmpty(stkNo) && !TextUtils.isEmpty(stkName)) {
            // [跳转K线]
            if (!TextUtils.isEmpty(rongP)) {
                Intent kline = new Intent();
                kline.setClass(this, KLineMainActivity.class);
                kline.putExtra("stock_no", stkNo);
                kline.putExtra("stock_name", stkName);
                kline.putExtra("rong", rongP);
                startActivity(kline);
            } else {
                // [跳转标签]
                Intent tag = new Intent();
                tag.setClass(this, StockTagsListViewActivity.class);
                tag.putExtra("tagsNum", stkNo);
                tag.putExtra("titleStr", stkName);
                startActivity(tag);
            }
        }
    }

    /**
     * Caches the fragment manager and the tab buttons, sets the my-info icon and the click
     * listeners, then selects tab 0. Later calls to updateTabState and showFragment depend on
     * these fields being set.
     */
    private void checkBinding() {
        fragmentManager = getSupportFragmentManager();
        bottomBar = (LinearLayout) findViewById(R.id.buttombar);
        btnSelfSelect = (BottomBtnView) bottomBar.findViewById(R.id.buttom_btn_selfselect);
        btnRealtime = (BottomBtnView) bottomBar.findViewById(R.id.buttom_btn_realtime);
        btnDarkHorse = (BottomBtnView) bottomBar.findViewById(R.id.buttom_btn_darkhorse);
        btnBillboard = (BottomBtnView) bottomBar.findViewById(R.id.buttom_btn_fy_leaderboard);
        btnMyInfo = (BottomBtnView) bottomBar.findViewById(R.id.buttom_btn_myinfo);
        // A stored boolean keyed by AppConfig's version string picks the icon. When it is false or
        // missing, the "new" variant is shown.
        if (prefs.getBoolean(AppConfig.getInstance().version, false)) {
            btnMyInfo.setImageView(R.drawable.tab_myinfo);
        } else {
            btnMyInfo.setImageView(R.drawable.tab_myinfo_new);
        }

        btnSelfSelect.setOnClickListener(tabClickListener);
        btnRealtime.setOnClickListener(tabClickListener);
        btnDarkHorse.setOnClickListener(tabClickListener);
        btnBillboard.setOnClickListener(tabClickListener);
        btnMyInfo.setOnClickListener(tabClickListener);
        // The news button is not kept in a field; updateTabState looks it up again on each call.
        bottomBar.findViewById(R.id.buttom_btn_newmessage).setOnClickListener(tabClickListener);

        updateTabState(R.id.buttom_btn_selfselect);
        showFragment(0);
    }

    /**
     * Shares previousIndex with earlier calls. For example, with tab 0 showing, showFragment(2)
     * adds fragment 2 if it is not yet in the manager, hides fragment 0, shows fragment 2, and
     * sets previousIndex to 2. It does not touch the bar, so callers pair it with updateTabState.
     */
    public void showFragment(int index) {
        this.currentIndex = index;
        currentFragment = fragments[currentIndex];
        transaction = fragmentManager.beginTransaction();
        // 尚未添加过的Fragment先添加，之后只切换显示与隐藏
        if (fragmentManager.getFragments() == null || !fragmentManager.getFragments().contains(currentFragment)) {
            if (previousIndex != currentIndex) {
                transaction.add(R.id.realtabcontent, currentFragment);
            }
        }
        // Each switch is pushed on the back stack. onBackPressed does not call super, so the back
        // key does not pop these entries.
        transaction.addToBackStack((String) null);
        if (previousIndex != -1) {
            transaction.hide(fragments[previousIndex]);
        }
        transaction.show(currentFragment);
        // Lets the switch go through even after the activity's state has been saved, as can happen
        // from onActivityResult or a push event. Such a change may be lost if the activity is
        // recreated.
        transaction.commitAllowingStateLoss();

        previousIndex = currentIndex;
    }

    /**
     * The selected tab gets the highlighted icon and red text, and is made non-clickable so
     * tapping it again does nothing. All other tabs get gray text and become clickable. An id not
     * listed here leaves the bar unchanged but for the news tab, which is first set back to gray.
     */
    public void updateTabState(int menuId) {
        // The news tab is reset before the switch, so it stays gray unless the news case below
        // highlights it again.
        BottomBtnView btnNewMessage = (BottomBtnView) bottomBar.findViewById(R.id.buttom_btn_newmessage);
        btnNewMessage.setImageView(R.drawable.tab_newmessage);
        btnNewMessage.setTextViewColor(getResources().getColor(R.color.color_gray_hight));
        btnNewMessage.setClickable(true);
        switch (menuId) {
            case R.id.buttom_btn_selfselect:
                btnSelfSelect.setImageView(R.drawable.tab_select_self_height);
                btnSelfSelect.setTextViewColor(getResources().getColor(R.color.color_red));
                btnRealtime.setImageView(R.drawable.tab_hot);
                btnRealtime.setTextViewColor(getResources().getColor(R.color.color_gray_hight));
                btnDarkHorse.setImageView(R.drawable.tab_darkhorse);
                btnBillboard.setImageView(R.drawable.billboard_off);
                btnBillboard.setTextViewColor(getResources().getColor(R.color.color_gray_hight));
                btnDarkHorse.setTextViewColor(getResources().getColor(R.color.color_gray_hight));
                // The my-info icon follows the same stored boolean as in checkBinding, so
                // recolouring keeps whichever variant is currently in use.
                if (prefs.getBoolean(AppConfig.getInstance().version, false)) {
                    btnMyInfo.setImageView(R.drawable.tab_myinfo);
                } else {
                    btnMyInfo.setImageView(R.drawable.tab_myinfo_new);
                }
                btnMyInfo.setTextViewColor(getResources().getColor(R.color.color_gray_hight));
                btnSelfSelect.setClickable(false);
                btnRealtime.setClickable(true);
                btnDarkHorse.setClickable(true);
                btnBillboard.setClickable(true);
                btnMyInfo.setClickable(true);
                break;
            case R.id.buttom_btn_realtime:

                btnSelfSelect.setImageView(R.drawable.tab_select_self);
                btnSelfSelect.setTextViewColor(getResources().getColor(R.color.color_gray_hight));
                btnRealtime.setImageView(R.drawable.tab_hot_height);
                btnRealtime.setTextViewColor(getResources().getColor(R.color.color_red));
                btnDarkHorse.setImageView(R.drawable.tab_darkhorse);
                btnDarkHorse.setTextViewColor(getResources().getColor(R.color.color_gray_hight));
                btnBillboard.setImageView(R.drawable.billboard_off);
                btnBillboard.setTextViewColor(getResources().getColor(R.color.color_gray_hight));
                if (prefs.getBoolean(AppConfig.getInstance().version, false)) {
                    btnMyInfo.setImageView(R.drawable.tab_myinfo);
                } else {
                    btnMyInfo.setImageView(R.drawable.tab_myinfo_new);
                }
                btnMyInfo.setTextViewColor(getResources().getColor(R.color.color_gray_hight));

                btnSelfSelect.setClickable(true);
                btnRealtime.setClickable(false);
                btnDarkHorse.setClickable(true);
                btnBillboard.setClickable(true);
                btnMyInfo.setClickable(true);
                break;
            case R.id.buttom_btn_darkhorse:

                btnSelfSelect.setImageView(R.drawable.tab_select_self);
                btnSelfSelect.setTextViewColor(getResources().getColor(R.color.color_gray_hight));
                btnRealtime.setImageView(R.drawable.tab_hot);
                btnRealtime.setTextViewColor(getResources().getColor(R.color.color_gray_hight));
                btnDarkHorse.setImageView(R.drawable.tab_darkhorse_height);
                btnDarkHorse.setTextViewColor(getResources().getColor(R.color.color_red));
                btnBillboard.setImageView(R.drawable.billboard_off);
                btnBillboard.setTextViewColor(getResources().getColor(R.color.color_gray_hight));
                if (prefs.getBoolean(AppConfig.getInstance().version, false)) {
                    btnMyInfo.setImageView(R.drawable.tab_myinfo);
                } else {
                    btnMyInfo.setImageView(R.drawable.tab_myinfo_new);
                }
                btnMyInfo.setTextViewColor(getResources().getColor(R.color.color_gray_hight));

                btnSelfSelect.setClickable(true);
                btnRealtime.setClickable(true);
                btnDarkHorse.setClickable(false);
                btnBillboard.setClickable(true);
                btnMyInfo.setClickable(true);
                break;
            case R.id.buttom_btn_fy_leaderboard:

                btnSelfSelect.setImageView(R.drawable.tab_select_self);
                btnSelfSelect.setTextViewColor(getResources().getColor(R.color.color_gray_hight));
                btnRealtime.setImageView(R.drawable.tab_hot);
                btnRealtime.setTextViewColor(getResources().getColor(R.color.color_gray_hight));
                btnDarkHorse.setImageView(R.drawable.tab_darkhorse);
                btnDarkHorse.setTextViewColor(getResources().getColor(R.color.color_gray_hight));
                btnBillboard.setImageView(R.drawable.billboard_on);
                btnBillboard.setTextViewColor(getResources().getColor(R.color.color_red));
                if (prefs.getBoolean(AppConfig.getInstance().version, false)) {
                    btnMyInfo.setImageView(R.drawable.tab_myinfo);
                } else {
                    btnMyInfo.setImageView(R.drawable.tab_myinfo_new);
                }
                btnMyInfo.setTextViewColor(getResources().getColor(R.color.color_gray_hight));

                btnSelfSelect.setClickable(true);
                btnRealtime.setClickable(true);
                btnDarkHorse.setClickable(true);
                btnBillboard.setClickable(false);
                btnMyInfo.setClickable(true);

                break;
            case R.id.buttom_btn_myinfo:
                btnSelfSelect.setImageView(R.drawable.tab_select_self);
                btnSelfSelect.setTextViewColor(getResources().getColor(R.color.color_gray_hight));
                btnRealtime.setImageView(R.drawable.tab_hot);
                btnRealtime.setTextViewColor(getResources().getColor(R.color.color_gray_hight));
                btnDarkHorse.setImageView(R.drawable.tab_darkhorse);
                btnDarkHorse.setTextViewColor(getResources().getColor(R.color.color_gray_hight));
                btnBillboard.setImageView(R.drawable.billboard_off);
                btnBillboard.setTextViewColor(getResources().getColor(R.color.color_gray_hight));
                // In this case the highlighted form of the same variant is chosen, so the "new"
                // marker survives selection.
                if (prefs.getBoolean(AppConfig.getInstance().version, false)) {
                    btnMyInfo.setImageView(R.drawable.tab_myinfo_height);
                } else {
                    btnMyInfo.setImageView(R.drawable.tab_myinfo_new_height);
                }
                btnMyInfo.setTextViewColor(getResources().getColor(R.color.color_red));

                btnSelfSelect.setClickable(true);
                btnRealtime.setClickable(true);
                btnDarkHorse.setClickable(true);
                btnBillboard.setClickable(true);
                btnMyInfo.setClickable(false);
                break;
            case R.id.buttom_btn_newmessage:
                btnSelfSelect.setImageView(R.drawable.tab_select_self);
                btnSelfSelect.setTextViewColor(getResources().getColor(R.color.color_gray_hight));
                btnRealtime.setImageView(R.drawable.tab_hot);
                btnRealtime.setTextViewColor(getResources().getColor(R.color.color_gray_hight));
                btnDarkHorse.setImageView(R.drawable.tab_darkhorse);
                btnDarkHorse.setTextViewColor(getResources().getColor(R.color.color_gray_hight));
                btnBillboard.setImageView(R.drawable.billboard_off);
                btnBillboard.setTextViewColor(getResources().getColor(R.color.color_gray_hight));
                if (prefs.getBoolean(AppConfig.getInstance().version, false)) {
                    btnMyInfo.setImageView(R.drawable.tab_myinfo);
                } else {
                    btnMyInfo.setImageView(R.drawable.tab_myinfo_new);
                }
                btnMyInfo.setTextViewColor(getResources().getColor(R.color.color_gray_hight));
                // Only in this case does the news tab get its highlighted icon and red text, and
                // it becomes non-clickable like other selected tabs.
                btnNewMessage.setImageView(R.drawable.tab_newmessage_height);
                btnNewMessage.setTextViewColor(getResources().getColor(R.color.color_red));

                btnSelfSelect.setClickable(true);
                btnRealtime.setClickable(true);
                btnDarkHorse.setClickable(true);
                btnBillboard.setClickable(true);
                btnMyInfo.setClickable(true);
                btnNewMessage.setClickable(false);
                break;
        }
    }

    /**
     * Recolours first, then switches. The button ids map to the array indices 0 to 5. Because a
     * selected tab is set non-clickable, tapping it again does not reach this listener.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            updateTabState(v.getId());
            switch (v.getId()) {
                case R.id.buttom_btn_selfselect:
                    showFragment(0);
                    break;
                case R.id.buttom_btn_realtime:
                    showFragment(1);
                    break;
                case R.id.buttom_btn_darkhorse:
                    showFragment(2);
                    break;
            //财富榜
                case R.id.buttom_btn_fy_leaderboard:
                    showFragment(3);
                    break;
                case R.id.buttom_btn_newmessage:
                    showFragment(4);
                    break;
                case R.id.buttom_btn_myinfo:
                    showFragment(5);
                    break;
            }
        }
    };

    /**
     * Callbacks from fragments through this interface cause no action here.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is checked first. For example, a result for request 111 with result
        // code 10 returns to tab 0 and does not refresh the news list.
        if (requestCode == 111) {
            updateTabState(R.id.buttom_btn_selfselect);
            showFragment(0);
        } else if (resultCode == 10) {
            // The cast holds only because index 4 of the array built in onCreate is a
            // NewMessageFragment.
            NewMessageFragment newMessageFragment = (NewMessageFragment) fragments[4];
            newMessageFragment.refresh();
        }
    }

//监听‘返回键’退出按钮
    @Override
    public void onBackPressed() {
        exitApp();
    }

    /**
     * Static, so the flag is shared by every instance of this activity and lives as long as the
     * process.
     */
    private static Boolean backPressedOnce = false;

    private void exitApp() {
        if (!backPressedOnce) {
            backPressedOnce = true;
            Toast.makeText(this, "\u518d\u6b21\u70b9\u51fb\u5173\u95ed\u8f6f\u4ef6", Toast.LENGTH_SHORT).show();

            // The TimerTask resets the flag on the timer's own thread after 2000 ms. A press at 0
            // s followed by one at 1.5 s exits; a second press at 2.5 s only shows the toast
            // again.
            Timer exitTimer = new Timer();
            exitTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        } else {
            // finish closes the screen and System.exit(0) then ends the whole process.
            finish();
            System.exit(0);
        }
    }

    /**
     * Every field defaults to "" and takes a value only when the key is non-null, so dispatchPush
     * never gets null. The title is read only when the extra map exists. With no map, every field
     * stays "" and dispatchPush returns at its first check.
     */
    public void handlePushMessage(MiPushMessage message) {
        String msgTitle = "";
        String msgStockNo = "";
        String msgStockName = "";
        String heima = "";
        String msgContent = "";
        String msgLink = "";
        String msgOpenApp = "";
        String msgPriority = "";

        if (message.getExtra() != null) {

            if (message.getExtra().get("m") != null) {
                msgPriority = message.getExtra().get("m");
            }

            if (message.getExtra().get("c") != null) {
                msgStockNo = message.getExtra().get("c");
            }

            if (message.getExtra().get("n") != null) {
                msgStockName = message.getExtra().get("n");
            }

            if (message.getExtra().get("h") != null) {
                heima = message.getExtra().get("h");
            }
            if (message.getExtra().get("u") != null) {
                msgLink = message.getExtra().get("u");
            }

            if (message.getTitle() != null) {
                msgTitle = message.getTitle();
            }

            if (message.getExtra().get("alert") != null) {
                msgContent = message.getExtra().get("alert");
            }

            if (message.getExtra().get("notify_foreground") != null) {
                msgOpenApp = message.getExtra().get("notify_foreground");
            }

        }

        dispatchPush(this, msgTitle, msgContent, msgStockNo, msgStockName, msgPriority, heima, msgLink, msgOpenApp);

    }

    /**
     * Picks a target in the order: link, dark-horse id, stock number with name. The
     * "notify_foreground" value decides whether the user is asked first in a dialog or taken there
     * at once.
     */
    private void dispatchPush(Context context, String msgTitle, String msgContent, String msgStockNo, String msgStockName, String msgPriority,
                              String heima, String msgLink, String msgOpenApp) {
        // Both the title and the content must be non-empty. A message missing either is ignored.
        if (msgTitle.length() <= 0 || msgContent.length() <= 0) {
            return;
        }
        // [通知栏点击进入]
        if (msgOpenApp.equals("1") || (TextUtils.isEmpty(msgOpenApp))) {
            //取消所有通知
            NotificationManager notificationManager=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Clears the notifications this app has posted before the dialog appears.
            notificationManager.cancelAll();

            // For a stock push, a non-empty "m" picks the K-line dialog; otherwise the number and
            // name go to the tag-list dialog.
            if (!TextUtils.isEmpty(msgLink)) {
                showNoticeDialog(context, msgTitle, msgContent, msgLink);
            } else if (!TextUtils.isEmpty(heima)) {
                showDarkHorseDialog(context, msgTitle, msgContent);
            } else if (!TextUtils.isEmpty(msgStockNo) && !TextUtils.isEmpty(msgStockName)) {//推送到K线
                if (!TextUtils.isEmpty(msgPriority)) {
                    showKLineDialog(context, msgTitle, msgContent, msgStockNo, msgStockName, msgPriority);
                } else {
                    showTagsDialog(context, msgTitle, msgContent, msgStockNo, msgStockName);
                }
            } else {
                // With no link, dark-horse id or stock pair, the message is only shown as text.
                showSimpleDialog(context, msgTitle, msgContent);
            }
        } else {
            // Reached for any other "notify_foreground" value, such as "0". The target opens at
            // once without a dialog and without clearing notifications. A message with none of the
            // keys does nothing on this path.
            if (!TextUtils.isEmpty(msgLink)) {
                openLink(msgLink);

            } else if (!TextUtils.isEmpty(heima)) {
                showDarkHorseTab();

            } else if (!TextUtils.isEmpty(msgStockNo) && !TextUtils.isEmpty(msgStockName)) {
                if (!TextUtils.isEmpty(msgPriority)) {
                    openKLine(msgStockNo, msgStockName, msgPriority);
                } else {
                    openTagsList(msgStockNo, msgStockName);
                }
            }
        }
    }

    /**
     * The page opens only when the positive button is pressed; the negative button only dismisses
     * the dialog.
     */
    private void showNoticeDialog(Context context, String bjhTitle, String bjhContent, String linkUrl) {
        final String url = linkUrl;
        PayDialog.Builder customBuilder = new PayDialog.Builder(context);
        customBuilder.setTitle(bjhTitle);
        customBuilder.setMessage(bjhContent).setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent viewIntent = new Intent();
                viewIntent.setAction(Intent.ACTION_VIEW);
                String finalUrl = url;
                //弹窗跳转到公告
                if ("1".equals(url)) {
                    // "-0" is the default that marks a missing entry. If no user number is stored,
                    // the guest number is used; if that is missing too, the query ends with
                    // user_no=-0.
                    String loginUserNo = prefs.getString(AppConfig.getInstance().userNoKey, "-0");
                    if ("-0".equals(loginUserNo)) {
                        loginUserNo = prefs.getString(AppConfig.getInstance().guestNoKey, "-0");
                    }
                    finalUrl = AppConfig.getInstance().commonUrl + "Announcement/notice.html?user_no=" + loginUserNo;
                }
                viewIntent.setData(Uri.parse(finalUrl));
                // FLAG_ACTIVITY_NEW_TASK allows the view intent to be started from a context that
                // is not an activity.
                viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(viewIntent);
                dialog.dismiss();
            }
        }).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        customBuilder.create().show();
    }

    /**
     * The positive button performs the same tab switch as showDarkHorseTab, but only after the
     * user confirms.
     */
    private void showDarkHorseDialog(Context context, String bjhTitle, String bjhContent) {
        PayDialog.Builder customBuilder = new PayDialog.Builder(context);
        customBuilder.setTitle(bjhTitle);
        customBuilder.setMessage(bjhContent).setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateTabState(R.id.buttom_btn_darkhorse);
                showFragment(2);
                dialog.dismiss();
            }
        }).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        customBuilder.create().show();
    }

    /**
     * The parameters are final so the anonymous click listener can capture them. They become the
     * same extras the K-line screen receives from onCreate.
     */
    private void showKLineDialog(Context context, String bjhTitle, String bjhContent, final String stkNo, final String stkName, final String rongP) {
        PayDialog.Builder customBuilder = new PayDialog.Builder(context);
        customBuilder.setTitle(bjhTitle);
        customBuilder.setMessage(bjhContent).setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent kline = new Intent();
                kline.setClass(MainFragmentActivity.this, KLineMainActivity.class);
                kline.putExtra("stock_no", stkNo);
                kline.putExtra("stock_name", stkName);
                kline.putExtra("rong", rongP);
                startActivity(kline);
                dialog.dismiss();
            }
        }).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        customBuilder.create().show();

    }

    /**
     * Here the stock number and name arrive as tagsNum and titleStr, because dispatchPush reuses
     * the "c" and "n" keys for tag pushes that have no "m" value.
     */
    private void showTagsDialog(Context context, String bjhTitle, String bjhContent, final String tagsNum, final String titleStr) {
        PayDialog.Builder customBuilder=new PayDialog.Builder(context);
        customBuilder.setTitle(bjhTitle);
        customBuilder.setMessage(bjhContent).setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent tag=new Intent();
                tag.setClass(MainFragmentActivity.this, StockTagsListViewActivity.class);
                tag.putExtra("tagsNum",tagsNum);
                tag.putExtra("titleStr",titleStr);
                startActivity(tag);
                dialog.dismiss();
            }
        }).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        customBuilder.create().show();

    }

    /**
     * Both buttons only dismiss the dialog; nothing is opened.
     */
    private void showSimpleDialog(Context context, String msgTitle, String msgContent) {
        //普通弹窗时，只需要显示信息页面，用户自己查看即可
        PayDialog.Builder customBuilder = new PayDialog.Builder(context);
        customBuilder.setTitle(msgTitle);
        customBuilder.setMessage(msgContent).setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        customBuilder.create().show();

    }

    /**
     * Same address rule as showNoticeDialog, with "1" meaning the announcement page, but the page
     * opens without asking.
     */
    private void openLink(String link) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        String finalUrl = link;
        //通知栏打开链接跳转到公告
        if ("1".equals(link)) {
            String loginUserNo = prefs.getString(AppConfig.getInstance().userNoKey, "-0");
            if ("-0".equals(loginUserNo)) {
                loginUserNo = prefs.getString(AppConfig.getInstance().guestNoKey, "-0");
            }
            finalUrl = AppConfig.getInstance().commonUrl + "Announcement/notice.html?user_no=" + loginUserNo;
        }
        intent.setData(Uri.parse(finalUrl));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Pairs updateTabState with showFragment, so the bar and the visible fragment stay in step.
     */
    private void showDarkHorseTab() {
        updateTabState(R.id.buttom_btn_darkhorse);
        showFragment(2);
    }

    /**
     * The "m" value is passed on as the "rong" extra that KLineMainActivity reads, matching the
     * other K-line launches in this class.
     */
    private void openKLine(String msgStockNo, String msgStockName, String msgPriority) {
        Intent intent = new Intent();
        intent.setClass(MainFragmentActivity.this, KLineMainActivity.class);
        intent.putExtra("stock_no", msgStockNo);
        intent.putExtra("stock_name", msgStockName);
        intent.putExtra("rong", msgPriority);
        startActivity(intent);
    }

    /**
     * Passes the stock number and name as tagsNum and titleStr, the same way as handlePushTarget
     * and showTagsDialog.
     */
    private void openTagsList(String msgStockNo, String msgStockName) {
        Intent intent = new Intent();
        intent.setClass(MainFragmentActivity.this, StockTagsListViewActivity.class);
        intent.putExtra("tagsNum", msgStockNo);
        intent.putExtra("titleStr", msgStockName);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this activity from AppSingleton.
        AppSingleton.getInstance().removeActivity(this);
        // The null check covers the case where onCreate never assigned the subscription.
        // Unsubscribing stops RxBus push events from calling into a destroyed activity.
        if (pushSubscription != null) {
            pushSubscription.unsubscribe();
        }
    }

}
