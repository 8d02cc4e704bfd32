/*
 * Shows the purchase screen for three products: the pro version, the push ("黑马会") version and the
 * agent ("在线代盘") version. refreshBuyState reads each product's purchase flag from preferences and
 * switches between the purchased and unpurchased rows and buy buttons. updateAgentVisibility then
 * hides every agent row when "teachSign" is false. Both run in onCreate and again in onResume, so
 * the screen reflects flags that changed while another screen was open, such as after returning
 * from payment. Tapping a buy button or an unpurchased row calls startPayOrder with 1, 2 or 3,
 * which opens PayOrderActivity with the matching product name.
 */
package com.zalterix.recommendstock.UserInfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalterix.recommendstock.BaseClass.BaseActivity;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.ImageLoader;
import com.zalterix.recommendstock.Tool.Tools;

public class VIPActivity extends BaseActivity {

    private RelativeLayout titleBar;
    private Button leftButton;
    private Button rightButton;
    private TextView titleText;

    private LinearLayout buyLayout;
    private LinearLayout unbuyLayout;

    private RelativeLayout proVersionLayout;
    private RelativeLayout apnsVersionLayout;
    private RelativeLayout unProVersionLayout;
    private RelativeLayout unApnsVersionLayout;
    private RelativeLayout agentLayout;
    private RelativeLayout unAgentLayout;

    private RelativeLayout agentBuyTitleLayout;
    private RelativeLayout agentBuyDesLayout;

    private TextView zhuanyeBuyButton;
    private TextView heimaBuyButton;
    private TextView agentBuyButton;

    private TextView zhuanyeText;
    private TextView heimaText;
    private ImageView proImage;
    private ImageView apnsImage;
    private ImageView unProImage;
    private ImageView unApnsImage;
    private String pendingProductName;
    private String pendingProductType;

    private TextView agentText;
    private TextView unAgentText;
    private TextView agentTitleText;
    private TextView agentDescText;
    private ImageView agentImage;
    private ImageView unAgentImage;

    private ImageView shoppingFullIcon;
    private ImageView shoppingEmptyIcon;
    private ImageView proIcon;
    private ImageView apnsIcon;
    private ImageView agentIcon;

    /**
     * Cached copies of the preference flags; refreshBuyState recomputes all three on every call.
     */
    private boolean isBuyPro = false;
    private boolean isBuyApns = false;
    private boolean isBuyAgent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        // Binding must come first, because the listener setup and the refresh read the fields it
        // assigns.
        this.checkBinding();
        this.bindListeners();
        this.refreshBuyState();
        // Runs after refreshBuyState, because the refresh can make unAgentLayout visible again;
        // calling this last lets the hide win when "teachSign" is false.
        updateAgentVisibility();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the flags on each return to the screen, so a purchase made on the payment
        // screen shows without recreating the activity.
        this.refreshBuyState();
        updateAgentVisibility();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void checkBinding() {
        this.titleBar = (RelativeLayout) this.findViewById(R.id.title_bar);
        this.leftButton = (Button) this.titleBar.findViewById(R.id.title_btn_left);
        this.rightButton = (Button) this.titleBar.findViewById(R.id.title_btn_right);
        this.titleText = (TextView) this.titleBar.findViewById(R.id.title_text);
        this.buyLayout = (LinearLayout) this.findViewById(R.id.relativelayout_buy);
        this.unbuyLayout = (LinearLayout) this.findViewById(R.id.relativelayout_unbuy);
        this.proVersionLayout = (RelativeLayout) this.findViewById(R.id.relativelayout_proversion);
        this.apnsVersionLayout = (RelativeLayout) this.findViewById(R.id.relativelayout_apnsversion);
        this.unProVersionLayout = (RelativeLayout) this.findViewById(R.id.relativelayout_unproversion);
        this.unApnsVersionLayout = (RelativeLayout) this.findViewById(R.id.relativelayout_unapnsversion);
        this.zhuanyeBuyButton = (TextView) this.findViewById(R.id.btn_vip_zhuanye_buy);
        this.heimaBuyButton = (TextView) this.findViewById(R.id.btn_vip_heima_buy);
        this.zhuanyeText = (TextView) this.findViewById(R.id.textview_zhuanye);
        this.heimaText = (TextView) this.findViewById(R.id.textview_heima);
        this.proImage = (ImageView) this.findViewById(R.id.image_proversion);
        this.apnsImage = (ImageView) this.findViewById(R.id.image_apnsversion);
        this.unProImage = (ImageView) this.findViewById(R.id.image_unproversion);
        this.unApnsImage = (ImageView) this.findViewById(R.id.image_unapnsversion);
        this.agentImage = (ImageView) this.findViewById(R.id.image_agent);
        this.unAgentImage = (ImageView) this.findViewById(R.id.image_unagent);
        this.proImage.setImageDrawable(Tools.loadBitmapDrawable(this, R.drawable.proversion_purchased));
        this.apnsImage.setImageDrawable(Tools.loadBitmapDrawable(this, R.drawable.apnsversion_purchased));
        this.unProImage.setImageDrawable(Tools.loadBitmapDrawable(this, R.drawable.proversion_unpurchased));
        this.unApnsImage.setImageDrawable(Tools.loadBitmapDrawable(this, R.drawable.apnsversion_unpurchased));
        ImageLoader.loadImageRes(agentImage, R.drawable.teachversion_purchased);
        ImageLoader.loadImageRes(unAgentImage, R.drawable.teachversion_unpurchased);
        agentLayout = (RelativeLayout) this.findViewById(R.id.relativelayout_agent);
        unAgentLayout = (RelativeLayout) this.findViewById(R.id.relativelayout_unangent);
        agentText = (TextView) this.findViewById(R.id.text_agent);
        unAgentText = (TextView) this.findViewById(R.id.text_unagent);
        agentTitleText = (TextView) this.findViewById(R.id.textview_title_agent);
        // The agent label comes from the "teachText" preference, falling back to "在线代盘"; the same
        // value fills the purchased row, the unpurchased row and the section title.
        agentText.setText(preferences.getString("teachText", "在线代盘"));
        unAgentText.setText(preferences.getString("teachText", "在线代盘"));
        agentTitleText.setText(preferences.getString("teachText", "在线代盘"));
        agentDescText = (TextView) this.findViewById(R.id.textview_agent);
        // Must be assigned here, because bindListeners attaches a listener to it right after.
        agentBuyButton = (TextView) this.findViewById(R.id.btn_vip_agent_buy);
        shoppingFullIcon = (ImageView) this.findViewById(R.id.image_shopping_full);
        ImageLoader.loadImageRes(shoppingFullIcon, R.drawable.shopping_cart_full);
        shoppingEmptyIcon = (ImageView) this.findViewById(R.id.image_shopping_empty);
        ImageLoader.loadImageRes(shoppingEmptyIcon, R.drawable.shopping_cart_empty);
        proIcon = (ImageView) this.findViewById(R.id.imageview_perfesional);
        ImageLoader.loadImageRes(proIcon, R.drawable.proversion_icon);
        apnsIcon = (ImageView) this.findViewById(R.id.imageview_apnsver);
        ImageLoader.loadImageRes(apnsIcon, R.drawable.apnsversion_icon);
        agentIcon = (ImageView) this.findViewById(R.id.imageView_title_agent);
        ImageLoader.loadImageRes(agentIcon, R.drawable.teachversion_icon);
    }

