/*
 * Wraps the default EventBus so that registering or unregistering the same subscriber more than
 * once does nothing extra: each call checks isRegistered first.
 */
package jp.lanmezo.imagedecoration.utils;

import org.greenrobot.eventbus.EventBus;

public class EventBusHelper {

    /**
     * Delivery goes only to subscribers registered at the moment of posting.
     */
    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    public static void register(Object subscriber) {
        EventBus eventBus = EventBus.getDefault();
        boolean registered;
        synchronized (eventBus) {
            registered = eventBus.isRegistered(subscriber);
        }
        if (!registered) {
            eventBus.register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        EventBus eventBus = EventBus.getDefault();
        boolean registered;
        synchronized (eventBus) {
            registered = eventBus.isRegistered(subscriber);
        }
        if (registered) {
            eventBus.unregister(subscriber);
        }
    }
}
