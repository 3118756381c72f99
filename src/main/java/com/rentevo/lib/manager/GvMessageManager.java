package com.rentevo.lib.manager;

import android.os.Handler;

import com.rentevo.lib.utils.GvUtils;

/**
 * The one path by which the library's parts (views, server tasks, the push receiver) reach the
 * current screen: the screen in front sets its handler, every part sends numbered messages here.
 */
public class GvMessageManager {

	private static GvMessageManager sInstance = null;

	private Handler mHandler = null;

	public static synchronized GvMessageManager shared() {
		if (sInstance == null)
			sInstance = new GvMessageManager();
		return sInstance;
	}

	private GvMessageManager() {
	}

	public synchronized void setMessageHandler(Handler handler) {
		mHandler = handler;
	}

	/** Queues the message on the current screen's handler; dropped when no screen set one. */
	public synchronized void sendMessage(int what, Object obj, int arg1, int arg2) {
		if (mHandler == null) {
			GvUtils.log("GvMessageManager: no handler, message " + what + " dropped");
			return;
		}
		mHandler.sendMessage(mHandler.obtainMessage(what, arg1, arg2, obj));
	}
}
