package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the stand-in for the app's HTTP server: the security master, daily bars, dividends and
 * one trading day of minute ticks read from the data directory, and everything computed from them
 * (quotes, order book, intraday lines, K-line history, signals, scores).
 * <p>
 * Dates: the bars and ticks are re-dated so that the ticks always fall on the latest trading day
 * (Mon-Fri, on or before today in GMT+8) and the last bar on the trading day before it.
 */
final class Market {
    static final ZoneId CN = ZoneId.of("GMT+08:00");

    static final class Bar {
        final String origDate;
        String date;
        final double o, h, l, c;
        final long v;

        Bar(String origDate, double o, double h, double l, double c, long v) {
            this.origDate = origDate;
            this.o = o;
            this.h = h;
            this.l = l;
            this.c = c;
            this.v = v;
        }
    }

    static final class Stock {
        String code, suf, name, py;
        boolean rong, index;
        double total, flt, pe, pb;
        List<String> tags = new ArrayList<>();
        final List<Bar> bars = new ArrayList<>();
        final List<double[]> divs = new ArrayList<>(); // {barIndex, dividend, give, transfer}
        String[] time = new String[0];
        double[] price = new double[0];
        long[] vol = new long[0];
        long[] cumV = new long[0];
        double[] cumA = new double[0];
        String[] sig = new String[0];
        double open, high, low, last, prev, amount;
        long volume;

        String full() {
            return code + "." + suf;
        }

        String display() {
            return name + "（" + full() + "）";
        }

        String type() {
            return "SS".equals(suf) ? "1" : "2";
        }
    }

    final Map<String, Stock> stocks = new LinkedHashMap<>();
    final Map<String, String> tags = new LinkedHashMap<>();
    private String latest = "";
    private final List<String> days = new ArrayList<>();

    Market(Path dir) throws IOException {
        for (String[] r : csv(dir.resolve("tags.csv"))) {
            tags.put(r[0], r[1]);
        }
        for (String[] r : csv(dir.resolve("stocks.csv"))) {
            Stock s = new Stock();
            s.code = r[0];
            s.suf = r[1];
            s.name = r[2];
            s.py = r[3];
            s.rong = "1".equals(r[4]);
            s.total = Double.parseDouble(r[5]);
            s.flt = Double.parseDouble(r[6]);
            s.pe = Double.parseDouble(r[7]);
            s.pb = Double.parseDouble(r[8]);
            s.index = !s.code.matches("\\d{6}") || s.code.startsWith("399");
            if (r.length > 9 && !r[9].isEmpty()) {
                s.tags = Arrays.asList(r[9].split(";"));
            }
            stocks.put(s.code, s);
        }
        for (String[] r : csv(dir.resolve("bars.csv"))) {
            Stock s = stocks.get(r[0]);
            s.bars.add(new Bar(r[1], d(r[2]), d(r[3]), d(r[4]), d(r[5]), Long.parseLong(r[6])));
        }
        for (String[] r : csv(dir.resolve("dividends.csv"))) {
            Stock s = stocks.get(r[0]);
            for (int i = 0; i < s.bars.size(); i++) {
                if (s.bars.get(i).origDate.equals(r[1])) {
                    s.divs.add(new double[]{i, d(r[2]), d(r[3]), d(r[4])});
                }
            }
        }
        for (String line : Files.readAllLines(dir.resolve("ticks.txt"), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] kv = line.split("\\|");
            loadTicks(stocks.get(kv[0]), kv[1].split(";"));
        }
        refresh();
    }

    private static double d(String s) {
        return Double.parseDouble(s);
    }

    static List<String[]> csv(Path p) throws IOException {
        List<String[]> out = new ArrayList<>();
        for (String line : Files.readAllLines(p, StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                out.add(line.split(",", -1));
            }
        }
        return out;
    }

    private void loadTicks(Stock s, String[] rows) {
        int n = rows.length;
        s.time = new String[n];
        s.price = new double[n];
        s.vol = new long[n];
        s.cumV = new long[n];
        s.cumA = new double[n];
        s.sig = new String[n];
        long cv = 0;
        double ca = 0;
        for (int i = 0; i < n; i++) {
            String[] f = rows[i].split(" ");
            s.time[i] = f[0];
            s.price[i] = d(f[1]);
            s.vol[i] = Long.parseLong(f[2]);
            cv += s.vol[i];
            ca += s.vol[i] * s.price[i];
            s.cumV[i] = cv;
            s.cumA[i] = ca;
            s.sig[i] = "";
        }
        s.prev = s.bars.get(s.bars.size() - 1).c;
        s.open = s.price[0];
        s.last = s.price[n - 1];
        s.high = Arrays.stream(s.price).max().orElse(0);
        s.low = Arrays.stream(s.price).min().orElse(0);
        s.volume = cv;
        s.amount = ca;
        if (!s.index) {
            computeSignals(s);
        }
    }

