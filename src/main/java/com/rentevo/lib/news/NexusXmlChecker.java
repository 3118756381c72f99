package com.rentevo.lib.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Xml;

import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.lib.utils.GvUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.Map;

/**
 * Asks the library server for news at the start of the game's hub screen (POST news with the
 * profile fields), off the main thread. The answer is XML, <nexus> with one <news> element per
 * item; when there is at least one, GvInterstitialActivity opens.
 */
public class NexusXmlChecker extends AsyncTask<Void, Void, Integer> {

	private final Context mContext;
	private final Map<String, String> mParams;

	public NexusXmlChecker(Context context) {
		mContext = context;
		mParams = GvProfileData.getRequestParams(context);
	}

	@Override
	protected Integer doInBackground(Void... args) {
		try {
			String answer = GvUtils.post("news", mParams);
			return countNews(answer);
		} catch (Exception e) {
			GvUtils.log("NexusXmlChecker failed: " + e);
			return 0;
		}
	}

	@Override
	protected void onPostExecute(Integer count) {
		GvUtils.log("NexusXmlChecker: " + count + " news");
		if (count == null || count <= 0)
			return;
		if (mContext instanceof Activity && ((Activity) mContext).isFinishing())
			return;
		mContext.startActivity(new Intent(mContext, GvInterstitialActivity.class));
	}

	/** The number of <news> elements in the server's XML answer. */
	private static int countNews(String xml) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		int count = 0;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG && "news".equals(parser.getName()))
				count++;
		}
		return count;
	}
}
