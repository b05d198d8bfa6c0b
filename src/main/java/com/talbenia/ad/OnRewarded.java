/*
 * Callback for a rewarded ad: one call on reward, one on close.
 */
package com.talbenia.ad;

public interface OnRewarded {
    void onCompleted();

    void onClosed();
}
