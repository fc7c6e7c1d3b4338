// Stand-in for Pangle's PAGAppOpenRequest (SDK not served here).
package com.bytedance.sdk.openadsdk.api.open;

public class PAGAppOpenRequest {
    public PAGAppOpenRequest() {
    }
}
