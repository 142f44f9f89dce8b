/*
 * Shows short pop-up messages in two rows stacked from the top, each fed by its own queue in
 * popQueues. addPopItem sends a PopItem through handler, and handleMessage puts it on the shorter
 * queue, row 0 on a tie. A queue's head stays in its list while its ChatPopView plays. The view's
 * finish callbacks then drop the head, start the next item in that row and take the finished view
 * out of the layout.
 */
package com.selnolix.qiniu.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.util.DensityUtil;
import com.selnolix.qiniu.util.Logger2;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 提示框弹出交互逻辑
 */
public class ChatPopWindowLayout extends RelativeLayout {
    private static final String TAG = ChatPopWindowLayout.class.getSimpleName();

    public ChatPopWindowLayout(Context context) {
        super(context);
        initView(context, null);
    }

    public ChatPopWindowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_chat_pop_window, this, true);
        this.context = context;

        if (this.isInEditMode()) {
            return;
        }

    }


    //  The maximum of popItem is two

    private List<PopItem>[] popQueues = new List[]{Collections.synchronizedList(new LinkedList<PopItem>()), Collections.synchronizedList(new LinkedList<PopItem>())};


    private Context context;

    /**
     * Queues and views are changed only in handleMessage on the handler's thread, never directly
     * on the caller's thread.
     */
    public void addPopItem(long uin, String content) {
        PopItem popItem = new PopItem(uin, content);

        Message msg = new Message();
        msg.what = popMessageWhat;

        msg.obj = popItem;

        handler.sendMessage(msg);
    }

    private void enqueuePopItem(PopItem popItem) {
        int popPosition = getPopPosition();
        popQueues[popPosition].add(popItem);
        // The size counts the item already on screen, so 1 means this row was idle and the new
        // item starts now; otherwise it waits for onItemFinished.
        if (popQueues[popPosition].size() <= 1) {
            //说明刚放进去的列表
            showQueueHead(popPosition);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this view, so
     * queued items and the posted view removals run there, in order.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case popMessageWhat:
                    PopItem popItem = (PopItem) msg.obj;
                    enqueuePopItem(popItem);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Compares each later queue with queue 0 only; with two queues, row 1 wins only when row 0
     * holds more items. Sizes 2 and 1 give row 1; sizes 1 and 1 give row 0.
     */
    private int getPopPosition() {
        int pos = 0;
        int count = popQueues[pos].size();

        for (int i = 1; i < popQueues.length; i++) {
            if (count > popQueues[i].size()) {
                pos = i;
            }
        }
        return pos;
    }

    private class PopItem {
        long uin;
        String content;

        PopItem(long uin, String content) {
            this.content = content;
            this.uin = uin;
        }
    }

    private final int popMessageWhat = 0xff;

    private void showPopItemAt(int position, PopItem item) {

        int popHeight = DensityUtil.dpToPx(context, 30.0F);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, popHeight);
        lp.addRule(ALIGN_PARENT_TOP);
        // Row 0 sits at the top and row 1 one popHeight below it, so the two rows never overlap.
        lp.topMargin = position * popHeight;

        final ChatPopView popItemLayout = new ChatPopView(context, position);
        addView(popItemLayout, lp);

        popItemLayout.setOnAnimationEndListener(new ChatPopView.PopItemListener() {
            @Override
            public void onItemFinished(int position) {
                // Drops the head being shown, then starts the next waiting item in the same row,
                // if there is one.
                popQueues[position].remove(0);
                showQueueHead(position);
            }

            @Override
            public void onViewFinished(final View v) {
                Logger2.debug(TAG, "removeView:" + v);
                // Posting defers removeView to a later message, after this callback has returned.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ChatPopWindowLayout.this.removeView(v);
                    }
                });
            }
        });

        popItemLayout.setUin(item.uin).setMessage(item.content).playSlide();

    }

    private void showQueueHead(int position) {
        List<PopItem> popItems = popQueues[position];
        if (popItems.size() == 0) {
            return;
        } else {
            PopItem popItem = popItems.get(0);
            showPopItemAt(position, popItem);
        }
    }

}
