package jp.co.ixvomex.solitaire.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.google.android.gms.common.api.GoogleApiClient;
import jp.co.ixvomex.solitaire.R;

import java.io.File;
import java.util.Locale;

import jp.co.ixvomex.ad.adprofit.Adprofit;
import jp.co.ixvomex.solitaire.ad.Ad;
import jp.co.ixvomex.solitaire.ad.MyAdprofit;
import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.Constant;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.TCard;
import jp.co.ixvomex.solitaire.games.CardGame;
import jp.co.ixvomex.solitaire.manager.SendGame;
import jp.co.ixvomex.solitaire.mygdx.NativeHelpers;
import jp.co.ixvomex.solitaire.mygdx.PlayScreen;
import jp.co.ixvomex.solitaire.mygdx.SolitaireV;
import jp.co.ixvomex.solitaire.util.MyHelpers;

/**
 * Hosts the libGDX solitaire view with Android overlay layouts for the board buttons, menus and
 * ads.
 */
public class PlaySolitaireActivity extends AndroidApplication implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, MyHelpers.ActiveCheckIF, MyAdprofit.MyAdprofitView {
    private static final String logTag = PlaySolitaireActivity.class
            .getSimpleName();
    private static Adprofit adprofitInstance = null;
    public static boolean isPaused = false;
    protected View loadingView;
    protected Handler.Callback achievementsHandler;
    public ViewGroup boardContainer;
    public ViewGroup bottomBar;
    public FrameLayout boardLayout;
    public ViewGroup menuContainer;
    public ViewGroup backLayout;
    CardGameView gameView;
    CardGame game;
    /**
     * Static, so it outlives the activity. setUpGame reads the suspend file only while it is null.
     */
    public static Bundle launchBundle;
    private Adprofit adprofit;
    public GoogleApiClient googleApiClient;
    public long startTime = 0;
    /**
     * 起動時インター広告タイミング.
     */
    public boolean interstitialFirst = false;
    public Constant.RankItem rankItem;
    int clearCount;
    private boolean isCardMoving;
    public boolean adReady, adEnabled2;
    private boolean interstitialEnabled;
    public int dailyChallengeStage;
    public static boolean isCampaignMode;
    public static boolean adsReady;
    /**
     * Holds no activity reference. It resolves MyHelpers.currentActivity when it runs and does
     * nothing unless that is a PlaySolitaireActivity with a game.
     */
    private static class NextDealsRunnable implements Runnable {
        @Override
        public void run() {
            Activity c = MyHelpers.currentActivity;
            if (c instanceof PlaySolitaireActivity && ((PlaySolitaireActivity) c).game != null) {
                ((PlaySolitaireActivity) c).game.startNextDeal();
            }
        }
    }

    /**
     * ゲーム初期設定.
     *
     * @param p_noTitle タイトル非表示.
     * @param intent    起動Intent.
     * @param savedInstanceState 再開時の情報.
     */
    private void setUpGame(boolean p_noTitle, Intent intent, Bundle savedInstanceState) {

        MyHelpers.currentActivity = this;
        isCampaignMode = intent.getBooleanExtra("newGame", false);
        // A pending adsReady flag overrides the newGame extra. It is cleared so it affects only
        // this one setup.
        if (adsReady) {
            isCampaignMode = false;
        }
        adsReady = false;
        GameOptions.getInstance().updateDarkMode();
        boolean loadSuspendPlayingInfo = false;
        if (launchBundle == null) {
            launchBundle = MyHelpers.loadBundle("playingInfoS");
            if (launchBundle != null) {
                long time = launchBundle.getLong("time", -1);
                // The suspend file is deleted as soon as it is read, so it restores at most once.
                // A bundle with no time key yields -1 and is not flagged as a suspended game.
                deleteFile("playingInfoS");
                if (time >= 0) {
                    loadSuspendPlayingInfo = true;
                }
            }
        } else {
            loadSuspendPlayingInfo = false;
        }
        SendGame.init();
        if (GameOptions.getInstance().soundEnabled) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
        if (!TopActivity.adsInitialized) {
            TopActivity.initAds(MyHelpers.currentActivity);
        }
        Ad.loadBanner(this);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MyHelpers.getContext());
        startTime = settings.getLong("lastInterstitialStartTime", 0);

