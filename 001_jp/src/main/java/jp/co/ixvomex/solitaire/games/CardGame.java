/*
 * Runs one solitaire game on a CardGameView: it owns the card lists, the play timer and score, the
 * shared undo history and the recorded autoplay, and leaves layout, hit testing, placing the deal
 * and most rules to subclasses through abstract methods and empty hooks. The constructor reads the
 * options and resets the game; updateLayout builds the deck, chooses the deal and calls
 * setupCards; startDealAnimation flies the cards in and ends in onUpdate, which unlocks the view.
 * Player moves put CardUndoItem entries into the static undoManager, saveUndoState commits them,
 * and undo replays them backwards through applyUndo. Autoplay steps through AutoPlayManager items
 * with runAutoPlay, and each finished move animation calls refreshState to schedule the next one.
 * Most deferred callbacks lock the instance and return once releaseView has set gameView to null.
 */
package jp.co.ixvomex.solitaire.games;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

import generated.outline.app.util.Outlines;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.ixvomex.awapi.AWapiOnRequestResultListener;
import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.activities.PlaySolitaireActivity;
import jp.co.ixvomex.solitaire.activities.SelectGameActivity;
import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.Constant;
import jp.co.ixvomex.solitaire.common.DemoPlayData;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.common.GameUser;
import jp.co.ixvomex.solitaire.gameparts.AutoPlayManager;
import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.ClearAnime;
import jp.co.ixvomex.solitaire.gameparts.DailyChallengeManager;
import jp.co.ixvomex.solitaire.gameparts.DatabaseManager;
import jp.co.ixvomex.solitaire.gameparts.MyUndoManager;
import jp.co.ixvomex.solitaire.gameparts.PlayInformation3;
import jp.co.ixvomex.solitaire.gameparts.Point;
import jp.co.ixvomex.solitaire.gameparts.Score;
import jp.co.ixvomex.solitaire.gameparts.TCard;
import jp.co.ixvomex.solitaire.gameparts.TextObject;
import jp.co.ixvomex.solitaire.gameparts.WinningDealsManager;
import jp.co.ixvomex.solitaire.manager.SendGame;
import jp.co.ixvomex.solitaire.mygdx.ParticleEffectActor;
import jp.co.ixvomex.solitaire.mygdx.PlayScreen;
import jp.co.ixvomex.solitaire.popup.CommonPopup;
import jp.co.ixvomex.solitaire.util.MyHelpers;
import jp.co.ixvomex.solitaire.util.PopupHelpers;

public abstract class CardGame implements CardGameView.OnUIEventListener {
    /**
     * Upper bound for TCard's standard width in setCardWidth; the constructor sets it to 1024, and
     * being static it is shared by every game instance.
     */
    protected static int maxCardWidth;
    /**
     * Static move lock: onFlick sets it just before an undo, and finishMove, onUpdate and
     * onNotifyTouch clear it.
     */
    protected static boolean moveLocked;
    /**
     * Static extra layout size: updateLayout zeroes it before prepareLayout and adds
     * Score.baseSize to it when Score.layoutVariant is 2.
     */
    public static int bonusScore;
    /**
     * Static copies written by saveLastDeal (deal code, deal id and daily date), so they outlive
     * the instance that wrote them.
     */
    public static int lastWinningDealId;
    public static String lastDealCode;
    public static boolean savedFlag;
    public static boolean savedWide;
    public static String savedText;
    public static String lastDailyChallengeDate;
    /**
     * Static and shared, so each constructor drops the previous game's history; it exists only
     * when the showStatus option is on and GameOptions.isCardGame accepts the game id, and every
     * record method returns at once while it is null.
     */
    protected static MyUndoManager<CardUndoItem> undoManager;
    /**
     * When set, playSound stays silent for "se_cancel" and returns 0.
     */
    protected boolean silentCancel;
    public boolean busy;
    boolean hasWaste;
    /**
     * Stream id returned by the deal sound in startDealAnimation; releaseView stops it when it is
     * not 0.
     */
    public int dealSoundId;
    /**
     * Set the first time checkAutoClear shows its confirm dialog, so that dialog appears at most
     * once per instance.
     */
    public boolean confirmShown;
    /**
     * Serialized autoplay items for the next autoplay deal; updateLayout loads them into
     * autoPlayManager and then sets this to null.
     */
    public String pendingPlayItems;
    /**
     * Background java.util.Timer that calls updateScore every second; startTimer replaces it, and
     * pauseTimer and stopGame cancel it and set it to null.
     */
    Timer timer;
    public boolean allowDashCodes;
    /**
     * Play time is now minus lastTickTime plus accumulatedTime: startTimer sets lastTickTime, and
     * pauseTimer folds the running span into accumulatedTime.
     */
    long lastTickTime;
    /**
     * Cards and target points of autoplay items flagged animeTogether, collected until a flush
     * item in runAutoPlay moves them in one animation; the two lists stay parallel, index for
     * index.
     */
    protected ArrayList<TCard> pendingMoveCards;
    long accumulatedTime;
    protected ArrayList<Point> pendingMovePoints;
    public int score;
    protected boolean nearSquare;
    public int moveCount;
    public boolean timerStopped;
    public boolean dealAnimating;
    // 移動アニメーション後にリスト間で移し替えるカード
    protected ArrayList<AutoPlayAddItem> pendingAddItems;
    protected boolean pendingNoAnim;
    /**
     * Per-row time of the last glow in playCardGlow, grown on demand, used to drop glows less than
     * 300 ms apart on the same row.
     */
    protected ArrayList<Long> cardTapTimes;
    public boolean gameEnded;
    public boolean stopped;
    public boolean timerPaused;
    /**
     * Cards being dragged and their start points, index for index; restoreMove moves them back and
     * sets both lists to null.
     */
    protected ArrayList<TCard> movingCards;
    protected ArrayList<Point> movingOrigins;
    /**
     * When set, a background tap puts a dragged stack back instead of being handled otherwise.
     */
    protected boolean cancelOnTap;
    public boolean allowUndo;
    public boolean hasJoker;
    protected boolean frozen;
    protected boolean shuffleEnabled;
    public boolean undoLocked;
    /**
     * Set when winning deals were wanted but none were stored, so the deal was shuffled;
     * getDisplayName then leaves out the deal label and updateDailyButtons dims the deal icons.
     */
    protected boolean randomWhenNoData;
    /**
     * Created lazily by positionCounter; shows the stock size from getWasteIndex and is blank at
     * 0.
     */
    protected TextObject counterText;
    protected boolean suppressUndo;
    /**
     * True only inside collectHintCards, so collectHintCard records cards only while hints are
     * being gathered.
     */
    protected boolean collectingHints;
    boolean autoRedeal;
    /**
     * Counted up in updateScore for each passing second without a drag; at 7 an idle game shows a
     * hint, and touches, moves and undo set it back to 0.
     */
    int idleTicks;
    /**
     * Makes startGame run at most once per instance.
     */
    boolean finishStarted;
    /**
     * Set by recordPlayOnExit and carried through saveState and restoreState, so startGame can
     * take back the play that was already recorded.
     */
    public boolean playCounted;
    protected boolean noSendData;
    protected int standardGap;
    public boolean autoPlay;
    protected int cardGap;
    // 列の横の間隔
    protected int cardSpacing;
    public boolean autoPlayPaused;
    protected int closedCardGap;
    public boolean isDemo;
    public int winningDealId;
    public String pendingDealCode;
    public String dailyChallengeDate;
    public boolean sendingData;
    String playCardsCode;
    public boolean raiseWasteCards;
    public boolean gameCleared;
    public int autoClearMode;
    /**
     * Restored from the saved state; when true it turns small gap mode off.
     */
    boolean openPlayMode;
    protected boolean lockAttached;
    public ArrayList<TCard> cards = new ArrayList<>();
    public ArrayList<TCard> bottomCards = new ArrayList<>();
    public ArrayList<TCard> extraCards = new ArrayList<>();
    public ArrayList<Actor> actorList = new ArrayList<>();
    // 山札など、カードを引くところ
    ArrayList<TCard> reserveCards = new ArrayList<>();
    // めくったカード置き場
    ArrayList<TCard> wasteCards = new ArrayList<>();
    /**
     * Redeals still allowed: redealStock counts it down only while it is 0 or more, so a negative
     * value never runs out; at 0 the stock base card looks different, and -7 makes addToWaste pick
     * another base card type.
     */
    int redealsLeft = -1;
    /**
     * Undo count used by the clear bonus, which adds 3000 / (undoCount + 1).
     */
    int undoCount = 0;
    public Score scoreView = new Score();
    /**
     * Stock origin; getBaseOrigin returns a new Point from baseX and baseY each time, so callers
     * may change it freely.
     */
    int baseX = 10;
    int baseY = 10;
    /**
     * Filled by collectHintCard during collectHintCards and flashed by showHint.
     */
    protected ArrayList<TCard> hintCards = new ArrayList<>();
    /**
     * Stuck flag with three states: null before the first check, TRUE after handleNoMoves found no
     * moves, FALSE otherwise; onTouchDown and tryCheckUndo recheck only on null or TRUE, and undo
     * sets FALSE.
     */
    Boolean noMoveState = null;
    // カードをアニメーションさせるときのdelay値
    // 通常、800
    public long animDelay = 800L;
    /**
     * When false, onUpdate does not start recording moves even if demo data exists.
     */
    public boolean playbackEnabled = true;
    protected AutoPlayManager autoPlayManager = new AutoPlayManager();
    /**
     * Place of this clear's time in the high scores, set in onGameClear; -1 until then.
     */
    public int hiscoreRank = -1;
    protected boolean playbackEnabledDefault = true;
    public boolean fromSelectGame;
    public boolean firstMoved;
    /**
     * Index given to setRestartIndex and returned by getCarryOver.
     */
    public int restartIndex;
    public boolean restarted;
    CardGameView gameView;
    String gameId;
    /**
     * Stock side after convertLayout, which folds 2 to 0 and 3 to 1, so isCompactMode is true when
     * this is 1.
     */
    int stockLocation;
    /**
     * Whether closed cards get the narrow gap in updateLayoutSize; on from the option or on the
     * select screen, and turned off by a restore in open play mode.
     */
    boolean smallGapMode;
    public boolean autoClearEnabled;
    /**
     * Current winning streak, loaded from play info at construction, restored from the saved state
     * and written out by saveState.
     */
    public int straightVictory;

    public CardGame(CardGameView view, String id) {
        bindAliases();
        fromSelectGame = MyHelpers.currentActivity instanceof SelectGameActivity;
        // undoManager is static: clear the last game's history first, since a new one is made
        // below only when the options allow it.
        undoManager = null;
        moveLocked = false;
        firstMoved = false;
        restartIndex = 0;
        restarted = false;
        gameView = view;
        gameId = id;
        GameOptions options = GameOptions.getInstance();
        stockLocation = convertLayout(options.stockLocation);
        // Small gaps for closed cards come from the option, and are forced on the game select
        // screen.
        smallGapMode = options.smallGapTableauClosed || MyHelpers.currentActivity instanceof SelectGameActivity;
        autoClearEnabled = options.autoClear;
        int[] size = MyHelpers.getScreenSize();
        int minSize = Math.min(size[0], size[1]);
        maxCardWidth = 1024;
        // Hook that receives the shorter screen side in pixels, e.g. 1080 on a 1080×1920 screen.
        onTimerTick(minSize);
        gameView.setListener(this);
        if (GameOptions.getInstance().showStatus && GameOptions.isCardGame(gameId)) {
            undoManager = new MyUndoManager<>();
        }
        // 最高連勝記録を取得する
        PlayInformation3.PlayInfoItem item = PlayInformation3.loadPlayInfo().get(gameId);
        if (item != null) {
            straightVictory = item.countStraightVictory;
        }
        // resetGame starts the timer, except on the select screen unless demoReset is set.
        resetGame();
    }

    /**
     * Runs first in the constructor, before any field of a subclass is set: subclasses point their
     * own names for CardGame's lists and view at them here.
     */
    protected void bindAliases() {
    }

    /**
     * Fixed pre-shuffle that empties its input: take the card at an index that starts at 2,
     * advance by a step that starts at 2 and grows by one each time (back to 0 after 11), and wrap
     * by the remaining size when the index runs past the end. For [a,b,c,d,e]: index 2 takes c, 4
     * wraps to 0 and takes a, 3 wraps to 0 and takes b, 4 wraps to 0 and takes d, then e, giving
     * [c,a,b,d,e].
     */
    private ArrayList<TCard> interleaveCards(ArrayList<TCard> cards) {
        // 間隔を変えながらカードを抜き出して並べ替える
        ArrayList<TCard> shuffled = new ArrayList<>();
        int v2 = 2;
        int increment = 2;
        for (; ; ) {
            int size = cards.size();
            if (size <= 0) {
                return shuffled;
            }
            if (v2 >= size) {
                v2 = v2 % size;
            }
            shuffled.add(cards.remove(v2));
            v2 = v2 + increment;
            if (++increment > 11) {
                increment = 0;
            }
        }
    }

    /**
     * Localized deal label from the current activity's resources; getDisplayName puts it before
     * the deal number.
     */
    public static String getDealLabel() {
        Locale.JAPAN.equals(Locale.getDefault());
        return MyHelpers.currentActivity.getString(R.string.deal_number_label);
    }

    /** The name DealInfoActivity reads the deal label by. */
    public static String deferredCards() {
        return getDealLabel();
    }

