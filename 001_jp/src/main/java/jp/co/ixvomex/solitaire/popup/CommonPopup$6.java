package jp.co.ixvomex.solitaire.popup;

import jp.co.ixvomex.solitaire.util.MyHelpers;

final class CommonPopup$6 implements Runnable {
	final Runnable onEnd;

	CommonPopup$6(Runnable local_onEnd) {
		super();
		onEnd = local_onEnd;
	}

	@Override
	public void run() {
		
		// Gives onEnd a 100 ms pause after the wallet animation finishes.
		MyHelpers.handler.postDelayed(onEnd, 100);
	}
}
