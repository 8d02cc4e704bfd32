/*
 * Shows a payment-method picker for the order type passed in the launching intent, then starts
 * payment when the user confirms. onCreate reads the order type, registers this activity for
 * events and wires every view through checkBinding, where stored sign flags decide which option
 * rows appear and what they show. Tapping an option row toggles selectedPayType. Tapping confirm
 * checks the stored transaction id for the order type and the paid flag set by onPayEvent, then
 * either calls an in-app pay helper or opens a server payment page, depending on the sign flag.
 * The registration made in onCreate is undone in onDestroy.
 */
package com.zalterix.recommendstock.UserInfo;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.zalterix.recommendstock.BaseClass.AppSingleton;
import com.zalterix.recommendstock.BaseClass.BaseActivity;
import com.zalterix.recommendstock.Bean.PayEvent;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.Tool.ImageLoader;
import com.zalterix.recommendstock.Tool.PayDialog;
import com.zalterix.recommendstock.Tool.Tools;
import com.zalterix.recommendstock.Tool.alipay.AlipayHelper;

import net.sourceforge.simcpux.WeChatInstallChecker;

public class PayOrderActivity extends BaseActivity{

    /**
     * Values selectedPayType moves among: NO_PAY_TYPE blocks confirm, ALIPAY_SELECTED marks a row
     * as toggled on, and ALIPAY_PAY_TYPE is what confirm stores before dispatching.
     */
    private static final int NO_PAY_TYPE = -1;
    private static final int FIRST_PAY_TYPE = 1;
    private static final int ALIPAY_SELECTED = 2;
    private static final int ALIPAY_PAY_TYPE = 4;
    private static final int WECHAT_PAY_TYPE = 5;

    /**
     * Sign-flag value that selects the in-app helper path; it is also passed as the default when
     * reading the flag, so a missing key takes that path too.
     */
    private static final String SIGN_ENABLED = "1";

    private String orderType;

    /**
     * Set only by onPayEvent and never reset here, so once true every later confirm in this
     * activity shows the already-purchased dialog.
     */
    private boolean paid = false;
    private int selectedPayType = NO_PAY_TYPE;

