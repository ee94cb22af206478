/*
 * Turns each batch of new SDK messages into one Observable notification per message, so that
 * observers such as the presenters receive single TIMMessage objects.
 */
package com.galmeto.bangim.notify;

import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;

import java.util.List;
import java.util.Observable;

public class NewMessageNotifier extends Observable implements TIMMessageListener {

    /**
     * volatile is used with the double-checked lock in getInstance, so the instance is created and
     * registered only once.
     */
    private volatile static NewMessageNotifier instance;

    private NewMessageNotifier() {
        TIMManager.getInstance().addMessageListener(this);
    }

    public static NewMessageNotifier getInstance() {
        if (instance == null) {
            synchronized (NewMessageNotifier.class) {
                if (instance == null) {
                    instance = new NewMessageNotifier();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        for (TIMMessage msg : list) {
            // Observable sends nothing unless it is marked changed, and it clears the mark after
            // each notify, so the call is repeated for every message.
            setChanged();
            notifyObservers(msg);
        }
        return false; //返回true将终止回调链，不再调用下一个新消息监听器
    }
}
