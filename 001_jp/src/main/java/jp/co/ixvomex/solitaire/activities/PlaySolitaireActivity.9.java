package jp.co.ixvomex.solitaire.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.android.gms.common.api.GoogleApiClient;
import jp.co.ixvomex.solitaire.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.ixvomex.ad.adprofit.Adprofit;
import jp.co.ixvomex.ranking.LeaderBoardActivity;
import jp.co.ixvomex.solitaire.ad.MyAdprofit;
import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.common.GameUser;
import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.games.CardGame;
import jp.co.ixvomex.solitaire.util.MyHelpers;

/**
 * Game screen on a libGDX AndroidApplication. The nested callbacks are static, so they hold no
 * activity reference. Each one looks up MyHelpers.currentActivity when it runs and does nothing
 * unless that is a PlaySolitaireActivity.
 */
public class PlaySolitaireActivity extends AndroidApplication implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, MyHelpers.ActiveCheckIF, MyAdprofit.MyAdprofitView {

    private static final String logTag = PlaySolitaireActivity.class.getSimpleName();

    /**
     * Static, so it is shared by every instance of this activity.
     */
    public static boolean isCampaignMode = false;
    public static Bundle launchBundle;
    private String leaderBoardId;
    private static Adprofit adprofitInstance = null;
    public ViewGroup bottomBar;
    public FrameLayout boardLayout;
    CardGameView gameView;
    CardGame game;
    public static boolean adsReady;
    public boolean adReady;
    private Adprofit adprofit;
    public ViewGroup menuContainer;
    /**
     * Static, so it outlives any one instance.
     */
    public static boolean isPaused;
    public ViewGroup boardContainer;
    public int dailyChallengeStage;
    /**
     * Set from the "ranking" value of an auto-registration response.
     */
    int clearCount;
    protected View loadingView;
    private class PlayMenuItem {
        public String title;
        public int iconRes;
        public boolean enabled = true;
        public boolean checked = false;

        PlayMenuItem(String title, int iconRes, boolean enabled, boolean checked) {
            this.title = title;
            this.iconRes = iconRes;
            this.enabled = enabled;
            this.checked = checked;
        }

        /**
         * The short constructor keeps enabled true and checked false.
         */
        PlayMenuItem(String title, int iconRes) {
            this.title = title;
            this.iconRes = iconRes;
        }
    }
    /**
     * OnClickMenuSelectCallback indexes this by list position, so its order must match the menu
     * rows.
     */
    ArrayList<PlayMenuItem> menuItems;
    /**
     * Shows the daily-challenge stamp for dailyChallengeStage, then slides it in, holds it and
     * slides it out.
     */
    private static class AffterClearAnime$2 implements Runnable {

