// Stand-in for the URS sign-in SDK's image compression: decodes with the power-of-two sample size that fits
// maxWidth x maxHeight, then re-encodes as JPEG at the quality (below 100) and decodes that. Null args: as is.
package com.netease.loginapi.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    public static Bitmap compress(byte[] data, ImageCompressArgs args) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        opts.inSampleSize = sampleSize(opts, args);
        opts.inJustDecodeBounds = false;
        return reencode(BitmapFactory.decodeByteArray(data, 0, data.length, opts), args);
    }

    public static Bitmap compress(String filePath, ImageCompressArgs args) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        opts.inSampleSize = sampleSize(opts, args);
        opts.inJustDecodeBounds = false;
        return reencode(BitmapFactory.decodeFile(filePath, opts), args);
    }

    private static int sampleSize(BitmapFactory.Options bounds, ImageCompressArgs args) {
        int sample = 1;
        while (args != null && (bounds.outWidth / sample > args.maxWidth || bounds.outHeight / sample > args.maxHeight)) {
            sample *= 2;
        }
        return sample;
    }

    private static Bitmap reencode(Bitmap bitmap, ImageCompressArgs args) {
        if (bitmap == null || args == null || args.quality >= 100) {
            return bitmap;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, args.quality, out);
        byte[] jpeg = out.toByteArray();
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }
}
