// Stand-in for the Facebook SDK sample's Utility (session glue): the shared Facebook objects.
package com.facebook.android;

public class Utility {
	public static Facebook mFacebook;
	public static AsyncFacebookRunner mAsyncRunner;
	public static String userUID = null;
}
