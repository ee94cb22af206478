/*
 * Builds the hot-room feed as one RecyclerView list. Position 0 is always a banner of BannerBean
 * activities, then comes one row per room from HotRoomListBean, then, when any rooms exist, a
 * footer. The footer asks for the next page, or shows a no-more layout after markNoMore. Banner
 * pages are filled and made clickable through a fresh BannerImageAdapter, while taps on a room row
 * go to the listener from setRoomClickListener together with the list's image prefix. Room i lives
 * at position i + 1 because of the banner, which puts the footer at roomCount + 1.
 */
package com.galmeto.bang.main.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bang.R;
import com.galmeto.bang.framework.bean.BannerBean;
import com.galmeto.bang.framework.bean.HotRoomListBean;
import com.galmeto.bang.framework.bean.RoomBean;
import com.galmeto.bang.framework.ui.view.banner.BGABanner;
import com.galmeto.bang.framework.util.CommonUtil;
import com.galmeto.bang.framework.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class HotRoomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private HotRoomListBean hotRoomList;
    private OnLoadMoreListener loadMoreListener;
    /**
     * Receives taps on room rows. While null, row taps do nothing.
     */
    HotRoomAdapter.OnRoomClickListener roomClickListener;
    private View currentView;
    /**
     * May be null or have no activities, in which case the banner shows a single blank entry.
     */
    private BannerBean bannerBean;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public LoadMoreViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class NoMoreViewHolder extends RecyclerView.ViewHolder {
        public NoMoreViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Simple Item View Holder
     */
    public class RoomViewHolder extends RecyclerView.ViewHolder {
        public final View itemRoot;
        public CircleImageView avatar;
        public TextView nicknameText;
        public TextView cityText;
        public TextView contentText;
        public TextView attentionText;
        public ImageView posterImage;
        public ImageView liveIndicator;


        public RoomViewHolder(View itemView) {
            super(itemView);
            itemRoot = itemView;
            avatar = (CircleImageView) itemView.findViewById(R.id.cimg_head);
            nicknameText = (TextView) itemView.findViewById(R.id.tv_nickName);
            cityText = (TextView) itemView.findViewById(R.id.tv_city);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            attentionText = (TextView) itemView.findViewById(R.id.tv_attention_num);
            posterImage = (ImageView) itemView.findViewById(R.id.img_poster);
            liveIndicator = (ImageView) itemView.findViewById(R.id.img_living);

        }
    }

    /**
     * Banner View Holder
     */
    public class BannerViewHolder extends RecyclerView.ViewHolder {
        public final View itemRoot;
        public BGABanner banner;

        public BannerViewHolder(View itemView) {
            super(itemView);
            itemRoot = itemView;
            banner = (BGABanner) itemView.findViewById(R.id.banner);

        }
    }

    /**
     * Chooses the footer layout: false shows main_hot_list_loadmore and fires onLoadMore on bind,
     * true shows main_hot_list_nomore. Only markNoMore changes it.
     */
    private boolean noMore = false;
    private LayoutInflater inflater;

    public HotRoomAdapter(Context context, final BannerBean bannerBean, final HotRoomListBean hotRoomList) {
        this.context = context;
        this.bannerBean = bannerBean;
        this.hotRoomList = hotRoomList;
        inflater = LayoutInflater.from(context);
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case VIEW_LOADMORE:
                View loadMoreView = inflater.inflate(R.layout.main_hot_list_loadmore, parent, false);
                viewHolder = new LoadMoreViewHolder(loadMoreView);
                break;
            case VIEW_NO_MORE:
                View noMoreView = inflater.inflate(R.layout.main_hot_list_nomore, parent, false);
                viewHolder = new NoMoreViewHolder(noMoreView);
                break;
            case VIEW_BANNER:
                // Banner and room rows inflate with the parent's Context, while the two footers
                // use the inflater built from the constructor's Context.
                currentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_layout, parent, false);
                viewHolder = new BannerViewHolder(currentView);
                break;
            case VIEW_ROOM:
            default:
                currentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_hot_room_item, parent, false);
                viewHolder = new RoomViewHolder(currentView);
                break;
        }
        return viewHolder;
    }

    /**
     * The codes only need to be distinct, since both switches compare them by value.
     */
    private static final int VIEW_ROOM = 1;
    private static final int VIEW_LOADMORE = 2;
    private static final int VIEW_NO_MORE = 3;
    private static final int VIEW_BANNER = 0;

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the banner even with no rooms, so an empty feed still has one row.
        if (position == 0) {
            return VIEW_BANNER;
        } else if (getRoomCount() > 0 && position == getRoomCount() + 1) {
            return noMore ? VIEW_NO_MORE : VIEW_LOADMORE;
        } else {
            return VIEW_ROOM;
        }
    }

    /**
     * Bind data to item views
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) return;

        // Binding the load-more footer requests the next page on every bind. The no-more footer
        // uses NoMoreViewHolder, so it never calls onLoadMore.
        if (holder instanceof LoadMoreViewHolder) {
            loadMoreListener.onLoadMore();
        }

        switch (getItemViewType(position)) {
            case VIEW_LOADMORE:
            case VIEW_NO_MORE:
                break;

            case VIEW_BANNER:
                BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;

                // A new BannerImageAdapter is made on every bind of the banner row, and it acts as
                // both the banner's adapter and its delegate.
                BannerImageAdapter bannerImageAdapter = new BannerImageAdapter(context);
                bannerViewHolder.banner.setAdapter(bannerImageAdapter);
                bannerViewHolder.banner.setDelegate(bannerImageAdapter);

                // With no activities, one new empty ActivityListBean is passed, so the banner
                // still has a page to draw.
                if (getBannerCount() <= 0) {
                    List models = new ArrayList<>();
                    BannerBean.ActivityListBean activityListBean = new BannerBean.ActivityListBean();
                    models.add(activityListBean);
                    bannerViewHolder.banner.setData(models, null);
                } else {
                    if (getBannerCount() == 1) {
                        List<BannerBean.ActivityListBean> activityList = bannerBean.getActivityList();
                        bannerViewHolder.banner.setData(activityList, null);
                    } else {
                        List<BannerBean.ActivityListBean> activityList = bannerBean.getActivityList();
                        bannerViewHolder.banner.setData(activityList, null);
                    }
                }
                break;
            case VIEW_ROOM:
            default:
                if (getRoomCount() > 0) {
                    // Subtracting one skips the banner: position 1 reads room 0.
                    final RoomBean room = hotRoomList.getRoomList().get(position - 1);
                    if (room != null) {
                        RoomViewHolder hotRoomViewHolder = (RoomViewHolder) holder;

                        String avatarURL = hotRoomList.getImagePrefix() + room.getPortrait();
                        if (!TextUtils.isEmpty(avatarURL)) {
                            // The avatar shows bang_default while loading and bang_default_heand
                            // if loading fails.
                            Glide.with(context).load(avatarURL).dontAnimate()
                                    .placeholder(R.drawable.bang_default)
                                    .error(R.drawable.bang_default_heand)
                                    .into(hotRoomViewHolder.avatar);
                        } else {
                            hotRoomViewHolder.avatar.setImageResource(R.drawable.bang_default_heand);
                        }
                        hotRoomViewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                com.f.a.c_2.a(context, "hot_enterhostinfo");
                                CommonUtil.showUserInfoPopup(context, room.getRoomId(), null, null);
                            }
                        });

                        String nickName = room.getNickname();
                        if (!TextUtils.isEmpty(nickName)) {
                            hotRoomViewHolder.nicknameText.setText(nickName);
                        }

                        String cityName = room.getCityName();
                        if (!TextUtils.isEmpty(cityName)) {
                            hotRoomViewHolder.cityText.setText(cityName);
                        }

                        String roomTheme = room.getRoomTheme();
                        if (!TextUtils.isEmpty(roomTheme)) {
                            hotRoomViewHolder.contentText.setText(roomTheme);
                        }

                        int onlineCount = room.getOnlineCount();
                        // Any count of zero or more goes through formatCount, so 0 shows as "0"
                        // followed by the person string.
                        if (onlineCount >= 0) {
                            hotRoomViewHolder.attentionText.setText(formatCount(onlineCount));
                        }

                        // The poster uses the same image prefix as the avatar, with the
                        // placeholder drawable shown while loading and on failure.
                        String thumbURL = hotRoomList.getImagePrefix() + room.getPoster();
                        if (!TextUtils.isEmpty(thumbURL)) {
                            Glide.with(context).load(thumbURL)
                                    .placeholder(R.drawable.placeholder)
                                    .error(R.drawable.placeholder)
                                    .into(hotRoomViewHolder.posterImage);
                        } else {
                            hotRoomViewHolder.posterImage.setImageResource(R.color.placeholder);
                        }

                        // The indicator shows for any liveType above 0 and is hidden otherwise.
                        if (room.getLiveType() > 0) {
                            hotRoomViewHolder.liveIndicator.setVisibility(View.VISIBLE);
                        } else {
                            hotRoomViewHolder.liveIndicator.setVisibility(View.GONE);
                        }

                        // roomClickListener is read when the tap happens, so a listener set after
                        // binding still receives taps.
                        hotRoomViewHolder.itemRoot.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (roomClickListener != null) {
                                    roomClickListener.onRoomClick(hotRoomList.getImagePrefix(), room);
                                }
                            }
                        });
                    }
                }
        }
    }

    @Override
    public int getItemCount() {
        return computeItemCount(noMore);
    }

    /**
     * Counts of 10000 and up are shown in units of ten thousand with one truncated decimal and a W
     * suffix. For 12345, wan is 1 and qian is 12 - 10 = 2, giving "1.2W"; 30000 gives qian 0 and
     * so "3W"; 19999 gives "1.9W" because integer division truncates. Smaller counts are printed
     * in full.
     */
    public SpannableStringBuilder formatCount(int count) {
        String countStr;
        if (count >= 10000) {
            int wan = count / 10000;
            int qian = count / 1000 - wan * 10;
            if (qian == 0) {
                countStr = wan + "W";
            } else {
                countStr = wan + "." + qian + "W";
            }
        } else {
            countStr = String.valueOf(count);
        }

        // Both spans cover only the number's characters: it is coloured kk_fd5b43 and sized at 57
        // pixels. The person string appended afterwards falls outside those exclusive spans and
        // keeps the TextView's own style.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(countStr)) {
            spannableStringBuilder.append(countStr);

            spannableStringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.kk_fd5b43)),
                    0, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(57),
                    0, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        spannableStringBuilder.append(context.getResources().getString(R.string.person));
        return spannableStringBuilder;
    }

    /**
     * Pass the footer's position, roomCount + 1. That row is then rebound with
     * main_hot_list_nomore, and binding it no longer calls onLoadMore.
     */
    public void markNoMore(int position) {
        noMore = true;
        notifyItemChanged(position);
    }

    /**
     * The count is the banner plus the rooms, plus one footer when any room exists: 0 rooms give 1
     * row and 10 rooms give 12. The footer row stays in either noMore state, only its layout
     * changes.
     */
    public int computeItemCount(boolean noMore) {
        int itemCount = getRoomCount() + 1;
        if (getRoomCount() > 0) {
            itemCount++;
        }

        return itemCount;
    }

    /**
     * Returns 1 for any non-empty activity list rather than its size, so the result works as a
     * yes-or-no flag.
     */
    private int getBannerCount() {
        if (null != bannerBean && null != bannerBean.getActivityList() && bannerBean.getActivityList().size() > 0) {
            return 1;
        }

        return 0;
    }

    /**
     * A null bean, null list and empty list all count as 0 rooms, which also drops the footer.
     */
    private int getRoomCount() {
        if (null != hotRoomList && null != hotRoomList.getRoomList() && hotRoomList.getRoomList().size() > 0) {
            return hotRoomList.getRoomList().size();
        }

        return 0;
    }

    /**
     * Replaces any previous listener. With null, row taps are ignored.
     */
    public void setRoomClickListener(OnRoomClickListener listener) {
        this.roomClickListener = listener;
    }

    public interface OnRoomClickListener {

        /**
         * prefixImage is the list's image prefix, which the receiver needs to build full image
         * URLs from the room's paths.
         */
        void onRoomClick(String prefixImage, RoomBean room);
    }
}
