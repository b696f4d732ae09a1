package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.core.ImageSize;

import de.belrilia.android.valueObjects.ContainerCoachCompleted;
import de.belrilia.android.valueObjects.ContainerCoachDayCompleted;
import de.belrilia.android.valueObjects.ContainerCoachWeekCompleted;
import de.belrilia.android.valueObjects.ContainerTestCompleted;
import de.belrilia.android.valueObjects.DialogPin;
import de.belrilia.android.valueObjects.Statistics;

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
     * The emphasis that names a test component: the emphases asset lists it under the component's
     * id. A null id gives 0, which no emphasis uses.
     */
    public static int emphasisKeyOf(Integer componentId) {
        return componentId != null ? componentId : 0;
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

    /**
     * Maps a fetched font file for the emoji font loader. The app fetches no font, so there is
     * nothing to map.
     */
    public static java.nio.MappedByteBuffer mapFile(Context context, Object source) {
        return null;
    }

    /**
     * The emoji font configuration of the device's font provider. The app uses none.
     */
    public static androidx.emoji2.text.q_2 loadEmojiConfig(Context context) {
        return null;
    }

    /**
     * The share source of a screen's model, counted from 1: 1 cannot be shared, 2 a pin, 3 a test
     * result, 4 a completed coach day, 5 a completed coach week, 6 a completed coach, 7 statistics.
     * ShareHandler sends it less one as the SourceId of the upload.
     */
    public static int typeOf(Object item) {
        if (item instanceof DialogPin) {
            return 2;
        } else if (item instanceof ContainerTestCompleted) {
            return 3;
        } else if (item instanceof ContainerCoachDayCompleted) {
            return 4;
        } else if (item instanceof ContainerCoachWeekCompleted) {
            return 5;
        } else if (item instanceof ContainerCoachCompleted) {
            return 6;
        } else if (item instanceof Statistics) {
            return 7;
        }
        return 1;
    }
}
