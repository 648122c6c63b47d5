/*
 * Runs the game inside an Android activity and implements its platform requests: a bottom banner,
 * an interstitial, a Play Games leaderboard and an in-app purchase that removes ads. Most listener
 * calls only post a numbered message to mHandler, whose switch in setupHandler does the work on
 * the thread that created it in onCreate. A score posted while disconnected waits in scorePostMiss
 * and a leaderboard request in isShowHighScore; onConnected replays both. The purchased state is
 * restored from shared preferences under SHOW_ADS, and it blocks interstitials and showing the
 * banner.
 */
package vn.quametro.game.ninja.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import vn.quametro.game.ninja.NinjaGame;
import vn.quametro.game.ninja.NinjaListener;
import vn.quametro.game.ninja.android.billing.utils.IabHelper;
import vn.quametro.game.ninja.android.billing.utils.IabResult;
import vn.quametro.game.ninja.android.billing.utils.Inventory;
import vn.quametro.game.ninja.android.billing.utils.Purchase;

public class AndroidLauncher extends AndroidApplication implements NinjaListener {

	private View gameView;
	private GoogleApiClient googleApiClient;
	/**
	 * While true, further connection failures are ignored until onActivityResult clears it.
	 */
	private boolean mResolvingConnectionFailure = false;
	/**
	 * A connection failure starts a resolution only when this is set.
	 */
	private boolean mSignInClicked = false;
	private boolean isShowHighScore;
	private static final int RC_REQUEST = 10001;
	private static int RC_SIGN_IN = 9001;
	private IabHelper mIabHelper;
	/**
	 * True while an interstitial load is in flight; the ad listener clears it on load or failure,
	 * so repeated loadAdsFullScreen calls do not stack requests.
	 */
	private boolean isCallLoadAdsFullScreen;
	private boolean isPurchasedRemoveAds;
	/**
	 * -1 means no score is waiting; only the latest score missed while disconnected is kept.
	 */
	private int scorePostMiss = -1;
	private InterstitialAd interstitial;
	private AdView adView;
	private Handler mHandler;
	private NinjaGame game;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// SHOW_ADS is written true once ad removal is found or bought, so this restores the bought
		// state; it defaults to false.
		isPurchasedRemoveAds = getSharedPreferences(getPackageName(), 0).getBoolean("SHOW_ADS", false);

		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useWakelock = true;

		setContentView(R.layout.main);
		// mHandler must exist before the game is created, because listener calls post to it.
		setupHandler();

		RelativeLayout layoutGame = findViewById(R.id.layout_game);

		game = new NinjaGame(this);
		// Returns the game's view instead of setting it as content, so it can share the layout
		// with the banner.
		gameView = initializeForView(game, config);

		layoutGame.addView(gameView);

		adView = new AdView(this);

		if (adView != null) {


			adView.setAdUnitId(getString(R.string.gg_ads_banner_id));
			adView.setAdSize(AdSize.SMART_BANNER);

			AdRequest adRequestBanner = new AdRequest.Builder().build();
			adView.loadAd(adRequestBanner);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Added after the game view, so the banner is drawn over its bottom edge.
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutGame.addView(adView, layoutParams);

		}

		interstitial = new InterstitialAd(this);
		if (interstitial != null) {

			interstitial.setAdUnitId(getString(R.string.gg_ads_full_screen_id));
			interstitial.setAdListener(new AdListener() {

				@Override
				public void onAdClosed() {
					super.onAdClosed();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					// Clearing the flag lets a later loadAdsFullScreen try again.
					isCallLoadAdsFullScreen = false;
					super.onAdFailedToLoad(errorCode);
				}

				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
				}

				@Override
				public void onAdLoaded() {
					isCallLoadAdsFullScreen = false;
					super.onAdLoaded();
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
				}
			});

