package com.draroren.fruits.util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Releases the drawables and views of a view tree when its screen is destroyed. Their bitmaps are
 * not recycled: the resource cache shares them with every other view of the same resource.
 */
public class RecycleUtils {
	public static void recursiveRecycle(View root) {
		if (root == null)
			return;

		recycle(root.getBackground());
		root.setBackgroundDrawable(null);

		if (root instanceof ImageView) {
			recycle(((ImageView) root).getDrawable());
			((ImageView) root).setImageDrawable(null);
		}

		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				recursiveRecycle(group.getChildAt(i));
			}
			if (!(root instanceof AdapterView)) {
				group.removeAllViews();
			}
		}
	}

	private static void recycle(Drawable d) {
		if (d == null)
			return;
		d.setCallback(null);
	}
}
