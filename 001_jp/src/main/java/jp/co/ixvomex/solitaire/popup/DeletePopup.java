/*
 * Runs the popup chains that confirm and carry out deleting a player's ranking data, and, from the
 * help screen, their Firebase account and Cloud Storage backup. confirmAndDelete and
 * showCompletionMessage each open a confirm popup whose exec button opens the next popup, ending
 * in a call to requestDeletion. showPopupWithAction builds every popup and returns its content
 * view, or null when nothing could be shown. requestDeletion shows the shared loading view, sends
 * the request to the ranking web API and posts the outcome through MyHelpers.handler.
 * appendRequestNo then writes the returned request number into the done popup.
 */
package jp.co.ixvomex.solitaire.popup;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.FirebaseStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import app.util.misc.MiscUtils;
import jp.co.ixvomex.awapi.AWapiOnRequestResultListener;
import jp.co.ixvomex.awapi.AWapiRequestDownloader;
import jp.co.ixvomex.ranking.LeaderBoardActivity;
import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.activities.GoogleBackupActivity;
import jp.co.ixvomex.solitaire.activities.HelpActivity;
import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.Constant;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.util.MyHelpers;
import jp.co.ixvomex.solitaire.util.PopupHelpers;

/**
 * 削除関連のポップアップ
 */
public abstract class DeletePopup {
    /**
     * Takes the request number stored under "no" in the map from requestDeletion and appends it to
     * the existing text of the second TextView in the popup. For example, a text ending in a label
     * followed by "A12" shows that label with the number after it.
     */
    static void appendRequestNo(ViewGroup v, HashMap res) {
        // リクエスト番号を追加
        final String no = (String)res.get("no");
        // 2番目のTextViewの末尾にリクエスト番号を付ける
        ArrayList<View> texts = MyHelpers.findViewsByClass(v, TextView.class.getName());
        // The done layouts are expected to have the number's label as their second TextView; with
        // fewer than two TextViews nothing is changed.
        if (texts.size() > 1) {
            final TextView tv = (TextView)texts.get(1);
            tv.setText(tv.getText() + no);
        }
    }
    /**
     * Sends one deletion request and reports it through callback.onResult(success, map). The map
     * is non-null only on success, and then it holds the request number under "no". The loading
     * view is shown here and hidden again before the callback runs.
     */
    static void requestDeletion(String userId, String firebaseUserId, final MyHelpers.RunnableArgs callback) {
        // The view is looked up in whichever activity is current, so it may be null; every later
        // use checks for that.
        final View view = MyHelpers.currentActivity.findViewById(R.id.loading_message); //プログレス表示
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            if (GameOptions.getInstance().darkModeActive) {
                //半透明にする
                view.setBackgroundColor(0xB26C6C89);
            }
        }

        //ＡＰＩリクエストを開始
        HashMap params = new HashMap<>();
        // These connection settings go to the downloader; the command path below is added after
        // BASE_URL.
        params.put("BASE_URL", Constant.Ranking.getBaseUrl() + "rest/wapi/");
        params.put("BASIC_AUTH_USER", "YOUR_BASIC_AUTH_USER");
        params.put("BASIC_AUTH_PASSWD", "YOUR_BASIC_AUTH_PASSWD");

