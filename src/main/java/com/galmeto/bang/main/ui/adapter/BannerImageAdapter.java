/*
 * Fills each page of a BGABanner from BannerBean activity entries and makes those pages open a web
 * page on tap. One object serves as both the banner's Adapter, which loads each entry's image, and
 * its Delegate, which attaches a click that opens the entry's URL in H5ViewActivity. The Context
 * given at construction is used for Glide, for resources and for starting that activity.
 */
package com.galmeto.bang.main.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galmeto.bang.R;
import com.galmeto.bang.framework.bean.BannerBean;
import com.galmeto.bang.framework.ui.activity.H5ViewActivity;
import com.galmeto.bang.framework.ui.view.banner.BGABanner;

public class BannerImageAdapter implements BGABanner.Adapter<ImageView, BannerBean.ActivityListBean>, BGABanner.Delegate<ImageView, BannerBean.ActivityListBean> {

    private Context context;

    public BannerImageAdapter(Context context) {
        this.context = context;
    }


    @Override
    public void fillBannerItem(BGABanner banner, ImageView itemView, BannerBean.ActivityListBean model, int position) {
        // A null model sets nothing, so the ImageView keeps whatever it last showed.
        if (model != null) {
            String pictureUrl = model.getImgURL();

            if (!TextUtils.isEmpty(pictureUrl)) {
                // Glide shows bang_default while the URL loads and again if loading fails, so the
                // page shows either the picture or that drawable; an empty URL skips Glide and
                // sets the drawable directly.
                Glide.with(context).load(pictureUrl).centerCrop().placeholder(context.getResources().getDrawable(R.drawable.bang_default))
                        .error(context.getResources().getDrawable(R.drawable.bang_default)).into(itemView);
            } else {
                itemView.setImageDrawable(context.getResources().getDrawable(R.drawable.bang_default));
            }
        }
    }

    @Override
    public void bindItemClick(BGABanner banner, ImageView itemView, BannerBean.ActivityListBean model, int position) {
        if (model != null) {
            // Title and URL are captured as finals when the page is bound, so the click uses these
            // values rather than reading the model again at tap time.
            final String activityUrl = model.getActivityURL();
            final String activityTitle = model.getActivityTitle();

            if (!TextUtils.isEmpty(activityUrl) && !TextUtils.isEmpty(activityUrl)) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        com.f.a.c_2.a(context, "hot_banner");
                        // The captured values are passed under the "title" and "url" extras.
                        Intent intent = new Intent(context, H5ViewActivity.class);
                        intent.putExtra("title", activityTitle);
                        intent.putExtra("url", activityUrl);
                        context.startActivity(intent);
                    }
                });
            }
        }
    }

}
