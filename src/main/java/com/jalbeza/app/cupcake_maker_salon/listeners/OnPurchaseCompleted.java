package com.jalbeza.app.cupcake_maker_salon.listeners;

/**
 * This interface component receive callbacks when purchase was completed
 */
public interface OnPurchaseCompleted {
    /**
     * Implementations run their follow-up work after a purchase has finished.
     */
    void postPurchaseAction();
}