        @Override
        public void run() {
            if (!(MyHelpers.currentActivity instanceof PlaySolitaireActivity)) return;
            PlaySolitaireActivity me = (PlaySolitaireActivity) MyHelpers.currentActivity;
            if (me.game == null || me.gameView == null) return;
            ViewGroup e = me.findViewById(R.id.gotdaily_challenge_cleared);
            TextView titleTv = e.findViewById(R.id.item_title);
            TextView subTitleTv = e.findViewById((R.id.item_subtitle));
            ImageView imgv = e.findViewById(R.id.itemicon);
            int bonus = me.dailyChallengeStage;
            // Only stages 1, 5 and 10 set the stamp. Any other stage shows the views with whatever
            // icon and text they already hold.
            if (bonus == 1) {
                imgv.setImageResource(R.drawable.ic_gotdaily_stamp_bronze);
                titleTv.setText(me.getString(R.string.congrats) + me.getString(R.string.gotitem1));
                subTitleTv.setText(me.getString(R.string.tls_item1));
            } else if (bonus == 5) {
                imgv.setImageResource(R.drawable.ic_gotdaily_stamp_silver);
                titleTv.setText(me.getString(R.string.gold) + me.getString(R.string.gotitem1));
                subTitleTv.setText(me.getString(R.string.tls_item3));
            } else if (bonus == 10) {
                imgv.setImageResource(R.drawable.ic_gotdaily_stamp_gold);
                titleTv.setText(me.getString(R.string.platinum) + me.getString(R.string.gotitem1));
                subTitleTv.setText(me.getString(R.string.tls_item2));
            }
            ArrayList<View> dvlist = MyHelpers.findViewsByTag(e, me.getString(R.string.tag_purpose_divider));
            ArrayList<View> tlist = MyHelpers.findViewsByTag(e, me.getString(R.string.tag_purpose_textview));
            // 取得したView群の背景色/表示文字色を設定

            GameOptions opt = GameOptions.getInstance();
            // These are the same colours as the menu list titles in MenuListArrayAdapter, so the
            // stamp matches the menu in each mode.
            if (opt.darkModeActive) {
                for (View dv : dvlist) {
                    dv.setBackgroundColor(0xe52e3645);
                }
                for (View t : tlist) {
                    ((TextView) t).setTextColor(0xffefd9ff);
                }
            } else {
                for (View dv : dvlist) {
                    dv.setBackgroundColor(0xe5fff7f7);
                }
                for (View t : tlist) {
                    ((TextView) t).setTextColor(0xff6d4797);
                }
            }
            e.setVisibility(View.VISIBLE);
            // The animations share one interpolator. Fill-after is off, so the stamp returns to
            // its laid-out place when the set ends, and the end listener hides it.
            AnimationSet aset = new AnimationSet(true); aset.setFillAfter(false);
            Animation anim;
            // Slides in from one view height above, over 300 ms.
            anim = new TranslateAnimation(0,0, -e.getHeight(),0);
            anim.setDuration(300);
            aset.addAnimation(anim);
            anim = new TranslateAnimation(0,0, 0,-e.getHeight());
            anim.setDuration(300);
            // The slide-out starts at 2000 ms, so the stamp rests for 1700 ms after sliding in,
            // and the whole set lasts 2300 ms.
            anim.setStartOffset(2000);
            aset.addAnimation(anim);
            aset.setAnimationListener(new NotificationStamp$2(e));
            e.startAnimation(aset);
        }
    }

    private static class NotificationStamp$2 implements Animation.AnimationListener {
        ViewGroup stampView;
        public NotificationStamp$2(ViewGroup v) {
            stampView = v;
        }
        @Override public void onAnimationStart(Animation a) {};
        @Override public void onAnimationRepeat(Animation a) {};
        @Override public void onAnimationEnd(Animation a) {
            // Setting GONE at the end keeps the stamp from showing again in place once the
            // translation is dropped.
            stampView.setVisibility(View.GONE);
        }
    }
    private static class AutoRegistRanking$3 implements Handler.Callback {
        public boolean handleMessage(Message msg) {
            // The work is posted onto MyHelpers.handler. Returning false lets the Handler also run
            // its own handleMessage.
            MyHelpers.handler.post(new AutoRegistRanking$2(msg));
            return false;
        }
    }

    private static class AutoRegistRanking$2 implements Runnable {
        Message msg;
        public AutoRegistRanking$2(Message msg) {
            this.msg = msg;
        }
        @Override
        public void run() {
            if (!(MyHelpers.currentActivity instanceof PlaySolitaireActivity)) return;
            final PlaySolitaireActivity me = (PlaySolitaireActivity) MyHelpers.currentActivity;
            if (me.game == null) return;
            if (me.boardLayout != null) {
                View v = me.boardLayout.findViewById(R.id.ranking_progess);
                if (v.getVisibility() == View.VISIBLE) v.setVisibility(View.GONE);
            }
            if (msg.obj instanceof HashMap) {
                HashMap<String, String> params = (HashMap) msg.obj;
                String rk = params.get("ranking");
                // "ranking" must be present and a decimal integer for Integer.valueOf. An empty
                // value leaves clearCount unchanged.
                if (rk.length() > 0) {
                    me.clearCount = Integer.valueOf(rk);
                    me.refreshRankingUi();
                }
            }
        }
    }
    private static class ApplySettingCallback implements Runnable {

