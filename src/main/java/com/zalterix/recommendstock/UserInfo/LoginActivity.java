/*
 * Runs the sign-in screen: it signs a user in with a name and password or through WeChat
 * authorization, stores the returned account fields in the shared preferences, then asks the
 * server for the account's binding status before leaving. onCreate looks up the views, fills in
 * the saved login name and sends the taps of five views through one click listener. Both login
 * paths end the same way: save the profile, show the loading dialog, then call checkBinding2 and
 * registerDevice. checkBinding2 saves phone, email and share-unlock flags and, when WeChat is
 * installed, offers a share whose result, or the return to this screen afterwards, ends the
 * activity. On most exits the jumpToMain flag from the launching intent decides whether
 * MainFragmentActivity is started or the screen just finishes back to its caller.
 */
package com.zalterix.recommendstock.UserInfo;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.recommendstock.BaseClass.BaseActivity;
import com.zalterix.recommendstock.Bean.IsBindingedBean;
import com.zalterix.recommendstock.Bean.LoginBean;
import com.zalterix.recommendstock.CustomToolView.LoadingDialog2;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.TabView.MainFragmentActivity;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.Tool.PayDialog;
import com.zalterix.recommendstock.Tool.ImageLoader;
import com.zalterix.recommendstock.Tool.Tools;
import com.zalterix.recommendstock.network.ApiClient;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.ShareBoardlistener;
import net.sourceforge.simcpux.WeChatInstallChecker;

import java.util.HashMap;
import java.util.Map;

/**
 * @file login Activity.
 * @brief login page
 */
public class LoginActivity extends BaseActivity{

    /**
     * Title bar views; the left button acts as a back button and the right one opens registration.
     */
    private RelativeLayout titleBar;
    private Button leftButton;
    private Button rightButton;
    private TextView titleText;

    /**
     * Both text fields get a left-hand icon in checkBinding, sized to iconSize.
     */
    private EditText usernameEdit;
    private EditText passwordEdit;
    private RelativeLayout forgetPasswordLayout;

    /**
     * Assigned only in loginWithWeChat; deleteAuthListener reads it, so that listener relies on
     * loginWithWeChat having run first.
     */
    private UMShareAPI shareApi;
    private Button loginButton;
    private LinearLayout wechatLoginLayout;

    // loading icon.
    private Dialog loadingDialog;

    /**
     * The user number read from preferences under AppConfig's userNoKey; it only decides whether
     * the back button shows.
     */
    private String token;
    private String savedLoginName;

    private ImageView wechatIcon;

    /**
     * True when the launching intent carried the guest flag; exits then start MainFragmentActivity
     * instead of simply closing this screen.
     */
    private boolean jumpToMain;

    //判断微信分享后分享是否完成
    private boolean shareStarted = false;

    /**
     * Starts as a value in dp and is overwritten in checkBinding with the pixel size for the
     * screen density, so it must not be read as dp afterwards.
     */
    private int iconSize = 30;

    private final String bindingStateKey = "ISBINDINGED";

