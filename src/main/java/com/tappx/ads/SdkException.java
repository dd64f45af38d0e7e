/*
 * Checked exception with no fields or messages of its own.
 */
package com.tappx.ads;

public class SdkException extends Exception {
}
