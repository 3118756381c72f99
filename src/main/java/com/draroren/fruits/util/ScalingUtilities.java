/*
 * Loads and resizes the game's bitmaps in two stages. decodeResource first reads only the size,
 * then decodes with a sample size near the target to save memory. createScaledBitmap then draws a
 * chosen source rectangle into a destination rectangle for the exact size. CROP takes a centred
 * part of the source at the target's aspect, while FIT keeps the whole source and shrinks the
 * output to the source's aspect.
 */
package com.draroren.fruits.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Decodes and scales the game's images to the sizes of the 720x1184 screen.
 */
public class ScalingUtilities {

	/**
	 * CROP fills the target and cuts what is left over; FIT shows the whole source inside it.
	 */
	public static enum ScalingLogic {
		CROP, FIT
	}

	public static Bitmap decodeResource(Resources res, int resId, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass fills only outWidth and outHeight and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inJustDecodeBounds = false;
		// The decoder rounds inSampleSize down to a power of two, so the result is at least the
		// requested size, never smaller.
		options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, dstWidth, dstHeight, scalingLogic);
		return BitmapFactory.decodeResource(res, resId, options);
	}

	public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
		Rect srcRect = calculateSrcRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(), dstWidth, dstHeight, scalingLogic);
		Rect dstRect = calculateDstRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(), dstWidth, dstHeight, scalingLogic);
		// The output takes the destination rectangle's size, so with FIT one side can be smaller
		// than requested.
		Bitmap scaledBitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(scaledBitmap);
		canvas.drawBitmap(unscaledBitmap, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
		return scaledBitmap;
	}

	private static int calculateSampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
		float srcAspect = (float) srcWidth / (float) srcHeight;
		float dstAspect = (float) dstWidth / (float) dstHeight;
		// FIT with a wider source, or CROP with a taller one, is limited by width. Example:
		// 1440x1200 to 720x1184 with FIT gives 1440/720 = 2, and with CROP gives 1200/1184 = 1.
		if ((scalingLogic == ScalingLogic.FIT) == (srcAspect > dstAspect)) {
			return Math.max(1, srcWidth / dstWidth);
		}
		return Math.max(1, srcHeight / dstHeight);
	}

	private static Rect calculateSrcRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
		if (scalingLogic == ScalingLogic.CROP) {
			float srcAspect = (float) srcWidth / (float) srcHeight;
			float dstAspect = (float) dstWidth / (float) dstHeight;
			if (srcAspect > dstAspect) {
				// The source is wider than the target, so its sides are cut. Example: 1000x500 to
				// 100x100 keeps width 500 from left 250, giving Rect(250, 0, 750, 500).
				int srcRectWidth = (int) (srcHeight * dstAspect);
				int srcRectLeft = (srcWidth - srcRectWidth) / 2;
				return new Rect(srcRectLeft, 0, srcRectLeft + srcRectWidth, srcHeight);
			}
			// The source is taller than the target, so its top and bottom are cut equally.
			int srcRectHeight = (int) (srcWidth / dstAspect);
			int scrRectTop = (srcHeight - srcRectHeight) / 2;
			return new Rect(0, scrRectTop, srcWidth, scrRectTop + srcRectHeight);
		}
		return new Rect(0, 0, srcWidth, srcHeight);
	}

	private static Rect calculateDstRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
		if (scalingLogic == ScalingLogic.FIT) {
			float srcAspect = (float) srcWidth / (float) srcHeight;
			float dstAspect = (float) dstWidth / (float) dstHeight;
			if (srcAspect > dstAspect) {
				// Example: 200x100 fit into 100x100 gives Rect(0, 0, 100, 50).
				return new Rect(0, 0, dstWidth, (int) (dstWidth / srcAspect));
			}
			return new Rect(0, 0, (int) (dstHeight * srcAspect), dstHeight);
		}
		return new Rect(0, 0, dstWidth, dstHeight);
	}
}
