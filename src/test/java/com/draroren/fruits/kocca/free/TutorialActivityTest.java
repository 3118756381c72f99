/*
 * Drives the tutorial and the gift coin popup under Robolectric, signing in through
 * MainActivityTest's helpers and resetting its player before every test. Taps on the middle of the
 * screen step the tutorial through three background pages. After the third tap the gift check
 * answers asynchronously, so the popup is awaited by polling. Every way out (the popup, the skip
 * corner, back) must start MainActivity with the profile bundle and finish the tutorial, which
 * assertMainStarted checks.
 */
package com.draroren.fruits.kocca.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.draroren.fruits.Waits;
import com.draroren.fruits.data.UserData;
import com.draroren.fruits.util.GiftCoinPopup;
import com.rentevo.lib.profile.GvProfileData;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {
	/**
	 * Base player id: each test signs in its own offset of it (ID + 1, ID + 11), so their players
	 * differ.
	 */
	static final long ID = 7_300_000_200L;

	@BeforeClass
	public static void servers() {
		StandIns.startAll();
	}

	@Before
	public void reset() throws Exception {
		MainActivityTest.resetPlayer();
	}

	static void touch(Activity a, float x, float y) {
		// Both events share downTime t and the up comes 10 ms later, so the activity sees them as
		// one tap at (x, y).
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	static int page(TutorialActivity a) {
		// Tells the pages apart by the resource the layout's background was created from, e.g.
		// R.drawable.tt_main on the first page.
		return shadowOf(a.mMainLayout.getBackground()).getCreatedFromResId();
	}

	/** The three pages touched through; the gift popup once the gift check has answered. */
	static GiftCoinPopup toGiftPopup(TutorialActivity a) throws Exception {
		touch(a, 100, 300);
		touch(a, 100, 300);
		touch(a, 100, 300);
		return giftPopup();
	}

	static GiftCoinPopup giftPopup() throws Exception {
		// The gift check answers off the main thread, so this polls until the latest dialog is a
		// GiftCoinPopup that is already showing.
		Waits.waitFor("gift popup", () -> ShadowDialog.getLatestDialog() instanceof GiftCoinPopup
				&& ShadowDialog.getLatestDialog().isShowing());
		return (GiftCoinPopup) ShadowDialog.getLatestDialog();
	}

	static void assertMainStarted(Activity a) {
		// getNextStartedActivity consumes the recorded start, so each call checks one start only.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.hasExtra("profileBundle"));
		assertTrue(a.isFinishing());
	}

	// The tutorial (from config's tutorial button) and the gift coin: three pages, then the gift
	// that waits at giftcoin.etz is shown, received into the coins and its button hidden; the popup
	// returns to MainActivity.
	@Test
	public void tutorialPagesThenGiftReceived() throws Exception {
		long me = ID + 1;
		// The gift is 500 coins; the expected 1500 afterwards means the player holds 1000 before
		// receiving it.
		System.setProperty("fruits.server.gift.coins", "500");
		MainActivity main = MainActivityTest.signIn(me, "Pupil").get();
		main.findViewById(R.id.btnConfig).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_tutorial).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(TutorialActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(main.isFinishing());

		// Taken before the tutorial starts, so that assertOffTheMainThread can compare against the
		// threads that existed then.
		Set<Thread> http = Waits.httpThreads();
		TutorialActivity t = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
		assertEquals(R.drawable.tt_main, page(t));
		touch(t, 100, 300);
		assertEquals(R.drawable.tt_item, page(t));
		touch(t, 100, 300);
		assertEquals(R.drawable.tt_game, page(t));
		touch(t, 100, 300);
		GiftCoinPopup popup = giftPopup();
		assertEquals("ID: " + me, ((TextView) popup.findViewById(R.id.fbIDText)).getText().toString());
		View receive = popup.findViewById(R.id.iv_ReceiveGift);
		assertEquals(View.VISIBLE, receive.getVisibility());

		receive.performClick();
		// Receiving is asynchronous; the button turning INVISIBLE marks it done.
		Waits.waitFor("gift received", () -> receive.getVisibility() == View.INVISIBLE);
		Waits.assertOffTheMainThread(http);
		// 1000 + 500: both the local coin string and the server's count must hold the new total.
		assertEquals("1500", UserData.szCoin);
		assertEquals(1500, MainActivityTest.serverCoins(me));

		((View) popup.findViewById(R.id.fbIDText).getParent()).performClick();
		assertMainStarted(t);
	}

	// The top-right corner skips, back returns, and with no gift waiting the receive
	// button stays hidden and the popup's back returns to MainActivity.
	@Test
	public void skipBackAndNoGift() throws Exception {
		MainActivityTest.signIn(ID + 11, "Skipper");
		// Built directly, not through the config dialog, with the profile bundle from the sign-in
		// just made.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TutorialActivity.class)
				.putExtra("profileBundle", GvProfileData.getProfileBundle());

		TutorialActivity skip = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
		// The top-right corner ends the tutorial from the first page without stepping through the
		// others.
		touch(skip, 440, 50);
		assertMainStarted(skip);

		TutorialActivity back = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
		touch(back, 100, 300);
		back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertMainStarted(back);

		TutorialActivity none = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
		GiftCoinPopup popup = toGiftPopup(none);
		assertEquals(View.INVISIBLE, popup.findViewById(R.id.iv_ReceiveGift).getVisibility());
		popup.findViewById(R.id.btn_popup_back2).performClick();
		assertMainStarted(none);
	}
}
