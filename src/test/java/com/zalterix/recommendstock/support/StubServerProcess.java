package com.zalterix.recommendstock.support;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/** Starts the replacement server (stubs/server) once for the test JVM, unless one already listens. */
public final class StubServerProcess {

    public static final File STATE = new File("target/server-state");
    private static Process process;

    private StubServerProcess() {
    }

    public static synchronized void ensureRunning() {
        if (!listening()) {
            start(false);
        }
    }

    /** Restarts the server, offering a newer app version when newVersion is true. */
    public static synchronized void restart(boolean newVersion) {
        stop();
        start(newVersion);
    }

    /** Stops the server, as a lost network would for the app; ensureRunning starts it again. */
    public static synchronized void stop() {
        // Robolectric loads this class once per sandbox: the server's pid is kept JVM-wide.
        String pid = System.getProperty("stub.pid");
        if (pid != null) {
            ProcessHandle.of(Long.parseLong(pid)).ifPresent(p -> {
                p.destroy();
                p.onExit().join();
            });
        }
    }

    /**
     * Writes the server's purchase store, as only a test may: e.g.
     * {"purchases":[{"account":"100001","product":"pro","transaction_id":"T1","start":"","end":""}]}.
     */
    public static void writePurchases(String json) {
        STATE.mkdirs();
        try {
            java.nio.file.Files.write(new File(STATE, "purchases.json").toPath(), json.getBytes("UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A field of this device's entry in the server's state (what the device's last request stored). */
    public static String deviceField(String key) {
        String udid = com.zalterix.recommendstock.Tool.Tools.getDeviceUniqueId(AppRunner.app());
        try {
            String state = new String(java.nio.file.Files.readAllBytes(new File(STATE, "state.json").toPath()), "UTF-8");
            return new org.json.JSONObject(state).getJSONObject("devices").getJSONObject(udid).optString(key);
        } catch (IOException | org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void start(boolean newVersion) {
        try {
            String java = System.getProperty("java.home") + "/bin/java";
            process = new ProcessBuilder(java, "-cp", "target/classes", "-Dstub.state=" + STATE.getPath(),
                    "-Dstub.newVersion=" + newVersion, "stubserver.StubServer")
                    .redirectErrorStream(true).redirectOutput(new File("target/server.log")).start();
            System.setProperty("stub.pid", Long.toString(process.pid()));
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            for (int i = 0; i < 200 && !listening(); i++) {
                Thread.sleep(50);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("stub server did not start", e);
        }
        if (!listening()) {
            throw new IllegalStateException("stub server did not start: see target/server.log");
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 80), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Registers an account on the server as the app's register form does; answers the server's JSON. */
    public static String register(String loginName, String pwd, String nickName) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                    "http://127.0.0.1/RecommendStock/v3.5/reg_android.php").openConnection(java.net.Proxy.NO_PROXY);
            c.setDoOutput(true);
            String enc = "UTF-8";
            c.getOutputStream().write(("loginName=" + java.net.URLEncoder.encode(loginName, enc) + "&loginPwd="
                    + java.net.URLEncoder.encode(pwd, enc) + "&userName=" + java.net.URLEncoder.encode(nickName, enc)
                    + "&weixinOpenId=&udid=").getBytes(enc));
            return new String(c.getInputStream().readAllBytes(), enc);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
