package com.draroren.fruits.util;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Frees the bitmaps of a view tree when its screen is destroyed.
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
		if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
			((BitmapDrawable) d).getBitmap().recycle();
		}
	}
}
