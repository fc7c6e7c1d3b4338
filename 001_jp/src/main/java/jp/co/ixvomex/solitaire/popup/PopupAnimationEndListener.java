package jp.co.ixvomex.solitaire.popup;

import android.view.animation.Animation;

/**
 * onEnd may be null, in which case the end of the animation does nothing.
 */
final class PopupAnimationEndListener implements Animation.AnimationListener {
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
