/*
 * Uploads the player's best score and earned coins, then applies the server's coin balance.
 * execute builds JSON from UserData, encrypts it, posts it as the etzJsonData field and keeps the
 * raw reply. onPostExecute must run afterwards to decrypt that reply, check ResultCode and copy
 * after_coin into UserData.szCoin.
 */
package com.draroren.fruits.data;

import com.draroren.fruits.common.Define;
import com.draroren.fruits.util.EzHttpRequest;
import com.draroren.fruits.util.Utils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveMaxScore {
	private String mszSendData = null; // json data
	private EzHttpRequest mEzhr = null;
	private String mszResult = null;

	public SaveMaxScore() {
		mEzhr = new EzHttpRequest();
	}

	public void execute() {
		try {
			mszSendData = initJSon();
			if (mszSendData != null) {
				String szTemp = Utils.webEncrypt(mszSendData);
				mszResult = mEzhr.getWebResponse(Define.SAVE_MAX_SCORE_URL, "",
						"", "etzJsonData=" + szTemp);

			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (ConnectException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Cleared after the request, so a second execute on the same instance sends nothing.
			mEzhr = null;
		}
	}

	protected String initJSon() {

		JSONObject js = new JSONObject();

		try {
			js.put("FacebookID", UserData.lFbID);
			js.put("update_score", UserData.lMaxScore);
			// A non-numeric szGetGameCoin throws NumberFormatException, which escapes this catch
			// and stops execute before sending.
			js.put("update_coin", Integer.parseInt(UserData.szGetGameCoin));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return js.toString();
	}

	public int onPostExecute() {

		try {
			if (mszResult == null) {
				return -1;
			}

			String szDecrypt = Utils.decrypt(mszResult, Define.ENCRYPT_DECRYPT_KEY);
			JSONObject jsonObj = new JSONObject(szDecrypt);

			long lResultCode = jsonObj.getLong("ResultCode");
			// Any nonzero ResultCode counts as failure and leaves szCoin unchanged.
			if (lResultCode != 0L) {
				return -1;
			}

			// After_coin Update
			UserData.szCoin = jsonObj.getString("after_coin");

			return 0;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mEzhr = null;
		}

		return -1;
	}
}
