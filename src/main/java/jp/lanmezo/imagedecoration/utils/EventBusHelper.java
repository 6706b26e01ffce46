package jp.lanmezo.imagedecoration.utils;

import zb.d_2;

public class EventBusHelper {

    public static void post(Object event) {
        d_2.b().e(event);
    }

    public static void register(Object subscriber) {
        d_2 eventBus = d_2.b();
        // Membership in b is read while holding the bus monitor.
        boolean registered;
        synchronized (eventBus) {
            registered = eventBus.b.containsKey(subscriber);
        }
        // A subscriber that is already registered is skipped, so repeated register calls do not
        // add it twice.
        if (!registered) {
            eventBus.i(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        d_2 eventBus = d_2.b();
        boolean registered;
        synchronized (eventBus) {
            registered = eventBus.b.containsKey(subscriber);
        }
        // Unregistering an unknown subscriber does nothing.
        if (registered) {
            eventBus.k(subscriber);
        }
    }
}
