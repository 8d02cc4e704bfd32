/*
 * Runs the start against a stub server restarted with true, so launching shows an update dialog
 * whose buttons are found by their text. One test registers a fake installer for the apk MIME
 * type, clicks 更新, and checks both the VIEW intent and that the downloaded file matches the
 * server's apk byte for byte. The other test clicks 暂不更新 under a SecurityManager that turns
 * System.exit into an exception. tearDown restarts the server with false.
 */
package com.zalterix.recommendstock.WelcomeView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Environment;
import android.widget.Button;

import com.zalterix.recommendstock.support.AppRunner;
import com.zalterix.recommendstock.support.StubServerProcess;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import pl.droidsonroids.gif.GifImageView;

/** The server offers a newer version; the update is forced. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpdateTest.ShadowGifImageView.class, instrumentedPackages = "pl.droidsonroids.gif")
public class UpdateTest {

    /** The host JVM cannot load the GIF library's native decoder: the progress dialog's GIF stays blank. */
    @Implements(value = GifImageView.class, isInAndroidSdk = false)
    public static class ShadowGifImageView extends org.robolectric.shadows.ShadowView {
        /**
         * An empty body means the GIF resource never reaches the native decoder.
         */
        @Implementation
        protected void setImageResource(int resId) {
        }
    }

    private AppRunner runner;

    @Before
    public void setUp() {
        runner = new AppRunner();
        // Only this class restarts the server with true; tearDown restarts it with false so that
        // later tests get the other mode.
        StubServerProcess.restart(true);
        AppRunner.allowStorage();
    }

    @After
    public void tearDown() {
        StubServerProcess.restart(false);
    }

    /**
     * Each test launches the app here and waits up to 10 seconds for the latest dialog to hold a
     * Button with this text, since the version check answers on another thread.
     */
    private Button updateButton(String text) {
        runner.launch();
        assertTrue(runner.waitFor(() -> AppRunner.dialogButton(text) != null, 10000));
        return AppRunner.dialogButton(text);
    }

    // "更新" downloads the server's apk to /sdcard and hands it to the installer.
    @Test
    public void updateDownloadsTheApkAndOpensTheInstaller() throws Exception {
        // The emulated package manager has no installer. A made-up component with an ACTION_VIEW
        // filter for the apk MIME type gives the install intent an activity to resolve to.
        ComponentName installer = new ComponentName("installer", "installer.Install");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/vnd.android.package-archive");
        shadowOf(AppRunner.app().getPackageManager()).addActivityIfNotPresent(installer);
        shadowOf(AppRunner.app().getPackageManager()).addIntentFilterForActivity(installer, filter);
        updateButton("更新").performClick();
        Intent[] started = new Intent[1];
        // The download runs in the background. The one-element array lets the lambda hand out the
        // intent it caught while polling for up to 20 seconds.
        assertTrue(runner.waitFor(() -> (started[0] = shadowOf(AppRunner.app()).getNextStartedActivity()) != null, 20000));
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertEquals("application/vnd.android.package-archive", started[0].getType());
        // The apk saved at the root of external storage must equal the stub server's file under
        // stubs/server/data.
        File apk = new File(Environment.getExternalStorageDirectory(), "RecommendStock.apk");
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/RecommendStock.apk").toPath()),
                Files.readAllBytes(apk.toPath()));
    }

    // "暂不更新" exits the app.
    @Test
    public void laterExitsTheApp() {
        Button later = updateButton("暂不更新");
        // System.exit would end the test JVM. The temporary SecurityManager allows every
        // permission but turns exit into an exception that carries the status.
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The click must reach System.exit; returning normally fails the test, and the status
            // must be 0.
            later.performClick();
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally, so the exit trap never outlives this test, even when an
            // assertion fails.
            System.setSecurityManager(old);
        }
        assertTrue(runner.current.isFinishing());
    }
}
