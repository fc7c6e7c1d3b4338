// Stand-in for Meta Audience Network's Ad (SDK not served here): the common type the listeners receive.
package com.facebook.ads;

public interface Ad {
}
