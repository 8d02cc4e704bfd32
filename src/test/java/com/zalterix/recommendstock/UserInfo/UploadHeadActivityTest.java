/*
 * Exercises a signed-up user's head-image screen. setUp signs up, opens the 我的 tab and taps the
 * head to reach the upload screen. takePhoto plays the camera's part: it writes a JPEG to the file
 * that the app names in its capture intent and sends RESULT_OK back. One test saves a normal
 * photo, then checks the stored URL and that the 我的 header can still be reached. The other test
 * pads the file past 2 MiB and checks that the photo is refused.
 */
package com.zalterix.recommendstock.UserInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.zalterix.recommendstock.R;
import com.zalterix.recommendstock.support.AppRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 我的 → the head image → pick a photo → 保存. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadHeadActivityTest {

    /**
     * Set afresh in setUp for each test: the runner, the signed-up user's number, and the upload
     * screen opened from 我的.
     */
    private AppRunner runner;
    private String userNo;
    private Activity upload;

    @Before
    public void setUp() {
        runner = new AppRunner();
        // The account is stored in the preferences before the app starts, so the tap below can
        // reach the logged-in head image; tap fails if that image is not shown.
        userNo = AppRunner.signUp("头像");
        Activity main = runner.startMyInfoTab();
        AppRunner.tap(main.findViewById(R.id.image_head_logined));
        upload = runner.followNext(2000);
    }

    /** Taps the head, picks 相机 and lets the camera write the given bytes. */
    private void takePhoto(Bitmap bitmap, long padTo) throws IOException {
        upload.findViewById(R.id.imagebtn_head).performClick();
        // Item 0 of the chooser dialog is taken as the camera entry, and the next line confirms it
        // by the intent's action.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app passes the target file as a Uri in EXTRA_OUTPUT; its path is where a real camera
        // would write the picture.
        File out = new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        // A padTo of 0 leaves the JPEG as written. A positive value sets the file to exactly that
        // many bytes, e.g. 2L * 1024 * 1024 + 1 = 2097153 in the size test.
        if (padTo > 0) {
            try (RandomAccessFile file = new RandomAccessFile(out, "rw")) {
                file.setLength(padTo);
            }
        }
        // Hands the camera's answer to the activity as the system would; the settle lets the main
        // looper handle it.
        shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);
        runner.settle(300);
    }

    // A new photo is uploaded, its URL stored, and the screen closes; 我的 shows it beside the nickname and ID
    @Test
    public void photoIsUploadedAndStored() throws IOException {
        upload.findViewById(R.id.title_btn_right).performClick(); // nothing picked: save does nothing
        runner.settle(300);
        assertTrue(!upload.isFinishing());
        takePhoto(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888), 0);
        upload.findViewById(R.id.title_btn_right).performClick();
        // The upload answers on another thread, and the screen closing is the sign it came back,
        // so isFinishing is polled for up to ten seconds.
        assertTrue(runner.waitFor(upload::isFinishing, 10000));
        // The stored URL must name the file head/<userNo>.jpg for this user's number.
        assertTrue(AppRunner.prefs().getString("userImageUrl", "").contains("head/" + userNo + ".jpg"));
        shadowOf(AppRunner.app()).clearNextStartedActivities(); // the camera's intent
        // Starting the tabs again makes 我的 read the new preferences; reachablePoint fails unless
        // each view is shown, has room and is not covered.
        Activity again = runner.startMyInfoTab();
        runner.settle(2000);
        runner.report();
        AppRunner.reachablePoint(again.findViewById(R.id.myinfo_username_logined));
        AppRunner.reachablePoint(again.findViewById(R.id.myinfo_userno_logined));
    }

    // A photo over 2 MiB is refused and not uploaded
    @Test
    public void photoOverTwoMegabytesIsRefused() throws IOException {
        // A 40x40 bitmap compresses to a small file, so the padding alone puts it one byte over 2
        // MiB.
        takePhoto(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), 2L * 1024 * 1024 + 1);
        assertTrue(ShadowToast.showedToast("图片过大无法上传,请重新选择!"));
        upload.findViewById(R.id.title_btn_right).performClick();
        runner.settle(1000);
        assertTrue(!upload.isFinishing());
        // An empty string is both the default and the expected value: no URL was stored by an
        // upload.
        assertEquals("", AppRunner.prefs().getString("userImageUrl", ""));
    }
}
