package app.util.misc;

import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.media2.session.IMediaController;

import com.applovin.impl.sdk.u;
import com.badlogic.gdx.graphics.g3d.particles.values.ScaledNumericValue;
import com.bytedance.sdk.component.adexpress.dynamic.b.h_2;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.ads.zzcat;
import com.google.android.gms.internal.ads.zzer;
import com.google.android.gms.internal.measurement.zzbl;
import com.google.android.gms.internal.measurement.zzh;
import com.google.android.gms.measurement.internal.zzgi;
import com.ironsource.mediationsdk.logger.IronLog;
import com.ironsource.sdk.utils.Logger;
import com.mbridge.msdk.c.e;
import com.mbridge.msdk.c.f_2;
import com.mbridge.msdk.foundation.controller.b;
import com.mbridge.msdk.foundation.same.report.s;
import com.mbridge.msdk.foundation.tools.aa;
import com.mbridge.msdk.foundation.tools.af;

import g.d.a.b.l2;

import io.flutter.embedding.android.q$a;
import io.flutter.embedding.android.q$b;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jp.co.ixvomex.ad.adprofit.Adprofit$1;
import jp.co.ixvomex.ad.util.MyListItem;
import jp.co.ixvomex.solitaire.gameparts.Score;
import jp.co.ixvomex.solitaire.gameparts.TCard;
import jp.co.ixvomex.solitaire.games.Games$2;

import org.json.JSONException;

public class MiscUtils {

    public static e resolveAdConfig(f_2 source) {
        return source.b(b.d().h());
    }

    /**
     * The filled builder is copied into the buffer, and a fresh builder seeded with the third
     * string is returned. The passed builder keeps its contents, so callers must switch to the
     * returned one.
     */
    public static StringBuilder appendTwoAndBuffer(StringBuilder builder, String first, String second, StringBuffer buffer, String third) {
        builder.append(first);
        builder.append(second);
        buffer.append(builder.toString());
        return new StringBuilder().append(third);
    }

    public static s createReport(String name) {
        return new s.a(name).a();
    }

    /**
     * Same hand-off as above: the target receives the builder's text, and a new builder starting
     * with the second string is returned.
     */
    public static StringBuilder appendAndForward(StringBuilder builder, String first, StringBuilder target, String second) {
        builder.append(first);
        target.append(builder.toString());
        return new StringBuilder().append(second);
    }

    public static Long putLongEntry(long value, q$a map, Long key, long result) {
        map.put(key, value);
        return result;
    }

    public static HashMap singletonMap(String key, String value) {
        HashMap map = new HashMap();
        map.put(key, value);
        return map;
    }

    public static Long putLongEntryOther(long value, q$b map, Long key, long result) {
        map.put(key, value);
        return result;
    }

    public static HashMap mapOfTwoPairs(String k1, String v1, String k2, String v2) {
        HashMap map = new HashMap();
        map.put(k1, v1);
        map.put(k2, v2);
        return map;
    }

    public static float scaleValue(ScaledNumericValue value, float f, float f1, float f2) {
        return value.getScale(f) * f1 + f2;
    }

    /**
     * Formatting uses the default locale. A format that does not match the arguments throws
     * IllegalFormatException.
     */
    public static MyListItem logFormatted(String format, Object[] args, String tag) {
        Log.i(tag, String.format(format, args));
        return new MyListItem();
    }

    public static Object getListItem(zzbl type, int i, List list, int index) {
        zzh.zzh(type.name(), i, list);
        return list.get(index);
    }

    /**
     * Each value comes before its key in the argument list. A repeated key keeps the later value.
     */
    public static void putFourInts(int i, HashMap map, String s1, int i1, String s2, int i2, String s3, int i3, String s4) {
        map.put(s1, i);
        map.put(s2, i1);
        map.put(s3, i2);
        map.put(s4, i3);
    }

    /**
     * The index is appended as decimal text: key "row" with index 3 looks up "row3".
     */
    public static Object getByKeyIndex(String key, int index, HashMap map) {
        return map.get(key+index);
    }

