/*
 * Shows the help pages in a web view and turns clicks on special link schemes into app actions.
 * onCreate picks the start page, which is a per-game page when the caller passes linkStr, and
 * installs a web client before the base class is created. onUrlIntercept handles mail, store,
 * demo, web alert, delete and backup links, and returns false to let any other URL load normally.
 * A demo link acts differently depending on the caller: from play it only allows the current game,
 * from game select it selects the game, and otherwise it starts the demo directly. Dark mode and
 * orientation settings are applied on create and again on each configuration change.
 */
package jp.co.ixvomex.solitaire.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import jp.co.ixvomex.solitaire.R;

import app.util.misc.MiscUtils;

import java.lang.ref.WeakReference;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.popup.DeletePopup;
import jp.co.ixvomex.solitaire.util.MyHelpers;
import jp.co.ixvomex.webalert.WebAlert;

public class HelpActivity extends WebActivity {

  static final public int RESULT_NONE = 0;

  /**
   * Appends markers to the default user agent so the loaded pages can detect dark mode and web
   * alert support, giving for example "<default> /dark /webalert".
   */
  @Override
  void configureWebView(WebView wv) {
    WebSettings webSetting = wv.getSettings();
    String us = webSetting.getUserAgentString();
    if (GameOptions.getInstance().darkModeActive) {
      us = MiscUtils.concatStrings(us, " /dark");
    }
    us = us + " /webalert";
    webSetting.setUserAgentString(us);
  }