    /**
     * Starts or restarts the once-a-second updateScore ticks, but only with no popup open, and for
     * a cleared game only when scoreType is 1.
     */
    private void startTimer() {
        if (PopupHelpers.currentPopup == null && (!gameCleared || GameOptions.getInstance().scoreType == 1)) {
            synchronized (this) {
                // Any running timer is cancelled first so two never tick at once.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                timerPaused = false;
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        updateScore();
                    }
                };
                // The timing base restarts here; time from before a pause is already in
                // accumulatedTime.
                lastTickTime = System.currentTimeMillis();
                // The first tick runs at once, then every 1000 ms on the timer's own thread, which
                // is why updateScore posts its view work to the main handler.
                timer.schedule(task, 0L, 1000L);
                updateScore();
            }
        }
    }

    /**
     * Same item as recordMove, but handed to undoManager.addToPrevious rather than add.
     */
    public static void pushMove(TCard card, int moveType) {
        recordUndoItem(card, moveType, true);
    }

    /**
     * Both code forms take each named card out of the given list through findCard, so the input
     * keeps the cards the code does not name, and with two decks the second copy is found after
     * the first is taken; the result can be shorter than the deck.
     */
    private ArrayList<TCard> parseDealCode(String code, ArrayList<TCard> cards) {
        // 山札コードを解析し、TCard の配列を返す。
        //  (1) "N" で始まる形式: 種類1文字 + 番号1文字の繰り返し
        //  (2) "," 区切りの形式: 種類1文字 + 番号
        ArrayList<TCard> result = new ArrayList<>();
        // Comma form: each element is a type digit followed by a decimal number, split on commas
        // and line breaks, so "211" is type 2, number 11; an element shorter than two characters
        // ends the parse, and unknown cards are skipped.
        if (!code.startsWith("N")) {
            for (String element : code.split("[,\r\n]")) {
                if (element.length() < 2) {
                    return result;
                }
                int type = element.charAt(0) - '0';
                TCard col = findCard(cards, Integer.valueOf(element.substring(1)), type);
                if (col != null) {
                    result.add(col);
                }
            }
            return result;
        }
        // N form: after the leading N, characters are read in pairs; the bound i < len - 1 keeps
        // each pair's second character inside the string.
        int len = code.length();
        for (int i = 1; i < len && i < len - 1; i += 2) {
            int type = code.charAt(i) - '0';
            int next = i + 1;
            // The number stays a character code until decoded below: digits stand for 0 to 9 and
            // 'A' onward for 10 and up, so 'C' is 12 and 'D' is 13, the inverse of the encoding
            // built at the end of updateLayout.
            int no = code.charAt(next);
            // With allowDashCodes, a '-' starts a three-character entry: the next digit gives a
            // negated type and the character after it the number; setting i to next lets the
            // loop's += 2 step past all three.
            if (code.charAt(i) == '-' && allowDashCodes) {
                int dashType = -(code.charAt(next) - '0');
                int dashNo = code.charAt(next + 1);
                if (dashNo >= 'A') {
                    dashNo = dashNo - 65 + 10;
                } else {
                    dashNo = dashNo - 48;
                }
                TCard found = null;
                if (dashType == 4) {
                    for (TCard card : cards) {
                        if (card.type == dashType) {
                            cards.remove(card);
                            found = card;
                            break;
                        }
                    }
                } else {
                    for (TCard card : cards) {
                        if (card.no == dashNo && card.type == dashType) {
                            cards.remove(card);
                            found = card;
                            break;
                        }
                    }
                }
                if (found != null) {
                    result.add(found);
                }
                i = next;
            } else {
                // A type character below '0' ends the parse, as does a number character below '0'
                // unless the type is 4: the joker is written with number -1, which encodes to '/'
                // and decodes back to -1 here.
                if ((type < 0 || no < 48) && type != 4) {
                    break;
                }
                if (no >= 'A') {
                    no = no - 65 + 10;
                } else {
                    no = no - 48;
                }
                TCard col = findCard(cards, no, type);
                if (col != null) {
                    result.add(col);
                }
            }
        }
        return result;
    }

    public static void recordMove(TCard card, int moveType) {
        recordUndoItem(card, moveType, false);
    }

    /**
     * Builds one undo item for the card's move type: 1 and 2 keep whether the card was face up, 4
     * keeps list type, list index and touchability, 5 keeps value1, other types keep only key and
     * type; type 3 is never recorded. Values are narrowed to bytes, and applyUndo matches keys
     * with the same byte cast.
     */
    private static void recordUndoItem(TCard card, int moveType, boolean toPrevious) {
        if (undoManager == null) {
            return;
        }
        if (moveType == 3) {
            return;
        }
        CardUndoItemNormal undoItem = new CardUndoItemNormal();
        undoItem.key = (byte) card.key;
        undoItem.moveType = (byte) moveType;
        switch (moveType) {
            case 1:
            case 2:
                undoItem.value1 = (byte) (card.isOpen() ? 1 : 0);
                break;
            case 4:
                undoItem.value1 = (byte) card.getListType();
                undoItem.value2 = (byte) card.getListIndex();
                undoItem.value3 = (byte) (card.touchable ? 1 : 0);
                break;
            case 5:
                undoItem.value1 = (byte) card.getValue1();
                break;
            default:
                break;
        }
        if (toPrevious) {
            undoManager.addToPrevious(undoItem);
        } else {
            undoManager.add(undoItem);
        }
    }

    /**
     * Only move type 6 is stored: the redeal count before a redeal, which applyUndo writes back
     * into redealsLeft.
     */
    public static void recordUndoValue(int value, int moveType) {
        if (undoManager == null) {
            return;
        }
        CardUndoItemNormal undoItem = new CardUndoItemNormal();
        undoItem.moveType = (byte) moveType;
        if (moveType != 6) {
            return;
        }
        // 残りの配り直し回数
        undoItem.value1 = (byte) value;
        undoManager.add(undoItem);
    }

    /**
     * Stored as type 8 holding the points that were added; applyUndo subtracts them from score.
     */
    public static void recordScoreUndo(int value) {
        if (undoManager == null) {
            return;
        }
        CardUndoItemScore undoItem = new CardUndoItemScore();
        undoItem.moveType = 8;
        undoItem.score = value;
        undoManager.add(undoItem);
    }

    private void positionCounter() {
        // カウンターの位置を決める
        if (counterText == null && GameOptions.getInstance().infoMode >= 1 && !fromSelectGame) {
            int[] size = MyHelpers.getScreenSize();
            // Font size is 5% of the shorter screen side, e.g. 54 px on a 1080×1920 screen.
            int fontSize = (int) (Math.min(size[0], size[1]) * 0.05F);
            counterText = new TextObject(gameView.stage, "99", fontSize, Color.WHITE);
            counterText.setVisible(false);
            counterText.toFront();
            actorList.add(counterText);
        }
        if (counterText != null) {
            // Placed half a card width right of the stock origin and 0.7 card heights past it on
            // y, then converted from Android to libGDX stage coordinates.
            Vector2 point = getBaseOrigin();
            point.x += (float) (TCard.getStandardWidth() / 2);
            point.y = TCard.getStandardHeight() * 0.7F + point.y;
            Vector2 position = TCard.androidP2gdxP(point.x, point.y);
            counterText.setPosition(position.x, position.y);
        }
    }

    /**
     * Ends a player move: refreshState may auto-redeal or schedule the next autoplay step,
     * dealIfStuck checks for a clear or a dead end, and only then are moves unlocked.
     */
    protected void finishMove() {
        refreshState();
        if (!firstMoved) {
            firstMoved = true;
        }
        dealIfStuck();
        moveLocked = false;
    }

    /**
     * For destination type 0 each card after the first goes cardGap past the previous one on y, so
     * three cards from (100, 200) with cardGap 30 land at y 200, 230 and 260; the first card and
     * every other type use getTargetPoint.
     */
    protected Point resolveTarget(AutoPlayManager.PlayItem item, int index, Point prevPoint, TCard card) {
        AutoPlayManager.CardItem to = item.to;
        byte type = to.type;
        if (type == 0) {
            return prevPoint == null ? getTargetPoint(card, type, to.row, index)
                    : new Point(prevPoint.x, prevPoint.y + cardGap);
        }
        return getTargetPoint(card, type, to.row, index);
    }

    /**
     * Flashes the cards of one available move, or reports that there is none; nothing happens
     * while the view is busy or a hint is already showing.
     */
    public void showHint() {
        synchronized (this) {
            if (gameView == null) {
                return;
            }
            if (gameView.isBusy() || TCard.inHint) {
                return;
            }
            hintCards.clear();
            if (gameView == null) {
                return;
            }
            // hasNoMoves runs with collectingHints set, so the move it finds is reported through
            // collectHintCard into hintCards.
            collectHintCards();
            if (hintCards.size() > 0) {
                synchronized (this) {
                    if (gameView != null && !TCard.inHint) {
                        AppBean.playSoundEffect("se_cancel");
                        TCard.showHint(hintCards, new Runnable() {
                            @Override
                            public void run() {
                                // After the hint flashes, the cards the player has selected get
                                // their highlight back.
                                highlightDeckCards();
                            }
                        });
                    }
                }
                return;
            }
            MyHelpers.showToast(R.string.game_no_moves);
            playSound("se_over");
        }
    }

    /**
     * Card feedback: a full turn in 0.3 s when rotate is set, otherwise a particle glow throttled
     * per list index.
     */
    protected void playCardGlow(TCard card, boolean rotate) {
        if (rotate) {
            card.addAction(Actions.rotateBy(360.0F, 0.3F));
        } else {
            int row = card.getListIndex();
            if (cardTapTimes == null) {
                cardTapTimes = new ArrayList<>();
            }
            while (cardTapTimes.size() <= row) {
                cardTapTimes.add(Long.valueOf(0L));
            }
            long tapTime = System.currentTimeMillis();
            // A second glow on the same row within 300 ms is dropped.
            if (tapTime - cardTapTimes.get(row).longValue() < 300L) {
                return;
            }
            cardTapTimes.set(row, tapTime);
            float cx = card.getX(Align.center);
            float cy = card.getY(Align.center);
            // The effect is sized for a 100 px card and enlarged 1.4 times more, so a 150 px card
            // gives a scale of 2.1.
            float scale = TCard.getStandardWidth() / 100.0F * 1.4F;
            ParticleEffect effect = new ParticleEffect();
            effect.load(Gdx.files.internal("images/card_glow.p"), Gdx.files.internal("images"));
            effect.scaleEffect(scale);
            Actor actor = new ParticleEffectActor(effect);
            actor.setPosition(cx, cy);
            // In dark mode the first emitter's peak transparency is lowered to 0.3.
            if (GameOptions.getInstance().darkModeActive) {
                ParticleEmitter emitter = effect.getEmitters().get(0);
                emitter.getTransparency().setHigh(0.3F);
            }
            gameView.stage.addActor(actor);
            actor.toFront();
            effect.start();
        }
    }

    /**
     * Draws cards uniformly at random out of the list until it is empty, giving a random order and
     * leaving the input list empty.
     */
    protected ArrayList<TCard> shuffleWith(Random random, ArrayList<TCard> cards) {
        ArrayList<TCard> result = new ArrayList<>();
        for (; ; ) {
            int n = cards.size();
            if (n <= 0) {
                return result;
            }
            result.add(cards.remove(random.nextInt(n)));
        }
    }

    /**
     * Puts the dealt cards on the stage and starts the score display.
     */
    public void startGame() {
        if (finishStarted) {
            return;
        }
        finishStarted = true;
        // A play already counted on exit is taken back: one play fewer and the play time so far
        // removed, each only when the stored value stays valid, so allPlayTime 100 with 130 s
        // played stays 100.
        if (playCounted) {
            playCounted = false;
            updateScore();
            if (!autoPlay) {
                long playTime = scoreView.getTotalSeconds();
                HashMap<String, PlayInformation3.PlayInfoItem> map = PlayInformation3.loadPlayInfo();
                PlayInformation3.PlayInfoItem item = map.get(gameId);
                if (item != null) {
                    int countPlay = item.countPlay;
                    if (countPlay > 0) {
                        item.countPlay = countPlay - 1;
                    }
                    long allTime = item.allPlayTime - playTime;
                    if (allTime >= 0L) {
                        item.allPlayTime = allTime;
                    }
                    PlayInformation3.savePlayInfo(map);
                }
            }
        }
        // Bottom cards go on the stage first so the playing cards draw over them; extra cards are
        // added hidden.
        for (TCard card : bottomCards) {
            gameView.stage.addActor(card);
        }
        for (TCard card : cards) {
            gameView.stage.addActor(card);
        }
        if (extraCards != null) {
            for (TCard card : extraCards) {
                gameView.stage.addActor(card);
                card.setVisible(false);
            }
        }
        TCard.addAlls(bottomCards);
        TCard.addAlls(cards);
        if (extraCards != null) {
            TCard.addAlls(extraCards);
        }
        for (TCard card : cards) {
            card.clearActions();
        }
        // With a stock, the counter is placed and shown 0.1 s later, and the view is told which
        // list is the stock.
        if (reserveCards != null && reserveCards.size() > 0) {
            gameView.addAction(Actions.delay(0.1F, Actions.run(new Runnable() {
                @Override
                public void run() {
                    if (gameView == null) {
                        return;
                    }
                    positionCounter();
                    if (counterText != null) {
                        counterText.setVisible(true);
                        updateCounter();
                    }
                }
            })));
            gameView.stockCards = reserveCards;
        }
        // Pushes the elapsed time into the score view before it is set up on the main thread.
        getElapsedSeconds();
        MyHelpers.handler.post(new Runnable() {
            @Override
            public void run() {
                scoreView.setup();
                scoreView.refresh();
            }
        });
        Activity activity = MyHelpers.currentActivity;
        if (activity instanceof PlaySolitaireActivity) {
            ((PlaySolitaireActivity) activity).onScreenAction();
            // The board accepts touches again only in the play activity.
            gameView.locked = false;
        }
    }

    /**
     * Runs when the deal has settled; on the select screen it only refreshes state.
     */
    protected void onUpdate() {
        if (fromSelectGame) {
            refreshState();
            return;
        }
        Activity activity = MyHelpers.currentActivity;
        if (!(activity instanceof PlaySolitaireActivity)) {
            return;
        }
        PlaySolitaireActivity playActivity = (PlaySolitaireActivity) activity;
        // Moves are recorded only when demo data exists for this game, outside autoplay, and with
        // playback enabled.
        autoPlayManager.recording = DemoPlayData.hasDemo(gameId) && !autoPlay && playbackEnabled;
        autoPlayManager.copyRecording();
        if (!autoPlay) {
            autoPlayManager.clear();
            // 配るときの記録はアンドゥしない
            if (undoManager != null) {
                undoManager.clear();
            }
        }
        if (counterText != null) {
            counterText.setVisible(true);
            updateCounter();
        }
        moveLocked = false;
        refreshState();
        if (!autoPlay) {
            dealIfStuck();
        } else {
            // In autoplay the stuck check is skipped and the speed controls are shown instead.
            setDeckViewVisible(true);
        }
        playActivity.onScreenAction();
        gameView.locked = false;
    }

    /**
     * Inserts before the first card whose list index is greater, so a list sorted by index stays
     * sorted: indexes [1,3,5] with 4 give [1,3,4,5]; an equal index goes after, and a new largest
     * index goes at the end.
     */
    protected void insertByListIndex(ArrayList<TCard> list, int listIndex, TCard card) {
        int position = -1;
        for (TCard next : list) {
            position++;
            if (next.getListIndex() > listIndex) {
                list.add(position, card);
                return;
            }
        }
        list.add(card);
    }

    /**
     * Hook between the tap highlight fading out and the next step; the default runs the callback
     * at once.
     */
    protected void runAfterHighlight(TCard card, Runnable callback) {
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * Stock size without the base card that addToWaste puts at index 0: a base plus 24 cards gives
     * 24, and an empty list gives -1.
     */
    protected int getWasteIndex() {
        return reserveCards.size() - 1;
    }

    /**
     * Deal animation: every card flies in from above the view to its centre, then spreads to the
     * place setupCards gave it, and onUpdate runs when that ends.
     */
    protected void startDealAnimation() {
        gameView.locked = true;
        dealAnimating = true;
        // Z order restarts from 2, bottom cards under all playing cards, each group in list order.
        int zIndex = 1;
        for (TCard card : bottomCards) {
            gameView.stage.addActor(card);
            zIndex++;
            card.setZIndex(zIndex);
        }
        for (TCard card : cards) {
            zIndex++;
            card.setZIndex(zIndex);
        }
        // On the select screen there is no animation.
        if (fromSelectGame) {
            onUpdate();
            return;
        }
        dealSoundId = AppBean.playSoundEffect("se_move");
        Point startPoint = new Point(gameView.getViewWidth() / 2 - TCard.getStandardWidth() / 2,
                -TCard.getStandardHeight());
        Vector2 centerPoint = new Point(gameView.getViewWidth() / 2 - TCard.getStandardWidth() / 2,
                gameView.getViewHeight() / 2 - TCard.getStandardHeight() / 2);
        final ArrayList<TCard> dealt = new ArrayList<>();
        final ArrayList<Point> targets = new ArrayList<>();
        Point stockPoint = null;
        // Each card's laid-out point is saved before it moves to the start point; stock cards keep
        // only the first stock card's point, since they all return there.
        for (TCard card : cards) {
            dealt.add(card);
            if (reserveCards != null && reserveCards.indexOf(card) >= 0) {
                if (stockPoint == null) {
                    stockPoint = card.getPoint();
                }
                card.setPoint(startPoint);
                continue;
            }
            targets.add(card.getPoint());
            card.setPoint(startPoint);
        }
        // When the stock holds at most its base card and the last dealt card is face up, that card
        // flies face down and opens only after the spread.
        final boolean hideTop = reserveCards.size() <= 1 && dealt.size() > 0
                && ((TCard) Outlines.getFromEnd(dealt, 1)).isOpen();
        final TCard topCard;
        if (hideTop) {
            topCard = (TCard) Outlines.getFromEnd(dealt, 1);
            topCard.toClose(false);
            topCard.setOpenAndCloseForDisplay();
        } else {
            topCard = null;
        }
        // The stock base card is hidden during the flight.
        if (reserveCards.size() > 0) {
            reserveCards.get(0).setVisible(false);
        }
        final Point stockTarget = stockPoint;
        gameView.setOnAnimationEnd(new Runnable() {
            @Override
            public void run() {
                // Second stage: stock cards jump back to the stock point and the rest spread over
                // 0.3 s, using targets in the order they were saved.
                synchronized (CardGame.this) {
                    if (gameView == null) {
                        return;
                    }
                    ArrayList<TCard> spread = new ArrayList<>();
                    ArrayList<Point> spreadPoints = new ArrayList<>();
                    int index = 0;
                    for (TCard card : dealt) {
                        if (reserveCards != null && reserveCards.indexOf(card) >= 0) {
                            if (stockTarget != null) {
                                card.setPoint(stockTarget);
                            }
                            continue;
                        }
                        spread.add(card);
                        spreadPoints.add(targets.get(index));
                        index++;
                    }
                    if (reserveCards.size() > 0) {
                        reserveCards.get(0).setVisible(true);
                    }
                    gameView.setOnAnimationEnd(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (CardGame.this) {
                                if (gameView == null) {
                                    return;
                                }
                                if (hideTop) {
                                    topCard.toOpen(true);
                                }
                                dealAnimating = false;
                                onUpdate();
                            }
                        }
                    });
                    gameView.moveCards(spread, spreadPoints, 0.3F, 0.0F);
                }
            }
        });
        // First stage: all dealt cards to the centre in 0.7 s.
        gameView.moveCardsTo(dealt, centerPoint.x, centerPoint.y, 0.7F);
    }

    /**
     * Slides every card away: the target is the first card's x and its y plus 1.4 times the view's
     * longer side, e.g. 2688 px further for a 1920 px side.
     */
    public void moveAllCards(float duration) {
        if (gameView == null) {
            return;
        }
        ArrayList<TCard> movedCards = new ArrayList<>();
        movedCards.addAll(cards);
        movedCards.addAll(bottomCards);
        if (movedCards.size() < 1) {
            return;
        }
        Vector2 startPoint = movedCards.get(0).getPoint();
        gameView.moveCardsTo(
                movedCards,
                startPoint.x,
                Math.max(gameView.getWidth(), gameView.getHeight()) * 1.4F + startPoint.y,
                duration
        );
    }

    public CardGameView getGameView() {
        return gameView;
    }

    /**
     * Hook around a deferred move; the default runs it directly.
     */
    protected void runSafely(Runnable callback) {
        callback.run();
    }

    /**
     * closedCardGap is taken from the original cardGap before cardGap is rescaled. In small gap
     * mode: a landscape select screen uses 8% of card height (at least 2) for closed cards and 30%
     * of card height for open ones. Otherwise closed cards get a third of the gap, so 60 gives 20,
     * and open cards get cardGap times Constant.overlayAlpha.
     */
    protected void updateLayoutSize() {
        int gap = closedCardGap = cardGap;
        if (smallGapMode) {
            Rectangle rect = CardGameView.displayRect;
            closedCardGap = fromSelectGame && rect != null && rect.width > rect.height
                    ? (int) Math.max(TCard.getStandardHeight() * 0.08F, 2.0F)
                    : gap / 3;
            float base;
            float ratio;
            if (fromSelectGame && rect != null && rect.width > rect.height) {
                base = TCard.getStandardHeight();
                ratio = 0.3F;
            } else {
                base = cardGap;
                ratio = Constant.overlayAlpha;
            }
            cardGap = (int) (base * ratio);
        }
        // Publishes this game's standard gap to TCard's static field.
        TCard.STANDARD_GAP = standardGap;
    }

    /**
     * Clears per-game counters and card state and restarts the timer; on the select screen it is
     * skipped unless demoReset is set.
     */
    protected void resetGame() {
        if (MyHelpers.currentActivity instanceof SelectGameActivity && !GameOptions.getInstance().demoReset) {
            return;
        }
        gameView.touchCount = 0;
        stopped = false;
        noMoveState = null;
        idleTicks = 0;
        restarted = false;
        sendingData = false;
        gameCleared = false;
        moveCount = 0;
        undoCount = 0;
        // Drops the running flag of any clear animation from the previous game.
        ClearAnime.running = false;
        for (TCard card : cards) {
            card.reset();
        }
        startTimer();
        scoreView.setVisible(true);
    }

    public void refreshLayout() {
        // A game that has been thrown away (the screen is starting the next one) has no view to lay out.
        if (gameView == null) return;
        // Re-reads the stock side so a change made by a flick takes effect.
        stockLocation = convertLayout(GameOptions.getInstance().stockLocation);
        updateLayoutForSize(gameView.getViewWidth(), gameView.getViewHeight());
    }

    /**
     * Also reached through startAutoAlignment; delegates to the dealIfStuck hook.
     */
    public boolean checkFinish() {
        return dealIfStuck();
    }

    public synchronized void resizeBoard(int width, int height) {
        updateLayoutForSize(width, height);
    }

    /**
     * Elapsed seconds from the timing base, also pushed to the score view: 60000 ms accumulated
     * plus 4500 ms since lastTickTime gives 64; a cleared game reports 0.
     */
    int getElapsedSeconds() {
        int elapsedSec = (int) (System.currentTimeMillis() - lastTickTime + accumulatedTime) / 1000;
        if (gameCleared) {
            elapsedSec = 0;
        }
        updateTime(elapsedSec);
        return elapsedSec;
    }

    /**
     * Reverts one undo unit; running card actions are stopped first so no animation overwrites the
     * restored state.
     */
    protected void applyUndo(MyUndoManager.MyUndoUnit<CardUndoItem> undoUnit) {
        if (gameView == null) {
            return;
        }
        gameView.clearSelection();
        int count = undoUnit.items.size();
        if (count > 0) {
            for (TCard card : cards) {
                card.clearActions();
            }
        }
        for (int i = 0; i < count; i++) {
            CardUndoItem item = undoUnit.items.get(i);
            TCard card = null;
            // Cards are found by key with the same byte cast used when recording.
            for (TCard next : cards) {
                if ((byte) next.key == item.key) {
                    card = next;
                    break;
                }
            }
            // Items whose card is missing are skipped, except types 6, 7 and 8, which carry no
            // card.
            if (card != null || item.moveType == 6 || item.moveType == 7 || item.moveType == 8) {
                switch (item.moveType) {
                    case 1:
                    case 2:
                        if (((CardUndoItemNormal) item).value1 == 1) {
                            card.toOpen(false);
                        } else {
                            card.toClose(false);
                        }
                        break;
                    case 4: {
                        CardUndoItemNormal normalItem = (CardUndoItemNormal) item;
                        // Type 4 goes to the moveCardTo hook with the saved list type, list index
                        // and touchability.
                        moveCardTo(card, normalItem.value1, normalItem.value2, normalItem.value3 == 1);
                        break;
                    }
                    case 5:
                        card.setValue1(((CardUndoItemNormal) item).value1);
                        break;
                    case 6: {
                        // The stock base only changes look when the count crosses zero: from 0
                        // back to 1 it becomes redealable again, while 2 back to 3 redraws
                        // nothing.
                        int prevRedeal = redealsLeft;
                        byte restored = (byte) (redealsLeft = ((CardUndoItemNormal) item).value1);
                        if (prevRedeal != 0 && restored != 0) {
                            break;
                        }
                        TCard baseCard = reserveCards.get(0);
                        if (redealsLeft == 0) {
                            baseCard.toRedealNG();
                        } else {
                            baseCard.toRedealOK();
                        }
                        break;
                    }
                    // Type 7 holds a whole score to restore and type 8 a delta to take away.
                    case 7:
                        score = ((CardUndoItemScore) item).score;
                        updateScore();
                        break;
                    case 8:
                        score -= ((CardUndoItemScore) item).score;
                        updateScore();
                        break;
                    default:
                        break;
                }
            }
        }
        // Removes every waste entry of type -1, the base card kind addToWaste makes when
        // redealsLeft is -7.
        if (wasteCards != null && wasteCards.size() > 0) {
            for (; ; ) {
                TCard found = null;
                for (TCard wasted : wasteCards) {
                    if (wasted.type == -1) {
                        found = wasted;
                        break;
                    }
                }
                if (found == null) {
                    break;
                }
                wasteCards.remove(found);
            }
        }
        // Cards are redrawn from the restored lists under the instance lock.
        synchronized (this) {
            refreshBoard();
        }
        undoManager.finishUndo();
        if (counterText != null) {
            updateCounter();
        }
    }

    /**
     * Called after each move or animation: outside autoplay it may auto-redeal, in autoplay it
     * schedules the next item.
     */
    public void refreshState() {
        if (!autoPlay) {
            boolean redealt = false;
            // Auto-redeal needs the autoRedeal flag, the auto-open-stock option or the select
            // screen, an empty waste, and more than the base card in the stock; it then redeals,
            // commits the undo unit and returns.
            if (autoRedeal && (GameOptions.getInstance().autoOpenStock || fromSelectGame) && noPendingMove()) {
                if (reserveCards != null && reserveCards.size() > 1) {
                    if (!fromSelectGame) {
                        AppBean.playSoundEffect("se_undo");
                    }
                    synchronized (this) {
                        redealStock();
                        saveUndoState();
                        redealt = true;
                    }
                }
            }
            if (redealt) {
                return;
            }
        }
        if (autoPlay) {
            // The next autoplay item runs after animDelay, 0.8 s by default or 0.3 s at fast
            // speed, unless autoplay is paused, and is animated unless isInstantItem says
            // otherwise.
            gameView.addAction(Actions.delay(animDelay / 1000.0F, Actions.run(new Runnable() {
                @Override
                public void run() {
                    synchronized (CardGame.this) {
                        if (gameView != null && !autoPlayPaused) {
                            runAutoPlay(!isInstantItem(autoPlayManager.peek()));
                        }
                    }
                }
            })));
        }
    }

    /**
     * True while the timer runs and also while it is paused, so a paused game still counts as in
     * progress for undo and saveState.
     */
    public boolean isTimerRunning() {
        if (timer != null && !timerStopped) {
            return true;
        }
        return timerPaused;
    }

    protected void highlightFirstThen(ArrayList<TCard> candidates, Runnable callback) {
        highlightThen(candidates.get(0), callback);
    }

    /**
     * Plays the next recorded item; the move's finished animation calls refreshState, which
     * schedules the following one. With no items left it checks for a clear and returns false.
     */
    protected synchronized boolean runAutoPlay(final boolean animate) {
        final AutoPlayManager.PlayItem item = autoPlayManager.peek();
        if (item == null) {
            // The replay has ended: the clear is checked as after a played move (finishMove).
            dealIfStuck();
            return false;
        }
        // A together-flagged item with no cards is a flush marker: it applies the queued list
        // transfers and moves all queued cards in one 0.34 s animation.
        if (item.animeTogether != 0 && item.targetCount == 0) {
            autoPlayManager.remove(item);
            if (pendingMoveCards != null && pendingMoveCards.size() != 0) {
                if (pendingAddItems != null) {
                    for (AutoPlayAddItem addItem : pendingAddItems) {
                        addItem.source.remove(addItem.card);
                        addItem.destination.add(addItem.card);
                    }
                }
                runSafely(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (CardGame.this) {
                            if (gameView == null) {
                                return;
                            }
                            gameView.setOnAnimationEnd(new Runnable() {
                                @Override
                                public void run() {
                                    onAnimationEnd();
                                    pendingAddItems = null;
                                    refreshState();
                                }
                            });
                            gameView.moveCards(pendingMoveCards, pendingMovePoints, 0.34F, 0.0F);
                            pendingMoveCards = null;
                            pendingMovePoints = null;
                        }
                    }
                });
                return true;
            }
            refreshState();
            return true;
        }
        // Lists are looked up by item type and row in getStackArrays, so every type an item names
        // must be there.
        SparseArray<ArrayList<ArrayList<TCard>>> sparse = getStackArrays();
        final ArrayList<TCard> fromList = sparse.get(item.from.type).get(item.from.row);
        AutoPlayManager.CardItem from2 = item.from2;
        final ArrayList<TCard> froms2 = from2 != null ? sparse.get(from2.type).get(item.from2.row) : null;
        AutoPlayManager.CardItem to = item.to;
        byte row = to.row;
        final ArrayList<TCard> toList;
        final ArrayList<TCard> selected;
        // Row codes: 100 means the first list of the type and is rewritten to 0 for target lookup,
        // 101 a throwaway list, and 99 no destination list.
        if (row == 100) {
            toList = sparse.get(to.type).get(0);
            selected = collectFromItem(item, fromList);
            item.to.row = 0;
        } else if (row == 101) {
            toList = new ArrayList<>();
            selected = collectFromItem(item, fromList);
        } else {
            toList = row != 99 ? sparse.get(to.type).get(item.to.row) : null;
            selected = collectFromItem(item, fromList);
        }
        // An item whose cards are not there is dropped and the next one tried; each retry removes
        // an item, so the recursion ends with the list.
        if (selected == null) {
            autoPlayManager.remove(item);
            return runAutoPlay(animate);
        }
        // A second source adds its card at from2.column; if that column equals its size there is
        // no card there and the item is dropped.
        if (froms2 != null) {
            if (item.from2.column == froms2.size()) {
                autoPlayManager.remove(item);
                return runAutoPlay(animate);
            }
            selected.add(froms2.get(item.from2.column));
        }
        // Performs the move: take the cards out of their sources, compute targets in order, add
        // them to the destination, run the hooks, then animate or queue.
        final Runnable moveAction = new Runnable() {
            @Override
            public void run() {
                synchronized (CardGame.this) {
                    if (gameView == null) {
                        return;
                    }
                    autoPlayManager.remove(item);
                    ArrayList<Point> points = new ArrayList<>();
                    Point point = null;
                    int index = 0;
                    for (TCard card : selected) {
                        fromList.remove(card);
                        if (froms2 != null) {
                            froms2.remove(card);
                        }
                        // resolveTarget gets the previous point so stacked cards chain one gap
                        // apart.
                        point = resolveTarget(item, index, point, card);
                        points.add(point);
                        index++;
                    }
                    if (toList != null) {
                        toList.addAll(selected);
                    }
                    // Hook order: indices are updated before z order, face and sound, and
                    // appendAutoMove adds the waste fan last.
                    updateCardIndices(fromList, toList, item);
                    onItemMoved(item, selected);
                    onMoveFinished(selected, item);
                    appendAutoMove(item, selected, points);
                    // Together-flagged moves only queue their cards here, and refreshState moves
                    // on to the next item.
                    if (item.animeTogether != 0) {
                        // 同時に動かすものはまとめてアニメーションさせる
                        if (pendingMoveCards == null) {
                            pendingMoveCards = new ArrayList<>();
                            pendingMovePoints = new ArrayList<>();
                        }
                        pendingMoveCards.addAll(selected);
                        pendingMovePoints.addAll(points);
                        refreshState();
                        return;
                    }
                    gameView.setOnAnimationEnd(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (CardGame.this) {
                                if (gameView == null) {
                                    return;
                                }
                                onAnimationEnd();
                                refreshState();
                            }
                        }
                    });
                    gameView.moveCards(selected, points, 0.2F, 0.0F);
                }
            }
        };
        // Only animated single items highlight their source first and count as a move: two sources
        // highlight two cards in turn, and an empty selection highlights the stock base.
        if (animate && item.animeTogether == 0) {
            if (froms2 != null) {
                highlightThen(selected.get(0), new Runnable() {
                    @Override
                    public void run() {
                        synchronized (CardGame.this) {
                            if (gameView == null) {
                                return;
                            }
                            highlightThen(selected.get(1), moveAction);
                        }
                    }
                });
            } else if (selected.size() <= 0) {
                if (reserveCards.size() > 0) {
                    highlightThen(reserveCards.get(0), moveAction);
                } else {
                    moveAction.run();
                }
            } else {
                highlightFirstThen(selected, moveAction);
            }
            countMove();
        } else {
            moveAction.run();
        }
        return true;
    }

    /**
     * Shows the tap highlight on a card and runs the callback through runAfterHighlight once it
     * has faded.
     */
    protected void highlightThen(final TCard card, final Runnable callback) {
        if (gameView == null) {
            return;
        }
        // The highlight image is made once per view from the play screen's atlas and reused.
        if (gameView.tapHighlight == null) {
            gameView.tapHighlight = new Image(((PlayScreen) MyHelpers.playScreen).atlas.findRegion("card_tap_highlight"));
            gameView.stage.addActor(gameView.tapHighlight);
            gameView.tapHighlight.setOrigin(Align.center);
        }
        // Scaled to the card width and lifted above all other children of its parent.
        gameView.tapHighlight.setScale(TCard.getStandardWidth() / gameView.tapHighlight.getWidth());
        gameView.tapHighlight.setZIndex(gameView.tapHighlight.getParent().getChildren().size - 1);
        // White resets alpha to 1, so a highlight faded out by the previous call shows again.
        gameView.tapHighlight.setColor(Color.WHITE);
        // Centred across the card, with its y half a card height above the card's y.
        gameView.tapHighlight.setPosition(
                (TCard.getStandardWidth() - gameView.tapHighlight.getWidth()) / 2.0F + card.getX(),
                TCard.getStandardHeight() * 0.5F + card.getY()
        );
        gameView.tapHighlight.addAction(
                Actions.sequence(
                        Actions.fadeOut(getFadeDuration()),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                runAfterHighlight(card, callback);
                            }
                        })
                )
        );
    }

    /**
     * Default highlights only the given card and returns it alone; multi is not used here.
     */
    public ArrayList<TCard> highlightCard(TCard card, boolean highlight, boolean multi) {
        card.toHighlight(highlight);
        ArrayList<TCard> result = new ArrayList<>();
        result.add(card);
        return result;
    }

    /**
     * Items flagged animeTogether 2 keep their z order.
     */
    protected void onItemMoved(AutoPlayManager.PlayItem item, ArrayList<TCard> selected) {
        if (item.animeTogether != 2) {
            bringToFront(selected);
        }
    }

    /**
     * True only when the waste list exists and is empty; refreshState auto-redeals only then.
     */
    protected boolean noPendingMove() {
        return wasteCards != null && wasteCards.size() == 0;
    }

    /**
     * Moves each card to the end of cards and to the front of its stage parent, so list order
     * matches draw order and the last card in selected ends on top; cards not in the list change
     * draw order only.
     */
    public void bringToFront(ArrayList<TCard> selected) {
        synchronized (this) {
            for (TCard card : selected) {
                if (cards.remove(card)) {
                    cards.add(card);
                }
                card.toFront();
            }
        }
    }

    public boolean isFinishing() {
        return gameEnded || timerStopped;
    }

    public void bringCardFront(TCard card) {
        synchronized (this) {
            if (cards.remove(card)) {
                cards.add(card);
            }
            card.toFront();
        }
    }

    public boolean hasDealCode() {
        return playCardsCode != null || pendingDealCode != null;
    }

    /**
     * Gives each list its own z order from 2 upward; the raw list holds lists of TCard.
     */
    @SuppressWarnings("unchecked")
    public void setZIndices(ArrayList stacks) {
        for (ArrayList<TCard> list : (ArrayList<ArrayList<TCard>>) stacks) {
            int zIndex = 1;
            for (TCard card : list) {
                zIndex++;
                card.setZIndex(zIndex);
            }
        }
    }

    /**
     * With redeals left or unlimited, true when waste and stock together hold more than one card;
     * otherwise only when the stock has cards besides its base, so a lone base with redealsLeft 0
     * gives false.
     */
    protected boolean canRedeal() {
        if (redealsLeft != 0 && wasteCards.size() + reserveCards.size() > 1) {
            return true;
        }
        return reserveCards.size() > 1;
    }

    /**
     * True only when the game holds no cards at all.
     */
    public boolean isStockEmpty() {
        return cards.size() == 0;
    }

    /**
     * Gap of 5 px when the shorter side is under 320 and 10 otherwise, but at least the score bar
     * size plus 2 in layout variant 1: baseSize 40 gives 42.
     */
    protected int calcSpacing(int width, int height) {
        int spacing = Math.min(width, height) < 320 ? 5 : 10;
        int scoreSpacing = 0;
        if (Score.layoutVariant == 1) {
            scoreSpacing = (int) (0 + Score.baseSize);
        }
        scoreSpacing += 2;
        return Math.max(spacing, scoreSpacing);
    }

    /**
     * Puts a dragged stack back; false when nothing is being dragged.
     */
    public boolean cancelMove() {
        if (movingCards != null) {
            restoreMove(null);
            return true;
        }
        return false;
    }

    /**
     * Undoes the last committed unit, only while the game is running or paused; the undo itself
     * counts as a move.
     */
    public synchronized boolean undo() {
        if (!isTimerRunning()) {
            return false;
        }
        idleTicks = 0;
        AppBean.playSoundEffect("se_undo");
        MyUndoManager.MyUndoUnit<CardUndoItem> undoUnit = undoManager.undo();
        if (undoUnit == null) {
            return false;
        }
        undoCount++;
        boolean undone = undoUnit.items.size() > 0;
        if (undone) {
            countMove();
            // The recorded autoplay drops trailing items that isTableauMove accepts, then one more
            // item.
            while (true) {
                AutoPlayManager.PlayItem item = autoPlayManager.last();
                if (item == null || !isTableauMove(item)) {
                    break;
                }
                autoPlayManager.removeLast();
            }
            autoPlayManager.removeLast();
        }
        noMoveState = Boolean.FALSE;
        applyUndo(undoUnit);
        return undone;
    }

    protected boolean restoreMove(ArrayList<TCard> skipCards) {
        // ドロップされたカードをアニメーションで元に戻す
        if (movingCards != null) {
            bringToFront(movingCards);
            // With skipCards, the last skipCards.size() dragged cards snap back at once and the
            // rest animate over 0.1 s: 5 dragged with 2 skipped snap cards 3 and 4 and move cards
            // 0 to 2.
            if (skipCards != null && skipCards.size() > 0) {
                ArrayList<TCard> backCards = new ArrayList<>();
                ArrayList<Point> backPoints = new ArrayList<>();
                int skipCount = skipCards.size();
                int allCount = movingCards.size();
                for (int i = 0; i < allCount; i++) {
                    TCard card = movingCards.get(i);
                    if (i >= allCount - skipCount) {
                        card.setPoint(movingOrigins.get(i));
                    } else {
                        backCards.add(card);
                        backPoints.add(movingOrigins.get(i));
                    }
                }
                if (backCards.size() > 0) {
                    gameView.moveCards(backCards, backPoints, 0.1F, 0.0F);
                }
            } else if (movingCards.size() > 0) {
                gameView.moveCards(movingCards, movingOrigins, 0.1F, 0.0F);
            }
            // Drag state ends here on every path, and the counter is shown again.
            movingCards = null;
            movingOrigins = null;
            if (counterText != null) {
                counterText.setVisible(true);
            }
            return true;
        }
        return false;
    }

    public boolean hasUndoManager() {
        return undoManager != null;
    }

    /**
     * Recomputes small gap mode and stock side from the options, and lays out again only once the
     * view has a width.
     */
    public void refreshLayoutMode() {
        boolean small;
        if (!GameOptions.getInstance().smallGapTableauClosed) {
            small = MyHelpers.currentActivity instanceof SelectGameActivity;
        } else {
            small = true;
        }
        smallGapMode = small;
        stockLocation = convertLayout(GameOptions.getInstance().stockLocation);
        if (gameView.getViewWidth() > 0) {
            updateLayoutForSize(gameView.getViewWidth(), gameView.getViewHeight());
        }
    }

    /**
     * Shows or hides the autoplay controls on the UI thread, refreshing the speed buttons when
     * shown.
     */
    public void setDeckViewVisible(final boolean visible) {
        MyHelpers.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View deckFrame = MyHelpers.currentActivity.findViewById(R.id.autoplay_controls);
                if (deckFrame != null) {
                    deckFrame.setVisibility(visible ? View.VISIBLE : View.GONE);
                    if (visible) {
                        updateUndoButtons();
                    }
                }
            }
        });
    }

    /**
     * Runs hasNoMoves with collectingHints set so it fills hintCards; returns true when a move
     * exists.
     */
    protected boolean collectHintCards() {
        collectingHints = true;
        boolean canMove = !hasNoMoves();
        collectingHints = false;
        return canMove;
    }

    /**
     * Card width is the given width times the view's card scale, capped at maxCardWidth: 200 at
     * scale 1.2 gives 240.
     */
    protected void setCardWidth(int width) {
        synchronized (this) {
            TCard.setStandardWidth((int) Math.min(width * gameView.cardScale, maxCardWidth));
        }
    }

    /**
     * Also true when undo is off.
     */
    public boolean isUndoEmpty() {
        return undoManager == null || undoManager.isEmpty();
    }

    public boolean isNotCompactMode() {
        return !isCompactMode();
    }

    /**
     * Sets the second and third children of the autoplay controls: both enabled when paused;
     * otherwise the second is disabled and dimmed to half alpha at the 800 ms delay, and the third
     * at any other delay.
     */
    @SuppressLint("NewApi")
    public void updateUndoButtons() {
        MyHelpers.handler.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout layout = (FrameLayout) MyHelpers.currentActivity.findViewById(R.id.autoplay_controls);
                if (layout == null) {
                    return;
                }
                ImageButton normalButton = (ImageButton) layout.getChildAt(1);
                ImageButton fastButton = (ImageButton) layout.getChildAt(2);
                if (autoPlayPaused) {
                    fastButton.setEnabled(true);
                    normalButton.setEnabled(true);
                    fastButton.setAlpha(1.0F);
                    normalButton.setAlpha(1.0F);
                } else if (animDelay == 800L) {
                    normalButton.setEnabled(false);
                    fastButton.setEnabled(true);
                    normalButton.setAlpha(0.5F);
                    fastButton.setAlpha(1.0F);
                } else {
                    fastButton.setEnabled(false);
                    normalButton.setEnabled(true);
                    fastButton.setAlpha(0.5F);
                    normalButton.setAlpha(1.0F);
                }
            }
        });
    }

    /**
     * Handles a won game once: records statistics and rewards unless in autoplay, then finishes,
     * through the clear animation when that option is on.
     */
    public void onGameClear() {
        if (gameCleared) {
            return;
        }
        Activity activity = MyHelpers.currentActivity;
        if (activity instanceof PlaySolitaireActivity) {
            ((PlaySolitaireActivity) activity).rankItem = GameUser.getInstance().getCurrentRank();
        }
        MyHelpers.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity current = MyHelpers.currentActivity;
                if (current instanceof PlaySolitaireActivity) {
                    ((PlaySolitaireActivity) current).updateCoinView();
                }
            }
        });
        if (!autoPlay) {
            // The score bonus is added before the play is recorded.
            applyScoreBonus();
            HashMap<String, PlayInformation3.PlayInfoItem> map = PlayInformation3.recordPlay(gameId,
                    scoreView.getTotalSeconds(), scoreView.getScore(), true, moveCount, winningDealId);
            // Grants the game's coin reward with a label that ends in the game id.
            GameUser.getInstance().addCoins(GameUser.getRewardUnit(gameId),
                    Outlines.newBuilder("\u30af\u30ea\u30a2\u30b3\u30a4\u30f3 ").append(gameId).toString());
            hiscoreRank = map.get(gameId).getHiscoreRank(scoreView.getTotalSeconds());
            if (MyHelpers.currentActivity instanceof PlaySolitaireActivity) {
                String key = DatabaseManager.getTodayKey();
                // A clear on a day not yet in the database flags a new achievement before the day
                // is recorded.
                if (!DatabaseManager.getInstance().hasRecord(key)) {
                    GameUser.getInstance().hasNewAchievement = true;
                }
                ((PlaySolitaireActivity) MyHelpers.currentActivity).achievementResult =
                        DatabaseManager.getInstance().addRecord(key, true);
                if (dailyChallengeDate != null) {
                    ((PlaySolitaireActivity) MyHelpers.currentActivity).dailyChallengeResult =
                            DailyChallengeManager.getInstance().markCleared(gameId, dailyChallengeDate);
                }
                // Best time is the first high score entry.
                ArrayList<PlayInformation3.PlayInfoScore> hiscores = map.get(gameId).getHiscores();
                if (hiscores.size() > 0) {
                    ((PlaySolitaireActivity) MyHelpers.currentActivity).bestScore = hiscores.get(0).time;
                }
            }
            PlayInformation3.addRecentDeal(gameId, winningDealId, playCardsCode, true);
        }
        // Restricted games skip the clear animation and show the result after 1.5 s.
        if (GameOptions.isRestricted(GameOptions.getInstance().currentGameId)) {
            if (!autoPlay) {
                CommonPopup.showCoinPopup((ViewGroup) MyHelpers.currentActivity.findViewById(R.id.coin_popup_layer),
                        GameUser.getRewardUnit(GameOptions.getInstance().currentGameId), 500L, null);
            }
            finishGame(1500);
            return;
        }
        if (GameOptions.getInstance().clearAnimation) {
            stopGame();
            gameCleared = true;
            // Extra cards join the clear animation face up at the first card's position.
            if (extraCards != null) {
                for (TCard card : extraCards) {
                    card.setVisible(true);
                    card.toOpen(false);
                    card.setPoint(cards.get(0).getPoint());
                }
                cards.addAll(extraCards);
            }
            new ClearAnime(gameView, (LottieAnimationView) MyHelpers.currentActivity.findViewById(R.id.clear_anime), cards,
                    new Runnable() {
                        @Override
                        public void run() {
                            // Start callback of the clear animation: restore z order, bottom cards
                            // first, then show the coin popup.
                            int zIndex = 1;
                            for (TCard card : bottomCards) {
                                zIndex++;
                                card.setZIndex(zIndex);
                            }
                            for (TCard card : cards) {
                                zIndex++;
                                card.setZIndex(zIndex);
                            }
                            if (!autoPlay) {
                                CommonPopup.showCoinPopup((ViewGroup) MyHelpers.currentActivity.findViewById(R.id.coin_popup_layer),
                                        GameUser.getRewardUnit(GameOptions.getInstance().currentGameId), 1500L, null);
                            }
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            synchronized (CardGame.this) {
                                if (gameView == null) {
                                    return;
                                }
                                finishGame(0);
                            }
                        }
                    }).start();
        } else {
            // Without the animation the result comes after 0.7 s.
            finishGame(700);
        }
    }

    /**
     * Near square when height over width lies in 0.75 to 1.15: 1000×1100 gives 1.1 and is near,
     * 1080×1920 gives 1.78 and is not.
     */
    protected boolean isNearSquare(int width, int height) {
        float ratio = (float) height / width;
        boolean near = 0.75F <= ratio && ratio <= 1.15F;
        String.format(Locale.US, "sw sh=%d,%d,%f near=%b", Integer.valueOf(width), Integer.valueOf(height),
                Float.valueOf(ratio), Boolean.valueOf(near));
        return near;
    }

    /**
     * Stops the game and, after delay ms, shows the result if the view is still attached.
     */
    protected void finishGame(int delay) {
        stopGame();
        gameCleared = true;
        // Results are read now, before the delay.
        final int points = scoreView.getPoints();
        final int totalScore = scoreView.getScore();
        final int seconds = scoreView.getTotalSeconds();
        // Play data is sent only for a known deal code, when winning deals are off or moves were
        // recorded, and not for no-send, autoplay or restarted games.
        if (playCardsCode != null && (!GameOptions.getInstance().winningDeals || autoPlayManager.count() > 0)
                && !noSendData && !autoPlay && !restarted) {
            sendingData = true;
            String code = playCardsCode;
            if (code != null) {
                SendGame.send(gameId, code, autoPlayManager.toString(), autoPlayManager.count());
            }
            sendingData = false;
        }
        if (!autoPlay) {
            PlayInformation3.loadPlayInfo();
        } else {
            setDeckViewVisible(false);
        }
        PlaySolitaireActivity.onGameFinished(MyHelpers.currentActivity);
        gameEnded = true;
        MyHelpers.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (CardGame.this) {
                    if (gameView == null) {
                        return;
                    }
                    Activity activity = MyHelpers.currentActivity;
                    if (activity instanceof PlaySolitaireActivity) {
                        ((PlaySolitaireActivity) activity).showClearResult(points, seconds, totalScore);
                    }
                }
            }
        }, delay);
    }

    /**
     * A stopped game keeps showing its stored total; while the game's option flag is off and
     * scoreView.moveCount is 0 only the seconds are shown.
     */
    public void updateTime(int sec) {
        if (stopped) {
            sec = scoreView.getTotalSeconds();
        }
        if (!GameOptions.getInstance().getFlag(gameId)) {
            if (scoreView.moveCount == 0) {
                scoreView.setSeconds(sec);
                return;
            }
        }
        scoreView.setTime(sec, score);
    }

    public void refreshView() {
        if (gameView == null) {
            return;
        }
        gameView.clearSelection();
    }

    /**
     * Makes deckCount decks of four types numbered 1 to 13, plus one joker (number -1, type 4) per
     * deck when hasJoker, keyed from 1 in creation order, so two decks with jokers give keys 1 to
     * 106; each goes on the stage at z 2.
     */
    protected synchronized void createCards() {
        int deckCount = deckCount();
        int key = 1;
        for (int deck = 0; deck < deckCount; deck++) {
            for (int type = 0; type < 4; type++) {
                for (int no = 1; no <= 13; no++) {
                    TCard card = new TCard(no, type);
                    card.key = key++;
                    cards.add(card);
                    gameView.stage.addActor(card);
                    card.setZIndex(2);
                }
            }
            if (hasJoker) {
                TCard card = new TCard(-1, 4);
                card.key = key++;
                cards.add(card);
                gameView.stage.addActor(card);
                card.setZIndex(2);
            }
        }
    }

    /**
     * Shows the stock count from getWasteIndex, blank at 0, and keeps the text above the cards.
     */
    protected void updateCounter() {
        if (counterText != null) {
            int count = getWasteIndex();
            if (count == 0) {
                counterText.setText(null);
            } else {
                counterText.setText("" + count);
            }
            counterText.toFront();
        }
    }

    /**
     * Commits the pending undo unit when a move ends.
     */
    @Override
    public void onMoveEnd() {
        saveUndoState();
    }

    /**
     * Picks an item's cards by destination type. Type 2 takes targetCount cards from column upward
     * and reverses them, so column 5, count 3 gives positions 7, 6, 5; type 3 takes them downward,
     * so column 10 gives 10, 9, 8. Items with froms match by list index; otherwise cards run
     * upward in order, with null when the list is too short.
     */
    protected ArrayList<TCard> collectFromItem(AutoPlayManager.PlayItem playItem, ArrayList<TCard> sourceList) {
        ArrayList<TCard> items = new ArrayList<>();
        byte type = playItem.to.type;
        if (type == 2) {
            for (int i = 0; i < playItem.targetCount; i++) {
                items.add(0, sourceList.get(playItem.from.column + i));
            }
        } else if (type == 3) {
            for (int i = 0; i < playItem.targetCount; i++) {
                items.add(sourceList.get(playItem.from.column - i));
            }
        } else if (playItem.froms != null) {
            for (AutoPlayManager.CardItem source : playItem.froms) {
                for (TCard card : sourceList) {
                    if (card.getListIndex() == source.column) {
                        items.add(card);
                        break;
                    }
                }
            }
        } else {
            for (int i = 0; i < playItem.targetCount; i++) {
                int index = playItem.from.column + i;
                if (sourceList.size() <= index) {
                    return null;
                }
                items.add(sourceList.get(index));
            }
        }
        return items;
    }

    /**
     * Compact when the stock side is 1 or 3.
     */
    public boolean isCompactMode() {
        return 1 == stockLocation || 3 == stockLocation;
    }

    /**
     * Timer tick, run on the timer thread: updates elapsed time and the idle count, then refreshes
     * the score view on the main thread.
     */
    protected void updateScore() {
        if (gameView == null) {
            return;
        }
        if (!dealAnimating) {
            Activity activity = MyHelpers.currentActivity;
            if (activity == null) {
                return;
            }
            // While the keyguard is on, the timing base moves to now, idle ticks reset and nothing
            // else happens this tick.
            if (((KeyguardManager) activity.getSystemService("keyguard")).inKeyguardRestrictedInputMode()) {
                // ロック中は時間カウント停止
                lastTickTime = System.currentTimeMillis();
                idleTicks = 0;
                return;
            }
            // True when the fresh second differs from what the score view showed;
            // getElapsedSeconds also updates the view.
            boolean incremented = scoreView.getTotalSeconds() != getElapsedSeconds();
            if (GameOptions.getInstance().activeHint && supportsActiveHint() && !autoPlay) {
                CardGameView view = gameView;
                if (view == null) {
                    return;
                }
                ArrayList<TCard> dragging = view.selectedCards;
                if (dragging != null && dragging.size() > 0) {
                    // ドラッグ中は何もしない
                    idleTicks = 0;
                } else if (incremented) {
                    idleTicks++;
                } else {
                    idleTicks = 0;
                }
            }
            MyHelpers.handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (CardGame.this) {
                        if (gameView == null || scoreView == null) {
                            return;
                        }
                        scoreView.refresh();
                        // 一定時間操作がなければヒントを表示する
                        if (GameOptions.getInstance().activeHint && supportsActiveHint()) {
                            // Seven idle seconds with active hints on bring up a hint and restart
                            // the count.
                            if (idleTicks >= 7 && !autoPlay) {
                                idleTicks = 0;
                                showHint();
                            }
                        }
                    }
                }
            });
            return;
        }
        // During the deal animation only the timing base moves to now, idle ticks reset and the
        // view refreshes.
        lastTickTime = System.currentTimeMillis();
        idleTicks = 0;
        MyHelpers.handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (CardGame.this) {
                    if (gameView == null) {
                        return;
                    }
                    scoreView.refresh();
                }
            }
        });
    }

    /**
     * Rechecks for a finished or stuck game on a touch when undo is on and the last check was
     * unknown or stuck; the touch is always accepted.
     */
    @Override
    public boolean onTouchDown(TCard card) {
        if (undoManager != null) {
            if (noMoveState == null || noMoveState.booleanValue()) {
                dealIfStuck();
            }
        }
        return true;
    }

    /**
     * Lists by type for autoplay: type 2 is the stock and type 3 the waste, each as row 0;
     * runAutoPlay looks up every item's lists here.
     */
    protected SparseArray<ArrayList<ArrayList<TCard>>> getStackArrays() {
        SparseArray<ArrayList<ArrayList<TCard>>> map = new SparseArray<>();
        if (reserveCards != null) {
            ArrayList<ArrayList<TCard>> stack = new ArrayList<>();
            stack.add(reserveCards);
            map.put(2, stack);
        }
        if (wasteCards != null) {
            ArrayList<ArrayList<TCard>> stack = new ArrayList<>();
            stack.add(wasteCards);
            map.put(3, stack);
        }
        return map;
    }

    /**
     * During a daily challenge the deal icons hide and the challenge icons show; otherwise deal
     * icons are at full alpha when winning deals apply and 0.2 when the shuffle fallback is in
     * use.
     */
    public void updateDailyButtons() {
        boolean winningFlg = (GameOptions.getInstance().winningDeals
                || Games.hasWinningDeals(GameOptions.getInstance().currentGameId)) && !randomWhenNoData;
        boolean dailyFlag = dailyChallengeDate != null;
        Activity activity = MyHelpers.currentActivity;
        if (activity == null) {
            return;
        }
        int[] ids = {R.id.deal_icon_2, R.id.deal_icon_1};
        for (int i = 0; i < ids.length; i++) {
            ImageView imageView = (ImageView) activity.findViewById(ids[i]);
            if (imageView != null) {
                if (dailyFlag) {
                    imageView.setVisibility(View.GONE);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setAlpha(winningFlg ? 1.0F : 0.2F);
                }
            }
        }
        int[] dailyIds = {R.id.dc_icon_2, R.id.dc_icon_1};
        for (int i = 0; i < dailyIds.length; i++) {
            ImageView imageView = (ImageView) activity.findViewById(dailyIds[i]);
            if (imageView != null) {
                imageView.setVisibility(dailyFlag ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Commits the undo unit after a drop unless suppressUndo is set.
     */
    @Override
    public void onDropEnd() {
        if (!suppressUndo) {
            saveUndoState();
        }
    }

    /**
     * Turns the source cards (the waste, when called from redealStock) face down onto
     * reserveCards, last source card first, so sources[0] ends on top; an empty stock first gets
     * its base card, and sources is left empty.
     */
    protected void addToWaste(ArrayList<TCard> sources, boolean animate, float startXOffset, int fromType) {
        if (sources.size() <= 0 || reserveCards == null) {
            return;
        }
        Point p = getBaseOrigin();
        p.x += startXOffset;
        boolean firstDeal = reserveCards.size() == 0;
        // Base card type follows the redeal state: -1 at redealsLeft -7, -6 when none are left
        // (0), -5 otherwise; it sits at index 0 of both bottomCards and reserveCards.
        if (firstDeal) {
            TCard placeholder;
            if (redealsLeft == -7) {
                placeholder = new TCard(0, -1);
            } else if (redealsLeft >= 0 && redealsLeft <= 0) {
                placeholder = new TCard(0, -6);
            } else {
                placeholder = new TCard(0, -5);
            }
            bottomCards.add(placeholder);
            reserveCards.add(placeholder);
            placeholder.setPoint(p);
            placeholder.setListType(2);
            placeholder.touchable = true;
            placeholder.setZIndex(1);
            gameView.stockCards = reserveCards;
        }
        ArrayList<TCard> animCards = new ArrayList<>();
        ArrayList<Point> animPoints = new ArrayList<>();
        int total = sources.size();
        for (int i = total - 1; i >= 0; i--) {
            TCard card = sources.get(i);
            reserveCards.add(card);
            if (animate) {
                animCards.add(card);
                animPoints.add(getBaseOrigin());
            } else {
                card.setPoint(p);
            }
            card.setListTypeRev(2);
            card.touchable = true;
            card.toClose(false);
            bringCardFront(card);
        }
        // Only later returns to the stock are recorded for autoplay, not the first call that made
        // the base.
        if (!firstDeal) {
            if (autoPlayManager.recording && fromType >= 0) {
                autoPlayManager.add(fromType, 0, 0, sources.size(), 2, 0, 1);
            }
        }
        sources.clear();
        positionCounter();
        updateCounter();
        // Animated returns end in finishMove; without animation the caller carries on.
        if (animCards.size() > 0) {
            AppBean.playSoundEffect("se_undo");
            gameView.setOnAnimationEnd(new Runnable() {
                @Override
                public void run() {
                    synchronized (CardGame.this) {
                        if (gameView == null) {
                            return;
                        }
                        finishMove();
                    }
                }
            });
            gameView.moveCards(animCards, animPoints, 0.1F, 0.0F);
        }
    }

    @Override
    public void onCardsMoved() {
        saveUndoState();
    }

    /**
     * Lays out for a size: nearSquare and bonusScore, prepareLayout, layoutCards, the origin shift
     * and gap sizes in that order, then on the first call makes and deals the deck.
     */
    protected void updateLayout(int width, int height) {
        nearSquare = isNearSquare(width, height);
        bonusScore = 0;
        prepareLayout();
        if (Score.layoutVariant == 2) {
            bonusScore = (int) (bonusScore + Score.baseSize);
        }
        layoutCards(gameView.getViewWidth(), gameView.getViewHeight());
        adjustBaseOrigin();
        updateLayoutSize();
        TCard.parentView = gameView;
        // No cards yet means a new deal; otherwise this is a relayout of the game in progress.
        if (cards.size() == 0) {
            createCards();
            Random random = new Random(System.currentTimeMillis());
            randomWhenNoData = false;
            // Deal source, first that applies: autoplay code with its recorded items, a pending
            // code, demo data, a daily challenge fetch, a stored winning deal, then a shuffle.
            selectDeal:
            {
                if (autoPlay && !isDemo) {
                    cards = parseDealCode(pendingDealCode, cards);
                    autoPlayManager.load(pendingPlayItems);
                    pendingPlayItems = null;
                } else if (pendingDealCode != null) {
                    cards = parseDealCode(pendingDealCode, cards);
                    pendingDealCode = null;
                } else {
                    // On the daily path winningDealId holds the challenge's deal id; it is cleared
                    // here and set again once a deal is chosen.
                    int dailyDealId = winningDealId;
                    winningDealId = 0;
                    String[] demoData;
                    if ((isDemo || fromSelectGame) && (demoData = DemoPlayData.getDemo(gameId)) != null) {
                        cards = parseDealCode(demoData[0], cards);
                        if (isDemo) {
                            autoPlayManager.load(demoData[1]);
                        }
                    } else {
                        // A daily challenge without its code fetches its deal first.
                        if (dailyChallengeDate != null) {
                            loadDailyDeal(dailyDealId);
                            return;
                        }
                        if (GameOptions.getInstance().winningDeals) {
                            // Stored winning deals are picked at random under the class lock;
                            // above 30 stored, the chosen one is deleted, and at 60 or fewer 60
                            // more are requested, so 31 drops to 30 and asks for more while 80
                            // drops to 79 and does not.
                            synchronized (WinningDealsManager.class) {
                                DatabaseManager db = DatabaseManager.getInstance();
                                int dealCount = db.countWinningDeals(gameId);
                                if (dealCount > 0) {
                                    int index = random.nextInt(dealCount);
                                    int[] outWinningDealId = new int[2];
                                    String cardCode = db.getWinningDeal(gameId, index, outWinningDealId);
                                    String.format(Locale.US, "winning deals %d/%d", Integer.valueOf(index),
                                            Integer.valueOf(dealCount));
                                    if (dealCount > 30) {
                                        db.deleteWinningDeal(gameId, outWinningDealId[0]);
                                        dealCount--;
                                    }
                                    if (dealCount <= 60) {
                                        WinningDealsManager.downloadWinningDeals(gameId, 60, -1, -1, null, null);
                                    }
                                    // Slot 1 of the output becomes the shown deal id; slot 0 is
                                    // the one passed to the delete.
                                    winningDealId = outWinningDealId[1];
                                    cards = parseDealCode(cardCode, cards);
                                    break selectDeal;
                                }
                                if (dealCount <= 60) {
                                    WinningDealsManager.downloadWinningDeals(gameId, 60, -1, -1, null, null);
                                }
                            }
                            // None stored: shuffle instead and mark it, so the name and icons
                            // leave out the deal label.
                            randomWhenNoData = true;
                            updateDailyButtons();
                        }
                        // Two fixed interleaves, then five random draws.
                        ArrayList<TCard> shuffled = shuffleWith(random, shuffleWith(random, shuffleWith(random,
                                shuffleWith(random, shuffleWith(random, interleaveCards(interleaveCards(cards)))))));
                        cards = shuffled;
                        if (shuffleEnabled) {
                            // 同じ番号のカードが近くに続かないように並べ替える
                            int len = shuffled.size();
                            for (int j = 0; j < 2; j++) {
                                for (int i = 0; i < len; i++) {
                                    int[] repeat = new int[13];
                                    // In each window of 8 cards from i, a number seen twice sends
                                    // that card to the end; jokers (number below 1) and the last
                                    // card never move, and the whole scan runs twice.
                                    for (int offset = 0; offset < 8; offset++) {
                                        int pos = i + offset;
                                        if (pos >= len) {
                                            break;
                                        }
                                        TCard check = shuffled.get(pos);
                                        int no = check.no;
                                        if (no >= 1) {
                                            repeat[no - 1]++;
                                            if (repeat[no - 1] >= 2 && pos < len - 1) {
                                                String.format(Locale.US, "shuffle %d idx=%d->%d", Integer.valueOf(no),
                                                        Integer.valueOf(pos), Integer.valueOf(len));
                                                shuffled.remove(pos);
                                                shuffled.add(check);
                                                repeat[check.no - 1]--;
                                            }
                                        }
                                    }
                                }
                            }
                            cards = shuffled;
                        }
                    }
                }
            }
            // The deal put a new list in cards; the subclasses' names for it follow.
            bindAliases();
            updateGameName();
            // Encodes the deal as N plus a type digit and a number character per card, digits
            // below 10 and 'A' onward from 10: type 0 number 1 then type 3 number 10 give "N013A",
            // which parseDealCode reads back.
            if (!autoPlay && !isDemo) {
                StringBuffer sb = new StringBuffer();
                sb.append("N");
                for (TCard card : cards) {
                    sb.append(card.type);
                    int no = card.no;
                    if (no < 10) {
                        no += 48;
                    } else {
                        no -= 10;
                        no += 65;
                    }
                    sb.append((char) no);
                }
                playCardsCode = sb.toString();
                PlayInformation3.addRecentDeal(gameId, winningDealId, playCardsCode, false);
                if (!autoPlay && winningDealId > 0) {
                    WinningDealsManager.sendUserGameData(gameId, playCardsCode, Boolean.FALSE);
                }
            }
            // A deal the subclass cannot set up is reported as a startup error.
            try {
                setupCards();
            } catch (RuntimeException ex) {
                notifyStartupError();
                return;
            }
        } else {
            // Relayout: drop any drag state, show the counter if a drag was active, and redraw
            // under lock.
            boolean restoreFlag = movingCards != null;
            movingCards = null;
            movingOrigins = null;
            if (restoreFlag && counterText != null) {
                counterText.setVisible(true);
            }
            synchronized (this) {
                refreshBoard();
            }
            if (counterText != null) {
                positionCounter();
            }
        }
    }

    /**
     * Commits one undo unit per move. With undo on and nothing pending it returns at once; with
     * undo off it still counts the move, updates the counter and resets idle time; undoLocked
     * skips the commit.
     */
    protected void saveUndoState() {
        if (undoManager != null && undoManager.getPendingItems().size() <= 0) {
            return;
        }
        if (!firstMoved) {
            firstMoved = true;
        }
        countMove();
        updateCounter();
        idleTicks = 0;
        if (undoManager == null) {
            return;
        }
        if (undoLocked) {
            return;
        }
        if (undoManager.getPendingItems().size() <= 0) {
            return;
        }
        undoManager.commit();
    }

    /**
     * Puts the name with its deal into the title when the play activity asks for it.
     */
    protected void updateGameName() {
        Activity activity = MyHelpers.currentActivity;
        if (activity instanceof PlaySolitaireActivity && ((PlaySolitaireActivity) activity).showGameName) {
            ((PlaySolitaireActivity) activity).setGameTitle(getDisplayName(true));
        }
    }

    /**
     * Returns true when auto-clear is off for this game: with the option on it checks for moves,
     * otherwise it asks once, and a yes turns auto-clear on for this game and checks again.
     */
    protected boolean checkAutoClear() {
        if (!autoClearEnabled) {
            if (GameOptions.getInstance().autoClear) {
                handleNoMoves();
            } else if (!confirmShown) {
                synchronized (this) {
                    if (!confirmShown) {
                        confirmShown = true;
                        MyHelpers.showConfirmDialog(null, MyHelpers.currentActivity.getString(R.string.game_auto_clear_confirm),
                                MyHelpers.currentActivity.getString(R.string.game_auto_clear_yes), MyHelpers.currentActivity.getString(R.string.game_auto_clear_no),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        autoClearEnabled = true;
                                        synchronized (CardGame.this) {
                                            if (gameView == null) {
                                                return;
                                            }
                                            dealIfStuck();
                                        }
                                    }
                                }, new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                    }
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * A short shake when the new game animation option is on: +15°, -30°, back to 0 over 0.14 s,
     * only on an idle card of a running game.
     */
    protected void wiggleCard(TCard card) {
        if (!GameOptions.getInstance().newGameAnimation) {
            return;
        }
        if (card.getActions().size <= 0 && !timerStopped) {
            card.addAction(
                    Actions.sequence(
                            Actions.rotateBy(15.0F, 0.035F),
                            Actions.rotateBy(-30.0F, 0.07F),
                            Actions.rotateTo(0.0F, 0.035F)
                    )
            );
        }
    }

    /**
     * Fetches the daily challenge's deal by its id. The cards made so far are taken off the stage
     * and the layout runs again with the fetched code; a failed fetch is a startup error.
     */
    private void loadDailyDeal(final int dealId) {
        WinningDealsManager.fetchWinningDealById(gameId, dealId, new AWapiOnRequestResultListener<HashMap<String, String>>() {
            @Override
            public void onResponse(int status, final HashMap<String, String> response) {
                // The answer is handled on the libGDX render thread through postRunnable.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (CardGame.this) {
                            if (gameView == null) {
                                return;
                            }
                            // Cards come off the stage and the list is emptied, so updateLayout
                            // takes the new-deal path with the fetched code.
                            for (TCard card : cards) {
                                card.remove();
                            }
                            cards.clear();
                            winningDealId = dealId;
                            pendingDealCode = response.get("cards");
                            updateLayout(gameView.getViewWidth(), gameView.getViewHeight());
                        }
                    }
                });
            }

            @Override
            public void onError(int status, int code) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        notifyStartupError();
                    }
                });
            }
        });
    }

    protected void notifyStartupError() {
        Activity activity = MyHelpers.currentActivity;
        if (activity instanceof PlaySolitaireActivity) {
            ((PlaySolitaireActivity) activity).onStartupError();
        }
    }

    /**
     * For waste games, a move from stock or waste re-fans the top three waste cards: any already
     * among the moved cards are taken out with their points, and all are inserted at index pos in
     * reverse, so moving card A with waste tops [T,S,R] gives [R,S,T,A].
     */
    protected void appendAutoMove(AutoPlayManager.PlayItem playItem, ArrayList<TCard> ret, ArrayList<Point> endPoints) {
        if (hasWaste) {
            byte type = playItem.from.type;
            if (type == 3 || type == 2) {
                ArrayList<TCard> sources = new ArrayList<>();
                ArrayList<Point> basePoints = new ArrayList<>();
                addSavedCards(sources, basePoints);
                int srcCount = sources.size();
                if (srcCount > 0) {
                    int i = ret.size() - 1;
                    int pos = i;
                    for (; i >= 0; i--) {
                        if (sources.indexOf(ret.get(i)) >= 0) {
                            ret.remove(i);
                            endPoints.remove(i);
                            pos--;
                        }
                    }
                    if (pos < 0) {
                        pos = 0;
                    }
                    for (int j = 0; j < srcCount; j++) {
                        ret.add(pos, sources.get(j));
                        endPoints.add(pos, basePoints.get(j));
                    }
                }
            }
        }
    }

    /**
     * Stops once: resets the view, cancels the timer and blanks the counter; timerStopped makes
     * isFinishing true.
     */
    public void stopGame() {
        if (stopped) {
            return;
        }
        stopped = true;
        gameView.reset();
        synchronized (this) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
        timerStopped = true;
        if (counterText != null) {
            counterText.setText(null);
        }
    }

    protected void redealStock() {
        // 山札をめくる
        if (reserveCards.size() <= 1) {
            if (redealsLeft >= 0) {
                if (redealsLeft <= 0) {
                    dealIfStuck();
                    return;
                }
                // The count before the decrement is saved for undo, and reaching 0 changes the
                // base card's look after 0.1 s.
                recordUndoValue(redealsLeft, 6);
                if (--redealsLeft == 0) {
                    final TCard first = reserveCards.get(0);
                    gameView.addAction(Actions.delay(0.1F, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            first.toRedealNG();
                        }
                    })));
                }
            }
            addToWaste(wasteCards, true, 0.0F, 3);
            return;
        }
        wasteCards.size();
        int cardCount = getStackCount();
        ArrayList<TCard> redealCards = new ArrayList<>();
        ArrayList<Point> redealOrigins = new ArrayList<>();
        // Deals up to getStackCount cards from the top of the stock to the waste, face up, each
        // numbered by draw order through setCardValue; a card still animating stops the deal.
        for (int idx = 0; idx < cardCount; idx++) {
            int size = reserveCards.size();
            if (size <= 1) {
                break;
            }
            TCard card = reserveCards.get(size - 1);
            if (card.hasActions()) {
                return;
            }
            reserveCards.remove(card);
            card.setListTypeIndexRev(3, wasteCards.size());
            wasteCards.add(card);
            redealCards.add(card);
            setCardValue(card, idx);
            card.noAutoMove = false;
            card.toOpen(true);
            bringCardFront(card);
            card.touchable = true;
        }
        if (redealCards.size() <= 0) {
            return;
        }
        Vector2 basePoint = null;
        int idx = -1;
        // Targets are each card's current stock point plus the calcCardPoint offset for its draw
        // order.
        for (TCard card : redealCards) {
            idx++;
            Vector2 p = calcCardPoint(card, cardCount, idx);
            basePoint = card.getPoint();
            redealOrigins.add(new Point(basePoint.x + p.x, basePoint.y + p.y));
        }
        if (autoPlayManager.recording) {
            int size = reserveCards.size();
            autoPlayManager.add(2, 0, redealCards.size() + size - 1, redealCards.size(), 3, 0,
                    wasteCards.size() - redealCards.size());
        }
        // With fewer than three dealt, waste cards just below them join the move to fill the fan:
        // 10 waste cards with 1 dealt add indexes 8 and 7, at fan index 0.
        if (redealCards.size() < 3 && hasWaste) {
            // 3枚に満たない分は捨て札の上のカードで補う
            int wasteCount = wasteCards.size();
            int realDealCount = redealCards.size();
            for (int i = 0; i < 3 - realDealCount; i++) {
                int wasteIndex = wasteCount - i - realDealCount - 1;
                if (wasteIndex >= wasteCount || wasteIndex < 0) {
                    break;
                }
                TCard card = wasteCards.get(wasteIndex);
                Vector2 p = calcCardPoint(card, cardCount, 0);
                redealCards.add(card);
                redealOrigins.add(new Point(basePoint.x + p.x, basePoint.y + p.y));
            }
        }
        // On the select screen the cards are placed without animation or finishMove.
        if (fromSelectGame) {
            idx = -1;
            for (TCard card : redealCards) {
                idx++;
                card.setPoint(redealOrigins.get(idx));
                card.toOpen(false);
            }
            return;
        }
        AppBean.playSoundEffect("se_undo");
        gameView.setOnAnimationEnd(new Runnable() {
            @Override
            public void run() {
                synchronized (CardGame.this) {
                    if (gameView == null) {
                        return;
                    }
                    updateCounter();
                    finishMove();
                }
            }
        });
        gameView.moveCards(redealCards, redealOrigins, 0.1F, 0.0F);
        // The top waste card becomes touchable.
        enableLastStockCard();
    }

    protected void countMove() {
        moveCount++;
    }

    /**
     * Takes the first card matching number and type out of the list, or returns null: type 4
     * matches any joker and a negative type matches the number in any type; removal makes repeated
     * calls take different copies.
     */
    protected TCard findCard(ArrayList<TCard> list, int no, int type) {
        if (type == 4) {
            for (TCard card : list) {
                if (card.type == type) {
                    list.remove(card);
                    return card;
                }
            }
            return null;
        }
        for (TCard card : list) {
            if (card.no == no && (type < 0 || card.type == type)) {
                list.remove(card);
                return card;
            }
        }
        return null;
    }

    /**
     * Pauses only a running timer, folding the span since the base in: 30000 ms accumulated and
     * 5000 ms since lastTickTime give 35000; autoplay pauses too.
     */
    public void pauseTimer() {
        synchronized (this) {
            if (timer != null) {
                timer.cancel();
                timer = null;
                timerPaused = true;
                accumulatedTime = System.currentTimeMillis() - lastTickTime + accumulatedTime;
                autoPlayPaused = true;
                if (autoPlay) {
                    updateUndoButtons();
                }
            }
        }
    }

    /**
     * Bonus when scoreView.moveCount is 1: 700000 divided by the seconds (0 at 0 s) plus 3000
     * divided by undos plus one, so 140 s with 2 undos adds 5000 and 1000.
     */
    protected void applyScoreBonus() {
        if (scoreView.moveCount == 1) {
            int totalSeconds = scoreView.getTotalSeconds();
            addScore(totalSeconds > 0 ? 700000 / totalSeconds : 0);
            addScore(3000 / (undoCount + 1));
        }
    }

    protected int playSound(String id) {
        if (silentCancel && id.equals("se_cancel")) {
            return 0;
        }
        return AppBean.playSoundEffect(id);
    }

    /**
     * Adds the top three waste cards or fewer, top first, with targets at the stock base point
     * plus the fan offset for index 0; nothing for games without waste or with an empty waste.
     */
    protected ArrayList<TCard> addSavedCards(ArrayList<TCard> ret, ArrayList<Point> endPositions) {
        if (hasWaste) {
            int count = wasteCards.size();
            if (count > 0) {
                Vector2 basePoint = reserveCards.get(0).getPoint();
                for (int i = 0; i < 3; i++) {
                    int idx = count - 1 - i;
                    if (idx < 0) {
                        return ret;
                    }
                    TCard card = wasteCards.get(idx);
                    ret.add(card);
                    Vector2 p = calcCardPoint(card, getStackCount(), 0);
                    endPositions.add(new Point(basePoint.x + p.x, basePoint.y + p.y));
                }
                return ret;
            }
        }
        return ret;
    }

    /**
     * Updates the counter after moves from stock or waste, then sets face and sound by
     * destination: to the stock closes real cards (type 0 or more), to the waste opens them.
     */
    protected void onMoveFinished(ArrayList<TCard> selected, AutoPlayManager.PlayItem playItem) {
        byte fromType = playItem.from.type;
        if (fromType == 2 || fromType == 3) {
            updateCounter();
        }
        byte toType = playItem.to.type;
        if (toType == 0) {
            if (selected == null) {
                AppBean.playSoundEffect("se_undo");
            } else {
                AppBean.playSoundEffect("se_put_s");
            }
        } else if (toType == 1) {
            AppBean.playSoundEffect("se_put_l");
        } else if (toType == 2) {
            for (TCard card : selected) {
                if (card.type >= 0) {
                    card.toClose(false);
                }
            }
            AppBean.playSoundEffect("se_undo");
        } else if (toType == 3) {
            for (TCard card : selected) {
                card.toOpen(false);
            }
            AppBean.playSoundEffect("se_undo");
        } else {
            AppBean.playSoundEffect("se_put_s");
        }
    }

    /**
     * On the select screen baseY drops by 15% of card height, e.g. 30 px for 200 px cards.
     */
    protected void adjustBaseOrigin() {
        baseX += 0;
        baseY += 0;
        if (fromSelectGame) {
            shiftBaseY();
        }
    }

    /**
     * Keeps the deal for a retry: the played code if known, else the pending one.
     */
    public void saveLastDeal() {
        lastDealCode = playCardsCode == null ? pendingDealCode : playCardsCode;
        lastWinningDealId = winningDealId;
        lastDailyChallengeDate = dailyChallengeDate;
    }

    /**
     * Records an unfinished play with score 0 only outside autoplay, for an uncleared game that is
     * running or forced. The play is then marked counted, and saveState keeps the mark, so
     * startGame takes the count back when the saved game is resumed.
     */
    public void recordPlayOnExit(boolean force) {
        if (!autoPlay && !gameCleared && (isTimerRunning() || force)) {
            PlayInformation3.recordPlay(gameId, scoreView.getTotalSeconds(), 0, false, 0, winningDealId);
            playCounted = true;
        }
    }

    public void setAutoClearMode(int autoClearMode) {
        this.autoClearMode = autoClearMode;
    }

    /**
     * Adds points only once scoreView.moveCount is non-zero, saving the delta for undo first.
     */
    protected void addScore(int points) {
        if (scoreView.moveCount != 0) {
            recordScoreUndo(points);
            score = score + points;
            scoreView.setOverrideTime(score);
            updateScore();
        }
    }

    /**
     * Adds the hint's two cards, skipping nulls and cards already listed.
     */
    protected void collectHintCard(TCard source, TCard matched) {
        if (!collectingHints) {
            return;
        }
        TCard[] list = {source, matched};
        for (int i = 0; i < 2; i++) {
            TCard mc = list[i];
            if (mc != null && hintCards.indexOf(mc) < 0) {
                hintCards.add(mc);
            }
        }
    }

    /**
     * Returns true only when the game is stuck with undo off and not failed, after calling
     * onGameStuck; with undo on or a failed game it marks the stuck state and tells the player,
     * and a game with moves gets FALSE on its first check.
     */
    protected boolean handleNoMoves() {
        if (hasNoMoves()) {
            if (undoManager == null && !isFailed()) {
                onGameStuck();
                return true;
            }
            noMoveState = Boolean.TRUE;
            MyHelpers.showToast(R.string.game_no_moves);
            playSound("se_over");
            return false;
        }
        if (noMoveState == null) {
            noMoveState = Boolean.FALSE;
        }
        return false;
    }

    /**
     * Detaches from the view: gameView becomes null first, so deferred callbacks that check it
     * stop, then the timer, counter, deal sound and card lists are released.
     */
    public synchronized void releaseView() {
        gameView = null;
        if (timer != null) {
            timer.cancel();
        }
        if (counterText != null) {
            counterText.dispose();
        }
        if (dealSoundId != 0) {
            AppBean.stopSound(dealSoundId);
        }
        if (cards != null) {
            cards.clear();
        }
        if (bottomCards != null) {
            bottomCards.clear();
        }
        if (extraCards != null) {
            extraCards.clear();
        }
        if (reserveCards != null) {
            reserveCards.clear();
        }
        if (wasteCards != null) {
            wasteCards.clear();
        }
        if (actorList != null) {
            actorList.clear();
        }
    }

    /**
     * With rightSwipe, direction 1 moves the stock side from 1 to 0 or 3 to 2 and direction 2 from
     * 0 to 1 or 2 to 3, saving options and relaying out; such flicks are always consumed.
     * Otherwise directions 1 and 3 undo when flick undo and status are on and undo exists.
     */
    @Override
    public boolean onFlick(int direction, boolean rightSwipe) {
        if (rightSwipe) {
            if (direction == 1) {
                if (GameOptions.getInstance().stockLocation == 1) {
                    GameOptions.getInstance().stockLocation = 0;
                    GameOptions.getInstance().saveAll(null);
                    refreshLayout();
                } else if (GameOptions.getInstance().stockLocation == 3) {
                    GameOptions.getInstance().stockLocation = 2;
                    GameOptions.getInstance().saveAll(null);
                    refreshLayout();
                }
            } else if (direction == 2) {
                if (GameOptions.getInstance().stockLocation == 0) {
                    GameOptions.getInstance().stockLocation = 1;
                    GameOptions.getInstance().saveAll(null);
                    refreshLayout();
                } else if (GameOptions.getInstance().stockLocation == 2) {
                    GameOptions.getInstance().stockLocation = 3;
                    GameOptions.getInstance().saveAll(null);
                    refreshLayout();
                }
            }
            return true;
        }
        if ((direction != 1 && direction != 3)
                || !GameOptions.getInstance().leftFlickUndo
                || !GameOptions.getInstance().showStatus
                || undoManager == null) {
            return false;
        }
        moveLocked = true;
        undo();
        return true;
    }

    @Override
    public void onMultiTouch(TCard card) {
        // A second finger cancels the current touch.
        gameView.cancelTouch(null);
    }

    public void onNotifyTouch() {
        idleTicks = 0;
        moveLocked = false;
    }

    /**
     * Background tap: cancels a drag when cancelOnTap; in autoplay it resumes a paused replay or
     * toggles the step delay between 800 and 300 ms.
     */
    @Override
    public boolean onSingleTapBack() {
        if (cancelOnTap) {
            restoreMove(null);
            return true;
        }
        if (autoPlay) {
            if (autoPlayPaused) {
                autoPlayPaused = false;
                refreshState();
                updateUndoButtons();
            } else {
                animDelay = animDelay == 800L ? 300L : 800L;
                updateUndoButtons();
            }
            playSound("se_ok_s");
            return true;
        }
        return false;
    }

    public void onStartAnime() {
        idleTicks = 0;
    }

    /**
     * On the render thread: a running game redraws its board, otherwise every card reloads.
     */
    public void loadTextures() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (isTimerRunning()) {
                    refreshBoard();
                } else {
                    for (TCard card : cards) {
                        card.load();
                    }
                    for (TCard card : bottomCards) {
                        card.load();
                    }
                    if (extraCards != null) {
                        for (TCard card : extraCards) {
                            card.load();
                        }
                    }
                }
            }
        });
    }

    /**
     * Reads the keys saveState writes; a saved extra card list replaces extraCards.
     */
    @SuppressWarnings("unchecked")
    public void restoreState(Bundle b) {
        if (b == null) {
            return;
        }
        playCardsCode = b.getString("playCards");
        moveCount = b.getInt("cardMoveCount");
        firstMoved = b.getBoolean("firstMoved");
        randomWhenNoData = b.getBoolean("randomModeAtNoData");
        score = (int) b.getLong("score", 0L);
        undoCount = b.getInt("useUndoCount", 0);
        autoPlayManager.recording = b.getBoolean("playItemCreate");
        autoPlayManager.copyRecording();
        autoPlay = b.getBoolean("autoPlay");
        ArrayList<TCard> unused = (ArrayList<TCard>) b.getSerializable("unuse");
        if (unused != null) {
            extraCards = unused;
        }
        dailyChallengeDate = b.getString("dailyChallengeDate");
        winningDealId = b.getInt("winningDealId");
        playCounted = b.getBoolean("playCounted");
        if (openPlayMode = b.getBoolean("openPlayMode")) {
            smallGapMode = false;
        }
        // A saved streak raises the stored best streak when higher.
        if ((straightVictory = b.getInt("curCSV", 0)) > 0) {
            // 連勝記録を更新
            HashMap<String, PlayInformation3.PlayInfoItem> map = PlayInformation3.loadPlayInfo();
            PlayInformation3.PlayInfoItem item = map.get(gameId);
            if (item != null) {
                item.countStraightVictory = Math.max(item.countStraightVictory, straightVictory);
                PlayInformation3.savePlayInfo(map);
            }
        }
        Serializable playItems = b.getSerializable("playItems");
        // Recorded items are restored only when recording or replaying.
        if ((autoPlayManager.recording || autoPlay) && playItems instanceof ArrayList) {
            autoPlayManager.setItems(playItems);
        }
        // A restored replay starts paused.
        autoPlayPaused = autoPlay;
        // extraCards may be a restored list now.
        bindAliases();
    }

    /**
     * Play time in ms; while paused only the accumulated part.
     */
    protected long getPlayTime() {
        if (timerPaused) {
            return accumulatedTime;
        }
        return System.currentTimeMillis() - lastTickTime + accumulatedTime;
    }

    /**
     * Restarts the timer on resume unless the game is stopped or restricted, only in the play
     * activity with no menu, board panel or popup open; with animate the title refreshes after 50
     * ms.
     */
    public void resumeGameOnResume(boolean animate) {
        if (stopped) {
            return;
        }
        if (GameOptions.isRestricted(GameOptions.getInstance().currentGameId)) {
            return;
        }
        Activity activity = MyHelpers.currentActivity;
        if (!(activity instanceof PlaySolitaireActivity)) {
            return;
        }
        PlaySolitaireActivity playActivity = (PlaySolitaireActivity) activity;
        if (playActivity.menuContainer == null && playActivity.boardContainer == null
                && PopupHelpers.currentPopup == null) {
            if (animate) {
                MyHelpers.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateGameName();
                    }
                }, 50L);
            }
            startTimer();
        }
    }

    /**
     * Only when winning deals apply and the shuffle fallback is off: withDeal passes name and line
     * break to Outlines.newBuilderWith and appends the date, label and deal number, or label
     * alone; otherwise the date or label goes in front, e.g. label, "123 ", then the name.
     */
    public String getDisplayName(boolean withDeal) {
        String gameDisplay = GameOptions.getGameItem(gameId).valueFor("game_name");
        if ((GameOptions.getInstance().winningDeals || Games.hasWinningDeals(gameId)) && !randomWhenNoData) {
            if (withDeal) {
                if (dailyChallengeDate != null) {
                    gameDisplay = Outlines.newBuilderWith(gameDisplay, "\n")
                            .append(MyHelpers.formatDate(dailyChallengeDate))
                            .toString();
                } else if (winningDealId > 0) {
                    gameDisplay = Outlines.newBuilderWith(gameDisplay, "\n")
                            .append(getDealLabel())
                            .append(String.format(Locale.US, "%d", Integer.valueOf(winningDealId)))
                            .toString();
                } else {
                    gameDisplay = Outlines.newBuilderWith(gameDisplay, "\n")
                            .append(getDealLabel())
                            .toString();
                }
            } else if (dailyChallengeDate != null) {
                gameDisplay = MyHelpers.formatDate(dailyChallengeDate) + " " + gameDisplay;
            } else if (winningDealId > 0) {
                gameDisplay = getDealLabel()
                        + String.format(Locale.US, "%d ", Integer.valueOf(winningDealId)) + gameDisplay;
            } else {
                gameDisplay = getDealLabel() + " " + gameDisplay;
            }
        }
        return gameDisplay;
    }

    /**
     * Saves only a running or paused game, under the keys restoreState reads.
     */
    public void saveState(Bundle bundle) {
        if (!isTimerRunning()) {
            return;
        }
        bundle.putLong("time", getPlayTime());
        bundle.putBoolean("GDX", true);
        bundle.putInt("cardMoveCount", moveCount);
        bundle.putLong("score", score);
        bundle.putInt("useUndoCount", undoCount);
        bundle.putBoolean("firstMoved", firstMoved);
        bundle.putBoolean("randomModeAtNoData", randomWhenNoData);
        if (playCardsCode != null) {
            bundle.putString("playCards", playCardsCode);
        }
        bundle.putBoolean("playItemCreate", autoPlayManager.recording);
        bundle.putSerializable("playItems", autoPlayManager.getItems());
        bundle.putBoolean("autoPlay", autoPlay);
        if (extraCards != null) {
            bundle.putSerializable("unuse", extraCards);
        }
        bundle.putString("dailyChallengeDate", dailyChallengeDate);
        bundle.putInt("winningDealId", winningDealId);
        bundle.putBoolean("openPlayMode", openPlayMode);
        bundle.putInt("curCSV", straightVictory);
        bundle.putBoolean("playCounted", playCounted);
    }

    /**
     * For waste games sets visibleCount[0] to 3 and returns a card's place in the three-card fan:
     * the top card gives 2, the third from top 0, deeper cards 0; otherwise offset comes back
     * unchanged.
     */
    protected int getWasteOffset(TCard card, int[] visibleCount, int offset) {
        if (hasWaste) {
            visibleCount[0] = 3;
            int fromTop = wasteCards.size() - wasteCards.indexOf(card);
            if (fromTop <= visibleCount[0]) {
                offset = visibleCount[0] - fromTop;
            } else {
                offset = 0;
            }
        }
        return offset;
    }

    /**
     * Fan x from the stock, stepping a third of card width: for width 90, index i lands at 130.5 +
     * 30i; in compact mode cards go left, count 3 index 0 giving -190.5.
     */
    protected float getCardX(int count, int index) {
        MyHelpers.updateScreenMetrics();
        float aw = TCard.getStandardWidth();
        float step = aw / 3.0F;
        return (isCompactMode() ? -TCard.getStandardWidth() - 0.15F * aw - (count - index - 1) * step
                : index * step + (0.15F * aw + TCard.getStandardWidth()))
                + (isCompactMode() ? -aw * 0.3F : aw * 0.3F);
    }

    /**
     * Restricted games take the pending code as the played one; for winning deals the result is
     * sent.
     */
    public void recordDealResult(Boolean result) {
        if (!autoPlay && !isDemo) {
            if (GameOptions.isRestricted(GameOptions.getInstance().currentGameId)) {
                playCardsCode = pendingDealCode;
            }
            if (!autoPlay && winningDealId > 0) {
                WinningDealsManager.sendUserGameData(gameId, playCardsCode, result);
            }
        }
    }

    void shiftBaseY() {
        baseY = (int) (baseY - TCard.getStandardHeight() * 0.15F);
    }

    protected Point getBaseOrigin() {
        return new Point(baseX, baseY);
    }

    /**
     * Marks a restart; with playCardsCode null, finishGame sends no play data.
     */
    public void setRestartIndex(int index) {
        restartIndex = index;
        restarted = true;
        playCardsCode = null;
    }

    protected void enableLastStockCard() {
        int count = wasteCards.size();
        if (count > 0) {
            wasteCards.get(count - 1).touchable = true;
        }
    }

    /**
     * Waste games show at least three cards.
     */
    protected int visibleWasteCount() {
        int count = getStackCount();
        return hasWaste ? Math.max(count, 3) : count;
    }

    /**
     * value1 holds the draw position, read by getTargetPoint and restored by undo type 5.
     */
    protected void setCardValue(TCard card, int index) {
        card.setValue1(index);
    }

    public void setMoveLocked(boolean locked) {
        moveLocked = locked;
    }

    /**
     * Same stuck recheck as onTouchDown.
     */
    public void tryCheckUndo() {
        if (undoManager != null) {
            if (noMoveState == null || noMoveState.booleanValue()) {
                dealIfStuck();
            }
        }
    }

    /**
     * With waste the fan steps a quarter card height per index from 0.1 height back: height 120,
     * index 2 gives y 48; raiseWasteCards lifts 0.3 height when several are drawn, and two decks
     * in portrait add 0.09 height. visibleWasteCount is at least 3 with waste, so hasWaste alone
     * decides.
     */
    protected Point calcCardPoint(TCard card, int stackCount, int index) {
        if (visibleWasteCount() > 1 && hasWaste) {
            int cardHeight = TCard.getStandardHeight();
            float x = getCardX(stackCount, index);
            int raise = stackCount > 1 && raiseWasteCards ? (int) (-TCard.getStandardHeight() * 0.3F) : 0;
            float height = cardHeight;
            Point cardPt = new Point(x, 0.25F * height * index - height * 0.1F + raise);
            if (deckCount() == 2 && gameView.getViewWidth() < gameView.getViewHeight()) {
                cardPt.y = TCard.getStandardHeight() * 0.09F + cardPt.y;
            }
            return cardPt;
        }
        float x = getCardX(stackCount, index);
        return new Point(x, 0.0F);
    }

    protected void highlightDeckCards() {
        ArrayList<TCard> selected = gameView.selectedCards;
        if (selected != null) {
            for (TCard card : selected) {
                card.toHighlight(true);
            }
        }
    }

    /**
     * Stock targets are the origin and waste targets the origin plus the fan offset for the card's
     * draw position; other types return null here.
     */
    protected Point getTargetPoint(TCard card, int type, int row, int index) {
        Point point;
        if (type == 2) {
            point = getBaseOrigin();
        } else if (type == 3) {
            int stackCount = getStackCount();
            point = getBaseOrigin();
            Vector2 offset = calcCardPoint(card, stackCount, card.getValue1());
            point.x += offset.x;
            point.y += offset.y;
        } else {
            point = null;
        }
        return point;
    }

    public int getTopMargin() {
        return 0;
    }

    /**
     * Game select preview (PlayScreen.applyPreview): whether a landscape preview gets the wide
     * layout, the width share for boards wider than 2.5:1, and the landscape width share.
     */
    public boolean isWidePreview() {
        return false;
    }

    public float getWideWidthRatio() {
        return 1.0F;
    }

    public float getLandscapeWidthRatio() {
        return 1.0F;
    }

    /**
     * Keeps touches off the board for the given seconds (while the result panel slides in).
     */
    public void setWaitTime(float seconds) {
        if (gameView == null) {
            return;
        }
        gameView.locked = true;
        gameView.addAction(Actions.delay(seconds, Actions.run(new Runnable() {
            @Override
            public void run() {
                if (gameView != null) {
                    gameView.locked = false;
                }
            }
        })));
    }

    public float getScaleFactor() {
        return 0.8F;
    }

    public float getDisplayScale() {
        return 1.0F;
    }

    public boolean supportsFlip() {
        return false;
    }

    protected int adjustIndex(int typeFlag, int listIndex) {
        return listIndex;
    }

    /**
     * Redraws all cards from the lists; called under the instance lock after undo, on relayout and
     * from arrangeCards.
     */
    protected abstract void refreshBoard();

    // 画面側の呼び名
    public void updateAutoPlayButtons() { updateUndoButtons(); }
    public void setUserAction(boolean userAction) { onNotifyTouch(); }
    public void setPaused(boolean paused) { if (paused) pauseTimer(); else resumeGameOnResume(false); }
    public void relayout() { if (gameView != null) refreshLayout(); }
    public void stop(boolean animate) { stopGame(); }
    public void resumeAutoPlay() { refreshState(); }
    public void clearCards() { releaseView(); }
    public void clearBoard() { releaseView(); }
    public void destroy() { releaseView(); }
    public void cancelAnimations() { cancelMove(); }
    public void onMenuOpened() { pauseTimer(); }
    public void onPause() { pauseTimer(); }
    public void onResume(boolean animate) { resumeGameOnResume(animate); }
    public void setActive(Boolean active) { if (!active) pauseTimer(); }
    /**
     * Both stay true while paused, as isTimerRunning does.
     */
    public boolean isPlaying() { return isTimerRunning(); }
    public boolean isInProgress() { return isTimerRunning(); }
    public boolean isUndoBusy() { return gameView.isBusy(); }
    public void prepareRetry() { saveLastDeal(); }
    public void startPlay() { startGame(); }
    public void restoreInstanceState(Bundle b) { restoreState(b); }
    public boolean isRestored() { return !cards.isEmpty(); }
    public void resumeRestored() { refreshLayout(); }
    public boolean isStarted() { return !cards.isEmpty(); }
    public void requestLayout() { refreshLayout(); }
    public void setBoardSize(int width, int height) { resizeBoard(width, height); }
    public void saveState(boolean pause) { pauseTimer(); }
    public void updateTheme() { loadTextures(); }
    public void startAutoAlignment(boolean animate) { checkFinish(); }
    public int getCarryOver() { return restartIndex; }
    public void setCarryOver(int index) { setRestartIndex(index); }
    public String getMovesText(boolean withLabel) { return String.valueOf(moveCount); }

    /**
     * Lets the view relayout the board (CardGameView.arrangeCards).
     */
    public synchronized void arrangeCards() {
        refreshBoard();
    }

    protected void onCardEvent(TCard card, int eventType) {
    }

    protected boolean isTableauMove(AutoPlayManager.PlayItem item) {
        return false;
    }

    protected void onTimerTick(int minSize) {
    }

    protected boolean isInstantItem(AutoPlayManager.PlayItem item) {
        return false;
    }

    public boolean isNotFourLeafClovers() {
        return !(this instanceof FourLeafClovers);
    }

    protected boolean hasNoMoves() {
        return false;
    }

    public void onResumeGame() {
    }

    /**
     * Base game never finishes or deals by itself; called after moves, touches, undo and the end
     * of a replay.
     */
    protected boolean dealIfStuck() {
        return false;
    }

    protected abstract void layoutCards(int width, int height);

    protected boolean isValidAutoMove(AutoPlayManager.PlayItem item) {
        return false;
    }

    public boolean isFailed() {
        return false;
    }

    protected void prepareLayout() {
    }

    public boolean isNotConcentration() {
        return !(this instanceof Concentration);
    }

    public boolean supportsActiveHint() {
        return false;
    }

    @Override
    public void onCardsSelected(ArrayList<TCard> cards) {
    }

    protected void moveCardTo(TCard card, int listType, int listIndex, boolean touchable) {
    }

    /**
     * A RuntimeException here makes updateLayout report a startup error.
     */
    protected abstract void setupCards();

    public abstract ArrayList<TCard> findCardList(float x, float y);

    public abstract TCard findCardNear(TCard baseCard, float dx, float dy);

    public abstract TCard findCardAt(float x, float y);

    public ArrayList<TCard> findCardsNear(float dx, float dy) {
        return null;
    }

    protected void onGameStuck() {
    }

    @Override
    public void onDoubleTap(TCard card) {
    }

    @Override
    public void onDragCancel(TCard card) {
    }

    @Override
    public boolean onDragStart(TCard card) {
        return false;
    }

    @Override
    public boolean onDrop(ArrayList<TCard> cards, TCard last) {
        return false;
    }

    @Override
    public void onLongPress(TCard card) {
    }

    @Override
    public boolean onSingleTap(TCard card) {
        return false;
    }

    public boolean onSingleTapInCard(ArrayList<TCard> deckCards) {
        return false;
    }

    @Override
    public boolean onSingleTapNoWait(TCard card) {
        return false;
    }

    public boolean onTapBackground() {
        return false;
    }

    protected float getOverlapRatio() {
        return 0.14F;
    }

    protected float getFadeDuration() {
        return 0.2F;
    }

    /**
     * Near-square boards (portrait ratio under 1.15, landscape up to 1.5) shrink size to 85% times
     * scale: 100 at scale 1 gives 85.
     */
    protected int scaleByRatio(int size, int width, int height, float scale) {
        if (height > width ? (float) height / width < 1.15F : (float) width / height <= 1.5F) {
            return (int) (size * 0.85F * scale);
        }
        return size;
    }

    /**
     * Folds the stock option to 0 or 1: 2 becomes 0 and 3 becomes 1.
     */
    protected int convertLayout(int location) {
        if (location == 2) {
            location = 0;
        } else if (location == 3) {
            location = 1;
        }
        return location;
    }

    public int deckCount() {
        return 1;
    }

    protected void updateCardIndices(ArrayList<TCard> fromList, ArrayList<TCard> toList, AutoPlayManager.PlayItem playItem) {
    }

    protected void onAnimationEnd() {
    }

    protected int getStackCount() {
        return 1;
    }

    public abstract void updateLayoutForSize(int width, int height);

    /**
     * score holds a whole score for type 7 and the added points for type 8.
     */
    public static class CardUndoItemScore extends CardUndoItem {
        private static final long serialVersionUID = -4199029746831641828L;
        public int score;
    }

    /**
     * Values per move type, as recordUndoItem fills them.
     */
    public static class CardUndoItemNormal extends CardUndoItem {
        private static final long serialVersionUID = -8588710246545388683L;
        public byte value1;
        public byte value2;
        public byte value3;
    }

    public static class CardUndoItem implements Serializable {
        private static final long serialVersionUID = 5415676451463750178L;
        public byte key; // カードを特定するためのキー
        public byte moveType; // 移動の種類
    }

    /**
     * One list transfer applied at a flush in runAutoPlay; the constructor takes destination,
     * card, then source.
     */
    static class AutoPlayAddItem {
        public ArrayList<TCard> destination;
        public TCard card;
        public ArrayList<TCard> source;

        public AutoPlayAddItem(ArrayList<TCard> toList_, TCard card_, ArrayList<TCard> fromList_) {
            destination = toList_;
            card = card_;
            source = fromList_;
        }
    }
}
