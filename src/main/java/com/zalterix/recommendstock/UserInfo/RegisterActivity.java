/*
 * Registers a new account in one of two ways: a username, password and nickname form with an
 * optional avatar photo, or a WeChat authorization whose profile is sent to the server's
 * third-party login. The form is posted as multipart data on a worker thread, which reports back
 * to the main thread through messageHandler using MSG_SYNC or MSG_REGISTER_RESULT. The WeChat path
 * and the follow-up sync use ApiClient observables that run on the io scheduler, deliver on the
 * main thread and are bound to the activity's DESTROY event. On success the user's profile fields
 * go into the shared preferences editor, then syncUserData or registerDevice runs and a WeChat
 * share prompt may be offered. launchedFromMain decides whether leaving opens MainFragmentActivity
 * or just finishes, and returnedFromShare makes onResume close the screen after a share attempt.
 */
package com.zalterix.recommendstock.UserInfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.model.GlideUrl;
import com.google.gson.Gson;
import com.zalterix.recommendstock.BaseClass.BaseActivity;
import com.zalterix.recommendstock.Bean.BaseBean;
import com.zalterix.recommendstock.Bean.LoginBean;
import com.zalterix.recommendstock.CustomToolView.LoadingDialog2;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.TabView.MainFragmentActivity;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.Tool.PayDialog;
import com.zalterix.recommendstock.Tool.ImageLoader;
import com.zalterix.recommendstock.Tool.Tools;
import com.zalterix.recommendstock.Tool.photo.PhotoHelper;
import com.zalterix.recommendstock.network.ApiClient;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import net.sourceforge.simcpux.WeChatInstallChecker;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Extends BaseActivity, which supplies the preferences and preferencesEditor fields,
 * registerDevice and the bindUntilEvent lifecycle binding used throughout.
 */
public class RegisterActivity extends BaseActivity {
    /**
     * Sent by uploadRegistration only after the server returns sign "1", so that syncUserData
     * starts on the main thread rather than on the upload thread.
     */
    private static final int MSG_SYNC = 1;
    /**
     * Carries the server's failure text as msg.obj, or an empty string after a non-200 status or
     * an exception; the handler turns empty into a network hint.
     */
    private static final int MSG_REGISTER_RESULT = 2;

    private static final int REQUEST_CODE_CAMERA = 3;
    private static final int REQUEST_CODE_ALBUM = 4;
    private static final int REQUEST_CODE_CROP = 5;
    private static final int REQUEST_CODE_LOGIN = 6;

    private static final int STATE_NORMAL = 200;
    private static final int STATE_PENDING = 201;
    private static final int STATE_DONE = 202;

    private RelativeLayout titleBar;
    private Button titleLeftButton;
    private Button titleRightButton;
    private TextView titleText;

    private LinearLayout wechatLayout;
    private EditText usernameEdit;
    private EditText passwordEdit;
    private EditText nicknameEdit;
    private ImageView headIcon;
    private TextView wechatText;
    private ImageView wechatIcon;
    private Button loginButton;

    private Dialog progressDialog;
    private AlertDialog photoChoiceDialog;
    private PhotoHelper photoPicker;
    /**
     * Last photo accepted by the picker, at most 2 MB; uploadRegistration attaches it only while
     * imageChanged is true and the file still exists.
     */
    private File imageFile;
    /**
     * Refreshed on every tap of the right title button before the upload thread starts; the worker
     * reads it for the udid form part and stores it in preferences on success.
     */
    private String udid;

