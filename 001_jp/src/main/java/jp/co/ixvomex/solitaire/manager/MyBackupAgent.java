package jp.co.ixvomex.solitaire.manager;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupManager;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

import jp.co.ixvomex.solitaire.util.MyHelpers;

/**
 * Android backup of the option preferences and the play records. After a restore, restored tells
 * GameOptions to check for downloaded images that did not come back.
 */
public class MyBackupAgent extends BackupAgentHelper {

	/** Set after the system restored this app's data; GameOptions reads and clears it. */
	public static boolean restored;
	/** requestBackup is passed on only while this is set. */
	public static boolean backupEnabled = true;

	@Override
	public void onCreate() {
		addHelper("prefs", new SharedPreferencesBackupHelper(this, getPackageName() + "_preferences"));
		addHelper("files", new FileBackupHelper(this, "allPlayedInfo"));
	}

	@Override
	public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
		super.onRestore(data, appVersionCode, newState);
		restored = true;
	}

	/**
	 * Tells the backup manager the data changed, so it is backed up at its next pass.
	 */
	public static void backup() {
		new BackupManager(MyHelpers.getContext()).dataChanged();
	}

	public static void requestBackup() {
		if (backupEnabled)
			backup();
	}
}
