package com.rentevo.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.rentevo.lib.manager.GvMessageManager;
import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.lib.utils.GvLoadingDialog;
import com.rentevo.lib.utils.GvUtils;
import com.rentevo.lib.views.DrmView;

public class GvDrmActivity extends Activity {

	private DrmView		drmView;
	/**
	 * Assigned only in onCreate, where it is set to false, so onKeyDown decides on this flag
	 * alone.
	 */
	private boolean 	armPassed;
	private String		version;
	private GvLoadingDialog loading;

	@Override
	public void onCreate( Bundle icicle ) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		GvUtils.log("+--------------------");
		GvUtils.log("| GvDrmActivity");
		GvUtils.log("+--------------------");
		
		armPassed = false;
		
		try {
			// Uses versionName from this package's own PackageInfo, and falls back to "1.0.0" only
			// when the lookup throws NameNotFoundException.
			version = this.getPackageManager().getPackageInfo( getPackageName(), 0 ).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = "1.0.0";
		}
		
		GvProfileData.setApp_ver(version);
		// The profile stores the root check as a byte, 1 for rooted and 0 otherwise.
		GvProfileData.setIs_rooting(GvUtils.isRooted() ? (byte)1 : (byte)0);
		
		Intent intent = getIntent();
		Bundle _newsBundle = intent.getExtras();
		// getExtras is null when the launch intent had no extras, and the news parameter is then
		// reset to null so a value from an earlier launch is not kept; a bundle without "gvnews"
		// also yields null from getString.
		if ( null != _newsBundle ) {
			GvProfileData.setGvNewsParam(_newsBundle.getString("gvnews"));
			
		} else {
			GvProfileData.setGvNewsParam(null);
		}
		
		drmView = new DrmView(this);
		loading = new GvLoadingDialog(this);
		setContentView(drmView);
		
		// Registered last so that drmView and loading already exist when the first message is
		// handled.
		GvMessageManager.shared().setMessageHandler(mMessageHandler);
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		// While armPassed is false, every key, back included, closes the activity instead of
		// reaching the default handling.
		if (armPassed == false) {
			finish();
			return true;
		} else
			return (super.onKeyDown(keyCode, event));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();		
		