    private int stateCode = STATE_NORMAL;
    private boolean imageChanged = false; // 用户头像是否更改过 false为没更改
    private boolean weixinLogin; //是否是微信登陆
    /**
     * Read from the intent extra keyed by AppConfig guestSignKey, false when absent; when true,
     * most exits start MainFragmentActivity before finishing, and the back key opens LoginActivity
     * instead.
     */
    private boolean launchedFromMain;
    /**
     * Filled from preferences only when a previous WeChat login was recorded, otherwise stays
     * empty; sent as the weixinOpenId part of the multipart form.
     */
    private String weixinOpenId = ""; //微信openId
    private String userImageUrl; //用户头像的地址
    /**
     * Set by shareToWechat whether or not the share board opened; the next onResume sees it and
     * closes the screen.
     */
    private boolean returnedFromShare = false; //分享标记
    /**
     * Starts as a dp value of 30 and is replaced in initViews by the pixel size from Tools.dipToPx
     * for the display density, used for all three field icons.
     */
    private int iconSize = 30;
    private int retryCount = 0;
    private UMShareAPI shareApi; //友盟分享API

    /**
     * Order matters here: the layout must be inflated before initViews looks up views, and
     * initData writes to titleText and nicknameEdit, so it must run after initViews;
     * progressDialog exists before any click can show it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        launchedFromMain = getIntent().getBooleanExtra(AppConfig.getInstance().guestSignKey, false);
        progressDialog = LoadingDialog2.createDialog(this,"");
        initViews();
        initData();
        // The picker receives activity results through onActivityResult below and calls
        // onPhotoReady with the resulting file, or onPhotoCancel.
        photoPicker = new PhotoHelper(new PhotoHelper.PhotoResultListener() {
            @Override
            public void onPhotoReady(File photo) {
                // 2097152 bytes is 2 × 1024 × 1024, i.e. 2 MB; a larger file only shows a toast,
                // so imageFile, imageChanged and the displayed avatar all stay as they were.
                if (photo.length() > 2097152) {
                    Toast.makeText(checkBinding(), "图片过大无法上传,请重新选择!", Toast.LENGTH_SHORT).show();
                } else {
                    // circleCrop draws the avatar round; the signature built from the current time
                    // gives each load its own cache key, so a new photo saved under a file path
                    // Glide has already loaded is not served from the cache.
                    com.bumptech.glide.Glide.with(checkBinding())
                            .asBitmap()
                            .load(photo)
                            .apply(new com.bumptech.glide.request.RequestOptions().circleCrop().signature(new GlideUrl(String.valueOf(System.currentTimeMillis()))))
                            .into(headIcon);
                    imageFile = photo;
                    titleRightButton.setClickable(true);
                    // From here on uploadRegistration attaches imageFile as the uploadfile part.
                    imageChanged = true;
                }
            }

            @Override
            public void onPhotoCancel() {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The share board or WeChat returns control here; when launched from the main screen the
        // flag is cleared and MainFragmentActivity is opened, otherwise the activity simply
        // finishes.
        if (returnedFromShare) {
            if (launchedFromMain) {
                returnedFromShare = false;
                Intent intent = new Intent();
                intent.setClass(this, MainFragmentActivity.class);
                startActivity(intent);
                finish();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed still runs after this branch, and its default behaviour also
        // finishes the activity.
        if (launchedFromMain) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
        super.onBackPressed();
    }

    //销毁
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        titleLeftButton = (Button) titleBar.findViewById(R.id.title_btn_left);
        titleRightButton = (Button) titleBar.findViewById(R.id.title_btn_right);
        titleText = (TextView) titleBar.findViewById(R.id.title_text);

        wechatLayout = (LinearLayout) findViewById(R.id.register_btn_register_wechat);

        // setCompoundDrawables draws a drawable only at the bounds it already has, so each icon
        // below gets explicit square bounds of iconSize pixels before it is attached; without
        // setBounds it would have empty bounds and not appear.
        iconSize = Tools.dipToPx(iconSize, this.getApplicationContext().getResources().getDisplayMetrics().density);

        usernameEdit = (EditText) findViewById(R.id.register_edit_username);
        Drawable usernameDrawable = getResources().getDrawable(R.drawable.textloginname);
        usernameDrawable.setBounds(0, 0, iconSize, iconSize);
        usernameEdit.setCompoundDrawables(usernameDrawable, null, null, null);

        passwordEdit = (EditText) findViewById(R.id.register_edit_pwd);
        Drawable passwordDrawable = getResources().getDrawable(R.drawable.textloginpwd);
        passwordDrawable.setBounds(0, 0, iconSize, iconSize);
        passwordEdit.setCompoundDrawables(passwordDrawable, null, null, null);

        nicknameEdit = (EditText) findViewById(R.id.register_edit_nickname);
        Drawable nicknameDrawable = getResources().getDrawable(R.drawable.image_new_register_nickname);
        nicknameDrawable.setBounds(0, 0, iconSize, iconSize);
        nicknameEdit.setCompoundDrawables(nicknameDrawable, null, null, null);

        headIcon = (ImageView) findViewById(R.id.register_headIcon);
        // Default avatar shown until a picked photo or a stored WeChat avatar replaces it.
        ImageLoader.loadImageRes(headIcon, R.drawable.image_new_register_headicon);

        wechatIcon = (ImageView) findViewById(R.id.register_imagebtn_wechat);
        ImageLoader.loadImageRes(wechatIcon, R.drawable.image_new_login_wechat);

        wechatText = (TextView) findViewById(R.id.register_text_wechat);

        loginButton = (Button) findViewById(R.id.register_btn_login_imageview);
    }

    private void initData() {
        // A previous WeChat login stored in preferences prefills the avatar, openId and nickname;
        // without it the form starts empty and weixinOpenId stays empty.
        weixinLogin = preferences.getBoolean("weixinLogin", false);
        if (weixinLogin) { // 微信登录
            loadUserHeadImage();
            weixinOpenId = preferences.getString("weixinOpenId", "");
            nicknameEdit.setText(preferences.getString("userName", ""));
        }
        titleText.setText("注册");
        titleRightButton.setText("完成");

        titleLeftButton.setVisibility(View.VISIBLE);
        titleRightButton.setVisibility(View.VISIBLE);

        // One shared listener handles the title buttons, the avatar and the WeChat row by
        // switching on the view id.
        titleLeftButton.setOnClickListener(clickListener);
        titleRightButton.setOnClickListener(clickListener);

        headIcon.setOnClickListener(clickListener);
        wechatLayout.setOnClickListener(clickListener);
    }

    private void loadUserHeadImage() {
        userImageUrl = preferences.getString("userImageUrl", "");
        // An empty or missing stored URL keeps the default avatar loaded in initViews.
        if (userImageUrl.length() > 0) {
            ImageLoader.loadImageUrl(headIcon, userImageUrl);
        }
    }

    private Uri getImageUri() {
        return Uri.fromFile(createImageFile());
    }

    /**
     * Returns a file at a fixed path under external storage, creating it if it does not yet exist,
     * or null when storage is not mounted; an IOException from createNewFile is swallowed and the
     * File object is returned anyway.
     */
    private File createImageFile() {
        if (hasSdcard()) {
            File file = new File(Environment.getExternalStorageDirectory() + "/recommendStock/recommendstock_pic.jpg");
            try {
                file.createNewFile();
            } catch (IOException e) {
            }
            return file;
        }
        return null;
    }

