/*
 * Runs the game's main ranking screen. It logs the player into Facebook and fetches their coins
 * and weekly scores from the game server. It keeps their scores and their friends' scores in a
 * local ranking database, lists them, and credits offerwall gifts as coins. Network work runs off
 * the main thread: Facebook requests run on the Facebook SDK's async runner, and gift credits run
 * on a private HandlerThread. Results come back as message codes to mMAHandler or mCSEHandler,
 * which update views on the main thread. Shared state lives in the static UserData fields and in
 * the RankingSQL database, which setRanking reads back into marGeneral for the list adapter; the
 * usual order is restore or authorize the session, requestUserData, then requestRanking once a day
 * or on refresh.
 */
package com.draroren.fruits.kocca.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draroren.fruits.common.Define;
import com.draroren.fruits.data.RListData;
import com.draroren.fruits.data.RankingSQL;
import com.draroren.fruits.data.RecordData;
import com.draroren.fruits.data.UserData;
import com.draroren.fruits.util.CommonDialog;
import com.draroren.fruits.util.EzHttpRequest;
import com.draroren.fruits.util.RecycleUtils;
import com.draroren.fruits.util.SharedPreference;
import com.draroren.fruits.util.Utils;
import com.draroren.spnc.SPNCWebActivity;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.BaseRequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.facebook.android.SessionEvents;
import com.facebook.android.SessionEvents.AuthListener;
import com.facebook.android.SessionEvents.LogoutListener;
import com.facebook.android.SessionStore;
import com.facebook.android.Util;
import com.facebook.android.Utility;
import com.flurry.android.FlurryAgent;
import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.nexus2.cpi.RentevoGift;
import com.rentevo.nexus2.cpi.RentevoGiftListener;
import com.rentevo.nexus2.cpi.GiftData;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements RentevoGiftListener so that, once registered with setGiftListener in onCreate, the
 * gift library can deliver awarded gifts to onGetGift and failures to onGetGiftFailed.
 */
public class MainActivity extends Activity implements RentevoGiftListener
{				
	public static final String APP_ID = "FACEBOOK_APP_ID";	
	
	static final int AUTHORIZE_ACTIVITY_RESULT_CODE = 100;	
	/**
	 * Static debounce flag for requestRanking_Sub1. It is set when a friends request starts and
	 * cleared by a helper thread one second later, so repeated taps within that second send no
	 * second request. Being static, it is shared by every instance of the activity.
	 */
	static boolean doubleButtonCheck = false;
	
	public static final short CARRIER_SKT 					= 1;			
	public static final short CARRIER_KT 					= 2;			
	public static final short CARRIER_LGU 					= 3;			
	public static final short CARRIER_IOS_KR 				= 4;				
	public static final short CARRIER_ANDROID_KR 			= 5;
	public static final short CARRIER_IOS_GLOBAL 			= 6;				
	public static final short CARRIER_ANDROID_GLOBAL 		= 7;		
			
	public static final byte SALE_CODE_ANDROID_PLUS 		= 10;		
	public static final byte SALE_CODE_ANDROID_FREE 		= 14;
	
	/**
	 * Result codes for mCSEHandler. They reuse the numbers 1000 to 1003 of the HANDLER_TYPE codes
	 * below, which works only because each set is sent to its own handler.
	 */
	public static final int CS_ETYPE_ERROR					= 1000;
	public static final int CS_ETYPE_CHARGE_COIN			= 1001;
	public static final int CS_ETYPE_RENTEVO_LOG			= 1002;
	public static final int CS_ETYPE_RENTEVO_LOG_ERROR		= 1003;	
	
	/**
	 * Result codes posted to mMAHandler by the Facebook and server listeners; the handler
	 * dismisses pdFacebookWaiting for every one of them before acting.
	 */
	private static final int HANDLER_TYPE_ERROR				= 1000;
	private static final int HANDLER_TYPE_GET_MY_INFO		= 1001;
	private static final int HANDLER_TYPE_GET_FRIEND_INFO	= 1002;
	private static final int HANDLER_TYPE_FACEBOOK_AUTH_FAIL= 1003;	
	
	// Facebook
	String[] permissions =	{ 
							"offline_access", 
							"publish_stream",
							"user_photos", 
							"publish_checkins",
							"photo_upload" 
							};
	
	/**
	 * Created in onCreate on the main thread. UserRequestListener posts its database writes here
	 * and LogoutRequestListener posts the logout-finish event, moving that work off the SDK's
	 * request thread.
	 */
	private Handler mFacebookHandler 					= null;
	/**
	 * Saves the session on login and clears it on logout; it is registered in onCreate alongside
	 * the listeners that drive the UI.
	 */
	private SessionListener mSessionListener			= null;
	/**
	 * Spinner shown during the "me" and "me/friends" requests; mMAHandler dismisses and nulls it
	 * when any result code arrives.
	 */
	private ProgressDialog pdFacebookWaiting			= null;
	private ProgressDialog pdFacebookLogOut			= null;
	
	/**
	 * Rows read from RankingSQL by setRanking. The same list object is handed to the adapter once
	 * in setListView, so later refreshes reach the list only through this object.
	 */
	ArrayList<RListData> marGeneral = null;			// 랭킹데이터.
	RankListAdapter mAdapter = null;
	
	/**
	 * Handoff from onGetGift to SendAwardToWebServer: set to the current gift's value just before
	 * each call.
	 */
	private long rentevoOfferwallCoin;			// 게이밀에서 추가 Coin.
		
	//************************************************************************************************************************
	protected void onStart() 
	{
		super.onStart();
		// Flurry and gift sessions start here and end in onStop, so each visible period of the
		// activity is one session.
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");

		RentevoGift.startSession();
	}
	
	protected void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
		