    /**
     * The order matters: the loading dialog is made first because network callbacks show and
     * dismiss it, and checkBinding must run before initData because initData writes into the views
     * it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loadingDialog = LoadingDialog2.createDialog(this, "");

        Intent intent = getIntent();
        // Defaults to false when the extra is absent, so a plain launch just finishes back to the
        // caller on exit.
        jumpToMain = intent.getBooleanExtra(AppConfig.getInstance().guestSignKey, false);

        checkBinding();
        initData();
    }

    /**
     * A return to this screen after shareToWeChat has opened the share board ends the login
     * screen, whether or not the share went through.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(shareStarted==true) {
            if (jumpToMain) {
                shareStarted = false;
                Intent intentmain =new Intent();
                intentmain.setClass(LoginActivity.this,MainFragmentActivity.class);
                startActivity(intentmain);
                finish();
            } else {
                finish();
            }
        }
    }


    /**
     * view's id check.
     */
    private void checkBinding() {
        // Every later method uses these view fields, so a layout without one of these ids fails
        // here with a null dereference.
        titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        leftButton = (Button) titleBar.findViewById(R.id.title_btn_left);
        rightButton = (Button) titleBar.findViewById(R.id.title_btn_right);
        rightButton.setText("注册");
        rightButton.setVisibility(View.VISIBLE);
        titleText = (TextView) titleBar.findViewById(R.id.title_text);

        forgetPasswordLayout = (RelativeLayout) findViewById(R.id.btn_forgit);

        // Converts the 30 dp default into pixels with the display density; the result sets the
        // icon bounds below.
        iconSize = Tools.dipToPx(iconSize, getApplicationContext().getResources().getDisplayMetrics().density);


        usernameEdit = (EditText) findViewById(R.id.login_edit_username);
        // setCompoundDrawables draws nothing unless the drawable has bounds, which is why
        // setBounds comes first.
        Drawable loginName = getResources().getDrawable(R.drawable.textloginname);
        loginName.setBounds(0,0,iconSize,iconSize);

        usernameEdit.setCompoundDrawables(loginName, null, null, null);
        passwordEdit = (EditText) findViewById(R.id.login_edit_userpwd);
        Drawable loginPWD = getResources().getDrawable(R.drawable.textloginpwd);
        loginPWD.setBounds(0,0,iconSize,iconSize);
        passwordEdit.setCompoundDrawables(loginPWD,null,null,null);
        loginButton = (Button) findViewById(R.id.login_btn_login_imageview);
        wechatLoginLayout = (LinearLayout) findViewById(R.id.login_btn_login_wechat);
        wechatIcon = (ImageView) findViewById(R.id.login_wechat);

        ImageLoader.loadImageRes(wechatIcon, R.drawable.image_new_login_wechat);
    }

    /**
     * initial view.
     */
    private void initData() {
        // An empty stored user number hides the back button, leaving registration or login as the
        // only ways forward.
        token = preferences.getString(AppConfig.getInstance().userNoKey, "");
        if (token.length() <= 0) {
            leftButton.setVisibility(View.GONE);
        }
        else {
            leftButton.setVisibility(View.VISIBLE);
        }

        // Prefills the name saved by the last successful login; the empty branch gives the same
        // result as setText with an empty string.
        savedLoginName = preferences.getString("loginName", "");
        if (savedLoginName.length() <= 0) {
            usernameEdit.setText("");
        }
        else {
            usernameEdit.setText(savedLoginName);
        }
        titleText.setText("登录");

        loginButton.setOnClickListener(clickListener);
        leftButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
        wechatLoginLayout.setOnClickListener(clickListener);

        forgetPasswordLayout.setOnClickListener(clickListener);
    }

