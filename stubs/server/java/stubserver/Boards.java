package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in for the app's HTTP server: the dark-horse and agent picks, the billboard (龙虎榜) and the
 * leaderboard indices, from the pick and seat data files joined with the computed quotes.
 */
final class Boards {
    /** One billboard seat: a department's buy and sell (万元) on a listed stock for one reason. */
    private static final class Seat {
        String day, code, reason, dept;
        double buy, sell;
    }

    private final StubServer s;
    private final Market m;
    private final Map<String, Object> picks;
    private final List<Seat> seats = new ArrayList<>();
    private final Map<String, String[]> depts = new LinkedHashMap<>();

    Boards(StubServer s) throws java.io.IOException {
        this.s = s;
        this.m = s.market;
        this.picks = Json.map(Json.parse(Files.readString(s.data.resolve("picks.json"), StandardCharsets.UTF_8)));
        for (String[] r : Market.csv(s.data.resolve("departments.csv"))) {
            depts.put(r[0], new String[]{r[1], r[2]});
        }
        for (String[] r : Market.csv(s.data.resolve("billboard.csv"))) {
            Seat x = new Seat();
            x.day = r[0];
            x.code = r[1];
            x.reason = r[2];
            x.dept = r[3];
            x.buy = Double.parseDouble(r[4]);
            x.sell = Double.parseDouble(r[5]);
            seats.add(x);
        }
    }

    void register() {
        Map<String, StubServer.Handler> r = s.routes;
        r.put("getDarkHorse.php", this::darkHorse);
        r.put("getTeacherData.php", this::teacher);
        r.put("getTeacherRecommend.php", this::teacherPage);
        r.put("getTime.php", q -> {
            List<Object> dates = new ArrayList<>();
            for (Seat x : seats) {
                if (!dates.contains(m.day(x.day))) {
                    dates.add(m.day(x.day));
                }
            }
            dates.sort(Comparator.comparing(Object::toString).reversed());
            return Json.obj("error_code", "0", "error_msg", dates);
        });
        r.put("getAllData.php", q -> overview(q.get("currentDate")));
        r.put("getStock.php", q -> stockRank(q.get("currentDate")));
        r.put("getDepartment.php", q -> departmentRank(q.get("currentDate")));
        r.put("getInstitution.php", q -> institutionRank(q.get("currentDate")));
        r.put("getDepartmentDetail.php", this::departmentDetail);
        r.put("getInstitutionDetail.php", this::stockDetail);
        r.put("getFYLeaderBoard.php", q -> leaderBoard());
        r.put("getFYLIndexDescribe.php", this::indexDescribe);
        r.put("getFYLIndexChartData.php", this::indexChart);
        r.put("getFYLIndexTransactions.php", this::indexTransactions);
        r.put("getFYLIndexBuyMaxVoluse.php", this::indexQuota);
        r.put("getMyIndex.php", this::myIndex);
    }

