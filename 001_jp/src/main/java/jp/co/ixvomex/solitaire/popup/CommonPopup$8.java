package jp.co.ixvomex.solitaire.popup;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameUser;

final class CommonPopup$8 implements View.OnClickListener {
	boolean clicked;
	final ViewGroup container;
	final int amount;
	final View.OnClickListener listener;
	final String key;
	final Runnable onDone;

	CommonPopup$8(ViewGroup local_container, int local_amount, View.OnClickListener listener, String local_key, final Runnable local_onDone) {
		super();
		clicked = false;
		container = local_container;
		amount = local_amount;
		this.listener = listener;
		key = local_key;
		onDone = local_onDone;
	}

	@Override
	public void onClick(View view) {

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
		
		// Coins are credited only from the callback passed to receiveCoins, after the listener
		// runs.
		CommonPopup.receiveCoins(container, amount, new CommonPopup$8$1(this, view));
	}
}