    /**
     * Intraday signals: "1" (突) when the price breaks above 2% over the previous close and every
     * earlier price of the day; "2" (仓) when it crosses up through the average-price line after 15
     * minutes below it; "3" (空) when it crosses down through the average line after 15 minutes above
     * it while under the previous close. Each kind at most once per 30 minutes.
     */
    private static void computeSignals(Stock s) {
        int[] lastAt = {-99, -99, -99, -99};
        int below = 0, above = 0;
        double max = s.price[0];
        for (int k = 1; k < s.price.length; k++) {
            double p = s.price[k];
            double avgPrev = s.cumA[k - 1] / s.cumV[k - 1];
            double avg = s.cumA[k] / s.cumV[k];
            String sig = "";
            if (p > s.prev * 1.02 && p > max && k - lastAt[1] >= 30) {
                sig = "1";
            } else if (p > avg && s.price[k - 1] <= avgPrev && below >= 15 && k - lastAt[2] >= 30) {
                sig = "2";
            } else if (p < avg && s.price[k - 1] >= avgPrev && above >= 15 && p < s.prev && k - lastAt[3] >= 30) {
                sig = "3";
            }
            if (!sig.isEmpty()) {
                s.sig[k] = sig;
                lastAt[Integer.parseInt(sig)] = k;
            }
            below = p < avg ? below + 1 : 0;
            above = p > avg ? above + 1 : 0;
            max = Math.max(max, p);
        }
    }

    static LocalDate today() {
        return LocalDate.now(CN);
    }

    static LocalDate latestTradingDay() {
        LocalDate d = today();
        while (d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY) {
            d = d.minusDays(1);
        }
        return d;
    }

    /** Re-dates the bars when the latest trading day has changed. */
    synchronized void refresh() {
        String l = latestTradingDay().toString();
        if (l.equals(latest)) {
            return;
        }
        latest = l;
        days.clear();
        LocalDate d = LocalDate.parse(l);
        while (days.size() < 400) {
            if (d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY) {
                days.add(d.toString());
            }
            d = d.minusDays(1);
        }
        for (Stock s : stocks.values()) {
            int n = s.bars.size();
            for (int i = 0; i < n; i++) {
                s.bars.get(i).date = days.get(n - i);
            }
        }
    }

    /** The date n trading days before the latest trading day (n = 0 is that day). */
    String day(int n) {
        refresh();
        return days.get(Math.max(0, Math.min(n, days.size() - 1)));
    }

    /** Resolves "T-n" day notation of the data files to a date. */
    String day(String tn) {
        return day(Integer.parseInt(tn.substring(2)));
    }

    /** n such that day(n) is the date, or -1. */
    int dayIndex(String date) {
        refresh();
        return days.indexOf(date);
    }

    String latest() {
        refresh();
        return latest;
    }

    /** Finds a stock by 6-character code, suffixed code, or the alternative index codes. */
    Stock get(String code) {
        if (code == null) {
            return null;
        }
        String c = code.trim();
        String suf = "";
        int dot = c.indexOf('.');
        if (dot >= 0) {
            suf = c.substring(dot + 1);
            c = c.substring(0, dot);
        }
        Stock s = stocks.get(c);
        boolean sh = suf.isEmpty() ? s == null : "SS".equals(suf) && (s == null || !"SS".equals(s.suf));
        if (sh && ("000001".equals(c) || "000300".equals(c))) {
            s = stocks.get("000001".equals(c) ? "1A0001" : "1B0300");
        }
        return s;
    }

    // ---- formatting ----

