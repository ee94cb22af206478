/*
 * Provides one shared Observable for IM connection changes; observers register on the instance
 * from getInstance and are never removed by this class.
 */
package com.galmeto.bangim.notify;

import java.util.Observable;

/**
 * Tells java.util.Observable observers that the IM connection changed.
 */
public class ConnectionNotifier extends Observable {

    private volatile static ConnectionNotifier instance;

    private ConnectionNotifier() {
    }

    /**
     * Lazy singleton with double-checked locking; the volatile field lets other threads see a
     * fully built instance.
     */
    public static ConnectionNotifier getInstance() {
        if (instance == null) {
            synchronized (ConnectionNotifier.class) {
                if (instance == null) {
                    instance = new ConnectionNotifier();
                }
            }
        }
        return instance;
    }
}
