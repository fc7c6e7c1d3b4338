/*
 * Handles a coin reward button that accepts only its first tap: it plays a sound and runs the coin
 * receive step for unitPrice times count, then forwards the click and credits the coins.
 */
package jp.co.ixvomex.solitaire.popup;

import android.view.View;
import android.view.ViewGroup;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameUser;

/**
 * Like the OK listener of CommonPopup.showFirstBonus, a one-shot guard lets only the first tap
 * run receiveCoins and credit the coins.
 */
class PopupButtonClickListener implements View.OnClickListener {

	PopupButtonClickListener(final CommonPopup$9 outer, ViewGroup _container, final int _unitPrice, final int _count, View.OnClickListener _listener, final View _vv, String _label, Runnable _onFinish) {
		container = _container;
		unitPrice = _unitPrice;
		count = _count;
		listener = _listener;
		view = _vv;
		label = _label;
		onFinish = _onFinish;
	}

	final ViewGroup container;
	final int unitPrice;
	final int count;
	final View.OnClickListener listener;
	final View view;
	final String label;
	final Runnable onFinish;
	private boolean done;

	@Override
	public void onClick(View clicked) {
		if (done) return;
		done = true;

		AppBean.playSoundEffect("se_ok_s");
		CommonPopup.receiveCoins(container, (int)(unitPrice * count), new Runnable() {
			@Override
			public void run() {
				listener.onClick(view);
				// With unitPrice 50 and count 3, this credits 150 coins under the label text
				// followed by " *3".
				GameUser.getInstance().addCoinsWithRankUp(unitPrice * count, label + " *" + count, null, onFinish);
			}
		} );
	}
}
