package com.selnolix.qiniu.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.QuoteDetail;

/**
 * 弹出框 of the live screens: with a Context only, the notice that the live has ended, closed by its
 * button (OnCloseClickListener); with a stock flag, a stock's or an index's quote detail, filled by
 * setQuoteDetail once it has loaded.
 */
public class PopupDialog extends Dialog {
	private final boolean detail;
	private final boolean isStock;
	private OnCloseClickListener closeListener;

	public interface OnCloseClickListener {
		void onPopupCloseClick(View v);
	}

	/**
	 * The screen that opened the quote detail.
	 */
	public interface DialogCallback {
	}

	public PopupDialog(Context context) {
		super(context, R.style.transparentFrameWindowStyle);
		detail = false;
		isStock = false;
	}

	public PopupDialog(Context context, boolean isStock) {
		super(context, R.style.transparentFrameWindowStyle);
		detail = true;
		this.isStock = isStock;
	}

	public void setOnCloseClickListener(OnCloseClickListener listener) {
		closeListener = listener;
	}

	/** Keeps nothing: DialogCallback declares nothing for the dialog to call. */
	public void setCallback(DialogCallback callback) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (detail) {
			setContentView(R.layout.dialog_quote_detail);
			setCanceledOnTouchOutside(true);
		} else {
			setContentView(R.layout.dialog_live_finished);
			findViewById(R.id.popup_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (closeListener != null) {
						closeListener.onPopupCloseClick(v);
					}
				}
			});
		}
	}

	public void setQuoteDetail(QuoteDetail quote) {
		if (quote == null) {
			return;
		}
		((TextView) findViewById(R.id.detail_title)).setText(quote.getName() + " " + quote.getCode());
		String text = getContext().getString(R.string.live_quote_detail, quote.getText("open"), quote.getText("high"),
				quote.getText("low"), quote.getText("preClose"), quote.getAmountText("volume"),
				quote.getAmountText("amount"), quote.getText("amplitude"));
		if (isStock) {
			text += getContext().getString(R.string.live_quote_detail_stock, quote.getText("turnover"),
					quote.getText("limitUp"), quote.getText("limitDown"), quote.getAmountText("totalValue"),
					quote.getAmountText("floatValue"));
		} else {
			text += getContext().getString(R.string.live_quote_detail_index, quote.getText("rise"),
					quote.getText("fall"), quote.getText("flat"));
		}
		((TextView) findViewById(R.id.detail_content)).setText(text);
	}
}
