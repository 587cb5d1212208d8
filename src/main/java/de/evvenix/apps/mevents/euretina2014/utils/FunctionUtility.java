package de.evvenix.apps.mevents.euretina2014.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Vibrator;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FunctionUtility {

    /**
     * Decodes a photo, halving its size while both sides stay at least 1024 pixels; null if it
     * cannot be decoded.
     */
    public static Bitmap decodeFile(File file) {
        return ImageUtility.decodeFile(file, 1024, 1024);
    }

    /**
     * Scales the bitmap so that its longer side is at most maxSize; the input is recycled when a
     * new bitmap is made.
     */
    public static Bitmap scaleImage(File file, Bitmap bitmap, int maxSize) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= maxSize && height <= maxSize) {
            return bitmap;
        }
        float ratio = (float) maxSize / Math.max(width, height);
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(width * ratio), Math.round(height * ratio), true);
        bitmap.recycle();
        return scaled;
    }

    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    public static void vibration(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(50);
    }
}
