/*
 * Tests the item shop and holds the helpers CoinShopActivityTest also uses: login, signIn, open
 * and next. Touching an item puts it into the next free slot only while the coins cover the
 * running total and a slot is free. Touching it again, or tapping its slot, gives it back. Start
 * charges the total through coin.etz off the main thread and opens the game; a refused charge
 * keeps the coins and opens nothing.
 */
package com.draroren.fruits.kocca.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.draroren.fruits.Waits;
import com.draroren.fruits.data.UserData;
import com.rentevo.lib.profile.GvProfileData;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Set;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class ItemChargeActivityTest {
	/**
	 * Offsets from ChargeItem1, whose view ids follow it in this order.
	 */
	private static final int LIGHTNING = 0, BOMB = 1, STAR = 2, SANDGLASS = 3, HEART = 4;

	@BeforeClass
	public static void servers() {
		StandIns.startAll();
	}

	/** login.etz as MainActivity sends it (a new player gets startCoins); the server's coin count. */
	static long login(long fbId, long startCoins) throws Exception {
		// The server reads this property for a new player's starting coins; setProperty returns
		// the old value, so it can be put back.
		String given = System.setProperty("fruits.server.start.coins", Long.toString(startCoins));
		try {
			return MainActivityTest.login(fbId).getJSONObject("UserInfo").getLong("coin");
		} finally {
			// Restores or clears the property, so later logins are not affected by this call.
			if (given == null) System.clearProperty("fruits.server.start.coins");
			else System.setProperty("fruits.server.start.coins", given);
		}
	}

	/** UserData as MainActivity leaves it after sign-in. */
	static void signIn(long fbId, long startCoins) throws Exception {
		UserData.clear();
		UserData.nGameMode = UserData.GAME_MODE_FACEBOOK;
		UserData.lFbID = fbId;
		// The shown coin count comes from the server's answer.
		UserData.szCoin = Long.toString(login(fbId, startCoins));
	}

	/** Opened as MainActivity opens it. */
	static <T extends Activity> T open(Class<T> screen) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		// Adds the profile bundle extra each screen gets from MainActivity.
		intent.putExtra("profileBundle", GvProfileData.getProfileBundle());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The screen the activity started next. */
	static String next(Activity a) {
		// Consumes the started intent.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private static void touch(Activity a, int item) {
		// The shop reacts to a DOWN touch on the item view, not to a click.
		a.findViewById(R.id.ChargeItem1 + item).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	private static String text(View v, int id) {
		TextView t = (TextView) v.findViewById(id);
		// A hidden text reads as "", so an empty slot or an unpriced item gives "".
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
	}

	private static String price(Activity a, int item) {
		return text(a.findViewById(R.id.ChargeItem1 + item), R.id.itemshopprice);
	}

	private static String slot(Activity a, int slot) {
		return text(a.findViewById(R.id.itemslot1 + slot), R.id.itemslotprice);
	}

	private static String total(Activity a) {
		return text(a.findViewById(R.id.itemshop), R.id.buyItemTotal);
	}

	// Up to three items into the slots, start charges coin.etz and opens the game;
	// the next visit shows the slots' "N LEFT"
	@Test
	public void buyThreeChargeAndStart() throws Exception {
		long fb = 4060001L;
		signIn(fb, 20000);
		Activity shop = open(ItemChargeActivity.class);
		assertEquals("20,000", text(shop.findViewById(R.id.itemshop), R.id.chargeMyCoinPoint));
		touch(shop, LIGHTNING);
		touch(shop, BOMB);
		touch(shop, HEART);
		// Lightning 4,000, bomb 3,000 and heart 6,000 add up to 13,000.
		assertEquals("13,000", total(shop));
		assertEquals("4,000", slot(shop, 0));
		assertEquals("6,000", slot(shop, 2));
		assertEquals("SOLD", price(shop, HEART));
		// 13,000 + 4,500 = 17,500 is within 20,000, yet all three slots are taken.
		touch(shop, SANDGLASS); // coins would cover it, the slots are full
		assertEquals("4,500", price(shop, SANDGLASS));
		assertEquals("13,000", total(shop));

		// Threads present before the click, so the check afterwards can tell which thread made the
		// request.
		Set<Thread> http = Waits.httpThreads();
		shop.findViewById(R.id.btnGameStart).performClick();
		Waits.waitFor("game start", () -> shadowOf(shop).peekNextStartedActivity() != null);
		Waits.assertOffTheMainThread(http);
		assertEquals(GameActivity.class.getName(), next(shop));
		// 20,000 - 13,000 = 7,000 on the server, and the same in UserData.
		assertEquals(7000, login(fb, 0));
		assertEquals("7000", UserData.szCoin);

		Activity again = open(ItemChargeActivity.class);
		// Bought items show their remaining uses, and the total is 0 because nothing new has been
		// chosen.
		assertEquals("2 LEFT", slot(again, 0));
		assertEquals("2 LEFT", slot(again, 2));
		assertEquals("2 LEFT", price(again, BOMB));
		assertEquals("0", total(again));
	}

	// The coin check; a bought item goes back by its slot or by itself; back
	@Test
	public void coinCheckAndGiveBack() throws Exception {
		signIn(4060002L, 10000);
		Activity shop = open(ItemChargeActivity.class);
		touch(shop, STAR);
		// The star fills slot 0, and the heart is refused, so its price stays and slot 1 stays
		// empty.
		touch(shop, HEART); // 7,500 + 6,000 > 10,000
		assertEquals("6,000", price(shop, HEART));
		assertEquals("", slot(shop, 1));
		assertEquals("7,500", total(shop));

		// Tapping a slot's image gives its item back and takes its price off the total.
		shop.findViewById(R.id.itemslot1).findViewById(R.id.imgslot).performClick();
		assertEquals("", slot(shop, 0));
		assertEquals("7,500", price(shop, STAR));
		assertEquals("0", total(shop));

		// The heart goes into slot 0 and the bomb into slot 1, for 6,000 + 3,000 = 9,000.
		touch(shop, HEART);
		touch(shop, BOMB);
		assertEquals("9,000", total(shop));
		// Touching a chosen item again gives it back: its slot empties, and 3,000 is left for the
		// bomb.
		touch(shop, HEART);
		assertEquals("", slot(shop, 0));
		assertEquals("6,000", price(shop, HEART));
		assertEquals("3,000", total(shop));

		// Back starts MainActivity and finishes the shop.
		shop.findViewById(R.id.btnBackFromCharge).performClick();
		assertEquals(MainActivity.class.getName(), next(shop));
		assertTrue(shop.isFinishing());
	}

	// coin.etz refuses the charge -> the network message, no game, coins kept;
	// the coin button -> the coin shop
	@Test
	public void refusedChargeStartsNoGame() throws Exception {
		long fb = 4060003L;
		signIn(fb, 1000);
		UserData.szCoin = "10000"; // the count shown is older than the server's
		Activity shop = open(ItemChargeActivity.class);
		touch(shop, LIGHTNING);
		shop.findViewById(R.id.btnGameStart).performClick();
		// A progress dialog shows while coin.etz works; any other dialog as the latest means the
		// answer came.
		Waits.waitFor("refusal", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals(shop.getString(R.string.msg_connect_none), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(shop).getNextStartedActivity());
		assertFalse(shop.isFinishing());
		// The server still holds the 1000 coins.
		assertEquals(1000, login(fb, 0));

		// The coin button opens the coin shop and finishes this screen.
		shop.findViewById(R.id.btnAddCoinFromCharge).performClick();
		assertEquals(CoinShopActivity.class.getName(), next(shop));
		assertTrue(shop.isFinishing());
	}
}
