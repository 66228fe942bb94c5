/*
 * Stand-in for the billing helper's SKU details: the SKU and its formatted price.
 */
package com.tellato.android.common.billing;

public class SkuDetails {
    private final String sku;
    private final String price;

    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
