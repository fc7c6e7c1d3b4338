package jp.co.ixvomex.solitaire.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnSuccessListener;

import app.util.misc.MiscUtils;

import io.flutter.embedding.android.FlutterActivity;
import java.util.ArrayList;
import java.util.TimerTask;

import jp.co.ixvomex.ad.adprofit.Adprofit;
import jp.co.ixvomex.solitaire.ad.Ad;
import jp.co.ixvomex.solitaire.ad.MyAdprofit;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.common.GameUser;
import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.DailyChallengeManager;
import jp.co.ixvomex.solitaire.gameparts.DatabaseManager;
import jp.co.ixvomex.solitaire.gameparts.WinningDealsManager;
import jp.co.ixvomex.solitaire.games.CardGame;
import jp.co.ixvomex.solitaire.popup.CommonPopup;
import jp.co.ixvomex.solitaire.util.MyHelpers;
import jp.co.ixvomex.solitaire.util.PopupHelpers;

public class PlaySolitaireActivity extends AndroidApplication implements
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener,
    MyHelpers.ActiveCheckIF, MyAdprofit.MyAdprofitView {

    private static final String logTag = PlaySolitaireActivity.class.getSimpleName();
    private static Adprofit adprofitInstance = null;

    public GoogleApiClient googleApiClient;
    CardGame game;
    CardGameView gameView;
    private String leaderBoardId;
    boolean connectionInProgress;
    boolean connectionPending;
    public long startTime = 0L;
    public boolean interstitialFirst = false;
    protected Handler.Callback achievementsHandler;
    private Adprofit adprofit;
    public boolean isAdEnabled = false;
    public ViewGroup bottomBar;
    public ViewGroup backLayout;
    public boolean adReady;
    private boolean interstitialEnabled;
    public boolean adEnabled;
    private boolean adShowing;
    private boolean isMenuShown = false;
    private boolean backEnabled = true;
    private boolean isCardMoving;
    public int elapsedSeconds;
    public ViewGroup boardContainer;
    int buttonNumber;
    int displayMode;

    private void releaseAdView() {
        if (adprofit != null) {
            adprofit.destroy();
            adprofit = null;
        }
        // The container is hidden even when no ad view exists.
        findViewById(2131362692).setVisibility(View.GONE);
    }

    public FrameLayout boardLayout;

    ArrayList<PlayMenuItem> menuItems;

    protected TimerTask bgmStopTask;
    int layoutMode;
    public ViewGroup menuContainer;

    /*
     * Displays popups during post clear processing and runs the callback task.
     */
    public void showClearPopups(final String gameId, final int rule, final Runnable onPopupClosed) {
        Runnable popup2 = new ClearAnimeRankingAutoReg(
            new ClearAnimeStartTask(gameId, rule, onPopupClosed));
        // With no game, no task runs and onPopupClosed is never called.
        if (game != null) {
            // auto play skips the clear popups
            if (game.isAutoPlay) {
                popup2.run();
            } else {
                Runnable popup1 = new ClearedPopupStampTask(popup2);
                if (game.dailyDate == null) {
                    popup1.run();
                } else {
                    // When adReady is false, a daily game skips the preview and trophy popups and
                    // starts the chain at the stamp popup.
                    if (!adReady) popup1.run();
                    else {
                        String title = GameOptions.getGameItem(GameOptions.getInstance().currentGameId).getString("game_name");
                        // This needs dailyDate to be at least 6 characters long, or substring
                        // throws. Characters 0–3 are parsed as the year and characters 4–5 as the
                        // month.
                        String dateCode = game.dailyDate.substring(0, 6);
                        int year = MiscUtils.parseSubstring(dateCode, 0, 4);
                        int month = MiscUtils.parseSubstring(dateCode, 4, 6);
                        String gameId2 = GameOptions.getInstance().currentGameId;
                        int sum = 0;
                        // The total is the sum of the counts of every cleared item stored for this
                        // game and month code.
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
                        // The year and month are passed into fields named columnCount and
                        // rowCount.
                        DailyChallengeActivity.showPreviewPopup(title, game.dailyDate, new ClearedPopupDailyTask(popup1, sum, year, month, title));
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
            // If the current activity is not a PlaySolitaireActivity, the chain stops here and the
            // callback never runs.
            Activity tempActivity = MyHelpers.currentActivity;
            if (tempActivity instanceof PlaySolitaireActivity) {
                ((PlaySolitaireActivity) tempActivity).runWithInterstitial(
                    new ClearAnimeEndTask(gameId, rule, callback));
            }
        }
    }

    public void slideOutPanel() {
        if (boardContainer == null) return;
        findViewById(2131362664).setVisibility(View.INVISIBLE);
        // The translation runs from x = 0 to the container's width, so the panel slides out to the
        // right over 200 ms.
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
                // Once the animation ends, the panel is parked at its parent's width so it stays
                // off screen. The field is cleared so that later calls return early at the null
                // check above.
                if (boardContainer != null) {
                    boardContainer.setX(((View) boardContainer.getParent()).getWidth());
                    boardContainer = null;
                }
                // The game must be non-null when the animation ends, because it is unpaused here.
                game.setPaused(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    public ViewGroup getBottomBar() {
        return bottomBar;
    }

    protected void initGoogleApiClient() {
        // While googleCf is set, no client is built and googleApiClient stays null. In that state
        // showAchievements and showLeaderboard return at once, and connectGoogle builds the client
        // on demand.
        if (GameOptions.getInstance().googleCf) return;

        Log.i(logTag, "Google+ onCreate GoogleApiClient.Builder");
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestScopes(Drive.SCOPE_APPFOLDER)
            .build();

        this.googleApiClient = new GoogleApiClient.Builder(this)
            .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
            .addApi(Games.API).addScope(Games.SCOPE_GAMES)
            .build();
    }

    /**
     * Stops and saves the current game, then returns to the title.
     */
    protected void onGameExit(boolean fromOnStop) {
        // When there is no game, the activity returns to the title only if the call came from
        // onStop.
        if (game != null) {
            game.stop(false);
            savePlayingInfo(false);
        } else if (!fromOnStop) return;
        returnToTitle();
    }

    /**
     * Prepares an interstitial ad once enough play time has passed.
     */
    public void checkAdDisplay() {
        // && binds tighter than ||, so this reads: no game, or a game that is neither finished nor
        // auto-playing. Both interval settings must be positive and startTime must be set.
        if ((game == null || !game.isFinished && !game.isAutoPlay) &&
            GameUser.getInstance().firstInterstitialSec > 0 &&
            GameUser.getInstance().interstitialSec > 0 &&
            startTime > 0) {
            // The first interval applies while interstitialFirst is set, and the regular interval
            // applies after that. For example, 60 seconds becomes 60000 ms, and the ad is enabled
            // once more than 60000 ms have passed since startTime. Multiplying by 1000L keeps the
            // product in a long.
            long mills = (interstitialFirst ? GameUser.getInstance().firstInterstitialSec : GameUser.getInstance().interstitialSec) * 1000L;
            interstitialEnabled = System.currentTimeMillis() - startTime > mills;
        } else {
            interstitialEnabled = false;
        }
        if (interstitialEnabled) {
            // An interstitial that is already loaded is kept. Anything else is destroyed and
            // replaced. The instance is static, so it is shared across activity instances.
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
        if (game == null) return;
        inflateLayout(getResources().getConfiguration().orientation, createMenuId, createAdsId);
        game.relayout();
        // With sortOrder 1, the bottom bar and its related views are hidden while the menu is
        // open. closeMenu shows them again.
        if (GameOptions.getInstance().sortOrder == 1 && bottomBar != null) {
            if (backLayout != null) backLayout.setVisibility(View.INVISIBLE);
            bottomBar.setVisibility(View.INVISIBLE);
            findViewById(2131361863).setVisibility(View.INVISIBLE);
        }
        // The banner is moved into the menu's ads container. closeMenuView releases it before
        // discarding the menu.
        View banner = Ad.takeBannerView(this);
        ((ViewGroup) menuContainer.findViewById(2131361886)).addView(banner);
        getResources().getConfiguration();
        onGameReady();
        applyTheme();
    }

    public boolean showAutoAlignmentPopup() {
        if (PopupHelpers.currentPopup != null) {
            return false;
        }
        GameUser.getInstance().recordFirstFlow("K1st2_Gautoall");
        FrameLayout layout = (FrameLayout) findViewById(android.R.id.content);
        // The check above guarantees previousPopup is null here. The Yes and No handlers put these
        // values back as current.
        PopupHelpers.MyPopup previousPopup = PopupHelpers.currentPopup;
        View previousOverlay = PopupHelpers.currentOverlay;
        PopupHelpers.MyPopup popup = PopupHelpers.showPopupWithButton(layout, 2131558663, 2131361948, 2131230907);
        PopupHelpers.currentPopup = popup;
        View contentView = popup.window.getContentView();
        PopupAutoAlignmentMoved$No no = new PopupAutoAlignmentMoved$No(previousPopup, previousOverlay);
        MyHelpers.setButtonListener(contentView, 2131361948, no);
        // Cancelling the popup runs the same handler as the No button.
        popup.cancelListener = no;
        MyHelpers.setButtonListener(PopupHelpers.currentPopup.window.getContentView(), 2131361951,
            new PopupAutoAlignmentMoved$yes(previousPopup, previousOverlay));
        game.relayout();
        return true;
    }

    protected void updateNumberButton() {
        // The button text is updated only for positive numbers. The button used depends on whether
        // this is a daily game.
        if (buttonNumber > 0) {
            if (boardLayout != null) {
                Button button = (Button) boardLayout.findViewById(game.dailyDate != null ? 2131362725 : 2131362729);
                button.setText(MiscUtils.newBuilder("").append(buttonNumber).toString());
                updateDigitButtons(button, "" + buttonNumber);
            }
        }
    }

    protected void releaseInterstitial() {
        if (adprofitInstance != null) {
            adprofitInstance.destroy();
            adprofitInstance = null;
        }
    }

    protected void closeMenuView() {
        if (menuContainer != null) {
            Ad.trimAds();
            MyHelpers.releaseView(menuContainer);
            ViewGroup group = (ViewGroup) findViewById(2131362679);
            group.setVisibility(View.INVISIBLE);
            group.removeView(menuContainer);
            menuContainer = null;
        }
    }

    protected void closeMenu() {
        closeMenuView();
        game.setPaused(false);
        // The bars are restored only when boardLayout is null.
        if (GameOptions.getInstance().sortOrder == 1 && bottomBar != null && boardLayout == null) {
            if (backLayout != null) backLayout.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE. The extra view comes back only
            // in landscape.
            if (getResources().getConfiguration().orientation == 2) {
                findViewById(2131361863).setVisibility(View.VISIBLE);
            }
        }
    }

    protected void inflateLayout(int orientation, int layoutId, int landscapeLayoutId) {
        LayoutInflater inflater = (LayoutInflater) getSystemService("layout_inflater");
        ViewGroup group = (ViewGroup) findViewById(2131362679);
        // Landscape uses the second layout id. layoutMode records whichever id was inflated.
        if (orientation == 2) {
            layoutId = landscapeLayoutId;
        }
        layoutMode = layoutId;
        // The menu is inflated without attaching so it gets the group's layout params. It is added
        // only after the old views are removed.
        menuContainer = (ViewGroup) inflater.inflate(layoutId, group, false);
        group.removeAllViews();
        group.setVisibility(View.VISIBLE);
        group.addView(menuContainer);
    }

    // Moves the banner view over to the newly inflated layout.
    protected void reinflateLayout(int orientation, int layoutId, int landscapeLayoutId) {
        // The banner must be detached from the old container before inflateLayout drops it. A view
        // that still has a parent cannot be added to another one.
        ViewGroup adsContainer = (ViewGroup) menuContainer.findViewById(2131361886);
        View banner;
        if (adsContainer != null && adsContainer.getChildCount() > 0) {
            banner = adsContainer.getChildAt(0);
            adsContainer.removeViewAt(0);
        } else {
            banner = null;
        }
        inflateLayout(orientation, layoutId, landscapeLayoutId);
        if (banner != null) {
            ((ViewGroup) menuContainer.findViewById(2131361886)).addView(banner);
        }
    }

    public void resumeGame() {
        if (game != null) {
            game.setPaused(false);
        }
    }

    protected void saveSignInState(boolean signedIn) {
        SharedPreferences.Editor editor = MyHelpers.getPreferences().edit();
        editor.putBoolean("GooglePlus.SignIn", signedIn);
        // commit writes the preferences synchronously before returning.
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
        // This runs only for games flagged as Flutter games.
        if (!GameOptions.isRestricted(GameOptions.getInstance().currentGameId)) return;
        String gameId = GameOptions.getInstance().currentGameId;
        String dealId = String.valueOf(game.dealId);
        String selectDeta = game.dailyDate;
        String restoreStr = restore ? "true" : "false";
        Intent intent = new Intent(MyHelpers.currentActivity, FlutterSudokuActivity.class);
        intent.putExtra("gameId", gameId.toString());
        intent.putExtra("dealId", dealId);
        intent.putExtra("selectDeta", selectDeta);
        intent.putExtra("restoreGame", restoreStr);

        int viewId = FlutterActivity.FLUTTER_VIEW_ID;
        new FlutterActivity.CachedEngineIntentBuilder(FlutterActivity.class, "my_engine_id").build(MyHelpers.getContext()).putExtras(intent);
        View container = findViewById(2131362692);
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }
        // The activity starts 500 ms later with request code 4, after the container made visible
        // above has been shown. That container is hidden again after 5000 ms.
        MyHelpers.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivityForResult(intent, 4);
                game.setActive(Boolean.FALSE);
            }
        }, 500L);
        MyHelpers.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(2131362692).setVisibility(View.GONE);
            }
        }, 5000L);
        // With a delay of 0, this runs after the current message. The game id is checked again
        // because it may change before then.
        MyHelpers.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (GameOptions.isRestricted(GameOptions.getInstance().currentGameId)) {
                    if (backLayout != null) backLayout.setVisibility(View.INVISIBLE);
                    bottomBar.setVisibility(View.INVISIBLE);
                    findViewById(2131361863).setVisibility(View.INVISIBLE);
                }
            }
        }, 0L);
    }

    public void showAchievements() {
        if (googleApiClient == null) return;
        try {
            if (GoogleSignIn.getLastSignedInAccount(this) != null) {
                connectionPending = false;
                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                    .getAchievementsIntent()
                    .addOnSuccessListener(new MyOnSuccessListener());
            } else {
                // When no account is signed in, the request is marked pending and sign-in starts.
                // connectionPending records that achievements were asked for.
                connectionPending = true;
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

    public void showLeaderboard(String leaderboardId) {
        if (googleApiClient == null) return;
        try {
            Log.i("showGoogleRanking", "go");
            if (GoogleSignIn.getLastSignedInAccount(this) != null) {
                connectionInProgress = false;
                leaderBoardId = leaderboardId;

                // A null or empty id opens the list of all leaderboards instead of a single one.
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
                // The id is kept so the leaderboard can be opened after sign-in completes.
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
        return adEnabled && !isDestroyed() && !isFinishing();
    }

    public void connectGoogle() {
        Log.i(logTag, "Google+ start connect...");
        if (GameOptions.getInstance().googleCf && googleApiClient == null) {
            GameOptions.getInstance().setGoogleCf(false);
            initGoogleApiClient();
        }
        if (googleApiClient != null) {
            // The stored sign-in state is cleared before the sign-in screen opens with request
            // code 9001.
            saveSignInState(false);
            backEnabled = true;
            startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), 9001);
        }
    }

    /**
     * Handles the Yes button of the auto-alignment popup.
     */
    private static class PopupAutoAlignmentMoved$yes implements View.OnClickListener {
        PopupHelpers.MyPopup popup;
        View overlay;

        public PopupAutoAlignmentMoved$yes(PopupHelpers.MyPopup popup, View overlay) {
            this.popup = popup;
            this.overlay = overlay;
        }

        @Override
        public void onClick(View v) {
            PopupHelpers.dismissCurrent();
            GameUser.getInstance().recordFirstFlow("K1st2_Gautoyes");
            PopupHelpers.currentPopup = popup;
            PopupHelpers.currentOverlay = overlay;
            Activity tempActivity = MyHelpers.currentActivity;
            if (tempActivity instanceof PlaySolitaireActivity) {
                ((PlaySolitaireActivity) tempActivity).game.setPaused(false);
            }
        }
    }

    /**
     * Every call stores the callback and starts a new sign-in.
     */
    public void setCallback(Handler.Callback callback) {
        achievementsHandler = callback;
        connectGoogle();
    }

    /**
     * Looks up the winning deal for the current deal to start auto play.
     */
    void startAutoPlay() {
        // The deal id and daily date are captured before the asynchronous fetch. The listener
        // receives the progress bar so it can hide it.
        final int dealId = game.dealId;
        ProgressBar progressBar = (ProgressBar) findViewById(2131362698);
        progressBar.setVisibility(View.VISIBLE);
        final String gameId = GameOptions.getInstance().currentGameId;
        WinningDealsManager.fetchWinningDealById(gameId, dealId, new StartAutoPlayResponseListener(progressBar, gameId, dealId, game.dailyDate));
    }

    /**
     * Starts a new game.
     */
    void startNewGame(int dealId, String dailyChallengeDate, String playCards, String autoPlayPool) {
        resetForNewGame();
        if (game != null) {
            game.cancelAnimations();
            game.clearCards();
            gameView.reset();
        }

        // These static fields are read by CreateGameTask on the libGDX render thread, so they must
        // be set before the task is posted.
        CardGame.lastAutoPlay = true;
        CardGame.lastDealId = dealId;
        CardGame.lastPlayCards = playCards;
        CardGame.lastDailyDate = dailyChallengeDate;
        CardGame.lastDealNote = autoPlayPool;
        Gdx.app.postRunnable(new CreateGameTask(3));
    }

    void updateButtons() {
        if (menuContainer == null) return;
        // && binds tighter than ||, so the hint is disabled for a finished game, or when hints are
        // limited and none are left. An alpha of 0.3 dims disabled buttons.
        if (game.isFinished || game.isHintLimited() && !game.hasHintLeft()) {
            Button hint = (Button) menuContainer.findViewById(2131362746);
            hint.setEnabled(false);
            hint.setAlpha(0.3f);
        }
        // Flutter games always have both the deal and hint buttons disabled.
        if (GameOptions.isRestricted(GameOptions.getInstance().currentGameId)) {
            Button deal = (Button) menuContainer.findViewById(2131362600);
            deal.setEnabled(false);
            deal.setAlpha(0.3f);
            Button hintButton = (Button) menuContainer.findViewById(2131362746);
            hintButton.setEnabled(false);
            hintButton.setAlpha(0.3f);
        }
        View flag = menuContainer.findViewById(2131362065);
        if (flag != null) {
            flag.setVisibility(DailyChallengeActivity.hasPlayedToday() ? View.INVISIBLE : View.VISIBLE);
        }
        adjustTopArea();
    }

    /**
     * Restarts the current game from the beginning.
     */
    public void restartGame(boolean autoPlay) {
        if (!autoPlay) {
            resetForNewGame();
        }
        if (game != null) {
            game.cancelAnimations();
            game.clearCards();
            gameView.reset();
        }
        CardGame.lastAutoPlay = true;
        CardGame.lastUndoable = true;
        // When auto play restarts, the old cards are cleared, but no reset happens and no new game
        // task is posted.
        if (!autoPlay) {
            Gdx.app.postRunnable(new CreateGameTask(3));
        }
    }

    // Shows the daily challenge trophy popup when a trophy count is reached.
    private static class ClearedPopupDailyTask implements Runnable {
        Runnable callback;
        int clearCount;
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
                // The rank indexes clearStateIcons, so getClearRank must return a value inside
                // that array. Ranks 4, 3 and 2 give a delta of 200, 100 and 50; any other rank
                // gives 0.
                rank = DailyChallengeManager.getClearRank(28, clearCount);
                int delta = 0;
                if (rank == 4) delta = 200;
                else if (rank == 3) delta = 100;
                else if (rank == 2) delta = 50;
                CommonPopup.showCommonPopup(gameName, DailyChallengeActivity.getStatusText(rank),
                    DailyChallengeActivity.clearStateIcons[rank], delta,
                    "dc", callback);
            } else {
                callback.run();
            }
        }
    }

    private static class ClearAnimeRankingAutoReg implements Runnable {
        Runnable callback;

        public ClearAnimeRankingAutoReg(Runnable callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            PlaySolitaireActivity act = (PlaySolitaireActivity) MyHelpers.currentActivity;
            boolean isChasing = act.game.dailyDate != null;
            // The ranking popup is skipped when the user is already registered and either no
            // upgrade registration is pending or this is a daily game. It is also skipped when the
            // "app.rar" preference is true.
            if (GameOptions.getInstance().canAutoRegistRanking() && (!GameOptions.getInstance().autoRegistRankingUpgrade || isChasing)
                || MyHelpers.getPreferences().getBoolean("app.rar", false)
            ) {
                callback.run();
                return;
            }
            // Both outcomes of the ranking popup continue the chain after 500 ms.
            CommonPopup.showRankingPopup(isChasing, new Runnable() {
                    @Override
                    public void run() {
                        MyHelpers.handler.postDelayed(callback, 500L);
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        MyHelpers.handler.postDelayed(callback, 500L);
                    }
                });
        }
    }

    private static class ClearedPopupStampTask implements Runnable {
        Runnable callback;

        public ClearedPopupStampTask(Runnable callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            Activity tempActivity = MyHelpers.currentActivity;
            if (!(tempActivity instanceof PlaySolitaireActivity)) return;
            PlaySolitaireActivity act = (PlaySolitaireActivity) tempActivity;
            Runnable popup1 = new ClearedStampPopupTask(callback);
            // The stamp popup is shown only when dailyChallengeStage is 10. Otherwise the chain
            // goes straight on through ClearedStampPopupTask.
            if (act.dailyChallengeStage == 10) {
                int stampCount = DailyStampActivity.stampCount;
                CommonPopup.showCommonPopup(MyHelpers.formatDate(DatabaseManager.getTodayKey()),
                    MyHelpers.currentActivity.getString(2131886255),
                    2131231027, 20, "daily stamp", popup1);
            } else {
                popup1.run();
            }
        }
    }

    private static class MyOnSuccessListener implements OnSuccessListener<Intent> {
        private MyOnSuccessListener() {
        }

        @Override
        public void onSuccess(Intent intent) {
            try {
                // The intent opens with request code 5001. If no activity can handle it, nothing
                // happens.
                MyHelpers.currentActivity.startActivityForResult(intent, 5001);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

}
