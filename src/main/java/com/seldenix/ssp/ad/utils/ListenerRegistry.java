/*
 * Keeps a process-wide map from event keys to weakly held listeners, so registering never keeps a
 * listener reachable by itself. Callers subscribe and unsubscribe per key and fire an event by
 * key, which calls onEvent on each live listener on the firing thread. Every access to the map and
 * its lists synchronizes on the map, and a list left empty after removal or cleanup is dropped
 * from the map. Cleared references are purged when adding, when removing, and in a main-thread
 * task posted after each dispatch.
 */
package com.seldenix.ssp.ad.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ListenerRegistry {

    /**
     * volatile, so the double-checked locking in getInstance cannot hand another thread a partly
     * built instance.
     */
    private static volatile ListenerRegistry instance;

    // 用来保存所有订阅者，key 是事件名，value 是 WeakReference 包装的 Listener 列表
    private final Map<String, List<WeakReference<EventListener>>> listenersByKey = new ConcurrentHashMap<>();

    /**
     * Tied to the main looper, so post-dispatch cleanup runs on the main thread whichever thread
     * fired the event.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ListenerRegistry() {
    }

    // 单例模式
    public static ListenerRegistry getInstance() {
        if (instance == null) {
            synchronized (ListenerRegistry.class) {
                if (instance == null) {
                    instance = new ListenerRegistry();
                }
            }
        }
        return instance;
    }

    // 订阅事件
    public final void addListener(String key, EventListener listener) {
        synchronized (listenersByKey) {
            List<WeakReference<EventListener>> list = listenersByKey.get(key);
            if (list == null) {
                list = new ArrayList<WeakReference<EventListener>>();
                listenersByKey.put(key, list);
            }

            // 避免重复订阅
            for (WeakReference<EventListener> ref : list) {
                // Identity check: a distinct listener object that is equal by equals is still
                // added as a new entry.
                if (ref.get() == listener) {
                    return; // 已经订阅，不重复添加
                }
            }

            list.add(new WeakReference<EventListener>(listener));
            cleanupReferences(key); // 清理无效引用
        }
    }


    // 取消订阅
    public final void removeListener(String key, EventListener listener) {
        synchronized (listenersByKey) {
            List<WeakReference<EventListener>> list = listenersByKey.get(key);
            if (list == null) {
                return;
            }

            Iterator<WeakReference<EventListener>> it = list.iterator();
            while (it.hasNext()) {
                final EventListener observerListener = it.next().get();
                // One pass drops the given listener and any entries whose referent was already
                // collected.
                if (observerListener == null || observerListener == listener) {
                    it.remove();
                }
            }

            if (list.isEmpty()) {
                listenersByKey.remove(key);
            }
        }
    }


    // 发出通知
    final public void notifyListeners(String key) {
        dispatch(key);
    }

    private void dispatch(String key) {
        if (key == null) {
            return;
        }

        List<WeakReference<EventListener>> safeListenerList;
        synchronized (listenersByKey) {
            List<WeakReference<EventListener>> list = listenersByKey.get(key);
            if (list == null || list.isEmpty()) {
                return;
            }

            // 创建列表副本，防止在遍历时修改原列表
            safeListenerList = new ArrayList<>(list);
        }

        // Runs on the copy outside the lock, so onEvent may add or remove listeners without a
        // ConcurrentModificationException; such changes take effect from the next dispatch.
        for (WeakReference<EventListener> callbackRef : safeListenerList) {
            final EventListener notifyCallback = callbackRef.get();
            if (notifyCallback != null) {
                // An exception from a listener propagates to the caller and skips the remaining
                // listeners and the cleanup post.
                notifyCallback.onEvent();
            }
        }

        // 清理无效的引用
        mainHandler.post(() -> cleanupReferences(key));
    }


    // 清理无效的弱引用
    private void cleanupReferences(String key) {
        if (key == null) {
            return;
        }

        synchronized (listenersByKey) {
            List<WeakReference<EventListener>> list = listenersByKey.get(key);
            if (list == null) {
                return;
            }

            Iterator<WeakReference<EventListener>> it = list.iterator();
            while (it.hasNext()) {
                final WeakReference<EventListener> ref = it.next();
                if (ref == null || ref.get() == null) {
                    it.remove();
                }
            }

            if (list.isEmpty()) {
                listenersByKey.remove(key);
            }
        }
    }

    public interface EventListener {
        void onEvent();
    }
}
