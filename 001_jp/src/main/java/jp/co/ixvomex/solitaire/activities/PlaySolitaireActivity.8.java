package jp.co.ixvomex.solitaire.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Scroller;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.HashMap;
import java.util.Locale;

import jp.co.ixvomex.ad.adprofit.Adprofit;
import jp.co.ixvomex.awapi.AWapiOnRequestResultListener;
import jp.co.ixvomex.ranking.LeaderBoardActivity;
import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.ad.Ad;
import jp.co.ixvomex.solitaire.ad.MyAdprofit;
import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.Constant;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.common.GameUser;
import jp.co.ixvomex.solitaire.gameparts.DailyChallengeManager;
import jp.co.ixvomex.solitaire.gameparts.DatabaseManager;
import jp.co.ixvomex.solitaire.gameparts.PlayInformation3;
import jp.co.ixvomex.solitaire.games.CardGame;
import jp.co.ixvomex.solitaire.mygdx.PlayScreen;
import jp.co.ixvomex.solitaire.popup.CommonPopup;
import jp.co.ixvomex.solitaire.util.MyHelpers;
import jp.co.ixvomex.solitaire.util.PopupHelpers;

/**
 * The nested tasks never hold the activity. They look it up through MyHelpers.currentActivity when
 * they run, and most of them do nothing when another activity is current.
 */
public class PlaySolitaireActivity extends AndroidApplication implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, MyHelpers.ActiveCheckIF, MyAdprofit.MyAdprofitView {

    private static final String logTag = PlaySolitaireActivity.class.getSimpleName();

    public static Bundle launchBundle;
    private static Adprofit adprofitInstance = null;

    public static boolean adsReady = false;
    public static boolean isCampaignMode = false;
    public static boolean isPaused = false;
    public Constant.RankItem rankItem;
    public boolean adReady;
    public ViewGroup bottomBar;
    public FrameLayout boardLayout;
    public ViewGroup backLayout;
    public int dailyChallengeStage;

    CardGame game;
    private String leaderBoardId;
    private boolean interstitialEnabled;
    private boolean interstitialDone;
    private boolean isCardMoving;
    private Adprofit adprofit;

    public boolean interstitialFirst = false;
    public boolean isAdEnabled = false;
    public ViewGroup menuContainer;

    int clearCount;
    boolean connectionInProgress;

    /**
     * Does nothing without a game. A game in progress, or one whose settings changed, is saved,
     * marked for resume, laid out again and has its settings applied on the render thread.
     * Otherwise only the theme is reapplied.
     */
    public void resumeOrStartGame() {

        if (game == null)
            return;

        if (game.isPlaying() || game.settingsChanged) {
            // A finished game is not saved again, but its play info still is.
            if (!game.isFinished)
                game.saveState(true);

            savePlayingInfo(true);

            PlayScreen.resumeRequested = true;

            updateLayout(getResources().getConfiguration(), true);
            // postRunnable runs on the libGDX thread later. By then the current activity is looked
            // up afresh.
            Gdx.app.postRunnable(new ApplySettingCallback());
        } else
            applyTheme();

        // This runs after either branch above. Finished and auto-playing games both go through
        // onClickPlay.
        if (game.isFinished || game.isAutoPlaying)
            onClickPlay(null);
    }

    @Override
    public void setBottomBar(ViewGroup bottomBar) {
        this.bottomBar = bottomBar;
    }

