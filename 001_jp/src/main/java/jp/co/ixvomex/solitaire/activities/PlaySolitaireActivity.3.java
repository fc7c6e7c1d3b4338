package jp.co.ixvomex.solitaire.activities;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Locale;
import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.ad.Ad;
import jp.co.ixvomex.solitaire.ad.MyAdprofit;
import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.Score;
import jp.co.ixvomex.solitaire.games.CardGame;
import jp.co.ixvomex.solitaire.util.MyHelpers;
import jp.co.ixvomex.solitaire.util.PopupHelpers;

/**
 * This activity hosts the game board, the result panel and the menus. It also handles the Google
 * API client callbacks.
 */
public class PlaySolitaireActivity extends AndroidApplication implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, MyHelpers.ActiveCheckIF, MyAdprofit.MyAdprofitView
{
    public static boolean isCampaignMode;
    public static boolean adsReady;
    /**
     * This flag is static, so it is shared by every instance of the activity.
     */
    public static boolean isPaused = false;
    int layoutMode;
    public GoogleApiClient googleApiClient;
    CardGameView gameView;
    CardGame game;
    public ViewGroup bottomBar;
    public ViewGroup backLayout;
    private boolean interstitialEnabled;
    private boolean adShowing;
    public int elapsedSeconds;
    public FrameLayout boardLayout;
    public boolean adEnabled2;
    private boolean isCardMoving;
    int clearCount;
    public int dailyChallengeStage;
    public boolean adReady;
    protected View loadingView;
    public ViewGroup menuContainer;
    public long startTime = 0;

