/*
 * Runs the solitaire play screen: setUpGame creates the libGDX view and inflates Android layouts
 * over it for the toolbars, the pause and game menus, the slide-in play menu and the clear result
 * panel. Game changes go to the libGDX thread through Gdx.app.postRunnable, where CreateGameTask,
 * NewGameRunnable and ApplySettingCallback end in finishGame or resetBoard, while view work stays
 * on the UI thread. A clear arrives through onGameFinished and showClearResult and then walks a
 * chain of static Runnables: trophy, stamp, medal and rank popups, the ranking confirm, an
 * optional interstitial, and last showResult, which slides the result panel down. Most nested
 * tasks look up MyHelpers.currentActivity when they run instead of holding the activity. Static
 * fields such as launchBundle, isCampaignMode, adsReady and adprofitInstance, and the files
 * playingInfo and playingInfoS, carry state between instances and launches.
 */
package jp.co.ixvomex.solitaire.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnSuccessListener;
import io.flutter.embedding.android.FlutterActivity;

import app.util.misc.MiscUtils;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimerTask;

import jp.co.ixvomex.ad.adprofit.Adprofit;
import jp.co.ixvomex.awapi.AWapiOnRequestResultListener;
import jp.co.ixvomex.ranking.LeaderBoardActivity;
import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.ad.Ad;
import jp.co.ixvomex.solitaire.ad.MyAdprofit;
import jp.co.ixvomex.solitaire.ad.RewardVideoManager;
import jp.co.ixvomex.solitaire.analyze.AAnalyze;
import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.Constant;
import jp.co.ixvomex.solitaire.common.DemoPlayData;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.common.GameUser;
import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.ClearAnime;
import jp.co.ixvomex.solitaire.gameparts.DailyChallengeManager;
import jp.co.ixvomex.solitaire.gameparts.DatabaseManager;
import jp.co.ixvomex.solitaire.gameparts.PlayInformation3;
import jp.co.ixvomex.solitaire.gameparts.Score;
import jp.co.ixvomex.solitaire.gameparts.TCard;
import jp.co.ixvomex.solitaire.gameparts.WinningDealsManager;
import jp.co.ixvomex.solitaire.games.CardGame;
import jp.co.ixvomex.solitaire.manager.SendGame;
import jp.co.ixvomex.solitaire.mygdx.NativeHelpers;
import jp.co.ixvomex.solitaire.mygdx.PlayScreen;
import jp.co.ixvomex.solitaire.mygdx.SolitaireV;
import jp.co.ixvomex.solitaire.popup.CommonPopup;
import jp.co.ixvomex.solitaire.util.MyHelpers;
import jp.co.ixvomex.solitaire.util.MyListItem;
import jp.co.ixvomex.solitaire.util.MyNotificationCenter;
import jp.co.ixvomex.solitaire.util.PopupHelpers;
import jp.co.ixvomex.solitaire.util.ReviewAlert;

/**
 * ゲームプレイActivity
 *
 * Hosts the libGDX solitaire view with Android overlay layouts for the board buttons, menus and
 * ads.
 * This activity hosts the game board, the result panel and the menus. It also handles the Google
 * API client callbacks.
 * Activity hosting the libGDX card game. Game changes are posted to the libGDX thread with
 * Gdx.app.postRunnable, while views are touched on the UI thread.
 * The nested tasks never hold the activity. They look it up through MyHelpers.currentActivity when
 * they run, and most of them do nothing when another activity is current.
 * Game screen on a libGDX AndroidApplication. The nested callbacks are static, so they hold no
 * activity reference. Each one looks up MyHelpers.currentActivity when it runs and does nothing
 * unless that is a PlaySolitaireActivity.
 */
public class PlaySolitaireActivity extends AndroidApplication implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, MyHelpers.ActiveCheckIF, MyAdprofit.MyAdprofitView {

    /**
     * State to restore when the game starts. setUpGame fills it from the playingInfoS file when it
     * is null, and replaces it with a non-empty savedInstanceState unless a suspend file was just
     * loaded. Being static, it outlives the activity that set it.
     */
    public static Bundle launchBundle;
    /**
     * Taken from the launch Intent's newGame extra in setUpGame, but forced to false when adsReady
     * is still set from a clear. resetForNewGame sets it back to true and handleGameClear sets it
     * to false.
     */
    public static boolean isCampaignMode;
    /**
     * Set by handleGameClear once a clear is processed. setUpGame reads it to drop isCampaignMode
     * and then clears it, and leaving the screen (returnToTitle, game select, openDailyChallenge)
     * or resetForNewGame clears it as well.
     */
    public static boolean adsReady;
    private static final String logTag = PlaySolitaireActivity.class.getSimpleName();
    /**
     * Interstitial shared by all instances: checkAdDisplay creates it once the play interval is
     * over, runWithInterstitial checks that it is ready, and StartInterstitialTask shows it;
     * releaseInterstitial destroys it and sets it back to null.
     */
    private static Adprofit adprofitInstance = null;
    /**
     * Handed to addCoinsAndCheckRankUp by ClearedGameRankPopupTask, the last popup before the
     * ranking step of the clear chain.
     */
    public Constant.RankItem rankItem;
    CardGameView gameView;
    CardGame game;
    /**
     * Wall-clock milliseconds of the last interstitial, loaded from the lastInterstitialStartTime
     * preference. 0 means no clear has been counted yet: checkAdDisplay then never enables an ad,
     * and runWithInterstitial treats the next clear as the first.
     */
    public long startTime = 0;
    /**
     * 起動時インター広告タイミング.
     */
    public boolean interstitialFirst = false;
    /**
     * When true, runWithInterstitial clears it and runs its task at once, so exactly one
     * interstitial is skipped.
     */
    public boolean isAdEnabled = false;
    /**
     * This flag is static, so it is shared by every instance of the activity.
     * Static, so it outlives any one instance.
     */
    public static boolean isPaused = false;
    /**
     * True while a Play services resolution started by onConnectionFailed is showing; further
     * failures return early until the sign-in result (request 9001) resets it.
     */
    private boolean isMenuShown = false;
    /**
     * Bottom margin of listArea seen on the first onSingleTapBack; later taps reuse it as the
     * scroll distance and as the fully raised margin.
     */
    int frameCounter;
    /**
     * Set by an interstitial's first callback (in loadInterstitialAd or StartInterstitialTask) and
     * cleared when one is about to show; StartInterstitialTask's timeout reads it to tell a shown
     * ad from one that never appeared.
     */
    private boolean interstitialDone;
    /**
     * Reset to 0 by showResult and later set from the ranking answer's "ranking" value in
     * RankingRegisteredTask. A positive value means a ranking order is known, which the ranking
     * confirm, RankingResultTask and TopAreaLayoutListener use to pick their views.
     */
    int clearCount;
    /**
     * Holds the background test of setUpLayout: true when the sampled background area is light
     * (average of 128 or more), which switches the board to the dark icon and purple text.
     */
    private boolean isCardMoving;
    /**
     * Layout id that inflateLayout last put into menu_host (portrait or landscape variant);
     * onClickBack and updateLayout switch on it to decide how to close or re-inflate the menu.
     */
    int layoutMode;
    /**
     * Result panel inflated into boardFrame by setUpLayout; null while no panel is up, which
     * several methods use to tell the board from the result screen.
     */
    public FrameLayout boardLayout;
    /**
     * Slide-in play menu while it is open (set by onClickMenu, cleared when slideOutPanel's
     * animation ends); non-null blocks a second menu and makes Back close it.
     */
    public ViewGroup boardContainer;
    /**
     * Set from outside through setBottomBar or setAdContainer; hideOverlay, closeMenu and
     * onLayoutChange show or hide it, so it must be set before they run.
     */
    public ViewGroup bottomBar;
    /**
     * Menu overlay inflated into menu_host by inflateLayout; null when no menu is open.
     */
    public ViewGroup menuContainer;
    public ViewGroup backLayout;
    /**
     * True between onResume and onPause; isActive combines it with the destroyed and finishing
     * checks.
     */
    public boolean activityResumed;
    /**
     * Set when showResult finds an ad container on the result panel; hideOverlay then trims ads
     * and releases the panel's view.
     */
    public boolean clearPanelAdShown;
    /**
     * Blocks a second showResult for the same clear; runWithInterstitial clears it at the start of
     * each clear's ad step.
     */
    private boolean adShowing;
    /**
     * Play time of the last clear in seconds, written by showClearResult and shown as mm:ss on the
     * result panel; e.g. 125 becomes 02:05.
     */
    public int elapsedSeconds;
    /**
     * Time of the last tap accepted by isTapDebounced; setting it to 0 lets the next tap through
     * at once.
     */
    private long backPressTime;
    /**
     * Read by updateStars, ClearedPopupStampTask and DailyStampShowTask; 1, 5 and 10 pick the
     * stamp effects, and 10 also adds the event-finish popup.
     */
    public int dailyChallengeStage;
    /**
     * Today's clear count after this clear (CardGame.onGameClear): 1, 5 and 10 give the stamps.
     * handleGameClear copies it to dailyChallengeStage.
     */
    public int achievementResult;
    /**
     * Leaderboard asked for before sign-in finished; onActivityResult passes it to showLeaderboard
     * again after a successful sign-in.
     */
    private String leaderBoardId;
    /**
     * Result of checkAdDisplay: true once the interval since startTime has passed;
     * runWithInterstitial shows an ad only when it is set.
     */
    private boolean interstitialEnabled;
    /**
     * Per-instance interstitial made by loadInterstitialAd before a ranking screen opens; onResume
     * shows it if ready, and Back or releaseAdView destroys it.
     */
    private Adprofit adprofit;
    /**
     * Parking place for the result panel's banner when a rebuilt panel has no ad_layout; the next
     * rebuild puts it back.
     */
    protected View loadingView;
    public GoogleApiClient googleApiClient;
    /**
     * One-shot callback for a sign-in: onSignInResult clears the field and then calls it with arg1
     * 1 on success and -1 on failure.
     */
    protected Handler.Callback achievementsHandler;
    boolean playStarted;
    boolean playFinished;
    protected TimerTask timerTask;
    /**
     * A leaderboard is waiting for sign-in; onActivityResult reopens it on success.
     */
    boolean connectionInProgress;
    /**
     * Achievements are waiting for sign-in; onActivityResult reopens them on success.
     */
    boolean connectionPending;
    /**
     * Ranking order written on the rank button by updateNumberButton; 0 or less leaves the button
     * as it is.
     */
    int buttonNumber;
    int displayMode;
    /**
     * Scheduled by onPause to stop the music after 500 ms; onResume and onCancelStopBgm cancel it,
     * so a quick return keeps the music playing.
     */
    protected TimerTask bgmStopTask;
    public boolean started;
    /**
     * The game may retitle the screen (setGameTitle) while this is set.
     */
    public boolean showGameName = true;
    /**
     * Best score of this game after a clear; shown on the high-score panel.
     */
    public int bestScore;
    public boolean nextAdEnabled;
    private boolean firstStart = true;

    /**
     * playingInfo is the save written by savePlayingInfo and playingInfoS the suspend state
     * written by onSaveInstanceState and read by setUpGame; both are removed.
     */
    public static void clearPlayingInfo(Activity a) {
        a.deleteFile("playingInfo");
        a.deleteFile("playingInfoS");
    }

