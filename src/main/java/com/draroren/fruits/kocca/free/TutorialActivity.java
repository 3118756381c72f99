/*
 * Runs a tap-through tutorial, then offers a gift-coin popup, then hands the user to MainActivity.
 * Each touch advances mTICnt through three background images and then a third-stage step. That
 * step shows GiftCoinPopup and asks the server on a HandlerThread whether gift coins are waiting.
 * The worker reports through mITAEHandler on the UI thread with ETYPE_* codes. The handler then
 * shows the popup, hides its claim image, or leaves on error. The profile bundle read in onCreate
 * is restored into GvProfileData and passed back to MainActivity on every exit path.
 */
package com.draroren.fruits.kocca.free;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.draroren.fruits.common.Define;
import com.draroren.fruits.data.UserData;
import com.draroren.fruits.util.EzHttpRequest;
import com.draroren.fruits.util.GiftCoinPopup;
import com.draroren.fruits.util.Utils;
import com.flurry.android.FlurryAgent;
import com.rentevo.lib.profile.GvProfileData;

import org.json.JSONObject;

public class TutorialActivity extends Activity {
    
	/**
	 * Distinct msg.what codes the worker thread sends to mITAEHandler; ERROR leaves the tutorial,
	 * IS_GIFT_COIN follows the select query and GET_GIFT_COIN follows a successful claim.
	 */
	private static final int ETYPE_ERROR = 1000;
    private static final int ETYPE_IS_GIFT_COIN = 1001;
    private static final int ETYPE_GET_GIFT_COIN = 1002;
    
    /**
     * Count of tutorial taps so far: 0 shows tt_main, 1 tt_item, 2 tt_game, 3 means the gift popup
     * stage has started, and any tap after that leaves.
     */
    private int mTICnt = 0;
    
    private ImageView mBgImage = null;
    private ImageButton mButonImage = null;    
    FrameLayout mMainLayout = null;
    private ProgressDialog pdWaiting = null;
    
    /**
     * Bound to the HandlerThread's looper in onCreate, so runnables posted here do their HTTP work
     * off the UI thread.
     */
    private Handler mITAHandler = null;
    /**
     * Built with the no-argument Handler constructor inside onCreate, so it runs on the main
     * looper and may touch views and dialogs.
     */
    private Handler mITAEHandler = null;
    /**
     * Created lazily on the third tap and reused if it already exists.
     */
    private GiftCoinPopup mdlgGiftCoin = null;
    
    @Override
    protected void onStart() {
        // Analytics session opened here and closed in onStop, so each visible period forms one
        // session.
        super.onStart();
        // Start tracking
        FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stop tracking
        FlurryAgent.onEndSession(this);
    }    
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Restarting the count puts the tutorial back on its first image, matching the tt_main
        // background set below.
        mTICnt = 0;
        
