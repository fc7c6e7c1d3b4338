/*
 * Shows a campaign web page and, when the page asks for a "campaign_download" URL, installs the
 * offered card fronts, card back and backgrounds into the app's files directory under slot 99. The
 * web client turns the URL's parameters into a queue in pendingDownloads, and startNextDownload
 * fetches the head item. Its listener stores that item, removes it from the queue, then starts the
 * next one, so items are handled strictly one at a time and in order. Any failure clears the queue
 * and shows the failure message. Only a run that completes every item shows the success message.
 */
package jp.co.ixvomex.solitaire.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.ixvomex.awapi.AWapiOnRequestResultListener;
import jp.co.ixvomex.awapi.AWapiRequestDownloader;
import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.gameparts.TCard;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.util.MyHelpers;

public class CampaignActivity extends WebActivity {
    /**
     * Queue of HashMaps with String values under "type", "url", "name" and, for landscape
     * backgrounds, "landscape". The head item is the one being downloaded. While the queue is
     * non-empty, new download links are ignored.
     */
    ArrayList pendingDownloads;
    /**
     * Crop position passed to MyHelpers.loadTrimmedBitmap for backgrounds. Each parse resets it to
     * BOTTOM_LEFT.
     */
    MyHelpers.ImageTrimPosition trimPosition;
    /**
     * Filled from the campaign_key parameter and used only for the analytics label. Parsing does
     * not reset it, so a value from an earlier link stays unless the new link overwrites it.
     */
    String campaignKey = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        //  キャンペーン画面のURLを端末の言語に合わせて設定する。
        if(Locale.JAPAN.toString().equals(Locale.getDefault().toString())) this.url = "http://content.example/common_contents/campaign/princess/html_ja/index_v2_android.html";
        else this.url = "http://content.example/common_contents/campaign/princess/html_en/index_v2_android.html";
        // Appending the current milliseconds gives every load a distinct URL, so the page is
        // fetched fresh rather than reused from a cache.
        this.url += String.format("?dummy=%s", System.currentTimeMillis()+"");
        String msg = "campaign url="+this.url;
        //  レイアウトIDを設定する。
        layoutId = R.layout.campaign;
        CampaignWebViewClient webViewClient = new CampaignWebViewClient();
        // The client keeps only a weak reference, so it does not hold a destroyed activity alive.
        // shouldOverrideUrlLoading returns false once the activity is gone.
        webViewClient.activityRef = new WeakReference<WebActivity>(this);
        this.webClient = webViewClient;
        super.onCreate(savedInstanceState);
        //  タイトルとボタンの表示を設定する。
        TextView titleTextView = (TextView)findViewById(R.id.titleTextView);
        titleTextView.setText("Campaign");
        ImageButton button = (ImageButton) findViewById(R.id.titleRightButton);
        button.setVisibility(View.GONE);
        findViewById(R.id.bottom_bar).setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_footer));

        //  向きに従い表示を整える。
        applyOrientationSetting(this.getResources().getConfiguration().orientation);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyHelpers.logEvent("V2_Campaign");
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * Builds the queue in the order the keys appear. For example,
     * "cardfront=a.zip&trim=center&backgroud=bg.jpg" sets trim to CENTER and queues card99.zip
     * (type 1), then pre_bg_99.jpg (type 3), then pre_bg_99_l.jpg (type 3, landscape). Pairs
     * without a value, such as "key=", split to one element and are skipped, and unknown keys are
     * ignored.
     */
    void parseCampaignParams(String params) {
        this.pendingDownloads = new ArrayList();
        this.trimPosition = MyHelpers.ImageTrimPosition.BOTTOM_LEFT;
        String[] kv1 = params.split("&");
        for(int idx1 = 0; idx1 < kv1.length; idx1++) {
            String[] kv2 = kv1[idx1].split("=");
            if(kv2.length <= 1) continue;
            HashMap entry = new HashMap();
            String key = kv2[0];
            String value = kv2[1];
            if(key.equals("campaign_key")) {
                this.campaignKey = value;
                continue;
            }
            if(key.equals("trim")) {
                if(value.equals("bottom_left")) {
                    this.trimPosition = MyHelpers.ImageTrimPosition.BOTTOM_LEFT;
                }
                if(value.equals("center")) {
                    this.trimPosition = MyHelpers.ImageTrimPosition.CENTER;
                }
                continue;
            }
            String type;
            String url;
            String name;
            if(key.equals("cardfront")) {
                type = String.valueOf(1);
                url = "http://content.example:8084/campaign/princess/cardfront/"+value;
                name = String.format("card%d.zip", 99);
            }
            else if(key.equals("cardback")) {
                type = String.valueOf(2);
                url = "http://content.example:8084/campaign/princess/cardback/"+value;
                name = String.format("card_back_%d.png", 99);
            }
            else if(key.equals("backgroud")) {
                type = String.valueOf(3);
                url = "http://content.example:8084/campaign/princess/background/"+value;
                name = String.format("pre_bg_%d.jpg", 99);
            }
            else continue;
            entry.put("type", type);
            entry.put("url", url);
            entry.put("name", name);
            this.pendingDownloads.add(entry);
            if(key.equals("backgroud")) {
                //  横向き用の背景画像も取得する。
                HashMap entryL = new HashMap();
                // The value needs an extension. For "bg.jpg" the landscape URL ends in "bg_l.jpg",
                // and only the text before the first dot and the part after it are used.
                String[] vv = value.split("\\.");
                String urlL = "http://content.example:8084/campaign/princess/background/"+vv[0]+"_l."+vv[1];
                String nameL = String.format("pre_bg_%d_l.jpg", 99);
                entryL.put("type", type);
                entryL.put("url", urlL);
                entryL.put("name", nameL);
                boolean landscape = true;
                entryL.put("landscape", String.valueOf(landscape));
                this.pendingDownloads.add(entryL);
            }
        }
    }
    /**
     * Posting to the UI thread lets the download listener call this whatever thread it runs on.
     */
    private void showProgress(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressBar progress = (ProgressBar) findViewById(R.id.progress_bar);
                if(progress != null) progress.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }
    /**
     * Clearing the queue ends the run, which lets a later campaign_download link be accepted
     * again.
     */
    void showResult(boolean isSuccess) {
        if(this.pendingDownloads != null) this.pendingDownloads.clear();
        int messageId = isSuccess ? R.string.pt_campaign_ok : R.string.pt_campaign_fail;
        MyHelpers.showMessage(messageId);
        this.showProgress(false);
    }
    /**
     * The head is read but not removed, so the queue stays non-empty for the whole download. The
     * item is removed only after it has been stored successfully.
     */
    void startNextDownload() {
        if(this.pendingDownloads.size() <= 0) return;
        final HashMap item = (HashMap)this.pendingDownloads.get(0);
        final int type = Integer.valueOf((String)item.get("type"));
        final String url = (String)item.get("url");
        final String name = (String)item.get("name");
        final String localPath = getFilesDir().getAbsolutePath()+"/"+name;
        // Every item downloads to this single temporary file, which is why downloads must never
        // overlap. Any leftover file is deleted first.
        final String saveFile = MyHelpers.getContext().getFilesDir().getAbsolutePath()+"/download_file";

        File sfile = new File(saveFile);
        if(sfile.exists()) sfile.delete();
        AWapiRequestDownloader apiDownloader = new AWapiRequestDownloader();
        apiDownloader.appKey = "YOUR_API_KEY";
        apiDownloader.appSecret = "YOUR_API_SECRET";
        apiDownloader.download(url, new HashMap<String, String>(), saveFile, new AWapiOnRequestResultListener<String>(){
            @Override
            public void onResponse(int statusCode, String saveFile) {
                String msg = String.format("download finish statusCode=%d,saveFile=%s", statusCode, saveFile);
                boolean isSuccess = true;
                // A card front arrives as a zip and is extracted into a folder named after
                // localPath without its extension, for example files/card99.
                if(type == 1) {
                    isSuccess = unzip(saveFile, localPath);
                    if(! isSuccess) {
                        showResult(false);
                        System.gc();
                        return;
                    }
                    GameOptions.getInstance().setCardType(99);
                    System.gc();
                }
                else if(type == 2) {
                    // The card back is moved into place by renaming. The bitmap cache is then
                    // cleared so cards are redrawn with the new back.
                    File sfile = new File(saveFile);
                    File dfile = new File(localPath);
                    if(!sfile.renameTo(dfile)) {
                        showResult(false);
                        return;
                    }
                    GameOptions.getInstance().setCardBack(99);
                    TCard.clearBitmapCache();
                }
                else if(type == 3) {
                    boolean landscape = false;
                    // The flag is stored as the string "true". If it is absent, the item is the
                    // portrait background.
                    if(item.get("landscape") != null) landscape = Boolean.valueOf((String)item.get("landscape"));
                    Bitmap sourceBitmap = MyHelpers.loadTrimmedBitmap(saveFile, landscape, trimPosition);
                    if(sourceBitmap == null) {
                        showResult(false);
                        return;
                    }
                    // saveBitmap receives only the file name, for example pre_bg_99.jpg, not the
                    // full path.
                    boolean isSaved = MyHelpers.saveBitmap(sourceBitmap, new File(localPath).getName());
                    if(! isSaved) {
                        sourceBitmap.recycle();
                        showResult(false);
                        return;
                    }
                    sourceBitmap.recycle();
                    File sfile = new File(saveFile);
                    sfile.delete();
                    if(landscape) GameOptions.getInstance().enableLandscapeBackground();
                    else GameOptions.getInstance().setBackgroundIndex(99);
                }
                // Each success removes its own item and then chains to the next download from
                // inside this callback. Only the last item reaches showResult(true).
                if(pendingDownloads.size() > 0) pendingDownloads.remove(0);
                if(pendingDownloads.size() > 0) startNextDownload();
                else showResult(true);
            }
            @Override
            public void onError(int errorCode, int statusCode) {
                String msg = String.format("download error code=%d,statusCode=%d", errorCode, statusCode);
                showResult(false);
            }
        });
        showProgress(true);
    }
    /**
     * Returns false if the zip is missing or any entry fails, and true otherwise. The zip is
     * opened with openFileInput and just its file name, so fromFile must lie directly in the app's
     * private files directory.
     */
    static boolean unzip(String fromFile, String toFile) {
        File zipfile = new File(fromFile);
        if(! zipfile.exists()) return false;
        if(zipfile.getParent() == null) return false;

        // The output folder is toFile with its last extension cut off: "…/card99.zip" becomes
        // "…/card99".
        int dot = toFile.lastIndexOf(".");
        File oftile;
        if(dot == -1) oftile = new File(toFile);
        else oftile = new File(toFile.substring(0, dot));

        if(!oftile.exists()) oftile.mkdir();
        String msg = "unzip fromFile="+fromFile+" toFile="+oftile.getAbsolutePath();

        ZipInputStream zinput = null;
        FileInputStream binput = null;
        BufferedOutputStream boutput = null;
        try {
            binput = MyHelpers.getContext().openFileInput(zipfile.getName());
            zinput = new ZipInputStream(new BufferedInputStream(binput));
            while(true) {
                ZipEntry entry = zinput.getNextEntry();
                if(entry == null) break;
                msg = "unzip entry.getName="+entry.getName();
                if(entry.isDirectory()) continue;

                //  サブディレクトリ内のエントリは展開しない。
                String[] names = entry.getName().split("/");
                // Only top-level entries are written. "1.png" is extracted, while "cards/1.png" is
                // skipped.
                if(names.length > 1) continue;

                // Each entry gets a new output stream, which is closed after the entry so only the
                // latest one is left for the finally block.
                boutput = new BufferedOutputStream(new FileOutputStream(oftile.getAbsolutePath()+"/"+entry.getName()));
                while(true) {
                    // Copies one byte per call, with the buffered streams on both sides keeping
                    // the underlying file access batched.
                    int byte_ = zinput.read();
                    if(byte_ == -1) break;
                    boutput.write(byte_);
                }
                zinput.closeEntry();
                boutput.close();
            }
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if(binput != null) binput.close();
                if(zinput != null) zinput.close();
                if(boutput != null) boutput.close();
            } catch(IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * The campaign page's web client: it makes the page background transparent and handles
     * campaign links.
     */
    public static class CampaignWebViewClient extends WebActivity.DefaultWebViewClient {
        @Override
        public void onPageStarted(WebView wv, String url, Bitmap icon) {
            wv.setBackgroundColor(Color.TRANSPARENT);
            // setLayerType exists only from API 11, hence the version check before switching to
            // software rendering.
            if(Build.VERSION.SDK_INT > 10) wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String inUrl) {
            CampaignActivity act = (CampaignActivity)this.activityRef.get();
            if(act == null) return false;
            int index = inUrl.indexOf("campaign_download");
            boolean result;
            if(index != -1) {
                // Returning true while a run is active stops the WebView from navigating and drops
                // the repeated tap.
                if(act.pendingDownloads != null && act.pendingDownloads.size() > 0) return true;
                //  "campaign_download" と区切り文字の後ろがパラメータ。
                String params = inUrl.substring(index+"campaign_download".length()+1);
                act.parseCampaignParams(params);
                act.startNextDownload();
                MyHelpers.showMessage(R.string.pt_campaign_downloading);
                String label = act.campaignKey != null ? String.format("V2_CampKey_%s", act.campaignKey) : null;
                MyHelpers.logEventWithParam("V2_Campaign", "V2_CampDL", label);
                result = true;
            }
            else if(inUrl.startsWith("http://content.example/common_contents/campaign/princess")) {
                // Campaign pages stay inside this WebView and get a fresh timestamp parameter, as
                // in onCreate.
                inUrl += String.format("?dummy=%s", System.currentTimeMillis()+"");
                String msg = "campaign url="+inUrl;
                view.loadUrl(inUrl);
                result = true;
            }
            else {
                // Any other link is logged with its URL, and the base client decides how to open
                // it.
                MyHelpers.logEventWithParam("V2_Campaign", "V2_OpenURL", inUrl);
                result = super.shouldOverrideUrlLoading(view, inUrl);
            }
            return result;
        }
    }
}
