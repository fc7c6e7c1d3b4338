package jp.co.ixvomex.solitaire.popup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import java.util.HashMap;

import app.util.misc.MiscUtils;
import jp.co.ixvomex.awapi.AWapiConfig;
import jp.co.ixvomex.ranking.LeaderBoardActivity;
import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.activities.OptionProfileActivity;
import jp.co.ixvomex.solitaire.activities.TopActivity;
import jp.co.ixvomex.solitaire.ad.MyAdprofit;
import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.common.GameUser;
import jp.co.ixvomex.solitaire.gameparts.DatabaseManager;
import jp.co.ixvomex.solitaire.util.MyHelpers;
import jp.co.ixvomex.solitaire.util.MyListItem;
import jp.co.ixvomex.solitaire.util.PopupHelpers;

/**
 * The app's popups over the current screen: a coin popup whose claim button flies the coins into the wallet, the
 * ranking confirmation, the rank up, the daily stamp, the first bonus and the dark mode notice. Each popup is a
 * layout laid over the decor view (tagged {@link #TAG}), opened and closed with a short animation.
 */
public class CommonPopup {
	/** Tag of every popup root that this class lays over a decor view. */
	static final String TAG = "CommonPopup";

	/** Set by any tap on a claim button. */
	public static boolean buttonTapped;
	/** Set once a claim button has taken its coins. */
	public static boolean bonusClaimed;
	/** A sound to play on the next claim; 0 when none is pending. */
	public static int pendingSoundId;
	/** Told of the end of the ranking profile screen that a popup opened: onResult(registered, null). */
	public static MyHelpers.RunnableArgs onCloseCallback;

