package jp.co.ixvomex.solitaire.popup;

import android.view.View;
import android.view.ViewGroup;

import jp.co.ixvomex.solitaire.common.AppBean;

class CommonPopup$2$2 implements View.OnClickListener {
	
	final ViewGroup container;
	final int unitPrice;
	final int count;
	final String label;
	final View.OnClickListener listener;
	final View sourceView;

	CommonPopup$2$2(CommonPopup$2 outer, ViewGroup local_container, int local_unitPrice, int local_count, String local_label, View.OnClickListener listener, View local_sourceView) {

		super();
		container = local_container;
		unitPrice = local_unitPrice;
		count = local_count;
		label = local_label;
		this.listener = listener;
		sourceView = local_sourceView;
	}
	
	@Override
	public void onClick(View view) {

		// Charges unitPrice * count in one payment, for example 50 * 3 = 150.
		AppBean.playSoundEffect("se_ok_s");
		// BulkPurchaseTask is the continuation and carries the same price, count and label for the
		// next step.
		CommonPopup.payCoins(container, (int)(unitPrice * count), new BulkPurchaseTask(this, unitPrice, count, label, container, listener, sourceView));
	}
}
