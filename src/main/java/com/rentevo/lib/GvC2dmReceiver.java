/*
 * Receives push broadcasts for subclasses to present. A registration reply with an ID and no error
 * is forwarded to GvActivity's handler through GvMessageManager, so the activity stores and
 * uploads it. An incoming push or local message is dropped unless the user accepted push.
 * Otherwise it is shown as a toast, and showNotification builds the intent that the subclass's
 * onNotification receives.
 */
package com.rentevo.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Toast;

import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.lib.manager.GvMessageManager;
import com.rentevo.lib.utils.GvUtils;

public abstract class  GvC2dmReceiver extends BroadcastReceiver{
	
	public static int notifyCount = 0;
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
	
 		GvUtils.log("+-------------------------------");
		GvUtils.log("|C2DM \tC2dmBroadcastReceiver intent :"+intent.getAction());
		GvUtils.log("|C2DM- \tclass :"+context.getPackageName());
		GvUtils.log("|C2DM \txxxstate :"+context.getApplicationInfo().flags);
		GvUtils.log("+-------------------------------");
		
		if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION"))
		{
			GvUtils.log("+-------------------------------");
			GvUtils.log("|C2DM \tcom.google.android.c2dm.intent.REGISTRATION ");
			GvUtils.log("+-------------------------------");
			
		   handleRegistration(context, intent);
		} 
		else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE") || intent.getAction().equals("com.rentevo.push.intent.LOCAL"))
		{
			// Need to pass this onto the derived class to show the user
			if (GvDataManager.shared().isUserAcceptC2dm(context)) {
				// Slot order is title, sender, msg, callback, and showNotification reads the slots
				// by index.
				final String [] _message = new String[4];
				_message[0] = intent.getExtras().getString("title");
				_message[1] = intent.getExtras().getString("sender");
				_message[2] = intent.getExtras().getString("msg");
				_message[3] = intent.getExtras().getString("callback");
				
				Toast toast = Toast.makeText(context, _message[0] + "\n" + _message[1] + "\n" + _message[2]+"\n", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
				toast.show();
				
				showNotification(context, _message);
			}
		}
	}

	private void handleRegistration(Context context, Intent intent) {
		
		 		GvUtils.log("+-------------------------------");
				GvUtils.log("|C2DM \thandleRegistration\t ");
				GvUtils.log("+-------------------------------");

		
		String registrationId = intent.getStringExtra("registration_id");
		GvUtils.log("|C2DM \tregistrationId\t "+registrationId);
		String error = intent.getStringExtra("error");
		String unregistered = intent.getStringExtra("unregistered");
		// Only a successful registration is reported; error and unregistration replies are
		// ignored.
		if (error == null && unregistered == null && registrationId != null) {
			
			GvMessageManager.shared().sendMessage(GvActivity.MSG_REPORT_C2DM_REGISTERD, registrationId, 0, 0);
			
		}
	}
	
	/**
	 * Subclasses decide how to show the message, using an intent that already carries title,
	 * sender and message extras.
	 */
	public abstract void onNotification(Context context, Intent targetIntent);
	
	private void showNotification(Context _context, final String [] _message)
	{
		CharSequence title = _message[0];
		CharSequence sender = _message[1];
		CharSequence message = _message[2];
		String _callback = _message[3];
		
		Intent _targetIntent;
		
		System.out.println("_callback = "+_callback);
		
		// A missing callback, or one shorter than five characters, opens the package's
		// DRMLicensing activity with no extra.
		if(_callback == null||_callback.length()<5)
		{
			 _targetIntent = new Intent(Intent.ACTION_MAIN);
			_targetIntent.setClassName(_context, _context.getPackageName() + ".DRMLicensing");
		}
		else
		{
			if(_callback.contains("gvnews"))
			{
				// For example, "gvnews=42" splits into "gvnews" and "42", which become an extra;
				// with "a=b=c" only "a" and "b" are used.
				String [] _gvParam = _callback.split("=");
					
						
						_targetIntent = new Intent(Intent.ACTION_MAIN);
						_targetIntent.setClassName(_context, _context.getPackageName() + ".DRMLicensing");
						
						if(_gvParam!=null&&_gvParam.length>1)
							_targetIntent.putExtra(_gvParam[0], _gvParam[1]);
						
					}
						else
						{
							
						    // Any other callback of five or more characters is treated as a URI
						    // and opened with ACTION_VIEW.
						    _targetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(_message[3]));	
							
							}
			
		}
		
		_targetIntent.putExtra("title", title);
		_targetIntent.putExtra("sender", sender);
		_targetIntent.putExtra("message", message);
		
		onNotification(_context, _targetIntent);
	}
}