			// The first interstitial is requested at startup.
			loadAdsFullScreen();
		}

		// The client is only built here; connect is called from showHighScoreOnline, after a
		// successful sign-in and on suspension, so postHighScore alone does not connect.
		googleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(connectionCallbacks)
				.addOnConnectionFailedListener(onConnectionFailedListener).addApi(Games.API)
				.addScope(Games.SCOPE_GAMES).build();

		setupBilling();
	}

	private GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {

		@Override
		public void onConnectionSuspended(int i) {
			googleApiClient.connect();
		}

		@Override
		public void onConnected(Bundle bundle) {

			// Sends the waiting score once, then resets it so it is not sent again.
			if (scorePostMiss >= 0) {
				Games.Leaderboards.submitScore(googleApiClient, getString(R.string.gg_leaderboard_id),
						scorePostMiss);
				scorePostMiss = -1;
			}
			if (isShowHighScore) {
				isShowHighScore = false;
				mHandler.sendEmptyMessage(1);

			}
		}
	};

	private GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {

		@Override
		public void onConnectionFailed(ConnectionResult connectionResult) {

			// The pending leaderboard request is dropped, but a waiting score stays for the next
			// connection.
			isShowHighScore = false;

			if (mResolvingConnectionFailure) {
				return;
			}

			if (mSignInClicked) {
				mSignInClicked = false;
				mResolvingConnectionFailure = true;

				if (!BaseGameUtils.resolveConnectionFailure(AndroidLauncher.this, googleApiClient,
						connectionResult, RC_SIGN_IN, getString(R.string.signin_other_error))) {
					// A false return clears the flag again, so a later failure is not ignored.
					mResolvingConnectionFailure = false;
				}
			}

		}
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Both sign-in flags are cleared whatever the result; only RESULT_OK reconnects.
		if (requestCode == RC_SIGN_IN) {
			mSignInClicked = false;
			mResolvingConnectionFailure = false;
			if (resultCode == RESULT_OK) {
				googleApiClient.connect();
			} else {
				BaseGameUtils.showActivityResultError(this, requestCode, resultCode,
						R.string.signin_failure);
			}
		}

		// Every result is also offered to the billing helper; the default handling runs only when
		// it reports it did not handle it.
		if (mIabHelper != null && !mIabHelper.handleActivityResult(requestCode, resultCode, intent)) {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onResume() {
		super.onResume();

		if (adView != null) {
			adView.resume();

		}
	}

	protected void onPause() {
		super.onPause();

		if (adView != null) {
			adView.pause();

		}
	}

	@Override
	protected void onStop() {

		// A waiting score survives disconnection, because scorePostMiss is not reset here.
		googleApiClient.disconnect();

		super.onStop();
	}

	@Override
	protected void onDestroy() {

		if (adView != null) {
			adView.destroy();
		}

		if (mIabHelper != null) {
			mIabHelper.dispose();
			// Nulling the helper makes the billing listeners, which check for null, ignore late
			// callbacks.
			mIabHelper = null;
		}

		super.onDestroy();
	}

	/**
	 * Empty, so the back button does nothing in this activity.
	 */
	@Override
	public void onBackPressed() {

	}

	/**
	 * Handle
	 */

	@Override
	public void share() {
		mHandler.sendEmptyMessage(7);
	}

	@Override
	public void rate() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.rate_url))));
	}

	@Override
	public void loadAdsFullScreen() {
		// Skipped while a load is already in flight.
		if (!isCallLoadAdsFullScreen) {
			mHandler.sendEmptyMessage(2);
		}
	}

	@Override
	public void showAdsFullScreen() {
		mHandler.sendEmptyMessage(4);
	}

	@Override
	public void showAdsBanner() {
		mHandler.sendEmptyMessage(6);
	}

	@Override
	public void hideAdsBanner() {
		mHandler.sendEmptyMessage(5);
	}

	@Override
	public void postHighScore(int score) {
		// When disconnected the score is stored for onConnected, replacing any older waiting
		// score.
		if (googleApiClient.isConnected()) {
			Games.Leaderboards.submitScore(googleApiClient, getString(R.string.gg_leaderboard_id), score);
			scorePostMiss = -1;
		} else {
			scorePostMiss = score;
		}
	}

	@Override
	public void showHighScoreOnline() {
		if (googleApiClient.isConnected()) {
			mHandler.sendEmptyMessage(1);
		} else {
			// Remembers the request and marks it as a sign-in click, so onConnected opens the
			// leaderboard or a failure starts a resolution.
			isShowHighScore = true;
			// Asking for the leaderboard is a sign-in request, so a failure may start a resolution.
			mSignInClicked = true;
			googleApiClient.connect();
		}
	}

	@Override
	public void removeAds() {
		// The purchase flow is only requested once billing setup has finished; otherwise the call
		// does nothing.
		if (mIabHelper.mSetupDone) {
			mHandler.sendEmptyMessage(3);
		}
	}

	@Override
	public void moreGame() {
		mHandler.sendEmptyMessage(8);
	}

	/**
	 * Billing setup and callback
	 */

	private void setupBilling() {

		String base64EncodedPublicKey = getString(R.string.base64_encoded_public_key);

		mIabHelper = new IabHelper(this, base64EncodedPublicKey);

		if (mIabHelper != null) {

			mIabHelper.enableDebugLogging(false);

			mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

				@Override
				public void onIabSetupFinished(IabResult result) {
					// After a successful setup the inventory is queried with the remove-ads SKU,
					// and the result goes to mQueryInventoryFinishedListener.
					if (result.isSuccess()) {
						if (mIabHelper != null) {

							List<String> additionalSkuList = new ArrayList<String>();
							additionalSkuList.add(getString(R.string.sku_remove_ads));
							try {
								mIabHelper.queryInventoryAsync(true, additionalSkuList,
										mQueryInventoryFinishedListener);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
				}
			});

		}
	}

	private IabHelper.QueryInventoryFinishedListener mQueryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {

		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (mIabHelper != null && !result.isFailure()) {

				// An owned remove-ads purchase sets and persists the flag; when it is absent
				// nothing is cleared, so a stored true remains.
				if (inventory.hasPurchase(getString(R.string.sku_remove_ads))) {
					isPurchasedRemoveAds = true;
					hideAdsBanner();
					SharedPreferences prefs = getSharedPreferences(getPackageName(),
							Context.MODE_PRIVATE);
					prefs.edit().putBoolean("SHOW_ADS", true).commit();
				}
			}
		}
	};

	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase info) {

			// Any result not marked as failure is treated as a completed ad removal.
			if (mIabHelper != null && !result.isFailure()) {
				hideAdsBanner();
				isPurchasedRemoveAds = true;
				SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
				prefs.edit().putBoolean("SHOW_ADS", true).commit();
			}

		}
	};

	/**
	 * Setup handler
	 */

	@SuppressLint("HandlerLeak")
	private void setupHandler() {
		// Created only once, even if this is called again.
		if (mHandler == null) {
			mHandler = new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 1: {
						startActivityForResult(
								Games.Leaderboards.getLeaderboardIntent(googleApiClient,
										getString(R.string.gg_leaderboard_id)), 2110);
					}
						break;
					case 2: {

						AdRequest adRequestFullScreen = new AdRequest.Builder()
								.addTestDevice("605A03576EFD3AC6BFD5BEF06A296C0C").build();

						if (interstitial != null) {

							interstitial.loadAd(adRequestFullScreen);
							// The flag is set only when a load was actually issued.
							isCallLoadAdsFullScreen = true;
						}
					}
						break;
					case 3: {

						mIabHelper.flagEndAsync();

						mIabHelper.launchPurchaseFlow(AndroidLauncher.this,
								getString(R.string.sku_remove_ads), RC_REQUEST,
								mPurchaseFinishedListener);
					}
						break;
					case 4: {

						// When ads were removed or no interstitial is loaded, the request is
						// dropped, not queued.
						if (!isPurchasedRemoveAds) {

							if (interstitial != null && interstitial.isLoaded()) {
								interstitial.show();
							}
						}
					}
						break;
					case 5: {
						try {
							// Hiding does not check the purchase flag, so the banner can be hidden
							// in any state.
							adView.setVisibility(View.GONE);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
						break;
					case 6: {

						// Showing is refused once ad removal was bought.
						if (!isPurchasedRemoveAds) {

							if (adView != null) {
								try {
									adView.setVisibility(View.VISIBLE);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
						break;
					case 7: {

						File file = null;
						// The last saved screenshot is attached only if its path is set and the
						// file exists; otherwise only text is shared.
						if (game.filePathScreenShot != null) {
							file = new File(game.filePathScreenShot);
						}

						Intent sendIntent = new Intent();
						sendIntent.setAction(Intent.ACTION_SEND);
						sendIntent.setType("image/*");
						sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
						sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_game_detail)
								+ "\n\n" + getString(R.string.rate_url));
						if (file != null && file.exists()) {
							sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
						}

						startActivity(Intent.createChooser(sendIntent,
								"Share " + getString(R.string.app_name)));

						// The banner is shown again after the share chooser opens.
						showAdsBanner();
					}
						break;

					case 8: {
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(getString(R.string.more_games))));
					}
						break;

					default:
						break;
					}
				}

			};
		}
	}
}
