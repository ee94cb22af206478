/*
 * Shows search results from a SearchBean as RecyclerView rows with avatar, nickname, live badge
 * and a follow button. The adapter passes itself to a FollowHelper as the FollowCallback and hands
 * over the tapped button as the tag. The success callbacks then update the follow ids held by
 * SettingManager and swap that button's icon. Follow state is read from SettingManager both when a
 * row is bound and again when the button is tapped. Tapping a row opens the user info popup for a
 * user who is not live, or enters the room of one who is.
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
import com.f.a.c_2;
import com.galmeto.bang.R;
import com.galmeto.bang.framework.api.SettingManager;
import com.galmeto.bang.framework.bean.AddFollowBean;
import com.galmeto.bang.framework.bean.CancelFollowBean;
import com.galmeto.bang.framework.bean.SearchBean;
import com.galmeto.bang.framework.ui.follow.FollowCallback;
import com.galmeto.bang.framework.ui.follow.FollowHelper;
import com.galmeto.bang.framework.util.CommonUtil;
import com.galmeto.bang.framework.util.RoomNavigator;
import com.galmeto.bang.framework.widget.CircleImageView;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FollowCallback {
    private Context context;
    private LayoutInflater inflater;
    private SearchBean searchBean;
    /**
     * Created with this adapter as its callback, so follow results arrive in onFollowSuccess and
     * onUnfollowSuccess below.
     */
    private  FollowHelper followHelper = new FollowHelper(this);

    public SearchAdapter(Context context, SearchBean searchBean) {
        this.context = context;
        this.searchBean = searchBean;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // Every row uses the one search_item layout, so viewType is not consulted.
        View view = inflater.inflate(R.layout.search_item, parent, false);
        vh = new SearchViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Binds nothing when the bean or its list is null or empty.
        if (searchBean != null && searchBean.getRoomList() != null) {
            final List<SearchBean.RoomListBean> roomList = searchBean.getRoomList();
            if (roomList.size() > 0) {
                final SearchViewHolder viewHolder = (SearchViewHolder) holder;
                /* 描写画像 */
                String userImg = searchBean.getImagePrefix() + roomList.get(position).getPortrait();
                if (!TextUtils.isEmpty(userImg)) {
                    Glide.with(context).load(userImg).dontAnimate().placeholder(R.drawable.bang_default).error(R.drawable.bang_default_heand).into(viewHolder.headImage);
                } else {
                    viewHolder.headImage.setImageResource(R.drawable.bang_default_heand);
                }
                /* 描写开播昵称 */
                String name = roomList.get(position).getNickname();
                if (!TextUtils.isEmpty(name)) {
                    viewHolder.nickNameText.setText(name);
                }

                int liveType = roomList.get(position).getLiveType();
                if (liveType > 0) {
                    viewHolder.livingImage.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.livingImage.setVisibility(View.GONE);
                }

                // Rows for the logged-in user hide the follow button. The room id is compared with
                // the user id of the stored login result, which must therefore be present while
                // results are shown.
                if (roomList.get(position).getRoomId() == SettingManager.getInstance().getLoginResult().getUserId()) {
                    viewHolder.attentionImage.setVisibility(View.GONE);
                } else {
                    viewHolder.attentionImage.setVisibility(View.VISIBLE);
                }

                // The icon reflects SettingManager's follow ids at bind time, with the room id
                // widened to long for that lookup.
                if (SettingManager.getInstance().isFollowing((long) roomList.get(position).getRoomId())) {
                    viewHolder.attentionImage.setImageResource(R.drawable.already_attention);
                } else {
                    viewHolder.attentionImage.setImageResource(R.drawable.add_attention);
                }
                viewHolder.attentionImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // State is checked again at tap time, so a tap after a successful follow
                        // unfollows even if the row was not rebound. The button itself is passed
                        // as the tag and comes back in the callbacks.
                        if (SettingManager.getInstance().isFollowing((long) roomList.get(position).getRoomId())) {
                            followHelper.unfollow(searchBean.getRoomList().get(position).getRoomId(), viewHolder.attentionImage);
                        } else {
                            followHelper.follow(searchBean.getRoomList().get(position).getRoomId(), viewHolder.attentionImage);
                        }
                    }
                });

                viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        c_2.a(context, "search_enter_info");
                        // Live type 0 opens the user info popup; any other value enters the room
                        // with its screen type.
                        if (roomList.get(position).getLiveType() == 0) {
                            CommonUtil.showUserInfoPopup(context, roomList.get(position).getRoomId(), null, null);
                        } else {
                            SearchBean.RoomListBean bean = roomList.get(position);
                            RoomNavigator.enterRoom(context, bean.getRoomId(), bean.getScreenType());
                        }
                    }
                });
            }
        }
    }


    @Override
    public int getItemCount() {
        // searchBean itself is dereferenced here, so the adapter needs a non-null bean; a null or
        // empty list gives zero rows.
        return searchBean.getRoomList() != null && searchBean.getRoomList().size() > 0 ? searchBean.getRoomList().size() : 0;
    }

    /**
     * Caches the row's child views; rootView is the whole row and takes the row click.
     */
    private class SearchViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        private CircleImageView headImage;
        private TextView nickNameText;
        private ImageView livingImage;
        private ImageView attentionImage;

        public SearchViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            headImage = (CircleImageView) itemView.findViewById(R.id.cimg_head);
            nickNameText = (TextView) itemView.findViewById(R.id.tv_nickName);
            livingImage = (ImageView) itemView.findViewById(R.id.img_living);
            attentionImage = (ImageView) itemView.findViewById(R.id.img_attention);
        }

    }

    @Override
    public void onFollowSuccess(long userId, AddFollowBean addFollow, Object tag) {
        // Recording the id first means later isFollowing checks, on rebind or the next tap, see
        // the new state. The tag is cast back to the ImageView passed to follow.
        SettingManager.getInstance().addFollowId(userId);
        ((ImageView) tag).setImageResource(R.drawable.already_attention);
    }

    /**
     * On failure, both the stored follow ids and the icon stay as they were.
     */
    @Override
    public void onFollowFailed() {

    }

    @Override
    public void onUnfollowSuccess(long userId, CancelFollowBean cancelFollow, Object tag) {
        // Removes the id so that the next tap follows again, then restores the add icon on the
        // passed button.
        SettingManager.getInstance().removeFollowId(userId);
        ((ImageView) tag).setImageResource(R.drawable.add_attention);
    }

    /**
     * As with onFollowFailed, nothing changes on failure.
     */
    @Override
    public void onUnfollowFailed() {

    }

}
