/*
 * Stand-in for the ads library's rewarded video listener.
 */
package com.tellato.android.ads;

public interface ActionAdRewardListener {
    void startActionSuccess(String itemName, int itemNumber);

    void startActionFailed();
}
