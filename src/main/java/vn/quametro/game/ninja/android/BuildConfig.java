package vn.quametro.game.ninja.android;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
