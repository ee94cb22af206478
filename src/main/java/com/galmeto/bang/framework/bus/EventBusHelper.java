/*
 * Forwards register, unregister and post to EventBus.getDefault(), so any helper instance reaches
 * the same bus. getInstance returns the eager public instance, or a fresh one if that field was
 * set to null.
 */
package com.galmeto.bang.framework.bus;

import org.greenrobot.eventbus.EventBus;

public final class EventBusHelper {


    public static EventBusHelper instance = new EventBusHelper();

    private EventBusHelper() {
    }
    public static EventBusHelper getInstance() {
        return instance == null ? new EventBusHelper() : instance;
    }
    public void register(Object obj){
        EventBus.getDefault().register(obj);
    }
    public void unregister(Object obj){
        EventBus.getDefault().unregister(obj);
    }
    public void post(Object obj){
        EventBus.getDefault().post(obj);
    }

}
