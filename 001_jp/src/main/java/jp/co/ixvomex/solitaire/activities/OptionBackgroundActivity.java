/*
 * Lets the player pick a game background from a grid of preset images, storing the choice in
 * GameOptions and showing a check mark on the selected cell. Grid positions 9 to 14 must be
 * downloaded first. Tapping one that is not yet flagged as downloaded asks for confirmation.
 * startDownload then fetches a portrait image, trims and saves it, and chains a second fetch of
 * the matching "_l" landscape image before flagging the position as downloaded and selecting it.
 * The downloading, retried and pendingFiles fields carry this two-step state between the click
 * handler and the downloader callbacks, while a banner ad is created on resume, paused on pause
 * and destroyed with the activity.
 */
package jp.co.ixvomex.solitaire.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.co.ixvomex.ad.adprofit.Adprofit;
import jp.co.ixvomex.awapi.AWapiOnRequestResultListener;
import jp.co.ixvomex.awapi.AWapiRequestDownloader;
import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.ad.Ad;
import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.Constant;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.util.MyHelpers;
import jp.co.ixvomex.solitaire.util.MyHelpers.ImageTrimPosition;

public class OptionBackgroundActivity extends TabbarBaseActivity
{
    // 選択中のindex
    int selectedIndex;

    /**
     * Ids of the bundled presets; indexOfId maps an id to its place here, so 0 through 8 map to
     * themselves and anything else gives -1.
     */
    private static final int[] sequenceIds = { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
    /**
     * Grid positions that need a download before use; entry i pairs with backgroundFiles[i], so
     * position 11 uses {"background12", "pre_bg_12.jpg"}.
     */
    final static int[] downloadableIds = { 9, 10, 11, 12, 13, 14 };
    /**
     * Each pair holds the name shown in the confirm dialog, then the file name used both for the
     * server path and for the local save name; the landscape file adds "_l" before the extension.
     */
    final static String[][] backgroundFiles = {
        { "background10", "pre_bg_10.jpg" },
        { "background11", "pre_bg_11.jpg" },
        { "background12", "pre_bg_12.jpg" },
        { "background13", "pre_bg_13.jpg" },
        { "background14", "pre_bg_14.jpg" },
        { "background15", "pre_bg_15.jpg" },
    };
    /**
     * Base names whose downloads are trimmed around the center; every other download is trimmed
     * from the bottom-left corner.
     */
    final static String[] centeredImages = { "pre_bg_11.jpg", "pre_bg_12.jpg", "pre_bg_13.jpg", "pre_bg_15.jpg" };

    /**
     * Grid adapter with one cell per entry of Constant.backgroundImages; it reads the owning
     * activity's selectedIndex in each getView, so notifyDataSetChanged is enough to move the
     * check mark.
     */
    public static class MyListArrayAdapter extends ArrayAdapter<Integer>
    {
        final OptionBackgroundActivity activity;

        protected int layoutResId = R.layout.option_background_row;

        protected LayoutInflater inflater;

        public MyListArrayAdapter(OptionBackgroundActivity activity, Context context)
        {
            super(context, R.layout.option_background_row);
            this.activity = activity;
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount()
        {
            // No items are ever added to the ArrayAdapter's own list; count and items come
            // straight from the drawable table.
            return Constant.backgroundImages.length;
        }

        /**
         * Position is used directly as the index into Constant.backgroundImages, so grid position
         * and background index are the same number.
         */
        private static Integer getBackgroundId(int index)
        {
            return Constant.backgroundImages[index];
        }

        @Override
        public Integer getItem(int position)
        {
            return getBackgroundId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = null;
            if (convertView == null)
            {
                // Because convertView is reused, every property that differs per cell is set on
                // both branches below, including the badge visibility.
                view = inflater.inflate(layoutResId, null);
            }
            else
            {
                view = convertView;
            }

            int backgroundId = getBackgroundId(position);

            View imageView = view.findViewById(R.id.option_background_chk);
            // Only the cell whose position equals the activity's selectedIndex shows the check.
            imageView.setVisibility(position == activity.selectedIndex ? View.VISIBLE : View.INVISIBLE);

            ImageView imageBG = (ImageView)view.findViewById(R.id.option_background_img);
            imageBG.setImageResource(backgroundId);

            // The badge tagged "checkImage" shows the download icon only for a downloadable
            // position whose preference flag is not set; bundled positions and finished downloads
            // hide it.
            if (!isDownloadable(position) || isDownloaded(position))
            {
                ImageView imgDL = (ImageView)view.findViewWithTag("checkImage");
                imgDL.setVisibility(View.INVISIBLE);
            }
            else
            {
                ImageView imgDL = (ImageView)view.findViewWithTag("checkImage");
                imgDL.setImageResource(R.drawable.download_img);

                imgDL.setVisibility(View.VISIBLE);
            }

            return view;
        }
    }

    @Override
    public void onCreate(Bundle state)
    {
        super.onCreate(state);
        setContentView(R.layout.option_background);

        // True when opened from the play screen; it chooses between hiding the other-games button
        // and highlighting the Options tab.
        boolean isCalledPlay = getIntent().getBooleanExtra("fromPlay", false);
        fromPlay = isCalledPlay;

        TextView tv = (TextView)findViewById(R.id.title_txt);
        tv.setText("Setting");
        if (isCalledPlay)
        {
            // 「プレイ画面から」呼ばれたときはotherGamesボタンを隠す
            View v = findViewById(R.id.other_games_button);
            if (v != null)
            {
                v.setVisibility(View.GONE);
            }
        }

        else
        {
            // 「Optionsタブから」呼ばれたときはバーを選択状態に
            TabbarHelper.selectTab(this, R.id.tabbar_btn_op);
        }

        // 横：orientation==2
        // 縦：orientation==1
        int orientation = getResources().getConfiguration().orientation;
        // The layout for the current orientation is applied before initViews;
        // onConfigurationChanged repeats it when the orientation changes.
        applyOrientation(orientation);

        initViews();

        // キャンペーンバナー
        SharedPreferences sh = getSharedPreferences("campaign_settings", MODE_PRIVATE);
        String campaignKey = sh.getString("campaignKey", null);
        // The campaign button image is replaced only when a campaign key is stored in the
        // "campaign_settings" preferences.
        if (campaignKey != null)
        {
            String msg = "load image campaign =" + campaignKey;
            ImageButton btnImage = (ImageButton)findViewById(R.id.campaign_btn);
            if (btnImage != null)
            {
                setButtonImage(btnImage, "top_btn_cp.png");
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config)
    {
        super.onConfigurationChanged(config);

        int orientation = config.orientation;
        applyOrientation(orientation);
    }

    /**
     * Current banner; replaced on each onStartAd and released in onDestroy.
     */
    Adprofit adProfit = null;
    FrameLayout adContainer;

    public void onStartAd()
    {
        // Destroys any banner from an earlier resume so only one runs at a time.
        if (adProfit != null)
        {
            adProfit.destroy();
        }
        adProfit = Ad.createBannerAd();

        // The container is created once inside background_layout and reused by later banners until
        // onDestroy clears it.
        if (adContainer == null)
        {
            ViewGroup linearLayout = (ViewGroup)findViewById(R.id.background_layout);
            adContainer = Ad.createAdContainer(linearLayout);
        }
        adProfit.start(this, adContainer);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        final OptionBackgroundActivity activity = this;

        GameOptions opts = GameOptions.getInstance();
        // Each resume starts the check mark on the stored preset index.
        selectedIndex = opts.presetBackImage;

        GridView gridView = (GridView)findViewById(R.id.option_background_grid);

        // A new adapter is built on every resume, so it picks up download flags written while the
        // screen was away.
        MyListArrayAdapter adapter = new MyListArrayAdapter(this, this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id)
                {
                    int i;
                    boolean isCallDownloader = false;
                    // Looks up the tapped position in downloadableIds; the matching index i also
                    // selects its entry in backgroundFiles. For a bundled position nothing matches
                    // and the loop ends with isCallDownloader still false.
                    for (i = 0; i < downloadableIds.length; ++i)
                    {
                        if (downloadableIds[i] != position)
                        {
                            continue;
                        }

                        // ダウンロード対象のとき
                        final String[] files = backgroundFiles[i];
                        final String fileName = files[0];
                        final String baseName = files[1];

                        final int backgroundId = position;

                        // Already downloaded: leave the loop with isCallDownloader false so the
                        // tap selects the background like a bundled one.
                        if (isDownloaded(backgroundId))
                        {
                            break;
                        }

                        // Set before the in-progress check so that a tap on another undownloaded
                        // image during a download is swallowed instead of selecting it.
                        isCallDownloader = true;

                        if (activity.downloading)
                        {
                            break;
                        }

                        // Local path in the app files directory where the trimmed portrait image
                        // is written; its last segment also decides the trim position.
                        final String baseUrl = new StringBuilder(activity.getFilesDir().getAbsolutePath())
                            .append("/").append(baseName).toString();

                        String strForm = activity.getResources().getString(R.string.option_background_dialog_message_form);
                        // The message is formatted with the first entry of the pair, e.g.
                        // "background12" for position 11.
                        String message = String.format(strForm, fileName);
                        MyHelpers.showConfirmDialog(message,
                            new Runnable()
                            {
                                public void run()
                                {
                                    // The grid position travels as requestCode through both
                                    // download passes and becomes the selected index and the
                                    // preference key on success.
                                    final int requestCode = backgroundId;

                                    final String url = buildDownloadUrl(baseName);

                                    // Kept so the completion callback can build the landscape file
                                    // name for the second pass.
                                    activity.pendingFiles = files;

                                    // requestCodeの値には背景画像IDを用いた。
                                    activity.startDownload(0, url, "download_file", baseUrl, requestCode);
                                }
                            }
                        );

                        // Only one entry can match, so the loop stops once it is handled.
                        break;
                    }
                    // Pending confirmations, started downloads and taps ignored during a download
                    // all return here; for these the selection changes only when onResponse
                    // finishes.
                    if (isCallDownloader) 
                    {
                        return;
                    }

                    // optionChanged=選択済みか否か。
                    optionChanged = true;

                    // SE
                    AppBean.playSoundEffect("se_ok_l");

                    // Stored in GameOptions at once, then the adapter is refreshed so the check
                    // mark moves to the tapped cell.
                    activity.selectedIndex = position;
                    GameOptions.getInstance().setBackgroundIndex(activity.selectedIndex);

                    // 選択済みなので再描画
                    BaseAdapter adapter = (BaseAdapter)parent.getAdapter();
                    adapter.notifyDataSetChanged();
                }
            }
        );

        // The ad is started after the grid is set up, by looking up onStartAd as a reflective
        // Method and invoking it through MyHelpers.
        Method mStartAd = MyHelpers.findMethod(this, "onStartAd", new Class[] {});
        MyHelpers.callMethod(this, mStartAd);

        sendScreenView("V2_SettingDesignBg");
    }

    @Override
    public void onPause()
    {
        // Skips the pause when no banner was created.
        if (adProfit != null)
        {
            adProfit.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        if (adProfit != null)
        {
            // Both references are cleared so a later onStartAd would build a fresh banner and
            // container.
            adProfit.destroy();
            adProfit = null;
            adContainer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle state)
    {
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void onSaveInstanceState(Bundle state)
    {
        super.onSaveInstanceState(state);

    }

    // ダウンロード中判定
    boolean downloading;
    // リトライ中
    boolean retried;
    // 一時保存ファイル名
    String[] pendingFiles;

    public void onClickHelp(View v)
    {
    	// 「help」ボタン押下時にSE再生
    	AppBean.playSoundEffect("se_ok_s");
		Intent intent = new Intent(this, HelpActivity.class);
		intent.putExtra("linkStr", "theme");
		startActivity(intent);
    }

    @Override
    public void onClickCampaign(View v)
    {
        super.onClickCampaign(v);

        // Records the screen the campaign button was pressed on, after the base class handles the
        // press.
        sendEvent("V2_Campaign", "V2_CampButton", "V2_CampButton_Design");
    }

    public static int indexOfId(int id)
    {
        for (int i = 0; i < sequenceIds.length; ++i)
        {
            int v = sequenceIds[i];
            if (id == v)
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Linear search of downloadableIds; true for 9 through 14 only.
     */
    public static boolean isDownloadable(int id)
    {
        boolean b = false;
        for (int i = 0; i < downloadableIds.length; ++i)
        {
            int v = downloadableIds[i];
            if (id == v)
            {
                b = true;
                break;
            }
        }

        return b;
    }

    /**
     * Reads one flag per downloadable id from the default preferences of
     * MyHelpers.currentActivity, collects the ids whose flag is true, then checks id against that
     * list. Any id outside downloadableIds gives false even if a flag exists for it.
     */
    public static boolean isDownloaded(int id)
    {
        boolean b = false;

        int[] ids = downloadableIds;
        List<Integer> mapIds = new ArrayList<>();
        {
            SharedPreferences trunkPref = PreferenceManager.getDefaultSharedPreferences(MyHelpers.currentActivity);
            for (int i = 0; i < ids.length; ++i)
            {
                String key = preferenceKey(ids[i]);

                b = trunkPref.getBoolean(key, false);
                if (b)
                {
                    mapIds.add(ids[i]);
                }
            }
        }

        // Reset because b still holds the flag of the last id read above.
        b = false;
        for (int i = 0; i < mapIds.size(); ++i)
        {
            int iid = mapIds.get(i);
            if (id == iid)
            {
                b = true;
                break;
            }
        }

        return b;
    }

    /**
     * Flag key per grid position, e.g. "downloaded_background_11"; onResponse writes it and
     * isDownloaded reads it.
     */
    static String preferenceKey(int i)
    {
        return String.format("downloaded_background_%d", i);
    }

    private void setProgressVisible(final boolean b2)
    {
        // The change is posted through MyHelpers.handler rather than applied in place, since this
        // is called from the download callbacks as well as from startDownload.
        MyHelpers.handler.post(
            new Runnable()
            {
                public void run()
                {
                    View v = OptionBackgroundActivity.this.findViewById(R.id.setting_background_progress);
                    v.setVisibility(b2 ? View.VISIBLE : View.GONE);
                }
            }
        );
    }

    private static String buildDownloadUrl(String baseName)
    {
        // The same file name serves the server path and the local save name; the second pass
        // passes the "_l" name here.
        return "http://content.example:8084/princess_solitaire/background/" + baseName;
    }

    /**
     * ダウンロード終了時にメッセージを表示し、状態を戻す。<br>
     * @param isRetried trueならL画像まで終わったとき、falseならエラー
     */
    private void onDownloadFailed(boolean isRetried)
    {
        String msg = null;
        if (isRetried)
        {
            // isRetried only picks the message string; the flags and progress indicator are reset
            // the same way in both cases.
            msg = getResources().getString(R.string.option_background_dialog_message_retry_error);
        }
        else
        {
            msg = getResources().getString(R.string.option_background_dialog_message_error);
        }

        MyHelpers.showMessage(msg);

        // Clearing downloading and retried lets the next tap start again from the portrait pass.
        setProgressVisible(false);
        downloading = false;
        retried = false;
    }

    /**
     * Runs in two passes driven by the retried flag. The first downloads and trims the portrait
     * image, then calls itself for the "_l" landscape image; the second resets the state and
     * records the selection. fileName is the local save path of the trimmed result, saveFile the
     * temporary download name, and requestCode the grid position carried through both passes.
     */
    final void startDownload(final int backgroundId, String url, String saveFile, final String fileName, final int requestCode)
    {
        String tmpFile = new StringBuilder(MyHelpers.currentActivity.getFilesDir().getAbsolutePath())
            .append("/").append(saveFile).toString();

        // ダウンロードの前に同一名のファイルがあったら削除する。
        File file = new File(tmpFile);
        // A leftover temporary file from an earlier attempt is removed so the download writes to a
        // fresh file.
        if (file.exists())
        {
            file.delete();
        }

        final OptionBackgroundActivity activity = this;

        AWapiRequestDownloader dl = new AWapiRequestDownloader();
        dl.appKey = "YOUR_APP_KEY";
        dl.appSecret = "YOUR_APP_SECRET";
        dl.download(url, new HashMap<String, String>(), tmpFile,
            new AWapiOnRequestResultListener<String>()
            {
                @Override
                public void onError(int code, int statusCode)
                {
                    String msg = String.format("download error code=%d,statusCode=%d", code, statusCode);

                    // A network error ends both passes: the flags are cleared and the position
                    // stays unflagged.
                    onDownloadFailed(false);
                }

                @Override
                public void onResponse(int code, String path)
                {
                    String msg = String.format("download finish statusCode=%d,saveFile=%s", code, path);

                    // Trimming and pass chaining run only while a download is marked in progress;
                    // otherwise the callback goes straight to recording the selection.
                    if (activity.downloading)
                    {
                        boolean isRetry = activity.retried;

                        ImageTrimPosition trimPosition = ImageTrimPosition.BOTTOM_LEFT;

                        // ファイル名によってトリミング位置を決める。
                        String baseName = fileName;
                        // Reduces a full path to its last segment, e.g. ".../pre_bg_12.jpg"
                        // becomes "pre_bg_12.jpg", for comparison with centeredImages.
                        if (baseName != null && baseName.indexOf('/') >= 0)
                        {
                            // フルパスで来た場合はベースネームを取り出す
                            int j = fileName.split("/", 0).length;
                            baseName = fileName.split("/", 0)[j - 1];
                        }
                        if (Arrays.asList(centeredImages).contains(baseName))
                        {
                            // これらの画像は中央でトリミング
                            trimPosition = ImageTrimPosition.CENTER;
                        }

                        int width, height;
                        Display display = activity.getWindowManager().getDefaultDisplay();

                        // Margin of 75 dp in pixels. On a 1080x1920 screen at density 3 the margin
                        // is 225: the first pass gives height 1920+225-150 = 1995 and width
                        // 1080+225 = 1305, the second gives width 2145 and height 1305.
                        int margin = (int)(75f * MyHelpers.getDensity());
                        if (!isRetry)
                        {
                            // 縦長：長辺＋マージン
                            height = Math.max(display.getWidth(), display.getHeight()) + margin;
                            // 短辺＋マージン
                            width = Math.min(display.getWidth(), display.getHeight()) + margin;

                            height -= 50f * MyHelpers.getDensity();
                        }
                        else
                        {
                            // 横長（L画像）：幅＝長辺＋マージン
                            width = Math.max(display.getWidth(), display.getHeight()) + margin;
                            // 高さ＝短辺＋マージン
                            height = Math.min(display.getWidth(), display.getHeight()) + margin;
                        }

                        // リサイズ
                        Bitmap bitmap = MyHelpers.createTrimmedBitmap(width, height, path, trimPosition);
                        // A null result ends the download as an error, leaving the position
                        // unflagged.
                        if (bitmap == null)
                        {
                            onDownloadFailed(false);
                            return;
                        }

                        File file = new File(fileName);
                        // Saved by MyHelpers under the last path segment of fileName, such as
                        // "pre_bg_12.jpg" or "pre_bg_12_l.jpg".
                        boolean b = MyHelpers.saveBitmap(bitmap, file.getName());
                        if (!b)
                        {
                            bitmap.recycle();
                            bitmap = null;

                            onDownloadFailed(false);
                            return;
                        }

                        // The bitmap is recycled on both the failure and success paths once it is
                        // no longer needed.
                        bitmap.recycle();
                        bitmap = null;

                        // ダウンロードファイルを破棄
                        file = new File(path);
                        // Deletes the raw download; only the trimmed copy is kept.
                        file.delete();

                        // After the portrait pass, retried is set before chaining so the next
                        // callback takes the landscape branch.
                        if (!isRetry)
                        {
                            isRetry = true;
                            activity.retried = isRetry;

                            // L画像の名前を作る
                            String[] nextFiles = activity.pendingFiles;
                            if (nextFiles != null)
                            {
                                String pendingName = nextFiles[1];
                                // Splits at dots and inserts "_l" before the extension, so
                                // "pre_bg_12.jpg" becomes "pre_bg_12_l.jpg".
                                String[] baseNames = pendingName.split("\\.");
                                String nextBaseName = new StringBuilder(baseNames[0])
                                    .append("_l").append(".").append(baseNames[1]).toString();

                                String nextUrl = buildDownloadUrl(nextBaseName);
                                String nextBaseSavePath = new StringBuilder(activity.getFilesDir().getAbsolutePath())
                                    .append("/").append(nextBaseName).toString();
                                // リトライ
                                startDownload(backgroundId, nextUrl, "download_file", nextBaseSavePath, requestCode);
                            }

                            // Returning here keeps the selection and flag from being saved until
                            // the landscape pass has completed.
                            return;
                        }
                        else
                        {
                            // L画像まで終わったので終了処理
                            activity.onDownloadFailed(true);
                        }
                    }

                    // 選択した背景を保存する
                    activity.selectedIndex = requestCode;
                    // The downloaded position becomes the chosen background, the same way a tap on
                    // a ready cell does.
                    GameOptions opts = GameOptions.getInstance();
                    opts.setBackgroundIndex(activity.selectedIndex);

                    SharedPreferences trunkPref = PreferenceManager.getDefaultSharedPreferences(MyHelpers.currentActivity);
                    SharedPreferences.Editor e = trunkPref.edit();
                    String key = preferenceKey(requestCode);
                    e.putBoolean(key, true);
                    // commit writes the flag synchronously, so isDownloaded sees it when the grid
                    // redraws.
                    e.commit();

                    // optionChanged=選択済みか否か。
                    optionChanged = true;

                    // Posts the grid refresh through the handler so the download badge disappears
                    // and the check mark moves to the new cell.
                    MyHelpers.handler.post(
                        new Runnable()
                        {
                            public void run()
                            {
                                // 再描画
                                GridView gridView = (GridView)activity.findViewById(R.id.option_background_grid);
                                if (gridView != null)
                                {
                                    BaseAdapter adapter = (BaseAdapter)gridView.getAdapter();
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    );

                    // Cleared once the selection is recorded; the click handler sets it again for
                    // the next download.
                    activity.pendingFiles = null;
                }
            }
        );
        // Set after the request is handed to the downloader; the click handler reads it to ignore
        // other downloadable taps, and onResponse only trims and chains passes while it is true.
        activity.downloading = true;

        // プログレスON
        setProgressVisible(true);
    }

}
