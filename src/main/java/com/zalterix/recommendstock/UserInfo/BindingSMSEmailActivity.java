/*
 * Lets the user bind a phone number through SMS codes and an email address through a server-sent
 * mail, and shows each binding's state as a row that can expand. onCreate registers the SMS SDK
 * callback, finds the views, asks the server for the current binding status and then wires the
 * clicks. Phone binding goes: send a code, count down, submit the code, then on the SDK's success
 * callback call bindPhone; email binding posts the address once and reports the server's sign.
 * Button labels double as state: the send actions only run while their label holds the idle text,
 * and countdown is shared by the click listener and countdownHandler.
 */
package com.zalterix.recommendstock.UserInfo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.zalterix.recommendstock.BaseClass.BaseActivity;
import com.zalterix.recommendstock.Bean.BindingBean;
import com.zalterix.recommendstock.Bean.IsBindingedBean;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.Tool.ImageLoader;
import com.zalterix.recommendstock.Tool.Tools;
import com.zalterix.recommendstock.network.ApiClient;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class BindingSMSEmailActivity extends BaseActivity {
    private LinearLayout linearLayoutSms, linearLayoutEmail, linearLayoutOther;//下拉的布局
    private RelativeLayout smsLayout, emailLayout, titleBar;//点击的父布局
    private TextView bindingPhoneView, sendSmsButton;//绑定手机的文本内容、发送验证码
    private EditText smsPhoneEdit, smsCodeEdit, emailEdit;//手机号，验证码，邮箱
    private TextView bindingEmailView, sendEmailButton;//绑定邮箱、发送邮箱验证
    private Button titleBtnLeft;//返回键
    private TextView titleText;//首页的标题
    /**
     * Seconds shown on the SMS button while a new code is blocked; countdownHandler lowers it once
     * a second and puts it back to 60 when it reaches 0.
     */
    private int countdown = 60;//验证码的读秒
    private final String emailKey = "bindingEmail", phoneKey = "BINDINPHONE", isBindingKey2 = "ISBINDINGED";
private ImageView imageSms;//短信图片
    private ImageView imageIsBindingPhone;//是否绑定的图片
    private ImageView imageEmail;//邮箱的图片
    private ImageView myLineForEmail;//邮箱抖动的线图片
    private ImageView imageIsBindingEmail;//是否绑定邮箱的线图片

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding);
        // 初始化短信验证sdk
        SMSSDK.initSDK(this, appKey, appSecret);
        // Packs event, result and data into a Message for resultHandler, so the handling runs on
        // the thread resultHandler was created on, the main thread, where views may be touched.
        EventHandler eventHandler = new EventHandler() {
            public void afterEvent(int event, int result, Object data) {
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                resultHandler.sendMessage(msg);
            }
        };
        SMSSDK.registerEventHandler(eventHandler);
        // checkBinding must run first because the other two use the views it finds.
        // loadBindingStatus answers asynchronously after setListeners has run, so the row
        // listeners it picks replace the ones set here.
        checkBinding();
        loadBindingStatus();
        setListeners();
    }

    @Override
    public void onResume() {
        super.onResume();//统计时长
        // Counts a visit and times the "Binding" page; onPause ends the same page, so the two must
        // stay paired.
        MobclickAgent.onEvent(this, "Binding");
        MobclickAgent.onPageStart("Binding");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Binding");
        MobclickAgent.onPause(this);
    }

    /**
     * 初始化控件
     */
    private void checkBinding() {
        titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        myLineForEmail = (ImageView) findViewById(R.id.my_line_for_Email);
        myLineForEmail.setVisibility(View.GONE);//先隐藏
        smsLayout = (RelativeLayout) findViewById(R.id.relativeLayout_SMS);
        linearLayoutSms = (LinearLayout) findViewById(R.id.linearLayout_SMS);
        // A collapsed phone panel gets weight 0 as well as GONE, so it takes no room and
        // linearLayoutOther can take the space instead (see updateLayoutWeights).
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearLayoutSms.getLayoutParams();
        params.weight=0;
        linearLayoutSms.setLayoutParams(params);
        linearLayoutSms.setVisibility(View.GONE);//先关闭"绑定手机"的下拉菜单
        emailLayout = (RelativeLayout) findViewById(R.id.relativeLayout_Email);
        linearLayoutEmail = (LinearLayout) findViewById(R.id.linearLayout_Email);
        // The email panel is only toggled between INVISIBLE and VISIBLE, so it keeps its space and
        // its weight is never changed.
        linearLayoutEmail.setVisibility(View.INVISIBLE);//先关闭"绑定邮箱"的下拉菜单
        linearLayoutOther = (LinearLayout) findViewById(R.id.linearLayout_other);
        titleBtnLeft = (Button) titleBar.findViewById(R.id.title_btn_left);
        titleText = (TextView) titleBar.findViewById(R.id.title_text);
        sendSmsButton = (TextView) findViewById(R.id.send_SMS);
        bindingPhoneView = (TextView) findViewById(R.id.binding_phone);
        smsPhoneEdit = (EditText) findViewById(R.id.binding_edit_SMS_phone);
        smsCodeEdit = (EditText) findViewById(R.id.binding_edit_SMS_number);
        imageSms = (ImageView) findViewById(R.id.image_sms);
        ImageLoader.loadImageRes(imageSms,R.drawable.sms_icon);
        imageIsBindingPhone = (ImageView) findViewById(R.id.image_is_binding);
        ImageLoader.loadImageRes(imageIsBindingPhone,R.drawable.unbinding);

        sendEmailButton = (TextView) findViewById(R.id.send_Email);
        bindingEmailView = (TextView) findViewById(R.id.binding_Email);
        emailEdit = (EditText) findViewById(R.id.binding_edit_Email);
        imageEmail = (ImageView) findViewById(R.id.image_Email);
        ImageLoader.loadImageRes(imageEmail,R.drawable.e_mail_icon);
        imageIsBindingEmail = (ImageView) findViewById(R.id.image_is_binding_Email);
        ImageLoader.loadImageRes(imageIsBindingEmail,R.drawable.unbinding);
    }

    private void setListeners() {
        titleText.setText("我的");
        titleBtnLeft.setVisibility(View.VISIBLE);
        titleBtnLeft.setOnClickListener(clickListener);
        sendSmsButton.setOnClickListener(clickListener);
        bindingPhoneView.setOnClickListener(clickListener);
        sendEmailButton.setOnClickListener(clickListener);
        bindingEmailView.setOnClickListener(clickListener);
        smsLayout.setOnClickListener(clickListener);
        emailLayout.setOnClickListener(clickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending countdown tick so no further tick touches the views after the activity
        // is gone.
        SMSSDK.unregisterAllEventHandler();//销毁短信验证的回调
        countdownHandler.removeCallbacks(countdownRunnable);//销毁最后一遍定时器回调
    }

    // 验证码读秒倒计时
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable does not count by itself; it posts message 1 so the decrement and the
            // rescheduling both happen in handleMessage.
            countdownHandler.obtainMessage(1).sendToTarget();
        }
    };
    Handler countdownHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Trace: a click shows "60s" and posts the first tick; ticks show 59, 58 … 1, each
                // posting the next one a second later. The tick that brings countdown to 0 resets
                // it to 60 and restores the idle label, which re-enables the send branch of the
                // click listener.
                countdown--;
                if (countdown > 0) {
                    sendSmsButton.setText("稍后" + countdown + "s");
                    countdownHandler.postDelayed(countdownRunnable, 1000);
                } else {
                    countdown = 60;
                    sendSmsButton.setText("发送验证码");
                    countdownHandler.removeCallbacks(countdownRunnable);
                }
            }
        }
    };
    // 短信发送验证码后的事件
    Handler resultHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;
            // Only result -1 takes the success branch; every other value goes to the error branch.
            if (result == -1) {
                // 验证过的事件
                System.out.println("--------result" + event);
                if (event == 3) {//校验验证码
                    //校验完成后不能再更改验证码
                    smsCodeEdit.setInputType(InputType.TYPE_NULL);
                    bindPhone();
                } else if (event == 2) {//发送验证码
                    Toast.makeText(getApplicationContext(), "短信已发送", Toast.LENGTH_SHORT).show();
                }
            } else {
                // On failure, data is cast to Throwable and its message is parsed as JSON, and a
                // non-empty "detail" is shown. Otherwise, including any cast or parse failure, a
                // generic failure message is shown.
                try {
                    ((Throwable) data).printStackTrace();
                    Throwable throwable = (Throwable) data;
                    JSONObject object = new JSONObject(throwable.getMessage());
                    String des = object.optString("detail");
                    int status = object.optInt("status");
                    if (!TextUtils.isEmpty(des)) {
                        Toast.makeText(BindingSMSEmailActivity.this, des, Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                }
                // Reached when the error carries no usable "detail", including when data is not a
                // Throwable or its message is not JSON.
                Toast.makeText(BindingSMSEmailActivity.this, "操作失败，请重试", Toast.LENGTH_SHORT).show();
            }
        }
    };
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_btn_left:{
                    finish();
                }
                break;
                case R.id.send_SMS:{
                    // The label is the gate: while it shows the countdown, clicks do nothing, so a
                    // second code cannot be requested before the countdown ends.
                    if ("发送验证码".equals(sendSmsButton.getText().toString())) {
                        String num = smsPhoneEdit.getText().toString();//获取输入的手机号
                        if (!TextUtils.isEmpty(num)) {
                            // An empty field is refused, but the number is not otherwise checked.
                            // phoneNumber is saved here, and its being non-null later tells the
                            // bind click that a code was requested.
                            SMSSDK.getVerificationCode("86", smsPhoneEdit.getText().toString());
                            phoneNumber = smsPhoneEdit.getText().toString();
                            sendSmsButton.setText("稍后" + countdown + "s");
                            countdownHandler.postDelayed(countdownRunnable, 1000);//设置验证码读秒的倒计时
                            // Locking the phone field keeps the shown number equal to the one the
                            // code was sent to.
                            smsPhoneEdit.setInputType(InputType.TYPE_NULL);//设置验证码发送后不能再更改手机号
                        } else {
                            Toast.makeText(BindingSMSEmailActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
                case R.id.send_Email:{
                    // Rapid repeat taps are dropped before the label check.
                    if (Tools.isFastDoubleClick()) {
                        return;
                    }
                    // After a successful send the label becomes "已发送" and no longer matches, so
                    // the mail is posted only once. A "0" sign from the server restores this label
                    // and allows a retry.
                    if ("发送验证".equals(sendEmailButton.getText().toString())) {
                        String reg = "^[\\w-]+(\\.[\\w-]+)*\\@([\\.\\w-]+)+$";//邮箱验证的正则式
                        boolean isMatchs = Pattern.matches(reg, emailEdit.getText().toString());
                        if (isMatchs) {
                            // The field is locked before the request is sent, so the address shown
                            // is the one posted.
                            emailEdit.setInputType(InputType.TYPE_NULL);//设置邮箱验证后不能再更改邮箱
                            sendEmailCode();
                        } else {
                            Toast.makeText(BindingSMSEmailActivity.this, "请输入正确的邮箱", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
                case R.id.relativeLayout_SMS:{
                    // Every tap also refreshes the binding status. If that shows the phone is
                    // already bound, the row's listener is replaced, and later taps no longer
                    // toggle the panel.
                    loadBindingStatus();
                    if (linearLayoutSms.getVisibility() == View.GONE) {//判断绑定手机的下拉布局是否已收起
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearLayoutSms.getLayoutParams();
                        // Expanding sets weight 5 and hides the status icon while the panel is
                        // open. Collapsing reverses both, and updateLayoutWeights then moves the
                        // spare weight onto linearLayoutOther.
                        params.weight = 5;
                        linearLayoutSms.setLayoutParams(params);
                        imageIsBindingPhone.setVisibility(View.INVISIBLE);
                        linearLayoutSms.setVisibility(View.VISIBLE);//展开绑定手机的下拉布局
                        updateLayoutWeights();
                    } else {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearLayoutSms.getLayoutParams();
                        params.weight = 0;
                        linearLayoutSms.setLayoutParams(params);
                        imageIsBindingPhone.setVisibility(View.VISIBLE);
                        linearLayoutSms.setVisibility(View.GONE);//收起绑定手机的下拉布局
                        updateLayoutWeights();
                    }
                }
                break;
                case R.id.relativeLayout_Email:{
                    loadBindingStatus();
                    // The email panel is never GONE, so INVISIBLE marks it as collapsed.
                    if (linearLayoutEmail.getVisibility() == View.INVISIBLE) {//判断绑定邮箱的下拉布局是否已收起
                        imageIsBindingEmail.setVisibility(View.INVISIBLE);
                        linearLayoutEmail.setVisibility(View.VISIBLE);//展开绑定邮箱的下拉布局
                        updateLayoutWeights();
                    } else {
                        imageIsBindingEmail.setVisibility(View.VISIBLE);
                        linearLayoutEmail.setVisibility(View.INVISIBLE);//收起绑定邮箱的下拉布局
                        updateLayoutWeights();
                    }
                }
                break;
                case R.id.binding_phone:{
                    if (Tools.isFastDoubleClick()) {
                        return;
                    }
                    // A code must have been requested first, because phoneNumber is only set by
                    // the send click.
                    if (phoneNumber != null) {
                        if (!"".equals(smsCodeEdit.getText().toString())) {
                            // The SDK's verdict comes back through eventHandler to resultHandler,
                            // which calls bindPhone on success.
                            SMSSDK.submitVerificationCode("86", phoneNumber, smsCodeEdit.getText().toString());

                        } else {
                            Toast.makeText(BindingSMSEmailActivity.this, "请输入短信验证码", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(BindingSMSEmailActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
        }
    };

    /**
     * Keeps the weights of the phone panel and linearLayoutOther complementary: phone collapsed
     * gives other 5, phone open gives other 0. The line image copies the phone panel's visibility,
     * GONE or VISIBLE. Only the phone panel is read; the email panel's state has no effect here.
     */
    private void updateLayoutWeights() {
        myLineForEmail.setVisibility(linearLayoutSms.getVisibility());
        if (linearLayoutSms.getVisibility() == View.GONE) {//"绑定短信"的布局尚未展开
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearLayoutOther.getLayoutParams();
            params.weight = 5;
            linearLayoutOther.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearLayoutOther.getLayoutParams();
            params.weight = 0;
            linearLayoutOther.setLayoutParams(params);
        }
    }

    /**
     * Null until the first code request; after that it holds the number the code was sent to.
     */
    public String phoneNumber;//绑定的手机号码
    private static String appKey = "YOUR_SMSSDK_APP_KEY";//短信验证申请的app_key
    private static String appSecret = "YOUR_SMSSDK_APP_SECRET";//短信验证申请的app_secret


    private void sendEmailCode() {//发送邮箱校验
        String email = emailEdit.getText().toString();
        // Uses only the registered user number, and falls back to an empty string rather than the
        // guest number.
        String userKey = preferences.getString(AppConfig.getInstance().userNoKey, "");
        // bindUntilEvent drops the subscription on DESTROY, so neither callback runs on a
        // destroyed activity. The request runs on an io thread and its results arrive on the main
        // thread.
        ApiClient.getInstance().createApi().bindEmail(email, userKey).compose(this.bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<BindingBean>() {
                    @Override
                    public void call(BindingBean bindingBean) {
                        // Sign "0" resets the label so the user can retry, "1" marks it as sent
                        // and blocks repeats, and "2" shows the server's message and leaves the
                        // label unchanged. Any other sign does nothing.
                        if ("0".equals(bindingBean.getSign())) {
                            sendEmailButton.setText("发送验证");
                            Toast.makeText(BindingSMSEmailActivity.this, "邮件发送失败", Toast.LENGTH_SHORT).show();
                        } else if ("1".equals(bindingBean.getSign())) {
                            Toast.makeText(BindingSMSEmailActivity.this, "邮件发送成功，请到邮箱查收", Toast.LENGTH_SHORT).show();
                            sendEmailButton.setText("已发送");
                        } else if ("2".equals(bindingBean.getSign())) {
                            Toast.makeText(BindingSMSEmailActivity.this, bindingBean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Toast.makeText(BindingSMSEmailActivity.this, "邮件发送失败", Toast.LENGTH_SHORT).show();
                    }
                });

    }


    /**
     * Called only after the SMS code has been verified; it sends phoneNumber and the registered
     * user number to the server.
     */
    private void bindPhone() {//短信绑定手机
        String phoneNumbers = phoneNumber;
        String userKey = preferences.getString(AppConfig.getInstance().userNoKey, "");
        ApiClient.getInstance().createApi().bindPhone(phoneNumbers, userKey).compose(this.bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))//绑定请求
                .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<BindingBean>() {
                    @Override
                    public void call(BindingBean binding) {
                        // On success the panel is hidden and the bound icon is shown. The row's
                        // listener is swapped for a no-op, so a bound phone cannot be reopened.
                        if ("1".equals(binding.getSign())) {
                            linearLayoutSms.setVisibility(View.GONE);
                            ImageLoader.loadImageRes(imageIsBindingPhone,R.drawable.bindinged);
                            imageIsBindingPhone.setVisibility(View.VISIBLE);
                            myLineForEmail.setVisibility(View.GONE);
                            smsLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                            Toast.makeText(getApplicationContext(), "手机绑定成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), binding.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Toast.makeText(getApplicationContext(), "手机绑定失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Shared by onCreate and both row taps. The answer sets each row's icon and decides whether
     * the row still reacts to taps.
     */
    private void loadBindingStatus() {//获取绑定的状态
        String userKey = preferences.getString(AppConfig.getInstance().userNoKey, "");
        // Guests have no user number, so the guest number is asked for instead.
        if ("".equals(userKey)) {
            userKey = preferences.getString(AppConfig.getInstance().guestNoKey, "");
        }
        ApiClient.getInstance().createApi().getBindingStatus(userKey).compose(this.bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))//绑定状态的请求
                .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<IsBindingedBean>() {
                    @Override
                    public void call(IsBindingedBean isBindingedBean) {
                        // Any sign other than "1" leaves icons, listeners and the stored flag
                        // untouched.
                        if ("1".equals(isBindingedBean.getSign())) {
                            // A null phone means not bound: the row gets the shared listener back
                            // so it can expand. Otherwise a no-op listener makes the row inert.
                            if (isBindingedBean.getBinding_phone() == null) {//判断是否还未绑定手机
                                ImageLoader.loadImageRes(imageIsBindingPhone,R.drawable.unbinding);
                                smsLayout.setOnClickListener(clickListener);
                            } else {
                                smsLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                });
                                ImageLoader.loadImageRes(imageIsBindingPhone,R.drawable.bindinged);
                            }

                            if (isBindingedBean.getBinding_Email() == null) {
                                ImageLoader.loadImageRes(imageIsBindingEmail,R.drawable.unbinding);
                                emailLayout.setOnClickListener(clickListener);
                            } else {
                                emailLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                });
                                ImageLoader.loadImageRes(imageIsBindingEmail,R.drawable.bindinged);
                            }

                            // Stores the share unlock flag for other screens. Only a value of 1
                            // counts as unlocked.
                            if (1 == isBindingedBean.getShare_energy().intValue()) {//判断是否解锁分享护热量成功
                                preferencesEditor.putBoolean("share_calorimeter_unlock", true);
                                preferencesEditor.commit();
                            } else {
                                preferencesEditor.putBoolean("share_calorimeter_unlock", false);
                                preferencesEditor.commit();
                            }
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    // Failures change nothing, so the icons set by checkBinding stay as they were.
                    @Override
                    public void call(Throwable throwable) {
                    }
                });

    }

}
