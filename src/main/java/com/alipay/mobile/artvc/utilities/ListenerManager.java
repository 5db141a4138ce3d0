/*
 * Static registry that maps names to listener objects and lets other code subscribe to a name to
 * hear when a listener is added or removed. Every method is synchronized on the class.
 * Registration, lookup and the event callbacks therefore run one at a time, and the callbacks run
 * while the lock is held.
 */
package com.alipay.mobile.artvc.utilities;

import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.utils.ToolSet;

import java.util.HashMap;
import java.util.Map;

public class ListenerManager {

    public static final String TAG = "ListenerManager";

    private static volatile HashMap<String, Object> listenerMap = new HashMap<String, Object>();

    private static volatile HashMap<String, ListenerEvents> eventMap = new HashMap<String, ListenerEvents>();

    public interface ListenerEvents {
        void onAdd(Object listener);
        void onRemove();
    }

    public static synchronized void registEvent(String name, ListenerEvents events) {
        eventMap.put(name, events);
        // If a listener already exists under the name, onAdd fires at once, so the subscriber sees
        // it no matter which side registered first.
        Object listener = getListenerByName(name);
        if (listener != null) {
            events.onAdd(listener);
        }
    }

    public static synchronized void unRegistEvent(String name) {
        eventMap.remove(name);
    }

    public static synchronized void clear() {
        Log.I(TAG, "clear");
        // onRemove fires only for names that have both a listener and a subscriber. Both maps are
        // emptied afterwards.
        for (Map.Entry<String, Object> entry : listenerMap.entrySet()) {
            String key = entry.getKey();
            ListenerEvents events = eventMap.get(key);
            if (events != null) {
                events.onRemove();
            }
        }

        listenerMap.clear();
        eventMap.clear();
    }

    public static synchronized void registListenerByName(String name, Object listener) {
        Log.I(TAG, "registListenerWithName name=" + name + " listener=" + listener);
        // A second registration under the same name replaces the first, and the subscriber's onAdd
        // fires again with the new object.
        ToolSet.assertTrue(name != null && listener != null, "registListenerByName");
        listenerMap.put(name, listener);

        ListenerEvents events = eventMap.get(name);
        if (events != null) {
            events.onAdd(listener);
        }
    }

    public static synchronized boolean unregistListenerByName(String name) {
        Log.I(TAG, "unregistListenerByName name=" + name);
        ToolSet.assertTrue(name != null, "unregistListenerByName");
        // The subscription is fired and dropped even when no listener is stored. The return value
        // reports only whether a listener was removed.
        ListenerEvents events = eventMap.get(name);
        if (events != null) {
            events.onRemove();
            eventMap.remove(name);
        }
        if(listenerMap.containsKey(name)) {
            listenerMap.remove(name);
            Log.I(TAG, "unregistListenerByName true");
            return true;
        }
        else {
            Log.I(TAG, "unregistListenerByName false");
            return false;
        }
    }

    public static synchronized Object getListenerByName(String name) {
        return listenerMap.get(name);
    }
}
