/*
 * Shows brokerage departments and the stocks each one traded, using two lists handed in by the
 * launching intent, with two tabs to switch between them. onCreate reads the lists, the date and
 * the starting tab, binds the views in checkBinding, and then calls refreshList. Each tab click
 * updates the shared type field and calls refreshList again. refreshList clears the container and
 * builds one card per valid department row, in one of three layouts: a three-stock card, a
 * two-stock card, or a single-stock card with price details. Tapping a stock or a department name
 * opens its detail screen, passing the same current date along.
 */
package com.zalterix.recommendstock.BillBoard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalterix.recommendstock.BaseClass.BaseActivity;
import com.zalterix.recommendstock.Bean.BillBoardGetOverViewDepartmentBean;
import com.zalterix.recommendstock.CustomToolView.NumberTextView;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.Tool.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 同城营业部更多结果显示
 */

public class BillBoardDepartmentMoreActivity extends BaseActivity {
    private TextView tab1Text,tab2Text;
    private View tab1Indicator,tab2Indicator;
    private TextView titleText;
    private Button leftButton;
    /**
     * currentDate is read once from the intent and forwarded unchanged in every detail intent;
     * type is "0" for the first tab, and any other value, including null, selects the second tab.
     */
    private String currentDate,type;
    private LinearLayout departmentContainer;
    /**
     * unusualDataList backs tab 1 and tDataList backs tab 2. currentList only points at whichever
     * of the two refreshList last selected, and it is never a copy.
     */
    private List<BillBoardGetOverViewDepartmentBean> unusualDataList,tDataList,currentList;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billboard_department_more);
        // The launching intent must carry extras: getExtras returns null otherwise, and the
        // following reads would fail.
        Bundle bundle=getIntent().getExtras();
        // The unchecked casts assume the sender stored these lists as serializable lists of
        // BillBoardGetOverViewDepartmentBean; anything else fails with a ClassCastException here.
        unusualDataList= (List<BillBoardGetOverViewDepartmentBean>) bundle.getSerializable("unusualData");
        tDataList= (List<BillBoardGetOverViewDepartmentBean>) bundle.getSerializable("TData");
        currentDate=bundle.getString("currentDate");
        // The starting tab comes from the caller, so the screen can open on either list;
        // refreshList colours the tabs from this value.
        type=bundle.getString("type_data");
        // preferences is not declared in this class, so it is the field inherited from
        // BaseActivity; here it is opened privately under the configured prefs name.
        preferences = getSharedPreferences(AppConfig.getInstance().prefsName, Context.MODE_PRIVATE);
        // Binding must run before refreshList, which dereferences the tab views and
        // departmentContainer; reversing the two calls would hit null fields.
        checkBinding();
        refreshList();
    }

    /**
     * 绑定控件
     */
    private void checkBinding(){
        // Looks up the title bar, the tabs, their indicators and the card container from
        // activity_billboard_department_more, and wires the back button and both tab clicks.
        titleText= (TextView) findViewById(R.id.title_text);
        titleText.setText("同城营业部协作个股");
        leftButton= (Button) findViewById(R.id.title_btn_left);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button only closes this screen; nothing is returned to the caller.
                finish();
            }
        });
        tab1Text= (TextView) findViewById(R.id.tv_tab1);
        tab2Text= (TextView) findViewById(R.id.tv_tab2);
        tab1Indicator=findViewById(R.id.tab_img1);
        tab2Indicator=findViewById(R.id.tab_img2);
        // Both tabs share one listener, which tells them apart by view id.
        tab1Text.setOnClickListener(tabClickListener);
        tab2Text.setOnClickListener(tabClickListener);
        departmentContainer= (LinearLayout) findViewById(R.id.department_list_data);
    }

    /**
     * Tab菜单点击事件
     */
    View.OnClickListener tabClickListener=new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each branch recolours its own tab red and the other gray, then sets type.
            // refreshList applies the same colours again from type, so the two places must agree
            // if the colours change. A click on any other id leaves type unchanged, and the list
            // is still rebuilt.
            switch (v.getId()){
                //点击事件--异动类型
                case R.id.tv_tab1:
                    tab1Text.setTextColor(getResources().getColor(R.color.color_red));
                    tab2Text.setTextColor(getResources().getColor(R.color.darker_gray));
                    tab1Indicator.setBackgroundColor(getResources().getColor(R.color.color_red));
                    tab2Indicator.setBackgroundColor(getResources().getColor(R.color.darker_gray));
                    type="0";
                    break;
                //点击事件--T型
                case R.id.tv_tab2:
                    tab2Text.setTextColor(getResources().getColor(R.color.color_red));
                    tab1Text.setTextColor(getResources().getColor(R.color.darker_gray));
                    tab2Indicator.setBackgroundColor(getResources().getColor(R.color.color_red));
                    tab1Indicator.setBackgroundColor(getResources().getColor(R.color.darker_gray));
                    type="1";
                    break;
            }
            // Rebuilds the whole list for the newly selected tab; nothing is cached between
            // switches.
            refreshList();
        }
    };

    /**
     * 更新数据
     */
    private void refreshList(){
        // Clears the cards from the previous build so a tab switch replaces the list instead of
        // adding to it.
        departmentContainer.removeAllViews();
        // Only the exact string "0" selects the unusual-move list. Any other type value, including
        // null, shows the T list and highlights tab 2. The selected list must not be null, or the
        // size call below fails.
        if ("0".equals(type)){
            tab1Text.setTextColor(getResources().getColor(R.color.color_red));
            tab2Text.setTextColor(getResources().getColor(R.color.darker_gray));
            tab1Indicator.setBackgroundColor(getResources().getColor(R.color.color_red));
            tab2Indicator.setBackgroundColor(getResources().getColor(R.color.darker_gray));
            currentList=unusualDataList;
        }else{
            tab2Text.setTextColor(getResources().getColor(R.color.color_red));
            tab1Text.setTextColor(getResources().getColor(R.color.darker_gray));
            tab2Indicator.setBackgroundColor(getResources().getColor(R.color.color_red));
            tab1Indicator.setBackgroundColor(getResources().getColor(R.color.darker_gray));
            currentList=tDataList;
        }
        // One pass per department bean, producing at most one card each. Rows that fail validation
        // or get no style add nothing, so the card count can be smaller than the list size.
        for (int i=0;i<currentList.size();i++){
            View mView = null;
            // typeCode stays -1 when no style rule matches, and the switch below has no case for
            // -1, so such a row produces no card.
            int typeCode = -1;
            // The bean and the split arrays are final because the click listeners created below
            // capture them, so each card's listeners keep the values of their own row.
            final BillBoardGetOverViewDepartmentBean bean=currentList.get(i);
            // Each bean packs several stocks into comma-separated strings, with position i in
            // every string describing the same stock. For example, names "A,B" and codes
            // "600000,000001" describe two stocks.
            final String[] stockNames=bean.getStock_name().split(",");
            final String[] stockCodes=bean.getStock_code().split(",");
            final String[] buyingAmounts=bean.getBuying_amount().split(",");
            final String[] sellingAmounts=bean.getSelling_amount().split(",");
            //存在字段缺失问题
            String[] saleTypes={"0"};
            // Sale type may be absent, so it defaults to a single "0". With that default, only a
            // one-stock row can pass the length check below.
            if (bean.getSale_type()!=null){
                saleTypes=bean.getSale_type().split(",");
            }
            //检测数据的合法性
            if (stockNames.length!=stockCodes.length||sellingAmounts.length!=buyingAmounts.length||buyingAmounts.length!=stockNames.length||saleTypes.length!=stockNames.length){
                continue;
            }
            //判断风格
            if ("1".equals(type)){
                typeCode=1;
            }else{
                // On the unusual-move tab, three or more stocks use the three-slot card (code 0),
                // and stocks beyond the third are not shown.
                if (stockNames.length>2){
                    typeCode=0;
                }else if (stockNames.length==2){
                    // Two stocks default to the two-slot card. If both sell amounts are "0", or
                    // both buy amounts are "0", they switch to the single-stock card. For example,
                    // sells "0,0" give code 2, while sells "120,0" with buys "0,300" stay at code
                    // 1. A code 2 card shows only the first stock.
                    typeCode=1;
                    if (sellingAmounts[0].equals(sellingAmounts[1])&&"0".equals(sellingAmounts[0])){
                        typeCode=2;
                    }
                    if (buyingAmounts[0].equals(buyingAmounts[1])&&"0".equals(buyingAmounts[0])){
                        typeCode=2;
                    }
                }else if (stockCodes.length==1){
                    if ("0".equals(sellingAmounts[0])||"0".equals(buyingAmounts[0])){
                        typeCode=2;
                    }else{
                        typeCode=1;
                    }
                }
            }
            //code设置
            switch(typeCode){
                //风格一的控件设置--三个item
                case 0:
                    // Inflated with a null parent, so the card takes the container's default
                    // layout params when it is added at the end of this case.
                    mView=LayoutInflater.from(BillBoardDepartmentMoreActivity.this).inflate(R.layout.fragment_department_style_more, null);
                    RelativeLayout data_1= (RelativeLayout) mView.findViewById(R.id.department_more_data_1);
                    RelativeLayout data_2= (RelativeLayout) mView.findViewById(R.id.department_more_data_2);
                    RelativeLayout data_3= (RelativeLayout) mView.findViewById(R.id.department_more_data_3);
                    // Each slot opens the stock detail screen for its own index, passing the code,
                    // name and current date.
                    data_1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent();
                            intent.setClass(BillBoardDepartmentMoreActivity.this,BillBoardStockDesActivity.class);
                            intent.putExtra("stock_code",stockCodes[0]);
                            intent.putExtra("stock_name",stockNames[0]);
                            intent.putExtra("currentDate",currentDate);
                            startActivity(intent);
                        }
                    });
                    data_2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent();
                            intent.setClass(BillBoardDepartmentMoreActivity.this,BillBoardStockDesActivity.class);
                            intent.putExtra("stock_code",stockCodes[1]);
                            intent.putExtra("stock_name",stockNames[1]);
                            intent.putExtra("currentDate",currentDate);
                            startActivity(intent);
                        }
                    });
                    data_3.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent();
                            intent.setClass(BillBoardDepartmentMoreActivity.this,BillBoardStockDesActivity.class);
                            intent.putExtra("stock_code",stockCodes[2]);
                            intent.putExtra("stock_name",stockNames[2]);
                            intent.putExtra("currentDate",currentDate);
                            startActivity(intent);
                        }
                    });
                    TextView departmentTitle= (TextView) mView.findViewById(R.id.department_more_title);
                    TextView itemName_1= (TextView) mView.findViewById(R.id.department_more_data_1_stock_name);
                    NumberTextView itemCode_1= (NumberTextView) mView.findViewById(R.id.department_more_data_1_stock_code);
                    ImageView itemImg_1= (ImageView) mView.findViewById(R.id.department_more_data_1_img);
                    NumberTextView itemNumber_1= (NumberTextView) mView.findViewById(R.id.department_more_data_1_stock_volume);
                    TextView itemName_2= (TextView) mView.findViewById(R.id.department_more_data_2_stock_name);
                    NumberTextView itemCode_2= (NumberTextView) mView.findViewById(R.id.department_more_data_2_stock_code);
                    ImageView itemImg_2= (ImageView) mView.findViewById(R.id.department_more_data_2_img);
                    NumberTextView itemNumber_2= (NumberTextView) mView.findViewById(R.id.department_more_data_2_stock_volume);
                    TextView itemName_3= (TextView) mView.findViewById(R.id.department_more_data_3_stock_name);
                    NumberTextView itemCode_3= (NumberTextView) mView.findViewById(R.id.department_more_data_3_stock_code);
                    ImageView itemImg_3= (ImageView) mView.findViewById(R.id.department_more_data_3_img);
                    NumberTextView itemNumber_3= (NumberTextView) mView.findViewById(R.id.department_more_data_3_stock_volume);
                    // The department name is both the card title and the link to the department
                    // detail screen, which gets the department code, name and current date.
                    departmentTitle.setText(bean.getDepartment_name());
                    departmentTitle.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent mIntent=new Intent();
                            mIntent.setClass(BillBoardDepartmentMoreActivity.this,BillBoardDepartmentDesFragment.class);
                            mIntent.putExtra("department_code",bean.getDepartment_code());
                            mIntent.putExtra("department_name",bean.getDepartment_name());
                            mIntent.putExtra("currentDate",currentDate);
                            startActivity(mIntent);
                        }
                    });

                    itemName_1.setText(stockNames[0]);
                    itemCode_1.setText(stockCodes[0]);
                    // Slot 1 is a buy only when its sale type is exactly "0", and any other value
                    // shows it as a sell. Slots 2 and 3 below use the opposite test: only "1" is a
                    // sell and anything else is a buy. A buy shows the raw buy amount with "万"
                    // appended, such as "350万"; a sell prefixes "- ", such as "- 120万".
                    if ("0".equals(saleTypes[0])){
                        itemName_1.setTextColor(getResources().getColor(R.color.color_red));
                        itemCode_1.setTextColor(getResources().getColor(R.color.color_red));
                        itemNumber_1.setTextColor(getResources().getColor(R.color.color_red));
                        itemNumber_1.setText(buyingAmounts[0]+"万");
                        ImageLoader.loadImageRes(itemImg_1, R.drawable.dt_buy);
                    }else{
                        itemName_1.setTextColor(getResources().getColor(R.color.color_green));
                        itemCode_1.setTextColor(getResources().getColor(R.color.color_green));
                        itemNumber_1.setTextColor(getResources().getColor(R.color.color_green));
                        itemNumber_1.setText("- "+sellingAmounts[0]+"万");
                        ImageLoader.loadImageRes(itemImg_1, R.drawable.dt_sell);
                    }

                    itemName_2.setText(stockNames[1]);
                    itemCode_2.setText(stockCodes[1]);
                    if ("1".equals(saleTypes[1])){
                        itemName_2.setTextColor(getResources().getColor(R.color.color_green));
                        itemCode_2.setTextColor(getResources().getColor(R.color.color_green));
                        itemNumber_2.setTextColor(getResources().getColor(R.color.color_green));
                        itemNumber_2.setText("- "+sellingAmounts[1]+"万");
                        ImageLoader.loadImageRes(itemImg_2, R.drawable.dt_sell);
                    }else{
                        itemName_2.setTextColor(getResources().getColor(R.color.color_red));
                        itemCode_2.setTextColor(getResources().getColor(R.color.color_red));
                        itemNumber_2.setTextColor(getResources().getColor(R.color.color_red));
                        itemNumber_2.setText(buyingAmounts[1]+"万");
                        ImageLoader.loadImageRes(itemImg_2, R.drawable.dt_buy);
                    }

                    // Sets the third slot visible explicitly, because this card fills all three
                    // slots.
                    data_3.setVisibility(View.VISIBLE);
                    itemName_3.setText(stockNames[2]);
                    itemCode_3.setText(stockCodes[2]);
                    if ("1".equals(saleTypes[2])){
                        itemName_3.setTextColor(getResources().getColor(R.color.color_green));
                        itemCode_3.setTextColor(getResources().getColor(R.color.color_green));
                        itemNumber_3.setTextColor(getResources().getColor(R.color.color_green));
                        itemNumber_3.setText("- "+sellingAmounts[2]+"万");
                        ImageLoader.loadImageRes(itemImg_3, R.drawable.dt_sell);
                    }else{
                        itemName_3.setTextColor(getResources().getColor(R.color.color_red));
                        itemCode_3.setTextColor(getResources().getColor(R.color.color_red));
                        itemNumber_3.setTextColor(getResources().getColor(R.color.color_red));
                        itemNumber_3.setText(buyingAmounts[2]+"万");
                        ImageLoader.loadImageRes(itemImg_3, R.drawable.dt_buy);
                    }
                    departmentContainer.addView(mView);
                    break;
                //风格一的控件设置--两个item
                case 1:
                    mView=LayoutInflater.from(BillBoardDepartmentMoreActivity.this).inflate(R.layout.fragment_department_style_more, null);
                    RelativeLayout data_1_2= (RelativeLayout) mView.findViewById(R.id.department_more_data_1);
                    RelativeLayout data_2_2= (RelativeLayout) mView.findViewById(R.id.department_more_data_2);
                    RelativeLayout data_3_2= (RelativeLayout) mView.findViewById(R.id.department_more_data_3);
                    // Same layout as the three-slot card, with the third slot hidden so only two
                    // stocks show.
                    data_3_2.setVisibility(View.GONE);
                    data_1_2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent();
                            intent.setClass(BillBoardDepartmentMoreActivity.this,BillBoardStockDesActivity.class);
                            intent.putExtra("stock_code",stockCodes[0]);
                            intent.putExtra("stock_name",stockNames[0]);
                            intent.putExtra("currentDate",currentDate);
                            startActivity(intent);
                        }
                    });
                    data_2_2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent();
                            intent.setClass(BillBoardDepartmentMoreActivity.this,BillBoardStockDesActivity.class);
                            // A one-stock row reaches this card too, so the second slot falls back
                            // to stock 0, matching how the slot is filled below.
                            if (stockCodes.length>1){
                                intent.putExtra("stock_code",stockCodes[1]);
                                intent.putExtra("stock_name",stockNames[1]);
                            }else{
                                intent.putExtra("stock_code",stockCodes[0]);
                                intent.putExtra("stock_name",stockNames[0]);
                            }
                            intent.putExtra("currentDate",currentDate);
                            startActivity(intent);
                        }
                    });
                    TextView departmentTitle_2= (TextView) mView.findViewById(R.id.department_more_title);
                    departmentTitle_2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent mIntent=new Intent();
                            mIntent.setClass(BillBoardDepartmentMoreActivity.this,BillBoardDepartmentDesFragment.class);
                            mIntent.putExtra("department_code",bean.getDepartment_code());
                            mIntent.putExtra("department_name",bean.getDepartment_name());
                            mIntent.putExtra("currentDate",currentDate);
                            startActivity(mIntent);
                        }
                    });
                    TextView itemName_1_2= (TextView) mView.findViewById(R.id.department_more_data_1_stock_name);
                    NumberTextView itemCode_1_2= (NumberTextView) mView.findViewById(R.id.department_more_data_1_stock_code);
                    ImageView itemImg_1_2= (ImageView) mView.findViewById(R.id.department_more_data_1_img);
                    NumberTextView itemNumber_1_2= (NumberTextView) mView.findViewById(R.id.department_more_data_1_stock_volume);
                    TextView itemName_2_2= (TextView) mView.findViewById(R.id.department_more_data_2_stock_name);
                    NumberTextView itemCode_2_2= (NumberTextView) mView.findViewById(R.id.department_more_data_2_stock_code);
                    ImageView itemImg_2_2= (ImageView) mView.findViewById(R.id.department_more_data_2_img);
                    NumberTextView itemNumber_2_2= (NumberTextView) mView.findViewById(R.id.department_more_data_2_stock_volume);


                    departmentTitle_2.setText(bean.getDepartment_name());

                    // Slot 1 in this style is always drawn as a buy of stock 0, in red with the
                    // buy amount, and sale type is not consulted.
                    itemName_1_2.setText(stockNames[0]);
                    itemCode_1_2.setText(stockCodes[0]);
                    itemName_1_2.setTextColor(getResources().getColor(R.color.color_red));
                    itemCode_1_2.setTextColor(getResources().getColor(R.color.color_red));
                    itemNumber_1_2.setTextColor(getResources().getColor(R.color.color_red));
                    itemNumber_1_2.setText(buyingAmounts[0]+"万");
                    ImageLoader.loadImageRes(itemImg_1_2, R.drawable.dt_buy);

                    // With two or more stocks, slot 2 always shows the sell amount with a "- "
                    // prefix, and only the colour and icon depend on whether that amount is "0".
                    // For example, sell "80" gives green "- 80万" with the sell icon, and sell "0"
                    // gives red "- 0万" with the buy icon.
                    if (stockNames.length>1){
                        itemName_2_2.setText(stockNames[1]);
                        itemCode_2_2.setText(stockCodes[1]);
                        itemNumber_2_2.setText("- "+sellingAmounts[1]+"万");
                        if (!"0".equals(sellingAmounts[1])){
                            itemName_2_2.setTextColor(getResources().getColor(R.color.color_green));
                            itemCode_2_2.setTextColor(getResources().getColor(R.color.color_green));
                            itemNumber_2_2.setTextColor(getResources().getColor(R.color.color_green));
                            ImageLoader.loadImageRes(itemImg_2_2, R.drawable.dt_sell);
                        }else{
                            itemName_2_2.setTextColor(getResources().getColor(R.color.color_red));
                            itemCode_2_2.setTextColor(getResources().getColor(R.color.color_red));
                            itemNumber_2_2.setTextColor(getResources().getColor(R.color.color_red));
                            ImageLoader.loadImageRes(itemImg_2_2, R.drawable.dt_buy);
                        }
                    }else{
                        itemName_2_2.setText(stockNames[0]);
                        itemCode_2_2.setText(stockCodes[0]);
                        itemName_2_2.setTextColor(getResources().getColor(R.color.color_green));
                        itemCode_2_2.setTextColor(getResources().getColor(R.color.color_green));
                        itemNumber_2_2.setTextColor(getResources().getColor(R.color.color_green));
                        itemNumber_2_2.setText("- "+sellingAmounts[0]+"万");
                        ImageLoader.loadImageRes(itemImg_2_2, R.drawable.dt_sell);
                    }
                    departmentContainer.addView(mView);
                    break;
                //风格二的控件设置
                case 2:
                    // The single-stock card: the whole card opens stock 0's detail screen, and
                    // only the department title opens the department screen.
                    mView=LayoutInflater.from(BillBoardDepartmentMoreActivity.this).inflate(R.layout.fragment_department_style_only, null);
                    mView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent();
                            intent.setClass(BillBoardDepartmentMoreActivity.this,BillBoardStockDesActivity.class);
                            intent.putExtra("stock_code",stockCodes[0]);
                            intent.putExtra("stock_name",stockNames[0]);
                            intent.putExtra("currentDate",currentDate);
                            startActivity(intent);
                        }
                    });
                    TextView depName= (TextView) mView.findViewById(R.id.department_only_title);
                    TextView stockName= (TextView) mView.findViewById(R.id.department_only_stock_name);
                    NumberTextView stockCode= (NumberTextView) mView.findViewById(R.id.department_only_stock_code);
                    ImageView stockImg= (ImageView) mView.findViewById(R.id.department_only_img);
                    NumberTextView stockNumber= (NumberTextView) mView.findViewById(R.id.department_only_stock_volume);
                    NumberTextView stockChange= (NumberTextView) mView.findViewById(R.id.department_only_stock_change);
                    NumberTextView stockOpen= (NumberTextView) mView.findViewById(R.id.department_only_open);
                    NumberTextView stockClose= (NumberTextView) mView.findViewById(R.id.department_only_close);
                    NumberTextView stockHigh= (NumberTextView) mView.findViewById(R.id.department_only_high);
                    NumberTextView stockLow= (NumberTextView) mView.findViewById(R.id.department_only_low);

                    depName.setText(bean.getDepartment_name());
                    depName.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent mIntent=new Intent();
                            mIntent.setClass(BillBoardDepartmentMoreActivity.this,BillBoardDepartmentDesFragment.class);
                            mIntent.putExtra("department_code",bean.getDepartment_code());
                            mIntent.putExtra("department_name",bean.getDepartment_name());
                            mIntent.putExtra("currentDate",currentDate);
                            startActivity(mIntent);
                        }
                    });
                    // The price fields are comma-separated like the stock fields, but only index 0
                    // is read; they are not part of the length check above.
                    String[] open=bean.getOpen().split(",");
                    String[] close=bean.getClose().split(",");
                    String[] high=bean.getHigh().split(",");
                    String[] low=bean.getLow().split(",");
                    String[] chgradio=bean.getChgradio().split(",");

                    stockName.setText(stockNames[0]);
                    stockCode.setText(stockCodes[0]);
                    // "#0.00" always keeps two decimals and at least one integer digit. For
                    // example, a chgradio of "0.5" shows "0.50%" and "-1.2" shows "-1.20%". A
                    // non-numeric value makes Double.valueOf throw NumberFormatException.
                    DecimalFormat decimalFormat=new DecimalFormat("#0.00");//保留小数点后两位
                    stockChange.setText(decimalFormat.format(Double.valueOf(chgradio[0]))+"%");
                    stockOpen.setText(open[0]);
                    stockClose.setText(close[0]);
                    stockHigh.setText(high[0]);
                    stockLow.setText(low[0]);

                    // Code 2 is only chosen when the sell or the buy of stock 0 is "0", so at
                    // least one of these two blocks runs. If both are "0", the second block runs
                    // last, and the card ends as a green sell showing "- 0万".
                    if ("0".equals(sellingAmounts[0])){
                        ImageLoader.loadImageRes(stockImg,R.drawable.dt_buy);
                        stockName.setTextColor(getResources().getColor(R.color.color_red));
                        stockCode.setTextColor(getResources().getColor(R.color.color_red));
                        stockNumber.setTextColor(getResources().getColor(R.color.color_red));
                        stockChange.setTextColor(getResources().getColor(R.color.color_red));
                        stockNumber.setText(buyingAmounts[0]+"万");
                    }
                    if ("0".equals(buyingAmounts[0])){
                        ImageLoader.loadImageRes(stockImg, R.drawable.dt_sell);
                        stockName.setTextColor(getResources().getColor(R.color.color_green));
                        stockCode.setTextColor(getResources().getColor(R.color.color_green));
                        stockNumber.setTextColor(getResources().getColor(R.color.color_green));
                        stockChange.setTextColor(getResources().getColor(R.color.color_green));
                        stockNumber.setText("- "+sellingAmounts[0]+"万");
                    }
                    // Open, high and low are each coloured by comparing them with close: red above
                    // close, green below. When equal, the layout's default colour is left.
                    // Float.valueOf throws NumberFormatException on a non-numeric price.
                    if (Float.valueOf(open[0])>Float.valueOf(close[0])){
                        stockOpen.setTextColor(getResources().getColor(R.color.color_red));
                    }else if (Float.valueOf(open[0])<Float.valueOf(close[0])) {
                        stockOpen.setTextColor(getResources().getColor(R.color.color_green));
                    }
                    if (Float.valueOf(high[0])>Float.valueOf(close[0])){
                        stockHigh.setTextColor(getResources().getColor(R.color.color_red));
                    }else if (Float.valueOf(high[0])<Float.valueOf(close[0])) {
                        stockHigh.setTextColor(getResources().getColor(R.color.color_green));
                    }
                    if (Float.valueOf(low[0])>Float.valueOf(close[0])){
                        stockLow.setTextColor(getResources().getColor(R.color.color_red));
                    }else if (Float.valueOf(low[0])<Float.valueOf(close[0])) {
                        stockLow.setTextColor(getResources().getColor(R.color.color_green));
                    }
                    // Each case adds its own card inside the case, so a typeCode without a case
                    // adds nothing.
                    departmentContainer.addView(mView);
                    break;
            }
        }
    };

    /**
     * Adds nothing to the base class; the cards are rebuilt only in onCreate and on tab clicks,
     * not when the screen resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

}
