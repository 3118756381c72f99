// Stand-in for the Facebook Android SDK's AsyncFacebookRunner: Graph requests answered on a background
// thread, as the SDK's were, with JSON built from the settings facebook.user.id, facebook.user.name and
// facebook.friends ("id:name,id:name"). A request without a valid session for the set account answers
// an OAuthException error, as Graph did.
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncFacebookRunner {
	private final Facebook fb;

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	/**
	 * The parameters are ignored and state is always null here, unlike the SDK, which sends the
	 * parameters with an HTTP GET to the Graph API; only me and me/friends get a real answer.
	 */
	public void request(final String graphPath, final Bundle parameters, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					listener.onComplete(graph(graphPath), null);
				} catch (JSONException e) {
					listener.onFacebookError(new FacebookError(e.getMessage()), null);
				}
			}
		}.start();
	}

	/**
	 * The context is unused here, while the SDK's logout also clears its web cookies and expires
	 * the session on the server.
	 */
	public void logout(final Context context, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				fb.setAccessToken(null);
				fb.setAccessExpires(0);
				listener.onComplete("true", null);
			}
		}.start();
	}

	private String graph(String graphPath) throws JSONException {
		String userId = System.getProperty("facebook.user.id");
		if (userId == null || userId.length() == 0 || !fb.isSessionValid()
				|| !fb.getAccessToken().equals(fb.tokenFor(userId))) {
			return error("OAuthException", "An active access token must be used to query information about the current user.");
		}
		if (graphPath.equals("me")) {
			return user(userId, System.getProperty("facebook.user.name", "")).toString();
		}
		if (graphPath.equals("me/friends")) {
			JSONArray data = new JSONArray();
			String friends = System.getProperty("facebook.friends", "");
			for (String friend : friends.split(",")) {
				int colon = friend.indexOf(':');
				if (colon > 0) data.put(user(friend.substring(0, colon).trim(), friend.substring(colon + 1).trim()));
			}
			return new JSONObject().put("data", data).toString();
		}
		return error("GraphMethodException", "Unsupported get request: " + graphPath);
	}

	private static JSONObject user(String id, String name) throws JSONException {
		JSONObject user = new JSONObject();
		try {
			user.put("id", Long.parseLong(id));
		} catch (NumberFormatException e) {
			user.put("id", id);
		}
		user.put("name", name);
		user.put("picture", "https://graph.facebook.com/" + id + "/picture");
		return user;
	}

	private static String error(String type, String message) throws JSONException {
		return new JSONObject().put("error", new JSONObject().put("type", type).put("message", message)).toString();
	}

	public static interface RequestListener {
		public void onComplete(String response, Object state);

		public void onIOException(IOException e, Object state);

		public void onFileNotFoundException(FileNotFoundException e, Object state);

		public void onMalformedURLException(MalformedURLException e, Object state);

		public void onFacebookError(FacebookError e, Object state);
	}
}