    /**
     * Submits only for a cleared, non-auto-played game with points above 0, and only when
     * auto-registration is allowed.
     */
    public void autoRegistRanking(int points, int moves, int seconds, boolean cleared) {
        // formatted only; the result is not used
        String.format("autoRegistRanking %d %d %d,%b", points, moves, seconds, cleared);
        if (points > 0 && !game.isAutoPlaying && cleared && GameOptions.getInstance().canAutoRegistRanking()) {
            if (cleared && game.score > 0) {
                String score = "" + game.score;
                String value;
                String boardId;
                // Time-scored games send seconds as the value and all other games send moves. Each
                // choice selects its own board id.
                if (GameOptions.getInstance().usesTimeScore(GameOptions.getInstance().currentGameId)) {
                    value = "" + seconds;
                    boardId = "379";
                } else {
                    value = "" + moves;
                    boardId = "377";
                }
                // A daily challenge replaces both the score and the board id, and hides the view
                // with that id if it is visible.
                if (game.dailyChallenge != null) {
                    score = DailyChallengeActivity.getDailyScore(GameOptions.getInstance().currentGameId, game.dailyChallenge);
                    FrameLayout layout = boardLayout;
                    if (layout != null) {
                        View view = layout.findViewById(2131362732);
                        if (view.getVisibility() == View.VISIBLE) {
                            view.setVisibility(View.INVISIBLE);
                        }
                    }
                    boardId = "433";
                }
                String.format("auto regist ranking %d", points);
                LeaderBoardActivity.submitScore(boardId, score, value, new AutoRankingHandler());
            }
            // This best-score submission does not depend on game.score being above 0. It is
            // skipped for daily challenges. The sub-leaderboard is used only when gameStats.type
            // is 1.
            if (game.dailyChallenge == null) {
                String leaderboard = GameOptions.getLeaderboardId(GameOptions.getInstance().currentGameId);
                String target = game.gameStats.type == 1 ? GameOptions.getSubLeaderboardId(GameOptions.getInstance().currentGameId) : leaderboard;
                int best = game.gameStats.getScore();
                // Locale.US keeps ASCII digits whatever the device locale is.
                LeaderBoardActivity.submitLeaderboardScore(target, String.format(Locale.US, "%d", best), null, null, null,
                        new OnClickRankingCallback());
            }
        }
    }

    protected void onAdPrepared() {
    }

    public void onClickIgnore(View view) {
    }

    /**
     * An auto-playing game is reset and an unfinished one is ended with action 3. A finished game
     * is left as is.
     */
    private static class ApplySettingCallback implements Runnable {

        private ApplySettingCallback() {
        }

