/*
 * Stand-in for the in-app billing helper's Purchase (the store can't be reached here): the item
 * bought.
 */
package vn.quametro.game.ninja.android.billing.utils;

public class Purchase {

	private final String sku;

	public Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
