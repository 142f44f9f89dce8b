package com.selnolix.qiniu.ui.personal;

/**
 * An avatar upload under way, which a newly picked photo cancels. The upload goes through RequestManager, which
 * runs each call to its end, so there is nothing to stop.
 */
class AvatarUploadTask {

	void cancel() {
	}
}
