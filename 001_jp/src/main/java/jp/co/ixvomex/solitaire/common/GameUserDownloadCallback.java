/*
 * Handles the upgrade JSON passed under "json": preset entries of the cf_items, cb_items and
 * bg_items sections and the numbered preset sets become exchange strings in user.pendingParams,
 * sorted by ItemNoComparator on their "no=" prefix. onRegisterGame goes to the restore callback as
 * the step after the downloads and onApplyItems as its cancel path. An empty queue skips
 * downloading and runs HideLoadingRestoreJsonRunnable on the UI thread.
 */
package jp.co.ixvomex.solitaire.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.ixvomex.solitaire.activities.GalleryActivity;
import jp.co.ixvomex.solitaire.util.MyHelpers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queues the preset items the user has not removed, downloads the first, and leaves the rest to
 * GalleryRestoreCallback.
 */
class GameUserDownloadCallback implements MyHelpers.RunnableArgs {
    /**
     * Receives the queue in pendingParams and the preset set items in items.
     */
    final GameUser user;
    final Runnable onRegisterGame,onApplyItems;
    GameUserDownloadCallback(GameUser user, Runnable onRegisterGame,Runnable onApplyItems) {
        this.user=user;
        this.onRegisterGame=onRegisterGame;
        this.onApplyItems=onApplyItems;
    }
    @Override
    public void onResult(boolean success, HashMap args){
        JSONObject json=(JSONObject)args.get("json");
        user.pendingParams = new ArrayList<String>();
        try {
            JSONObject cf = json.getJSONObject("cf_items");
            Iterator<String> iter = cf.keys();
            while(iter.hasNext()) {
                String key = iter.next();
                JSONObject v = cf.getJSONObject(key);
                // Only entries flagged preset are queued, and not those whose "k" parameter names
                // an item the player removed.
                if(v.has("preset") && v.getBoolean("preset")) {
                    String params=v.getString("params");
                    if(!user.isItemRemoved(MyHelpers.getParamValue(params,"k"))) {
                        int no = v.getInt("no");
                          // The number leads the string for sorting; no 3 with params "t=cf&k=x"
                          // gives "no=3&t=cf&k=x".
                          user.pendingParams.add("no=" +  no + "&" + params);
                    }
                } else {
                }
            }
            JSONObject cb = json.getJSONObject("cb_items");
            iter = cb.keys();
            while(iter.hasNext()) {
                String key = iter.next();
                JSONObject v = cb.getJSONObject(key);
                if(v.has("preset") && v.getBoolean("preset")) {
                    String params=v.getString("params");
                    if(!user.isItemRemoved(MyHelpers.getParamValue(params, "k"))) {
                        int no = v.getInt("no");
                        user.pendingParams.add("no=" + no + "&" + params);
                    }
                } else {
                }
            }
            JSONObject bg = json.getJSONObject("bg_items");
            iter = bg.keys();
            while(iter.hasNext()) {
                String key = iter.next();
                JSONObject v = bg.getJSONObject(key);
                if(v.has("preset") && v.getBoolean("preset")) {
                    String params=v.getString("params");
                    if(!user.isItemRemoved(MyHelpers.getParamValue(params,"k"))) {
                        int no = v.getInt("no");
                          user.pendingParams.add("no=" +  no + "&" + params);
                    }
                } else {
                }
            }
            // Sets are read from keys "1", "2" and on until one is missing; each is added to items
            // first, and its exchange gets the number "10" followed by n, so n = 3 gives no=103.
            if(json.has("preset_set_items")){
                JSONObject set = json.getJSONObject("preset_set_items");
                int n=1;
                while(set.has(""+n)){
                    JSONObject s=set.getJSONObject(""+n);
                    String params = GameUser.addSetItemFromJson(user, s);
                    if(params!=null)
                        user.pendingParams.add("no=10"+n+"&"+params);
                    n++;
                }
            }

            // Starts the first exchange; the restore callback receives each finished item.
            if(user.pendingParams.size()>0) {
                Collections.sort(user.pendingParams,ItemNoComparator.instance);
                for(String i:user.pendingParams){
                }
                final Runnable saveJson=onRegisterGame;
                final Runnable onCancel=onApplyItems;
                GameUser.pendingCallback =new GalleryRestoreCallback(this, saveJson,json,onCancel);
                String paramsMe = user.pendingParams.remove(0);
                GalleryActivity.handleExchangeUrl(paramsMe, false, false);
            } else {
                user.pendingParams=null;
                final Runnable onCancel=onApplyItems;
                MyHelpers.currentActivity.runOnUiThread(new HideLoadingRestoreJsonRunnable(this,json,onCancel));
            }
        } catch (JSONException e) {
        }
    }
}
