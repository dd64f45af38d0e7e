/*
 * Declares Base64 encode and decode operations. A nested helper adds static entry points that fill
 * in a default flags value and then dispatch to whatever implementation is passed in. Callers such
 * as XorCipher pass a bitmask saying which arguments were left out, plus a trailing object that
 * must be null.
 */
package de.pellatec.truth;

public interface Base64Coder {
    byte[] decodeBase64(String str, int flags);

    String encodeStringToBase64(String str, int flags);

    String encodeToBase64(byte[] bytes, int flags);

    // Default-argument bridges: when bit 2 of the mask is set, flags falls back to 2 (Base64.NO_WRAP).
    public abstract class DefaultArgBridges {
        public static String encodeToBase64$default(Base64Coder base64Coder, byte[] bytes, int flags, int mask, Object obj) {
            // A non-null trailing argument marks a super call with defaults, which this target
            // rejects by throwing.
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: encodeToBase64");
            }
            // When the flag bit is set, the caller's flags value is discarded; for example, mask 2
            // with flags 0 dispatches with flags 2.
            if ((mask & 2) != 0) {
                flags = 2;
            }
            return base64Coder.encodeToBase64(bytes, flags);
        }

        public static byte[] decodeBase64$default(Base64Coder base64Coder, String str, int flags, int mask, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: decodeBase64");
            }
            if ((mask & 2) != 0) {
                flags = 2;
            }
            return base64Coder.decodeBase64(str, flags);
        }

        public static String encodeStringToBase64$default(Base64Coder base64Coder, String str, int flags, int mask, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: encodeToBase64");
            }
            if ((mask & 2) != 0) {
                flags = 2;
            }
            return base64Coder.encodeStringToBase64(str, flags);
        }
    }
}
