package com.galmeto.bang.framework.bus;

import org.greenrobot.eventbus.c_2;

public final class EventBusHelper {


    public static EventBusHelper instance = new EventBusHelper();

    private EventBusHelper() {
    }
    public static EventBusHelper getInstance() {
        // Falls back to a fresh, unshared helper only if the public instance field has been set to
        // null.
        return instance == null ? new EventBusHelper() : instance;
    }
    public void register(Object obj){
        c_2
        .a().a(obj);
    }
    public void unregister(Object obj){
        c_2
        .a().b(obj);
    }
    public void post(Object obj){
        c_2
        .a().c(obj);
    }

}