    public static void putFourIntKeys(int i, Games$2 map, String s1, int i1, String s2, int i2, String s3, int i3, String s4) {
        map.put(i, s1);
        map.put(i1, s2);
        map.put(i2, s3);
        map.put(i3, s4);
    }

    /**
     * The offset is meant to be negative: -1 gives the last element and -2 the one before it. Zero
     * or a positive offset, or an empty list, throws IndexOutOfBoundsException.
     */
    public static Object getAtSizeOffset(ArrayList list, int offset) {
        return list.get(list.size() + offset);
    }

    /**
     * Each step advances by one standard card width plus the gap i. With width 80, i = 10, i1 = 3
     * and i2 = 5 the result is 275.
     */
    public static int computeCardOffset(int i, int i1, int i2) {
        return (TCard.getStandardWidth() + i) * i1 + i2;
    }

    /**
     * Counts from the end starting at 1: index 1 gives the last element and index size() gives the
     * first. Index 0 throws IndexOutOfBoundsException.
     */
    public static Object getReverseIndex(ArrayList list, int index) {
        return list.get(list.size() - index);
    }

    /**
     * singletonList() returns an immutable list, so callers cannot add to these entries.
     */
    public static void putSingletonLists(SparseArray array, int i, List list, String s1, int i1, String s2, int i2) {
        array.put(i, list);
        array.put(i1, Collections.singletonList(s1));
        array.put(i2, Collections.singletonList(s2));
    }

    /**
     * The capacity is only an initial size hint; the builder grows as needed.
     */
    public static String buildIndexedKey(int capacity, String s1, int i1) {
        return new StringBuilder(capacity).append(s1).append(i1).toString();
    }

    public static void logDebug(zzgi logger, String message) {
        logger.zzaz().zzd().zza(message);
    }

    /**
     * toLowerCase() uses the device's default locale, so results can differ by locale.
     */
    public static String putAndLower(int value, Adprofit$1 map, String key, String text) {
        map.put(key, value);
        return text.toLowerCase();
    }

    public static void logInfo(zzgi logger, String message) {
        logger.zzaz().zzj().zza(message);
    }

    public static String appendAbsolutePath(File file, StringBuilder builder) {
        builder.append(file.getAbsolutePath());
        return builder.toString();
    }

    public static void logWarning(zzgi logger, String message) {
        logger.zzaz().zzk().zza(message);
    }

    public static String appendClassName(Class c, StringBuilder builder) {
        builder.append(c.getName());
        return builder.toString();
    }

    /**
     * RelativeLayout resolves the anchor by view id, so the rule only takes effect if a sibling's
     * id equals this hash. An offset past the string's length throws
     * StringIndexOutOfBoundsException.
     */
    public static void addRuleHash(String s, int offset, RelativeLayout.LayoutParams params, int verb) {
        params.addRule(verb, s.substring(offset).hashCode());
    }

    public static String appendMessage(Exception e, StringBuilder builder) {
        builder.append(e.getMessage());
        return builder.toString();
    }

    public static void logTagged(String s1, int i, String s2) {
        g.d.a.b.t3.s.f(s2, s1+i);
    }

    public static String concatChar(String s, char c) {
        return s + c;
    }

    public static void reportTagged(String s1, int i, String s2) {
        zzer.zzf(s2, s1+i);
    }

    /**
     * Float math, so f1 = 0 gives Infinity or NaN instead of an exception.
     */
    public static float computeNormalizedOffset(TCard card, float f, float f1) {
        return (f - card.getWidth()) / f1;
    }

    public static void logAdTagged(String s1, int i, String s2) {
        aa.a(s2, s1+i);
    }

    public static String concatInt(String s, int i) {
        return s + i;
    }

    public static void putSingletonStrings(String s1, SparseArray array, int i, String s2, int i1, String s3, int i2, String s4, int i3) {
        array.put(i, Collections.singletonList(s1));
        array.put(i1, Collections.singletonList(s2));
        array.put(i2, Collections.singletonList(s3));
        array.put(i3, Collections.singletonList(s4));
    }

    public static String concatIntBetween(String s1, int i, String s2) {
        return s1 + i + s2;
    }

