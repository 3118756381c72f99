package com.rentevo.lib.views;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.draroren.fruits.kocca.free.R;
import com.rentevo.lib.GvDrmActivity;
import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.lib.manager.GvMessageManager;
import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.lib.utils.GvUtils;

import java.util.Map;

/**
 * The licensing view of GvDrmActivity (layout drmview). Once on screen it runs the licence check
 * against the library server (POST license): messages 6 and 7 around the request, then on a
 * refusal 10 with the server's reason, on a pass GvDrmActivity.startGameActivity(). Hidden until
 * GvDrmActivity shows it for the terms; its frames' buttons post 13..18: terms yes 13, 14; SMS
 * yes/no (the push consent) 15, 16; thank-you OK 17, 18.
 */
public class DrmView extends FrameLayout {

	public static final int CERTIFIY_SELECT_LAYOUT = R.id.certifiSelectLayout;
	public static final int CERTIFIY_MESSAGE_YES_NO_LAYOUT = R.id.smsSelectLayout;
	public static final int CERTIFIY_MESSAGE_SMS_TEXT_VIEW = R.id.certificationText;
	public static final int CERTIFIY_MESSAGE_OK_LAYOUT = R.id.certifiConfirmLayout;
	public static final int CERTIFIY_MESSAGE_INFO_TEXT_VIEW = R.id.certifiConfirmText;

	public static final int MSG_LOADING_SHOW = 6;
	public static final int MSG_LOADING_HIDE = 7;
	public static final int MSG_AUTH_EXECPTION_BLOCK = 10;
	public static final int MSG_AUTH_HIDE_TERMS_FRAME = 13;
	public static final int MSG_AUTH_SHOW_SMS_FRAME = 14;
	public static final int MSG_AUTH_HIDE_SMS_FRAME = 15;
	public static final int MSG_AUTH_SHOW_THANKYOU_FRAME = 16;
	public static final int MSG_AUTH_HIDE_THANKYOU_FRAME = 17;
	public static final int MSG_CALL_ACTIVITY = 18;

	//! The only first line of the server's answer that lets the game start.
	private static final String LICENCE_PASS = "ALLOW";

	private boolean mCheckStarted = false;

	public DrmView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.drmview, this, true);

		findViewById(CERTIFIY_SELECT_LAYOUT).setVisibility(View.VISIBLE);
		findViewById(CERTIFIY_MESSAGE_YES_NO_LAYOUT).setVisibility(View.INVISIBLE);
		findViewById(CERTIFIY_MESSAGE_OK_LAYOUT).setVisibility(View.INVISIBLE);
		setVisibility(View.INVISIBLE);

		findViewById(R.id.CertifiYes).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				GvProfileData.setTermsAccepted(getContext());
				post2(MSG_AUTH_HIDE_TERMS_FRAME, MSG_AUTH_SHOW_SMS_FRAME);
			}
		});
		findViewById(R.id.SmsYes).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				GvDataManager.shared().setUserAcceptC2dm(getContext(), true);
				post2(MSG_AUTH_HIDE_SMS_FRAME, MSG_AUTH_SHOW_THANKYOU_FRAME);
			}
		});
		findViewById(R.id.SmsCancel).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				GvDataManager.shared().setUserAcceptC2dm(getContext(), false);
				post2(MSG_AUTH_HIDE_SMS_FRAME, MSG_AUTH_SHOW_THANKYOU_FRAME);
			}
		});
		findViewById(R.id.ConfirmOk).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				post2(MSG_AUTH_HIDE_THANKYOU_FRAME, MSG_CALL_ACTIVITY);
			}
		});

		GvViewController.shared().addView(this);
	}

	// The check starts once the view is on screen: by then GvDrmActivity has set its handler.
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!mCheckStarted) {
			mCheckStarted = true;
			new LicenceCheck(getContext()).execute();
		}
	}

	private static void post2(int first, int second) {
		GvMessageManager.shared().sendMessage(first, null, 0, 0);
		GvMessageManager.shared().sendMessage(second, null, 0, 0);
	}

	/** POST license; the answer's first line is the verdict, the rest the reason. */
	private class LicenceCheck extends AsyncTask<Void, Void, String[]> {

		private final Map<String, String> mParams;

		LicenceCheck(Context context) {
			mParams = GvProfileData.getRequestParams(context);
		}

		@Override
		protected void onPreExecute() {
			GvMessageManager.shared().sendMessage(MSG_LOADING_SHOW, null, 0, 0);
		}

		@Override
		protected String[] doInBackground(Void... args) {
			try {
				String answer = GvUtils.post("license", mParams).trim();
				int nl = answer.indexOf('\n');
				if (nl < 0)
					return new String[] { answer, "" };
				return new String[] { answer.substring(0, nl).trim(), answer.substring(nl + 1).trim() };
			} catch (Exception e) {
				GvUtils.log("DrmView licence check failed: " + e);
				return new String[] { "ERROR", "라이선스 서버에 연결할 수 없습니다.\nThe licence server cannot be reached." };
			}
		}

		@Override
		protected void onPostExecute(String[] verdict) {
			GvMessageManager.shared().sendMessage(MSG_LOADING_HIDE, null, 0, 0);
			if (LICENCE_PASS.equals(verdict[0]) && getContext() instanceof GvDrmActivity) {
				((GvDrmActivity) getContext()).startGameActivity();
			} else {
				String reason = verdict[1].length() > 0 ? verdict[1] : "라이선스가 확인되지 않았습니다.";
				GvMessageManager.shared().sendMessage(MSG_AUTH_EXECPTION_BLOCK, reason, 0, 0);
			}
		}
	}
}
