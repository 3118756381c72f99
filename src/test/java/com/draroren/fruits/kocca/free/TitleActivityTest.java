/*
 * Checks how the app is entered and left. The launcher entry resolves to an alias of the licence
 * activity, and that activity's view link reaches LogoActivity. The title screen's two start
 * buttons open the online and offline screens, each with a profile bundle and with
 * UserData.nGameMode set to the matching mode.
 */
package com.draroren.fruits.kocca.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.TextView;

import com.draroren.fruits.data.UserData;
import com.rentevo.lib.GvDrmActivity;
import com.rentevo.lib.profile.GvProfileData;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class TitleActivityTest {

	@BeforeClass
	public static void servers() {
		StandIns.startAll();
	}

	private static String clickOpens(Activity a, int button) {
		a.findViewById(button).performClick();
		// getNextStartedActivity removes the intent it returns, so each clickOpens call sees only
		// the activity its own click started.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertNotNull(next.getBundleExtra("profileBundle"));
		return next.getComponent().getClassName();
	}

	// The launcher is the licence screen; the link it opens reaches LogoActivity
	@Test
	public void launcherAndLinkResolve() {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The launcher intent is limited to the app's own package, so only its own launcher entry
		// can resolve.
		ActivityInfo launcher = pm.resolveActivity(main, 0).activityInfo;
		assertEquals("com.draroren.fruits.kocca.free.DRMLicensing", launcher.name);
		// DRMLicensing is an activity-alias: the name it resolves to differs from the class, and
		// targetActivity names GvDrmActivity.
		assertEquals(GvDrmActivity.class.getName(), launcher.targetActivity);
		// the link as GvDrmActivity.callGameActivitIntent builds it
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("rentevo://" + GvProfileData.getComponentName()));
		// MATCH_DEFAULT_ONLY matches only intent filters that carry the default category, as an
		// implicit startActivity would.
		assertEquals(LogoActivity.class.getName(), pm.resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
	}

	// The version, online and offline starts in their modes, back leaves
	@Test
	public void titleStartsBothModesAndBackLeaves() {
		UserData.clear();
		Activity title = ItemChargeActivityTest.open(TitleActivity.class);
		assertEquals("Ver 1.0.0", ((TextView) title.findViewById(R.id.versionText)).getText().toString());
		assertEquals(MainActivity.class.getName(), clickOpens(title, R.id.btn_facebook_login));
		assertEquals(UserData.GAME_MODE_FACEBOOK, UserData.nGameMode);
		assertEquals(ItemChargeOfflineActivity.class.getName(), clickOpens(title, R.id.playOffline));
		assertEquals(UserData.GAME_MODE_PLAYOFFLINE, UserData.nGameMode);
		// Both the down and the up event are sent, because the platform completes a back press on
		// the up event that follows a tracked down.
		title.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		title.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(title.isFinishing());
	}
}
