/*
 * Shows a full-screen white popup built entirely in code: a corner image, a title, a divider
 * image, a scrollable message and a two-button row. onCreate builds the inner GvFullScreenView
 * once, and onStart installs it as the content view each time the activity starts. Back and volume
 * keys are consumed, so the "No" button, through closeActivity, is the way this screen closes.
 */
package com.rentevo.lib.news;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rentevo.lib.manager.GvDataManager;

public class GvInterstitialActivity extends Activity
{

	FrameLayout.LayoutParams 	backGroundParam;
	
	FrameLayout backgroundImageLayout;

	/**
	 * Created once in onCreate and reused on every onStart.
	 */
	GvFullScreenView popview;
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		popview = new GvFullScreenView(this);
	}

	@Override
	protected void onStart(){
		super.onStart();
		// setContentView replaces the existing content, so setting the same view again after a
		// stop and start reattaches it.
		setContentView(popview);
	}
	
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		boolean ret;
		switch (keyCode) {
		// Returning true without finishing stops back from closing the popup.
		case KeyEvent.KEYCODE_BACK: {
			ret = true;
		}
			break;
		// Consuming these keys keeps the default volume change from happening while the popup is
		// shown.
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}

		return ret;
	}
	
	public void closeActivity()
	{
		this.finish();
	}
	
	/**
	 * Inner class rather than static, so its button handler can call the enclosing activity's
	 * closeActivity.
	 */
	class GvFullScreenView extends FrameLayout{
		public GvFullScreenView(Context context) {
			super(context);
			
			FrameLayout.LayoutParams backgroundParam = new FrameLayout.LayoutParams(-1, -1);
			backgroundParam.gravity = Gravity.LEFT|Gravity.TOP;
			setPadding(0, 0, 0, 0);
			setBackgroundColor(Color.WHITE);
			
			ImageView topImage = new ImageView(context);
			// -2 is WRAP_CONTENT and -1 is MATCH_PARENT. The image sits at the top-right corner
			// and is added first, so the popup added later in the FrameLayout draws over it.
			FrameLayout.LayoutParams topImageParam = new FrameLayout.LayoutParams(-2, -2);
			topImageParam.gravity = Gravity.TOP|Gravity.RIGHT;
			topImage.setLayoutParams(topImageParam);
			// Drawables are looked up by name through GvDataManager instead of from resource ids.
			topImage.setBackgroundDrawable(GvDataManager.shared().getDrawable("auth_ci"));
			addView(topImage);
			
			setMessageView(context);
		}
				
		private void setMessageView(Context context){
			
			LinearLayout fullPopupLayout = new LinearLayout(context);
			// The popup fills the frame minus 40dp margins on top, left and right and 20dp at the
			// bottom.
			FrameLayout.LayoutParams fullPopupLayoutParam = new FrameLayout.LayoutParams(-1, -1);
			fullPopupLayoutParam.gravity = Gravity.CENTER;
			fullPopupLayoutParam.topMargin = getPxFromDip(40);
			fullPopupLayoutParam.bottomMargin = getPxFromDip(20);
			fullPopupLayoutParam.leftMargin = getPxFromDip(40);
			fullPopupLayoutParam.rightMargin = getPxFromDip(40);
			fullPopupLayout.setOrientation(LinearLayout.VERTICAL);
			fullPopupLayout.setBackgroundColor(Color.TRANSPARENT);
			
			
			//타이틀
			FrameLayout titleLayout = new FrameLayout(context);
			FrameLayout.LayoutParams titleLayoutParam = new FrameLayout.LayoutParams(-1, -2);
			titleLayout.setBackgroundColor(Color.TRANSPARENT);
			titleLayout.setLayoutParams(titleLayoutParam);
			// The 8dp bottom padding separates the title text from the divider image below it.
			titleLayout.setPadding(0, 0, 0, getPxFromDip(8));
			{
				TextView infoTitleTextView = new TextView(context);
				FrameLayout.LayoutParams infoTitleTextViewParam = new FrameLayout.LayoutParams(-2, -2);
				infoTitleTextViewParam.gravity = Gravity.CENTER;
				infoTitleTextView.setLayoutParams(infoTitleTextViewParam);
				infoTitleTextView.setText("Title");
				infoTitleTextView.setTextColor(Color.BLACK);
				infoTitleTextView.setTextSize(18);	
				
				titleLayout.addView(infoTitleTextView);
			}
			fullPopupLayout.addView(titleLayout);
			
			//pagebrack
			{
				ImageView pageBrack = new ImageView(context);
				pageBrack.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
				pageBrack.setBackgroundDrawable(GvDataManager.shared().getDrawable("pagebrack"));		
				
				fullPopupLayout.addView(pageBrack);
				
			}	

			//메시지
			ScrollView messageScrollView = new ScrollView(context);
			// In the vertical LinearLayout, MATCH_PARENT with weight 1 makes the scroll view take
			// the height left after the other rows. For example, a 600px popup with a 40px title,
			// a 2px divider and a 100px button row leaves 458px.
			LinearLayout.LayoutParams scrollViewParame = new LinearLayout.LayoutParams(-1, -1);
			scrollViewParame.weight = 1;
			messageScrollView.setLayoutParams(scrollViewParame);
			{
				FrameLayout messageLayout = new FrameLayout(context);
				FrameLayout.LayoutParams messageLayoutParam = new FrameLayout.LayoutParams(-1, -1);
				messageLayout.setLayoutParams(messageLayoutParam);
				messageLayout.setBackgroundColor(Color.TRANSPARENT);
				{
					TextView infoMessageTextView = new TextView(context);
					infoMessageTextView.setTextColor(0xff121212);
					infoMessageTextView.setTextSize(12);
					infoMessageTextView.setBackgroundColor(Color.TRANSPARENT);
					infoMessageTextView.setPadding(getPxFromDip(8), getPxFromDip(10), getPxFromDip(5), 0);
					infoMessageTextView.setText("Test Message \uc785\ub2c8\ub2e4. \n\uc798\ubd10 \uc8fc\uc138\uc694. \uae00\uc790 \uae38\uc774\ub3c4 \ubd10\uc57c \ud569\ub2c8\ub2e4. \uae00\uc790 \uae38\uc774\ub3c4 \ubd10\uc57c \ud569\ub2c8\ub2e4.\uae00\uc790 \uae38\uc774\ub3c4 \ubd10\uc57c \ud569\ub2c8\ub2e4.\uae00\uc790 \uae38\uc774\ub3c4 \ubd10\uc57c \ud569\ub2c8\ub2e4.\uae00\uc790 \uae38\uc774\ub3c4 \ubd10\uc57c \ud569\ub2c8\ub2e4.\uae00\uc790 \uae38\uc774\ub3c4 \ubd10\uc57c \ud569\ub2c8\ub2e4.\uae00\uc790 \uae38\uc774\ub3c4 \ubd10\uc57c \ud569\ub2c8\ub2e4.\uae00\uc790 \uae38\uc774\ub3c4 \ubd10\uc57c \ud569\ub2c8\ub2e4.\uae00\uc790 \uae38\uc774\ub3c4 \ubd10\uc57c \ud569\ub2c8\ub2e4.\uae00\uc790 \uae38\uc774\ub3c4 \ubd10\uc57c \ud569\ub2c8\ub2e4.\uae00\uc790 \uae38\uc774\ub3c4 \ubd10\uc57c \ud569\ub2c8\ub2e4.\uae00\uc790 \uae38\uc774\ub3c4 \ubd10\uc57c \ud569\ub2c8\ub2e4.\uae00\uc790 \uae38\uc774\ub3c4 \ubd10\uc57c \ud569\ub2c8\ub2e4.\uae00\uc790 \uae38\uc774\ub3c4 \ubd10\uc57c \ud569\ub2c8\ub2e4.\uae00\uc790 \uae38\uc774\ub3c4 \ubd10\uc57c \ud569\ub2c8\ub2e4.\nTest Message \uc785\ub2c8\ub2e4. ");				
					messageLayout.addView(infoMessageTextView);
				}
				messageScrollView.addView(messageLayout);
			}
			
			
			// The same params object is passed again here, and these are the params the layout
			// uses.
			fullPopupLayout.addView(messageScrollView, scrollViewParame);
			
			//버튼 
			{
				LinearLayout buttonLayout = new LinearLayout(context);
				// The button row is a fixed 50dp high, whatever the screen size.
				LinearLayout.LayoutParams buttonLayoutParam = new LinearLayout.LayoutParams(-1, getPxFromDip(50));
				buttonLayoutParam.gravity = Gravity.CENTER;
				buttonLayout.setLayoutParams(buttonLayoutParam);
				{
					// Zero width with weight 1 splits the row's width evenly, and both buttons can
					// share this one params object because their values are identical.
					LinearLayout.LayoutParams buttonparam = new LinearLayout.LayoutParams(0, -1);
					buttonparam.weight = 1;
					
					Button yesButtone = new Button(context);
					yesButtone.setLayoutParams(buttonparam);
					yesButtone.setText("예");
					yesButtone.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v) {
							//아무 동작도 하지 않습니다.
						}
					});
					
					Button noButtone = new Button(context);
					noButtone.setLayoutParams(buttonparam);
					noButtone.setText("아니오");
					noButtone.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v) {
							closeActivity();
						}
					});
					
					// Adding "No" first places it on the left and "Yes" on the right.
					buttonLayout.addView(noButtone);
					buttonLayout.addView(yesButtone);

				}
				fullPopupLayout.addView(buttonLayout);
			}	
			addView(fullPopupLayout, fullPopupLayoutParam);
		}		
		
		
		
		//Dip 를 PX값으로 바꿔라.
		public int getPxFromDip( int _dip )
		{
			// Multiplies dip by the display density, and the cast truncates. For example, 40 at
			// density 2.0 gives 80, and 5 at density 1.5 gives 7.5, which becomes 7.
			int ret = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					_dip, getResources().getDisplayMetrics());
			return ret;

		}		
	}

}
