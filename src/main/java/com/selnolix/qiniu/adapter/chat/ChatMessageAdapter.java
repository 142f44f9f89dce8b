/*
 * Renders a chat conversation in a ListView from a caller-supplied list of ChatMessage, picking
 * one of three row layouts for each message. getItemViewType maps a message's data type and
 * direction to a view type. getView then inflates or recycles the matching layout, binds the
 * avatar, text and send state, and calls bindTimestamp, which compares each message's time with
 * the row above to decide whether to show a time label. The message list is held by reference, not
 * copied, so changes the owner makes to it show at the next bind. Tapping an avatar opens
 * PreviewOthersInfoActivity for that sender.
 */
package com.selnolix.qiniu.adapter.chat;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.chat.data.ChatMessage;
import com.selnolix.qiniu.model.live.LiveInfo;
import com.selnolix.qiniu.ui.personal.PreviewOthersInfoActivity;
import com.selnolix.qiniu.util.TimeUtils;
import com.selnolix.qiniu.view.HeadImageView;

import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {

    private static final String TAG = ChatMessageAdapter.class.getSimpleName();

    /**
     * Held by reference from the constructor; getCount and getItem read it directly, so the
     * owner's changes are seen on the next bind.
     */
    private List<ChatMessage> messages;

    private LayoutInflater mInflater;

    /**
     * Used by AvatarClickListener to start the profile screen; on Android a non-Activity context
     * needs FLAG_ACTIVITY_NEW_TASK for that, which is not set here.
     */
    private Context  context;

    /**
     * Three layouts: sent (0), received text (1) and system (2). The -1 value that getItemViewType
     * can return lies outside this range.
     */
    private static class ViewTypeCount {
        public static int count() {
            return 3;
        }
    }

    public ChatMessageAdapter(List<ChatMessage> listData, Context context) {
        messages = listData;
        mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        // A negative position gives null instead of throwing. bindTimestamp only looks back when
        // position is above 0, so it never passes one, and positions past the end still throw.
        return position >= 0 ? messages.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the number of types of Views that will be created by
     * {@link #getView}. Each type represents a set of views that can be
     * converted in {@link #getView}. If the adapter always returns the same
     * type of View for all items, this method should return 1.
     *
     * @return The number of types Views that will be created by this adapter
     */
    @Override
    public int getViewTypeCount() {
        return ViewTypeCount.count();
    }

    @Override
    public int getItemViewType(int position) {
        // Stays -1 for data types other than 1 and 1000, and for type 1 with no direction. Android
        // uses -1 as the item type it does not recycle, so those rows get a fresh view.
        int viewType = -1;
        ChatMessage msg = (ChatMessage)getItem(position);
        int dataType = msg.getDataType();
        // Data type 1 is a chat text. Direction 1 gives the received layout (1), and any other
        // non-null direction gives the sent layout (0); for example, data type 1 with direction 2
        // becomes view type 0.
        if (dataType == 1) {
            Integer direct = msg.getDirect();
            if (direct != null) {
                if (direct.intValue() == 1) {
                    viewType = 1;
                } else {
                    viewType = 0;
                }
            }
        } else if (dataType == 1000) {
            viewType = 2;
        }

        return viewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageHolder viewHolder;
        SystemMessageHolder systemViewHolder;
        ChatMessage msg = (ChatMessage)getItem(position);
        // msgType is separate from the view type; it only decides whether received rows show the
        // sender's name.
        int chatType = msg.getMsgType();
        int viewType = getItemViewType(position);

        switch (viewType) {
            // Covers view type 1 and the -1 fallback. Both use the received layout, but only type
            // 1 shows the message data.
            default:
                if (convertView == null) {
                    convertView = this.mInflater.inflate(R.layout.row_received_message, null);
                    viewHolder = new MessageHolder();
                    viewHolder.status = (ImageView) convertView.findViewById(R.id.msg_status);
                    viewHolder.avatar = (HeadImageView)convertView.findViewById(R.id.iv_userhead);
                    viewHolder.content = (TextView)convertView.findViewById(R.id.tv_chatcontent);
                    viewHolder.userName = (TextView)convertView.findViewById(R.id.tv_user_name);
                    viewHolder.timestamp = (TextView)convertView.findViewById(R.id.timestamp);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (MessageHolder)convertView.getTag();
                }

                // The listener is replaced on every bind so a recycled row opens the profile of
                // the sender it now shows.
                viewHolder.avatar.setImageByUin(msg.getSenderUin());
                viewHolder.avatar.setOnClickListener(new AvatarClickListener(msg.getSenderUin()));
                // Message types 2, 3 and 4 show the sender name. Any other type hides it, which
                // also clears a name left on a recycled row.
                if (chatType == 2
                        || chatType == 3
                        || chatType == 4) {
                    viewHolder.userName.setVisibility(View.VISIBLE);
                    viewHolder.userName.setText(msg.getSenderName());
                } else {
                    viewHolder.userName.setVisibility(View.GONE);
                }
                if (viewType == 1) {
                    viewHolder.content.setText(msg.getData());
                } else {
                    // Rows of an unknown kind show this fixed notice instead of their data.
                    viewHolder.content.setText("你所在的版本不支持此类消息，请升级后查看");
                }

                bindTimestamp(position, viewHolder.timestamp, msg.getUpdateTime());
                break;
            case 0:
                if (convertView == null) {
                    convertView = this.mInflater.inflate(R.layout.row_sent_message, null);
                    viewHolder = new MessageHolder();
                    viewHolder.status = (ImageView) convertView.findViewById(R.id.msg_status);
                    viewHolder.avatar = (HeadImageView)convertView.findViewById(R.id.iv_userhead);
                    viewHolder.content = (TextView)convertView.findViewById(R.id.tv_chatcontent);
                    viewHolder.sendingProgress = (ProgressBar)convertView.findViewById(R.id.pb_sending);
                    viewHolder.timestamp = (TextView)convertView.findViewById(R.id.timestamp);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (MessageHolder)convertView.getTag();
                }

                viewHolder.avatar.setImageByUin(msg.getSenderUin());
                viewHolder.avatar.setOnClickListener(new AvatarClickListener(msg.getSenderUin()));
                viewHolder.content.setText(msg.getData());
                // Status 0 hides both the progress bar and the status icon, 2 shows only the
                // progress bar, and 1 shows only the status icon. Any other value leaves both as
                // the recycled row had them.
                int status = msg.getStatus();
                switch (status) {
                    case 0:
                        viewHolder.sendingProgress.setVisibility(View.GONE);
                        viewHolder.status.setVisibility(View.GONE);
                        break;
                    case 2:
                        viewHolder.sendingProgress.setVisibility(View.VISIBLE);
                        viewHolder.status.setVisibility(View.GONE);
                        break;
                    case 1:
                        viewHolder.sendingProgress.setVisibility(View.GONE);
                        viewHolder.status.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }

                bindTimestamp(position, viewHolder.timestamp, msg.getUpdateTime());
                break;
            case 2:
                if (convertView == null) {
                    convertView = this.mInflater.inflate(R.layout.row_system_message, null);
                    systemViewHolder = new SystemMessageHolder();
                    systemViewHolder.systemInfo = (TextView)convertView.findViewById(R.id.system_info);
                    systemViewHolder.timestamp = (TextView)convertView.findViewById(R.id.timestamp);
                    convertView.setTag(systemViewHolder);
                } else {
                    systemViewHolder = (SystemMessageHolder)convertView.getTag();
                }

                systemViewHolder.systemInfo.setText(msg.getData());

                bindTimestamp(position, systemViewHolder.timestamp, msg.getUpdateTime());
                break;
        }

        return convertView;
    }

    /**
     * 绑定时间戳
     *
     * @param position
     * @param tvTimestamp
     * @param curTime
     */
    private void bindTimestamp(int position, TextView tvTimestamp, long curTime) {
        // The first row always shows its time. A later row hides its label when
        // TimeUtils.isSameTimePeriod puts it in the same period as the row above, so a run of
        // close messages shares one label. For example, if rows 4 and 5 fall in one period, row 5
        // hides its label, and a longer gap before row 6 shows it again.
        if (position == 0) {
            tvTimestamp.setText(TimeUtils.formatTimestamp(curTime));
            tvTimestamp.setVisibility(View.VISIBLE);
        } else {
            // The previous row is looked up through getItem, so its time comes from the current
            // list contents, not from any cached view.
            ChatMessage prevMsg = (ChatMessage)getItem(position - 1);
            if (prevMsg != null && TimeUtils.isSameTimePeriod(curTime, prevMsg.getUpdateTime().longValue())) {
                tvTimestamp.setVisibility(View.GONE);
            } else {
                tvTimestamp.setText(TimeUtils.formatTimestamp(curTime));
                tvTimestamp.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Cached in the row's tag. Received rows leave sendingProgress unset and sent rows leave
     * userName unset, so each branch of getView only touches the fields its own layout filled.
     */
    public static class MessageHolder {
        HeadImageView avatar;
        TextView userName;
        TextView timestamp;
        TextView content;
        ProgressBar sendingProgress;
        ImageView status;

    }

    /**
     * Holder for the system row, holding its info text and time label.
     */
    public static class SystemMessageHolder {
        TextView systemInfo;
        TextView timestamp;
    }

    /**
     * Created on each bind, holding the uin of the sender shown at that moment.
     */
    private class AvatarClickListener implements View.OnClickListener {
        long uin;
        public AvatarClickListener(long mUin) {
            uin = mUin;
        }

        @Override
        public void onClick(View v) {
            // The LiveInfo carries only the living flag and the uin, and is passed under the extra
            // key intent_flag_is_live.
            LiveInfo mLiveInfo = new LiveInfo();
            mLiveInfo.setLiving(true);
            // Long.intValue keeps only the low 32 bits, so a uin above Integer.MAX_VALUE arrives
            // wrapped.
            mLiveInfo.setUin(new Long(uin).intValue());

            Intent intent = new Intent(context, PreviewOthersInfoActivity.class);
            intent.putExtra("intent_flag_is_live", mLiveInfo);
            context.startActivity(intent);
        }
    }
}
