// Stand-in for the billing server (EzAndroidPurchase's bill.etz, setting fruits.billing.url), as
// EzHttpRequest.request talks to it: POST etzJsonData=<URL-encoded Base64 of AES(JSON)> with
// EzHttpRequest.ENCRYPT_DECRYPT_KEY, answered with Base64 of AES(JSON) with the same key. Orders are kept
// in memory. Key names are EzOrderInfo's:
//   etzRequest=reqProductInfo {service_NO, external_ID, ...} -> product_Key "p<service_NO>_<external_ID>",
//              product_APP_ID "A<service_NO>"
//   etzRequest=reqOrder       {service_NO, ...} -> a new order_NO (1, 2, 3, ...)
//   etzRequest=reqCertBill    {order_NO, service_NO, ...} -> order_State 1 (certified), award_NO,
//              award_State, seq_NO, return_URL
// Success: etzResult=resSuccess and etzResponse=res...; failure: etzResult=resError, etzErrorMessage a
// number: 100 bad request, 101 no service number, 103 unknown etzRequest, 201 unknown order,
// 202 order of another service.
package standin;

import com.draroren.fruits.purchase.EzOrderInfo;
import com.draroren.fruits.util.CipherUtil;
import com.draroren.fruits.util.EzHttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingServer {
	private static final int ORDERED = 0, CERTIFIED = 1;

	private static long sLastOrderNo = 0;
	private static long sLastSeqNo = 0;
	private static final Map<Long, Order> sOrders = new HashMap<Long, Order>();

	private static class Order {
		long serviceNo;
		long state = ORDERED;
		long seqNo;
	}

	public static synchronized int start(int port) {
		return Loopback.listen(port, "BillingServer", new Loopback.Answer() {
			public String answer(String path, Map<String, String> form) throws JSONException {
				if (!path.equals("/bill.etz")) return null;
				String data = form.get("etzJsonData");
				String json = data == null ? null : CipherUtil.decryptFromBase64(data, EzHttpRequest.ENCRYPT_DECRYPT_KEY);
				JSONObject result;
				synchronized (sOrders) {
					try {
						result = BillingServer.answer(json == null ? null : new JSONObject(json));
					} catch (JSONException e) {
						result = error(100);
					}
				}
				return CipherUtil.encryptToBase64(result.toString(), EzHttpRequest.ENCRYPT_DECRYPT_KEY);
			}
		});
	}

	private static JSONObject answer(JSONObject req) throws JSONException {
		if (req == null || !EzOrderInfo.VALUE_WEB_PROTOCOL.equals(req.optString(EzOrderInfo.KEY_WEB_PROTOCOL))) return error(100);
		long serviceNo = req.optLong(EzOrderInfo.KEY_SERVICE_NO, 0);
		if (serviceNo <= 0) return error(101);
		String request = req.optString(EzOrderInfo.KEY_CS_REQUEST);

		if (request.equals(EzOrderInfo.VALUE_CS_REQUEST_PRODUCT_INFO)) {
			return success(EzOrderInfo.VALUE_SC_RESPONSE_PRODUCT_INFO)
					.put(EzOrderInfo.KEY_SC_PRODUCT_KEY, "p" + serviceNo + "_" + req.optString(EzOrderInfo.KEY_CS_EXTERNAL_ID))
					.put(EzOrderInfo.KEY_SC_PRODUCT_APP_ID, "A" + serviceNo);
		}
		if (request.equals(EzOrderInfo.VALUE_CS_REQUEST_ORDER)) {
			Order order = new Order();
			order.serviceNo = serviceNo;
			long orderNo = ++sLastOrderNo;
			sOrders.put(orderNo, order);
			return success(EzOrderInfo.VALUE_SC_RESPONSE_ORDER).put(EzOrderInfo.KEY_ORDER_NO, orderNo);
		}
		if (request.equals(EzOrderInfo.VALUE_CS_REQUEST_CERTIFICATE_BILL)) {
			long orderNo = req.optLong(EzOrderInfo.KEY_ORDER_NO, 0);
			Order order = sOrders.get(orderNo);
			if (order == null) return error(201);
			if (order.serviceNo != serviceNo) return error(202);
			if (order.state == ORDERED) {
				order.state = CERTIFIED;
				order.seqNo = ++sLastSeqNo;
			}
			return success(EzOrderInfo.VALUE_SC_RESPONSE_CERTIFICATE_BILL)
					.put(EzOrderInfo.KEY_SC_ORDER_STATE, order.state)
					.put(EzOrderInfo.KEY_SC_AWARD_NO, orderNo)
					.put(EzOrderInfo.KEY_SC_AWARD_STATE, order.state)
					.put(EzOrderInfo.KEY_SC_SEQUENCE_NO, order.seqNo)
					.put(EzOrderInfo.KEY_SC_RETURN_URL, "");
		}
		return error(103);
	}

	private static JSONObject success(String response) throws JSONException {
		return new JSONObject().put(EzOrderInfo.KEY_SC_ETZ_RESULT, EzOrderInfo.VALUE_SC_ETZ_RESULT_SUCCESS)
				.put(EzOrderInfo.KEY_SC_RESPONSE, response);
	}

	private static JSONObject error(int code) throws JSONException {
		return new JSONObject().put(EzOrderInfo.KEY_SC_ETZ_RESULT, EzOrderInfo.VALUE_SC_ETZ_RESULT_ERROR)
				.put(EzOrderInfo.KEY_SC_ETZ_ERROR_MESSAGE, Integer.toString(code));
	}
}
