/*
 * Adapts an SDK conversation to BaseConversation, copying peer and type at construction and
 * ordering by the timestamp of whatever last message is set on it. The unread count comes from the
 * SDK conversation, or is 0 when there is none.
 */
package com.galmeto.bangim.message;

import android.text.TextUtils;

import com.galmeto.bangim.util.Logger;
import com.tencent.TIMConversation;

public class TimConversation extends BaseConversation {
    private TIMConversation conversation;
    private BaseMessage lastMessage;
    private long timestamp = 0;

    public TimConversation(TIMConversation conversation) {
        this.conversation = conversation;

        if (conversation != null) {
            type = conversation.getType();
            peer = conversation.getPeer();
        }
    }

    public void setLastMessage(BaseMessage lastMessage) {
        this.lastMessage = lastMessage;

        // Clearing the last message keeps any earlier positive timestamp, so the conversation
        // holds its place when sorted; only a negative value is reset to 0.
        if (null == lastMessage) {
            if (timestamp <= 0) {
                timestamp = 0;
            }
        } else {
            timestamp = lastMessage.getMessage().timestamp();
        }
    }

    public BaseMessage getLastMessage() {
        return lastMessage;
    }

    public long getUnreadCount() {
        return null == conversation ? 0 : conversation.getUnreadMessageNum();
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Equality here compares only the peer and ignores type, and it is false when the other peer
     * is null or empty.
     */
    @Override
    public boolean equals(Object o) {
        boolean flag = false;

        if (o instanceof TimConversation) {
            String id = ((TimConversation) o).getPeer();
            if (!TextUtils.isEmpty(id)) {
                flag = id.equals(peer);
            }

            Logger.verbose("", "ConversationImp.equals : " + flag);
        }

        return flag;
    }


    public void setPeer(String peer) {
        this.peer = peer;
    }
}