    static String f2(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    static String signed(double v) {
        return (v > 0 ? "+" : "") + f2(v);
    }

    static String pctText(double v) {
        return signed(v) + "%";
    }

    static String colorCode(double v) {
        return v > 0 ? "1" : v < 0 ? "-1" : "0";
    }

    static String colorName(double v) {
        return v > 0 ? "red" : v < 0 ? "green" : "black";
    }

    // ---- computed figures of the latest trading day ----

    double pct(Stock s) {
        return s.prev == 0 ? 0 : (s.last / s.prev - 1) * 100;
    }

    /** Turnover in percent of the float shares. */
    static double turnover(Stock s, long volume) {
        return s.flt == 0 ? 0 : volume / (s.flt * 1e8) * 100;
    }

    /** 量比: today's volume against the average daily volume of the last 5 bars. */
    double volumeRatio(Stock s) {
        int n = s.bars.size();
        double sum = 0;
        for (int i = Math.max(0, n - 5); i < n; i++) {
            sum += s.bars.get(i).v;
        }
        double avg = sum / Math.min(5, n);
        return avg == 0 ? 0 : s.volume / avg;
    }

    /** Change over the last 5 minutes, as a fraction. */
    double speed5(Stock s) {
        int n = s.price.length;
        if (n < 6) {
            return 0;
        }
        return s.price[n - 1] / s.price[n - 6] - 1;
    }

    private double ma(Stock s, int days) {
        int n = s.bars.size();
        double sum = s.last;
        int k = 1;
        for (int i = n - 1; i >= 0 && k < days; i--, k++) {
            sum += s.bars.get(i).c;
        }
        return sum / k;
    }

    /** Signal score -50..50: the distance of the price from its 10-day average, scaled. */
    double score(Stock s) {
        double v = Math.round((s.last / ma(s, 10) - 1) * 500);
        return Math.max(-50, Math.min(50, v));
    }

    /** Share of today's volume traded on rising or flat minutes, 0..1. */
    static double flowScore(Stock s) {
        long up = 0;
        for (int i = 0; i < s.price.length; i++) {
            if (i == 0 ? s.price[0] >= s.prev : s.price[i] >= s.price[i - 1]) {
                up += s.vol[i];
            }
        }
        return s.volume == 0 ? 0 : (double) up / s.volume;
    }

    /** Total and float market capitalisation in 亿元. */
    static double cap(Stock s) {
        return s.total * s.last;
    }

    static double cirCap(Stock s) {
        return s.flt * s.last;
    }

    /** Price at HH:mm of the day n trading days back (ticks for n = 0, the close otherwise). */
    double priceAt(Stock s, int n, String hhmm) {
        if (n <= 0) {
            double p = s.price[0];
            for (int i = 0; i < s.time.length && s.time[i].compareTo(hhmm) <= 0; i++) {
                p = s.price[i];
            }
            return p;
        }
        int i = s.bars.size() - n;
        return i >= 0 ? s.bars.get(i).c : s.prev;
    }

    /** The bar of a date: {open, high, low, close, previous close, volume}, or null. */
    double[] dayBar(Stock s, String date) {
        int n = dayIndex(date);
        if (n == 0) {
            return new double[]{s.open, s.high, s.low, s.last, s.prev, s.volume};
        }
        int i = s.bars.size() - n;
        if (n < 0 || i < 0) {
            return null;
        }
        Bar b = s.bars.get(i);
        double prev = i > 0 ? s.bars.get(i - 1).c : b.o;
        return new double[]{b.o, b.h, b.l, b.c, prev, b.v};
    }

    /** The 32-field quote line of the latest day. */
    String content(Stock s) {
        List<String> f = new ArrayList<>();
        f.add(s.name);
        f.add(f2(s.open));
        f.add(f2(s.prev));
        f.add(f2(s.last));
        f.add(f2(s.high));
        f.add(f2(s.low));
        double bid = s.index ? 0 : s.last;
        double ask = s.index ? 0 : s.last + 0.01;
        f.add(f2(bid));
        f.add(f2(ask));
        f.add(String.valueOf(s.volume));
        f.add(f2(s.amount));
        for (int side = 0; side < 2; side++) {
            for (int i = 0; i < 5; i++) {
                long v = s.index ? 0 : (Math.abs((s.code.hashCode() * 31 + i * 7 + side * 13) % 900) + 100) * 100L;
                double p = s.index ? 0 : side == 0 ? s.last - 0.01 * i : s.last + 0.01 * (i + 1);
                f.add(String.valueOf(v));
                f.add(f2(p));
            }
        }
        f.add(latest());
        f.add(s.time.length == 0 ? "15:00:00" : s.time[s.time.length - 1] + ":00");
        return String.join(",", f);
    }

    /** Tick rows: price, cumulative amount, cumulative volume, HH:mm:ss, signal. */
    static List<Object> tickRows(Stock s) {
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < s.price.length; i++) {
            rows.add(Arrays.asList(f2(s.price[i]), f2(s.cumA[i]), String.valueOf(s.cumV[i]), s.time[i] + ":00", s.sig[i]));
        }
        return rows;
    }

