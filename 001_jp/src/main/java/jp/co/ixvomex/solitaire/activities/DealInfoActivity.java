/*
 * Shows one deal's details: the game name, the deal number or daily challenge date, and the
 * player's own best rank plus the top five from a leaderboard request. onCreate reads the deal id
 * and optional challenge date from the intent, clears the ranking views, then sends the request.
 * The callback fills the views on the UI thread unless onDestroy has set destroyed. onCreate and
 * onClickLeaderBoard choose the leaderboard id and channel key the same way, so the full ranking
 * screen opens on the ranking shown here, and onClickAutoPlay ends the activity with result 1.
 */
package jp.co.ixvomex.solitaire.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.ixvomex.solitaire.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.co.ixvomex.ranking.LeaderBoardActivity;
import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.DemoPlayData;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.games.CardGame;
import jp.co.ixvomex.solitaire.util.MyHelpers;

/**
 * 現在のデイリーチャレンジ・対戦の配置と、プレイヤー順位、上位ランキングを表示するActivity。
 * <p>intent.getIntExtra("dealId") : 配列番号、intent.getStringExtra("dcDate") : デイリーチャレンジ日付</p>
 */
public class DealInfoActivity extends SolitaireBaseActivity {

    /**
     * -1 when the intent carries no dealId.
     */
    private int dealId;      // 配列（管理番号）
    private String gameId;   // ゲームID
    /**
     * null for a numbered deal; when set, it switches the header text, the icon, the tint and the
     * leaderboard to the daily challenge.
     */
    private String dailyChallengeDate;   // デイリーチャレンジの日付
    /**
     * Set in onDestroy and checked in the leaderboard callback, so a late reply does not write to
     * the views of a finished activity.
     */
    boolean destroyed;
    /**
     * Parallel view id arrays for the five top rows; index i of each array refers to the same row,
     * and the callback fills at most five of them.
     */
    int[] rankTextIds = {R.id.deal_top_rank1, R.id.deal_top_rank2, R.id.deal_top_rank3, R.id.deal_top_rank4, R.id.deal_top_rank5};
    int[] scoreViewIds = {R.id.deal_top_score1, R.id.deal_top_score2, R.id.deal_top_score3, R.id.deal_top_score4, R.id.deal_top_score5};
    int[] nameViewIds = {R.id.deal_top_name1, R.id.deal_top_name2, R.id.deal_top_name3, R.id.deal_top_name4, R.id.deal_top_name5};

    @Override
    protected void onResume() {
        super.onResume();
        onStartAd();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_deal_info);

        //タイトル
        TextView textTitle = findViewById(R.id.headerTitle);
        textTitle.setText(R.string.deal_info_title);

        gameId = GameOptions.getInstance().currentGameId;
        dealId = getIntent().getIntExtra("dealId", -1);
        dailyChallengeDate = getIntent().getStringExtra("dcDate");

// layoutの切り替えを画面向きで判断
        Configuration configuration = getResources().getConfiguration();
        applyOrientationSetting(configuration.orientation);
        MyBaseActivity.applyLayoutForOrientation(this, configuration.orientation);
        // updateTextColors reads dailyChallengeDate, so it has to run after the intent extras are
        // read.
        updateTextColors();
        SolitaireBaseActivity.setupBackButton(this, configuration.orientation, R.id.back);

        // ゲーム名設定
        String gameName = GameOptions.getGameItem(gameId).valueFor("game_name");
        ((TextView) findViewById(R.id.deal_game_name)).setText(gameName);

        // 配列番号またはデイリーチャレンジ日付
        TextView textDealNo = findViewById(R.id.deal_number);
        // A daily challenge shows the formatted date and its icon; otherwise the text from
        // deferredCards is shown followed by dealId.
        if (dailyChallengeDate != null) {
            textDealNo.setText(MyHelpers.formatDate(dailyChallengeDate));
            findViewById(R.id.deal_dc_image).setVisibility(View.VISIBLE);
        }
        else {
            textDealNo.setText(CardGame.deferredCards() + dealId);
        }

