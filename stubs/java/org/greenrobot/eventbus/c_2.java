// Stand-in for the obfuscated name of EventBus 3 (org.greenrobot.eventbus.EventBus): a() =
// getDefault, a = register, b = unregister, c = post; hands on to the real EventBus.
package org.greenrobot.eventbus;

public class c_2 {
    private static final c_2 instance = new c_2();

    public static c_2 a() {
        return instance;
    }

    public void a(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public void b(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public void c(Object event) {
        EventBus.getDefault().post(event);
    }
}
