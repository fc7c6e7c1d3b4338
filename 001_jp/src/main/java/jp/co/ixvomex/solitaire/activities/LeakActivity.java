/*
 * Shows a holding screen that, when the launching or re-delivered intent carries the "mode" extra
 * "reward", shows a loading view and asks RewardVideoManager to load a reward video. It stashes
 * the manager's current callbacks in rewardCallbacks, where RewardVideoShowTask and
 * RewardVideoFailureCallback take and clear them. The back key is swallowed. On resume it also
 * uses TopActivity.exitedToBack and returnToTop to push the task to the back once, then reopen
 * TopActivity on the following resume.
 */
package jp.co.ixvomex.solitaire.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.ad.RewardVideoManager;

public class LeakActivity extends MyBaseActivity {
    /** 広告コールバック */
    RewardVideoManager.Callbacks rewardCallbacks;

    /**
     * Taken from the intent's "mode" extra; onResume sets it to null as soon as it reads it, so a
     * later resume does not load again.
     */
    String mode;

    /** バックグランドへ移した後、次の resume でトップ画面を開くか */
    private boolean returnToTop;

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leak);
        mode = getIntent().getStringExtra("mode");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Returning true consumes the back key, so back presses never finish this screen.
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Drops callbacks from an earlier request before the new intent's mode is read; the next
        // onResume then handles the new mode.
        rewardCallbacks = null;
        super.onNewIntent(intent);
        mode = intent.getStringExtra("mode");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mode != null) {
            // A new mode request cancels any pending send-to-back or return-to-top from an earlier
            // visit.
            TopActivity.exitedToBack = false;
            returnToTop = false;
            {
                String modeEv = mode;
                mode = null;
                if ("reward".equals(modeEv)) {
                    View view = findViewById(R.id.reward_loading);
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }

                    /* 表示が終わるまでコールバックを保留しておく */
                    rewardCallbacks = RewardVideoManager.getInstance().getCallbacks();

                    RewardVideoManager.getInstance().load(new RewardVideoShowTask(this),
                            (ViewGroup)findViewById(R.id.reward_overlay), new RewardVideoFailureCallback(this), true);
                }
            }
        }
        // Each flag is cleared before its action so it acts once: exitedToBack pushes the task
        // back and arms returnToTop, and the next resume then opens TopActivity.
        if (TopActivity.exitedToBack) {
            /* 一度だけ実行 */
            TopActivity.exitedToBack = false;
            moveTaskToBack(false);
            returnToTop = true;
        } else if (returnToTop) {
            /* 一度だけ実行 */
            returnToTop = false;
            startActivity(new Intent(this, TopActivity.class));
        }
    }
}
