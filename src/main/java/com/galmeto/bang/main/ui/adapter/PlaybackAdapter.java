/*
 * Fills a grid of playback videos, one PlaybackVideoDetailBean per cell, and reuses each cell's
 * child views through a holder stored as the view's tag. Each bound cell shows the poster (falling
 * back to the default poster URL), a relative age computed from the video's end time, the title, a
 * shortened view count, and the selection tick and playback icon according to two flags.
 * setSelectionMode and setDefaultPoster only change fields, so cells show the new values only
 * after the caller refreshes the list.
 */
package com.galmeto.bang.main.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bang.R;
import com.galmeto.bang.framework.bean.PlaybackVideoDetailBean;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * @description "回放 "列表 适配器
 */

public class PlaybackAdapter extends BaseAdapter {

    private Context context;
    private List<PlaybackVideoDetailBean> items;
    private boolean showPlaybackIcon = true;
    private boolean selectionMode = false;

    public PlaybackAdapter(Context context, List<PlaybackVideoDetailBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list yields zero cells, so getView is never asked for one.
        return (items != null) ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PlaybackViewHolder holder;
        // A new cell is inflated and its holder filled only when no recycled view is offered;
        // otherwise the holder is read back from the tag set here.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.bang_playback_grid_item, null);
            holder = new PlaybackViewHolder();
            holder.portraitImage = (ImageView) convertView.findViewById(R.id.ivPortrait);
            holder.timeText = (TextView) convertView.findViewById(R.id.tvTime);
            holder.titleText = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.viewedText = (TextView) convertView.findViewById(R.id.tvViewed);
            holder.selectedImage = (ImageView) convertView.findViewById(R.id.ivSelected);
            holder.playbackImage = (ImageView)convertView.findViewById(R.id.ivPlayback);
            convertView.setTag(holder);
        } else {
            holder = (PlaybackViewHolder) convertView.getTag();
        }

        final PlaybackVideoDetailBean item = items.get(position);
        if (item != null) {
            // avatar url
            String url = item.getPosterUrl();
            // A null or empty poster URL falls back to defaultPoster, which stays empty until
            // setDefaultPoster is called.
            if (url == null || url.isEmpty()) {
                url = defaultPoster;
            }
            Glide.with(context)
                    .load(url)
                    .placeholder(R.drawable.me_head_default)
                    .into(holder.portraitImage);

            // time
            long time = item.getEndTime();
            holder.timeText.setText(formatTime(time));

            // title
            String title = item.getTitle();
            holder.titleText.setText(title);

            // views
            int viewCount = item.getViewCount();
            holder.viewedText.setText(formatViewCount(viewCount));

            // selection icon
            if (selectionMode) {
                // The tick shows only in selection mode, where it reflects the item's isSelected
                // field; outside that mode it is GONE.
                holder.selectedImage.setVisibility(View.VISIBLE);
                if (item.isSelected) {
                    holder.selectedImage.setImageResource(R.drawable.bang_icon_playback_selected);
                } else {
                    holder.selectedImage.setImageResource(R.drawable.bang_icon_playback_unselected);
                }
            } else {
                holder.selectedImage.setVisibility(View.GONE);
            }

            if(showPlaybackIcon){
                holder.playbackImage.setVisibility(View.VISIBLE);
            }else{
                holder.playbackImage.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    private String defaultPoster = "";
    public void setDefaultPoster(String src) {
        defaultPoster = src;
    }

    /**
     * Gives a relative age for an end time in epoch milliseconds. The end time is printed in the
     * device time zone and the current time in GMT+08, then both strings are parsed back in the
     * device zone before subtracting. A gap of 26 hours gives days 1 and "1天前", and 3.5 hours
     * gives days 0, hours 3 and "3小时前". Anything under one hour, including any negative gap, gives
     * "1小时前".
     */
    private String formatTime(long end) {
        String res = "";
        String endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(end);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // 时间戳 serviceTime 东八区时区时间
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String serviceTime = sdf.format(new Date());

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Date now = df.parse(serviceTime);
            Date video = df.parse(endTime);
            long r = now.getTime() - video.getTime();

            // Calculate difference in time values
            long days = r / (24 * 60 * 60 * 1000);
            long hours = (r - days * 24 * 60 * 60 * 1000) / (60 * 60 * 1000);

            if (days < 1) {
                if(hours < 1){
                    res="1小时前";
                }else{
                    res = hours + "小时前";
                }
            } else {
                res = days + "天前";
            }

        } catch (Exception e) {
            // an unparsable time leaves the text empty
        }
        return res;
    }

    /**
     * Counts above 10000 are cut to whole ten-thousands and suffixed with 万, so 25300 gives "2万".
     * Counts of exactly 10000 or less are printed whole with the default locale's grouping, such
     * as "10,000" in an English locale.
     */
    private String formatViewCount(int views) {
        String res = "";
        if (views > 10000) {
            views = views / 10000;
            res = NumberFormat.getNumberInstance().format(views) + "万";
        } else {
            res = NumberFormat.getNumberInstance().format(views);
        }
        return res;
    }

    /**
     * Keeps the looked-up child views of one cell so that recycled cells skip findViewById.
     */
    private class PlaybackViewHolder {
        private ImageView portraitImage;
        private TextView timeText, titleText, viewedText;
        private ImageView selectedImage,playbackImage;
    }
}
