/*
 * Part of the stand-in for Google Play billing (see IabHelper): what the store says is owned.
 */
package com.galsalix.cos.id.util;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
    private final List<Purchase> mPurchases;

    Inventory(List<Purchase> purchases) {
        mPurchases = new ArrayList<Purchase>(purchases);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(mPurchases);
    }
}
