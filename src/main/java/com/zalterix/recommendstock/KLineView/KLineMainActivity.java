/*
 * Shows one stock's chart screens as three swipeable pages (real-time, K-line and info) under a
 * title bar. The title bar can step through a passed-in self-select list, add the stock to or
 * remove it from that list on the server, and share a captured chart. onCreate reads the stock
 * from the intent, binds the views, queries the server and builds the pager, and checkStock's
 * reply drives updateTitle. switchStock changes the stock in place: the pages are not rebuilt, and
 * the new code goes out through a local broadcast and the now_stock_id preference. Sharing runs
 * shareChart, then uploadShareImage on a worker thread, then uiHandler, then shareToWeixin.
 * onCreate also counts opens in preferences and may show a rating prompt.
 */
package com.zalterix.recommendstock.KLineView;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.BaseClass.BaseFragment;
import com.zalterix.recommendstock.Bean.BaseBean;
import com.zalterix.recommendstock.Bean.CheckStockBean;
import com.zalterix.recommendstock.Bean.SelfSelectBean;
import com.zalterix.recommendstock.Bean.UploadShareImageBean;
import com.zalterix.recommendstock.CustomToolView.LoadingDialog2;
import com.zalterix.recommendstock.Tool.PayDialog;
import com.zalterix.recommendstock.Tool.Tools;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.network.ApiClient;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.trello.rxlifecycle.components.support.RxFragmentActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.simcpux.WeChatInstallChecker;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * The base class ties Rx subscriptions to the activity lifecycle, so each server call made with
 * bindUntilEvent(DESTROY) stops delivering once the activity is destroyed.
 */
public class KLineMainActivity extends RxFragmentActivity implements BaseFragment.FragmentInteractionListener {
    private CustomViewPager viewPager;
    private ArrayList<Fragment> fragments;
    private Button btnLeft;
    private LinearLayout titleBar;
    private Button leftTextButton;
    private Button rightTextButton;
    private ImageView rongImage;
    private ImageView leftImage;
    private ImageView rightImage;
    private ImageView pointOne;
    private ImageView pointTwo;
    private ImageView pointThree;
    private List<View> pointViews;
    private Button shareButton;
    private Button addButton;
    private TextView codeText;
    private TextView nameText;

