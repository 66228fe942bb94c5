/*
 * Stand-in for the ads library's listener: the action to run once the ad step is over.
 */
package com.tellato.android.ads;

public interface ActionAdListener {
    void startAction();
}
