package com.draroren.fruits.kocca.free;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * One piece on the rail of GameView: a fruit (type 0..3, optionally carrying a coin) or an item
 * (type 4 lightning, 5 bomb, 6 star).
 *
 * GameView keeps the pieces in mFruit[column][row] and hands over the grid indexes, never pixels.
 * A cell is as large as the piece's first frame, so cell (x, y) is drawn at (x * width, y * height)
 * in the view: eight columns fill the screen width (90 or 100 pixels on the scaled screens), and
 * column 8 lies just past the right edge.
 *
 * Frames as GameView builds them: a fruit row holds the idle frames 0..6 (fruit_idle_01..07),
 * the fruit's own first vanish frame 7 (fruit_vanish_01) and the explosion frames 8..11
 * (exposion_02..05). An item row holds the icon at 0 and the explosion frames 1..4. A coin piece
 * also gets coin_block_01..05, drawn over its fruit while it rests.
 */
public class ObjectFruits {

	//조각 상태
	static final int STATE_IDLE = 0;
	static final int STATE_VANISH = 1;
	static final int STATE_DEL = 2;
	static final int STATE_FALLING = 3;

	private static final int FRUIT_IDLE_FRAMES = 7;
	private static final int FRUIT_VANISH_FIRST = 7;
	private static final int ITEM_VANISH_FIRST = 1;
	private static final int COIN_FRAMES = 5;
	// Draws per animation frame.
	private static final int IDLE_FRAME_TIME = 4;
	private static final int VANISH_FRAME_TIME = 2;
	private static final Long FRUIT_POINT = 100L;

	public int type = 0;
	public int state = STATE_IDLE;
	public boolean isItem = false;
	public boolean isCoin = false;
	// What clearing this piece scores (GameView adds it through setGamePointOnce).
	public Long nDefaultPoint = 0L;
	// Where the piece is drawn, and so where a touch hits it.
	public Rect drawRect = new Rect();

	private Bitmap[] mFrames;
	private Bitmap[] mCoinFrames;

	private int nArrX = 0;
	private int nArrY = 0;
	private int nWidth = 0;
	private int nHeight = 0;
	private int nPosX = 0;
	private int nPosY = 0;
	private boolean bMove = false;
	// Height of the canvas last drawn on; a falling piece is gone once it passes it.
	private int nViewHeight = 0;
	private boolean bFallen = false;

	private int nFrameCnt = 0;
	private int nVanishCnt = 0;

	public ObjectFruits(Context context, int type, int x, int y, Bitmap[] frames) {
		this(context, type, x, y, frames, null);
	}

	public ObjectFruits(Context context, int type, int x, int y, Bitmap[] frames, Bitmap[] coinFrames) {
		this.type = type;
		mFrames = frames;
		mCoinFrames = coinFrames;
		isItem = (type >= 4);
		isCoin = (!isItem && coinFrames != null);
		nDefaultPoint = isItem ? 0L : FRUIT_POINT;

		if( frames != null && frames[0] != null ) {
			nWidth = frames[0].getWidth();
			nHeight = frames[0].getHeight();
		}

		setArrayIDX(x, y);
		// A new piece starts one cell to the left of its cell, so it rides onto the rail with the
		// pieces the shift moves.
		nPosX = (x - 1) * nWidth;
		nPosY = y * nHeight;
		bMove = (nWidth > 0);
		setDrawRect();
	}

	/**
	 * Sets the grid cell the piece belongs to; checkDifArrPos then moves it there.
	 */
	public void setArrayIDX(int x, int y) {
		nArrX = x;
		nArrY = y;
		if( state != STATE_DEL ) {
			bMove = (nPosX != nArrX * nWidth || nPosY != nArrY * nHeight);
		}
	}

	/**
	 * Called once a frame. Moves the drawn position toward the grid cell by stepX pixels across
	 * and stopY pixels down or up (a step of 0 or less jumps straight there); bMoving stays true
	 * until the piece is on its cell. A falling piece drops stopY pixels a frame until it has left
	 * the canvas.
	 */
	public void checkDifArrPos(int stepX, int stopY) {
		if( state == STATE_DEL ) {
			bMove = false;
			return;
		}

		nPosX = stepToward(nPosX, nArrX * nWidth, stepX);

		if( state == STATE_FALLING ) {
			if( !bFallen ) {
				nPosY += (stopY > 0) ? stopY : nHeight;
				// Before any draw the canvas is unknown; the fall then ends on the cell GameView
				// gave it.
				int nLimit = (nViewHeight > 0) ? nViewHeight : nArrY * nHeight;
				if( nPosY >= nLimit ) {
					bFallen = true;
				}
			}
			bMove = !bFallen;
		}
		else {
			nPosY = stepToward(nPosY, nArrY * nHeight, stopY);
			bMove = (nPosX != nArrX * nWidth || nPosY != nArrY * nHeight);
		}
		setDrawRect();
	}

	private int stepToward(int pos, int target, int step) {
		if( step <= 0 ) {
			return target;
		}
		if( pos < target ) {
			return Math.min(pos + step, target);
		}
		if( pos > target ) {
			return Math.max(pos - step, target);
		}
		return pos;
	}

	private void setDrawRect() {
		drawRect.set(nPosX, nPosY, nPosX + nWidth, nPosY + nHeight);
	}

	// 움직이고 있으면 true
	public boolean bMoving() {
		return bMove;
	}

	/**
	 * A resting piece starts its explosion; pieces already vanishing, done or falling keep what
	 * they are doing.
	 */
	public void startVanish() {
		if( state == STATE_IDLE ) {
			state = STATE_VANISH;
			nVanishCnt = 0;
		}
	}

	public void draw(Canvas can) {
		if( can == null || mFrames == null ) {
			return;
		}
		nViewHeight = can.getHeight();
		nFrameCnt++;

		switch( state ) {
		case STATE_IDLE:
		case STATE_FALLING:
			if( state == STATE_FALLING && bFallen ) {
				break;
			}
			if( isItem ) {
				drawFrame(can, mFrames[0]);
			}
			else {
				drawFrame(can, mFrames[(nFrameCnt / IDLE_FRAME_TIME) % FRUIT_IDLE_FRAMES]);
				if( isCoin && state == STATE_IDLE ) {
					drawFrame(can, mCoinFrames[(nFrameCnt / IDLE_FRAME_TIME) % COIN_FRAMES]);
				}
			}
			break;

		case STATE_VANISH:
			int nFirst = isItem ? ITEM_VANISH_FIRST : FRUIT_VANISH_FIRST;
			int nIdx = nFirst + (nVanishCnt / VANISH_FRAME_TIME);
			if( nIdx >= mFrames.length ) {
				// 폭발 끝: checkDelFruit removes it
				state = STATE_DEL;
				bMove = false;
				break;
			}
			drawFrame(can, mFrames[nIdx]);
			nVanishCnt++;
			break;

		default:
			break;
		}
	}

	/**
	 * Draws a frame centred on the cell; the explosion and coin frames may differ in size.
	 */
	private void drawFrame(Canvas can, Bitmap bmp) {
		if( bmp == null || bmp.isRecycled() ) {
			return;
		}
		int dx = nPosX + (nWidth - bmp.getWidth()) / 2;
		int dy = nPosY + (nHeight - bmp.getHeight()) / 2;
		can.drawBitmap(bmp, dx, dy, null);
	}

	/**
	 * Lets go of the frames; they belong to GameView, which shares them between pieces and
	 * recycles them itself in viewDestroyed.
	 */
	public void remove() {
		mFrames = null;
		mCoinFrames = null;
		drawRect.setEmpty();
		bMove = false;
	}
}
