/*
 * Routes chat messages to listeners that subscribed to one chat type and entity ID. A listener
 * registers with a type and ID pair kept in a concurrent map; dispatchMessages delivers one list
 * to exact matches, while dispatchByType looks up each listener's list in an array of per-type
 * maps. Every callback runs on one background thread, so listeners are called off the dispatching
 * thread and in submission order.
 */
package com.selnolix.qiniu.chat.data;

import com.selnolix.qiniu.chat.data.listener.ImItemListener;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MessageDispatcher {

    /**
     * Keyed by listener, so a listener has at most one subscription and registering it again
     * replaces its type and ID. The concurrent map lets registration happen while a dispatch loop
     * iterates.
     */
    private Map<ImItemListener, RegisterItem> listeners = new ConcurrentHashMap<ImItemListener, RegisterItem>();
    private static MessageDispatcher instance;

    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private MessageDispatcher() {

    }

    /**
     * Synchronized so concurrent first calls create only one dispatcher and one executor thread.
     */
    public synchronized static MessageDispatcher getInstance() {
        if (instance == null) {
            instance = new MessageDispatcher();
        }
        return instance;
    }

    public void registerListener(int msgType, long msgTypeID, ImItemListener listener) {
        RegisterItem registerItem = new RegisterItem();
        registerItem.msgType = msgType;
        registerItem.msgTypeID = msgTypeID;
        listeners.put(listener, registerItem);
    }

    public void unregisterListener(ImItemListener listener) {
        listeners.remove(listener);
    }

    private void notifyListener(final ImItemListener listener, final List<ChatMessage> items) {
        executor.submit(new Runnable() {
            public void run() {
                listener.onNewMessages(items);
            }
        });
    }

    /**
     * msgGroup is indexed by chat type; registrations with type 0 or at least ChatMsgType.count()
     * are skipped, as are types with no map. Example: a listener registered for type 2, ID 42 is
     * sent msgGroup[2].get(42L), and is notified with null if that map has no entry for 42.
     */
    public void dispatchByType(Map<Long, List<ChatMessage>> msgGroup[]) {
        Set<ImItemListener> set = listeners.keySet();
        Iterator<ImItemListener> iterator = set.iterator();
        while (iterator.hasNext()) {
            ImItemListener key = iterator.next();
            // The entry can disappear between iteration and get if another thread unregisters the
            // listener, hence the null check.
            RegisterItem value = listeners.get(key);
            if (null == value) {
                continue;
            }

            int chatMsgType = value.msgType;
            if (0 == chatMsgType || chatMsgType >= ChatMessage.ChatMsgType.count()) {
                continue;
            }

            Map<Long, List<ChatMessage>> dataMap = msgGroup[chatMsgType];
            if (null == dataMap) {
                continue;
            }

            long curChatMsgTypeID = value.msgTypeID;
            List<ChatMessage> chatMsgItems = dataMap.get(curChatMsgTypeID);

            getInstance().notifyListener(key, chatMsgItems);
        }
    }

    public void dispatchMessages(int msgType, long msgTypeID, List<ChatMessage> chatMsgItems) {

        Set<ImItemListener> set = listeners.keySet();
        Iterator<ImItemListener> iterator = set.iterator();
        while (iterator.hasNext()) {
            ImItemListener key = iterator.next();
            RegisterItem value = listeners.get(key);
            if (null == value) {
                continue;
            }

            if (msgType == value.msgType && msgTypeID == value.msgTypeID) {
                getInstance().notifyListener(key, chatMsgItems);
            }
        }
    }

    class RegisterItem {

        int msgType = 0;// the chat type
        long msgTypeID = 0; // the chat entity ID
    }

}
