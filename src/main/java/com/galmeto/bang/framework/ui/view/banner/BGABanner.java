/*
 * Hosts a ViewPager whose pages are the ImageViews built by setData. Adapter and Delegate must be
 * set before setData, since they are applied only while the pages are built. Each model gets a
 * centre-cropped ImageView, which the adapter fills and the delegate binds to clicks, and the view
 * is stored in views, the list the inner PagerAdapter reads. After the rebuild,
 * notifyDataSetChanged makes the pager drop its old pages.
 */
package com.galmeto.bang.framework.ui.view.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipeable banner: one ImageView page per model. Each page is filled by the Adapter and gets its
 * tap handling from the Delegate when the data is set.
 */
public class BGABanner extends FrameLayout {

    public interface Adapter<V extends View, M> {
        void fillBannerItem(BGABanner banner, V itemView, M model, int position);
    }

    public interface Delegate<V extends View, M> {
        void bindItemClick(BGABanner banner, V itemView, M model, int position);
    }

    private final ViewPager viewPager;
    private final List<View> views = new ArrayList<View>();
    /**
     * Raw types: nothing checks that the models match the adapter's M, so a mismatch fails inside
     * the adapter call.
     */
    private Adapter adapter;
    private Delegate delegate;

    public BGABanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Pages are prebuilt, so instantiating only attaches the stored view; destroyItem
                // detaches it while views keeps it for reuse.
                View view = views.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes every page be destroyed and re-instantiated on
                // notifyDataSetChanged, so the rebuilt views replace the old ones.
                return POSITION_NONE;
            }
        });
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Rebuilds the pages from models. tips (page captions) are not shown by this banner.
     */
    @SuppressWarnings("unchecked")
    public void setData(List<?> models, List<String> tips) {
        // The old views are dropped before the new ones are built; an empty models list leaves the
        // banner with no pages.
        views.clear();
        for (int i = 0; i < models.size(); i++) {
            ImageView itemView = new ImageView(getContext());
            itemView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (adapter != null) {
                adapter.fillBannerItem(this, itemView, models.get(i), i);
            }
            if (delegate != null) {
                delegate.bindItemClick(this, itemView, models.get(i), i);
            }
            views.add(itemView);
        }
        viewPager.getAdapter().notifyDataSetChanged();
    }
}
