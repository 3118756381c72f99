/*
 * A SurfaceView that runs a fruit-clearing board game on a grid of 9 columns by 7 rows. Pieces
 * enter column 0, and the whole board shifts one column right on a frame timer or on UsePush. A
 * resting piece that reaches column DOWN_COL falls and ends the round unless a heart is held.
 * Touches clear connected same-type groups or apply an armed item, and the points for each touch
 * build up in a combo total that is folded into banded score fields. GameThread draws each frame,
 * counts down play time and steps the state through PLAY_ING, PLAY_ENDING and PLAY_END. Touch
 * handling, UsePush, restartGame and that thread all lock the same holder object before changing
 * the grid. setHandler must be called before play, because point, coin, item, timer and end events
 * go straight to mHandler.
 */
package com.draroren.fruits.kocca.free;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.draroren.fruits.common.GameConfig;
import com.draroren.fruits.data.UserData;
import com.draroren.fruits.sound.MediaPlayerManager;
import com.draroren.fruits.sound.SoundPoolManager;
import com.draroren.fruits.util.ScalingUtilities;
import com.draroren.fruits.util.SharedPreference;
import com.draroren.fruits.util.Utils;

public class GameView extends SurfaceView implements SurfaceHolder.Callback {
	
	/**
	 * Values for nEffectState, which selects a full-screen animation drawn over the board while
	 * the game is in PLAY_ING.
	 */
	public static final int EFFECT_NONE = 0;
	public static final int EFFECT_LIGHTNING = 1;
	public static final int EFFECT_STAR = 2;
	
	//아이템 종류
	public static final int ITEM_NONE = 0;
	/**
	 * These are the values nUseItem takes. mGameItem slots, item piece images and item events use
	 * the value minus 1, so lightning is 0, bomb is 1 and star is 2.
	 */
	public static final int ITEM_LIGHTNING = 1;
	public static final int ITEM_BOMB = 2;
	public static final int ITEM_STAR = 3;
	
	/**
	 * mFruit is indexed [column][row], so column indexes run 0..8 and row indexes run 0..6.
	 */
	private static final int MAX_ROW = 7;
	private static final int MAX_COL = 9;
	/**
	 * DOWN_COL is 7. A resting piece in column 7 after a shift falls, and flood fill and bomb only
	 * reach columns 0..6.
	 */
	private static final int DOWN_COL = MAX_COL - 2;
	/**
	 * Number of high-score banner frames. Each frame is shown for 10 drawn frames.
	 */
	private static final int MAX_HIGH_SCORE = 7;
	
	//아이템을 생성하기 위해 한 종류에 없애야 하는 수
	private static final int RATE_ITEM_BLUCK = 20;

	//조각 종류별 이미지
	private static final int[] typeImageIDX = { 	R.drawable.apple_idle_01,//0
													R.drawable.banana_idle_01,
													R.drawable.grape_idle_01,
													R.drawable.pineapple_idle_01	};
	
	private Context mCtx;
	private SurfaceHolder mHolder;
	public GameThread mThread;
	/**
	 * Number of pieces set vanishing by the current touch or item. It picks the combo bonus and,
	 * above 6, the coin chance.
	 */
	private int nVanishCountOnce = 0;
	
	/**
	 * Per fruit kind, slots 0–7 hold the idle animation and slots 8–11 hold explosion frames
	 * decoded from the shared exposion resources. The array is static, so every GameView shares
	 * it, and viewDestroyed recycles it.
	 */
	private static Bitmap[][] imageIdle = new Bitmap[GameConfig.FRUITS_KINDS][12];
	private static final int[] typeItemImageIDX = { 	R.drawable.icon_lightning,//0
														R.drawable.icon_bomb,
														R.drawable.icon_star	};
	/**
	 * Per item, slot 0 holds the icon and slots 1–4 hold the same explosion frames.
	 */
	private static Bitmap[][] imageItemBlock = new Bitmap[3][5];
	/**
	 * A null cell is empty. Pieces keep their own array index through setArrayIDX, which must be
	 * updated whenever a piece changes cell.
	 */
	private ObjectFruits[][] mFruit = new ObjectFruits[MAX_COL][MAX_ROW];
	/**
	 * The item armed for the next touch on a resting piece. UseBomb and UseLightning reset it to
	 * ITEM_NONE after use.
	 */
	private int nUseItem = 0;
	/**
	 * Drives the banner animation. nHighScoreFrm / 10 picks the frame, and the counter wraps at
	 * 70.
	 */
	private int nHighScoreFrm = 0;
	/**
	 * Set by pauseGame and cleared by resumeGame. While it is set, touches, items and the
	 * countdown are ignored.
	 */
	private boolean bSuspend = false;
	/**
	 * Seconds left. The drawing thread takes off at most one per frame when the wall-clock second
	 * changes.
	 */
	private int nPlayTime = GameConfig.MAXPLAYTIME;
	private static Bitmap[] imagePlusNumber = new Bitmap[10];
	private Bitmap[] imageMinusNumber = new Bitmap[10];
	private static Bitmap[] imageCoin = new Bitmap[5];
	private Bitmap imageMinus = null;
	private static Bitmap imgHighScore[] = new Bitmap[MAX_HIGH_SCORE];
	
	/**
	 * Counts frames that reach the end of the drawing block. The effect animations advance only on
	 * even counts.
	 */
	private int mMainFrame = 0;
	/**
	 * In PLAY_ING it counts frames since the last shift. In the ending states it counts frames
	 * spent in that state.
	 */
	private int mGameFrame = 0;
	private int mEffectFrame = 0;
	/**
	 * Vertical offset of the floating combo number. It grows by one pixel per drawn frame and is
	 * reset on each scoring touch.
	 */
	private int mPlusNumFrame = 0;

	private int nPlayState = GameConfig.PLAY_ING;
	private int nEffectState = 0;

	/**
	 * Band limits for addNewGamePoint. Each band holds up to this many points before the excess
	 * moves to the next band up.
	 */
	final static Long MAX_POINT1_SCORE = 1000L;
	final static Long MAX_POINT2_SCORE = 1000000L;
	final static Long MAX_POINT3_SCORE = 1000000000L;
	final static Long MAX_POINT4_SCORE = 1000000000000L;
	
	// 점수를 자릿수 구간별로 나누어 보관한다.
	private Long lGamePoint16 = 0L;
	private Long lGamePoint12 = 0L;
	private Long lGamePoint8 = 0L;
	private Long lGamePoint4 = 0L;
	/**
	 * The part of the score below MAX_POINT1_SCORE. getNewGamePoint adds all five bands back
	 * together.
	 */
	private Long lGamePoint = 0L;
	/**
	 * Running sum of every non-negative amount passed to addNewGamePoint.
	 */
	private Long lTrickGamePoint = 0L;
	/**
	 * Points of the current combo. Piece points and bonuses build up here, and drawPlusPoint
	 * clears it once m_lComboTime passes. Because it is cleared only then, a second touch inside
	 * the window adds the first touch's points to the score again along with its own.
	 */
	private Long lPlusGamePoint = 0L;
	private Long nGameCoin = 0L;
	/**
	 * Set when one touch clears more than 6 pieces. The next createFruit may turn one new piece
	 * into a coin piece, and that call clears the flag in every case.
	 */
	private boolean bMakeCoin = false;
	/**
	 * Screen point where the combo number is drawn: the touch x, and 80 pixels above the touch y.
	 */
	private int nPlusNumPointDX = 0;
	private int nPlusNumPointDY = 0;
	
	private static Bitmap imgBack;
	private static Bitmap imgTimesUp = null;
	private static Bitmap imgGameOver = null;
	
	private Handler mHandler = null;
	
	//sound manager
	public MediaPlayerManager mediaPlayerManager;
	public SoundPoolManager soundPoolManager;
	/**
	 * Index 0 is the looping music, played through MediaPlayerManager. Indexes 1–10 are SoundPool
	 * slots, and SOUND_DIE1 + fruit type picks the clear sound.
	 */
	private final int SOUND_BGM = 0;
	public final int SOUND_DIE1 = 1;
	private final int SOUND_DIE2 = 2;
	private final int SOUND_DIE3 = 3;
	private final int SOUND_DIE4 = 4;
	private final int SOUND_FALLDIE = 5;
	private final int SOUND_LIGHTING = 6;
	private final int SOUND_BOOM = 7;
	private final int SOUND_STAR = 8;
	private final int SOUND_TIMESEC = 9;
	private final int SOUND_TIMEOUT = 10;
	/**
	 * Eleven slots, covering indexes 0 through SOUND_TIMEOUT.
	 */
	private final int SOUND_SIZE = SOUND_TIMEOUT+1;
	
