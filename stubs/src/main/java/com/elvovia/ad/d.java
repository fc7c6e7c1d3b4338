// Stand-in for the Five ad SDK's minified config class (SDK not served here): the app id, with
// field b as the test-mode flag.
package com.elvovia.ad;

public class d {
    public boolean b;

    public d(String appId) {
    }
}
