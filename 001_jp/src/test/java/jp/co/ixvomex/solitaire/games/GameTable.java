package jp.co.ixvomex.solitaire.games;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.badlogic.gdx.scenes.scene2d.Stage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.Function;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import jp.co.ixvomex.solitaire.activities.PlaySolitaireActivity;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.TCard;
import jp.co.ixvomex.solitaire.mygdx.PlayScreen;
import jp.co.ixvomex.solitaire.util.MyHelpers;

/**
 * The play screen as the app opens it for a chosen deal: PlaySolitaireActivity from an Intent carrying the game id
 * and the deal code ("cards"), its libGDX view on the GPU stand-in, PlayScreen making the game with Games.create on
 * its CardGameView. Card moves run by acting the play screen's stage.
 */
class GameTable {

    Stage stage;
    CardGameView view;
    CardGame game;

    /** The app's singletons point at this test's application first, with the settings of a first start. */
    GameTable() {
        MyHelpers.currentActivity = Robolectric.buildActivity(Activity.class).get();
        GameOptions.getInstance().reset();
        // Robolectric's MediaPlayer plays nothing: the games run without sound.
        GameOptions.getInstance().soundEnabled = false;
        PlayScreen.resumeRequested = false;
        PlaySolitaireActivity.launchBundle = null;
        CardGame.lastDealCode = null;
    }

