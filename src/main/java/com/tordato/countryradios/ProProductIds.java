/*
 * Supplies two product id strings in fixed order, pro_upgrade then pro_upgrade_sale; getProductIds
 * returns the same list object that the static field holds.
 */
package com.tordato.countryradios;

import java.util.List;

public final class ProProductIds {
    public static final ProProductIds instance = new ProProductIds();

    public static final List<String> productIds = kotlin.collections.CollectionsKt.listOf("pro_upgrade", "pro_upgrade_sale");

    public final List<String> getProductIds() {
        return productIds;
    }
}
