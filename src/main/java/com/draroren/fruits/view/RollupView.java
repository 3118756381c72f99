/*
 * Builds a vertical score-board header and draws the user's best score on it with digit bitmaps.
 * init loads the ten digit images, then adds a spacer row and a centre row, which is split into a
 * left half holding the "YOUR SCORE" label and a right half holding the coin icon and the
 * coin-count text. onDraw paints UserData.lMaxScore digit by digit at a fixed offset from
 * Utils.DPFromPixel. destroy releases the digit bitmaps, so no drawing may follow it.
 */
package com.draroren.fruits.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draroren.fruits.data.UserData;
import com.draroren.fruits.util.Utils;
import com.draroren.fruits.kocca.free.R;

public class RollupView extends LinearLayout {

	// Text View
	TextView mTV;
	// Text View
	TextView mTVCoin;
	// Image View
	ImageView mIVCoin;
	// Score Number Image
	private Bitmap[] imageScoreNumber = new Bitmap[10];
	private Context mCtx;
	
	public RollupView(Context context) {
		super(context);
		mCtx = context;
		init();
	}

	public RollupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx = context;
		init();
	}
	
	private void init(){
		
		//Score Number Image loading
		for (int i = 0; i < 10; i++) { 
			// Relies on the score_0 to score_9 resource ids being consecutive.
			imageScoreNumber[i] = BitmapFactory.decodeResource(mCtx.getResources(), 
					R.drawable.score_0+i);
        }
		
		// Setting ScoreBoard Backkground Image
		setBackgroundResource(R.drawable.bg_maintop);
		setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout layoutTop = new LinearLayout(mCtx);
		// The top row holds no children and only reserves vertical space above the centre row.
		layoutTop.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,Utils.DPFromPixel(mCtx, 23)));
		
		LinearLayout layoutCenter = new LinearLayout(mCtx);
		LinearLayout layoutright = new LinearLayout(mCtx);
		LinearLayout layoutleft = new LinearLayout(mCtx);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		LinearLayout.LayoutParams lpleft = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		LinearLayout.LayoutParams lpright = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		
		// The same side margin on both sides keeps the centre row inset from the background's
		// edges.
		lp.setMargins(Utils.DPFromPixel(mCtx, 23), 0, Utils.DPFromPixel(mCtx, 23), 0);
		layoutCenter.setLayoutParams(lp);
		
		lpleft.weight = 0.5f; //왼쪽이 50%의 지분
		lpright.weight = 0.5f; // 오른쪽이 50%의 지분
		
		layoutleft.setLayoutParams(lpleft);
		layoutright.setLayoutParams(lpright);
		
		layoutleft.setWeightSum(5);
		layoutright.setWeightSum(5);
		
		// The right half aligns to the right, so the coin icon and the coin text sit against the
		// right margin.
		layoutright.setGravity(Gravity.RIGHT | Gravity.TOP);
		layoutleft.setGravity(Gravity.TOP);
		
		mTV = new TextView(mCtx);
		mTV.setText("YOUR SCORE");
		layoutleft.addView(mTV);
		
		mIVCoin = new ImageView(mCtx);
		mIVCoin.setImageResource(R.drawable.coin);
		
		layoutright.addView(mIVCoin);
		
		String getMent = mCtx.getString(R.string.ment_get);
		mTVCoin = new TextView(mCtx);
		mTVCoin.setTextColor(Color.YELLOW);
		// Integer.parseInt throws NumberFormatException unless szGetGameCoin is a whole number
		// within int range, and the view then fails to construct.
		mTVCoin.setText(Utils.EZNumberFormat(Integer.parseInt(UserData.szGetGameCoin))+ " "+ getMent);
		layoutright.addView(mTVCoin);
		
		layoutCenter.addView(layoutleft);
		layoutCenter.addView(layoutright);
		
		
		addView(layoutTop);
		addView(layoutCenter);
	}

	public void destroy(){
		for (int i = 0; i < 10; i++) { 
			// Entries are recycled and then nulled, so drawScore must not run after this call.
			imageScoreNumber[i].recycle();
			imageScoreNumber[i] = null;
        }
	}
	
	//Max Value Draw
	private void drawScore(Canvas canvas, int dx, int dy, Long num){
		
		// A score of zero draws nothing at all, not even a single "0".
		if(num == 0) return;
		String szTmpNum = num.toString();

		int numSize = szTmpNum.length();
		// Digits are spaced by the width of the "0" image, so all ten images are expected to share
		// that width.
		int numWidth = imageScoreNumber[0].getWidth();
		int nGap = 0;
		int nDrawX = dx;
		Long tmpNum = 0L;
		
		// A negative start x is moved to 0.
		if(nDrawX < 0) nDrawX = 0;
		
		for(int i=0; i<numSize; i++){
			
			// Each character is parsed as one digit and used as the index of its image. For
			// example, 305 draws score_3, score_0 and score_5 left to right, each numWidth apart.
			tmpNum = Long.parseLong(szTmpNum.substring(i,i+1));
			canvas.drawBitmap(imageScoreNumber[tmpNum.intValue()], nDrawX, dy, null);
			nDrawX += numWidth + nGap;
			
		}
	}
	
	protected void onDraw(Canvas canvas){
		
		drawScore(canvas, Utils.DPFromPixel(mCtx, 40),Utils.DPFromPixel(mCtx, 55), UserData.lMaxScore);
		
		super.onDraw(canvas);
	}
}
