package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.core.ImageSize;

import java.io.File;

/**
 * Decodes images subsampled by powers of two, so that the bitmap still covers the requested size
 * without decoding more pixels than needed. context is set at start and used where none is given.
 */
public final class ImageDecoder {
    public static Context context;

    public static Bitmap decode(Context context, int resId, ImageSize size) {
        android.content.res.Resources resources = (context != null ? context : ImageDecoder.context).getResources();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        options.inSampleSize = sampleSize(options, size);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(resources, resId, options);
    }

    /**
     * Returns null when the file is missing or not an image. options may be null.
     */
    public static Bitmap decodeFile(File file, BitmapFactory.Options options, ImageSize size) {
        if (file == null || !file.exists()) {
            return null;
        }
        if (options == null) {
            options = new BitmapFactory.Options();
        }
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        options.inSampleSize = sampleSize(options, size);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    /**
     * The largest power of two that keeps both sides at least as large as the requested ones; a
     * 1600x900 image for 400x200 gives 4. A missing or empty size decodes at full size.
     */
    private static int sampleSize(BitmapFactory.Options options, ImageSize size) {
        int sampleSize = 1;
        if (size == null || size.width <= 0 || size.height <= 0) {
            return sampleSize;
        }
        while (options.outWidth / (sampleSize * 2) >= size.width && options.outHeight / (sampleSize * 2) >= size.height) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