        // 自己ベスト初期化
        TextView bNickName = findViewById(R.id.my_best_name);
        TextView bRank = findViewById(R.id.my_best_rank);
        TextView bScore = findViewById(R.id.my_best_score);
        // Cleared so that nothing stale shows while the request is pending.
        bNickName.setText("");
        bRank.setText("");
        bScore.setText("");

        // 上位ランキング初期化
        for (int i = 0; i < 5; i++) {
            ((TextView) findViewById(scoreViewIds[i])).setText("");
            ((TextView) findViewById(nameViewIds[i])).setText("");
        }

        // デモデータが無いゲームではボタンを隠す。
        boolean existsDemoData = DemoPlayData.hasDemo(gameId);
        // INVISIBLE rather than GONE, so the button keeps its place in the layout.
        if (!existsDemoData) {
            findViewById(R.id.autoplay_button).setVisibility(View.INVISIBLE);
        }

        // 自己ベストランキング＆上位ランキングを取得して表示
        String leaderBoardId = GameOptions.getInstance().usesTimeScore(gameId) ? "379" : "377";
        String channelId = String.valueOf(dealId);
        if (dailyChallengeDate != null) {
            channelId = DailyChallengeActivity.buildRankingKey(gameId, dailyChallengeDate);
            leaderBoardId = "433";
        }

