/*
 * Tests the game in play (rail moves, matches, items, the pause popup, releasing the music) and
 * provides the helpers that GameEndTest and GameRulesTest import statically. online() sets
 * UserData as the item shop leaves it and opens GameActivity through open(), which stores the
 * GameView in the static view field. The other helpers read views, icons and the next started
 * activity. Frames come from GameSurface, which runs the game thread one frame at a time, while
 * idle() drains the main looper for the UI updates the game posts there.
 */
package com.draroren.fruits.kocca.free;

import static com.draroren.fruits.kocca.free.GameSurface.*;
import static com.draroren.fruits.kocca.free.ObjectFruits.STATE_IDLE;
import static com.draroren.fruits.kocca.free.ObjectFruits.STATE_VANISH;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroren.fruits.Waits;
import com.draroren.fruits.data.UserData;
import com.draroren.fruits.util.SharedPreference;
import com.rentevo.lib.profile.GvProfileData;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import standin.StandIns;

/** The game played: rail and matches, items, pause popup. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h592dp-xhdpi", shadows = GameSurface.class)
public class GamePlayTest {
	static GameView view;

	@BeforeClass
	public static void servers() {
		StandIns.startAll();
	}

	@After
	public void stop() {
		if (view != null)
			view.StopThread();
	}

	/** As ItemChargeActivity leaves things (slots bought: 3 uses each) when it opens the game. */
	static GameActivity online(long fbId, int... kinds) {
		// Cleared first so UserData from an earlier test does not carry over.
		UserData.clear();
		UserData.nGameMode = UserData.GAME_MODE_FACEBOOK;
		UserData.lFbID = fbId;
		// kinds[i] goes into slot i with 3 uses; slots past kinds.length stay as clear() left
		// them.
		for (int i = 0; i < kinds.length; i++) {
			UserData.itemCnt[i] = 3;
			UserData.itemSlotKind[i] = kinds[i];
		}
		return open(new Intent(RuntimeEnvironment.getApplication(), GameActivity.class));
	}

	static GameActivity open(Intent intent) {
		// Adds the profile bundle extra the game expects, as the other screen openers do.
		intent.putExtra("profileBundle", GvProfileData.getProfileBundle());
		GameActivity a = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
		view = (GameView) a.findViewById(R.id.gameview);
		return a;
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int icon(Activity a, int slot) {
		// Assumes the icon ids follow gameItemSlot1 in order; index n is the nth icon after it.
		return shadowOf(((ImageView) a.findViewById(R.id.gameItemSlot1 + slot)).getDrawable()).getCreatedFromResId();
	}

	static String next(Activity a) {
		// Consumes the started intent, so a second call returns the one after it.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	static void idle() {
		// Runs the tasks already posted to the main looper, such as the text and icon updates the
		// game posts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void play() {
		GameActivity a = online(0L);
		ObjectFruits[][] b = board(view);
		// frames() fails if any frame is not drawn within its wait.
		of(view).frames(6); // the first column rides onto the rail
		for (int y = 0; y < 7; y++)
			assertFalse(b[0][y].bMoving() || b[1][y] != null);
		ObjectFruits first = b[0][6];
		// The push button moves column 0 one step right and brings in a new column 0.
		click(a, R.id.btn_push);
		assertSame(first, b[1][6]);
		assertNotSame(first, b[0][6]);
		of(view).frames(201); // and on its own after 200 frames
		assertSame(first, b[2][6]);

		// Three apples joined at (2,5), (2,6) and (3,6), with a banana alone at (5,6).
		place(view, p(2, 5, 0), p(2, 6, 0), p(3, 6, 0), p(5, 6, 1));
		touch(view, 5, 6); // a lone banana
		touch(view, 3, 6); // three apples
		// A lone piece stays in state 0, while the matched apples move to state 1.
		assertEquals(0, b[5][6].state);
		assertEquals(1, b[2][5].state);
		// After 14 frames the matched pieces are gone and the banana is still there.
		of(view).frames(14);
		assertTrue(b[2][5] == null && b[2][6] == null && b[3][6] == null && b[5][6] != null);
		assertEquals("500", text(a, R.id.gameinfoPoint)); // 3 x 100 + 200
	}

	@Test
	public void itemsFromTheShop() {
		// Each slot starts with 3 uses and is shown with 2, one taken as the game starts; the
		// sandglass adds 10 seconds, so 120 + 10 = 130. The icons are indexed by item kind, not by
		// slot.
		GameActivity a = online(0L, 0, 1, 3); // lightning, bomb, sandglass
		ObjectFruits[][] b = board(view);
		assertArrayEquals(new int[] { 2, 2, 2 }, UserData.itemCnt);
		assertEquals(130, view.getPlaytime());
		assertEquals(R.drawable.icon_game_sandglass, icon(a, 3));
		assertEquals(R.drawable.icon_lightning, icon(a, 0));

		// Three apples apart from each other plus one banana.
		place(view, p(1, 1, 0), p(4, 4, 0), p(7, 2, 0), p(2, 2, 1));
		click(a, R.id.gameItemSlot1);
		// Arming the lightning switches its icon to the drawable two ids after icon_lightning.
		assertEquals(R.drawable.icon_lightning + 2, icon(a, 0));
		touch(view, 1, 1);
		idle();
		// Lightning clears every apple on the board, joined or not, adds 4 seconds (130 + 4 =
		// 134), and leaves the banana.
		assertTrue(b[4][4].state == STATE_VANISH && b[7][2].state == STATE_VANISH && b[2][2].state == STATE_IDLE);
		assertEquals(134, view.getPlaytime());
		assertEquals(R.drawable.icon_lightning + 1, icon(a, 0));

		// A bomb at (4,4) with pieces next to it on the diagonal and pieces two cells away in a
		// straight line.
		place(view, p(4, 4, 1), p(5, 5, 2), p(3, 3, 3), p(6, 4, 1), p(4, 2, 1));
		click(a, R.id.gameItemSlot2);
		touch(view, 4, 4);
		idle();
		// Only the diagonal neighbours vanish, and the time goes from 134 to 138.
		assertTrue(b[5][5].state == STATE_VANISH && b[3][3].state == STATE_VANISH && b[6][4].state == STATE_IDLE && b[4][2].state == STATE_IDLE);
		assertEquals(138, view.getPlaytime());
		assertEquals(R.drawable.icon_bomb + 1, icon(a, 1));

		// A star piece at (0,6), plus a grape and an apple elsewhere.
		place(view, p(0, 6, 6), p(8, 0, 2), p(3, 3, 0));
		touch(view, 0, 6); // picks up a star piece
		idle();
		assertEquals(R.drawable.icon_star, icon(a, 2));
		of(view).frames(12);
		// Read right before the click, so the +4 check is not upset by a tick during the frames.
		int time = view.getPlaytime(); // the clock may have ticked
		click(a, R.id.gameItemSlot3);
		idle();
		// The star clears both the grape and the apple and adds 4 seconds.
		assertTrue(b[8][0].state == STATE_VANISH && b[3][3].state == STATE_VANISH);
		assertEquals(time + 4, view.getPlaytime());
		assertEquals(R.drawable.icon_star + 1, icon(a, 2));
	}

	/** The pause popup; its end button ends and saves: for a player the server doesn't know, it fails. */
	@Test
	public void pausePopupThenEnd() throws Exception {
		// An id the server has no record of, so the save at the end fails.
		GameActivity a = online(7_000_000_401L);
		click(a, R.id.btnPause);
		Dialog d = ShadowDialog.getLatestDialog();
		// Pausing shows the popup and suspends the game.
		assertTrue(d.isShowing() && view.getSuspend());
		d.findViewById(R.id.btn_popup_sound).performClick();
		// The sound button turns the sound preference off.
		assertFalse(SharedPreference.getBoolean(a, "SETTING_SOUND", true));
		d.findViewById(R.id.btn_popup_resume).performClick();
		assertFalse(d.isShowing() || view.getSuspend());

		click(a, R.id.btnPause);
		d = ShadowDialog.getLatestDialog();
		// The popup has to be laid out before it receives key events.
		idle(); // laid out, the popup gets the keys
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Back closes the popup and resumes the game, and the game thread is still there.
		assertFalse(d.isShowing() || view.getSuspend() || view.mThread == null);
		// The pause button is back to its pause image.
		assertEquals(R.drawable.btnimg_pause, shadowOf(((ImageView) a.findViewById(R.id.btnPause)).getDrawable()).getCreatedFromResId());
		// Left and come back to: the game goes on.
		ReflectionHelpers.callInstanceMethod(a, "onPause");
		ReflectionHelpers.callInstanceMethod(a, "onResume");
		assertFalse(view.getSuspend());

		click(a, R.id.btnPause);
		// Restart ends the round and saves it; for this player the save fails.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_popup_restart).performClick();
		Waits.waitFor("save-fail dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog fail = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.msg_save_fail), shadowOf(fail).getMessage().toString());
		fail.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// After the failure dialog's OK button, the game goes to MainActivity.
		assertEquals(MainActivity.class.getName(), next(a));
	}

	// The game's looping music is stopped and released when the game screen goes.
	@Test
	public void leavingReleasesTheMusic() {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// Registers the bgm resource with ShadowMediaPlayer, 60000 ms long with no preparation
		// delay, so the game's player can be prepared and started.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + pkg + "/" + R.raw.bgm),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Collects every MediaPlayer created from here on.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		GameActivity a = online(0L);
		// The first player created is the background music, and it loops.
		assertTrue(players.get(0).isPlaying() && players.get(0).isLooping());
		ReflectionHelpers.callInstanceMethod(a, "onPause");
		ReflectionHelpers.callInstanceMethod(a, "onDestroy");
		// The END state means release() has been called on it.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
	}
}
