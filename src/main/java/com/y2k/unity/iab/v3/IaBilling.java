/*
 * Bridges Unity game code to Android in-app billing through one lazily created shared instance.
 * Init stores the Unity receiver object name and the logging flag in shared preferences, and the
 * constructor reads them back, so a newly built instance gets the last values given to Init. Each
 * public operation (SKU query, restore, purchase, consume) starts an IabHelper through
 * RunIABHelper, does its work in the setup callback, and reports to the Unity receiver through
 * SendMessage using the method-name constants. A purchased receipt is kept by ReceiptManager until
 * a non-restored consume clears it by order id.
 */
package com.y2k.unity.iab.v3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.iab.IabException;
import com.google.android.iab.IabHelper;
import com.google.android.iab.IabResult;
import com.google.android.iab.Inventory;
import com.google.android.iab.Purchase;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class IaBilling {
	private static final String TAG = "IaBilling";

	/* --------------------------
	 * ** definition for Pref. **
	   -------------------------- */
	private static final String PREF_RECEIVER_NAME = "pref_receiver_name";

	private static final String PREF_OUTPUT_LOG = "pref_output_log";

	/* -----------------------------------------
	 * ** definition for method to send msgs. **
	   ----------------------------------------- */
	private static final String ON_GET_SKULIST 					    = "OnGetSkuList";
	private static final String ON_ERROR_GET_SKULIST 			    = "OnErrorGetSkuList";

	private static final String ON_PURCHASED 					    = "OnPurchased";
	private static final String ON_ERROR_PURCHASED 				    = "OnErrorPurchased";
	/**
	 * Sent with the helper's message when a purchase ends with response -1002, so the Unity side
	 * can start a restore.
	 */
	private static final String ON_REQUEST_RESTORE                  = "OnRequestRestoreFromNative";

	private static final String ON_ITEM_ALREADY_OWNED              = "OnItemAlreadyOwned";

	private static final String ON_RESTORED_TRANSACTIONS            = "OnRestoredTransactions";
	private static final String ON_ERROR_RESTORED_TRANSACTIONS      = "OnErrorRestoredTransactions";

	private static final String ON_CANCELED_PURCHASE                = "OnCanceledPurchase";

	/**
	 * The Unity receiver must define a method with exactly this spelling, or the message is not
	 * delivered.
	 */
	private static final String ON_CONSUMED 					    = "OnCosumed";
	private static final String ON_ERROR_CONSUMED 				    = "OnErrorConsumed";


	/**
	 * Passed to launchPurchaseFlow; the same code then comes back as requestCode in
	 * HandlePurchaseResult.
	 */
	private static final int PURCHASE_REQUEST_CODE = 10001;


	/* ----------------------------------
	 * ** static variable declarations **
	   ---------------------------------- */
	private static IaBilling _instance = null;


	/* ------------------------------------
	 * ** member variable declarations.  **
	   ------------------------------------ */
	private boolean _outputLog = false;

	/**
	 * The constructor replaces this default with the stored preference, which is empty until Init
	 * has run once; while it is empty, SendMessage only logs and drops every message.
	 */
	private String _receiverName = "IABInterface";

	/**
	 * Null when no billing session is open; set by RunIABHelper and cleared by ShutdownIABHelper,
	 * both synchronized on this instance.
	 */
	private IabHelper _helper = null;

	private ReceiptManager _receiptManager = null;


	/* -----------------------
	 * ** method definitions **
	   ----------------------- */
	private IaBilling() {
		// UnityPlayer.currentActivity must already be set when the first GetInstance call
		// constructs the instance.
		Context context = UnityPlayer.currentActivity.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		this.SetReceiverName(pref.getString(PREF_RECEIVER_NAME, ""));
		this._outputLog = pref.getBoolean(PREF_OUTPUT_LOG, false);
		this._receiptManager = new ReceiptManager(context);
	}

	public static IaBilling Init(String receiverName, boolean isOutputLog) {
		Context context = UnityPlayer.currentActivity.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(PREF_RECEIVER_NAME, receiverName);
		editor.putBoolean(PREF_OUTPUT_LOG, isOutputLog);
		// commit writes synchronously, so the values are on disk before the instance is updated
		// and returned.
		editor.commit();

		IaBilling instance = GetInstance();
		instance.SetReceiverName(receiverName);
		instance._outputLog = isOutputLog;
		return instance;
	}

	public static IaBilling GetInstance() {
		if(_instance == null) {
			_instance = new IaBilling();
		}
		return _instance;
	}

	/**
	 * When a helper already exists, the listener is called at once on the calling thread with
	 * success and an empty message; otherwise it is called later through
	 * OnStartedListener.onIabSetupFinished.
	 */
	synchronized private void RunIABHelper(final OnStartedListener listener) {
		if(this._helper != null) {
			OutputLog("helper is existing already.");
			if(listener != null) {
				listener.onIabStarted(true, "");
			}
		} else {
			OutputLog("heper is created.");
			this._helper = new IabHelper();
			this._helper.startSetup(listener);
		}
	}

	synchronized private void ShutdownIABHelper() {
		if(this._helper == null) {
			Log.w(TAG, "helper is not existing.");
		} else {
			// In this case the helper is left in place, and the next RunIABHelper call reuses it
			// instead of creating a new one.
			if(this._helper.isAsyncInProgress()) {
				Log.w(TAG, "cannot shotdown helper because helper is in acync-progress.");
				return;
			}
			this._helper.dispose();
			this._helper = null;
		}
	}


	public String getUnprocessedPurchadedReceipt() {
		return this._receiptManager.getSavedPurchasedReceipt();
	}


	public void clearAllUnprocessedData() {
		this._receiptManager.clearAll();
	}


	/**
	 * productIds is comma separated, e.g. "gem10,gem50" becomes the list [gem10, gem50]; null or
	 * empty gives an empty list. A null result from getSkuDetails is reported as an error, and the
	 * helper is shut down after either outcome.
	 */
	public void GetSkuDetails(final String productIds) {

		RunIABHelper(new OnStartedListener() {
			@Override
			public void onIabStarted(boolean isSucceeded, String msg) {
				if(isSucceeded) {
					Bundle querySkus = new Bundle();
					ArrayList<String> skus = new ArrayList<String>();
					if(!TextUtils.isEmpty(productIds)) {
						String[] ids = TextUtils.split(productIds, ",");
						for(String id : ids) {
							skus.add(id);
						}
					}

					querySkus.putStringArrayList("ITEM_ID_LIST", skus);
					// Called synchronously inside the setup callback, with the values 3 and
					// "inapp" passed as given.
					ArrayList<String> details = _helper.getSkuDetails(3, "inapp", querySkus);
					if(details == null) {
						SendMessage(ON_ERROR_GET_SKULIST, "some error.");
					} else {
						JSONArray json = new JSONArray(details);
						SendMessage(ON_GET_SKULIST, json.toString());
					}

				} else {
					SendMessage(ON_ERROR_GET_SKULIST, msg);
				}
				ShutdownIABHelper();
			}
		});
	}


	public void RestoreTransactions() {
		RunIABHelper(new OnStartedListener() {
			@Override
			public void onIabStarted(boolean isSucceeded, String msg) {
				if (isSucceeded) {
					_helper.queryInventoryAsync(false, new IabHelper.QueryInventoryFinishedListener() {
						@Override
						public void onQueryInventoryFinished(IabResult result, Inventory inv) {
							if (result.isSuccess()) {
								List<String> skus = inv.getAllOwnedSkus("inapp");
								ArrayList<Purchase> restoreds = new ArrayList<Purchase>();
								for(String sku : skus) {
									Purchase purchase = inv.getPurchase(sku);
									// Only purchases with state 0 are restored; every other state
									// is logged and skipped.
									switch (purchase.getPurchaseState()) {
										case 0:
											OutputLog("purchase is succeeded.");
											restoreds.add(purchase);
											break;
										default:
											OutputLog("purchase is failed.");
									}
								}

								// Each receipt string is parsed so the array holds JSON objects
								// rather than quoted strings; empty or unparsable receipts are
								// left out.
								JSONArray json = new JSONArray();
								for (Purchase p : restoreds) {
									try {
										String pjs = p.getReceiptJsonWithSignature();
										if (!TextUtils.isEmpty(pjs)) {
											JSONObject obj = new JSONObject(pjs);
											json.put(obj);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								SendMessage(ON_RESTORED_TRANSACTIONS, json.toString());
							} else {
								Log.e(TAG, "Query inventory error: " + result.getMessage());
								SendMessage(ON_ERROR_RESTORED_TRANSACTIONS, result.getMessage());
							}
						}
					});
				} else {
					SendMessage(ON_ERROR_RESTORED_TRANSACTIONS, msg);
				}
				// Runs as soon as the query has been started, not when it finishes;
				// ShutdownIABHelper returns without disposing while isAsyncInProgress reports
				// true.
				ShutdownIABHelper();
			}
		});
	}

	public void RequestPurchase(final String productId, final String extraDatas) {
		RunIABHelper(new OnStartedListener() {
			@Override
			public void onIabStarted(boolean isSucceeded, String msg) {
				if(!isSucceeded) {
					SendMessage(ON_ERROR_PURCHASED, msg);
				} else {
					IabHelper.OnIabPurchaseFinishedListener onPurchaseFinished = new IabHelper.OnIabPurchaseFinishedListener() {
						@Override
						public void onIabPurchaseFinished(IabResult result, Purchase info) {
							OutputLog("purchase finished. result = " + result + ", purchase = " + info);
							if(result.isSuccess()) {
								OutputLog("purchased.");
								String jsonstring = info.getReceiptJsonWithSignature();

								// Saved before Unity is told, so the receipt stays available
								// through getUnprocessedPurchadedReceipt until a Consume call
								// clears it.
								_receiptManager.savePurchasedReceipt(jsonstring);

								SendMessage(ON_PURCHASED, jsonstring);
							} else if(result.getResponse() == 7) {
								OutputLog("purchased. item already owned.");
								SendMessage(ON_ITEM_ALREADY_OWNED, "");
							} else if(result.getResponse() == -1005) {
								OutputLog("canceled purchase.");
								SendMessage(ON_CANCELED_PURCHASE, "");
							} else if(result.getResponse() == -1002) {
								OutputLog("purchase error : bad response");
								SendMessage(ON_REQUEST_RESTORE, result.getMessage());

                            } else {
                                OutputLog("purchase error");
								SendMessage(ON_ERROR_PURCHASED, result.getMessage());
							}
							// Runs for every purchase result; a failed setup never reaches here
							// because OnStartedListener has already shut the helper down.
							ShutdownIABHelper();
						}
					};
					_helper.launchPurchaseFlow(
							UnityPlayer.currentActivity,
							productId,
							PURCHASE_REQUEST_CODE,
							onPurchaseFinished,
							extraDatas);
				}
			}
		});
	}

	/**
	 * Passes isRestored as true, so the receipt held by ReceiptManager is not cleared; a receipt
	 * that cannot be parsed is reported as OnErrorConsumed.
	 */
	public void ConsumeRestoredTransaction(String receipt, String signature) {
		try{
			Purchase purchase = new Purchase("inapp", receipt, signature);
			Consume(purchase, true);
		} catch(JSONException e){
			e.printStackTrace();
			Log.e(TAG, "invalid argument(s)!");
			SendMessage(ON_ERROR_CONSUMED, e.getMessage());
		}
	}

	public void ConsumeRestoredTransaction(String transaction) {
		try{
			Purchase purchase = new Purchase("inapp", transaction);
			Consume(purchase, true);
		} catch(JSONException e){
			e.printStackTrace();
			Log.e(TAG, "invalid argument(s)!");
			SendMessage(ON_ERROR_CONSUMED, e.getMessage());
		}
	}

	/**
	 * Passes isRestored as false, so a successful consume also removes the receipt saved by
	 * RequestPurchase.
	 */
	public void Consume(String receipt, String signature) {
		try {
			Purchase item = new Purchase("inapp", receipt, signature);
			Consume(item, false);
		} catch(JSONException e) {
			e.printStackTrace();
			Log.e(TAG, "invalid argument(s)!");
			SendMessage(ON_ERROR_CONSUMED, e.getMessage());
		}
	}

	private void Consume(final Purchase purchase, final boolean isRestored) {
		// Without a current activity, nothing is sent to Unity; the failure is only logged.
		if(UnityPlayer.currentActivity != null) {
			RunIABHelper(new OnStartedListener() {
				@Override
				public void onIabStarted(boolean isSucceeded, String msg) {
					if(!isSucceeded) {
						SendMessage(ON_ERROR_CONSUMED, msg);
					} else {
						try {
							// If consume throws, the method returns before the receipt is cleared,
							// so it stays saved for a later retry.
							_helper.consume(purchase);
							if(!isRestored) _receiptManager.clearPurchasedReceipt(purchase.getOrderId());
						} catch (IabException e) {
							e.printStackTrace();
							SendMessage(ON_ERROR_CONSUMED, e.getMessage());
							return;
						}
						try {
							// Unity receives {"receipt": original JSON, "signature": signature};
							// putOpt leaves out a key whose value is null.
							JSONObject json = new JSONObject();
							json.putOpt("receipt", purchase.getOriginalJson());
							json.putOpt("signature", purchase.getSignature());
							SendMessage(ON_CONSUMED, json.toString());
						} catch(JSONException e) {
							e.printStackTrace();
							SendMessage(ON_ERROR_CONSUMED, e.getMessage());
						}
					}
				}
			});
		} else {
			Log.e(TAG, "Consuming was not launched because Application was not found!");
		}
	}

	/**
	 * Returns false when no helper is open, e.g. after the purchase callback has already shut it
	 * down.
	 */
	public boolean HandlePurchaseResult(int requestCode, int resultCode, Intent data) {
		return (this._helper != null) ? this._helper.handleActivityResult(requestCode, resultCode, data) : false;
	}

	public void SetReceiverName(String receiverName) {
		this._receiverName = receiverName;
	}

	/**
	 * --------------------------------------------------
	 * send a message to Unity-Plugin.
	 * --------------------------------------------------
	 */
	public void SendMessage(String methodName, String message) {
		// The receiver name is checked first; a null or empty name means the message is only
		// logged.
		if(TextUtils.isEmpty(this._receiverName)) {
			OutputLog("Receiver name is empty!");
		} else {
			try {
				// TextUtils.isEmpty is true for null, so a null message is sent as "".
				if (TextUtils.isEmpty(message)) {
					UnityPlayer.UnitySendMessage(this._receiverName, methodName, "");
				} else {
					UnityPlayer.UnitySendMessage(this._receiverName, methodName, message);
				}
			} catch(UnsatisfiedLinkError e) {
				OutputLog("Receiver or Method is not found.");
			}
		}
	}


	private void OutputLog(String log) {
		// Logs at verbose level only when the flag from Init or the stored preference is set.
		if(this._outputLog) {
			Log.v(TAG, log);
		}
	}


	/**
	 * ------------------------------------
	 * event listener.
	 * ------------------------------------
	 */
	abstract private class OnStartedListener implements IabHelper.OnIabSetupFinishedListener{
		/**
		 * Receives the setup outcome: true with the helper's message on success, or false after
		 * the helper has been disposed.
		 */
		abstract public void onIabStarted(boolean isSucceeded, String msg);

		@Override
		public void onIabSetupFinished(IabResult result) {
			// On failure the helper is disposed before onIabStarted(false) runs, so callers' error
			// branches run with no helper and the next operation creates a new one.
			if(result.isFailure()) {
				Log.e(TAG, "Failure Starting In App Billing Service.");
				ShutdownIABHelper();
			}

			onIabStarted(result.isSuccess(), result.getMessage());
		}
	}

}
