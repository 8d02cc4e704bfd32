/*
 * Order screen for subscribing to one index. It reads the index number and name from the launching
 * intent, binds its views, then asks the server through ApiClient whether this user may buy; the
 * reply either fills in the service start and end dates or adds a notice view to the order layout.
 * One click listener drives two separate toggles, the period and the payment method, kept in
 * selectedPeriod and selectedPayment. A payment can only be picked once a period is chosen, and
 * confirm needs both before it hands off to the Alipay helper or the WeChat pay request.
 */
package com.zalterix.recommendstock.FYLeaderBoardView;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.recommendstock.BaseClass.BaseActivity;
import com.zalterix.recommendstock.Bean.FYLIndexOrderBean;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.Tool.ImageLoader;
import com.zalterix.recommendstock.Tool.alipay.AlipayHelper;
import com.zalterix.recommendstock.network.ApiClient;
import com.trello.rxlifecycle.android.ActivityEvent;

import net.sourceforge.simcpux.WeChatInstallChecker;

public class FYLeaderBoardIndexOrderActivity extends BaseActivity {

    private TextView titleText;
    private Button titleLeftButton;

    private RelativeLayout indexOrderLayout;

    private RelativeLayout month1Layout,month3Layout,month6Layout,yearLayout;
    private RelativeLayout alipayLayout,wechatLayout;
    private TextView confirmText;

    private ImageView month1Image;
    private TextView month1Date;
    private TextView month1Price;
    private ImageView month3Image;
    private TextView month3Date;
    private TextView month3Price;
    private ImageView month6Image;
    private TextView month6Date;
    private TextView month6Price;
    private ImageView yearImage;
    private TextView yearDate;
    private TextView yearPrice;

    private TextView sellDateText;
    private TextView overDateText;

    private ImageView alipayImage;
    private ImageView alipayIcon;
    private TextView alipayText;

    private ImageView wechatImage;
    private ImageView wechatIcon;
    private TextView wechatText;

    /**
     * NO_SELECTION marks either choice as unset. The period constants are month counts:
     * updateServiceDates adds them to the start month, and both payment calls receive them as the
     * period.
     */
    private static final int NO_SELECTION = -1;

    private static final int MONTH_1 = 1;
    private static final int MONTH_3 = 3;
    private static final int MONTH_6 = 6;
    private static final int MONTH_12 = 12;

    /**
     * These payment codes are only compared inside this class and are never sent. They just have
     * to differ from each other and from NO_SELECTION.
     */
    private static final int PAY_ALIPAY = 4;
    private static final int PAY_WECHAT = 5;

    /**
     * Both choices start unset, so confirm stops at its checks until the user has toggled on one
     * period and one payment method.
     */
    private int selectedPeriod = NO_SELECTION;
    private int selectedPayment = NO_SELECTION;

    /**
     * Stays null until the server reply arrives in loadIndexOrder. After that, updateServiceDates
     * reads its due time and now time from it.
     */
    private FYLIndexOrderBean indexOrder;

    /**
     * Opened in onCreate under the app's preferences name. It is read for the user or guest number
     * both when loading and when paying.
     */
    public SharedPreferences preferences3;

    private String indexNo;
    private String indexName;

