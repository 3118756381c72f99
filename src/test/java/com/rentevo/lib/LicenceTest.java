package com.rentevo.lib;

import static com.draroren.fruits.Waits.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.draroren.fruits.kocca.free.LogoActivity;
import com.draroren.fruits.kocca.free.R;
import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.lib.utils.GvLoadingDialog;
import com.rentevo.lib.views.DrmView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.LibraryServer;
import standin.StandIns;

/** The launch, the licence check, the terms/SMS/thank-you frames and the profile. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

	@BeforeClass
	public static void servers() {
		StandIns.startAll();
	}

	/** Lets the library's server calls still queued from earlier tests finish (AsyncTasks run one at a time), then clears the server's record. */
	static void resetServer() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(60, TimeUnit.SECONDS));
		LibraryServer.reset();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void sim(String country) {
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(country);
	}

	/** Starts the manifest's launcher (.DRMLicensing) as the home screen does, with the given extras. */
	static GvDrmActivity launch(Bundle extras) {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		ResolveInfo ri = app().getPackageManager().resolveActivity(main, 0);
		assertEquals(app().getPackageName() + ".DRMLicensing", ri.activityInfo.name);
		assertEquals(GvDrmActivity.class.getName(), ri.activityInfo.targetActivity);
		main.setClassName(app(), ri.activityInfo.name);
		if (extras != null)
			main.putExtras(extras);
		return Robolectric.buildActivity(GvDrmActivity.class, main).setup().get();
	}

	private static AlertDialog refusal() throws InterruptedException {
		waitFor("refusal dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	/** The opened game: the rentevo:// link resolved through the manifest to LogoActivity. */
	private static Bundle gameLink(GvDrmActivity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		assertNotNull("game not opened", next);
		assertEquals("rentevo://com.draroren.fruits.kocca.free", next.getDataString());
		assertEquals(LogoActivity.class.getName(), app().getPackageManager().resolveActivity(next, 0).activityInfo.name);
		assertTrue(a.isFinishing());
		return next.getBundleExtra("profileBundle");
	}

	// The launcher runs the check, the server refuses, its reason shows, OK closes the screen
	@Test
	public void launcherEndsAtRefusalDialogWhoseOkClosesTheScreen() throws Exception {
		resetServer();
		GvDrmActivity a = launch(null);
		assertTrue(a.findViewById(R.id.drmFrame).getParent() instanceof DrmView);
		AlertDialog d = refusal();

		assertEquals(1, LibraryServer.licenceChecks().size());
		Map<String, String> sent = LibraryServer.licenceChecks().get(0);
		assertEquals("1001", sent.get("gid"));
		assertEquals("1.0.0", sent.get("app_ver"));
		assertEquals("이 기기에는 게임 1001 (버전 1.0.0)의 라이선스가 없습니다.\nNo licence for game 1001 on this device.", message(d));
		// 6 showed the wait dialog, 7 hid it
		boolean loadingShown = false;
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			if (shown instanceof GvLoadingDialog) {
				loadingShown = true;
				assertFalse(shown.isShowing());
			}
		}
		assertTrue(loadingShown);
		// back cannot close it, only OK, which closes the screen without opening the game
		assertFalse(shadowOf(d).isCancelable());
		assertFalse(a.isFinishing());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	// Error path: no answer from the licence server is a refusal too
	@Test
	public void unreachableServerRefusesToo() throws Exception {
		String server = System.getProperty("rentevo.server");
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		System.setProperty("rentevo.server", "http://127.0.0.1:" + port + "/");
		try {
			GvDrmActivity a = launch(null);
			AlertDialog d = refusal();
			assertTrue(message(d), message(d).contains("The licence server cannot be reached."));
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(a.isFinishing());
			assertNull(shadowOf(a).getNextStartedActivity());
		} finally {
			System.setProperty("rentevo.server", server);
		}
	}

	// The pass branch (startGameActivity, which the refusing server never reaches): a domestic
	// user without stored terms goes through terms 13/14, SMS 15/16 (its answer is the push consent)
	// and thank-you 17/18 to the rentevo:// link; once accepted, the next start goes straight on.
	@Test
	public void termsSmsThankYouEndInTheGameLink() throws Exception {
		sim("kr");
		GvDrmActivity a = launch(null);
		refusal();
		a.startGameActivity();
		View drm = (View) a.findViewById(R.id.drmFrame).getParent();
		assertEquals(View.VISIBLE, drm.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(DrmView.CERTIFIY_SELECT_LAYOUT).getVisibility());

		a.findViewById(R.id.CertifiYes).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, GvProfileData.isTermsAccepted(a));
		assertEquals(View.INVISIBLE, a.findViewById(DrmView.CERTIFIY_SELECT_LAYOUT).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(DrmView.CERTIFIY_MESSAGE_YES_NO_LAYOUT).getVisibility());

		a.findViewById(R.id.SmsCancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(GvDataManager.shared().isUserAcceptC2dm(a));
		assertEquals(View.INVISIBLE, a.findViewById(DrmView.CERTIFIY_MESSAGE_YES_NO_LAYOUT).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(DrmView.CERTIFIY_MESSAGE_OK_LAYOUT).getVisibility());
		assertNull(shadowOf(a).peekNextStartedActivity());

		a.findViewById(R.id.ConfirmOk).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, a.findViewById(DrmView.CERTIFIY_MESSAGE_OK_LAYOUT).getVisibility());
		assertEquals("1001", gameLink(a).getString("gid"));

		GvDrmActivity again = launch(null);
		again.startGameActivity();
		assertEquals(View.INVISIBLE, ((View) again.findViewById(R.id.drmFrame).getParent()).getVisibility());
		gameLink(again);
	}

	// The profile defaults from the manifest, with the app version and the launch's news
	// parameter, go to the server and on to the game in the profile bundle; a launch without
	// extras drops the news parameter.
	@Test
	public void profileDefaultsAndNewsParamHandedOn() throws Exception {
		resetServer();
		sim("us");
		Bundle news = new Bundle();
		news.putString("gvnews", "n7");
		GvDrmActivity a = launch(news);
		refusal();
		Map<String, String> sent = LibraryServer.licenceChecks().get(0);
		assertEquals("1001", sent.get("gid"));
		assertEquals("14", sent.get("sale_cd"));
		assertEquals("1", sent.get("company"));
		assertEquals("com.draroren.fruits.kocca.free", sent.get("component"));
		assertEquals("n7", sent.get("gvnews"));
		assertEquals("0", sent.get("is_rooting"));

		a.startGameActivity(); // not domestic: no terms frames
		Bundle b = gameLink(a);
		assertEquals("1001", b.getString("gid"));
		assertEquals(14, b.getByte("sale_cd"));
		assertEquals(1, b.getByte("company"));
		assertEquals("com.draroren.fruits.kocca.free", b.getString("component_name"));
		assertEquals("KOCCAFRUITSFLURRYKEY", b.getString("flurry_api_key"));
		assertEquals("1.0.0", b.getString("app_ver"));
		assertEquals("n7", b.getString("gvnews"));

		launch(null);
		assertNull(GvProfileData.getProfileBundle().getString("gvnews"));
		assertEquals("1001", GvProfileData.getProfileBundle().getString("gid"));
	}
}
