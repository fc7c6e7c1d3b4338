/*
 * Runs a Sudoku game drawn by Flutter inside an Android activity and links it to native ads,
 * background music and navigation over one method channel. onCreate turns the launch intent into
 * start arguments, and the Dart side fetches them by sending toNativeOsGameStart. Other Dart calls
 * either close the activity with a result code for the caller, or show and hide a rectangle
 * banner, load a reward video, or change sound options. Lifecycle callbacks keep the active flag
 * up to date, delay stopping the music and delay showing a native game-board layer laid over the
 * Flutter view.
 */
package jp.co.ixvomex.solitaire.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;

import jp.co.ixvomex.ad.adprofit.AdprofitAnalyzeAds;
import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.ad.Ad;
import jp.co.ixvomex.solitaire.ad.MyAdprofit;
import jp.co.ixvomex.solitaire.ad.RewardVideoManager;
import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.util.MyHelpers;

/*
* Flutterと連動する数独画面
*/
public class FlutterSudokuActivity extends FlutterActivity implements MyAdprofit.MyAdprofitView, MyHelpers.ActiveCheckIF {
    /**
     * Only the time of the last accepted press is stored. Presses that are skipped leave it
     * unchanged, so the 350 ms window starts from the last press that was handled.
     */
    private long lastBackPressTime; // 最後にbackを押した時間(二重処理対策)
    /**
     * Set in onPause to stop the BGM 500 ms later. If onResume comes first it cancels the task, so
     * a quick pause and resume keeps the music playing.
     */
    protected TimerTask pauseTimerTask;
    public boolean active;
    /**
     * True only when the intent extra restoreGame is exactly "true". It decides whether Flutter
     * receives toFlGameReStart or toFlGameStart.
     */
    private boolean restoredGame;

    /**
     * Made visible by a delayed task in onCreate and cleared in finish. The delayed task checks
     * for null, so it does nothing after the activity has finished.
     */
    private ViewGroup gameBoardView; // タイマーで表示する
    /**
     * Five strings in fixed order: gameId, dealId, selectDeta, the BGM flag and the SE flag. The
     * Dart side reads them by position.
     */
    private List<String> startArgs;
    View rectangleAd;

    /**
     * Created in configureFlutterEngine. Every message to Flutter, including those sent from back
     * presses and the reward callbacks, goes through it.
     */
    MethodChannel methodChannel;

