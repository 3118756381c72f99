/*
 * Drives the rentevo library through TitleActivity and push broadcasts, checking what
 * LibraryServer records: the profile upload, news checks, resume reports counted by
 * torchwoodCount, and push registrations. Consent, the registration id and the saved profile live
 * in GvDataManager and GvProfileData, so they carry across the title starts within a test.
 * LicenceTest.resetServer clears LibraryServer's record at the start of the two title tests.
 */
package com.rentevo.lib;

import static com.draroren.fruits.Waits.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.draroren.fruits.kocca.free.TitleActivity;
import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.lib.news.GvInterstitialActivity;
import com.rentevo.lib.profile.GvProfileData;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import standin.LibraryServer;
import standin.StandIns;

/** GvActivity as the title's hub, push, and GvDataManager.getDrawable. */
@RunWith(RobolectricTestRunner.class)
public class HubAndPushTest {

	@BeforeClass
	public static void servers() {
		StandIns.startAll();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The title as LogoActivity opens it, with the profile bundle. */
	private static ActivityController<TitleActivity> title() {
		Intent intent = new Intent(app(), TitleActivity.class);
		intent.putExtra("profileBundle", GvProfileData.getProfileBundle());
		// setup runs create, start and resume, which set off the title's profile, news and resume
		// requests.
		return Robolectric.buildActivity(TitleActivity.class, intent).setup();
	}

	/** A broadcast as the push service sends it, delivered through the manifest's receiver. */
	private static void push(String action, String... extras) {
		// The package category and setPackage deliver the broadcast only to this app's own
		// receivers.
		Intent intent = new Intent(action).addCategory(app().getPackageName()).setPackage(app().getPackageName());
		// Extras must come in key, value pairs.
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		app().sendBroadcast(intent);
		// Idling the main looper runs the receiver before the caller asserts on toasts and
		// notifications.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<Notification> notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static Intent tap(Notification n) {
		// The intent stored in the notification's PendingIntent, which is what a tap would start.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	private static View find(View v, Class<?> type, int nth, int[] seen) {
		// Depth-first, parent before children; seen[0] counts matches across the recursion, so nth
		// = 1 returns the second matching view. Callers pass a fresh int[1] each time.
		if (type.isInstance(v) && seen[0]++ == nth)
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), type, nth, seen);
				if (f != null)
					return f;
			}
		return null;
	}

	// The title sends the profile once, finds news and opens the interstitial (its
	// app drawable shown, the absent one null; "no" closes it), reports each resume; the next
	// start finds the profile already saved and, with no news, opens nothing.
	@Test
	public void titleSendsProfileOnceOpensNewsReportsResumes() throws Exception {
		LicenceTest.resetServer();
		// News is offered only while this property is set; clearing it in finally means the later
		// title start finds none.
		System.setProperty("rentevo.news", "Fruit festival");
		ActivityController<TitleActivity> c;
		TitleActivity t;
		try {
			c = title();
			t = c.get();
			// The interstitial's start is the last sign that the news answer has arrived.
			waitFor("profile, news and resume report", () -> GvProfileData.isProfileSaved(t)
					&& LibraryServer.torchwoodCount() == 1 && shadowOf(t).peekNextStartedActivity() != null);
		} finally {
			System.clearProperty("rentevo.news");
		}
		// Exactly one profile upload and one news check for this start.
		assertEquals(1, LibraryServer.profiles().size());
		assertEquals("1001", LibraryServer.profiles().get(0).get("gid"));
		assertEquals("com.draroren.fruits.kocca.free", LibraryServer.profiles().get(0).get("component"));
		assertEquals(1, LibraryServer.newsChecks().size());

		Intent news = shadowOf(t).getNextStartedActivity();
		assertEquals(GvInterstitialActivity.class.getName(), news.getComponent().getClassName());
		GvInterstitialActivity popup = Robolectric.buildActivity(GvInterstitialActivity.class, news).setup().get();
		View root = popup.findViewById(android.R.id.content);
		assertNotNull("auth_ci", find(root, ImageView.class, 0, new int[1]).getBackground());
		assertNull("pagebrack", find(root, ImageView.class, 1, new int[1]).getBackground());
		Button no = (Button) find(root, Button.class, 0, new int[1]);
		assertEquals("아니오", no.getText().toString());
		no.performClick();
		assertTrue(popup.isFinishing());

		c.pause().resume();
		waitFor("second resume report", () -> LibraryServer.torchwoodCount() == 2);

		// A new title after the first is destroyed; the profile is already saved, so it sends no
		// second profile, yet it still checks news and reports its resume.
		c.pause().stop().destroy();
		TitleActivity t2 = title().get();
		waitFor("third resume report", () -> LibraryServer.torchwoodCount() == 3 && LibraryServer.newsChecks().size() == 2);
		assertEquals(1, LibraryServer.profiles().size());
		assertNull(shadowOf(t2).getNextStartedActivity());
	}

	// With consent on, the title asks the push service for an id (REGISTER, with the sender and
	// the app's PendingIntent); the REGISTRATION broadcast (50) saves the id and uploads it (52 marks it
	// sent); with consent switched off, the next start of the title unregisters it (53).
	@Test
	public void registrationUploadedThenUnregisteredWhenConsentOff() throws Exception {
		LicenceTest.resetServer();
		ActivityController<TitleActivity> c = title();
		// Consent is on at the start of this test, so the title asks for a registration.
		assertTrue(GvDataManager.shared().isUserAcceptC2dm(app()));
		waitFor("register request", () -> shadowOf(app()).peekNextStartedService() != null);
		Intent register = shadowOf(app()).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("push.sender@mail.example", register.getStringExtra("sender"));
		// The PendingIntent identifies this app to the push service by its creator package.
		assertEquals(app().getPackageName(), ((PendingIntent) register.getParcelableExtra("app")).getCreatorPackage());
		push("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "REG-42");
		waitFor("registration id sent", () -> GvDataManager.shared().isRegisrationIdSent(app()));
		assertEquals("REG-42", GvDataManager.shared().loadRegistrationId(app()));
		assertEquals(Arrays.asList("REG-42"), List.copyOf(LibraryServer.pushIds().values()));
		assertEquals(Arrays.asList("register:REG-42"), LibraryServer.pushEvents());

		GvDataManager.shared().setUserAcceptC2dm(app(), false); // MainActivity's config push button
		c.pause().stop().destroy();
		// The restart is what sends the unregistration once consent is off.
		title();
		waitFor("unregistration sent", () -> GvDataManager.shared().isUnregisrationSent(app()));
		assertEquals(Arrays.asList("register:REG-42", "unregister:REG-42"), LibraryServer.pushEvents());
		assertTrue(LibraryServer.pushIds().isEmpty());
		assertNull(GvDataManager.shared().loadRegistrationId(app()));
	}

	// A RECEIVE or LOCAL push shows the toast and a notification whose tap opens the launcher
	// (with the news parameter of a gvnews callback) or the callback link; with consent off nothing shows.
	@Test
	public void pushShowsToastAndNotificationUnlessConsentOff() throws Exception {
		push("com.google.android.c2dm.intent.RECEIVE", "title", "Fruits", "sender", "Rentevo", "msg", "Double coins today");
		// Title, sender and message, each followed by a newline.
		assertEquals("Fruits\nRentevo\nDouble coins today\n", ShadowToast.getTextOfLatestToast());
		assertEquals(1, notifications().size());
		Notification n = notifications().get(0);
		assertEquals("Fruits", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Double coins today", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = tap(n);
		assertEquals(app().getPackageName() + ".DRMLicensing", open.getComponent().getClassName());
		// .DRMLicensing is the manifest's alias for GvDrmActivity.
		assertEquals(GvDrmActivity.class.getName(),
				app().getPackageManager().resolveActivity(open, 0).activityInfo.targetActivity);

		push("com.rentevo.push.intent.LOCAL", "title", "T", "sender", "S", "msg", "M", "callback", "gvnews=77");
		open = tap(notifications().get(1));
		assertEquals(app().getPackageName() + ".DRMLicensing", open.getComponent().getClassName());
		// A "gvnews=77" callback becomes the gvnews extra "77" on the launcher intent.
		assertEquals("77", open.getStringExtra("gvnews"));

		push("com.rentevo.push.intent.LOCAL", "title", "T", "sender", "S", "msg", "M", "callback", "http://127.0.0.1/event");
		open = tap(notifications().get(2));
		// A web link callback opens as ACTION_VIEW instead of the launcher.
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://127.0.0.1/event", open.getDataString());

		GvDataManager.shared().setUserAcceptC2dm(app(), false);
		int toasts = ShadowToast.shownToastCount();
		push("com.google.android.c2dm.intent.RECEIVE", "title", "X", "sender", "Y", "msg", "Z");
		// With consent off, no fourth notification and no new toast.
		assertEquals(3, notifications().size());
		assertEquals(toasts, ShadowToast.shownToastCount());
	}
}