        AWapiRequestDownloader reqDl = new AWapiRequestDownloader(params);
        // Only param[0] is filled and sent.
        HashMap[] param = new HashMap[1];
        param[0] = new HashMap<>();
        param[0].put("appli_id", "1");
        // Debug builds send a different application name, which keeps test requests apart on the
        // server side.
        String appliName = MyHelpers.isDebug() ? "テスト ソリティアプリンセス and" : "ソリティアプリンセス and";
        param[0].put("appli_name", appliName);
        param[0].put("user_id", userId);
        param[0].put("firebase_user_id", firebaseUserId);
        param[0].put("access_key", "YOUR_ACCESS_KEY");
        String cmdName = "ranking/@requestdelete/";
        // Both listener methods post their work to MyHelpers.handler, so the view change and the
        // callback always run there and not on the thread that delivered the response.
        reqDl.requestMap(cmdName, param[0], "", new AWapiOnRequestResultListener<HashMap<String, String>>() {
            @Override
            public void onError(final int st, final int err) {
                MyHelpers.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        // An error never carries a request number, so the callback gets false and
                        // null.
                        callback.onResult(false, null);
                    }
                });
            }

            @Override
            public void onResponse(final int st, final HashMap<String, String> res) {
                MyHelpers.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        String resStr = String.format(Locale.US, "st=%d,res=%s", st, res.toString());
                        boolean result = false;
                        // リクエスト番号を入れて返す
                        HashMap txMap = null;
                        // Success needs both ret equal to 0 and a non-empty requestNo. For
                        // example, ret "0" with requestNo "57" gives true and {no=57}. Ret "0"
                        // with an empty requestNo, ret "3", or no ret at all gives false and null.
                        String ret = res.get("ret");
                        if (ret != null) {
                            if (Integer.valueOf(ret) == 0) {
                                String no = res.get("requestNo");
                                if (no != null && no.length() > 0) {
                                    txMap = MiscUtils.singletonMap("no", no);
                                    result = true;
                                }
                            }
                        }
                        callback.onResult(result, txMap);
                    }
                });
            }
        });
    }
    /**
     * Shorthand for a popup whose cancel button only closes it.
     */
    static ViewGroup showPopup(int layoutResId, int buttonBackground,final Runnable action) {
        return showPopupWithAction(layoutResId, buttonBackground, action, null);
    }
    /**
     * Shows the layout as a confirm popup and wires its cancel and exec buttons. It returns the
     * popup's content view so callers can change its texts, or null if the current activity is
     * missing, is not an ActiveCheckIF, reports itself inactive, or its window token is refused.
     */
    static ViewGroup showPopupWithAction(int layoutResId, int buttonBackground, final Runnable action, final Runnable cancelAction) {
        Activity a = MyHelpers.currentActivity;
        if (a == null || !(a instanceof MyHelpers.ActiveCheckIF) || !((MyHelpers.ActiveCheckIF)a).isActive()) {
            return null;
        }
        Activity activity = MyHelpers.currentActivity;
        try {
            // A BadTokenException here means the activity's window can no longer take a popup, so
            // null is returned instead of letting the exception escape.
            PopupHelpers.showConfirmPopup(layoutResId, null);
        } catch (WindowManager.BadTokenException e) {
            return null;
        }
        // The popup just shown is read from PopupHelpers.currentPopup, so this must come directly
        // after showConfirmPopup.
        final PopupHelpers.MyPopup popup = PopupHelpers.currentPopup;
        // キャンセルボタンの処理
        ViewGroup parent = (ViewGroup)popup.window.getContentView();
        Button cancelButton = (Button)parent.findViewById(R.id.cancel);
        //消去ボタンの処理
        Button execButton = (Button)parent.findViewById(R.id.exec);
        // The popup's own listener is kept and run first by both buttons, so the popup is
        // dismissed before any follow-up action opens another one.
        final View.OnClickListener cl = popup.clickListener;
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cl.onClick(v);
                    // cancelAction is optional, and showPopup passes null.
                    if (cancelAction != null) {
                        cancelAction.run();
                    }
                }
            });
        }
        if (execButton != null) {
            execButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cl.onClick(v);
                    // action runs after the popup's own click handling, which lets it open the
                    // next popup in the chain.
                    action.run();
                }
            });
        }
        // 背景色を設定
        if (GameOptions.getInstance().darkModeActive) {
            // buttonBackground is only used in dark mode and only on the cancel button. Passing 0
            // there clears the button's background, as View.setBackgroundResource does for
            // resource id 0.
            View back = parent.findViewById(R.id.decoration);
            if (back != null) {
                back.setBackgroundResource(R.drawable.p_popup_back_dark);
            }
            if (cancelButton != null) {
                // ボタンの背景を設定
                cancelButton.setBackgroundResource(buttonBackground);
                cancelButton.setTextColor(activity.getResources().getColorStateList(R.color.button_text));
            }
        }
        return parent;
    }
    /**
     * Account-deletion chain for the help screen: confirm, then a second notice, then sign-in.
     * After a successful sign-in, a final confirm deletes the Cloud Storage backup and the
     * Firebase user, signs out and sends the API request with the Firebase uid.
     */
    public static void showCompletionMessage() {
        ViewGroup parent = showPopup(R.layout.p_rank_delete_cfm, R.drawable.p_popup_continue, new Runnable() {
            @Override
            public void run() {
                // Its exec action only works while the current activity is a HelpActivity, because
                // sign-in and sign-out are called on it.
                showPopup(R.layout.p_rank_delete_cmp, R.drawable.p_popup_continue, new Runnable() {
                    @Override
                    public void run() {
                        Activity a = MyHelpers.currentActivity;
                        if (!(a instanceof HelpActivity)) {
                            return;
                        }
                        final HelpActivity activity = (HelpActivity)a;
                        // 結果のメッセージを受け取る
                        Handler.Callback runnable = new Handler.Callback() {
                            @Override
                            public boolean handleMessage(@NonNull final Message message) {
                                MyHelpers.handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The work is posted to the handler because the message
                                        // may arrive outside it, and the code below builds popups.
                                        AppBean.playSoundEffect("se_ok_s");
                                        if (message.arg1 != 1) {
                                            showPopup(R.layout.p_rank_delete_src, 0, new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Continuing from the error popup restarts the whole
                                                    // chain from the first confirm.
                                                    showCompletionMessage();
                                                }
                                            });
                                            return;
                                        }
                                        // Final confirm. Its cancel action signs out, so the
                                        // sign-in from the step above does not outlast a cancelled
                                        // deletion.
                                        showPopupWithAction(R.layout.p_rank_delete_cfm2, R.drawable.p_popup_delete, new Runnable() {
                                            @Override
                                            public void run() {
                                                final View view = activity.findViewById(R.id.loading_message); //プログレス表示
                                                if (view != null) {
                                                    view.setVisibility(View.VISIBLE);
                                                    if (GameOptions.getInstance().darkModeActive) {
                                                        //半透明にする
                                                        view.setBackgroundColor(0xB26C6C89);
                                                    }
                                                }
                                                // Steps run in this order: delete the backup, delete
                                                // the Firebase user, sign out, then send the API
                                                // request. The outcomes of the first two are passed
                                                // along but not checked, so the API request is sent
                                                // even if they fail.
                                                final MyHelpers.RunnableArgs cb = new MyHelpers.RunnableArgs() {
                                                    @Override
                                                    public void onResult(boolean result, HashMap res) {
                                                        // The uid is read before the user is deleted and
                                                        // signed out, so the API request can still carry it.
                                                        final String firebaseUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
                                                        final MyHelpers.RunnableArgs cb = new MyHelpers.RunnableArgs() {
                                                            @Override
                                                            public void onResult(boolean result, final HashMap res) {
                                                                activity.signOut();
                                                                // "0" is sent as the ranking user id because this
                                                                // chain identifies the player by Firebase uid only.
                                                                requestDeletion("0", firebaseUserId, new MyHelpers.RunnableArgs() {
                                                                    @Override
                                                                    public void onResult(boolean result, final HashMap res) {
                                                                        AppBean.playSoundEffect("se_ok_s");
                                                                        if (view != null) {
                                                                            view.setVisibility(View.GONE);
                                                                        }
                                                                        // On failure the loading view is already hidden, and
                                                                        // only a message is shown; nothing is rolled back.
                                                                        if (!result) {
                                                                            // エラーを表示する
                                                                            MyHelpers.showMessage(null, activity.getString(R.string.common_error_due2));
                                                                            return;
                                                                        }
                                                                        // The done popup has nothing further to do, so its
                                                                        // exec action is empty.
                                                                        ViewGroup parent = showPopup(R.layout.p_rank_delete_done, 0, new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                            }
                                                                        });
                                                                        // リクエスト番号を入れて返す
                                                                        appendRequestNo(parent, res);
                                                                    }
                                                                });
                                                            }
                                                        };
                                                        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                                                        // The completion listener hands the result over
                                                        // through the handler, so the next step runs there.
                                                        currentUser.delete()
                                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                    @Override
                                                                    public void onComplete(@NonNull Task<Void> task) {
                                                                        final boolean result = task.isSuccessful();
                                                                        MyHelpers.handler.post(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                cb.onResult(result, null);
                                                                            }
                                                                        });
                                                                    }
                                                                });
                                                    }
                                                };
                                                // Cloud Storage上のバックアップに対する処理の結果をcbへ渡す
                                                final GoogleBackupActivity ba = (HelpActivity)MyHelpers.currentActivity;
                                                // The restore flag is cleared before the backup is
                                                // deleted, so stored data is not treated as already
                                                // loaded from it.
                                                ba.restoreLoaded = false;
                                                FirebaseStorage storage = FirebaseStorage.getInstance();
                                                // Limits each storage retry to 5 seconds (5 * 1000
                                                // ms), so a missing or unreachable backup fails fast
                                                // instead of holding the loading view.
                                                storage.setMaxOperationRetryTimeMillis(5 * 1000);
                                                // Success and failure both call cb, so the chain
                                                // goes on whether or not a backup existed at the
                                                // path from getBackupPath.
                                                storage.getReference().child(ba.getBackupPath()).delete()
                                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                            @Override
                                                            public void onSuccess(Void aVoid) {
                                                                cb.onResult(true, null);
                                                            }
                                                        })
                                                        .addOnFailureListener(new OnFailureListener() {
                                                            @Override
                                                            public void onFailure(@NonNull Exception exception) {
                                                                cb.onResult(false, null);
                                                            }
                                                        });
                                            }
                                        }, new Runnable() {
                                            @Override
                                            public void run() {
                                                activity.signOut();
                                            }
                                        });
                                    }
                                });
                                // Returning true marks the message as handled by this callback.
                                return true;
                            }
                        };
                        // The chain continues only when startSignIn delivers a Message to runnable.
                        activity.startSignIn(runnable);
                    }
                });
            }
        });
        // 2番目と3番目のTextViewの文言を差し替える
        ArrayList<View> texts = MyHelpers.findViewsByClass(parent, TextView.class.getName());
        if (texts.size() >= 3) {
            Activity curActivity = MyHelpers.currentActivity;
            TextView tv = (TextView) texts.get(1);
            tv.setText(curActivity.getString(R.string.rank_10));
            tv = (TextView) texts.get(2);
            tv.setText(curActivity.getString(R.string.rank_11));
        }
    }
    /**
     * Ranking-only deletion: confirm twice, then request deletion with the stored ranking user id
     * and an empty Firebase uid. On success it forgets the local registration and shows the
     * request number.
     */
    public static void confirmAndDelete() {
        final String rankingUserId = LeaderBoardActivity.getRankingUserId();
        // Without a ranking user id there is nothing to delete on the server, so only the error
        // popup is shown.
        if (rankingUserId == null) {
            // ランキングのユーザーＩＤが無い
            AppBean.playSoundEffect("se_ok_s");
            showPopup(R.layout.p_rank_delete_err5, 0, new Runnable() {
                @Override
                public void run() {
                }
            });
            return;
        }
        // ユーザーＩＤがある場合は削除可能
        AppBean.playSoundEffect("se_ok_s");
        showPopup(R.layout.p_rank_delete_cfm, R.drawable.p_popup_continue, new Runnable() {
            @Override
            public void run() {
                showPopup(R.layout.p_rank_delete_cfm2, R.drawable.p_popup_delete, new Runnable() {
                    @Override
                    public void run() {
                        // rankingUserId was read before the popups were shown, so the id that was
                        // checked is the one sent.
                        requestDeletion(rankingUserId, "", new MyHelpers.RunnableArgs() {
                            @Override
                            public void onResult(boolean result,final HashMap res) {
                                if (!result) {
                                    MyHelpers.showMessage(null, MyHelpers.currentActivity.getString(R.string.common_error_due2));
                                    return;
                                }
                                // 削除成功した
                                // 保持しているユーザーＩＤ、及び規約同意フラグを消す
                                int DEFAULT_VALUE = LeaderBoardActivity.DEFAULT_VALUE;
                                // The stored id and the terms agreement are removed only after the
                                // server accepts the request, so a failed request leaves the
                                // player registered. commit writes the change at once.
                                SharedPreferences.Editor editor = MyHelpers.getPreferences().edit();
                                editor.remove("rankingUserId");
                                editor.remove("rankingAgreement");
                                editor.commit();
                                // 完了画面を表示
                                ViewGroup parent = showPopup(R.layout.p_rank_delete_done, 0, new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                                // リクエスト番号を入れて返す
                                appendRequestNo(parent, res);
                                // Resetting this game option flag lets that registration step be
                                // offered again later; if getPreferences returns null, the flag is
                                // left as it is.
                                GameOptions gameOptions = GameOptions.getInstance();
                                // ゲームオプションを参照（ GameOptions ）
                                SharedPreferences preferences = gameOptions.getPreferences();
                                if (preferences != null) {
                                    SharedPreferences.Editor editor2 = preferences.edit();
                                    editor2.putBoolean("once.cv.wr.register", false);
                                    editor2.commit();
                                }
                            }
                        });
                    }
                });
            }
        });
    }
}
