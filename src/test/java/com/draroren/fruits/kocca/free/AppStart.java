package com.draroren.fruits.kocca.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentevo.lib.profile.GvProfileData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import standin.StandIns;

/**
 * The app's start in its host: not a test, run by the README's start commands
 * (excluded from the test run). It prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	/** The manifest's launcher, with the stand-in servers up on loopback. */
	@Test
	public void launcher() throws Exception {
		StandIns.startAll();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		ActivityInfo info = launcher.activityInfo;
		// An activity-alias resolves with targetActivity set and its own name in name, so the
		// class to load is the target.
		String target = info.targetActivity != null ? info.targetActivity : info.name;
		System.out.println("launcher: " + info.name + " -> " + target);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(target);
		// setup() takes the activity through create, start, postCreate, resume and visible.
		Activity a = Robolectric.buildActivity(cls, main).setup().get();
		// At most 200 rounds of 25 ms, about 5 seconds, idling the main looper so results posted
		// from background threads run; it stops early once an AlertDialog is the latest dialog and
		// prints whatever is there either way.
		for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		show(a);
	}

	/** The game behind the licence check: LogoActivity with the profile bundle a passed check hands on. */
	@Test
	public void game() throws Exception {
		StandIns.startAll();
		// getComponentName fills itself from the manifest meta-data on first use, so the link's
		// host is known before any activity runs.
		Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("rentevo://" + GvProfileData.getComponentName()));
		intent.putExtra("profileBundle", GvProfileData.getProfileBundle());
		Activity logo = Robolectric.buildActivity(LogoActivity.class, intent).setup().get();
		show(logo);
		// Advances the main looper's clock by 8 seconds, running posts delayed up to then, before
		// the next started activity is read.
		ShadowLooper.idleMainLooper(8, java.util.concurrent.TimeUnit.SECONDS);
		Intent next = shadowOf(logo).getNextStartedActivity();
		Activity title = Robolectric.buildActivity(TitleActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		show(title);
	}

	private static void show(Activity a) {
		System.out.println("screen: " + a.getClass().getName());
		print(a.getWindow().getDecorView(), "  ");
		Dialog d = ShadowDialog.getLatestDialog();
		// The latest dialog can be one already dismissed, so only a showing one is printed.
		if (d != null && d.isShowing()) {
			System.out.println("dialog:");
			print(d.getWindow().getDecorView(), "  ");
		}
	}

	private static void print(View v, String indent) {
		// A hidden or gone view is skipped together with all its children.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		} else if (v.getId() > 0 && !(v instanceof ViewGroup)) {
			System.out.println(indent + v.getClass().getSimpleName() + " " + v.getResources().getResourceEntryName(v.getId()));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent);
			}
		}
	}
}
