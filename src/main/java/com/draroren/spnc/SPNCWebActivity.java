/*
 * Shows a full-screen WebView that loads a remote community page and lets that page call back into
 * the activity. onCreate first builds and loads the WebView through initWebView, then stacks it
 * above a progress spinner and a loading label in a centered vertical layout. The activity itself
 * is the "JavaScriptBridge" object, so the page can close the screen, read the device and service
 * values, or open a store listing through goAppStore. Links outside the base URL go to other apps,
 * and the back key is handed to the page instead of closing the activity.
 */
package com.draroren.spnc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.draroren.fruits.kocca.free.R;
import com.flurry.android.FlurryAgent;

public class SPNCWebActivity extends Activity
{
    private LinearLayout mRoot;
    private ProgressBar mProgressBar;
    
    private WebView mWebView;
    
    /**
     * Read from a system property with a built-in default; it is both the prefix of the start URL
     * and the test that decides which links stay inside the view.
     */
    private final String SPNC_URL = System.getProperty("fruits.spnc.url", "http://203.0.113.46/");
    private final String CAFENO = "2";
    private final String SERVICE_CODE = "102223";
    private final String CONTRY_CODE = "KO";
    private final String US_CAFENO = "1";
    private final String US_CONTRY_CODE = "US";
	private final String WEBLOADMSG = "Loading...";
    