    public static void putAdValue(String s1, String s2, u map, String key) {
        map.b(key, s1+s2);
    }

    public static String concatTwoInts(String s1, int i, String s2, int i1) {
        return s1 + i + s2 + i1;
    }

    public static int scaleSum(int i, int i1, int i2, int i3) {
        return (i + i1) * i2 + i3;
    }

    public static String concatMixed(String s1, int i, String s2, int i1, String s3) {
        return s1 + i + s2 + i1 + s3;
    }

    public static void logFormattedTagged(String s1, String s2, String s3) {
        g.d.a.b.t3.s.f(s3, s1+s2);
    }

    public static String concatLong(String s, long l) {
        return s + l;
    }

    public static void logAdMessage(String s1, String s2, String s3) {
        aa.a(s3, s1+s2);
    }

    public static String concatLongBetween(String s1, long l, String s2) {
        return s1 + l + s2;
    }

    public static void logSdkMessage(String s1, String s2, String s3, String s4) {
        Logger.i(s4, new StringBuilder(s1).append(s2).append(s3).toString());
    }

    public static String concatFragment(String s1, Fragment fragment, String s2) {
        return s1 + fragment + s2;
    }

    public static void logAdError(String s1, Throwable e, String s2) {
        aa.d(s2, s1+e);
    }

    /**
     * A null object is appended as "null".
     */
    public static String concatObject(String s, Object o) {
        return (s + o).toString();
    }

    /**
     * getBytes() encodes with the platform default charset, which is UTF-8 on Android. Passing the
     * same class twice keeps only the second value.
     */
    public static void putBytesByClass(String s1, HashMap map, Class c, String s2, Class c1) {
        map.put(c, s1.getBytes());
        map.put(c1, s2.getBytes());
    }

    public static String concatBuilder(String s1, String s2) {
        return new StringBuilder(s1).append(s2).toString();
    }

    /**
     * The stack trace also goes to standard error, in addition to the log line.
     */
    public static void logJsonError(String s1, JSONException e, String s2) {
        Log.i(s2, s1+e);
        e.printStackTrace();
    }

    public static String concatStrings(String s1, String s2) {
        return s1 + s2;
    }

    public static void appendMixed(StringBuilder builder, int i, String s1, int i1, String s2) {
        builder.append(i);
        builder.append(s1);
        builder.append(i1);
        builder.append(s2);
    }

    public static float mapRange(float f, float f1, float f2, float f3) {
        return (f - f1) * f2 + f3;
    }

    public static int dpToPixels(float f) {
        return af.b(b.d().g(), f);
    }

    public static void appendCharBetween(StringBuilder builder, String s1, char c, String s2) {
        builder.append(s1);
        builder.append(c);
        builder.append(s2);
    }

    /**
     * Undoes mapRange when the two offsets swap places: mapRange(5, 1, 2, 3) = 11, and
     * inverseMapRange(11, 3, 2, 1) = 5. Float division by zero yields Infinity or NaN rather than
     * throwing.
     */
    public static float inverseMapRange(float f, float f1, float f2, float f3) {
        return (f - f1) / f2 + f3;
    }

    public static String concatStringsInt(String s1, String s2, int i) {
        return s1 + s2 + i;
    }

    public static void logVerboseBuilder(StringBuilder builder, String s1, IronLog log) {
        builder.append(s1);
        log.verbose(builder.toString());
    }

    public static int computeRemainder(int i, int i1, int i2, int i3) {
        return i3 - (i + i1) * i2;
    }

    public static String concatThree(String s1, String s2, String s3) {
        return s1 + s2 + s3;
    }

    public static void logInfoBuilder(StringBuilder builder, String s1, String s2) {
        builder.append(s1);
        Log.i(s2, builder.toString());
    }

    public static void logDebugBuilder(StringBuilder builder, String s1, String s2) {
        builder.append(s1);
        g.d.a.b.t3.s.f(s2, builder.toString());
    }

    public static String concatFour(String s1, String s2, String s3, String s4) {
        return s1 + s2 + s3 + s4;
    }

