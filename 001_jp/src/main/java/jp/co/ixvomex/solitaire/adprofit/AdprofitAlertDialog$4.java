/*
 * Completion callback for the title image download. Errors and results are ignored because the
 * constructor only reads the cached file, so a new image appears in the next dialog built.
 */
package jp.co.ixvomex.solitaire.adprofit;

import jp.co.ixvomex.awapi.AWapiOnRequestResultListener;

class AdprofitAlertDialog$4 implements AWapiOnRequestResultListener {
	final AdprofitAlertDialog dialog;
	
	AdprofitAlertDialog$4(AdprofitAlertDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void onError(int requestId, int errorType) {
    }

    @Override
    public void onResponse(int requestId, Object response) {
        // The result is cast to String, so any other type throws ClassCastException.
        this.onResponse(requestId, ((String)response));
    }

    public void onResponse(int requestId, String filePath) {
    }
}
