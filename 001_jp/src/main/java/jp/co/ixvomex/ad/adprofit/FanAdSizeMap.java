/*
 * Maps two Facebook banner sizes to {width, height} pairs: the rectangle to 300 by 250 and the
 * banner to 320 by 50. Any other size looks up as null.
 */
package jp.co.ixvomex.ad.adprofit;

import com.facebook.ads.AdSize;

import java.util.HashMap;

class FanAdSizeMap extends HashMap<AdSize, Integer[]> {
    FanAdSizeMap() {
        put(AdSize.RECTANGLE_HEIGHT_250, new Integer[] {300, 250});
        put(AdSize.BANNER_HEIGHT_50, new Integer[] {320, 50});
    }
}
