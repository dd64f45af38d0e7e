/*
 * Implements Base64Coder by handing each call straight to Android's Base64, passing the flags
 * through unchanged.
 */
package de.pellatec.truth;

import android.util.Base64;

import kotlin.text.Charsets;

public final class Base64Codec implements Base64Coder {

    /**
     * A single shared instance; XorCipher uses it for every encode and decode.
     */
    public static final Base64Codec INSTANCE = new Base64Codec();

    @Override
    public String encodeToBase64(byte[] bytes, int flags) {
        return Base64.encodeToString(bytes, flags);
    }

    @Override
    public String encodeStringToBase64(String str, int flags) {
        // Text is turned into UTF-8 bytes before encoding, so it only round-trips if the decoded
        // bytes are read back as UTF-8.
        byte[] bytes = str.getBytes(Charsets.UTF_8);
        return Base64.encodeToString(bytes, flags);
    }

    @Override
    public byte[] decodeBase64(String str, int flags) {
        return Base64.decode(str, flags);
    }
}
