package jp.co.ixvomex.solitaire.popup;

import android.view.View;
import android.view.ViewGroup;

class CommonPopup$1$1 implements Runnable {
	final ViewGroup container;
	final View.OnClickListener listener;
	final View clickedView;

	CommonPopup$1$1(CommonPopup$1 outer, ViewGroup container, View.OnClickListener listener, View clickedView) {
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
