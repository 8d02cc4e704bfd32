package com.zalterix.recommendstock.Tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zalterix.recommendstock.R;

import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Helpers shared by the screens: device and version info, unit conversion, bitmaps, dates,
 * amounts and the colours of the server's up/down codes.
 */
public class Tools {
    // 设备信息，随 adduser.php / login.php 上报
    public static String deviceSpec = Build.DEVICE;
    public static String systemName = "Android";
    public static String systemVersion = Build.VERSION.RELEASE;

    private static final String DEVICE_ID_KEY = "udid";
    private static final DecimalFormatSymbols US_SYMBOLS = new DecimalFormatSymbols(Locale.US);
    private static long lastClickTime;

    private Context context;

    public Tools(Context context) {
        this.context = context;
    }

    /**
     * The installed versionName, e.g. "3.06", or "" when it cannot be read.
     */
    public String getAppVersion() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    private PackageInfo getPackageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * One id per installation, created on first use and kept in the app's preference file under
     * "udid", so every screen sends the same device id.
     */
    public static synchronized String getDeviceUniqueId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(AppConfig.getInstance().prefsName, Context.MODE_PRIVATE);
        String id = preferences.getString(DEVICE_ID_KEY, "");
        if (id.length() == 0) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(DEVICE_ID_KEY, id).commit();
        }
        return id;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True for a second click within 500 ms of the last accepted one.
     */
    public static synchronized boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long delta = time - lastClickTime;
        if (delta > 0 && delta < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    // 单位换算
    public static int dipToPx(Context context, float dp) {
        return (int) multiplyRound(dp, context.getResources().getDisplayMetrics().density);
    }

    public static int dipToPx(int dp, float density) {
        return (int) multiplyRound(dp, density);
    }

    public static float multiplyRound(float value, float scale) {
        return Math.round(value * scale);
    }

    public static float divideRoundAlt(float value, float scale) {
        return Math.round(value / scale);
    }

    /**
     * value1 / value2 rounded half up to scale decimals.
     */
    public static double div(double value1, double value2, int scale) {
        return new BigDecimal(Double.toString(value1))
                .divide(new BigDecimal(Double.toString(value2)), scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    // 金额与价格
    /**
     * Adjusts a price for an ex-dividend: dividend is cash and totalGive the bonus plus
     * transferred shares, both per ten shares. For example "10.30" with 4.1 and 0 gives "9.89".
     */
    public static String calculateYield(String price, double dividend, double totalGive) {
        double adjusted = (Double.valueOf(price) - dividend / 10) / (1 + totalGive / 10);
        return new DecimalFormat("0.00", US_SYMBOLS).format(adjusted);
    }

    /**
     * An amount in yuan as text, e.g. "30886000000" gives "308.86亿".
     */
    public static String formatAmount(String amount) {
        try {
            return formatMoney(Double.valueOf(amount));
        } catch (NumberFormatException e) {
            return amount;
        } catch (NullPointerException e) {
            return "";
        }
    }

    /**
     * Large numbers in 万 or 亿 with two decimals, e.g. 123456 gives "12.35万"; smaller ones as
     * they are, e.g. 980 gives "980".
     */
    public static String formatMoney(Double value) {
        double abs = Math.abs(value);
        DecimalFormat twoDecimals = new DecimalFormat("0.00", US_SYMBOLS);
        if (abs >= 100000000) {
            return twoDecimals.format(value / 100000000) + "亿";
        } else if (abs >= 10000) {
            return twoDecimals.format(value / 10000) + "万";
        }
        return new DecimalFormat("0.##", US_SYMBOLS).format(value);
    }

    // 涨跌颜色：服务器给出 "1"/"-1"/"0" 或 "red"/"green"/"black"
    public static int getColorByCode(String code) {
        if ("1".equals(code)) {
            return R.color.color_red;
        } else if ("-1".equals(code)) {
            return R.color.color_green;
        }
        return R.color.color_black;
    }

    public static int getColorByName(String name) {
        if ("red".equals(name)) {
            return getColorByCode("1");
        } else if ("green".equals(name)) {
            return getColorByCode("-1");
        }
        return getColorByCode("0");
    }

    /**
     * Colours a change such as "+1.25%" or "-0.40%" by its sign.
     */
    public static int colorResByPercent(String percent) {
        try {
            double value = Double.valueOf(percent.replace("%", "").replace("+", "").trim());
            return getColorByCode(value > 0 ? "1" : value < 0 ? "-1" : "0");
        } catch (RuntimeException e) {
            return getColorByCode("0");
        }
    }

    // 日期
    public static String formatDateWithPattern(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static boolean isAfterDate(Date date1, Date date2) {
        return date1.after(date2);
    }

    /**
     * True when the "yyyy-MM-dd" date1 lies after date2; false when either cannot be read.
     */
    public static boolean isDateAfter(String date1, String date2) {
        try {
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            return isAfterDate(parser.parse(date1), parser.parse(date2));
        } catch (ParseException e) {
            return false;
        } catch (NullPointerException e) {
            return false;
        }
    }

    public static boolean isSameDay(String date1, String date2) {
        try {
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            return parser.parse(date1).equals(parser.parse(date2));
        } catch (ParseException e) {
            return date1.equals(date2);
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * True when a "yyyy-MM-dd[ HH:mm:ss]" time from the server falls on today's date in GMT+8.
     */
    public static boolean isToday(String dateTime) {
        if (dateTime == null || dateTime.length() < 10) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return format.format(new Date()).equals(dateTime.substring(0, 10));
    }

    // 图片
    /**
     * Decodes a drawable resource at the size of its file, without density scaling.
     */
    public static Bitmap decodeRawBitmap(Context context, int resId) {
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (java.io.IOException e) {
                // nothing left to release
            }
        }
    }

    public static Drawable loadBitmapDrawable(Context context, int resId) {
        return new BitmapDrawable(context.getResources(), decodeRawBitmap(context, resId));
    }

    /**
     * A copy scaled to width × height; the bitmap itself when a size is not positive yet.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Draws the view, on white, into a bitmap of its size.
     */
    public static Bitmap getViewBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Gives a list inside a scroll view the full height of its rows.
     */
    public static void fixListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        // Before the first layout the width comes from a fixed layout width, so rows wrap as they will on screen.
        int width = listView.getWidth() > 0 ? listView.getWidth() : Math.max(listView.getLayoutParams().width, 0);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, width > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            if (item.getLayoutParams() == null) {
                item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }

    // 文本
    /**
     * Turns "\\uXXXX" escapes into their characters, e.g. "\\u4e2d" becomes "中".
     */
    public static String decodeUnicode(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '\\' && i + 5 < text.length() && text.charAt(i + 1) == 'u') {
                try {
                    out.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
                    i += 6;
                    continue;
                } catch (NumberFormatException e) {
                    // not an escape; copied as it is
                }
            }
            out.append(c);
            i++;
        }
        return out.toString();
    }
}
