/*
 * Singleton raw Comparator for strings carrying a "no" parameter, read with
 * MyHelpers.getParamValue.
 */
package jp.co.ixvomex.solitaire.common;

import java.util.Comparator;

import jp.co.ixvomex.solitaire.util.MyHelpers;

// orders strings by their numeric "no" value; entries without one come first
public final class ItemNoComparator implements Comparator {

    public static final ItemNoComparator instance = new ItemNoComparator();
    private ItemNoComparator() {
    }
    @Override
    public final int compare(Object a, Object b) {
        String t1 = MyHelpers.getParamValue((String)a, "no");
        String t2 = MyHelpers.getParamValue((String)b, "no");
        if (t1 == null && t2 == null) return 0;
        if (t1 == null) return -1;
        if (t2 == null) return 1;

        // Compares as integers, so 3 sorts before 12 where text order would not; a non-numeric
        // value throws NumberFormatException.
        return Integer.valueOf(t1).compareTo(Integer.valueOf(t2));
    }
}
