/*
 * Shows one stock's billboard detail for a given date: on creation it reads the stock code, name
 * and date from the launching intent, binds the title bar and figure views, then fetches the
 * institution detail over the network. When the reply's error code is "0", the last record fills
 * the price summary and every record becomes a card listing its departments in buy and sell rows
 * with net totals. Tapping a row opens the department screen with that department's code, name and
 * the same date. Each resume and each new intent re-query the watchlist status, and the watchlist
 * button's label doubles as the state that decides whether a tap adds or removes the stock.
 */
package com.zalterix.recommendstock.BillBoard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.recommendstock.BaseClass.BaseActivity;
import com.zalterix.recommendstock.Bean.BaseBean;
import com.zalterix.recommendstock.Bean.BillBoardGetStockDesBean;
import com.zalterix.recommendstock.Bean.BillBoardGetStockDesListBean;
import com.zalterix.recommendstock.Bean.CheckStockBean;
import com.zalterix.recommendstock.CustomToolView.NumberTextView;
import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.Tool.AppConfig;
import com.zalterix.recommendstock.Tool.Tools;
import com.zalterix.recommendstock.network.ApiClient;

import java.text.DecimalFormat;

public class BillBoardStockDesActivity extends BaseActivity {
    private TextView titleNameView, titleCodeView;
    private ImageView rongIcon;
    private Button leftButton, shareButton, watchlistButton;
    private NumberTextView todayPriceView, todayIncreaseView, marketCapView, turnoverView, todayBuyView;
    private LinearLayout cellContainer;
    public SharedPreferences preferences2;
    private String stockCode;
    private String stockName;
    private String currentDate;
    /**
     * Replaced by each successful load reply and read by both showStockSummary and
     * showDepartmentList, so those two only run after a reply has been stored.
     */
    private BillBoardGetStockDesListBean stockDesList;
    /**
     * Holds the latest watchlist status reply.
     */
    private CheckStockBean checkStock;