    private void bindListeners() {
        this.leftButton.setVisibility(View.VISIBLE);
        this.titleText.setText("我的购物车");
        this.leftButton.setOnClickListener(clickListener);
        this.zhuanyeBuyButton.setOnClickListener(clickListener);
        this.heimaBuyButton.setOnClickListener(clickListener);
        this.agentBuyButton.setOnClickListener(clickListener);
        // The whole unpurchased row acts like its buy button and leads to the same order type.
        this.unProVersionLayout.setOnClickListener(clickListener);
        this.unApnsVersionLayout.setOnClickListener(clickListener);
        this.unAgentLayout.setOnClickListener(clickListener);
    }

    private void updateAgentVisibility() {
        // A missing "teachSign" counts as false, so the agent product is hidden unless it is
        // enabled explicitly.
        if (!preferences.getBoolean("teachSign", false)) {
            this.unAgentLayout.setVisibility(View.GONE);
            this.agentLayout.setVisibility(View.GONE);

            // These two layouts are looked up only on this hiding path, so the fields stay null
            // while the agent product is shown.
            this.agentBuyTitleLayout = (RelativeLayout) this.findViewById(R.id.relativelayout_agent_buy_title);
            this.agentBuyDesLayout = (RelativeLayout) this.findViewById(R.id.relativelayout_agent_buy_des);

            this.agentBuyDesLayout.setVisibility(View.GONE);
            this.agentBuyTitleLayout.setVisibility(View.GONE);
        }
    }

