/*
 * Applies a picked card front, card back or background item, then continues any queued exchange
 * work. On failure it clears the shared GameUser.pendingCallback and the user's pendingParams,
 * then runs onCancel. On success it stores the item through GameOptions according to its "t"
 * value. If pendingParams still holds a URL, that URL goes to GalleryActivity.handleExchangeUrl.
 * Otherwise the pending state is cleared and onFinish runs on the UI thread after the loading
 * indicator is hidden.
 */
package jp.co.ixvomex.solitaire.common;

import java.util.HashMap;

import jp.co.ixvomex.solitaire.activities.GalleryActivity;
import jp.co.ixvomex.solitaire.util.MyHelpers;
import jp.co.ixvomex.solitaire.util.MyListItem;

/**
 * カード・背景画像拡張パックなどの選択状態を変更後のコールバック
 */
public final class ItemPickCallback implements MyHelpers.RunnableArgs {
    public final GameUser user;
    public final Runnable onCancel;
    public final GameOptions options;
    public final boolean replaceExisting;
    public final Runnable onFinish;

    public ItemPickCallback(GameUser user, Runnable onCancel, GameOptions options, boolean replaceExisting, Runnable onFinish) {
        this.user = user;
        this.onCancel = onCancel;
        this.options = options;
        this.replaceExisting = replaceExisting;
        this.onFinish = onFinish;
    }

    @Override
    public final void onResult(boolean success, HashMap data) {
        if (!success) {
            GameUser.pendingCallback = null;
            user.pendingParams = null;
            onCancel.run();
            return;
        }
        MyListItem item = (MyListItem)data.get("item");
        String type = item.valueFor("t");
        // Any other "t" value changes no option but still reaches the pending-URL step.
        if (type.equals("cf")) {
            options.setCardFront(GameUser.getItemFileName(item), replaceExisting);
        } else if (type.equals("cb")) {
            options.setCardBack(GameUser.getItemFileName(item), replaceExisting);
        } else if (type.equals("bg")) {
            options.saveBackground(GameUser.getItemFileName(item), item.valueFor("co"), -1, -1, replaceExisting);
        }

        // pendingParamsにURLが残っている場合はそのまま処理
        if (user.pendingParams.size() > 0) {
            // Removing the head first means the same URL is not handed over twice; pendingCallback
            // and pendingParams stay set on this path.
            String pendingUrl = user.pendingParams.remove(0);
            user.removeOnDownload = false;
            GalleryActivity.handleExchangeUrl(pendingUrl, false, false);
            return;
        }

        GameUser.pendingCallback = null;
        user.pendingParams = null;

        // 引数で指定されたonFinish実行
        MyHelpers.currentActivity.runOnUiThread(new HideLoadingThenRunRunnable(onFinish));
    }
}
