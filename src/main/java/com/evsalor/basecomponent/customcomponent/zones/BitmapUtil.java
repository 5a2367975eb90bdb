package com.evsalor.basecomponent.customcomponent.zones;

import android.graphics.Bitmap;

/**
 * Holds the image that PrivacyZonesView shows, and cuts and mosaics parts of it for the zones.
 */
class BitmapUtil {

    /**
     * One image shared by every PrivacyZonesView in the process. setBitmap replaces it for all of
     * them.
     */
    private static Bitmap bitmap;

    static void setBitmap(Bitmap image) {
        bitmap = image;
    }

    /**
     * @return a new bitmap of the image between the given fractions of its width and height, or
     * null when there is no image or the part is empty
     */
    static Bitmap cropBitmap(float left, float top, float right, float bottom) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Fractions are cut toward zero and clamped to the image. For example, with w = 480, left
        // 0.25 and right 0.5 give x = 120 and cropWidth = 120.
        int x = Math.max(0, (int) (left * w));
        int y = Math.max(0, (int) (top * h));
        int cropWidth = Math.min(w, (int) (right * w)) - x;
        int cropHeight = Math.min(h, (int) (bottom * h)) - y;
        // An empty or inverted part, or one wholly outside the image, gives null.
        if (cropWidth <= 0 || cropHeight <= 0) {
            return null;
        }
        int[] pixels = new int[cropWidth * cropHeight];
        bitmap.getPixels(pixels, 0, cropWidth, x, y, cropWidth, cropHeight);
        return Bitmap.createBitmap(pixels, cropWidth, cropHeight, Bitmap.Config.ARGB_8888);
    }

    /**
     * @return a new bitmap of the same size, each blockSize square filled with the colour of its
     * centre pixel
     */
    static Bitmap bitmapMosaic(Bitmap source, int blockSize) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        // blockSize must be positive, because 0 never advances these loops. The last row and
        // column of blocks may be narrower.
        for (int top = 0; top < h; top += blockSize) {
            int bottom = Math.min(h, top + blockSize);
            for (int left = 0; left < w; left += blockSize) {
                int right = Math.min(w, left + blockSize);
                // The centre pixel lies inside this block and the blocks never overlap, so it
                // still holds its source colour. For example, a block from 20 to 30 takes its
                // colour from column 25.
                int color = pixels[(top + bottom) / 2 * w + (left + right) / 2];
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        pixels[y * w + x] = color;
                    }
                }
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }
}
