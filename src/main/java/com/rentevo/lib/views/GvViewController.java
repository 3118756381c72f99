package com.rentevo.lib.views;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the views the library builds (DrmView) so that the hub screen's end can release them.
 */
public class GvViewController {

	private static GvViewController sInstance = null;

	private final List<View> mViews = new ArrayList<View>();

	public static synchronized GvViewController shared() {
		if (sInstance == null)
			sInstance = new GvViewController();
		return sInstance;
	}

	private GvViewController() {
	}

	public synchronized void addView(View view) {
		if (view != null && !mViews.contains(view))
			mViews.add(view);
	}

	/** Takes every kept view out of its parent and forgets it. */
	public synchronized void releaseAll() {
		for (View view : mViews) {
			if (view.getParent() instanceof ViewGroup)
				((ViewGroup) view.getParent()).removeView(view);
		}
		mViews.clear();
	}
}
