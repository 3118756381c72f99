/*
 * Tests how a round ends, using the GameSurface shadow, which lets GameView draw only when the
 * test releases a frame, and the GamePlayTest helpers, which open GameActivity and set the shared
 * static view. timeUp() leaves one second on the clock and runs frames until the game reaches
 * PLAY_END, because the game's clock is the wall clock. Online endings are checked through alert
 * dialogs, the next started activity, server logins and the local RankingSQL row. The offline
 * ending is checked through the "high_score" preference. After each test the game thread is
 * stopped so it cannot run on into the next test.
 */
package com.draroren.fruits.kocca.free;

import static com.draroren.fruits.common.GameConfig.PLAY_END;
import static com.draroren.fruits.kocca.free.GamePlayTest.*;
import static com.draroren.fruits.kocca.free.GameSurface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.draroren.fruits.Waits;
import com.draroren.fruits.data.RListData;
import com.draroren.fruits.data.RankingSQL;
import com.draroren.fruits.data.UserData;
import com.draroren.fruits.util.CommonDialog;
import com.draroren.fruits.util.SharedPreference;
import com.rentevo.lib.profile.GvProfileData;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

/** The clock and the end of a game, online and offline. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h592dp-xhdpi", shadows = GameSurface.class)
public class GameEndTest {
	@BeforeClass
	public static void servers() {
		StandIns.startAll();
	}

	@After
	public void stop() {
		// view is the static field from GamePlayTest; it is null if no test has opened a game yet.
		if (view != null)
			view.StopThread();
	}

	/** One second left on the clock; it passes (the game reads the wall clock), and the round ends. */
	static void timeUp(GameSurface s) {
		// addPlayTime adds the difference, so with 120 seconds left it adds -119 and leaves 1.
		view.addPlayTime(1 - view.getPlaytime());
		// Runs frames 10 ms apart, up to 1500 of them, until the state flips.
		s.until("time up", () -> view.getPlayState() == PLAY_END);
	}

	/** Online, not signed in, review already given: time up, best-score banner, lost result, title. */
	@Test
	public void timeUpThenBestScoreThenLostResult() {
		GameActivity a = online(0L);
		// Marks the review as already given, so no review prompt comes before the end message.
		SharedPreference.setBoolean(a, "SHOW_STORE_REVIEW", true);
		// A best of 300 is below the 350 about to be scored, so the best-score image is expected.
		UserData.lMaxScore = 300L;
		assertEquals(120, view.getPlaytime());
		GameSurface s = of(view);
		place(view, p(3, 6, 0), p(4, 6, 0));
		touch(view, 3, 6); // 350
		timeUp(s);
		// The timer bar has run down to 0.
		assertEquals(0, ((SeekBar) a.findViewById(R.id.seekTimer)).getProgress());
		// One pixel of the times-up image, compared at the spot where the image would sit when
		// drawn centred.
		assertTrue(s.shows((Bitmap) get(GameView.class, "imgTimesUp"), 224, 303));
		// One more frame, so the best-score image has been drawn.
		s.frame(0);
		assertTrue(s.shows(((Bitmap[]) get(GameView.class, "imgHighScore"))[0], 10, 10));

		// The dialog comes some frames later, so frames keep running until it appears.
		s.until("end message", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.msg_lost_info), shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the work posted by the click run, so the next activity is recorded.
		idle();
		assertEquals(TitleActivity.class.getName(), next(a));
	}

	/** Online, signed in: review prompt first, then save.etz, the local ranking row, MainActivity. */
	@Test
	public void onlineSavesScoreAndCoins() throws Exception {
		long id = 7_000_000_502L;
		// The server's coin count before the game, as the base for the +50 check.
		long coins = MainActivityTest.login(id).getJSONObject("UserInfo").getLong("coin");
		RankingSQL sql = new RankingSQL(RuntimeEnvironment.getApplication(), null);
		// A local ranking row for this player with zero scores; the end of the game should raise
		// its best score.
		sql.insertDB(id, "me", "", 0, 0, 0, 0, 0);
		GameActivity a = online(id);
		GameSurface s = of(view);
		place(view, p(3, 6, 0));
		put(view, 4, 6, 0, true); // a coin apple
		// Clears both apples; the coin apple is what adds the 50 coins.
		touch(view, 3, 6);
		// The coin text is updated through the main looper, so it is drained before reading.
		idle();
		assertEquals("50 Coin", text(a, R.id.txtCoin));
		timeUp(s);

		s.until("store review", () -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
		Dialog review = ShadowDialog.getLatestDialog();
		review.findViewById(R.id.btn_sr_go).performClick();
		// The go button opens the store page for this package and records that the review was
		// given.
		assertEquals("market://details?id=com.draroren.fruits.kocca.free", shadowOf(a).getNextStartedActivity().getDataString());
		assertTrue(SharedPreference.getBoolean(a, "SHOW_STORE_REVIEW", false));
		review.findViewById(R.id.btn_sr_back).performClick();
		// The save runs asynchronously and MainActivity starts only after it, so the test waits
		// for a started activity.
		Waits.waitFor("MainActivity", () -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), next(a));

		JSONObject server = MainActivityTest.login(id);
		// A second login reads back what save.etz stored.
		assertEquals(350, server.getJSONObject("UserScoreInfo").getLong("score_current"));
		assertEquals(coins + 50, server.getJSONObject("UserInfo").getLong("coin"));
		// selectDB fills and returns the list; row 0 is the row inserted above.
		RListData row = sql.selectDB(new ArrayList<RListData>()).get(0); // the player's row, the only one
		assertEquals(Long.valueOf(350), row.getlMaxScore());
	}

	/** Offline: the item chosen in the offline shop; the best score on the device only ever rises. */
	@Test
	public void offlineKeepsBestScoreOnDevice() {
		UserData.clear();
		// Offline mode, with a device best of 100 before play.
		UserData.nGameMode = UserData.GAME_MODE_PLAYOFFLINE;
		SharedPreference.setLong(RuntimeEnvironment.getApplication(), "high_score", 100);
		Activity shop = shop(new Intent(RuntimeEnvironment.getApplication(), ItemChargeOfflineActivity.class));
		// A DOWN touch selects the offline shop's second item, the bomb, whose icon is then
		// expected at index 1.
		shop.findViewById(R.id.ol_ChargeItem2).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		click(shop, R.id.ol_btnEndless);
		// Opens the game from the intent the shop started, with the chosen item.
		GameActivity a = open(shadowOf(shop).getNextStartedActivity());
		assertEquals(R.drawable.icon_bomb, icon(a, 1));
		// The bomb sits at (4, 6) next to the apple at (3, 6).
		place(view, p(3, 6, 0), p(4, 6, 1));
		click(a, R.id.gameItemSlot2);
		touch(view, 3, 6); // the bomb: 2 pieces, 350, 3 s
		// The bomb adds 3 seconds: 120 + 3 = 123.
		assertEquals(123, view.getPlaytime());
		timeUp(of(view));
		// The offline game goes back to the offline shop when it ends.
		of(view).until("offline shop", () -> shadowOf(a).peekNextStartedActivity() != null);
		// 350 beats the stored 100, so it replaces it.
		assertEquals(350, SharedPreference.getLong(a, "high_score"));
		shop = shop(shadowOf(a).getNextStartedActivity());
		assertEquals("350", text(shop, R.id.high_score));

		click(shop, R.id.ol_btnEndless);
		GameActivity a2 = open(shadowOf(shop).getNextStartedActivity());
		click(a2, R.id.btnPause);
		// Restarting from pause ends the round with 0 points and returns to the offline shop.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_popup_restart).performClick();
		assertEquals(ItemChargeOfflineActivity.class.getName(), next(a2));
		assertEquals(350, SharedPreference.getLong(a2, "high_score")); // 0 does not replace it
	}

	static Activity shop(Intent intent) {
		// Adds the profile bundle extra, as the other screen openers do, before building the
		// offline shop.
		intent.putExtra("profileBundle", GvProfileData.getProfileBundle());
		return Robolectric.buildActivity(ItemChargeOfflineActivity.class, intent).setup().get();
	}
}
