/*
 * Part of the stand-in for Google Play billing (see IabHelper): an item bought and not yet consumed.
 */
package com.galsalix.cos.id.util;

public class Purchase {
    private final String mSku;
    private final String mDeveloperPayload;

    Purchase(String sku, String developerPayload) {
        mSku = sku;
        mDeveloperPayload = developerPayload;
    }

    public String getSku() {
        return mSku;
    }

    @Override
    public String toString() {
        return "Purchase(sku " + mSku + ", payload " + mDeveloperPayload + ")";
    }
}
