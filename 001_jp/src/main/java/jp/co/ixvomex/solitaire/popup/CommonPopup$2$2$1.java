package jp.co.ixvomex.solitaire.popup;

import android.view.View;
import android.view.ViewGroup;

class CommonPopup$2$2$1 implements Runnable {
	final ViewGroup container;
	final View.OnClickListener listener;
	final View view;

	CommonPopup$2$2$1(CommonPopup$2$2 outer, ViewGroup container, View.OnClickListener listener, View view) {
		super();
		this.container = container;
		this.listener = listener;
		this.view = view;
	}

	@Override
	public void run() {
		// The listener gets the original view only through the callback passed to closePopup.
		CommonPopup.closePopup(container, () -> {
						listener.onClick(view);
					});
	}
}
