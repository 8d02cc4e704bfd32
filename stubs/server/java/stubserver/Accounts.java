/*
 * Answers the app's account, device, binding and watchlist requests in place of its server.
 * register() maps each PHP path name to a handler that reads the request's form fields and returns
 * a map, list or HTML page for the reply. The handlers share the server's Store, changing its
 * tables (users, devices, purchaseDevices, emailTokens, watchlists) while synchronized on it and
 * then persisting them with save(). The Market supplies the stock rows. Most answers carry a
 * "sign" field, "1" for success and another value for refusal, often with a Chinese message under
 * "result" or "msg".
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's HTTP server: start-up config, devices, accounts, bindings, push settings,
 * purchase devices and watchlists.
 */
final class Accounts {
    private static final SecureRandom RND = new SecureRandom();
    private static final String[] PRODUCTS = {"pro", "apns", "teacher"};
    private final StubServer s;
    private final Store st;
    private final Market m;

    Accounts(StubServer s) {
        this.s = s;
        this.st = s.store;
        this.m = s.market;
    }

    void register() {
        Map<String, StubServer.Handler> r = s.routes;
        r.put("version.php", q -> {
            Map<String, Object> v = Json.map(s.config.get(s.newVersion ? "newVersion" : "version"));
            return Json.obj("sign", "1", "version", Json.str(v, "version"),
                    "versionCode", ((Number) v.get("versionCode")).intValue(), "apkurl", Json.str(v, "apkurl"));
        });
        r.put("info.php", q -> s.info());
        r.put("getOtherBuyWay.php", q -> Json.obj("sign", "1", "arr", s.config.get("otherBuyWay")));
        r.put("adduser.php", this::addUser);
        r.put("getUserNo.php", q -> q.get("uiid").isEmpty() ? Json.obj("sign", "0", "guess_no", "")
                : Json.obj("sign", "1", "guess_no", Json.str(st.device(q.get("uiid")), "guestNo")));
        r.put("uploadApnsSetting.php", this::apnsSetting);
        r.put("getMyDevice.php", this::myDevices);
        r.put("uploadDeviceList.php", this::uploadDevices);
        r.put("login.php", this::login);
        r.put("reg_android.php", this::registerUser);
        r.put("uploadlocalstocklist_reg.php", this::mergeGuestList);
        r.put("uploadHeadImage_android.php", this::headImage);
        r.put("isBindinged.php", this::bindingStatus);
        r.put("bindingPhone.php", this::bindPhone);
        r.put("bindingEmail_v3.5.php", this::bindEmail);
        r.put("confirmEmail.php", this::confirmEmail);
        r.put("updateShareEnergy.php", this::shareEnergy);
        r.put("syncstocklistdata.php", this::syncList);
        r.put("searchstock.php", this::search);
        r.put("searchlist.php", this::searchList);
        r.put("addstocklistdata.php", q -> editList(q, true));
        r.put("deletestocklistdata.php", q -> editList(q, false));
        r.put("checkStock.php", this::checkStock);
        r.put("uploadlocalstocklist.php", this::uploadList);
    }

    // ---- start, devices ----

    private static void deviceInfo(Map<String, Object> d, StubServer.Req q, boolean overwrite) {
        String[][] f = {{"deviceName", "DeviceName"}, {"systemVersion", "SystemVersion"}, {"model", "Model"}, {"bvrs", "bvrs"}};
        for (String[] k : f) {
            if (!q.get(k[1]).isEmpty() && (overwrite || Json.str(d, k[0]).isEmpty())) {
                d.put(k[0], q.get(k[1]));
            }
        }
    }

