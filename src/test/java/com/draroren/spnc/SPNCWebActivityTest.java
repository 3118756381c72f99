package com.draroren.spnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draroren.fruits.kocca.free.MainActivity;
import com.draroren.fruits.kocca.free.MainActivityTest;
import com.draroren.fruits.kocca.free.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class SPNCWebActivityTest {
	@BeforeClass
	public static void servers() {
		StandIns.startAll();
	}

	@Before
	public void reset() throws Exception {
		MainActivityTest.resetPlayer();
	}

	// MainActivity's SPNC button opens the community page at the set address with the
	// device id, cafe number, service code and country; back goes to the page; the page's bridge closes it.
	@Test
	public void communityPageFromMain() throws Exception {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("356938035643809");
		MainActivity main = MainActivityTest.signIn(7_300_000_301L, "Villager").get();
		main.findViewById(R.id.btnSPNC).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SPNCWebActivity.class.getName(), intent.getComponent().getClassName());
		assertFalse(main.isFinishing());

		SPNCWebActivity page = Robolectric.buildActivity(SPNCWebActivity.class, intent).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		WebView web = (WebView) root.getChildAt(0);
		ShadowWebView shadow = shadowOf(web);
		assertEquals(System.getProperty("fruits.spnc.url") + "?deviceid=356938035643809&cafeno=2&service_code=102223&contry_code=KO",
				shadow.getLastLoadedUrl());

		// A link off the community site opens outside, away from the bridge; the
		// site's own pages load here.
		WebViewClient client = shadow.getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(web, "http://example.org/ad"));
		Intent outside = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("http://example.org/ad", outside.getDataString());
		client.shouldOverrideUrlLoading(web, System.getProperty("fruits.spnc.url") + "board");
		assertEquals(System.getProperty("fruits.spnc.url") + "board", shadow.getLastLoadedUrl());

		// The back key as the focused page view hands it to its key listener (Robolectric's WebView
		// provider drops key events before View's dispatch reaches the listener).
		View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
		assertTrue(keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("javascript:callFromApp('back')", shadow.getLastLoadedUrl());
		assertFalse(page.isFinishing());

		Object bridge = shadow.getJavascriptInterface("JavaScriptBridge");
		bridge.getClass().getMethod("callFinishApp").invoke(bridge);
		assertTrue(page.isFinishing());
	}
}
