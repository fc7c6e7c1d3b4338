package jp.co.ixvomex.solitaire.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnSuccessListener;
import jp.co.ixvomex.solitaire.R;

import app.util.misc.MiscUtils;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimerTask;

import jp.co.ixvomex.ad.adprofit.Adprofit;
import jp.co.ixvomex.ranking.LeaderBoardActivity;
import jp.co.ixvomex.solitaire.ad.Ad;
import jp.co.ixvomex.solitaire.ad.MyAdprofit;
import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.Constant;
import jp.co.ixvomex.solitaire.common.DemoPlayData;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.common.GameUser;
import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.ClearAnime;
import jp.co.ixvomex.solitaire.gameparts.DailyChallengeManager;
import jp.co.ixvomex.solitaire.gameparts.DatabaseManager;
import jp.co.ixvomex.solitaire.games.CardGame;
import jp.co.ixvomex.solitaire.mygdx.PlayScreen;
import jp.co.ixvomex.solitaire.popup.CommonPopup;
import jp.co.ixvomex.solitaire.util.MyHelpers;

/**
 * ゲームプレイActivity
 */
public class PlaySolitaireActivity extends AndroidApplication implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, MyHelpers.ActiveCheckIF, MyAdprofit.MyAdprofitView {

    /**
     * These static fields are shared by every instance of this activity and outlive any single
     * one.
     */
    public static Bundle launchBundle;
    public static boolean isCampaignMode;
    public static boolean adsReady;
    private static final String logTag = PlaySolitaireActivity.class.getSimpleName();
    private static Adprofit adprofitInstance = null;
    public Constant.RankItem rankItem;
    CardGameView gameView;
    CardGame game;
    public long startTime = 0;
    public boolean interstitialFirst = false;
    public boolean isAdEnabled = false;
    public static boolean isPaused = false;
    private boolean isMenuShown = false;
    int frameCounter;
    private boolean interstitialDone;
    int clearCount;
    private boolean isCardMoving;
    int layoutMode;
    public FrameLayout boardLayout;
    public ViewGroup boardContainer;
    public ViewGroup bottomBar;
    public ViewGroup menuContainer;
    public ViewGroup backLayout;
    public boolean adEnabled;
    public boolean adEnabled2;
    private boolean adShowing;
    public int elapsedSeconds;
    private long backPressTime;
    public int dailyChallengeStage;
    private String leaderBoardId;
    private boolean interstitialEnabled;
    private Adprofit adprofit;
    protected View loadingView;
    public GoogleApiClient googleApiClient;
    protected Handler.Callback achievementsHandler;
    boolean playStarted;
    boolean playFinished;
    protected TimerTask timerTask;

    /**
     * Removes both saved play files. deleteFile reports a missing file by returning false, so
     * calling this with nothing saved is harmless.
     */
    public static void clearPlayingInfo(Activity a) {
        a.deleteFile("playingInfo");
        a.deleteFile("playingInfoS");
    }

