package stubserver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's HTTP server: news channels and articles, per-stock news, announcements
 * and research reports (with paging), click counts and reports, uploads and downloads, and the web pages the
 * app opens.
 */
final class News {
    static final int PAGE = 10;
    private static final SecureRandom RND = new SecureRandom();
    private final StubServer s;
    private final Market m;
    private final Map<String, Object> news;

    News(StubServer s) throws java.io.IOException {
        this.s = s;
        this.m = s.market;
        this.news = Json.map(Json.parse(Files.readString(s.data.resolve("news.json"), StandardCharsets.UTF_8)));
    }

    void register() {
        Map<String, StubServer.Handler> r = s.routes;
        r.put("getNewsType.php", q -> {
            List<Object> arr = new ArrayList<>();
            for (Object c : Json.list(news.get("channels"))) {
                arr.add(Json.obj("name", c.toString()));
            }
            return Json.obj("sign", "1", "arr", arr);
        });
        r.put("news.php", q -> {
            String src = q.get("sourceid");
            // The stock-info news page sends the stock code as the channel.
            boolean stock = m.get(src) != null && src.matches("\\w{6}");
            return newsPage(stock ? null : src, stock ? m.get(src).code : null, q);
        });
        r.put("stocknews.php", q -> newsPage(null, m.get(q.get("stockid")) == null ? "-" : m.get(q.get("stockid")).code, q));
        r.put("AddCountOfNews.php", q -> {
            synchronized (s.store) {
                Map<String, Object> c = s.store.table("clicks");
                Object n = c.get(q.get("newsurl"));
                c.put(q.get("newsurl"), (n instanceof Number ? ((Number) n).longValue() : 0L) + 1);
                s.store.save();
            }
            return Json.obj("sign", "1");
        });
        r.put("reportnews.php", this::report);
        r.put("announcement.php", q -> docs("announcements", q));
        r.put("getResearchReport.php", q -> docs("reports", q));
        r.put("getResearchReportDetail.php", q -> {
            Map<String, Object> rep = find("reports", q.get("id"));
            if (rep == null) {
                return Json.obj("sign", "0", "content", "", "pdf", "");
            }
            return Json.obj("sign", "1", "content", "<html><head><meta charset=\"utf-8\"></head><body>" + Json.str(rep, "html")
                    + "</body></html>", "pdf", Boolean.TRUE.equals(rep.get("pdf")) ? StubServer.FILES + "pdf/" + Json.str(rep, "id") + ".pdf" : "");
        });
        r.put("addunavailable.php", q -> {
            synchronized (s.store) {
                List<Object> l = Json.list(s.store.st.get("unavailable"));
                if (!q.get("newsurl").isEmpty() && !l.contains(q.get("newsurl"))) {
                    l.add(q.get("newsurl"));
                }
                s.store.save();
            }
            return Json.obj("sign", "1");
        });
        r.put("shareimageupload_android.php", this::shareUpload);
        r.put("shareimage.php", q -> {
            String f = q.get("file_name");
            if (!f.matches("s_\\d{8}_[0-9a-f]+\\.jpg") || !Files.exists(s.store.dir.resolve("files/share/" + f))) {
                return StubServer.Raw.notFound();
            }
            return StubServer.Raw.html(StubServer.page("买卖时机", "<img style=\"max-width:100%\" src=\"" + StubServer.FILES + "share/" + f + "\">"));
        });
        r.put("files/", this::file);
        r.put("NewsWeb/newsweb_test.php", this::article);
        // Each article's original page at its url (the source's site): its title and text.
        for (Object o : Json.list(news.get("articles"))) {
            Map<String, Object> a = Json.map(o);
            r.put(StubServer.route(java.net.URI.create(Json.str(a, "url")).getPath()),
                    q -> StubServer.Raw.html(StubServer.page(Json.str(a, "title"), Json.str(a, "html"))));
        }
        r.put("F10/F10.html", this::f10);
        r.put("password.php", this::password);
        r.put("openAccount.php", q -> StubServer.Raw.html(StubServer.page("在线开户", "<p>" + StubServer.esc(Json.str(s.info(), "accountText"))
                + "</p><p>开户服务由合作券商提供，请在券商官方渠道完成开户。</p>" + who(q))));
        r.put("leverage.php", q -> StubServer.Raw.html(StubServer.page("杠杆", "<p>" + StubServer.esc(Json.str(s.info(), "leverText"))
                + "</p><p>杠杆服务由合作方提供，投资有风险。</p>" + who(q))));
        r.put("instructions/main.html", q -> StubServer.Raw.html(StubServer.page("使用说明",
                "<ol><li>自选股：搜索并添加股票，行情在交易时间自动刷新。</li><li>实时选股：热门、实时推荐与实战榜。</li>"
                        + "<li>黑马会：今日买入、卖出与持仓。</li><li>龙虎榜：每日营业部与机构席位。</li>"
                        + "<li>个股详情：分时、K线、F10、公告与研报。</li></ol>")));
        for (String pay : new String[]{"zhifubao.php", "wechat.php", "circle.php"}) {
            r.put(pay, q -> StubServer.Raw.html(StubServer.page("购买", "<p>网页支付暂未开通，请在应用内购买。</p>" + who(q))));
        }
        r.put("taobao.php", q -> StubServer.Raw.html(StubServer.page(Json.str(s.info(), "taobao_title_text"),
                "<p>店铺正在装修中，暂不接受订单。</p>")));
        r.put("Announcement/notice.html", q -> {
            StringBuilder sb = new StringBuilder("<ul>");
            List<Map<String, Object>> l = articles(Json.list(news.get("channels")).get(0).toString(), null);
            for (Map<String, Object> a : l.subList(0, Math.min(5, l.size()))) {
                sb.append("<li>").append(Json.str(a, "timestamp")).append(" ").append(StubServer.esc(Json.str(a, "title"))).append("</li>");
            }
            return StubServer.Raw.html(StubServer.page("公告", sb + "</ul>"));
        });
        r.put("xiaomi.html", q -> StubServer.Raw.html(StubServer.page("小米手机用户须知",
                "<p>请在 设置 → 应用设置 → 授权管理 中允许本应用自启动，并在通知管理中允许通知，以便及时收到推送。</p>")));
    }

