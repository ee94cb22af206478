/*
 * Turns chat text into styled lines, keeps them in a list shown by a ListView and opens a user's
 * info popup when a nickname is tapped. appendMessage builds each line through buildMessage, adds
 * it, refreshes the list and, in stream mode, scrolls to it; getView shows each stored line in one
 * reusable TextView.
 */
package com.galmeto.bang.room.vert;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.bang.framework.room.bean.RoomUserInfoBean;
import com.galmeto.bang.framework.util.CommonUtil;
import com.galmeto.bang.framework.widget.NameCardDialog;
import com.galmeto.bang.room.FullMsgNicknameClickListener;

import java.util.ArrayList;

/**
 * Chat lines of a room: "nickname: text" for a user's chat, the bare text for system lines. A tap
 * on a nickname opens that user's name card.
 */
public class ChatAdapter extends BaseAdapter {

    /**
     * Used both to build the TextViews and to open the user info popup from a tapped nickname.
     */
    private Context context;
    private ListView listView;
    /**
     * The caller's list is used directly, so clear empties the caller's list as well.
     */
    private ArrayList<ChatMessageText> messages;
    /** When set, the list follows the newest line. */
    private boolean streamMode;
    /**
     * Read when a nickname is tapped, not when the line is added, so a listener set later still
     * applies to older lines.
     */
    private NameCardDialog.OnFollowChangeListener followChangeListener;

    public ChatAdapter(Context context, ListView listView, ArrayList<ChatMessageText> messages) {
        this.context = context;
        this.listView = listView;
        this.messages = messages;
    }

    public void setStreamMode(boolean streamMode) {
        this.streamMode = streamMode;
    }

    /** Follow changes made on a name card opened from a nickname go to this listener. */
    public void setFollowChangeListener(NameCardDialog.OnFollowChangeListener followChangeListener) {
        this.followChangeListener = followChangeListener;
    }

    /**
     * The user's nickname (a span that calls listener), an optional colon, then text in color.
     * A null user gives the text alone.
     */
    public SpannableStringBuilder buildMessage(Context context, int color, RoomUserInfoBean user, String text,
                                               boolean withColon, UserInfoClickListener listener) {
        // The nickname span covers only the nickname because it is set before the separator is
        // appended; the color span begins after the separator, so nickname and separator keep the
        // view's default white.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (user != null && user.getNickname() != null) {
            builder.append(user.getNickname());
            builder.setSpan(new FullMsgNicknameClickListener(context, user, listener), 0, builder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(withColon ? ": " : " ");
        }
        int start = builder.length();
        // A null text appends nothing, so a user line without text still shows the nickname and
        // separator.
        builder.append(text == null ? "" : text);
        builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    public void appendMessage(String text, RoomUserInfoBean user, int color) {
        // Chat lines always use the colon form; the tap listener opens the popup for the tapped
        // user with the current follow listener.
        messages.add(new ChatMessageText(buildMessage(context, color, user, text, true, new UserInfoClickListener() {
            @Override
            public void onUserInfoClick(RoomUserInfoBean user) {
                CommonUtil.showUserInfoPopup(context, user.getUserId(), null, followChangeListener);
            }
        })));
        notifyDataSetChanged();
        if (streamMode) {
            // Selecting the last index moves the list to the line just added.
            listView.setSelection(messages.size() - 1);
        }
    }

    public void clear() {
        messages.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public ChatMessageText getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when the list is cleared and refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only TextViews are ever created here, so a recycled view can be cast back to one.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setTextColor(Color.WHITE);
            // A transparent highlight keeps a tapped nickname from being drawn with a selection
            // color.
            textView.setHighlightColor(Color.TRANSPARENT);
            // The movement method is what passes taps in the text on to the nickname span.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        textView.setText(getItem(position).getText());
        return textView;
    }
}
