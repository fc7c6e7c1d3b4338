package jp.co.ixvomex.solitaire.activities;

import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.common.GameUser;
import jp.co.ixvomex.solitaire.util.MyHelpers;
import jp.co.ixvomex.solitaire.util.MyListItem;

// 反対モードで使用中のアイテムなら確認してから削除する
public final class ConfirmDeleteTask implements Runnable {
    public final OptionsDesignActivity activity;
    public final MyListItem listItem;
    public final String key;
    public final int position;
    public final MyListItem pairedItem;

    public ConfirmDeleteTask(OptionsDesignActivity activity, MyListItem listItem, String key, int position, MyListItem pairedItem) {
        this.activity = activity;
        this.listItem = listItem;
        this.key = key;
        this.position = position;
        this.pairedItem = pairedItem;
    }

    @Override
    public final void run() {
        OptionsDesignActivity activity = this.activity;
        MyListItem listItem = this.listItem;
        String key = this.key;
        int position = this.position;
        MyListItem pairedItem = this.pairedItem;
        // typeIndex selects the option key for the current design type.
        String subName = OptionsDesignActivity.optionKeys[activity.typeIndex];
        GameOptions gameOptions = activity.options;
        // The setting is read for the opposite mode, not the active one.
        String optionName = gameOptions.getOptionValue(subName, !gameOptions.darkModeActive);
        String curName = GameUser.getItemFileName(listItem);
        DeleteListItemTask task = new DeleteListItemTask(key, listItem, activity, position, pairedItem);

        // Asks first when the item is the opposite mode's current file, or when either item is
        // applied there. Otherwise it deletes at once.
        if (curName.equals(optionName) || GameOptions.getInstance().isItemApplied(listItem, !GameOptions.getInstance().darkModeActive) || GameOptions.getInstance().isItemApplied(pairedItem, !GameOptions.getInstance().darkModeActive)) {
            Runnable runnable = task;
            // The message depends on which mode is active. The deletion runs from the dialog's
            // callback.
            MyHelpers.showConfirmDialog(activity.getString(2131886797), activity.getString(activity.options.darkModeActive ? 2131886800 : 2131886799), runnable::run);
        } else {
            task.run();
        }

    }
}
