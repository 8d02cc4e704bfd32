package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's HTTP server: its mutable state and the purchase store.
 * <p>
 * State: {@code <stub.state>/state.json}, rewritten after every change, with the keys
 * <ul>
 * <li>{@code devices}: device id → {guestNo, deviceName, systemVersion, model, bvrs, isAndroid, deviceToken,
 * userNo, apns_switch, darkhorse_switch, stocknotice_switch, share_energy, lastSeen}</li>
 * <li>{@code users}: userNo → {loginName, pwd ("salt:sha256hex"), userName, userImageUrl, openid, phone, email,
 * share_energy, imageVersion}</li>
 * <li>{@code watchlists}: "u:&lt;userNo&gt;" or "d:&lt;device id&gt;" → [6-character codes in order]</li>
 * <li>{@code purchaseDevices}: transaction id → [{device_id, alive "1"/"0"}] (at most 2 alive)</li>
 * <li>{@code emailTokens}: token → {userNo, email}; {@code clicks}: news url → count;
 * {@code reports}: "userno|newsid" → reason; {@code unavailable}: [urls]; {@code nextGuest}, {@code nextUser}</li>
 * </ul>
 * Purchases: {@code <stub.state>/purchases.json}, re-read on every request that needs it and never written by the
 * server (a test writes it). Format:
 * <pre>
 * {"purchases":[
 *   {"account":"200001","product":"pro","transaction_id":"T1001","start":"2024-01-01","end":"2099-12-31","source":"test"},
 *   {"account":"100003","product":"apns","transaction_id":"T1002","start":"2024-01-01","end":""},
 *   {"account":"200001","product":"index","index_no":"I1001","transaction_id":"T1003","start":"2024-06-01","end":"2024-09-01"}]}
 * </pre>
 * {@code account} is a user number or a guest number; {@code product} is "pro" (专业版), "apns" (黑马会), "teacher"
 * (圈子) or "index" (a leaderboard index subscription, with {@code index_no}). A purchase is active when
 * start ≤ today (GMT+8) ≤ end; an empty start or end is open. A bare top-level array is accepted too.
 */
final class Store {
    final Path dir;
    final Map<String, Object> st;

    Store(Path dir) throws IOException {
        this.dir = dir;
        Files.createDirectories(dir.resolve("files/head"));
        Files.createDirectories(dir.resolve("files/share"));
        Path f = dir.resolve("state.json");
        st = Files.exists(f) ? Json.map(Json.parse(Files.readString(f, StandardCharsets.UTF_8))) : Json.obj();
        for (String k : new String[]{"devices", "users", "watchlists", "purchaseDevices", "emailTokens", "clicks", "reports"}) {
            st.putIfAbsent(k, Json.obj());
        }
        st.putIfAbsent("unavailable", new ArrayList<>());
        st.putIfAbsent("nextGuest", 100001L);
        st.putIfAbsent("nextUser", 200001L);
    }

