/*
 * Runnable whose only job is to post a SignOutRunnable for the same user and completion callback
 * onto the current activity's UI thread.
 */
package jp.co.ixvomex.solitaire.common;

import jp.co.ixvomex.solitaire.util.MyHelpers;

public final class PostGameUserRunnable implements Runnable {
	public final GameUser owner;
	public final Runnable onDone;

	public PostGameUserRunnable(GameUser owner, Runnable onDone) {
		this.owner = owner;
		this.onDone = onDone;
	}

	@Override
	public final void run() {
		GameUser owner = this.owner;
		Runnable onDone = this.onDone;

		MyHelpers.currentActivity.runOnUiThread(new SignOutRunnable(owner, onDone));
	}
}
