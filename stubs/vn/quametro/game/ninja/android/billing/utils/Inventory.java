/*
 * Stand-in for the in-app billing helper's Inventory (the store can't be reached here): the
 * items the account owns.
 */
package vn.quametro.game.ninja.android.billing.utils;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}
}
