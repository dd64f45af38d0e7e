package de.pellatec.truth

import java.io.IOException
import java.security.Key
import java.util.Arrays
import javax.crypto.SecretKey

/**
 * Data converter implementation for requests and responses.
 */
object ApiPayloadCrypto {

    /**
     * Sign the request with a fresh AES key and encrypt that key with the RSA [public] key.
     * The signed data is created with [buildAdditionalData].
     */
    fun encryptRequest(
        method: String,
        uri: String,
        body: String,
        keyId: String,
        base64: Base64Coder,
        public: ByteArray,
        currentMillis: Long
    ): SignedRequest {
        val rsaPublicKey = CryptoUtils.parsePublicKey("RSA", public)
        val normalizedUri = if (uri.startsWith("/")) uri else "/$uri"
        val secretKey: SecretKey = CryptoUtils.generateSecretKey("AES", 256)
        val encryptedSecretKey = base64.encodeToBase64(
            CryptoUtils.encrypt(
                rsaPublicKey,
                secretKey.encoded,
                "RSA/NONE/PKCS1Padding"
            )
        )

        val additionalData = buildAdditionalData(
            if (method == "POST") CryptoUtils.md5(body.toByteArray()) else null,
            keyId,
            currentMillis,
            normalizedUri
        )
        val hMacSignature = base64.encodeToBase64(CryptoUtils.hmacSha256(secretKey, additionalData))
        return SignedRequest(
            hMacSignature,
            secretKey,
            currentMillis,
            keyId,
            additionalData,
            method,
            normalizedUri,
            encryptedSecretKey
        )
    }

    /**
     * Verify the timestamp and signature of a response and return its body,
     * decrypting plain-text bodies.
     */
    fun decodeResponse(
        requestData: SignedRequest,
        response: String?,
        headers: Map<String, String>,
        base64: Base64Coder,
        currentMillis: Long,
        tolerance: Long
    ) =
        coRunCatching {
            val headerTime = headers["de-timestamp"]?.toLongOrNull() ?: throw GeoUnavailableException()
            if (currentMillis - headerTime > tolerance) {
                throw GeoTimeoutException()
            }
            val header = headers["de-signature"] ?: throw ProviderStubD()
            val headerArray = header.substringAfter("DEApiV1Sig").trim()
            if (headerArray.isBlank()) {
                throw GeoLookupException()
            }
            val signature = base64.decodeBase64(headerArray)
            val cType = headers["content-type"]
                ?: throw ProviderStubE()
            val format = cType.substringBefore(";")
            if (format.isBlank()) {
                throw ProviderStubC()
            }
            val md5 = CryptoUtils.md5(response?.toByteArray() ?: byteArrayOf())
            val addData = buildAdditionalData(md5, format, headerTime, requestData.path)
            val mac = CryptoUtils.hmacSha256(requestData.key, addData)
            val nonEqual = !Arrays.equals(mac, signature)
            if (nonEqual) {
                throw ProviderStubB()
            }
            when {
                response == null -> response
                format == "application/json" -> response
                format == "text/plain" -> decryptBody(
                    requestData.key,
                    requestData.key.algorithm,
                    base64,
                    response
                )
                else -> throw ProviderStubA()
            }
        }

    @Throws(IOException::class)
    fun decryptBody(
        key: Key,
        algorithm: String,
        base64: Base64Coder,
        encryptedBody: String
    ) =
        GzipUtils.gunzip(
            CryptoUtils.decrypt(
                key,
                base64.decodeBase64(encryptedBody),
                algorithm
            )
        ).decodeToString()

    /**
     * Serialize request configuration to a byte array.
     */
    fun buildAdditionalData(
        dataMd5: ByteArray?,
        providerName: String,
        timestamp: Long,
        path: String
    ): ByteArray {
        val variable = "$providerName$timestamp$path".toByteArray()
        return if (dataMd5 != null) {
            dataMd5 + variable
        } else {
            variable
        }
    }
}
