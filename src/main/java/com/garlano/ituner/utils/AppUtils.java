/*
 * Empty abstract class: it declares no members and cannot be instantiated.
 */
package com.garlano.ituner.utils;

public abstract class AppUtils {
}
