/*
 * Lists the comments left on a bet. Each comment is joined to its Gambler, and through the
 * gambler's uin to the user's profile, using Defeat's static lookups. The row shows name, time,
 * money, side, comment text, win rate and an up count. Tapping the avatar opens the user's detail
 * screen, and tapping a non-empty comment opens it in full. The up button changes the Gambler
 * object in place, so the next bind of that row shows it as already upped.
 */
package com.selnolix.qiniu.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.Defeat;
import com.selnolix.qiniu.model.Defeat.Gambler;
import com.selnolix.qiniu.model.Defeat.GamblerComment;
import com.selnolix.qiniu.model.UserInfo2;
import com.selnolix.qiniu.ui.discovery.DetailActivity;
import com.selnolix.qiniu.util.TimeUtils;
import com.selnolix.qiniu.view.HeadImageView;
import com.selnolix.qiniu.view.ShowTextActivity;

import java.util.ArrayList;

public class GamblerAdapter extends BaseAdapter {
    private ArrayList<GamblerComment> comments;
    private LayoutInflater inflater;
    private Context context;

    public GamblerAdapter(ArrayList<GamblerComment> mListData, Context context) {
        comments = mListData;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of an exception.
        return comments != null ? comments.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return comments != null ? comments.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class GamblerViewHolder {
        HeadImageView avatarImage;
        TextView nameText;
        TextView moneyText;
        TextView whoText;
        TextView commentText;
        TextView timeText;
        TextView rateText;
        ImageButton upButton;
        TextView upText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GamblerViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new GamblerViewHolder();
            convertView = inflater.inflate(R.layout.list_item_gambler, null);
            // Tagging before the fields are filled is fine, because the tag holds the same holder
            // object.
            convertView.setTag(viewHolder);
            viewHolder.avatarImage = (HeadImageView) convertView.findViewById(R.id.sv_fighter_head);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_gambler_name);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_gambler_time);
            viewHolder.moneyText = (TextView) convertView
                    .findViewById(R.id.tv_gambler_money);
            viewHolder.whoText = (TextView) convertView.findViewById(R.id.tv_gambler_who);
            viewHolder.commentText = (TextView) convertView.findViewById(R.id.tv_gambler_comment);
            viewHolder.upButton = (ImageButton) convertView.findViewById(R.id.btn_gambler_up);
            viewHolder.rateText = (TextView) convertView.findViewById(R.id.tv_gambler_rate);
            viewHolder.upText = (TextView) convertView.findViewById(R.id.tv_gambler_up);
        } else {
            viewHolder = (GamblerViewHolder)convertView.getTag();
        }
        // Each row depends on both lookups returning an object; the gambler's uin is what links
        // the comment to the user shown.
        final GamblerComment comment = comments.get(position);
        final Gambler gambler = Defeat.getGambler(comment.getGamblerId());
        final long uin = gambler.getUserUin();
        final UserInfo2 userInfo = Defeat.getUserInfo(uin);
        viewHolder.avatarImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DetailActivity.class);
                // DetailActivity receives the uin as a decimal string under "intent_uin_data".
                intent.putExtra("intent_uin_data",
                        Long.toString(uin));
                context.startActivity(intent);
            }
        });
        viewHolder.nameText.setText(userInfo.getNickName());
        String sayTimeString = TimeUtils.formatZoneTime(comment.getSayTime());
        viewHolder.timeText.setText(sayTimeString);
        viewHolder.moneyText.setText(gambler.getMoney());
        viewHolder.whoText.setText(gambler.getWho());
        viewHolder.commentText.setText(comment.getCommentText());
        // Empty comments get their listener removed and clickability turned off. A reused row
        // would otherwise still open the previous row's text.
        if (!TextUtils.isEmpty(comment.getCommentText())) {
            viewHolder.commentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ShowTextActivity.class);
                    intent.putExtra("txt", comment.getCommentText());
                    context.startActivity(intent);
                }
            });
        } else {
            viewHolder.commentText.setOnClickListener(null);
            viewHolder.commentText.setClickable(false);
        }
        viewHolder.rateText.setText(userInfo.getWinRate());
        // The leading space separates the count from whatever sits before it in the layout.
        viewHolder.upText.setText(" " + gambler.getUpCount());
        // An already-upped gambler gets a disabled button. The old listener may stay attached, but
        // a disabled button does not fire it.
        final boolean isEnableUp = !gambler.isUpped();
        if (!isEnableUp) {
            viewHolder.upButton.setEnabled(false);
        } else {
            viewHolder.upButton.setEnabled(true);
            viewHolder.upButton.setOnClickListener(new GamblerUpButtonListener(convertView, viewHolder, gambler, comment));
        }
        return convertView;
    }

    /**
     * Holds the row's holder, gambler and view, so the click acts on the item it was bound to.
     */
    private class GamblerUpButtonListener implements View.OnClickListener {
        final GamblerViewHolder viewHolder;
        final Gambler gambler;
        final GamblerComment comment;
        final View itemView;

        public GamblerUpButtonListener(View convertView, GamblerViewHolder viewHolder, Gambler gambler, GamblerComment comment) {
            this.viewHolder = viewHolder;
            this.gambler = gambler;
            this.comment = comment;
            this.itemView = convertView;
        }

        @Override
        public void onClick(View v) {
            // Disables the button first, so a second tap cannot count twice. It then adds one to
            // the up count, marks the status as 1 and plays the animation. The up count label is
            // not rewritten here.
            viewHolder.upButton.setEnabled(false);
            gambler.setUpCount(gambler.getUpCount() + 1);
            gambler.setUpStatus(1);
            Animation animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.friends_zone_item_gambler_up);
            v.setAnimation(animation);
            itemView.invalidate();
        }
    }
}