    public static void logVerboseTwo(StringBuilder builder, String s1, String s2, IronLog log) {
        builder.append(s1);
        builder.append(s2);
        log.verbose(builder.toString());
    }

    public static String concatFive(String s1, String s2, String s3, String s4, String s5) {
        return s1 + s2 + s3 + s4 + s5;
    }

    public static void appendThree(StringBuilder builder, String s1, String s2, String s3) {
        builder.append(s1);
        builder.append(s2);
        builder.append(s3);
    }

    public static String appendIntChar(StringBuilder builder, int i, char c) {
        builder.append(i);
        builder.append(c);
        return builder.toString();
    }

    public static void appendFour(StringBuilder builder, String s1, String s2, String s3, String s4) {
        builder.append(s1);
        builder.append(s2);
        builder.append(s3);
        builder.append(s4);
    }

    public static String appendIntString(StringBuilder builder, int i, String s1) {
        builder.append(i);
        builder.append(s1);
        return builder.toString();
    }

    public static void logErrorMessage(Throwable e, StringBuilder builder, String s1) {
        builder.append(e.getMessage());
        aa.a(s1, builder.toString());
    }

    public static String appendLongString(StringBuilder builder, long l, String s1) {
        builder.append(l);
        builder.append(s1);
        return builder.toString();
    }

    /**
     * f is where the score's right edge ends up, since its own width is subtracted.
     */
    public static void setScorePosition(Score score, float f, float f1) {
        score.setPosition(f - score.getWidth(), f1);
    }

    public static String appendStringChar(StringBuilder builder, String s1, char c) {
        builder.append(s1);
        builder.append(c);
        return builder.toString();
    }

    /**
     * TextUtils.equals() treats two nulls as equal.
     */
    public static boolean isNameEqual(h_2 node, String name) {
        return TextUtils.equals(node.j().b(), name);
    }

    public static String appendTwoStrings(StringBuilder builder, String s1, String s2) {
        builder.append(s1);
        builder.append(s2);
        return builder.toString();
    }

    /**
     * Multiplying before dividing keeps precision: 5 * 3 / 2 + 1 = 8, while dividing first would
     * give 7. The int product can wrap for large inputs, and i2 = 0 throws ArithmeticException.
     */
    public static int computeScaled(int i, int i1, int i2, int i3) {
        return i * i1 / i2 + i3;
    }

    public static String appendStringsInt(StringBuilder builder, String s1, String s2, int i) {
        builder.append(s1);
        builder.append(s2);
        builder.append(i);
        return builder.toString();
    }

    /**
     * Divides first, truncating toward zero: 7 / 2 * 3 + 1 = 10. An i1 of zero throws
     * ArithmeticException.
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

    public static String appendThreeStrings(StringBuilder builder, String s1, String s2, String s3) {
        builder.append(s1);
        builder.append(s2);
        builder.append(s3);
        return builder.toString();
    }

    /**
     * The remainder takes the sign of i, so -7 % 3 = -1. An i1 of zero throws ArithmeticException.
     */
    public static int computeModulo(int i, int i1, int i2, int i3) {
        return i % i1 * i2 + i3;
    }

    public static String appendFourStrings(StringBuilder builder, String s1, String s2, String s3, String s4) {
        builder.append(s1);
        builder.append(s2);
        builder.append(s3);
        builder.append(s4);
        return builder.toString();
    }

    /**
     * Measured leftward from i2. With width 80, i = 10, i1 = 2, i2 = 500 and i3 = 5 the result is
     * 315.
     */
    public static int computeRightOffset(int i, int i1, int i2, int i3) {
        return i2 - (TCard.getStandardWidth() + i) * i1 - i3;
    }

    public static String appendBoolChar(StringBuilder builder, boolean z, char c) {
        builder.append(z);
        builder.append(c);
        return builder.toString();
    }

    /**
     * The hash may be negative, and the int arithmetic wraps on overflow.
     */
    public static int hashTimes(String s, int i, int i1) {
        return (s.hashCode() + i) * i1;
    }

    public static String setItemAndConcat(MyListItem item, String s1, String s2, String s3, int i) {
        item.i(s1, s2);
        return s3 + i;
    }

