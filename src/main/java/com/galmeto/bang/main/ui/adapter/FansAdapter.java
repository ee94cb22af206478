/*
 * Shows the users of a FansBean in a RecyclerView, followed by one footer row that either asks for
 * the next page or, after markNoMore, binds as a bare View. A null bean, null list or empty list
 * counts as zero users, and the footer is then left out too, so an empty list shows no rows.
 * Binding the load-more footer calls the listener, so setLoadMoreListener has to be called before
 * that row first appears. Nothing here sets noMore back to false. Tapping a user enters their live
 * room or opens a profile popup, with at most one accepted tap per second.
 */
package com.galmeto.bang.main.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bang.R;
import com.galmeto.bang.framework.bean.FansBean;
import com.galmeto.bang.framework.util.CommonUtil;
import com.galmeto.bang.framework.util.RoomNavigator;
import com.galmeto.bang.framework.widget.CircleImageView;

public class FansAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private FansBean fansBean;
    private OnLoadMoreListener loadMoreListener;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public LoadMoreViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Simple Item View Holder
     */
    public class FanViewHolder extends RecyclerView.ViewHolder {
        private final View root;
        private CircleImageView avatar;
        private TextView nameText;
        private ImageView liveState;


        public FanViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            avatar = (CircleImageView) itemView.findViewById(R.id.avatar);
            nameText = (TextView) itemView.findViewById(R.id.name);
            liveState = (ImageView) itemView.findViewById(R.id.live_state);
        }
    }

    /**
     * Once true, the footer position reports VIEW_EMPTY instead of VIEW_LOADMORE.
     */
    private boolean noMore = false;
    private LayoutInflater inflater;

    public FansAdapter(Context context, final FansBean fansBean) {
        this.context = context;
        this.fansBean = fansBean;
        inflater = LayoutInflater.from(context);
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            // The footer uses bang_load_more while more pages may come. VIEW_EMPTY builds a plain
            // View with no content in place of the footer.
            case VIEW_LOADMORE:
                View loadMoreView = inflater.inflate(R.layout.bang_load_more, parent, false);
                viewHolder = new LoadMoreViewHolder(loadMoreView);
                break;
            case VIEW_EMPTY:
                View emptyView = new View(context);
                viewHolder = new EmptyViewHolder(emptyView);
                break;
            // User rows use the bang_follow_item layout. Any unknown type also falls through to
            // this case.
            case VIEW_ITEM:
            default:
                View view = inflater.inflate(R.layout.bang_follow_item, parent, false);
                viewHolder = new FanViewHolder(view);
        }
        return viewHolder;
    }

    /**
     * Type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int VIEW_ITEM = 0;
    private static final int VIEW_LOADMORE = 1;
    private static final int VIEW_EMPTY = 2;

    @Override
    public int getItemViewType(int position) {
        // The footer sits one past the last user: with 20 users, positions 0 to 19 are users and
        // 20 is the footer. The count check keeps position 0 of an empty list from being read as a
        // footer, matching getItemCount, which returns 0 then.
        if (getFansCount() > 0 && position == getFansCount()) {
            return noMore ? VIEW_EMPTY : VIEW_LOADMORE;
        }
        return VIEW_ITEM;
    }

    /**
     * Bind data to item views
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) return;

        // Every bind of this footer calls onLoadMore, including a rebind after the row scrolls off
        // and back, so a page can be requested more than once.
        if (holder instanceof LoadMoreViewHolder) {
            loadMoreListener.onLoadMore();
        }

        switch (getItemViewType(position)) {
            case VIEW_LOADMORE:
            case VIEW_EMPTY:

                break;
            case VIEW_ITEM:
            default:
                // Positions reaching this case are below getFansCount, so they index the user list
                // directly.
                if (getFansCount() > 0) {
                    final FansBean.UserListBean user = fansBean.getUserList().get(position);
                    if (user != null) {
                        FanViewHolder followViewHolder = (FanViewHolder) holder;

                        // The avatar URL is the bean's image prefix joined to the user's portrait
                        // path. Glide shows bang_default_heand while loading and on failure.
                        String avatarURL = fansBean.getImagePrefix() + user.getPortrait();
                        Glide.with(context).load(avatarURL)
                                .dontAnimate()
                                .placeholder(R.drawable.bang_default_heand)
                                .error(R.drawable.bang_default_heand)
                                .into(followViewHolder.avatar);

                        if (!TextUtils.isEmpty(user.getNickname())) {
                            followViewHolder.nameText.setText(user.getNickname());
                        }

                        final int liveType = user.getLiveType();
                        // A liveType of 1 or 2 counts as live. The same test both shows the
                        // indicator and picks the click action.
                        if (liveType == 1 || liveType == 2) {
                            followViewHolder.liveState.setVisibility(View.VISIBLE);
                        } else {
                            followViewHolder.liveState.setVisibility(View.GONE);
                        }

                        // Each bind sets a new listener that captures this user and liveType,
                        // replacing the one left by the holder's previous row.
                        followViewHolder.root.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Live users go to RoomNavigator with their id and screen type.
                                // Everyone else gets the user info popup.
                                if (isClickAllowed()) {
                                    if (liveType == 1 || liveType == 2) {
                                        RoomNavigator.enterRoom(context, user.getUserId(), user.getScreenType());
                                    } else {
                                        CommonUtil.showUserInfoPopup(context, user.getUserId(), null, null);
                                    }
                                }
                            }
                        });
                    }
                }
        }
    }

    @Override
    public int getItemCount() {
        // An empty list yields 0 rows with no footer. Otherwise the footer adds one, so 20 users
        // give 21 rows.
        if (getFansCount() <= 0) return getFansCount();
        return getFansCount() + 1;
    }

    /**
     * The caller passes the footer position. After this, the row binds as an empty View instead of
     * calling onLoadMore; the row stays, so it is reported changed.
     */
    public void markNoMore(int position) {
        noMore = true;
        notifyItemChanged(position);
    }

    private int getFansCount() {
        if (null != fansBean && null != fansBean.getUserList() && fansBean.getUserList().size() > 0) {
            return fansBean.getUserList().size();
        }

        return 0;
    }

    private long lastClickTime;

    /**
     * The throttle is shared by all rows: a tap less than 1000 ms after the last accepted one is
     * refused, and only accepted taps move lastClickTime. lastClickTime starts at 0, so the first
     * tap passes. A clock that moves backwards gives a negative gap, which also passes.
     */
    private boolean isClickAllowed() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 1000) {
            return false;
        }
        lastClickTime = time;
        return true;
    }
}
