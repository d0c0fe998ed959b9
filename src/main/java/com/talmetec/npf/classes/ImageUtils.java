/*
 * Shrinks a photo file into a JPEG copy in the activity's cache directory, with the long side
 * reduced by power-of-two subsampling to at most MAX_SIDE pixels, and returns the copy's absolute
 * path; one shared instance serves all callers.
 */
package com.talmetec.npf.classes;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    private static final int MAX_SIDE = 1280;
    private static ImageUtils instance;

    public static ImageUtils getInstant() {
        if (instance == null) {
            instance = new ImageUtils();
        }
        return instance;
    }

    /* Writes a JPEG copy, at most MAX_SIDE px on its long side, into the cache dir */
    public String getComperessedImagePath(String filePath, Activity activity) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the width and height, so the sample size can be chosen
        // before any pixels are loaded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int sampleSize = 1;
        // Doubles until the long side fits: a 4000x3000 photo gives 4000, then 2000, then 1000, so
        // sampleSize ends at 4 and the decoded bitmap is 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

        // The millisecond timestamp gives each call its own file name, so earlier copies are not
        // overwritten.
        File file = new File(activity.getCacheDir(), "compressed_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }
}
