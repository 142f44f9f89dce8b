/*
 * A dialog that shows the fighter of one Defeat and, when there is one, the challenger, with a
 * text box for a message. setChallengeId and setConfirmListener must be called before the dialog
 * is first shown, because onCreate loads the Defeat from DefeatManager by challengeId and attaches
 * confirmListener to the right button only at that point. onCreate picks the one-panel or
 * two-panel layout according to hasChallenger, and bindGroup fills either panel through a
 * GroupViews holder. getMessage reads the input found in onCreate, so it works only after the
 * dialog has been created.
 */
package com.selnolix.qiniu.ui.defeat;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.Defeat;
import com.selnolix.qiniu.model.StockTradeInfo;
import com.selnolix.qiniu.model.UserInfo2;
import com.selnolix.qiniu.util.DefeatManager;
import com.selnolix.qiniu.view.HeadImageView;
import com.selnolix.qiniu.view.StockImageView;

public class DefeatShareDialog extends Dialog {

	private Defeat challenge;
	private long challengeId;

	public DefeatShareDialog(Context context) {
		super(context, R.style.qdialog);
		// Kept for the DefeatManager lookup in onCreate and the color resource in bindGroup.
		this.context = context;
	}

	private View.OnClickListener confirmListener;

	public void setConfirmListener(View.OnClickListener listener) {
		confirmListener = listener;
	}

	public void setChallengeId(long id) {
		challengeId = id;
	}

	public String getMessage() {
		return messageInput.getEditableText().toString();
	}

	private Context context;
	EditText messageInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_defeatshare2cr);

		// Loaded from the shared DefeatManager by id; the dialog holds no Defeat until this line
		// runs.
		challenge = DefeatManager.getInstance(context).getDefeat(challengeId);

		TextView tvFighter = (TextView) findViewById(R.id.tv_dialog_fighter);
		String nickname = Defeat.getUserInfo(challenge.getFighter().getUin()).getNickName();
		// The title is the fighter's nickname followed by a fixed label.
		tvFighter.setText(nickname + "\u53d1\u8d77\u7684\u6c42\u8d25");

		if (challenge.hasChallenger()) {
			bindTwoGroups();
		} else {
			bindOneGroup();
		}

		// button
		Button btnLeft = (Button) findViewById(R.id.btn_dialog_left);
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The left button only cancels, and no listener can be supplied for it.
				cancel();
			}
		});

		Button btnRight = (Button) findViewById(R.id.btn_dialog_right);
		// Without a confirm listener the right button has no click action.
		if (confirmListener != null) {
			btnRight.setOnClickListener(confirmListener);
		}

		messageInput = (EditText) findViewById(R.id.et_leave_msg);
	}

	private void bindOneGroup() {
		findViewById(R.id.layout_defeat_one).setVisibility(View.VISIBLE);

		GroupViews groupOne = new GroupViews();
		groupOne.nameView = (TextView) findViewById(R.id.tv_one_name);
		groupOne.rateView = (TextView) findViewById(R.id.tv_one_rate);
		groupOne.stockNameView = (TextView) findViewById(R.id.tv_one_stock_name);
		groupOne.stockPriceView = (TextView) findViewById(R.id.tv_one_stock_price);
		groupOne.headView = (HeadImageView) findViewById(R.id.ni_one_head);
		groupOne.stockIconView = (StockImageView) findViewById(R.id.ni_one_stock_icon);
		bindGroup(groupOne, challenge.getFighter());
	}

	private void bindTwoGroups() {

		findViewById(R.id.layout_defeat_two).setVisibility(View.VISIBLE);

		GroupViews groupOne = new GroupViews();
		GroupViews groupTwo = new GroupViews();

		groupOne.nameView = (TextView) findViewById(R.id.tv_fighter_name);
		groupOne.rateView = (TextView) findViewById(R.id.tv_fighter_rate);
		groupOne.stockNameView = (TextView) findViewById(R.id.tv_fighter_stock_name);
		groupOne.stockPriceView = (TextView) findViewById(R.id.tv_fighter_stock_price);

		groupTwo.nameView = (TextView) findViewById(R.id.tv_challenger_name);
		groupTwo.rateView = (TextView) findViewById(R.id.tv_challenger_rate);
		groupTwo.stockNameView = (TextView) findViewById(R.id.tv_challenger_stock_name);
		groupTwo.stockPriceView = (TextView) findViewById(R.id.tv_challenger_stock_price);

		groupOne.headView = (HeadImageView) findViewById(R.id.ni_fighter_head);
		groupOne.stockIconView = (StockImageView) findViewById(R.id.ni_fighter_stock_icon);
		groupTwo.headView = (HeadImageView) findViewById(R.id.ni_challenger_head);
		groupTwo.stockIconView = (StockImageView) findViewById(R.id.ni_challenger_stock_icon);

		bindGroup(groupOne, challenge.getFighter());
		bindGroup(groupTwo, challenge.getChallenger());
	}

	/**
	 * Name and win rate come from Defeat.getUserInfo for the participant's uin. The stock icon is
	 * set only for a non-empty code, and the name and price only when trade info exists, so
	 * missing data leaves those views as the layout defines them.
	 */
	private void bindGroup(GroupViews group, Defeat.DefeatFighter f) {
		long uin = f.getUin();
		UserInfo2 user = Defeat.getUserInfo(uin);

		group.nameView.setText(user.getNickName());
		group.rateView.setText(user.getWinRate());

		String stockCode = f.getStockCode();
		if (!TextUtils.isEmpty(stockCode)) {
			group.stockIconView.setImage(stockCode);
		}

		StockTradeInfo trade = f.getStock();
		if (trade != null) {
			group.stockNameView.setText(trade.getName());
			// Price and change are joined by one space in a single view.
			group.stockPriceView.setText(trade.getPrice() + " " + trade.getChange());
		}

		// The name and the stock name are set to the black color resource on every bind.
		int defColor = context.getResources().getColor(R.color.black);
		group.nameView.setTextColor(defColor);
		group.stockNameView.setTextColor(defColor);
	}

	/**
	 * Holds one participant's panel views, so bindGroup can fill the single panel or either side
	 * of the two-panel layout.
	 */
	class GroupViews {
		TextView nameView;
		TextView rateView;
		TextView stockNameView;
		TextView stockPriceView;
		HeadImageView headView;
		StockImageView stockIconView;
	}
}
