// Stand-in for the game's server at Define.SERVER_DOMAIN + "Fruits_S/*.etz" (setting fruits.server):
// players kept in memory, keyed by FacebookID. Each request is POST etzJsonData=<URL-encoded Base64 of
// AES(JSON)> (giftcoin.etz also cmdOperator=...) with the app's key, Define.ENCRYPT_DECRYPT_KEY; each
// answer is Base64 of AES(JSON) with the same key, ResultCode 0 on success:
//   login.etz    {FacebookID, AppID} -> UserInfo{facebook_no, coin}, UserScoreInfo{score_current,
//                score_week_1..4}; a new player starts with fruits.server.start.coins (default 1000)
//   frank.etz    [{fbFriendsID}...] -> ListSize, UserList[{facebook_no, score_current, score_week_1..4}]
//                of the sent friends who play here
//   save.etz     {FacebookID, update_score, update_coin} -> this week's best raised, coins added; after_coin
//   coin.etz     {FacebookID, update_coin} -> coins added (may be negative); after_coin
//   giftcoin.etz cmdOperator=selectGiftCoin {FacebookID} -> GiftCoin (fruits.server.gift.coins, default 0,
//                waiting for each player until taken); cmdOperator=getGiftCoin -> gift added; after_coin
// ResultCode: 1 unknown player, 2 coins would fall below zero, 3 unknown cmdOperator, 9 bad request.
// Weeks run Monday to Sunday (UTC); score_week_N is the best of N weeks ago.
package standin;

import com.draroren.fruits.common.Define;
import com.draroren.fruits.util.CipherUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GameServer {
	private static final int OK = 0, UNKNOWN_PLAYER = 1, NOT_ENOUGH_COIN = 2, UNKNOWN_OPERATOR = 3, BAD_REQUEST = 9;

	private static final Map<Long, Player> sPlayers = new HashMap<Long, Player>();

	private static class Player {
		long coin;
		boolean giftTaken = false;
		final Map<Long, Long> best = new HashMap<Long, Long>(); // week -> best score
	}

	public static synchronized int start(int port) {
		return Loopback.listen(port, "GameServer", new Loopback.Answer() {
			public String answer(String path, Map<String, String> form) throws JSONException {
				if (!path.startsWith("/Fruits_S/")) return null;
				JSONObject result;
				synchronized (sPlayers) {
					try {
						result = GameServer.answer(path.substring("/Fruits_S/".length()), form.get("cmdOperator"), form.get("etzJsonData"));
					} catch (JSONException e) {
						result = result(BAD_REQUEST);
					}
				}
				return result == null ? null : CipherUtil.encryptToBase64(result.toString(), Define.ENCRYPT_DECRYPT_KEY);
			}
		});
	}

	private static JSONObject answer(String page, String operator, String data) throws JSONException {
		if (!page.equals("login.etz") && !page.equals("frank.etz") && !page.equals("save.etz")
				&& !page.equals("coin.etz") && !page.equals("giftcoin.etz")) {
			return null;
		}
		Object request = null;
		String json = data == null ? null : CipherUtil.decryptFromBase64(data, Define.ENCRYPT_DECRYPT_KEY);
		try {
			if (json != null) request = new JSONTokener(json).nextValue();
		} catch (JSONException e) {
		}

		if (page.equals("frank.etz")) {
			if (!(request instanceof JSONArray)) return result(BAD_REQUEST);
			JSONArray friends = (JSONArray) request;
			JSONArray list = new JSONArray();
			for (int i = 0; i < friends.length(); i++) {
				JSONObject friend = friends.optJSONObject(i);
				if (friend == null || !friend.has("fbFriendsID")) return result(BAD_REQUEST);
				long id = friend.getLong("fbFriendsID");
				Player p = sPlayers.get(id);
				if (p != null) list.put(scores(new JSONObject().put("facebook_no", id), p));
			}
			return result(OK).put("ListSize", list.length()).put("UserList", list);
		}

		if (!(request instanceof JSONObject) || !((JSONObject) request).has("FacebookID")) return result(BAD_REQUEST);
		JSONObject req = (JSONObject) request;
		long id = req.getLong("FacebookID");
		if (id <= 0) return result(BAD_REQUEST); // no Facebook account has this id
		Player p = sPlayers.get(id);

		if (page.equals("login.etz")) {
			if (p == null) {
				p = new Player();
				p.coin = Long.getLong("fruits.server.start.coins", 1000);
				sPlayers.put(id, p);
			}
			return result(OK).put("UserInfo", new JSONObject().put("facebook_no", id).put("coin", p.coin))
					.put("UserScoreInfo", scores(new JSONObject(), p));
		}
		if (p == null) return result(UNKNOWN_PLAYER);

		if (page.equals("giftcoin.etz")) {
			long gift = p.giftTaken ? 0 : Math.max(0, Long.getLong("fruits.server.gift.coins", 0));
			if ("selectGiftCoin".equals(operator)) return result(OK).put("GiftCoin", gift);
			if (!"getGiftCoin".equals(operator)) return result(UNKNOWN_OPERATOR);
			if (gift > 0) {
				p.coin += gift;
				p.giftTaken = true;
			}
			return result(OK).put("GiftCoin", 0).put("after_coin", p.coin);
		}

		// save.etz, coin.etz
		long coin = p.coin + req.optLong("update_coin", 0);
		if (coin < 0) return result(NOT_ENOUGH_COIN);
		p.coin = coin;
		if (page.equals("save.etz")) {
			long week = week();
			Long best = p.best.get(week);
			long score = req.optLong("update_score", 0);
			if (best == null || score > best) p.best.put(week, score);
		}
		return result(OK).put("after_coin", p.coin);
	}

	private static JSONObject result(int code) throws JSONException {
		return new JSONObject().put("ResultCode", code);
	}

	private static JSONObject scores(JSONObject o, Player p) throws JSONException {
		long week = week();
		o.put("score_current", best(p, week));
		for (int i = 1; i <= 4; i++) o.put("score_week_" + i, best(p, week - i));
		return o;
	}

	private static long best(Player p, long week) {
		Long best = p.best.get(week);
		return best == null ? 0 : best;
	}

	// Weeks since the Monday before 1970-01-01 (a Thursday).
	private static long week() {
		return Math.floorDiv(System.currentTimeMillis() / 86400000L + 3, 7);
	}
}
