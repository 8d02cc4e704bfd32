/*
 * Builds the account tab: onCreateView inflates one layout and caches its views in fields, and
 * refreshViews then sets visibility, enabled state, text and images from login state, purchase
 * flags, bindings and feature switches held in the inherited preferences. One shared click
 * listener sends each tap to another activity, a browser URL, an email intent, a logout, or a
 * purchase dialog. The logout clears preference keys through the inherited editor and sends a
 * local exit broadcast. showPayDialog picks a product by number and stores its title and
 * description in fields. Its button handlers read those fields and start Alipay, WeChat or a web
 * page. refreshViews and setListeners use the cached views, so they need onCreateView to have run
 * first.
 */
package com.zalterix.recommendstock.TabView;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.recommendstock.BaseClass.BaseFragment;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.TabView.MyDeviceListView.MyDeviceListActivity;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.Tool.ImageLoader;
import com.zalterix.recommendstock.Tool.PayDialog;
import com.zalterix.recommendstock.Tool.Tools;
import com.zalterix.recommendstock.Tool.alipay.AlipayHelper;
import com.zalterix.recommendstock.UserInfo.BindingSMSEmailActivity;
import com.zalterix.recommendstock.UserInfo.InstructionForUseActivity;
import com.zalterix.recommendstock.UserInfo.LoginActivity;
import com.zalterix.recommendstock.UserInfo.MyIndexActivity;
import com.zalterix.recommendstock.UserInfo.OtherBuyWayActivity;
import com.zalterix.recommendstock.UserInfo.RegisterActivity;
import com.zalterix.recommendstock.UserInfo.SettingActivity;
import com.zalterix.recommendstock.UserInfo.ShareCalorimeterActivity;
import com.zalterix.recommendstock.UserInfo.UploadHeadActivity;
import com.zalterix.recommendstock.UserInfo.VIPActivity;
import com.zalterix.recommendstock.app.MyApplication;
import net.sourceforge.simcpux.WeChatInstallChecker;

/**
 * The "我的" tab. Everything it shows is read from preferences. The page is redrawn by a
 * reload broadcast, by onStart(), and by onHiddenChanged() when the fragment is not hidden.
 */
public class MyInfoFragment extends BaseFragment {
    private RelativeLayout titleBar;//标题栏
    private Button titleLeftButton, titleRightButton;//左右按钮
    private TextView titleText;//标题
    private LinearLayout unloginLayout, loginedLayout;//未登录与登录布局
    private RelativeLayout buyLayout, explainLayout, equipmentLayout, taobaoLayout, shareLayout, pushLayout, feedbackLayout, testLayout, exitLayout, leverLayout, accountLayout, bindingLayout, myselfIndexLayout;//各种跳转布局
    private ImageView headUnloginImage, headLoginedImage, loginButton, registerButton, buyImage, explainImage, equipmentImage, taobaoImage, leverImage, accountImage, pushImage, feedbackImage, bindingImage, isBindingImage, shareImage, myselfIndexImage, proIcon, darkhouseIcon, circleIcon, exitImage;//各种图片
    private TextView proText, darkhouseText, circleText;//各种文字
    private TextView guestNoText, userNoText, userNameText, leverText, accountText, taobaoText, bindingDescText;//各种文字
    /**
     * Several of these icon fields are looked up with the same ids as the image fields above
     * (buyIcon and buyImage both use R.id.image_buy), so both names point at one view.
     */
    private ImageView buyIcon, explainIcon, newIcon, equipmentIcon, taobaoIcon, hotIcon, leverIcon, pushIcon, feedbackIcon, accountIcon, unlockIcon;
    /**
     * Set only by refreshViews, to the stored shop title or to 淘宝店铺 when that is empty. The taobao
     * click compares against that fallback to choose between the web page and OtherBuyWayActivity,
     * so a refresh must have run before the row is tapped.
     */
    private String taobaoTitle;//淘宝标题
    /**
     * Captured in onCreateView and used as the context for drawables, toasts, the clipboard
     * service and most startActivity calls in the listeners.
     */
    private Activity activity;
    /**
     * Holds the avatar URL read by the latest refresh; it only decides between loading that URL
     * and the bundled head icon.
     */
    private String userImageUrl;
    private LocalBroadcastManager broadcastManager;
    /**
     * Unlike the other refresh paths, this receiver redraws without calling setListeners. The
     * views are the same objects, so the listeners attached earlier stay in place.
     */
    private BroadcastReceiver reloadReceiver;

