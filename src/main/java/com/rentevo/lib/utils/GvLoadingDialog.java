/*
 * Builds the wait dialog entirely in code, with no layout resource: a padded white horizontal row
 * holding an indeterminate spinner and a fixed text, on a transparent window so that only the
 * white row shows.
 */
package com.rentevo.lib.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The wait dialog shown while the library talks to its server (GvDrmActivity messages 6 and 7):
 * a spinning wheel and a short text, built in code.
 */
public class GvLoadingDialog extends Dialog {

	public GvLoadingDialog(Context context) {
		super(context);
		// Must come before setContentView, or the platform refuses the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Turns 16 density-independent pixels into pixels, e.g. density 1.5 gives 24 and 2.0 gives
		// 32.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		layout.setBackgroundColor(Color.WHITE);

		ProgressBar progress = new ProgressBar(context);
		progress.setIndeterminate(true);
		layout.addView(progress);

		TextView text = new TextView(context);
		text.setText("잠시만 기다려 주세요...");
		text.setTextColor(Color.BLACK);
		text.setPadding(pad, 0, 0, 0);
		layout.addView(text);

		setContentView(layout);
		if (getWindow() != null)
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
