package com.rentevo.lib.profile;

import android.content.Context;
import android.os.AsyncTask;

import com.rentevo.lib.GvActivity;
import com.rentevo.lib.manager.GvMessageManager;
import com.rentevo.lib.utils.GvUtils;

import java.util.Map;

/**
 * Sends the profile to the library server, off the main thread.
 * execute(TYPE_PROFILE): the profile (POST profile); on success the "profile saved" flag is stored.
 * execute(TYPE_PUSH_ID): the C2DM registration id (POST push, push=1); on success message 52.
 * execute(TYPE_PUSH_STATE, "0"): push switched off for that id (POST push, push=0); on success
 * message 53.
 */
public class GvProfileSender extends AsyncTask<String, Void, Boolean> {

	public static final String TYPE_PROFILE = "2";
	public static final String TYPE_PUSH_ID = "3";
	public static final String TYPE_PUSH_STATE = "4";

	private Context mContext = null;
	private Map<String, String> mParams = null;
	private String mRegistrationId = null;
	private String mType = null;

	/** Takes the held profile and the device facts to send. */
	public void setProfileData(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mParams = GvProfileData.getRequestParams(context);
	}

	/** The C2DM registration id the push requests send. */
	public void setAdditionalC2dmInfo(Context context, String registrationId) {
		mRegistrationId = registrationId;
	}

	@Override
	protected Boolean doInBackground(String... args) {
		if (mParams == null || args.length == 0)
			return false;
		mType = args[0];
		try {
			String answer;
			if (TYPE_PROFILE.equals(mType)) {
				answer = GvUtils.post("profile", mParams);
			} else if (TYPE_PUSH_ID.equals(mType) || TYPE_PUSH_STATE.equals(mType)) {
				if (mRegistrationId == null)
					return false;
				mParams.put("reg_id", mRegistrationId);
				mParams.put("push", TYPE_PUSH_ID.equals(mType) ? "1" : (args.length > 1 ? args[1] : "0"));
				answer = GvUtils.post("push", mParams);
			} else {
				GvUtils.log("GvProfileSender: unknown type " + mType);
				return false;
			}
			GvUtils.log("GvProfileSender " + mType + ": " + answer);
			return answer.trim().startsWith("OK");
		} catch (Exception e) {
			GvUtils.log("GvProfileSender " + mType + " failed: " + e);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		if (ok == null || !ok)
			return;
		if (TYPE_PROFILE.equals(mType)) {
			GvProfileData.setProfileSaved(mContext);
		} else if (TYPE_PUSH_ID.equals(mType)) {
			GvMessageManager.shared().sendMessage(GvActivity.MSG_REPORT_C2DM_REGISTER_ID_UPLOAD_COMPLET, mRegistrationId, 0, 0);
		} else if (TYPE_PUSH_STATE.equals(mType)) {
			GvMessageManager.shared().sendMessage(GvActivity.MSG_REPORT_C2DM_UNREGISTER_UPLOAD_COMPLET, mRegistrationId, 0, 0);
		}
	}
}