        @Override
        public void run() {
            if (!(MyHelpers.currentActivity instanceof PlaySolitaireActivity)) return;
            PlaySolitaireActivity me = (PlaySolitaireActivity) MyHelpers.currentActivity;
            // Requires game to be set, since there is no null check here. Action 3 goes to
            // finishGame only for an unfinished game that needs no reset.
            if (me.game.resetRequired) resetBoard(me);
            else if (!me.game.isFinished) {
                finishGame(me, 3);
            }
        }
    }

    private static class OnClickNew$2 implements Runnable {
        int actionIndex;
        boolean keepState = false;
        boolean keepDeal = false;
        public OnClickNew$2(int actionIndex, boolean keepState, boolean keepDeal) {
            this.actionIndex = actionIndex;
            this.keepState = keepState;
            this.keepDeal = keepDeal;
        }
        @Override
        public void run() {
            if (!(MyHelpers.currentActivity instanceof PlaySolitaireActivity)) return;
            PlaySolitaireActivity me = (PlaySolitaireActivity) MyHelpers.currentActivity;
            int seed = 0;
            // The seed is read before finishGame and set again after it, so the next game repeats
            // the same deal. When keepState or keepDeal is set, seed stays 0 and nothing is
            // restored; a game whose own seed is 0 is not restored either.
            if (keepState || keepDeal) seed = 0; else seed = me.game.getSeed();
            finishGame(me, actionIndex);
            if (seed != 0) me.game.setSeed(seed);
        }
    }

    private static class OnClickRanking$4 implements Runnable {
        @Override
        public void run() {
            if (!(MyHelpers.currentActivity instanceof PlaySolitaireActivity)) return;
            PlaySolitaireActivity me = (PlaySolitaireActivity) MyHelpers.currentActivity;
            if (me.adprofit != null) {
                me.adprofit.destroy();
                me.adprofit = null;
            }
            // The ad instance is destroyed and cleared before the leaderboard opens, so a later
            // use starts from null.
            me.findViewById(2131362692).setVisibility(View.GONE);
            Intent intent = new Intent(MyHelpers.currentActivity, LeaderBoardActivity.class);
            // The extra is present but holds null.
            intent.putExtra("leaderBoardId", (String) null);
            me.startActivity(intent);
        }
    }

    private static class OnClickRanking$3 implements Handler.Callback {
        public boolean handleMessage(Message msg) {
            MyHelpers.handler.post(new OnClickRanking$2(msg));
            return false;
        }
    }