    private void refreshBuyState() {

        // Writes "v1.5_service" as true and commits on every refresh, before the flags are read.
        this.preferencesEditor.putBoolean("v1.5_service",true);
        this.preferencesEditor.commit();
        // Each missing flag counts as not purchased.
        if (preferences.getBoolean("isbuystate", false)) {
            this.isBuyPro = true;
        } else {
            this.isBuyPro = false;
        }
        if (preferences.getBoolean("isBuyAPNS_EXCLUSIVE", false)) {
            this.isBuyApns = true;
        } else {
            this.isBuyApns = false;
        }

        if (preferences.getBoolean("buy_teacher_state", false)){
            this.isBuyAgent = true;
        }else{
            this.isBuyAgent = false;
        }

        // Three cases: all owned, none owned, or a mix. When all are owned, the unpurchased
        // section is hidden, but the agent rows are not touched and keep their current visibility.
        // When none are owned, the purchased section is hidden as a whole. In the mixed case both
        // sections show and each product appears in exactly one. For example, pro true, push false
        // and agent true shows the pro and agent rows as purchased and the push row as
        // unpurchased.
        if (this.isBuyPro && this.isBuyApns && this.isBuyAgent) {
            this.buyLayout.setVisibility(View.VISIBLE);
            this.unbuyLayout.setVisibility(View.GONE);
            this.proVersionLayout.setVisibility(View.VISIBLE);
            this.apnsVersionLayout.setVisibility(View.VISIBLE);
        } else if (!this.isBuyPro && !this.isBuyApns && !this.isBuyAgent) {
            this.buyLayout.setVisibility(View.GONE);
            this.unbuyLayout.setVisibility(View.VISIBLE);
            this.unProVersionLayout.setVisibility(View.VISIBLE);
            this.unApnsVersionLayout.setVisibility(View.VISIBLE);
            this.unAgentLayout.setVisibility(View.VISIBLE);
        } else {
            this.buyLayout.setVisibility(View.VISIBLE);
            this.unbuyLayout.setVisibility(View.VISIBLE);
            if (this.isBuyPro) {
                this.proVersionLayout.setVisibility(View.VISIBLE);
                this.unProVersionLayout.setVisibility(View.GONE);
            } else {
                this.proVersionLayout.setVisibility(View.GONE);
                this.unProVersionLayout.setVisibility(View.VISIBLE);
            }
            if (this.isBuyApns) {
                this.apnsVersionLayout.setVisibility(View.VISIBLE);
                this.unApnsVersionLayout.setVisibility(View.GONE);
            } else {
                this.apnsVersionLayout.setVisibility(View.GONE);
                this.unApnsVersionLayout.setVisibility(View.VISIBLE);
            }
            if (this.isBuyAgent){
                this.agentLayout.setVisibility(View.VISIBLE);
                this.unAgentLayout.setVisibility(View.GONE);
            }else{
                this.agentLayout.setVisibility(View.GONE);
                this.unAgentLayout.setVisibility(View.VISIBLE);
            }
        }

        // An empty or missing server description falls back to the built-in Chinese text; the same
        // applies to the two descriptions below.
        String proDesc = this.preferences.getString("product_describe_pro", "");
        if (proDesc.length() <= 0)
            proDesc = "专业版提供股票的最新数据、实时的股票交易提醒、积信号、建仓时机以及BS关键点";
        this.zhuanyeText.setText(proDesc);

        String apnsDesc = this.preferences.getString("product_describe_apns", "");
        if (apnsDesc.length() <= 0)
            apnsDesc = "加入黑马会，股票的最新信号、最佳买卖时机以及最新咨询，只为您个人打造。";
        this.heimaText.setText(apnsDesc);

        String agentDesc = this.preferences.getString("teachDescription","");
        if (agentDesc.length() <= 0)
            agentDesc = "购买在线代盘，股票的最新信号、最佳买卖时机以及最新咨询，只为您个人打造。";
        this.agentDescText.setText(agentDesc);

        // A buy button shows only for a product that has not been purchased, whichever of the
        // three layout cases applied above.
        if (this.isBuyPro) {
            this.zhuanyeBuyButton.setVisibility(View.GONE);
        } else {
            this.zhuanyeBuyButton.setVisibility(View.VISIBLE);
        }
        if (this.isBuyApns) {
            this.heimaBuyButton.setVisibility(View.GONE);
        } else {
            this.heimaBuyButton.setVisibility(View.VISIBLE);
        }

        if (this.isBuyAgent){
            this.agentBuyButton.setVisibility(View.GONE);
        }else{
            this.agentBuyButton.setVisibility(View.VISIBLE);
        }
    }

    //打开支付页面
    public void startPayOrder(int order_Type)
    {
        // Order type 1 maps to "专业版", 2 to "黑马会" and 3 to "圈子". Any other value opens
        // PayOrderActivity with no "pay_order_type" extra.
        Intent intent = new Intent();
        intent.setClass(this, PayOrderActivity.class);
        if (order_Type == 1) {
            intent.putExtra("pay_order_type", "专业版");
        }
        else if (order_Type == 2){
            intent.putExtra("pay_order_type", "黑马会");
        }
        else if (order_Type == 3){
            intent.putExtra("pay_order_type", "圈子");
        }
        startActivity(intent);
    }

    /**
     * Buy buttons and unpurchased rows map to the same order types: pro is 1, push is 2 and agent
     * is 3.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.btn_vip_zhuanye_buy: {
                    startPayOrder(1);
                }
                break;

                case R.id.btn_vip_heima_buy: {
                    startPayOrder(2);
                }
                break;

                case R.id.btn_vip_agent_buy:{
                    startPayOrder(3);
                }
                break;

                case R.id.relativelayout_unproversion: {//专业版
                    startPayOrder(1);
                }
                break;
                case R.id.relativelayout_unapnsversion: { //黑马会
                    startPayOrder(2);
                }
                break;

                case R.id.relativelayout_unangent:{
                    startPayOrder(3);
                }
                break;
                // The left title button closes the screen; no right button case is handled, and
                // bindListeners never attaches this listener to it.
                case R.id.title_btn_left: {
                    VIPActivity.this.finish();
                }
                break;
            }
        }
    };

}
