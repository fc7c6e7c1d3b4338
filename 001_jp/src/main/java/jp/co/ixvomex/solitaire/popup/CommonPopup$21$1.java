package jp.co.ixvomex.solitaire.popup;

class CommonPopup$21$1 implements Runnable {

	final CommonPopup$21 popup;

	CommonPopup$21$1(CommonPopup$21 popup) {
		super();
		this.popup = popup;
	}

	@Override
	public void run() {
		// The wallet flight starts only from the end callback of the listener passed to a.
		this.popup.animationView.playAnimation();
		this.popup.animationView.addAnimatorListener(new CommonPopup$21$1$1(this));
	}
}
