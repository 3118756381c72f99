/*
 * Shows a time held in seconds as minutes, a dot image, two-digit seconds and two more dot images,
 * all drawn with bitmaps. setTime only stores the value, and the next onDraw renders it through
 * drawTime, which lays out the pieces left to right and calls drawNum for each digit group.
 * destroy recycles every bitmap, so no drawing may follow it.
 */
package com.draroren.fruits.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.draroren.fruits.util.Utils;
import com.draroren.fruits.kocca.free.R;

public class TimerView extends View {

	private Context mCtx = null;
	
	// Time
	private Integer mTime = 0; 
		
	// Time Image
	private Bitmap[] imageTimeNumber = new Bitmap[10];
	
	// Time Dot Image
	private Bitmap imageTimeDot;
	
	public TimerView(Context context) {
		super(context);
		mCtx = context;
		init();
	}

	public TimerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx = context;
		init();
	}
	
	public TimerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mCtx = context;
		init();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		drawTime(canvas, Utils.DPFromPixel(mCtx, 45), Utils.DPFromPixel(mCtx, 50));
		
		super.onDraw(canvas);
	}
	
	// Loading Image
	private void init() {
		
		for (int i = 0; i < 10; i++) { 
			// Relies on the score_0 to score_9 resource ids being consecutive.
			imageTimeNumber[i] = BitmapFactory.decodeResource(mCtx.getResources(), 
					R.drawable.score_0+i);
        }
		
		imageTimeDot = BitmapFactory.decodeResource(mCtx.getResources(), R.drawable.score_dot);
	}
	
	public void setTime(int time) {
		mTime = time;
	}
	
	private void drawTime(Canvas canvas, int dx, int dy) {
		
		int numWidth = imageTimeNumber[0].getWidth();
        int dotWidth = imageTimeDot.getWidth();
        
        // For example, 125 seconds gives 2 minutes and 5 seconds, and the seconds are padded to
        // "05".
        int nMin = mTime.intValue() / 60;
        int nSec = mTime.intValue() % 60;
        
        int nDrawX = dx;
        
        String szSec = Integer.toString(nSec);
        
		if( nSec < 10 ) szSec = "0"+szSec;
		
		drawNum(canvas, nDrawX, dy, Integer.toString(nMin));
		// The cursor advances by one digit width per minute digit, so the minutes can have any
		// length.
		nDrawX += numWidth * Integer.toString(nMin).length();
		
		canvas.drawBitmap(imageTimeDot, nDrawX, dy, null);
		// A 10 px gap follows the dot, before the seconds.
		nDrawX += dotWidth + 10;
		
		drawNum(canvas, nDrawX, dy, szSec);
		// The seconds are always two digits, so the cursor moves two digit widths plus 5 px.
		nDrawX += (numWidth*2) + 5;

		canvas.drawBitmap(imageTimeDot, nDrawX, dy, null);
		nDrawX += dotWidth;
		
		// The second trailing dot image sits directly after the first.
		canvas.drawBitmap(imageTimeDot, nDrawX, dy, null);
		
	}
	
	// DrawNumber
	private void drawNum(Canvas canvas, int dx, int dy, String num){
		
		String szTmpNum = num;
		int numSize = szTmpNum.length();
		int numWidth = imageTimeNumber[0].getWidth();
		int nGap = 0;
		int nDrawX = dx;
		int tmpNum = 0;
		
		// A negative start x is moved to 0.
		if( nDrawX < 0 ) nDrawX =0;
		
		for( int i=0; i<numSize; i++ ){
			
			// Each character is read as a single digit and picks the matching image.
			tmpNum = Integer.parseInt(szTmpNum.substring(i,i+1));
			canvas.drawBitmap(imageTimeNumber[tmpNum], nDrawX, dy, null);
			nDrawX += numWidth + nGap;
			
		}
	}

	public void destroy(){

		for (int i = 0; i < 10; i++) { 
			imageTimeNumber[i].recycle();
			imageTimeNumber[i] = null;
        }
		
		// imageTimeDot is nulled as well, so drawTime must not run after destroy.
		imageTimeDot.recycle();
		imageTimeDot = null;
	}
}
