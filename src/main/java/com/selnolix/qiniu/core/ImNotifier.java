/*
 * Routes events, keyed by integer id, from publishers to registered listeners. Listeners are kept
 * in one list per id inside a Hashtable, and its monitor guards every registration, removal and
 * delivery. publish queues delivery on one background thread, so listeners receive events in the
 * order they were published. The first context passed to getInstance is the one kept.
 */
package com.selnolix.qiniu.core;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.os.Vibrator;

import com.selnolix.qiniu.event.EventListener;
import com.selnolix.qiniu.event.EventState;
import com.selnolix.qiniu.util.Logger2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImNotifier {
    static Ringtone ringtone = null;
    private static ImNotifier instance;
    private static int notifyId = 341;
    private Context context;
    private String appLabel;
    private String packageName;
    private AudioManager audioManager;
    private Vibrator vibrator;
    // QiNiu 通知管理
    private NotificationManager notificationManager = null;
    private HashSet<String> seenKeys = new HashSet<String>();
    private int pendingCount = 0;
    private Hashtable<Integer, List<EventListener>> listenersByEvent = new Hashtable<Integer, List<EventListener>>();
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * A labelRes of zero means the application has no label resource, so the label falls back to
     * an empty string.
     */
    private ImNotifier(Context context) {
        this.context = context;
        if (notificationManager == null)
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (this.context.getApplicationInfo().labelRes != 0) {
            appLabel = this.context.getString(this.context.getApplicationInfo().labelRes);
        } else {
            appLabel = "";
        }
        packageName = this.context.getApplicationInfo().packageName;

        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Later calls ignore their context argument and return the instance built from the first one.
     */
    public static synchronized ImNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new ImNotifier(context);

            return instance;
        } else {
            return instance;
        }
    }

    /**
     * Removes the listener from every event's list. Lists left empty stay in the map, so publish
     * still returns true for those ids.
     */
    public void unregisterListener(EventListener imEventListener) {
        if (imEventListener != null) {
            synchronized (listenersByEvent) {
                Collection<List<EventListener>> listenerList = listenersByEvent.values();
                if (listenerList != null) {
                    Iterator<List<EventListener>> iterator = listenerList.iterator();
                    while (iterator.hasNext()) {
                        List<EventListener> listner = iterator.next();
                        removeListener(listner, imEventListener);
                    }
                }
            }
        }
    }

    /**
     * A listener already present for an id is not added again, so it is called once per event.
     */
    public void registerListeners(EventListener listener, int[] events) {
        synchronized (listenersByEvent) {
            for (int i = 0; i < events.length; i++) {
                int event = events[i];
                addListener(listener, event);
            }
        }
    }

    /**
     * The first listener for an id creates the list, and later ones are inserted at the front, so
     * the most recently registered listener runs first. Example: registering A and then B for 24
     * yields [B, A].
     */
    private void addListener(EventListener listener, int event) {
        if (!listenersByEvent.containsKey(event)) {
            List<EventListener> eventListenerList = new ArrayList<EventListener>();
            eventListenerList.add(listener);
            listenersByEvent.put(event, eventListenerList);
        } else {
            List<EventListener> eventListenerList = listenersByEvent.get(event);
            if (!eventListenerList.contains(listener)) {
                eventListenerList.add(0, listener);
            }
        }
    }

    /**
     * Compares by reference and removes through the iterator, which allows removal during the
     * walk.
     */
    private void removeListener(List<EventListener> listeners, EventListener listener) {
        Iterator<EventListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            EventListener l = iterator.next();
            if (l == listener) {
                iterator.remove();
            }
        }
    }


    private boolean hasListeners(int event) {
        return listenersByEvent.containsKey(event);
    }

    /**
     * Each listener gets its own EventState carrying the same payload and event id, and null
     * entries are skipped.
     */
    private void dispatchEvent(Iterator<EventListener> iterator, int event, Object eventData) {
        while (iterator.hasNext()) {
            EventState imNotifierEvent = new EventState();
            imNotifierEvent.setPayload(eventData);
            imNotifierEvent.setState(event);
            EventListener imEventListener = iterator.next();
            if (imEventListener != null) {
                imEventListener.onEvent(imNotifierEvent);
            }
        }
    }

    /**
     * The early check only avoids queueing work when the id has no list. A result of true means
     * delivery was queued, not that it has happened.
     */
    boolean publish(final int event, final Object obj) {
        Logger2.debug("IMNotifier", "publish event, event type: " + event);
        if (hasListeners(event)) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    // The lock is held while listeners run, so register and unregister calls from
                    // other threads wait until the whole list has been notified.
                    synchronized (listenersByEvent) {
                        if (!hasListeners(event)) {
                            return;
                        }
                        List<EventListener> eventList = listenersByEvent.get(event);
                        if (eventList != null) {
                            Iterator<EventListener> iterator = eventList.iterator();
                            dispatchEvent(iterator, event, obj);
                        }
                    }
                }
            });
            return true;
        } else {
            return false;
        }
    }
}
