/*
 * Lazily created singleton over the default EventBus. Each listener is wrapped in a Proxy, which
 * is registered on the bus and returned as the handle for unregister. Every YXFEvent passed to
 * fire is delivered to all registered proxies, and each proxy calls its listener on the main
 * thread.
 */
package im.yixin.family.event;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class YXFEventManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    static volatile YXFEventManager defaultInstance;

    public static YXFEventManager getInstance() {
        if (defaultInstance == null) {
            synchronized (YXFEventManager.class) {
                if (defaultInstance == null) {
                    defaultInstance = new YXFEventManager();
                }
            }
        }
        return defaultInstance;
    }

    private final EventBus eventBus;

    public static String TAG = "EventManager";

    private YXFEventManager() {
        eventBus = EventBus.getDefault();
    }

    /**
     * 注册回调，返回代理对象作为tag，onEvent方法会在主线程回调
     * @param callback 回调事件的listener，为null时返回null
     */
    public final Object register(Listener callback) {
        Object proxy = null;
        if (callback != null){
            proxy = new Proxy(callback);
            eventBus.register(proxy);
        }
        return proxy;
    }

    public final void unregister(Object proxy){
        // Only Proxy handles returned by register are unregistered; null or any other object is
        // ignored.
        if (proxy != null && proxy instanceof Proxy){
            eventBus.unregister(proxy);
        }
    }
    /**
     * 分发事件到所有订阅者
     *
     * @param event 待分发事件
     */
    public final void fire(YXFEvent event) {
        // With MAIN delivery, a post from the main thread calls the listeners directly, and a post
        // from any other thread is queued for the main thread.
        eventBus.post(event);
    }

    public static final class Proxy {

        private final Listener listener;

        private Proxy(Listener listener) {
            this.listener = listener;
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public final void onYXFEvent(YXFEvent event) {
            if (listener != null){
                listener.onEvent(event);
            }
        }
    }

    public interface Listener {
        void onEvent(YXFEvent event);
    }
}