        // Requests five entries; all view work in the callback is posted through runOnUiThread.
        LeaderBoardActivity.requestLeaderBoardByKey(leaderBoardId, channelId, 5, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                runOnUiThread(() -> {
                    if (destroyed) { return; }
                    View rankingLoadingView = findViewById(R.id.ranking_progess);
                    if (rankingLoadingView != null) {
                        rankingLoadingView.setVisibility(View.INVISIBLE);
                    }
                    // A reply that is not a JSONObject only hides the progress indicator.
                    if (message.obj != null && message.obj instanceof JSONObject) {
                        JSONObject json = (JSONObject) message.obj;

                        try {
                            JSONObject json1 = json.getJSONObject("myBest");
                            JSONObject rank = json1.getJSONObject("ranks");
                            String myName = rank.getString("user_nickname");
                            String myRank = rank.getString("ranking");
                            String myScore = rank.getString("score");
                            String myId = rank.getString("user_id");
                            // A score with one dot keeps only its integer part, e.g. "123.0"
                            // becomes "123"; any other value is shown as received.
                            String[] tmpArr = myScore.split("\\.");
                            if (tmpArr.length == 2) {
                                myScore = tmpArr[0];
                            }

                            bRank.setText(formatRank(DealInfoActivity.this, myRank));
                            bNickName.setText(myName);
                            bScore.setText(myScore);

                            // A missing key throws JSONException and stops the filling; rows set
                            // before that point stay as they are.
                            JSONArray rankings = json.getJSONArray("rankings");
                            int len = rankings.length();
                            for (int i = 0; i < len; i++) {
                                // The cap matches the length of the three view id arrays.
                                if (i >= 5) {break;}

                                rank = rankings.getJSONObject(i).getJSONObject("ranks");
                                String rankScore = rank.getString("score");
                                String rankName = rank.getString("user_nickname");
                                String rankId = rank.getString("user_id");
                                tmpArr = rankScore.split("\\.");
                                if (tmpArr.length == 2) {
                                    rankScore = tmpArr[0];
                                }

                                TextView myScoreView = findViewById(scoreViewIds[i]);
                                myScoreView.setText(rankScore);
                                TextView myNameView = findViewById(nameViewIds[i]);
                                myNameView.setText(rankName);
                                // The row whose user id equals the player's own is highlighted:
                                // its parent background and the rank, name and score text colors
                                // change.
                                if (rankId.equals(myId)) {
                                    // あなたの順位
                                    ((View) myScoreView.getParent()).setBackgroundColor(0xFFFA3378);
                                    myNameView.setTextColor(0xFFFFFFFF);
                                    myScoreView.setTextColor(0xFFFFFFFF);
                                    ((TextView) findViewById(rankTextIds[i])).setTextColor(0xFFFFFFFF);
                                }
                            }
                        } catch (JSONException tr) {
                            String tempMessage = "exception " + tr;
                            tr.printStackTrace();
                        } catch (RuntimeException tr) {
                            String tempMessage = "exception2 " + tr;
                            tr.printStackTrace();
                        }
                    }
                });
                // The reply is always reported as handled, whatever its content.
                return true;
            }
        });
    }

    /**
     * rankを表示用文字列にして取得する。
     * @param rank 順位文字列
     * @return "あなたの順位"文字列
     */
    public static String formatRank(Activity activity, String rank) {

        // Null, empty, non-numeric, zero or negative ranks all give "---".
        if (rank == null || rank.length() <= 0) {
            return "---";
        }

        try {
            int rankInt = Integer.valueOf(rank);
            if (rankInt <= 0) {
                return "---";
            }

            //3位までは専用の表現、４位以降は"位"を付与
            int[] rankStrings = { R.string.rank_1st, R.string.rank_2nd, R.string.rank_3rd };
            // Ranks 1 to 3 use their own strings; e.g. "12" becomes "12" followed by the rank
            // suffix.
            if (rankInt <= 3) {
                rank = activity.getString(rankStrings[rankInt - 1]);
            }
            else {
                rank += (activity.getString(R.string.rank_suffix));
            }
            return rank;
        }
        catch (NumberFormatException e) {
            return "---";
        }
    }


    public void updateTextColors() {

        SolitaireBaseActivity.applyThemeColors(this);

        Button buttonPlay = findViewById(R.id.deal_ranking_button);
        ImageView imageDaily = findViewById(R.id.deal_dc_image);
        // Dark mode picks the dark state list for the ranking button and, for a daily challenge
        // only, one of two fixed tints for its icon.
        if (GameOptions.getInstance().darkModeActive != false) {
            buttonPlay.setTextColor(getResources().getColorStateList(R.color.arrow_right_dark));
            if (dailyChallengeDate != null) {
                imageDaily.setImageTintList(ColorStateList.valueOf(0xFFEFD9FF));
            }
        }
        else {
            buttonPlay.setTextColor(getResources().getColorStateList(R.color.arrow_right_light));
            if (dailyChallengeDate != null) {
                imageDaily.setImageTintList(ColorStateList.valueOf(0xFF6D4797));
            }
        }
    }

    /**
     * 自動プレイボタン。
     * 結果1を返してActivityを閉じる。
     */
    public void onClickAutoPlay(View view) {
        AppBean.playSoundEffect("se_ok_l");
        // Result 1 goes back to the caller; this button is hidden when DemoPlayData has no demo
        // for the game.
        this.setResult(1);
        this.finish();
    }

    /**
     * リーダーボードへ行く
     * @param view 押されたボタン
     */
    public void onClickLeaderBoard(View view) {
        AppBean.playSoundEffect("se_ok_l");
        Intent intent = new Intent(this, LeaderBoardActivity.class);
        // Same leaderboard and key choice as in onCreate, passed as the extras leaderBoardId and
        // key.
        String leaderBoard = GameOptions.getInstance().usesTimeScore(gameId) ? "379" : "377";
        String channelId = String.valueOf(dealId);
        if (dailyChallengeDate != null) {
            channelId = DailyChallengeActivity.buildRankingKey(gameId, dailyChallengeDate);
            leaderBoard = "433";
        }
        intent.putExtra("leaderBoardId", leaderBoard);
        intent.putExtra("key", channelId);
        startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reapplies orientation, layout, colors and back button as onCreate does; the ranking is
        // not requested again.
        applyOrientationSetting(newConfig.orientation);

        // layoutの切り替えを画面向きで判断
        MyBaseActivity.applyLayoutForOrientation(this, newConfig.orientation);
        updateTextColors();
        SolitaireBaseActivity.setupBackButton(this, newConfig.orientation, R.id.back);
    }
}
