/*
 * Wraps BitmapFactory.decodeResource with the context's resources, so the result is whatever the
 * decoder returns for that resource id.
 */
package com.galmeto.bang.framework.ui.view.pull2refresh.indicator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes the indicator's frame bitmaps from drawable resources.
 */
public class BitmapLoader {

    public static Bitmap loadBitmap(int resId, Context context) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }
}
