/*
 * Backs up and restores the player's game data through cloud storage, in a file named after the
 * signed-in account's uid. For a backup, startSignIn opens the sign-in screen, and on success
 * uploadBackup collects filtered preferences, play info, monthly cleared counts, daily challenge
 * data and the app version into one JSON object, gzips it and uploads it. For a restore,
 * showFirstLaunchPopup offers the choice, downloadBackup fetches and parses the file into
 * restoredJson, and showRestoreConfirm lets the user apply it through applyBackupJson, which
 * handles Android and iOS layouts. The flows share progressView, savedOrientation and
 * signInCallback. Each popup stores its main listener so the back key can run it, and the flows
 * end by signing out.
 */
package jp.co.ixvomex.solitaire.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.Constant;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.common.GameUser;
import jp.co.ixvomex.solitaire.gameparts.DailyChallengeManager;
import jp.co.ixvomex.solitaire.gameparts.DatabaseManager;
import jp.co.ixvomex.solitaire.gameparts.PlayInformation3;
import jp.co.ixvomex.solitaire.gameparts.WinningDealsManager;
import jp.co.ixvomex.solitaire.games.Games;
import jp.co.ixvomex.solitaire.manager.MyBackupAgent;
import jp.co.ixvomex.solitaire.util.MyHelpers;
import jp.co.ixvomex.solitaire.util.PopupHelpers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;



/**
 * Abstract base for activities that offer backup and restore. onRestoreFinished is an empty hook
 * that runs after a completed restore, and showFirstLaunchPopup can be overridden by subclasses.
 */
public abstract class GoogleBackupActivity extends MyBaseActivity
{
	/**
	 * Request code that onActivityResult matches to send the sign-in result to onSignInResult.
	 */
	static final int RC_SIGN_IN_FIREBASE = 9002;
	static final String TAG = GoogleBackupActivity.class.getSimpleName();
	/**
	 * Set by startSignIn and cleared in onSignInResult before it is invoked, so each sign-in
	 * result reaches the callback at most once.
	 */
	protected Handler.Callback signInCallback;
	/**
	 * Parsed backup, set by downloadBackup and read by the restore button in showRestoreConfirm.
	 * It is cleared when the restore completes or the first-launch popup opens.
	 */
	public JSONObject restoredJson;
	String backupText;
	/**
	 * Reset to false just before the upload and set true only by the upload success listener. The
	 * backup flow reads it to choose between the success and failure popups.
	 */
	public boolean backupSucceeded;
	/**
	 * True only when the downloaded file gunzipped to text that parsed into a non-empty JSON
	 * object.
	 */
	public boolean restoreLoaded;
	/**
	 * The processBar view while a flow is running. It is null otherwise, and then
	 * setProgressVisible does nothing. onKeyDown treats a non-null value as a running flow.
	 */
	View progressView;
	/**
	 * Orientation requested before a popup locks the screen to its current orientation. Every path
	 * that ends a flow puts it back.
	 */
	int savedOrientation;
	/**
	 * Set true when the user picks restore or skips the first-launch popup, and set false when
	 * that popup is shown.
	 */
	boolean backupRequested =false;

	/**
	 * When it is true at the end of an upload, the backup is reported as failed and the flag is
	 * cleared.
	 */
	public static boolean backupDone;


	/**
	 * Builds the whole backup as one JSON object, gzips it and uploads it to getBackupPath. The
	 * callback runs once, from the upload's failure or success listener. The caller wraps its own
	 * work in runOnUiThread, and it must run while a user is signed in.
	 */
	static void uploadBackup(final GoogleBackupActivity me, Runnable callback) {
		final Runnable finishedCallback = callback;

		// Index 0 holds the app preferences and index 1 the default shared preferences. They are
		// written as "p_0" and "p_1", the names applyBackupJson reads back.
		SharedPreferences[] preferences = { MyHelpers.getPreferences(), PreferenceManager.getDefaultSharedPreferences(MyHelpers.getContext()) };
		JSONObject jsonAll = new JSONObject();

		JSONObject jsonPrefs;
		// idxPref starts at -1 and is incremented before use, so it always equals i.
		for (int i=0, idxPref=-1; i<preferences.length; i++) {
			SharedPreferences aPref = preferences[i];
			idxPref++;
			jsonPrefs = new JSONObject();
			try
			{
				// The empty object is put into jsonAll first and filled afterwards. Because
				// jsonAll holds the same reference, the later putOpt calls appear in the backup.
				jsonAll.put("p_" + idxPref, jsonPrefs);
			}
			catch (JSONException e)
			{
				Log.i(TAG, "json 1 error=" + e);
			}
			Map<String, ?> allEntries = aPref.getAll();
			for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
				String key = entry.getKey();
				boolean accept = false;
				// A key is kept only if it begins with some entry of Constant.prefKeys. The loop
				// stops at the first matching prefix, and keys with no match are left out.
				for (String cand : Constant.prefKeys) {
					if (key.startsWith(cand)) {
						accept = true;
						break;
					}
				}
				if (accept) {
					try
					{
						// putOpt skips a null value. Other values keep their stored type, so
						// booleans, strings and numbers come back as the same JSON types.
						jsonPrefs.putOpt(key, entry.getValue());
					}
					catch (JSONException e)
					{
						Log.i(TAG, "json error=" + e);
					}
				}
			}
		}

		{
			JSONObject jsA = new JSONObject();
			try
			{
				// Each play info item writes itself into the shared jsA through toJson. The map's
				// own keys are not written here.
				Map<String, PlayInformation3.PlayInfoItem> map = PlayInformation3.loadPlayInfo();
				for (Map.Entry<String, PlayInformation3.PlayInfoItem> entry : map.entrySet())
				{
					entry.getValue().toJson(jsA);
				}
				jsonAll.put("playI", jsA);
			}
			catch (JSONException e)
			{
				Log.i(TAG, "json 1 error=" + e);
			}
		}

		// Cleared-game counts of the last three years, one entry per month
		{
			// The query range runs from January 1 two years back to day 31 of the current month.
			// For example, in March 2024 (MONTH is 2) key1 is "20220101" and key2 is "20240331".
			Calendar calendar = Calendar.getInstance();
			int yy = calendar.get(Calendar.YEAR);
			int mm = calendar.get(Calendar.MONTH);
			String key1 = String.format("%04d0101", yy - 2);
			String key2 = String.format("%04d%02d31", yy, mm + 1);
			java.util.ArrayList<DatabaseManager.ClearedItem> list = DatabaseManager.getInstance().getClearedItems(key1, key2);
			// All 36 months of the three years are scanned. Months with no cleared items produce
			// no entry.
			for (int y = yy - 2; y <= yy; y++)
			{
				for (int m = 1; m <= 12; m++)
				{
					String ym = String.format("%04d%02d", y, m);
					StringBuilder sb = new StringBuilder();
					for (DatabaseManager.ClearedItem item : list)
					{
						// An item key is the six-character yyyyMM followed by the game name. For
						// example, "202403G" with count 5 becomes "G=5", and a month with several
						// games becomes "A=3,B=1".
						if (item.key.startsWith(ym))
						{
							String game = item.key.substring(6);
							if (sb.length() > 0)
								sb.append(',');
							sb.append(String.format("%s=%d", game, item.count));
						}
					}
					String value = sb.toString();
					if (value.length() > 0)
					{
						// Stored as "game.cleared.ym.202403" with the comma-separated string as
						// value. restoreClearedGames parses this format back.
						String key = String.format("game.cleared.ym.%s", ym);
						try
						{
							jsonAll.put(key, value);
						}
						catch (JSONException e)
						{
							Log.i(TAG, "json daily error=" + e);
						}
					}
				}
			}
		}