    /** The game of that id on the play screen, dealt from code. */
    @SuppressWarnings("unchecked")
    <T extends CardGame> T deal(String id, String code) {
        GameOptions.setCurrentGame(id, false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaySolitaireActivity.class);
        intent.putExtra("gameId", id);
        intent.putExtra("newGame", true);
        intent.putExtra("cards", code);
        Robolectric.buildActivity(PlaySolitaireActivity.class, intent).create().start().postCreate(null).resume().visible();
        // frames run on the main looper; the game starts half a second after the screen shows
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline && !(TCard.parentView != null && TCard.parentView.game != null
                && !TCard.parentView.game.cards.isEmpty() && !TCard.parentView.isBusy())) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            try {
                Thread.sleep(4);
            } catch (InterruptedException e) {
                break;
            }
        }
        view = TCard.parentView;
        stage = view.getStage();
        game = view.game;
        settle();
        if (!code.equals(game.playCardsCode)) {
            throw new AssertionError("not dealt from the code: " + game.playCardsCode);
        }
        return (T) game;
    }

    /**
     * A game of a class with no id, made on the play screen's view in place of the game there and dealt from code, as
     * PlayScreen.startGame hands a game its view and deal.
     */
    @SuppressWarnings("unchecked")
    <T extends CardGame> T deal(Function<CardGameView, CardGame> make, String code) {
        deal("0", deckStartingWith(1));
        PlayScreen screen = (PlayScreen) MyHelpers.playScreen;
        screen.resetView();
        screen.endGame();
        game = make.apply(view);
        try {
            // the play screen's own reference, which Games.create's game would take in startGame
            java.lang.reflect.Field held = PlayScreen.class.getDeclaredField("game");
            held.setAccessible(true);
            held.set(screen, game);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ((PlaySolitaireActivity) MyHelpers.currentActivity).setGameViews(game, view);
        view.game = game;
        TCard.parentView = view;
        game.pendingDealCode = code;
        game.refreshLayout();
        settle();
        game.startPlay();
        settle();
        return (T) game;
    }

    /** Runs the stage and the main looper until no card moves. */
    void settle() {
        for (int i = 0; i < 400; i++) {
            stage.act(0.05f);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (!view.isBusy() && i > 4) {
                break;
            }
        }
    }

    /** A deal code ("N" + suit digit + rank char per card) for the cards in this order, e.g. card(0, 1). */
    static String code(int[]... cards) {
        StringBuilder sb = new StringBuilder("N");
        for (int[] c : cards) {
            sb.append(c[0]).append((char) (c[1] < 10 ? '0' + c[1] : 'A' + c[1] - 10));
        }
        return sb.toString();
    }

    static int[] card(int type, int no) {
        return new int[] {type, no};
    }

    /** The deal code of a full deck ordered by the given cards first, then the rest by suit and rank. */
    static String deckStartingWith(int decks, int[]... first) {
        ArrayList<int[]> rest = new ArrayList<>();
        for (int d = 0; d < decks; d++) {
            for (int type = 0; type < 4; type++) {
                for (int no = 1; no <= 13; no++) {
                    rest.add(new int[] {type, no});
                }
            }
        }
        ArrayList<int[]> all = new ArrayList<>();
        for (int[] c : first) {
            for (int i = 0; i < rest.size(); i++) {
                if (rest.get(i)[0] == c[0] && rest.get(i)[1] == c[1]) {
                    all.add(rest.remove(i));
                    break;
                }
            }
        }
        all.addAll(rest);
        return code(all.toArray(new int[0][]));
    }

    /**
     * The deal code of full decks with the given cards at the given places ({place, suit, rank} each) and the rest of
     * the cards, by suit and rank, in the other places.
     */
    static String deckWith(int decks, int[]... placed) {
        ArrayList<int[]> rest = new ArrayList<>();
        for (int d = 0; d < decks; d++) {
            for (int type = 0; type < 4; type++) {
                for (int no = 1; no <= 13; no++) {
                    rest.add(new int[] {type, no});
                }
            }
        }
        int[][] all = new int[rest.size()][];
        for (int[] p : placed) {
            for (int i = 0; i < rest.size(); i++) {
                if (rest.get(i)[0] == p[1] && rest.get(i)[1] == p[2]) {
                    all[p[0]] = rest.remove(i);
                    break;
                }
            }
        }
        for (int i = 0; i < all.length; i++) {
            if (all[i] == null) {
                all[i] = rest.remove(0);
            }
        }
        return code(all);
    }

    /** The top card of a pile (index 0 may be its base card). */
    static TCard top(ArrayList<TCard> list) {
        return list.get(list.size() - 1);
    }

    static int[] at(int place, int type, int no) {
        return new int[] {place, type, no};
    }

    /** The card of that suit and rank among the game's cards. */
    TCard find(int type, int no) {
        for (TCard c : game.cards) {
            if (c.type == type && c.no == no) {
                return c;
            }
        }
        throw new AssertionError("no card " + type + "/" + no);
    }

    /** A board point on the card (its top left corner, a little inside). */
    static float[] pointOn(TCard card) {
        jp.co.ixvomex.solitaire.gameparts.Point p = card.getPoint();
        return new float[] {p.x + 3, p.y + 3};
    }

    /** Drags cards onto the card at a point of target, as CardGameView hands a drop to the game. */
    boolean drop(ArrayList<TCard> moving, TCard target) {
        float[] p = pointOn(target);
        TCard found = game.findCardNear(moving.get(0), p[0], p[1]);
        if (found == null) {
            return false;
        }
        boolean taken = game.onDrop(moving, found);
        if (taken) {
            game.onDropEnd();
        }
        settle();
        return taken;
    }

    /** A confirmed single tap on the card. */
    boolean tap(TCard card) {
        boolean taken = game.onSingleTapNoWait(card) || game.onSingleTap(card);
        game.onMoveEnd();
        settle();
        return taken;
    }

    /** A double tap on the card. */
    void doubleTap(TCard card) {
        game.onDoubleTap(card);
        game.onMoveEnd();
        settle();
    }

    /** Screen coordinates of a board point, as the gesture detector reports them. */
    private com.badlogic.gdx.math.Vector2 toScreen(float bx, float by) {
        com.badlogic.gdx.math.Vector2 v = new com.badlogic.gdx.math.Vector2(bx + view.getX() + view.leftInset,
                view.getY() + view.getHeight() - by);
        return stage.stageToScreenCoordinates(v);
    }

    /** A finger tap on the card, through the view's gesture handling (the single tap waits out a double tap). */
    void touchTap(TCard card) {
        float[] p = pointOn(card);
        com.badlogic.gdx.math.Vector2 s = toScreen(p[0], p[1]);
        view.touchDown(s.x, s.y, 0, 0);
        view.tap(s.x, s.y, 1, 0);
        for (int i = 0; i < 10; i++) {
            stage.act(0.05f);
        }
        settle();
    }

    /** A finger drag from the card onto target, through the view's gesture handling. */
    void touchDrag(TCard card, TCard target) {
        float[] from = pointOn(card), to = pointOn(target);
        com.badlogic.gdx.math.Vector2 down = toScreen(from[0], from[1]);
        view.touchDown(down.x, down.y, 0, 0);
        com.badlogic.gdx.math.Vector2 up = toScreen(to[0], to[1]);
        view.pan(up.x, up.y, up.x - down.x, up.y - down.y);
        view.panStop(up.x, up.y, 0, 0);
        settle();
    }

    static ArrayList<TCard> list(TCard... cards) {
        ArrayList<TCard> l = new ArrayList<>();
        for (TCard c : cards) {
            l.add(c);
        }
        return l;
    }

    void stop() {
        if (game != null) {
            game.stopGame();
        }
    }
}
