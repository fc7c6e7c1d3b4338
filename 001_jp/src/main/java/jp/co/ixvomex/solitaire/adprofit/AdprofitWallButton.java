/*
 * Builds a two-state image for an ImageButton from a normal picture and a tap picture cached in
 * the app's files directory, and refreshes that cache from the network. loadBitmaps loads both
 * cached pictures and counts those that are missing or older than maxAgeSeconds. If any need a
 * refresh, it downloads both to temporary names ending in $; after both downloads succeed, the old
 * files are deleted and the temporary ones renamed. New pictures therefore appear only on a later
 * loadBitmaps call. The button image is set only when both cached pictures loaded, and
 * releaseBitmaps recycles the ones held.
 */
package jp.co.ixvomex.solitaire.adprofit;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.widget.ImageButton;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import jp.co.ixvomex.awapi.AWapiOnRequestResultListener;
import jp.co.ixvomex.awapi.AWapiRequestDownloader;
import jp.co.ixvomex.solitaire.activities.PlaySolitaireActivity;
import jp.co.ixvomex.solitaire.util.MyHelpers;

public class AdprofitWallButton {

    /**
     * remotePathFormat takes the status; localNameFormat takes the language and then the status;
     * widthDp and heightDp give the button size in dp.
     */
    public AdprofitWallButton(ImageButton button, String remotePathFormat, String localNameFormat, long maxAgeSeconds, int widthDp, int heightDp) {
        this.button = button;
        this.remotePathFormat = remotePathFormat;
        this.localNameFormat = localNameFormat;
        this.maxAgeSeconds = maxAgeSeconds;
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    private ImageButton button;
    private String remotePathFormat;
    private String localNameFormat;
    private long maxAgeSeconds;
    private int widthDp, heightDp;

    public void loadBitmaps() {
        // Returns early once a drawable has been built; releaseBitmaps clears buttonBitmaps so
        // that the next call builds it again.
        if (this.buttonBitmaps != null && this.buttonBitmaps[0] != null) {
            // 作成済
            return;
        }
        if (this.button == null) {
            return;
        }

        String[] statues = new String[] { "normal", "tap" };
        Bitmap[] bitmaps = new Bitmap[2];
        // cached counts the pictures loaded from disk and is also the next free slot in bitmaps,
        // so a missing normal picture shifts the tap picture into slot 0; the slots are used only
        // when cached reaches 2.
        int cached = 0, needDownload = 0;
        for (int i = 0; i < statues.length; ++i) {
            String status = statues[i];
            // ja when the default locale equals ja_JP, en for any other locale.
            String lang = Locale.JAPAN.toString().equals(Locale.getDefault().toString()) ? "ja" : "en";
            // とりあえず保存フォルダから取得。
            String localPath = MyHelpers.currentActivity.getFilesDir().getAbsolutePath() + "/" +  String.format(Locale.US, localNameFormat, lang, status);

            // A missing or unreadable file always needs a download; a readable one needs it only
            // when older than maxAgeSeconds, e.g. 86400 means more than a day since it was last
            // modified.
            boolean isNeedDownload = true;
            // 保存があるなら、猶予期間中はそれ以上ダウンロードしないようにする。
            if (MyHelpers.fileExists(localPath)) {
                Bitmap bitmap = MyHelpers.loadBitmap(localPath);
                if (bitmap != null) {
                    bitmaps[cached] = bitmap;
                    cached++;
                    long t = System.currentTimeMillis() - new File(localPath).lastModified();
                    isNeedDownload = (t > this.maxAgeSeconds * 1000);
                }
            }

            if (isNeedDownload) {
                needDownload++;
            }
        }

        // One stale or missing picture is enough to download both, so the pair is always replaced
        // together.
        if (needDownload > 0) {
            // ダウンロード
            final int[] batchCount = new int[] { 0 };
            for (int i = 0; i < statues.length; ++i) {
                String status = statues[i];
                String lang = Locale.JAPAN.toString().equals(Locale.getDefault().toString()) ? "ja" : "en";

                // urlからダウンロード
                AWapiRequestDownloader dler = new AWapiRequestDownloader();
                String url = String.format(Locale.US, "https://assets.example/wall_button/ps/%s/%s", lang, String.format(Locale.US, remotePathFormat, status));
                // Downloads go to the local name plus $, so the cached file stays readable until
                // both downloads have finished.
                String localPath = MyHelpers.currentActivity.getFilesDir().getAbsolutePath() + "/" +  String.format(Locale.US, localNameFormat + "$", lang, status);
                dler.download(url, new HashMap<String, String>(), localPath, new AWapiOnRequestResultListener<String>() {
                    @Override
                    public void onResponse(int i, String tempfilepath) {
                        // batchCount belongs to this loadBitmaps call, and the lock on
                        // PlaySolitaireActivity.class serializes its updates.
                        synchronized (PlaySolitaireActivity.class) {
                            // 必ず2回このメソッドを通るはず。
                            batchCount[0]++;
                            // onError does not add to the count, so the rename happens only after
                            // both downloads succeed; otherwise the older files stay in place.
                            if (batchCount[0] == statues.length) {
                                // ファイルの準備、つまり、古いファイルを削除し、tmpファイル名からfilepathへファイル名を変える。
                                // 次回の読み込み時にこのdownloadした画像ファイルを読み込んでbitmapとして取得する。
                                for (String status : statues) {
                                    String lang = Locale.JAPAN.toString().equals(Locale.getDefault().toString()) ? "ja" : "en";
                                    // getFilesDir needs a current activity; returning here leaves
                                    // any remaining pair unrenamed.
                                    if (MyHelpers.currentActivity == null) { // コンテキストがnullの場合
                                        return;
                                    }
                                    String localPath = MyHelpers.currentActivity.getFilesDir().getAbsolutePath() + "/" +  String.format(Locale.US, localNameFormat, lang, status);

                                    // 元の画像を削除
                                    File file = new File(localPath);
                                    // Deleting and then renaming puts the new picture under the
                                    // cached name that the next loadBitmaps reads.
                                    file.delete();

                                    file = new File(localPath + "$");
                                    file.renameTo(new File(localPath));
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(int i, int error) {
                        // 何もしない
                    }
                });
            }
        }

        if (cached == 2) {
            float density = MyHelpers.currentActivity.getResources().getDisplayMetrics().density;
            // dp to px: widthDp 100 at density 2.0 gives 200 px.
            int w = (int)(this.widthDp * density), h =(int)(this.heightDp * density);
            bitmaps[0] = MyHelpers.scaleBitmap(w, h, bitmaps[0]);
            bitmaps[1] = MyHelpers.scaleBitmap(w, h, bitmaps[1]);

            StateListDrawable drawable = new StateListDrawable();
            BitmapDrawable normalBitmap = new BitmapDrawable(bitmaps[0]);
            BitmapDrawable tapBitmap = new BitmapDrawable(bitmaps[1]);
            // The pressed state is added before the wildcard because StateListDrawable uses the
            // first state that matches, and the wildcard matches every state.
            drawable.addState(new int[] { android.R.attr.state_pressed }, tapBitmap);
            drawable.addState(StateSet.WILD_CARD, normalBitmap);
            this.button.setImageDrawable(drawable);
            // Kept so that loadBitmaps can skip rebuilding and releaseBitmaps can recycle the
            // pictures.
            this.buttonBitmaps = bitmaps;
        } else {
            // 作成されない場合はパーツはリサイクル。
            for (int i = 0; i < statues.length; ++i) {
                if (bitmaps[i] != null) {
                    bitmaps[i].recycle();
                }
            }
        }
    }
    Bitmap[] buttonBitmaps;
    static int downloadCount;

    /**
     * The button's drawable still refers to these bitmaps after recycling, so call this only once
     * the button is no longer drawn.
     */
    public void releaseBitmaps() {
        if (buttonBitmaps != null) {
            for (Bitmap bitmap : buttonBitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        buttonBitmaps = null;
    }
}
