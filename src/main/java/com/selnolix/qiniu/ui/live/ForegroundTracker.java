/*
 * Tracks which contexts are resumed, keyed by their toString() value, and tells a bound Handler
 * when the app moves between foreground and background. Once bindHandler has been called,
 * onContextResumed adds its key, sends message 15 and wakes any waiting thread. onContextPaused
 * removes its key and starts a thread that waits up to one second on the shared lock, then sends
 * message 16 only if no key is left. That wait lets the next screen's resume arrive first, so
 * switching between screens sends no background message. Before bindHandler, or after
 * unbindHandler, both callbacks do nothing.
 */
package com.selnolix.qiniu.ui.live;

import android.content.Context;
import android.os.Handler;

import com.selnolix.qiniu.util.Logger2;

import java.util.HashSet;
import java.util.Set;

public class ForegroundTracker {
	private static final String TAG = ForegroundTracker.class.getSimpleName();

	/**
	 * Zero-length array used only as a monitor: it guards activeContexts, the pause thread waits
	 * on it and the resume path notifies it.
	 */
	private static byte[] LOCK = new byte[0];

	// 单例实例
	private static ForegroundTracker instance = null;

	/**
	 * 当前活动的上下文，主要用于区分相互切换的两个Activity之间
	 * 当第一个Activity发生onPause操作时，第二个Activity的onResume方法
	 * 会在一定的延时后执行，因此中间的空档期需要等待。
	 * 当上下文集合被清空时，认为系统已经处于后台状态
	 * 各个具体Context实现者需要在onPause和onResume中调用本类对应的方法来通知
	 * 我们当前的活动上下文
	 */
	private Set<String> activeContexts = new HashSet<String>();

	// 监听器是否已经关联
	private boolean attached = false;

	/**
	 * 消息处理器对象
	 * 作为关联的附带对象
	 */
	private Handler ownerHandler = null;

	private ForegroundTracker() {}

	/**
	 * 获取到本对象实例对象的静态方法
	 * 
	 * @return	系统中唯一的对象的实例
	 */
	public static ForegroundTracker getInstance() {
		if (instance == null) {
			instance = new ForegroundTracker();
		}
		return instance;
	}

	/**
	 * 关联消息处理器，开始观察前后台状态的变换
	 * @param handler 接受通知的对象
	 */
	public void bindHandler(Handler handler) {
		// 清空当前的上下文集合
		activeContexts.clear();
		ownerHandler = handler;
		attached = true;
	}

	/**
	 * 取消掉与消息处理器的关联
	 */
	public void unbindHandler() {
		// 清空当前的上下文集合
		activeContexts.clear();
		ownerHandler = null;
		attached = false;
	}

	/**
	 * 当前上下文对象处于暂停态时
	 * @param context 上下文环境
	 */
	public void onContextPaused(final Context context) {
		if (attached) {
			synchronized (LOCK) {
				if (context != null) {
					// Removal matches only if the same context gives the same toString() value on
					// pause as it did on resume.
					activeContexts.remove(context.toString());
				} else {
					Logger2.warn(TAG,"unexpected null context in onPause");
				}
			}
			Thread threadSync = new Thread() {
				@Override
				public void run() {
					// 首先来试图获取当先上下文的锁对象并且进行wait操作
					synchronized (LOCK) {
						try {
							Logger2.info(TAG,"================等待1s");
							// wait releases LOCK, so onContextResumed can enter, add its key and
							// call notifyAll to end the wait early; otherwise it returns after
							// 1000 ms, and the set size is checked again while the lock is held.
							LOCK.wait(1000);//等待新的消息时，最多等待1s
							Logger2.info(TAG,"================等待完毕");
							if (activeContexts.size() == 0) {
								Handler handler = ownerHandler;
								if (handler != null) {
									// 没有活动的上下文，通知已进入后台
									handler.sendEmptyMessage(16);
								}
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			};
			threadSync.start();
		}
	}

	public void onContextResumed(Context context) {
		if (attached) {
			synchronized (LOCK) {
				Logger2.info(TAG,"================onResume执行");
				if (context != null) {
					activeContexts.add(context.toString());
				} else {
					Logger2.warn(TAG,"unexpected null context in onResume");
				}
				int contextCount = activeContexts.size();
				if (contextCount > 0) {
					if (ownerHandler != null) {
						// 存在活动的上下文，通知处于前台
						ownerHandler.sendEmptyMessage(15);
					}
					LOCK.notifyAll();
				}
			}
		}
	}

}
