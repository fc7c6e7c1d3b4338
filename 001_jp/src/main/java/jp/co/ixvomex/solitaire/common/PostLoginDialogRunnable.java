/*
 * Hops to the UI thread of the current activity and runs ResetAndShowDialogRunnable there with the
 * same user and callback.
 */
package jp.co.ixvomex.solitaire.common;

import jp.co.ixvomex.solitaire.util.MyHelpers;

public final class PostLoginDialogRunnable implements Runnable {
	public final GameUser owner;
	public final Runnable onDone;

	public PostLoginDialogRunnable(GameUser owner, Runnable onDone) {
		this.owner = owner;
		this.onDone = onDone;
	}

	@Override
	public final void run() {
		GameUser owner = this.owner;
		Runnable onDone = this.onDone;

		MyHelpers.currentActivity.runOnUiThread(new ResetAndShowDialogRunnable(owner, onDone));
	}
}
