package com.selnolix.qiniu.ui.personal;

/**
 * Kept by ContactActivity for the contacts it lists.
 */
class ContactListener {

	ContactListener(ContactActivity activity) {
	}
}
