/*
 * Converts image files into byte arrays near a size cap and offers sample-size and scaling helpers
 * built on BitmapFactory and Bitmap. decodeFileToBytes first runs compressToLimit on the full-size
 * bitmap. If the bytes still exceed the cap, it re-decodes the file at sample sizes from
 * calculateSampleSize, shrinking the side length on each pass, and encodes the last bitmap as PNG.
 * calculateSampleSize rounds the answer from computeSampleSize to a power of two up to 8, or to a
 * multiple of 8 above that. scaleBitmap and toPngBytes stand alone.
 */
package com.netease.cm.snsset_flt.util;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    /**
     * 解码图片文件并尽量压缩到 maxByteSize 以内
     *
     * @param filePath
     * @param maxByteSize
     * @return
     */
    public static byte[] decodeFileToBytes(String filePath, int quality, int sideLength, int maxByteSize) {
        Bitmap temp = null;
        byte[] result = null;
        try {
            // If the file cannot be decoded, temp is null and compressToLimit throws. The catch
            // below swallows the exception and null is returned.
            temp = BitmapFactory.decodeFile(filePath, new BitmapFactory.Options());

            result = compressToLimit(temp, quality, maxByteSize);
            int sizeOfBitmap = result.length;
            // The loop checks the decoded bitmap's in-memory size against maxByteSize, not its
            // encoded length.
            if (sizeOfBitmap > maxByteSize) {
                do {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(filePath, options);
                    // With no minimum side and a pixel cap of sideLength squared, the sample size
                    // is ceil(sqrt(w*h/sideLength²)). A 4000x3000 file with sideLength 1000 gives
                    // ceil(3.46) = 4.
                    options.inSampleSize = calculateSampleSize(options, -1, sideLength * sideLength, sideLength);
                    options.inJustDecodeBounds = false;
                    // The previous pass's bitmap is freed before it is replaced.
                    temp.recycle();
                    temp = BitmapFactory.decodeFile(filePath, options);
                    if (temp == null) {
                        // A failed decode ends the loop. toPngBytes then receives null, so the
                        // result becomes null.
                        break;
                    }
                    sizeOfBitmap = getBitmapSize(temp);
                    // Shrinking the side by 10 pixels on each pass lowers the pixel cap, so later
                    // passes sample more coarsely.
                    sideLength -= 10;
                } while (sizeOfBitmap > maxByteSize);
                // The returned bytes are a PNG of the last sampled bitmap and replace the
                // compressToLimit output.
                result = toPngBytes(temp);
            }
        } catch (Exception e) {
        } catch (OutOfMemoryError error) {
        } finally {
            if (temp != null) {
                temp.recycle();
            }
        }
        return result;
    }

    /**
     * An initial size of 3 rounds up to 4 and 5 rounds up to 8, while 10 becomes (10 + 7) / 8 * 8
     * = 16.
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels, int defaultSize) {
        int initialSize = computeSampleSize(options, minSideLength, maxNumOfPixels, defaultSize);
        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    private static int computeSampleSize(BitmapFactory.Options options,
                                         int minSideLength, int maxNumOfPixels, int defaultSize) {
        double w = options.outWidth;
        double h = options.outHeight;

        // A value of -1 for either limit means no constraint. lowerBound is the smallest factor
        // that brings the pixel count under maxNumOfPixels.
        int lowerBound = (maxNumOfPixels == -1) ? 1 :
                (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));

        int upperBound;
        if (minSideLength == -1) {
            upperBound = defaultSize;
        } else {
            // upperBound is the largest factor that keeps both sides at least minSideLength; for
            // example, 4000x3000 with 500 gives min(8, 6) = 6.
            upperBound = (int) Math.min(Math.floor(w / minSideLength),
                    Math.floor(h / minSideLength));
        }

        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        if ((maxNumOfPixels == -1) &&
                (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * Returns null for a null bitmap or a zero target, and returns the input itself when either
     * side already matches. With stretch, the larger ratio is used so the result fits inside the
     * target; otherwise the smaller ratio makes it cover the target. A 400x200 bitmap scaled to
     * 100x100 becomes 100x50 with stretch and 200x100 without.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, boolean stretch) {
        if (bitmap == null || width == 0 || height == 0) {
            return null;
        }
        try {
            int sourceWidth = bitmap.getWidth();
            int sourceHeight = bitmap.getHeight();
            if (sourceWidth == width || sourceHeight == height) {
                return bitmap;
            }
            float widthScale, heightScale, scale;
            widthScale = (sourceWidth * 1.0f) / width;
            heightScale = (sourceHeight * 1.0f) / height;
            if (stretch) {
                scale = Math.max(widthScale, heightScale);
            } else {
                scale = Math.min(widthScale, heightScale);
            }
            if (scale != 0) {
                return Bitmap.createScaledBitmap(bitmap,
                        Math.round(sourceWidth / scale),
                        Math.round(sourceHeight / scale),
                        false);
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * @param bitmap
     * @return bitmap 为空时返回null
     */
    public static byte[] toPngBytes(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] array = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static int getBitmapSize(Bitmap bitmap) {
        // From KitKat on, the allocation size is used, which can exceed getByteCount for a reused
        // bitmap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return bitmap.getAllocationByteCount();
        }
        return bitmap.getByteCount();
    }

    /**
     * maxByteSize must be positive because it is a divisor. The first pass is PNG, whose quality
     * is ignored, and if it fits those bytes are returned. Otherwise quality is divided by the
     * overshoot ratio plus one, and JPEG passes lower it by 5 until the output fits or quality
     * reaches 0, so the result can still exceed the cap. Example: a 350 KB PNG with a 100 KB cap
     * and quality 100 gives ratio 3, then JPEG at 25, 20, 15 and so on.
     */
    public static byte[] compressToLimit(Bitmap image, int quality, int maxByteSize) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, quality, baos);
        int sizeOfBitmap = baos.toByteArray().length;
        int ratio = sizeOfBitmap / maxByteSize;
        if (ratio > 0) {
            quality = quality / (ratio + 1);
        }
        while (baos.toByteArray().length > maxByteSize && quality > 0) {
            baos.reset();//清空baos
            // 这里按quality%压缩，把压缩后的数据存放到baos中
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 5;//每次都减少5
        }
        return baos.toByteArray();
    }
}
