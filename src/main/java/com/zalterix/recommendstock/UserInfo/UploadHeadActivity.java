/*
 * Lets the user replace their avatar: it shows the stored avatar URL or a default drawable, offers
 * camera or gallery when the image is tapped, previews an accepted file as a circle, and uploads
 * it when Save is pressed. The PhotoHelper callback is the only place that sets selectedImage and
 * enables Save. The Save handler starts a background thread that calls uploadHead with that file
 * and the stored user number. uploadHead posts a multipart request and hands the reply to the UI
 * thread; if its sign is "1", the returned URL is saved under "userImageUrl" and the screen
 * closes. onActivityResult must forward to photoPicker, or picked photos never reach the callback.
 */
package com.zalterix.recommendstock.UserInfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.zalterix.recommendstock.BaseClass.BaseActivity;
import com.zalterix.recommendstock.Bean.UploadHeadBeanBean;
import com.zalterix.recommendstock.CustomToolView.LoadingDialog2;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.Tool.ImageLoader;
import com.zalterix.recommendstock.Tool.photo.PhotoHelper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UploadHeadActivity extends BaseActivity {

    private RelativeLayout titleBar;
    private TextView titleText;
    private Button leftButton;
    private Button saveButton;
    private ImageView headImage;
    private Dialog loadingDialog;
    private String userImageUrl;
    private File selectedImage;
    private AlertDialog pickDialog;
    private PhotoHelper photoPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_head);
        // Not cancelable, so the user cannot dismiss it while an upload is running; the upload
        // result paths dismiss it instead.
        loadingDialog = LoadingDialog2.createDialog(this, "");
        loadingDialog.setCancelable(false);
        // Runs first because setupTitleBar and loadHeadImage read the view fields it assigns.
        checkBinding();
        setupTitleBar();
        this.loadHeadImage();
        photoPicker = new PhotoHelper(new PhotoHelper.PhotoResultListener() {
            @Override
            public void onPhotoReady(File file) {
                // The limit is 1024 * 1024 * 2 = 2,097,152 bytes; a file of exactly that size
                // passes. A larger file is rejected before selectedImage is touched, so any
                // earlier accepted choice stays selected.
                if (file.length() > 1024 * 1024 * 2) {
                    Toast.makeText(UploadHeadActivity.this, "图片过大无法上传,请重新选择!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The signature built from the current time gives each load a fresh cache key, so
                // Glide does not show a cached bitmap when the picker reuses the same file path.
                Glide.with(getActivity())
                        .asBitmap()
                        .load(file)
                        .apply(new com.bumptech.glide.request.RequestOptions().circleCrop().signature(new GlideUrl(String.valueOf(System.currentTimeMillis()))))
                        .into(headImage);
                UploadHeadActivity.this.selectedImage = file;
                // Save is enabled only once a file has passed the size check.
                saveButton.setClickable(true);
            }

            @Override
            public void onPhotoCancel() {

            }
        });
    }

    private Activity getActivity() {
        return this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void checkBinding() {
        this.headImage = (ImageView) this.findViewById(R.id.imagebtn_head);
        this.titleBar = (RelativeLayout) this.findViewById(R.id.title_bar);
        this.leftButton = (Button) this.titleBar.findViewById(R.id.title_btn_left);
        this.saveButton = (Button) this.titleBar.findViewById(R.id.title_btn_right);
        this.titleText = (TextView) this.titleBar.findViewById(R.id.title_text);
    }

    private void loadHeadImage() {
        // An empty default means no avatar URL is stored, so the else branch shows the bundled
        // default icon.
        this.userImageUrl = this.preferences.getString("userImageUrl", "");
        if (this.userImageUrl.length() > 0) {
            ImageLoader.loadImageUrl(headImage, userImageUrl);
        }
        else {
            ImageLoader.loadImageRes(headImage, R.drawable.image_register_headicon);
        }
    }

    private void setupTitleBar() {
        this.leftButton.setVisibility(View.VISIBLE);
        this.saveButton.setVisibility(View.VISIBLE);
        this.leftButton.setOnClickListener(clickListener);
        this.saveButton.setOnClickListener(clickListener);
        this.headImage.setOnClickListener(clickListener);
        this.saveButton.setText("保存");
        // This must come after setOnClickListener, because setting a listener makes a view
        // clickable again; Save stays disabled until onPhotoReady.
        this.saveButton.setClickable(false);
        this.titleText.setText("修改头像");
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imagebtn_head: {
                    // The chooser is built on first tap and reused on later taps.
                    if (pickDialog == null) {
                        pickDialog = new AlertDialog.Builder(UploadHeadActivity.this)
                                .setItems(new String[]{"相机", "相册"}, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Which is the index of the tapped item: 0 is the first
                                        // entry, the camera, and any other index opens the
                                        // gallery.
                                        if (i == 0) {
                                            photoPicker.openCamera(UploadHeadActivity.this.getActivity());
                                        } else {
                                            photoPicker.openGallery(UploadHeadActivity.this.getActivity());
                                        }
                                    }
                                }).create();
                    }
                    pickDialog.show();
                }
                break;
                case R.id.title_btn_left: {
                    UploadHeadActivity.this.finish();
                }
                break;
                case R.id.title_btn_right: {
                    // A guard against a click with no accepted photo, for example when Save was
                    // made clickable some other way.
                    if (selectedImage == null) return;
                    loadingDialog.show();
                    // The HTTP call runs off the main thread, because Android rejects network
                    // access on the UI thread.
                    new Thread(new Runnable() {
                        public void run() {
                            // The endpoint is appended to the configured API base URL. A missing
                            // user number is sent as an empty string.
                            uploadHead(AppConfig.getInstance().apiUrl + "uploadHeadImage_android.php", selectedImage.getAbsolutePath(), preferences.getString(AppConfig.getInstance().userNoKey, ""));
                        }
                    }).start();
                }
                break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PhotoHelper needs these results to call onPhotoReady or onPhotoCancel.
        photoPicker.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Called from the upload thread, so dismissing the dialog and showing the toast are posted to
     * the UI thread.
     */
    private void showUploadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
                Toast.makeText(UploadHeadActivity.this, "修改头像失败,请检查您的网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs on the calling thread and opens a new HttpClient for each call. The file goes in the
     * "uploadfile" part and the user number in a UTF-8 "user_no" part.
     */
    public void uploadHead(String url, String filePath, String user_no) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);

        org.apache.http.entity.mime.MultipartEntity multipartEntity  = new org.apache.http.entity.mime.MultipartEntity();
        try {
            File file = new File(filePath);
            boolean flag = file.exists();
            Log.e("file", "file length = " + file.length() + ",file exists = " + flag);
            multipartEntity.addPart("uploadfile", new org.apache.http.entity.mime.content.FileBody(file));

            // Additional parameters
            multipartEntity.addPart("user_no", new org.apache.http.entity.mime.content.StringBody(user_no, Charset.forName("UTF-8")));
            httppost.setEntity(multipartEntity);

            //发送post请求
            final HttpResponse response = httpclient.execute(httppost);
            int statusCode = response.getStatusLine().getStatusCode();
            // Only a 200 response is parsed; any other status is reported as a failed upload.
            if (statusCode == 200) {
                // Read here, before the finally below shuts the connection down under the UI thread.
                response.setEntity(new org.apache.http.entity.BufferedHttpEntity(response.getEntity()));
                UploadHeadActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        try {
                            // The reply is expected to be JSON that maps onto UploadHeadBeanBean.
                            String content = EntityUtils.toString(response.getEntity(),"utf-8");
                            Log.e("content", content);

                            Gson jsonParser = new Gson();
                            UploadHeadBeanBean uploadHeadBean = jsonParser.fromJson(content, UploadHeadBeanBean.class);
                            // A sign other than "1" keeps the screen open and shows an alert; the
                            // dialog button only closes it.
                            if (uploadHeadBean.getSign().equals("1")){
                                preferencesEditor.putString("userImageUrl", uploadHeadBean.getUserImageUrl());
                                preferencesEditor.commit();
                                UploadHeadActivity.this.finish();
                            }else{
                                AlertDialog.Builder alert = new AlertDialog.Builder(UploadHeadActivity.this);
                                alert.setTitle("修改头像失败");
                                alert.setMessage("请检查您的网络");
                                alert.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                alert.show();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                });
            } else {
                // Non-200 responses share the failure toast used for exceptions.
                showUploadFailed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during building or sending, such as a network error, ends up here, so
            // the loading dialog is still dismissed.
            showUploadFailed();
        } finally {
            try {
                // Cleanup runs on every path. Shutting down the connection manager closes only
                // this call's own client.
                multipartEntity.consumeContent();
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            httpclient.getConnectionManager().shutdown();
        }
    }
}
