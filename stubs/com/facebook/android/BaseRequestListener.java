// Stand-in for the Facebook SDK sample's BaseRequestListener (session glue): logs the failures a
// listener does not handle itself.
package com.facebook.android;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner.RequestListener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public abstract class BaseRequestListener implements RequestListener {
	public void onFacebookError(FacebookError e, final Object state) {
		Log.e("Facebook", e.getMessage());
	}

	public void onFileNotFoundException(FileNotFoundException e, final Object state) {
		Log.e("Facebook", e.getMessage());
	}

	public void onIOException(IOException e, final Object state) {
		Log.e("Facebook", e.getMessage());
	}

	public void onMalformedURLException(MalformedURLException e, final Object state) {
		Log.e("Facebook", e.getMessage());
	}
}
