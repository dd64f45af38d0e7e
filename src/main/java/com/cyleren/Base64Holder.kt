/*
 * Holds one ByteCodec so it can be passed around as a single value.
 */
package com.cyleren

class Base64Holder(
    val base64: ByteCodec,
)
