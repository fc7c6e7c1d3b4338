/*
 * Static helpers with no shared state: they build small HashMaps, join strings and StringBuilders,
 * read lists at positions counted from their size, and compute integer layout positions. The
 * layout helpers mostly take a standard card width or height plus a gap, multiply it by an index
 * and add a base. All integer math follows Java int rules, so division truncates toward zero and
 * overflow wraps silently.
 */
package app.util.misc;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.ixvomex.ad.util.MyListItem;
import jp.co.ixvomex.solitaire.gameparts.Score;
import jp.co.ixvomex.solitaire.gameparts.TCard;

public class MiscUtils {

    /**
     * The result is a mutable raw HashMap, so callers may add further entries to it.
     */
    public static HashMap singletonMap(String key, String value) {
        HashMap map = new HashMap();
        map.put(key, value);
        return map;
    }

    public static HashMap mapOfTwoPairs(String k1, String v1, String k2, String v2) {
        HashMap map = new HashMap();
        map.put(k1, v1);
        map.put(k2, v2);
        return map;
    }

    /**
     * String.format throws IllegalFormatException when args do not fit format; the returned
     * MyListItem is new and holds nothing from the log call.
     */
    public static MyListItem logFormatted(String format, Object[] args, String tag) {
        Log.i(tag, String.format(format, args));
        return new MyListItem();
    }

    /**
     * The key is the concatenation, e.g. "row" and 3 look up "row3"; a missing key yields null.
     */
    public static Object getByKeyIndex(String key, int index, HashMap map) {
        return map.get(key+index);
    }

    /**
     * Later puts overwrite earlier ones on equal keys, e.g. when i equals i2 the entry keeps s3.
     */
    public static void putFourIntKeys(int i, HashMap<Integer, String> map, String s1, int i1, String s2, int i2, String s3, int i3, String s4) {
        map.put(i, s1);
        map.put(i1, s2);
        map.put(i2, s3);
        map.put(i3, s4);
    }

    /**
     * offset must be negative: -1 gives the last element, while 0 or more throws
     * IndexOutOfBoundsException.
     */
    public static Object getAtSizeOffset(ArrayList list, int offset) {
        return list.get(list.size() + offset);
    }

    /**
     * With width 70, gap i=5, column i1=2 and base i2=10 the result is 75*2+10 = 160.
     */
    public static int computeCardOffset(int i, int i1, int i2) {
        return (TCard.getStandardWidth() + i) * i1 + i2;
    }

    /**
     * index 1 gives the last element; index 0 throws IndexOutOfBoundsException.
     */
    public static Object getReverseIndex(ArrayList list, int index) {
        return list.get(list.size() - index);
    }

    /**
     * Float division, so f1 of zero yields Infinity or NaN instead of throwing.
     */
    public static float computeNormalizedOffset(TCard card, float f, float f1) {
        return (f - card.getWidth()) / f1;
    }

    public static String concatInt(String s, int i) {
        return s + i;
    }

    public static int scaleSum(int i, int i1, int i2, int i3) {
        return (i + i1) * i2 + i3;
    }

    public static String concatStrings(String s1, String s2) {
        return s1 + s2;
    }

    public static String concatStringsInt(String s1, String s2, int i) {
        return s1 + s2 + i;
    }

    public static String concatThree(String s1, String s2, String s3) {
        return s1 + s2 + s3;
    }

    public static String concatFour(String s1, String s2, String s3, String s4) {
        return s1 + s2 + s3 + s4;
    }

    public static void setScorePosition(Score score, float f, float f1) {
        // Places the score so its right edge sits at x = f.
        score.setPosition(f - score.getWidth(), f1);
    }

    /**
     * Multiplying before dividing keeps precision: 7*3/2+1 = 11, while computeQuotient gives
     * 7/2*3+1 = 10.
     */
    public static int computeScaled(int i, int i1, int i2, int i3) {
        return i * i1 / i2 + i3;
    }

    /**
     * i1 of zero throws ArithmeticException.
     */
    public static int computeQuotient(int i, int i1, int i2, int i3) {
        return i / i1 * i2 + i3;
    }

    public static int subtractCardWidth(int i, int i1) {
        return i - TCard.getStandardWidth() - i1;
    }

    public static int computeQuotientMinus(int i, int i1, int i2, int i3) {
        return i / i1 * i2 - i3;
    }

    /**
     * With i=7 and i1=3 the remainder 1 selects the slot, giving i2+i3.
     */
    public static int computeModulo(int i, int i1, int i2, int i3) {
        return i % i1 * i2 + i3;
    }

    public static int computeRightOffset(int i, int i1, int i2, int i3) {
        // Mirrors computeCardOffset from the right edge i2, stepping leftward.
        return i2 - (TCard.getStandardWidth() + i) * i1 - i3;
    }

    /**
     * The stored pair and the returned string are independent of each other.
     */
    public static String setItemAndConcat(MyListItem item, String s1, String s2, String s3, int i) {
        item.put(s1, s2);
        return s3 + i;
    }

    /**
     * End index i1 is exclusive; non-digit text throws NumberFormatException.
     */
    public static int parseSubstring(String s, int i, int i1) {
        return Integer.valueOf(s.substring(i, i1));
    }

    public static StringBuilder newBuilder(String s) {
        return new StringBuilder().append(s);
    }

    /**
     * Appends a fresh empty list to list; the returned sum does not depend on it.
     */
    public static int addListAndSum(ArrayList list, int i, int i1) {
        list.add(new ArrayList());
        return i + i1;
    }

    public static int addEmptyList(ArrayList list, int i, int i1) {
        return addListAndSum(list, i, i1);
    }

    public static StringBuilder newBuilderTwo(String s1, String s2) {
        return new StringBuilder().append(s1).append(s2);
    }

    public static StringBuilder newBuilderThree(String s1, String s2, String s3) {
        return new StringBuilder().append(s1).append(s2).append(s3);
    }

    public static int computeCardHeightOffset(int i, int i1, int i2) {
        return (TCard.getStandardHeight() + i) * i1 + i2;
    }

    /**
     * With i=0x23 and mask 0xF the low bits give 3.
     */
    public static int maskedOffset(int i, int mask, int i2, int i3) {
        return (i & mask) * i2 + i3;
    }

    public static int shiftedOffset(int i, int shift, int i2, int i3) {
        // With i=0x23 and shift 4 the high bits give 2.
        return (i >> shift) * i2 + i3;
    }

    /**
     * Same step as computeCardOffset: one standard card width plus the gap i, i1 times, from i2.
     */
    public static int cardStepOffset(int i, int i1, int i2) {
        return computeCardOffset(i, i1, i2);
    }
}
