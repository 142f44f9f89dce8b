/*
 * Lists two groups of chat rooms in one ListView, each under its own header: first the rooms in
 * myChatRooms, then those in myJoinChatRooms. getCount, getItem and getItemViewType share one
 * position scheme. A null or empty list adds neither a header nor rows, and a non-empty one adds a
 * header plus one row per room. getView picks a header or room layout from the view type and fills
 * room rows from getItem. Both lists are held by reference, so their contents at bind time decide
 * what appears.
 */
package com.selnolix.qiniu.adapter.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.chat.data.ChatRoomJsonParser;
import com.selnolix.qiniu.view.HeadImageView;

import java.util.List;

public class ChatRoomListAdapter extends BaseAdapter {

    private static final String TAG = ChatRoomMemberAdapter.class.getSimpleName();

    private LayoutInflater inflater;

    private List<ChatRoomJsonParser> myJoinChatRooms;

    private List<ChatRoomJsonParser> myChatRooms;

    private Context context;

    public ChatRoomListAdapter(Context context, List<ChatRoomJsonParser> myChatRooms, List<ChatRoomJsonParser> myJoinChatRooms) {
        this.myChatRooms = myChatRooms;
        this.myJoinChatRooms = myJoinChatRooms;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        // Each non-empty list adds its rooms plus one header row. For example, 2 created rooms and
        // 3 joined rooms give 3 + 4 = 7 rows.
        int totalCount = 0;
        if (myChatRooms != null && myChatRooms.size() != 0) {
            totalCount += myChatRooms.size() + 1;
        }

        if (myJoinChatRooms != null && myJoinChatRooms.size() != 0) {
            totalCount += myJoinChatRooms.size() + 1;
        }

        return totalCount;
    }

    @Override
    public Object getItem(int position) {
        // With n created rooms, positions 1..n are created rooms, n+1 is the joined header, and
        // higher positions map to joined index position - n - 2. For example, with n = 2 the
        // header is at 3 and position 4 is joined index 0. Positions 0 and n+1 return null.
        if (myChatRooms != null && myChatRooms.size() != 0) {
            int positionS = myChatRooms.size();
            int pos = positionS + 1;
            if (position > 0 && position < pos) {
                return myChatRooms.get(position - 1);
            } else if (position > pos) {
                // skip the title row at pos
                return myJoinChatRooms.get(position - pos - 1);
            }
        } else {
            // With no created rooms, the joined header sits at position 0, so position p maps to
            // joined index p - 1.
            if (myJoinChatRooms != null && myJoinChatRooms.size() != 0 && position > 0) {
                return myJoinChatRooms.get(position - 1);
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        // Type 0 is the created header at position 0, type 1 is the joined header at n+1, and type
        // 2 is every room row. Without created rooms, the joined header moves to position 0.
        if (myChatRooms != null && myChatRooms.size() != 0) {
            if (position == 0) {
                viewType = 0;
            } else if (position == myChatRooms.size() + 1) {
                viewType = 1;
            } else {
                viewType = 2;
            }
        } else if (myJoinChatRooms != null && myJoinChatRooms.size() != 0){
            if (position == 0) {
                viewType = 1;
            } else {
                viewType = 2;
            }
        } else {
            // BaseAdapter returns 0 here. With both lists empty getCount is 0, so no row reaches
            // this case.
            viewType = super.getItemViewType(position);
        }
        return viewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatRoomHolder viewHolder;
        HeaderHolder viewTitleHolder;
        HeaderHolder viewHeaderHolder;

        int itemViewType = getItemViewType(position);

        switch (itemViewType) {
            // Types 0 and 1 inflate the same header layout and set their title on every bind, so a
            // recycled header always shows the right text.
            case 0:
                if (convertView == null) {
                    convertView = this.inflater.inflate(R.layout.list_header_stock_tradeinfo, null);
                    viewHeaderHolder = new HeaderHolder();
                    viewHeaderHolder.header = (TextView)convertView.findViewById(R.id.header);
                    convertView.setTag(viewHeaderHolder);
                } else {
                    viewHeaderHolder = (HeaderHolder)convertView.getTag();
                }

                viewHeaderHolder.header.setText(R.string.my_create_chat_room);
                break;
            case 1:
                if (convertView == null) {
                    convertView = this.inflater.inflate(R.layout.list_header_stock_tradeinfo, null);
                    viewTitleHolder = new HeaderHolder();
                    viewTitleHolder.header = (TextView)convertView.findViewById(R.id.header);
                    convertView.setTag(viewTitleHolder);
                } else {
                    viewTitleHolder = (HeaderHolder)convertView.getTag();
                }

                viewTitleHolder.header.setText(R.string.my_join_chat_room);
                break;
            case 2:
                if (convertView == null) {
                    convertView = this.inflater.inflate(R.layout.list_item_chat_room, null);
                    viewHolder = new ChatRoomHolder();
                    viewHolder.icon = (HeadImageView)convertView.findViewById(R.id.chat_room_icon);
                    viewHolder.name = (TextView)convertView.findViewById(R.id.chat_room_name);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ChatRoomHolder)convertView.getTag();
                }

                // getItem returns null only for header positions, and this branch runs only for
                // room positions.
                ChatRoomJsonParser item = (ChatRoomJsonParser)getItem(position);

                if (item != null) {
                    // The room ID goes to the same avatar loader that user rows feed with uins.
                    viewHolder.icon.setImageByUin(item.getChatRoomID());
                    String alias = item.getAlias();
                    // The alias wins; the nick is shown only when the alias is null or empty.
                    if (!TextUtils.isEmpty(alias)) {
                        viewHolder.name.setText(alias);
                    } else {
                        viewHolder.name.setText(item.getNick());
                    }

                }
                break;
        }

        return convertView;
    }

    private class HeaderHolder {
        TextView header;
    }

    private class ChatRoomHolder {
        HeadImageView icon;
        TextView name;
    }
}
