// Stand-in for the Five ad SDK's minified base type of its ads (SDK not served here): b() sets
// the load listener and c() the view-event listener.
package com.elvovia.ad;

public interface h_2 {
    void b(FiveAdLoadListener listener);

    void c(FiveAdViewEventListener listener);
}
