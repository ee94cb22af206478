/*
 * Lists a user's videos in an AdapterView, preceded by one extra row for the current live session
 * when the UserInfoBean reports a non-zero live type. getCount, getItemViewType and getItem all
 * apply the same rule. With a live session, row 0 is the live entry and row p is video p - 1;
 * without one, rows map straight onto the video list. Both kinds of row use the same item layout
 * and holder, and getView fills it either from the user info or from a VideoListBean.VideoInfo.
 */
package com.galmeto.bang.main.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bang.R;
import com.galmeto.bang.framework.bean.UserInfoBean;
import com.galmeto.bang.framework.bean.VideoListBean;

public class ProfileVideoAdapter extends BaseAdapter {


    private Context context;
    private VideoListBean videoListBean;

    public class VideoItemHolder {
        ImageView posterImage;
        ImageView liveTypeIcon;
        TextView titleText;
        TextView timeText;
        TextView peopleText;
        TextView numText;
    }

    /**
     * Recomputed from scratch on every getCount call.
     */
    int count = 0;
    /**
     * Read on every count and type lookup, so it must be non-null for the adapter's lifetime.
     */
    private UserInfoBean userInfo;


    public ProfileVideoAdapter(Context context, VideoListBean videoListBean,UserInfoBean userInfo) {
        this.context = context;
        this.videoListBean = videoListBean;
        this.userInfo = userInfo;
     }

    @Override
    public int getCount() {
        count = 0;
        // The live row is counted even when the video list or its bean is null.
        if(userInfo.getLiveType() != 0){
            count = 1;
        }
        if (videoListBean == null) {
            return count;
        }
        if (videoListBean.getVideoInfoList() == null) {
            return count;
        }
        count += videoListBean.getVideoInfoList().size();
        return count;
    }

    @Override
    public Object getItem(int position) {
        if(getItemViewType(position) == 0){
            return userInfo;
        }
        if (videoListBean == null) {
            return null;
        }
        if (videoListBean.getVideoInfoList() == null) {
            return null;
        }
        if (videoListBean.getVideoInfoList().size() <= 0) {
            return null;
        }
        // the live entry takes the first position
        int index = userInfo.getLiveType() != 0 ? position - 1 : position;
        // For example, with a live session, position 3 returns the video at index 2.
        return videoListBean.getVideoInfoList().get(index);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 means the live entry and type 1 a video. Since getViewTypeCount is not
        // overridden, recycled views are shared between both types, which works because both
        // inflate the same layout.
        if(position == 0 && userInfo.getLiveType() != 0){
            return 0;
        }
        return 1;

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.video_list_item, parent, false);
            holder = new VideoItemHolder();
            holder.posterImage = (ImageView) convertView.findViewById(R.id.img_poster);
            holder.liveTypeIcon = (ImageView) convertView.findViewById(R.id.img_live_type_icon);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_live_title);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.peopleText = (TextView) convertView.findViewById(R.id.people);
            holder.numText = (TextView) convertView.findViewById(R.id.tv_num);
            convertView.setTag(holder);
        } else {
            holder = (VideoItemHolder) convertView.getTag();
        }

        int viewType = getItemViewType(position);
        switch(viewType){
            case 0:
                String poster = userInfo.getPoster();
                if (!TextUtils.isEmpty(poster)) {
                    Glide.with(context).load(poster).dontAnimate().placeholder(context.getResources().getDrawable(R.drawable.bang_default)).error(context.getResources().getDrawable(R.drawable.bang_default)).into(holder.posterImage);
                }
                holder.liveTypeIcon.setImageResource(R.drawable.icon_name_card_living);
                String roomTheme = userInfo.getRoomTheme();
                if (!TextUtils.isEmpty(roomTheme)) {
                    holder.titleText.setText(roomTheme);
                }
                // The live row always shows the now label, and shows its count only when someone
                // is online.
                holder.timeText.setText(context.getString(R.string.now));

                int onlineCount = userInfo.getOnlineCount();
                if (onlineCount > 0) {
                    holder.numText.setText(String.valueOf(onlineCount));
                }
                holder.peopleText.setText(context.getString(R.string.people));
                break;
            case 1:
                // getItem has already shifted the position past the live row, so this cast sees
                // only video entries.
                VideoListBean.VideoInfo info = (VideoListBean.VideoInfo) getItem(position);
                String url = info.getCoverUrl();
                if (!TextUtils.isEmpty(url)) {
                    Glide.with(context).load(url).dontAnimate().placeholder(context.getResources().getDrawable(R.drawable.bang_default)).error(context.getResources().getDrawable(R.drawable.bang_default)).into(holder.posterImage);
                }
                holder.liveTypeIcon.setImageResource(R.drawable.icon_name_card_video);
                String title = info.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    holder.titleText.setText(title);
                }
                int viewCount = info.getViewCount();
                if (viewCount > 0) {
                    holder.numText.setText(formatCount(viewCount));
                }
                holder.peopleText.setText(context.getString(R.string.people_see));
                break;
        }
        return convertView;
    }

    private String formatCount(int count) {
        // At 10000 and above, the count becomes ten-thousands with one truncated decimal and no
        // unit: 23456 gives 2 + 3/10f, printed "2.3", and 20000 gives "2.0". Smaller counts print
        // as they are.
        return count >= 10000 ? String.valueOf(count / 10000 + count % 10000 / 1000 / 10f) : String.valueOf(count);
    }

}
