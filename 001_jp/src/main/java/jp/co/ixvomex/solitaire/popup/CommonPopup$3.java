package jp.co.ixvomex.solitaire.popup;

import android.view.ViewGroup;
import android.view.animation.Animation;

final class CommonPopup$3 implements Animation.AnimationListener {
	final ViewGroup container;

	CommonPopup$3(ViewGroup local_container) {
		super();
		container = local_container;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Removal waits for the end of the closing animation so the animation is seen in full.
		CommonPopup.removePopup(container);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