    /**
     * butted click listener.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        // The listener is a field set at construction, so it already exists when initData attaches
        // it in onCreate.
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.title_btn_left: {
                    // Back: a guest launch goes on to the main screen, any other launch returns to
                    // whatever started this activity.
                    if (jumpToMain) {
                        Intent intent = new Intent();
                        intent.setClass(LoginActivity.this, MainFragmentActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        finish();
                    }
                    break;
                }
                case R.id.title_btn_right: {
                    Intent intent = new Intent();
                    intent.setClass(LoginActivity.this, RegisterActivity.class);
                    // Passes the guest flag on so registration can make the same exit choice; this
                    // screen finishes only for guests, so others come back here after registering.
                    intent.putExtra(AppConfig.getInstance().guestSignKey, jumpToMain);
                    startActivity(intent);
                    if (jumpToMain) {
                        finish();
                    }
                    break;
                }
                case R.id.login_btn_login_wechat: {
                    loginWithWeChat();
                    break;
                }
                case R.id.login_btn_login_imageview: {
                    // Both fields must be non-empty; otherwise the else branch shows a prompt and
                    // nothing is sent.
                    if (!usernameEdit.getText().toString().equals("")
                            && !passwordEdit.getText().toString().equals("")) {
                        String loginName = usernameEdit.getText().toString();
                        String password = passwordEdit.getText().toString();
                        String deviceName = Tools.getDeviceName();
                        String systemVersion = Tools.systemVersion;
                        String deviceSpec = Tools.deviceSpec;
                        String appVersion = new Tools(LoginActivity.this).getAppVersion();
                        String androidOpenUDID = Tools.getDeviceUniqueId(LoginActivity.this);
                         // bindUntilEvent(DESTROY) drops the subscription when the activity is
                         // destroyed, so no callback touches a dead screen; the request runs on
                         // the io scheduler and results arrive on the main thread, where toasts
                         // and dialogs are allowed.
                         ApiClient.getInstance().createApi().loginWithPassword(loginName, password, "1", deviceName, systemVersion, deviceSpec, appVersion,
                                 androidOpenUDID)
                                 .compose(LoginActivity.this.bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY)).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(new rx.functions.Action1<LoginBean>() {
                                    @Override
                                    public void call(LoginBean response) {
                                        // Sign "1" is the only success value this handler accepts;
                                        // any other sign shows the server's result text in a
                                        // dialog.
                                        if (response.getSign().equals("1")) {
                                            Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_LONG).show();

                                            // The name is taken from the field, not the response,
                                            // so the next launch prefills exactly what was typed.
                                            preferencesEditor.putString("loginName", usernameEdit.getText().toString());
                                            preferencesEditor.putString("userNo", response.getUserNo());
                                            preferencesEditor.putString("userName", response.getUserName());
                                            preferencesEditor.putString("transaction_id", response.getTransaction_id());
                                            preferencesEditor.putString("transaction_id_apns", response.getTransaction_id_apns());
                                            preferencesEditor.putString("userImageUrl", response.getUserImageUrl());
                                            // commit writes synchronously, so checkBinding2, which
                                            // reads preferences right after, sees the values just
                                            // stored.
                                            preferencesEditor.commit();

                                            // Skipped while the activity is finishing, so the
                                            // dialog is not attached to a window that is going
                                            // away.
                                            if(!isFinishing()) {
                                                loadingDialog.show();
                                            }

                                            // The binding check and device registration are both
                                            // started here; the binding callback is what dismisses
                                            // the loading dialog and leaves the screen.
                                            checkBinding2();
                                            registerDevice();

                                        } else {
                                            Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_LONG).show();
                                            String result = response.getResult();
                                            new PayDialog.Builder(LoginActivity.this)
                                                    .setTitle("提示")
                                                    .setMessage(result)
                                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    })
                                                    .create()
                                                    .show();
                                        }
                                    }
                                }, new rx.functions.Action1<Throwable>(){
                                    @Override
                                    public void call(Throwable throwable) {
                                        // Transport or parse failures reach here instead of the
                                        // success handler; the user only gets a generic
                                        // network-failure dialog.
                                        new PayDialog.Builder(LoginActivity.this)
                                                .setTitle("提示")
                                                .setMessage("网络请求失败！")
                                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .create()
                                                .show();
                                    }
                                });
                    }
                    else {
                        new PayDialog.Builder(LoginActivity.this)
                                .setTitle("提示")
                                .setMessage("请填写登录名和密码")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create()
                                .show();
                    }

                    break;
                }

                case R.id.btn_forgit: {

                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    // Opens the password page on the common server in whatever app handles
                    // ACTION_VIEW, usually a browser; this screen stays open.
                    Uri content_url = Uri.parse(AppConfig.getInstance().commonUrl+"password.php");
                    intent.setData(content_url);
                    startActivity(intent);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Builds a new empty mutable map on each call.
     */
    private Map<String, String> emptyParams() {
        Map<String, String> param = new HashMap<String, String>();
        return param;
    }

