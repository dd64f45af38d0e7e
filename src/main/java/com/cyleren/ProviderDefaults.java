/*
 * Offers the primary, secondary and tertiary ValueProviders constants as static fields of this
 * class.
 */
package com.cyleren;

public abstract class ProviderDefaults {
    public static final ValueProvider PRIMARY = ValueProviders.PRIMARY;
    public static final ValueProvider SECONDARY = ValueProviders.SECONDARY;
    public static final ValueProvider TERTIARY = ValueProviders.TERTIARY;
}