    private void returnToTitle() {
        adsReady = false;
        // The "playingInfoS" file is kept while a game select is pending, and deleted on every
        // other return to the title.
        if(!TopActivity.pendingSelect) deleteFile("playingInfoS");
        if (isPaused) {
            isPaused = false;
        }
        // The splash is shown before the screen is reset, so the reset and release happen behind
        // it.
        View v = findViewById(R.id.play_splash);
        if (v != null) v.setVisibility(View.VISIBLE);

        // resetScreen runs on the libGDX render thread. The Android-side teardown is then posted
        // back to MyHelpers.handler 200 ms later.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                ((PlayScreen) MyHelpers.playScreen).resetScreen();
                MyHelpers.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Order: the overlay is hidden and the game released before resumeFlag is
                        // set and the splash activity is started.
                        hideOverlay();
                        releaseGame();
                        TopActivity.resumeFlag = true;
                        SplashActivity.start(PlaySolitaireActivity.this);
                    }
                }, 200);
            }
        });
    }

    /** 連続タップを無視する */
    private boolean isTapDebounced() {
        // Reading and updating backPressTime must happen as one step. Otherwise two
        // near-simultaneous taps could both pass.
        synchronized (this) {
            long now = System.currentTimeMillis();
            // A tap within 350 ms of the last accepted one is dropped and does not move the
            // timestamp, so the window counts from the last accepted tap. For example, taps at 0,
            // 200 and 400 ms: only 0 and 400 pass.
            if (now - backPressTime < 350) return true;
            backPressTime = now;
            return false;
        }
    }

    /**
     * Each call replaces the current adprofit instance. interstitialDone is reset before the
     * callbacks are attached. The first callback sets it; the second releases the ad view.
     */
    private void loadInterstitialAd() {
        adprofit = Ad.createInterstitialAd(false);
        interstitialDone = false;
        adprofit.setCallbacks(new Runnable() {
            public void run() {
                interstitialDone = true;
            }
        }, new Runnable() {
            public void run() {
                releaseAdView();
            }
        });
        adprofit.handleTapAll(this, null);
    }

    private void handleMenuAction(int action) {
        // Menu positions above 5 shift up by one, so no action 6 is ever handled and position 6
        // runs action 7. For example, position 6 opens the daily challenge and position 11 runs
        // action 12. Calls that pass a value of 5 or less (such as the retry with 4 below) are not
        // shifted.
        if (action > 5) action++;

        if (action == 0) {
            GameUser.getInstance().recordFirstFlow("K1st2_GMdeal");
            AppBean.playSoundEffect("se_ok_s");

            // The deal id and, for daily challenge games only, dcDate are passed on. The result
            // comes back under request code 2.
            Intent intent = new Intent(PlaySolitaireActivity.this, DealInfoActivity.class);
            intent.putExtra("dealId", game.dealId);
            String dcDate = game.dcDate;
            if (dcDate != null) {
                intent.putExtra("dcDate", dcDate);
            }
            startActivityForResult(intent, 2);
        } else if (action == 1) {
            GameUser.getInstance().recordFirstFlow("K1st2_GMselect");
            // These flags are set before onGameExit(false), so whatever it starts sees a pending
            // select with no resume. pendingSelect also keeps "playingInfoS" in returnToTitle.
            adsReady = false;
            TopActivity.resumeFlag = false;
            TopActivity.pendingSelect = true;
            onGameExit(false);
        } else if (action == 2) {
            GameUser.getInstance().recordFirstFlow("K1st2_GMhelp");
            onClickHelp(null);
        } else if (action == 3) {
            GameUser.getInstance().recordFirstFlow("K1st2_GMdemo");
            AppBean.playSoundEffect("se_ok_s");

            // Bundled demo data is replayed in place. Without it, a video page is opened instead.
            if (DemoPlayData.getDemo(GameOptions.getInstance().currentGameId) != null) {
                restartGame(false);
            } else {
                // デモデータが無い場合はYouTubeの動画を開く
                String currentGameId = GameOptions.getInstance().currentGameId;
                HashMap playlists = MiscUtils.mapOfTwoPairs("0",
                        "http://www.youtube.com/watch?v=BBlcxosboWM", "2",
                        "http://www.youtube.com/watch?v=-mFwhVfZ1aI");
                playlists.put("5", "http://www.youtube.com/watch?v=nVpZfNWB-1Q");
                playlists.put("10", "http://www.youtube.com/watch?v=gN-uiNPWktc");
                playlists.put("12", "http://www.youtube.com/watch?v=1HksqX49pvA");
                playlists.put("15", "http://www.youtube.com/watch?v=9VcsC56a3gM");
                playlists.put("17", "http://www.youtube.com/watch?v=n6FcxvvzJ2M");
                playlists.put("18", "http://www.youtube.com/watch?v=supk7u0XMGY");
                playlists.put("27", "http://www.youtube.com/watch?v=shOrbdjTAbg");
                playlists.put("61", "http://www.youtube.com/watch?v=zWBnr_Dgvr0");
                playlists.put("19", "http://www.youtube.com/watch?v=oo-SYOgcmUI");
                playlists.put("23", "http://www.youtube.com/watch?v=HRiIiOuMKWo");
                playlists.put("25", "http://www.youtube.com/watch?v=fdRRhuV0Ze0");
                playlists.put("26", "http://www.youtube.com/watch?v=NFy270O9Ix0");
                playlists.put("32", "http://www.youtube.com/watch?v=pm3dQAQGhoc");
                playlists.put("33", "http://www.youtube.com/watch?v=DIV0N8UXuds");
                playlists.put("34", "http://www.youtube.com/watch?v=8ynvg96IYII");
                playlists.put("30", "http://www.youtube.com/watch?v=Ak2Wfdl-tck");
                playlists.put("31", "http://www.youtube.com/watch?v=Rciqc1H_ugg");
                playlists.put("42", "http://www.youtube.com/watch?v=2R2NL1MpyN0");
                playlists.put("37", "http://www.youtube.com/watch?v=FHni40Sn6Aw");
                playlists.put("38", "http://www.youtube.com/watch?v=dAxcIkv_8zI");
                playlists.put("49", "http://www.youtube.com/watch?v=G1xcF3GB3Pg");
                playlists.put("50", "http://www.youtube.com/watch?v=GA6ow6kXoSY");
                playlists.put("52", "http://www.youtube.com/watch?v=BKFoMbAPpug");
                playlists.put("54", "http://www.youtube.com/watch?v=33ryEUZOMfs");
                playlists.put("51", "http://www.youtube.com/watch?v=idUXV2BHeoQ");
                playlists.put("63", "http://www.youtube.com/watch?v=EJBMp4wpzgE");
                playlists.put("35", "http://www.youtube.com/watch?v=2t3w2x6AC0s");
                playlists.put("46", "http://www.youtube.com/watch?v=ScJMIQRHcYM");
                playlists.put("55", "http://www.youtube.com/watch?v=pi-VCFWdV_c");
                playlists.put("43", "http://www.youtube.com/watch?v=Se2pPYEnqiQ");
                playlists.put("44", "http://www.youtube.com/watch?v=d4TevzEzAjw");
                playlists.put("56", "http://www.youtube.com/watch?v=z0CR8Z1H1C0");
                playlists.put("57", "http://www.youtube.com/watch?v=LfA-Jmwqx6Y");
                playlists.put("58", "http://www.youtube.com/watch?v=FvVdpWsrNNY");
                playlists.put("62", "http://www.youtube.com/watch?v=BXZrZh4ozZQ");
                playlists.put("59", "http://www.youtube.com/watch?v=6Rhac72n1s0");
                playlists.put("45", "http://www.youtube.com/watch?v=2XRfXAY6Q6o");
                // Keys are game ids as strings. An id with no entry falls back to the channel
                // page.
                String playlist = (String) playlists.get(currentGameId);
                if (playlist == null) playlist = "http://www.youtube.com/user/solitairechannel";
                Uri uri = Uri.parse(playlist);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        } else if (action == 4) {
            GameUser.getInstance().recordFirstFlow("K1st2_GMranking");

            // Ranking needs both the agreement and a user id. Otherwise the agreement popup is
            // shown first.
            if (!LeaderBoardActivity.isRankingAgreed() || LeaderBoardActivity.getRankingUserId() == null) {
                CommonPopup.showRankingAgreement(false, new Runnable() {
                    public void run() {
                        // After the popup's first callback, action 4 runs again 100 ms later and
                        // re-checks both conditions. If they still fail, the popup appears again.
                        MyHelpers.handler.postDelayed(new Runnable() {
                            public void run() {
                                handleMenuAction(4);
                            }
                        }, 100);
                    }
                }, new Runnable() {
                    // The second callback ends the flow without opening the ranking.
                    public void run() {
                    }
                });
            } else {
                AppBean.playSoundEffect("se_ok_l");

                // Daily challenge games share leaderboard "433" and are told apart by a key built
                // from the game id and dcDate. Other games use the option title as the leaderboard
                // id.
                if (game.dcDate != null) {
                    String key = DailyChallengeActivity.buildRankingKey(GameOptions.getInstance().currentGameId,
                            game.dcDate);
                    Intent intent2 = new Intent(PlaySolitaireActivity.this, LeaderBoardActivity.class);
                    intent2.putExtra("leaderBoardId", "433");
                    intent2.putExtra("key", key);
                    startActivity(intent2);
                } else {
                    String gameId = GameOptions.getOptionTitle(GameOptions.getInstance().currentGameId);
                    Intent intent2 = new Intent(PlaySolitaireActivity.this, LeaderBoardActivity.class);
                    intent2.putExtra("leaderBoardId", gameId);
                    startActivity(intent2);
                }
            }
        } else if (action == 5) {
            GameUser.getInstance().recordFirstFlow("K1st2_GMmyscore");
            onClickHiScore(null);
        } else if (action == 7) {
            AppBean.playSoundEffect("se_ok_s");
            GameUser.getInstance().recordFirstFlow("K1st2_GMdchallenge");
            openDailyChallenge();
        } else if (action == 8) {
            GameUser.getInstance().recordFirstFlow("K1st2_GMdstamp");
            AppBean.playSoundEffect("se_ok_s");

            startActivity(new Intent(PlaySolitaireActivity.this, DailyStampActivity.class));
        } else if (action == 9) {
            GameUser.getInstance().recordFirstFlow("K1st2_GMgallery");
            onClickCampaign(null);
        } else if (action == 10) {
            GameUser.getInstance().recordFirstFlow("K1st2_GMsetting");
            onClickSetting(null);
        } else if (action == 11) {
            GameUser.getInstance().recordFirstFlow("K1st2_GMinfo");
            AppBean.playSoundEffect("se_ok_l");

            startActivity(new Intent(PlaySolitaireActivity.this, InfoActivity.class));
        } else if (action == 12) {
            // DEBUG menu
            AppBean.playSoundEffect("se_ok_s");
            GameOptions.debugGallery = !GameOptions.debugGallery;
            GameOptions.getInstance().saveAll(null);
            MyHelpers.showToast(GameOptions.debugGallery ? "ギャラリー/Campaignをステージングに切り替えました。"
                    : "ギャラリー/Campaignを本番に切り替えました。");
            clearCampaignSettings(0);
        } else if (action == 13) {
            // forceClear must be set before checkClear so the check treats the game as cleared.
            game.forceClear = true;
            game.checkClear();
        } else if (action == 14) {
            DatabaseManager.getInstance().clearTable(DatabaseManager.getStampTable());
            GameUser.getInstance().lastStampDate = null;
        } else if (action == 15) {
            if (!game.startOpenPlay()) {
                MyHelpers.showToast("Openプレイに対応してません。");
            }
        } else if (action == 16) {
            // The callback is stored before connectGoogle is called, so it is in place whenever
            // the connection result arrives. Only a message with arg1 == 1 opens the achievements
            // screen, under request code 5001.
            achievementsHandler = new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.arg1 == 1) {
                        Games.getAchievementsClient(PlaySolitaireActivity.this,
                                GoogleSignIn.getLastSignedInAccount(PlaySolitaireActivity.this))
                                .getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                                    @Override
                                    public void onSuccess(Intent intent) {
                                        startActivityForResult(intent, 5001);
                                    }
                                });

                    }
                    return true;
                }
            };
            connectGoogle();
        } else if (action == 17) {
            CommonPopup.showBonus("ダイヤボーナス", DailyChallengeActivity.getStatusText(4),
                    DailyChallengeActivity.clearStateIcons[4], 40, "dc", new Runnable() {
                @Override
                public void run() {
                    CommonPopup.showFollowUp(false, true, new Runnable() {
                        @Override
                        public void run() {}
                    });
                }
            });
        } else if (action == 18) {
            final EditText editor = new EditText(this);
            editor.setInputType(InputType.TYPE_CLASS_NUMBER);
            editor.setTextColor(GameOptions.getInstance().darkModeActive ? Color.WHITE : Color.BLACK);
            final AlertDialog dialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle("変更するクリア数を入力してください").setView(editor)
                    .setPositiveButton("Go", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                // Empty or non-numeric text, or a value outside int range, throws
                                // NumberFormatException. The toast is shown and clearCount keeps
                                // its old value.
                                game.clearCount = (int) Integer.valueOf(editor.getText().toString());
                            } catch (NumberFormatException ex) {
                                MyHelpers.showToast("入力エラー");
                            }
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).create();
            editor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // The keyboard is forced visible once the field gains focus, so the number
                        // can be typed without an extra tap.
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            });
            dialog.show();

        } else if (action == 19) {
            final EditText editor = new EditText(this);
            // The signed flag allows a negative amount, which subtracts coins.
            editor.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            editor.setTextColor(GameOptions.getInstance().darkModeActive ? Color.WHITE : Color.BLACK);
            final AlertDialog dialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle("追加するコイン数を入力してください").setView(editor)
                    .setPositiveButton("Go", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                int value = (int) Integer.valueOf(editor.getText().toString());
                                GameUser.getInstance().addCoins(value, true);
                            } catch (NumberFormatException ex) {
                                MyHelpers.showToast("入力エラー");
                            }
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).create();
            editor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            });
            dialog.show();
        } else if (action == 20) {
            GameUser.getInstance().resetItems();
        } else if (action == 21) {
            DailyChallengeActivity.rewardUnlocked = true;
        } else if (action == 22) {
            // The keys are removed and written with commit, so they are gone before initialize2
            // runs. Re-initialization only happens when MyBaseActivity.adprofit exists.
            SharedPreferences.Editor spe = getSharedPreferences("adprofit", Activity.MODE_PRIVATE).edit();
            spe.remove("prevDate");
            spe.commit();
            spe = getSharedPreferences("adprofitc", Activity.MODE_PRIVATE).edit();
            spe.remove("notification.rev");
            spe.commit();
            if (MyBaseActivity.adprofit != null) MyBaseActivity.adprofit.adprofit.initialize2(this);
        } else if (action == 23) {
            final EditText editor = new EditText(this);
            // The phone input type lets a comma be typed along with digits.
            editor.setInputType(InputType.TYPE_CLASS_PHONE);
            editor.setTextColor(GameOptions.getInstance().darkModeActive ? Color.WHITE : Color.BLACK);
            final AlertDialog dialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle("「yyyymm,クリア日数」で入力してください").setView(editor)
                    .setPositiveButton("Go", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                String[] args = editor.getText().toString().split(",");
                                // Input must be exactly two comma-separated parts, and the first
                                // must be six characters.
                                if (args.length != 2 || args[0].length() != 6) {
                                    MyHelpers.showToast("「yyyymm,クリア日数」で入力してください");
                                    return;
                                }
                                int y = Integer.valueOf(args[0].substring(0, 4));
                                int m = Integer.valueOf(args[0].substring(4, 6));
                                int d = Integer.valueOf(args[1]);

                                Calendar calendar = Calendar.getInstance();
                                int year = calendar.get(Calendar.YEAR);
                                // An out-of-range year becomes the current year, and a month
                                // outside 1–12 becomes the current month. For example, "190013,3"
                                // in the current year marks days 1–3 of the current month.
                                if (y < 2020 || y > year) y = year;
                                if (m < 1 || m > 12) m = calendar.get(Calendar.MONTH) + 1;
                                // Marks days 1 through d as cleared. For example, "202103,5" marks
                                // 20210301 to 20210305. A d of 0 or less marks nothing.
                                for (int i = 1; i <= d; i++) {
                                    String dateString = String.format("%04d%02d%02d", y, m, i);
                                    DailyChallengeManager.getInstance().markCleared(GameOptions.getInstance().currentGameId, dateString);
                                }

                            } catch (NumberFormatException ex) {
                                MyHelpers.showToast("入力エラー");
                            }
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).create();
            editor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            });
            dialog.show();
        } else if (action == 24) {
            clearCampaignSettings(0);
        } else if (action == 25) {
            clearCampaignSettings(300);
        } else if (action == 26) {
            // toggle debug mode 3
            game.debugMode = game.debugMode == 0 ? 3 : 0;
            game.setDebugMode(game.debugMode);
            MyHelpers.showToast(String.format(Locale.US, "デバッグモード切り替えました。%s",
                    game.debugMode == 3 ? "ON" : "OFF"));
        } else if (action == 27) {
            GoogleBackupActivity.backupDone = true;
        } else if (action == 28) {
            final EditText editor = new EditText(this);
            editor.setInputType(InputType.TYPE_CLASS_PHONE);
            editor.setTextColor(GameOptions.getInstance().darkModeActive ? Color.WHITE : Color.BLACK);
            // This is 29 and appears only in the prompt. The entered number is stored in
            // debugAnimeNo exactly as typed.
            final int MAX_ANIME_COUNT = 28 + 1;
            final AlertDialog dialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle(String.format("アニメ番号を入力してください(1-%d)", MAX_ANIME_COUNT)).setView(editor)
                    .setPositiveButton("Go", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                int v1 = (int) Integer.valueOf(editor.getText().toString());
                                ClearAnime.debugAnimeNo = v1;
                            } catch (NumberFormatException ex) {
                                MyHelpers.showToast("入力エラー");
                            }
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).create();
            editor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            });
            dialog.show();
        } else if (action == 29) {
            TopActivity.resetUserData();
        } else if (action == 31) {
            CommonPopup.showRankingAgreement(false, new Runnable() {
                @Override
                public void run() {}
            }, new Runnable() {
                @Override
                public void run() {}
            });
        }
    }

    private class PlayMenuItem {
        /**
         * Full form: title, icon resource, enabled and checked state.
         */
        PlayMenuItem(String t, int i, boolean e, boolean c) {
            title = t;
            iconRes = i;
            enabled = e;
            checked = c;
        }

        /**
         * Short form: the item is enabled and unchecked.
         */
        PlayMenuItem(String t, int i) {
            title = t;
            iconRes = i;
        }

        public String title;
        public int iconRes;
        public boolean enabled = true;
        public boolean checked = false;
    }

    ArrayList<PlayMenuItem> menuItems;

    public boolean adReady;

    private boolean backEnabled = true;
}