		{
			// "DC" and "DCT" are added only when their builder returns an object, so a backup may
			// lack either one.
			JSONObject dcJson = DailyChallengeManager.getInstance().buildJson();
			if (dcJson != null)
			{
				try
				{
					jsonAll.put("DC", dcJson);
				}
				catch (JSONException e)
				{
					Log.i(TAG, "json daily error=" + e);
				}
			}
		}
		{
			JSONObject dcJson = DailyChallengeManager.getInstance().buildTodayJson();
			if (dcJson != null)
			{
				try
				{
					jsonAll.put("DCT", dcJson);
				}
				catch (JSONException e)
				{
					Log.i(TAG, "json daily error=" + e);
				}
			}
		}
		{
			try
			{
				// On restore, a missing appVersion makes applyBackupJson set discardCardType,
				// which only the iOS path uses.
				jsonAll.put("appVersion", MyHelpers.getAppVersion());
			}
			catch (JSONException e)
			{
				Log.i(TAG, "json daily error=" + e);
			}
		}

		String backupStr = jsonAll.toString();
		Log.i(TAG, "jsonall=" + backupStr);

		if (backupStr != null && backupStr.length() > 0) {
			// Reset before the upload, so a true value left from an earlier backup cannot be
			// reported for this one.
			me.backupSucceeded = false;
			Log.i(TAG, "Google+ backupStr=" + backupStr);

			StorageReference storage = FirebaseStorage.getInstance().getReference();
			// The path is built from the current user's uid, so a user must be signed in here.
			StorageReference ref = storage.child(me.getBackupPath());
			Handler handler = MyHelpers.handler;

			byte[] backupData;
			if (backupStr.length() == 0) {
				backupData = null;
			} else {
				// Compresses the UTF-8 bytes in memory. close writes the gzip trailer before
				// toByteArray is called, so the bytes form a complete stream. The second close in
				// finally has no effect after a successful close.
				GZIPOutputStream outputStream = null;
				try {
					ByteArrayOutputStream backupStream = new ByteArrayOutputStream();
					outputStream = new GZIPOutputStream(backupStream);
					outputStream.write(backupStr.getBytes("UTF-8"));
					outputStream.flush();
					outputStream.close();
					backupData = backupStream.toByteArray();
				} catch (IOException ignored) {
					backupData = null;
				} finally {
					if (outputStream != null) {
						try {
							outputStream.close();
						} catch (IOException ignored2) {
							;
						}
					}
				}
			}
			Log.i("gzipgzip", String.format("gzipzzz %d -> %d", backupStr.length(), backupData.length));

			// Each outcome listener runs finishedCallback once. backupSucceeded becomes true only
			// on success.
			UploadTask uploadTask = ref.putBytes(backupData);
			uploadTask.addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(@NonNull Exception exception) {
					Log.i(TAG, "Google+ upload file error " + exception);
					finishedCallback.run();
				}
			});
			uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
				@Override
				public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
					me.backupSucceeded = true;
					Log.i(TAG, "Google+ backup OK");
					finishedCallback.run();
				}
			});
		} else {
			finishedCallback.run();
		}
	}

	/**
	 * Reason 1 (sign-in failed) uses the err1 layout, and every other reason uses the generic
	 * backup error layout. It hides the progress bar, restores the saved orientation and signs
	 * out. The OK listener is stored on the popup so the back key closes it the same way.
	 */
	static void showBackupFailed(final GoogleBackupActivity me, int reason) {
		me.setProgressVisible(false);
		me.progressView = null;
		FrameLayout fr = (FrameLayout) me.findViewById(android.R.id.content);
		PopupHelpers.MyPopup popUp = PopupHelpers.showPopup(fr, reason == 1 ? R.layout.p_google_backup_err1 : R.layout.p_google_backup_err);
		PopupHelpers.currentPopup = popUp;
		{
			View vvv = popUp.window.getContentView();
			View.OnClickListener listener = new View.OnClickListener() {
				public void onClick(View v) {
					me.onClickClosePopup(v);
				}
			};
			MyHelpers.setButtonListener(vvv, R.id.btn_ok, listener);
			popUp.clickListener = listener;
		}
		me.setRequestedOrientation(me.savedOrientation);
		me.signOut();
	}



	/**
	 * Reason 1 (sign-in failed) uses the err1 layout and other reasons use the restore error
	 * layout. OK restores the orientation before showFirstLaunchPopup runs, so that method saves
	 * the original orientation again instead of the locked one, and the user can retry or skip.
	 */
	static void showRestoreFailed(final GoogleBackupActivity me, int reason) {
		me.setProgressVisible(false);
		me.progressView = null;
		FrameLayout fr = (FrameLayout) me.findViewById(android.R.id.content);
		PopupHelpers.MyPopup popUp = PopupHelpers.showPopup(fr, reason == 1 ? R.layout.p_google_backup_err1 : R.layout.p_google_restore_err3);
		PopupHelpers.currentPopup = popUp;
		{
			View vvv = popUp.window.getContentView();
			View.OnClickListener listener = new View.OnClickListener() {
				public void onClick(View v) {
					PopupHelpers.dismissCurrent();
					me.setRequestedOrientation(me.savedOrientation);
					me.showFirstLaunchPopup();
				}
			};
			MyHelpers.setButtonListener(vvv, R.id.btn_ok, listener);
			popUp.clickListener = listener;
		}
		me.signOut();
	}

	/**
	 * restoreLoaded is cleared first, so a failed, empty or unparseable download leaves it false.
	 * The callback runs exactly once on each of the success, parse-error and failure paths.
	 * getBytes fails the task if the file is larger than the 1 MiB limit.
	 */
	static void downloadBackup(final GoogleBackupActivity me, final Runnable callback) {
		final Runnable finishedCallback = callback;

		me.restoreLoaded = false;


		Log.i(TAG, "start restoreGoogleAwait");
		final long ONE_MEGABYTE = 1024 * 1024;

		FirebaseStorage storage = FirebaseStorage.getInstance();
		StorageReference storageRef = storage.getReference();
		Log.i(TAG, "Google+ restore json parse error2 " + me.getBackupPath());
		StorageReference ref = storageRef.child(me.getBackupPath());
		Task<byte[]> downloadTask = ref.getBytes(ONE_MEGABYTE);

		downloadTask.addOnSuccessListener(new OnSuccessListener<byte[]>() {
			@Override
			public void onSuccess(byte[] bytes) {
				try {
					// If gunzip returns null or empty text, no JSON is parsed and restoreLoaded
					// stays false.
					me.backupText = MyHelpers.gunzip(bytes);
					Log.i(TAG, String.format("Google+ restore OK [%s]", me.backupText));
					if (me.backupText != null && me.backupText.length() > 0) {
						me.restoredJson = new JSONObject(me.backupText);
						if (me.restoredJson != null && me.restoredJson.length() > 0)
						{
							me.restoreLoaded = true;
						}
					}
					finishedCallback.run();
				} catch (JSONException e) {
					Log.i(TAG, "Google+ restore json parse error2");
					e.printStackTrace();
					finishedCallback.run();
				}
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(@NonNull Exception exception) {
				Log.i(TAG, "Google+ download file error " + exception);
				finishedCallback.run();
			}
		});
	}

	/**
	 * Strips a trailing ".com" and upper-cases the first letter, so "google.com" becomes "Google".
	 * The id must not be empty after stripping.
	 */
	private static String capitalizeDomain(String providerId){
		if (providerId.endsWith(".com")) {
			providerId = providerId.substring(0, providerId.length() - 4);
		}

		return providerId.substring(0, 1).toUpperCase() + providerId.substring(1);
	}

	/**
	 * Shows the sign-in provider and display name of the current user, who must be signed in. "No"
	 * dismisses the popup and goes through showRestoreFailed with reason 3, which leads back to
	 * the first-launch popup.
	 */
	static void showRestoreConfirm(final GoogleBackupActivity me, final String userId, final boolean fromIos, final String appVer) {
		// A trailing "b" is removed, so "1.2.3b" becomes "1.2.3". A null value stays null.
		final String appVersion = appVer == null || !appVer.endsWith("b") ? appVer : appVer.substring(0, appVer.length() - 1);

		final FrameLayout fr = (FrameLayout) me.findViewById(android.R.id.content);
		PopupHelpers.currentPopup = PopupHelpers.showPopupWithButton(fr, R.layout.p_google_restore_confirm, R.id.btn_no, R.drawable.selector_bgbtn_ok1);
		FirebaseUser aBean = FirebaseAuth.getInstance().getCurrentUser();
		String dispName = aBean.getDisplayName();
		String serviceName = "";
		// The entry at index 1 is read only when the provider list has more than one entry. Its id
		// is shown through capitalizeDomain.
		if (aBean.getProviderData().size() > 1) {
			serviceName = capitalizeDomain(aBean.getProviderData().get(1).getProviderId());
		}
		((TextView) PopupHelpers.currentPopup.window.getContentView().findViewById(R.id.txtBackupAt)).setText(serviceName);
		((TextView) PopupHelpers.currentPopup.window.getContentView().findViewById(R.id.txtWithName)).setText(dispName);
		{
			PopupHelpers.MyPopup popUp = PopupHelpers.currentPopup;
			{
				View vvv = popUp.window.getContentView();
				View.OnClickListener listener = new View.OnClickListener() {
					public void onClick(View v) {
						PopupHelpers.dismissCurrent();
						showRestoreFailed(me, 3);
					}
				};
				MyHelpers.setButtonListener(vvv, R.id.btn_no, listener);
				popUp.clickListener = listener;
			}
		}
		// On a successful apply, the winning deals are synced while the progress bar shows, and
		// then the success popup appears. If the apply fails, the user goes to the restore-failed
		// popup with reason 3.
		MyHelpers.setButtonListener(PopupHelpers.currentPopup.window.getContentView(), R.id.btn_restore, new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (applyBackupJson(me, me.restoredJson, fromIos, appVersion))
				{
					PopupHelpers.dismissCurrent();
					Log.i(TAG, "Google+ apply OK");

					me.setProgressVisible(true);
					WinningDealsManager.syncWinningDeals(new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							// The success popup is shown whatever msg.arg1 reports for the deal
							// sync.
							Log.i(TAG, "Google+deal download result=" + msg.arg1);
							me.setProgressVisible(false);
							PopupHelpers.MyPopup popUp = PopupHelpers.showPopup(fr, R.layout.p_google_restore_ok);
							PopupHelpers.currentPopup = popUp;
							{
								View vvv = popUp.window.getContentView();
								// Clears all restore state and restores the orientation. It marks
								// the first flow as done by a restore, signs out, reloads the user
								// and calls the onRestoreFinished hook, in that order.
								View.OnClickListener listener = new View.OnClickListener() {
									public void onClick(View v) {
										me.setProgressVisible(false);
										me.progressView = null;
										PopupHelpers.dismissCurrent();
										me.restoredJson = null;
										me.backupText = null;
										me.restoreLoaded = false;
										me.setRequestedOrientation(me.savedOrientation);
										me.initFirstFlowFlags(true);
										me.signOut();
										GameUser.getInstance().onResume();
										me.onRestoreFinished();
									}
								};
								MyHelpers.setButtonListener(vvv, R.id.btn_ok, listener);
								popUp.clickListener = listener;
							}
							return true;
						}
					});
				}
				else
				{
					Log.i(TAG, "Google+ apply error");
					PopupHelpers.dismissCurrent();
					showRestoreFailed(me, 3);
				}
			}
		});

	}

	/**
	 * Chooses the iOS mapping when fromIos is true. Otherwise the backup must contain "p_0", "p_1"
	 * and "playI", and a missing one throws JSONException, which gives false. Preferences
	 * committed before a later failure stay written.
	 */
	static boolean applyBackupJson(GoogleBackupActivity me, JSONObject json, boolean fromIos, String appVersion) {
		boolean result;
		// A backup with no appVersion sets discardCardType, which makes applyIosBackup skip
		// "options.cardType".
		boolean discardCardType = appVersion == null;

		if (fromIos) {
			result = me.applyIosBackup(json, discardCardType);
		}
		else {
			try {
				JSONObject jsonPrefs = json.getJSONObject("p_0");
				SharedPreferences prefs = MyHelpers.getPreferences();
				SharedPreferences.Editor editor = prefs.edit();
				Iterator<String> keys = jsonPrefs.keys();

				while (keys.hasNext()) {
					String key = keys.next();
					Object aObj = jsonPrefs.get(key);
					Log.i(TAG, "Google+ p_0 " + key + "=" + aObj + "(" + aObj.getClass() + ")");
					if (aObj instanceof String) {
						editor.putString(key, (String) aObj);
					}
					else if (aObj instanceof Boolean) {
						editor.putBoolean(key, (Boolean) aObj);
					}
					else if (aObj instanceof Number) {
						double dd = ((Number)aObj).doubleValue();
						if (key.equals("app.ocoin") || key.equals("app.acoin")) {
							editor.putLong(key, ((Number)aObj).longValue());
						}
						else if (dd == (int)dd) {
							editor.putInt(key, ((Number)aObj).intValue());
						}
						else {
							editor.putFloat(key, (float)dd);
						}
					}
					else {
						Log.i(TAG, "Google+ p_0 ignore " + key + "=" + aObj + "(" + aObj.getClass() + ")");
					}
				}
				editor.commit();

				// Handled like p_0 without the coin keys. Any number under a key starting with
				// "hiscore_" sets saveHiscore so play info is reloaded below.
				JSONObject jsonDefaultPrefs = json.getJSONObject("p_1");
				SharedPreferences.Editor editorDefault = PreferenceManager.getDefaultSharedPreferences(MyHelpers.getContext()).edit();
				Iterator<String> defaultKeys = jsonDefaultPrefs.keys();
				boolean saveHiscore = false;

				while (defaultKeys.hasNext()) {
					String key = defaultKeys.next();
					Object aObj = jsonDefaultPrefs.get(key);
					Log.i(TAG, "Google+ p_0 " + key + "=" + aObj + "(" + aObj.getClass() + ")");
					if (aObj instanceof String) {
						editorDefault.putString(key, (String) aObj);
					}
					else if (aObj instanceof Boolean) {
						editorDefault.putBoolean(key, (Boolean) aObj);
					}
					else if (aObj instanceof Number) {
						double dd = ((Number)aObj).doubleValue();
						if (dd == (int)dd) {
							editorDefault.putInt(key, ((Number)aObj).intValue());
						}
						else {
							editorDefault.putFloat(key, (float)dd);
						}
						if (key.startsWith("hiscore_")) {
							saveHiscore = true;
						}
					}
					else {
						Log.i(TAG, "Google+ p_0 ignore " + key + "=" + aObj + "(" + aObj.getClass() + ")");
					}
				}
				editorDefault.commit();

				JSONObject jsonA = json.getJSONObject("playI");
				Log.i(TAG, "Google+ json playInfo items " + jsonA.length());
				// The Android path passes no game-name map. The iOS path passes
				// Games.getGameNames.
				PlayInformation3.restorePlayInfo(jsonA, null);
				// loadPlayInfo runs while hiscoreEnabled is true, the flag is cleared, and then
				// the loaded map is saved.
				if (saveHiscore) {
					PlayInformation3.hiscoreEnabled = true;
					HashMap<String, PlayInformation3.PlayInfoItem> map = PlayInformation3.loadPlayInfo();
					PlayInformation3.hiscoreEnabled = false;
					PlayInformation3.savePlayInfo(map);
				}

				if (json.has("DC")) {
					DailyChallengeManager.getInstance().restoreFromJson(json.getJSONObject("DC"));
				}
				if (json.has("DCT")) {
					DailyChallengeManager.getInstance().restoreDailyFromJson(json.getJSONObject("DCT"));
				}
				// Saved once, after whichever of the two daily challenge parts were restored.
				if (json.has("DC") || json.has("DCT")) {
					DailyChallengeManager.getInstance().save();
				}

				// If the monthly cleared counts fail to save, the method returns false before
				// resetGameState runs.
				if (!me.restoreClearedGames(json)) {
					return false;
				}
				me.resetGameState();
				result = true;
			} catch (JSONException e) {
				result = false;
				Log.i(TAG, "Google+ json apply Exception " + e);
			}
		}

		return result;
	}

	// Backups made by the iOS app use their own option keys, mapped here to the local preferences
	private boolean applyIosBackup(final JSONObject json, final boolean discardCardType) {
		boolean result = true;
		SharedPreferences prefs = MyHelpers.getPreferences();
		HashMap<Integer, String> mapGameNames = Games.getGameNames();

		try {
			SharedPreferences.Editor editor = prefs.edit();
			SharedPreferences.Editor editorDefault = PreferenceManager.getDefaultSharedPreferences(MyHelpers.getContext()).edit();
			Iterator<String> keys = json.keys();
			boolean saveHiscore = false;
			HashMap<String, PlayInformation3.PlayInfoItem> mapPendingPI = new HashMap<>();
			while (keys.hasNext()) {
				String key = keys.next();

				Object aObj = json.get(key);
				Log.i(TAG, "Google+ " + key + "=" + aObj + "(" + aObj.getClass() + ")");
				// Drops the card type when the backup has no appVersion.
				if (discardCardType && aObj instanceof String && key.equals("options.cardType")) {
					continue;
				}
				if (aObj instanceof String) {

					// "di.all" is copied unchanged into the app preferences.
					if (key.equals("di.all")) {
						editor.putString(key, (String)aObj);
						continue;
					}

					boolean bFound = false;
					// Strings are looked up only in restoreItemsRanking, and the first item whose
					// optionKey matches decides where the value goes.
					for (Constant.IOSRestoreItem item : Constant.restoreItemsRanking) {
						if (key.equals(item.optionKey)) {
							bFound = true;
							if (item.restoreType == 1) {
								editor.putString(item.legacyKey, (String) aObj);
							}
							else if (item.restoreType == 2) {
								editorDefault.putString(item.legacyKey, (String) aObj);
							}
							break;
						}
					}
					if (bFound) {
						continue;
					}

				}
				else if (aObj instanceof Boolean) {
					if (key.equals("options.disableLandscape")) {
						// true is stored as "1" and false as "0" under "deviceOrientation".
						String newValue = "" + (((Boolean)aObj).booleanValue() ? 1 : 0);
						editorDefault.putString("deviceOrientation", newValue);
					}
					else if (key.equals("options.clearedMark")) {
						editorDefault.putString("options_cleared_mark", ((Boolean)aObj).booleanValue() ? "true" : "false");
					}
					else {
						boolean bFound = false;
						for (Constant.IOSRestoreItem item : Constant.restoreItemsOptions) {
							if (key.equals(item.optionKey)) {
								bFound = true;
								if (item.restoreType == 1) {
									if (item.syncMode == 2) {
										editor.putString(item.legacyKey, "" + aObj);
									} else {
										editor.putBoolean(item.legacyKey, (Boolean) aObj);
									}
								} else if (item.restoreType == 2) {
									if (item.syncMode == 2) {
										editorDefault.putString(item.legacyKey, "" + aObj);
									} else {
										editorDefault.putBoolean(item.legacyKey, (Boolean) aObj);
									}
								}
								break;
							}
						}
						if (bFound) {
							continue;
						}
					}
				}
				else if (aObj instanceof Number) {
					boolean bNeedContinue = false;
					// For example, "hiscore_5_2" splits into "hiscore", "5" and "2". The game name
					// comes from id 5, and the value goes under hiscoreKey(game, 2, -1). The value
					// must be an Integer for the cast.
					if (key.startsWith("hiscore_")) {
						String[] items = key.split("_");
						if (items != null && items.length == 3) {
							String game = mapGameNames.get(Integer.valueOf(items[1]));
							if (game != null) {
								int iSt = -1;
								try {
									iSt = Integer.valueOf(items[2]);
								}
								catch (NumberFormatException e) {
									bNeedContinue = true;
								}
								if (!bNeedContinue) {
									int newValue = (Integer) aObj;
									String key1 = PlayInformation3.hiscoreKey(game, iSt, -1);
									editorDefault.putInt(key1, newValue);
									saveHiscore = true;
								}
							}
						}
					}
					else if (key.startsWith("winning_offset_")) {
						String[] items = key.split("_");
						if (items != null && items.length == 3) {
							String group = items[2];
							if (group != null) {
								int newValue = (Integer) aObj;
								key = "winning_offset_" + group;
								editor.putInt(key, newValue);
								Log.i("Google+", String.format("save %s=%d", key, newValue));
							}
						}
					}
					else if (key.equals("options.autoOpenStock")) {
						// 1 becomes "true" and any other value becomes "false".
						boolean newValue = ((Integer)aObj).intValue() == 1;
						editorDefault.putString("options_auto_open_stock", newValue ? "true" : "false");
					}
					else if (key.equals("options.touchMode")) {
						// 0 stays "0" and any other value becomes "2".
						String newValue = "" + ((((Integer)aObj).intValue() == 0) ? 0 : 2);
						editorDefault.putString("options_touch_mode", newValue);
					}
					else if (key.equals("favorites.sort")) {
						editorDefault.putInt("favorites.sort", (Integer)aObj);
					}
					else if (key.equals("options.presetBackImageNo") || key.equals("options.cardBackNo")) {
					}
					else if (key.startsWith("daily.")) {
						// "daily." and coin values are stored as long, so values beyond the int
						// range survive.
						editor.putLong(key, ((Number)aObj).longValue());
					}
					else if (key.startsWith("app.ocoin")) {
						editor.putLong(key, ((Number)aObj).longValue());
					}
					else if (key.startsWith("app.acoin")) {
						editor.putLong(key, ((Number)aObj).longValue());
					}
					else if (key.startsWith("countByGame_")) {
						String[] items = key.split("_");
						if (items.length > 1) {
							String game = mapGameNames.get(Integer.valueOf(items[1]));
							if (game == null) continue;
							int newValue = (Integer) aObj;
							PlayInformation3.PlayInfoItem item = new PlayInformation3.PlayInfoItem(game);
							item.countClear = newValue;
							mapPendingPI.put(game, item);
						}
					}
					else {
						boolean bFound = false;
						// Numbers that match no earlier rule are looked up in restoreItemsDisplay
						// and stored as int or as string.
						for (Constant.IOSRestoreItem item : Constant.restoreItemsDisplay)
						{
							if (key.equals(item.optionKey)) {
								bFound = true;
								if (item.restoreType == 1)
								{
									if (item.syncMode == 2) {
										editor.putString(item.legacyKey, "" + aObj);
									} else {
										editor.putInt(item.legacyKey, (Integer) aObj);
									}
								} else if (item.restoreType == 2) {
									if (item.syncMode == 2) {
										editorDefault.putString(item.legacyKey, "" + aObj);
									} else {
										editorDefault.putInt(item.legacyKey, (Integer) aObj);
									}
								}
								break;
							}
						}
						if (bFound) continue;
					}
				}
				else if (aObj instanceof JSONArray) {
					JSONArray arr = (JSONArray) aObj;
					int len = arr.length();
					// Game ids become a comma-separated list of names. For ids [3, 99, 7] where 99
					// is unknown, the result is the names of 3 and 7 joined by a comma.
					if (key.equals("options.favoriteList"))
					{
						StringBuffer sb = new StringBuffer();
						for (int idx = 0; idx < len; idx++)
						{
							String game = mapGameNames.get(arr.getInt(idx));
							if (game != null) {
								if (sb.length() > 0) sb.append(",");
								sb.append(game);
							}
						}
						editorDefault.putString("favorite_games", sb.toString());
					}
				}
				else {
					Log.i(TAG, "Google+ p_0 ignore " + key + "=" + aObj + "(" + aObj.getClass() + ")");
				}
			}

			// Clears the card front, card back and preset back image entries, plain and "D"
			// variants, from the default preferences.
			editorDefault.remove("options_card");
			editorDefault.remove("options_card_back");
			editorDefault.remove("options_preset_backimage");
			editorDefault.remove("options_cardD");
			editorDefault.remove("options_card_backD");
			editorDefault.remove("options_preset_backimageD");

			// Both editors are committed before play info restore, hiscore reload and merge read
			// or write the stores.
			editor.commit();
			editorDefault.commit();

			{
				// The iOS layout uses "PlayI" with a capital P. A missing key throws
				// JSONException, so the method returns false and resetGameState does not run.
				JSONObject jsonA = json.getJSONObject("PlayI");
				Log.i(TAG, "Google+ json playInfo items " + jsonA.length());
				PlayInformation3.restorePlayInfo(jsonA, mapGameNames);
			}
			if (saveHiscore) {
				PlayInformation3.hiscoreEnabled = true;
				{
					HashMap<String, PlayInformation3.PlayInfoItem> map = PlayInformation3.loadPlayInfo();
					PlayInformation3.hiscoreEnabled = false;
					PlayInformation3.savePlayInfo(map);
				}
			}
			// Merge the clear counts into the stored play info, keeping the larger count
			{
				if (mapPendingPI.size() > 0) {
					HashMap<String, PlayInformation3.PlayInfoItem> map = PlayInformation3.loadPlayInfo();
					// Keeps the larger count. For example, stored 10 and pending 7 keep 10.
					// Matched entries are removed from the pending map, and the rest are added as
					// new items.
					if (map.size() > 0) {
						for (Map.Entry<String, PlayInformation3.PlayInfoItem> entry : map.entrySet()) {
							String key = entry.getKey();
							if (mapPendingPI.containsKey(key)) {
								entry.getValue().countClear = Math.max(entry.getValue().countClear, mapPendingPI.get(key).countClear);
								mapPendingPI.remove(key);
							}
						}
					}
					for (Map.Entry<String, PlayInformation3.PlayInfoItem> entry : mapPendingPI.entrySet()) {
						String key = entry.getKey();
						map.put(key, entry.getValue());
					}
					PlayInformation3.savePlayInfo(map);
				}
			}
			if (json.has("DC")) {
				JSONObject jsonB = json.getJSONObject("DC");
				Log.i(TAG, "Google+ json DC items " + jsonB.length());
				DailyChallengeManager.getInstance().restoreFromJson(jsonB);
			}
			if (json.has("DCT")) {
				JSONObject jsonB = json.getJSONObject("DCT");
				Log.i(TAG, "Google+ json DC items " + jsonB.length());
				DailyChallengeManager.getInstance().restoreDailyFromJson(jsonB);
			}
			if (json.has("DC") || json.has("DCT")) {
				DailyChallengeManager.getInstance().save();
			}


			{

				// Cleared months are restored only if every earlier step succeeded.
				if (result) result = restoreClearedGames(json);
			}
		} catch (JSONException e) {
			result = false;
			Log.i(TAG, "Google+ json apply Exception " + e);
		}
		// Game state is reset only after a fully successful apply.
		if (result) resetGameState();
		return result;
	}

	/**
	 * Writes each "game.cleared.ym.yyyyMM" value back to the database. "A=3,B=1" for 202403
	 * becomes items "202403A" with count 3 and "202403B" with count 1. Parsing of a month stops at
	 * its first element without "=". A non-string value or a non-numeric count throws a runtime
	 * exception that is not a JSONException.
	 */
	private boolean restoreClearedGames(final JSONObject json) throws JSONException {
		boolean result = true;

		String prefix_daily = "game.cleared.ym.";
		Iterator<String> theKeys = json.keys();
		while (theKeys.hasNext())
		{
			String key = theKeys.next();
			if (!key.startsWith(prefix_daily)) continue;
			String keyA = key.substring(prefix_daily.length());

			String aObj = (String) json.get(key);
			java.util.ArrayList<DatabaseManager.ClearedItem> list = new java.util.ArrayList<>();
			String[] yyyyMMs = aObj.split(",");
			for (String aYYYYMM : yyyyMMs)
			{
				String[] keyVals = aYYYYMM.split("=");
				if (keyVals.length < 2)
				{
					break;
				}
				String theKey = keyA + keyVals[0];
				int value = Integer.valueOf(keyVals[1]);
				list.add(new DatabaseManager.ClearedItem(theKey, value));
			}

			// One save per month. The first failure stops the loop and returns false, and months
			// already saved stay saved.
			if (!DatabaseManager.getInstance().saveClearedItems(list))
			{
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * Empties the three lists and persists them through listToString. All six indexes, normal and
	 * "d" variants, are set to -1.
	 */
	public static void resetMultiplayerOptions() {
		GameOptions impl = GameOptions.getInstance();
		impl.cardBackList.clear();
		impl.backgroundList.clear();
		impl.backgroundLightList.clear();
		MyHelpers.saveString("options_mpcb", MyHelpers.listToString(impl.cardBackList));
		MyHelpers.saveString("options_mpbg", MyHelpers.listToString(impl.backgroundList));
		MyHelpers.saveString("options_mpbgl", MyHelpers.listToString(impl.backgroundLightList));
		MyHelpers.saveInt("options_mpcb_idx", -1);
		MyHelpers.saveInt("options_mpcb_idxd", -1);
		MyHelpers.saveInt("options_mpbg_idx", -1);
		MyHelpers.saveInt("options_mpbg_idxd", -1);
		MyHelpers.saveInt("options_mpbgl_idx", -1);
		MyHelpers.saveInt("options_mpbgl_idxd", -1);
	}
	/**
	 * Both paths clear "restoreUnsel". Without a restore, it records the first registration time
	 * and logs "K1st2_new" only once. After a restore, it turns the first-user and first-flow
	 * flags off. The startup popups are posted to the handler, so they run after this call
	 * returns.
	 */
	final void initFirstFlowFlags(final boolean restore) {
		SharedPreferences prefs = GameOptions.getInstance().getPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("restoreUnsel", false);
		if (!restore)
		{
			GameUser.getInstance().lastTime = System.currentTimeMillis();
			{
				final String key = String.format("firstFlow.%s", "K1st2_new");
				if (!prefs.getBoolean(key, false)) {
					MyHelpers.logEvent("K1st2_new");
					editor.putBoolean(key, true);
				}
			}
			GameUser.getInstance();
			editor.putLong("firstRegistTime", GameUser.getInstance().lastTime);
			GameUser.getInstance();
			editor.putBoolean("firstUserRet", true);
		}
		else
		{
			GameUser.getInstance();
			editor.putBoolean("firstUserV2", false);
			GameUser.getInstance();
			editor.putBoolean("firstFlow.enabled", false);
		}
		editor.commit();
		MyHelpers.handler.post(new Runnable() {
			@Override public void run() {
				GameUser.getInstance().runStartupPopups();
				GameUser.getInstance().updateFirstRetention();
			}
		});
	}

	public void onClickClosePopup(View v) {
		AppBean.playSoundEffect("se_ok_s");
		PopupHelpers.dismissCurrent();
		// Runs the sound before dismissing the popup. Hiding the progress bar does nothing when
		// progressView is already null.
		this.setProgressVisible(false);
	}
	private void setProgressVisible(boolean visible) {
		if (this.progressView != null) {
			this.progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
	/**
	 * Delivers arg1 as 1 for signed in and -1 otherwise, with obj always null. The callback is
	 * cleared before it runs, so a callback that starts a new sign-in is not overwritten.
	 */
	public void onSignInResult(boolean signedIn, String unuseArgument) {
		Log.i(TAG, "Google+ after SignIn " + signedIn);
		if (signInCallback != null) {
			Message msg = new Message();
			msg.arg1 = signedIn ? 1 : -1;
			msg.obj = null;
			Handler.Callback cb = signInCallback;
			signInCallback = null;
			cb.handleMessage(msg);
		}
	}

	/**
	 * Clears the multiplayer lists, sets backupEnabled, reloads the user preferences and resets
	 * the options. Then, for the first set (idx 0) and the second set (idx 1), it clears any
	 * selection not prefixed "ps_". Background, card back and card front are kept when the user
	 * owns them as display items. A set name is cleared whenever it lacks the prefix.
	 */
	void resetGameState() {
		resetMultiplayerOptions();

		MyBackupAgent.backupEnabled = true;
		GameUser.getInstance().loadPreferences();
		GameOptions.getInstance().reset();
		// Selections that are neither presets ("ps_") nor display items of the user are cleared
		{
			boolean bSecond;
			for (int idx=0; idx<2; idx++)
			{
				bSecond=(idx != 0);
				{
					GameOptions opt = GameOptions.getInstance();
					String name;
					name = opt.getSetName(bSecond);
					if (name != null && !name.startsWith("ps_")) opt.setSet(null, bSecond);
					name = opt.getBackgroundFor(bSecond);
					if (name != null && !name.startsWith("ps_")
					&& !GameUser.getInstance().isDisplayItem(name))
						opt.saveBackground(null, null, -1, -1, bSecond);
					name = opt.getCardBackFor(bSecond);
					if (name != null && !name.startsWith("ps_")
					&& !GameUser.getInstance().isDisplayItem(name))
						opt.saveCardBack(null, -1, bSecond);
					name = opt.getCardFrontFor(bSecond);
					if (name != null && !name.startsWith("ps_")
					&& !GameUser.getInstance().isDisplayItem(name))
						opt.setCardFront(null, bSecond);
				}
			}
		}
	}

	/**
	 * For uid "abc" the path is "backups/abc.json.gz". A user must be signed in.
	 */
	public String getBackupPath() {
		return String.format("backups/%s.json.gz", FirebaseAuth.getInstance().getCurrentUser().getUid());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		Log.i(TAG, "Google+ : onActivityResult," + requestCode + "," + resultCode);

		if (requestCode == RC_SIGN_IN_FIREBASE) {
			IdpResponse response = IdpResponse.fromResultIntent(resultData);

			// Any result other than RESULT_OK, including cancel, counts as a failed sign-in.
			if (resultCode == RESULT_OK) {
				Log.i(TAG, "Google+ onActivityResult: RC_SIGN_IN_FIREBASE (OK)");
				this.onSignInResult(true, null);
			} else {
				Log.i(TAG, "Google+ onActivityResult: RC_SIGN_IN_FIREBASE (Error)");
				this.onSignInResult(false, null);
			}
			return;
		}

		// Other request codes go to the superclass. A NullPointerException it throws is caught and
		// ignored.
		try
		{
			super.onActivityResult(requestCode, resultCode, resultData);
		}
		catch (NullPointerException ignored) {
		}
	}



	/**
	 * Signs out first, so each backup starts from a signed-out state, then shows the progress bar
	 * and opens sign-in. A failed sign-in shows the failure popup with reason 1.
	 */
	public void onClickBackupStart(View v) {
		PopupHelpers.dismissCurrent();

		this.signOut();

		this.progressView = findViewById(R.id.processBar);

		this.setProgressVisible(true);

		this.startSignIn(new Handler.Callback() {
			@Override public boolean handleMessage(Message msg) {
				Log.i(TAG, "Google+ signed? " + msg.arg1);
				if (msg.arg1 == 1) {
					String userId = (String)msg.obj;
					uploadBackup(GoogleBackupActivity.this, new Runnable() {
						@Override public void run() {
							GoogleBackupActivity.this.runOnUiThread(new Runnable() {
								@Override public void run() {
									Log.i(TAG, "Google+ backup result ? " + backupSucceeded);
									// A set backupDone shows the failure popup even after a
									// successful upload, and is then cleared.
									if (!backupSucceeded || GoogleBackupActivity.backupDone) {
										showBackupFailed(GoogleBackupActivity.this, 2);
										GoogleBackupActivity.backupDone = false;
									}
									else {
										setProgressVisible(false);
										progressView = null;
										PopupHelpers.MyPopup popUp = PopupHelpers.showPopup((FrameLayout) findViewById(android.R.id.content), R.layout.p_google_backup_ok);
										PopupHelpers.currentPopup = popUp;
										{
											View vvv = popUp.window.getContentView();
											View.OnClickListener listener = new View.OnClickListener() {
												public void onClick(View v) {
													onClickClosePopup(v);
												}
											};
											MyHelpers.setButtonListener(vvv, R.id.btn_ok, listener);
											popUp.clickListener = listener;
										}

										FirebaseUser aBean = FirebaseAuth.getInstance().getCurrentUser();
										String dispName = aBean.getDisplayName();
										String serviceName = "";
										if (aBean.getProviderData().size() > 1) {
											serviceName = capitalizeDomain(aBean.getProviderData().get(1).getProviderId());
										}
										((TextView) PopupHelpers.currentPopup.window.getContentView().findViewById(R.id.txtBackupAt)).setText(serviceName);
										((TextView) PopupHelpers.currentPopup.window.getContentView().findViewById(R.id.txtWithName)).setText(dispName);
										// Cleared after success so the next backup starts from
										// false. The orientation is restored and the user is
										// signed out, which ends the flow.
										backupSucceeded = false;
										setRequestedOrientation(savedOrientation);
										signOut();
									}
								}
							});
						}
					});

				}
				else {
					showBackupFailed(GoogleBackupActivity.this, 1);
				}
				return true;
			}
		});
	}

	@Override
	public void onDestroy() {
		// The popup is dismissed only if it was opened by this activity class.
		if (PopupHelpers.currentPopup != null && this.getClass().getName().equals(PopupHelpers.currentPopup.activityName)) {
			PopupHelpers.dismissCurrent();
		}
		this.progressView = null;
		super.onDestroy();
	}
	@Override public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// The back key is handled here only while a popup, progress bar or overlay is present. It
		// runs the popup's stored listener, so back acts like that popup's main button. With only
		// a progress bar or overlay, the key is consumed and nothing runs.
		if (keyCode != KeyEvent.KEYCODE_BACK || (PopupHelpers.currentPopup == null && this.progressView == null && PopupHelpers.currentOverlay == null)) return super.onKeyDown(keyCode, event);
		if (PopupHelpers.currentPopup != null && PopupHelpers.currentPopup.clickListener != null) {
			PopupHelpers.currentPopup.clickListener.onClick(null);
		}
		return true;
	}



	public void startSignIn(Handler.Callback callback) {
		// The callback must be stored before the sign-in screen opens, because the result arrives
		// later through onActivityResult.
		this.signInCallback = callback;

		List<AuthUI.IdpConfig> providers = Arrays.asList(
				new AuthUI.IdpConfig.GoogleBuilder().build());


		AuthUI.SignInIntentBuilder builder = AuthUI.getInstance(FirebaseApp.getInstance()).createSignInIntentBuilder();
		builder.setAvailableProviders(providers);
		Intent signInIntent = builder.build();

		startActivityForResult(signInIntent, RC_SIGN_IN_FIREBASE );

	}

	public void signOut() {
		// Records the sign-out in GameOptions and in preferences before asking the auth UI to sign
		// out.
		GameOptions.getInstance().fireSo = true;
		MyHelpers.saveBoolean("fireSO", true);
		Set<String> providers = AuthUI.SUPPORTED_PROVIDERS;
		AuthUI.getInstance(FirebaseApp.getInstance())
				.signOut(this);
	}



	public void showStartPopup() {
		backupSucceeded = false;
		AppBean.playSoundEffect("se_ok_s");

		{
			// Saved before locking, so the No button and the later flows can put the orientation
			// back.
			savedOrientation = this.getRequestedOrientation();
		}

		{
			// Locks to the current orientation: portrait and landscape map to their fixed modes,
			// and anything else maps to USER.
			int orientation = 0;
			int actOrt = getResources().getConfiguration().orientation;
			switch (actOrt) {
				case Configuration.ORIENTATION_PORTRAIT:
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
				case Configuration.ORIENTATION_LANDSCAPE:
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;
				default:
					orientation = ActivityInfo.SCREEN_ORIENTATION_USER;
					break;
			}
			setRequestedOrientation(orientation);
		}

		PopupHelpers.MyPopup popUp = PopupHelpers.showPopupWithButton((FrameLayout) findViewById(android.R.id.content)
				, R.layout.p_google_backup_start, R.id.btn_no, R.drawable.selector_bgbtn_ok1);
		PopupHelpers.currentPopup = popUp;
		{
			View vvv = popUp.window.getContentView();
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					setRequestedOrientation(savedOrientation);
					PopupHelpers.dismissCurrent();
				}
			};
			MyHelpers.setButtonListener(vvv, R.id.btn_no, listener);
			popUp.clickListener = listener;
		}
	}

	/**
	 * Ends the first-launch flow without a restore. It restores the orientation, suppresses the
	 * user's popups and marks the first flow done through initFirstFlowFlags(false).
	 */
	protected void onFirstFlowDone() {
		this.backupRequested = true;
		this.setRequestedOrientation(savedOrientation);
		PopupHelpers.dismissCurrent();

		GameUser.getInstance().suppressed = true;
		this.initFirstFlowFlags(false);

		this.progressView = null;
		TopActivity.restoreUnselected = false;
	}

	public void onRestoreFinished() {

	}
	/**
	 * Stores the app version as "options.av", locks the orientation and clears any earlier restore
	 * state. It shows the progress bar, then opens the restore popup after 1000 ms.
	 */
	protected void showFirstLaunchPopup() {
		AppBean.playSoundEffect("se_ok_s");

		this.backupRequested = false;

		SharedPreferences preferences = GameOptions.getInstance().getPreferences();
		preferences.edit().putString("options.av", MyHelpers.getAppVersion()).commit();

		{
			this.savedOrientation = this.getRequestedOrientation();
			int actOrt = getResources().getConfiguration().orientation;
			switch (actOrt) {
				case Configuration.ORIENTATION_PORTRAIT:
					actOrt = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
				case Configuration.ORIENTATION_LANDSCAPE:
					actOrt = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;
				default:
					actOrt = ActivityInfo.SCREEN_ORIENTATION_USER;
					break;
			}
			this.setRequestedOrientation(actOrt);
		}

		this.restoreLoaded = false;
		this.backupText = null;
		this.restoredJson = null;

		this.progressView = this.findViewById(R.id.processBar);

		this.setProgressVisible(true);
		MyHelpers.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				restoreLoaded = false;

				{
					SharedPreferences aPref = GameOptions.getInstance().getPreferences();
					SharedPreferences.Editor editor = aPref.edit();
					final String key = String.format("firstFlow.%s", "K1st2_all");
					if (!aPref.getBoolean(key, false)) {
						MyHelpers.logEvent("K1st2_all");
						editor.putBoolean(key, true);
					}

					// Marks the first-user and first-flow flags as on. The K1st2_all event is
					// logged only the first time.
					GameUser.getInstance();
					editor.putBoolean("firstUserV2", true);
					GameUser.getInstance();
					editor.putBoolean("firstFlow.enabled", true);

					editor.commit();
				}


				AppBean.playSoundEffect("se_ok_s");

				FrameLayout fr = (FrameLayout) findViewById(android.R.id.content);
				// The progress bar is hidden 10 ms after the popup is requested.
				MyHelpers.handler.postDelayed(new Runnable()
				{
					@Override public void run() {
						setProgressVisible(false);
					}
				}, 10);
				try {
					PopupHelpers.currentPopup = PopupHelpers.showPopupWithButton(fr, R.layout.p_google_restore_start, R.id.btn_no, R.drawable.selector_bgbtn_ok1);
					PopupHelpers.currentPopup.dismissAction = new Runnable() {
						@Override public void run() {
						}
					};
				}
				catch (WindowManager.BadTokenException e) {
					setProgressVisible(false);
					return;
				}


				if (MyHelpers.isDebug()) {
					View vv = PopupHelpers.currentPopup.window.getContentView().findViewById(R.id.btn_gal_cp);
					if (vv != null) {
						vv.setVisibility(View.VISIBLE);
						PopupHelpers.MyPopup popUp = PopupHelpers.currentPopup;
						{
							View vvv = popUp.window.getContentView();
							View.OnClickListener listener = new View.OnClickListener() {
								public void onClick(View v) {
									GameOptions.getInstance();
									GameOptions.debugGallery = true;
									GameOptions.getInstance().saveAll(null);
									MyHelpers.showToast("ギャラリー/キャンペーンをステージングにしました。");
									onFirstFlowDone();
								}
							};
							MyHelpers.setButtonListener(vvv, R.id.btn_gal_cp, listener);
							// This listener is replaced on the popup by the btn_no listener below,
							// so the back key always runs onFirstFlowDone.
							popUp.clickListener = listener;
						}
					}
				}
				{
					PopupHelpers.MyPopup popUp = PopupHelpers.currentPopup;
					{
						View vvv = popUp.window.getContentView();
						View.OnClickListener listener = new View.OnClickListener() {
							public void onClick(View v) {
								onFirstFlowDone();
							}
						};
						MyHelpers.setButtonListener(vvv, R.id.btn_no, listener);
						popUp.clickListener = listener;
					}
				}
				// Restore path: it logs "K1st2_backup" only once and signs in. It downloads the
				// backup, and on success shows the confirm popup. A sign-in failure gives reason 1
				// and a download or parse failure gives reason 3.
				MyHelpers.setButtonListener(PopupHelpers.currentPopup.window.getContentView(), R.id.btn_restore, new View.OnClickListener() {
					@Override public void onClick(View v) {
						backupRequested = true;
						TopActivity.restoreUnselected = false;

						{
							SharedPreferences aPref = GameOptions.getInstance().getPreferences();
							final String key = String.format("firstFlow.%s", "K1st2_backup");
							if (!aPref.getBoolean(key, false)) {
								MyHelpers.logEvent("K1st2_backup");
								SharedPreferences.Editor editor = aPref.edit();
								editor.putBoolean(key, true);
								editor.commit();
							}
						}

						PopupHelpers.dismissCurrent();


						setProgressVisible(true);
						startSignIn(new Handler.Callback() {
							@Override public boolean handleMessage(Message msg) {
								if (msg.arg1 != 1) {
									showRestoreFailed(GoogleBackupActivity.this, 1);
									return true;
								}
								GoogleBackupActivity.downloadBackup(GoogleBackupActivity.this, new Runnable() {
									@Override
									public void run() {
										GoogleBackupActivity.this.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if (!restoreLoaded) {
													Log.i(TAG, "Google+ json load NG");
													showRestoreFailed(GoogleBackupActivity.this, 3);
													return;
												}

												Log.i(TAG, "Google+ json load OK");
												// The backup counts as iOS only when "fromOS" equals
												// "iOS" exactly.
												boolean fromIos = "iOS".equals(MyHelpers.getJsonString(restoredJson, "fromOS"));
												String appVer = MyHelpers.getJsonString(restoredJson, "appVersion");
												Log.i(TAG, "Google+ from iOS? " + fromIos);
												// The user id is read with "worldRanking.userId" for
												// iOS backups and "p_0/rankingUserId" otherwise,
												// passed to getJsonString as is.
												String userId = MyHelpers.getJsonString(restoredJson
														, fromIos ? "worldRanking.userId" : "p_0" + "/" + "rankingUserId");
												Log.i(TAG, "Google+ load userID OK " + userId);
												setProgressVisible(false);
												GoogleBackupActivity.showRestoreConfirm(GoogleBackupActivity.this, userId, fromIos, appVer);
											}
										});
									}
								});
								return true;
							}
						});
					}
				});

			}
		}, 1000);
	}
}
