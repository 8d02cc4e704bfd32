/*
 * Shows a list of stocks with the departments trading each one, built from a serializable list of
 * cooperation records and a date string passed in the launching intent. onCreate reads the extras,
 * binds the title bar and then fills the list, turning each record into one stock card with a
 * nested row per department. Each record holds parallel comma-separated strings of department
 * names, codes, buy amounts and sell amounts, and position j in every string describes the same
 * department. Tapping a card opens the stock detail screen, and tapping a department row opens the
 * department detail screen; both receive the same date.
 */
package com.zalterix.recommendstock.BillBoard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalterix.recommendstock.BaseClass.BaseActivity;
import com.zalterix.recommendstock.Bean.BillBoardGetCooperationBean;
import com.zalterix.recommendstock.CustomToolView.NumberTextView;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.Tool.ImageLoader;
import com.zalterix.recommendstock.Tool.Tools;

import java.text.DecimalFormat;
import java.util.List;

public class BillBoardCooperationMoreActivity extends BaseActivity {

    private List<BillBoardGetCooperationBean> cooperationData;
    private String currentDate;

    private Bitmap sellBitmap;
    private Bitmap buyBitmap;

    private LinearLayout cooperationListLayout;

    private TextView titleText;
    private Button leftButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billboard_cooperation_more);

        // The screen needs a launching intent that carries "cooperationData" and "currentDate";
        // without extras the bundle is null and onCreate fails on the next line.
        Bundle bundle = getIntent().getExtras();
        // The cast is unchecked, so a list holding some other element type only fails later, when
        // populateCooperationList reads an element with get(i).
        cooperationData = (List<BillBoardGetCooperationBean>) bundle.getSerializable("cooperationData");
        currentDate = bundle.getString("currentDate");

        preferences = this.getSharedPreferences(AppConfig.getInstance().prefsName, Context.MODE_PRIVATE);

        sellBitmap = Tools.decodeRawBitmap(BillBoardCooperationMoreActivity.this, R.drawable.dt_sell);
        buyBitmap = Tools.decodeRawBitmap(BillBoardCooperationMoreActivity.this, R.drawable.dt_buy);

        // Binding must come first because populateCooperationList appends cards to
        // cooperationListLayout.
        checkBinding();
        populateCooperationList();

    }

    private void checkBinding() {

        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText("同城营业部协作个股");

        leftButton = (Button) findViewById(R.id.title_btn_left);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Container that receives one inflated card per record whose four arrays match in length,
        // in the order of cooperationData.
        cooperationListLayout = (LinearLayout) findViewById(R.id.cooperation_list_data);

    }

    private void populateCooperationList() {

        for (int i = 0; i < cooperationData.size(); i++) {
            final BillBoardGetCooperationBean bean = cooperationData.get(i);

            // String.split drops trailing empty strings, so "A,B," yields two names, not three.
            final String[] departmentNames = bean.getDepartment_names().split(",");
            final String[] departmentCodes = bean.getDepartment_codes().split(",");
            final String[] buyingAmounts = bean.getBuying_amounts().split(",");
            final String[] sellingAmounts = bean.getSelling_amounts().split(",");

            // The inner loop indexes all four arrays by j, so a record is skipped silently unless
            // they share one length; for example, names "A,B" with codes "1" gives lengths 2 and
            // 1, and that stock is not shown.
            if (departmentNames.length != departmentCodes.length || sellingAmounts.length != buyingAmounts.length || buyingAmounts.length != departmentNames.length) {
                continue;
            }

            final LayoutInflater inflater = LayoutInflater.from(this);
            // With a null parent the root's layout_* attributes are not applied, and the card
            // takes the defaults of cooperationListLayout when it is added.
            View cooperationListView = inflater.inflate(R.layout.fragment_cooperation_title, null);
            // bean is final, so each card's listener keeps its own record.
            cooperationListView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(BillBoardCooperationMoreActivity.this, BillBoardStockDesActivity.class);
                    intent.putExtra("stock_code", bean.getStock_code());
                    intent.putExtra("stock_name", bean.getStock_name());
                    intent.putExtra("currentDate",currentDate);
                    startActivity(intent);
                }
            });
            TextView cooperationStockName = (TextView) cooperationListView.findViewById(R.id.cooperation_stock_name);
            NumberTextView cooperationStockCode = (NumberTextView) cooperationListView.findViewById(R.id.cooperation_stock_code);
            NumberTextView cooperationStockVolume = (NumberTextView) cooperationListView.findViewById(R.id.cooperation_stock_volume);
            NumberTextView cooperationStockChange = (NumberTextView) cooperationListView.findViewById(R.id.cooperation_stock_change);
            TextView cooperationStockCity = (TextView) cooperationListView.findViewById(R.id.cooperation_stock_city);
            LinearLayout cooperationDepartmentDataLayout = (LinearLayout) cooperationListView.findViewById(R.id.cooperation_department_data);

            // Net amount for the stock: the sum over departments of buy minus sell.
            float stockVolume = 0;
            for (int j = 0; j < buyingAmounts.length; j++ ) {
                // Float.valueOf throws NumberFormatException on a non-numeric amount, which ends
                // onCreate. Example: buys "120.5,30" and sells "0,50" give 120.5 + (30 − 50) =
                // 100.5, shown as "100.50万" in red.
                stockVolume = stockVolume + Float.valueOf(buyingAmounts[j]) - Float.valueOf(sellingAmounts[j]);
                View cooperationDepartmentView = inflater.inflate(R.layout.fragment_cooperation_data, null);
                // The anonymous listener can only capture a final copy of the loop index.
                final int index = j;
                cooperationDepartmentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        // The target is an activity (it extends RxFragmentActivity), so it is
                        // started like one.
                        intent.setClass(BillBoardCooperationMoreActivity.this, BillBoardDepartmentDesFragment.class);
                        intent.putExtra("department_code", departmentCodes[index]);
                        intent.putExtra("department_name", departmentNames[index]);
                        intent.putExtra("currentDate", currentDate);
                        startActivity(intent);
                    }
                });

                TextView cooperationNAme = (TextView) cooperationDepartmentView.findViewById(R.id.cooperation_name);
                RelativeLayout dataBuy = (RelativeLayout) cooperationDepartmentView.findViewById(R.id.cooperation_data_buy);
                NumberTextView dataBuyVolume = (NumberTextView) cooperationDepartmentView.findViewById(R.id.cooperation_data_buy_volume);
                ImageView dataBuyImg = (ImageView) cooperationDepartmentView.findViewById(R.id.cooperation_data_buy_img);

                RelativeLayout dataSell = (RelativeLayout) cooperationDepartmentView.findViewById(R.id.cooperation_data_sell);
                NumberTextView dataSellVolume = (NumberTextView) cooperationDepartmentView.findViewById(R.id.cooperation_data_sell_volume);
                ImageView dataSellImg = (ImageView) cooperationDepartmentView.findViewById(R.id.cooperation_data_sell_img);

                ImageLoader.loadImageRes(dataBuyImg, R.drawable.dt_buy);
                ImageLoader.loadImageRes(dataSellImg, R.drawable.dt_sell);

                // At most one block is hidden. A zero buy hides the buy block; a zero sell hides
                // the sell block only when the buy is non-zero, so "0"/"0" still shows "-0万". The
                // match is on the exact string "0", so "0.0" stays visible.
                if ("0".equals(buyingAmounts[j])) {
                    dataBuy.setVisibility(View.GONE);
                } else if ("0".equals(sellingAmounts[j])) {
                    dataSell.setVisibility(View.GONE);
                }

                // Sell amounts get a leading minus, so "30" shows as "-30万".
                dataSellVolume.setText("-" + sellingAmounts[j] + "万");
                dataBuyVolume.setText(buyingAmounts[j] + "万");
                cooperationNAme.setText(departmentNames[j]);

                cooperationDepartmentDataLayout.addView(cooperationDepartmentView);
            }

            cooperationStockName.setText(bean.getStock_name());
            cooperationStockCode.setText(bean.getStock_code());
            // "#.00" always prints two decimals and no leading zero below one: 3.456 becomes
            // "3.46" and 0.5 becomes ".50".
            DecimalFormat df = new DecimalFormat("#.00");
            // chgradio must parse as a double, or NumberFormatException is thrown; it is parsed
            // again for each colour check below.
            cooperationStockChange.setText(df.format(Double.valueOf(bean.getChgradio())) + "%");
            cooperationStockVolume.setText(df.format(stockVolume) + "万");
            cooperationStockCity.setText(bean.getCity());

            // A positive net is red and a negative net is green; exactly zero keeps the layout's
            // colour. The change ratio below follows the same rule.
            if (stockVolume > 0) {
                cooperationStockVolume.setTextColor(getResources().getColor(R.color.color_red));
            } else if (stockVolume < 0) {
                cooperationStockVolume.setTextColor(getResources().getColor(R.color.color_green));
            }

            if (Double.valueOf(bean.getChgradio()) > 0) {
                cooperationStockChange.setTextColor(getResources().getColor(R.color.color_red));
            } else if (Double.valueOf(bean.getChgradio()) < 0) {
                cooperationStockChange.setTextColor(getResources().getColor(R.color.color_green));
            }

            // The card is appended after all its department rows have been added.
            cooperationListLayout.addView(cooperationListView);

        }


    }

    @Override
    public void onResume() {
        super.onResume();

    }

}
