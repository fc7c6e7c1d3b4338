/*
 * Orders list items by the natural order of the value each holds under game_name; the shared
 * INSTANCE is stateless, and an argument that is not a MyListItem fails the cast.
 */
package jp.co.ixvomex.solitaire.activities;

import java.util.Comparator;

import jp.co.ixvomex.solitaire.util.MyListItem;

// ゲーム名順に並べる
public final class GameNameComparator implements Comparator {
    public static final GameNameComparator INSTANCE = new GameNameComparator();

    private GameNameComparator() {
    }

    @Override
    public final int compare(Object first, Object second) {
        MyListItem itemFirst = (MyListItem) first;
        MyListItem itemSecond = (MyListItem) second;
        return itemFirst.valueFor("game_name").compareTo(itemSecond.valueFor("game_name"));
    }
}
