/*
 * Activity that runs one in-app purchase between the app that started it, a billing server spoken
 * to with JSON over HTTP, and the Android billing service. onCreate reads the caller's extras into
 * an EzOrderInfo and asks the server for the store product key. It then starts the billing service
 * and requests a purchase of that key. Replies arrive on the inner observer: confirmed billing
 * support triggers an order request, and a purchase response triggers bill certification and then
 * ends the activity. Every call to finish() first packs m_result, the order number and the
 * item-info values into the result intent and releases the billing database and service.
 */
package com.draroren.fruits.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.android.dungeons.BillingService;
import com.android.dungeons.Consts;
import com.android.dungeons.PurchaseDatabase;
import com.android.dungeons.PurchaseObserver;
import com.android.dungeons.ResponseHandler;
import com.draroren.fruits.util.EzHttpRequest;

import org.json.JSONException;
import org.json.JSONStringer;

public class EzAndroidPurchase extends Activity implements IInAppPurchase {
	private static final String TAG = "[EzAndroidPurchase.java]";
	/**
	 * Dialog id shown when the product info request leaves the product key at "0".
	 */
	private final int nDlgAlertErrorMessage = 101;
	
	
	// 결제 진행에 필요한 데이터 모음 클래스
	private EzOrderInfo m_orderInfo = null;
		
	// 서버 통신 클래스
	private EzHttpRequest m_httpRequest = null;
	
	// Request Url
	private String m_requestUrl = "";
	
	// Step 통신 결과 상태
	private int m_result = BillDefine.kPURCHASE_FAILED;
	/**
	 * Set by any of the three server requests when the reply's result is the error value; parsed
	 * as an int from the error message field.
	 */
	private int m_serverErrorCode = 0;
	public int m_internalErrorCode = 0;
	public String m_customLog = "";
	
	// vm:1, web:2, web_solution:3
	private int m_callerType=0;
	
	/**
	 * Dialog ids for the billing service checks: 1 when the support check fails, 2 when billing is
	 * reported unsupported or the purchase request is refused.
	 */
	private static final int DIALOG_CANNOT_CONNECT_ID = 1;
    private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
	
	private String m_strAID = "";
	private String m_strChargeCode = "";
	private boolean bGetItemInfo = false;
	private int m_ItemInfoResult = 0;
	private int m_ItemErrorCode = 0;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_orderInfo = new EzOrderInfo();
		m_httpRequest = new EzHttpRequest();
		
		// 상품 코드 및 유저 번호 받아올것
		Intent m_intent = this.getIntent();
		Bundle m_bundle = m_intent.getExtras();
		// Fills the order from the caller's extras; the server requests later send these values.
		m_orderInfo.value_ServiceNo = m_bundle.getLong(BillDefine.SERVICE_NO);
		m_orderInfo.value_CS_ExternalId = m_bundle.getString(BillDefine.EXTERNAL_ID);
		// The field is a String that starts empty, so += appends the long as decimal text, e.g.
		// 1234 becomes "1234".
		m_orderInfo.value_CS_UserNo += m_bundle.getLong(BillDefine.USER_NO);
		m_orderInfo.value_tempData = m_bundle.getString(BillDefine.TEMP_DATA);
		m_callerType = m_bundle.getInt(BillDefine.CALLER_TYPE);		
		
		m_strAID = m_bundle.getString(BillDefine.APPLICATION_ID);
		m_strChargeCode = m_bundle.getString(BillDefine.CHARGE_CODE);
		bGetItemInfo = m_bundle.getBoolean(BillDefine.IS_ITEM_INFO);
		
		
		// Maps the caller's int type to the string sent as etzCallerType; any other value leaves
		// it as "".
		if(m_callerType == BillDefine.kSMART_POST_CALL_PARAM_VM)
		{
			m_orderInfo.value_etzCallerType = EzOrderInfo.CALLER_TYPE_VM;
		}
		else if(m_callerType == BillDefine.kSMART_POST_CALL_PARAM_WEB)
		{
			m_orderInfo.value_etzCallerType = EzOrderInfo.CALLER_TYPE_WEB;
		}
		else if(m_callerType == BillDefine.kSMART_POST_CALL_PARAM_WEB_SOLUTION)
		{
			m_orderInfo.value_etzCallerType = EzOrderInfo.CALLER_TYPE_WEB_SOLUTION;
		}
		