        // super layout
        mMainLayout = new FrameLayout(this);
        FrameLayout.LayoutParams lpPrologo = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);

        mMainLayout.setLayoutParams(lpPrologo);
        // First tutorial image; onTouchEvent swaps this background as mTICnt grows.
        mMainLayout.setBackgroundResource(R.drawable.tt_main);
        
        // popup background image
        mBgImage = new ImageView(this);
        FrameLayout.LayoutParams lpBgImage = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);

        mBgImage.setLayoutParams(lpBgImage);
        mBgImage.setImageResource(R.drawable.popup_bg_00);
        mBgImage.setVisibility(View.GONE);
        mMainLayout.addView(mBgImage);        
        
        // The frame layout fills the screen, so any tap on it reaches onTouchEvent.
        setContentView(mMainLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        
        // One worker thread per activity instance; onDestroy quits its looper so the thread ends.
        HandlerThread giftThread = new HandlerThread("TutorialActivity");
        giftThread.start();
        mITAHandler = new Handler(giftThread.getLooper());
        mITAEHandler = new Handler() {            
            @Override
            public void handleMessage(Message msg) {
                // Every reply follows a request whose poster showed pdWaiting first, so the wait
                // dialog is closed before the message is acted on.
                pdWaiting.dismiss();
                pdWaiting = null;                
                
                if (msg.what == ETYPE_IS_GIFT_COIN) {  
                	// lGiftCoin comes from the selectGiftCoin reply; zero means nothing to claim,
                	// so the claim image is hidden and the popup only offers moving on.
                	if (UserData.lGiftCoin == 0) {
                		mdlgGiftCoin.setVisibilityimgvReceiveGift(View.INVISIBLE);
                	} else {
                		mdlgGiftCoin.setVisibilityimgvReceiveGift(View.VISIBLE);
                		mdlgGiftCoin.setOnImgvReceiveGift(new View.OnClickListener() {
                            public void onClick(View v) {                                                  				    	                                       		
                        		// Claiming shows a cancelable wait dialog and posts the
                        		// getGiftCoin request to the worker thread.
                        		pdWaiting = ProgressDialog.show(TutorialActivity.this, "", getString(R.string.please_wait), true, true);
                        		mITAHandler.post(new Runnable() {
                                    public void run() {
                                    	try {
                                			JSONObject js = new JSONObject();
                                			// The request body is JSON holding FacebookID, passed
                                			// through Utils.webEncrypt and sent as the etzJsonData
                                			// form field beside cmdOperator.
                                			js.put("FacebookID", UserData.lFbID);                                                
                                			String szJsonData = js.toString();
                                            String szTemp = Utils.webEncrypt(szJsonData);

                                            EzHttpRequest Ezhr = new EzHttpRequest();
                                            String szResult = Ezhr.getWebResponse(Define.GIFT_COIN_URL
                                                    , "", "", "cmdOperator=getGiftCoin&etzJsonData=" + szTemp);
                                
                                            // A null response counts as a failure, which routes to
                                            // ETYPE_ERROR and so to MainActivity.
                                            if (szResult == null) {
                                                mITAEHandler.sendEmptyMessage(ETYPE_ERROR);                                                
                                            } else {
                                            	// The reply is decrypted with the shared key; a null
                                            	// or empty result is treated like a failed request.
                                            	szResult = Utils.decrypt(szResult, Define.ENCRYPT_DECRYPT_KEY);
                                            	if (szResult != null && !szResult.equals("")) {
                                                    JSONObject jsonObj = new JSONObject(szResult);
                                                    // ResultCode 0 means the claim worked: after_coin
                                                    // becomes the stored coin total, and lGiftCoin is
                                                    // zeroed so the gift is not offered again.
                                                    if(jsonObj.getLong("ResultCode") == 0) {
                                                    	UserData.szCoin = Long.toString(jsonObj.getLong("after_coin"));
                                                    	UserData.lGiftCoin = 0L;
                                                    	mITAEHandler.sendEmptyMessage(ETYPE_GET_GIFT_COIN);
                                                    } else {
                                                    	mITAEHandler.sendEmptyMessage(ETYPE_ERROR);
                                                    }
                                                } else {
                                                	mITAEHandler.sendEmptyMessage(ETYPE_ERROR);
                                                }
                                            }                                          
                                    	} catch (Exception e) {
                                            e.printStackTrace();
                                            mITAEHandler.sendEmptyMessage(ETYPE_ERROR);
                                        }
                                    }
                              	});
                            }                       	
                        });                		
                	}
                	
                	// The popup's setOnLL listener closes the popup and opens MainActivity with
                	// the current profile bundle, whether or not coins were claimed.
                	mdlgGiftCoin.setOnLL(new View.OnClickListener() {                        
                        public void onClick(View v) {
                        	mdlgGiftCoin.dismiss();
                    		Intent intent = new Intent(TutorialActivity.this, MainActivity.class);
                    		intent.putExtra("profileBundle", GvProfileData
                                    .getProfileBundle());
                    		startActivity(intent);
                            finish();                			
                		}                		
                    });
                	mdlgGiftCoin.show();                	                	
                } else if (msg.what == ETYPE_GET_GIFT_COIN) {
                	// After a successful claim only the claim image is hidden; the popup stays
                	// open until the user moves on.
                	if (mdlgGiftCoin != null)
                		mdlgGiftCoin.setVisibilityimgvReceiveGift(View.INVISIBLE);
                } else if (msg.what == ETYPE_ERROR) {                    
                	// On any failure the popup is skipped and the user goes straight to the main
                	// screen.
                	Intent intent = new Intent(TutorialActivity.this, MainActivity.class);
            		intent.putExtra("profileBundle", GvProfileData
                            .getProfileBundle());
            		startActivity(intent);
                    finish();                    
                }
            }
        };
        
        
        // Set the loaded profile from the bundle
        Bundle bundle = getIntent().getBundleExtra("profileBundle");
        // Restores the profile passed in by the caller; every exit puts
        // GvProfileData.getProfileBundle() back into the intent for MainActivity.
        GvProfileData.setProfileWithBundle(bundle);
        
    }
    
    @Override
    protected void onDestroy() {
        
        // Drops queued runnables and quits the worker looper so the thread stops; nulling the
        // field keeps this block from running twice.
        if (mITAHandler != null) {
            mITAHandler.removeCallbacksAndMessages(null);
            mITAHandler.getLooper().quit();
            mITAHandler = null;
        }
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
        // Back opens MainActivity instead of returning to the previous screen, and returning true
        // consumes the key.
        case KeyEvent.KEYCODE_BACK:
        	Intent intent = new Intent(TutorialActivity.this, MainActivity.class);
    		intent.putExtra("profileBundle", GvProfileData
                    .getProfileBundle());
    		startActivity(intent);
            finish();
            break;
        default:
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event){
        int nAction = event.getAction();
        int nX = (int)event.getX();
        int nY = (int)event.getY();
        
        switch (nAction) {
            case MotionEvent.ACTION_DOWN:
            {
            	// Raw pixel box in the view's coordinates with exclusive bounds: a tap at (450,
            	// 50) skips to MainActivity, while (480, 50) or (450, 0) counts as an ordinary
            	// tutorial tap.
            	if (400 < nX && nX < 480 && nY > 0 && nY < 100) {
            		Intent intent = new Intent(TutorialActivity.this, MainActivity.class);
            		intent.putExtra("profileBundle", GvProfileData
                            .getProfileBundle());
            		startActivity(intent);
                    finish();
            	} else {
	            	// Each ordinary tap moves exactly one step forward; the tt_item and tt_game
	            	// images are shown on the first and second taps.
	            	if (mTICnt == 0) {
	            		mTICnt++;
	            		mMainLayout.setBackgroundResource(R.drawable.tt_item);
	            	} else if (mTICnt == 1) {
	            		mTICnt++;
	            		mMainLayout.setBackgroundResource(R.drawable.tt_game);
	            	} else if (mTICnt == 2) {
	            		// The third tap sets mTICnt to 3 before the request is sent, so a later
	            		// tap takes the exit branch below.
	            		mTICnt++;
	            		if (mdlgGiftCoin == null) {
	            			mdlgGiftCoin = new GiftCoinPopup(this);
	                	}
	            		// The popup's back button also leaves to MainActivity, carrying the
	            		// profile bundle.
	            		mdlgGiftCoin.setOnBtnBack(new View.OnClickListener() {
	                       public void onClick(View v) {
	                    	   Intent intent = new Intent(TutorialActivity.this, MainActivity.class);
	                   	       		intent.putExtra("profileBundle", GvProfileData
	                                       .getProfileBundle());
	                   	       		startActivity(intent);
	                   	       		finish();	
	                       }                		
	                    });                		
	            		// toString is called on UserData.lFbID, so it must be non-null at this
	            		// point or the tap throws.
	            		mdlgGiftCoin.setFBID("ID: "+ UserData.lFbID.toString());                    		
	                    		
                		// The wait dialog stays up until mITAEHandler receives any of the three
                		// reply codes.
                		pdWaiting = ProgressDialog.show(this, "", getString(R.string.please_wait), true, true);
                		mITAHandler.post(new Runnable() {
                            public void run() {
                            	try {
                        			JSONObject js = new JSONObject();
                        			js.put("FacebookID", UserData.lFbID);                                                
                        			String szJsonData = js.toString();
                                    String szTemp = Utils.webEncrypt(szJsonData);
        
                                    EzHttpRequest Ezhr = new EzHttpRequest();
                                    // selectGiftCoin only asks how many gift coins are waiting;
                                    // the request format matches the getGiftCoin claim.
                                    String szResult = Ezhr.getWebResponse(Define.GIFT_COIN_URL
                                            , "", "", "cmdOperator=selectGiftCoin&etzJsonData=" + szTemp);
                        
                                    if (szResult == null) {
                                        mITAEHandler.sendEmptyMessage(ETYPE_ERROR);                                                
                                    } else {
                                    	szResult = Utils.decrypt(szResult, Define.ENCRYPT_DECRYPT_KEY);
                                    	if (szResult != null && !szResult.equals("")) {
                                            JSONObject jsonObj = new JSONObject(szResult);
                                            if(jsonObj.getLong("ResultCode") == 0) {
                                            	// GiftCoin is read as an int and widened to long;
                                            	// ETYPE_IS_GIFT_COIN then opens the popup with or
                                            	// without the claim image.
                                            	UserData.lGiftCoin = (long)jsonObj.getInt("GiftCoin");
                                            	mITAEHandler.sendEmptyMessage(ETYPE_IS_GIFT_COIN);
                                            } else {
                                            	mITAEHandler.sendEmptyMessage(ETYPE_ERROR);
                                            }
                                        } else {
                                        	mITAEHandler.sendEmptyMessage(ETYPE_ERROR);
                                        }
                                    }
                                  
                            	} catch (Exception e) {
                                    e.printStackTrace();
                                    mITAEHandler.sendEmptyMessage(ETYPE_ERROR);
                                }
                            }
                        });
	            	} else {
	            		// Reached once mTICnt is 3 or more, so any tap after the popup stage
	            		// leaves the tutorial.
	            		Intent intent = new Intent(TutorialActivity.this, MainActivity.class);
	                   	intent.putExtra("profileBundle", GvProfileData
	                                       .getProfileBundle());
	                   	startActivity(intent);
	                   	finish();
	            	}
            	}
            	break;
            }
        }
        // Every touch event, whether handled above or not, returns the superclass result.
        return super.onTouchEvent(event);
    }
    
}
