/*
 * Interface that turns byte arrays into strings with encode and back with decode.
 */
package com.cyleren;

public interface ByteCodec {
    String encode(byte[] data);

    byte[] decode(String encoded);
}
