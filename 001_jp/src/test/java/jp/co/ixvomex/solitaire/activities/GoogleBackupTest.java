package jp.co.ixvomex.solitaire.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.SignInActivity;
import com.google.firebase.provider.FirebaseInitProvider;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.common.GameUser;
import jp.co.ixvomex.solitaire.util.PopupHelpers;

/** Back up from the options, then the first start's restore: the coins of the backup come back. */
@RunWith(RobolectricTestRunner.class)
public class GoogleBackupTest {

    @Test
    public void restoreOfTheFirstStartBringsBackTheBackedUpCoins() {
        // The device's part before the app's code: the manifest's provider starts Firebase.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        PlayLaunch.freshApp();
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        GameUser.getInstance().addCoins(700, "test");
        long backedUp = GameUser.getInstance().ownCoins;
        GameOptions.addFavorite("0");

        options.onClickBackupStart(null);
        signIn(options);
        GameUser.getInstance().addCoins(300, "test");

        // the title's statics outlive a test: a first start
        TopActivity.resumeFlag = false;
        TopActivity.pendingSelect = false;
        TopActivity.pendingAlertIds = null;
        TopActivity.restoreUnselected = true;
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        idle(2000);
        tap(R.id.btn_restore);
        signIn(top);
        tap(R.id.btn_restore);
        // the done popup comes after the winning deals' sync answers
        PlayLaunch.runUntil(() -> PopupHelpers.currentPopup != null);
        tap(R.id.btn_ok);

        assertEquals(backedUp, GameUser.getInstance().ownCoins);
        // the options are read anew after the restore, and the favourite is listed once
        assertEquals(1, GameOptions.getFavoriteItems().size());
    }

    /** The sign-in screen that the activity asked for answers, and its result comes back. */
    private static void signIn(Activity activity) {
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        Activity signIn = Robolectric.buildActivity(SignInActivity.class, asked.intent).setup().get();
        shadowOf(activity).receiveResult(asked.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        idle(1000);
    }

    private static void tap(int id) {
        PopupHelpers.currentPopup.window.getContentView().findViewById(id).performClick();
        idle(500);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