    static void showResult(final PlaySolitaireActivity activity, final String timeString, int clearCount,
                           final Runnable callBack)
    {
        if (activity.game == null || activity.gameView == null)
        {
            return;
        }

        // The guard keeps a second call from building the result screen twice. Nothing in this
        // method clears the flag again.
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
        ViewGroup resultLayout = activity.setUpLayout(activity.getResources().getConfiguration().orientation);

        // When ranking cannot be registered automatically, only the restart layout is offered and
        // the button rows are hidden.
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
            // A new high score replaces the restart and next buttons with the high-score panel and
            // its renew mark.
            if (activity.game.newHighScore != null)
            {
                activity.boardLayout.findViewById(R.id.restart_layout).setVisibility(View.INVISIBLE);
                ((View) activity.boardLayout.findViewById(R.id.restart_button).getParent()).setVisibility(View.INVISIBLE);
                ((View) activity.boardLayout.findViewById(R.id.next_button).getParent()).setVisibility(View.INVISIBLE);
                ((View) activity.boardLayout.findViewById(R.id.highscore_button).getParent().getParent()).setVisibility(View.VISIBLE);
                ((TextView) activity.boardLayout.findViewById(R.id.highscore)).setText(MyHelpers.formatHighScore(activity.game.newHighScore));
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
        // This resets the field. The clearCount parameter still drives everything shown below.
        activity.clearCount = 0;
        activity.adEnabled2 = false;

        ((TextView) activity.boardLayout.findViewById(R.id.turns)).setText(activity.game.getMovesText(false));
        // Any time string longer than 6 characters is capped. For example, "1000:00" is shown as
        // "999:59".
        String title = timeString.length() > 6 ? "999:59" : timeString;
        ((TextView) activity.boardLayout.findViewById(R.id.time)).setText(title);

        Button clearText = (Button) activity.boardLayout.findViewById(R.id.clear_count);

        ((View) clearText.getParent()).setVisibility(clearCount > 0 ? View.VISIBLE : View.INVISIBLE);

        clearText.setText("" + clearCount);

        // Only non-Japanese default locales get a message. clearCount > 0 keeps the index from
        // reaching -1. Counts 1 to 4 select message1 to message4, and anything higher reuses
        // message4.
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

        updateStars(activity.boardLayout, activity.dailyChallengeStage, true);

        final ViewGroup adContainer = (ViewGroup) activity.boardLayout.findViewById(R.id.ad_layout);

        if (adContainer != null)
        {
            View adView = Ad.takeBannerView(activity);

            if (adView != null)
                try
                {
                    adContainer.addView(adView);
                }
                catch (IllegalArgumentException ignored)
                {
                }

            // This is set whenever the ad container exists, whether or not a banner was actually
            // added.
            activity.adEnabled2 = true;
        }

        layoutParams = (FrameLayout.LayoutParams) activity.boardLayout.getLayoutParams();

        // The slide distance is 1.2 times the panel's larger side. For an 800x1200 panel it is
        // 1440 px. If the panel has not been measured yet, both sides are 0 and the panel does not
        // move.
        int animationDistance = (int) (1.2f * Math.max(resultLayout.getWidth(), resultLayout.getHeight()));

        // Start above the screen and slide down into place
        layoutParams.topMargin = -animationDistance;

        // Gravity 0 anchors the board to the top-left, so the negative topMargin places it above
        // the screen instead of offsetting it from a centred position.
        layoutParams.gravity = 0;

        activity.boardLayout.setLayoutParams(layoutParams);

        int animationSpeed = 500;

        final Scroller scroller = new Scroller(activity.boardLayout.getContext());

        // The scroll covers dy = animationDistance in 500 ms, so topMargin goes from
        // -animationDistance to 0.
        scroller.startScroll(0, 0, 0, animationDistance, animationSpeed);

        activity.boardLayout.post(new ClearAnimation(scroller, callBack, layoutParams, -animationDistance));

        // 500 ms times 0.001 is 0.5 s, so the game waits for exactly the length of the slide.
        activity.game.setWaitTime(animationSpeed * 0.001f);
    }

    public static void setStopPlay(boolean onOff)
    {
        // commit writes the preference synchronously before returning.
        MyHelpers.getPreferences().edit().putBoolean("stopPlay", onOff).commit();
    }

    public static void updateStars(ViewGroup boardLayout, int stageIndex, boolean showResult)
    {
        float baseLineWidth = 280;

        float multiplier = MyHelpers.getDensity();

        View mask = boardLayout.findViewById(R.id.mask0);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mask.getLayoutParams();

        // The fill is counted in tenths of the 280-unit line and is capped at 10. For example,
        // stage 4 at scale 2 gives 4 * 28 * 2 = 224 px.
        int percent = Math.min(stageIndex, 10);

        layoutParams.width = (int) (percent * baseLineWidth * 0.1f * multiplier);

        if (showResult)
        {
            boardLayout.findViewById(R.id.mask1).setAlpha(0.4f);
        }

        View light = boardLayout.findViewById(R.id.light);
        FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) light.getLayoutParams();

        light.setVisibility(View.INVISIBLE);

        View starBlue = null;

        // Stages above 10 replace the stars with a number, but only on the result screen. Without
        // showResult they fall through and light all three stars.
        if (stageIndex > 10 && showResult)
        {
            boardLayout.findViewById(R.id.star_layout).setVisibility(View.GONE);
            boardLayout.findViewById(R.id.num_layout).setVisibility(View.VISIBLE);

            TextView tv = (TextView) boardLayout.findViewById(R.id.reached_stage);
            tv.setText(String.format(Locale.US, "%d", stageIndex));
        }
        else
        {
            if (stageIndex >= 1)
            {
                View star = boardLayout.findViewById(R.id.star1);
                star.setAlpha(1.0f);
                View starMask = boardLayout.findViewById(R.id.star1_mask);
                starMask.setVisibility(View.GONE);
                starMask = boardLayout.findViewById(R.id.mark1);
                starMask.setVisibility(View.INVISIBLE);
                // The light is shown only when the stage equals a threshold (1, 5 or 10) exactly.
                // At stage 1 it keeps the margin from the layout.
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

            // The light is only made visible together with an assignment to starBlue, so starBlue
            // is non-null here.
            if (light.getVisibility() == View.VISIBLE)
            {
                RotateAnimation anime = new RotateAnimation(0.0f, 360.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                // One full turn takes 5 s at constant speed and repeats until the view is cleared.
                anime.setDuration(5000);
                anime.setInterpolator(new LinearInterpolator());
                anime.setRepeatCount(Animation.INFINITE);
                light.startAnimation(anime);
                light.bringToFront();
                starBlue.bringToFront();
            }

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
                // The row is scaled by screenWidthDp / 680. A 600 dp screen gives about 0.88.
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

        int[] dimensions = MyHelpers.getScreenSize();

        int width = dimensions[0];
        int height = dimensions[1];

        float scale = MyHelpers.getDensity();

        LinearLayout toolbarLayout;
        // The toolbar is 23 dp tall in mini mode and 40 dp otherwise, scaled to pixels.
        int toolbarHeight = (int) (scale * (GameOptions.getInstance().miniToolbar ? 23 : 40));
        int toolbarMargin = (int) (scale * 20);
        int topMargin = (int) (scale * 70);
        View v;
        boolean isAutoRestartEnabled = (v = findViewById(R.id.auto_restart_layout)) != null && v.getVisibility() == View.VISIBLE;
        // scoreType 2 hides both score layouts, sets layoutVariant to -1 and drops the toolbar
        // margin.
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
            if (boardLayout == null)
                findViewById(R.id.drawer).setVisibility(View.VISIBLE);

            findViewById(R.id.toolbar1_layout).setVisibility(View.GONE);
            toolbarLayout = findViewById(R.id.toolbar2_layout);
            toolbarLayout.setVisibility(GameOptions.getInstance().noToolbar ? View.GONE : View.VISIBLE);

            MyHelpers.setPortrait(false);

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

                // The margin is converted to pixels only after the width check, which compares dp
                // with dp.
                params.leftMargin = (int) (params.leftMargin * scale);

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

                // The negative margin pushes the bottom toolbar 17 dp past the lower edge.
                params.bottomMargin = (int) (-17 * scale);
                params.gravity = Gravity.BOTTOM;

                toolbarLayout.setLayoutParams(params);
            }

            if (showAdNow)
            {
                FrameLayout banner = (FrameLayout) findViewById(R.id.banner_layout);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();

                params.leftMargin = 0;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;

                banner.setLayoutParams(params);
            }
        }

        View useButton;

        final String gameId = GameOptions.getInstance().currentGameId;

        if (GameOptions.getInstance().showStatus)
        {
            // With the status display on, games "9", "89" and "92" get a dimmed, disabled
            // use-count button. With it off, the button is always disabled.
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

        // The co-op button is disabled for every game except "9" and "89". It is never re-enabled
        // here.
        final boolean allowCooperationButton = gameId.equals("9") || gameId.equals("89");

        if (!allowCooperationButton)
        {
            useButton = toolbarLayout.findViewById(R.id.coop_button);
            useButton.setEnabled(false);
            ((Button) useButton).setTextColor(0x76FFFFFF);
        }

        // This runs after the portrait branch, so the -17 dp bottom margin on toolbar1 only
        // survives when miniToolbar is on.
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
            game.board.relayout();
            game.board.refresh();
        }

        // Rebuild the result panel for the new orientation, carrying over its current contents
        if (isAutoRestartEnabled)
        {
            TextView v1;
            CharSequence turns = ((TextView) boardLayout.findViewById(R.id.turns)).getText();
            CharSequence time = ((TextView) boardLayout.findViewById(R.id.time)).getText();
            Button v0 = (Button) boardLayout.findViewById(R.id.clear_count);
            int clearCountLayoutVisibility = ((View) v0.getParent()).getVisibility();
            CharSequence clearCountText = v0.getText();
            CharSequence score = ((TextView) boardLayout.findViewById(R.id.score)).getText();
            boardLayout.findViewById(R.id.break_up).getVisibility();
            boolean autoUndoMark = ((Button) boardLayout.findViewById(R.id.restart_layout)).getVisibility() == View.VISIBLE;
            CharSequence menuButtonText = ((Button) boardLayout.findViewById(R.id.restart_button)).getText();
            CharSequence tapHereText = ((TextView) boardLayout.findViewById(R.id.restart_text)).getText();
            CharSequence nextButtonText = ((Button) boardLayout.findViewById(R.id.next_button)).getText();
            boolean nextButtonEnabled = ((Button) boardLayout.findViewById(R.id.next_button)).isEnabled();
            CharSequence menuLayoutText = ((Button) boardLayout.findViewById(R.id.highscore_button)).getText();
            CharSequence devCode = ((TextView) boardLayout.findViewById(R.id.clear_message)).getText();
            ViewGroup adLayout = (ViewGroup) boardLayout.findViewById(R.id.ad_layout);
            View banner = null;

            // The banner is detached from the old container before the rebuild, because a view can
            // belong to only one parent.
            if (adLayout != null && adLayout.getChildCount() > 0)
            {
                banner = adLayout.getChildAt(0);
                adLayout.removeViewAt(0);
            }

            // If no banner was attached, a pending loadingView is taken instead. If the new layout
            // has no ad container, the banner is parked in loadingView again.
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
            ((View) (v0 = (Button) boardLayout.findViewById(R.id.restart_button)).getParent()).setVisibility(autoUndoMark || this.game.newHighScore != null ? View.INVISIBLE : View.VISIBLE);
            v0.setText(menuButtonText);
            v1 = (TextView) boardLayout.findViewById(R.id.restart_text);
            v1.setText(tapHereText);

            ArrayList<Button> buttons = new ArrayList<>();
            buttons.add(v0);

            updateDigitButtons(v0, menuButtonText.toString());

            ((View) (v0 = (Button) boardLayout.findViewById(R.id.next_button)).getParent()).setVisibility(autoUndoMark || this.game.newHighScore != null ? View.INVISIBLE : View.VISIBLE);
            v0.setText(nextButtonText);
            v0.setEnabled(nextButtonEnabled);
            buttons.add(v0);

            updateDigitButtons(v0, nextButtonText.toString());

            (v0 = (Button) boardLayout.findViewById(R.id.highscore_button)).setText(menuLayoutText);
            final boolean newRecord = this.game.newHighScore != null && GameOptions.getInstance().canAutoRegistRanking() && !autoUndoMark;
            ((View) v0.getParent().getParent()).setVisibility(newRecord ? View.VISIBLE : View.INVISIBLE);

            buttons.add(v0);

            updateDigitButtons(v0, menuLayoutText.toString());

            if (newRecord)
            {
                ((TextView) boardLayout.findViewById(R.id.highscore)).setText(MyHelpers.formatHighScore(this.game.newHighScore));
            }

            if (newRecord)
                boardLayout.findViewById(R.id.renew_mark).setVisibility(View.VISIBLE);

            // Children after the first in each button's parent are raised by 2 in Z. This only
            // happens when the restart layout is hidden.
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

            if (banner != null)
            {
                adLayout = (ViewGroup) boardLayout.findViewById(R.id.ad_layout);

                if (adLayout != null)
                    adLayout.addView(banner);
                else
                    loadingView = banner;
            }

            // The toolbar stays hidden while the result panel is up.
            toolbarLayout.setVisibility(View.INVISIBLE);
        }

        ViewGroup buttonBar = (ViewGroup) findViewById(R.id.button_bar);

        if (buttonBar != null)
        {
            int[] sizes = MyHelpers.getScreenSize();
            int minSize = Math.min(sizes[0], sizes[1]);
            // The bar is 95% of the shorter screen side and 18% of that wide. A 1080 px side gives
            // 1026 x 184 px.
            final int currentScreenWidth = (int) (0.95 * minSize);

            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams)buttonBar.getLayoutParams();
            p.width = currentScreenWidth;
            p.height = (int) (currentScreenWidth * 0.18f);

            TextView textView = (TextView) buttonBar.getChildAt(0);

            // 1026 * 0.9 / 35 is about 26.4, and times 0.6 the text size is about 15.8 sp.
            float textScale = (float)currentScreenWidth * 0.9f / ( 35.0f );

            textView.setTextSize(textScale * 0.6f);

            textView.setLineSpacing(0, 1.2f);
        }

        if (menuContainer != null)
        {
            // The menu is reinflated from whichever of its two layouts matches the new
            // orientation.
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

        // rollWinningDeal is only evaluated for preset games, because of the short-circuit &&.
        return GameOptions.isPresetGame(gameId) && GameOptions.rollWinningDeal();
    }

    // Slides the result panel into place, then runs the callback
    private static class ClearAnimation implements Runnable
    {
        Scroller scroller;
        Runnable callback;
        FrameLayout.LayoutParams layoutParams;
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

            Activity a = MyHelpers.currentActivity;

            // If another activity has become current, the slide stops and the callback is never
            // run.
            if (!(a instanceof PlaySolitaireActivity))
            {
                return;
            }

            PlaySolitaireActivity activity = ((PlaySolitaireActivity) a);

            // Unless the scroller is still running, the slide is over and the callback runs. A
            // missing board also ends it at once, so the callback still fires when the board is
            // gone.
            if (activity.boardLayout == null || (scrolling = !scroller.isFinished()) == false)
            {
                callback.run();
                return;
            }

            // On the last step computeScrollOffset still returns true and the runnable reposts
            // itself. The callback then runs on the following pass, when isFinished is true.
            scrolling = scroller.computeScrollOffset();

            // The margin moves from baseTopMargin up to 0. For example, with a base of -1440 and
            // currY at 720, the margin is -720.
            int offset = baseTopMargin + scroller.getCurrY();

            layoutParams.topMargin = offset;

            activity.boardLayout.setLayoutParams(layoutParams);

            if (scrolling)
                activity.boardLayout.post(this);
        }
    }
}
