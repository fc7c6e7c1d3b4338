/*
 * Receives the upgrade JSON request and reports to callback on the UI thread: an error as
 * onResult(false, null), a response as onResult(true, map) with the response under "json". On a
 * response it first clears the AWapiConfig credentials that fetchUpgradeData set.
 */
package jp.co.ixvomex.solitaire.common;

import java.util.HashMap;

import jp.co.ixvomex.awapi.AWapiConfig;
import jp.co.ixvomex.awapi.AWapiOnRequestResultListener;
import jp.co.ixvomex.solitaire.util.MyHelpers;

import org.json.JSONObject;

class GameUserUpgradeListener implements AWapiOnRequestResultListener<JSONObject> {
    final MyHelpers.RunnableArgs callback;
    GameUserUpgradeListener(GameUser user, MyHelpers.RunnableArgs callback){
        this.callback = callback;
    }

    @Override
    public void onError(int statusCode, int exceptionCode) {
        // Both results are posted through MyHelpers.currentActivity, so a current activity must
        // exist when the request ends.
        MyHelpers.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onResult(false, null);
            }
        });
    }

    @Override
    public void onResponse(int statusCode, JSONObject res) {
        res.toString();
        AWapiConfig.authUser=null;
        AWapiConfig.authPassword=null;
        final HashMap params=new HashMap();
        params.put("json",res);
        MyHelpers.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onResult(true, params);
            }
        });
    }
}
