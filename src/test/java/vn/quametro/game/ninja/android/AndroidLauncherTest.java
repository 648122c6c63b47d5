/*
 * Robolectric tests that take AndroidLauncher through its lifecycle and check its platform
 * services: the game view with a bottom banner, the interstitial's load and show cycle, the share,
 * rate and leaderboard intents, sign-in, billing and the remembered remove-ads purchase. Each test
 * calls launch, drives the activity's methods directly, then runs the main looper with idle so
 * handler work has finished before it asserts. Private fields are read by reflection. tearDown
 * clears the owned flag IabHelper keeps for tests, so a purchase set by one test does not reach
 * the next.
 */
package vn.quametro.game.ninja.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Gdx;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import vn.quametro.game.ninja.NinjaGame;
import vn.quametro.game.ninja.android.billing.utils.IabHelper;

@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {

	private ActivityController<AndroidLauncher> controller;
	private AndroidLauncher activity;

	private AndroidLauncher launch() {
		// setup takes the activity through create, start, postCreate, resume and visible, so the
		// game and ads are in place before idle runs the work they posted.
		controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	@After
	public void tearDown() {
		IabHelper.setOwnedForTest("remove_ads", false);
	}

	private static void idle() {
		// Runs the tasks queued on the main looper, which is where the activity's handler messages
		// are handled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private AdView banner() {
		RelativeLayout layout = activity.findViewById(R.id.layout_game);
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i) instanceof AdView) {
				return (AdView) layout.getChildAt(i);
			}
		}
		return null;
	}

	private InterstitialAd interstitial() {
		return ReflectionHelpers.getField(activity, "interstitial");
	}

	private Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Reads the flag from preferences named after the package, and gives false when it was never
	 * written. True means the remove-ads purchase is recorded, as the owned-purchase test shows.
	 */
	private boolean savedShowAds() {
		return activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
				.getBoolean("SHOW_ADS", false);
	}

	@Test
	public void launchShowsGameAndBannerLoadsInterstitialAndSetsUpServices() {
		launch();

		RelativeLayout layout = activity.findViewById(R.id.layout_game);
		// The banner is the second of the layout's two children.
		assertEquals(2, layout.getChildCount());
		assertSame(Gdx.app.getApplicationListener(), ReflectionHelpers.getField(activity, "game"));
		assertTrue(Gdx.app.getApplicationListener() instanceof NinjaGame);
		AdView banner = banner();
		assertSame(layout.getChildAt(1), banner);
		assertEquals(View.VISIBLE, banner.getVisibility());
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);

		assertTrue(interstitial().isLoaded());
		GoogleApiClient client = ReflectionHelpers.getField(activity, "googleApiClient");
		assertNotNull(client);
		IabHelper helper = ReflectionHelpers.getField(activity, "mIabHelper");
		assertTrue(helper.mSetupDone);
		// Nothing is owned, so launch records no purchase.
		assertFalse(savedShowAds());
	}

	@Test
	public void savedRemoveAdsPurchaseKeepsAdsOff() {
		// Stored before launch in the same preferences that savedShowAds reads, as if an earlier
		// run had recorded the purchase.
		RuntimeEnvironment.getApplication().getSharedPreferences("vn.quametro.game.ninja.android", 0).edit().putBoolean("SHOW_ADS", true).commit();
		launch();

		activity.hideAdsBanner();
		activity.showAdsBanner();
		activity.showAdsFullScreen();
		idle();

		assertEquals(View.GONE, banner().getVisibility());
		// Showing would use the ad up, as the banner test checks, so an ad that is still loaded
		// shows that nothing was shown.
		assertTrue("the full-screen ad is not used", interstitial().isLoaded());
	}

	@Test
	public void rateAndMoreGamesOpenTheirPages() {
		launch();

		activity.rate();
		Intent rate = nextStarted();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(Uri.parse(activity.getString(R.string.rate_url)), rate.getData());

		activity.moreGame();
		idle();
		Intent more = nextStarted();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals(Uri.parse(activity.getString(R.string.more_games)), more.getData());
	}

	@Test
	public void shareOffersTextAndScreenshotThenShowsBanner() throws Exception {
		launch();
		File screenshot = File.createTempFile("ninja", ".png");
		NinjaGame game = ReflectionHelpers.getField(activity, "game");
		// A real file makes share attach it as the stream; deleting it later checks the text-only
		// path.
		game.filePathScreenShot = screenshot.getPath();
		// Hidden first, so the VISIBLE check below shows that share brings the banner back.
		activity.hideAdsBanner();

		activity.share();
		idle();

		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(activity.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The text is the share detail, a blank line, then the rate page link.
		assertEquals(activity.getString(R.string.share_game_detail) + "\n\n" + activity.getString(R.string.rate_url),
				send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.fromFile(screenshot), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(View.VISIBLE, banner().getVisibility());

		// Without the file only the text is shared.
		assertTrue(screenshot.delete());
		activity.share();
		idle();
		Intent textOnly = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertNull(textOnly.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void bannerHidesAndShowsAndInterstitialIsShownThenLoadedAgain() {
		launch();

		activity.hideAdsBanner();
		idle();
		assertEquals(View.GONE, banner().getVisibility());
		activity.showAdsBanner();
		idle();
		assertEquals(View.VISIBLE, banner().getVisibility());

		activity.showAdsFullScreen();
		idle();
		assertFalse("showing uses the ad up", interstitial().isLoaded());
		activity.loadAdsFullScreen();
		idle();
		assertTrue(interstitial().isLoaded());
	}

	@Test
	public void onlyOneInterstitialRequestIsPendingAtATime() {
		launch();
		Handler handler = ReflectionHelpers.getField(activity, "mHandler");

		activity.loadAdsFullScreen();
		// Runs only the first queued task and leaves the request unanswered, so a second load must
		// not queue handler message 2.
		shadowOf(Looper.getMainLooper()).runOneTask();
		activity.loadAdsFullScreen();
		assertFalse("no second request while one is pending", handler.hasMessages(2));

		idle();
		// Once idle has answered the pending request, loading queues message 2 again.
		activity.loadAdsFullScreen();
		assertTrue("a new request once the last was answered", handler.hasMessages(2));
	}

	@Test
	public void scoresWaitForTheConnectionAndTheLeaderboardOpensOnceConnected() {
		launch();
		String leaderboardId = activity.getString(R.string.gg_leaderboard_id);

		// Posted while disconnected: only the latest is kept.
		activity.postHighScore(9);
		// Both scores are posted before the connection, and the board opened after idle carries 3,
		// so the later score replaced 9 rather than adding to it.
		activity.postHighScore(3);
		activity.showHighScoreOnline();
		assertNull("nothing opens before the connection", nextStarted());
		idle();

		Intent board = nextStarted();
		assertEquals(leaderboardId, board.getStringExtra(Games.EXTRA_LEADERBOARD_ID));
		assertEquals(3L, board.getLongExtra(Games.EXTRA_SCORE, -1));

		// Connected: a score goes at once and the board opens directly.
		activity.postHighScore(12);
		// With the client connected, the score of 12 is the one the opened board carries.
		activity.showHighScoreOnline();
		idle();
		assertEquals(12L, nextStarted().getLongExtra(Games.EXTRA_SCORE, -1));
	}

	@Test
	public void removeAdsWaitsForBillingAndAnUnpaidPurchaseKeepsAds() {
		launch();
		Handler handler = ReflectionHelpers.getField(activity, "mHandler");
		IabHelper helper = ReflectionHelpers.getField(activity, "mIabHelper");

		// With setup marked as not done, removeAds queues no message 3; marking it done again lets
		// the purchase request be queued.
		helper.mSetupDone = false;
		activity.removeAds();
		assertFalse("no purchase before billing setup", handler.hasMessages(3));

		helper.mSetupDone = true;
		activity.removeAds();
		assertTrue(handler.hasMessages(3));
		idle();

		// The purchase ends unpaid, so the banner stays shown and nothing is recorded.
		assertEquals(View.VISIBLE, banner().getVisibility());
		assertFalse(savedShowAds());
	}

	@Test
	public void ownedRemoveAdsHidesBannerAndIsRemembered() {
		// Owned before launch, so the purchase check at start hides the banner and records the
		// flag.
		IabHelper.setOwnedForTest(RuntimeEnvironment.getApplication().getString(R.string.sku_remove_ads), true);
		launch();

		assertEquals(View.GONE, banner().getVisibility());
		assertTrue(savedShowAds());
		activity.showAdsBanner();
		idle();
		// A later request to show the banner is ignored while the purchase is owned.
		assertEquals(View.GONE, banner().getVisibility());
	}

	@Test
	public void lifecycleReachesBannerClientAndBilling() {
		launch();
		GoogleApiClient client = ReflectionHelpers.getField(activity, "googleApiClient");

		controller.pause();
		// The banner's private paused field follows the activity's pause and resume.
		assertTrue((Boolean) ReflectionHelpers.getField(banner(), "paused"));
		controller.resume();
		assertFalse((Boolean) ReflectionHelpers.getField(banner(), "paused"));

		activity.onBackPressed();
		assertFalse("Back is ignored", activity.isFinishing());

		// A sign-in result reaches the client after billing had its look.
		ReflectionHelpers.callInstanceMethod(activity, "onActivityResult",
				ReflectionHelpers.ClassParameter.from(int.class, 9001),
				ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK),
				ReflectionHelpers.ClassParameter.from(Intent.class, new Intent()));
		// idle runs the work the result posted, after which the client reports that it is
		// connected.
		idle();
		assertTrue(client.isConnected());

		controller.pause().stop();
		assertFalse("stop disconnects", client.isConnected());
		controller.destroy();
		assertNull("destroy releases billing", ReflectionHelpers.getField(activity, "mIabHelper"));
	}
}
