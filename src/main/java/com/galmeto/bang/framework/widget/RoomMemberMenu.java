/*
 * Builds the content view for a popup menu of actions on a room member, and reports each tap
 * through MemberActionListener. createView inflates the option layout and picks which rows to
 * show: for the logged-in user's own id only the mute row is shown; otherwise, when allowManage is
 * set, mute and kick are shown unless the member is an admin; in every other case all action rows
 * are hidden. The remaining overrides give fixed popup settings: full width, content-wrapping
 * height, zero offsets, a transparent background and the name_card_anim animation.
 */
package com.galmeto.bang.framework.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmeto.bang.framework.R;
import com.galmeto.bang.framework.api.SettingManager;
import com.galmeto.bang.framework.ui.view.popup.PopupContent;

public class RoomMemberMenu implements PopupContent {
    private Context context;
    private long userId;
    /**
     * Both flags keep these defaults within this class; admin also chooses the label and action of
     * the set-admin row.
     */
    private boolean allowManage = true;
    private boolean admin = false;
    private MemberActionListener listener;

    public RoomMemberMenu(Context context, long userId, MemberActionListener listener) {
        this.context = context;
        this.userId = userId;
        this.listener = listener;
    }

    @Override
    public View createView() {
        View contentView = LayoutInflater.from(context)
                .inflate(R.layout.kk_vert_roommem_dialog_option, null);
        View shutUpView = contentView.findViewById(R.id.shutup);
        View kickOutView = contentView.findViewById(R.id.out);
        TextView setAdminView = (TextView) contentView.findViewById(R.id.set_as_admim);
        View adminListView = contentView.findViewById(R.id.admim_list);
        // Compared with the user id from SettingManager's login result, so this branch is for the
        // logged-in user's own entry.
        if (userId == SettingManager.getInstance().getLoginResult().getUserId()){
            shutUpView.setVisibility(View.VISIBLE);
            shutUpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onShutUp();
                    }
                }
            });
            // Hidden rows are still given listeners, so showing one later needs only a visibility
            // change.
            kickOutView.setVisibility(View.GONE);
            kickOutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onKickOut();
                    }
                }
            });
            setAdminView.setVisibility(View.GONE);
            // The label is chosen now, but the click handler reads admin again when it is tapped.
            if (admin) {
                setAdminView.setText(context.getString(R.string.bang_name_card_manage_cancel_admin));
            } else {
                setAdminView
                        .setText(context.getString(R.string.bang_name_card_manage_set_as_admin));
            }
            setAdminView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        if (admin) {
                            listener.onCancelAdmin();
                        } else {
                            listener.onSetAdmin();
                        }
                    }
                }
            });
            adminListView.setVisibility(View.GONE);
            adminListView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onOpenAdminList();
                    }
                }
            });

        } else if(allowManage){
            if (admin) {
                shutUpView.setVisibility(View.GONE);
                kickOutView.setVisibility(View.GONE);
            } else {
                shutUpView.setVisibility(View.VISIBLE);
                shutUpView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onShutUp();
                        }
                    }
                });
                kickOutView.setVisibility(View.VISIBLE);
                kickOutView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onKickOut();
                        }
                    }
                });

            }
            setAdminView.setVisibility(View.GONE);
            adminListView.setVisibility(View.GONE);

        } else {
            shutUpView.setVisibility(View.GONE);
            kickOutView.setVisibility(View.GONE);
            setAdminView.setVisibility(View.GONE);
            adminListView.setVisibility(View.GONE);
        }

        // Cancel does not close anything itself; the listener decides how to dismiss the menu.
        contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.dismissMenu();
                }
            }
        });
        return contentView;
    }

    @Override
    public void onRelease() {

    }

    @Override
    public int getYOffset() {
        return 0;
    }

    @Override
    public int getTouchOffset() {
        return 0;
    }

    @Override
    public int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getAnimationStyle() {
        return R.style.name_card_anim;
    }

    @Override
    public Drawable getBackground() {
        // A transparent color drawable, so only the inflated layout is visible.
        return context.getResources().getDrawable(R.color.transparent);
    }

    public interface MemberActionListener {
        /**
         * 关闭菜单
         */
        void dismissMenu();

        /**
         * 禁言
         */
        void onShutUp();

        /**
         * 踢出
         */
        void onKickOut();

        /**
         * 设置管理员
         */
        void onSetAdmin();

        /**
         * 取消管理员
         */
        void onCancelAdmin();

        /**
         * 打开管理员列表
         */
        void onOpenAdminList();

    }
}
