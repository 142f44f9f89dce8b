/*
 * A bound service that places a bottom menu bar with a chat pop-up area over other windows through
 * WindowManager, and reports taps on it to bound clients over AIDL. Clients register
 * ILiveServiceCallback objects through the binder. Menu taps broadcast the menu index with
 * onItemClick, and taps on the chat area broadcast onCancel. The binder also lets clients add chat
 * items and show or hide the bar. The window is added in onCreate and removed in onDestroy, which
 * also kills the callback list.
 */
package com.selnolix.qiniu.ui.live;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.aidl.ILiveService;
import com.selnolix.qiniu.aidl.ILiveServiceCallback;
import com.selnolix.qiniu.util.Logger2;
import com.selnolix.qiniu.model.live.LiveInfo;
import com.selnolix.qiniu.view.ChatPopWindowLayout;

/**
 * 服务, 与主界面交互 主要是悬浮窗, 界面切换控制的
 */
public class LiveOperationService extends Service {
    private static final String logTag = LiveOperationService.class
            .getSimpleName();

    /** 底部菜单控制icon */
    public static final int[] menuIconIds = new int[] {
            R.id.icon_quotations_layout, R.id.icon_stock_layout,
            R.id.icon_news_layout };

    public static final int menuCount = menuIconIds.length;

    private Context appContext;

    private WindowManager windowManager;

    private LinearLayout menuLayout;

    private LayoutParams layoutParams;

    /** 底部菜单对象 */
    private View[] menuViews = new View[menuCount];

    private MenuClickListener menuClickListener;

    private LiveInfo liveInfo;

    private ChatPopWindowLayout chatPopWindow;

    /**
     * RemoteCallbackList drops callbacks whose client process dies and lets a broadcast run while
     * callbacks are registered or unregistered.
     */
    private RemoteCallbackList<ILiveServiceCallback> callbacks = new RemoteCallbackList<ILiveServiceCallback>();

    @Override
    public IBinder onBind(Intent intent) {
        // Stores the LiveInfo from the binding intent. Every binding receives the same binder
        // instance.
        liveInfo = (LiveInfo) intent
                .getSerializableExtra("intent_flag_is_live");
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger2.debug(logTag, "onUnbind ");
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();

        initWindow();
    }

    @Override
    public void onDestroy() {
        // The bar is present only if initWindow got as far as assigning menuLayout.
        if (menuLayout != null) {
            windowManager.removeView(menuLayout);
        }
        callbacks.kill();
        super.onDestroy();
    }

    /**
     * 分发menu选中事件
     * 
     * @param menuIndex
     */
    private void notifyTabSelected(int menuIndex) {
        // Each beginBroadcast must be paired with finishBroadcast. The first RemoteException stops
        // delivery to the remaining callbacks for this event.
        final int len = callbacks.beginBroadcast();
        for (int i = 0; i < len; i++) {
            try {
                callbacks.getBroadcastItem(i).onItemClick(menuIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
                break;
            }
        }

        callbacks.finishBroadcast();
    }

    private void notifyMenuReset() {
        final int len = callbacks.beginBroadcast();
        for (int i = 0; i < len; i++) {
            try {
                // Sent when the chat area is tapped, with the same stop-on-first-error rule as
                // notifyTabSelected.
                callbacks.getBroadcastItem(i).onCancel();
            } catch (RemoteException e) {
                e.printStackTrace();
                break;
            }
        }

        callbacks.finishBroadcast();
    }

    private ILiveService.ILiveServiceStub binder = new ILiveService.ILiveServiceStub() {

        @Override
        public void unregisterCallback(ILiveServiceCallback callback) {
            // A null callback is ignored here and in registerCallback.
            if (callback != null) {
                callbacks.unregister(callback);
            }
        }

        @Override
        public void registerCallback(ILiveServiceCallback callback) {
            if (callback != null) {
                callbacks.register(callback);
            }
        }

        @Override
        public void showChatMessage(long senderUin, String content) throws RemoteException {
            chatPopWindow.addPopItem(senderUin, content);
        }

        @Override
        public void setFloatViewVisible(boolean visible) throws RemoteException {
            if (visible) {
                menuLayout.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the bar's space and window in place, unlike GONE, so showing it
                // again needs no new layout.
                menuLayout.setVisibility(View.INVISIBLE);
            }
        }
    };

    private class MenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Clears the selection on every menu view, marks only the tapped one, and broadcasts
            // the index stored in its tag.
            for (int i = 0; i < menuCount; i++) {
                menuViews[i].setSelected(false);
            }

            v.setSelected(true);

            int menuIndex = (Integer) v.getTag();
            notifyTabSelected(menuIndex);
        }
    }

    private void initWindow() {
        layoutParams = new LayoutParams();
        windowManager = (WindowManager) getApplication().getSystemService(
                Context.WINDOW_SERVICE);

        // Below API 19 the system-alert window type is used; from 19 on, the toast type is used.
        if (Build.VERSION.SDK_INT < 19) {// 4.4以下版本
            layoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            layoutParams.type = LayoutParams.TYPE_TOAST;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE keeps key input going to the windows behind the bar.
        layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
        // Full width and content height, pinned to the bottom-left corner with no offset.
        layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;

        menuLayout = (LinearLayout) LayoutInflater.from(getApplication())
                .inflate(R.layout.window_live_bottom_menu, null);
        windowManager.addView(menuLayout, layoutParams);

        menuClickListener = new MenuClickListener();
        for (int i = 0; i < menuCount; i++) {
            menuViews[i] = menuLayout.findViewById(menuIconIds[i]);
            menuViews[i].setOnClickListener(menuClickListener);
            // The tag is read back in MenuClickListener as the index sent to clients.
            menuViews[i].setTag(i);
        }
        menuViews[0].setSelected(true);

        chatPopWindow = (ChatPopWindowLayout) menuLayout
                .findViewById(R.id.chat_pop_window);
        // A tap on the chat area sends onCancel to all clients, but the menu selection shown in
        // the bar is left as it is.
        chatPopWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyMenuReset();
            }
        });
    }
}
