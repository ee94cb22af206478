// Stand-in for the obfuscated name of Glide 3's BitmapTransformation: app code subclasses it and
// implements Glide's transform(BitmapPool, Bitmap, int, int) and getId().
package com.b.a.d.d.a;

import android.content.Context;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public abstract class d_2 extends BitmapTransformation {

    public d_2(Context context) {
        super(context);
    }
}