		// After this, the handler's drmView null checks skip frame updates for messages that
		// arrive late.
		drmView = null;
	}	
	
	/**
	 * Start GameActivity
	 */
	public void startGameActivity() {
		GvUtils.log("+--------------------------");
		GvUtils.log("|startGameActivity()");
		//만약 국내유저라면
		if( GvUtils.isDomestic(this) ){			
			//사용자 동의 여부를 이전에 한적이 있으면 궁금해 하지 않습니다.
			if(GvProfileData.isTermsAccepted(this) == 1){
				GvUtils.log("|DRMLicensing TermsAccepted");
				GvUtils.log("+--------------------------");
				callGameActivitIntent();
			}else{//이전에 저장해둔 값이 없다면 최초 한번은 사용자 동의를 받아야 합니다.
				showCertificationFrame();
			}			
			//해외유저일 경우에는 컨텐츠 인증을 거쳐야 하는게 아니므로 바로 사용자의 게임으로 넘어갑니다. 
		}else{
			callGameActivitIntent();
			
		}
	}	
	
	/**
	 * Only reveals drmView; the consent flow inside it reports back through messages such as
	 * MSG_CALL_ACTIVITY.
	 */
	private void showCertificationFrame() {
		if (drmView != null) {			
			drmView.setVisibility(View.VISIBLE);
		}
	}

	public void callGameActivitIntent() {
		GvUtils.log("+--------------------------");
		GvUtils.log("|callGameActivitIntent()");
		GvUtils.log("+--------------------------");
		finish();
		
		//프로필에 담긴 ComponentName으로 rentevo:// 스키마를 호출합니다.
		String componentUrl = GvProfileData.getComponentName();
		
		Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("rentevo://"+componentUrl));
		intent.putExtra("profileBundle", GvProfileData.getProfileBundle());		
		startActivity(intent);
	}
	
	/**
	 * A Handler built with no Looper binds to the constructing thread, the main thread here, so
	 * the view changes below run on the UI thread.
	 */
	private final Handler mMessageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				
				//Loading 과 관련된 부분
				case DrmView.MSG_LOADING_SHOW:
					if( loading != null){
						GvUtils.log("MSG_LOADING_SHOW");
						// Exceptions from show and cancel are ignored, so a failing dialog never
						// stops message handling.
						try {
							loading.setCancelable(true);
							loading.show();
						} catch (Exception e) {
						}
					}
					break;
					
				case DrmView.MSG_LOADING_HIDE:
					if(loading != null){
						GvUtils.log("MSG_LOADING_HIDE");
						try {
							loading.cancel();
						} catch (Exception e) {
						}
					}
					break;
					
				case DrmView.MSG_AUTH_EXECPTION_BLOCK:
				{
					GvUtils.log("+-------------------------------");
					GvUtils.log("|\tMSG_AUTH_EXECPTION_BLOCK\tAlertDialog "+msg.arg1);
					GvUtils.log("+-------------------------------");
					// msg.obj must be a String. The dialog cannot be cancelled, and OK only
					// finishes the activity, so this path never reaches the game.
					Dialog alert = new AlertDialog.Builder(GvDrmActivity.this).setTitle("경고")
							.setMessage((String)msg.obj)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									finish();
								}
							}).create();
					alert.setCancelable(false);
					alert.show();
					
						
					break;
				}

				// Unlike the block dialog, this one stays cancelable, so dismissing it without OK
				// leaves the user on this screen; OK launches the game.
				case 11: // MSG_AUTH_EXECPTION_PASS
				case 12:
				{
					GvUtils.log("+-------------------------------");
					GvUtils.log("|DRM\tMSG_AUTH_EXECPTION_PASS\t "+msg.obj);
					GvUtils.log("+-------------------------------");
							
					Dialog passAlert = new AlertDialog.Builder(GvDrmActivity.this).setTitle("경고")
							.setMessage((String)msg.obj)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									callGameActivitIntent();
								}
							}).create();
					passAlert.show();
					break;
				}
				case DrmView.MSG_AUTH_SHOW_THANKYOU_FRAME:
				{
					GvUtils.log("MSG_AUTH_SHOW_THANKYOU_FRAME");
					
					if (drmView != null) {
						GvUtils.log("drmViewxx MSG_AUTH_SHOW_THANKYOU_FRAME");
						drmView.findViewById(DrmView.CERTIFIY_MESSAGE_OK_LAYOUT).setVisibility(View.VISIBLE);
						
						TextView text = (TextView) drmView.findViewById(DrmView.CERTIFIY_MESSAGE_INFO_TEXT_VIEW);
						
						text.setText("감사합니다.\n게임을 시작합니다.");
						
						// Re-applying the same layout params requests a new layout, so the text
						// view is measured again for its new text.
						ViewGroup.LayoutParams lp = text.getLayoutParams();
						text.setLayoutParams(lp);
						
					}
					break;
				}
			
				case DrmView.MSG_AUTH_HIDE_THANKYOU_FRAME:
					
					GvUtils.log("MSG_AUTH_HIDE_THANKYOU_FRAME");
					if (drmView != null) {
						// INVISIBLE keeps the frame's space in the layout, unlike GONE.
						drmView.findViewById(DrmView.CERTIFIY_MESSAGE_OK_LAYOUT).setVisibility(View.INVISIBLE);			
					}					
					break;		
					
				case DrmView.MSG_AUTH_SHOW_SMS_FRAME:
					GvUtils.log("MSG_AUTH_SHOW_SMS_FRAME");
					if (drmView != null) {
						drmView.findViewById(DrmView.CERTIFIY_MESSAGE_YES_NO_LAYOUT).setVisibility(View.VISIBLE);
						TextView text = (TextView) drmView.findViewById(DrmView.CERTIFIY_MESSAGE_SMS_TEXT_VIEW);
						
						text.setText("게임빌의 각종 혜택이 담긴 푸시 및 SMS 알림 동의를 하시겠습니까?");
						
						ViewGroup.LayoutParams lp = text.getLayoutParams();
						
						text.setLayoutParams(lp);
					}					
					break;
						
				case DrmView.MSG_AUTH_HIDE_SMS_FRAME:
					
					GvUtils.log("MSG_AUTH_HIDE_SMS_FRAME");
					if (drmView != null) {
						drmView.findViewById(DrmView.CERTIFIY_MESSAGE_YES_NO_LAYOUT).setVisibility(View.INVISIBLE);
					}					
					break;	
					
				case DrmView.MSG_AUTH_HIDE_TERMS_FRAME:
					
					GvUtils.log("MSG_AUTH_HIDE_TERMS_FRAME");
					if (drmView != null) {
						drmView.findViewById(DrmView.CERTIFIY_SELECT_LAYOUT).setVisibility(View.INVISIBLE);
					}					
					break;	
					
				// Message-driven launch, the same path used when terms were already accepted.
				case DrmView.MSG_CALL_ACTIVITY:
					GvUtils.log("MSG_CALL_ACTIVITY");
					callGameActivitIntent(); 
					break;	
					
					
					
				default:
					break;
			}
		}
	};	
	
}