    private Object addUser(StubServer.Req q) {
        String udid = q.get("uiid");
        if (udid.isEmpty()) {
            return Json.obj("sign", "0", "result", "缺少设备号");
        }
        String[] acc;
        Map<String, Object> d;
        synchronized (st) {
            d = st.device(udid);
            // The positions of the device fields differ between the app's callers; the login values win.
            deviceInfo(d, q, false);
            d.put("deviceToken", q.get("deviceToken"));
            d.put("isAndroid", q.get("isAndroid").isEmpty() ? "1" : q.get("isAndroid"));
            d.put("lastSeen", java.time.LocalDateTime.now(Market.CN).toString());
            String no = q.get("userNo");
            d.put("userNo", st.user(no) != null ? no : "");
            acc = st.account(no, udid);
            st.save();
        }
        Map<String, Object> out = Json.obj("sign", "1", "userNo", Json.str(d, "guestNo"));
        String[] state = {"buystate", "buy_apns_state", "buy_teacher_state"};
        String[] ids = {"transaction_id", "transaction_id_apns", "transaction_id_teacher"};
        for (int i = 0; i < 3; i++) {
            Map<String, Object> p = st.activePurchase(acc[1], PRODUCTS[i]);
            String tx = p == null ? "" : Json.str(p, "transaction_id");
            boolean alive = p != null && st.aliveFor(tx, udid, s.maxAlive());
            out.put(state[i], alive ? "1" : "0");
            out.put(ids[i], tx);
        }
        out.put("apns_switch", Json.str(d, "apns_switch"));
        out.put("darkhorse_switch", Json.str(d, "darkhorse_switch"));
        out.put("stocknotice_switch", Json.str(d, "stocknotice_switch"));
        out.put("latesDate", m.latest());
        return out;
    }

    private Object apnsSetting(StubServer.Req q) {
        String[] acc = st.account(q.get("user_no"), q.get("user_udid"));
        if (acc == null) {
            return Json.obj("sign", "0");
        }
        String udid = !q.get("user_udid").isEmpty() ? q.get("user_udid") : acc[2];
        if (udid.isEmpty()) {
            return Json.obj("sign", "0");
        }
        boolean refuse = "1".equals(q.get("darkhorse_on")) && "1".equals(Json.str(s.info(), "setting_apns_sign"))
                && !s.holds(acc, "apns");
        synchronized (st) {
            Map<String, Object> d = st.device(udid);
            d.put("deviceToken", q.get("deviceToken"));
            d.put("apns_switch", "1".equals(q.get("apns_on")) ? "1" : "0");
            d.put("darkhorse_switch", "1".equals(q.get("darkhorse_on")) && !refuse ? "1" : "0");
            d.put("stocknotice_switch", "1".equals(q.get("stocknotice_on")) ? "1" : "0");
            st.save();
        }
        return refuse ? Json.obj("sign", "0", "msg", "黑马会推送需要先购买黑马会") : Json.obj("sign", "1");
    }

    private Object myDevices(StubServer.Req q) {
        return Json.obj("sign", "1", "proArr", devicesOf(q.get("transaction_id")),
                "apnsArr", devicesOf(q.get("transaction_id_apns")), "teacherArr", devicesOf(q.get("transaction_id_teacher")));
    }

    private List<Object> devicesOf(String tx) {
        List<Object> out = new ArrayList<>();
        if (!Store.given(tx) || !st.knownTransaction(tx)) {
            return out;
        }
        synchronized (st) {
            for (Object o : Json.list(st.table("purchaseDevices").get(tx))) {
                Map<String, Object> pd = Json.map(o);
                String id = Json.str(pd, "device_id");
                Map<String, Object> d = Json.map(st.table("devices").get(id));
                String name = Json.str(d, "deviceName").isEmpty() ? Json.str(d, "model") : Json.str(d, "deviceName");
                out.add(Json.obj("device_id", id, "deviceName", name, "systemVersion", Json.str(d, "systemVersion"),
                        "isAndroid", Json.str(d, "isAndroid").isEmpty() ? "1" : Json.str(d, "isAndroid"),
                        "alive", Json.str(pd, "alive")));
            }
        }
        return out;
    }

