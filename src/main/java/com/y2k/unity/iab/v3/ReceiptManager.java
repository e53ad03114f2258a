package com.y2k.unity.iab.v3;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.iab.Purchase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the receipts of purchases not yet consumed, each under its order id, in the
 * "ReceiptManager" preferences.
 */
public final class ReceiptManager {
	private static final String TAG = "ReceiptManager";

	private final SharedPreferences _pref;

	public ReceiptManager(Context context) {
		this._pref = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
	}

	/**
	 * receipt is a purchase's receipt JSON with its signature, as getReceiptJsonWithSignature gives it.
	 */
	public void savePurchasedReceipt(String receipt) {
		try {
			String orderId = new Purchase("inapp", receipt).getOrderId();
			this._pref.edit().putString(orderId, receipt).commit();
		} catch (JSONException e) {
			Log.e(TAG, "invalid receipt: " + e.getMessage());
		}
	}

	public void clearPurchasedReceipt(String orderId) {
		this._pref.edit().remove(orderId).commit();
	}

	/**
	 * Every kept receipt in one JSON array, in the form OnRestoredTransactions sends.
	 */
	public String getSavedPurchasedReceipt() {
		JSONArray json = new JSONArray();
		for (Object receipt : this._pref.getAll().values()) {
			try {
				json.put(new JSONObject((String) receipt));
			} catch (JSONException e) {
				Log.e(TAG, "invalid receipt: " + e.getMessage());
			}
		}
		return json.toString();
	}

	public void clearAll() {
		this._pref.edit().clear().commit();
	}
}
