package jp.co.ixvomex.solitaire.activities;

import android.webkit.WebView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.ixvomex.solitaire.common.GameUser;
import jp.co.ixvomex.solitaire.util.MyListItem;

import org.json.JSONException;
import org.json.JSONObject;

// ダウンロード済みアイテムのキーをWebView側に渡す
public final class LoadDownloadedKeysTask implements Runnable {
    public final WebView webView;

    public LoadDownloadedKeysTask(WebView webView) {
        this.webView = webView;
    }

    @Override
    public final void run() {
        WebView webView = this.webView;
        GameUser user = GameUser.getInstance();
        HashMap downloadedItemMap = new HashMap();
        Iterator items = user.items.iterator();

        while (items.hasNext()) {
            MyListItem item = (MyListItem) items.next();
            // Items that have a ps value are left out of the map.
            if (item.valueFor("ps") == null) {
                String log = item.valueFor("r");
                // Only two states are sent. A missing r, or r equal to "a", becomes "a"; any other
                // r becomes "r". For example, r=null gives "a" and r="x" gives "r".
                log = log != null && !"a".equals(log) ? "r" : "a";
                // A later item with the same key overwrites the earlier entry.
                downloadedItemMap.put(item.valueFor("k"), log);
                // A set also registers its cfk, cbk and bgk parts under the same state. Every item
                // reaching here needs a non-null t value.
                if (item.valueFor("t").equals("set")) {
                    downloadedItemMap.put(item.valueFor("cfk"), log);
                    downloadedItemMap.put(item.valueFor("cbk"), log);
                    downloadedItemMap.put(item.valueFor("bgk"), log);
                }
            }
        }

        JSONObject downloadedItemMapJsonObject = new JSONObject();
        Iterator downloadedItemMapEntries = downloadedItemMap.entrySet().iterator();
        String downloadedKeysJson;

        do {
            if (!downloadedItemMapEntries.hasNext()) {
                try {
                    // Added after all item keys, so an item keyed MAX_DOWNLOAD_ITEM ends up as
                    // 1000.
                    downloadedItemMapJsonObject.put("MAX_DOWNLOAD_ITEM", 1000);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                downloadedKeysJson = downloadedItemMapJsonObject.toString();
                break;
            }

            Map.Entry downloadedItemMapEntry = (Map.Entry) downloadedItemMapEntries.next();

            try {
                downloadedItemMapJsonObject.put((String) downloadedItemMapEntry.getKey(), downloadedItemMapEntry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
                downloadedKeysJson = null;
                break;
            }
        } while (true);

        // Double quotes are escaped so the JSON fits inside the single-quoted script argument. For
        // example, {"a":"r"} becomes {\"a\":\"r\"}.
        webView.loadUrl("javascript:setDownloadedKeys('" + downloadedKeysJson.replaceAll("\"", "\\\\\"") + "')");
    }
}
