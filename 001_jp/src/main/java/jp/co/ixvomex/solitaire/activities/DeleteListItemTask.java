package jp.co.ixvomex.solitaire.activities;

import android.widget.GridView;

import jp.co.ixvomex.solitaire.R;

import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.common.GameUser;
import jp.co.ixvomex.solitaire.util.MyListItem;

// アイテムを削除し、昼夜両モードの設定と一覧を更新する
public final class DeleteListItemTask implements Runnable {
    public final String key;
    public final MyListItem item;
    public final OptionsDesignActivity activity;
    public final int position;
    public final MyListItem pairedItem;

    public DeleteListItemTask(String key, MyListItem item, OptionsDesignActivity activity, int position, MyListItem pairedItem) {
        this.key = key;
        this.item = item;
        this.activity = activity;
        this.position = position;
        this.pairedItem = pairedItem;
    }

    @Override
    public final void run() {
        String key = this.key;
        MyListItem item = this.item;
        OptionsDesignActivity activity = this.activity;
        int position = this.position;
        MyListItem pairedItem = this.pairedItem;
        // Without an explicit key, the item's own k value is what gets marked as read.
        if (key == null) {
            key = item.valueFor("k");
        }

        GameUser.getInstance().markItemAsRead(key);
        activity.items.remove(position);
        // Keeps selectedIndex on the same item after removal. For example, selected 5 with removed
        // 2 gives 4. Removing the selected position itself leaves the index unchanged.
        if (activity.selectedIndex > position) {
            activity.selectedIndex = activity.selectedIndex - 1;
        }

        // Both items are applied for the inactive mode first and then the active one, so the
        // active mode's values are written last.
        GameOptions.getInstance().applyItem(item, !GameOptions.getInstance().darkModeActive);
        GameOptions.getInstance().applyItem(pairedItem, !GameOptions.getInstance().darkModeActive);
        GameOptions.getInstance().applyItem(item, GameOptions.getInstance().darkModeActive);
        GameOptions.getInstance().applyItem(pairedItem, GameOptions.getInstance().darkModeActive);

        activity.options.miscFlag = true;
        GridView gridView = (GridView) activity.findViewById(R.id.itemList);
        // The grid is prepared again before notifying, so it reflects the shortened items list.
        activity.prepareGrid(gridView);

        ((OptionsDesignActivity.MyListArrayAdapter) gridView.getAdapter()).notifyDataSetChanged();
        activity.refreshView();
    }
}