	//아이템 개수
	public int[] mGameItem = new int[GameConfig.ITEM_CNT];
	/**
	 * Public flags set from outside. bSandglass makes item use add 4 seconds instead of 3. bBomb,
	 * bLightning and bStar, when false, let the threshold in createFruit double once that item
	 * piece has been made.
	 */
	public boolean bBomb = false;
	public boolean bLightning = false;
	public boolean bStar = false;
	public boolean bSandglass = false;
	public boolean bHeart = false;
	/**
	 * Set once the matching item piece has been placed by createFruit. From then on, while the
	 * public flag for that item is false, the break count needed for that item is 40 instead of
	 * 20.
	 */
	private boolean bMakeBomb = false;
	private boolean bMakeLightning = false;
	private boolean bMakeStar = false;

	public final int TOUCH_NORMAL = 0;
	public final int TOUCH_SLOT = 1;
	public final int TOUCH_ITEM = 2;
	/**
	 * Only TOUCH_NORMAL shows the floating combo number.
	 */
	private int mTouchStatus = 0;
	
	/**
	 * Pieces cleared by normal touches, per type. Types 0, 1 and 2 count toward lightning, bomb
	 * and star pieces, and each count resets when its item piece is placed.
	 */
	private int[] mBreakCountForMakeItem = new int[3];
	
	/**
	 * Local best loaded at construction. The end screen compares the score with it in offline
	 * mode.
	 */
	private long mlHighScore = 0;
	/**
	 * Passed to every piece's checkDifArrPos on each draw. The values depend on the display size
	 * read in initGameView.
	 */
	int m_nStepX = 0;
	int m_nStopY = 0;
	/**
	 * Combo window in milliseconds: 800 after a normal or item touch, and 1600 after
	 * setTouchStatus(TOUCH_SLOT).
	 */
	private static final int NORMAL_COMBO_TIME = 800;
	private static final int SLOT_COMBO_TIME = NORMAL_COMBO_TIME * 2;
	/**
	 * Absolute time in milliseconds when the current combo ends. drawPlusPoint compares it with
	 * the clock.
	 */
	long m_lComboTime = 0;
	
