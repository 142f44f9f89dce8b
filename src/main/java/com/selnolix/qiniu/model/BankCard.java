package com.selnolix.qiniu.model;

/**
 * 银行卡: a card the user has added. JSON of the card list: {"data":[{"id","bankCard" (its number),"bankId",
 * "bankName","userName" (the holder),"isTop" (1 the default card)}]}.
 */
public class BankCard {
	private long id;
	private String cardNumber;
	private String bankId;
	private String bankName;
	private String holderName;
	private boolean isDefault;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public void setBankId(String bankId) {
		this.bankId = bankId;
	}

	/** The image host's key of the bank's logo: the bank's id. */
	public String getBankIcon() {
		return bankId;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getHolderName() {
		return holderName;
	}

	public void setHolderName(String holderName) {
		this.holderName = holderName;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
}