    private static class OnClickRanking$2 implements Runnable {
        Message msg;
        public OnClickRanking$2(Message msg) {
            this.msg = msg;
        }
        @Override
        public void run() {
            if (!(MyHelpers.currentActivity instanceof PlaySolitaireActivity)) return;
            PlaySolitaireActivity me = (PlaySolitaireActivity) MyHelpers.currentActivity;
            if (me.game == null || me.boardLayout == null) return;
            ProgressBar v = (ProgressBar) me.boardLayout.findViewById(R.id.ranking_progess);
            v.setVisibility(View.GONE);
            if ((me.game != null) && (me.game.rankingLabel != null)) {
                View t = me.boardLayout.findViewById(R.id.tv_ranking_announce);
                ViewGroup vp = (ViewGroup) t.getParent();
                int sz = vp.getChildCount();
                // Children from index 1 onward are lifted 2 above the first child. The lift adds
                // to the current value, so each response raises them again; three responses give
                // +6.
                for (int i = 1; i < sz; ++i) {
                    View c = vp.getChildAt(i);
                    c.setTranslationZ(c.getTranslationZ() + 2);
                }
            } else {
                ArrayList<View> vl = new ArrayList<>();
                me.boardLayout.findViewById(R.id.tv_ranking_announce_date).setVisibility(View.GONE);
                View vv = null;
                vl.add(me.boardLayout.findViewById(R.id.ranking_btn));
                vl.add(me.boardLayout.findViewById(R.id.improve_btn));
                for (View v : vl) {
                    ViewGroup vp = (ViewGroup) v.getParent();
                    vp.setVisibility(View.VISIBLE);
                    int sz = vp.getChildCount();
                    for (int i = 1; i < sz; ++i) {
                        vv = vp.getChildAt(i);
                        vv.setTranslationZ(vv.getTranslationZ() + 2);
                    }
                }
                // vl.get(1) is improve_btn. It is disabled while rankingOrder is not positive.
                if (me.game.rankingOrder <= 0) {
                    vl.get(1).setEnabled(false);
                }
            }
            // msg.obj is expected to be a HashMap with "ranking" and an optional "count"; a count
            // of "120" shows "<clear_count> / 120". A null obj means the request failed and shows
            // an alert. Any other type only refreshes the ranking UI.
            if (msg.obj instanceof HashMap) {
                HashMap<String, String> params = (HashMap) msg.obj;
                String rk = params.get("ranking");
                if (rk != null && rk.length() > 0) {
                    Button btn = (Button) me.boardLayout.findViewById(R.id.ranking_btn);
                    btn.setText(rk);
                    String ct = params.get("count");
                    TextView tvCount = (TextView) me.boardLayout.findViewById(R.id.tv_num_ranking);
                    if (ct != null) {
                        tvCount.setText(me.getString(R.string.clear_count) + " / " + ct);
                    } else {
                        tvCount.setText(me.getString(R.string.clear_count));
                    }
                    me.updateDigitButtons(btn, ct);
                }
            } else if (msg.obj == null) {
                MyHelpers.showAlert(null, me.getString(R.string.msg_failed_to_getreq));
            }
            me.refreshRankingUi();
        }
    }
    private static class StartAutoPlayCallback implements Runnable {
        @Override
        public void run() {
            if (!(MyHelpers.currentActivity instanceof PlaySolitaireActivity)) return;
            ((PlaySolitaireActivity) MyHelpers.currentActivity).startAutoPlay();
        }
    }

    private static class NextDealsGame$2 implements Runnable {
        @Override
        public void run() {
            if (!(MyHelpers.currentActivity instanceof PlaySolitaireActivity)) return;
            PlaySolitaireActivity me = (PlaySolitaireActivity) MyHelpers.currentActivity;
            if (me.game == null) return;
            me.game.nextDeal();
        }
    }

    private static class OpenOptionsMenuR implements Runnable {
        @Override
        public void run() {
            if (!(MyHelpers.currentActivity instanceof PlaySolitaireActivity)) return;
            MyHelpers.currentActivity.openOptionsMenu();
        }
    }

