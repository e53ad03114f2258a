package com.google.android.iab;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the billing helper's inventory: the purchases owned when it was queried.
 */
public class Inventory {
	private final Map<String, Purchase> purchases;

	Inventory(Map<String, Purchase> purchases) {
		this.purchases = purchases;
	}

	public List<String> getAllOwnedSkus(String itemType) {
		return new ArrayList<String>(purchases.keySet());
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
