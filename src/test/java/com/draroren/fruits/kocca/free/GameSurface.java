package com.draroren.fruits.kocca.free;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * GameView's surface in tests, as a display gives it: a canvas on a 720x680 bitmap, one frame per
 * permit the test gives (none: null, the game loop sleeps). And the board (90 px cells on 720x1184).
 */
@Implements(SurfaceView.class)
public class GameSurface extends ShadowSurfaceView {
	final Bitmap bitmap = Bitmap.createBitmap(720, 680, Bitmap.Config.ARGB_8888);
	private final Semaphore gate = new Semaphore(0);
	private final AtomicInteger posted = new AtomicInteger();
	private final SurfaceHolder holder = new FakeSurfaceHolder() {
		@Override
		public Canvas lockCanvas() {
			try {
				return gate.tryAcquire(10, TimeUnit.MILLISECONDS) ? new Canvas(bitmap) : null;
			} catch (InterruptedException e) {
				return null;
			}
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			posted.incrementAndGet();
		}
	};

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	static GameSurface of(GameView v) {
		return Shadow.extract(v);
	}

	/** Runs one frame of the game thread (pausing ms after it), then the main looper; false if none ran. */
	boolean frame(long ms) {
		int before = posted.get();
		gate.release();
		try {
			for (int i = 0; i < 2000 && posted.get() == before; i++)
				Thread.sleep(1);
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		gate.drainPermits();
		shadowOf(Looper.getMainLooper()).idle();
		return posted.get() != before;
	}

	void frames(int n) {
		for (int i = 0; i < n; i++)
			assertTrue("frame " + i, frame(0));
	}

	/** Runs frames 10 ms apart (the game's clock is the wall clock) until done holds. */
	void until(String what, BooleanSupplier done) {
		for (int i = 0; i < 1500 && !done.getAsBoolean(); i++)
			frame(10);
		assertTrue("timed out waiting for " + what, done.getAsBoolean());
	}

	/** Whether the last frame shows, at (x, y), the image GameView draws centred on the canvas. */
	boolean shows(Bitmap image, int x, int y) {
		return bitmap.getPixel(x, y) == image.getPixel(x - (720 - image.getWidth()) / 2, y - (680 - image.getHeight()) / 2);
	}

	/** Field of o (o a class: static field). */
	static Object get(Object o, String name) {
		try {
			Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static ObjectFruits[][] board(GameView v) {
		return (ObjectFruits[][]) get(v, "mFruit");
	}

	static int[] p(int x, int y, int type) {
		return new int[] { x, y, type };
	}

	/** Empties the board, then puts resting pieces p(x, y, type) (type 4..6: items) on their cells. */
	static void place(GameView v, int[]... pieces) {
		for (ObjectFruits[] column : board(v))
			Arrays.fill(column, null);
		for (int[] p : pieces)
			put(v, p[0], p[1], p[2], false);
	}

	static void put(GameView v, int x, int y, int type, boolean coin) {
		Bitmap[] frames = type < 4 ? ((Bitmap[][]) get(GameView.class, "imageIdle"))[type]
				: ((Bitmap[][]) get(GameView.class, "imageItemBlock"))[type - 4];
		ObjectFruits o = new ObjectFruits(v.getContext(), type, x, y, frames, coin ? (Bitmap[]) get(GameView.class, "imageCoin") : null);
		o.checkDifArrPos(0, 0); // straight onto its cell
		board(v)[x][y] = o;
	}

	/** A finger put down on the centre of cell (x, y). */
	static void touch(GameView v, int x, int y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x * 90 + 45, y * 90 + 45, 0));
	}
}
