package com.selnolix.qiniu.ui.personal;

/**
 * Kept by ContactActivity for the contacts it lists.
 */
class ContactListener {
	private final ContactActivity activity;

	ContactListener(ContactActivity activity) {
		this.activity = activity;
	}
}
