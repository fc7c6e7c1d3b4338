/*
 * Callback chained through a queue of pending gallery downloads. Each successful result starts the
 * next entry from the owner's pendingParams. When the queue is empty or a step fails, it clears
 * GameUser.pendingCallback and reports the outcome to onDone with null values.
 */
package jp.co.ixvomex.solitaire.common;

import java.util.HashMap;

import jp.co.ixvomex.solitaire.activities.GalleryActivity;
import jp.co.ixvomex.solitaire.util.MyHelpers;

public final class GalleryDownloadCallback implements MyHelpers.RunnableArgs {
	public final GameUser owner;
	public final MyHelpers.RunnableArgs onDone;

	public GalleryDownloadCallback(GameUser owner, MyHelpers.RunnableArgs onDone) {
		this.owner = owner;
		this.onDone = onDone;
	}

	@Override
	public final void onResult(boolean success, HashMap values) {

		GameUser owner = this.owner;
		MyHelpers.RunnableArgs onDone = this.onDone;

		if (!success) {
			GameUser.pendingCallback = null;
			onDone.onResult(false, null);
			return;
		}

		if(owner.pendingParams.size() > 0) {
			// continue with the next pending entry
			GalleryActivity.handleExchangeUrl(owner.pendingParams.remove(0), false, true);
		}
		else
		{
			GameUser.pendingCallback = null;
			onDone.onResult(true, null);
		}
	}
}