    private Object uploadDevices(StubServer.Req q) {
        String[][] pairs = {{q.get("transaction_id"), q.get("deviceArr")}, {q.get("transaction_id_apns"), q.get("deviceApnsArr")},
                {q.get("transaction_id_teacher"), q.get("deviceTeacherArr")}};
        List<Object[]> edits = new ArrayList<>();
        for (String[] p : pairs) {
            if (!Store.given(p[0]) || p[1].isEmpty() || !st.knownTransaction(p[0])) {
                continue;
            }
            List<Object> arr;
            try {
                arr = Json.list(Json.parse(p[1]));
            } catch (RuntimeException e) {
                return Json.obj("sign", "0");
            }
            int alive = 0;
            for (Object o : arr) {
                if ("1".equals(Json.str(Json.map(o), "alive"))) {
                    alive++;
                }
            }
            if (alive > s.maxAlive()) {
                return Json.obj("sign", "0", "msg", "最多" + s.maxAlive() + "台设备同时使用");
            }
            edits.add(new Object[]{p[0], arr});
        }
        synchronized (st) {
            for (Object[] e : edits) {
                List<Object> devs = Json.list(st.table("purchaseDevices").get((String) e[0]));
                for (Object o : Json.list(e[1])) {
                    Map<String, Object> in = Json.map(o);
                    for (Object x : devs) {
                        Map<String, Object> d = Json.map(x);
                        if (Json.str(d, "device_id").equals(Json.str(in, "device_id"))) {
                            d.put("alive", "1".equals(Json.str(in, "alive")) ? "1" : "0");
                        }
                    }
                }
            }
            st.save();
        }
        return Json.obj("sign", "1");
    }

    // ---- accounts ----

    private Map<String, Object> loginAnswer(String sign, String no, String result) {
        Map<String, Object> u = st.user(no);
        Map<String, Object> pro = st.activePurchase(no, "pro");
        Map<String, Object> apns = st.activePurchase(no, "apns");
        return Json.obj("sign", sign, "userNo", no, "userName", Json.str(u, "userName"),
                "userImageUrl", Json.str(u, "userImageUrl"),
                "transaction_id", pro == null ? "" : Json.str(pro, "transaction_id"),
                "transaction_id_apns", apns == null ? "" : Json.str(apns, "transaction_id"), "result", result);
    }

    private void linkDevice(String udid, String no, StubServer.Req q) {
        if (udid.isEmpty()) {
            return;
        }
        Map<String, Object> d = st.device(udid);
        d.put("userNo", no);
        deviceInfo(d, q, true);
    }

    private Object login(StubServer.Req q) {
        synchronized (st) {
            if ("1".equals(q.get("type"))) {
                String no = st.findUser("loginName", q.get("loginName"));
                Map<String, Object> u = st.user(no);
                if (q.get("loginName").isEmpty() || u == null || !checkPwd(u, q.get("loginPwd"))) {
                    return Json.obj("sign", "0", "result", "用户名或密码错误");
                }
                linkDevice(q.get("udid"), no, q);
                st.save();
                return loginAnswer("1", no, "登录成功");
            }
            if (!"2".equals(q.get("type"))) {
                return Json.obj("sign", "0", "result", "不支持的登录方式");
            }
            String openid = q.get("weixinOpenId");
            if (openid.isEmpty()) {
                return Json.obj("sign", "0", "result", "微信授权失败");
            }
            String no = st.findUser("openid", openid);
            if (no != null) {
                linkDevice(q.get("udid"), no, q);
                st.save();
                return loginAnswer("1", no, "登录成功");
            }
            String nick = q.get("userName").isEmpty() ? "微信用户" + openid.substring(Math.max(0, openid.length() - 4)) : q.get("userName");
            if (st.findUser("userName", nick) != null) {
                return Json.obj("sign", "2", "result", "昵称已存在");
            }
            no = newUser("", "", nick, openid);
            st.user(no).put("userImageUrl", q.get("userImageUrl"));
            linkDevice(q.get("udid"), no, q);
            st.save();
            return loginAnswer("4", no, "注册成功");
        }
    }

