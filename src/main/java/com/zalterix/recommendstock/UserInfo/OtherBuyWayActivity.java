/*
 * Shows the purchase channels the server returns and starts a payment through the one the user
 * taps. onCreate binds views and registers with the AppSingleton event bus. onResume fills the
 * title bar and requests the channel list; the response is reordered so Alipay and WeChat sit in
 * the first two slots, then handed to PayOptionAdapter. Tapping Alipay or WeChat either opens a
 * product-choice dialog that pays in-app or opens the channel URL in a browser, depending on
 * stored preference flags. Stored transaction ids and the hasPurchased flag, which a PayEvent can
 * set, block repeat purchases.
 */
package com.zalterix.recommendstock.UserInfo;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.zalterix.recommendstock.BaseClass.AppSingleton;
import com.zalterix.recommendstock.BaseClass.BaseActivity;
import com.zalterix.recommendstock.Bean.OtherBuyWayBean;
import com.zalterix.recommendstock.Bean.OtherBuyWayItemBean;
import com.zalterix.recommendstock.Bean.PayEvent;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.Tool.ImageLoader;
import com.zalterix.recommendstock.Tool.PayDialog;
import com.zalterix.recommendstock.Tool.Tools;
import com.zalterix.recommendstock.Tool.alipay.AlipayHelper;
import com.zalterix.recommendstock.network.ApiClient;
import com.trello.rxlifecycle.android.ActivityEvent;

import rx.functions.Action1;

import java.util.List;

import net.sourceforge.simcpux.WeChatInstallChecker;

public class OtherBuyWayActivity extends BaseActivity {

    private RelativeLayout titleBar;



    private TextView titleText;
    private Button leftButton;
    private Button rightButton;

    private LayoutInflater layoutInflater;
    private OtherBuyWayBean buyWayBean;

    /**
     * Rows the adapter draws; refreshList assigns it, so getCount must not run before the first
     * successful response.
     */
    private List<OtherBuyWayItemBean> itemList;
    private ListView listView;
    /**
     * Created on the first refreshList and reused afterwards, so later reloads only notify it of
     * changes.
     */
    private PayOptionAdapter adapter;

    //过去购买的商品是否已经支付过
    private boolean hasPurchased = false;


    /**
     * PayEvent message that onPayEvent treats as a completed purchase.
     */
    private static final String PAY_SUCCESS_CODE = "1";

    /**
     * Caches one row's views in the row's tag so a recycled row skips the findViewById lookups.
     */
    public static class ViewHolder {
        public TextView titleText;
        public TextView subtitleText;
        public ImageView iconImage;
        public ImageView titleImage;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_other_buy_way);

        // Registers with the @Subscribe event bus so onPayEvent receives PayEvent posts; it is
        // balanced by the unregister in onDestroy.
        AppSingleton.getInstance().register(this);

