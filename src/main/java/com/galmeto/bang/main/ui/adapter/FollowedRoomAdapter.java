/*
 * Shows the rooms of a FollowedRoomListBean in a RecyclerView, followed by one footer row whenever
 * at least one room exists. getItemCount and getItemViewType both derive from getRoomCount, so
 * room rows occupy positions 0 to n-1 and the footer sits at n. The noMore flag decides whether
 * that footer uses the load-more or the no-more layout. Binding the load-more footer is what asks
 * the OnLoadMoreListener for the next page, and markNoMore switches the footer once paging is
 * finished. Taps on a room row go to the OnRoomClickListener along with the image prefix, while
 * taps on the avatar open the user info popup directly.
 */
package com.galmeto.bang.main.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import com.galmeto.bang.framework.bean.FollowedRoomListBean;
import com.galmeto.bang.framework.bean.RoomBean;
import com.galmeto.bang.framework.util.CommonUtil;
import com.galmeto.bang.framework.widget.CircleImageView;
import com.f.a.c_2;

public class FollowedRoomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private FollowedRoomListBean roomListBean;
    private LayoutInflater inflater;
    /**
     * Once markNoMore sets this, no method in this adapter sets it back to false, so the footer
     * keeps the no-more layout from then on.
     */
    private boolean noMore = false;

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; any value
     * other than the two footer codes inflates a room row.
     */
    private static final int VIEW_TYPE_ROOM = 0;
    private static final int VIEW_TYPE_LOADMORE = 1;
    private static final int VIEW_TYPE_NO_MORE = 2;
    private OnLoadMoreListener loadMoreListener;
    OnRoomClickListener roomClickListener;
    /**
     * Holds the view inflated by the latest onCreateViewHolder call; each call overwrites it.
     */
    private View currentView;

    public FollowedRoomAdapter(Context context, FollowedRoomListBean roomListBean) {
        this.context = context;
        this.roomListBean = roomListBean;
        this.inflater = LayoutInflater.from(context);
    }

    public void setLoadMoreListener(FollowedRoomAdapter.OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_TYPE_LOADMORE) {
            currentView = inflater.inflate(R.layout.main_hot_list_loadmore, parent, false);
            vh = new LoadMoreViewHolder(currentView);
        } else if (viewType == VIEW_TYPE_NO_MORE) {
            currentView = inflater.inflate(R.layout.main_hot_list_nomore, parent, false);
            vh = new NoMoreViewHolder(currentView);
        } else {
            currentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_hot_room_item, parent, false);
            vh = new RoomViewHolder(currentView);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding the load-more footer is the trigger for fetching the next page, so
        // setLoadMoreListener must have been called before the footer first appears, because the
        // listener is called directly.
        if (holder == null) {
            return;
        } else if (holder instanceof LoadMoreViewHolder) {
            loadMoreListener.onLoadMore();
        }

        // Footer rows pass through this switch untouched, since only VIEW_TYPE_ROOM has a case.
        switch (getItemViewType(position)) {
            case VIEW_TYPE_ROOM:
                // Position indexes the room list directly: the footer is the only extra row and it
                // comes after the rooms, so room positions 0 to n-1 match list indices.
                if (getRoomCount() > 0) {
                    final RoomBean room = roomListBean.getRoomList().get(position);
                    if (null != room) {
                        RoomViewHolder vh = (RoomViewHolder) holder;
                        /* 描写画像 */
                        String userImg = roomListBean.getImagePrefix() + room.getPortrait();
                        // The URL is the list-wide image prefix joined to the room's portrait
                        // path; the poster below is built from the same prefix.
                        if (!TextUtils.isEmpty(userImg)) {
                            Glide.with(context).load(userImg).dontAnimate().placeholder(R.drawable.bang_default).error(R.drawable.bang_default_heand).into(vh.headImage);
                        } else {
                            vh.headImage.setImageResource(R.drawable.bang_default_heand);
                        }
                        vh.headImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                c_2.a(context,"follow_enterhostinfo");
                                CommonUtil.showUserInfoPopup(context, room.getRoomId(), null, null);
                            }
                        });
                        /* 描写开播昵称 */
                        String name = room.getNickname();
                        if (!TextUtils.isEmpty(name)) {
                            vh.nickNameText.setText(name);
                        }
                        /* 描写市 */
                        String city = room.getCityName();
                        if (!TextUtils.isEmpty(city)) {
                            vh.cityText.setText(city);
                        }
                        /* 描写本轮主题  */
                        String title = room.getRoomTheme();
                        if (!TextUtils.isEmpty(title)) {
                            vh.contentText.setText(title);
                        }
                        /* 描写在线人数 */
                        int onlineCount = room.getOnlineCount();
                        // Zero still shows as "0" plus the unit text; only a negative count skips
                        // the update.
                        if (onlineCount >= 0) {
                            vh.onlineCountText.setText(formatOnlineCount(onlineCount));
                        }

                        /* 描写房间背景图片 */
                        String roomImage = roomListBean.getImagePrefix() + room.getPoster();
                        if (!TextUtils.isEmpty(roomImage)) {
                            Glide.with(context).load(roomImage).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(vh.posterImage);
                        }
                        // Any positive live type counts as live and shows the badge; zero or below
                        // hides it with GONE so it takes no space.
                        if (room.getLiveType() > 0) {
                            vh.livingImage.setVisibility(View.VISIBLE);
                        } else {
                            vh.livingImage.setVisibility(View.GONE);
                        }
                        vh.rootView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Clicks are ignored until setOnRoomClickListener is called; the
                                // prefix is passed on so the receiver can build the same full
                                // image URLs used here.
                                if (roomClickListener != null) {
                                    roomClickListener.onRoomClick(roomListBean.getImagePrefix(), room);
                                }
                            }
                        });
                    }
                }
        }
    }


    @Override
    public int getItemViewType(int position) {
        // The footer type is returned only for position n when n > 0. For example, with 5 rooms,
        // position 5 is the footer and positions 0 to 4 are rooms. With no rooms every position
        // reports VIEW_TYPE_ROOM, but getItemCount is then 0.
        return position == getRoomCount() && getRoomCount() > 0 ? (noMore ? VIEW_TYPE_NO_MORE : VIEW_TYPE_LOADMORE) : VIEW_TYPE_ROOM;
    }

    private int getRoomCount() {
        // Treats a null bean, a null list and an empty list alike as zero rooms.
        return roomListBean != null && roomListBean.getRoomList() != null && roomListBean.getRoomList().size() > 0 ? roomListBean.getRoomList().size() : 0;
    }

    @Override
    public int getItemCount() {
        return getCountWithFooter(noMore);
    }

    /**
     * Switches the footer to the no-more layout. lastItemCount is the position passed to
     * notifyItemChanged; the footer itself sits at position getRoomCount() and stays.
     */
    public void markNoMore(int lastItemCount) {
        // The flag is set before the notify call so that the rebind of that position already sees
        // the new view type.
        noMore = true;
        notifyItemChanged(lastItemCount);
    }

    /**
     * Adds exactly one footer row when rooms exist, so 8 rooms give 9 rows and 0 rooms give 0; the
     * hasFooter argument does not change the result.
     */
    public int getCountWithFooter(boolean hasFooter) {
        if (getRoomCount() <= 0) {
            return getRoomCount();
        } else {
            return getRoomCount() + 1;
        }
    }


    /**
     * Looks up each child view once per inflated room row so that binding avoids repeated
     * findViewById calls; rootView is the whole row and receives the row click.
     */
    public class RoomViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public CircleImageView headImage;
        public TextView nickNameText;
        public TextView cityText;
        public TextView contentText;
        public TextView onlineCountText;
        public ImageView posterImage;
        public ImageView livingImage;

        public RoomViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            headImage = (CircleImageView) itemView.findViewById(R.id.cimg_head);
            nickNameText = (TextView) itemView.findViewById(R.id.tv_nickName);
            cityText = (TextView) itemView.findViewById(R.id.tv_city);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            onlineCountText = (TextView) itemView.findViewById(R.id.tv_attention_num);
            posterImage = (ImageView) itemView.findViewById(R.id.img_poster);
            livingImage = (ImageView) itemView.findViewById(R.id.img_living);
        }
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
     * Called from onBindViewHolder each time the load-more footer is bound, which can happen again
     * when the footer scrolls back into view.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }


    /**
     * Counts of 10000 and above are shown in units of W with one truncated decimal. For example,
     * 12345 gives 1 and then mod = 12 - 10 = 2, so "1.2W". A count of 10500 gives mod 0 and plain
     * "1W", while 9999 stays "9999".
     */
    public SpannableStringBuilder formatOnlineCount(int onlineCount) {
        String users = "";
        if (onlineCount >= 10000) {
            users = (onlineCount / 10000) + "";
            int mod = (onlineCount / 1000) - ((onlineCount / 10000) * 10);
            if (mod == 0) {
                users += "W";
            } else {
                users += "." + mod + "W";
            }
        } else {
            users = onlineCount + "";    // 在线人数
        }
        // The colour and size spans cover only the number; being SPAN_EXCLUSIVE_EXCLUSIVE, they do
        // not extend over the unit string appended afterwards. AbsoluteSizeSpan with a plain int
        // sets the size in pixels.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(users)) {
            builder.append(users);
            builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.kk_fd5b43)), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(57), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        builder.append(context.getResources().getString(R.string.person));
        return builder;
    }

    /**
     * onRoomClick receives the list's image prefix along with the tapped room.
     */
    public interface OnRoomClickListener {
        void onRoomClick(String imgPrefix, RoomBean room);

    }

    public void setOnRoomClickListener(OnRoomClickListener l) {
        roomClickListener = l;
    }
}
