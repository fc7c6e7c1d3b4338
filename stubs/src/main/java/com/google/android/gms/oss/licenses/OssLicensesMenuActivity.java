// Stand-in for play-services-oss-licenses' OssLicensesMenuActivity (not served here, nor its Gradle plugin
// that gathers the licence texts): a plain screen that says so.
package com.google.android.gms.oss.licenses;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OssLicensesMenuActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Open source licences are not included in this build.");
        setContentView(text);
    }
}
