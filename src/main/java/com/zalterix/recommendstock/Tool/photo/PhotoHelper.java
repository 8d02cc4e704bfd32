/*
 * Gets an image from the camera or the gallery into one fixed JPEG under the external storage root
 * and hands that file to a PhotoResultListener. openCamera has the camera app write straight to
 * the file, while openGallery lets the user pick an image that onActivityResult then copies over
 * the same file. The activity that started either request must pass its onActivityResult here.
 * Results with other request codes return at once, so the activity can share its handler. Every
 * handled result ends in exactly one listener call.
 */
package com.zalterix.recommendstock.Tool.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a head image from the camera or the gallery into sdcard/recommendStock/recommendstock_pic.jpg
 * and reports that file. The activity must forward onActivityResult.
 */
public class PhotoHelper {
    private static final int REQUEST_CAMERA = 0x5301;
    private static final int REQUEST_GALLERY = 0x5302;

    /**
     * Told of each handled result; it must not be null, as onActivityResult calls it without a
     * check.
     */
    private final PhotoResultListener listener;

    public interface PhotoResultListener {
        void onPhotoReady(File photo);

        void onPhotoCancel();
    }

    public PhotoHelper(PhotoResultListener listener) {
        this.listener = listener;
    }

    public static String getSdCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Creates the folder on demand, and the result of mkdirs is not checked, so a failed creation
     * shows up only later as a missing or empty file. Both sources share this one file, so each
     * new photo overwrites the last.
     */
    private File getPhotoFile() {
        File folder = new File(getSdCardPath() + "/recommendStock");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, "recommendstock_pic.jpg");
    }

    public void openCamera(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getPhotoFile()));
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public void openGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.onPhotoCancel();
            return;
        }
        File photo = getPhotoFile();
        if (requestCode == REQUEST_GALLERY) {
            // A gallery result must carry a content Uri that copies fully. The camera case skips
            // this because the camera was told to write to the file itself.
            if (data == null || data.getData() == null || !copy(activity, data.getData(), photo)) {
                listener.onPhotoCancel();
                return;
            }
        }
        // A zero-length file also counts as cancelled, so a result that left the file empty never
        // reaches onPhotoReady.
        if (photo.exists() && photo.length() > 0) {
            listener.onPhotoReady(photo);
        } else {
            listener.onPhotoCancel();
        }
    }

    private boolean copy(Activity activity, Uri source, File target) {
        InputStream input = null;
        OutputStream output = null;
        try {
            // A null stream returns false rather than throwing. IOExceptions are logged and also
            // give false, so the caller needs only the boolean.
            input = activity.getContentResolver().openInputStream(source);
            if (input == null) {
                return false;
            }
            output = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                // nothing left to release
            }
        }
    }
}
