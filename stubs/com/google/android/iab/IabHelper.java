package com.google.android.iab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the in-app billing helper; billing is not rebuilt. It answers unpaid: nothing is
 * owned until a purchase screen's result, which only a test delivers, brings a signed purchase.
 */
public class IabHelper {
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	/** What the store knows to be owned on this device, by sku. */
	private static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();

	private boolean asyncInProgress = false;
	private int purchaseRequestCode;
	private OnIabPurchaseFinishedListener purchaseListener;

	public void startSetup(OnIabSetupFinishedListener listener) {
		// Always succeeds at once; the real helper binds the billing service and can report it
		// unavailable.
		listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
	}

	/** One product's details for each id in the bundle's "ITEM_ID_LIST". */
	public ArrayList<String> getSkuDetails(int apiVersion, String itemType, Bundle querySkus) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : querySkus.getStringArrayList("ITEM_ID_LIST")) {
			try {
				details.add(new JSONObject().put("productId", sku).put("type", itemType).toString());
			} catch (JSONException e) {
				return null;
			}
		}
		return details;
	}

	public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener) {
		Inventory inventory;
		synchronized (owned) {
			inventory = new Inventory(new LinkedHashMap<String, Purchase>(owned));
		}
		// Calls back on the caller's thread before returning, where the real helper queries on a
		// background thread.
		listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		// Starts even while another operation runs; the real helper throws IllegalStateException
		// then.
		asyncInProgress = true;
		purchaseRequestCode = requestCode;
		purchaseListener = listener;
		Intent buyIntent = new Intent("com.android.vending.billing.PURCHASE")
				.putExtra("productId", sku).putExtra("developerPayload", extraData);
		act.startActivityForResult(buyIntent, requestCode);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != purchaseRequestCode || purchaseListener == null) {
			return false;
		}
		IabResult result;
		Purchase purchase = null;
		String json = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(-1005, "User canceled.");
		} else if (resultCode != Activity.RESULT_OK) {
			result = new IabResult(-1006, "Unknown purchase response.");
		} else if (json == null || signature == null) {
			result = new IabResult(-1002, "IAB returned null purchaseData or dataSignature");
		} else {
			try {
				// Takes the signature unchecked; the real helper verifies it against the app's
				// key.
				purchase = new Purchase("inapp", json, signature);
				synchronized (owned) {
					if (owned.containsKey(purchase.sku)) {
						result = new IabResult(7, "Item Already Owned");
						purchase = null;
					} else {
						owned.put(purchase.sku, purchase);
						result = new IabResult(0, "Success");
					}
				}
			} catch (JSONException e) {
				result = new IabResult(-1002, "Failed to parse purchase data.");
			}
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		asyncInProgress = false;
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	public void consume(Purchase purchase) throws IabException {
		synchronized (owned) {
			if (owned.remove(purchase.sku) == null) {
				throw new IabException("Error consuming sku " + purchase.sku + ": item not owned");
			}
		}
	}

	public boolean isAsyncInProgress() {
		return asyncInProgress;
	}

	public void dispose() {
		purchaseListener = null;
	}
}
