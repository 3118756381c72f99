package com.draroren.fruits.kocca.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draroren.fruits.Waits;
import com.draroren.fruits.common.Define;
import com.draroren.fruits.data.RListData;
import com.draroren.fruits.data.RankingSQL;
import com.draroren.fruits.data.UserData;
import com.draroren.fruits.util.CommonDialog;
import com.draroren.fruits.util.EzHttpRequest;
import com.draroren.fruits.util.SharedPreference;
import com.draroren.fruits.util.Utils;
import com.facebook.android.Facebook;
import com.facebook.android.SessionEvents;
import com.facebook.android.SessionStore;
import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.lib.profile.GvProfileData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Set;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	static final long ID = 7_300_000_100L;

	@BeforeClass
	public static void servers() {
		StandIns.startAll();
	}

	@Before
	public void reset() throws Exception {
		resetPlayer();
	}

	/** Static state a test must not inherit: player, Facebook listeners, settings, refresh guard. */
	public static void resetPlayer() throws Exception {
		UserData.clear();
		UserData.nGameMode = UserData.GAME_MODE_FACEBOOK;
		SessionEvents.removeAllListener();
		for (String p : new String[] { "facebook.user.id", "facebook.user.name", "facebook.friends", "rentevo.gift.coins",
				"fruits.server.start.coins", "fruits.server.gift.coins" })
			System.clearProperty(p);
		Waits.waitFor("the refresh button's double-press guard", () -> !MainActivity.doubleButtonCheck);
	}

	/** MainActivity as TitleActivity starts it. */
	public static ActivityController<MainActivity> startMain() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		i.putExtra("profileBundle", GvProfileData.getProfileBundle());
		return Robolectric.buildActivity(MainActivity.class, i).setup();
	}

	/** Signs in through the Facebook stand-in as this account and waits for the player's info. */
	public static ActivityController<MainActivity> signIn(long id, String name) throws Exception {
		System.setProperty("facebook.user.id", Long.toString(id));
		System.setProperty("facebook.user.name", name);
		ActivityController<MainActivity> c = startMain();
		Waits.waitFor("sign-in and login", () -> UserData.lFbID == id && text(c.get(), R.id.high_score).length() > 0);
		return c;
	}

	/** The screen is left and destroyed (its Facebook listeners go with it). */
	public static void leave(ActivityController<?> c) {
		c.pause().stop().destroy();
	}

	/** A game-server call in the app's request form. */
	public static JSONObject server(String url, String operator, JSONObject request) throws Exception {
		String r = new EzHttpRequest().getWebResponse(url, "", "",
				(operator == null ? "" : "cmdOperator=" + operator + "&") + "etzJsonData=" + Utils.webEncrypt(request.toString()));
		JSONObject answer = new JSONObject(Utils.decrypt(r, Define.ENCRYPT_DECRYPT_KEY));
		assertEquals(0, answer.getLong("ResultCode"));
		return answer;
	}

	/** The player's coins as the server keeps them. */
	public static long serverCoins(long id) throws Exception {
		return server(Define.CHANGE_COIN_URL, null, new JSONObject().put("FacebookID", id).put("update_coin", 0)).getLong("after_coin");
	}

	/** login.etz as MainActivity posts it. */
	public static JSONObject login(long id) throws Exception {
		return server(Define.LOGIN_URL, null, new JSONObject().put("FacebookID", id).put("AppID", Define.ETZ_SERVICE_NO.toString()));
	}

	/** A game played on another device: login, then the score and coins saved. */
	static void played(long id, long score, long coins) throws Exception {
		login(id);
		server(Define.SAVE_MAX_SCORE_URL, null, new JSONObject().put("FacebookID", id).put("update_score", score).put("update_coin", coins));
	}

	static String text(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int resId(android.graphics.drawable.Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	/** The local ranking table (FRUITS_DB). */
	static ArrayList<RListData> table(Context c) {
		return new RankingSQL(c, null).selectDB(new ArrayList<RListData>());
	}

	/** Whether a Facebook session is kept on the device. */
	static boolean sessionKept(Context c) {
		return SessionStore.restore(new Facebook(MainActivity.APP_ID), c);
	}

	/** The ranking rows on screen: the user text of each, and which is highlighted. */
	static ArrayList<String> rows(MainActivity a) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ListView list = a.findViewById(R.id.ranklist);
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			String user = ((TextView) row.findViewById(R.id.listRankNum)).getText() + " "
					+ ((TextView) row.findViewById(R.id.rankUser)).getText().toString().replace('\n', ' ');
			rows.add(resId(row.getBackground()) == R.drawable.rank_blue ? user + " *" : user);
		}
		return rows;
	}

	static AlertDialog consentDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing() ? (AlertDialog) d : null;
	}

	static void assertTitleStarted(MainActivity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(TitleActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertEquals(UserData.GAME_MODE_NONE, UserData.nGameMode);
	}

	// Sign-in, login, ranking: coins, best score and own row from login.etz;
	// consent asked until given, then never again; friends from frank.etz ordered by this week's best,
	// own row highlighted; own row -> weekly chart, friend's row -> VS chart.
	@Test
	public void signInLoginConsentAndRanking() throws Exception {
		long me = ID + 1, top = ID + 2, low = ID + 3, stranger = ID + 4;
		System.setProperty("fruits.server.start.coins", "2500");
		played(top, 5000, 0);
		played(low, 200, 0);
		played(me, 3000, 120);
		System.setProperty("facebook.friends", top + ":Topper," + low + ":Lowe," + stranger + ":Stranger");

		MainActivity a = signIn(me, "Mine").get();
		assertEquals("2,620", text(a, R.id.mainCoinPoint));
		assertEquals("3,000", text(a, R.id.high_score));
		ArrayList<RListData> db = table(a);
		assertEquals(1, db.size());
		assertEquals(me, (long) db.get(0).getlfbID());
		assertEquals("[1 Mine 3,000 PT *]", rows(a).toString());

		// The first login asks for consent by itself; "no" sends nothing and stores nothing.
		AlertDialog ask = consentDialog();
		assertNotNull(ask);
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
		assertFalse(SharedPreference.getBoolean(a, "SETTING_CONTENTS", false));
		assertEquals(1, rows(a).size());

		// Refresh asks again; "yes" is stored and the friends who play are listed by this week's best.
		a.findViewById(R.id.btnRefresh).performClick();
		ask = consentDialog();
		assertNotNull(ask);
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(SharedPreference.getBoolean(a, "SETTING_CONTENTS", false));
		Waits.waitFor("friends' ranking", () -> rows(a).size() == 3);
		assertEquals("[1 Topper 5,000 PT, 2 Mine 3,000 PT *, 3 Lowe 200 PT]", rows(a).toString());

		// Consent given: refresh goes straight to the server and the order follows the new scores.
		played(low, 9000, 0);
		Waits.waitFor("the refresh button's double-press guard", () -> !MainActivity.doubleButtonCheck);
		a.findViewById(R.id.btnRefresh).performClick();
		assertEquals(null, consentDialog());
		Waits.waitFor("refreshed ranking", () -> rows(a).get(0).startsWith("1 Lowe"));
		assertEquals("[1 Lowe 9,000 PT, 2 Topper 5,000 PT, 3 Mine 3,000 PT *]", rows(a).toString());

		// Own row: this player's weekly chart (0..3,000 in a 50 K step).
		ListView list = a.findViewById(R.id.ranklist);
		list.getChildAt(2).performClick();
		CommonDialog chart = (CommonDialog) ShadowDialog.getLatestDialog();
		assertTrue(chart.isShowing());
		assertEquals("Mine", ((TextView) chart.findViewById(R.id.popupTitleNick)).getText().toString());
		assertEquals(View.VISIBLE, chart.findViewById(R.id.record).getVisibility());
		assertEquals("200 K", ((TextView) chart.findViewById(R.id.point1)).getText().toString());
		chart.findViewById(R.id.btn_popup_back).performClick();
		assertFalse(chart.isShowing());

		// A friend's row: both players' weeks in one chart (0..9,000: a 3 K step, so that 9 K fits).
		list.getChildAt(0).performClick();
		CommonDialog vs = (CommonDialog) ShadowDialog.getLatestDialog();
		assertTrue(vs != chart && vs.isShowing());
		assertEquals(R.drawable.vs, resId(((ImageView) vs.findViewById(R.id.popTitleImg)).getDrawable()));
		assertEquals(a.getString(R.string.rtitle_me), ((TextView) vs.findViewById(R.id.popupTitleNick)).getText().toString());
		assertEquals("Lowe", ((TextView) vs.findViewById(R.id.popupTitleFriend)).getText().toString());
		assertEquals("12 K", ((TextView) vs.findViewById(R.id.point1)).getText().toString());
	}

	// No account, a Facebook auth error (it signs out) or a refused login lead back to the title.
	@Test
	public void noAccountOrAuthErrorLeadsToTitle() throws Exception {
		ActivityController<MainActivity> c = startMain();
		MainActivity none = c.get();
		Waits.waitFor("sign-in cancelled", () -> none.isFinishing());
		assertTitleStarted(none);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Facebook Login Error"));
		leave(c);

		// The session kept on the device belongs to another account than Facebook now has.
		long me = ID + 11;
		leave(signIn(me, "Former"));
		UserData.nGameMode = UserData.GAME_MODE_FACEBOOK;
		System.setProperty("facebook.user.id", Long.toString(ID + 12));
		MainActivity stale = startMain().get();
		Waits.waitFor("auth error handled", () -> stale.isFinishing());
		assertTitleStarted(stale);
		assertEquals("Facebook Login Auth Fail", ShadowToast.getTextOfLatestToast());
		assertEquals(0L, (long) UserData.lFbID);
		assertFalse(sessionKept(stale));
		assertEquals(0, table(stale).size());

		// The game server refuses the login of an account it cannot serve.
		resetPlayer();
		System.setProperty("facebook.user.id", "0");
		MainActivity refused = startMain().get();
		Waits.waitFor("login refused", () -> refused.isFinishing());
		assertTitleStarted(refused);
	}

	// Config dialog: push on/off flips the stored consent and its image; back closes;
	// logout asks to confirm (cancel keeps everything), then clears player, ranking table and session.
	@Test
	public void configPushAndLogout() throws Exception {
		long me = ID + 21;
		MainActivity a = signIn(me, "Leaver").get();
		a.findViewById(R.id.btnConfig).performClick();
		CommonDialog config = (CommonDialog) ShadowDialog.getLatestDialog();
		assertTrue(config.isShowing());
		ImageView push = config.findViewById(R.id.btn_push_on_off);
		assertEquals(R.drawable.btnimg_pushon, resId(push.getDrawable()));
		push.performClick();
		assertFalse(GvDataManager.shared().isUserAcceptC2dm(a));
		assertEquals(R.drawable.btnimg_pushoff, resId(push.getDrawable()));
		push.performClick();
		assertTrue(GvDataManager.shared().isUserAcceptC2dm(a));
		assertEquals(R.drawable.btnimg_pushon, resId(push.getDrawable()));
		config.findViewById(R.id.btn_popup_back2).performClick();
		assertFalse(config.isShowing());

		a.findViewById(R.id.btnConfig).performClick();
		config = (CommonDialog) ShadowDialog.getLatestDialog();
		config.findViewById(R.id.btn_facebooklogout).performClick();
		assertFalse(config.isShowing());
		CommonDialog confirm = (CommonDialog) ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.facebook_logout_text).getVisibility());
		confirm.findViewById(R.id.btn_cancel).performClick();
		assertFalse(confirm.isShowing());
		assertEquals(me, (long) UserData.lFbID);
		assertTrue(sessionKept(a));

		a.findViewById(R.id.btnConfig).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_facebooklogout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_logout).performClick();
		Waits.waitFor("logout", () -> a.isFinishing());
		assertTitleStarted(a);
		assertEquals(0L, (long) UserData.lFbID);
		assertEquals("-1", UserData.szCoin);
		assertEquals(0, table(a).size());
		assertFalse(sessionKept(a));
	}

	// Offerwall award: back on MainActivity after sign-in, a waiting gift is
	// announced, its value goes to coin.etz and the coin total on screen follows.
	@Test
	public void offerwallGiftGoesToCoins() throws Exception {
		long me = ID + 31;
		leave(signIn(me, "Gifted"));
		long before = Long.parseLong(UserData.szCoin);

		System.setProperty("rentevo.gift.coins", "300");
		Set<Thread> http = Waits.httpThreads();
		MainActivity back = startMain().get();
		Waits.waitFor("gift award", () -> UserData.szCoin.equals(Long.toString(before + 300)));
		Waits.assertOffTheMainThread(http);
		assertEquals(Utils.EZNumberFormat(before + 300), text(back, R.id.mainCoinPoint));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("value : 300"));
		assertEquals(before + 300, serverCoins(me));
		assertFalse(back.isFinishing());
	}

	// One answer with two gifts: each gift's own coins go to coin.etz.
	@Test
	public void twoGiftsInOneAnswer() throws Exception {
		long me = ID + 41;
		MainActivity a = signIn(me, "Twice").get();
		long before = Long.parseLong(UserData.szCoin);
		a.onGetGift(new JSONArray().put(new JSONObject().put("name", "coin").put("value", "100"))
				.put(new JSONObject().put("name", "coin").put("value", "250")));
		Waits.waitFor("both awards", () -> UserData.szCoin.equals(Long.toString(before + 350)));
		assertEquals(before + 350, serverCoins(me));
		assertEquals(Utils.EZNumberFormat(before + 350), text(a, R.id.mainCoinPoint));
	}
}
