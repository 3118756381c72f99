package com.draroren.fruits.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.draroren.fruits.data.RecordData;
import com.draroren.fruits.data.UserData;
import com.draroren.fruits.kocca.free.R;

/**
 * Plots five weekly scores as dots joined by lines. Week5 is drawn leftmost and Week1 rightmost. A
 * rival's five scores can be drawn in a second colour.
 */
public class RecordView extends View {
	
    // My Best Score;
    private Long[] marlMyScore;
    private Long[] marlVsScore;
    // Rival Score;
    private RecordData	mRData = null;
    // Max Value;
    private Long		mlMaxScore = 0L;
    // Min Value;
    private Long		mlMinScore = 0L; 
    // Range;
    private Long		mlRange = 0L;
    // Start Position X;
    private int			nStartX = 26;
    // Start Position Y;
    private int			nStartY = 187;
    // Gap Number
    private int			nGapX = 64;
    // Gap Number
    private int			nGapY = 150;
    // My Dot Y Position;
    private int[]		mMyPosY = new int[5];
    // Rival Dot Y Position;
    private int[]		mVsPosY = new int[5];
    // Back Image
    private Bitmap 		imageBack;
    // Rival Data Check
    private boolean		isVS = false;
    // Load Failure
    private boolean isLoadFail = false;
    //////////////////////////////////////////////////////////////////////////
    // Paint
    private Paint		mMyPaint;
    private Paint		mVsPaint;
    private Context mCtx = null;
    
	public RecordView(Context context) {
		super(context);
		mCtx = context;
		initRecordView(context);
	}

