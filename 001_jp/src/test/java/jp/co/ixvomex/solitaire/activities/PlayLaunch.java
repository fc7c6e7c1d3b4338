package jp.co.ixvomex.solitaire.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.gameparts.TCard;
import jp.co.ixvomex.solitaire.games.CardGame;
import jp.co.ixvomex.solitaire.mygdx.PlayScreen;
import jp.co.ixvomex.solitaire.util.MyHelpers;
import jp.co.ixvomex.solitaire.util.PopupHelpers;

/**
 * The play screen as the app starts it: PlaySolitaireActivity from an Intent, its libGDX view on the GPU stand-in,
 * PlayScreen making the game through Games.create. Frames run on the main looper.
 */
public class PlayLaunch {

    /** Points the app's singletons at this test's application, with the stored settings of a first start. */
    public static Activity freshApp() {
        Activity first = Robolectric.buildActivity(Activity.class).get();
        MyHelpers.currentActivity = first;
        GameOptions.getInstance().reset();
        // Robolectric's MediaPlayer plays nothing (create answers null): the play runs without sound.
        GameOptions.getInstance().soundEnabled = false;
        PlayScreen.resumeRequested = false;
        PlaySolitaireActivity.launchBundle = null;
        PlaySolitaireActivity.adsReady = false;
        CardGame.lastDealCode = null;
        // a popup that another test left open still counts as shown: the game then starts no clock and records no plays
        PopupHelpers.currentPopup = null;
        return first;
    }

    /** The Intent the game select starts the play screen with. */
    public static Intent newGame(String gameId) {
        GameOptions.setCurrentGame(gameId, false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaySolitaireActivity.class);
        intent.putExtra("gameId", gameId);
        intent.putExtra("newGame", true);
        return intent;
    }

    /** Starts the play screen and waits for its game to be dealt and settled. */
    public static ActivityController<PlaySolitaireActivity> start(Intent intent, Bundle saved) {
        ActivityController<PlaySolitaireActivity> c = Robolectric.buildActivity(PlaySolitaireActivity.class, intent);
        c.create(saved).start().postCreate(saved).resume().visible();
        runUntil(() -> game() != null && !game().cards.isEmpty() && !TCard.parentView.isBusy());
        settle();
        return c;
    }

    /**
     * Pauses the screen. libGDX's pause waits on the UI thread for its GL thread to run the pause frame; the GPU
     * stand-in runs frames on the main looper, so while that wait lasts this runs the one frame on a thread of its
     * own, as a device does (nothing when the stand-in takes the pause up itself).
     */
    public static void pause(ActivityController<PlaySolitaireActivity> c) {
        AndroidGraphics graphics = (AndroidGraphics) c.get().getGraphics();
        AtomicBoolean paused = new AtomicBoolean();
        Object synch = ReflectionHelpers.getField(graphics, "synch");
        Thread glThread = new Thread(() -> {
            while (!paused.get()) {
                synchronized (synch) {
                    if (Boolean.TRUE.equals(ReflectionHelpers.getField(graphics, "pause"))) {
                        graphics.onDrawFrame(null);
                        return;
                    }
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        glThread.start();
        c.pause();
        paused.set(true);
        try {
            glThread.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The game of the play screen. */
    public static CardGame game() {
        Activity activity = MyHelpers.currentActivity;
        return activity instanceof PlaySolitaireActivity ? ((PlaySolitaireActivity) activity).game : null;
    }

    /** Runs frames until the condition holds, at most 10 s. */
    public static boolean runUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (done.getAsBoolean()) return true;
            try {
                Thread.sleep(4);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return done.getAsBoolean();
    }

    private static boolean moving() {
        CardGame game = game();
        if (game == null) return false;
        for (TCard card : game.cards) {
            if (card.hasActions()) return true;
        }
        return false;
    }

    /** Acts the play screen's stage in steps of 0.1 s (and runs the looper) until no card moves. */
    public static void settle() {
        PlayScreen screen = (PlayScreen) MyHelpers.playScreen;
        for (int i = 0; i < 600; i++) {
            screen.stage.act(0.1f);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (i > 4 && (TCard.parentView == null || !TCard.parentView.isBusy() && !moving())) {
                break;
            }
        }
    }
}
