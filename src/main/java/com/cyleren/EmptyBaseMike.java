/*
 * Abstract class with no members; it adds nothing beyond Object.
 */
package com.cyleren;

public abstract class EmptyBaseMike {}
