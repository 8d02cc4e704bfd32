package com.zalterix.recommendstock.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Robolectric creates the application from the manifest: it loads its font, and Umeng's init finds what it needs (no failure toast). */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void applicationFromManifestLoadsTypefaceAndStartsUmengWithoutToast() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MyApplication.getInstance());
        assertNotNull(app.getTypeface());
        assertNotNull(app.getSqlHelper().getWritableDatabase());
        // Umeng common's init toasts from a thread of its own when it misses the asms library or finds an old share SDK
        long end = System.currentTimeMillis() + 1000;
        while (ShadowToast.shownToastCount() == 0 && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        assertEquals(ShadowToast.getTextOfLatestToast(), 0, ShadowToast.shownToastCount());
    }
}