    private TextView titleText;
    private Button leftButton;
    private RelativeLayout alipayOrderLayout,wechatOrderLayout;
    private ImageView alipaySelectImage,alipayIcon;
    private TextView alipayText;
    private ImageView wechatSelectImage,wechatIcon;
    private TextView wechatText,confirmText;
    private ImageView typeBackgroundImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_order);
        // Registering here lets onPayEvent receive events for the whole life of the activity;
        // onDestroy makes the matching unregister call.
        AppSingleton.getInstance().register(this);
        // If the extra is missing this is null, and the switch on orderType in checkBinding then
        // throws a NullPointerException, since a Java switch on a null String does.
        orderType = getIntent().getStringExtra("pay_order_type");
        checkBinding();
    }

    private void checkBinding() {
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(orderType);
        leftButton = (Button) findViewById(R.id.title_btn_left);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        alipayOrderLayout = (RelativeLayout) findViewById(R.id.fyl_order_alipay);
        wechatOrderLayout = (RelativeLayout) findViewById(R.id.fyl_order_wechat);
        alipaySelectImage = (ImageView) findViewById(R.id.fy_leader_select_img_alipay);
        alipayIcon = (ImageView) findViewById(R.id.fy_leader_select_icon_alipay);
        alipayText = (TextView) findViewById(R.id.fy_leader_select_text_alipay);
        wechatSelectImage = (ImageView) findViewById(R.id.fy_leader_select_img_wechat);
        wechatIcon = (ImageView) findViewById(R.id.fy_leader_select_icon_wechat);
        wechatText = (TextView) findViewById(R.id.fy_leader_select_text_wechat);
        // Integer.parseInt throws NumberFormatException on a non-numeric stored value; the default
        // "0" keeps the row visible when the key is unset. Trace: "-1" hides alipayOrderLayout,
        // "0" shows it as laid out, "1" shows it with the icon and label swapped.
        if (Integer.parseInt(preferences.getString("wechatpay_sign", "0")) >= 0) {
            alipayOrderLayout.setVisibility(View.VISIBLE);
            if (1 == Integer.parseInt(preferences.getString("wechatpay_sign", "0"))) {
                ImageLoader.loadImageRes(alipayIcon, R.drawable.fy_leader_wechat_icon);
                alipayText.setText("微信支付");
            }
        } else {
            alipayOrderLayout.setVisibility(View.GONE);
        }
        // Same rule as above, but alipay_sign controls wechatOrderLayout: negative hides it, 0 or
        // more shows it, and exactly 1 swaps its icon and label.
        if (Integer.parseInt(preferences.getString("alipay_sign", "0")) >= 0) {
            wechatOrderLayout.setVisibility(View.VISIBLE);
            if (1 == Integer.parseInt(preferences.getString("alipay_sign", "0"))) {
                ImageLoader.loadImageRes(wechatIcon, R.drawable.fy_leader_alipay_icon);
                wechatText.setText("支付宝支付");
            }
        } else {
            wechatOrderLayout.setVisibility(View.GONE);
        }
        confirmText = (TextView) findViewById(R.id.fyl_order_confirm);
        typeBackgroundImage = (ImageView) findViewById(R.id.pay_order_type_bg);
        // Order types other than these three labels leave the background image as the layout
        // defines it.
        switch (orderType) {
            case "专业版":
                ImageLoader.loadImageRes(typeBackgroundImage, R.drawable.pro_bg);
                break;
            case "黑马会":
                ImageLoader.loadImageRes(typeBackgroundImage, R.drawable.darkhorse_bg);
                break;
            case "圈子":
                ImageLoader.loadImageRes(typeBackgroundImage, R.drawable.circle_bg);
                break;
        }
        // All three clickable views share one listener, which branches on the view id.
        alipayOrderLayout.setOnClickListener(optionClickListener);
        wechatOrderLayout.setOnClickListener(optionClickListener);
        confirmText.setOnClickListener(optionClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Subscribe
    public void onPayEvent(PayEvent event) {
        // Only the message "1" counts as a successful payment; any other message is ignored and
        // does not clear an earlier true.
        if ("1".equals(event.getMsg())) {
            paid = true;
        }
    }

    View.OnClickListener optionClickListener = new View.OnClickListener() {
        @SuppressLint("ResourceAsColor")
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fyl_order_alipay:
                case R.id.fyl_order_wechat:
                    // Either row toggles the same state. Trace: -1 goes to 2 and restyles as
                    // selected, 2 goes back to -1 and restyles as unselected. After a confirm the
                    // value is 4, so the next row tap sets 2 and applies the selected style again.
                    if (selectedPayType != ALIPAY_SELECTED) {
                        selectedPayType = ALIPAY_SELECTED;
                        selectAlipayOption();
                    } else {
                        selectedPayType = NO_PAY_TYPE;
                        deselectAlipayOption();
                    }
                    break;
                case R.id.fyl_order_confirm:
                    // Without a toggled-on row, confirm only shows a prompt and returns, leaving
                    // all state unchanged.
                    if (selectedPayType == NO_PAY_TYPE) {
                        Toast.makeText(PayOrderActivity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Confirm always overwrites the selection with ALIPAY_PAY_TYPE, so the
                    // dispatch switch below receives 4.
                    selectedPayType = ALIPAY_PAY_TYPE;
                    // Starts true so an unlisted order type counts as not yet bought; each listed
                    // type reads its own stored transaction id, where an empty string means no
                    // earlier purchase.
                    boolean testOrder = true;
                    switch (orderType) {
                        case "圈子":
                            testOrder = "".equals(preferences.getString("transaction_id_teacher", ""));
                            break;
                        case "黑马会":
                            testOrder = "".equals(preferences.getString("transaction_id_apns", ""));
                            break;
                        case "专业版":
                            testOrder = "".equals(preferences.getString("transaction_id", ""));
                            break;
                    }
                    // Payment proceeds only when no transaction id is stored for this order type
                    // and no success event has arrived while this activity was open.
                    if (testOrder && !paid) {
                        switch (selectedPayType) {
                            case ALIPAY_PAY_TYPE: // 支付宝支付
                                // An alipay_sign of "1" or a missing key uses the in-app helper,
                                // "0" opens the payment web page, and any other value does
                                // nothing.
                                if(SIGN_ENABLED.equals(preferences.getString("alipay_sign", SIGN_ENABLED))) {
                                    // The user number is preferred, then the guest number. "-" is
                                    // the default only for the guest lookup and is treated as
                                    // meaning that neither id is stored.
                                    String appId = preferences.getString(AppConfig.getInstance().userNoKey, "");
                                    if (appId.length() <= 0) {
                                        appId = preferences.getString(AppConfig.getInstance().guestNoKey, "-");
                                    }
                                    if (!"-".equals(appId)) {
                                        // The result of this call is not read here; paid changes
                                        // only through onPayEvent.
                                        AlipayHelper.getInstance().pay(PayOrderActivity.this, orderType, appId);
                                    } else {
                                        // With no usable id, the user gets a dialog whose single
                                        // button just dismisses it, and no payment starts.
                                        new PayDialog.Builder(PayOrderActivity.this)
                                                .setTitle("提示")
                                                .setMessage("抱歉，未找到该设备的ID。请重新登入后，进行支付。")
                                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                }).create().show();
                                    }
                                } else if ("0".equals(preferences.getString("alipay_sign", "1"))) {
                                    // The base address depends on the order type: "圈子" uses the
                                    // stored teachAddress, falling back to commonUrl plus
                                    // "circle.php", and every other type uses commonUrl plus
                                    // "zhifubao.php".
                                    StringBuffer sb = new StringBuffer();
                                    switch (orderType) {
                                        case "圈子":
                                            sb.append(preferences.getString("teachAddress", AppConfig.getInstance().commonUrl + "circle.php"));
                                            break;
                                        default:
                                            sb.append(AppConfig.getInstance().commonUrl + "zhifubao.php");
                                            break;
                                    }
                                    // Same user-then-guest order as above, but with an empty
                                    // default, so userNo is appended only when one of the two is
                                    // stored.
                                    String useNo = preferences.getString(AppConfig.getInstance().userNoKey, "");
                                    if (useNo.length() <= 0) {
                                        useNo = preferences.getString(AppConfig.getInstance().guestNoKey, "");
                                    }
                                    if (useNo.length() > 0) {
                                        sb.append("?userNo=").append(useNo);
                                    }
                                    // Example: base B and user number 42 give B +
                                    // "?userNo=42&udid=" followed by the device id from
                                    // Tools.getDeviceUniqueId.
                                    sb.append("&udid=").append(Tools.getDeviceUniqueId(PayOrderActivity.this));
                                    // An ACTION_VIEW intent hands the URL to whatever app handles
                                    // it; startActivity throws ActivityNotFoundException if no app
                                    // can.
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri
                                            .parse(sb.toString());
                                    intent.setData(content_url);
                                    startActivity(intent);
                                }
                                break;
                            // The WeChat branch first checks that WeChat is installed, then
                            // applies the same flag rule to wechatpay_sign, the same id fallback
                            // and the same URL scheme with "wechat.php".
                            case WECHAT_PAY_TYPE:
                                if (WeChatInstallChecker.getInstance().isNotInstalled(PayOrderActivity.this)) {
                                    new PayDialog.Builder(PayOrderActivity.this)
                                            .setTitle("提示")
                                            .setMessage("抱歉，该设备未安装微信。请安装后，进行支付或选取其他支付方式。")
                                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).create().show();
                                } else if(SIGN_ENABLED.equals(preferences.getString("wechatpay_sign", SIGN_ENABLED))) {
                                    String appId = preferences.getString(AppConfig.getInstance().userNoKey, "");
                                    if (appId.length() <= 0) {
                                        appId = preferences.getString(AppConfig.getInstance().guestNoKey, "-");
                                    }
                                    if (!"-".equals(appId)) {
                                        WeChatInstallChecker.getInstance().pay(PayOrderActivity.this, orderType, appId);
                                    } else {
                                        new PayDialog.Builder(PayOrderActivity.this)
                                                .setTitle("提示")
                                                .setMessage("抱歉，未找到该设备的ID。请重新登入后，进行支付。")
                                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                }).create().show();
                                    }
                                } else if ("0".equals(preferences.getString("wechatpay_sign", SIGN_ENABLED))) {
                                    StringBuffer sb = new StringBuffer();
                                    switch (orderType) {
                                        case "圈子":
                                            sb.append(preferences.getString("teachAddress", AppConfig.getInstance().commonUrl + "circle.php"));
                                            break;
                                        default:
                                            sb.append(AppConfig.getInstance().commonUrl + "wechat.php");
                                            break;
                                    }
                                    String useNo = preferences.getString(AppConfig.getInstance().userNoKey, "");
                                    if (useNo.length() <= 0) {
                                        useNo = preferences.getString(AppConfig.getInstance().guestNoKey, "");
                                    }
                                    if (useNo.length() > 0) {
                                        sb.append("?userNo=" + useNo);
                                    }
                                    sb.append("&udid=").append(Tools.getDeviceUniqueId(PayOrderActivity.this));
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri
                                            .parse(sb.toString());
                                    intent.setData(content_url);
                                    startActivity(intent);
                                }
                                break;
                        }
                    } else {
                        // Reached when a transaction id is stored for this order type or paid is
                        // true; the dialog's only button dismisses it.
                        new PayDialog.Builder(PayOrderActivity.this)
                                .setTitle("提示")
                                .setMessage("您已购买过本产品。请开启权限后,重新登入。")
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    }
                    break;
            }
        }
    };

    // 点击支付宝支付后的视图的改变
    @SuppressLint({"ResourceAsColor", "NewApi"})
    private void selectAlipayOption() {
        // Only the views belonging to wechatOrderLayout are restyled, whichever row was tapped;
        // the alipayOrderLayout views keep what checkBinding gave them.
        wechatOrderLayout.setBackground(getResources().getDrawable(R.drawable.shape_btn_blue_alipay));
        ImageLoader.loadImageRes(wechatSelectImage, R.drawable.fy_leader_alipay_selected);
        ImageLoader.loadImageRes(wechatIcon, R.drawable.fy_leader_alipay_icon_height);
        wechatText.setTextColor(getResources().getColor(R.color.color_blue_ailpay));
    }

    // 两次点击取消支付宝支付后的视图改变
    @SuppressLint({"ResourceAsColor", "NewApi"})
    private void deselectAlipayOption() {
        // Reverses each of the four changes made by selectAlipayOption, returning the row to its
        // gray, unselected drawables and text color.
        wechatOrderLayout.setBackground(getResources().getDrawable(R.drawable.shape_btn_gray_height));
        ImageLoader.loadImageRes(wechatSelectImage, R.drawable.fy_leader_unselect);
        ImageLoader.loadImageRes(wechatIcon, R.drawable.fy_leader_alipay_icon);
        wechatText.setTextColor(getResources().getColor(R.color.color_gray_hight));
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy keeps events from reaching the activity while it is
        // torn down.
        AppSingleton.getInstance().unregister(this);
        super.onDestroy();
    }

}