    synchronized void save() {
        try {
            Path tmp = dir.resolve("state.json.tmp");
            Files.writeString(tmp, Json.write(st), StandardCharsets.UTF_8);
            Files.move(tmp, dir.resolve("state.json"), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    Map<String, Object> table(String name) {
        return Json.map(st.get(name));
    }

    synchronized String nextNo(String key) {
        long n = ((Number) st.get(key)).longValue();
        st.put(key, n + 1);
        return String.valueOf(n);
    }

    /** The device row, created (with its guest number) on first sight. */
    synchronized Map<String, Object> device(String udid) {
        Map<String, Object> devs = table("devices");
        Map<String, Object> d = Json.map(devs.get(udid));
        if (!devs.containsKey(udid)) {
            d = Json.obj("guestNo", nextNo("nextGuest"), "deviceName", "", "systemVersion", "", "model", "", "bvrs", "",
                    "isAndroid", "1", "deviceToken", "", "userNo", "", "apns_switch", "1", "darkhorse_switch", "0",
                    "stocknotice_switch", "1", "share_energy", 0L, "lastSeen", "");
            devs.put(udid, d);
            save();
        }
        return d;
    }

    /** The device id holding a guest number, or null. */
    synchronized String deviceOfGuest(String guestNo) {
        for (Map.Entry<String, Object> e : table("devices").entrySet()) {
            if (guestNo.equals(Json.str(Json.map(e.getValue()), "guestNo"))) {
                return e.getKey();
            }
        }
        return null;
    }

    Map<String, Object> user(String userNo) {
        Object u = userNo == null ? null : table("users").get(userNo);
        return u == null ? null : Json.map(u);
    }

    synchronized String findUser(String field, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (Map.Entry<String, Object> e : table("users").entrySet()) {
            if (value.equals(Json.str(Json.map(e.getValue()), field))) {
                return e.getKey();
            }
        }
        return null;
    }

    static boolean given(String no) {
        return no != null && !no.isEmpty() && !"-0".equals(no);
    }

    /**
     * Resolves a request's account: {"u", userNo} for a user, {"g", guestNo, deviceId} for a guest number or a
     * device, or null when nothing identifies one.
     */
    synchronized String[] account(String no, String udid) {
        if (given(no)) {
            if (table("users").containsKey(no)) {
                return new String[]{"u", no, ""};
            }
            String dev = deviceOfGuest(no);
            if (dev != null) {
                return new String[]{"g", no, dev};
            }
        }
        if (udid != null && !udid.isEmpty()) {
            return new String[]{"g", Json.str(device(udid), "guestNo"), udid};
        }
        return null;
    }

    /** The watchlist key of an account: "u:userNo" or "d:deviceId". */
    static String listKey(String[] acc) {
        return acc == null ? null : "u".equals(acc[0]) ? "u:" + acc[1] : "d:" + acc[2];
    }

    synchronized List<Object> watchlist(String key) {
        Map<String, Object> w = table("watchlists");
        if (!(w.get(key) instanceof List)) {
            w.put(key, new ArrayList<>());
        }
        return Json.list(w.get(key));
    }

    static String hash(String salt, String pwd) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest((salt + ":" + pwd).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : h) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- purchases ----

    /** All purchases of the purchase store, re-read from disk. */
    List<Map<String, Object>> purchases() {
        List<Map<String, Object>> out = new ArrayList<>();
        Path f = dir.resolve("purchases.json");
        if (!Files.exists(f)) {
            return out;
        }
        try {
            Object o = Json.parse(Files.readString(f, StandardCharsets.UTF_8));
            for (Object p : o instanceof List ? Json.list(o) : Json.list(Json.map(o).get("purchases"))) {
                out.add(Json.map(p));
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("purchases.json unreadable: " + e);
        }
        return out;
    }

    static boolean active(Map<String, Object> p) {
        String today = Market.today().toString();
        String start = Json.str(p, "start");
        String end = Json.str(p, "end");
        return (start.isEmpty() || start.compareTo(today) <= 0) && (end.isEmpty() || end.compareTo(today) >= 0);
    }

    /** The active purchase of a product held by an account (user or guest number), or null. */
    Map<String, Object> activePurchase(String account, String product) {
        Map<String, Object> best = null;
        for (Map<String, Object> p : purchases()) {
            if (account.equals(Json.str(p, "account")) && product.equals(Json.str(p, "product")) && active(p)) {
                if (best == null || Json.str(p, "end").isEmpty() || Json.str(p, "end").compareTo(Json.str(best, "end")) > 0) {
                    best = p;
                }
            }
        }
        return best;
    }

    /** Whether a transaction id belongs to a purchase of the store. */
    boolean knownTransaction(String tx) {
        for (Map<String, Object> p : purchases()) {
            if (!tx.isEmpty() && tx.equals(Json.str(p, "transaction_id"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Registers a device with a purchase and tells whether it is alive. A device new to the purchase
     * becomes alive while fewer than {@code maxAlive} devices are alive.
     */
    synchronized boolean aliveFor(String tx, String udid, int maxAlive) {
        Map<String, Object> pd = table("purchaseDevices");
        List<Object> devs = Json.list(pd.get(tx));
        pd.put(tx, devs);
        int alive = 0;
        for (Object o : devs) {
            Map<String, Object> d = Json.map(o);
            if (udid.equals(Json.str(d, "device_id"))) {
                return "1".equals(Json.str(d, "alive"));
            }
            if ("1".equals(Json.str(d, "alive"))) {
                alive++;
            }
        }
        boolean on = alive < maxAlive;
        devs.add(Json.obj("device_id", udid, "alive", on ? "1" : "0"));
        save();
        return on;
    }

    static String todayText() {
        return LocalDate.now(Market.CN).toString();
    }
}
