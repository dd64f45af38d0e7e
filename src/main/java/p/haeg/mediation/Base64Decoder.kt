/*
 * Turns ad content into text by its encoding label. "base64" is decoded into a UTF-8 string, an
 * empty label returns the content unchanged, and null or any other label yields null.
 */
package p.haeg.mediation

import android.util.Base64

import java.nio.charset.StandardCharsets

object Base64Decoder {
    fun decodeContent(codeType: String?, content: String): String? {
        return when (codeType) {
            "base64" -> decodeBase64(content)
            "" -> content
            else -> null
        }
    }

    fun decodeBase64(data: String?): String = String(
        Base64.decode(data, Base64.DEFAULT),
        StandardCharsets.UTF_8
    )
}