    /**
     * Looks up the platform's own status_bar_height dimension. It returns 0 when the platform has
     * no such resource.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = this.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public ViewGroup getAdContainer() {
        return adContainer;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    // Flutterからメソッドコールを受け取る
    public void handleMethodCall(MethodCall m, MethodChannel.Result r) {
        // Calls are matched by method name. A name that matches no branch is ignored, and no
        // branch answers through r.
        if (m.method.equals("toNativeOsClear")) {
            // クリアのお祝い表示処理へ
            String clearTime = (String)m.arguments;
            Intent intent = new Intent();
            intent.putExtra("result", "toNativeOsClear");
            intent.putExtra("clearTime", clearTime);
            // The caller reads the "result" extra to choose what to do next. For a clear, the Dart
            // side sends the clear time as a single string argument.
            setResult(RESULT_OK, intent);
            finish();

        } else if (m.method.equals("toNativeOsDC")) {
            // DC広告表示処理へ
            Intent intent = new Intent();
            intent.putExtra("result", "toNativeOsDC");
            setResult(RESULT_OK, intent);
            finish();
            return;

        } else if (m.method.equals("toNativeOsHome")) {
            // Home画面戻り処理へ
            Intent intent = new Intent();
            intent.putExtra("result", "toNativeOsHome");
            setResult(RESULT_OK, intent);
            finish();

        } else if (m.method.equals("toNativeOsReward")) {
            // Rewardボタン押された
            AdprofitAnalyzeAds.logEvent(getApplicationContext(), "place", "sudoku");
            ViewGroup layout = getWindow().getDecorView().findViewById(android.R.id.content);
            // On success, onRewardVideoOk tells Flutter toFlRewardOK. On failure,
            // RewardFailedAlertCallback shows an error and then tells Flutter toFlRewardNG.
            RewardVideoManager.getInstance().load(this::onRewardVideoOk, layout, new RewardFailedAlertCallback(this), false);
        } else if (m.method.equals("toNativeOsRectangleOn")) {
            ViewGroup layout = getWindow().getDecorView().findViewById(android.R.id.content);
            rectangleAd = Ad.takeBannerView(this);
            //　画面の高さを取得
            int statusBarHeight = getStatusBarHeight();
            Display twd = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            twd.getSize(size);
            int height = size.y;
            float density = getResources().getDisplayMetrics().density;
            float statusBarTopMarginDp = ((float)statusBarHeight) / density;
            // Sizes are converted to dp so they can be compared with the game board's fixed height
            // of 540 dp. The window height is cut to a whole number before the status bar is
            // added.
            float windowHeightDp = (int)(((float)height) / density);
            windowHeightDp = windowHeightDp + statusBarTopMarginDp;
            int gameBoardHeightDp = 540;
            float gameBoardTopMarginDp = (windowHeightDp - gameBoardHeightDp) / 2.0f;
            // Example at density 2.0, height 1920 px and status bar 48 px: statusBar = 24 dp and
            // window = 960 + 24 = 984 dp. The board margin is (984 − 540) / 2 = 222 dp, so the ad
            // sits at 222 + 24 + 2 = 248 dp. The next lines turn this into 496 px.
            float adTopMarginDp = (gameBoardTopMarginDp + statusBarTopMarginDp) + 2.0f; // dp: scaled once below

            //　広告のレイアウトを決める
            rectangleAd.setX((float)0.0);
            // Adding 0.5 before the int cast rounds to the nearest pixel rather than down.
            rectangleAd.setY((int)((adTopMarginDp * density) + 0.5f));
            // The view is added 100 ms later. The task checks rectangleAd again at that point, so
            // a RectangleOff that arrives in between stops the ad from being added.
            MyHelpers.handler.postDelayed(new AddRectangleAdTask(this, layout), 100);
        } else if (m.method.equals("toNativeOsRectangleOff")) {
            // Checking for null means repeated RectangleOff calls are harmless. Ad.trimAds still
            // runs every time.
            if (rectangleAd != null) {
                ViewGroup layout = getWindow().getDecorView().findViewById(android.R.id.content);
                layout.removeView(rectangleAd);
                rectangleAd = null;
            }
            Ad.trimAds();
        } else if (m.method.equals("toNativeOsMenuInfo")) {
            Intent subIntent = new Intent(this, InfoActivity.class);
            this.startActivity(subIntent);
        } else if (m.method.equals("toNativeOsOptionBGM")) {
            GameOptions options = GameOptions.getInstance();
            boolean soundEnabled = options.soundEnabled;
            boolean musicEnabled = options.volumeBgm > 0;
            boolean sePlayEnabled = options.volumeSe > 0;

            boolean changedMusicEnabled, changedSePlayEnabled;
            // Expects at least two entries, music first and sound effects second. Any value other
            // than "on" means off.
            ArrayList<String> args = (ArrayList<String>) m.arguments;
            changedMusicEnabled = args.get(0).equals("on");
            changedSePlayEnabled = args.get(1).equals("on");
            // Sound as a whole counts as on while either music or effects is on.
            boolean changedSoundEnabled = changedMusicEnabled || changedSePlayEnabled;

            if (soundEnabled != changedSoundEnabled) {
                options.setSoundEnabled(changedSoundEnabled);
            }
            // Options change only on a real switch. Turning music on sets the volume to 50 and
            // starts syouri; turning it off sets 0 and stops the BGM.
            if (musicEnabled != changedMusicEnabled) {
                if (changedMusicEnabled) {
                    int minimumRange = 50;
                    options.setVolumeBgm(minimumRange);
                    AppBean.startBgm(getApplicationContext(), R.raw.syouri, minimumRange, true);
                } else {
                    options.setVolumeBgm(0);
                    AppBean.stopBgm();
                }
            }
            if (sePlayEnabled != changedSePlayEnabled) {
                if (changedSePlayEnabled) {
                    options.setVolumeSe(50);
                }
                if (!changedSePlayEnabled) {
                    options.setVolumeSe(0);
                }
            }
        } else if (m.method.equals("toNativeOsGameStart")) {
            // Flutter側の準備が整った
            if (restoredGame) {
                methodChannel.invokeMethod("toFlGameReStart", startArgs, null);
            } else {
                methodChannel.invokeMethod("toFlGameStart", startArgs, null);
            }
        }
    }

    // Reward広告をみたことをFlutterへ通知
    public void onRewardVideoOk() {
        // The callback is null, so no reply from Flutter is awaited.
        methodChannel.invokeMethod("toFlRewardOK", "", null);
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);

        // This channel name must match the one used on the Dart side, or no calls reach either
        // end.
        methodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "flutter_sudoku_nativeos");
        methodChannel.setMethodCallHandler((m, r) -> handleMethodCall(m, r));
    }

    @Override
    public FlutterEngine provideFlutterEngine(Context context) {
        // nullを返してエンジンを新しく作らせる
        return null;
    }

    @Override
    public void finish() {
        // Views and the ad container are dropped after finishing, so delayed tasks and the ad code
        // find null instead of stale views.
        super.finish();
        rectangleAd = null;
        adContainer = null;
        gameBoardView = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so anything that reads MyHelpers.currentActivity during setup
        // already sees this activity.
        MyHelpers.currentActivity = this;
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        String gameId = intent.getStringExtra("gameId");
        String dealId = intent.getStringExtra("dealId");
        String selectDeta = intent.getStringExtra("selectDeta");
        GameOptions options = GameOptions.getInstance();
        String bgmEnabled = "BGM_off";
        if (options.volumeBgm > 0) {
            bgmEnabled = "BGM_on";
        }
        String sePlayEnabled = "SE_off";
        if (options.volumeSe > 0) {
            sePlayEnabled = "SE_on";
        }
        String restoreGame = intent.getStringExtra("restoreGame");
        startArgs = Arrays.asList(gameId, dealId, selectDeta, bgmEnabled, sePlayEnabled);
        // Any other value, including a missing extra, starts a new game.
        restoredGame = "true".equals(restoreGame);

        // The native layer is inflated 5000 ms after creation with its children hidden. After
        // another 2100 ms the main_layout board is shown, so it appears about 7.1 s after
        // onCreate.
        MyHelpers.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // ゲーム領域のViewGroupを作る
                ViewGroup layout = getWindow().getDecorView().findViewById(android.R.id.content);
                FrameLayout decorView = findViewById(android.R.id.content);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                FrameLayout gameArea = (FrameLayout) inflater.inflate(R.layout.sudoku_activity_game2, decorView, false);
                // 子Viewはいったん非表示にする
                for (int i = 0; i < gameArea.getChildCount(); ++i) {
                    View child = gameArea.getChildAt(i);
                    child.setVisibility(View.INVISIBLE);
                }
                layout.addView(gameArea);
                gameBoardView = (ViewGroup) gameArea.findViewById(R.id.main_layout);

                MyHelpers.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (gameBoardView != null) {
                            gameBoardView.setVisibility(View.VISIBLE);
                            // The board keeps the width and height it was measured at and is moved
                            // down to just below the status bar (status bar height + 1 px).
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(gameBoardView.getWidth(), gameBoardView.getHeight());
                            params.leftMargin = 0;
                            params.topMargin = getStatusBarHeight() + 1;
                            gameBoardView.setLayoutParams(params);
                            layout.requestLayout();
                        }
                    }
                }, 2100);
            }
        }, 5000);
    }

    @Override
    public void onBackPressed() {
        // Example: accepted presses at 1000 ms, then 1200 ms (200 < 350, skipped), then 1400 ms
        // (400, accepted). super.onBackPressed is never called, so back only asks Flutter to show
        // its pause popup.
        synchronized (FlutterSudokuActivity.this) {
            boolean skip;
            long now = System.currentTimeMillis();
            if (now - lastBackPressTime < 350) {
                skip = true;
            } else {
                lastBackPressTime = now;
                skip = false;
            }
            if (skip) {
                return;
            }
        }
        methodChannel.invokeMethod("toFlPopupPause", "", null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isActive returns false from here until the next onResume.
        active = false;
        pauseTimerTask = new TimerTask() {
            @Override
            public void run() {
                AppBean.stopBgm();
            }
        };
        // Uses the shared static timer from SolitaireBaseActivity, so the stop runs on that
        // timer's thread after 500 ms.
        SolitaireBaseActivity.stopBgmTimer.schedule(pauseTimerTask, 500L);
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        MyHelpers.currentActivity = this;
        // After 5500 ms (100 × 55) this starts the ad and restarts the syouri BGM. It passes
        // whichever activity is current when it runs, which may not be this one.
        MyHelpers.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MyBaseActivity.onStartAd(MyHelpers.currentActivity);
                AppBean.stopBgm();
                SolitaireBaseActivity.startBgm(R.raw.syouri);
            }
        }, 100 * 55);
        // Cancels a BGM stop that onPause has scheduled but that has not yet run.
        if (pauseTimerTask != null) {
            pauseTimerTask.cancel();
            pauseTimerTask = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Given and read through the MyAdprofitView methods, and cleared in finish.
     */
    public ViewGroup adContainer;
    @Override
    public void setAdContainer(ViewGroup c) {
        adContainer = c;
    }