    /**
     * The end index is exclusive: "ab123" with 2 and 5 gives 123. Non-digit text throws
     * NumberFormatException.
     */
    public static int parseSubstring(String s, int i, int i1) {
        return Integer.valueOf(s.substring(i, i1));
    }

    public static StringBuilder newBuilder(String s) {
        return new StringBuilder().append(s);
    }

    public static int addListAndSum(ArrayList list, int i, int i1) {
        list.add(new ArrayList());
        return i + i1;
    }

    public static StringBuilder newBuilderWith(String s1, int i, String s2) {
        return new StringBuilder().append(s1).append(i).append(s2);
    }

    /**
     * A null or non-numeric value throws NumberFormatException.
     */
    public static int parseItemInt(MyListItem item, String s1) {
        return Integer.valueOf(item.e(s1));
    }

    public static StringBuilder newBuilderMixed(String s1, int i, String s2, int i1, String s3) {
        return new StringBuilder().append(s1).append(i).append(s2).append(i1).append(s3);
    }

    public static float multiplyAdd(float f, float f1, float f2, float f3) {
        return f * f1 + f2 + f3;
    }

    public static StringBuilder newBuilderLong(String s1, long l, String s2) {
        return new StringBuilder().append(s1).append(l).append(s2);
    }

    /**
     * Milliseconds since the epoch, the same value as System.currentTimeMillis().
     */
    public static long currentTime() {
        return new Date().getTime();
    }

    public static StringBuilder newBuilderTwo(String s1, String s2) {
        return new StringBuilder().append(s1).append(s2);
    }

    /**
     * The exception is only returned, not thrown; the caller must throw it. It carries no message.
     */
    public static RemoteException createRemoteException(String s, Throwable e) {
        zzcat.zzh(s, e);
        return new RemoteException();
    }

    public static StringBuilder newBuilderThree(String s1, String s2, String s3) {
        return new StringBuilder().append(s1).append(s2).append(s3);
    }

    /**
     * enforceInterface() throws SecurityException when the interface token does not match the
     * descriptor. It also moves the read position past the token, so it must come before
     * readStrongBinder().
     */
    public static IMediaController asMediaController(Parcel parcel, String descriptor) {
        parcel.enforceInterface(descriptor);
        return IMediaController.Stub.asInterface(parcel.readStrongBinder());
    }

    /**
     * Vertical counterpart of computeCardOffset, stepping by the standard card height plus i.
     */
    public static int computeCardHeightOffset(int i, int i1, int i2) {
        return (TCard.getStandardHeight() + i) * i1 + i2;
    }

    public static com.badlogic.gdx.utils.StringBuilder newGdxBuilder(int capacity, char c) {
        com.badlogic.gdx.utils.StringBuilder builder = new com.badlogic.gdx.utils.StringBuilder(capacity);
        builder.append(c);
        return builder;
    }

    public static StringBuilder newBuilderFiveStrings(String s1, String s2, String s3, String s4, String s5) {
        return new StringBuilder().append(s1).append(s2).append(s3).append(s4).append(s5);
    }

    public static l2 wrapError(String s, int i, Throwable e) {
        return l2.a(s+i, e);
    }

    /**
     * For example, i = 3 and s1 = "x" append "3x" to the buffer. The returned builder is new and
     * starts with s2.
     */
    public static StringBuilder appendIntToBuffer(StringBuilder builder, int i, String s1, StringBuffer buffer, String s2) {
        builder.append(i);
        builder.append(s1);
        buffer.append(builder.toString());
        return new StringBuilder().append(s2);
    }

    /**
     * The binder must be read before recycle(), which hands the parcel back to the pool. The
     * caller must not touch the parcel after this returns.
     */
    public static IObjectWrapper asObjectWrapper(Parcel parcel) {
        IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
        parcel.recycle();
        return wrapper;
    }

    public static StringBuilder appendToBuilder(StringBuilder builder, int i, StringBuilder target, String s) {
        builder.append(i);
        target.append(builder.toString());
        return new StringBuilder().append(s);
    }
}
