/*
 * Drives CoinShopActivity under Robolectric against the servers StandIns starts. Each test signs a
 * player in with the ItemChargeActivityTest helpers and opens the shop. buy() then takes one pack
 * from the list click, through the confirm popup, to an EzAndroidPurchase activity, and hands that
 * activity's result back to the shop. BillingService.sPaid decides whether the purchase comes back
 * paid. Each test checks the shown coin text, the server's count read by a fresh login, and how
 * many records IapLogServer has received.
 */
package com.draroren.fruits.kocca.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dungeons.BillingService;
import com.draroren.fruits.Waits;
import com.draroren.fruits.data.UserData;
import com.draroren.fruits.purchase.CoinListData;
import com.draroren.fruits.purchase.EzAndroidPurchase;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.IapLogServer;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class CoinShopActivityTest {
	/**
	 * Expected image and text resource ids for each pack, indexed the same way as the list rows.
	 */
	private final CoinListData packs = new CoinListData();

	@BeforeClass
	public static void servers() {
		// Runs once before any test in the class, so the servers are up before any shop opens.
		StandIns.startAll();
	}

	private static String coins(Activity shop) {
		// The total as displayed, with grouping separators, so 1000 coins reads "1,000".
		return ((TextView) shop.findViewById(R.id.ShopCoinPoint)).getText().toString();
	}

	/** Touches the pack, confirms, runs EzAndroidPurchase on the started intent and hands its result back. */
	private void buy(Activity shop, int pack) throws Exception {
		ListView list = (ListView) shop.findViewById(R.id.coinShopList);
		// performItemClick needs a row view, so a fresh one is built from the adapter; the pack
		// index serves as both position and id.
		list.performItemClick(list.getAdapter().getView(pack, null, list), pack, pack);
		Dialog confirm = ShadowDialog.getLatestDialog();
		// Checking the popup body against that pack's text makes sure the click picked the
		// intended pack before anything is bought.
		assertEquals(shop.getString(packs.text[pack]), ((TextView) confirm.findViewById(R.id.popupBodyText)).getText().toString());
		confirm.findViewById(R.id.btn_popup_buy).performClick();
		// The buy button starts the purchase for a result; the same intent builds
		// EzAndroidPurchase, so that activity sees the shop's extras.
		ShadowActivity.IntentForResult request = shadowOf(shop).getNextStartedActivityForResult();
		EzAndroidPurchase purchase = Robolectric.buildActivity(EzAndroidPurchase.class, request.intent).setup().get();
		// The purchase activity finishes only after the store answers, on its own schedule;
		// reading its result code before that would see no result.
		Waits.waitFor("the store's answer", purchase::isFinishing);
		// Delivers the result to the shop's onActivityResult as if the purchase screen had closed.
		shadowOf(shop).receiveResult(request.intent, shadowOf(purchase).getResultCode(), shadowOf(purchase).getResultIntent());
	}

	// Six packs with image and text, the coin total; a paid purchase is logged
	// through RentevoIAP and its coins are added through coin.etz, the new total shown
	@Test
	public void paidPurchaseLogsAndAddsCoins() throws Exception {
		// A player id that no other test in this file uses.
		long fb = 4080001L;
		// A new player starts with 1000 coins, which is why the shop first shows "1,000".
		ItemChargeActivityTest.signIn(fb, 1000);
		Activity shop = ItemChargeActivityTest.open(CoinShopActivity.class);
		assertEquals("1,000", coins(shop));
		ListView list = (ListView) shop.findViewById(R.id.coinShopList);
		assertEquals(6, list.getAdapter().getCount());
		for (int i = 0; i < 6; i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Compares the resource id the row's drawable was created from with the pack's image
			// id.
			assertEquals(packs.img[i].intValue(), shadowOf(((ImageView) row.findViewById(R.id.imgViewPrice)).getDrawable()).getCreatedFromResId());
			assertEquals(shop.getString(packs.text[i]), ((TextView) row.findViewById(R.id.textView1)).getText().toString());
		}

		// Record count before buying, so the later wait needs a new record rather than any record.
		int logged = IapLogServer.received().size();
		// Makes the purchase come back paid; the finally block resets it even if buy throws, so
		// the unpaid test still sees false.
		BillingService.sPaid = true;
		try {
			buy(shop, 0);
		} finally {
			BillingService.sPaid = false;
		}
		// Pack 0 adds 30,000 coins, so 1,000 + 30,000 = 31,000; the wait is needed because
		// coin.etz answers asynchronously.
		Waits.waitFor("coins added", () -> coins(shop).equals("31,000"));
		Waits.waitFor("purchase logged", () -> IapLogServer.received().size() > logged);
		List<String> log = IapLogServer.received();
		// The newest record names the pack that was bought.
		assertTrue(log.get(log.size() - 1).contains("|item_name=30000 COINS|item_price=1|item_paycode=fraf_30000c|"));
		// A login with no start coins only reads the server's count, which proves the coins were
		// stored on the server and not just shown.
		assertEquals(31000, ItemChargeActivityTest.login(fb, 0));
	}

	// Unpaid (the stand-in's answer) shows the failure and changes nothing;
	// back -> MainActivity
	@Test
	public void unpaidPurchaseChangesNothing() throws Exception {
		long fb = 4080002L;
		ItemChargeActivityTest.signIn(fb, 1000);
		Activity shop = ItemChargeActivityTest.open(CoinShopActivity.class);
		// Baseline, so the final check can show that no purchase record was added.
		int logged = IapLogServer.received().size();
		// sPaid is left false here, so the purchase comes back unpaid.
		buy(shop, 1);
		Waits.waitFor("failure", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(shop.getString(R.string.purchase_failed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Nothing changed anywhere: not the shown total, not UserData, not the server, not the
		// log.
		assertEquals("1,000", coins(shop));
		assertEquals("1000", UserData.szCoin);
		assertEquals(1000, ItemChargeActivityTest.login(fb, 0));
		assertEquals(logged, IapLogServer.received().size());

		// The back button starts MainActivity and finishes the shop.
		shop.findViewById(R.id.btnCoinShopBack).performClick();
		assertEquals(MainActivity.class.getName(), ItemChargeActivityTest.next(shop));
		assertTrue(shop.isFinishing());
	}
}
