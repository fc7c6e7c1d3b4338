package jp.co.ixvomex.solitaire.popup;

import android.view.animation.Animation;

final class CommonPopup$4 implements Animation.AnimationListener {
	final Runnable onEnd;

	CommonPopup$4(Runnable local_onEnd) {
		super();
		onEnd = local_onEnd;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// onEnd must be non-null; unlike PopupAnimationEndListener, there is no null check.
		onEnd.run();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