	public RecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx = context;
		initRecordView(context);
	}
	
	public RecordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mCtx = context;
		initRecordView(context);
	}
	
	// My Data SetUp
	private void setMyMaxMin(){
		
		Long[] tmpScore = { UserData.UserRecord.Week5, UserData.UserRecord.Week4, UserData.UserRecord.Week3, UserData.UserRecord.Week2, UserData.UserRecord.Week1 };
		marlMyScore = tmpScore;
		
		// Min and max start from the first of the user's scores. setVSMaxMin continues from these
		// values, so rival scores can only widen the range.
		mlMaxScore = mlMinScore = tmpScore[0];
		
		for(int i=1; i<5; i++){
			if(mlMaxScore < tmpScore[i]) mlMaxScore = tmpScore[i];
			if(mlMinScore > tmpScore[i]) mlMinScore = tmpScore[i];
		}
		
		mlRange = mlMaxScore - mlMinScore;
		
	}

	public void setMyData(){
		
		setMyMaxMin();
		
		// The step is in thousands and is never zero. Example: a range of 10,000 gives round(10.0)
		// = 10, then 10 / 4 = 2, rounded up to 3, so the full scale is 12.
		Long lAllRange = getRangePart() * 4;

		for(int i=0; i<5; i++){
			Long nTmpScore = marlMyScore[i] - mlMinScore;
			if(nTmpScore <= 0){
				nTmpScore = 1L;
			}
			
			// Example with nGapY 150 and a scale of 8: a score 8,000 above the minimum rounds to
			// 8, giving 150 * 8 / 8 = 150 px above the baseline. Scores within 499 of the minimum
			// give 0.
			mMyPosY[i] = (int) (nGapY * Math.round(nTmpScore / 1000.0) / lAllRange);
		}
	}
	
	// Rival Data SetUp
	private void setVSMaxMin(){
		
		if( isVS ){
			
			Long[] tmpScore = { mRData.Week5, mRData.Week4, mRData.Week3, mRData.Week2, mRData.Week1 };
			marlVsScore = tmpScore;
			
			// MaxValue ,MinValue SetUp;
			for(int i=0; i<5; i++){
				if(mlMaxScore < tmpScore[i]) mlMaxScore = tmpScore[i];
				if(mlMinScore > tmpScore[i]) mlMinScore = tmpScore[i];
			}
			
			mlRange = mlMaxScore - mlMinScore;
			
		}
	}
	
	public void setVSData(RecordData rdata){
		
		// Must be set before setVSMaxMin, which does nothing otherwise. This needs the user's
		// scores loaded at construction.
		isVS = true;
		mRData = rdata;
		
		setVSMaxMin();

		Long lAllRange = getRangePart() * 4;

		// The user's dots are recomputed because the rival's scores may have widened the shared
		// range.
		for(int i=0; i<5; i++){
			Long lMyTmpScore = marlMyScore[i] - mlMinScore;
			if( lMyTmpScore == 0 ) lMyTmpScore = 1L;
			
			mMyPosY[i] = (int) (nGapY * Math.round(lMyTmpScore / 1000.0) / lAllRange);
			
			Long nvsTmpScore = marlVsScore[i] - mlMinScore;
			if( nvsTmpScore == 0 ) nvsTmpScore = 1L;
			
			mVsPosY[i] = (int) (nGapY * Math.round(nvsTmpScore / 1000.0) / lAllRange);
		}
	}

	private void initRecordView(Context context){
		
		if( UserData.UserRecord == null ){
			// On load failure there are no paints, background or positions, and onDraw draws no
			// dots.
			isLoadFail = true;
		}else{
			WindowManager waManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			final Display mDisp = waManager.getDefaultDisplay();
			
			int nSystemWidth = mDisp.getWidth();
			int nSystemHeight = mDisp.getHeight();
			
			// 720 or 800 by 1280 displays get a lower baseline and a taller scale. nGapX -1 means
			// the horizontal gap is computed later from the view width.
			if((nSystemWidth == 720 || nSystemWidth == 800) && nSystemHeight == 1280){
				nStartY = 248;
				nGapX = -1;
				nGapY = 200;
			}else{
				nStartY = 187;
				nGapX = -1;
				nGapY = 150;
			}
			
			nStartX = 26;
			
			mMyPaint = new Paint();
			mMyPaint.setColor(Color.RED);
			mMyPaint.setStrokeWidth(2);
			mMyPaint.setAntiAlias(true);
			
			mVsPaint = new Paint();
			mVsPaint.setColor(Color.rgb(246, 187, 86));
			mVsPaint.setStrokeWidth(2);
			mVsPaint.setAntiAlias(true);
			
			imageBack = BitmapFactory.decodeResource(mCtx.getResources(), R.drawable.record_back);
			
			setMyData();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		// The back image is not loaded when the record data failed to load
		if( imageBack != null )
			canvas.drawBitmap(imageBack, 0, 0, null);
	
		// Runs once, on the first draw. Example: width 480 gives (480 - 52 - 10) / 4 = 104 px
		// between dots.
		if( nGapX == -1 ){
			int nMaxWidth = getWidth() - (nStartX * 2) - 10;
			nGapX = nMaxWidth / 4;
		}
		
		if(!isLoadFail)
			drawDot(canvas);
		
		super.onDraw(canvas);
	}
	
	private void drawDot(Canvas canvas){
		
		for(int i=0; i<5; i++){
			if( isVS ) canvas.drawCircle(nStartX + (nGapX*i), nStartY-mVsPosY[i], 5, mVsPaint);
			canvas.drawCircle(nStartX + (nGapX*i), nStartY-mMyPosY[i], 5, mMyPaint);
		}
		
		for(int i=0; i<4; i++){
			if( isVS ) canvas.drawLine(nStartX + (nGapX*i), nStartY-mVsPosY[i], nStartX + ((i+1)*nGapX), nStartY-mVsPosY[i+1], mVsPaint);
			canvas.drawLine(nStartX + (nGapX*i), nStartY-mMyPosY[i], nStartX + ((i+1)*nGapX), nStartY-mMyPosY[i+1], mMyPaint);
		}
		
	}
	
	/**
	 * Truncates to whole thousands.
	 */
	public Long getMinScore(){
		return mlMinScore / 1000;
	}
	
	/**
	 * One quarter of the range, in thousands, rounded up so that four parts reach the top score.
	 * Below a rounded range of 4 this falls back to 50. For example, a range of 3,400 rounds to 3,
	 * 3 / 4 = 0, so 50 is used; a range of 7,000 gives 7 / 4 = 1, rounded up to 2.
	 */
	public Long getRangePart(){
		Long lReval = Math.round(mlRange / 1000.0) / 4;
		if( lReval == 0 ) lReval = 50L;
		if( lReval * 4 < Math.round(mlRange / 1000.0) ) lReval++;
		
		return lReval;
	}
}