    private static boolean checkPwd(Map<String, Object> u, String pwd) {
        String[] sp = Json.str(u, "pwd").split(":", 2);
        return sp.length == 2 && Store.hash(sp[0], pwd).equals(sp[1]);
    }

    private String newUser(String loginName, String pwd, String nick, String openid) {
        String no = st.nextNo("nextUser");
        String salt = Long.toHexString(RND.nextLong());
        st.table("users").put(no, Json.obj("loginName", loginName, "pwd", pwd.isEmpty() ? "" : salt + ":" + Store.hash(salt, pwd),
                "userName", nick, "userImageUrl", "", "openid", openid, "phone", "", "email", "", "share_energy", 0L,
                "imageVersion", 0L));
        return no;
    }

    private Object registerUser(StubServer.Req q) throws Exception {
        String name = q.get("loginName").trim();
        String nick = q.get("userName").trim();
        byte[] img = q.files.get("uploadfile");
        synchronized (st) {
            String err = name.isEmpty() ? "用户名不能为空" : q.get("loginPwd").isEmpty() ? "密码不能为空"
                    : nick.isEmpty() ? "昵称名不能为空" : st.findUser("loginName", name) != null ? "用户名已存在"
                    : st.findUser("userName", nick) != null ? "昵称已存在"
                    : img != null && img.length > 2 * 1024 * 1024 ? "图片过大无法上传"
                    : !q.get("weixinOpenId").isEmpty() && st.findUser("openid", q.get("weixinOpenId")) != null ? "该微信已注册" : null;
            if (err != null) {
                return Json.obj("sign", "0", "userNo", "", "userName", "", "userImageUrl", "", "result", err);
            }
            String no = newUser(name, q.get("loginPwd"), nick, q.get("weixinOpenId"));
            if (img != null) {
                storeHead(no, img);
            }
            linkDevice(q.get("udid"), no, q);
            st.save();
            return Json.obj("sign", "1", "userNo", no, "userName", nick, "userImageUrl",
                    Json.str(st.user(no), "userImageUrl"), "result", "");
        }
    }

    private void storeHead(String no, byte[] img) throws Exception {
        Files.write(st.dir.resolve("files/head/" + no + ".jpg"), img);
        Map<String, Object> u = st.user(no);
        long v = ((Number) u.getOrDefault("imageVersion", 0L)).longValue() + 1;
        u.put("imageVersion", v);
        u.put("userImageUrl", StubServer.FILES + "head/" + no + ".jpg?v=" + v);
    }

    private Object headImage(StubServer.Req q) throws Exception {
        byte[] img = q.files.get("uploadfile");
        synchronized (st) {
            if (st.user(q.get("user_no")) == null || img == null || img.length > 2 * 1024 * 1024) {
                return Json.obj("sign", "0", "userImageUrl", "");
            }
            storeHead(q.get("user_no"), img);
            st.save();
            return Json.obj("sign", "1", "userImageUrl", Json.str(st.user(q.get("user_no")), "userImageUrl"));
        }
    }

    private Object mergeGuestList(StubServer.Req q) {
        synchronized (st) {
            if (st.user(q.get("user_no")) == null) {
                return Json.obj("sign", "0");
            }
            if (!q.get("user_udid").isEmpty()) {
                List<Object> mine = st.watchlist("u:" + q.get("user_no"));
                for (Object c : st.watchlist("d:" + q.get("user_udid"))) {
                    if (!mine.contains(c)) {
                        mine.add(c);
                    }
                }
                st.save();
            }
            return Json.obj("sign", "1");
        }
    }

    private static Object orNull(String v) {
        return v.isEmpty() ? null : v;
    }

    private Object bindingStatus(StubServer.Req q) {
        synchronized (st) {
            Map<String, Object> u = st.user(q.get("userNo"));
            if (u != null) {
                return Json.obj("sign", "1", "binding_phone", orNull(Json.str(u, "phone")),
                        "binding_Email", orNull(Json.str(u, "email")), "share_energy", energy(u));
            }
            String dev = Store.given(q.get("userNo")) ? st.deviceOfGuest(q.get("userNo")) : null;
            int e = dev == null ? 0 : energy(st.device(dev));
            return Json.obj("sign", "1", "binding_phone", null, "binding_Email", null, "share_energy", e);
        }
    }

