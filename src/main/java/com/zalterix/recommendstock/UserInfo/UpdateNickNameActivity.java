/*
 * Screen that takes a nickname, registers the account with a multipart HTTP POST on a worker
 * thread, then syncs follow-up data and may offer a WeChat share. A click on submit checks the
 * nickname, shows the progress dialog and starts registerUser on a new thread; that thread reports
 * back only through handler messages 1 (success) or 2 (failure). Message 1 runs syncUserInfo on
 * the main thread, whose success path may call shareToWechat. shareToWechat sets shareStarted,
 * which onResume reads to close the screen when the user comes back. The returnToMain flag from
 * the launching intent decides whether each exit also opens MainFragmentActivity.
 */
package com.zalterix.recommendstock.UserInfo;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalterix.recommendstock.BaseClass.BaseActivity;
import com.zalterix.recommendstock.Bean.BaseBean;
import com.zalterix.recommendstock.Bean.LoginBean;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.TabView.MainFragmentActivity;
import com.zalterix.recommendstock.CustomToolView.LoadingDialog2;
import com.zalterix.recommendstock.Tool.PayDialog;
import com.zalterix.recommendstock.Tool.Tools;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.network.ApiClient;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import net.sourceforge.simcpux.WeChatInstallChecker;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 修改昵称
 */
public class UpdateNickNameActivity extends BaseActivity {

    private RelativeLayout titleBar;
    private TextView titleText;
    private Button titleLeftButton;

    private EditText nicknameEdit;
    private Button submitButton;
    /**
     * When true, registerUser attaches the local picture file as "uploadfile"; read from the
     * "mImageChange" intent extra and false when the extra is absent.
     */
    private boolean imageChanged = false;
    /**
     * Credentials passed in by the launching screen; registerUser posts them and stores loginName
     * in preferences on success.
     */
    private String loginName;
    private String loginPwd;
    /**
     * Filled from Tools.getDeviceUniqueId on the main thread at submit time, before the worker
     * thread starts, so registerUser sees the value for that click.
     */
    private String udid;
    /**
     * Read from the intent extra named by AppConfig's guestSignKey; when true, each way out of
     * this screen starts MainFragmentActivity before finishing instead of only finishing.
     */
    private boolean returnToMain;
    /**
     * One dialog shared by the whole flow: shown on submit and dismissed by the failure message,
     * by both sync callbacks, or left open while the sync runs.
     */
    private Dialog progressDialog;

    /**
     * checkBinding must run before initData, because initData sets text and listeners on the views
     * that checkBinding looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updatenickname);
        checkBinding();

        initData();

    }

    /**
     * shareStarted is true only after shareToWechat handed content to a platform, so returning
     * here after a share closes the screen. With returnToMain it resets the flag and opens the
     * main screen first; otherwise it only finishes.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (shareStarted) {
            if (returnToMain) {
                shareStarted = false;
                Intent intent = new Intent();
                intent.setClass(UpdateNickNameActivity.this, MainFragmentActivity.class);
                startActivity(intent);
                finish();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    //根据ID绑定UI
    public void checkBinding() {

        // Looks up the views and makes the left title button visible, since it serves as the back
        // button that finishes the activity.
        titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        titleText = (TextView) findViewById(R.id.title_text);
        titleLeftButton = (Button) findViewById(R.id.title_btn_left);

        titleLeftButton.setVisibility(View.VISIBLE);

        nicknameEdit = (EditText) findViewById(R.id.text_name);
        submitButton = (Button) findViewById(R.id.submit_btn);

        // The loading dialog is created once here and reused for every submit and retry.
        progressDialog = LoadingDialog2.createDialog(this, "");
    }

    /**
     * Reads all intent extras the flow depends on; a missing boolean extra defaults to false and a
     * missing string extra gives null.
     */
    public void initData() {

        titleText.setText("修改昵称");

        titleLeftButton.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);

