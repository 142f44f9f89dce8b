/*
 * Binder that hands KeepLiveService itself to whatever binds to it, through getService.
 */
package com.selnolix.qiniu.service;

import android.app.Service;

class KeepLiveBinder extends ServiceBinder {
	private final KeepLiveService service;

	KeepLiveBinder(KeepLiveService service) {
		this.service = service;
	}

	@Override
	public Service getService() {
		return service;
	}
}
