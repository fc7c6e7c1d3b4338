/*
 * Gives the game's screens shared helpers for cached background images, theme colours, launching
 * the play screen and background music. Bitmaps loaded from the files directory are shown on the
 * UI thread and kept in recycledBitmaps so that onDestroy can recycle them. Music state is static
 * and shared by every screen. onPause schedules a stop 500 ms later, and the next screen's
 * onResume, or a "cancelStopBgm" notification, cancels it, so music keeps playing while screens
 * change. While the device is locked, startBgm stores the track in bgmId and registers
 * UnLockReceiver, which starts that track after unlock and then unregisters itself.
 */
package jp.co.ixvomex.solitaire.activities;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.ixvomex.solitaire.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.ixvomex.solitaire.analyze.AAnalyze;
import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.common.GameUser;
import jp.co.ixvomex.solitaire.util.MyHelpers;
import jp.co.ixvomex.solitaire.util.MyNotificationCenter;

public class SolitaireBaseActivity extends GoogleBackupActivity implements MyHelpers.ImageRecycleIF{
    /**
     * Bitmaps handed to recordBitmap by this screen; onDestroy recycles each one that is not
     * already recycled and then empties the list.
     */
    protected ArrayList<Bitmap> recycledBitmaps = new ArrayList<>();
    /**
     * Pending delayed stop from onPauseBGM, or null; it is static so that the next screen can
     * cancel the task the previous screen scheduled.
     */
    protected static TimerTask stopBgmTask = null;
    /**
     * Daemon timer (argument true), so its single thread does not keep the process alive; every
     * delayed stop runs on it.
     */
    static final Timer stopBgmTimer = new Timer(true);
    /**
     * Last requested music resource id; UnLockReceiver treats 0 as "nothing to play".
     */
    public static int bgmId;
    /**
     * Non-null only while a start is waiting for unlock; startBgm checks it so that at most one
     * receiver is registered.
     */
    private static UnLockReceiver unlockReceiver;

