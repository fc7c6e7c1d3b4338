/*
 * Runs the ranking profile screen: the player's agreement to ranking, getting a ranking user id,
 * and fetching, editing and saving nickname, country, gender and picture on the ranking server.
 * onCreate calls loadProfile, which fetches the profile for the stored user id. If there is no id
 * and ranking is agreed, it calls registerRankingUser instead, whose success stores the new id and
 * calls loadProfile again. Network callbacks post their view changes to MyHelpers.handler, and the
 * visible profile_progress_container also serves as a busy flag that onClickBack checks before
 * leaving. The fields disabled, rankingAgreed, imageChanged, imagePath and usingDefaultImage are
 * shared by the click handlers, updateViews and onClickComplete, which sends the profile first and
 * only then uploads a changed picture; the picked, downloaded and trimmed pictures all go through
 * upimage.png in the app files directory.
 */
package jp.co.ixvomex.solitaire.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.ixvomex.solitaire.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

import jp.co.ixvomex.awapi.AWapiOnRequestResultListener;
import jp.co.ixvomex.awapi.AWapiRequestDownloader;
import jp.co.ixvomex.ranking.LeaderBoardActivity;
import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.Constant;
import jp.co.ixvomex.solitaire.common.GameUser;
import jp.co.ixvomex.solitaire.manager.MyBackupAgent;
import jp.co.ixvomex.solitaire.popup.CommonPopup;
import jp.co.ixvomex.solitaire.util.MyHelpers;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class OptionProfileActivity extends TabbarBaseActivity implements TextWatcher {
    /**
     * Request code given to startActivityForResult for the document picker; getImagePathFromResult
     * resolves a path only when the incoming code matches it.
     */
    private final static Integer REQUEST_PICK_IMAGE = 1;
    /**
     * Copy of LeaderBoardActivity.isRankingAgreed(), refreshed on each updateViews call;
     * loadProfile, afterTextChanged, onClickAgree and onCreate read this copy, so it is only as
     * current as the last updateViews.
     */
    boolean rankingAgreed;
    /**
     * Set after a failed server call and cleared by loadProfile; while true, the agree, complete,
     * country, gender, terms and picture handlers return at once, and updateViews hides save and
     * locks the name field.
     */
    boolean disabled;
    /**
     * Country name shown on screen and sent on save; it comes from the fetched profile ("---" when
     * the server sends an empty one) or from the country dialog.
     */
    String country;
    /**
     * Zero-based index into the ranking_profile_sex array, while the server value is this plus
     * one; left at -1, a save would send "0".
     */
    int sexIndex = -1;
    /**
     * True once the user picked a new picture or chose delete; together with a null imagePath it
     * means delete, otherwise onClickComplete uploads imagePath after the profile update succeeds.
     */
    boolean imageChanged;
    /**
     * Path of the picture last shown from a file; only the delete choice in onClickUserImage sets
     * it back to null, since setProfileImage(null, ...) leaves it alone.
     */
    String imagePath;
    /**
     * True when the server image URL is one of the built-in icons or the view shows the default
     * drawable; onClickComplete then asks the server to clear the picture.
     */
    boolean usingDefaultImage;

    /**
     * Decodes and trims the source to 200x200 before writing upimage.png. The source may be that
     * same file, so the order matters. Any failure shows the upload error and skips the upload.
     * Success finishes the activity with result true. A false response or an error shows an alert;
     * every failure hides the progress view.
     */
    static void uploadProfileImage(final OptionProfileActivity self, String uploadImagePath) {
        // Showing the progress view also blocks onClickBack until one of the paths below hides it
        // again.
        final View progressView = self.findViewById(R.id.profile_progress_container);
        progressView.setVisibility(View.VISIBLE);
        // Every failure below hides the progress again, so Back works after it.
        final Runnable hideProgress = new Runnable() {
            @Override
            public void run() {
                progressView.setVisibility(View.GONE);
            }
        };

        /*  Offscreenバッファを生成  */
        int IMG_WIDTH = 200;
        int IMG_HEIGHT = 200;
        // Produces a 200x200 bitmap trimmed around the center of the source file; null means the
        // file could not be decoded, and the upload is then skipped.
        Bitmap bitmap = MyHelpers.createTrimmedBitmap(IMG_WIDTH, IMG_HEIGHT, uploadImagePath, MyHelpers.ImageTrimPosition.CENTER);
        String tmp_filename;
        if (bitmap == null) {
            self.showErrorIf(true);
            tmp_filename = null;
        }
        else
        {
            tmp_filename = MyHelpers.currentActivity.getFilesDir().getAbsolutePath() + "/upimage.png";
            // The bitmap is recycled in both branches because only the written file is used from
            // here on.
            if (MyHelpers.saveBitmapToFile(bitmap, tmp_filename)) {
                bitmap.recycle();
            } else {
                self.showErrorIf(true);
                bitmap.recycle();
                tmp_filename = null;
            }
        }

        if(tmp_filename!=null) {
            // createApiParams supplies the ranking base URL and basic auth settings for this
            // request.
            AWapiRequestDownloader requestDownloader = new AWapiRequestDownloader(self.createApiParams());
            HashMap<String,String> params = new HashMap<>();
            params.put("user_id", LeaderBoardActivity.getRankingUserId());
            params.put("image_file", "file://" + tmp_filename);
            requestDownloader.uploadFile("ranking/@regist_image/", params, "", new AWapiOnRequestResultListener<Boolean>() {
                    @Override
                    public void onError(int st, int code) {
                        // The listener changes no views itself; it posts them to MyHelpers.handler
                        // and leaves the progress hidden so the user can retry or go back.
                        MyHelpers.handler.post(hideProgress);
                        MyHelpers.showAlert(null, MyHelpers.currentActivity.getString(R.string.ranking_unknown_error));
                    }

                    @Override
                    public void onResponse(int st, Boolean response) {
                        if (response) {
                            MyHelpers.handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Finishes MyHelpers.currentActivity, the activity current
                                        // when the post runs, and reports true to any registered
                                        // CommonPopup close callback.
                                        finishWithResult(MyHelpers.currentActivity, true);
                                    }
                                });
                        } else {
                            MyHelpers.handler.post(hideProgress);
                            MyHelpers.showAlert(null, MyHelpers.currentActivity.getString(R.string.ranking_unknown_error));
                        }
                    }
                });
        } else {
            hideProgress.run();
        }
    }

    static void openImagePicker(OptionProfileActivity self) {
        System.gc();

        Intent intent = new Intent();
        intent.setType("image/*");
        // From API 33 image reads need READ_MEDIA_IMAGES, and earlier releases need
        // READ_EXTERNAL_STORAGE. Without the grant this asks for it and returns, and
        // onRequestPermissionsResult opens the picker once granted: code 902 here, 901 below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (self.checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) !=
                    PackageManager.PERMISSION_GRANTED) {
                int REQUEST_CODE_READ_MEDIA_IMAGES = 902;
                self.requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                        REQUEST_CODE_READ_MEDIA_IMAGES);
                return;
            }
        } else {
            if (self.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                int REQUEST_CODE_READ_EXTERNAL_STORAGE = 901;
                self.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_CODE_READ_EXTERNAL_STORAGE);
                return;
            }
        }
        // ACTION_OPEN_DOCUMENT returns a document URI, which getImagePathFromResult then takes
        // apart with DocumentsContract.
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        self.startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    /**
     * Closes the activity, then passes result and a null second argument to CommonPopup's close
     * callback if one is set; onClickBack does the same with false.
     */
    static void finishWithResult(Activity self, boolean result) {
        self.finish();
        if (CommonPopup.onCloseCallback != null) {
            CommonPopup.onCloseCallback.onResult(result, null);
        }
    }

    /**
     * Connection settings for AWapiRequestDownloader; BASE_URL is the ranking base URL with
     * rest/wapi/ appended.
     */
    private HashMap<String, String> createApiParams() {
        HashMap<String,String> configs = new HashMap<>();
        configs.put("BASE_URL", Constant.Ranking.getBaseUrl()+"rest/wapi/");
        configs.put("BASIC_AUTH_USER", "YOUR_BASIC_AUTH_USER");
        configs.put("BASIC_AUTH_PASSWD", "YOUR_BASIC_AUTH_PASSWORD");
        return configs;
    }

    /**
     * Alerts only when error is true; onActivityResult passes false for a cancelled picker, so
     * nothing is shown then.
     */
    private void showErrorIf(boolean error) {
        if (error) {
            Resources res = getResources();
            MyHelpers.showAlert("Error", res.getString(R.string.ranking_profile_upload_error));
        }
    }

    /**
     * Asks the server for a new ranking user id with app_id 1. On ret 0 with a non-empty userId,
     * the id is stored under rankingUserId, a backup is requested and loadProfile runs again, now
     * finding the id. Any other result or an error disables the screen and shows an alert.
     */
    private void registerRankingUser() {
        final View progressView = findViewById(R.id.profile_progress_container);
        progressView.setVisibility(View.VISIBLE);

        AWapiRequestDownloader requestDownloader = new AWapiRequestDownloader(createApiParams());
        HashMap<String,String> params = new HashMap<>();
        params.put("app_id", "1");
        requestDownloader.requestMap("ranking/@regist_user/", params, "", new AWapiOnRequestResultListener<HashMap<String,String>>() {
                @Override
                public void onError(int st, int code) {
                    MyHelpers.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressView.setVisibility(View.GONE);
                                disabled = true;
                                updateViews();
                                MyHelpers.showAlert(null, getString(R.string.ranking_unknown_error));
                            }
                        });
                }

                @Override
                public void onResponse(int st, HashMap<String,String> dmap) {
                    MyHelpers.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Hidden on every response before the result is checked; the
                                // failure block below hides it again along with disabling.
                                progressView.setVisibility(View.GONE);
                            }
                        });

                    String log = String.format(Locale.US, "st=%d,res=%s", st, dmap.toString());
                    String retStr = dmap.get("ret");
                    // A missing ret counts as failure (1). For example, {ret=0, userId=abc} stores
                    // abc, while {ret=0, userId=} falls through to the failure block.
                    int ret = ((retStr != null)? Integer.valueOf(retStr) : 1);
                    if (ret == 0) {
                        String userId = dmap.get("userId");
                        if (userId != null && userId.length() > 0) {
                            SharedPreferences sp = MyHelpers.getPreferences();
                            SharedPreferences.Editor ed = sp.edit();
                            ed.putString("rankingUserId", userId);
                            // commit writes synchronously, so the id is on disk before the posted
                            // loadProfile runs and looks it up through getRankingUserId.
                            ed.commit();
                            MyBackupAgent.requestBackup();
                            MyHelpers.handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadProfile();
                                    }
                                });
                            // Returning here skips the failure block below.
                            return;
                        }
                    }
                    MyHelpers.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressView.setVisibility(View.GONE);
                                disabled = true;
                                updateViews();
                                MyHelpers.showAlert(null, getString(R.string.ranking_unknown_error));
                            }
                        });
                }
            });
    }

    /**
     * Clears the form, then fetches the stored user's profile: nickname, country, gender and image
     * URL, followed by a download of the image into upimage.png. The save button is set visible
     * only after that download succeeds, and updateViews then decides its final state. Any failure
     * along the way disables the screen with an alert. With no user id it registers one when
     * ranking is agreed, and otherwise leaves the form empty.
     */
    private void loadProfile() {
        final EditText nameField = ((EditText) this.findViewById(R.id.profile_name_input));
        nameField.setText("");
        // With this listener, afterTextChanged ties save button visibility to a non-empty name.
        nameField.addTextChangedListener(this);
        final TextView countryText = (TextView) this.findViewById(R.id.profile_country_input);
        countryText.setText("");
        final TextView sexText = (TextView) this.findViewById(R.id.profile_sex_input);
        sexText.setText("");
        disabled = false;
        final View saveButton = findViewById(R.id.header_button_save);
        updateViews();
        // Hidden after updateViews so save stays unavailable until the profile and its picture
        // have loaded.
        saveButton.setVisibility(View.GONE);

        final String userId = LeaderBoardActivity.getRankingUserId();
        if (userId != null) {
            final View progressView = findViewById(R.id.profile_progress_container);
            progressView.setVisibility(View.VISIBLE);
            GameUser.getInstance().fetchProfile(userId, new GameUser.OnResponseJson() {
                    @Override
                    public void onResponce(final boolean st, final JSONObject result) {
                        MyHelpers.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressView.setVisibility(View.GONE);
                                    if (!st) {
                                        disabled = true;
                                        updateViews();
                                        MyHelpers.showAlert(null, getString(R.string.ranking_unknown_error));
                                        return;
                                    }
                                    try {
                                        String nickname = result.getString("nickname");
                                        String country = result.getString("country_name");
                                        // An empty country name is shown and stored as "---",
                                        // which onClickCountry will not find in its array.
                                        if (country == null || country.length()==0) {
                                            country = "---";
                                        }
                                        OptionProfileActivity.this.country = country;
                                        String sex = result.getString("gender");
                                        String imageUrl = result.getString("image_url");
                                        // These three server paths are the built-in icons, meaning
                                        // the user has no picture of their own.
                                        usingDefaultImage = (
                                            "/common/img/common/user_default.png".equals(imageUrl) ||
                                            "/common/img/common/user_male.png".equals(imageUrl) ||
                                            "/common/img/common/user_female.png".equals(imageUrl));

                                        nameField.setText(nickname);
                                        if (rankingAgreed) {
                                            nameField.setEnabled(true);
                                        }
                                        countryText.setText(country);

                                        String[] sexArray = getResources().getStringArray(R.array.ranking_profile_sex);
                                        // Gender arrives as 1-based text, so "2" gives index 1; a
                                        // non-number, "0" or a value past the array all fall back
                                        // to the last entry.
                                        int pos = -1;
                                        try {
                                            pos = Integer.parseInt(sex)-1;
                                        } catch (NumberFormatException ex) {
                                            /* NOP */
                                        }
                                        if (pos < 0 || pos > sexArray.length-1) {
                                            pos = sexArray.length-1;
                                        }
                                        sexText.setText(sexArray[pos]);
                                        sexIndex = pos;

                                        // Shown again for the picture download that follows the
                                        // field updates.
                                        progressView.setVisibility(View.VISIBLE);

                                        String downloadTo = MyHelpers.currentActivity.getFilesDir().getAbsolutePath()+"/upimage.png";
                                        // Drops the first character of imageUrl, its leading
                                        // slash, before appending it to the base URL, so
                                        // /common/img/x.png becomes base + common/img/x.png.
                                        String url = Constant.Ranking.getBaseUrl()+imageUrl.substring(1);
                                        // Built without createApiParams, so this download carries
                                        // no configured settings.
                                        AWapiRequestDownloader requestDownloader = new AWapiRequestDownloader();
                                        HashMap<String,String> params = new HashMap<>();
                                        requestDownloader.download(url, params, downloadTo, new AWapiOnRequestResultListener<String>() {
                                                @Override
                                                public void onError(int st, int code) {
                                                    MyHelpers.handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                progressView.setVisibility(View.GONE);
                                                                disabled = true;
                                                                updateViews();
                                                                MyHelpers.showAlert(null, getString(R.string.ranking_unknown_error));
                                                            }
                                                        });
                                                }

                                                @Override
                                                public void onResponse(int st, String path) {
                                                    final String filepath = path;
                                                    MyHelpers.handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                progressView.setVisibility(View.GONE);
                                                                // false keeps usingDefaultImage as derived from the
                                                                // URL above, because the downloaded file may be one
                                                                // of the built-in icons.
                                                                setProfileImage(filepath, false);
                                                                saveButton.setVisibility(View.VISIBLE);
                                                                updateViews();
                                                            }
                                                        });
                                                }
                                            });
                                        
                                    } catch (JSONException ex) {
                                        ex.printStackTrace();
                                        progressView.setVisibility(View.GONE);
                                        disabled = true;
                                        updateViews();
                                        MyHelpers.showAlert(null, getString(R.string.ranking_unknown_error));
                                    }
                                }
                            });
                    }
                });
        } else {
            // Without agreement the form stays empty; agreeing later in onClickAgree triggers the
            // registration.
            if (rankingAgreed) {
                registerRankingUser();
            }
        }
    }
    
    /**
     * Re-reads the stored agreement into rankingAgreed and updates the check marks, save button
     * and name field from it and disabled; save and the name field work only when agreed and not
     * disabled.
     */
    final void updateViews() {
        View agreeCheckMark = findViewById(R.id.profile_agree_check1);
        View agreeCheckMark0 = findViewById(R.id.profile_agree_check0);
        View saveButton = findViewById(R.id.header_button_save);
        EditText nameField = ((EditText) this.findViewById(R.id.profile_name_input));
        
        rankingAgreed = LeaderBoardActivity.isRankingAgreed();
        
        agreeCheckMark.setVisibility(rankingAgreed ? View.VISIBLE : View.INVISIBLE);
        agreeCheckMark0.setVisibility(rankingAgreed ? View.GONE : View.VISIBLE);
        saveButton.setVisibility(!disabled && rankingAgreed ? View.VISIBLE : View.GONE);
        nameField.setEnabled(!disabled && rankingAgreed);
    }

    /**
     * Tries to turn the picked document URI into a file path for three provider kinds. Downloads
     * give raw: ids or a row looked up in public_downloads; external storage gives ids on the
     * primary volume; any other provider goes through a MediaStore _ID lookup. null means no path
     * was found, and onActivityResult then copies the stream instead.
     */
    @SuppressLint("NewApi")
    protected String getImagePathFromResult(int requestCode, Intent intent) {

        try {
            final ContentResolver contentResolver = getContentResolver();
            if ((REQUEST_PICK_IMAGE == requestCode) && (contentResolver != null) && (intent != null)) {

                String wholeID = DocumentsContract.getDocumentId(intent.getData());

                String authority = intent.getData().getAuthority();
                if ("com.android.providers.downloads.documents".equals(authority)) {
                    // raw: ids carry the path itself; for example "raw:/x/a.png" returns
                    // "/x/a.png".
                    if(wholeID.startsWith("raw:/"))
                        return wholeID.replaceFirst("raw:","");

                    // A non-numeric id makes Long.valueOf throw NumberFormatException, a subclass
                    // of IllegalArgumentException, so the catch below returns null.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse(
                            "content://downloads/public_downloads"), Long.valueOf(wholeID));

                    Cursor cursor = getContentResolver().query(contentUri,
                            new String[]{MediaStore.Images.Media.DATA}, null,
                            null, null);
                    if (cursor.moveToFirst()) {
                        String columnIndex = cursor
                                .getString(0);
                        cursor.close();
                        return columnIndex;
                    }
                    else
                        cursor.close();
                } else if ("com.android.externalstorage.documents".equals(intent.getData().getAuthority())) {
                    // For example, "primary:Pictures/a.png" becomes the external storage directory
                    // plus "/Pictures/a.png"; ids for other volumes fall through to null.
                    String[] split = DocumentsContract.getDocumentId(intent.getData()).split(":");
                    if (split.length > 1) {
                        if ("primary".equalsIgnoreCase(split[0])) {
                            return Environment.getExternalStorageDirectory() + "/" + split[1];
                        }
                    }
                } else {
                    // Other providers: look the document id up in the media store
                    final String[] split = wholeID.split(":");
                    if (split.length > 1) {
                        // For example, an id "image:42" selects the media row whose _ID is 42.
                        final String[] selectionArgs = new String[]{split[1]};

                        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns.DATA},
                                MediaStore.Images.ImageColumns._ID + "=?", selectionArgs, null);

                        if (cursor.moveToFirst()) {
                            String columnIndex = cursor.getString(0);
                            cursor.close();
                            return columnIndex;
                        }
                        else
                            cursor.close();
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            return null;
        }

        return null;
    }

    // MARK: - Helper Methods
    void setProfileImage(String imagePath, boolean updateUsingDefault) {
        ImageView imageView = (ImageView) this.findViewById(R.id.profile_image);
        // ImageView ignores a URI equal to the current one, and upimage.png is reused, so clearing
        // it first forces the new file to be read.
        imageView.setImageURI(null);

        int DEFAULT_RCID = R.drawable.commonusericon;
        if (imagePath != null) {
            imageView.setImageURI(Uri.parse(imagePath));
            this.imagePath = imagePath;
            if (updateUsingDefault) {
                usingDefaultImage = false;
            }
        } else {
            imageView.setImageResource(DEFAULT_RCID);
            usingDefaultImage = true;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        /* NOP */
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        /* NOP */
    }

    @Override
    public void afterTextChanged(Editable s) {
        View saveButton = findViewById(R.id.header_button_save);
        // Save is hidden for an empty name or without agreement; disabled is not checked here.
        saveButton.setVisibility(s.length() == 0 || !rankingAgreed ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The resolved path is used when its file exists. Otherwise the content stream is copied
        // into upimage.png. A missing file, a failed copy or an IOException falls through to the
        // error alert, and a cancelled picker shows nothing.
        if (resultCode == Activity.RESULT_OK) {
            /*  イメージPickerから選択された画像を処理  */
            String imageFilePath = getImagePathFromResult(requestCode, intent);
            if (imageFilePath == null || imageFilePath.length()==0) {
                // The copy may go to the same upimage.png that the later upload trims and
                // overwrites.
                try (InputStream stream = new BufferedInputStream(getContentResolver().openInputStream(intent.getData()))) {
                    String tempFilePath = MyHelpers.currentActivity.getFilesDir().getAbsolutePath() + "/upimage.png";
                    if(MyHelpers.saveStreamToFile(stream,tempFilePath)) {
                        stream.close();
                        System.gc();
                        setProfileImage(tempFilePath,true);
                        imageChanged = true;
                        return;
                    }
                } catch (
                IllegalArgumentException e) {
                    showErrorIf(true);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                File uploadImageFile = new File(imageFilePath);
                if (uploadImageFile.exists()) {
                    System.gc();
                    setProfileImage(imageFilePath, true);
                    imageChanged = true;
                    return;
                }
            }
            showErrorIf(true);
        } else {
            showErrorIf(false);
        }
    }

    /**
     * Flips the stored agreement and relabels the button. A new agreement with no user id
     * registers one, and an agreement with an empty name reloads the profile. apply writes in
     * memory at once, so updateViews already sees the new value.
     */
    public void onClickAgree(View view) {
        if (disabled) {
            return;
        }

        AppBean.playSoundEffect("se_ok_s");
        boolean agreed = !LeaderBoardActivity.isRankingAgreed();
        SharedPreferences sp = MyHelpers.getPreferences();
        SharedPreferences.Editor ed = sp.edit();
        ed.putBoolean("rankingAgreement", agreed);
        ed.apply();
        updateViews();
        Button commitButton = (Button) this.findViewById(R.id.profile_agree_button);
        EditText nameField = ((EditText) this.findViewById(R.id.profile_name_input));
        commitButton.setText(agreed ? R.string.ranking_register_button : R.string.ranking_cancel_button);
        if (rankingAgreed && LeaderBoardActivity.getRankingUserId()==null) {
            registerRankingUser();
        } else if (rankingAgreed && nameField.getText().length()==0) {
            loadProfile();
        }
    }

    @Override
    public void onClickBack(View view) {
        // While the progress view is visible a request is running, so Back does nothing.
        View progressView = findViewById(R.id.profile_progress_container);
        if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
            return;
        }
        AppBean.playSoundEffect("se_back");
        finish();
        if (CommonPopup.onCloseCallback != null) {
            CommonPopup.onCloseCallback.onResult(false, null);
        }
    }

    /**
     * Sends name, country, gender and a clear-picture flag, and uploads a changed picture only
     * after that call succeeds. For example, picking a picture after a default one was shown sets
     * usingDefaultImage false and imageChanged true, so clearImage is false and the upload
     * follows. Deleting sets imagePath null, so clearImage is true and no upload runs.
     */
    public void onClickComplete(View view) {
        if (disabled) {
            return;
        }
        AppBean.playSoundEffect("se_back");
        EditText nameField = ((EditText) this.findViewById(R.id.profile_name_input));

        /*  save profile  */
        final String name = nameField.getText().toString();
        // Converts back to the server's 1-based value; index 0 sends "1".
        final String sex = "" + (sexIndex + 1);
        final String country = this.country;
        final boolean clearImage = (imageChanged && imagePath==null) || usingDefaultImage;

        final View progressView = findViewById(R.id.profile_progress_container);
        progressView.setVisibility(View.VISIBLE);
        GameUser.getInstance().updateProfile(LeaderBoardActivity.getRankingUserId(), name, country, sex, clearImage,
                new GameUser.OnResponseJson() {
                    @Override
                    public void onResponce(final boolean st, final JSONObject result) {
                        MyHelpers.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressView.setVisibility(View.GONE);
                                if (!st) {
                                    MyHelpers.showAlert(null, getString(R.string.ranking_unknown_error));
                                    return;
                                }
                                if (imageChanged && !clearImage) {
                                    uploadProfileImage(OptionProfileActivity.this, imagePath);
                                }
                                else
                                {
                                    finishWithResult(OptionProfileActivity.this, true);
                                }
                            }
                        });
                    }
                });
    }

    public void onClickCountry(View view) {
        if (disabled) {
            return;
        }
        AppBean.playSoundEffect("se_ok_s");

        AlertDialog.Builder builder = new AlertDialog.Builder(MyHelpers.getDialogContext(this));
        builder.setTitle(R.string.ranking_title_select_country);
        String[] array = getResources().getStringArray(R.array.ranking_profile_country);
        String name = this.country;
        // where stays -1 when the current country is not in the array (such as "---"), so the
        // dialog opens with nothing checked.
        int where = -1;
        int pos = -1;
        for (String entry : array) {
            pos++;
            if (entry.equals(name)) {
                where = pos;
                break;
            }
        }
        builder.setSingleChoiceItems(array, where, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppBean.playSoundEffect("se_back");
                    TextView txtView = (TextView) findViewById(R.id.profile_country_input);
                    String[] names = MyHelpers.currentActivity.getResources().getStringArray(R.array.ranking_profile_country);
                    // The choice updates both the field and the label, and the dialog closes on
                    // the first tap.
                    country = names[which];
                    txtView.setText(country);
                    dialog.cancel();
                }});
        builder.show();
    }

    public void onClickSex(View view) {
        if (disabled) {
            return;
        }
        AppBean.playSoundEffect("se_ok_s");

        AlertDialog.Builder builder = new AlertDialog.Builder(MyHelpers.getDialogContext(this));
        builder.setTitle(R.string.ranking_title_select_sex);
        builder.setSingleChoiceItems(
                getResources().getStringArray(R.array.ranking_profile_sex),
                sexIndex,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppBean.playSoundEffect("se_back");
                        // Stored as the zero-based index; onClickComplete adds one when saving.
                        sexIndex = which;
                        TextView txtView = (TextView) findViewById(R.id.profile_sex_input);
                        String[] names = MyHelpers.currentActivity.getResources().getStringArray(R.array.ranking_profile_sex);
                        txtView.setText(names[which]);
                        dialog.cancel();
                    }});
        builder.show();
    }

    public void onClickTermsOfService(View view) {
        if (disabled) {
            return;
        }
        AppBean.playSoundEffect("se_ok_s");

        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", this.getString(R.string.ranking_terms_of_service));
        String lang = MyHelpers.getLanguage();
        // The page URL is the ranking base plus ranking/<language>/0/agreement/, and closeUrl is
        // handed to WebViewActivity as given.
        intent.putExtra("url", Constant.Ranking.getBaseUrl()+"ranking/"+lang+"/0/agreement/");
        intent.putExtra("closeUrl", "/profile_edit/");

        this.startActivity(intent);
    }

    public void onClickUserImage(View view) {
        if (disabled) {
            return;
        }
        AppBean.playSoundEffect("se_ok_s");

        AlertDialog.Builder builder = new AlertDialog.Builder(MyHelpers.getDialogContext(this));
        builder.setTitle(R.string.ranking_profile_image);
        String[] items = {
            getString(R.string.ranking_profile_choose_image),
            getString(R.string.ranking_profile_delete_image)
        };
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppBean.playSoundEffect("se_back");
                dialog.cancel();
                // Item 0 opens the picker. Item 1 deletes only locally, showing the default icon,
                // and the server picture is cleared when the profile is saved.
                if (which == 0) {
                    openImagePicker(OptionProfileActivity.this);
                } else {
                    imageChanged = true;
                    imagePath = null;
                    setProfileImage(null, false);
                }
            }});
        builder.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the orientation-dependent layout, icons, theme and top background that
        // onCreate sets up.
        this.applyOrientationSetting(newConfig.orientation);
        MyBaseActivity.updateIconVisibility(this, newConfig.orientation);
        SolitaireBaseActivity.applyColorTheme(this);
        SolitaireBaseActivity.setTopBackground(this, newConfig.orientation, R.id.back);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        this.setContentView(R.layout.activity_option_profile);
        TextView titleText = (TextView) findViewById(R.id.title);
        titleText.setText(R.string.ranking_profile);
        Configuration config = getResources().getConfiguration();
        this.applyOrientationSetting(config.orientation);
        MyBaseActivity.updateIconVisibility(this, config.orientation);
        SolitaireBaseActivity.applyColorTheme(this);
        SolitaireBaseActivity.setTopBackground(this, config.orientation, R.id.back);

        // loadProfile runs updateViews, which sets rankingAgreed before it is read just below.
        loadProfile();
        Button commitButton = (Button) findViewById(R.id.profile_agree_button);
        if (rankingAgreed) {
            commitButton.setText(R.string.ranking_register_button);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.onStartAd();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // 901 and 902 are the codes from openImagePicker. On a grant the picker opens directly
        // without a second permission check, and a missing picker app is silently ignored. Both
        // codes return without calling super; any other code is passed to super.
        switch (requestCode) {
            case 901:
            case 902:{
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                        startActivityForResult(intent, REQUEST_PICK_IMAGE);
                    } catch (ActivityNotFoundException ex) {
                    }
                }
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
