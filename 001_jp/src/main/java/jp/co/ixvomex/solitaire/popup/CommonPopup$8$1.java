package jp.co.ixvomex.solitaire.popup;

import android.view.View;

import jp.co.ixvomex.solitaire.common.GameUser;

class CommonPopup$8$1 implements Runnable {

	final CommonPopup$8 outer;
	final View view;

	CommonPopup$8$1(CommonPopup$8 local_outer, View local_view) {
		super();
		outer = local_outer;
		view = local_view;
	}

	@Override
	public void run() {
		// The listener fires before the coins are credited under key. onDone goes to
		// addCoinsAndCheckRankUp.
		outer.listener.onClick(view);
		GameUser.getInstance().addCoinsAndCheckRankUp(outer.amount, outer.key, null, outer.onDone);
	}
}