    private static int energy(Map<String, Object> row) {
        Object v = row.get("share_energy");
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    private Object bindPhone(StubServer.Req q) {
        String phone = q.get("phone").trim();
        synchronized (st) {
            Map<String, Object> u = st.user(q.get("userNo"));
            if (u == null) {
                return Json.obj("sign", "0", "msg", "请先登录");
            }
            if (!phone.matches("\\d{6,15}")) {
                return Json.obj("sign", "0", "msg", "手机号码不正确");
            }
            String other = st.findUser("phone", phone);
            if (other != null && !other.equals(q.get("userNo"))) {
                return Json.obj("sign", "0", "msg", "该号码已绑定");
            }
            u.put("phone", phone);
            st.save();
            return Json.obj("sign", "1");
        }
    }

    private Object bindEmail(StubServer.Req q) throws Exception {
        String mail = q.get("e_mail").trim();
        String no = q.get("userNo");
        synchronized (st) {
            if (st.user(no) == null) {
                return Json.obj("sign", "2", "msg", "请先登录");
            }
            if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return Json.obj("sign", "2", "msg", "邮箱格式不正确");
            }
            String other = st.findUser("email", mail);
            if (other != null && !other.equals(no)) {
                return Json.obj("sign", "2", "msg", "该邮箱已被绑定");
            }
            String token = Long.toHexString(RND.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
            st.table("emailTokens").put(token, Json.obj("userNo", no, "email", mail));
            st.save();
            String link = "http://api.example/PHPMailer-master/confirmEmail.php?token=" + token;
            // No mail is sent here: the confirmation letter, with its one-use token link, is
            // appended to outbox.txt in the store's folder, where a tester can open the link.
            // confirmEmail.php then removes the token and binds the address.
            String letter = "To: " + mail + "\nSubject: 绑定邮箱确认\nDate: " + java.time.LocalDateTime.now(Market.CN)
                    + "\n\n请打开以下链接完成邮箱绑定：\n" + link + "\n\n";
            try {
                Files.writeString(st.dir.resolve("outbox.txt"), letter, StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (java.io.IOException e) {
                return Json.obj("sign", "0");
            }
            return Json.obj("sign", "1");
        }
    }

    private Object confirmEmail(StubServer.Req q) {
        synchronized (st) {
            Map<String, Object> t = Json.map(st.table("emailTokens").remove(q.get("token")));
            Map<String, Object> u = st.user(Json.str(t, "userNo"));
            if (u == null) {
                return StubServer.Raw.html(StubServer.page("邮箱绑定", "<p>链接无效或已使用。</p>"));
            }
            u.put("email", Json.str(t, "email"));
            st.save();
            return StubServer.Raw.html(StubServer.page("邮箱绑定", "<p>邮箱 " + StubServer.esc(Json.str(t, "email"))
                    + " 已绑定。</p>"));
        }
    }

    private Object shareEnergy(StubServer.Req q) {
        synchronized (st) {
            Map<String, Object> u = st.user(q.get("userNo"));
            String dev = u == null && Store.given(q.get("userNo")) ? st.deviceOfGuest(q.get("userNo")) : null;
            if (u == null && dev == null) {
                return Json.obj("sign", "0", "share_energy", 0);
            }
            (u != null ? u : st.device(dev)).put("share_energy", 1L);
            st.save();
            return Json.obj("sign", "1", "share_energy", 1);
        }
    }

    // ---- watchlists ----

    /** A watchlist row (see syncstocklistdata.php). */
    private List<Object> selfRow(Market.Stock x) {
        return StubServer.list(x.display(), Market.f2(x.last), Market.f2(x.prev), String.valueOf((long) m.score(x)),
                x.rong ? "1" : "0", Market.f2(x.high), Market.f2(x.low), Market.f2(x.open), Market.f2(m.volumeRatio(x)),
                Market.f2(m.pct(x)), String.valueOf(x.volume), Market.f2(Market.cap(x)), Market.f2(Market.cirCap(x)),
                Market.f2(x.pb), Market.f2(x.pe), String.format(java.util.Locale.ROOT, "%.4f", m.speed5(x)));
    }

    private Object syncList(StubServer.Req q) {
        String[] acc = st.account(q.get("user_no"), q.get("user_udid"));
        if (acc == null) {
            return Json.obj("sign", "0", "arr", new ArrayList<>());
        }
        List<Object> rows = new ArrayList<>();
        List<Object> codes;
        synchronized (st) {
            codes = new ArrayList<>(st.watchlist(Store.listKey(acc)));
        }
        for (Object c : codes) {
            Market.Stock x = m.get(c.toString());
            if (x != null) {
                rows.add(selfRow(x));
            }
        }
        return Json.obj("sign", "1", "arr", rows);
    }

    private List<Object> searchRow(String[] acc, Market.Stock x) {
        return StubServer.list(x.full(), x.name, x.rong ? "1" : "0", s.inList(acc, x));
    }

    private Object search(StubServer.Req q) {
        String[] acc = st.account(q.get("user_no"), q.get("user_udid"));
        String k = q.get("keyword").trim().toUpperCase();
        List<Object> out = new ArrayList<>();
        if (k.isEmpty()) {
            return out;
        }
        for (Market.Stock x : m.stocks.values()) {
            if (x.full().startsWith(k) || x.name.contains(k) || x.py.startsWith(k)) {
                out.add(searchRow(acc, x));
            }
        }
        return out;
    }

    private Object searchList(StubServer.Req q) {
        String[] acc = st.account(q.get("user_no"), q.get("user_udid"));
        List<Object> out = new ArrayList<>();
        try {
            for (Object c : Json.list(Json.parse(q.get("stock_data")))) {
                Market.Stock x = m.get(String.valueOf(c));
                if (x != null) {
                    out.add(searchRow(acc, x));
                }
            }
        } catch (RuntimeException e) {
            // not a JSON array: nothing to list
        }
        return out;
    }

    private Object editList(StubServer.Req q, boolean add) {
        String[] acc = st.account(q.get("user_no"), q.get("user_udid"));
        Market.Stock x = m.get(q.get("stock_no"));
        if (acc == null || add && x == null) {
            return Json.obj("sign", "0");
        }
        synchronized (st) {
            List<Object> l = st.watchlist(Store.listKey(acc));
            String code = x != null ? x.code : q.get("stock_no");
            if (add && !l.contains(code)) {
                l.add(code);
            } else if (!add) {
                l.remove(code);
            }
            st.save();
        }
        return Json.obj("sign", "1");
    }

    private Object checkStock(StubServer.Req q) {
        String[] acc = st.account(q.get("user_no"), q.get("user_udid"));
        Market.Stock x = m.get(q.get("stock_no"));
        if (acc == null || x == null) {
            return Json.obj("sign", "0", "issave", "0");
        }
        return Json.obj("sign", "1", "issave", s.inList(acc, x));
    }

    private Object uploadList(StubServer.Req q) {
        String[] acc = st.account(q.get("user_no"), q.get("user_udid"));
        List<Object> codes;
        try {
            codes = Json.list(Json.parse(q.get("stock_data")));
        } catch (RuntimeException e) {
            return Json.obj("sign", "0");
        }
        if (acc == null) {
            return Json.obj("sign", "0");
        }
        synchronized (st) {
            List<Object> l = st.watchlist(Store.listKey(acc));
            l.clear();
            for (Object c : codes) {
                Market.Stock x = m.get(String.valueOf(c));
                if (x != null && !l.contains(x.code)) {
                    l.add(x.code);
                }
            }
            st.save();
        }
        return Json.obj("sign", "1");
    }
}