    /** Daily history CSV (before the latest day), newest first; the 7th column is turnover %. */
    String history(Stock s) {
        refresh();
        StringBuilder sb = new StringBuilder("Date,Open,High,Low,Close,Volume,Adj Close\n");
        for (int i = s.bars.size() - 1; i >= 0; i--) {
            Bar b = s.bars.get(i);
            sb.append(b.date).append(',').append(f2(b.o)).append(',').append(f2(b.h)).append(',').append(f2(b.l))
                    .append(',').append(f2(b.c)).append(',').append(b.v).append(',').append(f2(turnover(s, b.v))).append('\n');
        }
        return sb.toString();
    }

    /** Dividends newest first; amounts per ten shares. */
    List<Object> dividends(Stock s) {
        refresh();
        List<Object> out = new ArrayList<>();
        for (int i = s.divs.size() - 1; i >= 0; i--) {
            double[] v = s.divs.get(i);
            out.add(Json.obj("date", s.bars.get((int) v[0]).date, "dividend", v[1], "give", v[2], "transfer", v[3],
                    "total_give", v[2] + v[3]));
        }
        return out;
    }

    /**
     * Daily signal list for the last 10 trading days, newest first. For a past day "1" (突) means the
     * close broke above the highest high of the 20 days before, "2" (仓) that the close crossed up
     * through the 5-day average; today's kinds come from the intraday signals; "0" means none.
     */
    List<Object> dailySignals(Stock s) {
        List<Object> out = new ArrayList<>();
        List<String> today = new ArrayList<>();
        for (String g : s.sig) {
            if (("1".equals(g) || "2".equals(g)) && !today.contains(g)) {
                today.add(g);
            }
        }
        addSignals(out, day(0).substring(5), today);
        int n = s.bars.size();
        for (int i = n - 1; i >= n - 9 && i >= 1; i--) {
            List<String> kinds = new ArrayList<>();
            Bar b = s.bars.get(i);
            double hh = 0;
            for (int j = Math.max(0, i - 20); j < i; j++) {
                hh = Math.max(hh, s.bars.get(j).h);
            }
            if (i >= 20 && b.c > hh) {
                kinds.add("1");
            }
            if (i >= 5 && b.c > avgClose(s, i) && s.bars.get(i - 1).c <= avgClose(s, i - 1)) {
                kinds.add("2");
            }
            addSignals(out, b.date.substring(5), kinds);
        }
        return out;
    }

    private static double avgClose(Stock s, int i) {
        double sum = 0;
        for (int j = i - 4; j <= i; j++) {
            sum += s.bars.get(j).c;
        }
        return sum / 5;
    }

    private static void addSignals(List<Object> out, String mmdd, List<String> kinds) {
        if (kinds.isEmpty()) {
            out.add(Json.obj("date", mmdd, "type", "0"));
        }
        for (String k : kinds) {
            out.add(Json.obj("date", mmdd, "type", k));
        }
    }

    /** Weekly ("w") or monthly ("m") bars between two dates, newest first, in the history CSV layout. */
    String periodCsv(Stock s, String g, LocalDate from, LocalDate to) {
        refresh();
        List<double[]> rows = new ArrayList<>();
        List<String> dates = new ArrayList<>();
        List<Object[]> all = new ArrayList<>();
        for (Bar b : s.bars) {
            all.add(new Object[]{b.date, new double[]{b.o, b.h, b.l, b.c, b.v}});
        }
        all.add(new Object[]{latest(), new double[]{s.open, s.high, s.low, s.last, s.volume}});
        String key = null;
        for (Object[] r : all) {
            LocalDate d = LocalDate.parse((String) r[0]);
            if (d.isBefore(from) || d.isAfter(to)) {
                continue;
            }
            double[] v = (double[]) r[1];
            String k = "w".equals(g) ? d.get(IsoFields.WEEK_BASED_YEAR) + "-" + d.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)
                    : d.getYear() + "-" + d.getMonthValue();
            if (!k.equals(key)) {
                key = k;
                rows.add(v.clone());
                dates.add((String) r[0]);
            } else {
                double[] a = rows.get(rows.size() - 1);
                a[1] = Math.max(a[1], v[1]);
                a[2] = Math.min(a[2], v[2]);
                a[3] = v[3];
                a[4] += v[4];
                dates.set(dates.size() - 1, (String) r[0]);
            }
        }
        StringBuilder sb = new StringBuilder("Date,Open,High,Low,Close,Volume,Adj Close\n");
        for (int i = rows.size() - 1; i >= 0; i--) {
            double[] a = rows.get(i);
            sb.append(dates.get(i)).append(',').append(f2(a[0])).append(',').append(f2(a[1])).append(',').append(f2(a[2]))
                    .append(',').append(f2(a[3])).append(',').append((long) a[4]).append(',')
                    .append(f2(turnover(s, (long) a[4]))).append('\n');
        }
        return sb.toString();
    }
}