    /**
     * Created on each tap so the share API is bound to this activity before any authorization
     * call.
     */
    private void loginWithWeChat() {
        shareApi = UMShareAPI.get(this);
        if(WeChatInstallChecker.getInstance().isNotInstalled(LoginActivity.this) == true) {
            Toast.makeText(LoginActivity.this, "抱歉，该设备未安装微信。请安装后，再尝试登陆。",
                    Toast.LENGTH_SHORT).show();
        } else {
            // An existing WeChat authorization is removed first and deleteAuthListener then
            // requests the profile again, so every tap goes through a fresh authorization; without
            // one the profile is requested directly.
            if( shareApi.isAuthorize(LoginActivity.this, SHARE_MEDIA.WEIXIN) ) {
                shareApi.deleteOauth(LoginActivity.this, SHARE_MEDIA.WEIXIN, deleteAuthListener);
            } else {
                shareApi.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, platformInfoListener);
            }

        }
    }

    private void loginWithOpenId(final Map<String, Object> thirdPartyUserInfo) {
        // The map must contain openid, nickname and headimgurl with non-null values, since
        // toString is called on each.
        String deviceName = Tools.getDeviceName();
        String systemVersion = Tools.systemVersion;
        String deviceSpec = Tools.deviceSpec;
        String appVersion = new Tools(LoginActivity.this).getAppVersion();
        String openId = thirdPartyUserInfo.get("openid").toString();
        String nickName = thirdPartyUserInfo.get("nickname").toString();
        String headImageUrl = thirdPartyUserInfo.get("headimgurl").toString();
        String androidOpenUDID = Tools.getDeviceUniqueId(LoginActivity.this);
        // Logs in by WeChat identity with the same device fields as the password path, under the
        // same lifecycle binding and threading.
        ApiClient.getInstance().createApi().loginWithDevice("2", deviceName, systemVersion, deviceSpec, appVersion, openId,
                nickName, headImageUrl, androidOpenUDID)
                .compose(LoginActivity.this.bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY)).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<LoginBean>(){
                    @Override
                    public void call(LoginBean response) {
                        // Sign "1" saves the full profile; sign "4" saves only userNo, userName
                        // and userImageUrl and leaves the transaction ids and loginName as they
                        // were; both then go on to the binding check.
                        if(response.getSign().equals("1")) {
                            // For a WeChat login this stores whatever the name field holds at that
                            // moment, possibly the prefilled name or an empty string.
                            preferencesEditor.putString("loginName", usernameEdit.getText().toString());
                            preferencesEditor.putString("userNo", response.getUserNo());
                            preferencesEditor.putString("userName", response.getUserName());
                            preferencesEditor.putString("transaction_id", response.getTransaction_id());
                            preferencesEditor.putString("transaction_id_apns", response.getTransaction_id_apns());
                            preferencesEditor.putString("userImageUrl", response.getUserImageUrl());
                            preferencesEditor.commit();

                            loadingDialog.show();

                            checkBinding2();
                            registerDevice();

                        }
                        else if ("2".equals(response.getSign())) { // retry with a suffixed nickname
                            loginWithRenamedOpenId(thirdPartyUserInfo);
                        }
                        else if("4".equals(response.getSign())) {
                            preferencesEditor.putString("userNo", response.getUserNo());
                            preferencesEditor.putString("userName", response.getUserName());
                            preferencesEditor.putString("userImageUrl", response.getUserImageUrl());
                            preferencesEditor.commit();
                            loadingDialog.show();

                            checkBinding2();
                            registerDevice();
                        }
                        else {
                            // Any other sign shows the server's result text as a toast, and the
                            // user stays on this screen.
                            Toast.makeText(LoginActivity.this, response.getResult(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new rx.functions.Action1<Throwable>(){
                    @Override
                    public void call(Throwable throwable) {
                        // A failed request only toasts; the loading dialog has not been shown yet
                        // on this path, so there is nothing to dismiss.
                        Toast.makeText(LoginActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
                    }
                });
    }
    private void loginWithRenamedOpenId(final Map<String, Object> thirdPartyUserInfo) {
        String deviceName = Tools.getDeviceName();
        String systemVersion = Tools.systemVersion;
        String deviceSpec = Tools.deviceSpec;
        String appVersion = new Tools(LoginActivity.this).getAppVersion();
        String openId = thirdPartyUserInfo.get("openid").toString();
        // Example: nickname Tom is sent as TomAndroid_repeat with the same openid and head image.
        String nickName = thirdPartyUserInfo.get("nickname").toString() + "Android_repeat";
        String headImageUrl = thirdPartyUserInfo.get("headimgurl").toString();
        String androidOpenUDID = Tools.getDeviceUniqueId(LoginActivity.this);
        ApiClient.getInstance().createApi().loginWithDevice("2", deviceName, systemVersion, deviceSpec, appVersion, openId,
                                nickName, headImageUrl, androidOpenUDID)
                .compose(LoginActivity.this.bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY)).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<LoginBean>(){
                    @Override
                    public void call(LoginBean response) {
                        // Unlike loginWithOpenId, both "1" and "4" save the full profile here, and
                        // no other sign leads to another attempt, so a rename is tried at most
                        // once.
                        if(response.getSign().equals("1") || "4".equals(response.getSign())) {
                            preferencesEditor.putString("loginName", usernameEdit.getText().toString());
                            preferencesEditor.putString("userNo", response.getUserNo());
                            preferencesEditor.putString("userName", response.getUserName());
                            preferencesEditor.putString("transaction_id", response.getTransaction_id());
                            preferencesEditor.putString("transaction_id_apns", response.getTransaction_id_apns());
                            preferencesEditor.putString("userImageUrl", response.getUserImageUrl());
                            preferencesEditor.commit();

                            loadingDialog.show();

                            checkBinding2();
                            registerDevice();

                        }
                        else {
                            // Uses the application context, so the toast is shown even if the
                            // activity is already finishing.
                            Toast.makeText(getApplicationContext(),
                                    response.getResult(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new rx.functions.Action1<Throwable>(){
                    @Override
                    public void call(Throwable throwable) {
                        Toast.makeText(LoginActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
                    }
                });
    }


    //回调获取微信的个人信息
    private UMAuthListener platformInfoListener = new UMAuthListener() {

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

            // Maps the Umeng keys name and iconurl onto the nickname and headimgurl keys that
            // loginWithOpenId reads.
            Map<String, Object> info = new HashMap<String, Object>();
            info.put("openid", data.get("openid"));
            info.put("nickname", data.get("name"));
            info.put("headimgurl", data.get("iconurl"));

            loginWithOpenId(info);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                // Authorization or profile errors end the WeChat path with a toast; no login
                // request is made.
                Toast.makeText(LoginActivity.this, "返回数据失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
                Toast.makeText(LoginActivity.this, "数据取消", Toast.LENGTH_SHORT).show();

        }
    };

    //删除微信授权回调
    private UMAuthListener deleteAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Runs only after the old authorization has been removed, continuing the
            // re-authorization started in loginWithWeChat.
            shareApi.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN, platformInfoListener );
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(LoginActivity.this, "返回数据失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(LoginActivity.this, "数据取消", Toast.LENGTH_SHORT).show();

        }
    };



    //shareToWeChatFriendsCircle
    private void shareToWeChat() {
        // The share title comes from preferences and falls back to a built-in text when none was
        // stored.
        final String shareContent = preferences.getString("wechatShareContent","买卖时机");

        if(WeChatInstallChecker.getInstance().isNotInstalled(LoginActivity.this) == true) {
            Toast.makeText(LoginActivity.this, "抱歉，该设备未安装微信。请安装微信后再次尝试",
                    Toast.LENGTH_SHORT).show();
        } else {
            // Opens a share board offering WeChat chat and Moments; the hello text is replaced by
            // the real content once a platform is picked.
            new ShareAction(LoginActivity.this).withText("hello")
                    .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE )
                    .setShareboardclickCallback(new ShareBoardlistener() {
                        @Override
                        public void onclick(com.umeng.socialize.shareboard.SnsPlatform share_media, SHARE_MEDIA platform) {
                            String text = shareContent;
                            // Each share is a web link to leverage.php on the common server,
                            // titled with the stored share content and using the app icon as its
                            // thumbnail.
                            String url =  AppConfig.getInstance().commonUrl+"leverage.php";
                            UMWeb web = new UMWeb(url);
                            web.setTitle( text);
                            com.umeng.socialize.media.UMImage image = new com.umeng.socialize.media.UMImage(LoginActivity.this, R.drawable.share_wechar_appicon);

                            web.setThumb(image);
                            // Both branches build the same share and differ only in the platform
                            // passed.
                            if(platform == SHARE_MEDIA.WEIXIN) {
                                new ShareAction(LoginActivity.this).withText(text).withMedia(web).setPlatform(platform)
                                        .setCallback(shareListener).share();
                            }
                            else if(platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                                new ShareAction(LoginActivity.this).withText(text).withMedia(web).setPlatform(platform)
                                        .setCallback(shareListener).share();
                            }
                        }
                    })
                    .open();
        }

        // Set even when WeChat is missing, so the next onResume still ends the login screen.
        shareStarted = true;
    }

    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // A finished or failed share goes to the main screen whatever jumpToMain holds.
            Toast.makeText(LoginActivity.this,"分享成功", Toast.LENGTH_SHORT).show();

            Intent intentmain =new Intent();
            intentmain.setClass(LoginActivity.this,MainFragmentActivity.class);
            startActivity(intentmain);
            finish();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(LoginActivity.this,"分享失败", Toast.LENGTH_SHORT).show();

            Intent intentmain =new Intent();
            intentmain.setClass(LoginActivity.this,MainFragmentActivity.class);
            startActivity(intentmain);
            finish();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // Cancelling only toasts; onResume then closes the screen because shareStarted is
            // still set.
            Toast.makeText(LoginActivity.this,"取消分享", Toast.LENGTH_SHORT).show();

        }
    };


    private void checkBinding2() {
        // Falls back to the guest number when no user number is stored, so the status request is
        // still sent with some id.
        String userNo = preferences.getString(AppConfig.getInstance().userNoKey, "");
        if ("".equals(userNo)) {
            userNo = preferences.getString(AppConfig.getInstance().guestNoKey, "");
        }
        // Runs after either login path with the loading dialog showing; each outcome below
        // dismisses it or leaves the screen.
        ApiClient.getInstance().createApi().getBindingStatus(userNo).compose(LoginActivity.this.bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY)).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<IsBindingedBean>() {
                    @Override
                    public void call(IsBindingedBean response) {
                        // Only sign "1" leaves this screen; any other sign, like a request error,
                        // dismisses the loading dialog and says so.
                        if ("1".equals(response.getSign())) {
                            //存储手机号是否得到绑定信息
                            if(response.getBinding_phone() == null) {
                                // A null binding field means nothing is bound; any non-null value,
                                // even an empty string, counts as bound.
                                preferencesEditor.putBoolean("isBindingPhone", false);
                            } else {
                                preferencesEditor.putBoolean("isBindingPhone", true);
                            }
                            //存储邮箱是否得到绑定信息
                            if(response.getBinding_Email() == null) {
                                preferencesEditor.putBoolean("isBindingEmail", false);
                            } else {
                                preferencesEditor.putBoolean("isBindingEmail", true);
                            }

                            //并把分享相关信息存储到本地里面
                            if(1 == response.getShare_energy().intValue()) {
                                preferencesEditor.putBoolean("share_calorimeter_unlock", true);
                            }else
                                preferencesEditor.putBoolean("share_calorimeter_unlock", false);

                            preferencesEditor.commit();
                            // Dismissed before any prompt so the share dialog is not stacked over
                            // the loading indicator.
                            loadingDialog.dismiss();

                            // With WeChat installed the user is offered the share; choosing it
                            // leads to shareToWeChat, whose callbacks or the next onResume end
                            // this screen.
                            if(WeChatInstallChecker.getInstance().isWeChatInstalled(LoginActivity.this)) {
                                String msg=preferences.getString("wechatShareMessage","分享到朋友圈即可得到一个涨停板");
                                final PayDialog dialog =
                                        new PayDialog.Builder(LoginActivity.this)
                                                .setTitle("提示")
                                                .setMessage(msg)
                                                .setPositiveButton("分享", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        shareToWeChat();
                                                    }
                                                })
                                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();

                                                        // Declining the share takes the same exit as the
                                                        // back button.
                                                        if (jumpToMain) {
                                                            Intent intent = new Intent();
                                                            intent.setClass(LoginActivity.this, MainFragmentActivity.class);
                                                            startActivity(intent);
                                                            finish();
                                                        } else {
                                                            finish();
                                                        }
                                                    }
                                                })
                                                .create();
                                dialog.show();

                            } else {

                                // Without WeChat the share offer is skipped and the screen exits
                                // at once.
                                if (jumpToMain) {
                                    Intent intent = new Intent();
                                    intent.setClass(LoginActivity.this, MainFragmentActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    finish();
                                }
                            }

                        } else {
                            loadingDialog.dismiss();
                            Toast.makeText(LoginActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new rx.functions.Action1<Throwable>(){
                    @Override
                    public void call(Throwable throwable) {
                        // A failed status request keeps the user on this screen even though the
                        // login was saved, so a retry logs in again.
                        loadingDialog.dismiss();
                        Toast.makeText(LoginActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
