/*
 * Applies a repeating-key XOR to Base64 data and returns Base64 again. The input is decoded, each
 * byte is XORed with the key's UTF-8 bytes cycled by index, and the result is re-encoded. Because
 * XOR undoes itself, calling xorWithKey twice with the same key restores the original Base64 text.
 */
package de.pellatec.truth;

import kotlin.text.Charsets;

public abstract class XorCipher {
    // The default key is the Base64 form of "method" followed by the Base64 form of "certificate".
    public static final String xorWithDefaultKey(String str) {
        Base64Codec base64Codec = Base64Codec.INSTANCE;
        StringBuilder keyBuilder = new StringBuilder();
        keyBuilder.append(Base64Coder.DefaultArgBridges.encodeStringToBase64$default(base64Codec, "method", 0, 2, null));
        keyBuilder.append(Base64Coder.DefaultArgBridges.encodeStringToBase64$default(base64Codec, "certificate", 0, 2, null));
        return xorWithKey(str, keyBuilder.toString());
    }

    public static final String xorWithKey(String str, String str2) {
        // Decoding here and encoding at the end both go through the default-argument bridge with
        // mask 2, so the flags become 2 in both directions.
        byte[] decodeBase64$default = Base64Coder.DefaultArgBridges.decodeBase64$default(Base64Codec.INSTANCE, str, 0, 2, null);
        byte[] bytes = str2.getBytes(Charsets.UTF_8);
        int index = 0;
        byte[] result = new byte[decodeBase64$default.length];
        int length = decodeBase64$default.length;
        while (index < length) {
            int next = index + 1;
            // The key repeats: with a 4-byte key, data index 4 uses key byte 0 and data index 5
            // uses key byte 1.
            result[index] = (byte) (decodeBase64$default[index] ^ bytes[index % bytes.length]);
            index = next;
        }
        return Base64Coder.DefaultArgBridges.encodeToBase64$default(Base64Codec.INSTANCE, result, 0, 2, null);
    }
}
