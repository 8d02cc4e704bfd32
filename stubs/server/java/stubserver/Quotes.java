package stubserver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.ToDoubleFunction;

/**
 * Part of the stand-in for the app's HTTP server: quotes, intraday lines, K-line history, signals, tags,
 * index headers, the hot and real-time picks and the rank lists, all computed from the market data.
 */
final class Quotes {
    static final String[] RANKS = {"板块", "涨幅榜", "跌幅榜", "5分钟快速涨幅", "量比榜", "换手率榜"};
    private final StubServer s;
    private final Market m;
    private final Map<String, Object> picks;

    Quotes(StubServer s) throws java.io.IOException {
        this.s = s;
        this.m = s.market;
        this.picks = Json.map(Json.parse(Files.readString(s.data.resolve("picks.json"), StandardCharsets.UTF_8)));
    }

    void register() {
        Map<String, StubServer.Handler> r = s.routes;
        r.put("getcurrentdata.php", this::current);
        r.put("getStockDayDate.php", q -> {
            Market.Stock x = m.get(q.get("stock_no"));
            return x == null ? Json.obj("sign", "0") : Json.obj("sign", "1", "stock_content", m.content(x),
                    "stock_date", m.latest(), "exchangeRate", Market.f2(Market.turnover(x, x.volume)));
        });
        r.put("getHistoryDayDatas.php", q -> {
            Market.Stock x = m.get(q.get("stock_no"));
            return x == null ? Json.obj("sign", "0", "content", "", "dividendArr", new ArrayList<>())
                    : Json.obj("sign", "1", "content", m.history(x), "dividendArr", m.dividends(x));
        });
        r.put("getStockSignal.php", q -> {
            Market.Stock x = m.get(q.get("stock_no"));
            return x == null ? Json.obj("sign", "0", "arr", new ArrayList<>()) : Json.obj("sign", "1", "arr", m.dailySignals(x));
        });
        r.put("getStockTag.php", q -> {
            Market.Stock x = m.get(q.get("stock_no"));
            List<Object> arr = new ArrayList<>();
            if (x != null) {
                for (String t : x.tags) {
                    arr.add(Json.obj("id", t, "name", m.tags.get(t)));
                }
            }
            return Json.obj("sign", x == null ? "0" : "1", "arr", arr);
        });
        r.put("getExponentData.php", q -> Json.obj("sign", "1", "ssArr", exponent("1A0001"), "szArr", exponent("399001"),
                "cyArr", exponent("399006")));
        r.put("table.csv", this::periodCsv);
        r.put("recommendStock.php", q -> picks(q, "hot"));
        r.put("nowRecommendStock.php", q -> picks(q, "now"));
        r.put("getRankListData.php", q -> {
            List<Object> groups = new ArrayList<>();
            for (String g : RANKS) {
                List<Object> l = rank(g);
                groups.add(Json.obj("name", g, "ismore", l.size() > 3 ? "1" : "0", "list", new ArrayList<>(l.subList(0, Math.min(3, l.size())))));
            }
            return Json.obj("sign", "1", "arr", groups);
        });
        r.put("getRankDetailData.php", q -> {
            List<Object> l = rank(q.get("name"));
            return Json.obj("sign", l == null ? "0" : "1", "arr", l == null ? new ArrayList<>() : l);
        });
        r.put("getTagStock.php", this::tagStocks);
    }

    private Object current(StubServer.Req q) {
        Market.Stock x = m.get(q.get("stock_no"));
        if (x == null) {
            return Json.obj("sign", "0", "content", null, "arr", new ArrayList<>());
        }
        return Json.obj("sign", "1", "content", m.content(x), "arr", Market.tickRows(x),
                "flowScore", Market.f2(Market.flowScore(x)), "cap", Market.f2(Market.cap(x)),
                "cirCap", Market.f2(Market.cirCap(x)), "pe", Market.f2(x.pe), "pb", Market.f2(x.pb));
    }

    private Map<String, Object> exponent(String code) {
        Market.Stock x = m.get(code);
        return Json.obj("exponent", Market.f2(x.last), "increase", Market.signed(x.last - x.prev),
                "percent", Market.pctText(m.pct(x)), "color", Market.colorName(x.last - x.prev));
    }

    private Object periodCsv(StubServer.Req q) {
        Market.Stock x = m.get(q.get("s"));
        if (x == null || !("w".equals(q.get("g")) || "m".equals(q.get("g")))) {
            return StubServer.Raw.notFound();
        }
        LocalDate from;
        LocalDate to;
        try {
            from = LocalDate.of(Integer.parseInt(q.get("c")), Integer.parseInt(q.get("a")), Integer.parseInt(q.get("b")));
            to = LocalDate.of(Integer.parseInt(q.get("f")), Integer.parseInt(q.get("d")), Integer.parseInt(q.get("e")));
        } catch (RuntimeException e) {
            from = LocalDate.of(1990, 1, 1);
            to = LocalDate.of(2999, 1, 1);
        }
        return new StubServer.Raw(200, "text/csv; charset=utf-8",
                m.periodCsv(x, q.get("g"), from, to).getBytes(StandardCharsets.UTF_8));
    }

