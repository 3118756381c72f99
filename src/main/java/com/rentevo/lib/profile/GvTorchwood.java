package com.rentevo.lib.profile;

import android.content.Context;
import android.os.AsyncTask;

import com.rentevo.lib.utils.GvUtils;

import java.util.Map;

/**
 * Reports a session (a resume of the game's hub screen) to the library server, off the main
 * thread: POST torchwood with the profile fields and event=resume.
 */
public class GvTorchwood extends AsyncTask<Void, Void, String> {

	private final Map<String, String> mParams;

	public GvTorchwood(Context context) {
		mParams = GvProfileData.getRequestParams(context);
		mParams.put("event", "resume");
	}

	@Override
	protected String doInBackground(Void... args) {
		try {
			String answer = GvUtils.post("torchwood", mParams);
			GvUtils.log("GvTorchwood: " + answer);
			return answer;
		} catch (Exception e) {
			GvUtils.log("GvTorchwood failed: " + e);
			return null;
		}
	}
}
