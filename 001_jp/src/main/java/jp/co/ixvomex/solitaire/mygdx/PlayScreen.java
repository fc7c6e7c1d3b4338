/*
 * A libGDX screen that runs solitaire play and the preview shown under SelectGameActivity. show()
 * builds a Stage on SolitaireV's viewport with a background group, a non-touchable overlay group
 * and a CardGameView. It then either posts applyPreview (in preview) or schedules startGame half a
 * second later. startGame creates the game through Games.create, hands over pending deal data from
 * CardGame statics, restores from the launch bundle or the saved "playingInfo" bundle, and posts
 * startPlay to the Android handler. resize recomputes toolbar margins and the view size and sets
 * layoutPending, which startGame and handleScreenAction check before calling applyViewState.
 * render runs stage act and draw while holding the game's monitor, and dispose, endGame and
 * resetScreen tear down textures, view, game and stage.
 */
package jp.co.ixvomex.solitaire.mygdx;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.ArrayList;
import java.util.Locale;

import jp.co.ixvomex.solitaire.activities.PlaySolitaireActivity;
import jp.co.ixvomex.solitaire.activities.SelectGameActivity;
import jp.co.ixvomex.solitaire.common.Constant;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.common.GameUser;
import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.TCard;
import jp.co.ixvomex.solitaire.gameparts.TextObject;
import jp.co.ixvomex.solitaire.games.CardGame;
import jp.co.ixvomex.solitaire.games.Games;
import jp.co.ixvomex.solitaire.util.MyHelpers;
import jp.co.ixvomex.solitaire.util.MyListItem;

public class PlayScreen extends MyScreen {
    private static final Color hintColor = new Color(21845);
    /**
     * Read by startGame as one of the reasons to load the saved "playingInfo" bundle, and cleared
     * there once that branch is taken.
     */
    public static boolean resumeRequested;

    /** 標準幅に対する補正支持 */
    public int topBarSize = (int) (GameOptions.getInstance().getScale() * 70);

    /**
     * Owned by this screen: disposed and nulled by dispose, by show, and by refreshBackground
     * whenever miscFlag is set.
     */
    protected Texture background;		/// background image

    /**
     * Created by refreshBackground only when both it and gameView are null; show attaches the
     * listener that turns background taps into onSingleTapBack.
     */
    protected Group backgroundGroup;
    protected Image backgroundImage;

    protected CardGameView gameView;	/// card game play view
    /**
     * Sized to the game view and added to the stage before it, so it draws beneath the view;
     * clearActors empties it.
     */
    public Group overlayGroup;
    public TextureAtlas atlas;	/// texture atlas for play
    protected CardGame game;		/// current game
    /**
     * The four margins are set by resize from the toolbar options; leftMargin and rightMargin
     * become the game view's insets.
     */
    protected int topMargin;
    protected int leftMargin;
    protected int rightMargin;
    protected int bottomMargin;
    public int sideMargin = (int) (GameOptions.getInstance().getScale() * 40);
    /**
     * Set by resize; while it is true, startGame and handleScreenAction push insets and board size
     * through applyViewState.
     */
    protected boolean layoutPending;
    public int smallMargin = (int) (GameOptions.getInstance().getScale() * 23);
    public int baseMargin = (int) (GameOptions.getInstance().getScale() * 20);
    /**
     * baseMargin by default; resize drops it to 0 in landscape or when scoreType is 2.
     */
    protected int currentMargin = baseMargin;
    /**
     * Captured when the screen is built; applyPreview re-reads it so a preview follows the
     * selected game.
     */
    public String gameType = GameOptions.getInstance().currentGameId;
    public Stage stage;