    private Object picks(StubServer.Req q, String which) {
        String[] acc = s.store.account(q.get("user_no"), q.get("user_udid"));
        List<Object> arr = new ArrayList<>();
        for (Object o : Json.list(picks.get(which))) {
            Map<String, Object> p = Json.map(o);
            Market.Stock x = m.get(Json.str(p, "code"));
            if (x != null) {
                arr.add(Json.obj("stock_id", x.full(), "stock_name", x.name, "time", Json.str(p, "time"),
                        "margin", x.rong ? "1" : "0", "type", Json.str(p, "type"), "issave", s.inList(acc, x)));
            }
        }
        return Json.obj("sign", arr.isEmpty() ? "0" : "1", "arr", arr);
    }

    private List<Market.Stock> plainStocks() {
        List<Market.Stock> l = new ArrayList<>();
        for (Market.Stock x : m.stocks.values()) {
            if (!x.index) {
                l.add(x);
            }
        }
        return l;
    }

    private Map<String, Object> rankRow(Market.Stock x, String percent, double percentSign) {
        return Json.obj("stock_name", x.name, "stock_no", x.code, "head", "", "price", Market.f2(x.last),
                "percent", percent, "priceColor", Market.colorCode(x.last - x.prev), "percentColor", Market.colorCode(percentSign),
                "type", x.type(), "margin", x.rong ? "1" : "0", "tag_id", "");
    }

    /** The full list of a rank group, or null for an unknown group name. */
    List<Object> rank(String name) {
        List<Object> out = new ArrayList<>();
        List<Market.Stock> l = plainStocks();
        if ("板块".equals(name)) {
            List<Object[]> sectors = new ArrayList<>();
            for (Map.Entry<String, String> t : m.tags.entrySet()) {
                double sum = 0;
                Market.Stock lead = null;
                int n = 0;
                for (Market.Stock x : l) {
                    if (x.tags.contains(t.getKey())) {
                        sum += m.pct(x);
                        n++;
                        if (lead == null || m.pct(x) > m.pct(lead)) {
                            lead = x;
                        }
                    }
                }
                if (n > 0) {
                    sectors.add(new Object[]{t, sum / n, lead});
                }
            }
            sectors.sort(Comparator.comparingDouble(a -> -(double) a[1]));
            for (Object[] sec : sectors) {
                @SuppressWarnings("unchecked")
                Map.Entry<String, String> t = (Map.Entry<String, String>) sec[0];
                Market.Stock lead = (Market.Stock) sec[2];
                double avg = (double) sec[1];
                out.add(Json.obj("stock_name", t.getValue(), "stock_no", t.getKey(), "head", lead.name,
                        "price", Market.f2(lead.last), "percent", Market.pctText(avg),
                        "priceColor", Market.colorCode(lead.last - lead.prev), "percentColor", Market.colorCode(avg),
                        "type", "", "margin", "0", "tag_id", t.getKey()));
            }
            return out;
        }
        ToDoubleFunction<Market.Stock> key;
        switch (name) {
            case "涨幅榜": key = m::pct; break;
            case "跌幅榜": key = x -> -m.pct(x); break;
            case "5分钟快速涨幅": key = m::speed5; break;
            case "量比榜": key = m::volumeRatio; break;
            case "换手率榜": key = x -> Market.turnover(x, x.volume); break;
            default: return null;
        }
        l.sort(Comparator.comparingDouble(key).reversed());
        for (Market.Stock x : l) {
            switch (name) {
                case "5分钟快速涨幅": out.add(rankRow(x, Market.pctText(m.speed5(x) * 100), m.speed5(x))); break;
                case "量比榜": out.add(rankRow(x, Market.f2(m.volumeRatio(x)), m.pct(x))); break;
                case "换手率榜": out.add(rankRow(x, Market.f2(Market.turnover(x, x.volume)) + "%", m.pct(x))); break;
                default: out.add(rankRow(x, Market.pctText(m.pct(x)), m.pct(x)));
            }
        }
        return out;
    }

    private Object tagStocks(StubServer.Req q) {
        String[] acc = s.store.account(q.get("user_no"), q.get("user_udid"));
        List<Object> arr = new ArrayList<>();
        for (Market.Stock x : plainStocks()) {
            if (x.tags.contains(q.get("tag_no"))) {
                arr.add(Json.obj("stock_id", x.full(), "stock_name", x.name, "price", Market.f2(x.last),
                        "close", Market.f2(x.prev), "margin", x.rong ? "1" : "0", "issave", s.inList(acc, x)));
            }
        }
        return Json.obj("sign", m.tags.containsKey(q.get("tag_no")) ? "1" : "0", "arr", arr);
    }
}
