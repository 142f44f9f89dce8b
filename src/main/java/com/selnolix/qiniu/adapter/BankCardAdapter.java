/*
 * Shows a list of bank cards, one row per card, with the bank icon, bank name, holder name, a
 * masked card number and a marker on the default card. Rows are recycled through convertView. Each
 * bind looks the child views up again, stores them in the shared fields and fills them from the
 * card at that position. A set of selected positions starts holding 0 and is handed out by
 * getSelectedPositions.
 */
package com.selnolix.qiniu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.BankCard;
import com.selnolix.qiniu.util.Logger2;
import com.selnolix.qiniu.view.StockImageView;

import java.util.ArrayList;
import java.util.HashSet;

public class BankCardAdapter extends BaseAdapter {

    private StockImageView bankIcon;// 银行icon
    private TextView bankName;// 银行名称
    private TextView holderName;// 持卡人姓名
    private TextView cardNumber;// 银行卡号
    private ImageView defaultIcon;// 默认

    private ArrayList<BankCard> cardList;
    private LayoutInflater inflater;

    /**
     * Starts with position 0. The getter hands out this same set, so callers change the adapter's
     * own copy.
     */
    private HashSet<Integer> selectedPositions = new HashSet<Integer>();

    public BankCardAdapter(Context context,
                           ArrayList<BankCard> pData) {
        cardList = pData;
        inflater = LayoutInflater.from(context);
        selectedPositions.add(0);
    }


    public BankCardAdapter(Context context, ArrayList<BankCard> pData, Boolean isEdit) {
    	this(context, pData);
		Logger2.info("isEdit=true");
	}



	public HashSet<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, which gives zero rows.
        return cardList != null ? cardList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return cardList != null ? cardList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_card, null);
        }
        // Views are found again on every bind instead of being kept in a tag. The fields are
        // overwritten each time, so they only point at the row bound last.
        bankIcon = (StockImageView) convertView
                .findViewById(R.id.iv_bc_bankicon);
        bankName = (TextView) convertView
                .findViewById(R.id.tv_bc_bankname);
        holderName = (TextView) convertView
                .findViewById(R.id.tv_bc_name);
        cardNumber = (TextView) convertView
                .findViewById(R.id.tv_bc_cardnum);
        defaultIcon = (ImageView) convertView
                .findViewById(R.id.iv_bc_default);

        BankCard mData = (BankCard) getItem(position);
        bankIcon.setImage(mData.getBankIcon());
        bankName.setText(mData.getBankName());
        holderName.setText(mData.getHolderName());
        cardNumber.setText(formatCardNumber((mData.getCardNumber())));

        // Both branches are needed because a recycled row may still show the icon from the card it
        // held before.
        if (mData.isDefault()) {
            defaultIcon.setVisibility(View.VISIBLE);

        } else {
            defaultIcon.setVisibility(View.GONE);
        }



        return convertView;
    }


    // 只显示卡号后四位
    private String formatCardNumber(String number) {
        // Numbers of four or more characters keep only their last four, e.g. "6222001234" becomes
        // "**** **** **** 1234". Shorter strings are returned unchanged.
        if (number.length() >= 4) {
            String resultString = String.format("**** **** **** %s",
                    number.substring(number.length() - 4, number.length()));
            return resultString;
        }
        return number;
    }

}
