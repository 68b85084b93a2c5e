/*
 * An immutable record of a SKU and the developer payload sent with it. BillingHelper builds one
 * when a purchase cannot start, and toString shows only the SKU.
 */
package com.fenvivik.billing;

/** An item asked for or bought: its SKU and the payload the page sent with it. */
public class Purchase {

    private final String sku;
    private final String developerPayload;

    public Purchase(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public String toString() {
        return "Purchase(" + sku + ")";
    }
}