    /**
     * The libGDX screen is reset first on its own thread, and only 200 ms later on the main
     * handler are the overlay hidden, the game released and the splash started, so the render
     * thread is done with the screen before the board and views go away.
     */
    private void returnToTitle() {
        adsReady = false;
        // The suspend file is kept only when the title was asked for game selection
        // (TopActivity.pendingSelect); every other exit deletes it.
        if(!TopActivity.pendingSelect) deleteFile("playingInfoS");
        if (isPaused) {
            isPaused = false;
        }
        // The splash layer covers the board while it is torn down.
        View v = findViewById(R.id.play_splash);
        if (v != null) v.setVisibility(View.VISIBLE);

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                ((PlayScreen) MyHelpers.playScreen).resetScreen();
                MyHelpers.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideOverlay();
                        releaseGame();
                        TopActivity.resumeFlag = true;
                        SplashActivity.start(PlaySolitaireActivity.this);
                    }
                }, 200);
            }
        });
    }

    /** 連続タップを無視する */
    private boolean isTapDebounced() {
        // Synchronized so two taps racing on different threads can't both pass. Example: taps at
        // 1000, 1200 and 1400 ms; the second is rejected (200 < 350) without moving backPressTime,
        // so the third, 400 ms after the first, is accepted.
        synchronized (this) {
            long now = System.currentTimeMillis();
            if (now - backPressTime < 350) return true;
            backPressTime = now;
            return false;
        }
    }

    /**
     * Any older interstitial is destroyed first, so one per activity exists. The first callback
     * records that the ad was shown, the second tears it down through releaseAdView; onResume
     * later decides whether to show it.
     */
    private void loadInterstitialAd() {
        if (adprofit != null) {
            adprofit.destroy();
        }
        adprofit = Ad.createInterstitialAd(false);
        interstitialDone = false;
        adprofit.setCallbacks(new Runnable() {
            public void run() {
                interstitialDone = true;
            }
        }, new Runnable() {
            public void run() {
                releaseAdView();
            }
        });
        adprofit.handleTapAll(this, null);
    }

    private void handleMenuAction(int action) {
        // Menu positions from 6 on are shifted by one, so list position 6 runs action 7 and action
        // 6 is never reached. Actions 12 and up belong to the debug entries added in onClickMenu;
        // values with no branch, such as 26 and 30, do nothing.
        if (action > 5) action++;

        if (action == 0) {
            GameUser.getInstance().recordFirstFlow("K1st2_GMdeal");
            AppBean.playSoundEffect("se_ok_s");

            Intent intent = new Intent(PlaySolitaireActivity.this, DealInfoActivity.class);
            intent.putExtra("dealId", game.winningDealId);
            String dcDate = game.dailyChallengeDate;
            if (dcDate != null) {
                intent.putExtra("dcDate", dcDate);
            }
            // Request code 2: when the deal screen returns result 1, onActivityResult starts auto
            // play of this deal after 200 ms.
            startActivityForResult(intent, 2);
        } else if (action == 1) {
            GameUser.getInstance().recordFirstFlow("K1st2_GMselect");
            // Same steps as onClickSelectGame: leave through onGameExit with the title set to open
            // game selection instead of resuming.
            adsReady = false;
            TopActivity.resumeFlag = false;
            TopActivity.pendingSelect = true;
            onGameExit(false);
        } else if (action == 2) {
            GameUser.getInstance().recordFirstFlow("K1st2_GMhelp");
            onClickHelp(null);
        } else if (action == 3) {
            GameUser.getInstance().recordFirstFlow("K1st2_GMdemo");
            AppBean.playSoundEffect("se_ok_s");

            // With recorded demo data the deal restarts; without it, a video page for the current
            // game id is opened, falling back to a channel page for ids not in the table.
            if (DemoPlayData.getDemo(GameOptions.getInstance().currentGameId) != null) {
                restartGame(false);
            } else {
                // デモデータが無い場合はYouTubeの動画を開く
                String currentGameId = GameOptions.getInstance().currentGameId;
                HashMap playlists = MiscUtils.mapOfTwoPairs("0",
                        "http://www.youtube.com/watch?v=BBlcxosboWM", "2",
                        "http://www.youtube.com/watch?v=-mFwhVfZ1aI");
                playlists.put("5", "http://www.youtube.com/watch?v=nVpZfNWB-1Q");
                playlists.put("10", "http://www.youtube.com/watch?v=gN-uiNPWktc");
                playlists.put("12", "http://www.youtube.com/watch?v=1HksqX49pvA");
                playlists.put("15", "http://www.youtube.com/watch?v=9VcsC56a3gM");
                playlists.put("17", "http://www.youtube.com/watch?v=n6FcxvvzJ2M");
                playlists.put("18", "http://www.youtube.com/watch?v=supk7u0XMGY");
                playlists.put("27", "http://www.youtube.com/watch?v=shOrbdjTAbg");
                playlists.put("61", "http://www.youtube.com/watch?v=zWBnr_Dgvr0");
                playlists.put("19", "http://www.youtube.com/watch?v=oo-SYOgcmUI");
                playlists.put("23", "http://www.youtube.com/watch?v=HRiIiOuMKWo");
                playlists.put("25", "http://www.youtube.com/watch?v=fdRRhuV0Ze0");
                playlists.put("26", "http://www.youtube.com/watch?v=NFy270O9Ix0");
                playlists.put("32", "http://www.youtube.com/watch?v=pm3dQAQGhoc");
                playlists.put("33", "http://www.youtube.com/watch?v=DIV0N8UXuds");
                playlists.put("34", "http://www.youtube.com/watch?v=8ynvg96IYII");
                playlists.put("30", "http://www.youtube.com/watch?v=Ak2Wfdl-tck");
                playlists.put("31", "http://www.youtube.com/watch?v=Rciqc1H_ugg");
                playlists.put("42", "http://www.youtube.com/watch?v=2R2NL1MpyN0");
                playlists.put("37", "http://www.youtube.com/watch?v=FHni40Sn6Aw");
                playlists.put("38", "http://www.youtube.com/watch?v=dAxcIkv_8zI");
                playlists.put("49", "http://www.youtube.com/watch?v=G1xcF3GB3Pg");
                playlists.put("50", "http://www.youtube.com/watch?v=GA6ow6kXoSY");
                playlists.put("52", "http://www.youtube.com/watch?v=BKFoMbAPpug");
                playlists.put("54", "http://www.youtube.com/watch?v=33ryEUZOMfs");
                playlists.put("51", "http://www.youtube.com/watch?v=idUXV2BHeoQ");
                playlists.put("63", "http://www.youtube.com/watch?v=EJBMp4wpzgE");
                playlists.put("35", "http://www.youtube.com/watch?v=2t3w2x6AC0s");
                playlists.put("46", "http://www.youtube.com/watch?v=ScJMIQRHcYM");
                playlists.put("55", "http://www.youtube.com/watch?v=pi-VCFWdV_c");
                playlists.put("43", "http://www.youtube.com/watch?v=Se2pPYEnqiQ");
                playlists.put("44", "http://www.youtube.com/watch?v=d4TevzEzAjw");
                playlists.put("56", "http://www.youtube.com/watch?v=z0CR8Z1H1C0");
                playlists.put("57", "http://www.youtube.com/watch?v=LfA-Jmwqx6Y");
                playlists.put("58", "http://www.youtube.com/watch?v=FvVdpWsrNNY");
                playlists.put("62", "http://www.youtube.com/watch?v=BXZrZh4ozZQ");
                playlists.put("59", "http://www.youtube.com/watch?v=6Rhac72n1s0");
                playlists.put("45", "http://www.youtube.com/watch?v=2XRfXAY6Q6o");
                String playlist = (String) playlists.get(currentGameId);
                if (playlist == null) playlist = "http://www.youtube.com/user/solitairechannel";
                Uri uri = Uri.parse(playlist);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        } else if (action == 4) {
            GameUser.getInstance().recordFirstFlow("K1st2_GMranking");

            // Ranking needs the user's agreement and a user id. The confirm's OK re-enters this
            // branch after 100 ms, which opens the leaderboard once both are present.
            if (!LeaderBoardActivity.isRankingAgreed() || LeaderBoardActivity.getRankingUserId() == null) {
                CommonPopup.showRankingConfirm(false, new Runnable() {
                    public void run() {
                        MyHelpers.handler.postDelayed(new Runnable() {
                            public void run() {
                                handleMenuAction(4);
                            }
                        }, 100);
                    }
                }, new Runnable() {
                    public void run() {
                    }
                });
            } else {
                AppBean.playSoundEffect("se_ok_l");

                // A daily challenge opens leaderboard 433 keyed by game and date; other games open
                // the leaderboard named by the game's option title.
                if (game.dailyChallengeDate != null) {
                    String key = DailyChallengeActivity.buildRankingKey(GameOptions.getInstance().currentGameId,
                            game.dailyChallengeDate);
                    Intent intent2 = new Intent(PlaySolitaireActivity.this, LeaderBoardActivity.class);
                    intent2.putExtra("leaderBoardId", "433");
                    intent2.putExtra("key", key);
                    startActivity(intent2);
                } else {
                    String gameId = GameOptions.getOptionTitle(GameOptions.getInstance().currentGameId);
                    Intent intent2 = new Intent(PlaySolitaireActivity.this, LeaderBoardActivity.class);
                    intent2.putExtra("leaderBoardId", gameId);
                    startActivity(intent2);
                }
            }
        } else if (action == 5) {
            GameUser.getInstance().recordFirstFlow("K1st2_GMmyscore");
            onClickHiScore(null);
        } else if (action == 7) {
            AppBean.playSoundEffect("se_ok_s");
            GameUser.getInstance().recordFirstFlow("K1st2_GMdchallenge");
            openDailyChallenge();
        } else if (action == 8) {
            GameUser.getInstance().recordFirstFlow("K1st2_GMdstamp");
            AppBean.playSoundEffect("se_ok_s");

            startActivity(new Intent(PlaySolitaireActivity.this, DailyStampActivity.class));
        } else if (action == 9) {
            GameUser.getInstance().recordFirstFlow("K1st2_GMgallery");
            onClickCampaign(null);
        } else if (action == 10) {
            GameUser.getInstance().recordFirstFlow("K1st2_GMsetting");
            onClickSetting(null);
        } else if (action == 11) {
            GameUser.getInstance().recordFirstFlow("K1st2_GMinfo");
            AppBean.playSoundEffect("se_ok_l");

            startActivity(new Intent(PlaySolitaireActivity.this, InfoActivity.class));
        } else if (action == 12) {
            // DEBUG menu
            AppBean.playSoundEffect("se_ok_s");
            // Debug: toggles the gallery and campaign between staging and production, saves the
            // options and clears the cached campaign settings and background images.
            GameOptions.debugGallery = !GameOptions.debugGallery;
            GameOptions.getInstance().saveAll(null);
            MyHelpers.showToast(GameOptions.debugGallery ? "ギャラリー/Campaignをステージングに切り替えました。"
                    : "ギャラリー/Campaignを本番に切り替えました。");
            clearCampaignSettings(0);
        } else if (action == 13) {
            // The clear flow runs at once, as if the game had been cleared.
            game.onGameClear();
        } else if (action == 14) {
            // Debug: empties the stamp table and forgets the last stamp date, so today's stamp can
            // be earned again.
            DatabaseManager.getInstance().clearTable(DatabaseManager.getStampTable());
            GameUser.getInstance().lastStampDate = null;
        } else if (action == 15) {
            MyHelpers.showToast("Openプレイに対応してません。");
        } else if (action == 16) {
            // Debug: the handler is stored before connectGoogle, and onSignInResult calls it once
            // the sign-in returns; only arg1 1 (success) opens the achievements screen with
            // request 5001.
            achievementsHandler = new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.arg1 == 1) {
                        Games.getAchievementsClient(PlaySolitaireActivity.this,
                                GoogleSignIn.getLastSignedInAccount(PlaySolitaireActivity.this))
                                .getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                                    @Override
                                    public void onSuccess(Intent intent) {
                                        startActivityForResult(intent, 5001);
                                    }
                                });

                    }
                    return true;
                }
            };
            connectGoogle();
        } else if (action == 17) {
            // Debug: shows the daily challenge popup for star rank 4 with a bonus of 40, then the
            // follow-up popup.
            CommonPopup.show("ダイヤボーナス", DailyChallengeActivity.getStatusText(4),
                    DailyChallengeActivity.s_starResIds[4], 40, "dc", new Runnable() {
                @Override
                public void run() {
                    CommonPopup.showFollowUp(false, true, new Runnable() {
                        @Override
                        public void run() {}
                    });
                }
            });
        } else if (action == 18) {
            // Debug: enter a clear count for the current game; PlaySolitaireActivity$29 writes it
            // and keeps its own input-error message.
            final EditText editor = new EditText(this);
            editor.setInputType(InputType.TYPE_CLASS_NUMBER);
            editor.setTextColor(GameOptions.getInstance().darkModeActive ? Color.WHITE : Color.BLACK);
            final AlertDialog dialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle("変更するクリア数を入力してください").setView(editor)
                    .setPositiveButton("Go", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                new PlaySolitaireActivity$29(PlaySolitaireActivity.this, editor).onClick(dialog, whichButton);
                            } catch (NumberFormatException ex) {
                                MyHelpers.showToast("入力エラー");
                            }
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).create();
            // Forces the soft keyboard up when the number field gets focus, so the dialog can be
            // typed into at once. Each debug dialog repeats this listener.
            editor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            });
            dialog.show();

        } else if (action == 19) {
            // Debug: the signed number type lets a negative value be typed, which addCoins
            // receives as is.
            final EditText editor = new EditText(this);
            editor.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            editor.setTextColor(GameOptions.getInstance().darkModeActive ? Color.WHITE : Color.BLACK);
            final AlertDialog dialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle("追加するコイン数を入力してください").setView(editor)
                    .setPositiveButton("Go", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                int value = (int) Integer.valueOf(editor.getText().toString());
                                GameUser.getInstance().addCoins(value, "debug add");
                            } catch (NumberFormatException ex) {
                                MyHelpers.showToast("入力エラー");
                            }
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).create();
            editor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            });
            dialog.show();
        } else if (action == 20) {
            GameUser.getInstance().resetItems();
        } else if (action == 21) {
            DailyChallengeActivity.s_isDailyChallengeUnlocked = true;
        } else if (action == 22) {
            // The keys are removed and written with commit, so they are gone before loadConfig
            // runs. Re-initialization only happens when MyBaseActivity.adprofit exists.
            SharedPreferences.Editor spe = getSharedPreferences("adprofit", Activity.MODE_PRIVATE).edit();
            spe.remove("prevDate");
            spe.commit();
            spe = getSharedPreferences("adprofitc", Activity.MODE_PRIVATE).edit();
            spe.remove("notification.rev");
            spe.commit();
            if (MyBaseActivity.adprofit != null) MyBaseActivity.adprofit.adprofit.loadConfig(this);
        } else if (action == 23) {
            final EditText editor = new EditText(this);
            editor.setInputType(InputType.TYPE_CLASS_PHONE);
            editor.setTextColor(GameOptions.getInstance().darkModeActive ? Color.WHITE : Color.BLACK);
            final AlertDialog dialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle("「yyyymm,クリア日数」で入力してください").setView(editor)
                    .setPositiveButton("Go", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                // Input "yyyymm,days": e.g. "202403,5" marks days 1 to 5 of March
                                // 2024 as cleared for the current game, as dates 20240301 to
                                // 20240305. Anything but two parts with a six-character first part
                                // only shows the format hint.
                                String[] args = editor.getText().toString().split(",");
                                if (args.length != 2 || args[0].length() != 6) {
                                    MyHelpers.showToast("「yyyymm,クリア日数」で入力してください");
                                    return;
                                }
                                int y = Integer.valueOf(args[0].substring(0, 4));
                                int m = Integer.valueOf(args[0].substring(4, 6));
                                int d = Integer.valueOf(args[1]);

                                Calendar calendar = Calendar.getInstance();
                                int year = calendar.get(Calendar.YEAR);
                                // Out-of-range values fall back rather than fail: a year before
                                // 2020 or after the current one becomes the current year, and a
                                // month outside 1 to 12 the current month. A day count of 0 or
                                // less marks nothing.
                                if (y < 2020 || y > year) y = year;
                                if (m < 1 || m > 12) m = calendar.get(Calendar.MONTH) + 1;
                                for (int i = 1; i <= d; i++) {
                                    String dateString = String.format("%04d%02d%02d", y, m, i);
                                    DailyChallengeManager.getInstance().markCleared(GameOptions.getInstance().currentGameId, dateString);
                                }

                            } catch (NumberFormatException ex) {
                                MyHelpers.showToast("入力エラー");
                            }
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).create();
            editor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            });
            dialog.show();
        } else if (action == 24) {
            // Debug: clears campaign settings; 0 leaves campaignPrevDate removed, while 300
            // (action 25) sets it so the campaign interval ends 300 seconds from now.
            clearCampaignSettings(0);
        } else if (action == 25) {
            clearCampaignSettings(300);
        } else if (action == 27) {
            GoogleBackupActivity.backupDone = true;
        } else if (action == 28) {
            final EditText editor = new EditText(this);
            editor.setInputType(InputType.TYPE_CLASS_PHONE);
            editor.setTextColor(GameOptions.getInstance().darkModeActive ? Color.WHITE : Color.BLACK);
            // Only the dialog title shows this bound; the typed number goes to
            // ClearAnime.debugAnimeNo as entered.
            final int MAX_ANIME_COUNT = 28 + 1;
            final AlertDialog dialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle(String.format("アニメ番号を入力してください(1-%d)", MAX_ANIME_COUNT)).setView(editor)
                    .setPositiveButton("Go", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                int v1 = (int) Integer.valueOf(editor.getText().toString());
                                ClearAnime.debugAnimeNo = v1;
                            } catch (NumberFormatException ex) {
                                MyHelpers.showToast("入力エラー");
                            }
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).create();
            editor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            });
            dialog.show();
        } else if (action == 29) {
            TopActivity.resetUserData();
        } else if (action == 31) {
            // Debug: opens the ranking confirm with both answers doing nothing.
            CommonPopup.showRankingConfirm(false, new Runnable() {
                @Override
                public void run() {}
            }, new Runnable() {
                @Override
                public void run() {}
            });
        }
    }

    /**
     * One row of the slide-in play menu. The short constructor leaves an item enabled and without
     * the divider.
     */
    private class PlayMenuItem {
        PlayMenuItem(String t, int i, boolean e, boolean c) {
            title = t;
            iconRes = i;
            enabled = e;
            checked = c;
        }

        PlayMenuItem(String t, int i) {
            title = t;
            iconRes = i;
        }

        public String title;
        public int iconRes;
        /**
         * A disabled item is drawn at 0.4 alpha by MenuListArrayAdapter and ignored by
         * OnClickMenuSelectCallback.
         */
        public boolean enabled = true;
        /**
         * Shows the divider line under the row.
         */
        public boolean checked = false;
    }

    /**
     * Built once by the first onClickMenu and reused; later opens only refresh the first item's
     * enabled flag and the debug toggle's title.
     */
    ArrayList<PlayMenuItem> menuItems;

    /**
     * Copied from dailyChallengeResult by handleGameClear; in showClearPopups it adds the daily
     * challenge preview and trophy count in front of the stamp popups.
     */
    public boolean adReady;
    /**
     * Set by CardGame.onGameClear: true when this daily challenge date is cleared for the first
     * time. handleGameClear copies it to adReady.
     */
    public boolean dailyChallengeResult;

    /**
     * Allows one resolution attempt in onConnectionFailed; that attempt clears it, and
     * connectGoogle sets it again for the next sign-in.
     */
    private boolean backEnabled = true;
    /**
     * ゲーム初期設定.
     *
     * @param p_noTitle タイトル非表示.
     * @param intent    起動Intent.
     * @param savedInstanceState 再開時の情報.
     */
    private void setUpGame(boolean p_noTitle, Intent intent, Bundle savedInstanceState) {

        // Set before anything else so the static helpers and TopActivity.initAds below see this
        // activity.
        MyHelpers.currentActivity = this;
        // A newGame extra asks for campaign mode, but not right after a clear, while adsReady is
        // still set; adsReady is consumed here either way.
        isCampaignMode = intent.getBooleanExtra("newGame", false);
        if (adsReady) {
            isCampaignMode = false;
        }
        adsReady = false;
        GameOptions.getInstance().updateDarkMode();
        boolean loadSuspendPlayingInfo = false;
        // launchBundle is loaded from disk only when no state is already waiting. The suspend file
        // is deleted as soon as it is read; it counts as a suspend only when it carries a time of
        // 0 or more, so a bundle without a time (read as -1) is still used but doesn't block
        // savedInstanceState below.
        if (launchBundle == null) {
            launchBundle = MyHelpers.loadBundle("playingInfoS");
            if (launchBundle != null) {
                long time = launchBundle.getLong("time", -1);
                deleteFile("playingInfoS");
                if (time >= 0) {
                    loadSuspendPlayingInfo = true;
                }
            }
        } else {
            loadSuspendPlayingInfo = false;
        }
        SendGame.init();
        // Hardware volume keys then control the music stream while sound is on.
        if (GameOptions.getInstance().soundEnabled) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
        // Ads are set up once per process; the banner is requested for this activity every time.
        if (!TopActivity.adsInitialized) {
            TopActivity.initAds(MyHelpers.currentActivity);
        }
        Ad.loadBanner(this);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MyHelpers.getContext());
        // Interstitial timing survives restarts: the last start time and whether the first
        // interval still applies come from preferences written by runWithInterstitial.
        startTime = settings.getLong("lastInterstitialStartTime", 0);

        interstitialFirst = settings.getBoolean("interstitialFirst", false);
        // A demo launch goes through restartGame(true), which only resets the board and flags;
        // otherwise the deal id, card code and daily challenge date from the Intent are left in
        // CardGame's statics for the new game to read.
        if (intent.getBooleanExtra("demoPlay", false)) {
            restartGame(true);
        } else {
            int winningDealId = intent.getIntExtra("winningDealId", 0);
            String pcards = intent.getStringExtra("cards");
            CardGame.lastWinningDealId = winningDealId;
            CardGame.lastDealCode = pcards;
            CardGame.lastDailyChallengeDate = intent.getStringExtra("dcDate");
        }
        // savedInstanceState wins only when it has content and no suspend file was just loaded;
        // e.g. with a suspend file of time 0 and a non-empty saved state, the suspend file's
        // bundle is kept.
        launchBundle = ((savedInstanceState != null) && (savedInstanceState.size() != 0) && !loadSuspendPlayingInfo) ? savedInstanceState : launchBundle;
        // A libGDX app left over from an earlier instance is disposed before a new SolitaireV is
        // created.
        SolitaireV oldGame = SolitaireV.instance;
        if (oldGame != null) {
            oldGame.dispose();
        }
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // libGDX audio is off; sound effects and music go through AppBean.
        config.disableAudio = true;
        // Window features must be requested before initializeForView: its immersive mode (on by
        // default) installs the window's decor, and a later request no longer removes the title bar.
        if (p_noTitle) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // initializeForView returns the GL view; playing_base is then inflated into the content
        // frame, which puts the Android overlay above the game.
        View view = initializeForView(new SolitaireV(new NativeHelpers()), config);
        setContentView(view);
        FrameLayout contentView = (FrameLayout) findViewById(android.R.id.content);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.playing_base, contentView);
        backLayout = (ViewGroup) layout.findViewById(R.id.backLayout);
        // backLayout must be found before updateLayout, which lays out the toolbars and banner for
        // the current orientation.
        updateLayout(getResources().getConfiguration(), false);
        String gameName = GameOptions.getGameItem(GameOptions.getInstance().currentGameId).valueFor("game_name");
        TextView textv = (TextView) findViewById(R.id.game_name_bar);
        if (textv != null) {
            textv.setText(gameName);
        }
        textv = (TextView) findViewById(R.id.center_title);
        if (textv != null) {
            textv.setText(gameName);
        }
        AppBean.initSoundEffects();

        // An alert extra is a two-element array: title, then message.
        String alert[] = intent.getStringArrayExtra("alert");
        if (alert != null) {
            MyHelpers.showAlert(alert[0], alert[1]);
        }
    }

    /**
     * Used before a new deal; game must be non-null. Stopping and hiding come before the mode
     * flags change.
     */
    private void resetForNewGame() {
        game.stop(false);
        hideOverlay();
        isCampaignMode = true;
        adsReady = false;
    }

    /**
     * Releases Game object.
     */
    private void releaseGame() {

        // Game state is released before the shared TCard.parentView is touched, and parentView is
        // cleared only when it still points at this activity's view, so another screen's view is
        // kept.
        if (game != null) {
            game.clearBoard();
            game = null;
        }

        if (TCard.parentView == gameView) {
            TCard.parentView = null;
        }
        // Ad views, the loading view and layout references are dropped so the views can be
        // collected; the Google client is disconnected and discarded as well.
        Ad.reset();

        if (loadingView != null) {
            MyHelpers.releaseView(loadingView);
        }
        loadingView = null;

        boardLayout = null;
        menuContainer = null;
        boardContainer = null;

        game = null;
        gameView = null;
        backLayout = null;

        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                googleApiClient.disconnect();
            }

            googleApiClient = null;
        }
    }

    /**
     * Removes the campaign key, colors and last date, commits, then deletes both cached top
     * background images from the files directory and its dcontents folder.
     */
    private void clearCampaignSettings(int switchCount) {
        SharedPreferences settings = getSharedPreferences("campaign_settings", 0);
        SharedPreferences.Editor editor = settings.edit();

        editor.remove("campaignKey2");
        editor.remove("campaign_colors");
        editor.remove("campaignPrevDate");
        if (switchCount > 0) {
            // Backdates the last campaign date by a day minus switchCount seconds. With 300: now
            // minus (86,400,000 - 300,000) ms, i.e. 23 h 55 min ago, so a one-day interval counted
            // from it runs out 300 seconds later.
            editor.putLong("campaignPrevDate", System.currentTimeMillis() - (1000L * 86400 - switchCount * 1000));
        }
        editor.commit();

        for (String filename : new String[]{"top_bg_l.png", "top_bg.png"}) {
            deleteFile(filename);
            File file = new File(MyHelpers.currentActivity.getFilesDir().getAbsolutePath() + "/dcontents/" + filename);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * ゲーム画面設定/サイズ更新.
     */

    private ViewGroup setUpLayout(int i_deviceType) {
        // The result panel is rebuilt from scratch in boardFrame: the old views are released and
        // removed, the portrait or landscape board inflated, its colors set from the game
        // background and dark mode, and parts removed or resized to fit the frame in dp. The
        // device type passed in is an orientation; 2 (landscape) picks the landscape layout.
        ViewGroup parent = (ViewGroup) findViewById(R.id.boardFrame);
        int layoutId;
        layoutId = i_deviceType == 2 ? R.layout.playing_board_landscape : R.layout.playing_board;
        MyHelpers.releaseView(parent);
        parent.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        boardLayout = (FrameLayout) inflater.inflate(layoutId, parent);
        // Only with a game, since the background texture comes from the live PlayScreen.
        if (game != null && boardLayout != null) {
            PlayScreen screen = (PlayScreen) MyHelpers.playScreen;
            Texture texture = screen.getBackground();
            if (texture != null) {
                String debugMsg = String.format(Locale.US, "check white image=%d,%d", texture.getWidth(), texture.getHeight());
                // sample a small area of the background to decide whether it is light
                int x = (int) (texture.getWidth() * 0.5f);
                int y = (int) (texture.getHeight() * 0.3f);
                // A 9 by 9 pixel square around the point at half the width and 30% of the height,
                // clipped to the texture. E.g. a 1080x1920 texture samples x 536-544 and y
                // 572-580, 81 pixels.
                int sx = x - 4, ex = x + 4, sy = y - 4, ey = y + 4;
                int w = texture.getWidth(), h = texture.getHeight();
                sx = sx < 0 ? 0 : sx;
                sy = sy < 0 ? 0 : sy;
                ex = ex >= w ? w - 1 : ex;
                ey = ey >= h ? h - 1 : ey;
                // The pixmap is taken from the texture data and given back and disposed right
                // after sampling, so the sample keeps no pixel memory.
                if (!texture.getTextureData().isPrepared()) {
                    texture.getTextureData().prepare();
                }
                Pixmap pixels = texture.getTextureData().consumePixmap();
                boolean whiteText = true;
                if (pixels != null) {
                    long total = 0;
                    long count = 0;
                    for (x = sx; x <= ex; x++) {
                        for (y = sy; y <= ey; y++) {
                            // Each pixel contributes the mean of the three bytes above its lowest
                            // byte; the means of all sampled pixels are averaged again.
                            int rgb = pixels.getPixel(x, y);
                            int rr = (rgb >> 8) & 255;
                            int gg = (rgb >> 16) & 255;
                            int bb = (rgb >> 24) & 255;
                            total += ((rr + gg + bb) / 3);
                            count++;
                        }
                    }
                    texture.getTextureData().disposePixmap();
                    pixels.dispose();
                    // An average of 128 or more counts as light. With no pixmap the panel is
                    // treated as light.
                    whiteText = (total / count) >= 128;
                }
                // When the texture is null the previous value stays.
                isCardMoving = whiteText;
            }
            // Light background: the dark icon set is shown, and the resume, new-game and redeal
            // labels and the settings icon turn purple.
            if (isCardMoving) {
                View iconDarkArea = boardLayout
                        .findViewById(R.id.light_icon);
                View iconWhiteArea = boardLayout
                        .findViewById(R.id.dark_icon);
                iconDarkArea.setVisibility(View.INVISIBLE);
                iconWhiteArea.setVisibility(View.VISIBLE);

                TextView textv = (TextView) boardLayout
                        .findViewById(R.id.general_resume_point);
                textv.setTextColor(0xFF6D4797);
                ((ImageView) boardLayout.findViewById(R.id.settings_icon))
                        .setColorFilter(0xFF6D4797);

                textv = (TextView) boardLayout
                        .findViewById(R.id.newgame_point);
                textv.setTextColor(0xFF6D4797);

                textv = (TextView) boardLayout
                        .findViewById(R.id.redeal_point);
                textv.setTextColor(0xFF6D4797);
            } else {
                View iconDarkArea = boardLayout
                        .findViewById(R.id.light_icon);
                View iconWhiteArea = boardLayout
                        .findViewById(R.id.dark_icon);
                iconDarkArea.setVisibility(View.VISIBLE);
                iconWhiteArea.setVisibility(View.INVISIBLE);
            }
        }
        // Dark mode swaps the three deal buttons, the give-up button and the round buttons to the
        // edgeless, underlined and transparent backgrounds.
        if (GameOptions.getInstance().darkModeActive) {
            Button btn;
            btn = (Button) boardLayout
                    .findViewById(R.id.general_resume_container);
            btn.setBackgroundResource(R.drawable.button_edgeless);
            btn.setTextColor(getResources().getColorStateList(R.color.settings_menu_font));
            btn = (Button) boardLayout
                    .findViewById(R.id.newgame_container);
            btn.setBackgroundResource(R.drawable.button_edgeless);
            btn.setTextColor(getResources().getColorStateList(R.color.settings_menu_font));
            btn = (Button) boardLayout
                    .findViewById(R.id.redeal_container);
            btn.setBackgroundResource(R.drawable.button_edgeless);
            btn.setTextColor(getResources().getColorStateList(R.color.settings_menu_font));
            btn = (Button) boardLayout
                    .findViewById(R.id.giveUp_back);
            btn.setBackgroundResource(R.drawable.button_under_line);
            btn.setTextColor(getResources().getColorStateList(R.color.settings_menu_font));
            ((ImageButton) boardLayout
                    .findViewById(R.id.settings)).setBackgroundResource(R.drawable.button_circle_transparency);
            ((ImageButton) boardLayout
                    .findViewById(R.id.close)).setBackgroundResource(R.drawable.button_circle_transparency);
        }
        String debugMsg = String.format(Locale.US, "size=%d,%d", parent.getWidth(), parent.getHeight());

        FrameLayout iconLayout = (FrameLayout) boardLayout
                .findViewById(R.id.iconLayout);
        FrameLayout header = (FrameLayout) boardLayout
                .findViewById(R.id.header);
        FrameLayout buttonLayout = (FrameLayout) boardLayout
                .findViewById(R.id.buttonLayout);
        FrameLayout buttonLayout2 = (FrameLayout) boardLayout
                .findViewById(R.id.buttonLayout2);
        // Sizes are worked in dp: the short and long sides of boardFrame divided by the density.
        float sc = MyHelpers.getDensity();
        if (layoutId == R.layout.playing_board) {
            float bWidth = Math.min(parent.getWidth(), parent.getHeight()) / sc;
            float bHeight = Math.max(parent.getWidth(), parent.getHeight()) / sc;
            // When the frame is wider than tall, 20 dp are taken off the long side.
            if (parent.getWidth() > parent.getHeight()) {
                bHeight -= (int) (MyHelpers.getDensity() * 20) / sc;
            }
            debugMsg = String.format(Locale.US, "size2=%f,%f", bWidth, bHeight);
            // Three steps by long side: under 480 dp the button row is removed; under 520 the
            // extra win line and the ad place go, the icons get 120 dp and the header a 16 dp
            // bottom margin; under 667 the extra line goes, the ad place shows and the icons get
            // 180 dp. E.g. a 1080x1920 px frame at density 3 is 360x640 dp, the third step.
            if (bHeight < 480) {
                ViewGroup parent2 = (ViewGroup) buttonLayout.getParent();
                parent2.removeView(buttonLayout);
                debugMsg = String.format(Locale.US, "no rect %f", bHeight);
            } else if (bHeight < 520) {
                debugMsg = String.format(Locale.US, "no rect %f", bHeight);
                View addl = boardLayout.findViewById(R.id.win_addl);
                View ads = boardLayout.findViewById(R.id.ads_place);
                ViewGroup parent2 = (ViewGroup) addl.getParent();
                parent2.removeView(addl);
                parent2 = (ViewGroup) ads.getParent();
                parent2.removeView(ads);
                debugMsg = String.format(Locale.US, "mini win  %f", bHeight);
                FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams) iconLayout
                        .getLayoutParams();
                lps.height = (int) ((100 + 20) * sc);
                lps = (FrameLayout.LayoutParams) header
                        .getLayoutParams();
                lps.bottomMargin = (int) ((100 - 84) * sc);
            } else if (bHeight < 667) {
                View addl = boardLayout.findViewById(R.id.win_addl);
                View ads = boardLayout.findViewById(R.id.ads_place);
                ViewGroup parent2 = (ViewGroup) addl.getParent();
                parent2.removeView(addl);
                ads.setVisibility(View.VISIBLE);
                debugMsg = String.format(Locale.US, "mini win  %f", bHeight);
                FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams) iconLayout
                        .getLayoutParams();
                lps.height = (int) ((100 + 80) * sc);
            }
        } else {
            LinearLayout linear = (LinearLayout) boardLayout.findViewById(R.id.side_msg);
            linear.setScaleX(1.0f);
            linear.setScaleY(1.0f);
            // In landscape bHeight is the long side and bWidth the short side; 20 dp are added to
            // bWidth when the frame is still taller than wide.
            float bHeight = Math.max(parent.getWidth(), parent.getHeight()) / sc;
            float bWidth = Math.min(parent.getWidth(), parent.getHeight()) / sc;
            if (parent.getWidth() < parent.getHeight()) {
                bWidth += (int) (MyHelpers.getDensity() * 20) / sc;
            }
            debugMsg = String.format(Locale.US, "size2=%f,%f", bHeight, bWidth);
            // The button row goes when the long side is 480 dp or less.
            if (bHeight <= 480) {
                ViewGroup parent2 = (ViewGroup) buttonLayout.getParent();
                parent2.removeView(buttonLayout);
                debugMsg = String.format(Locale.US, "no rect L %f", bHeight);
                buttonLayout = null;
            }
            float diff = 0;
            if (buttonLayout != null) {
                FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams) buttonLayout.getLayoutParams();
                // Space left beside the side message, in dp: half the long side minus 300. Below
                // -17 the button row is removed; between -17 and 0 the side message shrinks to
                // (diff + 290) / 300. E.g. 580 dp gives diff -10 and a scale of 280/300, about
                // 0.93.
                diff = bHeight / 2 - 300;
                debugMsg = String.format(Locale.US, "space=%f", diff);
                if (diff < -17) {
                    ViewGroup parent2 = (ViewGroup) buttonLayout.getParent();
                    parent2.removeView(buttonLayout);
                    buttonLayout = null;
                }
            }
            // Without a button row the pause group is hidden.
            if (buttonLayout == null) {
                boardLayout.findViewById(R.id.pauses).setVisibility(View.GONE);
            } else if (diff < 0) {
                diff += 300;
                diff -= 10;
                float scale = diff / 300;
                linear.setScaleX(scale);
                linear.setScaleY(scale);
            }
            // A short side of 300 dp or less drops the extra win line and pulls the buttons to the
            // top.
            if (bWidth <= 300) {
                View addl = boardLayout.findViewById(R.id.win_addl);
                ViewGroup parent2 = (ViewGroup) addl.getParent();
                parent2.removeView(addl);
                debugMsg = String.format(Locale.US, "no win  %f", bWidth);
                View buttonParent = (FrameLayout) boardLayout.findViewById(R.id.button_parent);
                FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams) buttonParent
                        .getLayoutParams();
                lps.topMargin = 0;
            }
            // 500 dp or more adds a 50 dp top margin to the icons and triples the header's bottom
            // margin.
            if (bWidth >= 500) {
                LinearLayout.LayoutParams lps = (LinearLayout.LayoutParams) iconLayout
                        .getLayoutParams();
                lps.topMargin = (int) (50 * sc);
                lps = (LinearLayout.LayoutParams) header.getLayoutParams();
                lps.bottomMargin *= 3;
            }
        }

        // "-" marks a deal button as having no number; updateDigitButtons stops at that value.
        Button btnDealsNext = (Button) boardLayout
                .findViewById(R.id.general_resume_container);
        btnDealsNext.setText("-");
        btnDealsNext = (Button) boardLayout
                .findViewById(R.id.redeal_container);
        btnDealsNext.setText("-");
        btnDealsNext = (Button) boardLayout
                .findViewById(R.id.newgame_container);
        btnDealsNext.setText("-");

        // Without a game the panel is returned without deal visibility, text size or user views
        // being set.
        if (game == null) {
            return parent;
        }
        // An ended game hides the deal icons and the second button row.
        boolean hideDeals = game.gameEnded;
        iconLayout.setVisibility(hideDeals ? View.INVISIBLE : View.VISIBLE);
        buttonLayout2.setVisibility(hideDeals ? View.INVISIBLE : View.VISIBLE);

        Button tv = (Button) boardLayout
                .findViewById(R.id.giveUp_back);
        // getTextSize is in pixels, so the cap is 17.5 dp times the density; larger text is set
        // back to 17.5 dp.
        if (tv.getTextSize() > 17.5f * MyHelpers.getDensity()) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.5f);
        }
        refreshUserViews();
        return parent;
    }

    /**
     * Ends the current game and prepares the next deal.
     */

    static void finishGame(PlaySolitaireActivity a, int reason) {
        // Reasons as used in this class: 0 new game (NewGameRunnable), 3 restart or settings
        // change (CreateGameTask, ApplySettingCallback), 4 retry (onClickRetry). winningDeals
        // starts true.
        boolean winningDeals = true;

        // Only reason 3 keeps the saved game files; every other reason deletes both.
        if (reason != 3) {
            a.deleteFile("playingInfo");
            a.deleteFile("playingInfoS");
        }
        // The labelled block lets reasons 3 and 4 leave without writing the winning-deals option,
        // keeping its current value.
        nextDeals:
        {
            if (GameOptions.isPresetGame(GameOptions.getInstance().currentGameId)) {
                // For preset games, reason 0 asks canContinue and reason 1 keeps winningDeals true. Any
                // other reason except 3 and 4 sets it false.
                switch (reason) {
                    case 0:
                        winningDeals = canContinue();
                        break;
                    case 1:
                        break;
                    default:
                        if (reason == 3 || reason == 4) {
                            break nextDeals;
                        }
                        winningDeals = false;
                        break;
                }
                // The choice is kept both in memory and in the default preferences, committed at
                // once.
                GameOptions.getInstance().winningDeals = winningDeals;
                SharedPreferences p = PreferenceManager
                        .getDefaultSharedPreferences(MyHelpers.getContext());
                final SharedPreferences.Editor edit = p.edit();
                edit.putBoolean("options_current_game_winning_deals",
                        winningDeals);
                edit.commit();
            }
        }
        // The board is cleared only when a game exists, but the screen is always asked for a new
        // deal.
        if (a.game != null) {
            a.game.clearBoard();
            a.gameView.reset();
        }
        ((PlayScreen) MyHelpers.playScreen).restartGame();
    }

    /**
     * Hides Menu Overlay view.
     */

    private void hideOverlay() {
        // Nothing happens unless boardFrame is visible. It is hidden first; the rest runs only
        // when a result panel exists.
        ViewGroup menuContainer = (ViewGroup) findViewById(R.id.boardFrame);
        if (menuContainer != null && menuContainer.getVisibility() == View.VISIBLE) {
            menuContainer.setVisibility(View.INVISIBLE);
            if (boardLayout != null) {
                // The panel's banner belongs to the shared ad pool, so ads are trimmed and the
                // panel view released only when showResult put an ad container there.
                if (clearPanelAdShown) {
                    Ad.trimAds();
                    if (menuContainer.getChildCount() > 0) {
                        MyHelpers.releaseView(menuContainer.getChildAt(0));
                    }
                }
                // Back to the board: the panel reference is dropped, the back layout, bottom bar
                // and banner return, and the toolbars are laid out again for the current
                // orientation. bottomBar must be set.
                boardLayout = null;
                if (backLayout != null) {
                    backLayout.setVisibility(View.VISIBLE);
                }
                bottomBar.setVisibility(View.VISIBLE);
                findViewById(R.id.banner_ui).setVisibility(View.VISIBLE);
                updateLayout(getResources().getConfiguration(), false);
            }
        }
        View circle = findViewById(R.id.circleView);
        if (circle != null) {
            circle.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Resets board.
     */

    static void resetBoard(PlaySolitaireActivity activity) {
        // The clearing and the new deal (PlayScreen.restartGame, as in finishGame) happen while
        // holding the game's lock. game must not be null.
        synchronized (activity.game) {
            activity.resetForNewGame();
            // The flags are cleared before the new deal so it doesn't start as ended or cleared.
            activity.game.gameEnded = false;
            activity.game.gameCleared = false;
            final PlayScreen instance = (PlayScreen) MyHelpers.playScreen;
            instance.resetView();
            activity.game.clearBoard();
            instance.restartGame();
        }
    }

    /**
     * Saves playing information to a File.
     *
     * @param isPause pause check.
     */
    private void savePlayingInfo(boolean isPause) {
        // && binds tighter than ||, so an ended game or a running deal animation never saves, and
        // the savePlaying option is checked only when not pausing: onClickSetting's pause save
        // (isPause true) is written even with the option off.
        if (game.gameEnded || game.dealAnimating || !GameOptions.getInstance().savePlaying && !isPause) {
            return;
        }
        // The bundle goes to playingInfo, separate from the playingInfoS file read at startup.
        Bundle bundle = new Bundle();
        game.saveState(bundle);
        MyHelpers.saveBundle("playingInfo", bundle);
    }

    static void showResult(final PlaySolitaireActivity activity, final String timeString, int clearCount,
                           final Runnable callBack)
    {
        // Bails out when the game was released before the chain reached this step.
        if (activity.game == null || activity.gameView == null)
        {
            return;
        }

        if (activity.adShowing)
        {
            Log.i("InterstitialC", "Callback error");
            return;
        }
        activity.adShowing = true;

        AppBean.playSoundEffect("result.caf");

        ViewGroup menuLayout = (ViewGroup) activity.findViewById(R.id.menu_layout);

        menuLayout.clearAnimation();

        menuLayout.setVisibility(View.INVISIBLE);

        FrameLayout.LayoutParams layoutParams;
        // The panel is rebuilt for the current orientation; the returned value is boardFrame,
        // which is made visible below.
        ViewGroup resultLayout = activity.setUpLayout(activity.getResources().getConfiguration().orientation);

        // Three panel states: without auto ranking registration the restart layout replaces the
        // buttons; with it, a new best (rank 1) shows the high score with the renew mark;
        // otherwise restart and next are shown and enabled.
        if (!GameOptions.getInstance().canAutoRegistRanking())
        {
            View restartLayout = activity.boardLayout.findViewById(R.id.restart_layout);
            restartLayout.setVisibility(View.VISIBLE);
            restartLayout.setEnabled(true);
            ((View) activity.boardLayout.findViewById(R.id.restart_button).getParent()).setVisibility(View.INVISIBLE);
            ((View) activity.boardLayout.findViewById(R.id.next_button).getParent()).setVisibility(View.INVISIBLE);
            ((View) activity.boardLayout.findViewById(R.id.restart_button).getParent()).setVisibility(View.INVISIBLE);
        }
        else
        {
            if (activity.game.hiscoreRank == 1)
            {
                activity.boardLayout.findViewById(R.id.restart_layout).setVisibility(View.INVISIBLE);
                ((View) activity.boardLayout.findViewById(R.id.restart_button).getParent()).setVisibility(View.INVISIBLE);
                ((View) activity.boardLayout.findViewById(R.id.next_button).getParent()).setVisibility(View.INVISIBLE);
                ((View) activity.boardLayout.findViewById(R.id.highscore_button).getParent().getParent()).setVisibility(View.VISIBLE);
                ((TextView) activity.boardLayout.findViewById(R.id.highscore)).setText(MyHelpers.formatHighScore(activity.bestScore));
                activity.boardLayout.findViewById(R.id.renew_mark).setVisibility(View.VISIBLE);
            }
            else
            {
                activity.boardLayout.findViewById(R.id.restart_layout).setVisibility(View.INVISIBLE);
                Button restartButton = (Button) activity.boardLayout.findViewById(R.id.restart_button);
                ((View) restartButton.getParent()).setVisibility(View.VISIBLE);
                restartButton.setEnabled(true);
                Button nextButton = (Button) activity.boardLayout.findViewById(R.id.next_button);
                ((View) nextButton.getParent()).setVisibility(View.VISIBLE);
                nextButton.setEnabled(true);
            }
        }

        resultLayout.setVisibility(View.VISIBLE);

        // Toolbars and score bars are removed behind the panel; the back layout, bottom bar and
        // drawer are hidden but keep their space.
        activity.findViewById(R.id.toolbar1_layout).setVisibility(View.GONE);
        activity.findViewById(R.id.toolbar2_layout).setVisibility(View.GONE);
        activity.findViewById(R.id.score_layout).setVisibility(View.GONE);
        activity.findViewById(R.id.score_layout1).setVisibility(View.GONE);

        if (activity.backLayout != null)
        {
            activity.backLayout.setVisibility(View.INVISIBLE);
        }

        activity.bottomBar.setVisibility(View.INVISIBLE);
        activity.findViewById(R.id.drawer).setVisibility(View.INVISIBLE);
        // Cleared before the ranking answer arrives, so an order from a previous clear isn't
        // shown.
        activity.clearCount = 0;
        activity.clearPanelAdShown = false;

        ((TextView) activity.boardLayout.findViewById(R.id.turns)).setText(activity.game.getMovesText(false));
        // Times longer than six characters are shown as 999:59; e.g. "1000:05" (seven) is capped,
        // "999:59" passes.
        String title = timeString.length() > 6 ? "999:59" : timeString;
        ((TextView) activity.boardLayout.findViewById(R.id.time)).setText(title);

        Button clearText = (Button) activity.boardLayout.findViewById(R.id.clear_count);

        ((View) clearText.getParent()).setVisibility(clearCount > 0 ? View.VISIBLE : View.INVISIBLE);

        clearText.setText("" + clearCount);

        // The message row is filled only when the default locale isn't ja_JP. The count picks
        // message1 to message4, capped at the last: 1 gives message1, 4 and 7 both give message4.
        if (clearCount > 0 && !Locale.JAPAN.equals(Locale.getDefault()))
        {
            final int[] messages = new int[]
                {
                    R.string.message1, R.string.message2, R.string.message3, R.string.message4
                };
            ((TextView) activity.boardLayout.findViewById(R.id.clear_message))
                    .setText(messages[clearCount <= messages.length ? clearCount - 1 : messages.length - 1]);
        }

        MyHelpers.adjustTextSize(clearText);

        ((TextView) activity.boardLayout.findViewById(R.id.score)).setText(String.format(Locale.US, "%02d:%02d", activity.elapsedSeconds / 60, activity.elapsedSeconds % 60));

        // The stamp stars show today's count from dailyChallengeStage.
        updateStars(activity.boardLayout, activity.dailyChallengeStage, true);

        final ViewGroup adContainer = (ViewGroup) activity.boardLayout.findViewById(R.id.ad_layout);

        if (adContainer != null)
        {
            // The shared banner moves into the panel; clearPanelAdShown is set whenever the
            // container exists, even with no banner, so hideOverlay trims ads.
            View adView = Ad.takeBannerView(activity);

            if (adView != null)
                try
                {
                    adContainer.addView(adView);
                }
                catch (IllegalArgumentException ignored)
                {
                }

            activity.clearPanelAdShown = true;
        }

        layoutParams = (FrameLayout.LayoutParams) activity.boardLayout.getLayoutParams();

        // Slide-in distance is 1.2 times the larger side of boardFrame. E.g. 1080x1920 px gives
        // 2304: the panel starts at top margin -2304 and ClearAnimation adds the scroller's y (0
        // to 2304 over 500 ms), ending at 0.
        int animationDistance = (int) (1.2f * Math.max(resultLayout.getWidth(), resultLayout.getHeight()));

        // Start above the screen and slide down into place
        layoutParams.topMargin = -animationDistance;

        // Gravity 0 makes the top margin count from the top edge.
        layoutParams.gravity = 0;

        activity.boardLayout.setLayoutParams(layoutParams);

        int animationSpeed = 500;

        final Scroller scroller = new Scroller(activity.boardLayout.getContext());

        scroller.startScroll(0, 0, 0, animationDistance, animationSpeed);

        activity.boardLayout.post(new ClearAnimation(scroller, callBack, layoutParams, -animationDistance));

        // The game waits as long as the slide, 0.5 seconds.
        activity.game.setWaitTime(animationSpeed * 0.001f);
    }

    public static void setStopPlay(boolean onOff)
    {
        // Written with commit, so the flag is on disk when this returns.
        MyHelpers.getPreferences().edit().putBoolean("stopPlay", onOff).commit();
    }

    public static void updateStars(ViewGroup boardLayout, int stageIndex, boolean showResult)
    {
        float baseLineWidth = 280;

        float multiplier = MyHelpers.getDensity();

        View mask = boardLayout.findViewById(R.id.mask0);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mask.getLayoutParams();

        // The progress mask grows 28 dp per clear up to 10: stage 3 gives 3 × 280 × 0.1 = 84 dp
        // (times the density in pixels), stage 10 or more the full 280 dp.
        int percent = Math.min(stageIndex, 10);

        layoutParams.width = (int) (percent * baseLineWidth * 0.1f * multiplier);

        // On the result panel the second mask is dimmed to 0.4.
        if (showResult)
        {
            boardLayout.findViewById(R.id.mask1).setAlpha(0.4f);
        }

        View light = boardLayout.findViewById(R.id.light);
        FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) light.getLayoutParams();

        // The glow starts hidden and is shown only when, on the result panel, the stage lands
        // exactly on 1, 5 or 10.
        light.setVisibility(View.INVISIBLE);

        View starBlue = null;

        // Above 10 clears the result panel shows the number instead of the star row.
        if (stageIndex > 10 && showResult)
        {
            boardLayout.findViewById(R.id.star_layout).setVisibility(View.GONE);
            boardLayout.findViewById(R.id.num_layout).setVisibility(View.VISIBLE);

            TextView tv = (TextView) boardLayout.findViewById(R.id.reached_stage);
            tv.setText(String.format(Locale.US, "%d", stageIndex));
        }
        else
        {
            // Stars unlock at 1, 5 and 10 clears: the star turns opaque and its mask and mark are
            // hidden. When showing a result and the stage equals the threshold, that star gets the
            // glow (left margin 122 dp for 5, 247 dp for 10, unchanged for 1).
            if (stageIndex >= 1)
            {
                View star = boardLayout.findViewById(R.id.star1);
                star.setAlpha(1.0f);
                View starMask = boardLayout.findViewById(R.id.star1_mask);
                starMask.setVisibility(View.GONE);
                starMask = boardLayout.findViewById(R.id.mark1);
                starMask.setVisibility(View.INVISIBLE);
                if (showResult)
                    if (stageIndex == 1)
                    {
                        starBlue = star;
                        light.setVisibility(View.VISIBLE);
                    }
            }

            if (stageIndex >= 5)
            {
                View star = boardLayout.findViewById(R.id.star2);
                star.setAlpha(1.0f);
                View starMask = boardLayout.findViewById(R.id.star2_mask);
                starMask.setVisibility(View.GONE);
                starMask = boardLayout.findViewById(R.id.mark2);
                starMask.setVisibility(View.INVISIBLE);
                if (showResult)
                    if (stageIndex == 5)
                    {
                        starBlue = star;
                        light.setVisibility(View.VISIBLE);
                        layoutParams2.leftMargin = (int) (122 * multiplier);
                    }
            }

            if (stageIndex >= 10)
            {
                View star = boardLayout.findViewById(R.id.star3);
                star.setAlpha(1.0f);
                View starMask = boardLayout.findViewById(R.id.star3_mask);
                starMask.setVisibility(View.GONE);
                starMask = boardLayout.findViewById(R.id.mark3);
                starMask.setVisibility(View.INVISIBLE);
                if (showResult)
                    if (stageIndex == 10)
                    {
                        starBlue = star;
                        light.setVisibility(View.VISIBLE);
                        layoutParams2.leftMargin = (int) (247 * multiplier);
                    }
            }

            // The glow turns once every 5 seconds without end; it is raised and then the star
            // after it, so the star stays in front.
            if (light.getVisibility() == View.VISIBLE)
            {
                RotateAnimation anime = new RotateAnimation(0.0f, 360.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                anime.setDuration(5000);
                anime.setInterpolator(new LinearInterpolator());
                anime.setRepeatCount(Animation.INFINITE);
                light.startAnimation(anime);
                light.bringToFront();
                starBlue.bringToFront();
            }

            // The stage result block is shown only on the result panel.
            if (showResult)
            {
                View b = boardLayout.findViewById(R.id.stage_result_layout);
                b.setVisibility(View.VISIBLE);
            }

            Configuration cfg = MyHelpers.currentActivity.getResources().getConfiguration();

            // Narrow landscape screens: shrink the star row, keeping the first two children unscaled
            if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE && cfg.screenWidthDp < 680)
            {
                ViewGroup stars = (ViewGroup) mask.getParent();
                stars.setScaleX(cfg.screenWidthDp / 680.0f);

                for (int i = 2, n = stars.getChildCount(); i < n; ++i)
                    stars.getChildAt(i).setScaleX(1);
            }
        }
    }

    private void updateLayout(Configuration newConfig, boolean buttonOnly)
    {
        if (MyHelpers.currentActivity != null)
        {
            DisplayMetrics dm = new DisplayMetrics();
            MyHelpers.currentActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        }

        // Screen size and density drive the pixel values below; dp values are multiplied by scale.
        int[] dimensions = MyHelpers.getScreenSize();

        int width = dimensions[0];
        int height = dimensions[1];

        float scale = MyHelpers.getDensity();

        LinearLayout toolbarLayout;
        // Toolbar height is 23 dp for the mini toolbar and 40 dp otherwise; e.g. at density 3, 69
        // or 120 px.
        int toolbarHeight = (int) (scale * (GameOptions.getInstance().miniToolbar ? 23 : 40));
        int toolbarMargin = (int) (scale * 20);
        int topMargin = (int) (scale * 70);
        View v;
        // A visible auto_restart_layout makes this rebuild the result panel further down and
        // leaves the score bars alone.
        boolean isAutoRestartEnabled = (v = findViewById(R.id.auto_restart_layout)) != null && v.getVisibility() == View.VISIBLE;
        // Score type 2 hides the score bars and drops the toolbar margin; type 1 uses the full
        // status image, other types the minimum one.
        boolean enterStats = GameOptions.getInstance().scoreType != 2;
        boolean showAdNow = enterStats;

        if (showAdNow)
        {
            int[] temp = { R.id.draw, R.id.left, };

            for (int id : temp)
            {
                ImageView statusBar = (ImageView) findViewById(id);

                if (statusBar != null)
                    statusBar.setImageResource(GameOptions.getInstance().scoreType == 1 ? R.drawable.status : R.drawable.status_minimum);
            }
        }
        else
        {
            findViewById(R.id.score_layout).setVisibility(View.GONE);
            findViewById(R.id.score_layout1).setVisibility(View.GONE);

            Score.layoutVariant = -1;

            toolbarMargin = 0;
        }

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            // The drawer is shown only on the board, not behind a result panel.
            if (boardLayout == null)
                findViewById(R.id.drawer).setVisibility(View.VISIBLE);

            findViewById(R.id.toolbar1_layout).setVisibility(View.GONE);
            toolbarLayout = findViewById(R.id.toolbar2_layout);
            toolbarLayout.setVisibility(GameOptions.getInstance().noToolbar ? View.GONE : View.VISIBLE);

            MyHelpers.setPortrait(false);

            // Landscape uses the second score layout (variant 3), portrait the first (variant 1).
            if (!isAutoRestartEnabled && enterStats)
            {
                Score.layoutVariant = 3;
                findViewById(R.id.score_layout).setVisibility(View.GONE);
                findViewById(R.id.score_layout1).setVisibility(View.VISIBLE);
            }

            int bannerLayoutWidth;

            if (showAdNow)
            {
                FrameLayout banner = (FrameLayout) findViewById(R.id.banner_layout);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();

                // Margins are computed in dp, then converted to pixels
                params.leftMargin = (int) ((showAdNow ? 215.0f : 0.0f) + 40.0f);
                bannerLayoutWidth = params.leftMargin + 320;

                if (bannerLayoutWidth > newConfig.screenWidthDp)
                {
                    params.leftMargin = newConfig.screenWidthDp - 320;
                }

                params.leftMargin = (int) (params.leftMargin * scale);

                // Width follows the ad's banner size, in pixels.
                params.width = (int) (Ad.getBannerSize().getWidth() * scale);

                banner.setLayoutParams(params);
            }
        }
        else
        {
            if (boardLayout == null)
                findViewById(R.id.drawer).setVisibility(View.INVISIBLE);

            findViewById(R.id.toolbar2_layout).setVisibility(View.GONE);
            toolbarLayout = findViewById(R.id.toolbar1_layout);
            toolbarLayout.setVisibility(GameOptions.getInstance().noToolbar ? View.GONE : View.VISIBLE);

            MyHelpers.setPortrait(true);

            if (!isAutoRestartEnabled && enterStats)
            {
                Score.layoutVariant = 1;
                findViewById(R.id.score_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.score_layout1).setVisibility(View.GONE);
            }

            // Top toolbar: placed 90 dp down (70 + 20, or 70 with score type 2) with the toolbar
            // height. Bottom toolbar: pulled 17 dp below the bottom edge.
            if (GameOptions.getInstance().topToolbar)
            {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) toolbarLayout.getLayoutParams();

                params.bottomMargin = 0;
                params.topMargin = topMargin + toolbarMargin;
                params.gravity = Gravity.TOP;
                params.height = toolbarHeight;

                toolbarLayout.setLayoutParams(params);
            }
            else if (!GameOptions.getInstance().noToolbar)
            {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) toolbarLayout.getLayoutParams();

                params.bottomMargin = (int) (-17 * scale);
                params.gravity = Gravity.BOTTOM;

                toolbarLayout.setLayoutParams(params);
            }

            if (showAdNow)
            {
                FrameLayout banner = (FrameLayout) findViewById(R.id.banner_layout);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();

                // The portrait banner spans the full width from the left edge.
                params.leftMargin = 0;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;

                banner.setLayoutParams(params);
            }
        }
        // the header's title in portrait, the drawer's center_title in landscape
        findViewById(R.id.game_name_bar).setVisibility(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? View.INVISIBLE : View.VISIBLE);

        View useButton;

        final String gameId = GameOptions.getInstance().currentGameId;

        if (GameOptions.getInstance().showStatus)
        {
            // Games 9, 89 and 92 have no use count, so the button is disabled and dimmed to
            // translucent white when status is shown; with status off it is disabled for every
            // game.
            final boolean scoreSupported = !gameId.equals("9") && !gameId.equals("89") && !gameId.equals("92");

            if (!scoreSupported)
            {
                useButton = toolbarLayout.findViewById(R.id.use_count);
                useButton.setEnabled(false);
                ((Button) useButton).setTextColor(0x76FFFFFF);
            }
        }
        else
        {
            useButton = toolbarLayout.findViewById(R.id.use_count);
            useButton.setEnabled(false);
            ((Button) useButton).setTextColor(0x76FFFFFF);
        }

        // Only games 9 and 89 keep the coop button enabled.
        final boolean allowCooperationButton = gameId.equals("9") || gameId.equals("89");

        if (!allowCooperationButton)
        {
            useButton = toolbarLayout.findViewById(R.id.coop_button);
            useButton.setEnabled(false);
            ((Button) useButton).setTextColor(0x76FFFFFF);
        }

        // The full toolbar always sits on the bottom edge.
        if (!GameOptions.getInstance().miniToolbar)
        {
            v = findViewById(R.id.toolbar1_layout);
            ViewGroup.LayoutParams p = v.getLayoutParams();

            if (p instanceof FrameLayout.LayoutParams)
            {
                FrameLayout.LayoutParams p2 = (FrameLayout.LayoutParams) p;
                p2.bottomMargin = 0;
                v.setLayoutParams(p2);
            }
        }

        if (game != null)
        {
            game.refreshLayout();
            game.refreshView();
        }

        // Rebuild the result panel for the new orientation, carrying over its current contents
        if (isAutoRestartEnabled)
        {
            TextView v1;
            // The panel's texts, visibility, button states and banner are read before setUpLayout
            // replaces the views, then written into the new ones.
            CharSequence turns = ((TextView) boardLayout.findViewById(R.id.turns)).getText();
            CharSequence time = ((TextView) boardLayout.findViewById(R.id.time)).getText();
            Button v0 = (Button) boardLayout.findViewById(R.id.clear_count);
            int clearCountLayoutVisibility = ((View) v0.getParent()).getVisibility();
            CharSequence clearCountText = v0.getText();
            CharSequence score = ((TextView) boardLayout.findViewById(R.id.score)).getText();
            boardLayout.findViewById(R.id.break_up).getVisibility();
            // A visible restart_layout means auto registration was off when the panel was built
            // (see showResult).
            boolean autoUndoMark = ((Button) boardLayout.findViewById(R.id.restart_layout)).getVisibility() == View.VISIBLE;
            CharSequence menuButtonText = ((Button) boardLayout.findViewById(R.id.restart_button)).getText();
            CharSequence tapHereText = ((TextView) boardLayout.findViewById(R.id.restart_text)).getText();
            CharSequence nextButtonText = ((Button) boardLayout.findViewById(R.id.next_button)).getText();
            boolean nextButtonEnabled = ((Button) boardLayout.findViewById(R.id.next_button)).isEnabled();
            CharSequence menuLayoutText = ((Button) boardLayout.findViewById(R.id.highscore_button)).getText();
            CharSequence devCode = ((TextView) boardLayout.findViewById(R.id.clear_message)).getText();
            ViewGroup adLayout = (ViewGroup) boardLayout.findViewById(R.id.ad_layout);
            View banner = null;

            // The banner is detached from the old panel, or taken from loadingView, so the rebuild
            // doesn't drop it.
            if (adLayout != null && adLayout.getChildCount() > 0)
            {
                banner = adLayout.getChildAt(0);
                adLayout.removeViewAt(0);
            }

            if (banner == null && loadingView != null)
            {
                banner = loadingView;
                loadingView = null;
            }

            setUpLayout(newConfig.orientation);

            v1 = (TextView) boardLayout.findViewById(R.id.turns);
            v1.setText(turns);
            v1 = (TextView) boardLayout.findViewById(R.id.time);
            v1.setText(time);
            (v0 = (Button) boardLayout.findViewById(R.id.clear_count)).setText(clearCountText);
            ((View) v0.getParent()).setVisibility(clearCountLayoutVisibility);
            MyHelpers.adjustTextSize(v0);
            v1 = (TextView) boardLayout.findViewById(R.id.score);
            v1.setText(score);
            v1 = (TextView) boardLayout.findViewById(R.id.clear_message);
            v1.setText(devCode);

            ((Button) boardLayout.findViewById(R.id.restart_layout)).setVisibility(autoUndoMark ? View.VISIBLE : View.GONE);
            ((View) (v0 = (Button) boardLayout.findViewById(R.id.restart_button)).getParent()).setVisibility(autoUndoMark || this.game.hiscoreRank == 1 ? View.INVISIBLE : View.VISIBLE);
            v0.setText(menuButtonText);
            v1 = (TextView) boardLayout.findViewById(R.id.restart_text);
            v1.setText(tapHereText);

            ArrayList<Button> buttons = new ArrayList<>();
            buttons.add(v0);

            updateDigitButtons(v0, menuButtonText.toString());

            ((View) (v0 = (Button) boardLayout.findViewById(R.id.next_button)).getParent()).setVisibility(autoUndoMark || this.game.hiscoreRank == 1 ? View.INVISIBLE : View.VISIBLE);
            v0.setText(nextButtonText);
            v0.setEnabled(nextButtonEnabled);
            buttons.add(v0);

            updateDigitButtons(v0, nextButtonText.toString());

            (v0 = (Button) boardLayout.findViewById(R.id.highscore_button)).setText(menuLayoutText);
            // The high-score block shows only for a new best with auto registration and no restart
            // layout.
            final boolean newRecord = this.game.hiscoreRank == 1 && GameOptions.getInstance().canAutoRegistRanking() && !autoUndoMark;
            ((View) v0.getParent().getParent()).setVisibility(newRecord ? View.VISIBLE : View.INVISIBLE);

            buttons.add(v0);

            updateDigitButtons(v0, menuLayoutText.toString());

            if (newRecord)
            {
                ((TextView) boardLayout.findViewById(R.id.highscore)).setText(MyHelpers.formatHighScore(this.bestScore));
            }

            if (newRecord)
                boardLayout.findViewById(R.id.renew_mark).setVisibility(View.VISIBLE);

            // Children after the first of each button's parent are raised by 2 in z so they draw
            // above the button.
            if (!autoUndoMark)
            {
                for (Button button : buttons)
                {
                    ViewGroup parent = (ViewGroup) button.getParent();

                    int childCount = parent.getChildCount();

                    for (int i = 1; i < childCount; ++i)
                        parent.getChildAt(i).setTranslationZ(2 + parent.getChildAt(i).getTranslationZ());
                }
            }

            updateStars(boardLayout, dailyChallengeStage, true);

            // If the new panel has no ad_layout the banner is parked in loadingView for the next
            // rebuild.
            if (banner != null)
            {
                adLayout = (ViewGroup) boardLayout.findViewById(R.id.ad_layout);

                if (adLayout != null)
                    adLayout.addView(banner);
                else
                    loadingView = banner;
            }

            // The toolbar stays hidden behind the rebuilt panel.
            toolbarLayout.setVisibility(View.INVISIBLE);
        }

        ViewGroup buttonBar = (ViewGroup) findViewById(R.id.button_bar);

        // Button bar: 95% of the shorter screen side wide, 18% of that high. E.g. a 1080 px short
        // side gives 1026 x 184; text size is 1026 × 0.9 / 35 × 0.6, about 15.8 sp.
        if (buttonBar != null)
        {
            int[] sizes = MyHelpers.getScreenSize();
            int minSize = Math.min(sizes[0], sizes[1]);
            final int currentScreenWidth = (int) (0.95 * minSize);

            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams)buttonBar.getLayoutParams();
            p.width = currentScreenWidth;
            p.height = (int) (currentScreenWidth * 0.18f);

            TextView textView = (TextView) buttonBar.getChildAt(0);

            float textScale = (float)currentScreenWidth * 0.9f / ( 35.0f );

            textView.setTextSize(textScale * 0.6f);

            textView.setLineSpacing(0, 1.2f);
        }

        // An open menu is re-inflated for the new orientation; reinflateLayout carries its banner
        // over.
        if (menuContainer != null)
        {
            switch (layoutMode)
            {
                case R.layout.main_menu:
                case R.layout.main_menu_with_scrolling:
                    {
                        reinflateLayout(newConfig.orientation, R.layout.main_menu, R.layout.main_menu_with_scrolling);
                        adjustTopArea();
                    }
                    break;

                case R.layout.sub_menu:
                case R.layout.sub_menu1:
                    {
                        reinflateLayout(newConfig.orientation, R.layout.sub_menu, R.layout.sub_menu1);
                        updateButtons();
                    }
            }
        }

        applyTheme();

        PopupHelpers.MyPopup popup = PopupHelpers.currentPopup;

        // An open popup is cancelled through its own action, then its buttons are laid out for the
        // new configuration.
        if (popup != null)
        {
            if (popup.cancelAction != null)
                popup.cancelAction.run();

            PopupHelpers.updateButtonVisibility((ViewGroup) PopupHelpers.currentPopup.window.getContentView(), getResources().getConfiguration());
        }
    }

    public static boolean canContinue()
    {
        String gameId = GameOptions.getInstance().currentGameId;

        // True only for preset games, and then only when rollWinningDeal says the next deal should
        // be a winning deal.
        return GameOptions.isPresetGame(gameId) && GameOptions.rollWinningDeal();
    }

    // Slides the result panel into place, then runs the callback
    private static class ClearAnimation implements Runnable
    {
        Scroller scroller;
        Runnable callback;
        FrameLayout.LayoutParams layoutParams;
        /**
         * The panel's start margin (the negative slide distance); each step sets the margin to
         * this plus the scroller's y.
         */
        int baseTopMargin;

        public ClearAnimation(Scroller scroller, Runnable callback, FrameLayout.LayoutParams layoutParams, int baseTopMargin)
        {
            this.scroller = scroller;
            this.callback = callback;
            this.layoutParams = layoutParams;
            this.baseTopMargin = baseTopMargin;
        }

        @Override
        public void run()
        {
            boolean scrolling;

            // Another activity in front stops the slide without running the callback.
            Activity a = MyHelpers.currentActivity;

            if (!(a instanceof PlaySolitaireActivity))
            {
                return;
            }

            PlaySolitaireActivity activity = ((PlaySolitaireActivity) a);

            // The callback runs once the scroller reports finished, or at once when the panel is
            // gone. computeScrollOffset returns true on the step that reaches the end, so that
            // step posts one more run, which then sees the scroller finished and runs the callback
            // with the panel in place.
            if (activity.boardLayout == null || (scrolling = !scroller.isFinished()) == false)
            {
                callback.run();
                return;
            }

            scrolling = scroller.computeScrollOffset();

            int offset = baseTopMargin + scroller.getCurrY();

            layoutParams.topMargin = offset;

            activity.boardLayout.setLayoutParams(layoutParams);

            // Each step is posted to the panel's queue, so the slide advances one step per UI
            // loop.
            if (scrolling)
                activity.boardLayout.post(this);
        }
    }

    private void releaseAdView() {
        if (adprofit != null) {
            adprofit.destroy();
            adprofit = null;
        }
        // The Flutter cover is hidden whenever the ad is released.
        findViewById(R.id.flutter_cover).setVisibility(View.GONE);
    }

    /**
     * CardGame.finishGame hands over a clear here: the play time goes to the result panel, then the
     * clear popups run with the time text and the high-score rank (message and count on the
     * panel). When the panel is in, the play is offered to the ranking.
     */
    public void showClearResult(final int points, final int seconds, final int totalScore) {
        // E.g. 125 seconds become "02:05". The text travels through the popup chain as gameId and
        // reaches showResult as timeString, while hiscoreRank arrives there as clearCount.
        elapsedSeconds = seconds;
        String timeText = String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
        showClearPopups(timeText, game.hiscoreRank, new Runnable() {
            @Override
            public void run() {
                // Runs after the panel has slid in; the game may have been released by then, so it
                // is checked again.
                if (game != null) {
                    autoRegistRanking(totalScore, game.scoreView.moveCount, seconds, true);
                }
            }
        });
    }

    /**
     * Shows the game name in both title views, as setUpGame does.
     */
    public void setGameTitle(String title) {
        TextView textv = (TextView) findViewById(R.id.game_name_bar);
        if (textv != null) {
            textv.setText(title);
        }
        textv = (TextView) findViewById(R.id.center_title);
        if (textv != null) {
            textv.setText(title);
        }
    }

    /*
     * Displays popups during post clear processing and runs the callback task.
     */
    public void showClearPopups(final String gameId, final int rule, final Runnable onPopupClosed) {
        // Chain order: (daily challenge preview and trophy) → ClearedPopupStampTask →
        // ClearedStampPopupTask → ClearedGameRankPopupTask → ClearAnimeRankingAutoReg →
        // ClearAnimeStartTask → interstitial → ClearAnimeEndTask → showResult → onPopupClosed
        // after the slide.
        Runnable popup2 = new ClearAnimeRankingAutoReg(
            new ClearAnimeStartTask(gameId, rule, onPopupClosed));
        // Without a game nothing runs, onPopupClosed included.
        if (game != null) {
            // auto play skips the clear popups
            if (game.autoPlay) {
                popup2.run();
            } else {
                Runnable popup1 = new ClearedPopupStampTask(popup2);
                if (game.dailyChallengeDate == null) {
                    popup1.run();
                } else {
                    // adReady (the first clear of this date) adds the daily challenge preview in
                    // front of the stamp popups; otherwise they start directly.
                    if (!adReady) popup1.run();
                    else {
                        String title = GameOptions.getGameItem(GameOptions.getInstance().currentGameId).valueFor("game_name");
                        // The date's first six characters give year and month, e.g. "20240315"
                        // gives 2024 and 3; the month's clear counts for this game are summed.
                        String dateCode = game.dailyChallengeDate.substring(0, 6);
                        int year = MiscUtils.parseSubstring(dateCode, 0, 4);
                        int month = MiscUtils.parseSubstring(dateCode, 4, 6);
                        String gameId2 = GameOptions.getInstance().currentGameId;
                        int sum = 0;
                        for (DatabaseManager.ClearedItem ci : DailyChallengeManager.getInstance().getClearedItems(gameId2, dateCode))
                            sum = sum + ci.count;
                        // Each event fires only when the total exactly equals a threshold, so the
                        // sum lands on each value only once as clears accumulate.
                        if (sum == 1) {
                            MyHelpers.logEventWithParam("DC_Trophy", "param", String.format("t1b_%s", gameId2));
                        } else if (sum == 10) {
                            MyHelpers.logEventWithParam("DC_Trophy", "param", String.format("t2s_%s", gameId2));
                        } else if (sum == 20) {
                            MyHelpers.logEventWithParam("DC_Trophy", "param", String.format("t3g_%s", gameId2));
                        } else if (sum == MyHelpers.getDaysInMonth(year, month)) {
                            MyHelpers.logEventWithParam("DC_Trophy", "param", String.format("t4d_%s", gameId2));
                        }
                        // The preview's close runs ClearedPopupDailyTask, which may show a trophy
                        // before continuing with popup1.
                        DailyChallengeActivity.showPreviewPopup(title, game.dailyChallengeDate, new ClearedPopupDailyTask(popup1, sum, year, month, title));
                    }
                }
            }
        }
    }

    /**
     * Shows an interstitial ad, then runs the end of the clear animation.
     */
    private static class ClearAnimeStartTask implements Runnable {
        Runnable callback;
        String gameId;
        int rule;

        public ClearAnimeStartTask(String gameId, int rule, Runnable callback) {
            this.gameId = gameId;
            this.rule = rule;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Without the play screen in front the chain stops here.
            Activity tempActivity = MyHelpers.currentActivity;
            if (tempActivity instanceof PlaySolitaireActivity) {
                ((PlaySolitaireActivity) tempActivity).runWithInterstitial(
                    new ClearAnimeEndTask(gameId, rule, callback));
            }
        }
    }

    public void slideOutPanel() {
        // No-op when no menu panel is open.
        if (boardContainer == null) return;
        findViewById(R.id.play_menu_board_container).setVisibility(View.INVISIBLE);
        // Slides the panel right by its own width in 200 ms; the cover behind it is hidden at
        // once.
        TranslateAnimation anim = new TranslateAnimation(0, boardContainer.getWidth(), 0, 0);
        anim.setDuration(200);
        boardContainer.startAnimation(anim);
        boardContainer.setVisibility(View.INVISIBLE);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // At the end the panel is parked just off the right edge and the reference
                // cleared, which lets onClickMenu open it again; the game resumes.
                if (boardContainer != null) {
                    boardContainer.setX(((View) boardContainer.getParent()).getWidth());
                    boardContainer = null;
                }
                game.setPaused(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public ViewGroup getBottomBar() {
        return bottomBar;
    }

    protected void initGoogleApiClient() {
        // googleCf, set after a failed sign-in, keeps the client from being built; connectGoogle
        // and the Play menu clear it first.
        if (GameOptions.getInstance().googleCf) return;

        Log.i(logTag, "Google+ onCreate GoogleApiClient.Builder");
        // Sign-in asks for the Drive app folder scope, and the client adds the Games API and
        // scope.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestScopes(Drive.SCOPE_APPFOLDER)
            .build();

        this.googleApiClient = new GoogleApiClient.Builder(this)
            .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
            .addApi(Games.API).addScope(Games.SCOPE_GAMES)
            .build();
    }

    /**
     * Counts the unfinished play, stops and saves the current game, then returns to the title.
     */
    protected void onGameExit(boolean fromOnStop) {
        // The unfinished play is counted and the game stopped before the save, so the saved state
        // is final.
        if (game != null) {
            game.recordPlayOnExit(false);
            game.stop(false);
            savePlayingInfo(false);
        } else if (!fromOnStop) return;
        // Without a game only callers passing fromOnStop (such as the Flutter screen's home
        // result) still return to the title.
        returnToTitle();
    }

    /**
     * Prepares an interstitial ad once enough play time has passed.
     */
    public void checkAdDisplay() {
        // An ad is allowed only while no game exists or the game is neither ended nor auto
        // playing, with both intervals configured and a start time recorded; the first interval
        // applies until the first ad. E.g. interstitialSec 180 and startTime 200 s ago: 200,000 >
        // 180,000 ms, so it is enabled.
        if ((game == null || !game.gameEnded && !game.autoPlay) &&
            GameUser.getInstance().firstInterstitialSec > 0 &&
            GameUser.getInstance().interstitialSec > 0 &&
            startTime > 0) {
            long mills = (interstitialFirst ? GameUser.getInstance().firstInterstitialSec : GameUser.getInstance().interstitialSec) * 1000L;
            interstitialEnabled = System.currentTimeMillis() - startTime > mills;
        } else {
            interstitialEnabled = false;
        }
        if (interstitialEnabled) {
            // A ready ad is kept; any other is destroyed and a new one requested.
            if (adprofitInstance != null && adprofitInstance.hasReadyInterstitial()) return;
            if (adprofitInstance != null) {
                adprofitInstance.destroy();
                adprofitInstance = null;
            }
            adprofitInstance = Ad.createInterstitialAd(false);
            adprofitInstance.handleTapAll(this, null);
        }
    }

    public void refreshGame() {
        if (game != null) {
            game.relayout();
        }
    }

    /**
     * Executes processing needed to re-layout during game play.
     */
    protected void onLayoutChange(int createMenuId, int createAdsId) {
        // Opens a menu over the game: the layout for the orientation is inflated, the board
        // re-laid out, the bottom area hidden for sortOrder 1, the banner moved into the menu's ad
        // container (which must exist in the layout), the timer paused and the theme applied.
        if (game == null) return;
        inflateLayout(getResources().getConfiguration().orientation, createMenuId, createAdsId);
        game.relayout();
        if (GameOptions.getInstance().sortOrder == 1 && bottomBar != null) {
            if (backLayout != null) backLayout.setVisibility(View.INVISIBLE);
            bottomBar.setVisibility(View.INVISIBLE);
            findViewById(R.id.banner_ui).setVisibility(View.INVISIBLE);
        }
        View banner = Ad.takeBannerView(this);
        ((ViewGroup) menuContainer.findViewById(R.id.menu_ads_container)).addView(banner);
        getResources().getConfiguration();
        onGameReady();
        applyTheme();
    }

    public boolean showAutoAlignmentPopup() {
        // One popup at a time: with a popup already open this returns false and shows nothing.
        if (PopupHelpers.currentPopup != null) {
            return false;
        }
        GameUser.getInstance().recordFirstFlow("K1st2_Gautoall");
        FrameLayout layout = (FrameLayout) findViewById(android.R.id.content);
        PopupHelpers.MyPopup previousPopup = PopupHelpers.currentPopup;
        View previousOverlay = PopupHelpers.currentOverlay;
        PopupHelpers.MyPopup popup = PopupHelpers.showPopupWithButton(layout, R.layout.popup_auto_alignment, R.id.popup_no, R.drawable.popup_button_dark);
        PopupHelpers.currentPopup = popup;
        View contentView = popup.window.getContentView();
        // The No listener also answers Back, since onClickBack calls the popup's clickListener.
        AutoAlignmentNoListener no = new AutoAlignmentNoListener(previousPopup, previousOverlay);
        MyHelpers.setButtonListener(contentView, R.id.popup_no, no);
        popup.clickListener = no;
        MyHelpers.setButtonListener(PopupHelpers.currentPopup.window.getContentView(), R.id.popup_yes,
            new AutoAlignmentYesListener(previousPopup, previousOverlay));
        game.relayout();
        return true;
    }

    protected void updateNumberButton() {
        // Only a positive order is written; a daily challenge uses its own button.
        if (buttonNumber > 0) {
            if (boardLayout != null) {
                Button button = (Button) boardLayout.findViewById(game.dailyChallengeDate != null ? R.id.rank_dc_button : R.id.rank_button);
                button.setText(MiscUtils.newBuilder("").append(buttonNumber).toString());
                updateDigitButtons(button, "" + buttonNumber);
            }
        }
    }

    /** Other names that other classes call; each does the job of the member it calls. */
    protected void restoreLayout() {
        closeMenu();
    }

    protected void removeInflatedLayout() {
        closeMenuView();
    }

    protected void refreshRankingUi() {
        updateNumberButton();
    }

    protected void releaseAd() {
        releaseInterstitial();
    }

    private void applyConfiguration(Configuration configuration, boolean buttonOnly) {
        updateLayout(configuration, buttonOnly);
    }

    /** Re-creates the screen for options that need it (GameOptions.needsRestartOnConfigChange). */
    protected void restartActivity() {
        recreate();
    }

    /** The menu overlay is up: the game waits until closeMenu. */
    protected void onGameReady() {
        game.pauseTimer();
    }

    public void updateCoinView() {
        refreshUserViews();
    }

    @Override
    public ViewGroup getAdContainer() {
        return getBottomBar();
    }

    @Override
    public void setAdContainer(ViewGroup ad) {
        setBottomBar(ad);
    }

    public void setGameViews(CardGame game, CardGameView gameView) {
        setGame(game, gameView);
    }

    /** The names DailyStampActivity and ScoreResultTask call. */
    public static void showStampCount(ViewGroup boardLayout, int stageIndex, boolean showResult) {
        updateStars(boardLayout, stageIndex, showResult);
    }

    public void showGameClear(String scoreStr, int clearResult, Runnable onPopupClosed) {
        showClearPopups(scoreStr, clearResult, onPopupClosed);
    }

    public void registerScore(int points, int moves, int seconds, boolean cleared) {
        autoRegistRanking(points, moves, seconds, cleared);
    }

    static void createGame(PlaySolitaireActivity a, int reason) {
        finishGame(a, reason);
    }

    protected void releaseInterstitial() {
        if (adprofitInstance != null) {
            adprofitInstance.destroy();
            adprofitInstance = null;
        }
    }

    protected void closeMenuView() {
        // Ads are trimmed and the menu released, the host hidden and the menu removed;
        // menuContainer null marks the menu as closed.
        if (menuContainer != null) {
            Ad.trimAds();
            MyHelpers.releaseView(menuContainer);
            ViewGroup group = (ViewGroup) findViewById(R.id.menu_host);
            group.setVisibility(View.INVISIBLE);
            group.removeView(menuContainer);
            menuContainer = null;
        }
    }

    protected void closeMenu() {
        closeMenuView();
        // game must be set. The bottom area returns only on the board (no result panel) for
        // sortOrder 1, and the banner only in landscape (orientation 2).
        game.setPaused(false);
        if (GameOptions.getInstance().sortOrder == 1 && bottomBar != null && boardLayout == null) {
            if (backLayout != null) backLayout.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            if (getResources().getConfiguration().orientation == 2) {
                findViewById(R.id.banner_ui).setVisibility(View.VISIBLE);
            }
        }
    }

    protected void inflateLayout(int orientation, int layoutId, int landscapeLayoutId) {
        LayoutInflater inflater = (LayoutInflater) getSystemService("layout_inflater");
        ViewGroup group = (ViewGroup) findViewById(R.id.menu_host);
        // Orientation 2 is landscape and selects the landscape layout; layoutMode remembers which
        // one was used.
        if (orientation == 2) {
            layoutId = landscapeLayoutId;
        }
        layoutMode = layoutId;
        // Inflated without attaching, then the host's old children are replaced by it.
        menuContainer = (ViewGroup) inflater.inflate(layoutId, group, false);
        group.removeAllViews();
        group.setVisibility(View.VISIBLE);
        group.addView(menuContainer);
    }

    // Moves the banner view over to the newly inflated layout.
    protected void reinflateLayout(int orientation, int layoutId, int landscapeLayoutId) {
        // The banner is detached before the old menu is replaced and then added to the new menu's
        // ad container, which must exist when a banner was moved.
        ViewGroup adsContainer = (ViewGroup) menuContainer.findViewById(R.id.menu_ads_container);
        View banner;
        if (adsContainer != null && adsContainer.getChildCount() > 0) {
            banner = adsContainer.getChildAt(0);
            adsContainer.removeViewAt(0);
        } else {
            banner = null;
        }
        inflateLayout(orientation, layoutId, landscapeLayoutId);
        if (banner != null) {
            ((ViewGroup) menuContainer.findViewById(R.id.menu_ads_container)).addView(banner);
        }
    }

    public void resumeGame() {
        if (game != null) {
            game.setPaused(false);
        }
    }

    protected void saveSignInState(boolean signedIn) {
        SharedPreferences.Editor editor = MyHelpers.getPreferences().edit();
        // Committed at once; connectGoogle writes false before each sign-in and a success writes
        // true.
        editor.putBoolean("GooglePlus.SignIn", signedIn);
        editor.commit();
    }

    public void setGame(CardGame game, CardGameView gameView) {
        this.game = game;
        this.gameView = gameView;
    }

    @Override
    public void finish() {
        super.finish();
    }

    public void launchFlutterSudoku(boolean restore) {
        // Only restricted games open the Flutter screen; the others return at once.
        if (!GameOptions.isRestricted(GameOptions.getInstance().currentGameId)) return;
        String gameId = GameOptions.getInstance().currentGameId;
        String dealId = String.valueOf(game.winningDealId);
        String selectDeta = game.dailyChallengeDate;
        String restoreStr = restore ? "true" : "false";
        Intent intent = new Intent(MyHelpers.currentActivity, FlutterSudokuActivity.class);
        intent.putExtra("gameId", gameId.toString());
        intent.putExtra("dealId", dealId);
        intent.putExtra("selectDeta", selectDeta);
        intent.putExtra("restoreGame", restoreStr);

        int viewId = FlutterActivity.FLUTTER_VIEW_ID;
        // The extras are copied onto a cached-engine Intent for the engine id "my_engine_id".
        final Intent engineIntent = new FlutterActivity.CachedEngineIntentBuilder(FlutterSudokuActivity.class, "my_engine_id").build(MyHelpers.getContext()).putExtras(intent);
        // Timeline: the cover shows now and, for restricted games, the bottom area hides on the
        // next loop; at 500 ms the Flutter screen starts with request 4 and the game goes
        // inactive; at 5 s the cover is hidden again. onActivityResult handles the screen's
        // result.
        View container = findViewById(R.id.flutter_cover);
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }
        MyHelpers.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivityForResult(engineIntent, 4);
                game.setActive(Boolean.FALSE);
            }
        }, 500L);
        MyHelpers.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.flutter_cover).setVisibility(View.GONE);
            }
        }, 5000L);
        MyHelpers.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (GameOptions.isRestricted(GameOptions.getInstance().currentGameId)) {
                    if (backLayout != null) backLayout.setVisibility(View.INVISIBLE);
                    bottomBar.setVisibility(View.INVISIBLE);
                    findViewById(R.id.banner_ui).setVisibility(View.INVISIBLE);
                }
            }
        }, 0L);
    }

    public void showAchievements() {
        if (googleApiClient == null) return;
        try {
            // Signed in: the achievements screen opens with request 5001. Otherwise the request is
            // marked pending and sign-in starts; onActivityResult calls this again on success.
            if (GoogleSignIn.getLastSignedInAccount(this) != null) {
                connectionPending = false;
                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                    .getAchievementsIntent()
                    .addOnSuccessListener(new MyOnSuccessListener());
            } else {
                connectionPending = true;
                connectGoogle();
            }
        } catch (SecurityException ignored) {
        } catch (IllegalStateException e) {
            // An IllegalStateException signs the account out, and a second one there is ignored; a
            // SecurityException is dropped.
            if (googleApiClient != null) {
                try {
                    Auth.GoogleSignInApi.signOut(googleApiClient);
                } catch (IllegalStateException ignored) {
                }
            }
        }
    }

    public void showLeaderboard(String leaderboardId) {
        if (googleApiClient == null) return;
        try {
            Log.i("showGoogleRanking", "go");
            if (GoogleSignIn.getLastSignedInAccount(this) != null) {
                connectionInProgress = false;
                leaderBoardId = leaderboardId;

                // A null or empty id opens the list of all leaderboards; the id is kept for a
                // retry after sign-in.
                if (leaderboardId != null && leaderboardId.length() > 0) {
                    Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .getLeaderboardIntent(leaderBoardId)
                        .addOnSuccessListener(new MyOnSuccessListener());
                } else {
                    Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .getAllLeaderboardsIntent()
                        .addOnSuccessListener(new MyOnSuccessListener());
                }
            } else {
                connectionInProgress = true;
                leaderBoardId = leaderboardId;
                connectGoogle();
            }
        } catch (SecurityException ignored) {
        } catch (IllegalStateException e) {
            if (googleApiClient != null) {
                try {
                    Auth.GoogleSignInApi.signOut(googleApiClient);
                } catch (IllegalStateException ignored) {
                }
            }
        }
    }

    @Override
    public boolean isActive() {
        return activityResumed && !isDestroyed() && !isFinishing();
    }

    public void connectGoogle() {
        Log.i(logTag, "Google+ start connect...");
        // A client skipped earlier because of googleCf is built now, with the flag cleared.
        // Without a client nothing happens.
        if (GameOptions.getInstance().googleCf && googleApiClient == null) {
            GameOptions.getInstance().setGoogleCf(false);
            initGoogleApiClient();
        }
        if (googleApiClient != null) {
            saveSignInState(false);
            // Re-arms the single resolution attempt for onConnectionFailed.
            backEnabled = true;
            startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), 9001);
        }
    }

    public void setCallback(Handler.Callback callback) {
        // Stored before connectGoogle so the sign-in result reaches it.
        achievementsHandler = callback;
        connectGoogle();
    }

    /**
     * Looks up the winning deal for the current deal to start auto play.
     */
    void startAutoPlay() {
        // The progress bar stays up until a response task hides it. The listener receives the
        // daily challenge date as its last argument and hands it on to startNewGame with the deal
        // id.
        final int dealId = game.winningDealId;
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.ranking_progess);
        progressBar.setVisibility(View.VISIBLE);
        final String gameId = GameOptions.getInstance().currentGameId;
        WinningDealsManager.fetchWinningDealById(gameId, dealId, new StartAutoPlayResponseListener(progressBar, gameId, dealId, game.dailyChallengeDate));
    }

    /**
     * Starts a new game.
     */
    void startNewGame(int dealId, String dailyChallengeDate, String playCards, String autoPlayPool) {
        // The deal and auto play data go into CardGame's statics; CreateGameTask(3) then rebuilds
        // on the libGDX thread without deleting the saved files.
        resetForNewGame();
        if (game != null) {
            game.cancelAnimations();
            game.clearCards();
            gameView.reset();
        }

        CardGame.savedFlag = true;
        CardGame.lastWinningDealId = dealId;
        CardGame.lastDealCode = playCards;
        CardGame.lastDailyChallengeDate = dailyChallengeDate;
        CardGame.savedText = autoPlayPool;
        Gdx.app.postRunnable(new CreateGameTask(3));
    }

    void updateButtons() {
        if (menuContainer == null) return;
        // The hint is disabled for a finished game. An alpha of 0.3 dims disabled buttons.
        if (game.gameEnded) {
            Button hint = (Button) menuContainer.findViewById(R.id.hint_button);
            hint.setEnabled(false);
            hint.setAlpha(0.3f);
        }
        // Restricted games can't deal or hint, so both buttons are disabled and dimmed.
        if (GameOptions.isRestricted(GameOptions.getInstance().currentGameId)) {
            Button deal = (Button) menuContainer.findViewById(R.id.deal_button);
            deal.setEnabled(false);
            deal.setAlpha(0.3f);
            Button hintButton = (Button) menuContainer.findViewById(R.id.hint_button);
            hintButton.setEnabled(false);
            hintButton.setAlpha(0.3f);
        }
        // The flag shows while today's daily challenge hasn't been played.
        View flag = menuContainer.findViewById(R.id.dc_not_played_flag);
        if (flag != null) {
            flag.setVisibility(DailyChallengeActivity.isTodayPlayed() ? View.INVISIBLE : View.VISIBLE);
        }
        adjustTopArea();
    }

    /**
     * Restarts the current game from the beginning.
     */
    public void restartGame(boolean autoPlay) {
        // autoPlay true only clears the current cards and sets the flags; the game isn't stopped
        // and no game task is posted.
        if (!autoPlay) {
            resetForNewGame();
        }
        if (game != null) {
            game.cancelAnimations();
            game.clearCards();
            gameView.reset();
        }
        CardGame.savedFlag = true;
        CardGame.savedWide = true;
        if (!autoPlay) {
            Gdx.app.postRunnable(new CreateGameTask(3));
        }
    }

    // Shows the daily challenge trophy popup when a trophy count is reached.
    private static class ClearedPopupDailyTask implements Runnable {
        Runnable callback;
        int clearCount;
        /**
         * Holds the year of the cleared date, and rowCount its month; getDaysInMonth takes them in
         * that order.
         */
        int columnCount;
        int rowCount;
        String gameName;

        public ClearedPopupDailyTask(Runnable callback, int clearCount, int year, int month, String gameName) {
            this.callback = callback;
            this.clearCount = clearCount;
            this.columnCount = year;
            this.rowCount = month;
            this.gameName = gameName;
        }

        @Override
        public void run() {
            // A total of 1 logs an event above but shows no trophy popup here. Only 10, 20 or
            // getDaysInMonth(year, month) show one.
            if (clearCount == 10 || clearCount == 20
                || clearCount == MyHelpers.getDaysInMonth(columnCount, rowCount)) {

                int rank = 0;
                int clearCount = this.clearCount;
                String gameName = this.gameName;
                Runnable callback = this.callback;
                // The rank indexes s_starResIds, so getClearRank must return a value inside
                // that array. Ranks 4, 3 and 2 give a delta of 200, 100 and 50; any other rank
                // gives 0.
                rank = DailyChallengeManager.getClearRank(MyHelpers.getDaysInMonth(columnCount, rowCount), clearCount);
                int delta = 0;
                if (rank == 4) delta = 200;
                else if (rank == 3) delta = 100;
                else if (rank == 2) delta = 50;
                CommonPopup.show(gameName, DailyChallengeActivity.getStatusText(rank),
                    DailyChallengeActivity.s_starResIds[rank], delta,
                    "dc", callback);
            } else {
                callback.run();
            }
        }
    }

    private static class MyOnSuccessListener implements OnSuccessListener<Intent> {
        private MyOnSuccessListener() {
        }

        @Override
        public void onSuccess(Intent intent) {
            // Starts on whatever activity is current, with request 5001; a missing target activity
            // is ignored.
            try {
                MyHelpers.currentActivity.startActivityForResult(intent, 5001);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }



	private static class StartAutoPlayCallback implements Runnable {
		@Override
		public void run() {
			Activity a = MyHelpers.currentActivity;
			if (a instanceof PlaySolitaireActivity) {
				((PlaySolitaireActivity)a).startAutoPlay();
			}
		}
	}

	public void runWithInterstitial(Runnable task) {
		adShowing = false;

		// Skip the interstitial once when requested
		if(PlaySolitaireActivity.this.isAdEnabled) {

			PlaySolitaireActivity.this.isAdEnabled = false;

			task.run();
			return;

		}

		// Only the clear chain calls this, so the clear is the auto play's or the user's: an auto
		// play's clear or a flashing game never gets an interstitial.
		boolean isClear = game != null && game.autoPlay;
		boolean isFlash = game != null && ClearAnime.running;
		if (isClear || isFlash) {
			task.run();
			return;
		}

		// First clear with no recorded start: the time is stored and the first interval armed, and
		// no ad is shown.
		if (startTime <= 0) {
			startTime = System.currentTimeMillis();
			interstitialFirst = true;
			SharedPreferences.Editor editor = GameOptions.getInstance().getPreferences().edit();
			editor.putLong("lastInterstitialStartTime", startTime);
			editor.putBoolean("interstitialFirst", interstitialFirst);
			editor.commit();

			// First
			task.run();
			return;
		}

		// interstitialEnabled comes from checkAdDisplay in onResume. A shown ad restarts the
		// interval and ends the first interval; the preferences are committed before the ad
		// starts.
		if (interstitialEnabled && adprofitInstance != null && adprofitInstance.hasReadyInterstitial()) {
			interstitialDone = false;
			startTime = System.currentTimeMillis();
			SharedPreferences.Editor editor = GameOptions.getInstance().getPreferences().edit();
			editor.putLong("lastInterstitialStartTime", startTime);

			if (interstitialFirst) {
				interstitialFirst = false;
				editor.putBoolean("interstitialFirst", false);
			}
			editor.commit();

			runOnUiThread(new StartInterstitialTask(task));
		} else {
			// No ready ad: the result shows directly.
			task.run();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 comes from the settings screens; the game is rebuilt only when the return is
		// from play or a flag asks for it.
		if (requestCode == 1) {
			GameOptions gOptions = GameOptions.getInstance();
			if (TabbarBaseActivity.isFromPlay || gOptions.miscFlag || gOptions.lockedGames) {
				TabbarBaseActivity.isFromPlay = false;
				resumeOrStartGame();
			}
		} else if (requestCode == 4) {
			// Backing out of the Flutter screen gives no data.
			if (data == null) return;
			// Request 4 is the Flutter screen. Each result is handled after 1 second.
			String result = data.getStringExtra("result");

			if ("toNativeOsClear".equals(result)) {
				MyHelpers.handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (game != null) {
							String clearTimeStr = data.getStringExtra("clearTime");

							// clearTime is in ms; when missing or not a number 6000 is used, i.e.
							// 6 seconds on the score view before the clear runs.
							int clearTimeMs = 6000;
							try {
								clearTimeMs = Integer.parseInt(clearTimeStr);
							} catch (NumberFormatException ex) {}

							game.scoreView.setSeconds(clearTimeMs / 1000);
							game.onGameClear();

						}
					}
				}, 1000);
			} else if ("toNativeOsHome".equals(result)) {
				MyHelpers.handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						onGameExit(true);
					}
				}, 1000);
			} else if ("toNativeOsDC".equals(result)) {
				MyHelpers.handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						openDailyChallenge();
					}
				}, 1000);
			}

		} else if (requestCode == 2) {
			// Request 2 (deal info) with result 1 starts auto play.
			if (resultCode == 1) {
				if (game == null) return;
				MyHelpers.handler.postDelayed(new StartAutoPlayCallback(), 200);
			}
		} else if (requestCode == 3) {
			// Request 3 (help) with result 2 restarts the deal after 100 ms.
			if (resultCode == 2) {
				if (game == null) return;
				MyHelpers.handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (game == null) return;
						restartGame(false);
					}
				}, 100);
			}
		} else if(requestCode == 9001){

			Log.i(logTag, "Google+ onActivityResult: RC_SIGN_IN_GOOGLEPLAY, resultCode = " + resultCode);
			// Sign-in (9001): the resolution is over. The callback hears the result first; on
			// success the sign-in state is saved and a pending leaderboard or achievements request
			// is retried; on failure googleCf is set.
			isMenuShown = false;
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

			boolean bConnected = result != null && result.isSuccess();
			Log.i(logTag, "Google+ onActivityResult: RC_SIGN_IN_GOOGLEPLAY " + bConnected);
			onSignInResult(bConnected, null);
			if(bConnected){
				saveSignInState(true);
				if (connectionInProgress) {
					connectionInProgress = false;
					showLeaderboard(leaderBoardId);
				} else if (connectionPending) {
					connectionPending = false;
					showAchievements();
				}
			} else {
				GameOptions.getInstance().setGoogleCf(true);
			}

		} else if(requestCode == GoogleBackupActivity.RC_SIGN_IN_FIREBASE){

			IdpResponse.fromResultIntent(data);

			// Firebase sign-in counts as successful only with RESULT_OK; the response is read but
			// not kept.
			boolean bConnected = (resultCode == RESULT_OK);
			if(bConnected){
				Log.i(logTag, "Google+ onActivityResult: RC_SIGN_IN_FIREBASE (OK)");
				onSignInResult(true, null);
			} else {
				Log.i(logTag, "Google+ onActivityResult: RC_SIGN_IN_FIREBASE (Error)");
				onSignInResult(false, null);
			}

		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onCancelStopBgm(Object param) {
		// Observer for the cancelStopBgm notification registered in onResume: drops the pending
		// music stop.
		if (bgmStopTask != null) {
			bgmStopTask.cancel();
			bgmStopTask = null;
		}
	}

	public void onClickAutoPlay(View v) {
		AppBean.playSoundEffect("se_ok_s");

		// The menu is closed first so auto play starts on the board.
		if (menuContainer != null) {
			restoreLayout();
		}

		startAutoPlay();
	}

	public void onClickAutoPlayFF(View v) {
		AppBean.playSoundEffect("se_ok_s");

		if (game.autoPlayPaused) {
			game.autoPlayPaused = false;
			// Fast speed is 300 ms per move (the normal button uses 800). A paused auto play
			// resumes; a running one only changes speed.
			game.animDelay = 300;
			game.updateAutoPlayButtons();
			game.resumeAutoPlay();
		} else {
			game.animDelay = 300;
			game.updateAutoPlayButtons();
		}
	}

	public void onClickAutoPlayPlay(View v) {
		AppBean.playSoundEffect("se_ok_s");

		if (game.autoPlayPaused) {
			game.autoPlayPaused = false;
			game.animDelay = 800;
			game.updateAutoPlayButtons();
			game.resumeAutoPlay();
		} else {
			game.animDelay = 800;
			game.updateAutoPlayButtons();
		}
	}

	public void onClickAutoPlayStop(View v) {
		// After the auto play has cleared, stop opens the result menu instead.
		if (game.gameCleared) {
			onClickPlay(v);
		} else {
			AppBean.playSoundEffect("se_ok_s");

			game.autoPlayPaused = true;
			game.updateAutoPlayButtons();
		}
	}

	public void onClickBack(View v) {

		if (game == null) return;
		// Ignored while the game is busy, except during the clear animation.
		if(game.busy && !ClearAnime.running)
			return;

		if (isTapDebounced()) {
			return;
		}

		PopupHelpers.MyPopup p = PopupHelpers.currentPopup;
		// Back priority: an open popup's own click listener, then the menu, then the play panel,
		// then the title when no game is being played, else the pause menu.
		if (p != null && p.clickListener != null) {
			p.clickListener.onClick(null);
			return;
		} else if (menuContainer != null) {
			// Reset so the onClickGameContinue called next isn't taken as a repeat of this tap;
			// the same holds for onClickPause below.
			backPressTime = 0;

			// Main menu layouts continue the game, other menus are cancelled
			if (layoutMode == R.layout.main_menu || layoutMode == R.layout.main_menu_with_scrolling) {
				onClickGameContinue(null);
			} else {
				onClickCancel(null);
			}
			return;
		} else if (boardContainer != null) {
			AppBean.playSoundEffect("se_ok_s");
			slideOutPanel();
			return;
		}

		if (!game.isPlaying()) {
			AppBean.playSoundEffect("se_ok_s");
			returnToTitle();
			return;
		}

		backPressTime = 0;
		onClickPause(null);
	}

	public void onClickCampaign(View v) {
		AppBean.playSoundEffect("se_ok_l");
		Intent h = new Intent(this, GalleryActivity.class);
		this.startActivity(h);
	}

	public void onClickCancel(View v) {
		AppBean.playSoundEffect("se_ok_s");
		restoreLayout();
	}

	public void onClickCoin(View v) {
		GalleryActivity.showCoinShopWithAd();
	}

	public void onClickDailyChallenge(View v) {
		if (isTapDebounced()) {
			return;
		}

		AppBean.playSoundEffect("se_ok_l");
		GameUser.getInstance().recordFirstFlow("K1st2_Gplaydchallenge");

		// The menu closes before the daily challenge screen opens.
		restoreLayout();
		openDailyChallenge();
	}

	public void onClickDailyStamp(View v) {
		if (isTapDebounced()) {
			return;
		}

		GameUser.getInstance().recordFirstFlow("K1st2_GRdstamp");
		AppBean.playSoundEffect("se_ok_s");
		Intent h = new Intent(this, DailyStampActivity.class);
		this.startActivity(h);
	}

	public void onClickDealRanking(View v) {
		AppBean.playSoundEffect("se_ok_l");
		// The interstitial is prepared before the ranking screen opens, so onResume can show it on
		// return.
		loadInterstitialAd();

		Intent h = new Intent(this, LeaderBoardActivity.class);
		h.putExtra("leaderBoardId", "377");
		h.putExtra("key", String.valueOf(game.winningDealId));
		this.startActivity(h);
	}

	public void onClickDCRanking(View v) {
		loadInterstitialAd();

		handleMenuAction(4);
	}

	public void onClickGameContinue(View v) {
		if (isTapDebounced()) {
			return;
		}
		AppBean.playSoundEffect("se_ok_s");
		restoreLayout();
	}

	public void onClickGameExit(View v) {
		if (isTapDebounced()) {
			return;
		}
		AppBean.playSoundEffect("se_ok_s");

		// Ads are trimmed and the menu detached from its parent before closeMenuView cleans up;
		// onGameExit then saves and leaves.
		Ad.trimAds();

		if (menuContainer != null) {
			MyHelpers.removeViewFromParent(menuContainer);
		}
		removeInflatedLayout();
		onGameExit(false);
	}

	public void onClickGameNew(View v) {
		// Ignored while the clear animation runs.
		if (ClearAnime.running) {
			return;
		}

		GameUser.getInstance().recordFirstFlow("K1st2_Gplaynew");
		restoreLayout();
		onClickNew(v);
	}

	public void onClickGameRetry(View v) {
		if (ClearAnime.running) {
			return;
		}

		GameUser.getInstance().recordFirstFlow("K1st2_Gplayretry");
		restoreLayout();
		onClickRetry(v);
	}

	public void onClickHelp(View v) {
		AppBean.playSoundEffect("se_ok_s");
		if (menuContainer != null) {
			restoreLayout();
		}

		String linkStr = GameOptions.getGameItem(GameOptions.getInstance().currentGameId).valueFor("game_link");
		if (linkStr != null) {
			Intent h = new Intent(this, HelpActivity.class);
			h.putExtra("linkStr", linkStr);
			h.putExtra("fromPlay", true);
			// Help opens only when the game has a link; request 3 lets the help screen ask for a
			// restart.
			this.startActivityForResult(h, 3);
		}
	}

	public void onClickHiScore(View v) {
		if (isTapDebounced()) {
			return;
		}

		AppBean.playSoundEffect("se_ok_s");
		Intent h = new Intent(this, HiScoreActivity.class);
		// noPlay tells the high-score screen it was opened from play.
		h.putExtra("noPlay", true);
		this.startActivity(h);
	}

	public void onClickHint(View v) {
		// A hint needs a running timer, no hint already shown, no auto play and no clear
		// animation.
		if (game != null && game.isTimerRunning() && !TCard.inHint && !game.autoPlay && !ClearAnime.running) {
			game.showHint();
			GameUser.getInstance().recordFirstFlow("K1st2_Ghint");
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Base setup comes before super.onCreate; setUpGame then builds everything with the title
        // bar removed.
        MyHelpers.prepareActivity();
        MyAdprofit myAdprofit = MyBaseActivity.myAdprofit;
        MyBaseActivity.setupActivity(this);
        super.onCreate(savedInstanceState);

        setUpGame(true, getIntent(), savedInstanceState);
    }

    private static class OnClickMenuScrollCallback implements AbsListView.OnScrollListener {
        private OnClickMenuScrollCallback() {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The up button shows once the list has scrolled; the down button hides when the last
            // item is visible. The dark or light pair is chosen by the theme.
            Activity activity = MyHelpers.currentActivity;
            boolean asDarkMode = GameOptions.getInstance().darkModeActive;
            View toTop = activity.findViewById(asDarkMode ? R.id.scroll_to_top_button_dark : R.id.scroll_to_top_button);
            View toBottom = activity.findViewById(asDarkMode ? R.id.scroll_to_bottom_button_dark : R.id.scroll_to_bottom_button);
            if (null != toTop && null != toBottom) {
                toTop.setVisibility(firstVisibleItem > 0 ? View.VISIBLE : View.INVISIBLE);
                toBottom.setVisibility((firstVisibleItem + visibleItemCount >= totalItemCount) ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    public void onClickMenu(View view) {
        if (game == null) return;
        if (isTapDebounced()) return;

        // The user action is recorded before the busy checks, so a rejected tap still counts. An
        // ended game opens the menu even while busy.
        game.setUserAction(true);
        if ((game.busy || gameView.isBusy() || ClearAnime.running) && !game.gameEnded)
            return;
        if (this.boardContainer != null) return;

        GameUser.getInstance().recordFirstFlow("K1st2_Gmenu");
        AppBean.playSoundEffect("se_ok_s");

        ViewGroup board = (ViewGroup) findViewById(R.id.play_menu_layout);
        ListView menuList = (ListView) board.findViewById(R.id.play_menu_list);
        boolean asDarkMode = GameOptions.getInstance().darkModeActive;

        // Eleven base items; debug builds add twenty more, whose positions (with the shift in
        // handleMenuAction) give actions 12 to 31.
        if (null == menuItems) {
            menuItems = new ArrayList<PlayMenuItem>();
            new MyListItem();
            menuItems.add(new PlayMenuItem(getString(R.string.menu_back), R.drawable.mnbc, true, true));
            menuItems.add(new PlayMenuItem(getString(R.string.menu_start), R.drawable.mnst, true, true));
            menuItems.add(new PlayMenuItem(getString(R.string.menu_card_back), R.drawable.mndk));
            menuItems.add(new PlayMenuItem(getString(R.string.menu_card_back_change), R.drawable.mnch, true, true));
            menuItems.add(new PlayMenuItem(getString(R.string.menu_change_music), R.drawable.mnmc));
            menuItems.add(new PlayMenuItem(getString(R.string.menu_rule), R.drawable.mnrl, true, true));
            menuItems.add(new PlayMenuItem(getString(R.string.menu_dialog_title_daily_challenge), R.drawable.mnvp));
            menuItems.add(new PlayMenuItem(getString(R.string.menu_daily_challenge), R.drawable.mnds, true, true));
            menuItems.add(new PlayMenuItem(getString(R.string.menu_other), R.drawable.mnpy));
            menuItems.add(new PlayMenuItem(getString(R.string.menu_show_full_screen_daily_challenge), R.drawable.mnls));
            menuItems.add(new PlayMenuItem(getString(R.string.menu_add_powerpoint), R.drawable.mnap));
            if (MyHelpers.isDebug()) {
                ((PlayMenuItem) MiscUtils.getReverseIndex(menuItems, 1)).checked = true;
                menuItems.add(new PlayMenuItem("ギャラリーステージング", R.drawable.mnap));
                menuItems.add(new PlayMenuItem("DEBUGゲームクリア", R.drawable.mnap));
                menuItems.add(new PlayMenuItem("今日はまたブロンズから", R.drawable.mnap));
                menuItems.add(new PlayMenuItem("Openプレイ", R.drawable.mnap));
                menuItems.add(new PlayMenuItem("GPG認証", R.drawable.mnap));
                menuItems.add(new PlayMenuItem("POPUPテスト", R.drawable.mnap));
                menuItems.add(new PlayMenuItem("ゲームクリア数", R.drawable.mnap));
                menuItems.add(new PlayMenuItem("コイン追加", R.drawable.mnap));
                menuItems.add(new PlayMenuItem("ダウンロードアイテム初期化", R.drawable.mnap));
                menuItems.add(new PlayMenuItem("DC動画リワード無し", R.drawable.mnap));
                menuItems.add(new PlayMenuItem("TSVリセット", R.drawable.mnap));
                menuItems.add(new PlayMenuItem("DC一括クリア", R.drawable.mnap));
                menuItems.add(new PlayMenuItem("TOPキャンペーン削除", R.drawable.mnap));
                menuItems.add(new PlayMenuItem("TOPキャンペーン削除&５分無し", R.drawable.mnap));
                menuItems.add(new PlayMenuItem("DEBUGフリー", R.drawable.mnap));
                menuItems.add(new PlayMenuItem("DEBUGバックアップエラー", R.drawable.mnap));
                menuItems.add(new PlayMenuItem("クリアアニメ指定", R.drawable.mnap));
                menuItems.add(new PlayMenuItem("デイリーログイン/起動時通知をもう一度", R.drawable.mnap));
                menuItems.add(new PlayMenuItem("Lottiテスト", R.drawable.mnap));
                menuItems.add(new PlayMenuItem("ランキング自動登録テスト", R.drawable.mnap));
            }
        }
        if (MyHelpers.isDebug()) {
            // Position 11 is the first debug item; its title shows which way the toggle will
            // switch.
            menuItems.get(11).title = GameOptions.debugGallery ? "ギャラリー/Campaign本番へ" : "ギャラリー/Campaignステージングへ";
        }
        // The first entry stays disabled while the game has counted no move (moveCount <= 0).
        menuItems.get(0).enabled = !(game.moveCount <= 0);
        MenuListArrayAdapter adapter = new MenuListArrayAdapter(getApplicationContext(), R.layout.play_solitaire_menu_list, menuItems);
        adapter.activityRef = new WeakReference<>(this);
        menuList.setAdapter(adapter);
        View btnUpDark = findViewById(R.id.scroll_to_top_button_dark);
        View btnDownDark = findViewById(R.id.scroll_to_bottom_button_dark);
        View btnUpLight = findViewById(R.id.scroll_to_top_button);
        View btnDownLight = findViewById(R.id.scroll_to_bottom_button);
        // All four scroll buttons are hidden, then the pair for the current theme is shown.
        btnUpDark.setVisibility(View.GONE);
        btnDownDark.setVisibility(View.GONE);
        btnUpLight.setVisibility(View.GONE);
        btnDownLight.setVisibility(View.GONE);
        View btnUp = findViewById(!asDarkMode ? R.id.scroll_to_top_button : R.id.scroll_to_top_button_dark);
        View btnDown = findViewById(!asDarkMode ? R.id.scroll_to_bottom_button : R.id.scroll_to_bottom_button_dark);
        btnUp.setVisibility(View.VISIBLE);
        btnDown.setVisibility(View.VISIBLE);
        menuList.setOnScrollListener(new OnClickMenuScrollCallback());
        menuList.setOnTouchListener(new MyHelpers.FlickRightEventListner(new MenuCloseRunnable(menuList)));
        menuList.setOnItemClickListener(new OnClickMenuSelectCallback());

        board.setVisibility(View.VISIBLE);
        // The panel is placed flush with the right edge and animated in from its own width over
        // 200 ms; storing it in boardContainer marks the menu as open.
        int sw = ((View) board.getParent()).getWidth();
        board.setX(sw - board.getWidth());

        TranslateAnimation anim = new TranslateAnimation(board.getWidth(), 0, 0, 0);
        anim.setDuration(200);
        board.startAnimation(anim);
        this.boardContainer = board;

        View parent = findViewById(R.id.play_menu_board_container);
        parent.setVisibility(View.VISIBLE);

        game.onMenuOpened();
    }

    private static class MenuCloseRunnable implements Runnable {
        ListView lv;

        public MenuCloseRunnable(ListView lv) {
            this.lv = lv;
        }

        @Override
        public void run() {
            // Item clicks are detached first so no item fires while the panel slides out;
            // onClickMenu sets a new listener next time.
            this.lv.setOnItemClickListener(null);
            Activity current = MyHelpers.currentActivity;
            if (current instanceof PlaySolitaireActivity) {
                PlaySolitaireActivity activity = (PlaySolitaireActivity) current;
                activity.slideOutPanel();
            }
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i(logTag, "Google+ onConnected");
        saveSignInState(true);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(logTag, "Google+ onConnectionSuspended: " + cause);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.i(logTag, "Google+ onConnectionFailed " + result);

        GameOptions options = GameOptions.getInstance();
        boolean resolving = true;
        // Any failure sets googleCf, so the client isn't rebuilt automatically later.
        options.setGoogleCf(true);
        if (isMenuShown) {
            // A resolution is already in progress.
            Log.i(logTag, "Google+ onConnectionFailed: already resolving");
            return;
        }
        // One resolution per sign-in attempt: a resolution intent (request 9001), the Play
        // services error dialog, or a plain alert. isMenuShown stays true only while the
        // resolution intent runs; a later failure with backEnabled cleared ends the attempt and
        // reports failure.
        if (backEnabled) {
            // Display the resolution to the user.
            backEnabled = false;
            Log.i(logTag, "Google+ onConnectionFailed: begin resolution.");
            GoogleApiClient apiClient = googleApiClient;
            String sd = getString(R.string.sign_following_issue_with_play_services);
            if (result.hasResolution()) {
                try {
                    result.startResolutionForResult(this, 9001);
                } catch (IntentSender.SendIntentException e) {
                    // There was an error with the resolution intent. Try
                    // again.
                    apiClient.connect();
                    // The resolution couldn't start, so the client reconnects and the attempt no
                    // longer counts as resolving.
                    resolving = false;
                }
            } else {
                // Return some information about the problem. If the error
                // code
                // is a recoverable user error, manually update Google Play
                // services.
                Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this, 9001);
                // If we have a working error dialog:
                if (errorDialog != null) {
                    errorDialog.show();
                } else {
                    // No error dialog available - show an alert with the
                    // generic message instead.
                    new AlertDialog.Builder(this).setMessage(sd).setNeutralButton(android.R.string.ok, null).create()
                            .show();
                }
                resolving = false;
            }
            isMenuShown = resolving;
        } else {
            // Encountered a failure, do not attempt to signin again.
            Log.i(logTag, "Google+ onConnectionFailed: end connecting...");
            connectionInProgress = false;
            connectionPending = false;
            onSignInResult(false, "");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Options that need a restart close the play menu and recreate the activity; otherwise
        // only the layout is redone.
        if (GameOptions.getInstance().needsRestartOnConfigChange()) {
            slideOutPanel();
            GameOptions.getInstance().configurationChanged = true;
            restartActivity();
        } else {
            applyConfiguration(configuration, true);
        }
    }

    public void onClickRetry(View view) {
        game.setUserAction(true);
        if (game.busy && !game.gameEnded)
            return;

        // Retry replays the same deal: prepareRetry sets it up and CreateGameTask(4) rebuilds it
        // on the libGDX thread; reason 4 deletes the saved files but keeps the winning-deals
        // option.
        game.restarted = true;
        AppBean.playSoundEffect("se_ok_s");
        resetForNewGame();
        game.prepareRetry();

        Gdx.app.postRunnable(new CreateGameTask(4));

        AppBean application = (AppBean) getApplication();
        String gameId = GameOptions.getInstance().currentGameId;
        String.valueOf(GameOptions.getInstance().winningDeals);
        MyAdprofit myAdprofit = MyBaseActivity.myAdprofit;
        // The play counter "K1st2_play" is recorded for the game id, with 10 as the last argument.
        GameUser.getInstance().recordFirstFlowCount("K1st2_play", "gameid", GameOptions.getInstance().currentGameId, 10L);
    }

    public void onClickUndo(View view) {

        if (null != game && null != gameView) {
            // Undo is refused on an ended game, during a drag, while locked or busy, and while the
            // undo stack is busy.
            if (game.gameEnded || gameView.isDragging() || game.undoLocked || gameView.isBusy())
                return;

            GameUser.getInstance().recordFirstFlow("K1st2_Gundo");
            game.setUserAction(true);
            if (game.busy)
                return;

            if (!game.isUndoEmpty()) {
                if (game.isUndoBusy())
                    return;

                // Runs on the libGDX thread under the game's lock, like the other board changes.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (game) {
                            game.undo();
                        }
                    }
                });
            }
        }
    }

    public void onClickSelectGame(View view) {
        GameUser.getInstance().recordFirstFlow("K1st2_Gplayselect");
        removeInflatedLayout();
        adsReady = false;
        TopActivity.resumeFlag = false;
        TopActivity.pendingSelect = true;

        onGameExit(false);
    }

    public void onClickSetting(View view) {
        if (null == game || null == gameView) return;

        if ((game.busy || gameView.isBusy() || ClearAnime.running) && !game.gameEnded)
            return;

        AppBean.playSoundEffect("se_ok_s");
        if (isTapDebounced()) return;
        GameUser.getInstance().recordFirstFlow("K1st2_Gsetting");
        // A game in progress is saved as a pause, which writes even when saving is off (see
        // savePlayingInfo).
        if (game.isInProgress()) {
            this.savePlayingInfo(true);
        }

        int tab = PreferenceManager.getDefaultSharedPreferences(MyHelpers.getContext()).getInt(("selectedSettingTab"), 0);

        Intent newIntent = null;
        // A null view or setting tab 1 opens OptionsActivity, otherwise OptionsDesignActivity opens
        // (as SolitaireBaseActivity.onSetting). Both return with request code 1.
        if (view == null || tab == 1) {
            newIntent = new Intent(this, OptionsActivity.class);
        } else {
            newIntent = new Intent(this, OptionsDesignActivity.class);
        }
        newIntent.putExtra("fromPlay", true);
        // Request 1: onActivityResult rebuilds the game after the settings when needed.
        startActivityForResult(newIntent, 1);
    }

    public void onClickPause(View v) {
        if (isTapDebounced()) return;

        GameUser.getInstance().recordFirstFlow("K1st2_Gpause");
        AppBean.playSoundEffect("se_ok_s");
        // Pause opens the menu layouts through onLayoutChange, which also pauses the timer.
        onLayoutChange(R.layout.play_solitaire_progress_layout, R.layout.play_solitaire_progress_layout2);
        adjustTopArea();
    }

    public void onClickPlay(View view) {
        if (isTapDebounced()) return;
        if (ClearAnime.running)
            return;

        AppBean.playSoundEffect("se_ok_s");
        GameUser.getInstance().recordFirstFlow("K1st2_GRplay");
        // After an end or auto play this opens the result menu; updateButtons then disables what
        // an ended or restricted game can't do.
        onLayoutChange(R.layout.solitaire_card_layout_progress_layout, R.layout.play_solitaire_progress_layout2_parent_resume);
        updateButtons();
    }

    public void onClickNew(View view) {
        game.setUserAction(true);
        if ((game.busy && !game.gameEnded))
            return;

        if (isTapDebounced()) return;

        AppBean.playSoundEffect("se_ok_s");
        if (null == game) return;

        // Reset and posting happen under the game's lock; NewGameRunnable(0) makes finishGame roll
        // whether the next preset deal is a winning deal.
        synchronized (game) {
            resetForNewGame();
            Gdx.app.postRunnable(new NewGameRunnable(0, false, false));
        }
        AAnalyze.trackPlay(this, GameOptions.getInstance().currentGameId, GameOptions.getInstance().winningDeals);
        AppBean application = (AppBean) getApplication();
        String gameId = GameOptions.getInstance().currentGameId;
        String.valueOf(GameOptions.getInstance().winningDeals);
        MyAdprofit myAdprofit = MyBaseActivity.myAdprofit;
        GameUser.getInstance().recordFirstFlowCount("K1st2_play", "gameid", GameOptions.getInstance().currentGameId, 10L);
    }

    public void onClickMenuBack(View v) {
        slideOutPanel();
    }

    public void onClickRanking(View view) {

        String bname = GameOptions.getOptionTitle(GameOptions.getInstance().currentGameId);

        String name = bname;
        // For spec type 1, the option name is sent as the leaderboard id instead of the title.
        // (Type 1 is a time-scored game.)
        if (GameOptions.getInstance().usesTimeScore(GameOptions.getInstance().currentGameId)) {
            String spec = GameOptions.getOptionName(GameOptions.getInstance().currentGameId);
            name = spec;
        }

        AppBean.playSoundEffect("se_ok_l");

        // The interstitial is prepared before the ranking opens, so onResume can show it on
        // return.
        loadInterstitialAd();

        Intent listIntent = new Intent(this, LeaderBoardActivity.class);
        listIntent.putExtra("leaderBoardId", name);

        startActivity(listIntent);
    }

    public void onClickRankGauge(View view) {
        AppBean.playSoundEffect("se_ok_s");
        Intent intent = new Intent(this, HiScoreActivity.class);
        intent.putExtra("total", true);
        startActivity(intent);
    }

    public void onClickRegistRanking(View view) {
        AppBean.playSoundEffect("se_ok_l");
        // After the confirm, wait 100 ms, then show progress, disable the register button, reveal
        // the daily challenge rank row when an order is known, and register bestScore as both
        // points and moves with 0 seconds.
        CommonPopup.showRankingConfirm(clearCount > 0, new Runnable() {
            @Override
            public void run() {
                MyHelpers.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        boardLayout.findViewById(R.id.ranking_progess).setVisibility(View.VISIBLE);
                        boardLayout.findViewById(R.id.regist_ranking_button).setEnabled(false);
                        if (clearCount > 0) {
                            ((View) ((Button) boardLayout.findViewById(R.id.rank_dc_button)).getParent().getParent())
                                    .setVisibility(View.VISIBLE);
                        }
                        int score = bestScore;
                        autoRegistRanking(score, score, 0, true);
                    }
                }, 100L);
            }
        }, new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void onClickToSetting(View view) {
        PopupHelpers.dismissCurrent();
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:jp.co.ixvomex.solitairep"));
        startActivity(intent);
    }

    public void onClickNotificationOn(View view) {

        if (null != PopupHelpers.currentPopup) {
            PopupHelpers.dismissCurrent();
        }
        // Runtime notification permission is requested only when not granted; the answer comes to
        // onRequestPermissionsResult with code 901.
        boolean isDenied = checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED;

        if (isDenied) {
            // 権限がない
            requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 901);
        }
    }

    public void onClickPlayMenuMoreTop(View v) {
        ListView lv = (ListView) findViewById(R.id.play_menu_list);
        lv.smoothScrollToPositionFromTop(0, 0);
    }

    public void onClickPlayMenuMore(View v) {
        ListView lv = (ListView) findViewById(R.id.play_menu_list);
        // Scrolls to the last item, so the down button shows the end of the list.
        lv.smoothScrollToPositionFromTop(lv.getCount() - 1, 0);
    }


    public void onClickStart(View view) {
        AppBean.playSoundEffect("se_ok_s");
        restoreLayout();
    }

    private static class NewGameRunnable implements Runnable {
        int actionIndex;
        boolean keepState;
        boolean keepDeal;

        public NewGameRunnable(int actionIndex, boolean keepState, boolean keepDeal) {
            this.actionIndex = actionIndex;
            this.keepState = keepState;
            this.keepDeal = keepDeal;
        }

        @Override
        public void run() {
            Activity current = MyHelpers.currentActivity;
            if (current instanceof PlaySolitaireActivity) {
                PlaySolitaireActivity activity = (PlaySolitaireActivity) current;

                // The old game's carry-over is read before createGame replaces the game and
                // written into the new one; keepState or keepDeal skip it, and 0 means nothing to
                // carry.
                int carryOver = (keepState || keepDeal) ? 0 : activity.game.getCarryOver();

                PlaySolitaireActivity.createGame(activity, this.actionIndex);

                if (carryOver != 0) {
                    activity.game.setCarryOver(carryOver);
                }
            }
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		if (game == null) {
			return false;
		}
		// The options menu exists only when the toolbar is hidden; item ids 1 and 3 to 6 map to
		// onOptionsItemSelected. UNDO is offered only while there is something to undo.
		if (GameOptions.getInstance().noToolbar) {
			if (GameOptions.getInstance().noToolbar) {
				menu.add(0, 3, 0, "EXIT").setIcon(R.drawable.ic_exit);
				menu.add(0, 4, 0, "NEW").setIcon(R.drawable.ic_new);
				menu.add(0, 5, 0, "RETRY").setIcon(R.drawable.ic_retry);
				menu.add(0, 6, 0, "HELP").setIcon(R.drawable.ic_help);
				if (!game.isUndoEmpty()) {
					menu.add(0, 1, 0, "UNDO").setIcon(R.drawable.ic_undo);
				}
			}

			return super.onCreateOptionsMenu(menu);
		}
		return false;
	}

	@Override
	public void onDestroy()
	{
		if (PopupHelpers.currentPopup != null) {
			PopupHelpers.dismissCurrent();
		}
		// Teardown order: popup, game and client, the notification observer, reward video state,
		// then the activity, and last the window's views.
		releaseGame();
		MyNotificationCenter.getInstance().removeObserver(this);

		RewardVideoManager.getInstance().reset();

		super.onDestroy();

		MyHelpers.releaseView(getWindow().getDecorView());
	}

	private static class SingleTapBackCallback implements Runnable
	{
		Scroller s;
		LinearLayout layout;
		FrameLayout.LayoutParams p;
		boolean fromBottom;
		int maxHeight;

		public SingleTapBackCallback(Scroller s, LinearLayout layout, FrameLayout.LayoutParams p, boolean fromBottom, int maxHeight)
		{
			this.s = s;
			this.layout = layout;
			this.p = p;
			this.fromBottom = fromBottom;
			this.maxHeight = maxHeight;
		}

		@Override
		public void run()
		{
			// Each step sets the height (top toolbar) or the bottom margin and reposts itself
			// while computeScrollOffset reports movement. With fromBottom the margin runs from
			// maxHeight down to 0, otherwise from 0 up.
			if (s.isFinished()) {
				return;
			}
			boolean finish = s.computeScrollOffset();
			int x = s.getCurrX();
			if (GameOptions.getInstance().topToolbar) {
				p.height = x;
			}
			else {
				p.bottomMargin = fromBottom ? maxHeight - x : x;
			}
			layout.setLayoutParams(p);
			if (!finish) {
				return;
			}
			layout.post(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				// A pending ranking interstitial takes the first Back and is released.
				if (adprofit != null) {
					releaseAdView();
					return true;
				}
				// With backKeyUndo, Back undoes while on the board and something can be undone;
				// otherwise it goes through onClickBack.
				if (menuContainer == null && boardContainer == null && game != null && game.isPlaying() &&
				    GameOptions.getInstance().backKeyUndo && !game.isUndoEmpty()) {
					onClickUndo(null);
				}
				else {
					onClickBack(null);
				}
				return true;
			}
			default: {
				return super.onKeyDown(keyCode, event);
			}
		}
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		MyHelpers.prepareActivity();
		super.onNewIntent(intent);

		// An Intent marked ignore leaves the screen as it is.
		if (intent.getBooleanExtra("ignore", false)) {
			return;
		}
		// A result panel means a finished game; panel and game are released before setUpGame
		// builds a new one, called with p_noTitle false so no window feature is requested this
		// time.
		if (boardLayout != null) {
			hideOverlay();
			releaseGame();
		}
		setUpGame(false, intent, null);
	}

	private static class OpenOptionsMenuTask implements Runnable
	{
		private OpenOptionsMenuTask()
		{
		}

		@Override
		public void run()
		{
			Activity a = MyHelpers.currentActivity;
			if (a instanceof PlaySolitaireActivity) {
				// Reopens the options menu 100 ms after UNDO, so several undos can be done in a
				// row.
				a.openOptionsMenu();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean open = false;
		int id = item.getItemId();
		switch (id) {
			case 3: {
				onClickBack(null);
				break;
			}
			case 4: {
				onClickNew(null);
				break;
			}
			case 5: {
				onClickRetry(null);
				break;
			}
			case 6: {
				onClickHelp(null);
				break;
			}
			case 1: {
				game.undo();
				open = true;
				break;
			}
		}
		if (open) {
			MyHelpers.handler.postDelayed(new OpenOptionsMenuTask(), 100l);
		}
		// Every item is reported as handled.
		return true;
	}

	@Override
	public void onPause()
	{
		// Marks the activity inactive first, so isActive is false for anything the pause triggers.
		activityResumed = false;

		MyBaseActivity.lastPauseTime = System.currentTimeMillis();

		if (MyBaseActivity.adprofit != null) {
			MyBaseActivity.adprofit.onPause();
		}

		super.onPause();
		MyBaseActivity.onEnterBackground();

		// A sound a popup left pending is played now and cleared.
		if (game != null && CommonPopup.pendingSoundId != 0) {
			AppBean.playSoundEffectById(CommonPopup.pendingSoundId);
			CommonPopup.pendingSoundId = 0;
		}
		// The music stops 500 ms later unless onResume or the cancelStopBgm notification cancels
		// the task first.
		bgmStopTask = new TimerTask()
		{
			@Override
			public void run()
			{
				AppBean.stopBgm();
			}
		};
		SolitaireBaseActivity.stopBgmTimer.schedule(bgmStopTask, 500l);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
			case 901: {
				// The first answer to request 901 isn't used; either way PushPermissionChecked is
				// set once, and handleGameClear then shows the notification-off popup instead of
				// asking again.
				if (grantResults.length > 0) {
					int result = grantResults[0];
				}
				SharedPreferences p = MyHelpers.getPreferences();
				if (!p.getBoolean("PushPermissionChecked", false)) {
					p.edit().putBoolean("PushPermissionChecked", true).commit();
				}
				break;
			}
		}
	}

	@Override
	public void onRestart()
	{
		// The current activity is set before super.onRestart, so callbacks during the restart find
		// this one.
		MyHelpers.currentActivity = this;
		MyBaseActivity.setForegroundActivity(this);

		super.onRestart();
	}

	@Override
	public void onResume()
	{
		// Card textures are released before super.onResume resumes the GL view.
		TCard.releaseTexture();

		MyHelpers.prepareActivity();

		super.onResume();

		if (bgmStopTask != null) {
			bgmStopTask.cancel();
			bgmStopTask = null;
		}

		MyBaseActivity.onEnterForeground();

		activityResumed = true;
		MyHelpers.currentActivity = this;

		SolitaireBaseActivity.cancelStopBgmTask();
		// Outside restricted games the play music is restarted unless it is already playing.
		if (!GameOptions.isRestricted(GameOptions.getInstance().currentGameId)) {
			if (!AppBean.isBgmPlayingRes(R.raw.bgmg)) {
				AppBean.stopBgm();
				SolitaireBaseActivity.startBgm(R.raw.bgmg);
			}
		}

		// Layout is redone on every resume, since options may have changed.
		updateLayout(getResources().getConfiguration(), false);

		MyBaseActivity.onStartAd(this);

		// One observer per activity: the one of the previous resume is removed first.
		MyNotificationCenter.getInstance().removeObserver(this);
		MyNotificationCenter.getInstance().addObserver(this, MyHelpers.findMethod(this, "onCancelStopBgm", new Class[]{Object.class}), "cancelStopBgm");

		// Orientation option 1 locks the screen to the orientation it has now (0 landscape, 1
		// portrait); any other value releases the lock (-1, unspecified).
		if (GameOptions.getInstance().deviceOrientation == 1) {
			if (getResources().getConfiguration().orientation == 2) {
				setRequestedOrientation(0);
			}
			else {
				setRequestedOrientation(1);
			}
		}
		else {
			setRequestedOrientation(-1);
		}

		// fireSo starts a sign-in once, clearing the saved flag first.
		if (GameOptions.getInstance().fireSo) {
			GameOptions.getInstance().fireSo = false;
			MyHelpers.saveBoolean("fireSO", false);
			connectGoogle();
		}
		// Back from a ranking screen: a ready interstitial is shown, or released when it can't be;
		// one not ready is released.
		if (adprofit != null) {
			if (adprofit.hasReadyInterstitial()) {
				if (!adprofit.showInterstitial(this, true)) {
					releaseAdView();
				}
			}
			else {
				releaseAdView();
			}
		}
		// The interstitial of the next clear (runWithInterstitial) loads once its interval is over.
		checkAdDisplay();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		if (gameView != null && game != null) {
			// Only a live game (timer running, not cleared, not auto play, not ended) is saved to
			// playingInfoS, and an empty state isn't written; any other state deletes the file so
			// setUpGame won't restore it.
			if (game.isTimerRunning() && !game.gameCleared && !game.autoPlay && !game.gameEnded) {
				Bundle state = new Bundle();
				game.saveState(state);
				if (state.size() > 0) {
					MyHelpers.saveBundle("playingInfoS", state);
				}
				return;
			}
			deleteFile("playingInfoS");
		}
	}

	public void onSingleTapBack()
	{
		// The game may use the tap itself; otherwise only portrait with the mini toolbar toggles
		// the list area.
		if (game != null && game.onTapBackground()) {
			return;
		}
		if (getResources().getConfiguration().orientation == 2) {
			return;
		}
		if (!GameOptions.getInstance().miniToolbar) {
			return;
		}
		int id = R.id.listArea;
		int frame;
		LinearLayout layout = (LinearLayout)findViewById(id);
		FrameLayout.LayoutParams p = (FrameLayout.LayoutParams)layout.getLayoutParams();
		if (frameCounter == 0) {
			frameCounter = p.bottomMargin;
		}
		boolean fromBottom = (p.bottomMargin != 0);
		int height = p.height;
		// A height below 40 dp (minus 1 px) counts as collapsed. Top toolbar: collapsed goes from
		// 23 to 40 dp and expanded from 40 to 23 dp, e.g. 69 to 120 px at density 3, over 300 ms.
		// Bottom toolbar: the margin moves between 0 and the remembered frameCounter.
		if (height < 40.0f * MyHelpers.getDensity() - 1.0f) {
			frame = 1;
		}
		else {
			frame = 0;
		}
		float scaleRatio = MyHelpers.getDensity();
		Scroller s = new Scroller(layout.getContext());
		if (GameOptions.getInstance().topToolbar) {
			if (frame != 0) {
				frame = (int)(23.0f * scaleRatio);
				int end = (int)(17.0f * scaleRatio);
				s.startScroll(frame, 0, end, 0, 300);
			}
			else {
				frame = (int)(40.0f * scaleRatio);
				int end = -(int)(17.0f * scaleRatio);
				s.startScroll(frame, 0, end, 0, 300);
			}
		}
		else {
			s.startScroll(0, 0, frameCounter, 0, 300);
		}
		layout.post(new SingleTapBackCallback(s, layout, p, fromBottom, frameCounter));
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	public void onStartupError()
	{
		// Out of memory at start: after the alert the player returns to the title.
		MyHelpers.showAlert(null, getString(R.string.not_enough_memory), new Runnable()
		{
			@Override
			public void run()
			{
				returnToTitle();
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			// Gaining focus checks the daily stamp, except in restricted games.
			if (GameOptions.isRestricted(GameOptions.getInstance().currentGameId)) {
				return;
			}
			GameUser.getInstance().checkDailyStamp(false);
		}
	}

	void adjustTopArea()
	{
		if (menuContainer == null) {
			return;
		}
		View topLayout = menuContainer.findViewById(R.id.topLinearLayout);
		View headerLayout = menuContainer.findViewById(R.id.headerLayout);
		// Missing views leave the header as it is. The check runs once after the next layout pass
		// (TopAreaLayoutListener).
		if (topLayout == null || headerLayout == null) {
			return;
		}
		ViewTreeObserver vto = topLayout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new TopAreaLayoutListener(topLayout, headerLayout, vto));
	}

	void openDailyChallenge()
	{
		adsReady = false;
		String key = game.dailyChallengeDate;
		Intent intent = new Intent(this, DailyChallengeActivity.class);
		if (key != null) {
			// The selected extra opens the daily challenge at this game's date.
			intent.putExtra("selected", key);
		}
		startActivity(intent);
	}

	/**
	 * CardGame.finishGame reports the end of a clear here, from the libGDX thread; the bookkeeping
	 * touches views, so it runs on the UI thread, before the result that finishGame posts.
	 */
	public static void onGameFinished(Activity activity)
	{
		if (activity instanceof PlaySolitaireActivity) {
			final PlaySolitaireActivity me = (PlaySolitaireActivity) activity;
			me.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					me.handleGameClear();
				}
			});
		}
	}

	public void handleGameClear()
	{
		// The values CardGame.onGameClear has just set, under the names the clear popups read.
		dailyChallengeStage = achievementResult;
		adReady = dailyChallengeResult;
		// A released game skips everything below. A clear ends campaign mode, marks for setUpGame
		// that a clear happened and drops the suspend file, since a cleared game can't resume.
		if (game != null && gameView != null) {
			isCampaignMode = false;
			adsReady = true;
			deleteFile("playingInfoS");
			// After a clear either the review alert may show or, when refreshRequired is set, the
			// daily stamp is checked.
			if (!GameUser.getInstance().refreshRequired) {
				ReviewAlert.showReviewAlertIfNeeded(this);
			}
			else {
				GameUser.getInstance().checkDailyStamp(false);
			}
			if (!game.autoPlay) {
				int i = dailyChallengeStage;
				// Only clears outside auto play that reach today's thresholds get stamps: 1 adds 5
				// coins, 5 adds 10, 10 adds none here; each logs an event and updates the daily
				// level, and the stamp banner shows 300 ms later.
				if (i == 1 || i == 5 || i == 10) {
					MyHelpers.handler.postDelayed(new DailyStampShowTask(), 300l);
					if (dailyChallengeStage == 1) {
						GameUser.getInstance().addCoins(5, "daily stamp");
						GameUser.getInstance().updateCoinText(boardLayout);
						MyHelpers.logEvent("daily_stamp_get_silver");
					}
					else if (dailyChallengeStage == 5) {
						GameUser.getInstance().addCoins(10, "daily stamp");
						GameUser.getInstance().updateCoinText(boardLayout);
						MyHelpers.logEvent("daily_stamp_get_gold");
					}
					else {
						if (dailyChallengeStage == 10) {
							MyHelpers.logEvent("daily_stamp_get_diamond");
						}
					}
					GameUser.getInstance().updateDailyLevel(dailyChallengeStage);
				}
			}
			if (game.dailyChallengeDate != null) {
				MyHelpers.logEvent("CV_DailyChallenge_ClearAll");
			}
			if (!game.autoPlay) {
				GameUser.getInstance().recordFirstFlowCount("K1st2_win", "gameid", GameOptions.getInstance().currentGameId, 10l);
			}

			GameUser user = GameUser.getInstance();
			// While notifications are off, clears are counted in nm.ccpv and a prompt shows when
			// the count hits notificationClearCounts.
			if (!NotificationManagerCompat.from(MyHelpers.currentActivity).areNotificationsEnabled()) {
				// count clears while notifications are off and ask to enable them at the configured counts
				SharedPreferences p = MyHelpers.getPreferences();
				int count = p.getInt("nm.ccpv", 0) + 1;
				SharedPreferences.Editor editor = p.edit();
				editor.putInt("nm.ccpv", count);
				Iterator<Integer> it = user.notificationClearCounts.iterator();
				int index = -1;
				boolean prompt = false;
				while (it.hasNext()) {
					int value = it.next();
					index++;
					// the last entry repeats as an interval, the others are exact counts
					if (index < user.notificationClearCounts.size() - 1 ? value == count : count % value == 0) {
						prompt = true;
						break;
					}
				}
				if (prompt) {
					int last;
					// Example with counts [3, 10, 30]: prompts at 3 and 10, then at 30, 60, 90 and
					// so on, because from 30 on the stored count is set back to 30 after each
					// prompt. An empty list never prompts.
					if (user.notificationClearCounts.size() > 0) {
						last = (Integer)MiscUtils.getReverseIndex(user.notificationClearCounts, 1);
					}
					else {
						last = 0;
					}
					if (count >= last) {
						editor.putInt("nm.ccpv", last);
					}
					// On API 33 and above the first prompt asks for the permission; once the
					// permission dialog has been answered, and on older versions, the
					// notification-off popup is shown.
					if (Build.VERSION.SDK_INT >= 33) {
						if (!p.getBoolean("PushPermissionChecked", false)) {
							PopupHelpers.showConfirmPopup(R.layout.popup_push_permission, null);
						}
						else {
							PopupHelpers.showConfirmPopup(R.layout.popup_notification_off, null);
						}
					}
					else {
						PopupHelpers.showConfirmPopup(R.layout.popup_notification_off, null);
					}
				}
				editor.commit();
			}
		}
	}

	public void showMessage(String msg)
	{
		final String msg2 = msg;
		// Posted to the main handler so any thread can call it; the message frame hides after 2
		// seconds.
		MyHelpers.handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				ViewGroup v = (ViewGroup)findViewById(R.id.messageFrame);
				if (v != null) {
					((TextView)v.getChildAt(0)).setText(msg2);
					final ViewGroup v2 = v;
					v.setVisibility(View.VISIBLE);
					MyHelpers.handler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							v2.setVisibility(View.INVISIBLE);
						}
					}, 2000l);
				}
			}
		});
	}

	public void onSignInResult(boolean success, String target)
	{
		Log.i(logTag, "Google+ after SignIn " + success);
		if (achievementsHandler != null) {
			Message m = new Message();
			m.arg1 = success ? 1 : -1;
			m.obj = target;
			Handler.Callback h = achievementsHandler;
			// The field is cleared before the call, so the callback runs at most once per sign-in
			// and may set a new one.
			achievementsHandler = null;
			h.handleMessage(m);
		}
	}

	void updateDigitButtons(Button b, String digits)
	{
		// The last two children of the button's parent (for continueButton, of the grandparent)
		// are hidden first, then shown and raised by 2 in z for numbers up to 8. E.g. "3" shows
		// them, "12" leaves them hidden, "-" stops after hiding.
		ViewGroup group = (ViewGroup)b.getParent();
		if (b == boardLayout.findViewById(R.id.continueButton)) {
			group = (ViewGroup)group.getParent();
		}
		int n = group.getChildCount();
		if (n >= 2) {
			for (int i = n - 1; i >= n - 2; --i) {
				group.getChildAt(i).setVisibility(View.INVISIBLE);
			}
		}
		if (digits.equals("-")) {
			return;
		}
		int i = Integer.valueOf(digits);
		if (i <= 8) {
			if (n >= 2) {
				for (i = n - 1; i >= n - 2; --i) {
					View v = group.getChildAt(i);
					v.setVisibility(View.VISIBLE);
					v.setTranslationZ(v.getTranslationZ() + 2f);
				}
			}
		}
	}

	public boolean onScreenAction()
	{
		((PlayScreen)((SolitaireV)listener).getScreen()).handleScreenAction();
		// The libGDX listener's current screen handles the action; the event is always reported as
		// consumed.
		return true;
	}

	public void refreshUserViews()
	{
		// playFrame must exist; the rank and coin views inside it are updated when present.
		ViewGroup group = (ViewGroup)findViewById(R.id.playFrame);
		ViewGroup v = (ViewGroup)group.findViewById(R.id.headerLevelContainer);
		if (v != null) {
			GameUser.getInstance().updateRankView(v, false);
		}

		group = (ViewGroup)group.findViewById(R.id.headerCointTextContainer);
		if (group != null) {
			GameUser.getInstance().updateCoinText(group);
		}
	}

	public void applyTheme()
	{
		boolean darkModeActive = GameOptions.getInstance().darkModeActive;
		ViewGroup overlay;
		// Dark-mode styling of the open menu: without a stampButton the small button backgrounds
		// are used, otherwise the large ones; the goal button is the daily one for a daily
		// challenge game.
		if ((overlay = menuContainer) != null) {
			boolean hasStamp = (game.dailyChallengeDate != null);
			Activity a = MyHelpers.currentActivity;
			Button b = (Button)overlay.findViewById(R.id.stampButton);
			if (darkModeActive) {
				overlay.setBackgroundColor(0xb26c6c89);
				boolean small = false;
				if (b == null) {
					small = true;
				}
				if (b != null) {
					b.setBackgroundResource(R.drawable.dark_button);
					b.setTextColor(a.getResources().getColorStateList(R.color.col_dark_mode_button_text));
				}
				int[] ids = {R.id.mactButton, R.id.bonusButton, R.id.endButton};
				for (int i = 0; i < ids.length; ++i) {
					b = (Button)overlay.findViewById(ids[i]);
					if (b != null) {
						b.setBackgroundResource(small ? R.drawable.dark_small_button : R.drawable.dark_large_button);
						b.setTextColor(a.getResources().getColorStateList(R.color.col_dark_mode_button_text));
					}
				}
				if ((b = (Button)overlay.findViewById(R.id.backButton)) != null) {

					b.setBackgroundTintList(a.getResources().getColorStateList(R.color.col_backbutton_dark));
					b.setCompoundDrawableTintList(ColorStateList.valueOf(0xffefd9ff));
				}
				if ((b = (Button)overlay.findViewById(R.id.screenShotButton)) != null) {
					b.setBackgroundTintList(a.getResources().getColorStateList(R.color.col_screenshotbutton_dark));
					b.setTextColor(a.getResources().getColorStateList(R.color.col_dark_mode_button_text));
					b.setCompoundDrawableTintList(a.getResources().getColorStateList(R.color.col_dark_mode_button_text));
				}
				if ((b = (Button)overlay.findViewById(hasStamp ? R.id.goalDailyButton : R.id.goalButton)) != null) {
					b.setBackgroundTintList(a.getResources().getColorStateList(R.color.col_goalbutton_dark));
				}

				TextView t = (TextView)overlay.findViewById(R.id.rankPointTextView);
				if (t != null) {
					t.setTextColor(0xffefd9ff);
				}

				ImageView imageView = (ImageView)overlay.findViewById(R.id.medalImageView);
				if (imageView != null) {
					imageView.setImageTintList(ColorStateList.valueOf(0xffefd9ff));
				}

				overlay.findViewById(R.id.headerCoinSpaceView).setBackgroundResource(R.drawable.dark_status_pane);
			}
		}
		// The toolbars and list area are restyled in both themes; their views must exist in the
		// layout.
		ListView v = (ListView)findViewById(R.id.colorOptionsLisView);
		v.setBackgroundColor(darkModeActive ? 0xff373a53 : 0xfffff7f7);

		ViewGroup bottomContainer = (ViewGroup)findViewById(R.id.bottomBarHV);
		ViewGroup verticalContainer = (ViewGroup)findViewById(R.id.listArea);

		ViewGroup horizontalContainer = (ViewGroup)findViewById(R.id.toolbarHChild);
		ViewGroup horizontalOuterContainer = (ViewGroup)findViewById(R.id.toolbarHOuterFrame);

		ArrayList<View> buttonList = MyHelpers.findViewsByClass(bottomContainer, Button.class.getName());
		buttonList.addAll(MyHelpers.findViewsByClass(verticalContainer, Button.class.getName()));

		TextView[] bottomAreaLabels = {
				(TextView)findViewById(R.id.gotButtonLabel), (TextView)findViewById(R.id.musicButtonLabel),
				(TextView)findViewById(R.id.txButtonLabel), (TextView)findViewById(R.id.moveHelpButtonLabel)
		};
		ImageView[] bottomAreaIcons = {
				(ImageView)findViewById(R.id.undoImageView), (ImageView)findViewById(R.id.musicImageView),
				(ImageView)findViewById(R.id.txImageView), (ImageView)findViewById(R.id.moveHelpImageView)
		};
		if (darkModeActive) {
			bottomContainer.setBackgroundResource(R.drawable.dbck2);
			verticalContainer.setBackgroundResource(R.drawable.dbck1);
			horizontalContainer.setBackgroundResource(R.drawable.dbck3);
			horizontalOuterContainer.getChildAt(0).setBackgroundResource(R.drawable.dbck0);

			for (View v2 : buttonList) {
				((Button)v2).setTextColor(0xffcacb9e);
			}
			for (int i = 0; i < 4; i++) {
				bottomAreaLabels[i].setTextColor(0xffcacb9e);
			}
			for (int i = 0; i < 4; i++) {
				bottomAreaIcons[i].setImageTintList(ColorStateList.valueOf(0xffcacb9e));
			}
		}
		else {
			bottomContainer.setBackgroundResource(R.drawable.bck2);
			verticalContainer.setBackgroundResource(R.drawable.bck1);
			horizontalContainer.setBackgroundResource(R.drawable.bck3);
			horizontalOuterContainer.getChildAt(0).setBackgroundResource(R.drawable.bck0);

			for (View v2 : buttonList) {
				((Button)v2).setTextColor(0xff828344);
			}
			for (int i = 0; i < 4; i++) {
				bottomAreaLabels[i].setTextColor(0xffffffff);
			}
			for (int i = 0; i < 4; i++) {
				bottomAreaIcons[i].setImageTintList(ColorStateList.valueOf(0xffffffff));
			}
		}
		// Buttons are looked up again and dimmed to 0.7 in dark mode, full alpha otherwise; the
		// game then updates its own theme.
		buttonList = MyHelpers.findViewsByClass(bottomContainer, Button.class.getName());
		buttonList.addAll(MyHelpers.findViewsByClass(verticalContainer, Button.class.getName()));
		for (Button b : (ArrayList<Button>)(ArrayList)buttonList) {
			b.setAlpha(darkModeActive ? 0.7f : 1f);
		}
		if (game != null) {
			game.updateTheme();
		}
	}

    public void resumeOrStartGame() {

        if (game == null)
            return;

        // After settings: a running game (or miscFlag) is saved as paused, the next screen resume
        // requested, the layout redone and the board rebuilt on the libGDX thread by
        // ApplySettingCallback; otherwise only the theme changes.
        if (game.isTimerRunning() || GameOptions.getInstance().miscFlag) {
            if (!game.gameEnded)
                game.saveState(true);

            savePlayingInfo(true);

            PlayScreen.resumeRequested = true;

            updateLayout(getResources().getConfiguration(), true);
            Gdx.app.postRunnable(new ApplySettingCallback());
        } else
            applyTheme();

        // An ended game or auto play then opens the result menu.
        if (game.gameEnded || game.autoPlay)
            onClickPlay(null);
    }

    public void setBottomBar(ViewGroup bottomBar) {
        this.bottomBar = bottomBar;
    }

    public void autoRegistRanking(int points, int moves, int seconds, boolean cleared) {
        // formatted only; the result is not used
        if (points > 0 && !game.autoPlay && cleared && GameOptions.getInstance().canAutoRegistRanking()) {
            // Deal ranking needs a winning deal id: the key is the deal id, the value seconds on
            // board 379 for time-scored games or moves on board 377. A daily challenge uses board
            // 433 with the game-and-date key and hides the manual register button.
            if (cleared && game.winningDealId > 0) {
                String score = "" + game.winningDealId;
                String value;
                String boardId;
                if (GameOptions.getInstance().usesTimeScore(GameOptions.getInstance().currentGameId)) {
                    value = "" + seconds;
                    boardId = "379";
                } else {
                    value = "" + moves;
                    boardId = "377";
                }
                if (game.dailyChallengeDate != null) {
                    score = DailyChallengeActivity.buildRankingKey(GameOptions.getInstance().currentGameId, game.dailyChallengeDate);
                    FrameLayout layout = boardLayout;
                    if (layout != null) {
                        View view = layout.findViewById(R.id.regist_ranking_button);
                        if (view.getVisibility() == View.VISIBLE) {
                            view.setVisibility(View.INVISIBLE);
                        }
                    }
                    boardId = "433";
                }
                // The answer reaches RankingRegisteredTask on the main thread.
                LeaderBoardActivity.registerScoreWithKey(boardId, score, value, new AutoRankingHandler());
            }
            // This best-score submission does not depend on game.score being above 0. It is
            // skipped for daily challenges. The sub-leaderboard is used only when gameStats.type
            // is 1.
            // (game.score is the deal's ranking key, winningDealId; type 1 is a time-scored game.)
            if (game.dailyChallengeDate == null) {
                // The best score goes to the game's leaderboard, or to its sub-leaderboard for
                // time-scored games; the answer reaches RankingResultTask.
                String leaderboard = GameOptions.getLeaderboardId(GameOptions.getInstance().currentGameId);
                String target = GameOptions.getInstance().usesTimeScore(GameOptions.getInstance().currentGameId) ? GameOptions.getSubLeaderboardId(GameOptions.getInstance().currentGameId) : leaderboard;
                int best = bestScore;
                LeaderBoardActivity.registerRanking(target, String.format(Locale.US, "%d", best), null, null, null,
                        new OnClickRankingCallback());
            }
        }
    }

    protected void onAdPrepared() {
    }

    public void onClickIgnore(View view) {
    }

    private static class ApplySettingCallback implements Runnable {

        private ApplySettingCallback() {
        }

        @Override
        public void run() {
            // After settings, on the libGDX thread: auto play restarts from a reset board; a game
            // still in play is rebuilt with reason 3, which keeps the saved files.
            if (MyHelpers.currentActivity instanceof PlaySolitaireActivity) {
                PlaySolitaireActivity instance = (PlaySolitaireActivity) MyHelpers.currentActivity;
                if (instance.game.autoPlay)
                    resetBoard(instance);
                else if (!instance.game.gameEnded)
                    finishGame(instance, 3);
            }
        }
    }

    private static class ClearedGameRankPopupTask implements Runnable {
        Runnable callback;

        public ClearedGameRankPopupTask(Runnable callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            if (MyHelpers.currentActivity instanceof PlaySolitaireActivity) {
                PlaySolitaireActivity activity = (PlaySolitaireActivity) MyHelpers.currentActivity;
                // 0 coins and an empty reason: only the rank-up check runs, with callback
                // continuing the chain.
                GameUser.getInstance().addCoinsAndCheckRankUp(0, "", activity.rankItem, callback);
            }
        }
    }

    private static class ClearedStampPopupTask implements Runnable {
        Runnable callback;

        public ClearedStampPopupTask(Runnable callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            if (MyHelpers.currentActivity instanceof PlaySolitaireActivity) {
                PlaySolitaireActivity activity = (PlaySolitaireActivity) MyHelpers.currentActivity;
                Runnable nextStep = new ClearedGameRankPopupTask(callback);

                final GameOptions gameOpt = GameOptions.getInstance();
                // The medal popup shows only when this game's total clear count equals one of
                // Constant.hiscoreSteps; its index then picks the icon, image name, step text and
                // reward from arrays in the same order. E.g. a count equal to hiscoreSteps[2] uses
                // entry 2 of each.
                final PlayInformation3.PlayInfoItem playInfo = PlayInformation3.loadPlayInfo().get(gameOpt.currentGameId);
                if (playInfo != null) {
                    int iStamp = -1;
                    int target = -1;
                    for (int cnt : Constant.hiscoreSteps) {
                        iStamp++;
                        if (playInfo.countClear == cnt) {
                            target = Constant.medalIconIds[iStamp];
                            break;
                        }
                    }
                    // ゲーム全体のランク
                    if (target >= 0) {
                        String touchButtonGoogleAnalyticsKey = String.format(Constant.rankingImageNames[iStamp], gameOpt.currentGameId);
                        MyHelpers.logEventWithParam("Rank_GameWin", "param", touchButtonGoogleAnalyticsKey);
                        String gameTitle = GameOptions.getGameItem(gameOpt.currentGameId).valueFor("game_name");
                        // The popup's close continues with the rank check; without a match it
                        // continues at once.
                        CommonPopup.show(gameTitle, String.format(activity.getString(R.string.common_popup_stamp_description), Constant.hiscoreSteps[iStamp]), Constant.medalIconIds[iStamp], Constant.winStreakMilestones[iStamp], "xx win", nextStep);
                        return;
                    }
                }
                nextStep.run();
            }
        }
    }

    private static class ClearedPopupStampTask implements Runnable {
        Runnable callback;

        public ClearedPopupStampTask(Runnable callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            if (MyHelpers.currentActivity instanceof PlaySolitaireActivity) {
                PlaySolitaireActivity activity = (PlaySolitaireActivity) (MyHelpers.currentActivity);
                Runnable nextStep = new ClearedStampPopupTask(callback);

                // Reaching 10 today shows the event-finish popup with a reward of 20 before the
                // medal step.
                if (activity.dailyChallengeStage == 10) {
                    String stampName = MyHelpers.formatDate(DatabaseManager.getTodayKey());
                    CommonPopup.show(stampName, MyHelpers.currentActivity.getString(R.string.dailystamp_event_finish), R.drawable.badge_02, 20, "daily stamp", nextStep);
                } else
                    nextStep.run();
            }
        }
    }

    private static class AutoRankingHandler implements Handler.Callback {

        private AutoRankingHandler() {
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Ranking answers may come from another thread, so the work is posted to the main
            // handler.
            MyHelpers.handler.post(new RankingRegisteredTask(msg));
            return false;
        }
    }

    private static class OnClickRankingCallback implements Handler.Callback {

        private OnClickRankingCallback() {
        }

        @Override
        public boolean handleMessage(Message msg) {
            MyHelpers.handler.post(new RankingResultTask(msg));
            return false;
        }
    }

    private static class ClearAnimeRankingAutoReg implements Runnable {
        Runnable callback;

        public ClearAnimeRankingAutoReg(Runnable callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            PlaySolitaireActivity instance = (PlaySolitaireActivity) (MyHelpers.currentActivity);
            boolean hasRanking = instance.game.dailyChallengeDate != null;

            // The confirm is skipped when auto registration is allowed and either no upgrade is
            // required or this is a daily challenge, or when app.rar is set; otherwise both
            // answers continue after 500 ms.
            if ((GameOptions.getInstance().canAutoRegistRanking() && (!GameOptions.getInstance().autoRegistRankingUpgrade || hasRanking))
                    || MyHelpers.getPreferences().getBoolean("app.rar", false))
                callback.run();
            else {

                CommonPopup.showRankingConfirm(hasRanking, new Runnable() {

                    @Override
                    public void run() {
                        MyHelpers.handler.postDelayed(callback, 500);
                    }
                }, new Runnable() {

                    @Override
                    public void run() {
                        MyHelpers.handler.postDelayed(callback, 500);
                    }
                });
            }
        }
    }

    private static class ClearAnimeEndTask implements Runnable {
        String gameId;
        int gameMode;
        Runnable callback;

        public ClearAnimeEndTask(String gameId, int gameMode, Runnable callback) {
            this.gameId = gameId;
            this.gameMode = gameMode;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (MyHelpers.currentActivity instanceof PlaySolitaireActivity) {
                // The last link of the chain: slides the result panel in, passing the time text
                // and rank.
                showResult((PlaySolitaireActivity) (MyHelpers.currentActivity), gameId, gameMode, callback);
            }
        }
    }

    private static class AfterStartupAnimeTask implements Runnable {

        @Override
        public void run() {
            AppBean.playSoundEffect("se_ok_s");
            Intent intent = new Intent(MyHelpers.currentActivity, OptionsDesignActivity.class);
            intent.putExtra("fromPlay", true);
            MyHelpers.currentActivity.startActivityForResult(intent, 1);
        }
    }

    private static class CreateGameTask implements Runnable {
        int gameAction;

        public CreateGameTask(int gameAction) {
            this.gameAction = gameAction;
        }

        @Override
        public void run() {
            if (MyHelpers.currentActivity instanceof PlaySolitaireActivity) {
                // gameAction is the finishGame reason.
                finishGame((PlaySolitaireActivity) MyHelpers.currentActivity, gameAction);
            }
        }
    }

    private static class StartAutoPlayResultTask implements Runnable {
        String expectedGameId;
        int mode;
        String name;
        ProgressBar progressBar;
        HashMap<String, String> response;

        StartAutoPlayResultTask(String expectedGameId, int mode, String name, ProgressBar progressBar, HashMap<String, String> response) {
            this.expectedGameId = expectedGameId;
            this.mode = mode;
            this.name = name;
            this.progressBar = progressBar;
            this.response = response;
        }

        @Override
        public void run() {
            if (!(MyHelpers.currentActivity instanceof PlaySolitaireActivity))
                return;

            PlaySolitaireActivity instance = (PlaySolitaireActivity) MyHelpers.currentActivity;

            progressBar.setVisibility(View.INVISIBLE);
            // The response must be for the game asked about and carry play data; then the deal
            // restarts as auto play with its date and cards, else a no-data message shows.
            final String gameId = this.response.get("gameId");
            String cards = this.response.get("cards");
            final String playData = this.response.get("playData");
            if (expectedGameId.equals(gameId) && playData != null && playData.length() > 0)
                instance.startNewGame(mode, name, cards, playData);
            else {
                MyHelpers.showToast(instance.getString(R.string.msg_no_play_data));
            }
        }
    }

    private static class StartAutoPlayErrorTask implements Runnable {
        ProgressBar progressBar;

        StartAutoPlayErrorTask(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void run() {
            if (!(MyHelpers.currentActivity instanceof PlaySolitaireActivity))
                return;

            PlaySolitaireActivity instance = (PlaySolitaireActivity) MyHelpers.currentActivity;

            progressBar.setVisibility(View.INVISIBLE);
            MyHelpers.showToast(instance.getString(R.string.msg_autoplay_failed));
        }
    }

    private static class StartAutoPlayResponseListener implements AWapiOnRequestResultListener<HashMap<String, String>> {
        ProgressBar progressBar;
        String gameId;
        int mode;
        String expectedGameId;

        @Override
        public void onError(int errorCode, int responseCode) {
            final Activity instance = MyHelpers.currentActivity;
            if (!(instance instanceof PlaySolitaireActivity))
                return;
            // Both outcomes hop to the UI thread before touching the progress bar.
            instance.runOnUiThread(new StartAutoPlayErrorTask(progressBar));
        }

        public StartAutoPlayResponseListener(ProgressBar progressBar, String gameId, int mode, String expectedGameId) {
            this.progressBar = progressBar;
            this.gameId = gameId;
            this.mode = mode;
            this.expectedGameId = expectedGameId;
        }

        @Override
        public void onResponse(int resultCode, HashMap<String, String> response) {
            final Activity instance = MyHelpers.currentActivity;
            if (!(instance instanceof PlaySolitaireActivity))
                return;
            // The task takes (gameId, mode, expectedGameId) as (expectedGameId, mode, name): the
            // requested game id, the deal id and the daily challenge date.
            instance.runOnUiThread(new StartAutoPlayResultTask(gameId, mode, expectedGameId, progressBar, response));
        }
    }

    private static class PopupAutoAlignmentYesListener implements View.OnClickListener {

        PopupHelpers.MyPopup popup;
        View anchorView;

        public PopupAutoAlignmentYesListener(PopupHelpers.MyPopup popup, View anchorView) {
            this.popup = popup;
            this.anchorView = anchorView;
        }

        // 自動で動かしてよろしいですか？[はい]
        @Override
        public void onClick(View v) {
            PopupHelpers.dismissCurrent();

            GameUser.getInstance().recordFirstFlow("K1st2_Gautoyes");

            // The popup state taken when this popup opened is put back before alignment starts.
            PopupHelpers.currentPopup = popup;
            PopupHelpers.currentOverlay = anchorView;
            if (MyHelpers.currentActivity instanceof PlaySolitaireActivity)
                ((PlaySolitaireActivity) MyHelpers.currentActivity).game.startAutoAlignment(false);
        }
    }

    /** The popup's Yes/No handlers under the names showAutoAlignmentPopup uses. */
    private static class AutoAlignmentYesListener extends PopupAutoAlignmentYesListener {
        AutoAlignmentYesListener(PopupHelpers.MyPopup popup, View overlay) {
            super(popup, overlay);
        }
    }

    private static class AutoAlignmentNoListener extends PopupAutoAlignmentNoListener {
        AutoAlignmentNoListener(PopupHelpers.MyPopup popup, View overlay) {
            super(popup, overlay);
        }
    }

    private static class PopupAutoAlignmentNoListener implements View.OnClickListener {

        PopupHelpers.MyPopup popup;
        View anchorView;

        public PopupAutoAlignmentNoListener(PopupHelpers.MyPopup popup, View anchorView) {
            this.popup = popup;
            this.anchorView = anchorView;
        }

        // [いいえ]: 自動整列をオフにする
        @Override
        public void onClick(View v) {
            PopupHelpers.dismissCurrent();

            GameUser.getInstance().recordFirstFlow("K1st2_Gautono");

            // No turns automatic alignment off, saved as the string "false", and still runs this
            // one alignment.
            GameOptions.getInstance().autoAlignment = false;
            MyHelpers.saveString("options_auto_alignment_card", new Boolean(false).toString());

            PopupHelpers.currentPopup = popup;
            PopupHelpers.currentOverlay = anchorView;
            if (MyHelpers.currentActivity instanceof PlaySolitaireActivity)
                ((PlaySolitaireActivity) MyHelpers.currentActivity).game.startAutoAlignment(false);
        }
    }

    private static class StartInterstitialTask implements Runnable {
        Runnable callback;

        StartInterstitialTask(Runnable callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            Activity temp = MyHelpers.currentActivity;
            if (!(temp instanceof PlaySolitaireActivity)) {
                return;
            }
            PlaySolitaireActivity instance = (PlaySolitaireActivity) temp;

            // A loading indicator covers the wait, and a timer of the ad timeout moves on if the
            // ad never reports being shown.
            final View progress = instance.findViewById(R.id.loading_progress);
            if (progress != null) {
                progress.setVisibility(View.VISIBLE);
            }

            MyHelpers.handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Timeout: when the ad hasn't reported showing, the indicator is hidden, the
                    // result shown and the ad released.
                    if (instance.interstitialDone)
                        return;

                    instance.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (progress != null) {
                                progress.setVisibility(View.GONE);
                            }
                        }
                    });
                    StartInterstitialTask.this.callback.run();
                    instance.releaseAd();
                }
            }, Ad.getInstTimeoutSec() * 1000);

            // First callback: the ad showed. Second: it closed; the ad is released, the indicator
            // hidden and the result shown 300 ms later.
            adprofitInstance.setCallbacks(new Runnable() {
                @Override
                public void run() {
                    instance.interstitialDone = true;
                }
            }, new Runnable() {

                @Override
                public void run() {
                    instance.releaseAd();
                    instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progress != null) {
                                progress.setVisibility(View.GONE);
                            }
                        }
                    });
                    MyHelpers.handler.postDelayed(callback, 300);

                }
            });

            adprofitInstance.showInterstitial(instance, true);
        }
    }
    private static class DailyStampShowTask implements Runnable {

        @Override
        public void run() {
            if (!(MyHelpers.currentActivity instanceof PlaySolitaireActivity)) return;
            PlaySolitaireActivity me = (PlaySolitaireActivity) MyHelpers.currentActivity;
            if (me.game == null || me.gameView == null) return;
            ViewGroup e = me.findViewById(R.id.gotdaily_challenge_cleared);
            TextView titleTv = e.findViewById(R.id.item_title);
            TextView subTitleTv = e.findViewById((R.id.item_subtitle));
            ImageView imgv = e.findViewById(R.id.itemicon);
            // Stage 1, 5 and 10 fill the banner with the bronze, silver and gold stamp; other
            // values leave the texts as they were.
            int bonus = me.dailyChallengeStage;
            if (bonus == 1) {
                imgv.setImageResource(R.drawable.ic_gotdaily_stamp_bronze);
                titleTv.setText(me.getString(R.string.congrats) + me.getString(R.string.gotitem1));
                subTitleTv.setText(me.getString(R.string.tls_item1));
            } else if (bonus == 5) {
                imgv.setImageResource(R.drawable.ic_gotdaily_stamp_silver);
                titleTv.setText(me.getString(R.string.gold) + me.getString(R.string.gotitem1));
                subTitleTv.setText(me.getString(R.string.tls_item2));
            } else if (bonus == 10) {
                imgv.setImageResource(R.drawable.ic_gotdaily_stamp_gold);
                titleTv.setText(me.getString(R.string.platinum) + me.getString(R.string.gotitem1));
                subTitleTv.setText(me.getString(R.string.tls_item3));
            }
            // Divider and text views are found by tag and colored for the theme.
            ArrayList<View> dvlist = MyHelpers.findViewsByTag(e, me.getString(R.string.tag_purpose_divider));
            ArrayList<View> tlist = MyHelpers.findViewsByTag(e, me.getString(R.string.tag_purpose_textview));
            // 取得したView群の背景色/表示文字色を設定

            GameOptions opt = GameOptions.getInstance();
            if (opt.darkModeActive) {
                for (View dv : dvlist) {
                    dv.setBackgroundColor(0xe52e3645);
                }
                for (View t : tlist) {
                    ((TextView) t).setTextColor(0xffefd9ff);
                }
            } else {
                for (View dv : dvlist) {
                    dv.setBackgroundColor(0xe5fff7f7);
                }
                for (View t : tlist) {
                    ((TextView) t).setTextColor(0xff6d4797);
                }
            }
            e.setVisibility(View.VISIBLE);
            // Two moves in one set: slide down over 300 ms, then from 2000 ms slide back up over
            // 300 ms; the listener hides the banner at the end.
            AnimationSet aset = new AnimationSet(true); aset.setFillAfter(false);
            Animation anim;
            anim = new TranslateAnimation(0,0, -e.getHeight(),0);
            anim.setDuration(300);
            aset.addAnimation(anim);
            anim = new TranslateAnimation(0,0, 0,-e.getHeight());
            anim.setDuration(300);
            anim.setStartOffset(2000);
            aset.addAnimation(anim);
            aset.setAnimationListener(new StampHideListener(e));
            e.startAnimation(aset);
        }
    }

    private static class StampHideListener implements Animation.AnimationListener {
        ViewGroup stampView;
        public StampHideListener(ViewGroup v) {
            stampView = v;
        }
        @Override public void onAnimationStart(Animation a) {};
        @Override public void onAnimationRepeat(Animation a) {};
        @Override public void onAnimationEnd(Animation a) {
            stampView.setVisibility(View.GONE);
        }
    }

    private static class RankingRegisteredTask implements Runnable {
        Message msg;
        public RankingRegisteredTask(Message msg) {
            this.msg = msg;
        }
        @Override
        public void run() {
            if (!(MyHelpers.currentActivity instanceof PlaySolitaireActivity)) return;
            final PlaySolitaireActivity me = (PlaySolitaireActivity) MyHelpers.currentActivity;
            if (me.game == null) return;
            if (me.boardLayout != null) {
                View v = me.boardLayout.findViewById(R.id.ranking_progess);
                if (v.getVisibility() == View.VISIBLE) v.setVisibility(View.GONE);
            }
            // A non-empty ranking value becomes the ranking order in clearCount and buttonNumber,
            // and the rank button is updated.
            if (msg.obj instanceof HashMap) {
                HashMap<String, String> params = (HashMap) msg.obj;
                String rk = params.get("ranking");
                if (rk != null)
                if (rk.length() > 0) {
                    me.clearCount = Integer.valueOf(rk);
                    me.buttonNumber = me.clearCount;
                    me.refreshRankingUi();
                }
            }
        }
    }

    private static class OpenLeaderBoardTask implements Runnable {
        @Override
        public void run() {
            if (!(MyHelpers.currentActivity instanceof PlaySolitaireActivity)) return;
            PlaySolitaireActivity me = (PlaySolitaireActivity) MyHelpers.currentActivity;
            // Drops the pending interstitial and the cover, then opens the ranking list with no
            // board id.
            if (me.adprofit != null) {
                me.adprofit.destroy();
                me.adprofit = null;
            }
            me.findViewById(R.id.flutter_cover).setVisibility(View.GONE);
            Intent intent = new Intent(MyHelpers.currentActivity, LeaderBoardActivity.class);
            intent.putExtra("leaderBoardId", (String) null);
            me.startActivity(intent);
        }
    }

    private static class RankingResultTask implements Runnable {
        Message msg;
        public RankingResultTask(Message msg) {
            this.msg = msg;
        }
        @Override
        public void run() {
            if (!(MyHelpers.currentActivity instanceof PlaySolitaireActivity)) return;
            PlaySolitaireActivity me = (PlaySolitaireActivity) MyHelpers.currentActivity;
            // Needs a game and a panel.
            if (me.game == null || me.boardLayout == null) return;
            ProgressBar v = (ProgressBar) me.boardLayout.findViewById(R.id.ranking_progess);
            v.setVisibility(View.GONE);
            // With an order the announce row's later children are raised; without one the ranking
            // and improve buttons show and improve is disabled.
            if ((me.game != null) && (me.clearCount > 0)) {
                View t = me.boardLayout.findViewById(R.id.tv_ranking_announce);
                ViewGroup vp = (ViewGroup) t.getParent();
                int sz = vp.getChildCount();
                for (int i = 1; i < sz; ++i) {
                    View c = vp.getChildAt(i);
                    c.setTranslationZ(c.getTranslationZ() + 2);
                }
            } else {
                ArrayList<View> vl = new ArrayList<>();
                me.boardLayout.findViewById(R.id.tv_ranking_announce_date).setVisibility(View.GONE);
                View vv = null;
                vl.add(me.boardLayout.findViewById(R.id.ranking_btn));
                vl.add(me.boardLayout.findViewById(R.id.improve_btn));
                for (View b : vl) {
                    ViewGroup vp = (ViewGroup) b.getParent();
                    vp.setVisibility(View.VISIBLE);
                    int sz = vp.getChildCount();
                    for (int i = 1; i < sz; ++i) {
                        vv = vp.getChildAt(i);
                        vv.setTranslationZ(vv.getTranslationZ() + 2);
                    }
                }
                // vl.get(1) is improve_btn. It is disabled while rankingOrder is not positive.
                // (The ranking order is the "ranking" of the ranking answer, kept in clearCount.)
                if (me.clearCount <= 0) {
                    vl.get(1).setEnabled(false);
                }
            }
            if (msg.obj instanceof HashMap) {
                HashMap<String, String> params = (HashMap) msg.obj;
                String rk = params.get("ranking");
                // The ranking text goes on the ranking button and the count after the clear-count
                // label when present; a null answer shows the failure alert.
                if (rk != null && rk.length() > 0) {
                    Button btn = (Button) me.boardLayout.findViewById(R.id.ranking_btn);
                    btn.setText(rk);
                    String ct = params.get("count");
                    TextView tvCount = (TextView) me.boardLayout.findViewById(R.id.tv_num_ranking);
                    if (ct != null) {
                        tvCount.setText(me.getString(R.string.clear_count) + " / " + ct);
                    } else {
                        tvCount.setText(me.getString(R.string.clear_count));
                    }
                    me.updateDigitButtons(btn, rk);
                }
            } else if (msg.obj == null) {
                MyHelpers.showAlert(null, me.getString(R.string.msg_failed_to_getreq));
            }
            me.refreshRankingUi();
        }
    }
    private static class MenuListArrayAdapter  extends ArrayAdapter<PlayMenuItem> {
        private int itemLayoutRes;
        private LayoutInflater inflater;
        WeakReference<PlaySolitaireActivity> activityRef;
        public MenuListArrayAdapter(Context context, int itemLayoutRes, List<PlayMenuItem> itemList) {
            super(context, itemLayoutRes, itemList);
            this.itemLayoutRes = itemLayoutRes;
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Recycled rows are reused; each row is recolored for the theme every time.
            if (view == null) {
                view = inflater.inflate(itemLayoutRes, null);
            }
            PlayMenuItem item = getItem(position);
            PlaySolitaireActivity me = activityRef.get();
            boolean darkModeActive = GameOptions.getInstance().darkModeActive;
            TextView titleView = view.findViewById(R.id.item_title);
            titleView.setTextColor(darkModeActive ? 0xffefd9ff:0xff6d4797);
            titleView.setText(item.title);
            ImageView imageView = view.findViewById(R.id.itemicon);
            imageView.setImageResource(item.iconRes);
            float v = item.enabled ? 1.0f : 0.4f;
            titleView.setAlpha(v);
            imageView.setAlpha(v);
            ViewGroup lineContainer = view.findViewById(jp.co.ixvomex.solitaire.R.id.line);
            View line = lineContainer.getChildAt(0);
            line.setBackgroundColor(darkModeActive ? 0xff787c91:0xffe0e0e0);
            lineContainer.setVisibility(item.checked ? View.VISIBLE : View.GONE);
            return view;
        }
    }
    private static class GoolePlayMenuCallback implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            String  msg = String.format("select %d", which);
            if (!(MyHelpers.currentActivity instanceof PlaySolitaireActivity)) return;
            PlaySolitaireActivity me = (PlaySolitaireActivity) MyHelpers.currentActivity;
            String leaderBoardId = null;
            // 0 opens the points leaderboard, 1 the achievements; both clear googleCf and build
            // the client first.
            if (which == 0) {
                AppBean.playSoundEffect("se_ok_s");
                GameUser.getInstance().recordFirstFlow("K1st2_Tgamecenter");
                leaderBoardId = me.getString(R.string.leaderboard_pts);
                GameOptions.getInstance().setGoogleCf(false);
                me.initGoogleApiClient();
                me.showLeaderboard(leaderBoardId);
            } else if (which == 1) {
                AppBean.playSoundEffect("se_ok_s");
                GameUser.getInstance().recordFirstFlow("K1st2_Tgamecenter");
                GameOptions.getInstance().setGoogleCf(false);
                me.initGoogleApiClient();
                me.showAchievements();
            }
        }
    }

    private static class DelayedMenuActionTask implements Runnable {
        int position;
        public DelayedMenuActionTask(int position) {
            this.position = position;
        }
        @Override
        public void run() {
            if (MyHelpers.currentActivity instanceof PlaySolitaireActivity) {
                PlaySolitaireActivity me = (PlaySolitaireActivity) MyHelpers.currentActivity;
                me.handleMenuAction(position);
            }
        }
    }

    private static class OnClickMenuSelectCallback implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (MyHelpers.currentActivity instanceof PlaySolitaireActivity) {
                PlaySolitaireActivity me = (PlaySolitaireActivity) MyHelpers.currentActivity;
                // Disabled items are ignored. The panel slides out first; the action runs 210 ms
                // later, just after the 200 ms slide.
                if (!me.menuItems.get(position).enabled) return;
                me.slideOutPanel();
                MyHelpers.handler.postDelayed(new DelayedMenuActionTask(position), 210);
            }
        }
    }
    private static class TopAreaLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        View source;
        View target;
        ViewTreeObserver observer;
        public TopAreaLayoutListener(View source, View target, ViewTreeObserver observer) {
            this.source = source;
            this.target = target;
            this.observer = observer;
        }
        @Override
        public void onGlobalLayout() {
            // The header shows only when the top layout starts below the header's height; the
            // listener removes itself, so this runs once per adjustTopArea.
            float sv = source.getY();
            float th = target.getHeight();
            if (!(MyHelpers.currentActivity instanceof PlaySolitaireActivity)) return;
            PlaySolitaireActivity me = (PlaySolitaireActivity) MyHelpers.currentActivity;
            target.setVisibility((sv < th) ? View.GONE : View.VISIBLE);
            observer.removeOnGlobalLayoutListener(this);
            if (me.menuContainer == null) return;
            if (me.game == null) return;
            View dp = me.menuContainer.findViewById(R.id.menu_digitpad);
            // The digit pad is hidden when there is no ranking order or the ranking is hidden.
            // (The ranking order is the "ranking" of the ranking answer, kept in clearCount.)
            boolean digitapadActive = me.clearCount == 0;
            // デジットパット表示非表示
            if (dp == null) return;
            // No ranking order (0): the digit pad is hidden and the play button fills the height
            // with 19 sp text. Otherwise the ordinal or the plain number fills the digit button.
            dp.setVisibility(digitapadActive ? View.GONE : View.VISIBLE);
            Button playBtn = (Button) me.menuContainer.findViewById(R.id.play_order_btn);
            if (digitapadActive) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) playBtn.getLayoutParams();
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                playBtn.setLayoutParams(lp);
                ViewGroup parent = (ViewGroup) playBtn.getParent();
                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) parent.getLayoutParams();
                llp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                parent.setLayoutParams(llp);
                playBtn.setTextSize(19.0f);
            } else {
                boolean got_ranking = me.clearCount > 0;
                Button digitButton = (Button) me.menuContainer.findViewById(got_ranking ? R.id.digit_get_ranking_by_order: R.id.digit_get_ranking_btn);
                String playerOrder = got_ranking ? MyHelpers.formatRanking(me.clearCount)
                        : String.format("%d", me.clearCount);
                digitButton.setText(String.format(MyHelpers.currentActivity.getString(R.string.format_letter_nth_order), playerOrder));
                digitButton.setVisibility(View.VISIBLE);
                if (!GameOptions.getInstance().darkModeActive)
                    digitButton.setOnTouchListener(new MyHelpers.PressListner(new UpdateTextColorTask(digitButton)));
            }
            playBtn.setText(jp.co.ixvomex.solitaire.games.Games.getGameTitle(GameOptions.getInstance().currentGameId));
        }
    }

    class PlaySolitaireActivity$28 implements DialogInterface.OnClickListener {

    	PlaySolitaireActivity$28(final PlaySolitaireActivity activity) {

    	}

    	@Override
    	public void onClick(final DialogInterface dialog, final int which) {

    		// Do nothing.
    	}
    }

    class PlaySolitaireActivity$29 implements DialogInterface.OnClickListener {
    	final EditText text;

        PlaySolitaireActivity$29(final PlaySolitaireActivity activity, final EditText text) {
        	this.text = text;
        }

    	@Override
    	public void onClick(final DialogInterface dialog, final int which) {
    		try {
    			// Sets the clear count of the current game and raises the play count to at least
    			// it; e.g. 12 with 8 plays gives 12 plays. The saved total is cleared afterwards.
    			final int n = Integer.valueOf(text.getText().toString());
    			HashMap<String, PlayInformation3.PlayInfoItem> piList = PlayInformation3.loadPlayInfo();
    			PlayInformation3.PlayInfoItem pi = piList.get(GameOptions.getInstance().currentGameId);
    			if (pi == null) {
    				pi = new PlayInformation3.PlayInfoItem(GameOptions.getInstance().currentGameId);
    			}
    			piList.put(GameOptions.getInstance().currentGameId, pi);
    			pi.countClear = n;
    			pi.countPlay = Math.max(n, pi.countPlay);
    			PlayInformation3.savePlayInfo(piList);
    			PlayInformation3.clearTotalPlayInfo();
    		} catch (final NumberFormatException e) {
    			MyHelpers.showMessage("入力エラー");
    		}
    	}
    }

    class PlaySolitaireActivity$30 implements View.OnFocusChangeListener {
    	final AlertDialog dialog;

        PlaySolitaireActivity$30(final PlaySolitaireActivity activity, final AlertDialog dialog) {
        	this.dialog = dialog;
        }

    	@Override
    	public void onFocusChange(final View v, final boolean hasFocus) {
            if (hasFocus) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.
                        SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
    	}
    }

    class PlaySolitaireActivity$31 implements DialogInterface.OnClickListener {

    	PlaySolitaireActivity$31(final PlaySolitaireActivity activity) {

    	}

    	@Override
    	public void onClick(final DialogInterface dialog, final int which) {

    		// Do nothing.
    	}
    }

    class PlaySolitaireActivity$32 implements DialogInterface.OnClickListener {
    	final PlaySolitaireActivity activity;
    	final EditText text;

        PlaySolitaireActivity$32(final PlaySolitaireActivity activity, final EditText text) {
        	this.activity = activity;
        	this.text = text;
        }

    	@Override
    	public void onClick(final DialogInterface dialog, final int which) {
    		try {
    			final int n = Integer.valueOf(text.getText().toString());
    			GameUser.getInstance().addCoins(n, "debug add");
    		} catch (final NumberFormatException e) {
    			// Bad input subtracts bonusCoins; either way the total high-score screen opens.
    			GameUser.getInstance().addCoins((int) -GameUser.getInstance().bonusCoins, "debug add");
    		}
    		final Intent intent = new Intent(activity, HiScoreActivity.class);
    		intent.putExtra("total", true);
    		activity.startActivity(intent);
    	}
    }

    class PlaySolitaireActivity$33 implements View.OnFocusChangeListener {
    	final AlertDialog dialog;

        PlaySolitaireActivity$33(final PlaySolitaireActivity activity, final AlertDialog dialog) {
        	this.dialog = dialog;
        }

    	@Override
    	public void onFocusChange(final View v, final boolean hasFocus) {
            if (hasFocus) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.
                        SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
    	}
    }
}
