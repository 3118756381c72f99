// Stand-in plumbing (no outside counterpart): starts the stand-in servers on free loopback ports,
// on daemon threads, and points every address setting at them. The servers start once per class
// loader (Robolectric gives each sandbox its own copy of these classes, with its own state); each
// call points the settings at this copy's servers again. Call it before anything reads Define.
package standin;

public class StandIns {
	private static int sGamePort = -1, sBillingPort, sIapPort, sLibraryPort;

	public static synchronized void startAll() {
		if (sGamePort < 0) {
			sGamePort = GameServer.start(0);
			sBillingPort = BillingServer.start(0);
			sIapPort = IapLogServer.start(0);
			sLibraryPort = LibraryServer.start(0);
		}
		System.setProperty("fruits.server", "http://127.0.0.1:" + sGamePort + "/");
		System.setProperty("fruits.billing.url", "http://127.0.0.1:" + sBillingPort + "/bill.etz");
		System.setProperty("fruits.iap.host", "127.0.0.1");
		System.setProperty("fruits.iap.port", Integer.toString(sIapPort));
		// Nothing listens here: Robolectric's WebView fetches nothing.
		System.setProperty("fruits.spnc.url", "http://127.0.0.1/community/");
		System.setProperty("rentevo.server", "http://127.0.0.1:" + sLibraryPort + "/");
	}
}