    private boolean hasSdcard() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED, so this is true only when external
        // storage is readable and writable.
        if (Environment.getExternalStorageState().equals("mounted")) {
            return true;
        }
        return false;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.register_btn_register_wechat:
                    loginWithWechat();
                    break;
                case R.id.register_headIcon:
                    // The camera/album chooser is built on the first avatar tap and reused on
                    // later taps.
                    if (photoChoiceDialog == null) {
                        photoChoiceDialog = new AlertDialog.Builder(RegisterActivity.this)
                                .setItems(new String[]{"相机", "相册"}, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // which is the index into the items array: 0 is the camera
                                        // entry, anything else the album entry.
                                        if (which == 0) {
                                            photoPicker.openCamera(checkBinding());
                                        } else {
                                            photoPicker.openGallery(checkBinding());
                                        }
                                    }
                                }).create();
                    }
                    photoChoiceDialog.show();
                    break;
                case R.id.title_btn_left:
                    // Same exit rule used across the activity: return to MainFragmentActivity when
                    // launched from it, otherwise just finish.
                    if (launchedFromMain) {
                        Intent intent = new Intent();
                        intent.setClass(RegisterActivity.this, MainFragmentActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        finish();
                    }
                    break;
                case R.id.title_btn_right:
                    // Computed on the main thread before validation so the field is ready when the
                    // worker thread reads it.
                    udid = Tools.getDeviceUniqueId(RegisterActivity.this);
                    // Checks run in order and the first failure shows a dialog and stops: empty
                    // username, empty password, empty nickname, then nickname longer than 8
                    // characters after trimming. For example " abcdefghi " trims to 9 characters
                    // and is rejected, while " abcdefgh " trims to 8 and passes; the trimmed text
                    // is used only for these checks, and the upload sends the fields as typed.
                    if (usernameEdit.getText().toString().trim().length() <= 0) {
                        new PayDialog.Builder(RegisterActivity.this)
                                .setTitle("提示")
                                .setMessage("用户名不能为空")
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).create().show();
                    } else if (passwordEdit.getText().toString().trim().length() <= 0) {
                        new PayDialog.Builder(RegisterActivity.this)
                                .setTitle("提示")
                                .setMessage("密码不能为空")
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).create().show();
                    } else if (nicknameEdit.getText().toString().trim().length() <= 0) {
                        new PayDialog.Builder(RegisterActivity.this)
                                .setTitle("提示")
                                .setMessage("昵称名不能为空")
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).create().show();
                    } else if (nicknameEdit.getText().toString().trim().length() > 8) {
                        new PayDialog.Builder(RegisterActivity.this)
                                .setTitle("提示")
                                .setMessage("昵称不超过8位")
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).create().show();
                    } else {
                        // Shown here and dismissed later by messageHandler on failure or by
                        // syncUserData on success.
                        progressDialog.show();
                        // The blocking HTTP call must run off the main thread, since Android
                        // throws NetworkOnMainThreadException for network I/O on the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The endpoint is apiUrl with "reg_android.php" appended;
                                // imageFile is null if no photo was ever accepted, and then no
                                // file part is sent.
                                uploadRegistration(AppConfig.getInstance().apiUrl + "reg_android.php", imageFile);
                            }
                        }).start();
                    }
                    break;
            }
        }
    };

    /**
     * Stops with a toast when WeChat is not installed; otherwise asks the Umeng API for the WeChat
     * profile and renames its keys openid, name and iconurl to the openid, nickname and headimgurl
     * keys that loginWithThirdParty reads.
     */
    private void loginWithWechat() {
        shareApi = UMShareAPI.get(this);
        if (WeChatInstallChecker.getInstance().isNotInstalled(this)) { // 检查微信安装
            Toast.makeText(this,"抱歉，该设备未安装微信。请安装后，再尝试登陆。",Toast.LENGTH_SHORT).show();
        } else {
            UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                @Override
                public void onComplete(SHARE_MEDIA platform, int i, Map<String, String> map) {
                    Map<String, Object> data = new HashMap<String, Object>();
                    data.put("openid", map.get("openid"));
                    data.put("nickname", map.get("name"));
                    data.put("headimgurl", map.get("iconurl"));
                    loginWithThirdParty(data);
                }

                @Override
                public void onError(SHARE_MEDIA platform, int i, Throwable throwable) {
                    Toast.makeText(RegisterActivity.this, "返回数据失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancel(SHARE_MEDIA platform, int i) {
                    Toast.makeText(RegisterActivity.this, "数据取消", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onStart(SHARE_MEDIA platform) {

                }
            });
        }
    }

    /**
     * Success and cancel only show a toast, because leaving the screen is handled by onResume
     * through returnedFromShare; on error it opens MainFragmentActivity and finishes regardless of
     * launchedFromMain.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(RegisterActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable throwable) {
            Intent intent = new Intent();
            intent.setClass(RegisterActivity.this, MainFragmentActivity.class);
            startActivity(intent);
            finish();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(RegisterActivity.this, "取消分享", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {

        }
    };

    //微信登陆逻辑
    private void loginWithThirdParty(final Map<String, Object> data) {
        // These locals shadow the fields of the same names, so the weixinOpenId and userImageUrl
        // fields are left unchanged by this path.
        String weixinOpenId = data.get("openid").toString();
        String userName = data.get("nickname").toString();
        String userImageUrl = data.get("headimgurl").toString();
        String udid = Tools.getDeviceUniqueId(this);

        // The request runs on the io scheduler and its result is delivered on the main thread, and
        // the subscription is dropped on the DESTROY event so neither callback touches a destroyed
        // activity.
        ApiClient.getInstance().createApi().loginThirdParty("2", weixinOpenId, userName, userImageUrl, udid)
                .compose(this.bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<LoginBean>() {
                    @Override
                    public void call(LoginBean bean) {
                        progressDialog.dismiss();
                        // Branches on the sign string: "1" stores the profile, calls
                        // registerDevice and offers the share prompt or exits; "4" stores the same
                        // profile and runs syncUserData; "2" and "0" show the server's result
                        // text, "0" also with a failure dialog; any other sign only dismisses the
                        // progress dialog.
                        if (bean.getSign().equals("1")) {
                            Toast.makeText(RegisterActivity.this, bean.getResult(), Toast.LENGTH_SHORT).show();
                            preferencesEditor.putString("userNo", bean.getUserNo());
                            preferencesEditor.putString("userName", bean.getUserName());
                            preferencesEditor.putString("buystate", "0");
                            preferencesEditor.putString("transaction_id", bean.getTransaction_id());
                            preferencesEditor.putString("transaction_id_apns", bean.getTransaction_id_apns());
                            preferencesEditor.putString("userImageUrl", bean.getUserImageUrl());
                            // commit writes synchronously, so the stored user data is in place
                            // before registerDevice and the later steps read preferences.
                            preferencesEditor.commit();
                            registerDevice();

                            //分享
                            if (WeChatInstallChecker.getInstance().isNotInstalled(RegisterActivity.this)) { // 检查微信安装
                                Toast.makeText(RegisterActivity.this,"抱歉，该设备未安装微信。请先安装微信。",Toast.LENGTH_SHORT).show();
                                if (launchedFromMain) {
                                    Intent intent = new Intent();
                                    intent.setClass(RegisterActivity.this, MainFragmentActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    finish();
                                }
                            } else {
                                // Uses the share text from preferences, falling back to the
                                // built-in message when it is missing or empty.
                                String message = preferences.getString("wechatShareMessage", "");
                                if (message.length() <= 0) {
                                    message = "分享到朋友圈即可得到一个涨停板";
                                }
                                new PayDialog.Builder(RegisterActivity.this)
                                        .setTitle("提示")
                                        .setMessage(message)
                                        .setPositiveButton("分享",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        shareToWechat();
                                                    }
                                                })
                                        .setNegativeButton("取消",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        if (launchedFromMain) {
                                                            Intent intent = new Intent();
                                                            intent.setClass(RegisterActivity.this, MainFragmentActivity.class);
                                                            startActivity(intent);
                                                            finish();
                                                        } else {
                                                            finish();
                                                        }
                                                        dialog.dismiss();
                                                    }
                                                })
                                        .create().show();
                            }
                        } else if (bean.getSign().equals("4")) {
                            // The same profile keys as the sign "1" branch are stored, but here
                            // the registration sync runs next instead of the share prompt.
                            preferencesEditor.putString("userNo", bean.getUserNo());
                            preferencesEditor.putString("userName", bean.getUserName());
                            preferencesEditor.putString("buystate", "0");
                            preferencesEditor.putString("transaction_id", bean.getTransaction_id());
                            preferencesEditor.putString("transaction_id_apns", bean.getTransaction_id_apns());
                            preferencesEditor.putString("userImageUrl", bean.getUserImageUrl());
                            preferencesEditor.commit();
                            syncUserData();
                            Toast.makeText(RegisterActivity.this, bean.getResult(), Toast.LENGTH_SHORT).show();
                        } else if (bean.getSign().equals("2")) {
                            boolean resultToken = launchedFromMain;
                            Toast.makeText(RegisterActivity.this, bean.getResult(), Toast.LENGTH_SHORT).show();
                        } else if (bean.getSign().equals("0")){
                            Toast.makeText(RegisterActivity.this, bean.getResult(), Toast.LENGTH_SHORT).show();
                            new PayDialog.Builder(RegisterActivity.this)
                                    .setTitle("提示")
                                    .setMessage("微信登录失败")
                                    .setPositiveButton("确定",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).create().show();
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        progressDialog.dismiss();
                        Toast.makeText(RegisterActivity.this, "请检查您的网络", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //从onActivityResult回调中加载图片
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // All request codes go to the photo picker, which is expected to ignore results that are
        // not its own.
        super.onActivityResult(requestCode, resultCode, data);
        photoPicker.onActivityResult(this, requestCode, resultCode, data);
    }

    private Map<String, String> getRegisterParams() {
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("loginName", usernameEdit.getText().toString());
        paramMap.put("loginPwd", passwordEdit.getText().toString());
        paramMap.put("userName", nicknameEdit.getText().toString());
        paramMap.put("weixinOpenId", "");
        paramMap.put("udid", "");
        return paramMap;
    }

    private void shareToWechat() {
        // Title for the shared link, defaulting to the built-in text when the preference is
        // absent.
        final String msgString = preferences.getString("wechatShareContent", "买卖时机");
        if (WeChatInstallChecker.getInstance().isNotInstalled(this)) { // 检查微信安装
            Toast.makeText(this,"抱歉，该设备未安装微信。请安装微信后再次尝试",Toast.LENGTH_SHORT).show();
        } else {
            // The board is limited to WeChat chat and Moments; the text set on this board action
            // is not what gets shared, because each platform click builds a new ShareAction with
            // the stored title.
            ShareAction shareAction = new ShareAction(this).withText("hello");
            shareAction.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
            shareAction.setShareboardclickCallback(new ShareBoardlistener() {
                @Override
                public void onclick(com.umeng.socialize.shareboard.SnsPlatform shareBoardConfig, SHARE_MEDIA share_media) {
                    String shareText = msgString;
                    // The shared link is commonUrl with "leverage.php" appended, shown with the
                    // app launcher icon as its thumbnail.
                    String shareUrl = AppConfig.getInstance().commonUrl + "leverage.php";
                    com.umeng.socialize.media.UMWeb umWeb = new com.umeng.socialize.media.UMWeb(shareUrl);
                    umWeb.setTitle(shareText);
                    com.umeng.socialize.media.UMImage thumb = new com.umeng.socialize.media.UMImage(RegisterActivity.this, R.mipmap.ic_launcher);
                    umWeb.setThumb(thumb);
                    // Only the two platforms on the board are handled, each sharing the same link,
                    // title and thumbnail through shareListener.
                    if (share_media == SHARE_MEDIA.WEIXIN) {
                        new ShareAction(RegisterActivity.this).withText(shareText).withMedia(umWeb)
                                .setPlatform(share_media).setCallback(shareListener).share();
                    } else if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                        new ShareAction(RegisterActivity.this).withText(shareText).withMedia(umWeb)
                                .setPlatform(share_media).setCallback(shareListener).share();
                    }
                }
            }).open();
        }
        // Set in both branches, so the next onResume closes the screen even after the
        // not-installed toast.
        returnedFromShare = true;
    }

    /**
     * Runs on the worker thread started by the right title button and reports only through
     * messageHandler; path is the full endpoint URL and file is the optional avatar.
     */
    public void uploadRegistration(String path, File file) {
        String result = null;
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost post = new HttpPost(path);
        org.apache.http.entity.mime.MultipartEntity requestEntity = new org.apache.http.entity.mime.MultipartEntity();

        try {
            // The photo goes up only if one was picked on this screen and is still on disk, so a
            // WeChat-prefilled avatar URL is never uploaded from here.
            if (imageChanged && file != null && file.exists()) {
                requestEntity.addPart("uploadfile", new org.apache.http.entity.mime.content.FileBody(file));
            }

            // Text parts use UTF-8 so non-ASCII nicknames and names arrive intact.
            requestEntity.addPart("udid", new org.apache.http.entity.mime.content.StringBody(udid, Charset.forName("UTF-8")));
            requestEntity.addPart("loginName", new org.apache.http.entity.mime.content.StringBody(usernameEdit.getText().toString(), Charset.forName("UTF-8")));
            requestEntity.addPart("loginPwd", new org.apache.http.entity.mime.content.StringBody(passwordEdit.getText().toString(), Charset.forName("UTF-8")));
            requestEntity.addPart("userName", new org.apache.http.entity.mime.content.StringBody(nicknameEdit.getText().toString(), Charset.forName("UTF-8")));
            requestEntity.addPart("weixinOpenId", new org.apache.http.entity.mime.content.StringBody(weixinOpenId, Charset.forName("UTF-8")));
            post.setEntity(requestEntity);
            HttpResponse response = httpClient.execute(post);
            // Any status other than 200 is reported with an empty message, which the handler shows
            // as a network hint.
            if (response.getStatusLine().getStatusCode() == 200) {
                result = EntityUtils.toString(response.getEntity(), "utf-8");
                LoginBean bean;
                bean = new Gson().fromJson(result, LoginBean.class);
                // Only sign "1" counts as success: the account fields and udid are committed and
                // MSG_SYNC hands over to syncUserData; any other sign forwards the server's result
                // text.
                if (bean.getSign().equals("1")) { // 注册成功
                    preferencesEditor.putString("udid", udid);
                    preferencesEditor.putString("loginName", usernameEdit.getText().toString());
                    preferencesEditor.putString("userNo", bean.getUserNo());
                    preferencesEditor.putString("userName", bean.getUserName());
                    preferencesEditor.putString("userImageUrl", bean.getUserImageUrl());
                    preferencesEditor.commit();
                    messageHandler.obtainMessage(MSG_SYNC).sendToTarget();
                } else {
                    messageHandler.obtainMessage(MSG_REGISTER_RESULT, bean.getResult()).sendToTarget();
                }
            } else {
                messageHandler.obtainMessage(MSG_REGISTER_RESULT, "").sendToTarget();
            }
        } catch (Exception e) {
            progressDialog.dismiss();
            messageHandler.obtainMessage(MSG_REGISTER_RESULT, "").sendToTarget();
        } finally {
            try {
                requestEntity.consumeContent();
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The client is created per call, so its connection manager is shut down here after
            // both success and failure to release its connections.
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper and its messages run on the UI thread, where dialogs may be shown.
     */
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_SYNC) {
                syncUserData();
            } else if (msg.what == MSG_REGISTER_RESULT) {
                progressDialog.dismiss();
                // A null or empty payload becomes the network hint text.
                String message = msg.obj == null ? "" : msg.obj.toString();
                if (message.length() <= 0) {
                    message = "请检查您的网络";
                }
                // Only an exact match of the nickname-taken message gets special handling: its OK
                // button opens UpdateNickNameActivity with the typed username and password, the
                // imageChanged flag and launchedFromMain, then finishes this screen.
                if ("昵称已存在".equals(message)) {
                    new PayDialog.Builder(RegisterActivity.this)
                            .setTitle("注册失败")
                            .setMessage(message)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    Intent intent = new Intent();
                                    intent.setClass(RegisterActivity.this, UpdateNickNameActivity.class);
                                    intent.putExtra("mUserName", usernameEdit.getText().toString());
                                    intent.putExtra("mUserPwd", passwordEdit.getText().toString());
                                    intent.putExtra("mImageChange", imageChanged);
                                    intent.putExtra(AppConfig.getInstance().guestSignKey, launchedFromMain);
                                    startActivity(intent);
                                    finish();
                                    dialog.dismiss();
                                }
                            }).create().show();
                } else {
                    new PayDialog.Builder(RegisterActivity.this)
                            .setTitle("注册失败")
                            .setMessage(message)
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }
                            ).create().show();
                }
            }
        }
    };

    /**
     * Sends the stored user number and the device id to the sync call. Sign "1" calls
     * registerDevice, dismisses the progress dialog and then offers the share prompt if WeChat is
     * installed, or exits if not; any other sign, or an error, shows a dialog whose OK exits and
     * whose retry button calls this method again.
     */
    private void syncUserData() {
        // Reads the user number through AppConfig's userNoKey, which uploadRegistration and
        // loginWithThirdParty commit before this runs.
        String userNo = preferences.getString(AppConfig.getInstance().userNoKey, "");
        String udid = Tools.getDeviceUniqueId(this);
        ApiClient.getInstance().createApi().uploadLocalStockListReg(userNo, udid)
                .compose(this.bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<BaseBean>() {
                    @Override
                    public void call(BaseBean bean) {
                        if (bean.getSign().equals("1")) {
                            registerDevice();
                            progressDialog.dismiss();
                            // Uses isWeChatInstalled here, while the other checks in this activity
                            // use isNotInstalled, so this branch is the installed case.
                            if (WeChatInstallChecker.getInstance().isWeChatInstalled(RegisterActivity.this)) { // 检查微信安装
                                String message = preferences.getString("wechatShareMessage", "");
                                if (message.length() <= 0) {
                                    message = "分享到朋友圈即可得到一个涨停板";
                                }
                                new PayDialog.Builder(RegisterActivity.this)
                                        .setTitle("提示")
                                        .setMessage(message)
                                        .setPositiveButton("分享",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        shareToWechat();
                                                    }
                                                })
                                        .setNegativeButton("取消",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        if (launchedFromMain) {
                                                            Intent intent = new Intent();
                                                            intent.setClass(RegisterActivity.this, MainFragmentActivity.class);
                                                            startActivity(intent);
                                                            finish();
                                                        } else {
                                                            finish();
                                                        }
                                                        dialog.dismiss();
                                                    }
                                                })
                                        .create().show();
                            } else {
                                if (launchedFromMain) {
                                    Intent intent = new Intent();
                                    intent.setClass(RegisterActivity.this, MainFragmentActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    finish();
                                }
                            }
                        } else {
                            progressDialog.dismiss();
                            new PayDialog.Builder(RegisterActivity.this)
                                    .setTitle("同步失败")
                                    .setMessage("请检查您的网络")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,int which) {
                                            if (launchedFromMain) {
                                                Intent intent = new Intent();
                                                intent.setClass(RegisterActivity.this, MainFragmentActivity.class);
                                                startActivity(intent);
                                                finish();
                                            } else {
                                                finish();
                                            }
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton("重试", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,int which) {
                                            // Retry re-sends the same request; the dialog is
                                            // dismissed after the new call has been started.
                                            syncUserData();
                                            dialog.dismiss();
                                        }
                                    })
                                    .create().show();
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        progressDialog.dismiss();
                        new PayDialog.Builder(RegisterActivity.this)
                                .setTitle("同步失败")
                                .setMessage("请检查您的网络")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (launchedFromMain) {
                                            Intent intent = new Intent();
                                            intent.setClass(RegisterActivity.this, MainFragmentActivity.class);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            finish();
                                        }
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("重试", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Same retry behaviour as the non-"1" sign branch, for
                                        // transport errors.
                                        syncUserData();
                                        dialog.dismiss();
                                    }
                                })
                                .create().show();
                    }
                });
    }

    //返回当前的Activity
    private Activity checkBinding() {
        // Gives the anonymous listeners an Activity reference for Glide, the toasts and the photo
        // picker without writing RegisterActivity.this each time.
        return RegisterActivity.this;
    }
}