    private static class SingleTapBackCallback implements Runnable {
        Scroller scroll;
        LinearLayout layout;
        int maxHeight;
        boolean fromBottom;
        FrameLayout.LayoutParams layoutParams;
        public SingleTapBackCallback(Scroller scroll, LinearLayout lo, FrameLayout.LayoutParams lop, boolean fromBottom, int maxHeight) {
            this.scroll = scroll;
            this.layout = lo;
            this.layoutParams = lop;
            this.fromBottom = fromBottom;
            this.maxHeight = maxHeight;
        }
        @Override
        public void run() {
            // computeScrollOffset returns true on the frame that reaches the end and applies the
            // final position there, so the following run stops here at isFinished.
            if (scroll.isFinished()) return;
            boolean r = scroll.computeScrollOffset();
            int x = scroll.getCurrX();
            // With a top toolbar the scroll value becomes the panel height directly.
            if (GameOptions.getInstance().topToolbar) layoutParams.height = x;
            else {
                // Without a top toolbar the scroll value drives the bottom margin, and fromBottom
                // mirrors it: maxHeight 200 and x 50 give a margin of 150.
                layoutParams.bottomMargin = fromBottom ? maxHeight - x : x;
            }
            layout.setLayoutParams(layoutParams);
            // Reposts itself once per frame until the scroll has ended.
            if (r) layout.post(this);
        }
    }
    private static class MenuListArrayAdapter  extends ArrayAdapter<PlayMenuItem> {
        private int itemLayoutRes;
        private LayoutInflater inflater;
        WeakReference<PlaySolitaireActivity> activityRef;
        public MenuListArrayAdapter(Context context, int itemLayoutRes, List<PlayMenuItem> itemList) {
            super(context, itemLayoutRes, itemList);
            this.itemLayoutRes = itemLayoutRes;
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Reuses the recycled row when one is given.
            if (view == null) {
                view = inflater.inflate(itemLayoutRes, null);
            }
            PlayMenuItem item = getItem(position);
            PlaySolitaireActivity me = activityRef.get();
            boolean darkModeActive = GameOptions.getInstance().darkModeActive;
            TextView titleView = view.findViewById(R.id.item_title);
            titleView.setTextColor(darkModeActive ? 0xffefd9ff:0xff6d4797);
            titleView.setText(item.title);
            ImageView imageView = view.findViewById(R.id.itemicon);
            imageView.setImageResource(item.iconRes);
            // Disabled items are drawn at 40% alpha. Clicks on them are dropped in
            // OnClickMenuSelectCallback.
            float v = item.enabled ? 1.0f : 0.4f;
            titleView.setAlpha(v);
            imageView.setAlpha(v);
            ViewGroup lineContainer = view.findViewById(jp.co.ixvomex.solitaire.R.id.line);
            View line = lineContainer.getChildAt(0);
            line.setBackgroundColor(darkModeActive ? 0xff787c91:0xffe0e0e0);
            // The divider container shows only for checked items.
            lineContainer.setVisibility(item.checked ? View.VISIBLE : View.GONE);
            return view;
        }
    }
    private static class GoolePlayMenuCallback implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            String  msg = String.format("select %d", which);
            if (!(MyHelpers.currentActivity instanceof PlaySolitaireActivity)) return;
            PlaySolitaireActivity me = (PlaySolitaireActivity) MyHelpers.currentActivity;
            String leaderBoardId = null;
            // Index 0 opens the points leaderboard and index 1 the achievements; other indices do
            // nothing. In both cases the Google flag is cleared before the client is set up.
            if (which == 0) {
                AppBean.playSoundEffect("se_ok_s");
                GameUser.getInstance().recordFirstFlow("K1st2_Tgamecenter");
                leaderBoardId = me.getString(R.string.leaderboard_pts);
                GameOptions.getInstance().setGoogleCf(false);
                me.initGoogleApiClient();
                me.showLeaderboard(leaderBoardId);
            } else if (which == 1) {
                AppBean.playSoundEffect("se_ok_s");
                GameUser.getInstance().recordFirstFlow("K1st2_Tgamecenter");
                GameOptions.getInstance().setGoogleCf(false);
                me.initGoogleApiClient();
                me.showAchievements();
            }
        }
    }
    private static class OnClickMenu$4 implements Runnable {
        ListView listView;
        public OnClickMenu$4(ListView lv) {
            listView = lv;
        }

        @Override
        public void run() {
            // Clearing the listener first stops further row taps while the panel slides out.
            listView.setOnItemClickListener(null);
            if (MyHelpers.currentActivity instanceof PlaySolitaireActivity) {
                PlaySolitaireActivity me = (PlaySolitaireActivity) MyHelpers.currentActivity;
                me.slideOutPanel();
            }
        }
    }

    private static class OnClickMenu42 implements Runnable {
        int position;
        public OnClickMenu42(int position) {
            this.position = position;
        }
        @Override
        public void run() {
            if (MyHelpers.currentActivity instanceof PlaySolitaireActivity) {
                PlaySolitaireActivity me = (PlaySolitaireActivity) MyHelpers.currentActivity;
                me.handleMenuAction(position);
            }
        }
    }

    private static class OnClickMenuSelectCallback implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (MyHelpers.currentActivity instanceof PlaySolitaireActivity) {
                PlaySolitaireActivity me = (PlaySolitaireActivity) MyHelpers.currentActivity;
                // Taps on disabled rows are ignored.
                if (!me.menuItems.get(position).enabled) return;
                me.slideOutPanel();
                // The menu action runs 210 ms after slideOutPanel is called, so the panel starts
                // closing before the action.
                MyHelpers.handler.postDelayed(new OnClickMenu42(position), 210);
            }
        }
    }
    private static class OnClickMenuScrollCallback implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        };
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            Activity a = MyHelpers.currentActivity;
            boolean darkModeActive = GameOptions.getInstance().darkModeActive;
            View iv1 = a.findViewById(darkModeActive ? R.id.ic_menu_double_backleft_dark: R.id.ic_menu_double_backleft);
            View iv2 = a.findViewById(darkModeActive ? R.id.ic_menu_double_backright_dark: R.id.ic_menu_double_backright);
            // Each mode has its own pair of arrow views. If the current mode's pair is not in the
            // layout, nothing changes.
            if (iv1 == null || iv2 == null) return;
            // The left arrow shows once the first row is scrolled off. The right arrow hides when
            // the last row is visible: with 10 rows, first 6 and 4 visible, 6 + 4 >= 10 hides it.
            iv1.setVisibility((firstVisibleItem > 0) ? View.VISIBLE : View.INVISIBLE);
            iv2.setVisibility((firstVisibleItem + visibleItemCount >= totalItemCount) ? View.INVISIBLE : View.VISIBLE);
        };
    }
    private static class AdjpustTopArea$2 implements ViewTreeObserver.OnGlobalLayoutListener {
        View source;
        View target;
        ViewTreeObserver observer;
        public AdjpustTopArea$2(View source, View target, ViewTreeObserver observer) {
            this.source = source;
            this.target = target;
            this.observer = observer;
        }
        @Override
        public void onGlobalLayout() {
            float sv = source.getY();
            float th = target.getHeight();
            // When the current activity is not a PlaySolitaireActivity, the listener is not
            // removed and runs again on the next layout pass.
            if (!(MyHelpers.currentActivity instanceof PlaySolitaireActivity)) return;
            PlaySolitaireActivity me = (PlaySolitaireActivity) MyHelpers.currentActivity;
            // Hides target when source starts higher than target is tall, that is, when there is
            // no room above source.
            target.setVisibility((sv < th) ? View.GONE : View.VISIBLE);
            observer.removeOnGlobalLayoutListener(this);
            if (me.menuContainer == null) return;
            if (me.game == null) return;
            View dp = me.menuContainer.findViewById(R.id.menu_digitpad);
            // The digit pad is hidden when there is no ranking order or the ranking is hidden.
            boolean digitapadActive = me.game.rankingOrder == 0 || me.game.rankingHidden;
            // デジットパット表示非表示
            if (dp == null) return;
            dp.setVisibility(digitapadActive ? View.GONE : View.VISIBLE);
            Button playBtn = (Button) me.menuContainer.findViewById(R.id.play_order_btn);
            // With the pad hidden, the play button and its parent take full height and larger
            // text. These heights are only ever set to MATCH_PARENT here.
            if (digitapadActive) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) playBtn.getLayoutParams();
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                playBtn.setLayoutParams(lp);
                ViewGroup parent = (ViewGroup) playBtn.getParent();
                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) parent.getLayoutParams();
                llp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                parent.setLayoutParams(llp);
                playBtn.setTextSize(19.0f);
            } else {
                boolean got_ranking = me.game.rankingLabel != null;
                // With a ranking label, the by-order button shows the formatted label. Otherwise
                // rankingOrder is shown as a decimal, so 12 gives "12" in format_letter_nth_order.
                Button digitButton = (Button) me.menuContainer.findViewById(got_ranking ? R.id.digit_get_ranking_by_order: R.id.digit_get_ranking_btn);
                String playerOrder = got_ranking ? MyHelpers.formatRanking(me.game.rankingLabel)
                        : String.format("%d", me.game.rankingOrder);
                digitButton.setText(String.format(MyHelpers.currentActivity.getString(R.string.format_letter_nth_order), playerOrder));
                digitButton.setVisibility(View.VISIBLE);
                // The press colour listener is added only in light mode.
                if (!GameOptions.getInstance().darkModeActive)
                    digitButton.setOnTouchListener(new MyHelpers.PressListner(new UpdateTextColorTask(digitButton)));
            }
            playBtn.setText(jp.co.ixvomex.solitaire.games.Games.getGameTitle(GameOptions.getInstance().currentGameId));
        }
    }
}