  /**
   * Returns true when the link has been handled here and must not load in the web view.
   */
  @Override
  protected boolean onUrlIntercept(WebView view, String url) {
    if (url.startsWith("mailto:")) {
      MyHelpers.sendMail(this);
      return true;
    }
    if (url.startsWith("review:")) {
      // startActivity throws when nothing handles the market URI; the exception is only logged and
      // the link still counts as handled.
      try {
        Intent intent = new Intent(
          Intent.ACTION_VIEW,
          Uri.parse("market://details?id=jp.co.ixvomex.solitairep")
        );
        startActivity(intent);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return true;
    }
    // Finds the game id as the index of the link name in game_links; for example, a name at index
    // 3 gives "3", which is kept only if isKnownGame accepts it.
    if (url.startsWith("app://playdemo?game=")) {
      String oldGameId = GameOptions.getInstance().currentGameId;
      String urlName = url.substring("app://playdemo?game=".length());
      String[] strs = getResources().getStringArray(R.array.game_links);
      String newGameId = null;
      int j = -1;
      for (String name: strs) {
        j++;
        if (urlName.equals(name)) {
          newGameId = "" + j;
          if (GameOptions.getInstance().isKnownGame(newGameId)) break;
        }
        // Runs on every pass that did not break, so a match that is not a known game is dropped
        // and the search goes on.
        newGameId = null;
      }
      // Only a game that a class here plays can be started (Games.create has no game for the others).
      if (newGameId != null && !jp.co.ixvomex.solitaire.games.Games.getGameNames().containsKey(Integer.valueOf(newGameId))) newGameId = null;
      // A link that matches no playable game is consumed silently.
      if (newGameId == null) return true;

      if (getIntent().getBooleanExtra("fromPlay", false)) {
        // oldGameId must be numeric, since it indexes game_links to get the current game's link
        // name.
        if (!urlName.equals(strs[Integer.valueOf(oldGameId)])) {
          MyHelpers.showAlert(
            null,
            getString(R.string.help_demo_current_game_only)
          );
          return true;
        }
        // The caller receives result code 2 and this screen closes.
        setResult(2);
        finish();
      }
      else if (getIntent().getBooleanExtra("fromGameSelect", false)) {
        Intent intent = getIntent();
        // When the link names the page's own game, the caller's gameId extra takes the place of
        // the index-derived id.
        if (urlName.equals(intent.getStringExtra("linkStr"))) {
          String s = intent.getStringExtra("gameId");
          if (s != null) {
            newGameId = s;
          }
        }
        final Bundle launchBundle = PlaySolitaireActivity.launchBundle;
        // The saved play files are deleted before the current game is changed.
        deleteFile("playingInfo");
        deleteFile("playingInfoS");

        GameOptions.setCurrentGame(newGameId, false);
        setResult(2);
        finish();
      }
      else {
        deleteFile("playingInfo");
        deleteFile("playingInfoS");

        GameOptions.setCurrentGame(newGameId, false);
        SolitaireBaseActivity.startDemoGame(this, newGameId);
        finish();
      }
      return true;
    }
    if (url.startsWith("app://webAlert")) {
      showWebAlert();
      return true;
    }
    if (url.equals("deletewr:")) {
      DeletePopup.confirmAndDelete();
      return true;
    }
    if (url.equals("deletebackup:")) {
      AppBean.playSoundEffect("se_ok_s");
      DeletePopup.showCompletionMessage();
      return true;
    }
    if (url.startsWith("backup:")) {
      showStartPopup();
      return true;
    }
    return false;
  }

  /** Shows the web alert; when it names a screen, that screen opens in place of this one. */
  static void showWebAlert() {
    WebAlert.resetAndShow(
      new MyHelpers.RunnableArgs2() {
        @Override
        public void run(Object target, Object succeeded) {
          // A missing or non-Boolean value counts as failure and shows the alert, but a non-null
          // target is still opened. The screen comes from MyHelpers.currentActivity at callback
          // time, not from this instance.
          boolean result = false;
          if (succeeded instanceof Boolean) {
            result = ((Boolean) succeeded).booleanValue();
          }
          Activity activity = MyHelpers.currentActivity;
          if (!result) {
            MyHelpers.showAlert(null, activity.getString(R.string.web_alert_failed));
          }
          if (target != null) {
            TopActivity.navigateTo((String) target);
            activity.finish();
          }
        }
      }
    );
  }

  @Override
  public void finalize() throws Throwable {
    super.finalize();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // Read before the base class handles the change so it can be compared afterwards; under
    // automatic dark mode, a flip closes this screen.
    boolean oldDarkModeActive = GameOptions.getInstance().darkModeActive;
    super.onConfigurationChanged(newConfig);

    applyOrientationSetting(newConfig.orientation);
    MyBaseActivity.updateIconVisibility(this, newConfig.orientation);
    SolitaireBaseActivity.setTopBackground(this, newConfig.orientation, R.id.back);
    if (GameOptions.getInstance().darkModeAuto) {
      if (oldDarkModeActive != GameOptions.getInstance().darkModeActive) {
        finish();
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // url, layoutId and webClient are all assigned before super.onCreate runs.
    url = getResources().getString(
      R.string.help_url
    );
    final String linkStr = getIntent().getStringExtra("linkStr");
    if (linkStr != null) {
    	// For example, ".../index.html" with linkStr "abc" becomes ".../game/abc.html"; a URL
    	// without "/index.html" stays unchanged.
    	url = url.replaceFirst(
    	  "/index.html",
    	  "/game/" + linkStr + ".html"
    	);
    }
    layoutId = R.layout.activity_help;
    WebActivity.DefaultWebViewClient client = new HelpWebViewClient();
    // The weak reference does not keep the activity reachable from the client.
    client.activityRef = new WeakReference<>(this);
    webClient = client;
    super.onCreate(savedInstanceState);

    TextView tv = findViewById(R.id.header_title);
    tv.setText(R.string.help_title);
    applyOrientationSetting(getResources().getConfiguration().orientation);
    MyBaseActivity.updateIconVisibility(this, getResources().getConfiguration().orientation);
    SolitaireBaseActivity.setTopBackground(this, getResources().getConfiguration().orientation, R.id.back);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back is swallowed while the yes/no popup is visible.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      View pv = findViewById(R.id.popup_yn_div);
      if ((pv != null) && (pv.getVisibility() == View.VISIBLE)) {
        return true;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Both ad hooks run on every resume, in this order.
    onStartAd();
    onAdReadyHook();
  }

  public static class HelpWebViewClient extends DefaultWebViewClient {
    @Override
    public void onPageFinished(WebView view, String url) {
      if (progressBar != null) {
        progressBar.setVisibility(View.GONE);
      }
    }
  }
}
