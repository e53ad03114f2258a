package com.google.android.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the billing helper's purchase: the store's purchase JSON and its signature.
 */
public class Purchase {
	final String sku;
	private final String orderId;
	private final int purchaseState;
	private final String originalJson;
	private final String signature;

	/**
	 * Reads only sku, order id and state; the real one also keeps token, payload and purchase
	 * time.
	 */
	public Purchase(String itemType, String json, String signature) throws JSONException {
		JSONObject o = new JSONObject(json);
		this.sku = o.getString("productId");
		this.orderId = o.optString("orderId");
		this.purchaseState = o.optInt("purchaseState");
		this.originalJson = json;
		this.signature = signature;
	}

	/** Reads back what getReceiptJsonWithSignature wrote. */
	public Purchase(String itemType, String receiptWithSignature) throws JSONException {
		this(itemType, new JSONObject(receiptWithSignature).getString("receipt"),
				new JSONObject(receiptWithSignature).optString("signature"));
	}

	public String getReceiptJsonWithSignature() {
		try {
			return new JSONObject().put("receipt", originalJson).put("signature", signature).toString();
		} catch (JSONException e) {
			return null;
		}
	}

	public int getPurchaseState() {
		return purchaseState;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}
}
