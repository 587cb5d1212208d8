package de.evvenix.apps.mevents.euretina2014.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.File;

public class ImageUtility {

    /**
     * The drawable resource with this name, or null if there is none.
     */
    public static Drawable getDrawable(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : context.getResources().getDrawable(id);
    }

    /**
     * Shows the image file; width and height above 0 let it be decoded smaller, down to that box.
     * A null or missing file (failed download) leaves the view as it is.
     */
    public static void setImageLogo(ImageView imageView, File file, int width, int height) {
        if (file == null || !file.exists()) {
            return;
        }
        imageView.setImageBitmap(decodeFile(file, width, height));
    }

    /**
     * Halves the decoded size while both sides stay at least width x height (0 = full size).
     */
    static Bitmap decodeFile(File file, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        options.inSampleSize = 1;
        while (width > 0 && height > 0
                && options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }
}
