/*
 * Provides one shared Observable for group events, created lazily through double-checked locking
 * on a volatile field. Observers register on the instance from getInstance, and unregister clears
 * them all at once.
 */
package com.galmeto.bangim.notify;

import java.util.Observable;

/**
 * Relays group events to java.util.Observable observers, one GroupEvent per notification.
 */
public class GroupNotifier extends Observable {

    private volatile static GroupNotifier instance;

    private GroupNotifier() {
    }

    public static GroupNotifier getInstance() {
        if (instance == null) {
            synchronized (GroupNotifier.class) {
                if (instance == null) {
                    instance = new GroupNotifier();
                }
            }
        }
        return instance;
    }

    /**
     * Drops this notifier's observers; the other notifiers keep theirs.
     */
    public void unregister() {
        deleteObservers();
    }

    /**
     * The type tells an observer how to cast data before using it.
     */
    public static class GroupEvent {
        public Type type;
        /**
         * A TIMGroupCacheInfo for UPDATE and ADD, the group id String for DEL.
         */
        public Object data;

        public enum Type {
            UPDATE, ADD, DEL
        }
    }
}
