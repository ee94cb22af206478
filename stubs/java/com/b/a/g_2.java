// Stand-in for the obfuscated name of Glide 3 (com.bumptech.glide.Glide and its RequestManager):
// a/b = with, a(String) = load; Request: h = dontAnimate, a() = centerCrop, a = placeholder,
// b = error, a(d_2[]) = transform, a(ImageView) = into. Hands on to the real Glide 3.7.
package com.b.a;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.b.a.d.d.a.d_2;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public class g_2 {
    private final RequestManager manager;

    private g_2(RequestManager manager) {
        this.manager = manager;
    }

    public static g_2 a(Activity activity) {
        return new g_2(Glide.with(activity));
    }

    public static g_2 b(Context context) {
        return new g_2(Glide.with(context));
    }

    public Request a(String url) {
        return new Request(manager.load(url));
    }

    public static class Request {
        private final DrawableRequestBuilder<String> builder;

        Request(DrawableRequestBuilder<String> builder) {
            this.builder = builder;
        }

        public Request h() {
            builder.dontAnimate();
            return this;
        }

        public Request a() {
            builder.centerCrop();
            return this;
        }

        public Request a(int resId) {
            builder.placeholder(resId);
            return this;
        }

        public Request a(Drawable drawable) {
            builder.placeholder(drawable);
            return this;
        }

        public Request b(int resId) {
            builder.error(resId);
            return this;
        }

        public Request b(Drawable drawable) {
            builder.error(drawable);
            return this;
        }

        public Request a(d_2[] transformations) {
            builder.transform(transformations);
            return this;
        }

        public void a(ImageView view) {
            builder.into(view);
        }
    }
}