    private final String buyMaxVolumeMethod = "getFYLIndexBuyMaxVoluse";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fy_leaderboard_index_order);
        // The preferences must be open before loadIndexOrder runs, because the request reads the
        // user number from them.
        preferences3 = getSharedPreferences(AppConfig.getInstance().prefsName, MODE_PRIVATE);

        // The extras are read before checkBinding because the title is set from indexName there.
        // indexNo is sent with the load request and with both payment calls.
        indexNo = getIntent().getStringExtra("index_no");
        indexName = getIntent().getStringExtra("index_name");
        checkBinding();

        loadIndexOrder();
    }

    /**
     * Looks up every view that the selection and date code touches, and points all seven clickable
     * rows at the shared clickListener. It must run before loadIndexOrder, because the reply
     * handler writes into sellDateText, overDateText and indexOrderLayout.
     */
    private void checkBinding(){
        titleText = (TextView)findViewById(R.id.title_text);
        titleText.setText(indexName);
        titleLeftButton = (Button)findViewById(R.id.title_btn_left);
        titleLeftButton.setVisibility(View.VISIBLE);
        // The title's left button only closes this screen. No selection state is kept.
        titleLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        indexOrderLayout = (RelativeLayout)findViewById(R.id.fyl_index_order_layout);

        month1Layout = (RelativeLayout)findViewById(R.id.fyl_order_month_1);

        month3Layout = (RelativeLayout)findViewById(R.id.fyl_order_month_3);
        month6Layout = (RelativeLayout)findViewById(R.id.fyl_order_month_6);
        yearLayout = (RelativeLayout)findViewById(R.id.fyl_order_year);
        alipayLayout = (RelativeLayout)findViewById(R.id.fyl_order_alipay);
        wechatLayout = (RelativeLayout)findViewById(R.id.fyl_order_wechat);

        month1Image = (ImageView)findViewById(R.id.fy_leader_select_img_m1);
        month1Date = (TextView)findViewById(R.id.fy_leader_select_date_m1);
        month1Price = (TextView)findViewById(R.id.fy_leader_select_price_m1);
        month3Image = (ImageView)findViewById(R.id.fy_leader_select_img_m3);
        month3Date = (TextView)findViewById(R.id.fy_leader_select_date_m3);
        // The 3-month, 6-month and year price views use the sale_price ids, while the 1-month view
        // uses the plain price id. Each one is recolored together with its period.
        month3Price = (TextView)findViewById(R.id.fy_leader_select_sale_price_m3);
        month6Image = (ImageView)findViewById(R.id.fy_leader_select_img_m6);
        month6Date = (TextView)findViewById(R.id.fy_leader_select_date_m6);
        month6Price = (TextView)findViewById(R.id.fy_leader_select_sale_price_m6);
        yearImage = (ImageView)findViewById(R.id.fy_leader_select_img_year);
        yearDate = (TextView)findViewById(R.id.fy_leader_select_date_year);
        yearPrice = (TextView)findViewById(R.id.fy_leader_select_sale_price_year);

        sellDateText = (TextView)findViewById(R.id.fyl_index_sell_date);
        overDateText = (TextView)findViewById(R.id.fyl_index_over_date);

        alipayImage = (ImageView)findViewById(R.id.fy_leader_select_img_alipay);
        alipayIcon = (ImageView)findViewById(R.id.fy_leader_select_icon_alipay);
        alipayText = (TextView)findViewById(R.id.fy_leader_select_text_alipay);

        wechatImage = (ImageView)findViewById(R.id.fy_leader_select_img_wechat);
        wechatIcon = (ImageView)findViewById(R.id.fy_leader_select_icon_wechat);
        wechatText = (TextView)findViewById(R.id.fy_leader_select_text_wechat);

        confirmText = (TextView)findViewById(R.id.fyl_order_confirm);

        month1Layout.setOnClickListener(clickListener);
        month3Layout.setOnClickListener(clickListener);
        month6Layout.setOnClickListener(clickListener);
        yearLayout.setOnClickListener(clickListener);
        alipayLayout.setOnClickListener(clickListener);
        wechatLayout.setOnClickListener(clickListener);
        confirmText.setOnClickListener(clickListener);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Returns all four period options to the unselected look: black outline, empty marker and
     * light text. Every period click calls this first, so at most one option is highlighted at a
     * time.
     */
    private void resetMonthSelection(){
        month1Layout.setBackground(getResources().getDrawable(R.drawable.shape_btn_black));
        ImageLoader.loadImageRes(month1Image,R.drawable.fy_leader_unselect);
        month1Date.setTextColor(getResources().getColor(R.color.color_black_light));
        month1Price.setTextColor(getResources().getColor(R.color.color_black_light));

        month3Layout.setBackground(getResources().getDrawable(R.drawable.shape_btn_black));
        ImageLoader.loadImageRes(month3Image,R.drawable.fy_leader_unselect);
        month3Date.setTextColor(getResources().getColor(R.color.color_black_light));
        month3Price.setTextColor(getResources().getColor(R.color.color_black_light));


        month6Layout.setBackground(getResources().getDrawable(R.drawable.shape_btn_black));
        ImageLoader.loadImageRes(month6Image,R.drawable.fy_leader_unselect);
        month6Date.setTextColor(getResources().getColor(R.color.color_black_light));
        month6Price.setTextColor(getResources().getColor(R.color.color_black_light));

        yearLayout.setBackground(getResources().getDrawable(R.drawable.shape_btn_black));
        ImageLoader.loadImageRes(yearImage,R.drawable.fy_leader_unselect);
        yearDate.setTextColor(getResources().getColor(R.color.color_black_light));
        yearPrice.setTextColor(getResources().getColor(R.color.color_black_light));
    }

    /**
     * Returns both payment rows to the gray background, empty marker and default icons. A payment
     * click calls this before highlighting, so only one method ever shows as chosen.
     */
    private void resetPaymentSelection(){
        alipayLayout.setBackground(getResources().getDrawable(R.drawable.shape_btn_gray_height));
        ImageLoader.loadImageRes(alipayImage,R.drawable.fy_leader_unselect);
        ImageLoader.loadImageRes(alipayIcon,R.drawable.fy_leader_alipay_icon);
        alipayText.setTextColor(getResources().getColor(R.color.color_gray_hight));

        wechatLayout.setBackground(getResources().getDrawable(R.drawable.shape_btn_gray_height));
        ImageLoader.loadImageRes(wechatImage,R.drawable.fy_leader_unselect);
        ImageLoader.loadImageRes(wechatIcon,R.drawable.fy_leader_wechat_icon);
        wechatText.setTextColor(getResources().getColor(R.color.color_gray_hight));

    }

    /**
     * Builds the start and end date texts. The start is taken from a yyyy-MM-dd style string split
     * on dashes; the end adds selectedPeriod months to it. For example, month 11 plus 3 gives 14,
     * which wraps to month 2 of the next year.
     */
    private void updateServiceDates(){
        String[] duedate;
        // A non-empty due time takes priority over the server's current time as the start date.
        if (indexOrder.getDueTime().length()>0){
            duedate = indexOrder.getDueTime().split("-");
        }else{
            duedate = indexOrder.getNowTime().split("-");
        }
        // Each of the three parts must parse as an integer. Integer.valueOf throws on anything
        // else, and fewer than three parts throws when indexing the array.
        int year = Integer.valueOf(duedate[0]);
        int month = Integer.valueOf(duedate[1]);
        int day = Integer.valueOf(duedate[2]);

        // The start date is written as year年month月day日 without zero padding, so March shows as 3,
        // not 03.
        StringBuffer sb = new StringBuffer();
        sb.append(year);
        sb.append("年");
        sb.append(month);
        sb.append("月");
        sb.append(day);
        sb.append("日");

        // The day is carried over unchanged. Only the month and the year move.
        int endyear = year;
        int endmonth = month;
        int endday = day;

        // With no period chosen, both texts show dash placeholders, and the method returns before
        // any end date is formatted.
        switch (selectedPeriod){
            case NO_SELECTION:
                sellDateText.setText("----年--月--日");
                overDateText.setText("----年--月--日");
                return;
            case MONTH_1:
                endmonth += 1;
                // One subtraction is enough, because adding at most 6 to a month of at most 12
                // stays below 25. For example, month 9 plus 6 gives 15, which becomes month 3 of
                // the next year.
                if (endmonth >12){
                    endmonth -= 12;
                    endyear +=1;
                }
                break;
            case MONTH_3:
                endmonth += 3;
                if (endmonth >12){
                    endmonth -= 12;
                    endyear +=1;
                }
                break;
            case MONTH_6:
                endmonth += 6;
                if (endmonth >12){
                    endmonth -= 12;
                    endyear +=1;
                }
                break;
            // A full year keeps the month and day and only increments the year.
            case MONTH_12:
                endyear +=1;
                break;
            // Any period value other than the four known ones resets both texts to placeholders,
            // just like an unset period.
            default:
                sellDateText.setText("----年--月--日");
                overDateText.setText("----年--月--日");
                return;
        }

        StringBuffer endsb = new StringBuffer();
        endsb.append(endyear);
        endsb.append("年");
        endsb.append(endmonth);
        endsb.append("月");
        endsb.append(endday);
        endsb.append("日");


        // Both texts are set together, only after the end date has been computed.
        sellDateText.setText(sb.toString());
        overDateText.setText(endsb.toString());
    }

    private void loadIndexOrder(){
        // Uses the guest number when no user number is stored. The confirm branch repeats the same
        // fallback before paying.
        String userNo = preferences3.getString(AppConfig.getInstance().userNoKey,"");
        if (userNo.length()==0){
            userNo = preferences3.getString(AppConfig.getInstance().guestNoKey,"");
        }
        // The request runs on the io scheduler and delivers on the main thread, so the callback
        // can touch views. bindUntilEvent with DESTROY drops the result if the activity is
        // destroyed first.
        ApiClient.getInstance().createApi().getFyIndexBuyMaxVolume(userNo,indexNo)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<FYLIndexOrderBean>() {
                    @Override
                    public void call(FYLIndexOrderBean indexOrderBean) {
                        indexOrder = indexOrderBean;
                        // Only a sign of "1" fills in the dates. Any other value, including null
                        // (which "1".equals treats as unequal), adds the
                        // fragment_intros_buy_index_max layout to the order layout instead.
                        if ("1".equals(indexOrder.getSign())) {
                            updateServiceDates();
                        } else {
                            LayoutInflater inflater = LayoutInflater.from(FYLeaderBoardIndexOrderActivity.this.getApplicationContext());
                            // Inflated with no parent, so the root layout params from the XML are
                            // not applied. The view is then added as a plain child of
                            // indexOrderLayout.
                            View indexView = inflater.inflate(R.layout.fragment_intros_buy_index_max,null);
                            indexOrderLayout.addView(indexView);
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // load errors are ignored
                    }
                });
    }

    /**
     * One listener dispatches on the clicked view's id. The four period cases share a toggle
     * pattern and refresh the dates. The two payment cases toggle only after a period exists.
     * Confirm checks both choices before paying.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fyl_order_month_1:
                    // The reset runs before the check. Picking a different period clears the old
                    // highlight, and tapping the already selected period leaves nothing
                    // highlighted and sets the period back to unset.
                    resetMonthSelection();
                    if (selectedPeriod != MONTH_1){
                        month1Layout.setBackground(getResources().getDrawable(R.drawable.shape_btn_red_unbg));
                        ImageLoader.loadImageRes(month1Image,R.drawable.fy_leader_selected);
                        month1Date.setTextColor(getResources().getColor(R.color.color_red));
                        month1Price.setTextColor(getResources().getColor(R.color.color_red));

                        selectedPeriod = MONTH_1;
                    }else{
                        selectedPeriod = NO_SELECTION;
                    }
                    // Recomputing after every toggle keeps the date texts in step with
                    // selectedPeriod, including the return to placeholders on deselect.
                    updateServiceDates();
                    break;
                case R.id.fyl_order_month_3:
                    resetMonthSelection();
                    if (selectedPeriod != MONTH_3){
                        month3Layout.setBackground(getResources().getDrawable(R.drawable.shape_btn_red_unbg));
                        ImageLoader.loadImageRes(month3Image,R.drawable.fy_leader_selected);
                        month3Date.setTextColor(getResources().getColor(R.color.color_red));
                        month3Price.setTextColor(getResources().getColor(R.color.color_red));
                        selectedPeriod = MONTH_3;
                    }else{
                        selectedPeriod = NO_SELECTION;
                    }
                    updateServiceDates();
                    break;
                case R.id.fyl_order_month_6:
                    resetMonthSelection();
                    if (selectedPeriod != MONTH_6){
                        month6Layout.setBackground(getResources().getDrawable(R.drawable.shape_btn_red_unbg));
                        ImageLoader.loadImageRes(month6Image,R.drawable.fy_leader_selected);
                        month6Date.setTextColor(getResources().getColor(R.color.color_red));
                        month6Price.setTextColor(getResources().getColor(R.color.color_red));
                        selectedPeriod = MONTH_6;
                    }else {
                        selectedPeriod = NO_SELECTION;
                    }
                    updateServiceDates();
                    break;
                case R.id.fyl_order_year:
                    resetMonthSelection();
                    if (selectedPeriod != MONTH_12){
                        yearLayout.setBackground(getResources().getDrawable(R.drawable.shape_btn_red_unbg));
                        ImageLoader.loadImageRes(yearImage,R.drawable.fy_leader_selected);
                        yearDate.setTextColor(getResources().getColor(R.color.color_red));
                        yearPrice.setTextColor(getResources().getColor(R.color.color_red));
                        selectedPeriod = MONTH_12;
                    }else {
                        selectedPeriod = NO_SELECTION;
                    }
                    updateServiceDates();
                    break;

                // A payment method cannot be chosen before a period. The toast asks the user to
                // pick a package first, and the payment state stays as it was.
                case R.id.fyl_order_alipay:
                    if (selectedPeriod == NO_SELECTION){
                        Toast.makeText(FYLeaderBoardIndexOrderActivity.this, "请选择套餐", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Same toggle as the periods: a second tap on the chosen method unsets it.
                    // Deselecting a period does not clear the payment, which is why confirm checks
                    // both again.
                    resetPaymentSelection();
                    if(selectedPayment != PAY_ALIPAY){
                        alipayLayout.setBackground(getResources().getDrawable(R.drawable.shape_btn_blue_alipay));
                        ImageLoader.loadImageRes(alipayImage,R.drawable.fy_leader_alipay_selected);
                        ImageLoader.loadImageRes(alipayIcon,R.drawable.fy_leader_alipay_icon_height);
                        alipayText.setTextColor(getResources().getColor(R.color.color_blue_ailpay));

                        selectedPayment = PAY_ALIPAY;
                    }else{
                        selectedPayment = NO_SELECTION;
                    }
                    break;
                case R.id.fyl_order_wechat:
                    if (selectedPeriod == NO_SELECTION){
                        Toast.makeText(FYLeaderBoardIndexOrderActivity.this, "请选择套餐", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    resetPaymentSelection();
                    if(selectedPayment != PAY_WECHAT){
                        wechatLayout.setBackground(getResources().getDrawable(R.drawable.shape_btn_green_wechatpay));
                        ImageLoader.loadImageRes(wechatImage,R.drawable.fy_leader_wechatpay_selected);
                        ImageLoader.loadImageRes(wechatIcon,R.drawable.fy_leader_wechat_icon_height);
                        wechatText.setTextColor(getResources().getColor(R.color.color_green_wechat));

                        selectedPayment = PAY_WECHAT;
                    }else{
                        selectedPayment = NO_SELECTION;
                    }
                    break;
                case R.id.fyl_order_confirm:
                    // The period is checked before the payment. With neither chosen, only the
                    // package toast appears.
                    if (selectedPeriod == NO_SELECTION){
                        Toast.makeText(FYLeaderBoardIndexOrderActivity.this, "请选择套餐", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (selectedPayment == NO_SELECTION){
                        Toast.makeText(FYLeaderBoardIndexOrderActivity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Only the stored user number is read here. The guest fallback is applied
                    // inside each payment branch.
                    String userNo = preferences3.getString(AppConfig.getInstance().userNoKey,"");
                    // fall back to the guest number when no user number is stored
                    switch (selectedPayment){
                        case PAY_ALIPAY:
                            if (userNo.length()<=0){
                                userNo = preferences3.getString(AppConfig.getInstance().guestNoKey,"");
                            }
                            // The PayForIndex flag is written and committed before the payment
                            // call starts.
                            preferencesEditor.putBoolean("PayForIndex",true);
                            preferencesEditor.commit();
                            // Alipay receives the index name, index number, period in months and
                            // user number as separate arguments.
                            AlipayHelper.getInstance().pay(FYLeaderBoardIndexOrderActivity.this,indexName,indexNo,selectedPeriod,userNo);
                            break;
                        case PAY_WECHAT:
                            if (userNo.length()<=0){
                                userNo = preferences3.getString(AppConfig.getInstance().guestNoKey,"");
                            }
                            preferencesEditor.putBoolean("PayForIndex",true);
                            preferencesEditor.commit();
                            // WeChat receives the user and index numbers joined as userNo_indexNo
                            // in a single argument, along with the index name and the period in
                            // months.
                            WeChatInstallChecker.getInstance().sendPayRequest(FYLeaderBoardIndexOrderActivity.this,indexName,selectedPeriod,userNo + "_" + indexNo);
                            break;
                    }

                    break;

            }
        }
    };
}
