/*
 * Provides one shared Observable for friendship events, created lazily through double-checked
 * locking on a volatile field. Observers register on the instance from getInstance, and unregister
 * clears them all.
 */
package com.galmeto.bangim.notify;

import java.util.Observable;

/**
 * Relays friendship events to java.util.Observable observers, one FriendEvent per notification.
 */
public class FriendNotifier extends Observable {

    private volatile static FriendNotifier instance;

    private FriendNotifier() {
    }

    public static FriendNotifier getInstance() {
        if (instance == null) {
            synchronized (FriendNotifier.class) {
                if (instance == null) {
                    instance = new FriendNotifier();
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
     * Carries only the kind of friendship event; a request to add, a read message or an added
     * friend.
     */
    public static class FriendEvent {
        public Type type;

        public enum Type {
            ADD_REQ, READ_MSG, ADD
        }
    }
}