    /**
     * A bundle fails the format check only when it has a non-negative "time" and no true "GDX"
     * flag; that throws "GDX", which startGame catches and then starts without a restore.
     * restoreInstanceState also runs for a null bundle. When "time" is present, the game must
     * report isRestored, otherwise "FailedRestore" is thrown and startGame retries from scratch.
     */
    private void restoreState(Bundle bundle) {
        boolean formatValid = (bundle == null || bundle.getLong("time", -1) < 0 || bundle.containsKey("GDX")
                && bundle.getBoolean("GDX", false));
        if (!formatValid) {
            throw new RuntimeException("GDX");
        }
        game.restoreInstanceState(bundle);
        if (bundle != null && bundle.getLong("time", -1) >= 0) {
            if (!game.isRestored())
                throw new RuntimeException("FailedRestore");
            game.resumeRestored();
        }
    }

    /**
     * Preview screens get zero insets so the board uses the full width. When a game exists, the
     * board is resized to the view's play area and an analytics "play" event tagged with gameType
     * is sent on every call.
     */
    private void applyViewState() {
        CardGameView playView = gameView;
        playView.leftInset = MyHelpers.currentActivity instanceof SelectGameActivity ? 0 : leftMargin;
        playView.rightInset = MyHelpers.currentActivity instanceof SelectGameActivity ? 0 : rightMargin;
        if (game != null) {
            game.setBoardSize(gameView.getPlayWidth(), gameView.getPlayHeight());
            MyHelpers.nativeHelpers.sendAnalyticsEvent("play", gameType);
        }
    }

    /**
     * If the preview bounds or the image are not ready yet, the pending flag is left set so the
     * bounds can be applied later. In portrait the image spans the preview width and reaches down
     * to y=0: bounds (10,50,300,600) give a 300x650 image at (10,0). In landscape it sits at the
     * origin and is 74 density units taller than the preview.
     */
    public void updateBackgroundBounds() {
        Rectangle gr = CardGameView.previewBounds;
        if (gr == null || backgroundImage == null) {
            CardGameView.backgroundBoundsPending = true;
            return;
        }
        if (gr.height > gr.width) {
            backgroundImage.setSize(gr.width, gr.height + gr.y);
            backgroundImage.setPosition(gr.x, 0);
        } else {
            backgroundImage.setSize(gr.width, gr.height + 74 * MyHelpers.getDensity());
            backgroundImage.setPosition(0, 0);
        }
        CardGameView.backgroundBoundsPending = false;
    }

    @Override
    public void dispose() {
        if (background != null)
            background.dispose();
        if (atlas != null)
            atlas.dispose();
        atlas = null;
        background = null;
        if (gameView != null) {
            gameView.release();
            gameView = null;
        }
        overlayGroup = null;
        endGame();
        if (stage != null) {
            Stage oldStage = stage;
            stage = null;
            oldStage.dispose();
        }
        int i = MyPopupMenu.openCount;

        backgroundGroup = null;
        backgroundImage = null;
        TCard.releaseImages();
        TextObject.releaseTexture();

        // Only cleared if it still points here, so a newer PlayScreen's registration is left
        // alone.
        if (MyHelpers.playScreen == this) {
            MyHelpers.playScreen = null;
        }
    }

    /**
     * Method called when the activity has been resumed.
     */
    @Override
    public void resume() {
        if (game != null) {
            // Game is told it is resuming with a true flag; without a game, nothing happens.
            game.onResume(true);
        }
    }