    private static String who(StubServer.Req q) {
        String no = q.get("userNo");
        return no.isEmpty() ? "" : "<p>用户：" + StubServer.esc(no) + "</p>";
    }

    private String stamp(String tn) {
        int sp = tn.indexOf(' ');
        return m.day(tn.substring(0, sp)) + tn.substring(sp);
    }

    /** Articles of a channel or of a stock, newest first (stable for equal times). */
    private List<Map<String, Object>> articles(String channel, String code) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : Json.list(news.get("articles"))) {
            Map<String, Object> a = Json.map(o);
            if (channel != null ? channel.equals(Json.str(a, "channel")) : Json.list(a.get("stocks")).contains(code)) {
                out.add(Json.obj("id", Json.str(a, "id"), "title", Json.str(a, "title"), "url", Json.str(a, "url"),
                        "article", Json.str(a, "article"), "timestamp", stamp(Json.str(a, "time")),
                        "sourcename", Json.str(a, "source"), "thumbnail", Json.str(a, "thumbnail"), "abstracts", Json.str(a, "abstracts")));
            }
        }
        out.sort(Comparator.comparing((Map<String, Object> a) -> Json.str(a, "timestamp")).reversed());
        return out;
    }

    /** The news lists' paging: items older than lasttime plus those at lasttime after the first lastcount of them. */
    static List<Object> page(List<Map<String, Object>> items, String lasttime, String lastcount) {
        List<Object> out = new ArrayList<>();
        boolean first = lasttime.isEmpty() || "-1".equals(lasttime);
        int skip;
        try {
            skip = Integer.parseInt(lastcount);
        } catch (NumberFormatException e) {
            skip = 0;
        }
        for (Map<String, Object> a : items) {
            int c = first ? -1 : Json.str(a, "timestamp").compareTo(lasttime);
            if (c > 0) {
                continue;
            }
            if (c == 0 && skip-- > 0) {
                continue;
            }
            if (out.size() < PAGE) {
                out.add(a);
            }
        }
        return out;
    }

    private Object newsPage(String channel, String code, StubServer.Req q) {
        return Json.obj("sign", "1", "arr", page(articles(channel, code), q.get("lasttime"), q.get("lastcount")));
    }

    private Map<String, Object> find(String kind, String id) {
        for (Object o : Json.list(news.get(kind))) {
            if (Json.str(Json.map(o), "id").equals(id)) {
                return Json.map(o);
            }
        }
        return null;
    }

    private Object docs(String kind, StubServer.Req q) {
        Market.Stock x = m.get(q.get("stockid"));
        List<Map<String, Object>> items = new ArrayList<>();
        for (Object o : Json.list(news.get(kind))) {
            Map<String, Object> d = Json.map(o);
            if (x != null && x.code.equals(Json.str(d, "code"))) {
                Map<String, Object> row = Json.obj("id", Json.str(d, "id"), "timestamp", stamp(Json.str(d, "time")), "title", Json.str(d, "title"));
                if ("announcements".equals(kind)) {
                    row.put("url", StubServer.FILES + "pdf/" + Json.str(d, "id") + ".pdf");
                } else {
                    row.put("sourcename", Json.str(d, "source"));
                }
                items.add(row);
            }
        }
        items.sort(Comparator.comparing((Map<String, Object> a) -> Json.str(a, "timestamp")).reversed());
        return Json.obj("sign", "1", "arr", page(items, q.get("lasttime"), q.get("lastcount")));
    }

    private Object report(StubServer.Req q) {
        String who = q.get("userno");
        if (!Store.given(who) || find("articles", q.get("newsid")) == null || !q.get("reporttype").matches("[0-6]")) {
            return Json.obj("sign", "0", "error", "invalid");
        }
        synchronized (s.store) {
            Map<String, Object> reps = s.store.table("reports");
            String key = who + "|" + q.get("newsid");
            if (reps.containsKey(key)) {
                return Json.obj("sign", "0", "error", "reported");
            }
            reps.put(key, q.get("reporttype"));
            s.store.save();
        }
        return Json.obj("sign", "1");
    }

    private Object shareUpload(StubServer.Req q) throws Exception {
        byte[] img = q.files.get("uploadfile");
        if (img == null) {
            return Json.obj("sign", "0", "picName", "");
        }
        String name = "s_" + Store.todayText().replace("-", "") + "_" + Long.toHexString(RND.nextLong() & Long.MAX_VALUE) + ".jpg";
        Files.write(s.store.dir.resolve("files/share/" + name), img);
        return Json.obj("sign", "1", "picName", name);
    }

    private Object file(StubServer.Req q) throws Exception {
        String f = q.route.substring("files/".length());
        if (f.contains("..")) {
            return StubServer.Raw.notFound();
        }
        if (f.startsWith("head/") || f.startsWith("share/")) {
            return StubServer.file(s.store.dir.resolve("files/" + f), "image/jpeg");
        }
        if (f.startsWith("pdf/") && f.endsWith(".pdf")) {
            String id = f.substring(4, f.length() - 4);
            boolean known = find("announcements", id) != null || find("reports", id) != null;
            return known ? StubServer.file(s.data.resolve("doc.pdf"), "application/pdf") : StubServer.Raw.notFound();
        }
        if ("RecommendStock.apk".equals(f)) {
            return StubServer.file(s.data.resolve(f), "application/vnd.android.package-archive");
        }
        if ("thumb.png".equals(f)) {
            return StubServer.file(s.data.resolve(f), "image/png");
        }
        return StubServer.Raw.notFound();
    }

    private Object article(StubServer.Req q) {
        Map<String, Object> a = find("articles", q.get("nid"));
        if (a == null) {
            return StubServer.Raw.html(StubServer.page("资讯", "<p>文章不存在。</p>"));
        }
        boolean inApp = "yes".equals(q.get("phone"));
        String url = Json.str(a, "url");
        String jsUrl = url.replace("\\", "\\\\").replace("\"", "\\\"");
        String body = "<p style=\"color:#888\">" + StubServer.esc(Json.str(a, "source")) + " " + stamp(Json.str(a, "time")) + "</p>"
                + "<div id=\"content\" style=\"font-size:16px\">" + Json.str(a, "html") + "</div>"
                + (inApp ? "<p><a href=\"javascript:openOriginal()\">查看原文</a></p><p><button onclick=\"share('friends')\">分享到朋友圈</button> "
                + "<button onclick=\"share('single')\">分享给微信好友</button></p>"
                : "<p><a href=\"" + StubServer.esc(url) + "\">查看原文</a></p>")
                + "<script>\nfunction changeTextSizeLevel(n){var s=[14,16,19,22][n];if(s===undefined)s=16;"
                + "document.getElementById('content').style.fontSize=s+'px';}\n"
                + "function bridge(cb){if(window.WebViewJavascriptBridge){cb(window.WebViewJavascriptBridge);}else{"
                + "document.addEventListener('WebViewJavascriptBridgeReady',function(){cb(window.WebViewJavascriptBridge);},false);}}\n"
                + "function share(kind){bridge(function(b){b.callHandler('web_wechat',kind,function(){});});}\n"
                + "function openOriginal(){bridge(function(b){b.callHandler('originalUrlHandle',{\"url\":\"" + jsUrl
                + "\"},function(){});});}\n</script>";
        return StubServer.Raw.html(StubServer.page(Json.str(a, "title"), body));
    }

    private Object f10(StubServer.Req q) {
        Market.Stock x = m.get(q.get("n"));
        if (x == null) {
            return StubServer.Raw.html(StubServer.page("F10", "<p>暂无该股资料。</p>"));
        }
        StringBuilder tags = new StringBuilder();
        for (String t : x.tags) {
            tags.append(tags.length() == 0 ? "" : "、").append(m.tags.get(t));
        }
        StringBuilder divs = new StringBuilder();
        for (Object o : m.dividends(x)) {
            Map<String, Object> d = Json.map(o);
            divs.append("<tr><td>").append(Json.str(d, "date")).append("</td><td>每十股派").append(Json.str(d, "dividend"))
                    .append("元 送").append(Json.str(d, "give")).append("股 转").append(Json.str(d, "transfer")).append("股</td></tr>");
        }
        String body = "<table><tr><th>代码</th><td>" + x.full() + "</td></tr><tr><th>简称</th><td>" + x.name + "</td></tr>"
                + "<tr><th>所属板块</th><td>" + tags + "</td></tr><tr><th>总股本</th><td>" + Market.f2(x.total) + " 亿股</td></tr>"
                + "<tr><th>流通股本</th><td>" + Market.f2(x.flt) + " 亿股</td></tr><tr><th>总市值</th><td>" + Market.f2(Market.cap(x))
                + " 亿元</td></tr><tr><th>流通市值</th><td>" + Market.f2(Market.cirCap(x)) + " 亿元</td></tr><tr><th>市盈率</th><td>"
                + Market.f2(x.pe) + "</td></tr><tr><th>市净率</th><td>" + Market.f2(x.pb) + "</td></tr><tr><th>融资融券</th><td>"
                + (x.rong ? "是" : "否") + "</td></tr></table>" + (divs.length() == 0 ? "" : "<h3>分红送转</h3><table>" + divs + "</table>");
        return StubServer.Raw.html(StubServer.page(x.name + " F10", body));
    }

    private Object password(StubServer.Req q) {
        String form = "<form method=\"post\" action=\"password.php\"><p>用户名 <input name=\"loginName\"></p>"
                + "<p>已绑定的手机号或邮箱 <input name=\"bound\"></p><p>新密码 <input type=\"password\" name=\"newPwd\"></p>"
                + "<p><input type=\"submit\" value=\"重置密码\"></p></form>";
        if (!"POST".equals(q.method)) {
            return StubServer.Raw.html(StubServer.page("找回密码", form));
        }
        String msg;
        synchronized (s.store) {
            String no = s.store.findUser("loginName", q.get("loginName").trim());
            Map<String, Object> u = s.store.user(no);
            String bound = q.get("bound").trim();
            if (u == null || bound.isEmpty() || !(bound.equals(Json.str(u, "phone")) || bound.equals(Json.str(u, "email")))) {
                msg = "用户名与绑定的手机号或邮箱不匹配。";
            } else if (q.get("newPwd").length() < 1) {
                msg = "新密码不能为空。";
            } else {
                String salt = Long.toHexString(RND.nextLong());
                u.put("pwd", salt + ":" + Store.hash(salt, q.get("newPwd")));
                s.store.save();
                return StubServer.Raw.html(StubServer.page("找回密码", "<p>密码已重置，请回到应用登录。</p>"));
            }
        }
        return StubServer.Raw.html(StubServer.page("找回密码", "<p style=\"color:red\">" + msg + "</p>" + form));
    }
}