    static String num(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private int dayN(String tn) {
        return Integer.parseInt(tn.substring(2));
    }

    // ---- dark horse ----

    private Object darkHorse(StubServer.Req q) {
        String[] acc = s.store.account(q.get("user_no"), q.get("user_udid"));
        boolean member = s.holds(acc, "apns");
        Map<String, Object> dh = Json.map(picks.get("darkhorse"));
        List<Object> buy = new ArrayList<>();
        List<Object> sell = new ArrayList<>();
        List<Object> hold = new ArrayList<>();
        double[] rates = new double[3];
        int[] windows = {5, 21, 63};
        Set<String> masked = new HashSet<>();
        for (Object o : Json.list(dh.get("trades"))) {
            Map<String, Object> t = Json.map(o);
            Market.Stock x = m.get(Json.str(t, "code"));
            int bd = dayN(Json.str(t, "buyDay"));
            double bp = m.priceAt(x, bd, Json.str(t, "buyTime"));
            boolean sold = !Json.str(t, "sellDay").isEmpty();
            int sd = sold ? dayN(Json.str(t, "sellDay")) : -1;
            double sp = sold ? m.priceAt(x, sd, Json.str(t, "sellTime")) : x.last;
            double pct = (sp / bp - 1) * 100;
            if (sold) {
                for (int i = 0; i < 3; i++) {
                    if (sd < windows[i]) {
                        rates[i] += pct;
                    }
                }
            }
            boolean mask = !member && Boolean.TRUE.equals(t.get("starred"));
            if (mask) {
                masked.add(x.code);
            }
            Map<String, Object> row = Json.obj("stock_name", mask ? "黑马会专享" : x.name, "stock_id", mask ? "******" : x.full(),
                    "positionPrice", mask ? "--" : Market.f2(bp), "percent", mask ? "--" : Market.pctText(pct),
                    "margin", !mask && x.rong ? "1" : "0", "colorPrice", mask ? "black" : Market.colorName(bp - m.priceAt(x, bd + 1, "")),
                    "colorPercent", mask ? "black" : Market.colorName(pct));
            if (sold && sd == 0) {
                row.put("closePrice", mask ? "--" : Market.f2(sp));
                row.put("closeTime", Json.str(t, "sellTime"));
                sell.add(row);
            } else if (!sold && bd == 0) {
                row.put("time", Json.str(t, "buyTime"));
                row.put("buyMinType", Json.str(t, "buyMinType"));
                row.put("colorbutMinType", "");
                buy.add(row);
            } else if (!sold) {
                row.put("time", Json.str(t, "buyTime"));
                row.put("date", m.day(bd));
                hold.add(row);
            }
        }
        List<Object> rise = new ArrayList<>();
        for (Object o : Json.list(dh.get("rise"))) {
            Map<String, Object> t = Json.map(o);
            Market.Stock x = m.get(Json.str(t, "code"));
            double p = m.priceAt(x, 0, Json.str(t, "time"));
            // a stock the lists above mask for non-members is masked here too, or the rise list would name it
            boolean mask = !member && masked.contains(x.code);
            rise.add(Json.obj("stock_name", mask ? "黑马会专享" : x.name, "stock_id", mask ? "******" : x.full(),
                    "cur_price", mask ? "--" : Market.f2(p), "time", Json.str(t, "time"),
                    "percent", mask ? "--" : Market.pctText((p / x.prev - 1) * 100), "margin", !mask && x.rong ? "1" : "0"));
        }
        return Json.obj("sign", "1", "weekRate", Market.f2(rates[0]), "monthRate", Market.f2(rates[1]),
                "seasonRate", Market.f2(rates[2]), "buyArr", StubServer.list(Json.obj("name", "今日买入", "arr", buy)),
                "sellArr", StubServer.list(Json.obj("name", "今日卖出", "arr", sell)),
                "holdArr", StubServer.list(Json.obj("name", "持仓", "arr", hold)), "riseArr", rise);
    }

    // ---- agent picks ----

    private Object teacher(StubServer.Req q) {
        List<Object> arr = new ArrayList<>();
        for (Object o : Json.list(picks.get("teacher"))) {
            Map<String, Object> t = Json.map(o);
            Market.Stock x = m.get(Json.str(t, "code"));
            arr.add(Json.obj("rid", Json.str(t, "rid"), "stock_no", x.code, "stock_name", x.name, "type", x.type(),
                    "margin", x.rong ? "1" : "0", "description", Json.str(t, "description"),
                    "datetime", m.day(Json.str(t, "day")) + " " + Json.str(t, "time")));
        }
        return Json.obj("sign", "1", "arr", arr);
    }

    private Object teacherPage(StubServer.Req q) {
        for (Object o : Json.list(picks.get("teacher"))) {
            Map<String, Object> t = Json.map(o);
            if (Json.str(t, "rid").equals(q.get("rid"))) {
                Market.Stock x = m.get(Json.str(t, "code"));
                return StubServer.Raw.html(StubServer.page(x.name + "（" + x.full() + "）",
                        "<p><b>" + StubServer.esc(Json.str(t, "description")) + "</b></p>" + Json.str(t, "html")
                                + "<p>发布时间：" + m.day(Json.str(t, "day")) + " " + Json.str(t, "time") + "</p><p>现价 "
                                + Market.f2(x.last) + "（" + Market.pctText(m.pct(x)) + "）</p>"));
            }
        }
        return StubServer.Raw.html(StubServer.page("老师推荐", "<p>该推荐不存在。</p>"));
    }

    // ---- billboard ----

    private List<Seat> seatsOn(String date) {
        List<Seat> out = new ArrayList<>();
        for (Seat x : seats) {
            if (m.day(x.day).equals(date)) {
                out.add(x);
            }
        }
        return out;
    }

    /** Seats of a day summed per stock and department (over reasons): stock → dept → {buy, sell}. */
    private Map<String, Map<String, double[]>> byStock(String date) {
        Map<String, Map<String, double[]>> out = new LinkedHashMap<>();
        for (Seat x : seatsOn(date)) {
            double[] a = out.computeIfAbsent(x.code, k -> new LinkedHashMap<>()).computeIfAbsent(x.dept, k -> new double[2]);
            a[0] += x.buy;
            a[1] += x.sell;
        }
        return out;
    }

    private String name(String code) {
        Market.Stock x = m.get(code);
        return x == null ? code : x.name;
    }

    private double change(String code, String date) {
        double[] b = m.dayBar(m.get(code), date);
        return b == null || b[4] == 0 ? 0 : (b[3] / b[4] - 1) * 100;
    }

    private static boolean inst(String dept) {
        return dept.startsWith("JG");
    }

    private static Map<String, Object> set(List<Object> rows) {
        return Json.obj("error_code", "0", "error_msg", rows);
    }

    private Object overview(String date) {
        Map<String, Map<String, double[]>> bs = byStock(date);
        List<Object> concern = new ArrayList<>();
        List<Object> tdata = new ArrayList<>();
        List<Object> coop = new ArrayList<>();
        for (Map.Entry<String, Map<String, double[]>> e : bs.entrySet()) {
            String code = e.getKey();
            long n = e.getValue().keySet().stream().filter(Boards::inst).count();
            if (n > 0) {
                concern.add(Json.obj("stock_code", code, "stock_name", name(code), "counts", String.valueOf(n)));
            }
            List<String> dc = new ArrayList<>(), dn = new ArrayList<>(), ba = new ArrayList<>(), sa = new ArrayList<>();
            for (Map.Entry<String, double[]> d : e.getValue().entrySet()) {
                double[] a = d.getValue();
                if (a[0] > 0 && a[1] > 0) {
                    tdata.add(Json.obj("department_code", d.getKey(), "department_name", depts.get(d.getKey())[0],
                            "stock_code", code, "stock_name", name(code), "buying_amount", num(a[0]), "selling_amount", num(a[1])));
                }
                if (!inst(d.getKey()) && a[0] > a[1]) {
                    dc.add(d.getKey());
                    dn.add(depts.get(d.getKey())[0]);
                    ba.add(num(a[0]));
                    sa.add(num(a[1]));
                }
            }
            if (dc.size() >= 2) {
                coop.add(Json.obj("stock_code", code, "stock_name", name(code), "chgradio", Market.f2(change(code, date)),
                        "city", depts.get(dc.get(0))[1], "department_codes", String.join(",", dc),
                        "department_names", String.join(",", dn), "buying_amounts", String.join(",", ba),
                        "selling_amounts", String.join(",", sa)));
            }
        }
        concern.sort(Comparator.comparing(o -> -Long.parseLong(Json.str(Json.map(o), "counts"))));
        // 异动营业部: non-institution departments trading 3000万 or more in the day.
        Map<String, List<String>> perDept = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, double[]>> e : bs.entrySet()) {
            for (Map.Entry<String, double[]> d : e.getValue().entrySet()) {
                perDept.computeIfAbsent(d.getKey(), k -> new ArrayList<>()).add(e.getKey());
            }
        }
        List<Object> unusual = new ArrayList<>();
        for (Map.Entry<String, List<String>> d : perDept.entrySet()) {
            double total = 0;
            for (String code : d.getValue()) {
                double[] a = bs.get(code).get(d.getKey());
                total += a[0] + a[1];
            }
            if (inst(d.getKey()) || total < 3000) {
                continue;
            }
            List<List<String>> cols = new ArrayList<>();
            for (int i = 0; i < 10; i++) {
                cols.add(new ArrayList<>());
            }
            // The app draws a two-stock card as a bought stock over a sold one: bought stocks come first.
            List<String> codes = new ArrayList<>(d.getValue());
            codes.sort(Comparator.comparingInt(code -> bs.get(code).get(d.getKey())[0] >= bs.get(code).get(d.getKey())[1] ? 0 : 1));
            for (String code : codes) {
                double[] a = bs.get(code).get(d.getKey());
                double[] b = m.dayBar(m.get(code), date);
                String[] v = {code, name(code), num(a[0]), num(a[1]), a[0] >= a[1] ? "0" : "1", Market.f2(b[0]),
                        Market.f2(b[3]), Market.f2(b[1]), Market.f2(b[2]), Market.f2(change(code, date))};
                for (int i = 0; i < 10; i++) {
                    cols.get(i).add(v[i]);
                }
            }
            String[] keys = {"stock_code", "stock_name", "buying_amount", "selling_amount", "sale_type", "open", "close", "high",
                    "low", "chgradio"};
            Map<String, Object> row = Json.obj("department_code", d.getKey(), "department_name", depts.get(d.getKey())[0]);
            for (int i = 0; i < 10; i++) {
                row.put(keys[i], String.join(",", cols.get(i)));
            }
            unusual.add(row);
        }
        return Json.obj("error_code", "0", "concernData", set(concern), "TData", set(tdata), "unusualData", set(unusual),
                "cooperationData", set(coop));
    }

