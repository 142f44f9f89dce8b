package com.selnolix.qiniu.service;

import android.app.Service;
import android.os.Binder;

/**
 * The binder of a service, which gives its service to the one bound to it.
 */
public abstract class ServiceBinder extends Binder {
	public abstract Service getService();
}
