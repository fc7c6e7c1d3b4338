// Stand-in for maio's MaioAdsInstance (SDK not served here): no zone can ever show.
package jp.maio.sdk.android;

public class MaioAdsInstance {
    MaioAdsInstance() {
    }

    public boolean canShow(String zoneId) {
        return false;
    }

    public void show(String zoneId) {
    }
}
