/*
 * Shows the conversation list, one row per conversation with the peer name, a summary of the last
 * message, the last time and an unread badge. Row views are built once and reached afterwards
 * through a holder stored in the view's tag. The adapter reads the list it was given in the
 * constructor, so changes to that list show after the caller notifies.
 */
package com.galmeto.bang.main.ui.im;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.bang.R;
import com.galmeto.bangim.MessageTypes;
import com.galmeto.bangim.message.BaseMessage;
import com.galmeto.bangim.message.CustomMessage;
import com.galmeto.bangim.message.SystemMessage;
import com.galmeto.bangim.message.TimConversation;
import com.galmeto.bangim.util.BangUtils;

import java.util.List;

public class ConversationAdapter extends BaseAdapter {
    private Context context;

    /**
     * Stored as passed in; null is allowed, and getCount then reports zero rows.
     */
    private List<TimConversation> conversations;

    public ConversationAdapter(Context context, List<TimConversation> conversations) {
        this.context = context;
        this.conversations = conversations;
    }

    @Override
    public int getCount() {
        return conversations != null ? conversations.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return conversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers cannot tell rows apart by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConversationViewHolder holder;
        final TimConversation conversation;
        if (convertView == null) {
            // Inflating against the parent without attaching keeps the item's layout params from
            // the row layout.
            convertView = LayoutInflater.from(context).inflate(R.layout.bang_im_conversation_item, parent, false);
            holder = new ConversationViewHolder();
            holder.avatarView = (ImageView) convertView.findViewById(R.id.ivAvatar);
            holder.officialView = (ImageView) convertView.findViewById(R.id.ivOffical);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
            holder.summaryView = (TextView) convertView.findViewById(R.id.tvContent);
            holder.lastTimeView = (TextView) convertView.findViewById(R.id.tvLastTime);
            holder.unreadView = (TextView) convertView.findViewById(R.id.tvUnread);
            convertView.setTag(holder);
        } else {
            holder = (ConversationViewHolder) convertView.getTag();
        }

        conversation = conversations.get(position);
        if (conversation != null) {
            if (MessageTypes.isSpecialType(BangUtils.parseBangId(conversation.getPeer()))) {
            }
            holder.nameView.setText(conversation.getPeer());
            holder.summaryView.setText(buildSummary(conversation));
            holder.lastTimeView.setText(BangUtils.formatTime(context, conversation.getTimestamp()));
            long unreadCount = conversation.getUnreadCount();
            // Counts above 99 show "99+"; a count of 0 hides the badge entirely.
            String unread = unreadCount > 99 ? "99+" : String.valueOf(unreadCount);
            holder.unreadView.setText(unread);
            holder.unreadView.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }

    /**
     * Builds the preview from the last message: an empty string when there is none, the system
     * summary for custom kind 1, and a fixed notice for any other custom kind.
     */
    private CharSequence buildSummary(TimConversation conversation) {
        final BaseMessage msg = conversation.getLastMessage();
        if (msg == null) {
            return "";
        }
        if (msg instanceof CustomMessage) {
            CustomMessage customMessage = (CustomMessage) msg;
            if (customMessage.getKind() == 1) {
                return new SystemMessage(msg.getMessage()).getSummary();
            } else {
                return "【无法显示该消息类型，请升级到最新版本】";
            }
        } else {
            return msg.getSummary();
        }
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    public class ConversationViewHolder {
        ImageView avatarView;
        ImageView officialView;
        TextView nameView;
        TextView summaryView;
        TextView lastTimeView;
        TextView unreadView;
    }
}