    private static List<Object> sorted(List<Map<String, Object>> rows, String key) {
        List<Object> out = new ArrayList<>(rows);
        out.sort(Comparator.comparingDouble(o -> -Double.parseDouble(Json.str(Json.map(o), key))));
        return out;
    }

    private Object stockRank(String date) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<String, Map<String, double[]>> e : byStock(date).entrySet()) {
            double net = 0;
            for (double[] a : e.getValue().values()) {
                net += a[0] - a[1];
            }
            rows.add(Json.obj("stock_code", e.getKey(), "stock_name", name(e.getKey()), "counts", String.valueOf(e.getValue().size()),
                    "chgradio", Market.f2(change(e.getKey(), date)), "purchase_amount", String.valueOf(Math.round(net * 10000)),
                    "department_codes", String.join(",", e.getValue().keySet())));
        }
        return Json.obj("error_code", "0", "cognateData", set(sorted(rows, "counts")),
                "buyingData", set(sorted(rows, "purchase_amount")), "chgradioData", set(sorted(rows, "chgradio")));
    }

    private Object departmentRank(String date) {
        Map<String, Object[]> per = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, double[]>> e : byStock(date).entrySet()) {
            for (Map.Entry<String, double[]> d : e.getValue().entrySet()) {
                Object[] a = per.computeIfAbsent(d.getKey(), k -> new Object[]{new double[2], new ArrayList<String>()});
                ((double[]) a[0])[0] += d.getValue()[0];
                ((double[]) a[0])[1] += d.getValue()[1];
                @SuppressWarnings("unchecked")
                List<String> codes = (List<String>) a[1];
                codes.add(e.getKey());
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<String, Object[]> d : per.entrySet()) {
            double[] a = (double[]) d.getValue()[0];
            @SuppressWarnings("unchecked")
            List<String> codes = (List<String>) d.getValue()[1];
            rows.add(Json.obj("department_code", d.getKey(), "department_name", depts.get(d.getKey())[0],
                    "counts", String.valueOf(codes.size()), "buying_amount", num(a[0]), "selling_amount", num(a[1]),
                    "stock_codes", String.join(",", codes)));
        }
        return Json.obj("error_code", "0", "cognateData", set(sorted(rows, "counts")), "buyingData", set(sorted(rows, "buying_amount")));
    }

    private Object institutionRank(String date) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<String, Map<String, double[]>> e : byStock(date).entrySet()) {
            List<String> ids = new ArrayList<>();
            double net = 0;
            for (Map.Entry<String, double[]> d : e.getValue().entrySet()) {
                if (inst(d.getKey())) {
                    ids.add(d.getKey());
                    net += d.getValue()[0] - d.getValue()[1];
                }
            }
            if (!ids.isEmpty()) {
                rows.add(Json.obj("stock_code", e.getKey(), "stock_name", name(e.getKey()), "counts", String.valueOf(ids.size()),
                        "chgradio", Market.f2(change(e.getKey(), date)), "purchase_amount", String.valueOf(Math.round(net * 10000)),
                        "parent_ids", String.join(",", ids)));
            }
        }
        return Json.obj("error_code", "0", "cognateData", set(sorted(rows, "counts")),
                "buyingData", set(sorted(rows, "purchase_amount")));
    }

    private List<Object> deptRows(String dept, String date) {
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, Map<String, double[]>> e : byStock(date).entrySet()) {
            double[] a = e.getValue().get(dept);
            if (a != null) {
                double net = a[0] - a[1];
                out.add(Json.obj("stock_code", e.getKey(), "stock_name", name(e.getKey()), "buying_amount", net >= 0 ? num(net) : "0",
                        "selling_amount", net < 0 ? num(-net) : "0", "chgradio", Market.f2(change(e.getKey(), date)),
                        "create_time", date));
            }
        }
        return out;
    }

    private Object departmentDetail(StubServer.Req q) {
        String dept = q.get("department_code");
        String date = q.get("date");
        if (!depts.containsKey(dept)) {
            return Json.obj("error_code", "1", "current_data", new ArrayList<>(), "month_data", new ArrayList<>());
        }
        List<Object> month = new ArrayList<>();
        LocalDate end;
        try {
            end = LocalDate.parse(date);
        } catch (RuntimeException e) {
            end = LocalDate.parse(m.latest());
        }
        for (LocalDate d = end; d.isAfter(end.minusDays(30)); d = d.minusDays(1)) {
            month.addAll(deptRows(dept, d.toString()));
        }
        return Json.obj("error_code", "0", "current_data", deptRows(dept, date), "month_data", month);
    }

    private Object stockDetail(StubServer.Req q) {
        String date = q.get("date");
        Market.Stock x = m.get(q.get("stock_code"));
        Map<String, List<Seat>> reasons = new LinkedHashMap<>();
        for (Seat seat : seatsOn(date)) {
            if (x != null && seat.code.equals(x.code)) {
                reasons.computeIfAbsent(seat.reason, k -> new ArrayList<>()).add(seat);
            }
        }
        List<Object> data = new ArrayList<>();
        for (Map.Entry<String, List<Seat>> e : reasons.entrySet()) {
            double[] b = m.dayBar(x, date);
            double net = 0;
            List<String> dc = new ArrayList<>(), dn = new ArrayList<>(), st = new ArrayList<>(), ba = new ArrayList<>(), sa = new ArrayList<>();
            for (Seat seat : e.getValue()) {
                net += seat.buy - seat.sell;
                dc.add(seat.dept);
                dn.add(depts.get(seat.dept)[0]);
                st.add(seat.buy >= seat.sell ? "1" : "0");
                ba.add(num(seat.buy));
                sa.add(num(seat.sell));
            }
            data.add(Json.obj("stock_code", x.code, "reason", e.getKey(), "close_price", Market.f2(b[3]),
                    "chgradio", Market.f2(change(x.code, date)), "turnover_rate", Market.f2(Market.turnover(x, (long) b[5])),
                    "market_equity", String.valueOf(Math.round(x.flt * 1e8 * b[3])),
                    "purchase_amount", String.valueOf(Math.round(net * 10000)), "department_code", String.join(",", dc),
                    "department_name", String.join(",", dn), "sale_type", String.join(",", st),
                    "buying_amount", String.join(",", ba), "selling_amount", String.join(",", sa)));
        }
        return Json.obj("error_code", data.isEmpty() ? "1" : "0", "data", data);
    }

    // ---- leaderboard ----

    private List<Map<String, Object>> indices() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : Json.list(picks.get("leaderboard"))) {
            out.add(Json.map(o));
        }
        return out;
    }

    private Map<String, Object> index(String no) {
        for (Map<String, Object> i : indices()) {
            if (Json.str(i, "index_id").equals(no)) {
                return i;
            }
        }
        return null;
    }

    private static double[] earnings(Map<String, Object> idx) {
        List<Object> l = Json.list(idx.get("earnings"));
        double[] e = new double[l.size()];
        for (int i = 0; i < e.length; i++) {
            e[i] = ((Number) l.get(i)).doubleValue();
        }
        return e;
    }

    /** Sum of the daily earnings of the last n trading days. */
    private static double recent(Map<String, Object> idx, int n) {
        double[] e = earnings(idx);
        double sum = 0;
        for (int i = Math.max(0, e.length - n); i < e.length; i++) {
            sum += e[i];
        }
        return sum;
    }

    private Object leaderBoard() {
        Map<String, Object> out = Json.obj("sign", "1");
        String[] keys = {"d30Arr", "d60Arr", "d180Arr"};
        int[] days = {30, 60, 180};
        for (int k = 0; k < 3; k++) {
            List<Map<String, Object>> l = new ArrayList<>(indices());
            int n = days[k];
            l.sort(Comparator.comparingDouble(i -> -recent(i, n)));
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> i : l) {
                rows.add(Json.obj("index_id", Json.str(i, "index_id"), "index_name", Json.str(i, "name"),
                        "owner_name", Json.str(i, "owner"), "owner_image_url", Json.str(i, "owner_image"),
                        "percent", Market.f2(recent(i, n)) + "%"));
            }
            out.put(keys[k], rows);
        }
        return out;
    }

    private static double maxWindow(double[] e, int w) {
        double best = Double.NEGATIVE_INFINITY;
        for (int i = 0; i + Math.min(w, e.length) <= e.length; i++) {
            double sum = 0;
            for (int j = i; j < i + Math.min(w, e.length); j++) {
                sum += e[j];
            }
            best = Math.max(best, sum);
        }
        return e.length == 0 ? 0 : best;
    }

    private int subscribers(String no) {
        int n = 0;
        for (Map<String, Object> p : s.store.purchases()) {
            if ("index".equals(Json.str(p, "product")) && no.equals(Json.str(p, "index_no")) && Store.active(p)) {
                n++;
            }
        }
        return n;
    }

    private Object indexDescribe(StubServer.Req q) {
        Map<String, Object> i = index(q.get("index_no"));
        if (i == null) {
            return Json.obj("sign", "0");
        }
        double[] e = earnings(i);
        int wins = 0;
        double max = e.length == 0 ? 0 : Double.NEGATIVE_INFINITY;
        for (double v : e) {
            wins += v > 0 ? 1 : 0;
            max = Math.max(max, v);
        }
        double total = recent(i, Integer.MAX_VALUE);
        int beaten = 0;
        List<Map<String, Object>> all = indices();
        for (Map<String, Object> o : all) {
            if (o != i && recent(o, Integer.MAX_VALUE) < total) {
                beaten++;
            }
        }
        // Bare numbers: the app adds the "%" itself.
        return Json.obj("sign", "1", "index_profit", Market.f2(e.length == 0 ? 0 : wins * 100.0 / e.length),
                "index_day_profit", Market.f2(max), "index_month_profit", Market.f2(maxWindow(e, 21)),
                "index_quarter_profit", Market.f2(maxWindow(e, 63)),
                "index_overall_profit", Market.f2(all.size() > 1 ? beaten * 100.0 / (all.size() - 1) : 0),
                "index_order_quantity", String.valueOf(subscribers(Json.str(i, "index_id"))),
                "index_volatility", Json.str(i, "volatility"), "index_creat_date", m.day(Json.str(i, "created")),
                "index_des", Json.str(i, "des"));
    }

    private Object indexChart(StubServer.Req q) {
        Map<String, Object> i = index(q.get("index_no"));
        List<Object> rows = new ArrayList<>();
        if (i != null) {
            double[] e = earnings(i);
            for (int k = 0; k < e.length; k++) {
                rows.add(Json.obj("date", m.day(e.length - 1 - k), "earning", Market.f2(e[k])));
            }
        }
        return Json.obj("sign", i == null ? "0" : "1", "index_linechart", rows);
    }

    private List<Object> trades(Map<String, Object> i, String key) {
        List<Object> rows = new ArrayList<>();
        for (Object o : Json.list(i.get(key))) {
            Map<String, Object> t = Json.map(o);
            Market.Stock x = m.get(Json.str(t, "code"));
            rows.add(Json.obj("dateTime", m.day(Json.str(t, "day")) + " " + Json.str(t, "time"), "trading_type", Json.str(t, "type"),
                    "stock_no", x.full(), "stock_name", x.name, "trading_volume", Json.str(t, "volume"), "margin", x.rong ? "1" : "0"));
        }
        return rows;
    }

    private Object indexTransactions(StubServer.Req q) {
        Map<String, Object> i = index(q.get("index_no"));
        if (i == null) {
            return Json.obj("sign", "0", "transactionArr", new ArrayList<>(), "holdArr", new ArrayList<>());
        }
        return Json.obj("sign", "1", "transactionArr", trades(i, "trades"), "holdArr", trades(i, "holds"));
    }

    private Object indexQuota(StubServer.Req q) {
        Map<String, Object> i = index(q.get("index_no"));
        String today = Store.todayText();
        if (i == null || !Store.given(q.get("user_no"))) {
            return Json.obj("sign", "0", "nowTime", today, "dueTime", "");
        }
        int sold = 0;
        String due = "";
        for (Map<String, Object> p : s.store.purchases()) {
            if ("index".equals(Json.str(p, "product")) && q.get("index_no").equals(Json.str(p, "index_no"))) {
                if (today.equals(Json.str(p, "start"))) {
                    sold++;
                }
                if (q.get("user_no").equals(Json.str(p, "account")) && Store.active(p) && Json.str(p, "end").compareTo(due) > 0) {
                    due = Json.str(p, "end");
                }
            }
        }
        boolean open = sold < Integer.parseInt(Json.str(i, "quota"));
        return Json.obj("sign", open ? "1" : "0", "nowTime", today, "dueTime", due);
    }

    private Object myIndex(StubServer.Req q) {
        String no = q.get("user_no");
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> p : Store.given(no) ? s.store.purchases() : new ArrayList<Map<String, Object>>()) {
            Map<String, Object> i = index(Json.str(p, "index_no"));
            if ("index".equals(Json.str(p, "product")) && no.equals(Json.str(p, "account")) && Store.active(p) && i != null) {
                rows.add(Json.obj("index_code", Json.str(i, "index_id"), "index_name", Json.str(i, "name"),
                        "owner_name", Json.str(i, "owner"), "owner_image_url", Json.str(i, "owner_image"),
                        "percent", Market.f2(recent(i, Integer.MAX_VALUE)) + "%", "index_over_date", Json.str(p, "end")));
            }
        }
        return Json.obj("sign", "1", "array", rows);
    }
}