        // Must run before onResume, because initTitleBar uses the buttons and title view found
        // here.
        checkBinding();
    }

    @Override
    protected void onResume() {
        super.onResume();

        initTitleBar();

        // Runs on every resume, so returning from a browser or payment screen refetches and
        // reorders the channel list.
        loadBuyWayData();
    }

    @Subscribe
    public void onPayEvent(PayEvent event) {

        //1 购买成功
        if (PAY_SUCCESS_CODE.equals(event.getMsg())) {
            // Any later tap on a product in either dialog shows the "already bought" notice
            // instead of paying. Messages other than "1" leave the flag unchanged.
            hasPurchased = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters so the bus stops delivering events to a destroyed activity.
        AppSingleton.getInstance().unregister(this);
    }

    private void checkBinding() {
        titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        leftButton = (Button) titleBar.findViewById(R.id.title_btn_left);
        rightButton = (Button) titleBar.findViewById(R.id.title_btn_right);
        titleText = (TextView) titleBar.findViewById(R.id.title_text);


        listView = (ListView) findViewById(R.id.listview_otherbuy);

    }

    private void initTitleBar() {

        leftButton.setVisibility(View.VISIBLE);

        titleText.setText("其他方式购买");

        // getView inflates rows with this inflater, so it must be set before the adapter is
        // attached in refreshList.
        layoutInflater = (LayoutInflater) this.getSystemService(this.LAYOUT_INFLATER_SERVICE);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                     finish();
            }
        });

    }

    /**
     * 弹出商品列表Dialog
     * @param productId 产品ID
     */
    public void showPayOptions(final String productId){
        // Builds a dialog with three product buttons that pay through AlipayHelper, passing
        // productId, which here is the user or guest number. The message and third button label
        // come from the teachText preference.
        new PayDialog.Builder(OtherBuyWayActivity.this).setTitle("选择支付项")
                .setMessage("请选择购买项（立减10元），专业版、黑马会、" + preferences.getString("teachText", ""))
                .setFirstButton("专业版", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Pays only when no transaction id is stored for this product and no
                        // success event arrived in this activity; otherwise it shows a notice
                        // asking the user to enable permissions and log in again.
                        if("".equals(preferences.getString("transaction_id", "")) && !hasPurchased){
                            AlipayHelper.getInstance().pay(OtherBuyWayActivity.this, "专业版", productId);
                        }else{
                            new PayDialog.Builder(OtherBuyWayActivity.this).setTitle("提示").setMessage("您已购买过本产品。请开启权限后,重新登入。")
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,int arg1) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                        }
                    }
                })

                .setSecondButton("黑马会", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Same rule as the first button, but checked against the
                        // transaction_id_apns key.
                        if("".equals(preferences.getString("transaction_id_apns", "")) && !hasPurchased){
                                AlipayHelper.getInstance().pay(OtherBuyWayActivity.this, "黑马会", productId);

                        }else{
                            new PayDialog.Builder(OtherBuyWayActivity.this).setTitle("提示").setMessage("您已购买过本产品。请开启权限后,重新登入。")
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,int arg1) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                        }

                    }
                })

                .setThirdButton(preferences.getString("teachText", ""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        if("".equals(preferences.getString("transaction_id_teacher", "")) && !hasPurchased){
                                // The button shows the teachText label, but the product name
                                // passed to the payment call is fixed.
                                AlipayHelper.getInstance().pay(OtherBuyWayActivity.this, "圈子", productId);

                        }else{
                            new PayDialog.Builder(OtherBuyWayActivity.this).setTitle("提示").setMessage("您已购买过本产品。请开启权限后,重新登入。")
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        public void onClick(android.content.DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        }).create().show();
    }

    /**
     * 弹出商品列表Dialog并验证微信
     * @param productId 产品ID
     */
    public void showPayOptionsWithWechatCheck(final String productId){
        // With no WeChat app installed, only a notice dialog appears and no product choice is
        // offered.
        if (WeChatInstallChecker.getInstance().isNotInstalled(OtherBuyWayActivity.this)){
            new PayDialog.Builder(OtherBuyWayActivity.this).setTitle("提示").setMessage("抱歉，该设备未安装微信。请安装后，进行支付或选取其他支付方式。")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int arg1) {
                            dialog.dismiss();
                        }
                    }).create().show();
        }else {
            // Same three-product dialog as showPayOptions, with the same purchase checks, but
            // payment goes through WeChatInstallChecker.
            new PayDialog.Builder(OtherBuyWayActivity.this).setTitle("选择支付项")
                    .setMessage("请选择购买项（立减10元），专业版、黑马会、" + preferences.getString("teachText", ""))
                    .setFirstButton("专业版", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            if ("".equals(preferences.getString("transaction_id", "")) && !hasPurchased) {
                                WeChatInstallChecker.getInstance().pay(OtherBuyWayActivity.this, "专业版", productId);
                            } else {
                                new PayDialog.Builder(OtherBuyWayActivity.this).setTitle("提示").setMessage("您已购买过本产品。请开启权限后,重新登入。")
                                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int arg1) {
                                                dialog.dismiss();
                                            }
                                        }).create().show();
                            }
                        }
                    })

                    .setSecondButton("黑马会", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            if ("".equals(preferences.getString("transaction_id_apns", "")) && !hasPurchased) {
                                WeChatInstallChecker.getInstance().pay(OtherBuyWayActivity.this, "黑马会", productId);
                            } else {
                                new PayDialog.Builder(OtherBuyWayActivity.this).setTitle("提示").setMessage("您已购买过本产品。请开启权限后,重新登入。")
                                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int arg1) {
                                                dialog.dismiss();
                                            }
                                        }).create().show();
                            }

                        }
                    })

                    .setThirdButton(preferences.getString("teachText", ""), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            if ("".equals(preferences.getString("transaction_id_teacher", "")) && !hasPurchased) {
                                WeChatInstallChecker.getInstance().pay(OtherBuyWayActivity.this, "圈子", productId);
                            } else {
                                new PayDialog.Builder(OtherBuyWayActivity.this).setTitle("提示").setMessage("您已购买过本产品。请开启权限后,重新登入。")
                                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            public void onClick(android.content.DialogInterface dialog,
                                                                int which) {
                                                dialog.dismiss();
                                            }
                                        }).create().show();
                            }
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        }
    }

    private void  loadBuyWayData() {

        // Fetches the channel list on an io thread and delivers it on the main thread.
        // bindUntilEvent(DESTROY) drops the response if the activity is destroyed first. The error
        // handler does nothing, so a failed request leaves the current list as it is.
        ApiClient.getInstance().createApi().getOtherBuyWay().compose(this.<OtherBuyWayBean>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Action1<OtherBuyWayBean>() {
            @Override
            public void call(OtherBuyWayBean wayBean) {

                buyWayBean = wayBean;

                // Only sign "1" shows channels; for any other sign the list is neither reordered
                // nor shown.
                if ("1".equals(buyWayBean.getSign())) {//1：显示渠道支付项
                    //根据pay_order_sign排序(1：微信支付在首位，支付宝支付次之；其他：支付宝支付在首位，微信支付次之)

                    for (OtherBuyWayItemBean item : buyWayBean.getArr()) {
                        // pay_order_sign 1 puts WeChat at position 0 and Alipay at 1; any other
                        // value, including a missing key (default 0), puts Alipay first and WeChat
                        // second.
                        if(1 == preferences.getInt("pay_order_sign", 0)) {//1：微信支付在首位
                            // Swaps the found entry with the one at the target slot, so the other
                            // entry moves to where the found one was and no entry is lost.
                            if ("微信支付".equals(item.getName()) && buyWayBean.getArr().indexOf(item) != 0){//微信排第一
                                int index = buyWayBean.getArr().indexOf(item);
                                OtherBuyWayItemBean item_temp = buyWayBean.getArr().get(0);
                                buyWayBean.getArr().set(0, item);
                                buyWayBean.getArr().set(index, item_temp);
                            }
                            if("支付宝支付".equals(item.getName()) && buyWayBean.getArr().indexOf(item) != 1){
                                int index = buyWayBean.getArr().indexOf(item);
                                OtherBuyWayItemBean item_temp = buyWayBean.getArr().get(1);
                                buyWayBean.getArr().set(1, item);
                                buyWayBean.getArr().set(index, item_temp);
                            }

                        }else{//其他：支付宝支付在首位
                            // Example with sign 0 and [淘宝店铺, 支付宝支付, 微信支付]: at the second position
                            // Alipay swaps with slot 0, giving [支付宝支付, 淘宝店铺, 微信支付]; at the third,
                            // WeChat swaps with slot 1, giving [支付宝支付, 微信支付, 淘宝店铺].
                            if ("支付宝支付".equals(item.getName()) && buyWayBean.getArr().indexOf(item) != 0){//支付宝排第一
                                int index = buyWayBean.getArr().indexOf(item);
                                OtherBuyWayItemBean item_temp = buyWayBean.getArr().get(0);
                                buyWayBean.getArr().set(0, item);
                                buyWayBean.getArr().set(index, item_temp);
                            }
                            if("微信支付".equals(item.getName()) && buyWayBean.getArr().indexOf(item) != 1){
                                int index = buyWayBean.getArr().indexOf(item);
                                OtherBuyWayItemBean item_temp = buyWayBean.getArr().get(1);
                                buyWayBean.getArr().set(1, item);
                                buyWayBean.getArr().set(index, item_temp);
                            }
                        }
                    }

                    // Runs only after the reordering, so the adapter sees the final order.
                    refreshList();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });

    }

    private void refreshList() {

        // Removes entries named 微信支付 from the list before the adapter counts its rows.
        itemList = buyWayBean.getArr();


        //效验删除微信
        for (int i = 0; i < itemList.size(); i++) {
            // After a removal the index still advances, so the entry that shifted into slot i is
            // not checked in this pass.
            if ( "微信支付".equals(itemList.get(i).getName()) ) {
                itemList.remove(i);
            }
        }

        // The first call attaches a new adapter; later calls reuse it and only notify it of
        // changes.
        if (adapter == null) {
            adapter = new PayOptionAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    private class PayOptionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Row count follows itemList, which refreshList sets before attaching the adapter.
            return itemList.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are read straight from itemList by position, so getItem and getItemId are not
            // used to look them up.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A null convertView means a new row: inflate it and store its views in a ViewHolder
            // tag. Otherwise the cached holder is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.custom_listotherbuy_item, null);

                holder.titleText = (TextView) convertView.findViewById(R.id.text_title_buy);
                holder.subtitleText = (TextView) convertView.findViewById(R.id.text_title_buy_pay);
                holder.iconImage = (ImageView) convertView.findViewById(R.id.image_buy_item);
                holder.titleImage = (ImageView) convertView.findViewById(R.id.image_title_buy);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Uses the logged-in user number, falls back to the guest number, and uses "-" when
            // both are missing; the click handlers read "-" as no usable id.
            String userId = preferences.getString(AppConfig.getInstance().userNoKey, "");
            if (userId.length() <= 0) {
                userId = preferences.getString(AppConfig.getInstance().guestNoKey, "-");
            }

            // The Taobao row only sets its images and title; it gets no click listener.
            if ("淘宝店铺".equals(itemList.get(position).getName())) {
                ImageLoader.loadImageRes(holder.iconImage, R.drawable.ad_taobao);
                ImageLoader.loadImageRes(holder.titleImage, R.drawable.image_my_taobao);
                holder.titleText.setText("淘宝支付");

            } else if ("支付宝支付".equals(itemList.get(position).getName())) {
                ImageLoader.loadImageRes(holder.iconImage, R.drawable.ad_zhifubao);
                ImageLoader.loadImageRes(holder.titleImage, R.drawable.buy_zhifubao);
                holder.titleText.setText("支付宝支付");

                final String id = userId;
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a user or guest id no payment starts, and the user is told to
                        // log in again.
                        if ("-".equals(id)) {
                            new PayDialog.Builder(OtherBuyWayActivity.this).setTitle("提示")
                                    .setMessage("抱歉，未找到该设备的ID。请重新登入后，进行支付。")
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int arg1) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                        } else if ("1".equals(preferences.getString("alipay_sign", "1"))) {
                            // alipay_sign "1", also the default when the key is absent, selects
                            // the in-app product dialog with the id as productId; any other value
                            // opens the channel's web page.
                            showPayOptions(id);
                        } else {
                            StringBuffer url = new StringBuffer();
                            // Builds the page address from the URL of the first entry in the
                            // server list.
                            url.append(buyWayBean.getArr().get(0).getUrl());

                            String userNo = preferences.getString(AppConfig.getInstance().userNoKey, "");
                            if (userNo.length() <= 0) {
                                userNo = preferences.getString(AppConfig.getInstance().guestNoKey, "");
                            }

                            if (userNo.length() > 0) {
                                // Example: user number 123 gives base?userNo=123&udid=<device id>.
                                // With neither a user nor a guest number the query part is
                                // skipped, and only &udid= is added.
                                url.append("?userNo=").append(userNo);
                            }

                            // The device id is always appended, whether or not a user number was
                            // added.
                            url.append("&udid=" + Tools.getDeviceUniqueId(OtherBuyWayActivity.this));

                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url.toString()));
                            // The URL is handed to any app that handles ACTION_VIEW for it.
                            startActivity(intent);

                        }
                    }
                });

            } else if ("微信支付".equals(itemList.get(position).getName())) {
                ImageLoader.loadImageRes(holder.iconImage, R.drawable.ad_wechat);
                ImageLoader.loadImageRes(holder.titleImage, R.drawable.buy_wechat);
                holder.titleText.setText("微信支付");

                final String id = userId;
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("-".equals(id)) {
                            new PayDialog.Builder(OtherBuyWayActivity.this).setTitle("提示")
                                    .setMessage("抱歉，未找到该设备的ID。请重新登入后，进行支付。")
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int arg1) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                        } else if ("1".equals(preferences.getString("wechatpay_sign", "1"))) {
                            // wechatpay_sign "1", the default when absent, selects the WeChat
                            // dialog, which checks first that WeChat is installed; other values
                            // open the web page.
                            showPayOptionsWithWechatCheck(id);
                        } else {
                            StringBuffer url = new StringBuffer();
                            // Uses the URL at position 1, the slot loadBuyWayData reserves for
                            // WeChat or Alipay depending on pay_order_sign.
                            url.append(buyWayBean.getArr().get(1).getUrl());

                            String userNo = preferences.getString(AppConfig.getInstance().userNoKey, "");
                            if (userNo.length() <= 0) {
                                userNo = preferences.getString(AppConfig.getInstance().guestNoKey, "");
                            }

                            if (userNo.length() > 0) {
                                // Adds the same userNo and udid query as the Alipay branch.
                                url.append("?userNo=" + userNo);
                            }

                            url.append("&udid=" + Tools.getDeviceUniqueId(OtherBuyWayActivity.this));

                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url.toString()));
                            startActivity(intent);

                        }
                    }
                });

            }


            // The returned row is the recycled view when there was one, so its holder and views
            // are reused rather than inflated again.
            return convertView;
        }



    }
}
