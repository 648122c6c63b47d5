/*
 * Platform services the game core can request: sharing, rating, ads, leaderboard and ad removal.
 */
package vn.quametro.game.ninja;

public interface NinjaListener {

    public void share();

    public void rate();

    public void moreGame();

    public void loadAdsFullScreen();

    public void showAdsFullScreen();

    public void showAdsBanner();

    public void hideAdsBanner();

    public void postHighScore(int score);

    public void showHighScoreOnline();

    public void removeAds();
}