    /**
     * Reward failure handler that ignores both arguments and reads RewardVideoManager's
     * errorMessage. When that is null nothing is shown and Flutter is not told. Otherwise an alert
     * appears 100 ms later, and its callback sends toFlRewardNG.
     */
    static class RewardFailedAlertCallback implements MyHelpers.RunnableArgs2 {

        RewardFailedAlertCallback(FlutterSudokuActivity paramFlutterSudokuActivity)
        {
            this.activity = paramFlutterSudokuActivity;
        }

        @Override
        public void run(Object paramObject1, Object paramObject2)
        {
            final String message = RewardVideoManager.getInstance().errorMessage;
            if (message != null)
            {
                MyHelpers.handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {

                        MyHelpers.showAlert(null, message, new Runnable()
                        {
                            @Override
                            public void run()
                            {

                                activity.methodChannel.invokeMethod("toFlRewardNG", "", null);
                            }
                        });
                    }
                }, 100);
            }
        }

        /**
         * Holds the activity strongly so the callback can reach its methodChannel.
         */
        final FlutterSudokuActivity activity;
    }

    /**
     * Deferred step that adds the banner to the content layout, posted by the RectangleOn branch.
     */
    static class AddRectangleAdTask implements Runnable
    {

        AddRectangleAdTask(FlutterSudokuActivity paramFlutterSudokuActivity, ViewGroup paramViewGroup)
        {
            this.activity = paramFlutterSudokuActivity;
            this.group = paramViewGroup;
        }

        @Override
        public void run()
        {
            // Both must still be non-null when the task runs. An IllegalArgumentException from
            // addView is swallowed, so the banner is just left out.
            if ((this.group != null) && (this.activity.rectangleAd != null)) {
                try
                {
                    this.group.addView(this.activity.rectangleAd);
                    return;
                }
                catch (IllegalArgumentException localIllegalArgumentException) {}
            }
        }

        final FlutterSudokuActivity activity;
        final ViewGroup group;
    }
}
