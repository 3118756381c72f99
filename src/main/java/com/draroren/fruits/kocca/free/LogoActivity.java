/*
 * Splash screen that shows three logos in turn, plays a logo sound, then opens TitleActivity.
 * onCreate first runs an installed-app check; if it trips, a dialog whose only button exits.
 * Otherwise initApp checks for an active network and either shows a dialog that closes the screen
 * or schedules the sequence as nested delayed runnables on one Handler. The intent's profile
 * bundle is stored and passed to the title screen, and onDestroy drops pending runnables and
 * unloads sounds.
 */
package com.draroren.fruits.kocca.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.draroren.fruits.sound.SoundPoolManager;
import com.draroren.fruits.util.RecycleUtils;
import com.draroren.fruits.util.SharedPreference;
import com.draroren.fruits.util.Utils;
import com.flurry.android.FlurryAgent;
import com.rentevo.lib.profile.GvProfileData;

public class LogoActivity extends Activity {
	LinearLayout	mllMain = null;

	/**
	 * Created only when a network is present; it is set to null once the title screen starts,
	 * which tells onDestroy there is nothing left to unload.
	 */
	private SoundPoolManager	soundPoolManager = null;
	// runs the logo sequence; what it still holds is dropped when the screen goes
	private Handler	mLogoHandler = new Handler();
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// メイン --------------------------------------------------------------------------
		mllMain = new LinearLayout(this);
		// The rentevo logo is shown first; the rest of the sequence runs from initApp.
		ViewGroup.LayoutParams Params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
																   ViewGroup.LayoutParams.FILL_PARENT);
		// The logos are decoded for this screen alone, so recycling them leaves the resource cache whole.
		Drawable d = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.logo_rentevo));
		mllMain.setBackgroundDrawable(d);
        mllMain.setLayoutParams(Params);
        setContentView(mllMain, Params);
        // --------------------------------------------------------------------------- メイン
		
        // チェックに引っかかった場合は終了する
        final Activity thisActivity = this;
        // When the check trips the sequence is never scheduled; the dialog's only button calls
        // Utils.exit and finishes this activity.
        if ( Utils.isInstalledGameCIH(this) == true ) {
        	// アプリ終了
    		new AlertDialog.Builder(this)
    		.setMessage("App Exit because GameCih installed!!")
    		.setCancelable(false)
    		.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener(){
    			public void onClick(DialogInterface dialog, int whichButton){
    				Utils.exit();
    				thisActivity.finish();
    			}
    		})
    		.show();
        } else {
        	initApp();
        }
        
        // Runs after initApp, but the bundle is read only by the delayed runnables and in onStart,
        // both later than this line.
        GvProfileData.setProfileWithBundle(getIntent().getBundleExtra("profileBundle"));
     }
   
	@Override
	protected void onResume()
	{
		super.onResume();
	}
				
    /**
     * A dismissable dialog with a title and message but no buttons.
     */
    public void showCancellableAlertBox(String title, String text) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(title)
			.setMessage(text)
			.setCancelable(true);
		dialogBuilder.show();
	}
    
    private void initApp() {
		// ネットワークの状態を確認
		ConnectivityManager manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network the sequence is not scheduled, and the dialog's button closes
		// this screen.
		if ( info == null ) {
			new AlertDialog.Builder(this)
			.setTitle(R.string.title_net_info)
			.setMessage(R.string.msg_connect_none)
			.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.setCancelable(false)
			.show();
		} else {
			// アプリの初期化を行う
			soundPoolManager = new SoundPoolManager(this.getApplicationContext(), 1);
			
			// Key under which the logo sound is registered and later played, stopped and unloaded.
			final int SE_LOGO = 0;
			soundPoolManager.addSound(this.getApplicationContext(), SE_LOGO, R.raw.rentevo_logo);
	
			mLogoHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Fires 1900 ms after scheduling; the sound setting defaults to on, and when
					// it is off the manager is paused before playSound is called.
					soundPoolManager.setPause((SharedPreference.getBoolean(LogoActivity.this, "SETTING_SOUND", true)) ? false : true);
					soundPoolManager.playSound(SE_LOGO, 1);
				}
			}, 1900);
			
			// KOCCA
			// Timeline: kocca logo at 5000 ms, draroren logo at 6000 ms, title screen at 8000 ms.
			mLogoHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The previous logo bitmap is recycled before the new background is set,
					// freeing its memory without waiting for collection.
					if ( mllMain.getBackground() != null ) {
						((BitmapDrawable)mllMain.getBackground()).getBitmap().recycle();
				    }
					Drawable d = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.logo_kocca));
					mllMain.setBackgroundDrawable(d);
					
					// Draroren
					mLogoHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if ( mllMain.getBackground() != null ) {
								((BitmapDrawable)mllMain.getBackground()).getBitmap().recycle();
						    }
							Drawable d = getResources().getDrawable(R.drawable.logo);
							mllMain.setBackgroundDrawable(d);
							
							// タイトルシーンへ
							mLogoHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									Intent titleIntent = new Intent(LogoActivity.this, TitleActivity.class);
									titleIntent.putExtra("profileBundle", GvProfileData.getProfileBundle());
									startActivity(titleIntent);
									// The sound is stopped and unloaded after the title screen is
									// started, then the field is nulled so onDestroy does not
									// unload it again.
									finish();
									
									soundPoolManager.stopSound(SE_LOGO);
									soundPoolManager.unLoadAllSound();
									soundPoolManager = null;
								}
							}, 2000);
						}
					}, 1000);
				}
			}, 5000);
		}
	}
    
    @Override
	protected void onStop() {
		super.onStop();
	    
	    // セッションを終了する
		FlurryAgent.setLogEnabled(false);
		// Ends the analytics session begun in onStart.
		FlurryAgent.onEndSession(this);
	}
    
    @Override
	protected void onStart() {
    	// onStart runs after onCreate, so the key comes from the profile stored from the intent.
    	FlurryAgent.onStartSession(this, GvProfileData.getFlurryApiKey());
		super.onStart();
	}
    
    @Override
    protected void onDestroy() {
    	// A null token removes every pending runnable, so no logo step or screen change fires
    	// after this screen is destroyed.
    	mLogoHandler.removeCallbacksAndMessages(null);
    	if ( soundPoolManager != null ) {
    		soundPoolManager.unLoadAllSound();
    	}
    	RecycleUtils.recursiveRecycle(getWindow().getDecorView());

    	super.onDestroy();
    }
    
	@Override
	protected Dialog onCreateDialog(int id) {
		// No dialog is created through this callback.
		return null;
	}
}
