package jp.co.ixvomex.solitaire.popup;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.util.MyHelpers;

final class CommonPopup$21 implements Runnable {
	final ViewGroup container;
	final LottieAnimationView animationView;
	final ViewGroup contentGroup;
	final TextView textView;
	final int amount;
	final Runnable onEnd;

	CommonPopup$21(ViewGroup local_container, LottieAnimationView local_animationView, ViewGroup local_contentGroup, TextView local_textView, int local_amount, Runnable local_onEnd) {
		super();
		container = local_container;
		animationView = local_animationView;
		contentGroup = local_contentGroup;
		textView = local_textView;
		amount = local_amount;
		onEnd = local_onEnd;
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
		MyHelpers.handler.postDelayed(new CommonPopup$21$1(this), 700);
	}
}