        @Override
        public void run() {
            if (MyHelpers.currentActivity instanceof PlaySolitaireActivity) {
                PlaySolitaireActivity instance = (PlaySolitaireActivity) MyHelpers.currentActivity;
                if (instance.game.isAutoPlaying)
                    resetBoard(instance);
                else if (!instance.game.isFinished)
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
            // The result popups form a chain: daily, then daily stamp, then win-count stamp, then
            // game rank, then callback. Each step either shows a popup that continues on dismissal
            // or runs the next step directly. If another activity is current, the chain stops and
            // callback is never run.
            if (MyHelpers.currentActivity instanceof PlaySolitaireActivity) {
                PlaySolitaireActivity activity = (PlaySolitaireActivity) MyHelpers.currentActivity;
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
                final PlayInformation3.PlayInfoItem playInfo = (PlayInformation3.PlayInfoItem) PlayInformation3.loadPlayInfo().get(gameOpt.currentGameId);
                if (playInfo != null) {
                    int iStamp = -1;
                    int target = -1;
                    // iStamp ends as the index of the hiscoreSteps entry equal to countClear. For
                    // example, a match on the second entry gives iStamp 1. A stamp is shown only
                    // on an exact match, so each milestone shows once. hiscoreSteps, medalIconIds,
                    // rankingImageNames and winStreakMilestones are read with the same index, so
                    // they must line up.
                    for (int cnt : Constant.hiscoreSteps) {
                        iStamp++;
                        if (playInfo.countClear == cnt) {
                            target = Constant.medalIconIds[iStamp];
                            break;
                        }
                    }
                    // ゲーム全体のランク
                    if (target >= 0) {
                        // The rankingImageNames entry is a format pattern that takes the game id.
                        String touchButtonGoogleAnalyticsKey = String.format(Constant.rankingImageNames[iStamp], gameOpt.currentGameId);
                        MyHelpers.logEventWithParam("Rank_GameWin", "param", touchButtonGoogleAnalyticsKey);
                        String gameTitle = GameOptions.getGameItem(gameOpt.currentGameId).valueFor("game_name");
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

                // The daily stamp popup is shown only when the stage is exactly 10.
                if (activity.dailyChallengeStage == 10) {
                    int stampDay = DailyStampActivity.stampDay;
                    String stampName = MyHelpers.formatDate(DatabaseManager.getTodayKey());
                    CommonPopup.show(stampName, MyHelpers.currentActivity.getString(R.string.dailystamp_event_finish), R.drawable.badge_02, 20, "daily stamp", nextStep);
                } else
                    nextStep.run();
            }
        }
    }

    private static class ClearedPopupDailyTask implements Runnable {
        Runnable callback;
        int clearCount, columnCount, rowCount;
        String gameName;

        public ClearedPopupDailyTask(Runnable callback, int clearCount, int columnCount, int rowCount, String gameName) {
            this.callback = callback;
            this.clearCount = clearCount;
            this.columnCount = columnCount;
            this.rowCount = rowCount;
            this.gameName = gameName;
        }

        @Override
        public void run() {
            // The popup appears only at clear counts 10, 20 and the final stage given by
            // getDaysInMonth(columnCount, rowCount). Other counts go straight to callback.
            if (clearCount == 10 || clearCount == 20 || clearCount == MyHelpers.getDaysInMonth(columnCount, rowCount)) {
                int count = clearCount;
                String name = gameName;
                Runnable nextStep = callback;
                int milestone = DailyChallengeManager.getClearRank(28, count);
                // The rank maps to coins: 4 gives 200, 3 gives 100, 2 gives 50 and anything else
                // gives 0. The rank also indexes clearStateIcons, so it must stay within that
                // array.
                int coins = milestone == 4 ? 200 :
                        milestone == 3 ? 100 :
                                milestone == 2 ? 50 : 0;
                CommonPopup.show(name, DailyChallengeActivity.getStatusText(milestone), DailyChallengeActivity.clearStateIcons[milestone], coins, "dc", nextStep);
            } else
                callback.run();
        }
    }

    /**
     * Reposts the result to the main handler so the result runnable runs on the UI thread.
     * Returning false also lets the Handler's own handleMessage see the message.
     */
    private static class AutoRankingHandler implements Handler.Callback {

        private AutoRankingHandler() {
        }

        @Override
        public boolean handleMessage(Message msg) {
            MyHelpers.handler.post(new AutoRankingResultRunnable(msg));
            return false;
        }
    }

    private static class OnClickRankingCallback implements Handler.Callback {

        private OnClickRankingCallback() {
        }

        @Override
        public boolean handleMessage(Message msg) {
            MyHelpers.handler.post(new RankingClickResultRunnable(msg));
            return false;
        }
    }

    /**
     * The clear flow starts here: an interstitial first, then showResult.
     */
    private static class ClearAnimeStartTask implements Runnable {
        String gameId;
        int gameMode;
        Runnable callback;

        public ClearAnimeStartTask(String gameId, int gameMode, Runnable callback) {
            this.gameId = gameId;
            this.gameMode = gameMode;
            this.callback = callback;
        }

        @Override
        public void run() {

            if (MyHelpers.currentActivity instanceof PlaySolitaireActivity) {
                PlaySolitaireActivity instance = (PlaySolitaireActivity) (MyHelpers.currentActivity);
                instance.runWithInterstitial(new ClearAnimeEndTask(gameId, gameMode, callback));
            }
        }
    }

    /**
     * Continues at once when auto-registration is allowed and either the upgrade flag is off or
     * this is a daily challenge, or when the "app.rar" preference is true. Otherwise it asks, and
     * either answer continues after 500 ms. This task casts the current activity without checking
     * its type.
     */
    private static class ClearAnimeRankingAutoReg implements Runnable {
        Runnable callback;

        public ClearAnimeRankingAutoReg(Runnable callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            PlaySolitaireActivity instance = (PlaySolitaireActivity) (MyHelpers.currentActivity);
            boolean hasRanking = instance.game.dailyChallenge != null;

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
                showResult((PlaySolitaireActivity) (MyHelpers.currentActivity), gameId, gameMode, callback);
            }
        }
    }

    /**
     * Steps the Scroller once per frame and moves boardLayout by setting its topMargin to
     * baseTopMargin plus the current Y offset. For example, a base of 120 and a currY of -40 give
     * a topMargin of 80. It reposts itself while computeScrollOffset returns true, which includes
     * the final step. The next run then sees isFinished and runs callback. If boardLayout is null,
     * callback runs at once.
     */
    private static class ClearAnimation implements Runnable {
        Scroller scroller;
        Runnable callback;
        FrameLayout.LayoutParams layoutParams;
        int baseTopMargin;

        public ClearAnimation(Scroller scroller, Runnable callback, FrameLayout.LayoutParams layoutParams, int baseTopMargin) {
            this.scroller = scroller;
            this.callback = callback;
            this.layoutParams = layoutParams;
            this.baseTopMargin = baseTopMargin;
        }

        @Override
        public void run() {
            if (!(MyHelpers.currentActivity instanceof PlaySolitaireActivity))
                return;

            PlaySolitaireActivity instance = (PlaySolitaireActivity) MyHelpers.currentActivity;

            if (instance.boardLayout == null || scroller.isFinished())
                callback.run();
            else {
                boolean moving = scroller.computeScrollOffset();
                int offset = scroller.getCurrY();
                layoutParams.topMargin = baseTopMargin + offset;
                instance.boardLayout.setLayoutParams(layoutParams);

                if (moving) {
                    instance.boardLayout.post(this);
                }
            }
        }
    }

    private static class HideOnAnimationEnd implements Animation.AnimationListener {

        ViewGroup stampView;

        public HideOnAnimationEnd(ViewGroup stampView) {
            this.stampView = stampView;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // Do nothing
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // GONE rather than INVISIBLE, so the stamp no longer takes layout space.
            stampView.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // Do nothing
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

    private static class MyOnSuccessListener implements OnSuccessListener<Intent> {

        private MyOnSuccessListener() {
        }

        @Override
        public void onSuccess(Intent intent) {
            // If no activity can handle the intent, the exception is swallowed and nothing opens.
            try {
                MyHelpers.currentActivity.startActivityForResult(intent, 5001);
            } catch (ActivityNotFoundException e) {
            }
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
            final String gameId = this.response.get("gameId");
            String cards = this.response.get("cards");
            final String playData = this.response.get("playData");
            // A game starts only when the returned gameId equals expectedGameId and playData is
            // not empty. cards may be null. The progress bar is hidden in both cases.
            if (expectedGameId.equals(gameId) && playData != null && playData.length() > 0)
                instance.startNewGame(mode, name, cards, playData);
            else {
                MyHelpers.showToast(instance.getString(2131886583));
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
            MyHelpers.showToast(instance.getString(2131886279));
        }
    }

    /**
     * Both results go through runOnUiThread because they touch views. They are dropped if another
     * activity has become current.
     */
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
            // dismissCurrent runs before currentPopup and currentOverlay are set again. Reversing
            // the order would change which popup it dismisses.
            PopupHelpers.dismissCurrent();

            GameUser.getInstance().recordFirstFlow("K1st2_Gautoyes");

            PopupHelpers.currentPopup = popup;
            PopupHelpers.currentOverlay = anchorView;
            if (MyHelpers.currentActivity instanceof PlaySolitaireActivity)
                ((PlaySolitaireActivity) MyHelpers.currentActivity).game.startAutoAlignment(false);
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

            // Turns auto alignment off in memory and stores "false" under
            // "options_auto_alignment_card". Alignment is still started once for this move.
            GameOptions.getInstance().autoAlignment = false;
            MyHelpers.saveString("options_auto_alignment_card", new Boolean(false).toString());

            PopupHelpers.currentPopup = popup;
            PopupHelpers.currentOverlay = anchorView;
            if (MyHelpers.currentActivity instanceof PlaySolitaireActivity)
                ((PlaySolitaireActivity) MyHelpers.currentActivity).game.startAutoAlignment(false);
        }
    }

    /**
     * Shows the loading spinner, then races the interstitial against a timeout of
     * Ad.getInstTimeoutSec() * 1000 ms, so 5 s gives 5000 ms. The ad callbacks are registered
     * before showInterstitial is called, so no early event is dropped.
     */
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

            final View progress = instance.findViewById(R.id.loading_progress);
            if (progress != null) {
                progress.setVisibility(View.VISIBLE);
            }

            MyHelpers.handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Once the first ad callback has set interstitialDone, the timeout path does
                    // nothing. Otherwise it hides the spinner, runs callback and releases the ad.
                    // interstitialDone is not reset in this class.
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
}
