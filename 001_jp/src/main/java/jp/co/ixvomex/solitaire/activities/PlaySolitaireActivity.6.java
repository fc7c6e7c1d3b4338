package jp.co.ixvomex.solitaire.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import jp.co.ixvomex.solitaire.R;

import app.util.misc.MiscUtils;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.co.ixvomex.ad.adprofit.Adprofit;
import jp.co.ixvomex.ranking.LeaderBoardActivity;
import jp.co.ixvomex.solitaire.ad.MyAdprofit;
import jp.co.ixvomex.solitaire.analyze.AAnalyze;
import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.Constant;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.common.GameUser;
import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.ClearAnime;
import jp.co.ixvomex.solitaire.games.CardGame;
import jp.co.ixvomex.solitaire.popup.CommonPopup;
import jp.co.ixvomex.solitaire.util.MyHelpers;
import jp.co.ixvomex.solitaire.util.MyListItem;
import jp.co.ixvomex.solitaire.util.PopupHelpers;

/**
 * Activity hosting the libGDX card game. Game changes are posted to the libGDX thread with
 * Gdx.app.postRunnable, while views are touched on the UI thread.
 */
public class PlaySolitaireActivity extends AndroidApplication implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, MyHelpers.ActiveCheckIF, MyAdprofit.MyAdprofitView {
    private static final String logTag = PlaySolitaireActivity.class.getSimpleName();
    public static boolean adsReady;
    public static boolean isCampaignMode;
    public ViewGroup boardContainer;
    public FrameLayout boardLayout;
    public GoogleApiClient googleApiClient;
    public ViewGroup bottomBar;
    public Constant.RankItem rankItem;
    public int dailyChallengeStage;
    public boolean started;
    public long startTime = 0L;
    boolean connectionPending;
    ArrayList<PlayMenuItem> menuItems;
    private boolean adShowing;
    private Adprofit adprofit;
    private long backPressTime;
    private boolean isMenuShown = false;
    private boolean backEnabled = true;
    private String leaderBoardId;
    CardGame game;
    CardGameView gameView;
    int clearCount;
    boolean connectionInProgress;
    int frameCounter;
    public static boolean isPaused = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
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
            Activity activity = MyHelpers.currentActivity;
            boolean asDarkMode = GameOptions.getInstance().darkModeActive;
            View toTop = activity.findViewById(asDarkMode ? R.id.scroll_to_top_button_dark : R.id.scroll_to_top_button);
            View toBottom = activity.findViewById(asDarkMode ? R.id.scroll_to_bottom_button_dark : R.id.scroll_to_bottom_button);
            // If either arrow view is absent from the current layout, visibility is left
            // unchanged.
            if (null != toTop && null != toBottom) {
                // The top arrow shows once the list has scrolled. The bottom arrow hides when the
                // last item is visible, for example first=12 and visible=8 of 20 gives 20 >= 20.
                toTop.setVisibility(firstVisibleItem > 0 ? View.VISIBLE : View.INVISIBLE);
                toBottom.setVisibility((firstVisibleItem + visibleItemCount >= totalItemCount) ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    private static class OnClickMenuSelectCallback implements AdapterView.OnItemClickListener {
        private OnClickMenuSelectCallback() {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Activity current = MyHelpers.currentActivity;
            if (current instanceof PlaySolitaireActivity) {
                PlaySolitaireActivity activity = (PlaySolitaireActivity) current;
                // Disabled entries ignore taps. Otherwise the panel starts closing and the action
                // runs 210 ms later, just over the 200 ms used for the slide-in.
                if (!activity.menuItems.get(position).enabled) {
                    return;
                }

                activity.slideOutPanel();
                MyHelpers.handler.postDelayed(new MenuItemActionRunnable(position), 210);
            }
        }
    }

    public void onClickMenu(View view) {
        if (game == null) return;
        if (isTapDebounced()) return;

        game.setUserAction(true);
        // setUserAction runs even for taps this check then ignores. Once the game is finished, the
        // busy and animating checks no longer block the menu.
        if ((game.isBusy() || gameView.isAnimating() || ClearAnime.isPlaying) && !game.finished)
            return;
        if (this.boardContainer != null) return;

        GameUser.getInstance().recordFirstFlow("K1st2_Gmenu");
        AppBean.playSoundEffect("se_ok_s");

        if (MyHelpers.isDebug() && !game.finished && game.isInProgress() && game.autoSolving) {
            game.stopAutoSolve();
        }

        ViewGroup board = (ViewGroup) findViewById(R.id.play_menu_layout);
        ListView menuList = (ListView) board.findViewById(R.id.play_menu_list);
        boolean asDarkMode = GameOptions.getInstance().darkModeActive;

        // The list is built once and cached. Each entry's position is what
        // OnClickMenuSelectCallback passes to MenuItemActionRunnable, so inserting or reordering
        // entries changes which action a tap runs.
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
            // Debug-only entries are appended after the 11 standard ones, so the first of them
            // sits at index 11.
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
            // Index 11 is the first debug entry. Its title is rewritten on every opening from
            // GameOptions.debugGallery.
            menuItems.get(11).title = GameOptions.debugGallery ? "ギャラリー/Campaign本番へ" : "ギャラリー/Campaignステージングへ";
        }
        // The first entry stays disabled until at least one game has been played (playCount <= 0).
        menuItems.get(0).enabled = !(game.playCount <= 0);
        // The adapter is recreated on each opening, so changed titles and enabled flags show up.
        // It holds the activity only weakly.
        MenuListArrayAdapter adapter = new MenuListArrayAdapter(getApplicationContext(), R.layout.play_solitaire_menu_list, menuItems);
        adapter.activityRef = new WeakReference<>(this);
        menuList.setAdapter(adapter);
        View btnUpDark = findViewById(R.id.scroll_to_top_button_dark);
        View btnDownDark = findViewById(R.id.scroll_to_bottom_button_dark);
        View btnUpLight = findViewById(R.id.scroll_to_top_button);
        View btnDownLight = findViewById(R.id.scroll_to_bottom_button);
        // All four arrow buttons are hidden first, then only the pair for the current mode is
        // shown. A dark-mode switch between openings cannot leave the other pair visible.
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
        // Pins the panel to the parent's right edge. For example, parent 1080 px and panel 400 px
        // give x = 680, and the animation slides it in from +400 to 0.
        int sw = ((View) board.getParent()).getWidth();
        board.setX(sw - board.getWidth());

        TranslateAnimation anim = new TranslateAnimation(board.getWidth(), 0, 0, 0);
        anim.setDuration(200);
        board.startAnimation(anim);
        // A non-null boardContainer marks the panel as open, and the check above ignores further
        // taps while it is.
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
            // The click listener is detached before the panel closes, so a tap during a
            // flick-close cannot also start a menu action.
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

    /**
     * Only the first handled failure gets a resolution attempt, because backEnabled is cleared
     * here. Later failures end the sign-in with onSignInResult(false, "").
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.i(logTag, "Google+ onConnectionFailed " + result);

        GameOptions options = GameOptions.getInstance();
        boolean resolving = true;
        // This flag is set on every failure, including ones ignored below.
        options.setGoogleCf(true);
        // isMenuShown is true only after a resolution activity was actually started, and it blocks
        // further handling until it is cleared.
        if (isMenuShown) {
            // A resolution is already in progress.
            Log.i(logTag, "Google+ onConnectionFailed: already resolving");
            return;
        }
        if (backEnabled) {
            // Display the resolution to the user.
            backEnabled = false;
            Log.i(logTag, "Google+ onConnectionFailed: begin resolution.");
            GoogleApiClient apiClient = googleApiClient;
            String sd = getString(R.string.sign_following_issue_with_play_services);
            if (result.hasResolution()) {
                try {
                    // 9001 is the request code the result returns with.
                    result.startResolutionForResult(this, 9001);
                } catch (IntentSender.SendIntentException e) {
                    // There was an error with the resolution intent. Try
                    // again.
                    apiClient.connect();
                    // The intent could not be sent, so this reconnects directly. Because
                    // backEnabled is already false, a repeated failure goes to the final branch.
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
                // Dialogs report nothing back, so no resolution is left pending.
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
        // When options need a full restart, the panel is closed and configurationChanged is set
        // before the activity restarts.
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
        if (game.isBusy() && !game.finished)
            return;

        // A locked retry shows a message and changes no game state.
        if (game.retryLocked) {
            MyHelpers.showMessage(null, getString(R.string.message_puzzle_failed));
            return;
        }

        // retrying is set before the reset and prepareRetry. The new game is then built on the
        // libGDX thread with action 4.
        game.retrying = true;
        AppBean.playSoundEffect("se_ok_s");
        resetForNewGame();
        game.prepareRetry();

        Gdx.app.postRunnable(new CreateGameTask(4));

        AppBean application = (AppBean) getApplication();
        String gameId = GameOptions.getInstance().currentGameId;
        String.valueOf(GameOptions.getInstance().winningDeals);
        MyAdprofit myAdprofit = MyBaseActivity.myAdprofit;
        GameUser.getInstance().recordFirstFlowCount("K1st2_play", "gameid", GameOptions.getInstance().currentGameId, 10L);
    }

    public void onClickUndo(View view) {

        if (null != game && null != gameView) {
            // Undo is refused while the game is finished, a card is being dragged, undo is locked
            // or an auto move is running.
            if (game.finished || gameView.isDragging() || game.undoLocked || game.isAutoMoving())
                return;

            GameUser.getInstance().recordFirstFlow("K1st2_Gundo");
            game.setUserAction(true);
            if (game.isBusy())
                return;

            if (game.canUndo()) {
                // If an undo is still busy, no second one is queued.
                if (game.isUndoBusy())
                    return;

                // The undo runs on the libGDX thread while holding the game's monitor, the same
                // lock onClickNew holds while resetting.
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
        // Static flags on TopActivity are set before onGameExit(false) leaves this screen.
        TopActivity.pendingSelect = true;

        onGameExit(false);
    }

    public void onClickSetting(View view) {
        if (null == game || null == gameView) return;

        if ((game.isBusy() || gameView.isAnimating() || ClearAnime.isPlaying) && !game.finished)
            return;

        AppBean.playSoundEffect("se_ok_s");
        if (isTapDebounced()) return;
        GameUser.getInstance().recordFirstFlow("K1st2_Gsetting");
        // Progress is saved before leaving for settings, but only while a game is in progress.
        if (game.isInProgress()) {
            this.savePlayingInfo(true);
        }

        PreferenceManager.getDefaultSharedPreferences(MyHelpers.getContext()).getInt(("selectedSettingTab"), 0);

        Intent newIntent = null;
        // A null view opens OptionsActivity, and any view opens OptionsDesignActivity. Both return
        // with request code 1.
        if (view == null) {
            newIntent = new Intent(this, OptionsActivity.class);
        } else {
            newIntent = new Intent(this, OptionsDesignActivity.class);
        }
        newIntent.putExtra("fromPlay", true);
        startActivityForResult(newIntent, 1);
    }

    public void onClickPause(View v) {
        if (isTapDebounced()) return;

        GameUser.getInstance().recordFirstFlow("K1st2_Gpause");
        AppBean.playSoundEffect("se_ok_s");
        onLayoutChange(R.layout.play_solitaire_progress_layout, R.layout.play_solitaire_progress_layout2);
        adjustTopArea();
    }

    public void onClickPlay(View view) {
        if (isTapDebounced()) return;
        if (ClearAnime.isPlaying)
            return;

        AppBean.playSoundEffect("se_ok_s");
        GameUser.getInstance().recordFirstFlow("K1st2_GRplay");
        onLayoutChange(R.layout.solitaire_card_layout_progress_layout, R.layout.play_solitaire_progress_layout2_parent_resume);
        updateButtons();
    }

    public void onClickNew(View view) {
        game.setUserAction(true);
        if ((game.isBusy() && !game.finished))
            return;

        if (isTapDebounced()) return;

        AppBean.playSoundEffect("se_ok_s");
        if (null == game) return;

        // The reset and the posting of the new-game task happen under the game's lock.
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
        if (game.spec.type == 1) {
            String spec = GameOptions.getOptionName(GameOptions.getInstance().currentGameId);
            name = spec;
        }

        AppBean.playSoundEffect("se_ok_l");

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
        // The first argument tells the popup whether a ranking entry already exists. The follow-up
        // runs 100 ms later on the UI handler.
        CommonPopup.showRegisterRanking(game.rankingEntry != null, new Runnable() {
            @Override
            public void run() {
                MyHelpers.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        boardLayout.findViewById(2131362698).setVisibility(View.VISIBLE);
                        boardLayout.findViewById(2131362732).setEnabled(false);
                        if (game.rankingEntry != null) {
                            ((View) ((Button) boardLayout.findViewById(2131362725)).getParent().getParent())
                                    .setVisibility(View.VISIBLE);
                        }
                        int score = game.spec.getScore();
                        // The same score is passed as both of the first two arguments.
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
        // Opens the system app-details settings screen for the given package.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:jp.co.ixvomex.solitairep"));
        startActivity(intent);
    }

    public void onClickNotificationOn(View view) {

        if (null != PopupHelpers.currentPopup) {
            PopupHelpers.dismissCurrent();
        }
        // The notification permission is requested only when it is not already granted. 901 is the
        // request code for the permission result.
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
        lv.smoothScrollToPositionFromTop(lv.getCount() - 1, 0);
    }


    public void onClickStart(View view) {
        AppBean.playSoundEffect("se_ok_s");
        restoreLayout();
    }

    /**
     * Row model for the play menu. The two-argument constructor leaves enabled true and checked
     * false.
     */
    private class PlayMenuItem {
        public String title;
        public int iconRes;
        public boolean enabled = true;
        public boolean checked = false;

        PlayMenuItem(String title, int iconRes, boolean enabled, boolean checked) {
            this.title = title;
            this.iconRes = iconRes;
            this.enabled = enabled;
            this.checked = checked;
        }

        PlayMenuItem(String title, int iconRes) {
            this.title = title;
            this.iconRes = iconRes;
        }
    }

    /**
     * Looks up the current activity only when it runs. If the user has left PlaySolitaireActivity
     * by then, it does nothing.
     */
    private static class CreateGameTask implements Runnable {
        int gameAction;

        public CreateGameTask(int gameAction) {
            this.gameAction = gameAction;
        }

        @Override
        public void run() {
            Activity current = MyHelpers.currentActivity;
            if (current instanceof PlaySolitaireActivity) {
                PlaySolitaireActivity.createGame((PlaySolitaireActivity) current, gameAction);
            }
        }
    }

    /**
     * Starts a new game on the libGDX thread, looking up the activity only when it runs.
     */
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

                // The carry-over is read from the old game before createGame replaces it, then put
                // back on the new one. Swapping these steps would lose it. It is skipped when
                // keepState or keepDeal is set, and a zero value is never reapplied.
                int carryOver = (keepState || keepDeal) ? 0 : activity.game.getCarryOver();

                PlaySolitaireActivity.createGame(activity, this.actionIndex);

                if (carryOver != 0) {
                    activity.game.setCarryOver(carryOver);
                }
            }
        }
    }
}
