/*
 * Tests the board rules GameView's play rests on: flood fill, combo bonus, score buckets, rail
 * shifts with their fall-off, and item pieces. Each test opens an online game through
 * GamePlayTest.online, builds the board with GameSurface.place and put, and reads private fields
 * through GameSurface.get. That returns the live objects, so arrays read this way can be written
 * to steer the game. The game thread is stopped after each test.
 */
package com.draroren.fruits.kocca.free;

import static com.draroren.fruits.common.GameConfig.PLAY_END;
import static com.draroren.fruits.common.GameConfig.PLAY_ENDING;
import static com.draroren.fruits.common.GameConfig.PLAY_ING;
import static com.draroren.fruits.kocca.free.GamePlayTest.*;
import static com.draroren.fruits.kocca.free.GameSurface.*;
import static com.draroren.fruits.kocca.free.ObjectFruits.STATE_IDLE;
import static com.draroren.fruits.kocca.free.ObjectFruits.STATE_VANISH;
import static org.junit.Assert.*;

import android.graphics.Bitmap;

import com.draroren.fruits.util.Utils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandIns;

/** The rules GameView's play rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h592dp-xhdpi", shadows = GameSurface.class)
public class GameRulesTest {
	@BeforeClass
	public static void servers() {
		StandIns.startAll();
	}

	@After
	public void stop() {
		if (view != null)
			view.StopThread();
	}

	/** Seven apples in columns 0..6 match, not those in 7 and 8; more than six arm a coin piece. */
	@Test
	public void floodFillStopsBeforeTheLastTwoColumns() {
		online(0L);
		int[][] row = new int[9][];
		// Nine apples along the bottom row, one in every column.
		for (int x = 0; x < 9; x++)
			row[x] = p(x, 6, 0);
		place(view, row);
		touch(view, 0, 6);
		ObjectFruits[][] b = board(view);
		// The match stops at column 6; columns 7 and 8 stay idle.
		assertTrue(b[6][6].state == STATE_VANISH && b[7][6].state == STATE_IDLE && b[8][6].state == STATE_IDLE);
		assertEquals(1120L, (long) view.getGamePoint()); // 700 + 60 %
		// Seven cleared apples added to the apple counter, which leads toward lightning.
		assertEquals(7, ((int[]) get(view, "mBreakCountForMakeItem"))[0]); // toward lightning
		assertEquals(true, get(view, "bMakeCoin"));
		// An empty board, so the rail move brings in a fresh column 0 only.
		place(view);
		view.StartMoveOnRail(); // the refill carries at most one coin piece
		int coins = 0;
		for (ObjectFruits o : b[0])
			coins += o.isCoin ? 1 : 0;
		// At most one coin piece is made, and the flag is reset.
		assertTrue(coins <= 1 && get(view, "bMakeCoin").equals(false));
	}

	@Test
	public void comboBonusTable() {
		online(0L);
		int[] pieces = { 1, 2, 3, 4, 5, 6, 10, 11 };
		long[] total = { 1000, 1150, 1200, 1250, 1300, 1400, 2200, 2200 };
		for (int i = 0; i < pieces.length; i++) {
			// Sets lPlusGamePoint to exactly 1000 by adding the difference, so each bonus is
			// applied to the same base.
			view.setGamePointOnce(1000L - (Long) get(view, "lPlusGamePoint"));
			view.setGamePointBonus(pieces[i]);
			// For example, 2 pieces give 1000 + 150 = 1150 and 6 pieces give 1400; 10 and 11
			// pieces both give 2200.
			assertEquals(pieces[i] + " pieces", Long.valueOf(total[i]), get(view, "lPlusGamePoint"));
		}
	}

	@Test
	public void scoreBucketsCarryOnlyPastTheirLimits() {
		GameActivity a = online(0L);
		String[] names = { "lGamePoint", "lGamePoint4", "lGamePoint8", "lGamePoint12", "lGamePoint16" };
		// Each row is the amount added, then the five buckets expected after it. 999 + 1 leaves
		// 1000 in lGamePoint with no carry. One more makes 1001, which splits into 1 and 1000 in
		// lGamePoint4. Adding -5 changes nothing.
		long[][] steps = { { 999, 999, 0, 0, 0, 0 }, { 1, 1000, 0, 0, 0, 0 }, { 1, 1, 1000, 0, 0, 0 }, { -5, 1, 1000, 0, 0, 0 },
				{ 999_999_000L, 1, 0, 1_000_000_000L, 0, 0 },
				{ 1_000_000_000_000_000L, 1, 0, 0, 1_000_000_000L, 1_000_000_000_000_000L } };
		for (long[] step : steps) {
			view.addGamePoint(step[0]);
			for (int i = 0; i < names.length; i++)
				assertEquals(names[i] + " after adding " + step[0], Long.valueOf(step[i + 1]), get(view, names[i]));
		}
		idle();
		// The shown score is the sum of all buckets: 1e18 + 1e9 + 1.
		assertEquals(Utils.EZNumberFormat(1_000_001_000_000_001L), text(a, R.id.gameinfoPoint));
	}

	@Test
	public void railShiftAndFallOffWithAndWithoutHeart() {
		// One heart is bought, in slot 0.
		GameActivity a = online(0L, 4); // a heart bought
		ObjectFruits[][] b = board(view);
		place(view, p(0, 6, 0), p(1, 6, 1), p(2, 5, 2), p(3, 6, 3));
		ObjectFruits p0 = b[0][6], p1 = b[1][6], p25 = b[2][5], p3 = b[3][6];
		// A rail move shifts only the columns before the first column whose bottom cell is empty,
		// and refills column 0.
		view.StartMoveOnRail(); // column 2's bottom is the first gap: only columns 0 and 1 move
		assertSame(p0, b[1][6]);
		assertSame(p1, b[2][6]);
		assertSame(p25, b[2][5]);
		assertSame(p3, b[3][6]);
		for (int y = 0; y < 7; y++)
			assertNotNull(b[0][y]);

		int[][] row = new int[7][];
		// Seven pieces along the bottom row, columns 0 to 6, cycling through the types 0 to 3.
		for (int x = 0; x < 7; x++)
			row[x] = p(x, 6, x % 4);
		place(view, row);
		assertEquals(R.drawable.icon_game_heart, icon(a, 4));
		view.StartMoveOnRail(); // column 6 reaches the fall-off column: the heart clears the board
		idle();
		// The piece pushed into column 7 is in state 3, the rest of the board is vanishing, and
		// the game goes on.
		assertEquals(3, b[7][6].state);
		assertEquals(1, b[3][6].state);
		assertEquals(PLAY_ING, view.getPlayState());
		// The heart's icon changes to show that it was used.
		assertEquals(R.drawable.icon_game_heart + 1, icon(a, 4));

		place(view, row);
		// Leaves 5 seconds on the clock before the same fall.
		view.addPlayTime(5 - view.getPlaytime()); // a fall in the last ten seconds is still game over
		view.StartMoveOnRail();
		// The game is in its ending state first and reaches PLAY_END only after more frames.
		assertEquals(PLAY_ENDING, view.getPlayState());
		GameSurface s = of(view);
		s.until("game over", () -> view.getPlayState() == PLAY_END);
		assertTrue(s.shows((Bitmap) get(GameView.class, "imgGameOver"), 224, 303));
	}

	/** More than 20 cleared apples, bananas, grapes bring lightning, bomb, star; after one, a kind needs 40. */
	@Test
	public void itemPiecesComeAfterTwentyCleared() {
		online(0L);
		// The live counter array, one entry each for apples, bananas and grapes.
		int[] counts = (int[]) get(view, "mBreakCountForMakeItem");
		// Bananas at 21 make a bomb (type 5). Next, only the grapes at 21 count, because bananas
		// at 40 need more than 40, so a star (type 6) is made. Finally the apples at 21 make
		// lightning (type 4).
		int[][] next = { { 20, 21, 0 }, { 20, 40, 21 }, { 21, 40, 0 } };
		int[] made = { 5, 6, 4 };
		for (int i = 0; i < 3; i++) {
			System.arraycopy(next[i], 0, counts, 0, 3);
			place(view);
			// The new column 0 is where an item piece would appear.
			view.StartMoveOnRail();
			int item = -1;
			for (ObjectFruits o : board(view)[0])
				item = o.type >= 4 ? o.type : item;
			assertEquals(made[i], item);
			// The counter of the item just made is reset to 0.
			assertEquals(0, counts[made[i] - 4]);
		}
		assertArrayEquals(new int[] { 0, 40, 0 }, counts);
	}
}
