package com.draroren.fruits.kocca.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Process;
import android.view.ViewGroup;

import com.draroren.fruits.util.SharedPreference;
import com.rentevo.lib.profile.GvProfileData;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {

	@BeforeClass
	public static void servers() {
		StandIns.startAll();
	}

	/** As GvDrmActivity opens it once the licence check passes. */
	private static ActivityController<LogoActivity> logo() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("rentevo://" + GvProfileData.getComponentName()));
		intent.putExtra("profileBundle", GvProfileData.getProfileBundle());
		// setup() runs create, start and resume, so anything the screen posts while starting is
		// queued before a test advances the clock.
		return Robolectric.buildActivity(LogoActivity.class, intent).setup();
	}

	private static Activity startLogo() {
		return logo().get();
	}

	private static Bitmap backgroundBitmap(Activity a) {
		ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
		// The first child of the content view must have a BitmapDrawable background, or the cast
		// fails.
		return ((BitmapDrawable) content.getChildAt(0).getBackground()).getBitmap();
	}

	private static int background(Activity a) {
		ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
		return shadowOf(content.getChildAt(0).getBackground()).getCreatedFromResId();
	}

	private static void advance(long ms) {
		// Runs every main-looper task that falls due within the given time; this is how the logo
		// changes and the sound get to happen.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	private static boolean logoSoundPlayed(Activity logo) {
		// Reflection reaches the screen's soundPoolManager and its mSoundPool, whose shadow
		// records which raw resources were played.
		Object manager = ReflectionHelpers.getField(logo, "soundPoolManager");
		SoundPool pool = ReflectionHelpers.getField(manager, "mSoundPool");
		return shadowOf(pool).wasResourcePlayed(R.raw.rentevo_logo);
	}

	private static void confirm(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling after the click lets work that the button posted to the main looper run before
		// finishing or the process state is checked.
		ShadowLooper.idleMainLooper();
	}

	// Three logos in turn, the sound at 1.9 s, the title at 8 s
	@Test
	public void logosSoundThenTitle() {
		Activity logo = startLogo();
		assertEquals(R.drawable.logo_rentevo, background(logo));
		advance(1800);
		// 1800 ms and then 200 more bracket the sound: silent at 1.8 s, played by 2.0 s.
		assertFalse(logoSoundPlayed(logo));
		advance(200);
		assertTrue(logoSoundPlayed(logo));
		advance(3000);
		assertEquals(R.drawable.logo_kocca, background(logo));
		advance(1000);
		assertEquals(R.drawable.logo, background(logo));
		// At 6 s the last logo shows but nothing has started yet; the title follows 2 s later.
		assertNull(shadowOf(logo).peekNextStartedActivity());
		advance(2000);
		Intent title = shadowOf(logo).getNextStartedActivity();
		assertEquals(TitleActivity.class.getName(), title.getComponent().getClassName());
		assertNotNull(title.getBundleExtra("profileBundle"));
		assertTrue(logo.isFinishing());
	}

	// Back during the logos ends them, and no title screen follows; shown once
	// more, the logos are whole (the first run recycled only its own)
	@Test
	public void backEndsTheLogosAndTheyShowAgain() {
		ActivityController<LogoActivity> first = logo();
		advance(6000);
		first.get().onBackPressed();
		first.pause().stop().destroy();
		// Back was pressed at 6 s and the screen torn down, so 3 s more passes the 8 s mark with
		// no title started.
		advance(3000);
		assertNull(shadowOf(first.get()).getNextStartedActivity());

		Activity again = startLogo();
		// A screen opened after the first one was destroyed must still have unrecycled bitmaps, at
		// start and after the switch to the second logo at 5 s.
		assertFalse(backgroundBitmap(again).isRecycled());
		advance(5000);
		assertEquals(R.drawable.logo_kocca, background(again));
		assertFalse(backgroundBitmap(again).isRecycled());
	}

	// SETTING_SOUND off keeps the logo silent
	@Test
	public void soundOffIsSilent() {
		SharedPreference.setBoolean(RuntimeEnvironment.getApplication(), "SETTING_SOUND", false);
		Activity logo = startLogo();
		advance(3000);
		assertFalse(logoSoundPlayed(logo));
	}

	// No network -> only the network dialog; its button closes the app
	@Test
	public void noNetworkShowsOnlyTheNetworkDialog() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity logo = startLogo();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(logo.getString(R.string.msg_connect_none), shadowOf(dialog).getMessage().toString());
		// 9 s is past the whole 8 s sequence, yet the first logo stays and nothing starts until
		// the dialog's button is pressed.
		advance(9000);
		assertNull(shadowOf(logo).getNextStartedActivity());
		assertEquals(R.drawable.logo_rentevo, background(logo));
		assertFalse(logo.isFinishing());
		confirm(dialog);
		assertTrue(logo.isFinishing());
	}

	// GameCIH installed -> the exit dialog, no logos; its button ends the process
	@Test
	public void gameCihInstalledShowsExitDialog() {
		PackageInfo cih = new PackageInfo();
		cih.packageName = "com.cih.game_cih";
		// Installing a package with this name into the shadow package manager is what brings up
		// the exit dialog.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(cih);
		Activity logo = startLogo();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("App Exit because GameCih installed!!", shadowOf(dialog).getMessage().toString());
		advance(9000);
		assertNull(shadowOf(logo).getNextStartedActivity());
		assertEquals(R.drawable.logo_rentevo, background(logo));
		confirm(dialog);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(logo.isFinishing());
	}
}
