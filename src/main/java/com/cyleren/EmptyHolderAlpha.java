/*
 * Final class with no members, so it cannot be extended.
 */
package com.cyleren;

public final class EmptyHolderAlpha {}
