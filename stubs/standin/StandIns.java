// Stand-in plumbing (no outside counterpart): points every address setting that is not set yet at
// loopback and starts the stand-in servers there, on the ports the settings name, on daemon threads.
// Idempotent; a port already bound (e.g. by another run) is left as it is. Call it before anything
// reads Define.
package standin;

import java.net.URI;

public class StandIns {
	private static boolean sStarted = false;

	public static synchronized void startAll() {
		if (sStarted) return;
		sStarted = true;
		setDefault("fruits.server", "http://127.0.0.1:18080/");
		setDefault("fruits.billing.url", "http://127.0.0.1:18081/bill.etz");
		setDefault("fruits.iap.host", "127.0.0.1");
		setDefault("fruits.iap.port", "18082");
		setDefault("fruits.spnc.url", "http://127.0.0.1:18083/");
		setDefault("rentevo.server", "http://127.0.0.1:18084/");
		GameServer.start(port("fruits.server"));
		BillingServer.start(port("fruits.billing.url"));
		IapLogServer.start(Integer.getInteger("fruits.iap.port"));
		LibraryServer.start(port("rentevo.server"));
	}

	private static void setDefault(String name, String value) {
		if (System.getProperty(name) == null) System.setProperty(name, value);
	}

	private static int port(String name) {
		return URI.create(System.getProperty(name)).getPort();
	}
}
