/*
 * Fetches a URL over HTTP into a folder under PhotoHelper.getSdCardPath(), writing to a ".part"
 * file and renaming it to the target only after the whole body has been read, so a half-written
 * download never takes the final name. Everything runs in one blocking call, and the finally block
 * closes the streams, removes any leftover part file and disconnects whichever way the try ends.
 */
package com.zalterix.recommendstock.Tool;

import com.zalterix.recommendstock.Tool.photo.PhotoHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file into a folder on external storage. Call it off the main thread.
 */
public class FileDownloader {

    /**
     * Saves url as sdcard/dir/fileName. Returns 0 when downloaded, 1 when the file was already
     * there, -1 on failure (nothing is left behind then).
     */
    public int downloadFile(String url, String dir, String fileName) {
        File folder = new File(PhotoHelper.getSdCardPath() + "/" + dir);
        File file = new File(folder, fileName);
        // A zero-length file at the target does not count as done and is fetched again; an empty
        // remote body therefore downloads on every call.
        if (file.exists() && file.length() > 0) {
            return 1;
        }
        if (!folder.exists() && !folder.mkdirs()) {
            return -1;
        }
        File partFile = new File(folder, fileName + ".part");
        HttpURLConnection connection = null;
        InputStream input = null;
        OutputStream output = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any other status, e.g. 404 or 206, returns -1 before a part file is created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return -1;
            }
            input = connection.getInputStream();
            output = new FileOutputStream(partFile);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            // Closing here flushes the data before the rename, and clearing the reference keeps
            // the finally block from closing it a second time.
            output.close();
            output = null;
            return partFile.renameTo(file) ? 0 : -1;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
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
            // After a successful rename the part file is gone, so this only removes what a failed
            // or interrupted copy left.
            if (partFile.exists()) {
                partFile.delete();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
