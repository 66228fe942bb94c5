/*
 * Single-method callback interface; remoteConfigFetched takes no arguments and returns nothing.
 */
package com.jalbeza.app.cupcake_maker_salon.listeners;

public interface OnRemoteConfigFetch {
    void remoteConfigFetched();
}
