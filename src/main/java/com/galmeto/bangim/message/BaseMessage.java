/*
 * Base wrapper around an SDK message. Subclasses supply the summary text, and the wrapper keeps a
 * read flag and an expiry flag that checkExpired sets.
 */
package com.galmeto.bangim.message;

import com.tencent.TIMMessage;

public abstract class BaseMessage {
    protected final String tag = "Message";
    public TIMMessage message;
    public boolean read = false;    //标记是否已读
    private boolean expired;        //消息是否过期

    public TIMMessage getMessage() {
        return message;
    }

    public abstract String getSummary();

    public boolean isSelf() {
        return message.isSelf();
    }

    public boolean isExpired() {
        return expired;
    }

    /**
     * 检查消息是否过期
     *
     * @param msg TIMMessage
     */
    public boolean checkExpired(TIMMessage msg) {
        if (msg != null) {
            // Expired when this message's timestamp exceeds msg's by more than 5 * 60 = 300; for
            // example, 1000 against 650 gives 350, so it is expired. A null msg also counts as
            // expired.
            expired = message.timestamp() - msg.timestamp() > 5 * 60;
            return expired;
        } else {
            expired = true;
            return true;
        }
    }

}