    @Override
    protected void onStart() {
    	super.onStart();
    	// Paired with onEndSession in onStop, so a session covers the time the activity is
    	// visible.
    	FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }
    @Override
    protected void onStop() {
    	super.onStop();
    	FlurryAgent.onEndSession(this);
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Must run before mRoot.addView(mWebView) below, which would otherwise be handed a null
        // view.
        initWebView();

        // Weight 0 on both parameter sets, so each child keeps its own measured size.
        LinearLayout.LayoutParams rootPrm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 0);
        LinearLayout.LayoutParams progPrm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);

        mRoot = new LinearLayout(this);
        
        mProgressBar = new ProgressBar(this);
        // Stays hidden until onProgressChanged reports progress below 100.
        mProgressBar.setVisibility(View.INVISIBLE);
        mProgressBar.setLayoutParams(progPrm);
        mProgressBar.setBackgroundColor(Color.TRANSPARENT);
        
        TextView testView = new TextView(this);
        testView.setText(WEBLOADMSG);
        testView.setTextColor(Color.WHITE);
        testView.setTextSize(20);
        testView.setLayoutParams(progPrm);
        
        mRoot.setLayoutParams(rootPrm);
        mRoot.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        
        mRoot.addView(mWebView);
        mRoot.addView(mProgressBar);
        mRoot.addView(testView);
        
        setContentView(mRoot);
    }

    
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView()
    {
    	// The null check keeps a repeated call from building a second view and loading the page
    	// again.
    	if(mWebView == null)
    	{
    		mWebView = new WebView(this);
    		WebSettings setting = mWebView.getSettings();
    		setting.setJavaScriptEnabled(true);
    		setting.setJavaScriptCanOpenWindowsAutomatically(true);
    		setting.setLightTouchEnabled(true);
    		setting.setPluginsEnabled(true);
    		setting.setRenderPriority(RenderPriority.HIGH);
    		setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
    		setting.setDefaultZoom(ZoomDensity.FAR);
    		
    		// Scripts in the page reach this activity's public methods as window.JavaScriptBridge.
    		mWebView.addJavascriptInterface(this, "JavaScriptBridge");

		    	mWebView.setWebChromeClient(new WebChromeClient()
		    	{
			    	@Override
			    	public void onProgressChanged(WebView view, int newProgress)
			    	{
			    		if(mProgressBar != null)
			    			mProgressBar.setProgress(newProgress);
			    		
					    // For example, progress 40 shows the spinner and 100 hides it again.
					    if (newProgress >= 100)
					    	mProgressBar.setVisibility(View.INVISIBLE);
					    else
					    	mProgressBar.setVisibility(View.VISIBLE);
			    	}
		    	});
		    	
		    	mWebView.setWebViewClient(new WebViewClient()
		    	{
		    		@Override
	                public boolean shouldOverrideUrlLoading(WebView view, String url)
		    		{
		    			// Only the community's own pages load here, where the bridge is; others open outside.
		    			if(!url.startsWith(SPNC_URL))
		    			{
		    				// A URL that does not start with SPNC_URL goes to whatever app handles
		    				// ACTION_VIEW, and returning true keeps the WebView from loading it.
		    				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		    				return true;
		    			}
		    			view.loadUrl(url);
		    			return false;
		    		}
		    		
					@Override
	                public void onReceivedError(WebView view, int errorCode, String desc, String failUrl)
	                {
						// Any load error closes the screen and shows a toast of the form
						// "[code]description".
						finish();
						Toast.makeText(SPNCWebActivity.this, "["+errorCode+"]" + desc, Toast.LENGTH_SHORT).show();
	                }
		    	});
		    	
		    	mWebView.setVerticalScrollBarEnabled(false);
		    	mWebView.setHorizontalScrollBarEnabled(false);
		    	mWebView.setNetworkAvailable(true);
		    	
				// When the Localization string resource is "KO", cafe number 2 and country KO are
				// sent; any other value sends 1 and US. The device ID and service code are sent in
				// both cases.
				if(getString(R.string.Localization).equals("KO"))
					mWebView.loadUrl(SPNC_URL + "?deviceid=" + this.getDeviceID() + "&cafeno=" + CAFENO + "&service_code=" + SERVICE_CODE + "&contry_code=" + CONTRY_CODE);
				else
					mWebView.loadUrl(SPNC_URL + "?deviceid=" + this.getDeviceID() + "&cafeno=" + US_CAFENO + "&service_code=" + SERVICE_CODE + "&contry_code=" + US_CONTRY_CODE);
				
				mWebView.setOnKeyListener(new OnKeyListener()
				{
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event)
					{
						if(keyCode == KeyEvent.KEYCODE_BACK)
						{
							// The back key is consumed here, so what back does is decided by the
							// page's callFromApp function. The event action is not checked, so
							// both the press and the release reach the page.
							mWebView.loadUrl("javascript:callFromApp('back')");
							return true;
						}
						
						return false;
					}
				});
    	}
    }
    
	/**
	 * Both callFinishApp and callApp only close the activity.
	 */
	public void callFinishApp()
	{
		finish();
	}
	
	public void callApp()
	{
		finish();
	}

	
	/****
	 * Methods reachable from the page through the JavaScript bridge
	 *****/
	 public String getDeviceID()
	 {
		    // The same device ID is also placed in the start URL by initWebView.
		    TelephonyManager telePhoneManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		    return telePhoneManager.getDeviceId();
	 }
	 public String getServiceCode()
	 {
		return SERVICE_CODE;
	 }
	 
	 public String getCafeNo()
	 {
		 return CAFENO;
	 }
	 
	/**
	 * AppStore selects one of three launch paths, and any value other than "LGTEL" or "OLLEH"
	 * takes the last one.
	 */
	public void goAppStore(String szAppletID, String AppStore)
	{
	    Intent intLoadApplet = new Intent();
	
		if("LGTEL".equals(AppStore))
	    {
			intLoadApplet.setClassName("android.lgt.appstore", "android.lgt.appstore.Store"); 
		    intLoadApplet.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		  	// The product ID goes in a "payload" extra as "PID=<id>".
		  	intLoadApplet.putExtra("payload", "PID="+szAppletID); 
	
	         startActivity(intLoadApplet);
	    }
	    else if("OLLEH".equals(AppStore))
	    {
	    	intLoadApplet.setType("vnd.olleh.app.store/vnd.contents.introduce");
	    	intLoadApplet.putExtra("contents_id", szAppletID);
	        // This branch starts a service rather than an activity.
	        startService(intLoadApplet);           
	    }
	    else
	    {
	        intLoadApplet.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	
	    	intLoadApplet.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040"); 
			// For example, ID 123 gives "PRODUCT_VIEW/123/0", which is sent as bytes.
			String strURI = "PRODUCT_VIEW/" + szAppletID + "/0";
	
			intLoadApplet.setAction("COLLAB_ACTION");
			intLoadApplet.putExtra("com.skt.skaf.COL.URI", strURI.getBytes());
			intLoadApplet.putExtra("com.skt.COL.REQUESTER", "A000Z00040");
	        startActivity(intLoadApplet);
	    }
	    
	}
    
}