    /**
     * Full code with its market suffix, such as "399001.SZ". updateTitle, switchStock and the page
     * listener rely on it having at least six characters and, for the last two, a ".".
     */
    private String stockNo;
    /**
     * "1" shows rongImage and any other value hides it. It comes from the intent at first and from
     * element 4 of the list entry after a switch.
     */
    private String rongState;
    private String stockName;
    public SharedPreferences preferences;
    public SharedPreferences.Editor preferencesEditor;
    /**
     * Order is real-time, K-line, info. shareChart casts index 0 to RealTimeFragment, so the
     * real-time page must stay first.
     */
    private ArrayList<Fragment> pagerFragments;
    private Bitmap shareBitmap;
    private Dialog progressDialog;
    /**
     * Opens counted since the rating prompt last reset the count. It is stored under "openCount".
     */
    private int openCount;
    private int commentThreshold;
    /**
     * Index into selfSelect.getArr(). The step buttons change it with -- and ++ before switchStock
     * wraps it back into range.
     */
    private Integer position;
    /**
     * Null when the intent carries no list. updateTitle makes the step buttons visible only when
     * it is non-null.
     */
    private SelfSelectBean selfSelect;
    private String deviceId;
    private String userToken;
    private String stockCode;
    /**
     * Latest checkStock reply. Only updateTitle reads it, and only after a reply with sign "1".
     */
    private CheckStockBean stockInfo;
    /**
     * Written on the upload thread before the message is posted. The share board callback later
     * reads its picture name.
     */
    private UploadShareImageBean shareImageResult;
    private ShareAction shareAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kline_main);

        preferences = this.getSharedPreferences(AppConfig.getInstance().prefsName, MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        // Stored before the pages are created, so they run against these values from the first
        // time they read them.
        preferencesEditor.putString("old_stock_id", "-123");
        String ste = getIntent().getStringExtra("canmProgressDialogShow");
        // True unless the extra is exactly "NO", so a missing extra also allows the loading
        // dialog.
        preferencesEditor.putBoolean("canmProgressDialogShow", !("NO".equals(ste)));
        preferencesEditor.commit();

        stockNo = getIntent().getStringExtra("stock_no");
        stockName = getIntent().getStringExtra("stock_name");
        rongState = getIntent().getStringExtra("rong");
        // The default is 0 when the extra is absent, which selects the first list entry.
        position = getIntent().getIntExtra("position", 0);
        selfSelect = (SelfSelectBean) getIntent().getSerializableExtra("stock_value");

        deviceId = Tools.getDeviceUniqueId(this);
        userToken = preferences.getString(AppConfig.getInstance().userNoKey, "");
        // stockNo must have at least six characters, or this throws. For "399001.SZ" this gives
        // "399001". switchStock sets it again for the stock it steps to.
        stockCode = stockNo.substring(0, 6);

        // initViews must run first: checkStock's callback uses the title views, and setupPagers
        // uses viewPager. updatePointIndicator inside initViews needs stockNo, which is already
        // set.
        initViews();
        checkStock();
        setupPagers();

        // Landscape turns off swiping between pages and portrait turns it on. Any other
        // orientation leaves the current setting alone.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            viewPager.setScanScroll(false);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            viewPager.setScanScroll(true);
        }

        // 记录用户打开软件的次数
        openCount = preferences.getInt("openCount", 0);
        commentThreshold = preferences.getInt("commentstate", 0);
        boolean buystate = preferences.getBoolean("isbuystate", false);
        if (buystate) {
            // A user with isbuystate set waits twice as many opens. For example, a stored
            // threshold of 5 becomes 10.
            commentThreshold = commentThreshold * 2;
        }
        // 这里要加入判断该app是否已评分，如果已评分，就不弹出评分对话框
        boolean isCommentstate = preferences.getBoolean("isCommentstate", false);
        // With a threshold of 3, stored counts 0, 1 and 2 only increase. A stored 3 resets to 0
        // and prompts, so the prompt comes on every fourth open. A threshold of 0, which is the
        // default, makes every open reach this branch. isCommentstate still blocks the dialog once
        // it is set.
        if (openCount >= commentThreshold) {// 打开次数达到阈值时重新计数并弹出评价窗口
            openCount = 0;
            // 记录用户打开软件的次数
            preferencesEditor.putInt("openCount", openCount);
            preferencesEditor.commit();
            if (!isCommentstate) {
                String comment_approve = preferences.getString("comment_approve", "");
                String content = null;
                // An empty stored message falls back to the built-in text, and a non-empty one is
                // used as it is.
                if (comment_approve.length() <= 0) {
                    content = "如果您喜欢使用买卖时机，您介意花一点时间给它评分吗？不会超过一分钟。感谢您的支持！";
                } else {
                    content = comment_approve;
                }
                new PayDialog.Builder(KLineMainActivity.this)
                        .setTitle("提示")
                        .setMessage(content)
                        .setPositiveButton("去评价", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The flag is saved before the store link is opened. So the prompt
                                // stops even when no activity can handle the link and the
                                // exception below is swallowed.
                                preferencesEditor.putBoolean("isCommentstate", true);
                                preferencesEditor.commit();
                                try {
                                    // 我要评分
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    Uri uri = Uri.parse("market://details?id=com.zalterix.recommendstock");
                                    intent.setData(uri);
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                }
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("稍后提醒我", new DialogInterface.OnClickListener() {
                            // This leaves isCommentstate false, so the prompt shows again the next
                            // time the count reaches the threshold.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 知道了应该关闭对话框
                                dialog.dismiss();
                            }
                        })
                        .create().show();
            }
        } else {
            openCount++;
            preferencesEditor.putInt("openCount", openCount);
            preferencesEditor.commit();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies the same swipe rule as onCreate after the configuration changes.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            viewPager.setScanScroll(false);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            viewPager.setScanScroll(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-queries on each resume, so the add/remove label can follow list changes made while
        // the screen was away. On first start this adds to onCreate's own query.
        checkStock();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        // The cast requires the layout's pager to be the custom class, which provides
        // setScanScroll, setIndex and getIndex.
        viewPager = (com.zalterix.recommendstock.KLineView.CustomViewPager) findViewById(R.id.viewPager_klinemain);
        btnLeft = (Button) findViewById(R.id.title_btn_left);
        titleBar = (LinearLayout) findViewById(R.id.title_bar);
        leftTextButton = (Button) findViewById(R.id.title_text_btn_left);
        rightTextButton = (Button) findViewById(R.id.title_text_btn_right);
        rongImage = (ImageView) findViewById(R.id.title_text_rong);
        leftImage = (ImageView) findViewById(R.id.title_text_image_left);
        rightImage = (ImageView) findViewById(R.id.title_text_image_right);
        pointOne = (ImageView) findViewById(R.id.image_pointone);
        pointTwo = (ImageView) findViewById(R.id.image_pointtwo);
        pointThree = (ImageView) findViewById(R.id.image_pointthree);

        shareButton = (Button) findViewById(R.id.title_btn_right_share);
        addButton = (Button) findViewById(R.id.title_btn_right_add);
        codeText = (TextView) findViewById(R.id.title_text_code);
        nameText = (TextView) findViewById(R.id.title_text_name);
        // Created here, so it exists before any click listener can show or dismiss it.
        progressDialog = LoadingDialog2.createDialog(viewPager.getContext(), "");

        btnLeft.setOnClickListener(titleClickListener);
        leftTextButton.setOnClickListener(titleClickListener);
        rightTextButton.setOnClickListener(titleClickListener);
        // addButton gets its listener only in updateTitle. Until a checkStock reply with sign "1"
        // arrives, tapping it does nothing.
        shareButton.setOnClickListener(titleClickListener);

        updatePointIndicator();
    }

    /**
     * Runs only from checkStock's success path. The label it sets also records the state: the
     * click listener picks add or remove by comparing that text.
     */
    public void updateTitle() {
        if ("1".equals(stockInfo.getIssave())) {
            addButton.setText("删自选");
            addButton.setOnClickListener(titleClickListener);
        } else {
            addButton.setText("加自选");
            addButton.setOnClickListener(titleClickListener);
        }
        if (selfSelect != null) {
            leftTextButton.setVisibility(View.VISIBLE);
            leftTextButton.setEnabled(true);
            leftImage.setVisibility(View.VISIBLE);
            rightTextButton.setEnabled(true);
            rightTextButton.setVisibility(View.VISIBLE);
            rightImage.setVisibility(View.VISIBLE);
            // Element 0 of an entry holds "name（code）" with full-width brackets. The name is the
            // text before "（", so "Name（399001.SZ）" gives "Name". An entry without "（" makes
            // substring throw.
            String stock_all = selfSelect.getArr().get(position).get(0).toString();
            stockName = stock_all.substring(0, stock_all.indexOf("（"));
        }
        if ("1".equals(rongState)) {
            rongImage.setVisibility(View.VISIBLE);
        } else {
            rongImage.setVisibility(View.GONE);
        }
        nameText.setText(stockName);
        // Shows the first six characters, for example "399001" from "399001.SZ".
        codeText.setText(stockNo.substring(0, 6));
    }

    View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_btn_left:
                    finish();
                    break;
                case R.id.title_text_btn_left:
                    // The prefix decrement changes the field before the call, and switchStock
                    // wraps it. From 0 this passes -1, which wraps to the last entry.
                    switchStock(--position);
                    break;
                case R.id.title_text_btn_right:
                    switchStock(++position);
                    break;
                case R.id.title_btn_right_share:
                    // Uses the same "NO" rule as onCreate. With "NO" no loading dialog is shown,
                    // but the share still runs.
                    String stet = getIntent().getStringExtra("canmProgressDialogShow");
                    if (!("NO".equals(stet))) {
                        progressDialog.show();
                    }
                    shareChart();
                    break;
                case R.id.title_btn_right_add:
                    String ste = getIntent().getStringExtra("canmProgressDialogShow");
                    if (!("NO".equals(ste))) {
                        progressDialog.show();
                    }
                    // The branch follows the current label. The add and remove callbacks flip the
                    // label only when the server returns sign "1".
                    if ("删自选".equals(addButton.getText().toString())) {
                        removeSelfSelect();
                    } else {
                        addSelfSelect();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Without a network only the loading dialog is closed. Otherwise the chart of the real-time
     * page is captured to a fixed file, which is recreated each time, and then uploaded.
     */
    public void shareChart() {
        // The result is delivered asynchronously. This method starts the worker thread, and the
        // worker hands its reply to uiHandler.
        if (Tools.isNetworkAvailable(this)) {

            // Index 0 is the real-time page, as set up in setupPagers.
            RealTimeFragment fragment = (RealTimeFragment) pagerFragments.get(0);
            // 截图保存到SD卡下
            File RSFolder = new File(Environment.getExternalStorageDirectory() + "/recommendstock/");
            if (!RSFolder.exists()) {
                RSFolder.mkdir();
            }
            final File RSFile = new File(Environment.getExternalStorageDirectory() + "/recommendstock/recommendstock_share_pic.jpg");
            if (RSFile.exists()) {
                RSFile.delete();
            }
            // The file was just deleted, so this condition holds and an empty file is created
            // before the bitmap is written.
            if (!RSFile.exists() || !RSFile.isDirectory()) {
                try {
                    RSFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            boolean captured = false;
            try {
                FileOutputStream fosStream;
                // The OutOfMemoryError catch covers the capture, the JPEG write and the scaling.
                // If any of these runs out of memory, captured stays false and nothing is
                // uploaded.
                Bitmap bmap = Tools.getViewBitmap(fragment.getRealTimeView());

                try {
                    fosStream = new FileOutputStream(RSFile.toString());
                    bmap.compress(Bitmap.CompressFormat.JPEG, 100, fosStream);
                    fosStream.flush();
                    fosStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // A 64×64 copy is kept as the thumbnail that shareToWeixin attaches to the shared
                // link.
                shareBitmap = Tools.scaleBitmap(bmap, 64, 64);
                captured = true;
            } catch (OutOfMemoryError ee) {
                // 截图失败时不上传
                progressDialog.dismiss();
                Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
            } finally {
                // The upload does blocking network I/O, so it runs on a new thread. Its outcome
                // returns to the main thread through uiHandler.
                if (captured) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        uploadShareImage(AppConfig.getInstance().apiUrl + "shareimageupload_android.php", RSFile.toString());
                    }
                }).start();
                }
            }

        } else {
            // Offline, the dialog is only closed, and no message is shown.
            progressDialog.dismiss();
        }
    }

    /**
     * Wraps the index: a value equal to the list size becomes 0, and a negative one becomes the
     * last index. With 5 entries, 5 becomes 0 and -1 becomes 4. Only ±1 steps from a valid index
     * reach here, so no other values arrive.
     */
    public void switchStock(int position) {
        if (position == selfSelect.getArr().size()) {
            this.position = 0;
        } else if (position < 0) {
            this.position = selfSelect.getArr().size() - 1;
        } else {
            this.position = position;
        }

        rongState = selfSelect.getArr().get(this.position).get(4).toString();
        String all_stock = selfSelect.getArr().get(this.position).get(0).toString();
        stockName = all_stock.substring(0, all_stock.indexOf("（"));
        // For "Name（399001.SZ）" this gives stockNo "399001.SZ" and stockCode "399001".
        stockNo = all_stock.substring(all_stock.indexOf("（") + 1, all_stock.indexOf("）"));
        stockCode = stockNo.substring(0, 6);
        // Must follow the stockCode update, so the server query is for the new stock.
        checkStock();
        nameText.setText(stockName);
        // Shows the part before ".", which matches updateTitle's six characters for six-digit
        // codes. A code without "." makes substring throw.
        codeText.setText(stockNo.substring(0, stockNo.indexOf(".")));
        if ("1".equals(rongState)) {
            rongImage.setVisibility(View.VISIBLE);
        } else {
            rongImage.setVisibility(View.GONE);
        }
        // Special stocks have only two usable pages. If the pager was on the third page (index 2),
        // it jumps back to the first.
        viewPager.setIsisSpecialStock(isSpecialStock());
        if (isSpecialStock() && viewPager.getIndex() > 1)
            viewPager.setCurrentItem(0, false);

        Intent intent = new Intent(AppConfig.getInstance().setStockNoKlineAction);
        Bundle bundle = new Bundle();
        bundle.putString("KLine", all_stock.substring(all_stock.indexOf("（") + 1, all_stock.indexOf("）")));
        bundle.putString("RealTime", all_stock.substring(all_stock.indexOf("（") + 1, all_stock.indexOf("）")));
        // This rebuilds the dot list for the new stock and focuses the first dot. The next two
        // lines then move the focus to the dot of the page actually shown. When that page is 0,
        // pointOne ends up focused again.
        updatePointIndicator();
        pointOne.setBackgroundResource(R.drawable.dot_normal);
        pointViews.get(viewPager.getCurrentItem()).setBackgroundResource(R.drawable.dot_focused);
        bundle.putString("NewStock", all_stock.substring(all_stock.indexOf("（") + 1, all_stock.indexOf("）")));
        // Stores the same short code that the info-page listener writes, so both paths leave
        // now_stock_id consistent.
        preferencesEditor.putString("now_stock_id", stockNo.substring(0, stockNo.indexOf(".")));
        preferencesEditor.commit();
        intent.putExtras(bundle);
        // The fragments are not recreated. Listeners for setStockNoKlineAction receive the full
        // code under the keys "KLine", "RealTime" and "NewStock".
        LocalBroadcastManager.getInstance(KLineMainActivity.this).sendBroadcast(intent);
    }

    /**
     * pager初始化
     */
    public void setupPagers() {
        // All three pages receive onCreate's stock_no once, as an argument. Later switches reach
        // them only through the broadcast.
        Bundle args = new Bundle();
        args.putString("stock_no", stockNo);

        pagerFragments = new ArrayList<Fragment>();
        fragments = new ArrayList<Fragment>();

        Fragment kFragment = new KLineFragment();
        kFragment.setArguments(args);
        Fragment tFragment = new RealTimeFragment();
        tFragment.setArguments(args);
        Fragment nFragment = new NewStockInfoFragment();
        nFragment.setArguments(args);

        pagerFragments.add(tFragment);
        pagerFragments.add(kFragment);
        pagerFragments.add(nFragment);

        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), pagerFragments));
        // With three pages, a limit of 3 keeps every page's fragment alive instead of destroying
        // it off screen.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // Tells the pager whether this stock is special, which limits it to two pages.
        viewPager.setIsisSpecialStock(isSpecialStock());
    }

    private boolean isSpecialStock() {
        // Case-insensitive match against a fixed list of seven codes. A match drops the third page
        // and its dot.
        return stockNo.equalsIgnoreCase("1B0300.SS")
                || stockNo.equalsIgnoreCase("399005.SZ")
                || stockNo.equalsIgnoreCase("399006.SZ")
                || stockNo.equalsIgnoreCase("399001.SZ")
                || stockNo.equalsIgnoreCase("1A0001.SS")
                || stockNo.equalsIgnoreCase("000001.SS")
                || stockNo.equalsIgnoreCase("000300.SS");
    }

    /**
     * 指示点初始化
     */
    private void updatePointIndicator() {
        // Builds a new list on each call: two dots for special stocks and three otherwise.
        // onPageSelected iterates this list, so its size must match the usable pages. Both
        // branches focus the first dot.
        pointViews = new ArrayList<View>();
        pointViews.add(pointOne);
        pointViews.add(pointTwo);
        if (!isSpecialStock()) {
            pointViews.add(pointThree);
            pointThree.setVisibility(View.VISIBLE);
            pointThree.setBackgroundResource(R.drawable.dot_normal);
            pointTwo.setBackgroundResource(R.drawable.dot_normal);
            pointOne.setBackgroundResource(R.drawable.dot_focused);
        } else {
            pointThree.setVisibility(View.GONE);
            pointThree.setBackgroundResource(R.drawable.dot_normal);
            pointTwo.setBackgroundResource(R.drawable.dot_normal);
            pointOne.setBackgroundResource(R.drawable.dot_focused);
        }
    }

    /**
     * The request runs on a background scheduler, and its result comes back on the main thread. It
     * is dropped at DESTROY. The title is refreshed only when sign is "1", and errors are ignored.
     * onCreate, onResume and switchStock call this, so a first start queries twice.
     */
    private void checkStock() {
        ApiClient.getInstance().createApi().checkStock(deviceId, userToken, stockCode)
                .compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<CheckStockBean>() {
            @Override
            public void call(CheckStockBean bean) {
                // stockInfo is replaced even when sign is not "1". Only the title refresh is
                // skipped in that case.
                stockInfo = bean;
                if ("1".equals(stockInfo.getSign())) {
                    updateTitle();
                }
            }
        }, new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
    }

    private void addSelfSelect() {
        // Every reply and every error dismisses the loading dialog. Only sign "1" flips the label,
        // and the next tap then removes the stock.
        ApiClient.getInstance().createApi().addStockToList(deviceId, userToken, stockCode)
                .compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<BaseBean>() {
            @Override
            public void call(BaseBean bean) {
                if ("1".equals(bean.getSign())) {
                    addButton.setText("删自选");
                    progressDialog.dismiss();
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(KLineMainActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                }
            }
        }, new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                progressDialog.dismiss();
                Toast.makeText(KLineMainActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void removeSelfSelect() {
        // Mirrors addSelfSelect: sign "1" restores the add label, and every path closes the
        // dialog.
        ApiClient.getInstance().createApi().deleteStockFromList(deviceId, userToken, stockCode)
                .compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<BaseBean>() {
            @Override
            public void call(BaseBean bean) {
                if ("1".equals(bean.getSign())) {
                    addButton.setText("加自选");
                    progressDialog.dismiss();
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(KLineMainActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                }
            }
        }, new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                progressDialog.dismiss();
                Toast.makeText(KLineMainActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Finishes directly without calling super, so no default back handling runs.
        finish();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Keeps the dots and the pager's stored index in step with the page shown.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        private int currentPosition = 0;

        @Override
        public void onPageSelected(int position) {
            // Focuses the dot at the selected index and clears the others. The loop bound is the
            // dot list size, two or three.
            for (int i = 0; i < pointViews.size(); i++) {
                if (i == position) {
                    pointViews.get(position).setBackgroundResource(R.drawable.dot_focused);
                } else {
                    pointViews.get(i).setBackgroundResource(R.drawable.dot_normal);
                }
            }
            currentPosition = position;
            // Records the page, so switchStock can tell whether the third page is showing.
            viewPager.setIndex(position);
            // Each time the info page (index 2) is selected, its code is stored and broadcast. For
            // example, "399001.SZ" is sent as "399001".
            if (position == 2) {
                preferencesEditor.putString("now_stock_id", stockNo.substring(0, stockNo.indexOf(".")));
                preferencesEditor.commit();
                Intent intent = new Intent(AppConfig.getInstance().setStockNoKlineAction);
                Bundle bundle = new Bundle();
                bundle.putString("NewStock", stockNo.substring(0, stockNo.indexOf(".")));
                intent.putExtras(bundle);
                LocalBroadcastManager.getInstance(KLineMainActivity.this).sendBroadcast(intent);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Returns the prebuilt fragment instances from the list. FragmentPagerAdapter asks getItem
     * only for positions not yet held by the fragment manager.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        ArrayList<Fragment> fragments = null;

        public MyPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    /**
     * Created as a field while the activity is built on the main thread, so its messages and posts
     * run on the main thread. The upload worker relies on this to reach the UI.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Only what = 1, the parsed upload reply, is handled. The failure path posts a
                // Runnable instead of a message.
                case 1:
                    UploadShareImageBean result = (UploadShareImageBean) msg.obj;
                    // Sign "1" moves on to the share board. Any other sign shows the failure
                    // dialog.
                    if (result.getSign().equals("1")) {
                        shareToWeixin();
                    } else {
                        new PayDialog.Builder(KLineMainActivity.this)
                                .setTitle("分享失败")
                                .setMessage("请检查您的网络")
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
        }
    };

    /**
     * Reports the outcome of a share with a toast for success, error and cancel. onStart does
     * nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(KLineMainActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(KLineMainActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(KLineMainActivity.this, "取消分享", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }
    };

    /**
     * Runs on the worker thread started by shareChart. It posts the file as a multipart field
     * named "uploadfile" and parses the reply with Gson.
     */
    private void uploadShareImage(String url, String path) {
        String result = null;
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        MultipartEntity mpEntity = new MultipartEntity();
        HttpResponse response;
        try {
            File file = new File(path);
            mpEntity.addPart("uploadfile", new FileBody(file));
            post.setEntity(mpEntity);
            response = httpClient.execute(post);
            // A result message is posted only for status 200. Any other status reports a failure
            // on the main thread.
            if (response.getStatusLine().getStatusCode() == 200) {
                result = EntityUtils.toString(response.getEntity(), "utf-8");
                // The bean is kept in a field as well as sent, because shareToWeixin reads its
                // picture name later when a platform is picked.
                shareImageResult = new Gson().fromJson(result, UploadShareImageBean.class);
                uiHandler.obtainMessage(1, shareImageResult).sendToTarget();
            } else {
                postUploadFailure();
            }
        } catch (Exception ex) {
            // On any exception the failure is reported on the main thread.
            postUploadFailure();
        } finally {
            try {
                mpEntity.consumeContent();
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs on every path, so the client's connections are released whether the upload
            // succeeded or failed.
            httpClient.getConnectionManager().shutdown();
        }
    }

    private void postUploadFailure() {
        // Posted to the main thread, because the dialog and the toast must be touched there and
        // this is called from the upload thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                Toast.makeText(KLineMainActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Called on the main thread from uiHandler after a successful upload. It closes the loading
     * dialog before checking for the app or opening the board.
     */
    private void shareToWeixin() {
        progressDialog.dismiss();
        if (WeChatInstallChecker.getInstance().isNotInstalled(this)) {
            Toast.makeText(this, "抱歉，该设备未安装微信。请安装微信后再次尝试", Toast.LENGTH_SHORT).show();
        } else {
            // The board lists only WEIXIN and WEIXIN_CIRCLE, so the callback below handles just
            // those two.
            new ShareAction(this).withText("hello").setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                    .setShareboardclickCallback(new ShareBoardlistener() {
                        @Override
                        public void onclick(SnsPlatform shareBoard, SHARE_MEDIA snsPlatform) {
                            // Built at click time from stockName and the code currently shown, so
                            // it reflects any switch made before sharing.
                            String title = stockName + "（" + codeText.getText() + "）今天在【买卖时机】产生了一个实时交易信号";
                            // The shared link combines apiUrl with the picture name that the
                            // upload reply returned.
                            String file_name_url = AppConfig.getInstance().apiUrl + "shareimage.php?file_name=" + shareImageResult.getPicName();
                            com.umeng.socialize.media.UMWeb uMImage = new com.umeng.socialize.media.UMWeb(file_name_url);
                            uMImage.setTitle(title);
                            uMImage.setThumb(new com.umeng.socialize.media.UMImage(KLineMainActivity.this, shareBitmap));
                            // Both branches send the same title, link and thumbnail, and differ
                            // only in the platform.
                            if (snsPlatform == SHARE_MEDIA.WEIXIN) {
                                new ShareAction(KLineMainActivity.this).withText(title)
                                        .withMedia(uMImage).setPlatform(snsPlatform).setCallback(shareListener).share();
                            } else if (snsPlatform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                                new ShareAction(KLineMainActivity.this).withText(title)
                                        .withMedia(uMImage).setPlatform(snsPlatform).setCallback(shareListener).share();
                            }
                        }
                    }).open();
        }
    }
}