		// 디버깅 관련 설정
		setDebug();
		
		// 서버로부터 상품 정보 요청
		this.requestProductInfo();
		// "0" is only stored when the server reply has neither the success nor the error result;
		// then the error dialog shows and no purchase starts.
		if(m_orderInfo.value_SC_ProductKey.equals("0")) 
		{
			m_customLog = "상품 정보 요청 실패";
			showDialog(nDlgAlertErrorMessage);
		}
		else 
		{
			// Must run before EzPurchase, which uses the billing service created here.
			initializeLibrary();
			EzPurchase();
		}

	}
	
	
	/**
	 * Reads the server URL from the system property fruits.billing.url, falling back to the
	 * default, and marks requests as non-tester; onCreate calls it before any request because
	 * every request posts to m_requestUrl.
	 */
	public void setDebug() 
	{
		/*[Web URL]*/
		m_requestUrl = System.getProperty("fruits.billing.url", "http://billing.example/bill.etz");
		
		m_orderInfo.value_CS_Tester = EzOrderInfo.TESTER_NO;
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	
    @Override
    protected void onStart() {
       // Runs after onCreate, so this registers the observer built in initializeLibrary; onStop
       // removes it again.
       super.onStart();
       // Attach our purchase observer to the ResponseHandler.
       ResponseHandler.register(mDungeonsPurchaseObserver);
    }

    @Override
    protected void onStop() {
       super.onStop();
       // Detach our observer from the ResponseHandler.
       ResponseHandler.unregister(mDungeonsPurchaseObserver);
    }
    
    @Override
    public void finish() {
    	// finishPurchase runs first so the result intent is set before the activity closes.
    	finishPurchase();
    	super.finish();
    }
    
    public void Destroy()
    {
    	super.onDestroy();
    }
	
	@Override
	public void finishPurchase()
	{
		Intent sendIntent = new Intent();
		Bundle sendBundle = new Bundle();
		// Stays kPURCHASE_FAILED unless the purchase response is RESULT_OK, so leaving early
		// reports failure.
		sendBundle.putInt(BillDefine.ORDER_RESULT, m_result);
		sendBundle.putLong(BillDefine.ORDER_NUMBER, m_orderInfo.value_OrderNo);
		
		sendBundle.putInt(BillDefine.CALLER_TYPE, m_callerType);			// 결제를 요청한 타입 정보 추가
		sendBundle.putBoolean(BillDefine.IS_ITEM_INFO, bGetItemInfo);
		sendBundle.putInt(BillDefine.ITEM_INFO_RESULT, m_ItemInfoResult);
		sendBundle.putInt(BillDefine.ITEM_ERROR_CODE, m_ItemErrorCode);

		// Only web and web_solution callers get the return URL that certification stored.
		if(m_callerType==BillDefine.kSMART_POST_CALL_PARAM_WEB || m_callerType==BillDefine.kSMART_POST_CALL_PARAM_WEB_SOLUTION)
		{
			sendBundle.putString(BillDefine.RETURN_URL, m_orderInfo.value_SC_ReturnUrl);	// 구매 후 성공하였거나, 실패하였음을 알릴 RETURN URL
		}
		sendIntent.putExtras(sendBundle);
		
		setResult(RESULT_OK, sendIntent);

        // Releases what initializeLibrary opened.
        mPurchaseDatabase.close();
        mBillingService.unbind();
	}

	@Override
	public void initializeLibrary() {
        // Builds the observer, the billing service bound to this activity and the local purchase
        // database, then registers the observer.
        mHandler = new Handler();
        mDungeonsPurchaseObserver = new DungeonsPurchaseObserver(mHandler);
        mBillingService = new BillingService();
        mBillingService.setContext(this);
        
        mPurchaseDatabase = new PurchaseDatabase(this);
        
        ResponseHandler.register(mDungeonsPurchaseObserver);
        // The support answer also comes back through onBillingSupported, which starts the order
        // request.
        if (!mBillingService.checkBillingSupported()) {
            showDialog(DIALOG_CANNOT_CONNECT_ID);
        }
	}  

	public void EzPurchase() 
	{
        Log.e(TAG, "[EzPurchase()][m_orderInfo.value_SC_ProductKey:" + m_orderInfo.value_SC_ProductKey + "]");
        
        // Sends the server's product key with mPayloadContents as developer payload; a false
        // return shows the not-supported dialog.
        if (!mBillingService.requestPurchase(m_orderInfo.value_SC_ProductKey, mPayloadContents)) {
            showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
        }
	}


	@Override
	public void purchase() {
	}
	
	@Override
	public void requestProductInfo() 
	{
		// Body has the fixed protocol, request type reqProductInfo, caller type, service number,
		// external id and tester flag; a JSONException is only logged and the request is still
		// sent.
		JSONStringer js = new JSONStringer();
		try{
			js.object();
			js.key(EzOrderInfo.KEY_WEB_PROTOCOL);
			js.value(EzOrderInfo.VALUE_WEB_PROTOCOL);
			js.key(EzOrderInfo.KEY_CS_REQUEST);
			js.value(EzOrderInfo.VALUE_CS_REQUEST_PRODUCT_INFO);
			js.key(EzOrderInfo.KEY_ETZ_CALLER_TYPE);
			js.value(m_orderInfo.value_etzCallerType);
			js.key(EzOrderInfo.KEY_SERVICE_NO);
			js.value(m_orderInfo.value_ServiceNo);
			js.key(EzOrderInfo.KEY_CS_EXTERNAL_ID);
			js.value(m_orderInfo.value_CS_ExternalId);
			js.key(EzOrderInfo.KEY_CS_TESTER);
			js.value(m_orderInfo.value_CS_Tester);
			js.endObject();
		}catch(JSONException e)
		{
			Log.e(TAG, "[requestProductInfo] Exception=" + e.toString());
		}
		
		String response = m_httpRequest.request(m_requestUrl, js.toString());
		// A null response leaves the product key and app id unchanged.
		if(response != null)
		{
			if(m_httpRequest.getStringValue(response, EzOrderInfo.KEY_SC_ETZ_RESULT).trim().equals(EzOrderInfo.VALUE_SC_ETZ_RESULT_SUCCESS))
			{
				m_orderInfo.value_SC_ProductKey = m_httpRequest.getStringValue(response, EzOrderInfo.KEY_SC_PRODUCT_KEY);
				m_orderInfo.value_SC_ProductAppId = m_httpRequest.getStringValue(response, EzOrderInfo.KEY_SC_PRODUCT_APP_ID);
			}
			else if(m_httpRequest.getStringValue(response, EzOrderInfo.KEY_SC_ETZ_RESULT).trim().equals(EzOrderInfo.VALUE_SC_ETZ_RESULT_ERROR))
			{
				// On an error reply the product key is not touched.
				m_serverErrorCode = Integer.parseInt(m_httpRequest.getStringValue(response, EzOrderInfo.KEY_SC_ETZ_ERROR_MESSAGE));
			}
			else
			{
				m_orderInfo.value_SC_ProductKey = "0";
			}
		}
	}

	@Override
	public void requestOrder() {
		// Same pattern as requestProductInfo, adding user number, id and name and asking for an
		// order.
		JSONStringer js = new JSONStringer();
		try{
			js.object();
			js.key(EzOrderInfo.KEY_WEB_PROTOCOL);
			js.value(EzOrderInfo.VALUE_WEB_PROTOCOL);
			js.key(EzOrderInfo.KEY_CS_REQUEST);
			js.value(EzOrderInfo.VALUE_CS_REQUEST_ORDER);
			js.key(EzOrderInfo.KEY_ETZ_CALLER_TYPE);
			js.value(m_orderInfo.value_etzCallerType);
			js.key(EzOrderInfo.KEY_SERVICE_NO);
			js.value(m_orderInfo.value_ServiceNo);
			js.key(EzOrderInfo.KEY_CS_EXTERNAL_ID);
			js.value(m_orderInfo.value_CS_ExternalId);		
			js.key(EzOrderInfo.KEY_CS_USER_NO);
			js.value(m_orderInfo.value_CS_UserNo);
			js.key(EzOrderInfo.KEY_CS_USER_ID);
			js.value(m_orderInfo.value_CS_UserId);
			js.key(EzOrderInfo.KEY_CS_USER_NAME);
			js.value(m_orderInfo.value_CS_UserName);
			js.key(EzOrderInfo.KEY_CS_TESTER);
			js.value(m_orderInfo.value_CS_Tester);
			js.endObject();
		}catch(JSONException e)
		{
			Log.e(TAG, "[requestTransactionKey] Exception=" + e.toString());
		}
		
		String response = m_httpRequest.request(m_requestUrl, js.toString());
		if(m_httpRequest.getStringValue(response, EzOrderInfo.KEY_SC_ETZ_RESULT).trim().equals(EzOrderInfo.VALUE_SC_ETZ_RESULT_SUCCESS))
		{
			// The order number is later sent with certification and returned by finishPurchase.
			m_orderInfo.value_OrderNo = m_httpRequest.getLongValue(response, EzOrderInfo.KEY_ORDER_NO);
		}
		else if(m_httpRequest.getStringValue(response, EzOrderInfo.KEY_SC_ETZ_RESULT).trim().equals(EzOrderInfo.VALUE_SC_ETZ_RESULT_ERROR))
		{
			m_serverErrorCode = Integer.parseInt(m_httpRequest.getStringValue(response, EzOrderInfo.KEY_SC_ETZ_ERROR_MESSAGE));
		}
		else
		{
			// Any other result clears the order number to 0.
			m_orderInfo.value_OrderNo = 0;
		}
	}

	@Override
	public void requestBillCertification() 
	{
		// Certification body carries the order number, receipt data, the caller's temp data and
		// the verify flag set by the purchase response.
		JSONStringer js = new JSONStringer();
		try{
			js.object();
			js.key(EzOrderInfo.KEY_WEB_PROTOCOL);
			js.value(EzOrderInfo.VALUE_WEB_PROTOCOL);
			js.key(EzOrderInfo.KEY_CS_REQUEST);
			js.value(EzOrderInfo.VALUE_CS_REQUEST_CERTIFICATE_BILL);
			js.key(EzOrderInfo.KEY_ETZ_CALLER_TYPE);
			js.value(m_orderInfo.value_etzCallerType);
			js.key(EzOrderInfo.KEY_CS_USER_NO);
			js.value(m_orderInfo.value_CS_UserNo);
			js.key(EzOrderInfo.KEY_SERVICE_NO);
			js.value(m_orderInfo.value_ServiceNo);
			js.key(EzOrderInfo.KEY_CS_EXTERNAL_ID);
			js.value(m_orderInfo.value_CS_ExternalId);
			js.key(EzOrderInfo.KEY_ORDER_NO);
			js.value(m_orderInfo.value_OrderNo);
			js.key(EzOrderInfo.KEY_CS_RECIEPT_DATA);
			js.value(m_orderInfo.value_CS_recieptData);
			js.key(EzOrderInfo.KEY_TEMP_DATA);
			js.value(m_orderInfo.value_tempData);
			js.key(EzOrderInfo.KEY_CS_REQUIRE_VERIFY_RECIEPT);
			js.value(m_orderInfo.value_CS_requireVerifyReciept);
			js.key(EzOrderInfo.KEY_CS_TESTER);
			js.value(m_orderInfo.value_CS_Tester);
			js.endObject();	
		}catch(JSONException e)
		{
			Log.e(TAG, "[requestPaymentCertification] Exception=" + e.toString());
		}
		
		String response = m_httpRequest.request(m_requestUrl, js.toString());
		// Success stores the order and award state, award and sequence numbers, and the return URL
		// that finishPurchase hands to web callers.
		if(m_httpRequest.getStringValue(response, EzOrderInfo.KEY_SC_ETZ_RESULT).trim().equals(EzOrderInfo.VALUE_SC_ETZ_RESULT_SUCCESS))
		{
			m_orderInfo.value_SC_OrderState = m_httpRequest.getLongValue(response, EzOrderInfo.KEY_SC_ORDER_STATE);
			m_orderInfo.value_SC_AwardNo = m_httpRequest.getLongValue(response, EzOrderInfo.KEY_SC_AWARD_NO);
			m_orderInfo.value_SC_SequenceNo = m_httpRequest.getLongValue(response, EzOrderInfo.KEY_SC_SEQUENCE_NO);
			m_orderInfo.value_SC_ReturnUrl = m_httpRequest.getStringValue(response, EzOrderInfo.KEY_SC_RETURN_URL);
			m_orderInfo.value_SC_AwardState = m_httpRequest.getLongValue(response, EzOrderInfo.KEY_SC_AWARD_STATE);
		}
		else if(m_httpRequest.getStringValue(response, EzOrderInfo.KEY_SC_ETZ_RESULT).trim().equals(EzOrderInfo.VALUE_SC_ETZ_RESULT_ERROR))
		{
			m_serverErrorCode = Integer.parseInt(m_httpRequest.getStringValue(response, EzOrderInfo.KEY_SC_ETZ_ERROR_MESSAGE));
		}
		else
		{
			// Any other result stores these fixed fallback values.
			m_orderInfo.value_SC_SequenceNo = 0;
			m_orderInfo.value_SC_OrderState = 2;
			m_orderInfo.value_SC_AwardState = 0;
		}
	}

    /**
     * Receives billing service callbacks while registered with ResponseHandler and drives the
     * server steps from them.
     */
    private class DungeonsPurchaseObserver extends PurchaseObserver {
        public DungeonsPurchaseObserver(Handler handler) {
            super(EzAndroidPurchase.this, handler);
        }

        @Override
        public void onBillingSupported(boolean supported) {
            Log.i(TAG, "supported: " + supported);
            if (supported) {
            	// The order is requested only once billing support is confirmed.
            	requestOrder();
            } else {
                showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
            }
        }
        
        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
                int quantity, long purchaseTime, String developerPayload) {
            Log.i(TAG, "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);
            
            if (purchaseState == Consts.PurchaseState.PURCHASED) {
            }
        }
        
        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
                Consts.ResponseCode responseCode) {
            Log.d(TAG, request.mProductId + ": " + responseCode);
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                Log.i(TAG, "purchase was successfully sent to server");
			    // Certification is sent with the verify-receipt flag "N".
			    m_orderInfo.value_CS_requireVerifyReciept = EzOrderInfo.REQUIRE_VERIFY_RECIEPT_NO;
                requestBillCertification();
                // Set before finish() so finishPurchase places the success value in the result.
                m_result = BillDefine.kPURCHASE_SUCESS;

            } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
                Log.i(TAG, "user canceled purchase");
                m_result = BillDefine.kPURCHASE_FAILED;
            } else {
                Log.i(TAG, "purchase failed");
                m_result = BillDefine.kPURCHASE_FAILED;
            }
            
            // Every response code ends the activity and returns the result to the caller.
            finish();
        }

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
                Consts.ResponseCode responseCode) {
            // Restore responses are only logged; no order state changes.
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                Log.d(TAG, "completed RestoreTransactions request");
            } else {
                Log.d(TAG, "RestoreTransactions error: " + responseCode);
            }
        }
    }
	
    // Billing
    private DungeonsPurchaseObserver mDungeonsPurchaseObserver;
    private BillingService mBillingService;
    private PurchaseDatabase mPurchaseDatabase;
    private Handler mHandler;

    /**
     * Passed as the developer payload in EzPurchase.
     */
    private String mPayloadContents = null;
    
}
