/*
 * Builds a RollupView, lays it out at 320 by 100 and draws it into a bitmap, checking the won
 * coins shown as grouped text and the best score drawn pixel by pixel from the score digit images.
 */
package com.draroren.fruits.view;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.draroren.fruits.data.UserData;
import com.draroren.fruits.kocca.free.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RollupViewTest {

	@BeforeClass
	public static void servers() {
		StandIns.startAll();
	}

	// The coins won as text, the best score drawn with the score_N digit images
	@Test
	public void coinsAndBestScoreInDigits() {
		// Set before the view is built.
		UserData.szGetGameCoin = "12345";
		UserData.lMaxScore = 907L;
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		RollupView rollup = new RollupView(host);
		host.setContentView(rollup);
		// The exact size matches the 320 by 100 bitmap below, so drawn pixels land at the
		// coordinates checked.
		rollup.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		rollup.layout(0, 0, 320, 100);
		// 12345 is shown with grouping, as "12,345", then a space and the ment_get string.
		assertEquals("12,345 " + host.getString(R.string.ment_get), rollup.mTVCoin.getText().toString());

		Bitmap screen = Bitmap.createBitmap(320, 100, Bitmap.Config.ARGB_8888);
		rollup.draw(new Canvas(screen));
		int x = 40, y = 55; // 40 dp, 55 dp at the default density
		for (char c : "907".toCharArray()) {
			// Assumes score_0 to score_9 have consecutive ids, so '7' - '0' = 7 picks score_7.
			Bitmap digit = BitmapFactory.decodeResource(host.getResources(), R.drawable.score_0 + (c - '0'));
			for (int dx = 0; dx < digit.getWidth(); dx++)
				for (int dy = 0; dy < digit.getHeight(); dy++)
					if (Color.alpha(digit.getPixel(dx, dy)) == 255)
						assertEquals("digit " + c, digit.getPixel(dx, dy), screen.getPixel(x + dx, y + dy));
			// Digits sit side by side with no gap: '9' at x 40, '0' at 40 plus the width of '9',
			// and so on.
			x += digit.getWidth();
		}
	}
}
