/*
 * Shows a fixed set of emoji in an eight-column grid above a delete key and reports each choice
 * through one listener. Tapping a cell passes that emoji's text to onEmojiSelected. Tapping
 * delete, or holding it down, calls onDelete each time, so the host decides how to edit its text,
 * for example with deleteEmoji. Every callback is dropped while no listener is set.
 */
package com.selnolix.qiniu.lib.ui.emoji;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.view.LongClickImageView;
import com.selnolix.qiniu.view.RepeatListener;

/**
 * 表情键盘: a grid of emoji and a delete key, which repeats while held. Picking one hands it to the
 * listener as the text to insert.
 */
public class EmojiKeyboard extends LinearLayout {

	public interface EmojiListener {
		void onEmojiSelected(String res);

		void onDelete();
	}

	/**
	 * The 32 entries fill four rows of eight columns.
	 */
	private static final String[] EMOJI = {"😀", "😁", "😂", "😃", "😄", "😅", "😆", "😉", "😊", "😋", "😎", "😍",
			"😘", "😐", "😑", "😏", "😒", "😓", "😔", "😖", "😞", "😟", "😤", "😢", "😭", "😨", "😱", "😡", "👍", "👎",
			"👏", "💪"};

	private EmojiListener listener;

	public EmojiKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		GridView grid = new GridView(context);
		grid.setId(R.id.emoji_grid);
		grid.setNumColumns(8);
		// Uses the platform's simple text row, re-centred so each emoji sits in the middle of its
		// cell.
		grid.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, EMOJI) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView cell = (TextView) super.getView(position, convertView, parent);
				cell.setGravity(Gravity.CENTER);
				return cell;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					listener.onEmojiSelected(EMOJI[position]);
				}
			}
		});
		// Height 0 with weight 1 lets the grid take all space the delete key leaves.
		addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		LongClickImageView delete = new LongClickImageView(context);
		delete.setId(R.id.emoji_delete);
		delete.setImageResource(R.drawable.emoji_delete);
		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onDelete();
				}
			}
		});
		// Holding the key fires the same delete repeatedly, in addition to the single click.
		delete.setLongClickRepeatListener(new RepeatListener() {
			@Override
			public void onRepeat(View view) {
				if (listener != null) {
					listener.onDelete();
				}
			}
		});
		LayoutParams deleteParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		deleteParams.gravity = Gravity.RIGHT;
		addView(delete, deleteParams);
	}

	public void setEventListener(EmojiListener listener) {
		this.listener = listener;
	}

	/**
	 * Deletes the character (a whole emoji) before the cursor, as the keyboard's delete key does.
	 */
	public static void deleteEmoji(EditText input) {
		Editable text = input.getText();
		// Works from the selection start, so with a range selected, the character before the range
		// is removed.
		int end = input.getSelectionStart();
		if (end > 0) {
			// Removes a whole code point rather than one char, so an emoji stored as a surrogate
			// pair goes at once and no half is left. At position 0 nothing is removed.
			text.delete(end - Character.charCount(Character.codePointBefore(text, end)), end);
		}
	}
}
