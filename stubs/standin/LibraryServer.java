// Stand-in for the Rentevo library server (com.rentevo.lib: licence check, profile, push id,
// Torchwood session reports and news), reached at the setting "rentevo.server". Requests are
// form-encoded POSTs; what it receives stays in memory for tests to read. Its licence answer is
// always a refusal.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Endpoints (POST, application/x-www-form-urlencoded, UTF-8; every request carries the profile
 * fields gid, sale_cd, company, component, app_ver, is_rooting, gvnews, package, android_id,
 * model, language):
 * <ul>
 * <li>/license: text "DENY\n" + reason, always.</li>
 * <li>/profile: stores the fields; text "OK\n" + profiles received from that device
 * ("ERROR\nno gid" without a gid).</li>
 * <li>/push: reg_id and push ("1" registers the id for the device, "0" unregisters it); "OK".</li>
 * <li>/torchwood: counts a session report (event=resume) of the device; "OK\n" + its count.</li>
 * <li>/news: XML &lt;nexus count="N"&gt; with one &lt;news id="1"&gt;&lt;title/&gt;&lt;message/&gt;
 * when the setting "rentevo.news" (the message text) is set, none otherwise.</li>
 * </ul>
 */
public final class LibraryServer {

	// what the server received
	private static final List<Map<String, String>> sProfiles = new ArrayList<Map<String, String>>();
	private static final Map<String, String> sPushIds = new LinkedHashMap<String, String>();
	private static final List<String> sPushEvents = new ArrayList<String>();
	private static final Map<String, Integer> sTorchwood = new HashMap<String, Integer>();
	private static final List<Map<String, String>> sLicenceChecks = new ArrayList<Map<String, String>>();
	private static final List<Map<String, String>> sNewsChecks = new ArrayList<Map<String, String>>();

	private LibraryServer() {
	}

	/** Starts the server on 127.0.0.1:port (0: a free one), daemon threads; the bound port, or -1. */
	public static synchronized int start(int port) {
		return Loopback.listen(port, "LibraryServer", new Loopback.Answer() {
			public String answer(String path, Map<String, String> form) {
				if (path.endsWith("/license"))
					return licence(form);
				if (path.endsWith("/profile"))
					return profile(form);
				if (path.endsWith("/push"))
					return push(form);
				if (path.endsWith("/torchwood"))
					return torchwood(form);
				if (path.endsWith("/news"))
					return news(form);
				return null;
			}
		});
	}

	// ---- what tests read ----------------------------------------------------------------

	/** Every profile received, oldest first. */
	public static synchronized List<Map<String, String>> profiles() {
		return new ArrayList<Map<String, String>>(sProfiles);
	}

	/** The push id registered for each device (android_id), unregistered ones removed. */
	public static synchronized Map<String, String> pushIds() {
		return new LinkedHashMap<String, String>(sPushIds);
	}

	/** "register:<id>" / "unregister:<id>", in order. */
	public static synchronized List<String> pushEvents() {
		return new ArrayList<String>(sPushEvents);
	}

	/** Session reports of all devices. */
	public static synchronized int torchwoodCount() {
		int total = 0;
		for (int n : sTorchwood.values())
			total += n;
		return total;
	}

	public static synchronized List<Map<String, String>> licenceChecks() {
		return new ArrayList<Map<String, String>>(sLicenceChecks);
	}

	public static synchronized List<Map<String, String>> newsChecks() {
		return new ArrayList<Map<String, String>>(sNewsChecks);
	}

	/** Forgets everything received. */
	public static synchronized void reset() {
		sProfiles.clear();
		sPushIds.clear();
		sPushEvents.clear();
		sTorchwood.clear();
		sLicenceChecks.clear();
		sNewsChecks.clear();
	}

	private static String licence(Map<String, String> form) {
		synchronized (LibraryServer.class) {
			sLicenceChecks.add(form);
		}
		String gid = form.get("gid");
		String version = form.get("app_ver");
		String reason;
		if (gid == null || gid.length() == 0) {
			reason = "게임 정보가 없어 라이선스를 확인할 수 없습니다.\nNo game id was sent.";
		} else {
			reason = "이 기기에는 게임 " + gid + " (버전 " + (version == null ? "?" : version)
					+ ")의 라이선스가 없습니다.\nNo licence for game " + gid + " on this device.";
		}
		return "DENY\n" + reason;
	}

	private static synchronized String profile(Map<String, String> form) {
		if (form.get("gid") == null || form.get("gid").length() == 0)
			return "ERROR\nno gid";
		sProfiles.add(form);
		int fromDevice = 0;
		for (Map<String, String> p : sProfiles) {
			if (device(p).equals(device(form)))
				fromDevice++;
		}
		return "OK\n" + fromDevice;
	}

	private static synchronized String push(Map<String, String> form) {
		String regId = form.get("reg_id");
		if (regId == null || regId.length() == 0)
			return "ERROR\nno reg_id";
		if ("0".equals(form.get("push"))) {
			sPushIds.remove(device(form));
			sPushEvents.add("unregister:" + regId);
		} else {
			sPushIds.put(device(form), regId);
			sPushEvents.add("register:" + regId);
		}
		return "OK";
	}

	private static synchronized String torchwood(Map<String, String> form) {
		String device = device(form);
		Integer n = sTorchwood.get(device);
		n = (n == null) ? 1 : n + 1;
		sTorchwood.put(device, n);
		return "OK\n" + n;
	}

	private static String news(Map<String, String> form) {
		synchronized (LibraryServer.class) {
			sNewsChecks.add(form);
		}
		String text = System.getProperty("rentevo.news");
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		if (text == null || text.length() == 0) {
			xml.append("<nexus count=\"0\"/>\n");
		} else {
			xml.append("<nexus count=\"1\">\n<news id=\"1\"><title>").append(escape(gameTitle(form)))
					.append("</title><message>").append(escape(text)).append("</message></news>\n</nexus>\n");
		}
		return xml.toString();
	}

	private static String gameTitle(Map<String, String> form) {
		String component = form.get("component");
		return "News" + (component == null ? "" : " - " + component);
	}

	private static String device(Map<String, String> form) {
		String id = form.get("android_id");
		return id == null ? "" : id;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