    // 延迟刷新界面
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 1 is handled. onStart() posts exactly that message 300 ms after its own
            // refresh, so the page is drawn twice and picks up preference changes written in
            // between.
            if (msg.what == 1) {
                MyInfoFragment.this.refreshViews();
                MyInfoFragment.this.setListeners();
            }
        }
    };

    // 注册刷新"我的"页面的本地广播
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onDestroy() unregisters this same reloadReceiver instance, so registration and removal must stay
        // paired.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter();
        // Only intents whose action equals AppConfig's reloadMyInfoAction reach the receiver
        // below.
        filter.addAction(AppConfig.getInstance().reloadMyInfoAction);

        reloadReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Reads the RELOAD_MYINFO string extra. Any other value, including a missing one,
                // leaves the page as it is.
                String receiveString = intent.getExtras().getString("RELOAD_MYINFO");
                if ("reload".equals(receiveString)) {
                    refreshViews();
                }
            }
        };
        broadcastManager.registerReceiver(reloadReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Stored before the lookups because the drawable helpers below and every later click
        // handler use this activity as their context.
        activity = getActivity();
        // attachToRoot is false, so the container adds the returned view itself when the fragment
        // is attached.
        View view = inflater.inflate(R.layout.fragment_my_info, container, false);

        // The three title views are searched inside the title bar rather than the whole tree.
        titleBar = (RelativeLayout) view.findViewById(R.id.title_bar);
        titleLeftButton = (Button) titleBar.findViewById(R.id.title_btn_left);
        titleRightButton = (Button) titleBar.findViewById(R.id.title_btn_right);
        titleText = (TextView) titleBar.findViewById(R.id.title_text);

        unloginLayout = (LinearLayout) view.findViewById(R.id.linearlayout_unlogin);
        loginedLayout = (LinearLayout) view.findViewById(R.id.linearlayout_logined);

        buyLayout = (RelativeLayout) view.findViewById(R.id.relativelayout_buy);
        explainLayout = (RelativeLayout) view.findViewById(R.id.relativelayout_explain);
        equipmentLayout = (RelativeLayout) view.findViewById(R.id.relativelayout_equipment);
        taobaoLayout = (RelativeLayout) view.findViewById(R.id.relativelayout_taobao);
        shareLayout = (RelativeLayout) view.findViewById(R.id.relativelayout_share);
        pushLayout = (RelativeLayout) view.findViewById(R.id.relativelayout_push);
        feedbackLayout = (RelativeLayout) view.findViewById(R.id.relativelayout_fankui);
        testLayout = (RelativeLayout) view.findViewById(R.id.re_test);
        exitLayout = (RelativeLayout) view.findViewById(R.id.relativelayout_exit);
        leverLayout = (RelativeLayout) view.findViewById(R.id.relativelayout_lever);
        accountLayout = (RelativeLayout) view.findViewById(R.id.relativelayout_account);
        bindingLayout = (RelativeLayout) view.findViewById(R.id.relativelayout_binding);
        myselfIndexLayout = (RelativeLayout) view.findViewById(R.id.relativelayout_myself_index);
        // Hidden on each inflate. refreshViews never changes its visibility.
        myselfIndexLayout.setVisibility(View.GONE);

        headUnloginImage = (ImageView) view.findViewById(R.id.image_head_unlogin);
        headLoginedImage = (ImageView) view.findViewById(R.id.image_head_logined);
        loginButton = (ImageView) view.findViewById(R.id.myinfo_btn_unlogin);
        registerButton = (ImageView) view.findViewById(R.id.myinfo_btn_unregister);
        buyImage = (ImageView) view.findViewById(R.id.image_buy);
        explainImage = (ImageView) view.findViewById(R.id.image_explain);
        equipmentImage = (ImageView) view.findViewById(R.id.image_equipment);
        taobaoImage = (ImageView) view.findViewById(R.id.image_taobao);
        leverImage = (ImageView) view.findViewById(R.id.image_lever);
        accountImage = (ImageView) view.findViewById(R.id.image_account);
        pushImage = (ImageView) view.findViewById(R.id.image_push);
        feedbackImage = (ImageView) view.findViewById(R.id.image_fankui);
        exitImage = (ImageView) view.findViewById(R.id.image_exit);
        bindingImage = (ImageView) view.findViewById(R.id.image_binding);
        isBindingImage = (ImageView) view.findViewById(R.id.image_is_binding);
        shareImage = (ImageView) view.findViewById(R.id.image_share);
        myselfIndexImage = (ImageView) view.findViewById(R.id.image_myself_index);

        // Static row icons are set once per inflated view through Tools.loadBitmapDrawable;
        // refreshViews does not touch them.
        buyImage.setImageDrawable(Tools.loadBitmapDrawable(activity, R.drawable.image_my_goumai));
        explainImage.setImageDrawable(Tools.loadBitmapDrawable(activity, R.drawable.image_my_shuoming));
        equipmentImage.setImageDrawable(Tools.loadBitmapDrawable(activity, R.drawable.image_my_shebei));
        taobaoImage.setImageDrawable(Tools.loadBitmapDrawable(activity, R.drawable.buy_zhifubao));
        leverImage.setImageDrawable(Tools.loadBitmapDrawable(activity, R.drawable.image_my_lever));
        accountImage.setImageDrawable(Tools.loadBitmapDrawable(activity, R.drawable.image_my_account));
        pushImage.setImageDrawable(Tools.loadBitmapDrawable(activity, R.drawable.image_my_tuisong));
        feedbackImage.setImageDrawable(Tools.loadBitmapDrawable(activity, R.drawable.image_my_fankui));
        exitImage.setImageDrawable(Tools.loadBitmapDrawable(activity, R.drawable.image_myinfo_exit));
        bindingImage.setImageDrawable(Tools.loadBitmapDrawable(activity, R.drawable.binding_icon));
        shareImage.setImageDrawable(Tools.loadBitmapDrawable(activity, R.drawable.fenxiang));
        myselfIndexImage.setImageDrawable(Tools.loadBitmapDrawable(activity, R.drawable.myself_index));

        guestNoText = (TextView) view.findViewById(R.id.myinfo_userno_unlogin);
        userNoText = (TextView) view.findViewById(R.id.myinfo_userno_logined);
        userNameText = (TextView) view.findViewById(R.id.myinfo_username_logined);
        leverText = (TextView) view.findViewById(R.id.text_lever);
        accountText = (TextView) view.findViewById(R.id.text_account);
        taobaoText = (TextView) view.findViewById(R.id.text_taobao);

        proIcon = (ImageView) view.findViewById(R.id.image_PRO_icon);
        darkhouseIcon = (ImageView) view.findViewById(R.id.image_darkhouse_icon);
        circleIcon = (ImageView) view.findViewById(R.id.image_circle_icon);
        proText = (TextView) view.findViewById(R.id.textview_PRO);
        darkhouseText = (TextView) view.findViewById(R.id.textview_darkhouse);
        circleText = (TextView) view.findViewById(R.id.textview_circle);
        // This lookup and several below reuse ids resolved above. Each such view gets the same
        // resource twice: first as a bitmap drawable, then through ImageLoader.
        buyIcon = (ImageView) view.findViewById(R.id.image_buy);
        ImageLoader.loadImageRes(buyIcon, R.drawable.image_my_goumai);
        explainIcon = (ImageView) view.findViewById(R.id.image_explain);
        ImageLoader.loadImageRes(explainIcon, R.drawable.image_my_shuoming);
        newIcon = (ImageView) view.findViewById(R.id.image_my_new);
        // Its visibility is decided later by refreshViews from the version flag.
        ImageLoader.loadImageRes(newIcon, R.drawable.image_my_new);
        equipmentIcon = (ImageView) view.findViewById(R.id.image_equipment);
        ImageLoader.loadImageRes(equipmentIcon, R.drawable.image_my_shebei);
        taobaoIcon = (ImageView) view.findViewById(R.id.image_taobao);
        ImageLoader.loadImageRes(taobaoIcon, R.drawable.buy_zhifubao);
        hotIcon = (ImageView) view.findViewById(R.id.image_hot);
        ImageLoader.loadImageRes(hotIcon, R.drawable.hot);
        leverIcon = (ImageView) view.findViewById(R.id.image_lever);
        ImageLoader.loadImageRes(leverIcon, R.drawable.image_my_lever);
        accountIcon = (ImageView) view.findViewById(R.id.image_account);
        ImageLoader.loadImageRes(accountIcon, R.drawable.image_my_account);
        pushIcon = (ImageView) view.findViewById(R.id.image_push);
        ImageLoader.loadImageRes(pushIcon, R.drawable.image_my_tuisong);
        feedbackIcon = (ImageView) view.findViewById(R.id.image_fankui);
        ImageLoader.loadImageRes(feedbackIcon, R.drawable.image_my_fankui);
        unlockIcon = (ImageView) view.findViewById(R.id.image_isunlock);
        // unlock is also the image refreshViews picks when the share flag is false, so a fresh
        // view matches that case until the first refresh.
        ImageLoader.loadImageRes(unlockIcon, R.drawable.unlock);
        // Shown by refreshViews only while neither phone nor email is bound.
        bindingDescText = (TextView) view.findViewById(R.id.text_binding_des);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Draws from preferences and attaches listeners as soon as the fragment starts. The
        // delayed message below then repeats both.
        refreshViews();
        setListeners();
        // 1 is the only message code the handler acts on, and 300 is the delay in milliseconds.
        refreshHandler.sendEmptyMessageDelayed(1, 300);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When tabs are switched with hide and show instead of replace, onStart does not run
        // again, so this branch is what redraws the page each time the tab is shown.
        if(!hidden){
            refreshViews();
            setListeners();
        }
    }

    /**
     * Rebuilds the page's state from preferences and writes nothing back. It runs on every
     * refresh path, so it must not depend on call order.
     */
    private void refreshViews() {
        // Either binding counts. If the phone or the email flag is true, the bound image appears
        // and the hint is removed. Only when both are false or missing does the hint show.
        if(preferences.getBoolean("isBindingPhone", false)||preferences.getBoolean("isBindingEmail", false)){
            isBindingImage.setImageDrawable(Tools.loadBitmapDrawable(activity, R.drawable.bindinged));
            bindingDescText.setVisibility(View.GONE);
        }else {
            isBindingImage.setImageDrawable(Tools.loadBitmapDrawable(activity, R.drawable.unbinding));
            bindingDescText.setVisibility(View.VISIBLE);
        }


        // Each product row follows one pattern. A bought flag shows the highlighted image and the
        // label, and disables the icon so a tap does not reach the click listener. Otherwise the
        // row shows the normal image and an enabled icon, and the label is hidden but keeps its
        // space.
        if (preferences.getBoolean("isbuystate", false)) {
            ImageLoader.loadImageRes(proIcon, R.drawable.image_pad_pro_high);
            proText.setVisibility(View.VISIBLE);
            proIcon.setEnabled(false);
        } else {
            ImageLoader.loadImageRes(proIcon, R.drawable.image_pad_pro_normal);
            proText.setVisibility(View.INVISIBLE);
            proIcon.setEnabled(true);
        }

        if (preferences.getBoolean("isBuyAPNS_EXCLUSIVE", false)) {
            ImageLoader.loadImageRes(darkhouseIcon, R.drawable.image_pad_darkhouse_high);
            darkhouseText.setVisibility(View.VISIBLE);
            darkhouseIcon.setEnabled(false);
        } else {
            ImageLoader.loadImageRes(darkhouseIcon, R.drawable.image_pad_darkhouse_normal);
            darkhouseText.setVisibility(View.INVISIBLE);
            darkhouseIcon.setEnabled(true);
        }

        if (preferences.getBoolean("buy_teacher_state", false)) {
            ImageLoader.loadImageRes(circleIcon, R.drawable.image_pad_circle_high);
            circleText.setVisibility(View.VISIBLE);
            circleIcon.setEnabled(false);
        } else {
            ImageLoader.loadImageRes(circleIcon, R.drawable.image_pad_circle_normal);
            circleText.setVisibility(View.INVISIBLE);
            circleIcon.setEnabled(true);
        }

        // The title is fixed text and is reset on every refresh.
        titleText.setText("我的");

        // A missing key and an empty stored title both fall back to 淘宝店铺. For example, a stored ""
        // has length 0, takes the fallback, and the click handler then treats the row as the
        // web-page case.
        taobaoTitle = preferences.getString("taobao_title_text", "");
        if (taobaoTitle.length() <= 0) {
            taobaoTitle = "淘宝店铺";
        }

        // Each sign flag below controls one row. False or missing uses GONE, so the row takes no
        // space. Text rows show ---- when their text key is missing.
        if (preferences.getBoolean("taoSign", false)) {
            taobaoLayout.setVisibility(View.VISIBLE);
            taobaoText.setText(taobaoTitle);
        } else {
            taobaoLayout.setVisibility(View.GONE);
        }
        if (preferences.getBoolean("leverSign", false)) {
            leverLayout.setVisibility(View.VISIBLE);
            leverText.setText(preferences.getString("leverText", "----"));
        } else {
            leverLayout.setVisibility(View.GONE);
        }

        if (preferences.getBoolean("energySign", false)) {
            shareLayout.setVisibility(View.VISIBLE);
        } else {
            shareLayout.setVisibility(View.GONE);
        }

        if (preferences.getBoolean("accountSign", false)) {
            accountLayout.setVisibility(View.VISIBLE);
            accountText.setText(preferences.getString("accountText", "----"));
        } else {
            accountLayout.setVisibility(View.GONE);
        }

        // A non-empty user number is the only login test. Any characters bring up the logged-in
        // block, the exit row and the binding row; an empty or missing value shows the guest block
        // instead.
        if (preferences.getString(AppConfig.getInstance().userNoKey, "").length() > 0) {
            unloginLayout.setVisibility(View.GONE);
            loginedLayout.setVisibility(View.VISIBLE);
            exitLayout.setVisibility(View.VISIBLE);
            bindingLayout.setVisibility(View.VISIBLE);
            userNameText.setText(preferences.getString("userName", ""));
            // The label is ID: followed by the stored user number; for example, number 1234 shows
            // ID:1234.
            userNoText.setText("ID:" + preferences.getString(AppConfig.getInstance().userNoKey, "ID:"));
            userImageUrl = preferences.getString("userImageUrl", "");
            // An empty avatar URL uses the bundled head icon instead of passing an empty string to
            // ImageLoader.
            if (userImageUrl.length() > 0) {
                ImageLoader.loadImageUrl(headLoginedImage, preferences.getString("userImageUrl", ""));
            } else {
                ImageLoader.loadImageRes(headLoginedImage, R.drawable.head_icon);

            }
        } else {
            unloginLayout.setVisibility(View.VISIBLE);
            loginedLayout.setVisibility(View.GONE);
            // Unlike the other logged-out rows, the exit row uses INVISIBLE, so it still takes its
            // space in the layout while hidden.
            exitLayout.setVisibility(View.INVISIBLE);
            bindingLayout.setVisibility(View.GONE);
            // Guests see their guest number; for example, stored guest number 5678 gives 游客
            // ID:5678.
            guestNoText.setText("游客 ID:" + preferences.getString(AppConfig.getInstance().guestNoKey, "ID:"));
        }

        // The preference key is AppConfig's version value itself. The instructions click sets it
        // to true, which hides the new badge from the next refresh on.
        if (preferences.getBoolean(AppConfig.getInstance().version, false)) {
            newIcon.setVisibility(View.GONE);
        } else {
            newIcon.setVisibility(View.VISIBLE);
        }

        // A true unlock flag shows the locked image, and the share click handler then skips
        // opening the share page.
        if (preferences.getBoolean("share_calorimeter_unlock", false)) {
            ImageLoader.loadImageRes(unlockIcon, R.drawable.locked);
        } else {
            ImageLoader.loadImageRes(unlockIcon, R.drawable.unlock);
        }
    }


    /**
     * Attaches the one shared listener to every tappable view except the my-index row.
     * setOnClickListener replaces any earlier listener, so the repeated calls from onStart, the
     * handler and onHiddenChanged leave one listener per view.
     */
    private void setListeners() {
        loginButton.setOnClickListener(clickListener);
        registerButton.setOnClickListener(clickListener);
        explainLayout.setOnClickListener(clickListener);
        equipmentLayout.setOnClickListener(clickListener);
        taobaoLayout.setOnClickListener(clickListener);
        buyLayout.setOnClickListener(clickListener);
        pushLayout.setOnClickListener(clickListener);
        headLoginedImage.setOnClickListener(clickListener);
        exitLayout.setOnClickListener(clickListener);
        feedbackLayout.setOnClickListener(clickListener);
        testLayout.setOnClickListener(clickListener);
        leverLayout.setOnClickListener(clickListener);
        accountLayout.setOnClickListener(clickListener);
        bindingLayout.setOnClickListener(clickListener);
        shareLayout.setOnClickListener(clickListener);
        proIcon.setOnClickListener(clickListener);
        darkhouseIcon.setOnClickListener(clickListener);
        circleIcon.setOnClickListener(clickListener);
    }

    /**
     * Set by showPayDialog before it builds a dialog. The product 1 and 2 button handlers read
     * productTitle when pressed rather than copying it.
     */
    private String productTitle;
    private String productDescription;


    /**
     * One listener serves every row. It switches on the tapped view's id, and only the branch that
     * needs it fills the empty Intent created first.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();

            switch (v.getId()) {
                case R.id.re_test:
                    // Copies MyApplication.channel to the clipboard as plain text under the label
                    // Label, then confirms with a short toast.
                    ClipboardManager cmb = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(ClipData.newPlainText("Label", MyApplication.channel));
                    Toast.makeText(activity, "已复制,请发送推送id给官方人员", Toast.LENGTH_SHORT).show();
                    break;

                case R.id.myinfo_btn_unlogin://登录
                    intent.setClass(activity, LoginActivity.class);
                    activity.startActivity(intent);
                    break;
                case R.id.relativelayout_share://分享
                    // The share page opens only while the unlock flag is false or missing; once it
                    // is true, the tap does nothing.
                    if (!preferences.getBoolean("share_calorimeter_unlock", false)) {
                        intent.setClass(activity, ShareCalorimeterActivity.class);
                        activity.startActivity(intent);
                    }

                    break;
                case R.id.myinfo_btn_unregister://注册
                    Log.i("123", "123");
                    intent.setClass(activity, RegisterActivity.class);
                    activity.startActivity(intent);
                    break;
                case R.id.relativelayout_buy://购买Vip
                    intent.setClass(activity, VIPActivity.class);
                    activity.startActivity(intent);
                    break;
                case R.id.relativelayout_equipment://设备列表
                    intent.putExtra("titleStr", "我的设备");
                    intent.setClass(activity, MyDeviceListActivity.class);
                    activity.startActivity(intent);

                    break;
                case R.id.relativelayout_myself_index://我的指标
                    intent.putExtra("titleStr", "我的指标");
                    intent.setClass(activity, MyIndexActivity.class);
                    activity.startActivity(intent);
                    break;
                case R.id.relativelayout_taobao://淘宝
                    // Depends on the title computed in refreshViews. The fallback 淘宝店铺 opens
                    // taobao.php under AppConfig's commonUrl with a VIEW intent; any custom title
                    // opens OtherBuyWayActivity.
                    if (taobaoTitle.equals("淘宝店铺")) {
                        intent.setAction("android.intent.action.VIEW");
                        intent.setData(Uri.parse(AppConfig.getInstance().commonUrl + "taobao.php"));
                        activity.startActivity(intent);
                    } else {
                        intent.setClass(activity, OtherBuyWayActivity.class);
                        activity.startActivity(intent);
                    }

                    break;
                case R.id.relativelayout_push://推送
                    intent.setClass(activity, SettingActivity.class);
                    activity.startActivity(intent);
                    break;
                case R.id.relativelayout_lever://杠杆比例
                    // Opens leverage.php under the common URL with a VIEW intent, which the system
                    // hands to an app that can show it, such as a browser.
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(AppConfig.getInstance().commonUrl + "leverage.php"));
                    activity.startActivity(intent);
                    break;
                case R.id.relativelayout_fankui://反馈
                    // email_sign defaults to true, so with nothing stored the tap starts a mailto
                    // intent. A stored false shows a dialog with the address instead. An empty
                    // address gives the URI mailto: with no recipient.
                    if (preferences.getBoolean("email_sign", true)) {
                        // ACTION_SENDTO with a mailto URI is answered by email apps. Subject and
                        // body are passed as empty strings.
                        Intent data = new Intent(Intent.ACTION_SENDTO);
                        data.setData(Uri.parse("mailto:" + preferences.getString("email_address", "")));
                        data.putExtra(Intent.EXTRA_SUBJECT, "");
                        data.putExtra(Intent.EXTRA_TEXT, "");
                        activity.startActivity(data);
                    } else {
                        PayDialog.Builder customBuilder = new PayDialog.Builder(
                                activity);
                        customBuilder
                                .setTitle("提示")
                                .setMessage(
                                        "请直接发送邮件至 " + preferences.getString("email_address", ""))
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                dialog.dismiss();
                                            }
                                        });
                        customBuilder.create().show();
                    }
                    break;
                case R.id.relativelayout_exit://退出
                    // Logout clears the user number, which refreshViews uses as its login test. It
                    // also clears the avatar URL and the three transaction ids that showPayDialog
                    // checks. The guest number and the purchase flags are kept.
                    editor.putString(AppConfig.getInstance().userNoKey, "");
                    editor.putString("userImageUrl", "");
                    editor.putString("transaction_id_apns", "");
                    editor.putString("transaction_id_teacher", "");
                    editor.putString("transaction_id", "");
                    // commit writes synchronously, so the cleared values are stored before the
                    // exit broadcast goes out.
                    editor.commit();
                    Toast.makeText(activity, "退出登录成功", Toast.LENGTH_LONG).show();
                    // This fragment does not redraw here. Its view changes only when a reload
                    // broadcast, onStart() or onHiddenChanged(false) leads to refreshViews.
                    Intent intent2 = new Intent(AppConfig.getInstance().exitAction);
                    Bundle mBundle = new Bundle();
                    // Receivers of exitAction find the value request under the EXIT key in the
                    // extras.
                    mBundle.putString("EXIT", "request");
                    intent2.putExtras(mBundle);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent2);
                    break;
                case R.id.relativelayout_binding://绑定手机号邮箱
                    intent.setClass(activity, BindingSMSEmailActivity.class);
                    activity.startActivity(intent);
                    break;
                case R.id.relativelayout_explain://使用说明
                    // Marking the version key true here is what hides the new badge on the next
                    // refresh.
                    editor.putBoolean(AppConfig.getInstance().version, true);
                    editor.commit();
                    StringBuffer sb = new StringBuffer();
                    // Builds instructions/main.html on the common URL and adds userNo, using the
                    // user number first and the guest number when that is empty. With neither, the
                    // URL has no query. For example, user number 42 gives main.html?userNo=42.
                    sb.append(AppConfig.getInstance().commonUrl + "instructions/main.html");
                    String userNo = preferences.getString(AppConfig.getInstance().userNoKey, "");
                    if (userNo.length() <= 0) {
                        userNo = preferences.getString(AppConfig.getInstance().guestNoKey, "");
                    }
                    if (userNo.length() > 0) {
                        sb.append("?userNo=" + userNo);
                    }
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(sb.toString()));
                    // Launched through the fragment's startActivity rather than the activity's, as
                    // the other rows do; the VIEW intent is the same either way.
                    startActivity(intent);

                    break;
                case R.id.relativelayout_account://帐户
                    intent.setClass(activity, InstructionForUseActivity.class);
                    intent.putExtra("type", "account");
                    activity.startActivity(intent);
                    break;
                case R.id.image_head_logined://头像
                    intent.setClass(activity, UploadHeadActivity.class);
                    activity.startActivity(intent);
                    break;
                case R.id.image_PRO_icon://专业版
                    // The number selects the product inside showPayDialog. 1 checks transaction_id
                    // and the pro description, 2 checks transaction_id_apns and the apns
                    // description, and 3 checks transaction_id_teacher and the teach texts.
                    showPayDialog(1);
                    break;
                case R.id.image_darkhouse_icon://黑马会
                    showPayDialog(2);
                    break;
                case R.id.image_circle_icon://圈子
                    showPayDialog(3);
                    break;
            }
        }
    };

    /**
     * Checks the stored transaction id for the product. If a purchase is recorded, it shows only a
     * notice. If not, it shows a dialog with Alipay, WeChat and cancel buttons. Product 3 uses its
     * own pages and the fixed order name 圈子; products 1 and 2 share generic pages and pass
     * productTitle.
     */
    public void showPayDialog(int i) {
        // flag is true when the product's transaction id is empty or missing, which means no
        // purchase is recorded. Any number other than 1 to 3 also gives true.
        boolean flag;
        switch (i) {
            case 1:
                flag = "".equals(preferences.getString("transaction_id", ""));
                break;
            case 2:
                flag = "".equals(preferences.getString("transaction_id_apns", ""));
                break;
            case 3:
                flag = "".equals(preferences.getString("transaction_id_teacher", ""));
                break;
            default:
                flag = true;
                break;
        }
        // A non-empty transaction id ends here with a notice and no payment buttons; for example,
        // i = 2 with transaction_id_apns set shows only this dialog.
        if (!flag) {
            new PayDialog.Builder(getActivity()).setTitle("提示")
                    .setMessage("您已购买过本产品。请开启权限后,重新登入。")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    }).create().show();
            return;
        }


        // Fills the fields the dialog reads. With any other i, neither field changes, so the
        // previous values stay and the else branch below shows them.
        if (i == 1) {
            this.productTitle = "专业版";
            this.productDescription = preferences.getString("product_describe_pro", "");
        } else if (i == 2) {
            this.productTitle = "黑马会";
            this.productDescription = preferences.getString("product_describe_apns", "");
        } else if (i == 3) {
            // teachText defaults to 在线代盘 and teachDescription to an empty string.
            this.productTitle = preferences.getString("teachText", "在线代盘");
            this.productDescription = preferences.getString("teachDescription", "");
        }

        if (i == 3) {
            new PayDialog.Builder(getActivity())
                    .setTitle(this.productTitle)
                    .setMessage(this.productDescription)
                    .setAlipayButton("支付宝支付（立减10元）",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // alipay_sign defaults to 1, so with nothing stored the in-app
                                    // Alipay flow runs. A stored 0 opens a web page, and any other
                                    // value does nothing.
                                    if ("1".equals(preferences.getString("alipay_sign", "1"))) {
                                        String userNo = preferences.getString(AppConfig.getInstance().userNoKey, "");
                                        if (userNo.length() <= 0) {
                                            userNo = preferences.getString(AppConfig.getInstance().guestNoKey, "");
                                        }
                                        // The order name is fixed to 圈子 here instead of
                                        // productTitle. The payer is the user number, or the guest
                                        // number when no user number is stored.
                                        AlipayHelper.getInstance().pay(getActivity(), "圈子", userNo);
                                    } else if ("0".equals(preferences.getString("alipay_sign", "1"))) {
                                        StringBuffer sb = new StringBuffer();
                                        // A stored teachAddress replaces the default circle.php
                                        // page. The user number and the device id from
                                        // Tools.getDeviceUniqueId follow as parameters; for
                                        // example, userNo 42 gives the page, then ?userNo=42&udid=
                                        // and the id.
                                        sb.append(preferences.getString("teachAddress", AppConfig.getInstance().commonUrl + "circle.php"));
                                        String userNo = preferences.getString(AppConfig.getInstance().userNoKey, "");
                                        if (userNo.length() <= 0) {
                                            userNo = preferences.getString(AppConfig.getInstance().guestNoKey, "");
                                        }
                                        if (userNo.length() > 0) {
                                            sb.append("?userNo=" + userNo);
                                        }
                                        sb.append("&udid=").append(Tools.getDeviceUniqueId(getActivity()));

                                        Intent intent = new Intent();
                                        intent.setAction("android.intent.action.VIEW");
                                        intent.setData(Uri.parse(sb.toString()));
                                        startActivity(intent);
                                    }

                                }
                            }).setWeChatButton("微信支付（立减10元）", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Checks for WeChat before anything else. Without it, a notice dialog
                            // appears and no payment starts.
                            if (WeChatInstallChecker.getInstance().isNotInstalled(getActivity())) {
                                new PayDialog.Builder(getActivity()).setTitle("提示")
                                        .setMessage("抱歉，该设备未安装微信。请安装后，进行支付或选取其他支付方式。")
                                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();

                                            }
                                        }).create().show();
                                return;
                            } else {
                                // Same choice as the Alipay button, driven by wechatpay_sign. 1 or
                                // missing pays in-app through WeChatInstallChecker, 0 opens the
                                // teach page in a browser, and any other value does nothing.
                                if ("1".equals(preferences.getString("wechatpay_sign", "1"))) {
                                    String userNo = preferences.getString(AppConfig.getInstance().userNoKey, "");
                                    if (userNo.length() <= 0) {
                                        userNo = preferences.getString(AppConfig.getInstance().guestNoKey, "");
                                    }
                                    WeChatInstallChecker.getInstance().pay(getActivity(), "圈子", userNo);
                                } else if ("0".equals(preferences.getString("wechatpay_sign", "1"))) {
                                    StringBuffer sb = new StringBuffer();
                                    sb.append(preferences.getString("teachAddress", AppConfig.getInstance().commonUrl + "circle.php"));
                                    String userNo = preferences.getString(AppConfig.getInstance().userNoKey, "");
                                    if (userNo.length() <= 0) {
                                        userNo = preferences.getString(AppConfig.getInstance().guestNoKey, "");
                                    }
                                    if (userNo.length() > 0) {
                                        sb.append("?userNo=" + userNo);
                                    }
                                    sb.append("&udid=").append(Tools.getDeviceUniqueId(getActivity()));

                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    intent.setData(Uri.parse(sb.toString()));
                                    startActivity(intent);


                                }

                            }

                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    }).create().show();

        } else {
            new PayDialog.Builder(getActivity())
                    .setTitle(this.productTitle)
                    .setMessage(this.productDescription)
                    .setAlipayButton("支付宝支付（立减10元）",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Here any value other than 1 takes the web route, whereas the
                                    // circle dialog needs exactly 0 for its web route.
                                    if ("1".equals(preferences.getString("alipay_sign", "1"))) {
                                        String userNo = preferences.getString(AppConfig.getInstance().userNoKey, "");
                                        if (userNo.length() <= 0) {
                                            userNo = preferences.getString(AppConfig.getInstance().guestNoKey, "");
                                        }
                                        // productTitle is read when the button is pressed, so it
                                        // names the product from the latest showPayDialog call.
                                        AlipayHelper.getInstance().pay(getActivity(), MyInfoFragment.this.productTitle, userNo);
                                    } else {
                                        StringBuffer sb = new StringBuffer();
                                        // The web route for products 1 and 2 is zhifubao.php on
                                        // the common URL, with the same userNo and udid parameters
                                        // as the circle page.
                                        sb.append(AppConfig.getInstance().commonUrl + "zhifubao.php");
                                        String userNo = preferences.getString(AppConfig.getInstance().userNoKey, "");
                                        if (userNo.length() <= 0) {
                                            userNo = preferences.getString(AppConfig.getInstance().guestNoKey, "");
                                        }
                                        if (userNo.length() > 0) {
                                            sb.append("?userNo=");
                                            sb.append(userNo);
                                        }
                                        sb.append("&udid=").append(Tools.getDeviceUniqueId(getActivity()));
                                        Intent intent = new Intent();
                                        intent.setAction("android.intent.action.VIEW");
                                        intent.setData(Uri.parse(sb.toString()));
                                        startActivity(intent);
                                    }

                                }
                            }).setWeChatButton("微信支付（立减10元）", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Same WeChat presence check as in the circle dialog; a missing app
                            // ends with a notice.
                            if (WeChatInstallChecker.getInstance().isNotInstalled(getActivity())) {
                                new PayDialog.Builder(getActivity()).setTitle("提示")
                                        .setMessage("抱歉，该设备未安装微信。请安装后，进行支付或选取其他支付方式。")
                                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();

                                            }
                                        }).create().show();
                                return;
                            } else {
                                // 1 or missing pays in-app and passes productTitle, 0 opens
                                // wechat.php with the userNo and udid parameters, and any other
                                // value does nothing.
                                if ("1".equals(preferences.getString("wechatpay_sign", "1"))) {
                                    String userNo = preferences.getString(AppConfig.getInstance().userNoKey, "");
                                    if (userNo.length() <= 0) {
                                        userNo = preferences.getString(AppConfig.getInstance().guestNoKey, "");
                                    }
                                    WeChatInstallChecker.getInstance().pay(getActivity(), MyInfoFragment.this.productTitle, userNo);
                                } else if ("0".equals(preferences.getString("wechatpay_sign", "1"))) {
                                    StringBuffer sb = new StringBuffer();
                                    sb.append(AppConfig.getInstance().commonUrl + "wechat.php");
                                    String userNo = preferences.getString(AppConfig.getInstance().userNoKey, "");
                                    if (userNo.length() <= 0) {
                                        userNo = preferences.getString(AppConfig.getInstance().guestNoKey, "");
                                    }
                                    if (userNo.length() > 0) {
                                        sb.append("?userNo=" + userNo);
                                    }
                                    sb.append("&udid=").append(Tools.getDeviceUniqueId(getActivity()));
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    intent.setData(Uri.parse(sb.toString()));
                                    startActivity(intent);
                                }

                            }

                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    }).create().show();
        }
    }

    // 注销刷新广播
    @Override
    public void onDestroy() {
        // Removes the receiver registered in onCreate(); broadcastManager is the instance stored there.
        super.onDestroy();
        broadcastManager.unregisterReceiver(reloadReceiver);
    }

}
