/*
 * Shows chat room members in an ExpandableListView, one group per GroupInfo with its members as
 * children, and lets each member be toggled in or out of a set of selected uins. The set belongs
 * to the caller: it is passed to the constructor and changed in place by AddClickListener, which
 * then calls the optional OnAddedChangedListener. Each child's add button keeps its current state
 * as a Boolean in its view tag. setAddButtonState writes that tag along with the matching text,
 * background and color, and the click handler reads the tag back to flip the state.
 */
package com.selnolix.qiniu.adapter.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.chat.data.GroupInfo;
import com.selnolix.qiniu.chat.data.GroupMember;
import com.selnolix.qiniu.view.HeadImageView;

import java.util.List;
import java.util.Set;

public class ChatRoomMemberAdapter extends BaseExpandableListAdapter {

    private static final String TAG = ChatRoomMemberAdapter.class.getSimpleName();

    private LayoutInflater inflater;

    /**
     * Held by reference. A group whose member list is null has no children.
     */
    private List<GroupInfo> groups;

    /**
     * May stay null; clicks still update the set without it.
     */
    OnAddedChangedListener listener;

    public void setOnAddedChangedListener(OnAddedChangedListener onAddedChangedListener) {
        listener = onAddedChangedListener;
    }

    /**
     * Called after every toggle, once both the set and the button already reflect the new state.
     */
    public interface OnAddedChangedListener {
        public void onAddedChanged();
    }

    private Context context;

    /**
     * The caller's own set of selected uins. The add and remove calls below change it directly, so
     * the caller sees every toggle.
     */
    private Set<Long> addedUins;

    private class GroupViewHolder {
        TextView title;
        ImageView indicator;
    }

    private class ChildViewHolder {
        HeadImageView avatar;
        TextView name;
        TextView addFlag;
    }

    public ChatRoomMemberAdapter(List<GroupInfo> listData, Context context, Set<Long> addedGroup) {
        groups = listData;
        inflater = LayoutInflater.from(context);
        this.context = context;
        addedUins = addedGroup;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        GroupInfo groupItem = groups.get(groupPosition);
        List<GroupMember> subItems = groupItem.getMembers();
        // A null member list counts as zero children.
        return subItems != null ? subItems.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        GroupInfo groupItem = groups.get(groupPosition);
        List<GroupMember> subItems = groupItem.getMembers();
        // Returns null when the group has no members. An index past the end of a non-empty list
        // still throws.
        return (subItems != null && subItems.size() > 0) ? subItems.get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // All children share id 0, and hasStableIds returns false.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder viewHolder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.list_item_chat_room_member_group, null);
            viewHolder = new GroupViewHolder();
            viewHolder.title = (TextView)convertView.findViewById(R.id.tv_chat_room_member_group_title);
            viewHolder.indicator = (ImageView)convertView.findViewById(R.id.tv_chat_room_member_group_indicator);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder)convertView.getTag();
        }

        GroupInfo groupItem = (GroupInfo)getGroup(groupPosition);

        if (groupItem != null) {
            viewHolder.title.setText(groupItem.getGroupName());
            // The indicator follows the expanded state the list passes on each bind.
            if (isExpanded) {
                viewHolder.indicator.setImageResource(R.drawable.icon_chat_room_member_group_expand);
            } else {
                viewHolder.indicator.setImageResource(R.drawable.icon_chat_room_member_group_default);
            }

        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder viewHolder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.list_item_chat_room_member, null);
            viewHolder = new ChildViewHolder();
            viewHolder.avatar = (HeadImageView)convertView.findViewById(R.id.iv_member_head);
            viewHolder.name = (TextView)convertView.findViewById(R.id.tv_member_name);
            viewHolder.addFlag = (TextView)convertView.findViewById(R.id.add_flag);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChildViewHolder)convertView.getTag();
        }

        GroupMember memberItem = (GroupMember)getChild(groupPosition, childPosition);

        if (memberItem != null) {
            viewHolder.avatar.setImageByUin(memberItem.getUin());
            viewHolder.name.setText(memberItem.getName());
            // The button state is set from the shared set on every bind, before the listener is
            // attached. Its tag therefore holds a Boolean before any click, and a recycled row
            // does not keep the previous member's state.
            setAddButtonState(viewHolder.addFlag, addedUins.contains(memberItem.getUin()));
            // A new listener on each bind holds this member's uin.
            viewHolder.addFlag.setOnClickListener(new AddClickListener(memberItem.getUin()));
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable; only the add button reacts to taps.
        return false;
    }

    private class AddClickListener implements View.OnClickListener {
        private long uin;

        public AddClickListener(long uin) {
            this.uin = uin;
        }

        @Override
        public void onClick(View v) {
            // The tag holds the current state, and negating it gives the new one. For example, a
            // member shown as added has tag true, so the click sets isAdded to false and removes
            // the uin.
            boolean isAdded = !(Boolean)v.getTag();
            if (isAdded) {
                addedUins.add(uin);
            } else {
                addedUins.remove(uin);
            }

            // Repaints just this button, and in doing so stores the new state in its tag for the
            // next click.
            setAddButtonState((TextView)v, isAdded);

            if (listener != null) {
                listener.onAddedChanged();
            }
        }
    }

    /**
     * Keeps the text, background, text color and tag in step; the tag is what the next click
     * reads.
     */
    private void setAddButtonState(TextView tvOwner, boolean isAdded) {
        if (isAdded) {
            tvOwner.setText(R.string.chat_room_add_already);
            tvOwner.setBackgroundResource(R.drawable.btn_selected_cancel);
            tvOwner.setTextColor(context.getResources().getColorStateList(R.color.text_color_selected_cancel));
            tvOwner.setTag(true);
        } else {
            tvOwner.setText(R.string.chat_room_add);
            tvOwner.setBackgroundResource(R.drawable.btn_selected_sure);
            tvOwner.setTextColor(context.getResources().getColorStateList(R.color.text_color_selected_sure));
            tvOwner.setTag(false);
        }
    }
}