        interstitialFirst = settings.getBoolean("interstitialFirst", false);
        if (intent.getBooleanExtra("demoPlay", false)) {
            restartGame(true);
        } else {
            int winningDealId = intent.getIntExtra("winningDealId", 0);
            String pcards = intent.getStringExtra("cards");
            CardGame.lastDealId = winningDealId;
            CardGame.lastPlayCards = pcards;
            CardGame.lastDailyDate = intent.getStringExtra("dcDate");
        }
        // A non-empty savedInstanceState replaces launchBundle, unless a suspended game was just
        // read from playingInfoS, which then takes priority.
        launchBundle = ((savedInstanceState != null) && (savedInstanceState.size() != 0) && !loadSuspendPlayingInfo) ? savedInstanceState : launchBundle;
        SolitaireV oldGame = SolitaireV.instance;
        if (oldGame != null) {
            // The previous SolitaireV instance is disposed before the new view is created.
            oldGame.dispose();
        }
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // libGDX audio stays off. Sound effects are set up through AppBean.initSoundEffects below.
        config.disableAudio = true;
        View view = initializeForView(new SolitaireV(new NativeHelpers()), config);
        // Window features must be requested before setContentView, because Android rejects them
        // once content is set.
        if (p_noTitle) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(view);
        FrameLayout contentView = (FrameLayout) findViewById(android.R.id.content);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into the content view stacks the playing_base overlay above the libGDX view.
        // The returned layout is the content view itself.
        FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.playing_base, contentView);
        backLayout = (ViewGroup) layout.findViewById(R.id.backLayout);
        updateLayout(getResources().getConfiguration(), false);
        String gameName = GameOptions.getGameItem(GameOptions.getInstance().currentGameId).getString("game_name");
        TextView textv = (TextView) findViewById(R.id.game_name_bar);
        if (textv != null) {
            textv.setText(gameName);
        }
        textv = (TextView) findViewById(R.id.center_title);
        if (textv != null) {
            textv.setText(gameName);
        }
        AppBean.initSoundEffects();

        String alert[] = intent.getStringArrayExtra("alert");
        // alert must hold at least two entries.
        if (alert != null) {
            MyHelpers.showAlert(alert[0], alert[1]);
        }
    }

    /**
     * Needs a non-null game. Leaves the activity in campaign mode with adsReady cleared.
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

        if (game != null) {
            game.clearBoard();
            game = null;
        }

        // Clears the shared card parent only if it still points at this activity's view, so a view
        // set by another owner is left alone.
        if (TCard.parentView == gameView) {
            TCard.parentView = null;
        }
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
            // Disconnects only when connected. The client is dropped either way.
            if (googleApiClient.isConnected()) {
                googleApiClient.disconnect();
            }

            googleApiClient = null;
        }
    }

    private void clearCampaignSettings(int switchCount) {
        SharedPreferences settings = getSharedPreferences("campaign_settings", 0);
        SharedPreferences.Editor editor = settings.edit();

        editor.remove("campaignKey2");
        editor.remove("campaign_colors");
        editor.remove("campaignPrevDate");
        if (switchCount > 0) {
            // switchCount is in seconds. The stored date is one day minus switchCount seconds ago,
            // so a full day has passed after switchCount more seconds. For 60 the offset is
            // 86,400,000 - 60,000 = 86,340,000 ms. switchCount * 1000 is int arithmetic and stays
            // exact only up to 2,147,483.
            editor.putLong("campaignPrevDate", System.currentTimeMillis() - (1000L * 86400 - switchCount * 1000));
        }
        editor.commit();

        // Each image is removed both from the files directory root and from its dcontents
        // subdirectory.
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
        ViewGroup parent = (ViewGroup) findViewById(R.id.boardFrame);
        int layoutId;
        layoutId = i_deviceType == 2 ? R.layout.playing_board_landscape : R.layout.playing_board;
        MyHelpers.releaseView(parent);
        parent.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // inflate with a root attaches the board to parent and returns parent itself. So
        // boardFrame must be a FrameLayout, and boardLayout is the frame, not the inflated child.
        boardLayout = (FrameLayout) inflater.inflate(layoutId, parent);
        if (game != null && boardLayout != null) {
            PlayScreen screen = (PlayScreen) MyHelpers.playScreen;
            Texture texture = screen.getBackground();
            if (texture != null) {
                String debugMsg = String.format(Locale.US, "check white image=%d,%d", texture.getWidth(), texture.getHeight());
                // sample a small area of the background to decide whether it is light
                int x = (int) (texture.getWidth() * 0.5f);
                int y = (int) (texture.getWidth() * 0.3f);
                // A 9x9 window centred on (x, y), clamped to the texture bounds, is averaged. For
                // a 720-wide texture, x = 360 and y = 216, so columns 356..364 and rows 212..220
                // give 81 samples.
                int sx = x - 4, ex = x + 4, sy = y - 4, ey = y + 4;
                int w = texture.getWidth(), h = texture.getHeight();
                sx = sx < 0 ? 0 : sx;
                sy = sy < 0 ? 0 : sy;
                ex = ex >= w ? w - 1 : ex;
                ey = ey >= h ? h - 1 : ey;
                // consumePixmap needs prepared texture data, so it is prepared here when it is not
                // already.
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
                            int rgb = pixels.getPixel(x, y);
                            // getPixel returns RGBA8888. These shifts take the three colour bytes
                            // and leave out alpha in the low byte. Only their average is used, so
                            // which variable holds which channel does not change the result.
                            int rr = (rgb >> 8) & 255;
                            int gg = (rgb >> 16) & 255;
                            int bb = (rgb >> 24) & 255;
                            total += ((rr + gg + bb) / 3);
                            count++;
                        }
                    }
                    texture.getTextureData().disposePixmap();
                    pixels.dispose();
                    // A mean brightness of 128 or more counts as a light background.
                    whiteText = (total / count) >= 128;
                }
                // The result is kept in isCardMoving, which selects the icon and text colours
                // below. When the texture is null, the previous value is reused.
                isCardMoving = whiteText;
            }
            // On a light background the dark_icon view is shown and the texts are tinted opaque
            // 0xFF6D4797.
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
        float sc = MyHelpers.getDensity();
        if (layoutId == R.layout.playing_board) {
            float bWidth = Math.min(parent.getWidth(), parent.getHeight()) / sc;
            float bHeight = Math.max(parent.getWidth(), parent.getHeight()) / sc;
            if (parent.getWidth() > parent.getHeight()) {
                // A wider-than-tall parent loses about 20dp of height. The int pixel value is
                // divided back by density, so at 2.625 this is 52 / 2.625 ≈ 19.8dp.
                bHeight -= (int) (MyHelpers.getDensity() * 20) / sc;
            }
            debugMsg = String.format(Locale.US, "size2=%f,%f", bWidth, bHeight);
            // Portrait height bands in dp: under 480 drops buttonLayout. From 480 to 519, win_addl
            // and ads_place are dropped and the icon area shrinks to 120dp. From 520 to 666,
            // win_addl is dropped, ads_place is shown and the icon area is 180dp. At 667 or more
            // the layout is kept.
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
            // Scale starts at 1, so it only shrinks when the space check below asks for it.
            linear.setScaleX(1.0f);
            linear.setScaleY(1.0f);
            float bHeight = Math.max(parent.getWidth(), parent.getHeight()) / sc;
            float bWidth = Math.min(parent.getWidth(), parent.getHeight()) / sc;
            if (parent.getWidth() < parent.getHeight()) {
                bWidth += (int) (MyHelpers.getDensity() * 20) / sc;
            }
            debugMsg = String.format(Locale.US, "size2=%f,%f", bHeight, bWidth);
            if (bHeight <= 480) {
                ViewGroup parent2 = (ViewGroup) buttonLayout.getParent();
                parent2.removeView(buttonLayout);
                debugMsg = String.format(Locale.US, "no rect L %f", bHeight);
                buttonLayout = null;
            }
            float diff = 0;
            if (buttonLayout != null) {
                FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams) buttonLayout.getLayoutParams();
                // diff is half the long side minus 300dp. Below -17 (long side under 566dp)
                // buttonLayout is removed. Between -17 and 0, side_msg is scaled by (diff + 290) /
                // 300. For example, a 580dp side gives diff -10 and a scale of 280 / 300 ≈ 0.93.
                diff = bHeight / 2 - 300;
                debugMsg = String.format(Locale.US, "space=%f", diff);
                if (diff < -17) {
                    ViewGroup parent2 = (ViewGroup) buttonLayout.getParent();
                    parent2.removeView(buttonLayout);
                    buttonLayout = null;
                }
            }
            // With no button layout, the pauses view is hidden entirely.
            if (buttonLayout == null) {
                boardLayout.findViewById(R.id.pauses).setVisibility(View.GONE);
            } else if (diff < 0) {
                diff += 300;
                diff -= 10;
                float scale = diff / 300;
                linear.setScaleX(scale);
                linear.setScaleY(scale);
            }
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
            if (bWidth >= 500) {
                // In the landscape layout these parents are LinearLayouts, unlike the FrameLayout
                // params used in portrait.
                LinearLayout.LayoutParams lps = (LinearLayout.LayoutParams) iconLayout
                        .getLayoutParams();
                lps.topMargin = (int) (50 * sc);
                lps = (LinearLayout.LayoutParams) header.getLayoutParams();
                lps.bottomMargin *= 3;
            }
        }

        Button btnDealsNext = (Button) boardLayout
                .findViewById(R.id.general_resume_container);
        // The three counters start as "-" placeholders, even when there is no game.
        btnDealsNext.setText("-");
        btnDealsNext = (Button) boardLayout
                .findViewById(R.id.redeal_container);
        btnDealsNext.setText("-");
        btnDealsNext = (Button) boardLayout
                .findViewById(R.id.newgame_container);
        btnDealsNext.setText("-");

        if (game == null) {
            return parent;
        }
        boolean hideDeals = game.gameOver;
        // INVISIBLE keeps the space of the deal counters after game over, so the layout does not
        // shift.
        iconLayout.setVisibility(hideDeals ? View.INVISIBLE : View.VISIBLE);
        buttonLayout2.setVisibility(hideDeals ? View.INVISIBLE : View.VISIBLE);

        Button tv = (Button) boardLayout
                .findViewById(R.id.giveUp_back);
        // getTextSize is in pixels, so the cap is compared against 17.5dp converted with density.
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
        boolean du = true;

        if (reason != 3) {
            a.deleteFile("playingInfo");
            a.deleteFile("playingInfoS");
        }
        nextDeals:
        {
            if (GameOptions.isPresetGame(GameOptions.getInstance().currentGameId)) {
                // For preset games, reason 0 asks canContinue and reason 1 keeps du true. Any
                // other reason except 3 and 4 sets it false.
                switch (reason) {
                    case 0:
                        du = canContinue();
                        break;
                    case 1:
                        break;
                    default:
                        // Reasons 3 and 4 leave the labelled block. No winning-deals preference is
                        // written and no next deal is posted, but the board is still cleared
                        // below. Reason 3 also keeps both saved files.
                        if (reason == 3 || reason == 4) {
                            break nextDeals;
                        }
                        du = false;
                        break;
                }
                GameOptions.getInstance().winningDeals = du;
                SharedPreferences p = PreferenceManager
                        .getDefaultSharedPreferences(MyHelpers.getContext());
                final SharedPreferences.Editor edit = p.edit();
                edit.putBoolean("options_current_game_winning_deals",
                        du);
                edit.commit();
            }
            if (a.game != null) {

                final Handler handler = MyHelpers.handler;
                // The next deal runs later on the handler, after the clearBoard and refresh below.
                handler.post(new NextDealsRunnable());
            }
        }
        if (a.game != null) {
            a.game.clearBoard();
            a.gameView.reset();
        }
        ((PlayScreen) MyHelpers.playScreen).refresh();
    }

    /**
     * Hides Menu Overlay view.
     */

    private void hideOverlay() {
        CardGame g = game;
        if (g != null) {
            g.setMenuVisible(false);
        }
        ViewGroup menuContainer = (ViewGroup) findViewById(R.id.boardFrame);
        // Only acts while the board frame is showing. Releasing the board restores the back
        // layout, bottom bar and banner, then rebuilds the layout.
        if (menuContainer != null && menuContainer.getVisibility() == View.VISIBLE) {
            menuContainer.setVisibility(View.INVISIBLE);
            if (boardLayout != null) {
                if (adEnabled2) {
                    Ad.trimAds();
                    if (menuContainer.getChildCount() > 0) {
                        MyHelpers.releaseView(menuContainer.getChildAt(0));
                    }
                }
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
        // The resetting flag is set before taking the game's lock. The clearing and the restart of
        // the deal animation happen while holding it. game must not be null.
        activity.game.setResetting(true);
        synchronized (activity.game) {
            activity.resetForNewGame();
            activity.game.gameOver = false;
            activity.game.cleared = false;
            final PlayScreen instance = (PlayScreen) MyHelpers.playScreen;
            instance.resetView();
            activity.game.clearBoard();
            activity.game.dealing = true;
            activity.game.animator.start(0, 0);
        }
    }

    /**
     * Saves playing information to a File.
     *
     * @param isPause pause check.
     */
    private void savePlayingInfo(boolean isPause) {
        // && binds tighter than ||, so this returns when the game is over, while dealing, or when
        // saving is off and this is not a pause. A pause always saves a game in progress, even
        // with savePlaying disabled.
        if (game.gameOver || game.dealing || !GameOptions.getInstance().savePlaying && !isPause) {
            return;
        }
        // prepareSave runs before saveState. The bundle goes to playingInfo, separate from the
        // playingInfoS file read at startup.
        game.prepareSave();
        Bundle bundle = new Bundle();
        game.saveState(bundle);
        MyHelpers.saveBundle("playingInfo", bundle);
    }
}
