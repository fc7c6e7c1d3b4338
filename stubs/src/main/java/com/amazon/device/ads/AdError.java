// Stand-in for Amazon APS's AdError (SDK not served here): what a failed bid reports.
package com.amazon.device.ads;

public class AdError {
    private final String message;

    AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