    protected static void setTopBackground(Activity activity, int orientation, int imgId) {
        ImageView imgView = activity.findViewById(imgId);
        if (null != imgView) {
            // Landscape gives "top_bg_l.png"; the "_l." infix is tested again inside the Runnable
            // to choose landscape defaults.
            final String imageName = (Configuration.ORIENTATION_LANDSCAPE == orientation) ? "top_bg_l.png" : "top_bg.png";
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean isNightMode = GameOptions.getInstance().darkModeActive;
                    // Taken from the file name rather than from orientation, e.g. "top_bg_l.png"
                    // contains "_l." and so gives true.
                    boolean isLandscape = (imageName.indexOf("_l.") >= 0);
                    boolean isRecordedState = false;
                    // built-in background used when no cached image could be shown
                    int defaultResId = (isNightMode) ? (!isLandscape) ? R.drawable.top_bg_dark : R.drawable.top_bg_dark_l : (!isLandscape) ? R.drawable.top_bg_light : R.drawable.top_bg_light_l;
                    try {
                        String imagePath = MyHelpers.currentActivity.getFilesDir().getAbsolutePath() + "/" + imageName;
                        // isRecordedState is still false here, so in dark mode the file is never
                        // checked and the dark default drawable is shown; in light mode a cached
                        // file is used if it exists.
                        boolean imageFileExist = (!isNightMode || isRecordedState) ? MyHelpers.fileExists(imagePath) : false;
                        if (imageFileExist) {
                            Bitmap bitmap = MyHelpers.loadBitmap(imagePath);
                            if (bitmap != null && imgView != null) {
                                imgView.setImageBitmap(bitmap);
                                if (imgView.getVisibility() != View.VISIBLE) {
                                    imgView.setVisibility(View.VISIBLE);
                                }
                                // Recording lets the activity recycle the bitmap in onDestroy; an
                                // activity that does not implement the interface keeps no
                                // reference to it.
                                if (activity instanceof MyHelpers.ImageRecycleIF) {
                                    ((MyHelpers.ImageRecycleIF) activity).recordBitmap(bitmap);
                                }
                                isRecordedState = true;
                            }
                            // Returns only once the cached bitmap is on screen; a missing file or
                            // a null decode falls through to the default drawable.
                            if (isRecordedState) return;
                        }
                    } catch (Throwable e) {
                        // The default image is set before the error is rethrown, so the view still
                        // gets an image although the Runnable then fails.
                        imgView.setImageResource(defaultResId);
                        throw e;
                    }
                    imgView.setImageResource(defaultResId);
                }
            });
        }
    }
    /**
     * Decodes imgName from the files directory on the calling thread and posts only the display
     * step to the UI thread; returns false when the file is missing or decoding gives null.
     */
    protected boolean loadCachedImage(final ImageView imageView, final String imgName) {
        boolean isLoaded = false;
        String imagePath = MyHelpers.currentActivity.getFilesDir() .getAbsolutePath() + "/" + imgName;
        if (MyHelpers.fileExists(imagePath)) {
            final Bitmap bitmap = MyHelpers.loadBitmap(imagePath);
            if (bitmap != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            if (imageView != null) {
                                imageView.setImageBitmap(bitmap);
                                if (imageView.getVisibility() != View.VISIBLE) {
                                    imageView.setVisibility(View.VISIBLE);
                                }
                                if (SolitaireBaseActivity.this instanceof MyHelpers.ImageRecycleIF) {
                                    ((MyHelpers.ImageRecycleIF) SolitaireBaseActivity.this).recordBitmap(bitmap);
                                }
                            }
                        }
                    }
                });
            }
            // The result reflects only the decode: it is true before the image appears, and also
            // when imageView is null.
            if (bitmap != null) {
                isLoaded = true;
            }
        }
        return isLoaded;
    }

    public static void applyColorTheme(Activity activity) {
        activity.findViewById(R.id.back);
        View txtElm = activity.findViewById(R.id.txt);
        View boardElm = activity.findViewById(R.id.board);
        // Both panel and the tagged groups are searched inside txt, so txt must exist or this call
        // throws.
        View panelElm = txtElm.findViewById(R.id.panel);
        ArrayList<View> primaryList = MyHelpers.findViewsByTag(txtElm, activity.getString(R.string.tag_purpose_primary));
        ArrayList<View> secondaryList = MyHelpers.findViewsByTag(txtElm, activity.getString(R.string.tag_purpose_secondary));
        ArrayList<View> accentList = MyHelpers.findViewsByTag(txtElm, activity.getString(R.string.tag_purpose_accent));
        ArrayList<View> bkPanelList = MyHelpers.findViewsByTag(txtElm, activity.getString(R.string.tag_purpose_panel));
        ArrayList<View> footerList = MyHelpers.findViewsByTag(txtElm, activity.getString(R.string.tag_purpose_footer));
        ArrayList<View> labelList = MyHelpers.findViewsByTag(txtElm, activity.getString(R.string.tag_purpose_label));
        ArrayList<View> frameList = MyHelpers.findViewsByTag(txtElm, activity.getString(R.string.tag_purpose_frame));
        if (GameOptions.getInstance().darkModeActive) {
            // dark color theme
            for (View v : primaryList) {
                // Image views are tinted so the drawable keeps its shape; text views change their
                // text colour; any other view gets a solid background.
                if (v instanceof ImageView) {
                    ((ImageView) v).setImageTintList(ColorStateList.valueOf(-13157805));
                } else if (v instanceof TextView) {
                    ((TextView)v).setTextColor(-13157805);
                } else v.setBackgroundColor(-13157805);
            }
            // Only ImageView is singled out here, so a TextView tagged secondary gets a background
            // colour, not a text colour.
            for (View v : secondaryList) {
                if (v instanceof ImageView) {
                    ((ImageView) v).setImageTintList(ColorStateList.valueOf(-13748667));
                } else v.setBackgroundColor(-13748667);
            }
            for (View v : accentList) {
                if (v instanceof TextView) {
                    ((TextView) v).setTextColor(-1058305);
                } else v.setBackgroundColor(-1058305);
            }
            for (View v : bkPanelList) v.setBackgroundColor(-8881007);
            // Only the dark theme colours the panel and the board; the light branch leaves their
            // backgrounds as they were.
            if (null != panelElm) panelElm.setBackgroundColor(-1301517175);
            for (View v : labelList) {
                if (v instanceof TextView) {
                    ((TextView) v).setTextColor(-1058305);
                } else v.setBackgroundColor(-1058305);
            }
            for (View v : frameList) {
                v.setBackgroundResource(R.drawable.frame_dark);
            }
            // The board is coloured only when it is a FrameLayout.
            if (null != boardElm && boardElm instanceof FrameLayout) boardElm.setBackgroundColor(-1301517175);

        } else {
            // light color theme
            for (View v : primaryList) {
                if (v instanceof TextView) {
                    ((TextView) v).setTextColor(-1);
                } else if (v instanceof ImageView) {
                    ((ImageView)v).setImageTintList(ColorStateList.valueOf(-2057));
                } else v.setBackgroundColor(-1);
            }
            for (View v : secondaryList) {
                if (v instanceof ImageView) {
                    ((ImageView)v).setImageTintList(ColorStateList.valueOf(-2057));
                } else v.setBackgroundColor(-2057);
            }
            for (View v : accentList) {
                if (v instanceof TextView) {
                    ((TextView) v).setTextColor(-9615465);
                } else v.setBackgroundColor(-9615465);
            }
            for (View v : bkPanelList) v.setBackgroundColor(-2039584);
            for (View v : labelList) {
                if (v instanceof TextView) {
                    ((TextView) v).setTextColor(-9615465);
                } else v.setBackgroundColor(-9615465);
            }
            for (View v : frameList) {
                v.setBackgroundResource(R.drawable.frame_light);
            }
        }
        // Applied after either branch, so footers get the same colour in both themes.
        for (View v : footerList) {
            if (v instanceof TextView) {
                ((TextView)v).setTextColor(-2901820);
            } else v.setBackgroundColor(-2901820);
        }
    }

    // call activity
    protected static void startDemoGame(Activity activity, String gameId) {
        // When resetPlayingInfo is set, both saved play files are deleted, so the demo starts
        // without earlier progress.
        if (GameOptions.getInstance().resetPlayingInfo) {
            Bundle launchBundle = PlaySolitaireActivity.launchBundle;
            activity.deleteFile("playingInfo");
            activity.deleteFile("playingInfoS");
        }
        AppBean.playSoundEffect("se_ok_l");
        // The extras tell the play screen which game to run and that it plays itself as a demo;
        // the caller is then finished, so back does not return to it.
        Intent intent = new Intent(activity, PlaySolitaireActivity.class);
        intent.putExtra("gameId", gameId);
        intent.putExtra("autoPlay", true);
        intent.putExtra("demoPlay", true);
        activity.startActivity(intent);
        activity.finish();
        System.gc();
    }

    /** The names the detail screens call setTopBackground and applyColorTheme by. */
    protected static void setupBackButton(Activity activity, int orientation, int imgId) {
        setTopBackground(activity, orientation, imgId);
    }

    public static void applyThemeColors(Activity activity) {
        applyColorTheme(activity);
    }

    /**
     * Clearing the field after cancel makes further calls do nothing until a new stop is
     * scheduled.
     */
    public static void cancelStopBgmTask() {
        if (null != stopBgmTask) {
            stopBgmTask.cancel();
            stopBgmTask = null;
        }
    }

    /**
     * With isContinue true, the saved files, the continuable sync and the start logging are all
     * skipped, so a resumed game keeps its state.
     */
    protected static void startNewGame(Activity activity, boolean isContinue, boolean showContinue) {
        if (!isContinue) {
            if (GameOptions.getInstance().resetPlayingInfo) {
                Bundle launchBundle = PlaySolitaireActivity.launchBundle;
                activity.deleteFile("playingInfo");
                activity.deleteFile("playingInfoS");
            }
            // Re-reads whether saved play state can be continued and writes the option only when
            // it differs from the stored flag.
            boolean canCont = PlaySolitaireActivity.canContinue();
            if (canCont != GameOptions.getInstance().continuable) {
                GameOptions.setContinuable(GameOptions.getInstance().currentGameId, canCont);
            }
        }
        AppBean.playSoundEffect("se_ok_l");
        Intent intent = new Intent(activity, PlaySolitaireActivity.class);
        String gameId = GameOptions.getInstance().currentGameId;
        intent.putExtra("gameId", gameId);
        intent.putExtra("newGame", true);
        // "newGame" is always sent; "continue" is added only when showContinue is true.
        if (showContinue) intent.putExtra("continue", true);
        activity.startActivity(intent);
        // Analytics and the first-play count are recorded only for fresh starts, after the play
        // screen has been launched.
        if (!isContinue) {
            AAnalyze.logGameStart(activity, gameId, GameOptions.getInstance().continuable);
            String.valueOf(GameOptions.getInstance().continuable);
            GameUser.getInstance().recordFirstFlowCount("K1st2_play", "gameid", gameId, 10L);
        }
        activity.finish();
        System.gc();
    }

    public static void playBgmSafely(Activity activity, int resId) {
        // Registering the observer lets a "cancelStopBgm" notification reach onCancelStopBgm on
        // this activity, but only when a new track was started here.
        if (!AppBean.isBgmPlayingRes(resId)) {
            // starting bgm if not playing the same bgm
            SolitaireBaseActivity.startBgm(resId);
            MyNotificationCenter.getInstance().addObserver(activity, MyHelpers.findMethod(activity, "onCancelStopBgm", new Class[]{Object.class}), "cancelStopBgm");
        }
    }

    static public void startBgm(int resId) {
        // Uses the globally tracked current activity, not a caller's, and does nothing when there
        // is none.
        Activity activity = MyHelpers.currentActivity;
        if (null == activity) return;
        KeyguardManager myKM = (KeyguardManager)activity.getSystemService(Context.KEYGUARD_SERVICE);
        // While the screen is locked nothing is played; the requested id is kept and playback
        // waits for ACTION_USER_PRESENT. One receiver is registered until it has run or been
        // unregistered.
        if(myKM.inKeyguardRestrictedInputMode()) {
            bgmId = resId; // keep bgmId for ordering to start bgm after unlocking screen
            //screen is locked
            IntentFilter userPresentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
            if (unlockReceiver == null) {
                unlockReceiver = new UnLockReceiver();
                activity.registerReceiver(unlockReceiver, userPresentFilter);
            }
        } else {
            // A different id stops the old track before recording the new one; the same id skips
            // the stop and calls AppBean.startBgm with it again.
            if (bgmId != resId) {
                AppBean.stopBgm(); // release current bgm if play other bgm
                bgmId = resId;
            }
            // Volume and the sound switch are read on every start, so playback follows the current
            // options.
            AppBean.startBgm(activity.getApplicationContext(), resId, GameOptions.getInstance().volumeBgm, GameOptions.getInstance().soundEnabled);
        }
    }

    static public void onPauseBGM(Activity activity) {
            // A start still waiting for unlock is dropped when a screen pauses;
            // IllegalArgumentException is ignored because it is thrown when the receiver is not
            // registered with this activity.
            if (null != unlockReceiver) {
            try {
                activity.unregisterReceiver(unlockReceiver);
            } catch (IllegalArgumentException ignored) {}
            unlockReceiver = null;
        }
        stopBgmTask = new TimerTask() {
            @Override
            public void run() {
                AppBean.stopBgm();
            }
        };
        // The 500 ms delay lets the next screen's onResume cancel the stop, so music is not cut
        // between screens.
        stopBgmTimer.schedule(stopBgmTask, 500);
    }

    static public void onSetting(Activity activity, final boolean fromPlay) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyHelpers.getContext());
        // Tab 1 opens OptionsActivity; any other value, including the default 0 when the key is
        // missing, opens OptionsDesignActivity.
        int idx = pref.getInt("selectedSettingTab", 0);
        if (idx == 1) {
            Intent intent = new Intent(activity, OptionsActivity.class);
            intent.putExtra("fromPlay", fromPlay);
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, OptionsDesignActivity.class);
            intent.putExtra("fromPlay", fromPlay);
            activity.startActivity(intent);
        }
    }

    /**
     * Receives ACTION_USER_PRESENT after unlock, unregisters the shared receiver from the current
     * activity and starts the track kept in bgmId.
     */
    public static class UnLockReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Activity activity = MyHelpers.currentActivity;
            if (null == activity) return;
            if (null != unlockReceiver) {
                // The null check is repeated inside the lock because another path may clear the
                // field first; clearing it allows startBgm to register again later.
                synchronized (unlockReceiver) {
                    try {
                        if (null != unlockReceiver) {
                            activity.unregisterReceiver(unlockReceiver);
                            unlockReceiver = null;
                        }
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
            // Starts playback directly, without the stop-on-change step of startBgm's unlocked
            // branch.
            if (bgmId != 0) {
                AppBean.startBgm(activity.getApplicationContext(), bgmId,GameOptions.getInstance().volumeBgm, GameOptions.getInstance().soundEnabled);
            }
        }
    }

    /**
     * Called by the screens after their banner has been placed (onStartAd) and again when they come
     * back to the front. A screen that shows more once the ad is in place overrides it.
     */
    protected void onAdReadyHook() {
    }

    @Override
    public void recordBitmap(Bitmap bitmap) {
        // Filled from setTopBackground and loadCachedImage on the UI thread; the list grows with
        // each load until onDestroy.
        recycledBitmaps.add(bitmap);
    }

    public void onCancelStopBgm(Object obj) {
        cancelStopBgmTask();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Bitmaps that are already recycled are skipped; none of these bitmaps may be drawn after
        // this point.
        for (Bitmap bitmap : recycledBitmaps) {
            if (!bitmap.isRecycled()) bitmap.recycle();
        }
        recycledBitmaps.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Schedules the delayed stop rather than stopping at once, so the next screen can keep the
        // music.
        onPauseBGM(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cancelled first, so the stop scheduled by the previous screen's pause cannot end music
        // that continues on this screen.
        cancelStopBgmTask();
        if (!AppBean.isBgmMuted()) {
            // playBgmSafely does nothing if AppBean.bgmResId is already playing, so resuming does
            // not restart the track.
            playBgmSafely(this, AppBean.bgmResId);
        }
    }
}
