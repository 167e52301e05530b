/*
 * Static helpers for files kept in a "cache" folder under the application's local path, addressed
 * by file name. Readers return null when the file is absent or reading fails, and writers return
 * true or false for success. Text is written and read with the platform default charset, so
 * add(String, ...) and getAsString round-trip. Nothing here creates the cache folder: if it is
 * missing, opening an output throws and both add methods return false.
 */
package com.ralrorio.baseproject.app.content;

import android.net.Uri;

import com.ralrorio.baseproject.util.Util;
import com.bradera.radio.fm.am.free.stations.CustomApplication;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CacheManager {

    /**
     * Only checks existence and opens nothing.
     */
    public static boolean fileExists(String name) {
        File file = new File(CustomApplication.instance.localPath+"/cache/" + name);
        return file.exists();
    }

    /**
     * The caller owns the returned stream and has to close it; null when the file is missing.
     */
    public static InputStream getStream(String fileName) {
        try {
            File file = new File(CustomApplication.instance.localPath + "/cache/" + fileName);

            if (file.exists()) {
                return new FileInputStream(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Uri getAsUri(String fileName) {
        try {
            File file = new File(CustomApplication.instance.localPath + "/cache/" + fileName);
            if (file.exists()) {
                return Uri.fromFile(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getAsString(String fileName) {
        try {
            File file = new File(CustomApplication.instance.localPath + "/cache/" + fileName);
            if (file.exists()) {
                // Reads the whole file into memory before decoding, using the default charset.
                byte[] contents = Util.readFile(new FileInputStream(file));
                return new String(contents);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Overwrites any existing file and copies in 4 KB chunks. Both the output and the given stream
     * are closed in finally, so the caller's stream is closed even when a read or write fails.
     */
    public static boolean add(InputStream stream, String fileName) {
        try {
            File file = new File(CustomApplication.instance.localPath + "/cache/" + fileName);

            OutputStream output = new FileOutputStream(file);

            try {
                final byte[] buffer = new byte[1024 * 4];
                int read;
                while ((read = stream.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }
                output.flush();
            } finally {
                output.close();
                stream.close();
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean add(String text, String fileName) {
        try {
            File file = new File(CustomApplication.instance.localPath+"/cache/" + fileName);

            // If file already exists, remove it
            if(file.exists()) file.delete();

            DataOutputStream output = new DataOutputStream(new FileOutputStream(file));
            try {
                // Uses the platform default charset, matching getAsString.
                byte[] contents = text.getBytes();
                output.write(contents);
                output.flush();
            } finally {
                output.close();
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