    @Override
    public void show() {
        /*
         * 初回やリストアからの復帰はここを通過する
         */
        MyHelpers.playScreen = this;
        Gdx.app.log("PlayScreen", "start solitaire play deviceScale=" + MyHelpers.getDensity());

        // テクスチャーアトラスがあれば破棄する
        if (atlas != null) {
            atlas.dispose();
            atlas = null;
        }
        if (background != null) {
            background.dispose();
            background = null;
        }
        if (gameView != null) {
            gameView.release();
            gameView = null;
        }
        // ゲームビューが残っていれば破棄
        if (gameView != null) {
            gameView.release();
            gameView = null;
        }
        // テーブルオブジェクトも残っていれば破棄
        if (overlayGroup != null) {
            overlayGroup = null;
        }
        // ステージオブジェクトが残っていれば破棄
        if (stage != null) {
            stage.dispose();
            stage = null;
        }
        if (stage == null) {
            // Without SolitaireV's instance or viewport the method returns with no stage and no
            // input processor installed.
            if (SolitaireV.instance == null)
                return;
            Viewport viewport = SolitaireV.instance.viewport;
            if (viewport == null) {
                return;
            }
            stage = new Stage(viewport);

            atlas = new TextureAtlas(Gdx.files.internal("images/play.txt"));
            // On the first show backgroundGroup and gameView are both null here, so this creates
            // the background group and adds it to the new stage ahead of the overlay and the view.
            refreshBackground();
            // ゲームビューを取得してステージに追加
            gameView = new CardGameView();
            // The initial height leaves out only currentMargin and topBarSize; resize also
            // subtracts the toolbar margins.
            gameView.setSize(SolitaireV.worldWidth, SolitaireV.worldHeight - currentMargin - topBarSize);
            gameView.rootStage = stage;
            gameView.backgroundGroup = backgroundGroup;

            overlayGroup = new Group();
            overlayGroup.setTouchable(Touchable.disabled);
            overlayGroup.setSize(gameView.getWidth(), gameView.getHeight());
            stage.addActor(overlayGroup);
            TCard.highlightParentView = overlayGroup;

            stage.addActor(gameView);
            // Preview returns before the input setup, so previews get no gesture detector or
            // background listener. With playPreview off, no preview is laid out at all.
            // postRunnable defers applyPreview to the render thread's next frame.
            if (MyHelpers.currentActivity instanceof SelectGameActivity) {
                if (!GameOptions.getInstance().playPreview)
                    return;
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        applyPreview(previewScale);
                    }
                });
                return;
            } else {
                // The delayed action runs inside stage.act during render, so startGame runs on the
                // render thread about half a second after show.
                stage.addAction(
                        Actions.delay(
                                0.5f,
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        // start game
                                        startGame();
                                    }
                                })));
            }
        }
        // 入力イベントの設定
        InputMultiplexer inputMultiplexer = new InputMultiplexer();
        // The tap square is 5% of the smaller background side with a floor of 50: a 720x1280 world
        // gives 36, raised to 50, and 1440x2560 gives 72.
        float minThreshold = Math.min(backgroundGroup.getWidth(), backgroundGroup.getHeight()) * .05f;
        minThreshold = Math.max(minThreshold, 50);
        // The detector comes before the stage in the multiplexer, so gameView's gesture callbacks
        // see each event before stage actors do.
        inputMultiplexer.addProcessor(new GestureDetector(minThreshold, 0.25f, 1.10f, 0.15f, gameView));
        inputMultiplexer.addProcessor(stage);
        Gdx.input.setInputProcessor(inputMultiplexer);

        // Tells taps on the table background from drags: only a touch released without passing the
        // drag threshold reaches onSingleTapBack.
        backgroundGroup.addListener(new InputListener() {
            float downX, downY; // タッチダウン座標
            boolean moved; // タッチが移動済みか
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Gdx.app.log("PlayScreen", "back touchDown");
                downX = x;
                downY = y;
                moved = false;
                return true;
            }
            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                // タッチの移動を検知
                int diffX = (int) (x - downX);
                int diffY = (int) (y - downY);
                // The drag threshold is a fifth of the standard card width or
                // Constant.dragThreshold, whichever is larger. Once moved is set, it stays set
                // until the next touchDown, so only a touch that never left the threshold counts
                // as a tap.
                int th = Math.max(TCard.getStandardWidth() / 5, Constant.dragThreshold);
                if (moved || Math.abs(diffX) > th || Math.abs(diffY) > th) {
                    Gdx.app.log("PlayScreen", "back touchDragged");
                    moved = true;
                }
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                Gdx.app.log("PlayScreen", "back touchUp");
                if (!moved) {
                    // タッチ移動なしの場合
                    if (gameView != null) {
                        // ゲームビューがある場合
                        // onSingleTapBack()を呼び出す
                        Gdx.app.log("PlayScreen", "back tap");
                        gameView.onSingleTapBack();
                        return;
                    }
                }
            }
        });
    }

    /**
     * Always reports the back key as handled; what happens on back is decided by
     * gameView.onBackPressed.
     */
    public boolean handleBack() {
        gameView.onBackPressed();
        return true;
    }

    @Override
    public void hide() {
    }

    public PlayScreen() {
    }

    public PlayScreen(String screenTitle) {
    }

    /**
     * Static scale that show's posted runnable passes to applyPreview.
     */
    public static float previewScale = 1.0f;

    /**
     * Rebuilds the preview: the old view, actors and game are cleared, and a new game for the
     * current game id is created. The view bounds are then derived from previewBounds.
     */
    public void applyPreview(float scale) {
        if (gameView != null) {
            gameView.reset();
        }
        clearActors();
        endGame();
        gameType = GameOptions.getInstance().currentGameId;
        game = Games.create(gameView, gameType);
        final CardGameView cv = gameView;
        cv.game = game;
        TCard.parentView = cv;
        /// テーブルのサイズをカードゲームのレイアウトに合わせたサイズにする
        Rectangle gr = CardGameView.previewBounds;
        if (gr != null) {
            Rectangle r = new Rectangle(gr);
            r.y = 0;
            // Portrait, or games without a wide preview: the view is 96% of the width and centred;
            // when the aspect exceeds 2.5 it is narrowed further by getWideWidthRatio. A 400x800
            // area gives width 384 and x shifted by 8.
            if (r.width <= r.height || !cv.game.isWidePreview()) {
                // portraitと縦長タブレット
                float ww = r.width * 0.96f;
                if (r.width / r.height > 2.5f) {
                    ww *= cv.game.getWideWidthRatio();
                }
                r.x += (r.width - ww) / 2;
                r.width = ww;
            } else {
                // landscapeと正方形に近いタブレット
                float ww = r.width * cv.game.getLandscapeWidthRatio() * scale;
                ww *= 0.96f;
                r.x += (gr.width - ww) / 2;
                r.width = ww;
                r.height = r.width * 1.3f;
                r.y = -(r.height - gr.height);
            }
            // 70 density units; landscape previews are lifted by it before the first layout.
            int off = (int) (70 * MyHelpers.getDensity());
            if (gr.width > gr.height) {
                r.y += off;
            }
            cv.setBounds(r.x, r.y, r.width, r.height);

            // The first layout places the cards, and their combined bounds decide how far the view
            // must move to centre them.
            cv.game.refreshLayout();

            ArrayList<TCard> allCards = new ArrayList<>();
            allCards.addAll(cv.game.cards);
            allCards.addAll(cv.game.extraCards);
            Rectangle br = TCard.calcBounds(allCards);

            if (gr.height > gr.width) {
                // 縦長
                float top = (br.y + br.height);
                // The offset is the gap that would centre the cards minus the gap left above them,
                // less off. With height 800 and cards at y 100 and height 500, top is 600, mid 150
                // and the gap above 200, so offset is -50; with off 70 it becomes -120 and the
                // view moves up 120.
                float mid = (r.height - br.height) / 2.0f;
                float offset = mid - (r.height - top);
                offset -= off;
                cv.setY(cv.getY() - offset);
            } else {
                // horizontal
                float top = (br.y + br.height);
                float mid = (gr.height - br.height) / 2.0f;

                float offset = mid - (gr.height - top);
                offset -= off;
                cv.setY(cv.getY() - offset);
            }
            // Second layout after the view has moved, so the cards are placed against the final
            // bounds.
            cv.game.refreshLayout();
        }
    }

    public Texture getBackground() {
        return background;
    }

    /**
     * ゲームをスタートする
     * 
     * @return CardGame
     */
    public CardGame startGame() {
        Activity ma = MyHelpers.currentActivity;
        PlaySolitaireActivity.setStopPlay(false);
        // Change the object of the operating target
        game = Games.create(gameView, gameType);
        // Null when play is not hosted by PlaySolitaireActivity; that skips setGameViews, the
        // onClickPlay hand-off and the restricted-game launch.
        PlaySolitaireActivity launchActivity = ma instanceof PlaySolitaireActivity ? (PlaySolitaireActivity) ma : null;
        if (launchActivity != null) {
            launchActivity.setGameViews(game, gameView);
        }

        gameView.leftInset = leftMargin;
        gameView.rightInset = rightMargin;
        gameView.game = game;
        TCard.parentView = gameView;
        // One-shot hand-off: pending deal data saved as CardGame statics goes to the new game and
        // is reset, so the next game does not inherit it.
        game.winningDealId = CardGame.lastWinningDealId;
        game.pendingDealCode = CardGame.lastDealCode;
        game.dailyChallengeDate = CardGame.lastDailyChallengeDate;
        game.autoPlay = CardGame.savedFlag;
        game.isDemo = CardGame.savedWide;
        game.pendingPlayItems = CardGame.savedText;
        CardGame.lastWinningDealId = 0;
        CardGame.lastDealCode = null;
        CardGame.lastDailyChallengeDate = null;
        CardGame.savedText = null;
        CardGame.savedWide = false;
        CardGame.savedFlag = false;
        boolean passRestore = false;
        // The launch bundle is consumed before restoring, so a retry cannot read it again. Only a
        // bundle with "time" counts as a restore.
        try {
            Bundle bundle = PlaySolitaireActivity.launchBundle;
            PlaySolitaireActivity.launchBundle = null;
            restoreState(bundle);
            if (bundle != null && bundle.getLong("time", -1) >= 0) {
                passRestore = true;
            }
            // With savePlaying, a resume request or the intent's "continue" extra, and no usable
            // launch bundle, the game saved under "playingInfo" is tried next.
            if (GameOptions.getInstance().savePlaying || resumeRequested || MyHelpers.currentActivity.getIntent().getBooleanExtra("continue", false)) {
                resumeRequested = false;
                if (bundle == null || bundle.getLong("time", -1) < 0) {
                    String valueStr = "playingInfo";
                    bundle = MyHelpers.loadBundle(valueStr);
                    if (bundle != null) {
                        restoreState(bundle);
                        passRestore = true;
                    }
                }
            }
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            if ("FailedRestore".equals(ex.getMessage())) {
                // A bundle that claims a saved game but fails to restore causes a fresh retry. The
                // launch bundle was cleared before restoring, so the retry does not read it again.
                // playingInfo is cleared first, so the retry does not read it either.
                PlaySolitaireActivity.clearPlayingInfo(MyHelpers.currentActivity);
                return startGame();
            }
            // Any other failure, such as the "GDX" format check, starts the new game without a
            // restore.
            passRestore = false;
        }
        // Saved play info is cleared after every attempt, so it is restored at most once.
        PlaySolitaireActivity.clearPlayingInfo(MyHelpers.currentActivity);
        TCard.dragZoom = GameOptions.getInstance().dragZoom;
        TCard.inHint = false;
        // Play continues for a restored game, campaign mode, autoplay, or when no
        // PlaySolitaireActivity hosts it. Otherwise the new game is dropped and the activity's
        // onClickPlay is posted to start play from there.
        if ((passRestore || PlaySolitaireActivity.isCampaignMode || game.autoPlay) || launchActivity == null) {
        } else {
            game.releaseView();
            game = null;
            final Activity ma2 = launchActivity;
            MyHelpers.handler.post(new Runnable() {
                @Override
                public void run() {
                    ((PlaySolitaireActivity)ma2).onClickPlay(null);
                }
            });
            return game;
        }
        if (this.layoutPending) {
            applyViewState();
        }
        // Play starts on the handler after this method returns. The check covers the game
        // being ended, discarded or replaced before the post runs.
        final CardGame startedGame = game;
        MyHelpers.handler.post(new Runnable() {
            @Override
            public void run() {
                if (game != startedGame) {
                    return;
                }
                startedGame.startPlay();
                startedGame.scoreView.setup();
            }
        });
        // Restricted game types also get launchFlutterSudoku 100 ms later, told whether a restore
        // took place.
        if (GameOptions.isRestricted(gameType)) {
            final boolean done = passRestore;
            final PlaySolitaireActivity la = launchActivity;
            MyHelpers.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (la != null) {
                        la.launchFlutterSudoku(done);
                    }
                }
            }, 100);
        }

        return game;
    }

    /**
     * Same teardown as resetScreen, followed by a fresh startGame.
     */
    public void restartGame() {
        gameView.reset();
        clearActors();

        TCard.releaseImages();
        TextObject.releaseTexture();

        // ゲームを終了
        endGame();

        // create a new game
        startGame();
    }

    /**
     * Both loops iterate over copies, because remove() changes the live arrays. Only TCard and
     * TextObject actors leave the stage, so the background group and the view stay; every overlay
     * child is removed. Actor.clear drops each actor's actions and listeners first.
     */
    public void clearActors() {
        Array<Actor> acs = new Array<Actor>(stage.getActors());
        for (Actor cc : acs) {
            if (cc instanceof TCard || (cc instanceof TextObject)) {
                cc.clear();
                cc.remove();
            }
        }
        for (Actor ac : new Array<Actor>(overlayGroup.getChildren())) {
            ac.clear();
            ac.remove();
        }
    }

    /**
     * Destroys the game and drops the reference; with no game, the call does nothing.
     */
    public void endGame() {
        // Finish the current game
        if (game != null) {
            game.destroy();
            game = null;
        }
    }

    /**
     * Clears the play view and its actors but keeps the game, unlike resetScreen.
     */
    public void resetView() {
        gameView.reset();
        clearActors();
    }

    /**
     * Called through PlaySolitaireActivity.onScreenAction once play has started: a resize that came
     * before the start pushes its insets and board size now.
     */
    public void handleScreenAction() {
        if (layoutPending) {
            applyViewState();
        }
    }

    /**
     * Same teardown as restartGame, without starting a new game.
     */
    public void resetScreen() {
        // Reset the play view
        gameView.reset();
        clearActors();

        TCard.releaseImages();
        TextObject.releaseTexture();

        // End the game and GC
        endGame();
    }

    @Override
    public void pause() {
        // Only forwarded when a game exists.
        if (game != null) {
            game.onPause();
        }
    }

    @Override
    public void render(float delta) { // override Screen.render(float deltaTime)
        try {
            if (GameOptions.getInstance().miscFlag) {
                refreshBackground();
            }
            if (game == null) {
                if (stage != null)
                    stage.act(delta);
                if (stage != null)
                    stage.draw();
            } else {
                synchronized (game) {
                    if (stage != null)
                        stage.act(delta);
                    if (stage != null)
                        stage.draw();
                }
            }
        } catch (java.lang.NullPointerException ex) {
            Log.i("PlayScreen", "ignore NullPointerException onDraw");
        }
    }

    @Override
    public void resize(int width, int height) {
        if (gameView == null) {
            return;
        }
        boolean previousLandscape = gameView.getWidth() > gameView.getHeight();

        backgroundGroup.setSize(SolitaireV.worldWidth, SolitaireV.worldHeight);
        backgroundImage.setSize(SolitaireV.worldWidth, SolitaireV.worldHeight);
        if (MyHelpers.currentActivity instanceof SelectGameActivity) {
            updateBackgroundBounds();
        }

        // The top margin of the view is dropped in landscape and for scoreType 2.
        currentMargin = (width > height || GameOptions.getInstance().scoreType == 2)
                ? 0 : baseMargin;

        boolean portrait = width < height;
        // In portrait the toolbar margin goes to the top or the bottom depending on topToolbar, where
        // PlaySolitaireActivity.updateLayout puts toolbar1_layout. In landscape it goes to the right.
        if (portrait) {
            // With scale 1 in portrait, topToolbar on and miniToolbar off, topMargin is 40. The
            // view's height is then world height minus 20 + 70 + 40 = 130, and y is 0.
            int margin = GameOptions.getInstance().miniToolbar ? smallMargin : sideMargin;
            topMargin = GameOptions.getInstance().topToolbar ? margin : 0;
            bottomMargin = GameOptions.getInstance().topToolbar ? 0 : margin;
            leftMargin = rightMargin = 0;
        } else {
            topMargin = leftMargin = bottomMargin = 0;
            rightMargin = sideMargin;
        }

        // 卓のサイズと位置を調整
        gameView.setSize(SolitaireV.worldWidth, SolitaireV.worldHeight - currentMargin - topBarSize - topMargin - bottomMargin);
        // Raising the view by bottomMargin keeps it clear of a bottom toolbar.
        gameView.setY(bottomMargin);
        overlayGroup.setSize(gameView.getWidth(), gameView.getHeight());

        // A started game gets the new insets and board size now; a game not yet started only gets
        // requestLayout. Previews are left to applyPreview.
        if (game != null && !(MyHelpers.currentActivity instanceof SelectGameActivity)) {
            if (game.isStarted()) {
                applyViewState();
            } else {
                game.requestLayout();
            }
        }
        layoutPending = true;

        // Previews are only flagged as resized. In play, a change between wider and taller views
        // sets miscFlag and reloads the background so the matching image variant is used.
        if (MyHelpers.currentActivity instanceof SelectGameActivity) {
            CardGameView.previewResized = true;
        } else {
            boolean portraitNew = gameView.getWidth() > gameView.getHeight();
            if (previousLandscape != portraitNew) {
                GameOptions.getInstance().miscFlag = true;
                refreshBackground();
            }
        }
    }

    /**
     * The first call only builds the background group and image, adds them to the stage and sets
     * miscFlag, so the texture loads on a later call. Previews that are off, or have no bounds
     * yet, are left as they are.
     */
    public void refreshBackground() {
        boolean preview = MyHelpers.currentActivity instanceof SelectGameActivity;
        GameOptions opt = GameOptions.getInstance();

        if (backgroundGroup == null && gameView == null) {
            backgroundGroup = new Group();
            backgroundGroup.setSize(SolitaireV.worldWidth, SolitaireV.worldHeight);
            backgroundImage = new Image();
            backgroundImage.setSize(SolitaireV.worldWidth, SolitaireV.worldHeight);
            backgroundImage.setAlign(Align.center);
            backgroundImage.setScaling(Scaling.fill);
            if (preview)
                updateBackgroundBounds();
            backgroundGroup.addActor(backgroundImage);
            stage.addActor(backgroundGroup);
            opt.miscFlag = true;
            return;
        } else if (preview && !opt.playPreview) {
            return;
        } else if (preview && CardGameView.previewBounds == null) {
            return;
        }

        // The flag is true when the view is wider than tall, in preview when the world is wider
        // than tall. It selects the light list entry or the "_l" file variant.
        boolean portrait = gameView != null && gameView.getWidth() > gameView.getHeight();
        if (preview)
            portrait = SolitaireV.worldWidth > SolitaireV.worldHeight;

        // miscFlag forces the cached texture to be disposed, so the loading below picks a new
        // file.
        if (opt.miscFlag) {
            if (background != null) {
                background.dispose();
                background = null;
            }
            opt.miscFlag = false;
        }
        // バックグランドイメージが壊れているか無ければデフォルトに戻す
        if (opt.getBackgroundListIndexFor() >= 0 && opt.getBackgroundListIndexFor() >= opt.backgroundList.size()) {
            opt.setBackground(opt.getBackground(), opt.getBackgroundColor(), -1, opt.getBackgroundListIndex());
        }
        if (opt.getBackgroundListIndex() >= 0 && opt.getBackgroundListIndex() >= opt.backgroundLightList.size()) {
            opt.setBackground(opt.getBackground(), opt.getBackgroundColor(), opt.getBackgroundListIndexFor(), -1);
        }
        boolean drawed = false;
        String bis = "ps_bg_2";
        String bgt = opt.getBackground();
        // With no background set, or a "ps_" one, list entries are used when either index is set.
        // path prefers backgroundList and lightPath prefers backgroundLightList, and the flag
        // above picks lightPath.
        if (bgt == null || (bgt.startsWith("ps_"))) {
            if ((opt.getBackgroundListIndexFor() >= 0 || opt.getBackgroundListIndex() >= 0)) {
                if (background == null) {
                    String path = opt.getBackgroundListIndexFor() >= 0 ? opt.backgroundList.get(opt.getBackgroundListIndexFor()) : opt.backgroundLightList.get(opt
                            .getBackgroundListIndex());
                    String lightPath = opt.getBackgroundListIndex() >= 0 ? opt.backgroundLightList.get(opt.getBackgroundListIndex()) : opt.backgroundList
                            .get(opt
                                    .getBackgroundListIndexFor());
                    if (gameView != null && portrait) {
                        path = lightPath;
                    }
                    try {
                        background = new Texture(Gdx.files.local(path));
                        drawed = true;
                    } catch (com.badlogic.gdx.utils.GdxRuntimeException ex) {
                        // On a load failure, drawed stays false, so the default theme image below
                        // is loaded.
                        opt.backgroundListIndex = -1;
                        drawed = false;
                    }
                } else {
                    drawed = true;
                }
                if (background != null) {
                    backgroundImage.setDrawable(new TextureRegionDrawable(background));
                }
            }
        } else {
            // Any other value is a local file; the flag switches it to its "_l.png" variant. If
            // loading fails, the option is switched to the user's first "bg" item, or to ps_bg_2,
            // and that takes effect on a later load.
            if (background == null) {
                String path = opt.getBackground();
                if (portrait) {
                    path = path.replace(".png", "_l.png");
                }
                try {
                    background = new Texture(Gdx.files.local(path));
                } catch (com.badlogic.gdx.utils.GdxRuntimeException ex) {
                    ArrayList<MyListItem> list = GameUser.getInstance().getItemsByType("bg");
                    if (list.size() > 0) {
                        opt.setBackground(list.get(0).valueFor("k"), opt.getBackgroundColor(), -1, -1);
                    } else {
                        opt.setBackground(bis, opt.getBackgroundColor(), -1, -1);
                    }
                }
            }
            if (background != null) {
                backgroundImage.setDrawable(new TextureRegionDrawable(background));
            }
        }
        // This branch runs whenever no list image was drawn, including every custom-file case.
        // Only ps_bg_2 and ps_bg_8 are kept; any other id falls back to ps_bg_2. A texture already
        // loaded is reused; otherwise images/pre_bg_ plus the theme id is loaded, with "_l" when
        // the flag is set, as a .jpg.
        if (!drawed) {
            bgt = opt.getBackground();
            bgt = (bis.equals(bgt) || "ps_bg_8".equals(bgt) ? bgt : bis);
            bgt = GameOptions.getThemeId(bgt);
            if (background == null) {
                String path = String.format(Locale.US, "images/pre_bg_%s%s", bgt, "");
                if (portrait) {
                    path += "_l";
                }
                path += ".jpg";
                background = new Texture(Gdx.files.internal(path));
            }
            backgroundImage.setDrawable(new TextureRegionDrawable(background));
        }
    }
}
