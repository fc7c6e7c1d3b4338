/*
 * Callback for restoring gallery items one by one. Each success marks the newest item, saves the
 * list and starts the next pending entry. Once the queue is empty, it clears the pending state
 * and, on the UI thread, hides the loading view and continues with HideLoadingRestoreRunnable.
 */
package jp.co.ixvomex.solitaire.common;

import java.util.HashMap;

import jp.co.ixvomex.solitaire.activities.GalleryActivity;
import jp.co.ixvomex.solitaire.util.MyHelpers;
import jp.co.ixvomex.solitaire.util.MyListItem;

import org.json.JSONObject;

public final class GalleryRestoreCallback implements MyHelpers.RunnableArgs {
	public final GameUserDownloadCallback owner;
	public final Runnable onDone;
	public final JSONObject data;
	public final Runnable onFail;

	public GalleryRestoreCallback(GameUserDownloadCallback owner, Runnable onDone, JSONObject data, Runnable onFail) {
		this.owner = owner;
		this.onDone = onDone;
		this.data = data;
		this.onFail = onFail;
	}

	@Override
	public final void onResult(boolean success, HashMap values) {
		GameUserDownloadCallback owner = this.owner;
		Runnable onDone = this.onDone;
		JSONObject data = this.data;
		Runnable onFail = this.onFail;

		// On failure it runs onDone, not onFail, after clearing the pending callback.
		if (!success) {
			GameUser.pendingCallback = null;

			onDone.run();
			return;
		}

		// mark the last item and save the list
		MyListItem item = owner.user.items.get(owner.user.items.size() - 1);
		item.put("di", "t");

		owner.user.saveItems();

		if(owner.user.pendingParams.size() > 0) {
			// continue with the next pending entry
			GalleryActivity.handleExchangeUrl(owner.user.pendingParams.remove(0), false, false);
		}
		else
		{
			GameUser.pendingCallback = null;
			owner.user.pendingParams = null;

			MyHelpers.currentActivity.runOnUiThread(new HideLoadingRestoreRunnable(owner, data, onFail));
		}
	}
}
