/*
 * Base for conversation entries identified by peer and conversation type. Equality and hashing use
 * both fields, and the natural order puts the latest timestamp first, so sorting a list puts the
 * newest conversations at the top.
 */
package com.galmeto.bangim.message;

import com.tencent.TIMConversationType;

public abstract class BaseConversation implements Comparable {
    protected String peer;
    protected TIMConversationType type;

    public String getPeer() {
        return peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        BaseConversation that = (BaseConversation) o;
        if (!peer.equals(that.peer)) return false;
        if (type != that.type) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = peer.hashCode();
        result = 31 * result + type.hashCode();
        return result;
    }


    @Override
    public int compareTo(Object o) {
        if (!(o instanceof BaseConversation)) {
            throw new ClassCastException();
        }

        BaseConversation that = (BaseConversation) o;
        // The subtraction is reversed to give descending order: this at 100 and that at 200 gives
        // ts = 100 > 0, so this sorts after that. The sign is then reduced to 1, -1 or 0 rather
        // than narrowing the long to int.
        long ts = that.getTimestamp() - this.getTimestamp();

        return ts > 0 ? 1 : ts < 0 ? -1 : 0;
    }

    public abstract long getTimestamp();

}
