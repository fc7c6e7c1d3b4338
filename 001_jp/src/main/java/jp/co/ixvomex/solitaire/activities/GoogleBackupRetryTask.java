package jp.co.ixvomex.solitaire.activities;

public final class GoogleBackupRetryTask implements Runnable {
    public final GoogleBackupActivity$3 owner;

    public GoogleBackupRetryTask(GoogleBackupActivity$3 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        GoogleBackupActivity backupActivity = this.owner.this$0;
        // The first-launch popup is skipped once the backup screen has been cancelled.
        if (!backupActivity.cancelled) {
            backupActivity.showFirstLaunchPopup();
        }

    }
}
