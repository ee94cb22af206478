/*
 * Blurs a bitmap for Glide by shrinking it, averaging each pixel with its neighbours in two
 * one-dimensional passes and returning the small result. Shrinking first makes the box blur
 * cheaper and widens its effect once Glide scales the result up.
 */
package com.galmeto.bang.room.vert;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

/**
 * Blurs a loaded poster: the bitmap is scaled down, box-blurred horizontally and vertically, and
 * Glide scales the small result back up when it draws it.
 */
public class BlurTransformation extends BitmapTransformation {

    /**
     * Each side is divided by 8, so an 800 by 600 image is blurred at 100 by 75.
     */
    private static final int SAMPLING = 8;
    /**
     * Each pass averages up to 9 pixels: the pixel and 4 on each side.
     */
    private static final int RADIUS = 4;

    public BlurTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Max with 1 keeps a side from reaching zero; a 5 pixel wide image gives 5 / 8 = 0, which
        // becomes 1.
        int width = Math.max(1, toTransform.getWidth() / SAMPLING);
        int height = Math.max(1, toTransform.getHeight() / SAMPLING);
        Bitmap small = Bitmap.createScaledBitmap(toTransform, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        // The inner pass runs along rows (length width, step 1, rows width apart); the outer pass
        // runs down columns (length height, step width, columns 1 apart).
        pixels = blur(blur(pixels, width, height, 1, width), height, width, width, 1);
        // The scaled bitmap is reused only if it is mutable and is not the input itself, because
        // createScaledBitmap can return its source when no scaling is needed, and the input must
        // not be overwritten.
        Bitmap result = small.isMutable() && small != toTransform ? small
                : Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each pixel with its RADIUS neighbours along one direction: lines of length
     * lineLength, step apart inside a line and lineStep apart between lines.
     */
    private static int[] blur(int[] in, int lineLength, int lines, int step, int lineStep) {
        // Writing into a new array keeps each average based on the unblurred input rather than on
        // pixels already changed in this pass.
        int[] out = new int[in.length];
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < lineLength; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the line ends, so fewer pixels are averaged there: at i
                // = 0 only k = 0 to 4, giving n = 5.
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(lineLength - 1, i + RADIUS); k++) {
                    int p = in[start + k * step];
                    // The unsigned shift keeps alpha in 0 to 255 even when the top bit of the
                    // pixel is set.
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                out[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
    }

    @Override
    public String getId() {
        // The id includes both constants, so Glide cache keys differ whenever the sampling or
        // radius differ.
        return "BlurTransformation(" + SAMPLING + "," + RADIUS + ")";
    }
}
