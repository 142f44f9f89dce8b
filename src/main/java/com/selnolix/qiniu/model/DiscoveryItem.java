package com.selnolix.qiniu.model;

/**
 * 发现页的一个入口: its id picks the screen it opens; hasNew marks content the user has not seen.
 */
public class DiscoveryItem {
	private final int id;
	private String title;
	private int iconRes;
	private boolean hasNew;

	public DiscoveryItem(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIconRes() {
		return iconRes;
	}

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	public boolean hasNew() {
		return hasNew;
	}

	public void setHasNew(boolean hasNew) {
		this.hasNew = hasNew;
	}
}