		RentevoGift.endSession();
	}
	
	
	//************************************************************************************************************************
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        // Shows a warning instead of building the screen when no Facebook app id is set; none of
        // the setup below runs in that case.
        if ( APP_ID == null )
        {
            Util.showAlert(this, "Warning", "Facebook Applicaton ID must be " +
                    "specified before running this example: see FbAPIs.java");
        }
        else
        {
	        setContentView(R.layout.main_activity);
	        
	        // The font must be loaded before setListView, since the adapter's getView applies
	        // mFace to every rank number.
	        mFace = Typeface.createFromAsset(getAssets(),"fonts/listrankfonts.ttf");

	        // Fills marGeneral from the local database first, so setListView binds the adapter to
	        // the rows stored by earlier runs.
	        setRanking();
	        setListView();

			Button btnAddCoin = (Button)findViewById(R.id.btnAddCoin);
			Button btnConfig = (Button)findViewById(R.id.btnConfig);
			Button btnGameStart = (Button)findViewById(R.id.btnGoCharge);
			Button btnRefresh = (Button)findViewById(R.id.btnRefresh);
			Button btnBack = (Button)findViewById(R.id.btnBack);			
			ImageView btnGoSPNC = (ImageView)findViewById(R.id.btnSPNC);
			TextView MainCoinPoint = (TextView)findViewById(R.id.mainCoinPoint);			
			Button gvBtn = (Button)findViewById(R.id.btnGiftWeb);
			// The gift web button is hidden and gets no click listener; its case in
			// btnOnClickListener does nothing.
			gvBtn.setVisibility(View.GONE);
			
			btnAddCoin.setOnClickListener(btnOnClickListener);
			btnConfig.setOnClickListener(btnOnClickListener);
			btnGameStart.setOnClickListener(btnOnClickListener);
			btnRefresh.setOnClickListener(btnOnClickListener);			
			btnGoSPNC.setOnClickListener(btnOnClickListener);			
			btnBack.setOnClickListener(btnOnClickListener);
			
			// Returning false leaves the touch unconsumed, so the click listener set above still
			// receives the tap.
			btnGoSPNC.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});

			MainCoinPoint.setTypeface(mFace);			
			MainCoinPoint.setTextColor(Color.YELLOW);
			// szCoin is a decimal string. It may still hold the "-1" marker that
			// UserRequestListener checks to decide whether to fetch coins from the server;
			// mMAHandler rewrites this text once that is done.
			MainCoinPoint.setText(Utils.EZNumberFormat(Integer.parseInt(UserData.szCoin)));

			
			// ******************************************************* //
			// Facebook Initialize //
			mFacebookHandler = new Handler();
			
	        // The Facebook client and async runner live in static Utility fields so the listeners
	        // can reach them; onDestroy clears both.
	        Utility.mFacebook = new Facebook(APP_ID);
	        Utility.mAsyncRunner = new AsyncFacebookRunner(Utility.mFacebook);
	        
			// Restoring a saved session lets the check below skip the login dialog when the stored
			// token is still valid.
			SessionStore.restore(Utility.mFacebook, this);
			
			// Two kinds of listener are registered. The FbAPIs listeners move the UI on, by
			// fetching user data or going back to the title screen; SessionListener saves or
			// clears the stored session.
			SessionEvents.addAuthListener(new FbAPIsAuthListener());
			SessionEvents.addLogoutListener(new FbAPIsLogoutListener());
			
			mSessionListener = new SessionListener();
			SessionEvents.addAuthListener(mSessionListener);
			SessionEvents.addLogoutListener(mSessionListener);			
			
			// With a valid session the user data is fetched at once. Otherwise authorize shows the
			// login, and its success reaches FbAPIsAuthListener.onAuthSucceed, which calls
			// requestUserData.
			if (Utility.mFacebook.isSessionValid()) 
			{
				requestUserData();
			} 
			else 
			{
				Utility.mFacebook.authorize(this, permissions, AUTHORIZE_ACTIVITY_RESULT_CODE, new LoginDialogListener());
			}
			

			/** SNS MANAGER CONNECT START */
			Intent profileIntent = getIntent();
			// The profile bundle from the launching intent is stored in GvProfileData; every
			// screen this activity opens gets it back through the profileBundle extra.
			GvProfileData.setProfileWithBundle(profileIntent.getBundleExtra("profileBundle"));		
			
			String appID = "RENTEVO_APP_ID";
			String gid = GvProfileData.getGid();
			Byte gameID = GvProfileData.getSale_cd();
			short telNum = GvProfileData.getCompany(); 
	
		
			// Connects the gift library with the app id and with the game id, sale code and
			// carrier company read from the profile just set.
			RentevoGift.connect(this, appID, gid, gameID, telNum);
			
			// Offerwall 설정.
			RentevoGift.setOfferwallButton((ImageButton) findViewById(R.id.offer));
			RentevoGift.setGiftListener(this);
			
			// A single worker thread serves mCCHandler, so gift credits posted by
			// SendAwardToWebServer go to the server one at a time in posting order. onDestroy
			// quits its looper.
			HandlerThread awardThread = new HandlerThread("MainActivity");
			awardThread.start();
			mCCHandler = new Handler(awardThread.getLooper());
        }
    }
    
    protected void onResume() 
    {
    	// The exit dialog cannot be cancelled and its only button finishes the activity; the rest
    	// of onResume still runs while it is shown.
    	if (Utils.isInstalledGameCIH(MainActivity.this))
		{
			AlertDialog dlg = new AlertDialog.Builder(MainActivity.this)
			.setMessage("App Exit because GameCih installed!!")
			.setCancelable(false)
			.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{					
					finish();
				}
			})
			.show();
		}
		
    	// Asks the gift library for pending gifts, which arrive at onGetGift, then shows or hides
    	// the offerwall button according to GiftData.isOfferwallEnabled.
    	RentevoGift.requestRentevoGift();
    	if (GiftData.isOfferwallEnabled == true) 
		{
			RentevoGift.showOfferButton();
		}
		else
		{
			RentevoGift.hideOfferButton();
		}
    	
    	super.onResume();
    }
    
    protected void onDestroy() 
    {
		super.onDestroy();
		// Releases the view tree's resources before dropping the list and adapter that fed it.
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		marGeneral = null;
		mAdapter = null;		
		
		// Facebook //////////////////////////////////////
		SessionEvents.removeAllListener();
		
		if(mFacebookHandler != null) 
		{
			// Dropping queued runnables stops database writes or logout events posted by the
			// listeners from running after destroy.
			mFacebookHandler.removeCallbacksAndMessages(null);
			mFacebookHandler = null;
		}
		
		// Quitting the looper ends the award thread; credits still queued on it are not sent.
		if(mCCHandler != null)
			mCCHandler.getLooper().quit();
		
		mSessionListener = null;
		pdFacebookWaiting = null;
		pdFacebookLogOut = null;
		
		Utility.mFacebook = null;
		Utility.mAsyncRunner = null;
	}
    
    public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		
		
	}
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        switch (requestCode) 
        {
        	case AUTHORIZE_ACTIVITY_RESULT_CODE:
        	{
        		// Hands the login activity's result to the SDK, which then calls the
        		// LoginDialogListener passed to authorize.
        		Utility.mFacebook.authorizeCallback(requestCode, resultCode, data);
        		break;
        	}
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event)
	{		
		switch (keyCode)
		{			
			case KeyEvent.KEYCODE_BACK:
			{				
				// Back resets the game mode, returns to the title screen with the profile bundle
				// and finishes. Returning true consumes the key so the default handling does not
				// also run.
				UserData.nGameMode = UserData.GAME_MODE_NONE;
				
				Intent intent = new Intent(MainActivity.this, TitleActivity.class);
				intent.putExtra("profileBundle", GvProfileData.getProfileBundle());
				startActivity(intent);					
				finish();
				
				break;
			}
			default:
				return super.onKeyDown(keyCode, event);
		}
		
		return true;
	}
	//************************************************************************************************************************
	 
    private void setRanking() 
    {    	
    	RankingSQL rsql = null;
    	try
		{
    		// The list is created once and cleared before the reload, so if the query throws, the
    		// adapter bound to it shows an empty list.
    		if(marGeneral == null) marGeneral = new ArrayList<RListData>();
			marGeneral.clear();
						
			rsql = new RankingSQL(MainActivity.this, null);
			// selectDB receives the list to fill, and its return value replaces marGeneral.
			marGeneral = rsql.selectDB(marGeneral);
		}
    	catch(Exception e)
		{
			e.printStackTrace();
		}
    	finally 
    	{
    		// Closes the database whether or not the query succeeded.
    		if(rsql != null) rsql.close();
    	}
    }
    
    private void setListView()
    {
    	// The adapter is built only once; later calls just rebind it to the ListView.
    	if(mAdapter == null) mAdapter = new RankListAdapter(this, R.layout.ranklist, marGeneral);
    	ListView listview = (ListView) findViewById(R.id.ranklist);
    	listview.setAdapter(mAdapter);
    }

	/**
	 * Returns true the first time it runs on a given day counter and false for later calls with
	 * the same counter, so the automatic friends ranking request happens at most once per day.
	 */
	private boolean CheckUpdateDay()
	{		
		boolean result = true;
		int nUpdateDay = 0;
		int nTerm = 1;
		
		Calendar cal = Calendar.getInstance();
		int curYear = cal.get(Calendar.YEAR);
		int curMonth = cal.get(Calendar.MONTH)+1;
		int curDay = cal.get(Calendar.DATE);
				
		// Day counter of year*360 + month*30 + day, read from the device calendar.
		int nCounter = curYear * 12 * 30 + curMonth * 30 + curDay; 				
		int nLastUpdated = SharedPreference.getInt(MainActivity.this, "View_RankPopup");
		
		// A stored 0 means nothing has been saved yet, so the first call always returns true.
		if(nLastUpdated == 0)
		{			
			// With nTerm 1 this is nCounter + 1: a counter of 1000 stores 1001, the first counter
			// allowed to pass next time.
			nUpdateDay = nCounter - nCounter % nTerm + nTerm;
			SharedPreference.setInt(MainActivity.this, "View_RankPopup", nUpdateDay);
		}
		else
		{
			// Example: with 1001 stored, a later call on counter 1000 returns false. On counter
			// 1001 it passes, stores 1002 and returns true.
			if(nCounter >= nLastUpdated)
			{
				int nNextUpdate = nCounter - nCounter % nTerm + nTerm;
				
				SharedPreference.setInt(MainActivity.this, "View_RankPopup", nNextUpdate);
			}
			else
			{
				result = false;
			}
		}					
		
		 return result;
	}	    

	private void requestRanking_Sub1()
	{
		// Ignores the call while a request from the last second is still inside the debounce
		// window.
		if (!doubleButtonCheck) 
		{
			doubleButtonCheck = true;
		
			// The helper thread clears the debounce flag after one second, whether or not the
			// friends request has finished.
			new Thread(new Runnable() 
			{
				@Override
				public void run() 
				{
					try 
					{
						Thread.sleep(1000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					doubleButtonCheck = false;
				}
			}).start();
			
			// The spinner is cancelable; mMAHandler dismisses it when FriendsRequestListener
			// reports any result.
			pdFacebookWaiting = ProgressDialog.show(this, "", getString(R.string.please_wait), true, true);
			
	        Bundle params = new Bundle();
	        params.putString("fields", "name, picture, location");
	        // The friends list reply arrives on the SDK's background thread in
	        // FriendsRequestListener.onComplete.
	        Utility.mAsyncRunner.request("me/friends", params, new FriendsRequestListener());
		}
	}
	
    private void requestRanking()
    {
    	// The consent dialog shows until the player agrees once. Yes stores the flag and proceeds;
    	// No leaves the flag unset, so the dialog returns on the next refresh or daily check.
    	if(!SharedPreference.getBoolean(MainActivity.this, "SETTING_CONTENTS", false)) // 최초 1회만 제공.
		{
			AlertDialog.Builder dlg = new AlertDialog.Builder(MainActivity.this);
			
			dlg.setTitle(R.string.title_use_contents);
			dlg.setMessage(R.string.msg_use_contents);
			
			dlg.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() 
			{					
				@Override
				public void onClick(DialogInterface dialog, int which)
				{					
					dialog.dismiss();
					SharedPreference.setBoolean(MainActivity.this, "SETTING_CONTENTS", true);
					
					requestRanking_Sub1();
				}
			});

			dlg.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener()
			{					
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			
			dlg.show();
		}
		else
		{
			requestRanking_Sub1();
		}         
    }
    
    public void requestUserData()
    {
		// Cancelable spinner, dismissed by mMAHandler on any result of the "me" request.
		pdFacebookWaiting = ProgressDialog.show(this, "", getString(R.string.please_wait), true, true);
		
        Bundle params = new Bundle();
        params.putString("fields", "name, picture");
        // UserRequestListener receives the reply off the main thread.
        Utility.mAsyncRunner.request("me", params, new UserRequestListener());
    }

    //************************************************************************************************************************
    
    // Facebook Begin //
    private final class LoginDialogListener implements DialogListener 
    {
    	@Override
    	public void onComplete(Bundle values) 
    	{
    		// onLoginSuccess notifies the registered auth listeners: FbAPIsAuthListener fetches
    		// user data and SessionListener saves the session.
    		SessionEvents.onLoginSuccess();
    		
    		Toast.makeText(MainActivity.this.getApplicationContext(), "Facebook Login Success", Toast.LENGTH_SHORT).show();
    	}

    	@Override
    	public void onFacebookError(FacebookError error) 
    	{
    		// Errors and cancel go to onLoginError, which reaches FbAPIsAuthListener.onAuthFail
    		// and sends the player back to the title screen.
    		SessionEvents.onLoginError(error.getMessage());
    		Toast.makeText(MainActivity.this.getApplicationContext(), "Facebook Login Error 1: " + error.getMessage(), Toast.LENGTH_SHORT).show();
    	}
    	
    	@Override
    	public void onError(DialogError error) 
    	{
    		SessionEvents.onLoginError(error.getMessage());
    		Toast.makeText(MainActivity.this.getApplicationContext(), "Facebook Login Error 2: " + error.getMessage(), Toast.LENGTH_SHORT).show();
    	}

    	@Override
    	public void onCancel()
    	{
    		SessionEvents.onLoginError("Action Canceled");
    		Toast.makeText(MainActivity.this.getApplicationContext(), "Facebook Login Error 3: ", Toast.LENGTH_SHORT).show();
    	}
    }
    
    /**
     * Drives the screen from login results: success starts requestUserData, and failure resets the
     * game mode and returns to the title screen.
     */
    public class FbAPIsAuthListener implements AuthListener 
    {
    	@Override
    	public void onAuthSucceed()
    	{
    		requestUserData();
    	}       

    	@Override
    	public void onAuthFail(String error)
    	{
			UserData.nGameMode = UserData.GAME_MODE_NONE;
			
			Intent intent = new Intent(MainActivity.this, TitleActivity.class);
			intent.putExtra("profileBundle", GvProfileData.getProfileBundle());
			startActivity(intent);					
			finish();
    		Log.e("FbAPI onAuthFail : %s", error);
    	}
    }
    
    public class FbAPIsLogoutListener implements LogoutListener 
    {
    	@Override
    	public void onLogoutBegin() 
    	{
    		// The spinner is dismissed in onLogoutFinish.
    		pdFacebookLogOut = ProgressDialog.show(MainActivity.this, "", getString(R.string.logging_out), true, true);
    	}
        
    	@Override
    	public void onLogoutFinish() 
    	{
    		// Clears the static user data and deletes the local ranking database, then returns to
    		// the title screen with the profile bundle.
    		pdFacebookLogOut.dismiss();
    		pdFacebookLogOut = null;

    		UserData.clear();
    		RankingSQL rsql = null;
    		try
    		{
    			rsql = new RankingSQL(getApplicationContext(), null);
    			rsql.deleteDB();
    		}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    		}
    		finally 
    		{
    			if(rsql != null) rsql.close();
    		}
    		   		    		    		
			UserData.nGameMode = UserData.GAME_MODE_NONE;
			
			Intent intent = new Intent(MainActivity.this, TitleActivity.class);
			intent.putExtra("profileBundle", GvProfileData.getProfileBundle());
			startActivity(intent);					
			finish();
    	}
      }

    // Facebook End //    

    
    //************************************************************************************************************************
    
    public class UserRequestListener extends BaseRequestListener 
	{
		@Override
		public void onComplete(final String response, final Object state) 
		{
			JSONObject jsonObject;
			try 
			{
				jsonObject = new JSONObject(response);
				
				// Graph errors come as an "error" object. getString returns it as JSON text, which
				// is parsed again to read its type. Only OAuthException is handled here, by
				// forcing a logout through HANDLER_TYPE_FACEBOOK_AUTH_FAIL; other errors fall
				// through to the field reads below, which throw when the fields are missing and
				// end in HANDLER_TYPE_ERROR.
				if(jsonObject.has("error"))
				{
					String message = jsonObject.getString("error");
					JSONObject jsonErrorMessage;
					
					if(message != null)
					{						
						jsonErrorMessage = new JSONObject(message);	
												
						if(jsonErrorMessage.getString("type").contains("OAuthException"))
						{
							mMAHandler.sendEmptyMessage(HANDLER_TYPE_FACEBOOK_AUTH_FAIL);
							return;
						}								
					}
				}
				
				String picURL = jsonObject.getString("picture");	
				String name = jsonObject.getString("name");								
				
				Utility.userUID = jsonObject.getString("id");
				
				// The Facebook id must be numeric; a non-numeric id throws and ends in
				// HANDLER_TYPE_ERROR.
				UserData.lFbID 			= Long.parseLong(Utility.userUID);
				UserData.szFbNick 		= name;
				UserData.szFbImageURL 	= picURL;
				
				if(UserData.szCoin.equals("-1"))		// 코인을 새롭게 받아와야 한다면..
				{
					// The login request body is {FacebookID, AppID}. It is encrypted by
					// Utils.webEncrypt and posted as the etzJsonData form field, and the reply is
					// decrypted with Define.ENCRYPT_DECRYPT_KEY.
					JSONObject js = new JSONObject();		
						
					js.put("FacebookID", 	UserData.lFbID);
					js.put("AppID", 		Define.ETZ_SERVICE_NO.toString());
								
					String szJsonData = js.toString();
						
					String szTemp = Utils.webEncrypt(szJsonData);
						
					EzHttpRequest Ezhr = new EzHttpRequest();
						
					// Blocking HTTP call, made on the SDK's request thread rather than the main
					// thread.
					String szResult = Ezhr.getWebResponse(Define.LOGIN_URL, "", "", "etzJsonData="+szTemp);
	
					if(szResult == null)
				    {
						Log.e("szResult is null", null);
				    	mMAHandler.sendEmptyMessage(HANDLER_TYPE_ERROR);
						return;
				    }
						
					szResult = Utils.decrypt(szResult, Define.ENCRYPT_DECRYPT_KEY);
					
					JSONObject jsonObj = new JSONObject(szResult);
						
					if(jsonObj.getLong("ResultCode") == 0) // ResultCode: 0 Success
					{							
						JSONObject jsonUserInfo = jsonObj.getJSONObject("UserInfo");
						
						// Coins are kept as a decimal string. Week1 to Week5 hold this week's
						// score and the four weeks before it.
						UserData.szCoin = Long.toString(jsonUserInfo.getLong("coin"));
						
						JSONObject jsonUserScoreInfo = jsonObj.getJSONObject("UserScoreInfo");
						
						UserData.lMaxScore = jsonUserScoreInfo.getLong("score_current");
						
						if(UserData.UserRecord == null) UserData.UserRecord = new RecordData();
						UserData.UserRecord.Week1 = UserData.lMaxScore; // this week
						UserData.UserRecord.Week2 = jsonUserScoreInfo.getLong("score_week_1"); // fallback 1 week
						UserData.UserRecord.Week3 = jsonUserScoreInfo.getLong("score_week_2"); // fallback 2 week
						UserData.UserRecord.Week4 = jsonUserScoreInfo.getLong("score_week_3"); // fallback 3 week
						UserData.UserRecord.Week5 = jsonUserScoreInfo.getLong("score_week_4"); // fallback 4 week							
						
						// Make Data To DB
						mFacebookHandler.post(new Runnable() 
						{
							@Override
							public void run() 
							{
								// Runs on the main thread through mFacebookHandler. It upserts the
								// player's own row keyed by fbID, then signals
								// HANDLER_TYPE_GET_MY_INFO, so the list reloads only after the row
								// is written.
								RankingSQL rsql = new RankingSQL(MainActivity.this, null);
								
								if(rsql.IfExists(UserData.lFbID))
								{
									rsql.updateDB(UserData.szFbNick, 
													UserData.szFbImageURL, 
													UserData.UserRecord.Week1, // this week
													UserData.UserRecord.Week2, // fallback 1 week
													UserData.UserRecord.Week3, // fallback 2 week
													UserData.UserRecord.Week4, // fallback 3 week
													UserData.UserRecord.Week5, // fallback 4 week
													"fbID = "+UserData.lFbID.toString());
								}
								else
								{
									rsql.insertDB(UserData.lFbID, UserData.szFbNick, UserData.szFbImageURL, 
													UserData.UserRecord.Week1, // this week
													UserData.UserRecord.Week2, // fallback 1 week
													UserData.UserRecord.Week3, // fallback 2 week
													UserData.UserRecord.Week4, // fallback 3 week
													UserData.UserRecord.Week5); // fallback 4 week
								}
								mMAHandler.sendEmptyMessage(HANDLER_TYPE_GET_MY_INFO);
							}
						});
					}
					else
					{
						Log.e("ResultCode fail", "ResultCode fail");
						mMAHandler.sendEmptyMessage(HANDLER_TYPE_ERROR);
					}
				}
				else
				{
					Log.e("UserData.szCoin fail", "UserData.szCoin fail");
					// Coins are already known, so the server login is skipped and the screen is
					// refreshed from what UserData holds.
					mMAHandler.sendEmptyMessage(HANDLER_TYPE_GET_MY_INFO);
				}					
			} 
			catch(Exception e) 
			{
				e.printStackTrace();
				mMAHandler.sendEmptyMessage(HANDLER_TYPE_ERROR);
			}
		}
		
		/**
		 * Each SDK failure ends in HANDLER_TYPE_ERROR, which returns to the title screen.
		 */
		public void onFacebookError(FacebookError e, final Object state) 
		{
			super.onFacebookError(e, state);
			
			mMAHandler.sendEmptyMessage(HANDLER_TYPE_ERROR);
		}
		
		public void onFileNotFoundException(FileNotFoundException e, final Object state) 
		{
			super.onFileNotFoundException(e, state);
			
			mMAHandler.sendEmptyMessage(HANDLER_TYPE_ERROR);
		}
		
		public void onIOException(IOException e, final Object state) 
		{
			super.onIOException(e, state);
			
			mMAHandler.sendEmptyMessage(HANDLER_TYPE_ERROR);
			
		}
		
		public void onMalformedURLException(MalformedURLException e, final Object state)
		{
			super.onMalformedURLException(e, state);
			
			mMAHandler.sendEmptyMessage(HANDLER_TYPE_ERROR);
		}
	}
    
    //Get Friend Data
	public class FriendsRequestListener extends BaseRequestListener 
	{
		@Override
	    public void onComplete(final String response, final Object state) 
		{
			RankingSQL rsql = null;
			try 
			{
				HashMap<Long, String> mapName = null;
				HashMap<Long, String> mapImageURL = null;
				JSONArray jsonArray = null;
			    
				mapName = new HashMap<Long, String>();
				mapImageURL = new HashMap<Long, String>();
				
			    JSONObject  jsonObj = new JSONObject(response);		    	
		    	jsonArray = jsonObj.getJSONArray("data");
		    	
		    	Long lTemp = 0L;
				
		    	JSONObject  jsonObj1 = null;
				JSONObject sendJsonObject = null;
				int nListSize = 0;
				
				JSONArray sendJsonArray = new JSONArray();
		    	// Builds [{fbFriendsID: id}, ...] for the server and keeps each friend's name and
		    	// picture by id, since only facebook_no and scores are read from the server reply.
		    	// An empty friend list sends [].
		    	for(int i = 0; i < jsonArray.length(); i++)
				{
		    		jsonObj1 = jsonArray.getJSONObject(i);
		    		
			    	lTemp = jsonObj1.getLong("id");
			    						
					sendJsonObject = new JSONObject();					
					sendJsonObject.put("fbFriendsID", lTemp);
					
					sendJsonArray.put(sendJsonObject);					
						
					mapName.put(lTemp, jsonObj1.getString("name"));
					mapImageURL.put(lTemp, jsonObj1.getString("picture"));
				}
				
				String szJsonData = sendJsonArray.toString();
				
				String szTemp = Utils.webEncrypt(szJsonData);
				
				EzHttpRequest Ezhr = new EzHttpRequest();
				
				String szResult = Ezhr.getWebResponse(Define.RANKING_URL, "", "", "etzJsonData="+szTemp);
				
				if(szResult == null)
				{
					mMAHandler.sendEmptyMessage(HANDLER_TYPE_ERROR);
					return;
				}
				
				szResult = Utils.decrypt(szResult, Define.ENCRYPT_DECRYPT_KEY);
				if(szResult == null || szResult.equals(""))
				{
					mMAHandler.sendEmptyMessage(HANDLER_TYPE_ERROR);
					return;
				}
					
				JSONObject jsonObj2 = new JSONObject(szResult);
				if(jsonObj2.getLong("ResultCode") == 0) // Success
				{
					nListSize = jsonObj2.getInt("ListSize");//Int32
					rsql = new RankingSQL(MainActivity.this, null);
					
					JSONArray jsonaUserList = jsonObj2.getJSONArray("UserList");
						
					// Loops ListSize times as the server states it. Names and pictures come from
					// the maps and are null for an id that was not in the friend list.
					for(int i = 0; i < nListSize; i++)
					{
						JSONObject jsonJoinFriend = jsonaUserList.getJSONObject(i);
						Long lfbID = jsonJoinFriend.getLong("facebook_no");
						
						if(rsql.IfExists(lfbID))
						{
							rsql.updateDB(	mapName.get(lfbID), 
											mapImageURL.get(lfbID),
											jsonJoinFriend.getLong("score_current"), // this week, 0
											jsonJoinFriend.getLong("score_week_1"), // +1, 1
											jsonJoinFriend.getLong("score_week_2"), // +1, 2
											jsonJoinFriend.getLong("score_week_3"), // +1, 3
											jsonJoinFriend.getLong("score_week_4"), // +1, 4
											"fbID = "+Long.toString(lfbID));
						}
						else
						{
							rsql.insertDB(	lfbID, 
											mapName.get(lfbID), 
											mapImageURL.get(lfbID), 
											jsonJoinFriend.getLong("score_current"), // this week, 0
											jsonJoinFriend.getLong("score_week_1"), // +1, 1
											jsonJoinFriend.getLong("score_week_2"), // +1, 2
											jsonJoinFriend.getLong("score_week_3"), // +1, 3
											jsonJoinFriend.getLong("score_week_4")); // +1, 4
						}
					}
					mMAHandler.sendEmptyMessage(HANDLER_TYPE_GET_FRIEND_INFO);
				}
				else
				{
					mMAHandler.sendEmptyMessage(HANDLER_TYPE_ERROR);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				mMAHandler.sendEmptyMessage(HANDLER_TYPE_ERROR);
			}
			finally
			{
				// Closes the database on every path, including the early returns.
				if(rsql != null) rsql.close();
			}
	    }
		
		public void onFacebookError(FacebookError error)
		{
			// Dismisses the friends spinner and shows the error as a toast.
			pdFacebookWaiting.dismiss();
			pdFacebookWaiting = null;
			
			Toast.makeText(MainActivity.this.getApplicationContext(), "Facebook Error: "+error.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	private class LogoutRequestListener extends BaseRequestListener 
    {
		/**
		 * Runs on the SDK's thread after logout. The finish event is therefore posted to
		 * mFacebookHandler, so FbAPIsLogoutListener.onLogoutFinish dismisses its spinner and
		 * starts TitleActivity on the main thread.
		 */
		@Override
    	public void onComplete(String response, Object state) 
		{
	    	// callback should be run in the original thread, 
	    	// not the background thread
			mFacebookHandler.post(new Runnable() 
			{
				@Override
				public void run()
				{
					SessionEvents.onLogoutFinish();
				}
			});
		}   
    }

    // SessionListenerProxy Begin //
	private class SessionListener implements AuthListener, LogoutListener 
	{
		@Override
		public void onAuthSucceed() 
		{
			// Persists the token so that SessionStore.restore in a later onCreate can skip the
			// login.
			SessionStore.save(Utility.mFacebook, MainActivity.this);
		}

		@Override
		public void onAuthFail(String error) 
		{
		}

		@Override
		public void onLogoutBegin() 
		{
		}

		@Override
		public void onLogoutFinish() 
		{
			// Clears the stored token, so the next launch asks for login again.
			SessionStore.clear(MainActivity.this);
		}
	}
	// SessionListenerProxy End //

	// Facebook Proxy End... //
    
    //************************************************************************************************************************
    
    private Handler mMAHandler = new Handler()
 	{
 		// Runs on the main thread, since the handler is built while the activity is constructed,
 		// so views may be touched here. Every code first dismisses pdFacebookWaiting.
 		public void handleMessage(Message msg) 
 		{
 			if(pdFacebookWaiting != null)
 			{ 
 				pdFacebookWaiting.dismiss();
 				pdFacebookWaiting = null;
 			}
 			
 			if(msg.what == HANDLER_TYPE_GET_MY_INFO)
 			{
 				setRanking();
 				mAdapter.notifyDataSetChanged();
 				
 				TextView tvCoin = (TextView)findViewById(R.id.mainCoinPoint);
 				tvCoin.setText(Utils.EZNumberFormat(Integer.parseInt(UserData.szCoin)));
 				
 				TextView tvHighScore = (TextView)findViewById(R.id.high_score);
 				tvHighScore.setTextColor(Color.YELLOW);
 				tvHighScore.setText(Utils.EZNumberFormat(UserData.lMaxScore));
 				
 				// After the player's own data loads, the friends ranking is requested
 				// automatically at most once per day counter; btnRefresh can request it at any
 				// time.
 				if(CheckUpdateDay() == true)
 				{
 					// Make By Ranking
 					requestRanking();		 			
 				}
 			}
 			else if(msg.what == HANDLER_TYPE_GET_FRIEND_INFO)
 			{
 				setRanking();
 				mAdapter.notifyDataSetChanged();
 			}
 			else if(msg.what == HANDLER_TYPE_FACEBOOK_AUTH_FAIL)
 			{
 				Toast.makeText(MainActivity.this.getApplicationContext(), "Facebook Login Auth Fail", Toast.LENGTH_SHORT).show();
 				// An auth failure forces a logout. LogoutRequestListener then fires
 				// onLogoutFinish, which clears the data and returns to the title screen.
 				SessionEvents.onLogoutBegin();
    			AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(Utility.mFacebook);
    			asyncRunner.logout(MainActivity.this, new LogoutRequestListener());
 			}
 			else if(msg.what == HANDLER_TYPE_ERROR)
 			{
				// Any error resets the game mode, returns to the title screen and finishes.
				UserData.nGameMode = UserData.GAME_MODE_NONE;
				
				Intent intent = new Intent(MainActivity.this, TitleActivity.class);
				intent.putExtra("profileBundle", GvProfileData.getProfileBundle());
				startActivity(intent);		
				finish();					
 			}
 		}
 	};
 	
 	//************************************************************************************************************************
 	
 	// SNS MANAGER 시작부분의 위치.
	// ************************************************************************************************************************ //
	private Handler mCCHandler 							= null;
	/**
	 * Spinner shared by all credits of one onGetGift call. It is created only when null and
	 * dismissed by the first reply that reaches mCSEHandler.
	 */
	private ProgressDialog pdWaiting					= null;	
	
	public Handler mCSEHandler = new Handler()
	{
		// Runs on the main thread. The three coin codes redraw the coin text from UserData.szCoin,
		// and CS_ETYPE_ERROR only dismisses the spinner.
		public void handleMessage(Message msg)
		{
			if(pdWaiting != null)
			{
				pdWaiting.dismiss();
				pdWaiting = null;
			}
			
			if(msg.what == CS_ETYPE_CHARGE_COIN || msg.what == CS_ETYPE_RENTEVO_LOG || msg.what == CS_ETYPE_RENTEVO_LOG_ERROR)
			{
				TextView tvCoin = (TextView)findViewById(R.id.mainCoinPoint);
				tvCoin.setText(Utils.EZNumberFormat(Integer.parseInt(UserData.szCoin)));
			}
			else if(msg.what == CS_ETYPE_ERROR)
			{				
								
			}
			else
			{
				
			}
		}
	};
	
	View.OnClickListener btnOnClickListener = new View.OnClickListener()
	{	
		@Override
		public void onClick(final View v)
		{
			// The shop, charge and tutorial screens replace this one by finishing it, while the
			// SPNC web screen opens on top of it.
			switch (v.getId()) {				
				case R.id.btnAddCoin:
					Intent intent1 = new Intent(MainActivity.this, CoinShopActivity.class);					
					intent1.putExtra("profileBundle", GvProfileData.getProfileBundle());
					startActivity(intent1);					
					finish();
				
					break;
					
				case R.id.btnConfig:
					final CommonDialog dlg = new CommonDialog(MainActivity.this);
					dlg.setOption();
					dlg.setOnBtnBack(new OnClickListener() 
					{						
						@Override
						public void onClick(View v) 
						{
							dlg.dismiss();
						}
					});
						
					dlg.setOnBtnTutorial(new OnClickListener() 
					{							
						@Override
						public void onClick(View v) 
						{
							dlg.dismiss();
							Intent intent2 = new Intent(MainActivity.this, TutorialActivity.class);						
							intent2.putExtra("profileBundle", GvProfileData.getProfileBundle());
							startActivity(intent2);							
							finish();
						}
					});
					
					dlg.setOnBtnFacebookLogout(new OnClickListener() 
					{						
						@Override
						public void onClick(View v) 
						{
							dlg.dismiss();
							final CommonDialog dlgLogOut = new CommonDialog(MainActivity.this);

							dlgLogOut.setLogOut();
							dlgLogOut.setOnBtnLogOut(new OnClickListener() 
							{								
								@Override
								public void onClick(View v) 
								{
									dlgLogOut.dismiss();
									
									// Logout runs only with a valid session; otherwise confirming
									// just closes the dialog.
									if (Utility.mFacebook.isSessionValid()) 
									{
										SessionEvents.onLogoutBegin();
										AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(Utility.mFacebook);
										asyncRunner.logout(MainActivity.this, new LogoutRequestListener());
									}
								}
							});
							dlgLogOut.setOnBtnCancel(new OnClickListener() 
							{								
								@Override
								public void onClick(View v) 
								{
									dlgLogOut.dismiss();
								}
							});
							
							dlgLogOut.show();
						}
					});
					
					dlg.setOnBtnPushOnOff(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							ImageView ivBtnPushOnOff = (ImageView)v;
							
							// Toggles the push acceptance flag and swaps the button image to match
							// the new state.
							if(GvDataManager.shared().isUserAcceptC2dm(MainActivity.this) == true)
							{
								GvDataManager.shared().setUserAcceptC2dm(MainActivity.this, false);
								ivBtnPushOnOff.setImageResource(R.drawable.btnimg_pushoff);							
							}
							else
							{
								GvDataManager.shared().setUserAcceptC2dm(MainActivity.this, true);								
								ivBtnPushOnOff.setImageResource(R.drawable.btnimg_pushon);							
							}
						}
					});
					
					dlg.show();
					
					break;
					
					case R.id.btnGoCharge:
						Intent intent4 = new Intent(MainActivity.this, ItemChargeActivity.class);					
						intent4.putExtra("profileBundle", GvProfileData.getProfileBundle());
						startActivity(intent4);					
						finish();
					
						break;
					
					case R.id.btnRefresh:
						// Refresh goes through the consent check and the one-second debounce.
						requestRanking();
						break;
					
					case R.id.btnGiftWeb:
						break;
						
					case R.id.btnSPNC:
					{						
						Intent intent5 = new Intent(MainActivity.this, SPNCWebActivity.class);					
						intent5.putExtra("profileBundle", GvProfileData.getProfileBundle());
						startActivity(intent5);		
						
						break;
					}
					case R.id.btnBack:
					{
						UserData.nGameMode = UserData.GAME_MODE_NONE;
						
						Intent intent = new Intent(MainActivity.this, TitleActivity.class);																			
						startActivity(intent);
						finish();
						break;
					}
	
					default:
						break;
			}
		}
	};

	@Override
	public void onGetGift(final JSONArray gifts)
	{		
		// For each gift, parses value as a whole number, credits it through SendAwardToWebServer,
		// and adds name=value to a "|"-joined string passed to setGiftString. Example: gifts
		// coin=100 and coin=50 post two credits, of 100 and 50, and set "coin=100|coin=50".
		if (gifts != null) 
	    {
			StringBuffer message = new StringBuffer();
	    	StringBuffer strData = new StringBuffer();
	    	
			try 
			{ 
				System.out.println("| onGetGift: " + gifts.toString(5));
				
				int numberOfGift = gifts.length();
				String name = null;
				String value = null;
	
				message.append(getString(R.string.cpi_get));
				
				for (int _i = 0; _i < numberOfGift; _i++) 
				{
					name = gifts.getJSONObject(_i).getString("name");
					value = gifts.getJSONObject(_i).getString("value");
					
					message.append("name : "+name+"\n");
					message.append("value : "+value+"\n");
					
					rentevoOfferwallCoin = Integer.parseInt(value);
					
					SendAwardToWebServer();

					// The separator goes before every entry except the first.
					if(_i > 0) strData.append("|");
					strData.append(name+"="+value);
				}
				RentevoGift.setGiftString(strData.toString());
				
				Toast toast = Toast.makeText(this, message.toString(), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
				toast.show();
			} 
			catch (JSONException err) 
			{
			}
	    }
	}
	
	@Override
	public void onGetGiftFailed(final String errorReason)
	{
	}
	
	private void SendAwardToWebServer() 
	{		
		// Reuses an open spinner, so a callback with several gifts shows a single dialog.
		if(pdWaiting == null)
			pdWaiting = ProgressDialog.show(MainActivity.this, "", getString(R.string.please_wait), true, true);
		// the gift's coins as they are now; the next gift of the same callback sets the field again
		final long lCoin = rentevoOfferwallCoin;
		
		// Runs on the award thread. Posts {FacebookID, update_coin}, encrypted, to the coin change
		// URL. On ResultCode 0 the server's after_coin becomes the new coin string, and the
		// outcome code goes to mCSEHandler.
		mCCHandler.post(new Runnable() 
		{
			public void run() 
			{
				try
				{					
					JSONObject js = new JSONObject();					
					js.put("FacebookID", 	UserData.lFbID);
					js.put("update_coin", 	lCoin);
								
					String szJsonData = js.toString();	
					
					String szTemp = Utils.webEncrypt(szJsonData);
						
					EzHttpRequest Ezhr = new EzHttpRequest();
						
					String szResult = Ezhr.getWebResponse(Define.CHANGE_COIN_URL, "", "", "etzJsonData="+szTemp);	
				
					if(szResult == null)
					{
						mCSEHandler.sendEmptyMessage(CS_ETYPE_ERROR);
						return;
					}
					
					szResult = Utils.decrypt(szResult, Define.ENCRYPT_DECRYPT_KEY);

					if(szResult == null || szResult.equals(""))
					{
						mCSEHandler.sendEmptyMessage(CS_ETYPE_ERROR);
						return;
					}
						
					JSONObject jsonObj = new JSONObject(szResult);
						
					if(jsonObj.getLong("ResultCode") == 0) // ResultCode: 0 Success
					{						
						// The server's total replaces the local count instead of adding lCoin to
						// it, so the coins shown follow the server.
						UserData.szCoin = Long.toString(jsonObj.getLong("after_coin"));										
			   						        				
		    			mCSEHandler.sendEmptyMessage(CS_ETYPE_CHARGE_COIN);
					}
					else
					{
						mCSEHandler.sendEmptyMessage(CS_ETYPE_ERROR);
					}						
				} 
				catch (Exception e)
				{
					e.printStackTrace();
					mCSEHandler.sendEmptyMessage(CS_ETYPE_ERROR);
				}				
			}
		});
	}
	// ************************************************************************************************************************ //
	
	private Typeface mFace;
	
	/**
	 * Binds RListData rows to the rank list layout. The rank shown is the list position plus one,
	 * so the order of arSrc is the ranking order.
	 */
	class RankListAdapter extends BaseAdapter 
	{		
		private ArrayList<RListData> arSrc;
    	private Context mCtx = null;
		
        private int layout;
        private LayoutInflater inflater;
        
        public RankListAdapter(Context context, int layoutRes, ArrayList<RListData> items)         
        {
        	mCtx = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            arSrc = items;            
            layout = layoutRes;
        }

        public int getCount() 
        {
            // A null list counts as empty.
            return arSrc == null ? 0 : arSrc.size();
        }

        public RListData getItem(int position) 
        {
            // A position at or past the end returns null instead of throwing.
            return (getCount() > position) ? arSrc.get(position) : null;
        }

        public long getItemId(int position) 
        {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) 
        {
        	final RListData rData = arSrc.get(position);
        	final String szNick = rData.getszfbNickname();
        	        	
        	// Rows are recycled, so every view below is set again on each call, including the blue
        	// or white style.
        	if (convertView == null) 
        	{
        		convertView = inflater.inflate(layout, parent, false);
        	}
        	
        	TextView txtRankNum = (TextView) convertView.findViewById(R.id.listRankNum); 
        	txtRankNum.setTypeface(mFace);
        	
        	txtRankNum.setText(""+(position+1));        	
        	
        	final WebView thumbProfile = (WebView)convertView.findViewById(R.id.thumbProfile);
        	if(thumbProfile != null)
        	{												
        		// The profile picture is shown in a transparent, non-clickable WebView; a cached
        		// copy is used before the network.
        		thumbProfile.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        		thumbProfile.setWebViewClient(new WebViewClient());
        		thumbProfile.setClickable(false);
        		thumbProfile.setHorizontalScrollBarEnabled(false);
        		thumbProfile.setVerticalScrollBarEnabled(false);
        		thumbProfile.setSelected(false);
        		thumbProfile.setBackgroundColor(Color.argb(0, 0, 0, 0));		
        		thumbProfile.loadUrl(rData.getszImageURL());        	
        	}        	
        	
        	ImageView imgArrow = (ImageView)convertView.findViewById(R.id.imgArrow);
        	ImageView imgDevide = (ImageView)convertView.findViewById(R.id.imgDevide);
        	// The player's own row, matched by Facebook id, is drawn blue.
        	if(rData.getlfbID().equals(UserData.lFbID))
        	{
        		convertView.setBackgroundResource(R.drawable.rank_blue);
        		
        		imgArrow.setImageResource(R.drawable.rank_blue_arrow);        		
        		imgDevide.setImageResource(R.drawable.rank_blue_devide);
        	}
        	else
        	{
        		convertView.setBackgroundResource(R.drawable.rank_white);
        		
        		imgArrow.setImageResource(R.drawable.rank_white_arrow);
        		imgDevide.setImageResource(R.drawable.rank_white_devide);        		
        	}
        	
        	// 랭킹리스트 ID 대신 최고 스코어 보여줌.
        	TextView txtview = (TextView) convertView.findViewById(R.id.rankUser);
        	Long ListScore = rData.getlMaxScore();
        	// A zero score for this week shows a notice instead of "0 PT".
        	if(ListScore == 0)	txtview.setText(szNick + "\n" + "No score this week!!");
        	else 				txtview.setText(szNick + "\n" + Utils.EZNumberFormat(ListScore) + " PT");
			
			convertView.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{					
					// The player's own row opens a title dialog. Another player's row opens a
					// comparison dialog with that player's five weekly scores, this week first.
					if(rData.getlfbID().equals(UserData.lFbID)) // 자기 자신
					{
						final CommonDialog dlg = new CommonDialog(mCtx);
						dlg.setRankingTitle(UserData.szFbNick);
						dlg.setOnBackButton(new OnClickListener() 
						{
							@Override
							public void onClick(View v)
							{
								dlg.dismiss();
							}
						});
						
						dlg.show();
					}
					else
					{
						final CommonDialog dlg = new CommonDialog(mCtx);
						RecordData rdata = new RecordData();
						
						rdata.Week1 = rData.getlMaxScore();
						rdata.Week2 = rData.getlMaxScore1W();
						rdata.Week3 = rData.getlMaxScore2W();
						rdata.Week4 = rData.getlMaxScore3W();
						rdata.Week5 = rData.getlMaxScore4W();
						
						dlg.setRankingVSTitle(UserData.szFbNick, rData.getszfbNickname(), rdata);
						dlg.setOnBackButton(new OnClickListener() 
						{							
							@Override
							public void onClick(View v)
							{
								dlg.dismiss();
							}
						});
						
						dlg.show();
					}					
				}
			});
						
            return convertView;
        }    
	}
}