    private final String institutionDetailMethod = "getInstitutionDetail";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billboard_des);
        preferences2 = getSharedPreferences(AppConfig.getInstance().prefsName, Context.MODE_PRIVATE);
        stockCode = getIntent().getStringExtra("stock_code");
        stockName = getIntent().getStringExtra("stock_name");
        currentDate = getIntent().getStringExtra("currentDate");
        // Views must be bound before loadStockDes, because its reply handler writes straight into
        // them.
        checkBinding();

        loadStockDes();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reuses this screen for another stock: the fields take the new extras, the titles are
        // refreshed, and both the detail and the watchlist state are fetched again.
        stockCode = intent.getStringExtra("stock_code");
        stockName = intent.getStringExtra("stock_name");
        currentDate = intent.getStringExtra("currentDate");

        titleNameView = (TextView) findViewById(R.id.title_text_name);
        titleNameView.setText(stockName);
        titleCodeView = (TextView) findViewById(R.id.title_text_code);
        titleCodeView.setText(stockCode);

        loadStockDes();
        checkWatchlistStatus();
    }

    private void checkBinding() {

        titleNameView = (TextView) findViewById(R.id.title_text_name);
        titleNameView.setText(stockName);
        titleCodeView = (TextView) findViewById(R.id.title_text_code);
        titleCodeView.setText(stockCode);
        rongIcon = (ImageView) findViewById(R.id.title_text_rong);
        // The icon, share and watchlist buttons start hidden; only a positive watchlist status
        // reply makes the watchlist button visible again.
        rongIcon.setVisibility(View.GONE);
        shareButton = (Button) findViewById(R.id.title_btn_right_share);
        shareButton.setVisibility(View.GONE);
        watchlistButton = (Button) findViewById(R.id.title_btn_right_add);
        watchlistButton.setVisibility(View.GONE);

        leftButton = (Button) findViewById(R.id.title_btn_left);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        todayPriceView = (NumberTextView) findViewById(R.id.today_price);
        todayIncreaseView = (NumberTextView) findViewById(R.id.today_increasedt);
        todayBuyView = (NumberTextView) findViewById(R.id.today_buy);
        marketCapView = (NumberTextView) findViewById(R.id.market_capitalization);
        turnoverView = (NumberTextView) findViewById(R.id.turnover);
        cellContainer = (LinearLayout) findViewById(R.id.billboard_des_cell);
    }

    private void showStockSummary() {
        // The summary comes from the last record in the list, so the data list must be non-empty
        // or get(size - 1) throws.
        BillBoardGetStockDesBean theStock = stockDesList.getData().get(stockDesList.getData().size() - 1);

        // "#0.00" always gives at least one integer digit and exactly two decimals, e.g. 0.5
        // becomes "0.50" and 3.14159 becomes "3.14".
        DecimalFormat df = new DecimalFormat("#0.00");

        // Each figure is parsed with Double.valueOf, so the reply must carry numeric strings here
        // or a NumberFormatException is raised.
        todayPriceView.setText(df.format(Double.valueOf(theStock.getClose_price())));
        todayIncreaseView.setText(df.format(Double.valueOf(theStock.getChgradio())) + "%");
        marketCapView.setText(Tools.formatAmount(theStock.getMarket_equity()));
        turnoverView.setText(df.format(Double.valueOf(theStock.getTurnover_rate())) + "%");
        todayBuyView.setText(Tools.formatAmount(theStock.getPurchase_amount()));
    }

    private void showDepartmentList() {
        // Old cards are removed first so that a reload replaces the list instead of appending a
        // second copy.
        cellContainer.removeAllViews();
        DecimalFormat df = new DecimalFormat("#0.00");

        for (final BillBoardGetStockDesBean theStock : stockDesList.getData()) {
            // The five fields are parallel comma lists: position i in each one describes the same
            // department.
            String[] departmentName = theStock.getDepartment_name().split(",");
            // Like the other splits, this drops trailing empty strings, so a code list "A,B,"
            // gives two items.
            String[] departmentCode = theStock.getDepartment_code().split(",");
            String[] saleType = theStock.getSale_type().split(",");
            String[] buyingAmount = theStock.getBuying_amount().split(",");
            String[] sellingAmount = theStock.getSelling_amount().split(",");

            // Skip entries whose comma-separated department fields do not line up
            if (departmentCode.length != departmentName.length || departmentName.length != saleType.length
                    || saleType.length != buyingAmount.length || buyingAmount.length != sellingAmount.length) {
                continue;
            }

            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflating with a null parent drops the root layout params from the XML, which is why
            // the row cells below set their own params.
            View cellView = inflater.inflate(R.layout.fragment_billboard_stock_des_cell, null);

            TextView reason = (TextView) cellView.findViewById(R.id.reasons);
            // The card shows the record's listing reason after a fixed label.
            reason.setText("上榜理由：" + theStock.getReason());

            LinearLayout buyDateContainer = (LinearLayout) cellView.findViewById(R.id.buy_date);
            float buyTotal = 0;
            // Buy rows take every department whose sale type is not "0", so "1" and any other
            // value land here.
            for (int i = 0; i < departmentCode.length; i++) {
                if ("0".equals(saleType[i])) {
                    continue;
                }
                View buyDateCell = inflater.inflate(R.layout.fragment_billboard_stock_des_date_cell, null);
                // Each row is forced to full width and a height of 50 dp converted to pixels,
                // since the null-parent inflate gave it no size.
                buyDateCell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Tools.dipToPx(getApplicationContext(), 50)));
                TextView name = (TextView) buyDateCell.findViewById(R.id.name);
                NumberTextView buyPrice = (NumberTextView) buyDateCell.findViewById(R.id.buy_price);
                NumberTextView sellPrice = (NumberTextView) buyDateCell.findViewById(R.id.sell_price);

                // Company-type and branch-office suffixes are stripped for display; the longer
                // suffix is removed before the shorter "有限公司", otherwise "股份" would be left
                // behind.
                name.setText(departmentName[i].replace("股份有限公司", "").replace("证券营业部", "").replace("有限责任公司", "").replace("有限公司", ""));
                // The card total is the net of buying minus selling over its rows, e.g. rows
                // 120.5/20 and 0/50 give 100.5 - 50 = 50.5, accumulated in float.
                buyTotal = buyTotal + Float.valueOf(buyingAmount[i]) - Float.valueOf(sellingAmount[i]);

                // Only the exact string "0" hides an amount; a value such as "0.00" is still
                // shown, as "-0.00" on the sell side.
                if ("0".equals(sellingAmount[i])) {
                    sellPrice.setVisibility(View.GONE);
                } else {
                    sellPrice.setVisibility(View.VISIBLE);
                    // Sell amounts are shown with a leading minus sign.
                    sellPrice.setText("-" + df.format(Double.valueOf(sellingAmount[i])));
                }
                if ("0".equals(buyingAmount[i])) {
                    buyPrice.setVisibility(View.GONE);
                } else {
                    buyPrice.setVisibility(View.VISIBLE);
                    buyPrice.setText(String.valueOf(df.format(Double.valueOf(buyingAmount[i]))));
                }

                // The loop variable is copied into a final local so the click listener can capture
                // it; the split arrays are captured the same way.
                final int index = i;
                buyDateCell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // The next screen gets the department's full, unstripped name rather than
                        // the shortened one displayed.
                        intent.setClass(BillBoardStockDesActivity.this, BillBoardDepartmentDesFragment.class);
                        intent.putExtra("department_code", departmentCode[index]);
                        intent.putExtra("department_name", departmentName[index]);
                        intent.putExtra("currentDate", currentDate);
                        startActivity(intent);
                    }
                });

                buyDateContainer.addView(buyDateCell);

            }
            NumberTextView buySum = (NumberTextView) cellView.findViewById(R.id.buy_sum);
            buySum.setText(df.format(buyTotal));
            // A positive net turns red and a negative one green; a net of exactly zero keeps the
            // layout's default colour.
            if (buyTotal > 0) {
                buySum.setTextColor(getResources().getColor(R.color.color_red));
            } else if (buyTotal < 0) {
                buySum.setTextColor(getResources().getColor(R.color.color_green));
            }

            LinearLayout sellDateContainer = (LinearLayout) cellView.findViewById(R.id.sell_date);
            float sellTotal = 0;
            // Sell rows skip sale type "1", so a sale type that is neither "0" nor "1" shows its
            // department in both lists.
            for (int i = 0; i < departmentCode.length; i++) {
                if ("1".equals(saleType[i])) {
                    continue;
                }
                View sellDateCell = inflater.inflate(R.layout.fragment_billboard_stock_des_date_cell, null);
                sellDateCell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Tools.dipToPx(getApplicationContext(), 50)));
                TextView name = (TextView) sellDateCell.findViewById(R.id.name);
                NumberTextView buyPrice = (NumberTextView) sellDateCell.findViewById(R.id.buy_price);
                NumberTextView sellPrice = (NumberTextView) sellDateCell.findViewById(R.id.sell_price);

                name.setText(departmentName[i].replace("股份有限公司", "").replace("证券营业部", "").replace("有限责任公司", "").replace("有限公司", ""));
                // The sell total uses the same buying-minus-selling formula, so a row with only a
                // selling amount, e.g. 0/30, adds -30 and turns the total green.
                sellTotal = sellTotal + Float.valueOf(buyingAmount[i]) - Float.valueOf(sellingAmount[i]);

                if ("0".equals(sellingAmount[i])) {
                    sellPrice.setVisibility(View.GONE);
                } else {
                    sellPrice.setVisibility(View.VISIBLE);
                    sellPrice.setText("-" + df.format(Double.valueOf(sellingAmount[i])));
                }
                if ("0".equals(buyingAmount[i])) {
                    buyPrice.setVisibility(View.GONE);
                } else {
                    buyPrice.setVisibility(View.VISIBLE);
                    buyPrice.setText(String.valueOf(df.format(Double.valueOf(buyingAmount[i]))));
                }

                final int index = i;
                sellDateCell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(BillBoardStockDesActivity.this, BillBoardDepartmentDesFragment.class);
                        intent.putExtra("department_code", departmentCode[index]);
                        intent.putExtra("department_name", departmentName[index]);
                        intent.putExtra("currentDate", currentDate);
                        startActivity(intent);
                    }
                });

                sellDateContainer.addView(sellDateCell);
            }
            NumberTextView sellSum = (NumberTextView) cellView.findViewById(R.id.sell_sum);
            sellSum.setText(df.format(sellTotal));
            if (sellTotal > 0) {
                sellSum.setTextColor(getResources().getColor(R.color.color_red));
            } else if (sellTotal < 0) {
                sellSum.setTextColor(getResources().getColor(R.color.color_green));
            }

            // A card is added only after both of its row lists and totals are filled.
            cellContainer.addView(cellView);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also follows onCreate, so the first watchlist check happens here; it also
        // refreshes the state when returning from the department screen.
        checkWatchlistStatus();
    }

    private void loadStockDes() {
        String stock_code = stockCode;
        String _today = currentDate;
        // The request is tied to the DESTROY event so its callbacks stop after the screen is
        // destroyed; it runs on the io scheduler and delivers to the main thread, where views may
        // be touched.
        ApiClient.getInstance().createApi().getInstitutionDetail(stock_code, _today)
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<BillBoardGetStockDesListBean>() {
                    @Override
                    public void call(BillBoardGetStockDesListBean bean) {
                        stockDesList = bean;
                        // Only error code "0" renders; any other code leaves the previous content
                        // on screen and shows no message.
                        if ("0".equals(stockDesList.getError_code())) {
                            showStockSummary();
                            showDepartmentList();
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    // Load failures show a message, and the screen keeps whatever it last showed.
                    @Override
                    public void call(Throwable throwable) {
                        Toast.makeText(BillBoardStockDesActivity.this, "网络异常！", Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void addToWatchlist() {
        // The device id, the stored user number and the stock code form the triple that
        // addStockToList, deleteStockFromList and checkStock all send.
        String deviceId = Tools.getDeviceUniqueId(this);
        String userNo = preferences2.getString(AppConfig.getInstance().userNoKey, "");
        String stockCode = this.stockCode;

        ApiClient.getInstance().createApi().addStockToList(deviceId, userNo, stockCode)
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<BaseBean>() {
                    @Override
                    public void call(BaseBean bean) {
                        // The label changes only on sign "1"; otherwise it stays, so the next tap
                        // tries adding again.
                        if ("1".equals(bean.getSign())) {
                            watchlistButton.setText("删自选");
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Toast.makeText(BillBoardStockDesActivity.this, "网络异常！", Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void removeFromWatchlist() {
        String deviceId = Tools.getDeviceUniqueId(this);
        String userNo = preferences2.getString(AppConfig.getInstance().userNoKey, "");
        String stockCode = this.stockCode;

        ApiClient.getInstance().createApi().deleteStockFromList(deviceId, userNo, stockCode)
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<BaseBean>() {
                    @Override
                    public void call(BaseBean bean) {
                        if ("1".equals(bean.getSign())) {
                            // After removal the label goes back to the add text, which the click
                            // handler reads as "not saved".
                            watchlistButton.setText("加自选");
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Toast.makeText(BillBoardStockDesActivity.this, "网络异常！", Toast.LENGTH_LONG).show();
                    }
                });

    }

    /**
     * Shows the watchlist button only when the status call succeeds, sets its label from the saved
     * flag, and wires the tap handler that adds or removes.
     */
    private void checkWatchlistStatus() {
        String deviceId = Tools.getDeviceUniqueId(this);
        String userNo = preferences2.getString(AppConfig.getInstance().userNoKey, "");
        String stockCode = this.stockCode;
        ApiClient.getInstance().createApi().checkStock(deviceId, userNo, stockCode)
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<CheckStockBean>() {
                    @Override
                    public void call(CheckStockBean bean) {
                        checkStock = bean;

                        // Sign "1" makes the button usable; within it, issave "1" means the stock
                        // is already saved and the button offers removal.
                        if ("1".equals(checkStock.getSign())) {
                            watchlistButton.setVisibility(View.VISIBLE);
                            if ("1".equals(checkStock.getIssave())) {
                                watchlistButton.setText("删自选");
                            } else {
                                watchlistButton.setText("加自选");
                            }

                            // The listener is set again on every check; it reads the label at tap
                            // time, so it follows later add or remove results without a new check.
                            watchlistButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if ("删自选".equals(watchlistButton.getText().toString())) {
                                        removeFromWatchlist();
                                    } else {
                                        addToWatchlist();
                                    }
                                }
                            });
                        } else {
                            watchlistButton.setVisibility(View.GONE);
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On a network failure the button is hidden instead of showing a toast, so
                        // no stale add or remove choice is offered.
                        watchlistButton.setVisibility(View.GONE);
                    }
                });
    }
}