	/**
	 * The coin popup: title, message and icon, and when coins is above 0 their amount and a claim button that
	 * flies them into the wallet and credits them under key. next runs once the popup is closed (and, with coins,
	 * after a rank up that they bring).
	 */
	public static void show(String title, String message, int iconRes, int coins, String key, final Runnable next) {
		final ViewGroup container = addPopup();
		if (container == null) {
			if (next != null) next.run();
			return;
		}
		((TextView) container.findViewById(R.id.popup_title)).setText(title);
		((TextView) container.findViewById(R.id.popup_message)).setText(message);
		ImageView icon = (ImageView) container.findViewById(R.id.popup_icon);
		if (iconRes != 0) icon.setImageResource(iconRes);
		else icon.setVisibility(View.GONE);
		container.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
		Button ok = (Button) container.findViewById(R.id.btn_ok);
		if (coins > 0) {
			((TextView) container.findViewById(R.id.popup_coins)).setText(String.format("+%d", coins));
			GameUser.getInstance().updateCoinText((ViewGroup) container.findViewById(R.id.iv_wallet));
			ok.setOnClickListener(new ClaimListener(container, coins, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closePopup(container, null);
				}
			}, key, next == null ? new Runnable() { public void run() {} } : next));
		} else {
			container.findViewById(R.id.popup_coins).setVisibility(View.GONE);
			container.findViewById(R.id.iv_wallet).setVisibility(View.GONE);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppBean.playSoundEffect("se_ok_s");
					closePopup(container, next);
				}
			});
		}
	}

	/**
	 * Asks to take part in the ranking. hasRanking tells that the play has a ranking of its own to join. With a
	 * ranking profile already made, OK turns automatic ranking registration on; without one, it opens the
	 * profile screen, whose result decides between ok and cancel.
	 */
	public static void showRankingConfirm(boolean hasRanking, final Runnable ok, final Runnable cancel) {
		Activity activity = MyHelpers.currentActivity;
		final boolean registered = LeaderBoardActivity.isRankingAgreed() && LeaderBoardActivity.getRankingUserId() != null;
		showQuestion(activity.getString(R.string.common_popup_ranking_title),
				activity.getString(registered ? R.string.common_popup_ranking_auto : hasRanking ? R.string.common_popup_ranking_join_play : R.string.common_popup_ranking_join),
				new MyHelpers.RunnableArgs() {
					@Override
					public void onResult(boolean yes, java.util.HashMap h) {
						if (!yes) {
							if (cancel != null) cancel.run();
						} else if (registered) {
							GameOptions.getInstance().setAutoRegistRanking(true);
							if (ok != null) ok.run();
						} else {
							onCloseCallback = new MyHelpers.RunnableArgs() {
								@Override
								public void onResult(boolean done, java.util.HashMap h) {
									onCloseCallback = null;
									Runnable r = done ? ok : cancel;
									if (r != null) r.run();
								}
							};
							Activity a = MyHelpers.currentActivity;
							a.startActivity(new Intent(a, OptionProfileActivity.class));
						}
					}
				});
	}

	/**
	 * The step after a bonus: when the player's results don't go to the ranking yet, asks to take part (see
	 * showRankingConfirm), else goes straight on to next.
	 */
	public static void showFollowUp(boolean registered, boolean hasRanking, Runnable next) {
		if (registered || GameOptions.getInstance().canAutoRegistRanking()) {
			next.run();
			return;
		}
		showRankingConfirm(hasRanking, next, next);
	}

	/** The rank up popup: the new rank's name, icon and badge, and its bonus coins. */
	public static void showRankUp(String title, String name, int iconRes, int badgeRes, String key, Runnable next, int bonus) {
		Activity activity = MyHelpers.currentActivity;
		show(title.isEmpty() ? activity.getString(R.string.common_popup_rank_up) : title, name, iconRes, bonus, key, next);
		ViewGroup popup = topPopup();
		ImageView badge = popup == null ? null : (ImageView) popup.findViewById(R.id.popup_badge);
		if (badge != null && badgeRes != 0) {
			badge.setImageResource(badgeRes);
			badge.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Today's stamp (the daily login): records it with DatabaseManager and shows it with this month's stamp count.
	 * Its OK button takes the stamp through the daily login's tasks (DailyLoginResultCallback on the record, then
	 * DailyLoginDismissTask, DailyLoginResetTask, DailyLoginHidePopupTask), which close the popup.
	 * updateUserUi refreshes the screen's user views once it is closed; fromPlay tells that the play screen asks.
	 */
	public static void showDailyStamp(final boolean updateUserUi, boolean fromPlay, final Runnable next) {
		DatabaseManager db = DatabaseManager.getInstance();
		db.addRecord(DatabaseManager.getTodayKey(), false);
		int count = db.getStampCount(DatabaseManager.getCurrentKey());
		Activity activity = MyHelpers.currentActivity;
		final Runnable closed = new Runnable() {
					@Override
					public void run() {
						if (updateUserUi && MyHelpers.currentActivity instanceof TopActivity) ((TopActivity) MyHelpers.currentActivity).refreshUserViews();
						if (next != null) next.run();
					}
				};
		show(MyHelpers.formatDate(DatabaseManager.getTodayKey()),
				String.format(activity.getString(R.string.common_popup_daily_stamp), count),
				R.drawable.ic_gotdaily_stamp_bronze, 0, "daily stamp", closed);
		final ViewGroup popup = topPopup();
		// Without a popup, show has already gone on to closed.
		if (popup == null || activity.isFinishing()) return;
		final String today = DatabaseManager.getTodayKey();
		final DailyLogin login = new DailyLogin(popup);
		final MyListItem item = new MyListItem();
		item.put("key", today);
		login.updateItem(item);
		// Told after each change of the offered item: the OK button takes it only while it is on offer.
		final View.OnClickListener onConfirm = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setClickable(login.item != null);
			}
		};
		popup.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (login.item == null) return;
				AppBean.playSoundEffect("se_ok_s");
				// The day's record is the daily login's result.
				new DailyLoginResultCallback(new DailyLoginCallbacks(login), new DailyLoginResetTask(login, closed), item, onConfirm, v)
						.onResult(DatabaseManager.getInstance().hasRecord(today), null);
			}
		});
	}

	/** The first start's bonus of 1000 coins; next runs once they are credited. */
	public static void showFirstBonus(final Runnable next) {
		Activity activity = MyHelpers.currentActivity;
		show(activity.getString(R.string.common_popup_first_bonus_title), activity.getString(R.string.common_popup_first_bonus), 0, 0, "first bonus", null);
		ViewGroup container = topPopup();
		((TextView) container.findViewById(R.id.popup_coins)).setText(String.format("+%d", 1000));
		container.findViewById(R.id.popup_coins).setVisibility(View.VISIBLE);
		container.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			boolean clicked;

			@Override
			public void onClick(View v) {
				if (clicked) return;
				clicked = true;
				AppBean.playSoundEffect("se_ok_s");
				new RewardTask("first bonus", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
					}
				}, v, next).run();
			}
		});
	}

	/** Tells that dark mode was turned on by itself; callback.onResult(keep, null). */
	public static void showDarkModeNotice(MyHelpers.RunnableArgs callback) {
		Activity activity = MyHelpers.currentActivity;
		showQuestion(activity.getString(R.string.common_popup_dark_mode_title), activity.getString(R.string.common_popup_dark_mode), callback);
	}

	/** Plays the coin gain popup that parent holds (its header pulses while the coin label counts up by coins). */
	public static void showCoinPopup(final ViewGroup parent, final int coins, final long durationMs, final Runnable next) {
		// Callers may be on the libGDX render thread; the views are touched on the UI thread only.
		MyHelpers.handler.post(new Runnable() {
			@Override
			public void run() {
				new GainPopupAnimator(parent, coins, durationMs, next).run();
				for (int i = 0; i < 4; i++) {
					MyHelpers.handler.postDelayed(PopupGainEvent.INSTANCE, (parent != null && parent.findViewById(R.id.goldPopup) != null ? 300 : 0) + i * durationMs / 6);
				}
			}
		});
	}

	/**
	 * Flies a coin from the popup in container into its wallet (R.id.iv_wallet), which counts up by amount; onEnd
	 * runs after that. The coins themselves are credited by the caller.
	 */
	public static void collectReward(ViewGroup container, int amount, Runnable onEnd) {
		ViewGroup coinLayer = (ViewGroup) container.findViewById(R.id.popup_coin_layer);
		LottieAnimationView effect = (LottieAnimationView) container.findViewById(R.id.popup_coin_effect);
		TextView text = (TextView) container.findViewById(R.id.popup_coins);
		MyHelpers.handler.post(new CoinEffectTask(coinLayer, effect, container, text, amount, onEnd));
	}

	/** Counts the wallet's coin label up by amount over durationMs, then runs onEnd. */
	public static void animateWallet(ViewGroup wallet, int amount, int durationMs, Runnable onEnd) {
		TextView label = (TextView) wallet.findViewById(R.id.textview_coin);
		long coins = GameUser.getInstance().ownCoins;
		if (label != null && amount > 0) {
			new UpdateLabel(label, amount, coins, durationMs / (amount + 1)).run();
		}
		MyHelpers.handler.postDelayed(onEnd, durationMs);
	}

	/** Closes the popup that container is (or is in) with a fade, removes it, then runs next. */
	public static void closePopup(View container, final Runnable next) {
		final ViewGroup popup = popupOf(container);
		if (popup == null) {
			if (next != null) next.run();
			return;
		}
		AlphaAnimation aa = new AlphaAnimation(1, 0);
		aa.setDuration(200);
		aa.setFillAfter(true);
		aa.setAnimationListener(new PopupAnimationEndListener(new Runnable() {
			@Override
			public void run() {
				removePopup(popup);
				if (next != null) next.run();
			}
		}));
		popup.startAnimation(aa);
	}

	/** Takes the popup that container is (or is in) off the screen at once. */
	public static void removePopup(ViewGroup container) {
		ViewGroup popup = popupOf(container);
		if (popup != null && popup.getParent() != null) {
			popup.clearAnimation();
			((ViewGroup) popup.getParent()).removeView(popup);
		}
	}

	/** Takes the popup that view is (or is in) off the screen, with a fade when animated, then runs onDone. */
	public static void hide(View view, boolean animated, Runnable onDone) {
		if (animated) {
			closePopup(view, onDone);
			return;
		}
		removePopup((ViewGroup) view);
		if (onDone != null) onDone.run();
	}

	/** Takes every popup off decor: with a fade when animated. */
	public static void clearPopups(ViewGroup decor, boolean animated) {
		for (View popup : MyHelpers.findViewsByTag(decor, TAG)) {
			if (animated) closePopup(popup, null);
			else removePopup((ViewGroup) popup);
		}
	}

	/** Shows or hides the popups over decor, e.g. while a video ad plays. */
	public static void setOverlayVisible(ViewGroup decor, boolean visible) {
		for (View popup : MyHelpers.findViewsByTag(decor, TAG)) {
			popup.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/** Shows or hides the current screen's ad banner while a popup is up. */
	public static void setBannerVisible(ViewGroup parent, boolean visible) {
		if (MyHelpers.currentActivity instanceof MyAdprofit.MyAdprofitView) {
			ViewGroup banner = ((MyAdprofit.MyAdprofitView) MyHelpers.currentActivity).getAdContainer();
			if (banner != null) banner.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/** A question with OK and cancel: callback.onResult(ok, null) once it is closed. */
	static void showQuestion(String title, String message, final MyHelpers.RunnableArgs callback) {
		show(title, message, 0, 0, null, null);
		final ViewGroup container = topPopup();
		if (container == null) return;
		View cancel = container.findViewById(R.id.btn_cancel);
		cancel.setVisibility(View.VISIBLE);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				AppBean.playSoundEffect(v.getId() == R.id.btn_ok ? "se_ok_s" : "se_cancel");
				closePopup(container, new Runnable() {
					@Override
					public void run() {
						callback.onResult(v.getId() == R.id.btn_ok, null);
					}
				});
			}
		};
		cancel.setOnClickListener(listener);
		container.findViewById(R.id.btn_ok).setOnClickListener(listener);
	}

	/** Lays a new popup over the current screen's decor view, with an opening animation. */
	static ViewGroup addPopup() {
		Activity activity = MyHelpers.currentActivity;
		if (activity == null || activity.isFinishing()) return null;
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		ViewGroup popup = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.popup_common, decor, false);
		popup.setTag(TAG);
		decor.addView(popup);
		PopupHelpers.applyThemeColors(popup);
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new AlphaAnimation(0, 1));
		set.addAnimation(new ScaleAnimation(0.8f, 1, 0.8f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
		set.setDuration(200);
		popup.findViewById(R.id.popup_content).startAnimation(set);
		return popup;
	}

	/** The popup added last over the current screen. */
	static ViewGroup topPopup() {
		Activity activity = MyHelpers.currentActivity;
		if (activity == null) return null;
		java.util.ArrayList<View> popups = MyHelpers.findViewsByTag((ViewGroup) activity.getWindow().getDecorView(), TAG);
		return popups.isEmpty() ? null : (ViewGroup) popups.get(popups.size() - 1);
	}

	private static ViewGroup popupOf(View view) {
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (TAG.equals(v.getTag())) return (ViewGroup) v;
		}
		return null;
	}

	/**
	 * Counts label up by one every intervalMs, from start to start + count.
	 */
	public static class UpdateLabel implements Runnable {
		final TextView label;
		final int count;
		final long start;
		final long intervalMs;
		int step;

		public UpdateLabel(TextView label, int count, long start, long intervalMs) {
			this.label = label;
			this.count = count;
			this.start = start;
			this.intervalMs = intervalMs;
		}

		@Override
		public void run() {
			label.setText(String.format("%d", start + step));
			if (step++ < count) MyHelpers.handler.postDelayed(this, intervalMs);
		}
	}

	/**
	 * The cancel action of a confirm popup: sets its buttons for the current orientation (the portrait and landscape
	 * button rows of PopupHelpers) when switchButtons.
	 */
	public static class PopupOrientationCallbackDB implements Runnable {
		final boolean switchButtons;

		public PopupOrientationCallbackDB(boolean switchButtons) {
			this.switchButtons = switchButtons;
		}

		@Override
		public void run() {
			PopupHelpers.MyPopup popup = PopupHelpers.currentPopup;
			if (!switchButtons || popup == null || popup.window == null) return;
			Configuration config = MyHelpers.currentActivity.getResources().getConfiguration();
			PopupHelpers.updateButtonVisibility((ViewGroup) popup.window.getContentView(), config);
		}
	}

	/** One-shot claim button of a coin popup. */
	static final class ClaimListener implements View.OnClickListener {
		boolean clicked;
		final ViewGroup container;
		final int amount;
		final View.OnClickListener listener;
		final String key;
		final Runnable onDone;

		ClaimListener(ViewGroup container, int amount, View.OnClickListener listener, String key, final Runnable onDone) {
			super();
			clicked = false;
			this.container = container;
			this.amount = amount;
			this.listener = listener;
			this.key = key;
			this.onDone = onDone;
		}

		@Override
		public void onClick(final View view) {
			// buttonTapped is set on every tap, including repeats that the guard below rejects.
			CommonPopup.buttonTapped = true;

			// clicked makes the bonus one-shot per listener instance.
			if (clicked)
				return;

			clicked = true;
			CommonPopup.bonusClaimed = true;
			// Prevent double click
			Button btn_cancel = (Button)container.findViewById(R.id.btn_cancel);
			if (btn_cancel != null)
				btn_cancel.setClickable(false);
			Button btn_ok = (Button)container.findViewById(R.id.btn_ok);
			if (btn_ok != null)
				btn_ok.setClickable(false);

			// A pending sound plays at most once; 0 means no sound is pending.
			if (CommonPopup.pendingSoundId != 0) {
				AppBean.playSoundEffectById(CommonPopup.pendingSoundId);
				CommonPopup.pendingSoundId = 0;
			}

			GameUser.getInstance().recordFirstFlow("K1st2_daily_bonus");

			// Coins are credited only from the callback passed to collectReward, after the listener
			// runs.
			CommonPopup.collectReward(container, amount, new Runnable() {
				@Override
				public void run() {
					// The listener fires before the coins are credited under key. onDone goes to
					// addCoinsAndCheckRankUp.
					listener.onClick(view);
					GameUser.getInstance().addCoinsAndCheckRankUp(amount, key, null, onDone);
				}
			});
		}
	}

	/** The coin flight into the wallet, started by collectReward. */
	static final class CoinEffectTask implements Runnable {
		final ViewGroup container;
		final LottieAnimationView animationView;
		final ViewGroup contentGroup;
		final TextView textView;
		final int amount;
		final Runnable onEnd;

		CoinEffectTask(ViewGroup container, LottieAnimationView animationView, ViewGroup contentGroup, TextView textView, int amount, Runnable onEnd) {
			super();
			this.container = container;
			this.animationView = animationView;
			this.contentGroup = contentGroup;
			this.textView = textView;
			this.amount = amount;
			this.onEnd = onEnd;
		}

		@Override
		public void run() {
			// Timeline: the container fades in from 0 to 200 ms. The coin effect is loaded into the
			// animation view.
			container.setVisibility(View.VISIBLE);
			AlphaAnimation aa = new AlphaAnimation(0, 1);
			aa.setDuration(200);
			animationView.setAnimation(R.raw.wallet_coin_effect);
			container.startAnimation(aa);
			// At 700 ms the next step starts, well after the 200 ms fade in.
			MyHelpers.handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The wallet flight starts only from the end callback of the added listener.
					animationView.playAnimation();
					final CoinFlightListener flight = new CoinFlightListener(CoinEffectTask.this);
					animationView.addAnimatorListener(flight);
					// An effect that does not play (not loaded, or a window that is not shown) ends
					// this step all the same once its time is up, so the coins still arrive.
					MyHelpers.handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!flight.ended) {
								animationView.removeAnimatorListener(flight);
								animationView.cancelAnimation();
								flight.onAnimationEnd(null);
							}
						}
					}, 1000);
				}
			}, 700);
		}
	}

	/** The end of the coin effect: the coin flies to the wallet, which counts up. */
	static class CoinFlightListener extends AnimatorListenerAdapter {
		final CoinEffectTask popup;
		/** Set by the first end, so the flight runs once. */
		boolean ended;

		CoinFlightListener(final CoinEffectTask popup) {
			super();
			this.popup = popup;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			if (ended) return;
			ended = true;
			ViewGroup container = popup.container;
			ViewGroup targetWalletView = (ViewGroup)popup.contentGroup.findViewById(R.id.iv_wallet);
			View targetWalletTextView = popup.textView;
			PointF adjustment = new PointF(0, 0);

			int amount = popup.amount;
			final Runnable onEnd = popup.onEnd;

			AppBean.playSoundEffect("se_get_coin");

			// Assumes the coin is the first child of the container, and its art is that view's first
			// child.
			ViewGroup view = (ViewGroup)container.getChildAt(0);
			View child = view.getChildAt(0);

			targetWalletView.setVisibility(View.VISIBLE);

			// move the coin from its place to the wallet icon
			PointF pos0 = MyHelpers.toGlobalPoint((ViewGroup)view.getParent(), new PointF(view.getX(), view.getY()));
			// This is the coin's position in the wallet parent's coordinates. Translating by minus
			// that position carries the coin to that parent's origin.
			PointF pos = MyHelpers.toLocalPoint((ViewGroup)targetWalletView.getParent(), pos0);
			pos.x += adjustment.x;
			pos.y += adjustment.y;

			AnimationSet set = new AnimationSet(true);
			TranslateAnimation ta = new TranslateAnimation(0, -pos.x, 0, -pos.y);
			ta.setDuration(500);
			set.addAnimation(ta);

			AlphaAnimation aa = new AlphaAnimation(1, 0);
			aa.setDuration((long)(500 * 0.3f));
			// The fade covers the last 30%, from 350 ms to 500 ms, so the coin vanishes as it arrives.
			aa.setStartOffset((long)(500 * 0.7f));
			set.addAnimation(aa);

			ScaleAnimation sa = new ScaleAnimation(1, 0.3f, 1, 0.3f);
			sa.setDuration(500);

			view.startAnimation(set);
			child.startAnimation(sa);

			AlphaAnimation txtFadeOut = new AlphaAnimation(1, 0);
			txtFadeOut.setDuration(500);
			targetWalletTextView.startAnimation(txtFadeOut);

			// Views that are INVISIBLE still draw while an animation is attached, so these play out
			// and then stay hidden.
			view.setVisibility(View.INVISIBLE);
			targetWalletTextView.setVisibility(View.INVISIBLE);

			// The wallet counts up amount over 800 ms. onEnd then runs 100 ms later.
			CommonPopup.animateWallet(targetWalletView, amount, 800, new Runnable() {
				@Override
				public void run() {
					// Gives onEnd a 100 ms pause after the wallet animation finishes.
					MyHelpers.handler.postDelayed(onEnd, 100);
				}
			});
		}
	}

	/** Closes the popup in container, then passes the click on to listener. */
	static class ClosePopupTask implements Runnable {
		final ViewGroup container;
		final View.OnClickListener listener;
		final View clickedView;

		ClosePopupTask(ViewGroup container, View.OnClickListener listener, View clickedView) {
			super();
			this.container = container;
			this.listener = listener;
			this.clickedView = clickedView;
		}

		@Override
		public void run() {
			// The click reaches the listener only through the completion callback given to closePopup.
			CommonPopup.closePopup(container, () -> {
							listener.onClick(clickedView);
						});
		}
	}

	/**
	 * Adds amount coins under key with rank-up handling. When that finishes, the popup in parent is closed and
	 * the click goes on to clickListener.
	 */
	public static final class ConsumeItemTask implements Runnable {
		public final int amount;
		public final String key;
		public final ViewGroup parent;
		public final View.OnClickListener clickListener;
		public final View anchor;

		public ConsumeItemTask(int amount, String key, ViewGroup parent, View.OnClickListener clickListener, View anchor) {
			super();
			this.amount = amount;
			this.key = key;
			this.parent = parent;
			this.clickListener = clickListener;
			this.anchor = anchor;
		}

		@Override
		public final void run() {
			GameUser.getInstance().addCoinsAndCheckRankUp(this.amount, this.key, null, new ClosePopupTask(this.parent, this.clickListener, this.anchor));
		}
	}

	/**
	 * Switches an open popup to the quantity confirmation: hides two views, shows the exec button and
	 * the summary group, and fills in the count and the total price.
	 */
	public static final class PopupSetupTask implements Runnable {
		public final ViewGroup parent;
		public final int count;
		public final int unitPrice;
		public final String key;
		public final View.OnClickListener clickListener;
		public final View anchor;

		public PopupSetupTask(ViewGroup parent, int count, int unitPrice, String key, View.OnClickListener clickListener, View anchor) {
			super();
			this.parent = parent;
			this.count = count;
			this.unitPrice = unitPrice;
			this.key = key;
			this.clickListener = clickListener;
			this.anchor = anchor;
		}

		@Override
		public final void run() {
			this.parent.findViewById(R.id.btn_watch_video).setVisibility(View.GONE);
			this.parent.findViewById(2131362713).setVisibility(View.GONE);
			Button exec = ((Button)this.parent.findViewById(2131362714));
			exec.setVisibility(View.VISIBLE);
			ViewGroup v = ((ViewGroup)this.parent.findViewById(R.id.reward_result));
			v.setVisibility(View.VISIBLE);
			TextView msg = ((TextView)v.getChildAt(1));
			// Child 1's text must be a plain String with one integer placeholder for count. The
			// pattern is replaced by its result, so a second run would format text that is already
			// formatted.
			msg.setText(String.format((String)msg.getText(), this.count));
			((TextView)v.getChildAt(3)).setText(String.format("%d", this.unitPrice * this.count));
			// Pressing exec passes unitPrice and count on, so the charge matches the total shown, e.g.
			// 200 * 3 shows 600.
			exec.setOnClickListener(new BulkPayListener(this.parent, this.unitPrice, this.count, this.key, this.clickListener, this.anchor));
		}
	}

	/** The exec button of the quantity confirmation. */
	static class BulkPayListener implements View.OnClickListener {
		final ViewGroup container;
		final int unitPrice;
		final int count;
		final String label;
		final View.OnClickListener listener;
		final View sourceView;

		BulkPayListener(ViewGroup container, int unitPrice, int count, String label, View.OnClickListener listener, View sourceView) {
			super();
			this.container = container;
			this.unitPrice = unitPrice;
			this.count = count;
			this.label = label;
			this.listener = listener;
			this.sourceView = sourceView;
		}

		boolean clicked;

		@Override
		public void onClick(View view) {
			if (clicked) return;
			clicked = true;
			// Charges unitPrice * count in one payment, for example 50 * 3 = 150.
			AppBean.playSoundEffect("se_ok_s");
			// BulkPurchaseTask is the continuation and carries the same price, count and label for the
			// next step.
			CommonPopup.collectReward(container, (unitPrice * count), new BulkPurchaseTask(unitPrice, count, label, container, listener, sourceView));
		}
	}

	public static final class BulkPurchaseTask implements Runnable {
		public final int unitPrice;
		public final int quantity;
		public final String key;
		public final ViewGroup parent;
		public final View.OnClickListener clickListener;
		public final View anchor;

		public BulkPurchaseTask(int unitPrice, int quantity, String key, ViewGroup parent, View.OnClickListener clickListener, View anchor) {
			super();
			this.unitPrice = unitPrice;
			this.quantity = quantity;
			this.key = key;
			this.parent = parent;
			this.clickListener = clickListener;
			this.anchor = anchor;
		}

		@Override
		public final void run() {
			// The coin total is unitPrice * quantity, e.g. 120 * 5 = 600. int multiplication overflows
			// silently past Integer.MAX_VALUE. The record key joins key, "*" and quantity.
			GameUser.getInstance().addCoinsAndCheckRankUp((this.unitPrice * this.quantity), MiscUtils.concatStringsInt(this.key, "*", this.quantity), null, new ClosePopupTask(this.parent, this.clickListener, this.anchor));
		}
	}

	/**
	 * The order differs from RewardTask: the click runs first and the coins second. Popups are cleared
	 * right after the coin call is made, not after callback runs.
	 */
	public static final class PurchaseTask implements Runnable {
		public final View.OnClickListener clickListener;
		public final View anchor;
		public final int amount;
		public final String key;
		public final Runnable callback;

		public PurchaseTask(View.OnClickListener clickListener, View anchor, int amount, String key, Runnable callback) {
			super();
			this.clickListener = clickListener;
			this.anchor = anchor;
			this.amount = amount;
			this.key = key;
			this.callback = callback;
		}

		@Override
		public final void run() {
			this.clickListener.onClick(this.anchor);
			GameUser.getInstance().addCoinsAndCheckRankUp(this.amount, this.key, null, this.callback);
			CommonPopup.clearPopups(((ViewGroup)MyHelpers.currentActivity.getWindow().getDecorView()), true);
		}
	}

	/**
	 * Always adds 1000 coins under key, whatever the caller. It then clears all popups, runs
	 * clickListener on anchor and finally callback, in that order.
	 */
	public static final class RewardTask implements Runnable {
		public final String key;
		public final View.OnClickListener clickListener;
		public final View anchor;
		public final Runnable callback;

		public RewardTask(String key, View.OnClickListener clickListener, View anchor, Runnable callback) {
			super();
			this.key = key;
			this.clickListener = clickListener;
			this.anchor = anchor;
			this.callback = callback;
		}

		@Override
		public final void run() {
			// Requires a current activity; clearing popups reads its decor view.
			GameUser.getInstance().addCoins(1000, this.key);
			CommonPopup.clearPopups(((ViewGroup)MyHelpers.currentActivity.getWindow().getDecorView()), true);
			this.clickListener.onClick(this.anchor);
			this.callback.run();
		}
	}

	/**
	 * onEnd may be null, in which case the end of the animation does nothing.
	 */
	static final class PopupAnimationEndListener implements Animation.AnimationListener {
		final Runnable onEnd;

		PopupAnimationEndListener(Runnable onEnd) {
			this.onEnd = onEnd;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (onEnd != null)
				onEnd.run();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * Shared stateless instance. Each run only plays the popup_gain sound.
	 */
	static final class PopupGainEvent implements Runnable {
		static final PopupGainEvent INSTANCE = new PopupGainEvent();

		private PopupGainEvent() {
		}

		@Override
		public final void run() {
			AppBean.playSoundEffect("popup_gain");
		}
	}

	/**
	 * Shared, stateless listener that toggles the achievements view in the current popup.
	 */
	public static final class AchievementToggleListener implements View.OnClickListener {
		public static final AchievementToggleListener INSTANCE = new AchievementToggleListener();

		private AchievementToggleListener() {
		}

		@Override
		public final void onClick(View view) {
			PopupHelpers.MyPopup popup = PopupHelpers.currentPopup;
			// Does nothing when there is no popup or it has no window.
			if (popup != null) {
				PopupWindow window = popup.window;
				if (window != null) {
					View toggleView = window.getContentView().findViewById(R.id.achievementsview);
					// Toggles between VISIBLE (0) and INVISIBLE (4), so a GONE view becomes visible.
					toggleView.setVisibility(toggleView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
					GameOptions options = GameOptions.getInstance();
					// Read after the toggle, so the saved flag is true when the view is now hidden.
					options.achievements = toggleView.getVisibility() == View.INVISIBLE;
					MyHelpers.saveBoolean("options_ach", options.achievements);
				}
			}
		}
	}

	/**
	 * Shows the coin gain popup: a slide-in, a four-step header pulse, and a counting coin label.
	 */
	public static final class GainPopupAnimator implements Runnable {
		public final ViewGroup container;
		public final int count;
		public final long totalDuration;
		public final Runnable onEnd;

		public GainPopupAnimator(ViewGroup viewGroup, int count, long totalDuration, Runnable runnable) {
			this.container = viewGroup;
			this.count = count;
			this.totalDuration = totalDuration;
			this.onEnd = runnable;
		}

		@Override
		public final void run() {
			ViewGroup container = this.container;
			int count = this.count;
			long totalDuration = this.totalDuration;
			Runnable onEnd = this.onEnd;
			// A null container makes the whole run do nothing, so onEnd is never called.
			if (container != null) {
				// Coin total is read once, so the label and the counter start from the same value.
				Long ownCoins = Long.valueOf(GameUser.getInstance().ownCoins);
				TextView coinLabel = (TextView) container.findViewById(R.id.gainCount);
				TextView gainLabel = (TextView) container.findViewById(R.id.goldPopup);
				container.findViewById(R.id.gainFooter).setVisibility(View.GONE);
				// goldPopup is optional. Without it there is no slide-in and the pulse starts at once.
				if (gainLabel != null) {
					gainLabel.setText(String.format("+%d", count));
				}
				coinLabel.setText(String.format("%d", ownCoins));
				container.setVisibility(View.VISIBLE);
				long startOffset = 0;
				if (gainLabel != null) {
					AnimationSet animationSet = new AnimationSet(true);
					animationSet.setFillAfter(true);
					// Slides in from 1.1 container widths to the right over 300 ms. A 50 ms shift of
					// 0.1 width follows at 300 ms.
					TranslateAnimation translateAnimation = new TranslateAnimation(((float) container.getWidth()) * 1.1f, 0.0f, 0.0f, 0.0f);
					translateAnimation.setDuration(300);
					translateAnimation.setStartOffset(0);
					animationSet.addAnimation(translateAnimation);
					TranslateAnimation translateAnimation2 = new TranslateAnimation(0.0f, ((float) container.getWidth()) * 0.1f, 0.0f, 0.0f);
					translateAnimation2.setDuration(50);
					translateAnimation2.setStartOffset(300);
					animationSet.addAnimation(translateAnimation2);
					container.startAnimation(animationSet);
					// Delays the pulse until the slide-in has finished.
					startOffset = 300;
				}
				// Each of the four scale steps takes a sixth of totalDuration. For example, 1200 ms
				// gives 200 ms steps, ending at 300 + 800 = 1100 ms.
				long stepDuration = totalDuration / 6;
				View header = container.findViewById(R.id.popupGainHeader);
				AnimationSet pulseSet = new AnimationSet(true);
				pulseSet.setFillAfter(true);
				// Scales between 0.85 and 1.27 about the view's own center (type 1 with pivot 0.5).
				ScaleAnimation scaleAnimation = new ScaleAnimation(0.85f, 1.27f, 0.85f, 1.27f, 1, 0.5f, 1, 0.5f);
				scaleAnimation.setDuration(stepDuration);
				scaleAnimation.setStartOffset(startOffset);
				pulseSet.addAnimation(scaleAnimation);
				long duration = startOffset + scaleAnimation.getDuration();
				ScaleAnimation scaleAnimation2 = new ScaleAnimation(1.27f, 0.85f, 1.27f, 0.85f, 1, 0.5f, 1, 0.5f);
				scaleAnimation2.setDuration(stepDuration);
				scaleAnimation2.setStartOffset(duration);
				pulseSet.addAnimation(scaleAnimation2);
				long duration2 = duration + scaleAnimation2.getDuration();
				ScaleAnimation scaleAnimation3 = new ScaleAnimation(0.85f, 1.27f, 0.85f, 1.27f, 1, 0.5f, 1, 0.5f);
				scaleAnimation3.setDuration(stepDuration);
				scaleAnimation3.setStartOffset(duration2);
				pulseSet.addAnimation(scaleAnimation3);
				long duration3 = duration2 + scaleAnimation3.getDuration();
				ScaleAnimation scaleAnimation4 = new ScaleAnimation(1.27f, 0.85f, 1.27f, 0.85f, 1, 0.5f, 1, 0.5f);
				scaleAnimation4.setDuration(stepDuration);
				scaleAnimation4.setStartOffset(duration3);
				pulseSet.addAnimation(scaleAnimation4);
				// onEnd is tied to the end of the pulse set, not the slide-in.
				pulseSet.setAnimationListener(new PopupAnimationEndListener(onEnd));
				header.startAnimation(pulseSet);
				// Counter step interval is totalDuration / (count + 1), for example 1200 / 6 = 200 ms.
				// A count of -1 would divide by zero.
				UpdateLabel updateLabel = new UpdateLabel(coinLabel, count, ownCoins.longValue(), totalDuration / ((long) (count + 1)));
				updateLabel.run();
			}
		}
	}

	/**
	 * The daily login of the daily stamp popup (popupView): the item it offers until the item is received.
	 */
	static final class DailyLogin {
		final ViewGroup popupView;
		MyListItem item;

		DailyLogin(ViewGroup popupView) {
			this.popupView = popupView;
		}

		/** Runs task after the work the UI thread is doing now. */
		void schedule(Runnable task) {
			MyHelpers.handler.post(task);
		}

		/** The item on offer; null once it has been taken. */
		void updateItem(MyListItem item) {
			this.item = item;
		}

		/**
		 * Receives item: amount coins fly into the popup's wallet and are credited under label, then onDone runs;
		 * with no coins onDone runs at once.
		 */
		void receiveItem(MyListItem item, final int amount, final String label, final Runnable onDone) {
			if (amount <= 0) {
				onDone.run();
				return;
			}
			collectReward(popupView, amount, new Runnable() {
				@Override
				public void run() {
					GameUser.getInstance().addCoinsAndCheckRankUp(amount, label, null, onDone);
				}
			});
		}
	}

	/** The daily login that its tasks work on. */
	static final class DailyLoginCallbacks {
		final DailyLogin dailyLogin;

		DailyLoginCallbacks(DailyLogin dailyLogin) {
			this.dailyLogin = dailyLogin;
		}
	}

	/**
	 * Handles the result of the daily login request. Failure alerts and refreshes at once; success
	 * defers the dismissal.
	 */
	public static final class DailyLoginResultCallback implements MyHelpers.RunnableArgs {
		public final DailyLoginCallbacks login;
		public final Runnable onDone;
		public final MyListItem item;
		public final View.OnClickListener onConfirm;
		public final View view;

		public DailyLoginResultCallback(DailyLoginCallbacks dailyLoginCallbacks, Runnable runnable, MyListItem myListItem, View.OnClickListener onClickListener, View view) {
			this.login = dailyLoginCallbacks;
			this.onDone = runnable;
			this.item = myListItem;
			this.onConfirm = onClickListener;
			this.view = view;
		}

		@Override // jp.co.ixvomex.solitaire.util.MyHelpers.RunnableArgs
		public final void onResult(boolean z, HashMap hashMap) {
			DailyLoginCallbacks dailyLoginCallbacks = this.login;
			Runnable runnable = this.onDone;
			MyListItem myListItem = this.item;
			View.OnClickListener onClickListener = this.onConfirm;
			View view = this.view;
			// On failure, onDone runs through the alert, and the item is refreshed before onConfirm
			// fires.
			if (!z) {
				AppBean.playSoundEffect("se_ok_s");
				MyHelpers.showAlert(MyHelpers.currentActivity.getString(R.string.ProductListActivity_9), MyHelpers.currentActivity.getString(R.string.DailyLogin_7), runnable);
				dailyLoginCallbacks.dailyLogin.updateItem(myListItem);
				onClickListener.onClick(view);
				return;
			}
			// On success, dismissal and receiving are scheduled rather than run here.
			dailyLoginCallbacks.dailyLogin.schedule(new DailyLoginDismissTask(dailyLoginCallbacks, onClickListener, view, myListItem, runnable));
		}
	}

	/**
	 * Clears the item, fires onConfirm, then receives the item with amount 0 and an empty label.
	 * onDone is passed on to receiveItem.
	 */
	public static final class DailyLoginDismissTask implements Runnable {
		public final DailyLoginCallbacks login;
		public final View.OnClickListener onConfirm;
		public final View view;
		public final MyListItem item;
		public final Runnable onDone;

		public DailyLoginDismissTask(DailyLoginCallbacks dailyLoginCallbacks, View.OnClickListener onClickListener, View view, MyListItem myListItem, Runnable runnable) {
			this.login = dailyLoginCallbacks;
			this.onConfirm = onClickListener;
			this.view = view;
			this.item = myListItem;
			this.onDone = runnable;
		}

		@Override
		public final void run() {
			DailyLoginCallbacks dailyLoginCallbacks = this.login;
			View.OnClickListener onClickListener = this.onConfirm;
			View view = this.view;
			MyListItem myListItem = this.item;
			Runnable runnable = this.onDone;
			// Cleared before the click, so the confirm handler sees no item.
			dailyLoginCallbacks.dailyLogin.updateItem(null);
			onClickListener.onClick(view);
			dailyLoginCallbacks.dailyLogin.receiveItem(myListItem, 0, "", runnable);
		}
	}

	/**
	 * Adds one more scheduling step, so the reward task runs one schedule later than if it were
	 * scheduled directly. All values are passed through unchanged.
	 */
	public static final class DailyLoginDeferredTask implements Runnable {
		public final DailyLoginCallbacks login;
		public final View.OnClickListener onConfirm;
		public final View view;
		public final MyListItem item;
		public final int amount;
		public final String label;
		public final Runnable onDone;

		public DailyLoginDeferredTask(DailyLoginCallbacks dailyLoginCallbacks, View.OnClickListener onClickListener, View view, MyListItem myListItem, int amount, String label, Runnable runnable) {
			this.login = dailyLoginCallbacks;
			this.onConfirm = onClickListener;
			this.view = view;
			this.item = myListItem;
			this.amount = amount;
			this.label = label;
			this.onDone = runnable;
		}

		@Override
		public final void run() {
			DailyLoginCallbacks dailyLoginCallbacks = this.login;
			View.OnClickListener onClickListener = this.onConfirm;
			View view = this.view;
			MyListItem myListItem = this.item;
			int amount = this.amount;
			String label = this.label;
			Runnable runnable = this.onDone;
			dailyLoginCallbacks.dailyLogin.schedule(new DailyLoginRewardTask(dailyLoginCallbacks, onClickListener, view, myListItem, amount, label, runnable));
		}
	}

	/**
	 * Like the dismiss task, but receives the item with the given amount and label. onDone goes to
	 * receiveItem.
	 */
	public static final class DailyLoginRewardTask implements Runnable {
		public final DailyLoginCallbacks login;
		public final View.OnClickListener onConfirm;
		public final View view;
		public final MyListItem item;
		public final int amount;
		public final String label;
		public final Runnable onDone;

		public DailyLoginRewardTask(DailyLoginCallbacks dailyLoginCallbacks, View.OnClickListener onClickListener, View view, MyListItem myListItem, int amount, String label, Runnable runnable) {
			this.login = dailyLoginCallbacks;
			this.onConfirm = onClickListener;
			this.view = view;
			this.item = myListItem;
			this.amount = amount;
			this.label = label;
			this.onDone = runnable;
		}

		@Override
		public final void run() {
			DailyLoginCallbacks dailyLoginCallbacks = this.login;
			View.OnClickListener onClickListener = this.onConfirm;
			View view = this.view;
			MyListItem myListItem = this.item;
			int amount = this.amount;
			String label = this.label;
			Runnable runnable = this.onDone;
			// Cleared before the click and the receive, so the confirm handler sees no item.
			dailyLoginCallbacks.dailyLogin.updateItem(null);
			onClickListener.onClick(view);
			dailyLoginCallbacks.dailyLogin.receiveItem(myListItem, amount, label, runnable);
		}
	}

	/**
	 * Clears the API config cache and key, then hides the popup on the UI thread.
	 */
	public static final class DailyLoginResetTask implements Runnable {
		public final DailyLogin dailyLogin;
		public final Runnable onDone;

		public DailyLoginResetTask(DailyLogin dailyLogin, Runnable runnable) {
			this.dailyLogin = dailyLogin;
			this.onDone = runnable;
		}

		@Override
		public final void run() {
			DailyLogin dailyLogin = this.dailyLogin;
			Runnable runnable = this.onDone;
			AWapiConfig.cache = null;
			AWapiConfig.cacheKey = null;
			Activity activity = MyHelpers.currentActivity;
			// With no activity the popup is not hidden and onDone never runs.
			if (activity != null) {
				activity.runOnUiThread(new DailyLoginHidePopupTask(dailyLogin, runnable));
			}
		}
	}

	/**
	 * Hides the promo header if present, then hides the daily login popup. onDone is passed to
	 * CommonPopup.hide.
	 */
	public static final class DailyLoginHidePopupTask implements Runnable {
		public final DailyLogin dailyLogin;
		public final Runnable onDone;

		public DailyLoginHidePopupTask(DailyLogin dailyLogin, Runnable runnable) {
			this.dailyLogin = dailyLogin;
			this.onDone = runnable;
		}

		@Override
		public final void run() {
			DailyLogin dailyLogin = this.dailyLogin;
			Runnable runnable = this.onDone;
			View promoHeader = MyHelpers.currentActivity.findViewById(R.id.DailyLoginPromoHeader);
			// The promo header may be absent from the current activity.
			if (promoHeader != null) {
				promoHeader.setVisibility(View.GONE);
			}
			CommonPopup.hide(dailyLogin.popupView, true, runnable);
		}
	}
}
