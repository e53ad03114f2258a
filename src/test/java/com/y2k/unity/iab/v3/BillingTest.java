/*
 * Tests in-app billing through IaBilling under Robolectric, answering the store's purchase screen
 * by hand on the game activity. Each test inits billing with the receiver name IAB, so callbacks
 * arrive as IAB.callback(argument). argument checks the last message's callback and strips that
 * wrapper. Receipts come from purchaseData, whose orderId is "order-" plus the SKU, so tests find
 * a purchase among kept receipts by that order id.
 */
package com.y2k.unity.iab.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.melvodor.unity.Game;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	private Activity game;
	private IaBilling billing;

	@Before
	public void startGame() {
		game = Game.start(new Intent());
		billing = IaBilling.Init("IAB", true);
	}

	private static String last() {
		List<String> messages = Game.messages();
		return messages.get(messages.size() - 1);
	}

	private static String argument(String method) {
		// Passing last() as the message shows what actually arrived when the callback differs.
		assertTrue(last(), last().startsWith("IAB." + method + "("));
		return last().substring(("IAB." + method + "(").length(), last().length() - 1);
	}

	private static String purchaseData(String sku) {
		return "{\"orderId\":\"order-" + sku + "\",\"productId\":\"" + sku + "\",\"purchaseState\":0}";
	}

	/** Requests a purchase; the store's screen answers the game's activity with this result. */
	private void purchase(String sku, int resultCode, Intent data) {
		billing.RequestPurchase(sku, "payload");
		// RequestPurchase must start the store's screen for a result from the game activity, with
		// the requested SKU as its productId extra.
		ShadowActivity.IntentForResult store = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(sku, store.intent.getStringExtra("productId"));
		// The result is delivered to the game's activity, so the main activity has to hand it on
		// to billing.
		shadowOf(game).receiveResult(store.intent, resultCode, data);
	}

	private JSONObject buy(String sku) throws Exception {
		purchase(sku, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", purchaseData(sku))
				.putExtra("INAPP_DATA_SIGNATURE", "sig-" + sku));
		return new JSONObject(argument("OnPurchased"));
	}

	@Test
	public void productDetailsComeForEachRequestedId() throws Exception {
		billing.GetSkuDetails("gem,coin");
		JSONArray products = new JSONArray(argument("OnGetSkuList"));
		assertEquals(2, products.length());
		assertEquals("gem", new JSONObject(products.getString(0)).getString("productId"));
		assertEquals("coin", new JSONObject(products.getString(1)).getString("productId"));
		billing.GetSkuDetails("");
		assertEquals("[]", argument("OnGetSkuList"));
	}

	@Test
	public void purchaseResultsReachTheGameThroughTheMainActivity() throws Exception {
		JSONObject receipt = buy("sword");
		assertEquals(purchaseData("sword"), receipt.getString("receipt"));
		assertEquals("sig-sword", receipt.getString("signature"));
		// A bought item's receipt stays kept as unprocessed until it is consumed.
		assertTrue(billing.getUnprocessedPurchadedReceipt().contains("order-sword"));

		purchase("bow", Activity.RESULT_CANCELED, null);
		assertEquals("IAB.OnCanceledPurchase()", last());
		// Buying the same SKU again before it is consumed must report it as already owned. A
		// RESULT_OK with no data asks the game to restore instead.
		purchase("sword", Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", purchaseData("sword"))
				.putExtra("INAPP_DATA_SIGNATURE", "sig-sword"));
		assertEquals("IAB.OnItemAlreadyOwned()", last());
		purchase("bow", Activity.RESULT_OK, null);
		assertEquals("IAB.OnRequestRestoreFromNative(IAB returned null purchaseData or dataSignature)", last());
	}

	@Test
	public void restoreSendsWhatIsOwned() throws Exception {
		JSONObject receipt = buy("shield");
		billing.RestoreTransactions();
		String restored = argument("OnRestoredTransactions");
		assertTrue(restored.contains(JSONObject.quote(receipt.getString("receipt"))));
	}

	@Test
	public void consumingFreesTheItem() throws Exception {
		JSONObject receipt = buy("potion");
		billing.Consume(receipt.getString("receipt"), receipt.getString("signature"));
		JSONObject consumed = new JSONObject(argument("OnCosumed"));
		assertEquals(purchaseData("potion"), consumed.getString("receipt"));
		assertEquals("sig-potion", consumed.getString("signature"));
		// Consuming drops the kept receipt. Consuming it a second time, or passing a receipt that
		// isn't JSON, reports OnErrorConsumed.
		assertFalse(billing.getUnprocessedPurchadedReceipt().contains("order-potion"));

		billing.Consume(receipt.getString("receipt"), receipt.getString("signature"));
		argument("OnErrorConsumed");
		billing.Consume("not json", "sig");
		argument("OnErrorConsumed");
	}

	@Test
	public void restoredTransactionsAreConsumedAndTheirReceiptsKept() throws Exception {
		JSONObject elixir = buy("elixir");
		billing.ConsumeRestoredTransaction(elixir.getString("receipt"), elixir.getString("signature"));
		assertEquals(purchaseData("elixir"), new JSONObject(argument("OnCosumed")).getString("receipt"));
		JSONObject herb = buy("herb");
		// This form takes the whole object with receipt and signature, as OnPurchased sent it.
		billing.ConsumeRestoredTransaction(herb.toString());
		assertEquals("sig-herb", new JSONObject(argument("OnCosumed")).getString("signature"));
		// Unlike Consume, consuming restored transactions leaves their receipts kept.
		assertTrue(billing.getUnprocessedPurchadedReceipt().contains("order-elixir"));
		assertTrue(billing.getUnprocessedPurchadedReceipt().contains("order-herb"));

		// An object with no receipt fails. clearAllUnprocessedData then leaves an empty JSON
		// array.
		billing.ConsumeRestoredTransaction("{}");
		argument("OnErrorConsumed");
		billing.clearAllUnprocessedData();
		assertEquals("[]", billing.getUnprocessedPurchadedReceipt());
	}
}