	/**
	 * Each constructor calls initGameView, so bitmaps and sounds load and the score counters reset
	 * as soon as the view is built.
	 */
	public GameView(Context context) {
		super(context);
		initGameView(context);
	}
	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGameView(context);
	}
	public GameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initGameView(context);
	}

	public int getPlayState() {
		return nPlayState;
	}
	
	/**
	 * The sound setting defaults to on. When it is off, both managers start paused. The music is
	 * not added to the pool; playSound hands its resource to the media player when it is played.
	 */
	private void initSound() {
		mediaPlayerManager = new MediaPlayerManager(!SharedPreference.getBoolean(mCtx, "SETTING_SOUND", true));
		soundPoolManager = new SoundPoolManager(getContext(), SOUND_SIZE);
		soundPoolManager.setPause(!SharedPreference.getBoolean(mCtx, "SETTING_SOUND", true));
		soundPoolManager.addSound(getContext(), SOUND_DIE1, R.raw.die1);
		soundPoolManager.addSound(getContext(), SOUND_DIE2, R.raw.die2);
		soundPoolManager.addSound(getContext(), SOUND_DIE3, R.raw.die3);
		soundPoolManager.addSound(getContext(), SOUND_DIE4, R.raw.die4);
		soundPoolManager.addSound(getContext(), SOUND_TIMEOUT, R.raw.timeout);
		soundPoolManager.addSound(getContext(), SOUND_LIGHTING, R.raw.lighting);
		soundPoolManager.addSound(getContext(), SOUND_BOOM, R.raw.boom);
		soundPoolManager.addSound(getContext(), SOUND_FALLDIE, R.raw.falldie);
		soundPoolManager.addSound(getContext(), SOUND_TIMESEC, R.raw.timesec);
		soundPoolManager.addSound(getContext(), SOUND_STAR, R.raw.star);
	}
	
	/**
	 * bLoop matters only for the music. Pool sounds are played with the fixed argument 1.
	 */
	public void playSound(int idx, boolean bLoop) {
		if( idx == SOUND_BGM ) {
			mediaPlayerManager.PlaySound(getContext(), SOUND_BGM, R.raw.bgm, bLoop);
		}
		else {
			soundPoolManager.playSound(idx, 1);
		}
	}
	
	private void stopSound(int idx) {
		if( idx == SOUND_BGM )
			mediaPlayerManager.Stop(SOUND_BGM);
		else
			soundPoolManager.stopSound(idx);
	}
	
	/**
	 * Sets the pause flag on both managers without pausing or resuming sounds already playing.
	 * pauseSound and resumeSound below also do that.
	 */
	public void setPause(boolean _isPause){
		mediaPlayerManager.setPause(_isPause);
		soundPoolManager.setPause(_isPause);
	}
	
	public void pauseSound() {
		mediaPlayerManager.setPause(true);
		mediaPlayerManager.Pause();
		soundPoolManager.setPause(true);
	}
	
	public void resumeSound() {
		mediaPlayerManager.setPause(false);
		mediaPlayerManager.Resume();
		soundPoolManager.setPause(false);
	}
	
	/**
	 * Any index other than SOUND_BGM pauses the whole pool through setPause, not only that one
	 * sound.
	 */
	private void pauseSound(int idx) {
		if( idx == SOUND_BGM )
			mediaPlayerManager.Pause();
		else
			soundPoolManager.setPause(true);
	}
	
	private void resumeSound(int idx) {
		if( idx == SOUND_BGM )
			mediaPlayerManager.Resume();
		else
			soundPoolManager.setPause(false);
	}
	
	private void destroySound(int idx) {
		if( idx == SOUND_BGM )
			mediaPlayerManager.release();
		else
			soundPoolManager.unLoadSound(idx);
	}
	
	/**
	 * Index 0 releases the media player, and indexes 1–10 unload their pool slots.
	 */
	private void destroySoundAll() {
		for( int i=0; i<SOUND_SIZE; i++) {
			destroySound(i);
		}
	}
	
	/**
	 * Reads the stored high score, then picks motion steps from the display size. It registers the
	 * holder callback, resets the shared vanish counters, loads sounds and bitmaps, and finally
	 * empties the grid.
	 */
	public void initGameView(Context context) {
		mlHighScore = SharedPreference.getLong(context, "high_score");
		
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int nSystemWidth = display.getWidth();
		int nSystemHeight = display.getHeight();
		
	
		// Display cases. At 720×1184 the step is 20 and the stop is 90. At height 1280 the step is
		// 20 for width 720, 30 for width 800, and stays 0 for other widths, with a stop of 90. Any
		// other display gets a step of 10 and a stop of 45.
		if( nSystemHeight == 1184 && nSystemWidth == 720 ){
			m_nStepX = 20;
			m_nStopY = 90;
		}
		else if( nSystemHeight == 1280 ){
			if( nSystemWidth == 720 ){
				m_nStepX = 20;
			}
			else if( nSystemWidth == 800 ){
				m_nStepX = 30;
			}
			m_nStopY = 90;
		}
		else{
			m_nStepX = 10;
			m_nStopY = 45;
		}
		
		// holder생성
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		mCtx = context;
		mHolder = holder;
		
		// Fully transparent background colour, so the view itself paints nothing behind the
		// surface.
		setBackgroundColor(Color.argb(0, 0, 0, 0));

		for (int i = 0; i < GameConfig.FRUITS_KINDS; i++) {
			UserData.countFruitsVanish[i] = 0;
		}

		//리소스 로딩
		initSound();
		// 이미지 로딩
		Bitmap tmpBitmap = null;
		// RGB_565 stores 2 bytes per pixel and has no alpha channel.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		// The idle frames come from typeImageIDX[i] + j, so each fruit's eight idle drawables need
		// consecutive resource IDs.
		for (int i = 0; i < GameConfig.FRUITS_KINDS; i++) {		// 이미지개수
			for (int j = 0; j < 8; j++) {	// 동작 수
				
				// At 720×1184 each frame is cropped to 90×90. At 1280×720 it is scaled to 90×99,
				// and at 1280×800 to 100×99. Any other display keeps the decoded size.
				if( nSystemHeight == 1184 && nSystemWidth == 720 ){
					tmpBitmap = ScalingUtilities.decodeResource(getResources(), typeImageIDX[i] + j, 90, 99, ScalingUtilities.ScalingLogic.CROP);
					imageIdle[i][j] = ScalingUtilities.createScaledBitmap(tmpBitmap, 90, 90, ScalingUtilities.ScalingLogic.CROP);
					tmpBitmap.recycle();
				}
				else{
					tmpBitmap = BitmapFactory.decodeResource(context.getResources(), typeImageIDX[i] + j, opts);
					imageIdle[i][j] = tmpBitmap;
					
					if( nSystemHeight == 1280 && nSystemWidth == 720 ){
						imageIdle[i][j] = Bitmap.createScaledBitmap(tmpBitmap, 90, 99, false);
						tmpBitmap.recycle();
					}
					else if( nSystemHeight == 1280 && nSystemWidth == 800 ){
						imageIdle[i][j] = Bitmap.createScaledBitmap(tmpBitmap, 100, 99, false);
						tmpBitmap.recycle();
					}
				}
			}
			// The four explosion frames are decoded again for each kind, so each kind owns
			// separate bitmaps, which viewDestroyed recycles one by one.
			imageIdle[i][8] = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.exposion_02, opts);
			imageIdle[i][9] = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.exposion_03, opts);
			imageIdle[i][10] = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.exposion_04, opts);
			imageIdle[i][11] = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.exposion_05, opts);
		}
		// Item icons use the same display cases as the idle frames, and their four explosion
		// frames follow the icon.
		for (int i = 0; i < 3; i++) {		// 이미지개수
			
			if( nSystemHeight == 1184 && nSystemWidth == 720 ){
				tmpBitmap = ScalingUtilities.decodeResource(getResources(), typeItemImageIDX[i], 90, 90, ScalingUtilities.ScalingLogic.CROP);
				imageItemBlock[i][0] = ScalingUtilities.createScaledBitmap(tmpBitmap, 90, 90, ScalingUtilities.ScalingLogic.CROP);
				tmpBitmap.recycle();
			}
			else{
				tmpBitmap = BitmapFactory.decodeResource(context.getResources(), typeItemImageIDX[i], opts);
				imageItemBlock[i][0] = tmpBitmap;
			
				if( nSystemHeight == 1280 && nSystemWidth == 720 ){
					imageItemBlock[i][0] = Bitmap.createScaledBitmap(tmpBitmap, 90, 99, false);
					tmpBitmap.recycle();
				}
				else if( nSystemHeight == 1280 && nSystemWidth == 800 ){
					imageItemBlock[i][0] = Bitmap.createScaledBitmap(tmpBitmap, 100, 99, false);
					tmpBitmap.recycle();
				}
			}// 아이템
			
			imageItemBlock[i][1] = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.exposion_02, opts);
			imageItemBlock[i][2] = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.exposion_03, opts);
			imageItemBlock[i][3] = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.exposion_04, opts);
			imageItemBlock[i][4] = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.exposion_05, opts);
		}
		// plus_0+i needs the ten digit resources to have consecutive IDs. The same holds for
		// minus_0, coin_block_01, bestscore_01, star_01 and lightning_01.
		for (int i = 0; i < 10; i++) {
			imagePlusNumber[i] = BitmapFactory.decodeResource(context.getResources(), 
					R.drawable.plus_0+i, opts);
		}
		
		for (int i = 0; i < 10; i++) {
			imageMinusNumber[i] = BitmapFactory.decodeResource(context.getResources(), 
					R.drawable.minus_0+i, opts);
		}
		
		for (int i = 0; i < 5; i++) {
			imageCoin[i] = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.coin_block_01+i, opts);
		}
		imgTimesUp = BitmapFactory.decodeResource(context.getResources(), R.drawable.timesup, opts);
		imgGameOver = BitmapFactory.decodeResource(context.getResources(), R.drawable.gameover, opts);
		imageMinus = BitmapFactory.decodeResource(context.getResources(), R.drawable.hyphen, opts);
		
		// Banner frames are cropped to 720×714 at 720×1184. At height 1280 they are scaled to 720
		// or 800 wide and 732 high. Other displays keep the decoded size.
		if( nSystemHeight == 1184 && nSystemWidth == 720 ){
			int new_height = 714;
			for (int i = 0; i < MAX_HIGH_SCORE; i++) {
				tmpBitmap = ScalingUtilities.decodeResource(getResources(), R.drawable.bestscore_01+i,720, new_height, ScalingUtilities.ScalingLogic.CROP);
				imgHighScore[i] = ScalingUtilities.createScaledBitmap(tmpBitmap, 720, new_height, ScalingUtilities.ScalingLogic.CROP);
				tmpBitmap.recycle();
			}
		}
		else{
			imgHighScore[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.bestscore_01, opts);
			imgHighScore[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.bestscore_02, opts);
			imgHighScore[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.bestscore_03, opts);
			imgHighScore[3] = BitmapFactory.decodeResource(context.getResources(), R.drawable.bestscore_04, opts);
			imgHighScore[4] = BitmapFactory.decodeResource(context.getResources(), R.drawable.bestscore_05, opts);
			imgHighScore[5] = BitmapFactory.decodeResource(context.getResources(), R.drawable.bestscore_06, opts);
			imgHighScore[6] = BitmapFactory.decodeResource(context.getResources(), R.drawable.bestscore_07, opts);
			
			int new_height = 732;
			if( nSystemHeight == 1280 && nSystemWidth == 720 ){
				imgHighScore[0] = Bitmap.createScaledBitmap(imgHighScore[0], 720, new_height, false );
				imgHighScore[1] = Bitmap.createScaledBitmap(imgHighScore[1], 720, new_height, false );
				imgHighScore[2] = Bitmap.createScaledBitmap(imgHighScore[2], 720, new_height, false );
				imgHighScore[3] = Bitmap.createScaledBitmap(imgHighScore[3], 720, new_height, false );
				imgHighScore[4] = Bitmap.createScaledBitmap(imgHighScore[4], 720, new_height, false );
				imgHighScore[5] = Bitmap.createScaledBitmap(imgHighScore[5], 720, new_height, false );
				imgHighScore[6] = Bitmap.createScaledBitmap(imgHighScore[6], 720, new_height, false );
			}
			else if( nSystemHeight == 1280 && nSystemWidth == 800 ){
				imgHighScore[0] = Bitmap.createScaledBitmap(imgHighScore[0], 800, new_height, false );
				imgHighScore[1] = Bitmap.createScaledBitmap(imgHighScore[1], 800, new_height, false );
				imgHighScore[2] = Bitmap.createScaledBitmap(imgHighScore[2], 800, new_height, false );
				imgHighScore[3] = Bitmap.createScaledBitmap(imgHighScore[3], 800, new_height, false );
				imgHighScore[4] = Bitmap.createScaledBitmap(imgHighScore[4], 800, new_height, false );
				imgHighScore[5] = Bitmap.createScaledBitmap(imgHighScore[5], 800, new_height, false );
				imgHighScore[6] = Bitmap.createScaledBitmap(imgHighScore[6], 800, new_height, false );
			}
		}
		
		// Background size: 720×680 cropped at 720×1184, and 720×750 or 800×750 scaled at height
		// 1280.
		if( nSystemHeight == 1184 && nSystemWidth == 720 ){
			tmpBitmap = ScalingUtilities.decodeResource(getResources(), R.drawable.game_background, 720, 680, ScalingUtilities.ScalingLogic.CROP);
			imgBack = ScalingUtilities.createScaledBitmap(tmpBitmap, 720, 680, ScalingUtilities.ScalingLogic.CROP);
			tmpBitmap.recycle();
		}
		else{
			imgBack = BitmapFactory.decodeResource(context.getResources(), R.drawable.game_background, opts);
			
			if( nSystemHeight == 1280 && nSystemWidth == 720 ){
				imgBack = Bitmap.createScaledBitmap(imgBack, 720, 750, false);
			}
			else if( nSystemHeight == 1280 && nSystemWidth == 800 ){
				imgBack = Bitmap.createScaledBitmap(imgBack, 800, 750, false);
			}
		}
		
		//초기화
		for (int j = 0; j < MAX_ROW; j++) {
			for (int i = 0; i < MAX_COL; i++) {
				mFruit[i][j] = null;
			}
		}
	}
	/**
	 * Must be set before play starts, since scoring, coins, items, the timer and the end of the
	 * round all send through it.
	 */
	public void setHandler( Handler handler ) {
		mHandler = handler;
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}
	/**
	 * Only stops the drawing thread. surfaceCreated starts nothing, so StartGame or resumeGame
	 * must start the thread.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		StopThread();
	}
	
	/**
	 * The grid is empty here, so createFruit fills every row of column 0 before the thread begins
	 * shifting.
	 */
	public void StartGame() {
		//초기 그림 생성.
		createFruit();
		RestartThread();
		
		playSound(SOUND_BGM, true);	
	}

	/**
	 * Releases all sounds, pieces and bitmaps. It only sets mThread to null, so call StopThread
	 * first, because the thread draws these bitmaps every frame.
	 */
	public void viewDestroyed() {
		destroySoundAll();
		// 이미지 해제
		destroyFruitAll();
		for (int i = 0; i < GameConfig.FRUITS_KINDS; i++) {
			for (int j = 0; j < 12; j++) {
				imageIdle[i][j].recycle();
				imageIdle[i][j] = null;
			}
		}
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 5; j++) {
				imageItemBlock[i][j].recycle();
				imageItemBlock[i][j] = null;
			}
		}
		for (int i = 0; i < 5; i++) {
			imageCoin[i].recycle();
			imageCoin[i] = null;
		}
		
		for (int i = 0; i < 10; i++) {
			imagePlusNumber[i].recycle();
			imagePlusNumber[i] = null;
		}
		
		for (int i = 0; i < 10; i++) {
			imageMinusNumber[i].recycle();
			imageMinusNumber[i] = null;
		}
		
		imgBack.recycle();
		imgBack = null;
		imgTimesUp.recycle();
		imgTimesUp = null;
		imgGameOver.recycle();
		imgGameOver = null;

		for (int i = 0; i < MAX_HIGH_SCORE; i++) {
			if( null != imgHighScore[i] ) {
				imgHighScore[i].recycle();
				imgHighScore[i] = null;
			}
		}
		
		imageMinus.recycle();
		imageMinus = null;

		mThread = null;
		mHolder = null;
	}

	/**
	 * Clears the run flag without joining. The thread can still finish its current frame after
	 * this returns.
	 */
	public void StopThread(){
		if( null != mThread ) {
			mThread.stopThread();
			mThread = null;
		}
	}
	
	/**
	 * A Java Thread cannot be started twice, so each restart builds a new GameThread on the same
	 * holder.
	 */
	public void RestartThread(){
		if( null != mThread ) {
			mThread.stopThread();
			mThread = null;
		}
		mThread = new GameThread(mCtx, mHolder);
		mThread.start();
	}
	
	/**
	 * Clears counters, resumes if paused, then removes every piece under the holder lock. Score,
	 * time and play state are left as they are.
	 */
	public void restartGame() {
		nVanishCountOnce = 0;
		nUseItem = 0;
		resumeGame();
		synchronized (mHolder) {
			destroyFruitAll();
		}
	}
	
	/**
	 * bSuspend makes repeated calls harmless. The music pauses and the drawing thread stops until
	 * resumeGame.
	 */
	public void pauseGame() {
		if( !bSuspend ) {
			bSuspend = true;
			pauseSound(SOUND_BGM);
			StopThread();
		}
	}
	
	public void resumeGame() {
		if( bSuspend ) {
			bSuspend = false;
			resumeSound(SOUND_BGM);
			RestartThread();
		}
	}

	/**
	 * TOUCH_SLOT sets its own 1600 ms combo window. Other statuses leave m_lComboTime for the
	 * caller to set.
	 */
	public void setTouchStatus( int status ) {
		mTouchStatus = status;
		
		if( status == TOUCH_SLOT ) {
			m_lComboTime = System.currentTimeMillis() + SLOT_COMBO_TIME;
		}
	}
	
	public int getPlaytime() {
		return nPlayTime;
	}

	/**
	 * There is no upper limit, and negative values shorten the round.
	 */
	public void addPlayTime( int addtime ) {
		nPlayTime += addtime;
	}
	
	public void setGameItem(int itemid, int cnt) {
		mGameItem[itemid] = cnt;
	}

	/**
	 * The count is capped at 1, so a slot is either empty or held. Adding 1 to a held slot gives
	 * 2, which is clamped back to 1.
	 */
	public void addGameItem(int itemid, int cnt) {
		mGameItem[itemid] += cnt;
		
		if( mGameItem[itemid] > 1 ) {
			mGameItem[itemid] = 1;
		}
	}
	
	/**
	 * Both getters return the same sum of all score bands.
	 */
	public Long getGamePointEnd() {
		return getNewGamePoint();
	}
	
	public Long getGamePoint() {
		return getNewGamePoint();
	}
	
	public Long getGameCoin() {
		return nGameCoin;
	}

	/**
	 * Adds rather than sets, and sends EVT_GAME_UPDATE_COIN each time.
	 */
	public void setGameCoin(Long point) {
		nGameCoin += point;
		mHandler.sendEmptyMessage(GameConfig.EVT_GAME_UPDATE_COIN);
	}

	private void addNewGamePoint(Long _lPoint) {
		if (_lPoint >= 0) {
			lTrickGamePoint += _lPoint;
			lGamePoint += _lPoint;
			Long lTemp = 0L;

			if (lGamePoint > MAX_POINT1_SCORE) {
				lTemp = lGamePoint;
				lGamePoint = (lGamePoint % MAX_POINT1_SCORE);
				lGamePoint4 += (lTemp - lGamePoint);
			}
			if (lGamePoint4 > MAX_POINT2_SCORE) {
				lTemp = lGamePoint4;
				lGamePoint4 = (lGamePoint4 % MAX_POINT2_SCORE);
				lGamePoint8 += (lTemp - lGamePoint4);
			}
			if (lGamePoint8 > MAX_POINT3_SCORE) {
				lTemp = lGamePoint8;
				lGamePoint8 = (lGamePoint8 % MAX_POINT3_SCORE);
				lGamePoint12 += (lTemp - lGamePoint8);
			}
			if (lGamePoint12 > MAX_POINT4_SCORE) {
				lTemp = lGamePoint12;
				lGamePoint12 = (lGamePoint12 % MAX_POINT4_SCORE);
				lGamePoint16 += (lTemp - lGamePoint12);
			}
		}
	}
	
	private Long getNewGamePoint() {
		return lGamePoint16 + lGamePoint12 + lGamePoint8 + lGamePoint4
				+ lGamePoint;
	}
	
	/**
	 * Adds to the score and asks the handler to refresh the score display.
	 */
	public void addGamePoint(Long point) {
		addNewGamePoint(point);
		mHandler.sendEmptyMessage(GameConfig.EVT_GAME_UPDATE_POINT);
	}
	
	/**
	 * Adds one piece's points to the combo total, not to the score.
	 */
	public void setGamePointOnce(Long point) {
		lPlusGamePoint += point;
	}

	/**
	 * Counts below 2 add nothing. Counts 2 to 5 add a flat 150, 200, 250 or 300. From 6 the count
	 * is capped at 10, and the bonus is (n−5)×20+20 percent of the combo total: n=6 gives 40%,
	 * n=10 gives 120%. For example, a combo of 600 with n=7 gives 60%, which is 360, making 960.
	 */
	public void setGamePointBonus(int nCount) {
		if (nCount >= 2) {
			if (nCount > 10)
				nCount = 10;

			long lReval = 0;

			if (nCount == 2)
				lReval = 150;
			else if (nCount == 3)
				lReval = 200;
			else if (nCount == 4)
				lReval = 250;
			else if (nCount == 5)
				lReval = 300;
			else {
				long lPer = (nCount - 5) * 20 + 20;
				lReval = lPlusGamePoint * lPer / 100;
			}

			lPlusGamePoint += lReval;
		}
	}

	public void setZeroPlusNumFrame() {
		mPlusNumFrame = 0;
	}
	
	public boolean getSuspend() {
		return bSuspend;
	}

	/**
	 * Restarts the effect animation from frame 0 whenever the state changes.
	 */
	private void setEffectStatus(int effectstatus) {
		nEffectState = effectstatus;
		mEffectFrame = 0;
	}

	private void destroyFruitAll() {
		for (int j = 0; j < MAX_ROW; j++) {
			for (int i = 0; i < MAX_COL; i++) {
				destroyFruit(i, j);
			}
		}
	}
	
	/**
	 * Calls remove() on the piece before dropping the reference.
	 */
	private void destroyFruit( int x, int y ) {
		if (mFruit[x][y] != null) {
			mFruit[x][y].remove();
			mFruit[x][y] = null;
		}
	}
	
	/**
	 * At most one item piece is placed per call, checked in the order lightning, bomb, star. A
	 * break count must exceed 20, or 40 once that item has been made and its public flag is false.
	 * The item goes to a random row of column 0 with piece type 4, 5 or 6. Empty cells in column 0
	 * are then filled, and any fall ends or rescues the round.
	 */
	private void createFruit() {
		boolean tmpFallingDie = false;
		
		int nMaxBombItem = RATE_ITEM_BLUCK;
		int nMaxLightningItem = RATE_ITEM_BLUCK;
		int nMaxStarItem = RATE_ITEM_BLUCK;

		if (!bBomb && bMakeBomb) {
			nMaxBombItem = RATE_ITEM_BLUCK * 2;
		}
		if (!bLightning && bMakeLightning) {
			nMaxLightningItem = RATE_ITEM_BLUCK * 2;
		}
		if (!bStar && bMakeStar) {
			nMaxStarItem = RATE_ITEM_BLUCK * 2;
		}
		int nTmpX = 0;
		int nTmpY = 0;

		// 아이템을 생성하다...
		if (mBreakCountForMakeItem[0] > nMaxLightningItem) {
			// Math.random() is below 1, so the row is 0..6.
			nTmpY = (int) (Math.random() * MAX_ROW) + 0;
			nTmpX = 0;
			
			mFruit[nTmpX][nTmpY] = new ObjectFruits(mCtx,
					4, nTmpX, nTmpY, imageItemBlock[ITEM_LIGHTNING-1]);
			
			mBreakCountForMakeItem[0] = 0;
			bMakeLightning = true;
		} else if (mBreakCountForMakeItem[1] > nMaxBombItem) {
			nTmpY = (int) (Math.random() * MAX_ROW) + 0;
			nTmpX = 0;
			
			mFruit[nTmpX][nTmpY] = new ObjectFruits(mCtx,
					5, nTmpX, nTmpY, imageItemBlock[ITEM_BOMB-1]);
			
			mBreakCountForMakeItem[1] = 0;
			bMakeBomb = true;
		} else if (mBreakCountForMakeItem[2] > nMaxStarItem) {
			nTmpY = (int) (Math.random() * MAX_ROW) + 0;
			nTmpX = 0;
			
			mFruit[nTmpX][nTmpY] = new ObjectFruits(mCtx,
					6, nTmpX, nTmpY, imageItemBlock[ITEM_STAR-1]);
			
			mBreakCountForMakeItem[2] = 0;
			bMakeStar = true;
		}

		if (UserData.isEndless) {
			bMakeCoin = false;
		}

		// Rows are walked bottom to top. Any resting piece (STATE_IDLE) in column DOWN_COL after the
		// shift falls off the rail, and one fall is enough to end the round.
		for (int j = (MAX_ROW - 1); j >= 0; j--) {
			if( FallingDie(mFruit[DOWN_COL][j], j) ) {
				tmpFallingDie = true;
			}
			// Picks a random kind for each empty cell. cn is 1 or 2, each with even chance, so
			// when bMakeCoin is set a new piece becomes a coin piece half the time, and at most
			// one coin appears per call.
			if (mFruit[0][j] == null) {
				int ntype = (int) (Math.random()
						* GameConfig.FRUITS_KINDS + 0);

				int cn = (int) (Math.random()*2 + 1);

				if( bMakeCoin == false ) {
						cn = 0;
				}

				if( cn == 1 ) {
					mFruit[0][j] = new ObjectFruits(mCtx, ntype, 0, j,
						imageIdle[ntype], imageCoin);
					
					bMakeCoin = false;
				}
				else {
					mFruit[0][j] = new ObjectFruits(mCtx, ntype, 0, j,
						imageIdle[ntype]);
				}
			}
		}
		bMakeCoin = false;

		if( tmpFallingDie ) {
			// A heart (a nonzero count in slot ITEM_HEART) saves the round once. Every piece is set
			// vanishing, the slot is cleared, the handler gets EVT_GAME_USEED_ITEM for the heart, and
			// play continues.
			if( mGameItem[GameConfig.ITEM_HEART] != 0 ) {
				for (int j = 0; j < MAX_ROW; j++) {
					for (int i = 0; i < MAX_COL; i++) {
						startVanish(i, j);
					}
				}
				setGameItem(GameConfig.ITEM_HEART, 0);
				mHandler.sendMessage(mHandler.obtainMessage(
						GameConfig.EVT_GAME_USEED_ITEM, GameConfig.ITEM_HEART, 0));
				
				return;
			}
			
			// Otherwise PLAY_ENDING starts the end sequence in the drawing thread.
			stopSound(SOUND_BGM);
			// The state change takes effect in the drawing thread, which runs the two-frame
			// PLAY_ENDING step next.
			nPlayState = GameConfig.PLAY_ENDING;
			mGameFrame = 0;
		}
	}

	/**
	 * Moves a resting piece to STATE_FALLING at row tmpY+1 of DOWN_COL and reports true. Null pieces
	 * and pieces not resting report false.
	 */
	private boolean FallingDie( ObjectFruits of, int tmpY ) {
		boolean isFallingDie = false;
		
		if( of != null) {
			if( of.state == ObjectFruits.STATE_IDLE ) {
				//조각 1개가 추락사 한다 -_-;
				of.state = ObjectFruits.STATE_FALLING;
				of.setArrayIDX(DOWN_COL, tmpY+1);
				isFallingDie = true;
			}
		}
		
		return isFallingDie;
	}
	
	/**
	 * Finds the first column from 0 to 7 whose bottom row is empty, with 8 as the default when
	 * there is none. It then moves every piece in the columns left of it one column right. The
	 * walk runs right to left so no piece moves twice. For example, if columns 0–3 have bottom
	 * pieces and column 4 does not, columns 3, 2, 1 and 0 move into 4, 3, 2 and 1.
	 */
	private void moveArrayFruit() {
		// 빈폭을 찾고
		int nullposX = MAX_COL-1;
		for (int i = 0; i < (MAX_COL-1); i++) {
			int nullposY = (MAX_ROW-1);
			if (mFruit[i][nullposY] == null) {
				nullposX = i;
				break;
			}
		}
		// 뒤에서 부터 가져와서 이동을 시킨다.
		for (int i = nullposX-1; i >= 0; i--) {
			for (int j = 0; j < (MAX_ROW); j++) {
				if (mFruit[i][j] != null) {
					mFruit[i+1][j] = mFruit[i][j];
					mFruit[i][j] = null;
					//이동
					mFruit[i+1][j].setArrayIDX(i+1, j);
				}
			}
		}
	}
	/**
	 * Does nothing while any piece is still moving. In that case mGameFrame keeps counting, and
	 * the thread retries the shift on every frame until the board settles.
	 */
	public void StartMoveOnRail() {
		if( !checkMoveFruit() ) {
			mGameFrame = 0;
			moveArrayFruit();
			createFruit();
		}
	}

	/**
	 * checkDifArrPos uses the step values before drawing, so pieces move toward their array cell a
	 * little each frame.
	 */
	private void drawFruit(Canvas draw) {
		for (int j = 0; j < MAX_ROW; j++) {
			for (int i = 0; i < MAX_COL; i++) {
				if (mFruit[i][j] != null) {
					//조각 이동 관련
					mFruit[i][j].checkDifArrPos(m_nStepX, m_nStopY);
					//그려저라~!
					mFruit[i][j].draw(draw);
				}
			}
		}
	}

	/**
	 * Removes STATE_DEL pieces left of DOWN_COL and drops the pieces above each one by one row.
	 * Scanning runs bottom up.
	 */
	private void checkDelFruit() {
		int arrX = 0;
		int arrY = 0;
		// Columns DOWN_COL and 8 are never compacted here. For example, if column 2 holds pieces
		// in rows 4, 5 and 6 and row 6 is STATE_DEL, row 6 is removed and rows 5 and 4 move down
		// to 6 and 5.
		for (int x = (DOWN_COL - 1); x >= 0; x--) {
			for (int y = (MAX_ROW - 1); y >= 0; y--) {
				if (mFruit[x][y] != null) {
					arrX = x;
					arrY = y;
					if (ObjectFruits.STATE_DEL == mFruit[arrX][arrY].state) {
						// 아래 부분을 이동한다.
						destroyFruit( arrX, arrY );
						for (int i = arrY; i > 0; i--) {
							if (mFruit[arrX][i-1] != null) {
								mFruit[arrX][i] = mFruit[arrX][i-1];
								mFruit[arrX][i-1] = null;
								mFruit[arrX][i].setArrayIDX(arrX, i);
							}
						}
						// y++ cancels the loop's y-- so the same row is checked again when the
						// piece that just dropped into it is also STATE_DEL. Without it, that
						// piece would be skipped this frame.
						if( (mFruit[arrX][y] != null)
								&& (ObjectFruits.STATE_DEL == mFruit[arrX][y].state) ) {
							y++;
						}
					}
				}
			}
		}
	}

	// 움직이는 Fruit가 있으면 true
	private boolean checkMoveFruit() {
		// Checks all nine columns, including falling pieces. Touches and shifts wait until it
		// returns false.
		for (int j = 0; j < MAX_ROW; j++) {
			for (int i = 0; i < MAX_COL; i++) {
				if ( mFruit[i][j] != null ) {
					if( mFruit[i][j].bMoving() ) {
						return true;
					}
				}
			}
		}
		return false;
	}
	/**
	 * Decodes one frame from star_01 + mEffectFrame on every draw and recycles it after drawing.
	 * The frame advances on even mMainFrame counts, so seven frames take about 14 draws before the
	 * effect ends.
	 */
	private void drawEffectStar(Canvas draw) {
		Bitmap tmpBMP = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			tmpBMP = BitmapFactory.decodeResource(mCtx.getResources(), R.drawable.star_01+mEffectFrame, opts);	
			draw.drawBitmap(tmpBMP, draw.getWidth()/2 - tmpBMP.getWidth()/2, draw.getHeight()/2 - tmpBMP.getHeight()/2, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (tmpBMP != null) {
			tmpBMP.recycle();
		}
		
		if( mMainFrame%2==0 )
			mEffectFrame++;
		if( mEffectFrame >= 7 ) {
			setEffectStatus(EFFECT_NONE);
		}
	}
	/**
	 * The same decoded frame is drawn three times along the top edge. Four frames take about 8
	 * draws.
	 */
	private void drawEffectLightning(Canvas draw) {
		Bitmap tmpBMP = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			tmpBMP = BitmapFactory.decodeResource(mCtx.getResources(), R.drawable.lightning_01+mEffectFrame, opts);	
			draw.drawBitmap(tmpBMP, draw.getWidth()/2 - tmpBMP.getWidth()/2, 1, null);
			draw.drawBitmap(tmpBMP, 5, 1, null);
			draw.drawBitmap(tmpBMP, draw.getWidth() - tmpBMP.getWidth()/2 - 80, 1, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if (tmpBMP != null) {
				tmpBMP.recycle();
			}
		}
		
		if( mMainFrame%2==0 )
			mEffectFrame++;
		if( mEffectFrame >= 4 ) {
			setEffectStatus(EFFECT_NONE);
		}
	}

	/**
	 * Arming is ignored while paused. The armed item acts on the next touched resting piece.
	 */
	public void setUseItem( int itemtype ) {
		if( !getSuspend() ) {
			nUseItem = itemtype;
		}
	}
	public int getUseItem() {
		return nUseItem;
	}
	/**
	 * Item types 4, 5 and 6 give lightning, bomb and star, stored in slots ITEM_x - 1. The handler
	 * gets EVT_GAME_USEED_ITEM with the slot.
	 */
	public void vanishItem( int ax, int ay ) {
		// The type is read before the piece starts vanishing. Types other than 4 to 6 only vanish,
		// give no item and send no event.
		int ntype = mFruit[ax][ay].type;
		
		// 폭발
		startVanish(ax, ay);

		// 아이템 획득
		switch( ntype ) {
		case 4:
			addGameItem(ITEM_LIGHTNING-1, 1);
			mHandler.sendMessage(mHandler.obtainMessage(
					GameConfig.EVT_GAME_USEED_ITEM, (ITEM_LIGHTNING-1), 0));
			break;
		case 5:
			addGameItem(ITEM_BOMB-1, 1);
			mHandler.sendMessage(mHandler.obtainMessage(
					GameConfig.EVT_GAME_USEED_ITEM, (ITEM_BOMB-1), 0));
			break;
		case 6:
			addGameItem(ITEM_STAR-1, 1);
			mHandler.sendMessage(mHandler.obtainMessage(
					GameConfig.EVT_GAME_USEED_ITEM, (ITEM_STAR-1), 0));
			break;
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are dropped while paused, while any piece moves, or outside PLAY_ING. The grid
		// is read and changed under the same lock the drawing thread holds.
		synchronized (mHolder) {
			if( !getSuspend() ) {
				if( checkMoveFruit() == false && nPlayState == GameConfig.PLAY_ING ) {
					checkTouchFruit(event);
				}
			}
		}
		return super.onTouchEvent(event);
	}
	private void checkTouchFruit(MotionEvent e) {
		// Only ACTION_DOWN is handled. The point is tested against each resting, still piece's
		// drawRect, row by row.
		if( e.getAction() == MotionEvent.ACTION_DOWN ) {
			int ax = (int) (e.getX());
			int ay = (int) (e.getY());
			
			for (int y = 0; y < MAX_ROW; y++) {
				for (int x = 0; x < MAX_COL; x++) {
					if( mFruit[x][y] != null
						&& mFruit[x][y].state == ObjectFruits.STATE_IDLE
						&& mFruit[x][y].bMoving() == false
						&& mFruit[x][y].drawRect.contains(ax,ay) ) {
						
						// ITEM_STAR has no case here. The star clears the board through UseStar
						// without a target piece.
						switch( nUseItem ) {
						case ITEM_NONE:
							CheckTouch(x, y, ax, ay);
							break;
						case ITEM_LIGHTNING:
							// 화면 효과 추가
							setEffectStatus(EFFECT_LIGHTNING);
							UseLightning(x, y);
							playSound(SOUND_LIGHTING, false);
							mHandler.sendMessage(mHandler.obtainMessage(
									GameConfig.EVT_GAME_USEED_ITEM, (ITEM_LIGHTNING-1), 0));
							// Using an item adds play time: 4 seconds with the sandglass and 3
							// without.
							if( bSandglass ) {
								addPlayTime(4);
							}
							else {
								addPlayTime(3);
							}
							break;
						case ITEM_BOMB:
							UseBomb(x,y);
							playSound(SOUND_BOOM, false);
							mHandler.sendMessage(mHandler.obtainMessage(
									GameConfig.EVT_GAME_USEED_ITEM, (ITEM_BOMB-1), 0));
							if( bSandglass ) {
								addPlayTime(4);
							}
							else {
								addPlayTime(3);
							}
							break;
						}
						
						// 이 줄의 검색만 끝낸다
						x = MAX_COL + 1;
					}
				}
			}
		}
	}
	
	/**
	 * An item piece is cleared and collected with no combo points. A normal piece runs the flood
	 * fill; if it finds no same-type neighbour, nothing is cleared and no points are added. For
	 * example, a group of 4 same-type pieces sets the count to 4, which adds a 250 bonus to the
	 * four pieces' own points before the score is updated.
	 */
	private void CheckTouch(int x, int y, int ax, int ay) {
		if (mFruit[x][y].isItem) {
			// 폭발
			nVanishCountOnce = 0;
			vanishItem(x, y);
			playSound(SOUND_DIE1, false);
			setTouchStatus(TOUCH_ITEM);
			m_lComboTime = System.currentTimeMillis() + NORMAL_COMBO_TIME;
		} else {
			nVanishCountOnce = 0;
			checkVanishAround(x, y);

			if (nVanishCountOnce > 0) {

				int ntype = mFruit[x][y].type;
				// Types 0–3 map to the sounds die1–die4.
				playSound(SOUND_DIE1 + ntype, false);
				nPlusNumPointDX = ax;
				nPlusNumPointDY = ay - 80;

				setTouchStatus(TOUCH_NORMAL);

				setGamePointBonus(nVanishCountOnce);
				addGamePoint(lPlusGamePoint);

				// Type 3 pieces add to no item counter.
				if( mFruit[x][y].type == 0 )
					mBreakCountForMakeItem[0] += nVanishCountOnce;
				else if(mFruit[x][y].type == 1 )
					mBreakCountForMakeItem[1] += nVanishCountOnce;
				else if(mFruit[x][y].type == 2 )
					mBreakCountForMakeItem[2] += nVanishCountOnce;
				setZeroPlusNumFrame();
				m_lComboTime = System.currentTimeMillis() + NORMAL_COMBO_TIME;
			}
		}
		
		// The item branch sets the count to 0, so only a normal touch clearing 7 or more pieces
		// can set the coin flag.
		if (nVanishCountOnce > 6) {
			bMakeCoin = true;
		}
	}

	/**
	 * Clears the 3×3 block around the touched cell. Cells outside columns 0..6 or rows 0..6 are
	 * skipped by startVanishCheckArea, and item pieces in the block are collected.
	 */
	private void UseBomb(int ax, int ay) {
		nVanishCountOnce = 0;
		startVanishCheckArea(ax, ay);
		startVanishCheckArea(ax+1, ay);
		startVanishCheckArea(ax, ay+1);
		startVanishCheckArea(ax+1, ay+1);
		startVanishCheckArea(ax-1, ay);
		startVanishCheckArea(ax, ay-1);
		startVanishCheckArea(ax-1, ay-1);
		startVanishCheckArea(ax+1, ay-1);
		startVanishCheckArea(ax-1, ay+1);
		
		setGamePointBonus(nVanishCountOnce);
		addGamePoint(lPlusGamePoint);
		
		setUseItem(ITEM_NONE);
	}

	/**
	 * Clears every piece in all nine columns with the same type as the touched one. Normal pieces
	 * count and score, and item pieces are collected through vanishItem.
	 */
	private void UseLightning(int ax, int ay) {
		int nGetType = mFruit[ax][ay].type;
		nVanishCountOnce = 0;
		
		for (int y = 0; y < MAX_ROW; y++) {
			for (int x = 0; x < MAX_COL; x++) {
				if( mFruit[x][y] != null ) {
					if( nGetType == mFruit[x][y].type ) {
						setTouchVanish(x, y);
					}
				}
			}
		}
		
		setGamePointBonus(nVanishCountOnce);
		addGamePoint(lPlusGamePoint);
		
		setUseItem(ITEM_NONE);
	}

	/**
	 * Clears every piece on the grid, scores them as one combo, and starts the star animation. It
	 * is ignored while paused.
	 */
	public void UseStar() {
		if( !getSuspend() ) {
			nVanishCountOnce = 0;
			for (int y = 0; y < MAX_ROW; y++) {
				for (int x = 0; x < MAX_COL; x++) {
					if (mFruit[x][y] != null) {
						setTouchVanish(x, y);
					}
				}
			}
			
			setGamePointBonus(nVanishCountOnce);
			addGamePoint(lPlusGamePoint);
			
			playSound(SOUND_STAR, false);
			setUseItem(ITEM_NONE);
			setEffectStatus(EFFECT_STAR);
			
			if( bSandglass ) {
				addPlayTime(4);
			}
			else {
				addPlayTime(3);
			}
		}
	}
	/**
	 * Shifts the board at once under the lock, then extends the combo deadline by twice the time
	 * the shift took. For example, a 5 ms shift adds 10 ms.
	 */
	public void UsePush() {
		long lPrev = System.currentTimeMillis();
		if( !getSuspend() ) {
			synchronized (mHolder) {
				StartMoveOnRail();
			}
		
			//시간 증가
			long lNext = System.currentTimeMillis();
			long lGap = lNext - lPrev;
			m_lComboTime += lGap*2;
		}
	}
	/**
	 * Limited to columns 0..DOWN_COL−1 and rows 0..6, so the bomb never reaches the falling column
	 * or column 8.
	 */
	private void startVanishCheckArea(int x, int y) {
		if (x >= 0 && x <= (DOWN_COL-1)) {
			if (y >= 0 && y <= (MAX_ROW-1)) {
				if (mFruit[x][y] != null) {
					setTouchVanish(x, y);
				}
			}
		}
	}
	
	private void startVanish(int x, int y) {
		if (mFruit[x][y] != null) {
			mFruit[x][y].startVanish();
		}
	}

	/**
	 * Flood fill over same-type neighbours in four directions. It ends because checkNormalVanish
	 * accepts only resting pieces, and it relies on startVanish moving them out of that state.
	 * The touched piece is counted when a neighbour's search reaches back to it, so an isolated
	 * piece leaves nVanishCountOnce at 0 and nothing vanishes.
	 */
	private void checkVanishAround(int x, int y) {
		// 상하좌우 검색
		if (checkNormalVanish(x, y, x + 1, y)) {
			checkVanishAround(x + 1, y);
		}
		if (checkNormalVanish(x, y, x, y + 1)) {
			checkVanishAround(x, y + 1);
		}
		if (checkNormalVanish(x, y, x - 1, y)) {
			checkVanishAround(x - 1, y);
		}
		if (checkNormalVanish(x, y, x, y - 1)) {
			checkVanishAround(x, y - 1);
		}
	}

	/**
	 * A neighbour qualifies only inside columns 0..6 and rows 0..6, when it is resting and has the
	 * source's type. A qualifying neighbour starts vanishing, adds 50 coins if it carries a coin,
	 * adds its points to the combo and raises the count.
	 */
	private boolean checkNormalVanish(int sx, int sy, int dx, int dy) {
		boolean bReval = false;

		if ((dx >= 0 && dx <= (DOWN_COL-1))
				&& (dy >= 0 && dy <= (MAX_ROW-1))) {
			if( mFruit[dx][dy] != null
				&& mFruit[dx][dy].state == ObjectFruits.STATE_IDLE
				&& mFruit[dx][dy].type == mFruit[sx][sy].type) {
				
				startVanish(dx, dy);
				
				if (mFruit[dx][dy].isCoin) {
					setGameCoin(50L);
				}
				setGamePointOnce(mFruit[dx][dy].nDefaultPoint);

				nVanishCountOnce++;
				bReval = true;
			}
		}

		return bReval;
	}
	/**
	 * Item pieces go to vanishItem and add neither points nor count. A normal piece starts
	 * vanishing whatever its state, and then adds coin, points and count.
	 */
	private void setTouchVanish(int x, int y) {
		if (mFruit[x][y].isItem) {
			vanishItem(x, y);
		} else {
			if (mFruit[x][y] != null) {
				mFruit[x][y].startVanish();
			}
			if (mFruit[x][y].isCoin) {
				setGameCoin(50L);
			}
			setGamePointOnce(mFruit[x][y].nDefaultPoint);
			nVanishCountOnce++;
		}
	}

	/**
	 * Once the combo deadline passes, the combo total and offset are cleared and nothing is drawn.
	 * Otherwise the digits are centred on dx and drift down one pixel per frame. For example,
	 * "350" with 30-pixel digits at dx 200 starts at x 155, and the start is clamped at 0.
	 */
	private void drawPlusPoint(Canvas can, int dx, int dy) {
		if( m_lComboTime < System.currentTimeMillis() ) {
			mPlusNumFrame = 0;
			lPlusGamePoint = 0L;
		}
		else{
			if( mTouchStatus == TOUCH_NORMAL ) {
				String szTmpNum = lPlusGamePoint.toString();
				int numSize = szTmpNum.length();
				int numWidth = imagePlusNumber[0].getWidth();
				int nGap = 0;
				int nDrawX = dx-((numWidth*numSize)/2);
				if( nDrawX < 0 ) nDrawX = 0;
				
				for (int i = 0; i < numSize; i++) {
					int digNum = Integer.parseInt(szTmpNum.substring(i, i+1));
					can.drawBitmap(imagePlusNumber[digNum], nDrawX, mPlusNumFrame + dy, null);
					nDrawX += numWidth + nGap;
				}
			}
			mPlusNumFrame++;
		}
	}

	/**
	 * Centred on the canvas.
	 */
	private void drawTimeUp( Canvas can ) {
		can.drawBitmap(imgTimesUp, 
				can.getWidth()/2 - imgTimesUp.getWidth()/2, can.getHeight()/2 - imgTimesUp.getHeight()/2, null);
	}
	/**
	 * Drawn only in PLAY_END.
	 */
	private void drawGameOver( Canvas can ) {
		if( GameConfig.PLAY_END == nPlayState ) {
			can.drawBitmap(imgGameOver, 
					can.getWidth()/2 - imgGameOver.getWidth()/2, can.getHeight()/2 - imgGameOver.getHeight()/2, null);
		}
	}
	/**
	 * Frame index nHighScoreFrm / 10 runs 0..6. The mode label is drawn at the centre in red, and
	 * the formatted final score is drawn 60 pixels lower in yellow.
	 */
	private void drawHighScore( Canvas can ) {
		if( null != imgHighScore[0] ) {
			int nIdx = nHighScoreFrm / 10;
			can.drawBitmap(imgHighScore[nIdx], 
					  can.getWidth()/2 - imgHighScore[nIdx].getWidth()/2, can.getHeight()/2 - imgHighScore[nIdx].getHeight()/2, null);

			nHighScoreFrm++;
			if( nHighScoreFrm >= (MAX_HIGH_SCORE*10) ) {
				nHighScoreFrm = 0;
			}
			
			int nWidthHalf = can.getWidth() / 2;
			int nHeightHalf = can.getHeight() / 2;

			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setTextSize(54);
			p.setColor(Color.RED);
			p.setTextAlign(Paint.Align.CENTER);
			p.setTypeface( Typeface.create( (String) null/*family*/, Typeface.BOLD ) );
			if( UserData.nGameMode == UserData.GAME_MODE_FACEBOOK )
				can.drawText( "Online Mode", nWidthHalf, nHeightHalf, p );
			else
				can.drawText( "Offline Mode", nWidthHalf, nHeightHalf, p );

			p.setTextSize(64);
			p.setColor(Color.YELLOW);
			p.setTextAlign(Paint.Align.CENTER);
			p.setTypeface( Typeface.create( (String) null/*family*/, Typeface.NORMAL ) );
			can.drawText( Utils.EZNumberFormat( getGamePointEnd() ), nWidthHalf, nHeightHalf+60, p );
		}
	}
	
	// 화면에 그림 그리는 쓰레드
	public class GameThread extends Thread {
		/**
		 * This is the same holder object the view locks, so drawing and touch changes never
		 * overlap.
		 */
		SurfaceHolder mHolder;
		/**
		 * volatile, so a false written by stopThread from another thread is seen by the loop.
		 */
		volatile boolean canRun = true;
		/**
		 * Last counted wall-clock second. The value 0 means unset, so the first frame only records
		 * the current second and takes none off.
		 */
		long lnBeforeSec = 0;
		public GameThread(Context context, SurfaceHolder holder) {
			mHolder = holder;
		}
		@Override
		public void run() {
			// Colour of the warning tint, switched each second once 10 or fewer seconds remain.
			int ndrawARGBa = 0;
			int ndrawARGBr = 0;
			int ndrawARGBg = 0;
			int ndrawARGBb = 0;
			Paint p = new Paint();

			while (canRun) {
				Canvas can = null;
				if (!canRun) {
					break;
				}
				// lockCanvas returns null while the surface is not ready. The loop then sleeps 10
				// ms and tries again without drawing.
				can = mHolder.lockCanvas();
				if (can == null) {
					try {
						sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				try {
					synchronized (mHolder) {
						
						if( nPlayState == GameConfig.PLAY_ING ) {
							if( !getSuspend() ) {
								// 프레임 이벤트
								int createtime = 200;
								if( UserData.isEndless ){
									if( 100000 < getNewGamePoint() && getNewGamePoint() < 300000 )
										createtime = 100;
								}
								
								if( mGameFrame >= createtime ) {//mGameFrame 타이머가 가동돼면 이동함수 가동
									StartMoveOnRail();
								}
								mGameFrame++;
								
								//시간 감소, 엔드리스 모드면 감소 X
								if( !UserData.isEndless ) {
									// Compares whole seconds. If the previous second is 1000 and
									// the current one is 1001, one second is taken off. A gap of
									// several seconds between frames still takes off only one.
									long lnCurrentSec = System.currentTimeMillis() / 1000;
									if( ( 0 == lnBeforeSec ) ) {
										lnBeforeSec = lnCurrentSec;
									}
									
									if( lnBeforeSec < lnCurrentSec ) {
										nPlayTime--;
										lnBeforeSec = lnCurrentSec;
										
										// From 10 seconds down, the music stops and a tick plays
										// each second.
										if( 10 >= nPlayTime ) {
											stopSound(SOUND_BGM);
											playSound(SOUND_TIMESEC, false);
										}
										
										mHandler.sendEmptyMessage(GameConfig.EVT_GAME_UPDATE_TIMER);
									}
									// Running out of time ends the round the same way a falling
									// piece does.
									if( nPlayTime <= 0 ) {
										nPlayState = GameConfig.PLAY_ENDING;
										mGameFrame = 0;
									}
									
									if( nPlayTime <= 10 ) {
										
										if( nPlayTime % 2 == 0 ) {
											ndrawARGBa = 80;
											ndrawARGBr = 255;
											ndrawARGBg = 25;
											ndrawARGBb = 29;
										} else {
											ndrawARGBa = 52;
											ndrawARGBr = 186;
											ndrawARGBg = 84;
											ndrawARGBb = 16;
										}
									}
								}
								// Mirrors the remaining time to the activity's static seek bar on
								// every PLAY_ING frame.
								GameActivity.mSeekBar.setProgress(nPlayTime);
							}//if end
						}
						else if( nPlayState == GameConfig.PLAY_ENDING ) {//Game Over
							// PLAY_ENDING lasts two frames, then PLAY_END begins, the music stops and
							// the time-out sound plays once.
							mGameFrame++;
							if(mGameFrame >= 2 ) {
								nPlayState = GameConfig.PLAY_END;
								mGameFrame = 0;
								stopSound(SOUND_BGM);
								stopSound(SOUND_TIMESEC);
								
								playSound(SOUND_TIMEOUT, false);
							}
						}
						else if( nPlayState == GameConfig.PLAY_END ) {//Game Over Screen
							// PLAY_END shows the high-score banner for MAX_HIGH_SCORE*20 = 140
							// frames when the score beats the online best or the stored local
							// best (offline). Otherwise the board is drawn with the end image.
							// After 140 frames, EVT_GAME_END is sent and the thread ends.
							mGameFrame++;
							
							//고득점이면 고득점 화면 표시
							if( UserData.nGameMode == UserData.GAME_MODE_FACEBOOK &&  
								UserData.lMaxScore < getGamePointEnd()
								&& mGameFrame < (MAX_HIGH_SCORE*20) ) {
								
								drawHighScore(can);
								// continue still runs the finally block, so the frame posted shows
								// only the banner, and mMainFrame is not incremented.
								continue;
							}
							else if( UserData.nGameMode == UserData.GAME_MODE_PLAYOFFLINE &&  
									mlHighScore < getGamePointEnd()
									&& mGameFrame < (MAX_HIGH_SCORE*20) ) {
									
									drawHighScore(can);
									continue;
							}
							else if( (MAX_HIGH_SCORE*20) <= mGameFrame ) {
								// The finally block still posts this last canvas before the thread
								// returns.
								mHandler.sendEmptyMessage(GameConfig.EVT_GAME_END);
								return;
							}
						}
						// Compaction runs every frame before drawing, in every play state, so
						// vanished pieces are removed and the pieces above them drop.
						checkDelFruit();
						
						// 배경그림 그리기
						can.drawBitmap(imgBack, 0, 0, null);
						
						// Tints the whole background once 10 or fewer seconds remain, using the
						// colour chosen in PLAY_ING.
						if( nPlayTime <= 10 ) {
							can.drawARGB(ndrawARGBa, ndrawARGBr, ndrawARGBg, ndrawARGBb);
						}
						
						drawFruit(can);

						if( GameConfig.PLAY_END == nPlayState ) {//Game Over Screen
							if( nPlayTime <= 0 ) {
								drawTimeUp(can);
							}
							else {
								drawGameOver(can);
							}
						}
						else if( nPlayState == GameConfig.PLAY_ING ) {
							// plus Number draw
							if( lPlusGamePoint > 0 ) {
								drawPlusPoint(can, nPlusNumPointDX, nPlusNumPointDY);
							}
							if( nEffectState == EFFECT_STAR ) {
								drawEffectStar(can);
							}
							else if( nEffectState == EFFECT_LIGHTNING ) {
								drawEffectLightning(can);
							}
						}

					}
					mMainFrame++;
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("GameThread", "Thread Error : " + e.toString());
				} finally {
					if( can != null ) {
						mHolder.unlockCanvasAndPost(can);
					}
				}//finally END
			}
		}

		/**
		 * The loop stops at its next check of canRun, after the frame in progress.
		 */
		public void stopThread() {
			canRun = false;
			synchronized (this) {
				this.notify();
			}
		}
		public void pauseThread() {
			
		}
		public void resumeThread() {
			
		}
		public void Notify() {
			synchronized (this) {
				this.notify();
			}
		}
	}
}
