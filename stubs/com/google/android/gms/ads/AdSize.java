/*
 * Stand-in for Google Mobile Ads' AdSize (the real service can't be reached here). Only the size
 * the launcher asks for.
 */
package com.google.android.gms.ads;

public final class AdSize {

	/** A full-width banner, 50 dp high. */
	public static final AdSize SMART_BANNER = new AdSize(50);

	private final int heightDp;

	private AdSize(int heightDp) {
		this.heightDp = heightDp;
	}

	int getHeightDp() {
		return heightDp;
	}
}
