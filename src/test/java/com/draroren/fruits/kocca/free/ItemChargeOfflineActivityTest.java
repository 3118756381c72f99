/*
 * Drives the offline item shop under Robolectric. openShop clears UserData and sets offline mode
 * and the endless flag before opening the screen. touch, price and image find each item view by
 * adding an item number to R.id.ol_ChargeItem1. The tests then check prices, the chosen-item slot
 * and which screen is started next.
 */
package com.draroren.fruits.kocca.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroren.fruits.data.UserData;
import com.draroren.fruits.util.SharedPreference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class ItemChargeOfflineActivityTest {
	/**
	 * Item numbers are offsets from R.id.ol_ChargeItem1, so SANDGLASS (3) addresses
	 * R.id.ol_ChargeItem4, the view whose icon the endless test reads; this needs the item view
	 * ids to be consecutive.
	 */
	private static final int BOMB = 1, SANDGLASS = 3, HEART = 4;

	@BeforeClass
	public static void servers() {
		StandIns.startAll();
	}

	/** Opened as the title's offline button opens it. */
	private static Activity openShop(boolean endless) {
		// Clearing first keeps a chosen item or game mode from an earlier test out of this one.
		UserData.clear();
		UserData.nGameMode = UserData.GAME_MODE_PLAYOFFLINE;
		UserData.isEndless = endless;
		return ItemChargeActivityTest.open(ItemChargeOfflineActivity.class);
	}

	private static void touch(Activity a, int item) {
		// Only an ACTION_DOWN at (1, 1) is sent, with no up event, so the item view must act on
		// the down alone.
		a.findViewById(R.id.ol_ChargeItem1 + item).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	private static String price(Activity a, int item) {
		return ((TextView) a.findViewById(R.id.ol_ChargeItem1 + item).findViewById(R.id.ol_itemshopprice)).getText().toString();
	}

	private static int image(Activity a, int parent, int id) {
		// Gives the drawable resource id the image was created from, so a slot can be compared
		// with R.drawable constants.
		return shadowOf(((ImageView) a.findViewById(parent).findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	// The device's best score; one free item into the middle slot, touching it again
	// gives it back; start opens the game with the chosen item
	@Test
	public void oneFreeItemIntoMiddleSlotThenStart() {
		SharedPreference.setLong(RuntimeEnvironment.getApplication(), "high_score", 54321);
		Activity shop = openShop(false);
		assertEquals("54,321", ((TextView) shop.findViewById(R.id.high_score)).getText().toString());
		String free = shop.getString(R.string.offline_free);
		touch(shop, BOMB);
		assertEquals("SOLD", price(shop, BOMB));
		assertEquals(R.drawable.icon_bomb, image(shop, R.id.ol_itemslot2, R.id.ol_imgslot));
		// With the bomb already in the slot, the heart keeps its free price, so a second item is
		// refused rather than swapped in.
		touch(shop, HEART); // one item only
		assertEquals(free, price(shop, HEART));
		touch(shop, BOMB);
		assertEquals(free, price(shop, BOMB));
		assertEquals(R.drawable.img_null, image(shop, R.id.ol_itemslot2, R.id.ol_imgslot));

		touch(shop, HEART);
		shop.findViewById(R.id.ol_btnEndless).performClick();
		assertEquals(GameActivity.class.getName(), ItemChargeActivityTest.next(shop));
		assertEquals(HEART, UserData.nPlayOfflineSlot);
		assertTrue(shop.isFinishing());
	}

	// No sandglass in endless mode; back -> the title
	@Test
	public void noSandglassInEndlessAndBackToTitle() {
		Activity shop = openShop(true);
		assertEquals(R.drawable.icon_sandglass_disable, image(shop, R.id.ol_ChargeItem4, R.id.ol_itemshopicon));
		touch(shop, SANDGLASS);
		assertEquals(-1, UserData.nPlayOfflineSlot);
		assertEquals(R.drawable.img_null, image(shop, R.id.ol_itemslot2, R.id.ol_imgslot));

		shop.findViewById(R.id.ol_btnBackFromCharge).performClick();
		assertEquals(TitleActivity.class.getName(), ItemChargeActivityTest.next(shop));
		assertTrue(shop.isFinishing());
	}

	// A destroyed screen recycles no bitmap that the resource cache shares, so the shop
	// opened again after it draws its whole window
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void shopDrawsAfterAnotherWasDestroyed() {
		// onDestroy runs directly on the first shop so its teardown has happened before the second
		// shop loads the same drawables.
		ReflectionHelpers.callInstanceMethod(openShop(false), "onDestroy");
		View window = openShop(false).getWindow().getDecorView();
		// No assertion follows: under native graphics, drawing a recycled bitmap throws, so the
		// test fails only if this window holds a bitmap the first shop recycled.
		window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
	}
}