        returnToMain = getIntent().getBooleanExtra(AppConfig.getInstance().guestSignKey, false);
        imageChanged = getIntent().getBooleanExtra("mImageChange", false);
        loginName = getIntent().getStringExtra("mUserName");
        loginPwd = getIntent().getStringExtra("mUserPwd");
    }

    /**
     * One listener serves both buttons and branches on the view id: back finishes the screen, and
     * submit validates the nickname and starts registration.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_btn_left: {
                    //点击返回
                    finish();
                    break;
                }

                case R.id.submit_btn: {
                    udid = Tools.getDeviceUniqueId(UpdateNickNameActivity.this);
                    // Validates the trimmed text, so "   " (trimmed length 0) shows the empty-name
                    // dialog and a 13-character name shows the length dialog. " abc " has trimmed
                    // length 3 and passes, but registerUser sends the untrimmed text.
                    if (nicknameEdit.getText().toString().trim().length() <= 0) {
                        new PayDialog.Builder(UpdateNickNameActivity.this)
                                .setTitle("提示")
                                .setMessage("昵称不能为空")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create().show();
                    } else if (nicknameEdit.getText().toString().trim().length() > 12) {
                        new PayDialog.Builder(UpdateNickNameActivity.this)
                                .setTitle("提示")
                                .setMessage("昵称不超过12位")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create().show();
                    } else {
                        // The dialog is shown before the thread starts; only a handler message or
                        // a sync callback dismisses it, so every path out of registerUser must
                        // send message 1 or 2.
                        progressDialog.show();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The picture is read from a fixed file under external storage;
                                // registerUser uploads it only when imageChanged is true and the
                                // file exists.
                                registerUser(AppConfig.getInstance().apiUrl + "reg_android.php", Environment.getExternalStorageDirectory() + "/recommendStock/recommendstock_pic.jpg");
                            }
                        }).start();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Created during activity construction on the main thread, so its messages run there and may
     * touch views. What 1 means registration succeeded and preferences are saved; what 2 means
     * failure, with obj holding the server's text or "".
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                //sync user info
                syncUserInfo();
            } else if (msg.what == 2) {
                progressDialog.dismiss();
                Toast.makeText(UpdateNickNameActivity.this, "注册失败", Toast.LENGTH_LONG).show();

                // Turns a null or empty obj into the generic network message, so transport errors
                // and non-200 replies (both sent with "") show that text. A server refusal shows
                // the server's own result text instead.
                String msgString = msg.obj == null ? "" : msg.obj.toString();
                if (msgString.length() <= 0) {
                    msgString = "请检查您的网络";
                }
                new PayDialog.Builder(UpdateNickNameActivity.this)
                        .setTitle("注册失败")
                        .setMessage(msgString)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
            }
        }
    };

    //http访问
    public void registerUser(String url, String path) {
        // Runs on the worker thread and talks to the UI only by posting messages to handler. A
        // fresh client is built per call and its connection manager is shut down in finally, so
        // every call closes its own connections.
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);
        MultipartEntity multipartEntity = new MultipartEntity();

        try {
            // The file part is optional: if the flag is false or the file is missing, the request
            // goes out without "uploadfile" and the other fields are still sent.
            if (imageChanged) {
                File file = new File(path);
                if (file.exists()) {
                    FileBody fileBody = new FileBody(file);
                    multipartEntity.addPart("uploadfile",fileBody);
                }
            }
            StringBody stringBody1 = new StringBody(udid,Charset.forName("UTF-8"));
            multipartEntity.addPart("udid",stringBody1);
            StringBody stringBody2 = new StringBody(loginName,Charset.forName("UTF-8"));
            multipartEntity.addPart("loginName",stringBody2);
            StringBody stringBody3 = new StringBody(loginPwd,Charset.forName("UTF-8"));
            multipartEntity.addPart("loginPwd",stringBody3);
            // Reads the EditText directly, without trim, so any leading or trailing spaces the
            // user typed are sent as part of "userName".
            StringBody stringBody4 = new StringBody(nicknameEdit.getText().toString(),Charset.forName("UTF-8"));
            multipartEntity.addPart("userName",stringBody4);
            // The WeChat open id comes from preferences and is sent as an empty string when
            // nothing was stored.
            StringBody stringBody5 = new StringBody(preferences.getString("weixinOpenId", ""),Charset.forName("UTF-8"));
            multipartEntity.addPart("weixinOpenId",stringBody5);

            httpPost.setEntity(multipartEntity);

            HttpResponse response = httpClient.execute(httpPost);
            // Only HTTP 200 is parsed; any other status becomes message 2 with "", which the
            // handler shows as the network message.
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity result = response.getEntity();
                String retdata = EntityUtils.toString(result, "utf-8");
                Gson gson = new Gson();
                LoginBean registerBean = gson.fromJson(retdata, LoginBean.class);
                // The server reports success with sign "1". Any other sign sends the server's
                // result text as the failure message. A body that does not parse, or any other
                // exception here, lands in the catch and also becomes message 2.
                if (registerBean.getSign().equals("1")) {

                    // These keys are written only on success, and commit runs synchronously before
                    // message 1 is posted, so syncUserInfo, which reads preferences, runs after
                    // the values are saved.
                    preferencesEditor.putString("udid", udid);
                    preferencesEditor.putString("loginName", loginName);
                    preferencesEditor.putString("userNo", registerBean.getUserNo());
                    preferencesEditor.putString("userName", registerBean.getUserName());
                    preferencesEditor.putString("userImageUrl", registerBean.getUserImageUrl());
                    preferencesEditor.commit();

                    handler.obtainMessage(1).sendToTarget();
                } else {
                    handler.obtainMessage(2, registerBean.getResult()).sendToTarget();
                }
            } else {
                handler.obtainMessage(2, "").sendToTarget();
            }

        } catch (Exception e) {
            handler.obtainMessage(2, "").sendToTarget();
        } finally {
            try {
                // Cleanup runs on success and failure alike; errors from releasing the entity are
                // only printed so that the connection shutdown after them still happens.
                multipartEntity.consumeContent();
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            httpClient.getConnectionManager().shutdown();
        }

    }

    /**
     * Runs on the main thread after message 1. It reads the user number saved by registration and
     * the device id, then calls uploadLocalStockListReg; success closes the flow, and failure
     * offers a close or a retry that calls this method again.
     */
    private void syncUserInfo() {

        String userNo = preferences.getString(AppConfig.getInstance().userNoKey, "");
        String udid = Tools.getDeviceUniqueId(UpdateNickNameActivity.this);

        // bindUntilEvent(DESTROY) drops the subscription if the activity is destroyed first. The
        // request runs on the io scheduler and both callbacks run on the main thread, where they
        // change dialogs and start activities.
        ApiClient.getInstance().createApi().uploadLocalStockListReg(userNo, udid)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseBean>() {
                    @Override
                    public void call(BaseBean baseBean) {
                        // A sign of "1" counts as success; any other sign gets the same failure
                        // dialog as a thrown error.
                        if (baseBean.getSign().equals("1")) {
                            registerDevice();

                            progressDialog.dismiss();
                            Toast.makeText(UpdateNickNameActivity.this, "注册成功", Toast.LENGTH_LONG).show();

                            // The share prompt appears only when WeChat is detected; its text is
                            // the "wechatShareMessage" preference, or the built-in default when
                            // that is empty. Without WeChat the screen exits at once the same way
                            // the cancel button does.
                            if (WeChatInstallChecker.getInstance().isWeChatInstalled(UpdateNickNameActivity.this)) {
                                String str = preferences.getString("wechatShareMessage", "");
                                if (str.length() <= 0) {
                                    str = "分享到朋友圈即可得到一个涨停板";
                                }
                                new PayDialog.Builder(UpdateNickNameActivity.this)
                                        .setTitle("提示")
                                        .setMessage(str)
                                        .setPositiveButton("分享", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                shareToWechat();
                                            }
                                        })
                                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Cancel takes the same exit as the no-WeChat
                                                // branch: to the main screen when returnToMain is
                                                // set, otherwise just finishing.
                                                if (returnToMain) {
                                                    Intent intent = new Intent();
                                                    intent.setClass(UpdateNickNameActivity.this, MainFragmentActivity.class);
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
                                if (returnToMain) {
                                    Intent intent = new Intent();
                                    intent.setClass(UpdateNickNameActivity.this, MainFragmentActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    finish();
                                }
                            }
                        } else {
                            // Sync failure leaves registration in place. The confirm button exits
                            // as on success, and retry calls syncUserInfo again without reshowing
                            // the progress dialog, which was already dismissed here.
                            progressDialog.dismiss();
                            new PayDialog.Builder(UpdateNickNameActivity.this)
                                    .setTitle("同步失败")
                                    .setMessage("请检查您的网络")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (returnToMain) {
                                                Intent intent = new Intent();
                                                intent.setClass(UpdateNickNameActivity.this, MainFragmentActivity.class);
                                                startActivity(intent);
                                                finish();
                                            } else {
                                                finish();
                                            }
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton("重试", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            syncUserInfo();
                                            dialog.dismiss();
                                        }
                                    })
                                    .create().show();
                        }
                    }
                }, new Action1<Throwable>() {
                    // A network or parsing error gets the same two-button dialog as a non-"1"
                    // sign, so both failure kinds can be retried or skipped.
                    @Override
                    public void call(Throwable throwable) {
                        progressDialog.dismiss();
                        new PayDialog.Builder(UpdateNickNameActivity.this)
                                .setTitle("同步失败")
                                .setMessage("请检查您的网络")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (returnToMain) {
                                            Intent intent = new Intent();
                                            intent.setClass(UpdateNickNameActivity.this, MainFragmentActivity.class);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            finish();
                                        }
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("重试", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        syncUserInfo();
                                        dialog.dismiss();
                                    }
                                })
                                .create().show();
                    }
                });

    }

    //友盟分享
    private boolean shareStarted = false;
    /**
     * Callbacks for the platform share started in shareToWechat. Success and cancel only show a
     * toast and leave closing the screen to onResume through shareStarted. An error always opens
     * MainFragmentActivity and finishes, whatever returnToMain says.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA media) {
            Toast.makeText(UpdateNickNameActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA media, Throwable throwable) {
            Intent intent = new Intent();
            intent.setClass(UpdateNickNameActivity.this, MainFragmentActivity.class);
            startActivity(intent);
            finish();
        }

        @Override
        public void onCancel(SHARE_MEDIA media) {
            Toast.makeText(UpdateNickNameActivity.this, "取消分享", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }
    };


    /**
     * The share text comes from the "wechatShareContent" preference. The first ShareAction only
     * opens a board listing WeChat chat and Moments. The share itself is a second ShareAction
     * built inside the board callback for whichever platform the user picked.
     */
    private void shareToWechat() {
        String shareTips = preferences.getString("wechatShareContent", "买卖时机");

        // A second install check guards this path on its own, so the method shows a toast instead
        // of opening the board if WeChat is missing.
        if (WeChatInstallChecker.getInstance().isNotInstalled(UpdateNickNameActivity.this)) {
            Toast.makeText(UpdateNickNameActivity.this, "抱歉，该设备未安装微信。请安装微信后再次尝试", Toast.LENGTH_SHORT).show();
        } else {
            new ShareAction(UpdateNickNameActivity.this).withText("hello").setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                    .setShareboardclickCallback(new ShareBoardlistener() {
                        @Override
                        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                            final String shareContent = shareTips;
                            String urlStr = AppConfig.getInstance().commonUrl + "leverage.php";
                            // Each board click builds a new web card with a fixed title and the
                            // launcher icon as thumbnail; the text comes from the preference read
                            // above.
                            UMWeb web = new UMWeb("http://a.app.qq.com/o/simple.jsp?pkgname=com.zalterix.recommendstock");
                            web.setTitle("炒股就用买卖时机，拉升信号早知道");

                            web.setThumb(new UMImage(UpdateNickNameActivity.this, com.zalterix.recommendstock.R.mipmap.ic_launcher));


                            // Only the two listed platforms start a share and set shareStarted.
                            // Any other value leaves the flag false, so onResume will not close
                            // the screen.
                            if (share_media == SHARE_MEDIA.WEIXIN) {
                                new ShareAction(UpdateNickNameActivity.this)
                                        .withText(shareContent)
                                        .withMedia(web)
                                        .setPlatform(SHARE_MEDIA.WEIXIN)
                                        .setCallback(shareListener)
                                        .share();
                                // Set right after share() is called, not in a callback, so the
                                // next onResume closes the screen even if the user cancels inside
                                // WeChat.
                                shareStarted = true;
                            } else if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                                new ShareAction(UpdateNickNameActivity.this)
                                        .withText(shareContent)
                                        .withMedia(web)
                                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                        .setCallback(shareListener)
                                        .share();
                                shareStarted = true;
                            }

                        }
                    }).open();
        }
    }

}
